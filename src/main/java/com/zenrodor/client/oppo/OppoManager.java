/*
 * Adapts the Heytap push SDK to the ZenroDorManager interface. registerPush checks device support
 * and stores the answer in isSupportPush, which gates unRegisterPush and setAlias, so registerPush
 * must run first. Registration is asynchronous: the register ID arrives later through
 * mCallBackResult, and getClientId returns null until an onRegister call reports success. The tag
 * calls and unsetAlias do nothing.
 */
package com.zenrodor.client.oppo;

import android.content.Context;

import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.zenrodor.client.core.LogUtil;
import com.zenrodor.client.core.MixMessageProvider;
import com.zenrodor.client.core.ZenroDorClient;
import com.zenrodor.client.core.ZenroDorManager;
import com.zenrodor.client.core.ULog;

import java.util.ArrayList;
import java.util.List;

public class OppoManager implements ZenroDorManager {

    private static final String TAG ="OppoManager";
    public static final String NAME = "oppo";
    /**
     * Static, so every instance shares it; the last setMessageProvider call wins.
     */
    public static MixMessageProvider sMixMessageProvider;

    /**
     * Stays false until registerPush runs, so any earlier unRegisterPush call does nothing.
     */
    private boolean isSupportPush = false;
    /**
     * Written only by onRegister with code 0, so a failed registration leaves the previous value,
     * which starts as null.
     */
    private String registerId;
    private String appKey = null;
    private String appSecret = null;

    public OppoManager(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    @Override
    public void registerPush(Context context) {
        //判断系统是否兼容OPPO Push
        isSupportPush = HeytapPushManager.isSupportPush();
        if(isSupportPush) {
            try {
                // Exceptions thrown by register are logged and swallowed, so callers are not told
                // that registration failed.
                HeytapPushManager.register(context, appKey, appSecret, mCallBackResult);
            } catch (Exception e) {
                ULog.d(TAG , "register push" ,e);
            }
        } else {
            ULog.d(TAG , "oppo push not support =======");
        }
    }

    @Override
    public void unRegisterPush(Context context) {
        if(isSupportPush) {
            HeytapPushManager.unRegister();
        }
    }

    @Override
    public void setAlias(Context context, String alias) {
        if(isSupportPush) {
            List<String> strings = new ArrayList<>();
            strings.add(alias);
        }
    }

    @Override
    public void unsetAlias(Context context, String alias) {
        // not support
    }

    @Override
    public void setTags(Context context, String... tags) {
        // not support
    }

    @Override
    public void unsetTags(Context context, String... tags) {
        // not support
    }

    @Override
    public String getClientId(Context context) {
        // The provider is notified on every call, even while registerId is still null.
        if(sMixMessageProvider != null) {
            sMixMessageProvider.onClientIdReceive(context, ZenroDorClient.getUsePushName(), registerId);
        }
        return registerId;
    }

    @Override
    public void setMessageProvider(MixMessageProvider provider) {
        sMixMessageProvider = provider;
    }

    @Override
    public void disable(Context context) {
        // Disabling only unregisters; the support flag and registerId keep their values.
        unRegisterPush(context);
    }

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * 注册回调
     */
    private ICallBackResultService mCallBackResult = new ICallBackResultService() {
        @Override
        public void onRegister(int code, String registerID) {
            //当状态码是0的时候，则代表注册成功，能收到数据。其他状态码，则表示注册失败。
            if(code == 0) {
                LogUtil.d("注册成功" + "registerId:" + registerID);
                registerId = registerID;
            } else {
                // On failure the second argument is logged as the message, and registerId is left
                // as it was.
                LogUtil.d("注册失败code=" + code + ",msg=" + registerID);
            }
        }

        @Override
        public void onUnRegister(int code) {
            if(code == 0) {
                LogUtil.d("注销成功" + "code=" + code);
            } else {
                LogUtil.d("注销失败" + "code=" + code);
            }
        }

        @Override
        public void onSetPushTime(int code, String s) {
            LogUtil.d("SetPushTime" + "code=" + code + ",result:" + s);
        }

        @Override
        public void onGetPushStatus(final int code, int status) {
            // Status counts as normal only when both code and status are zero; any other pair is
            // logged as an error.
            if(code == 0 && status == 0) {
                LogUtil.d("Push状态正常" + "code=" + code + ",status=" + status);
            } else {
                LogUtil.d("Push状态错误" + "code=" + code + ",status=" + status);
            }
        }

        @Override
        public void onGetNotificationStatus(final int code, int status) {
            if(code == 0 && status == 0) {
                LogUtil.d("通知状态正常" + "code=" + code + ",status=" + status);
            } else {
                LogUtil.d("通知状态错误" + "code=" + code + ",status=" + status);
            }
        }
    };
}
