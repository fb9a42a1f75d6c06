/*
 * Honor implementation of ZenroDorManager. Registering initialises the Honor push client. The
 * provider set here sits in a static field that HonorMsgService reads when tokens and messages
 * arrive. Alias, tag, unregister and disable calls do nothing.
 */
package com.zenrodor.client.honor;

import android.content.Context;

import com.hihonor.push.sdk.HonorPushClient;
import com.zenrodor.client.core.MixMessageProvider;
import com.zenrodor.client.core.ZenroDorManager;
import com.zenrodor.client.core.ULog;

public class HonorPushManager implements ZenroDorManager {
    public static final String TAG = "honor";
    /**
     * Same value as TAG, "honor"; getName returns it.
     */
    public static final String name = TAG;
    /**
     * Shared by every instance; null until setMessageProvider is called.
     */
    public static MixMessageProvider sMixMessageProvider;

    @Override
    public void registerPush(Context context) {
        ULog.d(TAG, "honorregister");
        // Passes the application context, whatever context the caller gave, with true as the
        // second argument.
        HonorPushClient.getInstance().init(context.getApplicationContext(), true);
    }

    @Override
    public void unRegisterPush(Context context) {

    }

    @Override
    public String getClientId(Context context) {
        // Always null; the token reaches callers only through HonorMsgService.onNewToken and the
        // provider.
        return null;
    }

    @Override
    public void setMessageProvider(MixMessageProvider sMixMessageProvider) {
        HonorPushManager.sMixMessageProvider = sMixMessageProvider;
    }

    @Override
    public void setAlias(Context context, String alias) {

    }

    @Override
    public void unsetAlias(Context context, String alias) {

    }

    @Override
    public void setTags(Context context, String... tags) {

    }

    @Override
    public void unsetTags(Context context, String... tags) {

    }

    @Override
    public void disable(Context context) {

    }

    @Override
    public String getName() {
        return name;
    }
}
