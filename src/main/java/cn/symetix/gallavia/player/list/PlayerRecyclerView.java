/*
 * A RecyclerView that pages with a PagerLayoutManager and intercepts only vertical drags. Every
 * constructor calls init to install the layout manager. setAdapter makes a PlayerListAdapter the
 * layout manager's page listener. onInterceptTouchEvent adds up the movement since ACTION_DOWN to
 * decide whether a gesture goes to the list or to its children.
 */
package cn.symetix.gallavia.player.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import cn.symetix.gallavia.room.test.roomlist.RoomRecyclerView;

import com.garretra.kshare.utils.ULog;

public class PlayerRecyclerView extends RoomRecyclerView {

    public static final String TAG = "_bfq_ -> ";

    PlayerListAdapter adapter;
    PagerLayoutManager layoutManager;

    private int lastx = 0;
    private int lasty = 0;
    private int deltax = 0;
    private int deltay = 0;
    private boolean checking = false;

    public PlayerRecyclerView(Context context) {
        super(context);
        init();
    }

    public PlayerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlayerRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * An adapter of another type is set on the view but never registered. A null adapter passes
     * null to setOnPageChangeListener.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        if (adapter == null || adapter instanceof PlayerListAdapter) {
            this.adapter = (PlayerListAdapter) adapter;
            layoutManager.setOnPageChangeListener(this.adapter);
        }
    }

    @Override
    public void setCanSlide(boolean can_slide) {
        if (!can_slide) {
            ULog.d("lz99_", "全局使能滑动 " + can_slide);
        } else {
            ULog.d("lz99_", "全局使能滑动 " + can_slide);
        }

        this.can_slide = can_slide;
    }

    @Override
    protected void init() {
        layoutManager = new PagerLayoutManager(getContext(), this);
        setLayoutManager(layoutManager);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        int action = ev.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:

                lastx = (int) ev.getX();
                lasty = (int) ev.getY();

                deltax = 0;
                deltay = 0;
                checking = true;
                break;

            case MotionEvent.ACTION_MOVE:
                if (!checking) {
                    return super.onInterceptTouchEvent(ev);
                }

                int curx = (int) ev.getX();
                deltax += curx - lastx;
                lastx = curx;

                int curty = (int) ev.getY();
                deltay += curty - lasty;
                lasty = curty;

                // Vertical is tested first, so a drag that passes the slop on both axes in the
                // same move is treated as vertical.
                if (Math.abs(deltay) > ViewConfiguration.getWindowTouchSlop()) {
                    checking = false;
                    return super.onInterceptTouchEvent(ev);
                } else if (Math.abs(deltax) > ViewConfiguration.getWindowTouchSlop()) {
                    return false; // leave horizontal moves to the children
                }

            default:

                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
