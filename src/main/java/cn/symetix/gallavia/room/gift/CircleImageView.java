/*
 * Clips the drawn image to the largest circle centred in the view, then strokes the border ring
 * just inside that circle. The colour and width setters redraw only when the value actually
 * changes.
 */
package cn.symetix.gallavia.room.gift;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An image view that shows its picture cut to a circle, with an optional border ring of the
 * given colour and width (pixels) drawn over the edge.
 */
public class CircleImageView extends AppCompatImageView {
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mClipPath = new Path();
    private int mBorderColor = Color.TRANSPARENT;
    private int mBorderWidth = 0;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBorderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setBorderColor(int color) {
        if (color == mBorderColor) {
            return;
        }
        mBorderColor = color;
        invalidate();
    }

    public int getBorderColor() {
        return mBorderColor;
    }

    public void setBorderWidth(int width) {
        if (width == mBorderWidth) {
            return;
        }
        mBorderWidth = width;
        invalidate();
    }

    public int getBorderWidth() {
        return mBorderWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        // Before layout, or with a zero-sized side, nothing is drawn at all.
        if (radius <= 0) {
            return;
        }
        mClipPath.reset();
        mClipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        // The clip is saved and restored around the image alone. The border is drawn afterwards
        // without it.
        int save = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
        // The border is skipped while its width is 0 or its colour fully transparent, which are
        // the defaults.
        if (mBorderWidth > 0 && Color.alpha(mBorderColor) != 0) {
            mBorderPaint.setColor(mBorderColor);
            mBorderPaint.setStrokeWidth(mBorderWidth);
            // A stroke is centred on its path, so the ring sits half a width in. Example: radius
            // 50 and width 4 draw the circle at 48, covering 46 to 50, inside the image edge.
            canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mBorderPaint);
        }
    }
}
