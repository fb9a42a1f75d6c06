/*
 * Shows the user's songs synced with the cloud in a RecyclerView inside a SmartRefreshLayout, and
 * sets the downloading-count badge on a button in the host activity. When the view is built it
 * first runs a local sync through SyncSongManager. Only after that sync finishes does it register
 * the data callback on the shared SyncSongToCloundObj and request the first page. Refresh and
 * load-more gestures reuse that same request object, so every page comes back through one callback
 * into showViewData. The badge number lives in the static KShareApplication.downingSongCount,
 * which this fragment reads and resets.
 */
package cn.symetix.gallavia.songstudio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.adapter.SongDownListAdapter;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.SyncSongManager;
import com.garretra.kshare.requestobjs.SyncSongToCloundObj;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ULog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;

public class DownloadedSongFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = "DownloadedSongFragment";
	private RecyclerView rcv;
	private SongDownListAdapter mSongAdapter;
	private SmartRefreshLayout refreshLayout;
	/**
	 * Single request object shared by the initial load, pull-to-refresh and load-more. Its
	 * onDataChange callback is installed only in requestCloundSongs, after the local sync
	 * completes.
	 */
	private SyncSongToCloundObj cloundSongReqObj = new SyncSongToCloundObj();
	private View no_result_layout;

	public static DownloadedSongFragment newInstance() {
		return new DownloadedSongFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.fragment_download_song, null);
		ULog.out("已点.fragment before onCreateView:" + System.currentTimeMillis());
		initView(rootView);
		// The badge button is part of the activity's layout, not this fragment's, so it can only
		// be reached while the fragment is attached.
		if (getActivity() != null) {
			KShareUtil.setNumUpIcon(KShareApplication.downingSongCount,
					(Button) getActivity().findViewById(
							R.id.notify_count_middle));
		}
		no_result_layout = rootView.findViewById(R.id.no_result_layout);
		ULog.out("已点.fragment after onCreateView:" + System.currentTimeMillis());
		return rootView;
	}
	
	protected void initView(ViewGroup rootView) {
		View mHeader = rootView.findViewById(R.id.public_header_layout);
		mHeader.setVisibility(View.GONE);
		rcv = (RecyclerView) rootView.findViewById(R.id.id_rv);
		refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refreshLayout);
		// 刷新
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshlayout) {
				cloundSongReqObj.requestCloundSongs();
				// showViewData turns load-more off once the request reports no more data. A
				// refresh starts paging again from the beginning, so load-more is switched back on
				// here.
				refreshlayout.setEnableLoadMore(true);
			}
		});
		// 加载更多
		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(RefreshLayout refreshlayout) {
				// The next page arrives through the same onDataChange callback as a refresh, and
				// so it also goes through showViewData.
				cloundSongReqObj.nextCloundSongs();
			}
		});
		mSongAdapter = new SongDownListAdapter(getActivity(), true);
		rcv.setLayoutManager(new LinearLayoutManager(getActivity()));
		rcv.setAdapter(mSongAdapter);
		// Starts the first load as soon as the list and adapter exist.
		requestCloundSongs();
	}
	
	/**
	 * Zeroes the downloading count the badge shows, and tells the other badges: the page was seen.
	 */
	public void retDowningNotify() {
		// Does nothing when the count is already zero or the fragment is detached, so no broadcast
		// is sent in those cases.
		if (KShareApplication.downingSongCount > 0 && getActivity() != null) {
			KShareApplication.downingSongCount = 0;
			KShareUtil.setNumUpIcon(KShareApplication.downingSongCount,
					(Button) getActivity().findViewById(R.id.notify_count_middle));
			getActivity().sendBroadcast(new Intent("update_download_notify_broadcast"));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (this.getActivity() == null)
			return;
		
		// Only a positive count is pushed to the badge here; a zero count leaves the button as it
		// is.
		if (KShareApplication.downingSongCount > 0 && this.getActivity() != null)
			KShareUtil.setNumUpIcon(KShareApplication.downingSongCount,
					(Button) this.getActivity().findViewById(
							R.id.notify_count_middle));
		if (mSongAdapter != null) {
			// Rebinds every row so changes made while the fragment was paused show up.
			mSongAdapter.notifyDataSetChanged();
		}
	}
	
	private void updateNoResultView() {
		// With no adapter, or an adapter holding zero songs, the empty-state layout is shown;
		// otherwise it is hidden.
		if (mSongAdapter == null) {
			no_result_layout.setVisibility(View.VISIBLE);
			return;
		}
		if (mSongAdapter.getData().size() == 0) {
			no_result_layout.setVisibility(View.VISIBLE);
		} else {
			no_result_layout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Two chained steps: a local sync, then a cloud request once the sync's onRequestFinished
	 * fires. The callback is set on every call, so it always points back at this fragment's
	 * showViewData.
	 */
	private void requestCloundSongs() {
		SyncSongManager manager = new SyncSongManager();
		manager.synsLocalOperattion(new SimpleRequestListener() {
			@Override
			public void onRequestFinished(RequestObj requestObj) {
				super.onRequestFinished(requestObj);
				cloundSongReqObj.setmICallBack(new SyncSongToCloundObj.ICallBack() {
					
					@Override
					public void onDataChange(RequestObj request, List<Song> cloundSongList) {
						showViewData(cloundSongList);
					}
				});
				cloundSongReqObj.requestCloundSongs();
			}
		});
	}
	
	private void showViewData(List<Song> songList) {
		if (mSongAdapter != null) {
			mSongAdapter.refreshUI(songList);
		}
		// Once the request object says the last page has been fetched, load-more is disabled until
		// the next refresh re-enables it.
		if (cloundSongReqObj.isNoMoreData()) {
			refreshLayout.setEnableLoadMore(false);
		}
		updateNoResultView();
		// Both animations are finished, because the callback does not say whether a refresh or a
		// load-more started the request.
		refreshLayout.finishRefresh();
		refreshLayout.finishLoadMore();
	}

	
	@Override
	public void onClick(View v) {
		// The back header finishes the host activity. The search close button hides the soft
		// keyboard and pops this fragment.
		switch (v.getId()) {
		case R.id.head_layout_back:
			if (getActivity() != null)
				getActivity().finish();
			break;
		case R.id.search_close_btn: {
			KShareUtil.hideSoftInputFromActivity(getActivity());
			KShareUtil.pop(this);
			break;
		}
		}
	}
}
