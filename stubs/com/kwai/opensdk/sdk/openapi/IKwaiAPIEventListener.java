// Stand-in for the Kwai open SDK (com.kwai.opensdk, not served on Maven Central): the Kwai app is not available here, so every share is answered "not installed".
package com.kwai.opensdk.sdk.openapi;

import com.kwai.opensdk.sdk.model.base.BaseResp;

/** Receives the Kwai app's answers. */
public interface IKwaiAPIEventListener {
    void onRespResult(BaseResp resp);
}
