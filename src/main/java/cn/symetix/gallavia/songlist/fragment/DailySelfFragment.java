/*
 * Shows the current account's own posts in a selectable list and reports totals and selection
 * counts to an IUpdataSongListCallback. onActivityCreated first wires the refresh layout and
 * adapter, then starts a SongList page request. That request's completion triggers getRefreshData,
 * which builds one WeiBoList on first use and fetches its first page. Load-more fetches later
 * pages through the same list and listener. Selection state lives in the isSelect flag of each
 * WeiBo in the adapter's list, and every count or select-all action reads it there through
 * SongListUtil.
 */
package cn.symetix.gallavia.songlist.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.dynamic.DynamicFragmentItemTest;
import cn.symetix.gallavia.interfaces.IOfferId;
import cn.symetix.gallavia.interfaces.IUpdataSongListCallback;
import cn.symetix.gallavia.room.BaseFragment;
import cn.symetix.gallavia.songlist.adapter.DailyListForSelectAdapter;
import cn.symetix.gallavia.songlist.adapter.SongListSongsForSelectAdapter;
import cn.symetix.gallavia.songlist.util.SongListUtil;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.SongList;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.requestobjs.WeiBoList;
import com.garretra.kshare.utils.NetWorkUtil;
import com.garretra.kshare.utils.Toaster;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.Iterator;
import java.util.List;

public class DailySelfFragment extends BaseFragment implements IOfferId {
    private final static String TAG = DynamicFragmentItemTest.class.getSimpleName();

    @BindView(R.id.rcv)
    RecyclerView rcv;

    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    /**
     * Optional receiver of totals and selection counts; every use checks it for null first.
     */
    private IUpdataSongListCallback callback;

    public static DailySelfFragment newInstance() {
        DailySelfFragment fragment = new DailySelfFragment();
        return fragment;
    }

    private DailyListForSelectAdapter mAdapter;
    private View noResultView;
    /**
     * Its songCollectList.tids decide, through the adapter callback, whether an item is already in
     * the song list, so it must be loaded before rows are judged.
     */
    public SongList mSongList = new SongList();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent so that the fragment framework attaches the returned root
        // itself.
        ViewGroup rootView = (ViewGroup) this.getActivity()
                .getLayoutInflater().inflate(R.layout.frag_daily_self, null);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        noResultView = view.findViewById(R.id.no_result_layout);
        // Binding fills rcv and refreshLayout; initView, run later from onActivityCreated, depends
        // on these fields being set.
        ButterKnife.bind(this, view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initZuopingData();
    }

    private void initZuopingData() {
        mSongList.getSongListPrePage(true);
        // The listener is what chains to getRefreshData, so the post list is fetched only after a
        // SongList request finishes.
        mSongList.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj obj) {
                super.onRequestFinished(obj);
                getRefreshData();
            }
        });
    }

    private void initView() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
              getRefreshData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                if (weiBoList != null && weiBoList.hasMoreDataForZone()) {
                    weiBoList.getNextPage();
                } else {
                    // With no further page, the spinners are still stopped after 500 ms so the
                    // load-more indicator does not stay open.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                        }
                    }, 500) ;
                }

            }
        });
        rcv.setHasFixedSize(true);
        mAdapter = new DailyListForSelectAdapter();
        rcv.setLayoutManager(new LinearLayoutManager(getActivity()));
        rcv.setAdapter(mAdapter);

        // Selection changes in rows are forwarded as the new count, and row state is checked
        // against the loaded song list's tids.
        mAdapter.setCallBack(new SongListSongsForSelectAdapter.CallBack() {
            @Override
            public void onCheckedChanged(int selectCount) {
                updateBottomBtn(selectCount);
            }

            @Override
            public boolean isTidExistInSonglist(String tid) {
                return SongListUtil.isExsit2(mSongList.songCollectList.tids, tid);
            }
        });


    }

    /**
     * Created once in getRefreshData and reused for later refreshes and load-more pages.
     */
    private WeiBoList weiBoList;
    public void getRefreshData() {
        if(weiBoList == null) {
            weiBoList = new WeiBoList(WeiBoList.WeiBoListType.DynamicMySelf, 20);
            weiBoList.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseCacheWhenFailed);
            weiBoList.setListener(new SimpleRequestListener() {
                @Override
                public void onRequestFinished(RequestObj obj) {
                    super.onRequestFinished(obj);
                    // Read before the adapter changes, so if every current row is selected, the
                    // incoming items are marked selected too and select-all holds across pages.
                    boolean isSelect = isSelectAll();
                    // When isMore is false the rows are cleared first, so the result replaces the
                    // list; otherwise it is appended.
                    if(!weiBoList.isMore){
                        mAdapter.clear();
                    }
                    // Here and in updateAddCount the second argument is always 1.
                    if(callback != null)callback.dataTotalNum(weiBoList.total,1);
                    // For a result from cache the spinners and the empty view are left alone until
                    // a non-cache result or a failure arrives.
                    if (!obj.isCache()) {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }
                    List<WeiBo> mData = weiBoList.getMySendList();
                    if (mData != null && isSelect) {
                        Iterator<WeiBo> it = mData.iterator();
                        while (it.hasNext()) {
                            WeiBo mz = it.next();
                            mz.isSelect = isSelect;
                        }
                    }
                    if (!obj.isCache()){
                        updateNoResultView();
                    }
                    mAdapter.addAll(mData);
                    // Recounted over the whole adapter list, so items marked selected above are
                    // included.
                    updateAddCount(getSelectCount());
                }

                @Override
                public void onRequestFailed(RequestObj obj) {
                    // Skips all UI work once the hosting activity is gone or finishing.
                    if (getActivity() == null || getActivity().isFinishing()) return;
                    // The toast is shown only when the device has no network; other failures just
                    // stop the spinners.
                    if (!NetWorkUtil.isNetworkState(KShareApplication.getInstance().getApplicationContext()))
                        Toaster.showShort(getActivity(),R.string.neterror);
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }
            });
        }
        // Set on every refresh, so the current session account is always the one queried.
        weiBoList.uid = Session.getCurrentAccount().uid;
        // Resetting before getNew restarts paging from the first page.
        weiBoList.reset();
        weiBoList.getNew();
    }

    /**
     * Shows a no-network placeholder only when the list is empty and there is no network; a
     * non-empty list hides it, and an empty list with network leaves it unchanged.
     */
    private void updateNoResultView() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (mAdapter != null && mAdapter.getList().size() == 0) {
                if(!NetWorkUtil.isNetworkState(getActivity())){
                    noResultView.setVisibility(View.VISIBLE);
                    // noResultView itself carries this id, so the lookup returns the view itself
                    // and the whole placeholder triggers a refresh when tapped.
                    noResultView.findViewById(R.id.no_result_layout).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            refreshLayout.autoRefresh();
                        }
                    });
                    ((ImageView)noResultView.findViewById(R.id.no_result_icon)).setImageResource(R.drawable.btn_no_network);
                    ((TextView)noResultView.findViewById(R.id.no_result_text_tip)).setText(R.string.neterror_tip_retry);
                }
            } else {
                if (noResultView != null) {
                    noResultView.setVisibility(View.GONE);
                }
            }

        }
    }

    public void setCallback(IUpdataSongListCallback callback) {
        this.callback = callback;
    }

    @Override
    public void changePage(int index) {
        // Re-reports the current selection count when the page changes.
        updateAddCount(getSelectCount());
    }

    @Override
    public boolean onSelectAll() {
        boolean isAll = isSelectAll();
        if (isAll) {
            SongListUtil.unSelectAll(mAdapter.getList());
        } else {
            SongListUtil.selectAll(mAdapter.getList());
        }

        // A full refresh is needed because the helpers change every item's flag at once.
        mAdapter.notifyDataSetChanged();
        updateBottomBtn(getSelectCount());
        return !isAll;
    }

    public boolean isSelectAll() {
        return SongListUtil.isAllSelected(mAdapter.getList());
    }

    @Override
    public int getSelectCount() {
        return SongListUtil.getSelectCount(mAdapter.getList());
    }

    private void updateBottomBtn(int selectCount) {
        updateAddCount(selectCount);
    }

    /**
     * Does nothing without a callback.
     */
    private void updateAddCount(int selectCount) {
        if(callback ==null){
            return;
        }
        callback.updateAddCount(selectCount,1);
    }

    @Override
    public List<WeiBo> getAdapterData() {
        return mAdapter.getList();
    }
}
