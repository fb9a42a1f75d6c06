// Stand-in for Tencent TUIKit (com.tencent.qcloud, not served on Maven Central), over the in-process IM stand-in.
package com.tencent.qcloud.tuicore.interfaces;

/** Connection and sign-in events of the IM connection. */
public abstract class TUILoginListener {
    public void onConnecting() {
    }

    public void onConnectSuccess() {
    }

    public void onConnectFailed(int code, String error) {
    }

    public void onKickedOffline() {
    }

    public void onUserSigExpired() {
    }
}
