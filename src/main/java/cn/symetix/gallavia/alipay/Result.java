/*
 * Splits an Alipay answer into its status, result and memo strings, taken either from the newer
 * map or from the older semicolon string. toString writes the fields back in the older form.
 */
package cn.symetix.gallavia.alipay;

import android.text.TextUtils;

import java.util.Map;

/**
 * An Alipay pay result: the map of PayTask.payV2 (keys resultStatus, result, memo) or the string of
 * the older client, "resultStatus={9000};memo={…};result={…}". 9000 is paid, 8000 waiting for
 * confirmation, 6001 cancelled by the user, anything else failed.
 */
public class Result {
    public String resultStatus;
    public String result;
    public String memo;

    public Result(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public Result(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String part : rawResult.split(";")) {
            // resultStatus is tested before result because it also starts with "result"; in the
            // other order a status part would land in the result field.
            if (part.startsWith("resultStatus")) {
                resultStatus = valueOf(part, "resultStatus");
            } else if (part.startsWith("result")) {
                result = valueOf(part, "result");
            } else if (part.startsWith("memo")) {
                memo = valueOf(part, "memo");
            }
        }
    }

    private static String valueOf(String content, String key) {
        String prefix = key + "={";
        int start = content.indexOf(prefix);
        // The value ends at the part's last brace. For resultStatus={9000} the prefix is 14
        // characters, end is 18, and the value is 9000.
        int end = content.lastIndexOf("}");
        // A missing prefix, or no closing brace after it, gives an empty string.
        if (start < 0 || end < start + prefix.length()) {
            return "";
        }
        return content.substring(start + prefix.length(), end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
