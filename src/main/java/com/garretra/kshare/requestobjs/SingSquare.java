/*
 * Holds the sing-square response as two lists, promo entries from the "items" array and square
 * entries from the "square" array, and parseOut fills them from the response body. getData and
 * getDataForRoom both pass the same API key to doAPI, and parseIn adds no parameters. Each array
 * present in a response replaces the earlier contents of its list, while an absent array leaves
 * that list as it was. converAdvs2GuangChangItem then copies the parsed promo entries into
 * GuangChang.Item objects for code that works with that type.
 */
package com.garretra.kshare.requestobjs;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.utils.ULog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingSquare  extends RequestObj implements RequestObjParse {

    /**
     * Null until the first response that carries an "items" array; after that parseOut clears and
     * reuses the same list instance.
     */
    public List<Adv> mAdvs;
    /**
     * Null until the first response that carries a "square" array; after that parseOut clears and
     * reuses the same list instance.
     */
    public List<Square> mSquares;

    public void getData() {
        doAPI(APIKey.APIKey_sing_song_square);
    }
    /**
     * Uses the same key as getData, so the request and the parsing are identical.
     */
    public void getDataForRoom() {
        doAPI(APIKey.APIKey_sing_song_square);
    }

    /**
     * Empties the lists in place rather than dropping them, so references handed out earlier also
     * see them empty; null lists stay null.
     */
    public void clear() {
        if (mAdvs != null)
            mAdvs.clear();
        if (mSquares != null)
            mSquares.clear();
    }

    /**
     * Left empty, so the request carries no extra parameters.
     */
    @Override
    public void parseIn(APIKey api, List<KURL> urlArray, Object parameter) {

    }

    @Override
    public void parseOut(APIKey api, Object object) {
        // The object must be non-null; its string form is parsed as a JSON object.
        String objStr = object.toString();
        ULog.out("RequestObjParse.parseOut:" + objStr);
        try {
            JSONObject singSquareObject = new JSONObject(objStr);
            // optJSONArray gives null for a missing key or a non-array value, and the null checks
            // below then leave the matching list untouched.
            JSONArray advsJsonArray = singSquareObject.optJSONArray("items");
            JSONArray squaresJsonArray = singSquareObject.optJSONArray("square");

            if (advsJsonArray != null) {
                JSONObject tempJsonObj = null;
                Adv adv = null;
                if (mAdvs == null) {
                    mAdvs = new ArrayList<Adv>();
                } else {
                    mAdvs.clear();
                }
                for (int i = 0; i < advsJsonArray.length(); i++) {
                    tempJsonObj = (JSONObject) advsJsonArray.get(i);
                    adv = new Adv();
                    // Missing fields default to 0 for optInt and to an empty string for optString,
                    // so an Adv never holds null strings.
                    adv.data_type = tempJsonObj.optInt("data_type");
                    adv.access_type = tempJsonObj.optInt("access_type");
                    adv.view_type = tempJsonObj.optString("view_type");
                    adv.title = tempJsonObj.optString("title");
                    adv.subtitle = tempJsonObj.optString("subtitle");
                    adv.duration = tempJsonObj.optString("duration");
                    adv.starttime = tempJsonObj.optString("starttime");
                    adv.endtime = tempJsonObj.optString("endtime");
                    adv.image = tempJsonObj.optString("image");
                    adv.url = tempJsonObj.optString("url");

                    adv.share_desc = tempJsonObj.optString("share_desc");
                    adv.share_title = tempJsonObj.optString("share_title");
                    adv.share_imgUrl = tempJsonObj.optString("share_imgUrl");
                    adv.share_channel = tempJsonObj.optString("share_channel");
                    adv.aid = tempJsonObj.optString("aid");

                    mAdvs.add(adv);
                }
            }

            if (squaresJsonArray != null) {
                JSONObject tempJsonObj = null;
                Square square = null;

                if (mSquares == null) {
                    mSquares = new ArrayList<Square>();
                } else {
                    mSquares.clear();
                }

                for (int i = 0; i < squaresJsonArray.length(); i++) {

                    tempJsonObj = (JSONObject) squaresJsonArray.get(i);

                    square = new Square();
                    // Unlike Adv, data_type is read as a string here, so a numeric value arrives
                    // as its text, e.g. 3 becomes "3".
                    square.data_type = tempJsonObj.optString("data_type");
                    square.title = tempJsonObj.optString("title");
                    square.url = tempJsonObj.optString("url");
                    square.image = tempJsonObj.optString("image");
                    mSquares.add(square);
                }
            }
        } catch (JSONException e) {
            // A failure part-way through leaves each list holding the entries added before the bad
            // element.
            e.printStackTrace();
        }
        ULog.out("JsonParser.parse:" + this);
    }

    /**
     * An inner, non-static class, so each Square is tied to an enclosing SingSquare instance.
     */
    public class Square {
        public String data_type;
        public String title;
        public String url;
        public String image;

        @Override
        public String toString() {
            return "Square{" +
                    "data_type='" + data_type + '\'' +
                    ", title='" + title + '\'' +
                    ", url='" + url + '\'' +
                    ", image='" + image + '\'' +
                    '}';
        }
    }

    public class Adv {
        public int data_type;
        public int access_type;
        public String view_type;
        public String title;
        public String subtitle;
        public String duration;
        public String starttime;
        public String endtime;
        public String image;
        public String url;

        public String share_desc;
        public String share_title;
        public String share_imgUrl;
        public String share_channel;
        public String aid;

        @Override
        public String toString() {
            // The share fields and aid are left out of this text.
            return "Adv{" +
                    "data_type=" + data_type +
                    ", access_type=" + access_type +
                    ", view_type='" + view_type + '\'' +
                    ", title='" + title + '\'' +
                    ", subtitle='" + subtitle + '\'' +
                    ", duration='" + duration + '\'' +
                    ", starttime='" + starttime + '\'' +
                    ", endtime='" + endtime + '\'' +
                    ", image='" + image + '\'' +
                    ", url='" + url + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "SingSquare{" +
                "mAdvs=" + mAdvs +
                ", mSquares=" + mSquares +
                '}';
    }

    /**
     * Returns null, not an empty list, when there are no promo entries, so callers must check for
     * null. Numeric data_type and access_type become strings by concatenation, e.g. 2 becomes "2".
     * duration has no counterpart in the item and is not copied.
     */
    public List<GuangChang.Item> converAdvs2GuangChangItem() {
        List<GuangChang.Item> items = new ArrayList<>();
        GuangChang.Item item = null;
        if(mAdvs == null || mAdvs.size() == 0) return null;
        for (Adv adv: mAdvs) {
            item = new GuangChang.Item();
            item.datatype = adv.data_type+"";
            item.access_type = adv.access_type+"";
            item.view_type = adv.view_type;
            item.title = adv.title;
            item.subTitle = adv.subtitle;
            item.image  = adv.image;
            item.url = adv.url;
            item.starttime = adv.starttime;
            item.endtime = adv.endtime;
            item.share_title = adv.share_title;
            item.share_desc = adv.share_desc;
            item.share_imgUrl = adv.share_imgUrl;
            item.share_channel = adv.share_channel;
            item.aid = adv.aid;

            items.add(item);
        }
        return items;
    }
}
