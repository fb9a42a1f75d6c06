/*
 * Loads pages of hot song lists for a title. refresh starts again at page 1, and doMoreData asks
 * for the page that the last response named as next. Each response replaces the held list with
 * that page's entries, each parsed by SongList.
 */
package com.garretra.kshare.requestobjs;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotHeJiReqObj extends RequestObj implements RequestObjParse {
    private List<SongList> songlistLists = new ArrayList<SongList>();

    private int param_pn = 1;
    private int page = 1;

    private String param_title;
    public void refresh(String title) {
        param_pn = 1;
        this.param_title = title;
        doAPI(APIKey.APIKEY_WEIBO_HOT_SONGLIST);
    }

    public void doMoreData() {
        doAPI(APIKey.APIKEY_WEIBO_HOT_SONGLIST);
    }

    public List<SongList> getSonglistLists() {
        return songlistLists;
    }

    /**
     * After a response, page is the page just received and param_pn its "page_next". For example,
     * page 1 with page_next 2 gives true, while a missing "page_next" reads as 0 and gives false.
     */
    public boolean hasMoreData() {
        return page < param_pn;
    }

    @Override
    public void parseIn(APIKey apikey, List<KURL> kurls, Object obj) {
        KURL kurl = kurls.get(0);
        kurl.postParameter.put("sig", Session.getCurrentAccount().mToken);
        kurl.getParameter.put("pn",param_pn + "");
        kurl.getParameter.put("title",param_title);
    }

    @Override
    public void parseOut(APIKey apikey, Object obj) {
        try {

            JSONObject jobj = null;
            if (obj instanceof String)
                jobj = new JSONObject((String) obj);
            else
                jobj = (JSONObject) obj;
            if (parseError(jobj))
                return;
            // Cleared before the page is read, so the list holds only the last page; a missing
            // "songlist" array throws, is caught below, and leaves the list empty.
            songlistLists.clear();
            if (jobj.has("result")) {
                JSONObject result = jobj.optJSONObject("result");
                param_pn = result.optInt("page_next");
                page = result.optInt("page");
                JSONArray mSonglistArray = result.getJSONArray("songlist");
                if (mSonglistArray != null) {
                    for (int i = 0; i < mSonglistArray.length(); i++) {
                        JSONObject mSonglistObject = mSonglistArray
                                .getJSONObject(i);
                        SongList songListLists = new SongList();
                        songListLists.parseOut(APIKey.APIKey_Weibo_Songlist_Get,
                                mSonglistObject);
                        songlistLists.add(songListLists);

                    }
                }
            }

        } catch (Exception err) {
            err.printStackTrace();
        }
    }

}
