/*
 * Single callback that takes a Song object and returns nothing.
 */
package cn.symetix.gallavia.interfaces;

import com.garretra.kshare.requestobjs.Song;

public interface IGoSong {
	public void onGoSong(Song song);
}
