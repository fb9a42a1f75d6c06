// Stand-in for the Xiaomi MiPush SDK's receiver base (com.xiaomi.mipush.sdk, not served): reads what MiPushClient
// (the stand-in) sends and calls the method for its kind.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    static final String EXTRA_TYPE = "mipush_type";
    static final String EXTRA_PAYLOAD = "mipush_payload";
    public static final int TYPE_COMMAND = 1;
    public static final int TYPE_PASS_THROUGH = 2;
    public static final int TYPE_CLICKED = 3;

    @Override
    public final void onReceive(Context context, Intent intent) {
        Object payload = intent.getSerializableExtra(EXTRA_PAYLOAD);
        switch (intent.getIntExtra(EXTRA_TYPE, 0)) {
            case TYPE_COMMAND:
                // Any command result lands in onReceiveRegisterResult here, whatever its command;
                // the MiPush SDK calls it only for registration and gives all command results to
                // onCommandResult.
                onReceiveRegisterResult(context, (MiPushCommandMessage) payload);
                break;
            case TYPE_PASS_THROUGH:
                onReceivePassThroughMessage(context, (MiPushMessage) payload);
                break;
            case TYPE_CLICKED:
                onNotificationMessageClicked(context, (MiPushMessage) payload);
                break;
        }
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }
}
