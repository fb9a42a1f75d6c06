/*
 * Lays out PlayerRecyclerView vertically, one page at a time. PagerSnapHelper snaps to a single
 * item. Child attach and detach and scroll-state changes schedule enter_page_task, which, once
 * scrolling is idle, finds the snapped view and calls onPageEnter on the adapter. Detaching the
 * current page calls leaveHolder, and attaching the last item calls loadData(false). The detach
 * callback uses the adapter without a null check, so setOnPageChangeListener must be called before
 * children attach.
 */
package cn.symetix.gallavia.player.list;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import cn.symetix.gallavia.room.test.roomlist.AbsLayoutManager;

import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.ULog;

class PagerLayoutManager extends LinearLayoutManager implements RecyclerView.OnChildAttachStateChangeListener {
    final PlayerRecyclerView rv;

    public PagerLayoutManager(Context context, PlayerRecyclerView rv) {
        super(context);
        this.rv = rv;
        setSmoothScrollbarEnabled(true); //平滑滑动
        mPagerSnapHelper = new PagerSnapHelper() {};
    }

    @Override
    public boolean canScrollHorizontally() {
        return false;
    }

    @Override
    public boolean canScrollVertically() {
        // Vertical scrolling is allowed only while rv.canSlide() returns true.
        return rv.canSlide();
    }

    private PlayerListAdapter mOnPageChangeListener;

    final PagerSnapHelper mPagerSnapHelper;

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        // Removing before adding keeps a repeated attach from registering this listener twice.
        view.removeOnChildAttachStateChangeListener(this);
        view.addOnChildAttachStateChangeListener(this);
        mPagerSnapHelper.attachToRecyclerView(view);
        super.onAttachedToWindow(view);
    }

    private boolean _first = true;

    @Override
    public void onChildViewAttachedToWindow(View view) {
        if(mOnPageChangeListener == null)
            return;
        // A current position below 0 means no page has been entered yet; the first attach then
        // posts the enter task at once and skips the background update.
        boolean first = mOnPageChangeListener.getCurrentPosition() < 0;
        if(first) {
            handler.post(enter_page_task);
        }
        int pos = getPosition(view);
        ULog.d("lz99_", "_bfq_ ->  ROOMPAGE onChildViewAttachedToWindow " + pos + "  view hashcode:" + view.hashCode());
        if(!first) {
            PlayerViewHolder holder = mOnPageChangeListener.getViewHolder(pos);
            WeiBo room = mOnPageChangeListener.getRoom(pos);
            if (holder != null) {
                holder.setBackGroundIfChanged(room);
            }
        }
        // Attaching the last item asks for more data; with 10 items this happens at position 9.
        if(pos >= mOnPageChangeListener.getItemCount()-1) {
            ULog.d("lz99_", "load next page, " + pos + " -> " + mOnPageChangeListener.mCurrentPosition);
            mOnPageChangeListener.loadData(false);
        }
        last_attach_idx = pos;
    }

    protected int last_detach_idx = -1;
    protected int last_attach_idx = -1;

    @Override
    public void onChildViewDetachedFromWindow(View view) {
        final int pos = getPosition(view);
        ULog.d("lz99_", "_bfq_ ->  ROOMPAGE onChildViewDetachedFromWindow " + pos);
        if (mOnPageChangeListener.getCurrentPosition() == pos) {
            mOnPageChangeListener.leaveHolder(pos);
        }
        // The 250 ms delay lets the snap settle first; the task's removeCallbacks drops any
        // duplicate copies still queued.
        handler.postDelayed(enter_page_task, 250);
        last_detach_idx = pos;
    }

    final Handler handler = new Handler();
    private final Runnable enter_page_task = new Runnable() {
        @Override
        public void run() {
            // Removes other queued copies of this task, so a burst of posts runs it only once.
            handler.removeCallbacks(this);
            // True after moving from item 1 back to item 0. If this holds while scrolling, entry
            // is retried once after 250 ms with the indexes checked again; otherwise entry waits
            // for the idle callback.
            boolean check = last_detach_idx == 1 && last_attach_idx == 0;
            if(scroll_state != RecyclerView.SCROLL_STATE_IDLE) {
                if(check) {
                    handler.postDelayed(() -> {
                        boolean check_ = last_detach_idx == 1 && last_attach_idx == 0;
                        ULog.e(AbsLayoutManager.TAG, "check 0: " + check_);
                        if(check_)
                            doEnter();
                    }, 250);
                }
                else
                    ULog.e(AbsLayoutManager.TAG, "滑动中，不进入房间 ");
            } else {
                doEnter();
            }
        }
    };

    /**
     * Updated by onScrollStateChanged and read by enter_page_task.
     */
    int scroll_state = RecyclerView.SCROLL_STATE_IDLE;

    private void doEnter() {
        try {
            // findSnapView returns the view closest to the snap position; any exception is logged
            // and ignored.
            View view = mPagerSnapHelper.findSnapView(this);
            if (view != null && mOnPageChangeListener != null) {
                int pos = getPosition(view);
                mOnPageChangeListener.onPageEnter(pos, view);
            } else
                ULog.d(AbsLayoutManager.TAG, "target view is NULL! " + mOnPageChangeListener.getCurrentPosition());
        }catch(Exception e){
            Log.e(AbsLayoutManager.TAG, "", e);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        scroll_state = state;
        ULog.d("lz99_", "_bfq_ ->  ROOMPAGE scroll state: " + state);
        if(state == RecyclerView.SCROLL_STATE_IDLE) {
            // Enters the settled page 50 ms after scrolling stops.
            handler.postDelayed(enter_page_task,50);//滚动停止后进入页面
        }
        super.onScrollStateChanged(state);
    }

    public void setOnPageChangeListener(PlayerListAdapter listener) {
        mOnPageChangeListener = listener;
    }

    public void enterDelay() {
        // Starts the 250 ms wait again and replaces any run that is still pending.
        handler.removeCallbacks(enter_page_task);
        handler.postDelayed(enter_page_task, 250);
    }
}
