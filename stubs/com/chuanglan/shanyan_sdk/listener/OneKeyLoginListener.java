// Stand-in for the Shanyan one-key login SDK (com.chuanglan.shanyan_sdk, shipped as a vendor AAR, not served): one-key login is not available here, so every call answers with a failure code and callers fall back to phone login.
package com.chuanglan.shanyan_sdk.listener;

/** The one-key login result: code 1000 with the token, 1011 closed by the user, else failed. */
public interface OneKeyLoginListener {
    void getOneKeyLoginStatus(int code, String result);
}
