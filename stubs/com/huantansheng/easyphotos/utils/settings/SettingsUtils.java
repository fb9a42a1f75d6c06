// Stand-in for EasyPhotos 3.x (com.huantansheng, not served on Maven Central): only what the app calls.
package com.huantansheng.easyphotos.utils.settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public final class SettingsUtils {
    public static final int REQUEST_CODE_SETTINGS = 14;

    private SettingsUtils() {
    }

    /** Opens the system page of the given app, for a result. */
    public static void startMyApplicationDetailsForResult(Activity activity, String packageName) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName));
        activity.startActivityForResult(intent, REQUEST_CODE_SETTINGS);
    }
}
