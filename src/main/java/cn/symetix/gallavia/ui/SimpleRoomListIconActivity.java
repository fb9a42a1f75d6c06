/*
 * Shows a pull-to-refresh list of rooms through HotRoomAdapter, with no handling for row taps. A
 * RoomList from the "room_list" extra, or a new hot-room list, feeds the adapter; initView must
 * run before initData, which sets the adapter on the list view it finds. Pull-down calls
 * refreshPage and pull-up calls getNextPage, and the request callbacks stop the spinner and copy
 * the RoomList's contents into the adapter.
 */
package cn.symetix.gallavia.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.main.HotRoomAdapter;
import cn.symetix.gallavia.utils.ImageLoaderUtil;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.RoomList;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.PullToRefreshBase;
import com.garretra.kshare.widget.PullToRefreshListView;

public class SimpleRoomListIconActivity extends BaseFragmentActivity implements
		PullToRefreshBase.OnRefreshListener2, RequestObj.RequestListener, View.OnClickListener {

	private static final String TAG = "HotRoomActivity";

	private RoomList mRoomList;
	private HotRoomAdapter mAdapter;
	private ListView mHotListView;
	private PullToRefreshListView mHotRefreshListView;

	private View mHeadBack;
	private TextView mTitle;
	private boolean useCache = false;

	/**
	 * Passes the list under the "room_list" extra that initData reads back.
	 */
	public static void launch(Context context, RoomList roomList) {
		ULog.d(TAG, "launch");
		Intent intent = new Intent(context, SimpleRoomListIconActivity.class);
		intent.putExtra("room_list", roomList);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frag_simplebanzou_list_v3);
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
	}

	protected void initData() {
		if (getIntent().getSerializableExtra("room_list") != null) {
			mRoomList = (RoomList)getIntent().getSerializableExtra("room_list");
		}
		// Built once: rooms already in the list are shown directly, otherwise the first page is
		// requested and shows up in onRequestFinished.
		if (mAdapter == null) {
			mAdapter = new HotRoomAdapter(this,null, false);
			if (mRoomList == null) {
				mRoomList = new RoomList(RoomList.RoomListType.HOT);
			}
			// Set before any page request so its results call back into this activity.
			mRoomList.setListener(this);
			if (mRoomList.getList().size() > 0) {
				mAdapter.addItem(mRoomList.getList());
			}else {
				mRoomList.getNextPage();
			}
		}
		mHotListView.setAdapter(mAdapter);
		// Without item, the header keeps the title from the layout.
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
		// With no further page, nothing will call onRequestFinished, so the spinner is stopped in
		// the else branch.
		if (mRoomList.canDoNext()) {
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
		// Pull-down results replace the rows only when the list is not empty; an empty reply keeps
		// what was shown.
		if (mHotRefreshListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH
				&& mRoomList.getList().size() > 0) {
			mAdapter.clearItem();
		}
		// Cached rows from the previous result are removed so the fresh result replaces them
		// instead of adding a second copy.
		if (useCache) {
			mAdapter.clearItem();
		}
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
