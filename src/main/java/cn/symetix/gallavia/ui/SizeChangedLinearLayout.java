/*
 * A LinearLayout that passes its size changes and layout passes on to optional listeners. This
 * lets outside code react once the base class has measured or placed its children.
 */
package cn.symetix.gallavia.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.garretra.kshare.utils.ULog;

public class SizeChangedLinearLayout extends LinearLayout{

    private static final String TAG = "SizeChangedLinearLayout";
    
    
    public SizeChangedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SizeChangedLinearLayout(Context context) {
        super(context);
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        ULog.d(TAG, "onSizeChanged");
        if(mSizeChanged != null)
        {
            mSizeChanged.onSizeChanged(w, h, oldw, oldh);
        }
    }

    public interface onLayoutListener {
        void onLayout(boolean changed, int left, int top, int right, int bottom);
    }

    private onLayoutListener layout_listener = null;
    /**
     * Uses the listener interface declared by SizeChangedRelativeLayout. When this is null, size
     * changes are only logged.
     */
    private SizeChangedRelativeLayout.onSizeChangedListener mSizeChanged = null;
    
    public void setLayoutListener(onLayoutListener layout_listener) {
        this.layout_listener = layout_listener;
    }
    public void setSizeChanged(SizeChangedRelativeLayout.onSizeChangedListener mSizeChanged) {
        this.mSizeChanged = mSizeChanged;
    }
    /**
     * The listener runs after super.onLayout, so the children are already placed when it is
     * called. The changed flag is passed through unchanged.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (layout_listener != null) {
            layout_listener.onLayout(changed, left, top, right, bottom);
        }
    }
}
