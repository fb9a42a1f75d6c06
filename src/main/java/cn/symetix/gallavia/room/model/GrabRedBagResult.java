package cn.symetix.gallavia.room.model;

import cn.gallavia.blackbeauty.base.bean.BaseModel;

/**
 * The answer to grabbing a red bag: what the user got (money, in the bag's gift type) and the
 * user's task status for the bag ("done" once grabbed).
 */
public class GrabRedBagResult extends BaseModel {
    private long money;
    private int gifttype;
    private String status = "";

    public long getMoney() {
        return money;
    }

    public int getGifttype() {
        return gifttype;
    }

    public String getStatus() {
        return status;
    }

    /** The status as a RedBagStatus; TODO when missing or unknown. */
    public RedBagStatus getBagStatus() {
        try {
            if (status != null) {
                return RedBagStatus.valueOf(status.toUpperCase());
            }
        } catch (IllegalArgumentException ignored) {
        }
        return RedBagStatus.TODO;
    }
}
