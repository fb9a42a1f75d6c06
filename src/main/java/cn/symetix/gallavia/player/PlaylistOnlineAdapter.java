/*
 * Binds a Playlist of WeiBo entries to list rows and drives each row's download control. getView
 * inflates or reuses a row through a ViewHolder and records the row's download container against
 * the song uid in convertViewHash. It toggles either the edit controls or the download button by
 * mode, and marks the row whose entry equals the player's selected track. The shared
 * convertViewHash lets the owning fragment repaint download progress on live rows without
 * rebinding them. Tapping the download button reads the row position from its tag, fetches the
 * song data first if its baseURL is empty, then hands a PlaylistEntry to the download manager
 * unless the provider already has the track.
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

public class PlaylistOnlineAdapter extends BaseAdapter {
	private int mLayoutId;
	private Playlist mPlaylist;
	private Activity mContext;
	/**
	 * Row layout mode, compared with PlaylistOnlineFragment.EDIT_MODE in getView; any other value
	 * shows the download button instead of the edit controls.
	 */
	private int mode = 1;
	/**
	 * Keys are row download containers and values are the uid of the song last bound into them; a
	 * recycled row overwrites its own key, so each live row maps to one uid.
	 */
	private HashMap<View, String> convertViewHash;
	public PlaylistOnlineAdapter(Activity context, int layout_id, int Thismode) {
		super();
		mContext = context;
		mLayoutId = layout_id;
		mode = Thismode; 
		convertViewHash = new HashMap<View, String>();
	}

	@Override
	public int getCount() {
		// Zero until setPlaylist supplies a list, so the list view shows no rows before binding.
		return mPlaylist != null ? mPlaylist.size() : 0;
	}

	@Override
	public Object getItem(int index) {
		// Delegates to the Playlist set by setPlaylist; the list view only asks for positions
		// below getCount.
		return mPlaylist.getWeiBo(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		ViewHolder holder;
		// A null row means there is nothing to recycle: inflate the row and cache the child
		// lookups in a ViewHolder stored as its tag. Recycled rows read that tag back.
		if (row == null) {
			LayoutInflater inflater = mContext.getLayoutInflater();
			row = inflater.inflate(mLayoutId, null);

			holder = new ViewHolder();
			holder.songName = (TextView) row.findViewById(R.id.playlist_song_name);
			holder.singer = (TextView) row.findViewById(R.id.playlist_singer);
			holder.songer = (TextView) row.findViewById(R.id.playlist_songer);
			holder.dragHandle = (ImageView) row.findViewById(R.id.drag_handle);
			holder.deleteBtn = (ImageView) row.findViewById(R.id.btn_playlist_delete);
			holder.signIsPlaying = (TextView) row.findViewById(R.id.playlist_sign_playing);
			holder.downRelativeLayout = row.findViewById(R.id.playlist_down_relativeLayout);
			holder.downBtn = (TextView) row.findViewById(R.id.playlist_down);
			holder.downProgress = (ProgressBar) row.findViewById(R.id.playlist_down_progressbar);

			row.setTag(holder);
		} else {

			holder = (ViewHolder) row.getTag();
		}

		final WeiBo weibo = mPlaylist.getWeiBo(position);
		
		// Done on every bind, including recycled rows, so the key now points at this position's
		// song uid for the fragment's progress repaint.
		convertViewHash.put(holder.downRelativeLayout, weibo.getFanchangData().uid);
		
		ULog.d("KShareApplication","convertViewHash.size = " + convertViewHash.size());

		// Edit mode shows drag and delete controls and hides the download widgets. Otherwise
		// setProgress restores the button to match any existing download job.
		if (mode == PlaylistOnlineFragment.EDIT_MODE) {
			holder.dragHandle.setVisibility(View.VISIBLE);
			holder.deleteBtn.setVisibility(View.VISIBLE);
			
			holder.downBtn.setVisibility(View.GONE);
			holder.downProgress.setVisibility(View.GONE);
		} else {
			holder.dragHandle.setVisibility(View.GONE);
			holder.deleteBtn.setVisibility(View.GONE);
			holder.downBtn.setVisibility(View.VISIBLE);
			setProgress(weibo.getFanchangSong(), holder.downBtn, holder.downProgress);
		}

		// Both branches set visibility because a recycled row keeps the marker state from its
		// previous position.
		if (weibo.equals(KShareApplication.getInstance().getPlayerEngineInterface().getPlaylist().getSelectedTrack())) {
			holder.signIsPlaying.setVisibility(View.VISIBLE);
		} else {
			holder.signIsPlaying.setVisibility(View.GONE);
		}

		String singername = "";
		WeiBo inviteWeibo = weibo.getInviteWeibo();
		// Only HECHANG entries append the invite author's full name, and only when that invite
		// WeiBo exists and is not deleted, giving e.g. "A & B".
		switch (weibo.getFanChangType()) {
		case HECHANG:
			if (inviteWeibo != null && !inviteWeibo.isDeleted()) {
				singername =  " & " + inviteWeibo.getFullName();
			}
			break;
		default:
			break;
		}

		// For a reply, the song name, singer and songer shown come from replyTo, while the invite
		// suffix still comes from this entry.
		WeiBo tmpWeibo = weibo;
		if (weibo.replyTo != null) {
			tmpWeibo = weibo.replyTo;
		}
		holder.songName.setText(tmpWeibo.song_name);
		holder.singer.setText(tmpWeibo.getFullName() + singername);
		holder.songer.setText(tmpWeibo.song_singer);
		// One listener serves every row, so this position tag tells it which entry to download.
		holder.downBtn.setTag(position);
		holder.downBtn.setOnClickListener(clickListener);
		return row;
	} 
	
	public HashMap<View, String> getConvertViewHash() {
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


	static class ViewHolder {
		TextView songName;
		TextView singer;
		TextView songer;
		ImageView dragHandle;

		ImageView deleteBtn;
		TextView signIsPlaying;
		public View downRelativeLayout;
		TextView downBtn;
		ProgressBar downProgress;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Reads the position from the button tag and downloads that entry. A song with an empty
	 * baseURL is refreshed first, and the download starts from the request listener once that
	 * request finishes; otherwise it starts at once.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			
			if (NetWorkUtil.NO_NETWORK) {
				Toaster.showShort(mContext, R.string.not_network);
			}
			
			Integer position = (Integer) v.getTag();

			final WeiBo weibo = mPlaylist.getWeiBo(position);
			if (weibo != null) {
				final Song song = weibo.getFanchangData();

				if (TextUtils.isEmpty(song.baseURL)) {
					song.setListener(new SimpleRequestListener() {
						@Override
						public void onRequestFinished(RequestObj rObj) {
							ULog.d("KShareApplication", "song.baseURL = " + song.baseURL);
							downloadOnClick(weibo, song);
						}
					});
					song.refresh();
				} else {

					ULog.d("KShareApplication", "song.baseURL = " + song.baseURL);
					downloadOnClick(weibo, song);
				}
			}
		}
	};
	
	/**
	 * Resets the button to its default download look, then scans all download jobs for one whose
	 * song uid matches. The first match decides: progress of 100 or more shows done and disables
	 * clicks, an active job shows the formatted percent and the progress bar, and any other job
	 * shows the paused label. An empty uid or no match keeps the default.
	 */
	private void setProgress(Song song, TextView tv, ProgressBar downProgress) {

		tv.setText(R.string.download);
		tv.setTextColor(tv.getResources().getColor(R.color.down_btn_text));
		tv.setBackgroundResource(R.drawable.btn_song_item_v3);
		downProgress.setVisibility(View.GONE);
		
		if (!TextUtils.isEmpty(song.uid)) {
			ArrayList<DownloadJob> jobs = KShareApplication.getInstance().getDownloadManager().getAllDownloads();
			for (DownloadJob i : jobs) {
				Song tmp = i.getPlaylistEntry().getFanchangSong();
				if (tmp != null && song.uid.equals(i.getPlaylistEntry().getFanchangSong().uid)) {
					if (i.getProgress() >= 100) {
						tv.setText(R.string.has_download);
						tv.setBackgroundDrawable(null);
						downProgress.setVisibility(View.GONE);
						tv.setClickable(false);
						return;
					} else if (i.isDownloading()) {
						CharSequence progress = String.format(tv.getContext().getResources().getString(R.string.downing),
								i.getProgress());
						tv.setText(progress);
						tv.setTextColor(tv.getResources().getColor(R.color.white));
						tv.setBackgroundDrawable(null);
						downProgress.setVisibility(View.VISIBLE);
						downProgress.setProgress(i.getProgress());
						return;
					} else {
						tv.setText(R.string.pause_down);
						tv.setBackgroundResource(R.color.btn_xuchuan_bg_c180bf);
						downProgress.setVisibility(View.GONE);
						return;
					}
				}
			}
		}
	}
	
	public void downloadOnClick(WeiBo weibo, Song song) {
		PlaylistEntry playlistEntry = new PlaylistEntry();
		playlistEntry.setWeibo(weibo);
		playlistEntry.setFanchangSong(song);
		
		// When the provider reports the track available, no download is queued and the file URL is
		// only logged.
		if (KShareApplication.getInstance().getDownloadManager().getProvider().trackAvailable(song)) {
			ULog.d("KShareApplication", "song.fileURL = " + song.fileURL);
		} else {
			KShareApplication.getInstance().getDownloadManager().download(playlistEntry);
		}
	}
	
	/**
	 * Picks the invite item list when the song is an invite and the plain list otherwise, then
	 * shows it with an AlertSelected handler for that song.
	 */
	private void showChangAlert(Song song) {
		String items[];
		if (song.is_invite) {
			items = mContext.getResources().getStringArray(R.array.chang_invite_item);
		} else {
			items = mContext.getResources().getStringArray(R.array.chang_item);
		}
		MMAlert.showAlertListView(mContext, null, items, null, true, new AlertSelected(song));
	}

	/**
	 * Applies the chosen item to a clone, so the Song passed in keeps its own flags.
	 */
	private class AlertSelected implements MMAlert.OnAlertSelectId {
		private Song song = null;
		private Song cloneSong = null;

		public AlertSelected(Song s) {
			song = s;
		try {
			cloneSong = (Song) song.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		}

		@Override
		public void onClick(int whichButton) {
			boolean isclick = false;
			// Item 0 clears is_invite; for an invite song it also copies fcid and sets is_hechang.
			// Item 1 sets is_invite and is_hechang only for a non-invite song. Recording opens
			// only when an item applied and the clone has a non-empty fileURL.
			switch (whichButton) {
			case 0:
				if (song.is_invite) {
					cloneSong.is_invite = false;
					cloneSong.fcid = song.fcid;
					cloneSong.is_hechang = true;
				} else {
					cloneSong.is_invite = false;
				}
				isclick = true;
				break;
			case 1:
				if (!song.is_invite) {
					cloneSong.is_invite = true;
					cloneSong.is_hechang = true;
					isclick = true;
				}
				break;
			default:
				break;
			}
			if (isclick && !TextUtils.isEmpty(cloneSong.fileURL)) {
				RecordFragmentActivity.launch(mContext, cloneSong, true, false);
			}
		}

	}
}
