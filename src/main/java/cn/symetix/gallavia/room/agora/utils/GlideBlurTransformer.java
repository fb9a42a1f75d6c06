/*
 * Blurs a bitmap for Glide in two stages: transform draws the source into a pooled ARGB_8888
 * bitmap shrunk by the sampling factor, then blur runs a row pass and a column pass of box
 * averaging over its pixels. Equality, hash and disk cache key all use both radius and sampling.
 */
package cn.symetix.gallavia.room.agora.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * A Glide transformation that blurs the picture (the room's blurred cover background): the
 * picture is scaled down by sampling, then box-blurred with the given radius (up to 25).
 */
public class GlideBlurTransformer extends BitmapTransformation {
    private static final String ID = "cn.symetix.gallavia.room.agora.utils.GlideBlurTransformer";
    private final int radius;
    private final int sampling;

    public GlideBlurTransformer(Context context, int radius, int sampling) {
        // Radius is kept in 1..25 and sampling is at least 1, so radius 40 becomes 25, and
        // sampling 0 becomes 1, which keeps the divisions in transform from dividing by zero.
        this.radius = Math.max(1, Math.min(25, radius));
        this.sampling = Math.max(1, sampling);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Each side is divided by sampling but never below 1 pixel, so 1080x1920 with sampling 4
        // gives 270x480; the result stays this reduced size.
        int width = Math.max(1, toTransform.getWidth() / sampling);
        int height = Math.max(1, toTransform.getHeight() / sampling);
        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(1f / sampling, 1f / sampling);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(toTransform, 0, 0, paint);
        return blur(bitmap, radius);
    }

    /** Two passes (rows, then columns) of a box blur over the pixels. */
    static Bitmap blur(Bitmap bitmap, int r) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        // The row pass writes into tmp and the column pass reads tmp and writes back into pix, so
        // the two buffers must stay separate.
        boxPass(pix, tmp, w, h, r, true);
        boxPass(tmp, pix, w, h, r, false);
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    private static void boxPass(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < len; i++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                // The window is clipped to the line, and n counts only in-range pixels: with r 2,
                // i 0 averages 3 pixels and a middle position 5. n is never 0, since k equal to i
                // is always included.
                for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
                    int p = horizontal ? in[l * w + k] : in[k * w + l];
                    a += p >>> 24;
                    red += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    n++;
                }
                int idx = horizontal ? l * w + i : i * w + l;
                out[idx] = ((a / n) << 24) | ((red / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlideBlurTransformer && ((GlideBlurTransformer) o).radius == radius
                && ((GlideBlurTransformer) o).sampling == sampling;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + radius * 1000 + sampling * 10;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The underscore keeps pairs apart in the key, so radius 2 with sampling 54 gives "2_54"
        // while radius 25 with sampling 4 gives "25_4".
        messageDigest.update((ID + radius + "_" + sampling).getBytes(Charset.forName("UTF-8")));
    }
}
