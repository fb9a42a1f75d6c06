// Stand-in for the Shanyan one-key login SDK (com.chuanglan.shanyan_sdk, shipped as a vendor AAR, not served): one-key login is not available here, so every call answers with a failure code and callers fall back to phone login.
package com.chuanglan.shanyan_sdk;

import com.chuanglan.shanyan_sdk.listener.ActionListener;
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.listener.PrivacyOnClickListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

/**
 * One-key login through the carrier. There is no carrier network here: the pre-check and the auth
 * page both answer "not available" (code 1023), and no login result is ever given.
 */
public class OneKeyLoginManager {
    public static final int CODE_NOT_AVAILABLE = 1023;

    private static final OneKeyLoginManager instance = new OneKeyLoginManager();

    private ShanYanUIConfig portraitConfig;
    private ShanYanUIConfig landscapeConfig;
    private ActionListener actionListener;
    private PrivacyOnClickListener privacyOnClickListener;

    public static OneKeyLoginManager getInstance() {
        return instance;
    }

    public void getPhoneInfo(GetPhoneInfoListener listener) {
        if (listener != null) listener.getPhoneInfoStatus(CODE_NOT_AVAILABLE, "one-key login is not available");
    }

    public void setAuthThemeConfig(ShanYanUIConfig portrait, ShanYanUIConfig landscape) {
        this.portraitConfig = portrait;
        this.landscapeConfig = landscape;
    }

    public void setActionListener(ActionListener listener) {
        this.actionListener = listener;
    }

    public void setPrivacyOnClickListener(PrivacyOnClickListener listener) {
        this.privacyOnClickListener = listener;
    }

    /** The auth page cannot open, so the login listener is never called. */
    public void openLoginAuth(boolean autoFinish, OpenLoginAuthListener openListener, OneKeyLoginListener loginListener) {
        if (openListener != null) openListener.getOpenLoginAuthStatus(CODE_NOT_AVAILABLE, "one-key login is not available");
    }

    public void finishAuthActivity() {
    }
}
