/*
 * Base class for a publisher whose subclasses create the audio and video PubInterface channels in
 * initRtmpClient and stop them in stopRtmpClient. It keeps the input and output video sizes, sends
 * mixed audio to the channels through putMixData, and feeds video frames to an
 * RtmpClientVideoEncoder that startVideoNode binds to mVideoInput. mLockedAudio guards audio
 * pushes against channel teardown, and mLockedVideo serialises encoder start, stop and push.
 * Expected order: set sizes, initRtmpClient, startVideoNode, then pushVideo.
 */
package cn.gallavia.songstudio;

import cn.symetix.gallavia.rtmpclient.PubInterface;
import cn.symetix.gallavia.rtmpclient.VideoSize;

import com.garretra.songstudio.RtmpClientVideoEncoder;

public abstract class RtmpClient implements MixDataThread.PutMixData{
    /**
     * Log Tag
     */
    private static String TAG = "RtmpClient";

    /**
     * mOnlyAudioInput
     */
    protected PubInterface mOnlyAudioInput = null;

    /**
     * mAudioInput
     */
    protected PubInterface mAudioInput = null;
    /**
     * mVideoInput
     */
    protected PubInterface mVideoInput = null;

    /**
     * video channel
     */
    private RtmpClientVideoEncoder videoencoder = null;
    /**
     * While true, pushVideo drops frames; audio sent through putMixData is not affected.
     */
    private boolean isPause = false;

    /**
     * video in
     */
    protected int mWidth = 0;
    protected int mHeight = 0;

    /**
     * video size & quality
     */
    protected int mOutWidth = 0;
    protected int mOutHeight = 0;
    /**
     * Stays -1 until initInOutVideo or updateInOutVideo sets a bitrate.
     */
    protected int mBitRate = -1;
    protected int mQuality = 0;

    /**
     * locked
     */
    protected Object mLockedVideo = new Object();
    protected Object mLockedAudio = new Object();

    /**
     * Constructor
     */
    public RtmpClient() {
        videoencoder = new RtmpClientVideoEncoder(false);
    }

    /* abstract, 抽象函数实现不同 */

    /**
     * 初始化
     *
     * @param isUseLocalFile
     */
    public abstract void initRtmpClient(boolean isUseLocalFile) throws Exception;

    /**
     * 销毁
     */
    public abstract void stopRtmpClient();

    /* basic function */

    /**
     * 初始化视频参数
     */
    public void initInOutVideo(int inW, int inH,
                               int outW, int outH, int outBitRate, int quality) {
        mWidth = inW;
        mHeight = inH;

        mOutWidth = outW;
        mOutHeight = outH;
        mBitRate = outBitRate;
        mQuality = quality;
    }

    /**
     * 更新视频参数
     */
    public void updateInOutVideo(int inW, int inH,
                                 int outW, int outH, int outBitRate, int quality) {
        mWidth = inW;
        mHeight = inH;

        mOutWidth = outW;
        mOutHeight = outH;
        mBitRate = outBitRate;
        mQuality = quality;

        // With a live video channel the new sizes take effect at once; without one they are only
        // stored for the next initRtmpClient.
        if (mVideoInput != null) {
            mVideoInput.updateVideoSize(
                    new VideoSize(inW, inH),
                    new VideoSize(outW, outH),
                    outBitRate, quality);
        }
    }

    /**
     * 视频参数是否完整
     */
    public boolean isSetInOutSize() {
        // Bitrate and quality are not checked; for example, 1280x720 in with 0x0 out gives false.
        return (mWidth > 0 && mHeight > 0) && (mOutWidth > 0 && mOutHeight > 0);
    }

    /**
     * 实现 MixDataThread.PutMixData，发送音频数据
     */
    @Override
    public int putMixData(byte[] buff, int len) {
        synchronized (mLockedAudio) {
            // The same buffer goes to both the main and the audio-only channel, each only when
            // connected; a length of zero sends nothing.
            if (mAudioInput != null && mAudioInput.isConnected() && len > 0) {
                mAudioInput.pushdata(buff, len);
            }

            if (mOnlyAudioInput != null && mOnlyAudioInput.isConnected() && len > 0) {
                mOnlyAudioInput.pushdata(buff, len);
            }
        }
        // Returns len whether or not any channel took the data.
        return len;
    }

    /**
     * 开始 push video data
     */
    public void startVideoNode() {
        synchronized (mLockedVideo) {
            // Before initRtmpClient sets mVideoInput this does nothing, so the encoder is not
            // started.
            if (videoencoder != null && mVideoInput != null) {
                videoencoder.setPubChannel(mVideoInput);
                videoencoder.startNode();
            }
        }
    }

    /**
     * 停止 push video data
     */
    public void stopVideoNode() {
        synchronized (mLockedVideo) {
            if (videoencoder != null)
                videoencoder.stopNode();
        }
    }

    /* video push */

    /**
     * 发送视频数据
     */
    public void pushVideo(byte[] data, long ts, boolean isFlush) {
        synchronized (mLockedVideo) {
            // Frames that arrive while paused are dropped, not buffered for later.
            if (videoencoder != null && !isPause) {
                videoencoder.pushVideo(data, ts, isFlush);
            }
        }
    }

    /**
     * 暂停推送视频数据
     */
    public void pausePush() {
        isPause = true;
    }

    /**
     * 恢复推送视频数据
     */
    public void resumePush() {
        isPause = false;
    }
}
