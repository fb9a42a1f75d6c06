package com.gallavia.douyin.utils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The effect module's helpers: those of the app's CommonUtils (close, isFastClick, isHTTP ...),
 * a result callback for long tasks, and linkFile for sharing a directory between theme folders.
 */
public class CommonUtils extends cn.symetix.gallavia.utils.CommonUtils {

    /** The end (and optionally the progress) of a long task. */
    public interface ResultCallback<T> {
        void onResult(T result);

        default void onProgress(int progress) {
        }
    }

    /**
     * Makes link a symbolic link to target (an existing directory or file), unless link already
     * exists. Returns whether link exists afterwards.
     */
    public static boolean linkFile(String target, String link) {
        File linkFile = new File(link);
        if (linkFile.exists()) {
            return true;
        }
        File parent = linkFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            Files.createSymbolicLink(Paths.get(link), Paths.get(target));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return linkFile.exists();
    }
}
