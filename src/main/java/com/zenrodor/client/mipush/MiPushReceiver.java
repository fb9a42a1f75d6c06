/*
 * Turns MiPush callbacks into calls on the provider that MiPushManager holds. A successful
 * register command yields the push id, and pass-through messages and notification clicks are
 * copied into ZenroDorMessage objects. Everything is dropped while no provider has been set.
 */
package com.zenrodor.client.mipush;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.zenrodor.client.core.LogUtil;
import com.zenrodor.client.core.ZenroDorMessage;

/** Receives what MiPush reports (the register result, pass-through messages, notification clicks) for MiPushManager's provider. */
public class MiPushReceiver extends PushMessageReceiver {

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        LogUtil.d("mipush command " + message.getCommand() + " " + message.getResultCode());
        // Only a register command with result code 0 and at least one argument counts, and its
        // first argument is taken as the push id. Other commands are only logged.
        if (MiPushClient.COMMAND_REGISTER.equals(message.getCommand()) && message.getResultCode() == 0
                && !message.getCommandArguments().isEmpty() && MiPushManager.sMixMessageProvider != null) {
            MiPushManager.sMixMessageProvider.onClientIdReceive(context, MiPushManager.NAME, message.getCommandArguments().get(0));
        }
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        if (MiPushManager.sMixMessageProvider != null)
            MiPushManager.sMixMessageProvider.onReceivePassThroughMessage(context, toMessage(message));
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        if (MiPushManager.sMixMessageProvider != null)
            MiPushManager.sMixMessageProvider.onNotificationMessageClicked(context, toMessage(message));
    }

    /**
     * Copies the title, description, content and notify id, and tags the platform as mipush.
     * tx_ext is left unset.
     */
    private static ZenroDorMessage toMessage(MiPushMessage m) {
        ZenroDorMessage message = new ZenroDorMessage();
        message.setPlatform(MiPushManager.NAME);
        message.setTitle(m.getTitle());
        message.setDescription(m.getDescription());
        message.setContent(m.getContent());
        message.setNotifyId(m.getNotifyId());
        return message;
    }
}
