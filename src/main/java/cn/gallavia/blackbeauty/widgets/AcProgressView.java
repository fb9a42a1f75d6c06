package cn.gallavia.blackbeauty.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A progress ring (around the record button): the share current / max of the circle is drawn red. */
public class AcProgressView extends View {

	private final Paint mBackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private float mMaxCount = 100;
	private float mCurrentCount = 0;

	public AcProgressView(Context context) {
		this(context, null);
	}

	public AcProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float stroke = 3 * getResources().getDisplayMetrics().density;
		mBackPaint.setStyle(Paint.Style.STROKE);
		mBackPaint.setStrokeWidth(stroke);
		mBackPaint.setColor(Color.parseColor("#33FFFFFF"));
		mProgressPaint.setStyle(Paint.Style.STROKE);
		mProgressPaint.setStrokeWidth(stroke);
		mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
		mProgressPaint.setColor(Color.parseColor("#ec2d64"));
	}

	public void setMaxCount(float maxCount) {
		mMaxCount = maxCount;
		invalidate();
	}

	public float getMaxCount() {
		return mMaxCount;
	}

	/** The progress, kept between 0 and the max count. */
	public void setCurrentCount(float currentCount) {
		mCurrentCount = Math.max(0, Math.min(currentCount, mMaxCount));
		invalidate();
	}

	public float getCurrentCount() {
		return mCurrentCount;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float half = mBackPaint.getStrokeWidth() / 2;
		float size = Math.min(getWidth(), getHeight());
		float left = (getWidth() - size) / 2 + half;
		float top = (getHeight() - size) / 2 + half;
		mOval.set(left, top, left + size - 2 * half, top + size - 2 * half);
		canvas.drawArc(mOval, 0, 360, false, mBackPaint);
		if (mMaxCount > 0 && mCurrentCount > 0) {
			canvas.drawArc(mOval, -90, 360 * mCurrentCount / mMaxCount, false, mProgressPaint);
		}
	}
}
