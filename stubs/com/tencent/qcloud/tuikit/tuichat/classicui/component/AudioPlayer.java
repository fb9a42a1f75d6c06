// Stand-in for Tencent TUIKit (com.tencent.qcloud, not served on Maven Central), over the in-process IM stand-in.
package com.tencent.qcloud.tuikit.tuichat.classicui.component;

import android.media.MediaPlayer;

/** Plays one voice message at a time with the platform player. */
public class AudioPlayer {
    private static final AudioPlayer instance = new AudioPlayer();

    private MediaPlayer player;
    private String path;
    private Callback callback;

    public static AudioPlayer getInstance() {
        return instance;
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
