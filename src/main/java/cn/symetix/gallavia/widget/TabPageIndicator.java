/*
 * Builds a horizontal row of tab views from a bound ViewPager's adapter and keeps the row's
 * selection in step with the pager in both directions. setViewPager registers the bar as the
 * pager's page listener and calls notifyDataSetChanged, which rebuilds every tab through addTab
 * and then passes the pager's current page to setCurrentItem. setCurrentItem is the one place that
 * stores the selection, marks views selected, moves the pager and scrolls the row. Page-scroll
 * callbacks store the position and fraction that onDraw uses to slide the underline between two
 * tabs, and each callback is passed on to an optional outer listener. onMeasure applies tab widths
 * again on every measure, so a width calculator can change them; subclasses hook in through
 * titleViewId, onTabCreated and mDrawLine.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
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

/**
 * A row of tabs over a ViewPager, one per page with the adapter's page title: tapping a tab shows
 * its page, swiping the pager selects its tab (the selected title is drawn selected, with a line
 * under the tab). Each tab also holds a red dot, a red count and a small text beside its title,
 * hidden or empty until the owner fills them. Tab widths fill the bar unless a TabWidthCalculator
 * gives them. The screens' own indicator names (TabPageIndicatorDynamic, ...HotList, ...Collection,
 * TabPageIndicator3) are this bar.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    /** Told of every tap on a tab, and of a tap on the tab already selected. */
    public interface OnTabReselectedListener {
        /**
         * Fires after onTabClicked and after the pager was moved, and only when the tapped tab was
         * already the pager's current page.
         */
        void onTabReselected(int position);

        /**
         * Fires first on every tap, before the selection changes, so the pager still shows the old
         * page at this point.
         */
        void onTabClicked(int position);
    }

    /** Width of one tab; a value of 0 or less leaves that tab its default width. */
    public interface TabWidthCalculator {
        /**
         * Called from onMeasure on each measure pass with the bar's measured width in pixels, the
         * tab's title view, its index and the number of tabs; it is not called while that width is
         * 0.
         */
        int onCalc(int viewWidth, TextView tabView, int position, int maxCount);
    }

    /**
     * The scroll view's only child; it holds one RelativeLayout per page, in page order, each
     * tagged with its TabViews.
     */
    private final LinearLayout mTabLayout;
    /**
     * Paint of the underline drawn in onDraw; its colour is set once in the constructor.
     */
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Whether the bar draws the line under the selected tab itself. */
    protected boolean mDrawLine = true;
    private ViewPager mViewPager;
    /**
     * Outer listener that receives each pager callback after this bar has handled it, because the
     * bar itself is registered with the pager.
     */
    private ViewPager.OnPageChangeListener mListener;
    private OnTabReselectedListener mTabReselectedListener;
    private TabWidthCalculator mTabWidthCalculator;
    private ColorStateList mTextColor;
    /**
     * Index of the selected tab, kept within 0..count-1 by setCurrentItem and
     * notifyDataSetChanged.
     */
    private int mSelectedIndex;
    /**
     * Page the underline starts from; updated on every scroll frame and reset to the selected
     * index by setCurrentItem.
     */
    private int mScrollPosition;
    /**
     * Fraction from 0 to 1 of the way from mScrollPosition toward the next tab, as reported by
     * onPageScrolled.
     */
    private float mScrollOffset;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // fillViewport makes the tab row at least as wide as the bar, so weight-1 tabs share its
        // whole width. setWillNotDraw(false) is needed because a ViewGroup otherwise skips onDraw,
        // where the underline is drawn.
        setFillViewport(true);
        setWillNotDraw(false);
        mTabLayout = new LinearLayout(context);
        mTabLayout.setOrientation(LinearLayout.HORIZONTAL);
        // A wrap-content width lets the row grow past the bar when fixed tab widths add up to more
        // than the bar, which is what lets it scroll.
        addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Title colour chosen by view state: the first colour while the view is selected, the
        // second otherwise; setCurrentItem sets that state.
        mTextColor = new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_selected}, new int[0]},
                new int[]{Color.parseColor("#ec2d64"), Color.parseColor("#888888")});
        mLinePaint.setColor(Color.parseColor("#ec2d64"));
    }

    public void setViewPager(ViewPager view) {
        // Binding the same pager again does nothing, so its listener is not added twice.
        if (mViewPager == view) {
            return;
        }
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        // The adapter is required because notifyDataSetChanged reads its count and titles.
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        mViewPager = view;
        view.addOnPageChangeListener(this);
        // Builds the tabs and selects the pager's current page.
        notifyDataSetChanged();
    }

    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        // Runs after the tabs exist, so the clamping in setCurrentItem sees the real tab count.
        setCurrentItem(initialPosition);
    }

    /** Rebuilds the tabs from the pager's adapter (titles and count). */
    public void notifyDataSetChanged() {
        // Old tabs are dropped first even when no pager is bound, which leaves an empty row.
        mTabLayout.removeAllViews();
        if (mViewPager == null) {
            return;
        }
        PagerAdapter adapter = mViewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            // A null title is shown as an empty label.
            addTab(i, title == null ? "" : title);
        }
        // Keeps the stored index inside the new range: for example, shrinking from 5 tabs to 3
        // moves index 4 to 2, and an empty adapter gives 0.
        if (mSelectedIndex >= count) {
            mSelectedIndex = Math.max(0, count - 1);
        }
        // Selects the pager's page again so the new views get their selected state; with no tabs,
        // setCurrentItem returns at once.
        setCurrentItem(count == 0 ? 0 : mViewPager.getCurrentItem());
        requestLayout();
    }

    private void addTab(final int index, CharSequence text) {
        Context context = getContext();
        RelativeLayout tab = new RelativeLayout(context);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read before setCurrentItem moves the pager; it is -1 when no pager is bound, so
                // the reselect check cannot match.
                int old = mViewPager == null ? -1 : mViewPager.getCurrentItem();
                if (mTabReselectedListener != null) {
                    mTabReselectedListener.onTabClicked(index);
                }
                setCurrentItem(index);
                if (old == index && mTabReselectedListener != null) {
                    mTabReselectedListener.onTabReselected(index);
                }
            }
        });

        TextView title = new TextView(context);
        // The title's id lets the other three views place themselves relative to it through
        // RelativeLayout rules.
        title.setId(titleViewId());
        title.setText(text);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        title.setTextColor(mTextColor);
        title.setGravity(Gravity.CENTER);
        title.setSingleLine();
        int pad = dp(12);
        title.setPadding(pad, 0, pad, 0);
        RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        titleLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        tab.addView(title, titleLp);

        TextView little = new TextView(context);
        little.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        little.setTextColor(mTextColor);
        RelativeLayout.LayoutParams littleLp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        littleLp.addRule(RelativeLayout.RIGHT_OF, title.getId());
        littleLp.addRule(RelativeLayout.CENTER_VERTICAL);
        // A negative margin equal to the title's side padding pulls the small text back over that
        // padding, so it sits right after the title's last letter; at density 2 both are 24 px.
        littleLp.leftMargin = -pad;
        tab.addView(little, littleLp);

        View redDot = new View(context);
        redDot.setBackground(redShape());
        redDot.setVisibility(GONE);
        // A 7 dp square with a 7 dp corner radius on its background draws as a circle, pinned
        // inside the title's top-right corner.
        RelativeLayout.LayoutParams dotLp = new RelativeLayout.LayoutParams(dp(7), dp(7));
        dotLp.addRule(RelativeLayout.ALIGN_RIGHT, title.getId());
        dotLp.addRule(RelativeLayout.ALIGN_TOP, title.getId());
        dotLp.topMargin = dp(8);
        dotLp.rightMargin = dp(6);
        tab.addView(redDot, dotLp);

        TextView countDot = new TextView(context);
        countDot.setBackground(redShape());
        countDot.setTextColor(Color.WHITE);
        countDot.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        countDot.setGravity(Gravity.CENTER);
        // A minimum width equal to the 14 dp height keeps a one-digit count round; longer counts
        // widen it into a pill.
        countDot.setMinWidth(dp(14));
        countDot.setPadding(dp(3), 0, dp(3), 0);
        countDot.setVisibility(GONE);
        RelativeLayout.LayoutParams countLp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, dp(14));
        countLp.addRule(RelativeLayout.ALIGN_RIGHT, title.getId());
        countLp.addRule(RelativeLayout.ALIGN_TOP, title.getId());
        countLp.topMargin = dp(4);
        tab.addView(countDot, countLp);

        // The tag lets the getters reach a tab's four views by index without searching the view
        // tree.
        tab.setTag(new TabViews(title, little, redDot, countDot));
        // Width 0 with weight 1 is the default equal share; onMeasure may replace it with a fixed
        // width.
        mTabLayout.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        // Runs before the selection is set, so anything the hook adds is already present when
        // setCurrentItem marks the tabs.
        onTabCreated(index, tab);
    }

    /** The id the title of every tab gets. */
    protected int titleViewId() {
        // Each call returns a fresh id, so the titles of different tabs never share one.
        return View.generateViewId();
    }

    /** Called once a tab is built and added, before the selection is set. */
    protected void onTabCreated(int index, RelativeLayout tab) {
    }

    private GradientDrawable redShape() {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.parseColor("#ff3b30"));
        shape.setCornerRadius(dp(7));
        return shape;
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: 7 dp at density 1.5 gives 10.5 + 0.5 = 11 px.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private TabViews tabViews(int index) {
        // Out-of-range indexes, including any index before the tabs are built, give null;
        // TabPageIndicator2 uses this null to end its loop over the tabs.
        if (index < 0 || index >= mTabLayout.getChildCount()) {
            return null;
        }
        return (TabViews) mTabLayout.getChildAt(index).getTag();
    }

    /** The red dot of the tab (hidden at first), null when there is no such tab. */
    public View getChildRedDot(int index) {
        TabViews views = tabViews(index);
        return views == null ? null : views.redDot;
    }

    /** The red count of the tab (hidden at first), null when there is no such tab. */
    public TextView getChildCountRedDot(int index) {
        TabViews views = tabViews(index);
        return views == null ? null : views.countDot;
    }

    /** The title of the tab, null when there is no such tab. */
    public TextView getChildTextView(int index) {
        TabViews views = tabViews(index);
        return views == null ? null : views.title;
    }

    /** The small text beside the tab's title, null when there is no such tab. */
    public TextView getChildLittleTextView(int index) {
        TabViews views = tabViews(index);
        return views == null ? null : views.little;
    }

    public void setTabWidthCalculator(TabWidthCalculator calculator) {
        mTabWidthCalculator = calculator;
        // New widths take effect on the next measure.
        requestLayout();
    }

    public void setTextColor(ColorStateList color) {
        if (color == null) {
            return;
        }
        mTextColor = color;
        // Recolours the tabs that already exist; tabs built later read mTextColor in addTab.
        for (int i = 0; i < mTabLayout.getChildCount(); i++) {
            TabViews views = tabViews(i);
            views.title.setTextColor(color);
            views.little.setTextColor(color);
        }
    }

    public void setTextColor(int color) {
        setTextColor(ColorStateList.valueOf(color));
    }

    public void setOnTabReselectedListener(OnTabReselectedListener listener) {
        mTabReselectedListener = listener;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    public void setCurrentItem(int item) {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        // With no tabs nothing is stored, so mSelectedIndex keeps its old value.
        int count = mTabLayout.getChildCount();
        if (count == 0) {
            return;
        }
        // Clamps into the tab range: item 7 with 3 tabs selects 2, and item -1 selects 0.
        item = Math.max(0, Math.min(item, count - 1));
        mSelectedIndex = item;
        mScrollPosition = item;
        // Zeroing the offset snaps the underline onto the selected tab until the next scroll
        // frame.
        mScrollOffset = 0;
        // The pager is moved only when its page differs, which ends the loop with onPageSelected,
        // since that method calls back into this one.
        if (mViewPager.getCurrentItem() != item) {
            mViewPager.setCurrentItem(item);
        }
        for (int i = 0; i < count; i++) {
            boolean selected = i == item;
            View tab = mTabLayout.getChildAt(i);
            tab.setSelected(selected);
            // The title is marked as well, because its colour list reacts to its own state.
            tabViews(i).title.setSelected(selected);
        }
        scrollToTab(item);
        invalidate();
    }

    private void scrollToTab(final int position) {
        // Posted so it runs after the pending layout, when the tab's left edge and width are
        // known.
        post(new Runnable() {
            @Override
            public void run() {
                View tab = mTabLayout.getChildAt(position);
                if (tab != null) {
                    // Centres the tab in the bar: a tab at left 300 and 100 wide, in a 400-wide
                    // bar, scrolls to 300 - 150 = 150; HorizontalScrollView clamps any value past
                    // either end.
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Widths are set before the row is measured, so the weights or fixed widths take effect in
        // the same pass.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int count = mTabLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View tab = mTabLayout.getChildAt(i);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tab.getLayoutParams();
            // With no calculator, a zero width or a result of 0 or less, the tab falls back to an
            // equal share.
            int calc = mTabWidthCalculator == null || width <= 0 ? -1
                    : mTabWidthCalculator.onCalc(width, tabViews(i).title, i, count);
            if (calc > 0) {
                lp.width = calc;
                lp.weight = 0;
            } else {
                lp.width = 0;
                lp.weight = 1;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Null when there are no tabs or when the position is past the last tab.
        View tab = mTabLayout.getChildAt(mScrollPosition);
        if (tab == null || !mDrawLine) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = mTabLayout.getChildAt(mScrollPosition + 1);
        if (next != null && mScrollOffset > 0) {
            // Slides both edges toward the next tab by the scroll fraction: a tab at 0..100, a
            // next tab at 100..220 and an offset of 0.5 give 50..160.
            left += (next.getLeft() - left) * mScrollOffset;
            right += (next.getRight() - right) * mScrollOffset;
        }
        // The line is at most 20 dp wide, narrower only on spans thinner than that, and is centred
        // under the current span; 50..160 gives a centre of 105.
        float lineWidth = Math.min(dp(20), right - left);
        float center = (left + right) / 2;
        int bottom = getHeight();
        // The line is 3 dp high and flush with the bar's bottom edge.
        canvas.drawRect(center - lineWidth / 2, bottom - dp(3), center + lineWidth / 2, bottom, mLinePaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the page at the left of the visible area, so the underline moves from it
        // toward position + 1.
        mScrollPosition = position;
        mScrollOffset = positionOffset;
        invalidate();
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the tabs in step when the page changes, whether by a swipe or from code.
        setCurrentItem(position);
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    private static final class TabViews {
        final TextView title;
        final TextView little;
        final View redDot;
        final TextView countDot;

        TabViews(TextView title, TextView little, View redDot, TextView countDot) {
            this.title = title;
            this.little = little;
            this.redDot = redDot;
            this.countDot = countDot;
        }
    }
}
