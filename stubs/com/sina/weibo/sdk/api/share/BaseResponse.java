// Stand-in for the Sina Weibo SDK 3.x (com.sina.weibo.sdk; Maven Central serves only the 11.x line, whose API differs): the Weibo client is not available here, so shares and token checks fail.
package com.sina.weibo.sdk.api.share;

/** The Weibo client's answer: errCode 0 sent, 1 cancelled, 2 failed. */
public class BaseResponse {
    public static final int ERR_OK = 0;
    public static final int ERR_CANCEL = 1;
    public static final int ERR_FAIL = 2;

    public int errCode;
    public String errMsg;
    public String transaction;
}
