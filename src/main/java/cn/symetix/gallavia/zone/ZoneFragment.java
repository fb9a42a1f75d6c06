/*
 * Shows one user's zone page: a header with profile text, avatar, cover image and gift icon, a
 * paged list of that user's posts, and follow and mic-up reminder buttons. Each resume or refresh
 * runs doAPI, which refreshes the account; accountListener then redraws the header, reloads
 * albums, starts the post list the first time and asks for the relationship with the signed-in
 * user. weibosListener fills zoneAdapter page by page, fed by the scroll listener through
 * onPullUpToRefresh. relationlistener turns the relationship result into the follow and reminder
 * icons. The listeners share the account, weiBoList and userRelationship fields.
 */
package cn.symetix.gallavia.zone;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.dynamic.MessageActivity;
import cn.symetix.gallavia.room.gift.CarActivity;
import cn.symetix.gallavia.room.test.SimpleLiveRoomActivity;
import cn.symetix.gallavia.utils.ImageLoaderUtil;

import com.boelroy.arrowpopwindows.lib.ArrowPopWindows;
import com.ecloud.pulltozoomview.PullToZoomListViewEx;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.Session;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UserRelationship;
import com.garretra.kshare.requestobjs.WeiBoList;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;

public class ZoneFragment extends BaseZoneFragment {

	public static final String TAG = "ZoneActivity";

	/**
	 * Its icon shows four states, chosen in setFollowBtnStatu: blacked, mutual follow, not
	 * following, following one way.
	 */
	private ImageView mFollowBtn;
	/**
	 * Reminder toggle; it works only once the viewed user is followed, and its icon is set by
	 * switchWarnState.
	 */
	private ImageView iv_warn_btn;

	protected ListView mListView;


	/**
	 * Holds the viewed user's posts; its uid tells doAPI and accountListener whether the list was
	 * already loaded for this account.
	 */
	private WeiBoList weiBoList;

	/**
	 * Runs after account.refresh. The first post load happens here: the condition holds only while
	 * weiBoList.uid is empty, because a null or empty uid never equals a real account uid. The
	 * relationship query is skipped for anonymous or missing sessions.
	 */
	private SimpleRequestListener accountListener = new SimpleRequestListener() {
		@Override
		public void onRequestFinished(RequestObj rObj) {
			onRefreshComplete();
			showInfToView();
			accountAlbums.uid = account.uid;
			accountAlbums.setListener(albumListener);
			accountAlbums.getUserAlbums();
			ULog.d(TAG, "isCache: " + account.isCache());
			ULog.d(TAG, "account.city: " + account.city);

			if (TextUtils.isEmpty(weiBoList.uid)
					&& !account.uid.equalsIgnoreCase(weiBoList.uid)) {
				weiBoList.reset();
				weiBoList.uid = account.uid;
				weiBoList.setListener(weibosListener);
				weiBoList.getNew();
			}

			if (userRelationship != null && Session.getCurrentAccount() != null
					&& !Session.getCurrentAccount().isAnonymous()) {
				userRelationship.getRelationShipWithMe(account.uid);
			}

		}

		@Override
		public void onRequestFailed(RequestObj rObj) {
			Toaster.showLong(
					getActivity(),
					ContextError.getErrorString(rObj.getErrno(),
							rObj.getErrObj()));

			onRefreshComplete();
		}
	};

	/**
	 * A response with isMore false is a first page, so it replaces the adapter rows. A next page
	 * is appended, and an empty one also toasts that there is nothing more.
	 */
	private SimpleRequestListener weibosListener = new SimpleRequestListener() {
		@Override
		public void onRequestFinished(RequestObj rObj) {
			ULog.d(TAG, "weibosListener onRequestFinished");

			ULog.d(TAG, "count: " + weiBoList.getMySendList().size());
			ULog.d(TAG, "weiBoList.isMore: " + weiBoList.isMore);

			ULog.d(TAG, "zoneAdapter.getCount(): " + zoneAdapter.getCount());

			if (!weiBoList.isMore) {
				zoneAdapter.clearItem();
				zoneAdapter.addItem(0, weiBoList.getMySendList());
			} else {
				if (weiBoList.getMySendList().size() == 0) {
					Toaster.showShort(getActivity(), R.string.listview_no_more);
				}
				zoneAdapter.addItem(weiBoList.getMySendList());
			}

			zoneAdapter.notifyDataSetChanged();
		}

		@Override
		public void onRequestFailed(RequestObj rObj) {
			Toaster.showLong(
					getActivity(),
					ContextError.getErrorString(rObj.getErrno(),
							rObj.getErrObj()));
		}

		@Override
		public void onRequestCancel(RequestObj rObj) {
		}
	};


	private ImageView mSmsBtn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup view,
			Bundle savedInstanceState) {

		// The layout is inflated into the shared container field before super.onCreateView, so the
		// base class can find its views there.
		container = (ViewGroup) inflater.inflate(R.layout.frag_simple_zone_v3,
				null);
		super.onCreateView(inflater, view, savedInstanceState);
		// initData needs mListView and its header, so it runs only after the super call.
		initData();
		return container;
	}

	@Override
	public void onResume() {
		super.onResume();
		ULog.i(TAG, "onResume");
		mPullToZoomBase.setVisibility(View.VISIBLE);
		// The album request reads uid, so it is synced with the current account before doAPI.
		accountAlbums.uid = account.uid;
		doAPI();
	}

	@Override
	protected void initView(View container) {
		super.initView(container);
		mListView = ((PullToZoomListViewEx) mPullToZoomBase).getPullRootView();
		mListView.addHeaderView(mZoneHead);
		container.findViewById(R.id.head_back).setOnClickListener(this);

		container.findViewById(R.id.zone_head_more_btn).setOnClickListener(
				this);

		mZoneHead.findViewById(R.id.zone_my_btn_layout).setVisibility(
				View.GONE);
		mZoneHead.findViewById(R.id.zone_ta_btn_layout).setVisibility(
				View.VISIBLE);
		mZoneHead.findViewById(R.id.zone_ta_baojia_btn).setOnClickListener(
				this);

		mZoneHead.findViewById(R.id.zone_ta_hechang_btn).setOnClickListener(
				this);
		mZoneHead.findViewById(R.id.zone_ta_jiazu_btn).setOnClickListener(this);

		mZoneHead.findViewById(R.id.zone_ta_room_btn).setOnClickListener(this);

		mFollowBtn = (ImageView) container
				.findViewById(R.id.zone_head_follow_btn);
		iv_warn_btn=(ImageView)container.findViewById(R.id.iv_warn_btn);
		mSmsBtn = (ImageView) container.findViewById(R.id.zone_head_sms_btn);

		mFollowBtn.setOnClickListener(this);
		iv_warn_btn.setOnClickListener(this);
		mSmsBtn.setOnClickListener(this);
		iv_warn_btn.setVisibility(View.VISIBLE);		
		if (PreferencesUtils.loadPrefBoolean(getActivity(),
				"isFirst_show_zone", true)) {
			container.findViewById(R.id.zone_tuisong_tip).setVisibility(
					View.VISIBLE);
			container.findViewById(R.id.zone_tuisong_tip).setOnClickListener(
					this);
			PreferencesUtils.savePrefBoolean(getActivity(),
					"isFirst_show_zone", false);
		}
		mZoneHead.findViewById(R.id.zone_list_work_layout).setVisibility(
				View.VISIBLE);
		// the list's scroll goes on to the zoom view (its own listener) and asks for more at the last item
		final PullToZoomListViewEx zoom = (PullToZoomListViewEx) mPullToZoomBase;
		zoom.getPullRootView().setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {

					private int lastTotal = -1;

					@Override
					public void onScrollStateChanged(android.widget.AbsListView view, int state) {
						// Forwarding keeps the zoom header's own scroll handling, which setting
						// this listener would otherwise replace.
						zoom.onScrollStateChanged(view, state);
					}

					@Override
					public void onScroll(android.widget.AbsListView view, int first, int visible, int total) {
						zoom.onScroll(view, first, visible, total);
						if (total > 0 && first + visible == total) {
							if (total != lastTotal) {
								lastTotal = total;
								onPullUpToRefresh();
							}
						} else {
							lastTotal = -1;
						}
					}
				});
	}

	protected void initData() {
		showInfToView();
		weiBoList = new WeiBoList(WeiBoList.WeiBoListType.MyRelease);
		// The offset equals the list's header rows, so the adapter can map list positions in item
		// clicks to its own item indexes.
		zoneAdapter.setOffset(mListView.getHeaderViewsCount());
		mListView.setAdapter(zoneAdapter);
		mListView.setOnItemClickListener(zoneAdapter);

	}

	/**
	 * Returns early with no account. After a refresh it rewrites the gendered labels: gender 1
	 * uses "he", anything else "she".
	 */
	private void showInfToView() {

		if (account != null) {
			TextView hechangTV = (TextView) mZoneHead
					.findViewById(R.id.zone_hechang_text);
			TextView songsTV = (TextView) mZoneHead
					.findViewById(R.id.zone_my_songs_text);
			TextView mCreateRoomText = (TextView) mZoneHead
					.findViewById(R.id.zone_creat_room_text);
			if (account.gender == 1) {
				mCreateRoomText.setText("他的直播间");
				hechangTV.setText("他发起的合唱");
				songsTV.setText("个人作品");
			} else {
				mCreateRoomText.setText("她的直播间");
				hechangTV.setText("她发起的合唱");
				songsTV.setText("个人作品");
			}

			showInfoView(account);

			// An OutOfMemoryError from loading the avatar or cover image is swallowed with a gc
			// request, so the page still shows without them.
			try {
				ImageLoaderUtil
						.getInstance()
						.displayImage(account.face_original, mUserHead,ImageUtil.getOvaledCornerDefaultOption());
				if (!TextUtils.isEmpty(account.homeImage)) {
					ImageLoaderUtil.getInstance().displayImage(
							account.homeImage,
							(ImageView) mPullZoomImageView
									.findViewById(R.id.zone_top_image), ImageUtil.getNoDefaultOption());
				}
			} catch (OutOfMemoryError e) {
				System.gc();
			}

			if (account.gift != null) {
				ImageLoaderUtil.getInstance().displayImage(account.gift.icon,
						(ImageView) mZoneHead.findViewById(R.id.zone_ta_baojia_icon), ImageUtil.getDefaultOptionForGift());
			}
			iv_warn_btn.setVisibility(View.VISIBLE);
			// Created lazily and only once, bound to relationlistener; onClick and accountListener
			// use it afterwards.
			if (userRelationship == null) {
				userRelationship = new UserRelationship();
				userRelationship.setListener(relationlistener);

			}

		}
	}

	@Override
	public void refreshView() {
		if (mPullToZoomBase.getVisibility() != View.VISIBLE) {
			mPullToZoomBase.setVisibility(View.VISIBLE);
		}

		accountAlbums.uid = account.uid;
		// isNew true makes doAPI reset and refetch the post list even when it already belongs to
		// this user.
		doAPI(true);
	}

	private void doAPI() {
		doAPI(false);
	}

	private void doAPI(boolean isNew) {
		ULog.d(TAG, "doAPI");
		// Only a "-1" uid that did not come from a user info item is replaced by the session
		// account.
		if ("-1".equals(account.uid)
				&& account.mType != Account.AccountType.InfoItem) {
			account = Session.getCurrentAccount();// 如果用户id为－1，而不是继承自于user_info_item转场进入的,则账户id以会话id为准
		}

		account.setListener(accountListener);
		account.refresh();

		accountAlbums.setListener(albumListener);
		accountAlbums.getUserAlbums();

		// The feed is reset and refetched when a refresh was asked for or it holds another user's
		// uid.
		if (TextUtils.isEmpty(weiBoList.uid)
				|| (!isNew && weiBoList.uid.equalsIgnoreCase(account.uid))) {
			// list not loaded yet or already belongs to this user: no reload here
		} else if (TextUtils.isEmpty(weiBoList.uid)
				|| isNew
				|| !weiBoList.uid.equals(account.uid)) {
			weiBoList.reset();
			weiBoList.uid = account.uid;
			weiBoList.setListener(weibosListener);
			weiBoList.getNew();
		}
	}

	private void entrySmsPage() {
		MessageActivity.launch(getActivity(),  account);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			getActivity().finish();
			break;
		case R.id.head_title:
			if (zoneAdapter.getCount() > 0) {
				mListView.setSelection(0);
			}

			break;
		case R.id.zone_ta_room_btn:
		case R.id.zone_creat_room_btn:
			if (this.account.mRoom != null) {
				SimpleLiveRoomActivity.launch(getActivity(), this.account.mRoom);
			} else {
				// The toast says this user has not opened a show room.
				Toaster.showLong(getActivity(), "此用户未开启秀场");
			}
			break;
		case R.id.zone_ta_baojia_btn:
			CarActivity.launch(getActivity(), account);
			break;
		case R.id.zone_tuisong_tip:
			container.findViewById(R.id.zone_tuisong_tip).setVisibility(
					View.GONE);
			break;
		case R.id.iv_warn_btn:{
			// Anonymous sessions get the login prompt and return before userRelationship is used.
			if (Session.getCurrentAccount().isAnonymous()) {
				KShareUtil.tipLoginDialog(getActivity());
				return;
			}
			// Unfollowed users get a popup saying a follow is needed for the reminder. Otherwise
			// the current subscribing flag is flipped through the server, and relationlistener
			// redraws the icon.
			if (!userRelationship.isFollow) {
				showPopupwindow("关注之后才能打开上麦提醒");
				
			}else {
				if(userRelationship.subscribing) {
					userRelationship.unSubscribe(account.uid);
				}else {
					userRelationship.subscribe(account.uid);
				}
			}
			
			break;}
		case R.id.zone_head_more_btn:
			showPopupWindow();
			break;
		case R.id.head_refresh:
			refreshView();
			break;
		case R.id.head_right_message:
			if (Session.getCurrentAccount().isAnonymous()) {
				KShareUtil.tipLoginDialog(getActivity());
				return;
			} 
			entrySmsPage();
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	public void onPullUpToRefresh() {
		if (weiBoList != null) {
			// This is called once each time the last row comes into view with a new row count;
			// with no more pages it only toasts.
			if (weiBoList.hasMoreData()) {
				weiBoList.getNextPage();
			} else {
				Toaster.showShort(getActivity(), R.string.listview_no_more);
			}
		}
	}

	private SimpleRequestListener relationlistener = new SimpleRequestListener() {

		@Override
		public void onRequestFinished(RequestObj rObj) {
			// Closes the loading dialog on every relationship reply before the icons are redrawn.
			KShareUtil.dismissAlerDialog(loadingDialog);
			if(rObj.getAPIKey()== APIKey.APIKey_UserRelationship_SetFollow) {
				showPopupwindow("打开上麦提醒");
			}
			// A toast is shown only for replies to subscribe or unsubscribe calls; other replies
			// redraw the icon silently.
			if (rObj.getAPIKey() == APIKey.APIKey_USER_SUBSCRIBE || rObj.getAPIKey() == APIKey.APIKey_USER_UNSUBSCRIBE) {
				switchWarnState(userRelationship.isFollow, userRelationship.subscribing, true);
			} else {
				switchWarnState(userRelationship.isFollow, userRelationship.subscribing, false);
			}
			setFollowBtnStatu(userRelationship);
			// Clearing isFirst keeps the black-list check to one call. The activity is checked
			// because the reply can arrive after the page closes.
			if (isFirst && getActivity() != null
					&& !getActivity().isFinishing()) {
				isFirst = false;
				userRelationship.checkBlackWithMe(account.uid);
			}
		}

		@Override
		public void onRequestFailed(RequestObj rObj) {
			KShareUtil.dismissAlerDialog(loadingDialog);
			// Failures with errno -1000 get no toast.
			if (rObj.getErrno() != -1000)
				ToastUtils.show(getActivity(),
						ContextError.getErrorString(rObj.getErrno(),
								rObj.getErrObj()));
		}
	};

	// 刷新关注按钮
	private void setFollowBtnStatu(UserRelationship mUserRelationship) {
		// Branch order sets priority. Example: isBlacked true wins over any follow flags. isFollow
		// and isFollowed both true gives the mutual icon, isFollow false gives the follow icon,
		// and following without being followed back gives the unfollow icon.
		if (mFollowBtn != null) {
			if (mUserRelationship.getAPIKey() == APIKey.APIKey_UserBlack_Add) {
				Toaster.showLong(getActivity(), "拉黑成功");
			}
			if (mUserRelationship.getAPIKey() == APIKey.APIKey_UserBlack_Del) {
				Toaster.showLong(getActivity(), "解除拉黑成功");
				// After unblacking, the follow flag is forced false, so the button falls to the
				// follow icon.
				mUserRelationship.isFollow = false;
			}
			if (mUserRelationship.isBlacked) {
				mFollowBtn
						.setImageResource(R.drawable.dialog_zone_cancel_black_new);
			} else if (mUserRelationship.isFollow
					&& mUserRelationship.isFollowed) {
				mFollowBtn.setImageResource(R.drawable.dialog_zone_huxiang_follow_icon);
			} else if (!mUserRelationship.isFollow) {
				mFollowBtn
						.setImageResource(R.drawable.dialog_zone_flow_icon);
			} else {
				mFollowBtn
						.setImageResource(R.drawable.dialog_zone_unflow_icon);
			}

		}
	}

	// 刷新上麦提醒状态
	private void switchWarnState(boolean isFollow, boolean subscribing, boolean showToast) {
		// Without a follow, the icon shows as off whatever subscribing holds.
		if (isFollow) {
			if (subscribing) {
				iv_warn_btn
						.setImageResource(R.drawable.tuisong_has_zone);
				if (showToast) {
					ToastUtils.show(getActivity(), "已打开上麦提醒");
				}
			} else {
				iv_warn_btn
						.setImageResource(R.drawable.tuisong_uncan_zone);
				if (showToast) {
					ToastUtils.show(getActivity(), "已取消上麦提醒");
				}
			}
		} else {
			iv_warn_btn.setImageResource(R.drawable.tuisong_uncan_zone);
		}
	}
	
	/**
	 * The popup is anchored to the reminder button and closes itself after 2500 ms through a
	 * Handler on the calling thread's looper.
	 */
	private void showPopupwindow(String message) {
		final ArrowPopWindows pw = new ArrowPopWindows(getActivity(),
		R.layout.popup_window_subscribing,
		new ArrowPopWindows.OnViewCreateListener() {

			@Override
			public void onViewCreate(ViewGroup viewGroup) {
			}
			
		}, message);

		pw.show(iv_warn_btn, 3);
		Handler han = new Handler();
		han.postDelayed(new Runnable() {
			public void run() {
				pw.dismiss();
			}
		}, 2500);
	}
}
