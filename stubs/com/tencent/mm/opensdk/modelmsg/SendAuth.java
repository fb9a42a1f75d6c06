// Stand-in for the WeChat open SDK (a remote sign-in, share and pay service, not rebuilt here; the served jar
// fails the verifier under Robolectric). No WeChat app is installed: nothing is sent, and a response reaches the
// app only when an intent carries one (see IWXAPI.handleIntent).
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public final class SendAuth {
    public static final int TYPE = 1;

    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;

        @Override
        public int getType() {
            return TYPE;
        }
    }

    public static class Resp extends BaseResp {
        public String code;
        public String state;

        @Override
        public int getType() {
            return TYPE;
        }
    }
}
