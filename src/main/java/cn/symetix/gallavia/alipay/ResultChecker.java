package cn.symetix.gallavia.alipay;

import android.text.TextUtils;

/**
 * Checks the signature of an older Alipay client result. The check needs Alipay's public key,
 * which this build does not hold: a result without a signature is invalid, and any signed result
 * fails the check, so no payment counts as verified here.
 */
public class ResultChecker {
    public static final int RESULT_INVALID_PARAM = 0;
    public static final int RESULT_CHECK_SIGN_FAILED = 1;
    public static final int RESULT_CHECK_SIGN_SUCCEED = 2;

    private final String mContent;

    public ResultChecker(String content) {
        this.mContent = content;
    }

    public int checkSign() {
        if (TextUtils.isEmpty(mContent) || !mContent.contains("sign=\"")) {
            return RESULT_INVALID_PARAM;
        }
        return RESULT_CHECK_SIGN_FAILED;
    }
}
