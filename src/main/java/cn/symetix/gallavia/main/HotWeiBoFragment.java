/*
 * A pull-to-refresh list fragment that shows a paged, region-filtered list of WeiBo items from a
 * WeiBoList request object, and mirrors the first item into a separate header view. Loading is
 * lazy: initData builds the WeiBoList once, either from a GuangChang item or from a list type,
 * takes the region from shared preferences, and then shows held items or requests new ones.
 * Results come back through onRequestFinished, which appends pages, rebuilds the adapter after a
 * region change, or replaces items on refresh, then updates the header and empty view. A receiver
 * registered in onCreate and unregistered in onDestroy handles region selection, saves it and
 * reloads.
 */
package cn.symetix.gallavia.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.livehall.BaseFragment;
import cn.symetix.gallavia.ui.RegionSelectActivity;

import com.garretra.kshare.http.KHttpRequest.HttpCachePolicy;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.RequestObj.RequestListener;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.requestobjs.WeiBoList;
import com.garretra.kshare.requestobjs.WeiBoList.WeiBoListType;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.PullToRefreshBase.Mode;
import com.garretra.kshare.widget.PullToRefreshBase.OnLastItemVisibleListener;
import com.garretra.kshare.widget.PullToRefreshBase.OnRefreshListener2;
import com.garretra.kshare.widget.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

public class HotWeiBoFragment extends BaseFragment implements
		OnRefreshListener2, RequestListener {

	private final String TAG = HotWeiBoFragment.class.getName();
	private PullToRefreshListView mHotRefreshListView; // 下拉刷新
	private ListView mHotListView;
	private WeiBoList mWeiBoList;
	/**
	 * Stays HotRecordToday when newInstance gets null or the GuangChang factory is used.
	 */
	private WeiBoListType mWeiBoListType = WeiBoListType.HotRecordToday;
	private View headView;
	/**
	 * Together with a non-null guangchangItem this selects the WeiBoRankNew list in initData;
	 * either one alone falls back to the type-based list.
	 */
	private boolean isItem = false;
	private GuangChang.Item guangchangItem;
	/**
	 * Makes initData run once per instance, although onStart, setUserVisibleHint and the region
	 * receiver all call it.
	 */
	private boolean callInitData = false;
	private static final String KEY_CONTENT = "type";
	private static final String GUANGCHANGITEM = "guangchangItem";
	private static final String IS_ITEM = "isItem";
	public static HotWeiBoFragment newInstance(WeiBoListType type) {
		HotWeiBoFragment fragment = new HotWeiBoFragment();
		if (type != null) {
			fragment.mWeiBoListType = type;
		}
		return fragment;
	}

	/**
	 * Leaves mWeiBoListType at its default, which is still used to build the adapter.
	 */
	public static HotWeiBoFragment newInstance(GuangChang.Item item,
			boolean isItem) {
		HotWeiBoFragment fragment = new HotWeiBoFragment();
		fragment.guangchangItem = item;
		fragment.isItem = isItem;
		return fragment;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The factories set plain fields, not arguments, so these three values survive recreation
		// only through this bundle, read back in onCreate.
		outState.putSerializable(KEY_CONTENT, mWeiBoListType);
		outState.putSerializable(GUANGCHANGITEM, guangchangItem);
		outState.putBoolean(IS_ITEM, isItem);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ULog.out("fragment create:"+this.getClass().getSimpleName());
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			mWeiBoListType = (WeiBoListType) savedInstanceState
					.getSerializable(KEY_CONTENT);
		}
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(GUANGCHANGITEM)) {
			guangchangItem = (GuangChang.Item) savedInstanceState
					.getSerializable(GUANGCHANGITEM);
		}
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(IS_ITEM)) {
			isItem = savedInstanceState.getBoolean(IS_ITEM);
		}

		// The view is inflated once here rather than in onCreateView, so every onCreateView
		// returns the same container.
		container = (ViewGroup) getActivity().getLayoutInflater().inflate(
				R.layout.public_pulllistview_v3, null);
		initView(container);
		// Registered for the whole fragment lifetime, which pairs with the unregister in
		// onDestroy.
		getContext().registerReceiver(receiver,new IntentFilter("BROADCAST_REGION_SELECT_RESULT"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return this.container;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The reused container must leave its old parent before a later onCreateView can attach it
		// again.
		final ViewGroup parent = (ViewGroup) this.container.getParent();
		if (parent != null)
			parent.removeView(this.container);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getContext().unregisterReceiver(receiver);
	}
	private HotWeiboForJingxuanAdapter mAdapter;

	private ViewGroup container;

	protected void initView(ViewGroup parentView) {

		mHotRefreshListView = (PullToRefreshListView) parentView
				.findViewById(R.id.public_items_listview);
		mHotRefreshListView.setOnRefreshListener(this);
		mHotListView = mHotRefreshListView.getRefreshableView();
		mHotListView.setPadding(0, 0, 0, 0);
		// Reaching the last row goes through the same paging path as a pull-up.
		mHotRefreshListView
				.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						onPullUpToRefresh();
					}
				});
		// Both headers are added before setAdapter, which older Android versions require; the
		// region header sits above the item header.
		addRegionHeaderView();
		addHeaderView();
		mAdapter = new HotWeiboForJingxuanAdapter(getActivity(), mWeiBoListType);
		mHotListView.setAdapter(mAdapter);
	}

	private View regionHeadView;

	private void addRegionHeaderView() {
		regionHeadView = LayoutInflater.from(getActivity()).inflate(R.layout.header_home_gebang, null);
		String defaultString = "全国";
		// Reads the same "temp"/"lastRegion" entry the receiver writes, defaulting to "全国".
		SharedPreferences sp = getContext().getSharedPreferences("temp", 0);
		String lastRegion = sp.getString("lastRegion", defaultString);
		((TextView)regionHeadView.findViewById(R.id.tv_region)).setText(lastRegion);
		regionHeadView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RegionSelectActivity.launch(getContext());
			}
		});
		mHotListView.addHeaderView(regionHeadView);
	}

	/**
	 * The header stays hidden until adapterHeaderView has an item; its second slot is always
	 * hidden.
	 */
	private void addHeaderView() {
		headView = LayoutInflater.from(getActivity()).inflate(
				R.layout.item_hot_weibo_v4, null);
		headView.setVisibility(View.GONE);
		headView.findViewById(R.id.hot_item_02).setVisibility(View.GONE);
		ImageView imageView = ((ImageView) headView
				.findViewById(R.id.hot_item_image_01));
		imageView.setBackgroundResource(R.drawable.default_room_touxiang);
		TextView title = (TextView) headView
				.findViewById(R.id.hot_item_text_01);
		title.setMaxWidth(UIUtil.getInstance().getmScreenWidth() * 3 / 4);
		View view = headView.findViewById(R.id.hot_item_layout_top);
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// The top area is 5/8 of screen width tall, e.g. 675 px on a 1080 px screen, while the
		// title is capped at 3/4, i.e. 810 px.
		lp.height = UIUtil.getInstance().getmScreenWidth() * 5 / 8;
		view.setLayoutParams(lp);
		View list = headView.findViewById(R.id.hot_item_01);
		int padding = UIUtil.getInstance().dp2px(5f);
		list.setPadding(padding, 0, padding, 0);

		mHotListView.addHeaderView(headView);
	}

	protected void initData() {
		if (callInitData)
			return;

		callInitData = true;

		// A GuangChang item with isItem false falls to the type-based list; each branch creates
		// the list only if none exists.
		if (guangchangItem != null && isItem) {
			if (mWeiBoList == null) {
				mWeiBoList = new WeiBoList(WeiBoListType.WeiBoRankNew, 20,
						guangchangItem);
				// 需要缓存的类型
				mWeiBoList
						.setCachePolicy(HttpCachePolicy.Cache_Policy_UseALL);
				// Marks that the first result may come from cache, so the next refresh result
				// clears the adapter before inserting.
				useCache = true;
			}
		} else if (mWeiBoList == null) {
			mWeiBoList = new WeiBoList(mWeiBoListType, 20);
			// 需要缓存的类型
			mWeiBoList.setCachePolicy(HttpCachePolicy.Cache_Policy_UseALL);
			useCache = true;
		}
		// The region is read from preferences on every run, so the request uses the last saved
		// selection.
		mWeiBoList.setListener(this);
		SharedPreferences sp = getContext().getSharedPreferences("temp", 0);
		String lastRegion = sp.getString("lastRegion", "全国");
		mWeiBoList.region = lastRegion;
		// Items already held by the request object are shown without a request; otherwise getNew
		// fetches the first page of 20.
		if (mWeiBoList.getList().size() > 0) {
			mAdapter.addItem(mWeiBoList.getList());
		} else {
			mWeiBoList.getNew();
		}
	}

	@Override
	public void onRequestCancel(RequestObj obj) {
	}

	@Override
	public void onRequestStarted(RequestObj obj) {
	}

	private boolean useCache = false;

	@Override
	public void onRequesting(RequestObj obj) {
	}

	@Override
	public void onRequestFinished(RequestObj obj) {
		// Stops the refresh indicator after 300 ms on the thread that delivered the callback.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mHotRefreshListView.onRefreshComplete();
			}
		}, 300);
		// Three cases: a next page is appended; a region change gets a fresh adapter and the flag
		// is reset so later refreshes take the last case; a plain refresh inserts the new items at
		// the top.
		if (mWeiBoList.isMore) {
			mAdapter.addItem(mWeiBoList.getList());
		} else {
			if (mWeiBoList.isNewRegion) {
				mWeiBoList.isNewRegion = false;
				mAdapter = new HotWeiboForJingxuanAdapter(getActivity(), mWeiBoListType);
				mAdapter.addItem(0,mWeiBoList.getList());
				mHotListView.setAdapter(mAdapter);
			}else{
				// A refresh returning 20 items clears the old ones first, while one returning 5
				// after a network result keeps them and prepends the 5.
				if (mWeiBoList.getList().size() >= 8) {
					mAdapter.clearItem();
				}
				// A cached previous result is always cleared; useCache then records whether this
				// result came from cache for the next refresh.
				if (useCache) {
					mAdapter.clearItem();
				}
				// 下次刷新
				useCache = obj.isCache();
				mAdapter.addItem(0, mWeiBoList.getList());
			}
			
		}

		// The header mirrors the adapter's first item and is hidden when the adapter is empty.
		if (mAdapter.getList().size() > 0)
			adapterHeaderView(mAdapter.getList().get(0));
		else
			adapterHeaderView(null);
		
		updateNoResultView();
	}

	/**
	 * Binds the header with the adapter's own holder and showWeibo, so it looks like a list row.
	 */
	private void adapterHeaderView(final WeiBo weibo) {
		if (headView == null) {
			return;
		}
		if (weibo != null) {
			headView.setVisibility(View.VISIBLE);
			mAdapter.showWeibo(mAdapter.createHolder(headView, false), weibo);
		} else {
			headView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onRequestFailed(RequestObj obj) {
		// On failure the indicator is stopped in the same way, the request status is shown as a
		// toast, and an empty adapter gets the retry view.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mHotRefreshListView.onRefreshComplete();
			}
		}, 300);
		// 请求失败
		KShareUtil.showToastJsonStatus(getActivity(), obj);
		// 重试
		updateNoResultView();
	}

	@Override
	public void refreshData() {
		MobclickAgent.onEvent(getActivity(), "UIsongListBangDan");
		if (mHotRefreshListView != null) {
			// Sets pull-down mode and shows the refreshing state by code, with no user gesture,
			// before starting the refresh.
			mHotRefreshListView.mCurrentMode = Mode.PULL_DOWN_TO_REFRESH;
			mHotRefreshListView.setRefreshingInternal(true);
			onPullDownToRefresh();
		}
	}

	boolean isPullDown = false;

	@Override
	public void onPullDownToRefresh() {
		// Gestures before initData has run are ignored, since no request object exists yet.
		if (mWeiBoList == null) {
			return;
		}
		isPullDown = true;
		mWeiBoList.refreshRecorder();

	}

	@Override
	public void onPullUpToRefresh() {
		if (mWeiBoList == null) {
			return;
		}
		// Pages always bypass the cache; with no more data a toast is shown and the indicator
		// stops at once.
		if (mWeiBoList.hasMoreData()) {
			mWeiBoList
					.setCachePolicy(HttpCachePolicy.Cache_Policy_NeverUseCache);
			mWeiBoList.getNextPage();
		} else {
			Toaster.showShort(getActivity(), R.string.listview_no_more);
			mHotRefreshListView.onRefreshComplete();
		}
	}

	private void updateNoResultView() {
		// 判断无内容
		if (mAdapter != null && mAdapter.getCount() == 0) {
			// 显示无内容
			container.findViewById(R.id.no_result_layout).setVisibility(
					View.VISIBLE);
			container.findViewById(R.id.no_result_layout).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							mHotRefreshListView.setRefreshing(true);
							onPullDownToRefresh();
						}
					});
			((ImageView) container.findViewById(R.id.no_result_icon))
					.setImageResource(R.drawable.btn_no_network);
			((TextView) container.findViewById(R.id.no_result_text_tip))
					.setText("网络出问题了，点击重连");
		} else {
			// 隐藏无内容
			container.findViewById(R.id.no_result_layout).setVisibility(
					View.GONE);
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		ULog.d(TAG, "onStart");
		// A fragment already visible when it starts loads here; others load when
		// setUserVisibleHint reports them visible.
		if (getUserVisibleHint()) {
			initData();
		}
	}

	// 如果显示则进行初始化操作
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		ULog.d(TAG, "setUserVisibleHint: " + isVisibleToUser);
		if (isVisibleToUser && isAdded()) { // a pager shows its first page before adding it: onStart loads it
			initData();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops any refresh animation left running when the fragment goes to the background.
		if (mHotRefreshListView != null)
			mHotRefreshListView.onRefreshComplete();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void startUmeng() {
		super.startUmeng();
		// Page name used for analytics start and end tracking.
		MobclickAgent.onPageStart("歌榜界面"); // 统计页面
	}

	@Override
	public void endUmeng() {
		super.endUmeng();
		MobclickAgent.onPageEnd("歌榜界面");
	}

	@Override
	public void startUmengEvent() {
		super.startUmengEvent();
		MobclickAgent.onEvent(getActivity(), "UIsongListBangDan");
	}

	/**
	 * initData comes first so mWeiBoList exists; isNewRegion then makes onRequestFinished replace
	 * the adapter instead of merging items.
	 */
	class RegionSelectBroadCastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			
			String region = intent.getStringExtra("region");
			ULog.out("收到RegionSelectBroadCastReceiver:"+region);
			initData();
			mWeiBoList.region = region;
			mHotRefreshListView.setRefreshing();
			mWeiBoList.isNewRegion = true;
			mWeiBoList.getNew();
			SharedPreferences sp = context.getSharedPreferences("temp", 0);
			// Saved under the key initData and the region header read, so the choice persists
			// across instances.
			sp.edit().putString("lastRegion", region).commit();
			((TextView)regionHeadView.findViewById(R.id.tv_region)).setText(region);
		}
		
	}
	
	/**
	 * Created with the fragment, so it exists before onCreate registers it.
	 */
	private RegionSelectBroadCastReceiver receiver = new RegionSelectBroadCastReceiver();
}
