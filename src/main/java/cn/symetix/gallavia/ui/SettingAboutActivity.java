/*
 * Shows a web page in a full-screen WebView under a title bar, launched with intent extras for the
 * title, url, hardware flag and fallback url. onCreate reads those extras and runs the url through
 * ThemeUtils, then initView builds the header and sets up and loads the WebView. When the main
 * frame fails to load, the fallback page is loaded. SSL errors cancel the load, and every link the
 * page opens is handed to another app instead.
 */
package cn.symetix.gallavia.ui;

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

import com.garretra.kshare.KShareApplication;

public class SettingAboutActivity extends BaseFragmentActivity implements View.OnClickListener {
    
    
    /**
     * 跳转页面
     * 
     * @param context
     */

    public static void launch(Context context,String name,String url) {
        // Hardware rendering stays on by default, and no fallback url is set.
        launch(context, name, url, true);
    }
    
    public static void launch(Context context,String name,String url, boolean ishardware) {
        Intent intent = new Intent(context, SettingAboutActivity.class);
        intent.putExtra("title", name);
        intent.putExtra("url", url);
        intent.putExtra("isHardware", ishardware);
        context.startActivity(intent);
    }
    
    /**
     * fail_url is loaded instead when the main page fails; see onReceivedError in initView.
     */
    public static void launch(Context context,String name,String url,boolean ishardware,String fail_url) {
    	Intent intent = new Intent(context, SettingAboutActivity.class);
    	intent.putExtra("title", name);
    	intent.putExtra("url", url);
    	intent.putExtra("isHardware", ishardware);
    	intent.putExtra("fail_url", fail_url);
    	context.startActivity(intent);
    }
    
    private WebView wv;
    private String title = null;
    private String url = null;
    private String failUrl = null;
    
    /*
     * 生命周期 onCreate()
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The application's isInitData flag is raised only while super.onCreate runs and lowered
        // again afterwards, and only if it was false on entry. If it was already true, it is left
        // as it is.
        boolean isInitData = false;
        if(!KShareApplication.getInstance().isInitData)
        {
            isInitData = KShareApplication.getInstance().isInitData = true;
        }
    
        super.onCreate(savedInstanceState);

        if(isInitData)
        {
            KShareApplication.getInstance().isInitData = !isInitData;
        }
            
        
        setContentView(R.layout.frag_about_view);
        this.title = getIntent().getStringExtra("title");
        this.url = getIntent().getStringExtra("url");
        // The raw extra is replaced by ThemeUtils' result, so the empty check in initView tests
        // the changed value.
        this.url = ThemeUtils.getInstance().encoderThemeWebUrl(url);
        this.failUrl = getIntent().getStringExtra("fail_url");
        initView();
    }

    /*
     * 单击响应事件
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_header_left:
            finish();
            break;
        }
    }

    /*
     * 初始化界面
     */
    protected void initView() {
        initHeadView();
        wv = (WebView) findViewById(R.id.webview);
        wv.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // A missing extra counts as true, so only an explicit false forces a software layer.
        boolean isHardware = getIntent().getBooleanExtra("isHardware", true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && !isHardware) {
            wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        
        WebSettings settings = wv.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDefaultTextEncodingName("UTF-8");
        // A null or empty url falls back to the page path held in the string resources.
        if(TextUtils.isEmpty(url)){
            wv.loadUrl(this.getResources().getString(R.string.setting_about_html_path));
        } else {
            wv.loadUrl(url);
        }
        wv.setBackgroundColor(Color.TRANSPARENT);
        
        wv.setWebViewClient(new WebViewClient(){

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                    WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Failures of subresources are ignored. The check against the current url stops an
                // endless reload loop if the fallback page itself fails.
                if(request.isForMainFrame() && !TextUtils.isEmpty(failUrl) && 
                		!view.getUrl().equals(failUrl)){
                	wv.loadUrl(failUrl);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                    SslError error) {
                // 证书错误时不继续加载
                handler.cancel();
            }

            
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation, including ones the page starts itself, is sent out as an
                // ACTION_VIEW intent. Returning true keeps the WebView on its current page, and a
                // failed start, such as when no app matches, is silently dropped.
                Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                try {
                startActivity(intent);                    
                } catch (Exception e){}
                return true;
            }
        });

    }

    
    /*
     * 初始化头部
     */
    public void  initHeadView(){
        // Called before the WebView is set up. An empty title falls back to the default about
        // string.
        findViewById(R.id.title_header_left).setOnClickListener(this);
        if(TextUtils.isEmpty(title)){
            ((TextView) findViewById(R.id.title_header_text)).setText(this.getResources().getString(R.string.setting_default_about));
        } else {
            ((TextView) findViewById(R.id.title_header_text)).setText(title);
        }
    }
}
