/*
 * A ViewPager that refuses to take over touch gestures on its first page unless the shared
 * isOnFlingRight flag is set. On page 0 the touch then stays with the child views, and the pager
 * does not swipe.
 */
package cn.symetix.gallavia.main;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MainTabViewPage extends ViewPager {

    public MainTabViewPage(Context context) {
        super(context);
    }

    public MainTabViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // Returning false means the pager never intercepts on page 0, but it can still receive
        // events the children leave unhandled.
        if (isOnFlingRight == false && this.getCurrentItem() == 0)
            return false;
        else
            return super.onInterceptTouchEvent(ev);

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);

    }

    /**
     * The flag is static, so one value is shared by every instance of this pager, and any code can
     * set it.
     */
    public static boolean isOnFlingRight = false;
}
