/*
 * Shows the account's bought cars in a pull-to-refresh grid, with a synthetic "no car" entry first
 * and expired cars last, and lets a tap set or unset the car in use. A GiftList request object is
 * both the data source and the channel for the set and unset calls. Its responses reach
 * mSimpleRequestListener, which rebuilds the grid through processCars and toggles the empty-result
 * view. Expired cars come only with current-vehicle responses, so they are cached in mExtendsList
 * for the other kinds of response.
 */
package cn.symetix.gallavia.room.gift;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.symetix.gallavia.R;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.GiftList;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.widget.PullToRefreshBase;
import com.garretra.kshare.widget.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

public class MyCarGiftFragment extends Fragment implements AdapterView.OnItemClickListener {
	/**
	 * gid of the synthetic first grid entry; onItemClick recognizes it by this value and sends an
	 * unset call instead of a set.
	 */
	public static final String UN_USE_CAR_ID = "_un_use_car_id";
	private PullToRefreshGridView mRefreshGridView;
	private GridView mGridView;
	private List<Gift> mCarGiftList = new ArrayList<Gift>();
	private CarGridAdapter giftAdapter;
	private GiftList mGift;
	private Account account;
	private View no_result_layout;
	/**
	 * Expired cars from the latest current-vehicle response, appended to the grid on every other
	 * kind of response.
	 */
	private List<Gift> mExtendsList = new ArrayList<>();
	/**
	 * The account also goes into the arguments as "account", so a fragment the system recreates with
	 * the no-arg constructor reads it back in onCreate.
	 */
	public static MyCarGiftFragment newInstance(Account a) {
		MyCarGiftFragment fragment = new MyCarGiftFragment(a);
		Bundle args = new Bundle();
		args.putSerializable("account", a);
		fragment.setArguments(args);
		return fragment;
	}
	
	public MyCarGiftFragment() {
	}

	public MyCarGiftFragment(Account a){
		account = a;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			account = (Account) getArguments().getSerializable("account");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup viewGroup = (ViewGroup) inflater.inflate(
				R.layout.fragment_gift_classify_v3, null);

		initView(viewGroup);
		// Looked up only after initView has already started the first request, which is why
		// updateNoResultView checks it for null.
		no_result_layout = viewGroup.findViewById(R.id.no_result_layout);
		return viewGroup;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	protected void initView(ViewGroup viewGroup) {

		mRefreshGridView = (PullToRefreshGridView) viewGroup
				.findViewById(R.id.public_items_gridview);

		mRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		mRefreshGridView.setOnRefreshListener(mOnRefreshListener);
		mGridView = mRefreshGridView.getRefreshableView();
		mGridView.setOnItemClickListener(this);

		giftAdapter = new CarGridAdapter(getActivity());
		mGridView.setAdapter(giftAdapter);

		initData();
	}

	private void initData() {
		mGift = new GiftList(GiftList.GiftListType.UserBoughtCarList);
		if (null != account) {
			mGift.uid = account.uid;
		}
		mGift.setListener(mSimpleRequestListener);
		mGift.refresh();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The grid has no header views, so the position is used directly as the adapter index.
		if(position > -1 && position < giftAdapter.getCount()){
			Gift car = (Gift) giftAdapter.getItem(position);
			// Entries already in use are ignored. The synthetic entry sends an unset call; a real
			// car is set only when its endTime is non-empty.
			if(car.inuse == 0){
				if(car.gid.equals(UN_USE_CAR_ID)){
					mGift.setUnUserCar();
				} else {
					if(!TextUtils.isEmpty(car.endTime)){
						mGift.setUserCar(car.gid);
					}
				}
			}
		}
	}

	private SimpleRequestListener mSimpleRequestListener = new SimpleRequestListener() {

		@Override
		public void onRequestFinished(RequestObj obj) {
			super.onRequestFinished(obj);
			mRefreshGridView.onRefreshComplete();
			// Responses that are not a GiftList leave the grid as it is, but still update the
			// empty view.
			if(obj instanceof GiftList) {
				GiftList gl = (GiftList) obj;
				if(obj.getAPIKey() == APIKey.APIKey_LIVE_CURRENTVEHICLE) {
					mExtendsList.clear();
					mExtendsList.addAll(gl.getExpiredList());
					processCars(gl.getList(), gl.getExpiredList());
				} else {
					processCars(gl.getList(), mExtendsList);
				}
			}
			updateNoResultView();
		}

		@Override
		public void onRequestFailed(RequestObj obj) {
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
			// The spinner closes at once on either pull, and the grid changes only when the
			// listener later gets the response. The listener is attached again before getNew.
			mRefreshGridView.onRefreshComplete();
			if (mGift != null) {
				mGift.setListener(mSimpleRequestListener);
				mGift.getNew();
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
	
	/**
	 * Builds the grid list from the synthetic entry, then carList in order, then expiredList. The
	 * entry's inuse starts at 1 and drops to 0 once any car has inuse 1, so it can be tapped only
	 * while some car is in use. Example: carList [A inuse 0, B inuse 1] with expired [C] gives
	 * [entry inuse 0, A, B, C]; with B at inuse 0 the entry keeps inuse 1.
	 */
	private void processCars(List<Gift> carList, List<Gift> expiredList) {
		List<Gift> cars = new ArrayList<>();
		Gift unUseCar = new Gift();
		unUseCar.gid = UN_USE_CAR_ID;
		unUseCar.inuse = 1;
		for(Gift g : carList) {
			if(g.inuse == 1) {
				unUseCar.inuse = 0;
			}
			cars.add(g);
		}
		cars.add(0,unUseCar);
		// A null expired list adds nothing.
		if(expiredList != null) {
			cars.addAll(expiredList);
		}
		giftAdapter.refreshUI(cars);
	}
	
	private void updateNoResultView() {
		if(giftAdapter != null && no_result_layout != null) {
			if(giftAdapter.getCount() == 0){
				no_result_layout.setVisibility(View.VISIBLE);
			} else{
				no_result_layout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
