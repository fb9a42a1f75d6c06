/*
 * Sets up the push layer and exposes its calls through one lazily created instance. init adds the
 * vendor push managers to ZenroDorClient, then sets the intent service class and a channel
 * selector. registerPush, unregisterPush, getClientID and the alias methods pass their arguments
 * straight to the client. sendNotification is separate: it parses a JSON payload into a GuangChang
 * item and hands it to UIUtils.
 */
package cn.symetix.gallavia.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.symetix.gallavia.service.PushIntentService;
import cn.symetix.gallavia.ui.UIUtils;

import com.hihonor.push.sdk.HonorPushClient;
import com.zenrodor.client.core.ZenroDorClient;
import com.zenrodor.client.core.ZenroDorManager;
import com.zenrodor.client.honor.HonorPushManager;
import com.zenrodor.client.huawei.HuaweiManager;
import com.zenrodor.client.mipush.MiPushManager;
import com.zenrodor.client.oppo.OppoManager;
import com.zenrodor.client.vivo.VivoPushManager;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.utils.ULog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Thin wrapper over ZenroDorClient. Every method delegates to it, and one shared instance is handed
 * out by shareInstance().
 */
public class PushHelper {
    private static final String TAG = "PushHelper";
    public static final String OPPO_APP_KEY = "YOUR_OPPO_APP_KEY";
    public static final String OPPO_APP_SECRET = "YOUR_OPPO_APP_SECRET";
    public static final String MIPUSH_APP_ID = "YOUR_MIPUSH_APP_ID";
    public static final String MIPUSH_APP_KEY = "YOUR_MIPUSH_APP_KEY";

    /**
     * Stays null until the first shareInstance call, which creates the instance; later calls
     * return that same object.
     */
    private static PushHelper instance = null;

    public static PushHelper shareInstance() {
        if (instance == null) {
            instance = new PushHelper();
        }
        return instance;
    }

    public void init(Context context) {
        ULog.d(TAG, "init");
        // The Honor manager is added only when the app targets SDK 19 or higher and the Honor
        // client reports support on this device. The other four managers below are added on every
        // call.
        if (context.getApplicationInfo().targetSdkVersion >= 19 && HonorPushClient.getInstance().checkSupportHonorPush(context)) {
            ZenroDorClient.addPushManager(new HonorPushManager());
        }
        ZenroDorClient.addPushManager(new MiPushManager(MIPUSH_APP_ID, MIPUSH_APP_KEY));
        ZenroDorClient.addPushManager(new HuaweiManager());
        ZenroDorClient.addPushManager(new VivoPushManager());
        ZenroDorClient.addPushManager(new OppoManager(OPPO_APP_KEY, OPPO_APP_SECRET));
        ZenroDorClient.setPushIntentService(PushIntentService.class);
        // The selector only logs the levels string and the channel the base selector picks, and
        // returns that channel unchanged.
        ZenroDorClient.setSelector(new ZenroDorClient.Selector() {
            @Override
            public String select(Map<String, ZenroDorManager> managerMap, String originalLevels, Context context) {
                ULog.d(TAG, "select: " + originalLevels);
                String channel = super.select(managerMap, originalLevels, context);
                ULog.d(TAG, "super select: " + channel);

                return channel;
            }
        }, context);
        ZenroDorClient.setPushIntentService(PushIntentService.class);
        ULog.d(TAG, "init end");
    }

    public void registerPush(Context context) {
        ZenroDorClient.registerPush(context);
    }

    public void unregisterPush(Context context) {
        ZenroDorClient.unRegisterPush(context);
    }

    public String getClientID(Context context) {
        return ZenroDorClient.getClientId(context);
    }

    public void bindAlias(Context context, String alias) {
        ZenroDorClient.setAlias(context, alias);
    }

    public void unBindAlias(Context context, String alias) {
        ZenroDorClient.unsetAlias(context, alias);
    }

    public void sendNotification(Context context, String data) {
        // Returns early on a null context or a null or empty payload, so nothing is parsed or
        // opened.
        if (context == null || TextUtils.isEmpty(data) || data == null)
            return;
        String payload = new String(data);
        ULog.d(TAG, "receiver payload : " + payload);
        try {
            JSONObject jsonObj = new JSONObject(payload);
            GuangChang.Item item = new GuangChang.Item();
            item.parseOut(jsonObj);
            // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity
            // context. The flag is set on the item before UIUtils receives it.
            item.intentFlag = Intent.FLAG_ACTIVITY_NEW_TASK;
            UIUtils.GuangChangItemEntry(context, item, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
