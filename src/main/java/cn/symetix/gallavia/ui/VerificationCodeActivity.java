/*
 * Shows an image verification code that the user must type to finish the current login. A Validate
 * request object first fetches the code image, which arrives as Base64 and is decoded into the
 * ImageView; tapping the image fetches a new one. Sending the typed code starts a validation
 * request, and mValidateListener handles both kinds of reply. When a reply returns a token, the
 * listener stores it on the session account, tells the bound message-center service to switch
 * user, then sends new users to profile editing or users without a phone to phone binding. Leaving
 * the screen needs confirmation and deletes the current session account.
 */
package cn.symetix.gallavia.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.login.SmsRegisterActivity;
import cn.symetix.gallavia.messagecenter.MessageCenter;
import cn.symetix.gallavia.zone.SimpleEditProfileActivity;

import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.MyDialogFragment;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Validate;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ToastUtils;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

public class VerificationCodeActivity extends BaseFragmentActivity implements View.OnClickListener {

    private String title = null;
    private EditText mValidCodeEdit;
    private ImageView mValidCode;

    private Validate mValidate;

    private Account currentAccount;
    private MessageCenter.MessageCenterBinder mMessageCenterBinder; // 消息中心

    /**
     * Static guard shared by every launch overload: once it is set, further launches are ignored
     * until onDestroy clears it, so these methods start at most one instance at a time.
     */
    public static boolean isShow = false;

    public static void launch(Context context) {
        launch(context, false);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a context that is not an
     * activity.
     */
    public static void launch(Context context, boolean addNewTask) {

        if (isShow) {
            return;
        }
        isShow = true;

        Intent it = new Intent(context, VerificationCodeActivity.class);
        if (addNewTask) {
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(it);
    }

    /**
     * Passes the account whose new-user and OAuth details are applied after a successful
     * validation; unlike the other overload, it never adds the new-task flag.
     */
    public static void launch(Context context, Account account) {

        if (isShow) {
            return;
        }
        isShow = true;

        Intent it = new Intent(context, VerificationCodeActivity.class);
        it.putExtra("account", account);
        context.startActivity(it);
    }

    @Override
    public void onDestroy() {
        // Unbinds the connection bound in onCreate, then clears isShow so launch works again.
        unbindService(mServiceConnection);
        super.onDestroy();
        isShow = false;
    }

    /**
     * Holds the message-center binder only while connected; the validation reply checks it for
     * null because binding completes asynchronously.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(
                ComponentName name, IBinder service) {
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
        setContentView(R.layout.activity_verification_code);
        initView();
        initData();
        // BIND_AUTO_CREATE starts the service if it is not running; the binder is available once
        // onServiceConnected fires.
        bindService(new Intent(this, MessageCenter.class), mServiceConnection,
                BIND_AUTO_CREATE);
    }

    private void initData() {
        mValidate = new Validate();
        mValidate.setListener(mValidateListener);
        // The first code image is requested as soon as the screen opens, and the reply lands in
        // mValidateListener.
        mValidate.getValidCode();

        currentAccount = (Account) getIntent().getSerializableExtra("account");
    }

    /**
     * Clears the typed code whenever the image changes. Null or empty data blanks the image;
     * otherwise the Base64 string is decoded with DEFAULT flags into bytes and then into a bitmap.
     */
    private void showValidCode(String data) {
        mValidCodeEdit.setText("");
        if (TextUtils.isEmpty(data)) {
            mValidCode.setImageBitmap(null);
            return;
        }
        byte[] bytes = Base64.decode(data, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0,
                bytes.length);
        mValidCode.setImageBitmap(bitmap);
    }

    protected void initView() {
        initHeadView();
        mValidCode = (ImageView) findViewById(R.id.validcode_img);
        mValidCode.setOnClickListener(this);
        mValidCodeEdit = (EditText) findViewById(R.id.validcode_edit);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void initHeadView() {
        findViewById(R.id.head_back_btn).setOnClickListener(this);
        ((TextView) findViewById(R.id.head_title_tv)).setText(title);
        // The header edit button is reused as the send button that submits the code.
        Button btn = (Button) findViewById(R.id.head_edit_btn);
        btn.setVisibility(View.VISIBLE);
        btn.setText(R.string.send);
        findViewById(R.id.head_edit_btn).setOnClickListener(this);
    }

    private void doValidDate() {
        KShareUtil.hideSoftInputFromActivity(this);
        String code = mValidCodeEdit.getText().toString().trim();
        // A code that is blank after trimming is silently ignored, and no request is sent.
        if (TextUtils.isEmpty(code)) {
            return;
        }
        mValidate.mCode = code;
        mValidate.doValidate();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back_btn:
                backAffirm();
                break;
            case R.id.head_edit_btn:
                doValidDate();
                break;
            case R.id.validcode_img:
                // Blanks the old image and clears the input before requesting a fresh one.
                showValidCode(null);
                mValidate.getValidCode();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        backAffirm();
    }

    /**
     * Both the header back button and the system back key come here. Confirming deletes the
     * session's account and closes the screen; cancelling keeps the user on it.
     */
    private void backAffirm() {
        KShareUtil.hideSoftInputFromActivity(this);
        ((MyDialogFragment) MyDialogFragment.createBuilder(this, getSupportFragmentManager())
                .setTitle("退出")
                .setMessage(R.string.verfication_code_exit_tip)
                .setNegativeButtonText(R.string.cancel)
                .setPositiveButtonText(R.string.ok)
                .show())
                .setISimpleDialogListener(new ISimpleDialogListener() {
                    @Override
                    public void onPositiveButtonClicked(int requestCode) {
                        Session.getSharedSession().deleteAccount();
                        finish();
                    }

                    @Override
                    public void onNegativeButtonClicked(int requestCode) {
                    }
                });
    }

    private SimpleRequestListener mValidateListener = new SimpleRequestListener() {

        public void onRequestFinished(RequestObj obj) {
            super.onRequestFinished(obj);
            if (obj instanceof Validate) {
                final Validate mValidate = (Validate) obj;
                // getAPIKey tells which call produced this reply, since the same listener serves
                // both the image fetch and the validation.
                switch (mValidate.getAPIKey()) {
                    case APIKey_GetValidCode: {
                        showValidCode(mValidate.mImage);
                        break;
                    }
                    case APIKey_ValidDate: {
                        // An empty token leaves the screen open with no message.
                        if (!TextUtils.isEmpty(mValidate.mToken)) {
                            ToastUtils.show(VerificationCodeActivity.this, "登录成功");
                            Account self = Session.getCurrentAccount();
                            self.mToken = mValidate.mToken;
                            // The account is added again with its new token before the message
                            // center is told to switch user.
                            Session.getSharedSession().addAccount(self, true);

                            if (mMessageCenterBinder != null) {
                                mMessageCenterBinder.ChangeUser();
                            }

                            // isNewUser equal to 1 sends the user to profile editing. If OAuth
                            // info is present, gender, the face URL when present, city and the
                            // flag are first copied from it onto the session account. Otherwise an
                            // account with no phone goes to phone binding, and one with a phone
                            // just closes the screen.
                            if (VerificationCodeActivity.this.currentAccount != null && VerificationCodeActivity.this.currentAccount.isNewUser == 1) {
                                if (VerificationCodeActivity.this.currentAccount.mOAuthUserInfo != null) {
                                    self.gender = VerificationCodeActivity.this.currentAccount.mOAuthUserInfo.getGender(); // 获取信息
                                    if (!TextUtils.isEmpty(VerificationCodeActivity.this.currentAccount.mOAuthUserInfo.getFace_url())) {
                                        self.setFace(VerificationCodeActivity.this.currentAccount.mOAuthUserInfo.getFace_url());
                                    }
                                    self.city = VerificationCodeActivity.this.currentAccount.mOAuthUserInfo.location;
                                    self.isNewUser = VerificationCodeActivity.this.currentAccount.isNewUser;
                                }
                                SimpleEditProfileActivity.launch(VerificationCodeActivity.this); // 直接跳去编辑页面
                            } else if (TextUtils.isEmpty(self.phone)) { // 没有绑定就跳转
                                SmsRegisterActivity.launch(VerificationCodeActivity.this, true, true, VerificationCodeActivity.this.getResources().getString(R.string.photo_bind_title));
                            }
                            finish();
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }

        ;

        @Override
        public void onRequestFailed(RequestObj obj) {
            super.onRequestFailed(obj);
            // A failed validation shows the image carried by the reply, or blanks it when empty;
            // every failed Validate reply toasts the error text built from its errno and error
            // object.
            if (obj instanceof Validate) {
                final Validate mValidate = (Validate) obj;
                switch (mValidate.getAPIKey()) {
                    case APIKey_ValidDate: {
                        showValidCode(mValidate.mImage);
                        break;
                    }
                }
                ToastUtils.show(VerificationCodeActivity.this, ContextError.getErrorString(
                        mValidate.getErrno(), mValidate.getErrObj()));
            }
        }
    };

    private SimpleRequestListener mRequest = new SimpleRequestListener() {
        @Override
        public void onRequestFinished(final RequestObj obj) {
        }

        public void onRequestFailed(final RequestObj obj) {
        }
    };
}
