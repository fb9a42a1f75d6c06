/*
 * Runs one HTTP GET or POST for a KURL on its own Apache client, either on the caller's thread
 * through startSynchronous or as a Runnable on a pool, with optional KCache reads and writes and
 * resumable ranged file downloads. createHttpRequest turns mUrl into a GET, a URL-encoded form
 * POST or a multipart POST. executeRequest then either hands off to doDownloadRequest or reads the
 * body into responseData or destPath, consulting the cache before or after the network according
 * to mPolicy. Outcome lives in mFailed, mErrno and isCache, and callbacks go out through wrap.
 */
package com.garretra.kshare.http;

import com.garretra.kshare.API.KURL;
import com.garretra.kshare.KQueue;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.cache.KCache;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.ULog;

import cn.symetix.gallavia.utils.CommonUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HttpContext;

/**
 * Each instance holds mutable request state and its own client, so one instance serves one request
 * at a time.
 */
public class CopyOfKHttpRequest implements Runnable {
    public static final String TAG = "CopyOfKHttpRequest";
    /**
     * Gates only the "hit KCache" and "hit internet" log lines.
     */
    public static final boolean DEBUG = true;

    /**
     * Message codes consumed only by wrap, which maps each one to a single listener method.
     */
    private static final int msg_started = 0;
    private static final int msg_redirected = 1;
    private static final int msg_finished = 2;
    private static final int msg_failed = 3;
    private static final int msg_receivedBytes = 4;
    private static final int msg_sentBytes = 5;
    private static final int msg_canceled = 6;

    /**
     * When set, the response body goes to this file instead of responseData; with isFileDownload
     * it names the final file, and the bytes first land in destPath + ".tmp".
     */
    public String destPath = null;

    /**
     * Filled from the network body or from a cache hit; it stays null when the body went to
     * destPath.
     */
    public byte[] responseData = null;

    /**
     * -1000 until an attempt records a non-200/206 HTTP status, 500 for connect or socket
     * timeouts, or 501 for other I/O errors; any other exception leaves it unchanged.
     */
    private int mErrno = -1000;
    /**
     * Set by executeRequest or doDownloadRequest; startSynchronous reads it to choose between the
     * failed and finished callbacks.
     */
    private boolean mFailed = false;
    /**
     * Kept so cancel() can pull the task off the pool's queue.
     */
    private ThreadPoolExecutor mExecutor = null;

    private KURL mUrl = null;
    /**
     * Begin until a start method runs, Running while started, Paused once cancel() is called.
     */
    private HttpStatus mStatus = HttpStatus.Status_Begin;
    /**
     * Set true by run() and false by startSynchronous; wrap sends callbacks only while it is
     * false.
     */
    private boolean isAsync = false;

    /**
     * Together with a non-null destPath, routes executeRequest to the chunked, resumable
     * doDownloadRequest.
     */
    private boolean isFileDownload = false;

    /**
     * True when the data delivered came from KCache rather than the network.
     */
    private boolean isCache = false;


    private static final String DEFAULT_UA = "Android";
    private static final String UA_HEADER = "User-Agent";

    /**
     * One client per instance; its connection manager is shut down in the finally block of each
     * execute path.
     */
    private final DefaultHttpClient mHttpClient;
    private final String mUserAgent;

    /**
     * Begin is the initial value; Paused is what cancel() sets and what the download loop and
     * startSynchronous check.
     */
    public enum HttpStatus {
        Status_Running,
        Status_Paused,
        Status_Begin
    }


    /**
     * Read only by executeRequest, which decides from it whether KCache is read before the
     * network, after a failed network attempt, or not at all.
     */
    public enum HttpCachePolicy {
        Cache_Policy_NeverUseCache,         //must use Http
        Cache_Policy_AlwaysUseCache,        //must use KCache
        /**
         * Like UseCacheWhenExpired, reads the cache only after the network attempt fails.
         */
        Cache_Policy_UseCacheWhenFailed,
        Cache_Policy_UseCacheWhenExpired,
        /**
         * Reads the cache first but still goes to the network, so a successful response replaces
         * the cached result.
         */
        Cache_Policy_UseALL,
        /**
         * Set by setCache(KCache); it reads the cache first and still goes to the network, as
         * UseALL does.
         */
        Cache_Policy_UserDefine;
    }

    public boolean isCache() {
        return isCache;
    }

    /**
     * executeRequest resets this flag to false before each non-download request, so a value set
     * here only lasts until the next request.
     */
    public void setCache(boolean isCache) {
        this.isCache = isCache;
    }

    public boolean isFileDownload() {
        return isFileDownload;
    }

    public void setFileDownload(boolean isFileDownload) {
        this.isFileDownload = isFileDownload;
    }

    /**
     * Field initializers run before this body, so mListener already holds the logging default and
     * a null listener simply keeps it. The redirect handler reads mListener when a redirect
     * happens and calls it directly, bypassing wrap, so redirects are reported on asynchronous
     * runs too.
     */
    public CopyOfKHttpRequest(KURL url, KHttpRequestListener listener, String userAgent) {
        mUrl = url;
        mHttpClient = HttpFactory.createHttpClient();

        mHttpClient.setRedirectHandler(new DefaultRedirectHandler() {
            @Override
            public URI getLocationURI(HttpResponse response, HttpContext context) throws ProtocolException {
                URI uri = super.getLocationURI(response, context);
                mListener.requestRedirected(CopyOfKHttpRequest.this, uri.toString());
                return uri;
            }
        });
        if (listener != null) {
            mListener = listener;
        }

        // Sent on GET and multipart POST requests only; the URL-encoded form POST goes without it.
        if (userAgent != null) {
            mUserAgent = userAgent;
        } else {
            mUserAgent = DEFAULT_UA;
        }

    }

    /**
     * Callbacks for one request; apart from requestRedirected from the redirect handler, they
     * arrive only through wrap, so on the thread that ran startSynchronous.
     */
    public static interface KHttpRequestListener {
        void requestStarted(CopyOfKHttpRequest request);

        void requestRedirected(CopyOfKHttpRequest request, String newUrl);

        void requestFinished(CopyOfKHttpRequest request);

        void requestFailed(CopyOfKHttpRequest request);

        /**
         * bytes is the running total received, and progress is that total over the content length,
         * or over 65536 when the length is unknown, so it can then pass 1.
         */
        void requestReceivedBytes(CopyOfKHttpRequest request, long bytes, float progress);

        /**
         * bytes is the size of the chunk just written, not a running total; progress is
         * cumulative.
         */
        void requestSendBytes(CopyOfKHttpRequest request, long bytes, float progress);

        void requestCanceled(CopyOfKHttpRequest request);

    }

    /**
     * Default listener that only logs, except that requestFinished also moves a leftover download
     * temp file into place.
     */
    public KHttpRequestListener mListener = new KHttpRequestListener() {

        @Override
        public void requestStarted(CopyOfKHttpRequest request) {
            ULog.d(TAG, "requestStarted");
        }

        @Override
        public void requestRedirected(CopyOfKHttpRequest request, String newUrl) {
            ULog.d(TAG, "requestRedirected");
        }

        @Override
        public void requestFinished(CopyOfKHttpRequest request) {
            ULog.d(TAG, "requestFinished");
            // Only acts if the temp file still exists; doDownloadRequest normally renames it
            // itself before this callback runs.
            if (isFileDownload && destPath != null) {
                File f = new File(destPath + ".tmp");
                if (f.exists()) {
                    f.renameTo(new File(destPath));
                }
            }
        }

        @Override
        public void requestFailed(CopyOfKHttpRequest request) {
            ULog.d(TAG, "requestFailed");
        }

        @Override
        public void requestReceivedBytes(CopyOfKHttpRequest request, long bytes,
                float progress) {
            ULog.d(TAG, "requestReceivedBytes size" + bytes + "progress: " + progress);
        }

        @Override
        public void requestSendBytes(CopyOfKHttpRequest request, long bytes,
                float progress) {
            ULog.d(TAG, "requestSendBytes size" + bytes + "progress: " + progress);
        }

        @Override
        public void requestCanceled(CopyOfKHttpRequest request) {

        }

    };

    // Notifies the listener directly, only for synchronous requests
    private void wrap(int msgType, int bytes, float progress, String newUrl) {
        if (isAsync == false) {
            switch (msgType) {
            case msg_started:
                mListener.requestStarted(this);
                break;

            case msg_redirected:
                mListener.requestRedirected(this, newUrl);
                break;
            case msg_finished:
                mListener.requestFinished(this);
                break;
            case msg_failed:
                mListener.requestFailed(this);
                break;
            case msg_receivedBytes:
                mListener.requestReceivedBytes(this, bytes, progress);
                break;
            case msg_sentBytes:
                mListener.requestSendBytes(this, bytes, progress);
                break;
            case msg_canceled:
                mListener.requestCanceled(this);
                break;
            }
        }
    }

    /**
     * Uses the KQueue default pool and the current mUrl.
     */
    public void startAsynchronous() {
        startAsynchronous(null, mUrl);
    }

    public void startAsynchronous(KURL url) {
        startAsynchronous(null, url);
    }

    /**
     * Keeps the current mUrl; a null pool selects KQueue.defaultInstance().
     */
    public void startAsynchronous(ThreadPoolExecutor exec) {
        if (exec == null) {
            mExecutor = KQueue.defaultInstance();
        } else {
            mExecutor = exec;
        }
        mStatus = HttpStatus.Status_Running;
        // The pool calls run(), which marks the request asynchronous, so this path produces no
        // wrap callbacks.
        mExecutor.execute(this);
    }

    public void startAsynchronous(ThreadPoolExecutor exec, KURL url) {
        if (exec == null) {
            mExecutor = KQueue.defaultInstance();
        } else {
            mExecutor = exec;
        }
        mUrl = url;
        mStatus = HttpStatus.Status_Running;
        mExecutor.execute(this);
    }

    /**
     * Runs the whole request on the calling thread and reports started, then exactly one of
     * canceled, failed or finished; with a null mUrl it only sets the status.
     */
    public void startSynchronous() {
        isAsync = false;
        mStatus = HttpStatus.Status_Running;
        if (mUrl != null) {
            mFailed = false;
            wrap(msg_started, 0, 0f, null);
            HttpRequestBase request = createHttpRequest();
            executeRequest(request);
            // cancel() from another thread during executeRequest turns the outcome into a
            // cancellation, whether or not the request completed.
            if (mStatus == HttpStatus.Status_Paused) {
                wrap(msg_canceled, 0, 0f, null);
            } else {
                wrap(mFailed ? msg_failed : msg_finished, 0, 0f, null);
            }
        }
    }

    public void cancel() {
        // Does not abort a network read in progress; only the chunked download loop and
        // startSynchronous look at this status.
        mStatus = HttpStatus.Status_Paused;
        if (mExecutor != null) {
            // ThreadPoolExecutor.remove drops the task only if it is still waiting in the queue.
            mExecutor.remove(this);
        }
    }

    public KURL getUrl() {
        return mUrl;
    }

    public void setUrl(KURL url) {
        mUrl = url;
    }

    /**
     * Returns null if a binary part has neither in-memory data nor a loadable image, or if UTF-8
     * encoding throws.
     */
    private HttpRequestBase createHttpRequest() {
        ULog.out("songUpload.createHttpRequest");
        HttpRequestBase request = null;
        KURL url = mUrl;
        try {
            if (url.hasPost()) {
                HttpPost httpPost = new HttpPost(url.urlEncode());
                ULog.d(TAG, url.toString());
                // With no binary parameters the post parameters go as an
                // application/x-www-form-urlencoded body in UTF-8.
                if (url.binaryParameter == null) {
                    List<BasicNameValuePair> ls = KURL.getParamsList(url.postParameter);
                    UrlEncodedFormEntity uf = new UrlEncodedFormEntity(ls, "UTF-8");
                    httpPost.setEntity(uf);
                } else {
                    httpPost.addHeader(UA_HEADER, mUserAgent);

                    // Multipart body: every post parameter becomes a UTF-8 text part, then every
                    // binary parameter becomes a file part under its map key.
                    MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                    List<BasicNameValuePair> posts = KURL.getParamsList(url.postParameter);

                    for (int i = 0; i < posts.size(); i++) {
                        StringBody s = new StringBody(posts.get(i).getValue(), "text", Charset.forName("UTF-8"));
                        reqEntity.addPart(posts.get(i).getName(), s);
                    }

                    for (String key : url.binaryParameter.keySet()) {
                        KURL.KPostContent mpc = url.binaryParameter.get(key);
                        long length = 0;
                        byte[] data = mpc.getData();
                        ULog.out("songUpload.createHttpRequest.data" + data);
                        if (data != null) {
                            length = data.length;
                            // In-memory data is sent as a byte-array part whose filename is the
                            // map key itself.
                            ByteArrayBody bb = new ByteArrayBody(data, key);
                            reqEntity.addPart(key, bb);
                        } else {
                            ULog.out("songUpload.createHttpRequest.data==null");
                            InputStream in = null;
                            try {
                                // no in-memory data: load the image from its file path, resized
                                data = ImageUtil
                                        .getResizedImageData(KShareApplication.getInstance().getApplicationContext(),
                                                mpc.getFilePath(), 70, 600, 600);
                                in = new ByteArrayInputStream(data);
                                length = data.length;

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            catch (java.lang.OutOfMemoryError e) {
                                ULog.i(TAG, "OOM ERROR!");
                                e.printStackTrace(); 
                            }
                            // The declared length lets the multipart entity report a total size
                            // and lets writeTo compute upload progress.
                            InputStreamBody isb = new InputStreamKnownSizeBody(in, (int) length, mpc.getContentType(),
                                    mpc.getFilename());
                            reqEntity.addPart(key, isb);
                        }
                        // A null request makes run() return without any callback.
                        if (data == null) {
                            return null;
                        }

                    }
                    ULog.d(TAG, "reqEntity add post part");
                    httpPost.setEntity(reqEntity);
                }
                request = httpPost;
            } else {
                String urlEncode = url.urlEncode();
                HttpGet httpGet = new HttpGet(urlEncode);
                httpGet.addHeader(UA_HEADER, mUserAgent);
                request = httpGet;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return request;
    }

    /**
     * A null cache keeps the current one, but the policy becomes UserDefine either way; a later
     * setCachePoicy call overrides that.
     */
    public void setCache(KCache cache) {
        if (cache != null) {
            mCache = cache;
        }
        mPolicy = HttpCachePolicy.Cache_Policy_UserDefine;
    }

    /**
     * Returns null when no cache is set; otherwise asks KCache for the location stored under the
     * URL's hash.
     */
    public String getCacheUrl() {
        if (mCache == null) {
            return null;
        }
        return mCache.getCacheUrl(mUrl.getHash());
    }

    /**
     * Shared KCache instance unless setCache(KCache) supplies another.
     */
    private KCache mCache = KCache.getInstance();
    private HttpCachePolicy mPolicy = HttpCachePolicy.Cache_Policy_NeverUseCache;

    private int doExecuteRequestStart() {

        return -1;
    }

    /**
     * Delivers to destPath when it is set, otherwise to responseData. Cache hits and network
     * results both use the key mUrl.getHash(), and every successful 200 body is written back to
     * the cache.
     */
    public void executeRequest(HttpRequestBase request) {
        ULog.out("songUpload.executeRequest");
        if (isFileDownload && destPath != null) {
            doDownloadRequest(request);
            return;
        }

        isCache = false;

        // These four policies switch KCache's own policy to its AlwaysUseCache value before any
        // cache call.
        if (mPolicy == HttpCachePolicy.Cache_Policy_AlwaysUseCache
                || mPolicy == HttpCachePolicy.Cache_Policy_UseALL || mPolicy == HttpCachePolicy.Cache_Policy_UseCacheWhenExpired
                || mPolicy == HttpCachePolicy.Cache_Policy_UseCacheWhenFailed) {
            mCache.setCachePolicy(KCache.CachePolicy.Cache_Policy_AlwaysUseCache);
        }
        // Only AlwaysUseCache, UseALL and UserDefine read the cache before the network; the other
        // three fall through to the request.
        if (mPolicy == HttpCachePolicy.Cache_Policy_NeverUseCache
                || mPolicy == HttpCachePolicy.Cache_Policy_UseCacheWhenExpired
                || mPolicy == HttpCachePolicy.Cache_Policy_UseCacheWhenFailed) {

        } else {
            byte[] cachedata = mCache.getCache(mUrl.getHash());
            if (cachedata != null) {
                if (destPath != null) {

                    File file = new File(destPath);
                    try {
                        OutputStream output = new FileOutputStream(file);
                        try {

                            output.write(cachedata);
                        } catch (IOException e) {

                            e.printStackTrace();
                        } finally {
                            CommonUtils.close(output);
                        }
                    } catch (FileNotFoundException e) {

                        e.printStackTrace();
                    }
                } else {

                    if (DEBUG)
                        ULog.i(TAG, "request hit KCache");
                    responseData = cachedata;
                }
                isCache = true;

                // Only AlwaysUseCache ends here; UseALL and UserDefine continue to the network,
                // which then overwrites responseData or destPath and clears isCache only if the
                // request fails later.
                if (mPolicy == HttpCachePolicy.Cache_Policy_AlwaysUseCache) {

                    return;

                }

            }

        }
        boolean exception = false;
        try {
            // Drops pooled connections that have passed their keep-alive time before reusing the
            // client.
            mHttpClient.getConnectionManager().closeExpiredConnections();
            ULog.d(TAG, request.getURI().toString());
            HttpResponse response = mHttpClient.execute(request);// sync
            ULog.d(TAG, response.getStatusLine().toString());
            int status = response.getStatusLine().getStatusCode();
            switch (status) {
            case 200:
                HttpEntity he = response.getEntity();
                if (he != null) {
                    // Content length is cast to int, so bodies over 2 GB would give a wrong size.
                    int size = (int) he.getContentLength();// -1 if unknown
                    ULog.d(TAG, "contentlenght=" + he.getContentLength() + " isRepeatable=" + he.isRepeatable()
                            + " isStream=" + he.isStreaming() + " threadid=" + Thread.currentThread().getId());
                    // With an unknown length, 65536 serves as both the buffer's initial capacity
                    // and the progress denominator.
                    if (size == -1)
                        size = 65536;
                    InputStream in = he.getContent();
                    OutputStream outStream = null;
                    try {
                    int count = 0;
                    float progress = 0f;
                    float appendprogress = 0f;
                    byte[] buffer = new byte[1024];
                    int bytesRead = 0;
                    boolean isdestPath = false;
                    if (destPath != null) {
                        isdestPath = true;
                        File file = new File(destPath);
                        outStream = new FileOutputStream(file);
                    } else {
                        outStream = new ByteArrayOutputStream(size);
                    }
                    while ((bytesRead = in.read(buffer)) != -1) {
                        outStream.write(buffer, 0, bytesRead);
                        count += bytesRead;
                        progress = (float) count / (float) size;
                        // Reports only after progress grows by at least 1%: with size 10000 and
                        // full 1024-byte reads, the first read gives 0.1024 and is reported at
                        // once.
                        if (progress - appendprogress >= 0.01) {
                            appendprogress = progress;
                            wrap(msg_receivedBytes, count, progress, null);
                        }
                    }
                    if (isdestPath == false) {
                        ByteArrayOutputStream data = (ByteArrayOutputStream) outStream;
                        responseData = data.toByteArray();
                        // The whole body is decoded with the platform default charset just for the
                        // log line below.
                        mCache.putCache(mUrl.getHash(), responseData);
                        ULog.d(TAG, "responseData: " + new String(responseData));

                    } else {
                        // 文件缓存
                        File fileCache = new File(destPath);
                        // Reads the written file back in full so the same bytes can be stored in
                        // the cache.
                        FileInputStream fis = new FileInputStream(fileCache);
                        int len = (int) fileCache.length();
                        byte[] buff = new byte[len];
                        fis.read(buff);
                        mCache.putCache(mUrl.getHash(), buff);
                        fis.close();
                    }
                    in.close();
                    outStream.close();
                    } finally {
                        CommonUtils.close(in);
                        CommonUtils.close(outStream);
                    }
                }

                if (responseData != null) {
                    if (DEBUG)
                        ULog.i(TAG, "request hit internet ");

                }
                break;
            // A 206 is not read and not counted as a failure, so the request finishes with no new
            // data.
            case 206:
                break;
            default:
                mErrno = status;
                exception = true;
                break;
            }

        } catch (ConnectTimeoutException e) {
            mErrno = 500;
            exception = true;

        } catch (SocketTimeoutException e) {
            mErrno = 500;
            exception = true;

        } catch (IOException e) {
            mErrno = 501;
            exception = true;
            e.printStackTrace();
        } catch (Exception e) {
            exception = true;
            e.printStackTrace();
        } finally {
            mHttpClient.getConnectionManager().shutdown();
        }
        // A failure here may still be cleared below if the fallback cache read hits.
        mFailed = exception;
        // Fallback read after a failed request. Only WhenExpired and WhenFailed use it, and a hit
        // sets isCache just like a pre-read hit and is reported as finished.
        if (exception == true && (mPolicy == HttpCachePolicy.Cache_Policy_UseCacheWhenExpired
                || mPolicy == HttpCachePolicy.Cache_Policy_UseCacheWhenFailed)) {
            mCache.setCachePolicy(KCache.CachePolicy.Cache_Policy_AlwaysUseCache);
            byte[] cachedata = mCache.getCache(mUrl.getHash());

            if (cachedata != null) {
                if (destPath != null) {

                    File file = new File(destPath);
                    try {
                        OutputStream output = new FileOutputStream(file);
                        try {

                            output.write(cachedata);
                        } catch (IOException e) {

                            e.printStackTrace();
                        } finally {
                            CommonUtils.close(output);
                        }
                    } catch (FileNotFoundException e) {

                        e.printStackTrace();
                    }
                } else {
                    if (DEBUG)
                        ULog.i(TAG, "request hit KCache");
                    responseData = cachedata;

                }
                isCache = true;
                mFailed = false;
            }
        }
    }

    /**
     * Fetches one byte range into file at offset completedSize and returns how many bytes were
     * written; any status other than 200, 206 or 416 returns 0 without reading the body.
     */
    private int downloadFile(HttpRequestBase httpRequest, String urlString, File file, int completedSize, int endPos)
            throws ClientProtocolException, IOException {
        if (httpRequest == null) {
            httpRequest = new HttpGet(urlString);
        }
        // HTTP ranges are inclusive at both ends: completedSize 0 and endPos 262144 ask for 262145
        // bytes. setHeader replaces the Range from the previous chunk on the reused request.
        httpRequest.setHeader("Range", "bytes=" + completedSize + "-" + endPos);
        HttpResponse httpResponse = mHttpClient.execute(httpRequest);
        int respCode = httpResponse.getStatusLine().getStatusCode();
        if (respCode == 200 || respCode == 206 || respCode == 416) {
            byte[] buffer = new byte[1024];
            int length;
            int total = completedSize;
            InputStream is = httpResponse.getEntity().getContent();
            RandomAccessFile randomAccessFile = null;
            try {
                randomAccessFile = new RandomAccessFile(file, "rw");
                // Seeking to completedSize lets each chunk, and a resumed download, extend the
                // temp file in place.
                randomAccessFile.seek(completedSize);
                while (true) {
                    if ((length = is.read(buffer)) == -1) {
                        break;
                    }
                    randomAccessFile.write(buffer, 0, length);
                    total += length;
                }
                randomAccessFile.close();
            } finally {
                CommonUtils.close(randomAccessFile);
                CommonUtils.close(is);
            }
            // Example: completedSize 262145 with 75710 bytes read returns 75710.
            return total - completedSize;
        } else {
            return 0;
        }
    }

    /**
     * 256 KiB, so a whole range request returns 262145 bytes.
     */
    private static final int countDownloadSize = 1024 * 256;

    /**
     * Resumes from the length of destPath + ".tmp". The first plain request supplies the status
     * and total length, then ranged requests fill the temp file. On a 200 that was not cancelled,
     * the temp file is renamed to destPath unless the ranges stopped short of the length.
     */
    private void doDownloadRequest(HttpRequestBase request) {
        ULog.d(TAG, "doDownloadRequest");
        mFailed = false;
        try {
            File file = new File(destPath + ".tmp");
            // A missing temp file has length 0, so the download starts from the beginning.
            int completedSize = (int) file.length();
            mHttpClient.getConnectionManager().closeExpiredConnections();
            ULog.d(TAG, request.getURI().toString());
            // This first request carries no Range header; only its status and content length are
            // used, and the body is not read.
            HttpResponse response = mHttpClient.execute(request);// sync
            ULog.d(TAG, response.getStatusLine().toString());
            int status = response.getStatusLine().getStatusCode();
            switch (status) {
            case 200:
                HttpEntity he = response.getEntity();
                if (he != null) {
                    int size = (int) he.getContentLength();// -1 if unknown
                    ULog.d(TAG, "contentlenght=" + he.getContentLength() + " isRepeatable=" + he.isRepeatable()
                            + " isStream=" + he.isStreaming() + " threadid=" + Thread.currentThread().getId());
                    int count = completedSize;
                    // download in ranged chunks, resuming from the size of the temp file
                    while (true) {

                        // Stops when the running count equals the content length exactly, when a
                        // range does not come back whole, or when cancel() has set Status_Paused.
                        if (count == size)
                            break;
                        // Example with size 600000 from zero: chunks return 262145, 262145 and
                        // 75710 bytes, count reaches 600000, and the short last chunk ends the
                        // loop with mFailed false.
                        int end = count + countDownloadSize;
                        int got = downloadFile(request, null, file, count, end);
                        count += got;
                        if (mStatus == HttpStatus.Status_Paused) {
                            break;
                        }
                        // A whole range is countDownloadSize + 1 bytes; stopping short of a known
                        // length is a failure.
                        if (got != countDownloadSize + 1) {
                            // With an unknown size (-1) a short chunk always ends as success; a
                            // chunk that returns 0 after a bad status fails only when the size is
                            // known.
                            mFailed = size != -1 && count != size;
                            break;
                        }


                    }

                }
                if (responseData != null) {
                    if (DEBUG) {
                        ULog.i(TAG, "request hit internet ");
                    }

                }
                // A cancelled or short download keeps the .tmp file so the next attempt resumes
                // from its length.
                if (mStatus != HttpStatus.Status_Paused && !mFailed) {
                    File temp = new File(destPath);
                    file.renameTo(temp);
                }

                break;
            // A 206 to the unranged first request is neither downloaded nor marked failed.
            case 206:
                break;
            default:
                mErrno = status;
                mFailed = true;
                break;
            }

        } catch (ConnectTimeoutException e) {
            mErrno = 500;
            mFailed = true;
        } catch (SocketTimeoutException e) {
            mErrno = 500;
            mFailed = true;
        } catch (IOException e) {
            mErrno = 501;
            mFailed = true;
            e.printStackTrace();
        } catch (Exception e) {
            mFailed = true;
            e.printStackTrace();
        } finally {
            mHttpClient.getConnectionManager().shutdown();
        }
        if (mStatus == HttpStatus.Status_Paused) {
        }
    }

    public void executeRequest() {
    }

    /**
     * An empty or null username or password clears every stored credential, not only those for
     * scope.
     */
    public void setCredential(AuthScope scope, String username, String password) {
        if (username == null || username.length() == 0 || password == null || password.length() == 0) {
            mHttpClient.getCredentialsProvider().clear();
        } else {
            mHttpClient.getCredentialsProvider().setCredentials(scope,
                    new UsernamePasswordCredentials(username, password));
        }
    }

    /**
     * True when the client's credentials provider holds credentials matching scope.
     */
    public boolean hasCredentials(AuthScope scope) {
        return mHttpClient.getCredentialsProvider().getCredentials(scope) != null;
    }

    @Override
    public void run() {

        HttpRequestBase request = null;
        // Turns wrap off, so started, finished and failed are not reported for pooled runs.
        isAsync = true;
        if (mUrl != null) {

            request = createHttpRequest();
            if (request == null) {
                return;
            }
            // The outcome stays in mFailed, mErrno, responseData and destPath for the caller to
            // read.
            executeRequest(request);

        }
    }

    public int getErrno() {
        return mErrno;
    }

    /**
     * "{}" stands in for a missing body; the bytes are decoded with the platform default charset.
     */
    public String getResponseString() {
        if (responseData == null) {
            return "{}";
        } else {
            return new String(responseData);
        }
    }

    public byte[] getResponseData() {
        return responseData;
    }

    /**
     * Multipart body for a stream whose length is known up front, reporting upload progress as it
     * writes.
     */
    private class InputStreamKnownSizeBody extends InputStreamBody {
        private int sentBytes = 0;
        private int length = 0;

        public InputStreamKnownSizeBody(InputStream in, int length, String mimeType, String filename) {
            super(in, mimeType, filename);
            this.length = length;
        }

        /**
         * Returns the length passed in rather than -1, so the multipart entity can give a total
         * length.
         */
        @Override
        public long getContentLength() {
            return (long) length;
        }

        @Override
        public void writeTo(final OutputStream out) throws IOException {
            // Copies in 4096-byte chunks and closes the source stream even if a write throws.
            if (out == null) {
                throw new IllegalArgumentException("Output stream may not be null");
            }
            InputStream in = getInputStream();
            try {
                byte[] tmp = new byte[4096];
                int l;
                while ((l = in.read(tmp)) != -1) {
                    out.write(tmp, 0, l);
                    // The count advances by the bytes actually read. Progress
                    // is that count divided by length, and it is reported through wrap(), so only
                    // synchronous runs see it.
                    sentBytes = sentBytes + l;
                    ULog.out("songUpload.InputStreamKnownSizeBody.writeTo" + sentBytes);
                    // Example: with length 10000 and a first read of 4096, this reports bytes 4096
                    // and progress 0.4096.
                    wrap(msg_sentBytes, l, ((float) sentBytes / (float) length), null);
                }
                out.flush();
            } finally {
                in.close();
            }
        }

    }

	/**
	 * Sets the policy that executeRequest reads; calling setCache(KCache) afterwards switches it
	 * to UserDefine.
	 */
	public void setCachePoicy(HttpCachePolicy policy) {

		mPolicy = policy;
	}

}
