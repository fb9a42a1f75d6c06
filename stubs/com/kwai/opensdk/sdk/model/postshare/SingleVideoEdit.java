// Stand-in for the Kwai open SDK (com.kwai.opensdk, not served on Maven Central): the Kwai app is not available here, so every share is answered "not installed".
package com.kwai.opensdk.sdk.model.postshare;

import com.kwai.opensdk.sdk.model.base.BaseReq;

/** Opens one video in Kwai's editor. */
public class SingleVideoEdit {
    public static class Req extends BaseReq {
        public PostShareMediaInfo mediaInfo;
    }
}
