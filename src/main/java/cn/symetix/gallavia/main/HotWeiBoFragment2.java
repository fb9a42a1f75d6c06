/*
 * Shows a pull-to-refresh list of hot feed entries, topped by an auto-sliding ad banner and, when
 * the server sends one, a featured room header. Loading is chained: the room list request, on
 * success, starts the user list request, which then starts the first feed page and the ad request.
 * The feed result rebuilds the adapter with room and user cards inserted. Views are inflated once
 * in onCreate and handed back on every onCreateView. Timing events build up in one shared
 * TimeEventList across the load phases and are posted once, on the first onStop.
 */
package cn.symetix.gallavia.main;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.adapter.GuangChangADVItemAdapter;
import cn.symetix.gallavia.room.livehall.BaseFragment;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.umeng.JingxuanRecoder;
import cn.symetix.gallavia.utils.ImageLoaderUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.GuangChangList;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.RoomList;
import com.garretra.kshare.requestobjs.RoomUserList;
import com.garretra.kshare.requestobjs.ScreenAd;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.TimeEvent;
import com.garretra.kshare.requestobjs.TimeEventList;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.requestobjs.WeiBoList;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.AutoSlideGallery;
import com.garretra.kshare.widget.PullToRefreshBase;
import com.garretra.kshare.widget.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

/**
 * Listens to its own feed list request, to pull gestures on the list and to clicks on the refresh
 * buttons of the room and user cards.
 */
public class HotWeiBoFragment2 extends BaseFragment implements PullToRefreshBase.OnRefreshListener2, RequestObj.RequestListener, View.OnClickListener {

	private final String TAG = HotWeiBoFragment2.class.getSimpleName();

	/**
	 * Bundle key under which the list type is saved and restored across recreation.
	 */
	private static final String KEY_CONTENT = "type";

	private PullToRefreshListView mHotRefreshListView;
	private ListView mHotListView;
	private WeiBoList mWeiBoList;
	private HotWeiboForJingxuanAdapter mAdapter;
	/**
	 * Default used when newInstance receives a null type and no saved state overrides it.
	 */
	private WeiBoList.WeiBoListType mWeiBoListType = WeiBoList.WeiBoListType.HotRecordToday;

	private View roomHeaderView;
	private RoomList mHotRooms;
	private RoomUserList mHotUsers;
	private ImageLoader  loader      = ImageLoaderUtil.getInstance();
	DisplayImageOptions options = ImageUtil.getDefaultPlayerImageAminOption(2);

	/**
	 * True only for a fresh install's first visit; it adds the m_entry open and close events.
	 */
	private boolean isFirstUse = false;
	/**
	 * True from onCreate until the first feed success or feed failure, so the error and ok events
	 * go under m_first; room and user failures leave it set.
	 */
	private boolean isFirstLoad = false;
	/**
	 * Chooses whether later ok and error events are filed as m_pulldown or m_pullup.
	 */
	private boolean isPullDown = true;

	private TimeEventList mTimeEventList = new TimeEventList();

	public static HotWeiBoFragment2 newInstance(WeiBoList.WeiBoListType type) {
		HotWeiBoFragment2 fragment = new HotWeiBoFragment2();
		if (type != null) {
			fragment.mWeiBoListType = type;
		}
		return fragment;
	}

	/**
	 * With true, a "new_install" flag makes isFirstUse true unless "has_first_page" is already
	 * stored; without it, "has_first_page" is simply stored. With false, called from onStop, the
	 * flag is stored and isFirstUse cleared, so on a fresh install only the first visit gets the
	 * entry events.
	 */
	private void flagFirstUse(boolean isFirstin) {
		if (isFirstin) {
			if (PreferencesUtils.loadPrefBoolean(KShareApplication.getInstance(), "new_install", false)) {
				isFirstUse = !PreferencesUtils.loadPrefBoolean(KShareApplication.getInstance(), "has_first_page", false);
			}else{
				PreferencesUtils.savePrefBoolean(KShareApplication.getInstance(), "has_first_page", true);
			}
		}else {
			PreferencesUtils.savePrefBoolean(KShareApplication.getInstance(), "has_first_page", true);
			isFirstUse = false;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Restored in onCreate so a recreated fragment keeps the same list type.
		outState.putSerializable(KEY_CONTENT, mWeiBoListType);
	}
        
	@Override 
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		// Must run before the check below, because it is what sets isFirstUse.
		flagFirstUse(true);
		if (isFirstUse) {
			mTimeEventList.addEvent(new TimeEvent("m_entry", "open", ""));
		}
		isFirstLoad = true;
		mTimeEventList.addEvent(new TimeEvent("m_first", "open", ""));
		if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT)) {
			mWeiBoListType = (WeiBoList.WeiBoListType) savedInstanceState.getSerializable(KEY_CONTENT);
		}
		// The view tree is built here, once per instance, so that initView and the requests
		// started below can reach the list before onCreateView runs.
		container = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.public_pulllistview_v3, null);
				
		initView(container);
		if (mWeiBoList == null) {
			// First page of 20 entries; on this first load a failed network call falls back to the
			// cached copy.
			mWeiBoList = new WeiBoList(mWeiBoListType, 20);
			mWeiBoList.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseCacheWhenFailed);
			useCache = true;
		}
		mWeiBoList.setListener(this);
		// Starts the load chain: rooms, then users, then feed and ads.
		initDataHotRoom();
    } 
    
	private ViewGroup container;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Returns the container built in onCreate and ignores the inflater, so the same views come
		// back each time.
		return this.container;
	}
	@Override
	public void onDestroyView() {
	     super.onDestroyView();
	     // The same container is returned on the next onCreateView, and Android will not add a
	     // view that still has a parent, so it is detached here.
	     ViewGroup parent = (ViewGroup) container.getParent();
	      if(parent != null){
	         parent.removeView(container);
	          }
	    }

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		ULog.d(TAG, "setUserVisibleHint: " + isVisibleToUser);
		setAllViewHolderStatus(isVisibleToUser);
		if(isVisibleToUser){
			ULog.out("ScreenAd.setUserVisibleHint:showIfNeeded");
			// Each time the page becomes visible to the user, it may show a full-screen ad.
			ScreenAd.showIfNeeded(getContext());
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		setAllViewHolderStatus(true);
	}

	@Override
	public void onStop() {
		super.onStop();
		if (isFirstUse) {
			mTimeEventList.addEvent(new TimeEvent("m_entry", "close", ""));
		}
		// hasPushEvents makes the events post only on the first stop of this instance; later stops
		// add nothing under m_first.
		if (!hasPushEvents && mTimeEventList.size() > 0) {
			mTimeEventList.addEvent(new TimeEvent("m_first", "close", ""));
			hasPushEvents = true;
			mTimeEventList.postEvents();
		}
		setAllViewHolderStatus( false );
		// Runs after the m_entry close event is recorded, since it clears isFirstUse.
		flagFirstUse(false);
	}

	protected void initView(ViewGroup view) {
		mHotRefreshListView = (PullToRefreshListView) view.findViewById(R.id.public_items_listview);
		mHotRefreshListView.setOnRefreshListener(this);
		mHotListView = mHotRefreshListView.getRefreshableView();
		mHotListView.setDividerHeight(0);
		// Reaching the last item loads the next page, the same as a pull-up gesture.
		mHotRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				onPullUpToRefresh();
			}
		});
		mAdapter = new HotWeiboForJingxuanAdapter(getActivity(),mWeiBoListType);
		mHotListView.setAdapter(mAdapter);
	    mHeadBannerView = LayoutInflater.from(getActivity()).inflate(R.layout.public_adv_head, null);
	    initHeadADVView(mHeadBannerView);
		mHotListView.addHeaderView(mHeadBannerView);
	}
	private boolean useCache = false;
	private View         mHeadBannerLayout;
	private View         mHeadBannerView;
	private AutoSlideGallery advSlideGallery = null;
	private GuangChangADVItemAdapter advItemsAdapter = null;
	private static final String KEY_ADV = "adv";
	/**
	 * Width and height handed to the banner adapter.
	 */
	private static final float WIDTH = 320f;
	private static final float HEIGHT = 90f;
	
	private void initHeadADVView(View headView) {
		mHeadBannerLayout = headView.findViewById(R.id.headbanner_top_layout);
		// The banner stays hidden until an ad group with at least one item arrives.
		mHeadBannerLayout.setVisibility(View.GONE);
		advSlideGallery = (AutoSlideGallery) headView.findViewById(R.id.advs_gallery);
		advSlideGallery.setDelay(5000);
		advSlideGallery.setAutoSlide(true);
		advSlideGallery.setCanOnTouchEvent(true);
		headView.findViewById(R.id.advs_pos_fi).setVisibility(View.GONE);
		advItemsAdapter = new GuangChangADVItemAdapter(getActivity(), WIDTH, HEIGHT, false);
		advItemsAdapter.setCirculation(true);
		advItemsAdapter.setCanOnTouchEvent(true);
		advSlideGallery.setAdapter(advItemsAdapter);
		advSlideGallery.setOnItemClickListener(advItemsAdapter);
	}
	private GuangChangList mGuangChangList;
	/**
	 * Acts only when getErrno() returns -1000; every group whose mType equals "adv" ignoring case
	 * is applied, and since each call clears the adapter, the last match wins.
	 */
	private void updateAdData(GuangChangList list) {
		if (list.getErrno() == -1000) {
			GuangChang chang = null;
			for (int i = 0; i < list.mGuangChangs.size(); i++) {
				chang = list.mGuangChangs.get(i);
				if (chang.mType.equalsIgnoreCase(KEY_ADV)) {
					initAdData(chang);
				}
			}
		}
	}
	
	private void initAdData(GuangChang chang) {
		// A null or empty group hides the banner and leaves its old items in place.
		if (chang == null || chang.itemList.size() == 0) {
			mHeadBannerLayout.setVisibility(View.GONE);
			return;
		}
		mHeadBannerLayout.setVisibility(View.VISIBLE);
		advItemsAdapter.clearItem();
		advItemsAdapter.addItem(chang.itemList);
		// A single ad does not auto-slide; cancel then start restarts the timer for the new items.
		if (chang.itemList.size() == 1) {
			this.advSlideGallery.setAutoSlide(false);
		} else {
			this.advSlideGallery.setAutoSlide(true);
		}
		advSlideGallery.cancelAutoSlide();
		advSlideGallery.startAutoSlide();
	}

	/**
	 * Header height is five eighths of the screen width; for a width of 1080 that gives 1080*5/8 =
	 * 675, multiplying first so integer division loses less.
	 */
	public void addRoomHeadView(){
		roomHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.item_hot_room_first_jingxuan, null);
		roomHeaderView.setVisibility(View.VISIBLE);

		TextView tv_title = (TextView)roomHeaderView.findViewById(R.id.tv_micnt_num_01);
		tv_title.setVisibility(View.VISIBLE);

		RelativeLayout rl_image = (RelativeLayout) roomHeaderView.findViewById(R.id.hot_item_01);
		rl_image.setBackgroundResource(R.drawable.default_room_touxiang);
		ViewGroup.LayoutParams params = rl_image.getLayoutParams();
		params.height =  UIUtil.getInstance().getmScreenWidth() *5/8;
		rl_image.setLayoutParams(params);

		mHotListView.addHeaderView(roomHeaderView);
	}

	/**
	 * Fills the header with the top room's title, picture, online count, mic count and status; a
	 * tap opens that room.
	 */
	private void initDataToRoomHeadView(String titleText,final Room topRoom){
		TextView tv_name = (TextView) roomHeaderView.findViewById(R.id.tv_name);
		tv_name.setText(titleText);

		ImageView image = (ImageView) roomHeaderView.findViewById(R.id.hot_item_image_01);
		loader.displayImage(topRoom.pic_mid, image, options);

		TextView  tv_onlusers = (TextView) roomHeaderView.findViewById(R.id.hot_item_num_01);
		tv_onlusers.setText(""+topRoom.onlineusers);
		TextView  tv_micnt_num = (TextView) roomHeaderView.findViewById(R.id.tv_micnt_num_01);
		tv_micnt_num.setText(topRoom.micnt);

		ImageView icon_musictype = (ImageView) roomHeaderView.findViewById(R.id.hot_item_type_01);
		TextView tv_status = (TextView) roomHeaderView.findViewById(R.id.tv_status_01);
		TextView tv_room_micnt = (TextView) roomHeaderView.findViewById(R.id.tv_room_type_01);
		showRoomType(topRoom, icon_musictype, tv_status);

		roomHeaderView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LiveRoomShareObject.launch(getContext(), topRoom);
			}
		});
	}

	/**
	 * Later checks override earlier text: the status starts as the accompaniment name; a long-mic
	 * room showing "直播中" becomes "聊天中", a non-long-mic room showing "未知" gets the phone
	 * accompaniment text, and a Multi_Mic room with either name ends as "聊天中". Without a mic user,
	 * the status depends on whether any mics exist.
	 */
	private void showRoomType(Room room, ImageView icon_musictype, TextView tv_status) {
		if (room != null && icon_musictype != null && tv_status != null) {
			icon_musictype.setVisibility(View.VISIBLE);
			if (room.micUser != null && room.micUser.mBanzou != null) {
				tv_status.setText("在唱:" + room.micUser.mBanzou.name);
				if (room.isLongMic()  && "直播中".equals(room.micUser.mBanzou.name)) {
					tv_status.setText("聊天中");
				}
				if (!room.isLongMic()  && "未知".equals(room.micUser.mBanzou.name)) {
					tv_status.setText("在唱:手机伴奏");
				}
				if (room.mOnMicMediaType == Room.RoomOnMicMediaType.Multi_Mic && ("直播中".equals(room.micUser.mBanzou.name) || "未知".equals(room.micUser.mBanzou.name))) {
					tv_status.setText("聊天中");
				}
			} else {
				if (room.mics.size() == 0) {
					tv_status.setText("无人唱歌");
				} else {
					tv_status.setText("聊天中");
				}
			}
			// Audio rooms hide the type icon; the other listed types show their own icon, and any
			// other type leaves it visible unchanged.
			switch (room.mOnMicMediaType) {
				case Audio:
					icon_musictype.setVisibility(View.GONE);
					break;
				case Multi_Mic:
					icon_musictype.setVisibility(View.VISIBLE);
					icon_musictype.setImageResource(R.drawable.icon_online_mic);
					break;
				case Video:
					icon_musictype.setVisibility(View.VISIBLE);
					icon_musictype.setImageResource(R.drawable.icon_online_video);
					break;
				case Multi_Call:
					icon_musictype.setVisibility(View.VISIBLE);
					icon_musictype.setImageResource(R.drawable.multi_call);
					break;
				default:
					break;
			}

		}
	}

	public void removeRoomHeadView(){
		if(this.roomHeaderView != null){
			mHotListView.removeHeaderView(roomHeaderView);
			// Cleared so the next top room makes addRoomHeadView inflate a new header.
			this.roomHeaderView = null;
		}
	}

	/**
	 * Reached only from the user list's success callback, so the room and user lists are loaded by
	 * the time the feed result builds the cards. The ad list never uses the cache.
	 */
	protected void initData() {
		mWeiBoList.getNew();
		mGuangChangList = new GuangChangList(GuangChangList.GuangChangListType.HOT_ROOM_PAGE_AD);
		mGuangChangList.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_NeverUseCache);
		mGuangChangList.setListener(new SimpleRequestListener() {
			@Override
			public void onRequestFinished(RequestObj request) {
				super.onRequestFinished(request);
				updateAdData((GuangChangList) request);
			}
		});
		mGuangChangList.refresh();
	}


	/**
	 * mHotRooms is reused, but its listener is replaced on each call. Success updates the top-room
	 * header and moves on to users; failure stops the spinner, updates the empty view and logs a
	 * "room" error, so the chain ends there and the feed is not requested.
	 */
	protected void initDataHotRoom() {
		if(this.mHotRooms == null) {
			mHotRooms = new RoomList(RoomList.RoomListType.JingXuanHot);
			mHotRooms.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseCacheWhenFailed);
		}
		mHotRooms.setListener(new SimpleRequestListener() {
			@Override
			public void onRequestFinished(RequestObj request) {
				ULog.out("jingxuan.initDataHotRoom.iscache:" + request.isCache());
				// Tells the adapter whether a header room is present, before the header is added
				// or removed.
				mAdapter.setHasTopRoom(mHotRooms.topRoom != null);

				if(mHotRooms.topRoom == null){
					if(roomHeaderView != null){
						removeRoomHeadView();
					}
				}
				else {
					if(roomHeaderView == null) {
						addRoomHeadView();
					}
					initDataToRoomHeadView(mHotRooms.toptitle, mHotRooms.topRoom);
				}

				initDataHotUser();
			}

			@Override
			public void onRequestFailed(RequestObj request) {
				mHotRefreshListView.onRefreshComplete();
				updateNoResultView();
				TimeEventRequestError("room");
			}
		});

		mHotRooms.refreshPage();

		ULog.d(TAG, "initDataHotRoom: " + isFirstLoad);
	}

	/**
	 * Same pattern as initDataHotRoom: success moves on to the feed and ads through initData, and
	 * failure ends the chain with a "user" error.
	 */
	public void initDataHotUser() {
		if (this.mHotUsers == null) {
			mHotUsers = new RoomUserList(RoomUserList.UserListType.JingXuanHot);
			mHotUsers.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseCacheWhenFailed);
		}
		mHotUsers.setListener(new SimpleRequestListener() {
			@Override
			public void onRequestFinished(RequestObj request) {
				ULog.out("jingxuan.initDataHotUser.iscache:" + request.isCache());
				ULog.out("initDataHotUser:"+mHotUsers.getList());
				initData();
			}

			@Override
			public void onRequestFailed(RequestObj request) {
				mHotRefreshListView.onRefreshComplete();
				updateNoResultView();
				TimeEventRequestError("user");
			}
		});
		mHotUsers.refreshPage();
	}

	// 统计失败的请求
	private void TimeEventRequestError(String remark) {
		// Failures before the first feed result count as m_first; after that, the last gesture
		// picks pull-down or pull-up.
		if (isFirstLoad) {
			mTimeEventList.addEvent(new TimeEvent("m_first", "error", remark));
		} else {
			if (isPullDown) {
				mTimeEventList.addEvent(new TimeEvent("m_pulldown", "error", remark));
			}else {
				mTimeEventList.addEvent(new TimeEvent("m_pullup", "error", remark));
			}
		}
	}
	// 统计成功的请求
	private void TimeEventRequestOK() {
		if (isFirstLoad) {
			mTimeEventList.addEvent((new TimeEvent("m_first", "ok", "")));
			// Only a success ends the first-load phase here; onRequestFailed ends it for feed
			// failures.
			isFirstLoad = false;
		} else {
			if (isPullDown) {
				mTimeEventList.addEvent(new TimeEvent("m_pulldown", "ok", ""));
			} else {
				mTimeEventList.addEvent(new TimeEvent("m_pullup", "ok", ""));
			}
		}
	}

	/**
	 * Loads into a separate list so mHotRooms is untouched until new data arrives, then copies it
	 * into mHotRooms in place and redraws only the room card. A result served from cache leaves
	 * the refresh animation running; a non-cached result, a failure or a cancel stops it.
	 */
	protected void refreshHotRoom(final ImageView iv_refresh) {
		final RoomList roomList = new RoomList(RoomList.RoomListType.JingXuanHot);
		roomList.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseCacheWhenFailed);
		ULog.out("refreshHotRoom");
		roomList.setListener(new SimpleRequestListener() {
			@Override
			public void onRequestFinished(RequestObj request) {
				if(mHotRooms != null && mHotRooms.getList() != null){
					mHotRooms.clear();
					mHotRooms.getList().addAll(roomList.getList());

					mAdapter.refreshRoomCard();

					if (!roomList.isCache()) {
						cancelRefreshAnim(iv_refresh);
					}
					ULog.out("refreshHotRoom.onRequestFinished");
				}
			}

			@Override
			public void onRequestFailed(RequestObj request) {
				KShareUtil.showToastJsonStatus(KShareApplication.getInstance(), request);
				cancelRefreshAnim(iv_refresh);
			}

			@Override
			public void onRequestCancel(RequestObj request) {
				cancelRefreshAnim(iv_refresh);
			}
		});

		roomList.refreshPage();
	}

	/**
	 * Same flow as refreshHotRoom for the user card.
	 */
	public void refreshHotUser(final ImageView iv_refresh) {
		final RoomUserList userList = new RoomUserList(RoomUserList.UserListType.JingXuanHot);
		userList.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseCacheWhenFailed);
		ULog.out("refreshHotUser");
		userList.setListener(new SimpleRequestListener() {
			@Override
			public void onRequestFinished(RequestObj request) {
				if(mHotUsers != null && mHotUsers.getList() != null){
					mHotUsers.clear();
					mHotUsers.getList().addAll(userList.getList());

					mAdapter.refreshUserCard();

					if (!userList.isCache()) {
						cancelRefreshAnim(iv_refresh);
					}
					ULog.out("refreshHotUser.onRequestFinished");
				}
			}

			@Override
			public void onRequestFailed(RequestObj request) {
				KShareUtil.showToastJsonStatus(KShareApplication.getInstance(), request);
				cancelRefreshAnim(iv_refresh);
			}

			@Override
			public void onRequestCancel(RequestObj request) {
				cancelRefreshAnim(iv_refresh);
			}
		});

		userList.refreshPage();
	}

	/**
	 * Cancels the animation 100 ms later on the view's own queue, and checks again then, since the
	 * animation may be gone by that time.
	 */
	private void cancelRefreshAnim(final ImageView iv_refresh) {
		if (iv_refresh != null) {
			iv_refresh.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (iv_refresh != null && iv_refresh.getAnimation() != null) {
						iv_refresh.getAnimation().cancel();
					}
				}
			}, 100);
		}
	}

	/**
	 * Set on the first onStop that posts events, so they are posted at most once.
	 */
	boolean hasPushEvents = false;

	
	@Override
	public void onRequestStarted(RequestObj request) {
		
	}

	@Override
	public void onRequesting(RequestObj request) {
		
	}

	@Override
	public void onRequestFinished(RequestObj request) {
		ULog.out("jingxuan.initData.iscache:" + request.isCache());
        // The refresh indicator is closed 300 ms later, not at once.
        new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mHotRefreshListView.onRefreshComplete();
			}
		}, 300);

		// When withrecommend is 1, the first entry is taken off the list; for a first page of 20,
		// 19 become list items and the removed one is pinned with addTop.
		if(mWeiBoList.withrecommend==1){
			WeiBo weiBo1 = mWeiBoList.getList().remove(0);
			if(mWeiBoList.isMore){
				mAdapter.addItem(mWeiBoList.getList());
			}
			else{
				mAdapter.clearItem();
				mAdapter.addItem(mWeiBoList.getList());
				mAdapter.addRoomCard(mHotRooms.roomtitle,mHotRooms.getList(),this);
				mAdapter.addUserCard(mHotUsers.hotUserTitle,mHotUsers.getList(),this);
				mAdapter.addTop(weiBo1);
			}
		}
		else {
			if (mWeiBoList.isMore) {
				mAdapter.addItem(mWeiBoList.getList());
			} else {
				mAdapter.clearItem();
				mAdapter.addItem(mWeiBoList.getList());
				mAdapter.addRoomCard(mHotRooms.roomtitle,mHotRooms.getList(),this);
				mAdapter.addUserCard(mHotUsers.hotUserTitle,mHotUsers.getList(),this);
			}
		}
		
		// Run after the adapter changes, so the empty view reflects the new count.
		updateNoResultView();
		// 时间统计
		TimeEventRequestOK();
	}
	
	@Override
	public void onRequestFailed(RequestObj request) {
	        new Handler().postDelayed(new Runnable() {

	            @Override
	            public void run() {
	                mHotRefreshListView.onRefreshComplete();
                    }
                }, 300);
		KShareUtil.showToastJsonStatus(KShareApplication.getInstance(), request);
		updateNoResultView();
		// 时间统计
		TimeEventRequestError("weibo");
		// A feed failure also ends the first-load phase, so later events count as pull-down or
		// pull-up.
		isFirstLoad = false;
	}

	
	@Override
	public void onRequestCancel(RequestObj request) {
		
	}

	/**
	 * Forces pull-down mode and shows the refreshing header before starting the same reload as a
	 * user pull.
	 */
	@Override
	public void refreshData() {
		MobclickAgent.onEvent(getActivity(), "UIsongListJingXuan");
		ULog.d(TAG, "refreshData: " + isFirstLoad);
		if (mHotRefreshListView != null) {
			mHotRefreshListView.mCurrentMode = PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH;
			mHotRefreshListView.setRefreshingInternal(true);
			onPullDownToRefresh();
		}
	}
	
	/**
	 * Pull-down restarts the whole chain (rooms, users, then feed and ads), not just the feed.
	 */
	@Override
	public void onPullDownToRefresh() {
		if (mWeiBoList == null) {
			return;
		}
                isPullDown = true;

		mTimeEventList.addEvent(new TimeEvent("m_pulldown", "begin", ""));
		initDataHotRoom();

		JingxuanRecoder.on_refresh(getContext(),true);
	}

	/**
	 * Pull-up fetches only the next feed page, always from the network; with no more data it shows
	 * a toast and closes the indicator.
	 */
	@Override
	public void onPullUpToRefresh() {
		if (mWeiBoList == null) {
			return;
		}
                isPullDown = false;

		if (mWeiBoList.hasMoreData()) {
			// 时间统计
			mTimeEventList.addEvent(new TimeEvent("m_pullup", "begin", ""));
			// This policy stays on mWeiBoList, so later page requests skip the cache as well.
			mWeiBoList.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_NeverUseCache);
			mWeiBoList.getNextPage();

			JingxuanRecoder.on_refresh(getContext(),false);
		} else {
			Toaster.showShort(getActivity(), R.string.listview_no_more);
			mHotRefreshListView.onRefreshComplete();
		}
	}

    /**
     * An empty adapter shows a network-error panel whose tap restarts the pull-down chain; its
     * listener is set again on each call.
     */
    private void updateNoResultView() {
        if (this.mAdapter != null && this.mAdapter.getCount() == 0) {
            container.findViewById(R.id.no_result_layout).setVisibility(View.VISIBLE);
            container.findViewById(R.id.no_result_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mHotRefreshListView.setRefreshing(true);
                    onPullDownToRefresh();
                }
            });
            ((ImageView) container.findViewById(R.id.no_result_icon)).setImageResource(R.drawable.btn_no_network);
            ((TextView) container.findViewById(R.id.no_result_text_tip)).setText("网络出问题了，点击重连");
        } else {
            container.findViewById(R.id.no_result_layout).setVisibility(View.GONE);
        }
    }

	@Override 
    public void onPause() { 
        super.onPause();
        ULog.d("TimeEventList", "onPause");
        if (mHotRefreshListView != null) {
            // Closes any refresh indicator still showing when the page is paused.
            mHotRefreshListView.onRefreshComplete();
        }
    } 
    
    @Override 
    public void onResume() { 
        super.onResume(); 
		ULog.out("ScreenAd.onResume:showIfNeeded");
		// Resuming can show a full-screen ad, as visibility changes do.
		ScreenAd.showIfNeeded(getContext());
    }

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	public void startUmeng() {
		super.startUmeng();
		MobclickAgent.onPageStart("精选界面");
	}

	@Override
	public void endUmeng() {
		super.endUmeng();
		MobclickAgent.onPageEnd("精选界面");
	}

	@Override
	public void startUmengEvent() {
		super.startUmengEvent();
		MobclickAgent.onEvent(getActivity(), "UIsongListJingXuan");
	}

	private void setAllViewHolderStatus(boolean flag) {
	}

	/**
	 * Handles the refresh buttons in the room and user cards, which the adapter got this fragment
	 * as listener for. The button's tag picks the card; an empty tag does nothing, and other tags
	 * only start the animation.
	 */
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.ll_refresh) {
			String refreshTag = (String) view.getTag();
			if (!TextUtils.isEmpty(refreshTag)) {
				ImageView iv_refresh = ((ImageView) view.findViewById(R.id.iv_refresh));
				if (iv_refresh != null && iv_refresh.getAnimation() != null) {
					iv_refresh.getAnimation().startNow();
				}

				switch (refreshTag) {
					case "%splitter_room%":
						refreshHotRoom(iv_refresh);
						break;
					case "%splitter_user%":
						refreshHotUser(iv_refresh);
						JingxuanRecoder.on_user_refresh(getContext());
						break;
				}
			}
		}
	}
}
