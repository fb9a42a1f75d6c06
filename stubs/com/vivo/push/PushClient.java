// Stand-in for the vivo push SDK (com.vivo.push, not served on Maven Central): there is no vivo push service here, so nothing registers and there is no token.
package com.vivo.push;

import android.content.Context;

import com.vivo.push.util.VivoPushException;

/** The vivo push client. The device has no vivo push service: every call reports "not supported". */
public class PushClient {
    /** The state code for a device without the vivo push service. */
    public static final int STATE_NOT_SUPPORTED = 101;

    private static final PushClient instance = new PushClient();

    public static PushClient getInstance(Context context) {
        return instance;
    }

    public void initialize() throws VivoPushException {
    }

    public void turnOnPush(IPushActionListener listener) {
        if (listener != null) listener.onStateChanged(STATE_NOT_SUPPORTED);
    }

    public void turnOffPush(IPushActionListener listener) {
        if (listener != null) listener.onStateChanged(STATE_NOT_SUPPORTED);
    }

    public void bindAlias(String alias, IPushActionListener listener) {
        if (listener != null) listener.onStateChanged(STATE_NOT_SUPPORTED);
    }

    public void unBindAlias(String alias, IPushActionListener listener) {
        if (listener != null) listener.onStateChanged(STATE_NOT_SUPPORTED);
    }

    /** No registration, no id. */
    public String getRegId() {
        return null;
    }
}
