// Stand-in for Tencent TUIKit (com.tencent.qcloud, not served on Maven Central), over the in-process IM stand-in.
package com.tencent.qcloud.tuicore.interfaces;

/** Hears the SDK's log lines. */
public abstract class TUILogListener {
    public void onLog(int logLevel, String logContent) {
    }
}
