package cn.symetix.gallavia.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gallavia.blackbeauty.base.ui.BaseFragment;
import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.gallavia.blackbeauty.utils.ThemeUtils;
import cn.gallavia.requestpermission.RequestPermissionUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.event.CancelRealNameAuthSuccessedEvent;
import cn.symetix.gallavia.event.WebGameEvent;
import cn.symetix.gallavia.event.WebStartPaperEvent;
import cn.symetix.gallavia.login.LoginByThirdActivity;
import cn.symetix.gallavia.object.JSObject;
import cn.symetix.gallavia.room.agora.event.UIEvent;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.share.OnekeyShare;
import cn.symetix.gallavia.share.PlatformGridView;
import cn.symetix.gallavia.utils.FileUtils;
import cn.symetix.gallavia.utils.URLUtils;

import com.alibaba.fastjson.JSONObject;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.SimpleUserList;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.GuangchangCommentIntecepter;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the click listener for the title bar's back and right buttons, and the keyboard
 * listener interface declared by AndroidBug5497Workaround.
 */
@SuppressWarnings("deprecation")
public class SimpleWebViewFragment extends BaseFragment implements View.OnClickListener, AndroidBug5497Workaround.KeyboardListener {

    public static final String TAG = "SimpleWebView";
    private static final long ZOOM_CONTROLS_TIMEOUT = ViewConfiguration.getZoomControlsTimeout();

    /**
     * Root view inflated in onCreateView; every findViewById in this class goes through it, so no
     * view lookup may run before onCreateView.
     */
    protected View mContainer;

    /**
     * Assigned in initView; onPause, onStop, onResume and onDestroy use it directly, so they rely
     * on onCreateView having run first.
     */
    protected ProgressWebView wv;

    /*
     * 标题
     */
    protected String title = null;

    /*
     * 加载的url
     */
    public String url = null;
    /**
     * Latest URL that was started or requested, updated by onPageStarted and
     * shouldOverrideUrlLoading. goBack reads it, while url stays the entry URL used for every
     * reload.
     */
    private String currentUrl = null;
    private boolean showTitle = true;
    /**
     * When true, the title from the arguments is kept: onReceivedTitle and onPageFinished return
     * before overwriting head_title.
     */
    private boolean isMustShow = false;

    /**
     * Selects the transparent layout in onCreateView and enables the scroll-driven background
     * alpha in changeTitleAlpha.
     */
    protected boolean titleTransparent = false;

    /**
     * Account snapshot taken in onCreate; onResume compares it with the live session to reload
     * after an anonymous user logs in.
     */
    private Account mAccount;

    /*
     * 存在状态栏时,标题栏和网页的顶部边距置为0
     */
    private boolean existStatusBar = false;

    /*
     * 直接使用fragment返回,关闭,而不是finish activity
     */
    private boolean directFragment = false;

    /*
     * 是否显示垂直滚动条
     */
    private boolean hasVScrollBar = true;

    /*
     * 控制整体显示方向,用于全屏显示
     */
    private int orientation = 0;
    /**
     * Defaults to ALL and is replaced only when the arguments carry a serialized ScrollType.
     */
    private ProgressWebView.ScrollType scrollType = ProgressWebView.ScrollType.ALL;
    /**
     * Gates every margin change in fitBottomMargin; subclasses can clear it to keep the layout's
     * own bottom margin.
     */
    protected boolean isSetBottomMargin = true;
    /*
     * 显示标题右侧view
     */
    private boolean isShowHeadRight = true;
    /**
     * 外部wv支持自定控制标题栏隐藏展示
     */
    private boolean isOutTitle = false;

    /**
     * Single receiver instance, so the same object can be passed to both registerReceiver and
     * unregisterReceiver.
     */
    ChargeVipReceiver chargeVipReceiver = new ChargeVipReceiver();
    private class ChargeVipReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast can arrive after the host activity has gone; there is then nothing to
            // reload.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            ULog.out("onReceive:charge vip success,reload url...");
            try {
                // Reloads the entry url, not currentUrl, so a page the user navigated to is
                // replaced by the starting page.
                wv.loadUrl(url, URLUtils.getHttpHeaders());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The order must match the cases in showPopupWindow: index 0 opens a browser, index 1 reloads,
     * and index 2 reaches the default branch, which does nothing here.
     */
    private String[] items = {"浏览器打开", "刷新", "关闭"};

    protected boolean isFirst = true;

    private OnekeyShare.WebPageShareInfo shareInfo;


    /**
     * A non-null value makes head_right show the share icon and open the share sheet. The icon
     * itself only changes the next time updateHeadStatus runs.
     */
    protected void setShareInfo(OnekeyShare.WebPageShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }

    /**
     * The params object carries a ready-made argument bundle, which readArguments consumes in
     * onCreate.
     */
    public static SimpleWebViewFragment newInstance(SimpleWebView.SimpleWebViewParams params) {
        SimpleWebViewFragment fragment = new SimpleWebViewFragment();
        fragment.setArguments(params.arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens before the arguments are read, so the receiver exists even if
        // onCreate later fails.
        if (needRegistVipChargeBroadcast()) {
            registVipChargeBroadcast();
        }
        SimpleUserList.initServiceUids();
        ULog.d("SimpleWebView", "onCreate: " + this);
        // Arguments must be read before the theme encoding below, so that encoding applies to the
        // URL taken from the bundle.
        readArguments(getArguments());
        url = ThemeUtils.getInstance().encoderThemeWebUrl(url);
        // Snapshot used by onResume to detect a login that happened while this page was open.
        mAccount = Session.getCurrentAccount();
        if (getActivity() instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) getActivity()).switchBarDark(ThemeUtils.getInstance().isLightTheme());
        }
    }

    /**
     * Takes the page settings that init(...) and SimpleWebViewParams put in the arguments.
     */
    private void readArguments(Bundle b) {
        // With no bundle, every field keeps its declared default.
        if (b == null) {
            return;
        }
        // Each key falls back to the field's current value, so a bundle that lacks a key leaves
        // that setting unchanged.
        title = b.getString("title", title);
        url = b.getString("url", url);
        isOutTitle = b.getBoolean("isOutTitle", isOutTitle);
        showTitle = b.getBoolean("showTitle", showTitle);
        isMustShow = b.getBoolean("isMustShow", isMustShow);
        titleTransparent = b.getBoolean("titleTransparent", titleTransparent);
        existStatusBar = b.getBoolean("existStatusBar", existStatusBar);
        directFragment = b.getBoolean("directFragment", directFragment);
        hasVScrollBar = b.getBoolean("hasVScrollBar", hasVScrollBar);
        isSetBottomMargin = b.getBoolean("isSetBottomMargin", isSetBottomMargin);
        isShowHeadRight = b.getBoolean("isShowHeadRight", isShowHeadRight);
        orientation = b.getInt("orientation", orientation);
        // The instanceof test also rejects a missing key, because getSerializable then returns
        // null.
        if (b.getSerializable("scrollType") instanceof ProgressWebView.ScrollType) {
            scrollType = (ProgressWebView.ScrollType) b.getSerializable("scrollType");
        }
        if (b.getSerializable("shareInfo") instanceof OnekeyShare.WebPageShareInfo) {
            shareInfo = (OnekeyShare.WebPageShareInfo) b.getSerializable("shareInfo");
        }
    }

    /**
     * Returns true only when the URL parses into a parameter map that contains the key "sig". An
     * empty URL or a null parse result gives false.
     */
    private boolean isContainSig(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Map<String, String> params = URLUtils.URLRequest(url);
        if (params == null) {
            return false;
        }
        return params.containsKey("sig");
    }

    /**
     * 注册充值成功广播
     */
    private void registVipChargeBroadcast() {
        if (getActivity() != null) {
            // Registered on the host activity, so a call before attach (null activity) silently
            // skips registration.
            getActivity().registerReceiver(chargeVipReceiver, new IntentFilter("BROADCAST_CHARGE_VIP_SUCCESS"));
        }
    }

    /**
     * 注销充值成功广播
     */
    private void unRegistVipChargeBroadcast() {
        if (getActivity() != null) {
            // Unregistering a receiver that was never registered throws IllegalArgumentException,
            // so this must follow a successful registVipChargeBroadcast.
            getActivity().unregisterReceiver(chargeVipReceiver);
        }
    }

    /**
     * 是否注册充值成功广播,子类可覆盖
     */
    protected boolean needRegistVipChargeBroadcast() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is chosen from titleTransparent, which readArguments has already set in
        // onCreate.
        if (titleTransparent) {
            mContainer = inflater.inflate(R.layout.frag_webview_transprent, null);
        } else {
            mContainer = inflater.inflate(R.layout.frag_webview, null);
        }
        // initView must run after inflation, because it looks up every view through mContainer.
        initView();
        fitThemeBarDark();
        // Registration here pairs with the unregister in onDestroyView, so the @Subscribe methods
        // only receive events while the view exists.
        EventBus.getDefault().register(this);
        return mContainer;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        resetBarDark();
        // Destroys the web view together with the view hierarchy; wv is not cleared afterwards.
        if (wv != null)
            wv.destroy();
    }

    /**
     * Writes the same keys that readArguments reads, so it only takes effect if called before
     * onCreate. Keys not written here, such as existStatusBar or orientation, keep their field
     * defaults.
     */
    public void init(String title, String url, boolean isOutTitle, boolean showTitle, boolean isMustShow, OnekeyShare.WebPageShareInfo shareInfo, boolean titleTransparent) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);
        bundle.putBoolean("isOutTitle", isOutTitle);
        bundle.putBoolean("showTitle", showTitle);
        bundle.putBoolean("isMustShow", isMustShow);
        bundle.putSerializable("shareInfo", shareInfo);
        bundle.putBoolean("titleTransparent", titleTransparent);

        setArguments(bundle);
    }

    /**
     * Replaces the whole argument bundle; a null bundle is ignored and keeps the previous
     * arguments.
     */
    public void init(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        setArguments(bundle);
    }

    /*
     * 弹出浏览器打开的窗口
     */
    public void showPopupWindow() {
        // The dialog entries come from items, and the selected index is handled in the listener
        // below.
        if (items == null)
            return;
        MMAlert.OnAlertSelectId alert = new MMAlert.OnAlertSelectId() {

            @Override
            public void onClick(int which) {
                switch (which) {
                    case 0:
                        // The sig parameter is stripped before the URL is handed to an outside
                        // browser; the in-app reload in case 1 keeps the URL unchanged.
                        String url = UIUtils.removeSigFromUrl(SimpleWebViewFragment.this.url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        break;
                    case 1:
                        wv.loadUrl(SimpleWebViewFragment.this.url, URLUtils.getHttpHeaders());
                        break;
                    default:
                        break;
                }
            }
        };

        MMAlert.showAlertListView(this.getActivity(), null, items, null, true, alert);

    }

    /**
     * onShow passes true, which sets the web view's bottom margin to 0; onHide passes false, which
     * restores the navigation bar height.
     */
    @Override
    public void onShow() {
        fitBottomMargin(true);
    }

    @Override
    public void onHide() {
        fitBottomMargin(false);
    }

    /**
     * Applies a bottom margin only when a navigation bar is showing and isSetBottomMargin is true.
     * For the two listed host activities it sets the margin of their rl_content to the bar height.
     * Otherwise it sets the web view's own margin to 0 when isChild is true, and to the bar height
     * otherwise.
     */
    protected void fitBottomMargin(boolean isChild) {
        if (getActivity() == null) {
            return;
        }
        boolean hasNav = false;
        // A failure inside isShowNavBar is treated the same as no navigation bar, so no margin is
        // applied.
        try {
            hasNav = UIUtil.getInstance().isShowNavBar(getContext());
        } catch (Exception e) {

        }
        ULog.out("hasNav:hasNav=" + hasNav);
        if (hasNav && isSetBottomMargin) {
            if (getActivity() instanceof SimpleWebViewInComplete
                    || getActivity() instanceof UnReginAccountActivity) {
                // Looked up in the activity's layout, not in mContainer, because rl_content
                // belongs to the host activity.
                View view = getActivity().findViewById(R.id.rl_content);
                if (view != null) {
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    if (layoutParams instanceof android.widget.RelativeLayout.LayoutParams) {
                        android.widget.RelativeLayout.LayoutParams param = (android.widget.RelativeLayout.LayoutParams) layoutParams;
                        param.bottomMargin = getNavigationBarHeight(getActivity());
                    }
                    if (layoutParams instanceof android.widget.LinearLayout.LayoutParams) {
                        android.widget.LinearLayout.LayoutParams param = (android.widget.LinearLayout.LayoutParams) layoutParams;
                        param.bottomMargin = getNavigationBarHeight(getActivity());
                    }
                }
            } else {
                // Only LinearLayout and RelativeLayout params are adjusted; any other parent
                // layout is left unchanged.
                ViewGroup.LayoutParams layoutParams = wv.getLayoutParams();
                if (layoutParams instanceof android.widget.LinearLayout.LayoutParams) {
                    android.widget.LinearLayout.LayoutParams param = (android.widget.LinearLayout.LayoutParams) layoutParams;
                    param.bottomMargin = isChild ? 0 : getNavigationBarHeight(getActivity());
                    ULog.out("hasNav.LinearLayout.navigationBarHeight=" + getNavigationBarHeight(getActivity()));
                    // Changing layout params in place does not re-lay-out the view, so
                    // requestLayout is needed for the new margin to show.
                    wv.requestLayout();
                }
                if (layoutParams instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) layoutParams;
                    param.bottomMargin = isChild ? 0 : getNavigationBarHeight(getActivity());
                    ULog.out("hasNav.RelativeLayout.navigationBarHeight=" + getNavigationBarHeight(getActivity()));
                    wv.requestLayout();
                }
            }
        }
    }

    /**
     * 控件初始化
     */
    @SuppressWarnings("deprecation")
    protected void initView() {
        // Shown as a plain fragment, the page needs its own themed background instead of the
        // activity's window.
        if (directFragment && getActivity() != null) {
            int bgColor = AttrsUtils.getValueOfColorAttrDefault(getActivity(), R.attr.bb_background, R.color.bb_background);
            mContainer.setBackgroundColor(bgColor);
        }
        initHeadView();
        wv = mContainer.findViewById(R.id.webview);
        // With a status bar present, the web view's top margin from the layout is cleared so the
        // page starts at the top.
        if (existStatusBar) {
            ViewGroup.LayoutParams layoutParams = wv.getLayoutParams();
            if (layoutParams instanceof android.widget.RelativeLayout.LayoutParams) {
                android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) layoutParams;
                params.topMargin = 0;
            } else if (layoutParams instanceof android.widget.LinearLayout.LayoutParams) {
                android.widget.LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) layoutParams;
                params.topMargin = 0;
            }

        }
        // WebView timers are shared by all WebViews in the process, so this undoes a pauseTimers
        // call made from any other WebView.
        wv.resumeTimers();

        // 与js交互--JSObject对象
        wv.addJavascriptInterface(new JSObject(), "jsObject");

        wv.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // Each scroll passes the new vertical offset t to changeTitleAlpha, which fades the title
        // bar in for transparent layouts.
        wv.setOnScrollChangedCallback(new ProgressWebView.OnScrollChangedCallback() {

            @Override
            public void onScroll(int l, int t, int oldl, int oldt) {
                changeTitleAlpha(t);
            }
        });
        wv.setVerticalScrollBarEnabled(hasVScrollBar);
        // A null scroll type falls back to ALL, the same value as the field default.
        wv.setScrollType(scrollType == null ? ProgressWebView.ScrollType.ALL : scrollType);
        // webview设置
        setUpWebViewDefaults(wv);

        ULog.d("SimpleWebView", "load url: " + url);
        // An empty or null url loads the about-page path from resources, and this load is sent
        // without the extra HTTP headers.
        if (TextUtils.isEmpty(url)) {
            wv.loadUrl(getResources().getString(R.string.setting_about_html_path));
            currentUrl = getResources().getString(R.string.setting_about_html_path);
        } else {
            wv.loadUrl(url, URLUtils.getHttpHeaders());
            currentUrl = url;
        }

        // Runs fitBottomMargin again after one second, once the navigation bar state and layout
        // have settled; it always uses the non-child margin.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                fitBottomMargin(false);
            }
        }, 1000);

        // A fixed 100 percent text zoom keeps page text from following the system font size.
        wv.getSettings().setTextZoom(100);
        wv.setBackgroundColor(Color.TRANSPARENT);
        wv.setWebChromeClient(new WebChromeClient() {

            // Reverses onShowCustomView: it notifies and clears the callback, puts wv back into
            // the parent that held the custom view, and restores the title bar according to
            // showTitle.
            @Override
            public void onHideCustomView() {
                ULog.d("SimpleWebView", "rong debug in hideCustom Ex: " + Thread.currentThread().getId());
                ULog.d("SimpleWebView", "myView view: " + myView);
                if (myView != null) {
                    if (myCallback != null) {
                        myCallback.onCustomViewHidden();
                        myCallback = null;
                    }
                    ViewGroup parent = (ViewGroup) myView.getParent();
                    parent.removeView(myView);
                    parent.addView(wv);
                    myView = null;
                }
                if (showTitle) {
                    mContainer.findViewById(R.id.view_title_layout).setVisibility(View.VISIBLE);
                } else {
                    mContainer.findViewById(R.id.view_title_layout).setVisibility(View.GONE);
                }
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                if (myCallback != null) {
                    myCallback.onCustomViewHidden();
                    myCallback = null;
                    return;
                }

                ULog.d("SimpleWebView", "rong debug in showCustomView Ex: " + Thread.currentThread().getId());

                ViewGroup parent = (ViewGroup) wv.getParent();
                ULog.d("WidgetChromeClient", "rong debug Ex: " + parent.getClass().getName());

                parent.removeView(wv);
                parent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                myView = view;
                myCallback = callback;
                mContainer.findViewById(R.id.view_title_layout).setVisibility(View.GONE);
            }

            // These openFileChooser overloads are looked up by name by older WebView versions. The
            // requested accept type is ignored: the two-argument form offers any type and the
            // others offer images.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                ULog.d("SimpleWebView", "openFileChooser 001");
                mUploadMsg = uploadMsg;
                showOptions("image/*", "File Chooser");
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                ULog.d("SimpleWebView", "openFileChooser 002");
                mUploadMsg = uploadMsg;
                showOptions("*/*", "File Browser");
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                ULog.d("SimpleWebView", "openFileChooser 003");
                mUploadMsg = uploadMsg;
                showOptions("image/*", "File Chooser");
            }

            // Returning true makes this class responsible for calling filePathCallback;
            // onActivityResult, the cancel paths in showOptions or ReOnCancelListener later answer
            // it and clear the field.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                ULog.d("SimpleWebView", "onShowFileChooser 001");
                mUploadMsg5Plus = filePathCallback;
                showOptions("image/*", "File Chooser");
                return true;
            }

            // Page titles replace the header text unless isMustShow pins the title from the
            // arguments.
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                ULog.out("onReceivedTitle:" + title);
                if (isMustShow) {
                    return;
                }
                TextView mWebViewTitle = (TextView) mContainer.findViewById(R.id.head_title);
                mWebViewTitle.setText(title);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Toaster.showLong(getActivity(), message);
                result.cancel();
                return true;
            }
        });


        wv.setWebViewClient(new WebViewClient() {
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                int code = error.getErrorCode();
                if (request.isForMainFrame() && (code == WebViewClient.ERROR_HOST_LOOKUP || code == WebViewClient.ERROR_CONNECT || code == WebViewClient.ERROR_TIMEOUT)) {
                    // A hidden title bar is forced visible so the user still has a back button,
                    // unless the title bar is controlled from outside (isOutTitle).
                    if (!showTitle && !isOutTitle) {
                        mContainer.findViewById(R.id.view_title_layout).setVisibility(View.VISIBLE);
                    }
                    Toaster.showShortToast("网页无法打开");
                    mContainer.findViewById(R.id.error_tip_tv).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                onPageFinish(view);
                if (isMustShow){
                    return;
                }
                ((TextView)mContainer.findViewById(R.id.head_title))
                        .setText(wv.getTitle());
                wv.loadUrl("javascript:onReady()");
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
                // Recording currentUrl here also covers redirects and history navigation that do
                // not go through shouldOverrideUrlLoading.
                currentUrl = url;
                EventBus.getDefault().post(new WebStartPaperEvent(url));
                ULog.d("SimpleWebView", "shouldOverrideUrlLoading onPageStarted url: " + url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书有误时不继续加载
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                ULog.out("shouldOverrideUrlLoading.url:" + url);
                ULog.d("SimpleWebView", "shouldOverrideUrlLoading url: " + url);
                try {
                    // Only pages opened with that exact title argument get the clicked URL encoded
                    // before it is used.
                    if ("意见反馈".equals(title)) {
                        url = URLUtils.URLEncode(url, null);
                    }
                    currentUrl = url;

                    if (!TextUtils.isEmpty(url) && url.indexOf("gallavia://") == 0) {
                        GuangChang.Item item = URLUtils.parseUrlToItem(url.replaceFirst("gallavia://", "http://"));
                        // Tags the item with the current activity's hash code before any handler
                        // sees it.
                        if (item != null && getActivity() != null) item.acHashCode = getActivity().hashCode();
                        if (item != null && item.isClose) {
                            return true;
                        }

                        if (item != null && GuangchangCommentIntecepter.process(getActivity(), item)) {
                            return true;
                        }
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            boolean ishandler = item == null ? false : UIUtils.GuangChangItemEntry(getActivity(), item, true);
                            if (!ishandler && !SimpleWebView.enterNew(getActivity(), url)) {
                                // Checks the fragment's entry url, not the clicked link: on the
                                // suggest page an unhandled link opens login, and the result comes
                                // back to onActivityResult.
                                if (SimpleWebViewFragment.this.url.startsWith(UrlConfig.suggestUrl)) {
                                    Intent intent = new Intent(getActivity(), LoginByThirdActivity.class);
                                    startActivityForResult(intent, SimpleWebView.REQUEST_CODE_GOTO_LOGIN);
                                } else {
                                    Toaster.showLongAtCenter(getActivity(), getString(R.string.not_suport_type));
                                }

                            }
                        }
                        return true;
                    }

                    // The "http" prefix also matches https. Other schemes, such as tel:, are
                    // handed to whatever app handles them, and a missing handler is caught and
                    // shown as an error toast.
                    if (!url.startsWith("http")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            // With NEW_TASK and CLEAR_TASK, the outside app starts in a fresh task
                            // of its own.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            return true;
                        } catch (Exception e) {
                            Toaster.showShort(getActivity(), R.string.public_error_unkonw);
                            return true;
                        }
                    }
                    view.loadUrl(url, URLUtils.getHttpHeaders());
                } catch (Exception e) {

                }
                return true;
            }
        });

        // The focus listener only logs the zoom setting; the caught exceptions come from the
        // settings lookup.
        wv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                ULog.d("SimpleWebView", "onFocusChange 001");
                if (!hasFocus) {
                    return;
                }
                try {
                    ULog.d("SimpleWebView", "onFocusChange " + wv.getSettings().getDefaultZoom());
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public void refreshData() {
        ULog.d("SimpleWebView", "refreshData");
        if (wv != null) {
            try {
                wv.loadUrl(url, URLUtils.getHttpHeaders());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ULog.d("SimpleWebView", "refreshData end");
    }

    public void refreshData(String keyWorld) {
        ULog.d("SimpleWebView", "refreshData");
        if (wv != null) {
            try {
                if (!TextUtils.isEmpty(keyWorld) && url.contains(keyWorld)) {
                    wv.loadUrl(url, URLUtils.getHttpHeaders());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ULog.d("SimpleWebView", "refreshData end");
    }

    /**
     * Looks up the platform dimension by name; getIdentifier returns 0 when it is missing, and the
     * result then stays 0.
     */
    public static int getStatusBarHeight() {
        int result = 0;
        int resourceId = KShareApplication.getInstance().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = KShareApplication.getInstance().getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 获取NavigationBar的高度
     **/
    public static int getNavigationBarHeight(Activity activity) {
        Resources resources = activity.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        int height = resources.getDimensionPixelSize(resourceId);
        return height;
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("SetJavaScriptEnabled")
    private void setUpWebViewDefaults(WebView webView) {
        WebSettings settings = webView.getSettings();

        // Enable Javascript
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            settings.setPluginState(WebSettings.PluginState.ON);
        }
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setDefaultTextEncodingName("UTF-8");
        // The marker is appended with no separator, so matching code must look for the combined
        // string at the end of the user agent.
        settings.setUserAgentString(settings.getUserAgentString() + "I am gallavia");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setBuiltInZoomControls(true);
            settings.setSupportZoom(true);
            settings.setDisplayZoomControls(true);
            settings.setUseWideViewPort(false);
            settings.setLoadWithOverviewMode(false);
        } else {
            settings.setBuiltInZoomControls(true);
            settings.setSupportZoom(true);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                settings.setDisplayZoomControls(true);
            }
            settings.setUseWideViewPort(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
                DisplayMetrics metrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                @SuppressWarnings("unused") int density = metrics.densityDpi;
                settings.setLoadWithOverviewMode(false);
            }
        }

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setAllowContentAccess(true);
        }
        if (Build.VERSION.SDK_INT >= 16) {
            settings.setAllowFileAccessFromFileURLs(true);
        }
        settings.setSupportMultipleWindows(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        if (Build.VERSION.SDK_INT >= 21) {
            // Compatibility mode lets an https page load some http subresources instead of
            // blocking all of them.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    /**
     * Maps the scroll offset to a background alpha. For example, with a screen height of 2048:
     * t=300 gives 300/2048*1024=150; t=600 gives 300, clamped to 255; t=30 gives 15, which becomes
     * 0. Because values up to 20 become 0, the later alpha<20 test is true only at 0, so the
     * transparent-style icons show only at the very top.
     */
    protected void changeTitleAlpha(int alpha) {
        if (!titleTransparent) {
            return;
        }
        alpha = Math.abs(alpha) >= 0 ? (int) ((float) alpha / UIUtil.getInstance().getmScreenHeight() * 1024) : 0;
        alpha = alpha > 255 ? 255 : alpha;
        alpha = alpha <= 20 ? 0 : alpha;
        ULog.out("changeTitleAlpha.alpha=" + alpha);
        updateHeadStatus(alpha < 20);
        mContainer.findViewById(R.id.view_title_layout).getBackground().mutate().setAlpha(alpha);
    }

    /**
     * A value of 0 means not resolved yet; updateHeadStatus resolves all the theme resources on
     * its first call.
     */
    private int iconBack = 0;
    private int iconSecondBack = 0;

    private int iconMore = 0;
    private int iconSecondMore = 0;

    protected int titleColor = 0;
    protected int titleSecondColor = 0;

    private int iconShare = 0;
    private int iconSecondShare = 0;

    private boolean isTransparent = false;

    /**
     * Chooses between the normal icon set and the second set used over a transparent bar. It runs
     * after initHeadView forces head_right visible, so isShowHeadRight has the final say.
     */
    protected void updateHeadStatus(boolean isTransparent) {
        this.isTransparent = isTransparent;
        if (iconBack == 0) {
            iconBack = AttrsUtils.getValueOfResourceIdAttr(getContext(), R.attr.icon_back, R.drawable.btn_back);
            iconSecondBack = AttrsUtils.getValueOfResourceIdAttr(getContext(), R.attr.icon_second_back, R.drawable.btn_back);
            iconMore = AttrsUtils.getValueOfResourceIdAttr(getContext(), R.attr.icon_more, R.drawable.btn_more);
            iconSecondMore = AttrsUtils.getValueOfResourceIdAttr(getContext(), R.attr.icon_second_more, R.drawable.btn_more);

            iconShare = AttrsUtils.getValueOfResourceIdAttr(getContext(), R.attr.icon_share, R.drawable.bb_icon_share);
            iconSecondShare = AttrsUtils.getValueOfResourceIdAttr(getContext(), R.attr.icon_second_share, R.drawable.bb_icon_share);

            titleColor = AttrsUtils.getValueOfColorAttrDefault(getContext(), R.attr.bb_text_normal_color, R.color.bb_text_normal);
            titleSecondColor = AttrsUtils.getValueOfColorAttrDefault(getContext(), R.attr.second_text_normal_color, R.color.bb_text_normal);

        }
        if (isShowHeadRight) {
            head_right.setVisibility(View.VISIBLE);
        } else {
            head_right.setVisibility(View.GONE);
        }
        if (isTransparent) {
            head_back.setImageResource(iconSecondBack);
            head_title.setTextColor(titleSecondColor);
            // Without shareInfo the right button shows the more icon and opens the browser menu;
            // with it, the button shows the share icon, matching showRightBtn.
            if (shareInfo == null) {
                head_right.setBackgroundResource(iconSecondMore);
            } else {
                head_right.setBackgroundResource(iconSecondShare);

            }
            head_line.setVisibility(View.GONE);
        } else {
            head_title.setTextColor(titleColor);
            head_back.setImageResource(iconBack);
            if (shareInfo == null) {
                head_right.setBackgroundResource(iconMore);
            } else {
                head_right.setBackgroundResource(iconShare);
            }
            head_line.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Assigned in initHeadView; updateHeadStatus needs them to be set.
     */
    public ImageView head_back;
    public TextView head_title;
    public Button head_right;
    private View head_line;

    /**
     * 初始化头布局
     */
    public void initHeadView() {

        head_back = (ImageView) mContainer.findViewById(R.id.head_back);
        head_title = (TextView) mContainer.findViewById(R.id.head_title);
        head_right = (Button) mContainer.findViewById(R.id.head_right);
        head_line = (View) mContainer.findViewById(R.id.head_line);

        if (showTitle) {
            mContainer.findViewById(R.id.view_title_layout).setVisibility(View.VISIBLE);
            if (existStatusBar) {
                ViewGroup.LayoutParams layoutParams = mContainer.findViewById(R.id.title_layout_rel).getLayoutParams();
                // The cast assumes title_layout_rel sits in a RelativeLayout; any other parent
                // makes it throw ClassCastException.
                android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) layoutParams;
                params.topMargin = 0;
            }
        } else {
            mContainer.findViewById(R.id.view_title_layout).setVisibility(View.GONE);
        }
        mContainer.findViewById(R.id.head_back).setOnClickListener(this);
        if (isMustShow) {
            TextView mWebViewTitle = (TextView) mContainer.findViewById(R.id.head_title);
            mWebViewTitle.setText(title);
        }
        head_right.setVisibility(View.VISIBLE);
        head_right.setOnClickListener(this);
        if (titleTransparent) {
            mContainer.findViewById(R.id.view_title_layout).getBackground().mutate().setAlpha(0);
        }
        updateHeadStatus(titleTransparent);
    }


    /**
     * Returns true when it consumed the back action: web history back first, then closing a custom
     * view. A currentUrl containing that marker string returns false at once, so the caller
     * finishes the activity.
     */
    private boolean goBack() {
        if (currentUrl != null && currentUrl.contains("dingceng")) {
            return false;
        }
        if (wv.canGoBack()) {
            wv.goBack();
            return true;
        }
        ULog.d("SimpleWebView", "goback myView view: " + myView);
        if (myView != null) {
            ViewGroup parent = (ViewGroup) myView.getParent();
            parent.removeView(myView);
            parent.addView(wv);
            myView = null;

            if (myCallback != null) {
                myCallback.onCustomViewHidden();
                myCallback = null;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onBackPressed() {
        if (directFragment) {
            EventBus.getDefault().post(new UIEvent(UIEvent.TYPE_CLOSE_USER_IFNO_DIALOG));
            KShareUtil.pop(this, getFragmentManager());
            if (existStatusBar)
                EventBus.getDefault().post(new UIEvent(7));
            return true;
        }

        if (!goBack()) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The page name joins a fixed prefix with the title, so pages with a null title are all
        // reported as "webViewnull".
        MobclickAgent.onPageEnd("webView" + title);
        MobclickAgent.onPause(getActivity());
        onLoadWebViewPause();

        ULog.d("SimpleWebView", "onPause");
    }

    /**
     * Calls WebView.onPause by reflection, so a failing lookup is logged instead of stopping the
     * pause.
     */
    protected void onLoadWebViewPause() {
        try {
            wv.getClass().getMethod("onPause").invoke(wv, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Lets the page react before it is hidden; onResume later calls onShow. The slide setting
        // is re-enabled here and disabled again in onResume.
        wv.loadUrl("javascript:onHide()");
        LiveRoomShareObject.enableSlide(getActivity(), true);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("webView" + title);
        MobclickAgent.onResume(getActivity());
        onLoadWebViewResume();
        if (mAccount != null) {
            // A snapshot uid of "-1" together with a live account that is not anonymous means the
            // user logged in after this page opened, so the page is reloaded with the new
            // session's headers.
            if ("-1".equals(mAccount.uid) && !Session.getCurrentAccount().isAnonymous()) {
                try {
                    wv.loadUrl(url, URLUtils.getHttpHeaders());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        ULog.d("SimpleWebView", "onResume");
        LiveRoomShareObject.enableSlide(getActivity(), false);
    }

    public void onLoadWebViewResume() {
        try {
            // onShow is sent only if the reflective resume call succeeded, because both are inside
            // the same try.
            wv.getClass().getMethod("onResume").invoke(wv, (Object[]) null);
            wv.loadUrl("javascript:onShow()");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must use the same condition as onCreate, so that only a registered receiver is
        // unregistered.
        if (needRegistVipChargeBroadcast()) {
            unRegistVipChargeBroadcast();
        }
        // Gives the page a last chance to run its unload handler.
        wv.loadUrl("javascript:onUnload()");
        wv.setVisibility(View.GONE);
    }

    /**
     * Request code for the picker; 101 below is also reused as a selection index in showOptions to
     * answer the upload callback with null.
     */
    private static final int FILECHOOSER_RESULTCODE_PIC = 100;
    private static final int FILECHOOSER_RESULTCODE_IMAGE = 101;


    /**
     * Callback for the older openFileChooser path; onShowFileChooser uses the array form below.
     * When both are set, the single-value form is answered first.
     */
    private ValueCallback<Uri> mUploadMsg;
    private ValueCallback<Uri[]> mUploadMsg5Plus;

    /**
     * Full-screen view that WebView supplied, held while it replaces wv in the layout; goBack and
     * onHideCustomView put wv back.
     */
    private View myView = null;
    private WebChromeClient.CustomViewCallback myCallback = null;

    /**
     * Set just before the camera starts; the camera writes there, and the IMAGE result uses this
     * URI instead of the returned intent's data.
     */
    private Uri mOutPutFileUri;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILECHOOSER_RESULTCODE_PIC) {
            if (mUploadMsg == null && mUploadMsg5Plus == null)
                return;

            if (resultCode != Activity.RESULT_OK) {
                if (mUploadMsg != null) {
                    mUploadMsg.onReceiveValue(null);
                    mUploadMsg = null;
                } else if (mUploadMsg5Plus != null) {
                    mUploadMsg5Plus.onReceiveValue(null);
                    mUploadMsg5Plus = null;
                }
                return;
            }
            Uri result = null;
            if (intent != null && resultCode == Activity.RESULT_OK)
                result = intent.getData();
            if (mUploadMsg != null) {
                mUploadMsg.onReceiveValue(result);
                mUploadMsg = null;
            } else if (mUploadMsg5Plus != null) {
                ULog.d("SimpleWebView", "uploadmsg 5plus result: " + result);
                // The array callback gets null instead of a one-element array when no URI came
                // back.
                if (result == null || TextUtils.isEmpty(result.toString())) {
                    mUploadMsg5Plus.onReceiveValue(null);
                    mUploadMsg5Plus = null;
                    return;
                }
                mUploadMsg5Plus.onReceiveValue(new Uri[]{result});
                mUploadMsg5Plus = null;
            }
            return;
        }

        if (requestCode == FILECHOOSER_RESULTCODE_IMAGE) {
            if (mUploadMsg == null && mUploadMsg5Plus == null)
                return;

            if (resultCode != Activity.RESULT_OK) {
                if (mUploadMsg != null) {
                    mUploadMsg.onReceiveValue(null);
                    mUploadMsg = null;
                } else if (mUploadMsg5Plus != null) {
                    mUploadMsg5Plus.onReceiveValue(null);
                    mUploadMsg5Plus = null;
                }
                return;
            }
            if (mUploadMsg != null) {
                mUploadMsg.onReceiveValue(mOutPutFileUri);
                mUploadMsg = null;
            } else if (mUploadMsg5Plus != null) {
                mUploadMsg5Plus.onReceiveValue(new Uri[]{mOutPutFileUri});
                mUploadMsg5Plus = null;
            }
            return;
        }
        // Returns from the login screen started in shouldOverrideUrlLoading. The suggest page is
        // reloaded with sig added whatever resultCode is, and without the extra headers.
        if (requestCode==SimpleWebView.REQUEST_CODE_GOTO_LOGIN) {
            GuangChang.Item item = new GuangChang.Item();
            item.url = UrlConfig.suggestUrl;
            String tmpUrl = UIUtils.addSigToUrl(item.getAccessUrl());
            wv.loadUrl(tmpUrl);
        }
        // Reached only for request codes other than the two file codes, because those branches
        // return early.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /***
     * 弹出选择列表
     */
    public void showOptions(final String fileType, final String chooserTitle) {
        MMAlert.OnAlertSelectId alert = new MMAlert.OnAlertSelectId() {

            @Override
            public void onClick(int which) {
                switch (which) {
                    case 0: {
                        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                        i.addCategory(Intent.CATEGORY_OPENABLE);
                        i.setType(fileType);
                        startActivityForResult(Intent.createChooser(i, chooserTitle), FILECHOOSER_RESULTCODE_PIC);
                        break;
                    }
                    case 1: {
                        // Without camera permission it requests it and answers only the array
                        // callback with null, so the page is not left waiting.
                        if (!RequestPermissionUtils.hasPermission(getContext(), Manifest.permission.CAMERA)) {
                            RequestPermissionUtils.RequestPermission(SimpleWebViewFragment.this.getActivity(), new String[]{Manifest.permission.CAMERA}, new boolean[]{true}, 100);
                            if (mUploadMsg5Plus != null) {
                                mUploadMsg5Plus.onReceiveValue(null);
                                mUploadMsg5Plus = null;
                            }
                            return;
                        }
                        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        String path = CommonUtil.getReportImagPath();
                        if (TextUtils.isEmpty(path)) {
                            // With no storage path, it re-enters onClick with 101, which takes the
                            // branch that answers the array callback with null.
                            onClick(FILECHOOSER_RESULTCODE_IMAGE);
                            return;
                        }
                        File pathDir = new File(path);
                        if (!pathDir.exists()) {
                            pathDir.mkdirs();
                        }
                        // A millisecond timestamp name gives each capture its own file in the
                        // report image directory.
                        File file = new File(pathDir, System.currentTimeMillis() + ".jpg");
                        mOutPutFileUri = FileUtils.getUriForFile(file);
                        i.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);
                        startActivityForResult(i, FILECHOOSER_RESULTCODE_IMAGE);
                        break;
                    }
                    case FILECHOOSER_RESULTCODE_IMAGE:
                        if (mUploadMsg5Plus != null) {
                            mUploadMsg5Plus.onReceiveValue(null);
                            mUploadMsg5Plus = null;
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // The first argument after the activity is the dialog title; the options come from the
        // resource array.
        MMAlert.showAlertListView(getActivity(), "请选择:", this.getResources().getStringArray(R.array.alert_upload_pic_item), null,
                true, alert);
    }

    /**
     * @Title: copyUrl
     * @Description: 复制当前页面链接到剪贴板
     */
    public void copyUrl() {
        if (getActivity() != null) {
            ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("web_url", url);
            if (cmb != null) {
                cmb.setPrimaryClip(clip);
                Toaster.showShort(getActivity(), getResources().getString(R.string.copy_tip));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back:
                if (directFragment) {
                    KShareUtil.pop(this, getFragmentManager());
                    if (existStatusBar)
                        EventBus.getDefault().post(new UIEvent(7));
                } else {
                    if (!goBack()) {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                }
                break;
            case R.id.head_right:
                showRightBtn();
                break;
            default:
                break;
        }
    }

    /**
     * Answers every pending upload callback with null, so a dismissed dialog does not leave the
     * page waiting for a file.
     */
    private class ReOnCancelListener implements DialogInterface.OnCancelListener {

        @Override
        public void onCancel(DialogInterface dialog) {
            if (mUploadMsg != null) {
                mUploadMsg.onReceiveValue(null);
                mUploadMsg = null;
            }
            if (mUploadMsg5Plus != null) {
                mUploadMsg5Plus.onReceiveValue(null);
                mUploadMsg5Plus = null;
            }
        }

    }

    /**
     * Without shareInfo it shows the browser and refresh menu; with it, it opens the share sheet
     * limited to the platforms listed in shareInfo's channel.
     */
    private void showRightBtn() {
        if (shareInfo == null) {
            showPopupWindow();
        } else {
            OnekeyShare.WebPageShareInfo info = shareInfo;
            OnekeyShare onekeyShare = new OnekeyShare(shareInfo, getActivity(), getPlatforms(info.channel));
            onekeyShare.setWeiboLiuStyle(true);
            onekeyShare.show();
            ULog.out("shareinfo:" + info);
        }
    }

    /**
     * Splits the comma-separated channels and maps each through PlatformGridView.keyMap; a channel
     * with no entry adds a null. Empty input returns null, and so does "," because the split then
     * yields no elements. Any exception also gives null.
     */
    public ArrayList<String> getPlatforms(String channelStr) {
        if (TextUtils.isEmpty(channelStr)) {
            return null;
        } else {
            ArrayList<String> platforms = null;
            try {
                ArrayList<String> list = new ArrayList<>();
                String[] channels = channelStr.split(",");
                for (String channel : channels) {
                    list.add(PlatformGridView.keyMap.get(channel));
                }
                if (list.size() != 0) {
                    platforms = list;
                }
            } catch (Exception e) {

            }
            return platforms;
        }
    }

    /**
     * data:可选，回传给html的json串（JSON.stringify化后的）
     */
    public void onGallaViaCallback(String data) {
        if (wv != null) {
            try {
                JSONObject json = new JSONObject();
                json.put("data", data);
                // The data round-trips through the JSON object and is then serialized as a JSON
                // string, so it reaches onReqCallback as one quoted, escaped string argument; null
                // data becomes the literal null.
                wv.loadUrl("javascript:window.gallavia.onReqCallback(" + JSONObject.toJSONString(json.getString("data")) + ")");
            } catch (Exception e) {
                ULog.e("SimpleWebView", e);
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void cancelRealNameAuthSuccessedEvent(CancelRealNameAuthSuccessedEvent event) {
        // Acts only while the fragment is visible, so hidden instances do not run the page's
        // handler.
        if (wv != null && isVisible()) {
            wv.loadUrl("javascript:cancelRealNameAuthSuccessed()");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWebEvent(WebGameEvent event) {
        // Only the xxl_goback event type closes the host activity; every other type is ignored.
        if (WebGameEvent.EvtType.xxl_goback.name().equals(event.getEvt())) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    /**
     * Hook for subclasses, called from onPageFinished before the isMustShow check, so it runs for
     * every finished page.
     */
    protected void onPageFinish(WebView view) {
    }
}
