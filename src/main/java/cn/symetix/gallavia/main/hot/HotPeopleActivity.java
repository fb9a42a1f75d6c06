/*
 * Shows a pull-to-refresh list of user accounts, rendered by HotPeopleAdapter, seeded from a
 * UserList passed in the launch Intent or else from a new top list. launch packs the list and a
 * back-image resource into extras. onCreate sets the layout, then initView wires the list widget,
 * then initData reads the extras; initView must come first because initData sets the adapter on
 * mHotListView. Pull gestures call refreshPage or getNextPage on the UserList, which answers
 * through the RequestListener callbacks. onRequestFinished stops the refresh indicator and copies
 * the list's contents into the adapter.
 */
package cn.symetix.gallavia.main.hot;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.ui.BaseFragmentActivity;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.UserList;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.PullToRefreshBase;
import com.garretra.kshare.widget.PullToRefreshListView;

public class HotPeopleActivity extends BaseFragmentActivity implements
		RequestObj.RequestListener, PullToRefreshBase.OnRefreshListener2 {

	private static final String TAG = "HotPeopleActivity";
	private PullToRefreshListView mHotRefreshListView;
	private ListView mHotListView;
	private UserList mUserList;
	/**
	 * Default back-cell image; initData overwrites it with the Intent extra, falling back to the
	 * same resource.
	 */
	int mBackImageRes = R.drawable.bg_btn_hot_singer_v3;

	private HotPeopleAdapter mAdapter;
	/**
	 * True when the last finished request was served from cache, so the next finished request
	 * clears the adapter before adding.
	 */
	private boolean useCache = false;

	/**
	 * The extra keys written here must match the ones initData reads back.
	 */
	public static void launch(Context c, UserList userlist, int mBackImageRes) {
		ULog.d(TAG, "launch");
		Intent intent = new Intent(c, HotPeopleActivity.class);
		intent.putExtra("back_image_res", mBackImageRes);
		intent.putExtra("user_list", userlist);
		c.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ULog.d(TAG, "onCreate 00");
		// Assigned before super.onCreate so the base class can see it while its own onCreate runs.
		isRegisterUpdateUIReceiver = true;
		super.onCreate(savedInstanceState);
		ULog.d(TAG, "onCreate 11");
		setContentView(R.layout.activity_hot_detail);
		ULog.d(TAG, "onCreate 22");
		initView();
		ULog.d(TAG, "onCreate 33");
		initData();
		ULog.d(TAG, "onCreate 44");
		initBottomTab(this);
		ULog.d(TAG, "onCreate 55");
	}

	protected void initView() {
		mHotRefreshListView = (PullToRefreshListView) findViewById(R.id.public_items_listview);
		mHotRefreshListView.setOnRefreshListener(this);
		mHotListView = mHotRefreshListView.getRefreshableView();
		mHotListView.setOnTouchListener(new ComScrollViewOnTouch());
		// With these flags the image loader pauses only during flings, not during ordinary finger
		// scrolling.
		boolean pauseOnScroll = false; // or true
		boolean pauseOnFling = true; // or false
		PauseOnScrollListener listener = new PauseOnScrollListener(
				com.nostra13.universalimageloader.core.ImageLoader.getInstance(), pauseOnScroll, pauseOnFling);
		mHotListView.setOnScrollListener(listener);
	}

	protected void initData() {
		if (getIntent().getSerializableExtra("user_list") != null) {
			mUserList = (UserList) getIntent().getSerializableExtra("user_list");
		}
		mBackImageRes = getIntent().getIntExtra("back_image_res", R.drawable.bg_btn_hot_singer_v3);
		
		// Only the first initData call builds the adapter; a list already holding items is shown
		// at once, otherwise the first page is requested and arrives in onRequestFinished.
		if (mAdapter == null) {
			mAdapter = new HotPeopleAdapter(this);
			mAdapter.setBackImage(mBackImageRes);
			if (mUserList == null) {
				mUserList = new UserList(UserList.UserListType.Top);
			}
			// The listener is attached before getNextPage so the first result reaches this
			// activity.
			mUserList.setListener(this);
			if(mUserList.getList().size() > 0){
				mAdapter.addItem(mUserList.getList());
			}else{
				mUserList.getNextPage();
			}
		}
		mHotListView.setAdapter(mAdapter);
	}

	@Override
	public void onPullDownToRefresh() {
		mUserList.refreshPage();
	}

	@Override
	public void onPullUpToRefresh() {
		if (mUserList.canDoNext()) {
			// Paged requests always bypass the HTTP cache.
			mUserList.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_NeverUseCache);
			mUserList.getNextPage();
		} else {
			// No request is issued on this branch, so no callback would stop the refresh
			// indicator; it is stopped here.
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
		// A pull-down that returned items replaces the old rows; an empty refresh result leaves
		// the old rows in place.
		if(mHotRefreshListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH && mUserList.getList().size() > 0){
			mAdapter.clearItem();
		}
		if(useCache){
			mAdapter.clearItem();
		}
		// Recorded after the checks above, so a cached result is always replaced by whatever
		// arrives next.
		useCache = rObj.isCache();
		mAdapter.addItem(mUserList.getList());
	}

	@Override
	public void onRequestFailed(RequestObj rObj) {
		// Failure also ends the refresh animation, then shows a toast built from the request's
		// status.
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
