/*
 * Dialog that hosts a JavaScript-enabled WebView taken from a shared layout. The anonymous
 * WebViewClient forwards page events to protected hooks, so a subclass overrides those hooks
 * instead of replacing the client. Page loads that hit an SSL error are cancelled, and callers
 * start a page with load(url).
 */
package cn.symetix.gallavia.room.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.symetix.gallavia.R;

public abstract class AbsWebDialog extends AbsBaseDialog {

    public AbsWebDialog(Context context) {
        super(context);
    }

    /**
     * This field shadows the base root_view: init points this one at the R.id.root_view child,
     * while AbsBaseDialog's field keeps the inflated layout root.
     */
    protected View root_view;
    protected WebView webview;

    public void load(String url) {
        // Halts any page still loading before the new URL starts.
        webview.stopLoading();
        webview.loadUrl(url);
    }

    @Override
    protected void init(Window window) {
        // init runs from the AbsBaseDialog constructor, so these fields are set before this
        // class's constructor body runs; they have no initializers, so the values set here are
        // kept.
        super.init(window);

        root_view = findViewById(R.id.root_view);

        webview = (WebView) findViewById(R.id.webview);

        WebSettings set = webview.getSettings();
        set.setJavaScriptEnabled(true);

        // Page scripts reach this dialog's @JavascriptInterface methods as window.gallavia.
        webview.addJavascriptInterface(this, "gallavia");
        webview.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return AbsWebDialog.this.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                AbsWebDialog.this.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                AbsWebDialog.this.onPageFinished(view, url);
            }

        });
    }

    public WebView getWebview() {
        return webview;
    }

    /**
     * Returning false lets the WebView load the URL itself; a subclass returns true to handle it
     * instead.
     */
    protected boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    protected void onPageFinished(WebView view, String url) {}

    protected void onPageStarted(WebView view, String url, Bitmap favicon) {}

    @Override
    protected int getViewRes() {
        return R.layout.dialog_webview;
    }

}
