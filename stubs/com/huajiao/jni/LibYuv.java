// Stand-in for the huajiao face/effects library (com.huajiao, native code, not served): no face tracker here (no face is found); LibYuv converts frames in plain Java; Accelerometer reads the real sensor.
package com.huajiao.jni;

/** Frame conversions (plain Java in place of the native library). */
public class LibYuv {
    public static void init() {
    }

    /** RGBA (4 bytes a pixel) to NV21 (BT.601 limited range). */
    public static void RGBAToNv21(byte[] rgba, byte[] nv21, int width, int height) {
        int frame = width * height;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int p = (j * width + i) * 4;
                int r = rgba[p] & 0xff, g = rgba[p + 1] & 0xff, b = rgba[p + 2] & 0xff;
                nv21[j * width + i] = (byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((j & 1) == 0 && (i & 1) == 0) {
                    int uv = frame + (j >> 1) * width + (i & ~1);
                    nv21[uv] = (byte) clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    nv21[uv + 1] = (byte) clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
    }

    /**
     * Turns an NV21 frame by rotation degrees (0, 90, 180, 270) and scales it to dstW x dstH
     * (nearest pixel); mirror 1 flips it left to right. The last flag is not used.
     */
    public static void turnAndRotation(byte[] src, int srcW, int srcH, byte[] dst, int dstW, int dstH,
                                       int rotation, int mirror, int unused) {
        int rot = ((rotation % 360) + 360) % 360;
        boolean swap = rot == 90 || rot == 270;
        int rw = swap ? srcH : srcW;
        int rh = swap ? srcW : srcH;
        int srcFrame = srcW * srcH;
        int dstFrame = dstW * dstH;
        for (int y = 0; y < dstH; y++) {
            for (int x = 0; x < dstW; x++) {
                int rx = x * rw / dstW;
                int ry = y * rh / dstH;
                if (mirror == 1) rx = rw - 1 - rx;
                int[] s = source(rx, ry, rot, srcW, srcH);
                dst[y * dstW + x] = src[s[1] * srcW + s[0]];
                if ((y & 1) == 0 && (x & 1) == 0) {
                    int si = srcFrame + (s[1] >> 1) * srcW + (s[0] & ~1);
                    int di = dstFrame + (y >> 1) * dstW + (x & ~1);
                    if (si + 1 < src.length && di + 1 < dst.length) {
                        dst[di] = src[si];
                        dst[di + 1] = src[si + 1];
                    }
                }
            }
        }
    }

    /** The source pixel of pixel (x, y) of the turned frame. */
    private static int[] source(int x, int y, int rot, int srcW, int srcH) {
        switch (rot) {
            case 90:
                return new int[]{y, srcH - 1 - x};
            case 180:
                return new int[]{srcW - 1 - x, srcH - 1 - y};
            case 270:
                return new int[]{srcW - 1 - y, x};
            default:
                return new int[]{x, y};
        }
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }
}
