// Stand-in for the Kwai open SDK (com.kwai.opensdk, not served on Maven Central): the Kwai app is not available here, so every share is answered "not installed".
package com.kwai.opensdk.sdk.utils;

import android.content.Context;

import com.kwai.opensdk.sdk.model.base.BaseReq;

/** Which app a Kwai request goes to. */
public class KwaiPlatformUtil {
    public static final String KWAI_PACKAGE = "com.smile.gifmaker";

    public static String getPackageNameByReq(Context context, BaseReq req) {
        return KWAI_PACKAGE;
    }
}
