/*
 * Draws one rounded rectangle up to three times, in order: shadow, fill, then stroke. The
 * rectangle is the bounds shrunk by the room the shadow needs. setShadowDrawable builds the
 * drawable, switches the view to a software layer and sets it as the background. Every bounds
 * change recomputes the inner rectangle and the fill shader, so the gradient always spans the
 * current width. The corner radius is half the shorter side for SHAPE_CIRCLE, else the fixed
 * shapeRadius.
 */
package cn.symetix.gallavia.room.game.tibao.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.view.View;

/**
 * Background of the ti/bao (PK) bars: a shape (SHAPE_ROUND: rectangle with rounded corners,
 * SHAPE_CIRCLE: fully rounded ends) filled with a left-to-right gradient of the given colors, an
 * optional stroke, and a soft shadow of shadowColor around it.
 */
public class ShadowDrawable extends Drawable {

    public static final int SHAPE_ROUND = 1;
    public static final int SHAPE_CIRCLE = 2;

    private final Paint mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mShape;
    private final int mShapeRadius;
    private final int mShadowRadius;
    private final int mOffset;
    private final int[] mBgColor;
    private final int mStrokeWidth;
    private final RectF mRect = new RectF();

    private ShadowDrawable(int shape, int[] bgColor, int shapeRadius, int shadowColor, int shadowRadius,
                           int strokeColor, int strokeWidth, int offset) {
        mShape = shape;
        mBgColor = bgColor;
        mShapeRadius = shapeRadius;
        mShadowRadius = shadowRadius;
        mOffset = offset;
        mStrokeWidth = strokeWidth;
        // The shadow paint itself is transparent, so only its shadow layer shows. The fill drawn
        // afterwards covers the shape's interior.
        mShadowPaint.setColor(android.graphics.Color.TRANSPARENT);
        if (shadowRadius > 0) {
            // The shadow is moved only vertically, by offset. Without a positive radius no shadow
            // layer is set.
            mShadowPaint.setShadowLayer(shadowRadius, 0, offset, shadowColor);
        }
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeWidth(strokeWidth);
        mStrokePaint.setColor(strokeColor);
    }

    public static void setShadowDrawable(View view, int shape, int[] bgColor, int shadowColor, int shadowRadius,
                                         int strokeColor, int strokeWidth) {
        // In this short form the radius and offset are 0. SHAPE_ROUND therefore gets square
        // corners; only SHAPE_CIRCLE rounds here.
        setShadowDrawable(view, shape, bgColor, 0, shadowColor, shadowRadius, strokeColor, strokeWidth, 0);
    }

    public static void setShadowDrawable(View view, int shape, int[] bgColor, int shapeRadius, int shadowColor,
                                         int shadowRadius, int strokeColor, int strokeWidth, int offset) {
        if (view == null) {
            return;
        }
        ShadowDrawable drawable = new ShadowDrawable(shape, bgColor, shapeRadius, shadowColor, shadowRadius,
                strokeColor, strokeWidth, offset);
        // The shadow layer of a Paint draws only in software.
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ViewCompat.setBackground(view, drawable);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Example: with shadowRadius 6 and offset -2, the inset is 8 on every side. Bounds of
        // 100x40 then give an 84x24 rectangle, leaving room for the shadow all round.
        int inset = mShadowRadius + Math.abs(mOffset);
        mRect.set(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset);
        if (mBgColor != null && mBgColor.length > 1) {
            // Two or more colours form a horizontal gradient along the rectangle's top edge,
            // spread evenly since positions are null. One colour is a flat fill. For null or empty
            // arrays the fill paint is left unchanged.
            mBgPaint.setShader(new LinearGradient(mRect.left, mRect.top, mRect.right, mRect.top, mBgColor, null,
                    Shader.TileMode.CLAMP));
        } else if (mBgColor != null && mBgColor.length == 1) {
            mBgPaint.setShader(null);
            mBgPaint.setColor(mBgColor[0]);
        }
    }

    private float radius() {
        // Example: an 84x24 rectangle with SHAPE_CIRCLE gets radius 12, so both ends are half
        // circles.
        return mShape == SHAPE_CIRCLE ? Math.min(mRect.width(), mRect.height()) / 2f : mShapeRadius;
    }

    @Override
    public void draw(Canvas canvas) {
        float r = radius();
        if (mShadowRadius > 0) {
            canvas.drawRoundRect(mRect, r, r, mShadowPaint);
        }
        canvas.drawRoundRect(mRect, r, r, mBgPaint);
        if (mStrokeWidth > 0) {
            canvas.drawRoundRect(mRect, r, r, mStrokePaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha reaches all three paints, but the colour filter reaches only the fill.
        mBgPaint.setAlpha(alpha);
        mShadowPaint.setAlpha(alpha);
        mStrokePaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mBgPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent, since the shadow margin and the rounded corners leave
        // see-through pixels.
        return PixelFormat.TRANSLUCENT;
    }
}
