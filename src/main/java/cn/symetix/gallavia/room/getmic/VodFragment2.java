/*
 * Shows a song-finding page: a header with an ad gallery and four shortcut buttons, and a
 * pull-to-refresh list of songs from a Channel search. onCreateView inflates the layout, then
 * initView wires the views and initData starts both requests. Channel results arrive through this
 * fragment's own RequestListener methods. The home-page list uses vodHomePageListener, and its
 * first refresh is posted 500 ms later. The public flags, copied from the Intent by goOldSingPage
 * before the push, gate navigation: while isNeedPaimaiToast is true, each guarded action shows a
 * toast and stops. Pulling down refreshes both sources, and pulling up pages the Channel.
 */
package cn.symetix.gallavia.room.getmic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.adapter.GuangChangADVItemAdapter;
import cn.symetix.gallavia.adapter.SongLoadingListAdapter;
import cn.symetix.gallavia.main.BanzouCategoryActivity;
import cn.symetix.gallavia.songstudio.DownloadedSongFragmentActivity;
import cn.symetix.gallavia.songstudio.HeChangFragmentActivity;
import cn.symetix.gallavia.songstudio.SearchSongActivity;
import cn.symetix.gallavia.utils.RoomUtil;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.requestobjs.Channel;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.GuangChangList;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.AutoSlideGallery;
import com.garretra.kshare.widget.FlowIndicator;
import com.garretra.kshare.widget.PullToRefreshBase;
import com.garretra.kshare.widget.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class VodFragment2 extends Fragment implements
		PullToRefreshBase.OnRefreshListener2, RequestObj.RequestListener,
		View.OnClickListener {
	private static final String TAG = "VodFragment";

	// 广告视图控件
	private View mHeadBannerLayout = null;
	private View mHeadView = null;
	private View mFooterView = null;
	private View mListViewHeadTitle = null;

	/**
	 * Holds the same songs that are added to mSongAdapter, cleared and filled together in
	 * onRequestFinished.
	 */
	private List<Song> mSongList = new ArrayList<Song>();
	private SongLoadingListAdapter mSongAdapter;
	private Channel mChannel;
	private GuangChangList mVodGuangChangList = null;

	private PullToRefreshListView mRefreshListView;
	private ListView mListView;

	/** 分类 */
	private GuangChang mCategorys = null;// 带名字的元素
	private GuangChang mTopCategorys = null;// 顶部快捷元素

	/**
	 * These must be set before onCreateView. initView reads isPaimaiRoom once, and
	 * isNeedPaimaiToast is copied by value into both adapters, so later changes do not reach them.
	 */
	public boolean isNeedPaimaiToast = false;
	public boolean iscanPaimai = false;
	public boolean iscanVideoPaimai = false;
	public boolean isPaimaiRoom = false;
	private View paimaiBtn;
	private ViewGroup container;

	public String forbidreason = "";

	private AutoSlideGallery advSlideGallery = null;
	private FlowIndicator indicator = null;
	/**
	 * Stays 0 until initADV receives ad items, so the indicator starts empty.
	 */
	private int indicatorCount = 0;
	private GuangChangADVItemAdapter advItemsAdapter = null;
	/**
	 * onResume, retDowningNotify and retWorksNotify each skip their badge work while the matching
	 * button is null.
	 */
	public Button downing_notify_count;
	private Button works_notify_count;

	public static VodFragment2 newInstance() {
		VodFragment2 fragment = new VodFragment2();
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		MobclickAgent.onEvent(getActivity(), "UIsimpleLiveRoomActivitySong");

	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Rewritten as true on every view creation, not only the first.
		PreferencesUtils.savePrefBooleanWriteable(getActivity(), "is_paimai", true);
		// Inflated with a null parent, so the framework's container argument is unused. The
		// parameter is reassigned and stored in the field that onDestroyView detaches.
		container = (ViewGroup) LayoutInflater.from(getActivity()).inflate(
				R.layout.frag_room_diange, null);
		this.container = container;
		initView(container);
		initData();
		return container;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The layout has a parent only while it is attached. When it does, it is removed from that
		// parent.
		ViewGroup parent = (ViewGroup) container.getParent();
		if(parent != null){
			parent.removeView(container);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (downing_notify_count != null) {
			KShareUtil.setNumUpIcon(KShareApplication.downingSongCount,
					downing_notify_count);
		}
		if (works_notify_count != null) {
			KShareUtil.setNumUpIcon(KShareApplication.recordedSongCount,
					works_notify_count);
		}

		// Redraws existing rows on return without reloading; an empty adapter is left alone.
		if (mSongAdapter != null && mSongAdapter.getCount() > 0) {
			mSongAdapter.notifyDataSetChanged();
		}
		
		MobclickAgent.onPageStart("房间点歌界面");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("房间点歌界面");
	}

	/**
	 * Banner size given to GuangChangADVItemAdapter in initHeadADVView.
	 */
	private static final float WIDTH = 320;
	private static final float HEIGHT = 124;

	public static final int SCREEN_WIDTH = 640;
	public static final int ONE_ITEM_WIDTH = 960;
	public static final int ONE_ITEM_HEIGHT = 142;
	public static final int ITEM_WIDTH = 308;
	public static final int ITEM_HEIGHT = 160;
	public static final int TOP_ITEM_WIDTH = 90;


	/**
	 * The banner starts hidden and only initADV shows it, once ad items arrive.
	 */
	private void initHeadADVView(View headView) {
		mHeadBannerLayout = headView
				.findViewById(R.id.headbanner_top_layout);
		mHeadBannerLayout.setVisibility(View.GONE);
		advSlideGallery = (AutoSlideGallery) headView
				.findViewById(R.id.advs_gallery);
		indicator = (FlowIndicator) headView.findViewById(R.id.advs_pos_fi);
		indicator.setCount(indicatorCount);

		advItemsAdapter = new GuangChangADVItemAdapter(getActivity(), WIDTH,
				HEIGHT, false);
		advItemsAdapter.isNeedPaimaiToast = this.isNeedPaimaiToast;
		advSlideGallery.setAdapter(advItemsAdapter);
		advSlideGallery.setOnItemClickListener(advItemsAdapter);
		advSlideGallery
				.setOnItemSelectedListener(new GalleryOnItemSelectedListener());
	}

	private class GalleryOnItemSelectedListener implements
			AdapterView.OnItemSelectedListener {

		/**
		 * Keeps the indicator on the gallery's position; with an empty adapter it falls back to 0.
		 */
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			if (advItemsAdapter.getCount() != 0) {
				indicator.setSeletion(position);
			} else {
				indicator.setSeletion(0);
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/**
	 * Must run before initData, which uses mRefreshListView, mListView, mHeadView and
	 * mListViewHeadTitle assigned here.
	 */
	protected void initView(View aiv) {
		
		TextView tv_title = (TextView) aiv.findViewById(R.id.top_title_name);
		tv_title.setText(R.string.head_findsong);

		aiv.findViewById(R.id.top_btn_left_return).setOnClickListener(this);

		ULog.d("VodFragment", "initView");
		LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
		mHeadView = LayoutInflater.from(getActivity()).inflate(
				R.layout.vod_head_view_v9, null);

		// Needs mHeadView already inflated, since every shortcut is looked up inside it.
		initTopButtons();

		mFooterView = View
				.inflate(getContext(), R.layout.layout_no_more_data, null);
		
		mListViewHeadTitle = layoutInflater.inflate(R.layout.vod_item_title, null);
		
		mListViewHeadTitle.findViewById(R.id.vod_item_head_more).setVisibility(View.GONE);

		/******************************* 广告相关 **********************************/
		// 获取广告相关的View
		initHeadADVView(mHeadView);

		mRefreshListView = (PullToRefreshListView) aiv
				.findViewById(R.id.public_items_listview);
		mRefreshListView.setOnRefreshListener(this);
		// BOTH enables pull-down (onPullDownToRefresh) and pull-up (onPullUpToRefresh).
		mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

		mListView = mRefreshListView.getRefreshableView();
		
		
		aiv.findViewById(R.id.vod_search_layout).setOnClickListener(this);
		paimaiBtn = aiv.findViewById(R.id.room_paimai_button);
		// The paimai button is wired only when isPaimaiRoom is true; otherwise it stays hidden
		// with no listener.
		if(isPaimaiRoom){
			paimaiBtn.setVisibility(View.VISIBLE);
			paimaiBtn.setOnClickListener(this);
		}else{
			paimaiBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Each of the four shortcuts first calls isNeedPaimaiToast(), which shows the toast and aborts
	 * the click when the flag is set.
	 */
	private void initTopButtons() {

		mHeadView.findViewById(R.id.ll_geshou_parent).setOnClickListener(
				v -> {
					if (isNeedPaimaiToast()) {
						return;
					}
					MobclickAgent.onEvent(getActivity(), "UIuserSong");
					// Builds the singer-category entry by hand instead of taking it from server
					// data.
					GuangChang item = new GuangChang(true);
					item.mItem = new GuangChang.Item();
					item.mItem.url = "http://api.app.example/apiv5/category/addup.php?id=0&url=http%3A%2F%2Fapi.app.example%2Fapiv5%2Fcategory%2Fsub.php";
					item.mTitle = "歌手";
					cn.symetix.gallavia.songstudio.VodCategorySingerClassActivity.launch(getActivity(), item);
				});
		mHeadView.findViewById(R.id.ll_category_parent).setOnClickListener(
				v -> {
					if (isNeedPaimaiToast()) {
						return;
					}
					BanzouCategoryActivity.launch(getContext());
				}
		);
		mHeadView.findViewById(R.id.ll_yidian_parent).setOnClickListener(
				v -> {
					if (isNeedPaimaiToast()) {
						return;
					}
					MobclickAgent.onEvent(getActivity(), "UIyidianBanzou");
					// Zeroes the shared download count, redraws the header badge and broadcasts
					// the change before opening the downloaded list; with a count of 0 only the
					// launch happens.
					if (KShareApplication.downingSongCount > 0 && getActivity() != null) {
						KShareApplication.downingSongCount = 0;
						KShareUtil.setNumUpIcon(KShareApplication.downingSongCount, (TextView) mHeadView.findViewById(R.id.notify_count_middle_2));
						getActivity().sendBroadcast(new Intent("update_download_notify_broadcast"));
					}
					DownloadedSongFragmentActivity.launch(getActivity());
				}
		);
		mHeadView.findViewById(R.id.ll_hechang_parent).setOnClickListener(
				v -> {
					if (isNeedPaimaiToast()) {
						return;
					}
					MobclickAgent.onEvent(getActivity(), "UIaddHechang");
					HeChangFragmentActivity.launch(getActivity());
				}
		);
	}

	/**
	 * Order matters: both headers are added before setAdapter, because ListView on older Android
	 * versions rejects headers added after an adapter is set.
	 */
	protected void initData() {

		mSongAdapter = new SongLoadingListAdapter(getActivity(),
				Channel.ChannelType.Search, true);
		mSongAdapter.isNeedPaimaiToast = this.isNeedPaimaiToast;

		mChannel = new Channel(Channel.ChannelType.Search,
				Channel.ChannelSearchType.ByHotBanzou2);

		mChannel.setListener(this);
		mChannel.refresh();

		mVodGuangChangList = new GuangChangList(
				GuangChangList.GuangChangListType.VOD_HOME_PAGE_LIVE);
		// Lets the home-page request use any cached response.
		mVodGuangChangList.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseALL);

		mVodGuangChangList.setListener(vodHomePageListener);

		mRefreshListView.setRefreshing(true);

		mListView.addHeaderView(mHeadView);
		mListView.addHeaderView(mListViewHeadTitle);
		mListView.setAdapter(mSongAdapter);

		// new Handler() binds to the calling thread's looper, the main thread here, so the refresh
		// runs on it about 500 ms later.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				mVodGuangChangList.refresh();
			}
		}, 500);
	}

	/**
	 * A null or empty group hides the banner. With one item, auto-slide is off and the indicator
	 * is hidden. With three items, auto-slide is on and the indicator shows a count of 3 at
	 * selection 0. Sliding is cancelled before the items are swapped and restarted after.
	 */
	private void initADV(GuangChang banzouList) {
		if (banzouList == null || banzouList.itemList.size() == 0) {
			mHeadBannerLayout.setVisibility(View.GONE);
			return;
		}

		if (banzouList.itemList.size() == 1) {
			advSlideGallery.setAutoSlide(false);
		} else {
			advSlideGallery.setAutoSlide(true);
		}
		advSlideGallery.cancelAutoSlide();
		mHeadBannerLayout.setVisibility(View.VISIBLE);

		advItemsAdapter.clearItem();
		advItemsAdapter.addItem(banzouList.itemList);

		indicatorCount = banzouList.itemList.size();
		if (indicatorCount == 1) {
			indicator.setVisibility(View.GONE);
		} else {
			indicator.setVisibility(View.VISIBLE);
		}
		indicator.setCount(indicatorCount);
		indicator.setSeletion(0);

		advSlideGallery.startAutoSlide();
	}

	/**
	 * Kept separate from the fragment's own listener methods, so home-page results never reach the
	 * Channel handling in onRequestFinished. Each outcome except start ends the refresh spinner.
	 */
	private SimpleRequestListener vodHomePageListener = new SimpleRequestListener() {
		@Override
		public void onRequestFinished(RequestObj request) {
			mRefreshListView.onRefreshComplete();
			updateVodHome((GuangChangList) request);
		}

		@Override
		public void onRequestCancel(RequestObj request) {
			mRefreshListView.onRefreshComplete();
		}

		@Override
		public void onRequestFailed(RequestObj request) {
			mRefreshListView.onRefreshComplete();
		}

		@Override
		public void onRequestStarted(RequestObj request) {
		}
	};

	private void updateVodHome(GuangChangList list) {
		// Items are read only when getErrno() returns -1000; any other value leaves the banner and
		// categories as they were.
		if (list.getErrno() == -1000) {
			GuangChang advlist = null;

			for (int i = 0; i < list.mGuangChangs.size(); i++) {
				GuangChang item = list.mGuangChangs.get(i);
				// Type names compare case-insensitively, and the last "adv" group wins if there
				// are several.
				if (item.mType.equalsIgnoreCase("adv")) {
					advlist = item;
				} else if (item.mType.equalsIgnoreCase("square")) {
					// A "square" group with view type "0" fills mTopCategorys; any other view type
					// fills mCategorys.
					if (item.mViewType.equalsIgnoreCase("0")) {
						mTopCategorys = item;// 顶部元素
					} else {
						mCategorys = item;// 带名称的分类元素
					}
				}
			}

			// Passing null when no "adv" group came back makes initADV hide the banner.
			initADV(advlist);
		}
	}

	@Override
	public void onClick(View v) {
		// Back is never guarded and search is guarded. The paimai button skips the guard and
		// passes both flags and forbidreason to RoomUtil.iscanPaimai.
		switch (v.getId()) {
		case R.id.top_btn_left_return:
			getActivity().finish();
			break;
		case R.id.vod_search_layout:
			if (isNeedPaimaiToast()) {
				return;
			}
			SearchSongActivity
					.launch(getActivity(), true);
			break;
		case R.id.room_paimai_button:
			RoomUtil.iscanPaimai(getActivity(), iscanPaimai, iscanVideoPaimai, forbidreason);
			break;
		default:
			// Any other clicked view only shows the toast when the flag is set.
			if (isNeedPaimaiToast()) {
				return;
			}
			break;

		}
	}

	private void comRefreshComplate() {
		mRefreshListView.onRefreshComplete();
	}

	@Override
	public void onRequestStarted(RequestObj request) {
	}

	@Override
	public void onRequestFinished(RequestObj request) {
		comRefreshComplate();

		// Old items are cleared only when getList() is non-empty, then all of getList() is
		// appended. With an empty result the list keeps its previous songs.
		if (mChannel.getList().size() > 0) {
			mSongList.clear();
			mSongAdapter.clearItem();
		}
		mSongList.addAll(mChannel.getList());
		mSongAdapter.addItem(mChannel.getList());

		// The footer is removed before being added again so it never appears twice; it shows only
		// when hasMore is false.
		if (!mChannel.hasMore) {
			mListView.removeFooterView(mFooterView);
			mListView.addFooterView(mFooterView);
		} else {
			mListView.removeFooterView(mFooterView);
		}
	}

	/**
	 * Shows the toast as a side effect; a true return tells the caller to abort its action.
	 */
	public boolean isNeedPaimaiToast() {
		if(this.isNeedPaimaiToast){
			Toaster.showLong(getActivity(), R.string.toast_not_inmic);
			return true;
		}
		else{
			return false;
		}
	}

	@Override
	public void onRequestFailed(RequestObj request) {
		comRefreshComplate();

	}

	/**
	 * Ends the spinner on this callback too, as on finish, fail and cancel.
	 */
	@Override
	public void onRequesting(RequestObj request) {
		comRefreshComplate();

	}

	@Override
	public void onRequestCancel(RequestObj request) {
		comRefreshComplate();

	}

	@Override
	public void onPullDownToRefresh() {
		mVodGuangChangList.refresh();
		mChannel.refresh();
	}

	@Override
	public void onPullUpToRefresh() {
		if (mChannel.hasMore) {
			mChannel.more();
		} else {
			comRefreshComplate();
		}
	}

	/**
	 * Acts only when the count is positive, an activity is attached and the badge exists; it then
	 * zeroes the count, redraws the badge and broadcasts.
	 */
	public void retDowningNotify() {
		if (KShareApplication.downingSongCount > 0 && getActivity() != null
				&& downing_notify_count != null) {
			KShareApplication.downingSongCount = 0;
			KShareUtil.setNumUpIcon(KShareApplication.downingSongCount,
					downing_notify_count);
			getActivity().sendBroadcast(
					new Intent("update_download_notify_broadcast"));
		}

	}

	/**
	 * Same pattern for recordedSongCount, sending the same broadcast action as retDowningNotify.
	 */
	public void retWorksNotify() {
		if (KShareApplication.recordedSongCount > 0 && getActivity() != null
				&& works_notify_count != null) {
			KShareApplication.recordedSongCount = 0;
			KShareUtil.setNumUpIcon(KShareApplication.recordedSongCount,
					works_notify_count);
			getActivity().sendBroadcast(
					new Intent("update_download_notify_broadcast"));
		}
	}

}
