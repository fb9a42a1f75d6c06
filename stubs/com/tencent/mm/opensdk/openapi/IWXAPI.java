// Stand-in for the WeChat open SDK (a remote sign-in, share and pay service, not rebuilt here; the served jar
// fails the verifier under Robolectric). No WeChat app is installed: nothing is sent, and a response reaches the
// app only when an intent carries one (see IWXAPI.handleIntent).
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    int getWXAppSupportAPI();

    boolean sendReq(BaseReq req);

    /**
     * Hands the response or request an intent carries to the handler. Extras: "wx_resp_type" (SendAuth.TYPE for a
     * sign-in, any other number for a share), "wx_resp_errcode", "wx_resp_code"; or "wx_req_type"
     * (ShowMessageFromWX.TYPE) with "wx_ext_info". False when the intent carries neither.
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
