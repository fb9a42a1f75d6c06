package com.chuanglan.sdk.face.listener;

/** Told what the user did on the privacy agreement page: agreed and started, or went back. */
public interface PrivacyCallback {
    void onStart();

    void onBack();
}
