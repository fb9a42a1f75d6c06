// Stand-in for AndroidVideoCache 2.7 (com.danikula, not served on Maven Central): only what the app calls.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Set;

/**
 * A cache instead of a local proxy: getProxyUrl() answers the cached file's URI once a URL has
 * been downloaded, else the original URL, and starts downloading it in the background.
 */
public class HttpProxyCacheServer {
    /**
     * Files go in a video-cache folder under the external cache directory, or the internal one
     * when that is missing, named by the URL's MD5 plus its extension. Each URL downloads at most
     * once at a time, into a .download file that is renamed when complete.
     */
    private final File mCacheDir;
    private final Set<String> mLoading = new HashSet<>();

    public HttpProxyCacheServer(Context context) {
        File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        mCacheDir = new File(base, "video-cache");
    }

    public boolean isCached(String url) {
        return cacheFile(url).isFile();
    }

    public String getProxyUrl(String url) {
        File file = cacheFile(url);
        if (file.isFile()) {
            return Uri.fromFile(file).toString();
        }
        if (url != null && url.startsWith("http")) {
            download(url, file);
        }
        return url;
    }

    private File cacheFile(String url) {
        String name;
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(String.valueOf(url).getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            name = sb.toString();
        } catch (Exception e) {
            name = String.valueOf(String.valueOf(url).hashCode());
        }
        String path = url == null ? null : Uri.parse(url).getLastPathSegment();
        int dot = path == null ? -1 : path.lastIndexOf('.');
        return new File(mCacheDir, dot >= 0 ? name + path.substring(dot) : name);
    }

    private void download(final String url, final File target) {
        synchronized (mLoading) {
            if (!mLoading.add(url)) {
                return;
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                File temp = new File(target.getPath() + ".download");
                try {
                    mCacheDir.mkdirs();
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                        byte[] buf = new byte[8192];
                        int len;
                        while ((len = in.read(buf)) != -1) {
                            out.write(buf, 0, len);
                        }
                    } finally {
                        conn.disconnect();
                    }
                    temp.renameTo(target);
                } catch (Exception e) {
                    temp.delete();
                } finally {
                    synchronized (mLoading) {
                        mLoading.remove(url);
                    }
                }
            }
        }, "video-cache").start();
    }

    /** Deletes every cached file (a download still running finishes into the emptied folder). */
    public void clearCache() {
        File[] files = mCacheDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    /**
     * No proxy server runs here, so there is nothing to stop.
     */
    public void shutdown() {
    }
}
