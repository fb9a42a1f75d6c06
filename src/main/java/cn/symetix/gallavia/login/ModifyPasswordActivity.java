/*
 * Runs a two-step password change screen. Step one checks the old password by logging in again
 * with a hash built from it, and only a login result with errno -1000 moves on to step two. Step
 * two takes the new password twice and sends it along with the old one's hash. checkOldPassword
 * overwrites the session account's passwordMd5, and mSavedPasswordMd5 with mPasswordMd5Saved keep
 * the earlier value so restorePasswordMd5 can put it back when the check fails. Both kinds of
 * request report to requestListener. Back goes from step two to step one, or asks before closing.
 */
package cn.symetix.gallavia.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.utils.TextUtil;

import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.MyDialogFragment;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.MD5;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.Toaster;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//修改密码
public class ModifyPasswordActivity extends BaseFragmentActivity {

    /**
     * Filled in by ButterKnife.bind, and the list order carries meaning: in mPasswordEditList
     * index 0 is the old password, 1 the new one and 2 the confirmation, and mShowPasswordList
     * pairs with it index by index.
     */
    public View mBtnNext, mTvComplete;
    public List<ViewGroup> mStepList;
    public List<EditText> mPasswordEditList;
    public List<View> mShowPasswordList;
    public static void launch(Context context) {
        Intent intent = new Intent(context, ModifyPasswordActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_modify_password);
        // Must run before initView, which reads the bound lists and views at once.
        ButterKnife.bind(this);

        initView();
        initData();
    }

    @Override
    public void onDestroy() {
        // Closes any open keyboard before the activity goes away.
        KShareUtil.hideSoftInputFromActivity(this);
        super.onDestroy();
    }

    /**
     * Shows exactly one step and hides the rest, and the index wraps with modulo: with two steps,
     * 1 shows the second step and 2 shows the first again.
     */
    private void showSteps(int index) {
        for (int i = 0; i < mStepList.size(); ++i) {
            ViewGroup viewGroup = mStepList.get(i);
            if (i == index % mStepList.size()) {
                viewGroup.setVisibility(View.VISIBLE);
            } else {
                viewGroup.setVisibility(View.GONE);
            }
        }
    }

    private void initStepOne() {
        showSteps(0);
    }

    private void initStepTwo() {
        showSteps(1);
    }

    /**
     * The eye view's selected state tracks whether the text is shown in plain form, and each click
     * flips both together.
     */
    private void initPasswordEdit(EditText editText, View view) {
        view.setOnClickListener(view1 -> {
            if (!view1.isSelected()) {
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                view1.setSelected(true);
            } else {
                editText.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
                view1.setSelected(false);
            }
            // Moves the cursor back to the end after the input type change.
            editText.setSelection(editText.length());
        });

        // Each field gets two watchers: the shared character filter and its own MyTextWatcher,
        // which checks all three fields.
        editText.addTextChangedListener(mTextWatcher);
        editText.addTextChangedListener(new MyTextWatcher());

    }

    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Keeps only the characters found in TextUtil.editAbleString. For example, if '#' is not
        // in that string, "ab#c" becomes "abc" and a toast is shown.
        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                StringBuilder filtered = new StringBuilder();
                for (int i = 0; i < s.length(); ++i) {
                    char c = s.charAt(i);
                    if (TextUtil.editAbleString.indexOf(c) != -1) {
                        filtered.append(c);
                    }
                }
                if (filtered.length() != s.length()) {
                    // The replace fires this watcher again, but on the second pass nothing is
                    // dropped, so the lengths match and it stops.
                    s.replace(0, s.length(), filtered);
                    Toaster.showLong(ModifyPasswordActivity.this, "密码不能有非法的特殊字符");
                }
            }
        }
    };

    protected void initView() {
        findViewById(R.id.iv_left).setOnClickListener(view -> {
            backAffirm();
        });
        TextView textView = (TextView)findViewById(R.id.tv_title);
        textView.setText(R.string.password_setting_title);
        findViewById(R.id.iv_right_btn).setVisibility(View.GONE);
        // Pairs each show-password view with the field of the same index, so both lists must be
        // the same length.
        for (int i = 0; i < mShowPasswordList.size(); ++i) {
            View view = mShowPasswordList.get(i);
            EditText editText = mPasswordEditList.get(i);
            initPasswordEdit(editText, view);
        }
        // mTvComplete's selected state is later driven by MyTextWatcher.
        mBtnNext.setSelected(false);
        mBtnNext.setOnClickListener(view -> {
            checkOldPassword();
        });

        mTvComplete.setSelected(false);
        mTvComplete.setOnClickListener(v -> {
            modifyPassword();
        });
        initStepOne();
    }

    /**
     * Rejects an empty old password or one shorter than 6 characters after trimming. It then sets
     * the account hash to md5(userName + md5(old)) and logs in, and requestListener decides the
     * outcome.
     */
    public void checkOldPassword() {
        String old_password = mPasswordEditList.get(0).getText().toString().trim();
        if (TextUtils.isEmpty(old_password)) {
            ToastUtils.show(this, R.string.password_edit_hint);
            return;
        } else if (old_password.length() < 6) {
            ToastUtils.show(this, R.string.password_no_allow_tip);
            return;
        }

        Account mCurrentAccount = Session.getCurrentAccount();
        // Saves the real hash only once per check, so a second tap while a login is pending does
        // not save a guessed hash as the original.
        if (!mPasswordMd5Saved) {
            mSavedPasswordMd5 = mCurrentAccount.passwordMd5;
            mPasswordMd5Saved = true;
        }
        mCurrentAccount.passwordMd5 = MD5.md5sum(mCurrentAccount.userName + MD5.md5sum(old_password));
        mCurrentAccount.setListener(requestListener);
        mCurrentAccount.login();
    }

    /**
     * Requires all three fields to be non-empty and at least 6 characters after trimming, and the
     * two new entries to match. It then sends the request through the session account. If building
     * the JSON throws, only the stack trace is printed and no request is made.
     */
    public void modifyPassword() {
        String old_password = mPasswordEditList.get(0).getText().toString().trim();
        String password = mPasswordEditList.get(1).getText().toString().trim();
        String password2 = mPasswordEditList.get(2).getText().toString().trim();
        if (TextUtils.isEmpty(old_password)) {
            ToastUtils.show(this, R.string.password_edit_hint);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.show(this, R.string.password_edit_hint);
            return;
        }
        if (TextUtils.isEmpty(password2)) {
            ToastUtils.show(this, R.string.password_edit_again_hint);
            return;
        }
        if (old_password.length() < 6 || password.length() < 6 || password2.length() < 6) {
            ToastUtils.show(this, R.string.password_no_allow_tip);
            return;
        }
        if (!password.equals(password2)) {
            ToastUtils.show(this, R.string.password_error_tip);
            return;
        }
        Account currentAccount = Session.getCurrentAccount();
        currentAccount.setListener(requestListener);
        JSONObject jsonObject = new JSONObject();
        try {
            String newPasswordMd5 = MD5.md5sum(password);
            // The new password goes out as a plain md5 under "token", with the phone, as a JSON
            // string in opentoken. The old one is sent as an unsalted md5, unlike the salted login
            // hash.
            jsonObject.put("token", newPasswordMd5);
            jsonObject.put("phone", currentAccount.phone);
            currentAccount.opentoken = jsonObject.toString();
            currentAccount.editOldPasswordMd5 = MD5.md5sum(old_password);
            currentAccount.modifyPassword();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String phone = "";
    public String opentoken = "";

    /**
     * Holds the account hash from before checkOldPassword changed it. The flag tells "nothing
     * saved" apart from a saved null.
     */
    private String mSavedPasswordMd5;
    private boolean mPasswordMd5Saved;

    /**
     * Does nothing if nothing was saved. If the session has no account, it still clears the saved
     * state.
     */
    private void restorePasswordMd5() {
        if (mPasswordMd5Saved) {
            Account account = Session.getCurrentAccount();
            if (account != null) {
                account.passwordMd5 = mSavedPasswordMd5;
            }
            mSavedPasswordMd5 = null;
            mPasswordMd5Saved = false;
        }
    }



    @Override
    public void onBackPressed() {
        backAffirm();
    }

    /**
     * From step two it returns to step one and keeps the typed text. Otherwise it asks first, and
     * only the positive button closes the screen.
     */
    private void backAffirm() {
        if (mStepList.get(1).getVisibility() == View.VISIBLE) {
            initStepOne();
        } else {
            KShareUtil.hideSoftInputFromActivity(this);
            MyDialogFragment myDialogFragment = (MyDialogFragment) MyDialogFragment.createBuilder(this, getSupportFragmentManager()).setTitle("退出").
                    setMessage(R.string.verfication_code_exit_tip).setNegativeButtonText(R.string.cancel).
                    setPositiveButtonText(R.string.ok).show();
            myDialogFragment.setISimpleDialogListener(new ISimpleDialogListener() {
                @Override
                public void onPositiveButtonClicked(int requestCode) {
                    finish();
                }

                @Override
                public void onNegativeButtonClicked(int requestCode) {

                }
            });
        }
    }
    private void initData() {

    }


    private SimpleRequestListener requestListener = new SimpleRequestListener() {

        @Override
        public void onRequestFinished(RequestObj requestObj) {
            // Drops results that arrive after the screen has started closing.
            if (isFinishing()) {
                return;
            }
            switch (requestObj.getAPIKey()) {
                case APIKey_Modify_PassWord:
                    Toaster.showLong(ModifyPasswordActivity.this, "密码更改成功");
                    finish();
                    break;
                case APIKey_Login:
                    // On errno -1000 the saved value is discarded without being restored, so the
                    // hash built from the entered old password stays on the account. Any other
                    // errno puts the earlier hash back.
                    if (requestObj.getErrno() == -1000) {
                        mSavedPasswordMd5 = null;
                        mPasswordMd5Saved = false;
                        initStepTwo();
                    } else {
                        restorePasswordMd5();
                    }
                    break;
            }
        }

        @Override
        public void onRequestFailed(RequestObj requestObj) {
            // A failed request of either kind puts the earlier hash back and shows the error text.
            restorePasswordMd5();
            Toaster.showLong(ModifyPasswordActivity.this, ContextError.getErrorString(requestObj.getErrno(), requestObj.getErrObj()));
        }
    };

    /**
     * Marks mTvComplete selected only while all three fields are non-empty. It uses the untrimmed
     * length, so a field holding only spaces counts here even though modifyPassword trims it and
     * rejects it.
     */
    class MyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            int length = mPasswordEditList.get(0).getText().toString().length();
            int length1 = mPasswordEditList.get(1).getText().toString().length();
            int length2 = mPasswordEditList.get(2).getText().toString().length();
            if (length > 0 && length1 > 0 && length2 > 0) {
                mTvComplete.setSelected(true);
            } else {
                mTvComplete.setSelected(false);
            }
        }
    }
}
