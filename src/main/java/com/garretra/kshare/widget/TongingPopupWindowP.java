/*
 * Portrait popup with a single note toggle. The constructor inflates and binds the layout once,
 * and show opens it at the bottom of the window and then refreshes the toggle from the saved
 * preference. A click flips and saves the toggle and notifies the callback, and losing the mic
 * clears the song and closes the popup.
 */
package com.garretra.kshare.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.widget.MyToggleButtonRed;

import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.PreferencesUtils;

public class TongingPopupWindowP implements View.OnClickListener {
	private Activity activity;
	private Song mSong;
	protected boolean canShowNote = true;
	private PopupWindow mPopupWindow;
	private ICallBack iCallBack;
	/**
	 * Mirrors the saved note preference and is refreshed on each setNoteValue call that passes the
	 * enable checks.
	 */
	private boolean isNoteValue = true;

	TextView note_value_tv;

	MyToggleButtonRed noteValueBtn;

	public TongingPopupWindowP(Activity activity) {
		this.activity = activity;
		initPopupView();
	}

	public Song getmSong() {
		return mSong;
	}

	private void initPopupView() {
		if (mPopupWindow == null) {
			View popupView = activity.getLayoutInflater().inflate(R.layout.popun_window_record_toning_v3p, null);
			// Binding fills note_value_tv and noteValueBtn and routes button clicks to onClick, so
			// those views exist only after this line.
			ButterKnife.bind(this, popupView);
			mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setFocusable(true);
			mPopupWindow.setAnimationStyle(R.style.BottmUpPopupAnimation);
		}
	}

	public void setSong(Song song) {
		mSong = song;
	}

	public void setNoteValue(boolean isClick) {
		// Enabled only for a pitched song with canShowNote set, reading the saved value, flipping
		// it on a click and writing it back. Otherwise the button is dimmed to 0.2 alpha,
		// unchecked and disabled, and the stored choice stays as it was.
		if (canShowNote && mSong != null && mSong.hasPitch) {
			isNoteValue = isLocalNoteOpen();
			if (isClick) {
				isNoteValue = !isNoteValue;
			}

			noteValueBtn.setAlpha(1.0f);
			noteValueBtn.setEnabled(true);
			noteValueBtn.setChecked(isNoteValue);
			setLocalNoteState(isNoteValue);
		} else {
			noteValueBtn.setAlpha(0.2f);
			noteValueBtn.setChecked(false);
			noteValueBtn.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.note_value_btn:
			setNoteValue(true);
			// Called whenever a song is set, even if setNoteValue left the toggle disabled, in
			// which case isNoteValue keeps its last value.
			if (iCallBack != null && mSong != null) {
				iCallBack.onNoteState(isNoteValue);
			}
			break;
		}
	}

	public void show() {
		if (mPopupWindow != null && !mPopupWindow.isShowing()) {
			mPopupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		}
		
		// Runs on every show, even if the popup was already visible, so the toggle matches the
		// saved preference.
		setNoteValue(false);
	}

	public void onChangeMic(MicMessage downMicMsg) {
		// Only a message with mDownUser set clears the song and dismisses the popup; others change
		// nothing.
		if (downMicMsg.mDownUser != null) {
			setSong(null);
			if (mPopupWindow != null) {
				mPopupWindow.dismiss();
			}
		}
	}

	public void setCanShowNote(boolean canShow) {
		canShowNote = canShow;
	}

	public void setiCallBack(ICallBack iCallBack) {
		this.iCallBack = iCallBack;
	}

	public interface ICallBack {
		void onNoteState(boolean isOpen);
	}

	public boolean isCanShowNote() {
		return canShowNote;
	}

	public boolean isLocalNoteOpen() {
		// Same key and default as RoomTongingPopupWindow, so the two popups share one stored note
		// setting.
		return PreferencesUtils.loadPrefBooleanWriteable(activity, "show_close_room_note", true);
	}

	public void setLocalNoteState(boolean isShow) {
		PreferencesUtils.savePrefBoolean(activity, "show_close_room_note", isShow);
	}
}
