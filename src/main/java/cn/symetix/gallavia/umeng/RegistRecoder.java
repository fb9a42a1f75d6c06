/*
 * Records each step of the profile-completion screen under the one event id
 * "regist_modify_userinfo", with the step's outcome as the label. A null context skips the event.
 * Opening, skipping, two kinds of success and four kinds of failure each have their own method and
 * label.
 */
package cn.symetix.gallavia.umeng;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/** UMeng events of completing the profile after registering. */
public class RegistRecoder {

    /**
     * All outcomes share one id, so only the label tells them apart. A new outcome needs a new
     * label here, not a new event id.
     */
    private static void event(Context context, String result) {
        if (context != null) {
            MobclickAgent.onEvent(context, "regist_modify_userinfo", result);
        }
    }

    public static void on_modify_userinfo(Context context) {
        event(context, "open");
    }

    public static void on_modify_userinfo_skip(Context context) {
        event(context, "skip");
    }

    public static void on_modify_userinfo_result_success_repeat(Context context) {
        event(context, "success_repeat");
    }

    public static void on_modify_userinfo_result_success_no_repeat(Context context) {
        event(context, "success");
    }

    public static void on_modify_userinfo_result_faild_repeat_nickname(Context context) {
        event(context, "fail_repeat_nickname");
    }

    public static void on_modify_userinfo_result_faild_invalid_nickname(Context context) {
        event(context, "fail_invalid_nickname");
    }

    public static void on_modify_userinfo_result_faild_invalid_word(Context context) {
        event(context, "fail_invalid_word");
    }

    public static void on_modify_userinfo_result_faild_other(Context context) {
        event(context, "fail");
    }
}
