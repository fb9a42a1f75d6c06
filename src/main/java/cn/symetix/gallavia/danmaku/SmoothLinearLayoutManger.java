/*
 * Lays items out in a vertical, non-reversed list and replaces smoothScrollToPosition with a
 * scroller whose pace comes from a changeable milliseconds-per-inch value. setSpeedSlow and
 * setSpeedFast switch that value, and each call builds a new scroller, so a change affects scrolls
 * started after it.
 */
package cn.symetix.gallavia.danmaku;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

/**
 * Vertical list whose smoothScrollToPosition scrolls at a set speed, slow for the danmaku that roll
 * over a playing work.
 */
public class SmoothLinearLayoutManger extends LinearLayoutManager {
    /**
     * Both speeds are milliseconds per inch: 25 moves quickly, and 200 takes eight times as long
     * over the same distance.
     */
    private static final float SPEED_NORMAL = 25f;
    private static final float SPEED_SLOW = 200f;

    /** Milliseconds to scroll one inch. */
    private float mMillisecondsPerInch = SPEED_NORMAL;

    public SmoothLinearLayoutManger(Context context) {
        super(context, VERTICAL, false);
    }

    public void setSpeedSlow() {
        mMillisecondsPerInch = SPEED_SLOW;
    }

    public void setSpeedFast() {
        mMillisecondsPerInch = SPEED_NORMAL;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // This gives milliseconds per pixel: 200 ms per inch on a 400 dpi screen is 0.5 ms
                // per pixel, so 100 pixels take about 50 ms.
                return mMillisecondsPerInch / displayMetrics.densityDpi;
            }

            @Override
            protected int getVerticalSnapPreference() {
                // The target item ends with its top at the list's top, whichever direction the
                // scroll came from.
                return SNAP_TO_START;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
