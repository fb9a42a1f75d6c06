/*
 * Shows the profile header for one account (avatar, sex icon, nickname, level, auth badge) and
 * switches its buttons depending on whether the account is the signed-in user. The account comes
 * from newInstance or saved state, and otherwise falls back to the session's current account. On
 * the user's own zone, taps open an upload dialog that records uploadType. onActivityResult then
 * runs in two steps: CameraUtil returns a file kept in scrolFile, and a PHOTORESOULT result
 * uploads it by uploadType. For another user, one UserRelationship request loads follow/block
 * state, and relationlistener redraws the follow button after each request finishes.
 */
package cn.symetix.gallavia.zone;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.dynamic.SmsChatRoomActivity;
import cn.symetix.gallavia.utils.CameraUtil;
import cn.symetix.gallavia.utils.DateUtil;
import cn.symetix.gallavia.utils.ReportUtil;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.Level;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UserRelationship;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;

import java.io.File;
import java.util.Calendar;

public final class ZoneHeadFragment extends Fragment implements
		View.OnClickListener {

	private final static String TAG = "ZoneHeadFragment";
	
	private View mBackBtn, mPhotoBtn, mEditBtn, mSmsBtn, mFollowBtn;
	private ImageView mUserHead, mUserLevel, mAuthIcon, mUserSex;
	private TextView mUserNick, mUserLevelText, mUserLevelName;

	private Account account;
	/**
	 * Set when the camera option is chosen and handed back to CameraUtil.onActivityResult so it
	 * can find the captured image.
	 */
	private File cameraFile;
	/**
	 * Request code whose result uploads scrolFile; onActivityResult passes every other code to
	 * CameraUtil.
	 */
	public static final int PHOTORESOULT = 4;

	/**
	 * Created only by showUser for another user's zone, so it stays null on the user's own zone.
	 */
	private UserRelationship userRelationship;
	/**
	 * Set by showUser; decides whether an avatar tap uploads a new picture or opens the read-only
	 * profile card.
	 */
	private boolean isMyZone;
	/**
	 * Remembered by createUploadDialog so the later PHOTORESOULT result knows which account upload
	 * method to call.
	 */
	private int uploadType;
	private ProgressLoadingDialog loadingDialog;
	/**
	 * Latest file returned by CameraUtil; uploaded only when non-empty and the result is
	 * RESULT_OK.
	 */
	private File scrolFile;

	private static final String CAMERAATION = "android.media.action.IMAGE_CAPTURE";

	private final static int ALBUM_PIC = 2;
	private final static int CAMERA_PIC = 1;
	/**
	 * Upload target codes stored in uploadType: avatar, album photo, or home background.
	 */
	private final int UPLOAD_FACE_PIC = 5;
	private final int UPLOAD_ALBUM_PIC = 6;
	public final int UPLOAD_HOME_PIC = 7;
	
	/**
	 * Labels for showPopupWindow; the second entry is rewritten each time to match the current
	 * block state.
	 */
	private String[] items = { "举报", "拉黑" };
	
	/**
	 * The account goes into a field, not into arguments, so after recreation onCreate restores it
	 * from saved state or falls back to the session account.
	 */
	public static ZoneHeadFragment newInstance(Account account) {

		ZoneHeadFragment fragment = new ZoneHeadFragment();
		fragment.account = account;

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			this.account = (Account) savedInstanceState.get("account");
		}
		// Covers both a fragment made without newInstance and a restore with no saved account.
		if (this.account == null) {
			this.account = Session.getCurrentAccount();
		}
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (this.account != null) {
			outState.putSerializable("account", this.account);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.activity_zone_head_frag1, null);
		initView(rootView);
		showInfToView(this.account);
		return rootView;
	}

	/**
	 * Also attaches a click listener to zone_top_image in the hosting activity's layout, so it
	 * must run after the fragment is attached and that view must exist there.
	 */
	protected void initView(ViewGroup container) {
		loadingDialog = new ProgressLoadingDialog(getActivity(), "Loading...");
		mUserHead = (ImageView) container.findViewById(R.id.zone_userhead_image);
		mUserHead.setOnClickListener(this);

		mUserSex = (ImageView) container.findViewById(R.id.zone_user_sex);
		mUserLevel = (ImageView) container.findViewById(R.id.zone_user_level);
		mAuthIcon = (ImageView) container.findViewById(R.id.auth_icon_big);

		mUserNick = (TextView) container.findViewById(R.id.zone_user_nickname);
		// Caps the nickname at half the screen width, e.g. 540 px on a 1080 px screen.
		mUserNick.setMaxWidth(UIUtil.getInstance().getmScreenWidth() / 2);
		mUserLevelText = (TextView) container.findViewById(R.id.zone_user_level_text);
		mUserLevelName = (TextView) container.findViewById(R.id.zone_user_level_name);

		mEditBtn = container.findViewById(R.id.zone_head_edit_btn);
		mPhotoBtn = container.findViewById(R.id.zone_head_photo_btn);
		mFollowBtn = container.findViewById(R.id.zone_head_follow_btn);
		mFollowBtn.setOnClickListener(this);

		mSmsBtn = container.findViewById(R.id.zone_head_sms_btn);
		mSmsBtn.setOnClickListener(this);

		getActivity().findViewById(R.id.zone_top_image).setOnClickListener(this);
		container.findViewById(R.id.zone_userhead_layout).setOnClickListener(this);
	}

	/**
	 * A null account finishes the host activity. Anonymous accounts leave the views as inflated.
	 * The mUserHead check skips the refresh after onDestroyView has cleared it.
	 */
	public void showInfToView(Account account) {
		if (null == account) {
			getActivity().finish();
			return;
		}

		this.account = account;
		if (!this.account.isAnonymous() && mUserHead != null) {
			if (!TextUtils.isEmpty(this.account.getFace())) {
				ImageLoader.getInstance().displayImage(this.account.getFace(),
						mUserHead, ImageUtil.getOvaledCornerDefaultOption(9));
			}
			setSex(mUserSex);

			mUserNick.setText(this.account.getFullName());

			if (mUserLevel != null) {
				// Level 0 or below hides the icon with GONE but keeps the two text views
				// INVISIBLE, so they still take up their space.
				if (this.account.mLevel > 0) {
					mUserLevel.setVisibility(View.VISIBLE);
					mUserLevelText.setVisibility(View.VISIBLE);
					mUserLevelName.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(
						Level.getLevelStaticImage(Level.ImageSize.SIM, Level.ImageType.Group, account.mLevel),
							mUserLevel, ImageUtil.getDefaultLevelOption());
					mUserLevelText.setText(getResources().getString(R.string.zone_info_level,account.mLevel));
					mUserLevelName.setText(account.mLevelName);
				} else {
					mUserLevel.setVisibility(View.GONE);
					mUserLevelName.setVisibility(View.INVISIBLE);
					mUserLevelText.setVisibility(View.INVISIBLE);
				}
			}

			// Runs after the level setup; it relies on the button fields that initView has already
			// filled.
			showUser();

			if (!TextUtils.isEmpty(this.account.auth_info)) {
				mAuthIcon.setVisibility(View.VISIBLE);
			} else {
				mAuthIcon.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Gender 1 shows the man icon and any other value shows the woman icon; gender must be
	 * non-null because intValue is called on it.
	 */
	private void setSex(ImageView view) {
		if (account.gender.intValue() == 1) {
			view.setImageResource(R.drawable.zone_image_man);
		} else {
			view.setImageResource(R.drawable.zone_image_woman);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Clearing the drawable and nulling mUserHead releases the image and makes later
		// showInfToView calls skip the view updates.
		if (mUserHead != null) {
			mUserHead.setImageDrawable(null);
			mUserHead = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zone_userhead_image:
			if (isMyZone) {
				createUploadDialog(UPLOAD_FACE_PIC);
			} else {
				showFaceDialog();
			}
			break;
		case R.id.zone_userhead_layout:
			if (isMyZone) {
				this.createUploadDialog(UPLOAD_HOME_PIC);
			}
			break;
		case R.id.zone_head_follow_btn: {
			// Anonymous users get a login prompt instead of a relationship request.
			if (Session.getCurrentAccount().isAnonymous()) {
				KShareUtil.tipLoginDialog(getActivity());
			} else {
				// While the user is blocked, the follow button acts as the unblock control and
				// follow/unfollow is not offered.
				if (userRelationship.isBlacked) {
					blackOrCancelBlack();
				} else {
					// 关注或取消关注，二选一调用
					attentionOrCancelAttention();
				}
			}
		}
			break;
		case R.id.zone_head_sms_btn: {
			if (Session.getCurrentAccount().isAnonymous()) {
				KShareUtil.tipLoginDialog(getActivity());
			} else {
				if (account != null) {
					SmsChatRoomActivity.launch(getActivity(), this.account.uid,
						this.account.getFullName());
				}
			}
		}
			break;
		case R.id.zone_head_edit_btn:
			 EditProfileActivity.launch(getActivity(), this.account,
			 "个人设置", null);
			break;

		case R.id.zone_head_photo_btn:
			this.createUploadDialog(UPLOAD_ALBUM_PIC);
			break;
		}
	}

	/**
	 * Stores the type before showing the list so the result can be routed later. Item 0 opens the
	 * gallery, item 1 starts the camera and keeps its file, and item 2 shows the profile card.
	 * Types not listed keep the face title with the generic item array.
	 */
	private void createUploadDialog(int type) {
		this.uploadType = type;
		
		int title_id = R.string.alert_upload_face_pic;
		int item_id = R.array.alert_upload_pic_item;
		switch (type) {
		case UPLOAD_FACE_PIC:
			title_id = R.string.alert_upload_face_pic;
			item_id = R.array.alert_upload_face_pic_item;
			break;
		case UPLOAD_ALBUM_PIC:
			title_id = R.string.alert_upload_pic;
			item_id = R.array.alert_upload_pic_item;
			break;
		case UPLOAD_HOME_PIC:
			title_id = R.string.alert_upload_home_pic;
			item_id = R.array.alert_upload_pic_item;
			break;
		}
		
		MMAlert.showAlertListView(getActivity(),
				getString(title_id),
				getResources().getStringArray(item_id),
				null, true, new MMAlert.OnAlertSelectId() {
				@Override
				public void onClick(int whichButton) {
					switch (whichButton) {
					case 0:
						CameraUtil.gotoSysPic(ZoneHeadFragment.this);
						break;
					case 1:
						cameraFile = CameraUtil.gotoSysCamera(ZoneHeadFragment.this);
						break;
					case 2:
						showFaceDialog();
						break;
					}
				}
			});
	}

	// 关注
	private void attentionOrCancelAttention() {
		// Follows or unfollows depending on the current flag; the outcome arrives through
		// relationlistener, which dismisses the loading dialog.
		if (userRelationship != null) {
			if (userRelationship.isFollow == false) {
				loadingDialog.setTitle("处理关注");
				loadingDialog.show();
				userRelationship.follow(account.uid);
			} else {
				loadingDialog.setTitle("取消关注");
				loadingDialog.show();
				userRelationship.unFollow(account.uid);
			}
		}
	}

	// 拉黑
	private void blackOrCancelBlack() {
		// Toggles the block state the same way; relationlistener later shows the success toast and
		// redraws the button.
		if (userRelationship != null) {
			if (userRelationship.isBlacked == false) {
				loadingDialog.setTitle("正在处理拉黑");
				loadingDialog.show();
				userRelationship.addBlack(account.uid);
			} else {
				loadingDialog.setTitle("正在解除拉黑");
				loadingDialog.show();
				userRelationship.delBlack(account.uid);
			}
		}
	}

	/**
	 * Does nothing until a relationship object exists, which is never the case on the user's own
	 * zone.
	 */
	public void showPopupWindow() {
		if (userRelationship == null || items == null) {
			return ;
		}
		
		if (userRelationship.isBlacked) {
			items[1] = "解除拉黑";
		} else {
			items[1] = "拉黑";
		}
		
		MMAlert.showAlertListView(ZoneHeadFragment.this.getActivity(),
			null,
			items,
			null, true, new MMAlert.OnAlertSelectId() {
			@Override
			public void onClick(int whichButton) {
				if (whichButton == 0) {
					ReportUtil.showPopupWindow(ZoneHeadFragment.this.getActivity(),
							account.uid, account.getFullName());
				} else if (whichButton == 1) {
					blackOrCancelBlack();
				}
			}
		});
	}

	/**
	 * Shared by every UserRelationship request. Each success dismisses the loading dialog and
	 * redraws the follow button. Only the first success, normally the initial relationship load,
	 * goes on to request checkBlackWithMe, and only while the activity is alive.
	 */
	private SimpleRequestListener relationlistener = new SimpleRequestListener() {

		@Override
		public void onRequestFinished(RequestObj rObj) {
			KShareUtil.dismissAlerDialog(loadingDialog);

			setFollowBtnStatu(userRelationship);
			if (isFirst && getActivity() != null
					&& !getActivity().isFinishing()) {
				isFirst = false;
				userRelationship.checkBlackWithMe(account.uid);
			}

		}

		@Override
		public void onRequestFailed(RequestObj rObj) {
			KShareUtil.dismissAlerDialog(loadingDialog);
			// Failures with errno -1000 close the dialog without showing a toast.
			if (rObj.getErrno() != -1000) {
				ToastUtils.show(getActivity(),
						ContextError.getErrorString(rObj.getErrno(),
								rObj.getErrObj()));
			}
		}
	};

	/**
	 * The success toasts depend on which API key the last request used. A blocked state overrides
	 * the follow/unfollow icon.
	 */
	private void setFollowBtnStatu(UserRelationship mUserRelationship) {
		if (mFollowBtn != null) {
			if (mUserRelationship.getAPIKey() == APIKey.APIKey_UserBlack_Add) {
				Toaster.showLong(getActivity(), "拉黑成功");
			}
			if (mUserRelationship.getAPIKey() == APIKey.APIKey_UserBlack_Del) {
				Toaster.showLong(getActivity(), "解除拉黑成功");
			}
			if (mUserRelationship.isBlacked) {
				mFollowBtn.setBackgroundResource(R.drawable.zone_cancel_black_icon);
			} else {
				if (mUserRelationship.isFollow == false) {
					mFollowBtn.setBackgroundResource(R.drawable.zone_flow_icon);
				} else {
					mFollowBtn.setBackgroundResource(R.drawable.zone_unflow_icon);
				}
			}

		}
	}

	/**
	 * Cleared by the first finished relationship request so checkBlackWithMe runs once per
	 * fragment.
	 */
	protected boolean isFirst = true;

	/**
	 * Compares the shown uid with the session uid to pick owner or visitor buttons. For a visitor,
	 * the relationship object is created only once. Its load is skipped when the session uid is
	 * "-1".
	 */
	private void showUser() {
		if (account.uid.equals(Session.getCurrentAccount().uid)) {
			this.isMyZone = true;
			showHeadBtn(true);
		} else {
			this.isMyZone = false;
			showHeadBtn(false);
			if (userRelationship == null) {
				userRelationship = new UserRelationship();
				userRelationship.setListener(relationlistener);

				if (Session.getCurrentAccount() != null
						&& !"-1".equals(Session.getCurrentAccount().uid)) {
					userRelationship.getRelationShipWithMe(this.account.uid);
				}
			}
		}
	}

	/**
	 * Only the owner's edit and photo buttons get click listeners here; the follow and sms
	 * listeners were set in initView.
	 */
	private void showHeadBtn(boolean isme) {
		if (isme) {
			mEditBtn.setVisibility(View.VISIBLE);
			mEditBtn.setOnClickListener(this);
			mPhotoBtn.setVisibility(View.VISIBLE);
			mPhotoBtn.setOnClickListener(this);
			mFollowBtn.setVisibility(View.GONE);
			mSmsBtn.setVisibility(View.GONE);
		} else {
			mEditBtn.setVisibility(View.GONE);
			mPhotoBtn.setVisibility(View.GONE);
			mFollowBtn.setVisibility(View.VISIBLE);
			mSmsBtn.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cropping and uploading happen in two passes: CameraUtil handles the gallery or camera
		// result first, and the PHOTORESOULT result then triggers the upload.
		switch (requestCode) {
		case PHOTORESOULT:
			if (scrolFile != null && scrolFile.length() > 0
					&& resultCode == Activity.RESULT_OK) {
				ULog.i(TAG, Uri.fromFile(scrolFile).toString());
				// uploadImg must be set before the account upload method is called.
				account.uploadImg = Uri.fromFile(scrolFile).getPath();
				switch (uploadType) {
		        case UPLOAD_FACE_PIC:
		            account.modifyMyFace();
		            break;
		        case UPLOAD_ALBUM_PIC:
		            account.uploadUserAlbums();
		            break;
		        case UPLOAD_HOME_PIC:
		            account.modifyUserHomePic();
		            break;
				}
			}
			break;
		default:
            // A null file leaves the previous scrolFile in place.
            File file = CameraUtil.onActivityResult(requestCode, resultCode, data, cameraFile, this);
            if (file != null) {
                scrolFile = file;
            }
		}
	}

	/**
	 * Builds a new read-only profile card dialog on every call, with picture, nickname,
	 * relationship status, level, birthday, constellation, city and signature.
	 */
	private void showFaceDialog() {
		Calendar calendar = Calendar.getInstance();

		String constellation = "";
		
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(
				R.color.white);

		LayoutInflater layoutInflater = dialog.getLayoutInflater();
		View view = layoutInflater.inflate(R.layout.act_face_image_pager, null);
		ImageView face_pager_head_image = (ImageView) view
				.findViewById(R.id.face_pager_head_image);

		ViewGroup.LayoutParams params = face_pager_head_image
				.getLayoutParams();
		// Square image at four fifths of the screen width, e.g. 864 x 864 px on a 1080 px screen.
		params.height = UIUtil.getInstance().getmScreenWidth() * 4 / 5;
		params.width = UIUtil.getInstance().getmScreenWidth() * 4 / 5;
		face_pager_head_image.setLayoutParams(params);

		((TextView) view.findViewById(R.id.face_pager_nickname)).setText(account.getFullName());

		TextView face_pager_single = ((TextView) view.findViewById(R.id.face_pager_single));
		// Value 1 shows the single label and 2 the in-a-relationship label; any other value hides
		// the view.
		if (account.single == 1) { // 单身
			face_pager_single.setText("单身");
		} else if (account.single == 2) { // 恋爱
			face_pager_single.setText("恋爱");
		} else {
			face_pager_single.setVisibility(View.GONE);
		}
		
		ImageView levelImage = ((ImageView) view.findViewById(R.id.face_page_user_level));
		TextView levelText = ((TextView) view.findViewById(R.id.face_page_user_level_text));
		TextView levelName = ((TextView) view.findViewById(R.id.face_page_user_level_name));
		// All three level views start hidden and are shown only when the level is above 0.
		levelImage.setVisibility(View.INVISIBLE);
		levelText.setVisibility(View.INVISIBLE);
		levelName.setVisibility(View.INVISIBLE);
		if(levelImage != null&&account.mLevel> 0){
			levelImage.setVisibility(View.VISIBLE); 
			levelText.setVisibility(View.VISIBLE);
			levelName.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(
				Level.getLevelStaticImage(Level.ImageSize.SIM, Level.ImageType.Group, account.mLevel),
					levelImage, ImageUtil.getDefaultLevelOption());
			if(getActivity() != null){
				levelText.setText(getActivity().getResources().getString(R.string.zone_info_level,account.mLevel));
			}
			levelName.setText(account.mLevelName);
		}
		
		// Expects a "year-month-day" string, and a value starting with "0" counts as unset. For
		// example "1990-07-15" sets YEAR 1990, MONTH 6 (Calendar months start at 0) and DATE 15,
		// and the birth text becomes "07-15". A non-numeric part makes Integer.valueOf throw.
		if (!TextUtils.isEmpty(account.birthday)
				&& !account.birthday.startsWith("0")) {

			String[] calendarStr = this.account.birthday.split("-");
			// With fewer than three parts the birth text is left as inflated and the constellation
			// is set to an empty string.
			if (calendarStr.length > 2) {
				calendar.set(Calendar.YEAR, Integer.valueOf(calendarStr[0]));
				calendar.set(Calendar.MONTH,
						Integer.valueOf(calendarStr[1]) - 1);
				calendar.set(Calendar.DATE, Integer.valueOf(calendarStr[2]));

				constellation = DateUtil.date2Constellation(calendar);
				((TextView) view.findViewById(R.id.face_pager_birth)).setText(calendarStr[1]+"-"+calendarStr[2]);
			}
			((TextView) view.findViewById(R.id.face_pager_constellation)).setText(constellation);

		} else {
			((TextView) view.findViewById(R.id.face_pager_birth)).setVisibility(View.GONE);
			((TextView) view.findViewById(R.id.face_pager_constellation)).setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(this.account.city)) {
			((TextView) view.findViewById(R.id.face_pager_city))
					.setText(this.account.city);
		} else {
			((TextView) view.findViewById(R.id.face_pager_city))
					.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(this.account.signature)) {
			((TextView) view.findViewById(R.id.face_pager_sign))
					.setText(this.account.signature);
		} else {
			((TextView) view.findViewById(R.id.face_pager_sign))
			.setText("此用户暂无签名");
		}

		ImageLoader.getInstance().displayImage(account.getFace(),
				face_pager_head_image, ImageUtil.getDefaultOption());

		ImageView face_pager_head_image_sex = (ImageView) view
				.findViewById(R.id.face_pager_sex);
		setSex(face_pager_head_image_sex);

		
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		// A newly built dialog is not yet showing, so the show branch runs; tapping the card
		// content or outside it cancels the dialog.
		if (dialog.isShowing()) {
			dialog.cancel();
		} else {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
			dialog.show(); // 显示对话框
		}
	}
}
