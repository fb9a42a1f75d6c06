/*
 * Each wave animates mFraction from 0 to 1. Every frame draws one ring whose radius grows from 70%
 * to 100% of the largest that fits, while its alpha falls from opaque to clear. A fraction of -1
 * draws nothing, and so does a fraction of 1, so the ring vanishes when a wave ends.
 */
package cn.symetix.gallavia.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/** The ring around a speaking mic user's head: wave(duration) sends one ring outward, fading. */
public class SpeakWaveView extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * -1 means no wave; a value from 0 to 1 is the running wave's progress.
	 */
	private float mFraction = -1;
	private ValueAnimator mAnimator;

	public SpeakWaveView(Context context) {
		this(context, null);
	}

	public SpeakWaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		mPaint.setColor(Color.parseColor("#ec2d64"));
	}

	/** Runs one wave lasting duration ms; a wave still running is restarted. A negative duration (an empty seat) stops it. */
	public void wave(long duration) {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		if (duration < 0) {
			mFraction = -1;
			invalidate();
			return;
		}
		mAnimator = ValueAnimator.ofFloat(0f, 1f);
		mAnimator.setDuration(duration);
		mAnimator.setInterpolator(new LinearInterpolator());
		mAnimator.addUpdateListener(animation -> {
			mFraction = (float) animation.getAnimatedValue();
			invalidate();
		});
		mAnimator.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the update callbacks, so a detached view no longer keeps invalidating itself.
		if (mAnimator != null) {
			mAnimator.cancel();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mFraction < 0 || mFraction >= 1) {
			return;
		}
		// Takes off the stroke width so the widest ring stays inside: a 100px view at density 2
		// gives 50 - 4 = 46px, so the ring grows from 32.2px to 46px.
		float maxRadius = Math.min(getWidth(), getHeight()) / 2f - mPaint.getStrokeWidth();
		float radius = maxRadius * (0.7f + 0.3f * mFraction);
		mPaint.setAlpha((int) (255 * (1 - mFraction)));
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, mPaint);
	}
}
