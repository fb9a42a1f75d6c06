/*
 * Lists the current account's favourite song collections. The layout is inflated in onCreateView
 * and bound by ButterKnife in onViewCreated. In onActivityCreated the list and its adapter are set
 * up, and then the favourites request is sent. The request's listener refills the adapter, or
 * shows an empty-state message, when the request finishes. Row clicks come back through onClick
 * and open the collection's content page.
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

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.SongList;
import com.garretra.kshare.requestobjs.SongListList;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class HeJiFavoriteFragment extends BaseFragment implements View.OnClickListener{

    public RecyclerView rcv;
    SmartRefreshLayout refresh_layout;
    View noResultView;
    TextView noResultTip;

    /**
     * Request object that carries the uid query and holds the fetched collections in
     * songlistLists, which the listener copies into the adapter.
     */
    private SongListList songlistList = new SongListList();
    private SearchHeJiAdapter2 mAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the root's layout_ attributes from the XML are not applied.
        return inflater.inflate(R.layout.fragment_my_hj, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fills rcv, refresh_layout, noResultView and noResultTip. This has to run before
        // onActivityCreated, where initView uses rcv.
        ButterKnife.bind(this, view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
    }

    private void initView() {
        // The fragment is passed as the adapter's click listener, which is why it implements
        // View.OnClickListener.
        mAdapter = new SearchHeJiAdapter2(this);
        rcv.setLayoutManager(new LinearLayoutManager(getContext()));
        rcv.setAdapter(mAdapter);

    }

    private void initData() {
        songlistList.uid = Session.getCurrentAccount().uid;
        // Clears earlier results so a repeated load does not stack old entries before the new
        // response.
        songlistList.songlistLists.clear();
        songlistList.getFavoriteSongList();
        songlistList.setListener(new SimpleRequestListener(){
            @Override
            public void onRequestFinished(RequestObj obj) {
                super.onRequestFinished(obj);
                // Clears the adapter first, so it mirrors exactly the request's current list
                // instead of appending to it.
                mAdapter.clear();
                mAdapter.addAll(songlistList.songlistLists);
                // Zero items shows the empty view with the text "暂无内容".
                if (mAdapter.getItemCount() == 0) {
                    noResultView.setVisibility(View.VISIBLE);
                    noResultTip.setText("暂无内容");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_root_ll:
                // Needs the clicked row's tag to hold a SongList; any other tag type makes this
                // cast throw.
                SongList songList = (SongList) v.getTag();
                HejiContentListActivity.launche(getActivity(),songList.slid);
                break;
        }
    }
}
