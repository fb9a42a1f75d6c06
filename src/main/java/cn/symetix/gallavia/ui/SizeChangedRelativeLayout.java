/*
 * RelativeLayout that reports each size change, after its own handling, to at most one listener
 * set through setSizeChanged. SizeChangedFrameLayout uses the same listener interface.
 */
package cn.symetix.gallavia.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class SizeChangedRelativeLayout extends RelativeLayout {
    private static final String TAG = "SizeChangedRelativeLayout";

    /**
     * Receives the new width and height followed by the previous ones, in pixels, as
     * View.onSizeChanged gives them.
     */
    public interface onSizeChangedListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }

    private onSizeChangedListener mSizeChanged = null;

    public SizeChangedRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SizeChangedRelativeLayout(Context context) {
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
     * Replaces any earlier listener, and passing null turns reporting off.
     */
    public void setSizeChanged(onSizeChangedListener changed) {
        this.mSizeChanged = changed;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        super.setOnClickListener(l);
    }
}
