// Stand-in for the DTF face verification SDK (com.dtf.face, a vendor AAR with native code, not served): faces cannot be checked here, so every verification answers "not verified" unless a test's own call says otherwise.
package com.dtf.face.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

/**
 * Starts a face verification. There is no camera face check here: each one ends "not verified", unless a
 * test's own call (answerNext) gives the answer of the next one.
 */
public class DTFacadeBuilder {
    private static Object networkProxy;
    private static DTResponse next;

    /** A test's call: the next verification answers this (once); the ones after it "not verified" again. */
    public static synchronized void answerNext(DTResponse response) {
        next = response;
    }

    private static synchronized DTResponse takeNext() {
        DTResponse r = next;
        next = null;
        return r;
    }

    private DTFacadeBuilder() {
    }

    public static void setNetworkProxy(Object proxy) {
        networkProxy = proxy;
    }

    public static DTFacadeBuilder create(Context context) {
        return new DTFacadeBuilder();
    }

    public void verify(String certifyId, boolean useMsgBox, Map<String, Object> params, IDTCallback callback) {
        DTResponse given = takeNext();
        DTResponse response = given != null ? given : new DTResponse();
        if (given == null) {
            response.code = DTResponse.CODE_NOT_VERIFIED;
            response.msg = "not verified";
            response.reason = "Z1001";
        }
        if (callback != null) new Handler(Looper.getMainLooper()).post(() -> callback.response(response));
    }
}
