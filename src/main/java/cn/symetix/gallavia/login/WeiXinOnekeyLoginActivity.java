/*
 * Shows a WeChat one-tap login screen that requires an agreement checkbox before login starts.
 * Tapping the login button runs check(). When the box is unchecked, check() shakes the agreement
 * row and shows a tip that a three-second RxJava timer hides again; the timer is kept in mDelay so
 * it can be cancelled. The privacy and agreement links open SettingAboutActivity with a configured
 * URL and a page bundled with the app. Login itself logs a begin event, checks that WeChat is
 * installed and calls doLogin.
 */
package cn.symetix.gallavia.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.ui.SettingAboutActivity;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.requestobjs.TimeEvent;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.utils.Toaster;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class WeiXinOnekeyLoginActivity extends BaseWeiXinLoginActivity {

    @BindView(R.id.ac_ruler_layout)
    View acRulerLayout;
    @BindView(R.id.check_ruler_tips)
    View checkRulerTips;

    private Disposable mDelay = null;

    /**
     * REORDER_TO_FRONT brings an existing instance of this screen to the top instead of stacking
     * another one.
     */
    public static void launche(Activity mContext) {
        Intent intent = new Intent(
                new Intent(mContext, WeiXinOnekeyLoginActivity.class));
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        mContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weixinonekeylogin);
        // Binding fills acRulerLayout and checkRulerTips and wires the @OnClick handler to its
        // four views.
        ButterKnife.bind(this);
    }

    @OnClick({R.id.login_layout_weixin, R.id.login_close_tv,
            R.id.privacy_tip, R.id.resetting_password_btn})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_close_tv:
                finish();
                break;
            case R.id.login_layout_weixin:
                // Login does not start until the agreement box is ticked.
                if (!check()) {
                    return;
                }
                startLogin();
                break;
            case R.id.privacy_tip:
                // Each link passes a title, a URL from UrlConfig, false, and a path to a page
                // bundled in the app's assets.
                SettingAboutActivity.launch(this,
                        getString(R.string.setting_privacy_tip),
                        UrlConfig.getConfigUrl("common_privacy"),
                        false,
                        "file:///android_asset/html/privacy.html");
                break;
            case R.id.resetting_password_btn:
                SettingAboutActivity.launch(this,
                        getString(R.string.setting_default_agreement),
                        UrlConfig.getConfigUrl("common_acallow"),
                        false,
                        "file:///android_asset/html/agreement.html");
                break;
            default:
                break;
        }

    }

    protected void startLogin() {
        LoginPostEvent.shareInstance().addEvent(new TimeEvent(
                "re_third", "begin",
                "weixin"));

        IWXAPI api = WXAPIFactory.createWXAPI(
                KShareApplication.getInstance(), "YOUR_WEIXIN_APP_ID", true);

        api.registerApp("YOUR_WEIXIN_APP_ID");

        // Unlike the transparent variant, a missing WeChat only shows a toast and leaves this
        // screen open.
        if (!api.isWXAppInstalled()) {
            Toaster.showLongAtCenter(
                    WeiXinOnekeyLoginActivity.this, "请安装微信,再进行登录！");
            return;
        }

        // 3 is the WeiXin login platform
        doLogin(3);

        MobclickAgent.onEvent(WeiXinOnekeyLoginActivity.this,
                "register_by_weixin");
    }

    /**
     * Returns true when the agreement box is checked; otherwise it shakes the agreement row, shows
     * the tip and returns false.
     */
    private boolean check() {
        CheckBox checkBox = (CheckBox) findViewById(R.id.checkBox);
        if (!checkBox.isChecked()) {
            Animation anim = AnimationUtils.loadAnimation(
                    this, R.anim.shake);
            acRulerLayout.startAnimation(anim);
            showCheckTips();
            return false;
        }
        return true;
    }

    private void showCheckTips() {
        // A previous hide timer is disposed first, so repeated taps restart the full three seconds
        // instead of hiding the tip early.
        Disposable disposable = mDelay;
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            mDelay = null;
        }
        Animation anim = AnimationUtils.loadAnimation(
                this, R.anim.alpha_in);
        checkRulerTips.setAnimation(anim);
        checkRulerTips.setVisibility(View.VISIBLE);
        // The timer runs on the io scheduler, but its result is observed on the main thread, which
        // is where the view must be changed.
        mDelay = Observable.timer(3, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        if (checkRulerTips != null) {
                            Animation anim = AnimationUtils.loadAnimation(KShareApplication.getInstance(), R.anim.alpha_out);
                            checkRulerTips.setAnimation(anim);
                            checkRulerTips.setVisibility(View.GONE);
                        }
                    }
                });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing the pending timer keeps its callback from touching views after the activity is
        // destroyed.
        Disposable disposable = mDelay;
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
