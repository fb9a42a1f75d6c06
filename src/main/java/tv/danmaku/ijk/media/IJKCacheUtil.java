package tv.danmaku.ijk.media;

import com.garretra.kshare.KShareApplication;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The player's on-disk cache of streamed videos: one data file and one map file per url under the
 * app's cache folder, and the data source that makes the player read through them.
 */
public class IJKCacheUtil {
    private static final String CACHE_PREFIX = "ijkio:cache:ffio:";

    private static File cacheDir() {
        File dir = new File(KShareApplication.getInstance().getCacheDir(), "ijkcache");
        dir.mkdirs();
        return dir;
    }

    private static String key(String url) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(String.valueOf(url).getBytes());
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            return Integer.toHexString(String.valueOf(url).hashCode());
        }
    }

    public static String getVideoCachePath(String url) {
        return new File(cacheDir(), key(url) + ".v").getAbsolutePath();
    }

    public static String getVideoMapCachePath(String url) {
        return new File(cacheDir(), key(url) + ".map").getAbsolutePath();
    }

    /** A remote url read through the cache; a local file is played as it is. */
    public static String getIJKPlayerCachePlayDataSource(String url) {
        if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
            return CACHE_PREFIX + url;
        }
        return url;
    }

    /** Deletes every cached video. */
    public static void clearAllCache() {
        File[] files = cacheDir().listFiles();
        if (files == null) return;
        for (File f : files) {
            f.delete();
        }
    }
}
