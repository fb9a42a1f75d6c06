// Stand-in for SVGAPlayer-Android 2.x (not served on Maven Central): parses and renders nothing, only reports the callbacks; only what the app calls.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that "plays" an {@link SVGADrawable}: it shows nothing, and reports onStep, onRepeat
 * (between loops) and onFinished (after the last of a finite number of loops) on short timers.
 */
public class SVGAImageView extends ImageView {

    public enum FillMode {
        Backward,
        Forward
    }

    private static final long LOOP_MS = 300;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mLoops;
    private boolean mClearsAfterStop = true;
    private FillMode mFillMode = FillMode.Forward;
    private SVGACallback mCallback;
    private SVGAClickAreaListener mClickListener;
    private boolean mAnimating;

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** 0 or less plays forever. */
    public void setLoops(int loops) {
        mLoops = loops;
    }

    public void setClearsAfterStop(boolean clearsAfterStop) {
        mClearsAfterStop = clearsAfterStop;
    }

    /**
     * Stored but never used here, whereas in SVGAPlayer it chooses whether the first or last frame
     * stays after a stop.
     */
    public void setFillMode(FillMode fillMode) {
        mFillMode = fillMode;
    }

    public void setCallback(SVGACallback callback) {
        mCallback = callback;
    }

    /**
     * Never called here, since nothing is drawn that could be clicked.
     */
    public void setOnAnimKeyClickListener(SVGAClickAreaListener listener) {
        mClickListener = listener;
    }

    public boolean isAnimating() {
        return mAnimating;
    }

    public void startAnimation() {
        mHandler.removeCallbacksAndMessages(null);
        if (!(getDrawable() instanceof SVGADrawable)) {
            return;
        }
        mAnimating = true;
        if (mCallback != null) {
            mCallback.onStep(0, 0.0);
        }
        // With 0 or fewer loops no timer runs, so onRepeat never fires, unlike SVGAPlayer, which
        // reports each repeat of an endless animation.
        if (mLoops > 0) {
            scheduleLoop(1);
        }
    }

    private void scheduleLoop(final int loop) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loop < mLoops) {
                    if (mCallback != null) {
                        mCallback.onRepeat();
                    }
                    scheduleLoop(loop + 1);
                    return;
                }
                mAnimating = false;
                if (mCallback != null) {
                    mCallback.onStep(0, 1.0);
                }
                if (mClearsAfterStop) {
                    setImageDrawable(null);
                }
                if (mCallback != null) {
                    mCallback.onFinished();
                }
            }
        }, LOOP_MS);
    }

    public void stopAnimation() {
        stopAnimation(mClearsAfterStop);
    }

    public void stopAnimation(boolean clear) {
        mHandler.removeCallbacksAndMessages(null);
        mAnimating = false;
        if (clear) {
            setImageDrawable(null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation(mClearsAfterStop);
    }
}
