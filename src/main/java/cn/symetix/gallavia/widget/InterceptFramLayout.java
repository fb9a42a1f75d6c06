/*
 * FrameLayout that takes every touch event away from its children while its intercept flag is set.
 * The flag is turned on by setIntercept. cancelIntercept turns it off 200 ms after the gesture's
 * ACTION_UP.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.garretra.kshare.utils.ULog;

public class InterceptFramLayout extends FrameLayout {
    private String TAG = InterceptFramLayout.class.getSimpleName();

    public InterceptFramLayout(Context context) {
        super(context);
    }

    public InterceptFramLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptFramLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private boolean mIntercept;

    public void cancelIntercept(MotionEvent event) {
        // Only an UP event while intercepting schedules the reset. Any touch that starts within
        // the next 200 ms is still intercepted.
        if (mIntercept && event.getAction() == MotionEvent.ACTION_UP) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    mIntercept = false;
                }
            }, 200);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        ULog.d(TAG,"onInterceptTouchEvent:" + mIntercept);
        // When not intercepting, FrameLayout's default decision applies.
        return mIntercept ? true : super.onInterceptTouchEvent(event);
    }

    public void setIntercept(boolean intercept) {
        mIntercept = intercept;
    }
}
