/*
 * Shows recently viewed song lists as a paged list driven by HeJiRecentlyReqObj. Views are bound
 * in onViewCreated. onActivityCreated then wires load-more and calls refresh. Each finished page
 * is appended to RecentlyHeJiAdapter; the empty tip is shown when the list is empty, and load-more
 * is switched off when the request object has nothing more. Tapping a row opens
 * HejiContentListActivity with the song list's slid and the item's tid.
 */
package cn.symetix.gallavia.sing.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.base.ui.BaseFragment;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.songlist.adapter.RecentlyHeJiAdapter;
import cn.symetix.gallavia.ui.HejiContentListActivity;

import com.garretra.kshare.bean.HeJiRecentlyLookBean;
import com.garretra.kshare.requestobjs.HeJiRecentlyReqObj;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.List;

public class RecentlyLookHeJiFragment extends BaseFragment implements View.OnClickListener {

    SmartRefreshLayout refresh_layout;

    public RecyclerView rcv;
    /**
     * The paging request object shared by the load-more listener and the result listener: refresh
     * loads the first page and doMoreData the ones after it.
     */
    private HeJiRecentlyReqObj songlistList = new HeJiRecentlyReqObj();
    private RecentlyHeJiAdapter mAdapter;

    View noResultView;

    TextView noResultTip;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the same layout as JxZuoPinFragment, so both depend on the same view ids.
        View rootView = inflater.inflate(R.layout.fragment_jx_hj, null);
        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
    }

    private void initView() {
        refresh_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Each pull-up asks for the next page, and its result arrives in the listener set
                // in initData.
                songlistList.doMoreData();
            }
        });
    }

    private void initData() {
        mAdapter = new RecentlyHeJiAdapter(this);
        rcv.setLayoutManager(new LinearLayoutManager(getContext()));
        rcv.setAdapter(mAdapter);

        // The listener is set before refresh below, so the first result reaches it.
        songlistList.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj obj) {
                super.onRequestFinished(obj);
                List<HeJiRecentlyLookBean> songlistLists = songlistList.getSonglistLists();
                // A null or empty page adds nothing, but the empty check and the load-more check
                // below still run.
                if (songlistLists != null && songlistLists.size() > 0) {
                    mAdapter.addAll(songlistLists);
                }
                if (mAdapter.getItemCount() == 0) {
                    noResultView.setVisibility(View.VISIBLE);
                    noResultTip.setText("暂无内容");
                }
                // Load-more is switched off once no further page exists, and nothing here switches
                // it back on.
                if (!songlistList.hasMoreData()) {
                    refresh_layout.setEnableLoadMore(false);
                }
                refresh_layout.finishLoadMore();
            }
        });
        songlistList.refresh();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.item_root_ll:
                HeJiRecentlyLookBean recentlyLookBean = (HeJiRecentlyLookBean) view.getTag();
                // Unlike MyHjFragment, this passes the item's tid along with the slid; getSonglist
                // must not be null for the row.
                HejiContentListActivity.launch(getActivity(),recentlyLookBean.getSonglist().getSlid(),recentlyLookBean.getTid());
                break;
        }
    }
}
