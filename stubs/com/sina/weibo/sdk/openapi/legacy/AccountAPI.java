// Stand-in for the legacy Sina Weibo open API (com.sina.weibo.sdk.openapi.legacy, not served anywhere): Weibo cannot be reached here, so every call fails.
package com.sina.weibo.sdk.openapi.legacy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

/** Account calls of the Weibo open API. */
public class AccountAPI {
    private final Oauth2AccessToken token;

    public AccountAPI(Context context, String appKey, Oauth2AccessToken token) {
        this.token = token;
    }

    /** Asks for the token's user id; Weibo is not available, so it fails. */
    public void getUid(RequestListener listener) {
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onWeiboException(new WeiboException("Weibo is not available")));
    }
}
