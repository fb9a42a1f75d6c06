package com.garretra.kshare.utils;

import android.text.TextUtils;

/** Checks and formats of user-entered names and numbers. */
public class StringUtils {

    public static boolean isChinese(char c) {
        Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
        return ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
    }

    /** A nickname: 1 to 20 units (Chinese 2, others 1) of Chinese, letters, digits, '_' or '-'. */
    public static boolean checkNickname(String name) {
        if (TextUtils.isEmpty(name) || name.trim().isEmpty()) return false;
        int units = 0;
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (isChinese(c)) units += 2;
            else if (Character.isLetterOrDigit(c) || c == '_' || c == '-') units += 1;
            else return false;
        }
        return units <= 20;
    }

    /** A user name: 4 to 20 letters, digits or '_', starting with a letter. */
    public static boolean checkUsername(String name) {
        return name != null && name.matches("[A-Za-z][A-Za-z0-9_]{3,19}");
    }

    /** A phone number with its middle digits hidden: 138****5678. */
    public static String getShowHidePhone(String phone) {
        if (phone == null || phone.length() < 7) return phone;
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }
}
