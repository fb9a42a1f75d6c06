/*
 * Loads one family's current activity: parseIn sends the token and fid as GET parameters, and
 * parseOut copies title, status and url from the result object.
 */
package com.garretra.kshare.requestobjs;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;

import org.json.JSONObject;

import java.util.List;

/**
 * The current activity of family fid (family_familyactivity): its title, its state text and the
 * page it opens.
 */
public class FamilyActivitiesResponse extends RequestObj implements RequestObjParse {
    public String fid = "";
    public String title = "";
    public String status = "";
    public String url = "";

    public void getFamilyActivitesHTTP() {
        doAPI(APIKey.APIKEY_GET_ENTRANCE);
    }

    @Override
    public void parseIn(APIKey key, List<KURL> urls, Object obj) {
        KURL url = urls.get(0);
        url.getParameter.putAll(Session.getDefaultAPI().getToken());
        url.getParameter.put("fid", fid);
    }

    @Override
    public void parseOut(APIKey key, Object obj) {
        JSONObject res = RequestObjs.result(this, obj);
        if (res == null)
            return;
        // This is reached only with a result object; a missing key sets its field to an empty
        // string, while an error answer leaves all three fields as they were.
        title = res.optString("title", "");
        status = res.optString("status", "");
        url = res.optString("url", "");
    }
}
