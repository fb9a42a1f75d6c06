package cn.symetix.gallavia.umeng;

import android.content.Context;

/**
 * Analytics of charging: the entry that opened the charge page ({@link #from}, set just before it opens)
 * and how the charge ended.
 */
public class ChargeRecoder {

    public enum FROM {
        OTHER, GIFT_DIALOG_BANNER, JINGXUAN_BANNER, SCREEN_AD, ZONE_CHARGE
    }

    public enum RESULT {
        SUCCESS, FAILD, CANCEL
    }

    public static FROM from = FROM.OTHER;

    public static void on_charge_end(Context context, RESULT result) {
        UmengRecorder.event(context, "charge_end", "from", from.name(), "result", result.name());
        from = FROM.OTHER;
    }
}
