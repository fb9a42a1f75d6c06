package cn.symetix.gallavia.room.agora.event;

import cn.symetix.gallavia.room.message.User;

/**
 * An admin kicks the user out of the room; notDialogTip kicks at once (one day) without the
 * duration dialog.
 */
public class KickOutEvent {
    public User user;
    public boolean notDialogTip;

    public KickOutEvent(User user) {
        this.user = user;
    }

    public KickOutEvent(User user, boolean notDialogTip) {
        this.user = user;
        this.notDialogTip = notDialogTip;
    }
}
