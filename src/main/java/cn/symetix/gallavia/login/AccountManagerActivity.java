/*
 * Shows the signed-in user's account settings: phone, WeChat, QQ and Sina link status, real-name
 * verification state and the WeChat payout account. onCreate wires three server request objects
 * (bind info, identity, account) to listeners, and onResume re-sends the bind, identity and payout
 * requests so the screen refreshes after returning from a sub-screen. Link-status changes are
 * posted as messages to a main-thread Handler, which styles each row's TextView; that row's
 * selected flag then decides whether a tap binds or unbinds. Bind and unbind go through the shared
 * Account object, whose results come back to the same listener that handles login, exchange and
 * user-info replies.
 */
package cn.symetix.gallavia.login;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.TextView;

import barlibrary.ImmersionBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.base.ui.BaseActivity;
import cn.gallavia.blackbeauty.login.activity.EnterPhoneActivity;
import cn.gallavia.blackbeauty.login.fragment.EnterPhoneFragment;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.db.DBManager;
import cn.symetix.gallavia.event.ExitAppEvent;
import cn.symetix.gallavia.messagecenter.MessageCenter;
import cn.symetix.gallavia.ui.FaceVerificationActivity;
import cn.symetix.gallavia.ui.FaceVerificationSucActivity;
import cn.symetix.gallavia.ui.LoginDeviceInfoActivity;
import cn.symetix.gallavia.ui.SimpleWebView;
import cn.symetix.gallavia.ui.UnReginAccountActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.BindInfo;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.requestobjs.UserIdentify;
import com.garretra.kshare.requestobjs.WithDrawInfoObj;
import com.garretra.kshare.thirdblog.OAuthUserInfo;
import com.garretra.kshare.thirdblog.SnsService;
import com.garretra.kshare.thirdblog.ThirdLoginHandler;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.widget.MMAlert;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountManagerActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

    @BindView(R.id.tx_info_rl)
    View tx_info_rl;
    @BindView(R.id.weixin_photo_iv)
    ImageView weixin_photo_iv;
    @BindView(R.id.weixin_name_tv)
    TextView weixin_name_tv;
    @BindView(R.id.tx_title_tv)
    TextView tx_title_tv;
    @BindView(R.id.tx_wx_arrows_icon_iv)
    ImageView tx_wx_arrows_icon_iv;
    @BindView(R.id.real_name_tip_tv)
    TextView real_name_tip_tv;
    @BindView(R.id.account_phone)
    TextView account_phone;
    @BindView(R.id.account_weixin)
    TextView account_weixin;
    @BindView(R.id.account_qq)
    TextView account_qq;
    @BindView(R.id.account_sina)
    TextView account_sina;

    /**
     * Message "what" codes for mHandler. UPDATE_QQWEIBO_ACCOUNT_STATUS is accepted, but its
     * Handler case changes no view. It is also the provider type passed to ThirdLoginHandler when
     * the QQ row is tapped.
     */
    protected static final int UPDATE_QQ_ACCOUNT_STATUS = 0;
    protected static final int UPDATE_SINA_ACCOUNT_STATUS = 1;
    protected static final int UPDATE_QQWEIBO_ACCOUNT_STATUS = 2;
    protected static final int UPDATE_WEIXIN_ACCOUNT_STATUS = 3;

    /**
     * Current account taken from Session in onCreate; it may be null, in which case initData
     * attaches no listener and sends no refresh.
     */
    Account account;
    /**
     * Request object for the phone and third-party link status; its listener is attached in
     * initBindInfo and the request is re-sent on every onResume.
     */
    private BindInfo bindInfo = new BindInfo();
    /**
     * Replaced by a configured instance in initRealNameVertify, so only that instance's listener
     * ever fires.
     */
    private UserIdentify userIdentify = new UserIdentify();

    protected ImmersionBar mImmersionBar;

    /**
     * Uses a dark status-bar font when the theme is light, so the icons stay readable.
     */
    protected void initImmersionBar() {
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.statusBarDarkFont(isLightTheme());
        mImmersionBar.init();
    }

    private MessageCenter.MessageCenterBinder mMessageCenterBinder;
    /**
     * Keeps the MessageCenter binder only while the service is connected; it becomes null again on
     * disconnect.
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
    private String[] items = new String[]{"退出所有登录设备", "账号注销"};

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, AccountManagerActivity.class));
    }

    /**
     * Views are bound first because every later step writes to them. The dialog is created before
     * initData because the account refresh result goes to the listener, which dismisses it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frag_account_management_view);
        ButterKnife.bind(this);
        initImmersionBar();

        EventBus.getDefault().register(this);

        account = Session.getCurrentAccount();
        dialog = new ProgressLoadingDialog(this, "loading...");
        initView();
        // Listeners must be set before initData and onResume send the first requests, or those
        // results would reach no handler.
        initBindInfo();
        initRealNameVertify();
        initData();
        // Paired with the unbindService call in onDestroy; BIND_AUTO_CREATE starts MessageCenter
        // if it isn't running.
        bindService(new Intent(this, MessageCenter.class), mServiceConnection, Context.BIND_AUTO_CREATE);
        KShareUtil.hideSoftInputFromActivity(this);
    }

    protected void initView() {
        initHeadView();
        (findViewById(R.id.rl_account_phone)).setOnClickListener(this);
        (findViewById(R.id.rl_account_weibo)).setOnClickListener(this);
        (findViewById(R.id.rl_account_qq)).setOnClickListener(this);
        (findViewById(R.id.rl_account_weixin)).setOnClickListener(this);
        findViewById(R.id.rl_account_verify).setOnClickListener(this);
        (findViewById(R.id.rl_unregister_account)).setOnClickListener(this);
        (findViewById(R.id.rl_login_out_all_devices)).setOnClickListener(this);
    }

    /**
     * Drops only session cookies shared with WebViews; CookieSyncManager is created first, as
     * older platforms require before using CookieManager.
     */
    public void clearWebViewCache() {
        CookieSyncManager.createInstance(this);
        CookieManager cm = CookieManager.getInstance();
        cm.removeSessionCookie();
    }

    /**
     * The selected flag set here is the bound/unbound state that addOrunbindAccount reads later,
     * so the row text and the tap action always agree.
     */
    private void settingTieStatus(TextView textView, boolean isSelected) {
        textView.setSelected(isSelected);
        if (isSelected) {
            textView.setTextColor(getValueOfColorAttr(R.attr.bb_text_normal_color, R.color.bb_text_normal));
            textView.setText(R.string.account_bounded);
        } else {
            textView.setTextColor(getValueOfColorAttr(R.attr.bb_text_dark_color, R.color.bb_text_dark));
            textView.setText(R.string.account_no_bound);
        }
    }

    /**
     * Re-queries bind status, verification and payout info each time the screen returns, for
     * example after binding a phone or finishing face verification.
     */
    @Override
    public void onResume() {
        super.onResume();
        bindInfo.getBindInfo();
        userIdentify.identifyInfo();
        requestWithDrawalInfo();
    }

    public void initHeadView() {
        (findViewById(R.id.head_left_btn1)).setOnClickListener(this);
        ((TextView) findViewById(R.id.head_title)).setText(R.string.account_manager);
    }

    /**
     * Sends the bind-info request, shows links already recorded in the cached account, then
     * refreshes the account from the server. That refresh answers with APIKey_GetUserInfo, which
     * re-runs showAccountStatus with fresh data.
     */
    protected void initData() {
        bindInfo.getBindInfo();
        showAccountStatus(account);

        if (null != account) {
            account.setListener(listener);
            account.refresh();
        }
    }

    private void initBindInfo() {
        bindInfo.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj req) {
                // A phone number is shown only when hasBindPhone is true and phone is non-empty;
                // both other cases fall back to the grey bind prompt.
                if (bindInfo.hasBindPhone) {
                    if (!TextUtils.isEmpty(bindInfo.phone)) {
                        // Masks the middle four of 11 digits: 13812345678 becomes 138****5678. A
                        // number that doesn't contain 11 consecutive digits is shown unchanged.
                        String bindPhoneClip = bindInfo.phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
                        account_phone.setText(bindPhoneClip);
                        account_phone.setTextColor(getValueOfColorAttr(R.attr.bb_text_normal_color, R.color.bb_text_normal));
                    } else {
                        account_phone.setText(getResources().getString(R.string.bind_phone));
                        account_phone.setTextColor(getValueOfColorAttr(R.attr.bb_text_dark_color, R.color.bb_text_dark));
                    }
                } else {
                    account_phone.setText(getResources().getString(R.string.bind_phone));
                    account_phone.setTextColor(getValueOfColorAttr(R.attr.bb_text_dark_color, R.color.bb_text_dark));
                }
                // Each provider posts both true and false, so an unlink done elsewhere clears the
                // row. showAccountStatus only ever sets rows to true.
                if (bindInfo.hasBindWeChat) {
                    handleMessage(UPDATE_WEIXIN_ACCOUNT_STATUS, true);
                } else {
                    handleMessage(UPDATE_WEIXIN_ACCOUNT_STATUS, false);
                }

                if (bindInfo.hasBindQQ) {
                    handleMessage(UPDATE_QQ_ACCOUNT_STATUS, true);
                } else {
                    handleMessage(UPDATE_QQ_ACCOUNT_STATUS, false);
                }

                if (bindInfo.hasBindSina) {
                    handleMessage(UPDATE_SINA_ACCOUNT_STATUS, true);
                } else {
                    handleMessage(UPDATE_SINA_ACCOUNT_STATUS, false);
                }
            }
        });
    }

    public void initRealNameVertify() {
        // Fresh instance tagged FROM_CONFIG; the same tag is passed to FaceVerificationActivity
        // when the user taps the row.
        userIdentify = new UserIdentify();
        userIdentify.setFrom(UserIdentify.FROM_CONFIG);
        userIdentify.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj req) {
                super.onRequestFinished(req);
                int errno = req.getErrno();
                // The tip text changes only when errno is -1000; on any other errno the previous
                // text stays.
                if (errno == -1000) {
                    real_name_tip_tv.setText(userIdentify.isNeedIdentity() ? getString(R.string.no_real_name) : getString(R.string.has_real_name));
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Undoes the EventBus registration and service binding from onCreate, so the destroyed
        // activity gets no more events or service callbacks.
        EventBus.getDefault().unregister(this);
        unbindService(mServiceConnection);
        if (null != mImmersionBar) {
            mImmersionBar.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left_btn1:
                finish();
                break;
            case R.id.rl_account_weibo:
                // Each provider row passes its stored OAuth info (needed to unbind), its status
                // view (whose selected flag chooses bind or unbind), the account type string and
                // the login type code.
                addOrunbindAccount(account.sinaOAuthUserInfo, account_sina, "sina", UPDATE_SINA_ACCOUNT_STATUS);
                break;
            case R.id.rl_account_qq:
                addOrunbindAccount(account.qqOAuthUserInfo, account_qq, "qq_login", UPDATE_QQWEIBO_ACCOUNT_STATUS);
                break;
            case R.id.rl_account_weixin:
                addOrunbindAccount(account.weixinOAuthUserInfo, account_weixin, "weixin", UPDATE_WEIXIN_ACCOUNT_STATUS);
                break;
            case R.id.rl_account_phone:
                // An empty phone opens the bind-phone flow; otherwise the current number is handed
                // to the change-phone screen.
                if (TextUtils.isEmpty(bindInfo.phone)) {
                    EnterPhoneActivity.launch(this, EnterPhoneFragment.Type.BIND);
                } else {
                    ChangePhoneActivity.launch(this, bindInfo.phone);
                }
                break;
            case R.id.rl_account_verify:
                // Does nothing until an identity request has returned -1000. Unverified users go
                // to face verification; verified users see the success page with their name and
                // certificate id.
                if (userIdentify.getErrno() == -1000) {
                    if (userIdentify.isNeedIdentity()) {
                        FaceVerificationActivity.launch(this, UserIdentify.FROM_CONFIG);
                    } else {
                        FaceVerificationSucActivity.launche(this, userIdentify.getName(), userIdentify.getCertifyId());
                    }
                }
                break;
            case R.id.rl_unregister_account: {
                // Opens the server-provided deregistration page, with a title, in a web view
                // screen.
                String url = UrlConfig.urlForApiKey(APIKey.APIKEY_COMMON_UNREGISTER_WEB);
                UnReginAccountActivity.launch(this, new SimpleWebView.SimpleWebViewParams().title(getResources().getString(R.string.delete_account)).url(url).showTitle(true));
                break;
            }
            case R.id.rl_login_out_all_devices: {
                LoginDeviceInfoActivity.lanuch(this);
                break;
            }
        }
    }

    private ProgressLoadingDialog dialog;
    /**
     * Shared by the Account object and ThirdLoginHandler, so one switch on the request's API key
     * handles bind, unbind, login, exchange and user-info results.
     */
    private SimpleRequestListener listener = new SimpleRequestListener() {

        @Override
        public void onRequestFinished(RequestObj req) {
            // Dismissed on every finished request, because the bind path shows the dialog before
            // starting third-party login.
            KShareUtil.dismissAlerDialog(dialog);
            Account reqAccount = ((Account) req);

            switch (req.getAPIKey()) {
                case APIKey_BindSNS:
                    if (reqAccount.getErrno() == -1000) {
                        // account_type picks the row: "qq" and "qq_login" post different codes,
                        // and both "weixin" and "weixin_code" map to the WeChat row.
                        if ("sina".equals(reqAccount.account_type)) {
                            handleMessage(UPDATE_SINA_ACCOUNT_STATUS, true);
                        } else if ("qq_login".equals(reqAccount.account_type)) {
                            handleMessage(UPDATE_QQ_ACCOUNT_STATUS, true);
                        } else if ("qq".equals(reqAccount.account_type)) {
                            handleMessage(UPDATE_QQWEIBO_ACCOUNT_STATUS, true);
                        } else if ("weixin".equals(reqAccount.account_type)) {
                            handleMessage(UPDATE_WEIXIN_ACCOUNT_STATUS, true);
                        } else if ("weixin_code".equals(reqAccount.account_type)) {
                            handleMessage(UPDATE_WEIXIN_ACCOUNT_STATUS, true);
                        }
                    } else {
                        KShareUtil.showToastJsonStatus(AccountManagerActivity.this, req);
                    }
                    break;
                // Mirrors the bind branch, marking the row unbound so the next tap binds again.
                case APIKey_UNBindSNS:
                    if (reqAccount.getErrno() == -1000) {
                        if ("sina".equals(reqAccount.account_type)) {
                            handleMessage(UPDATE_SINA_ACCOUNT_STATUS, false);
                        } else if ("qq_login".equals(reqAccount.account_type)) {
                            handleMessage(UPDATE_QQ_ACCOUNT_STATUS, false);
                        } else if ("qq".equals(reqAccount.account_type)) {
                            handleMessage(UPDATE_QQWEIBO_ACCOUNT_STATUS, false);
                        } else if ("weixin".equals(reqAccount.account_type)) {
                            handleMessage(UPDATE_WEIXIN_ACCOUNT_STATUS, false);
                        } else if ("weixin_code".equals(reqAccount.account_type)) {
                            handleMessage(UPDATE_WEIXIN_ACCOUNT_STATUS, false);
                        }
                    } else {
                        KShareUtil.showToastJsonStatus(AccountManagerActivity.this, req);
                    }
                    break;
                case APIKey_Login:
                    if (reqAccount.getErrno() == -1000) {
                        loginSuccess();
                    } else {
                        KShareUtil.showToastJsonStatus(AccountManagerActivity.this, req);
                    }
                    break;
                case APIKey_Exchange:
                    // Errno 114 is deliberately ignored. -10 shows an error string built from the
                    // request's error object, and -1000 counts as login only when a password hash
                    // came back.
                    if (reqAccount.getErrno() == 114) {

                    } else if (reqAccount.getErrno() == -10) {
                        KShareUtil.showToast(AccountManagerActivity.this, ContextError.getErrorString(-10, req.getErrObj()));
                    } else if (reqAccount.getErrno() == -1000) {
                        if (null != reqAccount.passwordMd5) {
                            loginSuccess();
                            KShareUtil.showToast(AccountManagerActivity.this, "登录成功");
                        }
                    }
                    break;

                case APIKey_GetUserInfo:
                    // Redraws link status from the server copy of the account instead of the
                    // cached one.
                    showAccountStatus(reqAccount);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onRequestFailed(RequestObj req) {
            // Cancels the loading dialog if it is still up, then shows the server status. A failed
            // user-info fetch falls back to the cached account, so the rows still show something.
            if (dialog.isShowing()) {
                dialog.cancel();
            }
            KShareUtil.showToastJsonStatus(AccountManagerActivity.this, req);
            if (APIKey.APIKey_GetUserInfo == req.getAPIKey()) {
                showAccountStatus(account);
            }
        }

        @Override
        public void onRequestStarted(RequestObj req) {
        }

    };

    /**
     * The view's selected state, set by settingTieStatus, decides the action: selected means
     * bound, so the tap asks to unbind; otherwise it starts a third-party bind.
     */
    private void addOrunbindAccount(final OAuthUserInfo mOAuthUserInfo, View view, final String type,
                                    int bindSnsType) {
        if (view.isSelected()) { // unbind
            // Unbinding needs the provider's openId; without it the tap is silently ignored.
            if (null == mOAuthUserInfo || null == mOAuthUserInfo.getOpenId()) {
                return;
            }
            MMAlert.showMyAlertDialog(this, getString(R.string.alert), getString(R.string.alert_ubind_title),
                    R.string.ok, R.string.cancel, new MMAlert.OnAlertSelectId() {
                        @Override
                        public void onClick(int whichButton) {
                            if (whichButton == MMAlert.MMAlertOK) {
                                // The result arrives in listener's APIKey_UNBindSNS branch only if
                                // the account's listener was set earlier in initData or by a
                                // previous bind.
                                account.unbindSNS(mOAuthUserInfo.getOpenId(), type);
                            }
                        }
                    });
        } else { // bind
            // The guard prevents showing the same dialog twice on repeated taps.
            if (!dialog.isShowing()) {
                dialog.show();
            }
            ThirdLoginHandler thirdLogin = new ThirdLoginHandler(this, account, listener,
                    ThirdLoginHandler.ACCOUNT_BIND);
            // Re-attaches the shared listener before starting, so the bind result reaches the
            // APIKey_BindSNS branch.
            account.setListener(listener);
            thirdLogin.doLoginByThird(bindSnsType);
        }
    }

    /**
     * auth_string is a JSON object whose keys name the linked providers; only their presence is
     * checked. For example {"sina":…,"weixin":…} marks Sina and WeChat bound and leaves the QQ
     * rows unchanged.
     */
    private void showAccountStatus(Account account) {
        try {
            if (!TextUtils.isEmpty(account.auth_string)) {
                JSONObject map = new JSONObject(account.auth_string);
                if (map.has("sina")) {
                    handleMessage(UPDATE_SINA_ACCOUNT_STATUS, true);
                }

                if (map.has("qq")) {
                    handleMessage(UPDATE_QQWEIBO_ACCOUNT_STATUS, true);
                }

                if (map.has("qq_login")) {
                    handleMessage(UPDATE_QQ_ACCOUNT_STATUS, true);
                }

                if (map.has("weixin")) {
                    handleMessage(UPDATE_WEIXIN_ACCOUNT_STATUS, true);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void loginSuccess() {
        // Finishing waits until the database upgrade check reports its end, so the next screen
        // finds the database ready.
        DBManager.checkDBForUpgrade(this, new DBManager.DBUpgradeEnd() {
            @Override
            public void onEnd() {
                loginSuccessOnDBCheck();
            }
        });
    }

    public void loginSuccessOnDBCheck() {
        finish();
        // Closes this screen and broadcasts the "LOGIN" action so that receivers registered for it
        // can react.
        this.sendBroadcast(new Intent("LOGIN"));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN is consumed, to hide the keyboard; other touch actions pass through.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            KShareUtil.hideSoftInputFromActivity(AccountManagerActivity.this);
            return true;
        }
        return false;
    }

    /**
     * Created on the main thread, so messages posted from request callbacks update views on the
     * main thread, after the current callback returns.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            // msg.obj must be a Boolean; handleMessage below is the only sender and always passes
            // a boolean value.
            Boolean status = (Boolean) msg.obj;
            switch (what) {
                case UPDATE_QQ_ACCOUNT_STATUS:
                    settingTieStatus(account_qq, status);
                    break;
                case UPDATE_SINA_ACCOUNT_STATUS:
                    settingTieStatus(account_sina, status);
                    break;
                case UPDATE_QQWEIBO_ACCOUNT_STATUS:
                    break;
                case UPDATE_WEIXIN_ACCOUNT_STATUS:
                    settingTieStatus(account_weixin, status);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Wraps a code and payload in a message from the Handler's pool and queues it. Updates are
     * applied in the order they are posted.
     */
    private void handleMessage(int status, Object obj) {
        Message msg = mHandler.obtainMessage();
        msg.what = status;
        msg.obj = obj;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to SnsService so that third-party login SDKs started from the bind path
        // can finish and report back through ThirdLoginHandler.
        SnsService.onActivityResult(requestCode, resultCode, data, this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void exitApp(ExitAppEvent appEvent) {
        // Reacts only to the exit-all-devices type; other exit events leave this screen open.
        if (appEvent.getExitType() == ExitAppEvent.ExitType.EXIT_ALL_DEVICD) {
            KShareUtil.showToast(this, "您退出了!");
            finish();
        }
    }

    private void requestWithDrawalInfo() {
        // A new request object each call, captured by its own listener, so overlapping onResume
        // calls read their own replies.
        WithDrawInfoObj drawInfoObj = new WithDrawInfoObj();
        drawInfoObj.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj req) {
                super.onRequestFinished(req);
                int errno = req.getErrno();
                if (errno == -1000) {
                    // With a WeChat payout account, its nickname and avatar (14dp rounded corners)
                    // are shown and the arrow hidden. Without one, the whole section is hidden and
                    // the arrow shown. Non--1000 replies leave the section unchanged.
                    if ((drawInfoObj).getWx_withdrawal() != null) {
                        tx_title_tv.setVisibility(View.VISIBLE);
                        tx_info_rl.setVisibility(View.VISIBLE);
                        weixin_name_tv.setText((drawInfoObj).getWx_withdrawal().getNickname());
                        weixin_name_tv.setVisibility(View.VISIBLE);
                        Glide.with(AccountManagerActivity.this)
                                .load((drawInfoObj).getWx_withdrawal().getFace())
                                .apply(RequestOptions.bitmapTransform(new RoundedCorners(UIUtil.getInstance().dp2px(14.0F))))
                                .into(weixin_photo_iv);
                        weixin_photo_iv.setVisibility(View.VISIBLE);
                        tx_wx_arrows_icon_iv.setVisibility(View.GONE);
                    } else {
                        tx_title_tv.setVisibility(View.GONE);
                        tx_info_rl.setVisibility(View.GONE);
                        tx_wx_arrows_icon_iv.setVisibility(View.VISIBLE);
                        weixin_photo_iv.setVisibility(View.GONE);
                        weixin_name_tv.setVisibility(View.GONE);
                    }
                }
            }
        });
        drawInfoObj.getWithdrawalInfo();
    }

}
