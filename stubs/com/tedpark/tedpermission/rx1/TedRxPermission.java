// Stand-in for TedPermission 2.x with its rx1 add-on (not served on Maven Central): only what the app calls.
package com.tedpark.tedpermission.rx1;

import android.content.Context;

import com.gun0912.tedpermission.AcTedRxPermission;

/** The plain rx1 front; it asks exactly as {@link AcTedRxPermission} does. */
public class TedRxPermission extends AcTedRxPermission {

    public static AcTedRxPermission.Builder with(Context context) {
        return new AcTedRxPermission.Builder(context);
    }
}
