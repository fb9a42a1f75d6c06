/*
 * Seek bar that stops its parent from intercepting touch events from the moment a press starts, so
 * a scrolling container cannot take over a drag; interception is allowed again when the gesture
 * ends or is cancelled.
 */
package cn.symetix.gallavia.player.list;

import android.content.Context;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class PlayerSeekBar2 extends AppCompatSeekBar {

    public PlayerSeekBar2(Context context) {
        super(context);
    }

    public PlayerSeekBar2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerSeekBar2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if(action == MotionEvent.ACTION_DOWN){
            getParent().requestDisallowInterceptTouchEvent(true);
        }else if(action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP){
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        // Only the parent's interception flag is changed here; seeking is still handled by the
        // base class, and its result is returned as is.
        return super.onTouchEvent(event);
    }
}
