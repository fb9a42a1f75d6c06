/*
 * Runs a two-step screen that either registers a phone number or binds one. The first step checks
 * a phone number and password, then asks a Validate request for an SMS code. When that request
 * succeeds, its callback switches to the second layout and starts a 60-second resend countdown,
 * driven by a Handler posting mUpdateTimeTask. Entering the code in SmsCodeEditText calls
 * setttingPassword, which fills the session Account and sends the password-setting request; the
 * reply reaches requestListener. The activity stays bound to the MessageCenter service from
 * onCreate to onDestroy so that a user switch can be reported to it.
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
import android.widget.EditText;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.db.DBManager;
import cn.symetix.gallavia.messagecenter.MessageCenter;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.utils.TextUtil;
import cn.symetix.gallavia.widget.SmsCodeEditText;
import cn.symetix.gallavia.zone.SimpleEditProfileActivity;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.ThirdConfig;
import com.garretra.kshare.requestobjs.TimeEvent;
import com.garretra.kshare.requestobjs.Validate;
import com.garretra.kshare.service.UpdateNotifyService;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.MD5;
import com.garretra.kshare.utils.Toaster;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsRegisterActivity extends BaseFragmentActivity implements View.OnClickListener {
    
    private EditText mPhoneEdit;
    /**
     * Carries the phone and the SMS session id across both steps; initData sets its listener, and
     * setttingPassword later reads phone and smssid from it.
     */
    private Validate mValidate;
    protected static final int UPDATE_BTN = 0;
    /**
     * Created in nextLayout, so it stays null until the first code request succeeds;
     * onBackPressed, onDestroy and the countdown task check it for null.
     */
    private Handler handler;
    private android.view.View layout_get_sms_code;
    private android.view.View layout_re_get_sms_code;
    private TextView mReGetSmsCode;
    private SmsCodeEditText sms_code_edit;
    /**
     * force is copied into Account.force. isBind chooses how nextLayout treats an already
     * registered phone, and it is the argument passed on to settingPassword.
     */
    private boolean force = false;
    private boolean isBind = false;
    /**
     * Shorthand for the four-argument launch with isBind false.
     */
    public static void launch(Context context,boolean force, String title) {
        launch(context, force, false, title);
    }

    /**
     * Passes the flags and the header title as extras; onCreate reads force and isBind, while
     * initHeadView and onBackPressed each read title again.
     */
    public static void launch(Context context, boolean force, boolean isBind, String title) {
        Intent intent = new Intent(context, SmsRegisterActivity.class);
        intent.putExtra("force", force);
        intent.putExtra("isBind", isBind);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_register);
        
        force  = this.getIntent().getBooleanExtra("force", false);
        isBind = this.getIntent().getBooleanExtra("isBind", false);
        initView();
        initData();
        // The binding is undone in onDestroy; until onServiceConnected runs, mMessageCenterBinder
        // stays null.
        bindService(new Intent(this, MessageCenter.class), mServiceConnection, Context.BIND_AUTO_CREATE);
    }
    
    protected void initView() {
        initHeadView();
        mPhoneEdit = ((EditText) findViewById(R.id.phone_edit));
        mPhoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
               // Refreshes the next button's selected state on every phone edit.
               isClickedNext();
            }
        });
        
        ((EditText) findViewById(R.id.password_edit)).addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Only the last character is checked, so each typed character is vetted as it is
                // appended; a rejected one is removed and a toast explains why.
                if (s.length() > 0) {
                    int sLength = s.length() - 1;
                    char tempChar = s.charAt(sLength);
                    if (-1 == TextUtil.editAbleString.indexOf(tempChar)) {
                        s.delete(sLength, sLength + 1);
                        Toaster.showLongAtCenter(SmsRegisterActivity.this,
                                "密码不能有非法的特殊字符");
                    }
                }
                isClickedNext();
            }
        });
        
        layout_get_sms_code = findViewById(R.id.layout_get_sms_code);
        layout_re_get_sms_code = findViewById(R.id.layout_re_get_sms_code);
        
        mReGetSmsCode = (TextView) findViewById(R.id.re_get_sms_code_btn);
        mReGetSmsCode.setOnClickListener(this);
        // The resend button starts disabled and is enabled only when the countdown reaches zero or
        // a resend fails.
        mReGetSmsCode.setClickable(false);
        mReGetSmsCode.setSelected(false);
        
        findViewById(R.id.register_yanzheng_1).setOnClickListener(this);
        // Selected while a field is empty; isClickedNext keeps this in step with the input.
        findViewById(R.id.register_yanzheng_1).setSelected(true);
        
        findViewById(R.id.show_password).setOnClickListener(this);
        
        sms_code_edit = (SmsCodeEditText) findViewById(R.id.sms_code_edit);
        // Once the code field reports its input, the password request is sent, with isBind passed
        // as its mode.
        sms_code_edit.setInputEditListener(() -> setttingPassword(isBind));
        
    }

    public void initHeadView() {
        findViewById(R.id.activity_top_back_btn).setOnClickListener(this);
        String title = this.getIntent().getStringExtra("title");
        ((TextView)findViewById(R.id.header_title)).setText(title);
    }
    
    /**
     * Moves to the code-entry step after a successful code request. A non-empty uid means the
     * phone already has an account. In register mode two tips are shown and the flow goes on; in
     * bind mode a toast with the nickname appears and the screen stays on the phone step.
     */
    protected void nextLayout(Validate validate) {
    	KShareUtil.showSoftInputFromActivity(this);
    	if(!TextUtils.isEmpty(validate.uid)){
	    	if(!isBind){
	    		((TextView)findViewById(R.id.register_tip)).setVisibility(View.VISIBLE);
	    		((TextView)findViewById(R.id.register_tip2)).setVisibility(View.VISIBLE);
	    	}else{
	    		Toaster.showLongAtCenter(SmsRegisterActivity.this, "该手机号已经注册过爱唱。\n"
	             		+"昵称为："+validate.nickname);
	    		return;
	    	}
    	}
    	
    	if(mReGetSmsCode == null){
    		return;
    	}
    	
        ((TextView)findViewById(R.id.header_title)).setText(R.string.sms_code_edit_title);
        layout_get_sms_code.setVisibility(View.GONE);
        layout_re_get_sms_code.setVisibility(View.VISIBLE);
        
        // Resets the countdown. The first tick runs one second later, shows the current value and
        // counts down from there, and the button is enabled on the tick that finds time at 0.
        time = TIME;
        handler = new Handler();
        handler.postDelayed(mUpdateTimeTask, 1000);
        mReGetSmsCode.setText("    " + TIME + "S");
        mReGetSmsCode.setClickable(false);
        mReGetSmsCode.setSelected(false);
        
        sms_code_edit.requestFocus();
        ((TextView)findViewById(R.id.register_phone_tip)).setText("通过 " +mValidate.phone+ " 验证");
    }
    
    private void initData() {
    	mValidate = new Validate();
    	mValidate.setListener(mValidateListener);
    }
    
    /**
     * Selects the next button when the phone or the password is empty after trimming, and
     * deselects it when both have text; for example, phone "138" with an empty password leaves it
     * selected.
     */
    private void isClickedNext(){
    	String phone = mPhoneEdit.getText().toString().trim();
        String password = ((EditText)findViewById(R.id.password_edit)).getText().toString().trim();
        
        
        if(TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)){
        	findViewById(R.id.register_yanzheng_1).setSelected(true);
        }else{
        	findViewById(R.id.register_yanzheng_1).setSelected(false);
        }
    }
    
    /**
     * Checks the input in order and stops at the first failure with a toast: phone present, phone
     * exactly 11 characters, password present, password at least 6 characters after trimming. Only
     * then is the phone stored on mValidate and the request sent; the answer arrives in
     * mValidateListener.
     */
    private void getSmsCode(){
    	String phone = mPhoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Toaster.showLongAtCenter(SmsRegisterActivity.this, R.string.phone_edit_hint);
            return;
        }
        
        if(phone.length() != 11){
            Toaster.showLongAtCenter(SmsRegisterActivity.this, R.string.phone_error);
            return;
        }
        
        String password = ((EditText)findViewById(R.id.password_edit)).getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
        	Toaster.showLongAtCenter(SmsRegisterActivity.this, R.string.password_edit_hint);
        	return;
        }
        
        if(password.length() < 6){
            Toaster.showLongAtCenter(SmsRegisterActivity.this, R.string.password_no_allow_tip);
        	return;
        }
        
        mValidate.phone = phone;
        mValidate.getSmsCode();
    }
    
	@Override
    public void onPause() {
	    super.onPause();
	    // Hides the keyboard whenever the screen leaves the foreground.
	    KShareUtil.hideSoftInputFromActivity(SmsRegisterActivity.this);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_top_back_btn:
    		onBackPressed();
    		break;
		case R.id.login_close_tv:
    		finish();
    		break;
            
		case R.id.register_yanzheng_1:
			getSmsCode();
			break;
		case R.id.re_get_sms_code_btn:
			// Disabled before the request so repeated taps cannot send duplicates; a failure
			// re-enables it in mValidateListener, and a success restarts the countdown.
			mReGetSmsCode.setClickable(false);
			mReGetSmsCode.setSelected(false);
			mValidate.getSmsCodeAgain();
			break;
		case R.id.show_password:{
			EditText password_edit = (EditText)findViewById(R.id.password_edit);
			if(password_edit == null){
				return;
			}
			// The view's selected state records whether the password is currently shown.
			if(!v.isSelected()){
				password_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				v.setSelected(true);
			}else{
				password_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				v.setSelected(false);
			}
			// Keeps the cursor at the end of the text after the input type is switched.
			password_edit.setSelection(password_edit.length());
			break;
		}
		case R.id.validcode_img:{
			mValidate.getValidCode();
			break;
		}
		}
	}


	/**
	 * Sends the password-setting request once the SMS code is entered. Code and password are
	 * checked again because either may have changed. The current session Account then receives the
	 * code, smssid and phone from mValidate, the force flag, and an opentoken JSON holding the MD5
	 * of the password plus the phone. isP is passed to settingPassword, and the reply goes to
	 * requestListener.
	 */
	public void setttingPassword(boolean isP){
		String validCode = ((EditText)findViewById(R.id.sms_code_edit)).getText().toString().trim();
        
        if (TextUtils.isEmpty(validCode)) {
        	Toaster.showLongAtCenter(SmsRegisterActivity.this, R.string.sms_code_edit_hint);
        	return;
        }

        String password = ((EditText)findViewById(R.id.password_edit)).getText().toString().trim();
        
        if (TextUtils.isEmpty(password)) {
        	Toaster.showLongAtCenter(SmsRegisterActivity.this, R.string.password_edit_hint);
        	return;
        }
        
        if(password.length() < 6){
        	Toaster.showLongAtCenter(SmsRegisterActivity.this, R.string.password_no_allow_tip);
        	return;
        }
        
        Account mAccount = Session.getCurrentAccount();
        mAccount.setListener(requestListener);
        mAccount.smsCode = validCode;
        mAccount.sid = mValidate.smssid;
        mAccount.phone = mValidate.phone;
        mAccount.force = this.force;
        JSONObject opentokenJson = new JSONObject();
        try {
	        opentokenJson.put("token", MD5.md5sum(password));
	        opentokenJson.put("phone", mValidate.phone);
			mAccount.opentoken = opentokenJson.toString();
	        mAccount.settingPassword(isP);
        } catch (JSONException e1) {
	        e1.printStackTrace();
        }
	}
	
    private SimpleRequestListener mValidateListener = new SimpleRequestListener(){
		@Override
    	public void onRequestFinished(RequestObj obj) {
			super.onRequestFinished(obj);
			// Skips callbacks that arrive after the activity began finishing, when its views may
			// no longer be usable.
			if(isFinishing() || mReGetSmsCode == null){
				return ;
			}
			if(obj instanceof Validate){
				Validate item = (Validate)obj;
				switch(item.getAPIKey()){
				case APIKey_GetSmsCode:
					nextLayout(item);
					break;
				case APIKey_ReGetSmsCode: {
		            // A successful resend restarts the countdown at TIME and posts the first tick
		            // without delay, reusing the handler created in nextLayout.
		            time = TIME;
					mReGetSmsCode.setText("    "+TIME + "S");
					mReGetSmsCode.setClickable(false);
					mReGetSmsCode.setSelected(false);
					handler.postDelayed(mUpdateTimeTask, 0);
					break;
                }
				}
			}
    	}
    	@Override
    	public void onRequestFailed(RequestObj obj) {
			super.onRequestFailed(obj);
			if(isFinishing() || mReGetSmsCode == null){
				return ;
			}
			if(obj instanceof Validate){
				Validate item = (Validate)obj;
				switch(item.getAPIKey()){
				// Only a failed resend re-enables the button; every failed Validate request then
				// shows the server's error text.
				case APIKey_ReGetSmsCode: {
					mReGetSmsCode.setClickable(true);
					mReGetSmsCode.setSelected(true);
					break;
                }
				}
				Toaster.showLongAtCenter(SmsRegisterActivity.this, ContextError.getErrorString(item.getErrno(), item.getErrObj()));
			}
    	}
	};
	
	public String smsCode = "", sid="", phone="", opentoken="";
	@Override
	public void onBackPressed() {
		// On the code step, Back returns to the phone step instead of closing: the pending
		// countdown ticks are removed and the original title is restored.
		if(layout_re_get_sms_code.getVisibility() == View.VISIBLE){
			layout_get_sms_code.setVisibility(View.VISIBLE);
			layout_re_get_sms_code.setVisibility(View.GONE);
			if(handler != null){
				handler.removeCallbacks(mUpdateTimeTask);
			}
			String title = this.getIntent().getStringExtra("title");
	        ((TextView) findViewById(R.id.header_title)).setText(title);
		}else {
			super.onBackPressed();
		}
    }
	
	@Override
	public void onDestroy() {
		KShareUtil.hideSoftInputFromActivity(SmsRegisterActivity.this);
		// Removing pending ticks stops mUpdateTimeTask from running after destroy.
		if(handler != null){
			handler.removeCallbacks(mUpdateTimeTask);
		}
		// Matches the bindService call in onCreate.
		unbindService(mServiceConnection);
		super.onDestroy();
	}
	// binder of the message center service, told when the user changes
	private MessageCenter.MessageCenterBinder mMessageCenterBinder;

	/**
	 * TIME is the countdown start in seconds, and time is the value the next tick shows.
	 */
	private int TIME = 60;
	private int time = 60;
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
        	// Each tick shows time, decrements it and reschedules itself one second later; when
        	// time is 0 it enables the resend button and stops rescheduling. With time at 3, the
        	// ticks show 3, 2 and 1, and the fourth tick enables the button.
        	if(handler == null || mReGetSmsCode == null){
        		return;
        	}
            if(time > 0){
            	mReGetSmsCode.setText("    " + time + "S");
                time--;
                handler.postDelayed(mUpdateTimeTask, 1000);
            }else{
            	mReGetSmsCode.setClickable(true);
            	mReGetSmsCode.setSelected(true);
            	mReGetSmsCode.setText(R.string.sms_code_re_get_text);
                return;
            }
           
        }
    };

    /**
     * Completes the login only after DBManager reports that its upgrade check has ended.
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
     * Broadcasts the LOGIN action; for a non-anonymous account it also starts UpdateNotifyService
     * and calls ThirdConfig.updateGetuiId, then closes the screen.
     */
    public void loginSuccessOnDBCheck() {
        Intent intent = new Intent("LOGIN");
        sendBroadcast(intent);

        if (!Session.getCurrentAccount().isAnonymous()) {
            KShareApplication.getInstance().startService(new Intent(
                    KShareApplication.getInstance(), UpdateNotifyService.class));
            ThirdConfig.updateGetuiId(this);
        }
        
        finish();
    }
    
	
	private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Caches the binder so requestListener can tell the service about a user change; it is
            // cleared again on disconnect.
            SmsRegisterActivity.this.mMessageCenterBinder = (MessageCenter.MessageCenterBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            SmsRegisterActivity.this.mMessageCenterBinder = null;
        }
    };

    private SimpleRequestListener requestListener = new SimpleRequestListener() {
    	@Override
		public void onRequestFinished(RequestObj obj) {
			// Ignores replies once the activity is finishing.
			if(SmsRegisterActivity.this.isFinishing()){
				return ;
			}
    		Account item = (Account)obj;
    		switch(obj.getAPIKey()){
    		case APIKey_Bind_Phone:{
    			// For a bind reply, errno -10 adds its error toast; in every case the success
    			// toast is shown and the screen closes.
    			if(item.getErrno() == -10){
    				Toaster.showLongAtCenter(SmsRegisterActivity.this, ContextError.getErrorString(-10));
    			}
    			Toaster.showLong(SmsRegisterActivity.this, "设置成功");
    			SmsRegisterActivity.this.finish();
    			break;
    		}
    		case APIKey_Change_Phone:{
    			if(item.getErrno() == -10){
    				Toaster.showLongAtCenter(SmsRegisterActivity.this, ContextError.getErrorString(-10));
    			}
    			Account account = (Account) obj;
    			// The returned account is added to the shared session, and the message center,
    			// when bound, is told that the user changed.
    			Session.getSharedSession().addAccount(account, true);
    			if (SmsRegisterActivity.this.mMessageCenterBinder != null) {
                    SmsRegisterActivity.this.mMessageCenterBinder.ChangeUser();
                }
    			
    			// A new user is marked as registered, logged and sent to the profile editor. An
    			// existing user with errno -1000 and a password hash goes through loginSuccess.
    			// Any other reply leaves the screen open.
    			if(item.isNewUser == 1){
    				LoginPostEvent.shareInstance().setRegister(true);
    				LoginPostEvent.shareInstance().addEvent(new TimeEvent("re_phone", "ok", "ok"));
    				SimpleEditProfileActivity.launch(SmsRegisterActivity.this);
    				SmsRegisterActivity.this.finish();
    			}else if(item.getErrno() == -1000){
    				if(item.passwordMd5 != null){
    					SmsRegisterActivity.this.loginSuccess();
    					Toaster.showLongAtCenter(SmsRegisterActivity.this, "设置成功");
	    			}
    			}
    		}
    		
    		}
    	}
    	
    	@Override
		public void onRequestFailed(RequestObj obj) {
			Toaster.showLongAtCenter(SmsRegisterActivity.this, ContextError.getErrorString(obj.getErrno(), obj.getErrObj()));
			// Every failure shows the error text; change-phone failures are also logged as a
			// re_phone error event.
			if(obj.getAPIKey() == APIKey.APIKey_Change_Phone){
				LoginPostEvent.shareInstance().addEvent(new TimeEvent("re_phone", "error", ContextError.getErrorString(obj.getErrno(), obj.getErrObj())));
			}
		}
    };
}
