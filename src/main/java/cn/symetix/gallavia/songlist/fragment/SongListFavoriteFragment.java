/*
 * Shows the favorite song lists fetched through SongListList.getFavoriteSongList in a vertical
 * RecyclerView, and refetches them every time the fragment resumes. Each successful load replaces
 * the adapter's contents, reports the count to an optional listener, and switches an empty-state
 * layout on or off. The fragment also creates a SquareIjkPlayer that it passes to the adapter and
 * destroys together with the view. The count listener has to be set before the view is created,
 * because initView passes the field's current value to the adapter.
 */
package cn.symetix.gallavia.songlist.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.customer.SpaceVerticalItemDecoration;
import cn.symetix.gallavia.songlist.adapter.SongListFavoriteAdapter;
import cn.symetix.gallavia.zone.ZoneWorkFragmentAdapter;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.SongListList;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.UIUtil;

import tv.danmaku.ijk.media.SquareIjkPlayer;

public class SongListFavoriteFragment extends Fragment {
    /**
     * Optional receiver of the loaded item count; null is allowed and checked before each call.
     */
    private ZoneWorkFragmentAdapter.CountListener countListener;
    /**
     * Call this before onCreateView, because the adapter captures the listener when initView
     * builds it. A later call reaches only the count callback in initData.
     */
    public void setCountListener(ZoneWorkFragmentAdapter.CountListener countListener) {
        this.countListener = countListener;
    }

    public RecyclerView rcv;
    public View no_result_layout;
    public ImageView no_result_icon;
    public TextView no_result_text_tip;

    private SongListFavoriteAdapter mAdapter;
    public View mContainer;

    /**
     * A single request object reused on every resume, so its list is cleared before each fetch.
     */
    private SongListList songListList = new SongListList();
    public SquareIjkPlayer mPlayer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root layout params are not applied;
        // ButterKnife binds against this view in initView.
        mContainer = inflater.inflate(R.layout.frg_songlist_favorite, null);
        initView();
        return mContainer;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the fragment always reloads the favorites.
        initData();
    }

    private void initView() {
        // The player is created before the adapter because the adapter is constructed with it.
        mPlayer = new SquareIjkPlayer(getContext());
        // Binding has to come before any use of rcv or the empty-state views, which are null until
        // the binding assigns them.
        ButterKnife.bind(this, mContainer);
        mAdapter = new SongListFavoriteAdapter(mPlayer, countListener);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        rcv.setLayoutManager(manager);
        rcv.setAdapter(mAdapter);
        // Adds 10 dp of vertical spacing between items, converted to pixels through UIUtil.
        rcv.addItemDecoration(new SpaceVerticalItemDecoration(UIUtil.getInstance().dp2px(10.0F)));
    }

    public void initData() {
        // Clears the previous results so that a reload does not append duplicates to the shared
        // list.
        songListList.songlistLists.clear();
        songListList.getFavoriteSongList();
        songListList.setListener(new SimpleRequestListener(){
            @Override
            public void onRequestFinished(RequestObj req) {
                super.onRequestFinished(req);
                // Passes 1 and the number of loaded lists, for example 3 lists gives onCount(1,
                // 3).
                if (countListener != null) countListener.onCount(1, songListList.songlistLists.size());
                // Clearing and then adding everything makes the adapter mirror exactly the latest
                // response.
                mAdapter.clear();
                mAdapter.addAll(songListList.songlistLists);
                // An empty result shows the empty-state layout with its icon and tip text; any
                // other size hides it.
                if (songListList.songlistLists.size() == 0) {
                    no_result_layout.setVisibility(View.VISIBLE);
                    no_result_icon.setImageResource(R.drawable.message_no_view_icon);
                    no_result_text_tip.setText("暂时没有收藏");
                }
                else {
                    no_result_layout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onRequestFailed(RequestObj req) {
                super.onRequestFailed(req);
                // A failed request only shows a toast built from the request, leaving the current
                // list and empty state unchanged.
                KShareUtil.showToastJsonStatus(KShareApplication
                        .getInstance(), req);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the player created in initView when the view is torn down.
        if (mPlayer != null) mPlayer.onDestroy();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
