/*
 * Runs a dedicated render thread with its own Looper and Handler. Native init, surface binding,
 * pause and resume, and a self-rescheduling frame timer all execute on that thread. Other threads
 * hand it work through runAsync, which only posts, or runSync, which posts and then blocks until
 * the work has run. The UI variants do the same against the main-thread handler. mStatus gates the
 * timer, and the run helpers spin until mHandler exists, so run must start the thread first.
 */
package org.cocos2dx.lib;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

public class Cocos2dxRenderer2 {
    private static final String TAG = "Cocos2dxRenderer2";

    private static final int STATUS_RUNNING = 1;
    private static final int STATUS_PAUSED = 2;
    static private int mStatus = 0;

    static private long mTimeMillisPerLoop = 20;
    static private long mLastDisplayTime;
    static private long mDisplayedFrames;
    static private long mFirstDisplayTime;

    private static boolean mHighSpeed;

    static Handler mUIHandler = new Handler();
    static volatile Handler mHandler = null;
    /**
     * The status is set and nativeInit runs before mHandler is published, so no work posted
     * through the run helpers can reach native code ahead of init.
     */
    static Thread mThread = new Thread(new Runnable() {
        @Override
        public void run() {
            Looper.prepare();
            mStatus = STATUS_RUNNING;
            nativeInit();
            mHandler = new Handler();
            mHandler.post(mTimer);
            Looper.loop();
        }
    });

    /**
     * Paces frames against the time of the first frame rather than the previous one, so delays do
     * not pile up. With 20 ms per loop, frame 1 targets 20 ms; if it ends 5 ms after the start,
     * the next pass is posted 15 ms later. If frame 3 (target 60) ends at 70 ms, the delay clamps
     * to 0 and the loop catches up.
     */
    static private Runnable mTimer = new Runnable() {
        @Override
        public void run() {
            if (mStatus != STATUS_RUNNING) {
                return;
            }
            // High-speed mode skips pacing. Every pass reports a fixed interval of
            // mTimeMillisPerLoop and reposts with no delay.
            if (mHighSpeed) {
                nativeRenderWithInterval(mTimeMillisPerLoop);
                mHandler.postDelayed(this, 0);
            } else {
                if (mDisplayedFrames == 0) {
                    mFirstDisplayTime = System.currentTimeMillis();
                    mLastDisplayTime = mFirstDisplayTime;
                }
                mDisplayedFrames += 1;
                long timeSinceStart = System.currentTimeMillis();
                long timeSinceLastDisplay = timeSinceStart - mLastDisplayTime;
                long targetDisplayTime = mDisplayedFrames * mTimeMillisPerLoop;

                mLastDisplayTime = timeSinceStart;
                nativeRenderWithInterval(timeSinceLastDisplay);
                long nextDelayTime = targetDisplayTime - (System.currentTimeMillis() - mFirstDisplayTime);
                if (nextDelayTime < 0) {
                    nextDelayTime = 0;
                }
                mHandler.postDelayed(this, nextDelayTime);
            }
        }
    };

    public static void run() {
        if (!mThread.isAlive()) {
            mThread.start();
        }
    }

    public static void bindSurface(final Surface surface) {
        runSync(new Runnable() {
            @Override
            public void run() {
                nativeBindSurface(surface);
            }
        });
    }

    public static void unbindSurface(final Surface surface) {
        runSync(new Runnable() {
            @Override
            public void run() {
                nativeUnbindSurface(surface);
            }
        });
    }

    public static void onSurfaceSizeChanged(final Surface surface, final int w, final int h) {
        runSync(new Runnable() {
            @Override
            public void run() {
                // rebind the surface before applying the new size
                nativeBindSurface(surface);
                nativeOnSurfaceSizeChanged(surface, w, h);
            }
        });
    }

    public static void onPause() {
        runSync(new Runnable() {
            @Override
            public void run() {
                // Once the status is paused, the next timer pass returns without reposting, which
                // stops the frame loop.
                mStatus = STATUS_PAUSED;
                nativeOnPause();
            }
        });
    }

    public static void onResume() {
        runSync(new Runnable() {
            @Override
            public void run() {
                // Resetting the frame count rebases pacing on a new first frame. Removing any
                // queued timer first keeps a single timer chain running.
                mStatus = STATUS_RUNNING;
                mDisplayedFrames = 0;
                nativeOnResume();
                mHandler.removeCallbacks(mTimer);
                mHandler.postDelayed(mTimer, 10);
            }
        });
    }

    /**
     * Resets the frame count so that normal pacing restarts from a fresh baseline after a mode
     * switch.
     */
    private static void setHighSpeed(boolean highSpeed) {
        mHighSpeed = highSpeed;
        mDisplayedFrames = 0;
    }

    public static void setAnimationInterval(float seconds) {
        // Truncates to whole milliseconds; for example, 1/60 s gives 16 ms.
        mTimeMillisPerLoop = (long) (seconds * 1000);
    }

    /**
     * While the handler is null, this sleeps 10 ms and returns false, so the loops in the public
     * run helpers keep polling until the handler exists.
     */
    private static boolean checkHandler(Handler handler) {
        if (handler == null) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return false;
        }
        return true;
    }

    /**
     * Waits on the handler's monitor until the posted wrapper sets done, and loops to absorb
     * spurious wakeups. An interrupt ends the wait early, so the work may still be pending when
     * this returns.
     */
    private static void runSync(final Handler handler, final Runnable runnable) {
        final boolean[] done = new boolean[1];
        Runnable r = new Runnable() {
            @Override
            public void run() {
                runnable.run();
                synchronized(handler) {
                    done[0] = true;
                    handler.notifyAll();
                }
            }
        };

        try {
            synchronized(handler) {
                handler.post(r);
                while (!done[0]) {
                    handler.wait();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private static void runAsync(final Handler handler, final Runnable runnable) {
        handler.post(runnable);
    }

    public static void runSync(final Runnable runnable) {
        while (!checkHandler(mHandler));
        runSync(mHandler, runnable);
    }

    public static void runAsync(final Runnable runnable) {
        while (!checkHandler(mHandler));
        runAsync(mHandler, runnable);
    }

    public static void runUISync(final Runnable runnable) {
        while (!checkHandler(mUIHandler));
        runSync(mUIHandler, runnable);
    }

    public static void runUIAsync(final Runnable runnable) {
        while (!checkHandler(mUIHandler));
        runAsync(mUIHandler, runnable);
    }

    public static void runUIDelay(float delaySeconds, Runnable runnable) {
        while (!checkHandler(mUIHandler));
        mUIHandler.postDelayed(runnable, (long)(delaySeconds * 1000));
    }

    public static boolean isStatusRunning() {
        return mStatus == STATUS_RUNNING;
    }

    private static native void nativeInit();
    private static native void nativeRender();
    private static native void nativeRenderWithInterval(long interval);

    private static native void nativeBindSurface(final Surface surface);
    private static native void nativeUnbindSurface(final Surface surface);
    private static native void nativeOnSurfaceSizeChanged(final Surface surface, final int w, final int h);

    private static native void nativeOnPause();
    private static native void nativeOnResume();
}
