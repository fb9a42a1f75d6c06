/*
 * Blurs a bitmap into a Drawable in one of two ways: BoxBlurFilter runs a CPU box blur after
 * shrinking large input, and blurBitmap uses RenderScript's built-in blur. In BoxBlurFilter, each
 * one-dimensional pass writes its output transposed, so passes run in pairs that restore the
 * orientation. The static bitmap and drawable fields hold the latest result for every caller.
 * BoxBlurFilter and recyclingBitmip both recycle the stored bitmap, so a Drawable from an earlier
 * call must not be drawn afterwards.
 */
package com.garretra.kshare.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.garretra.kshare.KShareApplication;

/**
 * function:图像高斯模糊
 */
public class DrawableGaosi {
    private static Drawable drawable;
    private static final float MAX_SIZE = 360f * 480f;
    private static final int MAX_HEIGHT = 480;
    private static final int MAX_Width = 360;
    private static Bitmap bitmap;
    private static Bitmap origin;
    private static float hRadius = 5;
    private static float vRadius = 5;
    private static int iterations = 5;


    /**
     * 模糊算法的执行过程就是：遍历每个像素，并把像素的RGB值设置为周围
     * 像素的平均RGB值
     *
     * @param view 原图
     * @return 模糊后的图片
     */
    public static Drawable BoxBlurFilter(Bitmap view) {
        int width = view.getWidth();
        int height = view.getHeight();
        // scale is an area ratio but is applied to both axes, so the area shrinks by scale
        // squared. For example, 720x960 (691200 pixels) gives a scale of 0.25 and a 180x240 result
        // of 43200 pixels; images at or below MAX_SIZE keep their size.
        float scale = MAX_SIZE / (width * height);
        origin = view;
        if (scale < 1) {
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            origin = Bitmap.createBitmap(view, 0, 0, width, height, matrix, true);
            width = origin.getWidth();
            height = origin.getHeight();
        }

        int picLen = width * height;
        int[] pix = new int[picLen];
        int[] srcTmp = new int[picLen];
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        origin.getPixels(pix, 0, width, 0, 0, width, height);
        for (int i = 0; i < iterations; i++) {
            // blur writes its result transposed, so the second call swaps width and height to blur
            // the other axis and transpose back. pix and srcTmp alternate as source and target.
            blur(pix, srcTmp, width, height, hRadius);
            blur(srcTmp, pix, height, width, vRadius);
        }
        // Only the fractional part of the radius is used here. With the default radius of 5, that
        // part is 0, so these two calls just copy the pixels through a transpose and back, leaving
        // pix unchanged.
        blurFractional(pix, srcTmp, width, height, (float) hRadius);
        blurFractional(srcTmp, pix, height, width, (float) vRadius);

        bitmap.setPixels(pix, 0, width, 0, 0, width, height);
        if (drawable != null) {
            drawable = null;
        }
        drawable = new BitmapDrawable(bitmap);
        return drawable;
    }

    /**
     * 回收图片
     */
    public static void recyclingBitmip() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        if (drawable != null) {
            drawable = null;
        }

    }


    // 一维盒式模糊,结果按列写入outpix,即输出为转置后的图像
    public static void blur(int[] pix, int[] outpix, int w, int h, float radius) {
        int wm = w - 1;
        int r = (int) radius;
        int divsum = 2 * r + 1;

        // A lookup table of averages: dv[s] = s / divsum for every sum up to 256 * divsum - 1.
        // With radius 5, divsum is 11 and the largest channel sum is 255 * 11 = 2805, which falls
        // inside the 2816 entries.
        int[] dv = new int[256 * divsum];
        for (int i = 0; i < 256 * divsum; i++) {
            dv[i] = (i / divsum);
        }

        int yw = 0;

        for (int y = 0; y < h; y++) {
            int asum = 0;
            int rsum = 0;
            int gsum = 0;
            int bsum = 0;
            // The first window of each row reaches r pixels past both ends; clamp repeats the edge
            // pixel, so for r = 5, index -5 reads pixel 0.
            for (int i = -r; i <= r; i++) {
                int p = pix[yw + clamp(i, 0, wm)];
                asum += (p >> 24) & 0xff;
                rsum += (p >> 16) & 0xff;
                gsum += (p >> 8) & 0xff;
                bsum += p & 0xff;
            }

            int yi = y;
            for (int x = 0; x < w; x++) {
                // 把像素数组赋值成平均值
                outpix[yi] = (dv[asum] << 24) | (dv[rsum] << 16) | (dv[gsum] << 8) | dv[bsum];

                int p1 = x + r + 1;
                if (p1 > wm) {
                    p1 = wm;
                }
                int p2 = x - r;
                if (p2 < 0) {
                    p2 = 0;
                }
                int pin = pix[yw + p1];
                int pout = pix[yw + p2];

                // 加上进入窗口的像素,减去离开窗口的像素
                asum += (pin >> 24 & 0xff) - (pout >> 24 & 0xff);
                // In Java, subtraction binds tighter than >>, so the difference is what gets
                // shifted, and the arithmetic shift keeps its sign. For example, red 0x10 entering
                // and red 0x30 leaving gives (0x100000 - 0x300000) >> 16 = -32.
                rsum += (pin & 0x00ff0000) - (pout & 0x00ff0000) >> 16;
                gsum += (pin & 0x0000ff00) - (pout & 0x0000ff00) >> 8;
                bsum += (pin & 0x000000ff) - (pout & 0x000000ff);

                // Stepping by h moves down one column of the transposed output, whose rows are h
                // pixels wide.
                yi += h;
            }
            yw += w;
        }

    }


    // 处理半径的小数部分,结果同样按列写入outpix
    public static void blurFractional(int[] pix, int[] outpix,
                                      int w, int h, float radius) {
        radius -= (int) radius;
        float f = 1.0f / (1 + 2 * radius);
        int ioffset = 0;
        for (int y = 0; y < h; y++) {
            int moffset = y;
            // The first and last pixels of each row are copied without blurring because each lacks
            // a neighbour on one side.
            outpix[moffset] = pix[ioffset];
            moffset += h;

            for (int x = 1; x < w - 1; x++) {
                int i = ioffset + x;
                int p0 = pix[i - 1];
                int p = pix[i];
                int p1 = pix[i + 1];
                // Each channel is (p + (p0 + p1) * fraction) * f, with weights that sum to 1. For
                // example, with a fraction of 0.5, f is 0.5, so a centre of 100 between neighbours
                // of 0 and 0 becomes 50.
                int a = (int) ((((p >> 24) & 0xff) + (int) ((((p0 >> 24) & 0xff) + ((p1 >> 24) & 0xff)) * radius)) * f);
                int r = (int) ((((p >> 16) & 0xff) + (int) ((((p0 >> 16) & 0xff) + ((p1 >> 16) & 0xff)) * radius)) * f);
                int g = (int) ((((p >> 8) & 0xff) + (int) ((((p0 >> 8) & 0xff) + ((p1 >> 8) & 0xff)) * radius)) * f);
                int b = (int) (((p & 0xff) + (int) (((p0 & 0xff) + (p1 & 0xff)) * radius)) * f);

                outpix[moffset] = (a << 24) | (r << 16) | (g << 8) | b;
                moffset += h;
            }

            outpix[moffset] = pix[ioffset + w - 1];

            ioffset += w;
        }
    }


    public static Drawable blurBitmap(Bitmap bitmap) {
        Bitmap outBitmap = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        RenderScript rs = RenderScript.create(KShareApplication.getInstance()
                .getApplicationContext());
        ScriptIntrinsicBlur overlayScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation overlayInAllocation = Allocation.createFromBitmap(rs, bitmap);
        Allocation overlayOutAllocation = Allocation.createFromBitmap(rs, outBitmap);
        // 25 is the largest radius ScriptIntrinsicBlur accepts.
        overlayScript.setRadius(25f);
        overlayScript.setInput(overlayInAllocation);
        overlayScript.forEach(overlayOutAllocation);
        overlayOutAllocation.copyTo(outBitmap);
        // The input bitmap is recycled here, so the caller must not draw or read it after this
        // call. The result lives in outBitmap, which the static bitmap field does not track, so
        // recyclingBitmip leaves it alone.
        bitmap.recycle();
        rs.destroy();
        drawable = new BitmapDrawable(outBitmap);
        return drawable;
    }


    public static int clamp(int x, int a, int b) {
        return (x < a) ? a : (x > b) ? b : x;
    }

}
