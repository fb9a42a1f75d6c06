package cn.gallavia.blackbeauty.main.jingxuan2;

import gallavia.gles.views.IjkMediaPlayerView;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import cn.symetix.gallavia.ui.UIUtils;

import com.garretra.kshare.utils.Constants;
import com.garretra.kshare.utils.ULog;

import tv.danmaku.ijk.media.IJKCacheUtil;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Hosts a SurfaceView over an IjkMediaPlayer. The view itself is the Runnable that polls progress
 * every TIME_THRESHOLD ms while playing. The surface stays at alpha 0 until the player reports
 * that video rendering has started.
 */
public class JX2PlayerVideoView4 extends FrameLayout implements
        Runnable,
        IMediaPlayer.OnVideoSizeChangedListener,
        IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnErrorListener
// IMediaPlayer.OnPreparedListener is passed dynamically
{

    public JX2PlayerVideoView4(Context context) {
        super(context);
        initInternal(context);
    }

    public JX2PlayerVideoView4(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInternal(context);
    }

    public JX2PlayerVideoView4(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initInternal(context);
    }

    public static final String TAG = JX2PlayerFragment.TAG;

    private final boolean ENABLE_CACHE = true;

    protected IjkMediaPlayer player;

    /**
     * The progress bar's tag holds the last requested visibility, and repeated requests for the
     * same state return early. A show request only takes effect after 2000 ms, so buffering
     * shorter than that never shows the bar. A hide request cancels the pending show.
     */
    protected void showProgress(boolean visible) {
        if (progressBar == null) return;
        UIUtils.runInMain(() -> {
            Object tag = progressBar.getTag();
            if (tag instanceof Boolean && visible == ((Boolean) tag)) {
                return;
            }
            progressBar.setTag(visible);
            progressBar.removeCallbacks(progress_checker);
            progressBar.setVisibility(GONE);
            if (visible) {
                progressBar.postDelayed(progress_checker, 2000);
            }
        });
    }

    // --- View Member Variables ---
    private boolean is_pause = false;
    private SurfaceView surfaceView;
    private ProgressBar progressBar;

    private final Runnable progress_checker = new Runnable() {
        @Override
        public void run() {
            if (progressBar == null) return;
            try {
                progressBar.removeCallbacks(this);
                // The cast fails if the tag is not a Boolean, and the catch then hides the bar.
                boolean go_show = (boolean) progressBar.getTag();
                progressBar.setVisibility(go_show ? VISIBLE : GONE);
            } catch (Exception e) {
                progressBar.setVisibility(GONE);
            }
        }
    };

    public void setProgressBar(ProgressBar progressBar) {
        // Seeds the tag with false so the Boolean cast in progress_checker succeeds before the
        // first showProgress call.
        if (null != progressBar && progressBar.getTag() == null) {
            progressBar.setTag(false);
            progressBar.setVisibility(GONE);
        }
        this.progressBar = progressBar;
    }

    // --- Playback State Variables ---
    private final int TIME_THRESHOLD = 1000;
    private boolean isPlayerPrepared = false;
    private boolean isSurfaceCreated = false;

    /**
     * Initializes the SurfaceView and IjkMediaPlayer instance.
     * Setup the SurfaceHolder callbacks.
     */
    private void initInternal(Context context) {
        // Initialize SurfaceView
        surfaceView = new SurfaceView(context);
        // Make it invisible initially to delay its appearance until ready
        surfaceView.setAlpha(0.0f);
        // Add with FrameLayout gravity center
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        addView(surfaceView, lp); // Add directly to the FrameLayout

        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                ULog.d(TAG, "Internal SurfaceHolder.Callback: surfaceCreated");
                // Call the hook method for subclasses
                onSurfaceAvailable(holder.getSurface(), 0, 0); // Pass relevant info if available
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                ULog.d(TAG, "Internal SurfaceHolder.Callback: surfaceChanged - W: " + width + ", H: " + height);
                // Call the hook method for subclasses
                onSurfaceSizeChanged(holder.getSurface(), width, height);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                ULog.d(TAG, "Internal SurfaceHolder.Callback: surfaceDestroyed");
                // Make it invisible again
                if (surfaceView != null) {
                    UIUtils.runInMain(() -> surfaceView.setAlpha(0.0f));
                }
                // Passes null rather than the holder's surface; implementations must not rely on
                // the argument.
                onSurfaceDestroyed(null); // Signal subclass or implementation
            }
        });

        // Initialize Player
        player = new IjkMediaPlayer();
        IjkMediaPlayer.native_setLogLevel(4); // Set log level
        player.setOnInfoListener(this);
        player.setOnErrorListener(this); // Keep internal error handling

        ULog.d(TAG, "===========================player hashcode:" + player.hashCode() + "===================================");
    }

    /**
     * Hook method called internally when the SurfaceView's underlying Surface is created or available.
     * Subclasses can override this to react to surface availability.
     *
     * @param surface The available surface.
     * @param width   The initial width (can be 0).
     * @param height  The initial height (can be 0).
     */
    public void onSurfaceAvailable(Surface surface, int width, int height) {
        ULog.d(TAG, "onSurfaceAvailable hook called.");
        isSurfaceCreated = true;

        if (null != player) {
            // Reattaches the display every time the surface returns, because onSurfaceDestroyed
            // detaches it.
            player.setDisplay(surfaceView.getHolder()); // IjkPlayer usually needs the holder

            // If player was already prepared AND explicitly started (i.e., is_pause is false)
            // when the surface becomes available again (e.g., resume), start playback now.
            // This ensures that start() is also called if setUrl was called before surface was ready.
            if (isPlayerPrepared && !is_pause) {
                ULog.d(TAG, "Player was prepared, starting playback now surface is available.");
                start();
                // This immediate post does not duplicate the delayed one queued in start(),
                // because run() first removes all pending copies of itself.
                post(this);
            }
        }
    }

    /**
     * Hook method called internally when the SurfaceView's underlying Surface is destroyed.
     * Subclasses can override this to react to surface destruction.
     *
     * @param surface The surface being destroyed.
     */
    public void onSurfaceDestroyed(Surface surface) {
        ULog.d(TAG, "onSurfaceDestroyed hook called.");
        isSurfaceCreated = false;

        if (null != player) {
            // Important: Set display to null. Do NOT stop/release the player here.
            // Stopping/releasing should be an explicit action by calling stop() or release().
            player.setDisplay(null);
        }
    }

    /**
     * Hook method called internally when the SurfaceView's underlying Surface changes size.
     * Subclasses can override this to react to size changes.
     *
     * @param width   The new width.
     * @param height  The new height.
     */
    public void onSurfaceSizeChanged(Surface surface, int width, int height) {
    }

    /**
     * Hook method called after each progress update while playing.
     * Subclasses can override this to react to frame updates.
     *
     * @param surface Always null here.
     */
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    private void setPlayerOption(String url) {
        if (null == player) return;
        // --- IjkPlayer Options (Applied within setUrl) ---
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 1);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 0);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 0);
        String overlayFormat = "";
        if (TextUtils.isEmpty(overlayFormat)) {
            // overlayFormat is always empty at this point, so RV32 is the format applied.
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
        } else {
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", overlayFormat);
        }
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
        // Playback start is driven by onPrepared and onSurfaceAvailable, which check both the
        // surface and is_pause.
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0); // We call start manually
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reconnect", 1);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 0);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 1);
        // 1024 * 1024 * 1.2 = 1258291.2, which the cast truncates to 1258291 bytes.
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", (long) (1024 * 1024 * 1.2)); // ~1.2 MB buffer
        // 40 * 1024 = 40960 bytes.
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 40 * 1024); // 40KB analysis

        // Cache options
        if (ENABLE_CACHE) {
            String proxyCacheURL = url;
            // The cache paths are derived from the raw url, while the data source set below is the
            // cache-play form of the same url.
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "cache_file_path", IJKCacheUtil.getVideoCachePath(proxyCacheURL));
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "cache_map_path", IJKCacheUtil.getVideoMapCachePath(proxyCacheURL));
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "auto_save_map", 1);
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "parse_cache_map", 1);
        }
    }

    /**
     * Sets the video URL, creates/re-configures the player, and prepares it asynchronously.
     * Does NOT start playback immediately.
     */
    public void setUrl(final String url) {
        if (null == player) {
            return;
        }

        if (surfaceView != null) {
            UIUtils.runInMain(() -> surfaceView.setAlpha(0.0f));
        }

        try {
            // Cleared before reset so that run(), seekTo() and isPlaying() treat the player as
            // unprepared until the new onPrepared arrives.
            isPlayerPrepared = false;
            player.reset();
            setPlayerOption(url);
            String play_url = url;
            if (ENABLE_CACHE) {
                play_url = IJKCacheUtil.getIJKPlayerCachePlayDataSource(url);
            }
            player.setDataSource(play_url);
            // Looping is on, so a completed clip restarts instead of ending the progress updates.
            player.setLooping(true);
            player.setOnVideoSizeChangedListener(this);
            // --- End IjkPlayer API Configuration ---

            // Set display surface if already available
            if (isSurfaceCreated && surfaceView != null && surfaceView.getHolder() != null) {
                player.setDisplay(surfaceView.getHolder());
            } else {
                player.setDisplay(null);
            }

            // --- Prepare Asynchronously ---
            player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer mp) {
                    ULog.d(TAG, "onPrepared called.");
                    isPlayerPrepared = true;
                    // Three outcomes: with a surface and no pause, playback starts; with a surface
                    // and a pause, the player is held paused; without a surface, starting waits
                    // for onSurfaceAvailable.
                    if (isSurfaceCreated && !is_pause) {
                        ULog.d(TAG, "Surface already created, starting playback now.");
                        start();
                        post(JX2PlayerVideoView4.this);
                    } else if (isSurfaceCreated && is_pause){
                        if (null != player) {
                            player.pause();
                        }
                    }else {
                        ULog.d(TAG, "Player prepared, waiting for surface...");
                        // If setting was deferred and now finished
                        if (is_pause && null != player) {
                            player.pause(); // Set pause state
                        }
                    }
                }
            });
            // Start asynchronous preparation
            ULog.d(TAG, "prepare for url " + play_url);
            player.prepareAsync();

        } catch (Exception e) {
            ULog.e(TAG, "Error in setUrl", e);
            if (surfaceView != null) {
                UIUtils.runInMain(() -> surfaceView.setAlpha(0.0f));
            }
        }
    }

    /**
     * Starts playback. Must be called after onPrepared has been triggered.
     */
    public void start() {
        // Cleared even when start cannot run yet. This records the intent, so a later onPrepared
        // or surfaceCreated will begin playback.
        is_pause = false;
        if (null == player) return;

        if (isPlayerPrepared && isSurfaceCreated) {
            try {
                player.start();
                // Notify listener first
                UIUtils.runInMain(() -> {
                    if (null != st_listener) {
                        st_listener.onVideoStart();
                    }
                });
                showProgress(false);
                removeCallbacks(this); // Remove any previous runnable
                // The first progress tick comes after one full TIME_THRESHOLD, which is 1000 ms.
                postDelayed(this, TIME_THRESHOLD); // Start progress updates

                ULog.d(TAG, "**************************player start hashcode:" + player.hashCode() + "************************");
                try {
                    ULog.d(TAG, "player current position:" + player.getCurrentPosition() + " duration:" + player.getDuration());
                } catch (Exception e) {
                    ULog.e(TAG, "Error getting position/duration right after start", e);
                }

            } catch (IllegalStateException e) {
                ULog.e(TAG, "Error calling player.start()", e);
                // Routes a failed start through the normal error path. That path pauses, hides the
                // progress bar and hides the surface.
                onError(player, 1, 0);
            }
        } else {
            ULog.e(TAG, "Attempted to start before player prepared or surface created. IsPrepared=" + isPlayerPrepared + ", IsSurfaceCreated=" + isSurfaceCreated);
        }
    }

    public void stop() {
        is_pause = true;
        // After stop, start() does nothing until setUrl prepares a new source.
        isPlayerPrepared = false;
        removeCallbacks(this);
        if (null != player) {
            try {
                player.stop();
            } catch (IllegalStateException e) {
                ULog.e(TAG, "Error calling player.stop()", e);
            }
        }

        if (surfaceView != null) {
            UIUtils.runInMain(() -> surfaceView.setAlpha(0.0f));
        }
    }

    public void pause() {
        is_pause = true;
        removeCallbacks(this);
        if (null != player) {
            try {
                // Only a playing player is paused, but the listener receives onVideoPause in every
                // case.
                if (player.isPlaying()) {
                    player.pause();
                }
            } catch (IllegalStateException e) {
                ULog.e(TAG, "Error calling player.pause()", e);
            }

        }
        UIUtils.runInMain(() -> {
            if (null != st_listener) {
                st_listener.onVideoPause();
            }
        });
    }

    public void release() {
        ULog.d(TAG, "Releasing JX2PlayerVideoView4...");
        is_pause = true;
        isPlayerPrepared = false;
        isSurfaceCreated = false;

        if (surfaceView != null) {
            UIUtils.runInMain(() -> surfaceView.setAlpha(0.0f));
        }

        if (null != player) {
            // The field is nulled before releasing, so every method that checks for null becomes a
            // no-op at once. The release itself runs on a separate thread and works on the local
            // copy.
            IjkMediaPlayer p = player;
            player = null;
            new Thread(() -> {
                try {
                    ULog.d(TAG, "Releasing player instance...");
                    p.setDisplay(null); // Detach from view first
                    p.release();
                    ULog.d(TAG, "Player released.");
                } catch (Exception e) {
                    ULog.e(TAG, "Error calling player release() in background", e);
                }
            }).start();
        }
        removeCallbacks(this);
        removeCallbacks(progress_checker);
        // Dropped last so that no pending runnable can call back after release.
        st_listener = null;
    }

    public IjkMediaPlayer getPlayer() {
        return player;
    }

    @Override
    public void onVideoSizeChanged(final IMediaPlayer iMediaPlayer, final int w, final int h, int sarNum, int sarDen) {

        // The retry below passes zeros. That is harmless because the sizes are read back from the
        // player, not from the arguments.
        if (null == player) return;

        int largW = getWidth();
        // The view is not laid out yet, so the resize is retried after 1000 ms and keeps retrying
        // until a width exists.
        if (largW == 0) {
            postDelayed(() -> {
                if (null != player) {
                    onVideoSizeChanged(player, 0, 0, 0, 0);
                }
            }, 1000);
            return;
        }
        int vw = player.getVideoWidth();
        int vh = player.getVideoHeight();

        if (vw == 0 || vh == 0) {
            return;
        }

        // Filling the height is allowed only when Constants.is169 returns true for the video size.
        boolean autoResize = Constants.is169(vw, vh);
        int largH = getHeight();

        // Get LayoutParams of this View (which is the FrameLayout)
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        if (layoutParams == null) {
            ULog.e(TAG, "Cannot resize, LayoutParams are null.");
            return;
        }

        // Calculate dimensions to fill width
        layoutParams.width = largW;
        // This fills the width and keeps the aspect ratio, using integer division. For example,
        // with largW 1080 and a 1920x1080 video, the height is 1080 * 1080 / 1920 = 607.
        layoutParams.height = largW * vh / vw;

        // Adjust if autoResize is true and the calculated height is less than the container height
        if (autoResize && layoutParams.height < largH) {
            layoutParams.height = largH; // Force height to fill
            // Continuing the example, with largH 1920 the width becomes 1920 * 1920 / 1080 = 3413,
            // wider than the container.
            layoutParams.width = vw * largH / vh; // Adjust width accordingly
            layoutParams.leftMargin = 0; // Assume centered by container
        } else if (layoutParams.height > largH) { // Adjust if width-filling makes it too tall
            layoutParams.topMargin = 0; // Assume centered by container
        }

        ULog.d(TAG, "Resizing FrameLayout to: " + layoutParams.width + "x" + layoutParams.height);
        setLayoutParams(layoutParams);
    }

    public void seekTo(float seekTo) {
        ULog.out(TAG, "seekTo:" + seekTo);
        if (null != player && isPlayerPrepared) {
            try {
                long duration = player.getDuration();
                if (duration > 0) {
                    // seekTo is a fraction of the duration in milliseconds. For example, 0.25 with
                    // a duration of 200000 seeks to 50000.
                    player.seekTo((long) (duration * seekTo));
                } else {
                    ULog.e(TAG, "Seek ignored, duration invalid: " + duration);
                }
            } catch (IllegalStateException e) {
                ULog.e(TAG, "Error calling player.seekTo()", e);
            }
        } else {
            ULog.e(TAG, "Seek ignored, player not prepared.");
        }
    }

    public boolean isPlaying() {
        if (null == player) {
            return false;
        }
        boolean isPlaying = false;
        try {
            // Reports false whenever the player is unprepared or the surface is missing, even if
            // the native player still runs.
            isPlaying = isPlayerPrepared && isSurfaceCreated && player.isPlaying();
        } catch (IllegalStateException e) {
            ULog.e(TAG, "Error calling player.isPlaying() - state: " + e.getMessage());
        }
        return isPlaying;
    }

    private IjkMediaPlayerView.StatusListener st_listener;

    public void setStatusListener(IjkMediaPlayerView.StatusListener st_listener) {
        this.st_listener = st_listener;
    }

    @Override
    public void run() {
        // Removing itself first keeps at most one polling chain alive, however many times it was
        // posted.
        removeCallbacks(this);
        if (null == st_listener || null == player || !isPlayerPrepared || !isSurfaceCreated || is_pause) {
            return;
        }

        boolean playing = false;
        long current = 0;
        long duration = 0;

        try {
            playing = player.isPlaying();
            if (playing) {
                current = player.getCurrentPosition();
                duration = player.getDuration();
            } else {
                ULog.d(TAG, "Player not playing in run(), stopping updates.");
            }
        } catch (IllegalStateException e) {
            ULog.e(TAG, "Error accessing player state in run()", e);
            playing = false;
        }

        if (duration <= 0) {
            ULog.e(TAG, "run(): Invalid duration " + duration);
        }

        // While playing with an unknown duration, polling continues without reporting progress.
        // Once playback stops, the chain ends until start() or a prepared or surface event posts
        // it again.
        if (playing) {
            if (duration > 0) {
                ULog.d(TAG, "player run hashcode:" + player.hashCode() + "  current position:" + current + " duration:" + duration);
                st_listener.onVideoProgress(current, duration);
                onSurfaceTextureUpdated(null);
            }
            postDelayed(this, TIME_THRESHOLD);
        } else {
            ULog.d(TAG, "Stopping progress updates in run().");
        }
    }


    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
        // Without a progress bar only the rendering-start code is handled, so the alpha change
        // below still applies.
        if (null == progressBar && what != IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            return false;
        }
        boolean visible = null != progressBar && progressBar.getVisibility() == View.VISIBLE;
        boolean handled = false;
        // The progress bar is shown on buffering start. The codes listed below all hide it.
        if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) { //开始缓冲
            if (!visible) {
                showProgress(true);
            }
            handled = true;
        } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END
                || what == IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START
                || what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START
                || what == IMediaPlayer.MEDIA_INFO_AUDIO_SEEK_RENDERING_START
                || what == IMediaPlayer.MEDIA_INFO_VIDEO_SEEK_RENDERING_START) {
            showProgress(false);
            handled = true;
        }

        // Handle visibility of the SurfaceView
        if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            ULog.d(TAG, "MEDIA_INFO_VIDEO_RENDERING_START received.");
            // Only the first rendering start after a reset raises the alpha. setUrl, stop,
            // release, onError and surface destruction all drop it back to 0.
            if (surfaceView != null && surfaceView.getAlpha() == 0.0f) {
                ULog.d(TAG, "Making SurfaceView visible (alpha=1.0).");
                UIUtils.runInMain(() -> surfaceView.setAlpha(1.0f));
            }
            handled = true; // Treat as handled
        }

        return handled; // Return true if we handled it, false otherwise for potential override
    }

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int framework_err, int impl_err) {
        // Cleared before pause() so that start() and seekTo() refuse to act until setUrl prepares
        // again. pause() also notifies the listener with onVideoPause.
        isPlayerPrepared = false;
        pause();
        showProgress(false);
        ULog.e(TAG, "Player onError: framework_err=" + framework_err + ", impl_err=" + impl_err);
        if (surfaceView != null) {
            UIUtils.runInMain(() -> surfaceView.setAlpha(0.0f));
        }
        return true;
    }

}
