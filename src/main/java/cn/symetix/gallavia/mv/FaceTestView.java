/*
 * Draws face rectangles as outlines over a view, to check detection results. setRect stores a face
 * and requests a redraw from any thread. onDraw maps the face into view coordinates through
 * VideoRecordActivity2.getRect, using the view size and the input size inw by inh, which callers
 * must set to positive values first.
 */
package cn.symetix.gallavia.mv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.bytedance.labcv.effectsdk.BefFaceInfo;

public class FaceTestView extends View {
    private Paint paint = null;
    /**
     * Input frame width and height, -1 until set; onDraw draws nothing while either is not
     * positive.
     */
    public int inw = -1;
    public int inh = -1;
    private BefFaceInfo.FaceRect face;

    public FaceTestView(Context context) {
        super(context);
    }

    public FaceTestView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FaceTestView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setRect(BefFaceInfo.FaceRect face) {
        this.face = face;
        // postInvalidate rather than invalidate, so this can be called off the UI thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (face == null) {
            return;
        }
        if (inw <= 0 || inh <= 0) {
            return;
        }
        // Created on the first draw and reused afterwards.
        if (paint == null) {
            paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(10);
        }
        int width = this.getWidth();
        int height = this.getHeight();
        Rect[] rects = VideoRecordActivity2.getRect(face, width, height, inw, inh);
        int[] colors = {0xff0000ff, 0xffff0000};
        for (int i = 0; i < rects.length; i++) {
            // Colors alternate by index, blue for even and red for odd.
            paint.setColor(colors[i % 2]);
            Rect rect = rects[i];
            canvas.drawRect(rect.left, rect.top, rect.right, rect.bottom, paint);
        }
    }
}
