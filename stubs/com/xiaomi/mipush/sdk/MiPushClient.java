// Stand-in for the Xiaomi MiPush SDK (com.xiaomi.mipush.sdk, not served on Maven Central): there is no Xiaomi push
// service here. Registering makes a local id and reports it, as the SDK does, to the app's PushMessageReceiver
// (the receiver the manifest declares for RECEIVE_MESSAGE); nothing is delivered by itself: a test's own call to
// deliver(...) hands a message to that receiver as the push service would.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

/** The MiPush client. The id is made on registering; getRegId is null until then. */
public class MiPushClient {
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String COMMAND_REGISTER = "register";

    private static String regId;

    public static void registerPush(Context context, String appId, String appKey) {
        if (regId == null)
            regId = UUID.randomUUID().toString().replace("-", "");
        MiPushCommandMessage command = new MiPushCommandMessage();
        command.setCommand(COMMAND_REGISTER);
        command.setResultCode(0);
        command.getCommandArguments().add(regId);
        send(context, PushMessageReceiver.TYPE_COMMAND, command);
    }

    /** What the push service does when a message comes: kind is PushMessageReceiver.TYPE_PASS_THROUGH or TYPE_CLICKED. */
    public static void deliver(Context context, int kind, MiPushMessage message) {
        send(context, kind, message);
    }

    private static void send(Context context, int kind, java.io.Serializable payload) {
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_TYPE, kind);
        intent.putExtra(PushMessageReceiver.EXTRA_PAYLOAD, payload);
        context.sendBroadcast(intent);
    }

    public static void unregisterPush(Context context) {
        regId = null;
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
        return regId;
    }
}
