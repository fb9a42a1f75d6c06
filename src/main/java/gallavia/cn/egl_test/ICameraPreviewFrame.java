package gallavia.cn.egl_test;

/** Takes camera preview frames (NV21) of the face pipeline with their size and orientation. */
public interface ICameraPreviewFrame {
    void onPreviewFrame(byte[] data, int width, int height, int orientation);
}
