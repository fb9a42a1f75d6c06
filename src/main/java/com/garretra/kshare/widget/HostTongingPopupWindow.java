/*
 * Decides whether the note-value toggle in the room tuning popup can be used and whether it is on.
 * It reads the song and the show-note flag from the attached TongingPopupWindowP, then shows the
 * result on note_value_rl and saves the on state locally.
 */
package com.garretra.kshare.widget;

import android.app.Activity;
import android.view.View;

import com.garretra.kshare.requestobjs.Song;
import com.garretra.songstudio.SongStudioInterface;

public class HostTongingPopupWindow extends RoomTongingPopupWindow {

    private TongingPopupWindowP tongingPopupWindowP;

    /**
     * Optional; until it is set, setNoteValueLogic sees no song and always disables the toggle.
     */
    public void setTongingPopupWindowP(TongingPopupWindowP tongingPopupWindowP) {
        this.tongingPopupWindowP = tongingPopupWindowP;
    }

    public HostTongingPopupWindow(Activity context, SongStudioInterface manager, View parent, boolean isentry) {
        super(context, manager,parent, isentry);
    }

    @Override
    public boolean setNoteValueLogic(boolean isOn) {
        boolean ret = false;

        Song mSong = null;
        boolean isCanShowNote = true;

        if (tongingPopupWindowP != null) {
            mSong = tongingPopupWindowP.getmSong();
            isCanShowNote = tongingPopupWindowP.isCanShowNote();
        }

        // Example: a pitched song with a locally saved "on" and isOn true flips to off, deselects
        // the toggle and saves off; with isOn false it just reapplies "on".
        if (isCanShowNote && mSong != null && mSong.hasPitch) {
            isNoteValue =  isLocalNoteOpen();
            // isOn 为 true 时切换本地保存的状态
            if (isOn) {
                isNoteValue = !isNoteValue;
            }

            note_value_rl.setEnabled(true);
            note_value_rl.setSelected(isNoteValue);

            updateNoteValue();
            saveLocalNoteValue(isNoteValue);
            ret = true;

        } else {
            note_value_rl.setEnabled(false);
            note_value_rl.setSelected(false);

            updateNoteValue();
            ret = false;
        }

        return ret;
    }
}
