/*
 * Relative layout that takes every touch for itself: onInterceptTouchEvent and onTouchEvent both
 * return true, so no child, including the seekbar found after inflation, receives events, and this
 * view consumes each gesture rather than passing it up to its parent.
 */
package cn.symetix.gallavia.player.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import cn.symetix.gallavia.R;

public class SeekbarWrapView extends RelativeLayout {

    private PlayerSeekbar seekbar;

    public SeekbarWrapView(Context context) {
        super(context);
    }

    public SeekbarWrapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeekbarWrapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        seekbar = findViewById(R.id.app_video_seekBar);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

}
