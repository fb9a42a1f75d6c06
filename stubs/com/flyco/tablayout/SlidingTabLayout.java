// Stand-in for FlycoTabLayout 2.1 (com.flyco, not served on Maven Central): only what the app calls.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.OnTabSelectListener;
import com.flyco.tablayout.widget.MsgView;

/**
 * A scrolling strip of tab titles bound to a ViewPager: one RelativeLayout per page holding the
 * title TextView (id tv_tab_title) and a hidden {@link MsgView} badge, with an underline under the
 * current tab. A click selects the page; a click on the current tab reports a reselect.
 */
public class SlidingTabLayout extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    public static final int TEXT_BOLD_NONE = 0;
    public static final int TEXT_BOLD_WHEN_SELECT = 1;
    public static final int TEXT_BOLD_BOTH = 2;

    private final LinearLayout mTabsContainer;
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mViewPager;
    private OnTabSelectListener mListener;
    private int mCurrentTab;
    private float mTabWidthDp;
    private int mTextSelectColor = Color.BLACK;
    private int mTextUnselectColor = Color.GRAY;
    private int mTextBold = TEXT_BOLD_NONE;
    private boolean mSnapOnTabClick;
    private boolean mTabSpaceEqual;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        mTabsContainer = new LinearLayout(context);
        addView(mTabsContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mIndicatorPaint.setColor(Color.parseColor("#ec2d64"));
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager vp) {
        if (vp == null || vp.getAdapter() == null) {
            throw new IllegalStateException("ViewPager or ViewPager adapter can not be NULL !");
        }
        mViewPager = vp;
        mViewPager.removeOnPageChangeListener(this);
        mViewPager.addOnPageChangeListener(this);
        mCurrentTab = vp.getCurrentItem();
        notifyDataSetChanged();
    }

    /** Rebuilds the tabs from the pager's page titles. */
    public void notifyDataSetChanged() {
        mTabsContainer.removeAllViews();
        PagerAdapter adapter = mViewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            addTab(i, title == null ? "" : title.toString());
        }
        updateTabStyles();
    }

    private void addTab(final int position, String title) {
        RelativeLayout tab = new RelativeLayout(getContext());
        tab.setMinimumWidth(dp(48)); // a finger's width, however short the title
        TextView titleView = new TextView(getContext());
        titleView.setId(cn.symetix.gallavia.R.id.tv_tab_title);
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine();
        titleView.setPadding((int) getTabPadding(), 0, (int) getTabPadding(), 0);
        RelativeLayout.LayoutParams tlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        tlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        tab.addView(titleView, tlp);
        MsgView msgView = new MsgView(getContext());
        msgView.setVisibility(GONE);
        RelativeLayout.LayoutParams mlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        tab.addView(msgView, mlp);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = mTabsContainer.indexOfChild(v);
                if (index < 0) {
                    return;
                }
                if (mViewPager.getCurrentItem() != index) {
                    mViewPager.setCurrentItem(index, !mSnapOnTabClick);
                    if (mListener != null) {
                        mListener.onTabSelect(index);
                    }
                } else if (mListener != null) {
                    mListener.onTabReselect(index);
                }
            }
        });
        mTabsContainer.addView(tab, position, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        applyTabWidth(tab);
    }

    private void applyTabWidth(View tab) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tab.getLayoutParams();
        if (mTabSpaceEqual) {
            lp.width = 0;
            lp.weight = 1;
        } else {
            lp.width = mTabWidthDp > 0 ? dp(mTabWidthDp) : ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.weight = 0;
        }
        tab.setLayoutParams(lp);
    }

    private void updateTabStyles() {
        for (int i = 0; i < getTabCount(); i++) {
            TextView title = getTitleView(i);
            boolean selected = i == mCurrentTab;
            title.setTextColor(selected ? mTextSelectColor : mTextUnselectColor);
            boolean bold = mTextBold == TEXT_BOLD_BOTH || (mTextBold == TEXT_BOLD_WHEN_SELECT && selected);
            title.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
        invalidate();
    }

    protected LinearLayout containerLL() {
        return mTabsContainer;
    }

    /** The left and right padding of each tab title, in px. */
    public float getTabPadding() {
        return dp(10);
    }

    public int getTabCount() {
        return mTabsContainer.getChildCount();
    }

    public RelativeLayout getTabRootView(int tab) {
        return (RelativeLayout) mTabsContainer.getChildAt(tab);
    }

    public TextView getTitleView(int tab) {
        return (TextView) getTabRootView(tab).findViewById(cn.symetix.gallavia.R.id.tv_tab_title);
    }

    public MsgView getMsgView(int position) {
        if (position >= getTabCount()) {
            position = getTabCount() - 1;
        }
        RelativeLayout tab = getTabRootView(position);
        for (int i = 0; i < tab.getChildCount(); i++) {
            if (tab.getChildAt(i) instanceof MsgView) {
                return (MsgView) tab.getChildAt(i);
            }
        }
        return null;
    }

    /** Shows a count badge on the tab (a dot for 0 or less). */
    public void showMsg(int position, int num) {
        MsgView msgView = getMsgView(position);
        if (msgView != null) {
            msgView.setText(num > 0 ? String.valueOf(num) : "");
            msgView.setMinWidth(dp(num > 0 ? 16 : 8));
            msgView.setMinHeight(dp(num > 0 ? 16 : 8));
            msgView.setVisibility(VISIBLE);
        }
    }

    public void showDot(int position) {
        showMsg(position, 0);
    }

    public void hideMsg(int position) {
        MsgView msgView = getMsgView(position);
        if (msgView != null) {
            msgView.setVisibility(GONE);
        }
    }

    public void setCurrentTab(int currentTab) {
        mCurrentTab = currentTab;
        mViewPager.setCurrentItem(currentTab);
    }

    public int getCurrentTab() {
        return mCurrentTab;
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        mListener = listener;
    }

    public void setSnapOnTabClick(boolean snapOnTabClick) {
        mSnapOnTabClick = snapOnTabClick;
    }

    public void setTextSelectColor(int textSelectColor) {
        mTextSelectColor = textSelectColor;
        updateTabStyles();
    }

    public int getTextSelectColor() {
        return mTextSelectColor;
    }

    public void setIndicatorColor(int indicatorColor) {
        mIndicatorPaint.setColor(indicatorColor);
        invalidate();
    }

    /** With this on, the tabs share the strip's width equally. */
    public void setTabSpaceEqual(boolean tabSpaceEqual) {
        mTabSpaceEqual = tabSpaceEqual;
        for (int i = 0; i < getTabCount(); i++) {
            applyTabWidth(mTabsContainer.getChildAt(i));
        }
    }

    public void setTextUnselectColor(int textUnselectColor) {
        mTextUnselectColor = textUnselectColor;
        updateTabStyles();
    }

    /** TEXT_BOLD_NONE, TEXT_BOLD_WHEN_SELECT or TEXT_BOLD_BOTH. */
    public void setTextBold(int textBold) {
        mTextBold = textBold;
        updateTabStyles();
    }

    /** A fixed tab width in dp (0: each tab as wide as its title). */
    public void setTabWidth(float tabWidthDp) {
        mTabWidthDp = tabWidthDp;
        for (int i = 0; i < getTabCount(); i++) {
            applyTabWidth(mTabsContainer.getChildAt(i));
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentTab = position;
        updateTabStyles();
        View tab = mTabsContainer.getChildAt(position);
        if (tab != null) {
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = mTabsContainer.getChildAt(mCurrentTab);
        if (tab == null) {
            return;
        }
        int h = getHeight();
        int w = Math.min(tab.getWidth(), dp(20));
        float left = tab.getLeft() + (tab.getWidth() - w) / 2f;
        canvas.drawRect(left, h - dp(2), left + w, h, mIndicatorPaint);
    }
}
