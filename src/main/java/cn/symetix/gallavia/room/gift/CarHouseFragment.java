/*
 * Shows the cars a user has bought in a pull-to-refresh grid, with an empty-state view when there
 * are none. onCreateView inflates the layout and calls initView, which wires up the grid and
 * adapter. initView then calls initData, which builds a GiftList request for the account's uid and
 * starts it. The shared listener ends the refresh indicator, passes a successful result to the
 * adapter and re-checks the empty view. Pulling down runs the same request object again.
 */
package cn.symetix.gallavia.room.gift;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.symetix.gallavia.R;

import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.GiftList;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.widget.PullToRefreshBase;
import com.garretra.kshare.widget.PullToRefreshGridView;

public class CarHouseFragment extends Fragment implements AdapterView.OnItemClickListener {

	/**
	 * Set by the one-argument constructor or, when arguments exist, read from the "account" entry
	 * in onCreate; when it is null the request goes out without a uid.
	 */
	private Account account;
	/**
	 * Empty-state view; it is assigned only after initView returns, so it is null until then.
	 */
	private View no_result_layout;

	/**
	 * The account also goes into the arguments as "account", so a fragment the system recreates with
	 * the no-arg constructor reads it back in onCreate.
	 */
	public static CarHouseFragment newInstance(Account account) {
		CarHouseFragment fragment = new CarHouseFragment(account);
		Bundle args = new Bundle();
		args.putSerializable("account", account);
		fragment.setArguments(args);
		return fragment;
	}

	public CarHouseFragment() {
	}

	public CarHouseFragment(Account account) {
		this.account = account;
	}

	private CarGridAdapter giftAdapter;

	private PullToRefreshGridView mRefreshGridView;
	private GridView mGridView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are null only when the fragment was built with a constructor directly; account
		// then keeps the constructor's value.
		if (getArguments() != null) {
			account = (Account) getArguments().getSerializable("account");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		ViewGroup v = (ViewGroup)inflater.inflate(R.layout.fragment_gift_classify_v3, null);
		// initView already starts the request, so no_result_layout may still be null when a
		// callback first arrives; updateNoResultView allows for that.
		initView(v);
		no_result_layout = v.findViewById(R.id.no_result_layout);

		return v;
	}

	public void onDestroyView() {
		super.onDestroyView();
	}

	protected void initView(ViewGroup v) {
		mRefreshGridView = (PullToRefreshGridView) v.findViewById(R.id.public_items_gridview);
		// Only the pull-down gesture is enabled, and it leads to onPullDownToRefresh.
		mRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		mRefreshGridView.setOnRefreshListener(mOnRefreshListener);
		mGridView = mRefreshGridView.getRefreshableView();
		// The adapter must exist before initData starts the request, because the callbacks use it
		// without a null check.
		giftAdapter = new CarGridAdapter(getActivity());
		giftAdapter.setShowInUseSelect(false);
		mGridView.setAdapter(giftAdapter);
		initData();
	}

	/**
	 * The single request object, created in initData and reused by both refresh callbacks; they
	 * skip their work while it is still null.
	 */
	private GiftList mGift;

	private void initData() {
		mGift = new GiftList(GiftList.GiftListType.UserBoughtCarList);
		if (account != null) {
			mGift.uid = account.uid;
		}
		mGift.setListener(mSimpleRequestListener);
		mGift.refresh();
	}

	private void updateNoResultView() {
		if (giftAdapter != null && no_result_layout != null) {
			// An empty adapter shows the empty view; any item, for example a count of 3, hides it
			// with GONE.
			if (giftAdapter.getCount() == 0) {
				no_result_layout.setVisibility(View.VISIBLE);
			} else {
				no_result_layout.setVisibility(View.GONE);
			}
		}
	}

	private SimpleRequestListener mSimpleRequestListener = new SimpleRequestListener() {

		@Override
		public void onRequestFinished(RequestObj obj) {
			super.onRequestFinished(obj);
			mRefreshGridView.onRefreshComplete();
			// Only a GiftList result replaces the adapter content; the empty view is re-checked
			// afterwards in either case.
			if (obj instanceof GiftList) {
				GiftList giftList = (GiftList) obj;
				giftAdapter.refreshUI(giftList.mGiftList);
			}
			updateNoResultView();
		}

		@Override
		public void onRequestFailed(RequestObj obj) {
			// On failure or cancel the adapter keeps its previous items, so the empty view follows
			// the old count.
			mRefreshGridView.onRefreshComplete();
			super.onRequestFailed(obj);
			updateNoResultView();
		}

		@Override
		public void onRequestCancel(RequestObj obj) {
			mRefreshGridView.onRefreshComplete();
			super.onRequestCancel(obj);
			updateNoResultView();
		}

	};

	private PullToRefreshBase.OnRefreshListener2 mOnRefreshListener = new PullToRefreshBase.OnRefreshListener2() {

		@Override
		public void onPullDownToRefresh() {
			// The indicator is dismissed at once instead of waiting for the request callbacks.
			mRefreshGridView.onRefreshComplete();
			if (mGift != null) {
				mGift.setListener(mSimpleRequestListener);
				mGift.refresh();
			}
		}

		@Override
		public void onPullUpToRefresh() {
			mRefreshGridView.onRefreshComplete();
			if (mGift != null) {
				mGift.getNextPage();
			}
		}

	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
