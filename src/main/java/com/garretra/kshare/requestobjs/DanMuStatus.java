/*
 * Reads or switches the danmu setting: each of the three calls sends the session token as GET
 * parameters, and parseOut updates enable once the answer carries a result object.
 */
package com.garretra.kshare.requestobjs;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;

import org.json.JSONObject;

import java.util.List;

/**
 * Whether bullet comments (danmu) show on the signed-in user's works: read with getDanMuStatus,
 * switched with enableDanMu and disableDanMu. enable is 1 when on.
 */
public class DanMuStatus extends RequestObj implements RequestObjParse {
    public int enable = 1;

    public void getDanMuStatus() {
        doAPI(APIKey.APIKey_DanMu_Status);
    }

    public void enableDanMu() {
        doAPI(APIKey.APIKey_Enable_DanMu);
    }

    public void disableDanMu() {
        doAPI(APIKey.APIKey_Disable_DanMu);
    }

    @Override
    public void parseIn(APIKey key, List<KURL> urls, Object obj) {
        urls.get(0).getParameter.putAll(Session.getDefaultAPI().getToken());
    }

    @Override
    public void parseOut(APIKey key, Object obj) {
        JSONObject res = RequestObjs.result(this, obj);
        if (res == null)
            return;
        // For the two switch calls the new value follows from the key alone; only the status call
        // reads enable from the answer, and it keeps the current value when the field is absent.
        if (key == APIKey.APIKey_Enable_DanMu)
            enable = 1;
        else if (key == APIKey.APIKey_Disable_DanMu)
            enable = 0;
        else
            enable = res.optInt("enable", enable);
    }
}
