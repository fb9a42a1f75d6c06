// Stand-in for Tencent TUIKit (com.tencent.qcloud, not served on Maven Central), over the in-process IM stand-in.
package com.tencent.qcloud.tuikit.tuichat.util;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Puts a file into the device's pictures or videos. */
public class FileUtil {

    /** Copies the picture at path into the gallery; returns its uri, or null. */
    public static String saveImageToGallery(Context context, String path) {
        return save(context, path, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/jpeg",
                Environment.DIRECTORY_PICTURES);
    }

    /** Copies the video at path into the gallery; returns its uri, or null. */
    public static String saveVideoToGallery(Context context, String path) {
        return save(context, path, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/mp4",
                Environment.DIRECTORY_MOVIES);
    }

    private static String save(Context context, String path, Uri collection, String mime, String dir) {
        if (context == null || path == null || !new File(path).exists()) return null;
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(path).getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, dir);
        try {
            Uri uri = context.getContentResolver().insert(collection, values);
            if (uri == null) return null;
            try (InputStream in = new FileInputStream(path);
                 OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                if (out == null) return null;
                byte[] buf = new byte[8192];
                int r;
                while ((r = in.read(buf)) > 0) out.write(buf, 0, r);
            }
            return uri.toString();
        } catch (Exception e) {
            TUIChatLog.e("FileUtil", "save to gallery failed: " + e);
            return null;
        }
    }
}
