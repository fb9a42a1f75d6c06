/*
 * Shows the signed-in user's own zone: a header with counts, album cover, home image and room
 * entry, a horizontally auto-scrolling strip, and a pull-to-refresh list of the user's own posts.
 * Loading starts from doAPI, which fires the account refresh, the album fetch and, when needed,
 * the first page of posts; accountListener, albumListener and weibosListener each fill their part
 * of the screen as its request returns. onResume, pull-down refresh and the "LOGIN" broadcast all
 * lead back to doAPI, and badge counts come from the shared Session's NotifyCount through
 * mUIHandler. Tapping a post opens a menu to play, share or delete it, and a confirmed delete
 * removes the row from the adapter by tid.
 */
package cn.symetix.gallavia.zone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.adapter.WeiBoAdapterV6;
import cn.symetix.gallavia.dynamic.SimpleUserListActivity;
import cn.symetix.gallavia.dynamic.SmsChatRoomActivity;
import cn.symetix.gallavia.login.LoginByThirdActivity;
import cn.symetix.gallavia.player.PlayerActivity;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.edit.EditRoomActivity;
import cn.symetix.gallavia.room.gift.GiftActivity;
import cn.symetix.gallavia.share.OnekeyShare;
import cn.symetix.gallavia.zone.ImageListActivity;
import cn.symetix.gallavia.ui.SimpleWebView;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.ui.UserListSimpleActivity;
import cn.symetix.gallavia.ui.WeiBoListSimpleActivity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.http.KHttpRequest.HttpCachePolicy;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.RequestObj.RequestListener;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.SmsList;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.requestobjs.UserList;
import com.garretra.kshare.requestobjs.UserList.UserListType;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.requestobjs.WeiBoList;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.NetWorkUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;
import com.garretra.kshare.widget.MMAlert.OnAlertSelectId;
import com.garretra.kshare.widget.MyDialogFragment;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * 1.一次性请求好所有的网络 2得到数据后逐个显示出来，同时设置好点击事件需要的数据
 * 
 */

public class MyZoneActivity extends BaseZoneActivity implements OnClickListener, OnRefreshListener<ScrollView>,
		OnRefreshListener2<ListView>, OnItemClickListener {
	/**
	 * Log tag for every ULog call in this class.
	 */
	public static final String TAG = "ZoneNewActivity";

	/**
	 * Message codes handled by mUIHandler; handleMessage(int, int, int) posts them, with arg1
	 * carrying the badge count for the two count codes.
	 */
	private static final int NOTIFY_COUNT_FANS = 101;
	private static final int NOTIFY_LONGIN = 102;
	private static final int NOTIFY_COUNT_GIFTS = 103;
	/**
	 * Fallback address for the level page, used only when UrlConfig has no URL for
	 * APIKey_Level_UserDetail.
	 */
	private static final String USER_LEVER_DETAIL = "https://api.example/apiv4/level/userdetail.php";
	/**
	 * A second Account used only for the album request, so albumListener can be attached to it
	 * without replacing accountListener on account; its uid is kept equal to account.uid in
	 * initData, onResume and on login.
	 */
	public Account accountAlbums;

	/**
	 * Dismissed by each request listener on finish or failure.
	 */
	private ProgressLoadingDialog loadingDialog;

	// head UI start
	private View mCreateRoomBtn;
	/**
	 * Header buttons, all looked up in mZoneHead by initUIWidget and routed to onClick by view id.
	 */
	private View mPhotosBigBtn;
	private View mFansBigBtn;
	private View mFavoriteBigBtn; // 收藏
	private View mHeChangBigBtn;
	private View mFollowerBigBtn;
	private View mRecentLikeBigBtn;
	private View mBlackListBtn; // 黑名单
	/**
	 * Request code matched in onActivityResult, where the returned extras carry the edited account
	 * under "callBackAccount".
	 */
	public static final int EDIT_ACCOUNT = 3;

	/**
	 * Count labels: showInfToView fills favorites, fans, follows and duets from account, while
	 * mPhotoCount is set by albumListener from the album list size.
	 */
	private TextView mFavoriteCount;
	private TextView mFansCount; // 粉丝
	private TextView mPhotoCount;
	private TextView mHeChangCount;
	private TextView mFollowCount;

	private TextView mRecentLikeText;
	/**
	 * Released in onDestroy, where each drawable is detached before the array is dropped.
	 */
	private ImageView[] mRecentLikeImgs;

	private TextView mCreateRoomText;
	/**
	 * True only until the first moveScrollView call, which makes one jump right and then sets it
	 * false so later ticks step left.
	 */
	private boolean isScrollToRight = true;

	/**
	 * Registered for the "LOGIN" action in initView and unregistered in onDestroy.
	 */
	private LoginBroadCastReceiver loginBroadCastReceiver;
	private ImageView noLoginIV;

	private HorizontalScrollView horizontalScrollview;

	/**
	 * Sticky tab bar shown once the list scrolls past its second row; see the scroll listener in
	 * initData.
	 */
	private View stayOnTopTabView;

	/**
	 * Gift notice, visible while the session reports pending received gifts.
	 */
	private View zone_gift_notify_layout;

	/**
	 * Created without an explicit Looper, so it binds to the thread that builds the activity, and
	 * the badge updates and doAPI calls it runs happen there; messages come from broadcast
	 * callbacks and showNotify.
	 */
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			int mUpdateNum = msg.arg1;
			switch (what) {
			case NOTIFY_COUNT_FANS:
				ULog.d(TAG, "setNumUpIcon=" + mUpdateNum);
				KShareUtil.setNumUpIcon(mUpdateNum, (Button) findViewById(R.id.notify_count_right));
				break;

			case NOTIFY_LONGIN:
				// A uid of "-1" in the album account is swapped for the session's current uid
				// before reloading.
				if ("-1".equals(accountAlbums.uid)) {
					accountAlbums.uid = Session.getCurrentAccount().uid;
				}
				ULog.d(TAG, "call doAPI 003");
				// Without isNew, the reload refreshes account and albums, and refetches posts only
				// when the list's uid is empty or differs.
				doAPI();
				break;

			case NOTIFY_COUNT_GIFTS:
				ULog.d(TAG, "setNumUpIcon=" + mUpdateNum);
				KShareUtil.setNumUpIcon(mUpdateNum, (Button) findViewById(R.id.notify_count_gift));
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Passes no extras, so onCreate takes the account from saved state or, failing that, from
	 * Session.
	 */
	public static void launch(Context c) {
		Intent intent = new Intent(c, MyZoneActivity.class);

		c.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// This flag and account are both set before super.onCreate, so they already hold values
		// while the base class's onCreate runs.
		isRegisterUpdateUIReceiver = true;
		// After process death the account comes back from the bundle written by
		// onSaveInstanceState.
		if (savedInstanceState != null) {
			// 恢复保存的账号
			account = (Account) savedInstanceState.get("account");
			ULog.d(TAG, "onCreate account = " + account.toString());
		}
		// Fresh launches have no saved account and use the session's current one.
		if (account == null) {
			account = Session.getCurrentAccount();
		}

		super.onCreate(savedInstanceState);
		loadingDialog = new ProgressLoadingDialog(this, "Loading...");
		// initView must run before initData, because initData's showInfToView writes to text views
		// that initUIWidget looks up.
		initView();
		initData();
		initBottomTab(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved as Serializable under "account", the key onCreate reads back.
		if (account != null) {
			outState.putSerializable("account", account);
		}

		ULog.d(TAG, "onSaveInstanceState account = " + account.toString());
	}

	@Override
	public void onPause() {
		super.onPause();
		ULog.d(TAG, "onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		ULog.d(TAG, "onStop");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ULog.d(TAG, "onDestroy");
		// The drawables are detached and the timer cancelled, so no more ticks post moveScrollView
		// to a destroyed activity.
		if (mRecentLikeImgs != null) {
			for (int i = 0; i < mRecentLikeImgs.length; i++) {
				if (mRecentLikeImgs[i] != null) {
					mRecentLikeImgs[i].setImageDrawable(null);
					mRecentLikeImgs[i] = null;
				}
			}
			mRecentLikeImgs = null;
		}
		if (scrollTimer != null) {
			scrollTimer.cancel();
			scrollTimer = null;
		}
		// Pairs with the single registerReceiver call in initView.
		unregisterReceiver(loginBroadCastReceiver);
	}

	/**
	 * Sets up the title bar and the login receiver, shows the level entry for the viewer's own
	 * account, then builds the header widgets and the progress dialog used while deleting.
	 */
	protected void initView() {

		((ImageView) findViewById(R.id.head_back)).setImageResource(R.drawable.icon_zone_gold);
		((TextView) findViewById(R.id.head_title)).setText(R.string.zone);
		findViewById(R.id.head_back).setOnClickListener(this);

		loginBroadCastReceiver = new LoginBroadCastReceiver();
		// 实例化过滤器并设置要过滤的广播
		IntentFilter intentFilter = new IntentFilter("LOGIN");
		registerReceiver(loginBroadCastReceiver, intentFilter);
		ULog.d(TAG, "initView");
		findViewById(R.id.head_title).setOnClickListener(this);
		ImageView headright = (ImageView) findViewById(R.id.zone_head_right);
		// The level entry shows only when account is not anonymous and its uid equals the
		// session's current uid.
		if(!account.isAnonymous() && (account.uid.equals(Session.getCurrentAccount().uid))) {
			headright.setImageResource(R.drawable.level_entry_btn);
			headright.setVisibility(View.VISIBLE);
			headright.setOnClickListener(this);
		} else {
			headright.setVisibility(View.GONE);
		}
		initUIWidget();
		// Shown and dismissed by WeiboDeleteListener around a delete request.
		dialog = new ProgressLoadingDialog(this, getResources().getString(R.string.delete_weiboing));
	}

	/**
	 * Looks up the header views inside mZoneHead, wires their clicks to this activity and hooks
	 * the pull-to-refresh list for both pull directions.
	 */
	private void initUIWidget() {

		// head start

		// ListView页脚
		UIUtils.addEmptyFooterView(this, mListView);
		// The cast picks the ListView listener, since this class implements both
		// OnRefreshListener<ScrollView> and OnRefreshListener2<ListView>.
		mRefreshListView.setOnRefreshListener((OnRefreshListener2<ListView>) this);
		// Reaching the last row runs the same path as a pull-up, which loads the next page when
		// there is one.
		mRefreshListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				onPullUpToRefresh(mRefreshListView);
			}
		});

		// 背景
		stayOnTopTabView = findViewById(R.id.top_zone_listview_tip_layout);
		// Alpha 100 of 255 leaves the tab background partly see-through.
		stayOnTopTabView.getBackground().setAlpha(100);

		mCreateRoomBtn = mZoneHead.findViewById(R.id.zone_creat_room_btn);
		mFansBigBtn = mZoneHead.findViewById(R.id.zone_fans_btn);
		mPhotosBigBtn = mZoneHead.findViewById(R.id.zone_pic_btn);
		mFavoriteBigBtn = mZoneHead.findViewById(R.id.zone_favorite_btn);
		mHeChangBigBtn = mZoneHead.findViewById(R.id.zone_hechang_btn);
		mFollowerBigBtn = mZoneHead.findViewById(R.id.zone_follow_btn);
		mRecentLikeBigBtn = mZoneHead.findViewById(R.id.zone_gift_btn);
		mBlackListBtn = mZoneHead.findViewById(R.id.zone_blacklist_btn);
		mBlackListBtn.setVisibility(View.VISIBLE);

		mCreateRoomBtn.setOnClickListener(this);
		mRecentLikeBigBtn.setOnClickListener(this);
		mFansBigBtn.setOnClickListener(this);
		mPhotosBigBtn.setOnClickListener(this);
		mFavoriteBigBtn.setOnClickListener(this);
		mHeChangBigBtn.setOnClickListener(this);
		mFollowerBigBtn.setOnClickListener(this);
		mBlackListBtn.setOnClickListener(this);

		mFansCount = (TextView) mZoneHead.findViewById(R.id.zone_fans_count);
		mPhotoCount = (TextView) mZoneHead.findViewById(R.id.zone_pic_count);
		mFavoriteCount = (TextView) mZoneHead.findViewById(R.id.zone_favorite_count);
		mHeChangCount = (TextView) mZoneHead.findViewById(R.id.zone_hechang_count);
		mFollowCount = (TextView) mZoneHead.findViewById(R.id.zone_follow_count);
		mRecentLikeText = (TextView) mZoneHead.findViewById(R.id.zone_gift_count);
		mCreateRoomText = (TextView) mZoneHead.findViewById(R.id.zone_creat_room_text);

		noLoginIV = (ImageView) findViewById(R.id.zone_tv_no_login);
		noLoginIV.setOnClickListener(this);

		zone_gift_notify_layout = findViewById(R.id.zone_gift_notify_layout);

		zone_gift_notify_layout.setOnClickListener(this);

		// Initial state only; showNotify later shows or hides the notice as the count changes.
		if (Session.getSharedSession().getNotifyNum().notifyRecevingGift > 0) {
			zone_gift_notify_layout.setVisibility(View.VISIBLE);
		}
		horizontalScrollview = (HorizontalScrollView) mZoneHead.findViewById(R.id.zone_horizontal_scrollview);

	}

	/**
	 * Auto-scroll state: scrollPos is the next target x, lastPos the previous target, and
	 * delayTime the wait before the first tick (1000 ms, then 1500 ms after the jump right).
	 */
	private int scrollPos;
	private int lastPos;
	private TimerTask scrollerSchedule;
	private Timer scrollTimer;
	private long delayTime = 1000L;

	/**
	 * Cancels any running timer and task, then schedules a new task that, after delayTime, posts
	 * moveScrollView to the UI thread every millisecond; the Timer thread cannot touch views
	 * itself, hence runOnUiThread.
	 */
	public void startAutoScrolling() {

		if (scrollTimer != null) {
			scrollTimer.cancel();
		}
		scrollTimer = new Timer();

		Runnable Timer_Tick = new Runnable() {
			public void run() {
				moveScrollView(isScrollToRight);
			}
		};
		if (scrollerSchedule != null) {
			scrollerSchedule.cancel();
			scrollerSchedule = null;
		}

		scrollerSchedule = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(Timer_Tick);
			}
		};
		// schedule(TimerTask task, long delay, long period)
		scrollTimer.schedule(scrollerSchedule, delayTime, 1);
	}

	/**
	 * Reads the field isScrollToRight, not its parameter. First tick: with scrollX 0 and width 400
	 * it targets 400, sets delayTime to 1500 and restarts the timer; later ticks each step 3 px
	 * left (400, 397, …, 0, -3).
	 */
	public void moveScrollView(boolean mIsScrollToRight) {
		if (isScrollToRight) {
			// Before layout the width is 0, so it jumps 2000 px instead.
			if (horizontalScrollview.getWidth() == 0) {
				scrollPos = horizontalScrollview.getScrollX() + 2000;

			} else {
				scrollPos = horizontalScrollview.getScrollX() + horizontalScrollview.getWidth();
			}
			delayTime = 1500L;
			startAutoScrolling();
		} else {
			scrollPos = horizontalScrollview.getScrollX() - 3;
		}

		// Stops once a left step no longer lowers the target: at scrollX 0 the target is -3 twice
		// in a row, so -3 >= -3 cancels the task.
		if (scrollPos >= lastPos && scrollerSchedule != null && !isScrollToRight) {
			scrollerSchedule.cancel();
			scrollerSchedule = null;
		}

		ULog.d(TAG, "scrollPos =" + scrollPos + "horizontalScrollview.getWidth() = " + horizontalScrollview.getWidth());
		horizontalScrollview.scrollTo(scrollPos, 0);
		isScrollToRight = false;
		lastPos = scrollPos;
	}

	/**
	 * Builds the album account and post list for account.uid, draws the header, and attaches the
	 * post adapter and a scroll listener to the list.
	 */
	protected void initData() {
		accountAlbums = new Account();
		accountAlbums.uid = account.uid;

		showInfToView();
		weiBoList = new WeiBoList(WeiBoList.WeiBoListType.MyRelease);
		// Cache_Policy_UseALL applies to the first page; onPullUpToRefresh switches the list to
		// Cache_Policy_UseCacheWhenFailed for later pages.
		weiBoList.setCachePolicy(HttpCachePolicy.Cache_Policy_UseALL);
		zoneAdapter = new WeiBoAdapterV6(this);
		// The offset is the list's header count, which onItemClick subtracts to turn list
		// positions into adapter indexes.
		zoneAdapter.setOffset(mListView.getHeaderViewsCount());
		mListView.setAdapter(zoneAdapter);

		mListView.setOnItemClickListener((OnItemClickListener) MyZoneActivity.this);

		boolean pauseOnScroll = false; // or true
		boolean pauseOnFling = true; // or false
		// Image loading is paused during flings but not during slow scrolls; the wrapped listener
		// still receives the scroll events.
		PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), pauseOnScroll, pauseOnFling,
				new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {

					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
						// Shows the tab from row 2 on and hides it at row 1 or above; the
						// visibility checks stop it from being set again on every scroll event.
						if (firstVisibleItem >= 2 && stayOnTopTabView.getVisibility() == View.INVISIBLE) {
							stayOnTopTabView.setVisibility(View.VISIBLE);
						} else if (firstVisibleItem <= 1 && stayOnTopTabView.getVisibility() == View.VISIBLE) {
							stayOnTopTabView.setVisibility(View.INVISIBLE);
						}
					}
				});
	
		mRefreshListView.setOnScrollListener(listener);
	}

	/**
	 * Copies the account's counts, images and room state into the header.
	 */
	private void showInfToView() {
		showFragmentInfToView(account);
		mFavoriteCount.setText(account.favoriteCount);
		mFansCount.setText(account.fans_count);
		mFollowCount.setText(account.follow_count);
		mHeChangCount.setText(account.invite_count);
		if (!TextUtils.isEmpty(account.picturesCover)) {
			ImageLoader.getInstance().displayImage(account.picturesCover, (ImageView) mZoneHead.findViewById(R.id.zone_pic_image), ImageUtil.getDefaultOption());
		}
		if (!TextUtils.isEmpty(account.homeImage)) {
			ImageLoader.getInstance().displayImage(account.homeImage, (ImageView) mZoneHead.findViewById(R.id.zone_top_image),
					ImageUtil.getNoDefaultOption());
		}
		// With a room, its picture and the "my room" label show; without one, the not-opened label
		// shows, and onClick makes the same null test to choose between sharing the room and
		// creating it.
		if (account.mRoom != null) {
			if (!TextUtils.isEmpty(account.mRoom.pic_mid)) {
				ImageLoader.getInstance().displayImage(account.mRoom.pic_mid, (ImageView) findViewById(R.id.zone_creat_room_image),
						ImageUtil.getDefaultOption());
			}
			mCreateRoomText.setText(R.string.zone_room_my);
		} else {
			mCreateRoomText.setText(R.string.zone_room_noopen_my);
		}

	}

	/**
	 * Empties the post list and shows only the login image; onResume and refreshView undo this
	 * once the session has a real account.
	 */
	private void showAnonymousToView() {
		if (weiBoList != null) {
			weiBoList.clear();
		}

		noLoginIV.setVisibility(View.VISIBLE);
		findViewById(R.id.head_back).setVisibility(View.GONE);
		mRefreshListView.setVisibility(View.GONE);
	}

	/**
	 * Only the false case acts, stopping the pull-to-refresh spinner.
	 */
	private void showLoading(boolean show) {
		if (!show) {
			mRefreshListView.onRefreshComplete();
		}
	}

	/**
	 * For a signed-in session it shows the list and, when NetWorkUtil.NO_NETWORK is false, forces
	 * a full reload that clears the adapter first.
	 */
	private void refreshView() {
		if (Session.getCurrentAccount().isAnonymous()) {
			showAnonymousToView();
		} else {
			noLoginIV.setVisibility(View.GONE);
			if (mRefreshListView.getVisibility() != View.VISIBLE) {
				mRefreshListView.setVisibility(View.VISIBLE);
			}
			if (!Session.getCurrentAccount().isAnonymous() && !NetWorkUtil.NO_NETWORK) {
				doAPI(true);
			}

		}
	}

	/**
	 * Each result stops the spinner and dismisses the loading dialog, then picks a toast by the
	 * request's API key before redrawing the header.
	 */
	private SimpleRequestListener accountListener = new SimpleRequestListener() {

		@Override
		public void onRequestFinished(RequestObj rObj) {
			KShareUtil.dismissAlerDialog(loadingDialog);
			mRefreshListView.onRefreshComplete();
			if (rObj.getAPIKey() == APIKey.APIKey_Modify_MyFace) {
				// A face change reloads everything through refreshView, which calls doAPI(true).
				refreshView();
				Toaster.showLong(MyZoneActivity.this, R.string.success_edituser);
			} else if (rObj.getAPIKey() == APIKey.APIKEY_UploadUserAlbums) {
				accountAlbums.getUserAlbums();
				Toaster.showLong(MyZoneActivity.this, R.string.success_upload_pic);
			} else if (rObj.getAPIKey() == APIKey.APIKEY_Modify_UserZoneHomePic) {
				Toaster.showLong(MyZoneActivity.this, R.string.success_upload_home_pic);
				// Points homeImage at the uploaded local file, so the showInfToView below loads it
				// from disk rather than over the network.
				account.homeImage = "file://" + account.uploadImg;
			}
			showInfToView();
		}

		@Override
		public void onRequestFailed(RequestObj rObj) {
			mRefreshListView.onRefreshComplete();
			Toaster.showLong(MyZoneActivity.this, ContextError.getErrorString(rObj.getErrno(), rObj.getErrObj()));
			// Failed requests are also passed to processToken.
			processToken(rObj);
			KShareUtil.dismissAlerDialog(loadingDialog);
			if (rObj.getAPIKey() == APIKey.APIKey_Modify_MyFace) {
				Toaster.showLong(MyZoneActivity.this, R.string.fail_edituser);
			} else if (rObj.getAPIKey() == APIKey.APIKEY_UploadUserAlbums) {
				Toaster.showLong(MyZoneActivity.this, R.string.fail_upload_pic);
			} else if (rObj.getAPIKey() == APIKey.APIKEY_Modify_UserZoneHomePic) {
				Toaster.showLong(MyZoneActivity.this, R.string.fail_upload_home_pic);
			}
		}
	};

	/**
	 * On success the photo label shows the album count, for example "3" for three albums.
	 */
	private SimpleRequestListener albumListener = new SimpleRequestListener() {

		@Override
		public void onRequestFinished(RequestObj rObj) {
			KShareUtil.dismissAlerDialog(loadingDialog);
			mPhotoCount.setText(String.valueOf(accountAlbums.albums.size()));

		}

		@Override
		public void onRequestFailed(RequestObj rObj) {
			KShareUtil.dismissAlerDialog(loadingDialog);

		}

	};

	private void doAPI() {
		doAPI(false);
	}

	/**
	 * The account and album requests use Cache_Policy_UseCacheWhenFailed, so a network failure
	 * falls back to cached data. Posts are refetched only when the list has no uid yet, isNew is
	 * set, or the uid changed; a plain onResume for the same user leaves paging as it is.
	 */
	private void doAPI(boolean isNew) {

		ULog.d(TAG, "doAPI");

		// A "-1" uid is replaced by the session's current account before any request is sent.
		if ("-1".equals(account.uid)) {
			account = Session.getCurrentAccount();
		}
		account.setCachePolicy(HttpCachePolicy.Cache_Policy_UseCacheWhenFailed);
		ULog.d(TAG, "isCache: Cache_Policy_UseCacheWhenFailed");
		account.setListener(accountListener);
		account.refresh();

		accountAlbums.setListener(albumListener);
		accountAlbums.setCachePolicy(HttpCachePolicy.Cache_Policy_UseCacheWhenFailed);
		accountAlbums.getUserAlbums();

		if (TextUtils.isEmpty(weiBoList.uid) || isNew || !weiBoList.uid.equals(account.uid)) {
			if (isNew) {
				// Only a forced refresh empties the adapter before the new first page arrives.
				zoneAdapter.clearItem();
			}
			weiBoList.reset();
			weiBoList.uid = account.uid;
			weiBoList.setListener(weibosListener);
			weiBoList.getNew();
		}
	}

	/**
	 * Results of both the first page and later pages arrive here; weiBoList.isMore tells them
	 * apart.
	 */
	private SimpleRequestListener weibosListener = new SimpleRequestListener() {

		@Override
		public void onRequestFinished(RequestObj rObj) {
			showLoading(false);
			KShareUtil.dismissAlerDialog(loadingDialog);
			ULog.d(TAG, "weibosListener onRequestFinished");
			ULog.d(TAG, "count: " + weiBoList.getMySendList().size());
			if (!weiBoList.isMore) {
				// First page: when it holds at least as many posts as the adapter (say 20 against
				// 10), the adapter is emptied before the page is inserted at index 0.
				if (weiBoList.getMySendList().size() >= zoneAdapter.getCount()) {
					zoneAdapter.clearItem();
				}
				zoneAdapter.addItem(0, weiBoList.getMySendList());
			} else {
				// A later page with no posts shows the no-more toast; otherwise its posts are
				// appended.
				if (weiBoList.getMySendList().size() == 0) {
					Toaster.showShort(MyZoneActivity.this, R.string.listview_no_more);
				}
				zoneAdapter.addItem(weiBoList.getMySendList());
			}
			zoneAdapter.notifyDataSetChanged();

			// A ComScrollViewOnTouch handler is attached only when the list has rows; an empty
			// list gets none.
			if (zoneAdapter.getCount() == 0) {
				mListView.setOnTouchListener(null);
			} else {
				mListView.setOnTouchListener(new ComScrollViewOnTouch());
			}

		}

		@Override
		public void onRequestFailed(RequestObj rObj) {
			showLoading(false);
			KShareUtil.dismissAlerDialog(loadingDialog);
			processToken(rObj);
			Toaster.showLong(MyZoneActivity.this, ContextError.getErrorString(rObj.getErrno(), rObj.getErrObj()));
		}

		@Override
		public void onRequestCancel(RequestObj rObj) {
			showLoading(false);
		}
	};

	/**
	 * Opens the chat room for this account, titled with its full name.
	 */
	private void entrySmsPage() {
		SmsList list = new SmsList(SmsList.SmsListType.MyToPeopleList, account.uid);
		list.mNickname = account.getFullName();
		SmsChatRoomActivity.launch(this, list);
	}

	/**
	 * Dispatches clicks by view id. Most entries need a signed-in session, and a count of null or
	 * "0" shows a toast instead of opening an empty list.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zone_creat_room_btn:
			if (account.mRoom != null) {
				LiveRoomShareObject.launch(this, account.mRoom);
			} else {
				EditRoomActivity.launch(this);
			}
			break;
		case R.id.zone_pic_btn:
			if (!Session.getCurrentAccount().isAnonymous()) {
				// An empty album list shows a toast; a non-empty one opens the image list for the
				// album account's uid.
				if (accountAlbums.albums.size() == 0 && !account.isAnonymous()) {
					Toaster.showLongAtCenter(MyZoneActivity.this, "该用户暂时未有相册..");
				} else if (accountAlbums.albums.size() > 0 && !account.isAnonymous()) {
					ImageListActivity.launch(this, accountAlbums.uid);
				}
			}

			break;

		case R.id.zone_fans_btn:
			if (!Session.getCurrentAccount().isAnonymous()) {
				if (account.fans_count == null || account.fans_count.equals("0")) {
					Toaster.showLongAtCenter(MyZoneActivity.this, "还没有粉丝");
				} else {
					com.garretra.kshare.requestobjs.UserList list = new com.garretra.kshare.requestobjs.UserList(
							com.garretra.kshare.requestobjs.UserList.UserListType.Fans);
					list.uid = account.uid;
					list.mTitle = "粉丝";
					UserListSimpleActivity.launch(this, list);
					// Opening the fans list clears the fans badge.
					updateNotify(0);
				}
			}

			break;

		case R.id.zone_follow_btn:
			if (!Session.getCurrentAccount().isAnonymous()) {
				if (account.follow_count == null || account.follow_count.equals("0")) {
					Toaster.showLongAtCenter(MyZoneActivity.this, "该用户还没有关注");
				} else {
					com.garretra.kshare.requestobjs.UserList list = new com.garretra.kshare.requestobjs.UserList(
							com.garretra.kshare.requestobjs.UserList.UserListType.Follows);
					list.uid = account.uid;
					list.mTitle = "关注";
					UserListSimpleActivity.launch(this, list);
				}
			}

			break;
		case R.id.zone_hechang_btn:
			if (!Session.getCurrentAccount().isAnonymous()) {
				// Null, empty or zero invite counts show a toast instead of the duet list.
				if (account.invite_count == null || "".equals(account.invite_count) || Integer.parseInt(account.invite_count) == 0) {
					Toaster.showLongAtCenter(MyZoneActivity.this, "无合唱邀请..");
				} else {
					com.garretra.kshare.requestobjs.WeiBoList weibos = new com.garretra.kshare.requestobjs.WeiBoList(
							com.garretra.kshare.requestobjs.WeiBoList.WeiBoListType.ListPeopleHeChang);
					weibos.uid = account.uid;
					weibos.mTitle = "合唱";
					WeiBoListSimpleActivity.launch(this, weibos, null);
				}
			}

			break;
		// No break: tapping the gift notice hides it and then runs the gift-button case as well.
		case R.id.zone_gift_notify_layout:
			zone_gift_notify_layout.setVisibility(View.GONE);
		case R.id.zone_gift_btn:
			GiftActivity.launch(this,account);
			// Opening the gift page clears the gift badge.
			updateGiftNotify(0);
			break;
		case R.id.zone_favorite_btn:
			if (account.favoriteCount == null || account.favoriteCount.equals("0")) {
				Toaster.showLongAtCenter(MyZoneActivity.this, "该用户还没有收藏");
			} else {
				com.garretra.kshare.requestobjs.WeiBoList weibos = new com.garretra.kshare.requestobjs.WeiBoList(
						com.garretra.kshare.requestobjs.WeiBoList.WeiBoListType.MyFavorite, 20);
				weibos.uid = account.uid;
				weibos.mTitle = "收藏";
				WeiBoListSimpleActivity.launch(this, weibos, null);
			}

			break;

		case R.id.zone_blacklist_btn:
			UserList list = new UserList(UserListType.BlackList);
			list.uid = account.uid;
			list.mTitle = "黑名单";
			SimpleUserListActivity.launch(this, list, false);
			break;

		case R.id.head_title:
			// 回到顶部
			if (zoneAdapter.getCount() > 0) {
				mListView.setSelection(0);
			}
			break;
		case R.id.head_back:
			ZoneChargeCrashActivity.launch(this,account);
			break;
		case R.id.zone_head_right:
			if(!Session.getCurrentAccount().isAnonymous()) {
				// Builds the level page URL: a configured URL, else the fallback, gets uid
				// appended with "&" if it already has a "?", otherwise with "?", then a
				// URL-encoded sig from the session token.
				String url = UrlConfig.urlForApiKey(APIKey.APIKey_Level_UserDetail);
				if (TextUtils.isEmpty(url)) {
					url = USER_LEVER_DETAIL;
				}
				if (url.indexOf("?")>0) {
					url += "&uid="+Session.getCurrentAccount().uid;
				} else {
					url += "?uid="+Session.getCurrentAccount().uid;
				}
				// If encoding throws, the page opens without the sig parameter.
				try {
					url += ("&sig=" + URLEncoder.encode(Session.getCurrentAccount().mToken,"UTF-8"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				SimpleWebView.launch(MyZoneActivity.this, "我的等级", url);
			} 
			break;
		case R.id.zone_tv_no_login:
			LoginByThirdActivity.launch(this);
			break;
		case R.id.head_refresh:
			refreshView();
			break;
		case R.id.head_right_message:
			if (!Session.getCurrentAccount().isAnonymous())
				entrySmsPage();
			break;
		default:
			break;
		}
	}

	/**
	 * Menu indexes follow the my_zone_room_item array: 0 shares the account's room, 1 opens the
	 * room editor.
	 */
	private class RoomListAlertSelected implements OnAlertSelectId {

		@Override
		public void onClick(int whichButton) {
			switch (whichButton) {
			case 0:
				LiveRoomShareObject.launch(MyZoneActivity.this, account.mRoom);
				break;
			case 1:
				EditRoomActivity.launch(MyZoneActivity.this);
				break;

			default:
				break;
			}
		}

	}

	/**
	 * 显示弹出项
	 * 
	 */
	private void showRoomEntryList() {
		// Builds the room menu from the my_zone_room_item array, whose order must match
		// RoomListAlertSelected's indexes.
		MMAlert.showAlertListView(this, getResources().getString(R.string.please_select), getResources().getStringArray(R.array.my_zone_room_item), null,
				true, new RoomListAlertSelected());
	}

	/**
	 * For EDIT_ACCOUNT with data, the returned account replaces the current one and the header is
	 * redrawn.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case EDIT_ACCOUNT:
			if (data != null) {
				Account resultAccount = (Account) data.getExtras().getSerializable("callBackAccount");
				account = resultAccount;
				showInfToView();
			}
			break;
		}
	}

	/**
	 * Each resume reloads from the session's current account, so changes made in other screens
	 * show up here.
	 */
	@Override
	public void onResume() {
		super.onResume();

		ULog.i(TAG, "onResume");
		if (Session.getCurrentAccount().isAnonymous()) {
			showAnonymousToView();
		} else {
			noLoginIV.setVisibility(View.GONE);
			findViewById(R.id.head_back).setVisibility(View.VISIBLE);
			mRefreshListView.setVisibility(View.VISIBLE);
			account = Session.getCurrentAccount();
			// Keeps the album account on the same uid before doAPI sends the album request.
			accountAlbums.uid = account.uid;
			doAPI();
			showNotify();
		}
	}

	/**
	 * Posts a message to mUIHandler, so callers outside the UI thread can update views through it.
	 */
	private void handleMessage(int what, int arg1, int arg2) {
		if (mUIHandler != null) {
			Message message = mUIHandler.obtainMessage();
			message.what = what;
			message.arg1 = arg1;
			message.arg2 = arg2;
			mUIHandler.sendMessage(message);
		}
	}

	/**
	 * Any "LOGIN" broadcast triggers a reload through NOTIFY_LONGIN.
	 */
	private class LoginBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			handleMessage(NOTIFY_LONGIN, 0, 0);
		}
	}

	/**
	 * Skipped while isRunningInBg is set; otherwise posts the fans and gift badge counts and shows
	 * the gift notice only for a positive gift count.
	 */
	@Override
	public void showNotify() {
		if (!isRunningInBg) {
			Session.NotifyCount notifyCount = Session.getSharedSession().getNotifyNum();
			handleMessage(NOTIFY_COUNT_FANS, notifyCount.notifyFans, 0);

			handleMessage(NOTIFY_COUNT_GIFTS, notifyCount.notifyRecevingGift, 0);
			// Guards against a call made before initUIWidget has looked up the view.
			if (zone_gift_notify_layout != null) {
				if (notifyCount.notifyRecevingGift > 0) {
					zone_gift_notify_layout.setVisibility(View.VISIBLE);
				} else {
					zone_gift_notify_layout.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Clears the session's fans count and broadcasts "update_notify_broadcast" so badge holders can
	 * refresh.
	 */
	public void updateNotify(int update) {
		Session.getSharedSession().getNotifyNum().notifyFans = 0;
		sendBroadcast(new Intent("update_notify_broadcast"));
	}

	/**
	 * Zeroes the session's received-gift count and sends the same update broadcast as
	 * updateNotify.
	 */
	public void updateGiftNotify(int update) {
		Session.getSharedSession().getNotifyNum().notifyRecevingGift = 0;
		sendBroadcast(new Intent("update_notify_broadcast"));
	}

	/**
	 * Both pull-down callbacks do a full refresh through refreshView.
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		refreshView();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		refreshView();
	}

	/**
	 * Loads the next page with Cache_Policy_UseCacheWhenFailed; the result comes back through
	 * weibosListener. Without more data it shows a toast and stops the spinner.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		if (weiBoList != null) {
			weiBoList.setCachePolicy(HttpCachePolicy.Cache_Policy_UseCacheWhenFailed);
			if (weiBoList.hasMoreData()) {
				weiBoList.getNextPage();
			} else {
				Toaster.showShort(MyZoneActivity.this, R.string.listview_no_more);
				showLoading(false);
			}
		}
	}

	/**
	 * weiBoList holds the paged posts; zoneAdapter renders them below the list headers.
	 */
	private WeiBoList weiBoList;
	private WeiBoAdapterV6 zoneAdapter;

	/**
	 * Handles a delete request: shows the progress dialog on start and dismisses it on every
	 * outcome. Only when errno equals -1000 is isdeleted checked; any other errno is shown as an
	 * error toast.
	 */
	private class WeiboDeleteListener implements RequestListener {

		@Override
		public void onRequestStarted(RequestObj rObj) {
			if (dialog != null) {
				dialog.show();
			}
		}

		@Override
		public void onRequestFinished(RequestObj rObj) {
			if (dialog != null) {
				dialog.dismiss();
			}

			WeiBo weibo = (WeiBo) rObj;

			if (weibo.getErrno() != -1000) {
				KShareUtil.showToast(MyZoneActivity.this, ContextError.getErrorString(weibo.getErrno(), rObj.getErrObj()));
			} else {
				if (weibo.isdeleted) {
					updateAdapterAfterDelete(weibo);
					KShareUtil.showToast(MyZoneActivity.this, getResources().getString(R.string.delete_weibo_ok));
				} else {
					KShareUtil.showToast(MyZoneActivity.this, getResources().getString(R.string.delete_weibo_fail));
				}

			}
		}

		@Override
		public void onRequesting(RequestObj rObj) {

		}

		@Override
		public void onRequestFailed(RequestObj rObj) {
			if (dialog != null) {
				dialog.dismiss();
			}
			if (rObj.getErrno() != -1000) {
				KShareUtil.showToast(MyZoneActivity.this, ContextError.getErrorString(rObj.getErrno(), rObj.getErrObj()));
			} else {
				KShareUtil.showToast(MyZoneActivity.this, getResources().getString(R.string.delete_weibo_fail));
			}
		}

		@Override
		public void onRequestCancel(RequestObj rObj) {
			if (dialog != null) {
				dialog.dismiss();
			}
			KShareUtil.showToast(MyZoneActivity.this, getResources().getString(R.string.delete_weibo_fail));
		}

	}

	/**
	 * Searches the adapter's list for the first post with the same tid, removes it, and refreshes
	 * the list only when something was removed.
	 */
	private void updateAdapterAfterDelete(WeiBo weibo) {

		if (weibo != null) {
			boolean isdelete = false;
			for (int i = 0;i < zoneAdapter.getList().size();i ++) {
				if (zoneAdapter.getList().get(i).tid.equals(weibo.tid)) {
					isdelete = true;
					zoneAdapter.getList().remove(i);
					break;
				}
			}

			if (isdelete) {
				zoneAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Holds the post between showing the confirm dialog and the positive click.
	 */
	WeiBo deleteWeiBo = null;
	private ProgressLoadingDialog dialog;

	/**
	 * The local dialog here is the confirm fragment, separate from the dialog field used as the
	 * delete progress indicator.
	 */
	private void showDeleteWeiBoDialog(WeiBo weibo) {
		deleteWeiBo = weibo;
		MyDialogFragment dialog = (MyDialogFragment) MyDialogFragment.createBuilder(this, getSupportFragmentManager()).setTitle("确定删除？").setMessage("您确定删除该歌曲吗？")
				.setNegativeButtonText(R.string.cancel).setPositiveButtonText(R.string.ok).show();
		dialog.setISimpleDialogListener(new ISimpleDialogListener() {

			@Override
			public void onPositiveButtonClicked(int requestCode) {
				if (deleteWeiBo != null) {
					deleteWeiBo.isdeleted = true;
					deleteWeiBo.setListener(new WeiboDeleteListener());
					deleteWeiBo.deleteWeibo();
				}
			}

			@Override
			public void onNegativeButtonClicked(int requestCode) {

			}
		});
	}

	/**
	 * Menu indexes follow the my_topic_item array: 0 plays the post, 1 opens the share sheet, 2
	 * asks to delete.
	 */
	private class AlertSelected implements OnAlertSelectId {
		private WeiBo weibo;
		private int posttion;

		public AlertSelected(WeiBo weibo, int position) {

			this.weibo = weibo;
			this.posttion = position;
		}

		@Override
		public void onClick(int whichButton) {
			switch (whichButton) {
			case 0:
				PlayerActivity.launch(MyZoneActivity.this, weibo);
				break;
			case 1:
				OnekeyShare key = new OnekeyShare(weibo, MyZoneActivity.this);
				key.setShowTitle(false);
				key.show();
				break;
			case 2:
				showDeleteWeiBoDialog(weibo);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 显示弹出项
	 * 
	 */
	private void showDeleteItemClick(WeiBo weibo, int position) {
		// Builds the post menu from the my_topic_item array, whose order must match
		// AlertSelected's indexes.
		MMAlert.showAlertListView(this, getResources().getString(R.string.please_select), getResources().getStringArray(R.array.my_topic_item), null, true,
				new AlertSelected(weibo, position));
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// Converts the list position to an adapter index: with an offset of 2, position 2 maps to
		// item 0, header positions go negative, and footer positions reach the count, so both are
		// ignored.
		position = position - zoneAdapter.getOffset();
		if (position < 0 || position >= zoneAdapter.getCount()) {
			return;
		}
		Object obj = zoneAdapter.getItem(position);
		if (obj instanceof WeiBo) {
			WeiBo weibo = (WeiBo) obj;
			showDeleteItemClick(weibo, position);
		}
	}
}
