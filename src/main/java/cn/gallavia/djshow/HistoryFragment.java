/*
 * Shows the recently used resources held by LikeAndHistoryHelper in a four-column grid, with an
 * empty-state text when there are none. The list is rebuilt from the helper once when the activity
 * is created and again each time the fragment becomes visible to the user. The adapter holds
 * reslist itself, so refreshes change that list in place rather than replacing it.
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

public class HistoryFragment extends DJBaseFragment {

    RecyclerView rv_history_container;
    TextView tv_empty;

    private List<ResMetaInfo> reslist = new ArrayList<>();
    private DJGifAndPicAdapter adapter;
    private KeyboardListener listener;

    public HistoryFragment() {
    }

    public HistoryFragment(KeyboardListener listener) {
        this.listener = listener;
    }

    @Override
    public int getContentView() {
        return R.layout.dj_fragment_history;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // setUserVisibleHint can arrive before binding; a non-null tv_empty is used as the sign
        // that the views exist.
        if (isVisibleToUser && tv_empty != null) {
            refreshData();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        rv_history_container.setLayoutManager(new GridLayoutManager(getContext(),4));
        rv_history_container.setHasFixedSize(true);
        rv_history_container.setItemAnimator(new DefaultItemAnimator());
        adapter = new DJGifAndPicAdapter(reslist, listener, 1);
        rv_history_container.setAdapter(adapter);

        refreshData();
    }

    private void refreshData() {
        reslist.clear();

        // Entries are copied into reslist rather than sharing the helper's list, so the grid
        // reflects the history only as of the last refresh.
        reslist.addAll(LikeAndHistoryHelper.getInstance().getHistoryList());

        if (reslist.size() > 0) {
            tv_empty.setVisibility(View.INVISIBLE);
            rv_history_container.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        } else {
            rv_history_container.setVisibility(View.INVISIBLE);
            tv_empty.setVisibility(View.VISIBLE);
            // The adapter is notified in the empty case too, so items shown from an earlier
            // refresh are removed from the grid.
            adapter.notifyDataSetChanged();
        }

    }
}
