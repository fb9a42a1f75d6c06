/*
 * Turns a room's movie mode on or off. enableTheaterModel or disEnableTheaterModel stores the room
 * id and calls doAPI; parseIn then puts the current account's token as the "sig" post parameter
 * and the stored rid as a get parameter on the first URL. parseOut only checks the answer for an
 * error.
 */
package com.garretra.kshare.requestobjs;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AgoraTheaterObj extends RequestObj implements RequestObjParse{
    protected String param_rid;

    @Override
    public void parseIn(APIKey key, List<KURL> urls, Object out) {
        // Expects at least one URL; only the first one gets parameters.
        KURL url0=urls.get(0);

        url0.postParameter.put("sig",Session.getCurrentAccount().mToken);
        url0.getParameter.put("rid",param_rid);
    }

    @Override
    public void parseOut(APIKey key, Object json) {
        try {
            // The answer may arrive as a String, which is parsed first, or as a JSONObject; a
            // parse failure is only printed.
            if (parseError(json instanceof String ? new JSONObject((String)json) : (JSONObject)json)) {
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void enableTheaterModel(String rid) {
        this.param_rid = rid;
        doAPI(APIKey.APIKEY_LIVE_ENABLE_MOVIE_MODE);
    }

    public void disEnableTheaterModel(String rid) {
        this.param_rid = rid;
        doAPI(APIKey.APIKEY_LIVE_DISABLE_MOVIE_MODE);
    }
}
