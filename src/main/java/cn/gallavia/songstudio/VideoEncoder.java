/*
 * Encodes raw YUV frames to H.264 with MediaCodec and writes them into an MP4 file through
 * MediaMuxer. encode() appends frames from any thread to in_buf_list. A single worker thread
 * started by init waits on that list, feeds one frame per pass to the encoder and then drains
 * whatever output is ready, adding the muxer track from the first output buffer. release stops the
 * worker, then the codec and muxer, so the order of use is init, encode calls, then release.
 */
package cn.gallavia.songstudio;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.util.Log;

import com.garretra.kshare.utils.ULog;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;

public class VideoEncoder implements Runnable {

    private static final String TAG = "SongStudio";
    private static final String MIME_TYPE = "video/avc";
    private static final long DEFAULT_TIMEOUT_US = 10000;

    private MediaCodec mEncoder;
    private MediaMuxer mMediaMuxer;

    private int mVideoTrackIndex;

    private Thread encode_thread;
    private boolean mStop = false;

    private static class YuvInfo {
        final byte[] data;
        final long ts;

        private YuvInfo(byte[] y, long timestamp) {
            data = y;
            ts = timestamp;
        }
    }

    /**
     * The list doubles as the monitor that the worker waits on and that encode and release notify.
     */
    private final List<YuvInfo> in_buf_list = new LinkedList<>();

    public VideoEncoder() {
    }

    public void init(String outputFile, int width, int height, int bitRate) {

        if (encode_thread != null) return;

        try {
            this.mStop = false;
            // -1 marks that no muxer track has been added yet; run adds it on the first output
            // buffer.
            this.mVideoTrackIndex = -1;

            //编码后直接保存为视频文件
            mMediaMuxer = new MediaMuxer(outputFile, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

            //调用MediaCodec的构造函数创建编码器
            mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);

            //设置编码需要的参数
            MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, 20);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            ULog.d(TAG, String.format("mediacodec init bitrate: %d; (%d, %d)", bitRate, width, height));

            //配置编码器
            mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            //启动
            mEncoder.start();

            encode_thread = new Thread(this);
            encode_thread.start();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage(), e);
        }

        // Without a running encode thread, the partly built encoder and muxer are dropped.
        if (encode_thread == null) {
            if (mEncoder != null) {
                mEncoder.release();
                mEncoder = null;
            }
            if (mMediaMuxer != null) {
                mMediaMuxer.release();
                mMediaMuxer = null;
            }
        }
    }

    public void release() {

        this.mStop = true;

        synchronized (in_buf_list) {
            in_buf_list.clear();
            in_buf_list.notify();
        }

        if (encode_thread != null) {
            try {
                // Waits at most one second, then goes on to stop the codec whether or not the
                // worker has exited.
                encode_thread.join(1000);
            } catch (Exception ignored) {
            }

            encode_thread = null;
        }

        if (mEncoder != null) {
            mEncoder.stop();
            mEncoder.release();
            mEncoder = null;
        }

        if (mMediaMuxer != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    mMediaMuxer.release();
                }
            } catch (Exception ignored) {
            }

            mMediaMuxer = null;
        }
    }

    /**
     * 提供给外部的接口，yuv数据输入
     *
     * @param data 采集的原始数据
     * @param ts   时间戳
     */
    public void encode(byte[] data, long ts) {

        // Below API 21 frames are dropped, since the worker uses getInputBuffer(int), which
        // appeared in that level.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;

        if (mEncoder == null || mMediaMuxer == null) {
            Log.e(TAG, "mEncoder or mMediaMuxer is null");
            return;
        }

        if (data == null) {
            Log.e(TAG, "input yuv data is null");
            return;
        }

        synchronized (in_buf_list) {
            in_buf_list.add(new YuvInfo(data, ts));
            in_buf_list.notify();
        }
    }

    @Override
    public void run() {
        while (!mStop) {
            YuvInfo yuv;
            synchronized (in_buf_list) {
                if (in_buf_list.isEmpty()) {
                    try {
                        in_buf_list.wait();
                    } catch (InterruptedException e) {
                        // do nothing
                    }

                    // After a wake-up the loop starts over, so both mStop and emptiness are
                    // checked again before a frame is taken.
                    continue;
                }
                yuv = in_buf_list.remove(0);
            }

            // 取出数据后再次检查是否已停止
            if (mStop) {
                break;
            }

            if (yuv != null) {
                int inputBufferId = mEncoder.dequeueInputBuffer(DEFAULT_TIMEOUT_US);
                // -1 means no input buffer came free within the 10 ms timeout; the frame is then
                // lost, not requeued.
                if (inputBufferId == -1) {
                    Log.e(TAG, "no valid buffer available");
                } else {
                    ByteBuffer inputBuffer = mEncoder.getInputBuffer(inputBufferId);
                    inputBuffer.put(yuv.data);
                    mEncoder.queueInputBuffer(inputBufferId, 0, yuv.data.length, yuv.ts, 0);
                }
            }

            while (!mStop) {
                MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
                int outputBufferId = mEncoder.dequeueOutputBuffer(mBufferInfo, DEFAULT_TIMEOUT_US);

                // Any negative id, including the format-changed signal, ends this drain pass until
                // the next frame.
                if (outputBufferId < 0) {
                    break;
                }

                ByteBuffer outBuf = mEncoder.getOutputBuffer(outputBufferId);

                if (mVideoTrackIndex == -1) {
                    mVideoTrackIndex = writeHeadInfo(outBuf, mBufferInfo);
                }

                // Codec-config output is not written as a sample, since writeHeadInfo passes that
                // data to the track format as csd-0 and csd-1.
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                    mMediaMuxer.writeSampleData(mVideoTrackIndex, outBuf, mBufferInfo);
                }

                mEncoder.releaseOutputBuffer(outputBufferId, false);
            }
        }
    }

    /**
     * Copies the valid bytes of the first output buffer, splits them into csd-0 and csd-1, adds
     * the single video track and starts the muxer, returning the track index.
     */
    private int writeHeadInfo(ByteBuffer outBuf, MediaCodec.BufferInfo mBufferInfo) {

        byte[] bytes = new byte[mBufferInfo.size];
        ((Buffer) outBuf).limit(mBufferInfo.offset + mBufferInfo.size);
        ((Buffer) outBuf).position(mBufferInfo.offset);
        outBuf.get(bytes);

        ByteBuffer csd0 = null;
        ByteBuffer csd1 = null;

        // 按 00 00 00 01 起始码拆分 SPS / PPS
        for (int i = bytes.length - 1; i > 3; i--) {

            if (bytes[i] == 1 && bytes[i - 1] == 0 && bytes[i - 2] == 0 && bytes[i - 3] == 0) {
                csd0 = ByteBuffer.allocate(i - 3);
                csd1 = ByteBuffer.allocate(bytes.length - (i - 3));
                ((Buffer) csd0.put(bytes, 0, i - 3)).position(0);
                ((Buffer) csd1.put(bytes, i - 3, bytes.length - (i - 3))).position(0);
            }
        }

        MediaFormat outFormat = mEncoder.getOutputFormat();
        // Without a second start code, the encoder's own output format is used as it stands.
        if (csd0 != null && csd1 != null) {
            outFormat.setByteBuffer("csd-0", csd0);
            outFormat.setByteBuffer("csd-1", csd1);
        }

        int trackIndex = mMediaMuxer.addTrack(outFormat);
        // The muxer starts right after this one track, and MediaMuxer accepts no new tracks once
        // started.
        mMediaMuxer.start();

        return trackIndex;
    }
}
