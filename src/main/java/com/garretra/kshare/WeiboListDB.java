/*
 * Keeps the playlist's tids as a string set in private SharedPreferences, and removes one tid or
 * the whole set.
 */
package com.garretra.kshare;

import android.content.Context;
import android.content.SharedPreferences;

import com.garretra.kshare.requestobjs.WeiBo;

import java.util.HashSet;
import java.util.Set;

/** The stored player list: the topic ids (tid) of the works on the online playlist. */
public class WeiboListDB {
    private static final String PREFS = "player_list";
    private static final String KEY_TIDS = "tids";

    private final SharedPreferences prefs;

    public WeiboListDB(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void removeFromPlayerList(WeiBo weibo) {
        if (weibo == null || weibo.tid == null) return;
        // The set from getStringSet must not be changed in place, so a copy is edited and put
        // back.
        Set<String> tids = new HashSet<>(prefs.getStringSet(KEY_TIDS, new HashSet<>()));
        // Only a tid that was present causes a write, and apply writes asynchronously.
        if (tids.remove(weibo.tid)) prefs.edit().putStringSet(KEY_TIDS, tids).apply();
    }

    public void removeAllFromPlayerList() {
        prefs.edit().remove(KEY_TIDS).apply();
    }
}
