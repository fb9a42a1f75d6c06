package cn.symetix.gallavia.umeng;

import android.content.Context;

/**
 * Analytics of sharing web pages: the platform and the result, with the sharer and the item.
 */
public class ShareRecoder {

    public static final String RESULT_SUCCESS = "success";
    public static final String RESULT_FAILD = "faild";

    public static void on_share_web(Context context, String uid, String aid, String platform, String result) {
        UmengRecorder.event(context, "share_web", "uid", uid, "aid", aid, "platform", platform, "result", result);
    }

    public static void on_web_copy_url(Context context) {
        UmengRecorder.event(context, "web_copy_url");
    }
}
