/*
 * Shows a pull-to-refresh list of rooms loaded by a RoomList of type GetMicRoomList. onCreateView
 * runs initView, which turns on pull-down mode and the refreshing indicator. It then runs
 * initData, which binds MicRoomAdapter and requests the first page 100 ms later. requestListen
 * receives each result, fills the adapter and calls comRequestEnd. comRequestEnd stops the
 * indicator and shows or hides the empty view from the adapter count. Pulling down reloads the
 * first page, pulling up fetches the next page, and tapping a row opens SimpleLiveRoomActivity for
 * that room.
 */
package cn.symetix.gallavia.main;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.test.SimpleLiveRoomActivity;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.RoomList;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.PullToRefreshBase;
import com.garretra.kshare.widget.PullToRefreshListView;

/**
 * 在麦房
 * 
 */
public class MicRoomFragmentOld extends Fragment implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2 {

	private static final String TAG = MicRoomFragmentOld.class.getName();
	public static final String USERLIST = "userlist";

	private PullToRefreshListView mRefreshListView;
	private ListView mListView;
	private View noResultView;
	/**
	 * Holds both the request and the loaded rooms. The listener reads each finished page from
	 * here, not from the RequestObj.
	 */
	private RoomList mUserList;
	private MicRoomAdapter mAdapter;
	
    public static MicRoomFragmentOld newInstance() {
    	return new MicRoomFragmentOld();
    }

	// 请求监听器
	private SimpleRequestListener requestListen = new SimpleRequestListener() {

		// Remembers whether the previous result came from cache, so the next result replaces those
		// rows instead of being appended after them.
		private boolean useCache = false;

		@Override
		public void onRequestFinished(RequestObj rObj) {
			mRefreshListView.onRefreshComplete();
			// In pull-down mode the finished page replaces the current rows. Otherwise it is
			// appended, unless the cache rule below clears first.
			if (mRefreshListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH) {
				mAdapter.clearItem();
			}
			// Example: a cached first page sets useCache to true. When the network page arrives,
			// the cached rows are cleared before it is added, and useCache becomes false.
			if (useCache)
				mAdapter.clearItem();
			useCache = rObj.isCache();
			mAdapter.addItem(mUserList.getList());
			comRequestEnd();
		}

		@Override
		public void onRequestFailed(RequestObj rObj) {
			// Leaves the rows unchanged and stops the indicator, then shows a toast built from the
			// response status.
			comRequestEnd();
			KShareUtil.showToastJsonStatus(getActivity(), rObj);
		}

		@Override
		public void onRequestCancel(RequestObj rObj) {
			comRequestEnd();
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup container1 = (ViewGroup) inflater.inflate(R.layout.fragment_listening_live_v4, null);
		initView(container1);
		initData();
		return container1;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@SuppressWarnings("deprecation")
	protected void initView(View view) {
		mRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.public_items_listview);
		// Only pull-down is enabled here. setRefreshing(true) shows the indicator until the first
		// request reaches comRequestEnd.
		mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		mRefreshListView.setOnRefreshListener(this);
		
		mRefreshListView.setRefreshing(true);
		mListView = mRefreshListView.getRefreshableView();
	    mListView.setOnItemClickListener(listener);
		noResultView = view.findViewById(R.id.no_result_layout);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	// 初始化列表数据
	private void initData() {
		// The adapter and room list belong to the fragment instance, so they outlive a rebuilt
		// view. Only the ListView is new, so the adapter is set on it every time.
		if (mAdapter == null) {
			mAdapter = new MicRoomAdapter(getActivity());
			if (mUserList == null) {
				mUserList = new RoomList(RoomList.RoomListType.GetMicRoomList);
			}
			mUserList.setListener(requestListen);
		}
		mListView.setAdapter(mAdapter);
			// The first page is requested 100 ms after the view is built, through a Handler on the
			// calling thread's looper. The result arrives through requestListen.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					mUserList.refreshPage();
				}
			}, 100);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		}
	}
	
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ULog.d("luoleiitemclick", "position: "+position+"; count: "+mAdapter.getCount());
			// Positions are offset by one. With 3 items, positions 1 to 3 open items 0 to 2, and
			// position 0 or anything past 3 does nothing.
			if((position - 1) > -1 && (position - 1) < mAdapter.getCount()){
				Room room = (Room)mAdapter.getItem(position-1);
					SimpleLiveRoomActivity.launch(getActivity(), room);
			}
		}
	};

	/**
	 * 请求结束
	 */
	private void comRequestEnd() {
		// Each of the listener's three outcomes (finish, fail and cancel) calls this, so the
		// indicator stops and the empty view follows the adapter count.
		mRefreshListView.onRefreshComplete();
		updateNoResultView();
	}

	/**
	 * 显示空
	 */
	private void updateNoResultView() {
		// Anonymous users never see the empty message unless ULog.debug is set. A null adapter
		// also counts as not empty.
		if ((ULog.debug || !Session.getCurrentAccount().isAnonymous())
				&& (mAdapter != null && mAdapter.getCount() == 0)) {
			noResultView.setVisibility(View.VISIBLE);
			((TextView) noResultView.findViewById(R.id.no_result_text_tip))
					.setText("暂无歌友在线，去发现感兴趣的人。");
		} else {
			if (noResultView != null)
				noResultView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onPullDownToRefresh() {
		mUserList.refreshPage();
	}

	@Override
	public void onPullUpToRefresh() {
		// When there is no next page no request starts, so the indicator is stopped here.
		// Otherwise requestListen stops it when the page arrives.
		if (mUserList.canDoNext()) {
			mUserList.getNextPage();
		} else {
			mRefreshListView.onRefreshComplete();
		}
	}
}
