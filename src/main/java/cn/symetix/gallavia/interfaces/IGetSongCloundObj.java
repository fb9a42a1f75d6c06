/*
 * Supplies a SyncSongToCloundObj on request through one getter.
 */
package cn.symetix.gallavia.interfaces;

import com.garretra.kshare.requestobjs.SyncSongToCloundObj;

public interface IGetSongCloundObj {
	public SyncSongToCloundObj getSongCloundObj();
}
