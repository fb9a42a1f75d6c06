// Stand-in for the Douyin open SDK (com.bytedance.sdk.open, not served on Maven Central): the Douyin app is not available here, so shares are not sent.
package com.bytedance.sdk.open.aweme.common.handler;

import android.content.Intent;

import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

/** Receives what the Douyin app sends back. */
public interface IApiEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);

    void onErrorIntent(Intent intent);
}
