package com.chuanglan.sdk.face.listener;

import com.chuanglan.sdk.face.entity.VerifyResponse;

/** Told the end of a face verification, on the main thread. */
public interface VerifyCallback {
    void onResponse(VerifyResponse verifyResponse);
}
