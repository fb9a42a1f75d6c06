/*
 * Loads the singers of one category and arranges them for a letter index. refresh sends the
 * request with the category id in key (parseIn), and parseOut reads each answer item into a
 * Singer, which works out its own index letter. The singers are grouped in a sorted map whose
 * comparator puts letters in order and "#" last. The groups are then copied into mMap and
 * flattened into mSingers in the same order, so the flat list and the letter index line up.
 */
package com.garretra.kshare.requestobjs;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * The singers of a category (get_singer_list, category id in key), sorted and grouped by the
 * first letter of their pinyin ("#" for the rest) for the letter index of the singer page.
 */
public class SingerList extends RequestObj implements RequestObjParse, Serializable {
    /**
     * One singer of the answer. Each field has a fallback key or a default, so a missing field
     * never leaves a null; pinYinKey is always one letter A to Z or "#".
     */
    public static class Singer implements Serializable {
        public String id = "";
        public String name = "";
        public String picURL = "";
        public String songCount = "0";
        public String pinYinKey = "#";
        public int status;

        public void parseOut(JSONObject json) {
            id = json.optString("id", json.optString("singerid", ""));
            name = json.optString("name", json.optString("singer", ""));
            picURL = json.optString("pic", json.optString("singerpic", json.optString("picurl", "")));
            songCount = json.optString("songcount", json.optString("count", "0"));
            status = json.optInt("status", 0);
            // The index letter comes from the pinyin field, or from the name when there is none:
            // "zhou" gives "Z", while "9 Band" or a name starting with a non-Latin character falls
            // outside A to Z and gives "#", as does an empty string.
            String py = json.optString("pinyin", name);
            char c = py.isEmpty() ? '#' : Character.toUpperCase(py.charAt(0));
            pinYinKey = c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
        }
    }

    public String title = "";
    public String key = "";
    private final List<Singer> mSingers = new ArrayList<Singer>();
    private final Map<String, List<Singer>> mMap = new LinkedHashMap<String, List<Singer>>();

    public SingerList() {
    }

    public SingerList(String title, String key) {
        this.title = title;
        this.key = key;
    }

    public void refresh() {
        doAPI(APIKey.APIKey_GetSingerList);
    }

    /**
     * Appends only to the flat list; the letter groups in mMap are not updated.
     */
    public void add(Singer singer) {
        mSingers.add(singer);
    }

    public void clear() {
        mSingers.clear();
        mMap.clear();
    }

    public int length() {
        return mSingers.size();
    }

    /** The singers in index order: by letter, "#" last. */
    public List<Singer> getSingerList() {
        return mSingers;
    }

    /** The groups by letter, in index order. */
    public Map<String, List<Singer>> getMap() {
        return mMap;
    }

    /** The letters that have singers, in index order. */
    public String[] getPinYin() {
        return mMap.keySet().toArray(new String[0]);
    }

    @Override
    public void parseIn(APIKey k, List<KURL> urls, Object obj) {
        // A null key is sent as an empty parameter rather than the text "null".
        urls.get(0).getParameter.put("key", key == null ? "" : key);
    }

    @Override
    public void parseOut(APIKey k, Object obj) {
        JSONArray a = RequestObjs.resultArray(this, obj, "singers", "list");
        // With no array the earlier list and groups are kept, because clear runs only after a new
        // array has been read.
        if (a == null)
            return;
        // Keys sort alphabetically with "#" after every letter: "B", "#", "A" come out as A, B, #.
        TreeMap<String, List<Singer>> groups = new TreeMap<String, List<Singer>>((x, y) ->
                x.equals(y) ? 0 : "#".equals(x) ? 1 : "#".equals(y) ? -1 : x.compareTo(y));
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o == null)
                continue;
            Singer s = new Singer();
            s.parseOut(o);
            // Looks up or creates the group for the singer's letter, so singers keep their answer
            // order within a group.
            List<Singer> l = groups.get(s.pinYinKey);
            if (l == null)
                groups.put(s.pinYinKey, l = new ArrayList<Singer>());
            l.add(s);
        }
        // Cleared only now, after the new groups have been built.
        clear();
        // Walking the sorted map fills mMap in index order (LinkedHashMap keeps insertion order)
        // and mSingers in the same order as the groups.
        for (Map.Entry<String, List<Singer>> e : groups.entrySet()) {
            mMap.put(e.getKey().toUpperCase(Locale.ROOT), e.getValue());
            mSingers.addAll(e.getValue());
        }
    }
}
