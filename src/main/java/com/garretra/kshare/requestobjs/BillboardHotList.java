package com.garretra.kshare.requestobjs;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The tabs of the billboard page (hot_billboard): one GuangChang.Item (title, url ...) a tab, the
 * tab shown first, and a tag that changes when the tabs do (the page keeps a cached copy).
 */
public class BillboardHotList extends RequestObj implements RequestObjParse, Serializable {
    public List<GuangChang.Item> items = new ArrayList<GuangChang.Item>();
    public int def_tab;
    public String tag = "";

    public void getBillboardHTTP() {
        doAPI(APIKey.APIKEY_GET_BILLBOARD);
    }

    @Override
    public void parseIn(APIKey key, List<KURL> urls, Object obj) {
    }

    @Override
    public void parseOut(APIKey key, Object obj) {
        JSONObject res = RequestObjs.result(this, obj);
        if (res == null)
            return;
        items.clear();
        JSONArray a = RequestObjs.array(res, "items", "list");
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o != null) {
                GuangChang.Item item = new GuangChang.Item();
                item.parseOut(o);
                items.add(item);
            }
        }
        def_tab = res.optInt("def_tab", 0);
        tag = res.optString("tag", "");
    }
}
