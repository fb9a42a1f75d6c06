/*
 * Unpacks push broadcasts delivered as Intents and routes each one to a subclass callback, on the
 * IntentService worker thread, one intent at a time. The action picks the path: the client-ID
 * action reads a ZenroDorId from the "client_id" extra, and any other action reads a
 * ZenroDorMessage from "message" before it matches the action. Subclasses implement the three
 * abstract callbacks.
 */
package com.zenrodor.client.core;

import android.app.IntentService;
import android.content.Intent;

public abstract class ZenroDorIntentService extends IntentService {

    public static final String TAG = "ZenroDorIntentService";
    public ZenroDorIntentService() {
        super("ZenroDorIntentService");
    }
    public abstract void onClientId(ZenroDorId zenroDorId);//收到pushId
    public abstract void onReceivePassThroughMessage(ZenroDorMessage zenroDorMessage);//收到透传消息Pass Through
    public abstract void onNotificationMessageClicked(ZenroDorMessage zenroDorMessage);//点击通知

    @Override
    public final void onHandleIntent(Intent intent) {
        if (intent == null){
            return;
        }
        // Any exception, including a failed cast of an extra, is printed and swallowed, so one bad
        // intent does not stop the service.
        try {
            String action=intent.getAction();
            ULog.d(TAG,"onHandlerIntent: "+action);
            if ("com.zenrodor.receive.platform_client_id".equals(action)){
                ZenroDorId zenroDorId= (ZenroDorId) intent.getSerializableExtra("client_id");
                ULog.d(TAG,"pushid: "+zenroDorId);
                onClientId(zenroDorId);
            }else {
                // A missing extra passes null to the callback. An action that matches none of the
                // three below is read and then ignored.
                ZenroDorMessage message= (ZenroDorMessage) intent.getSerializableExtra("message");
                if ("com.zenrodor.RECEIVE_THROUGH_MESSAGE".equals(action)){
                    onReceivePassThroughMessage(message);
                }else if ("com.zenrodor.NOTIFICATION_ARRIVED".equals(action)){
                    onNotificationMessageArrived(message);
                }else if ("com.zenrodor.NOTIFICATION_CLICKED".equals(action)){
                    onNotificationMessageClicked(message);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty by default, so arrived notifications are dropped unless a subclass overrides this.
     */
    @Deprecated
    public void onNotificationMessageArrived(ZenroDorMessage zenroDorMessage) {

    }
}
