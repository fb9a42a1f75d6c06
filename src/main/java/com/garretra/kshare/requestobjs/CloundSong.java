/*
 * Builds a song record from one JSON object in one of two key layouts, chosen by whether "fcid" is
 * present and non-empty. With "fcid", uid and hash are joined from "bzid" and "fcid", and media,
 * score, grade, cut times and uploader fields are read. Without it, a different key set is read:
 * sizes, paths, edit time and lyric flags, with uid equal to "bzid" alone. Both branches read
 * "crypt", "lrctype", "fulllrcpath" and "haslct", but other fields come from different keys in
 * each branch, such as "fullpath" against "path" for baseURL.
 */
package com.garretra.kshare.requestobjs;

import android.text.TextUtils;

import org.json.JSONObject;

public class CloundSong extends Song {

    public static CloundSong parseSelft(final JSONObject jSong) {
        final CloundSong song = new CloundSong();
        song.fcid = jSong.optString("fcid", "");
        if (!TextUtils.isEmpty(song.fcid)) {
            song.tid = jSong.optString("tid", "");
            song.bzid = jSong.optString("bzid", "");
            song.uid = song.bzid + "_" + song.fcid;
            song.aspect_ratio = jSong.optString("aspect_ratio", "");
            song.bztype = Song.BanzouType.parse(jSong.optString("bztype"));
            song.lyric_path = jSong.optString("fulllrcpath");
            song.singer_pic = jSong.optString("face");
            song.name = jSong.optString("name", "");
            song.singer = jSong.optString("nickname");
            song.media = jSong.optString("media");
            // Any non-zero "haslct" counts as true, and a missing key counts as false.
            song.hasPitch = jSong.optInt("haslct", 0) == 0 ? false : true;
            song.score = jSong.optInt("score", 0);
            song.grade = jSong.optString("grade", "");
            // A grade of "none" is stored as empty, so callers see the same value as when the key
            // is absent.
            if (TextUtils.equals(song.grade, "none")) {
                song.grade = "";
            }

            song.cut_start_time = jSong.optLong("cut_start_time", 0);
            song.cut_end_time = jSong.optLong("cut_end_time", 0);

            song.userId = jSong.optString("fcuid");
            song.hash = song.uid;
            song.mDuration = jSong.optString("duration");
            song.size = jSong.optString("fcsize");
            song.mCrypt = jSong.optInt("crypt", 0);

            song.mLrctype = jSong.optInt("lrctype", 1);
            song.baseURL = jSong.optString("path");
        } else {
            song.bztime = jSong.optInt("bztime", 0);
            song.mLrctype = jSong.optInt("lrctype", 1);
            song.bzid = jSong.optString("bzid", "");
            // -1 marks a missing edit time, so it can be told apart from a real zero timestamp.
            song.lastEditTime =jSong.optLong("lastedittime",-1);
            song.isHasSong = jSong.optInt("hassong", 0) == 0 ? false : true;
            song.singer_pic = jSong.optString("singerpic","");
            song.songPath = jSong.optString("songpath");
            song.size = jSong.optString("size");
            song.songSize = jSong.optLong("songsize", 0);
            song.haslyric = jSong.optBoolean("haslyric",false);
            song.singer = jSong.optString("singer", "");
            song.name = jSong.optString("name", "");
            song.hashc = jSong.optInt("hashc", 0);
            song.mCrypt = jSong.optInt("crypt", 0);
            song.enhcpath = jSong.optString("enhcpath");

            song.baseURL = jSong.optString("fullpath");
            song.pitchPath = jSong.optString("lctpath");
            // Keeps the type inherited from Song when "type" is absent.
            song.type = jSong.optString("type", song.type);
            song.lyric_path = jSong.optString("fulllrcpath");
            song.hasPitch = jSong.optInt("haslct", 0) == 0 ? false : true;
            song.uid = jSong.optString("bzid", song.bzid);
        }
        return song;
    }
}
