/*
 * Builds the user's own profile screen: a RecyclerView whose header view shows account details,
 * counters and shortcut buttons, plus a top background that stretches when pulled down.
 * onCreateView inflates the layout, wires the header and paints cached account data; onResume
 * later schedules account and album requests whose listeners repaint the header when they finish.
 * Clicks are handled in one onClick switch that gates most actions behind login. Picture uploads
 * span three steps: a chooser dialog records uploadType, camera or album results store a file, and
 * the PHOTORESOULT result uploads it. Three touch listeners swap themselves on the RecyclerView to
 * choose between normal scrolling and pull-to-stretch-and-refresh.
 */
package cn.symetix.gallavia.zone;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.dynamic.MultiItemAdapter;
import cn.symetix.gallavia.dynamic.SimpleUserListActivity;
import cn.symetix.gallavia.pay.ChargeCrashActivity;
import cn.symetix.gallavia.room.RoomRordActivity;
import cn.symetix.gallavia.room.farmily.FarmilyRoomActivity;
import cn.symetix.gallavia.room.farmily.MyFarmilyFragmentActivity;
import cn.symetix.gallavia.room.gift.CarGiftActivity;
import cn.symetix.gallavia.room.gift.GiftActivity;
import cn.symetix.gallavia.room.test.SimpleLiveRoomActivity;
import cn.symetix.gallavia.ui.SimpleWebView;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.ui.UserListSimpleActivity;
import cn.symetix.gallavia.ui.WeiBoListSimpleActivity;
import cn.symetix.gallavia.utils.CameraUtil;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;
import cn.symetix.gallavia.utils.URLUtils;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.SettingActivity;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.Level;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.requestobjs.UserList;
import com.garretra.kshare.requestobjs.WeiBoList;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.NetWorkUtil;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Relies on the inherited account, isShowBack and isRunningInBg fields, which this class reads and
 * reassigns but does not declare.
 */
public class MyZoneFragmentNew extends BaseZoneFragmentNew implements OnClickListener {

	/**
	 * Fallback level-detail page, used by the grade button when UrlConfig has no URL for
	 * APIKey_Level_UserDetail.
	 */
	private static final String USER_LEVER_DETAIL = "https://api.example/apiv4/level/userdetail.php";
	public static final String TAG = MyZoneFragmentNew.class.getName();
	public Account accountAlbums;
	protected View container;
	/**
	 * Picture picked or taken for upload, set by the camera/album branch of onActivityResult and
	 * read by its PHOTORESOULT branch.
	 */
	protected File scrolFile;
	/**
	 * File returned by CameraUtil.gotoSysCamera, passed back to CameraUtil.onActivityResult so the
	 * captured photo can be found.
	 */
	public File cameraFile;
	/**
	 * Which upload the pending picture is for; set by createUploadDialog and read in
	 * onActivityResult to choose face, album or home-background upload.
	 */
	private int uploadType;
	private final int UPLOAD_FACE_PIC = 5;
	private final int UPLOAD_ALBUM_PIC = 6;
	public final int UPLOAD_HOME_PIC = 7;
	/**
	 * Request code whose result triggers the upload of scrolFile.
	 */
	public static final int PHOTORESOULT = 4;
	protected View mZoneHead;
	private DonutProgress mDonutProgress;

	private TextView mUserNick;
	private ImageView mUserSex, mUserHead, mUserLevel, mAuthIcon;
	private TextView authText, signatureText;

	private RecyclerView mRecyclerView;
	private MultiItemAdapter mAdapterMulti;
	private LinearLayoutManager layoutManager;
	ViewGroup.LayoutParams layoutParams;

	/**
	 * Last finger Y seen by the pull listener; each move adds only the change since this value to
	 * the stretch.
	 */
	private float lastNumber = 0;
	private float lastNumber_yuan = 0;
	/**
	 * Resting height of the top background (three quarters of the screen width), set in initView;
	 * the pull listener stretches from this and never shrinks below it.
	 */
	private float scrollHeight;
	private RelativeLayout bg_parent_view;
	/**
	 * Delay in ms before onResume starts the account requests.
	 */
	long delaytime = 500;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Falls back to the session account only if the inherited field was not already filled in.
		if (account == null)
			account = Session.getCurrentAccount();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, parent, savedInstanceState);
		container = (ViewGroup) LayoutInflater.from(getActivity()).inflate(
				R.layout.frag_simple_my_zone_new, null);
		initView();
		initData();
		return container;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("我的空间界面");
		if (!NetWorkUtil.isNetworkState(getActivity())) {
			Toaster.showLong(getActivity(), R.string.neterror);
		}
		// Rebinds to the current session account on every resume, and copies its uid into
		// accountAlbums so the album request targets the same user.
		account = Session.getCurrentAccount();
		accountAlbums.uid = account.uid;
		// Posted on a Handler created on the calling thread, so the requests start delaytime ms
		// later on that thread; anonymous users get a zero album count and a repaint instead of
		// requests.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!Session.getCurrentAccount().isAnonymous()) {
					doAPI();
					updateNotify();
				}else{
					((TextView) mZoneHead.findViewById(R.id.zone_pic_count))
					.setText("0");
					showInfToView();
				}

			}
		}, delaytime);

		// Repaints the background and avatar 2.5 s after resume. The "?" + time suffix makes the
		// image URL change whenever a new home picture is saved, so the loader does not reuse the
		// old cached image.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				String time = SharedPreferencesUtil.getSimpleString(
						KShareApplication.getInstance(),
						"get_account_home_bg_time");
				ULog.d(TAG, "account.homeImage = 22222");
				if (!TextUtils.isEmpty(account.homeImage)) {
					ImageLoaderUtil.getInstance().displayImage(account.homeImage + "?" + time, 
							(ImageView)mZoneHead.findViewById(R.id.zone_top_image), ImageUtil.getDefaultOptionForZoneBg());
				}

				ULog.d("userFaceGuoyongTest",
						"   myZoneFragment.showInfoToView()  account.getFace():"
								+ account.getFace());
				if (!TextUtils.isEmpty(account.getFace())) {
					ImageLoaderUtil.getInstance().displayImage(account.getFace(), mUserHead,
							ImageUtil
									.getOvaledCornerDefaultOption());
				} else {
					mUserHead.setImageResource(R.drawable.default_ovaled);
				}
			}
		}, 2500);
		// For anonymous users, hides both badges, restores the default background, zeroes all
		// notify counters and broadcasts so other listeners update too.
		if (Session.getCurrentAccount().isAnonymous()) {
			mZoneHead.findViewById(R.id.zone_fans_notify_count).setVisibility(View.GONE);
			mZoneHead.findViewById(R.id.zone_gift_notify_count).setVisibility(View.GONE);
			((ImageView) mZoneHead.findViewById(R.id.zone_top_image)).setImageResource(R.drawable.zone_bg_top);
			Session.getSharedSession().getNotifyNum().setCountAllZero();
			getActivity().sendBroadcast(new Intent("update_notify_broadcast"));
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("我的空间界面");
	}

	@Override
	public void refreshData() {
		doAPI(true);
	}

	@Override
	public void updateNotify() {
		// Badges are only redrawn while the fragment is not flagged as running in the background.
		if (!isRunningInBg) {
			KShareUtil
					.setNumUpIcon(
							Session.getSharedSession().getNotifyNum().notifyFans,
							(TextView) mZoneHead
									.findViewById(R.id.zone_fans_notify_count));
			KShareUtil
					.setNumUpIcon(
							Session.getSharedSession()
									.getNotifyNum().notifyRecevingGift,
							(TextView) mZoneHead
									.findViewById(R.id.zone_gift_notify_count));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the three touch listeners at destroy time; the RecyclerView may still hold the one
		// it was last given.
		if (mOnTouchListener!=null) {
			mOnTouchListener = null;
		}
		if (mOnTouchListener_MyDispose!=null) {
			mOnTouchListener_MyDispose = null;
		}
		if (mOnTouchListener_RecycyleVeiw!=null) {
			mOnTouchListener_RecycyleVeiw = null;
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.head_back:
			getActivity().finish();
			break;
		case R.id.head_left_text:
				SettingActivity.launch(getActivity());
			break;
		// Back and settings work for everyone; every other id shows the login dialog for anonymous
		// users before the inner switch is reached.
		default:
			if (Session.getCurrentAccount().isAnonymous()) {
				KShareUtil.tipLoginDialog(getActivity());
			} else {
				switch (v.getId()) {
				case R.id.zone_userhead_image:
				case R.id.zone_user_login_tip:
					 EditProfileActivity.launch(getActivity(), account);
					break;
				case R.id.zone_userhead_layout:
					createUploadDialog(UPLOAD_HOME_PIC);
					break;
				/** "关注"按钮 */
				case R.id.zone_follow_btn:
					// A null or "0" follow count shows a toast instead of opening an empty list.
					if (account.follow_count != null
							&& !account.follow_count.equals("0")) {
						if (Session.getCurrentAccount()
								.uid.equalsIgnoreCase(account.uid)) {
							AttentionListActivity.launch(getActivity(),
									account.uid);
						} else {
							UserList list = new UserList(
									UserList.UserListType.Follows);
							list.uid = account.uid;
							list.mTitle = "关注";
							UserListSimpleActivity.launch(getActivity(), list);
						}
					} else {
						Toaster.showLongAtCenter(
								getActivity(), "没有关注的用户");
					}
					break;
				/** "粉丝"按钮 */
				case R.id.zone_fans_btn:
					UserList listFans = new UserList(UserList.UserListType.Fans);
					listFans.uid = account.uid;
					listFans.mTitle = "粉丝";
					UserListSimpleActivity.launch(getActivity(), listFans);
					// Opening fans or gifts clears that badge count in the session and broadcasts
					// the change; the int argument is not read.
					updateFansNotify(0);
					break;
				/** "礼物"按钮 */
				case R.id.zone_gift_btn:
					GiftActivity.launch(getActivity(), account);
					updateGiftNotify(0);
					break;
				case R.id.zone_pic_btn:
					if (!account.isAnonymous())
						ImageListActivity.launch(getActivity(),
								accountAlbums.uid);
					break;
				/** "Ta的家族" 按钮 */
				case R.id.zone_ta_jiazu_btn:
					// 点击家族
					if (!TextUtils.isEmpty(account.clubId))
						MyFarmilyFragmentActivity.launch(
								getActivity(), account.clubId);
					else
						Toaster.showLong(getActivity(),
								"Ta还没有家族");
					break;
				/** "合唱作品" 按钮 */
				case R.id.zone_work_btn:
					if (!Session.getCurrentAccount().isAnonymous()) {
						WeiBoList weibos = new WeiBoList(
								WeiBoList.WeiBoListType.ListPeopleHeChang);
						weibos.uid = account.uid;
						weibos.mTitle = "歌曲作品";
						WeiBoListSimpleActivity.launch(getActivity(), weibos, null);
					}
					break;
				case R.id.zone_creat_room_btn: {
					// Reuses a room already on the account; otherwise creates one asynchronously
					// and opens it from the callback.
					if (account.mRoom != null) {
						SimpleLiveRoomActivity
								.launch(getActivity(), account.mRoom);
					} else {
						final Room mRoom = new Room();
						mRoom.setListener(new SimpleRequestListener() {

							@Override
							public void onRequestFinished(RequestObj rObj) {
								
								// Opens the room only if the fragment still has a live activity
								// and the server returned a room id; the room is then cached on
								// account so the next tap skips creation.
								if (getActivity() != null
										&& !getActivity().isFinishing() && !TextUtils.isEmpty(mRoom.rid)) {
									account.mRoom = mRoom;
									SimpleLiveRoomActivity.launch(
											getActivity(), mRoom);
								}					
							}
						});
						mRoom.createRoom();
					}
					break;
				}
				// 我的家族
				case R.id.zone_my_farmily: {
					if (Session.getCurrentAccount().isAnonymous()) {
						KShareUtil.tipLoginDialog(getActivity());
					} else {
						if (!TextUtils.isEmpty(account.clubId)) {
							MyFarmilyFragmentActivity.launch(
									getActivity(), account.clubId);
						} else {
							FarmilyRoomActivity.launch(getActivity());
						}
					}

					break;
				}
				// Builds the level page URL from the session user's uid and token.
				case R.id.zone_my_grade_btn: {
					String url = UrlConfig
							.urlForApiKey(APIKey.APIKey_Level_UserDetail);
					if (TextUtils.isEmpty(url)) {
						url = USER_LEVER_DETAIL;
					}
					// Picks the separator by whether a query already exists, e.g.
					// ".../userdetail.php" becomes ".../userdetail.php?uid=123", while
					// ".../a.php?x=1" becomes ".../a.php?x=1&uid=123".
					if (url.indexOf("?") > 0) {
						url += "&uid=" + Session.getCurrentAccount().uid;
					} else {
						url += "?uid=" + Session.getCurrentAccount().uid;
					}
					// The token is URL-encoded as UTF-8 and added as sig; if encoding throws, the
					// page still opens without sig.
					try {
						url += "&sig="
								+ URLEncoder.encode(Session
										.getCurrentAccount().mToken, "UTF-8");
					} catch (Exception e) {
						e.printStackTrace();
					}
					SimpleWebView.launch(getActivity(), "我的等级", url);
					break;
				}
				case R.id.zone_my_gole_btn:
					ChargeCrashActivity.launch(MyZoneFragmentNew.this, account);
					break;
				case R.id.zone_my_baojia_btn:
					CarGiftActivity.launch(getActivity(), account);
					break;
				
				case R.id.zone_my_vip_btn:	
					// Passes the session token as the sig parameter to URLUtils.URLEncode together
					// with the VIP list URL.
					Map<String, String> params = new HashMap<String, String>();
					String sig = Session.getCurrentAccount().mToken;
					params.put("sig", sig);
					String webUrl = URLUtils.URLEncode(
							UrlConfig.urlForApiKey(APIKey.APIKey_GetVipList),
							params);
					SimpleWebView.launch(getActivity(), getResources()
							.getString(R.string.zone_my_vip), webUrl, true);
					break;
				/** "合唱邀请" 按钮 */
				case R.id.zone_hechang_btn:
					try {
						// Opens the list only for a non-empty, non-zero numeric invite count; a
						// non-numeric count makes parseInt throw, and the catch shows the same "no
						// invites" toast.
						if (account.invite_count != null
								&& !"".equals(account.invite_count)
								&& Integer.parseInt(account.invite_count) != 0) {
							WeiBoList weibos = new WeiBoList(
									WeiBoList.WeiBoListType.ListPeopleHeChang);
							weibos.uid = account.uid;
							weibos.mTitle = "我的合唱邀请";
							WeiBoListSimpleActivity.launch(getActivity(), weibos, null);
						} else {
							Toaster.showLongAtCenter(getActivity(),
									"无合唱邀请..");
						}

					} catch (Exception e) {
						Toaster.showLongAtCenter(getActivity(), "无合唱邀请..");
					}
					break;
				/** "访问历史" 按钮 */
				case R.id.zone_my_access_history_btn:
					RoomRordActivity.launch(getActivity());
					break;
				/** "我的收藏" 按钮 */
				case R.id.zone_my_collect_btn:
					// A null or "0" favorite count shows a toast instead of opening the list.
					if (account.favoriteCount != null
							&& !account.favoriteCount.equals("0")) {
						WeiBoList weibos = new WeiBoList(
								WeiBoList.WeiBoListType.MyFavorite,
								20);
						weibos.uid = account.uid;
						weibos.mTitle = "收藏";
						WeiBoListSimpleActivity.launch(getActivity(), weibos, null);
					} else {
						Toaster.showLongAtCenter(
								getActivity(), "该用户还没有收藏");
					}
					break;
				/** "我的黑名单" 按钮 */
				case R.id.zone_my_black_btn:
					UserList list = new UserList(UserList.UserListType.BlackList);
					list.uid = account.uid;
					list.mTitle = "黑名单";
					SimpleUserListActivity.launch(false,
							getActivity(), list);
					break;

				default:
					break;
				}
				break;
			}
		}
	}

	/**
	 * accountAlbums is a separate Account holding only the uid, so album requests do not disturb
	 * the main account object and its listener.
	 */
	protected void initView() {
		accountAlbums = new Account();
		accountAlbums.uid = account.uid;
		if (isShowBack) {
			container.findViewById(R.id.head_back).setVisibility(View.VISIBLE);
			container.findViewById(R.id.head_back).setOnClickListener(this);
		} else {
			container.findViewById(R.id.head_back).setVisibility(View.GONE);
		}
		container.findViewById(R.id.head_left_text).setOnClickListener(this);
		mDonutProgress = (DonutProgress) container
				.findViewById(R.id.pull_to_refresh_progress);
		mZoneHead = LayoutInflater.from(getActivity()).inflate(
				R.layout.view_my_zone_head, null);
		// Must run before the layout-params lines below, because initHeadView is what assigns
		// bg_parent_view from the inflated header.
		initHeadView();
		mRecyclerView = (RecyclerView) this.container
				.findViewById(R.id.recycler_view_test_rv);
		mRecyclerView.setHasFixedSize(true);

		layoutManager = new LinearLayoutManager(getActivity());
		mRecyclerView.setLayoutManager(layoutManager);
		mAdapterMulti = new MultiItemAdapter(new ArrayList(), getActivity(),
				mRecyclerView, false);
		mRecyclerView.setAdapter(mAdapterMulti);

		// The profile header is shown as the adapter's header row, so it scrolls with the list and
		// its getY() tells the touch listeners whether the list is at the top.
		mAdapterMulti.setHeaderView(mZoneHead, mRecyclerView);

		 layoutParams = bg_parent_view.getLayoutParams();
		 // E.g. a 1080 px wide screen gives 1080 / 4 * 3 = 810 px as the resting background
		 // height.
		 scrollHeight = UIUtil.getInstance().getmScreenWidth() / 4 * 3;
		layoutParams.height = (int) scrollHeight; // 高度

		bg_parent_view.setLayoutParams(layoutParams);
		// Touch handling starts with the direction-sniffing listener, which hands off to one of
		// the other two.
		mRecyclerView.setOnTouchListener(mOnTouchListener);
	}

	protected void initHeadView() {
		 bg_parent_view = (RelativeLayout)mZoneHead.findViewById(R.id.bg_parent_view);

		mUserHead = (ImageView) mZoneHead
				.findViewById(R.id.zone_userhead_image);
		mUserSex = (ImageView) mZoneHead.findViewById(R.id.zone_user_sex);
		mUserLevel = (ImageView) mZoneHead.findViewById(R.id.zone_user_level);
		mAuthIcon = (ImageView) mZoneHead.findViewById(R.id.auth_icon_big);
		authText = (TextView) mZoneHead.findViewById(R.id.zone_user_auth_info);
		signatureText = (TextView) mZoneHead
				.findViewById(R.id.zone_user_sign);

		// set max width for nick
		mUserNick = (TextView) mZoneHead.findViewById(R.id.zone_user_nickname);
		// Leaves 160 dp for the other header items, e.g. 1080 px wide at density 3 gives a maximum
		// of 1080 - 480 = 600 px.
		mUserNick.setMaxWidth((int) (UIUtil.getInstance().getmScreenWidth() - 160
				* UIUtil.getInstance().getDensity()));

		mUserHead.setOnClickListener(this);
		mZoneHead.findViewById(R.id.ll_user_guanxi).setVisibility(View.GONE);
		mZoneHead.findViewById(R.id.zone_userhead_layout)
				.setOnClickListener(this);
		// 歌曲作品
		mZoneHead.findViewById(R.id.zone_work_btn).setOnClickListener(this);
		// 创建直播间
		mZoneHead.findViewById(R.id.zone_creat_room_btn)
				.setOnClickListener(this);
		// 我的礼物
		mZoneHead.findViewById(R.id.zone_gift_btn).setOnClickListener(this);
		// 我的粉丝
		mZoneHead.findViewById(R.id.zone_fans_btn).setOnClickListener(this);
		// 相册
		mZoneHead.findViewById(R.id.zone_pic_btn).setOnClickListener(this);

		mZoneHead.findViewById(R.id.zone_hechang_btn).setOnClickListener(this);
		// 我的关注
		mZoneHead.findViewById(R.id.zone_follow_btn).setOnClickListener(this);
		// 我的金币
		mZoneHead.findViewById(R.id.zone_my_gole_btn).setOnClickListener(this);
		// 我的等级
		mZoneHead.findViewById(R.id.zone_my_grade_btn).setOnClickListener(this);
		// 我的家族
		mZoneHead.findViewById(R.id.zone_my_farmily).setOnClickListener(this);
		// 我的vip
		mZoneHead.findViewById(R.id.zone_my_vip_btn).setOnClickListener(this);
		// 我的座驾
		mZoneHead.findViewById(R.id.zone_my_baojia_btn).setOnClickListener(
				this);
		// 我的黑名单
		mZoneHead.findViewById(R.id.zone_my_black_btn).setOnClickListener(this);
		// 我的收藏
		mZoneHead.findViewById(R.id.zone_my_collect_btn).setOnClickListener(
				this);
		// 我的访问记录
		mZoneHead.findViewById(R.id.zone_my_access_history_btn)
				.setOnClickListener(this);
	}

	/**
	 * Paints whatever account data is already cached, before any request has returned.
	 */
	protected void initData() {
		showInfToView();
		String time = SharedPreferencesUtil.getSimpleString(
				KShareApplication.getInstance(),
				"get_account_home_bg_time");
		ULog.d(TAG, "account.homeImage = " + account.homeImage + "?" + time);
		if (!TextUtils.isEmpty(account.homeImage)) {
			ImageLoaderUtil.getInstance().displayImage(account.homeImage + "?" + time, 
					(ImageView)mZoneHead.findViewById(R.id.zone_top_image), ImageUtil.getDefaultOptionForZoneBg());
		}
	}

	/**
	 * Skips everything when account is null; otherwise paints profile fields, avatar, wallet,
	 * level, family, car and login tips.
	 */
	private void showInfToView() {
		if (account != null) {
			showInfoView(account);

			ULog.d("userFaceGuoyongTest",
					"   myZoneFragment.showInfoToView()  account.getFace():"
							+ account.getFace());
			if (!TextUtils.isEmpty(account.getFace())) {
				ImageLoaderUtil.getInstance().displayImage(account.getFace(), mUserHead, 
						ImageUtil.getOvaledCornerDefaultOption());
			} else {
				mUserHead.setImageResource(R.drawable.default_ovaled);
			}

			// The session balance is scaled to units of 10 000, e.g. 25 000 gives 2 and shows
			// "2W"; below 10 000 the quotient is 0 and the shown account's raw balance is
			// displayed.
			long balance = Session.getCurrentAccount().mBalance / 10000;
			TextView goldTv = ((TextView) mZoneHead
					.findViewById(R.id.zone_my_gold_count));
			if (balance > 0) {
				goldTv.setText(balance + "W");
			} else {
				goldTv.setText(account.mBalance + "");
			}
			TextView levelTv = ((TextView) mZoneHead
					.findViewById(R.id.zone_my_grade_num));
			levelTv.setText(account.mLevel + "级  " + account.mLevelName);

			// A club with a room id is copied onto the session account, and the "not joined" text
			// is cleared.
			if (account.mClub == null || TextUtils.isEmpty(account.mClub.rid)) {
				((TextView) mZoneHead.findViewById(R.id.zone_my_farmily_text))
						.setText(R.string.zone_no_join_farmily);
			} else {
				Session.getCurrentAccount().mClub = account.mClub;
				((TextView) mZoneHead.findViewById(R.id.zone_my_farmily_text))
						.setText("");
			}

			if (account.gift != null) {
				((TextView) mZoneHead.findViewById(R.id.zone_my_baojia_count))
						.setText(account.gift.name);
			} else {
				((TextView) mZoneHead.findViewById(R.id.zone_my_baojia_count))
						.setText("未选座驾");
			}

			// Anonymous users see the not-logged-in tip; logged-in users see the login tip, which
			// opens the profile editor through onClick.
			if (Session.getCurrentAccount().isAnonymous()) {
				mZoneHead.findViewById(R.id.zone_user_login_tip).setVisibility(
						View.GONE);
				mZoneHead.findViewById(R.id.zone_user_nologin_tip)
						.setVisibility(View.VISIBLE);
				mZoneHead.findViewById(R.id.zone_user_nologin_tip)
						.setOnClickListener(this);
			} else {
				mZoneHead.findViewById(R.id.zone_user_login_tip).setVisibility(
						View.VISIBLE);
				mZoneHead.findViewById(R.id.zone_user_login_tip)
						.setOnClickListener(this);
				mZoneHead.findViewById(R.id.zone_user_nologin_tip)
						.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 更新个人信息方法
	 */
	public void showInfoView(final Account account) {
		// Uses the account passed in for names and counters; setSex, however, reads the fragment's
		// account field.
		mUserNick.setText(account.getFullName());

		setSex(mUserSex);
		((TextView) mZoneHead.findViewById(R.id.zone_hechang_count))
				.setText(account.invite_count);
		((TextView) mZoneHead.findViewById(R.id.zone_fans_count))
				.setText(UIUtils.numberChange(account.fans_count));
		((TextView) mZoneHead.findViewById(R.id.zone_follow_count))
				.setText(UIUtils.numberChange(account.follow_count));
		((TextView) mZoneHead.findViewById(R.id.zone_gift_count))
				.setText(UIUtils.numberChange(account.gift_count));
		// The level icon URL comes from Level.getLevelStaticImage for the small size and the
		// account's level.
		if (mUserLevel != null) {
			ImageLoaderUtil.getInstance().displayImage(
					Level.getLevelStaticImage(Level.ImageSize.SIM,
							Level.ImageType.Level, account.mLevel), mUserLevel,
							ImageUtil.getDefaultLevelOption());
			((TextView) mZoneHead.findViewById(R.id.zone_user_level_info))
					.setText(account.mLevelName);
		}

		// A non-empty auth_info shows the auth badge and text in place of the level text, and the
		// shared container opens the auth tips page; otherwise the level text shows and the
		// container opens the level detail page.
		if (!TextUtils.isEmpty(account.auth_info)) {
			mZoneHead.findViewById(R.id.zone_user_auth_info).setVisibility(
					View.VISIBLE);
			mZoneHead.findViewById(R.id.auth_icon_big).setVisibility(
					View.VISIBLE); // 认证容器
			mZoneHead.findViewById(R.id.zone_user_level_info).setVisibility(
					View.GONE);// 等级容器
			ImageLoaderUtil.displayImageBg(mAuthIcon, account.authIcon, ImageUtil.getDefaultLevelOption());
			authText.setText(account.auth_info);

			// 个人界面认证小贴士
			mZoneHead.findViewById(R.id.ll_auth_parent).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							SimpleWebView.launch(getActivity(),
									"认证小贴士",
									UrlConfig
											.urlForApiKey(APIKey.APIKEY_COMMON_AUTHHELP));
						}
					});
		} else {
			mZoneHead.findViewById(R.id.zone_user_auth_info).setVisibility(
					View.GONE);
			mZoneHead.findViewById(R.id.auth_icon_big)
					.setVisibility(View.GONE); // 认证容器
			mZoneHead.findViewById(R.id.zone_user_level_info).setVisibility(
					View.VISIBLE);// 等级容器

			// 点击打开等级详情
			mZoneHead.findViewById(R.id.ll_auth_parent).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Same URL building as the grade button, but with the displayed
							// account's uid, a different fallback host, and two extra true flags
							// passed to SimpleWebView.
							String url = UrlConfig
									.urlForApiKey(APIKey.APIKey_Level_UserDetail);
							if (TextUtils.isEmpty(url)) {
								url = "https://api-alt.example/apiv4/level/userdetail.php";
							}
							if (url.indexOf("?") > 0) {
								url += "&uid=" + account.uid;
							} else {
								url += "?uid=" + account.uid;
							}
							try {
								url += "&sig="
										+ URLEncoder.encode(
												Session.getCurrentAccount().mToken,
												"UTF-8");
							} catch (Exception e) {
								e.printStackTrace();
							}
							SimpleWebView.launch(getActivity(),
									"我的等级", url, true, true);
						}
					});

		}

		// Only a user-set signature is shown, with a "签名: " prefix; the default_signature branch
		// hides the view just like the final else.
		if (!TextUtils.isEmpty(account.signature)) {
			signatureText.setVisibility(View.VISIBLE);
			signatureText.setText("签名: " + account.signature);
		} else if (!TextUtils.isEmpty(account.default_signature)) {
			signatureText.setVisibility(View.GONE);
		} else {
			signatureText.setVisibility(View.GONE);
		}
	}

	private void setSex(ImageView view) {
		// Gender 1 shows the boy icon; any other value, including unset, shows the girl icon.
		if (account.gender == 1) {
			view.setImageResource(R.drawable.zone_image_boy);
		} else {
			view.setImageResource(R.drawable.zone_image_girl);
		}
	}

	public void updateFansNotify(int update) {
		Session.getSharedSession().getNotifyNum().notifyFans = 0;
		getActivity().sendBroadcast(new Intent("update_notify_broadcast"));
	}

	public void updateGiftNotify(int update) {
		Session.getSharedSession().getNotifyNum().notifyRecevingGift = 0;
		getActivity().sendBroadcast(new Intent("update_notify_broadcast"));
	}

	public void refreshView() {
		doAPI(true);
	}

	private void doAPI() {
		doAPI(false);
	}

	/**
	 * isNew is not read; both overloads run the same requests.
	 */
	private void doAPI(boolean isNew) {
		if (Session.getCurrentAccount().isAnonymous()) {
			ToastUtils.show(getActivity(), "请先登录");
		} else {
			if (account != null) {
				// A uid of "-1" is replaced by the session account before the request is sent.
				if ("-1".equals(account.uid)) {
					account = Session.getCurrentAccount();
				}
					// Both requests fall back to cached responses when the network call fails;
					// results arrive in accountListener and albumListener.
					account.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseCacheWhenFailed);
					account.setListener(accountListener);
					account.refresh();
				accountAlbums.setListener(albumListener);
				accountAlbums
						.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseCacheWhenFailed);
				accountAlbums.getUserAlbums();
			}
		}
	}

	/**
	 * Writes the album count only while the activity is alive and the header exists, e.g. 3 albums
	 * pass through UIUtils.numberChange("3").
	 */
	public SimpleRequestListener albumListener = new SimpleRequestListener() {

		@Override
		public void onRequestFinished(RequestObj rObj) {
			if (getActivity() != null && !getActivity().isFinishing()
					&& mZoneHead != null) {
				((TextView) mZoneHead.findViewById(R.id.zone_pic_count))
						.setText(UIUtils.numberChange(String
								.valueOf(accountAlbums.albums.size())));
			}
		}
	};

	/**
	 * One listener serves every request made on account and tells them apart by API key.
	 */
	private SimpleRequestListener accountListener = new SimpleRequestListener() {

		@Override
		public void onRequestFinished(RequestObj rObj) {
			if (getActivity() != null && !getActivity().isFinishing()) {
				// After a face change, a fresh account fetch is started and cached data is
				// repainted meanwhile.
				if (rObj.getAPIKey() == APIKey.APIKey_Modify_MyFace) {
					refreshView();
					Toaster.showLong(
							getActivity(), R.string.success_edituser);
					showInfToView();
				} else if (rObj.getAPIKey() == APIKey.APIKEY_UploadUserAlbums) {
					accountAlbums.getUserAlbums();
					Toaster.showLong(getActivity(),
							R.string.success_upload_pic);
					showInfToView();
				} else if (rObj.getAPIKey() == APIKey.APIKEY_Modify_UserZoneHomePic) {
					// Stores the current time as the cache-busting suffix for the home image URL,
					// then waits 2 s before reloading the background with that suffix.
					SharedPreferencesUtil.setSimpleString(KShareApplication
							.getInstance(),
							"get_account_home_bg_time",
							""
									+ System.currentTimeMillis());
					Toaster.showLong(getActivity(), "上传中");
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							Toaster.showLong(getActivity(),
									R.string.success_upload_home_pic);
							String time = SharedPreferencesUtil
									.getSimpleString(
											KShareApplication
													.getInstance(),
											"get_account_home_bg_time");
							ULog.d(TAG, "account.homeImage = "
									+ account.homeImage + "?" + time);
							if (!TextUtils.isEmpty(account.homeImage)) {
								ImageLoaderUtil.getInstance().displayImage(account.homeImage + "?" + time, 
										(ImageView)mZoneHead.findViewById(R.id.zone_top_image), 
										ImageUtil.getDefaultOptionForZoneBg());
							}

						}
					}, 2000);
				} else if (rObj.getAPIKey() == APIKey.APIKey_GetUserInfo) {
					// A fresh profile is stored in the session before the header is repainted.
					Session.getSharedSession().addAccount(account);
					showInfToView();
				}

			}
		}

		@Override
		public void onRequestFailed(RequestObj rObj) {
			// The generic server error toast is shown first, followed by a toast naming which
			// action failed.
			if (getActivity() != null && !getActivity().isFinishing()) {
				Toaster.showLong(
						getActivity(),
						ContextError.getErrorString(rObj.getErrno(),
								rObj.getErrObj()));
				if (rObj.getAPIKey() == APIKey.APIKey_Modify_MyFace) {
					Toaster.showLong(
							getActivity(), R.string.fail_edituser);
				} else if (rObj.getAPIKey() == APIKey.APIKEY_UploadUserAlbums) {
					Toaster.showLong(getActivity(),
							R.string.fail_upload_pic);
				} else if (rObj.getAPIKey() == APIKey.APIKEY_Modify_UserZoneHomePic) {
					Toaster.showLong(getActivity(),
							R.string.fail_upload_home_pic);
				}
			}
		}

	};


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are handled; cancelled picks leave scrolFile as it was.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case PHOTORESOULT:
				// A missing or empty file is skipped, so an empty capture never starts an upload.
				if (scrolFile != null && scrolFile.length() > 0
						&& resultCode == Activity.RESULT_OK) {
					ULog.i(TAG, Uri.fromFile(scrolFile).toString());
					// The upload path is stored on account before the matching upload call, which
					// reads it.
					account.uploadImg = Uri.fromFile(scrolFile).getPath();
					switch (uploadType) {
					case UPLOAD_FACE_PIC:
						account.modifyMyFace();
						// Cached face images at all three sizes are dropped so the new face is
						// fetched after upload.
						ImageUtil
								.removeImageCacheFromMemoryDisk(Session
										.getCurrentAccount().getFace());
						ImageUtil
								.removeImageCacheFromMemoryDisk(Session
										.getCurrentAccount().face_original);
						ImageUtil
								.removeImageCacheFromMemoryDisk(Session
										.getCurrentAccount().face_small);
						break;
					case UPLOAD_ALBUM_PIC:
						account.uploadUserAlbums();
						break;
					case UPLOAD_HOME_PIC:
						String time = SharedPreferencesUtil
								.getSimpleString(
										KShareApplication
												.getInstance(),
										"get_account_home_bg_time");
						// Removes the cache entry under the current "?time" URL before uploading,
						// so the old background is not shown from cache.
						ImageUtil
								.removeImageCacheFromMemoryDisk(Session
										.getCurrentAccount().homeImage
										+ "?"
										+ time);
						account.modifyUserHomePic();
						break;
					default:
						break;
					}
				}
				ULog.d(TAG, "-----------------111" + scrolFile);
				break;
			case CameraUtil.CAMERA_PIC:
			case CameraUtil.ALBUM_PIC: {
				// CameraUtil resolves the gallery or camera result into a file; a null result
				// leaves the previous scrolFile untouched.
				File file = CameraUtil.onActivityResult(requestCode,
						resultCode, data, cameraFile, getActivity());
				if (file != null) {
					scrolFile = file;
				}
				ULog.d(TAG, "-----------------222" + scrolFile);
				break;
			}

			default:
				break;
			}
		}
	}

	/**
	 * 创建上传图片的dialog
	 */
	private void createUploadDialog(int type) {
		// In this file only UPLOAD_HOME_PIC reaches here (from the header layout tap); the switch
		// picks the dialog title and item list per type.
		this.uploadType = type;
		int titleRes = R.string.alert_upload_face_pic;
		int stringArrayRes = R.array.alert_upload_pic_item;
		switch (type) {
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
		default:
			break;
		}
		MMAlert.showAlertListView(getActivity(),
				getString(titleRes),
				getResources().getStringArray(stringArrayRes),
				null, true, new MMAlert.OnAlertSelectId() {

					@Override
					public void onClick(int whichButton) {
						// Item 0 opens the system gallery; item 1 opens the camera and keeps the
						// target file in cameraFile for the result.
						switch (whichButton) {
						case 0: {
							// 选取图片
							CameraUtil.gotoSysPic(getActivity());
						}
							break;
						// 拍照
						case 1: {
							cameraFile = CameraUtil.gotoSysCamera(getActivity());
						}
							break;

						default:
							break;
						}
					}
				});
	}
	
	/**
	 * 下拉时拉伸顶部背景并显示刷新进度
	 */
	private OnTouchListener mOnTouchListener_MyDispose  = new OnTouchListener() {
		// isFirst marks the first move after a hand-off, and isFirst_2 delays the "shrunk back"
		// check until at least one event has been handled.
		boolean isFirst = true;
		boolean isFirst_2 = false;
		// mHeight is the current stretched height; it is clamped up to scrollHeight on every event
		// and reset to it by setInitData.
		double mHeight = scrollHeight;
		double sumLingshi = 0;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				ULog.d("OnTouch:", "my按下:");
				lastNumber = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				ULog.d("OnTouch:", "my抬起:");
				// Releasing after stretching 200 px or more triggers a refresh; 200 px is also
				// where the progress ring reaches 100.
				if (mHeight - scrollHeight >= 200) {
					refreshView();
				}
				sumLingshi = 0;
				lastNumber = 0;
				setInitData();
				// Every release hands control back to the direction-sniffing listener.
				mRecyclerView.setOnTouchListener(mOnTouchListener);
				break;
			case MotionEvent.ACTION_MOVE:
				ULog.d("OnTouch:", "my移动:");
				// The first move only records Y, so the jump from the hand-off point is not
				// counted as a pull.
				if (isFirst) {
					isFirst = false;
					lastNumber = event.getY();
					 ULog.d("zone_btn_layout",
							 "---first--   :"+mZoneHead.getMeasuredHeight());
					return true;
				}
				// Fractional finger movement is accumulated and only whole pixels are applied, at
				// half strength. E.g. moves of 0.6 and 0.7 give 1.3: mo 0.3, moveY 1, mHeight
				// grows 0.5 and 0.3 is kept. Upward moves give negative remainders the same way.
				sumLingshi += event.getY() - lastNumber;
				double mo = sumLingshi % 1;
				double moveY = sumLingshi - mo;
				if (Math.abs(moveY) >= 1) {
					mHeight += (moveY/2);
					sumLingshi -= moveY;
				}

				ULog.d("OnTouch:", mUserHead.getTop()+"移动:" + (event.getY() - lastNumber)+" mHeight:"+mHeight+" moveY:"+moveY+
						" mo:"+mo);
				lastNumber = event.getY();
				break;

			default:
				ULog.d("OnTonch:", "my未知:");
				break;
			}
			// Pushing up past the resting height never shrinks the background below it.
			if (mHeight < scrollHeight) {
				mHeight = scrollHeight;
			}
			// The int cast applies before the halving, e.g. a stretch of 201.5 px gives 201 / 2 =
			// 100.
			setProgress((int) (mHeight - scrollHeight)/2);
			ULog.d("OnTouch22", "scrollHeight:" + scrollHeight + "  mHeight:"
					+ mHeight + " mZoneHead.getY():" + mZoneHead.getY());
			// Writes into the same LayoutParams object initView took from bg_parent_view, then
			// reapplies it so the view relayouts.
			MyZoneFragmentNew.this.layoutParams.height = (int) mHeight; // 高度
			bg_parent_view.setLayoutParams(MyZoneFragmentNew.this.layoutParams);
			// Once the stretch is back to zero after at least one handled event, normal list
			// scrolling takes over.
			if ((mHeight - scrollHeight) / 2 <=  0 && isFirst_2) {
				setInitData();
				mRecyclerView.setOnTouchListener(mOnTouchListener_RecycyleVeiw);
			}
			isFirst_2 = true;
			// Consuming every event keeps the RecyclerView from scrolling while the background is
			// stretched.
			return true;
		}

		// Puts the listener back in its first-move state at the resting height.
		private void setInitData() {
			isFirst = true;
			isFirst_2 = false;
			mHeight = scrollHeight;
			sumLingshi = 0;
		}
	};
	
	/**
	 * 设置RecyclerView监听
	 */
	private OnTouchListener mOnTouchListener_RecycyleVeiw = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Hides the ring on every event while the list scrolls normally.
			setProgressZero();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				ULog.d("OnTouch:", "RecycleView监听  按下:");
				break;
			case MotionEvent.ACTION_UP:
				ULog.d("OnTouch:", "RecycleView监听  抬起:");
				// On release the direction-sniffing listener is reinstalled for the next gesture.
				mRecyclerView.setOnTouchListener(mOnTouchListener);
				break;
			case MotionEvent.ACTION_MOVE:
				ULog.d("OnTouch:", "RecycleView监听  移动:");
				break;
			default:
				break;
			}
			// Returning false lets the RecyclerView scroll the list itself.
			return false;
		}

	};

	private void setProgress(int progress) {
		// Progress above 100 is shown as 100; the ring is made visible whenever it is set.
		if (progress <= 100) {
			mDonutProgress.setProgress(progress);
		} else {
			mDonutProgress.setProgress(100);
		}
		if (mDonutProgress.getVisibility() != View.VISIBLE) {
			mDonutProgress.setVisibility(View.VISIBLE);
		}
		// A zero progress hides the ring again through setProgressZero.
		if (progress == 0) {
			setProgressZero();
		}
	}

	/**
	 * Resets the ring to 0 and hides it if it was visible.
	 */
	private void setProgressZero() {
		mDonutProgress.setProgress(0);
		if (mDonutProgress.getVisibility() == View.VISIBLE) {
			mDonutProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始OnTouch监听器
	 */
	private OnTouchListener mOnTouchListener = new OnTouchListener() {
		// isFirst and lastNumber_yuan remember the Y of the first move, so a later move can be
		// compared with it to tell the drag direction.
		boolean isFirst = true;
		int lastNumber_yuan = 0;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				ULog.d("OnTouch:", "初始监听器  按下:");
				break;
			case MotionEvent.ACTION_UP:
				ULog.d("OnTouch:", "初始监听器  抬起:");
				// 每次放开就会初始化
				setProgressZero();
				setInitData();
				mRecyclerView.setOnTouchListener(mOnTouchListener);
				break;
			case MotionEvent.ACTION_MOVE:
				// The first move records the Y position and decides nothing yet.
				if (isFirst) {
					ULog.d("OnTouch:", "初始监听器  第一次移动:");
					isFirst = false;
					lastNumber_yuan = (int) event.getY();
					break;
				}
				ULog.d("OnTouch:", "初始监听器  移动: " + "   event.getY():"
						+ event.getY() + "    mZoneHead.getY():"
						+ mZoneHead.getY() + "   mZoneHead.getTop():"
						+ mZoneHead.getTop());
				// A header already scrolled above the top means the list is mid-scroll, so normal
				// scrolling takes over.
				if (mZoneHead.getY() < 0) {
					setInitData();
					mRecyclerView
							.setOnTouchListener(mOnTouchListener_RecycyleVeiw);
					break;
				}
				// A header pushed below its rest position goes straight to the stretch listener.
				if (mZoneHead.getY() > 0) {
					setInitData();
					mRecyclerView.setOnTouchListener(mOnTouchListener_MyDispose);
					break;
				}

				
				// With the header exactly at the top, the drag direction decides: finger moving up
				// scrolls the list, finger moving down starts the stretch; an unchanged Y keeps
				// this listener.
				if (lastNumber_yuan > event.getY()) {
					setInitData();
					mRecyclerView
							.setOnTouchListener(mOnTouchListener_RecycyleVeiw);

				} else if (lastNumber_yuan < event.getY()) {
					setInitData();
					mRecyclerView.setOnTouchListener(mOnTouchListener_MyDispose);
				}
				break;

			default:
				break;
			}
			// Returning false lets the RecyclerView handle these events while the direction is
			// being decided.
			return false;
		}

		// Clears the recorded first move so the next gesture samples its own start.
		private void setInitData() {
			isFirst = true;
			lastNumber_yuan = 0;
		}
	};

}
