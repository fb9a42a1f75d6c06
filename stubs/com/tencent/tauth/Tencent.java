// Stand-in for the QQ open SDK (com.tencent.tauth / com.tencent.mobileqq.openpay, not served on Maven Central): QQ is not available here, so shares fail and payments are not made.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/** The QQ client entry. There is no QQ app to hand a share to: every share reports an error. */
public class Tencent {
    public static final int ERROR_QQ_NOT_AVAILABLE = -6;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public String getAppId() {
        return appId;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(ERROR_QQ_NOT_AVAILABLE, "QQ is not available", "share not sent"));
        }
    }
}
