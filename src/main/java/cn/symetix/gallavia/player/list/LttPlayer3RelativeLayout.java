/*
 * Keeps player_image_play square, sized to the smaller of the layout's width and height each time
 * the layout size changes.
 */
package cn.symetix.gallavia.player.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.ui.SizeChangedRelativeLayout;

public class LttPlayer3RelativeLayout extends SizeChangedRelativeLayout {

    public LttPlayer3RelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LttPlayer3RelativeLayout(Context context) {
        super(context);
    }

    private View player_image_play;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // null when the layout has no such view; onSizeChanged then does nothing.
        player_image_play = findViewById(R.id.player_image_play);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if(player_image_play!=null) {
            ViewGroup.LayoutParams lp = player_image_play.getLayoutParams();
            // A 1080x720 layout gives a 720x720 image.
            lp.height = Math.min(w,h);
            lp.width = lp.height;

            player_image_play.setLayoutParams(lp);
            player_image_play.postInvalidate();
        }
    }
}
