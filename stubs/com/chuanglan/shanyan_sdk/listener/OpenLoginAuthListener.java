// Stand-in for the Shanyan one-key login SDK (com.chuanglan.shanyan_sdk, shipped as a vendor AAR, not served): one-key login is not available here, so every call answers with a failure code and callers fall back to phone login.
package com.chuanglan.shanyan_sdk.listener;

/** Whether the auth page opened: code 1000 opened, else not. */
public interface OpenLoginAuthListener {
    void getOpenLoginAuthStatus(int code, String result);
}
