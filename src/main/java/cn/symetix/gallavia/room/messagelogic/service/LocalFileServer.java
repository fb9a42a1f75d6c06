/*
 * Serves files from a local directory over HTTP on a free port chosen at start. `serve` removes
 * any query string and maps "/" to "/index.html". It then appends the URI to `resourcePath` and
 * checks that the result is a regular file inside that directory. If so, it streams the file with
 * a MIME type picked from its extension. `startServer` probes for a free port, writes it into
 * NanoHTTPD's private port field by reflection and starts the server. `currentPort`, read by
 * `getBaseUrl`, stays -1 until a start succeeds and returns to -1 after `stopServer`.
 */
package cn.symetix.gallavia.room.messagelogic.service;

import android.util.Log;

import com.garretra.kshare.utils.ULog;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;

/**
 * 本地文件HTTP服务器
 * 支持动态端口分配
 */
public class LocalFileServer extends NanoHTTPD {

    private static final String TAG = "LocalFileServer";
    
    private String resourcePath;
    /**
     * -1 means not running; `getBaseUrl` rejects any value of 0 or below.
     */
    private int currentPort = -1;
    
    private static LocalFileServer instance;
    
    private LocalFileServer() {
        // This port 0 is overwritten by `setPort` inside `startServer` before the socket is bound.
        super(0);
    }
    
    public static synchronized LocalFileServer getInstance() {
        // Each call builds a new server, so callers must keep the returned object to stop it
        // later.
        return new LocalFileServer();
    }
    
    /**
     * Must be set before requests arrive; every served path and the containment check are built
     * from it.
     */
    public void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }
    
    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        Response response;
        
        try {
            // Example: "/a.js?v=2" becomes "/a.js".
            if(uri.contains("?")){
                uri = uri.substring(0,uri.indexOf("?"));
            }
            if (uri.equals("/")) {
                uri = "/index.html";
            }
            
            // With root "/data/www", "/css/a.css" resolves to "/data/www/css/a.css".
            String filePath = resourcePath + uri;
            File file = new File(filePath);
            
            // A missing file, a directory and a path escaping the root all fall through to the 404
            // branch.
            if (file.exists() && file.isFile() && isInsideResourcePath(file)) {
                String mimeType = getMimeType(uri);
                FileInputStream fis = new FileInputStream(file);
                // The length comes from the file, so the response is sent with a fixed
                // Content-Length, not chunked.
                response = newFixedLengthResponse(Response.Status.OK, mimeType, fis, file.length());
                response.addHeader("Access-Control-Allow-Origin", "*");
                response.addHeader("Accept-Ranges", "bytes");
            } else {
                Log.e(TAG, "File not found: " + filePath);
                response = newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "File not found: " + uri);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error serving request", e);
            // Failures such as an IOException from canonicalising the path or opening the stream
            // become a 500 carrying the exception message.
            response = newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", "Error: " + e.getMessage());
        }
        
        return response;
    }
    
    /**
     * 只允许访问资源目录内的文件，防止通过 ".." 越出目录
     */
    private boolean isInsideResourcePath(File file) throws IOException {
        // Canonical paths resolve "..", so "/data/www/../secret" becomes "/data/secret", which
        // fails the prefix test.
        String root = new File(String.valueOf(resourcePath)).getCanonicalPath();
        // The trailing separator stops a sibling such as "/data/www2/x" from matching root
        // "/data/www".
        if (!root.endsWith(File.separator)) {
            root += File.separator;
        }
        return file.getCanonicalPath().startsWith(root);
    }
    
    /**
     * Matching is by suffix and case-sensitive, so "a.PNG" gets "application/octet-stream".
     */
    private String getMimeType(String uri) {
        if (uri.endsWith(".html")) return "text/html";
        if (uri.endsWith(".css")) return "text/css";
        if (uri.endsWith(".js")) return "application/javascript";
        if (uri.endsWith(".png")) return "image/png";
        if (uri.endsWith(".jpg") || uri.endsWith(".jpeg")) return "image/jpeg";
        if (uri.endsWith(".gif")) return "image/gif";
        if (uri.endsWith(".mp3")) return "audio/mpeg";
        if (uri.endsWith(".mp4")) return "video/mp4";
        if (uri.endsWith(".json")) return "application/json";
        if (uri.endsWith(".txt")) return "text/plain";
        return "application/octet-stream";
    }
    
    /**
     * 启动服务器，自动分配可用端口
     */
    public void startServer() {
        // Guards against binding a second time while already running.
        if (isAlive()) {
            Log.d(TAG, "Server already running on port " + currentPort);
            return;
        }
        
        int port = findAvailablePort();
        try {
            // 使用反射设置端口
            setPort(port);
            // In NanoHTTPD, 5000 is the socket read timeout in milliseconds, and false means the
            // server threads are not daemon threads.
            start(5000, false);
            // Set only after `start` returns, so a failed start leaves `currentPort` at -1.
            currentPort = port;
            Log.d(TAG, "Local server started on port " + port+"  hashcode："+this.hashCode());
        } catch (IOException e) {
            Log.e(TAG, "Failed to start server on port " + port, e);
            throw new RuntimeException("Failed to start server: " + e.getMessage(), e);
        }
    }
    
    /**
     * 查找可用端口
     */
    private int findAvailablePort() {
        try {
            // Port 0 makes the OS assign an ephemeral port. The socket is closed before returning
            // so NanoHTTPD can bind that port.
            ServerSocket socket = new ServerSocket(0);
            int localPort;
            try {
                socket.setReuseAddress(true);
                localPort = socket.getLocalPort();
            } catch (Throwable e) {
                // Closes the probe socket if reading its port fails, then rethrows the original
                // error.
                try {
                    socket.close();
                } catch (Throwable closeError) {
                }
                throw e;
            }
            socket.close();
            return localPort;
        } catch (IOException e) {
            throw new RuntimeException("Failed to find available port", e);
        }
    }
    
    public void stopServer() {
        if (isAlive()) {
            stop();
            // Reset so `getBaseUrl` throws again after a stop.
            currentPort = -1;
            ULog.out(TAG, "Local server stopped hashcode："+this.hashCode());
        }
    }
    
    public String getBaseUrl() {
        if (currentPort <= 0) {
            throw new IllegalStateException("Server not started");
        }
        return "http://localhost:" + currentPort;
    }
    
    public int getCurrentPort() {
        return currentPort;
    }
    
    /**
     * 通过反射设置端口号
     */
    private void setPort(int port) {
        try {
            // `myPort` is NanoHTTPD's private field holding the port that `start` binds to.
            Field portField = NanoHTTPD.class.getDeclaredField("myPort");
            portField.setAccessible(true);
            portField.set(this, port);
        } catch (Exception e) {
            // Errors are only logged, so `startServer` goes on to call `start` even when this
            // write failed.
            Log.e(TAG, "Failed to set port via reflection", e);
        }
    }
}
