package cn.symetix.gallavia.room.agora.event;

import cn.symetix.gallavia.room.message.User;

/**
 * Asks the room screen to show a user: type 2 opens the room user card (not for oneself),
 * the default type opens the user's own page from the room.
 */
public class UserInfoEvent {
    public int type;
    public User user;

    public UserInfoEvent(User user) {
        this.user = user;
    }

    public UserInfoEvent(int type, User user) {
        this.type = type;
        this.user = user;
    }
}
