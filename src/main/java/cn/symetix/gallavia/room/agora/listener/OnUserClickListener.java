package cn.symetix.gallavia.room.agora.listener;

import cn.symetix.gallavia.room.message.User;

/**
 * A tap on a user of the mic row in the gift dialog. Returns true when the listener handled it
 * (the dialog then does not select the user). The adapters of mic rows hand on their row type
 * (RoomUserStatus); a listener that only needs the user takes any UserClickStatus.
 */
public interface OnUserClickListener<T extends OnUserClickListener.UserClickStatus> {

    boolean onUserClick(T status);

    /**
     * What a tapped seat gives: the user sitting there (null for an empty seat).
     */
    interface UserClickStatus {
        User getUser();
    }
}
