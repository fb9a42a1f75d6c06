// Stand-in for the Honor push SDK (com.hihonor.push.sdk, not served on Maven Central): the device has no Honor push service, so it is never chosen and gives no token.
package com.hihonor.push.sdk;

import android.content.Context;

/** The Honor push client. */
public class HonorPushClient {
    private static final HonorPushClient instance = new HonorPushClient();

    public static HonorPushClient getInstance() {
        return instance;
    }

    /** This device has no Honor push service. */
    public boolean checkSupportHonorPush(Context context) {
        return false;
    }

    public void init(Context context, boolean autoInitEnabled) {
    }
}
