/*
 * Huawei implementation of ZenroDorManager built on HMSAgent. Registering initialises the agent
 * with the Application, then turns on receipt of notification messages. Asking for a client ID
 * starts a token request but returns nothing. The message provider is kept in a static field.
 * Alias, tag, unregister and disable calls do nothing.
 */
package com.zenrodor.client.huawei;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.push.handler.EnableReceiveNotifyMsgHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.zenrodor.client.core.MixMessageProvider;
import com.zenrodor.client.core.ZenroDorManager;
import com.zenrodor.client.core.ULog;

public class HuaweiManager implements ZenroDorManager {
    private static final String TAG = "HuaweiManager";

    @Override
    public void registerPush(Context context) {
        // The cast relies on getApplicationContext returning the Application. The agent is
        // initialised before the push call that follows.
        HMSAgent.init((Application) context.getApplicationContext());
        HMSAgent.Push.enableReceiveNotifyMsg(true, new EnableReceiveNotifyMsgHandler() {
            @Override
            public void onResult(int i) {
                // Only the result code is logged; a failure is neither retried nor reported.
                Log.d(TAG, "huawei" + "push =  enableReceiveNotifyMsg:end code=" + i);
            }
        });
    }

    @Override
    public void unRegisterPush(Context context) {

    }

    @Override
    public String getClientId(Context context) {
        // Starts an asynchronous token request. The handler receives only a result code, which it
        // logs.
        HMSAgent.Push.getToken(new GetTokenHandler() {
            @Override
            public void onResult(int i) {
                ULog.d(TAG, "huaweipush = getToken==== " + i);
            }
        });
        // Returns null at once, without waiting for the request above.
        return null;
    }

    /**
     * Static and public, so the last provider set on any instance wins.
     */
    public static MixMessageProvider sMixMessageProvider;

    @Override
    public void setMessageProvider(MixMessageProvider sMixMessageProvider) {
        // Writes the static field, so the change is seen through every HuaweiManager.
        HuaweiManager.sMixMessageProvider = sMixMessageProvider;
    }

    /**
     * getName returns this to identify the platform.
     */
    public static final String NAME = "huawei";

    @Override
    public void setAlias(Context context, String alias) {

    }

    @Override
    public void unsetAlias(Context context, String alias) {

    }

    @Override
    public void setTags(Context context, String... tags) {

    }

    @Override
    public void unsetTags(Context context, String... tags) {

    }

    @Override
    public void disable(Context context) {

    }

    @Override
    public String getName() {
        return NAME;
    }
}
