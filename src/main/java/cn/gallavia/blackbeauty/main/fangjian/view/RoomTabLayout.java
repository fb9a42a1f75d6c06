/*
 * Extends a sliding tab strip so the selected tab gets its own background drawable, bold text and
 * accent color, while the other tabs follow the light or dark theme. setViewPager captures the
 * pager and its adapter, then registers a listener that calls setPos on each page selection.
 * notifyDataSetChanged reapplies fixed tab height and margins after the parent rebuilds the tabs,
 * then restores the highlight for the pager's current item.
 */
package cn.gallavia.blackbeauty.main.fangjian.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import cn.gallavia.blackbeauty.utils.ThemeUtils;
import cn.symetix.gallavia.R;

import com.gallavia.douyin.ui.adapter.OnPageChangeListenerAdapter;
import com.flyco.tablayout.SlidingTabLayout;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;

public class RoomTabLayout extends SlidingTabLayout {

    PagerAdapter adapter;
    ViewPager viewPager;
    private int textUnselectColorLight = 0xFF000000;    // 亮色模式下的未选中颜色
    private int textUnselectColorDark = 0xFFFFFFFF;     // 暗色模式下的未选中颜色
    private int textSelectColor = 0xFFFFFFFF;           // 选中颜色
    /**
     * Converted from dp once at construction and applied to every title view in setTabWidth.
     */
    private int tabHeight = UIUtil.getInstance().dp2px(28);   // 标签高度

    public RoomTabLayout(Context context) {
        super(context);
    }

    public RoomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setViewPager(ViewPager vp) {
        // Both fields are assigned before super.setViewPager, because that call runs the
        // overridden notifyDataSetChanged. That method passes adapter to setTabWidth, which
        // returns early when it is null, and uses viewPager to restore the highlight.
        viewPager = vp;
        adapter = vp.getAdapter();
        // Set before super builds the tabs, so they start with the theme's unselected color.
        setTextUnselectColor(ThemeUtils.getInstance().isLightTheme() ? textUnselectColorLight : textUnselectColorDark);

        super.setViewPager(vp);

        vp.addOnPageChangeListener(new OnPageChangeListenerAdapter() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                RoomTabLayout.this.setPos(position);
            }
        });

        // The current page is highlighted at the start because the listener only fires when the page
        // changes.
        setPos(vp.getCurrentItem());
    }

    /**
     * The tab at position gets the select drawable, and every other tab gets the light or dark
     * drawable for the current theme. A position outside 0..tabCount-1 leaves all tabs unselected.
     */
    protected void updateTextBg(int position) {
        ULog.out("updateTextBg:"+position);
        for (int i=0;i<getTabCount();i++) {
            if (i != position) {
                if (ThemeUtils.getInstance().isLightTheme()) {
                    getTabAt(i).setBackgroundResource(R.drawable.shape_home_room_tab_light);
                } else {
                    getTabAt(i).setBackgroundResource(R.drawable.shape_home_room_tab_dark);
                }
            } else {
                getTabAt(i).setBackgroundResource(R.drawable.shape_home_room_tab_day_select);
            }
        }
    }

    /**
     * Mirrors updateTextBg for titles: the selected one is bold in the accent color resource, and
     * the others use default weight with the theme's unselected color.
     */
    protected void updateTextColor(int position) {
        for (int i=0;i<getTabCount();i++) {
            if (i != position) {
                if (ThemeUtils.getInstance().isLightTheme()) {
                    getTitleView(i).setTextColor(textUnselectColorLight);
                } else {
                    getTitleView(i).setTextColor(textUnselectColorDark);
                }
                getTitleView(i).setTypeface(Typeface.DEFAULT);
            } else {
                getTitleView(i).setTypeface(Typeface.DEFAULT_BOLD);
                getTitleView(i).setTextColor(getResources().getColor(R.color.color_ec2d64));
            }
        }
    }

    /**
     * Background first, then text; subclasses override this to add per-position decoration.
     */
    public void setPos(int position) {
        updateTextBg(position);
        updateTextColor(position);
    }

    /**
     * Skips tabs that have no view, when no adapter was captured, or when there are no tabs.
     */
    private void setTabWidth(int pos,int tabCount,PagerAdapter adapter,View tabView){
        if(tabView == null){
            return;
        }
        if(adapter == null){
            return;
        }
        if(tabCount<=0){
            return;
        }

        int leftM = UIUtil.getInstance().dp2px(4);

        getTitleView(pos).getLayoutParams().height = tabHeight;

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)tabView.getLayoutParams();
        // The first tab gets no left margin; e.g. three tabs get left/right margins of 0/4, 4/4
        // and 4/4 dp.
        lp.leftMargin = pos==0? 0 : leftM;
        lp.rightMargin = leftM;

        // Changing the params fields alone does not trigger a layout pass.
        tabView.requestLayout();
    }

    @Override
    public void notifyDataSetChanged() {
        // super rebuilds the tab views, so sizing and the highlight are applied again after it.
        super.notifyDataSetChanged();
        int tabCount = getTabCount();
        ULog.out("notifyDataSetChanged.tabCount="+tabCount);
        if (tabCount > 0) {
            for (int i=0; i<tabCount; i++ ) {
                setTabWidth(i, tabCount, adapter, getTabAt(i));
            }
        }
        if (viewPager != null) {
            setPos(viewPager.getCurrentItem());
        }
    }

    protected View getTabAt(int pos) {
        // Tab views are children of this layout's first child; an out-of-range pos yields null
        // from getChildAt.
        return ((ViewGroup)getChildAt(0)).getChildAt(pos);
    }
}
