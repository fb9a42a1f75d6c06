/*
 * Sliding tab strip that scales the selected tab title up to 1.25 times and every other title back
 * to 1, and draws an 8dp dot as the tab badge. The zoom is wired in setViewPager, which zooms tab
 * 0 at once and then zooms again on each page selection through a listener added to the pager.
 * Durations come from two fields that setZoomTime sets; a new duration applies from the next zoom
 * on.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.utils.AnimatorHelper;

import com.gallavia.douyin.ui.adapter.OnPageChangeListenerAdapter;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.widget.MsgView;
import com.garretra.kshare.utils.UIUtil;

/**
 * 支持显示圆点、放大选中标题的 SlidingTabLayout
 */

public class AcSlidingTabLayout extends SlidingTabLayout {

    /**
     * Duration in milliseconds passed to AnimatorHelper.obtain when a title grows; toNormalTime is
     * the duration used when a title shrinks back.
     */
    private int toLargeTime = 300;
    private int toNormalTime = 300;

    public AcSlidingTabLayout(Context context) {
        super(context);
    }

    public AcSlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AcSlidingTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setZoomTime(int toLargeTime, int toNormalTime) {
        this.toLargeTime = toLargeTime;
        this.toNormalTime = toNormalTime;
    }

    @Override
    public void setViewPager(ViewPager vp) {
        super.setViewPager(vp);
        // Tab 0 is zoomed here whatever the pager's current item is; later changes are handled
        // only by the page listener below.
        zoomIndicatorTitle(0);
        vp.addOnPageChangeListener(new OnPageChangeListenerAdapter() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                zoomIndicatorTitle(position);
            }
        });

    }


    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Replaces the superclass badge with an 8dp by 8dp dot placed above and to the right of the
     * tab title; the cast requires the badge's layout params to be RelativeLayout params.
     */
    @Override
    public void showDot(int position) {
        MsgView msgView = getMsgView(position);
        msgView.setVisibility(VISIBLE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) msgView.getLayoutParams();
        params.width = UIUtil.getInstance().dp2px(8f);
        params.height = UIUtil.getInstance().dp2px(8f);
        params.addRule(RelativeLayout.ABOVE, R.id.tv_tab_title);
        params.addRule(RelativeLayout.RIGHT_OF, R.id.tv_tab_title);
        msgView.setLayoutParams(params);
        msgView.setBackgroundResource(R.drawable.bb_msg_tips_dot);
    }

    private void zoomIndicatorTitle(int index) {
        int childCount = getTabCount();
        // With no tabs there is nothing to scale, so the loop is skipped.
        if (childCount <= 0) {
            return;
        }

        for (int i = 0; i < childCount; i++) {
            TextView textView = getTitleView(i);

            // Each animation starts from the title's current scale, so a title still mid-animation
            // continues from where it is instead of jumping; for example, a title at 1.1 grows to
            // 1.25 rather than restarting at 1.
            if (index == i) {
                AnimatorHelper.obtain(textView, toLargeTime).updateProp(new AnimatorHelper.PropHolder("scaleX", textView.getScaleX(), 1.25F),
                        new AnimatorHelper.PropHolder("scaleY", textView.getScaleY(), 1.25F));
            } else {
                AnimatorHelper.obtain(textView, toNormalTime).updateProp(new AnimatorHelper.PropHolder("scaleX", textView.getScaleX(), 1F),
                        new AnimatorHelper.PropHolder("scaleY", textView.getScaleY(), 1F));

            }

        }
    }

}
