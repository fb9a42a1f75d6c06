/*
 * Runs the login screen and decides which login option to feature from a type forced through the
 * intent, or else from the type saved after the last successful login. Every login button first
 * requires the agreement checkbox to be ticked. Social logins go through ThirdLoginHandler. The
 * phone button opens the one-key SDK authorization page and falls back to EnterPhoneActivity. Both
 * paths report to the shared requestListener, whose success cases call loginSuccess; after a
 * database check, loginSuccessOnDBCheck broadcasts, starts follow-up work, notifies the bound
 * MessageCenter, saves the login type and finishes. A single mDelay field holds whichever
 * three-second hide timer is pending, for the checkbox tip or the one-key privacy hint.
 */
package cn.symetix.gallavia.login;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.TextView;

import barlibrary.ImmersionBar;

import cn.gallavia.blackbeauty.base.ui.BaseActivity;
import cn.gallavia.blackbeauty.login.activity.EnterPhoneActivity;
import cn.gallavia.blackbeauty.login.fragment.EnterPhoneFragment;
import cn.gallavia.blackbeauty.login.util.ZcUtil;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.db.DBManager;
import cn.symetix.gallavia.login.onekey.ConfigUtils;
import cn.symetix.gallavia.messagecenter.MessageCenter;
import cn.symetix.gallavia.ui.SettingAboutActivity;
import cn.symetix.gallavia.ui.SimpleWebView;
import cn.symetix.gallavia.ui.UnRegisterLoginTipActivity;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.ActionListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.RecorderConfig;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.ThirdConfig;
import com.garretra.kshare.requestobjs.TimeEvent;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.service.UpdateNotifyService;
import com.garretra.kshare.thirdblog.SnsService;
import com.garretra.kshare.thirdblog.ThirdLoginHandler;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * Login activity that also serves as the click listener for every control wired in initView, so
 * each button's behaviour lives in one switch in onClick.
 */
public class LoginByThirdActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Preference key under which loginSuccessOnDBCheck stores account_type; onCreate reads it back
     * to choose the featured login layout.
     */
    private static final String LAST_LOGIN_TYPE = "__login_type";
    private static final String TAG = "LoginByThirdActivity";
    public static final int PROGRESS = 0;
    public static final int SINA_ACCOUNT_EXCHANGE = 201;
    /**
     * Request object created in initData and reused for every attempt; it is handed to
     * ThirdLoginHandler and to the one-key call, and loginSuccessOnDBCheck later reads isNewUser,
     * mOAuthUserInfo and account_type from it.
     */
    Account account;
    private ProgressLoadingDialog dialog;
    private String forceLoginTypeStr;
    private View checkRulerTips ;
    private View acRulerLayout;
    /**
     * Pending hide timer; any live one is disposed before a new tip is shown, so an older timer
     * cannot hide a tip that was just shown again.
     */
    Disposable mDelay = null;

    public static void launch(Context context) {
        launch(context,false,"未知");
    }

    public static void launch(Context context,String from) {
        launch(context, false,from);
    }

    /**
     * forceLoginType takes precedence over the saved last login type in onCreate; no task flag is
     * added, so the context must be one that can start activities directly.
     */
    public static void launchBySelectLoginType(Context context,String forceLoginType) {
        Intent intent = new Intent(context, LoginByThirdActivity.class);
        intent.putExtra("from","未知");
        intent.putExtra("forceLoginType",forceLoginType);
        context.startActivity(intent);
    }


    /**
     * FLAG_ACTIVITY_NEW_TASK is only added on request, which Android requires when the context is
     * not an Activity; a null from is replaced by the same default label the shorter overloads
     * use.
     */
    public static void launch(Context context, boolean newTask,String from) {
        Intent intent = new Intent(context, LoginByThirdActivity.class);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("from",from == null ? "未知" : from);
        context.startActivity(intent);
    }

    protected ImmersionBar mImmersionBar;

    /**
     * Status bar icons turn dark when isLightTheme is true; the bar is released again in
     * onDestroy.
     */
    protected void initImmersionBar() {
        //设置共同沉浸式样式
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.statusBarDarkFont(isLightTheme());
        mImmersionBar.init();
    }

    private MessageCenter.MessageCenterBinder mMessageCenterBinder;

    /**
     * Keeps the MessageCenter binder only while connected; it is cleared on disconnect so
     * loginSuccessOnDBCheck skips ChangeUser instead of calling a dead binder.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mMessageCenterBinder = (MessageCenter.MessageCenterBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mMessageCenterBinder = null;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_by_third_v3);
        String forceLoginType = getIntent().getStringExtra("forceLoginType");
        String lastLoginType;
        // A non-empty forced type wins over the saved preference; an empty or missing extra falls
        // back to the stored value.
        if(TextUtils.isEmpty(forceLoginType)){
            lastLoginType = PreferencesUtils.loadPrefString(this, LAST_LOGIN_TYPE);
        }else{
            lastLoginType = forceLoginType;
        }

        int layoutId;
        // Type-to-layout mapping: "weixin" and "weixin_code" both select the WeChat view, while
        // any unknown or empty value, including a first launch with nothing saved, selects the
        // phone view.
        if(!TextUtils.isEmpty(lastLoginType)) {
            switch (lastLoginType) {
                case "sina":
                    layoutId = R.layout.view_login_type_weibo;
                    break;
                case "qq_login":
                    layoutId = R.layout.view_login_type_qq;
                    break;
                case "weixin":
                case "weixin_code":
                    layoutId = R.layout.view_login_type_weixin;
                    break;
                default:
                    layoutId = R.layout.view_login_type_phone;
                    break;
            }
        }else{
            layoutId = R.layout.view_login_type_phone;
        }
        ViewGroup rootView = findViewById(R.id.login_type_layout);
        // The chosen view is attached before initView runs, so its lookups also search the
        // inserted layout.
        rootView.addView(View.inflate(this,layoutId,null));
        initImmersionBar();
        initView();
        initData();

        //绑定消息中心
        Intent intent = new Intent(this, MessageCenter.class);
        // Bound with BIND_AUTO_CREATE so the service starts if needed; the binding is released in
        // onDestroy.
        bindService(intent,mServiceConnection,Context.BIND_AUTO_CREATE);
        String from = getIntent().getStringExtra("from");
        // Records the page-open event tagged with the caller's from value.
        LoginPostEvent.shareInstance().addEvent(new TimeEvent("re_page","open",from));


    }

    @Override
    public void onResume() {
        super.onResume();
        // If the session is no longer anonymous when this screen comes back to the foreground, the
        // success path runs and the screen closes.
        if(!Session.getCurrentAccount().isAnonymous()){
            loginSuccess();
        }
    }

    @Override
    public void onDestroy() {
        unbindService(mServiceConnection);
        // The one-key manager is a singleton, so its listeners are cleared here to stop it from
        // calling back into a destroyed activity.
        OneKeyLoginManager.getInstance().setActionListener(null);
        OneKeyLoginManager.getInstance().setPrivacyOnClickListener(null);
        if (mImmersionBar != null) {
            mImmersionBar.destroy();
        }
        super.onDestroy();
    }

    protected void initView() {
        findViewById(R.id.login_close_btn).setOnClickListener(this);
        findViewById(R.id.login_layout_sina).setOnClickListener(this);
        findViewById(R.id.login_layout_qq).setOnClickListener(this);
        findViewById(R.id.login_layout_weixin).setOnClickListener(this);
        findViewById(R.id.login_layout_phone).setOnClickListener(this);
        findViewById(R.id.resetting_password_btn).setOnClickListener(this);
        findViewById(R.id.privacy_tip).setOnClickListener(this);
        findViewById(R.id.checkbox_layout).setOnClickListener(this);
        acRulerLayout = findViewById(R.id.ac_ruler_layout);
        checkRulerTips=findViewById(R.id.check_ruler_tips);
    }


    protected void initData() {
        account = new Account();
        // Only one loading dialog exists per screen; doLogin and requestListener show and cancel
        // it and check isShowing first to avoid double calls.
        dialog = new ProgressLoadingDialog(this, "loading...");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.checkbox_layout:
                // Tapping anywhere in the row toggles the checkbox through performClick, so
                // check() reads the same state as a direct tap.
                findViewById(R.id.checkBox).performClick();
                break;
            case R.id.privacy_tip:
                // Opens the privacy page with both the configured URL and a bundled asset page;
                // the agreement button below does the same with its own pair.
                SettingAboutActivity.launch(this, getString(R.string.setting_privacy_tip), UrlConfig.getConfigUrl("common_privacy"), false,"file:///android_asset/html/privacy.html");
                break;
            case R.id.resetting_password_btn:
                SettingAboutActivity.launch(this, getString(R.string.setting_default_agreement), UrlConfig.getConfigUrl("common_acallow"), false,"file:///android_asset/html/agreement.html");
                break;
            case R.id.login_close_btn:
                finish();
                break;
            case R.id.login_layout_phone:
                // Every login entry returns early while the agreement is unticked, so no event or
                // login starts without consent.
                if(!check()){
                    return;
                }
                oneKeyLogin();
                break;
            case R.id.privacy_tip_2:
                String url = UrlConfig.urlForApiKey(APIKey.APIKey_USE_DEAL_WITH) + "?aid=22";
                SimpleWebView.launch(this, new SimpleWebView.SimpleWebViewParams()
                        .title(getResources().getString(R.string.setting_help))
                        .url(url)
                        .showTitle(true));
                break;
            case R.id.login_layout_sina:
                if(!check()){
                    return;
                }
                // A begin event is logged before the login starts; doLogin gets 1 for this button,
                // 2 for QQ and 3 for WeChat.
                LoginPostEvent.shareInstance().addEvent(new TimeEvent("re_third","begin","sina"));
                doLogin(1);
                MobclickAgent.onEvent(this, "register_by_sina");
                break;
            case R.id.login_layout_qq:
                if(!check()){
                    return;
                }
                LoginPostEvent.shareInstance().addEvent(new TimeEvent("re_third","begin","qq"));
                doLogin(2);
                MobclickAgent.onEvent(this, "register_by_qq");
                break;
            case R.id.login_layout_weixin:
                if(!check()){
                    return;
                }
                LoginPostEvent.shareInstance().addEvent(new TimeEvent("re_third","begin","weixin"));
                IWXAPI api = WXAPIFactory.createWXAPI(KShareApplication.getInstance(), "YOUR_WECHAT_APP_ID", true);
                api.registerApp("YOUR_WECHAT_APP_ID");
                // Without the WeChat app installed, only a toast appears: the begin event is
                // already logged, but neither doLogin nor the analytics event runs.
                if (!api.isWXAppInstalled()) {
                    Toaster.showLongAtCenter(this, "请安装微信,再进行登录！");
                } else {
                    doLogin(3);
                    MobclickAgent.onEvent(this, "register_by_weixin");
                }
                break;
            default:
                break;

        }
    }

    /**
     * Cancels any pending hide timer, fades the tip in, then fades it out three seconds later on
     * the main thread.
     */
    private void showCheckTips() {
        if (mDelay != null && !mDelay.isDisposed()) {
            mDelay.dispose();
            mDelay = null;
        }
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.alpha_in);
        checkRulerTips.setAnimation(anim);
        checkRulerTips.setVisibility(View.VISIBLE);
        mDelay = Observable.timer(3, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long tick) throws Exception {
                        if (checkRulerTips != null) {
                            Animation anim = AnimationUtils.loadAnimation(KShareApplication.getInstance(), R.anim.alpha_out);
                            checkRulerTips.setAnimation(anim);
                            checkRulerTips.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private boolean check() {
        // Returns true when the agreement is ticked; otherwise it shakes the agreement row, shows
        // the tip and returns false.
        boolean check = ((CheckBox)findViewById(R.id.checkBox)).isChecked();
        if(!check){
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.shake);
            acRulerLayout.startAnimation(animation);
            showCheckTips();
            return false;
        }
        return true;
    }

    private void oneKeyLogin() {
        // Hint view handed to the auth theme config; the action listener below toggles its
        // visibility on this screen's behalf.
        TextView privateTv = new TextView(this);
        OneKeyLoginManager.getInstance().setAuthThemeConfig(ConfigUtils.getCConfig(getApplicationContext(), new ConfigUtils.ICallBack() {
            @Override
            public void onOtherLoginWayClickd() {
                // Choosing another login way from the auth page leads to the phone-number screen.
                phoneLogin();
            }
        }, privateTv), null);

        OneKeyLoginManager.getInstance().setActionListener(new ActionListener() {
            @Override
            public void ActionListner(int action, int code, String result) {
                // Only action 3 with code 0 shows the hint for three seconds; it shares mDelay
                // with showCheckTips, so starting either hint cancels the other's pending hide.
                if (action == 3 && code == 0) {
                    if (mDelay != null && !mDelay.isDisposed()) {
                        mDelay.dispose();
                        mDelay = null;
                    }
                    Animation anim = AnimationUtils.loadAnimation(LoginByThirdActivity.this, R.anim.alpha_in);
                    privateTv.setAnimation(anim);
                    privateTv.setVisibility(View.VISIBLE);
                    mDelay = Observable.timer(3, TimeUnit.SECONDS)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Long>() {
                                @Override
                                public void accept(Long tick) throws Exception {
                                    if (privateTv != null) {
                                        Animation anim = AnimationUtils.loadAnimation(KShareApplication.getInstance(), R.anim.alpha_out);
                                        privateTv.setAnimation(anim);
                                        privateTv.setVisibility(View.GONE);
                                    }
                                }
                            });
                }
            }
        });
        OneKeyLoginManager.getInstance().openLoginAuth(true, new OpenLoginAuthListener() {
            @Override
            public void getOpenLoginAuthStatus(int code, String result) {
                ULog.d(TAG,"getOpenLoginAuthStatus code:"+code+" result:"+result);
                // Any open status other than 1000 falls back to the phone-number screen, so the
                // user always has a way to continue.
                if (code != 1000) {
                    phoneLogin();
                }
            }
        }, new OneKeyLoginListener() {
            @Override
            public void getOneKeyLoginStatus(int code, String result) {
                ULog.d(TAG,"getOneKeyLoginStatus code:"+code+" result:"+result);
                // Code 1000 passes the SDK result string to account.oneKeyLogin, with the shared
                // requestListener receiving the outcome; 1011 does nothing; every other code falls
                // back to phoneLogin.
                if (code == 1000) {
                    account.setListener(requestListener);
                    account.oneKeyLogin(result);
                } else if(code != 1011){
                    phoneLogin();
                }
            }
        });

        OneKeyLoginManager.getInstance().setPrivacyOnClickListener((url,name)->{
            ULog.d(TAG,"name:"+name+"  url:"+url);
            // Picks a bundled asset page by the clicked link name, with the agreement name mapping
            // to agreement.html and the privacy name to privacy.html; any other name passes null.
            SettingAboutActivity.launch(this, name, url, false,"用户服务协议".equals(name)?
                    "file:///android_asset/html/agreement.html":"用户隐私政策".equals(name)?
                    "file:///android_asset/html/privacy.html":null);
        });
    }

    private void phoneLogin(){
        // Logs a phone-login begin event with an empty detail before opening the phone entry
        // screen in login mode.
        LoginPostEvent.shareInstance().addEvent(new TimeEvent("re_phone","begin",""));
        EnterPhoneActivity.launch(this, EnterPhoneFragment.Type.LOGIN);
    }

    private void doLogin(int loginType) {
        // The dialog is shown before the handler starts, and the listener is also set on account
        // so requests it issues report back to this screen.
        if (!dialog.isShowing())
            dialog.show();
        ThirdLoginHandler service = new ThirdLoginHandler(this, account, requestListener, ThirdLoginHandler.ACCOUNT_EXCHANGE);
        account.setListener(requestListener);
        service.doLoginByThird(loginType);
    }

    /**
     * Single listener for both social and one-key requests; it manages the dialog and routes
     * outcomes by API key.
     */
    private SimpleRequestListener requestListener = new SimpleRequestListener() {

        @Override
        public void onRequestStarted(RequestObj request) {
            if (!dialog.isShowing() && LoginByThirdActivity.this != null && !LoginByThirdActivity.this.isFinishing())
                dialog.show();
        }

        @Override
        public void onRequestFinished(RequestObj request) {
            // The dialog is only cancelled while the activity is not finishing, which avoids
            // touching a window that is being torn down.
            if (dialog.isShowing() && LoginByThirdActivity.this != null && !LoginByThirdActivity.this.isFinishing())
                dialog.cancel();

            // The cast relies on every request reported here being an Account.
            Account account = (Account) request;
            switch (request.getAPIKey()) {
                case APIKEY_USER_REGISTER_CL:
                case APIKey_Login:
                    // For register and login keys, errno -1000 is the success value; anything else
                    // shows the matching error text.
                    if (account.getErrno() == -1000) {
                        loginSuccess();
                    } else
                        Toaster.showLongAtCenter(LoginByThirdActivity.this, ContextError.getErrorString(request.getErrno(),request.getErrObj()));
                    break;
                case APIKey_Exchange:

                    // For an exchange, -10 shows its error text, while -1000 counts as success
                    // only when passwordMd5 was filled in; any other errno leaves the screen
                    // silent.
                    if (account.getErrno() == -10) {
                        Toaster.showLongAtCenter(LoginByThirdActivity.this, ContextError.getErrorString(-10));
                    } else if (account.getErrno() == -1000 && account.passwordMd5 != null) {
                        loginSuccess();
                        Toaster.showLongAtCenter(LoginByThirdActivity.this, "授权成功");
                    }
                    break;
            }
        }

        @Override
        public void onRequestFailed(RequestObj request) {
            if (dialog.isShowing() && LoginByThirdActivity.this != null && !LoginByThirdActivity.this.isFinishing())
                dialog.cancel();
            // Errno 33 opens UnRegisterLoginTipActivity with the error object's result; all other
            // failures show a toast.
            if (request.getErrno() == 33) {
                UnRegisterLoginTipActivity.launche(LoginByThirdActivity.this, request.getErrObj().getResult());
            } else {
                Toaster.showLongAtCenter(LoginByThirdActivity.this,
                        ContextError.getErrorString(request.getErrno(), request.getErrObj()));
            }
        }
    };

    public void loginSuccessOnDBCheck(){
        sendBroadcast(new Intent("LOGIN"));
        // Service start, push id update and recorder config fetch only run when the session
        // actually holds a non-anonymous account.
        if (!Session.getCurrentAccount().isAnonymous()) {
            Intent i = new Intent(KShareApplication.getInstance(), UpdateNotifyService.class);
            KShareApplication.getInstance().startService(i);
            ThirdConfig.updateGetuiId(LoginByThirdActivity.this);
            RecorderConfig.getInstance().getRecorderConfig();
        }
        Toaster.showLongAtCenter(LoginByThirdActivity.this, "登录成功");
        sendBroadcast(new Intent("BROADCAST_LOGIN"));

        // The binder may still be null if the service has not connected yet; in that case the user
        // change is not sent.
        if(mMessageCenterBinder != null)
            mMessageCenterBinder.ChangeUser();

        // For a new user, registration events are flagged and posted, and the OAuth gender, city
        // and a non-empty face URL are copied onto account.
        if(account.isNewUser == 1){
            LoginPostEvent.shareInstance().setRegister(true);
            LoginPostEvent.shareInstance().addEvent(new TimeEvent("re_third","ok",""));
            LoginPostEvent.shareInstance().postEvents();
            if (account.mOAuthUserInfo != null) {
                account.gender = account.mOAuthUserInfo.getGender();
                if (!TextUtils.isEmpty(account.mOAuthUserInfo.getFace_url()))
                    account.setFace(account.mOAuthUserInfo.getFace_url());
                account.city = account.mOAuthUserInfo.location;
                account.isNewUser = account.isNewUser;
            }
        }else{
            TextUtils.isEmpty(account.phone);
        }
        // The saved account_type becomes the next default in onCreate; for example, "qq_login"
        // makes the QQ layout appear on the next visit.
        PreferencesUtils.savePrefString(LoginByThirdActivity.this,LAST_LOGIN_TYPE,account.account_type);
        ZcUtil.Companion.reqNextStartMainTabPos();

        ZcUtil.Companion.refreshRegion(true);

        LoginByThirdActivity.this.finish();
    }

    /**
     * Defers the success steps until DBManager reports that its upgrade check has ended.
     */
    public void loginSuccess() {
        //检测数据库
        DBManager.checkDBForUpgrade(this, new DBManager.DBUpgradeEnd() {
            @Override
            public void onEnd() {
                loginSuccessOnDBCheck();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result, with this activity, to SnsService after the base class
        // has handled it.
        SnsService.onActivityResult(requestCode, resultCode, data, this);
    }

}
