package com.gallavia.douyin.camera;

/** The outcome of opening a camera. */
public interface CameraListener {
    void onOpenSuccess();

    void onOpenFail();
}
