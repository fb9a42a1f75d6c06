package com.garretra.kshare.requestobjs;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The quick replies offered under a room's (rid) or a work's (tid) input box
 * (common_quickreply): a short label, the full text it puts in the box, and its id, which a
 * room message sends along.
 */
public class FastInputDataList extends RequestObj implements RequestObjParse {
    public static class FastInputData {
        public int id;
        public String simple = "";
        public String detail = "";
    }

    public String rid = "";
    public String tid = "";
    public List<FastInputData> mList = new ArrayList<FastInputData>();

    public void getData() {
        doAPI(APIKey.APIKey_Quick_Reply);
    }

    @Override
    public void parseIn(APIKey key, List<KURL> urls, Object obj) {
        KURL url = urls.get(0);
        url.getParameter.putAll(Session.getDefaultAPI().getToken());
        if (rid != null && !rid.isEmpty())
            url.getParameter.put("rid", rid);
        if (tid != null && !tid.isEmpty())
            url.getParameter.put("tid", tid);
    }

    @Override
    public void parseOut(APIKey key, Object obj) {
        JSONArray a = RequestObjs.resultArray(this, obj, "list", "replies");
        if (a == null)
            return;
        mList.clear();
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o == null)
                continue;
            FastInputData d = new FastInputData();
            d.id = o.optInt("id", -1);
            d.simple = o.optString("simple", o.optString("title", ""));
            d.detail = o.optString("detail", o.optString("content", d.simple));
            mList.add(d);
        }
    }
}
