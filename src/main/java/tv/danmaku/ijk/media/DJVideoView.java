/*
 * A video view that sets decoder, audio and cache options before each preparation, tracks how much
 * of the video has actually been played, and shows a cover bitmap loaded by Glide. The statistics
 * task is registered in onViewCreated and restarted by setUrl. Through runTask it re-queues itself
 * with a delay of 1000 and sums forward progress until stop cancels it. Completion reaches the
 * listener set through setOnCompletionListener by way of the status listener, and playback starts
 * automatically.
 */
package tv.danmaku.ijk.media;

import gallavia.gles.views.IjkMediaPlayerView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.utils.CommonUtil;

import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class DJVideoView extends IjkMediaPlayerView {
    public interface OnTapListener {
        public void onTap();

        public void onUpSlide();

        public void onSlide();

        public void onVideoSizeChange(int width, int height);
    }

    static final String TASK_STATISTICS = "statistic";

    private boolean acdc = false;
    private String debugString = "Default";
    private boolean quite = false;
    private boolean isLoop = true;

    private long playedTime = 0;
    private long lastPosition = 0;

    private String imageUrl;

    private boolean isSoftDecode = false;
    static final String TAG = "DJVideoView";

    private long lastTime = 0;

    public void setAcdc(boolean mUseAc3) {
        this.acdc = mUseAc3;
    }

    public void setDebugString(String debugString) {
        this.debugString = debugString;
    }

    public void setQuite(boolean quite) {
        this.quite = quite;
    }

    public void setLoop(boolean loop) { isLoop = loop;}

    public void setSoftDecode(boolean isSoftDecode) {this.isSoftDecode= isSoftDecode;}

    public DJVideoView(Context context) {
        this(context, null);
    }

    public DJVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DJVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onViewCreated(Context context, Map<String, Runnable> beforePlayTasks) {
        super.onViewCreated(context, beforePlayTasks);
        // Counts only forward movement. With lastPosition 3000 and a new position of 4000, 1000 is
        // added. After a seek back to 500, nothing is added and 500 becomes the new baseline, so a
        // section played again is counted again as it plays forward.
        beforePlayTasks.put(TASK_STATISTICS, new Runnable() {
            @Override
            public void run() {
                long pos = getCurrentPosition();
                if (pos > lastPosition) {
                    playedTime += (pos - lastPosition);
                }
                lastPosition = pos;
                runTask(TASK_STATISTICS, 1000);
            }
        });

        setStatusListener(new StatusListener() {
            @Override
            public void onVideoPause() {

            }

            @Override
            public void onVideoStart() {

            }

            @Override
            public void onVideoProgress(long progress, long duration) {

            }

            @Override
            public void onVideoPlayComplete() {
                // The completion listener receives null instead of a player instance.
                if (completeListener != null) {
                    completeListener.onCompletion(null);
                }
            }
        });
    }

    public void onDestroy() {
        destroy();
    }

    public long getPlayedTime() {
        return playedTime;
    }

    @Override
    public void setUrl(String url) {
        // The counters are cleared before the statistics task restarts, so time played on the
        // previous URL is not carried over.
        super.setUrl(url);
        playedTime = 0;
        lastPosition = 0;
        runTask(TASK_STATISTICS, 1000);
    }

    @Override
    public void stop() {
        super.stop();
        stopTask(TASK_STATISTICS);
    }

    @Override
    protected String onIjkMediaPlayerPreparingUrl(IjkMediaPlayer mediaPlayer, String localURL) {
        // The returned source is also the input from which both the cache file path and the cache
        // map path are derived below.
        String filePath = CommonUtil.getVideoPlayDataSource(localURL);
        IjkMediaPlayer.native_setLogLevel(4);

        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", 1024 * 1024);

        // The value 1 for mediacodec asks for hardware decoding unless soft decoding was
        // requested. The value 1 for "an" below drops the audio stream when quite is set.
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", isSoftDecode ? 0 : 1);

        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "an", quite? 1 : 0);

        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "cache_file_path", CommonUtil.getVideoCachePath(filePath));
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "cache_map_path", CommonUtil.getVideoMapCachePath(filePath));
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "auto_save_map", 1);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "parse_cache_map", 1);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reconnect", 1);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "timeout", 5000000);

        // seekAtStart applies once: it is cleared after use, so a later preparation starts from
        // the beginning.
        if (seekAtStart > 0) {
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "seek-at-start", seekAtStart);
            seekAtStart = 0;
        }
        return filePath;
    }

    public void setImageUrl(String imageUrl) {
        // Passing the current non-null URL again does nothing, and null clears the stored URL
        // without loading anything. The bitmap reaches setBitmapIfNeeded only after Glide finishes
        // loading it.
        if (imageUrl != null && imageUrl.equals(this.imageUrl)) return;
        this.imageUrl = imageUrl;
        if (this.imageUrl == null) return;

        GlideApp.with(this).asBitmap().load(imageUrl)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        setBitmapIfNeeded(resource);
                    }
                });
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        // Throttles requestUpdate to once per 500 ms. With updates at T, T+300 and T+600, only T
        // and T+600 get through. A lastTime of 0 means no update has passed yet.
        if (lastTime > 0 && (System.currentTimeMillis() - lastTime) < 500) {
            return;
        }
        lastTime = System.currentTimeMillis();
        requestUpdate();
    }

    private IMediaPlayer.OnCompletionListener completeListener;

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        completeListener = l;
    }

    @Override
    protected boolean isAutoStart() {
        return true;
    }
}
