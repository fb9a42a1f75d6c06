/*
 * Builds one TextView tab per adapter page in a horizontal LinearLayout that scrolls, and keeps
 * the selected tab in step with the pager both ways. A tab tap moves the pager, and the pager's
 * onPageSelected calls back into setCurrentItem here, which restyles the tabs and scrolls the
 * selected one towards the centre. setViewPager must come first, with a pager that already has an
 * adapter; it registers this view as the pager's listener, and each page event is then forwarded
 * to the one outside listener.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tab titles for a {@link NoPreloadViewPager}: one tab per page title of the pager's
 * adapter; a tap selects its page, the current page's tab is shown selected, and page changes are
 * handed on to the listener set with {@link #setOnPageChangeListener}.
 */
public class NoPreloadTabPageIndicator extends HorizontalScrollView implements NoPreloadViewPager.OnPageChangeListener {

    /** Told of a tap on a tab, and of a tap on the tab that is already selected. */
    public interface OnTabReselectedListener {
        /**
         * Called on every tap, before the pager is moved.
         */
        void onTabClicked(int position);

        /**
         * Called after the pager is set, and only when the tapped tab was already the pager's
         * current page.
         */
        void onTabReselected(int position);
    }

    private final LinearLayout mTabLayout;
    private NoPreloadViewPager mViewPager;
    private NoPreloadViewPager.OnPageChangeListener mListener;
    private OnTabReselectedListener mTabReselectedListener;
    private int mSelectedTabIndex;
    private boolean mIsHome;

    public NoPreloadTabPageIndicator(Context context) {
        this(context, null);
    }

    public NoPreloadTabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mTabLayout = new LinearLayout(context);
        mTabLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /** The home page's tabs are larger and the selected one bold. */
    public void setIsHome(boolean isHome) {
        mIsHome = isHome;
        updateTabStyles();
    }

    public void setViewPager(NoPreloadViewPager view) {
        // Binding the same pager again does nothing, so this view is never added to it as a
        // listener twice.
        if (mViewPager == view) return;
        if (mViewPager != null) mViewPager.removeOnPageChangeListener(this);
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        mViewPager = view;
        view.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        mTabLayout.removeAllViews();
        PagerAdapter adapter = mViewPager.getAdapter();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            addTab(i, title == null ? "" : title);
        }
        // Clamps the index when pages were removed, e.g. index 4 with 3 pages becomes 2; with no
        // pages it becomes -1, which matches no tab.
        if (mSelectedTabIndex >= count) mSelectedTabIndex = count - 1;
        setCurrentItem(mViewPager.getCurrentItem());
        requestLayout();
    }

    private void addTab(final int index, CharSequence text) {
        TextView tab = new TextView(getContext());
        tab.setText(text);
        tab.setGravity(Gravity.CENTER);
        // 12dp converted to pixels for the screen density, e.g. 36px at density 3.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        tab.setPadding(pad, 0, pad, 0);
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read before the pager moves, so a tap on the current tab can be told apart from
                // a page change.
                int oldSelected = mViewPager.getCurrentItem();
                if (mTabReselectedListener != null) {
                    mTabReselectedListener.onTabClicked(index);
                }
                mViewPager.setCurrentItem(index);
                if (oldSelected == index && mTabReselectedListener != null) {
                    mTabReselectedListener.onTabReselected(index);
                }
            }
        });
        mTabLayout.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        updateTabStyle(tab, index == mSelectedTabIndex);
    }

    public TextView getTabTextView(int index) {
        return (TextView) mTabLayout.getChildAt(index);
    }

    public void setCurrentItem(int item) {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        mSelectedTabIndex = item;
        // If item differs from the pager's page, the pager fires onPageSelected, which calls back
        // here with the same item; the pager then sees no change and fires nothing, so the round
        // trip ends.
        mViewPager.setCurrentItem(item);
        updateTabStyles();
        final View tabView = mTabLayout.getChildAt(item);
        if (tabView != null) {
            // Posted so the scroll uses the tab's laid-out left and width. The formula centres the
            // tab: in a 1080px strip, a 200px tab at left 900 scrolls to 900 - 440 = 460, and
            // HorizontalScrollView clamps x to its range.
            post(new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2, 0);
                }
            });
        }
    }

    private void updateTabStyles() {
        for (int i = 0; i < mTabLayout.getChildCount(); i++) {
            updateTabStyle((TextView) mTabLayout.getChildAt(i), i == mSelectedTabIndex);
        }
    }

    private void updateTabStyle(TextView tab, boolean selected) {
        tab.setSelected(selected);
        tab.setTextColor(selected ? Color.parseColor("#ec2d64") : Color.parseColor("#666666"));
        // Home tabs are 18sp when selected and 15sp otherwise; all other tabs are 15sp.
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, mIsHome ? (selected ? 18 : 15) : 15);
        tab.getPaint().setFakeBoldText(mIsHome && selected);
    }

    public void setOnPageChangeListener(NoPreloadViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    public void setOnTabReselectedListener(OnTabReselectedListener listener) {
        mTabReselectedListener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the tabs in step when the page changes by a swipe, before the outside listener
        // hears of it.
        setCurrentItem(position);
        if (mListener != null) mListener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) mListener.onPageScrollStateChanged(state);
    }
}
