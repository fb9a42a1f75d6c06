/*
 * Shows a list of rooms in a two-column grid with pull-to-refresh and load-more. The layout is
 * inflated once in onCreate and handed back from onCreateView. The presenter fetches pages, and
 * the results come back through onItemDatas or onFaild. Both of these stop the refresh and
 * load-more indicators. A custom item decoration spaces the cells. When the first room has a
 * positive top value, that room is treated as a separate leading cell and the grid parity is
 * shifted past it.
 */
package cn.gallavia.blackbeauty.main.ui;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.gallavia.blackbeauty.base.bean.Room;
import cn.gallavia.blackbeauty.base.ui.BaseMvpFragment;
import cn.gallavia.blackbeauty.main.adapter.PickRoomRecyclerAdapter;
import cn.gallavia.blackbeauty.main.presenter.PickRoomPresenter;
import cn.gallavia.blackbeauty.main.presenter.view.PickRoomUII;
import cn.symetix.gallavia.R;
import cn.symetix.refactor.utils.LooperUtils;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

@SuppressLint("InflateParams")
public class PickRoomFragment extends BaseMvpFragment<PickRoomPresenter> implements PickRoomUII, OnRefreshListener, OnLoadMoreListener {

    /**
     * Root view inflated in onCreate; onCreateView returns this same object.
     */
    private ViewGroup container;
    private PickRoomRecyclerAdapter mAdapter;
    private RecyclerView rcv;
    private RecyclerView.ItemDecoration decoration;

    private SmartRefreshLayout refresh_layout;

    public static PickRoomFragment newInstance() {
        return (PickRoomFragment) Fragment.instantiate(KShareApplication.getInstance(),
                PickRoomFragment.class.getName(), null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated with no parent so the views exist before onCreateView, letting
        // initView look them up right away.
        container = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.bb_frg_pickfull, null);
        initView();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup view, Bundle savedInstanceState) {
        return container;
    }

    @SuppressLint("InflateParams")
    private void initView() {
        refresh_layout = container.findViewById(R.id.refresh_layout);
        rcv = container.findViewById(R.id.rcv);

        mAdapter = new PickRoomRecyclerAdapter(this.getContext());
        rcv.setAdapter(mAdapter);
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
        mAdapter.fitGridSpan(manager, 2);
        rcv.setLayoutManager(manager);

        refresh_layout.setOnRefreshListener(this);
        refresh_layout.setOnLoadMoreListener(this);
        refresh_layout.setEnableAutoLoadMore(true);

        setDecoreation();

        // The first load waits until the UI thread is idle and passes true, whereas a
        // pull-to-refresh passes false.
        LooperUtils.delayRunWhenUiIdle(() -> getPresenter().refreshPage(true));
    }

    private void setDecoreation() {
        rcv.removeItemDecoration(decoration);
        // The decoration is built and added only when the field is still null, so it is created at
        // most once per fragment.
        if (decoration == null) {
            decoration = new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);


                    int position = parent.getChildAdapterPosition(view);
                    // The spacing unit is read from the dimension resource on every offset query;
                    // call it S below.
                    int space = (int) (getContext().getResources().getDimension(R.dimen.bb_all_medium_merge));

                    boolean hastop = false;
                    // Checks only adapter item 0: a positive top value marks it as a leading cell
                    // that gets its own spacing.
                    if (mAdapter.getItemData(0) != null && mAdapter.getItemData(0).getTop() > 0) {
                        hastop = true;
                    }
                    // The leading cell gets S on all four sides.
                    if (hastop && position == 0) {
                        outRect.left = space;
                        outRect.top = space;
                        outRect.right = space;
                        outRect.bottom = space;
                    } else {
                        if (hastop) {
                            // Shifts positions past the leading cell so the left/right parity
                            // below still alternates. For example, adapter position 1 becomes 0
                            // and gets left S and right S/2.
                            position--;
                            outRect.top = space / 2;
                        } else {
                            // 第一行的顶部间隔大一些
                            outRect.top = position < 2 ? space : (space / 2);
                        }
                        outRect.bottom = space / 2;
                        // Even cells sit in the left column and odd cells in the right. The outer
                        // edge gets S and the shared middle gets S/2 from each side, so the middle
                        // gap also totals S.
                        if (position % 2 == 0) {
                            outRect.left = space;
                            outRect.right = space / 2;
                        } else {
                            outRect.left = space / 2;
                            outRect.right = space;
                        }
                    }

                    ULog.out("pickroom:hastop=" + hastop + ",position=" + position + ",rect=" + outRect);

                }
            };
            rcv.addItemDecoration(decoration);
        }
    }

    @Override
    public void refreshData() {
        if (refresh_layout != null) {
            // Triggers the layout's refresh animation, which leads to onRefresh and so to the
            // presenter.
            refresh_layout.autoRefresh();
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        getPresenter().refreshPage(false);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        getPresenter().getNextPage();
    }

    @Override
    public void onItemDatas(List<Room> list, boolean isLoadMore) {
        // Both indicators are finished because the same callback serves a refresh and a load-more.
        refresh_layout.finishRefresh();
        refresh_layout.finishLoadMore();

        //如果是刷新清空数据
        if(!isLoadMore){
            mAdapter.clear();
        }
        mAdapter.addAll(list);
    }

    @Override
    public void onFaild(org.dortevel.fastapi.model.Error error, boolean isLoadMore) {
        refresh_layout.finishRefresh();
        refresh_layout.finishLoadMore();
        // On failure the list is left unchanged and only the error message is shown.
        Toaster.showLong(getActivity(), error.getMsg());
    }


    @Override
    public void startUmeng() {
        super.startUmeng();
        // Marks the start of this page for the analytics library, paired with onPageEnd in
        // endUmeng under the same page name.
        MobclickAgent.onPageStart("热门房间列表界面");
    }

    @Override
    public void endUmeng() {
        super.endUmeng();
        MobclickAgent.onPageEnd("热门房间列表界面");
    }


    @Override
    public void startUmengEvent() {
        super.startUmengEvent();
        MobclickAgent.onEvent(getActivity(), "UIhotRoomListActivity");
    }
}
