/*
 * Shows a web page in a DialogFragment at a requested height over the current activity, and links
 * page actions back to the app. launch() adds query parameters to the URL, themes it, and commits
 * the fragment; onCreateView() then sizes, configures and loads the WebView. The chrome client and
 * showOptions() store the page's upload callbacks, and onActivityResult() completes and clears
 * them from the gallery or camera result. Links with the app's custom scheme become items that
 * either close the dialog or go to app handlers. Dismissal reports back through the
 * SimpleWebCallBack given at launch.
 */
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
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import barlibrary.ImmersionBar;

import cn.gallavia.blackbeauty.utils.ThemeUtils;
import cn.gallavia.requestpermission.RequestPermissionUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.interfaces.SimpleWebCallBack;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.ui.ProgressWebView;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.FileUtils;
import cn.symetix.gallavia.utils.URLUtils;

import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.utils.GuangchangCommentIntecepter;
import com.garretra.kshare.utils.QueryEnCode;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SimpleNoFullWebView extends DialogFragment {

    private static final String TAG = "SimplePopupBottomWebView";

    /**
     * Only destroyed in onDestroyView when non-null; initImmersionBar() here never assigns it, so
     * subclasses must set it themselves.
     */
    protected ImmersionBar mImmersionBar;

    public static enum HbType {
        room,
        live,
        chat;
    }

    /**
     * Returns false without showing anything when context is null or not a FragmentActivity,
     * because the dialog needs its support fragment manager. height is in pixels and, with the
     * screen width, sets the aspect ratio used later in initView.
     */
    public static boolean launch(Context context, String title, String url, int height, HbType hbtype,
            SimpleWebCallBack callBack) {
        if (context == null || !(context instanceof FragmentActivity))
            return false;
        FragmentActivity activity = (FragmentActivity) context;
        Map<String, String> addUrlparams = new HashMap<String, String>();
        // hbtype.name() gives the constant's literal name, for example "room", so the page
        // receives hbtype=room.
        addUrlparams.put("hbtype", hbtype.name());
        // Room parameters are added only inside a room activity with a loaded room: the room id in
        // plain form as rid, plus an XOR-then-base64 encoded "rid=..." string.
        if (LiveRoomShareObject.isRoomActivity(activity) && LiveRoomShareObject.getInstance().getRoom() != null) {
            addUrlparams.put("gallavia", QueryEnCode.base64_encode_xor(
                    "rid=" + LiveRoomShareObject.getInstance().getRoom().rid, "XOR_KEY_PLACEHOLDER"));
            addUrlparams.put("rid", LiveRoomShareObject.getInstance().getRoom().rid);
        }

        // Parameters and signing are applied first, then the theme encoding, so the theme step
        // sees the already signed URL.
        url = ThemeUtils.getInstance().encoderThemeWebUrl(UIUtils.addSigToUrl(url, addUrlparams));

        ULog.d(TAG, "url: " + url);
        // The URL goes through the constructor, but title, size and callback are plain fields that
        // are not saved. After re-creation only url survives, via onSaveInstanceState.
        SimpleNoFullWebView dialog = new SimpleNoFullWebView(url);
        dialog.setViewSize(UIUtil.getInstance().getmScreenWidth(), height);
        dialog.setCallBack(callBack);
        dialog.setTitle(title);
        FragmentTransaction ft = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
        ft.add(dialog, TAG);
        ft.addToBackStack(TAG);
        // Commits with state loss allowed, so launching after the activity saved its state still
        // shows the dialog instead of throwing. The back stack entry lets Back pop it.
        ft.commitAllowingStateLoss();
        return true;
    }

    /**
     * Inner class so it can reach the dialog's fields: it updates the title view and stores upload
     * callbacks for onActivityResult().
     */
    class WidgetChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            ULog.out("onReceivedTitle:" + title);
            // Read by onPageFinished, which clears the WebView background only once a title has
            // arrived.
            hasReceivedTitle = true;
            if (titleTextView != null) {
                titleTextView.setText(title);
            }
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // JavaScript alerts become long toasts. cancel() releases the page's waiting alert
            // call, and returning true stops the WebView from showing its own dialog.
            Toaster.showLong(getActivity(), message);
            result.cancel();
            return true;
        }

        @Override
        public void onHideCustomView() {
            Thread current = Thread.currentThread();
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            Thread current = Thread.currentThread();
            // Swaps the WebView out of its parent and puts the page's custom view (for example
            // fullscreen video) in its place at full size.
            ViewGroup vlay = (ViewGroup) wv.getParent();
            ULog.d("WidgetChromeClient", "dev debug Ex: " + vlay.getClass().getName());
            vlay.removeView(wv);
            vlay.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

        /**
         * Legacy single-file chooser entry points. Each stores the one-Uri callback that
         * onActivityResult later completes.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            SimpleNoFullWebView.this.mUploadMsg = uploadMsg;
            showOptions("image/*", "File Chooser");
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            SimpleNoFullWebView.this.mUploadMsg = uploadMsg;
            // Ignores acceptType and always offers every file type under its own chooser title.
            showOptions("*/*", "File Browser");
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            SimpleNoFullWebView.this.mUploadMsg = uploadMsg;
            showOptions("image/*", "File Chooser");
        }

        /**
         * Chooser path with an array callback. Returning true means this class now owns the
         * callback and must call onReceiveValue exactly once, or the page cannot open a chooser
         * again.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {
            SimpleNoFullWebView.this.mUploadMsg5Plus = filePathCallback;
            showOptions("image/*", "File Chooser");
            return true;
        }
    }
    
    /**
     * Request codes that separate a gallery or file pick (100) from a camera capture (101) in
     * onActivityResult.
     */
    private static final int FILECHOOSER_RESULTCODE_PIC = 100;

    private static final int FILECHOOSER_RESULTCODE_IMAGE = 101;
    private ValueCallback<Uri> mUploadMsg;
    private ValueCallback<Uri[]> mUploadMsg5Plus;
    /**
     * The camera writes to this Uri rather than returning data, so it is kept here until the
     * capture result arrives.
     */
    private Uri mOutPutFileUri;
    /**
     * Shows a list of upload sources. Item 0 opens a content chooser for fileType, and item 1
     * takes a photo with the camera.
     */
    public void showOptions(final String fileType, final String chooserTitle){
        MMAlert.showAlertListView(getActivity(), "请选择:", getResources().getStringArray(R.array.alert_upload_pic_item), null,true,  new MMAlert.OnAlertSelectId() {
            
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(int whichButton) {
                switch (whichButton) {
                case 0:
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType(fileType);
                    startActivityForResult(
                            Intent.createChooser(i,chooserTitle),
                            FILECHOOSER_RESULTCODE_PIC);
                    break;
                case 1:
                    // Without camera permission it only asks for it and resolves the pending array
                    // callback with null, so the page is not left waiting. The user must pick the
                    // camera again after granting.
                    if (!RequestPermissionUtils.hasPermission(getContext(), Manifest.permission.CAMERA)) {
                        RequestPermissionUtils.RequestPermission(getActivity(), 
                                new String[] {Manifest.permission.CAMERA}, 
                                new boolean[] {true}, 100);
                        if (mUploadMsg5Plus != null) {
                            mUploadMsg5Plus.onReceiveValue(null);//此处不可忽视
                            mUploadMsg5Plus = null;
                        }
                        break;
                    }
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Photos go in a fixed folder under external storage, created on demand. The
                    // millisecond timestamp gives each capture its own file name.
                    String path = Environment.getExternalStorageDirectory().toString();
                    
                    path += "/aaaa";
                    File file = new File(path);
                    if(!file.exists()){
                        file.mkdirs(); 
                    }
                    
                    File photoFile =new File(file, System.currentTimeMillis() + ".jpg");
                    // A Uri from FileUtils rather than a plain file Uri is passed as EXTRA_OUTPUT
                    // so the camera app can write the image there.
                    mOutPutFileUri = FileUtils.getUriForFile(photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);
                    startActivityForResult(takePictureIntent, FILECHOOSER_RESULTCODE_IMAGE);
                    
                    break;
                // A selection id of 101 resolves the pending array callback with null, which ends
                // that chooser request.
                case 101:
                    if (mUploadMsg5Plus != null) {
                        mUploadMsg5Plus.onReceiveValue(null);//此处不可忽视
                        mUploadMsg5Plus = null;
                    }
                    break;
                default:
                    break;
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores results for other requests, for example ones started by other fragments.
        if (requestCode != FILECHOOSER_RESULTCODE_PIC && requestCode != FILECHOOSER_RESULTCODE_IMAGE) {
            return;
        }
        Uri result = null;
        if (resultCode == Activity.RESULT_OK) {
            // Cancelled or failed results leave result null. A camera result uses the stored
            // output Uri, and a pick uses data.getData(); for example, request 100 with RESULT_OK
            // and content data returns that content Uri.
            result = requestCode == FILECHOOSER_RESULTCODE_IMAGE ? mOutPutFileUri : (data == null ? null : data.getData());
        }
        // Both callback kinds are always completed, even with null, and then cleared so a later
        // chooser starts clean.
        if (mUploadMsg5Plus != null) {
            mUploadMsg5Plus.onReceiveValue(result == null ? null : new Uri[]{result});
            mUploadMsg5Plus = null;
        }
        if (mUploadMsg != null) {
            mUploadMsg.onReceiveValue(result);
            mUploadMsg = null;
        }
    }
    private View titleHeader;

    /**
     * Passed to ProgressWebView.setScrollType in initView, with ALL used if null.
     */
    private ProgressWebView.ScrollType scrollType = ProgressWebView.ScrollType.ALL;
    private String title = null;
    /**
     * webview.
     */
    private ProgressWebView wv;

    /**
     * webview的url地址.
     */
    private String url = null;
    /**
     * Tracks the last URL started or intercepted; the shown code only writes it.
     */
    private String currentUrl = null;

    /**
     * textView 标题.
     */
    private TextView titleTextView;

    private SimpleWebCallBack callBack = null;

    /**
     * Both must be positive for initView to resize the WebView; otherwise the layout's own size is
     * kept.
     */
    private int mWidth = 0;
    private int mHeight = 0;

    /**
     * A no-argument constructor lets the fragment manager re-create the dialog, and onCreate then
     * restores url from saved state.
     */
    public SimpleNoFullWebView() {
    }

    public SimpleNoFullWebView(String url) {
        this.url = url;
    }

    public void setViewSize(int w, int h) {
        mWidth = w;
        mHeight = h;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCallBack(SimpleWebCallBack callBack) {
        this.callBack = callBack;
    }
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Keeps the constructor's url when the bundle has no "url" entry.
            url = savedInstanceState.getString("url", url);
        }
        setStyle(STYLE_NORMAL, R.style.SimpleWebviewRightInFragment);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("url", url);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mImmersionBar != null) {
            mImmersionBar.destroy();
        }
        // Dropping the callback here means onDismiss after the view is destroyed does not notify
        // it.
        callBack = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(getDialog().getWindow() != null){

            // The window covers the screen with a transparent background, so areas outside the
            // WebView show the activity below and take the outside taps handled in initView.
            getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
            getDialog().getWindow().setFormat(PixelFormat.TRANSLUCENT);
        }

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (callBack != null) {
            callBack.dialogDismiss();    // 点击back按钮会销毁dialog, 此时通知业务层销毁对话框
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        initImmersionBar();  //沉浸式状态栏
        // Inflated with no parent, so the layout's root keeps its XML sizes only where the
        // inflater does not need a parent to apply them.
        ViewGroup lay = (ViewGroup)inflater.inflate(R.layout.frag_popup_bottom_webview, null);
        initView(lay);
        return lay;
    }
    
    
    /**
     * Set by the chrome client on the first page title; it is never reset, so it also stays true
     * for later pages.
     */
    private boolean hasReceivedTitle = false;
    private void initView(ViewGroup lay) {
        lay.findViewById(R.id.content).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {// 如果是透明区域, 那么, 点击就退出当前的dialog框, 同时, 执行回调函数, 调用业务层设置的回调函数
                dismiss();
            }
        });

        titleHeader = lay.findViewById(R.id.title_header);
        if (titleHeader != null) {
            titleTextView = (TextView) lay.findViewById(R.id.title);
            // The header shows only for a non-empty title. This must happen before the sizing
            // below, which subtracts the header height only when it is visible.
            if (!TextUtils.isEmpty(title)) {
                titleTextView.setText(title);
                titleHeader.setVisibility(View.VISIBLE);
            }

            View backButton = lay.findViewById(R.id.btnBack);
            if (backButton != null) {
                backButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            }
        }

        wv = (ProgressWebView) lay.findViewById(R.id.webview);
        // Keeps the launch aspect ratio at the display width: with mWidth 1080, mHeight 600 and a
        // display width of 1080, the height is 1080*600/1080 = 600, minus the large title height
        // if the header shows.
        if (mWidth > 0 && mHeight > 0) {
            ViewGroup.LayoutParams params = wv.getLayoutParams();
            params.width = UIUtil.getDisplayWidth(getActivity());
            // Integer arithmetic multiplies before dividing to keep precision, and truncates any
            // remainder.
            params.height = (params.width * mHeight) / mWidth;

            if(titleHeader!=null && titleHeader.getVisibility() == View.VISIBLE)
                params.height -= getResources().getDimensionPixelSize(R.dimen.bb_head_title_height_big);

            wv.setLayoutParams(params);
        }

        wv.setScrollType(scrollType == null ? ProgressWebView.ScrollType.ALL : scrollType);

        setUpWebViewDefaults(wv);
        // An empty url falls back to a page path from string resources.
        if (TextUtils.isEmpty(url)) {
            wv.loadUrl(getResources().getString(R.string.setting_about_html_path));
        } else {
            wv.loadUrl(url);
        }
        wv.setHorizontalScrollBarEnabled(false);// 水平不显示
        wv.setHorizontalFadingEdgeEnabled(false); // 水平不蒙版
        wv.setHorizontalScrollbarOverlay(false);

        wv.setVerticalScrollBarEnabled(false);
        wv.setVerticalFadingEdgeEnabled(false);
        wv.setVerticalScrollbarOverlay(false);
        // A fixed 100% text zoom keeps the page layout from following the system font size.
        wv.getSettings().setTextZoom(100);
        wv.setWebChromeClient(new WidgetChromeClient());

        wv.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageFinished(WebView webView , String url) {
                ULog.d(TAG, "onPageFinished: " + url);
                // Clears the background now and again 200 ms later, in case the page repaints it.
                // The delayed step runs only while the dialog is still showing.
                if(hasReceivedTitle){
                    wv.setBackgroundColor(Color.TRANSPARENT);
                    wv.getBackground().setAlpha(0);
                    wv.getBackground().invalidateSelf();
                    wv.invalidate();
                    wv.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(getDialog() != null && getDialog().isShowing()){
                                wv.setBackgroundColor(Color.TRANSPARENT);
                                wv.getBackground().setAlpha(0);
                                wv.getBackground().invalidateSelf();
                                wv.invalidate();
                            }
                        }
                    }, 200);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Records the URL of each page that starts loading.
                currentUrl = url;
                ULog.d(TAG, "onPageStarted: " + url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Do not load pages whose certificate fails validation
                handler.cancel();
            }
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                ULog.out("shouldOverrideUrlLoading.url:" + url);
                currentUrl = url;

                if(!TextUtils.isEmpty(url) && url.indexOf("gallavia://") == 0){
                    // 处理一下, 通过scheme传入的uri, 先去掉头部的scheme部分
                    GuangChang.Item citem = URLUtils.parseUrlToItem(url.replaceFirst("gallavia://", "http://"));
                    // A close item dismisses the dialog. Otherwise the comment interceptor may
                    // take the item, and only then does the general item handler run.
                    if(citem != null && citem.isClose) {
                        dismiss();
                        return true;
                    }

                    // 判断 host是否是 comment
                    if(citem != null && GuangchangCommentIntecepter.process(getActivity(), citem))
                        return true;

                    if(citem != null)
                        UIUtils.GuangChangItemEntry(getActivity(), citem, true);
                    // Custom-scheme URLs are always consumed, even when parsing gives null.
                    return true;
                }

                // Any URL starting with "http", including https, is loaded in this same WebView.
                // Other schemes go to an external ACTION_VIEW activity, and a missing handler is
                // caught and ignored.
                if (url.startsWith("http")) {
                    webView.loadUrl(url);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try{
                        startActivity(intent);
                    }catch(Exception ex){
                        ex.toString();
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
                        // Reads the zoom setting when focused and catches the exceptions this call
                        // can throw.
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

    /**
     * 设置webview默认设置
     *
     * @param webView webView
     */
    @SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings("deprecation")
    private void setUpWebViewDefaults(WebView webView) {
        // Caching is off, so each load fetches from the network.
        WebSettings settings = webView.getSettings();
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Enable Javascript
        settings.setJavaScriptEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            settings.setPluginState(WebSettings.PluginState.ON);
        }

        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        settings.setAllowFileAccess(true);
        settings.setDefaultTextEncodingName("UTF-8");
        // Appends a marker to the default user agent so pages can tell they are inside this app.
        settings.setUserAgentString(settings.getUserAgentString() + "I am gallavia");

        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(false);

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setAllowContentAccess(true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // File URLs may not read other files or cross-origin content, even though plain file
            // access is allowed above.
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }

        settings.setSupportMultipleWindows(true);
        settings.setMediaPlaybackRequiresUserGesture(false);

        //解决webview混合模式问题
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets secure pages load some insecure subresources, on API 21 and
            // above where the setting exists.
            settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }


    /**
     * Empty hook called from onCreateView before the layout is inflated; subclasses can set up
     * mImmersionBar here.
     */
    protected void initImmersionBar() {
    }


}
