package cn.symetix.gallavia.umeng;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Shared sending of the recorders in this package: one Umeng event, with its attributes, through MobclickAgent.
 */
class UmengRecorder {

    static void event(Context context, String eventId, String... keyValues) {
        if (context == null) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        try {
            if (map.isEmpty()) {
                MobclickAgent.onEvent(context, eventId);
            } else {
                MobclickAgent.onEvent(context, eventId, map);
            }
        } catch (Throwable ignored) {
            // analytics never stops the job that reports it
        }
    }

    static String result(boolean success) {
        return success ? "成功" : "失败";
    }

    static String media(boolean isVideo) {
        return isVideo ? "视频" : "音频";
    }
}
