/*
 * Lists the song lists of the current account in SearchHeJiAdapter2, using a single SongListList
 * request. Views are bound in onViewCreated. onActivityCreated sets up the adapter and then
 * requests the data. Each finished request replaces the adapter contents with songlistLists and
 * shows the empty tip when there are none. Tapping a row opens HejiContentListActivity for that
 * song list's slid.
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

public class MyHjFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set by MyHjFragment_ViewBinding; this fragment never attaches a load-more listener to it.
     */
    SmartRefreshLayout refresh_layout;

    public RecyclerView rcv;
    /**
     * Its uid chooses whose song lists are fetched, and its songlistLists field holds the result
     * that the listener reads.
     */
    private SongListList songlistList = new SongListList();
    private SearchHeJiAdapter2 mAdapter;

    View noResultView;

    TextView noResultTip;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_hj, null);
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
        // Created in initView, before initData, because the request listener dereferences
        // mAdapter.
        mAdapter = new SearchHeJiAdapter2(this);
        rcv.setLayoutManager(new LinearLayoutManager(getContext()));
        rcv.setAdapter(mAdapter);
    }

    private void initData() {
        // The uid limits the query to the signed-in account; if getCurrentAccount returns null,
        // this line throws.
        songlistList.uid = Session.getCurrentAccount().uid;
        // Clearing first drops any lists kept from an earlier request on the same object.
        songlistList.songlistLists.clear();
        songlistList.getSongList();

        songlistList.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj obj) {
                super.onRequestFinished(obj);
                // Unlike the paged fragments, each result replaces the adapter contents instead of
                // appending to them.
                mAdapter.clear();
                mAdapter.addAll(songlistList.songlistLists);

                if(mAdapter.getItemCount()==0){
                    noResultView.setVisibility(View.VISIBLE);
                    noResultTip.setText("暂无内容");
                }

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.item_root_ll:
                // The row's tag must be the SongList for that row, or this cast throws.
                SongList songList = (SongList) view.getTag();
                HejiContentListActivity.launche(getActivity(),songList.slid);
                break;
        }
    }
}
