/*
 * While a finger is down inside it, this LinearLayout stops the view held in parent from
 * intercepting the touch stream, so drags reach its children instead of an ancestor; the block is
 * lifted again on up or cancel.
 */
package cn.symetix.gallavia.climax.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class ClimaxSeekBarContainer extends LinearLayout {
    public ClimaxSeekBarContainer(Context context) {
        super(context);
    }

    public ClimaxSeekBarContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClimaxSeekBarContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Must be set by the owner; while it is null, touches pass through unchanged.
     */
    public ViewGroup parent;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (parent != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    parent.requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    parent.requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
