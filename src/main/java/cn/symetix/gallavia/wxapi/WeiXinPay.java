/*
 * Starts in-app payment through the QQ wallet or WeChat Pay from an order JSON string given by the
 * caller. payQpay checks that QQ is installed and supports the pay API, then fills a PayApi
 * request from the JSON. pay parses the JSON into GetPrepayIdResult, and on success sendPayReq
 * checks WeChat's install and API level before sending a PayReq. Every failure before a request is
 * sent broadcasts weixin_pay_fail_broadcast and shows a toast, so a waiting screen gets a signal;
 * the outcome of a sent request is not reported here.
 */
package cn.symetix.gallavia.wxapi;

import android.app.Activity;
import android.content.Intent;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.ULog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.pay.PayApi;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiXinPay {
    private static final String TAG = WeiXinPay.class.getName();

    public static void payQpay(Activity context, String param) {
        // The same app id also builds the callback scheme below, as "qwallet" followed by the id.
        String mAppId = "YOUR_QQ_APP_ID";
        IOpenApi api = OpenApiFactory.getInstance(context, mAppId);
        boolean isMQQSupportPay = api.isMobileQQInstalled();
        if (isMQQSupportPay == false){
            // 本机未安装手机QQ，请安装手机QQ
            context.sendBroadcast(new Intent("weixin_pay_fail_broadcast"));
            ToastUtils.show(context, "请安装QQ");
            return;
        }else {
            if (api.isMobileQQSupportApi("pay") == false){
                // 本机QQ暂不支持qwallet支付，请升级QQ版本
                context.sendBroadcast(new Intent("weixin_pay_fail_broadcast"));
                ToastUtils.show(context, "您的QQ版本不支持钱包支付");
                return;
            }
        }
        // A null or empty order fails before any JSON parsing.
        if (param == null || param.length() <= 0) {
            context.sendBroadcast(new Intent("weixin_pay_fail_broadcast"));
            ToastUtils.show(context,  "获得订单信息失败");
            return;
        }
        try {
            JSONObject json = new JSONObject(param);
            // The presence of sig marks a usable order; other keys missing from the JSON become
            // empty strings through optString.
            if(json.has("sig")) {
                PayApi mApi = new PayApi();
                mApi.appId = mAppId;
                mApi.serialNumber = json.optString("serialNumber");
                mApi.callbackScheme = "qwallet" + mAppId;
                mApi.tokenId = json.optString("tokenId");
                mApi.pubAcc = json.optString("pubAcc");
                mApi.pubAccHint = "";
                mApi.nonce = json.optString("nonce");
                // Current device time in seconds since the epoch, not a value from the order JSON.
                mApi.timeStamp = System.currentTimeMillis() / 1000;
                mApi.bargainorId = json.optString("bargainorId");
                mApi.sig = json.optString("sig");
                mApi.sigType = "HMAC-SHA1";// 签名方式，目前使用sha1
                // The SDK's own field check; if it fails nothing is sent and the failure broadcast
                // is used instead.
                if (mApi.checkParams()) {
                    api.execApi(mApi);
                }else {
                    context.sendBroadcast(new Intent("weixin_pay_fail_broadcast"));
                    ToastUtils.show(context,  "获得订单信息失败");
                    return;
                }
            } else {
                context.sendBroadcast(new Intent("weixin_pay_fail_broadcast"));
                ToastUtils.show(context,  "获得订单信息失败");
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            context.sendBroadcast(new Intent("weixin_pay_fail_broadcast"));
            ToastUtils.show(context,  "获得订单信息失败");
        }
    }
    /**
     * Holds WeChat Pay order fields read from the order JSON; localRetCode starts as ERR_OTHER and
     * parseFrom sets ERR_OK only when prepayid is present and parsing succeeds.
     */
    private static class GetPrepayIdResult{
        public String partnerId;
        public String prepayId;
        public String nonceStr;
        public String timeStamp;
        public String packageValue;
        public String sign;
        public LocalRetCode localRetCode = LocalRetCode.ERR_OTHER;

        public void parseFrom(String param) {
            if (param == null || param.length() <= 0) {
                ULog.d(TAG,  "parseFrom fail, content is null");
                localRetCode = LocalRetCode.ERR_JSON;
                return;
            }
            try {
                JSONObject json = new JSONObject(param);
                // Keys are read in lower case except packageValue; for example {"prepayid":"p1"}
                // yields ERR_OK with every other field empty.
                if(json.has("prepayid")) {
                    nonceStr = json.optString("noncestr");
                    partnerId = json.optString("partnerid");
                    prepayId = json.optString("prepayid");
                    timeStamp = json.optString("timestamp");
                    sign = json.optString("sign");
                    packageValue = json.optString("packageValue");
                    localRetCode = LocalRetCode.ERR_OK;
                } else {
                    localRetCode = LocalRetCode.ERR_JSON;
                }
            } catch (Exception e) {
                localRetCode = LocalRetCode.ERR_JSON;
            }
        }
    }

    /**
     * Result of parseFrom; only ERR_OK lets pay send a request.
     */
    private enum LocalRetCode {
        ERR_OK, ERR_HTTP, ERR_JSON, ERR_OTHER
    }

    public static void pay(Activity context, String param) {
        GetPrepayIdResult result = new GetPrepayIdResult();
        result.parseFrom(param);
        if(result.localRetCode == LocalRetCode.ERR_OK){
            sendPayReq(context, result);
        }else {
            context.sendBroadcast(new Intent("weixin_pay_fail_broadcast"));
            ToastUtils.show(context,  "获得订单信息失败");
        }
    }

    private static void sendPayReq(Activity context, GetPrepayIdResult result) {
        // Created with the application instance, not the activity passed in, which is used only
        // for broadcasts and toasts.
        final IWXAPI msgApi = WXAPIFactory.createWXAPI(KShareApplication.getInstance(), "YOUR_WX_APP_ID");

        msgApi.registerApp("YOUR_WX_APP_ID");

        // Installation is tested first; an installed WeChat below the required API level gets an
        // update prompt instead.
        boolean isPaySupported = msgApi.isWXAppInstalled();
        // lowest WeChat SDK level that supports payment
        boolean isPaySupported2 = msgApi.getWXAppSupportAPI() >= 570425345;
        if (!isPaySupported) {
            context.sendBroadcast(new Intent("weixin_pay_fail_broadcast"));
            ToastUtils.show(context, "请安装微信！");
            return;
        } else if (isPaySupported2) {
            PayReq request = new PayReq();
            // Fields are copied unchanged from the parsed order; sign is not computed here, so it
            // has to match these values as the order supplied them.
            request.appId = "YOUR_WX_APP_ID";
            request.partnerId = result.partnerId;
            request.prepayId = result.prepayId;
            request.nonceStr = result.nonceStr;
            request.timeStamp = result.timeStamp;
            request.packageValue = result.packageValue;
            request.sign = result.sign;
            msgApi.sendReq(request);
        } else {
            context.sendBroadcast(new Intent("weixin_pay_fail_broadcast"));
            ToastUtils.show(context, "微信当前版本不支持此支付，请更新微信！");
        }
    }
}
