/*
 * Base activity for third-party login that turns a login result into the app's logged-in state.
 * onCreate runs initData, which creates the Account and progress dialog that doLogin and the
 * shared requestListener use, so doLogin must not be called before onCreate. doLogin shows the
 * dialog and starts a ThirdLoginHandler in ACCOUNT_EXCHANGE mode for the given type. Exchange,
 * login and register results come back to requestListener, which either shows an error toast or
 * calls loginSuccess; any failed request closes the screen. loginSuccess waits for the database
 * upgrade check, then loginSuccessOnDBCheck broadcasts the login, records new-user events, saves
 * the login type and finishes.
 */
package cn.symetix.gallavia.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.gallavia.blackbeauty.base.ui.BaseActivity;
import cn.gallavia.blackbeauty.login.util.ZcUtil;
import cn.symetix.gallavia.db.DBManager;
import cn.symetix.gallavia.ui.UnRegisterLoginTipActivity;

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
import com.garretra.kshare.service.UpdateNotifyService;
import com.garretra.kshare.thirdblog.ThirdLoginHandler;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.Toaster;

public class BaseWeiXinLoginActivity extends BaseActivity {
    /**
     * 数据初始化有关的
     */

    protected Account account;
    /**
     * Preference key under which loginSuccessOnDBCheck stores account.account_type, so the last
     * login type stays in preferences.
     */
    public static final String LAST_LOGIN_TYPE = "__login_type";

    /**
     * view的有关的
     */
    protected ProgressLoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    /**
     * Called from onCreate after super.onCreate. Subclasses that override it must still create
     * account and dialog, because doLogin and every listener callback use both without null
     * checks.
     */
    protected void initData() {
        account = new Account();
        dialog = new ProgressLoadingDialog(this, "loading...");
    }

    /**
     * The same requestListener is given to the handler and set on the account, so exchange and
     * later login results all arrive in one place.
     */
    protected void doLogin(int thirdType) {
        if (!dialog.isShowing())
            dialog.show();
        ThirdLoginHandler handler = new ThirdLoginHandler(BaseWeiXinLoginActivity.this, account, requestListener,
                ThirdLoginHandler.ACCOUNT_EXCHANGE);
        account.setListener(requestListener);
        handler.doLoginByThird(thirdType);
    }

    /**
     * The callbacks check isFinishing before showing or cancelling the dialog, so a result that
     * arrives while the activity is closing leaves the dialog alone.
     */
    private SimpleRequestListener requestListener = new SimpleRequestListener() {
        public void onRequestStarted(RequestObj requestObj) {
            if (!dialog.isShowing() && !isFinishing())
                dialog.show();
        }

        public void onRequestFinished(RequestObj requestObj) {
            if (dialog.isShowing() && !isFinishing()) {
                dialog.cancel();
            }

            // The cast assumes every request reported here is an Account; the switch then picks a
            // branch by API key.
            Account account = (Account) requestObj;
            switch (requestObj.getAPIKey()) {
                case APIKey_Exchange:
                    // On the exchange call, errno -10 only shows a toast. loginSuccess runs only
                    // when errno is -1000 and a password hash came back; in any other case the
                    // screen stays open.
                    if (account.getErrno() == -10) {
                        Toaster.showLongAtCenter(BaseWeiXinLoginActivity.this, ContextError.getErrorString(-10));
                    }
                    if (account.getErrno() == -1000 && account.passwordMd5 != null) {
                        loginSuccess();
                        Toaster.showLongAtCenter(BaseWeiXinLoginActivity.this, "授权成功");
                    }
                    break;
                // Login and register share one rule: errno -1000 leads to loginSuccess, and any
                // other errno is shown as a toast built from the errno and the error object.
                case APIKey_Login:
                case APIKEY_USER_REGISTER_CL:
                    if (account.getErrno() == -1000) {
                        loginSuccess();
                    } else {
                        Toaster.showLongAtCenter(BaseWeiXinLoginActivity.this, ContextError.getErrorString(requestObj.getErrno(), requestObj.getErrObj()));
                    }
                    break;
                default:
                    break;
            }
        }

        public void onRequestFailed(RequestObj requestObj) {
            if (dialog.isShowing() && !isFinishing()) {
                dialog.cancel();
            }

            // Both branches end in finish, so any failure closes this screen; the result held in
            // the error object is passed on to the tip screen.
            if (requestObj.getErrno() == 33) {//未注册，跳转注册
                UnRegisterLoginTipActivity.launche(BaseWeiXinLoginActivity.this,requestObj.getErrObj().getResult());
            } else {
                Toaster.showLongAtCenter(BaseWeiXinLoginActivity.this, ContextError.getErrorString(requestObj.getErrno(), requestObj.getErrObj()));
            }
            finish();
        }
    };

    /**
     * Runs only after the database check. It broadcasts "LOGIN"; for non-anonymous accounts it
     * also starts UpdateNotifyService, calls ThirdConfig.updateGetuiId and reloads the recorder
     * config. It then shows a toast and sends "BROADCAST_LOGIN".
     */
    public void loginSuccessOnDBCheck() {
        sendBroadcast(new Intent("LOGIN"));
        if (!Session.getCurrentAccount().isAnonymous()) {
            KShareApplication.getInstance().startService(
                    new Intent(KShareApplication.getInstance(), UpdateNotifyService.class));
            ThirdConfig.updateGetuiId(this);
            RecorderConfig.getInstance().getRecorderConfig();
        }
        Toaster.showLongAtCenter(BaseWeiXinLoginActivity.this, "登录成功");
        sendBroadcast(new Intent("BROADCAST_LOGIN"));


        // New users (isNewUser == 1) mark the pending login events as a registration, queue a
        // "re_third" event and post them. Their OAuth gender and location, and the face url when
        // it is non-empty, are then copied onto the account.
        if (account.isNewUser == 1) {
            LoginPostEvent.shareInstance().setRegister(true);
            LoginPostEvent.shareInstance().addEvent(new TimeEvent("re_third", "ok", ""));
            LoginPostEvent.shareInstance().postEvents();

            if (account.mOAuthUserInfo != null) {
                Account user = account;
                user.gender = account.mOAuthUserInfo.getGender();
                if (!TextUtils.isEmpty(account.mOAuthUserInfo.getFace_url())) {
                    user.setFace(account.mOAuthUserInfo.getFace_url());
                }
                user.city = account.mOAuthUserInfo.location;
                user.isNewUser = account.isNewUser;
            }


        } else {

            if (!TextUtils.isEmpty(account.phone)) {

            }
        }


        // Saved for new and returning users alike, before the next main tab and a region refresh
        // are requested and the screen closes.
        PreferencesUtils.savePrefString(BaseWeiXinLoginActivity.this, LAST_LOGIN_TYPE, account.account_type);
        ZcUtil.Companion.reqNextStartMainTabPos();
        ZcUtil.Companion.refreshRegion(true);
        finish();
    }

    /**
     * Defers the post-login work until DBManager reports through onEnd that its upgrade check is
     * done.
     */
    public void loginSuccess() {
        DBManager.checkDBForUpgrade(this, new DBManager.DBUpgradeEnd() {
            @Override
            public void onEnd() {
                loginSuccessOnDBCheck();
            }
        });
    }
}
