/*
 * Shows song collection search results in a RecyclerView with load-more paging. ButterKnife binds
 * the views in onViewCreated, and only then, in onActivityCreated, are the load-more listener and
 * adapter wired, since both use the bound views. doSubSearch starts a new query that clears the
 * rows. The request listener replaces the rows for a fresh search, appends them for load-more, and
 * shows the no-result view when the adapter ends up empty. Row taps open the collection's content
 * list.
 */
package cn.symetix.gallavia.ui.newsearch;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.base.ui.BaseFragment;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.songlist.adapter.SearchHeJiAdapter2;
import cn.symetix.gallavia.ui.HejiContentListActivity;

import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SearchHeJiReqObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.SongList;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.List;

public class SearchHeJiListFragment extends BaseFragment implements View.OnClickListener {

    SmartRefreshLayout refresh_layout;
    public RecyclerView rcv;
    View noResultView;
    TextView noResultTip;
    private SearchHeJiAdapter2 mAdapter;
    public String uid;
    private Handler mHandler = new Handler();
    /**
     * A single request object serves every query and every further page.
     */
    private SearchHeJiReqObj songlistList = new SearchHeJiReqObj();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_heji, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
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
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The load-more footer is closed after a fixed one-second delay on the main
                // thread, independent of when the next page arrives.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refresh_layout.finishLoadMore();
                    }
                }, 1000);
                songlistList.doMoreData();
            }
        });
    }

    private void initData() {
        mAdapter = new SearchHeJiAdapter2(this);
        rcv.setLayoutManager(new LinearLayoutManager(getContext()));
        rcv.setAdapter(mAdapter);
        songlistList.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj reqObj) {
                super.onRequestFinished(reqObj);
                List<SongList> lists = songlistList.getSonglistLists();
                if (lists != null && lists.size() >= 0) {
                    // A fresh search replaces the rows and a load-more result is appended; a null
                    // list leaves the adapter unchanged.
                    if (!songlistList.isMoreLoad()) mAdapter.clear();
                    mAdapter.addAll(lists);
                }
                // Checked after every finished request, so an empty first page and an empty
                // adapter after load-more both show the no-result view.
                if (mAdapter.getItemCount() == 0) {
                    showNoResultView();
                }
            }
        });

    }

    public void doSubSearch(String key) {
        // An empty key is ignored and the current results stay.
        if (TextUtils.isEmpty(key)) return;
        // The adapter is null before initData has run; the rows are cleared and the no-result view
        // hidden before the request starts.
        if (mAdapter != null) mAdapter.clear();
        hideNoresultView();
        songlistList.doSearch(key);
    }


    @Override
    public void onClick(View v) {
        Object tag = null;
        switch (v.getId()) {
            case R.id.item_root_ll:
                tag = v.getTag();
                // The row's tag is taken to be the SongList it shows, and its id opens the content
                // list.
                SongList item = (SongList) tag;
                HejiContentListActivity.launche(getActivity(), item.slid);
                break;
        }
    }

    private void showNoResultView() {
        noResultView.setVisibility(View.VISIBLE);
        noResultTip.setText("暂无内容");
    }

    private void hideNoresultView() {
        noResultView.setVisibility(View.GONE);
    }
}
