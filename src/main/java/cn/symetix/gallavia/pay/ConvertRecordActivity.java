/*
 * Shows the exchange history in a RecyclerView inside a SmartRefreshLayout, loaded page by page
 * through an ExchangeHistoryObj. onCreate binds views, sets the title, and wires refresh,
 * load-more and the adapter before sending the first refresh request. Each successful response
 * either replaces the list (on refresh) or appends to it (on a next page), and enables load-more
 * only while more pages exist. It then ends both refresh indicators. After every response, an
 * empty-state view is placed over the root or removed, depending on whether the adapter holds any
 * rows.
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

import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.widget.NoResultView;

import com.garretra.kshare.requestobjs.ExchangeHistoryObj;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class ConvertRecordActivity extends BaseFragmentActivity {

    RelativeLayout ac_root_vw;
    View content_ll;
    TextView head_title;
    RecyclerView rcv;
    SmartRefreshLayout refreshLayout;

    private ExchangeHistoryObj historyObj;
    private NoResultView noResultView;
    private CovertAdapter adapter;


    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, ConvertRecordActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_convert_record);
        ButterKnife.bind(this);
        initTitle();
        initView();
        requestExchangeRecord();
    }

    public void initTitle() {
        head_title.setText("兑换记录");
    }

    public void initView() {
        // historyObj is created later, in requestExchangeRecord. These listeners only read it when
        // the user pulls, and by then onCreate has created it.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                historyObj.refresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                historyObj.nextPage();
            }
        });
        // Must exist before requestExchangeRecord, since the response handler writes into it.
        adapter = new CovertAdapter(this, R.layout.item_convert_detail);
        rcv.setLayoutManager(new LinearLayoutManager(this));
        rcv.setAdapter(adapter);

    }

    private void requestExchangeRecord() {
        if (historyObj == null) {
            historyObj = new ExchangeHistoryObj();
            historyObj.setListener(new SimpleRequestListener() {
                @Override
                public void onRequestFinished(RequestObj obj) {
                    super.onRequestFinished(obj);
                    switch (obj.getErrno()) {
                        case -1000: {
                            // A refresh clears the old rows first; a next-page response is
                            // appended. For example, two pages of 10 give 20 rows, and a pull-down
                            // then leaves the 10 rows of the fresh first page.
                            if (historyObj.isRefresh()) {
                                adapter.clear();
                            }
                            adapter.addAll(historyObj.getExchangeDetails());
                            refreshLayout.setEnableLoadMore(historyObj.isMoreLoad());
                            // Both are finished because the same handler serves pull-down and
                            // load-more, and either indicator may be running.
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                            noResultViewShow();
                        }
                        break;
                    }
                }

                @Override
                public void onRequestFailed(RequestObj obj) {
                    super.onRequestFailed(obj);
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    noResultViewShow();
                }
            });
        }
        historyObj.refresh();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goback_ll:
                this.finish();
                break;
        }
    }


    private void noResultViewShow() {
        if (adapter.getItemCount() == 0) {
            // The empty view is created once and kept; later calls only attach or detach it.
            if (noResultView == null) {
                noResultView = new NoResultView(this);
                noResultView.setContentViewHeight(RelativeLayout.LayoutParams.MATCH_PARENT);
                ((TextView) noResultView.findViewById(R.id.no_result_text_tip)).setText("暂无内容");
            }
            // Checking the parent keeps the same view from being added to the root twice.
            if (noResultView.getParent() != ac_root_vw) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                ac_root_vw.addView(noResultView, params);
            }
            content_ll.setVisibility(View.GONE);
        } else {
            content_ll.setVisibility(View.VISIBLE);
            // Showing content removes the empty view from the root, but the object is kept for
            // reuse.
            ac_root_vw.removeView(noResultView);
        }
    }
}
