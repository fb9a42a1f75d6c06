/*
 * Re-encodes the first video track of a file, skipping Dolby Vision tracks, into H.264 inside an
 * MP4 container, using MediaExtractor, a decoder MediaCodec, an encoder MediaCodec and MediaMuxer.
 * transcodeVideo runs everything in one polling loop. The extractor feeds compressed samples to
 * the decoder. Decoded frames reach the encoder through an encoder input Surface for non-HEVC
 * input, or by copying ByteBuffers for HEVC input. Encoded buffers go to the muxer once the
 * encoder's output format is known. Progress goes to an optional ProgressCallback, throttled by
 * the instance fields totalDuration and lastReportedProgress; no other track is written.
 */
package cn.symetix.gallavia.utils;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;

/**
 * Progress state lives in instance fields and is overwritten by each transcodeVideo call, so
 * concurrent calls on one instance would share and clobber it.
 */
public class ACSimpleVideoTranscoder {
    private static final String TAG = "ACSimpleVideoTranscoder";
    
    /**
     * Ten milliseconds per dequeue wait, so a single loop iteration can service extractor, decoder
     * and encoder in turn without blocking on any one of them for long.
     */
    private static final long TIMEOUT_US = 10000;
    
    // Public interface for progress callback
    public interface ProgressCallback {
        /**
         * Receives a fraction clamped to at most 1.0, invoked synchronously on the thread running
         * transcodeVideo.
         */
        void onProgress(float progress);
        /**
         * Invoked with the exception just before transcodeVideo rethrows it.
         */
        void onError(Exception e);
        /**
         * Invoked after every codec, the muxer and the extractor are released on success, or right
         * away when the input is already H.264.
         */
        void onCompleted();
    }
    
    /**
     * Null means no events are delivered; set it before calling transcodeVideo.
     */
    private ProgressCallback progressCallback;
    /**
     * Zero means unknown, which makes updateProgress skip all intermediate reports and avoids
     * dividing by zero.
     */
    private long totalDuration = 0;  // Total duration of the video in microseconds
    /**
     * Holds a wall-clock time in milliseconds from System.currentTimeMillis, not a progress
     * fraction; it is the start of the current throttling window.
     */
    private long lastReportedProgress = 0;  // Last progress report time
    private static final long PROGRESS_REPORT_INTERVAL_MS = 100; // Report progress at most every 100ms
    
    public void setProgressCallback(ProgressCallback callback) {
        this.progressCallback = callback;
    }
    
    /**
     * Get video rotation angle from MediaFormat
     */
    private int getVideoRotation(MediaFormat format) {
        // KEY_ROTATION is in degrees; a format without it is treated as unrotated.
        if (format.containsKey(MediaFormat.KEY_ROTATION)) {
            return format.getInteger(MediaFormat.KEY_ROTATION);
        }
        return 0;
    }
    
    /**
     * Update transcoding progress
     * @param currentPositionUs Current position in microseconds
     */
    private void updateProgress(long currentPositionUs) {
        // Does nothing without a callback or a known duration.
        if (progressCallback != null && totalDuration > 0) {
            // 计算进度
            float progress = (float) currentPositionUs / totalDuration;
            // Example: a sample at 2,500,000 us of a 10,000,000 us video gives 0.25; a timestamp
            // past the stated duration is clamped to 1.0.
            progress = Math.min(1.0f, progress); // 确保进度不超过1.0
            
            // 控制进度报告频率
            long currentTimeMs = System.currentTimeMillis();
            // A report goes out if 100 ms have passed since the last one, or if the clip is
            // finished. Example: last report at 1000 ms, now 1050 ms, progress 0.4 gives no call;
            // the same call at 1100 ms reports 0.4. The position used is the demuxed sample time
            // fed to the decoder, so reports run ahead of encoded output.
            if (currentTimeMs - lastReportedProgress >= PROGRESS_REPORT_INTERVAL_MS || progress >= 1.0f) {
                // 直接在当前线程中调用progressCallback
                progressCallback.onProgress(progress);
                lastReportedProgress = currentTimeMs;
            }
        }
    }
    
    /**
     * Transcode video to H.264 format
     * @param videoFile Input video file (can be H.264, HEVC/H.265 or other formats)
     * @param outputFile Output H.264 format file
     * @return Whether transcoding was successful
     */
    public boolean transcodeVideo(String videoFile, String outputFile) throws Exception {
        // Declared outside the try so the catch block can release whatever was created before a
        // failure. The method either returns true or throws; it never returns false.
        MediaExtractor extractor = null;
        MediaCodec inputCodec = null;
        MediaCodec outputCodec = null;
        MediaMuxer muxer = null;
        
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(videoFile);
            
            int videoTrackIndex = -1;
            MediaFormat inputFormat = null;
            
            // 找到视频轨道
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                // The loop stops at the first matching track, so later video tracks are ignored.
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                
                // Example: a file with a Dolby Vision track at index 0 and an HEVC track at index
                // 1 selects index 1.
                if (mime != null && mime.startsWith("video/") && !mime.contains("dolby-vision")) {
                    videoTrackIndex = i;
                    inputFormat = format;
                    break;
                }
            }
            
            // A file without a usable video track ends here. The exception then goes through the
            // catch block below, which fires onError and rethrows.
            if (videoTrackIndex < 0) {
                extractor.release();
                throw new IllegalArgumentException("输入文件中没有找到视频轨道：" + videoFile);
            }
            
            // 获取视频总时长
            if (inputFormat.containsKey(MediaFormat.KEY_DURATION)) {
                // KEY_DURATION is in microseconds, the same unit as the sample timestamps passed
                // to updateProgress.
                totalDuration = inputFormat.getLong(MediaFormat.KEY_DURATION);
                Log.d(TAG, "视频总时长: " + totalDuration + " 微秒");
            } else {
                Log.w(TAG, "无法获取视频总时长，进度报告可能不准确");
                totalDuration = 0;
            }
            
            // 初始化进度
            lastReportedProgress = System.currentTimeMillis();
            if (progressCallback != null) {
                progressCallback.onProgress(0.0f);
            }
            
            // 获取视频格式参数
            String inputMime = inputFormat.getString(MediaFormat.KEY_MIME);
            
            // 如果输入已经是H.264格式，无需转码
            if (MediaFormat.MIMETYPE_VIDEO_AVC.equalsIgnoreCase(inputMime)) {
                // H.264 input is passed through untouched: true is returned and onCompleted fires,
                // but nothing is written to outputFile on this path.
                if (progressCallback != null) {
                    progressCallback.onProgress(1.0f);
                    progressCallback.onCompleted();
                }
                extractor.release();
                return true; // 直接返回，不需要转码
            }
            
            // readSampleData only returns samples from selected tracks, so selection must precede
            // the main loop.
            extractor.selectTrack(videoTrackIndex);
            
            // 检查是否使用Surface模式
            boolean useSurfaceMode = !MediaFormat.MIMETYPE_VIDEO_HEVC.equalsIgnoreCase(inputMime);
            Log.d(TAG, "使用Surface模式: true, 输入格式: " + inputMime);
            
            // Width and height are read without fallbacks, unlike the optional keys below. A
            // failure here is handled by the catch block.
            int width = inputFormat.getInteger(MediaFormat.KEY_WIDTH);
            int height = inputFormat.getInteger(MediaFormat.KEY_HEIGHT);
            // When keys are missing, the encoder falls back to 30 fps, 4,000,000 bit/s, and a key
            // frame every second.
            int frameRate = inputFormat.containsKey(MediaFormat.KEY_FRAME_RATE) ? 
                    inputFormat.getInteger(MediaFormat.KEY_FRAME_RATE) : 30;
            int bitRate = inputFormat.containsKey(MediaFormat.KEY_BIT_RATE) ? 
                    inputFormat.getInteger(MediaFormat.KEY_BIT_RATE) : 4000000;
            int iFrameInterval = inputFormat.containsKey(MediaFormat.KEY_I_FRAME_INTERVAL) ?
                    inputFormat.getInteger(MediaFormat.KEY_I_FRAME_INTERVAL) : 1;
            
            // 创建输出格式 - H.264 AVC
            MediaFormat outputFormat = MediaFormat.createVideoFormat(
                    MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
            // 标记为SDR
            outputFormat.setInteger(MediaFormat.KEY_COLOR_TRANSFER, MediaFormat.COLOR_TRANSFER_SDR_VIDEO);
            // These SDR/BT.709 tags are defaults; the input's own color keys below can overwrite
            // them.
            outputFormat.setInteger(MediaFormat.KEY_COLOR_STANDARD, MediaFormat.COLOR_STANDARD_BT709);
            // Surface color format lets the encoder take frames from createInputSurface.
            // Semi-planar YUV420 is for the buffer path, where decoder output bytes are copied
            // unchanged into encoder input.
            outputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                    useSurfaceMode ? MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface
                            : MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
            outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
            outputFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
            outputFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval);
            
            // 保留原始视频的颜色标准属性
            if (inputFormat.containsKey(MediaFormat.KEY_COLOR_STANDARD)) {
                // Any color standard except BT.2020 is copied from the input. BT.2020 is replaced
                // so the tone-unmapped SDR output is tagged BT.709.
                int colorStandard = inputFormat.getInteger(MediaFormat.KEY_COLOR_STANDARD);
                outputFormat.setInteger(MediaFormat.KEY_COLOR_STANDARD, colorStandard);
                if (colorStandard == 6) { // BT.2020
                    outputFormat.setInteger(MediaFormat.KEY_COLOR_STANDARD, MediaFormat.COLOR_STANDARD_BT709);
                    Log.d(TAG, "输出视频颜色标准已设置为 BT.709，值: " + MediaFormat.COLOR_STANDARD_BT709);
                }
            }
            
            // 强制SDR
            if (inputFormat.containsKey(MediaFormat.KEY_COLOR_TRANSFER)) {
                // The input transfer curve is copied unless it is PQ (ST 2084) or HLG. Example:
                // HLG input is tagged SDR video, while SDR input keeps its own value.
                int colorTransfer = inputFormat.getInteger(MediaFormat.KEY_COLOR_TRANSFER);
                outputFormat.setInteger(MediaFormat.KEY_COLOR_TRANSFER, colorTransfer);
                if (colorTransfer == MediaFormat.COLOR_TRANSFER_ST2084 ||
                        colorTransfer == MediaFormat.COLOR_TRANSFER_HLG) {
                    outputFormat.setInteger(MediaFormat.KEY_COLOR_TRANSFER, MediaFormat.COLOR_TRANSFER_SDR_VIDEO);
                    Log.d(TAG, "输出视频色彩传递特性已设置为 SDR，值: " + MediaFormat.COLOR_TRANSFER_SDR_VIDEO);
                }
            }
            
            // 保留原始视频的颜色范围属性
            if (inputFormat.containsKey(MediaFormat.KEY_COLOR_RANGE)) {
                // The range is copied as-is; the two known values only change what is logged.
                int colorRange = inputFormat.getInteger(MediaFormat.KEY_COLOR_RANGE);
                outputFormat.setInteger(MediaFormat.KEY_COLOR_RANGE, colorRange);
                if (colorRange == 1) { // FULL
                    Log.d(TAG, "输出视频颜色范围已设置为 FULL，值: " + colorRange);
                } else if (colorRange == 2) { // LIMITED
                    Log.d(TAG, "输出视频颜色范围已设置为 LIMITED，值: " + colorRange);
                }
            }
            
            // 获取并保存输入视频的旋转角度
            int rotation = getVideoRotation(inputFormat);
            Log.d(TAG, "视频旋转角度: " + rotation);
            
            // 创建编码器
            outputCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            // The encoder must be configured before createInputSurface, and that surface must
            // exist before the decoder is configured to render into it.
            outputCodec.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            
            Surface encoderSurface = null;
            // Surface input is only requested on API 18 and up.
            if (useSurfaceMode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                encoderSurface = outputCodec.createInputSurface();
            }
            
            // 创建解码器
            inputCodec = MediaCodec.createDecoderByType(inputMime);
            // In Surface mode the decoder draws straight into the encoder's input surface, so
            // decoded pixels never pass through application memory.
            if (useSurfaceMode) {
                inputCodec.configure(inputFormat, encoderSurface, null, 0);
            } else {
                // In buffer mode the decoder hands out raw frames, which the loop copies into
                // encoder input buffers.
                inputCodec.configure(inputFormat, null, null, 0);
            }
            
            // Both codecs must be started before any dequeue call in the loop.
            outputCodec.start();
            inputCodec.start();
            
            // 检查解码器输出格式
            MediaFormat decoderFormat = inputCodec.getOutputFormat();
            if (decoderFormat.containsKey(MediaFormat.KEY_COLOR_FORMAT)) {
                Log.d(TAG, "解码器输出颜色格式: " + 
                      decoderFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT));
            }
            
            // 创建muxer
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // The muxer writes an MP4 container and is only created on API 18 and up.
                muxer = new MediaMuxer(outputFile, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            }
            
            // 设置输出视频的方向提示以保留旋转角度
            if (rotation != 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    // The orientation hint must be set before muxer.start, which happens later in
                    // the loop. Frames are not rotated; only the container records the angle.
                    muxer.setOrientationHint(rotation);
                }
                Log.d(TAG, "设置muxer方向提示: " + rotation);
            }
            
            // One BufferInfo is reused for decoder and encoder dequeues. Each call overwrites it,
            // so its fields are only read right after the call that filled them.
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int decoderOutputIndex;
            boolean decoderOutputDone = false;
            boolean decoderInputDone = false;
            boolean encoderDone = false;
            boolean muxerStarted = false;
            int trackIndex = -1;
            // In buffer mode, this holds an encoder input buffer dequeued ahead of time and kept
            // across iterations until decoded data or end of stream is queued into it; -1 means
            // none is held.
            int pendingEncoderInputIndex = -1;
            
            // Transcoding main loop
            while (!encoderDone) {
                if (!decoderInputDone) {
                    // A negative index means no decoder input buffer is free yet; the next pass
                    // retries.
                    int inputIndex = inputCodec.dequeueInputBuffer(TIMEOUT_US);
                    if (inputIndex >= 0) {
                        ByteBuffer buffer = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 
                                inputCodec.getInputBuffer(inputIndex) : null;
                        int sampleSize = extractor.readSampleData(buffer, 0);
                        
                        // readSampleData returns a negative size once the selected track is
                        // exhausted.
                        if (sampleSize < 0) {
                            // An empty buffer flagged end of stream makes the decoder emit its own
                            // end-of-stream output after its last frame.
                            inputCodec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            decoderInputDone = true;
                        } else {
                            // The timestamp must be read before advance, because getSampleTime
                            // refers to the current sample.
                            long presentationTimeUs = extractor.getSampleTime();
                            inputCodec.queueInputBuffer(inputIndex, 0, sampleSize, presentationTimeUs, 0);
                            extractor.advance();
                            
                            // 更新进度
                            updateProgress(presentationTimeUs);
                        }
                    }
                }
                
                if (useSurfaceMode) {
                    // Surface模式用于非HEVC格式
                    if (!decoderOutputDone) {
                        // Decoder output in Surface mode is a handle to a rendered frame, not
                        // bytes the code reads.
                        decoderOutputIndex = inputCodec.dequeueOutputBuffer(info, TIMEOUT_US);
                        if (decoderOutputIndex >= 0) {
                            boolean render = true;
                            // Rendering pushes the frame onto the encoder's surface with the
                            // buffer's timestamp; releasing with false would drop the frame.
                            inputCodec.releaseOutputBuffer(decoderOutputIndex, render);
                            
                            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                decoderOutputDone = true;
                                // 标记编码器的输入结束
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                    // With Surface input, the encoder's input ends through
                                    // signalEndOfInputStream, since no input buffers are queued to
                                    // it directly.
                                    outputCodec.signalEndOfInputStream();
                                }
                                Log.d(TAG, "Surface模式: 解码器到达流结束，已通知编码器");
                            }
                        } else if (decoderOutputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                            MediaFormat newFormat = inputCodec.getOutputFormat();
                            Log.d(TAG, "解码器输出格式已更改: " + newFormat);
                        } else if (decoderOutputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                            // 没有可用输出，等待下一次循环
                            try {
                                // Waits 10 ms when the decoder has nothing ready, on top of the
                                // dequeue timeout.
                                Thread.sleep(10); // 避免CPU空转
                            } catch (InterruptedException e) {
                                // ignored
                            }
                        }
                    }
                } else {
                    // Non-Surface模式: 用于HEVC格式，通过ByteBuffer直接处理
                    if (!decoderOutputDone) {
                        // Decoder output is only dequeued while an encoder input buffer is in
                        // hand, so every decoded frame has a destination. Without one, the index
                        // is set to try-again and nothing is taken from the decoder.
                        if (pendingEncoderInputIndex < 0) {
                            pendingEncoderInputIndex = outputCodec.dequeueInputBuffer(TIMEOUT_US);
                        }
                        decoderOutputIndex = pendingEncoderInputIndex >= 0 ?
                                inputCodec.dequeueOutputBuffer(info, TIMEOUT_US) : MediaCodec.INFO_TRY_AGAIN_LATER;
                        if (decoderOutputIndex >= 0) {
                            ByteBuffer decodedBuffer = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                                    inputCodec.getOutputBuffer(decoderOutputIndex) : null;
                            
                            // Skip config frames
                            if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                                // Codec config buffers are zeroed so they are not copied, but the
                                // buffer is still released below.
                                info.size = 0;
                            }
                            
                            // If there's real data, copy to encoder input
                            if (info.size != 0) {
                                int encoderInputIndex = pendingEncoderInputIndex;
                                if (encoderInputIndex >= 0) {
                                    // 使用新的ByteBuffer方式取代废弃的inputBuffers
                                    ByteBuffer encoderInputBuffer = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                                            outputCodec.getInputBuffer(encoderInputIndex) : null;
                                    // Clearing resets the position to 0, which matches the offset
                                    // of 0 passed to queueInputBuffer.
                                    encoderInputBuffer.clear();
                                    
                                    if (decodedBuffer != null) {
                                        // 复制后恢复解码缓冲区原来的位置和界限
                                        int position = decodedBuffer.position();
                                        int limit = decodedBuffer.limit();
                                        decodedBuffer.position(info.offset);
                                        decodedBuffer.limit(info.offset + info.size);
                                        encoderInputBuffer.put(decodedBuffer);
                                        decodedBuffer.position(position);
                                        decodedBuffer.limit(limit);
                                    }
                                    
                                    // Pass flags
                                    outputCodec.queueInputBuffer(encoderInputIndex,
                                            0,
                                            info.size,
                                            info.presentationTimeUs,
                                            info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                    // The held buffer has been queued and is no longer owned, so a
                                    // fresh one is dequeued next pass.
                                    pendingEncoderInputIndex = -1;
                                }
                            }
                            
                            // Release decoder output buffer
                            inputCodec.releaseOutputBuffer(decoderOutputIndex, false);
                            
                            // Handle end of stream
                            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                // Decoder end of stream stops all further decoder draining in
                                // buffer mode.
                                Log.d(TAG, "解码器到达流结束");
                                decoderOutputDone = true;
                                
                                // Explicitly signal encoder end of input
                                int endEncoderIndex = pendingEncoderInputIndex >= 0 ?
                                        pendingEncoderInputIndex : outputCodec.dequeueInputBuffer(TIMEOUT_US);
                                if (endEncoderIndex >= 0) {
                                    // 使用新的ByteBuffer API
                                    ByteBuffer buffer = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                                            outputCodec.getInputBuffer(endEncoderIndex) : null;
                                    buffer.clear();
                                    outputCodec.queueInputBuffer(endEncoderIndex, 0, 0, 
                                            info.presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                }
                            }
                        } else if (decoderOutputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                            // 处理解码器输出格式变更
                            MediaFormat decoderNewFormat = inputCodec.getOutputFormat();
                            Log.d(TAG, "解码器输出格式已更改: " + decoderNewFormat);
                            if (decoderNewFormat.containsKey(MediaFormat.KEY_COLOR_FORMAT)) {
                                Log.d(TAG, "解码器颜色格式: " + 
                                      decoderNewFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT));
                            }
                        }
                    }
                }
                
                // Handle encoder output
                int encoderOutputIndex = outputCodec.dequeueOutputBuffer(info, TIMEOUT_US);
                // Encoder draining runs every pass in both modes and is the only place the loop
                // can finish.
                if (encoderOutputIndex >= 0) {
                    ByteBuffer encodedData = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                            outputCodec.getOutputBuffer(encoderOutputIndex) : null;
                    
                    // Check if we got a valid buffer
                    if (encodedData == null) {
                        Log.w(TAG, "编码器返回null输出缓冲区");
                        outputCodec.releaseOutputBuffer(encoderOutputIndex, false);
                        continue;
                    }
                    
                    // 跳过配置帧
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        info.size = 0;
                    }
                    
                    if (info.size != 0) {
                        // 仅当真的有数据时才写入muxer
                        if (!muxerStarted) {
                            // 获取最终输出格式以便正确添加轨道
                            MediaFormat newFormat = outputCodec.getOutputFormat();
                            Log.d(TAG, "编码器输出格式: " + newFormat);
                            
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                trackIndex = muxer.addTrack(newFormat);
                            }
                            
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                muxer.start();
                            }
                            muxerStarted = true;
                        }
                        
                        // Narrowing the buffer to the valid bytes keeps writeSampleData from
                        // reading stale data around the frame.
                        encodedData.position(info.offset);
                        encodedData.limit(info.offset + info.size);
                        
                        // 写入数据
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            muxer.writeSampleData(trackIndex, encodedData, info);
                        }
                        
                        // 更详细的日志，但使用verbose级别
                        Log.v(TAG, "写入编码数据: " + info.size + " bytes at " + info.presentationTimeUs);
                    }
                    
                    // Each output buffer must go back to the encoder, or it runs out of buffers
                    // and stalls.
                    outputCodec.releaseOutputBuffer(encoderOutputIndex, false);
                    
                    // Reports 1.0 directly, bypassing updateProgress throttling.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        Log.d(TAG, "编码器到达流结束");
                        // 编码完成，更新进度为100%
                        if (progressCallback != null) {
                            progressCallback.onProgress(1.0f);
                        }
                        encoderDone = true;
                    }
                } else if (encoderOutputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // 确保只处理一次格式变化
                    if (!muxerStarted) {
                        MediaFormat newFormat = outputCodec.getOutputFormat();
                        Log.d(TAG, "编码器输出格式已更改: " + newFormat);
                        
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            trackIndex = muxer.addTrack(newFormat);
                        }
                        
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            muxer.start();
                        }
                        muxerStarted = true;
                    } else {
                        // 多次收到格式变化通知是异常情况
                        throw new RuntimeException("编码器格式在muxer启动后发生变化");
                    }
                }
            }
            
            // Stop and release resources
            try {
                // The muxer is stopped first so the MP4 is finalized, then the encoder, then the
                // decoder. Each step has its own try, so one failure is only logged and the rest
                // still run, and the method still returns true.
                if (muxer != null) {
                    if (muxerStarted) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            muxer.stop();
                        }
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        muxer.release();
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "关闭muxer时出错", e);
            }
            
            try {
                if (outputCodec != null) {
                    outputCodec.stop();
                    outputCodec.release();
                }
            } catch (Exception e) {
                Log.e(TAG, "关闭编码器时出错", e);
            }
            
            try {
                if (inputCodec != null) {
                    inputCodec.stop();
                    inputCodec.release();
                }
            } catch (Exception e) {
                Log.e(TAG, "关闭解码器时出错", e);
            }
            
            // The extractor is released last, after both codecs it fed.
            extractor.release();
            
            // onCompleted fires only after all resources are released.
            if (progressCallback != null) {
                progressCallback.onCompleted();
            }
            return true;
            
        } catch (Exception e) {
            // On failure, codecs are released without stop, and each release is guarded so a
            // second error cannot hide the first. onError then fires, and the original exception
            // is rethrown to the caller.
            Log.e(TAG, "转码过程中出错", e);
            try { if (inputCodec != null) inputCodec.release(); } catch (Exception ignored) { }
            try { if (outputCodec != null) outputCodec.release(); } catch (Exception ignored) { }
            try {
                if (muxer != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) muxer.release();
            } catch (Exception ignored) { }
            try { if (extractor != null) extractor.release(); } catch (Exception ignored) { }
            if (progressCallback != null) {
                progressCallback.onError(e);
            }
            throw e;
        }
    }
}
