package cn.symetix.gallavia.umeng;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/** UMeng events of where the user goes: main tabs, accompaniment pages, the "I want to sing" entry. */
public class VisitRecoder {

    public static void on_tab_change(Context context, String tabId) {
        if (context != null) {
            MobclickAgent.onEvent(context, "visit_tab", tabId);
        }
    }

    public static void on_banzou_page(Context context, String pageName) {
        if (context != null) {
            MobclickAgent.onEvent(context, "visit_banzou_page", pageName);
        }
    }

    public static void on_iwantsing_click(Context context) {
        if (context != null) {
            MobclickAgent.onEvent(context, "visit_iwantsing");
        }
    }
}
