// Stand-in for the Xiaomi MiPush SDK (com.xiaomi.mipush.sdk, not served on Maven Central): there is no Xiaomi push service here, so nothing registers and there is no id.
package com.xiaomi.mipush.sdk;

import android.content.Context;

/** The MiPush client. Without the Xiaomi push service every call does nothing and getRegId is null. */
public class MiPushClient {
    public static void registerPush(Context context, String appId, String appKey) {
    }

    public static void unregisterPush(Context context) {
    }

    public static void disablePush(Context context) {
    }

    public static void setAlias(Context context, String alias, String category) {
    }

    public static void unsetAlias(Context context, String alias, String category) {
    }

    public static void subscribe(Context context, String topic, String category) {
    }

    public static void unsubscribe(Context context, String topic, String category) {
    }

    public static String getRegId(Context context) {
        return null;
    }
}
