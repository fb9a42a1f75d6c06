/*
 * Shows the account passed in the launch intent, lets the user change nickname, gender, signature,
 * area, birthday and avatar, then sends the changes to the server. onCreate builds the views, then
 * initDate fills them from the account and seeds the birthday calendar. An avatar chosen from the
 * gallery or camera returns through onActivityResult, and a PHOTORESOULT result stores it in
 * faceUploadImg. On "complete", a set faceUploadImg makes the face upload run first, and its
 * success chains into modifyMyInfo. That call validates the nickname, then submits, and
 * changeInfoListener returns the edited account to the caller and finishes.
 */
package cn.symetix.gallavia.login;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.gallavia.blackbeauty.base.ui.BaseActivity;
import cn.symetix.gallavia.utils.CameraUtil;
import cn.symetix.gallavia.utils.DateUtil;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.thirdblog.SnsService;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.StringUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ConfirmUserInfoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The account travels as a Serializable extra under "currentAccount", the key initDate reads
	 * it back with.
	 */
	public static void launch(Activity c, Account a) {
		Intent intent = new Intent(c, ConfirmUserInfoActivity.class);
		intent.putExtra("currentAccount", a);
		c.startActivity(intent);
	}

	/**
	 * Cap on signature length, enforced by the LengthFilter below and used for the
	 * remaining-character counter.
	 */
	private final int			MAX_TEXT_LENGTH			= 30;

	/**
	 * currentAccount is the intent copy that collects the edits and is sent with modifyMyInfo;
	 * editPicAccount is the session account and is used only for the face upload.
	 */
	private Account		currentAccount;
	private Account		editPicAccount;

	private EditText			etArea;
	/** 用户图片 */
	private ImageView			btnUserPic;

	/** 个签 */
	private EditText			etUserSayings;
	private TextView			etUserSayingsNumTip;
	/** 用户昵称/真实姓名 */
	private EditText			nikeNameET;
	/** 男性 */
	private ImageView			btnSexMan;
	/** 女性 */
	private ImageView			btnSexWoman;
	// 出生日期
	private TextView		tvBirthday;
	// 星座
	private TextView		tvConstellation;
	// 更多资料布局
	private View		showMoreInfoLayout;
	// 显示更多资料按钮
	private ImageView			showMoreInfo;
	// 生日布局
	private RelativeLayout	layoutBirthday;
	// 完成编辑按钮
	private Button				btnConfirm;
	/**
	 * 调往照相机的File
	 */
	private File				cameraFile;

	protected Calendar			calendar;

	/**
	 * File returned by CameraUtil.onActivityResult, read later by the PHOTORESOULT branch.
	 */
	private File				scrolFile;

	/**
	 * When non-null, the complete button uploads this image as the face before the profile update.
	 */
	private Uri					faceUploadImg;

	private ProgressLoadingDialog dialog;
	private static final String CAMERAATION = "android.media.action.IMAGE_CAPTURE";
	/** 图片裁减 */
	public static final int		PHOTORESOULT			= 4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_user_info);
		
		String TAG = "EditProfileActivity";
		initViews();
		initDate();
	}

	private void initViews() {
		initHeadView();
		showMoreInfoLayout = findViewById(R.id.show_more_info_layout);
		showMoreInfo = (ImageView) findViewById(R.id.btn_show_more_info);
		showMoreInfo.setOnClickListener(this);
		btnUserPic = (ImageView) findViewById(R.id.confirm_info_img_user);
		btnUserPic.setOnClickListener(this);
		etUserSayings = (EditText) findViewById(R.id.confirm_info_et_sayings);
		etUserSayingsNumTip = (TextView)findViewById(R.id.confirm_info_et_sayings_count_tip);
		etUserSayings.addTextChangedListener(new TextWatcher() {
            @Override  
            public void beforeTextChanged(CharSequence s, int start, int count,   
                    int after) {  
            }  
  
            @Override  
            public void onTextChanged(CharSequence s, int start, int before,   
                    int count) {  
                // Shows the characters left, e.g. 25 typed gives "5".
                etUserSayingsNumTip.setText("" + (MAX_TEXT_LENGTH - s.length()));  
                
                // The toast fires once remaining reaches zero, i.e. at 30 characters.
                if(MAX_TEXT_LENGTH - s.length() <= 0)
                    Toaster.showLong(ConfirmUserInfoActivity.this, "输入字数达到上限"+MAX_TEXT_LENGTH+"个");
            }    
  
            @Override  
            public void afterTextChanged(Editable s) {  
            }    
        });  
        InputFilter[] filters = {new InputFilter.LengthFilter(MAX_TEXT_LENGTH)};
        etUserSayings.setFilters(filters);
		nikeNameET = (EditText) findViewById(R.id.user_nike_name);
		initEditText();
	    
		btnSexMan = (ImageView) findViewById(R.id.confirm_info_btn_sex_man);
		btnSexMan.setOnClickListener(this);
		btnSexWoman = (ImageView) findViewById(R.id.confirm_info_btn_sex_woman);
		btnSexWoman.setOnClickListener(this);
		layoutBirthday = (RelativeLayout) findViewById(R.id.confirm_info_layout_birthday);
		tvBirthday = (TextView) findViewById(R.id.confirm_info_et_birthday);
		// Birthday and constellation views neither take clicks nor focus, so a tap lands on
		// layoutBirthday, whose listener opens the date picker.
		tvBirthday.setClickable(false);
		tvBirthday.setFocusable(false);
		tvBirthday.setFocusableInTouchMode(false);
		tvConstellation = (TextView) findViewById(R.id.confirm_info_et_constellation);
		tvConstellation.setClickable(false);
		tvConstellation.setFocusable(false);
		tvConstellation.setFocusableInTouchMode(false);
		layoutBirthday.setOnClickListener(this);
		etArea = (EditText) findViewById(R.id.confirm_info_et_area);
		findViewById(R.id.btn_complete).setOnClickListener(this);
		findViewById(R.id.show_more_info_layout_btn).setOnClickListener(this);

		dialog = new ProgressLoadingDialog(this, "加载中...");
	}
	
	
	private void initEditText(){
		// Validation runs when the nickname field loses focus, so the error tip can show before
		// submit.
		nikeNameET.setOnFocusChangeListener(new View.OnFocusChangeListener() {  
	        @Override  
	        public void onFocusChange(View v, boolean hasFocus) {  
	              
	            if (!hasFocus){  
	            	checkNickname(nikeNameET.getText().toString());  

	            }  
	        }  
	    });  
	}
	
	/**
	 * Returns true only for a non-null, non-empty nickname that StringUtils.checkNickname accepts;
	 * otherwise it shakes the field, shows a toast and fills error_name_tip. For an empty name the
	 * toast and tip share one string; for a rejected name they use different strings.
	 */
	private boolean checkNickname(String strnikeName){

		Animation animation = AnimationUtils.loadAnimation(this, R.anim.shake);
		if(strnikeName== null||strnikeName.length()==0){
			
			nikeNameET.startAnimation(animation);
			Toaster.showLong(ConfirmUserInfoActivity.this, getResources().getString(R.string.nickname_empty_toast));
			
			findViewById(R.id.error_name_tip).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.error_name_tip)).setText(R.string.nickname_empty_toast);   
			
			return false;
		}
			
		else if (!StringUtils.checkNickname(strnikeName)){
			
			nikeNameET.startAnimation(animation);
			Toaster.showLong(ConfirmUserInfoActivity.this, getResources().getString(R.string.nickname_error_toast));
			
			findViewById(R.id.error_name_tip).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.error_name_tip)).setText(R.string.confirm_info_error_tip2);
			
			return false;
		}
		return true;
		
	}

	/**
	 * 初始化头部
	 */
	public void initHeadView() {
		// The back button is hidden here.
		findViewById(R.id.head_back).setVisibility(View.GONE);
		((TextView) findViewById(R.id.head_title)).setText(R.string.editprofile_user);
	}

	private void initDate() {
		calendar = Calendar.getInstance();
		// Calendar.MONTH is zero-based, so 1 is February and the initial birthday reads
		// "1990-02-01".
		calendar.set(Calendar.YEAR, 1990);
		calendar.set(Calendar.MONTH, 1);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// setBirthday runs before the account is read because it depends only on calendar, whereas
		// setSex writes currentAccount.gender and must run after the extra is loaded.
		setBirthday();
		currentAccount = (Account) getIntent().getSerializableExtra("currentAccount");
		editPicAccount = Session.getCurrentAccount();
		// 设置性别
		setSex(currentAccount.gender);
		// 昵称
		nikeNameET.setText(currentAccount.nickname);
		
		if(!TextUtils.isEmpty(currentAccount.nickname)) {
			// Puts the cursor after the existing nickname.
			nikeNameET.setSelection(currentAccount.nickname.length());
		}

		// 头像
		String faceUri = currentAccount.getFace();
		ULog.d("uri", "uri = " + faceUri);
		if (!TextUtils.isEmpty(faceUri)) {
			// Only a non-empty face URL is loaded into the avatar view.
			ImageLoader.getInstance().displayImage(faceUri, btnUserPic, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason reason) {
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
					if (bitmap != null) {
						// A successfully loaded avatar is saved to a timestamp-named JPEG and
						// faceUploadImg points to it, so pressing complete later uploads this
						// saved copy as the face even without a new pick.
						String picName = System.currentTimeMillis() + ".jpg";
						File picFile = new File(ImageUtil.getSavePath(), picName);
						if (picFile.exists()) {
							picFile.delete();
						}
						ImageUtil.saveBitmap(bitmap, picFile.getAbsolutePath());
						faceUploadImg = Uri.fromFile(picFile);
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});

		}
		// 关注微博账号
		if (currentAccount != null) {
			// Each weibo follow call is made only when that account's OAuth info is present.
			if (currentAccount.sinaOAuthUserInfo != null) {
				SnsService.attentionKShareWeibo(currentAccount.sinaOAuthUserInfo);
			}
			if (currentAccount.qqWeiBoOAuthUserInfo != null) {
				SnsService.attentionKShareQQWeibo(currentAccount.qqWeiBoOAuthUserInfo);
			}
		}
	}

	// ---------- events -----------
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.confirm_info_img_user:
			createUploadDialog();
			break;
		case R.id.show_more_info_layout_btn:
		case R.id.btn_show_more_info:
			// Toggles the extra-info panel: expanding shows the down arrow and hides the soft
			// keyboard, collapsing shows the up arrow.
			if (showMoreInfoLayout.getVisibility() == View.GONE) {
				showMoreInfoLayout.setVisibility(View.VISIBLE);
				showMoreInfo.setImageResource(R.drawable.btn_arrow_down);
				
				KShareUtil.hideSoftInputFromActivity(this);
			} else {
				showMoreInfoLayout.setVisibility(View.GONE);
				showMoreInfo.setImageResource(R.drawable.btn_arrow_up);
				
			}
			break;
		case R.id.confirm_info_btn_sex_woman:
			// Codes match setSex: 2 selects woman, 1 selects man.
			setSex(2);
			break;
		case R.id.confirm_info_btn_sex_man:
			setSex(1);
			break;
		case R.id.confirm_info_layout_birthday:
			// The picker opens on the current calendar date, and onDateSet only writes calendar
			// back; the text is refreshed in onDismiss, so cancelling redraws the unchanged date.
			DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					calendar.set(Calendar.YEAR, year);
					calendar.set(Calendar.MONTH, monthOfYear);
					calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				}
			}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			datePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					setBirthday();
				}
			});
			datePickerDialog.show();
			break;
		case R.id.btn_complete:
			// With a pending image, the face upload runs first and modifyFaceListener calls
			// modifyMyInfo on success; otherwise the profile update is sent directly.
			if(faceUploadImg != null) {
				editPicAccount.uploadImg = faceUploadImg.getPath();
				editPicAccount.setListener(modifyFaceListener);
				editPicAccount.modifyMyFace();
			}
			else {
				modifyMyInfo();
			}
		default:
			break;
		}
	}

	/**
	 * Only 1 and 2 are handled; any other value leaves both buttons and gender unchanged.
	 */
	private void setSex(int sex) {
		switch (sex) {
		case 1: {
			btnSexWoman.setBackgroundResource(R.color.btn_select_sex_no_selected);
			btnSexMan.setBackgroundResource(R.color.btn_select_sex_man);
			currentAccount.gender = 1;
			break;
		}
		case 2: {
			btnSexWoman.setBackgroundResource(R.color.btn_select_sex_woman);
			btnSexMan.setBackgroundResource(R.color.btn_select_sex_no_selected);
			currentAccount.gender = 2;
			break;
		}
		}
	}


	/**
	 * -1000 is the errno every listener in this class treats as success.
	 */
	SimpleRequestListener modifyFaceListener = new SimpleRequestListener() {

		@Override
		public void onRequestFinished(RequestObj rObj) {
			// The result toast shows only when isModifyFace is set, i.e. after a PHOTORESOULT
			// pick, not for the saved copy of the existing avatar.
			if(isModifyFace)
				KShareUtil.showToastJsonStatus(ConfirmUserInfoActivity.this, rObj, R.string.success_edituser);
			if(((Account)rObj).getErrno() == -1000) {
				// Deletes the cache file named by the hash of the face URL.
				File f = new File(CommonUtil.getCacheDir(), String.valueOf(currentAccount.getFace().hashCode()));
				if (f.exists()) {
					f.delete();
				}
				// faceUploadImg is cleared after its path is copied to currentAccount, so another
				// complete tap goes straight to modifyMyInfo without a second upload.
				if(faceUploadImg != null) {
					currentAccount.uploadImg = faceUploadImg.getPath();
					faceUploadImg = null;
				}
				modifyMyInfo();
			}

		}

		@Override
		public void onRequestFailed(RequestObj rObj) {
			if(isModifyFace)
				KShareUtil.showToastJsonStatus(ConfirmUserInfoActivity.this, rObj);

		}

	};

	/**
	 * Set only by a PHOTORESOULT result; gates the toasts in modifyFaceListener.
	 */
	protected boolean isModifyFace = false;
	/**
	 * On success it copies the password hash to editPicAccount and uploads the face if an image
	 * path is set, otherwise it sends the profile update; any other errno is shown as a toast.
	 */
	SimpleRequestListener changePasswordListener = new SimpleRequestListener() {
		@Override
		public void onRequestStarted(RequestObj rObj) {
			dialog.show();
		}

		@Override
		public void onRequestFinished(RequestObj rObj) {
			KShareUtil.dismissAlerDialog(dialog);
			
			if(((Account)rObj).getErrno() == -1000) {
				KShareUtil.showToastJsonStatus(ConfirmUserInfoActivity.this, rObj, R.string.success_editpassword);
				if(editPicAccount.uploadImg != null){
					editPicAccount.passwordMd5 = currentAccount.passwordMd5;
					editPicAccount.setListener(modifyFaceListener);
					editPicAccount.modifyMyFace();
				} 
				else {
					modifyMyInfo();
				}
			}
			else {
				KShareUtil.showToastJsonStatus(ConfirmUserInfoActivity.this, rObj);
			}
			
		}

		@Override
		public void onRequestFailed(RequestObj rObj) {
			KShareUtil.showToastJsonStatus(ConfirmUserInfoActivity.this, rObj);
		}

	};
	
	/**
	 * Handles the profile update request. On success the edited account goes back under
	 * "callBackAccount" with result code 3 and the screen closes. Errno -9 and -7 each put their
	 * own message in error_name_tip, other errors hide it, and every error shows a toast.
	 */
	SimpleRequestListener changeInfoListener = new SimpleRequestListener() {
		@Override
		public void onRequestStarted(RequestObj rObj) {
			dialog.show();
		}

		@Override
		public void onRequestFinished(RequestObj rObj) {
			KShareUtil.dismissAlerDialog(dialog);
			if(((Account)rObj).getErrno() == -1000) {
				KShareUtil.showToastJsonStatus(ConfirmUserInfoActivity.this, rObj, R.string.success_editinfo);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("callBackAccount", currentAccount);
				intent.putExtras(bundle);
				setResult(3, intent);
				finish();
			}
			else {
				if(rObj.getErrno() == -9){
					findViewById(R.id.error_name_tip).setVisibility(View.VISIBLE);
					((TextView)findViewById(R.id.error_name_tip)).setText(R.string.confirm_info_error_tip);
				}else if(rObj.getErrno() == -7 ){
					findViewById(R.id.error_name_tip).setVisibility(View.VISIBLE);
					((TextView)findViewById(R.id.error_name_tip)).setText(R.string.confirm_info_error_tip2);
				}else{
					findViewById(R.id.error_name_tip).setVisibility(View.INVISIBLE);
				}

				KShareUtil.showToastJsonStatus(ConfirmUserInfoActivity.this, rObj);
			}
		}

		@Override
		public void onRequestFailed(RequestObj rObj) {
			KShareUtil.dismissAlerDialog(dialog);
			if(rObj.getErrno() == -9){
				findViewById(R.id.error_name_tip).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.error_name_tip)).setText(R.string.confirm_info_error_tip);
			}else if(rObj.getErrno() == -7 ){
				findViewById(R.id.error_name_tip).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.error_name_tip)).setText(R.string.confirm_info_error_tip2);
			}else{
				findViewById(R.id.error_name_tip).setVisibility(View.INVISIBLE);
			}
			KShareUtil.showToastJsonStatus(ConfirmUserInfoActivity.this, rObj);
		}

	};


	private void modifyMyInfo() {
		// The trimmed nickname is both validated and stored; city is stored untrimmed.
		boolean isReady = checkNickname(nikeNameET.getText().toString().trim());

		if(isReady) {
			currentAccount.nickname = nikeNameET.getText().toString().trim();
			currentAccount.signature = etUserSayings.getText().toString().trim();
			currentAccount.city = etArea.getText().toString();
			// Birthday is sent as the displayed "yyyy-MM-dd" text rather than from calendar.
			currentAccount.birthday = tvBirthday.getText().toString();
			currentAccount.setListener(changeInfoListener);
			currentAccount.modifyMyInfo();
		}

	}

	/** 设置生日和星座 */
	private void setBirthday() {
		// e.g. calendar at 5 March 1992 shows "1992-03-05", and the constellation is derived from
		// the same calendar.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		tvBirthday.setText(formatter.format(calendar.getTime()));
		tvConstellation.setText(DateUtil.date2Constellation(calendar));
	}

	// 底部弹出 上传 选择 ----------------------------------- strats
	private void createUploadDialog() {
		MMAlert.showAlertListView(this, getString(R.string.alert_upload_pic), getResources().getStringArray(R.array.alert_upload_pic_item), null, true, new MMAlert.OnAlertSelectId() {
			public void onClick(int whichButton) {
				// Item 0 opens the system gallery; item 1 opens the camera, and the returned file
				// is kept so CameraUtil.onActivityResult can read the capture.
				switch (whichButton) {
				case 0: {
					CameraUtil.gotoSysPic(ConfirmUserInfoActivity.this);
					break;
				}
				case 1:
					cameraFile = CameraUtil.gotoSysCamera(ConfirmUserInfoActivity.this);
					break;
				}
			}
		});
	}

	// ------------------- ends

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		File f = null;
		switch (requestCode) {

		case PHOTORESOULT:
			// Accepted only for RESULT_OK with a non-empty scrolFile; the image is shown and
			// marked for upload.
			if (scrolFile != null && scrolFile.length() > 0 && resultCode == RESULT_OK) {

				ImageLoader.getInstance().displayImage("file://" + scrolFile.getPath(), btnUserPic);
				faceUploadImg = Uri.fromFile(scrolFile);
				isModifyFace = true;

			}
			break;
		default:
			// Non-PHOTORESOULT results go to CameraUtil with cameraFile, and a non-null returned
			// file replaces scrolFile.
			f = CameraUtil.onActivityResult(requestCode, resultCode, data, cameraFile, ConfirmUserInfoActivity.this);
			if (f != null) {
				scrolFile = f;
			}
		}
	}
}
