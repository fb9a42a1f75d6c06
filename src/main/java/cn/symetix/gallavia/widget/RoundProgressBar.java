/*
 * Draws a ring track, then an arc running clockwise from the top that covers progress/max of the
 * circle, then the whole percentage centred inside. Progress and max are read and written under
 * the view's monitor, and progress is kept at or below max. Every setter asks for a redraw with
 * postInvalidate, which also works off the main thread.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A round progress: a circle, the done share of it drawn as an arc, the percentage in the middle. */
public class RoundProgressBar extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private int mCricleColor = Color.parseColor("#33000000");
	private int mCricleProgressColor = Color.parseColor("#ec2d64");
	private int mTextColor = Color.WHITE;
	private int mMax = 100;
	private int mProgress;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public synchronized int getMax() {
		return mMax;
	}

	public synchronized void setMax(int max) {
		if (max < 0) {
			throw new IllegalArgumentException("max not less than 0");
		}
		mMax = max;
		// Lowering max pulls progress down with it: a progress of 80 with a new max of 50 becomes
		// 50.
		mProgress = Math.min(mProgress, mMax);
		postInvalidate();
	}

	public synchronized int getProgress() {
		return mProgress;
	}

	/** The progress, kept at or below the max; may be called off the main thread. */
	public synchronized void setProgress(int progress) {
		if (progress < 0) {
			throw new IllegalArgumentException("progress not less than 0");
		}
		mProgress = Math.min(progress, mMax);
		postInvalidate();
	}

	/** The colour of the circle behind the arc. */
	public void setCricleColor(int cricleColor) {
		mCricleColor = cricleColor;
		postInvalidate();
	}

	public void setCricleProgressColor(int cricleProgressColor) {
		mCricleProgressColor = cricleProgressColor;
		postInvalidate();
	}

	public void setTextColor(int textColor) {
		mTextColor = textColor;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float density = getResources().getDisplayMetrics().density;
		float roundWidth = 4 * density;
		// Fits the ring to the smaller side; the stroke is centred on the radius, so half its
		// width is taken off to keep it inside the view.
		float centre = Math.min(getWidth(), getHeight()) / 2f;
		float radius = centre - roundWidth / 2;
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(roundWidth);
		mPaint.setColor(mCricleColor);
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, mPaint);

		mOval.set(getWidth() / 2f - radius, getHeight() / 2f - radius, getWidth() / 2f + radius, getHeight() / 2f + radius);
		mPaint.setColor(mCricleProgressColor);
		// A max of 0 draws no arc, and the text shows 0%, so there is never a division by zero.
		if (mMax > 0) {
			canvas.drawArc(mOval, -90, 360f * mProgress / mMax, false, mPaint);
		}

		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setStrokeWidth(0);
		mPaint.setColor(mTextColor);
		mPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
		// Multiplied in long so that progress * 100 cannot overflow an int; the result truncates,
		// so 2 of 3 shows 66%.
		int percent = mMax > 0 ? (int) (mProgress * 100L / mMax) : 0;
		String text = percent + "%";
		float textWidth = mPaint.measureText(text);
		// Moves the baseline down by half of ascent plus descent (ascent is negative), which
		// centres the text's height vertically.
		canvas.drawText(text, getWidth() / 2f - textWidth / 2, getHeight() / 2f - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
	}
}
