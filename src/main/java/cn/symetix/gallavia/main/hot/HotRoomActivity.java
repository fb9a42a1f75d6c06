/*
 * Shows a pull-to-refresh list of rooms through HotRoomAdapter, seeded from a RoomList passed in
 * the launch Intent or else from a new hot-room list. onCreate sets the layout and runs initView
 * before initData, since initData sets the adapter on the ListView that initView looks up.
 * Pull-down calls refreshPage and pull-up calls getNextPage on the RoomList, which reports back
 * through the RequestListener callbacks. onRequestFinished stops the refresh indicator and adds
 * the list's contents to the adapter. useCache carries whether the previous result was cached into
 * the next callback.
 */
package cn.symetix.gallavia.main.hot;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.main.HotRoomAdapter;
import cn.symetix.gallavia.ui.BaseFragmentActivity;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.RoomList;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.PullToRefreshBase;
import com.garretra.kshare.widget.PullToRefreshListView;

public class HotRoomActivity extends BaseFragmentActivity implements
		RequestObj.RequestListener, PullToRefreshBase.OnRefreshListener2 {

	private static final String TAG = "HotRoomActivity";
	private PullToRefreshListView mHotRefreshListView;
	private ListView mHotListView;
	private RoomList mRoomList;
	int mBackImageRes = R.drawable.bg_btn_hot_singer_v3;

	private HotRoomAdapter mAdapter;
	/**
	 * Set from the last finished request; when true, the next result clears the adapter before
	 * adding.
	 */
	private boolean useCache = false;

	/**
	 * The extra keys here must match those read in initData.
	 */
	public static void launch(Context c, RoomList roomList, int mBackImageRes) {
		ULog.d(TAG, "launch");
		Intent intent = new Intent(c, HotRoomActivity.class);
		intent.putExtra("back_image_res", mBackImageRes);
		intent.putExtra("room_list", roomList);
		c.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the base class's onCreate can see it.
		isRegisterUpdateUIReceiver = true;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hot_detail);
		initView();
		initData();
		initBottomTab(this);
	}

	protected void initView() {
		mHotRefreshListView = (PullToRefreshListView) findViewById(R.id.public_items_listview);
		mHotRefreshListView.setOnRefreshListener(this);
		mHotListView = mHotRefreshListView.getRefreshableView();
		mHotListView.setOnTouchListener(new ComScrollViewOnTouch());
		boolean pauseOnScroll = false; // or true
		// Image loading pauses during flings only, not during ordinary scrolling.
		boolean pauseOnFling = true; // or false
		PauseOnScrollListener listener = new PauseOnScrollListener(
				com.nostra13.universalimageloader.core.ImageLoader.getInstance(), pauseOnScroll, pauseOnFling);
		mHotListView.setOnScrollListener(listener);
	}

	protected void initData() {
		if (getIntent().getSerializableExtra("room_list") != null) {
			mRoomList = (RoomList) getIntent().getSerializableExtra("room_list");
		}
		mBackImageRes = getIntent().getIntExtra("back_image_res", R.drawable.bg_btn_hot_singer_v3);
		
		// The adapter is built and the first load started only once; a RoomList arriving with
		// items is shown without a request.
		if (mAdapter == null) {
			mAdapter = new HotRoomAdapter(this, true);
			mAdapter.setBackImage(mBackImageRes);
			if (mRoomList == null) {
				mRoomList = new RoomList(RoomList.RoomListType.HOT);
			}
			// Attached before getNextPage so the first page's result comes back to this activity.
			mRoomList.setListener(this);
			if(mRoomList.getList().size() > 0){
				mAdapter.addItem(mRoomList.getList());
			}else{
				mRoomList.getNextPage();
			}
		}
		mHotListView.setAdapter(mAdapter);
	}

	@Override
	public void onPullDownToRefresh() {
		mRoomList.refreshPage();
	}

	@Override
	public void onPullUpToRefresh() {
		if (mRoomList.canDoNext()) {
			// Paged requests skip the HTTP cache.
			mRoomList.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_NeverUseCache);
			mRoomList.getNextPage();
		} else {
			// No request starts on this branch, so the refresh indicator is stopped here rather
			// than in a callback.
			Toaster.showShort(this, R.string.listview_no_more);
			mHotRefreshListView.onRefreshComplete();
		}
	}

	@Override
	public void onRequestStarted(RequestObj rObj) {
	}

	@Override
	public void onRequestFinished(RequestObj rObj) {
		mHotRefreshListView.onRefreshComplete();
		// A pull-down result with items replaces the existing rows; an empty one keeps them.
		if(mHotRefreshListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH && mRoomList.getList().size() > 0){
			mAdapter.clearItem();
		}
		if(useCache){
			mAdapter.clearItem();
		}
		// Taken after the checks, so a cached result is swapped out by the next one.
		useCache = rObj.isCache();
		mAdapter.addItem(mRoomList.getList());
	}

	@Override
	public void onRequestFailed(RequestObj rObj) {
		// The refresh animation ends on failure as well, and a toast reports the request's status.
		mHotRefreshListView.onRefreshComplete();
		KShareUtil.showToastJsonStatus(this, rObj);
	}

	@Override
	public void onRequesting(RequestObj rObj) {
	}

	@Override
	public void onRequestCancel(RequestObj rObj) {
	}

}
