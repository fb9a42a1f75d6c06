/*
 * Drawable that paints a white, anti-aliased, filled circle with an 8dp radius, centred in a 22dp
 * by 32dp box. The dp sizes are converted to pixels once for each instance.
 */
package cn.symetix.gallavia.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.garretra.kshare.utils.UIUtil;

public class TheumDrawable extends Drawable {

    private int dp22 = UIUtil.getInstance().dp2px(22);
    private int dp32 = UIUtil.getInstance().dp2px(32);
    private int dp8 = UIUtil.getInstance().dp2px(8);

    private Paint paint = new Paint();

    public TheumDrawable() {
        super();

        // draw uses the stored sizes rather than getBounds, so calling setBounds later does not
        // move or scale the circle.
        this.setBounds(0,0,dp22,dp32);
    }

    @Override
    public void draw(Canvas canvas) {
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // For example, if dp2px gives 66, 96 and 24, the centre is at (33, 48) and the radius is
        // 24 px.
        canvas.drawCircle(dp22 * 1.0f/2, dp32 * 1.0f / 2, dp8, paint);
    }

    @Override
    public void setAlpha(int i) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

}
