/*
 * Advances an attached RecyclerView one item per interval on the main thread. start or
 * startNoDelay schedules a step that reposts itself; each step increments the stored position and
 * smooth-scrolls to it. The chain ends when the next index would reach the adapter's count, on
 * stop, or when another list is attached. setCurrentPosition sets where the next step counts from.
 */
package cn.symetix.gallavia.danmaku;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

/**
 * Moves an attached list on by one item every time interval (ms), from the current position on,
 * by smooth scrolling; used for the danmaku rolling over a playing work. It stops at the last item.
 */
public class WrapContentSnapHelper {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private RecyclerView mRecyclerView;
    private int mTimeInterval;
    private int mCurrentPosition;
    private boolean mRunning;

    /**
     * Each run reposts only after it scrolls, so at most one step is pending. A false mRunning
     * ends the chain even if a run was already queued.
     */
    private final Runnable mStep = new Runnable() {
        @Override
        public void run() {
            if (!mRunning || mRecyclerView == null || mRecyclerView.getAdapter() == null) {
                return;
            }
            int count = mRecyclerView.getAdapter().getItemCount();
            // With 5 items, position 3 scrolls to 4; at position 4 the chain stops, so the last
            // item is the final target.
            if (mCurrentPosition + 1 < count) {
                mCurrentPosition++;
                mRecyclerView.smoothScrollToPosition(mCurrentPosition);
                mHandler.postDelayed(this, mTimeInterval);
            } else {
                mRunning = false;
            }
        }
    };

    public WrapContentSnapHelper(int timeInterval) {
        mTimeInterval = timeInterval;
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        // Attaching the same list again leaves a running chain untouched.
        if (mRecyclerView == recyclerView) {
            return;
        }
        stop();
        mRecyclerView = recyclerView;
    }

    public void start() {
        // Removing any pending step first keeps two chains from running at once.
        mHandler.removeCallbacks(mStep);
        mRunning = true;
        mHandler.postDelayed(mStep, mTimeInterval);
    }

    public void startNoDelay() {
        mHandler.removeCallbacks(mStep);
        mRunning = true;
        mHandler.post(mStep);
    }

    public void stop() {
        mRunning = false;
        mHandler.removeCallbacks(mStep);
    }

    public void setTimeInterval(int timeInterval) {
        mTimeInterval = timeInterval;
    }

    public void setCurrentPosition(int currentPosition) {
        mCurrentPosition = currentPosition;
    }
}
