/*
 * Runs one HTTP request described by a KURL through Apache HttpClient, either on a thread pool
 * (startAsynchronous queues this Runnable, then run) or on the caller's thread (startSynchronous).
 * Both paths build a GET or a form or multipart POST in createHttpRequest and hand it to
 * executeRequest. executeRequest either resumes a file download into destPath plus ".tmp" with a
 * Range header, or follows the HttpCachePolicy: it reads KCache, fetches the body into
 * responseData or destPath, and stores it back. Every lifecycle event goes through wrap. wrap
 * calls the KHttpRequestListener directly when synchronous, or posts a Message to a main-looper
 * Handler when asynchronous. Terminal events shut down the final mHttpClient's connection manager,
 * and cancel only sets mStatus, which the download loops poll.
 */
package com.garretra.kshare.http;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import cn.symetix.gallavia.aichangkey.ACkey;
import cn.symetix.gallavia.main.MainTabHostActivity;
import cn.symetix.gallavia.utils.FileUtils;

import com.garretra.kshare.API.KURL;
import com.garretra.kshare.KQueue;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.cache.KCache;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.ULog;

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
import java.net.HttpURLConnection;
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
 * Implements Runnable so an executor can run it; run sets isAsync, and wrap reads that flag to
 * choose between direct listener calls and main-thread messages.
 */
public class KHttpRequest implements Runnable {

	public static final String TAG = "KHttpRequest";

	public static final boolean DEBUG = true;

	
	private static final String UA_HEADER = "User-Agent";
	private static final String DEFAULT_UA = "Android";
	/**
	 * 消息定义
	 */
	private static final int msg_started = 0;
	/**
	 * These codes are the what argument of wrap and also Message.what for mHandler, so both
	 * switches rely on them staying distinct.
	 */
	private static final int msg_redirected = 1;
	private static final int msg_finished = 2;
	private static final int msg_failed = 3;
	private static final int msg_receivedBytes = 4;
	private static final int msg_sentBytes = 5;
	private static final int msg_canceled = 6;

	/**
	 * HTTP请求的下载路径
	 */
	public String destPath = null;
	/**
	 * Filled when a 200 body is read without destPath, or when cached bytes are copied in; it
	 * stays null otherwise, and getResponseString maps that null to "{}".
	 */
	public byte[] responseData = null; // 不再提供String类型， 当需要时再new 一个

	/**
	 * HTTP请求网络状态
	 */
	private int mErrno = -1000;

	/**
	 * request queue保留
	 */
	private ThreadPoolExecutor mExecutor = null;

	/**
	 * HTTP请求的Url
	 */
	private KURL mUrl = null;

	/**
	 * Http请求状态
	 * <p>
	 * Status_Begin 开始情况 Status_Running 运行状态 Status_Paused 暂停状态
	 */
	public enum HttpStatus {
		/**
		 * Each start method sets Status_Running; cancel sets Status_Paused, which the download
		 * loops check after every write.
		 */
		Status_Running, Status_Paused, Status_Begin,
	}

	/**
	 * volatile so that a cancel call from another thread is seen by the executor thread polling it
	 * inside the download loops.
	 */
	private volatile HttpStatus mStatus = HttpStatus.Status_Begin;

	/**
	 * Http请求的CacheFlag，如果是CacheHit产生的请求？默认HttpRequest不会设置cache
	 * <p>
	 * isCache 为Cache时产生的Requst Flag
	 */
	private boolean isCache = false;

	/**
	 * True only inside run and false in startSynchronous; it decides whether listener callbacks
	 * run on the working thread or on the main looper.
	 */
	private boolean isAsync = false;
	/**
	 * Http请求Handler对象
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {

			// Runs on the main thread; for the terminal messages it shuts the client down after
			// the listener returns, as the synchronous branch of wrap does inline.
			switch (msg.what) {
			case msg_started:
				mListener.requestStarted(KHttpRequest.this);
				break;

			case msg_redirected:
				mListener.requestRedirected(KHttpRequest.this, (String) msg.obj);
				break;

			case msg_receivedBytes:
				// obj is the boxed Float built by wrap; arg1 holds the chunk length only when the
				// message came from the four-argument overload, otherwise it is 0.
				mListener.requestReceivedBytes(KHttpRequest.this, msg.arg1,
						(float) ((Float) msg.obj).floatValue());
				break;

			case msg_sentBytes:
				mListener.requestSendBytes(KHttpRequest.this, msg.arg1,
						(float) ((Float) msg.obj).floatValue());
				break;

			case msg_failed:
				mListener.requestFailed(KHttpRequest.this);
				cacheHttpClient();
				break;

			case msg_finished:
				mListener.requestFinished(KHttpRequest.this);
				// arg1 is set for a cache hit that a network request follows.
				if (msg.arg1 == 0)
					cacheHttpClient();
				break;

			case msg_canceled:
				mListener.requestCanceled(KHttpRequest.this);
				cacheHttpClient();
				break;

			}
		}
	};

	/**
	 * Http请求状态监听
	 */
	public KHttpRequestListener mListener = new KHttpRequestListener() {

		@Override
		public void requestStarted(KHttpRequest request) {

		}

		@Override
		public void requestSendBytes(KHttpRequest request, long size,
				float totalSize) {

		}

		@Override
		public void requestRedirected(KHttpRequest request, String fullPath) {

		}

		@Override
		public void requestReceivedBytes(KHttpRequest request, long size,
				float progress) {

		}

		@Override
		public void requestFinished(KHttpRequest request) {
			// The default listener only promotes a finished download by renaming destPath.tmp to
			// destPath. A listener passed to the constructor or setListener replaces this object,
			// rename included.
			if (isFileDownload && destPath != null) {
				File outputFile = new File(destPath+".tmp");
				if (outputFile.exists()) {
					outputFile.renameTo(new File(destPath));
				}
			}
		}

		@Override
		public void requestFailed(KHttpRequest request) {

		}

		@Override
		public void requestCanceled(KHttpRequest request) {

		}

	};

	/**
	 * Created once per instance and never reassigned, so once a terminal event shuts its
	 * connection manager down, this instance has no fresh client.
	 */
	private final DefaultHttpClient mHttpClient;
	private final String mUserAgent;

	/**
	 * Shared singleton unless setCache(KCache) supplies another one.
	 */
	private KCache mCache = KCache.getInstance();
	/**
	 * With this default, executeRequest neither reads the cache nor changes KCache's policy. It
	 * still writes to the cache when mUrl.cacheWhenHttp is set or the body went to destPath.
	 */
	private HttpCachePolicy mPolicy = HttpCachePolicy.Cache_Policy_NeverUseCache;

	/**
	 * @param aUrl
	 *            http request Url
	 * @param aListener
	 *            http request Listener
	 * @param aUserAgent
	 *            http request UserAgent
	 */
	public KHttpRequest(KURL aUrl, KHttpRequestListener aListener,
			String aUserAgent) {

		mUrl = aUrl;
		mHttpClient = getHttpClient();
		// The redirect callback reports through wrap, so in async mode the listener is notified on
		// the main thread. mListener is read at call time, so the listener assigned below is the
		// one notified.
		mHttpClient.setRedirectHandler(new DefaultRedirectHandler() {
			@Override
			public URI getLocationURI(HttpResponse response, HttpContext context)
					throws ProtocolException {
				// The redirect is reported before the client follows it; in synchronous mode the
				// listener runs inside mHttpClient.execute.
				URI uri = super.getLocationURI(response, context);
				wrap(msg_redirected, 0, 0, uri.toString());
				return uri;
			}
		});
		// A null listener keeps the default one above.
		if (aListener != null) {
			mListener = aListener;
		}

		// A null agent falls back to "Android"; it is sent on GET and multipart POST requests
		// only.
		if (aUserAgent != null) {
			mUserAgent = aUserAgent;
		} else {
			mUserAgent = DEFAULT_UA;
		}

	}

	/**
	 * Same dispatch as the four-argument overload, except for a finished event flagged isUseCache.
	 * Unlike that overload, the async byte-progress messages carry only the Float, with arg1 left
	 * 0.
	 */
	private void wrap(int what, int arg1, float size, String obj,
			boolean isUseCache) {
		// A cache hit that a network request follows is reported without shutting down the client.
		if (isUseCache && what == msg_finished) {
			// arg1 of 1 is what makes mHandler skip cacheHttpClient; the synchronous branch simply
			// never calls it.
			if (isAsync)
				mHandler.obtainMessage(msg_finished, 1, 0).sendToTarget();
			else
				mListener.requestFinished(KHttpRequest.this);
			return;
		}

		// Callbacks here run on whichever thread is executing the request: the pool thread from
		// run, or the caller of startSynchronous.
		if (!isAsync) {
			switch (what) {
			case msg_started:
				mListener.requestStarted(KHttpRequest.this);
				break;

			case msg_redirected:
				mListener.requestRedirected(KHttpRequest.this, obj);
				break;

			case msg_receivedBytes:
				mListener.requestReceivedBytes(KHttpRequest.this, arg1, size);
				break;

			case msg_sentBytes:
				mListener.requestSendBytes(KHttpRequest.this, arg1, size);
				break;

			case msg_failed:
				mListener.requestFailed(KHttpRequest.this);
				cacheHttpClient();
				break;

			case msg_finished:
				mListener.requestFinished(KHttpRequest.this);
				cacheHttpClient();
				break;

			case msg_canceled:
				mListener.requestCanceled(KHttpRequest.this);
				cacheHttpClient();
				break;
			}
		} else {
			switch (what) {
			case msg_started:
				mHandler.obtainMessage(msg_started).sendToTarget();
				break;
			case msg_redirected:
				mHandler.obtainMessage(msg_redirected, obj).sendToTarget();
				break;
			case msg_receivedBytes:
				mHandler.obtainMessage(msg_receivedBytes, size).sendToTarget();
				break;
			case msg_sentBytes:
				mHandler.obtainMessage(msg_sentBytes, size).sendToTarget();
				break;
			case msg_failed:
				mHandler.obtainMessage(msg_failed).sendToTarget();
				break;
			case msg_finished:
				mHandler.obtainMessage(msg_finished).sendToTarget();
				break;
			case msg_canceled:
				mHandler.obtainMessage(msg_canceled).sendToTarget();
				break;

			}
		}
	}

	/**
	 * Main event dispatch. Synchronously it calls mListener on the current thread and shuts the
	 * client down at once after finished, failed or canceled; asynchronously it posts the event
	 * and mHandler does the same on the main thread.
	 */
	private void wrap(int what, int arg1, float size, String obj) {

		if (!isAsync) {
			switch (what) {
			case msg_started:
				mListener.requestStarted(KHttpRequest.this);
				break;

			case msg_redirected:
				mListener.requestRedirected(KHttpRequest.this, obj);
				break;

			case msg_receivedBytes:
				mListener.requestReceivedBytes(KHttpRequest.this, arg1, size);
				break;

			case msg_sentBytes:
				mListener.requestSendBytes(KHttpRequest.this, arg1, size);
				break;

			case msg_failed:
				mListener.requestFailed(KHttpRequest.this);
				cacheHttpClient();
				break;

			case msg_finished:
				mListener.requestFinished(KHttpRequest.this);
				cacheHttpClient();
				break;

			case msg_canceled:
				mListener.requestCanceled(KHttpRequest.this);
				cacheHttpClient();
				break;
			}
		} else {
			switch (what) {
			case msg_started:
				mHandler.obtainMessage(msg_started).sendToTarget();
				break;
			case msg_redirected:
				mHandler.obtainMessage(msg_redirected, obj).sendToTarget();
				break;
			case msg_receivedBytes:
				// arg1 carries the chunk length and obj the boxed Float progress that mHandler
				// unboxes.
				mHandler.obtainMessage(msg_receivedBytes, arg1, 0, size).sendToTarget();
				break;
			case msg_sentBytes:
				mHandler.obtainMessage(msg_sentBytes, arg1, 0, size).sendToTarget();
				break;
			case msg_failed:
				mHandler.obtainMessage(msg_failed).sendToTarget();
				break;
			case msg_finished:
				mHandler.obtainMessage(msg_finished).sendToTarget();
				break;
			case msg_canceled:
				mHandler.obtainMessage(msg_canceled).sendToTarget();
				break;

			}
		}
	}
	
	
	
	/**
	 * 是否来之本地缓存
	 */
	public boolean isCache() {
		// True only when the data came from KCache, either before the network call or as the
		// fallback after a failure; executeRequest resets it to false first.
		return isCache;
	}

	public void setCache(boolean isCache) {
		this.isCache = isCache;
	}

	// 是不否是下载请求
	private boolean isFileDownload = false;

	public boolean isFileDownload() {
		return isFileDownload;
	}

	/**
	 * Together with a non-null destPath this sends executeRequest down the resumable
	 * doDownloadRequestV3 path, which skips every cache step.
	 */
	public void setFileDownload(boolean isFileDownload) {
		this.isFileDownload = isFileDownload;
	}

	/**
	 * A null argument is stored as is, unlike in the constructor, and wrap calls mListener without
	 * a null check.
	 */
	public void setListener(KHttpRequestListener listener) {
		this.mListener = listener;
	}

	/**
	 * Shuts down the connection manager rather than keeping it, and swallows any Throwable so a
	 * terminal callback path never throws from here.
	 */
	private void cacheHttpClient() {
		try {
			if (mHttpClient != null && mHttpClient.getConnectionManager() != null) {
				mHttpClient.getConnectionManager().shutdown();
			}
		} catch (Throwable t) {
		}
	}

	private static DefaultHttpClient getHttpClient() {
		return HttpFactory.createHttpClient();
	}

	private int doExecuteRequestStart() {
		return -1;
	}

	public void executeRequest() {
	}

	/**
	 * 启动异步请求
	 */
	public void startAsynchronous() {
		// Null selects the shared KQueue default executor, and the request runs against the
		// current mUrl.
		startAsynchronous(null, mUrl);
	}

	/**
	 * 启动异步请求
	 * 
	 * @param aUrl
	 *            请求URL
	 */
	public void startAsynchronous(KURL aUrl) {
		startAsynchronous(null, aUrl);
	}

	/**
	 * 启动异步请求，在指定的队列中
	 * 
	 * @param aExecutor
	 *            指定的队列
	 */
	public void startAsynchronous(ThreadPoolExecutor aExecutor) {
		// Status becomes Running before the task is queued and run does not touch it, so a cancel
		// between queuing and execution leaves it Paused.
		mStatus = HttpStatus.Status_Running;
		if (aExecutor == null) 
			mExecutor = KQueue.defaultInstance();
		else 
			mExecutor = aExecutor;
		
		// run executes on a pool thread later; until it starts, cancel can still remove it from
		// the queue.
		mExecutor.execute(this);
	}

	/**
	 * 启动异步请求，在指定的队列中
	 * 
	 * @param aExecutor
	 *            指定的队列
	 * @param aUrl
	 *            请求URL
	 */
	public void startAsynchronous(ThreadPoolExecutor aExecutor, KURL aUrl) {
		if (aExecutor == null) 
			mExecutor = KQueue.defaultInstance();
		else
			mExecutor = aExecutor;

		// This overload replaces mUrl; the one-argument executor overload keeps whatever setUrl or
		// the constructor stored.
		mUrl = aUrl;
		mStatus = HttpStatus.Status_Running;
		mExecutor.execute(this);
	}

	/**
	 * 启动同步请求
	 * 
	 * @param aUrl
	 *            指定URL
	 */
	public void startSynchronous(KURL aUrl) {
		startSynchronous(null, aUrl);
	}

	/**
	 * 启动同步请求，在指定的队列中
	 * 
	 * @param aExecutor
	 *            指定的队列
	 * @param aUrl
	 *            指定的URL
	 */
	public void startSynchronous(ThreadPoolExecutor aExecutor, KURL aUrl) {
		// Everything from here on, listener callbacks and client shutdown included, runs on the
		// calling thread; on Android, network I/O on the main thread throws
		// NetworkOnMainThreadException.
		mUrl = aUrl;
		isAsync = false;
		mStatus = HttpStatus.Status_Running;
		wrap(msg_started, 0, 0, null);
		// A missing URL or an unbuildable request ends with a single failed event and no network
		// call.
		if (mUrl != null) {
			HttpRequestBase httpRequest = createHttpRequest();
			if (httpRequest == null)
				wrap(msg_failed, 0, 0, null);
			else
				executeRequest(httpRequest);
		} else {
			wrap(msg_failed, 0, 0, null);
		}
	}

	/**
	 * 停止当前请求
	 */
	public void cancel() {
		// Status_Paused is cleared when the request is started again. mExecutor is assigned only
		// in startAsynchronous, so without one of those calls only the status is set. remove
		// drops the task only if it has not started yet.
		mStatus = HttpStatus.Status_Paused;
		if (mExecutor != null)
			mExecutor.remove(this);
	}
	
	/**
	 * 取得当前请求的URL
	 * @return URL
	 */
	public KURL getUrl() {
		return mUrl;
	}

	public void setUrl(KURL url) {
		mUrl = url;
	}

	/**
	 * 设置Cache的策略
	 * 
	 * @param aPolicy
	 *            Cache策略
	 */
	public void setCachePoicy(HttpCachePolicy aPolicy) {
		// Read only by executeRequest, and only after the resumable-download check, so it has no
		// effect on that path.
		mPolicy = aPolicy;

	}

	/**
	 * Returns a POST when mUrl.hasPost, else a GET carrying the User-Agent header. It returns null
	 * when a binary part cannot be read or when UTF-8 form encoding throws, because httpRequest is
	 * assigned only after every step succeeds.
	 */
	private HttpRequestBase createHttpRequest() {

		HttpRequestBase httpRequest = null;
		try {
			if (mUrl.hasPost()) {

				// The form is urlEncode output passed through ACkey.httpencodets; if parsing or
				// that call throws, the plain encoded URL is used.
				String URL = mUrl.urlEncode();
				
				try {
					Uri uri = Uri.parse(URL);
					URL = ACkey.httpencodets(uri);
				} catch (Exception ex) {	
				}
				
				HttpPost request = new HttpPost(URL);

				// A plain form POST gets a UTF-8 url-encoded entity and no User-Agent header; only
				// the multipart branch and GET add that header.
				if (mUrl.binaryParameter == null)
					request.setEntity(new UrlEncodedFormEntity(KURL
							.getParamsList(mUrl.postParameter), "UTF-8"));
				else {
					request.addHeader(UA_HEADER, mUserAgent);

					MultipartEntity multi = new MultipartEntity(
							HttpMultipartMode.BROWSER_COMPATIBLE);

					List<BasicNameValuePair> postlist = KURL
							.getParamsList(mUrl.postParameter);

					int i;
					// Each text parameter becomes its own UTF-8 StringBody part with mime subtype
					// "text", in list order, ahead of the binary parts.
					for (i = 0; i < postlist.size(); i++) {
						multi.addPart(postlist.get(i).getName(), new StringBody(
								postlist.get(i).getValue(), "text", Charset
										.forName("UTF-8")));
					}

					for (String key : mUrl.binaryParameter.keySet()) {
						KURL.KPostContent binaryPostContent = mUrl.binaryParameter.get(key);
						byte[] binaryData = binaryPostContent.getData();
						// In-memory bytes go out as a ByteArrayBody named after the key, so they
						// produce no msg_sentBytes progress.
						if (binaryData != null) {
							int size = binaryData.length;
							multi.addPart(key, new ByteArrayBody(binaryData, key));
						} else {
							try {
								// JPEG files go through ImageUtil.getResizedImageData with the
								// arguments 70, 600, 600 first; when that yields null, the raw
								// file bytes are read instead.
								if ("image/jpeg".equalsIgnoreCase(binaryPostContent
										.getContentType())) {
									binaryData = ImageUtil.getResizedImageData(
											KShareApplication.getInstance().getApplicationContext(),
											binaryPostContent.getFilePath(), 70, 600,
											600);
								}
								if (binaryData == null)
									binaryData = FileUtils.getFileBytes(binaryPostContent
											.getFilePath().getPath());

								ULog.d(TAG, "file: " + binaryPostContent.getFilePath()
										+ "; path: "
										+ binaryPostContent.getFilePath().getPath()
										+ "; data: " + binaryData);

								// Wrapping the bytes in InputStreamKnownSizeBody gives the part a
								// known length and reports msg_sentBytes while the entity is
								// written.
								ByteArrayInputStream baInputStream = new ByteArrayInputStream(
										binaryData);
								long size = binaryData.length;
								multi.addPart(key, new InputStreamKnownSizeBody(
										baInputStream, (int) size,
										binaryPostContent.getContentType(), binaryPostContent
												.getFilename()));

							} catch (Exception e) {
								// Exceptions and OutOfMemoryError are only printed; a binaryData
								// left null is caught by the check below.
								e.printStackTrace();
							} catch (OutOfMemoryError e) {
								e.printStackTrace();
							}
							
						}
						// A single unreadable binary part aborts the whole request, because the
						// null return becomes msg_failed in the caller.
						if (binaryData == null)
							return null;
					}
					request.setEntity(multi);

				}

				httpRequest = request;
			} else {
				
				String URL = mUrl.urlEncode();
				try {
					Uri uri = Uri.parse(URL);
					URL = ACkey.httpencodets(uri);
				} catch (Exception ex) {
				}
				
				httpRequest = new HttpGet(URL);
				httpRequest.addHeader(UA_HEADER, mUserAgent);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return httpRequest;
	}

	/**
	 * Downloads one byte range into file at offset segmentStart and reports progress against
	 * fileSize. It returns the bytes written, or 0 for any status other than 200, 206 or 416. HTTP
	 * ranges are inclusive, so start 0 and end 262144 ask for 262145 bytes.
	 */
	private int downloadFile(HttpRequestBase request, String url, File file,
			int segmentStart, int segmentEnd, int fileSize)
			throws ClientProtocolException, IOException {

		int segmentLen = 0;
		if (request == null) {
			request = new HttpGet(url);
		}
		String range = segmentStart + "-" + segmentEnd;
		// setHeader replaces any earlier Range, so the same request object can be reused for each
		// segment.
		request.setHeader("Range", "bytes=" + range);
		HttpResponse httpResponse = mHttpClient
				.execute(request);

		int statusCode = httpResponse.getStatusLine().getStatusCode();

		if (statusCode == 200 || statusCode == 206
				|| statusCode == 416) {
			byte[] data = new byte[1024];
			int len;
			InputStream is = httpResponse.getEntity().getContent();
			// 随机访问文件，可以指定从文件的某处开始写入
			RandomAccessFile raf = new RandomAccessFile(file, "rw");
			raf.seek(segmentStart);

			int receiveBytes = 0;
			// 将网络流中的数据写入到文件中
			while ((len = is.read(data)) != -1) {
				raf.write(data, 0, len);

				// 累加已接收的大小
				receiveBytes += len;

				// Example: segmentStart 262145, 1000 bytes received, fileSize 1048576 gives 263145
				// / 1048576 ≈ 0.251.
				int currentReceiveSize = segmentStart + receiveBytes;
				wrap(msg_receivedBytes, len,
						(float) currentReceiveSize / fileSize, null);
			}
			raf.close();

			segmentLen = receiveBytes;

		}
		return segmentLen;
	}

	/**
	 * Resumable download that asks for everything past the current length of destPath.tmp and
	 * appends it. When the loop finishes without a pause it renames the file to destPath; a pause
	 * keeps the .tmp for the next resume. Ends with exactly one of canceled, failed or finished.
	 */
	private void doDownloadRequestV3(HttpRequestBase request) {

		boolean failed = false;

		try {

			File outputFile = new File(destPath+".tmp");
			// Offsets are held in int, so they cannot go past Integer.MAX_VALUE bytes.
			int start = (int) outputFile.length();
			request.getURI().toString();
			// The open-ended range lets the server answer 206 with the remainder, 200 with the
			// whole body, or 416 when the start is at or past the end.
			request.setHeader("Range", "bytes=" + start + "-");
			HttpResponse httpResponse = mHttpClient
					.execute(request);

			int statusCode = httpResponse.getStatusLine().getStatusCode();

			if (statusCode == 200 || statusCode == 206
					|| statusCode == 416) {

				HttpEntity httpEntity = httpResponse
						.getEntity();

				// A 200 carries the whole body, so the bytes already on disk are not kept.
				if (statusCode == 200)
					start = 0;

				// Total is kept bytes plus remaining length. Example: 300000 bytes on disk and a
				// 206 with Content-Length 700000 give cardinal 1000000, a first report of 0.3 and
				// a baseline progress of 30.
				int cardinal = (int) (start + httpEntity
						.getContentLength());
				wrap(msg_receivedBytes, (int) start, (float) start / cardinal, null);

				int progress = (int) ((float) start / cardinal * 100);

				RandomAccessFile out = new RandomAccessFile(outputFile, "rw");
				InputStream response = null;
				try {

				// On a 200, start is 0 here, so setLength truncates stale partial bytes; on a 206
				// it leaves the file unchanged.
				out.setLength(start);
				out.seek(start);

				response = httpEntity.getContent();
				if (response == null) {
					out.close();
					throw new Exception("error");
				}
				byte[] buffer = new byte[1024];

				int length = 0;

				int temp = 0;
				int percent = 0;

				// A 416 body is an error message and is not written to the file.
				while (statusCode != 416 && (length = response.read(buffer)) > 0) {
					out.write(buffer, 0, length);
					start += length;
					// Example: 500000 of 1000000 gives 50. An event fires only when this exceeds
					// the last reported percent, so the loop emits at most 100 progress events.
					temp = (int) ((float) start / cardinal * 100);
					percent = temp;
					// 只在整数百分比增加时通知进度
					if (percent > progress) {
						progress = percent;

						// The size argument is the latest chunk only, not the bytes received since
						// the previous report.
						wrap(msg_receivedBytes, length, (float) start
								/ cardinal, null);
					}
					ULog.d(TAG, "receivedbytes v2: " + length + "; progress: "
							+ (float) start / cardinal + "; mStatus: "
							+ mStatus);

					// The pause is noticed after at most one more 1024-byte write, and the partial
					// .tmp file is kept.
					if (mStatus == HttpStatus.Status_Paused) {
						break;
					}

				}

				} finally {
					if (response != null)
						response.close();
					out.close();
				}

				// After a 416 nothing was written, and the existing .tmp is renamed as is and
				// treated as complete.
				if (mStatus != HttpStatus.Status_Paused) {
					outputFile.renameTo(new File(destPath));
				}

			} else {
				failed = true;
				// Any other status is recorded in mErrno as is, for getErrno.
				mErrno = statusCode;
			}

		} catch (Exception e) {
			ULog.d(TAG, "error", e);
			failed = true;
			// Every exception, I/O errors included, is reported as 500 on this path.
			mErrno = 500;
		}

		// A pause takes priority, so even a failed transfer is reported as canceled once cancel
		// has been called.
		if (mStatus == HttpStatus.Status_Paused)
			wrap(msg_canceled, 0, 0, null);
		else if (failed) {
			wrap(msg_failed, 0, 0, null);
		} else {
			wrap(msg_finished, 0, 0, null);
		}
	}

	/**
	 * Same resume scheme as V3 but over an HttpURLConnection opened from the request's URI, so
	 * mHttpClient, its credentials and its headers are not used. Progress is reported after every
	 * read. For a 4xx or 5xx status getInputStream throws, which ends in the catch with mErrno
	 * 500.
	 */
	private void doDownloadRequestV2(HttpRequestBase request) {

		boolean failed = false;

		try {

			File outputFile = new File(destPath+".tmp");
			int start = (int) outputFile.length();
			request.getURI().toString();

			HttpURLConnection conn = (HttpURLConnection) request.getURI().toURL().openConnection();
			conn.setRequestMethod("GET");

			conn.addRequestProperty("Range", "bytes=" + start + "-");
			conn.connect();
			// getContentLength is the remaining length, or -1 when unknown, plus the bytes already
			// on disk.
			float cardinal = conn.getContentLength() + start;

			wrap(msg_receivedBytes, (int) start, (float) start / cardinal, null);
			RandomAccessFile out = new RandomAccessFile(outputFile, "rw");

			out.seek(outputFile.length());

			InputStream response = conn.getInputStream();
			if (response == null) {
				out.close();
				throw new Exception("error");
			}
			float progress = 0;

			byte[] buffer = new byte[1024];

			int length = 0;

			while ((length = response.read(buffer)) > 0) {
				out.write(buffer, 0, length);

				start += length;

				progress = (float) start / cardinal;

				wrap(msg_receivedBytes, length, progress, null);

				if (mStatus == HttpStatus.Status_Paused) {
					break;
				}

			}

			out.close();

			// Only an unpaused run promotes the .tmp file; a paused one stays resumable.
			if (mStatus != HttpStatus.Status_Paused) {
				outputFile.renameTo(new File(destPath));
			}

		} catch (Exception e) {
			ULog.d(TAG, "error", e);
			failed = true;
			mErrno = 500;
		}

		if (mStatus == HttpStatus.Status_Paused)
			wrap(msg_canceled, 0, 0, null);
		else {
			ULog.d(TAG, "msg_finished 11");
			if (failed) {
				wrap(msg_failed, 0, 0, null);
			} else {
				wrap(msg_finished, 0, 0, null);
			}
		}
	}

	/**
	 * Chunked variant: it first executes the request to learn the total from a 200 Content-Length.
	 * It then pulls 256 KiB ranges through downloadFile on the same request object until start
	 * equals that total or a pause is seen. The final rename also requires responseData to be
	 * non-null.
	 */
	private void doDownloadRequest(HttpRequestBase request) {
		ULog.d(TAG, "doDownloadRequest");
		boolean failed = false;

		try {

			File outputFile = new File(destPath+".tmp");
			int start = (int) outputFile.length();

			// 关闭以前的链接
			mHttpClient.getConnectionManager().closeExpiredConnections();

			HttpResponse response = mHttpClient
					.execute(request);

			int statusCode = response.getStatusLine().getStatusCode();

			if (statusCode == 200) {

				HttpEntity httpEntity = response.getEntity();

				if (httpEntity != null) {

					int cardinal = (int) httpEntity.getContentLength();
					wrap(msg_receivedBytes, (int) start, (float) start / cardinal, null);

					while (true) {

						if (start == cardinal)
							break;

						// Because ranges are inclusive, each call asks for up to 262145 bytes
						// starting at start.
						int end = start + 256 * 1024;
						int count = downloadFile(request, null, outputFile,
								start, end, cardinal);

						start += count;

						wrap(msg_receivedBytes, count, (float) start/cardinal, null);

						if (mStatus == HttpStatus.Status_Paused) {
							break;
						}

					}

				}

				if (this.responseData != null
						&& mStatus != HttpStatus.Status_Paused) {
					outputFile.renameTo(new File(destPath));

				}

			} else if (statusCode != 206) {
				failed = true;
				mErrno = statusCode;
			}

		} catch (ConnectTimeoutException e) {
			// Timeouts map to 500 and other I/O errors to 501; any other exception leaves mErrno
			// at its previous value.
			failed = true;
			mErrno = 500;
		} catch (SocketTimeoutException e) {
			failed = true;
			mErrno = 500;
			ULog.d(TAG, "SocketTimeoutException mError: " + mErrno);
		} catch (IOException e) {
			failed = true;
			mErrno = 501;
			e.printStackTrace();
		} catch (Exception e) {
			failed = true;
			e.printStackTrace();
		} finally {
			// The connection manager is shut down here and again by the terminal wrap call;
			// cacheHttpClient swallows whatever the second shutdown throws.
			mHttpClient.getConnectionManager().shutdown();
		}

		ULog.d(TAG, "doDownloadRequest mError: " + mErrno);
		if (mStatus == HttpStatus.Status_Paused)
			wrap(msg_canceled, 0, 0, null);
		else if (failed) {
			wrap(msg_failed, 0, 0, null);
		} else {
			wrap(msg_finished, 0, 0, null);
		}

	}

	/**
	 * Main path. It takes the resumable-download shortcut when set, then an optional cache read
	 * chosen by mPolicy, then the network fetch into responseData or destPath. A failure can fall
	 * back to the cache. For UseALL or UserDefine with a cache hit, the listener sees two finished
	 * events: cached data first, network data second.
	 */
	public void executeRequest(HttpRequestBase request) {

		isCache = false;
		boolean failed = false;

		// 如果此下载需要断点续传，则采用单enteny的下载
		if (isFileDownload && destPath != null) {
			doDownloadRequestV3(request);
			return;
		}

		isCache = false;
		// Every policy except NeverUseCache and UserDefine switches KCache's own policy, so a
		// cache supplied through setCache keeps its setting.
		if (mPolicy == HttpCachePolicy.Cache_Policy_AlwaysUseCache||
				mPolicy == HttpCachePolicy.Cache_Policy_OnlyUseCache ||
				mPolicy == HttpCachePolicy.Cache_Policy_UseALL ||
				mPolicy == HttpCachePolicy.Cache_Policy_UseCacheWhenExpired ||
				mPolicy == HttpCachePolicy.Cache_Policy_UseCacheWhenFailed ||
				mPolicy == HttpCachePolicy.Cache_Policy_UseCacheWhenHas ||
				mPolicy == HttpCachePolicy.Cache_Policy_NeverUseCache_ButCache ) {
			mCache.setCachePolicy(KCache.CachePolicy.Cache_Policy_AlwaysUseCache);
		}
		
		// A read before the network happens only for AlwaysUseCache, OnlyUseCache, UseALL,
		// UserDefine and UseCacheWhenHas.
		if (mPolicy != HttpCachePolicy.Cache_Policy_NeverUseCache && 
				mPolicy != HttpCachePolicy.Cache_Policy_UseCacheWhenExpired &&
				mPolicy != HttpCachePolicy.Cache_Policy_UseCacheWhenFailed &&
				mPolicy != HttpCachePolicy.Cache_Policy_NeverUseCache_ButCache) {	
			byte[] cachedData = mCache.getCache(mUrl.getHash());
			if (cachedData != null) {
				// With destPath set, the cached bytes overwrite that file; a write error reports
				// failed and skips the network entirely.
				if (this.destPath != null) {
					File file = new File(destPath);
					try {
						OutputStream outputStream = new FileOutputStream(file);
						try {
							outputStream.write(cachedData);
						} finally {
							outputStream.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
						wrap(msg_failed, 0, 0, null);
						return;
					}
	
				} else {
					this.responseData = cachedData;
				}
				isCache = true;
				// The flag is true for UseALL, UserDefine and UseCacheWhenHas, whose network
				// request follows, so the client must stay open.
				wrap(msg_finished, 0, 0, null,
						mPolicy != HttpCachePolicy.Cache_Policy_AlwaysUseCache
								&& mPolicy != HttpCachePolicy.Cache_Policy_OnlyUseCache);
				if (mPolicy == HttpCachePolicy.Cache_Policy_AlwaysUseCache || 
						mPolicy == HttpCachePolicy.Cache_Policy_OnlyUseCache) {
					return;
				}
			} else if (mPolicy == HttpCachePolicy.Cache_Policy_OnlyUseCache) {
				// An OnlyUseCache miss still reports finished, with isCache false and responseData
				// unchanged, so the listener has to check for missing data.
				wrap(msg_finished, 0, 0, null);
				return;
			}
		}

		try {
			// 关闭以前的链接
			mHttpClient.getConnectionManager().closeExpiredConnections();
			HttpResponse response = mHttpClient
					.execute(request);

			int statusCode = response.getStatusLine().getStatusCode();

			if (statusCode == 200) {
				HttpEntity httpEntity = response.getEntity();
				if (httpEntity != null) {
					float progress = 0;

					int icount = (int) httpEntity.getContentLength();

					// An unknown length becomes 64 KiB for both the buffer size and the progress
					// denominator, so progress can pass 1.0; a 100 KiB body reads 1.25 at 80 KiB.
					if (icount == -1)
						icount = 64 * 1024;

					InputStream inputStream = httpEntity.getContent();

					byte[] buffer = new byte[1024];

					int count = 0;
					int received = 0;
					Boolean tofile = false;
					OutputStream outputStream;
					float lastReportedProgress = 0;

					// 是否为下载
					if (destPath != null) {
						tofile = true;
						File file = new File(destPath);
						outputStream = new FileOutputStream(file);
					} else {
						outputStream = new ByteArrayOutputStream(icount);
					}
					try {

					while ((count = inputStream.read(buffer)) != -1) {

						outputStream.write(buffer, 0, count);

						received += count;

						progress = (float) received / icount;

						// An event fires only after progress has risen by at least 0.01 since the
						// last one, which keeps the count near 100; count is the last chunk size
						// only.
						if ((progress - lastReportedProgress) >= 0.01) {
							wrap(msg_receivedBytes, count, progress, null);
							lastReportedProgress = progress;
						}

					}

					// 缓存数据，并请求输出数据

					if (!tofile) {
						responseData = ((ByteArrayOutputStream) outputStream)
								.toByteArray();
						ULog.out("请求的地址:" + request.getURI());
						ULog.out("请求的数据:" + new String(responseData));
						ULog.out("请求分割线---------------------------------------------------------");

						// In-memory bodies are cached only when the URL asks for it with
						// cacheWhenHttp.
						if (this.mUrl.cacheWhenHttp)
							mCache.putCache(mUrl.getHash(), responseData);
					} else {

						// File downloads are read back whole into memory and always cached,
						// whatever cacheWhenHttp says.
						File file = new File(destPath);
						FileInputStream fileInputStream = new FileInputStream(
								file);

						int len = (int) file.length();

						byte[] data = new byte[len];
						fileInputStream.read(data);

						mCache.putCache(mUrl.getHash(), data);

						fileInputStream.close();
					}
					} finally {
						outputStream.close();
						inputStream.close();
					}
				}
			} else if (statusCode != 206) {
				failed = true;
				mErrno = statusCode;
			}

		} catch (ConnectTimeoutException e) {
			failed = true;
			mErrno = 500;
		} catch (SocketTimeoutException e) {
			failed = true;
			mErrno = 500;
		} catch (IOException e) {
			failed = true;
			mErrno = 501;
			e.printStackTrace();
		} catch (Exception e) {
			failed = true;
			e.printStackTrace();
		} finally {
			// 关闭链接
			mHttpClient.getConnectionManager().shutdown();
			// This line is logged on every outcome, not only after an exception.
			ULog.d(TAG, "KHttpRequest exception: " + request.getURI());
		}

		if (failed) {
			
			// Only UseCacheWhenExpired and UseCacheWhenFailed read the cache after a network
			// failure. A hit reports finished with isCache true, even when writing it to destPath
			// failed.
			if (mPolicy == HttpCachePolicy.Cache_Policy_UseCacheWhenExpired 
					|| mPolicy == HttpCachePolicy.Cache_Policy_UseCacheWhenFailed) {
				mCache.setCachePolicy(KCache.CachePolicy.Cache_Policy_AlwaysUseCache);
				byte[] cachedData = mCache.getCache(mUrl.getHash());
				if (cachedData != null) {
					if (this.destPath != null) {
						File file = new File(destPath);
						try {
							OutputStream outputStream = new FileOutputStream(file);
							try {
								outputStream.write(cachedData);
							} finally {
								outputStream.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						this.responseData = cachedData;
					}
					isCache = true;
					wrap(msg_finished, 0, 0, null);
					return;
				}
			}
			wrap(msg_failed, 0, 0, null);
		} else {
			// Example: UseCacheWhenHas with a cache hit already reported finished. The network
			// result has replaced responseData and the cache entry, and it returns here with no
			// second event.
			if (mPolicy == HttpCachePolicy.Cache_Policy_UseCacheWhenHas && this.isCache) {
				ULog.d(TAG, "lyric: iscache net return");
	            return;
	        } else {
	        	isCache = false;
	        	wrap(msg_finished, 0, 0, null);
	        }
		} 
	}

	public void saveResponseDataToCache() {
		// Stores the current responseData under the URL hash; it does nothing when no data has
		// been received.
		if (this.responseData != null)
			mCache.putCache(mUrl.getHash(), this.responseData);
	}

	// 身份验证
	public void setCredential(AuthScope authScope, String user, String password) {

		// A null or empty user or password clears every credential in the provider, not only those
		// for authScope.
		if (user == null || user.length() == 0 || password == null
				|| password.length() == 0) {
			mHttpClient.getCredentialsProvider().clear();
			return;
		}

		mHttpClient.getCredentialsProvider().setCredentials(authScope,
				new UsernamePasswordCredentials(user, password));
	}

	public boolean hasCredentials(AuthScope authScope) {
		return (mHttpClient.getCredentialsProvider().getCredentials(authScope) != null);
	}

	@Override
	public void run() {
		// When MainTabHostActivity.REQUEST_DELAY_ENABLE is set, each queued request sleeps 2000 ms
		// on its pool thread before starting.
		if (MainTabHostActivity.REQUEST_DELAY_ENABLE) {
			SystemClock.sleep(2000L);
		}
		// Set here so that every event from this run, started included, is posted to the main
		// thread.
		isAsync = true;
		wrap(msg_started, 0, 0, null);

		if (mUrl != null) {
			HttpRequestBase httpRequest = createHttpRequest();
			// A null request ends the run with a failed event.
			if (httpRequest == null) {
				wrap(msg_failed, 0, 0, null);
				return;
			}
			executeRequest(httpRequest);
		} else {
			wrap(msg_failed, 0, 0, null);
		}
	}

	public int getErrno() {
		return mErrno;
	}

	public String getResponseString() {
		// Null maps to "{}", and the bytes are decoded with the platform default charset.
		if (responseData == null)
			return "{}";
		return new String(responseData);
	}

	public byte[] getResponseData() {
		return responseData;
	}

	/**
	 * Besides replacing the cache, this switches mPolicy to UserDefine. A null argument keeps the
	 * current cache but still changes the policy, and a later setCachePoicy overrides it.
	 */
	public void setCache(KCache cache) {
		if (cache != null)
			mCache = cache;

		mPolicy = HttpCachePolicy.Cache_Policy_UserDefine;
	}

	public String getCacheUrl() {
		if (mCache == null)
			return null;

		// The lookup key is the same mUrl.getHash used for every cache read and write in this
		// class.
		return mCache.getCacheUrl(mUrl.getHash());
	}

	/**
	 * Callbacks arrive on the main thread for asynchronous requests and on the working thread
	 * otherwise. In the progress callbacks size is usually the latest chunk length and the float
	 * is a received fraction, which can exceed 1.0 when the length is unknown.
	 */
	public interface KHttpRequestListener {

		public void requestStarted(KHttpRequest request);

		public void requestReceivedBytes(KHttpRequest request, long size,
				float totalSize);

		public void requestSendBytes(KHttpRequest request, long size,
				float totalSize);

		public void requestRedirected(KHttpRequest request,
				String fullpathRedirectedTo);

		public void requestFinished(KHttpRequest request);

		public void requestFailed(KHttpRequest request);

		public void requestCanceled(KHttpRequest request);

	}
	
	

	/**
	 * Only executeRequest reads these. NeverUseCache goes straight to the network, and
	 * AlwaysUseCache returns a hit without a network call. OnlyUseCache never touches the network.
	 * UseALL and UserDefine report a hit and then the network result, and UseCacheWhenHas reports
	 * a hit and refreshes silently. UseCacheWhenFailed and UseCacheWhenExpired read the cache only
	 * after a network failure. NeverUseCache_ButCache skips reads but still switches KCache's
	 * policy.
	 */
	public enum HttpCachePolicy {
		Cache_Policy_NeverUseCache,
		Cache_Policy_AlwaysUseCache,
		Cache_Policy_UseCacheWhenFailed,
		Cache_Policy_UseCacheWhenExpired,
		Cache_Policy_UseALL,
		Cache_Policy_UserDefine,
		Cache_Policy_OnlyUseCache,
		Cache_Policy_UseCacheWhenHas,
		Cache_Policy_NeverUseCache_ButCache,
	}
	
	// 为post的数据带进度通知
	private class InputStreamKnownSizeBody extends InputStreamBody {

		/**
		 * Reported as the content length, so the multipart entity can total its size, and also
		 * used as the progress denominator.
		 */
		private int length = 0;
		private int sentBytes = 0;

		/**
		 * Creates a new <code>InputStreamBody</code>
		 *
		 * @param in
		 *            <code>InputStream</code>, not <code>null</code>
		 * @param filename
		 *            <code>String</code>, possibly <code>null</code>.
		 */
		public InputStreamKnownSizeBody(final InputStream in, final int length,
				final String mimeType, final String filename) {
			super(in, mimeType, filename);
			this.length = length;
		}

		@Override
		public long getContentLength() {
			// InputStreamBody reports -1 by default, which would leave the multipart entity's
			// total length unknown.
			return length;
		}

		@Override
		public void writeTo(final OutputStream out) throws IOException {
			if (out == null) {
				throw new IllegalArgumentException("Output stream may not be null");
			}
			try {
				byte[] tmp = new byte[4096];
				int l;
				// Sent in 4096-byte chunks with a progress event for each; a 10000-byte image
				// reports about 0.41, 0.82, then 1.0.
				while ((l = this.getInputStream().read(tmp)) != -1) {
					out.write(tmp, 0, l);
					sentBytes += l;
					wrap(msg_sentBytes, l, (float) sentBytes/length, null);
				}
				out.flush();
			} finally {
				// The source stream is closed even when the write fails partway.
				this.getInputStream().close();
			}
		}

	}

}
