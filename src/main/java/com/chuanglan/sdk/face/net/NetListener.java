package com.chuanglan.sdk.face.net;

/** Told the answer of a request: its HTTP code and body, or the failure. */
public interface NetListener {
    void onSuccess(int resCode, String response);

    void onFailure(int resCode, String errorMsg);
}
