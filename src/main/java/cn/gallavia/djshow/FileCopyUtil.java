/*
 * Copies an image file into the shared Pictures collection by first inserting a MediaStore row and
 * then streaming the file's bytes into that row's Uri, returning whether the copy finished.
 */
package cn.gallavia.djshow;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a downloaded file into the shared gallery (MediaStore), as scoped storage asks.
 */
public class FileCopyUtil {

    /** Copies the image at path into Pictures through MediaStore; false when it can't. */
    public static boolean saveImageToGallery(Context context, String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return false;
        }
        String name = file.getName();
        String lower = name.toLowerCase();
        // The MIME type comes from the extension, case-insensitively: "a.PNG" gives image/png, and
        // anything not gif, png or webp is treated as jpeg.
        String mime = lower.endsWith(".gif") ? "image/gif" : lower.endsWith(".png") ? "image/png"
                : lower.endsWith(".webp") ? "image/webp" : "image/jpeg";
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        // RELATIVE_PATH is a MediaStore column from Android 10, placing the copy under Pictures.
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return false;
        }
        try (InputStream in = new FileInputStream(file); OutputStream out = resolver.openOutputStream(uri)) {
            if (out == null) {
                return false;
            }
            byte[] buf = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read returns -1 at end of file.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // A failed copy removes the row it inserted, so no broken entry is left in the
            // gallery.
            resolver.delete(uri, null, null);
            return false;
        }
    }
}
