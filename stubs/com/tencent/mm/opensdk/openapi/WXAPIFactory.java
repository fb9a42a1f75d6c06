// Stand-in for the WeChat open SDK (a remote sign-in, share and pay service, not rebuilt here; the served jar
// fails the verifier under Robolectric). No WeChat app is installed: nothing is sent, and a response reaches the
// app only when an intent carries one (see IWXAPI.handleIntent).
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

/**
 * Builds an IWXAPI that talks to no WeChat app. The WeChat SDK checks for the installed app and
 * hands it requests, but here isWXAppInstalled always gives false, and sendReq sends nothing and
 * gives false. handleIntent builds a response or request only from the intent extras named in
 * IWXAPI.
 */
public final class WXAPIFactory {
    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, true);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override public boolean registerApp(String id) { return true; }

            @Override public boolean isWXAppInstalled() { return false; }

            @Override public int getWXAppSupportAPI() { return 0; }

            @Override public boolean sendReq(BaseReq req) { return false; }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || handler == null)
                    return false;
                if (intent.hasExtra("wx_resp_type")) {
                    int type = intent.getIntExtra("wx_resp_type", 0);
                    BaseResp resp;
                    if (type == SendAuth.TYPE) {
                        SendAuth.Resp auth = new SendAuth.Resp();
                        auth.code = intent.getStringExtra("wx_resp_code");
                        resp = auth;
                    } else {
                        resp = new BaseResp() {
                            @Override public int getType() { return type; }
                        };
                    }
                    resp.errCode = intent.getIntExtra("wx_resp_errcode", BaseResp.ErrCode.ERR_USER_CANCEL);
                    resp.errStr = intent.getStringExtra("wx_resp_errstr");
                    handler.onResp(resp);
                    return true;
                }
                if (intent.getIntExtra("wx_req_type", 0) == ShowMessageFromWX.TYPE) {
                    ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
                    req.message = new WXMediaMessage(new WXAppExtendObject(intent.getStringExtra("wx_ext_info")));
                    handler.onReq(req);
                    return true;
                }
                return false;
            }
        };
    }
}
