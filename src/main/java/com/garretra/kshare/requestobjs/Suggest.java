/*
 * Fetches search suggestions for a keyword. getSuggest stores the keyword that parseIn sends, and
 * parseOut turns the answer array into strings, accepting items that are objects or plain values.
 */
package com.garretra.kshare.requestobjs;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Search suggestions for the text typed so far (search_suggestion): a list of strings.
 */
public class Suggest extends RequestObj implements RequestObjParse {
    private String mKeyword = "";
    private final List<String> mList = new ArrayList<String>();

    public void getSuggest(String keyword) {
        // Null is sent as an empty keyword.
        mKeyword = keyword == null ? "" : keyword;
        doAPI(APIKey.APIKEY_GET_SUGGEST);
    }

    public List<String> getList() {
        return mList;
    }

    @Override
    public void parseIn(APIKey key, List<KURL> urls, Object obj) {
        urls.get(0).getParameter.put("keyword", mKeyword);
    }

    @Override
    public void parseOut(APIKey key, Object obj) {
        JSONArray a = RequestObjs.resultArray(this, obj, "suggest", "list", "words");
        // Cleared before the null check, so an answer without an array leaves the list empty
        // instead of showing stale suggestions.
        mList.clear();
        if (a == null)
            return;
        for (int i = 0; i < a.length(); i++) {
            Object o = a.opt(i);
            // An object item gives its "name", else "word"; any other item goes through
            // String.valueOf, so a number 5 becomes "5". Empty results are dropped.
            String s = o instanceof JSONObject ? ((JSONObject) o).optString("name", ((JSONObject) o).optString("word", ""))
                    : String.valueOf(o);
            if (s != null && !s.isEmpty())
                mList.add(s);
        }
    }
}
