/*
 * Lays out pages of rooms for PlayerListAdapter, which it reaches by casting the inherited
 * mOnPageChangeListener. Showing a background asks that position's holder to update it from the
 * room, detaching a child reschedules the inherited enter_page_task and records last_detach_idx,
 * and attaching the last item asks the adapter for the next page. enterDelay is public so
 * JingXuan2Fragment can reschedule the same task on re-entry.
 */
package cn.gallavia.blackbeauty.main.jingxuan2;

import android.content.Context;
import android.view.View;

import cn.symetix.gallavia.room.test.roomlist.AbsLayoutManager;
import cn.symetix.gallavia.room.test.roomlist.RoomRecyclerView;

import com.garretra.kshare.utils.ULog;

class PagerLayoutManager extends AbsLayoutManager {
    public PagerLayoutManager(Context context, RoomRecyclerView rv) {
        super(context, rv);
    }

    @Override
    protected void showBackground(int position) {
        PlayerListAdapter adapter = (PlayerListAdapter) this.mOnPageChangeListener;
        PlayerViewHolder holder = adapter.getViewHolder(position);
        JXItemBean room = adapter.getRoom(position);
        if (holder != null) {
            holder.setBackGroundIfChanged(room);
        }
    }

    @Override
    public void onChildViewDetachedFromWindow(View view) {
        int position = getPosition(view);
        ULog.d(TAG, TAG + "onChildViewDetachedFromWindow " + position);
        // Every detach reschedules enter_page_task 250 ms later, cancelling any earlier one.
        enterDelay();

        last_detach_idx = position;
    }

    @Override
    public void onChildViewAttachedToWindow(View view) {
        super.onChildViewAttachedToWindow(view);
        PlayerListAdapter adapter = (PlayerListAdapter) this.mOnPageChangeListener;
        int position = getPosition(view);
        // With 20 items, attaching position 19 calls loadData(false).
        if (position >= (adapter.getItemCount() - 1)) {
            ULog.d(TAG, "load next page, " + position + " -> " + adapter.mCurrentPosition);
            adapter.loadData(false);
        }
    }

    public void enterDelay() {
        // Removing first keeps at most one pending task, so rapid calls collapse into a single run
        // 250 ms after the last one.
        handler.removeCallbacks(enter_page_task);
        handler.postDelayed(enter_page_task, 250);
    }
}
