/*
 * Static helpers that fill the local DEFAULT and HISTORY playlists from weibo entries, and that
 * change or act on the play mode. Each weibo becomes a Song through getFanchangData, with its
 * cover image URL copied into singer_pic, and an entry already stored under the same fcid is
 * removed before the new one is added. Many writes run on a new background thread, so they return
 * before the accessor has stored anything, and concurrent calls are not ordered against each
 * other. max100fun trims a source list to a window around the current item before it is stored.
 * goNext sends one of two app broadcasts, chosen by whether the current song is the last one.
 */
package cn.symetix.gallavia.playlist;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.symetix.gallavia.player.list.PlayerListFragmentActivity;
import cn.symetix.gallavia.playlist.accessor.DBPlayListAccessor;
import cn.symetix.gallavia.playlist.accessor.IPlayListAccessor;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.ULog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlayListUtil {

	/**
	 * Same as the three-argument form with clearold set to true, so the old DEFAULT contents are
	 * replaced.
	 */
	public static void addToDefault(final WeiBo curr, List<WeiBo> srclist) {
		addToDefault(curr, srclist, true);
	}

	/**
	 * The source is first cut to a window around currWeibo; when that window is empty, for example
	 * because currWeibo is absent, nothing runs. Otherwise one thread records currWeibo in history
	 * and then writes the window.
	 */
	public static void addToDefault(final WeiBo currWeibo, List<WeiBo> srclist, final boolean clearold) {
		final List<WeiBo> list = max100fun(currWeibo, srclist);
		if (list == null || list.size() == 0) {
			return;
		}
		ULog.out("max100fun:size=" + list.size());
		new Thread() {

			public void run() {
				_addToHistory(currWeibo);
				_addToDefault(list, clearold);
			}

		}.start();
	}

	/**
	 * Runs on the caller's thread. Matches are removed one by one, the list is cleared if asked,
	 * and then all converted songs are added in one call, in source order.
	 */
	private static void _addToDefault(final List<WeiBo> list, final boolean clearold) {
		IPlayListAccessor accessor = PlayListContorller.getInstance().getDefaultAccessor();
		List<Song> songs = new ArrayList<Song>();
		for (WeiBo weiBo : list) {
			Song old = accessor.findSong(PlayList.InternalPlayListNames.DEFAULT.getId(), weiBo.getFanchangWeibo().fcid);
			if (old != null) {
				accessor.removeSong(PlayList.InternalPlayListNames.DEFAULT.getId(), old);
			}
			Song song = weiBo.getFanchangData();
			song.singer_pic = weiBo.getFanchangWeibo().getCoverImageUrl();
			songs.add(song);
		}

		if (clearold) {
			accessor.clearSong(PlayList.InternalPlayListNames.DEFAULT.getId());
		}
		accessor.addSong(PlayList.InternalPlayListNames.DEFAULT.getId(), songs);
	}

	/**
	 * Asynchronous variant that skips windowing and history and stores the given list as it is.
	 */
	public static void addToDefault(final List<WeiBo> list, final boolean clearold) {
		new Thread(new Runnable() {
			public void run() {
				_addToDefault(list, clearold);
			}
		}).start();
	}

	/**
	 * Builds songs the same way as _addToDefault, but hands them to preAddSong instead of addSong.
	 */
	public static void addToDefaultForPre(final List<WeiBo> list, final boolean clearold) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				IPlayListAccessor accessor = PlayListContorller.getInstance().getDefaultAccessor();
				List<Song> songs = new ArrayList<Song>();
				for (WeiBo weiBo : list) {
					Song old = accessor.findSong(PlayList.InternalPlayListNames.DEFAULT.getId(), weiBo.getFanchangWeibo().fcid);
					if (old != null) {
						accessor.removeSong(PlayList.InternalPlayListNames.DEFAULT.getId(), old);
					}
					Song song = weiBo.getFanchangData();
					song.singer_pic = weiBo.getFanchangWeibo().getCoverImageUrl();
					songs.add(song);
				}

				if (clearold) {
					accessor.clearSong(PlayList.InternalPlayListNames.DEFAULT.getId());
				}
				accessor.preAddSong(PlayList.InternalPlayListNames.DEFAULT.getId(), songs);
			}
		}).start();
	}

	/**
	 * Keeps up to about a hundred entries around the current one. Entries without a fanchang weibo
	 * or fcid are dropped first, and a forwarded weibo is matched through the weibo it replies to.
	 */
	private static List<WeiBo> max100fun(WeiBo weiBo, List<WeiBo> srclist) {
		if (srclist == null || srclist.size() == 0) {
			return null;
		}
		// 去掉无歌曲的
		List<WeiBo> newlist = new ArrayList<WeiBo>();
		for (WeiBo weiBo2 : srclist) {
			if (weiBo2 == null || weiBo2.getFanchangWeibo() == null || TextUtils.isEmpty(weiBo2.getFanchangWeibo().fcid)) {
				continue;
			}
			newlist.add(weiBo2);
		}
		srclist = newlist;
		List<WeiBo> lll = new ArrayList<WeiBo>();
		boolean headenough = false;
		boolean tailenough = false;
		
		WeiBo target = weiBo.isZhuanfa() ? weiBo.replyTo : weiBo;
		int index = -1;
		for (WeiBo weiBo2 : srclist) {
			// The match is on each element's own fcid, against either the target's or the given
			// weibo's.
			if (weiBo2.fcid.equals(target.fcid) || weiBo2.fcid.equals(weiBo.fcid)) {
				index = srclist.indexOf(weiBo2);
				break;
			}
		}
		// When the current item is absent the result is empty, and addToDefault then stores
		// nothing.
		if (index == -1) {
			srclist.clear();
			return srclist;
		}
		// Half of the window; the log prints the full width, max * 2.
		int max = 50;
		int total = srclist.size();
		int futurecount = total - index - 1;
		int pastcount = index - 1;

		int sIndex = 0;
		int eIndex = 0;
		headenough = pastcount - max > 0;
		tailenough = futurecount - max > 0;
		// Example: total 200 with index 120 gives past 119 and future 79, both over 50, so the
		// window is 71 to 170, which is 99 entries.
		if (headenough && tailenough) {
			sIndex = index - max + 1;
			eIndex = index + max;
		} else if (headenough && !tailenough) {
			// Example: total 130 with index 120 leaves only the head long enough, so the window is
			// 30 to 130, the last 100 entries.
			sIndex = total >= max * 2 ? (total - max * 2) : 0;
			eIndex = total;
		} else if (!headenough && tailenough) {
			sIndex = 0;
			// Example: total 60 with index 5 leaves only the tail long enough, and 60 is under
			// 100, so all 60 entries are kept.
			eIndex = total >= (max * 2) ? max * 2 : total;
		} else {
			sIndex = 0;
			eIndex = total;
		}
		// subList returns a view backed by the filtered list, not a copy.
		lll = srclist.subList(sIndex, eIndex);
		ULog.out("max100fun:" + (headenough && tailenough ? "两头充足" : (headenough && !tailenough) ? "前部充足" : (!headenough && tailenough) ? "尾部充足" : "两头都不足"));
		ULog.out("max100fun:max=" + max * 2 + ",total=" + total + ",currIndex" + index + ",sIndex=" + sIndex + ",eIndex=" + eIndex + ",size=" + lll.size());
		return lll;
	}

	/**
	 * Replaces DEFAULT with the given songs on a background thread; a null or empty list leaves
	 * DEFAULT unchanged.
	 */
	public static void addToDefaultForHistory(final List<Song> songList) {
		ULog.out("addToDefaultForHistory:" + (songList == null ? 0 : songList.size()));
		if (songList == null || songList.size() == 0) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				IPlayListAccessor accessor = PlayListContorller.getInstance().getDefaultAccessor();
				accessor.clearSong(PlayList.InternalPlayListNames.DEFAULT.getId());
				accessor.addSong(PlayList.InternalPlayListNames.DEFAULT.getId(), songList);
			}
		}).start();
	}

	/**
	 * Places the weibo's song at the top of DEFAULT on the caller's thread, while history is
	 * written on a background thread. When an entry with this fcid exists, removeSong is called
	 * with the newly built song.
	 */
	public static void addToDefaultAtFirst(WeiBo weiBo) {
		if (weiBo == null) {
			return;
		}
		final Song song = weiBo.getFanchangData();
		song.singer_pic = weiBo.getFanchangWeibo().getCoverImageUrl();
		// 增加历史播放列表
		addToHistory(weiBo);
		// 增加当前列表
		IPlayListAccessor accessor = PlayListContorller.getInstance().getDefaultAccessor();
		ULog.out("findSong:" + weiBo);
		Song findSong = accessor.findSong(PlayList.InternalPlayListNames.DEFAULT.getId(), weiBo.getFanchangWeibo().fcid);
		if (findSong != null) {
			accessor.removeSong(PlayList.InternalPlayListNames.DEFAULT.getId(), song);
		}
		// addSongTop exists only on the database accessor, so other accessor types get no insert.
		if (accessor instanceof DBPlayListAccessor) {
			((DBPlayListAccessor) accessor).addSongTop(PlayList.InternalPlayListNames.DEFAULT.getId(), song);
		}
	}
	
	/**
	 * Unlike addToDefaultAtFirst, an entry that is already present is left where it is, and only a
	 * missing one goes to the top.
	 */
	public static void addToDefaultAtFirstForHistory(WeiBo weiBo) {
		if (weiBo == null) {
			return;
		}
		final Song song = weiBo.getFanchangData();
		song.singer_pic = weiBo.getFanchangWeibo().getCoverImageUrl();
		// 增加历史播放列表
		addToHistory(weiBo);
		// 增加当前列表
		IPlayListAccessor accessor = PlayListContorller.getInstance().getDefaultAccessor();
		ULog.out("findSong:" + weiBo);
		Song findSong = accessor.findSong(PlayList.InternalPlayListNames.DEFAULT.getId(), weiBo.getFanchangWeibo().fcid);
		if (findSong == null) {
			if (accessor instanceof DBPlayListAccessor) {
				((DBPlayListAccessor) accessor).addSongTop(PlayList.InternalPlayListNames.DEFAULT.getId(), song);
			}
		}
	}

	/**
	 * Runs on the caller's thread: any earlier history entry with this fcid is removed, the song
	 * goes to the top, and the whole history is logged.
	 */
	private static void _addToHistory(WeiBo song) {
		Song findSong = null;
		Song mSong = song.getFanchangData();
		IPlayListAccessor accessor = PlayListContorller.getInstance().getDefaultAccessor();
		findSong = accessor.findSong(PlayList.InternalPlayListNames.HISTORY.getId(), song.getFanchangWeibo().fcid);
		if (findSong != null) {
			accessor.removeSong(PlayList.InternalPlayListNames.HISTORY.getId(), mSong);
		}
		if (accessor instanceof DBPlayListAccessor) {
			((DBPlayListAccessor) accessor).addSongTop(PlayList.InternalPlayListNames.HISTORY.getId(), mSong);
			PlayList playList = accessor.getPlayList((PlayList.InternalPlayListNames.HISTORY.getId()));
			ULog.out("历史播放列表:");
			logPlayList(playList);
		}
	}

	public static void addToHistory(final WeiBo song) {
		if (song == null) {
			return;
		}
		ULog.out("playlist.addToHistory");
		final Song mSong = song.getFanchangData();
		// The cover image URL is used only when the song has no singer picture yet.
		mSong.singer_pic = TextUtils.isEmpty(mSong.singer_pic) ? song.getFanchangWeibo().getCoverImageUrl() : mSong.singer_pic;
		ULog.out("playlist.addToHistory.song.singer_pic" + mSong.singer_pic);
		new Thread(new Runnable() {

			@Override
			public void run() {
				_addToHistory(song);
			}

		}).start();
	}

	/**
	 * Removes through the local accessor whatever the list id is, and then from the list screen.
	 */
	public static void removeSong(String playListId, Song song) {
		IPlayListAccessor accessor = PlayListContorller.getInstance().getDefaultAccessor();
		accessor.removeSong(playListId, song);

		PlayerListFragmentActivity.removeFromList(song);
	}

	/**
	 * Counts the current list, which may come from the network accessor, with zero for a missing
	 * song list.
	 */
	public static int playListSize() {
		IPlayListAccessor accessor = PlayListContorller.getInstance().getDefaultAccessor();
		PlayList list = PlayListContorller.getInstance().getCurrPlayList();
		return list == null || list.mSongs == null ? 0 : list.mSongs.size();
	}

	public static void logPlayList(PlayList list) {
		if (list == null) {
			ULog.out("playlist is null!!!");
			return;
		}
		String str = "";
		// Builds a comma-separated list of song names; it expects mSongs to be non-null.
		for (Song song : list.mSongs) {
			str += song.name + " , ";
		}
		ULog.out("playlist.listcontent:" + str);
	}

	public static void changePlayMode() {
		List<PlayListContorller.PlayMode> modes = Arrays.asList(PlayListContorller.PlayMode.REPEAT,
				PlayListContorller.PlayMode.REPEAT_SINGLE, PlayListContorller.PlayMode.RANDOM);
		// Cycles REPEAT, REPEAT_SINGLE, RANDOM. NORMOR is not in the list, so its index of -1
		// becomes 0 and the mode goes to REPEAT.
		int index = modes.indexOf(PlayListContorller.getInstance().getPlayMode());
		index = index + 1 == 3 ? 0 : index + 1;
		PlayListContorller.getInstance().setPlayMode(modes.get(index));
	}

	public static void setPlayMode(GuangChang.PlayMode playmode) {
		PlayListContorller.PlayMode mode = PlayListContorller.getInstance().getPlayMode();
		// loop maps to REPEAT_SINGLE, sequential to REPEAT and random to RANDOM; any other value
		// keeps the current mode and still saves it.
		switch (playmode) {
		case loop:
			mode = PlayListContorller.PlayMode.REPEAT_SINGLE;
			break;
		case sequential:
			mode = PlayListContorller.PlayMode.REPEAT;
			break;
		case random:
			mode = PlayListContorller.PlayMode.RANDOM;
			break;

		default:
			break;
		}
		PlayListContorller.getInstance().setPlayMode(mode);
	}

	public static void goNext(Context context) {
		String currPlaySongUrl = PlayListContorller.getInstance().getCurrPlaySongUrl();
		PlayList currPlayList = PlayListContorller.getInstance().getCurrPlayList();
		if (currPlayList == null || currPlayList.mSongs == null || currPlayList.mSongs.isEmpty()) {
			return;
		}
		// When the current URL equals the last song's baseURL, the close broadcast is sent;
		// otherwise a next broadcast is sent with errorSkip set to true. An empty list sends
		// nothing.
		if (currPlayList.mSongs.get(currPlayList.mSongs.size() - 1).baseURL.equals(currPlaySongUrl)) {
			ULog.out("playlist.stopnext");
			KShareApplication.getInstance().sendBroadcast(new Intent("float_player_close"));
		} else {
			Intent intent = new Intent("BROADCAST_PLAY_CONTROL_SONG_NEXT");
			intent.putExtra("errorSkip", true);
			KShareApplication.getInstance().sendBroadcast(intent);
		}
	}

}
