/*
 * SVGA image view that plays only the first SvgaMessage passed to it. Every later show() call is
 * ignored, because nothing in this class clears the stored message.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.util.AttributeSet;

import cn.symetix.gallavia.room.message.SvgaMessage;

import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAVideoEntity;

public class RoomIDSvgaImageView extends SVGAImageViewWrap {

    private SvgaMessage svgaMessage;

    public RoomIDSvgaImageView(Context context) {
        super(context);
    }

    public RoomIDSvgaImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoomIDSvgaImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void parseCompletion(SVGAVideoEntity svgaVideoEntity, SVGADrawable svgaDrawable) {
        super.parseCompletion(svgaVideoEntity, svgaDrawable);
    }

    @Override
    public void show(SvgaMessage svgaMessage) {
        // 只显示第一条消息
        if (this.svgaMessage == null) {
            this.svgaMessage = svgaMessage;
            super.show(svgaMessage);
        }
    }
}
