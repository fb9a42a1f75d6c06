// Stand-in for the Kwai open SDK (com.kwai.opensdk, not served on Maven Central): the Kwai app is not available here, so every share is answered "not installed".
package com.kwai.opensdk.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.kwai.opensdk.sdk.model.base.BaseReq;
import com.kwai.opensdk.sdk.model.base.BaseResp;
import com.kwai.opensdk.sdk.model.base.OpenSdkConfig;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/** The Kwai API. The Kwai app is not installed here: each request is answered -1005 to the listeners. */
public class KwaiOpenAPI implements IKwaiOpenAPI {
    private final List<IKwaiAPIEventListener> listeners = new CopyOnWriteArrayList<>();
    private final String sessionId = UUID.randomUUID().toString();
    private OpenSdkConfig config;

    public KwaiOpenAPI(Context context) {
    }

    @Override
    public void setOpenSdkConfig(OpenSdkConfig config) {
        this.config = config;
    }

    @Override
    public void addKwaiAPIEventListerer(IKwaiAPIEventListener listener) {
        if (listener != null) listeners.add(listener);
    }

    @Override
    public String getOpenAPISessionId() {
        return sessionId;
    }

    @Override
    public boolean isAppSupportUri(Context context, BaseReq req) {
        return false;
    }

    @Override
    public boolean sendReq(BaseReq req, Activity activity) {
        BaseResp resp = new BaseResp();
        resp.errorCode = BaseResp.ERR_APP_NOT_INSTALLED;
        resp.errorMsg = "Kwai is not installed";
        resp.transaction = req == null ? null : req.transaction;
        new Handler(Looper.getMainLooper()).post(() -> {
            for (IKwaiAPIEventListener l : listeners) l.onRespResult(resp);
        });
        return false;
    }
}
