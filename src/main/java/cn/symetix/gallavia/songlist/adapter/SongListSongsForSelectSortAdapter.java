package cn.symetix.gallavia.songlist.adapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import cn.symetix.gallavia.interfaces.ISongSortCallBack;

import com.garretra.kshare.requestobjs.WeiBo;

import java.util.Collections;
import java.util.List;

/**
 * The batch list of a song collection whose rows can also be dragged into a new order. A move
 * marks the list as sorted (isSort); when the drag ends the sort callback is told, which saves the
 * order. getmActionState is the drag state of ItemTouchHelper (0 = idle).
 */
public class SongListSongsForSelectSortAdapter extends SongListSongsForSelectAdapter {

    public boolean isSort = false;
    private int mActionState = ItemTouchHelper.ACTION_STATE_IDLE;
    private ISongSortCallBack mSongSortCallBack;

    private final ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
            int fromPos = from.getAdapterPosition() - getStart();
            int toPos = to.getAdapterPosition() - getStart();
            List<WeiBo> list = getList();
            if (fromPos < 0 || toPos < 0 || fromPos >= list.size() || toPos >= list.size()) {
                return false;
            }
            Collections.swap(list, fromPos, toPos);
            notifyItemMoved(from.getAdapterPosition(), to.getAdapterPosition());
            isSort = true;
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            mActionState = actionState;
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            mActionState = ItemTouchHelper.ACTION_STATE_IDLE;
            if (mSongSortCallBack != null) {
                mSongSortCallBack.onSortFinish();
            }
        }
    });

    public ItemTouchHelper getItemTouchHelper() {
        return mItemTouchHelper;
    }

    public void setSongSortCallBack(ISongSortCallBack callBack) {
        mSongSortCallBack = callBack;
    }

    public int getmActionState() {
        return mActionState;
    }
}
