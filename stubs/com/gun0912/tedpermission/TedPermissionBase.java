// Stand-in for TedPermission 2.x with its rx1 add-on (not served on Maven Central): only what the app calls.
package com.gun0912.tedpermission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/** Base of the permission front classes: asks the system which permissions are still denied. */
public abstract class TedPermissionBase {

    public static boolean isGranted(Context context, String... permissions) {
        return getDeniedPermissions(context, permissions).isEmpty();
    }

    public static List<String> getDeniedPermissions(Context context, String... permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }
}
