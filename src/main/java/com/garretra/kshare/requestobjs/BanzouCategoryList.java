/*
 * Fetches the accompaniment categories and rebuilds mCategorys from the answer. Each category
 * object gives a name and a list of GuangChang.Item themes, each read by Item.parseOut. parseIn
 * adds no parameters.
 */
package com.garretra.kshare.requestobjs;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The accompaniment categories (common_banzou_class): each a name and its themes, one
 * GuangChang.Item (title, image, the song list it opens) a theme.
 */
public class BanzouCategoryList extends RequestObj implements RequestObjParse {
    public static class BanzouCategory implements Serializable {
        public String name = "";
        public List<GuangChang.Item> mThemes = new ArrayList<GuangChang.Item>();
    }

    public List<BanzouCategory> mCategorys = new ArrayList<BanzouCategory>();

    public void refresh() {
        doAPI(APIKey.APIKey_Banzou_Category);
    }

    @Override
    public void parseIn(APIKey key, List<KURL> urls, Object obj) {
    }

    @Override
    public void parseOut(APIKey key, Object obj) {
        // When RequestObjs.resultArray yields null, the old list is kept untouched.
        JSONArray a = RequestObjs.resultArray(this, obj, "category", "list");
        if (a == null)
            return;
        // Cleared only after a usable array has arrived, so a failed answer does not empty the
        // list.
        mCategorys.clear();
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o == null)
                continue;
            BanzouCategory c = new BanzouCategory();
            // Falls back to "title" when there is no "name", and then to "".
            c.name = o.optString("name", o.optString("title", ""));
            JSONArray t = RequestObjs.array(o, "themes", "items", "list");
            // A category without a theme array is still added, with no themes.
            for (int j = 0; t != null && j < t.length(); j++) {
                JSONObject to = t.optJSONObject(j);
                if (to != null) {
                    GuangChang.Item item = new GuangChang.Item();
                    item.parseOut(to);
                    c.mThemes.add(item);
                }
            }
            mCategorys.add(c);
        }
    }
}
