/*
 * Reports connectivity from ConnectivityManager's active network and fetches a URL's body with
 * HttpURLConnection. A null context or a missing service reads as no network.
 */
package cn.symetix.gallavia.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Network state and a plain blocking GET. */
public class NetworkUtils {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;

    private static NetworkInfo active(Context context) {
        if (context == null) return null;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = active(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        return isConnected(context);
    }

    /** 1 on Wi-Fi, 2 on mobile data, 0 without a network. */
    public static int getNetWorkType(Context context) {
        NetworkInfo info = active(context);
        if (info == null || !info.isConnected()) return TYPE_NONE;
        // Any connected type other than Wi-Fi, Ethernet for example, counts as TYPE_MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? TYPE_WIFI : TYPE_MOBILE;
    }

    /** The body of a GET of url (blocking; throws when the answer is not 200). */
    public static ByteArrayOutputStream simpleGetURL(String url) throws IOException {
        // Blocks the calling thread; on Android's main thread network I/O throws
        // NetworkOnMainThreadException.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Connecting may wait 15 s and each read 30 s before a SocketTimeoutException.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // Any status but 200 fails; the second getResponseCode call returns the code
                // already read.
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            }
            // The whole body is held in memory.
            return out;
        } finally {
            // Runs both on success and when an exception is thrown, releasing the connection.
            conn.disconnect();
        }
    }
}
