/*
 * Plays the media of one feed item inside a list row by wrapping an IjkVideoView inflated from a
 * layout, plus a play/pause icon, a loading spinner, a danmu list and gift views, some found in
 * the host activity rather than the layout. The mode is fixed at construction from the WeiBo item.
 * Image-or-text items take progress and play state from the counter in MediaPlayerService; video
 * items take them from the video view. Player callbacks (info, error, pause, playing) pass through
 * statusChange, which stores the new status and then calls updatePausePlay to set the icon,
 * spinner and danmu. A main-looper Handler runs a 200 ms progress refresh loop and handles delayed
 * control-hide and seek messages. Callers set the url before play, and onDestroy removes listeners
 * and pending messages.
 */
package cn.symetix.gallavia.player.list;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.climax.view.ClimaxSeekBar;
import cn.symetix.gallavia.danmaku.AutoPlayRecyclerView;
import cn.symetix.gallavia.danmaku.GiftDanMuHandler;
import cn.symetix.gallavia.main.PlayListActivity;
import cn.symetix.gallavia.player.PlayImageView2;
import cn.symetix.gallavia.utils.sp.ClimaxSp;
import cn.symetix.gallavia.utils.sp.ISp;
import cn.symetix.gallavia.utils.sp.TempSp;
import cn.symetix.gallavia.widget.GiftSlotAnimView;

import com.garretra.kshare.object.ClimaxSegment;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.Constants;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;

import tv.danmaku.ijk.media.ILttPlayer;
import tv.danmaku.ijk.media.IjkVideoView;
import tv.danmaku.ijk.media.IjkVideoView3;
import tv.danmaku.ijk.media.MediaPlayerService;
import tv.danmaku.ijk.media.PlayerStateListener;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Registers itself as the video view's prepared and size-changed listener in initVideoView, so
 * onPrepared and onVideoSizeChanged below receive those callbacks.
 */
public class LttPlayer3 extends FrameLayout implements ILttPlayer, IMediaPlayer.OnPreparedListener, IMediaPlayer.OnVideoSizeChangedListener {

    private String TAG = "LttPlayer2";

    /**
     * When true, onStopTrackingTouch skips seeking or resuming and only restarts the progress
     * loop.
     */
    public boolean instantSeeking;
    /**
     * Milliseconds that show() waits before posting MESSAGE_FADE_OUT, which calls hide(false).
     */
    public static final int DefaultTimeout = 5000;
    /**
     * Message codes for the handler below. Show-progress reschedules itself, fade-out hides the
     * controls, and seek-new-position applies newPosition.
     */
    private static final int MESSAGE_SHOW_PROGRESS = 1;
    private static final int MESSAGE_FADE_OUT = 2;
    private static final int MESSAGE_SEEK_NEW_POSITION = 3;
    private static final int MESSAGE_HIDE_CENTER_BOX = 4;
    private static final int MESSAGE_RESTART_PLAY = 5;

    private IjkVideoView videoView;
    private RelativeLayout liveBox;
    private PlayImageView2 player_image_play;
    private ProgressBar progressBar;
    private TextView app_video_status_text, app_video_currentTime, app_video_endTime;
    public ClimaxSeekBar seekBar;
    protected ImageView iv_play_pause;
    private ImageView iv_playlist;
    private View v_climax_click_view;
    private View lyricView;

    private AutoPlayRecyclerView danMuRecyclerView;
    private ImageView danMuSwitch;
    private GiftSlotAnimView giftDanMuView;
    private ViewGroup bigGiftView;
    private FrameLayout giftAnimateView;
    private PlayerStateListener playerStateListener;

    private GiftDanMuHandler giftDanMuHandler;

    public static final String SCALETYPE_FITXY = "fitXY";
    public static final String SCALETYPE_16_9 = "16:9";
    public static final String SCALETYPE_FITPARENT = "fitParent";
    public static final String SCALETYPE_4_3 = "4:3";
    public static final String SCALETYPE_FILLPARENT = "fillParent";
    public static final String SCALETYPE_WRAPCONTENT = "wrapContent";

    /**
     * Values of the status field. Within this class, status changes only through statusChange.
     */
    public static final int STATUS_ERROR = -1;
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_PLAYING = 2;
    public static final int STATUS_PAUSE = 3;

    private Context context;
    private int status = 0;
    /**
     * Set true when the video is seen playing and false on pause or stop. Turning danmu on starts
     * the danmu list and gifts only while this is true.
     */
    private boolean nextInterStatus = true;
    /**
     * While true, updatePausePlay does not restart the danmu list or gift danmu even when the
     * video is playing.
     */
    private boolean isOuterAnim = false;

    private String url;
    /**
     * Set to !img_txt only when the native library loads without throwing; otherwise it stays
     * false and play, continuePlay and showProgress do nothing.
     */
    private boolean playerSupport;
    /**
     * Total length in ms, cached by setProgress; onStopTrackingTouch needs it to turn a seek-bar
     * percent into a position.
     */
    private long duration;
    /**
     * While true, setProgress returns at once and the progress loop stops rescheduling itself, so
     * the seek bar is not moved under the user's finger.
     */
    private boolean isDragging;
    private boolean isShowing;
    private boolean isCommentMe = false;

    /**
     * Bound to the main looper, so every message here updates views on the UI thread whichever
     * thread posted it.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_SHOW_PROGRESS:
                    // Refreshes the seek bar and times, then reposts itself every 200 ms until
                    // dragging starts; onStopTrackingTouch and the playing callback start it
                    // again.
                    setProgress();
                    if (!isDragging) {
                        sendMessageDelayed(obtainMessage(MESSAGE_SHOW_PROGRESS), 200);
                    }
                    break;
                case MESSAGE_FADE_OUT:
                    hide(false);
                    break;
                case MESSAGE_SEEK_NEW_POSITION:
                    // -1 means no seek is pending. The value is reset after use so a repeated
                    // message cannot seek a second time.
                    if (newPosition >= 0) {
                        videoView.seekTo((int) newPosition);
                        newPosition = -1;
                    }
                    break;
            }
        }
    };

    public void setCommentMe(boolean isCommentMe) {
        this.isCommentMe = isCommentMe;
    }

    public IjkVideoView getVideoView() {
        return videoView;
    }

    public ViewGroup getBigGiftView() {
        return bigGiftView;
    }

    public void setBigGiftView(ViewGroup bigGiftView) {
        this.bigGiftView = bigGiftView;
    }

    ViewGroup ll_danmu_switch;
    ViewGroup rl_ctrl;

    public final WeiBo weibo;
    final PlayerViewHolder pvh;
    private final boolean img_txt;
    /**
     * img_txt must be read from the item before initVideoView, because initVideoView uses it to
     * decide playerSupport. The passed scroll view becomes the big gift view.
     */
    public LttPlayer3(Activity activity, PlayerViewHolder pvh, ViewGroup scrollView, WeiBo weibo) {
        super(activity);
        this.pvh = pvh;
        this.weibo = weibo;
        img_txt = weibo.isImgOrTxt();
        setBigGiftView(scrollView);
        initVideoView(activity);

        // Image-or-text items get no player callback that would start the progress loop, so the
        // loop is started here.
        if(img_txt) {
            handler.sendEmptyMessageDelayed(MESSAGE_SHOW_PROGRESS, 200);
        }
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

    public boolean getNextInterStatus() {
        return nextInterStatus;
    }

    /**
     * Decides by the video view's own isPlaying, not by status. Pausing shows the controls with
     * time 0, so no fade-out is scheduled and they stay visible; resuming shows them for
     * DefaultTimeout. In the error state nothing happens.
     */
    protected void doPauseResume() {
        if (status != STATUS_ERROR) {
            if (videoView.isPlaying()) {
                videoView.pause();
                show(0);
            } else {
                videoView.start();
                show(DefaultTimeout);
            }
        }
    }

    /**
     * In image-or-text mode, the icon appears and danmu stops whenever the service counter is not
     * running. In video mode, the icon appears only in pause or error. Playing hides the spinner
     * and starts danmu when the switch is on and no outer animation runs. Not playing stops danmu
     * and shows the spinner only while loading.
     */
    protected void updatePausePlay() {
        if(img_txt) {
            boolean aPlay = !MediaPlayerService.getInstance().isCounting();
            iv_play_pause.setVisibility(aPlay ?  View.VISIBLE : View.GONE);

            if(aPlay) {
                getDanMuRecyclerView().stop();
                getGiftDanMuHandler().stopGiftDanMu();
            }else {
                getDanMuRecyclerView().start();
                getGiftDanMuHandler().startGiftDanMuDelay();
            }
        }else {
            if (status == STATUS_PAUSE || status == STATUS_ERROR) {
                iv_play_pause.setVisibility(View.VISIBLE);
            } else {
                iv_play_pause.setVisibility(View.GONE);
            }

            if (videoView.isPlaying()) {
                nextInterStatus = true;
                showProgress(false);
                if (danMuStatus && !isOuterAnim) {
                    getDanMuRecyclerView().start();
                    getGiftDanMuHandler().startGiftDanMuDelay();
                }
            } else {
                nextInterStatus = false;
                if (status == STATUS_LOADING) {
                    showProgress(true);
                }
                getDanMuRecyclerView().stop();
                getGiftDanMuHandler().stopGiftDanMu();
            }
        }
    }

    View view;

    /**
     * Repeated calls restart the timer: any pending fade-out is removed, then a new one is queued
     * after time ms. A time of 0 keeps the controls shown until hide is called.
     */
    public void show(int time) {
        ULog.out("showctrl(" + this.hashCode() + ")time=" + time);
        if (!isShowing) {
            isShowing = true;
        }
        handler.removeMessages(MESSAGE_FADE_OUT);
        if (time != 0) {
            handler.sendMessageDelayed(handler.obtainMessage(MESSAGE_FADE_OUT), time);
        }
        refreshPlayModeUI();
    }

    /**
     * Called when the user releases the seek bar. Image-or-text items hand the raw bar progress to
     * the service counter and resume it if stopped. Video items convert the percent to ms, map it
     * through the seek bar's climax timing, seek, and resume if paused.
     */
    public void onStopTrackingTouch() {
        if (!instantSeeking) {
            if(img_txt) {
                int progress = seekBar.getProgress();
                MediaPlayerService.getInstance().setCounterProgress(progress);
                if(!isPlaying() ) {
                    doPauseResume();
                }
            }else {
                // Example: duration 200000 ms and progress 25 give 200000 * 25 * 1.0 / 100 = 50000
                // ms, before getClimaxSeekTime adjusts it.
                int position = (int) (duration * seekBar.getProgress() * 1.0 / 100);
                int p = (int) seekBar.getClimaxSeekTime(position);
                videoView.seekTo(p);
                if (isPaused()) {
                    videoView.start();
                }
            }
        }
        // Pending progress messages are removed before reposting, so releasing the bar restarts a
        // single loop instead of adding a second one.
        handler.removeMessages(MESSAGE_SHOW_PROGRESS);
        handler.sendEmptyMessageDelayed(MESSAGE_SHOW_PROGRESS, 200);
    }

    public PlayImageView2 getPlayer_image_play() {
        return player_image_play;
    }

    public AutoPlayRecyclerView getDanMuRecyclerView() {
        return danMuRecyclerView;
    }

    public GiftSlotAnimView getGiftDanMuView() {
        return giftDanMuView;
    }

    public FrameLayout getGiftAnimateView() {
        return giftAnimateView;
    }

    public GiftDanMuHandler getGiftDanMuHandler() {
        return giftDanMuHandler;
    }

    /**
     * Catching Throwable also covers native link errors. On failure playerSupport stays false, and
     * video items then show the not-supported status further down.
     */
    public void initVideoView(Activity activity) {
        try {
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
            playerSupport = !img_txt;
        } catch (Throwable e) {
            Log.e(TAG, "loadLibraries error", e);
        }

        context = activity;
        view = LayoutInflater.from(context).inflate(R.layout.ijkplayer_layout3, this);
        videoView = (IjkVideoView) view.findViewById(R.id.video_view);

        // Gives the IjkVideoView3 subclass a back-reference to this player.
        if(videoView instanceof IjkVideoView3) {
            ((IjkVideoView3)videoView).player = this;
        }

        iv_play_pause = (ImageView) view.findViewById(R.id.iv_play_pause);
        // The playlist icon, seek bar and gift danmu view come from the activity, not the inflated
        // layout, so the activity layout must contain them; the seek bar is used right below.
        iv_playlist = (ImageView) ((Activity) getContext()).findViewById(R.id.iv_playlist);
        seekBar = (ClimaxSeekBar) activity.findViewById(R.id.app_video_seekBar);
        liveBox = (RelativeLayout) view.findViewById(R.id.app_video_box);
        progressBar = (ProgressBar) view.findViewById(R.id.app_video_loading);
        // The tag holds whether the spinner is wanted as a Boolean; progress_checker reads it
        // later to decide visibility.
        progressBar.setTag(false);
        progressBar.setVisibility(View.GONE);
        app_video_status_text = (TextView) view.findViewById(R.id.app_video_status_text);
        app_video_currentTime = (TextView) view.findViewById(R.id.app_video_currentTime);
        app_video_endTime = (TextView) view.findViewById(R.id.app_video_endTime);
        player_image_play = (PlayImageView2) findViewById(R.id.player_image_play);
        danMuRecyclerView = (AutoPlayRecyclerView) view.findViewById(R.id.danMuRecyclerView);
        danMuRecyclerView.setVisibility(View.GONE);
        danMuSwitch = (ImageView) view.findViewById(R.id.dan_mu_switch);
        giftDanMuView = (GiftSlotAnimView) activity.findViewById(R.id.giftDanMuView);
        giftAnimateView = (FrameLayout) view.findViewById(R.id.giftAnimateView);
        v_climax_click_view = view.findViewById(R.id.v_climax_click_view);
        lyricView = view.findViewById(R.id.lyricView);

        giftDanMuHandler = new GiftDanMuHandler(activity,this);

        seekBar.setClimaxClickView(v_climax_click_view);
        seekBar.setClimaxListener(new ClimaxSeekBar.ClimaxListener() {
            @Override
            public void onClimaxX(int x) {
            }

            @Override
            public void onClimaxClic(long startTime) {
                if(videoView != null) {
                    int climaxCount = ISp.BaseSp.getSp(getContext(), ClimaxSp.class).getClimaxPointClickCount();
                    if(climaxCount == 1) {
                        seekTo((int)startTime, false);
                        show(5000);
                    }else {
                        seekTo((int)startTime, true);
                    }
                }
            }
        });

        ll_danmu_switch = (ViewGroup) view.findViewById(R.id.ll_danmu_switch);
        rl_ctrl = (ViewGroup) view.findViewById(R.id.rl_ctrl);
        rl_ctrl.setVisibility(VISIBLE);
        int value = getResources().getDimensionPixelSize(R.dimen.bb_player_bottom_icon_size);
        // Gives each of five bottom icons equal space on both sides. Example: a 1080 px screen and
        // 96 px icons give (1080 - 480) / 10 = 60 px margins.
        int margin = (UIUtil.getInstance().getmScreenWidth() - value * 5) / 10;
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) ll_danmu_switch.getLayoutParams();
        rlp.leftMargin = margin;
        rlp.rightMargin = margin;
        ll_danmu_switch.requestLayout();

        iv_playlist.setOnClickListener(onClickListener);

        final GestureDetector gestureDetector = new GestureDetector(activity, new PlayerGestureListener());

        videoView.setOnPreparedListener(this);
        videoView.setOnVideoSizeChangedListener(this);

        // Pauses, records STATUS_ERROR so updatePausePlay shows the icon, and returns true to
        // report the error as handled.
        videoView.setOnErrorListener((player, what, extra) -> {
            videoView.pause();
            statusChange(STATUS_ERROR);
            Constants.timeLog("error " + what);
            return true;
        });
        // Buffering start moves to loading. Buffering end only hides the spinner and keeps the
        // status. The first video frame moves to playing and clears the row background through
        // pvh. Audio start also moves to playing. Returning false leaves the info for other
        // handlers.
        videoView.setOnInfoListener((player, what, extra) -> {
            Constants.timeLog("info " + what);
            switch (what) {
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    statusChange(LttPlayer3.STATUS_LOADING);
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    showProgress(false);
                    break;
                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    statusChange(LttPlayer3.STATUS_PLAYING);
                    if(pvh != null) {
                        pvh.setBackGroundIfChanged(null);
                    }
                    break;
                case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                    statusChange(LttPlayer3.STATUS_PLAYING);
                    break;
            }
            return false;
        });

        videoView.setmOnIjkVideoViewStatusListener(new MediaPlayerService.OnIjkVideoViewStatusListener() {
            @Override
            public void pause() {
                handler.removeMessages(MESSAGE_SHOW_PROGRESS);
                statusChange(LttPlayer3.STATUS_PAUSE);
                iv_play_pause.setVisibility(View.VISIBLE);
                iv_play_pause.setImageResource(R.drawable.player_start);
                nextInterStatus = false;
                getDanMuRecyclerView().stop();
                getGiftDanMuHandler().stopGiftDanMu();
                if (null != playerStateListener) {
                    playerStateListener.onPauseIng();
                }
            }

            @Override
            public void playing() {
                handler.sendEmptyMessage(LttPlayer3.MESSAGE_SHOW_PROGRESS);
                statusChange(LttPlayer3.STATUS_PLAYING);
                iv_play_pause.setVisibility(View.GONE);
                nextInterStatus = true;
                if (danMuStatus) {
                    getDanMuRecyclerView().start();
                    getGiftDanMuHandler().startGiftDanMuDelay();
                }
            }

        });

        liveBox.setClickable(true);
        // The gesture detector gets each event first; events it consumes end here. Otherwise
        // ACTION_UP ends the gesture, and returning false lets the view's normal handling
        // continue.
        liveBox.setOnTouchListener((v, event) -> {
            if (gestureDetector.onTouchEvent(event)) {
                return true;
            }

            // 处理手势结束
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                    endGesture();
                    break;
            }

            return false;
        });

        // Only video items whose native library failed to load reach this, since img_txt items
        // never need the player.
        if (!playerSupport && !img_txt) {
            showStatus(activity.getResources().getString(R.string.not_support));
        }
        // Makes the image view as tall as the screen is wide.
        ViewGroup.LayoutParams pimageLp = player_image_play.getLayoutParams();
        pimageLp.height = UIUtil.getInstance().getmScreenWidth();
        player_image_play.setLayoutParams(pimageLp);

        refreshPlayModeUI();
    }

    public void setImageView(String imagurl) {
        videoView.setImageView(imagurl);
    }

    public void setDragging(boolean isDragging) {
        this.isDragging = isDragging;
    }

    private long newPosition = -1;

    /**
     * Posts any pending seek now, replacing a queued one, and queues a hide message 500 ms later,
     * replacing any earlier one.
     */
    private void endGesture() {
        if (newPosition >= 0) {
            handler.removeMessages(MESSAGE_SEEK_NEW_POSITION);
            handler.sendEmptyMessage(MESSAGE_SEEK_NEW_POSITION);
        }

        handler.removeMessages(MESSAGE_HIDE_CENTER_BOX);
        handler.sendEmptyMessageDelayed(MESSAGE_HIDE_CENTER_BOX, 500);
    }

    /**
     * A single tap closes the comment panel when it is open. Otherwise it passes the play/pause
     * view to onClickListener, so the id routes to doPauseResume. A double tap is consumed and
     * does nothing.
     */
    public class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        /**
         * 单击
         */
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            if (LttPlayer3.this.pvh.isShowingComment()) {
                LttPlayer3.this.pvh.showComment(false);
            } else {
                LttPlayer3.this.onClickListener.onClick(iv_play_pause);
            }
            return true;
        }

        @Override
        /**
         * 双击
         */
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return super.onDown(e);
        }

        @Override
        /**
         * 滑动
         */
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    private void refreshPlayModeUI() {

    }

    /**
     * Sets forceShowing before showing the controls for DefaultTimeout.
     */
    public void forceShowCtrlForClimax() {
        forceShowing = true;
        show(DefaultTimeout);
    }

    /**
     * Status is stored before updatePausePlay because that method reads it. The first switch to
     * playing also shows the controls once, and the spinner is then set from the new status.
     */
    private void statusChange(int newStatus) {
        status = newStatus;
        if (status == STATUS_PLAYING) {
            app_video_status_text.setVisibility(View.GONE);
            if (firstPlay) {
                show(DefaultTimeout);
                firstPlay = false;
            }
        }
        updatePausePlay();
        if (status == STATUS_LOADING) {
            showProgress(true);
        } else {
            showProgress(false);
        }
    }

    /**
     * Hides the spinner at once and stores the wanted state in its tag. When true,
     * progress_checker shows it after 2000 ms only if the tag still says true, so loading under 2
     * s shows no spinner. Does nothing when the player is unsupported.
     */
    public void showProgress(boolean progress) {
        if (!playerSupport) {
            return;
        }

        progressBar.setTag(progress);
        progressBar.removeCallbacks(progress_checker);
        progressBar.setVisibility(View.GONE);
        if (progress) {
            progressBar.postDelayed(progress_checker, 2000);
        }
    }

    /**
     * A missing or non-Boolean tag makes the cast throw, and the spinner is hidden in that case.
     */
    private final Runnable progress_checker = new Runnable() {
        public void run() {
            try {
                boolean show = (Boolean) (progressBar.getTag());
                progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
            } catch (Exception e) {
                progressBar.setVisibility(View.GONE);
            }

        }
    };

    /**
     * Removing all handler messages first stops the progress loop and any delayed hide or seek.
     * Playback stops unless background play is on. The prepared listener is cleared only while it
     * still points to this player. The shared seek bar is detached and reset to 0.
     */
    public void onDestroy() {
        initDanMu = false;
        handler.removeCallbacksAndMessages(null);
        player_image_play = null;
        if (!videoView.isBackgroundPlayEnabled()) {
            videoView.stopPlayback();
        }
        if (videoView.getOnPreparedListener() == this) {
            videoView.setOnPreparedListener(null);
        }
        videoView.setOnErrorListener(null);
        videoView.setOnInfoListener(null);
        videoView.setmOnIjkVideoViewStatusListener(null);
        videoView.unbindService();

        seekBar.setOnSeekBarChangeListener(null);
        seekBar.setClimaxListener(null);
        seekBar.setProgress(0);
    }

    private void showStatus(String text) {
        app_video_status_text.setVisibility(View.VISIBLE);
        app_video_status_text.setText(text);
        progressBar.setVisibility(View.GONE);
    }

    private boolean firstPlay = true;

    /**
     * An empty or null url returns before anything changes. When the player is unsupported only
     * playInvoke is set. Otherwise the spinner is cleared, the path is set, playback starts and
     * the progress loop begins.
     */
    public void play() {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (playerSupport) {
            showProgress(false);
            videoView.setVideoPath(url);
            videoView.play(true);
            handler.sendEmptyMessage(MESSAGE_SHOW_PROGRESS);
        }
        playInvoke = true;
    }

    /**
     * Same as play(), but passes args to the video view's play call.
     */
    public void play(Bundle args) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (playerSupport) {
            showProgress(false);
            videoView.setVideoPath(url);
            videoView.play(true, args);
            handler.sendEmptyMessage(MESSAGE_SHOW_PROGRESS);
        }
        playInvoke = true;
    }

    boolean playInvoke;

    /**
     * Resumes the UI for media already loaded: it refreshes the icon and danmu and restarts the
     * progress loop without setting the path again.
     */
    public void continuePlay() {
        if (playerSupport) {
            updatePausePlay();
            handler.sendEmptyMessage(MESSAGE_SHOW_PROGRESS);
            liveBox.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
        }
    }

    /**
     * Example: 3725000 ms is 3725 s, which gives 1 h 2 min 5 s and "01:02:05"; 65000 ms has no
     * hours and gives "01:05".
     */
    private String generateTime(long time) {
        int totalSeconds = (int) (time / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds) : String
                .format("%02d:%02d", minutes, seconds);
    }

    public void setClimaxInfo(ClimaxSegment segment, long start, long duration) {
        seekBar.setClimaxInfo(segment, start, duration);
    }

    private int currentPosition;

    /**
     * 刷新进度条展示 position:当前播放时间点 duration:当前播放视频总时长
     */
    private long setProgress() {
        if (isDragging) {
            return 0;
        }
        if(img_txt) {
            int progress = MediaPlayerService.getInstance().getCounterProgress();
            if(progress < 0)
                return 0;
            seekBar.setProgress(progress);
        }else {
            long position = videoView.getCurrentPosition();
            long duration = videoView.getDuration();
            if(playerStateListener != null) {
                playerStateListener.onProgress(position);
            }
            ULog.d(TAG, "setProgress position:" + position);
            if (seekBar != null) {
                if (duration > 0) {
                    // Example: position 30000 and duration 120000 give 1.0f * 30000 * 100 / 120000
                    // = 25. A duration of 0 or less skips this to avoid dividing by zero.
                    seekBar.setProgress((int) (1.0f * position * 100 / duration));
                }
                final int percent = videoView.getBufferPercentage();
                seekBar.setSecondaryProgress(percent);
            }

            seekBar.setDuration(duration);
            this.duration = duration;
            app_video_currentTime.setText(generateTime(position));
            app_video_endTime.setText(generateTime(this.duration));
            return position;
        }
        return 0;
    }

    /**
     * Only clears isShowing, and does so when forced or when the controls are marked shown.
     */
    public void hide(boolean force) {
        if (force || isShowing) {
            isShowing = false;
        }
    }

    /**
     * Makes the box background transparent so the video surface shows through. The size arguments
     * are unused here but are available to subclasses.
     */
    protected void videoPrepare(int video_width, int video_height, boolean isHDscreen, IjkVideoView videoView) {
        liveBox.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        int videoHeight = mp.getVideoHeight();
        int videoWidth = mp.getVideoWidth();
        if(weibo != null && videoHeight != 0 && videoWidth != 0) {
            int video_width = videoWidth;
            final boolean is169 = Constants.is169(videoWidth, videoHeight);
            videoPrepare(video_width, videoHeight, is169, videoView);
        }
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
        int video_width = width;
        final boolean is169 = Constants.is169(width, height);

        videoPrepare(video_width, height, is169, videoView);
    }

    /**
     * Image-or-text mode counts as playing while the service counter runs; video mode needs a
     * video view that reports playing.
     */
    public boolean isPlaying() {
        if(img_txt) {
            return MediaPlayerService.getInstance().isCounting();
        }
        return videoView != null && videoView.isPlaying();
    }

    @Override
    public boolean isPaused() {
        if(img_txt) {
            return !MediaPlayerService.getInstance().isCounting();
        }
        return status == STATUS_PAUSE ? true : false;
    }

    public LttPlayer3 seekTo(int i, boolean showctrl) {
        videoView.seekTo(i);
        if(showctrl) show(5000);
        return this;
    }

    public int getCurrentPosition() {
        // Also caches the value in currentPosition.
        return currentPosition = videoView.getCurrentPosition();
    }

    public int getDuration() {
        // Returns -1 when no video view exists.
        if (videoView == null) return -1;
        return videoView.getDuration();
    }

    boolean forceShowing;
    /**
     * Sends clicks by view id. The single-tap gesture reuses it with the play/pause view.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int v = view.getId();
            switch (v) {
                case R.id.iv_play_pause:
                    doPauseResume();
                    break;
                case R.id.iv_playlist:
                    PlayListActivity.launch(getContext());
                    break;
            }
        }
    };

    @Override
    public void setLayoutParams(android.view.ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
    }

    /**
     * Set by initDanMu and cleared in onDestroy; callers read it with isInitDanMu.
     */
    private boolean initDanMu = false;

    public void setOnServiceConnectedListener(IjkVideoView.OnServiceConnectedListener listener) {
        videoView.setOnServiceConnectedListener(listener);
    }

    public void setPlayerStateListener(PlayerStateListener playerStateListener) {
        this.playerStateListener = playerStateListener;
    }

    public void setMediaType(WeiBo.MediaType type) {
        if (videoView != null) {
            videoView.setmMediaType(type);
        }
    }

    public void initDanMu() {
        initDanMu = true;
    }

    public boolean isInitDanMu() {
        return initDanMu;
    }

    private boolean danMuStatus = true;

    public boolean danMuStatus() {
        return danMuStatus;
    }

    /**
     * With a positive count, the saved preference sets the switch icon and list visibility, and
     * the tag holds the current state. A tap flips the state, stops or starts danmu, and saves it.
     * With zero or fewer, the tag is cleared, the list is hidden, and a tap only shows a toast;
     * danMuStatus is left unchanged.
     */
    public void danMuSwitch(int danMuNum) {
        if (danMuNum > 0) {
            danMuStatus = ISp.BaseSp.getSp(getContext(), TempSp.class).isDanmuOpen();
            ULog.out("danMuStatus:" + danMuStatus);
            if (danMuStatus) {
                danMuRecyclerView.setVisibility(VISIBLE);
                danMuSwitch.setImageResource(R.drawable.dan_mu_open);
            } else {
                danMuRecyclerView.setVisibility(GONE);
                danMuSwitch.setImageResource(R.drawable.dan_mu_close);
            }
            danMuSwitch.setTag(danMuStatus);
            danMuSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    show(5000);
                    // The tag was set to a Boolean in this branch before the listener was
                    // attached, so the cast holds.
                    boolean status = (boolean) (v.getTag());
                    if (status) {
                        danMuSwitch.setImageResource(R.drawable.dan_mu_close);
                        danMuSwitch.setTag(false);
                        danMuStatus = false;
                        danMuRecyclerView.stop();
                        getGiftDanMuHandler().stopGiftDanMu();
                        danMuRecyclerView.setVisibility(GONE);
                    } else {
                        danMuSwitch.setImageResource(R.drawable.dan_mu_open);
                        danMuSwitch.setTag(true);
                        danMuStatus = true;
                        // Danmu starts only when the video was last seen playing. The list starts
                        // at once only if not paused, while gift danmu still starts.
                        if (nextInterStatus) {
                            if (!isPaused())
                                danMuRecyclerView.startNoDelay();
                            getGiftDanMuHandler().startGiftDanMu();
                        }
                        danMuRecyclerView.setVisibility(VISIBLE);
                    }
                    // Saves the choice so the next danMuSwitch call reads it back.
                    ISp.BaseSp.getSp(getContext(), TempSp.class).saveDanmuState(danMuStatus);
                }
            });
        } else {
            danMuSwitch.setTag(null);
            danMuSwitch.setImageResource(R.drawable.dan_mu_close);
            danMuSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    show(5000);
                    Toaster.showShort((Activity) context,
                            context.getResources().getString(R.string.owner_close_dan_mu));
                }
            });
            danMuRecyclerView.setVisibility(GONE);
        }
    }

    public void removePlayerView(View videoView1) {
        this.videoView.removePlayerView(videoView1);
    }

    /**
     * Stored for updatePausePlay, which keeps danmu stopped while this is true.
     */
    public void setOuterAnim(boolean outerAnim) {
        isOuterAnim = outerAnim;
    }
}
