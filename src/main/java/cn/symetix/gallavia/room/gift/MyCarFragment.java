/*
 * Lists the cars an account has bought in a pull-to-refresh list, and lets that account's owner
 * choose which car is in use. A GiftList request object, built in initData, is both the data
 * source and the channel for the set-car and unset-car calls; its responses reach
 * mSimpleRequestListener, which refills CarAdapter and shows or hides the footer's selected icon.
 * The footer offers the car history and an item whose click unsets the car. It is attached only
 * when the shown account is the session's own.
 */
package cn.symetix.gallavia.room.gift;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import cn.symetix.gallavia.R;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.GiftList;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.widget.PullToRefreshBase;
import com.garretra.kshare.widget.PullToRefreshListView;

public class MyCarFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String KEY_CONTENT = "Fragment:Content";
	private static final String TAG = "DownloadedSongFragment";

	private PullToRefreshListView mRefreshListView;
	private ListView mListView;
	
	private FrameLayout searchResultLayout;
	private View footview;
	private Account account;
	private CarAdapter myCarAdapter;
	private GiftList mGift;

	/**
	 * The account also goes into the arguments as "account", so a fragment the system recreates with
	 * the no-arg constructor reads it back in onCreate.
	 */
	public static MyCarFragment newInstance(Account a) {
		MyCarFragment fragment = new MyCarFragment(a);
		Bundle args = new Bundle();
		args.putSerializable("account", a);
		fragment.setArguments(args);
		return fragment;
	}

	public MyCarFragment(){}
	
	public MyCarFragment(Account a){
		account = a;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments win over the constructor value when both exist; with no arguments the account
		// passed to the constructor stays.
		if (getArguments() != null) {
			account = (Account) getArguments().getSerializable("account");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup viewGroup = (ViewGroup) inflater.inflate(
				R.layout.fragment_mycar, null);

		initView(viewGroup);

		return viewGroup;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Guards the case where initView never ran and the adapter was never created.
		if (null != myCarAdapter) {
			myCarAdapter.clearItem();
		}
	}

	protected void initView(ViewGroup viewGroup) {

		mRefreshListView = (PullToRefreshListView) viewGroup
				.findViewById(R.id.public_items_listview);

		mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		mRefreshListView.setOnRefreshListener(mOnRefreshListener);
		mListView = mRefreshListView.getRefreshableView();
		mListView.setOnItemClickListener(this);

		myCarAdapter = new CarAdapter(getActivity());
		mListView.setAdapter(myCarAdapter);
		
		// The footer is inflated even when it is not attached, so footview is never null in
		// onItemClick, in the listener or in onClick.
		footview = LayoutInflater.from(getActivity()).inflate(
				R.layout.head_mycar_list, null);
		footview.findViewById(R.id.car_list_layout).setOnClickListener(this);
		footview.findViewById(R.id.car_item_layout).setOnClickListener(this);
		
		// Only the signed-in account's own list gets the footer and the in-use markers; the uid
		// comparison ignores case, and a null account or uid skips both.
		if (null != account && null != account.uid && account.uid.equalsIgnoreCase(Session.getCurrentAccount().uid)) {
			mListView.addFooterView(footview);
			myCarAdapter.isShowInuse = true;
		}

		initData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Turns the ListView position into an adapter index; a tap on the footer gives an index at
		// or past getCount and is dropped by the range check.
		position = position - mListView.getHeaderViewsCount();
		if(position > -1 && position < myCarAdapter.getCount()){
			Gift g = (Gift) myCarAdapter.getItem(position);
			// Only a car not already in use is sent. The footer icon is hidden at once, before the
			// server replies.
			if(g.inuse == 0){
				mGift.setUserCar(g.gid);
				
				footview.findViewById(R.id.car_item_selected_icon).setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getActivity() == null) {
			return;
		}
	}

	private void initData() {
		// Requests the cars of account.uid; with no account the uid is left unset.
		mGift = new GiftList(GiftList.GiftListType.UserBoughtCarList);
		if (null != account) {
			mGift.uid = account.uid;
		}
		mGift.setListener(mSimpleRequestListener);
		mGift.refresh();
	}

	private SimpleRequestListener mSimpleRequestListener = new SimpleRequestListener() {

		@Override
		public void onRequestFinished(RequestObj obj) {
			super.onRequestFinished(obj);
			// Stops the spinner for every finished request, including set and unset calls that no
			// pull started.
			mRefreshListView.onRefreshComplete();

			// A finished unset-vehicle call marks the footer item whose click unsets the car.
			if(obj.getAPIKey() == APIKey.APIKey_LIVE_SETUNUSEVEHICLE){
				footview.findViewById(R.id.car_item_selected_icon).setVisibility(View.VISIBLE);
			}
			
			GiftList mGiftList = (GiftList) obj;
			
			myCarAdapter.refreshUI(mGiftList.getList());
			
			// Runs after the show above, so any car with inuse 1 hides the icon again. Example: an
			// unset response whose list still holds a car with inuse 1 leaves the icon hidden.
			for(Gift g :  mGiftList.getList()){
				if(g.inuse==1){
					footview.findViewById(R.id.car_item_selected_icon).setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void onRequestFailed(RequestObj obj) {
			// Failure and cancel only stop the spinner; the list keeps its previous items.
			mRefreshListView.onRefreshComplete();
			super.onRequestFailed(obj);
		}

		@Override
		public void onRequestCancel(RequestObj obj) {
			mRefreshListView.onRefreshComplete();
			super.onRequestCancel(obj);
		}
	};

	private PullToRefreshBase.OnRefreshListener2 mOnRefreshListener = new PullToRefreshBase.OnRefreshListener2() {

		@Override
		public void onPullDownToRefresh() {
			// mGift is created in initView, so a pull before then does nothing.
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.car_item_layout:
				// Looks up the icon inside the clicked footer item. The unset call goes out only
				// while the icon is hidden, so tapping an item that is already selected does
				// nothing.
				View inuse = v.findViewById(R.id.car_item_selected_icon);
				if(inuse.getVisibility()== View.GONE){
					mGift.setUnUserCar();
				}
				break;
			case R.id.car_list_layout:
				CarHistoryActivity.launch(getActivity(), account);
				break;
		}
	}
}
