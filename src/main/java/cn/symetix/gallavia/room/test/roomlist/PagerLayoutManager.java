/*
 * Paged layout manager that casts the page listener to RoomListAdapter. For each attached holder
 * it sets the background from its room's pic_mid, or null when the index has no room.
 */
package cn.symetix.gallavia.room.test.roomlist;

import android.content.Context;

import com.garretra.kshare.requestobjs.Room;

class PagerLayoutManager extends AbsLayoutManager {
    public PagerLayoutManager(Context context, RoomRecyclerView rv) {
        super(context, rv);
    }

    @Override
    protected void showBackground(int idx) {
        RoomListAdapter adapter = (RoomListAdapter) mOnPageChangeListener;
        LiveRoomViewHolder holder = adapter.getViewHolder(idx);
        Room room = adapter.getRoom(idx);
        if (holder != null) {
            holder.setBackGroundIfChanged(room == null ? null : room.pic_mid);
        }
    }
}
