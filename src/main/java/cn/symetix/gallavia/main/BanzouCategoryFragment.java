/*
 * Shows the accompaniment category screen as a vertical list of categories and switches between
 * that list and a "no result" view. onCreateView binds the views, then starts the category request
 * and wires its listener, adapter, header, footer and back button. The adapter is given the
 * request object's mCategorys list, so each finished or failed request only needs
 * notifyDataSetChanged and updateNoResultView to refresh the screen. When the list is empty and
 * the device is offline, the empty view also becomes a retry button for the same request.
 */
package cn.symetix.gallavia.main;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.symetix.gallavia.R;

import com.andview.refreshview.XRefreshView;
import com.andview.refreshview.callback.IFooterCallBack;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.requestobjs.BanzouCategoryList;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.NetWorkUtil;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;

public class BanzouCategoryFragment extends Fragment {
    public ImageView no_result_icon;
    public TextView no_result_text_tip;
    public LinearLayout noResultView;
    public View head_back;
    public TextView head_title;
    public RecyclerView rcv_outter;
    private BanzouCategoryOutterAdapter mAdapter;
    /**
     * The request object whose mCategorys list is passed by reference to the adapter, so
     * categories loaded into that list appear after notifyDataSetChanged without the adapter being
     * rebuilt.
     */
    private BanzouCategoryList mBanzouCategorys = new BanzouCategoryList();

    public BanzouCategoryFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frg_banzou_category, null);
        // Binding must run before initView and initData, because both read fields such as
        // head_title and rcv_outter that only the binding fills in.
        ButterKnife.bind(this, rootView);
        initView();
        initData();
        return rootView;
    }

    private void initView() {
        head_title.setText("伴奏分类");
    }

    private void initData() {
        // Starts loading the categories; both outcomes come back through the listener set below
        // and end in updateNoResultView.
        mBanzouCategorys.refresh();
        mBanzouCategorys.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj obj) {
                super.onRequestFinished(obj);
                ULog.out("BanzouCategoryList:" + obj);
                // Redraws the rows from the shared list, then picks list or empty view from its
                // new size.
                mAdapter.notifyDataSetChanged();
                updateNoResultView();
            }

            @Override
            public void onRequestFailed(RequestObj obj) {
                super.onRequestFailed(obj);
                // Shows the request's status as a toast; with no categories loaded, the update
                // that follows shows the empty view.
                KShareUtil.showToastJsonStatus(KShareApplication.getInstance(), obj);
                updateNoResultView();
            }
        });

        mAdapter = new BanzouCategoryOutterAdapter(getContext(), mBanzouCategorys.mCategorys);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        rcv_outter.setLayoutManager(llm);
        rcv_outter.setAdapter(mAdapter);
        View headerView = View.inflate(getContext(), R.layout.empty_view, null);
        // The header reuses the empty_view layout, and the adapter is also handed the RecyclerView
        // it is attached to.
        mAdapter.setHeaderView(headerView, rcv_outter);

        EmptyView emptyView = new EmptyView(getContext());
        // The footer is an EmptyView whose callbacks do nothing, so load-more states never change
        // what the footer shows.
        mAdapter.setCustomLoadMoreView(emptyView);
        mAdapter.addFooterView();

        head_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });
    }

    /**
     * A size of 0 shows the no-result view and makes the list INVISIBLE, which keeps its layout
     * space; any other size does the reverse.
     */
    private void updateNoResultView() {
        if (mBanzouCategorys.mCategorys.size() <= 0) {
            noResultView.setVisibility(View.VISIBLE);
            rcv_outter.setVisibility(View.INVISIBLE);
            // Only when offline are the icon and text switched to the network-error pair, and a
            // tap on the icon reruns the request, whose result returns through the same listener.
            // An empty list while online keeps whatever icon and text the view already had.
            if (!NetWorkUtil.isNetworkState(getContext())) {
                no_result_icon.setImageResource(R.drawable.btn_no_network);
                no_result_text_tip.setText(R.string.neterror_tip_retry);
                no_result_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mBanzouCategorys.refresh();
                    }
                });
            }
        } else {
            noResultView.setVisibility(View.INVISIBLE);
            rcv_outter.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Spacing is half of 10 dp, so 5 dp. The first child gets only a bottom offset, the last only
     * a top offset, and the others both. With three items, each gap between neighbours is 5 + 5 =
     * 10 dp and there is no extra space at either end.
     */
    public static class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int space = (int) (UIUtil.getInstance().dpTopx(10) / 2);

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (parent.getChildPosition(view) == 0) {
                outRect.bottom = space;
            } else if (parent.getChildPosition(view) == parent.getAdapter().getItemCount() - 1) {
                outRect.top = space;
            } else {
                outRect.top = space;
                outRect.bottom = space;
            }
        }
    }

    /**
     * A load-more footer that only shows the empty_view layout; every state callback is a no-op,
     * isShowing is always false and the footer height is 0.
     */
    public static class EmptyView extends LinearLayout implements IFooterCallBack {


        public EmptyView(Context context) {
            super(context);
            View rootView = View.inflate(getContext(), R.layout.empty_view, null);
            addView(rootView);
        }

        @Override
        public void callWhenNotAutoLoadMore(XRefreshView xRefreshView) {

        }

        @Override
        public void onStateReady() {

        }

        @Override
        public void onStateRefreshing() {

        }

        @Override
        public void onStateFinish(boolean hideFooter) {

        }

        @Override
        public void onReleaseToLoadMore() {

        }

        @Override
        public boolean isShowing() {
            return false;
        }

        @Override
        public void show(boolean show) {

        }

        @Override
        public void onStateComplete() {

        }

        @Override
        public int getFooterHeight() {
            return 0;
        }

    }

}
