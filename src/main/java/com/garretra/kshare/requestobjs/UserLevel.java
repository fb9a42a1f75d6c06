/*
 * Fetches the level, score and next-level score of user uid. parseIn sends the token and uid, and
 * parseOut copies the three numbers from the result object.
 */
package com.garretra.kshare.requestobjs;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;

import org.json.JSONObject;

import java.util.List;

/**
 * The wealth level of user uid (level_userlevel): the level, the score, and the score the next
 * level needs.
 */
public class UserLevel extends RequestObj implements RequestObjParse {
    public String uid = "";
    public int level;
    public long score;
    public long next_level_score;

    public void getLevelInfo() {
        doAPI(APIKey.APIKey_User_Level);
    }

    @Override
    public void parseIn(APIKey key, List<KURL> urls, Object obj) {
        KURL url = urls.get(0);
        url.getParameter.putAll(Session.getDefaultAPI().getToken());
        // A null uid is sent as an empty parameter.
        url.getParameter.put("uid", uid == null ? "" : uid);
    }

    @Override
    public void parseOut(APIKey key, Object obj) {
        JSONObject res = RequestObjs.result(this, obj);
        // Without a result object the earlier values stay.
        if (res == null)
            return;
        // Fields missing from the result reset to 0 rather than keeping old values.
        level = res.optInt("level", 0);
        score = res.optLong("score", 0);
        next_level_score = res.optLong("next_level_score", 0);
    }
}
