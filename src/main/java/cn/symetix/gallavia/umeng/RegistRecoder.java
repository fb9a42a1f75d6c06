package cn.symetix.gallavia.umeng;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * UMeng events of completing the profile after registering: opened, skipped, and how saving it
 * ended (saved with a new or a taken nickname, or failed).
 */
public class RegistRecoder {

    private static void event(Context context, String id) {
        if (context != null) {
            MobclickAgent.onEvent(context, id);
        }
    }

    public static void on_modify_userinfo(Context context) {
        event(context, "regist_modify_userinfo");
    }

    public static void on_modify_userinfo_skip(Context context) {
        event(context, "regist_modify_userinfo_skip");
    }

    public static void on_modify_userinfo_result_success_no_repeat(Context context) {
        event(context, "regist_modify_userinfo_success_no_repeat");
    }

    public static void on_modify_userinfo_result_success_repeat(Context context) {
        event(context, "regist_modify_userinfo_success_repeat");
    }

    public static void on_modify_userinfo_result_faild_other(Context context) {
        event(context, "regist_modify_userinfo_faild_other");
    }
}
