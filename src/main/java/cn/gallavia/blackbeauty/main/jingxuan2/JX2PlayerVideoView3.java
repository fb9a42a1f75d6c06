/*
 * A TextureView that plays one URL on a looping IjkMediaPlayer. It draws into a Surface built from
 * its own SurfaceTexture, shows a loading ProgressBar while buffering, reports progress to a
 * status listener about once a second, and resizes itself to the video's aspect ratio. Every
 * constructor creates the player through init(). setUrl() then resets the player, applies options,
 * and prepares it asynchronously. The prepared callback attaches the surface and either starts or
 * pauses, depending on the shared is_pause flag. The view itself is the Runnable behind the
 * progress tick, and start(), pause(), stop() and release() schedule or cancel it.
 */
package cn.gallavia.blackbeauty.main.jingxuan2;

import gallavia.gles.views.IjkMediaPlayerView;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import cn.symetix.gallavia.ui.UIUtils;

import com.garretra.kshare.utils.Constants;
import com.garretra.kshare.utils.ULog;

import tv.danmaku.ijk.media.IJKCacheUtil;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class JX2PlayerVideoView3 extends TextureView implements Runnable,
        IMediaPlayer.OnVideoSizeChangedListener,
        IMediaPlayer.OnInfoListener, IMediaPlayer.OnErrorListener, TextureView.SurfaceTextureListener {
    public static final String TAG = JX2PlayerFragment.TAG;

    /**
     * Created by init() in every constructor and set to null only by release(); most public
     * methods return early once it is null.
     */
    protected IjkMediaPlayer player;

    private ProgressBar progressBar;

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        setPlayerSurface(null);
        // Returning true lets the view release the SurfaceTexture; the surface is
        // detached first so the player stops drawing into it.
        return true;
    }

    /**
     * The Surface that wraps the current SurfaceTexture; this view owns it and releases it when it
     * is replaced.
     */
    private Surface surface;

    /**
     * The new Surface is built and handed to the player before the old one is released, so the
     * player is never left holding a released surface. A null texture just detaches and releases
     * the current one.
     */
    private void setPlayerSurface(SurfaceTexture texture) {
        Surface old = surface;
        surface = texture != null ? new Surface(texture) : null;
        if (player != null) {
            player.setSurface(surface);
        }
        if (old != null) {
            old.release();
        }
    }


    private IjkMediaPlayerView.StatusListener st_listener;

    /**
     * Always true, so setPlayerOption applies the cache options on every setUrl.
     */
    private final boolean ENABLE_CACHE = true;

    /**
     * 根据进度条的tag显示或隐藏进度条的任务
     */
    private final Runnable progress_checker = new Runnable() {
        // Runs two seconds after showProgress(true) and shows the bar only if the tag still says
        // true. A missing or non-Boolean tag lands in the catch, which hides the bar.
        @Override
        public void run() {
            if(progressBar == null){
                return;
            }
            try {
                progressBar.removeCallbacks(this);
                boolean show = (Boolean) progressBar.getTag();
                progressBar.setVisibility(show ? VISIBLE : GONE);
            } catch(Exception e) {
                progressBar.setVisibility(GONE);
            }
        }
    };

    private final int TIME_THRESHOLD = 1000;

    /**
     * The tag holds the last requested state, so repeated requests are ignored. Each change hides
     * the bar at once and, for show, schedules the check. For example, BUFFERING_START at 0 s
     * followed by BUFFERING_END at 1.5 s removes the pending check, so the spinner never appears.
     */
    protected void showProgress(boolean show) {
        if(progressBar == null){
            return;
        }
        UIUtils.runInMain(()->{
            if(show == (Boolean)progressBar.getTag()) return;
            progressBar.setTag(show);
            progressBar.removeCallbacks(progress_checker);
            progressBar.setVisibility(GONE);
            if(show) {
                progressBar.postDelayed(progress_checker, 2000L);
            }
        });
    }

    public void setProgressBar(ProgressBar progressBar) {
        // Gives the tag a Boolean value so the casts in showProgress and progress_checker have
        // something to read; an existing tag is left as it is.
        if(progressBar.getTag() == null) {
            progressBar.setTag(false);
            progressBar.setVisibility(GONE);
        }
        this.progressBar = progressBar;
    }
    /**
     * 设置播放器的各种选项
     * @param path
     */
    private void setPlayerOption(String path) {
        // setUrl calls this after reset() and before setDataSource(), so the options apply to the
        // source being prepared.
        IjkMediaPlayer player = this.player;
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);//开启硬解码
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 1);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 0);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,"opensles", 0);
        boolean extra_frame_anti_flicker = TextUtils.isEmpty("");
        if(extra_frame_anti_flicker) player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
        else player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", "");
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);//跳帧
        // Playback does not begin on its own when prepared; onPrepared decides between start and
        // pause using is_pause.
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reconnect", 1);//断线重连
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 0);//跳环路滤波

        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 1);//开启缓冲
        // 1024 * 1024 * 1.2 = 1258291.2, which the cast truncates to 1258291 bytes.
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", (long) (1024 * 1024 * 1.2));/*设置最大缓冲空间*/
        // 1024 * 40 = 40960 bytes of stream are probed.
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 1024 * 40);/*分析码流长度*/

        if(ENABLE_CACHE) {
            // IJKCacheUtil derives both paths from the URL, so each URL gets its own cache and map
            // files.
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "cache_file_path", IJKCacheUtil.getVideoCachePath(path));
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "cache_map_path", IJKCacheUtil.getVideoMapCachePath(path));
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "auto_save_map", 1);
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "parse_cache_map", 1);
        }
    }

    protected void init() {
        // Created in the constructor so the player exists before setUrl; the surface is attached
        // later from the texture callbacks or from onPrepared.
        player = new IjkMediaPlayer();
        IjkMediaPlayer.native_setLogLevel(4);
        player.setOnInfoListener(this);//加载中
        player.setOnErrorListener(this);//播放错误

        ULog.d(TAG, "===========================player hashcode:"+ player.hashCode()+ "===================================");
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // After release() the player is null, so there is nothing to attach the surface to.
        if (player == null){
            return;
        }
        setPlayerSurface(surface);
    }

    public JX2PlayerVideoView3(Context context) {
        super(context);
        init();
    }

    public JX2PlayerVideoView3(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public JX2PlayerVideoView3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Exceptions from reset, setDataSource or prepareAsync are only logged, leaving the player
     * unprepared.
     */
    public void setUrl(String url) {
        if(player == null) {
            return;
        }
        try {
            player.reset();
            setPlayerOption(url);
            // The player is given the data source from the cache utility rather than the raw URL.
            String dataSource = IJKCacheUtil.getIJKPlayerCachePlayDataSource(url);
            player.setDataSource(dataSource);
            player.setLooping(true);
            player.setOnVideoSizeChangedListener(this);
            player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer mp){
                    //播放器准备完成后重新设置 surface，未暂停时开始播放
                    SurfaceTexture surfaceTexture = getSurfaceTexture();
                    if(surfaceTexture != null) {
                        setPlayerSurface(surfaceTexture);
                    }

                    if (!is_pause) {
                        start();
                        // start() has already queued a tick in one second. run() removes pending
                        // copies first, so this extra post still leaves one tick chain.
                        post(JX2PlayerVideoView3.this);
                    } else {
                        player.pause();
                    }
                }
            });
            ULog.d(TAG, "prepare for url " + dataSource);
            player.prepareAsync();
            // TextureView does not report an already-available texture to a newly set listener,
            // which is why onPrepared also attaches getSurfaceTexture() itself.
            setSurfaceTextureListener(this);
        } catch (Exception e) {
            ULog.e(TAG, "", e);
        }

    }
    /**
     * start() sets it to false, while stop(), pause() and release() set it to true. onPrepared
     * reads it to decide whether playback should begin.
     */
    private boolean is_pause = false;

    public void start() {
        // The flag is cleared even when the player is null, so a later onPrepared would still
        // start playback.
        is_pause = false;
        if(player == null) {
            return;
        }
        player.start();
        UIUtils.runInMain(()->{
            if(st_listener != null) {
                st_listener.onVideoStart();
            }
        });
        showProgress(false);
        postDelayed(this, 1000);
        ULog.d(TAG, "**************************player start hashcode:"+ player.hashCode()+ "************************");
        ULog.d(TAG, "player current position:" + player.getCurrentPosition()+" duration:"+ player.getDuration());
    }

    public void stop() {
        is_pause = true;
        // Cancels the pending progress tick so no progress is reported after stopping.
        removeCallbacks(this);
        if(player != null) {
            player.stop();
        }
    }

    public void pause() {
        is_pause = true;
        removeCallbacks(this);
        if(player != null) {
            player.pause();
        }
        UIUtils.runInMain(()-> {
            if(st_listener != null) {
                st_listener.onVideoPause();
            }
        });
    }

    /**
     * Errors from the native release are ignored. Clearing the field turns later calls into no-ops
     * and stops the callbacks from touching the player.
     */
    public void release() {
        is_pause = true;
        if(player != null) {
            try {
                player.release();
            }catch(Exception e){}
            player = null;
        }
        removeCallbacks(this);
    }

    public IjkMediaPlayer getPlayer() {
        return player;
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
        if (player == null) {
            return;
        }
        int pw = getWidth();
        // Before layout the width is still zero, so the method retries after one second. The retry
        // passes zeros because the real size is read from the player below.
        if (pw == 0) {
            postDelayed(()->{
                if(player == null) {
                    return;
                }
                onVideoSizeChanged(player, 0, 0, 0, 0);
            }, 1000);
            return;
        }
        int w = player.getVideoWidth();
        int h = player.getVideoHeight();
        if(w == 0 || h == 0) {
            return;
        }
        // Example: a 1080x1920 view and a 1920x1080 video give a height of 1080*1080/1920 = 607
        // with integer division. If is169 accepts the size and 607 < 1920, the height becomes 1920
        // and the width becomes 1920*1920/1080 = 3413.
        boolean is_wideScreen = Constants.is169(w, h);
        int max_height = getHeight();
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();

        lp.width = pw;
        lp.height = (pw * h / w);
        /**宽屏视频按宽度缩放后高度不足时，改为按高度填满*/
        if (is_wideScreen && lp.height < max_height) {
            lp.height = max_height;
            lp.width = (max_height * w / h);

            lp.leftMargin = 0;
        } else if (lp.height > max_height) {
            lp.topMargin = 0;
        }

        setLayoutParams(lp);
    }

    public void seekTo(float time) {
        ULog.out(TAG, "seekTo:"+time);
        if(player != null) {
             // The argument is a fraction of the duration. For example, 0.25 of 200000 ms seeks to
             // 50000 ms.
             player.seekTo((long)(player.getDuration() * time));
        }
    }

    public boolean isPlaying() {
        if(player == null) {
            return false;
        }
        return player.isPlaying();
    }

    public void setStatusListener(IjkMediaPlayerView.StatusListener st_listener) {
        this.st_listener = st_listener;
    }

    @Override
    public void run() {
        // Removing pending copies first keeps a single chain. Ticking stops while no listener is
        // set and resumes only when start() or onPrepared posts it again.
        removeCallbacks(this);
        if(st_listener == null) {
            return;
        }
        this.postDelayed(this, 1000);
        long curTime = player.getCurrentPosition();
        long duration = player.getDuration();
        // An unknown duration skips the report for this tick but the next tick is already
        // scheduled.
        if(duration <= 0) {
            return;
        }
        ULog.d(TAG, "player run hashcode:"+ player.hashCode() + "  current position:" + curTime+" duration:"+ duration);
        st_listener.onVideoProgress(curTime, duration);
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        if(progressBar == null) return false;
        // A bar that is already visible is not requested again on a new BUFFERING_START.
        boolean isLoading = progressBar.getVisibility() == VISIBLE;//do not show loading if not needed
        if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {//开始缓存
            //显示缓存动画
            if (!isLoading)        // not loading
                showProgress(true);
        } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END || what == IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START || what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START || what == IMediaPlayer.MEDIA_INFO_AUDIO_SEEK_RENDERING_START || what == IMediaPlayer.MEDIA_INFO_VIDEO_SEEK_RENDERING_START) {
            //停止缓存动画
            showProgress(false);
        } else {
            // Other info codes are not handled here and are reported as unconsumed.
            return false;
        }
        return true;
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        // pause() cancels the progress tick and notifies the listener; returning true marks the
        // error as handled.
        pause();
        showProgress(false);
        return true;
    }
}
