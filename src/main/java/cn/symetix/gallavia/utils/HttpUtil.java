package cn.symetix.gallavia.utils;

import com.garretra.kshare.utils.MD5;

/** HTTP helpers. */
public class HttpUtil {

    /** A file name for a downloaded URL: the MD5 of the URL. */
    public static String getFileNameForKey(String url) {
        return MD5.md5sum(url == null ? "" : url);
    }
}
