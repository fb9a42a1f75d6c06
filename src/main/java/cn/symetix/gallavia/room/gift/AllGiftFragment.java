package cn.symetix.gallavia.room.gift;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.gallavia.blackbeauty.utils.ThemeUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.FileUtils;
import cn.symetix.gallavia.utils.URLUtils;

import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;

import java.io.File;
import java.util.Map;

public class AllGiftFragment extends Fragment {

    /**
     * ARG_PARAM1 carries the page title and ARG_PARAM2 the page URL; onCreateView reads both back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final long ZOOM_CONTROLS_TIMEOUT = ViewConfiguration
            .getZoomControlsTimeout();
    private String TAG = AllGiftFragment.class.getSimpleName();

    private String title;
    private String url;
    /**
     * Holds the latest URL seen: set on the first load, in onPageStarted and in
     * shouldOverrideUrlLoading.
     */
    private String currentUrl = null;

    public static final String GALLAVIA_HEAD_URL = "gallavia://";
    public static final String REPLACE_HEAD_URL = "http://";

    private View view;
    private WebView wv;

    /**
     * While a custom view is showing, myView is that view, sitting in wv's former parent, and
     * myCallback is what must be told when it is hidden; both are null otherwise.
     */
    private View myView = null;
    private WebChromeClient.CustomViewCallback myCallback = null;

    /**
     * The arguments are stored in a Bundle and only read in onCreateView, so they must be set
     * before the view is created.
     */
    public static AllGiftFragment newInstance(String param1, String param2) {
        AllGiftFragment fragment = new AllGiftFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public AllGiftFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (getArguments() != null) {
            title = getArguments().getString(ARG_PARAM1);
            url = getArguments().getString(ARG_PARAM2);
            // The URL goes through ThemeUtils before loading; without arguments, url stays null
            // and initView loads the fallback page.
            url = ThemeUtils.getInstance().encoderThemeWebUrl(url);
        }
        view = inflater.inflate(R.layout.fragment_all_gift,
                container, false);
        initView(view);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    protected void initView(View view) {
        wv = (WebView) view.findViewById(R.id.webview);
        wv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        setUpWebViewDefaults(wv);
        ULog.d(TAG, "load url: " + url);
        // A null or empty URL loads the page path held in a string resource instead.
        if (TextUtils.isEmpty(url)) {
            wv.loadUrl(getResources().getString(R.string.setting_about_html_path));
            currentUrl = getResources().getString(R.string.setting_about_html_path);
        } else {
            wv.loadUrl(url);
            currentUrl = url;
        }
        wv.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
        wv.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onHideCustomView() {
                long threadId = Thread.currentThread().getId();
                ULog.d(TAG, "rong debug in hideCustom Ex: " + threadId);
                ULog.d(TAG, "myView view: " + String.valueOf(myView));
                // Does nothing unless a custom view is up. The WebView is told first, then wv goes
                // back into the parent that currently holds myView, which is the one it was
                // removed from in onShowCustomView.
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
            }

            @Override
            public void onShowCustomView(View view,
                                         CustomViewCallback callback) {
                // A show request that arrives while a callback is still pending only answers that
                // old callback with hidden and clears it; the new view is not added.
                if (myCallback != null) {
                    myCallback.onCustomViewHidden();
                    myCallback = null;
                    return;
                }
                long threadId = Thread.currentThread().getId();
                ULog.d(TAG, "rong debug in showCustomView Ex: " + threadId);
                ViewGroup parent = (ViewGroup) wv.getParent();
                ULog.d("WidgetChromeClient",
                        "rong debug Ex: " + parent.getClass().getName());
                // wv leaves its parent and the custom view takes its place at full size, so wv's
                // parent must be a ViewGroup for the cast above.
                parent.removeView(wv);
                parent.addView(view, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                myView = view;
                myCallback = callback;
                // If the custom view holds a title layout, it is hidden so the content fills the
                // screen.
                View titleLayout = view.findViewById(R.id.view_title_layout);
                if (titleLayout != null) {
                    titleLayout.setVisibility(View.GONE);
                }
            }

            // 扩展浏览器上传文件
            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                        String acceptType) {
                // Unlike onShowFileChooser, these three overloads carry no @Override. Each stores
                // the single-Uri callback in mUploadMsg and opens the picker dialog; this one
                // allows any MIME type and the other two only images.
                ULog.d(TAG, "openFileChooser 002");
                mUploadMsg = uploadMsg;
                showOptions("*/*", "File Browser");
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                ULog.d(TAG, "openFileChooser 001");
                mUploadMsg = uploadMsg;
                showOptions("image/*", "File Chooser");
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                        String acceptType, String capture) {
                ULog.d(TAG, "openFileChooser 003");
                mUploadMsg = uploadMsg;
                showOptions("image/*", "File Chooser");
            }

            @Override
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                ULog.d(TAG, "onShowFileChooser 001");
                // Returning true means this client takes on calling filePathCallback, which
                // happens later in onActivityResult or ReOnCancelListener.
                mUploadMsg5Plus = filePathCallback;
                showOptions("image/*", "File Chooser");
                return true;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });

        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                currentUrl = url;
                ULog.d(TAG, "shouldOverrideUrlLoading onPageStarted url: " + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Never load pages whose certificate failed verification
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                ULog.d(TAG, "shouldOverrideUrlLoading url: " + url);
                currentUrl = url;
                if (!TextUtils.isEmpty(url) && url.indexOf(GALLAVIA_HEAD_URL) == 0) {
                    GuangChang.Item item = URLUtils.parseUrlToItem(url
                            .replaceFirst(GALLAVIA_HEAD_URL, REPLACE_HEAD_URL));
                    // An item that UIUtils accepts needs nothing more, so this branch body is
                    // empty.
                    if (item != null
                            && UIUtils.GuangChangItemEntry(getActivity(), item,
                            false)) {
                    } else if (!enterNew(url)) {
                        // 不能处理
                        Toaster.showLongAtCenter(getActivity(), getString(R.string.not_suport_type));
                    }
                    return true;
                } else if (url.startsWith("http")) {
                    // Web links are loaded explicitly into this same WebView.
                    view.loadUrl(url);
                    return true;
                } else {
                    // Any other scheme goes to an outside app; if none can handle it, the
                    // exception is logged and the link is dropped.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            }
        });

        wv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                ULog.d(TAG, "onFocusChange 001");
                if (hasFocus) {
                    try {
                        // Only reads and logs the default zoom when the view gains focus; the two
                        // caught exceptions just get printed.
                        WebSettings.ZoomDensity zoomDensity = wv
                                .getSettings().getDefaultZoom();
                        ULog.d(TAG, "onFocusChange " + zoomDensity);
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @SuppressWarnings("deprecation")
    private void setUpWebViewDefaults(WebView webView) {
        // initView calls this before the first loadUrl, so these settings already apply to the
        // first page.
        WebSettings settings = webView.getSettings();

        // LOAD_NO_CACHE makes every load go to the network instead of the cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Enable Javascript
        settings.setJavaScriptEnabled(true);

        if (Build.VERSION.SDK_INT >= 8) {
            settings.setPluginState(WebSettings.PluginState.ON);

        }

        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setDefaultTextEncodingName("UTF-8");

        String userAgent = settings.getUserAgentString();
        // The marker is appended with no separator, so it directly follows the last token of the
        // default user agent.
        settings.setUserAgentString(userAgent + "I am gallavia");
        // Both branches turn on built-in zoom and turn off the wide viewport; on older releases
        // the zoom controls are shown only above API 11.
        if (Build.VERSION.SDK_INT >= 19) {
            settings.setBuiltInZoomControls(true);
            settings.setSupportZoom(true);
            settings.setDisplayZoomControls(true);

            settings.setUseWideViewPort(false);
            settings.setLoadWithOverviewMode(false);

        } else {
            settings.setBuiltInZoomControls(true);
            settings.setSupportZoom(true);

            if (Build.VERSION.SDK_INT > 11) {
                settings.setDisplayZoomControls(true);
            }
            settings.setUseWideViewPort(false);

            if (Build.VERSION.SDK_INT >= 7) {
                DisplayMetrics metrics = new DisplayMetrics();
                WindowManager wm = (WindowManager) getActivity().getWindowManager();
                wm.getDefaultDisplay().getMetrics(metrics);
                int mDensity = metrics.densityDpi;
                settings.setLoadWithOverviewMode(false);
            }
        }
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        if (Build.VERSION.SDK_INT >= 11) {
            settings.setAllowContentAccess(true);
        }
        if (Build.VERSION.SDK_INT >= 16) {
            settings.setAllowFileAccessFromFileURLs(true);
        }

        settings.setSupportMultipleWindows(true);

        // From Lollipop on, compatibility mode lets a secure page load some insecure subresources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    private boolean enterNew(String url) {
        if (!TextUtils.isEmpty(url)
                && (url.indexOf(GALLAVIA_HEAD_URL) == 0
                || url.indexOf("aichangliveshow://") == 0)) {
            url = url.replaceFirst(GALLAVIA_HEAD_URL, REPLACE_HEAD_URL);
            GuangChang.Item item = URLUtils.parseUrlToItem(url);
            if (item != null
                    && UIUtils.GuangChangItemEntry(getActivity(), item, false)) {
            } else {
                Map<String, String> params = URLUtils.URLRequest(url);

                String ridStr = params.get("roomid");
                // roomid takes priority, and rid is used only when roomid is missing or empty.
                if (TextUtils.isEmpty(ridStr)) {
                    ridStr = params.get("rid");
                }
                if (!TextUtils.isEmpty(ridStr)) {
                    Room mRoom = new Room();
                    mRoom.rid = ridStr;
                    LiveRoomShareObject.launch(AllGiftFragment.this.getActivity(), mRoom);
                    ULog.d("WelcomeActivity", "rid = " + ridStr);
                    return true;
                }
            }

        }
        return false;
    }


    /**
     * These request codes tell onActivityResult whether the result came from the gallery pick or
     * the camera capture.
     */
    private static final int FILECHOOSER_RESULTCODE_PIC = 100;
    private static final int FILECHOOSER_RESULTCODE_IMAGE = 101;

    /**
     * Only one of these callbacks is set per upload request: mUploadMsg for the single-Uri
     * overloads and mUploadMsg5Plus for onShowFileChooser.
     */
    private ValueCallback<Uri> mUploadMsg;
    private ValueCallback<Uri[]> mUploadMsg5Plus;
    /**
     * The camera's output target is kept here, because onActivityResult reads the captured photo
     * from this field rather than from the returned intent.
     */
    private Uri mOutPutFileUri;

    /**
     * The dialog's cancel listener answers any pending callback with null. Item 0 opens a content
     * picker limited to fileType; the other item opens the camera.
     */
    public void showOptions(final String fileType, final String chooserTitle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setOnCancelListener(new ReOnCancelListener());
        builder.setTitle("请选择:");
        final String[] items = new String[]{"相册", "相机"};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType(fileType);
                    startActivityForResult(Intent.createChooser(intent,
                            chooserTitle), FILECHOOSER_RESULTCODE_PIC);
                } else {
                    // Without an SD card the dialog is treated as cancelled, so the page gets a
                    // null answer.
                    if (CommonUtil.checkSdCard()) {
                        Intent intent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        File path;
                        String fileDir = Environment.getExternalStorageDirectory()
                                .toString() + "/" + "aaaa";
                        path = new File(fileDir);
                        if (!path.exists()) {
                            path.mkdirs();
                        }
                        // The photo file is named after the current time in milliseconds, inside a
                        // fixed folder on external storage that is created first if missing.
                        final File file = new File(path, System.currentTimeMillis() + ".jpg");
                        mOutPutFileUri = FileUtils.getUriForFile(file);


                        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                mOutPutFileUri);
                        startActivityForResult(intent,
                                FILECHOOSER_RESULTCODE_IMAGE);
                    } else {
                        new ReOnCancelListener().onCancel(dialog);
                    }
                }
            }
        });
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are left to the superclass alone.
        if (requestCode != FILECHOOSER_RESULTCODE_PIC && requestCode != FILECHOOSER_RESULTCODE_IMAGE) {
            return;
        }
        Uri result = null;
        if (resultCode == Activity.RESULT_OK) {
            // A camera success gives mOutPutFileUri, and a gallery success gives the intent's
            // data, or null when no intent came back. Any other result code gives null.
            result = requestCode == FILECHOOSER_RESULTCODE_IMAGE ? mOutPutFileUri : (data == null ? null : data.getData());
        }
        // Whichever callback is pending gets the result, wrapped in a one-item array for the Uri[]
        // form, and is then cleared.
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
     * Answers and clears both pending callbacks with null. It is used as the dialog's cancel
     * listener and is also called directly when no SD card is present.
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

}
