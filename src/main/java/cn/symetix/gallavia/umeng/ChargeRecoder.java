package cn.symetix.gallavia.umeng;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * UMeng events of charging: how a charge ended, with the entry it was started from. The entry
 * (from) is set by the banner or button that opens the charge screen and is used up by the next
 * end event.
 */
public class ChargeRecoder {

    public enum RESULT {
        SUCCESS, FAILD, CANCEL
    }

    public enum FROM {
        NONE, JINGXUAN_BANNER, GIFT_DIALOG_BANNER, ZONE_CHARGE, SCREEN_AD
    }

    public static FROM from = FROM.NONE;

    public static void on_charge_end(Context context, RESULT result) {
        if (context == null || result == null) {
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("result", result.name().toLowerCase());
        map.put("from", (from == null ? FROM.NONE : from).name().toLowerCase());
        MobclickAgent.onEvent(context, "charge_end", map);
        from = FROM.NONE;
    }
}
