/*
 * Sends a URL-encoded form POST to one URL and reports the HTTP code and body to a NetListener.
 * post either runs doPost on the calling thread or queues it on the single "face_net" executor,
 * where requests run one at a time in order. doPost may swap the base of the URL, then writes the
 * headers and encoded params, reads the reply and picks the listener method.
 */
package com.chuanglan.sdk.face.net;

import com.chuanglan.sdk.face.async.AsyncPool;
import com.chuanglan.sdk.face.constants.RequestConstant;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Form POST of the verification's server requests. */
public class NetClient {
    /**
     * Setting: a base URL that takes the place of the service's (RequestConstant.getBaseUrl()) in every
     * request; a run on this machine points it at its stand-in. Unset, the service's own host is asked.
     */
    public static volatile String baseUrl;

    private final String url;

    public NetClient(String url) {
        this.url = url;
    }

    /**
     * The listener is called on whichever thread runs doPost. A null config is replaced by
     * defaults only on the synchronous path, since the asynchronous path is taken only when a
     * config is present.
     */
    public void post(final Map<String, Object> params, final Map<String, Object> header, final NetConfig config, final NetListener listener) {
        if (config != null && config.isAsynchronousRequest()) {
            AsyncPool.newSingleThreadExecutor("face_net").execute(() -> doPost(params, header, config, listener));
        } else {
            doPost(params, header, config == null ? new NetConfig() : config, listener);
        }
    }

    /**
     * Skips entries whose value is null and joins the rest with '&' in the map's iteration order,
     * with keys and values both UTF-8 URL-encoded; for example, {a=1, b=null, c="x y"} gives
     * "a=1&c=x+y".
     */
    static String encode(Map<String, Object> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                if (e.getValue() == null) continue;
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            }
        }
        return sb.toString();
    }

    private void doPost(Map<String, Object> params, Map<String, Object> header, NetConfig config, NetListener listener) {
        HttpURLConnection conn = null;
        // Stays -1 when the failure happens before a response code arrives, and is passed to
        // onFailure as -1.
        int code = -1;
        try {
            String base = RequestConstant.getBaseUrl();
            // Only URLs under the service base are redirected: with baseUrl set, base + "/log"
            // becomes baseUrl + "/log". Any other URL is used unchanged.
            String target = baseUrl != null && url.startsWith(base) ? baseUrl + url.substring(base.length()) : url;
            conn = (HttpURLConnection) new URL(target).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(config.getConnectTimeout());
            conn.setReadTimeout(config.getReadTimeout());
            if (header != null) {
                for (Map.Entry<String, Object> e : header.entrySet()) {
                    conn.setRequestProperty(e.getKey(), String.valueOf(e.getValue()));
                }
            }
            try (OutputStream os = conn.getOutputStream()) {
                os.write(encode(params).getBytes(StandardCharsets.UTF_8));
            }
            code = conn.getResponseCode();
            // Replies outside 2xx are read from the error stream, which can be null; read then
            // returns an empty body.
            InputStream in = code / 100 == 2 ? conn.getInputStream() : conn.getErrorStream();
            String body = read(in);
            if (listener == null) return;
            if (code / 100 == 2) {
                listener.onSuccess(code, body);
            } else {
                listener.onFailure(code, body);
            }
        } catch (Exception e) {
            // Any exception ends in onFailure with its message text, or with "null" when the
            // exception has no message.
            if (listener != null) listener.onFailure(code, String.valueOf(e.getMessage()));
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    private static String read(InputStream in) throws Exception {
        if (in == null) return "";
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) > 0) out.write(buf, 0, n);
            return out.toString("UTF-8");
        }
    }
}
