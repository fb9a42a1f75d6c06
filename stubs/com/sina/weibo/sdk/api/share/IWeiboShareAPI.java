// Stand-in for the Sina Weibo SDK 3.x (com.sina.weibo.sdk; Maven Central serves only the 11.x line, whose API differs): the Weibo client is not available here, so shares and token checks fail.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

/** Talks to the Weibo client. */
public interface IWeiboShareAPI {
    boolean registerApp();

    boolean sendRequest(Activity activity, BaseRequest request);

    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
