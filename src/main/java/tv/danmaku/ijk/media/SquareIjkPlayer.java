/*
 * Wraps an IjkVideoView in a square layout with a play/pause status icon and a loading spinner,
 * and keeps those two overlays in step with playback. Construction loads the native player
 * libraries, inflates the layout and registers two callbacks. Info events from the player drive
 * statusChange, and pause/playing callbacks from the video view swap the icon. Callers set a URL
 * and call play(). Tapping the layout toggles pause and resume, and onDestroy detaches the
 * listeners and unbinds the video view's service.
 */
package tv.danmaku.ijk.media;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.symetix.gallavia.R;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class SquareIjkPlayer extends FrameLayout {
    private Context mContext;
    public IjkVideoView ijkVideoView;
    public ImageView iv_audio_play_status;
    /**
     * Read only when the loading state is entered, so turning it off later does not hide a spinner
     * that is already showing.
     */
    boolean show_progress = true;
    private ProgressBar progressBar;
    private View view;
    private String TAG = "SquareIjkPlayer";
    private String url;
    private RelativeLayout square_layout;
    /**
     * Stays false when loading the native libraries throws, which turns play() and continuePlay()
     * into no-ops.
     */
    private boolean playerSupport;
    /**
     * Codes passed to statusChange. Only STATUS_LOADING and STATUS_PLAYING change any view there;
     * the other codes are only stored in status.
     */
    private int STATUS_ERROR = -1;
    private int STATUS_IDLE = 0;
    private int STATUS_LOADING = 1;
    private int STATUS_PLAYING = 2;
    private int STATUS_PAUSE = 3;
    private int status = STATUS_IDLE;

    public void showProgress(boolean value) {
        show_progress = value;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void pause() {
        ijkVideoView.pause();
    }

    public void stop() {
        ijkVideoView.stopPlayback();
    }

    public SquareIjkPlayer(Context context) {
        super(context);
        initVideoView(context);
    }

    public SquareIjkPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVideoView(context);
    }

    public SquareIjkPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initVideoView(context);
    }

    private void initVideoView(Context context) {
        try {
            // Any Throwable, including an UnsatisfiedLinkError from a native library that cannot
            // load, is caught here so the layout still inflates; playerSupport then stays false.
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
            playerSupport = true;
        } catch (Throwable e) {
            Log.e("LttPlayer", "loadLibraries error", e);
        }

        mContext = context;
        // Inflating with this as the root attaches the layout to this FrameLayout, so view is the
        // player itself and the findViewById calls below search its children.
        view = LayoutInflater.from(context).inflate(R.layout.square_ijkplayer, this);
        square_layout = (RelativeLayout) view.findViewById(R.id.square_layout);
        ijkVideoView = (IjkVideoView) view.findViewById(R.id.ijkVideoView);
        iv_audio_play_status = (ImageView) view.findViewById(R.id.iv_audio_play_status);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // Maps player info events to overlay states. Buffering start shows the spinner, while
        // buffering end and the first rendered video or audio frame show the status icon; every
        // other case is only logged. Returning true marks each event as handled.
        ijkVideoView.setOnInfoListener((player, what, extra) -> {
            switch (what) {
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START: {
                    Log.d(TAG, "MEDIA_INFO_BUFFERING_START:");
                    statusChange(STATUS_LOADING);
                    break;
                }
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END: {
                    Log.d(TAG, "MEDIA_INFO_BUFFERING_END:");
                    statusChange(STATUS_PLAYING);
                    break;
                }
                case IMediaPlayer.MEDIA_INFO_NETWORK_BANDWIDTH: {
                    Log.d(TAG, "MEDIA_INFO_NETWORK_BANDWIDTH: " + extra);
                    break;
                }
                case IMediaPlayer.MEDIA_INFO_BAD_INTERLEAVING: {
                    Log.d(TAG, "MEDIA_INFO_BAD_INTERLEAVING:");
                    break;
                }
                case IMediaPlayer.MEDIA_INFO_NOT_SEEKABLE: {
                    Log.d(TAG, "MEDIA_INFO_NOT_SEEKABLE:");
                    break;
                }
                case IMediaPlayer.MEDIA_INFO_METADATA_UPDATE: {
                    Log.d(TAG, "MEDIA_INFO_METADATA_UPDATE:");
                    break;
                }

                case IMediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING: {
                    Log.d(TAG, "MEDIA_INFO_VIDEO_TRACK_LAGGING:");
                    break;
                }
                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START: {
                    Log.d(TAG, "MEDIA_INFO_VIDEO_RENDERING_START:");
                    statusChange(STATUS_PLAYING);
                    break;
                }
                case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START: {
                    Log.d(TAG, "MEDIA_INFO_AUDIO_RENDERING_START:");
                    statusChange(STATUS_PLAYING);
                    break;
                }
                case IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED: {
                    Log.d(TAG, "MEDIA_INFO_VIDEO_ROTATION_CHANGED: " + extra);
                    break;
                }

                case IMediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE: {
                    Log.d(TAG, "MEDIA_INFO_UNSUPPORTED_SUBTITLE:");
                    break;
                }
                case IMediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT: {
                    Log.d(TAG, "MEDIA_INFO_SUBTITLE_TIMED_OUT:");
                    break;
                }
            }
            return true;
        });
        ijkVideoView.setmOnIjkVideoViewStatusListener(new MediaPlayerService.OnIjkVideoViewStatusListener() {
            @Override
            public void pause() {
                // STATUS_PAUSE matches no branch in statusChange, so only the icon swap below
                // changes the screen, and the icon keeps whatever visibility it already had.
                statusChange(STATUS_PAUSE);
                iv_audio_play_status.setImageResource(R.drawable.bb_player_play_circle);
            }

            @Override
            public void playing() {
                // statusChange already picks an icon from isPlaying(); the next line then sets the
                // pause icon whatever isPlaying() returned.
                statusChange(STATUS_PLAYING);
                iv_audio_play_status.setImageResource(R.drawable.bb_player_pause_circle);
            }
        });

        ijkVideoView.getmImageView().setAlpha(0.0f);
        // 点击整个屏幕的时候触发
        square_layout.setOnClickListener(view1 -> {
            doPauseResume();
        });
    }

    /**
     * Toggles on the video view's own isPlaying() rather than on status, so it works even before
     * any info event has arrived.
     */
    private void doPauseResume() {
        if (ijkVideoView.isPlaying()) {
            ijkVideoView.pause();
        } else {
            ijkVideoView.start();
        }
    }


    public void setOnServiceConnectedListener(IjkVideoView.OnServiceConnectedListener l) {
        ijkVideoView.setOnServiceConnectedListener(l);
    }

    /**
     * Worked case: BUFFERING_START calls this with STATUS_LOADING, which hides the icon and shows
     * the spinner if show_progress is true. BUFFERING_END then calls it with STATUS_PLAYING, which
     * shows the icon, picks the pause icon if the view is playing or the play icon if not, and
     * hides the spinner.
     */
    private void statusChange(int newStatus) {
        status = newStatus;
        if (status == STATUS_ERROR) {
        } else if (status == STATUS_LOADING) {//加载中
            iv_audio_play_status.setVisibility(GONE);
            if (show_progress) {
                progressBar.setVisibility(VISIBLE);
            }
        } else if (status == STATUS_PLAYING) {//播放中
            iv_audio_play_status.setVisibility(VISIBLE);
            iv_audio_play_status.setImageResource(ijkVideoView.isPlaying() ? R.drawable.bb_player_pause_circle : R.drawable.bb_player_play_circle);
            progressBar.setVisibility(GONE);
        }
    }

    public void onDestroy() {
        // Playback continues past this call when the video view reports background play as
        // enabled. In either case the two listeners set in initVideoView are cleared and the
        // service is unbound.
        if (!ijkVideoView.isBackgroundPlayEnabled()) {
            ijkVideoView.stopPlayback();
        }
        ijkVideoView.setOnInfoListener(null);
        ijkVideoView.setmOnIjkVideoViewStatusListener(null);
        ijkVideoView.unbindService();
        mContext = null;
    }

    /**
     * Refreshes the overlay to match current playback without starting, stopping or reloading
     * anything: the icon follows isPlaying() and the spinner is hidden.
     */
    public void continuePlay(){
        if (playerSupport) {
            iv_audio_play_status.setImageResource(ijkVideoView.isPlaying() ? R.drawable.bb_player_pause_circle : R.drawable.bb_player_play_circle);
            iv_audio_play_status.setVisibility(VISIBLE);
            progressBar.setVisibility(GONE);
        }
    }


    public void play() {
        // A null or empty URL does nothing and leaves any current playback untouched.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (playerSupport) {
            // Stops the previous stream before the new path is set, so a repeated play() reopens
            // the current url. The icon stays hidden and the spinner shown until an info event
            // moves the state to playing.
            ijkVideoView.stopPlayback();
            iv_audio_play_status.setVisibility(GONE);
            if (show_progress) {
                progressBar.setVisibility(VISIBLE);
            }
            ijkVideoView.setVideoPath(url);
            ijkVideoView.play(true);
        }
    }

    public void setImageView(String imagePath) {
        ijkVideoView.setImageView(imagePath);
    }
}
