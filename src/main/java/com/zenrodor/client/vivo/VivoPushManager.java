/*
 * Adapts the vivo PushClient SDK to the ZenroDorManager interface. Each call fetches the client
 * through PushClient.getInstance(context) and passes an IPushActionListener. The listener's
 * result, state 0 for success and any other value for failure, is only logged, so callers learn
 * nothing of the outcome. The alias calls skip empty names, the tag calls do nothing, and
 * getClientId builds its ID from the registration ID plus the device IMEI.
 */
package com.zenrodor.client.vivo;

import android.content.Context;
import android.text.TextUtils;

import com.zenrodor.client.core.LogUtil;
import com.zenrodor.client.core.MixMessageProvider;
import com.zenrodor.client.core.ZenroDorClient;
import com.zenrodor.client.core.ZenroDorManager;
import com.zenrodor.client.core.SystemUtil;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.vivo.push.util.VivoPushException;

public class VivoPushManager implements ZenroDorManager {

    public static final String NAME = "vivo";
    /**
     * Static, so it is shared across instances; the last setMessageProvider call wins.
     */
    public static MixMessageProvider sMixMessageProvider;

    @Override
    public void registerPush(Context context) {
        LogUtil.d("regiserPush vivo");
        // A VivoPushException from initialize or turnOnPush is caught and logged; callers see
        // no registration failure.
        try {
            // initialize runs before turnOnPush in the same try block, so if it throws, push is
            // never turned on.
            PushClient.getInstance(context).initialize();
            PushClient.getInstance(context).turnOnPush(new IPushActionListener() {
                @Override
                public void onStateChanged(int state) {
                    if(state != 0) {
                        LogUtil.d("vivo push ========== 打开push异常[" + state +"]");
                    } else {
                        LogUtil.d("vivo push ========== 打开push成功");
                    }
                }
            });
        } catch (VivoPushException e) {
            LogUtil.d("vivo push ========== registerPush exception: " + e);
        }
    }

    @Override
    public void unRegisterPush(Context context) {
        LogUtil.d("unRegisterPush vivo");
        // With a null alias, unsetAlias returns at its emptiness check, so no alias is unbound
        // here and only turnOffPush takes effect.
        unsetAlias(context,null);
        PushClient.getInstance(context).turnOffPush(new IPushActionListener() {
            @Override
            public void onStateChanged(int state) {
                if(state != 0) {
                    LogUtil.d("vivo push ========== 关闭push异常[" + state +"]");
                } else {
                    LogUtil.d("vivo push ========== 关闭push成功");
                }
            }
        });
    }

    @Override
    public void setAlias(Context context, String alias) {
        // A null or empty alias is ignored, and no listener is ever called for it.
        if(TextUtils.isEmpty(alias)) {
            return;
        }
        PushClient.getInstance(context).bindAlias(alias, new IPushActionListener() {
            @Override
            public void onStateChanged(int state) {
                if(state != 0) {
                    LogUtil.d("vivo push ========== 设置别名异常[" + state +"]");
                } else {
                    LogUtil.d("vivo push ========== 设置别名成功");
                }
            }
        });
    }

    @Override
    public void unsetAlias(Context context, String alias) {
        if(TextUtils.isEmpty(alias)) {
            return;
        }
        PushClient.getInstance(context).unBindAlias(alias, new IPushActionListener() {
            @Override
            public void onStateChanged(int state) {
                if(state != 0) {
                    LogUtil.d("vivo push ========== 取消别名异常[" + state +"]");
                } else {
                    LogUtil.d("vivo push ========== 取消别名成功");
                }
            }
        });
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
        // Concatenates the registration ID, a " ____" separator and the IMEI; for "abc" and "123"
        // this gives "abc ____123", and a null registration ID appears as "null".
        String clientId = PushClient.getInstance(context).getRegId() + " ____" +SystemUtil.getIMEI(context);
        // On every call the provider receives the combined string, not the bare registration ID.
        if(sMixMessageProvider != null) {
            sMixMessageProvider.onClientIdReceive(context, ZenroDorClient.getUsePushName(), clientId);
        }
        return clientId;
    }

    @Override
    public void setMessageProvider(MixMessageProvider provider) {
        sMixMessageProvider = provider;
    }

    @Override
    public void disable(Context context) {
        // Disabling is just unRegisterPush, which turns push off.
        unRegisterPush(context);
    }

    @Override
    public String getName() {
        return NAME;
    }
}
