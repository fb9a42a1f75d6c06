/*
 * Parses a tree of song categories, in which each entry can carry its own nested SongCategoryList
 * built from a sub_category array. getData passes APIKey_hot_banzou_category to doAPI. parseIn
 * puts the session token and, when set, rid into the first URL's POST parameters. parseOut accepts
 * either a bare JSON array or an object whose "result" field holds the array text, and it appends
 * each element to mCategory.
 */
package com.garretra.kshare.requestobjs;

import android.text.TextUtils;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;
import com.garretra.kshare.utils.ULog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongCategoryList extends RequestObj implements RequestObjParse, Serializable {

    public static class Category implements Serializable {
        public enum Mode {
            selected_songlist,
            my_songlist,
            last_songlist,
            favorite_songlist,
            selected_topic,
            banzou,
        }

        /**
         * Parsed categories keep this default because parseOut never sets mode; only the
         * two-argument constructor chooses another value.
         */
        public Mode mode = Mode.banzou;
        public String title;
        public String file;
        /**
         * Read with optInt, so a missing or non-numeric value gives 0.
         */
        public int selected;
        public String type;

        public SongCategoryList sub_category;

        @Override
        public String toString() {
            return "Category{" +
                    "title='" + title + '\'' +
                    ", file='" + file + '\'' +
                    ", selected=" + selected +
                    ", sub_category=" + sub_category +
                    '}';
        }

        public Category() {
        }

        public Category(String title, Mode mode) {
            this.title = title;
            this.mode = mode;
        }
    }

    public List<Category> mCategory;
    public String rid;

    @Override
    public void parseIn(APIKey api, List<KURL> urlArray, Object parameter) {
        // Only the first URL receives parameters. The token map is merged first and rid is added
        // after it.
        KURL urlValue = urlArray.get(0);
        urlValue.postParameter.putAll(Session.getDefaultAPI().getToken());

        // A null or empty rid is not sent at all.
        if (!TextUtils.isEmpty(rid)) {
            urlValue.postParameter.put("rid", rid);
        }
    }

    @SuppressWarnings("unchecked")
    public void parseOut(APIKey api, Object object) {
        String objStr = object.toString();
        ULog.out("RequestObjParse.parseOut:" + objStr);

        // The list is created once and never cleared here, so a second parseOut on the same object
        // appends to the earlier entries; call clear first to replace them.
        if (mCategory == null) {
            mCategory = new ArrayList<Category>();
        }

        try {
            JSONArray array = null;
            // A leading brace selects the wrapper form. Both {"result":"[...]"} and
            // {"result":[...]} work, because optString returns the nested array's text.
            if (objStr.startsWith("{")) {
                JSONObject body = null;
                body = new JSONObject(objStr);
                array = new JSONArray(body.optString("result"));
            } else {
                array = new JSONArray(objStr);
            }

            JSONObject tempJsonObj = null;
            Category category = null;
            SongCategoryList subCategory = null;
            for (int i = 0; i < array.length(); i++) {
                tempJsonObj = (JSONObject) array.get(i);
                category = new Category();
                category.title = tempJsonObj.optString("title");
                category.file = tempJsonObj.optString("file");
                category.selected = tempJsonObj.optInt("selected");
                category.type = tempJsonObj.optString("type");
                if (tempJsonObj.optJSONArray("sub_category") != null) {
                    category.sub_category = new SongCategoryList();
                    // The nested array is passed on as a string, so the recursive call takes the
                    // bare-array branch. A sub_category that is null or not an array is skipped.
                    category.sub_category.parseOut(api, tempJsonObj.optJSONArray("sub_category").toString());
                }
                // The category is added whether or not it has sub-categories.
                mCategory.add(category);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ULog.out("JsonParser.parse:" + this);
    }

    public void clear() {
        if (mCategory != null) {
            mCategory.clear();
        }
    }

    @Override
    public String toString() {
        return "SongCategoryList{" +
                "mCategory=" + mCategory +
                '}';
    }

    public void getData() {
        doAPI(APIKey.APIKey_hot_banzou_category);
    }
}
