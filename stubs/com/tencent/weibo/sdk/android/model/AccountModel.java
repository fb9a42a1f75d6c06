// Stand-in for the Tencent Weibo SDK (com.tencent.weibo.sdk.android; the service is closed and the SDK is served nowhere): nothing is authorized and calls fail.
package com.tencent.weibo.sdk.android.model;

/** A Tencent Weibo access token. */
public class AccountModel {
    private final String accessToken;

    public AccountModel(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
