/*
 * Shows paged withdrawal history in a RecyclerView with pull-to-refresh and load-more. One
 * WithDrawHistoryObj holds the paging state. The refresh and load-more listeners each trigger a
 * request on it, and the single request listener installed in requestWithDrawHistory handles every
 * response. That listener clears the adapter on a refresh, appends the new items, enables
 * load-more only while more pages exist, finishes both indicators, and swaps between the list and
 * an empty-state view.
 */
package cn.symetix.gallavia.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.widget.NoResultView;

import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.WithDrawHistoryObj;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class TxRecordActivity extends BaseFragmentActivity {
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, TxRecordActivity.class);
        activity.startActivity(intent);
    }

    @BindView(R.id.ac_root_vw)
    RelativeLayout ac_root_vw;
    @BindView(R.id.content_ll)
    View content_ll;

    @BindView(R.id.head_title)
    TextView head_title;
    @BindView(R.id.rcv)
    RecyclerView rcv;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;

    private TxRecordAdapter adapter;
    private NoResultView noResultView;
    /**
     * Created with the activity and reused for every page; isRefresh tells the listener whether a
     * response replaces or extends the list.
     */
    private WithDrawHistoryObj drawHistoryObj = new WithDrawHistoryObj();

    /**
     * ButterKnife.bind must follow setContentView because the bound views come from that layout.
     * initView must build the adapter before the first request, whose listener writes into it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tx_record);
        ButterKnife.bind(this);
        initTitle();
        initView();
        requestWithDrawHistory();
    }

    public void initTitle() {
        head_title.setText("提现记录");
    }

    public void initView() {
        // Pull-to-refresh restarts from the first page, and load-more asks for the next one. Both
        // report back through the listener set in requestWithDrawHistory.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                drawHistoryObj.refreshWidthDrawHistory();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                drawHistoryObj.nextWithDrawHistory();
            }
        });
        adapter = new TxRecordAdapter(this, R.layout.item_tx_detail);
        rcv.setLayoutManager(new LinearLayoutManager(this));
        rcv.setAdapter(adapter);
    }

    /**
     * The listener is set once, before the first refresh. When errno is not -1000, the current
     * items stay and only the indicators and the empty state are updated.
     */
    private void requestWithDrawHistory() {
        drawHistoryObj.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj obj) {
                super.onRequestFinished(obj);
                if (obj.getErrno() != -1000) {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    noResultViewShow();
                    return;
                }
                // A refresh replaces the list, and a next page appends to it.
                if (drawHistoryObj.isRefresh()) {
                    adapter.clear();
                }
                adapter.addAll(drawHistoryObj.getTxDetailBeans());
                // Load-more is switched off once the history object reports no further pages.
                refreshLayout.setEnableLoadMore(drawHistoryObj.isMoreLoad());
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                noResultViewShow();
            }

            @Override
            public void onRequestFailed(RequestObj obj) {
                super.onRequestFailed(obj);
                // A failure keeps the current items, finishes both indicators and updates the empty-state view.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                noResultViewShow();
            }
        });
        drawHistoryObj.refreshWidthDrawHistory();
    }

    /**
     * The empty view is built once and then reused. It is added centered in the root only when it
     * is not already a child there, so repeated empty results never add it twice. A non-empty list
     * shows the content again and takes the empty view off the root.
     */
    private void noResultViewShow() {
        if (adapter.getItemCount() == 0) {
            if (noResultView == null) {
                noResultView = new NoResultView(this);
                noResultView.setContentViewHeight(RelativeLayout.LayoutParams.MATCH_PARENT);
                TextView tv = (TextView) noResultView.findViewById(R.id.no_result_text_tip);
                tv.setText("暂无内容");
            }
            if (noResultView.getParent() != ac_root_vw) {
                RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layout.addRule(RelativeLayout.CENTER_IN_PARENT);
                ac_root_vw.addView(noResultView, layout);
            }
            content_ll.setVisibility(View.GONE);
        }
        else {
            content_ll.setVisibility(View.VISIBLE);
            if (noResultView != null) {
                ac_root_vw.removeView(noResultView);
            }
        }
    }


    /**
     * Wired to head_exit_tv by TxRecordActivity_ViewBinding; other ids are ignored.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.head_exit_tv) {
            finish();
        }
    }


}
