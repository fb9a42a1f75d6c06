/*
 * Fetches a list of song lists for either of two requests, which share the same parameters and the
 * same answer parsing. parseIn sends the token plus the uid field, falling back to the signed-in
 * account's uid. parseOut takes the array under the first of its known names, replaces
 * songlistLists and builds one SongList per item, with its song ids split out and an Account for
 * the owner when a user object is present.
 */
package com.garretra.kshare.requestobjs;

import android.text.TextUtils;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The song lists of user uid (getSongList; the signed-in user when uid is empty) or the song
 * lists the signed-in user keeps as favourites (getFavoriteSongList).
 */
public class SongListList extends RequestObj implements RequestObjParse {
    public String uid = "";
    public List<SongList> songlistLists = new ArrayList<SongList>();

    public void getSongList() {
        doAPI(APIKey.APIKey_Weibo_Songlist_Get);
    }

    public void getFavoriteSongList() {
        doAPI(APIKey.APIKey_Songlist_Favorite_List);
    }

    @Override
    public void parseIn(APIKey key, List<KURL> urls, Object obj) {
        KURL url = urls.get(0);
        url.getParameter.putAll(Session.getDefaultAPI().getToken());
        // When both uid and the current account's uid are empty, no uid parameter is sent at all.
        String who = uid;
        if (TextUtils.isEmpty(who) && Session.getCurrentAccount() != null)
            who = Session.getCurrentAccount().uid;
        if (!TextUtils.isEmpty(who))
            url.getParameter.put("uid", who);
    }

    @Override
    public void parseOut(APIKey key, Object obj) {
        JSONArray a = RequestObjs.resultArray(this, obj, "songlists", "songlist", "list");
        // Without an array the previous songlistLists is kept.
        if (a == null)
            return;
        songlistLists.clear();
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o == null)
                continue;
            SongList s = new SongList();
            // optString and optInt give "" and 0 for missing fields, so no field is left null.
            s.slid = o.optString("slid");
            s.uid = o.optString("uid");
            s.pic = o.optString("pic");
            s.name = o.optString("name");
            s.desc = o.optString("desc");
            s.favorite = o.optInt("favorite");
            s.ts = o.optLong("ts");
            s.count = o.optInt("count");
            String songs = o.optString("songs"); // its works' ids joined by commas, as SongList reads them
            if (!TextUtils.isEmpty(songs))
                s.songsArr = new ArrayList<String>(java.util.Arrays.asList(songs.split(",")));
            JSONObject u = o.optJSONObject("user");
            if (u != null) {
                // The owner is filled only from an embedded user object; otherwise s.user is left
                // untouched.
                s.user = new Account();
                s.user.uid = u.optString("uid");
                s.user.nickname = u.optString("nickname");
                s.user.setFace(u.optString("face"));
                s.user.mLevel = u.optInt("level");
            }
            songlistLists.add(s);
        }
    }
}
