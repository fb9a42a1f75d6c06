package gallavia.cn.egl_test;

public class GPUImage {

    /** Load jni .so on initialization */
    static {
        // Superclass static init runs first, so the library is loaded before any FaceHelper native
        // is called.
        System.loadLibrary("faceu_jni");
    }

    protected long mHandler = 0;
}
