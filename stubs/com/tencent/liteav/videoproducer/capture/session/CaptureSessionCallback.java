// Stand-in for a class of older LiteAV builds (com.tencent.liteav.videoproducer.capture.session; the served LiteAVSDK_TRTC 13.2 no longer has this package): the callback the checked-in CaptureSessionTask runs.
package com.tencent.liteav.videoproducer.capture.session;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;

/** Told that a capture request of a session has its buffer. */
interface CaptureSessionCallback {
    void onBuffered(CaptureRequest request, CameraCaptureSession session);
}
