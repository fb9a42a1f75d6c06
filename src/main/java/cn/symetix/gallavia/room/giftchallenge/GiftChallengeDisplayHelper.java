/*
 * Formats revive coin costs for display, abbreviating large values into 万 units and appending a
 * currency name when one is given.
 */
package cn.symetix.gallavia.room.giftchallenge;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/** 挑战展示层格式化工具。 */
public final class GiftChallengeDisplayHelper {

    private static final int RESURRECT_COST_WAN_THRESHOLD = 100000;

    private GiftChallengeDisplayHelper() {
    }

    /**
     * 六位及以上爱币按「xx万」缩写，不超过五位原样显示；附加货币单位（如「爱币」）。
     */
    public static String formatResurrectCoinCost(int coinCost, String currencyName) {
        // Zero or negative cost yields an empty string, so callers show nothing.
        if (coinCost <= 0) {
            return "";
        }
        String num = formatUpToFiveDigitsOrWan(coinCost);
        if (TextUtils.isEmpty(currencyName)) {
            return num;
        }
        return num + currencyName;
    }

    public static String formatUpToFiveDigitsOrWan(int value) {
        // Below 100000, meaning up to five digits, the plain number is returned, e.g. 99999 →
        // "99999".
        if (value < RESURRECT_COST_WAN_THRESHOLD) {
            return String.valueOf(value);
        }
        double wan = value / 10000.0;
        // Locale.US forces '.' as the decimal separator and "#.#" keeps one decimal: 123456 →
        // 12.3456 → "12.3万", 100000 → "10万".
        DecimalFormat nf = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
        String s = nf.format(wan);
        if (s.endsWith(".0")) {
            s = s.substring(0, s.length() - 2);
        }
        return s + "万";
    }
}
