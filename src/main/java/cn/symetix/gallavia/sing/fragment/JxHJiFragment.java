/*
 * Lists song collections from HotHeJiReqObj for the title passed in the arguments. The layout is
 * inflated and bound before onActivityCreated, which wires load-more, creates the adapter,
 * attaches the listener and sends the first request. Each completed request appends its page and
 * updates the empty view and the load-more state. Row clicks open the chosen collection's content
 * page.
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
import cn.symetix.gallavia.songlist.adapter.SearchHeJiAdapter2;
import cn.symetix.gallavia.ui.HejiContentListActivity;

import com.garretra.kshare.requestobjs.HotHeJiReqObj;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.SongList;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.List;

public class JxHJiFragment extends BaseFragment implements View.OnClickListener {

    public RecyclerView rcv;
    SmartRefreshLayout refresh_layout;
    View noResultView;
    TextView noResultTip;

    private HotHeJiReqObj songlistList = new HotHeJiReqObj();
    private SearchHeJiAdapter2 mAdapter;

    private String title;

    /**
     * Stores the title under the "title" key; initData reads it back.
     */
    public static JxHJiFragment getInstance(String param) {
        JxHJiFragment f = new JxHJiFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", param);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_jx_hj, null);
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
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Each load-more asks the request object for its next page; the listener below
                // handles the result.
                songlistList.doMoreData();
            }
        });
    }

    private void initData() {
        mAdapter = new SearchHeJiAdapter2(this);
        rcv.setLayoutManager(new LinearLayoutManager(getContext()));
        rcv.setAdapter(mAdapter);
        // The listener is attached before refresh(title) so the first response reaches it.
        songlistList.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj obj) {
                super.onRequestFinished(obj);
                List<SongList> list = songlistList.getSonglistLists();
                // Appends rather than replacing, so pages from load-more add up in the adapter.
                // Null or empty pages are skipped.
                if (list != null && list.size() > 0) {
                    mAdapter.addAll(list);
                }
                // Zero items shows the empty view with "暂无内容".
                if (mAdapter.getItemCount() == 0) {
                    noResultView.setVisibility(View.VISIBLE);
                    noResultTip.setText("暂无内容");
                }
                // Turns off load-more once the request object reports no more data. Nothing in
                // this fragment turns it back on.
                if (!songlistList.hasMoreData()) {
                    refresh_layout.setEnableLoadMore(false);
                }
                // Runs on every completion so the load-more spinner always stops.
                refresh_layout.finishLoadMore();
            }
        });
        // With no arguments, title stays null and null is passed to refresh.
        if (getArguments() != null) {
            title = getArguments().getString("title");
        }
        songlistList.refresh(title);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_root_ll:
                // Needs the clicked row's tag to be a SongList; its slid selects the collection to
                // open.
                SongList songList = (SongList) v.getTag();
                HejiContentListActivity.launche(getActivity(),songList.slid);
                break;
        }
    }
}
