package cn.symetix.gallavia.playlist;

import com.garretra.kshare.requestobjs.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * One play list: its id, its name and its songs in play order. The two internal lists (the current
 * queue DEFAULT and the play HISTORY) are kept by the DB accessor; any other id is a network list.
 */
public class PlayList {

	public static enum InternalPlayListNames {
		DEFAULT("default", "当前播放列表"),
		HISTORY("history", "历史播放列表");

		private final String id;
		private final String name;

		InternalPlayListNames(String id, String name) {
			this.id = id;
			this.name = name;
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public static boolean isInternalList(String id) {
			for (InternalPlayListNames n : values()) {
				if (n.id.equals(id)) {
					return true;
				}
			}
			return false;
		}
	}

	public String id;
	public String name;
	public List<Song> mSongs = new ArrayList<Song>();

	public PlayList() {
	}
}
