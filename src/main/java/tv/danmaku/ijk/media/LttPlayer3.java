/*
 * Wraps an IjkVideoView4 in a FrameLayout with a seek bar, play button, loading spinner, status
 * text and a bottom control bar, and keeps those widgets in step with playback. A main-looper
 * Handler runs three jobs: it polls progress every 500 ms, hides the controls after a timeout, and
 * applies deferred seeks. Info, error and status callbacks from the video view go through
 * statusChange, which records the status and shows or hides widgets. Callers set the url and then
 * call play. onDestroy clears all pending messages, detaches the listeners and unbinds the
 * service.
 */
package tv.danmaku.ijk.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.player.PlayImageView;

import com.garretra.kshare.requestobjs.WeiBo;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class LttPlayer3 extends FrameLayout implements IMediaPlayer.OnPreparedListener {
    protected IjkVideoView4 videoView;
    private ImageView app_video_play;
    private TextView app_video_currentTime, app_video_endTime, app_video_status_text;
    private SeekBar seekBar;

    private RelativeLayout liveBox;
    private LinearLayout video_view_container;
    private RelativeLayout app_video_bottom_box;


    private ProgressBar progressBar;


    private String url;
    private boolean playerSupport;
    /**
     * Possible values of status, from -1 for error to 3 for pause; statusChange assigns them and
     * getStatus exposes them.
     */
    private int STATUS_ERROR = -1;
    private int STATUS_IDLE = 0;
    private int STATUS_LOADING = 1;
    private int STATUS_PLAYING = 2;
    private int STATUS_PAUSE = 3;

    private int status = STATUS_IDLE;
    private Context context;
    private PlayerStateListener playerStateListener;
    private long duration;
    private boolean isDragging;

    private boolean isShowing;
    private boolean bottomControlAllShow;
    private PlayImageView player_image_play;

    /**
     * Time in milliseconds the bottom controls stay up after show before MESSAGE_FADE_OUT hides
     * them.
     */
    private int defaultTimeout = 3000;
    //控制栏隐藏
    private static final int MESSAGE_FADE_OUT = 2;
    //进度的更新
    private static final int MESSAGE_SHOW_PROGRESS = 1;
    //拖动快进的target
    private static final int MESSAGE_SEEK_NEW_POSITION = 3;
    private static final int MESSAGE_HIDE_CENTER_BOX = 4;
    private static final int MESSAGE_RESTART_PLAY = 5;

    public static final String SCALETYPE_FITPARENT = "fitParent";
    public static final String SCALETYPE_FILLPARENT = "fillParent";
    public static final String SCALETYPE_WRAPCONTENT = "wrapContent";
    public static final String SCALETYPE_FITXY = "fitXY";
    public static final String SCALETYPE_16_9 = "16:9";
    public static final String SCALETYPE_4_3 = "4:3";

    private String TAG = "LttPlayer";

    private final OnClickListener onClickListener = v -> {
        switch (v.getId()) {
            case R.id.app_video_play:
                doPauseResume();
                break;
        }
    };
    /**
     * Pending seek target in milliseconds, where -1 means none; MESSAGE_SEEK_NEW_POSITION consumes
     * it and resets it to -1.
     */
    private long newPosition = -1;

    /**
     * 进度条更改监听
     */
    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // Dragging stops the progress poll and keeps the controls up for an hour, so polling
            // cannot move the thumb under the finger.
            isDragging = true;
            show(3600000);
            handler.removeMessages(MESSAGE_SHOW_PROGRESS);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (!fromuser) {
                return;
            }
            app_video_status_text.setVisibility(View.GONE);
            // The seek bar runs from 0 to 1000, so progress is per mille of duration: with a
            // duration of 120000 ms, progress 250 gives 30000 ms, shown as 00:30.
            long newposition = (duration * progress * 1L) / 1000L;
            String time = generateTime((int) newposition);
            // With instantSeeking off, the video view only moves when the drag ends; until then
            // only the time label follows the thumb.
            if (instantSeeking) {
                videoView.seekTo((int) newposition);
            }
            app_video_currentTime.setText(time);
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // Converts the final thumb position with the same per-mille rule used while dragging.
            if (!instantSeeking) {
                videoView.seekTo((int) (duration * bar.getProgress() * 1L / 1000L));
            }
            handler.removeMessages(MESSAGE_SHOW_PROGRESS);
            isDragging = false;
            // A timeout of 0 leaves the controls up for good when they are set to always show.
            show(bottomControlAllShow ? 0 : defaultTimeout);
            // Polling restarts after 500 ms, which gives the seek time to land before setProgress
            // reads the position again.
            handler.sendEmptyMessageDelayed(MESSAGE_SHOW_PROGRESS, 500);
        }
    };
    private boolean instantSeeking;
    private int currentPosition;
    /**
     * The handler is bound to the main looper, so every widget update it makes runs on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_SHOW_PROGRESS:
                    setProgress();
                    // The progress message reposts itself every 500 ms until a drag starts, and
                    // onStopTrackingTouch starts it again.
                    if (!isDragging) {
                        msg = obtainMessage(MESSAGE_SHOW_PROGRESS);
                        sendMessageDelayed(msg, 500);
                    }
                    break;
                case MESSAGE_FADE_OUT:
                    hide(false);
                    break;
                case MESSAGE_SEEK_NEW_POSITION:
                    if (newPosition >= 0) {
                        videoView.seekTo((int) newPosition);
                        newPosition = -1;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 底部控制条是否一直显示
     */
    public void setBottomControlAllShow(boolean bottomControlAllShow) {
        this.bottomControlAllShow = bottomControlAllShow;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getStatus() {
        return status;
    }

    /**
     * In the error state the toggle is skipped, but the controls are still shown so the user gets
     * feedback.
     */
    private void doPauseResume() {
        if (status != STATUS_ERROR) {
            if (videoView.isPlaying()) {
                videoView.pause();
            } else {
                videoView.start();
            }
        }
        if (!bottomControlAllShow) {
            show(defaultTimeout);
        }
    }

    boolean show_progress = true;

    public void start() {
        videoView.start();
    }

    private void updatePausePlay() {
        if (videoView.isPlaying()) {
            app_video_play.setImageResource(R.drawable.player_video_playing_v3);
        } else {
            app_video_play.setImageResource(R.drawable.player_video_pause_v3);
        }
    }


    /**
     * 显示控制条
     */
    public void show(int timeout) {
        // Each call removes the pending fade-out and schedules a new one, so repeated calls extend
        // how long the controls stay visible.
        if (!isShowing) {
            showBottomControl(true);
            isShowing = true;
        }
        handler.removeMessages(MESSAGE_FADE_OUT);
        if (timeout != 0) {
            handler.sendMessageDelayed(handler.obtainMessage(MESSAGE_FADE_OUT), timeout);
        }
    }

    /**
     * 显示或隐藏底部控制条
     */
    public void showBottomControl(boolean is_show) {
        // Besides changing visibility, this tells the registered PlayerStateListener so the host
        // can react to the bar appearing or disappearing.
        app_video_bottom_box.setVisibility(is_show ? View.VISIBLE : View.GONE);
        if (playerStateListener != null) {
            playerStateListener.showBottomControl(is_show);
        }
    }

    public PlayImageView getPlayer_image_play() {
        return player_image_play;
    }

    public LttPlayer3(Context context) {
        super(context);
        initVideoView(context);
    }

    public LttPlayer3(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVideoView(context);
    }

    public LttPlayer3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initVideoView(context);
    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        liveBox.setBackgroundColor(getResources().getColor(R.color.black));

    }

    public void showProgress(boolean flag) {
        show_progress = flag;
    }


    public void initVideoView(Context context) {
        try {
            // Throwable is caught because a failed native load throws an Error rather than an
            // Exception. In that case playerSupport stays false, play does nothing, and the
            // not-supported text is shown.
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
            playerSupport = true;
        } catch (Throwable e) {
            Log.e(TAG, "loadLibraries error", e);
        }

        this.context = context;
        // Passing this as the root attaches the inflated layout to this view, so rootView is this
        // view; subclasses choose the layout through getViewRes.
        View rootView = LayoutInflater.from(context).inflate(getViewRes(), this);

        videoView = (IjkVideoView4) rootView.findViewById(R.id.video_view);
        app_video_play = (ImageView) rootView.findViewById(R.id.app_video_play);
        video_view_container = (LinearLayout) rootView.findViewById(R.id.video_view_container);

        seekBar = (SeekBar) rootView.findViewById(R.id.app_video_seekBar);
        liveBox = (RelativeLayout) rootView.findViewById(R.id.app_video_box);
        progressBar = (ProgressBar) rootView.findViewById(R.id.app_video_loading);
        app_video_bottom_box = (RelativeLayout) rootView.findViewById(R.id.app_video_bottom_box);
        app_video_status_text = (TextView) rootView.findViewById(R.id.app_video_status_text);
        app_video_currentTime = (TextView) rootView.findViewById(R.id.app_video_currentTime);
        app_video_endTime = (TextView) rootView.findViewById(R.id.app_video_endTime);
        player_image_play = (PlayImageView) findViewById(R.id.player_image_play);


        // Sets the scale of 1000 that the seek listener and setProgress both assume.
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(mSeekListener);
        app_video_play.setOnClickListener(onClickListener);

        final GestureDetector gestureDetector = new GestureDetector(context, new PlayerGestureListener());

        videoView.setOnPreparedListener(this);
        // Returning true marks the error as handled by this view.
        videoView.setOnErrorListener((iMediaPlayer, what, extra) -> {
            statusChange(STATUS_ERROR);
            return true;
        });

        // Buffering start moves the status to loading; buffering end or the first rendered audio
        // or video frame moves it to playing. Returning false leaves the event for any other
        // handling.
        videoView.setOnInfoListener((iMediaPlayer, what, extra) -> {
            switch (what) {
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START: // 701
                    statusChange(STATUS_LOADING);
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:// 702
                    statusChange(STATUS_PLAYING);
                    break;
                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START: // 3
                    statusChange(STATUS_PLAYING);
                    break;
                case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START: // 10002
                    statusChange(STATUS_PLAYING);
                    break;
            }
            return false;
        });

        videoView.setmOnIjkVideoViewStatusListener(new MediaPlayerService.OnIjkVideoViewStatusListener() {

            @Override
            public void pause() {
                // A pause stops the progress poll, and playing starts it again.
                handler.removeMessages(MESSAGE_SHOW_PROGRESS);
                statusChange(STATUS_PAUSE);
                app_video_play.setImageResource(R.drawable.player_video_pause_v3);
            }

            @Override
            public void playing() {
                handler.sendEmptyMessage(MESSAGE_SHOW_PROGRESS);
                statusChange(STATUS_PLAYING);
                app_video_play.setImageResource(R.drawable.player_video_playing_v3);
            }
        });

        liveBox.setClickable(true);
        // Touches go to the gesture detector first. A finger lift that the detector does not
        // consume flushes any pending seek through endGesture, and returning false lets the view's
        // normal click handling continue.
        liveBox.setOnTouchListener((View v, MotionEvent event) -> {
            if (gestureDetector.onTouchEvent(event)) {
                return true;
            }
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                endGesture();
            }
            return false;
        });

        if (!playerSupport) {
            showStatus(context.getResources().getString(R.string.not_support));
        }

    }

    public void setImageView(String image) {
        videoView.setImageView(image);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    private void endGesture() {
        // Removes any queued seek before sending a fresh one, so the pending target is applied
        // right away and only once.
        if (newPosition >= 0) {
            handler.removeMessages(MESSAGE_SEEK_NEW_POSITION);
            handler.sendEmptyMessage(MESSAGE_SEEK_NEW_POSITION);
        }
        handler.removeMessages(MESSAGE_HIDE_CENTER_BOX);
        handler.sendEmptyMessageDelayed(MESSAGE_HIDE_CENTER_BOX, 500);
    }

    /**
     * Only error, loading and playing change widgets; idle and pause just record the value.
     */
    private void statusChange(int status) {
        this.status = status;
        if (status == STATUS_ERROR) {
            progressBar.setVisibility(View.GONE);
            if (!bottomControlAllShow) {
                showBottomControl(false);
            }
        } else if (status == STATUS_LOADING) {
            if (show_progress) {
                progressBar.setVisibility(View.VISIBLE);
            }
        } else if (status == STATUS_PLAYING) {
            app_video_status_text.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            updatePausePlay();
            if (!bottomControlAllShow) {
                show(defaultTimeout);
            }
        }
    }

    protected int getViewRes() {
        return R.layout.ijkplayer_layout4;
    }

    public void onDestroy() {
        // All queued messages are dropped first, so no progress or fade-out callback touches the
        // views after teardown.
        handler.removeCallbacksAndMessages(null);
        player_image_play = null;
        // When background play is enabled, playback is left running and only this view's listeners
        // are detached.
        if (!videoView.isBackgroundPlayEnabled()) {
            videoView.stopPlayback();
        }
        videoView.setOnPreparedListener(null);
        videoView.setOnErrorListener(null);
        videoView.setOnInfoListener(null);
        videoView.setmOnIjkVideoViewStatusListener(null);
        videoView.unbindService();
    }

    private void showStatus(String status) {
        app_video_status_text.setVisibility(View.VISIBLE);
        app_video_status_text.setText(status);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Does nothing when url is null or empty; otherwise it behaves like play(true).
     */
    public void play() {

        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (playerSupport) {
            if (show_progress) {
                progressBar.setVisibility(View.VISIBLE);
            }
            videoView.setVideoPath(url);
            videoView.play(true);
            handler.sendEmptyMessage(MESSAGE_SHOW_PROGRESS);
        }
    }

    public void play(boolean is_play) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (playerSupport) {
            if (show_progress) {
                progressBar.setVisibility(View.VISIBLE);
            }
            videoView.setVideoPath(url);
            // is_play is passed to the video view after the path is set, and the progress poll
            // starts either way.
            videoView.play(is_play);
            handler.sendEmptyMessage(MESSAGE_SHOW_PROGRESS);
        }
    }

    /**
     * Restores the controls, icon, polling and black background for playback that is already
     * loaded; it does not set a path.
     */
    public void continuePlay() {
        if (playerSupport) {
            if (!bottomControlAllShow) {
                show(defaultTimeout);
            }
            updatePausePlay();
            handler.sendEmptyMessage(MESSAGE_SHOW_PROGRESS);
            liveBox.setBackgroundColor(getResources().getColor(R.color.black));
        }
    }


    /**
     * Splits milliseconds into clock fields: 3725000 ms is 3725 s, giving 01:02:05, while 65000 ms
     * has no hours and gives 01:05.
     */
    private String generateTime(long time) {
        int totalSeconds = (int) (time / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds) : String.format("%02d:%02d", minutes, seconds);
    }


    /**
     * 设置进度
     */
    private long setProgress() {
        // Returns 0 and changes nothing while the user drags the thumb.
        if (isDragging) {
            return 0;
        }
        long position = videoView.getCurrentPosition();
        long duration = videoView.getDuration();
        if (playerStateListener != null) {
            playerStateListener.onProgress(position);
        }
        if (seekBar != null) {
            // A duration of 0 or less leaves the thumb where it is, which avoids dividing by zero;
            // for example, position 45000 of 180000 gives 250.
            if (duration > 0) {
                long pos = 1000L * position / duration;
                seekBar.setProgress((int) pos);
            }
            int percent = videoView.getBufferPercentage();
            // Buffer percentage runs from 0 to 100, so multiplying by 10 maps it onto the 0 to
            // 1000 bar.
            seekBar.setSecondaryProgress(percent * 10);
        }
        // The field copy of duration is what the seek listener uses to turn bar progress into
        // milliseconds.
        this.duration = duration;
        app_video_currentTime.setText(generateTime(position));
        app_video_endTime.setText(generateTime(this.duration));
        return position;
    }

    /**
     * 隐藏控制条
     */
    public void hide(boolean force) {
        // With force set, the bar is hidden even when isShowing is already false.
        if (force || isShowing) {
            showBottomControl(false);
            isShowing = false;
        }
    }

    public boolean isPlaying() {
        return videoView != null ? videoView.isPlaying() : false;
    }

    public void stop() {
        videoView.stopPlayback();
    }

    /**
     * 手势监听类
     */
    public class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return super.onDown(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Consumes double taps with no action.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // When the controls always show, a tap toggles play and pause through the play button;
            // otherwise it toggles control visibility.
            if (bottomControlAllShow) {
                app_video_play.performClick();
                return true;
            }
            if (isShowing) {
                hide(false);
            } else {
                show(defaultTimeout);
            }
            return true;
        }
    }

    /**
     * Returns this so calls can be chained.
     */
    public LttPlayer3 seekTo(int milliseconds, boolean isShowControl) {
        videoView.seekTo(milliseconds);
        if (isShowControl && !bottomControlAllShow) {
            show(defaultTimeout);
        }
        return this;
    }

    public int getCurrentPosition() {
        // Caches the position read from the video view in currentPosition before returning it.
        currentPosition = videoView.getCurrentPosition();
        return currentPosition;
    }

    public int getDuration() {
        return videoView.getDuration();
    }


    public void setOnServiceConnectedListener(IjkVideoView.OnServiceConnectedListener onServiceConnectedListener) {
        videoView.setOnServiceConnectedListener(onServiceConnectedListener);
    }

    public void setPlayerStateListener(PlayerStateListener playerStateListener) {
        this.playerStateListener = playerStateListener;
    }

    public void setMediaType(WeiBo.MediaType type) {
        if (null != videoView) {
            videoView.setmMediaType(type);
        }
    }

    public void setAspectRatio(int mode) {
        if (null != videoView) {
            videoView.setAspectRatio(mode);
        }
    }

    public IjkVideoView4 getVideoView() {
        return videoView;
    }
}
