// Stand-in for the Douyin open SDK (com.bytedance.sdk.open, not served on Maven Central): the Douyin app is not available here, so shares are not sent.
package com.bytedance.sdk.open.douyin.api;

import android.content.Intent;

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.share.Share;

/** Talks to the Douyin app. */
public interface DouYinOpenApi {
    boolean isShareSupportFileProvider();

    boolean share(Share.Request request);

    boolean handleIntent(Intent intent, IApiEventHandler handler);
}
