package gallavia.cn.egl_test;

/** Told when the camera of the face pipeline has started sending frames. */
public interface OnCameraListener {
    void onCameraStarted();
}
