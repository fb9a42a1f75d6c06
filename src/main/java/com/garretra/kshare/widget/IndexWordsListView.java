package com.garretra.kshare.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The letter column beside an indexed list: the index words (A, B, C ...) one above the other; a
 * touch or drag over a word tells the listener that word, so the list can jump to its group.
 */
public class IndexWordsListView extends View {

	/** Told the index word under the finger each time it changes. */
	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	/** Set by the list's owner while the list itself is being touched. */
	public boolean isshow = false;

	private String[] mWords = new String[0];
	private int mChoose = -1;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnTouchingLetterChangedListener mListener;

	public IndexWordsListView(Context context) {
		this(context, null);
	}

	public IndexWordsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		mListener = listener;
	}

	/** Shows these index words and draws again. */
	public void setKeyWordAndRefresh(String[] words) {
		mWords = words == null ? new String[0] : words;
		mChoose = -1;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (int) (24 * getResources().getDisplayMetrics().density);
		float line = mPaint.getFontSpacing() * 1.2f;
		int height = (int) (line * mWords.length) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mWords.length == 0) {
			return;
		}
		float singleHeight = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / mWords.length;
		for (int i = 0; i < mWords.length; i++) {
			mPaint.setColor(i == mChoose ? Color.parseColor("#ec2d64") : Color.GRAY);
			float y = getPaddingTop() + singleHeight * i + singleHeight / 2 - (mPaint.descent() + mPaint.ascent()) / 2;
			canvas.drawText(mWords[i], getWidth() / 2f, y, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mWords.length == 0) {
			return false;
		}
		int inner = getHeight() - getPaddingTop() - getPaddingBottom();
		int index = inner <= 0 ? -1 : (int) ((event.getY() - getPaddingTop()) / inner * mWords.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			if (index != mChoose && index >= 0 && index < mWords.length) {
				mChoose = index;
				if (mListener != null) {
					mListener.onTouchingLetterChanged(mWords[index]);
				}
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mChoose = -1;
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}
}
