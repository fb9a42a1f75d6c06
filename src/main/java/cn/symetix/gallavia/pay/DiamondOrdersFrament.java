/*
 * Lists the current account's diamond orders in a pull-to-refresh list. onCreateView sets up the
 * list and its adapter, then creates a DiamondOrder PayOderInfoList and requests the first page.
 * Pulling down reloads the list, and pulling up loads the next page. One shared listener handles
 * every response. It pushes APIKey_Recent_Diamond_Order results into the adapter, stops the
 * refresh indicator, shows an empty-state tip when there are no rows, and allows pull-up only
 * while canDoNext is true.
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

public class DiamondOrdersFrament extends Fragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2 {
    private String TAG = "DiamondOrdersFrament";
    /**
     * Created again on every initDate call, and used by both pull directions and by the response
     * listener.
     */
    protected PayOderInfoList payOderInfoList;
    private OrderAdapter orderAdapter;
    private PullToRefreshListView mRefreshListView;
    private ListView mListView;
    private View noResultView;

    public static DiamondOrdersFrament newInstance() {
        DiamondOrdersFrament frag = new DiamondOrdersFrament();
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.public_pulllistview_v3, null);

        initView(root);
        initDate();
        return root;
    }

    private void initView(View v) {
        mRefreshListView = (PullToRefreshListView) v.findViewById(R.id.public_items_listview);
        mRefreshListView.setOnRefreshListener(this);
        // Shows the refreshing indicator until the first response reaches comRequestEnd.
        mRefreshListView.setRefreshing(true);
        mListView = mRefreshListView.getRefreshableView();

        orderAdapter = new OrderAdapter(getActivity());
        orderAdapter.setDiamond(true);
        mListView.setAdapter(orderAdapter);

        noResultView = v.findViewById(R.id.no_result_layout);
    }

    private void initDate() {
        // Requires a current account in Session, since its uid is read straight away.
        payOderInfoList = new PayOderInfoList(Session.getCurrentAccount().uid, PayOderInfoList.PayOderInfoListType.DiamondOrder);
        payOderInfoList.setListener(listener);
        payOderInfoList.refreshPage();

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

    }

    /**
     * Called on both success and failure, so the indicator always stops and the empty view always
     * matches the adapter.
     */
    private void comRequestEnd() {
        mRefreshListView.onRefreshComplete();
        updateNoResultView();
    }

    private void updateNoResultView() {
        // With zero rows the no-result layout is shown with its tip text; otherwise it is hidden.
        if (orderAdapter != null && orderAdapter.getCount() == 0) {
            noResultView.setVisibility(View.VISIBLE);
            TextView tip = (TextView) noResultView.findViewById(R.id.no_result_text_tip);
            tip.setText("您还没有兑换过哦");
        } else {
            if (noResultView != null)
                noResultView.setVisibility(View.GONE);
        }
    }

    private SimpleRequestListener listener = new SimpleRequestListener() {

        @Override
        public void onRequestFinished(final RequestObj rObj) {
            // Responses that arrive after the activity has gone or while it is finishing do not
            // touch the views.
            if (DiamondOrdersFrament.this == null || DiamondOrdersFrament.this.getActivity() == null || DiamondOrdersFrament.this.getActivity().isFinishing())
                return;
            switch (rObj.getAPIKey()) {

                case APIKey_Recent_Diamond_Order:

                    // If the list is empty, the adapter keeps whatever rows it already shows.
                    if (payOderInfoList.getList().size() > 0) {
                        orderAdapter.refreshUI(payOderInfoList.getList());
                    }
                    ULog.d(TAG, payOderInfoList.toString());
                    break;
                default:
                    break;
            }
            comRequestEnd();

            // When no next page is available only pull-down stays enabled; otherwise both
            // directions are on, which makes onPullUpToRefresh reachable.
            if (!payOderInfoList.canDoNext()) {
                mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
            } else {
                mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        }

        @Override
        public void onRequestFailed(final RequestObj rObj) {
            // A failure shows no message; it only ends the refresh and updates the empty view.
            comRequestEnd();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPullDownToRefresh() {
        payOderInfoList.refreshPage();
    }

    @Override
    public void onPullUpToRefresh() {
        payOderInfoList.getNextPage();
    }
}
