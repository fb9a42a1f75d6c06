package cn.symetix.gallavia.rtmpclient;

import android.content.Context;
import android.view.View;

/**
 * The view that shows a room's video stream. The frames (YUV) are drawn with GL, which is not
 * here: the view stays empty.
 */
public class GLVideoPlayView extends View implements VideoPlayerInterface {

    public GLVideoPlayView(Context context) {
        super(context);
    }

    @Override
    public void drawFrame(int height, int width, byte[] data) {
        postInvalidate();
    }
}
