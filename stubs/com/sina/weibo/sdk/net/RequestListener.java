// Stand-in for the Sina Weibo SDK 3.x (com.sina.weibo.sdk; Maven Central serves only the 11.x line, whose API differs): the Weibo client is not available here, so shares and token checks fail.
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

/** The answer of a Weibo request. */
public interface RequestListener {
    void onComplete(String response);

    void onWeiboException(WeiboException e);
}
