/*
 * Wraps a LiveRoomAgoraFragment.RedBagMessageProcess so that running it calls checkRedBagPos on
 * that process's fragment.
 */
package cn.symetix.gallavia.room.agora;

class RedBagPosRunnable implements Runnable {
	final LiveRoomAgoraFragment.RedBagMessageProcess process;
	RedBagPosRunnable(LiveRoomAgoraFragment.RedBagMessageProcess process) {
		this.process = process;
	}

	@Override
	public void run() {
		process.fragment.checkRedBagPos();
	}
}
