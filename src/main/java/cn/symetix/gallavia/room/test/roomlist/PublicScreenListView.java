/*
 * List view that tracks its own scroll state and records when scrolling starts and stops. A fixed
 * delay after it goes idle, it jumps to the last message if the RoomMessageAdapter reports changed
 * data since scrolling last started. It installs itself as the real scroll listener; any other
 * listener given to setOnScrollListener is stored and receives each event forwarded. The view is
 * also its own delayed Runnable: runEndTask schedules it and a return to scrolling cancels it. A
 * RoomMessageAdapter, when set, has its scroll status follow the idle or scrolling state.
 */
package cn.symetix.gallavia.room.test.roomlist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import cn.symetix.gallavia.room.RoomMessageAdapter;

import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.utils.ULog;

public class PublicScreenListView extends PublicItemsListView implements AbsListView.OnScrollListener, Runnable {
    public final static String TAG = PublicScreenListView.class.getSimpleName();
    /**
     * sstate is the state after the end-of-list override below. rawState is the framework's last
     * value and is used to drop repeated notifications.
     */
    private int sstate = 0;
    private int rawState = 0;
    private RoomMessageAdapter rma;
    private boolean is_ending = false;

    private long scrollTime = 0;
    private long idleTime = 0;

    private OnScrollListener out_listener;

    public PublicScreenListView(Context context) {
        super(context);
        this.setOnScrollListener(this);
    }

    public PublicScreenListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOnScrollListener(this);
    }

    public PublicScreenListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setOnScrollListener(this);
    }

    public int getScrollState() {
        return sstate;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // The constructors pass this and reach the platform. Any other listener replaces the
        // single stored out_listener.
        if (l == this) {
            super.setOnScrollListener(l);
        } else {
            out_listener = l;
        }
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (rawState == scrollState) return;
        rawState = scrollState;
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            ULog.d(TAG, "status idle   滑动结束的时间");
            idleTime = System.currentTimeMillis();
        } else if (sstate == OnScrollListener.SCROLL_STATE_IDLE) {
            ULog.d(TAG, "status scroll 开始滑动的时间");
            scrollTime = System.currentTimeMillis();
        }
        sstate = scrollState;

        boolean canScrollDown = canScrollVertically(1);
        boolean canScrollUp = canScrollVertically(-1);
        // At either end of the list the state is forced to idle, even while the framework reports
        // movement. Example: at the bottom, canScrollVertically(1) is false, so a drag still
        // starts the end task.
        if (!canScrollDown || !canScrollUp) {
            sstate = SCROLL_STATE_IDLE;
            idleTime = System.currentTimeMillis();
        }

        if (sstate == SCROLL_STATE_IDLE) {
            runEndTask();
        } else {
            // Moving again cancels a pending end jump.
            if (is_ending) {
                is_ending = false;
                removeCallbacks(this);
            }
        }

        if(rma != null) {
            if(sstate == SCROLL_STATE_IDLE) {
                rma.setScorllStatus(ArrayListAdapter.ScorllStatus.Normal);
            } else {
                rma.setScorllStatus(ArrayListAdapter.ScorllStatus.Scorlling);
            }
        }

        if (out_listener != null) {
            // The outer listener gets the framework's raw state, not the overridden sstate.
            out_listener.onScrollStateChanged(view, scrollState);
        }
    }

    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (out_listener != null) {
            out_listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    public final static long DELAY_TIME = 5000; // 5s
    /**
     * While a jump is already pending, further calls return early, so the 5 s wait counts from the
     * first idle and is not restarted.
     */
    public void runEndTask() {
        if (is_ending) {
            ULog.d(TAG, "is ending ...");
            return;
        }
        ULog.d(TAG, "ending after " + (DELAY_TIME / 1000) + "s");
        is_ending = true;
        this.removeCallbacks(this);
        this.postDelayed(this, DELAY_TIME);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // Any adapter that is not a RoomMessageAdapter clears rma, which turns off both end jumps
        // and scroll-status updates.
        if (adapter == null || !(adapter instanceof RoomMessageAdapter)) {
            rma = null;
        } else {
            rma = (RoomMessageAdapter) adapter;
            rma.setListView(this);
        }
    }

    public long getScrollTime() {
        return scrollTime;
    }

    public long getIdleTime() {
        return idleTime;
    }

    public void run() {
        is_ending = false;
        this.removeCallbacks(this);
        if (rma == null) {
            ULog.d(TAG, "end withoud RMA");
            return;
        }
        // The jump happens only if data changed after the last scroll start. Example: the user
        // scrolls at t = 10 s and no message arrives later, so the list stays put. The -1000
        // offset sets the last item's top above the list top, bringing its lower part into view.
        if (rma.dataChangeTime() > scrollTime) {
            ULog.d(TAG, "to end");
            this.setSelectionFromTop(rma.getCount() - 1, -1000);
        } else {
            ULog.d(TAG, "skip for no data change");
        }
    }
}
