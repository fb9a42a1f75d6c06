package tv.danmaku.ijk.media;

import android.content.Context;
import android.util.AttributeSet;

/** The video view of TjIjkPlayer's layout; it plays as IjkVideoView does. */
public class IjkVideoView2 extends IjkVideoView {
    public IjkVideoView2(Context context) {
        super(context);
    }

    public IjkVideoView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IjkVideoView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
