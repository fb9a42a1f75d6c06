/*
 * Builds the root path for the changeface folder, on external storage when it is mounted and in
 * the app cache directory otherwise. Only the path string is returned; no folder is created here.
 */
package cn.symetix.gallavia.utils;

import android.os.Environment;

import com.garretra.kshare.KShareApplication;

public class SdCardUtil {
    public static String getChangeFaceRootPath() {
        if (checkSdCard()) {
            return Environment.getExternalStorageDirectory().getPath() + "/changeface";
        }
        return KShareApplication.getInstance().getCacheDir().getPath() + "/changeface";
    }

    public static boolean checkSdCard() {
        // A read-only or removed card reports another state, so those cases fall back to the cache
        // path.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
