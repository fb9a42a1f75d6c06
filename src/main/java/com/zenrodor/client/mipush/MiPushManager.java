/*
 * Adapts Xiaomi's MiPush client to the mixed push client's channel interface, so each call
 * forwards to MiPushClient and registration uses the app id and key given at construction. The
 * provider is kept in a static field, and MiPushReceiver reads it from there to hand on what
 * MiPush reports. The push id is not returned by registerPush. It arrives later through the
 * receiver's register result.
 */
package com.zenrodor.client.mipush;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.zenrodor.client.core.LogUtil;
import com.zenrodor.client.core.MixMessageProvider;
import com.zenrodor.client.core.ZenroDorManager;

/** Push channel backed by Xiaomi MiPush; the received data goes to sMixMessageProvider. */
public class MiPushManager implements ZenroDorManager {
    public static final String NAME = "mipush";
    /**
     * Shared by every instance, so the last setMessageProvider call wins. While it is null,
     * MiPushReceiver drops what it receives.
     */
    public static MixMessageProvider sMixMessageProvider;

    private final String appId;
    private final String appKey;

    public MiPushManager(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    @Override
    public void registerPush(Context context) {
        LogUtil.d("registerPush mipush");
        // Registers with the application context rather than the caller's context.
        MiPushClient.registerPush(context.getApplicationContext(), appId, appKey);
    }

    @Override
    public void unRegisterPush(Context context) {
        MiPushClient.unregisterPush(context.getApplicationContext());
    }

    @Override
    public void setAlias(Context context, String alias) {
        // A null or empty alias is ignored instead of being sent to MiPush.
        if (TextUtils.isEmpty(alias)) return;
        MiPushClient.setAlias(context, alias, null);
    }

    @Override
    public void unsetAlias(Context context, String alias) {
        if (TextUtils.isEmpty(alias)) return;
        MiPushClient.unsetAlias(context, alias, null);
    }

    @Override
    public void setTags(Context context, String... tags) {
        // A null tag array does nothing. Otherwise each tag is subscribed by its own call.
        if (tags == null) return;
        for (String tag : tags) MiPushClient.subscribe(context, tag, null);
    }

    @Override
    public void unsetTags(Context context, String... tags) {
        if (tags == null) return;
        for (String tag : tags) MiPushClient.unsubscribe(context, tag, null);
    }

    @Override
    public String getClientId(Context context) {
        // Can be null while registration has not yet succeeded, as the channel interface allows.
        return MiPushClient.getRegId(context);
    }

    @Override
    public void setMessageProvider(MixMessageProvider provider) {
        sMixMessageProvider = provider;
    }

    @Override
    public void disable(Context context) {
        MiPushClient.disablePush(context);
    }

    @Override
    public String getName() {
        return NAME;
    }
}
