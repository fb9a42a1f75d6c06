/*
 * Shows a room's HTML5 game in a WebView that is inflated into a caller-supplied parent ViewGroup.
 * init builds and configures the view, then starts a resource download; once the download is
 * unzipped the files are served through the local file server and loaded, while a download error
 * loads the game's remote URL instead. Both load paths append the room id and a timestamp as query
 * parameters. The isPreLoad flag, shared by init, the page-finished callback and changeParent,
 * decides visibility, layout and whether the page is sent gameMute(0) or gameMute(1). destory
 * stops the server, destroys the WebView and detaches the root view, and init calls it first when
 * a WebView already exists.
 */
package cn.symetix.gallavia.room;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.event.RoomEffectOnOffEvent;
import cn.symetix.gallavia.object.JSObject;
import cn.symetix.gallavia.room.agora.LiveRoomAgoraFragment;
import cn.symetix.gallavia.room.messagelogic.service.GameResourceDownloadListener;
import cn.symetix.gallavia.room.messagelogic.service.GameResourceDownloader;
import cn.symetix.gallavia.room.messagelogic.service.LocalFileServer;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.URLUtils;

import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.GuangchangCommentIntecepter;
import com.garretra.kshare.utils.ULog;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class RoomGameManager {
    private String TAG = RoomGameManager.class.getSimpleName();
    /**
     * Room id, passed to the game page as the base_rid query parameter and logged by destory.
     */
    private String mRid = null;
    /**
     * Assigned only by init; getPreLoadLayoutParams reads roomGame.view_size outside its try
     * block, so that method needs init to have run with a non-null game.
     */
    private Room.RoomGame roomGame = null;
    private Context context;

    /**
     * Replaced by changeParent; destory and showFullMessageView act on whichever parent is current
     * at the time.
     */
    public ViewGroup parent;

    public String getmRid() {
        return mRid;
    }

    /**
     * Stores context, parent and room id only; no view exists until init is called.
     */
    public RoomGameManager(Context context, LiveRoomAgoraFragment mLiveRoomAgoraFragment, ViewGroup parent, String rid) {
        super();
        this.context = context;
        this.parent = parent;
        mRid = rid;
    }

    public RoomGameManager(Context context, ViewGroup parent, String rid) {
        this(context, null, parent, rid);
    }

    public Room.RoomGame getRoomGame() {
        return roomGame;
    }

    public void pause() {
    }

    public void resume() {
    }


    /**
     * Applies scroll, settings and client callbacks to the given WebView; the onPageFinished
     * callback below calls it again on the loaded view, so the settings are re-applied and new
     * clients installed after every finished page.
     */
    private void setUpWebViewDefaults(WebView webView) {
        webView.setScrollContainer(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        // Together with the clearCache(true) before every loadUrl, game files are requested fresh
        // rather than served from the WebView cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
            settings.setPluginState(WebSettings.PluginState.ON);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);

        settings.setDefaultTextEncodingName("UTF-8");

        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(true); // 支持缩放
        settings.setDisplayZoomControls(false);
        settings.setLoadWithOverviewMode(false);
        settings.setUseWideViewPort(true); // 支持双击缩放

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setAllowContentAccess(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Pages loaded from file URLs get no access to other file URLs or other origins.
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }

        settings.setSupportMultipleWindows(true);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets game audio and video start without a user tap.
            settings.setMediaPlaybackRequiresUserGesture(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets a secure page load some insecure subresources instead of
            // blocking them all.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                ULog.d("lz99", "onProgressChanged: " + newProgress);
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                super.onPermissionRequest(request);

                ULog.d("lz99", "onPermissionRequest: " + request.toString());
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Returning true marks the console message as handled after it is logged.
                Log.d("lz99", "onConsoleMessage: " + consoleMessage.message());

                return true;
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                ULog.d("lz99", "onPageStarted: " + url);
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                setUpWebViewDefaults(view);
                ULog.d("lz99","onPageFinished:" + "   isPreLoad：" + isPreLoad + "  url：" + url);

                // After a 3 second delay the page is sent gameMute(0) only if isPreLoad is still
                // true at that moment; the field is read when the runnable runs, so a changeParent
                // call within those 3 seconds that clears preload skips it.
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isPreLoad) {
                            ULog.d("lz99", "onPageFinished: window.gameMute(0)" + url);
                            view.evaluateJavascript("window.gameMute(0)", null);
                        }
                    }
                }, 3 * 1000);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

                ULog.d("lz99", "onReceivedError: " + request.getUrl().toString());
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);

                ULog.d("lz99", "onPageCommitVisible: " + url);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);

                ULog.d("lz99", "onReceivedHttpError: " + request.getUrl().toString());
            }

            @Override
            public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
                super.onReceivedLoginRequest(view, realm, account, args);

                ULog.d("lz99", "onReceivedLoginRequest: ");
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                ULog.d("lz99", "onReceivedError: " + errorCode + ", desp: " + description + ", url: " + failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String inputUrl) {
                ULog.d(TAG, "shouldOverrideUrlLoading url: " + inputUrl);
                if (context == null || !(context instanceof FragmentActivity))
                    return super.shouldOverrideUrlLoading(view, inputUrl);
                FragmentActivity activity = (FragmentActivity) context;
                try {
                    // indexOf == 0 is a prefix test; the scheme text appearing later in the URL
                    // does not match.
                    if (!TextUtils.isEmpty(inputUrl) && inputUrl.indexOf("gallavia://") == 0) {
                        String url = inputUrl.replaceFirst("gallavia://", "http://");
                        GuangChang.Item item = URLUtils.parseUrlToItem(url);
                        // The hash code is set before the close check, so a closing item is tagged
                        // as well.
                        if (item != null) item.acHashCode = activity.hashCode();
                        if (item != null && item.isClose) {
                            return true;
                        }
                        if (item != null && GuangchangCommentIntecepter.process(activity, item)) {

                        } else if (activity != null) {
                            if (!activity.isFinishing()) {

                            }
                        }
                        return true;
                    }
                } catch (Exception e) {
                    ULog.e(TAG, "shouldOverrideUrlLoading failed: " + inputUrl, e);
                    // A parse failure still consumes the link so the custom-scheme URL is not
                    // loaded.
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, inputUrl);
            }
        });
    }


    public WebView web_view;
    public View mRootView;
    private View loading_tip_rl;
    private ProgressBar progressBar;
    /**
     * True while the game is held hidden in preload mode; set by init and changeParent.
     */
    private boolean isPreLoad;
    /**
     * Shared instance from LocalFileServer.getInstance, pointed at the unzipped game folder and
     * stopped by destory.
     */
    private LocalFileServer mGameServer;

    /**
     * Ignores a null game. An existing WebView is first torn down through destory, which also
     * resets the player flag and posts the effect event. The new root is added hidden but still
     * laid out when preloading, so the page can load in the background before it is shown.
     */
    public void init(Room.RoomGame rg, boolean isPreLoad) {


        if (rg == null) {
            return;
        }
        if (web_view != null) {
            destory();
        }

        this.roomGame = rg;
        this.isPreLoad = isPreLoad;
        mRootView = LayoutInflater.from(context).inflate(R.layout.layout_web_game_view, null);
        web_view = (WebView) mRootView.findViewById(R.id.webview);
        // Fully transparent background (alpha 0), so whatever lies behind the WebView shows
        // through.
        web_view.setBackgroundColor(0x00000000);
        progressBar = (ProgressBar) mRootView.findViewById(R.id.progress_bar_vw);
        loading_tip_rl = mRootView.findViewById(R.id.loading_tip_rl);
        setUpWebViewDefaults(web_view);
        // Exposes a JSObject to page scripts as window.jsObject.
        web_view.addJavascriptInterface(new JSObject(), "jsObject");
        web_view.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        mRootView.setVisibility(isPreLoad ? View.INVISIBLE : View.VISIBLE);
        // Uses the preload size even when not preloading; changeParent can later supply other
        // params. This needs roomGame, which is assigned above.
        mRootView.setLayoutParams(getPreLoadLayoutParams());
        // Index 0 places the game beneath the parent's other children in drawing order.
        parent.addView(mRootView, 0);

        // 使用GameResourceDownloader下载游戏资源
        downloadGameResource(web_view, roomGame, mRid, true);
    }

    /**
     * 使用本地文件服务器加载游戏
     */
    private void loadGameWithLocalServer(WebView webView, String savePath, Room.RoomGame roomGame, String rid,  boolean isCurrent) {
        // Points the shared server at the unzip folder and starts it before building the URL. A
        // base URL with no '?' gets "?base_rid=<rid>&ts=<millis>" appended, one with a '?' gets
        // "&base_rid=..." instead. Any exception here, including one from starting the server,
        // falls back to the remote game_url.
        try {
            mGameServer = LocalFileServer.getInstance();
            mGameServer.setResourcePath(savePath);
            mGameServer.startServer();
            
            String baseUrl = mGameServer.getBaseUrl();
            ULog.d(TAG, (isCurrent ? "当前" : "预加载") + "游戏本地服务器启动: " + baseUrl);
            
            // 添加参数
            String contentUrl = baseUrl;
            // indexOf > 0 means a '?' at index 0 is treated as absent, so "?" is appended.
            if (baseUrl.indexOf('?') > 0) {
                contentUrl = baseUrl + "&base_rid=" + rid + "&ts=" + System.currentTimeMillis();
            } else {
                contentUrl = baseUrl + "?base_rid=" + rid + "&ts=" + System.currentTimeMillis();
            }
            
            ULog.d(TAG, (isCurrent ? "当前" : "预加载") + "游戏加载: " + contentUrl);
            webView.clearCache(true);
            webView.loadUrl(contentUrl);
            
        } catch (Exception e) {
            ULog.e(TAG, (isCurrent ? "当前" : "预加载") + "游戏启动本地文件服务器失败", e);
            // 降级到原始URL
            loadGameWithFallback(webView, roomGame.game_url, roomGame, rid);
        }
    }

    /**
     * 回退到原始URL加载
     */
    private void loadGameWithFallback(WebView webView, String originalUrl, Room.RoomGame roomGame, String rid) {
        // Applies the same query rule as the local path to the remote game URL; the millisecond
        // timestamp makes each load's URL distinct.
        String contentUrl = originalUrl;
        if (originalUrl.indexOf('?') > 0) {
            contentUrl = originalUrl + "&base_rid=" + rid + "&ts=" + System.currentTimeMillis();
        } else {
            contentUrl = originalUrl + "?base_rid=" + rid + "&ts=" + System.currentTimeMillis();
        }
        
        ULog.d(TAG, "回退到原始 URL: " + contentUrl);
        webView.clearCache(true);
        webView.loadUrl(contentUrl);
    }


    /**
     * 使用GameResourceDownloader下载游戏资源
     */
    private void downloadGameResource(WebView webView, Room.RoomGame roomGame, String rid, final boolean isCurrent) {
        // Builds the download config from the game's resource URL, name and MD5, saving under
        // CommonUtil.getRoomGameWebPath(). The callbacks use the webView argument rather than the
        // field, and drive the loading tip: shown on start, hidden on complete, error or cancel.
        ULog.d(TAG, "下载游戏资源: " + roomGame.game_res_url);
        ULog.d(TAG, "保存路径: " + CommonUtil.getRoomGameWebPath());
        ULog.d(TAG, "游戏名称: " + roomGame.game_name);
        ULog.d(TAG, "游戏MD5: " + roomGame.game_md5);

        // 创建下载配置
        GameResourceDownloader.DownloadConfig config = new GameResourceDownloader.DownloadConfig();
        config.url = roomGame.game_res_url;
        config.savePath = CommonUtil.getRoomGameWebPath();
        config.gamename = roomGame.game_name;
        config.md5 = roomGame.game_md5;

        // 创建下载监听器
        GameResourceDownloadListener listener = new GameResourceDownloadListener(
            roomGame.game_name,
            CommonUtil.getRoomGameWebPath(),
            new GameResourceDownloader.DownloadListener() {

                @Override
                public void onStart(String url) {
                    ULog.d(TAG, (isCurrent ? "当前" : "预加载") + "游戏下载开始: " + url);
                    loading_tip_rl.setVisibility(View.VISIBLE);
                }

                @Override
                public void onProgress(String url, int progress, long downloadedSize, long totalSize) {
                    ULog.d(TAG, (isCurrent ? "当前" : "预加载") + "游戏下载进度: " + progress + "%, " + downloadedSize + "/" + totalSize);
                    // Sets the bar straight from the reported percentage, 0 to 100.
                    progressBar.setProgress(progress);
                }

                @Override
                public void onComplete(String gamePath, File unzipDirectory) {
                    ULog.d(TAG, (isCurrent ? "当前" : "预加载") + "游戏下载+解压完成: " + unzipDirectory.getAbsolutePath());
                     // The game is loaded before the loading tip is hidden.
                     loadGameWithLocalServer(webView, unzipDirectory.getAbsolutePath(), roomGame, rid, isCurrent);
                    loading_tip_rl.setVisibility(View.GONE);
                }

                @Override
                public void onError(String url, String error) {
                    ULog.e(TAG,(isCurrent ? "当前" : "预加载") + "游戏下载错误: " + url + ", error: " + error);
                     loadGameWithFallback(webView, roomGame.game_url, roomGame, rid);
                    loading_tip_rl.setVisibility(View.GONE);

                }

                @Override
                public void onCancel(String url) {
                    ULog.d(TAG, (isCurrent ? "当前" : "预加载") + "游戏下载取消: " + url);
                    // A cancelled download loads nothing, so the WebView stays empty.
                    loading_tip_rl.setVisibility(View.GONE);
                }
            }
        );

        // 启动下载
        GameResourceDownloader.getInstance().startDownload(config, listener);
    }


    /**
     * Moves the root view to the back of the parent (index 0) when true, or to the front (end of
     * the child list) when false; it does nothing before init.
     */
    public void showFullMessageView(boolean isPlayZuojia) {
        if (mRootView == null) {
            return;
        }

        parent.removeView(mRootView);
        if (isPlayZuojia) {
            parent.addView(mRootView, 0);
        } else {
            parent.addView(mRootView);
        }

    }

    /**
     * Top margin in dp for the preload layout, converted to pixels in getPreLoadLayoutParams.
     */
    public static final int TOP_PAD = 80;


    public void destory() {
        destory(null);
    }

    /**
     * Returns at once when there is no WebView, so repeated calls are harmless. The runnable runs
     * synchronously before any teardown. Afterwards the local server is stopped, the WebView
     * destroyed and nulled, the root detached, the player flag cleared, and a zuojia effect event
     * posted carrying the stored old_anim_zuojia value. mRootView and roomGame are kept.
     */
    public void destory(final Runnable runnable) {
        if (web_view == null) {
            return;
        }

        if (runnable != null){
            runnable.run();
        }

        ULog.d(TAG, "destory:mRid:" + mRid);

        // 停止本地游戏服务器
        if (mGameServer != null) {
            mGameServer.stopServer();
        }

        web_view.stopLoading();
        web_view.clearCache(true);
        web_view.destroy();
        // Nulling the field makes later destory calls return early and makes the delayed mute
        // runnable in changeParent skip its call.
        web_view = null;
        parent.removeView(mRootView);

        LiveRoomShareObject.getInstance().isGamePlayer = false;
        EventBus.getDefault().post(new RoomEffectOnOffEvent(RoomEffectOnOffEvent.Type.zuojia, LiveRoomShareObject.getInstance().old_anim_zuojia));
    }

    /**
     * Needs init to have run, since mRootView is dereferenced at once. The root is moved to the
     * new parent at index 0, with preload params when preloading or the given params otherwise.
     * Preload sends gameMute(0) at once; otherwise gameMute(1) is sent after 2 seconds, with
     * web_view rechecked when the runnable runs because destory may have nulled it.
     */
    public void changeParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams, boolean isPreLoad) {
        if (mRootView.getParent() != null) {
            ((ViewGroup)mRootView.getParent()).removeView(mRootView);
        }
        this.parent = parent;
        this.isPreLoad = isPreLoad;
        this.parent.addView(mRootView, 0, isPreLoad ? getPreLoadLayoutParams() : layoutParams);
        mRootView.setVisibility(isPreLoad ? View.INVISIBLE : View.VISIBLE);
        if (isPreLoad) {
            if (web_view != null) {
                web_view.evaluateJavascript("window.gameMute(0)", null);
            }
        } else {
            if (web_view != null) {
                web_view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (web_view != null) {
                            web_view.evaluateJavascript("window.gameMute(1)", null);
                        }
                    }
                }, 2 * 1000);

            }
        }
    }

    /**
     * Width is the screen width and height keeps the aspect of view_size. For example, with
     * view_size "750x1334" on a 1080 px wide screen, h = 1080 * (1334 / 750) = 1920.96, truncated
     * to 1920.
     */
    public ViewGroup.MarginLayoutParams getPreLoadLayoutParams() {
        int screenWidth = DisplayUtils.getDisplayWidth(context);
        int h = screenWidth;
        int w = screenWidth;
        try {
            // view_size has the form "<width>x<height>"
            int index = roomGame.view_size.indexOf('x');
            w = Integer.valueOf(roomGame.view_size.substring(0, index));
            h = Integer.valueOf(roomGame.view_size.substring(index + 1));
            h = (int) ((float) screenWidth * ((float) h / (float) w));
        } catch (Exception e) {
            h = screenWidth;
        }

        ULog.d(TAG, "rg.view_size:" + roomGame.view_size + "  h:" + h + "  w:" + screenWidth);
        ViewGroup.MarginLayoutParams ll = new ViewGroup.MarginLayoutParams(screenWidth, h);
        // Converts the 80 dp top padding to pixels for the current display density.
        ll.topMargin = DisplayUtils.dip2px(context, TOP_PAD);
        return ll;
    }

}
