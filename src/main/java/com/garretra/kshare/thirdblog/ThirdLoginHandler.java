/*
 * Runs a third-party login through SnsService and turns the result into a server request chosen by
 * handlerType: exchange or bind on an Account, a cash-account bind, or a WeChat authorization-code
 * upload. For WeChat (loginType 3) the result arrives as a "weixin_login_action" broadcast. A
 * receiver is registered before the login starts and removed once a result is handled, and it
 * feeds the same oauthListene callback that SnsService calls directly. Sina results are reposted
 * through mHandler before the request is built.
 */
package com.garretra.kshare.thirdblog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.BindCashWxObj;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UpWeixinCodeObj;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdLoginHandler {
    private final String TAG = "ThirdLoginHandler";
    private Account account;
    private Activity activity;
    private SimpleRequestListener listener;
    private BindCashWxObj cashWxObj;
    private UpWeixinCodeObj upWeixinCodeObj;

    /**
     * Every constructor overwrites this value, and it decides which payload object the callbacks
     * use.
     */
    private int handlerType = ACCOUNT_EXCHANGE;
    private AuthBroadcastReceiver mAuthBroadcastReceiver;

    /**
     * 账号互通
     */
    public static final int ACCOUNT_EXCHANGE = 100010;
    /**
     * 账号绑定
     */
    public static final int ACCOUNT_BIND = 100011;
    /**
     * 绑定现金账号
     */
    public static final int CASHWX_BIND = 100012;
    /**
     * 上传微信授权码
     */
    public static final int Up_WX_CODE = 100013;

    /**
     * 新浪账号互通
     */
    protected static final int SINA_ACCOUNT_EXCHANGE = 1;

    /**
     * Each constructor sets only one payload object and leaves the others null, so the type must
     * match the constructor: ACCOUNT_EXCHANGE or ACCOUNT_BIND here, CASHWX_BIND or Up_WX_CODE for
     * the other two. Every result that is not an authorization code writes to account.
     */
    public ThirdLoginHandler(Activity activity, Account account,
                             SimpleRequestListener listener, int type) {
        this.activity = activity;
        this.account = account;
        this.listener = listener;
        this.handlerType = type;
    }

    public ThirdLoginHandler(Activity activity, BindCashWxObj cashWxObj,
                             SimpleRequestListener listener, int type) {
        this.activity = activity;
        this.cashWxObj = cashWxObj;
        this.listener = listener;
        this.handlerType = type;
    }

    public ThirdLoginHandler(Activity activity, UpWeixinCodeObj upWeixinCodeObj,
                             SimpleRequestListener listener, int type) {
        this.activity = activity;
        this.upWeixinCodeObj = upWeixinCodeObj;
        this.listener = listener;
        this.handlerType = type;
    }

    /**
     * 三方登录
     */
    public void doLoginByThird(int loginType) {
        // 3: 微信登录
        if (loginType == 3) {
            // Registered before the login call so that the broadcast carrying the WeChat result
            // finds a receiver already listening.
            registerAuthBroadcastReceiver(activity);
        }
        SnsService.doLoginByThird(activity, loginType, oauthListene);
    }

    /**
     * Result type codes: 0 becomes "qq", 2 becomes "qq_login" and 3 becomes "weixin". Code 1 takes
     * the Sina path and 4 is a WeChat authorization code from the receiver. Any other code falls
     * back to "qq_login".
     */
    private SnsService.OauthCallbackListener oauthListene = new SnsService.OauthCallbackListener() {
        @Override
        public void onComplete(final OAuthUserInfo mOAuthUserInfo, int type) {
            // 微信授权码
            if (type == 4) {
                if (handlerType == ACCOUNT_EXCHANGE) {
                    // The code travels in the token field; it is sent as the first argument with
                    // null data and the type "weixin_code".
                    account.exchange(mOAuthUserInfo.getToken(), null, "weixin_code");
                } else if (handlerType == ACCOUNT_BIND) {
                    account.bindSNS(mOAuthUserInfo.getToken(), null, "weixin_code");
                } else if (handlerType == CASHWX_BIND) {
                    cashWxObj.bindCashWx(mOAuthUserInfo.getToken());
                } else if (handlerType == Up_WX_CODE) {
                    upWeixinCodeObj.upWeixinCodeReq(mOAuthUserInfo.getToken());
                }
                // Unregistered here because this early return skips the type-3 unregister further
                // down.
                unregisterAuthBroadcastReceiver(activity);
                return;
            }

            try {
                // Set before the switch, so even a Sina result, which returns early, leaves its
                // user info and nickname on the account.
                account.mOAuthUserInfo = mOAuthUserInfo;
                if (!TextUtils.isEmpty(mOAuthUserInfo.getNickname())) {
                    account.nickname = mOAuthUserInfo.getNickname();
                }
                JSONObject jobj = new JSONObject();
                jobj.put("token", mOAuthUserInfo.getToken());
                jobj.put("openId", mOAuthUserInfo.getOpenId());
                jobj.put("expire_in", mOAuthUserInfo.getExpire_in());
                if (!TextUtils.isEmpty(mOAuthUserInfo.unionid)) {
                    jobj.put("unionid", mOAuthUserInfo.unionid);
                    account.unionid = mOAuthUserInfo.unionid;
                }

                String data = jobj.toString();

                String a_type = "qq_login";
                switch (type) {
                    case 0:
                        a_type = "qq";
                        break;
                    case 2:
                        a_type = "qq_login";
                        break;
                    case 1:
                        // The JSON built above is discarded; mHandler builds a Sina-specific one
                        // that uses "uid" for the open id.
                        handleMessage(SINA_ACCOUNT_EXCHANGE, mOAuthUserInfo);
                        return;
                    case 3:
                        a_type = "weixin";
                        unregisterAuthBroadcastReceiver(activity);
                        break;
                    default:
                        break;
                }
                // For "qq" the open-id key is renamed, so token t, openId o and expire_in 0 become
                // data with the keys token, expire_in and openid (value o).
                if ("qq".equals(a_type)) {
                    jobj.remove("openId");
                    jobj.put("openid", mOAuthUserInfo.getOpenId());
                    data = jobj.toString();
                }
                // With CASHWX_BIND or Up_WX_CODE nothing is sent on this path.
                if (handlerType == ACCOUNT_EXCHANGE) {
                    account.exchange(mOAuthUserInfo.getOpenId(), data, a_type);
                } else if (handlerType == ACCOUNT_BIND) {
                    account.bindSNS(mOAuthUserInfo.getOpenId(), data, a_type);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String errorMsg, int type) {
            // errorMsg and type reach only the log; the listener receives a new, empty RequestObj.
            ULog.d("ThirdLoginHandler", "errorMsg=" + errorMsg);
            if (listener != null) {
                listener.onRequestFailed(new RequestObj());
            }
        }
    };



    /**
     * Handles the WeChat result broadcast in three ways: a non-empty "wx_code" is passed on as
     * type 4; otherwise a serialized "user_info" is passed on as type 3; otherwise the result is
     * reported as a cancel error.
     */
    private class AuthBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("weixin_login_action".equals(intent.getAction())) {
                String wxCode = intent.getStringExtra("wx_code");
                String tipMsg = intent.getStringExtra("result_tip");
                // 提示消息
                if (!TextUtils.isEmpty(tipMsg)) {
                    // The tip is shown only for account exchange and bind; cash binding and code
                    // upload show nothing.
                    if ((handlerType == ACCOUNT_BIND) || (handlerType == ACCOUNT_EXCHANGE)) {
                        Toaster.showShortToast(tipMsg);
                    }
                }
                if (!TextUtils.isEmpty(wxCode)) {
                    OAuthUserInfo weixinCodeInfo = new OAuthUserInfo();
                    weixinCodeInfo.setToken(wxCode);
                    oauthListene.onComplete(weixinCodeInfo, 4);
                } else {
                    OAuthUserInfo userInfo = (OAuthUserInfo) intent
                            .getSerializableExtra("user_info");
                    if (userInfo != null) {
                        ULog.d("SnsService",
                                "AuthBroadcastReceiver userInfo = " + userInfo.toString());
                        oauthListene.onComplete(userInfo, 3);
                    } else {
                        oauthListene.onError("Auth cancel", 3);
                    }
                }
            }
        }
    }

    /**
     * The no-argument constructor ties this Handler to the looper of the thread that built this
     * object, so Sina results are processed there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SINA_ACCOUNT_EXCHANGE) {
                OAuthUserInfo userInfo = (OAuthUserInfo) msg.obj;
                JSONObject jobj = new JSONObject();
                try {
                    // The same open id goes in as "uid" and as the first request argument.
                    jobj.put("uid", userInfo.getOpenId());
                    jobj.put("token", userInfo.getToken());
                    jobj.put("expire_in", userInfo.getExpire_in());
                    String data = jobj.toString();
                    if (handlerType == ACCOUNT_EXCHANGE) {
                        account.exchange(userInfo.getOpenId(), data, "sina");
                    } else if (handlerType == ACCOUNT_BIND) {
                        account.bindSNS(userInfo.getOpenId(), data, "sina");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            super.handleMessage(msg);
        }
    };

    private void handleMessage(int msgType, Object obj) {
        Message msg = mHandler.obtainMessage();
        msg.what = msgType;
        msg.obj = obj;
        mHandler.sendMessage(msg);
    }

    /**
     * 注册授权回调广播。
     *
     * @param context
     */
    public void registerAuthBroadcastReceiver(Context context) {
        // A second registration first drops the old receiver; overwriting the field alone would
        // leave the old receiver registered with no way to unregister it.
        if (null != mAuthBroadcastReceiver) {
            unregisterAuthBroadcastReceiver(context);

        }
        mAuthBroadcastReceiver = new AuthBroadcastReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction("weixin_login_action");
        // From Android 13 a runtime receiver must declare whether it is exported, and NOT_EXPORTED
        // accepts only this app's broadcasts. Older versions instead require senders to hold the
        // package-specific permission below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(mAuthBroadcastReceiver, filter,
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(mAuthBroadcastReceiver, filter,
                    context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    /**
     * 取消注册授权回调广播。
     *
     * @param context
     */
    public void unregisterAuthBroadcastReceiver(Context context) {
        // The null check and reset turn repeated calls into no-ops. Both the code path and the
        // type-3 path call this, and unregisterReceiver throws for a receiver that is not
        // registered.
        if (null != mAuthBroadcastReceiver) {
            context.unregisterReceiver(mAuthBroadcastReceiver);
            mAuthBroadcastReceiver = null;
        }
    }
}
