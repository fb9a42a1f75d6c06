// Stand-in for Tencent TUIKit (com.tencent.qcloud, not served on Maven Central), over the in-process IM stand-in.
package com.tencent.qcloud.tuicore;

import java.util.Map;

/** The event hub between TUIKit modules. The app subscribes to none of its events, so there is no one to tell. */
public class TUICore {
    public static void notifyEvent(String key, String subKey, Map<String, Object> param) {
        android.util.Log.d("TUICore", "event " + key + "/" + subKey + " " + param);
    }
}
