/*
 * Draws the percentage of progress over the normal horizontal bar, in white 12sp text centred in
 * the view on each draw.
 */
package com.garretra.kshare.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** A horizontal progress bar with its percentage written in its middle. */
public class ProgressTextBar extends ProgressBar {

	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect mTextBounds = new Rect();

	public ProgressTextBar(Context context) {
		this(context, null);
	}

	public ProgressTextBar(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}

	public ProgressTextBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mTextPaint.setColor(Color.WHITE);
		// scaledDensity makes the size follow the user's font scale, like an sp value.
		mTextPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	/** The progress as a whole percentage of max, e.g. "42%". */
	public String getProgressText() {
		int max = getMax();
		// The long product keeps progress * 100 from overflowing int; a max of zero or less gives
		// 0%. Example: progress 30, max 70 gives 3000 / 70 = 42, so "42%".
		int percent = max <= 0 ? 0 : (int) (getProgress() * 100L / max);
		return percent + "%";
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		String text = getProgressText();
		mTextPaint.getTextBounds(text, 0, text.length(), mTextBounds);
		float x = (getWidth() - mTextBounds.width()) / 2f;
		// Bounds are relative to the baseline, so centerY is negative above it; subtracting it
		// puts the text's middle at the view's middle.
		float y = getHeight() / 2f - mTextBounds.centerY();
		canvas.drawText(text, x, y, mTextPaint);
	}
}
