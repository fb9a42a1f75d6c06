/*
 * Oval shape that ignores the paint passed to draw. It draws a transparent circle with its own
 * paint, carrying a 2dp shadow, so only the shadow around the shape's rect is visible.
 */
package cn.symetix.gallavia.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.shapes.OvalShape;

import com.garretra.kshare.utils.UIUtil;

public class TheumShape extends OvalShape {

    private int dp2 = UIUtil.getInstance().dp2px(2);
    private Paint mShadowPaint;

    public TheumShape() {

        mShadowPaint = new Paint();
        mShadowPaint.setColor(0x00000000);
        mShadowPaint.setAntiAlias(true);
        mShadowPaint.setStyle(Paint.Style.FILL);
        // Zero x and y offsets spread the blur evenly on all sides, with a blur radius of 2dp.
        mShadowPaint.setShadowLayer(dp2,0,0, Color.parseColor("#29000000"));


    }

    @Override
    public void draw(Canvas canvas, Paint paint) {

        RectF rectF = rect();



        // The radius is half the shorter side, so a 40 by 30 px rect gives a 15 px circle centred
        // in it.
        canvas.drawCircle(rectF.centerX(), rectF.centerY(), Math.min(rectF.width(), rectF.height()) / 2, mShadowPaint);
    }


}
