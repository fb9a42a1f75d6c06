/*
 * Base fragment for recording screens. It holds the state they share (song studio, song, recording
 * scene, headphone and low-latency flags, container) and exposes it through getters. Permission
 * checks are passed to the hosting RecordFragmentActivity. The RecordSongStatus enum sorts the
 * recording scenes into video, chorus, invite, solo and MV groups, and isVideo reads it.
 */
package cn.symetix.gallavia.record;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import cn.gallavia.requestpermission.RequestPermissionUtils;
import cn.gallavia.songstudio.SongStudio;

import com.garretra.kshare.requestobjs.Song;

public class BaseRecordFragment extends Fragment {

    public static final String TAG = "RecordMusicFragment";
    protected SongStudio mSongStudio = null;
    public boolean isBigMv = false;
    protected ViewGroup container;
    public Song mSong = null;
    /**
     * New fragments start in the solo audio scene until a subclass or caller sets another one.
     */
    protected RecordSongStatus mRecordSongStatus = RecordSongStatus.AudioOne_AudioOne;
    protected boolean isHeadPhone = false;
    protected boolean isLowLatency = false;
    public boolean isAddVideo;

    public SongStudio getSongStudio() {
        return mSongStudio;
    }

    public RecordSongStatus getRecordSongStatus() {
        return mRecordSongStatus;
    }
    public ViewGroup getContainer() {
        return container;
    }
    public Song getSong() {
        return mSong;
    }
    public boolean isVideo() {
        return mRecordSongStatus.isVideo();
    }
    public boolean isHeadPhone() {
        return isHeadPhone;
    }

    public boolean isLowLatency() {
        return isLowLatency;
    }
    /**
     * When the fragment is detached or hosted by another activity type, this returns true without
     * checking anything.
     */
    public boolean checkPermission(boolean bVideo, RequestPermissionUtils.PermissionListener listener) {
        if (getActivity() != null && getActivity() instanceof RecordFragmentActivity) {
            RecordFragmentActivity activity = (RecordFragmentActivity) getActivity();
            if (bVideo) {
                return activity.checkVideoPermission(listener);
            }else {
                return activity.checkAudioPermission(listener);
            }
        }else {
            return true;
        }
    }
    /**
     * Hooks for subclasses; the defaults do nothing, report no star content and leave the
     * transaction untouched.
     */
    public void stopRecord() {};
    public boolean isVisibleStarContent() { return false;}
    public void hideFragments(FragmentTransaction transaction) {

    }

    /* 录制伴唱场景枚举 */
    public enum RecordSongStatus {
        AudioOne_AudioOne,              /* 音频单人唱-音频单人唱 */
        AudioOne_AudioInvite,           /* 音频单人唱-音频邀请好友唱 */

        AudioOne_VideoOne,              /* 视频单人唱-视频单人唱 */
        AudioOne_VideoInvite,           /* 视频单人唱-视频邀请好友唱 */

        AudioInvite_AudioHe,            /* 发起合唱-音频合唱 */
        VideoInvite_VideoHe,            /* 发起视频合唱-视频合唱 */
        VideoInvite_AudioHe,            /* 发起视频合唱-音频合唱 */

        AudioOne_Audio_MV,              /* 音频独唱MV版-音频独唱MV版 */
        AudioOne_Video_MV,              /* 视频独唱MV版-视频独唱MV版 */

        ;

        /**
         * A mutable field on an enum constant is shared by every user of that constant in the
         * process. Once it is set, isVideo reports false for that scene everywhere.
         */
        public boolean isHeSheng;

        /**
         * Example: VideoInvite_VideoHe is video, VideoInvite_AudioHe is not, and neither MV scene
         * counts as video here.
         */
        public boolean isVideo() {
            if(isHeSheng){
                return false;
            }
            switch (this) {
                case AudioOne_VideoInvite:
                case AudioOne_VideoOne:
                case VideoInvite_VideoHe:
                    return true;
                default:
                    return false;
            }
        }

        public boolean isHechang() {
            switch (this) {
                case VideoInvite_VideoHe:
                case VideoInvite_AudioHe:
                case AudioInvite_AudioHe:
                    return true;
                default:
                    return false;
            }
        }

        public boolean isInvite() {
            switch (this) {
                case AudioOne_VideoInvite:
                case AudioOne_AudioInvite:
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Covers only the two plain one-to-one scenes; the MV scenes fall under isBigMv instead.
         */
        public boolean isDuChange() {
            switch (this) {
                case AudioOne_VideoOne:
                case AudioOne_AudioOne:
                    return true;
                default:
                    return false;
            }
        }

        public boolean isBigMv() {
            switch (this) {
                case AudioOne_Audio_MV:
                case AudioOne_Video_MV:
                    return true;
                default:
                    return false;
            }
        }

    }


}
