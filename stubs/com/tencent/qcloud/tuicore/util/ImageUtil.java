// Stand-in for Tencent TUIKit (com.tencent.qcloud, not served on Maven Central), over the in-process IM stand-in.
package com.tencent.qcloud.tuicore.util;

import android.content.Context;

import com.tencent.qcloud.tuicore.TUILogin;

import java.io.File;

/** Where the chat keeps downloaded pictures. */
public class ImageUtil {
    /** The file for the picture uuid of the given size type (0 original, 1 thumbnail, 2 large). */
    public static String generateImagePath(String uuid, int imageType) {
        Context context = TUILogin.getAppContext();
        File base = context != null ? context.getFilesDir() : new File(System.getProperty("java.io.tmpdir"));
        File dir = new File(base, "tuikit/image/download");
        dir.mkdirs();
        return new File(dir, imageType + "_" + uuid).getAbsolutePath();
    }
}
