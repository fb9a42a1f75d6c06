/*
 * Fetches a URL with HttpURLConnection on the calling thread and returns the whole body as UTF-8
 * text, so it must not be called on the main thread.
 */
package cn.symetix.gallavia.alipay;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A plain blocking HTTP GET for the pay screens' own server calls.
 */
public class NetworkManager {
    private static final int TIMEOUT_MS = 30000;

    private final Context mContext;

    public NetworkManager(Context context) {
        this.mContext = context;
    }

    /** The body of the answer, or null when the request fails. */
    public String SendAndWaitResponse(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // The connect and the read each wait at most 30 seconds; after that an IOException
            // ends the call with null.
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            // An error status makes getInputStream throw, which also ends the call with null.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            // The connection is released whether the read succeeded or not.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
