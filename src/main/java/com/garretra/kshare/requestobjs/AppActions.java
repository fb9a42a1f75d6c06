/*
 * Holds the room id and a sig for the app-action request that getAppActions issues. The
 * constructor copies the current account's token into sig unless that account is anonymous, in
 * which case sig stays "". intervalList and items start empty and are not filled by this code.
 */
package com.garretra.kshare.requestobjs;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.Session;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AppActions extends  RequestObj implements Serializable{

    public List<Integer> intervalList = new ArrayList<Integer>();
    public List<GuangChang.Item> items = new ArrayList<GuangChang.Item>();

    private String sig="";
    private String rid;

	public AppActions( String rid) {
		// For an anonymous user, sig keeps its "" default.
		if(!Session.getCurrentAccount().isAnonymous())
			sig = Session.getCurrentAccount().mToken;
		this.rid = rid;
	}

    public void setSig(String val){
        sig = val;
    }
    public String getSig(){
        return sig;
    }
    public String getRid(){
        return rid;
    }

    public void getAppActions(){
        doAPI(APIKey.APIKEY_APP_ACTION);
    }

}
