/*
 * Pages through families for the search screen, either a keyword search or the hot list, chosen by
 * mType when each page is requested. parseIn sends the token, mSearchKey and page_next. parseOut
 * replaces mClubs with the families of the answer, takes the title, advances page and page_next,
 * and decides mHasMore. refreshPage resets the paging and asks for page 1; the CommonSearch
 * methods map straight onto these.
 */
package com.garretra.kshare.requestobjs;

import cn.symetix.gallavia.ui.SearchCommonActivity;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of families (clubs), a page at a time: a search by name (Search, family_search_family)
 * or the hot families (Hot, family_hot_family); mTitle is the heading the server gives it.
 */
public class ClubList extends RequestObj implements RequestObjParse, Serializable, SearchCommonActivity.CommonSearch<Club> {
    public enum ClubListType {
        Search, Hot
    }

    public ClubListType mType;
    public String mTitle = "";
    public String mSearchKey = "";
    public List<Club> mClubs = new ArrayList<Club>();
    public int page = 0;
    public int page_next = 1;
    private boolean mHasMore = true;

    public ClubList(ClubListType type) {
        mType = type;
    }

    public void refreshPage() {
        page = 0;
        page_next = 1;
        mHasMore = true;
        mClubs.clear();
        getNextPage();
    }

    public void getNextPage() {
        // Both kinds send the same parameters, keyword included.
        doAPI(mType == ClubListType.Hot ? APIKey.APIKEY_FAMILY_HOT_FAMILY : APIKey.APIKey_Search_Club);
    }

    /** Reads the families of an answer's array (fid, family_name ...). */
    public void parseClubs(JSONArray a) {
        // Replaces rather than appends, so after each answer mClubs holds that page alone.
        mClubs.clear();
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o != null) {
                Club c = new Club();
                c.parseClub(o, false);
                mClubs.add(c);
            }
        }
    }

    @Override
    public void parseIn(APIKey key, List<KURL> urls, Object obj) {
        KURL url = urls.get(0);
        url.getParameter.putAll(Session.getDefaultAPI().getToken());
        // A null key is sent as an empty keyword.
        url.getParameter.put("keyword", mSearchKey == null ? "" : mSearchKey);
        url.getParameter.put("page", String.valueOf(page_next));
    }

    @Override
    public void parseOut(APIKey key, Object obj) {
        JSONObject json = RequestObjs.json(obj);
        JSONArray a = RequestObjs.resultArray(this, obj, "families", "list", "clubs");
        if (a == null)
            return;
        parseClubs(a);
        // The title is kept when the answer carries none.
        JSONObject res = json.optJSONObject("result");
        if (res != null)
            mTitle = res.optString("title", mTitle);
        page = page_next;
        // Without page_next in the result, the next page is the one after this; reading page 3
        // gives page_next 4.
        page_next = res != null && res.has("page_next") ? res.optInt("page_next") : page + 1;
        // When page_next is given, more exists only if it is past the current page, so page 3 with
        // page_next 3 ends the list. Without it, a full page of at least 20 families is taken to
        // mean more.
        mHasMore = res != null && res.has("page_next") ? page_next > page : !mClubs.isEmpty() && mClubs.size() >= 20;
    }

    @Override
    public void commonSetListener(RequestListener listener) {
        setListener(listener);
    }

    @Override
    public void setKey(String key) {
        mSearchKey = key;
    }

    @Override
    public void commonRefresh() {
        refreshPage();
    }

    @Override
    public void commonMore() {
        getNextPage();
    }

    @Override
    public void commonClean() {
        mClubs.clear();
    }

    @Override
    public List<Club> commonGetList() {
        return mClubs;
    }

    @Override
    public boolean commonHasMore() {
        return mHasMore;
    }
}
