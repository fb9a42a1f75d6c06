/*
 * Shows the liked resources from LikeAndHistoryHelper in a four-column grid, led by a fixed "add"
 * entry, and opens the like-editing screen from its settings icon. The list is rebuilt from the
 * helper when the activity is created, on every resume and whenever the fragment becomes visible
 * to the user. Because of this, edits made on other screens appear when the user returns.
 */
package cn.gallavia.djshow;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.symetix.gallavia.R;

import java.util.ArrayList;
import java.util.List;

public class LikeFragment extends DJBaseFragment {

    RecyclerView rv_like_container;
    /**
     * 空状态提醒
     */
    TextView tv_empty;

    private List<ResMetaInfo> reslist = new ArrayList<>();
    private DJGifAndPicAdapter adapter;
    private KeyboardListener listener;

    public LikeFragment() {
    }

    public LikeFragment(KeyboardListener listener) {
        this.listener = listener;
    }

    @Override
    public int getContentView() {
        return R.layout.dj_fragment_like;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && tv_empty != null) {
            refreshData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A non-null tv_empty is used as the sign that the views are bound, since onResume can run
        // before onActivityCreated has set up the grid.
        if (tv_empty != null) {
            refreshData();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        rv_like_container.setLayoutManager(new GridLayoutManager(getContext(),4));
        rv_like_container.setHasFixedSize(true);
        rv_like_container.setItemAnimator(new DefaultItemAnimator());
        adapter = new DJGifAndPicAdapter(reslist, listener, 1);
        rv_like_container.setAdapter(adapter);

        refreshData();
    }

    public void refreshData() {
        reslist.clear();
        //list设置
        ResMetaInfo resMetaInfo = new ResMetaInfo(-1, "add");
        reslist.add(resMetaInfo);

        reslist.addAll(LikeAndHistoryHelper.getInstance().getLikeList());

        // refreshData is public and may be called before binding; the list is still rebuilt, and
        // only the view update is skipped.
        if (tv_empty == null) return;

        // Because the placeholder is always present, reslist has at least one item, so this branch
        // runs every time and the empty text stays hidden.
        if (reslist.size() > 0) {
            tv_empty.setVisibility(View.INVISIBLE);
            rv_like_container.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        } else {
            rv_like_container.setVisibility(View.INVISIBLE);
            tv_empty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reached through the generated binding for the settings icon; clicks with any other id do
     * nothing.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.iv_res_setting) {
            DJResLikeEditActivity.open(getActivity());
        }
    }
}
