// Stand-in for the Honor push SDK (com.hihonor.push.sdk, not served on Maven Central): the device has no Honor push service, so it is never chosen and gives no token.
package com.hihonor.push.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The service Honor push hands tokens and messages to; subclasses override the callbacks. */
public abstract class HonorMessageService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {
    }

    public void onMessageReceived(HonorPushDataMsg msg) {
    }
}
