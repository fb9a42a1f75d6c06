/*
 * Carries an Agora room notice whose int type picks which single payload (song, error code or
 * share item) its constructor filled; the other payloads stay null or 0.
 */
package cn.symetix.gallavia.room.agora.event;

import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.WeiBo;

public class AgoraEvent {
    public static final int AGORA_ERROR = 2;
    public static final int AGORA_ROOM_SONG = 3;
    public static final int AGORA_TEST = 4;

    public Song song;
    /**
     * The -1 default never survives, because every constructor assigns type.
     */
    public int type = -1;
    public int error;
    public WeiBo weiBo; //分享

    public AgoraEvent(int types, Song song) {
        this.type = types;
        this.song = song;
    }

    public AgoraEvent(int types, int errors) {
        this.type = types;
        error = errors;
    }

    public AgoraEvent(int types, WeiBo weiBo) {
        this.type = types;
        this.weiBo = weiBo;
    }
}
