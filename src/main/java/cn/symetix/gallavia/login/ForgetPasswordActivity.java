/*
 * Password reset screen that takes an email address and checks it locally when the reset button is
 * tapped. registerAccount runs only after checkRegister passes. requestListener handles the server
 * reply: -1000 shows success and closes the screen, other codes show an error string. Codes -1 to
 * -3 also shake the email field.
 */
package cn.symetix.gallavia.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.gallavia.blackbeauty.base.ui.BaseActivity;

import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.Toaster;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {

	private View btnBack;

	private TextView tvTitle;

	private EditText etUserEmail;

	private ProgressLoadingDialog dialog;

	public static void launch(Activity c) {
		Intent intent = new Intent(c, ForgetPasswordActivity.class);
		c.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);

		initHeadView();
		initView();
	}

	/**
	 * The header back button is shown and closes the screen through onClick.
	 */
	private void initHeadView() {
		btnBack = findViewById(R.id.head_back);
		btnBack.setOnClickListener(this);
		btnBack.setVisibility(View.VISIBLE);

		tvTitle = (TextView) findViewById(R.id.head_title);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText(R.string.forget_password_btn_text);
	}

	protected void initView() {
		etUserEmail = (EditText) findViewById(R.id.edittext_email);

		findViewById(R.id.reset_password_btn).setOnClickListener(this);
	}

	/**
	 * Creates the loading dialog that requestListener dismisses.
	 */
	protected void initData() {
		dialog = new ProgressLoadingDialog(this, "正在注册中");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reset_password_btn: // 重置密码按钮
			if (checkRegister()) {
				registerAccount();
			}
			break;
		case R.id.head_back: // 返回上一页
			finish();
			break;
		default:
			break;
		}
	}

	private void registerAccount() {

	}

	/**
	 * An empty field and a malformed address each shake the field and show their own toast; only a
	 * well-formed address returns true.
	 */
	private boolean checkRegister() {
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.shake);
		// 邮箱为空
		if (TextUtils.isEmpty(etUserEmail.getText())) {
			etUserEmail.startAnimation(animation);
			Toaster.showLong(ForgetPasswordActivity.this, getResources().getString(R.string.login_AccounthintToast));
			return false;
		} else if (!checkEmail(etUserEmail.getText().toString())) {
			etUserEmail.startAnimation(animation);
			Toaster.showLong(ForgetPasswordActivity.this, getResources().getString(R.string.setting_checkRegister));
			return false;
		}
		return true;
	}

	/**
	 * 验证email
	 */
	private static boolean checkEmail(String email) {
		String str = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
		Pattern pattern = Pattern.compile(str);
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
        
	}

	private SimpleRequestListener requestListener = new SimpleRequestListener() {

		@Override
		public void onRequestFinished(RequestObj rObj) {
			KShareUtil.dismissAlerDialog(dialog);
			// -1000 counts as success; any other errno is turned into a message by
			// ContextError.getErrorString.
			if (((Account) rObj).getErrno() == -1000) {
				Toaster.showShort(ForgetPasswordActivity.this, R.string.success);
				finish();
			} else {
				Toaster.showShort(ForgetPasswordActivity.this, ContextError.getErrorString(rObj.getErrno(), rObj.getErrObj()));
				Animation animation = AnimationUtils.loadAnimation(ForgetPasswordActivity.this, R.anim.shake);
				// Only errno -1, -2 and -3 shake the email field.
				switch (rObj.getErrno()) {
				case -3:
				case -2:
				case -1:
					etUserEmail.startAnimation(animation);
					break;
				default:
					break;
				}
			}
		}

		@Override
		public void onRequestFailed(RequestObj rObj) {
			// A failed request shows the error string, then dismisses the dialog.
			Toaster.showShort(ForgetPasswordActivity.this, ContextError.getErrorString(rObj.getErrno(), rObj.getErrObj()));
			KShareUtil.dismissAlerDialog(dialog);

		}

	};

}
