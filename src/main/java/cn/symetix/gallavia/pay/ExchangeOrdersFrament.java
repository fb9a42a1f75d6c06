/*
 * Pull-to-refresh list of the current account's exchange orders. onCreateView finds the views,
 * shows the refresh spinner, and asks a PayOderInfoList of type EXCHANGE_ORDER for its first page.
 * Pulling down reloads from the start and pulling up requests the next page. After each response
 * the spinner stops and the empty-state view is updated. A successful exchange-order response also
 * refreshes the adapter with the whole list, and pull-up is turned off once canDoNext reports no
 * further page.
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

public class ExchangeOrdersFrament extends Fragment implements View.OnClickListener,PullToRefreshBase.OnRefreshListener2 {
    private OrderAdapter orderAdapter;
    private ListView mListView;
    private PullToRefreshListView mRefreshListView;
    protected PayOderInfoList payOderInfoList;
    private String TAG = "DiamondOrdersFrament";

    public static ExchangeOrdersFrament newInstance() {
        return new ExchangeOrdersFrament();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.public_pulllistview_v3, null);
        initView(vg);
        initDate();
        return vg;
    }

    private void initView(View vg){
        mRefreshListView =(PullToRefreshListView)vg.findViewById(R.id.public_items_listview);
        mRefreshListView.setOnRefreshListener(this);
        // The spinner runs from the first request until comRequestEnd stops it.
        mRefreshListView.setRefreshing(true);
        mListView = mRefreshListView.getRefreshableView();
        orderAdapter=new OrderAdapter(getActivity());
        // Puts the shared OrderAdapter into exchange mode for these rows.
        orderAdapter.setExchange(true);
        mListView.setAdapter(orderAdapter);
        // Must be assigned before any response arrives, because updateNoResultView uses it.
        noResultView = vg.findViewById(R.id.no_result_layout);
    }

    private void initDate(){
        // Needs a signed-in account: the uid is read from Session.getCurrentAccount() here.
        payOderInfoList = new PayOderInfoList(Session.getCurrentAccount().uid, PayOderInfoList.PayOderInfoListType.EXCHANGE_ORDER);
        payOderInfoList.setListener(listener);
        payOderInfoList.refreshPage();
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }


    private SimpleRequestListener listener = new SimpleRequestListener() {
        @Override
        public void onRequestFinished(RequestObj obj) {
            // Returns when the host activity is null or finishing, so no view is touched after it
            // closes.
            if(ExchangeOrdersFrament.this !=null&& ExchangeOrdersFrament.this.getActivity()==null || ExchangeOrdersFrament.this.getActivity().isFinishing())
                return;

            switch (obj.getAPIKey()){
                // An empty list leaves the adapter unchanged. Otherwise refreshUI receives every
                // order the list currently holds.
                case APIKEY_RECENT_EXCHANGE_ORDER:
                    if(payOderInfoList.getList().size()>0) {
                        orderAdapter.refreshUI(payOderInfoList.getList());
                    }
                    ULog.d(TAG,payOderInfoList.toString());
                    break;
                default:
                    break;

            }
            // Runs for every API key, so the spinner always stops.
            comRequestEnd();
            // When canDoNext is false, only pull-down stays active, so no further page is
            // requested.
            if(!payOderInfoList.canDoNext())
                mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
            else
                mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        }

        @Override
        public void onRequestFailed(RequestObj obj) {
            // A failure stops the spinner and updates the empty view but leaves the pull mode as
            // it was.
            comRequestEnd();
        }
    };

    private View noResultView;
    private void comRequestEnd(){
        mRefreshListView.onRefreshComplete();
        updateNoResultView();
    }


    private void updateNoResultView(){
        // An adapter with zero rows shows the empty-state message; otherwise the view is hidden.
        if(orderAdapter!=null&&orderAdapter.getCount()==0){
            noResultView.setVisibility(View.VISIBLE);
            TextView txt = (TextView) noResultView.findViewById(R.id.no_result_text_tip);
            txt.setText("您还没有兑换过哦");
        }else if(noResultView !=null){
            noResultView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onPullDownToRefresh() {
        // Reloads from the first page.
        payOderInfoList.refreshPage();
    }

    @Override
    public void onPullUpToRefresh() {
        // Reachable only while the mode is BOTH, which requires canDoNext to have been true.
        payOderInfoList.getNextPage();
    }
}
