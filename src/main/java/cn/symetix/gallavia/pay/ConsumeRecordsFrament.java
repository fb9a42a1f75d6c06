/*
 * Shows the current account's consume records in a pull-to-refresh list that loads page by page
 * through a ConsumeRecordList request object. onCreateView inflates the layout, wires the list,
 * adapter and empty-state view, then starts the first page load. Pulling down reloads from the
 * start, and pulling up asks for the next page. Every outcome, success or failure, ends in
 * comRequestEnd, which stops the spinner and shows or hides the empty-state view based on the
 * adapter's row count.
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
import com.garretra.kshare.requestobjs.ConsumeRecordList;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.PullToRefreshBase;
import com.garretra.kshare.widget.PullToRefreshListView;

public class ConsumeRecordsFrament extends Fragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2 {

	private String TAG = "UserAllOrdersFrament";

	public static ConsumeRecordsFrament newInstance() {
		return new ConsumeRecordsFrament();
	}

	private PullToRefreshListView mRefreshListView;
	private ListView mListView;
	private ConsumeRecordAdapter adapter;
	private View noResultView;
	
	/**
	 * Runs on both success and failure so the list is never left in its refreshing state. The
	 * empty check comes after the adapter may have been updated.
	 */
	private void comRequestEnd() {
		mRefreshListView.onRefreshComplete();

		updateNoResultView();
	}

	private SimpleRequestListener listener = new SimpleRequestListener() {

		@Override
		public void onRequestFinished(RequestObj obj) {
			// Results can arrive after the hosting activity has gone or is finishing; returning
			// here keeps the views of a closed screen untouched.
			if (ConsumeRecordsFrament.this == null
					|| ConsumeRecordsFrament.this.getActivity() == null
					|| ConsumeRecordsFrament.this.getActivity().isFinishing()) {
				return;
			}
			switch (obj.getAPIKey()) {
			case APIKey_GetConsumeList:
				// Only a non-empty list is passed to the adapter, so an empty response leaves the
				// current rows as they are.
				if (consumeRecordList.getList().size() > 0) {
					adapter.refreshUI(consumeRecordList.getList());
				}
				ULog.d(TAG, consumeRecordList.toString());
				break;
			default:
				break;
			}
			// When the request object reports no further page, only pull-down stays allowed;
			// otherwise both directions are enabled.
			if (!consumeRecordList.canDoNext()) {
				mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
			} else {
				mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			}
			comRequestEnd();
		}

		@Override
		public void onRequestFailed(RequestObj obj) {
			comRequestEnd();
		}
	};
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.public_pulllistview_v3, null);

		initView(rootView);

		initDate();

		return rootView;
	}

	private void initView(View rootView) {
		mRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.public_items_listview);
		mRefreshListView.setOnRefreshListener(this);
		// Shows the spinner at once, because initDate sends the first request right after this.
		mRefreshListView.setRefreshing(true);
		mListView = mRefreshListView.getRefreshableView();

		adapter = new ConsumeRecordAdapter(getActivity());

		mListView.setAdapter(adapter);
		
		noResultView = rootView.findViewById(R.id.no_result_layout);
	}
	

	private void initDate() {
		// Must run after initView, since the listener uses mRefreshListView and adapter as soon as
		// the response comes back.
		consumeRecordList = new ConsumeRecordList(Session.getCurrentAccount().uid);
		consumeRecordList.setListener(listener);
		consumeRecordList.refreshPage();
	}
	protected ConsumeRecordList consumeRecordList;

	@Override
	public void onClick(View v) {
		v.getId();
	}

	private void updateNoResultView() {
		if (adapter != null && adapter.getCount() == 0) {
			this.noResultView.setVisibility(View.VISIBLE);
			TextView str = (TextView) this.noResultView.findViewById(R.id.no_result_text_tip);
			str.setText("您还没有消费过哦，快去送礼物吧");
		} else if (noResultView != null) {
			this.noResultView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPullDownToRefresh() {
		consumeRecordList.refreshPage();
	}

	@Override
	public void onPullUpToRefresh() {
		consumeRecordList.getNextPage();
	}
}
