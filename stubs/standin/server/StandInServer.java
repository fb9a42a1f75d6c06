/*
 * Stand-in for the app's own HTTP server, which can't be had here. It runs the JDK HttpServer on
 * 127.0.0.1 with a free port, serves the getconfig_20.php table that requestobjs/UrlConfig
 * downloads (every endpoint key pointed at itself), answers the endpoint keys from the small
 * in-memory data set in StandInData, and serves the song, lyric, pitch and picture files that
 * data names. Started by StartApp and by the tests that need it; pointApp writes the config URL
 * preference that UrlConfig reads, so no address written in the code is called.
 */
package standin.server;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.UrlKey;
import com.garretra.kshare.utils.PreferencesUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInServer {
    /** Path of the config table, as in the addresses UrlConfig names. */
    public static final String CONFIG_PATH = "/apiv5/getconfig_20.php";
    /** Tag the config table answers with (UrlConfig.setTag). */
    public static final String CONFIG_TAG = "standin-1";

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static HttpServer server;
    private static ExecutorService pool;
    private static String base;

    private StandInServer() {
    }

    /** Starts the server once (daemon threads) and returns its base URL, e.g. http://127.0.0.1:41234 */
    public static synchronized String start() {
        if (server != null)
            return base;
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "standin-http");
                t.setDaemon(true);
                return t;
            });
            s.setExecutor(pool);
            s.createContext("/", StandInServer::handle);
            s.start();
            server = s;
            base = "http://127.0.0.1:" + s.getAddress().getPort();
            return base;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            pool.shutdownNow();
            server = null;
            pool = null;
            base = null;
            StandInData.reset();
        }
    }

    public static synchronized String baseUrl() {
        return base;
    }

    public static String configUrl() {
        return start() + CONFIG_PATH;
    }

    /** URL this stand-in answers for an endpoint key (the path is the key). */
    public static String urlFor(String key) {
        return start() + "/apiv5/" + key;
    }

    /** The last code the stand-in "sent" by SMS to this phone, or null. */
    public static String lastSmsCode(String phone) {
        return StandInData.get().smsCode(phone);
    }

    /** The digits of the last picture code the stand-in drew (as a person reads them off the picture), or null. */
    public static String lastPictureCode() {
        return (String) StandInData.get().partData.get("picturecode");
    }

    /** The phone number of the user of the data set who logs in by phone code. */
    public static String loginPhone() {
        return StandInData.PHONE_USER_PHONE;
    }

    /**
     * Points the app at the stand-in through the setting the code has: the cached config URL
     * preference that UrlConfig.initUrlConfig reads first (key common_base_url_9.0_&lt;market&gt;;
     * KShareApplication.getApplicationMetaData gives an empty bundle when the manifest has none).
     * Starts the server if needed. KShareApplication.onCreate runs initUrlConfig, so call this
     * before it (a test Application's onCreate before super.onCreate()).
     */
    public static String pointApp(Context context) {
        String url = configUrl();
        // The same key UrlConfig.getSpUrlKeyName builds from the application meta-data (read here
        // from the context, so that this can run before the Application's onCreate, which reads it).
        Bundle md = null;
        try {
            md = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (Exception ignored) {
        }
        String key = "common_base_url_9.0_" + (md == null ? null : md.getString("market"));
        PreferencesUtils.savePrefString(context, key, url);
        return url;
    }

    /** The config table: each endpoint key the app knows, pointed at this server. */
    static Map<String, Object> configTable() {
        Map<String, String> urls = new LinkedHashMap<>();
        for (APIKey k : APIKey.values())
            if (k.getKey() != null && !k.getKey().isEmpty())
                urls.put(k.getKey(), urlFor(k.getKey()));
        for (Map.Entry<String, String> e : UrlKey.defaultUrls.entrySet()) {
            String v = e.getValue();
            int q = v.indexOf('?');
            String query = q < 0 ? "" : v.substring(q);
            if (v.startsWith("http"))
                urls.put(e.getKey(), urlFor(e.getKey()) + query);
            else if (v.startsWith("rtmp"))
                urls.put(e.getKey(), "rtmp://127.0.0.1:" + server.getAddress().getPort() + "/aclive");
            else
                urls.remove(e.getKey()); // an app scheme (weixin://) opens an app, it is no address
        }
        urls.put("common_config", configUrl());
        urls.put("common_netcheck", urlFor("common_netcheck")); // the network check's targets (NetCheckAPI), named by no default
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("tag", CONFIG_TAG);
        result.put("urllist", urls);
        return result;
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                byte[] body = StandInData.get().file(path.substring("/files/".length()));
                send(ex, body == null ? 404 : 200, body == null ? new byte[0] : body, "application/octet-stream");
                return;
            }
            Map<String, String> params = new LinkedHashMap<>();
            parseQuery(ex.getRequestURI().getRawQuery(), params);
            byte[] urlFile = UrlAnswers.file(StandInData.get(), path.substring(path.lastIndexOf('/') + 1), params);
            if (urlFile != null) { // a URL the app builds itself: the file it names
                send(ex, 200, urlFile, "application/octet-stream");
                return;
            }
            Map<String, byte[]> files = new LinkedHashMap<>();
            readBody(ex, params, files);
            Object answer;
            if (path.endsWith("getconfig_20.php")) {
                answer = StandInData.ok(configTable());
            } else {
                String key = path.substring(path.lastIndexOf('/') + 1);
                answer = StandInData.get().answer(key, params, files);
            }
            send(ex, 200, GSON.toJson(answer).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        } catch (Throwable t) {
            Map<String, Object> err = new LinkedHashMap<>();
            err.put("error", "server");
            err.put("code", 500);
            err.put("errmsg", String.valueOf(t));
            send(ex, 200, GSON.toJson(err).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        }
    }

    private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    static void parseQuery(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty())
            return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** Form bodies go to params; multipart text parts to params, file parts to files. */
    private static void readBody(HttpExchange ex, Map<String, String> params, Map<String, byte[]> files) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        if (body.length == 0)
            return;
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/")) {
            int b = type.indexOf("boundary=");
            if (b >= 0)
                parseMultipart(body, type.substring(b + 9).split(";")[0].replace("\"", "").trim(), params, files);
        } else if (type != null && type.toLowerCase().contains("json")) {
            params.put("__body__", new String(body, StandardCharsets.UTF_8));
        } else {
            parseQuery(new String(body, StandardCharsets.UTF_8), params);
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delim = "--" + boundary;
        for (String part : text.split(java.util.regex.Pattern.quote(delim))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0)
                continue;
            String headers = part.substring(0, head);
            String content = part.substring(head + 4);
            if (content.endsWith("\r\n"))
                content = content.substring(0, content.length() - 2);
            String name = attr(headers, "name");
            if (name == null)
                continue;
            if (attr(headers, "filename") != null)
                files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
            else
                params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    private static String attr(String headers, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        return out.toByteArray();
    }
}
