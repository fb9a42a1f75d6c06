package cn.symetix.gallavia.umeng;

import android.content.Context;

/**
 * Analytics of page visits: main tabs, accompaniment pages, the "I want to sing" button.
 */
public class VisitRecoder {

    public static void on_tab_change(Context context, String tabId) {
        UmengRecorder.event(context, "tab_change", "tab", tabId);
    }

    public static void on_banzou_page(Context context, String pageName) {
        UmengRecorder.event(context, "banzou_page", "page", pageName);
    }

    public static void on_iwantsing_click(Context context) {
        UmengRecorder.event(context, "iwantsing_click");
    }
}
