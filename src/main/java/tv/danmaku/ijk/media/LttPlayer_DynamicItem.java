/*
 * Player view that changes only which layout it inflates, using the dynamic-item layout, and keeps
 * all behavior of LttPlayer.
 */
package tv.danmaku.ijk.media;

import android.content.Context;
import android.util.AttributeSet;

import cn.symetix.gallavia.R;

public class LttPlayer_DynamicItem extends LttPlayer {
    public LttPlayer_DynamicItem(Context context) {
        super(context);
    }

    public LttPlayer_DynamicItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LttPlayer_DynamicItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected int getViewRes() {
        return R.layout.ijkplayer_layout_dynamic;
    }
}
