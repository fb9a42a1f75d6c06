/*
 * Shows the downloaded-songs list in a drag-sort list and keeps it in step with the download
 * manager. A PlaylistDownloadAdapter in mode 1 binds the shared download Playlist. The fragment
 * listens to the download manager between onResume and onPause. Each change posts a refresh to the
 * main-thread handler, which finds the visible rows by song uid through the adapter's
 * convertViewHash. Drag, remove and item click change the playlist, the player engine and the
 * download manager together. A data-set observer toggles the empty view and reports the list size
 * to the activity's listener.
 */
package cn.symetix.gallavia.player;

import android.database.DataSetObserver;
import android.os.AsyncTask;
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

public class PlaylistDownloadFragment extends BaseFragment implements DownloadObserver {
	private DragSortListView mTracksListView;
	private PlaylistDownloadAdapter mPlaylistAdapter;
	private Playlist mDownloadPlaylist;
	private Handler mHandler;
	private PlaylistActivity.DataSetListener mDataSetListener;
	private ViewGroup container;
	
	/**
	 * The listener and playlist are set on the instance directly and are not passed through
	 * fragment arguments.
	 */
	public static PlaylistDownloadFragment newInstance(PlaylistActivity.DataSetListener dataSetListener) {
		PlaylistDownloadFragment fragment = new PlaylistDownloadFragment();
		fragment.mDataSetListener = dataSetListener;
		fragment.mDownloadPlaylist = KShareApplication.getInstance().getDownloadPlaylist();
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fetches the shared playlist again when the fragment was built without newInstance.
		if (mDownloadPlaylist == null) {
			mDownloadPlaylist = KShareApplication.getInstance().getDownloadPlaylist();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.playlist_fragment_item, null);
		mTracksListView = (DragSortListView) layout.findViewById(R.id.PlaylistTracksListView);
		this.container = layout;
		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The Handler belongs to the thread that calls onActivityCreated, so download callbacks
		// posted to it update views on that thread.
		mHandler = new Handler();
		mPlaylistAdapter = new PlaylistDownloadAdapter(getActivity(), R.layout.playlist_item,1);
		mPlaylistAdapter.setPlaylist(mDownloadPlaylist);
		// The observer is registered before setAdapter, so it also sees the first change
		// notifications.
		mPlaylistAdapter.registerDataSetObserver(mDataSetObserver);
		mTracksListView.setDropListener(onDrop);
		mTracksListView.setRemoveListener(onRemove);
		mTracksListView.setDragScrollProfile(ssProfile);
		mTracksListView.setAdapter(mPlaylistAdapter);
		mTracksListView.setOnItemClickListener(mOnTracksItemClickListener);
	}
	
	@Override
	public void onResume() {
		KShareApplication.getInstance().getDownloadManager()
		.registerDownloadObserver(this);	
		super.onResume();
		
		if (mTracksListView != null && mDownloadPlaylist != null) {
			mTracksListView.setSelection(mDownloadPlaylist.getSelectedIndex());
		}
	}
	
	@Override
	public void onPause() {
		// Drops any refresh that is still queued, so no update runs after the observer is removed.
		mHandler.removeCallbacks(mUpdateTimeTask);
		KShareApplication.getInstance().getDownloadManager()
		.deregisterDownloadObserver(this);
		
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mPlaylistAdapter.unregisterDataSetObserver(mDataSetObserver);
	}
	
	/**
	 * Moves an item only when the target is inside the list. It then selects the saved track again
	 * at its new index so the selection follows it. With A,B,C and C selected at 2, dragging A
	 * from 0 to 2 gives B,C,A, and select(1) keeps C selected.
	 */
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			if (from != to) {
				if(to < mPlaylistAdapter.getCount()) {
					WeiBo selectedTrack = mDownloadPlaylist.getSelectedTrack();
					
					WeiBo item = (WeiBo) mPlaylistAdapter.getItem(from);
					
					mPlaylistAdapter.remove(item);
					mPlaylistAdapter.insert(item, to);
					mPlaylistAdapter.getEntryList().select(mPlaylistAdapter.getEntryList().getArraylist().indexOf(selectedTrack));
					mPlaylistAdapter.notifyDataSetChanged();
				}
			}
		}
	};

	/**
	 * When playlist_mode is 1 (set when a track in this list is tapped) and the removed item is
	 * the selected track, the player pauses if it is the only item and otherwise skips to the next
	 * one. The item is then removed from the playlist and the manager's list, and its job is
	 * deleted on a background thread.
	 */
	private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
	    @Override
	    public void remove(int which) {
			WeiBo item = (WeiBo) mPlaylistAdapter.getItem(which);
			if(KShareApplication.getInstance().playlist_mode==1){
				if (mDownloadPlaylist.getSelectedTrack().equals(item)) {
					if (mPlaylistAdapter.getCount() == 1) {
						KShareApplication.getInstance().getPlayerEngineInterface().pause();
						} else {
							KShareApplication.getInstance().getPlayerEngineInterface().next();
				}
			}
		}
	    	mPlaylistAdapter.remove(item);				
			mPlaylistAdapter.notifyDataSetChanged();
			
			//deleteFile
			KShareApplication.getInstance().getDownloadManager().getArrayList().remove(item);
			new RemoveDownloadsTask().execute(item.tid);
	    }
	};

	/**
	 * Deletes the first download job whose weibo tid equals the given tid. It runs in
	 * doInBackground, off the main thread.
	 */
	private class RemoveDownloadsTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			ArrayList<DownloadJob> mArrayList = KShareApplication.getInstance().getDownloadManager().getAllDownloads();
			for(DownloadJob downloadJob : mArrayList) {
				if(params[0].equals(downloadJob.getPlaylistEntry().getWeibo().tid)){
					KShareApplication.getInstance().getDownloadManager().deleteDownload(downloadJob);
					break;
				}
			}
			return null;
		}
		
	}
	
	/**
	 * Past 0.8 of the drag-scroll region the speed is count divided by 0.001, which is count times
	 * 1000. With 5 items that gives 5000, and below that it is 10 times w, so w = 0.5 gives 5.
	 */
	private DragSortListView.DragScrollProfile ssProfile = new DragSortListView.DragScrollProfile() {
		@Override
		public float getSpeed(float w, long t) {
			if (w > 0.8f) {
				return ((float) mPlaylistAdapter.getCount() / 0.001f);
			} else {
				return 10.0f * w;
			}
		}
	};


	/**
	 * Makes this list the player's source, plays the tapped position and closes the activity.
	 */
	private AdapterView.OnItemClickListener mOnTracksItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			KShareApplication.getInstance().setPlaylistMode(1);
			mDownloadPlaylist.select(position);
			KShareApplication.getInstance().getPlayerEngineInterface().openPlaylist(mDownloadPlaylist);
			KShareApplication.getInstance().getPlayerEngineInterface().play();
			getActivity().finish();
		}
	};
	
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			updateListView();
		}
	};

	private PlayerEngine getPlayerEngine() {
		return KShareApplication.getInstance().getPlayerEngineInterface();
	}

	@Override
	public void onDownloadChanged(DownloadManager manager) {
		mHandler.post(mUpdateTimeTask);		
	}

	/**
	 * Matches every job against every cached row by song uid and updates that row's button and
	 * bar. The cost is jobs times rows. The bar is shown only in mode 1, and a job that is neither
	 * done nor running returns the row to the paused look.
	 */
	private void updateListView() {
		ArrayList<DownloadJob> mArrayList = KShareApplication.getInstance().getDownloadManager().getAllDownloads();
		ULog.d("down","getAllDownloads.size() getAllDownloads = " + mArrayList.size());
		for(DownloadJob downloadJob : mArrayList) {
			for(Map.Entry<View, String> e : mPlaylistAdapter.getConvertViewHash().entrySet()){
			     View key = e.getKey();
			     String value = e.getValue();
			     if(value.equals(downloadJob.getPlaylistEntry().getFanchangSong().uid)) {
			    	 TextView downBtn = (TextView) key.findViewById(R.id.playlist_down);
			    	 ProgressBar downPro = (ProgressBar)key.findViewById(R.id.playlist_down_progressbar);
			    		if (downloadJob.getProgress() >= 100) {
							downBtn.setText(R.string.has_download);
							downBtn.setBackgroundDrawable(null);
							downBtn.setTextColor(getResources().getColor(R.color.down_btn_text));
							downPro.setVisibility(View.GONE);
					} else if (downloadJob.isDownloading()) {
						String progress = String.format(getResources().getString(R.string.downing),downloadJob.getProgress());
						downBtn.setText(progress);
						downBtn.setTextColor(getResources().getColor(R.color.white));
						downBtn.setBackgroundDrawable(null);
						downPro.setProgress(downloadJob.getProgress());
						//当是下载tab的时候显示
						if(mPlaylistAdapter.getMode()==1){
							downPro.setVisibility(View.VISIBLE);
						}
					} else {
						downBtn.setText(R.string.pause_down);
						downBtn.setBackgroundResource(R.color.btn_xuchuan_bg_c180bf);
						downPro.setVisibility(View.GONE);
					}
			    }
			     
			}
		}
	}
	
	@Override
	public void setMode(int mode) {
		mPlaylistAdapter.setMode(mode);
		mPlaylistAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void cleanup() {
		mPlaylistAdapter.getEntryList().removeAll();
		mPlaylistAdapter.notifyDataSetChanged();
		KShareApplication.getInstance().getDownloadManager().deleteAllDownload();
		if(KShareApplication.getInstance().playlist_mode==1)
			KShareApplication.getInstance().getPlayerEngineInterface().stop();
	}
	
	@Override
	public void notifyDataSetChanged() {
		if(mPlaylistAdapter != null) 
			mPlaylistAdapter.notifyDataSetChanged();
	}
	
	@Override
	public int getListSize() {
		return (mDownloadPlaylist != null) ? mDownloadPlaylist.size() : 0;
	}
	
	/**
	 * Runs on each change to the adapter's data. It shows the empty-list prompt when the list is
	 * empty and passes the current size to the activity's listener.
	 */
	private DataSetObserver mDataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			if(getListSize() == 0) {
				container.findViewById(R.id.no_result_layout).setVisibility(View.VISIBLE);
				TextView mNoResultTxtView = (TextView)container.findViewById(R.id.no_result_text_tip);
				mNoResultTxtView.setText("下载列表已经没有歌曲了，快去下载歌曲吧");
			} else
				container.findViewById(R.id.no_result_layout).setVisibility(View.GONE);
			if (mDataSetListener != null)
				mDataSetListener.onChange(getListSize());
		};
	};
}
