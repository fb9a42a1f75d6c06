/*
 * Fills its bounds with one parsed colour. On API 21 and above the fill is clipped to a rounded
 * rectangle whose corner radius comes from DisplayUtils.dip2px(3.0f). The clip path is built
 * lazily in draw and rebuilt when the right or bottom edge changes, and reset forces a rebuild at
 * a new size.
 */
package cn.gallavia.blackbeauty.main.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;

import cn.symetix.gallavia.utils.DisplayUtils;

import com.garretra.kshare.KShareApplication;

public class TagDrawable extends Drawable  {
    final int bg;
    final Path path;
    public TagDrawable(String bg) {
        // Color.parseColor throws IllegalArgumentException for an unparsable string, so bad input
        // fails at construction.
        this.bg = Color.parseColor(bg);
        // The path exists only on API 21 and above, where the addRoundRect overload taking plain
        // coordinates is available.
        path = Build.VERSION.SDK_INT >= 21 ? new Path() : null;
    }

    public void reset(int w, int h) {
        setBounds(0, 0, w, h);
        path.reset();
        invalidateSelf();
    }

    private Rect last_rect;

    @Override
    public void draw(Canvas canvas) {
        if (Build.VERSION.SDK_INT >= 21) {
            Rect rect = getBounds();
            if (last_rect != null) {
                if (last_rect.right != rect.right || last_rect.bottom != rect.bottom) {
                    path.reset();
                }
            }
            if (path.isEmpty()) {
                float radioW = DisplayUtils.dip2px(KShareApplication.getInstance(), 3.0f);
                float[] radio = new float[] { radioW, radioW, radioW, radioW, radioW, radioW, radioW, radioW };
                path.addRoundRect(0, 0, rect.right, rect.bottom, radio, Path.Direction.CCW);
                // getBounds() returns the live bounds object, so keep a copy to detect size changes
                last_rect = new Rect(rect);
            }
            canvas.clipPath(path);
        }
        canvas.drawColor(bg);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        // Reported translucent whenever rounded corners are clipped or the colour's alpha is below
        // 255; it is opaque only before API 21 with a fully opaque colour.
        return Build.VERSION.SDK_INT >= 21 || Color.alpha(bg) != 255 ? PixelFormat.TRANSLUCENT : PixelFormat.OPAQUE;
    }
}
