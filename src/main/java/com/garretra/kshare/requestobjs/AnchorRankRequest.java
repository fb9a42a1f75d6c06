/*
 * Fetches a room's rank activity layout and parses it into a three-level tree: rows, each holding
 * columns, each holding display elements. parseOut builds a new row list on every answer, so each
 * call replaces the previous result. Missing numbers read as 0 and missing strings as "", and
 * entries that are not objects are skipped at every level.
 */
package com.garretra.kshare.requestobjs;

import com.garretra.kshare.API.APIKey;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnchorRankRequest extends RequestObj {
    public String msg_type;
    public int top;
    public ArrayList<ItemBean> item_row_array;
    private String rid;

    public AnchorRankRequest() {
    }
    /**
     * The room id given here is read back through getRid.
     */
    public AnchorRankRequest(String rid) {
        this.rid = rid;
    }
    public void getAnchorRankData() {
        doAPI(APIKey.APIKey_Room_Rank_Activity);
    }
    public String getRid() {
        return rid;
    }

    public void parseOut(JSONObject json) {
        // A null answer keeps the previous result.
        if(json == null) return;
        msg_type = json.optString("msg_type");
        top = json.optInt("top");
        // A fresh list on each parse means rows from an earlier answer are dropped.
        item_row_array = new ArrayList<>();
        JSONArray item_row_array_ = json.optJSONArray("item_row_array");
        if(item_row_array_ != null) {
            for (int i = 0; i < item_row_array_.length(); i++) {
                JSONObject item_row_item_ = item_row_array_.optJSONObject(i);
                // Entries that are not JSON objects are skipped, so the row count can be smaller
                // than the array's length.
                if (item_row_item_ != null) {
                    ItemBean item_row = new ItemBean();
                    item_row_array.add(item_row);
                    item_row.left = item_row_item_.optInt("left");
                    item_row.right = item_row_item_.optInt("right");
                    item_row.width = item_row_item_.optInt("width");
                    item_row.height = item_row_item_.optInt("height");
                    item_row.clip_left_right = item_row_item_.optString("clip_left_right");
                    item_row.animation_duration = item_row_item_.optString("animation_duration");
                    item_row.animation_total = item_row_item_.optString("animation_total");
                    item_row.background_image = item_row_item_.optString("background_image");

                    // Every parsed row gets a column list, empty when the key is absent, so
                    // callers need not check for null.
                    item_row.item_column_array = new ArrayList<>();
                    JSONArray item_column_array_ = item_row_item_.optJSONArray("item_column_array");
                    if(item_column_array_ != null) {
                        for (int i1 = 0; i1 < item_column_array_.length(); i1++) {
                            JSONObject item_column_item_ = item_column_array_.optJSONObject(i1);
                            if (item_column_item_ != null) {
                                ItemBean.LineBean item_column = new ItemBean.LineBean();
                                item_row.item_column_array.add(item_column);
                                item_column.background_image = item_column_item_.optString("background_image");
                                item_column.clip_left_right = item_column_item_.optString("clip_left_right");
                                item_column.identify = item_column_item_.optString("identify");
                                item_column.action_acurl = item_column_item_.optString("action_acurl");
                                // Each column also gets a non-null element list, even when
                                // "element_array" is missing.
                                item_column.element_array = new ArrayList<>();

                                JSONArray element_array_ = item_column_item_.optJSONArray("element_array");
                                if(element_array_ != null) {
                                    for (int i2 = 0; i2 < element_array_.length(); i2++) {
                                        JSONObject element_item_ = element_array_.optJSONObject(i2);
                                        if (element_item_ != null) {
                                            ItemBean.LineBean.Element element = new ItemBean.LineBean.Element();
                                            item_column.element_array.add(element);
                                            element.view_type = element_item_.optString("view_type");
                                            element.size = element_item_.optString("size");
                                            element.text = element_item_.optString("text");
                                            element.width = element_item_.optString("width");
                                            element.url = element_item_.optString("url");
                                            element.radius = element_item_.optString("radius");
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public static class ItemBean {
        public int left;
        public int right;
        public int width;
        public int height;
        public String clip_left_right;
        public String animation_total;
        public String animation_duration;
        public String background_image;
        public ArrayList<LineBean> item_column_array;
        /**
         * parseOut never sets this.
         */
        public int localWidth;

        public static class LineBean {
            public String background_image;
            public String clip_left_right;
            public String identify;
            public String action_acurl;
            public ArrayList<Element> element_array;
            /**
             * parseOut never sets this either.
             */
            public int localwidth;

            public static class Element {
                public String view_type;
                public String size;
                public String text;
                public String width;
                public String url;
                public String radius;
            }
        }
    }
}
