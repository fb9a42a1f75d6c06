/*
 * Throttles camera preview frames to at most one per interval, shrinks each NV21 frame to a
 * quarter of its width and height, rotated per orientation, and hands it out as JPEG bytes, a
 * Bitmap, or both. A Bitmap overload shares the same timer and produces only JPEG bytes.
 */
package gallavia.cn.egl_test;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.huajiao.jni.LibYuv;
import com.garretra.kshare.utils.ImageUtil;

/*
 * 定时调用处理
 */
public class JPGTimingOutput implements ICameraPreviewFrame {

    private static final int SCALE = 4;

    /**
     * Default 10 s; lastTime starts at construction, so the first frame is accepted only after a
     * full interval.
     */
    private long intervalTime = 10 * 1000l;
    private long lastTime = System.currentTimeMillis();
    private JPGOutputCallback callback;
    private byte[] data_rotate_scale;
    private BitmapOutputCallback bitmapOutputCallback;
    private int lastWidth = 0;
    private int lastHeight = 0;
    Rect rect = null;

    public JPGTimingOutput(JPGOutputCallback callback) {
        this.callback = callback;
    }

    public void setIntervalTime(long intervalTime) {
        this.intervalTime = intervalTime;
    }

    @Override
    public void onPreviewFrame(byte[] data, int width, int height, int orientation) {
        if (System.currentTimeMillis() - lastTime < intervalTime) {
            return;
        }
        lastTime = System.currentTimeMillis();
        int destW = width / SCALE;
        int destH = height / SCALE;
        // The buffer is reallocated only when the input size changes; NV21 takes 1.5 bytes per
        // pixel, e.g. 1280x720 becomes 320x180 and needs 86400 bytes.
        if (lastHeight != height || lastWidth != width) {
            data_rotate_scale = null;
            lastWidth = width;
            lastHeight = height;
            data_rotate_scale = new byte[destW * destH * 3 / 2]; // nv21
        }
        // For 90 or 270 degrees the source width and height are passed swapped.
        if (orientation % 180 == 90) {
            // 竖屏
            LibYuv.turnAndRotation(data, height, width, data_rotate_scale, destW, destH, orientation, 0, 1);
        } else {
            LibYuv.turnAndRotation(data, width, height, data_rotate_scale, destW, destH, orientation, 0, 1);
        }

        // Each callback converts the same buffer separately, and that buffer is overwritten by the
        // next accepted frame.
        if (null != callback) {
            callback.jpgCreated(ImageUtil.nv21ToJpgData(data_rotate_scale, destW, destH));
        }
        if (null != bitmapOutputCallback) {
            bitmapOutputCallback.bitmapCreated(ImageUtil.nv21ToBitmap(data_rotate_scale, destW, destH));
        }
    }

    public void onPreviewFrame(Bitmap outBmp) {
        // Null or empty bitmaps are ignored without resetting the timer.
        if (null != outBmp && outBmp.getByteCount() > 0) {
            if (System.currentTimeMillis() - lastTime < intervalTime) {
                return;
            }
            lastTime = System.currentTimeMillis();
            byte[] data = ImageUtil.bmpToJPGByteArray(outBmp, false);
            if (callback != null) {
                callback.jpgCreated(data);
            }
        }
    }

    public JPGTimingOutput setBitmapOutputCallback(BitmapOutputCallback outputCallback) {
        this.bitmapOutputCallback = outputCallback;
        return this;
    }

    public interface JPGOutputCallback {
        void jpgCreated(byte[] data);
    }

    public interface BitmapOutputCallback {
        void bitmapCreated(Bitmap bitmap);
    }
}
