// Stand-in for the Tencent Weibo SDK (com.tencent.weibo.sdk.android; the service is closed and the SDK is served nowhere): nothing is authorized and calls fail.
package com.tencent.weibo.sdk.android.network;

/** Receives a Tencent Weibo call's result (a ModelResult). */
public interface HttpCallback {
    void onResult(Object result);
}
