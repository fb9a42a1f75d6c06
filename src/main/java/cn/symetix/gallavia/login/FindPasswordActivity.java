/*
 * Screen that sets a new password once the user proves they own a phone number with an SMS code.
 * The user requests a code through Validate; a successful request starts a 60-second resend
 * countdown driven by a Handler and a Runnable that reposts itself. Text watchers keep the states
 * of the resend and submit buttons in step with the fields. Submitting checks the inputs and sends
 * the MD5 of the password, the phone, the code and the sid through the session account. Its result
 * listener either finishes directly or, on the change-phone path, registers the account, tells the
 * bound MessageCenter to switch users and runs the post-login steps after the database check.
 */
package cn.symetix.gallavia.login;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.db.DBManager;
import cn.symetix.gallavia.messagecenter.MessageCenter;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.ui.SimpleWebView;
import cn.symetix.gallavia.zone.SimpleEditProfileActivity;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.ThirdConfig;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.requestobjs.Validate;
import com.garretra.kshare.service.UpdateNotifyService;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.MD5;
import com.garretra.kshare.utils.Toaster;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPasswordActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Taken from the "force" extra and copied to the account as user.force before the password
     * request.
     */
    private boolean force = false;
    /**
     * Taken from the "isBind" extra and passed to Account.settingPassword; nothing else in this
     * class depends on it.
     */
    private boolean isBind = false;
    private EditText mPhoneEdit;
    /**
     * 短信验证码类
     */
    private Validate mValidate;
    /**
     * 重新获取短信验证码按钮
     */
    private Button mReGetSmsCode;
    /**
     * 默认验证码倒计时
     */
    private int TIME = 60;
    /**
     * Seconds left in the resend countdown. nextLayout resets it to TIME and each tick lowers it
     * by one.
     */
    private int time = TIME;
    /**
     * True while a countdown runs. It stops the phone watcher from turning the resend button back
     * on in the middle of a countdown.
     */
    private boolean counting = false;
    /**
     * Created lazily in nextLayout, so it stays null until the first code has been sent; onDestroy
     * checks for that.
     */
    private Handler handler;
    private MessageCenter.MessageCenterBinder mMessageCenterBinder;
    protected static final int UPDATE_BTN = 0;
    /**
     * Tick that reposts itself. Trace with TIME 60: nextLayout shows "60s"; the first tick, one
     * second later, shows 60 again and sets time to 59. Later ticks show 59 down to 1, and the
     * tick after 1 finds time at 0, clears counting and turns the button back on, about 61 seconds
     * after the start.
     */
    private Runnable mUpdateTimeTask = new Runnable() {

        @Override
        public void run() {
            // Returning without a repost ends the chain.
            if (handler == null || mReGetSmsCode == null)
                return;
            if (time > 0) {
                mReGetSmsCode.setText(time + "s后重新获取");
                time--;
                handler.postDelayed(mUpdateTimeTask, 1000);
            } else {
                counting = false;
                mReGetSmsCode.setClickable(true);
                mReGetSmsCode.setSelected(true);
                mReGetSmsCode.setText(R.string.sms_code_re_get_text);
            }
        }

    };
    /**
     * Holds the MessageCenter binder only while the service is connected. The Change_Phone result
     * calls ChangeUser only when the binder is non-null, so a result that arrives before the
     * connection skips that step.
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

    /**
     * Shorthand for the four-argument launch with isBind set to false.
     */
    public static void launch(Context context, boolean force, String title) {
        launch(context, force, false, title);
    }

    public static void launch(Context context, boolean force, boolean isBind, String title) {
        Intent intent = new Intent(context, FindPasswordActivity.class);
        intent.putExtra("force", force);
        intent.putExtra("isBind", isBind);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);
        force = getIntent().getBooleanExtra("force", false);
        isBind = getIntent().getBooleanExtra("isBind", false);
        initView();
        initData();
        // Paired with the unbindService call in onDestroy.
        bindService(new Intent(this, MessageCenter.class), mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    protected void initView() {
        initHeadView();
        mPhoneEdit = findViewById(R.id.phone_edit);
        mPhoneEdit.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // An empty phone field turns the resend button off. A non-empty field turns it on only
            // when no countdown is running, so typing during a countdown leaves it off.
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(mPhoneEdit.getText())) {
                    mReGetSmsCode.setClickable(false);
                    mReGetSmsCode.setSelected(false);
                } else if (!counting) {
                    mReGetSmsCode.setClickable(true);
                    mReGetSmsCode.setSelected(true);
                }
                isClickedNext();
            }

        });

        ((EditText) findViewById(R.id.sms_code_edit)).addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                isClickedNext();
            }

        });

        ((EditText) findViewById(R.id.password_edit)).addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {
                isClickedNext();
            }

        });

        mReGetSmsCode = findViewById(R.id.re_get_sms_code_btn);
        mReGetSmsCode.setOnClickListener(this);
        // The button starts off because the phone field starts empty.
        mReGetSmsCode.setClickable(false);
        mReGetSmsCode.setSelected(false);

        findViewById(R.id.clear).setOnClickListener(this);
        findViewById(R.id.register_yanzheng_1).setOnClickListener(this);
        // On the submit button, the selected state marks an incomplete form: isClickedNext sets it
        // when phone, password or code is blank after trimming, and clears it once all three are
        // filled. The button stays clickable either way; setttingPassword does its own checks.
        findViewById(R.id.register_yanzheng_1).setSelected(true);

        findViewById(R.id.show_password).setOnClickListener(this);
        findViewById(R.id.layout_help).setOnClickListener(this);
    }

    public void initHeadView() {
        findViewById(R.id.back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
    }


    /**
     * Starts the countdown after a code is sent. removeCallbacks runs first so only one tick chain
     * exists, even if a second code arrives during a countdown. The button stays off until the
     * chain ends.
     */
    protected void nextLayout() {
        time = TIME;
        counting = true;
        if (handler == null) {
            handler = new Handler();
        }
        handler.removeCallbacks(mUpdateTimeTask);
        handler.postDelayed(mUpdateTimeTask, 1000);
        mReGetSmsCode.setText(TIME + "s后重新获取");
        mReGetSmsCode.setClickable(false);
        mReGetSmsCode.setSelected(false);
    }

    private void initData() {
        mValidate = new Validate();
        mValidate.setListener(mValidateListener);
    }

    private void isClickedNext() {
        String phoneStr = mPhoneEdit.getText().toString().trim();
        String password = ((EditText) findViewById(R.id.password_edit)).getText().toString().trim();
        String smsCode = ((EditText) findViewById(R.id.sms_code_edit)).getText().toString().trim();

        if (TextUtils.isEmpty(phoneStr) || TextUtils.isEmpty(password) || TextUtils.isEmpty(smsCode)) {
            findViewById(R.id.register_yanzheng_1).setSelected(true);
        } else {
            findViewById(R.id.register_yanzheng_1).setSelected(false);
        }
    }


    private SimpleRequestListener mValidateListener = new SimpleRequestListener() {

        // Only a finished GetSmsCode request starts the countdown; other Validate results are
        // ignored.
        public void onRequestFinished(RequestObj requestObj) {
            super.onRequestFinished(requestObj);
            // Results that arrive while the screen is closing, or before the button exists, are
            // dropped.
            if (isFinishing() || mReGetSmsCode == null)
                return;
            if (requestObj instanceof Validate) {
                Validate validate = (Validate) requestObj;
                switch (requestObj.getAPIKey()) {
                    case APIKey_GetSmsCode:
                        nextLayout();
                        break;
                    default:
                        break;
                }
            }

        }

        // Any failed Validate request is shown as an error toast. No countdown starts, so the
        // button stays usable.
        public void onRequestFailed(RequestObj requestObj) {
            super.onRequestFailed(requestObj);
            if (isFinishing() || mReGetSmsCode == null)
                return;

            if (requestObj instanceof Validate) {
                Validate validate = (Validate) requestObj;
                switch (requestObj.getAPIKey()) {
                    case APIKey_GetSmsCode:
                        break;
                    default:
                        break;
                }
                Toaster.showLongAtCenter(FindPasswordActivity.this, ContextError.getErrorString(validate.getErrno(), validate.getErrObj()));
            }
        }
    };


    /**
     * The phone must be non-empty and exactly 11 characters after trimming. A 10-character entry
     * gets the phone_error toast and no request is sent.
     */
    private void getSmsCode() {
        KShareUtil.hideSoftInputFromActivity(FindPasswordActivity.this);
        String phone = mPhoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Toaster.showLongAtCenter(FindPasswordActivity.this, R.string.phone_edit_hint);
            return;
        }

        if (phone.length() != 11) {
            Toaster.showLongAtCenter(FindPasswordActivity.this, R.string.phone_error);
            return;
        }
        // Kept on mValidate. setttingPassword later reads it there instead of from the edit text,
        // so the phone it submits is the one the code was sent to.
        mValidate.phone = phone;
        mValidate.getSmsCode();
    }

    public String smsCode = "";
    public String sid = "";
    public String phone = "";
    public String opentoken = "";

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                this.finish();
                break;
            case R.id.clear:
                mPhoneEdit.setText("");
                mPhoneEdit.requestFocus();
                break;
            case R.id.register_yanzheng_1:
                setttingPassword(isBind);
                break;
            case R.id.re_get_sms_code_btn:
                getSmsCode();
                break;
            case R.id.show_password:
                EditText where = (EditText) findViewById(R.id.password_edit);
                if (where == null) return;
                // The toggle's selected state tracks visibility: unselected means hidden, a tap
                // shows the text and selects the toggle, and the next tap hides it again. The
                // cursor is then moved back to the end of the text, because changing the input
                // type can move it.
                if (!v.isSelected()) {
                    where.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    v.setSelected(true);
                } else {
                    where.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    v.setSelected(false);
                }
                where.setSelection(where.length());
                break;
            // The help URL is the USE_DEAL_WITH API url with aid=22 appended as a query parameter.
            case R.id.layout_help:
                //帮助
                String url = UrlConfig.urlForApiKey(APIKey.APIKey_USE_DEAL_WITH)+"?aid=22";
                SimpleWebView.launch(FindPasswordActivity.this, new SimpleWebView.SimpleWebViewParams().title(getResources().getString(R.string.setting_help)).url(url).showTitle(true));
                break;

        }
    }

    /**
     * Checks run in order: the code must be non-empty, the password non-empty, and the password at
     * least 6 characters after trimming, so "abc12" is rejected. Each failure shows a toast and
     * returns before any request is sent.
     */
    public void setttingPassword(boolean isBind) {
        String smsCode = ((EditText) findViewById(R.id.sms_code_edit)).getText().toString().trim();
        if (TextUtils.isEmpty(smsCode)) {
            Toaster.showLongAtCenter(FindPasswordActivity.this, R.string.sms_code_edit_hint);
            return;
        }
        String password = ((EditText) findViewById(R.id.password_edit)).getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            Toaster.showLongAtCenter(FindPasswordActivity.this, R.string.password_edit_hint);
            return;
        }

        if (password.length() < 6) {
            Toaster.showLongAtCenter(FindPasswordActivity.this, R.string.password_no_allow_tip);
            return;
        }

        KShareUtil.hideSoftInputFromActivity(FindPasswordActivity.this);
        // The request goes through the shared session account, with requestListener as its
        // listener. The sid and phone come from the last GetSmsCode request.
        Account user = Session.getCurrentAccount();
        user.setListener(requestListener);
        user.smsCode = smsCode;
        user.sid = mValidate.smssid;
        user.phone = mValidate.phone;
        user.force = force;
        // opentoken is a JSON string that holds the MD5 of the password and the phone. If building
        // it throws, the exception is printed and no request is sent.
        JSONObject jo = new JSONObject();
        try {
            jo.put("token", MD5.md5sum(password));
            jo.put("phone", mValidate.phone);
            user.opentoken = jo.toString();
            user.settingPassword(isBind);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private SimpleRequestListener requestListener = new SimpleRequestListener() {
        public void onRequestFinished(RequestObj requestObj) {
            if (isFinishing()) {
                return;
            }
            Account account = (Account) requestObj;
            switch (requestObj.getAPIKey()) {
                // Bind_Phone always ends with the success toast and finish. When errno is -10, an
                // error toast is shown first.
                case APIKey_Bind_Phone:
                    if (account.getErrno() == -10) {
                        Toaster.showLongAtCenter(FindPasswordActivity.this, ContextError.getErrorString(-10));
                    }
                    Toaster.showLongAtCenter(FindPasswordActivity.this, "设置成功");
                    finish();
                    break;
                case APIKey_Change_Phone:
                    if (account.getErrno() == -10) {
                        Toaster.showLongAtCenter(FindPasswordActivity.this, ContextError.getErrorString(-10));
                    }
                    // The account is added to the shared session (second argument true) before
                    // anything else. The bound message center, if any, is then told to switch
                    // users.
                    Session.getSharedSession().addAccount(account, true);
                    if (mMessageCenterBinder != null) {
                        mMessageCenterBinder.ChangeUser();
                    }
                    // New users go to profile editing and this screen closes, so loginSuccess is
                    // never reached for them.
                    if (account.isNewUser == 1) {
                        SimpleEditProfileActivity.launch(FindPasswordActivity.this);
                        finish();
                        break;
                    }
                    // Returning users reach loginSuccess only when errno is -1000 and a password
                    // hash is present; otherwise the screen stays open.
                    if (account.getErrno() == -1000 && account.passwordMd5 != null) {
                        loginSuccess();
                        Toaster.showLongAtCenter(FindPasswordActivity.this, "设置成功");
                    }
                    break;
                default:
                    break;
            }
        }

        // A failure only shows a toast, and the screen stays open for another try.
        public void onRequestFailed(RequestObj requestObj) {
            Toaster.showLongAtCenter(FindPasswordActivity.this, ContextError.getErrorString(requestObj.getErrno(), requestObj.getErrObj()));
        }
    };

    @Override
    public void onDestroy() {
        KShareUtil.hideSoftInputFromActivity(FindPasswordActivity.this);
        // Stops the tick chain so no tick runs after destroy. handler is null if no code was ever
        // requested.
        if (handler != null) {
            handler.removeCallbacks(mUpdateTimeTask);
        }
        unbindService(mServiceConnection);
        super.onDestroy();
    }

    /**
     * Defers loginSuccessOnDBCheck until DBManager's upgrade check calls onEnd.
     */
    public void loginSuccess() {
        DBManager.checkDBForUpgrade(this, new DBManager.DBUpgradeEnd() {
            @Override
            public void onEnd() {
                loginSuccessOnDBCheck();
            }
        });
    }

    /**
     * Broadcasts "LOGIN". For non-anonymous accounts it also starts UpdateNotifyService and calls
     * ThirdConfig.updateGetuiId, then closes the screen.
     */
    public void loginSuccessOnDBCheck() {
        sendBroadcast(new Intent("LOGIN"));
        if (!Session.getCurrentAccount().isAnonymous()) {
            KShareApplication.getInstance().startService(
                    new Intent(KShareApplication.getInstance(), UpdateNotifyService.class));
            ThirdConfig.updateGetuiId(this);
        }
        this.finish();
    }

}
