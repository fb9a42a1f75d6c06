package cn.symetix.gallavia.umeng;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * UMeng events of recharging: where the user came to the charge screen from (set before opening
 * it) and how the payment ended.
 */
public class ChargeRecoder {

    public enum FROM {
        NONE, JINGXUAN_BANNER, GIFT_DIALOG_BANNER, ZONE_CHARGE, SCREEN_AD
    }

    public enum RESULT {
        SUCCESS, FAILD, CANCEL
    }

    /** The entry the next charge screen was opened from. */
    public static FROM from = FROM.NONE;

    public static void on_charge_end(Context context, RESULT result) {
        if (context == null) {
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("from", from.name());
        map.put("result", result.name());
        MobclickAgent.onEvent(context, "charge_end", map);
        from = FROM.NONE;
    }
}
