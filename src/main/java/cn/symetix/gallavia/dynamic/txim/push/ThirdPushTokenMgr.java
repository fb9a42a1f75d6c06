package cn.symetix.gallavia.dynamic.txim.push;

import android.text.TextUtils;

import com.garretra.kshare.utils.ULog;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMOfflinePushConfig;

/** Holds the vendor push token and hands it to Tencent IM, so chat messages can reach a closed app. */
public class ThirdPushTokenMgr {
    private static final String TAG = "ThirdPushTokenMgr";
    private static final ThirdPushTokenMgr instance = new ThirdPushTokenMgr();

    private String thirdPushToken;

    public static ThirdPushTokenMgr getInstance() {
        return instance;
    }

    public String getThirdPushToken() {
        return thirdPushToken;
    }

    public void setThirdPushToken(String token) {
        this.thirdPushToken = token;
    }

    /** Sends the token to the IM; without a token there is nothing to send. */
    public void setPushTokenToTIM() {
        if (TextUtils.isEmpty(thirdPushToken)) {
            ULog.d(TAG, "no push token to set");
            return;
        }
        V2TIMManager.getOfflinePushManager().setOfflinePushConfig(new V2TIMOfflinePushConfig(0, thirdPushToken),
                new V2TIMCallback() {
                    @Override
                    public void onSuccess() {
                        ULog.d(TAG, "push token set");
                    }

                    @Override
                    public void onError(int code, String desc) {
                        ULog.d(TAG, "push token not set: " + code + " " + desc);
                    }
                });
    }
}
