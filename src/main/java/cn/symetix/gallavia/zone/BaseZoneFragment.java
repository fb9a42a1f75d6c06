/*
 * Drives a user profile screen laid out in a pull-to-zoom container with three inflated parts: a
 * zoom image, a header with stats and user info, and a head block with work, family and chorus
 * buttons. initView wires these into the PullToZoomBase found in container, and a touch listener
 * registers a scroll listener that fades the title bar and swaps its icons from getScrollY.
 * showInfoView fills the header from an Account, and onClick routes taps to other screens or to
 * follow and blacklist actions on userRelationship. Photo upload takes two activity results: a
 * picker or camera result stores scrolFile, then a PHOTORESOULT result uploads it according to
 * uploadType. Pulling down fills a donut progress, and releasing calls the refreshView hook.
 */
package cn.symetix.gallavia.zone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.adapter.WeiBoAdapterV6;
import cn.symetix.gallavia.dynamic.MessageActivity;
import cn.symetix.gallavia.room.farmily.FarmilyRoomActivity;
import cn.symetix.gallavia.room.farmily.MyFarmilyFragmentActivity;
import cn.symetix.gallavia.room.gift.GiftActivity;
import cn.symetix.gallavia.ui.BaseFragmentTab;
import cn.symetix.gallavia.ui.UserListSimpleActivity;
import cn.symetix.gallavia.ui.WeiBoListSimpleActivity;
import cn.symetix.gallavia.utils.CameraUtil;
import cn.symetix.gallavia.utils.DateUtil;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.utils.ReportUtil;

import com.ecloud.pulltozoomview.PullToZoomBase;
import com.ecloud.pulltozoomview.PullToZoomBase.OnPullZoomListener;
import com.ecloud.pulltozoomview.PullToZoomListViewEx;
import com.ecloud.pulltozoomview.PullToZoomScrollViewEx;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.Level;
import com.garretra.kshare.requestobjs.Level.ImageSize;
import com.garretra.kshare.requestobjs.Level.ImageType;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UserList;
import com.garretra.kshare.requestobjs.UserList.UserListType;
import com.garretra.kshare.requestobjs.UserRelationship;
import com.garretra.kshare.requestobjs.WeiBoList;
import com.garretra.kshare.requestobjs.WeiBoList.WeiBoListType;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.NetWorkUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;
import com.garretra.kshare.widget.MMAlert.OnAlertSelectId;

import java.io.File;
import java.util.Calendar;

/**
 * 个人专区界面
 *
 */
@SuppressLint("InflateParams")
public class BaseZoneFragment extends BaseFragmentTab implements OnClickListener,
		OnPullZoomListener, OnItemClickListener {
	/**
	 * Upload kinds. createUploadDialog stores one in uploadType, and onActivityResult reads it
	 * back to choose which account upload to run.
	 */
	private final int UPLOAD_FACE_PIC = 5,UPLOAD_ALBUM_PIC=6;
	public final int UPLOAD_HOME_PIC=7;
	/**
	 * Last upload kind picked; it has to survive until the PHOTORESOULT result arrives, which may
	 * come after several activity results.
	 */
	private int uploadType;

	public ImageView mAuthIcon;
	// 个人专区返回键
	public ImageView head_back, zone_head_right;
	/**
	 * Profile being shown; onCreate fills it with the session account only if nothing set it
	 * earlier.
	 */
	protected Account account;
	// 是否为当前的用户信息
	public boolean isMyZone;

	/**
	 * Root view passed to initView and returned from onCreateView; it must already hold the view
	 * with id public_items_listview, since initView looks the pull container up in it.
	 */
	protected View container;
	protected View mZoneHead;// 个人专区头信息
	protected PullToZoomBase mPullToZoomBase;
	public View mPullZoomImageView;// 顶部切图背景
	public View mPullZoomHeaderView;// 底部基础信息背景
	// 我的录音
	private View mZoneWorkBtn;
	// 我的家族
	private View mCreateRoomBtn;
	// 我的合唱
	private View mHeChangBigBtn,mFansBigBtn,mPhotosBigBtn,mFollowerBigBtn,mRecentLikeBigBtn;
	// 个人资料头像
	public ImageView mUserHead,mUserLevel;
	public TextView authText, head_title, head_left_text;
	public ImageView mUserSex;
	public TextView mUserNick;
	public View headBgView;
	// 透明值
	public static final int MAX_HEAD_ALPHA = 255;
	/**
	 * Scroll offset where the title bar fade begins, a third of screen width; on a 1080px screen
	 * it is 360.
	 */
	public int scrollHeight;
	/**
	 * Holds the header image height, three quarters of screen width (810 on a 1080px screen), and
	 * is the divisor in onPullZooming.
	 */
	private int screenWidth;
	public ProgressLoadingDialog loadingDialog;
	/**
	 * Separate Account carrying only the uid; albumListener reads its albums list to show the
	 * photo count.
	 */
	public Account accountAlbums;
	private TextView signatureText;

	/**
	 * File the camera writes into, handed back to CameraUtil.onActivityResult when the camera
	 * returns.
	 */
	public File cameraFile;
	/**
	 * Image file produced by the picker or camera step; the PHOTORESOULT case uploads it only if
	 * it exists with nonzero length.
	 */
	private File scrolFile;

	public static final int PHOTORESOULT = 4;
	
	/**
	 * Follow and blacklist state for account; attentionOrCancelAttention, blackOrCancelBlack and
	 * showPopupWindow return without acting while it is null.
	 */
	protected UserRelationship userRelationship;

	protected WeiBoAdapterV6 zoneAdapter;
	private DonutProgress mDonutProgress;
	private ProgressBar mProgressBar;
	/**
	 * Menu labels for showPopupWindow; the second entry is rewritten on every call to match the
	 * blacklist state.
	 */
	private String[] items = new String[] { "举报", "拉黑" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A value already assigned before onCreate is kept; only a null falls back to the session
		// account.
		if (account == null) {
			account = Session.getCurrentAccount();
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup view,
			Bundle savedInstanceState) {
		// Builds the view tree inside the container field rather than the inflater's parent
		// argument and returns that field.
		initView(container);
		return container;
	}

	protected boolean isFirst = true;

	@Override
	public void onResume() {
		super.onResume();
		// Only a warning; the screen still loads without a network.
		if(!NetWorkUtil.isNetworkState(getActivity())){
			Toaster.showLong(getActivity(), "网络访问异常");
		}
	}

	@SuppressLint("InflateParams")
	protected void initView(View container) {
		// Inflated with a null parent because the pull container adopts these views; the header's
		// size is set later in initHeadView.
		mPullZoomImageView = LayoutInflater.from(container.getContext()).inflate(
				R.layout.list_head_zoom_view, null);
		mPullZoomHeaderView = LayoutInflater.from(container.getContext()).inflate(
				R.layout.activity_zone_head_frag, null);
		mZoneHead = LayoutInflater.from(container.getContext()).inflate(
				R.layout.activity_zone_head_v3, null);
		mPullToZoomBase = (PullToZoomBase) container
				.findViewById(R.id.public_items_listview);
		mPullToZoomBase.setZoomView(mPullZoomImageView);
		mPullToZoomBase.setHeaderView(mPullZoomHeaderView);
		mPullToZoomBase.setOnPullZoomListener(this);
		// Must follow the three inflations, because initHeadView looks up children inside
		// mZoneHead, mPullZoomImageView and mPullZoomHeaderView.
		initHeadView();
		accountAlbums = new Account();
		accountAlbums.uid = account.uid;
		zoneAdapter = new WeiBoAdapterV6(getActivity());
		scrollHeight = UIUtil.getInstance().getmScreenWidth() / 3;
		headBgView = container.findViewById(R.id.head_bg);
		// Title bar starts fully transparent; onScrollChangedListener raises the alpha as the user
		// scrolls.
		headBgView.getBackground().setAlpha(0);
		zone_head_right = (ImageView) container.findViewById(R.id.zone_head_right);
		head_back = (ImageView) container.findViewById(R.id.head_back);
		head_left_text = (TextView) container.findViewById(R.id.head_left_text);
		head_title = (TextView) container.findViewById(R.id.head_title);

		// Each touch removes and then re-adds the same listener, so it stays registered once
		// however many touches occur; returning false lets the touch reach the scrolling view.
		mPullToZoomBase.getPullRootView().setOnTouchListener(new OnTouchListener() {
			@Override
			@SuppressLint("NewApi")
			public boolean onTouch(View v, MotionEvent event) {
				ViewTreeObserver observer = mPullToZoomBase.getPullRootView()
						.getViewTreeObserver();
				observer.removeOnScrollChangedListener(onScrollChangedListener);
				observer
						.addOnScrollChangedListener(onScrollChangedListener);
				return false;
			}
		});
	}

	// 滑动到顶部是头部渐变
	ViewTreeObserver.OnScrollChangedListener onScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
		@SuppressLint("NewApi")
		public void onScrollChanged() {
			// Alpha follows scrollY past scrollHeight: with scrollHeight 360, scrollY 300 gives 0,
			// 500 gives 140, and anything above 615 is held at 255.
			int scrollY = getScrollY();
			ULog.d(TAG, "scrollY =" + scrollY);
			if (scrollY >= scrollHeight && scrollY <= scrollHeight + MAX_HEAD_ALPHA) {
				headBgView.getBackground().setAlpha(scrollY - scrollHeight);
				ULog.d(TAG, "setAlpha =" + (scrollY - scrollHeight));
			} else {
				if (scrollY < scrollHeight) {
					headBgView.getBackground().setAlpha(0);
					ULog.d(TAG, "setAlpha =" + 0);
				}
				if (scrollY > scrollHeight + MAX_HEAD_ALPHA) {
					headBgView.getBackground().setAlpha(MAX_HEAD_ALPHA);
					ULog.d(TAG, "setAlpha =" + MAX_HEAD_ALPHA);
				}
			}
			// Icons switch once scrollY is more than 120 past the fade start, e.g. 481 with
			// scrollHeight 360; the nickname title appears only on another user's zone.
			if (scrollY - scrollHeight > 120) {
				if (isMyZone) {
					head_back.setImageResource(R.drawable.zone_setting_black_btn);
				} else {
					head_back.setImageResource(R.drawable.btn_back);
					zone_head_right.setImageResource(R.drawable.btn_more);
					head_title.setText(account.nickname);
				}
			} else {
				if (isMyZone) {
					head_back.setImageResource(R.drawable.zone_setting_white_btn);
				} else {
					head_back.setImageResource(R.drawable.btn_back);
					zone_head_right.setImageResource(R.drawable.btn_more);
				}
				head_title.setText("");
			}
		}
	};

	@SuppressLint("NewApi")
	public int getScrollY() {
		// Distance mZoneHead has moved up from the header's bottom: with a header 900 high,
		// mZoneHead at y 900 gives 0 and at y 400 gives 500.
		return mPullZoomHeaderView.getHeight() - ((int) mZoneHead.getY());
	}

	/**
	 * 初始化顶部信息内容
	 */
	protected void initHeadView() {
		// Shared by the follow and blacklist actions, which set its title before showing it.
		loadingDialog = new ProgressLoadingDialog(getActivity(), "加载中...");
		mZoneWorkBtn = mZoneHead.findViewById(R.id.zone_work_btn);
		mCreateRoomBtn = mZoneHead.findViewById(R.id.zone_creat_room_btn);
		mHeChangBigBtn = mZoneHead.findViewById(R.id.zone_hechang_btn);

		mPullZoomImageView.findViewById(R.id.zone_top_image).setOnClickListener(this);

		mFansBigBtn = mPullZoomHeaderView.findViewById(R.id.zone_fans_btn);
		mPhotosBigBtn = mPullZoomHeaderView.findViewById(R.id.zone_pic_btn);
		mFollowerBigBtn = mPullZoomHeaderView.findViewById(R.id.zone_follow_btn);
		mRecentLikeBigBtn = mPullZoomHeaderView.findViewById(R.id.zone_gift_btn);
		mPullZoomHeaderView.findViewById(R.id.rl_user_info).setOnClickListener(this);
		mUserHead = (ImageView) mPullZoomHeaderView.findViewById(R.id.zone_userhead_image);
		mUserSex = (ImageView) mPullZoomHeaderView.findViewById(R.id.zone_user_sex);
		mUserLevel = (ImageView) mPullZoomHeaderView.findViewById(R.id.zone_user_level);

		mAuthIcon = (ImageView)mPullZoomHeaderView.findViewById(R.id.auth_icon_big);
		authText = (TextView) mPullZoomHeaderView.findViewById(R.id.zone_user_auth_info);
		signatureText = (TextView) mPullZoomHeaderView.findViewById(R.id.zone_user_sign);
		mUserNick = (TextView) mPullZoomHeaderView.findViewById(R.id.zone_user_nickname);
		// Nickname width is capped at screen width minus 160dp; at 1080px and density 3 that is
		// 600px.
		mUserNick.setMaxWidth((int)(UIUtil.getInstance().getmScreenWidth() - 160 * UIUtil.getInstance().getDensity()));
		mPullZoomHeaderView.findViewById(R.id.zone_userhead_layout).setOnClickListener(this);
		ViewGroup.LayoutParams params = mPullZoomHeaderView.findViewById(
				R.id.zone_top_image_layout).getLayoutParams();
		// Header image height is three quarters of screen width, and the same value is kept in
		// screenWidth.
		screenWidth = params.height = UIUtil.getInstance().getmScreenWidth() * 3 / 4;
		mPullZoomHeaderView.findViewById(
				R.id.zone_top_image_layout).setLayoutParams(params);
		
		// Width screenWidth*4/3 restores the full screen width (810*4/3 = 1080). The LayoutParams
		// class must match the container type, LinearLayout for the scroll variant and AbsListView
		// for the list variant; any other container keeps its default header size.
		if (mPullToZoomBase instanceof PullToZoomScrollViewEx) {
			LinearLayout.LayoutParams pa = new LinearLayout.LayoutParams(screenWidth * 4 / 3, 
					screenWidth);
			((PullToZoomScrollViewEx) mPullToZoomBase).setHeaderLayoutParams(pa);
		}
		else if (mPullToZoomBase instanceof PullToZoomListViewEx) {
			AbsListView.LayoutParams pa = new AbsListView.LayoutParams(screenWidth * 4 / 3, 
					screenWidth);
			((PullToZoomListViewEx) mPullToZoomBase).setHeaderLayoutParams(pa);
		}

		mZoneWorkBtn.setOnClickListener(this);
		mCreateRoomBtn.setOnClickListener(this);
		mRecentLikeBigBtn.setOnClickListener(this);
		mFansBigBtn.setOnClickListener(this);
		mPhotosBigBtn.setOnClickListener(this);
		mHeChangBigBtn.setOnClickListener(this);
		mFollowerBigBtn.setOnClickListener(this);
		mUserHead.setOnClickListener(this);
		mDonutProgress = (DonutProgress) mPullZoomHeaderView
				.findViewById(R.id.pull_to_refresh_progress);
		mProgressBar = (ProgressBar) mPullZoomHeaderView
				.findViewById(R.id.pull_to_loading_progress);
	}

	/**
	 * 填充顶部和用户信息
	 * 
	 * @param account
	 */
	public void showInfoView(Account account) {
		// 合唱
		((TextView)mZoneHead.findViewById(R.id.zone_hechang_count))
				.setText(account.invite_count);
		// 粉丝
		((TextView) mPullZoomHeaderView.findViewById(R.id.zone_fans_count))
				.setText(account.fans_count);
		// 关注
		((TextView)mPullZoomHeaderView.findViewById(R.id.zone_follow_count))
				.setText(account.follow_count);
		// 礼物
		((TextView)mPullZoomHeaderView.findViewById(R.id.zone_gift_count))
				.setText(account.gift_count);

		// 基本信息
		mUserNick.setText(account.getFullName());
		// setSex and showUser read the account field, not this method's argument, so the sex icon
		// and isMyZone follow the field.
		setSex(mUserSex);

		showUser();

		// 等级信息
		if (mUserLevel != null) {
			ImageLoaderUtil.getInstance().displayImage(
					Level.getLevelStaticImage(ImageSize.SIM, ImageType.Level,
							account.mLevel), mUserLevel, ImageUtil.getDefaultLevelOption());
			((TextView) mPullZoomHeaderView.findViewById(R.id.zone_user_level_info)).setText(account.mLevelName);
		}

		// The auth block is shown only when auth_info is non-empty; otherwise it is removed from
		// layout with GONE.
		if(!TextUtils.isEmpty(account.auth_info)){
			mPullZoomHeaderView.findViewById(R.id.auth_layout).setVisibility(View.VISIBLE);
			ImageLoaderUtil.displayImageBg(mAuthIcon, account.authIcon, ImageUtil.getDefaultLevelOption());
			authText.setText(account.auth_info);
		}
		else {
			mPullZoomHeaderView.findViewById(R.id.auth_layout).setVisibility(View.GONE);
		}

		// Signature source order: the user's own signature, then default_signature, then a string
		// resource that depends on whether this is the current user's zone.
		if (!TextUtils.isEmpty(account.signature)) {
			signatureText.setText("签名: " + account.signature);
		} else if (!TextUtils.isEmpty(account.default_signature)) {
			signatureText.setText("签名: " + account.default_signature);
		} else {
			if (account.uid.equals(Session.getCurrentAccount().uid)) {
				signatureText
						.setText("签名: " + signatureText.getContext().getString(R.string.zone_sign_my_no_data));
			} else {
				signatureText
						.setText("签名: " + signatureText.getContext().getString(R.string.zone_sign_other_no_data));
			}
		}
	}

	private void setSex(ImageView view) {
		// 男女角标
		if (account.gender == 1) {
			view.setImageResource(R.drawable.zone_image_boy);
		} else {
			view.setImageResource(R.drawable.zone_image_girl);
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view id. Several cases return early after a toast, and
		// anonymous sessions get a login prompt instead of the action.
		switch (v.getId()) {
		case R.id.zone_userhead_layout:
			if (isMyZone) {
				createUploadDialog(UPLOAD_HOME_PIC);
			}
			break;
		case R.id.rl_user_info:
		case R.id.zone_userhead_image:
			EditProfileActivity.launch(getActivity(), account);
			break;
		case R.id.zone_user_login_tip:
			EditProfileActivity.launch(getActivity(), account);
			break;
		case R.id.zone_fans_btn:
			UserList listFans = new UserList(UserListType.Fans);
			listFans.uid = account.uid;
			listFans.mTitle = "粉丝";
			UserListSimpleActivity.launch(getActivity(), listFans);
			// Opening the fans list resets the fan notice through updateFansNotify, which is empty
			// here.
			updateFansNotify(0);
			break;
		case R.id.zone_follow_btn:
			// follow_count is a string, so both null and "0" count as no follows.
			if (account.follow_count == null
					|| account.follow_count.equals("0")) {
				Toaster.showLongAtCenter(getActivity(), "该用户还没有关注");
				return;
			}
			// Another user's follows open the generic user list; the current user's own follows
			// open AttentionListActivity.
			if (!Session.getCurrentAccount().uid.equalsIgnoreCase(account.uid)) {
				UserList list = new UserList(UserListType.Follows);
				list.uid = account.uid;
				list.mTitle = "关注";
				UserListSimpleActivity.launch(getActivity(), list);
			} else {
				AttentionListActivity.launch(getActivity(), account.uid);
			}
			break;
		case R.id.zone_gift_btn:
			GiftActivity.launch(getActivity(), account);
			updateGiftNotify(0);
			break;
		case R.id.zone_pic_btn:
			// Anonymous accounts get no album screen; the tap does nothing.
			if (!account.isAnonymous()) {
				ImageListActivity.launch(getActivity(),
						accountAlbums.uid);
			}
			break;
		case R.id.zone_ta_jiazu_btn:
			// The break ends the case after the login prompt, so anonymous users never reach the
			// family screen.
			if (Session.getCurrentAccount().isAnonymous()) {
				KShareUtil.tipLoginDialog(getActivity());
				break;
			}
			if (!TextUtils.isEmpty(account.clubId)) {
				MyFarmilyFragmentActivity.launch(getActivity(),
						account.clubId);
			} else {
				Toaster.showLong(getActivity(), "Ta还没有家族");
			}
			break;
		case R.id.zone_ta_hechang_btn:
			WeiBoList weibos = new WeiBoList(WeiBoListType.ListPeopleHeChang);
			weibos.uid = account.uid;
			weibos.mTitle = "合唱";
			WeiBoListSimpleActivity.launch(getActivity(), weibos, null);
			break;
		case R.id.zone_my_farmily:
			if (Session.getCurrentAccount().isAnonymous()) {
				KShareUtil.tipLoginDialog(getActivity());
				break;
			}
			if (!TextUtils.isEmpty(account.clubId)) {
				MyFarmilyFragmentActivity.launch(getActivity(),
						account.clubId);
			} else {
				FarmilyRoomActivity.launch(getActivity());
			}
			break;
		// 个人专区
		case R.id.zone_hechang_btn:
			// A null, empty or zero invite_count shows a toast and stops before the chorus list
			// opens.
			if (account.invite_count == null
					|| "".equals(account.invite_count)
					|| Integer.parseInt(account.invite_count) == 0) {
				Toaster.showLongAtCenter(getActivity(), "无合唱邀请..");
				return;
			}
			WeiBoListSimpleActivity.launch(getActivity(),
					new WeiBoList(WeiBoListType.ListPeopleHeChang), null);
			break;
		// 关注
		case R.id.zone_head_follow_btn:
			if (Session.getCurrentAccount().isAnonymous()) {
				KShareUtil.tipLoginDialog(getActivity());
			} else {
				// Priority order: a blacklisted user is unblocked first, a followed user gets a
				// confirm dialog before unfollowing, otherwise a follow is sent.
				if (userRelationship.isBlacked) {
					blackOrCancelBlack();
				} else if (userRelationship.isFollow) {
					showItemClick();
				} else {
					attentionOrCancelAttention();
				}
			}
			break;
		case R.id.zone_head_photo_btn:
			createUploadDialog(UPLOAD_ALBUM_PIC);
			break;
		case R.id.zone_head_sms_btn:
			if (Session.getCurrentAccount().isAnonymous()) {
				KShareUtil.tipLoginDialog(getActivity());
			} else {
				if (account != null) {
					MessageActivity.launch(getActivity(), account);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The type is stored before the dialog opens, because the upload happens later in
	 * onActivityResult. Title and items default to the face set, and each case then overrides
	 * both.
	 */
	private void createUploadDialog(int uploadType) {
		this.uploadType = uploadType;
		int titleRes = R.string.alert_upload_face_pic;
		int stringArrayRes = R.array.alert_upload_pic_item;
		switch (uploadType) {
		case UPLOAD_FACE_PIC:
			titleRes = R.string.alert_upload_face_pic;
			stringArrayRes = R.array.alert_upload_face_pic_item;
			break;
		case UPLOAD_ALBUM_PIC:
			titleRes = R.string.alert_upload_pic;
			stringArrayRes = R.array.alert_upload_pic_item;
			break;
		case UPLOAD_HOME_PIC:
			titleRes = R.string.alert_upload_home_pic;
			stringArrayRes = R.array.alert_upload_pic_item;
			break;
		}
		MMAlert.showAlertListView(getActivity(), getString(titleRes),
				getResources().getStringArray(stringArrayRes), null,true,
				new OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						// Index 0 opens the system gallery, 1 opens the camera and keeps its
						// output file in cameraFile, and 2 shows the profile card dialog.
						switch (whichButton) {
						case 0:
							CameraUtil.gotoSysPic(getActivity());
							break;
						case 1:
							cameraFile = CameraUtil.gotoSysCamera(getActivity());
							break;
						case 2:
							showFaceDialog();
							break;
						}
					}
				});
	}

	/**
	 * Confirm step before unfollowing; only the OK button calls attentionOrCancelAttention, which
	 * then sends the unfollow because isFollow is set.
	 */
	private void showItemClick() {
		MMAlert.showMyAlertDialog(getActivity(),
				getActivity().getString(R.string.alert), getActivity()
						.getString(R.string.dialog_zone_cancel_attention_title), R.string.ok,
				R.string.cancel, new OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						switch (whichButton) {
						case MMAlert.MMAlertOK:
							attentionOrCancelAttention();
							break;
						}
					}
				});
	}

	/**
	 * 添加或者取消关注
	 */
	private void attentionOrCancelAttention() {
		// isFollow decides the direction; each branch shows the loading dialog before sending the
		// request, and unfollowing also clears subscribing.
		if (userRelationship != null) {
			if (!userRelationship.isFollow) {
				loadingDialog.setTitle("处理关注");
				loadingDialog.show();
				userRelationship.follow(account.uid);
			} else {
				loadingDialog.setTitle("取消关注");
				loadingDialog.show();
				userRelationship.unFollow(account.uid);
				userRelationship.subscribing = false;
			}
		}
	}

	/**
	 * Same pattern as attentionOrCancelAttention, with isBlacked deciding between addBlack and
	 * delBlack.
	 */
	private void blackOrCancelBlack() {
		if (userRelationship != null) {
			if (!userRelationship.isBlacked) {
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
	 * Item 0 opens the report popup for this user; item 1 toggles the blacklist, but only for a
	 * logged-in session.
	 */
	public void showPopupWindow() {
		if (userRelationship == null || items == null) {
			return;
		}
		if (userRelationship.isBlacked) {
			items[1] = "解除拉黑";
		} else {
			items[1] = "拉黑";
		}
		MMAlert.showAlertListView(getActivity(), null, items, null, true,
				new OnAlertSelectId() {

					@Override
					public void onClick(int whichButton) {
						if (whichButton == 0) {
							ReportUtil.showPopupWindow(getActivity(),
									account.uid,
									account.getFullName());
						} else if (whichButton == 1) {
							if (Session.getCurrentAccount().isAnonymous()) {
								KShareUtil.tipLoginDialog(getActivity());
							} else {
								blackOrCancelBlack();
							}
						}
					}
				});
	}

	/**
	 * isMyZone is true only when the shown uid equals the session account's uid.
	 */
	private void showUser() {
		if (account.uid.equals(Session.getCurrentAccount().uid)) {
			isMyZone = true;
		} else {
			isMyZone = false;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Non-OK results are ignored. Picker and camera results only set scrolFile; the upload
		// runs on a later PHOTORESOULT result.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case PHOTORESOULT:
				if (scrolFile != null && scrolFile.length() > 0
						&& resultCode == Activity.RESULT_OK) {
					ULog.i(TAG, Uri.fromFile(scrolFile).toString());
					// The file path is stored in account.uploadImg before the upload call chosen
					// by uploadType. The face and home cases also clear cached images of the old
					// face or home picture.
					account.uploadImg = Uri.fromFile(scrolFile)
							.getPath();
					switch(uploadType){
					case UPLOAD_FACE_PIC:
						account.modifyMyFace();
						ImageUtil.removeImageCacheFromMemoryDisk(Session
								.getCurrentAccount().getFace());
						ImageUtil.removeImageCacheFromMemoryDisk(Session
								.getCurrentAccount().face_original);
						ImageUtil.removeImageCacheFromMemoryDisk(Session
								.getCurrentAccount().face_small);
						break;
					case UPLOAD_HOME_PIC:
						account.modifyUserHomePic();
						ImageUtil.removeImageCacheFromMemoryDisk(Session
								.getCurrentAccount().homeImage);
						break;
					case UPLOAD_ALBUM_PIC:
						account.uploadUserAlbums();
						break;
					}
				}
				break;
			case CameraUtil.CAMERA_PIC:
			case CameraUtil.ALBUM_PIC:
				File file = CameraUtil.onActivityResult(requestCode, resultCode,
						data, cameraFile, getActivity());
				// A null result from CameraUtil leaves any earlier scrolFile in place.
				if (file != null) {
					scrolFile = file;
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Hook called with 0 after the fans list opens; empty here.
	 */
	public void updateFansNotify(int update) {

	}

	/**
	 * Hook called with 0 after the gift screen opens; empty here.
	 */
	public void updateGiftNotify(int update) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	/**
	 * Shows a profile card dialog for account with a square face image four fifths of screen width
	 * wide, 864px on a 1080px screen.
	 */
	private void showFaceDialog() {
		final Calendar calendar = Calendar.getInstance();
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(R.color.white);

		View view = dialog.getLayoutInflater().inflate(
				R.layout.act_face_image_pager, null);
		ImageView face_pager_head_image = (ImageView) view
				.findViewById(R.id.face_pager_head_image);
		android.view.ViewGroup.LayoutParams params = face_pager_head_image
				.getLayoutParams();
		params.height = UIUtil.getInstance().getmScreenWidth() * 4 / 5;
		params.width = UIUtil.getInstance().getmScreenWidth() * 4 / 5;
		face_pager_head_image.setLayoutParams(params);
		((TextView) view.findViewById(R.id.face_pager_nickname))
				.setText(account.getFullName());
		TextView face_pager_single = (TextView) view
				.findViewById(R.id.face_pager_single);
		// single 1 and 2 get a relationship label; any other value hides the field.
		if (account.single == 1) {
			face_pager_single.setText("单身");
		} else if (account.single == 2) {
			face_pager_single.setText("恋爱");
		} else {
			face_pager_single.setVisibility(View.GONE);
		}
		
		ImageView levelImage = (ImageView) view.findViewById(R.id.face_page_user_level);
		TextView levelText = (TextView) view.findViewById(R.id.face_page_user_level_text);
		TextView levelName = (TextView) view.findViewById(R.id.face_page_user_level_name);
		// Level views start hidden and become visible only when mLevel is above 0.
		levelImage.setVisibility(View.INVISIBLE);
		levelText.setVisibility(View.INVISIBLE);
		levelName.setVisibility(View.INVISIBLE);
		if (levelImage != null && account.mLevel > 0) {
			levelImage.setVisibility(View.VISIBLE);
			levelText.setVisibility(View.VISIBLE);
			levelName.setVisibility(View.VISIBLE);
			ImageLoaderUtil.getInstance().displayImage(
					Level.getLevelStaticImage(ImageSize.SIM, ImageType.Group,
							account.mLevel), levelImage,
					ImageUtil.getDefaultLevelOption());
			if (getActivity() != null) {
				levelText.setText(getActivity().getResources().getString(
						R.string.zone_info_level, account.mLevel));
			}
			levelName.setText(account.mLevelName);
		}

		// An empty birthday or one starting with "0" hides both the birth date and the
		// constellation.
		if (TextUtils.isEmpty(account.birthday) || account.birthday.startsWith("0")) {
			((TextView) view.findViewById(R.id.face_pager_birth)).setVisibility(View.GONE);
			((TextView) view.findViewById(R.id.face_pager_constellation)).setVisibility(View.GONE);
		}
		else {
			// A birthday such as "1995-07-14" splits into three parts: the month 7 becomes
			// Calendar.MONTH 6, the text shown is "07-14", and DateUtil derives the constellation.
			// Fewer than three parts leave both views as inflated.
			String[] calendarStr = account.birthday.split("-");
			if (calendarStr.length > 2) {
				calendar.set(Calendar.YEAR, Integer.valueOf(calendarStr[0]));
				calendar.set(Calendar.MONTH, Integer.valueOf(calendarStr[1]) - 1);
				calendar.set(Calendar.DATE, Integer.valueOf(calendarStr[2]));
				String constellation = DateUtil.date2Constellation(calendar);
				((TextView) view.findViewById(R.id.face_pager_birth)).setText(
						calendarStr[1] + "-" + calendarStr[2]);
				((TextView) view.findViewById(R.id.face_pager_constellation))
						.setText(constellation);
			}
		}
		
		if (!TextUtils.isEmpty(account.city)) {
			((TextView) view.findViewById(R.id.face_pager_city)).setText(
					account.city);
		} else {
			((TextView) view.findViewById(R.id.face_pager_city)).setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(account.signature)) {
			((TextView) view.findViewById(R.id.face_pager_sign)).setText(
					account.signature);
		} else {
			((TextView) view.findViewById(R.id.face_pager_sign)).setText(
					"此用户暂无签名");
		}

		ImageLoaderUtil.getInstance().displayImage(account.getFace(),
				face_pager_head_image, ImageUtil.getDefaultOption());
		setSex((ImageView) view.findViewById(R.id.face_pager_sex));
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);

		// A freshly built dialog is not showing, so the else branch runs: a tap on the content or
		// outside the dialog dismisses it.
		if (dialog.isShowing()) {
			dialog.cancel();
		} else {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();

				}
			});
			dialog.show();
		}
	}
	
	/**
	 * Called when a pull-zoom gesture ends; empty here, so no reload happens.
	 */
	public void refreshView() {

	}

	@Override
	public void onPullZooming(int newScrollValue) {
		// With screenWidth 810, a pull of 100 gives 100*400/810 = 49, and a pull of 203 or more is
		// clamped to 100.
		int progress = newScrollValue * 400 / screenWidth;
		mDonutProgress.setProgress(progress > 100 ? 100 : progress);
		if (mDonutProgress.getVisibility() == View.GONE) {
			mDonutProgress.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPullZoomEnd() {
		// On release the donut is swapped for the spinner and reset to 0 before refreshView runs;
		// onRefreshComplete hides the spinner again.
		mProgressBar.setVisibility(View.VISIBLE);
		mDonutProgress.setVisibility(View.GONE);
		mDonutProgress.setProgress(0);
		refreshView();
	}

	public void onRefreshComplete() {
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * When the album request finishes it shows the size of accountAlbums.albums in the header's
	 * photo count.
	 */
	public SimpleRequestListener albumListener = new SimpleRequestListener() {

		@Override
		public void onRequestFinished(RequestObj rObj) {
			if (mPullZoomHeaderView != null) {
				((TextView) mPullZoomHeaderView.findViewById(R.id.zone_pic_count)).setText(String
						.valueOf(accountAlbums.albums.size()));
			}

		}
	};
}
