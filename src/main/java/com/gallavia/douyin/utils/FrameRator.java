/*
 * Measures frames per second over windows of at least one second. start resets the count,
 * addFrameStamp counts each drawn frame and closes the window once a second has passed, and stop
 * freezes counting.
 */
package com.gallavia.douyin.utils;

/** Counts drawn frames and tells the frame rate of the last second. */
public class FrameRator {
    private long mWindowStart;
    private int mFramesInWindow;
    private volatile int mFrameRate;
    private volatile boolean mRunning;

    public synchronized void start() {
        mRunning = true;
        mWindowStart = System.currentTimeMillis();
        mFramesInWindow = 0;
        mFrameRate = 0;
    }

    public synchronized void stop() {
        mRunning = false;
    }

    public synchronized void addFrameStamp() {
        if (!mRunning) {
            return;
        }
        mFramesInWindow++;
        long now = System.currentTimeMillis();
        if (now - mWindowStart >= 1000) {
            // Divides the counted frames by the real window length: 45 frames in a window closing
            // at 1020 ms gives 45000/1020 = 44. The rate only updates when a frame arrives.
            mFrameRate = (int) (mFramesInWindow * 1000L / (now - mWindowStart));
            mFramesInWindow = 0;
            mWindowStart = now;
        }
    }

    public int getFrameRate() {
        return mFrameRate;
    }
}
