// Stand-in for okhttputils 2.6 (com.zhy, not served on Maven Central): only what the app calls.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/** Callbacks of one request; all but parseNetworkResponse run on the main thread. */
public abstract class Callback<T> {

    public void onBefore(Request request, int id) {
    }

    public void onAfter(int id) {
    }

    /** Download progress, 0..1 of total bytes. */
    public void inProgress(float progress, long total, int id) {
    }

    /** A 2xx answer is parsed; others go to onError. */
    public boolean validateResponse(Response response, int id) {
        return response.isSuccessful();
    }

    /** Runs on the worker thread. */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
