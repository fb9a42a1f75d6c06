package cn.symetix.gallavia.serverlog;

import com.garretra.kshare.requestobjs.ServerLog;

/** The recording steps of a song reported to the server's client log (by accompaniment id). */
public class SongLog {

    public static void on_record_start(String bzid) {
        ServerLog.info("song record_start bzid=" + bzid);
    }

    public static void on_song_save(String bzid) {
        ServerLog.info("song save bzid=" + bzid);
    }

    public static void on_song_upload(String bzid) {
        ServerLog.info("song upload bzid=" + bzid);
    }
}
