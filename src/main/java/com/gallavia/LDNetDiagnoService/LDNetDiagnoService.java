/*
 * Runs as an AsyncTask. doInBackground logs app, device and carrier facts, then checks each target
 * in turn. Every line goes through record, which appends it to one log and publishes it as
 * progress. onProgressUpdate hands each line to the listener on the main thread, and onPostExecute
 * hands over the full log. Targets are the domain followed by the command's entries, with
 * duplicates dropped and first-seen order kept. Stopping sets a volatile flag and cancels the
 * task: the loop ends before the next target, and both callbacks stay silent once the flag is set.
 */
package com.gallavia.LDNetDiagnoService;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Network check run in the background: the app and device, the network type, then for the domain and each
 * target of the server's command (hosts or URLs, separated by spaces, commas, ';' or lines): the DNS
 * answer, a reachability (ping) test, a TCP connect time, and for URLs the HTTP status and time. Each step
 * is reported as it comes; the whole log when done.
 */
public class LDNetDiagnoService extends AsyncTask<String, String, String> {
    /**
     * Milliseconds. The same limit applies to the reachability test, the TCP connect and the HTTP
     * connect and read, so one target may wait several times this long.
     */
    private static final int TIMEOUT = 3000;

    private final Context context;
    private final String appCode;
    private final String appName;
    private final String appVersion;
    private final String uid;
    private final String deviceId;
    private final String domain;
    private final String carrierName;
    private final String isoCountryCode;
    private final String mobileCountryCode;
    private final String mobileNetCode;
    private final LDNetDiagnoListener listener;
    private final String cmd;
    /**
     * Appended only on the background thread through record; its whole text is what doInBackground
     * returns.
     */
    private final StringBuilder log = new StringBuilder();
    private boolean useJniTrace;
    /**
     * Volatile because it is set on the caller's thread but read by the background loop and by the
     * main-thread callbacks.
     */
    private volatile boolean stopped;

    public LDNetDiagnoService(Context context, String appCode, String appName, String appVersion, String uid,
                              String deviceId, String domain, String carrierName, String isoCountryCode,
                              String mobileCountryCode, String mobileNetCode, LDNetDiagnoListener listener,
                              String cmd) {
        this.context = context;
        this.appCode = appCode;
        this.appName = appName;
        this.appVersion = appVersion;
        this.uid = uid;
        this.deviceId = deviceId;
        this.domain = domain;
        this.carrierName = carrierName;
        this.isoCountryCode = isoCountryCode;
        this.mobileCountryCode = mobileCountryCode;
        this.mobileNetCode = mobileNetCode;
        this.listener = listener;
        this.cmd = cmd;
    }

    /** Whether a native traceroute is wanted; there is none here, so the log says that trace is skipped. */
    public void setIfUseJNICTrace(boolean use) {
        this.useJniTrace = use;
    }

    public void stopNetDialogsis() {
        stopped = true;
        cancel(true);
    }

    /**
     * Each line gets its newline before it is both kept and published, so the published pieces
     * joined in order equal the final log.
     */
    private void record(String line) {
        String s = line + "\n";
        log.append(s);
        publishProgress(s);
    }

    @Override
    protected String doInBackground(String... params) {
        record("应用code: " + appCode);
        record("应用名称: " + appName);
        record("应用版本: " + appVersion);
        record("用户id: " + uid);
        record("机器类型: " + Build.MANUFACTURER + ":" + Build.BRAND + ":" + Build.MODEL);
        record("系统版本: " + Build.VERSION.RELEASE);
        // Optional facts are logged only when non-empty.
        if (!TextUtils.isEmpty(deviceId)) record("机器ID: " + deviceId);
        if (!TextUtils.isEmpty(carrierName)) record("运营商: " + carrierName);
        if (!TextUtils.isEmpty(isoCountryCode)) record("ISOCountryCode: " + isoCountryCode);
        if (!TextUtils.isEmpty(mobileCountryCode)) record("MobileCountryCode: " + mobileCountryCode);
        if (!TextUtils.isEmpty(mobileNetCode)) record("MobileNetCode: " + mobileNetCode);
        record("当前网络: " + networkType());

        // The stop is checked only between targets; a target already started runs all of its
        // steps.
        for (String target : targets()) {
            if (stopped || isCancelled()) break;
            check(target);
        }
        if (useJniTrace) {
            record("traceroute: 不可用");
        }
        record("诊断结束");
        return log.toString();
    }

    /**
     * Gives the active network's type name (for example WIFI or MOBILE), the not-connected text
     * when no network is active or connected, and the unknown text on any exception.
     */
    private String networkType() {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) return "未联网";
            return info.getTypeName();
        } catch (Exception e) {
            return "未知";
        }
    }

    List<String> targets() {
        Set<String> set = new LinkedHashSet<>();
        if (!TextUtils.isEmpty(domain)) set.add(domain);
        if (!TextUtils.isEmpty(cmd)) {
            // A run of whitespace, commas or semicolons counts as one separator; a leading
            // separator yields an empty first piece, which is skipped.
            for (String s : cmd.split("[\\s,;]+")) {
                if (!s.isEmpty()) set.add(s);
            }
        }
        return new ArrayList<>(set);
    }

    private void check(String target) {
        String host = target;
        int port = 80;
        // Only targets containing a scheme separator are parsed as URIs and get the HTTP step;
        // plain hosts keep port 80 for the TCP step.
        boolean isUrl = target.contains("://");
        if (isUrl) {
            try {
                URI uri = URI.create(target);
                host = uri.getHost();
                port = uri.getPort() > 0 ? uri.getPort() : ("https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80);
            } catch (Exception e) {
                record("开始诊断 " + target + ": 地址无效");
                return;
            }
        }
        record("开始诊断 " + target);
        InetAddress[] addresses;
        long t0 = System.currentTimeMillis();
        try {
            // A failed lookup ends this target after logging, so ping, TCP and HTTP are skipped.
            addresses = InetAddress.getAllByName(host);
        } catch (Exception e) {
            record("DNS解析 " + host + ": 失败 (" + e.getMessage() + ")");
            return;
        }
        StringBuilder ips = new StringBuilder();
        for (InetAddress a : addresses) {
            if (ips.length() > 0) ips.append(',');
            ips.append(a.getHostAddress());
        }
        record("DNS解析 " + host + ": " + ips + " (" + (System.currentTimeMillis() - t0) + "ms)");
        // Only the first resolved address is pinged and connected to; the others are just listed.
        InetAddress first = addresses[0];
        try {
            t0 = System.currentTimeMillis();
            boolean reachable = first.isReachable(TIMEOUT);
            record("ping " + first.getHostAddress() + ": " + (reachable ? (System.currentTimeMillis() - t0) + "ms" : "超时"));
        } catch (Exception e) {
            record("ping " + first.getHostAddress() + ": 失败");
        }
        // try-with-resources closes the socket whether or not the connect succeeds.
        try (Socket socket = new Socket()) {
            t0 = System.currentTimeMillis();
            socket.connect(new InetSocketAddress(first, port), TIMEOUT);
            record("TCP连接 " + first.getHostAddress() + ":" + port + ": " + (System.currentTimeMillis() - t0) + "ms");
        } catch (Exception e) {
            record("TCP连接 " + first.getHostAddress() + ":" + port + ": 失败 (" + e.getMessage() + ")");
        }
        if (isUrl) {
            HttpURLConnection conn = null;
            try {
                t0 = System.currentTimeMillis();
                conn = (HttpURLConnection) new URL(target).openConnection();
                conn.setConnectTimeout(TIMEOUT);
                conn.setReadTimeout(TIMEOUT);
                // getResponseCode sends the request, so the logged time covers connecting, sending
                // and the response.
                int code = conn.getResponseCode();
                record("HTTP " + target + ": " + code + " (" + (System.currentTimeMillis() - t0) + "ms)");
            } catch (Exception e) {
                record("HTTP " + target + ": 失败 (" + e.getMessage() + ")");
            } finally {
                // Released in finally so a failed request also frees the connection.
                if (conn != null) conn.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
        // Lines still queued when stopped is set are dropped rather than delivered.
        if (listener != null && !stopped) {
            for (String v : values) listener.OnNetDiagnoUpdated(v);
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (listener != null && !stopped) listener.OnNetDiagnoFinished(result);
    }
}
