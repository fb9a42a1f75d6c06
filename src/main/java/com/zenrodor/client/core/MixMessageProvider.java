package com.zenrodor.client.core;

import android.content.Context;

/** Where a channel hands what it receives: its push id, pass-through messages and notifications. */
public interface MixMessageProvider {
    void onClientIdReceive(Context context, String platform, String clientId);

    void onReceivePassThroughMessage(Context context, ZenroDorMessage message);

    void onNotificationMessageArrived(Context context, ZenroDorMessage message);

    void onNotificationMessageClicked(Context context, ZenroDorMessage message);
}
