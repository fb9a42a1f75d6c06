/*
 * Room version of the tuning popup that keeps the original and note toggles in preferences and
 * limits them by room state. Each logic method reads the saved value, flips it on a click, updates
 * the control and saves the result, so the choice outlives the popup. initTryOpenOriginal applies
 * the saved original setting to the song studio two seconds later.
 */
package com.garretra.kshare.widget;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import cn.gallavia.songstudio.SongStudio;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;

import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ULog;
import com.garretra.songstudio.SongStudioInterface;

public class RoomTongingPopupWindow extends TongingPopupWindow {
	private final static String TAG = RoomTongingPopupWindow.class.getSimpleName();

	public RoomTongingPopupWindow(Activity activity,SongStudioInterface mSongStudio, View assignRef) {
		super(activity,mSongStudio, assignRef);
	}

	public RoomTongingPopupWindow(Activity activity,SongStudioInterface mSongStudio, View assignRef, boolean isShowOrigin) {
		super(activity,mSongStudio, assignRef, isShowOrigin);
	}

	@Override
	protected void initNoteValue() {
		super.initNoteValue();
		// The origin control is made visible after the base has set up its note values.
		origin_rl.setVisibility(View.VISIBLE);
	}

	public boolean isLocalOriginalOpen() {
		// Original defaults to off and note to on; the note key is the one TongingPopupWindowP
		// also reads and writes, so both popups share that setting.
		return PreferencesUtils.loadPrefBooleanWriteable(activity, "show_close_room_original", false);
	}

	public void saveLocalOriginalValue(boolean isOriginal) {
		PreferencesUtils.savePrefBoolean(activity, "show_close_room_original", isOriginal);
	}

	public boolean isLocalNoteOpen() {
		return PreferencesUtils.loadPrefBooleanWriteable(activity, "show_close_room_note", true);
	}

	public void saveLocalNoteValue(boolean isNoteValue) {
		PreferencesUtils.savePrefBoolean(activity, "show_close_room_note", isNoteValue);
	}

	@Override
	protected boolean setOriginalLogic(boolean isClick) {
		ULog.d(TAG,"setOriginalLogic:"+canOpenOrCloseOrignal());
		// When switching is not allowed, the control is disabled and deselected, nothing is saved
		// and the callback is not called.
		if (!canOpenOrCloseOrignal()) {
			origin_rl.setEnabled(false);
			origin_rl.setSelected(false);
			updateOrig();
			return false;
		}
		// The stored value, not the current field, is the starting point, so a click flips what
		// was last saved.
		isOriginal = isLocalOriginalOpen();
		if (isClick) {
			isOriginal = !isOriginal;
		} 
		
		origin_rl.setEnabled(true);
		origin_rl.setSelected(isOriginal);
		updateOrig();
		if (iCallBack != null) {
			iCallBack.onOriginalValue(isOriginal);
		}
		
		saveLocalOriginalValue(isOriginal);

		return true;
	}

	@Override
	public boolean setNoteValueLogic(boolean isClick) {
		Room currRoom = LiveRoomShareObject.getRoomRef().getRoom();
		// A null room skips this check, and any room class other than Normal or Match turns the
		// note display off without touching the saved value.
		if (currRoom != null && currRoom.getRoomClass() != Room.RoomClass.Normal && currRoom.getRoomClass() != Room.RoomClass.Match) {
			updateNoteValue(false, false);
			return false;
		}
		// Needs a song with pitch and canShowNote set; otherwise the control is disabled but the
		// saved choice is kept.
		if (canShowNote && mSong != null && mSong.hasPitch) {
			isNoteValue = isLocalNoteOpen();
			if (isClick) {
				isNoteValue = !isNoteValue;
			} 
			
			note_value_rl.setEnabled(true);
			note_value_rl.setSelected(isNoteValue);
			updateNoteValue();
			saveLocalNoteValue(isNoteValue);
			return true;
		} else {
			note_value_rl.setEnabled(false);
			note_value_rl.setSelected(false);
			updateNoteValue();
		}
		return false;
	}
	
	public boolean initTryOpenOriginal() {
		boolean canOpen = false;
		if (mSongStudio != null) {
			if (isLocalOriginalOpen() && canOpenOrCloseOrignal()) {
				canOpen = true;
			}
			ULog.d(TAG,"can open original:"+canOpen);
			if (canOpen) {
				// new Handler() posts on the calling thread's Looper, so the caller's thread must
				// have one; after 2000 ms a SongStudio gets enableOriginalType(1) if opening is
				// allowed, else 0.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mSongStudio instanceof SongStudio) {
							((SongStudio)mSongStudio).enableOriginalType(1);
						}
					}
				}, 2000);
			} else {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mSongStudio instanceof SongStudio) {
							((SongStudio)mSongStudio).enableOriginalType(0);
						}
					}
				}, 2000);
			}
		}
		return canOpen;
	}
}
