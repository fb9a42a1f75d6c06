/*
 * Contract for storing play lists and their songs, keyed by list id for both list and song
 * operations. It is implemented by a SQLite accessor and by an accessor whose methods do nothing.
 */
package cn.symetix.gallavia.playlist.accessor;

import cn.symetix.gallavia.playlist.PlayList;

import com.garretra.kshare.requestobjs.Song;

import java.util.List;

public interface IPlayListAccessor {

	// playlist operate
	public void addPlayList(PlayList list);
	public void removePlayList(String id);
	public void modifyPlayList(String id, PlayList list);
	public PlayList getPlayList(String id);
	
	// song operate
	public Song findSong(String plid, String fcid);
	public void addSong(String pid, Song song);
	/**
	 * In DBPlayListAccessor this places the songs ahead of the existing ones, while addSong with a
	 * list appends them.
	 */
	public void preAddSong(String plid, List<Song> songs);
	public void addSong(String pid, List<Song> songs);
	public void removeSong(String pid, Song song);
	public void clearSong(String pid);
}
