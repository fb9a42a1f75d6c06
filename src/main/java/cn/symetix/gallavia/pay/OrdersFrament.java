/*
 * Shows the current account's payment orders in a pull-to-refresh list. onCreateView builds the
 * list and its OrderAdapter, then starts the first load through a PayOderInfoList of order type.
 * The shared listener feeds loaded items to the adapter and allows pulling up only while canDoNext
 * reports more. It then stops the spinner and toggles the empty-state view. Pulling down calls
 * refreshPage and pulling up calls getNextPage on the same list object.
 */
package cn.symetix.gallavia.pay;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.symetix.gallavia.R;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.PayOderInfoList;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.PullToRefreshBase;
import com.garretra.kshare.widget.PullToRefreshListView;

public class OrdersFrament extends Fragment implements View.OnClickListener , PullToRefreshBase.OnRefreshListener2 {
	private String TAG = "UserAllOrdersFrament";
	protected PayOderInfoList payOderInfoList;
	private ListView mListView;
	private PullToRefreshListView mRefreshListView;
	private OrderAdapter orderAdapter;
	private View noResultView;

	public static OrdersFrament newInstance() {
		return new OrdersFrament();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.public_pulllistview_v3, null);

		// initView must run first, because the listener started by initDate later uses the adapter
		// and list view it creates.
		initView(view);
		initDate();

		return view;
	}


	private void initView(View view) {
		mRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.public_items_listview);
		mRefreshListView.setOnRefreshListener(this);
		// The spinner is shown before the first request starts, and comRequestEnd hides it.
		mRefreshListView.setRefreshing(true);
        mListView = mRefreshListView.getRefreshableView();
        orderAdapter = new OrderAdapter(getActivity());
		mListView.setAdapter(orderAdapter);
		noResultView = view.findViewById(R.id.no_result_layout);
	}

	private void initDate() {
		// Needs a current account; the uid is read once here, and every later page request reuses
		// this list object.
		payOderInfoList = new PayOderInfoList(
				Session.getCurrentAccount().uid,
				PayOderInfoList.PayOderInfoListType.Order);
		// The listener is set before refreshPage so the first result is delivered to it.
		payOderInfoList.setListener(listener);
		payOderInfoList.refreshPage();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		default:
			break;
		}
	}

	


	private void comRequestEnd() {
		mRefreshListView.onRefreshComplete();
		updateNoResultView();
	}

	private void updateNoResultView() {
		// The empty view appears only when the adapter holds no rows after a request, with a hint
		// that no top-up has been made yet.
		if (orderAdapter != null && orderAdapter.getCount() == 0) {
			noResultView.setVisibility(View.VISIBLE);
			((TextView) noResultView.findViewById(R.id.no_result_text_tip))
					.setText("您还没有充值过哦");
		} else if (noResultView != null) {
			noResultView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private SimpleRequestListener listener = new SimpleRequestListener() {
		@Override
		public void onRequestFinished(RequestObj requestObj) {
			// Results that arrive after the activity is gone or finishing are dropped, including
			// the spinner reset.
			if(OrdersFrament.this != null && OrdersFrament.this.getActivity()!=null && !OrdersFrament.this.getActivity().isFinishing()){
				switch (requestObj.getAPIKey()) {
				case APIKey_GetAllOrders:
					// An empty result is not passed to refreshUI, so in that case the adapter
					// keeps the rows it already shows.
					if (payOderInfoList.getList().size() > 0) {
						orderAdapter.refreshUI(payOderInfoList.getList());
					}
					ULog.d(TAG, payOderInfoList.toString());
					break;
				default:
					break;
				}

				// When canDoNext is false, pull-up is disabled and only pull-down remains;
				// otherwise both directions work.
				if (!payOderInfoList.canDoNext()) {
					mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
				}else{
					mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				}
				comRequestEnd();
			}
			
		}

		@Override
		public void onRequestFailed(RequestObj request) {
			// On failure the activity check and mode change are skipped, and only the refresh is
			// ended.
			comRequestEnd();
		}
	};

	@Override
	public void onPullDownToRefresh() {
		payOderInfoList.refreshPage();
	}

	@Override
	public void onPullUpToRefresh() {		
		payOderInfoList.getNextPage();
	}

}
