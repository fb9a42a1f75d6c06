// Stand-in for Tencent TUIKit (com.tencent.qcloud, not served on Maven Central), over the in-process IM stand-in.
package com.tencent.qcloud.tuicore.interfaces;

public class TUILoginConfig {
    private TUILogListener logListener;

    public TUILogListener getLogListener() {
        return logListener;
    }

    public void setLogListener(TUILogListener logListener) {
        this.logListener = logListener;
    }
}
