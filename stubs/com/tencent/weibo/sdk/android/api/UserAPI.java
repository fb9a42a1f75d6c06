// Stand-in for the Tencent Weibo SDK (com.tencent.weibo.sdk.android; the service is closed and the SDK is served nowhere): nothing is authorized and calls fail.
package com.tencent.weibo.sdk.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

/** User calls of Tencent Weibo. The service cannot be reached: tokens count as expired and calls fail. */
public class UserAPI {
    private final AccountModel account;

    public UserAPI(AccountModel account) {
        this.account = account;
    }

    public boolean isAuthorizeExpired(Context context) {
        return true;
    }

    /** Asks for the user's profile in format; resultClass and resultType say how to hand it back. */
    public void getUserInfo(Context context, String format, HttpCallback callback, Class<?> resultClass, int resultType) {
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(() ->
                callback.onResult(new ModelResult(false, null, "Tencent Weibo is not available")));
    }
}
