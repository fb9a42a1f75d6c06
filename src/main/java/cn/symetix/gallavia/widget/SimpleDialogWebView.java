/*
 * Shows web pages in full-screen dialog fragments and limits how many of them stay open per
 * activity, parking the launch arguments of extra or evicted dialogs in a static per-activity
 * stack. launch() counts the SimpleDialogWebView fragments already attached and the dialogs
 * launched but not yet inflated (AddCount). It either dismisses the oldest ones or saves the new
 * request, then builds a signed, themed URL and commits the fragment. onCreateView decrements
 * AddCount and onDestroyView relaunches the most recently saved request once no dialog of this
 * type is left in the activity. The WebView's clients route custom-scheme links, file uploads, JS
 * alerts and full-screen video through this fragment.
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
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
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

import barlibrary.ImmersionBar;

import cn.gallavia.blackbeauty.utils.ThemeUtils;
import cn.gallavia.requestpermission.RequestPermissionUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.event.CancelRealNameAuthSuccessedEvent;
import cn.symetix.gallavia.event.WebDialogFinishEvent;
import cn.symetix.gallavia.interfaces.SimpleWebCallBack;
import cn.symetix.gallavia.object.JSObject;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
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
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 使用：调用SimpleDialogWebView.launch()展示。当已显示的SimpleDialogWebView超过MAX_SIZE个时，会把最前面的dismiss并保存它们的参数；当待显示的数量过多时，会保存当前的参数，等到没有SimpleDialogWebView显示时再展示。
 */
public class SimpleDialogWebView extends DialogFragment{

    private final static String TAG = "SimpleDialogWebView";

    /**
     * Request codes for the file-picker and camera results, told apart in onActivityResult to
     * decide where the picked Uri comes from.
     */
    private static final int FILECHOOSER_RESULTCODE_PIC = 100;
    private static final int FILECHOOSER_RESULTCODE_IMAGE = 101;

    /**
     * With MAX_SIZE 2, eviction starts once three or more dialogs are attached to the activity.
     */
    private static final int MAX_SIZE = 2; // 超过这个数的时候，就把最前面的dismiss
    /**
     * The key is the string hash of the activity's toString(), built the same way in SaveParams,
     * GetParamsCount, PopParams and onDestroy. Because each value is a Stack, the request saved
     * last is shown first.
     */
    private static HashMap<String, Stack<Params>> SavePopWebParamMap = new HashMap<>(); // 按Activity保存等待显示的弹窗参数
    /**
     * This counter is static, so it is shared by every activity. launch() increments it,
     * onCreateView decrements it, and requests are parked while it is above MAX_SIZE.
     */
    private static int AddCount = 0; // 已launch但还没有创建视图的弹窗数目
    private int mDuration; // 显示时间

    /**
     * This field is only set in initView, so the lifecycle helpers that run before the view exists
     * throw inside their try blocks and just log.
     */
    private ProgressWebView wv;
    private ProgressWebView.ScrollType scrollType = ProgressWebView.ScrollType.ALL;
    private String url = null;
    private String currentUrl = null;
    int theme = R.style.SimpleWebviewDialogFragment;
    private SimpleWebCallBack callBack = null;
    private int mWidth = 0;
    private int mHeight = 0;
    /**
     * Set by onReceivedTitle. onPageFinished reapplies the transparent background only after a
     * title has been seen.
     */
    private boolean hasReceivedTitle = false;
    private GuangChang.Item mItem;
    protected ImmersionBar mImmersionBar;

    /**
     * Pending upload callbacks from the old openFileChooser path and from onShowFileChooser. Each
     * is answered once in onActivityResult and then cleared.
     */
    private ValueCallback<Uri> mUploadMsg;
    private ValueCallback<Uri[]> mUploadMsg5Plus;
    /**
     * Target file handed to the camera intent. It becomes the upload result when the camera
     * request returns OK.
     */
    private Uri mOutPutFileUri;


    /**
     * Holds a snapshot of the launch arguments (item, callback, theme) so a dismissed or deferred
     * dialog can later be relaunched through launch(). The URL is not stored because launch()
     * rebuilds it from the item.
     */
    private static class Params{
        int theme; // 样式
        GuangChang.Item mItem = null;
        SimpleWebCallBack mCallBack = null;

        public GuangChang.Item getItem() {
            return mItem;
        }

        public void setItem(GuangChang.Item item) {
            this.mItem = item;
        }

        public SimpleWebCallBack getCallBack() {
            return mCallBack;
        }

        public void setCallBack(SimpleWebCallBack callBack) {
            this.mCallBack = callBack;
        }

        public int getTheme() {
            return theme;
        }

        public void setTheme(int theme) {
            this.theme = theme;
        }
    }

    /**
     * Pushes the params onto the activity's stack and creates the stack on first use. A null
     * activity or null params are ignored.
     */
    private static void SaveParams(FragmentActivity fragment, Params params) {
        if (fragment == null || params == null) {
            return;
        }
        String key = fragment.toString().hashCode()+"";
        Stack<Params> stack = SavePopWebParamMap.get(key);
        if (stack == null) {
            stack = new Stack<Params>();
            SavePopWebParamMap.put(key, stack);
        }
        stack.push(params);
    }

    /**
     * Returns 0 for a null activity, a missing stack or an empty stack. In launch() this number is
     * only logged.
     */
    private static int GetParamsCount(FragmentActivity fragment) {
        if (fragment == null) {
            return 0;
        }
        int count = 0;
        String key = fragment.toString().hashCode()+"";
        Stack<Params> stack = SavePopWebParamMap.get(key);
        if (stack == null || stack.isEmpty()) {
            return 0;
        }
        try{
            count = stack.size();
        }catch (Exception e) {
            count = 0;
        }
        return count;
    }

    /**
     * Pops the most recently saved params, or returns null when the activity is null or nothing is
     * waiting.
     */
    private static Params PopParams(FragmentActivity fragment) {
        Params params = null;
        if (fragment == null) {
            return params;
        }
        String key = fragment.toString().hashCode()+"";
        Stack<Params> stack = SavePopWebParamMap.get(key);
        if (stack == null || stack.isEmpty()) {
            return params;
        }
        try{
            params = stack.pop();
        }catch (Exception e) {
            params = null;
        }
        return params;
    }

    /**
     * Uses the default dialog style and no callback.
     */
    public static boolean launch(Context context, GuangChang.Item item) {
        return launch(context, item, R.style.SimpleWebviewDialogFragment);
    }

    public static boolean launch(Context context, GuangChang.Item item, int theme) {
        return launch(context, item, theme, null);
    }

    /**
     * Returns true only when a dialog was actually committed. A null item or context, a context
     * that is not a FragmentActivity, or a request parked because too many dialogs are pending all
     * return false. This method must be called on a thread with a Looper, because the auto-dismiss
     * Handler is built from Looper.myLooper().
     */
    public static boolean launch(Context context, GuangChang.Item item, int theme, SimpleWebCallBack callBack) {
        if (item == null || context == null) {
            return false;
        }
        if (context instanceof FragmentActivity) {
            FragmentActivity activity = (FragmentActivity) context;
            // Collects the SimpleDialogWebView instances already attached to the activity, in
            // fragment-manager order, so index 0 is treated as the oldest.
            List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
            List<SimpleDialogWebView> popFragments = new ArrayList<>();
            if (fragments != null) {
                for (Fragment fragment : fragments) {
                    if (fragment instanceof SimpleDialogWebView) {
                        popFragments.add((SimpleDialogWebView)fragment);
                    }
                }
            }

            int saveCount = GetParamsCount(activity);
            ULog.d(TAG, "luoleiluolei launch bottom current size："+(fragments == null ? 0 : fragments.size())+"; pop size: "+popFragments.size()+"; currentSize: "+AddCount + "; save: "+ saveCount);

            // For example, with 4 dialogs attached, size-MAX_SIZE = 2, so indices 0 and 1 are
            // saved and dismissed and index 2 stays. The new dialog then makes 3 again.
            if (popFragments.size() > MAX_SIZE) { // 超过MAX_SIZE个，就把最前面的关掉
                for (int i =0; i<popFragments.size()-MAX_SIZE; i++) {
                    SimpleDialogWebView webView = popFragments.get(i);
                    // 记录下参数，等待下一个机会
                    Params params = new Params();
                    params.setItem(webView.getItem());
                    params.setCallBack(webView.callBack);
                    params.setTheme(webView.getTheme());
                    SaveParams(activity, params);

                    webView.dismiss();
                }
                // After evicting, the new request is always shown and the AddCount check below is
                // skipped for this call.
                popFragments.clear();
            } else if (AddCount > MAX_SIZE) {
                // 留到下次显示
                Params params = new Params();
                // This branch runs when 3 or more dialogs have been launched but not yet created
                // their view. The new request is stored instead and shown later from
                // onDestroyView.
                params.setItem(item);
                params.setCallBack(callBack);
                params.setTheme(theme);
                SaveParams(activity, params);
                return false;
            }

            // This counter is balanced by the decrement in onCreateView once the dialog inflates.
            AddCount ++; // 总体加一

            Map<String, String> extralParams = new HashMap<String, String>();
            // Inside a live-room activity with a current room, the room id is sent twice: once
            // encoded through QueryEnCode and once in plain form. Every dialog URL also carries
            // type=dialog_window.
            if (LiveRoomShareObject.isRoomActivity(activity) && LiveRoomShareObject.getInstance().getRoom() != null) {
                extralParams.put("gallavia", QueryEnCode.base64_encode_xor(
                        "rid=" + LiveRoomShareObject.getInstance().getRoom().rid,
                        "XOR_KEY_PLACEHOLDER"));
                extralParams.put("rid", LiveRoomShareObject.getInstance().getRoom().rid);
            }
            extralParams.put("type", "dialog_window");
            // The signature is added first and theme encoding is applied to the signed URL
            // afterwards, so theme encoding sees the final query.
            String urlNew = UIUtils.addSigToUrl(item.url, extralParams);

            // 编码下，把主题色带上去
            urlNew = ThemeUtils.getInstance().encoderThemeWebUrl(urlNew);

            ULog.d(TAG, "url: "+urlNew);

            // The URL goes in through the constructor, while theme, callback, item and size are
            // set on fields before the transaction runs onCreate/onCreateView.
            final SimpleDialogWebView simpleDialogWebView = new SimpleDialogWebView(urlNew);
            simpleDialogWebView.setTheme(theme);
            simpleDialogWebView.setCallBack(callBack); // 设置回调
            simpleDialogWebView.setItem(item);

            // viewSize is expected as "<width>x<height>", such as "300x400". Any other shape, or a
            // non-numeric part, leaves the size at 0 and the dialog keeps the layout's own size.
            String size = item.viewSize;
            if (!TextUtils.isEmpty(size)) {
                String[] values = size.split("x");
                if (values != null && values.length == 2) {
                    try{
                        simpleDialogWebView.setViewSize(Integer.parseInt(values[0]), Integer.parseInt(values[1]));
                    }catch (Exception e){
                        // nothing
                    }
                }
            }

            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.add(simpleDialogWebView, TAG);
            transaction.addToBackStack(TAG);
            // commitAllowingStateLoss lets a launch happen even after the activity has saved its
            // state, at the cost of the dialog not being restored with it.
            transaction.commitAllowingStateLoss();

            int duration = -1; // 毫秒
            try{
                // item.duration is in seconds. For example, "5" gives 5000 ms. A null or
                // non-numeric value throws inside the try and leaves -1, which means no
                // auto-dismiss.
                duration = Integer.valueOf(item.duration) * 1000;
            }catch (Exception e){
                // nothing
            }
            simpleDialogWebView.setDuration(duration);

            // The delayed dismiss only acts if the dialog is still visible at that moment. A
            // dialog already closed by the user is left alone.
            if (duration > 0) { // 设置了显示的时间
                new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (simpleDialogWebView.isVisible()) {
                            try {
                                simpleDialogWebView.dismiss();
                            } catch (Exception e) {
                                // nothing
                            }
                        }
                    }
                }, duration);
            }
            return true;
        }
        return false;
    }

    /**
     * An empty constructor is kept so the fragment manager can recreate the fragment. In that case
     * only the url is brought back from saved state, in onCreate.
     */
    public SimpleDialogWebView(){
    }

    public SimpleDialogWebView(String url){
        this.url = url;
    }

    /**
     * Compares the host of the target with the host of the URL this dialog was launched with,
     * ignoring case. It returns false when either has no host or the dialog has no url.
     */
    private boolean isOriginalHost(String target) {
        String host = TextUtils.isEmpty(url) ? null : Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(target).getHost());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the two file-chooser request codes are handled here. Other results are left to
        // super.
        if (requestCode != FILECHOOSER_RESULTCODE_PIC && requestCode != FILECHOOSER_RESULTCODE_IMAGE) {
            return;
        }
        Uri result = null;
        if (resultCode == Activity.RESULT_OK) {
            // A camera result uses the Uri prepared before capture, because the camera writes to
            // EXTRA_OUTPUT. A picker result uses the Uri returned in the intent. A cancelled or
            // failed result passes null.
            result = requestCode == FILECHOOSER_RESULTCODE_IMAGE ? mOutPutFileUri : (data == null ? null : data.getData());
        }
        // Both callback styles are answered and then nulled, so one WebView request gets exactly
        // one reply. For example, a cancel gives null rather than an empty array.
        if (mUploadMsg5Plus != null) {
            mUploadMsg5Plus.onReceiveValue(result == null ? null : new Uri[]{result});
            mUploadMsg5Plus = null;
        }
        if (mUploadMsg != null) {
            mUploadMsg.onReceiveValue(result);
            mUploadMsg = null;
        }
    }

    public void setTheme(int theme) {
        this.theme = theme;
    }

    /**
     * Both values must be positive for initView to resize the WebView. Only their ratio is used,
     * not their absolute size.
     */
    public void setViewSize(int width, int height) {
        this.mWidth = width;
        this.mHeight = height;
    }

    public void setDuration(int duration) {
        this.mDuration = duration;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setCallBack(SimpleWebCallBack callBack) {
        this.callBack = callBack;
    }

    public GuangChang.Item getItem() {
        return mItem;
    }

    public void setItem(GuangChang.Item item) {
        this.mItem = item;
    }

    /**
     * Sets up the status bar for the dialog with light (non-dark) icon text. The bar is released
     * in onDestroyView.
     */
    protected void initImmersionBar() {
        ThemeUtils.getInstance().isLightTheme();
        if (getActivity() != null && getActivity() instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity)getActivity()).isLightTheme();
        }
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.statusBarDarkFont(false);
        mImmersionBar.init();
    }

    /**
     * Only the url is restored from the bundle. The theme used by setStyle is whatever the field
     * holds, which after recreation is the default style.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            url = savedInstanceState.getString("url", url);
        }
        setStyle(DialogFragment.STYLE_NORMAL, theme);
    }

    /**
     * The URL is saved so that a recreated dialog can reload the same page.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("url", url);
    }

    /**
     * Each lifecycle step is forwarded to the WebView and to page JavaScript: onResume maps to
     * onShow(), onStop to onHide() and onDestroy to onUnload().
     */
    @Override
    public void onResume(){
        super.onResume();
        onLoadWebViewResume();
        ULog.d(TAG, "onResume...");
    }

    @Override
    public void onPause(){
        super.onPause();
        onLoadWebViewPause();
        ULog.d(TAG, "onPause...");
    }
    
    @Override
    public void onStop(){
        super.onStop();
        onLoadWebViewStop();
        ULog.d(TAG, "onStop...");
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        onLoadWebViewDestory();
        // When the activity itself is finishing, its queue of saved dialogs is dropped so that no
        // stale params are kept in the static map.
        if (getActivity() != null && getActivity().isFinishing()) {
            SavePopWebParamMap.remove("" + getActivity().toString().hashCode());
        }
        ULog.d(TAG, "onDestroy...");
    }

    /**
     * WebView.onResume is invoked through reflection and any failure, including a not-yet-created
     * wv, is only printed. The page's onShow() runs only if that call succeeded.
     */
    public void onLoadWebViewResume() {
        Method m = null;
        try {
            m = wv.getClass().getMethod("onResume");
            m.invoke(wv, (Object[]) null);
            wv.loadUrl("javascript:onShow()");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onLoadWebViewPause() {
        try {
            Method m = wv.getClass().getMethod("onPause");
            m.invoke(wv, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Notifies the page that the dialog is hidden. It does nothing useful if the view was never
     * created, because the resulting exception is caught.
     */
    protected void onLoadWebViewStop() {
        try {
            wv.loadUrl("javascript:onHide()");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    protected void onLoadWebViewDestory() {
        try {
            wv.loadUrl("javascript:onUnload()");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The window is stretched to match the parent in both directions. The visible size comes from
     * the layout and the WebView size set in initView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getDialog().getWindow() != null) {
            // 设置左右无空白
            getDialog().getWindow().setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
        }

    }

    /**
     * The caller's callback is told about every dismiss, whether from a tap outside, a page close
     * link, a timer or an event. onDestroyView later sets the callback to null.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (callBack != null) {
            callBack.dialogDismiss();
        }
    }

    /**
     * Runs once per view creation. This is where a launched dialog stops counting as pending.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup containter,
                             Bundle savedInstanceState) {
        initImmersionBar();
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.frag_dialog_webview, null);
        initView(v);

        // If the view is never created, for example when the transaction is lost, AddCount stays
        // raised and later launches may be parked.
        AddCount --; // 自己新建的Dialog的时候，统计少一个。（因为新建一个SimpleDialogWebview的时候AddCount就加一了）

        // Registered here and unregistered in onDestroyView, so the event handlers below only run
        // while the view exists.
        EventBus.getDefault().register(this);

        return v;
    }

    /**
     * 注销订阅事件，并在没有其它SimpleDialogWebView时展示保存的弹窗
     */
    @Override
    public void onDestroyView() {
        // The item and callback are cleared before the relaunch check. Any params needed later
        // were already saved at eviction time.
        super.onDestroyView();
        EventBus.getDefault().unregister(this);

        if (mImmersionBar != null) {
            mImmersionBar.destroy();
        }
        this.mItem = null;
        this.callBack = null;
        // Only one saved request is relaunched per destroyed dialog. The rest stay stacked until
        // the next dialog of this type closes with none left.
        if (getActivity() != null && getActivity().getSupportFragmentManager() != null) {
            List<Fragment> fragments = null;
            boolean isNeedShow = true; // 如果关闭后没有SimpleDialogWebview，才检查是否要展示暂停Dialog
            fragments = getActivity().getSupportFragmentManager().getFragments();
            if (fragments != null) {
                for (Fragment fragment : fragments) {
                    if (fragment instanceof SimpleDialogWebView) {
                        isNeedShow = false;
                    }
                }
            }
            if (isNeedShow) { // 检查是否有暂停的类型
                Params params = PopParams(getActivity());
                if (params != null) {
                    // The relaunch goes through launch() again, so it gets a freshly signed URL
                    // and is subject to the same limits.
                    launch(getActivity(), params.getItem(), params.getTheme(), params.getCallBack());
                }
            }
        }
    }

    /**
     * Builds the WebView, its size and settings, the JS bridge and its Chrome and view clients. It
     * also loads the URL, or a bundled page when the URL is empty.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initView(ViewGroup v) {
        // A tap on the content area outside the WebView closes the dialog.
        v.findViewById(R.id.content).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        wv = (ProgressWebView) v.findViewById(R.id.webview);

        wv.setScrollType(scrollType == null ? ProgressWebView.ScrollType.ALL : scrollType);
        // Width is fixed at 80% of the display and height follows the requested ratio using
        // integer math. For example, on a 1080 px display with "300x400", the width is 864 and the
        // height is 864*400/300 = 1152.
        if (mWidth > 0 && mHeight > 0) { // 调整View的大小
            android.view.ViewGroup.LayoutParams layoutParams = wv.getLayoutParams();
            layoutParams.width = (int)(UIUtil.getDisplayWidth(getActivity()) * 0.8);
            layoutParams.height = layoutParams.width * mHeight / mWidth;
            wv.setLayoutParams(layoutParams);
        }
        setUpWebViewDefaults(wv);

        if (TextUtils.isEmpty(url)) {
            wv.loadUrl(getResources().getString(R.string.setting_about_html_path));
        } else {
            wv.loadUrl(url, URLUtils.getHttpHeaders());
        }
        // The bridge is added after the first loadUrl, and shouldOverrideUrlLoading later adds or
        // removes it depending on whether the next http link stays on the launch host.
        wv.addJavascriptInterface(new JSObject(), "jsObject");
        wv.setHorizontalScrollBarEnabled(false);
        wv.setHorizontalFadingEdgeEnabled(false);
        wv.setHorizontalScrollbarOverlay(false);
        wv.setVerticalScrollBarEnabled(false);
        wv.setVerticalFadingEdgeEnabled(false);
        wv.setVerticalScrollbarOverlay(false);
        wv.getSettings().setTextZoom(100);
        // Transparency is set here and again in onPageFinished, because the page can paint over
        // the background when it loads.
        wv.setBackgroundColor(Color.TRANSPARENT); // 设置透明，防止闪白
        wv.getBackground().setAlpha(0); // 设置透明

        wv.setWebChromeClient(new WebChromeClient(){

            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                wv.onProgressChanged(progress);
            }

            // State for full-screen custom views such as video. It records where the WebView sat
            // in its parent so it can be put back.
            private View mCustomView;
            private ViewGroup mCustomParent;
            private int mWebViewIndex;

            // Puts the WebView back at its old index in the same parent. It does nothing if no
            // custom view is showing.
            @Override
            public void onHideCustomView() {
                if (mCustomView != null && mCustomParent != null) {
                    mCustomParent.removeView(mCustomView);
                    mCustomParent.addView(wv, mWebViewIndex);
                    mCustomView = null;
                }
            }

            // Swaps the WebView out for the full-screen view in the same parent, which assumes wv
            // has a ViewGroup parent. The callback is not stored.
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                ViewGroup vg = (ViewGroup) wv.getParent();
                ULog.d("WidgetChromeClient", "rong debug Ex: " + vg.getClass().getName());
                mCustomParent = vg;
                mWebViewIndex = vg.indexOfChild(wv);
                mCustomView = view;
                vg.removeView(wv);
                vg.addView(view, new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
            }

            // These overloads are not declared by WebChromeClient and override nothing. The page's
            // acceptType and capture hints are ignored: two of them always ask for images and the
            // two-argument one asks for any type.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMsg = uploadMsg;
                showOptions("image/*", "File Chooser");
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                mUploadMsg = uploadMsg;
                showOptions("*/*", "File Browser");
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUploadMsg = uploadMsg;
                showOptions("image/*", "File Chooser");
            }

            // Returning true tells the WebView the chooser is handled here, so filePathCallback
            // must later receive a value. This happens in onActivityResult or in the showOptions
            // branches.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                mUploadMsg5Plus = filePathCallback;
                showOptions("image/*", "File Chooser");
                return true;
            }

            // Marks that the page has a title, which enables the background reset in
            // onPageFinished.
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                ULog.out("onReceivedTitle:" + title);
                hasReceivedTitle = true;
            }

            // Alerts are shown as a long toast instead of a dialog. Cancelling the result and
            // returning true lets the page's script continue without the default alert.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Toaster.showLong(getActivity(), message);
                result.cancel();
                return true;
            }

        });

        // Handles links, errors and page events for pages loaded in this dialog.
        wv.setWebViewClient(new WebViewClient() {

            // The background is cleared right away and once more 200 ms later, but the second time
            // only if the dialog is still showing, so no work is done on a closed dialog.
            @Override
            public void onPageFinished(WebView view, String url) {
                ULog.d(TAG, "onPageFinished: "+url + "; hasReceivedTital: "+hasReceivedTitle);
                if (hasReceivedTitle) {
                    wv.setBackgroundColor(Color.TRANSPARENT); // 设置透明
                    wv.getBackground().setAlpha(0); // 设置透明
                    wv.getBackground().invalidateSelf();
                    wv.invalidate();

                    wv.postDelayed(new Runnable() { // 延时再设置一下透明背景

                        @Override
                        public void run() {
                            if (getDialog() != null && getDialog().isShowing()) {
                                wv.setBackgroundColor(Color.TRANSPARENT); // 设置透明
                                wv.getBackground().setAlpha(0); // 设置透明
                                wv.getBackground().invalidateSelf();
                                wv.invalidate();
                            }
                        }
                    }, 200);
                }
            }

            // currentUrl tracks the page being loaded. It is also updated for every overridden
            // link.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                currentUrl = url;
                ULog.d(TAG, "onPageStarted: "+url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书有问题的时候不继续加载
                handler.cancel();
            }

            // Always returns true, so the WebView never navigates by itself. Every link either
            // becomes an in-app action, is loaded again here with the app's headers, or is handed
            // to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                ULog.out("shouldOverrideUrlLoading."+"url:"+url);
                currentUrl = url;
                if (!TextUtils.isEmpty(url) && url.indexOf("gallavia://") == 0) {
                    url = url.replaceFirst("gallavia://", "http://");
                    // 执行当前应用的内部通讯逻辑
                    GuangChang.Item item = URLUtils.parseUrlToItem(url);
                    // A close item dismisses this dialog. Otherwise the interceptor gets the first
                    // chance to handle it, and anything left over goes to the generic entry
                    // handler.
                    if (item != null && item.isClose) {
                        dismissAllowingStateLoss();
                        return true;
                    }
                    if (item != null && GuangchangCommentIntecepter.process(getActivity(), item)) {
                        return true;
                    }

                    if (item != null) {
                        UIUtils.GuangChangItemEntryReal(getActivity(), item, true, false);
                    }
                    return true;
                }
                if(url.startsWith("http")){
                    // The JS bridge is only attached while navigating within the host of the
                    // launch URL, and it is removed when a link leads to another host.
                    if (isOriginalHost(url)) {
                        wv.addJavascriptInterface(new JSObject(), "jsObject");
                    } else {
                        wv.removeJavascriptInterface("jsObject");
                    }
                    view.loadUrl(url, URLUtils.getHttpHeaders());
                }else{
                    // Non-http schemes such as tel: or market: open in whatever app handles them.
                    // When no app handles the scheme, the exception is swallowed and the link is
                    // dropped.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try{
                        startActivity(intent);
                    }catch(Exception e){
                        // nothing
                    }
                }
                return true;
            }
        });

        wv.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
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

    /**
     * Turns on JavaScript, file and content access, multiple windows and autoplay, and always
     * loads pages without the HTTP cache. API-level guards keep each setter to the releases that
     * provide it.
     */
    private void setUpWebViewDefaults(WebView webView) {
        WebSettings settings = webView.getSettings();

        // Enable Javascript
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptEnabled(true);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO){
            settings.setPluginState(WebSettings.PluginState.ON);
        }
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);

        settings.setDefaultTextEncodingName("UTF-8");
        // The suffix is added directly with no separating space, so the page sees it as part of
        // the last user-agent token.
        String userAgent = settings.getUserAgentString() + "I am gallavia";
        settings.setUserAgentString(userAgent);

        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(false);
        settings.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.NORMAL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setAllowContentAccess(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(true);
        }

        // Enable multiple windows
        settings.setSupportMultipleWindows(true);
        settings.setMediaPlaybackRequiresUserGesture(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    /**
     * Shows the item list from R.array.alert_upload_pic_item. Index 0 opens a picker for the given
     * MIME type and index 1 opens the camera. The type argument is used only by index 0.
     */
    public void showOptions(String type, final String title) {
        MMAlert.showAlertListView(getActivity(), "请选择:", getResources().getStringArray(R.array.alert_upload_pic_item), null, Boolean.TRUE, new MMAlert.OnAlertSelectId() {

            @Override
            public void onClick(int whichButton) {
                switch (whichButton) {
                    case 0: {
                        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                        i.addCategory(Intent.CATEGORY_OPENABLE);
                        i.setType(type);
                        startActivityForResult(Intent.createChooser(i, title), FILECHOOSER_RESULTCODE_PIC);

                        break;
                    }

                    // Without the camera permission, a request is started and the Lollipop-style
                    // callback is answered with null at once. The camera is not opened in the same
                    // tap.
                    case 1: {
                        if (!RequestPermissionUtils.hasPermission(getContext(), Manifest.permission.CAMERA)) {
                            RequestPermissionUtils.RequestPermission(getActivity(), new String[]{Manifest.permission.CAMERA}, new boolean[]{true}, 100);
                            if (mUploadMsg5Plus != null) {
                                mUploadMsg5Plus.onReceiveValue(null);
                                mUploadMsg5Plus = null;
                            }
                        } else {
                            Intent i = new Intent(
                                    MediaStore.ACTION_IMAGE_CAPTURE);
                            // The photo goes into a folder under external storage, named by the
                            // current time in milliseconds. Its Uri is remembered for
                            // onActivityResult.
                            String path = Environment.getExternalStorageDirectory().toString() + "/" + "aaaa".toString();
                            File folder = new File(path);

                            if (!folder.exists()) {
                                folder.mkdirs();
                            }

                            File f = new File(folder,
                                    System.currentTimeMillis() + ".jpg");
                            mOutPutFileUri = FileUtils.getUriForFile(f);

                            i.putExtra(MediaStore.EXTRA_OUTPUT,
                                    mOutPutFileUri);
                            startActivityForResult(i,
                                    FILECHOOSER_RESULTCODE_IMAGE);
                        }
                        break;
                    }

                    // The selection id 101 answers a pending Lollipop-style chooser with null.
                    case 101: {
                        if (mUploadMsg5Plus != null) {
                            mUploadMsg5Plus.onReceiveValue(null);
                            mUploadMsg5Plus = null;
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }

    /**
     * This returns true only after the dialog has been created and while its window is on screen.
     */
    public boolean isShowIng() {
        return getDialog() != null && getDialog().isShowing();
    }

    /**
     * Runs on the main thread because wv.loadUrl must be called there. It only calls the page when
     * the view exists and the fragment is visible.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void cancelRealNameAuthSuccessedEvent(CancelRealNameAuthSuccessedEvent event) {
        // 接收到取消实名认证成功的消息的时候，通知网页
        if (wv != null && isVisible()) {
            String url = "javascript:cancelRealNameAuthSuccessed()";
            wv.loadUrl(url);
        }
    }

    /**
     * Any posted WebDialogFinishEvent closes every registered dialog of this type, not just one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWebDialogFinishEvent(WebDialogFinishEvent event) {
        dismissAllowingStateLoss();
    }
}
