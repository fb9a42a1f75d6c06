package cn.symetix.gallavia.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.symetix.gallavia.R;

/**
 * A row of tabs, one a page of a ViewPager with the page's title: a tap opens the page (a tap on
 * the open page tells the reselect listener), a swipe selects the tab and scrolls it into view.
 * Tabs share the width equally unless a TabWidthCalculator gives each one its width.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	/** Gives the width of a tab in pixels; a value of 0 or less keeps the default. */
	public interface TabWidthCalculator {
		int onCalc(int viewWidth, TextView tabView, int position, int maxCount);
	}

	/** Told that the tab of the page already shown was tapped again. */
	public interface OnTabReselectedListener {
		void onTabReselected(int position);
	}

	protected final LinearLayout mTabLayout;
	protected ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private OnTabReselectedListener mTabReselectedListener;
	private TabWidthCalculator mTabWidthCalculator;
	private ColorStateList mTextColor;
	protected int mSelectedTabIndex;

	private final OnClickListener mTabClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			int newSelected = (Integer) view.getTag(R.id.text);
			int oldSelected = mViewPager.getCurrentItem();
			mViewPager.setCurrentItem(newSelected);
			if (oldSelected == newSelected && mTabReselectedListener != null) {
				mTabReselectedListener.onTabReselected(newSelected);
			}
		}
	};

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		mTabLayout = new LinearLayout(context);
		addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		int[][] states = {{android.R.attr.state_selected}, {}};
		mTextColor = new ColorStateList(states, new int[]{Color.parseColor("#ec2d64"), Color.parseColor("#666666")});
	}

	public void setViewPager(ViewPager view) {
		if (mViewPager == view) {
			return;
		}
		if (mViewPager != null) {
			mViewPager.removeOnPageChangeListener(this);
		}
		if (view.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		mViewPager = view;
		view.addOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	public void setOnTabReselectedListener(OnTabReselectedListener listener) {
		mTabReselectedListener = listener;
	}

	public void setTabWidthCalculator(TabWidthCalculator calculator) {
		mTabWidthCalculator = calculator;
		requestLayout();
	}

	public void setTextColor(ColorStateList color) {
		if (color == null) {
			return;
		}
		mTextColor = color;
		for (int i = 0; i < mTabLayout.getChildCount(); i++) {
			TextView text = getChildTextView(i);
			if (text != null) {
				text.setTextColor(color);
			}
		}
	}

	public void setTextColor(int color) {
		setTextColor(ColorStateList.valueOf(color));
	}

	/** Builds the tabs again from the adapter's page titles. */
	public void notifyDataSetChanged() {
		mTabLayout.removeAllViews();
		PagerAdapter adapter = mViewPager.getAdapter();
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			CharSequence title = adapter.getPageTitle(i);
			View tab = createTabView(i, title == null ? "" : title);
			tab.setTag(R.id.text, i);
			tab.setFocusable(true);
			tab.setOnClickListener(mTabClickListener);
			mTabLayout.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
			onTabAdded(i, tab);
		}
		if (mSelectedTabIndex > count - 1) {
			mSelectedTabIndex = Math.max(count - 1, 0);
		}
		setCurrentItem(mSelectedTabIndex);
		requestLayout();
	}

	/** One tab: a centred title with the id "text" in a frame that subclasses may add to. */
	protected View createTabView(int index, CharSequence title) {
		FrameLayout tab = new FrameLayout(getContext());
		TextView text = new TextView(getContext());
		text.setId(R.id.text);
		text.setText(title);
		text.setGravity(Gravity.CENTER);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		text.setTextColor(mTextColor);
		text.setSingleLine();
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
		text.setPadding(pad, 0, pad, 0);
		tab.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		return tab;
	}

	/** Called for each tab once it is in the row. */
	protected void onTabAdded(int index, View tab) {
	}

	/** The title of tab index, or null. */
	public TextView getChildTextView(int index) {
		View tab = mTabLayout.getChildAt(index);
		return tab == null ? null : (TextView) tab.findViewById(R.id.text);
	}

	public TextView getTabTextView(int index) {
		return getChildTextView(index);
	}

	public void setCurrentItem(int item) {
		if (mViewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		mSelectedTabIndex = item;
		mViewPager.setCurrentItem(item);
		final int tabCount = mTabLayout.getChildCount();
		for (int i = 0; i < tabCount; i++) {
			final View child = mTabLayout.getChildAt(i);
			final boolean isSelected = (i == item);
			child.setSelected(isSelected);
			TextView text = getChildTextView(i);
			if (text != null) {
				text.setSelected(isSelected);
			}
			if (isSelected) {
				animateToTab(child);
			}
		}
	}

	private void animateToTab(final View tabView) {
		post(new Runnable() {
			@Override
			public void run() {
				smoothScrollTo(tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2, 0);
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int count = mTabLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			View tab = mTabLayout.getChildAt(i);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tab.getLayoutParams();
			int tabWidth = mTabWidthCalculator == null ? -1 : mTabWidthCalculator.onCalc(width, getChildTextView(i), i, count);
			if (tabWidth > 0) {
				lp.width = tabWidth;
				lp.weight = 0;
			} else {
				lp.width = 0;
				lp.weight = 1;
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		setCurrentItem(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}
}
