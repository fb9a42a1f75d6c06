package cn.symetix.gallavia.danmaku;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import tv.danmaku.ijk.media.ILttPlayer;

/**
 * Scrolls itself through a WrapContentSnapHelper, created with 1000 as its interval.
 */
public class AutoPlayRecyclerView extends RecyclerView {
    private WrapContentSnapHelper contentSnapHelper;

    private ILttPlayer player;


    public AutoPlayRecyclerView(Context context) {
        this(context, null);
    }

    public AutoPlayRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoPlayRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        contentSnapHelper = new WrapContentSnapHelper(1000);
        // A layout manager named in the layout was set by the super constructor, before the helper.
        if (getLayoutManager() != null) contentSnapHelper.attachToRecyclerView(this);
    }

    public void start() {
        // Starts only when a player is set and not paused. stop() has no such check.
        if (player != null) {
            if (!player.isPaused()) {
                contentSnapHelper.start();
            }
        }
    }

    public void startNoDelay() {
        if (player != null) {
            if (!player.isPaused()) {
                contentSnapHelper.startNoDelay();
            }
        }
    }

    public void stop() {
        contentSnapHelper.stop();
    }

    public void setTimeInterval(int timeInterval) {
        contentSnapHelper.setTimeInterval(timeInterval);
    }

    public void setCurrentPosition(int currentPosition) {
        contentSnapHelper.setCurrentPosition(currentPosition);
    }

    public void setPlayer(ILttPlayer player) {
        this.player = player;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning false drops every touch, so the user cannot scroll or tap the items.
        return false;
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        // The snap helper is attached again each time a layout manager is set; the constructor
        // attaches it for one set while the super constructor runs.
        if (contentSnapHelper != null) contentSnapHelper.attachToRecyclerView(this);
    }
}
