/*
 * Opens a detail dialog for a WeiBo and supplies a slid string.
 */
package cn.symetix.gallavia.interfaces;

import com.garretra.kshare.requestobjs.WeiBo;

public interface ISongList {
	public void showSongListDetailDialog(WeiBo wei);
	public String getSlid();
}
