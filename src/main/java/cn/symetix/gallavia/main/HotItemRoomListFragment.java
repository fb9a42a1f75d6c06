/*
 * Loads a RoomList page by page into a pull-to-refresh list: the first page is requested when the
 * view is made, pulling down reloads from the first page and pulling up fetches the next one while
 * canDoNext allows it. One listener handles every reply; a reply to a pull-down replaces the
 * adapter's rows, and any other reply adds the list's current page to them. The RoomList is passed
 * in only through newInstance and held in a plain field, so a fragment rebuilt by the system has
 * none and loads nothing.
 */
package cn.symetix.gallavia.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.symetix.gallavia.R;

import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.RoomList;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.widget.PullToRefreshBase;
import com.garretra.kshare.widget.PullToRefreshListView;

/**
 * The rooms of a square item (a room ranking), page by page in a pull-to-refresh list; a tap opens a room.
 */
public class HotItemRoomListFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2 {
    private RoomList mRoomList;
    private PullToRefreshListView mRefreshListView;
    private HotRoomAdapter mAdapter;
    private View container;

    public static HotItemRoomListFragment newInstance(RoomList roomList) {
        HotItemRoomListFragment fragment = new HotItemRoomListFragment();
        fragment.mRoomList = roomList;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Kept in a field so showNoResult can find the empty-state view after each reply.
        container = inflater.inflate(R.layout.public_pulllistview_v3, parent, false);
        mRefreshListView = (PullToRefreshListView) container.findViewById(R.id.public_items_listview);
        mRefreshListView.setOnRefreshListener(this);
        ListView listView = mRefreshListView.getRefreshableView();
        listView.setDividerHeight(0);
        mAdapter = new HotRoomAdapter(getActivity(), null, false);
        // The adapter starts empty; rows are added only by the request listener below.
        listView.setAdapter(mAdapter);
        if (mRoomList != null) {
            mRoomList.setListener(mRequestListener);
            // The first load may fall back to the cached page when the network request fails.
            mRoomList.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseCacheWhenFailed);
            mRoomList.getNextPage();
        }
        return container;
    }

    private final SimpleRequestListener mRequestListener = new SimpleRequestListener() {
        @Override
        public void onRequestFinished(RequestObj obj) {
            // Replies that come while there is no list view are ignored.
            if (mRefreshListView == null) return;
            mRefreshListView.onRefreshComplete();
            // The mode tells a reload from a next page: a reply after a pull-down or refreshData
            // clears the old rows first, and a pull-up reply is appended.
            if (mRefreshListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH) {
                mAdapter.clearItem();
            }
            if (mRoomList.getList() != null) {
                mAdapter.addItem(mRoomList.getList());
            }
            showNoResult();
        }

        @Override
        public void onRequestFailed(RequestObj obj) {
            if (mRefreshListView == null) return;
            mRefreshListView.onRefreshComplete();
            KShareUtil.showToastJsonStatus(getActivity(), obj);
            showNoResult();
        }

        @Override
        public void onRequestCancel(RequestObj obj) {
            if (mRefreshListView != null) mRefreshListView.onRefreshComplete();
        }
    };

    private void showNoResult() {
        View noResult = container.findViewById(R.id.no_result_layout);
        // The empty-state view is optional in the layout; it shows only while the adapter has no
        // rows, after a success or a failure alike.
        if (noResult != null) noResult.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /** Reloads the first page (the tab was selected again). */
    public void refreshData() {
        if (mRefreshListView == null) return;
        // The mode is set first so that the reply is handled as a reload and replaces the old
        // rows.
        mRefreshListView.mCurrentMode = PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH;
        mRefreshListView.setRefreshingInternal(true);
        onPullDownToRefresh();
    }

    @Override
    public void onPullDownToRefresh() {
        if (mRoomList == null) return;
        // Reloads may fall back to the cache on failure, while the next-page request below never
        // uses the cache.
        mRoomList.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseCacheWhenFailed);
        mRoomList.refreshPage();
    }

    @Override
    public void onPullUpToRefresh() {
        if (mRoomList == null) return;
        if (mRoomList.canDoNext()) {
            mRoomList.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_NeverUseCache);
            mRoomList.getNextPage();
        } else {
            // With no request made, no reply will come to end the refresh, so it is ended here and
            // the pull-up indicator is hidden.
            Toaster.showShort(getActivity(), R.string.listview_no_more);
            mRefreshListView.onRefreshComplete();
        }
    }
}
