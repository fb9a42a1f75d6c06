/*
 * A RelativeLayout that forwards every size change to one optional listener, after the base class
 * has handled the change, with the new and old width and height.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 自定义的一个RelativeLayout， 在XML中定义后，当其大小改变时会触发进行回调
 */
public class ResizeRelativeLayout extends RelativeLayout {

    public interface OnResizeRelativeListener {
        void OnResizeRelative(int w, int h, int oldw, int oldh);
    }

    /**
     * Single listener slot; setting a new listener replaces the old one, and null turns the
     * callback off.
     */
    private OnResizeRelativeListener mListener;
    public ResizeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The base handling runs first, so the listener sees the layout already in its new size.
        super.onSizeChanged(w, h, oldw, oldh);
        if (mListener != null) {
            mListener.OnResizeRelative(w, h, oldw, oldh);
        }
    }

    public void setOnResizeRelativeListener(OnResizeRelativeListener listener) {
        this.mListener = listener;
    }
}
