// Stand-in for the Kwai open SDK (com.kwai.opensdk, not served on Maven Central): the Kwai app is not available here, so every share is answered "not installed".
package com.kwai.opensdk.sdk.model.base;

/** The Kwai app's answer; errorCode 1 is success, -1005 "app not installed". */
public class BaseResp {
    public static final int ERR_OK = 1;
    public static final int ERR_APP_NOT_INSTALLED = -1005;

    public int errorCode;
    public String errorMsg;
    public String transaction;
}
