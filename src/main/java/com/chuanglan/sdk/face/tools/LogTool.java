/*
 * Each method joins its message parts into one line and writes it at its own level. Nothing is
 * written while the flag is false or null.
 */
package com.chuanglan.sdk.face.tools;

import android.util.Log;

import com.chuanglan.sdk.face.constants.LogConstant;

/** Console log of the verification steps, written only while {@link LogConstant#IS_DEBUGGABLE} is on. */
public class LogTool {

    private static String join(Object... msgs) {
        StringBuilder sb = new StringBuilder();
        // Each part is followed by one space, so d("T", "a", 1) logs "a 1 ", and null parts appear
        // as "null".
        for (Object o : msgs) sb.append(o).append(' ');
        return sb.toString();
    }

    private static boolean on() {
        return Boolean.TRUE.equals(LogConstant.IS_DEBUGGABLE);
    }

    public static void d(String tag, Object... msgs) {
        if (on()) Log.d(tag, join(msgs));
    }

    public static void v(String tag, Object... msgs) {
        if (on()) Log.v(tag, join(msgs));
    }

    public static void w(String tag, Object... msgs) {
        if (on()) Log.w(tag, join(msgs));
    }
}
