/*
 * Draws a row of six tabs that mirrors a MyZoneTabsView, styling the selected tab and keeping both
 * rows on the same tab. A tap goes from its click handler to the matching do...Click method. That
 * method ignores a repeat of the current tab or a tap within one second, stores currTab, and
 * restyles the row through onTabClick. It then forwards the choice to the linked MyZoneTabsView
 * through callOtherTabView. init must be called with that view before any call with a non-null
 * view reaches callOtherTabView, and the one-second throttle is a static timestamp shared by every
 * instance.
 */
package cn.symetix.gallavia.zone;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.symetix.gallavia.R;

import java.util.List;

/**
 * 顶部跟随的Tab导航
 */
public class MyZoneTabsFloatView extends LinearLayout {

    /**
     * Linked tab row, set in init, that receives each forwarded selection.
     */
    private MyZoneTabsView mTabsView;

    @BindView(2131298495)
    public View ll_indicator;
    @BindView(R.id.ll_tab_banzou)
    public View ll_tab_banzou;
    @BindView(R.id.ll_zone_songlist_create)
    public View ll_zone_songlist_create;
    @BindView(R.id.ll_zone_songlist)
    public View ll_zone_songlist;

    @BindViews({R.id.tv_tab_zuoping, R.id.tv_tab_richang, R.id.tv_tab_zhuanfa, R.id.tv_tab_hechang, R.id.tv_tab_ziliao, R.id.tv_tab_banzou})
    List<TextView> tabTextViewList;
    @BindViews({R.id.tv_tab_zuoping_bottom, R.id.tv_tab_richang_bottom, R.id.tv_tab_zhuanfa_bottom, R.id.tv_tab_hechang_bottom, R.id.tv_tab_ziliao_bottom, R.id.tv_tab_banzou_bottom})
    List<View> tabBottomViewList;

    // -1000 作品, -1001 日常, -1002 合唱, -1003 转发, -1004 资料, -1005 伴奏
    public int currTab = MyZoneTabsView.TAB_ZUOPING;

    /**
     * Time in milliseconds of the last tap accepted by isFastTabClick; because it is static, a
     * fast tap on any instance throttles all of them.
     */
    public static long last_tab_click = 0;

    private int mTextColor;
    private int mTextSelectedColor;

    public MyZoneTabsFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated and added before ButterKnife.bind so that the bound ids are found
        // among this view's children.
        addView(View.inflate(getContext(), R.layout.frg_zone_tabs, null));

        ButterKnife.bind(this, this);

        // The song-list rows and the indicator from the shared layout stay hidden in this row.
        ll_zone_songlist_create.setVisibility(View.GONE);
        ll_zone_songlist.setVisibility(View.GONE);
        ll_indicator.setVisibility(View.GONE);

        // The unselected text colour comes from the theme attribute, falling back to the given
        // colour resource.
        mTextColor = AttrsUtils.getValueOfColorAttrDefault(context, R.attr.bb_text_dark_light_color, R.color.bb_text_dark_light);
    }

    public void init(MyZoneTabsView tabsView) {
        mTabsView = tabsView;
        // 顶部Tab默认选中作品
        onTabClick(0);
    }

    /**
     * Mirrors currTab onto mTabsView with a null view and false, the same arguments under which
     * the methods here update only their own row, without throttling or forwarding.
     */
    private void callOtherTabView() {
        switch (currTab) {
            case MyZoneTabsView.TAB_ZUOPING:
                mTabsView.doZuopinClick(null, false);
                break;
            case MyZoneTabsView.TAB_RICHANG:
                mTabsView.doRiChangClick(null, false);
                break;
            case MyZoneTabsView.TAB_ZHUANFA:
                mTabsView.doZhuanfaClick(null, false);
                break;
            case MyZoneTabsView.TAB_HECHANG:
                mTabsView.doHechangClick(null, false);
                break;
            case MyZoneTabsView.TAB_ZILIAO:
                mTabsView.onZiliaoClick(null, false);
                break;
            case MyZoneTabsView.TAB_BANZOU:
                mTabsView.doBanzouClick(null, false);
                break;
            default:
                break;
        }
    }

    /**
     * index is a position in tabTextViewList and tabBottomViewList, whose order is zuoping,
     * richang, zhuanfa, hechang, ziliao, banzou, so hechang is 3. The selected tab gets the accent
     * colour, the larger size and a visible underline. Every other tab gets the default colour,
     * the smaller size and an INVISIBLE underline, which keeps its space in the layout.
     */
    private void onTabClick(int index) {
        for (int i = 0; i < tabTextViewList.size(); i++) {
            if (i == index) {
                tabTextViewList.get(i).setTextColor(getContext().getResources().getColor(R.color.bb_accent));
                tabTextViewList.get(i).setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.bb_large_medium_text_dp));
                tabBottomViewList.get(i).setVisibility(View.VISIBLE);
            } else {
                // 恢复其他导航的颜色
                tabTextViewList.get(i).setTextColor(mTextColor);
                tabTextViewList.get(i).setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.bb_medium_medium_text_dp));
                tabBottomViewList.get(i).setVisibility(View.INVISIBLE);
            }
        }
    }

    @OnClick(R.id.tv_tab_richang)
    public void onRiChangClick(View v) {
        doRiChangClick(v, true);
    }

    public void doRiChangClick(View v,boolean checkMore) {
        // Re-selecting the current tab does nothing; this check comes before the throttle, so such
        // a tap does not refresh last_tab_click.
        if (currTab == MyZoneTabsView.TAB_RICHANG) return;
        // Taps pass true; a call with false bypasses the one-second throttle.
        if (checkMore && isFastTabClick())
            return;
        currTab = MyZoneTabsView.TAB_RICHANG;
        onTabClick(1);
        // With a null view only this row changes; only a call that carries a view forwards to
        // mTabsView.
        if (v != null)
            callOtherTabView();
    }

    @OnClick(R.id.tv_tab_zuoping)
    public void onZuopingClick(View v) {
        doZuopingClick(v, true);
    }

    public void doZuopingClick(View v,boolean checkMore) {
        if (currTab == MyZoneTabsView.TAB_ZUOPING) return;
        if (checkMore && isFastTabClick())
            return;
        currTab = MyZoneTabsView.TAB_ZUOPING;
        onTabClick(0);
        if (v != null)
            callOtherTabView();
    }

    @OnClick(R.id.tv_tab_hechang)
    public void onHechangClick(View v) {
        doHechangClick(v, true);
    }

    public void doHechangClick(View v,boolean checkMore) {
        if (currTab == MyZoneTabsView.TAB_HECHANG) return;
        if (checkMore && isFastTabClick())
            return;
        currTab = MyZoneTabsView.TAB_HECHANG;
        onTabClick(3);
        if (v != null)
            callOtherTabView();
    }

    @OnClick(R.id.tv_tab_zhuanfa)
    public void onZhuanfaClick(View v) {
        doZhuanfaClick(v, true);
    }

    public void doZhuanfaClick(View v,boolean checkMore) {
        if (currTab == MyZoneTabsView.TAB_ZHUANFA) return;
        if (checkMore && isFastTabClick())
            return;
        currTab = MyZoneTabsView.TAB_ZHUANFA;
        onTabClick(2);
        if (v != null)
            callOtherTabView();
    }

    @OnClick(R.id.tv_tab_ziliao)
    public void onZiliaoClick(View v) {
        doZiliaoClick(v, true);
    }

    public void doZiliaoClick(View v,boolean checkMore) {
        if (currTab == MyZoneTabsView.TAB_ZILIAO) return;
        if (checkMore && isFastTabClick())
            return;
        currTab = MyZoneTabsView.TAB_ZILIAO;
        onTabClick(4);
        if (v != null)
            callOtherTabView();
    }

    @OnClick(R.id.tv_tab_banzou)
    public void onBanzouClick(View v) {
        doBanzouClick(v, true);
    }

    public void doBanzouClick(View v,boolean checkMore) {
        if (currTab == MyZoneTabsView.TAB_BANZOU)
            return;
        if (checkMore && isFastTabClick())
            return;
        currTab = MyZoneTabsView.TAB_BANZOU;
        onTabClick(5);
        if (v != null)
            callOtherTabView();
    }

    /**
     * Takes a View visibility constant such as View.GONE and applies it to the whole banzou tab
     * container.
     */
    public void setBanzouTabVisible(int visible) {
        ll_tab_banzou.setVisibility(visible);
    }

    /**
     * Returns true for a tap less than 1000 ms after the last accepted one, without moving the
     * timestamp. For example, after a tap accepted at 5000, a tap at 5600 is rejected (600 <
     * 1000), and one at 6100 is accepted and stored.
     */
    public static boolean isFastTabClick() {
        long now = System.currentTimeMillis();
        if (now - last_tab_click < 1000) {
            return true;
        }
        last_tab_click = now;
        return false;
    }
}
