/*
 * Builds one equal-width tab per page from the bound pager's adapter, each a title with a hidden
 * red dot, and tracks the pager's current page. A tab tap only moves the pager; the bar learns of
 * the change through onPageSelected, which stores the index and runs updateSelection to recolour
 * the titles and hide that tab's dot. The titles and dots lists hold the views by page index and
 * are refilled on every rebuild. All three pager callbacks are passed on to an optional outer
 * listener.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab strip of the private-message pages: one tab a page title of the pager, the current one highlighted;
 * a tap selects its page. {@link #changeRedDotStatus()} (a new message arrived) puts a red dot on the tabs
 * not shown now; showing a page clears its dot.
 */
public class TabPageIndicatorSixin extends LinearLayout implements ViewPager.OnPageChangeListener {
    private static final int COLOR_SELECTED = Color.parseColor("#FF4A6A");
    private static final int COLOR_NORMAL = Color.parseColor("#666666");

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    /**
     * Title views by page index; these stay the same length and order as dots and as the child
     * tabs.
     */
    private final List<TextView> titles = new ArrayList<>();
    private final List<View> dots = new ArrayList<>();
    /**
     * Current page index; it may point past the tabs when the pager has no adapter or no pages,
     * which updateSelection allows for.
     */
    private int selected;

    public TabPageIndicatorSixin(Context context) {
        this(context, null);
    }

    public TabPageIndicatorSixin(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(ViewPager pager) {
        // Binding the same pager again is ignored, so the listener is not registered twice.
        if (viewPager == pager) return;
        if (viewPager != null) viewPager.removeOnPageChangeListener(this);
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void notifyDataSetChanged() {
        // The lists are cleared along with the views, so their indexes stay aligned with the new
        // tabs.
        removeAllViews();
        titles.clear();
        dots.clear();
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        // A missing pager or adapter gives no tabs.
        int count = adapter == null ? 0 : adapter.getCount();
        int dotSize = dp(6);
        for (int i = 0; i < count; i++) {
            final int index = i;
            FrameLayout tab = new FrameLayout(getContext());
            TextView title = new TextView(getContext());
            CharSequence text = adapter.getPageTitle(i);
            title.setText(text == null ? "" : text);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            title.setGravity(Gravity.CENTER);
            title.setPadding(dp(12), dp(8), dp(12), dp(8));
            tab.addView(title, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            View dot = new View(getContext());
            GradientDrawable red = new GradientDrawable();
            red.setShape(GradientDrawable.OVAL);
            red.setColor(Color.RED);
            dot.setBackground(red);
            dot.setVisibility(GONE);
            // Pins the dot inside the tab's top-right corner with 6 dp insets.
            FrameLayout.LayoutParams dlp = new FrameLayout.LayoutParams(dotSize, dotSize, Gravity.TOP | Gravity.END);
            dlp.topMargin = dp(6);
            dlp.rightMargin = dp(6);
            tab.addView(dot, dlp);
            // The tap only moves the pager; the colours change when the pager calls
            // onPageSelected.
            tab.setOnClickListener(v -> viewPager.setCurrentItem(index));
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            titles.add(title);
            dots.add(dot);
        }
        // With no pager bound the selection defaults to 0.
        selected = viewPager == null ? 0 : viewPager.getCurrentItem();
        updateSelection();
    }

    /** A new message: every tab but the shown one gets its red dot. */
    public void changeRedDotStatus() {
        for (int i = 0; i < dots.size(); i++) {
            // Also hides the dot of the tab being shown, so only tabs off screen mark the new
            // message.
            dots.get(i).setVisibility(i == selected ? GONE : VISIBLE);
        }
    }

    private void updateSelection() {
        for (int i = 0; i < titles.size(); i++) {
            titles.get(i).setTextColor(i == selected ? COLOR_SELECTED : COLOR_NORMAL);
        }
        // Guarded because selected may lie outside the tabs, as when there are no pages.
        if (selected >= 0 && selected < dots.size()) {
            dots.get(selected).setVisibility(GONE);
        }
    }

    private int dp(int v) {
        // Rounds to the nearest pixel: 6 dp at density 1.5 gives 9 + 0.5 = 9 px.
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        // Stored before updateSelection runs, because that method and changeRedDotStatus both read
        // it.
        selected = position;
        updateSelection();
        if (listener != null) listener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) listener.onPageScrollStateChanged(state);
    }
}
