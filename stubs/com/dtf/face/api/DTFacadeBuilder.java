// Stand-in for the DTF face verification SDK (com.dtf.face, a vendor AAR with native code, not served): faces cannot be checked here, so every verification answers "not verified".
package com.dtf.face.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

/** Starts a face verification. There is no camera face check here: each one ends "not verified". */
public class DTFacadeBuilder {
    private static Object networkProxy;

    private DTFacadeBuilder() {
    }

    public static void setNetworkProxy(Object proxy) {
        networkProxy = proxy;
    }

    public static DTFacadeBuilder create(Context context) {
        return new DTFacadeBuilder();
    }

    public void verify(String certifyId, boolean useMsgBox, Map<String, Object> params, IDTCallback callback) {
        DTResponse response = new DTResponse();
        response.code = DTResponse.CODE_NOT_VERIFIED;
        response.msg = "not verified";
        response.reason = "Z1001";
        if (callback != null) new Handler(Looper.getMainLooper()).post(() -> callback.response(response));
    }
}
