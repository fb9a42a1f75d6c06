/*
 * Receives callbacks from the Honor push SDK's message service and forwards new tokens and data
 * messages to the provider in HonorPushManager's static field. That provider has to be set through
 * HonorPushManager.setMessageProvider before these callbacks can do anything beyond logging.
 */
package com.zenrodor.client.honor;

import com.hihonor.push.sdk.HonorMessageService;
import com.hihonor.push.sdk.HonorPushDataMsg;
import com.zenrodor.client.core.ZenroDorClient;
import com.zenrodor.client.core.ZenroDorMessage;
import com.zenrodor.client.core.ULog;

public class HonorMsgService extends HonorMessageService {
    public static final String TAG = "honor";

    @Override
    public void onCreate() {
        super.onCreate();
        ULog.d(TAG, "push service stared");
    }

    @Override
    public void onNewToken(String token) {
        ULog.d(TAG, "onNewToken :" + token);
        if (HonorPushManager.sMixMessageProvider != null) {
            // Uses the provider set on HonorPushManager. If none is set, the token is dropped, not
            // stored.
            HonorPushManager.sMixMessageProvider.onClientIdReceive(getApplicationContext(), ZenroDorClient.getUsePushName(), token);
        }
    }

    @Override
    public void onMessageReceived(HonorPushDataMsg honorPushDataMsg) {
        ULog.d(TAG, "onMessageReceived :" + honorPushDataMsg.getData());
        // Without a provider on HonorPushManager the message is dropped after logging.
        if (HonorPushManager.sMixMessageProvider == null) return;
        // The raw data string becomes the message content unchanged. It is handed on as an arrived
        // notification, not as a pass-through message.
        String data = honorPushDataMsg.getData();
        ZenroDorMessage zenroDorMessage = new ZenroDorMessage();
        zenroDorMessage.setPlatform("mipush");
        zenroDorMessage.setContent(data);
        HonorPushManager.sMixMessageProvider.onNotificationMessageArrived(getApplicationContext(), zenroDorMessage);
    }
}
