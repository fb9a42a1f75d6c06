package cn.symetix.gallavia.room.agora.event;

import cn.symetix.gallavia.room.message.User;

/**
 * An admin mutes (1) or unmutes (2) a user's mic audio.
 */
public class MuteAudioEvent {
    public int type;
    public User user;

    public MuteAudioEvent(int type, User user) {
        this.type = type;
        this.user = user;
    }
}
