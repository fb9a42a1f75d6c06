/*
 * Lists the songs returned by Channel.getDownloadSongs in a pull-to-refresh list and shows an
 * empty view when there are none. onCreateView inflates the layout and wires the adapter; onResume
 * and a pull-down both reload the adapter from Channel. The shared counter
 * KShareApplication.downingSongCount drives a badge on the host activity's notify_count_middle
 * button, and retDowningNotify zeroes it and broadcasts the change.
 */
package cn.symetix.gallavia.room.getmic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.adapter.SongLoadingListAdapter;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.requestobjs.Channel;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.PullToRefreshBase;
import com.garretra.kshare.widget.PullToRefreshListView;

public class DownloadedSongFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "DownloadedSongFragment";


    private View no_result_layout;
    private SongLoadingListAdapter mSongAdapter;
    private ListView mListView;
    private PullToRefreshListView mRefreshListView;
    private FrameLayout searchResultLayout;

    /**
     * Set only through newInstance and held in a plain field, not in the fragment arguments.
     */
    private String  mGetMicStr = "";

    public static DownloadedSongFragment newInstance(String GetMicStr) {
        DownloadedSongFragment frag = new DownloadedSongFragment();
        frag.mGetMicStr = GetMicStr;
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root parameters come from the container the
        // view is later placed in.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_download_song_v3, null);
        initView(view);
        // Assumes the host activity contains a Button with id notify_count_middle.
        KShareUtil.setNumUpIcon(KShareApplication.downingSongCount,
                (Button) getActivity().findViewById(R.id.notify_count_middle));

        // Assigned after initView; updateNoResultView in onResume reads it, which runs after the
        // view exists.
        no_result_layout = view.findViewById(R.id.no_result_layout);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Empties the adapter when the view goes away; a new adapter is built in initView on the
        // next onCreateView.
        if (mSongAdapter != null)
            mSongAdapter.clearItem();
    }

    protected void initView(ViewGroup view) {
        mRefreshListView = (PullToRefreshListView) view.findViewById(R.id.public_items_listview);
        mRefreshListView.setOnRefreshListener(mOnRefreshListener);
        mListView = mRefreshListView.getRefreshableView();

        mSongAdapter = new SongLoadingListAdapter(getActivity(), Channel.ChannelType.Download, true);
        mListView.setAdapter(mSongAdapter);
        // Only pull-down is enabled, which is why onPullUpToRefresh does nothing.
        mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);

    }


    private PullToRefreshBase.OnRefreshListener2 mOnRefreshListener = new PullToRefreshBase.OnRefreshListener2() {

        @Override
        public void onPullDownToRefresh() {
            // Reloads the whole list from Channel rather than fetching anything new.
            mSongAdapter.refreshUI(Channel.getDownloadSongs());
            ULog.d(TAG, "getDownloadSongs" + Channel.getDownloadSongs().size());
            // Ends the refresh state so the pull header collapses.
            mRefreshListView.onRefreshComplete();
        }

        @Override
        public void onPullUpToRefresh() {

        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Runs before the activity check because initData only needs the adapter and tolerates a
        // null one.
        initData();

        if (getActivity() == null) {
            return;
        }
        // A zero count leaves the badge as it was; only a positive count is pushed to the button
        // here.
        if (KShareApplication.downingSongCount > 0) {
            KShareUtil.setNumUpIcon(KShareApplication.downingSongCount,
                    (Button) getActivity().findViewById(R.id.notify_count_middle));
        }

        updateNoResultView();

    }

    private void updateNoResultView() {
        // Returns before touching the empty view when Channel has no upload list.
        if (Channel.getUploadSongs() == null)
            return;
        // For example, zero download songs shows the empty layout; three songs hide it.
        if (Channel.getDownloadSongs().size() == 0) {
            no_result_layout.setVisibility(View.VISIBLE);
        } else {
            no_result_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing unless there is a pending count and the fragment is attached.
     */
    public void retDowningNotify() {
        if (KShareApplication.downingSongCount > 0 && getActivity() != null) {
            KShareApplication.downingSongCount = 0;
            KShareUtil.setNumUpIcon(KShareApplication.downingSongCount,
                    (Button) getActivity().findViewById(R.id.notify_count_middle));
            // Tells other receivers the pending-download count has been reset.
            getActivity().sendBroadcast(new Intent("update_download_notify_broadcast"));
        }
    }

    public void initData() {
        if (mSongAdapter != null) {
            mSongAdapter.refreshUI(Channel.getDownloadSongs());
            ULog.d(TAG, "getDownloadSongs" + Channel.getDownloadSongs().size());
        }
    }


    /**
     * Its onRequestFinished body is empty.
     */
    private SimpleRequestListener simpleRequestListener = new SimpleRequestListener() {
        public void onRequestFinished(RequestObj req) {

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_close_btn:
                KShareUtil.hideSoftInputFromActivity(getActivity());
                // Pops this fragment, then hides the search result layout.
                KShareUtil.pop(this);
                searchResultLayout.setVisibility(View.GONE);
                break;
        }
    }

}
