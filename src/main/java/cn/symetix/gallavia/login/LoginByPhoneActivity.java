/*
 * Signs a user in with an account name and password, then finishes the screen once the session
 * holds a non-anonymous account. handleLogin validates the two fields, stores the name and a
 * nested MD5 digest on a shared Account, and starts its login request. requestListener shows and
 * hides a loading dialog and sorts results by API key and error number. On success, loginSuccess
 * runs a database upgrade check before loginSuccessOnDBCheck broadcasts, notifies the bound
 * MessageCenter binder and finishes. The MessageCenter service is bound in onCreate and unbound in
 * onDestroy, and the binder may arrive only after binding.
 */
package cn.symetix.gallavia.login;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import barlibrary.ImmersionBar;

import cn.gallavia.blackbeauty.login.activity.EnterPhoneActivity;
import cn.gallavia.blackbeauty.login.fragment.EnterPhoneFragment;
import cn.gallavia.blackbeauty.login.util.ZcUtil;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.db.DBManager;
import cn.symetix.gallavia.messagecenter.MessageCenter;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.ui.UnRegisterLoginTipActivity;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.ThirdConfig;
import com.garretra.kshare.service.UpdateNotifyService;
import com.garretra.kshare.thirdblog.SnsService;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.MD5;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.widget.MMAlert;

/**
 * Handles clicks for every header and form button itself, dispatching on the view id in onClick.
 */
public class LoginByPhoneActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Same as launch(context, false): the screen opens in the caller's task.
     */
    public static void launch(Context context) {
        launch(context, false);
    }

    /**
     * Pass newTask as true when ct is not an Activity, because Android requires
     * FLAG_ACTIVITY_NEW_TASK to start an activity from such a context.
     */
    public static void launch(Context ct, boolean newTask) {
        Intent intent = new Intent(ct, LoginByPhoneActivity.class);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ct.startActivity(intent);
    }

    private boolean isVerificationCode = true;
    private View btnLogin;
    private EditText etLoginName;
    private EditText etLoginPassoword;
    /**
     * Created in initImmersionBar and released in onDestroy.
     */
    protected ImmersionBar mImmersionBar;

    /**
     * Uses dark status bar text when the theme is light so the icons stay readable.
     */
    @Override
    protected void initImmersionBar() {
        //初始化沉浸式
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.statusBarDarkFont(isLightTheme());
        mImmersionBar.init();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_by_phone);
        initImmersionBar();
        initView();
        initData();
        // The binder arrives later through mServiceConnection, so mMessageCenterBinder can still
        // be null if login finishes before the service connects.
        bindService(new Intent(this, MessageCenter.class), mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the session account is no longer anonymous when the screen resumes, the normal
        // success path runs and closes this screen.
        if (!Session.getCurrentAccount().isAnonymous()) {
            loginSuccess();
        }
    }

    @Override
    public void onDestroy() {
        // Unbinds the connection bound in onCreate, with the same ServiceConnection object.
        unbindService(mServiceConnection);
        KShareUtil.hideSoftInputFromActivity(LoginByPhoneActivity.this);
        if (mImmersionBar != null) {
            mImmersionBar.destroy();
        }
        super.onDestroy();
    }

    protected void initView() {

        initHeadView();
        btnLogin = findViewById(R.id.login_layout_gallavia); // 登录Button
        btnLogin.setOnClickListener(this);
        etLoginName = (EditText) findViewById(R.id.login_et_name);
        etLoginPassoword = (EditText) findViewById(R.id.login_et_password);
        findViewById(R.id.resetting_password_btn).setOnClickListener(this);
        findViewById(R.id.show_password).setOnClickListener(this);
        findViewById(R.id.del_name).setOnClickListener(this);
        etLoginName.requestFocus();
    }

    public void initHeadView() {
        // 返回按钮
        findViewById(R.id.head_back).setOnClickListener(this);
        // 标题
        ((TextView) findViewById(R.id.head_bar_title)).setText(R.string.clicklogin);
        // The right header button is shown and relabelled as the register entry.
        findViewById(R.id.head_right_button).setVisibility(View.VISIBLE);
        findViewById(R.id.head_right_button).setOnClickListener(this);
        ((Button) findViewById(R.id.head_right_button)).setText(R.string.register_btn_text2);
    }

    protected void initData() {
        // account and dialog must exist before any click or key can call handleLogin or the
        // listener, which both use them without null checks.
        account = new Account();
        dialog = new ProgressLoadingDialog(LoginByPhoneActivity.this, "loading...");

        etLoginPassoword.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN of Enter triggers login, so one key press sends one request
                // instead of two (down and up); true consumes the event.
                if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        handleLogin();
                        return true;
                    }
                }
                return false;
            }
        });
        etLoginPassoword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The soft keyboard's Done action submits the form the same way as the login
                // button.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    handleLogin();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen leaves the foreground.
        KShareUtil.hideSoftInputFromActivity(LoginByPhoneActivity.this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back:
                finish();
                break;
            case R.id.login_layout_gallavia:
                handleLogin();
                break;
            case R.id.resetting_password_btn:
                EnterPhoneActivity.launch(this, EnterPhoneFragment.Type.FORGOT_PASSWORD);
                break;
            case R.id.head_right_button:
                isVerificationCode = false;
                EnterPhoneActivity.launch(LoginByPhoneActivity.this, EnterPhoneFragment.Type.REGIST);
                break;
            case R.id.show_password:
                EditText password = (EditText) findViewById(R.id.login_et_password);
                if (password == null) {
                    return;
                }
                // The button's selected state records whether the password is shown: first tap
                // (not selected) switches to visible text and marks it selected; the next tap
                // masks it again.
                if(!v.isSelected()){
                    password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD|InputType.TYPE_CLASS_TEXT);
                    v.setSelected(true);
                }else {
                    password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
                    v.setSelected(false);
                }
                // 使光标始终在最后的位置
                CharSequence text = password.getText();
                password.setSelection(text.length());
                break;

            case R.id.del_name:
                etLoginName.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * One Account is reused for every attempt; each handleLogin overwrites userName and
     * passwordMd5 on it before calling login.
     */
    Account account;
    private ProgressLoadingDialog dialog;

    /**
     * 登录成功调用，检查数据库后完成登录
     */
    public void loginSuccess() {
        // Completion is deferred until the database upgrade check calls onEnd, so the broadcast
        // and finish happen only after that check.
        DBManager.checkDBForUpgrade(LoginByPhoneActivity.this, new DBManager.DBUpgradeEnd() {
            @Override
            public void onEnd() {
                loginSuccessOnDBCheck();
            }
        });
    }

    public void loginSuccessOnDBCheck() {
        // The "LOGIN" broadcast is sent every time this runs; the service start and push id update
        // below run only for a non-anonymous account.
        sendBroadcast(new Intent("LOGIN"));
        if (!Session.getCurrentAccount().isAnonymous()) {
            KShareApplication.getInstance().startService(
                    new Intent(KShareApplication.getInstance(), UpdateNotifyService.class));
            ThirdConfig.updateGetuiId(LoginByPhoneActivity.this);
        }

        // If the MessageCenter service has not connected yet, the user change is skipped.
        if (mMessageCenterBinder != null) {
            mMessageCenterBinder.ChangeUser();
        }

        // For a new user whose OAuth profile is present, gender, city and a non-empty face URL are
        // copied onto the account.
        if (account.isNewUser == 1) {
            // 新注册并使用第三方直接登录的用户
            if (account.mOAuthUserInfo != null) {
                account.gender = account.mOAuthUserInfo.getGender();
                if (!TextUtils.isEmpty(account.mOAuthUserInfo.getFace_url())) {
                    account.setFace(account.mOAuthUserInfo.getFace_url());
                }
                account.city = account.mOAuthUserInfo.location;
                account.isNewUser = account.isNewUser;
            }
        }
        ZcUtil.Companion.reqNextStartMainTabPos();
        ZcUtil.Companion.refreshRegion(true);

        // Closes the login screen after all success steps have run.
        finish();
    }

    public static final int PROGRESS = 0;
    private MessageCenter.MessageCenterBinder mMessageCenterBinder;
    /**
     * Holds the MessageCenter binder only while the service is connected; it is cleared on
     * disconnect so later code sees null.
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

    private SimpleRequestListener requestListener = new SimpleRequestListener() {

        @Override
        public void onRequestStarted(RequestObj request) {
            // Shows the dialog only if it is not already up and the activity is not finishing.
            if (!dialog.isShowing() && LoginByPhoneActivity.this != null && !isFinishing()) {
                dialog.show();
            }
        }

        @Override
        public void onRequestFinished(RequestObj request) {
            if (dialog.isShowing() && LoginByPhoneActivity.this != null && !isFinishing()) {
                dialog.cancel();
            }
            // The cast expects the request to be an Account, as it is for requests started by
            // handleLogin.
            Account account = (Account) request;
            switch (request.getAPIKey()) {
                case APIKey_Login:
                    // errno -1000 is handled as success; errno 32 with an error object opens the
                    // retry dialog; any other value shows the mapped error text.
                    if (account.getErrno() == -1000) {
                        loginSuccess();
                    } else if (request.getErrno() == 32 && request.getErrObj() != null) {
                        showLoginFaildTooMany(request.getErrObj().mErrorMsg);
                    } else {
                        Toaster.showLong(LoginByPhoneActivity.this, ContextError.getErrorString(request.getErrno(), request.getErrObj()));
                    }
                    break;
                // For the exchange key, -10 shows its error text and -1000 with a digest set
                // counts as success; other values do nothing.
                case APIKey_Exchange:
                    if (account.getErrno() == -10) {
                        Toaster.showLong(LoginByPhoneActivity.this, ContextError.getErrorString(-10));
                    } else if (account.getErrno() == -1000 && account.passwordMd5 != null) {
                        loginSuccess();
                        Toaster.showLong(LoginByPhoneActivity.this, "授权成功");
                    }
                    break;
            }
        }

        @Override
        public void onRequestFailed(RequestObj request) {
            if (dialog.isShowing() && LoginByPhoneActivity.this != null && !isFinishing()) {
                dialog.cancel();
            }
            // Failures: 32 with an error object opens the too-many-attempts dialog, 33 opens the
            // unregistered-login tip screen with the error result, 21 is silent, and every other
            // code shows a toast.
            if (request.getErrno() == 32 && request.getErrObj() != null) {
                showLoginFaildTooMany(request.getErrObj().mErrorMsg);
            } else if (request.getErrno() == 33) {
                UnRegisterLoginTipActivity.launche(LoginByPhoneActivity.this, request.getErrObj().getResult());
            } else if (request.getErrno() != 21) {
                Toaster.showLong(LoginByPhoneActivity.this, ContextError.getErrorString(request.getErrno(), request.getErrObj()));
            }
        }
    };

    private void showLoginFaildTooMany(String message) {
        // Falls back to the built-in string when the server message is null or empty.
        message = TextUtils.isEmpty(message) ? getString(R.string.login_faild_too_many) : message;
        MMAlert.showMyAlertDialog(LoginByPhoneActivity.this, getString(R.string.tip), message, R.string.login_from_code, R.string.cancel, op -> {
            // Only option 102 opens the code-login screen and closes this one; any other choice
            // just dismisses the dialog.
            if (op == 102) {
                //验证码登录
                EnterPhoneActivity.launch(LoginByPhoneActivity.this, EnterPhoneFragment.Type.LOGIN);
                finish();
            }
        });
    }

    public static final int SINA_ACCOUNT_EXCHANGE = 201;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to SnsService so third-party sign-in callbacks reach it.
        SnsService.onActivityResult(requestCode, resultCode, data, this);
    }


    private void handleLogin() {
        isVerificationCode = false;
        // Validation reads the raw field text, while the values sent below are trimmed.
        if (checkUsernameAndPassword(etLoginName.getText().toString(), etLoginPassoword.getText().toString())) {
            etLoginPassoword.clearFocus();
            KShareUtil.hideSoftInputFromActivity(LoginByPhoneActivity.this);
            String un = etLoginName.getText().toString().trim();
            String pwd = etLoginPassoword.getText().toString().trim();
            account.userName = un;
            // The digest is nested: the password is digested first, that string is appended to the
            // name, and the result is digested again; for name "abc" and inner digest h, the
            // stored value is md5sum("abc" + h).
            account.passwordMd5 = MD5.md5sum(un + MD5.md5sum(pwd));
            // The listener is attached before login() so the start, finish and failure callbacks
            // reach it.
            account.setListener(requestListener);
            account.login();
        }
    }

    /**
     * Returns false at the first empty field, shaking that field and showing its hint; if both are
     * empty, only the name is reported.
     */
    private boolean checkUsernameAndPassword(String name, String password) {
        if (name == null || name.length() == 0) {
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            etLoginName.startAnimation(shake);
            Toaster.showLong(LoginByPhoneActivity.this, getResources().getString(R.string.login_AccounthintToast));
            return false;
        }

        if (password == null || password.length() == 0) {
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            etLoginPassoword.startAnimation(shake);
            Toaster.showLong(LoginByPhoneActivity.this, getResources().getString(R.string.login_PasswordthintToast));
            return false;
        }
        return true;
    }
}
