package cn.symetix.gallavia.umeng;

import android.content.Context;

/**
 * Analytics of the climax (chorus part) features of the player and the song lists.
 */
public class ClimaxRecoder {

    public static void on_climax_point_click(Context context, boolean tipShown) {
        UmengRecorder.event(context, "climax_point_click", "tip", String.valueOf(tipShown));
    }

    public static void on_climax_tip1_show(Context context) {
        UmengRecorder.event(context, "climax_tip_show", "tip", "1");
    }

    public static void on_climax_tip2_show(Context context) {
        UmengRecorder.event(context, "climax_tip_show", "tip", "2");
    }

    public static void on_only_climax_open(Context context) {
        UmengRecorder.event(context, "only_climax_open");
    }

    public static void on_recommend_sing_climax(Context context) {
        UmengRecorder.event(context, "sing_climax", "from", "recommend");
    }

    public static void on_search_sing_climax(Context context) {
        UmengRecorder.event(context, "sing_climax", "from", "search");
    }

    public static void on_sing_climax_click(Context context) {
        UmengRecorder.event(context, "sing_climax_click");
    }
}
