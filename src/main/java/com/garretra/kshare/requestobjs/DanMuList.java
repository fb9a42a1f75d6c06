/*
 * Fetches the bullet comments of one work: getDanMuList starts the call, parseIn sends id as tid,
 * and parseOut rebuilds danMuList from the answer.
 */
package com.garretra.kshare.requestobjs;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The bullet comments of work id (weibo_commentdanmu).
 */
public class DanMuList extends RequestObj implements RequestObjParse {
    public String id = "";
    public List<DanMu> danMuList = new ArrayList<DanMu>();

    public void getDanMuList() {
        doAPI(APIKey.APIKey_DanMu);
    }

    @Override
    public void parseIn(APIKey key, List<KURL> urls, Object obj) {
        urls.get(0).getParameter.put("tid", id == null ? "" : id);
    }

    @Override
    public void parseOut(APIKey key, Object obj) {
        JSONArray a = RequestObjs.resultArray(this, obj, "danmu", "comments", "posts", "list");
        if (a == null)
            return;
        // The list is cleared only after an error-free answer, so a failed call keeps the earlier
        // comments.
        danMuList.clear();
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o != null) {
                DanMu d = new DanMu();
                d.parseOut(o);
                // Entries with empty text are dropped: three entries with one blank leave two.
                if (!d.content.isEmpty())
                    danMuList.add(d);
            }
        }
    }
}
