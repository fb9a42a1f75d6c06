package com.zenrodor.client.core;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The mixed push client: holds the vendor channels, picks the one for this device, registers it,
 * and hands what the channel receives (push id, pass-through messages, notification arrivals and
 * clicks) to the app's ZenroDorIntentService by the actions that service handles.
 */
public class ZenroDorClient {
    public static final String ACTION_CLIENT_ID = "com.zenrodor.receive.platform_client_id";
    public static final String ACTION_THROUGH_MESSAGE = "com.zenrodor.RECEIVE_THROUGH_MESSAGE";
    public static final String ACTION_NOTIFICATION_ARRIVED = "com.zenrodor.NOTIFICATION_ARRIVED";
    public static final String ACTION_NOTIFICATION_CLICKED = "com.zenrodor.NOTIFICATION_CLICKED";
    public static final String EXTRA_CLIENT_ID = "client_id";
    public static final String EXTRA_MESSAGE = "message";

    private static final String TAG = "ZenroDorClient";

    private static final Map<String, ZenroDorManager> managers = new LinkedHashMap<>();
    private static Class<? extends ZenroDorIntentService> pushIntentService;
    private static Selector selector = new Selector();
    private static String usePushName;

    /** Turns what the channels receive into intents for the push intent service. */
    private static final MixMessageProvider provider = new MixMessageProvider() {
        @Override
        public void onClientIdReceive(Context context, String platform, String clientId) {
            Intent intent = serviceIntent(context, ACTION_CLIENT_ID);
            if (intent == null) return;
            intent.putExtra(EXTRA_CLIENT_ID, new ZenroDorId(platform, clientId));
            start(context, intent);
        }

        @Override
        public void onReceivePassThroughMessage(Context context, ZenroDorMessage message) {
            deliver(context, ACTION_THROUGH_MESSAGE, message);
        }

        @Override
        public void onNotificationMessageArrived(Context context, ZenroDorMessage message) {
            deliver(context, ACTION_NOTIFICATION_ARRIVED, message);
        }

        @Override
        public void onNotificationMessageClicked(Context context, ZenroDorMessage message) {
            deliver(context, ACTION_NOTIFICATION_CLICKED, message);
        }
    };

    private static void deliver(Context context, String action, ZenroDorMessage message) {
        Intent intent = serviceIntent(context, action);
        if (intent == null) return;
        intent.putExtra(EXTRA_MESSAGE, message);
        start(context, intent);
    }

    private static Intent serviceIntent(Context context, String action) {
        if (context == null || pushIntentService == null) {
            ULog.d(TAG, "no push intent service for " + action);
            return null;
        }
        Intent intent = new Intent(context, pushIntentService);
        intent.setAction(action);
        return intent;
    }

    private static void start(Context context, Intent intent) {
        try {
            context.startService(intent);
        } catch (RuntimeException e) {
            ULog.d(TAG, "cannot start push intent service", e);
        }
    }

    /** Adds a channel; its received data goes through this client. */
    public static synchronized void addPushManager(ZenroDorManager manager) {
        managers.put(manager.getName(), manager);
        manager.setMessageProvider(provider);
    }

    public static void setPushIntentService(Class<? extends ZenroDorIntentService> service) {
        pushIntentService = service;
    }

    /** Sets how the channel is picked, and picks it now. */
    public static synchronized void setSelector(Selector s, Context context) {
        selector = s == null ? new Selector() : s;
        usePushName = selector.select(managers, TextUtils.join(",", managers.keySet()), context);
        ULog.d(TAG, "use push: " + usePushName);
    }

    /** The name of the channel in use. */
    public static synchronized String getUsePushName() {
        return usePushName;
    }

    private static synchronized ZenroDorManager current(Context context) {
        if (usePushName == null) {
            usePushName = selector.select(managers, TextUtils.join(",", managers.keySet()), context);
        }
        return usePushName == null ? null : managers.get(usePushName);
    }

    public static void registerPush(Context context) {
        ZenroDorManager m = current(context);
        if (m != null) m.registerPush(context);
    }

    public static void unRegisterPush(Context context) {
        ZenroDorManager m = current(context);
        if (m != null) m.unRegisterPush(context);
    }

    /** The push id of the channel in use, or null while it has none. */
    public static String getClientId(Context context) {
        ZenroDorManager m = current(context);
        return m == null ? null : m.getClientId(context);
    }

    public static void setAlias(Context context, String alias) {
        ZenroDorManager m = current(context);
        if (m != null) m.setAlias(context, alias);
    }

    public static void unsetAlias(Context context, String alias) {
        ZenroDorManager m = current(context);
        if (m != null) m.unsetAlias(context, alias);
    }

    /**
     * Picks the channel: the device maker's own push where that channel was added (Huawei, Honor,
     * Xiaomi, vivo, OPPO and its sister brands), else MiPush, else the first channel offered.
     * originalLevels lists the channel names in the order they were added, comma-separated.
     */
    public static class Selector {
        public String select(Map<String, ZenroDorManager> managerMap, String originalLevels, Context context) {
            String brand = (Build.MANUFACTURER == null ? "" : Build.MANUFACTURER).toLowerCase(Locale.ROOT);
            String wanted;
            if (brand.contains("honor")) {
                wanted = managerMap.containsKey("honor") ? "honor" : "huawei";
            } else if (brand.contains("huawei")) {
                wanted = "huawei";
            } else if (brand.contains("xiaomi") || brand.contains("redmi")) {
                wanted = "mipush";
            } else if (brand.contains("vivo")) {
                wanted = "vivo";
            } else if (brand.contains("oppo") || brand.contains("realme") || brand.contains("oneplus")) {
                wanted = "oppo";
            } else {
                wanted = "mipush";
            }
            if (managerMap.containsKey(wanted)) return wanted;
            if (managerMap.containsKey("mipush")) return "mipush";
            if (!TextUtils.isEmpty(originalLevels)) {
                for (String name : originalLevels.split(",")) {
                    if (managerMap.containsKey(name.trim())) return name.trim();
                }
            }
            return null;
        }
    }
}
