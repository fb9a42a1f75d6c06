/*
 * Shows a pull-to-refresh list of rooms, using the RoomList passed in the launching Intent or a
 * new hot-room list when none is passed. launch packs the list into the Intent, and onCreate runs
 * initView before initData because initData sets the adapter on the list view that initView looks
 * up. Rooms arrive through RoomList's request callbacks: pull gestures ask for a refreshed or next
 * page, onRequestFinished stops the spinner and pushes the RoomList's contents into the adapter,
 * and tapping a row opens that room.
 */
package cn.symetix.gallavia.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.livehall.ListeningLiveAdapter;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.utils.ImageLoaderUtil;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.RoomList;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.PullToRefreshBase;
import com.garretra.kshare.widget.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

public class SimpleRoomListActivity extends BaseFragmentActivity implements
		PullToRefreshBase.OnRefreshListener2, RequestObj.RequestListener, View.OnClickListener {

	private static final String TAG = "HotRoomActivity";

	private RoomList mRoomList;
	private ListeningLiveAdapter mAdapter;
	private ListView mHotListView;
	private PullToRefreshListView mHotRefreshListView;
	private AdapterView.OnItemClickListener roomItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions are shifted by one to map list rows onto adapter items, so position 1
			// reads adapter item 0; a shifted index outside the adapter, such as the -1 from
			// position 0, is ignored.
			int index = position - 1;
			if (index > -1 && index < mAdapter.getCount()) {
				Room room = (Room) mAdapter.getItem(index);
				LiveRoomShareObject.launch(SimpleRoomListActivity.this, room);
			}
		}
	};

	private View mHeadBack;
	private TextView mTitle;
	private boolean useCache = false;

	/**
	 * Starts this screen with the list under the "room_list" extra, which initData reads back with
	 * getSerializableExtra.
	 */
	public static void launch(Context context, RoomList roomList) {
		ULog.d(TAG, "launch");
		Intent intent = new Intent(context, SimpleRoomListActivity.class);
		intent.putExtra("room_list", roomList);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frag_simplebanzou_list_v3);
		MobclickAgent.onEvent(this, "UIsimpleLiveRoomActivity");
		initView();
		initData();
	}

	protected void initView() {
		mTitle = (TextView) findViewById(R.id.head_title);
		mHeadBack = findViewById(R.id.head_back);
		mHeadBack.setOnClickListener(this);
		mHotRefreshListView = (PullToRefreshListView) findViewById(R.id.public_items_listview);
		mHotRefreshListView.setOnRefreshListener(this);
		mHotListView = mHotRefreshListView.getRefreshableView();
		PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoaderUtil.getInstance(), false, true);
		mHotListView.setOnScrollListener(listener);
		mHotListView.setOnItemClickListener(roomItemClick);
	}

	protected void initData() {
		if (getIntent().getSerializableExtra("room_list") != null) {
			mRoomList = (RoomList)getIntent().getSerializableExtra("room_list");
		}
		// Only the first call builds the adapter: a list that already holds rooms is shown at
		// once, otherwise the first page is requested and its rooms appear through
		// onRequestFinished.
		if (mAdapter == null) {
			mAdapter = new ListeningLiveAdapter(this);
			if (mRoomList == null) {
				mRoomList = new RoomList(RoomList.RoomListType.HOT);
			}
			// Registered before any page request so the request callbacks reach this activity.
			mRoomList.setListener(this);
			if (mRoomList.getList().size() > 0) {
				mAdapter.addItem(mRoomList.getList());
			}else {
				mRoomList.getNextPage();
			}
		}
		mHotListView.setAdapter(mAdapter);
		// item is optional; without it the title keeps the text from the layout.
		if (null != mRoomList.item) {
			mTitle.setText(mRoomList.item.title);
		}
	}

	@Override
	public void onPullDownToRefresh() {
		mRoomList.refreshPage();
	}

	@Override
	public void onPullUpToRefresh() {
		// When no further page exists, no request is sent and onRequestFinished will not run, so
		// the spinner is stopped here.
		if (mRoomList.canDoNext()) {
			// Next pages are fetched with the never-use-cache policy, so a pull-up always goes to
			// the network.
			mRoomList.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_NeverUseCache);
			mRoomList.getNextPage();
		} else {
			Toaster.showShort(this, R.string.listview_no_more);
			mHotRefreshListView.onRefreshComplete();
		}
	}

	@Override
	public void onRequestStarted(RequestObj requestObj) {
	}

	@Override
	public void onRequesting(RequestObj requestObj) {
	}

	@Override
	public void onRequestFinished(RequestObj requestObj) {
		mHotRefreshListView.onRefreshComplete();
		// A pull-down refresh replaces the rows instead of appending, but only when the refreshed
		// list has rooms, so an empty reply leaves the old rows on screen.
		if (mHotRefreshListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH
				&& mRoomList.getList().size() > 0) {
			mAdapter.clearItem();
		}
		// Rows from a cached result are dropped before the next result is added, so a cached first
		// page followed by the network first page shows one page, not two.
		if (useCache) {
			mAdapter.clearItem();
		}
		// Remembered so the next finished request knows whether to discard these rows.
		useCache = requestObj.isCache();
		mAdapter.addItem(mRoomList.getList());
	}

	@Override
	public void onRequestFailed(RequestObj requestObj) {
		mHotRefreshListView.onRefreshComplete();
		KShareUtil.showToastJsonStatus(this, requestObj);
	}

	@Override
	public void onRequestCancel(RequestObj requestObj) {
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.head_back) {
			finish();
		}
	}
}
