// Stand-in for the Shanyan one-key login SDK (com.chuanglan.shanyan_sdk, shipped as a vendor AAR, not served): one-key login is not available here, so every call answers with a failure code and callers fall back to phone login.
package com.chuanglan.shanyan_sdk.listener;

import android.content.Context;
import android.view.View;

/** A click on a custom view of the auth page. */
public interface ShanYanCustomInterface {
    void onClick(Context context, View view);
}
