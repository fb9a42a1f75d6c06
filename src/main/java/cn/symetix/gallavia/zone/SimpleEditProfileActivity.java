/*
 * Lets a newly registered user set a nickname, a gender and an optional avatar, or skip the step.
 * The finish button calls save(). With a chosen avatar, save() first uploads the face under
 * accountListener, whose handler then calls modifyMyInfo(). Without one, it goes straight to
 * modifyMyInfo(), which validates the nickname and sends it with the gender under
 * changeInfoListener. Both requests work on the session Account held in currentAccount and swap
 * its listener before each call, while createUploadDialog, CameraUtil and onActivityResult leave
 * the picked image in faceUploadImg.
 */
package cn.symetix.gallavia.zone;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.login.LoginPostEvent;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.umeng.RegistRecoder;
import cn.symetix.gallavia.utils.CameraUtil;
import cn.symetix.gallavia.utils.ImageLoaderUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.TimeEvent;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.StringUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;

import java.io.File;

/**
 * 编辑个人资料
 */
public class SimpleEditProfileActivity extends BaseFragmentActivity implements View.OnClickListener{
	/**
	 * Only a result with this request code turns the file kept in scrolFile into the avatar; every
	 * other code goes to CameraUtil.
	 */
	public static final int PHOTORESOULT = 0x4; // 结果
	/**
	 * Target file returned by CameraUtil.gotoSysCamera, handed back to CameraUtil.onActivityResult
	 * for later results.
	 */
	private File cameraFile;
	private Account currentAccount;
	/**
	 * Last non-null file returned by CameraUtil.onActivityResult; read when the PHOTORESOULT
	 * result arrives.
	 */
	private File scrolFile;
	private int MAX_TEXT_LENGTH = 20;
	private EditText nikeNameTV;
	private View editprofile_man, editprofile_woman;
	private ImageView btnUserPic;
	/**
	 * Set only by a successful PHOTORESOULT result; non-null makes save() upload the avatar before
	 * sending the profile info.
	 */
	private Uri faceUploadImg;
	private ProgressLoadingDialog dialog;
	private DisplayImageOptions options = ImageUtil.getOvalDefaultOption();

	public static void launch(Activity activity) {
		Intent intent = new Intent(activity, SimpleEditProfileActivity.class);
		activity.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editprofile_simple);
		// Both requests mutate this session account and take its listener, so it must be read
		// before any click can reach save().
		currentAccount = Session.getCurrentAccount();
		initViews();
	}

	private void initViews() {
		dialog = new ProgressLoadingDialog(this, "加载中...");
		
		TextView textView = (TextView) this.findViewById(R.id.title_text);
		textView.setText("完善个人资料");
		// The title bar's right button becomes the skip action, and the separate right text button
		// is hidden so only one shows.
		TextView skip_id = (TextView) this.findViewById(R.id.right_button);
		findViewById(R.id.right_txt_btn).setVisibility(View.GONE);
		skip_id.setVisibility(View.VISIBLE);
		skip_id.setText("跳过");
		skip_id.setTextAppearance(this, R.style.send_text);
		skip_id.setOnClickListener(this);
		
		this.btnUserPic = (ImageView) findViewById(R.id.editprofile_img_user);
		this.nikeNameTV = (EditText)findViewById(R.id.editprofile_name);
		this.findViewById(R.id.editprofile_finish).setOnClickListener(this);
		// Starts selected because the nickname field starts empty; afterTextChanged keeps the
		// selected state in step with the text.
		this.findViewById(R.id.editprofile_finish).setSelected(true);
		this.findViewById(R.id.editprofile_upload_face).setOnClickListener(this);
		this.editprofile_man = findViewById(R.id.editprofile_man);
		this.editprofile_man.setOnClickListener(this);
		this.editprofile_woman = findViewById(R.id.editprofile_woman);
		this.editprofile_woman.setOnClickListener(this);
		// Woman is preselected, so modifyMyInfo sends gender 2 unless the man view is tapped.
		this.editprofile_woman.setSelected(true); //默认为女
		
		// LengthFilter keeps only what fits, so with 18 characters typed, pasting 5 more keeps
		// just 2.
		InputFilter[] filters = { new InputFilter.LengthFilter(MAX_TEXT_LENGTH) };
		nikeNameTV.setFilters(filters);
		nikeNameTV.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Validation runs on every edit, so clearing the field or typing a rejected
				// nickname shakes it and toasts at once; the returned boolean is ignored here.
				checkNickname(nikeNameTV.getText().toString(), nikeNameTV);
				if (TextUtils.isEmpty(nikeNameTV.getText())) {
					findViewById(R.id.editprofile_finish).setSelected(true);
				} else {
					findViewById(R.id.editprofile_finish).setSelected(false);
				}
			}
		});
	}

	/**
	 * Returns false for null or empty text, or for text that StringUtils.checkNickname rejects,
	 * shaking the given view and showing the matching toast; only modifyMyInfo acts on the result.
	 */
	private boolean checkNickname(String str, View view) {
        Animation shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
		if (str == null || str.length() == 0) {
            view.startAnimation(shakeAnimation);
			Toaster.showLong(this, getResources().getString(R.string.nickname_empty_toast));
			return false;
		} else if (!StringUtils.checkNickname(str)) {
            view.startAnimation(shakeAnimation);
			Toaster.showLong(this, getResources().getString(R.string.confirm_info_error_tip2));
			return false;
		}
		return true;
	}

	private void save() {
		if (faceUploadImg != null) {
			this.currentAccount.uploadImg = faceUploadImg.getPath();
			// The listener must be set before modifyMyFace so the response reaches
			// accountListener, which continues with modifyMyInfo.
			this.currentAccount.setListener(accountListener);
			this.currentAccount.modifyMyFace();
			/**
			 * 清除头像缓存
			 */
			ImageUtil.removeImageCacheFromMemoryDisk(Session
					.getCurrentAccount().getFace());
			ImageUtil.removeImageCacheFromMemoryDisk(Session
					.getCurrentAccount().face_original);
			ImageUtil.removeImageCacheFromMemoryDisk(Session
					.getCurrentAccount().face_small);
		} else {
			modifyMyInfo();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_button:
			// Skip records the event, posts all queued login events and closes without saving
			// anything.
			RegistRecoder.on_modify_userinfo_skip(this);
			LoginPostEvent.shareInstance().addEvent(new TimeEvent("re_profile", "skip", ""));
			LoginPostEvent.shareInstance().postEvents();
			SimpleEditProfileActivity.this.finish();
			break;
		case R.id.editprofile_finish:
			// Queued before save() and posted later, together with the result event, from
			// changeInfoListener.
			LoginPostEvent.shareInstance().addEvent(new TimeEvent("re_profile", "finish", "begin"));
			save();
			break;
		case R.id.editprofile_man:
			this.editprofile_man.setSelected(true);
			this.editprofile_woman.setSelected(false);
			break;
		case R.id.editprofile_upload_face:
			createUploadDialog();
			break;
		case R.id.editprofile_woman:
			this.editprofile_woman.setSelected(true);
			this.editprofile_man.setSelected(false);
			break;
		default:
			break;
		}
	}

	private void modifyMyInfo() {
		// Trimming first means a nickname of only spaces counts as empty, so the method returns
		// here without sending a request.
		final String nickname = nikeNameTV.getText().toString().trim();
		if (!checkNickname(nickname, nikeNameTV))
			return;
		currentAccount.nickname = nikeNameTV.getText().toString().trim();
		currentAccount.gender = editprofile_woman.isSelected() ? 2 : 1;
		currentAccount.setListener(changeInfoListener);
		currentAccount.needCommitNickName = true;
		currentAccount.modifyMyInfo();
	}

	private void createUploadDialog() {
		MMAlert.showAlertListView(SimpleEditProfileActivity.this, getString(R.string.alert_upload_pic),
				getResources().getStringArray(R.array.alert_upload_pic_item),
				null, true, new MMAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						// Indices follow the order of alert_upload_pic_item: 0 opens the system
						// picker and 1 opens the camera.
						switch (whichButton) {
						case 0: {
							CameraUtil.gotoSysPic(SimpleEditProfileActivity.this);
							break;
						}
						case 1:
							selectCameraPic();
							break;
						default:
							break;
						}
					}
				});
	}

	/**
	 * 拍照
	 */
	public void selectCameraPic() {
		cameraFile = CameraUtil.gotoSysCamera(SimpleEditProfileActivity.this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != PHOTORESOULT) {
			// A null return leaves the previously kept scrolFile in place.
			File file = CameraUtil.onActivityResult(requestCode, resultCode, data, 
					cameraFile,SimpleEditProfileActivity.this);
			if (file != null) {
				scrolFile = file;
			}
		} else {
			// A cancelled result, or a missing or empty file, leaves faceUploadImg unchanged.
			if (null != scrolFile && scrolFile.length() > 0 && resultCode == RESULT_OK) {
				ImageLoaderUtil.getInstance().displayImage(
						"file://" + scrolFile.getPath(), btnUserPic, options);
				faceUploadImg = Uri.fromFile(scrolFile);
			}
		}
	}

	SimpleRequestListener accountListener = new SimpleRequestListener() {

		@Override
		public void onRequestFinished(RequestObj obj) {
			KShareUtil.showToastJsonStatus(SimpleEditProfileActivity.this, obj,
					cn.symetix.gallavia.R.string.success_edituser);
			// With errno -1000 it deletes the cached download of the current face and moves
			// faceUploadImg into uploadImg. It then clears faceUploadImg, so a later save() skips
			// the upload, and sends the profile info.
			if (((Account) obj).getErrno() == -1000) {
				// 删除下载缓存
				File file = new File(CommonUtil.getImageCacheDir(),
						ImageUtil.ImageSaveNameGenerator.getFileName(currentAccount.getFace()));
				if (file.exists()) {
					file.delete();
				}
				if (faceUploadImg != null) {
					currentAccount.uploadImg = faceUploadImg.getPath();
					faceUploadImg = null;
				}
				modifyMyInfo();
			}
		}

		@Override
		public void onRequestFailed(RequestObj obj) {
			KShareUtil.showToastJsonStatus(SimpleEditProfileActivity.this, obj);
		}
	};

	/**
	 * The loading dialog is dismissed on both finish and failure.
	 */
	SimpleRequestListener changeInfoListener = new SimpleRequestListener() {

		@Override
		public void onRequestFailed(RequestObj obj) {
			KShareUtil.dismissAlerDialog(dialog);
			showErrnoTip(obj);
		}

		@Override
		public void onRequestFinished(RequestObj obj) {
			KShareUtil.dismissAlerDialog(dialog);
			Account account = (Account) obj;
			// On errno -1000, the session account takes the returned face and full name, and the
			// outcome is logged as repeat or ok from existed_nickname. Queued events are then
			// posted and the screen closes; any other errno goes to showErrnoTip.
			if (account.getErrno() == -1000) {
				// This local shadows the field of the same name and reads the session account
				// again.
				Account currentAccount = Session.getCurrentAccount();
				currentAccount.setFace(account.getFace());
				currentAccount.setFullName(account.getFullName());
				KShareUtil.showToastJsonStatus(SimpleEditProfileActivity.this, obj,
						R.string.success_editinfo);
				ULog.out("modify_userinfo.success:existed_nickname="
						+ account.existed_nickname);
				if (account.existed_nickname == 1) {
					LoginPostEvent.shareInstance().addEvent(new TimeEvent("re_profile", "finish", "repeat nickname"));
					RegistRecoder.on_modify_userinfo_result_success_repeat(SimpleEditProfileActivity.this);
				} else {
					LoginPostEvent.shareInstance().addEvent(new TimeEvent("re_profile", "finish", "ok"));
					RegistRecoder.on_modify_userinfo_result_success_no_repeat(SimpleEditProfileActivity.this);
				}
				LoginPostEvent.shareInstance().postEvents();
				finish();
			} else {
				showErrnoTip(obj);
			}
		}

		@Override
		public void onRequestStarted(RequestObj obj) {
			dialog.show();
			RegistRecoder.on_modify_userinfo(SimpleEditProfileActivity.this);
		}
	};

	/**
	 * Queues an error event carrying the code, then picks a toast by errno. -9 and -7 show fixed
	 * strings and -8 shows the message from the error object. Any other code shows the status
	 * toast and closes the screen, so only the first three leave the user on the form.
	 */
	private void showErrnoTip(RequestObj obj) {
		ULog.out("modify_userinfo.errorNum:" + obj.getErrno());
		LoginPostEvent.shareInstance().addEvent(new TimeEvent("re_profile", "error", "code: " + obj.getErrno()));
		if (obj.getErrno() == -9) {
			Toaster.showLong(SimpleEditProfileActivity.this, R.string.confirm_info_error_tip);
			RegistRecoder
					.on_modify_userinfo_result_faild_repeat_nickname(SimpleEditProfileActivity.this);
		} else if (obj.getErrno() == -8) {
			Toaster.showLong(SimpleEditProfileActivity.this, obj.getErrObj().mErrorMsg);
			RegistRecoder
					.on_modify_userinfo_result_faild_invalid_nickname(SimpleEditProfileActivity.this);
		} else if (obj.getErrno() == -7) {
			Toaster.showLong(SimpleEditProfileActivity.this, R.string.confirm_info_error_tip2);
			RegistRecoder
					.on_modify_userinfo_result_faild_invalid_word(SimpleEditProfileActivity.this);
		} else {
			KShareUtil.showToastJsonStatus(SimpleEditProfileActivity.this, obj);
			finish();
			RegistRecoder.on_modify_userinfo_result_faild_other(SimpleEditProfileActivity.this);
		}
	}
}
