// Stand-in for uCrop 2.2 (com.yalantis, not served on Maven Central): only what the app calls.
package com.yalantis.ucrop.util;

import android.net.Uri;

import java.io.File;

public final class FileUtils {
    private FileUtils() {
    }

    /** A file URI for the file (the crop and camera callers read the file back themselves). */
    public static Uri getUriForFile(File file) {
        return Uri.fromFile(file);
    }
}
