/*
 * Wraps a single CenterBtnType value from RedBagItemFragment, which setType can replace after
 * construction.
 */
package cn.symetix.gallavia.event;

import cn.symetix.gallavia.room.gift.RedBagItemFragment;

/**
 * 玩家抢红包操作后，通知房间内其他玩家抢红包按钮显示响应样式
 */
public class PlayerRedTaskEvent {

    /**
     * Stored by reference exactly as given; null is accepted.
     */
    private RedBagItemFragment.CenterBtnType type;

    public PlayerRedTaskEvent(RedBagItemFragment.CenterBtnType type) {
        this.type = type;
    }

    public RedBagItemFragment.CenterBtnType getType() {
        return type;
    }

    public void setType(RedBagItemFragment.CenterBtnType type) {
        this.type = type;
    }
}
