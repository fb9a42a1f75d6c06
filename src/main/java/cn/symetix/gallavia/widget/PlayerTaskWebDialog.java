package cn.symetix.gallavia.widget;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.gallavia.blackbeauty.utils.ThemeUtils;
import cn.gallavia.requestpermission.RequestPermissionUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.accompany.GuangChangTurnActivity;
import cn.symetix.gallavia.event.CancelRealNameAuthSuccessedEvent;
import cn.symetix.gallavia.event.WebFinishEvent;
import cn.symetix.gallavia.interfaces.SimpleWebCallBack;
import cn.symetix.gallavia.object.JSObject;
import cn.symetix.gallavia.ui.ProgressWebView;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.FileUtils;
import cn.symetix.gallavia.utils.URLUtils;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.utils.GuangchangCommentIntecepter;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlayerTaskWebDialog extends DialogFragment {

    private static String TAG = "PlayerTaskWebDialog";

    private ProgressWebView wv;
    /**
     * initView uses this scroll type, or ALL if it is null.
     */
    private ProgressWebView.ScrollType scrollType = ProgressWebView.ScrollType.ALL;
    /**
     * Page to load; onSaveInstanceState and onCreate keep it across recreation under the key
     * "url", and an empty value makes initView load the about page resource instead.
     */
    private String url = null;
    /**
     * Last URL seen by onPageStarted or shouldOverrideUrlLoading.
     */
    private String currentUrl = null;
    private SimpleWebCallBack callBack = null;

    /**
     * Aspect ratio source set by setViewSize; initView resizes the WebView only when both this and
     * mHeight are positive.
     */
    private int mWidth = 0;
    private int mHeight = 0;
    private GuangChang.Item mItem;
    /**
     * Auto-dismiss delay in milliseconds, or -1 when the item's duration could not be parsed.
     */
    private int mDuration;
    /**
     * Account captured in onCreate, which onResume compares against the session to decide whether
     * to reload.
     */
    private Account mAccount;

    /**
     * Pending callback from an openFileChooser overload; it is answered once in onActivityResult
     * and then cleared.
     */
    private ValueCallback<Uri> mUploadMsg;
    /**
     * Pending callback from onShowFileChooser; it is answered with null or a one-element array,
     * then cleared.
     */
    private ValueCallback<Uri[]> mUploadMsg5Plus;
    /**
     * Set once any page title arrives; onPageFinished does nothing until then.
     */
    private boolean hasReceivedTitle = false;
    /**
     * Uri the camera writes to, returned as the result for FILECHOOSER_RESULTCODE_IMAGE because
     * that capture brings back no data.
     */
    private Uri mOutPutFileUri;

    /**
     * Request codes that onActivityResult uses to tell the gallery picker (100) from the camera
     * (101); 100 is also passed as the camera permission request code.
     */
    private final static int FILECHOOSER_RESULTCODE_PIC = 100;
    private final static int FILECHOOSER_RESULTCODE_IMAGE = 101;

    /**
     * Public no-argument constructor that the fragment framework uses when it recreates the
     * dialog; url then comes back from the saved state in onCreate.
     */
    public PlayerTaskWebDialog() {
    }

    public PlayerTaskWebDialog(String url) {
        this.url = url;
    }

    /**
     * Must be called before the view is created, because only initView reads these values.
     */
    public void setViewSize(int w, int h) {
        mWidth = w;
        mHeight = h;
    }

    /**
     * Only stores the value; the timer itself is posted by launch.
     */
    public void setDuration(int duration) {
        mDuration = duration;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setCallBack(SimpleWebCallBack call) {
        callBack = call;
    }

    public GuangChang.Item getItem() {
        return mItem;
    }

    public void setItem(GuangChang.Item item) {
        mItem = item;
    }

    /**
     * context must be a FragmentActivity or the cast throws. item.url is passed to
     * UIUtils.addSigToUrl together with a type=popup_window parameter, and the result then goes
     * through the theme URL encoder.
     */
    public static void launch(final Context context, GuangChang.Item item,
            SimpleWebCallBack callBack) {
        FragmentActivity activity = (FragmentActivity) context;
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "popup_window");
        String url = UIUtils.addSigToUrl(item.url, params);
        url = ThemeUtils.getInstance().encoderThemeWebUrl(url);
        ULog.d(TAG, "url: " + url);
        final PlayerTaskWebDialog playerTaskWebDialog = new PlayerTaskWebDialog(url);
        playerTaskWebDialog.setCallBack(callBack);
        playerTaskWebDialog.setItem(item);
        // viewSize has the form "WxH"; for example "750x1000" gives w=750 and h=1000. A value that
        // does not split into exactly two parts, or that has non-numeric parts, leaves the size at
        // 0 and the dialog is not resized.
        String size = item.viewSize;
        if (!TextUtils.isEmpty(size)) {
            String[] sizeArr = size.split("x");
            if (sizeArr.length == 2) {
                try {
                    int w = Integer.parseInt(sizeArr[0]);
                    int h = Integer.parseInt(sizeArr[1]);
                    playerTaskWebDialog.setViewSize(w, h);
                } catch (Exception e) {
                }
            }
        }
        // commitAllowingStateLoss avoids an exception when launching after the activity has saved
        // its state; the back stack entry lets Back remove the dialog.
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.add(playerTaskWebDialog, PlayerTaskWebDialog.class.getSimpleName());
        ft.addToBackStack(PlayerTaskWebDialog.class.getSimpleName());
        ft.commitAllowingStateLoss();
        // item.duration is in seconds, so "5" becomes 5000 ms; a null or non-numeric value throws
        // inside the try and leaves -1, in which case no timer is posted.
        int duration = -1;
        try {
            duration = Integer.valueOf(item.duration) * 1000;
        } catch (Exception e) {
        }
        playerTaskWebDialog.setDuration(duration);
        if (duration > 0) {
            // Posts on the looper of the calling thread, so the dismissal runs on that thread
            // after the delay.
            Handler handler = new Handler(Looper.myLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Skips the dismissal if the activity is finishing, or if the dialog has
                    // already saved its state or is no longer visible (for example, it was closed
                    // earlier).
                    if (null == activity || activity.isFinishing()) {
                        return;
                    }
                    if (null == playerTaskWebDialog || playerTaskWebDialog.isStateSaved()
                            || !playerTaskWebDialog.isVisible()) {
                        return;
                    }
                    playerTaskWebDialog.dismissAllowingStateLoss();
                }
            }, duration);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the URL after recreation; without this a fragment rebuilt through the
        // no-argument constructor would load the about page.
        if (savedInstanceState != null) {
            url = savedInstanceState.getString("url", url);
        }
        setStyle(STYLE_NORMAL, R.style.SimpleWebviewPopupFragment);
        // Registered here and unregistered in onDismiss, so the subscribers below receive events
        // only while the dialog is open.
        EventBus.getDefault().register(this);
        mAccount = Session.getCurrentAccount();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("url", url);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the dialog opened with an account whose uid is "-1" and the session now holds a
        // non-anonymous account, it reloads url with URLUtils.getHttpHeaders(); replacing mAccount
        // makes that reload happen once.
        if (mAccount != null && "-1".equals(mAccount.uid)) {
            if (!Session.getCurrentAccount().isAnonymous()) {
                mAccount = Session.getCurrentAccount();
                try {
                    wv.loadUrl(url, URLUtils.getHttpHeaders());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Drops the item and callback references and destroys the WebView; setting wv to null is
        // what cancelRealNameAuthSuccessedEvent checks before using it.
        super.onDestroyView();
        mItem = null;
        callBack = null;
        if (wv != null) {
            wv.destroy();
            wv = null;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Full-size window with a transparent background and translucent pixel format, so the
        // parts of the layout not covered by the web content show whatever lies behind the dialog.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().setFormat(PixelFormat.TRANSLUCENT);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Unregisters from EventBus to match onCreate, then tells the caller the dialog is gone if
        // a callback is still set.
        super.onDismiss(dialog);
        EventBus.getDefault().unregister(this);
        if (callBack != null) {
            callBack.dialogDismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.frag_popup_bottom_webview, null);

        initView(rootView);

        return rootView;
    }

    private void initView(ViewGroup rootView) {
        View view = rootView.findViewById(R.id.content);
        // Taps that reach the content container dismiss the dialog.
        view.setOnClickListener(v -> dismiss());
        wv = (ProgressWebView) rootView.findViewById(R.id.webview);
        // Width is set to the display width and height is scaled to keep the ratio: a 750x1000
        // size on a 1080px-wide screen gives 1080*1000/750 = 1440. Multiplying before dividing
        // keeps the integer result exact here.
        if (mWidth > 0 && mHeight > 0) {
            ViewGroup.LayoutParams lp = wv.getLayoutParams();
            lp.width = UIUtil.getDisplayWidth(getActivity());
            lp.height = lp.width * mHeight / mWidth;
            wv.setLayoutParams(lp);
        }
        wv.setScrollType(scrollType == null ? ProgressWebView.ScrollType.ALL : scrollType);
        setUpWebViewDefaults(wv);
        if (TextUtils.isEmpty(url)) {
            wv.loadUrl(getResources().getString(R.string.setting_about_html_path));
        } else {
            wv.loadUrl(url, URLUtils.getHttpHeaders());
        }
        // WebView timers are shared by all WebViews in the process, so this resumes them in case
        // they were paused elsewhere.
        wv.resumeTimers();
        wv.addJavascriptInterface(new JSObject(), "jsObject");

        wv.setHorizontalScrollBarEnabled(false);// 水平不显示小方块
        wv.setHorizontalFadingEdgeEnabled(false);
        wv.setHorizontalScrollbarOverlay(false);

        wv.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        wv.setVerticalScrollBarEnabled(false); // 垂直不显示小方块
        wv.setVerticalFadingEdgeEnabled(false);
        wv.setVerticalScrollbarOverlay(false);

        wv.getSettings().setTextZoom(100);// 解决用户修改字体，而导致的网页显示问题

        wv.setBackgroundColor(Color.TRANSPARENT);
        wv.getBackground().setAlpha(0);

        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Forwards load progress to the ProgressWebView's own progress display.
                wv.onProgressChanged(newProgress);
            }

            /** 视频播放相关的方法 **/

            @Override
            public void onHideCustomView() {
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // For full-screen video, the custom view replaces the WebView inside the same
                // parent and fills it.
                ViewGroup viewParent = (ViewGroup) wv.getParent();
                ULog.d("WidgetChromeClient", "rong debug Ex: " + viewParent.getClass().getName());
                viewParent.removeView(wv);
                viewParent.addView(view, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }

            // The openFileChooser overloads are not part of the public WebChromeClient API; older
            // WebView versions call them by name. This single-argument form offers images.
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                mUploadMsg = valueCallback;
                showOptions("image/*", "File Chooser");
            }

            // This form ignores acceptType and offers any file type.
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
                mUploadMsg = valueCallback;
                showOptions("*/*", "File Browser");
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                    String capture) {
                mUploadMsg = uploadMsg;
                showOptions("image/*", "File Chooser");
            }

            // Returning true takes ownership of filePathCallback, so it must later receive exactly
            // one onReceiveValue call; showOptions and onActivityResult provide it.
            @Override
            public boolean onShowFileChooser(WebView webView,
                    android.webkit.ValueCallback<Uri[]> filePathCallback,
                    FileChooserParams fileChooserParams) {
                mUploadMsg5Plus = filePathCallback;
                showOptions("image/*", "File Chooser");
                return true;
            }

            /**
             * Invoked when the title of the page is loaded.
             */
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                ULog.out("onReceivedTitle:" + title);
                hasReceivedTitle = true;
            }

            @Override
            public boolean onJsAlert(WebView webView, String url, String message,
                    final JsResult result) {
                // Shows JavaScript alerts as a long toast instead of a dialog; cancelling the
                // result releases the page's alert call, and returning true suppresses the default
                // dialog.
                Toaster.showLong(getActivity(), message);
                result.cancel();
                return true;
            }
        });

        wv.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                ULog.d(TAG, "onPageFinished: " + url);
                // The transparent background is reapplied only after a title has arrived, then
                // again 200 ms later if the dialog is still showing.
                if (!hasReceivedTitle)
                    return;
                wv.setBackgroundColor(Color.TRANSPARENT);
                wv.getBackground().setAlpha(0);
                wv.getBackground().invalidateSelf();
                wv.invalidate();
                wv.postDelayed(() -> {
                    if (getDialog() == null || !getDialog().isShowing())
                        return;
                    wv.setBackgroundColor(Color.TRANSPARENT);
                    wv.getBackground().setAlpha(0);
                    wv.getBackground().invalidateSelf();
                    wv.invalidate();
                }, 200);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                currentUrl = url;
                ULog.d(TAG, "onPageStarted: " + url);
            }

            @Override
            public void onReceivedSslError(final WebView view, final SslErrorHandler handler,
                    SslError error) {
                // Any SSL error cancels the load.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                ULog.out("shouldOverrideUrlLoading.url:" + url);
                currentUrl = url;
                if (!TextUtils.isEmpty(url) && (url.indexOf("gallavia://") == 0)) {
                    GuangChang.Item item =
                            URLUtils.parseUrlToItem(url.replaceFirst("gallavia://", "http://"));
                    if (item != null && item.isClose) {
                        dismissAllowingStateLoss();
                        return true;
                    }
                    if (item != null) {
                        if (GuangchangCommentIntecepter.process(getActivity(), item)) {
                            return true;
                        }
                    }
                    FragmentActivity activity = getActivity();
                    if (activity == null) {
                        dismissAllowingStateLoss();
                        return true;
                    }
                    if (item != null) {
                        UIUtils.GuangChangItemEntry(activity, item,
                                true);
                    }
                    return true;
                }

                // Any URL starting with "http" reloads in this WebView with the app headers; other
                // schemes go to an ACTION_VIEW intent, and a failure to start it, such as no
                // handler, is ignored. Every path returns true, so the WebView never navigates on
                // its own.
                if (url.startsWith("http")) {
                    view.loadUrl(url, URLUtils.getHttpHeaders());
                    return true;
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                }
                return true;
            }
        });
        wv.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    try {
                        wv.getSettings().getDefaultZoom();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setUpWebViewDefaults(WebView webView) {
        WebSettings settings = webView.getSettings();

        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Enable Javascript
        settings.setJavaScriptEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            settings.setPluginState(WebSettings.PluginState.ON);
        }
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Enable File Access
        settings.setAllowFileAccess(true);

        // Inject default user agent
        settings.setDefaultTextEncodingName("UTF-8");
        // Appends a fixed marker to the default user agent string.
        settings.setUserAgentString(settings.getUserAgentString() + "I am gallavia");

        settings.setUseWideViewPort(true);
        /**
         * Sets whether the WebView loads pages in overview mode, that is, zooms out the content to fit
         * on screen by width.
         */
        settings.setLoadWithOverviewMode(false);// 不自适应，宽度不超出屏幕宽度
        /**
         * Sets the layout algorithm for examining layout sizes of nodes in the DOM tree
         */
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Allow content URLs to be accessed from JavaScript
            settings.setAllowContentAccess(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Allow file URLs to access other file URLs
            settings.setAllowFileAccessFromFileURLs(true);
        }

        settings.setSupportMultipleWindows(true);

        settings.setMediaPlaybackRequiresUserGesture(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode allows some insecure subresources on secure pages.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    /**
     * Shows a choice list built from alert_upload_pic_item. Index 0 opens a content picker for the
     * given MIME type and title, and index 1 opens the camera. Every outcome should end with the
     * pending page callback answered, either here or in onActivityResult.
     */
    public void showOptions(String type, String title) {
        MMAlert.showAlertListView(getActivity(), "\u8bf7\u9009\u62e9:",
                getResources().getStringArray(R.array.alert_upload_pic_item), null, true,
                new MMAlert.OnAlertSelectId() {

                    @Override
                    public void onClick(int whichButton) {
                        if (whichButton == 0) {
                            Intent openAnyDirectory =
                                    new Intent(Intent.ACTION_GET_CONTENT);
                            openAnyDirectory.addCategory(Intent.CATEGORY_OPENABLE);
                            openAnyDirectory.setType(type);
                            startActivityForResult(Intent.createChooser(openAnyDirectory, title),
                                    FILECHOOSER_RESULTCODE_PIC);
                        } else if (whichButton == 1) {
                            // Without camera permission it requests the permission and answers the
                            // Lollipop callback with null, so the page is not left waiting for a
                            // file.
                            if (!RequestPermissionUtils.hasPermission(getContext(),
                                    Manifest.permission.CAMERA)) {
                                RequestPermissionUtils.RequestPermission(PlayerTaskWebDialog.this.getActivity(),
                                        new String[] {Manifest.permission.CAMERA}, new boolean[] {true},
                                        FILECHOOSER_RESULTCODE_PIC);
                                if (mUploadMsg5Plus != null) {
                                    mUploadMsg5Plus.onReceiveValue(null);
                                    mUploadMsg5Plus = null;
                                }
                                return;
                            }
                            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // The photo goes into a folder under external storage and is named by
                            // the current time in milliseconds, which keeps repeated captures
                            // distinct; the Uri from FileUtils is kept for onActivityResult.
                            String defaultDir =
                                    Environment.getExternalStorageDirectory().toString() + "/aaaa";
                            File folder = new File(defaultDir);
                            if (!folder.exists()) {
                                folder.mkdirs();
                            }
                            File outImage = new File(folder, System.currentTimeMillis() + ".jpg");
                            mOutPutFileUri = FileUtils.getUriForFile(outImage);

                            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);
                            startActivityForResult(captureIntent, FILECHOOSER_RESULTCODE_IMAGE);
                        } else if (whichButton == FILECHOOSER_RESULTCODE_IMAGE) {
                            if (mUploadMsg5Plus != null) {
                                mUploadMsg5Plus.onReceiveValue(null);
                                mUploadMsg5Plus = null;
                            }
                        }
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores results for any other request code.
        if (requestCode != FILECHOOSER_RESULTCODE_PIC && requestCode != FILECHOOSER_RESULTCODE_IMAGE) {
            return;
        }
        Uri result = null;
        if (resultCode == Activity.RESULT_OK) {
            // For the camera, the stored output Uri is the result; for the picker, the result is
            // data.getData(). A cancelled or failed request gives null, which tells the page that
            // no file was chosen.
            result = requestCode == FILECHOOSER_RESULTCODE_IMAGE ? mOutPutFileUri : (data == null ? null : data.getData());
        }
        // Both callback styles are answered and cleared, so a later chooser request starts from an
        // empty state.
        if (mUploadMsg5Plus != null) {
            mUploadMsg5Plus.onReceiveValue(result == null ? null : new Uri[]{result});
            mUploadMsg5Plus = null;
        }
        if (mUploadMsg != null) {
            mUploadMsg.onReceiveValue(result);
            mUploadMsg = null;
        }
    }

    /**
     * EventBus subscribers run on the main thread; these two events close the dialog even after
     * its state has been saved.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseEvent(GuangChangTurnActivity.CloseTurnEvent event) {
        dismissAllowingStateLoss();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void closePopup(WebFinishEvent event) {
        dismissAllowingStateLoss();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void cancelRealNameAuthSuccessedEvent(CancelRealNameAuthSuccessedEvent event) {
        // Calls the page's cancelRealNameAuthSuccessed function, but only while the WebView exists
        // and the dialog is visible.
        if (wv == null || !isVisible())
            return;
        wv.loadUrl("javascript:cancelRealNameAuthSuccessed()");
    }
}
