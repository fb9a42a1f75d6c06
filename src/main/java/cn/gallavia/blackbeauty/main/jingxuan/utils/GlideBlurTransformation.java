package cn.gallavia.blackbeauty.main.jingxuan.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.garretra.kshare.utils.DrawableGaosi;

import java.security.MessageDigest;

/**
 * Glide transformation that blurs a picture (room card and live-room backgrounds): the bitmap is
 * scaled down by SAMPLING and box-blurred with RADIUS in both directions (DrawableGaosi.blur).
 */
public class GlideBlurTransformation extends BitmapTransformation {

    private static final String ID = "cn.gallavia.blackbeauty.main.jingxuan.utils.GlideBlurTransformation";
    private static final int SAMPLING = 4;
    private static final float RADIUS = 10f;

    public GlideBlurTransformation(Context context) {
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int w = Math.max(1, toTransform.getWidth() / SAMPLING);
        int h = Math.max(1, toTransform.getHeight() / SAMPLING);
        Bitmap small = Bitmap.createScaledBitmap(toTransform, w, h, true);
        int[] pix = new int[w * h];
        int[] tmp = new int[w * h];
        small.getPixels(pix, 0, w, 0, 0, w, h);
        // Each pass blurs along rows and writes the result transposed, so two passes blur both ways.
        DrawableGaosi.blur(pix, tmp, w, h, RADIUS);
        DrawableGaosi.blur(tmp, pix, h, w, RADIUS);
        Bitmap result = pool.get(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pix, 0, w, 0, 0, w, h);
        if (small != toTransform) {
            small.recycle();
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlideBlurTransformation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(CHARSET));
    }
}
