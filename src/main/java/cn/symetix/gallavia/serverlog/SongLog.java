package cn.symetix.gallavia.serverlog;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.requestobjs.ServerLog;

/**
 * Server log of a song's way from recording to upload: the step and the accompaniment, at info level (sent
 * when the server's log level lets info through).
 */
public class SongLog extends ServerLog {
    private final String action;
    private final String bzid;

    private SongLog(String action, String bzid) {
        this.action = action;
        this.bzid = bzid;
    }

    private static void send(String action, String bzid) {
        new SongLog(action, bzid).log(LOG_LEVEL.INFO, "song_" + action + ":" + bzid);
    }

    public static void on_record_start(String bzid) {
        send("record_start", bzid);
    }

    public static void on_song_save(String bzid) {
        send("save", bzid);
    }

    public static void on_song_upload(String bzid) {
        send("upload", bzid);
    }

    @Override
    public void fliterParams(APIKey key, KURL url, Object obj) {
        url.postParameter.put("type", "song");
        url.postParameter.put("action", action);
        if (bzid != null) url.postParameter.put("bzid", bzid);
    }
}
