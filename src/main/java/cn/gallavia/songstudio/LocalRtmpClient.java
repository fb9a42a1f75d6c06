/*
 * Records audio and video to the file path given at construction. initRtmpClient builds one audio
 * and one video channel, attaches both to the shared RtmpClientManager2 singleton and starts it.
 * startLocalFile then tells that manager to write the file using the sizes and bitrate held by the
 * base class. stopRtmpClient stops the channels first, then the manager's connection and file.
 */
package cn.gallavia.songstudio;

import cn.symetix.gallavia.rtmpclient.LocalAudioPubChannel;
import cn.symetix.gallavia.rtmpclient.LocalVideoPubChannel;
import cn.symetix.gallavia.rtmpclient.RtmpClientManager2;

import com.garretra.kshare.utils.ULog;

public class LocalRtmpClient extends RtmpClient {
    public String mSaveFile = null;

    public LocalRtmpClient(String saveFile) {
        this.mSaveFile = saveFile;
    }

    @Override
    public void initRtmpClient(boolean isPause) throws Exception {
        LocalAudioPubChannel audioChannel = new LocalAudioPubChannel("local", null);
        audioChannel.setSid(0);
        audioChannel.setCid(6);

        LocalVideoPubChannel videoChannel = new LocalVideoPubChannel("local", null);
        videoChannel.setOutQuality(-1, 0);
        videoChannel.setSid(0);
        videoChannel.setCid(6);

        RtmpClientManager2 manager = RtmpClientManager2.getInstance();

        ULog.d("luolei", "audiochannel sid: " + audioChannel.getSid() + "; cid: " + audioChannel.getCid());

        // Stopping and clearing the old input first keeps a repeat call from leaving an earlier
        // channel pushing to the manager.
        if (mAudioInput != null) {
            mAudioInput.stop();
            mAudioInput = null;
        }
        audioChannel.updateManager(manager);
        // Once this channel is stored as mAudioInput, the base class's putMixData forwards mixed
        // audio to it whenever it reports connected.
        mAudioInput = audioChannel;
        audioChannel.startChannel();

        ULog.d("luolei", "RtmpClientVideoEncoder videochannel sid: " + videoChannel.getSid() + "; cid: " + videoChannel.getCid());

        if (mVideoInput != null) {
            mVideoInput.stop();
            mVideoInput = null;
        }
        videoChannel.updateManager(manager);
        mVideoInput = videoChannel;
        videoChannel.startChannel();

        manager.startManager();

        // When the flag is true, file writing begins straight after the manager starts; otherwise
        // a caller must call startLocalFile later.
        if (isPause)
            startLocalFile();
    }

    public void startLocalFile() {
        RtmpClientManager2 manager = RtmpClientManager2.getInstance();
        resumePush();
        ULog.d("RtmpClientVideoEncoder", "RtmpClientVideoEncoder startLocalFile " + mSaveFile);
        // Sizes and bitrate come from initInOutVideo or updateInOutVideo; if neither has run,
        // sizes of 0 and a bitrate of -1 are passed.
        manager.startLocalFile(mSaveFile, mWidth, mHeight, mOutWidth, mOutHeight, false, 0, mBitRate);
    }

    @Override
    public void stopRtmpClient() {
        // Clearing the audio input under mLockedAudio means it cannot be stopped while putMixData
        // is pushing to it under the same lock.
        synchronized (mLockedAudio) {
            if (mAudioInput != null) {
                mAudioInput.stop();
                mAudioInput = null;
            }
        }
        if (mVideoInput != null) {
            mVideoInput.stop();
            mVideoInput = null;
        }
        RtmpClientManager2.getInstance().stopConnect(-1);
        RtmpClientManager2.getInstance().stopLocalFile();
        ULog.d("luolei", "RtmpClientVideoEncoder stopRtmpClient");
    }
}
