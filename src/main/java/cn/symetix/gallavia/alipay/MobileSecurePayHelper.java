package cn.symetix.gallavia.alipay;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Looks for the Alipay secure-pay client that the older charge screen pays through.
 */
public class MobileSecurePayHelper {
    static final String CLIENT_PACKAGE = "com.alipay.android.app";

    private final Context mContext;

    public MobileSecurePayHelper(Context context) {
        this.mContext = context;
    }

    /** Whether the secure-pay client is installed on this device. */
    public boolean detectMobile_sp() {
        try {
            mContext.getPackageManager().getPackageInfo(CLIENT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
