/*
 * Request object that fires the live allow-mic API through the inherited doAPI; both parse hooks
 * are empty, so this class adds no request fields and reads nothing back from the response.
 */
package cn.symetix.gallavia.room.test.room_hechang;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.RequestObjParse;

import java.util.List;

public class AllowMicReq extends RequestObj implements RequestObjParse {

    public void doAPI() {
        doAPI(APIKey.APIKey_LIVE_ALLOW_MIC);
    }

    @Override
    public void parseIn(APIKey key, List<KURL> urls, Object object) {
    }

    @Override
    public void parseOut(APIKey key, Object object) {
    }
}
