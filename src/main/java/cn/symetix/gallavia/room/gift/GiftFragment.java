/*
 * Shows the gifts a user has received in a pull-to-refresh grid, or a privacy tip in place of the
 * list. The account arrives through the argument bundle. onCreateView builds the grid and calls
 * initData, which either shows the tip or starts a GiftList request whose listener fills the
 * adapter and picks the pull modes. Pull-down then asks the same request for new data and pull-up
 * for the next page. After each finished, failed or cancelled request, the empty layout is shown
 * only while the adapter holds no items.
 */
package cn.symetix.gallavia.room.gift;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import cn.symetix.gallavia.R;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.GiftList;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.widget.PullToRefreshBase;
import com.garretra.kshare.widget.PullToRefreshGridView;

public class GiftFragment extends Fragment {

	private GridView mGridView = null;
	private PullToRefreshGridView mRefreshGridView;
	private GiftAdapter giftAdapter;
	private GiftList mGift;
	private View no_result_layout;
	private Account account;

	/**
	 * Puts the account in the argument bundle under "account" so onCreate can read it back,
	 * including when the system recreates the fragment.
	 */
	public static Fragment newInstance(Account account) {
		GiftFragment fragment = new GiftFragment();
		Bundle args = new Bundle();
		args.putSerializable("account", account);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			account = (Account) args.getSerializable("account");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {


		// With a null parent, the root's layout_* attributes are not applied to the inflated view.
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.fragment_gift_classify_v3, null);
		initView(rootView);
		no_result_layout = rootView.findViewById(R.id.no_result_layout);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	protected void initView(ViewGroup rootView) {

		mRefreshGridView = (PullToRefreshGridView) rootView
				.findViewById(R.id.public_items_gridview);
		mRefreshGridView.setOnRefreshListener(mOnRefreshListener);
		mGridView = mRefreshGridView.getRefreshableView();
		giftAdapter = new GiftAdapter(getActivity());
		mGridView.setAdapter(giftAdapter);
		// Must be set before initData runs, because initData changes this view's visibility.
		no_result_layout = rootView.findViewById(R.id.no_result_layout);
		initData();

	}

	private void initData() {
		// Blocks the list when the viewed account has gift_lowkey set and is someone other than
		// the signed-in user. No request is made, so mGift stays null and both pull callbacks do
		// nothing.
		if (account != null && account.getExtension() != null && account.getExtension().gift_lowkey != 0 && !TextUtils.equals(account.uid, Session.getCurrentAccount().uid))	{
			mRefreshGridView.setPullToRefreshEnabled(false);
			no_result_layout.setVisibility(View.VISIBLE);
			TextView txtview_no_result_tip = (TextView) no_result_layout.findViewById(R.id.no_result_text_tip);
			txtview_no_result_tip.setText(R.string.tip_privacy_forbidden);
			return;
		}
		no_result_layout.setVisibility(View.GONE);
		mGift = new GiftList(GiftList.GiftListType.UserGiftListGroup);
		// Without an account, the request goes out with no uid or fcid set.
		if (account != null) {
			mGift.uid = account.uid;
			mGift.fcid = account.mFcid;
		}
		mGift.setListener(mSimpleRequestListener);
		mGift.refresh();
	}

	private SimpleRequestListener mSimpleRequestListener = new SimpleRequestListener() {

		@Override
		public void onRequestFinished(RequestObj req) {
			super.onRequestFinished(req);
			mRefreshGridView.onRefreshComplete();
			if(req instanceof GiftList){
				GiftList mGiftList=(GiftList) req;
				// isMore marks a next-page result, which is appended; any other result replaces
				// the grid contents.
				if(mGiftList.isMore){
					giftAdapter.addItem(mGiftList.getList());
				}else {
					giftAdapter.refreshUI(mGiftList.getList());
				}
				// When the request reports no further pages, pull-up is turned off so only a
				// pull-down refresh remains.
				if(!mGiftList.hasMoreData()) {
					mRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
				}else {
					mRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
				}
			}
			updateNoResultView();

		}

		@Override
		public void onRequestFailed(RequestObj req) {
			mRefreshGridView.onRefreshComplete();
			super.onRequestFailed(req);
			updateNoResultView();
		}

		@Override
		public void onRequestCancel(RequestObj req) {
			mRefreshGridView.onRefreshComplete();
			super.onRequestCancel(req);
			updateNoResultView();
		}
	};
	private PullToRefreshBase.OnRefreshListener2 mOnRefreshListener = new PullToRefreshBase.OnRefreshListener2() {
		@Override
		public void onPullDownToRefresh() {
			if (mGift != null) {
				mGift.getNew();
			}
		}

		@Override
		public void onPullUpToRefresh() {
			if (mGift != null) {
				mGift.getNextPage();
			}
		}
	};

	/**
	 * Returns early if called before onCreateView has created the adapter and the empty layout.
	 */
	private void updateNoResultView(){
		if(giftAdapter==null || no_result_layout==null)
			return;
		if(giftAdapter.getCount()==0){
			no_result_layout.setVisibility(View.VISIBLE);
		}else {
			no_result_layout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
