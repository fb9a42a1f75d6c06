/*
 * Standalone activity that shows one web page under a header with a back button and a title. The
 * launch overloads put title, url, a hardware-rendering flag and an optional fallback URL into the
 * intent. onCreate reads them, passes url through ThemeUtils.encoderThemeWebUrl, and then initView
 * configures the WebView. A failed main-frame load switches to the fallback URL and SSL errors
 * cancel the load. Any link the page navigates to is handed to an external ACTION_VIEW activity
 * instead of loading inline.
 */
package cn.symetix.gallavia.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.gallavia.blackbeauty.utils.ThemeUtils;
import cn.symetix.gallavia.R;

public class PrivacyWebView extends Activity implements View.OnClickListener {
    /**
     * Hardware rendering is the default and no fallback URL is set.
     */
    public static void launch(Context context, String title, String url) {
        launch(context, title, url, true);
    }

    public static void launch(Context context, String title, String url, boolean isHardware) {
        Intent intent = new Intent(context, PrivacyWebView.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("isHardware", isHardware);
        context.startActivity(intent);
    }

    /**
     * failUrl is loaded after a main-frame load fails; null or empty disables that fallback.
     */
    public static void launch(Context context, String title, String url, boolean isHardware, String failUrl) {
        Intent intent = new Intent(context, PrivacyWebView.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("isHardware", isHardware);
        intent.putExtra("fail_url", failUrl);
        context.startActivity(intent);
    }

    private WebView wv;
    private String title = null;
    private String url = null;
    private String failUrl = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frag_privacy_web_view);
        /** 取得Intent传递的数据 */
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        // The empty check in initView runs on this encoded value, not on the raw extra.
        url = ThemeUtils.getInstance().encoderThemeWebUrl(url);
        failUrl = getIntent().getStringExtra("fail_url");
        initView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.head_left_btn) {
            finish();
        }
    }

    protected void initView() {
        initHeadView();
        wv = (WebView) findViewById(R.id.webview);
        wv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Software layering is applied only when the caller passed false; a missing extra counts
        // as true.
        if (!getIntent().getBooleanExtra("isHardware", true)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }
        WebSettings settings = wv.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);

        // 设置可以支持缩放
        settings.setSupportZoom(true);
        // 设置出现缩放工具
        settings.setBuiltInZoomControls(true);
        settings.setDefaultTextEncodingName("UTF-8");
        // With no URL, the page named by the setting_about_html_path string resource is shown.
        if (TextUtils.isEmpty(url)) {
            wv.loadUrl(getResources().getString(R.string.setting_about_html_path));
        } else {
            wv.loadUrl(url);
        }
        wv.setBackgroundColor(Color.TRANSPARENT);
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // This overload is called only on API 23 and later. Subresource errors are
                // ignored, and the comparison with the current URL stops the fallback from being
                // reloaded when failUrl itself fails.
                if (request.isForMainFrame() && !TextUtils.isEmpty(failUrl) && !view.getUrl().equals(failUrl))
                    wv.loadUrl(failUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error aborts the load instead of proceeding.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation goes to whatever app handles ACTION_VIEW for the URL. Returning
                // true keeps the WebView from loading it, and a missing handler is swallowed.
                Intent intent
                        = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (Exception e) {

                }
                return true;
            }


        });
    }

    /**
     * The title falls back to the setting_default_about string when none was passed.
     */
    public void initHeadView() {
        findViewById(R.id.head_left_btn).setOnClickListener(this);
        if (!TextUtils.isEmpty(title)) {
            ((TextView) findViewById(R.id.head_title_tv)).setText(title);
        } else {
            ((TextView) findViewById(R.id.head_title_tv)).setText(getResources().getString(R.string.setting_default_about));
        }

    }

}
