// Stand-in for uCrop 2.2 (com.yalantis, not served on Maven Central): only what the app calls.
package com.yalantis.ucrop.util;

import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public final class FileUtils {
    private FileUtils() {
    }

    /** A file URI for the file (the crop and camera callers read the file back themselves). */
    public static Uri getUriForFile(File file) {
        return Uri.fromFile(file);
    }

    /** Copies the file at pathFrom to pathTo (nothing when they are the same path). */
    public static void copyFile(String pathFrom, String pathTo) throws IOException {
        if (pathFrom.equalsIgnoreCase(pathTo)) {
            return;
        }
        try (FileChannel in = new FileInputStream(new File(pathFrom)).getChannel();
             FileChannel out = new FileOutputStream(new File(pathTo)).getChannel()) {
            in.transferTo(0, in.size(), out);
        }
    }
}
