/*
 * Satisfies the accessor contract with no behaviour: each mutator does nothing, and both lookups
 * return null. Callers therefore see the same results as for an unknown list or song in the SQLite
 * accessor.
 */
package cn.symetix.gallavia.playlist.accessor;

import cn.symetix.gallavia.playlist.PlayList;

import com.garretra.kshare.requestobjs.Song;

import java.util.List;

public class NetPlayListAccessor implements IPlayListAccessor {

	@Override
	public void addPlayList(PlayList list) {
		
	}

	@Override
	public void removePlayList(String id) {
		
	}

	@Override
	public void modifyPlayList(String id, PlayList list) {
		
	}

	@Override
	public PlayList getPlayList(String id) {
		// null is also what DBPlayListAccessor returns for a missing or empty list.
		return null;
	}
	
	// song operate
	@Override
	public Song findSong(String plid, String fcid) {
		return null;
	}

	@Override
	public void addSong(String pid, Song song) {
	}
	
	@Override
	public void preAddSong(String plid, List<Song> songs) {
	}

	@Override
	public void addSong(String pid, List<Song> song) {
	}
	
	@Override
	public void removeSong(String pid, Song song) {
	}

	@Override
	public void clearSong(String pid) {
	}


}
