/*
 * Turns an SVGA message's size and center strings into layout params for the inherited
 * animationView, then applies the message's loop count and scale type. Width and height come from
 * a "WxH" size in dp. The left margin centers the view at a fraction of the inherited screenW, and
 * the top margin is a dp offset.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import cn.symetix.gallavia.room.message.SvgaMessage;
import cn.symetix.gallavia.utils.DisplayUtils;

import com.garretra.kshare.KShareApplication;

public class RoomRankTipSvgaImageView extends SVGAImageViewWrap {


    public RoomRankTipSvgaImageView(Context context) {
        super(context);
    }

    public RoomRankTipSvgaImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoomRankTipSvgaImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setSizeAndAttri(SvgaMessage message) {
        int width = 0;
        int height = 0;
        float leftMargin = 0;
        int topMargin = 0;
        if (TextUtils.isEmpty(message.getSize())) {
            width = 0;
            height = 0;
        } else {
            // A size like "120x80" splits into two parts that are each converted from dp to px.
            // Any other shape falls back to 0x0, and a non-integer part throws
            // NumberFormatException.
            String[] strs = message.getSize().split("x");
            if (strs == null || strs.length != 2) {
                width = 0;
                height = 0;
            } else {
                width = DisplayUtils.dip2px(KShareApplication.getInstance(), Integer.valueOf(strs[0]));
                height = DisplayUtils.dip2px(KShareApplication.getInstance(), Integer.valueOf(strs[1]));
            }
        }
        if (TextUtils.isEmpty(message.getCenter())) {
            leftMargin = 0;
            topMargin = 0;
        } else {
            String[] strs = message.getCenter().split("x");
            if (strs == null || strs.length != 2) {
                leftMargin = 0;
                topMargin = 0;
            } else {
                // The first center part is a fraction of screenW, and half the pixel width is
                // subtracted so the view's middle lands there. With "0.5x40", a screenW of 1080
                // and a width of 300, the left margin is 540 - 150 = 390, and width / 2 uses
                // integer division.
                leftMargin = Float.valueOf(strs[0]) * screenW - width / 2;
                topMargin = DisplayUtils.dip2px(KShareApplication.getInstance(), Integer.valueOf(strs[1]));
            }
        }


        // A 0x0 size from a missing or malformed size string goes into the params unchanged.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        params.leftMargin = (int) leftMargin;
        params.topMargin = topMargin;
        animationView.setLayoutParams(params);
        animationView.setLoops(message.getLoops());
        animationView.setScaleType(message.getScalType());

    }

}
