package com.chuanglan.sdk.face.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/** String helpers of the verification. */
public class AppStringUtils {
    private static final Map<String, String> REASONS = new HashMap<>();

    static {
        REASONS.put("Z1000", "认证通过");
        REASONS.put("Z1001", "未通过认证");
        REASONS.put("Z1003", "用户取消");
        REASONS.put("Z1004", "摄像头不可用");
        REASONS.put("Z1005", "认证超时");
    }

    public static boolean isNotEmpty(String s) {
        return !TextUtils.isEmpty(s) && !"null".equals(s);
    }

    /** The text of an engine reason code; the code itself when it has none. */
    public static String keyForValue(Context context, String reason) {
        if (reason == null) return "";
        String text = REASONS.get(reason);
        return text == null ? reason : text;
    }
}
