// Stand-in for the Kwai open SDK (com.kwai.opensdk, not served on Maven Central): the Kwai app is not available here, so every share is answered "not installed".
package com.kwai.opensdk.sdk.openapi;

import android.app.Activity;
import android.content.Context;

import com.kwai.opensdk.sdk.model.base.BaseReq;
import com.kwai.opensdk.sdk.model.base.OpenSdkConfig;

/** Talks to the Kwai app. */
public interface IKwaiOpenAPI {
    void setOpenSdkConfig(OpenSdkConfig config);

    void addKwaiAPIEventListerer(IKwaiAPIEventListener listener);

    String getOpenAPISessionId();

    boolean isAppSupportUri(Context context, BaseReq req);

    boolean sendReq(BaseReq req, Activity activity);
}
