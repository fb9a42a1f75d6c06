/*
 * Wraps an IjkVideoView2 in a FrameLayout for silent, cached playback of one URL. Construction
 * loads the native libraries and inflates the layout. It also forwards completion events to a
 * listener that can be swapped later, and installs an option hook that configures each
 * IjkMediaPlayer. play() converts the stored URL through CommonUtil and starts it. The hook
 * repeats the same conversion to name the cache files, so setUrl must come before play().
 */
package tv.danmaku.ijk.media;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import cn.symetix.gallavia.R;

import com.garretra.kshare.utils.CommonUtil;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class TjIjkPlayer extends FrameLayout {
    private IjkVideoView2 ijkVideoView;
    private IMediaPlayer.OnCompletionListener completeListener;
    private View view;
    private String url;
    /**
     * False when loading the native libraries throws; play() then does nothing.
     */
    private boolean playerSupport;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void start() {
        ijkVideoView.start();
    }

    public void pause() {
        ijkVideoView.pause();
    }

    public void stop() {
        ijkVideoView.stopPlayback();
    }

    public TjIjkPlayer(Context context) {
        super(context);
        initVideoView(context);
    }

    public TjIjkPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVideoView(context);
    }

    public TjIjkPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initVideoView(context);
    }

    private void initVideoView(Context context) {
        try {
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
            playerSupport = true;
        } catch (Throwable e) {
            Log.e("LttPlayer", "loadLibraries error", e);
        }

        view = LayoutInflater.from(context).inflate(R.layout.layout_ijkvideoview, this);
        ijkVideoView = (IjkVideoView2) view.findViewById(R.id.ijkVideoView);
        ijkVideoView.getmImageView().setAlpha(0.0f);

        // Registered once here, it reads completeListener at each completion.
        // setOnCompletionListener can therefore replace or clear the target at any time, and a
        // null target drops the event.
        ijkVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                if (completeListener != null){
                    completeListener.onCompletion(mp);
                }
            }
        });
        // Only an IjkMediaPlayer receives these options. They cap the buffer at 1024*1024 =
        // 1,048,576 bytes and ask for MediaCodec hardware decoding. They also set the player
        // option an, which disables audio, and turn on reconnect with a timeout of 5,000,000
        // (ffmpeg reads this in microseconds, so 5 seconds).
        ijkVideoView.setAdditionalOption(new IjkVideoView.AdditionalOption() {
            @Override
            public void addOption(IMediaPlayer mp) {
                if (mp instanceof IjkMediaPlayer) {
                    // url is read when the hook runs, so it must still hold the address that
                    // play() converted; otherwise the cache and map files are keyed to a different
                    // stream.
                    String playUrl = CommonUtil.getVideoPlayDataSource(url);
                    IjkMediaPlayer vlcMpl = (IjkMediaPlayer) mp;
                    vlcMpl.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", 1024 * 1024);
                    vlcMpl.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
                    vlcMpl.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "an",1);
                    vlcMpl.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "cache_file_path", CommonUtil.getVideoCachePath(playUrl));
                    vlcMpl.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "cache_map_path", CommonUtil.getVideoMapCachePath(playUrl));
                    vlcMpl.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "parse_cache_map", 1);
                    vlcMpl.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "auto_save_map", 1);
                    vlcMpl.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reconnect", 1);
                    vlcMpl.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "timeout", 5000000);
                }
            }
        });
    }

    public void onDestroy() {
        ijkVideoView.stopPlayback();
        ijkVideoView.setOnInfoListener(null);
    }


    public void play() {
        // A null or empty URL leaves any current playback untouched.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (playerSupport) {
            // Stops the previous stream first so that a repeated play() reopens the converted URL.
            ijkVideoView.stopPlayback();
            ijkVideoView.setVideoPath(CommonUtil.getVideoPlayDataSource(url));
            ijkVideoView.play();
        }
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        this.completeListener = listener;
    }
}
