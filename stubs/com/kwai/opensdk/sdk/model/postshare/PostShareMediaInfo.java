// Stand-in for the Kwai open SDK (com.kwai.opensdk, not served on Maven Central): the Kwai app is not available here, so every share is answered "not installed".
package com.kwai.opensdk.sdk.model.postshare;

import java.util.ArrayList;

/** The media of a post: files, topic tag, text. */
public class PostShareMediaInfo {
    public ArrayList<String> mMultiMediaAssets;
    public String mTag;
    public String mExtraInfo;
    public boolean mDisableFallback;
}
