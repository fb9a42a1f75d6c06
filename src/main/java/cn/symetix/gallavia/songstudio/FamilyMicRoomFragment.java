/*
 * Lists family mic rooms in a pull-down-to-refresh list, backed by a RoomList request object and a
 * FamilyMicRoomAdapter. initData creates the adapter and the RoomList once, attaches requestListen
 * to the list, and posts the first refreshPage call after 100 ms. requestListen fills the adapter
 * from the RoomList's data. Every outcome, whether success, failure or cancel, goes through
 * comRequestEnd, which stops the spinner and toggles the empty-state view. Tapping a room opens it
 * through LiveRoomShareObject.launch.
 */
package cn.symetix.gallavia.songstudio;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.main.BaseCheckLoginFragment;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.RoomList;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.PullToRefreshBase;
import com.garretra.kshare.widget.PullToRefreshListView;

public class FamilyMicRoomFragment extends BaseCheckLoginFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2{
	private static final String TAG = "cn.symetix.gallavia.songstudio.FamilyMicRoomFragment";
	private FamilyMicRoomAdapter mAdapter;
	private RoomList mUserList;
	private PullToRefreshListView mRefreshListView;
	private ListView mListView;
	private View noResultView;
	public static final String USERLIST = "userlist";
	public static FamilyMicRoomFragment newInstance() {
		FamilyMicRoomFragment frag = new FamilyMicRoomFragment();
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_listening_live_v4, null);

		initView(rootView);
		initData();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	protected void initView(View rootView) {
		View title = rootView.findViewById(R.id.public_header_layout);
		title.setVisibility(View.VISIBLE);
		
		TextView head_text_title = (TextView) rootView.findViewById(R.id.head_text_title);
		head_text_title.setText("热门家族");
		View back = rootView.findViewById(R.id.head_layout_back);
		back.setOnClickListener(this);
		
		mRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.public_items_listview);
		// Only pull-down is enabled, so the request listener below always sees
		// PULL_DOWN_TO_REFRESH as the current mode.
		mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		mRefreshListView.setOnRefreshListener(this);
		// Shows the refresh spinner right away, before the delayed first request is sent.
		mRefreshListView.setRefreshing(true);

		mListView = mRefreshListView.getRefreshableView();
		mListView.setOnItemClickListener(listener);
		noResultView = rootView.findViewById(R.id.no_result_layout);
	}
	@Override
	public void onResume() {
		super.onResume();
		
	}
	private void initData() {
		// The adapter and RoomList are created only when no adapter exists yet. setAdapter still
		// runs each time, so a rebuilt ListView is attached to the existing adapter.
		if(mAdapter == null) {
			mAdapter = new FamilyMicRoomAdapter(this.getActivity());
			if(mUserList == null) {
				mUserList = new RoomList(RoomList.RoomListType.GetFaymilyMicRoomList);
			}
			mUserList.setListener(requestListen);
		}
		mListView.setAdapter(mAdapter);

		// The first page is requested 100 ms later on the main thread, after initView and initData
		// have finished.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				mUserList.refreshPage();
			}
		}, 100L);
	}
	
	private SimpleRequestListener requestListen = new SimpleRequestListener() {
		// Remembers whether the previous result came from cache. If it did, the next result clears
		// the adapter before adding rows. For example, a cached page adds its rooms and sets this
		// flag to true; the network page that follows clears those rooms, then adds its own.
		private boolean useCache = false;
		@Override
		public void onRequestFinished(RequestObj requestObj) {
			mRefreshListView.onRefreshComplete();
			// In pull-down mode every result replaces the list instead of appending to it.
			if(mRefreshListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH) {
				mAdapter.clearItem();
			}
			
			if (useCache) {
				mAdapter.clearItem();
			}
			useCache = requestObj.isCache();
			mAdapter.addItem(mUserList.getList());
			comRequestEnd();
		}
		
		@Override
		public void onRequestFailed(RequestObj requestObj) {
			comRequestEnd();
			KShareUtil.showToastJsonStatus(getActivity(), requestObj);
		}
		
		@Override
		public void onRequestCancel(RequestObj requestObj) {
			comRequestEnd();
		}
	};
	
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ULog.d("luoleiitemclick", "position: " + position + "; count: " + mAdapter.getCount());
			// The clicked position is shifted down by one before it is used as an adapter index.
			// Position 1 maps to item 0, and position 0 becomes -1 and is ignored, as is any index
			// at or beyond getCount().
			position = position - 1;
			if(position > -1 && position < mAdapter.getCount()) {
				Room room = (Room) mAdapter.getItem(position);
				LiveRoomShareObject.launch(getActivity(), room);
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.head_layout_back:
			getActivity().finish();
			break;
		}
	}
	
	private void comRequestEnd() {
		mRefreshListView.onRefreshComplete();
		updateNoResultView();
	}
	
	private void updateNoResultView() {
		// The empty tip appears only for a non-anonymous account whose adapter is present and
		// empty. Anonymous users, or a non-empty list, hide the view.
		if(!Session.getCurrentAccount().isAnonymous() && mAdapter != null && mAdapter.getCount() == 0) {
			noResultView.setVisibility(View.VISIBLE);
			((TextView)(noResultView.findViewById(R.id.no_result_text_tip))).setText("暂无歌友在线，去发现感兴趣的人。");
		} else {
			if(noResultView != null) noResultView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPullDownToRefresh() {
		
		mUserList.refreshPage();
	}

	@Override
	public void onPullUpToRefresh() {
		// When RoomList reports no next page, the spinner is simply stopped and no request is
		// made.
		if (mUserList.canDoNext()) {
			mUserList.getNextPage();
		} else {
			mRefreshListView.onRefreshComplete();
		}
	}
}
