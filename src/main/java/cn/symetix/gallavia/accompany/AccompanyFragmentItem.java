/*
 * Shows one list type of WeiBo posts in a pull-to-refresh list. The type comes from newInstance
 * or, after the fragment is recreated, from the saved Bundle. onCreate then builds the adapter and
 * a WeiBoList request for that type and attaches likeListener. It asks for new posts unless the
 * current account is anonymous. onCreateView inflates the layout, finds the pull-to-refresh view
 * and wires its inner ListView to the adapter for both rows and item clicks. When the request
 * finishes, likeListener ends the refresh indicator and hands the fetched posts to the adapter.
 */
package cn.symetix.gallavia.accompany;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.symetix.gallavia.R;

import com.garretra.kshare.Session;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.requestobjs.WeiBoList;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.PullToRefreshBase;
import com.garretra.kshare.widget.PullToRefreshListView;

public final class AccompanyFragmentItem extends Fragment implements View.OnClickListener {
	
	private static final String TAG = "DynamicFragmentItem";

	/**
	 * Bundle key for the list type; onSaveInstanceState writes it and onCreate reads it back.
	 */
	private static final String KEY_CONTENT = "Fragment:Content";
	private WeiBoList.WeiBoListType type;
	private WeiBoList mWeiBoList;

	private PullToRefreshListView mPullToRefreshListView;
	
	private ListView listView;

	private AccompanyWeiBoAdapter adapter;

	
	private PullToRefreshBase.OnRefreshListener mOnRefreshListener = new PullToRefreshBase.OnRefreshListener() {
		@Override
		public void onRefresh() {
			
		}
	};
	
	/**
	 * The type goes into a field, not into fragment arguments, so after recreation it returns only
	 * through onSaveInstanceState and the KEY_CONTENT check in onCreate.
	 */
	public static AccompanyFragmentItem newInstance(WeiBoList.WeiBoListType type) {
		AccompanyFragmentItem fragment = new AccompanyFragmentItem();
		fragment.type = type;
		ULog.d(TAG, "type = "+type);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT)) {
			type = (WeiBoList.WeiBoListType) savedInstanceState.getSerializable(KEY_CONTENT);
		}
		// The adapter and the request must share one type, so both are built only after any saved
		// type has been restored above.
		adapter = new AccompanyWeiBoAdapter(this, type);
		mWeiBoList = new WeiBoList(type);
		mWeiBoList.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseCacheWhenFailed);
		mWeiBoList.setListener(likeListener);
		// For an anonymous account no request is sent here, so the list starts empty.
		if (!Session.getCurrentAccount().isAnonymous()) {
			mWeiBoList.getNew();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_accompany_item_v3, null);
		initView(root);
		initData();
		return root;
	}
	
	protected void initView(ViewGroup view) {
		mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.dynamic_fragment_listview);
	}
	
    /**
     * Both callbacks use mPullToRefreshListView, which is assigned only in initView during
     * onCreateView.
     */
    private SimpleRequestListener likeListener = new SimpleRequestListener() {

		@Override
		public void onRequestFailed(RequestObj rObj) {
			mPullToRefreshListView.onRefreshComplete();
		}
		@Override
		public void onRequestFinished(RequestObj rObj) {
			Session.getCurrentAccount();
				mPullToRefreshListView.onRefreshComplete();
				// When isMore is true the fetched page is appended at the end; otherwise the posts
				// go in at index 0, ahead of those already shown.
				if (mWeiBoList.isMore) {
					adapter.addItem(mWeiBoList.getList());
				} else {
					adapter.addItem(0, mWeiBoList.getList());
				}
				ULog.d("WeiBoList", "friendWeiBoList SIZE =" + mWeiBoList.getList().size());
		}

	};
	
    public void initData() {
    	// Needs initView to have run first, because it reads mPullToRefreshListView.
    	listView = mPullToRefreshListView.getRefreshableView();
		mPullToRefreshListView.setOnRefreshListener(mOnRefreshListener);
		listView.setOnItemClickListener(adapter);
		listView.setAdapter(adapter);
	}
    
    public void resetData(WeiBo weibo){
    	
    }
    
    @Override
    public void onDestroyView() {
    	super.onDestroyView();
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(KEY_CONTENT, type);
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}
	
}
