/*
 * Starts and stops the push for the room: initRtmpClient builds audio and video publish channels
 * that share the push URL list and the connection id, registers them with the singleton session
 * manager and starts it, and stopRtmpClient stops both channels and closes that connection. The
 * bitrate, sizes, inputs and audio lock are inherited from RtmpClient.
 */
package cn.gallavia.songstudio;

import cn.symetix.gallavia.rtmpclient.LocalAudioPubChannel;
import cn.symetix.gallavia.rtmpclient.LocalVideoPubChannel;
import cn.symetix.gallavia.rtmpclient.RtmpClientManager2;

import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.ULog;

/**
 * The live-room push of the realtime engine: the mixed audio and the video go through publish
 * channels to the stream session for the room's push URL (backUrl as the fallback); with saveFlv
 * the session also keeps a local copy. The session (and its RTMP connection) is native, see
 * RtmpClientManager2.
 */
public class LiveRtmpClient extends RtmpClient {
    /**
     * Both channels use this id, and stopRtmpClient closes the connection by the same id.
     */
    private static final int PUSH_CID = 7;

    private final String mPushUrl;
    private final String mBackUrl;
    private final boolean mSaveFlv;

    public LiveRtmpClient(String pushUrl, String backUrl, boolean saveFlv) {
        mPushUrl = pushUrl;
        mBackUrl = backUrl;
        mSaveFlv = saveFlv;
    }

    @Override
    public void initRtmpClient(boolean isPause) throws Exception {
        // With a backup URL the list is {push, backup}; without one it holds the push URL alone.
        String[] urls = mBackUrl == null ? new String[]{mPushUrl} : new String[]{mPushUrl, mBackUrl};
        LocalAudioPubChannel audioChannel = new LocalAudioPubChannel(mPushUrl, urls);
        audioChannel.setSid(0);
        audioChannel.setCid(PUSH_CID);
        LocalVideoPubChannel videoChannel = new LocalVideoPubChannel(mPushUrl, urls);
        videoChannel.setOutQuality(mBitRate, mQuality);
        videoChannel.setSid(0);
        videoChannel.setCid(PUSH_CID);

        RtmpClientManager2 manager = RtmpClientManager2.getInstance();
        if (mAudioInput != null) {
            // Any earlier input is stopped before being replaced, so two channels never feed the
            // session at once.
            mAudioInput.stop();
        }
        audioChannel.updateManager(manager);
        mAudioInput = audioChannel;
        audioChannel.startChannel();
        if (mVideoInput != null) {
            mVideoInput.stop();
        }
        videoChannel.updateManager(manager);
        mVideoInput = videoChannel;
        videoChannel.startChannel();
        // The manager starts only after both channels are registered and running.
        manager.startManager();
        ULog.d("LiveRtmpClient", "push to " + mPushUrl);

        if (mSaveFlv) {
            // The local copy is written as live.flv in the recording temp directory, with the
            // capture size, output size and bitrate of the push.
            manager.startLocalFile(CommonUtil.getRecordRootTmpDir() + "/live.flv", mWidth, mHeight,
                    mOutWidth, mOutHeight, false, 0, mBitRate);
        }
        if (isPause) {
            // Pausing after setup lets the connection come up while nothing is sent yet.
            pausePush();
        }
    }

    @Override
    public void stopRtmpClient() {
        // The audio input is cleared under the audio lock, which keeps audio code using the same
        // lock from seeing a half-stopped input.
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
        RtmpClientManager2 manager = RtmpClientManager2.getInstance();
        // Closes the connection of both channels; the local file is stopped only when it was
        // started.
        manager.stopConnect(PUSH_CID);
        if (mSaveFlv) {
            manager.stopLocalFile();
        }
    }
}
