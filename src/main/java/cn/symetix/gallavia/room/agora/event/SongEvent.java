package cn.symetix.gallavia.room.agora.event;

import cn.symetix.gallavia.room.message.Banzou;
import cn.symetix.gallavia.room.message.User;

/**
 * Song actions in the multi room: 1 cut the user's song, 2 sing the chosen accompaniment on the
 * given mic, 3 the song lists changed, 5 lyric time update.
 */
public class SongEvent {
    public int type;
    public User user;
    public Banzou banzou;
    public String micId;
    public long time;

    public SongEvent(int type) {
        this.type = type;
    }

    public SongEvent(int type, User user) {
        this.type = type;
        this.user = user;
    }

    public SongEvent(int type, long time) {
        this.type = type;
        this.time = time;
    }

    public SongEvent(int type, Banzou banzou, String micId) {
        this.type = type;
        this.banzou = banzou;
        this.micId = micId;
    }

    public SongEvent(int type, Banzou banzou, String micId, User user) {
        this(type, banzou, micId);
        this.user = user;
    }
}
