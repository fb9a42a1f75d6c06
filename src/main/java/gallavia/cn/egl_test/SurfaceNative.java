/*
 * Wraps a native EGL surface whose state is reached through mHandler. The constructor calls native
 * init(0) and throws RuntimeException when it returns false. Callers then create a window or
 * offscreen surface, make it current and swap buffers. Finalize warns and calls release as a
 * fallback.
 */
package gallavia.cn.egl_test;

import android.util.Log;
import android.view.Surface;

public class SurfaceNative {
    private static final String TAG = "SurfaceNative";

    static {
            System.loadLibrary("faceu_jni");
    }
    /**
     * Private, and no Java line writes it, so only native code sets it.
     */
    private long mHandler = 0;

    private native boolean init(int flags);

    public native void release();

    public native boolean createWindowSurface(Surface surface);

    public native boolean createOffscreenSurface(int width, int height);

    public native boolean makeCurrentReadFrom(Surface surface);

    public native boolean makeCurrent();

    public native boolean swapBuffers();

    public native boolean releaseSurface();

    public native String getErrorString();

    public native int getWidth();

    public native int getHeight();

    public SurfaceNative() {
        if (!init(0)) {
            throw new RuntimeException("Unable to initialize SurfaceNative");
        }
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            Log.w(TAG, "WARNING: EglCore was not explicitly released -- state may be leaked");
            release();
        } finally {
            // The finally block runs super.finalize even if release throws.
            super.finalize();
        }
    }
}
