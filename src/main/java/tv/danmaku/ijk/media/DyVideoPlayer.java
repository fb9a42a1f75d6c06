/*
 * A video player view that only delegates its constructors to LttPlayer_DynamicItem and overrides
 * getViewRes to return layout_dy_video_player.
 */
package tv.danmaku.ijk.media;

import android.content.Context;
import android.util.AttributeSet;

import cn.symetix.gallavia.R;

public class DyVideoPlayer extends LttPlayer_DynamicItem {

    public DyVideoPlayer(Context context) {
        super(context);
    }

    public DyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DyVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getViewRes() {
        return R.layout.layout_dy_video_player;
    }

}
