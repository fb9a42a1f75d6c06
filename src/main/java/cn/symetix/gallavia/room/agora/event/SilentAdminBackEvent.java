package cn.symetix.gallavia.room.agora.event;

import cn.symetix.gallavia.room.message.User;

/**
 * The result of a mute given back to the open user card: the user's new silent state.
 */
public class SilentAdminBackEvent {
    public int type;
    public User user;
    public int silent;

    public SilentAdminBackEvent(int type, User user, int silent) {
        this.type = type;
        this.user = user;
        this.silent = silent;
    }
}
