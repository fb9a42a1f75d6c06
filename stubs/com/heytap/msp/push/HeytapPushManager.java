// Stand-in for the HeyTap (OPPO) push SDK (com.heytap.msp.push, not served on Maven Central): the device has no OPPO push service.
package com.heytap.msp.push;

import android.content.Context;

import com.heytap.msp.push.callback.ICallBackResultService;

/** HeyTap push. Not supported on this device: registration answers with an error code and no id. */
public class HeytapPushManager {
    public static final int ERROR_NOT_SUPPORTED = -2;

    private static ICallBackResultService callback;

    public static boolean isSupportPush() {
        return false;
    }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService cb) {
        callback = cb;
        if (cb != null) cb.onRegister(ERROR_NOT_SUPPORTED, "push not supported");
    }

    public static void unRegister() {
        if (callback != null) callback.onUnRegister(ERROR_NOT_SUPPORTED);
    }
}
