// Stand-in for the Tencent Weibo SDK (com.tencent.weibo.sdk.android; the service is closed and the SDK is served nowhere): nothing is authorized and calls fail.
package com.tencent.weibo.sdk.android.model;

/** The result of a Tencent Weibo call: success and its JSON object. */
public class ModelResult {
    private final boolean success;
    private final Object obj;
    private final String error;

    public ModelResult(boolean success, Object obj, String error) {
        this.success = success;
        this.obj = obj;
        this.error = error;
    }

    public boolean isSuccess() {
        return success;
    }

    public Object getObj() {
        return obj;
    }

    public String getError() {
        return error;
    }
}
