// Stand-in for Tencent TUIKit (com.tencent.qcloud, not served on Maven Central), over the in-process IM stand-in.
package com.tencent.qcloud.tuikit.tuichat.classicui.component;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.SystemClock;

import com.tencent.qcloud.tuikit.tuichat.TUIChatService;

import java.io.File;

/** Plays one voice message at a time with the platform player. */
public class AudioPlayer {
    private static final AudioPlayer instance = new AudioPlayer();

    private MediaPlayer player;
    private String path;
    private Callback callback;

    public static AudioPlayer getInstance() {
        return instance;
    }

    private MediaRecorder recorder;
    private Callback recordCallback;
    private String recordPath;
    private long recordStart;
    private int recordDuration;

    /** Records the microphone into a new file of the app's cache; callback is told when the recording stops. */
    public void startRecord(Callback callback) {
        stopPlay();
        recordCallback = callback;
        recordDuration = 0;
        try {
            recordPath = new File(TUIChatService.getAppContext().getCacheDir(), "voice_" + System.currentTimeMillis() + ".m4a").getAbsolutePath();
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setOutputFile(recordPath);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.prepare();
            recorder.start();
            recordStart = SystemClock.elapsedRealtime();
        } catch (Exception e) {
            stopRecord(false);
        }
    }

    public void stopRecord() {
        stopRecord(true);
    }

    private void stopRecord(boolean success) {
        if (recorder != null) {
            recordDuration = (int) (SystemClock.elapsedRealtime() - recordStart);
            try {
                recorder.stop();
                recorder.release();
            } catch (Exception e) {
                success = false;
            }
            recorder = null;
        }
        Callback cb = recordCallback;
        recordCallback = null;
        if (cb != null) cb.onCompletion(success);
    }

    /** The last recording's file. */
    public String getRecordAudioPath() {
        return recordPath;
    }

    /** The last recording's length in milliseconds. */
    public int getDuration() {
        return recordDuration;
    }

    public void startPlay(String filePath, Callback callback) {
        stopPlay();
        this.path = filePath;
        this.callback = callback;
        try {
            player = new MediaPlayer();
            player.setDataSource(filePath);
            player.setOnCompletionListener(mp -> finish(true));
            player.setOnErrorListener((mp, what, extra) -> {
                finish(false);
                return true;
            });
            player.prepare();
            player.start();
        } catch (Exception e) {
            finish(false);
        }
    }

    public void stopPlay() {
        if (player != null) {
            finish(false);
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public String getPath() {
        return path;
    }

    private void finish(boolean success) {
        if (player != null) {
            try {
                player.release();
            } catch (Exception ignored) {
            }
            player = null;
        }
        Callback cb = callback;
        callback = null;
        if (cb != null) cb.onCompletion(success);
    }

    public interface Callback {
        void onCompletion(Boolean success);
    }
}
