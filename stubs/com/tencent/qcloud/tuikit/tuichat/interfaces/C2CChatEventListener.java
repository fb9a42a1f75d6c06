// Stand-in for Tencent TUIKit (com.tencent.qcloud, not served on Maven Central), over the in-process IM stand-in.
package com.tencent.qcloud.tuikit.tuichat.interfaces;

import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

/** Hears the messages that reach the logged-in user. */
public abstract class C2CChatEventListener {
    public void onRecvNewMessage(TUIMessageBean message) {
    }

    public void handleRevoke(String msgID) {
    }
}
