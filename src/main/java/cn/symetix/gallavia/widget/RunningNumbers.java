/*
 * Shows a non-negative long as a row of RunningNumber digits with optional thousands commas.
 * initView builds eighteen digit views tagged with their place, from 17 at the left down to 0.
 * When formatting is on, it also adds a comma after every third digit, tagged with the place of
 * the digit before it. setNumber shows only children whose tag is below the digit count and gives
 * each visible digit its character. Every style setter rebuilds all children, which drops the
 * digits shown.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.symetix.gallavia.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 数字
 */
public class RunningNumbers extends LinearLayout {
	private int animOritation;
	private int animDuration;
	private int numberSize;
	private int numberColor;
	private Typeface typeface = Typeface.DEFAULT;
	/**
	 * 是否自动每3位添加“，”
	 */
	private boolean needFormat;
	private List<RunningNumber> numbers = new ArrayList<RunningNumber>();

	/**
	 * Creates no children; the Builder's setters each call initView.
	 */
	public RunningNumbers(Context context) {
		super(context);
	}

	public RunningNumbers(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		// Styleable indices: 0 is the duration, 1 the direction, 2 commas, 3 the color and 4 the
		// size; defaults are UP, 14, black, 5000 ms and no commas.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RunningNumbers);
		animOritation = a.getInt(1, RunningNumber.ANIM_ORITATION_UP);
		numberSize = a.getInt(4, 14);
		numberColor = a.getColor(3, Color.BLACK);
		animDuration = a.getInt(0, 5000);
		needFormat = a.getBoolean(2, false);
		a.recycle();
		initView();
	}

	public void initView() {
		removeAllViews();
		// 创建18位
		for (int i = 17, j = 1; i >= 0; i--, j++) {
			RunningNumber rn = new RunningNumber(getContext(), animOritation);
			rn.setTextSize(numberSize);
			rn.setTextColor(numberColor);
			rn.setDuration(animDuration);
			rn.setTypeface(typeface);
			rn.setTag(i);
			// 添加不显示的数字
			if (i > 0) {
				rn.setVisibility(GONE);
			} else {
				rn.setVisibility(VISIBLE);
			}
			addView(rn);
			if (j % 3 == 0 && i != 0 && needFormat) {
				TextView tvDot = new TextView(getContext());
				tvDot.setText(",");
				tvDot.setTag(i);
				tvDot.setTextSize(numberSize);
				tvDot.setTextColor(numberColor);
				tvDot.setVisibility(GONE);
				tvDot.setTypeface(typeface);
				addView(tvDot);
			}
		}
	}

	/**
	 * 设置数字
	 *
	 * @param number
	 */
	public void setNumber(long number) {
		// Negative values become 0.
		long temp = number;
		if (temp < 0) {
			temp = 0;
		}
		Log.d("testrn.setNumber", "number=" + temp);
		String sNum = String.valueOf(temp);
		for (int i = 0, j = 0; i < getChildCount(); i++) {
			// 数字不够的号让隐藏
			View child = getChildAt(i);
			// For 1234, places 3 to 0 show, j takes "1", "2", "3", "4", and the comma tagged 3
			// shows, giving 1,234. j advances only on digit views, so commas use up no characters.
			if ((Integer) (child.getTag()) >= sNum.length()) {
				child.setVisibility(View.GONE);
			} else {
				child.setVisibility(View.VISIBLE);
				if (child instanceof RunningNumber) {
					((RunningNumber) child).runToNum(Integer.parseInt("" + sNum.charAt(j)));
					j++;
				}
			}
		}
	}

	/**
	 * 设置动画方向，查看{@link cn.symetix.gallavia.widget.RunningNumber#ANIM_ORITATION_DOWN}属性
	 *
	 * @param oritation
	 */
	public void setAnimOritation(int oritation) {
		animOritation = oritation;
		initView();
	}

	/**
	 * 设置数字字体大小
	 *
	 * @param size
	 */
	public void setNumberSize(int size) {
		numberSize = size;
		initView();
	}

	/**
	 * 设置数字颜色
	 *
	 * @param color
	 */
	public void setNumberColor(int color) {
		numberColor = color;
		initView();
	}

	/**
	 * 设置动画时间
	 *
	 * @param duration
	 */
	public void setAnimDuration(int duration) {
		animDuration = duration;
		initView();
	}

	/**
	 * 是否自动每3位加上","
	 *
	 * @param needFormat
	 */
	public void setNeedFormat(boolean needFormat) {
		this.needFormat = needFormat;
		initView();
	}

	/**
	 * 设置字体样式
	 *
	 * @param typeface
	 */
	public void setTypeface(Typeface typeface) {
		this.typeface = typeface;
		initView();
	}

	/**
	 * build() calls six setters, each of which rebuilds all children, so the last rebuild holds
	 * every value. Unset fields pass Java's zero defaults, not the XML defaults of UP, 14, black
	 * and 5000 ms.
	 */
	public static class Builder {
		private Context context;
		private int animOritation;
		private int animDuration;
		private int numberSize;
		private int numberColor;
		private Typeface typeface = Typeface.DEFAULT;
		private boolean needFormat;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setAnimOritation(int animOritation) {
			this.animOritation = animOritation;
			return this;
		}

		public Builder setNumberSize(int size) {
			this.numberSize = size;
			return this;
		}

		public Builder setNumberColor(int color) {
			this.numberColor = color;
			return this;
		}

		public Builder setAnimDuration(int duration) {
			this.animDuration = duration;
			return this;
		}

		public Builder setTypeface(Typeface typeface) {
			this.typeface = typeface;
			return this;
		}

		public Builder setNeedFormat(boolean needFormat) {
			this.needFormat = needFormat;
			return this;
		}

		public RunningNumbers build() {
			RunningNumbers rns = new RunningNumbers(context);
			rns.setNumberSize(numberSize);
			rns.setNeedFormat(needFormat);
			rns.setAnimDuration(animDuration);
			rns.setNumberColor(numberColor);
			rns.setTypeface(typeface);
			rns.setAnimOritation(animOritation);
			return rns;
		}
	}
}
