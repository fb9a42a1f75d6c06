package cn.symetix.gallavia.room.agora.event;

import cn.symetix.gallavia.room.message.User;

/**
 * Switch the user's mic between video (1) and audio (2).
 */
public class SwitchMediaEvent {
    public int type;
    public User user;
    public int pos;

    public SwitchMediaEvent(int type, User user, int pos) {
        this.type = type;
        this.user = user;
        this.pos = pos;
    }
}
