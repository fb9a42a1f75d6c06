package cn.symetix.gallavia.umeng;

import android.content.Context;

/**
 * Analytics of completing the profile after registering.
 */
public class RegistRecoder {

    public static void on_modify_userinfo(Context context) {
        UmengRecorder.event(context, "modify_userinfo");
    }

    public static void on_modify_userinfo_skip(Context context) {
        UmengRecorder.event(context, "modify_userinfo_skip");
    }

    public static void on_modify_userinfo_result_success_repeat(Context context) {
        UmengRecorder.event(context, "modify_userinfo_result", "result", "success_repeat");
    }

    public static void on_modify_userinfo_result_success_no_repeat(Context context) {
        UmengRecorder.event(context, "modify_userinfo_result", "result", "success_no_repeat");
    }

    public static void on_modify_userinfo_result_faild_other(Context context) {
        UmengRecorder.event(context, "modify_userinfo_result", "result", "faild_other");
    }

    public static void on_modify_userinfo_result_faild_repeat_nickname(Context context) {
        UmengRecorder.event(context, "modify_userinfo_result", "result", "faild_repeat_nickname");
    }

    public static void on_modify_userinfo_result_faild_invalid_nickname(Context context) {
        UmengRecorder.event(context, "modify_userinfo_result", "result", "faild_invalid_nickname");
    }

    public static void on_modify_userinfo_result_faild_invalid_word(Context context) {
        UmengRecorder.event(context, "modify_userinfo_result", "result", "faild_invalid_word");
    }
}
