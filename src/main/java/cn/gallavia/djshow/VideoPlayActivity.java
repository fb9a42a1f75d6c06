/*
 * Plays the first media item of a Comment passed in the intent, with a seek bar, a full-screen
 * toggle, a replay overlay and a more/confirm button. onCreate reads the extras, finishes when
 * there is no media, and loads the cover to learn whether the clip is portrait. It then starts
 * playback and wires the MediaPlayer listeners. progress_task, run on the application handler,
 * moves the seek bar; onDestroy releases the player and removes the task. isFullScreen is set by
 * clicks and back, and switchFullScreen applies window flags and orientation. The resulting
 * configuration change recomputes the flag from the real orientation and refreshes the buttons.
 */
package cn.gallavia.djshow;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.base.bean.Comment;
import cn.gallavia.blackbeauty.base.bean.ResInfo;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.notchtools.NotchTools;
import cn.symetix.gallavia.room.agora.ui.PlayerVideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;

import tv.danmaku.ijk.media.PlayerStateListener;
import tv.danmaku.ijk.media.player.IMediaPlayer;

public class VideoPlayActivity extends BaseSwipeBackActivity implements IMediaPlayer.OnCompletionListener, PlayerStateListener {


    PlayerVideoView dj_ltt_player;

    TextView app_comment_video_currentTime;
    SeekBar app_comment_video_seekBar;
    TextView app_comment_video_endTime;
    ImageView app_comment_video_fullscreen;
    ImageView app_comment_video_normal;
    ImageView app_comment_video_more;
    ImageView app_comment_video_close;
    ImageView app_comment_video_play;
    ImageView iv_replay_icon;
    RelativeLayout rl_comment_bottom_container;
    View v_bg;

    private Comment songComment;

    /**
     * Set ahead of time by clicks and back, then overwritten in onConfigurationChanged from the
     * orientation the system actually applied.
     */
    private boolean isFullScreen = false;
    private boolean isVertical = true;//判断视频是否是竖屏视频

    /**
     * open() never sets PARAM_IS_PREVIEW, so a preview caller must build its own intent with this
     * extra.
     */
    public static final String PARAM_IS_PREVIEW = "PARAM_IS_PREVIEW";
    public static final String PARAM_SONG_COMMENT = "param_song_comment";

    /**
     * In preview mode the more button confirms the clip back to the caller, and the close and more
     * buttons stay visible while controls are hidden.
     */
    private boolean isPreview = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initImmersionBar();

        songComment = (Comment) getIntent().getSerializableExtra(PARAM_SONG_COMMENT);
        isPreview = getIntent().getBooleanExtra(PARAM_IS_PREVIEW, false);

        // Finishing and returning here, before binding, keeps the rest of onCreate from touching
        // views or a missing media item.
        if (songComment == null || songComment.getMedia_content() == null || songComment.getMedia_content().size() == 0) {
            Toaster.showShort(this, "评论视频内容为空");
            finish();
            return;
        }

        ButterKnife.bind(this);

        // The cover loads asynchronously and skips the memory cache. A 720x1280 cover marks the
        // clip portrait, and a square one counts as landscape. The new value only affects later
        // visibility updates.
        Glide.with(this).asBitmap().load(songComment.getMedia_content().get(0).getCover()).apply(new RequestOptions().skipMemoryCache(true).fitCenter()).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                int width = resource.getWidth();
                int height = resource.getHeight();
                //判断视频是横、竖屏
                isVertical = width < height;
            }
        });

        dj_ltt_player.setVolum(1.0F);
        String path = songComment.getMedia_content().get(0).getUrl();
        // Proxying is used for any path starting with "http", which includes "https".
        dj_ltt_player.setDoProxy(path.startsWith("http"));
        dj_ltt_player.playVideo(path);
        // getMplayer may return null right after playVideo. In that case no listeners are attached
        // and the seek bar is never wired.
        MediaPlayer player = dj_ltt_player.getMplayer();
        if (player != null) {

            // The seek bar works in percent, 0 to 100, not milliseconds.
            app_comment_video_seekBar.setMax(100);

            player.setOnErrorListener((mp, what, extra) -> {
                ULog.d("_aaa", "error: " + what + ", " + extra);
                // Returning false from an error listener makes MediaPlayer call the completion
                // listener, so a playback error ends on the replay overlay.
                return false;
            });
            player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    ULog.d("_aaa", "info: " + what + ", " + extra);
                    app_comment_video_play.setVisibility(View.GONE);
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        // Removing before posting keeps a second info event from starting a
                        // parallel progress chain.
                        KShareApplication.getInstance().getHandler().removeCallbacks(progress_task);
                        KShareApplication.getInstance().getHandler().post(progress_task);
                    }
                    return false;
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Completion goes to the player view first, then to the IMediaPlayer
                    // onCompletion of this activity.
                    VideoPlayActivity.this.dj_ltt_player.onCompletion();
                    // The null cast picks onCompletion(IMediaPlayer), which holds the completion
                    // UI, over the empty no-argument onCompletion.
                    VideoPlayActivity.this.onCompletion((IMediaPlayer) null);
                }
            });
            player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {

                }
            });

            app_comment_video_seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    try {
                        int progress = seekBar.getProgress();
                        int max = player.getDuration();
                        // Maps percent back to milliseconds: progress 25 of a 120000 ms clip seeks
                        // to 30000. Any throw, such as from a player in the wrong state, is
                        // ignored.
                        player.seekTo(progress * max / 100);
                    } catch (Throwable e) {

                    }
                }
            });
        }
        // Consuming every touch lets the overlay block taps on the views beneath it while it is
        // shown.
        v_bg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        if (isPreview) {
            app_comment_video_more.setImageResource(R.drawable.dj_res_select_sure);
        }
    }

    @Override
    public int getContentView() {
        return R.layout.dj_activity_video_play;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Other orientation values leave isFullScreen unchanged.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isFullScreen = true;
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            isFullScreen = false;
        }
        NotchTools.getFullScreenTools().fullScreenUseStatus(this);
        switchFullScreenUI();
    }

    private void switchFullScreenUI() {
        if (isFullScreen) {
            app_comment_video_close.setVisibility(View.INVISIBLE);
            app_comment_video_normal.setVisibility(View.VISIBLE);
            app_comment_video_fullscreen.setVisibility(View.INVISIBLE);
            app_comment_video_more.setVisibility(View.INVISIBLE);
        } else {
            app_comment_video_close.setVisibility(View.VISIBLE);
            app_comment_video_normal.setVisibility(View.INVISIBLE);
            // A portrait clip never shows the full-screen button.
            app_comment_video_fullscreen.setVisibility(isVertical ? View.INVISIBLE : View.VISIBLE);
            app_comment_video_more.setVisibility(View.VISIBLE);
        }
    }

    public void onClick(View view) {
        // When DJUtils.isFastClick() returns true, the click is dropped.
        if (DJUtils.isFastClick()) {
            return;
        }
        if (view.getId() == R.id.app_comment_video_fullscreen) {
            isFullScreen = true;
            switchFullScreen();

        } else if (view.getId() == R.id.app_comment_video_normal) {
            isFullScreen = false;
            switchFullScreen();
        } else if (view.getId() == R.id.app_comment_video_close) {
            finish();
        } else if (view.getId() == R.id.app_comment_video_more) {

            // In preview mode the caller gets RESULT_OK with "select" set to true, instead of the
            // menu.
            if (isPreview) {
                Intent intent = new Intent();
                intent.putExtra("select", true);
                setResult(RESULT_OK, intent);
                finish();
            } else {

                showMenuDialog(songComment);
            }

        } else if (view.getId() == R.id.iv_replay_icon) {
            // isComplete must be cleared before showBottomControl, which keeps more and close
            // visible only after completion or in preview.
            isComplete = false;
            showBottomControl(true);
            v_bg.setVisibility(View.GONE);
            iv_replay_icon.setVisibility(View.GONE);
            // Plays the clip again from its start, its seek bar following it.
            dj_ltt_player.resume();
            KShareApplication.getInstance().getHandler().post(progress_task);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dj_ltt_player != null) {
            dj_ltt_player.destory();
            // Nulling the field makes any progress_task still queued find no player and stop
            // rescheduling.
            dj_ltt_player = null;
        }
        KShareApplication.getInstance().getHandler().removeCallbacks(progress_task);
    }

    public static void open(Context context, Comment songComment) {
        Intent intent = new Intent(context, VideoPlayActivity.class);
        intent.putExtra(PARAM_SONG_COMMENT, songComment);
        // FLAG_ACTIVITY_NEW_TASK allows starting from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        if (DJUtils.isFastClick()) {
            return;
        }
        // In full screen, back only returns to portrait. A second press closes the activity.
        if (isFullScreen) {
            isFullScreen = false;
            switchFullScreen();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 切换全屏状态
     */
    private void switchFullScreen() {
        if (isFullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // USER_LANDSCAPE lets the device pick either landscape side.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置清除屏幕标志，显示虚拟按键
            // setNavigationBarColor and setStatusBarColor exist only from API 21, so older devices
            // just clear the UI flags.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                getWindow().setNavigationBarColor(Color.TRANSPARENT);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
        }
    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        // Setting isComplete first means later showBottomControl(false) calls keep the more and
        // close buttons visible over the replay overlay.
        isComplete = true;
        showBottomControl(false);
        v_bg.setVisibility(View.VISIBLE);
        iv_replay_icon.setVisibility(View.VISIBLE);
        app_comment_video_close.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPauseIng() {

    }

    @Override
    public void onProgress(long time) {

    }

    final Runnable progress_task = new Runnable() {
        @Override
        public void run() {
            // Clearing its own callbacks first means a direct post and a pending delayed post
            // never run as two chains.
            KShareApplication.getInstance().getHandler().removeCallbacks(this);
            MediaPlayer player = null;
            if (dj_ltt_player == null) {
                player = null;
            } else {
                player = dj_ltt_player.getMplayer();
            }
            // The 250 ms rescheduling happens only while playing. Once paused or finished the
            // chain stops, and only a rendering-start info event or the replay restarts it. For
            // example, 30000 of 120000 ms shows 25. A zero duration throws and is swallowed.
            if (player != null && player.isPlaying()) {
                try {
                    int curtime = player.getCurrentPosition();
                    int duration = player.getDuration();
                    app_comment_video_seekBar.setProgress(curtime * 100 / duration);
                } catch (Exception e) {
                }
                KShareApplication.getInstance().getHandler().postDelayed(this, 250);
            }
        }
    };

    @Override
    public void onCompletion() {

    }

    //播放是否完整，默认false
    private boolean isComplete = false;

    /**
     * 显示底部控制条
     */
    @Override
    public void showBottomControl(boolean isShow) {
        // When shown in full screen, only the normal-size button appears among the top buttons. In
        // portrait the close and more buttons appear, and full screen appears only for landscape
        // clips.
        if (isShow) {
            //显示
            rl_comment_bottom_container.setVisibility(View.VISIBLE);
            app_comment_video_fullscreen.setVisibility(isFullScreen || isVertical ? View.INVISIBLE : View.VISIBLE);
            app_comment_video_normal.setVisibility(isFullScreen ? View.VISIBLE : View.INVISIBLE);
            app_comment_video_more.setVisibility(isFullScreen ? View.INVISIBLE : View.VISIBLE);
            app_comment_video_close.setVisibility(isFullScreen ? View.INVISIBLE : View.VISIBLE);
            app_comment_video_play.setVisibility(View.VISIBLE);
        } else {
            rl_comment_bottom_container.setVisibility(View.INVISIBLE);
            app_comment_video_fullscreen.setVisibility(View.INVISIBLE);
            app_comment_video_normal.setVisibility(View.INVISIBLE);
            // When hidden, the close and more buttons stay if playback finished or in preview, so
            // the user can still leave or confirm.
            app_comment_video_more.setVisibility(isComplete || isPreview ? View.VISIBLE : View.INVISIBLE);
            app_comment_video_close.setVisibility(isComplete || isPreview ? View.VISIBLE : View.INVISIBLE);
            app_comment_video_play.setVisibility(View.INVISIBLE);
        }
    }


    private void showMenuDialog(Comment songComment) {
        Account account = Session.getCurrentAccount();
        if (account != null && account.uid != null && account.uid.equals(songComment.getUid())) {

        } else if (account != null && account.uid != null && !account.uid.equals(songComment.getUid())) {

        }
    }

    private void deleteSongComment(Comment songComment) {

        if (Session.getCurrentAccount().isAnonymous()) {
            return;
        }

    }


    public void sendFeedBackToServer(String content, Comment songComment) {

        if (songComment == null || TextUtils.isEmpty(songComment.getUid() + "") || Session.getCurrentAccount().isAnonymous()) {
            return;
        }

    }

    private void showOtherReportDialog(Comment songComment) {
    }

}
