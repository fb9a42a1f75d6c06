/*
 * Starts a live recording session over the Agora path and stores the Agora room settings that
 * subclasses use for video size. The constructor passes fixed flags to the base recorder and then
 * unregisters its receiver. record() sets the delay and headphone echo on mSongStudio, then starts
 * Agora streaming in a way chosen by the studio's concrete type. Subclasses override the
 * no-argument updateVideoSize() hook, which runs each time new AgoraInfo arrives. setRtmpUrl and
 * showHeadsetTip do nothing here.
 */
package cn.symetix.gallavia.room.agora.data;

import android.app.Activity;

import cn.gallavia.songstudio.SongStudio;
import cn.symetix.gallavia.room.agora.bean.AgoraInfo;
import cn.symetix.gallavia.room.test.BaseLiveRecorder;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.requestobjs.OpenSLConfig;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.songstudio.LiveSongStudio;

import io.agora.rtc.video.AgoraVideoFrame;

public abstract class BaseAgoraLiveRecorder extends BaseLiveRecorder {
    /**
     * Only stored by setMaxUser; nothing in this class reads it.
     */
    protected int mMaxUser;
    protected AgoraInfo mAgoraInfo;

    public BaseAgoraLiveRecorder(Activity aliveScore, Song song, String userId, String filename,
                                 LiveSongStudio.SongStudioMod songStudioMod, boolean ifRegistReceiver) {
        super(aliveScore, song, userId, filename, songStudioMod, ifRegistReceiver,false,false,true);

        // Runs right after the base constructor finishes; record() later calls initHeadSetReceive
        // once recording has started.
        unregisterReceiver();
    }

    @Override
    protected void init(Activity aliveScore, Song song, String userId, String filename,
                        LiveSongStudio.SongStudioMod songStudioMod, boolean ifRegistReceiver,
                        LiveOutQuality liveOutQuality) {
        super.init(aliveScore, song, userId, filename, songStudioMod, ifRegistReceiver, liveOutQuality);
    }


    @Override
    public void pushVideoData(byte[] data, int width, int height, int version,
                              long multNextStartTimestamp, boolean ifreverse) {

        // The caller's bytes are copied into a new array of the same length, so the frame's buffer
        // does not share the caller's array; stride is set to width, so rows are taken as width
        // entries long with no padding.
        byte[] temp = new byte[data.length];
        System.arraycopy(data, 0, temp, 0, data.length);
        final AgoraVideoFrame agoraVideoFrame = new AgoraVideoFrame();
        agoraVideoFrame.buf = temp;
        agoraVideoFrame.stride = width;
        agoraVideoFrame.height = height;
        agoraVideoFrame.format = 3;
        agoraVideoFrame.timeStamp = System.currentTimeMillis();
        agoraVideoFrame.rotation = 0;

        KShareApplication.getInstance().getWorkerThread();
    }




    /**
     * Hook for subclasses, called by updateVideoSize(AgoraInfo) after mAgoraInfo has been
     * replaced; empty by default.
     */
    protected void updateVideoSize() {

    }

    @Override
    public void record() {

        // Runs before the null check, so the total time is set up even when there is no studio and
        // record returns early.
        initTotalTime();
        if (mSongStudio == null) {
            return;
        }
        // The delay time is pushed only in Delay mode; other modes keep whatever delay the studio
        // already has.
        if (mMod == LiveSongStudio.SongStudioMod.Delay) {
            mSongStudio.setDelayTime(mDelayTime);
        }

        // The headphone value is false when echo is not supported or no headphone is plugged in;
        // with echo support and a headphone it takes mLastSongStudioEchoSet, e.g. supported,
        // plugged in, last set true gives true.
        if (OpenSLConfig.getInstance().isSupportEcho()) {
            songStudioHeadPhone = isHeadPhone;
            if (isHeadPhone) {
                songStudioHeadPhone = mLastSongStudioEchoSet;
            }
            mSongStudio.onValueChanged("headphone",
                    songStudioHeadPhone);
        } else {
            songStudioHeadPhone = false;
            mSongStudio.onValueChanged("headphone",
                    songStudioHeadPhone);
        }
        // SongStudio is checked first; if mSongStudio is neither type, no Agora streaming starts
        // but onStartRecord and initHeadSetReceive still run.
        if (mSongStudio instanceof SongStudio) {
            //声网混合流
            ((SongStudio) mSongStudio).startAgoraLive(mMod);
        } else if (mSongStudio instanceof LiveSongStudio) {
            //声网  不合流
            ((LiveSongStudio) mSongStudio).recordForAgora();
        }
        onStartRecord();
        initHeadSetReceive();
    }

    public void setMaxUser(int maxuser) {
        mMaxUser = maxuser;
    }

    public void setAgoraInfo(AgoraInfo info) {
        mAgoraInfo = info;
    }

    /**
     * Stores the new info before calling the hook, so an override reads the updated mAgoraInfo.
     */
    public void updateVideoSize(AgoraInfo info) {
        mAgoraInfo = info;
        updateVideoSize();
    }

    @Override
    public void setRtmpUrl(String outurl, String backurl) {};


    /** The multi room's recorders show no headset tip. */
    @Override
    public void showHeadsetTip() {
    }
}
