/*
 * Sends UMeng counter events for the climax feature. Each public method fixes one event id and
 * passes it through event, so a null context drops the event silently. Only the marker-touch event
 * carries a label, "tip" or "no_tip".
 */
package cn.symetix.gallavia.umeng;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/** UMeng events of the climax (sing only the chorus part) feature. */
public class ClimaxRecoder {

    /**
     * This is the shared null guard. A null context just skips the send instead of reaching the
     * SDK, so callers need no check of their own.
     */
    private static void event(Context context, String id) {
        if (context != null) {
            MobclickAgent.onEvent(context, id);
        }
    }

    public static void on_sing_climax_click(Context context) {
        event(context, "climax_sing_click");
    }

    public static void on_recommend_sing_climax(Context context) {
        event(context, "climax_recommend_sing");
    }

    public static void on_search_sing_climax(Context context) {
        event(context, "climax_search_sing");
    }

    public static void on_only_climax_open(Context context) {
        event(context, "climax_only_open");
    }

    public static void on_climax_tip1_show(Context context) {
        event(context, "climax_tip1_show");
    }

    public static void on_climax_tip2_show(Context context) {
        event(context, "climax_tip2_show");
    }

    /** The climax marker of the player touched; withTip: the first tip was showing. */
    public static void on_climax_point_click(Context context, boolean withTip) {
        if (context != null) {
            MobclickAgent.onEvent(context, "climax_point_click", withTip ? "tip" : "no_tip");
        }
    }
}
