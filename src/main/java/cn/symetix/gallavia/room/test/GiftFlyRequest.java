/*
 * Abstract, serializable request for the vehicle-fly API, carrying one fly id. doAPI() sends it
 * under APIKEY_VEHICLE_FLY, and parseIn writes the id as the "fly_id" query parameter.
 */
package cn.symetix.gallavia.room.test;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.RequestObjParse;

import java.io.Serializable;
import java.util.List;

public abstract class GiftFlyRequest extends RequestObj implements RequestObjParse,Serializable{
	public final String flyid;
	public GiftFlyRequest(String fid){
		flyid = fid;
    }
    
    public void doAPI(){
		doAPI(APIKey.APIKEY_VEHICLE_FLY);
    }

    @Override
    public void parseIn(APIKey key, List<KURL> params, Object o) {
    		// Expects params to hold at least one URL, and writes only into the first.
    		KURL _top = params.get(0);
	    	_top.getParameter.put("fly_id", flyid);
    }
}
