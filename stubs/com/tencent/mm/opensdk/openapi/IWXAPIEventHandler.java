// Stand-in for the WeChat open SDK (a remote sign-in, share and pay service, not rebuilt here; the served jar
// fails the verifier under Robolectric). No WeChat app is installed: nothing is sent, and a response reaches the
// app only when an intent carries one (see IWXAPI.handleIntent).
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
