package cn.symetix.gallavia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.TextView;

/**
 * An on/off switch drawn as a rounded track with a round knob: red with the knob on the right when
 * checked, grey with the knob on the left when not. A tap does not flip it by itself: its owner
 * calls toggle() or setChecked() in its click handler, mostly that of the row it sits in (it takes no touch of
 * its own unless given a click listener). With a text set it shows the text instead.
 */
public class MyToggleButtonRed extends TextView implements Checkable {

	private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};
	private static final int COLOR_ON = Color.parseColor("#ec2d64");
	private static final int COLOR_OFF = Color.parseColor("#cccccc");

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mTrack = new RectF();
	private boolean mChecked;

	public MyToggleButtonRed(Context context) {
		this(context, null);
	}

	public MyToggleButtonRed(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setChecked(boolean checked) {
		if (mChecked != checked) {
			mChecked = checked;
			refreshDrawableState();
			invalidate();
		}
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void toggle() {
		setChecked(!mChecked);
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (isChecked()) {
			mergeDrawableStates(drawableState, CHECKED_STATE_SET);
		}
		return drawableState;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!TextUtils.isEmpty(getText()) || getBackground() != null) {
			return;
		}
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		if (w <= 0 || h <= 0) {
			return;
		}
		float trackH = Math.min(h, w / 1.8f);
		float left = getPaddingLeft() + (w - trackH * 1.8f) / 2;
		float top = getPaddingTop() + (h - trackH) / 2;
		mTrack.set(left, top, left + trackH * 1.8f, top + trackH);
		mPaint.setColor(mChecked ? COLOR_ON : COLOR_OFF);
		canvas.drawRoundRect(mTrack, trackH / 2, trackH / 2, mPaint);
		float radius = trackH / 2 - trackH / 10;
		float cx = mChecked ? mTrack.right - trackH / 2 : mTrack.left + trackH / 2;
		mPaint.setColor(Color.WHITE);
		canvas.drawCircle(cx, mTrack.centerY(), radius, mPaint);
	}
}
