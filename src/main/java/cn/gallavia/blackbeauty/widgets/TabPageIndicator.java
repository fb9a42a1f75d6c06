package cn.gallavia.blackbeauty.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The room's tab row: each tab has, besides its title, a red dot, a red count badge and a small
 * text after the title (such as the number of songs on the mic list), all hidden at first.
 */
public class TabPageIndicator extends cn.symetix.gallavia.widget.TabPageIndicator {

	private static final int TAG_RED_DOT = 1;
	private static final int TAG_COUNT = 2;
	private static final int TAG_LITTLE_TEXT = 3;

	public TabPageIndicator(Context context) {
		super(context);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	@Override
	protected View createTabView(int index, CharSequence title) {
		FrameLayout tab = (FrameLayout) super.createTabView(index, title);
		TextView text = (TextView) tab.getChildAt(0);
		tab.removeView(text);

		LinearLayout row = new LinearLayout(getContext());
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		TextView little = new TextView(getContext());
		little.setTag(TAG_LITTLE_TEXT);
		little.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		little.setTextColor(text.getTextColors());
		row.addView(little);

		FrameLayout anchor = new FrameLayout(getContext());
		anchor.addView(row, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

		GradientDrawable dotShape = new GradientDrawable();
		dotShape.setShape(GradientDrawable.OVAL);
		dotShape.setColor(Color.RED);
		View dot = new View(getContext());
		dot.setTag(TAG_RED_DOT);
		dot.setBackgroundDrawable(dotShape);
		dot.setVisibility(View.GONE);
		FrameLayout.LayoutParams dotLp = new FrameLayout.LayoutParams(dp(6), dp(6), Gravity.TOP | Gravity.END);
		dotLp.topMargin = dp(8);
		anchor.addView(dot, dotLp);

		GradientDrawable countShape = new GradientDrawable();
		countShape.setCornerRadius(dp(8));
		countShape.setColor(Color.RED);
		TextView count = new TextView(getContext());
		count.setTag(TAG_COUNT);
		count.setBackgroundDrawable(countShape);
		count.setTextColor(Color.WHITE);
		count.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
		count.setGravity(Gravity.CENTER);
		count.setMinWidth(dp(16));
		count.setPadding(dp(3), 0, dp(3), 0);
		count.setVisibility(View.GONE);
		FrameLayout.LayoutParams countLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(16), Gravity.TOP | Gravity.END);
		countLp.topMargin = dp(4);
		anchor.addView(count, countLp);

		tab.addView(anchor, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		return tab;
	}

	private View findInTab(int index, int tag) {
		View tab = mTabLayout.getChildAt(index);
		return tab == null ? null : tab.findViewWithTag(tag);
	}

	/** The red dot of tab index (null when there is no such tab). */
	public View getChildRedDot(int index) {
		return findInTab(index, TAG_RED_DOT);
	}

	/** The red badge with a count of tab index. */
	public TextView getChildCountRedDot(int index) {
		return (TextView) findInTab(index, TAG_COUNT);
	}

	/** The small text after the title of tab index. */
	public TextView getChildLittleTextView(int index) {
		return (TextView) findInTab(index, TAG_LITTLE_TEXT);
	}
}
