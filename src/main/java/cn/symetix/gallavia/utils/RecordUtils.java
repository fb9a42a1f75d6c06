/*
 * Picks the audio sample rate and buffer size for recording. It starts from 44100 Hz and 1024
 * frames, and on API above 17 with low latency enabled in RecordParams it uses the device's native
 * output values. Low latency is reported only when the native buffer is under 1024 frames.
 */
package cn.symetix.gallavia.utils;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import cn.symetix.gallavia.record.RecordParams;

public class RecordUtils {

    public static class SampleRateBuf {
        public boolean isLowLatency;
        public String nativeSampleRate;
        public String nativeSampleBufSize;
    }

    public static SampleRateBuf getSampleRateBuf(Activity activity) {
        SampleRateBuf buf = new SampleRateBuf();
        buf.isLowLatency = false;
        buf.nativeSampleRate = "44100";
        buf.nativeSampleBufSize = "1024";
        // A null or finishing activity gets the defaults without touching AudioManager.
        if (activity == null || activity.isFinishing()) {
            return buf;
        }
        final AudioManager myAudioMgr = (AudioManager) activity
                .getSystemService(Context.AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT > 17
                && RecordParams.getInstance().isLowLatency()) {
            try {
                buf.nativeSampleRate = myAudioMgr
                        .getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
                buf.nativeSampleBufSize = myAudioMgr
                        .getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
                buf.isLowLatency = true;

                // A buffer of 1024 frames or more cancels low latency, while 240 frames keeps it.
                if (Integer.valueOf(buf.nativeSampleBufSize) >= 1024) {
                    buf.isLowLatency = false;
                }
            } catch (Exception e) {
                buf.isLowLatency = false;
                buf.nativeSampleRate = "44100";
                buf.nativeSampleBufSize = 1024 + "";
            }
        }

        return buf;
    }

}
