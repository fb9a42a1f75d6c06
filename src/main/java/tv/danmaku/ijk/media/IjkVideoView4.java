/*
 * A video view that differs from IjkVideoView only by always reporting the Whole climax mode; its
 * four constructors pass straight to the base.
 */
package tv.danmaku.ijk.media;

import android.content.Context;
import android.util.AttributeSet;

import cn.symetix.gallavia.utils.sp.ClimaxSp;

public class IjkVideoView4 extends IjkVideoView {

    public IjkVideoView4(Context context) {
        super(context);
    }

    public IjkVideoView4(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IjkVideoView4(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public IjkVideoView4(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Fixed at Whole, whatever the base class would choose.
     */
    @Override
    protected ClimaxSp.MODE getCurrClimaxMode() {
        return ClimaxSp.MODE.Whole;
    }
}
