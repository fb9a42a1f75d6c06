/*
 * Sends one "share_web" event per share with uid, aid, platform and result attributes, and a bare
 * event when the page URL is copied. A null context skips either event.
 */
package cn.symetix.gallavia.umeng;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/** UMeng events of sharing web pages: to which platform, for whom, and how it ended. */
public class ShareRecoder {
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAILD = 0;

    public static void on_share_web(Context context, String uid, String aid, String platform, int result) {
        if (context == null) {
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        // String.valueOf turns a null uid or aid into "null"; platform is stored as given.
        map.put("uid", String.valueOf(uid));
        map.put("aid", String.valueOf(aid));
        map.put("platform", platform);
        // Only RESULT_SUCCESS (1) is recorded as "success"; 0 or any other int is recorded as
        // "fail".
        map.put("result", result == RESULT_SUCCESS ? "success" : "fail");
        MobclickAgent.onEvent(context, "share_web", map);
    }

    public static void on_web_copy_url(Context context) {
        if (context != null) {
            MobclickAgent.onEvent(context, "share_web_copy_url");
        }
    }
}
