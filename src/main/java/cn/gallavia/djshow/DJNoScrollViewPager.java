package cn.gallavia.djshow;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class DJNoScrollViewPager extends ViewPager {

    private boolean scrollable = false;
    public DJNoScrollViewPager(Context context) {
        super(context);
    }

    public DJNoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    /**
     * Both handlers return false while scrollable is false, the default. Touches then go unclaimed and
     * swipe paging stays off until setScrollable(true).
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollable && super.onTouchEvent(ev);
    }
}
