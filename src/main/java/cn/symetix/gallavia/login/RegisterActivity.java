/*
 * Collects a user name, nickname and password for a new account, checks them locally and submits
 * them through an Account request, closing the screen when the listener reports success. An
 * Account passed in the launch intent, or restored from saved state, is reused, and its
 * account_type can add an attention checkbox for the "sina" or "qq" types. The confirm button
 * drives onClick, then checkRegister, then registerAccount, whose result comes back through
 * requestListener. Losing focus on the name or nickname field runs the same checks early, for
 * feedback only.
 */
package cn.symetix.gallavia.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.ui.BaseFragmentActivity;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.service.UpdateNotifyService;
import com.garretra.kshare.thirdblog.SnsService;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.MD5;
import com.garretra.kshare.utils.StringUtils;
import com.garretra.kshare.utils.Toaster;

public class RegisterActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	/**
	 * Created in initData, shown when registration starts and dismissed in both listener
	 * callbacks.
	 */
	private ProgressLoadingDialog dialog;

	private View btnBack;
	private Button btnConfirm;
	private TextView tvTitle;
	
	private EditText etUserName, etPassword, etRePassword, etNike;

	/**
	 * Snapshot of the field contents taken on each confirm click; registerAccount reads these
	 * rather than the EditTexts.
	 */
	private String accountText, passwordText, repasswordText, nikeText,
			emailText;

	/**
	 * Comes from the launch intent or saved state, or is created in registerAccount; it is also
	 * the request object passed back to the listener.
	 */
	private Account account;

	/**
	 * Assigned only when the account type is "sina" or "qq", so it stays null otherwise and
	 * registerAccount checks for that.
	 */
	private CheckBox checkboxAttention;

	/**
	 * The account extra is optional; without it the screen registers a fresh Account with no
	 * attention checkbox.
	 */
	public static void launch(Activity activity,Account account){
		Intent intent = new Intent(activity, RegisterActivity.class);
		if (account != null)
			intent.putExtra("account", account);
		activity.startActivity(intent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		String TAG = "RegisterActivity";
		// The intent is read first, so saved state is used only when the intent carried no
		// account.
		this.handleIntent();
		if(account == null && savedInstanceState != null){
			account = (Account)savedInstanceState.get("account");
		}
		initView();
		initData();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the account across recreation, including any fields registerAccount has already
		// filled in.
		if(account != null){
			outState.putSerializable("account", account);
		}
	}

	private void handleIntent(){
		if(getIntent().getExtras() != null){
			account  = (Account)getIntent().getExtras().getSerializable("account");
		}
	}
	
	private void initHeadView() {
		btnBack = findViewById(R.id.head_back);
		btnBack.setOnClickListener(this);
		btnConfirm = (Button) findViewById(R.id.head_right);
		btnConfirm.setOnClickListener(this);
		btnConfirm.setVisibility(View.VISIBLE);
		btnConfirm.setText(R.string.ok);
		tvTitle = (TextView) findViewById(R.id.head_title);
	}

	protected void initView() {
		initHeadView();

		etPassword = (EditText) findViewById(R.id.edittext_reg_password);
		etRePassword = (EditText) findViewById(R.id.edittext_reg_repassword);
		etUserName = (EditText) findViewById(R.id.edittext_reg_account);
		etNike = (EditText) findViewById(R.id.edittext_reg_nike);
		initEditText();
		// Both types show the same checkbox row; "qq" also replaces its explanatory text.
		if(account != null){
			String type = account.account_type;
			if("sina".equals(type)){
				findViewById(R.id.checkbox_attention_linearLayout).setVisibility(View.VISIBLE);
				checkboxAttention = (CheckBox) findViewById(R.id.checkbox_attention);
			}
			
			if("qq".equals(type)){
				findViewById(R.id.checkbox_attention_linearLayout).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.alert_attention_content)).setText(R.string.alert_attention_qqweibo_content);
				checkboxAttention = (CheckBox) findViewById(R.id.checkbox_attention);
			}
		}
	}

	private void initEditText() {
		// Checks run only when focus leaves a field. They show a toast and shake the field but
		// block nothing, because checkRegister repeats them on confirm.
		etUserName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					checkUsername(etUserName.getText().toString());
				}
			}
		});

		etNike.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					checkNickname(etNike.getText().toString());
				}

			}
		});

	}

	/**
	 * Must run after initView, since it uses the header views found there.
	 */
	protected void initData() {
        dialog = new ProgressLoadingDialog(this, "正在注册中");
		btnBack.setVisibility(View.VISIBLE);
		btnConfirm.setVisibility(View.VISIBLE);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText(R.string.setting_default_register);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;
		// Fields are read at click time, so edits made after a failed check are picked up on the
		// next click.
		case R.id.head_right:
			passwordText = etPassword.getText().toString();
			accountText = etUserName.getText().toString();
			nikeText = etNike.getText().toString();
			repasswordText = etRePassword.getText().toString();

			if (checkRegister(accountText, nikeText, passwordText,
					repasswordText)) {
				registerAccount();
			}
			break;
		}
	}
	
	private void registerAccount(){
	    if(dialog != null)
	    	dialog.show();
		// Reuses a passed-in account so its type and auth info stay with the registration.
		if (null == account)
			account = new Account();
		account.userName = accountText;
		account.nickname = nikeText;
		account.password = passwordText;
		// The hash is md5sum(nickname + md5sum(password)). For nickname "bob" and password "pw" it
		// is md5sum("bob" + md5sum("pw")), so changing the nickname alone gives a different hash.
		account.passwordMd5 = MD5
				.md5sum(account.nickname + MD5.md5sum(passwordText));
		account.setListener(requestListener);
		account.register();
		
		// Runs right after register() is issued, before the listener reports a result. The stored
		// auth info is refreshed through SnsService and then passed to the attention call for that
		// type.
		if(checkboxAttention != null && checkboxAttention.isChecked()){
			String type = account.account_type;
			if("sina".equals(type)){
				account.sinaOAuthUserInfo = SnsService.getSinaAuthUserInfo(account.sinaOAuthUserInfo);
				SnsService.attentionKShareWeibo(account.sinaOAuthUserInfo);
			}else if("qq".equals(type)){
				account.qqWeiBoOAuthUserInfo = SnsService.getWeiBoQQAuthUserInfo(account.qqWeiBoOAuthUserInfo);
				SnsService.attentionKShareQQWeibo(account.qqWeiBoOAuthUserInfo);
			}
		}
	}

	private void checkUsername(String userName) {
		Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake); // 加载安卓动画资源
		// Same order and messages as the first two steps of checkRegister.
		if (userName == null || userName.length() == 0) {
			etUserName.startAnimation(shake);
			Toaster.showLong(this, getResources().getString(
					R.string.login_AccounthintToast));
			return;
		}

		if (!StringUtils.checkUsername(userName)) {
			etUserName.startAnimation(shake);
			Toaster.showLong(this, getResources().getString(
					R.string.account_error_toast));
			return;
		}
	}

	private void checkNickname(String nickName) {
		Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake); // 加载安卓动画资源
		if (nickName == null || nickName.length() == 0) {
			etNike.startAnimation(shake);
			Toaster.showLong(this, getResources().getString(
					R.string.nickname_empty_toast));
			return;
		}

		if (!StringUtils.checkNickname(nickName)) {
			etNike.startAnimation(shake);
			Toaster.showLong(this, getResources().getString(
					R.string.nickname_error_toast));
		}
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, which shakes the field concerned
	 * and shows one toast. The order is: user name empty, user name format, nickname empty,
	 * nickname format, password empty, then passwords not matching. The password has no format
	 * check. An empty confirmation with a non-empty password fails at the last step.
	 */
	private boolean checkRegister(String userName, String nickName,
			String passWord, String repassword) {
		Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake); // 加载安卓动画资源
		if (userName == null || userName.length() == 0) {
			etUserName.startAnimation(shake);
			Toaster.showLong(this, getResources().getString(
					R.string.login_AccounthintToast));
			return false;
		}

		if (!StringUtils.checkUsername(userName)) {
			etUserName.startAnimation(shake);
			Toaster.showLong(this, getResources().getString(
					R.string.account_error_toast));
			return false;
		}

		if (nickName == null || nickName.length() == 0) {
			etNike.startAnimation(shake);
			Toaster.showLong(this, getResources().getString(
					R.string.nickname_empty_toast));
			return false;
		}

		if (!StringUtils.checkNickname(nickName)) {
			etNike.startAnimation(shake);
			Toaster.showLong(this, getResources().getString(
					R.string.nickname_error_toast));
			return false;
		}

		if (passWord == null || passWord.length() == 0) {
			etPassword.startAnimation(shake);
			Toaster.showLong(this, getResources().getString(
					R.string.login_PasswordthintToast));
			return false;
		}

		// On a mismatch both password fields shake, since either one may be the wrong one.
		if (!passWord.equals(repassword)) {
			etPassword.startAnimation(shake);
			etRePassword.startAnimation(shake);
			Toaster.showLong(this, getResources().getString(
					R.string.login_PasswordthintToast_ForRepass));
			return false;
		}
		return true;
	}
	
	/**
	 * Receives the outcome of account.register(), and either callback dismisses the progress
	 * dialog.
	 */
	private SimpleRequestListener requestListener = new SimpleRequestListener() {

		@Override
		public void onRequestFinished(RequestObj rObj) {
			KShareUtil.dismissAlerDialog(dialog);
			// -1000 is the only errno this listener treats as success; any other value is shown
			// through ContextError.
			if (((Account) rObj).getErrno() == -1000) {
				loginSuccess();
			} else {
				Toaster.showShort(RegisterActivity.this, ContextError.getErrorString(rObj.getErrno(), rObj.getErrObj()));
				Animation shake = AnimationUtils.loadAnimation(RegisterActivity.this, R.anim.shake); 
				// shake the field the server error refers to
				switch(rObj.getErrno()){
				case -9:
				case -8:
				case -7:
					etNike.startAnimation(shake);
					break;
				case -3:
				case -2:
				case -1:
					etUserName.startAnimation(shake);
					break;
				}
			}
		}

		@Override
		public void onRequestFailed(RequestObj rObj) {
			Toaster.showShort(RegisterActivity.this, ContextError.getErrorString(rObj.getErrno(), rObj.getErrObj()));	
			KShareUtil.dismissAlerDialog(dialog);
		}
	};

	public void loginSuccess() {
		// The update service starts only when Session's current account is not anonymous; the
		// toast and finish happen either way.
		if (!Session.getCurrentAccount().isAnonymous()) {
			KShareApplication
					.getInstance()
					.startService(
							new Intent(KShareApplication.getInstance(),
									UpdateNotifyService.class));
		}
		Toaster.showShort(this, R.string.success);
		finish();
	}
}
