package com.zenrodor.client.core;

import android.content.Context;

/** One vendor push channel of the mixed push client. */
public interface ZenroDorManager {
    void registerPush(Context context);

    void unRegisterPush(Context context);

    void setAlias(Context context, String alias);

    void unsetAlias(Context context, String alias);

    void setTags(Context context, String... tags);

    void unsetTags(Context context, String... tags);

    /** The channel's push id, or null while it has none. */
    String getClientId(Context context);

    void setMessageProvider(MixMessageProvider provider);

    void disable(Context context);

    /** The channel's name: "mipush", "huawei", "honor", "vivo", "oppo". */
    String getName();
}
