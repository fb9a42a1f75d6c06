/*
 * Handles callbacks from a push client: pass-through messages become local notifications,
 * notification taps open the app, and new client ids are forwarded as push tokens. Pass-through
 * content goes to PushHelper as raw JSON. A notification tap is first checked for an IM
 * offline-message payload in its tx_ext. If there is none, its content is parsed as a KGTMessage
 * and the scheme it carries is opened. Client ids are saved in ThirdConfig, then stored in
 * ThirdPushTokenMgr and pushed to TIM.
 */
package cn.symetix.gallavia.service;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import cn.symetix.gallavia.dynamic.txim.push.OfflineMessageDispatcher;
import cn.symetix.gallavia.dynamic.txim.push.ThirdPushTokenMgr;
import cn.symetix.gallavia.push.KGTMessage;
import cn.symetix.gallavia.utils.PushHelper;

import com.google.gson.Gson;
import com.zenrodor.client.core.ZenroDorId;
import com.zenrodor.client.core.ZenroDorIntentService;
import com.zenrodor.client.core.ZenroDorMessage;
import com.garretra.kshare.WelcomeActivity;
import com.garretra.kshare.requestobjs.ThirdConfig;
import com.garretra.kshare.utils.ULog;
import com.tencent.qcloud.tuikit.tuichat.bean.OfflineMessageBean;

public class PushIntentService extends ZenroDorIntentService {

    private static final String TAG = "PushIntentService";

    @Override
    public void onReceivePassThroughMessage(ZenroDorMessage message) {
        // 透传消息到达
        ULog.d(TAG, "收到透传消息 -> " + message.getPlatform());
        handleTransMessage(message);
    }

    @Override
    public void onNotificationMessageClicked(ZenroDorMessage message) {
        ULog.d(TAG, "通知栏消息点击 -> " + message.getPlatform());
        ULog.d(TAG, "通知栏消息点击 -> " + message.getContent());
        // A null bean means the tap did not come from an IM offline message, so the content is
        // parsed as a scheme-bearing JSON message instead.
        OfflineMessageBean offlineMessageBean = OfflineMessageDispatcher.getOfflineMessageBeanFromContainer(message.getTx_ext());
        if (offlineMessageBean == null) {
            handleMessage(message);
        } else {
            ULog.d(TAG, "离线消息 -> " + offlineMessageBean.toString());
            // Only action 1 with a non-empty sender opens the app; any other action, or an empty
            // sender, ends the tap with no screen shown.
            if (offlineMessageBean.action == 1) {
                if (TextUtils.isEmpty(offlineMessageBean.sender)) {
                    return;
                }
                // A Service is not an Activity context, so FLAG_ACTIVITY_NEW_TASK is required for
                // this startActivity call.
                startActivity(new Intent(this, WelcomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    }

    @Override
    public void onClientId(ZenroDorId clientId) {
        // A null or empty id returns before any config or token manager is touched.
        if (clientId == null || clientId.isEmpty()) {
            return;
        }

        ULog.d(TAG, "onClientId: " + clientId);
        // This runs for every non-empty id, before the platform branch and before any vivo
        // trimming.
        ThirdConfig.updatePushTokenId(clientId);
        if ("vivo".equals(clientId.platform)) {
            // 针对vivo平台返回的regId做处理：只取" ____"之前的部分
            if (!TextUtils.isEmpty(clientId.clientId)) {
                // For example "abc ____xyz" gives index 3 and regId "abc"; an id without the
                // marker is used whole.
                int index = clientId.clientId.indexOf(" ____");
                String regId = index >= 0 ? clientId.clientId.substring(0, index) : clientId.clientId;
                ULog.d(TAG,"vivoId: " + regId);
                // The token is stored before setPushTokenToTIM is called, so the same order is
                // kept in both branches.
                ThirdPushTokenMgr.getInstance().setThirdPushToken(regId);
                ThirdPushTokenMgr.getInstance().setPushTokenToTIM();
            }
        } else {
            ThirdPushTokenMgr.getInstance().setThirdPushToken(clientId.clientId);
            ThirdPushTokenMgr.getInstance().setPushTokenToTIM();
        }
    }

    private void handleTransMessage(ZenroDorMessage message) {
        // Any failure while building the notification is logged here and does not escape the
        // callback.
        try {
            String msgJson = message.getContent();
            if (!TextUtils.isEmpty(msgJson)) {
                PushHelper.shareInstance().sendNotification(getApplicationContext(), msgJson);
            }
        } catch (Exception e) {
            Log.e(TAG, "handleTransMessage:Exception " + e);
        }
    }

    private void handleMessage(ZenroDorMessage message) {
        try {
            String msgJson = message.getContent();
            ULog.i(TAG, "msgJson==" + msgJson);
            if (!TextUtils.isEmpty(msgJson)) {
                KGTMessage mMessage = new Gson().fromJson(msgJson,
                        KGTMessage.class);
                if (mMessage != null) {
                    // Title, body and scheme must all be present; if any is missing the tap is
                    // dropped without starting anything.
                    if (mMessage.getAps() == null
                            || mMessage.getAps().getAlert() == null
                            || mMessage.getData() == null
                            || TextUtils.isEmpty(mMessage.getAps().getAlert().getTitle())
                            || TextUtils.isEmpty(mMessage.getAps().getAlert().getBody())
                            || TextUtils.isEmpty(mMessage.getData().getScheme())) {
                        return;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(mMessage.getData().getScheme()));
                    // Restricting the VIEW intent to this package means the scheme can only open
                    // this app's own activities.
                    intent.setPackage(getApplicationContext().getPackageName());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }

        } catch (Exception e) {
            // Gson parse errors on malformed content also end here, so a bad payload only produces
            // a log line.
            Log.e(TAG, "handleMessage:Exception " + e);
        }
    }

    private void openWebView(String url) {
        ULog.d(TAG, "打开浏览器 -> " + url);
    }

}
