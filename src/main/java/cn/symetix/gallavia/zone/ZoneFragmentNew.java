/*
 * Shows one user's profile zone. The header carries the avatar, counts, level or verification
 * badge, signature and the follow, reminder and message buttons, and the user's posts are listed
 * below it in a RecyclerView that holds the header as its header view. onCreateView builds the
 * views and fills them from account; each onResume calls doAPI, which refreshes the account and
 * albums. The account callback repaints the header, starts the first post load and asks for the
 * viewer's relationship, whose callback repaints the follow and reminder buttons. Three touch
 * listeners take turns on the RecyclerView to choose between scrolling the list and stretching the
 * header for pull-to-refresh, while adapter callbacks run the chorus, share, comment and gift
 * flows.
 */
package cn.symetix.gallavia.zone;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.dynamic.MessageActivity;
import cn.symetix.gallavia.dynamic.MultiItemAdapter;
import cn.symetix.gallavia.room.farmily.FarmilyRoomActivity;
import cn.symetix.gallavia.room.farmily.MyFarmilyFragmentActivity;
import cn.symetix.gallavia.room.gift.CarGiftActivity;
import cn.symetix.gallavia.room.gift.GiftActivity;
import cn.symetix.gallavia.room.gift.SendGiftWeiboDialog;
import cn.symetix.gallavia.room.test.SimpleLiveRoomActivity;
import cn.symetix.gallavia.share.OnekeyShare;
import cn.symetix.gallavia.ui.SimpleWebView;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.ui.UserListSimpleActivity;
import cn.symetix.gallavia.ui.WeiBoListSimpleActivity;
import cn.symetix.gallavia.utils.DialogUtil;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.utils.ReportUtil;
import cn.symetix.gallavia.widget.MessageInputDialog;

import com.boelroy.arrowpopwindows.lib.ArrowPopWindows;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.Level;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.requestobjs.UserList;
import com.garretra.kshare.requestobjs.UserRelationship;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.requestobjs.WeiBoList;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.NetWorkUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * The account field used throughout is not declared here, so it comes from BaseZoneFragmentNew;
 * every method below reads and may replace it.
 */
public class ZoneFragmentNew extends BaseZoneFragmentNew implements View.OnClickListener {
	public static final String TAG = ZoneFragmentNew.class.getName();
	public ImageView mUserHead, zone_head_right;
	public ImageView mUserSex, mUserLevel, mAuthIcon;
	public ImageView head_back;
	public TextView head_title,  authText;
	/**
	 * Ring shown while the header is pulled down; setProgress fills it and setProgressZero hides
	 * it.
	 */
	private DonutProgress mDonutProgress;
	/**
	 * Separate Account used only to fetch albums; its uid is copied from account in initView,
	 * onResume and accountListener so the album count follows the shown user.
	 */
	public Account accountAlbums;
	public View headBgView;
	/**
	 * Set by showUser; true when the shown uid matches the logged-in user's uid, and
	 * changeColorToHead checks it.
	 */
	public boolean isMyZone;
	private TextView signatureText;
	public TextView mUserNick;
	protected View container;
	private RecyclerView mRecyclerView;
	private RelativeLayout bg_parent_view;
	/**
	 * Layout params of bg_parent_view, rewritten by MyDisposeOnTouchListener on every move to
	 * stretch the header background.
	 */
	ViewGroup.LayoutParams layoutParams;
	/**
	 * Resting height of the header background, three quarters of the screen width, and the
	 * baseline from which pull distance is measured.
	 */
	private float scrollHeight;
	private LinearLayoutManager layoutManager;
	private MultiItemAdapter mAdapterMulti;
	private ViewGroup mZoneHead;
	private ImageView iv_warn_btn, iv_zone_head_follow_btn, iv_zone_head_sixin_btn;
	private WeiBo selectedWeibo;
	private MessageInputDialog messageInputDialog;
	private WeiBoList weiBoList;
	/**
	 * Set true when paging reports no more data, after which the scroll listener stops calling
	 * onPullUpToRefresh; only onPullUpToRefresh sets it back to false.
	 */
	private boolean isFirstNoMore = false;
	/**
	 * Finger Y from the previous event, used by MyDisposeOnTouchListener to get per-move deltas.
	 */
	private float lastNumber = 0;
	/**
	 * Entries for the more-menu; index 0 is report and index 1 is relabelled by showPopupWindow to
	 * match the current block state.
	 */
	private String[] items = new String[] { "举报", "拉黑" };
	/**
	 * Created once in showInfToView and stays null until then, so the relationship buttons depend
	 * on showInfToView having run.
	 */
	protected UserRelationship userRelationship;
	/**
	 * Lets relationlistener call checkBlackWithMe only after the first relationship answer.
	 */
	protected boolean isFirst = true;
	public ProgressLoadingDialog loadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ULog.d(TAG, "onCreate");
		// Without an account supplied by the base class, the fragment shows the logged-in user's
		// own zone.
		if (account == null)
			account = Session.getCurrentAccount();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		ULog.d(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.frag_simple_zone_new, null);
		// The root is kept because initView, initHeadView and onClick look views up through it.
		// initView must run before initData, since showInfToView writes into views that initView
		// finds.
		this.container = view;
		initView();
		initData();
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		ULog.d(TAG, "onStart");
	}

	@Override
	public void onResume() {
		super.onResume();
		ULog.d(TAG, "onResume");
		// A comment dialog left open from before the pause is closed. Its listener is cleared
		// first so the cancel no longer reaches this fragment.
		if (messageInputDialog != null) {
			messageInputDialog.setOnMessageInputDialogListener(null);
			messageInputDialog.cancelDialog();
			messageInputDialog = null;
		}
		mAdapterMulti.onResume();
		ULog.d("onResume", "  mZoneHead.getY():" + mZoneHead.getY() + " mZoneHead.getTop():" + mZoneHead.getTop());
		if (mOnTouchListener != null) {
			mOnTouchListener = null;
		}
		// The three touch listeners are rebuilt on each resume so their gesture state starts
		// fresh. The field-initialised instances were made before initView set scrollHeight, so
		// their stretch height began at 0; these copies take the real scrollHeight. The
		// RecyclerView picks up the new instances the next time a listener swaps itself out.
		mOnTouchListener = new ChuShiOnTouchListener();
		if (mOnTouchListener_RecycyleVeiw != null) {
			mOnTouchListener_RecycyleVeiw = null;
		}
		mOnTouchListener_RecycyleVeiw = new RecycleViewOnTouchListener();
		if (mOnTouchListener_MyDispose != null) {
			mOnTouchListener_MyDispose = null;
		}
		mOnTouchListener_MyDispose = new MyDisposeOnTouchListener();
		// A missing network only produces a warning; doAPI still runs.
		if (!NetWorkUtil.isNetworkState(getActivity())) {
			Toaster.showLong(this.getActivity(), R.string.neterror);
		}
		//个人空间界面开始
		MobclickAgent.onPageStart("个人空间界面");
		// Resynced because doAPI or an earlier callback may have replaced account.
		accountAlbums.uid = account.uid;
		// Refreshes account and albums on every resume, but reloads the post list only when the
		// list's uid no longer matches, since isNew is false here.
		doAPI();
	}

	@Override
	public void onPause() {
		super.onPause();
		ULog.d(TAG, "onPause");
		// Paired with mAdapterMulti.onResume in onResume.
		mAdapterMulti.onPause();
		//个人空间界面结束
		MobclickAgent.onPageEnd("个人空间界面");
	}

	@Override
	public void onStop() {
		super.onStop();
		ULog.d(TAG, "onStop");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ULog.d(TAG, "onDestroyView");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ULog.d(TAG, "onDestroy");
		// References to callbacks, the adapter and both dialogs are dropped here. The adapter's
		// click listener is unset before the adapter is released, and the comment dialog loses its
		// listener before it is cancelled.
		if (weibosListener != null) {
			weibosListener = null;
		}
		if (downListener != null) {
			downListener = null;
		}
		if (mSimpleMessageListener != null) {
			mSimpleMessageListener = null;
		}
		if (mAdapterOnClickListener != null) {
			mAdapterOnClickListener = null;
		}
		if (mAdapterMulti != null) {
			mAdapterMulti.setOnClickWeiboliuAdapterListener(null);
			mAdapterMulti = null;
		}
		if (messageInputDialog != null) {
			messageInputDialog.setOnMessageInputDialogListener(null);
			messageInputDialog.cancelDialog();
			messageInputDialog = null;
		}
		if (mOnMessageInputDialogListener != null) {
			mOnMessageInputDialogListener = null;
		}
		if (mSendGiftDialog != null) {
			mSendGiftDialog.destory();
			mSendGiftDialog = null;
		}
		if (mSendGiftWeiboDialogLinstener != null) {
			mSendGiftWeiboDialogLinstener = null;
		}
		if (mOnTouchListener != null) {
			mOnTouchListener = null;
		}
		if (mOnTouchListener_MyDispose != null) {
			mOnTouchListener_MyDispose = null;
		}
		if (mOnTouchListener_RecycyleVeiw != null) {
			mOnTouchListener_RecycyleVeiw = null;
		}
	}

	@Override
	public void onClick(View v) {
		// Every click target in the header and title bar routes through this switch by view id.
		switch (v.getId()) {
		case R.id.head_back:
			getActivity().finish();
			break;
		// The avatar and the login tip both open profile editing for the shown account.
		case R.id.zone_userhead_image:
		case R.id.zone_user_login_tip:
			EditProfileActivity.launch(getActivity(), account);
			break;
		case R.id.zone_fans_btn:
			UserList listFans = new UserList(UserList.UserListType.Fans);
			listFans.uid = account.uid;
			listFans.mTitle = "粉丝";
			UserListSimpleActivity.launch(this.getActivity(), listFans);
			break;
		case R.id.zone_follow_btn:
			// follow_count is a string; null or "0" shows a toast and opens nothing.
			if (account.follow_count == null || account.follow_count.equals("0")) {
				Toaster.showLongAtCenter(getActivity(), "没有关注的用户");
				return;
			}
			// Viewing someone else opens a generic follows list, while viewing yourself opens
			// AttentionListActivity.
			if (!Session.getCurrentAccount().uid.equalsIgnoreCase(account.uid)) {
				UserList list = new UserList(UserList.UserListType.Follows);
				list.uid = account.uid;
				list.mTitle = "关注";
				UserListSimpleActivity.launch(this.getActivity(), list);
			} else {
				AttentionListActivity.launch(getActivity(), account.uid);
			}
			break;
		case R.id.zone_gift_btn:
			GiftActivity.launch(getActivity(), account);
			break;
		case R.id.zone_pic_btn:
			// Anonymous accounts cannot open the album; the list is keyed by accountAlbums.uid.
			if (!account.isAnonymous()) { // Anonymous 用户直接屏蔽不让访问
				ImageListActivity.launch(this.getActivity(), accountAlbums.uid);
			}
			break;
		case R.id.zone_ta_room_btn:
		// Both room buttons open the user's live room, or toast when the account has no room.
		case R.id.zone_creat_room_btn:
			if (account.mRoom != null) {
				SimpleLiveRoomActivity.launch(this.getActivity(), account.mRoom);
			} else {
				Toaster.showLong(this.getActivity(), "此用户未开启秀场");
			}
			break;
		case R.id.zone_ta_jiazu_btn:
			if (Session.getCurrentAccount().isAnonymous()) {
				KShareUtil.tipLoginDialog(this.getActivity());
			} else {
				// Unlike zone_my_farmily below, a user without a club only gets a toast here.
				if (!TextUtils.isEmpty(account.clubId)) {
					MyFarmilyFragmentActivity.launch(this.getActivity(), account.clubId);
				} else {
					Toaster.showLong(this.getActivity(), "Ta还没有家族");
				}
			}
			break;
		case R.id.zone_ta_hechang_btn:
			WeiBoList weibos = new WeiBoList(WeiBoList.WeiBoListType.ListPeopleHeChang);
			weibos.uid = account.uid;
			weibos.mTitle = "TA的合唱邀请";
			WeiBoListSimpleActivity.launch(getActivity(), weibos, null);
			break;
		case R.id.zone_ta_baojia_btn:
			CarGiftActivity.launch(getActivity(), account);
			break;
		case R.id.zone_my_farmily:
			if (Session.getCurrentAccount().isAnonymous()) {
				KShareUtil.tipLoginDialog(this.getActivity());
			} else {
				if (!TextUtils.isEmpty(account.clubId)) {
					MyFarmilyFragmentActivity.launch(this.getActivity(), account.clubId);
				} else {
					// The logged-in viewer with no club is sent to the club room list instead.
					FarmilyRoomActivity.launch(this.getActivity());
				}
			}
			break;
		case R.id.zone_head_right:
			showPopupWindow();
			break;
		case R.id.zone_tuisong_tip:
			// Hides the first-run tip that initView showed.
			container.findViewById(R.id.zone_tuisong_tip).setVisibility(View.GONE);
			break;
		case R.id.iv_warn_btn:
			if (Session.getCurrentAccount().isAnonymous()) {
				KShareUtil.tipLoginDialog(this.getActivity());
				return;
			}
			// The reminder toggles only while following; relationlistener updates its icon once
			// the server answers. When not following, a popup hint anchored to the button is shown
			// instead.
			if (userRelationship.isFollow) {
				if (userRelationship.subscribing) {
					userRelationship.unSubscribe(account.uid);
				} else {
					userRelationship.subscribe(account.uid);
				}
			} else {
				showPopupwindow("关注之后才能打开上麦提醒");
			}
			break;
		case R.id.iv_zone_head_follow_btn:
			if (Session.getCurrentAccount().isAnonymous()) {
				KShareUtil.tipLoginDialog(this.getActivity());
				return;
			}
			// The follow button has three jobs in priority order: unblock when blocked,
			// confirm-then-unfollow when following, otherwise follow.
			if (userRelationship.isBlacked) {
				blackOrCancelBlack();
			} else if (userRelationship.isFollow) {
				showItemClick();
			} else {
				attentionOrCancelAttention();
			}
			break;
		case R.id.iv_zone_head_sixin_btn:
			if (Session.getCurrentAccount().isAnonymous()) {
				KShareUtil.tipLoginDialog(this.getActivity());
				return;
			}
			if (account != null) {
				MessageActivity.launch(this.getActivity(), account);
			}
			break;
		default:
			break;
		}
	}

	protected void initView() {
		// accountAlbums must exist before onResume and the listeners touch it.
		accountAlbums = new Account();
		accountAlbums.uid = account.uid;
		loadingDialog = new ProgressLoadingDialog(this.getActivity(), "加载中...");
		mDonutProgress = (DonutProgress) container.findViewById(R.id.pull_to_refresh_progress);
		container.findViewById(R.id.head_back).setOnClickListener(this);
		iv_warn_btn = (ImageView) container.findViewById(R.id.iv_warn_btn);
		iv_warn_btn.setOnClickListener(this);
		iv_warn_btn.setVisibility(View.VISIBLE);
		headBgView = container.findViewById(R.id.head_bg);
		// The title bar background starts fully transparent; changeColorToHead fades it in as the
		// header scrolls away.
		headBgView.getBackground().setAlpha(0);
		zone_head_right = (ImageView) container.findViewById(R.id.zone_head_right);
		zone_head_right.setOnClickListener(this);
		head_back = (ImageView) container.findViewById(R.id.head_back);
		head_title = (TextView) container.findViewById(R.id.head_title);
		// The push tip shows only on the first creation ever; the flag is saved false right away
		// so later creations skip it.
		if (PreferencesUtils.loadPrefBoolean(getActivity(), "isFirst_show_zone", true)) {
			container.findViewById(R.id.zone_tuisong_tip).setVisibility(View.VISIBLE);
			container.findViewById(R.id.zone_tuisong_tip).setOnClickListener(this);
			PreferencesUtils.savePrefBoolean(getActivity(), "isFirst_show_zone", false);
		}
		mZoneHead = (ViewGroup) LayoutInflater.from(container.getContext()).inflate(R.layout.view_ta_zone_head, null);
		initHeadView();
		mRecyclerView = (RecyclerView) container.findViewById(R.id.recycler_view_test_rv);
		mRecyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(getActivity());
		mRecyclerView.setLayoutManager(layoutManager);
		// The adapter starts empty; posts arrive through weibosListener.
		mAdapterMulti = new MultiItemAdapter(new ArrayList<>(), getActivity(), mRecyclerView, false);
		mRecyclerView.setAdapter(mAdapterMulti);
		mAdapterMulti.setHeaderView(mZoneHead, mRecyclerView);
		mAdapterMulti.setOnClickWeiboliuAdapterListener(mAdapterOnClickListener);
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
				// lastVisibleItemPosition + 1 equal to the item count means the final adapter item
				// is on screen. For example, 10 items with position 9 visible asks for the next
				// page, unless paging already reported no more data.
				if (lastVisibleItemPosition + 1 == mAdapterMulti.getItemCount()) {
					if (!isFirstNoMore) {
						onPullUpToRefresh();
					}
				}
				// Runs on every scroll step so the title bar alpha tracks the header position.
				changeColorToHead();
			}
		});
		layoutParams = bg_parent_view.getLayoutParams();
		// On a 1080 px wide screen this gives 1080 / 4 * 3 = 810 px.
		scrollHeight = UIUtil.getInstance().getmScreenWidth() / 4 * 3;
		layoutParams.height = (int) scrollHeight;
		bg_parent_view.setLayoutParams(layoutParams);
		// Gestures start with ChuShiOnTouchListener, which hands off to one of the other two
		// listeners once the direction is known.
		mRecyclerView.setOnTouchListener(mOnTouchListener);
	}

	protected void initHeadView() {
		bg_parent_view = (RelativeLayout) mZoneHead.findViewById(R.id.bg_parent_view);
		mZoneHead.findViewById(R.id.zone_user_login_tip).setOnClickListener(this);
		mUserHead = (ImageView) mZoneHead.findViewById(R.id.zone_userhead_image);
		mUserHead.setOnClickListener(this);
		mUserSex = (ImageView) mZoneHead.findViewById(R.id.zone_user_sex);
		mUserLevel = (ImageView) mZoneHead.findViewById(R.id.zone_user_level);
		mAuthIcon = (ImageView) mZoneHead.findViewById(R.id.auth_icon_big);
		authText = (TextView) mZoneHead.findViewById(R.id.zone_user_auth_info);
		signatureText = (TextView) mZoneHead.findViewById(R.id.zone_user_sign);
		mUserNick = (TextView) mZoneHead.findViewById(R.id.zone_user_nickname);
		// Caps the nickname width at screen width minus 160 dp; at 1080 px and density 3 that is
		// 1080 - 480 = 600 px.
		mUserNick.setMaxWidth((int) (UIUtil.getInstance().getmScreenWidth() - 160 * UIUtil.getInstance().getDensity()));
		mZoneHead.findViewById(R.id.zone_userhead_layout).setOnClickListener(this);
		mZoneHead.findViewById(R.id.zone_gift_btn).setOnClickListener(this);
		mZoneHead.findViewById(R.id.zone_fans_btn).setOnClickListener(this);
		mZoneHead.findViewById(R.id.zone_pic_btn).setOnClickListener(this);
		mZoneHead.findViewById(R.id.zone_follow_btn).setOnClickListener(this);
		mZoneHead.findViewById(R.id.zone_ta_baojia_btn).setOnClickListener(this);
		mZoneHead.findViewById(R.id.zone_ta_hechang_btn).setOnClickListener(this);
		mZoneHead.findViewById(R.id.zone_ta_jiazu_btn).setOnClickListener(this);
		mZoneHead.findViewById(R.id.zone_ta_room_btn).setOnClickListener(this);
		iv_zone_head_follow_btn = (ImageView) mZoneHead.findViewById(R.id.iv_zone_head_follow_btn);
		iv_zone_head_follow_btn.setOnClickListener(this);
		iv_zone_head_sixin_btn = (ImageView) mZoneHead.findViewById(R.id.iv_zone_head_sixin_btn);
		iv_zone_head_sixin_btn.setOnClickListener(this);
	}

	protected void initData() {
		showInfToView();
		// The list starts with no uid. accountListener treats an empty uid as "not loaded yet" and
		// starts the first page from there.
		weiBoList = new WeiBoList(WeiBoList.WeiBoListType.MyRelease);
	}

	private void changeColorToHead() {
		int color = 0;
		// Alpha comes from how far the header has scrolled up, scaled so that 255/300 of a screen
		// width gives full opacity. For example, a width of 1080 and a header at y = -540 give 540
		// / 1080 * 300 = 150, so the nickname shows. The result is clamped to 0..255.
		if (-mZoneHead.getY() >= 0) {
			color = (int) (-mZoneHead.getY() / UIUtil.getInstance().getmScreenWidth() * 300);
		}
		if (color > 255) {
			color = 255;
		}
		if (color < 0) {
			color = 0;
		}
		// Past alpha 120 the title shows the nickname, but only for someone else's zone; at 120 or
		// below it is cleared for every zone.
		if (color > 120) {
			if (!isMyZone) {

				head_back.setImageResource(R.drawable.btn_back);
				zone_head_right.setImageResource(R.drawable.btn_more);
				head_title.setText(account.nickname);

			}
		} else {
			if (!isMyZone) {
				head_back.setImageResource(R.drawable.btn_back);
				zone_head_right.setImageResource(R.drawable.btn_more);
			}
			head_title.setText("");
		}
		ULog.d("OnScrollLinstenr", "   color:" + color + " -mZoneHead.getY():" + -mZoneHead.getY());
		headBgView.getBackground().setAlpha(color);
	}

	private void showInfToView() {
		if (account != null) {
			showInfoView(account);
			// An OutOfMemoryError while loading the avatar or background image is caught; a GC is
			// requested and the rest of the header still fills.
			try {
				ImageLoaderUtil.getInstance().displayImage(account.face_original, mUserHead,
						ImageUtil.getOvaledCornerDefaultOption());
				if (!TextUtils.isEmpty(account.homeImage)) {
					ImageLoaderUtil.getInstance().displayImage(account.homeImage,
							(ImageView) mZoneHead.findViewById(R.id.zone_top_image), ImageUtil.getDefaultOptionForZoneBg());
				}
			} catch (OutOfMemoryError e) {
				System.gc();
			}
			if (account.gift != null) {
				ImageLoaderUtil.getInstance().displayImage(account.gift.icon,
						(ImageView) mZoneHead.findViewById(R.id.zone_ta_baojia_icon), ImageUtil.getDefaultOptionForGift());
			}
			iv_warn_btn.setVisibility(View.VISIBLE);
			// The relationship object is created once and keeps relationlistener for every later
			// request.
			if (userRelationship == null) {
				userRelationship = new UserRelationship();
				userRelationship.setListener(relationlistener);
			}
		}
	}

	private void setFollowBtnStatu(UserRelationship mUserRelationship) {
		if (iv_zone_head_follow_btn != null) {

			// The API key of the last relationship request chooses the toast. Unblocking also
			// clears isFollow locally, so the button falls back to the plain follow icon.
			if (mUserRelationship.getAPIKey() == APIKey.APIKey_UserBlack_Add) {
				Toaster.showLong(this.getActivity(), "拉黑成功");
			}

			if (mUserRelationship.getAPIKey() == APIKey.APIKey_UserBlack_Del) {
				Toaster.showLong(this.getActivity(), "解除拉黑成功");
				mUserRelationship.isFollow = false;
			}

			// Icon priority: blocked, then mutual follow, then not following, and finally one-way
			// follow.
			if (mUserRelationship.isBlacked) {
				iv_zone_head_follow_btn.setImageResource(R.drawable.zone_jiechu_lahei_btn);
			} else if (mUserRelationship.isFollow && mUserRelationship.isFollowed) {
				iv_zone_head_follow_btn.setImageResource(R.drawable.zone_huxiang_guanzhu_btn);
			} else if (!mUserRelationship.isFollow) {
				iv_zone_head_follow_btn.setImageResource(R.drawable.zone_guanzhu_btn);
			} else {
				iv_zone_head_follow_btn.setImageResource(R.drawable.zone_yiguanzhu_btn);
			}
		}
	}

	private void switchWarnState(boolean isFollow, boolean subscribing, boolean showToast) {
		// When not following, the off icon is shown with no toast whatever subscribing holds. The
		// toast appears only for answers to subscribe and unsubscribe requests.
		if (isFollow) {
			if (subscribing) {
				iv_warn_btn.setImageResource(R.drawable.tuisong_has_zone);
				if (showToast) {
					ToastUtils.show(this.getActivity(), "已打开上麦提醒");
				}
			} else {
				iv_warn_btn.setImageResource(R.drawable.tuisong_uncan_zone);
				if (showToast) {
					ToastUtils.show(this.getActivity(), "已取消上麦提醒");
				}
			}
		} else {
			iv_warn_btn.setImageResource(R.drawable.tuisong_uncan_zone);
		}
	}

	private void showPopupwindow(String message) {
		// The hint is anchored to the reminder button and closed by a Handler on the calling
		// thread after 2500 ms.
		final ArrowPopWindows arrowPopWindows = new ArrowPopWindows(getActivity(), R.layout.popup_window_subscribing,
				new ArrowPopWindows.OnViewCreateListener() {
					@Override
					public void onViewCreate(ViewGroup viewGroup) {
					}
				}, message, null);
		arrowPopWindows.show(iv_warn_btn, 3);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				arrowPopWindows.dismiss();
			}
		}, 2500);
	}

	/**
	 * The counts go through UIUtils.numberChange. setSex and showUser read the account field, not
	 * this parameter; the only caller passes the field.
	 */
	public void showInfoView(Account account) {
		((TextView) mZoneHead.findViewById(R.id.zone_fans_count)).setText(UIUtils.numberChange(account.fans_count));
		((TextView) mZoneHead.findViewById(R.id.zone_follow_count)).setText(UIUtils.numberChange(account.follow_count));
		((TextView) mZoneHead.findViewById(R.id.zone_gift_count)).setText(UIUtils.numberChange(account.gift_count));
		mUserNick.setText(account.getFullName());
		setSex(mUserSex);
		showUser();
		if (mUserLevel != null) {
			ImageLoaderUtil.getInstance().displayImage(
					Level.getLevelStaticImage(Level.ImageSize.SIM, Level.ImageType.Level, account.mLevel), mUserLevel,
					ImageUtil.getDefaultLevelOption());
			((TextView) mZoneHead.findViewById(R.id.zone_user_level_info)).setText(account.mLevelName);
		}

		// A non-empty auth_info shows the verification badge and text, hides the level text and
		// links to the verification help page. Otherwise the level text shows and links to the
		// user's level detail page.
		if (!TextUtils.isEmpty(account.auth_info)) {
			mZoneHead.findViewById(R.id.zone_user_auth_info).setVisibility(View.VISIBLE);
			mZoneHead.findViewById(R.id.auth_icon_big).setVisibility(View.VISIBLE);
			mZoneHead.findViewById(R.id.zone_user_level_info).setVisibility(View.GONE);
			ImageLoaderUtil.displayImageBg(mAuthIcon, account.authIcon, ImageUtil.getDefaultLevelOption());
			authText.setText(account.auth_info);
			mZoneHead.findViewById(R.id.ll_auth_parent).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SimpleWebView.launch(getActivity(), "认证小贴士", UrlConfig.urlForApiKey(APIKey.APIKEY_COMMON_AUTHHELP));
				}
			});
		} else {
			mZoneHead.findViewById(R.id.zone_user_auth_info).setVisibility(View.GONE);
			mZoneHead.findViewById(R.id.auth_icon_big).setVisibility(View.GONE);
			mZoneHead.findViewById(R.id.zone_user_level_info).setVisibility(View.VISIBLE);
			mZoneHead.findViewById(R.id.ll_auth_parent).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = UrlConfig.urlForApiKey(APIKey.APIKey_Level_UserDetail);
					// When the config has no URL, a built-in address is used.
					if (TextUtils.isEmpty(url))
						url = "http://level.example/apiv4/level/userdetail.php";
					// The uid is appended with & if the URL already has a query, or with ? if it
					// does not. For example, a URL without a query and uid 42 ends in ?uid=42.
					if (url.indexOf("?") > 0) {
						url += "&uid=" + account.uid;
					} else {
						url += "?uid=" + account.uid;
					}
					SimpleWebView.launch(getActivity(), "TA的等级", url, true, true);
				}
			});
		}

		// Shows the user's own signature, else the default signature, else hides the line.
		if (!TextUtils.isEmpty(account.signature)) {
			signatureText.setVisibility(View.VISIBLE);
			signatureText.setText("签名: " + account.signature);
		} else if (!TextUtils.isEmpty(account.default_signature)) {
			signatureText.setVisibility(View.VISIBLE);
			signatureText.setText("签名: " + account.default_signature);
		} else {
			signatureText.setVisibility(View.GONE);
		}
	}

	private void setSex(ImageView view) {
		// Only gender 1 gets the boy icon; every other value, including 0, gets the girl icon.
		if (account.gender == 1) {
			view.setImageResource(R.drawable.zone_image_boy);
		} else {
			view.setImageResource(R.drawable.zone_image_girl);
		}
	}

	private void showItemClick() {
		// Only the OK button proceeds. Because this dialog is reached only while following,
		// attentionOrCancelAttention will unfollow.
		MMAlert.showMyAlertDialog(getActivity(), getActivity().getString(R.string.alert),
				getActivity().getString(R.string.dialog_zone_cancel_attention_title), R.string.ok, R.string.cancel,
				new MMAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						switch (whichButton) {
						case MMAlert.MMAlertOK:
							attentionOrCancelAttention();
							break;
						default:
							break;
						}
					}
				});
	}

	private void showUser() {
		// A case-sensitive uid comparison, while onClick and doAPI compare uids ignoring case.
		if (account.uid.equals(Session.getCurrentAccount().uid)) {
			isMyZone = true;
		} else {
			isMyZone = false;
		}
	}

	public void refreshView() {
		// Forces the post list to reload from its first page as well as refreshing the account;
		// MyDisposeOnTouchListener calls this after a long enough pull.
		doAPI(true);
	}

	private void doAPI() {
		doAPI(false);
	}

	public void onPullUpToRefresh() {
		if (weiBoList != null) {
			// Asks for the next page when one exists; otherwise sets isFirstNoMore so the scroll
			// listener stops asking.
			if (weiBoList.hasMoreData()) {
				isFirstNoMore = false;
				weiBoList.getNextPage();
			} else {
				isFirstNoMore = true;
				Toaster.showShort(getActivity(), R.string.listview_no_more);
			}
		}
	}

	private void attentionOrCancelAttention() {
		// The loading dialog opened here is dismissed in relationlistener on both success and
		// failure.
		if (userRelationship != null) {
			if (!userRelationship.isFollow) {
				loadingDialog.setTitle("处理关注");
				loadingDialog.show();
				userRelationship.follow(account.uid, "ownerid", account.uid);
			} else {
				loadingDialog.setTitle("取消关注");
				loadingDialog.show();
				userRelationship.unFollow(account.uid);
				// Unfollowing also clears subscribing locally, so the reminder icon is shown off
				// when the answer arrives.
				userRelationship.subscribing = false;
			}
		}
	}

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

	public void showPopupWindow() {
		// Does nothing until showInfToView has created userRelationship.
		if (userRelationship == null || items == null)
			return;
		if (userRelationship.isBlacked) {
			items[1] = "解除拉黑";
		} else {
			items[1] = "拉黑";
		}
		// 列表弹出窗
		MMAlert.showAlertListView(getActivity(), null, items, null, true, new MMAlert.OnAlertSelectId() {
			@Override
			public void onClick(int whichButton) {
				// Position 0 reports the user without checking login. Position 1 toggles blocking
				// and asks anonymous viewers to log in.
				if (whichButton == 0) {
					ReportUtil.showPopupWindow(getActivity(), account.uid, account.getFullName());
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

	private void doAPI(boolean isNew) {
		ULog.d(TAG, "doAPI");
		// An account with uid "-1" that is not an InfoItem is replaced by the session account
		// before any request.
		if (("-1".equals(account.uid)) && account.mType != Account.AccountType.InfoItem) {
			account = Session.getCurrentAccount();
		}
		// The listener is set before refresh so the answer reaches accountListener.
		account.setListener(accountListener);
		account.refresh();

		accountAlbums.setListener(albumListener);
		// Albums are requested here and again in accountListener once the account answers.
		accountAlbums.getUserAlbums();

		// Reloads only when the list already has a uid and either a refresh was asked for or that
		// uid differs, ignoring case, from the account's. The first load is started from
		// accountListener once the account has answered.
		if (!TextUtils.isEmpty(weiBoList.uid) && (isNew || !weiBoList.uid.equalsIgnoreCase(account.uid))
				&& (TextUtils.isEmpty(weiBoList.uid) || isNew || !weiBoList.uid.equals(account.uid))) {
			// The list is reset before the uid changes so posts of the previous user are not paged
			// onward.
			weiBoList.reset();
			weiBoList.uid = account.uid;
			weiBoList.setListener(weibosListener);
			weiBoList.getNew();
		}
	}

	private void setProgress(int progress) {
		// Progress is capped at 100, and a value of 0 hides the ring.
		mDonutProgress.setProgress(progress <= 100 ? progress : 100);
		if (mDonutProgress.getVisibility() != View.VISIBLE) {
			mDonutProgress.setVisibility(View.VISIBLE);
		}
		if (progress == 0) {
			setProgressZero();
		}
	}

	private void setProgressZero() {
		mDonutProgress.setProgress(0);
		if (mDonutProgress.getVisibility() == View.VISIBLE) {
			mDonutProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * Every request callback first returns when the fragment is detached or its activity is
	 * finishing, so nothing touches views that are gone.
	 */
	private SimpleRequestListener accountListener = new SimpleRequestListener() {
		@Override
		public void onRequestFinished(RequestObj rObj) {
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			showInfToView();
			accountAlbums.uid = account.uid;
			accountAlbums.setListener(albumListener);
			accountAlbums.getUserAlbums();
			ULog.d(TAG, "isCache: " + account.isCache());
			ULog.d(TAG, "account.city: " + account.city);
			// With the list uid still empty, this starts the first page; for example an empty list
			// uid and account uid "42" load 42's posts. Later uid changes are handled in doAPI.
			if (TextUtils.isEmpty(weiBoList.uid) && !account.uid.equalsIgnoreCase(weiBoList.uid)) {
				weiBoList.reset();
				weiBoList.uid = account.uid;
				weiBoList.setListener(weibosListener);
				weiBoList.getNew();
			}
			// The relationship is queried only for a logged-in, non-anonymous viewer, so anonymous
			// viewers keep the default button icons.
			if (userRelationship != null && Session.getCurrentAccount() != null && !Session.getCurrentAccount().isAnonymous()) {
				userRelationship.getRelationShipWithMe(account.uid);
			}

		}

		@Override
		public void onRequestFailed(RequestObj rObj) {
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			Toaster.showLong(ZoneFragmentNew.this.getActivity(),
					ContextError.getErrorString(rObj.getErrno(), rObj.getErrObj()));
		}

	};

	private SimpleRequestListener weibosListener = new SimpleRequestListener() {
		@Override
		public void onRequestFinished(RequestObj rObj) {
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			ULog.d(TAG, "weibosListener onRequestFinished");
			ULog.d(TAG, "count: " + weiBoList.getMySendList().size());
			ULog.d(TAG, "weiBoList.isMore: " + weiBoList.isMore);

			if (mAdapterMulti != null) {
				// When isMore is false the adapter list is cleared and replaced. When it is true
				// the page is appended, and an empty page also shows the no-more toast.
				if (!weiBoList.isMore) {
					if (mAdapterMulti.getmList() != null && mAdapterMulti.getmList().size() > 0) {
						mAdapterMulti.getmList().clear();
					}
					mAdapterMulti.addListWeibo(weiBoList.getMySendList());
				} else {
					if (weiBoList.getMySendList().size() == 0)
						Toaster.showShort(getActivity(), R.string.listview_no_more);
					mAdapterMulti.addListWeibo(weiBoList.getMySendList());
				}
			}
		}

		@Override
		public void onRequestFailed(RequestObj rObj) {
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			Toaster.showLong(ZoneFragmentNew.this.getActivity(),
					ContextError.getErrorString(rObj.getErrno(), rObj.getErrObj()));
		}

		@Override
		public void onRequestCancel(RequestObj rObj) {
		}
	};

	private SimpleRequestListener relationlistener = new SimpleRequestListener() {
		@Override
		public void onRequestFinished(RequestObj rObj) {
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			// The loading dialog from follow or block actions is closed for every relationship
			// answer.
			KShareUtil.dismissAlerDialog(loadingDialog);

			// A successful follow shows the hint that the on-mic reminder can now be turned on.
			if (rObj.getAPIKey() == APIKey.APIKey_UserRelationship_SetFollow) {
				showPopupwindow("打开上麦提醒");
			}

			if (rObj.getAPIKey() == APIKey.APIKey_USER_SUBSCRIBE || rObj.getAPIKey() == APIKey.APIKey_USER_UNSUBSCRIBE) {
				switchWarnState(userRelationship.isFollow, userRelationship.subscribing, true);
			} else {
				switchWarnState(userRelationship.isFollow, userRelationship.subscribing, false);
			}
			setFollowBtnStatu(userRelationship);

			// The first answer triggers checkBlackWithMe. Its own answer lands here too, but
			// isFirst is then false, so the check is not repeated.
			if (isFirst && getActivity() != null && !getActivity().isFinishing()) {
				isFirst = false;
				userRelationship.checkBlackWithMe(account.uid);
			}

		}

		@Override
		public void onRequestFailed(RequestObj rObj) {
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			KShareUtil.dismissAlerDialog(loadingDialog);
			// Failures with errno -1000 are not toasted.
			if (rObj.getErrno() != -1000) {
				ToastUtils.show(getActivity(), ContextError.getErrorString(rObj.getErrno(), rObj.getErrObj()));
			}
		}
	};

	public SimpleRequestListener albumListener = new SimpleRequestListener() {
		@Override
		public void onRequestFinished(RequestObj rObj) {
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			if (mZoneHead != null) {

				((TextView) mZoneHead.findViewById(R.id.zone_pic_count)).setText(UIUtils.numberChange(String
						.valueOf(accountAlbums.albums.size())));
			}
		}

	};

	public void initWeiBo(WeiBo weibo) {
		// The tapped post is kept as the input. When it replies to another post, that original
		// becomes the chorus target.
		mInputWeiBoJoinHechang = weibo;
		mWeiBoJoinHechang = weibo;
		if (weibo.replyTo != null) // 合唱作品
			mWeiBoJoinHechang = weibo.replyTo;
	}

	public void initSongData(WeiBo weibo) {
		// When called with a post other than the one initWeiBo stored, that post becomes the
		// chorus target; through onClickJoinHechang both receive the same post.
		if (mInputWeiBoJoinHechang != weibo)
			mWeiBoJoinHechang = weibo; // 用于获取截取的歌曲
		mSongJoinHechang = weibo.getSong();
		mSongJoinHechang.setListener(downListener);
		// fileURL is cleared before refresh, and downSong later sets it to the songs directory.
		mSongJoinHechang.fileURL = null;
		mSongJoinHechang.refresh();
	}

	public void downSong() {
		if (mSongJoinHechang != null) {
			try {
				// A numeric uid of 0 or less stops with a toast. A non-numeric uid throws, the
				// exception is ignored, and the flow continues.
				int songid = Integer.parseInt(mSongJoinHechang.uid);
				if (songid <= 0) {
					Toaster.showShortAtCenter(getActivity(), getString(R.string.user_local_song_error));
					return;
				}
			} catch (Exception e) {
			}

			// 如果作品已经被删除了
			WeiBo inviteWeibo = mInputWeiBoJoinHechang.getInviteWeibo();

			// The record dialog is not opened when the invitation post has been deleted.
			if (inviteWeibo != null && inviteWeibo.isDeleted()) {
				KShareUtil.showToast(this.getActivity(), "亲，该合唱已被删除了");
				return;
			}

			// fileURL is set before cloning so the clone carries the local path, for example the
			// songs directory followed by /123 for uid 123.
			mSongJoinHechang.fileURL = CommonUtil.getSongsDir() + "/" + mSongJoinHechang.uid;
			Song clone;

			try {
				clone = (Song) mSongJoinHechang.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
				// If cloning fails the original Song is used, so the changes below then land on
				// mSongJoinHechang itself.
				clone = mSongJoinHechang;
			}

			// For an invitation, the chorus fields and the cut times of the target post are copied
			// onto the song handed to the record dialog.
			if (mSongJoinHechang.is_invite) {
				clone.fcid = mSongJoinHechang.fcid;
				clone.is_hechang = true;
				clone.userId = mSongJoinHechang.userId;
				clone.cut_start_time = mWeiBoJoinHechang.cut_start_time;
				clone.cut_end_time = mWeiBoJoinHechang.cut_end_time;
			}

			if (inviteWeibo != null && mSongJoinHechang.is_invite) {
				clone.media = inviteWeibo.media;
			}

			// A video invitation opens the record dialog with false, and any other case opens it
			// with true.
			if (inviteWeibo != null && inviteWeibo.getMediaType() == WeiBo.MediaType.Video) {
				DialogUtil.showRecordDialog(clone, this.getActivity(), false);
			} else {
				DialogUtil.showRecordDialog(clone, this.getActivity(), true);
			}
		}
	}

	/**
	 * Stretches the header background while the finger pulls down. Each move adds half the finger
	 * travel in whole-pixel steps, and the leftover fraction is carried in sumLingshi. For
	 * example, moves of 0.6 then 0.7 sum to 1.3, which adds 0.5 to mHeight and keeps 0.3.
	 */
	private class MyDisposeOnTouchListener implements View.OnTouchListener {
		boolean isFirst = true;
		boolean isFirst_2 = false;
		double mHeight = scrollHeight;
		double sumLingshi = 0;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				ULog.d("OnTouchMy:", "my按下:");
				lastNumber = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				ULog.d("OnTouchMy:", "my抬起:");
				// A stretch of 200 px or more above scrollHeight (about 400 px of finger travel)
				// triggers refreshView on release. Every release resets the state and hands
				// control back to the initial listener.
				if ((mHeight - scrollHeight) >= 200) {
					refreshView();
				}
				sumLingshi = 0;
				lastNumber = 0;
				isFirst = true;
				isFirst_2 = false;
				mHeight = scrollHeight;
				setInitData();
				mRecyclerView.setOnTouchListener(mOnTouchListener);
				break;
			case MotionEvent.ACTION_MOVE:
				ULog.d("OnTouchMy:", "my移动:");
				// The first move only records the finger position, because ACTION_DOWN may have
				// been delivered to the previous listener.
				if (isFirst) {
					isFirst = false;
					lastNumber = event.getY();
					ULog.d("OnTouchMy", "---first--   :" + mZoneHead.getMeasuredHeight());
					return true;
				}
				sumLingshi = sumLingshi + (event.getY() - lastNumber);
				double mo = sumLingshi % 1;
				double moveY = sumLingshi - mo;
				if (Math.abs(moveY) >= 1) {
					mHeight = mHeight + moveY / 2;
					sumLingshi = sumLingshi - moveY;
				}
				lastNumber = event.getY();
				break;
			default:
				ULog.d("OnTonchMy:", "my未知:");
				break;
			}
			// The header never shrinks below its resting height, so pushing up ends at the
			// baseline.
			if (mHeight < scrollHeight) {
				mHeight = scrollHeight;
			}

			// Progress is half the stretch, computed as int(mHeight - scrollHeight) / 2; a 150 px
			// stretch shows 75.
			setProgress((int) (mHeight - scrollHeight) / 2);
			bg_parent_view = (RelativeLayout) mZoneHead.findViewById(R.id.bg_parent_view);
			layoutParams = bg_parent_view.getLayoutParams();
			layoutParams.height = (int) mHeight;
			bg_parent_view.setLayoutParams(layoutParams);
			// Once the stretch is back to zero after at least one event, the list takes over so an
			// upward push scrolls it.
			if ((mHeight - scrollHeight) / 2 <= 0 && isFirst_2) {
				setInitData();
				mRecyclerView.setOnTouchListener(mOnTouchListener_RecycyleVeiw);
			}

			ULog.d("OnTouchMy:", "scrollHeight:" + scrollHeight + "  mHeight:" + mHeight + " mZoneHead.getY():"
					+ mZoneHead.getY() + "    isFirst_2:" + isFirst_2);
			isFirst_2 = true;
			// The event is consumed so the RecyclerView does not scroll while the header
			// stretches.
			return true;
		}

		public void setInitData() {
			isFirst = true;
			isFirst_2 = false;
			mHeight = scrollHeight;
			sumLingshi = 0;
		}
	}

	private class RecycleViewOnTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Hides the ring and returns false, so the RecyclerView scrolls normally; on release
			// control goes back to the initial listener.
			setProgressZero();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				ULog.d("OnTouch:", "RecycleView监听  按下:" + mZoneHead.getY());
				break;
			case MotionEvent.ACTION_UP:
				ULog.d("OnTouch:", "RecycleView监听  抬起:" + mZoneHead.getY());
				mRecyclerView.setOnTouchListener(mOnTouchListener);
				break;
			case MotionEvent.ACTION_MOVE:
				ULog.d("OnTouch:", "RecycleView监听  移动:" + mZoneHead.getY());
				break;
			default:
				break;
			}
			return false;
		}
	}

	/**
	 * 初始监听器
	 */
	private class ChuShiOnTouchListener implements View.OnTouchListener {
		boolean isFirst = true;
		int lastNumber_yuan = 0;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Decides on the second move who handles the gesture, and returns false so the list
			// still gets every event.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				ULog.d("OnTouch:", "初始监听器  按下:");
				lastNumber_yuan = (int) event.getY();
				break;
			case MotionEvent.ACTION_UP:
				ULog.d("OnTouch:", "初始监听器  抬起:");
				setProgressZero();
				mRecyclerView.setOnTouchListener(mOnTouchListener);
				break;
			case MotionEvent.ACTION_MOVE:
				if (isFirst) {
					ULog.d("OnTouch:", "初始监听器  第一次移动:");
					isFirst = false;
					// When ACTION_DOWN was not seen, the first move's Y stands in as the start
					// point.
					if (lastNumber_yuan == 0) {
						lastNumber_yuan = (int) event.getY();
					}
					break;
				}
				ULog.d("OnTouch:", "初始监听器  移动:" + "    event.getY():" + event.getY() + "    mZoneHead.getY():"
						+ mZoneHead.getY() + "   mZoneHead.getTop():" + mZoneHead.getTop());
				// A header above the top hands off to list scrolling, and a header below it hands
				// off to stretching. At exactly 0 the finger direction from the start point
				// decides, and equal Y switches nothing.
				if (mZoneHead.getY() < 0) {
					setInitData();
					mRecyclerView.setOnTouchListener(mOnTouchListener_RecycyleVeiw);
				} else if (mZoneHead.getY() > 0) {
					setInitData();
					mRecyclerView.setOnTouchListener(mOnTouchListener_MyDispose);
				} else if (lastNumber_yuan > event.getY()) { // 向上滑动
					setInitData();
					mRecyclerView.setOnTouchListener(mOnTouchListener_RecycyleVeiw);
				} else if (lastNumber_yuan < event.getY()) {// 向下
					setInitData();
					mRecyclerView.setOnTouchListener(mOnTouchListener_MyDispose);
				}
				break;
			default:
				break;
			}
			return false;
		}

		private void setInitData() {
			isFirst = true;
			lastNumber_yuan = 0;
		}
	}

	/**
	 * Initial instances, built during field initialisation while scrollHeight is still 0; onResume
	 * replaces all three.
	 */
	private View.OnTouchListener mOnTouchListener_RecycyleVeiw = new RecycleViewOnTouchListener();
	private View.OnTouchListener mOnTouchListener_MyDispose = new MyDisposeOnTouchListener();
	private View.OnTouchListener mOnTouchListener = new ChuShiOnTouchListener();

	private class OnMultiTtemAdapterClickListener implements MultiItemAdapter.OnClickWeiboliuAdapterListener {
		@Override
		public void onClickJoinHechang(WeiBo weiBo) {
			// The order matters: initWeiBo sets the input post, initSongData reads it to pick the
			// target, and downSong uses both. downSong runs right after the song refresh is
			// issued.
			initWeiBo(weiBo);
			initSongData(weiBo);
			downSong();
		}

		@Override
		public void onClickGuzhuanBtn(WeiBo weiBo) {
		}

		@Override
		public void onClickZhuanfaBtn(WeiBo weiBo) {
			// Opens the share sheet for the post without a title, in the feed style.
			OnekeyShare key = new OnekeyShare(weiBo, getActivity(), true);
			key.setShowTitle(false);
			key.setWeiboLiuStyle(true);
			key.show();
		}

		@Override
		public void onClickPinglunBtn(WeiBo weiBo) {
			if (Session.getCurrentAccount().isAnonymous()) {
				KShareUtil.tipLoginDialog(getActivity());
			} else {
				// Kept so mSimpleMessageListener can raise this post's comment count when the
				// reply succeeds.
				selectedWeibo = weiBo; // 点击输入，等待反馈

				sendMessageDialog(weiBo);
			}
		}

		@Override
		public void onClickSendGiftBtn(WeiBo weiBo) {
			ULog.d(TAG, "点击送礼 = " + weiBo.tid);

			mSendGiftDialogWeibo = weiBo;
			// Any previous gift dialog is destroyed before a new one is built for this post's
			// original performance.
			if (mSendGiftDialog != null) {
				mSendGiftDialog.destory();
			}
			mSendGiftDialog = null;
			mSendGiftDialog = new SendGiftWeiboDialog(getActivity(), getGiftObj(weiBo));
			mSendGiftDialog.show();
			mSendGiftDialog.setOnSendGiftWeiboDialogLinstener(mSendGiftWeiboDialogLinstener);

		}
	}

	private WeiBo mWeiBoJoinHechang; // 经由合唱按钮跳至合唱的微博
	private WeiBo mInputWeiBoJoinHechang; // 输入的微博

	private Song mSongJoinHechang;

	/**
	 * Success answers are ignored; only failures are reported, through showToastJsonStatus.
	 */
	private SimpleRequestListener downListener = new SimpleRequestListener() {
		@Override
		public void onRequestFinished(RequestObj rObj) {
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			if (mSongJoinHechang == null)
				return;
			if (rObj.getAPIKey() == APIKey.APIKey_FanChang_Info) {
				return;
			}

			if (rObj.getAPIKey() == APIKey.APIKey_Song_Info) {

			}
		}

		@Override
		public void onRequestFailed(RequestObj rObj) {
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			KShareUtil.showToastJsonStatus(getActivity(), rObj);
		}

		@Override
		public void onRequesting(RequestObj rObj) {
		}
	};

	private SendGiftWeiboDialog mSendGiftDialog = null;
	private OnMultiTtemAdapterClickListener mAdapterOnClickListener = new OnMultiTtemAdapterClickListener();

	private SendGiftWeiboDialog.OnSendGiftWeiboDialogLinstener mSendGiftWeiboDialogLinstener = new SendGiftWeiboDialog.OnSendGiftWeiboDialogLinstener() {
		@Override
		public void onSendGiftSuccess() {
			// After a gift, the original performance post is refreshed so the adapter can show new
			// gift totals through mSimpleMessageListener.
			if (mSendGiftDialogWeibo != null) {
				// 送礼成功后刷新该条微博
				mSendGiftDialogWeibo_YUAN = mSendGiftDialogWeibo.getFanchangWeibo();
				mSendGiftDialogWeibo_YUAN.refresh();
				mSendGiftDialogWeibo_YUAN.setListener(mSimpleMessageListener);
			}
		}
	};

	private WeiBo mSendGiftDialogWeibo, mSendGiftDialogWeibo_YUAN;
	private SimpleRequestListener mSimpleMessageListener = new SimpleRequestListener() {

		@Override
		public void onRequestFinished(RequestObj rObj) {
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			switch (rObj.getAPIKey()) {
			case APIKey_Weibo_Reply:
				// After 100 ms the comment count string is incremented, for example "7" becomes
				// "8". For a forward it is the original's count that changes, and only the
				// original-post branch clears selectedWeibo.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Toaster.showShort(getActivity(), "评论成功");
						int i;
						if (selectedWeibo.getWeiBoType() == WeiBo.TypeWeibo.FORWARD
								|| selectedWeibo.getWeiBoType() == WeiBo.TypeWeibo.BOTH) { // 转发
							i = Integer.parseInt(selectedWeibo.replyTo.replys);
							selectedWeibo.replyTo.replys = "" + (++i);
							mAdapterMulti.notifyDataSetChanged();
						} else { // 原创
							i = Integer.parseInt(selectedWeibo.replys);
							selectedWeibo.replys = "" + (++i);
							mAdapterMulti.notifyDataSetChanged();
							selectedWeibo = null;
						}
					}
				}, 100);
				break;
			case APIKey_Weibo_Refresh: // 送礼后刷新
				ULog.d(TAG, "送礼完成后 0= " + mSendGiftDialogWeibo.getWeiboFanchangType());
				// For types 0 to 2 the refreshed original replaces the held post reference; for
				// types 3 to 8 it becomes the post's replyTo. Other types change neither before
				// the adapter redraws.
				switch (mSendGiftDialogWeibo.getWeiboFanchangType()) {
				case 0:
				case 1:
				case 2:
					mSendGiftDialogWeibo = mSendGiftDialogWeibo_YUAN;
					break;
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
					mSendGiftDialogWeibo.replyTo = mSendGiftDialogWeibo_YUAN;
					break;
				}
				mSendGiftDialogWeibo.datatype = "topic";
				ULog.d(TAG, mSendGiftDialogWeibo.getWeiboFanchangType() + "送礼完成后更新adapter = " + mSendGiftDialogWeibo.tid);
				mAdapterMulti.notifyDataSetChanged();
				break;

			default:

				break;
			}
		}

		@Override
		public void onRequestFailed(RequestObj rObj) {
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			// Errors with errno -1000 or 109 are not toasted.
			if (rObj.getErrno() != -1000 && rObj.getErrno() != 109) {
				ToastUtils.show(getActivity(), ContextError.getErrorString(rObj.getErrno(), rObj.getErrObj()));
			}
		}
	};

	private MessageInputDialog.OnMessageInputDialogListener mOnMessageInputDialogListener = new MessageInputDialog.OnMessageInputDialogListener() {

		@Override
		public void onSendMessage(String message) {
			// Relies on selectedWeibo having been set in onClickPinglunBtn before the dialog
			// opened; the comment goes out on a copy, so the post keeps its own text.
			WeiBo comment;
			try {
				comment = (WeiBo) selectedWeibo.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
				// If cloning fails, nothing is sent.
				return;
			}
			comment.content = message;
			ULog.d(TAG, "---selectedWeibo-datatype-" + comment.datatype);
			// The reply's answer goes to mSimpleMessageListener, which updates the comment count.
			comment.setListener(mSimpleMessageListener);
			comment.writeComment();
		}
	};

	private void sendMessageDialog(WeiBo weiBo) {
		messageInputDialog = null;
		// The dialog title is the prefix followed by the song name of the post being commented on.
		messageInputDialog = new MessageInputDialog(getActivity(), R.style.Dialog_Fullscreen_New, weiBo, "评论:" + weiBo.song_name);
		messageInputDialog.show();
		messageInputDialog.setOnMessageInputDialogListener(mOnMessageInputDialogListener);
		messageInputDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				ULog.d(TAG, "---------messageDialog OnCancel--------");
				// When the dialog is cancelled, the adapter redraws after a 100 ms delay.
				new android.os.Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mAdapterMulti.notifyDataSetChanged();
					}
				}, 100);
			}
		});
	}

	private Gift getGiftObj(WeiBo weibo) {
		// The gift's recipient, uid, nickname and the bzid and fcid all come from the post's
		// original performance, not from the post itself.
		Gift gift = new Gift();
		gift.touser = new Gift.SimpleUser();
		gift.touser.uid = weibo.getFanchangWeibo().uid;
		gift.touser.nickname = weibo.getFanchangWeibo().nickname;
		gift.mBzid = weibo.getFanchangWeibo().bzid;
		gift.fcid = weibo.getFanchangWeibo().fcid;
		return gift;
	}

}
