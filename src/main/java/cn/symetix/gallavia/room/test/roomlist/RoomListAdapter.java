/*
 * Adapter for the paged room list, and the OnPageChangeListener its layout manager reports to. It
 * holds the rooms, weak references to bound holders keyed by position, the current page index and
 * the current holder. onPageEnter leaves the previous page, enters the room on the new one and
 * resets the RoomRecyclerView's slide state. Resume, activity results and error flags go to the
 * current holder only. onDestory finishes every reachable holder and empties the rooms.
 */
package cn.symetix.gallavia.room.test.roomlist;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.SocketRouter;
import cn.symetix.gallavia.room.fullshow.NormalLiveRoomFragment;

import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.utils.ULog;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

class RoomListAdapter extends RecyclerView.Adapter<LiveRoomViewHolder> implements OnPageChangeListener {
    public final static String TAG_PAGE = "lz99_ ROOMPAGE ";
    private LiveRoomListActivity mContext;
    /**
     * -1 until a page is entered. AbsLayoutManager treats a negative value as "no page entered
     * yet".
     */
    private int mCurrentPosition = -1;
    final RoomRecyclerView recyclerView;
    /**
     * Weak references let recycled holders be collected, so lookups may yield null. Keys are the
     * adapter position at bind time.
     */
    final SparseArray<WeakReference<LiveRoomViewHolder>> holders = new SparseArray<>();
    final List<Room> rooms = new LinkedList<>();
    private int page_enter_cnt = 0;

    public RoomListAdapter(LiveRoomListActivity ctx, List<Room> list, RoomRecyclerView recyclerView) {
        mContext = ctx;
        this.recyclerView = recyclerView;
        this.rooms.addAll(list);
    }


    public LiveRoomViewHolder getViewHolder(int idx) {
        WeakReference<LiveRoomViewHolder> vh = holders.get(idx);
        return vh == null ? null : vh.get();
    }

    public Room getRoom(int idx) {
        if (idx >= 0 && idx < rooms.size()) {
            return rooms.get(idx);
        } else {
            return null;
        }
    }

    public List<Room> getRooms() {
        return rooms;
    }

    /**
     * Matches by rid, not by holder position. A holder without a room or with an empty rid is
     * ignored. If the removed room was the current page and rooms remain, entry moves to index
     * i + 1, clamped to
     * the last index. For example, i = 3 with 4 rooms left enters 3.
     */
    public void removeRoom(LiveRoomViewHolder vh) {
        Room room = vh == null ? null : vh.mRoom;
        if (vh == null || room == null || TextUtils.isEmpty(room.rid)) {
            ULog.d("lz99_", "cant remove room without id");
            return;
        }
        // Captured before the loop because leaveHolder may set mCurrentHolder to null.
        boolean currentRoom = mCurrentHolder == vh;
        int i = 0;
        boolean delSuc = false;
        for (i = 0; i < rooms.size(); i++) {
            Room r = rooms.get(i);
            if (TextUtils.equals(r.rid, room.rid)) {
                ULog.d("lz99_", "room " + i + " (" + r.name + ") removed");
                rooms.remove(i);
                delSuc = true;
                leaveHolder(i);
                break;
            }
        }
        if (delSuc) {
            notifyDataSetChanged();
            if (currentRoom && !rooms.isEmpty()) {
                int size = rooms.size();
                int r = i + 1;
                if (r >= 0) {
                    if (r >= size) {
                        r = size - 1;
                    }
                } else {
                    r = 0;
                }
                onPageEnter(r, vh.itemView);
            }
        }
    }

    @Override
    public LiveRoomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        View pageView = mInflater.inflate(R.layout.activity_live_room_listitem, parent, false);
        LiveRoomViewHolder vh = new LiveRoomViewHolder(mContext, pageView, RoomListAdapter.this);
        ULog.d("lz99_", "lz99_ ROOMPAGE  create vh " + vh.hashCode());
        return vh;
    }

    @Override
    public void onBindViewHolder(LiveRoomViewHolder holder, int position) {
        // A rebound holder is finished first so it carries no earlier room's session. A room is
        // entered only later, through onPageEnter.
        if (!holder.isFinished()) {
            holder.useFinish();
        }

        int idx = holder.getAdapterPosition();
        holders.put(idx, new WeakReference<>(holder));
        holder.page_idx = idx;
        ULog.d("lz99_", "lz99_ ROOMPAGE  bind vh: " + idx);
    }

    LiveRoomViewHolder mCurrentHolder;

    /**
     * Does nothing when no live holder is recorded for the index. mCurrentHolder is cleared only
     * when it is the holder being left.
     */
    @Override
    public void leaveHolder(int idx) {
        WeakReference<LiveRoomViewHolder> vh = holders.get(idx);
        LiveRoomViewHolder holder = vh == null ? null : vh.get();
        if (holder != null) {
            ULog.d("lz99_", "lz99_ ROOMPAGE  leave vh: " + idx + ", isFinished: " + holder.isFinished());
            holder.useFinish();
            if (holder == mCurrentHolder) {
                mCurrentHolder = null;
            }
        } else {
            ULog.d("lz99_", "lz99_ ROOMPAGE  skip leave NULL vh: " + idx);
        }
    }

    @Override
    public int getItemCount() {
        return rooms.size();
    }

    @Override
    public void onPageEnter(int position, final View target) {
        // eq marks a repeat entry of the current position. That skips leaving, the listener reset
        // and the slide reset.
        boolean eq = mCurrentPosition == position;
        if (!eq && mCurrentPosition >= 0) {
            leaveHolder(mCurrentPosition);
        }
        WeakReference<LiveRoomViewHolder> v = holders.get(position);
        LiveRoomViewHolder vh = v == null ? null : v.get();
        // When no live holder is recorded, a new holder is built around the snapped view and
        // stored under this position.
        if (vh == null) {
            vh = new LiveRoomViewHolder(mContext, target, RoomListAdapter.this);
            holders.put(position, new WeakReference<>(vh));
        }
        mCurrentHolder = vh;
        if (!eq) {
            mContext.setListView(null);
            mCurrentPosition = position;
        }

        // position must lie within rooms, otherwise this get throws.
        Room r = rooms.get(position);

        if (r != null && r.rid != null) {
            // Re-entering the same position while its holder is still unfinished is taken as
            // already being in that room, so nothing is entered again.
            if (eq && !mCurrentHolder.isFinished()) {
                Log.e("lz99_", "skip dup room: " + mCurrentPosition);
            } else {
                if (!mCurrentHolder.isFinished()) {
                    mCurrentHolder.useFinish();
                }
                vh.enterRoom(r);
            }
        } else {
            Log.e("lz99_", "cant join null room!");
        }

        if (!eq) {
            // Counts page changes. The second change sets password_showed.
            if (++page_enter_cnt >= 2) {
                password_showed = true;
            }
            recyclerView.resetSlide();
        }
    }

    @Override
    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    /**
     * mCurrentHolder is finished separately because it may not be reachable through the weak map.
     */
    public void onDestory() {
        for (int i = 0; i < holders.size(); i++) {
            int idx = holders.keyAt(i);
            WeakReference<LiveRoomViewHolder> v = holders.get(idx);
            LiveRoomViewHolder vh = v == null ? null : v.get();
            if (vh != null) {
                vh.finish();
            }
        }
        holders.clear();
        if (mCurrentHolder != null) {
            mCurrentHolder.finish();
            mCurrentHolder = null;
        }
        rooms.clear();
    }

    public void onResume() {
        if (mCurrentHolder != null) {
            mCurrentHolder.onResume();
        }
    }

    public void enterRoom() {
        ULog.d("lz99_ _ROOM_  enter room");
        // Acts only when a current holder exists and the current index lies within rooms.
        if (mCurrentHolder != null && mCurrentPosition >= 0 && mCurrentPosition < rooms.size()) {
            if (mCurrentHolder.mRoom == null) {
                mCurrentHolder.enterRoom(rooms.get(mCurrentPosition));
            } else {
                mCurrentHolder.enterRoom(null);
            }
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mCurrentHolder != null) {
            mCurrentHolder.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Returns the current page's room, or null when no page is entered or the index is out of
     * range.
     */
    protected Room getRoom() {
        if (mCurrentPosition >= 0 && mCurrentPosition < rooms.size()) {
            return rooms.get(mCurrentPosition);
        } else {
            return null;
        }
    }

    public void setShowGameError(boolean bo) {
        if (mCurrentHolder != null) {
            mCurrentHolder.isShowGameNetError = bo;
        }
    }

    public void setShowNetError(boolean bo) {
        if (mCurrentHolder != null) {
            mCurrentHolder.isShowNetError = bo;
        }
    }

    public void setFragmentDestroyed(boolean bo) {
        if (mCurrentHolder != null) {
            mCurrentHolder.setFragmentDestroyed(bo);
        }
    }

    /**
     * Returns 0 when there is no current holder.
     */
    public int getClubUserApply() {
        if (mCurrentHolder != null) {
            return mCurrentHolder.getClubUserApply();
        }
        return 0;
    }

    public NormalLiveRoomFragment getSimpleLiveRoomFragment() {
        if (mCurrentHolder != null) {
            return mCurrentHolder.getSimpleLiveRoomFragment();
        }
        return null;
    }

    public SocketRouter getSocketRouter() {
        if (mCurrentHolder != null) {
            return mCurrentHolder.getSocketRouter();
        }
        return null;
    }

    /**
     * Becomes true on the second page change in onPageEnter and is never set back here.
     */
    public boolean password_showed = false;
}
