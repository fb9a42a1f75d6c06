/*
 * Wraps a camera2 capture request and its session with a callback so the pair can be posted as a
 * plain Runnable; running it hands both objects to the callback's onBuffered method.
 */
package com.tencent.liteav.videoproducer.capture.session;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;

final class CaptureSessionTask implements Runnable {
    private final CaptureSessionCallback callback;
    private final CaptureRequest         request;
    private final CameraCaptureSession   session;

    private CaptureSessionTask(CaptureSessionCallback callback, CaptureRequest request, CameraCaptureSession session) {
        this.callback = callback;
        this.request = request;
        this.session = session;
    }

    /**
     * The constructor is private, so this is the only way to build a task, and the result is typed
     * as Runnable because callers only need to post it.
     */
    public static Runnable create(CaptureSessionCallback callback,
                                  CaptureRequest request, CameraCaptureSession session) {
        return new CaptureSessionTask(callback, request, session);
    }

    @Override
    public final void run() {
        callback.onBuffered(request, session);
    }
}
