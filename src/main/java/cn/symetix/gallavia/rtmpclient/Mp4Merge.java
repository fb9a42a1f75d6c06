/*
 * Remuxes MP4 files. mp4Video copies the first video track of a file sample by sample into a new
 * MP4 with MediaExtractor and MediaMuxer, without re-encoding. The three native methods take file
 * paths, return an int, and are bound to the avmerge library loaded when the class initializes.
 */
package cn.symetix.gallavia.rtmpclient;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;

public class Mp4Merge {
    static {
        System.loadLibrary("avmerge");   
    }
    /**
     * Returns false, creating no output, when no track's MIME type contains "video"; otherwise
     * returns true once every sample is written. Any error releases both objects and is rethrown.
     */
    public static boolean mp4Video(String origin, String output) throws IOException {
        MediaExtractor mMediaExtractor = new MediaExtractor();
        MediaMuxer mMediaMuxer = null;
        int videoKey=-1;

        // 用一个MediaExtractor来获取videoKey
        {
            MediaFormat mMediaFormat = null;

            try {
            mMediaExtractor.setDataSource(origin);

            // Picks the first matching track, e.g. video/avc, and skips audio tracks.
            for (int sampleTrackIndex = 0; sampleTrackIndex < mMediaExtractor.getTrackCount(); sampleTrackIndex++) {
                MediaFormat format = mMediaExtractor.getTrackFormat(sampleTrackIndex);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.indexOf("video") >= 0) {
                    mMediaFormat = format;
                    videoKey = sampleTrackIndex;
                    break;
                }
            }

            if (videoKey < 0) {
                // 无视频
                mMediaExtractor.release();
                return false;
            }


            MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
            // 2 MiB per sample: every compressed sample must fit, since readSampleData fills the
            // buffer from offset 0.
            ByteBuffer buffer = ByteBuffer.allocate(1024 * 1024 * 2);


            mMediaExtractor.selectTrack(videoKey);
            // The muxer is created only after a video track is found, so no output file is made
            // otherwise.
            mMediaMuxer = new MediaMuxer(output, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

            int writeVideoTrackIndex = mMediaMuxer.addTrack(mMediaFormat);
            mMediaMuxer.start();

            while (true) {
                int readVideoSampleSize = mMediaExtractor.readSampleData(buffer, 0);
                // readSampleData returns a negative value past the last sample, which ends the
                // copy.
                if (readVideoSampleSize <= 0) {
                    break;
                }
                mBufferInfo.size = readVideoSampleSize;
                mBufferInfo.flags = mMediaExtractor.getSampleFlags();
                mBufferInfo.offset = 0;
                mBufferInfo.presentationTimeUs = mMediaExtractor.getSampleTime();

                // Flags and timestamps are copied for each sample, so key frames and timing stay
                // as in the source.
                mMediaMuxer.writeSampleData(writeVideoTrackIndex, buffer, mBufferInfo);
                mMediaExtractor.advance();
            }
            } catch (Throwable e) {
                mMediaExtractor.release();
                if (mMediaMuxer != null) {
                    mMediaMuxer.release();
                }
                // Rethrowing a Throwable compiles under the IOException clause because only the
                // checked exceptions of the try body can reach here.
                throw e;
            }

        }

        mMediaExtractor.release();
        mMediaMuxer.release();
        return true;
    }

    /**
     * Instance methods, so an Mp4Merge object is needed to call them.
     */
    public native int mp4audio(String origin, String output);

    public native int mp4separate(String origin, String outputVideo, String outputAudio);

    public native int mp4merge(String originVideo, String originAudio, String output);
}
