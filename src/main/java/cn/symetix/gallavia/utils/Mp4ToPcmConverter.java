/*
 * Decodes the first audio track of a file into raw PCM bytes written to another file.
 * MediaExtractor feeds compressed samples into a MediaCodec decoder, and one loop alternates
 * between queuing an input sample and draining an output buffer until the decoder flags end of
 * stream. The output has no header, and sample rate and channel count are only logged, so whoever
 * reads the file must know them. Extractor, codec and stream are released in finally, whether the
 * loop completes, the file has no audio, or an IOException is caught.
 */
package cn.symetix.gallavia.utils;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class Mp4ToPcmConverter {
    private static final String TAG = "Mp4ToPcmConverter";

    public static void convertToPcm(String mp4File, String pcmFile) {
        MediaExtractor extractor = null;
        MediaCodec codec = null;
        FileOutputStream fos = null;

        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(mp4File);

            int audioTrackIndex = -1;
            MediaFormat format = null;
            // After the break, format holds the audio track's format, which later configures the
            // decoder.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    audioTrackIndex = i;
                    break;
                }
            }

            if (audioTrackIndex == -1) {
                Log.e(TAG, "No audio track found");
                return;
            }

            // Selecting the track makes readSampleData return only this track's samples.
            extractor.selectTrack(audioTrackIndex);

            int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            int channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            Log.d(TAG, "Sample rate: " + sampleRate + ", Channels: " + channelCount);

            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();

            fos = new FileOutputStream(pcmFile);
            ByteBuffer[] codecInputBuffers = codec.getInputBuffers();
            ByteBuffer[] codecOutputBuffers = codec.getOutputBuffers();

            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            boolean outputDone = false;

            while (!outputDone) {
                if (!inputDone) {
                    // Waits up to 10000 µs (10 ms) for a free input buffer; a negative index just
                    // skips feeding for this pass.
                    int inputBufferIndex = codec.dequeueInputBuffer(10000);
                    if (inputBufferIndex >= 0) {
                        ByteBuffer inputBuffer = codecInputBuffers[inputBufferIndex];
                        int sampleSize = extractor.readSampleData(inputBuffer, 0);
                        // A negative size means no samples remain, so an empty buffer carrying the
                        // end-of-stream flag is queued and feeding stops.
                        if (sampleSize < 0) {
                            codec.queueInputBuffer(inputBufferIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            long presentationTimeUs = extractor.getSampleTime();
                            codec.queueInputBuffer(inputBufferIndex, 0, sampleSize, presentationTimeUs, 0);
                            extractor.advance();
                        }
                    }
                }

                int outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 10000);
                if (outputBufferIndex >= 0) {
                    ByteBuffer outputBuffer = codecOutputBuffers[outputBufferIndex];

                    // Codec-specific config data is not audio and is not written, but the buffer
                    // is still released below.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        // 这是一个配置缓冲区，不是真正的数据
                    } else {
                        byte[] chunk = new byte[bufferInfo.size];
                        outputBuffer.get(chunk);
                        outputBuffer.clear();
                        fos.write(chunk);
                    }

                    // Every dequeued output buffer must be handed back, otherwise the codec runs
                    // out of buffers and the loop stalls.
                    codec.releaseOutputBuffer(outputBufferIndex, false);

                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        outputDone = true;
                    }
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    // The cached array is stale after this notice; other negative results, such as
                    // a timeout or a format change, fall through and the loop polls again.
                    codecOutputBuffers = codec.getOutputBuffers();
                }
            }

            Log.d(TAG, "Conversion completed");

        } catch (IOException e) {
            Log.e(TAG, "Conversion failed", e);
        } finally {
            if (extractor != null) {
                extractor.release();
            }
            if (codec != null) {
                codec.stop();
                codec.release();
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
