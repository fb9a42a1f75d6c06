/*
 * Animation view that tells one optional listener when it is attached to or detached from a
 * window. Each listener callback runs only after the superclass has handled the event, and
 * detaching also logs this view's hash code at error level.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.opensource.svgaplayer.SVGAImageView;

/**
 * 显示帧动画的imageview,可监听连接到窗口和从窗口分离
 */
public class AcSVGAImageView extends SVGAImageView {

    public String TAG = AcSVGAImageView.class.getName();

    public interface onAttachedOrDetachedListener {
        /**
         * 连接到窗口
         */
        void onAttachedToWindow();

        /**
         * 从窗口分离
         */
        void onDetachedFromWindow();
    }

    /**
     * Holds at most one listener; null means nobody is notified, and setting a new one replaces
     * the previous one.
     */
    private onAttachedOrDetachedListener attachedOrDetachedListener = null;

    public AcSVGAImageView(Context context) {
        super(context);
    }

    public AcSVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AcSVGAImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (attachedOrDetachedListener != null) {
            attachedOrDetachedListener.onAttachedToWindow();
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        // Logs at error level on every detach, together with the hash code, so separate instances
        // can be told apart in the log.
        Log.e(TAG, "onDetachedFromWindow  hashCode== " + hashCode());
        super.onDetachedFromWindow();
        if (attachedOrDetachedListener != null) {
            attachedOrDetachedListener.onDetachedFromWindow();
        }

    }




    /**
     * 设置事件监听
     */
    public void setAttachedOrDetachedListener(AcSVGAImageView.onAttachedOrDetachedListener attachedOrDetachedListener) {
        // Passing null turns notifications off, because both window callbacks check for null
        // before calling.
        this.attachedOrDetachedListener = attachedOrDetachedListener;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }
}
