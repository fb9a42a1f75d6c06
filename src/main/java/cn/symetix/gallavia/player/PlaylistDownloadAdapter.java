/*
 * Shows the download playlist as list rows and lets the user start downloads from them. getView
 * fills each row from the playlist's WeiBo and, outside mode 2, sets the download button from the
 * matching job in the download manager. It also records in convertViewHash which song uid each
 * row's download area shows, so the owning fragment can later update progress in place without
 * rebinding. A tap on a row's download button reads the row position from the button's tag, loads
 * the song's address if it is missing, and passes the song to downloadOnClick.
 */
package cn.symetix.gallavia.player;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.download.DownloadJob;
import cn.symetix.gallavia.download.PlaylistEntry;
import cn.symetix.gallavia.record.RecordFragmentActivity;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.NetWorkUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class PlaylistDownloadAdapter extends BaseAdapter {

	private Activity mContext;
	private Playlist mPlaylist;
	private int mLayoutId;
	/**
	 * Maps each row's download layout to the song uid it shows. Views are reused by the list, so a
	 * reused row overwrites its own entry, and the map holds at most one entry per inflated row.
	 */
	private HashMap<View,String> convertViewHash;
	// mode=2 为编辑模式（显示拖动和删除），其他模式显示下载按钮
	private int mode;

	public PlaylistDownloadAdapter(Activity context, int layoutId,int mode) {
		mContext = context;
		mLayoutId = layoutId;
		this.mode = mode;
		convertViewHash = new HashMap<View,String>();
	}

	public int getCount() {
		// A null playlist counts as empty, so the list can be attached before setPlaylist is
		// called.
		return mPlaylist != null ? mPlaylist.size() : 0;
	}

	public Object getItem(int index) {
		return mPlaylist.getWeiBo(index);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Uses the view holder pattern: child views are looked up once per inflated row and kept in
	 * the tag for reuse.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;

		if (v == null) {
			LayoutInflater inflater = mContext.getLayoutInflater();
			v = inflater.inflate(mLayoutId, null);
			holder = new ViewHolder();
			holder.songName = (TextView) v
					.findViewById(R.id.playlist_song_name);
			holder.singer = (TextView) v.findViewById(R.id.playlist_singer);
			holder.songer = (TextView) v.findViewById(R.id.playlist_songer);
			holder.dragHandle = (ImageView) v.findViewById(R.id.drag_handle);
			holder.deleteBtn = (ImageView) v.findViewById(R.id.btn_playlist_delete);
			holder.signIsPlaying = (TextView)v.findViewById(R.id.playlist_sign_playing);
			holder.downRelativeLayout = v.findViewById(R.id.playlist_down_relativeLayout);
			holder.downBtn = (TextView)v.findViewById(R.id.playlist_down);
			holder.downProgress = (ProgressBar) v.findViewById(R.id.playlist_down_progressbar);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		WeiBo weibo = mPlaylist.getWeiBo(position);

		// The uid is recorded on every bind, not only on inflate, so a reused row points at its
		// new song before any progress update reaches it.
		convertViewHash.put(holder.downRelativeLayout, weibo.getFanchangData().uid);
		ULog.d("KShareApplication","convertViewHash.size = " + convertViewHash.size());
		if(mode == 2){
			holder.dragHandle.setVisibility(View.VISIBLE);
			holder.deleteBtn.setVisibility(View.VISIBLE);
			
			holder.downBtn.setVisibility(View.GONE);
			holder.downProgress.setVisibility(View.GONE);
		}else {
			holder.dragHandle.setVisibility(View.GONE);
			holder.deleteBtn.setVisibility(View.GONE);
			
			holder.downBtn.setVisibility(View.VISIBLE);
			// In download mode the progress bar stays hidden here unless setProgress finds a job
			// that is running.
			setProgress(weibo.getFanchangSong(),holder.downBtn,holder.downProgress);
		}
		// Compares against the track selected in the player engine's playlist, which may be a
		// different list from this one.
		if(weibo.equals(KShareApplication.getInstance().getPlayerEngineInterface().getPlaylist().getSelectedTrack())){
			//当前播放
			holder.signIsPlaying.setVisibility(View.VISIBLE);
		}else{
			holder.signIsPlaying.setVisibility(View.GONE);
		}
		String singername = "";
		// The " & name" suffix is added only for a HECHANG entry whose invite post exists and is
		// not deleted.
		WeiBo is_invite_weibo = weibo.getInviteWeibo();
		switch (weibo.getFanChangType()) {
		case HECHANG:
			if(is_invite_weibo != null && !is_invite_weibo.isDeleted()){
				singername = " & "+is_invite_weibo.getFullName();
			}
			break;
		default:
			break;
		}
		// The title, singer and song fields come from the replyTo post when there is one, but the
		// suffix above was taken from the original post.
		if(weibo.replyTo != null)
			weibo = weibo.replyTo;
		holder.songName.setText(weibo.song_name);
		holder.singer.setText(weibo.getFullName()+singername);
		holder.songer.setText(weibo.song_singer);
		// The click handler reads this position back to find the row's WeiBo.
		holder.downBtn.setTag(position);
		holder.downBtn.setOnClickListener(clickListener);
		return v;
	}
	
	public HashMap<View,String> getConvertViewHash(){
		return convertViewHash;
	}
	public void setPlaylist(Playlist playlist) {
		mPlaylist = playlist;
		notifyDataSetChanged();
	}
	
	public Playlist getEntryList() {
		return mPlaylist;
	}

	public void remove(WeiBo item) {
		mPlaylist.remove(item);
	}

	public void insert(WeiBo item, int to) {
		mPlaylist.insert(item, to);
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	static class ViewHolder {
		ImageView dragHandle;
		TextView songName;
		TextView singer;
		TextView songer;
		ImageView deleteBtn;
		TextView signIsPlaying;
		public View downRelativeLayout;
		TextView downBtn;
		ProgressBar downProgress;
	}
	
	/**
	 * Downloads the song of the tapped row. When the song has no baseURL yet, it registers a
	 * one-time listener and calls refresh, and the download starts from onRequestFinished. The
	 * no-network toast only informs the user, and the click still goes on.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(NetWorkUtil.NO_NETWORK) {
				Toaster.showShort(mContext, R.string.not_network);
			}
			int pos = (Integer)v.getTag();
			final WeiBo weibo = mPlaylist.getWeiBo(pos);
			if(weibo == null)
				return;
			final Song song = weibo.getFanchangData();
			if(TextUtils.isEmpty(song.baseURL)) {
				song.setListener(new SimpleRequestListener() {
					
					@Override
					public void onRequestFinished(RequestObj rObj) {
						ULog.d("KShareApplication", "song.baseURL = " + song.baseURL);
						downloadOnClick(weibo, song);
					}
				});
				song.refresh();
			}else{
				ULog.d("KShareApplication", "song.baseURL = " + song.baseURL);
				downloadOnClick(weibo, song);
			}
		}
	};

	/**
	 * Resets the button to the paused look first, because rows are reused and may still show
	 * another song's state. It then looks for the first job with the same song uid. At 100 or more
	 * the button shows done and stops taking clicks. A running job shows the formatted percent and
	 * the bar, and any other match keeps the reset look.
	 */
	private void setProgress(Song song, TextView tv,ProgressBar downProgress) {
		tv.setText(R.string.pause_down);
		tv.setBackgroundResource(R.color.btn_xuchuan_bg_c180bf);
		downProgress.setVisibility(View.GONE);
		if(!TextUtils.isEmpty(song.uid)) {
			ArrayList<DownloadJob> mArrayList = KShareApplication.getInstance().getDownloadManager().getAllDownloads();
			for(DownloadJob downloadJob : mArrayList) {
				if(song.uid.equals(downloadJob.getPlaylistEntry().getFanchangSong().uid)) {
					if (downloadJob.getProgress() >= 100) {
						tv.setText(R.string.has_download);
						tv.setBackgroundDrawable(null);
						downProgress.setVisibility(View.GONE);
						tv.setClickable(false);
					} else if (downloadJob.isDownloading()) {
						String progress = String.format(tv.getContext().getResources()
								.getString(R.string.downing),downloadJob.getProgress());
						tv.setText(progress);
						tv.setTextColor(tv.getContext().getResources().getColor(R.color.white));
						tv.setBackgroundDrawable(null);
						downProgress.setVisibility(View.VISIBLE);
						downProgress.setProgress(downloadJob.getProgress());
					}
					break;
				}
			}
		}
	}
	
	/**
	 * Wraps the weibo and song in a new PlaylistEntry. When the provider already reports the track
	 * as available it only logs the file address and does not queue a second download.
	 */
	public void downloadOnClick(WeiBo weibo, Song song) {
		PlaylistEntry playlistEntry = new PlaylistEntry();
		playlistEntry.setWeibo(weibo);
		playlistEntry.setFanchangSong(song);
		if (KShareApplication.getInstance().getDownloadManager().getProvider()
				.trackAvailable(song)) {
			ULog.d("KShareApplication", "song.fileURL = " + song.fileURL);
		} else {
			KShareApplication.getInstance().getDownloadManager()
					.download(playlistEntry);
		}
	}
	
	/**
	 * Picks the menu for invite songs or for normal songs from song.is_invite and handles the
	 * choice in AlertSelected.
	 */
	private void showChangAlert(Song song){
		String[] items;
		if(song.is_invite)
			items = mContext.getResources().getStringArray(R.array.chang_invite_item);
		else
			items = mContext.getResources().getStringArray(R.array.chang_item);

		MMAlert.showAlertListView(mContext, null, items,null, true,
				new AlertSelected(song));
	}
	
	/**
	 * Changes flags on a clone, so the song passed in keeps its values. If clone throws, cloneSong
	 * stays null.
	 */
	private class AlertSelected implements MMAlert.OnAlertSelectId{

		private Song song = null;
		private Song cloneSong = null;

		public AlertSelected(Song song){
			this.song = song;
			try {
				cloneSong = (Song) this.song.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onClick(int whichButton) {
			boolean isclick = false;
			switch (whichButton) {
			case 0:
				if(song.is_invite){
					cloneSong.is_invite = false;
					cloneSong.fcid = song.fcid;
					cloneSong.is_hechang = true;
				}else {
					cloneSong.is_invite = false;
				}
				isclick = true;
				break;
			case 1:
				if(!song.is_invite){
					cloneSong.is_invite = true;
					cloneSong.is_hechang = true;
					isclick = true;
				}
				break;
			}

			if(isclick && !TextUtils.isEmpty(cloneSong.fileURL)){
				RecordFragmentActivity
				.launch(mContext, cloneSong, true, false);
			}
		}
	}
}
