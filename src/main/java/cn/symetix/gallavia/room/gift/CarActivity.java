/*
 * Lists the cars an account has bought in a pull-to-refresh list, filled from a GiftList request
 * keyed by the account's uid. launch passes the account in the intent; onCreate reads it back, and
 * initView builds the list and starts the first load through initData. Every request outcome stops
 * the refresh indicator. A result page is appended to the list or replaces it depending on isMore,
 * and pull-up loading is switched off once no more data remains.
 */
package cn.symetix.gallavia.room.gift;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.ui.BaseFragmentActivity;

import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.GiftList;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.widget.PullToRefreshBase;
import com.garretra.kshare.widget.PullToRefreshListView;

public class CarActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private PullToRefreshListView mRefreshListView;
	private ListView mListView;
	private CarAdapter myCarAdapter;
	private Account account;
	
	private GiftList mGift;
	
	/**
	 * A null account starts nothing and gives no feedback.
	 */
	public static void launch(Context activity, Account account) {
		if (account == null){
			return;
		}
		Intent i = new Intent(activity, CarActivity.class);
		i.putExtra("account", account);
		activity.startActivity(i);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_history);
		if (getIntent().getExtras() != null) {
			account = (Account) getIntent().getExtras().getSerializable("account");
		}
		initView();
	}
	
	protected void initView() {
		((TextView) findViewById(R.id.tv_title)).setText("座驾");
		findViewById(R.id.iv_left).setOnClickListener(this);
		mRefreshListView = (PullToRefreshListView) findViewById(R.id.public_items_listview);
        mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mRefreshListView.setOnRefreshListener(mOnRefreshListener);
        mListView = mRefreshListView.getRefreshableView();
        myCarAdapter = new CarAdapter(this);
        mListView.setAdapter(myCarAdapter);
        initData();
	}
	
	/** The cars listed: those the account bought. */
	protected GiftList.GiftListType getListType() {
		return GiftList.GiftListType.UserBoughtCarList;
	}

	private void initData() {
		mGift = new GiftList(getListType());
		// Without an account extra, uid is left unset on the request.
		if (account != null) {
			mGift.uid = account.uid;
		}
		mGift.setListener(mSimpleRequestListener);
		// Starts the first load; its results arrive in mSimpleRequestListener.
		mGift.refresh();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			finish();
			break;
		}
	}
	private SimpleRequestListener mSimpleRequestListener = new SimpleRequestListener(){
		@Override
		public void onRequestFinished(RequestObj request) {
			super.onRequestFinished(request);
			// The refresh indicator is stopped before the type check, so it stops even for a
			// request that is not a GiftList.
			mRefreshListView.onRefreshComplete();
			if(request instanceof GiftList){
				GiftList obj = (GiftList) request;
				 // isMore marks a next-page result, which is appended; any other result replaces
				 // the whole list.
				 if (obj.isMore) {
		                myCarAdapter.addItem(obj.getList());
		            } else {
		                myCarAdapter.refreshUI(obj.getList());
		            }
		            // When the last page has arrived, only pull-down stays enabled, so pulling up
		            // no longer asks for more pages.
		            if (!obj.hasMoreData()) {
		                mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		            } else {
		                mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		            }
			}
		}
		@Override
		public void onRequestFailed(RequestObj request) {
			mRefreshListView.onRefreshComplete();
			super.onRequestFailed(request);
		}
		@Override
		public void onRequestCancel(RequestObj request) {
			mRefreshListView.onRefreshComplete();
			super.onRequestCancel(request);
		}
	};
	
	/**
	 * Pull-down asks for fresh data and pull-up for the next page; both are skipped until initData
	 * has created mGift.
	 */
	private PullToRefreshBase.OnRefreshListener2 mOnRefreshListener = new PullToRefreshBase.OnRefreshListener2() {

        @Override
        public void onPullDownToRefresh() {
        	if(mGift != null){
        		mGift.getNew();
        	}
        }

        @Override
        public void onPullUpToRefresh() {
        	if(mGift != null){
        		mGift.getNextPage();
        	}
        }
    };
}
