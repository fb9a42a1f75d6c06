/*
 * Wraps an IjkVideoView in a frame layout with a play/pause button, seek bar, time labels, loading
 * spinner and status text, and keeps them in step with playback. Player callbacks (prepared,
 * error, info, and the pause/playing status listener) feed statusChange, which records the status
 * and updates the spinner, text, icon and controls. A main-looper handler drives the repeating 500
 * ms progress refresh and the delayed hiding of the bottom controls, sharing the isShowing flag
 * with show and hide. Callers set the URL and showProgress before play, and call onDestroy to drop
 * pending messages and listeners.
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
import android.view.ViewGroup;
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

public class LttPlayer extends FrameLayout implements IMediaPlayer.OnPreparedListener {

    public static final String SCALETYPE_FITPARENT = "fitParent";
    public static final String SCALETYPE_FILLPARENT = "fillParent";
    public static final String SCALETYPE_WRAPCONTENT = "wrapContent";
    public static final String SCALETYPE_FITXY = "fitXY";
    public static final String SCALETYPE_16_9 = "16:9";
    public static final String SCALETYPE_4_3 = "4:3";
    /**
     * Message codes for the handler below: SHOW_PROGRESS refreshes the bar and reschedules itself,
     * FADE_OUT hides the controls, SEEK_NEW_POSITION applies newPosition.
     */
    private static final int MESSAGE_SHOW_PROGRESS = 1;
    private static final int MESSAGE_FADE_OUT = 2;
    private static final int MESSAGE_SEEK_NEW_POSITION = 3;
    private static final int MESSAGE_HIDE_CENTER_BOX = 4;
    private static final int MESSAGE_RESTART_PLAY = 5;
    private RelativeLayout liveBox;
    protected IjkVideoView videoView;
    private Context context;
    private String url;
    private ImageView app_video_play;
    private TextView app_video_status_text;
    private TextView app_video_currentTime;
    private TextView app_video_endTime;
    private SeekBar seekBar;
    private ProgressBar progressBar;
    private RelativeLayout app_video_bottom_box;

    /**
     * Whether the bottom controls are up; show sets it, hide clears it, and a single tap toggles
     * based on it.
     */
    private boolean isShowing;

    /**
     * Milliseconds the controls stay visible after show(defaultTimeout) before FADE_OUT hides
     * them.
     */
    private int defaultTimeout = 3 * 1000;

    private int currentPosition;
    /**
     * Duration cached by setProgress; the seek listener scales it by the bar value, so it stays 0
     * until the first refresh has run.
     */
    private long duration;
    /**
     * True while the finger is on the seek bar; setProgress returns early and the handler stops
     * rescheduling, so the thumb is not pulled back mid-drag.
     */
    private boolean isDragging;
    /**
     * When true, every drag step seeks; when false, the single seek happens on release. It
     * defaults to false.
     */
    private boolean instantSeeking;

    /**
     * Playback states kept in status; statusChange maps each to its UI changes.
     */
    private int STATUS_ERROR = -1;
    private int STATUS_IDLE = 0;
    private int STATUS_LOADING = 1;
    private int STATUS_PLAYING = 2;
    private int STATUS_PAUSE = 3;

    private int status = STATUS_IDLE;
    /**
     * Becomes true only when the native libraries load; play and continuePlay do nothing while it
     * is false.
     */
    private boolean playerSupport;

    private final View.OnClickListener onClickListener = view -> {
        int id = view.getId();
        if (id == R.id.app_video_play) {
            doPauseResume();
        }
    };

    /**
     * 为 true 时控制条一直显示,不自动隐藏,默认 false
     */
    private boolean bottomControlAllShow;
    private LinearLayout video_view_container;
    private PlayerStateListener playerStateListener;
    boolean show_progress = true;

    /**
     * Toggles playback unless in the error state, and in every case shows the controls for
     * defaultTimeout unless they are pinned. The icon is not changed here.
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

    public void start() {
        videoView.start();
    }

    /**
     * Playing icon while the view reports playback, pause icon otherwise.
     */
    private void updatePausePlay() {
        if (videoView.isPlaying()) {
            app_video_play.setImageResource(R.drawable.player_video_playing_v3);
        } else {
            app_video_play.setImageResource(R.drawable.player_video_pause_v3);
        }
    }

    /**
     * 设置需要显示的进度 默认显示 传 false 就会隐藏 调此方法必须在play之前
     * @param show_progress
     */
    public void showProgress(boolean show_progress) {
        this.show_progress = show_progress;
    }

    /**
     * Shows the controls if hidden, then resets the fade timer: any queued FADE_OUT is dropped
     * and, for a nonzero timeout, a new one is posted. A timeout of 0 keeps the controls until
     * hide is called.
     */
    public void show(int timeout) {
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
     * 设置是否显示下边那一堆控制器
     * @param isShow
     */
    public void showBottomControl(boolean isShow) {
        app_video_bottom_box.setVisibility(isShow ? VISIBLE : GONE);
        if(null!= playerStateListener){
            playerStateListener.showBottomControl(isShow);
        }
    }

    private String TAG = "LttPlayer";

    public LttPlayer(Context context) {
        super(context);
        // Every constructor funnels into initVideoView, so each instance inflates its layout once.
        initVideoView(context);
    }

    public LttPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVideoView(context);
    }

    public LttPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initVideoView(context);
    }

    /**
     * 设置控制条是否一直显示(true 时不自动收起)
     * @param bottomControlAllShow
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

    public PlayImageView getPlayer_image_play() {
        return player_image_play;
    }

    /**
     * A failed library load is caught and logged, which leaves playerSupport false so the
     * not_support text is shown at the end instead of failing construction.
     */
    public void initVideoView(Context context) {
        try {
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
            playerSupport = true;
        } catch (Throwable e) {
            Log.e(TAG, "loadLibraries error", e);
        }
        this.context = context;
        LayoutInflater mInflater = LayoutInflater.from(context);
        // Inflating with this as root attaches the layout to this view, so the lookups below
        // search the inflated tree, and a subclass layout from getViewRes must carry the same ids.
        View itemView = mInflater.inflate(getViewRes(), this);

        videoView = (IjkVideoView) itemView.findViewById(R.id.video_view);
        app_video_play = (ImageView) itemView.findViewById(R.id.app_video_play);
        video_view_container = (LinearLayout) itemView.findViewById(R.id.video_view_container);
        seekBar = (SeekBar) itemView.findViewById(R.id.app_video_seekBar);
        liveBox = (RelativeLayout) itemView.findViewById(R.id.app_video_box);
        progressBar = (ProgressBar) itemView.findViewById(R.id.app_video_loading);
        app_video_bottom_box = (RelativeLayout) itemView.findViewById(R.id.app_video_bottom_box);
        app_video_status_text = (TextView) itemView.findViewById(R.id.app_video_status_text);
        app_video_currentTime = (TextView) itemView.findViewById(R.id.app_video_currentTime);
        app_video_endTime = (TextView) itemView.findViewById(R.id.app_video_endTime);
        player_image_play = findViewById(R.id.player_image_play);
        // The bar runs 0 to 1000, so each step is a thousandth of the duration; setProgress and
        // the seek listener both scale by 1000.
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(mSeekListener);
        app_video_play.setOnClickListener(onClickListener);
        videoView.setOnPreparedListener(this);
        // Any player error moves the status to error, which hides the spinner and the unpinned
        // controls.
        videoView.setOnErrorListener((mp, what, extra) -> {
            statusChange(STATUS_ERROR);
            return true;
        });
        // Rendering start or buffering end count as playing; buffering start counts as loading and
        // brings up the spinner.
        videoView.setOnInfoListener((mp, what, extra) -> {
            switch (what) {
                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    statusChange(STATUS_PLAYING);
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    statusChange(STATUS_LOADING);
                    break;
            }
            return false;
        });
        videoView.setmOnIjkVideoViewStatusListener(new MediaPlayerService.OnIjkVideoViewStatusListener() {
            @Override
            public void pause() {
                // Paused playback stops the progress loop; the playing callback restarts it with
                // an immediate SHOW_PROGRESS.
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
        if (!playerSupport) {
            showStatus(context.getResources().getString(R.string.not_support));
        }
    }


    public void setImageView(String url) {
        videoView.setImageView(url);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * 手势结束
     */
    private void endGesture() {
        // A pending gesture seek replaces any queued seek message and runs at once;
        // HIDE_CENTER_BOX is queued 500 ms later either way.
        if (newPosition >= 0) {
            handler.removeMessages(MESSAGE_SEEK_NEW_POSITION);
            handler.sendEmptyMessage(MESSAGE_SEEK_NEW_POSITION);
        }
        handler.removeMessages(MESSAGE_HIDE_CENTER_BOX);
        handler.sendEmptyMessageDelayed(MESSAGE_HIDE_CENTER_BOX, 500);
    }

    /**
     * Error hides the spinner, and the controls unless they are pinned. Loading shows the spinner only if
     * show_progress is set. Playing clears the status text and spinner, syncs the icon and
     * restarts the fade timer. Pause changes nothing else here.
     */
    private void statusChange(int status) {
        this.status = status;
        if (status == STATUS_ERROR) {
            progressBar.setVisibility(View.GONE);
            if (!bottomControlAllShow)
                showBottomControl(false);
        } else if (status == STATUS_LOADING) {
            if (show_progress)
                progressBar.setVisibility(View.VISIBLE);
        } else if (status == STATUS_PLAYING) {
            app_video_status_text.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            updatePausePlay();
            if (!bottomControlAllShow)
                show(defaultTimeout);
        }
    }

    public void onDestroy() {
        // All pending handler messages go first, so no refresh or fade runs against a stopped
        // view.
        handler.removeCallbacksAndMessages(null);
        player_image_play = null;
        // Playback is stopped only when background play is off; the listeners are detached and the
        // service unbound either way.
        if (!videoView.isBackgroundPlayEnabled()) {
            videoView.stopPlayback();
        }
        videoView.setOnPreparedListener(null);
        videoView.setOnErrorListener(null);
        videoView.setOnInfoListener(null);
        videoView.setmOnIjkVideoViewStatusListener(null);
        videoView.unbindService();
    }

    private void showStatus(String text) {
        app_video_status_text.setVisibility(View.VISIBLE);
        app_video_status_text.setText(text);
        progressBar.setVisibility(View.GONE);
    }

    public void play() {
        // A null or empty URL makes this return without effect.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (playerSupport) {
            // The spinner appears only if showProgress(true) was in effect, which is why that
            // setting must come before play.
            if (show_progress)
                progressBar.setVisibility(View.VISIBLE);
            videoView.setVideoPath(url);
            videoView.play(true);
            // Starts the progress loop; it keeps rescheduling itself every 500 ms until dragging
            // or onDestroy stops it.
            handler.sendEmptyMessage(MESSAGE_SHOW_PROGRESS);
        }
    }

    /**
     * Same steps as play(), but start is passed through to videoView.play, where play() always
     * passes true.
     */
    public void play(boolean start) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (playerSupport) {
            if (show_progress)
                progressBar.setVisibility(View.VISIBLE);
            videoView.setVideoPath(url);
            videoView.play(start);
            handler.sendEmptyMessage(MESSAGE_SHOW_PROGRESS);
        }
    }

    /**
     * Resyncs the UI for a player that is already set up: shows the controls, syncs the icon,
     * restarts the progress loop and sets a black background. It does not start playback itself.
     */
    public void continuePlay() {
        if (playerSupport) {
            if (!bottomControlAllShow)
                show(defaultTimeout);
            updatePausePlay();
            handler.sendEmptyMessage(MESSAGE_SHOW_PROGRESS);
            liveBox.setBackgroundColor(getResources().getColor(R.color.black));
        }
    }

    /**
     * Formats milliseconds as mm:ss, or hh:mm:ss from one hour up, dropping fractions of a second.
     * Example: 3725000 ms is 3725 s, that is 1 h 2 min 5 s, so 01:02:05; 65000 ms gives 01:05.
     */
    private String generateTime(long time) {
        int totalSeconds = (int) (time / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds)
                : String.format("%02d:%02d", minutes, seconds);
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        // The black background is set once the player is prepared.
        liveBox.setBackgroundColor(getResources().getColor(R.color.black));
    }

    private PlayImageView player_image_play;

    /**
     * Reads position and duration, reports the position to the listener, moves the bar and fills
     * both time labels, returning the position; while dragging it returns 0 and touches nothing.
     */
    private long setProgress() {
        if (isDragging) {
            return 0;
        }

        long position = videoView.getCurrentPosition();
        long duration = videoView.getDuration();
        if (playerStateListener != null) {
            playerStateListener.onProgress(position);
        }
        if (seekBar != null) {
            // Skipped when the duration is 0 or negative, which avoids dividing by zero. Example:
            // position 30000 of 120000 gives 1000*30000/120000 = 250.
            if (duration > 0) {
                seekBar.setProgress((int) (1000 * position / duration));
            }
            // Buffer percentage 0 to 100 is scaled by 10 to fit the 0 to 1000 bar, so 45 becomes
            // 450.
            int percent = videoView.getBufferPercentage();
            seekBar.setSecondaryProgress(percent * 10);
        }

        // Cached for the seek listener, which reads no duration of its own.
        this.duration = duration;
        app_video_currentTime.setText(generateTime(position));
        app_video_endTime.setText(generateTime(this.duration));
        return position;
    }

    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // Pins the controls for an hour and stops the refresh loop, so only the finger moves
            // the thumb.
            isDragging = true;
            show(3600000);
            handler.removeMessages(MESSAGE_SHOW_PROGRESS);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            // Changes made by setProgress arrive with fromuser false and are ignored here.
            if (!fromuser) {
                return;
            }
            app_video_status_text.setVisibility(View.GONE);
            // Maps the bar back to milliseconds: duration 120000 at progress 250 gives
            // 120000*250/1000 = 30000.
            long newPosition = (duration * progress) * 1L / 1000;
            String time = generateTime(newPosition);
            if (instantSeeking) {
                videoView.seekTo((int) newPosition);
            }
            app_video_currentTime.setText(time);
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            if (!instantSeeking) {
                // Without instant seeking, the single seek is made here from the final bar value.
                videoView.seekTo((int) ((duration * bar.getProgress()) * 1L / 1000));
            }
            // The queued refresh is dropped and the loop restarted after 500 ms, so the bar is
            // next redrawn from the player position 500 ms after release.
            handler.removeMessages(MESSAGE_SHOW_PROGRESS);
            isDragging = false;
            // Pinned controls get timeout 0, meaning no auto-hide.
            show(bottomControlAllShow ? 0 : defaultTimeout);
            handler.sendEmptyMessageDelayed(MESSAGE_SHOW_PROGRESS, 500);
        }
    };

    /**
     * Target of a gesture seek in milliseconds; -1 means none pending, and SEEK_NEW_POSITION
     * resets it to -1 after seeking.
     */
    private long newPosition = -1;

    /**
     * Callbacks for a GestureDetector over the player; a single tap toggles the controls or, when
     * they are pinned, acts as a play/pause click.
     */
    public class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return super.onDown(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Double taps are consumed with no action.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent ev) {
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
     * Bound to the main looper, so every message runs on the UI thread and may touch views
     * whichever thread posted it.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_SHOW_PROGRESS:
                    setProgress();
                    // Rescheduling stops while dragging; onStopTrackingTouch restarts the loop.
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
     * With force true the controls are hidden and the flag cleared even when isShowing is already
     * false. A queued FADE_OUT is not cancelled here.
     */
    public void hide(boolean force) {
        if (force || isShowing) {
            showBottomControl(false);
            isShowing = false;
        }
    }

    public void removePlayerView(View view) {
        videoView.removePlayerView(view);
    }

    /**
     * Acts only when the small layout is GONE, so repeated calls do nothing. Both layouts are
     * emptied before the add, since a view can have only one parent.
     */
    public void changeVideoViewSmall(ViewGroup videoSmallLayout) {
        if (videoSmallLayout.getVisibility() != GONE) return;
        video_view_container.removeAllViews();
        videoSmallLayout.removeAllViews();
        videoSmallLayout.setVisibility(View.VISIBLE);
        videoSmallLayout.addView(videoView);
    }

    /**
     * The reverse move acts only while the small layout is visible, and then shows the controls
     * unless they are pinned.
     */
    public void changeVideoViewBig(ViewGroup videoSmallLayout) {
        if (videoSmallLayout.getVisibility() != VISIBLE) return;
        video_view_container.removeAllViews();
        videoSmallLayout.removeAllViews();
        videoSmallLayout.setVisibility(View.GONE);
        video_view_container.addView(videoView);
        if (!bottomControlAllShow)
            show(defaultTimeout);
    }

    public boolean isPlaying() {
        if (videoView != null) {
            return videoView.isPlaying();
        }
        return false;
    }

    public void stop() {
        videoView.stopPlayback();
    }

    /**
     * Returns this for chaining; the controls appear only when show is true and they are not
     * pinned.
     */
    public LttPlayer seekTo(int msec, boolean show) {
        videoView.seekTo(msec);
        if (show) {
            if (!bottomControlAllShow)
                show(defaultTimeout);
        }
        return this;
    }

    public int getCurrentPosition() {
        // Also caches the position in currentPosition.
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

    public void setMediaType(WeiBo.MediaType mediaType) {
        if (videoView != null) {
            videoView.setmMediaType(mediaType);
        }
    }

    public void setAspectRatio(int ar) {
        if (videoView != null) {
            videoView.setAspectRatio(ar);
        }
    }

    public IjkVideoView getVideoView() {
        return videoView;
    }

    /**
     * Layout inflated by initVideoView; an override must contain every id looked up there, since
     * the casts and listener calls on them run without null checks.
     */
    protected int getViewRes() {
        return R.layout.ijkplayer_layout;
    }

}
