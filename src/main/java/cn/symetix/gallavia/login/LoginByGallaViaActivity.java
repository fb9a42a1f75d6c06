/*
 * Collects a user name and password, checks that neither is empty, hashes the password and sends a
 * login request through one reused Account object. A shared request listener shows a loading
 * dialog while the request runs. On success it broadcasts "LOGIN", starts the update-notify
 * service for a non-anonymous session, opens the verification-code screen and closes itself. The
 * button, the hardware Enter key and the keyboard's Done action all lead to handleLogin. onResume
 * skips the form when the session account is already not anonymous.
 */
package cn.symetix.gallavia.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.gallavia.blackbeauty.base.ui.BaseActivity;
import cn.symetix.gallavia.ui.VerificationCodeActivity;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.service.UpdateNotifyService;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.MD5;
import com.garretra.kshare.utils.Toaster;

public class LoginByGallaViaActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_by_gallavia);
		initView();
		initData();
	}

	@Override
	public void onResume() {
		super.onResume();
		// If the session already holds a non-anonymous account, the form is skipped and the
		// success path runs straight away.
		if(!Session.getCurrentAccount().isAnonymous()){
			loginSuccess();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public static void launch(Activity c) {
		Intent intent = new Intent(c, LoginByGallaViaActivity.class);
		c.startActivity(intent);
	}

	private EditText etLoginName, etLoginPassoword;
	private Button btnLogin;
	/**
	 * One request object is reused for every attempt; it is created in initData, so handleLogin
	 * cannot run before onCreate has finished.
	 */
	Account account;

	protected void initView() {
		initHeadView();
		etLoginName = (EditText) findViewById(R.id.login_et_name);
		etLoginPassoword = (EditText) findViewById(R.id.login_et_password);
		btnLogin = (Button) findViewById(R.id.login_btn_login);
		btnLogin.setOnClickListener(this);
	}

	public void initHeadView() {
		findViewById(R.id.head_back).setOnClickListener(this);
		((TextView) findViewById(R.id.head_title)).setText(R.string.clicklogin);
		findViewById(R.id.head_right).setVisibility(View.GONE);
	}

	/**
	 * Must run after initView, because it attaches listeners to the fields that initView looks up.
	 */
	protected void initData() {
		account = new Account();
		dialog = new ProgressLoadingDialog(this, "loading...");
		etLoginPassoword.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event == null)
					return false;
				// 判断是否是回车键
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_ENTER) {
					// Only the ACTION_DOWN half of an Enter press reaches here, so one key press
					// sends one request; returning true consumes the key.
					handleLogin();
					return true;
				}
				return false;

			}
		});

		// 输入法的回车
		etLoginPassoword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// The soft keyboard's Done action submits the same way as the login
						// button.
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							handleLogin();
							return true;
						}
						return false;

					}
				});
		// 用户名输入框获取焦点
		etLoginName.setFocusable(true);
		etLoginName.setFocusableInTouchMode(true);
		etLoginName.requestFocus();
	}

	public static final int SINA_ACCOUNT_EXCHANGE = 201;
	public static final int PROGRESS = 0;

	private ProgressLoadingDialog dialog;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn_login:
			handleLogin();
			break;
		case R.id.head_back:
			finish();
		default:
			break;
		}
	}

	private void handleLogin() {
		// Validation sees the raw field text; the trimmed values are what get sent.
		if (checkUsernameAndPassword(etLoginName.getText().toString(), etLoginPassoword.getText().toString())) {
			String userName = etLoginName.getText().toString().trim();
			String password = etLoginPassoword.getText().toString().trim();
			account.userName = userName;
			// Example: user "amy" and password "pw" give md5sum("amy" + md5sum("pw")), so the hash
			// depends on both the name and the password.
			account.passwordMd5 = MD5.md5sum(userName + MD5.md5sum(password));
			// The listener is set before login() so its start and finish callbacks drive the
			// dialog.
			account.setListener(requestListener);
			account.login();
		}
	}

	private boolean checkUsernameAndPassword(String userName, String passWord) {
		// The name is checked first, so when both fields are empty only the name field shakes and
		// only its hint is toasted.
		boolean result = false;
		if (userName == null || userName.length() == 0) {
			Animation localAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
			etLoginName.startAnimation(localAnimation);
			Toaster.showLong(this, getResources().getString(R.string.login_AccounthintToast));
		} else if (passWord == null || passWord.length() == 0) {
			Animation localAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
			etLoginPassoword.startAnimation(localAnimation);
			Toaster.showLong(this,getResources().getString(R.string.login_PasswordthintToast));
		} else {
			result = true;
		}
		return result;

	}
	

	private SimpleRequestListener requestListener = new SimpleRequestListener() {
		@Override
		public void onRequestStarted(RequestObj rObj) {
			dialog.show();
		}

		@Override
		public void onRequestFinished(RequestObj rObj) {
			dialog.cancel();
			Account account = (Account) rObj;
			// One listener serves both the login and the exchange API keys, so the branch is
			// chosen by the request's key.
			switch (rObj.getAPIKey()) {
			case APIKey_Login:// 登录
				// Only errno -1000 leads to the success path; any other value is turned into a
				// message by ContextError.
				if (account.getErrno() == -1000) {
					loginSuccess();
				}else {
					Toaster.showLong(LoginByGallaViaActivity.this, ContextError.getErrorString(rObj.getErrno(), rObj.getErrObj()));
				}
				break;
			case APIKey_Exchange:// 授权登陆
				// For an exchange, 114 does nothing, -10 shows its error text, and -1000 succeeds
				// only when passwordMd5 is set.
				if (account.getErrno() == 114) {
				} else if (account.getErrno() == -10) {
					Toaster.showLong(LoginByGallaViaActivity.this, ContextError.getErrorString(-10));
				} else if (account.getErrno() == -1000) {
					if (account.passwordMd5 != null) {
						loginSuccess();
						Toaster.showLong(LoginByGallaViaActivity.this, "授权成功");
					}
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onRequestFailed(RequestObj rObj) {
			dialog.cancel();
			// A failed request still closes the dialog before showing the error text.
			Toaster.showLong(LoginByGallaViaActivity.this, ContextError.getErrorString(rObj.getErrno(), rObj.getErrObj()));
		}
	};
	
	public void loginSuccess() {
		// 登录成功广播
		Intent broadCastIntent = new Intent("LOGIN");
		// The broadcast is sent on every success path, including the one from onResume.
		sendBroadcast(broadCastIntent);
		if (!Session.getCurrentAccount().isAnonymous())// 表示已经登录
			KShareApplication.getInstance().startService(new Intent(KShareApplication.getInstance(), UpdateNotifyService.class)); 
		VerificationCodeActivity.launch(this);
		// Finishing here keeps the login screen out of the back stack behind the verification
		// screen.
		finish();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A touch-down hides the soft keyboard and consumes the event.
			KShareUtil.hideSoftInputFromActivity(this);
			return true;
		}
		return false;
	}

}
