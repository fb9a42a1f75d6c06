// Stand-in for the Shanyan one-key login SDK (com.chuanglan.shanyan_sdk, shipped as a vendor AAR, not served): one-key login is not available here, so every call answers with a failure code and callers fall back to phone login.
package com.chuanglan.shanyan_sdk.listener;

/** A click on a privacy link of the auth page. */
public interface PrivacyOnClickListener {
    void onClick(String url, String name);
}
