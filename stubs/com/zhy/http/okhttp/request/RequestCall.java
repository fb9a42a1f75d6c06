// Stand-in for okhttputils 2.6 (com.zhy, not served on Maven Central): only what the app calls.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Request;

/** One built request; execute() runs it asynchronously on OkHttp's client. */
public class RequestCall {
    private final Request request;
    private final int id;

    public RequestCall(String url, Object tag, int id) {
        Request.Builder builder = new Request.Builder().url(url).get();
        if (tag != null) {
            builder.tag(tag);
        }
        this.request = builder.build();
        this.id = id;
    }

    public Request getRequest() {
        return request;
    }

    public void execute(Callback<?> callback) {
        OkHttpUtils.getInstance().execute(this, callback, id);
    }
}
