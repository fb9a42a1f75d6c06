// Stand-in for Tencent TUIKit (com.tencent.qcloud, not served on Maven Central), over the in-process IM stand-in.
package com.tencent.qcloud.tuikit.tuichat;

import android.text.TextUtils;

public class TUIChatConstants {
    /** The name as HTML for a notice line, quoted and coloured. */
    public static String covert2HTMLString(String original) {
        return "\"<font color=\"#5B6B92\">" + TextUtils.htmlEncode(original == null ? "" : original) + "</font>\"";
    }

    /** The text as HTML for a notice line, coloured, without quotes. */
    public static String covert2HTMLString2(String original) {
        return "<font color=\"#5B6B92\">" + TextUtils.htmlEncode(original == null ? "" : original) + "</font>";
    }
}
