/*
 * Draws a centred row of page dots, either as circles or as two caller-supplied bitmaps. setCount
 * and setSeletion change the count and the current index, then ask for a new layout or a redraw.
 * onMeasure and onDraw both space the dots from the same radius and gap.
 */
package com.garretra.kshare.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A row of small dots, one a page, the dot of the current page drawn bright. */
public class FlowIndicator extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Radius and gap are fixed at 3dp and 6dp when the view is built.
	 */
	private final float mRadius;
	private final float mSpace;
	private int mCount;
	private int mSelection;

	/** Pictures for the current and the other dots; when both are set they replace the circles. */
	public Bitmap seletedBitmap;
	public Bitmap normalBitmap;

	public FlowIndicator(Context context) {
		this(context, null);
	}

	public FlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mRadius = 3 * density;
		mSpace = 6 * density;
	}

	public void setCount(int count) {
		mCount = Math.max(count, 0);
		// Keeps the selection inside the new count: going from 5 pages to 3 while on page 4 moves
		// the selection back to the first dot.
		if (mSelection >= mCount) {
			mSelection = 0;
		}
		// The measured width depends on the count, so a new layout is needed as well as a redraw.
		requestLayout();
		invalidate();
	}

	public int getCount() {
		return mCount;
	}

	/** Marks the dot of page index as the current one. */
	public void setSeletion(int index) {
		if (index >= 0 && index < mCount) {
			mSelection = index;
			invalidate();
		}
	}

	public int getSelection() {
		return mSelection;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// At density 2 with 4 dots: 4*12 plus 3*12 is 84, plus 1 gives 85 px before padding.
		int width = (int) (getPaddingLeft() + getPaddingRight() + mCount * 2 * mRadius + Math.max(mCount - 1, 0) * mSpace + 1);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float total = mCount * 2 * mRadius + Math.max(mCount - 1, 0) * mSpace;
		// Starts at the first dot's centre so the row is centred in whatever width the parent
		// gives; padding is not counted here.
		float x = (getWidth() - total) / 2 + mRadius;
		float y = getHeight() / 2f;
		for (int i = 0; i < mCount; i++) {
			if (seletedBitmap != null && normalBitmap != null) {
				Bitmap bitmap = i == mSelection ? seletedBitmap : normalBitmap;
				// Each bitmap is centred on the dot's position, and its size doesn't change the
				// spacing.
				canvas.drawBitmap(bitmap, x - bitmap.getWidth() / 2f, y - bitmap.getHeight() / 2f, null);
			} else {
				mPaint.setColor(i == mSelection ? Color.WHITE : Color.parseColor("#66FFFFFF"));
				canvas.drawCircle(x, y, mRadius, mPaint);
			}
			x += 2 * mRadius + mSpace;
		}
	}
}
