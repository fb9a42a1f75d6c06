// Stand-in for the Douyin open SDK (com.bytedance.sdk.open, not served on Maven Central): the Douyin app is not available here, so shares are not sent.
package com.bytedance.sdk.open.aweme.base;

/** Extra share settings: the title. */
public class ShareParam {
    public TitleObject titleObject;
}
