/*
 * Plays a URL through IjkMediaPlayer onto a GL texture view and reports playback progress to a
 * listener. Player work is registered as named tasks in onViewCreated and triggered through
 * runTask, so setUrl, start, pause and stop only queue work by key. When the TextureView's surface
 * appears, a VideoTextureRenderer is built; once it hands back its own SurfaceTexture, that
 * becomes the player's output surface and the player is created if a URL is set. A Handler loop
 * re-posts a progress message every three seconds while playing, and completion, errors, info and
 * prepared events from the player feed back into the renderer, the retry logic and the listener.
 */
package gallavia.gles.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import com.gallavia.gles.GLTextureView;
import com.gallavia.gles.Itf;
import com.gallavia.gles.renders.VideoTextureRenderer;

import java.io.IOException;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Acts as its own SurfaceTextureListener, so the surface callbacks below drive creation of the
 * renderer and, through it, of the player.
 */
public class IjkMediaPlayerView extends GLTextureView<VideoTextureRenderer> implements TextureView.SurfaceTextureListener {
    static final String TAG = "IjkMediaPlayerView";
    static final String TASK_ASSIGN_SIZE = "assign_size";
    static final String TASK_CREATE_IF_NOT_EXISTS = "create_if_not_exists";
    static final String TASK_CREATE = "create";
    static final String TASK_START = "start";
    static final String TASK_STOP = "stop";
    static final String TASK_PAUSE = "pause";
    private Handler myHandler;
    protected IjkMediaPlayer ijkMediaPlayer;
    /**
     * Start offset in milliseconds, applied once in onPrepared and then reset to 0.
     */
    protected long seekAtStart = 0;
    private String url;
    /**
     * Bitmap held until a renderer exists; onSurfaceTextureAvailable hands it over and
     * setBitmapIfNeeded clears it.
     */
    private Bitmap bitmap;
    private StatusListener statusListener;
    /**
     * Count of recreations after player errors; setUrl resets it, so each URL gets up to five
     * retries.
     */
    private int retryCount;
    /**
     * Delay in milliseconds between progress callbacks, also used as the first delay after start
     * or prepare.
     */
    private final int mTimeThreshold = 3000;
    private IjkListener ijkListener = new IjkListener();
    public final static int MESSAGE_PROGRESS = 1;
    public final static int MESSAGE_PLAY_COMPLETE = 2;

    public IjkMediaPlayerView(Context context) {
        super(context);
        // Handler() binds to the looper of the thread that constructs the view; MESSAGE_PROGRESS
        // re-posts itself after each report, forming a loop that only removeMessages stops.
        myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MESSAGE_PROGRESS) {
                    notifyProgress();

                    sendEmptyMessageDelayed(MESSAGE_PROGRESS, mTimeThreshold);
                } else if (msg.what == MESSAGE_PLAY_COMPLETE) {
                    notifyPlayComplete();
                }
            }
        };
    }

    public IjkMediaPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MESSAGE_PROGRESS) {
                    notifyProgress();

                    sendEmptyMessageDelayed(MESSAGE_PROGRESS, mTimeThreshold);
                } else if (msg.what == MESSAGE_PLAY_COMPLETE) {
                    notifyPlayComplete();
                }
            }
        };
    }

    public IjkMediaPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MESSAGE_PROGRESS) {
                    notifyProgress();

                    sendEmptyMessageDelayed(MESSAGE_PROGRESS, mTimeThreshold);
                } else if (msg.what == MESSAGE_PLAY_COMPLETE) {
                    notifyPlayComplete();
                }
            }
        };
    }

    public void setStatusListener(StatusListener statusListener) {
        this.statusListener = statusListener;
    }

    private void notifyPlayComplete() {
        if (statusListener != null) {
            if (ijkMediaPlayer != null) {
                // Reporting duration as both position and total lets a listener show the bar as
                // full before the completion callback.
                statusListener.onVideoProgress(ijkMediaPlayer.getDuration(), ijkMediaPlayer.getDuration());
                statusListener.onVideoPlayComplete();
            }
        }
    }

    private void notifyProgress() {
        try {
            if (statusListener != null) {
                if (ijkMediaPlayer != null) {
                    long current = ijkMediaPlayer.getCurrentPosition();
                    long ntotal = ijkMediaPlayer.getDuration();
                    // Duration is 0 or less before the player is prepared, so no progress is
                    // reported then; the handler still re-posts, so reporting resumes once a
                    // duration is known.
                    if (ntotal <= 0) {
                        return;
                    }

                    statusListener.onVideoProgress(current, ntotal);
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onViewCreated(Context context, Map<String, Runnable> tasks) {
        super.onViewCreated(context, tasks);
        // Runs after the renderer supplies a surface: an existing player is just moved to the new
        // surface, otherwise a player is built only if a URL was set earlier.
        tasks.put(TASK_CREATE_IF_NOT_EXISTS, new Runnable() {

            @Override
            public void run() {
                LogD("TASK_CREATE_IF_NOT_EXISTS");
                if (ijkMediaPlayer != null) {
                    ijkMediaPlayer.setSurface(getSurface());
                    return;
                }
                releasePlayer();
                if (!TextUtils.isEmpty(getUrl())) {
                    createIjkPlayer(getUrl(), getSurface());
                }
            }
        });


        // Always discards the current player and builds a new one for the current URL; used by
        // setUrl and by the error retry.
        tasks.put(TASK_CREATE, new Runnable() {

            @Override
            public void run() {
                LogD("TASK_CREATE");

                releasePlayer();
                if (!TextUtils.isEmpty(getUrl())) {
                    createIjkPlayer(getUrl(), getSurface());
                }
            }
        });

        tasks.put(TASK_START, new Runnable() {

            @Override
            public void run() {

                // The isPlaying guard keeps a second start on a playing player from being issued;
                // the progress loop is cleared first and then re-armed so repeated starts never
                // run two loops.
                if (ijkMediaPlayer != null && !ijkMediaPlayer.isPlaying()) {
                    ijkMediaPlayer.start();
                }

                myHandler.removeMessages(MESSAGE_PROGRESS);
                myHandler.sendEmptyMessageDelayed(MESSAGE_PROGRESS, mTimeThreshold);

            }
        });
        tasks.put(TASK_PAUSE, new Runnable() {

            @Override
            public void run() {
                if (ijkMediaPlayer != null && ijkMediaPlayer.isPlaying()) {
                    ijkMediaPlayer.pause();
                }
                VideoTextureRenderer renderer = getRenderer();
                if (renderer != null) {
                    // Invalidating redraws the renderer so the paused frame stays on screen.
                    renderer.invalidate();
                }
                myHandler.removeMessages(MESSAGE_PROGRESS);
            }
        });
        tasks.put(TASK_STOP, new Runnable() {

            @Override
            public void run() {
                // Clearing both message kinds stops any pending progress or completion callback
                // from reaching the listener after the player is gone.
                releasePlayer();
                myHandler.removeMessages(MESSAGE_PROGRESS);
                myHandler.removeMessages(MESSAGE_PLAY_COMPLETE);
            }
        });
        // Copies the player's video dimensions into the renderer; run after the renderer is
        // created or gets a new surface.
        tasks.put(TASK_ASSIGN_SIZE, new Runnable() {
            @Override
            public void run() {
                if (ijkMediaPlayer != null && getRenderer() != null) {
                    getRenderer().setVideoSize(ijkMediaPlayer.getVideoWidth(), ijkMediaPlayer.getVideoHeight());
                }
            }
        });
    }

    @Override
    protected void onViewDestroyed() {
        // Stopping before the base class tears down releases the player while the task machinery
        // still exists.
        stop();
        super.onViewDestroyed();
    }

    /**
     * Synchronized so two creations cannot interleave. The old player is released before the new
     * one is set up, so if setDataSource throws IOException both are gone and ijkMediaPlayer stays
     * null.
     */
    protected synchronized void createIjkPlayer(String url, Surface surface) {
        IjkMediaPlayer player = new IjkMediaPlayer();
        try {
            releasePlayer();
            // The subclass hook sees the new player before its data source is set and may return a
            // different URL.
            player.setDataSource(onIjkMediaPlayerPreparingUrl(player, url));

            player.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
                    Log.e(TAG, "onVideoSizeChanged width=" + width + ", height=" + height + " " + sar_num + "/" + sar_den);
                }
            });
            player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer iMediaPlayer) {
                    // Completion ends the progress loop and posts the complete message, which
                    // reports the full duration and then calls onVideoPlayComplete.
                    myHandler.removeMessages(MESSAGE_PROGRESS);
                    myHandler.sendEmptyMessage(MESSAGE_PLAY_COMPLETE);
                }
            });
            player.setOnErrorListener(ijkListener);
            player.setOnInfoListener(ijkListener);
            player.setOnPreparedListener(ijkListener);
            player.prepareAsync();
            player.setSurface(surface);

            ijkMediaPlayer = player;

            // Posted to the main looper so onVideoStart reaches the listener on the UI thread
            // whatever thread created the player.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (statusListener != null) {
                        statusListener.onVideoStart();
                    }
                    myHandler.removeMessages(MESSAGE_PROGRESS);
                    myHandler.sendEmptyMessageDelayed(MESSAGE_PROGRESS, mTimeThreshold);
                }
            });

        } catch (IOException e) {
            player.release();
        }
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url, long seekAtStart) {
        this.seekAtStart = seekAtStart;
        setUrl(url);
    }

    /**
     * Any previous start offset set by the two-argument overload stays in seekAtStart. Without a
     * renderer nothing is created here; the player is built later when the renderer's surface
     * arrives and TASK_CREATE_IF_NOT_EXISTS runs.
     */
    public void setUrl(String url) {
        this.url = url;
        retryCount = 0;
        VideoTextureRenderer renderer = getRenderer();
        releaseSurface();

        if (renderer != null) {
            // The renderer is cleared and its video size zeroed so the new video's size, set on
            // rendering start, replaces the old one.
            renderer.clear();
            renderer.reset();
            renderer.setVideoSize(0, 0);
            runTask(TASK_CREATE);
        }
    }

    /**
     * Without a renderer the bitmap is only stored; with one it is passed on at once and the
     * stored copy dropped.
     */
    public void setBitmapIfNeeded(Bitmap bitmap) {
        this.bitmap = bitmap;
        VideoTextureRenderer renderer = getRenderer();
        if (renderer != null) {
            renderer.setBitmapIfNeeded(bitmap);
            this.bitmap = null;
        }
    }

    public void setHighlight(float highlight) {
        VideoTextureRenderer renderer = getRenderer();
        if (renderer != null) {
            renderer.setHighlight(highlight);
        }
    }

    public void setBackgroundHighlight(float bgHighlight){
        VideoTextureRenderer renderer = getRenderer();
        if (renderer != null) {
            renderer.setBackgroundHighlight(bgHighlight);
        }
    }


    /**
     * The listener hears onVideoPause right away, even if no player exists or the task has not yet
     * run.
     */
    public void pause() {
        runTask(TASK_PAUSE);
        if (statusListener != null) {
            statusListener.onVideoPause();
        }
    }

    public boolean isPlaying() {
        if (ijkMediaPlayer != null) {
            return ijkMediaPlayer.isPlaying();
        }

        return false;

    }

    public boolean isComplete() {
        if (ijkMediaPlayer != null) {
            ijkMediaPlayer.isPlaying();
        }

        return false;
    }

    public void stop() {
        runTask(TASK_STOP);
    }

    /**
     * onVideoStart is reported at once, whether or not a player exists yet.
     */
    public void start() {
        runTask(TASK_START);
        if (statusListener != null) {
            statusListener.onVideoStart();
        }
    }

    /**
     * Position in milliseconds, or 0 when no player exists.
     */
    protected long getCurrentPosition() {
        return ijkMediaPlayer != null ? ijkMediaPlayer.getCurrentPosition() :  0;
    }

    /**
     * Takes effect only if a renderer already exists at call time. Each renderer callback is
     * re-posted to the main looper before the caller's listener runs.
     */
    public void setOnAspectChangedListener(final Itf.OnAspectChangedListener onAspectChangedListener) {

        VideoTextureRenderer renderer = getRenderer();
        if (renderer != null) {
            renderer.setOnAspectChangedListener(new Itf.OnAspectChangedListener() {
                @Override
                public void onChanged(float left, float top, float right, float bottom) {

                    if (onAspectChangedListener != null) {

                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                onAspectChangedListener.onChanged(left, top, right, bottom);
                            }
                        });
                    }
                }
            });
        }

    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        LogD("onSurfaceTextureAvailable width=" + width + ", height=" + height + " surface=" + surface);
        VideoTextureRenderer renderer = getRenderer();

        if (renderer == null) {

            // The consumer receives the renderer's own SurfaceTexture; wrapping it in a Surface
            // and running TASK_CREATE_IF_NOT_EXISTS on the main looper connects the player's
            // output to the renderer.
            renderer = new VideoTextureRenderer(surface, width, height, new VideoTextureRenderer.Consumer() {
                @Override
                public void onSurfaceAvailable(final SurfaceTexture surfaceTexture) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            setSurface(new Surface(surfaceTexture));
                            runTask(TASK_CREATE_IF_NOT_EXISTS);
                        }
                    });
                }
            });

            setRenderer(renderer);
            renderer.start();
        } else {
            // On later surface events the existing renderer is moved to the new SurfaceTexture
            // instead of being rebuilt, so the player keeps running.
            renderer.setSurface(surface);
        }

        runTask(TASK_ASSIGN_SIZE);

        // Replays any bitmap given before a renderer existed.
        setBitmapIfNeeded(bitmap);

        renderer.invalidate();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        LogD("onSurfaceTextureSizeChanged width=" + width + ", height=" + height);

        VideoTextureRenderer renderer = getRenderer();
        if (renderer != null) {
            renderer.setSize(width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        LogD("onSurfaceTextureDestroyed");
        VideoTextureRenderer renderer = getRenderer();
        if (renderer != null) {
            // Detaching the renderer stops drawing into the destroyed surface; returning true
            // tells TextureView no further rendering will use this SurfaceTexture.
            renderer.setSurface(null);
        }
        return true;
    }

    public void requestUpdate() {
        VideoTextureRenderer renderer = getRenderer();
        if (renderer != null) {
            renderer.invalidate();
        }
    }

    /**
     * The surface is detached before stop and release so the native player stops writing to it;
     * nulling the field makes later calls no-ops.
     */
    private void releasePlayer() {
        if (ijkMediaPlayer != null) {
            ijkMediaPlayer.setSurface(null);
            ijkMediaPlayer.stop();
            ijkMediaPlayer.release();
            ijkMediaPlayer = null;
        }
    }

    public void LogD(String log) {
        Log.d(TAG, log);
    }

    /**
     * One object serves as error, info and prepared listener for every player this view creates.
     */
    private class IjkListener implements IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener {

        @Override
        public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
            // Five retries per URL: after the fifth error retryCount is 5, so a sixth error
            // returns without rebuilding the player.
            if (retryCount >= 5) {
                return false;
            }

            retryCount += 1;

            LogD("onError RetryCount = " + retryCount);

            // Rebuilds the player for the same URL through the create task; seekAtStart is already
            // 0 after the first prepare, so a retry plays from the start.
            runTask("create");
            return false;
        }

        @Override
        public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
            VideoTextureRenderer renderer = getRenderer();

            switch (what) {

                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    LogD("MEDIA_INFO_VIDEO_RENDERING_START: videoWidth=" + iMediaPlayer.getVideoWidth() + ", videoHeight=" + iMediaPlayer.getVideoHeight());

                    if (renderer != null) {
                        // The video size is taken once frames actually render, when the decoder
                        // reports real dimensions.
                        renderer.setVideoSize(iMediaPlayer.getVideoWidth(), iMediaPlayer.getVideoHeight());
                    }

                    break;

                case IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED:

                    LogD("MEDIA_INFO_VIDEO_ROTATION_CHANGED: " + extra);
                    if (renderer != null) {
                        // For this event extra carries the rotation in degrees, which the renderer
                        // applies.
                        renderer.setRotateDegree(extra);
                    }
                    break;

                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    LogD("MEDIA_INFO_BUFFERING_START:");
                    break;

                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    LogD("MEDIA_INFO_BUFFERING_END:");
                    break;

                case IMediaPlayer.MEDIA_INFO_NETWORK_BANDWIDTH:
                    LogD("MEDIA_INFO_NETWORK_BANDWIDTH: " + extra);
                    break;

                case IMediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                    LogD("MEDIA_INFO_BAD_INTERLEAVING:");
                    break;

                case IMediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                    LogD("MEDIA_INFO_NOT_SEEKABLE:");
                    break;

                case IMediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                    LogD("MEDIA_INFO_METADATA_UPDATE:");
                    break;
                case IMediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
                    LogD("MEDIA_INFO_UNSUPPORTED_SUBTITLE:");
                    break;

                case IMediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
                    LogD("MEDIA_INFO_SUBTITLE_TIMED_OUT:");
                    break;

                case IMediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                    LogD("MEDIA_INFO_VIDEO_TRACK_LAGGING:");
                    break;

                case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                    LogD("MEDIA_INFO_AUDIO_RENDERING_START:");
                    break;
            }
            return true;
        }

        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
            // The offset is consumed so a later prepare of the same view does not seek again.
            if (seekAtStart > 0) {
                iMediaPlayer.seekTo(seekAtStart);
                seekAtStart = 0;
            }

            // Subclasses that return false from isAutoStart get a prepared but paused player;
            // otherwise the progress loop is re-armed.
            if (!isAutoStart()) {
                iMediaPlayer.pause();
            } else {
                myHandler.removeMessages(MESSAGE_PROGRESS);
                myHandler.sendEmptyMessageDelayed(MESSAGE_PROGRESS, mTimeThreshold);
            }
        }
    }


    /**
     * seekTo只能用0 - 1之间的小数，代表位于视频的进度
     *
     * @param process
     */
    public void seekTo(float process) {
        if (ijkMediaPlayer != null) {
            // Fraction times duration in milliseconds: a 60000 ms video with 0.25 seeks to 15000
            // ms. With no duration known yet the product is 0.
            ijkMediaPlayer.seekTo((long) (ijkMediaPlayer.getDuration() * process));
        }
    }

    /**
     * Subclasses override this to keep a newly prepared player paused.
     */
    protected boolean isAutoStart() {
        return true;
    }

    /**
     * Hook run before setDataSource; the default returns the URL unchanged.
     */
    protected String onIjkMediaPlayerPreparingUrl(IjkMediaPlayer player, String oldUrl) {
        return oldUrl;
    }


    /**
     * Callbacks from the progress loop, completion and the public start and pause methods.
     * Positions passed to onVideoProgress are in milliseconds.
     */
    public interface StatusListener {

        void onVideoStart();

        void onVideoProgress(final long current, final long duration);

        void onVideoPause();

        void onVideoPlayComplete();
    }
}
