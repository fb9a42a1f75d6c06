/*
 * Root layout that tells an optional listener each time a touch event reaches
 * onInterceptTouchEvent, without changing how touches are handled. The listener runs before the
 * default interception decision, and that decision is returned unchanged. This lets an owner react
 * to taps anywhere on the screen, including taps that child views go on to consume.
 */
package cn.symetix.gallavia.mv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class RecordRootView extends RelativeLayout {
    public RecordRootView(Context context) {
        super(context);
    }

    public RecordRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordRootView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private OnInterceptListener onInterceptListener;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (onInterceptListener != null) {
            // Called on every intercept check, which can happen more than once per gesture.
            onInterceptListener.onIntercept();
        }

        // The listener cannot steal the gesture, because the return value always comes from
        // RelativeLayout.
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Passing null removes the listener.
     */
    public void setOnInterceptListener(OnInterceptListener onInterceptListener) {
        this.onInterceptListener = onInterceptListener;
    }

    /**
     * 拦截监听
     */
    public interface OnInterceptListener {
        void onIntercept();
    }
}
