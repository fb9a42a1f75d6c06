/*
 * Page-change listener that also switches room-list display mode, removes items and marks tags
 * watched.
 */
package cn.gallavia.blackbeauty.main.jingxuan2;

import cn.symetix.gallavia.room.test.roomlist.OnPageChangeListener;

public interface IBaseAdapter extends OnPageChangeListener {
    void switchRoomListMode(boolean showMiniView, boolean needChangeModel);
    void remove(JXItemBean item);
    void removeCurrent();
    void weiboWatched(String tag);
}
