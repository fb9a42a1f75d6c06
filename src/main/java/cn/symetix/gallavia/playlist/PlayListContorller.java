/*
 * Tracks which playlist and which song are current, and picks the previous or next song by the
 * play mode. One shared instance is made lazily, and the saved play mode is read from preferences
 * when getInstance first finds no instance. The current list is fetched again on every call, from
 * the local accessor for internal list ids and from the network accessor otherwise. Navigation and
 * lookup depend on the current song URL set through setCurrPlaySongUrl; while it is empty they
 * return null.
 */
package cn.symetix.gallavia.playlist;

import android.text.TextUtils;

import cn.symetix.gallavia.player.list.PlayerListFragmentActivity;
import cn.symetix.gallavia.playlist.accessor.DBPlayListAccessor;
import cn.symetix.gallavia.playlist.accessor.IPlayListAccessor;
import cn.symetix.gallavia.playlist.accessor.NetPlayListAccessor;
import cn.symetix.gallavia.utils.sp.ISp;
import cn.symetix.gallavia.utils.sp.TempSp;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.Constants;
import com.garretra.kshare.utils.ULog;

import java.util.List;
import java.util.Random;

public class PlayListContorller {
	/**
	 * REPEAT_SINGLE has no case of its own in previous or next, so it reaches the default branch
	 * there and the same song is returned.
	 */
	public static enum PlayMode {
		NORMOR, // 顺序
		REPEAT, // 循环
		REPEAT_SINGLE, // 单曲
		RANDOM, // 随机
	}

	public static volatile PlayListContorller instance;

	/**
	 * Double-checked locking on the class with a volatile field; loadPlayMode runs outside the
	 * lock, after the instance exists.
	 */
	public static PlayListContorller getInstance() {
		if (instance == null) {
			synchronized (PlayListContorller.class) {
				if (instance == null)
					instance = new PlayListContorller();
			}
			if (instance != null) {
				instance.loadPlayMode();
			}
		}
		return instance;
	}

	// 当前播放列表的播放模式, 默认为循环
	private PlayMode mPlayMode = PlayMode.REPEAT;
	// 当前播放的列表的id
	private String mCurrPlayListId = PlayList.InternalPlayListNames.DEFAULT.getId();
	// 当前播放的列表的歌曲的url
	private String mCurrPlaySongUrl = null;
	// 默认的访问器(本地)
	private IPlayListAccessor mDefaultAccessor = new DBPlayListAccessor();
	// 默认的访问器(远程)
	private IPlayListAccessor mNetNetAccessor = new NetPlayListAccessor();

	public Song previous() {
		return previous(true);
	}

	// 上一首
	public Song previous(boolean changetohistory) {
		ULog.out("playlist.previous");
		Song song = null;
		Song oldSong = null;
		// getCurrPlayList never returns null, but its song list may be null or empty, and then
		// this method returns null.
		List<Song> list = getCurrPlayList().mSongs;
		if (list != null && list.size() != 0) {
			if (TextUtils.isEmpty(mCurrPlaySongUrl)) {
				return null;
			}
			// The loop does not break, so when several entries share the URL the last one is kept.
			for (Song song2 : list) {
				if (song2 != null && mCurrPlaySongUrl.equals(song2.baseURL)) {
					oldSong = song2;
				}
			}
			if (oldSong == null) {
				return null;
			}
			ULog.out("playlist.previous.oldsong:" + oldSong.name);
			// indexOf compares with equals, so the position is that of the first element equal to
			// oldSong.
			int indexOf = list.indexOf(oldSong);
			// Example for REPEAT with four songs at index 0: the result is list.get(3), the last
			// song.
			switch (mPlayMode) {
			case NORMOR:
				// 已是第一首时没有上一首
				if (indexOf != 0) {
					song = list.get(indexOf - 1);
				}
				break;
			case REPEAT:
				if (list.size() == 1) {
					song = oldSong;
				} else {
					if (indexOf == 0) {
						song = list.get(list.size() - 1);
					} else {
						song = list.get(indexOf - 1);
					}
				}
				break;
			case RANDOM:
				if (list.size() == 1) {
					song = oldSong;
				} else {
					ULog.out("playlist.next(RANDOM):indexOf=" + indexOf);
					int nextInt = indexOf;
					// A new time-seeded generator is drawn from until the index differs from the
					// current one; with three songs at index 1 the result is index 0 or 2.
					do {
						Random random = new Random(System.currentTimeMillis());
						nextInt = Math.abs(random.nextInt()) % list.size();
						ULog.out("playlist.next(RANDOM):nextInt=" + nextInt);
					} while (nextInt == indexOf);
					song = list.get(nextInt);
				}
				break;
			default:
				song = oldSong;
				break;
			}
			ULog.out("playlist.previous.newsong:" + (song == null ? null : song.name));
			// History is written only when the caller asks for it and a song was chosen.
			if (changetohistory && song != null) {
				PlayListUtil.addToHistory(song.getWeiBo());
			}
		}
		return song;
	}

	public Song next() {
		return next(true);
	}

	// 下一首
	public Song next(boolean changetohistory) {
		ULog.out("playlist.next");
		Song song = null;
		Song oldSong = null;
		PlayList currPlayList = getCurrPlayList();
		List<Song> list = currPlayList.mSongs;
		PlayListUtil.logPlayList(currPlayList);
		if (list == null || list.size() == 0) {
			return null;
		}
		if (TextUtils.isEmpty(mCurrPlaySongUrl)) {
			return null;
		}
		for (Song song2 : list) {
			if (song2 != null && mCurrPlaySongUrl.equals(song2.baseURL)) {
				oldSong = song2;
			}
		}
		if (oldSong == null) {
			return null;
		}
		PlayerListFragmentActivity playerListFragmentActivity = PlayerListFragmentActivity.get();
		// When the list screen exists and refuses to advance, the current song is returned again
		// and history is not touched.
		if (playerListFragmentActivity != null && !playerListFragmentActivity.canGotoNext()) {
			song = oldSong;
			changetohistory = false;
		} else {

			int indexOf = list.indexOf(oldSong);
			switch (mPlayMode) {
			case NORMOR:
				// 已是最后一首时没有下一首
				if (indexOf != list.size() - 1) {
					song = list.get(indexOf + 1);
				}
				break;
			case REPEAT:
				if (list.size() == 1) {
					song = oldSong;
				} else {
					if (indexOf == list.size() - 1) {
						song = list.get(0);
					} else {
						song = list.get(indexOf + 1);
					}
				}
				break;
			case RANDOM:
				if (list.size() == 1) {
					song = oldSong;
				} else {
					ULog.out("playlist.next(RANDOM):indexOf=" + indexOf);
					int nextInt = indexOf;
					do {
						// The index is the current millisecond count modulo the list size, retried
						// until it differs from the current index.
						nextInt = (int) (System.currentTimeMillis() % list.size());
						ULog.out("playlist.next(RANDOM):nextInt=" + nextInt);
					} while (nextInt == indexOf);
					song = list.get(nextInt);
				}
				break;
			default:
				song = oldSong;
				break;
			}
		}
		if (changetohistory && song != null) {
			PlayListUtil.addToHistory(song.getWeiBo());
		}
		return song;
	}

	public IPlayListAccessor getDefaultAccessor() {
		return mDefaultAccessor;
	}

	public IPlayListAccessor getNetAccessor() {
		return mNetNetAccessor;
	}

	public PlayMode getPlayMode() {
		return mPlayMode;
	}

	private void loadPlayMode() {
		TempSp sp = ISp.BaseSp.getSp(KShareApplication.getInstance(), TempSp.class);
		mPlayMode = sp.loadPlayMode();
	}

	/**
	 * The mode is saved to preferences before the field changes, so it also holds for the next
	 * process start.
	 */
	public void setPlayMode(PlayMode mode) {
		TempSp sp = ISp.BaseSp.getSp(KShareApplication.getInstance(), TempSp.class);
		sp.savePlayMode(mode);
		mPlayMode = mode;
	}

	public PlayList getCurrPlayList() {
		// An id that is missing from its accessor gives an empty PlayList, so callers never get
		// null.
		IPlayListAccessor accessor = PlayList.InternalPlayListNames.isInternalList(mCurrPlayListId) ? mDefaultAccessor : mNetNetAccessor;
		PlayList playList = accessor.getPlayList(mCurrPlayListId);
		return playList == null ? new PlayList() : playList;
	}

	public void setCurrPlayListId(String currPlayListId) {
		this.mCurrPlayListId = currPlayListId;
		// Logging fetches the newly selected list once, which shows its contents right after the
		// switch.
		PlayListUtil.logPlayList(getCurrPlayList());
	}

	public void setCurrPlaySongUrl(String currPlaySongUrl) {
		this.mCurrPlaySongUrl = currPlaySongUrl;
		ULog.out("mCurrPlaySongUrl:" + currPlaySongUrl);
	}

	public String getCurrPlaySongUrl() {
		return mCurrPlaySongUrl;
	}

	public Song getCurrPlaySong() {
		Song song = null;
		PlayList currPlayList = getCurrPlayList();
		if (currPlayList == null || currPlayList.mSongs.size() == 0) {
			return null;
		}
		if (TextUtils.isEmpty(mCurrPlaySongUrl)) {
			return null;
		}
		List<Song> list = currPlayList.mSongs;
		for (Song song1 : list) {
			// Matching goes through Constants.sameSong rather than equals and stops at the first
			// match.
			if (Constants.sameSong(mCurrPlaySongUrl, song1.baseURL)) {
				song = song1;
				break;
			}
		}
		return song;
	}
	
	public Song getLastSong() {
		Song song = null;
		PlayList currPlayList = getCurrPlayList();
		if (currPlayList == null || currPlayList.mSongs.size() == 0) {
			return null;
		}
		List<Song> list = currPlayList.mSongs;
		// The last entry of the current list, or null when the list is empty.
		song = list.get(list.size() - 1);
		return song;
	}

	public WeiBo getCurrPlayWeibo() {
		Song song = getCurrPlaySong();
		ULog.out("playlist.getCurrPlayWeibo:" + song);
		return song == null ? null : song.getWeiBo();
	}

	public boolean isPlaying(String url) {
		// False whenever no song URL is set, even if url is also empty.
		return !TextUtils.isEmpty(mCurrPlaySongUrl) && mCurrPlaySongUrl.equals(url);
	}
}
