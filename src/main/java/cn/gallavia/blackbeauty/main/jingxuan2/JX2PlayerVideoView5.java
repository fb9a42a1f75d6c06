/*
 * Plays one looping video URL with an IjkMediaPlayer, drawing into a full-size TextureView,
 * resizing itself to the video's shape and reporting start, pause and progress to a status
 * listener. setUrl resets the player, applies decoder, buffering and per-URL cache options, then
 * prepares asynchronously; onPrepared attaches a Surface and starts playback unless a pause or
 * stop came first. The Surface is shared between the texture callbacks and onPrepared through
 * videoSurface, and is_pause carries pause requests across the asynchronous prepare. The view is
 * its own Runnable, which reports progress once a second while playing, and an optional
 * ProgressBar shows buffering after a two-second delay. After release the player is null and all
 * player-driven methods do nothing.
 */
package cn.gallavia.blackbeauty.main.jingxuan2;

import gallavia.gles.views.IjkMediaPlayerView;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import cn.symetix.gallavia.ui.UIUtils;

import com.garretra.kshare.utils.Constants;
import com.garretra.kshare.utils.ULog;

import tv.danmaku.ijk.media.IJKCacheUtil;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class JX2PlayerVideoView5 extends FrameLayout implements IMediaPlayer.OnVideoSizeChangedListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnErrorListener, Runnable {
    /**
     * Reuses the fragment's tag so logs from the view and its fragment share one filter.
     */
    public static final String TAG = JX2PlayerFragment.TAG;

    /**
     * Created once per view and set to null only by release, which is why every method checks it
     * before use.
     */
    protected IjkMediaPlayer player;

    private TextureView textureView;

    /**
     * The Surface currently given to the player; this class owns it and releases it whenever it is
     * replaced or the texture is destroyed.
     */
    private Surface videoSurface;

    private final boolean ENABLE_CACHE = true;

    /**
     * Set by pause, stop, release and onError, cleared by start; onPrepared reads it to decide
     * whether to start playback.
     */
    private boolean is_pause = false;

    private final int TIME_THRESHOLD = 1 * 1000;

    /**
     * Optional; its tag holds the last requested visibility as a Boolean, which showProgress and
     * progress_checker compare and read.
     */
    private ProgressBar progressBar;
    private IjkMediaPlayerView.StatusListener st_listener;



    public JX2PlayerVideoView5(Context context) {
        super(context);

        initInternal(context);
    }

    public JX2PlayerVideoView5(Context context, AttributeSet attrs) {
        super(context, attrs);

        initInternal(context);
    }

    public JX2PlayerVideoView5(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initInternal(context);
    }

    /**
     * Hides the bar at once and, when showing, makes it visible only if progress_checker still
     * sees the show request two seconds later, so short buffering never flashes it. Work runs on
     * the main thread because player callbacks can arrive on other threads.
     */
    protected void showProgress(final boolean show) {
        if (progressBar == null)
            return;

        UIUtils.runInMain(() -> {
            Object tag = progressBar.getTag();
            // A repeated request for the current state returns early, so a pending two-second show
            // is not restarted. For example, tag true and show true changes nothing.
            if (tag instanceof Boolean && (show == (Boolean) tag)) {
                return;
            }
            progressBar.setTag(show);

            // Cancels any pending delayed show so a hide request wins over an earlier show.
            progressBar.removeCallbacks(progress_checker);

            progressBar.setVisibility(GONE);
            if (show) {
                progressBar.postDelayed(progress_checker, 2000);
            }
        });
    }

    public void setProgressBar(ProgressBar progressBar) {
        // Only a bar with no tag is initialised as hidden with tag false; an already tagged bar
        // keeps its state.
        if (progressBar != null && progressBar.getTag() == null) {
            progressBar.setTag(false);
            progressBar.setVisibility(GONE);
        }
        this.progressBar = progressBar;
    }

    /**
     * Shared by all three constructors; it builds the TextureView and player, but playback waits
     * for setUrl.
     */
    private void initInternal(Context context) {

        textureView = new TextureView(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        addView(textureView, params);

        player = new IjkMediaPlayer();
        IjkMediaPlayer.native_setLogLevel(4);
        player.setOnInfoListener(this);
        player.setOnErrorListener(this);
        ULog.d(TAG,"===========================player hashcode:" + player.hashCode() + "===================================");

        //Listens for when a SurfaceTexture is available or destroyed on the TextureView that is handling the drawing
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                JX2PlayerVideoView5.this.onSurfaceTextureAvailable(surface, width, height);
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                return JX2PlayerVideoView5.this.onSurfaceTextureDestroyed(surface);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                JX2PlayerVideoView5.this.onSurfaceTextureSizeChanged(surface, width, height);
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                JX2PlayerVideoView5.this.onSurfaceTextureUpdated(surface);
            }
        });
    }






    /**
     * The new Surface is handed to the player before the old one is released, so the player never
     * holds a released Surface.
     */
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (player == null)
            return;

        Surface s = new Surface(surface);
        player.setSurface(s);
        if (videoSurface != null) {
            videoSurface.release();
        }
        videoSurface = s;

    }

    /**
     * Called when the {@link SurfaceTexture} is about to be destroyed.
     *
     * @return {@code true} if the SurfaceTexture can be released. {@code false}
     * if the receiver will release the SurfaceTexture. The default
     * implementation returns {@code true}.
     */
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The player is detached before the Surface is released so it is not left drawing into a
        // dead Surface.
        if (player != null) {
            player.setSurface(null);
        }
        if (videoSurface != null) {
            videoSurface.release();
            videoSurface = null;
        }

        // Returning true lets the TextureView release this SurfaceTexture itself; the
        // player is detached first so it stops drawing into a surface that is going away.
        return true;
    }

    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    /**
     * Invoked when the specified {@link SurfaceTexture} is updated through
     * {@link SurfaceTexture#updateTexImage()}.
     */
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }


    /**
     * Applies the Boolean in the bar's tag when the delay ends; a missing or non-Boolean tag makes
     * the cast or unboxing throw, and the catch hides the bar.
     */
    private final Runnable progress_checker = new Runnable() {
        @Override
        public void run() {
            if (progressBar == null)
                return;

            try {
                progressBar.removeCallbacks(this);
                boolean show = (Boolean) progressBar.getTag();
                progressBar.setVisibility(show ? VISIBLE : GONE);
            } catch (Exception e) {
                progressBar.setVisibility(GONE);
            }
        }
    };

    /**
     * Called by setUrl after reset and before setDataSource, so each URL gets a fresh option set;
     * it selects MediaCodec decoding with auto-rotation, disables OpenSL ES and allows frame
     * dropping.
     */
    private void setPlayerOption(String url) {
        if (player == null)
            return;

        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 1);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 0);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 0);

        if (TextUtils.isEmpty("")) {
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", 842225234L);
        } else {
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", "");
        }

        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
        // With auto-start off, onPrepared decides whether to start or stay paused.
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);

        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reconnect", 1);

        player.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 0);

        // The next limit uses integer arithmetic: 12 * 1024 * 1024 / 10 gives 1258291 bytes.
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 1);
        // unit: Byte
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", 12 * 1024 * 1024 / 10);
        // Probe size is 10 * 1024 * 4 = 40960 bytes.
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 10 * 1024 * 4);

        // Both cache paths come from the URL, so replaying the same URL reuses its cached data,
        // and the map is saved and parsed automatically.
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "cache_file_path", IJKCacheUtil.getVideoCachePath(url));
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "cache_map_path", IJKCacheUtil.getVideoMapCachePath(url));
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "auto_save_map", 1);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "parse_cache_map", 1);

    }

    /**
     * Reuses the same player for each new URL; any exception is logged and swallowed, so the
     * player may stay unprepared and callers get no signal.
     */
    public void setUrl(String url) {
        if (player == null)
            return;

        try {
            player.reset();


            setPlayerOption(url);

            // Playback reads through the cache-wrapping data source from IJKCacheUtil, not the raw
            // URL.
            String playUrl = IJKCacheUtil.getIJKPlayerCachePlayDataSource(url);

            player.setDataSource(playUrl);
            player.setLooping(true);

            player.setOnVideoSizeChangedListener(this);

            // A new prepared listener is set on every call, replacing the previous one.
            player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer iMediaPlayer) {
                    // After prepareAsync is complete, begin playback

                    SurfaceTexture st = textureView.getSurfaceTexture();
                    // Attaches a fresh Surface from the current texture; if none exists yet, only
                    // an error is logged and onSurfaceTextureAvailable attaches one when the
                    // texture appears.
                    if (st != null) {
                        if (player != null) {
                            Surface s = new Surface(st);
                            player.setSurface(s);
                            if (videoSurface != null) {
                                videoSurface.release();
                            }
                            videoSurface = s;
                        }
                    } else {
                        ULog.e(TAG, "onPrepared: SurfaceTexture is null!");
                    }

                    // A pause or stop during preparation leaves is_pause true, so playback stays
                    // paused. The extra post sends a first progress report at once instead of
                    // after start's one-second delay.
                    if (!is_pause) {
                        start();
                        post(JX2PlayerVideoView5.this);
                    } else {
                        if (player != null)
                            player.pause();
                    }
                }
            });

            ULog.d(TAG, "prepare for url " + playUrl);
            player.prepareAsync();
        } catch (Exception e) {
            ULog.e(TAG, "Error in setUrl", e); // Log exception
        }
    }

    /**
     * is_pause is cleared before the null check, so a start before preparation finishes lets
     * onPrepared begin playback. A failed start goes through onError, which pauses and sets
     * is_pause true again.
     */
    public void start() {
        is_pause = false;
        if (player == null)
            return;

        try {
            player.start();
            UIUtils.runInMain(() -> {
                if (st_listener != null) {
                    st_listener.onVideoStart();
                }
            });
            showProgress(false);

            // Removing the pending run first keeps a single one-second progress loop.
            removeCallbacks(this);
            postDelayed(this, 1000);
            ULog.d(TAG,"**************************player start hashcode:" + player.hashCode() + "************************");
            ULog.d(TAG,"player current position:" + player.getCurrentPosition() + " duration:" + player.getDuration());
        } catch (IllegalStateException e) {
            ULog.e(TAG, "Error calling player.start()", e); // Log exception
            onError(player,1,0);
        }
    }

    /**
     * Cancels the progress loop and marks the view paused; unlike pause, it does not notify the
     * listener.
     */
    public void stop() {
        is_pause = true;


        removeCallbacks(this);
        if (player != null){
            try {
                player.stop();
            } catch (IllegalStateException e) {
                ULog.e(TAG, "Error calling player.stop()", e); // Log exception
            }
        }
    }

    /**
     * The listener's pause callback runs on the main thread even when the player is null or its
     * pause throws.
     */
    public void pause() {
        is_pause = true;

        removeCallbacks(this);
        if (player != null){
            try {
                player.pause();
            } catch (IllegalStateException e) {
                ULog.e(TAG, "Error calling player.pause()", e); // Log exception
            }
        }
        UIUtils.runInMain(() -> {
            if (st_listener != null) {
                st_listener.onVideoPause();
            }
        });

    }

    /**
     * After this, player is null, so every method that checks it does nothing. The texture
     * listener is removed so later surface callbacks no longer reach this view.
     */
    public void release() {
        is_pause = true;

        if (player != null){
            try {
                player.release();
            } catch (Exception e) {
                ULog.e(TAG, "Error calling player.release()", e); // Log exception
            }
            player = null;
        }
        removeCallbacks(this);
        removeCallbacks(progress_checker);
        if (textureView != null) {
            textureView.setSurfaceTextureListener(null);
        }
        st_listener = null;
    }

    public IjkMediaPlayer getPlayer() {
        return player;
    }

    /**
     * The passed sizes are ignored and the player's own sizes are read, which lets the delayed
     * retry pass zeros. Example: a 1080-wide view and 1280x720 video give height 1080*720/1280 =
     * 607. If Constants.is169 accepts the size and 607 is below a 1920 view height, the height
     * becomes 1920 and the width 1280*1920/720 = 3413, filling the height and overflowing the
     * sides.
     */
    @Override
    public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sar_num, int sar_den) {
        if (player == null)
            return;

        int maxw = this.getWidth();
        // Not laid out yet: retry later
        if (maxw == 0) {
            postDelayed(() -> {
                if (player != null)
                    onVideoSizeChanged(player, 0, 0, 0, 0);
            }, 1000);
            return;
        }

        int vidw = player.getVideoWidth();
        int vidh = player.getVideoHeight();
        if (vidw == 0 || vidh == 0) {
            return;
        }

        boolean is_169 = Constants.is169(vidw, vidh);
        int maxh = this.getHeight();

        // The parent must supply MarginLayoutParams, since the cast does not check the type.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) this.getLayoutParams();
        if (params == null) {
            ULog.e(TAG, "Cannot resize, LayoutParams are null.");
            return;
        }

        params.width = maxw;
        // Integer division truncates, so the height can be one pixel short of the exact ratio.
        params.height = maxw * vidh / vidw;

        if (is_169 && params.height < maxh) {
            params.height = maxh;
            params.width = vidw * maxh / vidh;
            params.leftMargin = 0;
        } else {
            if ((params.height > maxh)) {
                params.topMargin = 0;
            }
        }

        this.setLayoutParams(params);
    }

    /**
     * progress is a fraction of the duration: 0.25 of 200000 ms seeks to 50000 ms. An unknown
     * duration of zero or less skips the seek.
     */
    public void seekTo(float progress) {
        ULog.out(TAG, "seekTo:" + progress);
        if (player != null) {
            try {
                long duration = player.getDuration();
                if (duration > 0){
                    player.seekTo((long) (duration * progress));
                }else {
                    ULog.e(TAG, "Seek ignored, duration invalid: " + duration);
                }
            } catch (IllegalStateException e) {
                ULog.e(TAG, "Error calling player.seekTo()", e); // Log exception
            }
        }
    }

    /**
     * Reports false both when released and when the player is in a state that throws.
     */
    public boolean isPlaying() {
        if (player == null)
            return false;

        try {
            return player.isPlaying();
        } catch (IllegalStateException e) {
            ULog.e(TAG, "Error calling player.isPlaying()", e); // Log exception
        }
        return false;
    }


    /**
     * The listener gets start and pause on the main thread and progress from run on this view's
     * message queue.
     */
    public void setStatusListener(IjkMediaPlayerView.StatusListener listener) {
        st_listener = listener;
    }

    /**
     * Each pass reports and reposts itself one second later. A null listener or player, a state
     * error, or a duration of zero or less ends the loop, and only start or onPrepared restarts
     * it.
     */
    @Override
    public void run() {
        removeCallbacks(this);
        if (st_listener != null && player != null) {

            long current = 0;
            long duration = 0;

            try {
                current = player.getCurrentPosition();
                duration = player.getDuration();
            } catch (IllegalStateException e) {
                ULog.e(TAG, "Error accessing player state in run()", e); // Log exception
                return;
            }

            if (duration <= 0) {
                return;
            }
            ULog.d(TAG,"player run hashcode:" + player.hashCode() + "  current position:" + current + " duration:" + duration);
            st_listener.onVideoProgress(current, duration);

            postDelayed(this, 1000);
        }
    }

    /**
     * Without a progress bar every event returns false. Buffering start requests a delayed show
     * unless the bar is already visible, rendering and buffering-end events hide it, and unlisted
     * events return false.
     */
    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
        if (progressBar == null)
            return false;

        boolean show_progress = progressBar.getVisibility() == VISIBLE;
        switch (what) {
            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:           //开始缓冲
                if (!show_progress)
                    showProgress(true);
                break;
            case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:     //视频开始整备
            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:             //缓冲结束
            case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
            case IMediaPlayer.MEDIA_INFO_AUDIO_SEEK_RENDERING_START:
            case IMediaPlayer.MEDIA_INFO_VIDEO_SEEK_RENDERING_START:
                showProgress(false);
                return true;
            default:
                return false;
        }
        return true;
    }

    /**
     * Any error pauses playback, which marks the view paused and notifies the listener, hides the
     * bar and returns true to mark the error handled.
     */
    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
        pause();
        showProgress(false);
        ULog.e(TAG, "Player onError: framework_err=" + what + ", impl_err=" + extra);
        return true;
    }
}
