/*
 * Shows the hot-room list in a pull-to-refresh list whose header holds the top room and whose rows
 * come from HotRoomAdapter. The content view is inflated once in onCreate and handed back on each
 * onCreateView. The first load runs once, when the fragment is both added and visible. Pulling
 * down refreshes, while pulling up or reaching the last item fetches the next page. Every response
 * passes through mRequestListener, which splits the top room from the others, fills the adapter
 * and header, and updates the no-result view.
 */
package cn.symetix.gallavia.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.livehall.BaseFragment;

import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.RoomList;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.NetWorkUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.PullToRefreshBase;
import com.garretra.kshare.widget.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class HotRoomFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2 {

	private final static String TAG = "HotRoomFragment";

	private PullToRefreshListView mHotRefreshListView;

	private ListView mHotListView;

	private HotRoomAdapter mAdapter;

	private RoomList mRoomList = null;

	private boolean useCache = false;

	private View headView;

	private ViewGroup container;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ULog.out("fragment create:" + getClass().getSimpleName());

		LayoutInflater inflater = getActivity().getLayoutInflater();
		// The view is inflated here rather than in onCreateView so that the same tree survives
		// view recreation. onDestroyView detaches it from its old parent, because a view that
		// still has a parent cannot be added to another one.
		container = (ViewGroup) inflater.inflate(R.layout.public_pulllistview_v3, null);
		initView(container);

	}
	
	public static HotRoomFragment newInstance() {
		HotRoomFragment fragment = new HotRoomFragment();
		return fragment;
	}

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return this.container;
	}

	/**
	 * Makes initData run only once, whichever of setUserVisibleHint and onStart triggers it first.
	 */
	private boolean callInitData = false;
	
	@Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && isAdded()) { // a pager shows its first page before adding it: onStart loads it
			initData();
		}
    }

	@Override
	public void onStart() {
		super.onStart();
		if (getUserVisibleHint()) {
			initData();
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ViewGroup vg = (ViewGroup) container.getParent();
		if (vg != null) {
			vg.removeView(container);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		ULog.d(TAG, "onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void initView(ViewGroup viewGroup) {

		mHotRefreshListView = (PullToRefreshListView) viewGroup.findViewById(R.id.public_items_listview);
		mHotRefreshListView.setOnRefreshListener(this);

		// Reaching the last row loads the next page in the same way as pulling up.
		mHotRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				onPullUpToRefresh();
			}
		});

		mHotListView = mHotRefreshListView.getRefreshableView();
		mHotListView.setDividerHeight(0);

		addHeaderView();

		mAdapter = new HotRoomAdapter(getActivity(), null, false);
		mRoomList = new RoomList(RoomList.RoomListType.HOT);
		mHotListView.setAdapter(mAdapter);
		// hide the hotlist
		mHotListView.setVisibility(View.INVISIBLE);
	}
	
	private void addHeaderView() {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		headView = inflater.inflate(R.layout.item_hot_room_first, null);
		RelativeLayout topFirstHead = (RelativeLayout) headView.findViewById(R.id.hot_item_01);
		topFirstHead.setBackgroundResource(R.drawable.default_room_touxiang);
		ViewGroup.LayoutParams layoutp = topFirstHead.getLayoutParams();
		// The header's first tile is 5/8 of the screen width tall, e.g. 675 px on a 1080 px wide
		// screen, which is taller than the half width used for adapter rows.
		layoutp.height = UIUtil.getInstance().getmScreenWidth() * 5 / 8;
		topFirstHead.setLayoutParams(layoutp);
		
		// Called from initView before setAdapter, because Android versions before 4.4 reject
		// addHeaderView once an adapter is set.
		mHotListView.addHeaderView(headView);
	}
	
	private void initData(){
		if (callInitData) {
			return;
		}
		callInitData = true;
		// The first load may be served from any cache; setting useCache to true makes the next
		// finished response clear the adapter before adding rooms.
		mRoomList.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseALL);
		useCache = true;
		mRoomList.setListener(mRequestListener);
		mRoomList.getNextPage();
	}

	/**
	 * 网络请求完成的监听器
	 */
	private SimpleRequestListener mRequestListener = new SimpleRequestListener() {
		@Override
		public void onRequestStarted(RequestObj obj) {
			obj.getAPIKey();
			super.onRequestStarted(obj);
		}

		@Override
		public void onRequestFinished(RequestObj obj) {

			// This only warns; the response is still handled below, which matters when it was
			// served from cache.
			if (!NetWorkUtil.isNetworkState(getActivity())) {
				Toaster.showLong(getActivity(), R.string.neterror);
			}
			// The list stays invisible from initView until the first response finishes.
			mHotListView.setVisibility(View.VISIBLE);
			// 代表一次刷新已经完成
			mHotRefreshListView.onRefreshComplete();
			switch (obj.getAPIKey()) {
				
			case APIKey_HotRoomList:
				// A pull-down refresh replaces the old rows only when it returned rooms, so a
				// refresh with an empty list keeps them.
				if (mHotRefreshListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH && mRoomList.getList().size() > 0) {
					mAdapter.clearItem(); // 如果请求到了新的数据，就清空原来的数据，下拉刷新是完全刷新
				}
				// When the previous response came from cache, this one replaces its rows; the flag
				// then records whether the current response is cached.
				if (useCache) {
					mAdapter.clearItem();
				}
				useCache = obj.isCache();
				ULog.d("JSGAPI", "cache: " + obj.isCache());
				if (mRoomList.getList() == null || mRoomList.getList().size() == 0){
					break;
				}
					
				List<Room> data = new ArrayList<Room>();
				// Read after any clearing and before adding, so it is true when the adapter has no
				// rooms yet. In that case the header is updated even without a top room, which
				// hides its tile.
				boolean newList = mAdapter.getCount() == 0;
				Room topRoom = null;
				for (Room room : mRoomList.getList()) {
					// Rooms with top equal to 1 go to the header instead of the rows; if several
					// match, the last one wins.
					if (room.top == 1) {
						topRoom = room;
					}else{
						data.add(room);
					}
				}
				mAdapter.addItem(data);
				ULog.out("HotRoom.top:" + (topRoom == null ? "" : topRoom.name));
				for (Room room : data) {
					ULog.out("HotRoom:" + room.name);
				}
				if (topRoom != null || newList) {
					adapterHeaderView(topRoom);
				}
			}
			// Runs after every finished response, including the empty-list break, so an emptied
			// adapter shows the retry view.
			updateNoResultView();
		}

		@Override
		public void onRequestFailed(RequestObj obj) {
			// Ends the refresh indicator and shows the request's status toast; the retry view
			// appears if no rows remain.
			mHotRefreshListView.onRefreshComplete();
			switch (obj.getAPIKey()) {
			default:
				break;
			}
			KShareUtil.showToastJsonStatus(getActivity(), obj);
			updateNoResultView();
		}

		@Override
		public void onRequestCancel(RequestObj obj) {
			mHotRefreshListView.onRefreshComplete();
			switch (obj.getAPIKey()) {
			default:
				break;
			}
			updateNoResultView();
		}
	};

	/**
	 * Builds a fresh holder on the header each time, with initHeight false so that the 5/8 height
	 * from addHeaderView is kept; a null room hides the header tile.
	 */
	private void adapterHeaderView(Room room){
		if(headView == null)
			return;
		if (room != null) {
			headView.findViewById(R.id.hot_item_layout_top_01).setVisibility(View.VISIBLE);
			mAdapter.showRoom(mAdapter.createHolder(headView, false), room);
		}else{
			headView.findViewById(R.id.hot_item_layout_top_01).setVisibility(View.GONE);
		}
	}

	@Override
	public void refreshData() {
		MobclickAgent.onEvent(getActivity(), "UIhotRoomListActivity");
		if (mHotRefreshListView == null)
			return;
		// Forcing pull-down mode makes onRequestFinished treat the response as a full refresh and
		// replace the old rows.
		mHotRefreshListView.mCurrentMode = PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH;
		mHotRefreshListView.setRefreshingInternal(true);
		onPullDownToRefresh();
	}

	@Override
	public void onPullDownToRefresh() {
		if (mRoomList != null) {
			// A refresh uses the cache only when the request fails, whereas next pages never use
			// it.
			mRoomList.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseCacheWhenFailed);
			mRoomList.refreshPage();
		}
	}

	@Override
	public void onPullUpToRefresh() {
		if (mRoomList == null) {
			return;
		}
		if (mRoomList.canDoNext()) {
			mRoomList.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_NeverUseCache);
			mRoomList.getNextPage();
		} else {
			Toaster.showShort(getActivity(), R.string.listview_no_more);
			mHotRefreshListView.onRefreshComplete(); // 这里没有数据可更新了，自动关闭了底部刷新界面之后，直接调用关闭接口
		}
	}
	private void updateNoResultView() {
		// getCount counts rows, not rooms; a single room makes one row.
		if (mAdapter != null && mAdapter.getCount()==0) {

			container.findViewById(R.id.no_result_layout).setVisibility(View.VISIBLE);
			container.findViewById(R.id.no_result_layout).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mHotRefreshListView.setRefreshing(true);
					onPullDownToRefresh();
				}
			});
			ImageView noResultIcon = (ImageView) container.findViewById(R.id.no_result_icon);
			noResultIcon.setImageResource(R.drawable.btn_no_network);

			TextView noResultTip = (TextView) container.findViewById(R.id.no_result_text_tip);
			noResultTip.setText("网络出问题了，点击重连");
		} else {
			container.findViewById(R.id.no_result_layout).setVisibility(View.GONE);
		}
		ULog.d("HotRoomFragment", "is no result");
	}

	@Override
	public void startUmeng() {
		super.startUmeng();
		// Paired with onPageEnd in endUmeng under the same page name, so the analytics page time
		// is measured between the two calls.
		MobclickAgent.onPageStart("热门房间列表界面"); // 统计页面
	}

	@Override
	public void endUmeng() {
		super.endUmeng();
		MobclickAgent.onPageEnd("热门房间列表界面");
	}

	@Override
	public void startUmengEvent() {
		super.startUmengEvent();
		MobclickAgent.onEvent(getActivity(), "UIhotRoomListActivity");
	}

}
