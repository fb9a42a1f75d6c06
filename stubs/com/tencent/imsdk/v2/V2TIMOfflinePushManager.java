// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2, not served on Maven Central): an in-process message store.
package com.tencent.imsdk.v2;

import java.util.HashMap;
import java.util.Map;

/** Keeps each user's offline push token; the in-process store sends no offline pushes. */
public class V2TIMOfflinePushManager {
    private final Map<String, V2TIMOfflinePushConfig> configs = new HashMap<>();

    V2TIMOfflinePushManager() {
    }

    public void setOfflinePushConfig(V2TIMOfflinePushConfig config, V2TIMCallback callback) {
        String me = V2TIMManager.currentUser();
        if (me == null) {
            if (callback != null) callback.onError(V2TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        synchronized (configs) {
            configs.put(me, config);
        }
        if (callback != null) callback.onSuccess();
    }

    /** The token the logged-in user set, or null. */
    public V2TIMOfflinePushConfig getOfflinePushConfig() {
        String me = V2TIMManager.currentUser();
        synchronized (configs) {
            return me == null ? null : configs.get(me);
        }
    }
}
