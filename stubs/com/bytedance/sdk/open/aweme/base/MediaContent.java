// Stand-in for the Douyin open SDK (com.bytedance.sdk.open, not served on Maven Central): the Douyin app is not available here, so shares are not sent.
package com.bytedance.sdk.open.aweme.base;

/** The media of a share. */
public class MediaContent {
    public IMediaObject mMediaObject;
}
