// Stand-in for the Douyin open SDK (com.bytedance.sdk.open, not served on Maven Central): the Douyin app is not available here, so shares are not sent.
package com.bytedance.sdk.open.aweme.common.model;

/** The Douyin app's answer; errorCode 0 is success. */
public abstract class BaseResp {
    public int errorCode;
    public String errorMsg;

    public abstract int getType();

    public boolean isSuccess() {
        return errorCode == 0;
    }
}
