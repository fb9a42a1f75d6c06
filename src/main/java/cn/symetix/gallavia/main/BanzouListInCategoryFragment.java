/*
 * Builds the song list when the view is created: the layout comes from getViewRes, the view fields
 * are bound, the head is set up and then the first page is requested. themeId, themeName and
 * setURL must be set before the view is created, because initHeadView and initData read them only
 * then. The adapter is given the list's mSongs, and each finished request just notifies it.
 */
package cn.symetix.gallavia.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.symetix.gallavia.R;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.requestobjs.BanzouCategorySongList;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.KShareUtil;

/**
 * The accompaniments of one theme (themeId, or a list URL set by setURL), paged as the list
 * scrolls to its end; each song's button sings it (BanzouCategorySongsAdapter). Hosted by
 * BanzouListInCategoryActivity; ChildModeMainFragment shows theme "59" in its own layout
 * (getViewRes) and head (initHeadView).
 */
public class BanzouListInCategoryFragment extends Fragment {

    /**
     * head_back and head_title may be null, and initHeadView then skips them; rcv_outter is used
     * without a check, so it must be set once binding is done.
     */
    public View head_back;
    public TextView head_title;
    public RecyclerView rcv_outter;

    public String themeId;
    public String themeName;
    private String url;

    protected BanzouCategorySongList mBanzouSongs;
    protected BanzouCategorySongsAdapter mAdapter;

    public void setURL(String url) {
        this.url = url;
    }

    protected int getViewRes() {
        return R.layout.frg_banzou_category;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout attributes on the root view are not applied.
        View rootView = inflater.inflate(getViewRes(), null);
        ButterKnife.bind(this, rootView);
        initHeadView();
        initData();
        return rootView;
    }

    protected void initHeadView() {
        if (head_title != null) {
            head_title.setText(themeName);
        }
        if (head_back != null) {
            // The back button closes the hosting activity as a whole, not just this fragment.
            head_back.setOnClickListener(v -> getActivity().finish());
        }
    }

    protected void initData() {
        mBanzouSongs = new BanzouCategorySongList();
        mBanzouSongs.themeId = themeId;
        // An empty or null URL leaves the list's own url untouched; themeId is copied either way.
        if (!TextUtils.isEmpty(url)) {
            mBanzouSongs.url = url;
        }
        mAdapter = new BanzouCategorySongsAdapter(getContext(), mBanzouSongs.mSongs);
        rcv_outter.setLayoutManager(new LinearLayoutManager(getContext()));
        rcv_outter.setAdapter(mAdapter);
        rcv_outter.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // A next page is asked for only when scrolling stops, the list can no longer
                // scroll down (direction 1) and the song list reports more data.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1)
                        && mBanzouSongs.hasMoreData()) {
                    mBanzouSongs.loadMore();
                }
            }
        });
        // The listener is set before refresh, so the reply to the first page reaches it.
        mBanzouSongs.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj obj) {
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onRequestFailed(RequestObj obj) {
                // Uses the application instance rather than the fragment's context, so the toast
                // does not depend on the fragment still being attached.
                KShareUtil.showToastJsonStatus(KShareApplication.getInstance(), obj);
            }
        });
        mBanzouSongs.refresh();
    }
}
