// Stand-in for TedPermission 2.x with its rx1 add-on (not served on Maven Central): only what the app calls.
package com.gun0912.tedpermission;

import java.util.List;

public interface PermissionListener {
    void onPermissionGranted();

    void onPermissionDenied(List<String> deniedPermissions);
}
