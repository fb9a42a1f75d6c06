/*
 * Invisible activity that starts WeChat login as soon as it is created: it logs a begin event,
 * then either closes with a toast when WeChat is not installed or hands off to doLogin and records
 * an analytics event.
 */
package cn.symetix.gallavia.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.requestobjs.TimeEvent;
import com.garretra.kshare.utils.Toaster;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

public class TransparentWxLoginActivity extends BaseWeiXinLoginActivity {
    
    public static void launche(Activity mContext) {
        Intent intent = new Intent(mContext, TransparentWxLoginActivity.class);
        mContext.startActivity(intent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window is made nearly transparent and given zero size before super.onCreate, so
        // nothing visible appears while login runs.
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.alpha = 0.01f;
        wl.width = 0;
        wl.height = 0;
        window.setAttributes(wl);
        super.onCreate(savedInstanceState);
        startLogin();
    }
    
    protected void startLogin() {
        LoginPostEvent.shareInstance().addEvent(            
                new TimeEvent("re_third", "begin", "weixin"));
    
        IWXAPI api = WXAPIFactory.createWXAPI(KShareApplication.getInstance(), "YOUR_WEIXIN_APP_ID", true);
        
        api.registerApp("YOUR_WEIXIN_APP_ID");
        // Without WeChat the activity finishes at once, since it has no interface of its own.
        if (!api.isWXAppInstalled()) {
                Toaster.showLongAtCenter(TransparentWxLoginActivity.this, "请安装微信,再进行登录！");
                finish();
                return;
        }
        
        // 3 is the WeiXin login platform
        doLogin(3);
        
        MobclickAgent.onEvent(TransparentWxLoginActivity.this, "register_by_weixin");
    }
}
