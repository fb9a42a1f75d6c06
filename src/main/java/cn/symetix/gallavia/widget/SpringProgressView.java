/*
 * Draws a horizontal pill-shaped progress bar: a gray rounded track with a fill tinted by a
 * three-color gradient, its length set by currentCount/maxCount. onMeasure stores the size in
 * mWidth and mHeight and onDraw reads them, so drawing depends on a prior measure pass.
 * setCurrentCount clamps against whatever maxCount holds at that moment and then redraws, so the
 * maximum should be set first; setMaxCount alone does not redraw.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import cn.symetix.gallavia.R;

public class SpringProgressView extends View {

	private int mWidth;
	private int mHeight;
	private Paint mPaint;

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Paint expPaint = new Paint();
		expPaint.setColor(getResources().getColor(R.color.color_4A4A4A));

		mPaint = new Paint();
		mPaint.setAntiAlias(true);

		float radius = mHeight / 2;
		float radiusY = this.getHeight() / 2;

		mPaint.setColor(getResources().getColor(R.color.color_4A4A4A));
		// The track is inset 2px and the fill 3px, leaving a 1px track rim around the fill.
		RectF rectF = new RectF(2.0f, 2.0f, mWidth - 2, mHeight - 2);
		canvas.drawRoundRect(rectF, radiusY, radiusY, mPaint);

		float progress = (float) currentCount / (float) maxCount;
		float progressWidth = mWidth * progress;

		// Caps the straight body where the right cap starts; with mWidth 200 and mHeight 20 it
		// stops at 190.
		float curProWidth = progressWidth < (mWidth - mHeight / 2) ? progressWidth
				: mWidth - mHeight / 2;

		RectF oval = new RectF(mHeight / 2, 3.0f, curProWidth, mHeight - 3);
		RectF leftArc = new RectF(3.0f, 3.0f, mHeight, mHeight - 3);

		int[] colors = new int[3];
		System.arraycopy(SECTION_COLORS, 0, colors, 0, colors.length);

		float[] poses = new float[3];
		poses[0] = (float) 0.0;
		poses[1] = (maxCount / 3) / (float) currentCount;
		poses[2] = 1 - poses[0] * 2;
		poses[2] = (float) 1.0;

		// The gradient spans only the filled length and mirrors beyond it, so all three colors
		// always fit inside the fill.
		LinearGradient lg = new LinearGradient(3.0f, 3.0f, (mWidth - 3)
				* progress, mHeight - 3, colors, null, Shader.TileMode.MIRROR);
		mPaint.setShader(lg);

		// Below half the height only a chord of the left cap is drawn; past the start of the right
		// cap the whole cap is drawn and then partly repainted gray.
		if (progress * mWidth > mHeight / 2) {
			canvas.drawArc(leftArc, 90, 180, true, mPaint);

			if (progress * mWidth > (mWidth - mHeight / 2)) {
				canvas.drawRoundRect(oval, radiusY, 0, mPaint);

				RectF rightArc = new RectF(mWidth - mHeight, 3.0f, mWidth - 3,
						mHeight - 3);
				canvas.drawArc(rightArc, 270, 180, false, mPaint);

				// covers the part of the right cap beyond the current progress
				float xpersegment = (mHeight / 2 + progressWidth - mWidth) * 2
						/ (float) mHeight;
				canvas.drawArc(
						rightArc,
						xpersegment * 90 + 270,
						180 - xpersegment * 90 * 2, false, expPaint);

			} else {
				canvas.drawRoundRect(oval, radiusY, 0, mPaint);
			}

		} else {
			// With mHeight 20 and a fill of 5 this gives 0.5, so the chord runs from 135 to 225
			// degrees around the left edge.
			float xpersegment = progressWidth * 2 / (float) mHeight;
			canvas.drawArc(leftArc, 180 - xpersegment * 90, xpersegment * 90 * 2, false, mPaint);
		}

	}

	private static final int[] SECTION_COLORS = new int[] { 0xFF5BABE8,// 蓝色
			0xFFDB3F9D,
			0xFFF66370// 红色
	};

	private float maxCount; // 进度条最大的数字
	private float currentCount; // 进度条当前的数字

	private int dipToPx(int dip) {
		float density = getContext().getResources().getDisplayMetrics().density;
		// Rounds half away from zero; at density 1.5, 15dp gives 22.5 + 0.5, which is 23px.
		return (int) (dip * density + (dip >= 0 ? 1
				: -1) * 0.5f);
	}

	public void setMaxCount(float count) {
		maxCount = count;
	}
	/**
	 * 设置进度
	 * 
	 * @param count
	 */
	public void setCurrentCount(float count) {
		if (count > maxCount) {
			currentCount = maxCount;
		} else {
			currentCount = count;
		}

		invalidate();
	}
	
	public float getMaxCount() {
		return maxCount;
	}
	
	public float getCurrentCount() {
		return currentCount;
	}
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// An UNSPECIFIED width yields zero.
		if (widthMode == MeasureSpec.EXACTLY
				|| widthMode == MeasureSpec.AT_MOST) {
			mWidth = widthSize;
		} else {
			mWidth = 0;
		}

		// Only an EXACTLY height is taken as given; any other mode falls back to 15dp.
		if (heightMode != MeasureSpec.AT_MOST
				&& heightMode != MeasureSpec.UNSPECIFIED) {
			mHeight = heightSize;
		} else {
			mHeight = dipToPx(15);
		}

		setMeasuredDimension(mWidth, mHeight);

	}

	public SpringProgressView(Context context) {
		super(context);
		initView(context);
	}

	public SpringProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public SpringProgressView(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
		initView(context);
	}

	private void initView(Context context) {
	}
}
