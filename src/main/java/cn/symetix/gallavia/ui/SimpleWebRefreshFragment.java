/*
 * Wraps the web view built by SimpleWebViewFragment inside a SmartRefreshLayout so the page can be
 * reloaded with a refresh animation. onCreateView nests the parent's view in container_ll of a
 * newly inflated layout and returns that layout; onActivityCreated then configures the refresh
 * layout, whose listener calls the parent's refreshData. Load-more stays off, and autoRefresh is
 * the entry point for starting a reload.
 */
package cn.symetix.gallavia.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.symetix.gallavia.R;

import com.garretra.kshare.utils.ULog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.impl.ScrollBoundaryDeciderAdapter;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SimpleWebRefreshFragment extends SimpleWebViewFragment {
    private static final String TAG = SimpleWebRefreshFragment.class.getSimpleName();
    public static SimpleWebRefreshFragment newInstance(SimpleWebView.SimpleWebViewParams params) {
        SimpleWebRefreshFragment fragment = new SimpleWebRefreshFragment();
        // The params' bundle becomes this fragment's arguments.
        fragment.setArguments(params.arguments);
        return fragment;
    }

    @BindView(R.id.refresh_layout)
    SmartRefreshLayout refresh_layout;
    @BindView(R.id.container_ll)
    LinearLayout container_ll;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view is built first and then placed inside the refresh layout, filling
        // container_ll in both directions.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        View superView = inflater.inflate(R.layout.fragment_simplewebrefresh, null);
        ButterKnife.bind(this, superView);
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        container_ll.addView(view, layout);
        return superView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so refresh_layout is already bound when it is configured.
        initRefresh();
    }

    private void initRefresh() {
        ULog.d(TAG,"initRefresh:"+hashCode());
        refresh_layout.setEnableRefresh(true);
        refresh_layout.setEnableLoadMore(false);
        refresh_layout.setScrollBoundaryDecider(new MyScrollBoundaryDecider());
        refresh_layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                SimpleWebRefreshFragment.super.refreshData();
                // The animation is closed as soon as refreshData returns, without waiting on
                // anything refreshData starts.
                refresh_layout.finishRefresh();
            }
        });
    }
    /**
     * Starts a refresh from code, which runs the same listener; it relies on refresh_layout being
     * bound and configured first.
     */
    public void autoRefresh(){
        refresh_layout.autoRefresh();
        ULog.d(TAG,"autoRefresh:"+hashCode());
    }

    private class MyScrollBoundaryDecider extends ScrollBoundaryDeciderAdapter{
        @Override
        public boolean canRefresh(View content) {
            // A pull gesture never starts a refresh; only autoRefresh() does
            return false;
        }
    }
}
