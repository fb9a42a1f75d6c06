package cn.gallavia.djshow;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;

/**
 * Bitmap checks of the DJ pickers.
 */
public class BitmapUtil {

    /** Whether the file at path decodes as an image (its bounds are read, not its pixels). */
    public static boolean isImageFile(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth > 0 && options.outHeight > 0;
    }
}
