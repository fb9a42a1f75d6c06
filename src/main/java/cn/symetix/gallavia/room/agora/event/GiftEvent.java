/*
 * Carries a gift request naming the target user, whether to open the gift dialog and, optionally,
 * a gift id.
 */
package cn.symetix.gallavia.room.agora.event;

import cn.symetix.gallavia.room.message.User;

/**
 * 礼物类型的事件
 */
public class GiftEvent {
    public static final int GIFT_SELECT_USER = 1; //选择送礼用户

    public int type = -1;
    public User user;
    public boolean openDialog;
    public String gid;

    public GiftEvent(int type, User user, boolean openDialog) {
        this.type = type;
        this.user = user;
        this.openDialog = openDialog;
    }

    /**
     * Only this constructor sets gid; the three-argument one leaves it null.
     */
    public GiftEvent(int type, User user, String gid, boolean openDialog) {
        this.type = type;
        this.user = user;
        this.gid = gid;
        this.openDialog = openDialog;
    }
}
