/*
 * Turns full-song playback on or off for the current user, and both calls share one response
 * parser. parseIn signs the request with the current account's token. parseOut copies the result's
 * play_full_song value into the shared session account's extension, so the stored setting follows
 * what the server returns.
 */
package com.garretra.kshare.requestobjs;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayModeSetObj extends RequestObj implements RequestObjParse {

    public PlayModeSetObj(){
    }

    @Override
    public void parseIn(APIKey key, List<KURL> urls, Object obj) {
        KURL url = urls.get(0);
        url.postParameter.put("sig", Session.getCurrentAccount().mToken);
    }

    @Override
    public void parseOut(APIKey key, Object obj) {

        JSONObject jsonObj;
        try {
            if (obj instanceof String)
                jsonObj = new JSONObject((String) obj);
            else
                jsonObj = (JSONObject) obj;

            // Error responses return here and leave the stored setting unchanged.
            if (parseError(jsonObj))
                return;

            if (jsonObj.has("result")) {
                JSONObject pd = jsonObj.optJSONObject("result");

                if(pd != null){
                    // A missing play_full_song reads as 0 through optInt.
                    Session.getSharedSession().getAccount().getExtension().play_full_song = pd.optInt("play_full_song");
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void enable_play_full_song(){
        doAPI(APIKey.APIKEY_USER_ENABLE_PLAY_FULL_SONG);
    }

    public void disable_play_full_song(){
        doAPI(APIKey.APIKEY_USER_DISABLE_PLAY_FULL_SONG);
    }
}
