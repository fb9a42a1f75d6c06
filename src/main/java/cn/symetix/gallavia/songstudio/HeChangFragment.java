/*
 * Shows a WeiBoList of chorus posts through a SimpleWeiBoBanzouAdapter in a list that can be
 * pulled in both directions. The list object is handed in by newInstance; initData attaches
 * requestListen, requests the newest items and builds the adapter. The isPullDown flag is set by
 * the gesture handlers and read by requestListen to decide whether results replace and prepend or
 * simply append. comRequestEnd clears the flag after every outcome. A long press can cancel a
 * favorite, and the row is removed once the response shows it is no longer favorited.
 */
package cn.symetix.gallavia.songstudio;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.adapter.SimpleWeiBoBanzouAdapter;

import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.requestobjs.WeiBoList;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;
import com.garretra.kshare.widget.PullToRefreshBase;
import com.garretra.kshare.widget.PullToRefreshListView;

public class HeChangFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2 {
	private static final String TAG = "WeiBoListSimpleActivity";
	private WeiBoList mWeiBoList;
	private ArrayListAdapter<WeiBo> mWeiBoAdapter;
	private SimpleWeiBoBanzouAdapter mWeiBoSongAdapter;
	private PullToRefreshListView mRefreshListView;
	private ListView mListView;
	private View container;
	public static HeChangFragment newInstance(WeiBoList weiBoList)
	{
		HeChangFragment fragment = new HeChangFragment();
		// The list is stored directly on the instance, not in the fragment arguments. initData
		// returns early when it is null.
		fragment.mWeiBoList = weiBoList;
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.container = inflater.inflate(R.layout.frag_simplebanzou_list_v3, null);
		initView();
		initData();
		return this.container;
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(mWeiBoSongAdapter != null) mWeiBoSongAdapter.notifyDataSetChanged();
	}

	protected void initView() {
		View title = container.findViewById(R.id.head_layout_back);
		title.setVisibility(View.GONE);
		mRefreshListView = (PullToRefreshListView) container.findViewById(R.id.public_items_listview);
		mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mRefreshListView.setOnRefreshListener(this);
		mRefreshListView.setRefreshing(true);

		mListView = mRefreshListView.getRefreshableView();
	}

	protected void initData() {
		if (mWeiBoList == null) return;
		mWeiBoList.setListener(requestListen);
		// Set before getNew so that requestListen treats the first response as a pull-down result.
		isPullDown = true;
		mWeiBoList.getNew();
		// Both fields hold the same adapter. The ArrayListAdapter-typed reference is the one used
		// for adding, clearing and looking up items.
		mWeiBoAdapter = mWeiBoSongAdapter = new SimpleWeiBoBanzouAdapter(getActivity(), false);
		mListView.setAdapter(mWeiBoSongAdapter);
		mListView.setOnItemClickListener(mWeiBoSongAdapter);
		if("收藏".endsWith(mWeiBoList.mTitle)) {
			mListView.setOnItemLongClickListener(listener);
		}
		// Tells the adapter how many header rows precede its items, so list positions can be
		// mapped to item indexes.
		mWeiBoAdapter.setOffset(mListView.getHeaderViewsCount());

	}

	private void comRequestEnd() {
		isPullDown = false;
		mRefreshListView.onRefreshComplete();
		updateNoResultView();
	}
	
	private void updateNoResultView() {
		if (mWeiBoAdapter != null && getActivity() != null && getActivity().isFinishing()) {
		}
	}

	@Override
	public void onPullDownToRefresh() {
		isPullDown = true;
		mWeiBoList.getNew();
	}

	@Override
	public void onPullUpToRefresh() {
		if (mWeiBoList.hasMoreData()) {
			mWeiBoList.getNextPage();
		} else {
			mRefreshListView.onRefreshComplete();
		}
	}

	boolean isPullDown = false;

	private SimpleRequestListener requestListen = new SimpleRequestListener() {
		@Override
		public void onRequestFinished(RequestObj requestObj) {
			if (requestObj instanceof WeiBoList) {
				WeiBoList weiBoList = (WeiBoList) requestObj;
				if (isPullDown) {
					// On a pull-down, a full page (for example 20 items with a limit of 20) clears
					// the adapter first. A shorter page clears it only when the page is non-empty
					// and isPageGet() is true. Otherwise the items are inserted at index 0 ahead
					// of the existing rows; for example, 5 new posts go in front of those already
					// shown.
					if (weiBoList.getList().size() >= weiBoList.limit) {
						ULog.d(TAG, "onRequestFinished 02");
						mWeiBoAdapter.clearItem();
					} else {
						if (weiBoList.getList().size() > 0 && weiBoList.isPageGet()) {
							mWeiBoAdapter.clearItem();
						}
					}

					mWeiBoAdapter.addItem(0, weiBoList.getList());
				} else {
					// Pull-up results are appended to the end of the list.
					mWeiBoAdapter.addItem(weiBoList.getList());
				}
			}
			// Runs even when the finished request is not a WeiBoList.
			comRequestEnd();
		}

		@Override
		public void onRequestFailed(RequestObj requestObj) {
			comRequestEnd();
		}

		@Override
		public void onRequestCancel(RequestObj requestObj) {
			comRequestEnd();
		}
	};
	
	private AdapterView.OnItemLongClickListener listener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
			MMAlert.showMyAlertDialog(getActivity(), getString(R.string.alert), getString(R.string.weibo_cancel_favorites), R.string.ok, R.string.cancel, new MMAlert.OnAlertSelectId() {
				@Override
				public void onClick(int whichButtonId) {
					switch (whichButtonId) {
					case 102:
						// Subtracts the header row count to turn the list position into an adapter
						// index.
						WeiBo w = (WeiBo) mWeiBoAdapter.getItem(position - mListView.getHeaderViewsCount());
						w.setListener(favorite);
						w.cancelStoreWeibo();
						break;
					}
				}
			});
			return true;
		}
	};
	
	private SimpleRequestListener favorite = new SimpleRequestListener() {
		@Override
		public void onRequestFinished(RequestObj requestObj) {
			WeiBo w = (WeiBo) requestObj;
			// Removes the post only when the response shows it is no longer favorited. The removal
			// looks the post up in the adapter's list by object.
			if(w.isfavorited == false && mWeiBoAdapter != null) {
				mWeiBoAdapter.getList().remove(w);
				mWeiBoAdapter.notifyDataSetChanged();
			}
		}
	};
}
