// Stand-in for the Shanyan one-key login SDK (com.chuanglan.shanyan_sdk, shipped as a vendor AAR, not served): one-key login is not available here, so every call answers with a failure code and callers fall back to phone login.
package com.chuanglan.shanyan_sdk.listener;

/** The answer of the carrier pre-check: code 1022 ready, else not available. */
public interface GetPhoneInfoListener {
    void getPhoneInfoStatus(int code, String result);
}
