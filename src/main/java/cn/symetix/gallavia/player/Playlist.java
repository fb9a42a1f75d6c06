/*
 * Holds an ordered list of WeiBo entries together with a selected index and a playback mode.
 * selectNext and selectPrev move the selection in a circle. getSelectedIndex corrects the stored
 * index when it is read. Changing between the shuffle modes and the non-shuffle modes calls
 * calculateOrder, which in a shuffle mode only picks a random selected index; no separate shuffled
 * order is kept. insert and remove shift selected so that it keeps pointing at the same entry.
 */
package cn.symetix.gallavia.player;

import android.util.Log;

import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.ULog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Random;

public class Playlist implements Serializable {
	private static final long serialVersionUID = 1L;

	private static final String TAG = "Playlist";

	public static final int PLAYLIST_MAX_SIZE = 100;

	public enum PlaylistPlaybackMode {
		/**
		 * 列表播放
		 */
		NORMAL,
		/**
		 * 随机播放
		 */
		SHUFFLE,
		/**
		 * 循环播放
		 */
		REPEAT,
		/**
		 * 随机循环播放
		 */
		SHUFFLE_AND_REPEAT
	}

	/**
	 * Starts as NORMAL; calculateOrder also sets it back to NORMAL if it is ever null.
	 */
	private PlaylistPlaybackMode mPlaylistPlaybackMode = PlaylistPlaybackMode.NORMAL; // 默认列表播放

	protected ArrayList<WeiBo> playlist = null;		
	
	/**
	 * -1 means nothing is selected; getSelectedIndex turns -1 into 0 once the list has entries.
	 */
	protected int selected = -1;

	public Playlist() {
		if (Log.isLoggable(TAG, Log.DEBUG)) {
			Log.d(TAG, "Playlist constructor start");
		}
		playlist = new ArrayList<WeiBo>();
		// The list is empty and the mode is NORMAL here, so this call only logs.
		calculateOrder(true);
		if (Log.isLoggable(TAG, Log.DEBUG)) {
			Log.d(TAG, "Playlist constructor stop");
		}
	}

	public PlaylistPlaybackMode getPlaylistPlaybackMode() {
		return mPlaylistPlaybackMode;
	}

	public void setPlaylistPlaybackMode(
			PlaylistPlaybackMode iPlaylistPlaybackMode) {
		if (Log.isLoggable(TAG, Log.DEBUG)) {
			Log.d(TAG, "(Set mode) selected = " + selected);
			Log.d(TAG, "Plyback mode set on: " + iPlaylistPlaybackMode);
		}

		// Recalculation happens only when moving between the shuffle family and the non-shuffle
		// family; for example SHUFFLE to SHUFFLE_AND_REPEAT keeps the current selection.
		Boolean recalculateShuffle = false;

		switch (iPlaylistPlaybackMode) {
		case NORMAL:
		case REPEAT:
			// 如果原来是随机播放类型，则 重新计算 顺序列表
			if ((mPlaylistPlaybackMode == PlaylistPlaybackMode.SHUFFLE)
					|| (mPlaylistPlaybackMode == PlaylistPlaybackMode.SHUFFLE_AND_REPEAT)) {
				recalculateShuffle = true;
			}
			break;
		case SHUFFLE:
		case SHUFFLE_AND_REPEAT:
			// 如果 原来不是 随机播放类型
			if ((mPlaylistPlaybackMode == PlaylistPlaybackMode.NORMAL)
					|| (mPlaylistPlaybackMode == PlaylistPlaybackMode.REPEAT)) {
				recalculateShuffle = true;
			}
			break;
		}

		// The field is assigned before calculateOrder because calculateOrder reads the new mode
		// from it.
		mPlaylistPlaybackMode = iPlaylistPlaybackMode;

		calculateOrder(recalculateShuffle);
	}

	public ArrayList<WeiBo> getArraylist() {
		return playlist;
	}

	public void setArraylist(ArrayList<WeiBo> audioArrayList) {
		// Only the reference is replaced and selected is not adjusted; an index past the new size
		// is wrapped later by getSelectedIndex.
		playlist = audioArrayList;
	}

	public boolean isEmpty() {
		return (playlist.size() == 0);
	}

	public void selectNext() {
		if (!isEmpty()) {
				// Wraps at the end: with 3 entries, 2 becomes 0. Starting from -1 gives 0.
				this.selected = (this.selected + 1) % playlist.size();
				ULog.d(TAG, "Current (next) selected = " + this.selected);
		}
	}

	public void selectPrev() {
		if (!isEmpty()) {
			// Wraps at the start: with 3 entries, 0 becomes -1 and then 2.
			this.selected = this.selected - 1;
			if (this.selected < 0) {
				this.selected = playlist.size() - 1;
			}
		}
		ULog.d(TAG, "Current (prev) selected = " + this.selected);
	}

	public void select(int pos) {
		// A position outside 0..size-1 is ignored and the selection stays unchanged.
		if (!this.isEmpty() && pos >= 0 && pos < playlist.size()) {
			this.selected = pos;
		}
	}

	/**
	 * Corrects the stored index and returns it: an empty list gives -1, -1 on a non-empty list
	 * gives 0, and an index past the end has the size subtracted once, so 5 with 3 entries gives
	 * 2.
	 */
	public int getSelectedIndex() {
		if (this.isEmpty()) {
			this.selected = -1;
		}

		if ((this.selected == -1) && !isEmpty()) {
			this.selected = 0;
		}

		if (this.selected >= playlist.size()) {
			this.selected = this.selected - playlist.size();
		}

		return this.selected;
	}

	public WeiBo getSelectedTrack() {
		int index = getSelectedIndex();
		// Returns null when the list is empty.
		if (index == -1)
			return null;
		
		WeiBo w = playlist.get(index);
		ULog.d(TAG, "index = " + index + "; song name = "
				+ w.song_name + "-" + w.song_singer);
		return w;
	}
	
	public void addPlaylistEntry(WeiBo weibo){
		// If a matching entry exists, index 0 is selected rather than the match's index; otherwise
		// the list is cleared, so it then holds only the new entry.
		if(hasInPlayList(weibo)){
			select(0);
		}else{
			playlist.clear();
			playlist.add(0,weibo);
			select(0);
		}
	}
	
	/**
	 * Entries match by the tid of their replyTo when one is set, and by their own tid otherwise,
	 * so a reply and its original count as the same.
	 */
	public boolean hasInPlayList(WeiBo weibo){
		for ( WeiBo entry : playlist) {
			final String tid_pl = weibo.replyTo!=null?weibo.replyTo.tid:weibo.tid;
			final String tid_e = entry.replyTo!=null?entry.replyTo.tid:entry.tid;
			if(tid_e.equals(tid_pl)){
				return true;
			}
		}
		return false;
	}
	

	/**
	 * Duplicates are found here with equals through contains, not with the tid match used by
	 * hasInPlayList. A duplicate selects its existing index; a new entry is inserted at position,
	 * which must be within 0..size or ArrayList throws, and index 0 is selected.
	 */
	public void addPlaylistEntry(WeiBo weibo, int position) {
		if (weibo == null)
			return;

		// 如果此WeiBo 与已存在列表中的某个条目相同,则不重复添加,直接播放 已存在的！
		if (this.playlist.contains(weibo)) {
			int index = this.playlist.indexOf(weibo);
			this.select(index);
			return;
		}
		playlist.add(position, weibo);
		select(0);
	}

	public int size() {
		// Returns 0 for a null list.
		return playlist == null ? 0 : playlist.size();
	}

	public WeiBo getWeiBo(int index) {
		return playlist.get(index);
	}

	public void remove(int index) {
		if (playlist != null) {
			if (index < (playlist.size()) && index >= 0) {
				// Removing at or before the selection decrements it so it stays on the same entry;
				// removing the selected entry moves to the one before, e.g. selected 2, remove 2
				// gives 1.
				if (this.selected >= index)
					this.selected--;
				this.playlist.remove(index);
			}
		}
	}

	public void remove(WeiBo w) {
		// Removes the first equal occurrence.
		if (playlist.contains(w))
			remove(playlist.indexOf(w));
	}

	public void removeAll() {
		// selected is left as it is; getSelectedIndex reports -1 while the list is empty.
		playlist.clear();
	}

	public void insert(WeiBo w, int index) {
		if (playlist != null) {
			// The index may equal size, which appends. An insert at or before the selection shifts
			// it up by one.
			if (index < (playlist.size() + 1) && index >= 0) {
				if (this.selected >= index)
					this.selected++;
				this.playlist.add(index, w);
			}
		}
	}

	/**
	 * In the shuffle modes this picks a random selected index in [0, size); the other modes leave
	 * selected unchanged.
	 */
	private void calculateOrder(Boolean recalculate) {
		if (recalculate) {

			if (mPlaylistPlaybackMode == null) {
				mPlaylistPlaybackMode = PlaylistPlaybackMode.NORMAL;
			}

			if (Log.isLoggable(TAG, Log.DEBUG)) {
				Log.d(TAG, "Playlist has been maped in "
						+ mPlaylistPlaybackMode + " mode.");
			}

			switch (mPlaylistPlaybackMode) {
			case SHUFFLE:
			case SHUFFLE_AND_REPEAT:
				// 空列表无法随机选择
				if (playlist.size() > 0) {
					Random r = new Random();
					selected = r.nextInt(playlist.size());
				}
				break;
			}
		}
	}

	public boolean isLastWeiBoOnList() {
		// Also true on an empty list with selected -1, since size()-1 is -1.
		return selected == size() - 1 ? true : false;
	}

	/**
	 * 如果当前播放列表大小太长,删除多余的条目
	 */
	public boolean limitPlaylistSize(Boolean enable) {
		// Removes only one entry, the last, per call; a list of 102 entries shrinks to 101.
		if (this.playlist.size() > PLAYLIST_MAX_SIZE) {
			WeiBo weibo = this.playlist.get(this.playlist.size() - 1);
			this.playlist.remove(weibo);
			return true;
		}
		return false;
	}
}
