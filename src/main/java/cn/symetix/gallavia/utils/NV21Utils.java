package cn.symetix.gallavia.utils;

/** YUV layout conversions. */
public class NV21Utils {

    /** NV21 (Y plane, then V/U pairs) to NV12 (Y plane, then U/V pairs). */
    public static void NV21ToNV12(byte[] nv21, byte[] nv12, int width, int height) {
        if (nv21 == null || nv12 == null) return;
        int frame = width * height;
        System.arraycopy(nv21, 0, nv12, 0, frame);
        for (int i = frame; i + 1 < frame * 3 / 2; i += 2) {
            nv12[i] = nv21[i + 1];
            nv12[i + 1] = nv21[i];
        }
    }
}
