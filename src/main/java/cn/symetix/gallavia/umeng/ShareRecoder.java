package cn.symetix.gallavia.umeng;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * UMeng events of web-page shares: which page (aid) of which user (uid) went to which platform,
 * and whether the share went through.
 */
public class ShareRecoder {
    public static final String RESULT_SUCCESS = "success";
    public static final String RESULT_FAILD = "faild";

    public static void on_share_web(Context context, String uid, String aid, String platform, String result) {
        if (context == null) {
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", uid == null ? "" : uid);
        map.put("aid", aid == null ? "" : aid);
        map.put("platform", platform == null ? "" : platform);
        map.put("result", result == null ? "" : result);
        MobclickAgent.onEvent(context, "share_web", map);
    }

    public static void on_web_copy_url(Context context) {
        if (context == null) {
            return;
        }
        MobclickAgent.onEvent(context, "share_web_copy_url");
    }
}
