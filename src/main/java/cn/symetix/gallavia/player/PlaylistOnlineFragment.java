/*
 * Shows the online playlist in a drag-sort list, lets the user reorder, remove or play its
 * entries, and keeps each row's download progress current. onCreateView inflates the layout, and
 * onActivityCreated builds the adapter over the shared online Playlist and wires the list
 * callbacks. onResume and onPause register and deregister the fragment as a download observer.
 * Download changes are posted to the main-thread handler, which repaints rows found through the
 * adapter's convertViewHash rather than rebinding the list. Removals and cleanup also update the
 * stored player list and, when playlist_mode is 0, the player engine.
 */
package cn.symetix.gallavia.player;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.download.DownloadJob;
import cn.symetix.gallavia.download.DownloadManager;
import cn.symetix.gallavia.download.DownloadObserver;

import com.mobeta.android.dslv.DragSortListView;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.ULog;

import java.util.ArrayList;
import java.util.Map;

public class PlaylistOnlineFragment extends BaseFragment implements DownloadObserver{ 

	/**
	 * Row modes passed to the adapter; EDIT_MODE shows the drag and delete controls.
	 */
	public final static int NORMAL_MODE = 1;
	public final static int EDIT_MODE = 2;
	private DragSortListView mTracksListView;
	private PlaylistOnlineAdapter mPlaylistAdapter;
	private Playlist mOnlinePlaylist;
	private Handler mHandler;
	private PlaylistActivity.DataSetListener dataSetListener;
	private ViewGroup container;

	/**
	 * Keeps the listener and takes the application's online playlist; onCreate fetches it again if
	 * the field is still null.
	 */
	public static PlaylistOnlineFragment newInstance(PlaylistActivity.DataSetListener dataSetListener) {
		PlaylistOnlineFragment fragment = new PlaylistOnlineFragment();
		fragment.dataSetListener = dataSetListener;
		fragment.mOnlinePlaylist = KShareApplication.getInstance().getOnlinePlaylist();
		return fragment;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mOnlinePlaylist == null)
			mOnlinePlaylist = KShareApplication.getInstance().getOnlinePlaylist();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		ViewGroup container2 = (ViewGroup) inflater.inflate(R.layout.playlist_fragment_item, null);

		mTracksListView = (DragSortListView) container2.findViewById(R.id.PlaylistTracksListView);

		// Kept so the data set observer can toggle the empty-state views inside this layout.
		this.container = container2;
		return container2;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Created on the main thread so download callbacks can post work to it; onPause uses it to
		// drop pending repaints.
		mHandler = new Handler();
		mPlaylistAdapter = new PlaylistOnlineAdapter(getActivity(), R.layout.playlist_item, NORMAL_MODE);
		mPlaylistAdapter.setPlaylist(mOnlinePlaylist);

		mTracksListView.setDropListener(onDrop);
		mTracksListView.setRemoveListener(onRemove);
		mTracksListView.setDragScrollProfile(ssProfile);
		// setPlaylist above notified before this observer was registered, so the empty-state check
		// first runs on a later change.
		mPlaylistAdapter.registerDataSetObserver(mDataSetObserver);
		mTracksListView.setAdapter(mPlaylistAdapter);
		mTracksListView.setOnItemClickListener(mOnTracksItemClickListener);
	}

	@Override
	public void onResume() {
		// After registering, the list jumps to the selected index so the current track is in view.
		KShareApplication.getInstance().getDownloadManager().registerDownloadObserver(this);
		super.onResume();
		if (mTracksListView != null && mOnlinePlaylist != null)
			mTracksListView.setSelection(mOnlinePlaylist.getSelectedIndex());
	}

	@Override
	public void onPause() {
		// Drops queued repaint tasks and stops observing downloads while paused; onResume starts
		// observing again.
		mHandler.removeCallbacks(mUpdateTimeTask);
		KShareApplication.getInstance().getDownloadManager().deregisterDownloadObserver(this);
		super.onPause();
	}

	@Override
	public void onDestroy() {
		mPlaylistAdapter.unregisterDataSetObserver(mDataSetObserver);
		super.onDestroy();
	}

	@Override
	public void notifyDataSetChanged() {
		if (mPlaylistAdapter != null) {
			mPlaylistAdapter.notifyDataSetChanged();
		}
	}

	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			// Ignores drops onto the same slot or past the end. The selected WeiBo is captured
			// before the move and reselected by its new index, so moving item 0 to 3 while item 2
			// is selected leaves the selection on that entry, now at index 1.
			if (from != to && to < mPlaylistAdapter.getCount()) {
				WeiBo selectWeiBo = mOnlinePlaylist.getSelectedTrack();
				WeiBo item = (WeiBo) mPlaylistAdapter.getItem(from);
					mPlaylistAdapter.remove(item);
					mPlaylistAdapter.insert(item, to);
					mPlaylistAdapter.getEntryList().select(mPlaylistAdapter.getEntryList().getArraylist().indexOf(selectWeiBo));
				mPlaylistAdapter.notifyDataSetChanged();
			}
		} 
	};

	private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			WeiBo item = (WeiBo) mPlaylistAdapter.getItem(which);
				// If the online list is the one in use and the removed entry is the selected
				// track, the player pauses when it is the last row and otherwise moves on with
				// next. Only then is the entry removed from the adapter and the stored player
				// list.
				if (KShareApplication.getInstance().playlist_mode == 0
						&& (getPlayerEngine().getPlaylist().getSelectedTrack().equals(item))) {
					if (mPlaylistAdapter.getCount() == 1)
						KShareApplication.getInstance().getPlayerEngineInterface().pause();
					else
						KShareApplication.getInstance().getPlayerEngineInterface().next();
				}
				mPlaylistAdapter.remove(item);
			mPlaylistAdapter.notifyDataSetChanged();
			KShareApplication.getInstance().getWeiboListDB().removeFromPlayerList(item);
		}
	};

	private PlayerEngine getPlayerEngine() {
		return KShareApplication.getInstance().getPlayerEngineInterface();
	}

	private DragSortListView.DragScrollProfile ssProfile = new DragSortListView.DragScrollProfile() {
		@Override
		public float getSpeed(float w, long t) {
			// Above 0.8 the speed is count / 0.001, the whole list per millisecond; below it the
			// speed grows linearly, e.g. w = 0.5 gives 5.0.
			if (w > 0.8f) {
				// Traverse all views in a millisecond
				return ((float) mPlaylistAdapter.getCount()) / 0.001f;
			} else {
				return 10.0f * w;
			}
		}
	};

	private AdapterView.OnItemClickListener mOnTracksItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int index, long time) {
			// Switches to the online list (playlist mode 0), selects the tapped index, opens and
			// plays it, then closes the hosting activity.
			KShareApplication.getInstance().setPlaylistMode(0);
			mOnlinePlaylist.select(index);
			KShareApplication.getInstance().getPlayerEngineInterface().openPlaylist(mOnlinePlaylist);
			KShareApplication.getInstance().getPlayerEngineInterface().play();
			getActivity().finish();
		}
	};

	private Runnable mUpdateTimeTask = new Runnable() {
		@Override
		public void run() {

			updateListView();
		}
	};
	
	private DataSetObserver mDataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Shows the empty-state layout and tip when the list is empty and hides it otherwise,
			// then reports the size to the listener if one was given.
			if (getListSize() == 0) {
				container.findViewById(R.id.no_result_layout).setVisibility(View.VISIBLE);
				((TextView) container.findViewById(R.id.no_result_text_tip)).setText("列表已经没有歌曲了，快去添加歌曲吧");
			} else {
				container.findViewById(R.id.no_result_layout).setVisibility(View.GONE);
			}
			if (dataSetListener != null)
				dataSetListener.onChange(getListSize());
		}
	};

	@Override
	public void onDownloadChanged(DownloadManager manager) {
		// Posting to the handler moves the repaint onto the main thread whatever thread the
		// callback arrives on.
		mHandler.post(mUpdateTimeTask);

	}

	/**
	 * For each download job, finds the rows whose recorded uid matches the job's song uid and
	 * repaints that row's button and bar. Progress of 100 or more shows done, an active job shows
	 * the formatted percent, and any other job shows the paused label. The bar appears only in
	 * NORMAL_MODE, so edit mode keeps it hidden.
	 */
	private void updateListView() {
		ArrayList<DownloadJob> jobs = KShareApplication.getInstance().getDownloadManager().getAllDownloads();
		for (DownloadJob i : jobs) {
			for (Map.Entry<View, String> e : mPlaylistAdapter.getConvertViewHash().entrySet()) {
				View key = e.getKey();
				String value = e.getValue();
				if (value.equals(i.getPlaylistEntry().getFanchangSong().uid)) {
					TextView tv = (TextView) key.findViewById(R.id.playlist_down);
					ProgressBar downPro = (ProgressBar) key.findViewById(R.id.playlist_down_progressbar);
					if (i.getProgress() >= 100) {
						tv.setText(R.string.has_download);
						tv.setBackgroundDrawable(null);
						tv.setTextColor(getResources().getColor(R.color.down_btn_text));
						downPro.setVisibility(View.GONE);
					} else if (i.isDownloading()) {
						CharSequence progress = String.format(getResources().getString(R.string.downing), i.getProgress());
						tv.setText(progress);
						tv.setTextColor(getResources().getColor(R.color.white));
						tv.setBackgroundDrawable(null);
						downPro.setProgress(i.getProgress());
						if (mPlaylistAdapter.getMode() == PlaylistOnlineFragment.NORMAL_MODE)
							downPro.setVisibility(View.VISIBLE);
					} else {
						tv.setText(R.string.pause_down);
						tv.setBackgroundResource(R.color.btn_xuchuan_bg_c180bf);
						downPro.setVisibility(View.GONE);
					}
					
					ULog.d("KShareApplication","song downing progress = " + i.getProgress() + "uid+" + i.getPlaylistEntry().getFanchangSong().uid + "name = " + i.getPlaylistEntry().getFanchangSong().name);
				}
			}
		}
	}

	public void setMode(int mode) {
		mPlaylistAdapter.setMode(mode);
		// Rebinding applies the new mode's visibility to every visible row.
		mPlaylistAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Empties the playlist and the stored player list, and stops the player if the online list is
	 * the one in use.
	 */
	public void cleanup() {
		mPlaylistAdapter.getEntryList().removeAll();
		mPlaylistAdapter.notifyDataSetChanged();
		KShareApplication.getInstance().getWeiboListDB().removeAllFromPlayerList();
		if (KShareApplication.getInstance().playlist_mode == 0)
			KShareApplication.getInstance().getPlayerEngineInterface().stop();
	}

	@Override
	public int getListSize() {
		return mOnlinePlaylist != null ? mOnlinePlaylist.size() : 0;
	}
}
