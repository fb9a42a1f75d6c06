/*
 * Builds paths to resource bundles in a "resource" folder under the app's external "assets" files
 * directory; the model, license and compose-makeup getters all start from getResourcePath.
 */
package com.gallavia.douyin.ui;

import android.content.Context;

import java.io.File;

@Deprecated
public class ResourceHelper {
    public static final String FILTER_RESOURCE = "FilterResource.bundle/Filter";
    public static final String RESOURCE = "resource";

    private static String getResourcePath(Context context) {
        File mainDir = context.getExternalFilesDir("assets");
        return mainDir.getAbsolutePath() + File.separator + RESOURCE;
    }

    public static String getModelDir(Context context) {
        // An empty child name leaves the bundle directory path itself.
        File modelDir = new File(new File(getResourcePath(context), "ModelResource.bundle"), "");
        return modelDir.getAbsolutePath();
    }

    private static final String LICENSE_NAME = "cn.symetix.gallavia";

    public static String getLicensePath(Context context) {
        File licensePath = new File(new File(getResourcePath(context), "LicenseBag.bundle"), LICENSE_NAME);
        return licensePath.getAbsolutePath();
    }

    public static String getComposePath(Context context) {
        // Unlike the other getters, this one returns a path ending in a separator.
        return getResourcePath(context) + File.separator + "ComposeMakeup.bundle" + File.separator+ "ComposeMakeup/";
    }
}
