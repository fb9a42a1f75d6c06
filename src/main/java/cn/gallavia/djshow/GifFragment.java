/*
 * Shows a paged grid of GIF resources, four per row, loaded through an AbsPageLoadObject, with an
 * empty-state text when nothing has been loaded. onActivityCreated sets up the grid and adapter
 * over reslist and requests the first page. Later pages are requested by the refresh layout's
 * load-more callback. Each page arrives in onPageData, which passes it to dealResult to replace
 * the list (page 0) or extend it, then update visibility and the load-more state. The view fields
 * must be bound by the generated binding before onActivityCreated runs.
 */
package cn.gallavia.djshow;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.gallavia.blackbeauty.base.bean.AbsPageLoadObject;
import cn.symetix.gallavia.R;

import com.alibaba.fastjson.JSONObject;
import com.garretra.kshare.utils.ULog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class GifFragment extends DJBaseFragment {

    SmartRefreshLayout refresh_layout;
    RecyclerView rv_gift_container;
    TextView tv_empty;
    private List<ResMetaInfo> reslist = new ArrayList<>();
    private DJGifAndPicAdapter adapter;
    /**
     * Turns each JSON item into a ResMetaInfo of type 5 that carries the item's path and rid.
     */
    final AbsPageLoadObject<ResMetaInfo> page_loader = new AbsPageLoadObject<ResMetaInfo>() {
        @Override
        protected ResMetaInfo parseFromJSON(JSONObject json) {
            String path = json.getString("path");
            ResMetaInfo resMetaInfo = new ResMetaInfo(5, path);
            resMetaInfo.setRid(json.getInteger("rid"));
            return resMetaInfo;
        }

        @Override
        public void onPageData(final int page, List<ResMetaInfo> datas) {
            // Drops results that arrive after the fragment has left its activity, when its views
            // may no longer be usable.
            if (getActivity() == null) return;
            refresh_layout.finishLoadMore();
            // Load-more is switched off here and switched back on only by dealResult after a
            // non-empty page, so an empty page ends paging.
            refresh_layout.setEnableLoadMore(false);
            // An empty or null page returns with load-more still off and leaves the list and
            // visibility unchanged.
            if (datas == null || datas.isEmpty()) return;
            dealResult(datas, page);
        }
    };

    private KeyboardListener listener;

    public GifFragment() {
    }

    /**
     * The listener is handed to the adapter; the no-argument constructor leaves it null.
     */
    public GifFragment(KeyboardListener listener) {
        this.listener = listener;
    }

    @Override
    public int getContentView() {
        return R.layout.dj_fragment_gif;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refresh_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadData();
            }
        });

        rv_gift_container.setLayoutManager(new GridLayoutManager(getContext(), 4));
        rv_gift_container.setHasFixedSize(true);
        rv_gift_container.setItemAnimator(new DefaultItemAnimator());
        adapter = new DJGifAndPicAdapter(reslist, listener, 1);
        adapter.hideGif();
        rv_gift_container.setAdapter(adapter);
        // Requests the first page; every later request comes from the load-more listener.
        loadData();
    }

    private void loadData() {
        // When the loader reports no further pages, both the refresh and load-more indicators are
        // stopped so the layout does not stay in a loading state.
        if (!page_loader.hasMorePage()) {
            ULog.d("_aaa", "no page: " + page_loader.page_count + ", size: " + reslist.size());
            refresh_layout.finishRefresh();
            refresh_layout.finishLoadMore();
            return;
        }
        page_loader.doAPI();
    }

    private void dealResult(List<ResMetaInfo> datas, int page) {
        refresh_layout.finishLoadMore();
        // Page 0 replaces the current contents; any other page is appended, for example page 1
        // adds its items after those of page 0.
        if (page == 0) {
            reslist.clear();
        }
        if (datas != null && datas.size() > 0) {
            reslist.addAll(datas);
        }
        if (reslist.size() > 0) {
            tv_empty.setVisibility(View.INVISIBLE);
            rv_gift_container.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        } else {
            rv_gift_container.setVisibility(View.INVISIBLE);
            tv_empty.setVisibility(View.VISIBLE);
        }

        // Load-more stays enabled only after a page that contained items.
        if (datas == null || datas.size() == 0) {
            refresh_layout.setEnableLoadMore(false);
        } else {
            refresh_layout.setEnableLoadMore(true);
        }
    }
}
