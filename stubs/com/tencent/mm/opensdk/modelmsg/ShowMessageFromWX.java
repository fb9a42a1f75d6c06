// Stand-in for the WeChat open SDK (a remote sign-in, share and pay service, not rebuilt here; the served jar
// fails the verifier under Robolectric). No WeChat app is installed: nothing is sent, and a response reaches the
// app only when an intent carries one (see IWXAPI.handleIntent).
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public final class ShowMessageFromWX {
    public static final int TYPE = 4;

    private ShowMessageFromWX() {
    }

    public static class Req extends BaseReq {
        public WXMediaMessage message;

        @Override
        public int getType() {
            return TYPE;
        }
    }
}
