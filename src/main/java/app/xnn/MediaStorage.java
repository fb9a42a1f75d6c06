/*
 * Resolves a file name, given as UTF-8 bytes, against the private files directory of
 * NativeLibLoader.appContext. It returns the absolute path only when that file exists.
 */
package app.xnn;

import java.io.File;

public class MediaStorage {
    public static final String mediaTag = "XNNMediaStorage";

    public static String resolveStubString(byte[] libName, byte[] prefix) {
        return null;
    }


    public static boolean isStubEnabled(byte[] libName, byte[] conditionFlag) {
        return false;
    }


    /**
     * Every failure gives null rather than an exception, so callers must read null as "not found".
     * That covers a null name, an unset context, a decoding error and a missing file.
     */
    public static String resolveFilePath(byte[] fileNameBytes) {
        try {
            if (fileNameBytes == null || NativeLibLoader.appContext == null) {
                return null;
            }
            String fileName = new String(fileNameBytes, "utf-8");
            String fullPath = new File(NativeLibLoader.appContext.getFilesDir(), fileName).getAbsolutePath();
            if (fullPath == null) {
                return null;
            }
            File f = new File(fullPath);
            if (!f.exists()) {
                return null;
            }
            return fullPath;
        } catch (Throwable t) {
            return null;
        }
    }

}
