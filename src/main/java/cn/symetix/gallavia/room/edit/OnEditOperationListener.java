/*
 * Callback interface through which the room edit dialogs report a user's choice to their host;
 * RoomLimitDialog calls onRoomLimit and SongChooseModeDialog calls onSongChooseMode, and each then
 * dismisses itself.
 */
package cn.symetix.gallavia.room.edit;

import cn.symetix.gallavia.room.bean.RoomMode;

public interface OnEditOperationListener {
	public void onGetInput(int type, String input);

	public void onSelectMode(RoomMode mode);

	void onSongChooseMode(int mode);

	public void onSetMaxGiftFinish();

	public void onMultiStatus (int status);

	public void onRoomLimit(int type, String msg);

	/**
	 * Empty implementation of every callback, so a host can override only the ones it needs.
	 */
	public class SimpleOnEditOperationListener implements OnEditOperationListener{

		@Override
		public void onGetInput(int type, String input) {

		}

		@Override
		public void onSelectMode(RoomMode mode) {

		}

		@Override
		public void onSongChooseMode(int mode) {

		}

		@Override
		public void onSetMaxGiftFinish() {
		}

		@Override
		public void onMultiStatus(int status) {

		}

		@Override
		public void onRoomLimit(int type, String msg) {

		}
		
	}
}
