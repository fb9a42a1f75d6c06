/*
 * Shows a pull-to-refresh list of WeiBo records through HotWeiBoAdapter, seeded from a WeiBoList
 * in the launch Intent or else from a new HotRecordToday list. onCreate runs initView before
 * initData, which sets the adapter on the ListView found there. Pull-down calls refreshRecorder
 * and pull-up calls getNextPage when hasMoreData allows. Unlike the people and room screens,
 * onRequestFinished uses the list's isMore flag to tell a page append from a refresh. Page results
 * are appended at the bottom; refresh results are inserted at the top, replacing old rows only
 * when a full page arrives or the previous result came from cache.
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
import com.garretra.kshare.requestobjs.WeiBoList;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.widget.PullToRefreshBase;
import com.garretra.kshare.widget.PullToRefreshListView;

public class HotWeiBoActivity extends BaseFragmentActivity implements
		RequestObj.RequestListener, PullToRefreshBase.OnRefreshListener2 {

	private PullToRefreshListView mHotRefreshListView ;
	private ListView mHotListView;
	private WeiBoList mWeiBoList;
	int mBackImageRes = R.drawable.bg_btn_hot_songs_v3;

	private HotWeiBoAdapter mAdapter;
	/**
	 * True when the last refresh result came from cache, so the next refresh result clears the
	 * adapter first.
	 */
	private boolean useCache = false;
	boolean isPullDown = false;

	/**
	 * The extra keys here must match those initData reads.
	 */
	public static void launch(Context c, WeiBoList weiboList, int mBackImageRes) {
		Intent intent = new Intent(c, HotWeiBoActivity.class);
		intent.putExtra("back_image_res", mBackImageRes);
		intent.putExtra("weibo_list", weiboList);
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
		// Image loading pauses during flings only.
		boolean pauseOnFling = true; // or false
		PauseOnScrollListener listener = new PauseOnScrollListener(
				com.nostra13.universalimageloader.core.ImageLoader.getInstance(), pauseOnScroll, pauseOnFling);
		mHotListView.setOnScrollListener(listener);
	}

	protected void initData() {
		if (getIntent().getSerializableExtra("weibo_list") != null) {
			mWeiBoList = (WeiBoList) getIntent().getSerializableExtra("weibo_list");
		}
		mBackImageRes = getIntent().getIntExtra("back_image_res", R.drawable.bg_btn_hot_songs_v3);
		
		// Only the first initData call builds the adapter; a list that already has items skips the
		// initial request.
		if (mAdapter == null) {
			mAdapter = new HotWeiBoAdapter(this);
			mAdapter.setBackImage(mBackImageRes);
			if (mWeiBoList == null) {
				mWeiBoList = new WeiBoList(WeiBoList.WeiBoListType.HotRecordToday, 20);
			}
			// Attached before the first getNextPage so its result reaches this activity.
			mWeiBoList.setListener(this);
			if(mWeiBoList.getList().size() > 0){
				mAdapter.addItem(mWeiBoList.getList());
			}else{
				mWeiBoList.getNextPage();
			}
		}
		mHotListView.setAdapter(mAdapter);
	}

	@Override
	public void onRequestStarted(RequestObj rObj) {
	}

	@Override
	public void onRequestFinished(RequestObj rObj) {
		mHotRefreshListView.onRefreshComplete();
		// isMore marks a paged result, whose list is appended at the bottom; otherwise the result
		// is treated as a refresh.
		if(mWeiBoList.isMore){
			mAdapter.addItem(mWeiBoList.getList());
		}else{
			// Example: with a limit of 20, a refresh returning 20 items clears old rows, while one
			// returning 5 leaves them and adds the 5 on top.
			if(mWeiBoList.getList().size() >= mWeiBoList.limit){ //刷新得到满页数据时清空旧数据
				mAdapter.clearItem();
			}
			if(useCache){
				mAdapter.clearItem();
			}
			// Inserted at position 0 so refreshed records appear above the older rows still kept.
			mAdapter.addItem(0, mWeiBoList.getList());			
		}

	}

	@Override
	public void onRequestFailed(RequestObj rObj) {
		mHotRefreshListView.onRefreshComplete();
		KShareUtil.showToastJsonStatus(this, rObj);
	}

	@Override
	public void onRequesting(RequestObj rObj) {
	}

	@Override
	public void onRequestCancel(RequestObj rObj) {
	}

	@Override
	public void onPullDownToRefresh() {
		isPullDown = true;
		mWeiBoList.refreshRecorder();
	}

	@Override
	public void onPullUpToRefresh() {
		if (mWeiBoList.hasMoreData()) {
			// Paged requests bypass the HTTP cache.
			mWeiBoList.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_NeverUseCache);
			mWeiBoList.getNextPage();
		} else {
			// No request starts here, so the refresh indicator is stopped directly.
			Toaster.showShort(this, R.string.listview_no_more);
			mHotRefreshListView.onRefreshComplete();
		}
	}

}
