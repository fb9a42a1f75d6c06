/*
 * FrameLayout that, after its own size handling, passes each size change to at most one listener.
 * It reuses the listener interface declared in SizeChangedRelativeLayout.
 */
package cn.symetix.gallavia.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SizeChangedFrameLayout extends FrameLayout {
    private SizeChangedRelativeLayout.onSizeChangedListener mSizeChanged = null;
    public SizeChangedFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SizeChangedFrameLayout(Context context) {
        super(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mSizeChanged != null) {
            mSizeChanged.onSizeChanged(w, h, oldw, oldh);
        }
    }

    /**
     * Replaces any earlier listener, and passing null stops forwarding.
     */
    public void setSizeChanged(SizeChangedRelativeLayout.onSizeChangedListener changed) {
        this.mSizeChanged = changed;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }
}
