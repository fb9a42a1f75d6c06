/*
 * Extends the player view for gift videos. It keeps an alpha layout and a volume, applies them
 * whenever a renderer or player exists, and passes the play-complete status on to its own
 * listener. The layout defaults to the mask on the left. It is pushed to the renderer both when it
 * is set and when the surface texture becomes available, so a layout set before the surface exists
 * still takes effect. The volume is applied to the current player and again to each player as it
 * prepares its url.
 */
package com.gallavia.gles.views;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;

import com.gallavia.gles.AlphaInfo;
import com.gallavia.gles.renders.VideoTextureRenderer;

import gallavia.gles.views.IjkMediaPlayerView;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Plays a gift video whose frames carry their transparency in a second half (see AlphaInfo), over
 * whatever lies beneath the view, and reports the end of the video.
 */
public class GiftView extends IjkMediaPlayerView {

    public interface OnCompletionListener {
        void onComplete(GiftView view);
    }

    private AlphaInfo alphaInfo = GetAlphaInfo(0);
    private float volume = 1f;
    private OnCompletionListener onCompletionListener;

    public GiftView(Context context) {
        super(context);
        init();
    }

    public GiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Only completion is passed on; the other status callbacks do nothing.
        setStatusListener(new StatusListener() {
            @Override
            public void onVideoStart() {
            }

            @Override
            public void onVideoProgress(long current, long duration) {
            }

            @Override
            public void onVideoPause() {
            }

            @Override
            public void onVideoPlayComplete() {
                // Read once into a local, so a listener cleared between the check and the call is
                // not called on null.
                OnCompletionListener listener = onCompletionListener;
                if (listener != null) {
                    listener.onComplete(GiftView.this);
                }
            }
        });
    }

    /**
     * The layout of a video by the side its alpha part takes: 0 left, 1 right, 2 top, 3 bottom (the
     * colour part takes the other half).
     */
    public static AlphaInfo GetAlphaInfo(int alphaPosition) {
        // For example, 1 (mask on the right) puts the colour at x 0..0.5 and the mask at x 0.5..1.
        // Any value other than 1, 2 or 3 falls back to the default, mask on the left.
        switch (alphaPosition) {
            case 1:
                return AlphaInfo.create(0f, 0f, 0.5f, 1f, 0.5f, 0f, 1f, 1f);
            case 2:
                return AlphaInfo.create(0f, 0.5f, 1f, 1f, 0f, 0f, 1f, 0.5f);
            case 3:
                return AlphaInfo.create(0f, 0f, 1f, 0.5f, 0f, 0.5f, 1f, 1f);
            default:
                return AlphaInfo.create(0.5f, 0f, 1f, 1f, 0f, 0f, 0.5f, 1f);
        }
    }

    public void setAlphaPosition(AlphaInfo alphaInfo) {
        this.alphaInfo = alphaInfo;
        VideoTextureRenderer renderer = getRenderer();
        // getRenderer is null until the surface exists. The kept layout then reaches the renderer
        // in onSurfaceTextureAvailable.
        if (renderer != null) {
            renderer.setAlphaInfo(alphaInfo);
        }
    }

    /** 0 mutes the gift's sound, 1 plays it at full volume. */
    public void setVolume(float volume) {
        this.volume = volume;
        // With no player yet, the kept volume is applied when the next player prepares its url.
        if (ijkMediaPlayer != null) {
            ijkMediaPlayer.setVolume(volume, volume);
        }
    }

    public void setOnCompletionListener(OnCompletionListener onCompletionListener) {
        this.onCompletionListener = onCompletionListener;
    }

    @Override
    protected String onIjkMediaPlayerPreparingUrl(IjkMediaPlayer player, String oldUrl) {
        // The url is returned unchanged, so it plays as given; this hook only applies the volume
        // to the new player.
        player.setVolume(volume, volume);
        return oldUrl;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        super.onSurfaceTextureAvailable(surface, width, height);
        VideoTextureRenderer renderer = getRenderer();
        if (renderer != null) {
            // Applied after super has handled the new surface, so the renderer getRenderer returns
            // at that point gets the kept layout.
            renderer.setAlphaInfo(alphaInfo);
        }
    }
}
