// Stand-in for the Douyin open SDK (com.bytedance.sdk.open, not served on Maven Central): the Douyin app is not available here, so shares are not sent.
package com.bytedance.sdk.open.aweme.share;

import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.base.ShareParam;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

/** A share to Douyin (type 4) and its answer. */
public class Share {
    public static final int TYPE_SHARE = 4;

    public static class Request extends BaseReq {
        public boolean newShare;
        public MediaContent mMediaContent;
        public ShareParam shareParam;

        @Override
        public int getType() {
            return TYPE_SHARE;
        }
    }

    public static class Response extends BaseResp {
        public int subErrorCode;

        @Override
        public int getType() {
            return TYPE_SHARE;
        }
    }
}
