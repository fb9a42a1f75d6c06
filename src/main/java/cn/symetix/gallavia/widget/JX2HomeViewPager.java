/*
 * ViewPager whose swiping can be switched off and whose interception can be vetoed per event by an
 * InterceptDecider. setCurrentItem skips the smooth scroll when HomeTabsObj marks the page being
 * left as a jx page.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.garretra.kshare.requestobjs.HomeTabsObj;

/**
 * 可禁止滑动、并可由外部决定是否拦截触摸事件的 ViewPager
 */
public class JX2HomeViewPager extends ViewPager {

    private boolean can_slide = true;
    public View main_head;
    private InterceptDecider interceptDecider;

    public JX2HomeViewPager(Context context) {
        super(context);
    }

    public JX2HomeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanSlide(boolean can_slide) {
        this.can_slide = can_slide;
    }

    public boolean getCanSlide() {
        return this.can_slide;
    }

    public void setInterceptDecider(InterceptDecider interceptDecider) {
        this.interceptDecider = interceptDecider;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When locked, it neither intercepts nor consumes touches, so they go to children or back
        // up to parents.
        if (!can_slide) {
            return false;
        }
        if (interceptDecider != null) {
            // A true answer leaves the event with the children, even when the pager would
            // otherwise start a swipe.
            if (interceptDecider.disallowIntercept(event)) {
                return false;
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!can_slide) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setCurrentItem(int item) {
        int currentItem = getCurrentItem();
        // The choice depends on the current page, not the target page. Leaving a jx page jumps
        // without animation.
        if (HomeTabsObj.getInstance().isJxPage(currentItem)) {
            super.setCurrentItem(item, false);
        } else {
            super.setCurrentItem(item);
        }
    }

    public interface InterceptDecider {
        boolean disallowIntercept(MotionEvent event);
    }
}
