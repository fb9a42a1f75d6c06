/*
 * Drives a vertical list that shows one room page at a time. A PagerSnapHelper snaps each fling to
 * a single item, and findTargetSnapPosition can veto the snap so the list settles back on the
 * current page. Child attach and detach events and scroll-state changes post enter_page_task on
 * the Handler. Once scrolling has settled, that task finds the snapped view and reports it through
 * onPageEnter. When the current page's view detaches, leaveHolder is called first.
 * setOnPageChangeListener must be called before flings or detachments, because those paths read
 * the listener directly.
 */
package cn.symetix.gallavia.room.test.roomlist;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.garretra.kshare.utils.ULog;

public abstract class AbsLayoutManager extends LinearLayoutManager implements RecyclerView.OnChildAttachStateChangeListener {
    public final static String TAG = AbsLayoutManager.class.getSimpleName();
    protected OnPageChangeListener mOnPageChangeListener;
    protected final PagerSnapHelper mPagerSnapHelper;
    protected final RoomRecyclerView rv;
    protected final Handler handler = new Handler();
    /**
     * Last state passed to onScrollStateChanged. It starts at 0, which is
     * RecyclerView.SCROLL_STATE_IDLE.
     */
    protected int scroll_state = 0;

    /**
     * enter_page_task compares these two indexes, the last detached and last attached adapter
     * positions, to spot a detach of position 1 followed by an attach of position 0.
     */
    protected int last_detach_idx = -1;
    protected int last_attach_idx = -1;

    /**
     * Scrolling is refused only when a page has been entered (position ≥ 0), the list is idle, and
     * a RoomRecyclerView check blocks it. Before the first page is entered this always returns
     * true. While a scroll is under way it also returns true, so a running fling or snap can
     * finish.
     */
    @Override
    public boolean canScrollVertically() {
        boolean result = true;
        if (mOnPageChangeListener != null && mOnPageChangeListener.getCurrentPosition() >= 0) {
            if (scroll_state == RecyclerView.SCROLL_STATE_IDLE) {
                if (rv.is_onmic || !rv.canSlide() || !rv.canSlide() || !rv.canSlide2() || rv.in_list_view) {
                    result = false;
                }
            }
            ULog.d(TAG, "canScrollVertically " + result);
        }
        return result;
    }

    /**
     * The snap helper's choice is passed in as target. Any failed check returns the current
     * position instead, so the list snaps back. Example: velocityY = 250 is under the 300
     * threshold, so the current index is returned.
     */
    protected int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY, int target) {
        int cur_idx = mOnPageChangeListener.getCurrentPosition();
        if (!rv.xlimit()) {
            ULog.d(TAG, "findTargetSnapPosition xlimit " + rv.dx);
            return cur_idx;
        }
        if (Math.abs(velocityY) < 300) {
            ULog.d(TAG, "findTargetSnapPosition ylimit");
            return cur_idx;
        }
        // A negative velocityY moves toward earlier items and is blocked when can_slide_down is
        // false. A positive one is blocked when can_slide_up is false.
        if (!rv.can_slide_down && velocityY < 0) {
            ULog.d(TAG, "findTargetSnapPosition 禁止下拉");
            return cur_idx;
        }
        if (!rv.can_slide_up && velocityY > 0) {
            ULog.d(TAG, "findTargetSnapPosition 禁止上拉");
            return cur_idx;
        }
        int state = rv.getScrollState();
        ULog.d(TAG, "findTargetSnapPosition , " + velocityY + ", cur: " +
                cur_idx + ", st: " + state +
                " , next: " + target);
        return target;
    }

    public AbsLayoutManager(Context context, RoomRecyclerView rv) {
        super(context);
        this.rv = rv;
        // Captured so the anonymous PagerSnapHelper below can reach the four-argument
        // findTargetSnapPosition of this manager.
        final AbsLayoutManager mAdapter = this;

        mPagerSnapHelper = new PagerSnapHelper() {
            @Override
            public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
                // super picks the page PagerSnapHelper would snap to. The outer method may replace
                // that choice with the current position.
                int target = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
                return mAdapter.findTargetSnapPosition(layoutManager, velocityX, velocityY, target);
            }
        };
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        // The listener is registered here and removed in onDetachedFromWindow, so attach and
        // detach callbacks arrive only while the RecyclerView is in a window.
        view.addOnChildAttachStateChangeListener(this);
        mPagerSnapHelper.attachToRecyclerView(view);
        super.onAttachedToWindow(view);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        view.removeOnChildAttachStateChangeListener(this);
        // Drops pending enter_page_task posts and delayed rechecks, so no page is entered after
        // the view leaves the window.
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow(view, recycler);
    }


    /**
     * Called with the adapter position of each child view as it attaches.
     */
    protected abstract void showBackground(int idx);

    @Override
    public void onChildViewAttachedToWindow(View view) {
        if (mOnPageChangeListener == null) {
            return;
        }
        int cur_idx = mOnPageChangeListener.getCurrentPosition();
        // Until a page has been entered, each attach posts enter_page_task. This lets the first
        // laid-out page be entered without any scroll.
        if (mOnPageChangeListener.getCurrentPosition() < 0) {
            handler.post(enter_page_task);
        }
        int idx = getPosition(view);
        ULog.d(TAG, "onChildViewAttachedToWindow " + idx + " , cur: " + cur_idx);
        showBackground(idx);
        last_attach_idx = idx;
    }

    @Override
    public void onChildViewDetachedFromWindow(View view) {
        int idx = getPosition(view);
        ULog.d(TAG, "lz99_ ROOMPAGE onChildViewDetachedFromWindow " + idx);
        // The current page is left as soon as its view detaches. Entry of the next page waits for
        // the delayed task.
        if (mOnPageChangeListener.getCurrentPosition() == idx) {
            mOnPageChangeListener.leaveHolder(idx);
        }
        handler.postDelayed(enter_page_task, 250);
        last_detach_idx = idx;
    }

    protected final Runnable enter_page_task = new Runnable() {
        @Override
        public void run() {
            // Removes other queued copies of this task, so several posts (attach, detach, idle)
            // end in a single run.
            handler.removeCallbacks(this);
            // True when position 1 detached and position 0 attached last, meaning the list moved
            // back to the first page. In that case, while still scrolling, the pair is checked
            // again 250 ms later and the page is entered if it still holds. Other mid-scroll runs
            // do nothing, and the idle post from onScrollStateChanged enters the page later.
            boolean result = last_detach_idx == 1 && last_attach_idx == 0;
            if (scroll_state != RecyclerView.SCROLL_STATE_IDLE) {
                if (result) {
                    handler.postDelayed(() ->  {
                        boolean result2 = last_detach_idx == 1 && last_attach_idx == 0;
                        ULog.e(TAG, "lz99_ ROOMPAGE check 0: " + result2);
                        if (result2) {
                            AbsLayoutManager.this.doEnter();
                        }
                    } , 250);
                } else {
                    ULog.e(TAG, "lz99_ ROOMPAGE 滑动中，不进入房间 ");
                }
            } else {
                doEnter();
            }
        }
    };

    /**
     * findSnapView returns the child the snap helper would centre. Any exception, including one
     * thrown by the listener, is logged and swallowed.
     */
    private void doEnter() {
        try {
            View target = mPagerSnapHelper.findSnapView(AbsLayoutManager.this);
            if (target != null && mOnPageChangeListener != null) {
                int index = getPosition(target);
                mOnPageChangeListener.onPageEnter(index, target);
            } else {
                ULog.d(TAG, "lz99_ ROOMPAGE target view is NULL! " + mOnPageChangeListener.getCurrentPosition());
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        this.scroll_state = state;
        // The 50 ms delay gives the snap a moment to finish before the settled view is looked up.
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            handler.postDelayed(enter_page_task, 50);
        }
        super.onScrollStateChanged(state);

    }

    public void setOnPageChangeListener(final OnPageChangeListener listener) {
        this.mOnPageChangeListener = listener;
    }

    @Override
    public boolean canScrollHorizontally() {
        return false;
    }

    /**
     * An IndexOutOfBoundsException thrown during layout is logged instead of thrown, so that
     * layout pass leaves the children as they are.
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            ULog.e(TAG, "", e);
        }
    }
}
