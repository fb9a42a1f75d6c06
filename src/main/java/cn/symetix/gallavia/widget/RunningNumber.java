/*
 * Rolls a single digit: a column of digit TextViews, eleven text heights tall, slides by
 * translationY inside a frame one text height tall. runToNum cancels the running animation and
 * reads which row and pixel offset are showing. It then has numSort relabel the rows so the
 * current digit sits on the column's starting row at that offset, and animates to the row holding
 * the target. The constructor's direction decides whether labels count down from the bottom row or
 * up from the top.
 */
package cn.symetix.gallavia.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.symetix.gallavia.R;

/**
 * 一位数动画
 */
public class RunningNumber extends RelativeLayout {
	private LinearLayout mNumberContainer;
	private ObjectAnimator mAnimator;
	/**
	 * DOWN starts from the bottom row and moves the column down toward row 0; UP starts from the
	 * top row and moves it up. Any other value makes numSort do nothing.
	 */
	private int mOritation = ANIM_ORITATION_DOWN;// 动画方向
	public static final int ANIM_ORITATION_DOWN = -1;
	public static final int ANIM_ORITATION_UP = 1;
	/**
	 * Size in dip; mTextHeight is the measured row height in pixels, and every translation is a
	 * multiple of it.
	 */
	private int mTextSize = 14;
	private int mTextHeight = 0;// 字体高度
	private int mTextColor = Color.BLACK;
	private Typeface typeface = Typeface.DEFAULT;// 字体

	/**
	 *
	 * @param context
	 * @param oritation 动画方向，查看ANIM_ORITATION_
	 */
	public RunningNumber(Context context, int oritation) {
		super(context);
		mOritation = oritation;
		// initAnim targets the mNumberContainer that initView looks up, so this order is required.
		initView();
		initAnim();
	}

	private void initView() {
		measureTextHeight();
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, mTextHeight);
		addView(inflate(getContext(), R.layout.layout_number, null), lp);

		mNumberContainer = (LinearLayout) findViewById(R.id.ll_numbers);
		mNumberContainer.getLayoutParams().height = mTextHeight * 11;
		requestLayout();
		for (int i = 0; i < mNumberContainer.getChildCount(); i++) {
			TextView tv = (TextView) mNumberContainer.getChildAt(i);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mTextSize);
			tv.setTextColor(mTextColor);
			tv.setTypeface(typeface);
		}
	}

	int testNum;
	private void test() {
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				runToNum(testNum);
				if (mOritation == ANIM_ORITATION_UP) {
					testNum += 9;
					testNum = testNum > 9 ? testNum % 10 : testNum;
				} else {
					testNum += 1;
					testNum = testNum > 9 ? testNum % 10 : testNum;
				}
			}
		});
	}

	private void initAnim() {
		mAnimator = new ObjectAnimator();
		mAnimator.setInterpolator(new DecelerateInterpolator());
		mAnimator.setPropertyName("translationY");
		mAnimator.setTarget(mNumberContainer);
		mAnimator.setDuration(5000);
	}

	/**
	 * 测量字体高度
	 */
	private void measureTextHeight() {
		TextView tv = new TextView(getContext());
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mTextSize);
		tv.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mTextHeight = tv.getMeasuredHeight();
		Log.d("testrn", "measuredHeight:" + mTextHeight);
	}

	/**
	 * currPos here is a pixel offset, not a row. DOWN writes currNum on the last child and counts
	 * down toward the first, wrapping below 0 to 9, so currNum 2 gives 2,1,0,9,... going upward;
	 * it then shifts the column up ten rows to show row 10. UP writes currNum on the first child,
	 * counts up wrapping past 9 to 0, and shows row 0.
	 */
	private void numSort(int currNum, int currPos) {
		int tempNum = currNum;
		switch (mOritation) {
		case ANIM_ORITATION_DOWN:
			for (int i = mNumberContainer.getChildCount() - 1; i >= 0; i--) {
				TextView tv = (TextView) mNumberContainer.getChildAt(i);
				if (tempNum < 0) {
					tempNum = 9;
				}
				tv.setText(String.valueOf(tempNum));
				tempNum--;
			}
			mNumberContainer.setTranslationY(mTextHeight * -10 + currPos);
			break;
		case ANIM_ORITATION_UP:
			for (int i = 0; i < mNumberContainer.getChildCount(); i++) {
				TextView tv = (TextView) mNumberContainer.getChildAt(i);
				if (tempNum > 9) {
					tempNum = 0;
				}
				tv.setText(String.valueOf(tempNum));
				tempNum++;
			}
			mNumberContainer.setTranslationY(-currPos);
			break;
		default:
			break;
		}
	}

	/**
	 * -1 lets the first call through; repeating the last target returns at once, even while that
	 * animation still runs.
	 */
	private int preToNum = -1;// 用于记录上一次数值
	/**
	 * 动画到toNum位置，这个会移动N格
	 *
	 * @param toNum 0~9
	 */
	public void runToNum(int toNum) {
		Log.d("testrn", "preToNum=" + preToNum + ",toNum=" + toNum);
		if (preToNum == toNum) {
			return;
		}
		// Cancelling freezes translationY at its mid-animation value, which the next lines read as
		// the starting point.
		mAnimator.cancel();
		int currPos = (int) (-mNumberContainer.getTranslationY() / mTextHeight);// 当前位置
		// 向下滑，即数字增加
		// 当前位置为索引位置，9 8 7 6 5 4 3 2 1 0 ，7的索引位置为2
		// 如果中间有停顿，
		// 如果向下滑，需要加上1位，向上滑，加0
		int offset = (int) (-mNumberContainer.getTranslationY() % mTextHeight);
		// With mTextHeight 40 and translationY -100, currPos is 2 and offset 20. UP keeps these
		// values; DOWN moves on to row 3 when there is a remainder and makes offset the distance
		// to that row, 40 - 20 = 20.
		if (mOritation == ANIM_ORITATION_UP) {
		} else {
			currPos = -mNumberContainer.getTranslationY() % mTextHeight == 0 ? currPos
					: currPos + 1;
			offset = offset == 0 ? offset : mTextHeight - offset;
		}
		// The digit comes from the labels numSort last wrote, so labels carry state between calls.
		TextView currTv = (TextView) mNumberContainer.getChildAt(currPos);
		int currNum = Integer.parseInt(currTv.getText().toString());// 当前数字
		if (currNum == toNum && offset == 0) {// 目前就在这个数字上
			return;
		}
		Log.d("testrn.numSort", "currNum=" + currNum + ",currPos=" + currPos + ",offset=" + offset);
		// numSort resets translationY, so startY has to be read after it.
		numSort(currNum, offset);

		float startY = mNumberContainer.getTranslationY();
		// 获取toNum在当前容器中的index
		int toNumIndex = getNumberIndexInView(toNum);
		float endY = toNumIndex * -mTextHeight;
		Log.d("testrn.numSort", "sy=" + startY + ",ey=" + endY + "numberIndexInView=" + toNumIndex);
		mAnimator.setFloatValues(startY, endY);
		mAnimator.start();
		preToNum = toNum;
	}

	/**
	 * Returns the first row labelled num, remapped at the ends: DOWN turns the last index into 0
	 * and UP turns index 0 into the last index. In UP, a target equal to the current digit
	 * therefore rolls a full turn. No match gives 0.
	 */
	private int getNumberIndexInView(int num) {
		for (int i = 0; i < mNumberContainer.getChildCount(); i++) {
			TextView tv = (TextView) mNumberContainer.getChildAt(i);
			if (String.valueOf(num).equals(tv.getText().toString())) {
				if (mOritation == ANIM_ORITATION_DOWN) {
					if (i == mNumberContainer.getChildCount() - 1) {
						return 0;
					} else {
						return i;
					}
				} else if (mOritation == ANIM_ORITATION_UP) {
					if (i == 0) {
						return mNumberContainer.getChildCount() - 1;
					} else {
						return i;
					}
				}
			}
		}
		return 0;
	}

	/**
	 * 设置字体大小
	 *
	 * @param size
	 */
	public void setTextSize(int size) {
		// Re-measures the row height, then resizes the column to eleven rows and the container
		// frame to one row.
		mTextSize = size;
		for (int i = 0; i < mNumberContainer.getChildCount(); i++) {
			TextView tv = (TextView) mNumberContainer.getChildAt(i);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
		}
		measureTextHeight();
		mNumberContainer = (LinearLayout) findViewById(R.id.ll_numbers);
		mNumberContainer.getLayoutParams().height = mTextHeight * 11;
		mNumberContainer.requestLayout();
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, mTextHeight);
		findViewById(R.id.container).setLayoutParams(lp);
		requestLayout();
	}

	public void setTextColor(int color) {
		mTextColor = color;
		for (int i = 0; i < mNumberContainer.getChildCount(); i++) {
			TextView tv = (TextView) mNumberContainer.getChildAt(i);
			tv.setTextColor(color);
		}
	}

	public void setTypeface(Typeface typeface) {
		this.typeface = typeface;
		for (int i = 0; i < mNumberContainer.getChildCount(); i++) {
			TextView tv = (TextView) mNumberContainer.getChildAt(i);
			tv.setTypeface(typeface);
		}
	}

	/**
	 * 设置动画执行时间
	 *
	 * @param duration
	 */
	public void setDuration(int duration) {
		mAnimator.setDuration(duration);
	}

	/**
	 * 设置interpolator
	 *
	 * @param interpolator
	 */
	public void setInterpolator(Interpolator interpolator) {
		mAnimator.setInterpolator(interpolator);
	}
}
