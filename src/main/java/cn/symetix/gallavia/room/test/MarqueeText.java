package cn.symetix.gallavia.room.test;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

/**
 * The room notice's marquee: a frame whose content (the notice text) runs from the right edge
 * out past the left edge and starts again, at a steady speed, until stopScroll.
 */
public class MarqueeText extends FrameLayout {
    /** Pixels per second. */
    private static final float SPEED = 80f;
    private ValueAnimator mAnimator;

    public MarqueeText(Context context) {
        super(context);
    }

    public MarqueeText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Runs the content across; textWidth is the width of the text (pixels). */
    public void startScroll(int textWidth) {
        stopScroll();
        final float from = Math.max(getWidth(), 1);
        final float to = -Math.max(textWidth, 1);
        mAnimator = ValueAnimator.ofFloat(from, to);
        mAnimator.setDuration((long) ((from - to) / SPEED * 1000));
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.addUpdateListener(a -> {
            float x = (float) a.getAnimatedValue();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.setTranslationX(x);
                if (child.getVisibility() == INVISIBLE) {
                    child.setVisibility(VISIBLE);
                }
            }
        });
        mAnimator.start();
    }

    public void stopScroll() {
        if (mAnimator != null) {
            mAnimator.removeAllUpdateListeners();
            mAnimator.cancel();
            mAnimator = null;
        }
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationX(0);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopScroll();
        super.onDetachedFromWindow();
    }
}
