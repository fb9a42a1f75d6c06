package cn.symetix.gallavia.room.test;

import android.app.Activity;
import android.view.View;

import cn.symetix.gallavia.room.RoomLiveServer;
import cn.symetix.gallavia.room.event.HeadPhoneEvent;
import cn.symetix.gallavia.room.fullshow.NormalLiveController;
import cn.symetix.gallavia.room.message.MicMessage;

import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.widget.RoomTongingPopupWindow;
import com.garretra.kshare.widget.TongingPopupWindowP;
import com.garretra.songstudio.SongStudioInterface;

/**
 * The host mic's side of a normal room's live controller: while I hold the host mic my voice runs
 * through a song studio, and the tuning popup works on it (volume, echo, song); otherwise the
 * player's tuning popup (TongingPopupWindowP) is the one shown. NormalLiveController hands it the
 * studio, songs, host mic changes and headphone changes.
 */
public class NormalHostController {
    private final Activity mActivity;
    private final NormalLiveController mOwner;
    private SongStudioInterface mSongStudio;
    private RoomTongingPopupWindow mTongingPopupWindow;
    private TongingPopupWindowP mTongingPopupWindowP;
    private Song mSong;

    public NormalHostController(Activity activity, NormalLiveController owner) {
        mActivity = activity;
        mOwner = owner;
    }

    /** Whether the current account holds the host mic. */
    public boolean imHost() {
        return LiveRoomShareObject.getInstance().iamHostMic();
    }

    public void setTongingPopupWindowP(TongingPopupWindowP popupWindowP) {
        mTongingPopupWindowP = popupWindowP;
    }

    /** A studio (my voice on the host mic) gets its tuning popup; null drops both. */
    public void setSongStudio(SongStudioInterface songStudio) {
        mSongStudio = songStudio;
        if (songStudio == null) {
            if (mTongingPopupWindow != null) {
                mTongingPopupWindow.dismissAudioProcess();
                mTongingPopupWindow.destroy();
                mTongingPopupWindow = null;
            }
            return;
        }
        if (mTongingPopupWindow == null) {
            View anchor = mActivity.findViewById(android.R.id.content);
            mTongingPopupWindow = new RoomTongingPopupWindow(mActivity, songStudio, anchor, true);
        } else {
            mTongingPopupWindow.updateSongStudio(songStudio);
        }
        if (mSong != null) {
            mTongingPopupWindow.changeSong(mSong);
        }
    }

    public void ChangeSong(Song song) {
        mSong = song;
        if (mTongingPopupWindow != null && song != null) {
            mTongingPopupWindow.changeSong(song);
        }
    }

    public void showOrDismissAudioProcess() {
        if (mTongingPopupWindow != null && imHost()) {
            mTongingPopupWindow.showOrDismissAudioProcess();
        } else if (mTongingPopupWindowP != null) {
            mTongingPopupWindowP.show();
        }
    }

    /** The host mic moved: the player's popup follows it, and a host who left it loses the tuning. */
    public void onHostMicChanged(MicMessage message) {
        if (mTongingPopupWindowP != null) {
            mTongingPopupWindowP.onChangeMic(message);
        }
        if (!imHost() && mTongingPopupWindow != null) {
            mTongingPopupWindow.dismissAudioProcess();
        }
    }

    public void onReceiveHeadPhoneEvent(HeadPhoneEvent event) {
        if (mTongingPopupWindow != null) {
            mTongingPopupWindow.initEcho();
        }
    }

    /** Back to the room from the mini window: the host keeps the studio it had. */
    public void onReJoinRoom(RoomLiveServer liveServer) {
        if (imHost() && mSongStudio != null && mTongingPopupWindow == null) {
            setSongStudio(mSongStudio);
        }
    }

    /** The host mic never holds the room back from closing. */
    public boolean backAffirm() {
        return true;
    }
}
