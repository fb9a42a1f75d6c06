// Stand-in for the Shanyan one-key login SDK (com.chuanglan.shanyan_sdk, shipped as a vendor AAR, not served): one-key login is not available here, so every call answers with a failure code and callers fall back to phone login.
package com.chuanglan.shanyan_sdk.listener;

/** Clicks on the auth page (its checkbox, button and links). */
public interface ActionListener {
    void ActionListner(int type, int code, String message);
}
