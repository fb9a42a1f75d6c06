package com.garretra.kshare.http;

public interface OnKHttpRequestListener {
    void requestFinished(KHttpRequest request);
}
