/*
 * A centered SVGA animation view whose animation child takes its size from dimensions set
 * beforehand instead of from the message.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.symetix.gallavia.room.message.SvgaMessage;

public class UserStatusSvgaView extends SVGAImageViewWrap {

    /**
     * Both default to 0, so setWidthAndHeight must run before setSizeAndAttri or the animation
     * gets a 0×0 layout.
     */
    private int mWidth;
    private int mHeight;

    public UserStatusSvgaView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public UserStatusSvgaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public UserStatusSvgaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
    }

    public void setWidthAndHeight(int width, int height) {
        this.mWidth = width;
        this.mHeight = height;
    }

    @Override
    public void setSizeAndAttri(SvgaMessage msg) {
        // Applies the stored size as LinearLayout params, the message's loop count, and FIT_CENTER
        // so the animation scales to fit while keeping its aspect ratio.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mWidth, mHeight);
        animationView.setLayoutParams(params);
        animationView.setLoops(msg.getLoops());
        animationView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }
}
