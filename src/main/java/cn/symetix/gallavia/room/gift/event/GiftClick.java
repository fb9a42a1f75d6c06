/*
 * Event object that carries a clicked gift, its tab type, a hash telling which dialog the click
 * came from, and the click location.
 */
package cn.symetix.gallavia.room.gift.event;

import cn.symetix.gallavia.room.gift.SendGiftBottomDialog.TabType;

import com.garretra.kshare.requestobjs.Gift;

public class GiftClick {
    public GiftClick(Gift gift, TabType tabType, int dialogHash, int[] location) {
        this.gift = gift;
        this.tabType = tabType;
        this.dialogHash = dialogHash;
        // The caller's array is stored by reference and replaces the default two-element array.
        this.location = location;
    }

    public Gift gift;
    public TabType tabType;
    /**
     * 对话框标识，用于区分来自哪一个对话框点击
     */
    public int dialogHash;
    /**
     * 当前点中位置
     */
    public int[] location = new int[2];
}
