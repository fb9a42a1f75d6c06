/*
 * Contract for owners of the current Room that can pause and resume its audio.
 */
package cn.symetix.gallavia.room.test;

import com.garretra.kshare.requestobjs.Room;

public interface IHasRoom {
	public Room getRoom();
	public void pauseAudio();
	public void resumeAudio();
	public boolean isPaused();
}
