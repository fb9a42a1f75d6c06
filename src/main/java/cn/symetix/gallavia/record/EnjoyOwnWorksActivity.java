/*
 * Shows a locally recorded song for playback before it is uploaded, re-recorded or given a video,
 * and routes eligible songs to theme preview screens instead. The static launch helpers choose the
 * target screen from the Song's media type, flags and video orientation. On create the activity
 * reads the Song extra, binds views, starts a LocalMediaPlayer and fetches lyrics. Player
 * callbacks drive the seek bar, timers and lyric position, and touches on the seek bar seek back
 * into the player. Button handlers pause the player and hand the Song to recording, video-choosing
 * or sharing screens. EventBus events and onActivityResult results feed back into the same fields.
 */
package cn.symetix.gallavia.record;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.utils.ThemeUtils;
import cn.symetix.gallavia.widget.ScoreDialog;
import cn.gallavia.ffmpeg.FFMpegUtils;
import cn.gallavia.requestpermission.RequestPermissionUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.aichangkey.ACDec;
import cn.symetix.gallavia.bean.ARecordBean;
import cn.symetix.gallavia.climax.util.ClimaxHelper;
import cn.symetix.gallavia.mv.NoDoubleClickListener;
import cn.symetix.gallavia.mv.VideoClassifyFragment3;
import cn.symetix.gallavia.mv.event.CloseHostEvent;
import cn.symetix.gallavia.mv.event.VideoClassifyCloseEvent;
import cn.symetix.gallavia.player.PlayerEngineListener;
import cn.symetix.gallavia.record.getvideoframe.VideoFrameUtils;
import cn.symetix.gallavia.record.realtime.ChoosePianDuanDialog;
import cn.symetix.gallavia.record.realtime.theme.ThemeManager;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.ui.SendMessageActivity;
import cn.symetix.gallavia.utils.AnimatorHelper;
import cn.symetix.gallavia.utils.CameraUtil;
import cn.symetix.gallavia.utils.DialogUtil;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.utils.VideoUtils;
import cn.symetix.gallavia.widget.GuideView;
import cn.symetix.gallavia.widget.LineScoreView;

import com.gun0912.tedpermission.AcTedRxPermission;
import com.gun0912.tedpermission.TedPermissionResult;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.ARecordAddMvTipDialog;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.http.OnKHttpRequestListener;
import com.garretra.kshare.lyric.LyricController;
import com.garretra.kshare.lyric.LyricHelper;
import com.garretra.kshare.lyric.LyricManager;
import com.garretra.kshare.lyric.LyricRender;
import com.garretra.kshare.object.ClimaxSegment;
import com.garretra.kshare.requestobjs.Channel;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.thirdblog.SnsService;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ToastUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;
import com.garretra.kshare.widget.OneLineLyricView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.functions.Action1;

/**
 * Acts as its own click, seek-bar, lyric-seek and player listener, so one instance receives every
 * callback. The player listener is detached before leaving for the recording screen and attached
 * again in onResume.
 */
public class EnjoyOwnWorksActivity extends BaseFragmentActivity implements View.OnClickListener, LyricRender.SeekToCallback, SeekBar.OnSeekBarChangeListener,
        PlayerEngineListener {
    private static final String TAG = "EnjoyOwnWorksActivity";

    /**
     * Opens whichever screen skipTo picks for the song. A null song opens nothing.
     */
    public static void launch(Context context, Song song) {
        if (song == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(context, skipTo(intent, song));
        context.startActivity(intent);
    }

    /**
     * Always opens this activity, with no theme routing, and passes the song as a Parcelable
     * extra.
     */
    public static void launch2(Context context, Song song) {
        if (song == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("song", (Parcelable) song);
        intent.setClass(context, EnjoyOwnWorksActivity.class);
        context.startActivity(intent);
    }

    /**
     * Fills the intent with the song extra and returns the class to open. The audio theme check
     * runs first, then the video theme check, and this activity is the fallback, so a song that
     * passes both checks goes to the audio theme screen.
     */
    public static Class skipTo(Intent i, Song song) {
        Class clz = null;
        if (canUseAudioTheme(song)) {
            clz = LocalThemeAudioShowActivity.class;
        } else if (canUseVideoTheme(song)) {
            // The video theme screen gets an empty theme id plus the recorded file path, along
            // with the song extra added below.
            i.putExtra("themeid", "");
            i.putExtra("videopath", song.fileURL);
            clz = LocalThemeVideoShowActivity.class;
        } else {
            clz = EnjoyOwnWorksActivity.class;
        }
        i.putExtra("song", (Parcelable) song);
        return clz;
    }

    public static boolean isAudioMedia(Song song) {
        return song.getMediaType() == WeiBo.MediaType.Audio;
    }

    public static boolean isVideoMedia(Song song) {
        return song.getMediaType().isVideo();
    }

    public static boolean isRecordInRoom(Song song) {
        return song.isRecordInRoom();
    }

    /**
     * Returns true only on Android M or later, outside child mode, for a solo song (not invite,
     * HeSheng or hechang) with no MV id, audio media, no theme template and not recorded in a
     * room.
     */
    public static boolean canUseAudioTheme(Song song) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || PreferencesUtils.isChildMode() || song.is_invite || song.isHeSheng || song.is_hechang) {
            return false;
        }
        if (!TextUtils.isEmpty(song.paramMvId)) {
            return false;
        }
        boolean isAudioMedia = isAudioMedia(song);
        boolean noTheme = TextUtils.isEmpty(song.theme_template_id);
        boolean isInRoom = isRecordInRoom(song);
        return isAudioMedia && noTheme && !isInRoom;
    }

    /**
     * Has the same gates as canUseAudioTheme, but also requires video media and rejects videos
     * whose stored width is at least their height.
     */
    public static boolean canUseVideoTheme(Song song) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || PreferencesUtils.isChildMode() || song.is_invite || song.isHeSheng || song.is_hechang) {
            return false;
        }
        if (!TextUtils.isEmpty(song.paramMvId)) {
            return false;
        }
        // Reads the file's metadata to learn its orientation. A portrait file such as 720x1280
        // passes this step, while 1280x720 or a square 720x720 returns false.
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        try {
            // 读取视频宽高
            retr.setDataSource(song.fileURL);
            int wight = Integer.parseInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int hight = Integer.parseInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            if (wight >= hight) {
                // 横版视频不支持
                return false;
            }
        } catch (Exception e) {
            // 读取失败时继续判断
        } finally {
            // The retriever is released even when reading fails, and an exception during release
            // is ignored.
            try {
                retr.release();
            } catch (Exception ignored) {
            }
        }
        // Despite its name, this flag holds the video-media check.
        boolean isAudioMedia = isVideoMedia(song);
        boolean noTheme = TextUtils.isEmpty(song.theme_template_id);
        boolean isInRoom = isRecordInRoom(song);
        return isAudioMedia && noTheme && !isInRoom;
    }

    /**
     * The song being previewed, read from the intent in initDateFromIntent. Almost every method
     * dereferences it.
     */
    protected Song mSong = null;

    public RelativeLayout musicControllerContainer;

	protected OneLineLyricView lyricView;

    /**
     * The player for mSong.fileURL. It is created in initMediaplay and stopped and nulled in
     * onDestroy.
     */
    protected LocalMediaPlayer mLocalMediaPlayer;
    public ViewGroup ll_bottom;
    public RelativeLayout record_player_layout;
    public ImageView iv_score;
    public TextView btn_hesheng;
    public TextView tv_addvideo;
    public TextView tv_mv_event;

    public TextView btn_pianduan;

    public TextView btn_rerecord;

    public ScrollView sv_container;

    ImageView mPlayBtn;

    TextView mTimerTextEscaped = null;

    TextView mTimerTextLeft = null;

    TextView mRecordSongName = null;

    SeekBar mSeekbar = null;

    FrameLayout container_fl;

    public TextView btn_upload;

    ImageView record_bg_face;

    private PowerManager.WakeLock mWakeLock;

    public LineScoreView lsv;

    /**
     * True while the MV chooser is open. It stops surfaceCreated from auto-playing and is cleared
     * by VideoClassifyCloseEvent.
     */
    private boolean isShowMV = false;

    /**
     * The cover image file from the camera or album. It is loaded as the background when request
     * code 4 returns.
     */
    private File scrolFile;

    protected SurfaceView mSurfaceView;

    /**
     * Pending action for the audio-permission request started by the HeSheng button.
     * onActivityResult runs it for request code 101 and then it clears itself.
     */
    public RequestPermissionUtils.PermissionListener mPermissionListener = null;

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.statusBarColorInt(getValueOfColorAttr(R.attr.bb_navbar_background, R.color.bb_navbar_background));
        mImmersionBar.init();
    }

    /**
     * The order matters. The intent is read before the layout because getLayoutRes and initView
     * use mSong. Views are bound before lsv and the lyric view are touched. The player is created
     * before play() uses it. Any themed preview audio and the global player engine are paused
     * first so only this song plays.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(ThemeUtils.getBlackThemeId());
        super.onCreate(savedInstanceState);
        // 暂停实时的声音
        ThemeManager.get().stopPlaying();
        ULog.d(TAG, "RecordMusicActivity onCreate");
        initDateFromIntent();
        setContentView(getLayoutRes());
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        initView();
        initTopButtons();
        lsv.setSeekToCallBack(this);
        lsv.init(this, mSong, this.record_player_layout, this.musicControllerContainer);
        KShareApplication.getInstance().getPlayerEngineInterface().pause();
        // Any non-zero MV edit mode hides the one-line lyric view.
        if (mSong.editByMVMode != 0) {
            lyricView.setVisibility(View.INVISIBLE);
        }
        initLyricData();
        initMediaplay();
        play();
    }

    /**
     * The player reports progress, start, pause and stop back to this activity through
     * PlayerEngineListener.
     */
    protected void initMediaplay() {
        mLocalMediaPlayer = new LocalMediaPlayer();
        mLocalMediaPlayer.setListener(this);
        mLocalMediaPlayer.setPath(mSong.fileURL);
    }

    /**
     * Sizes the surface and chooses how playback starts. Video songs start from SurfaceListener
     * once the surface exists. Audio songs start immediately because no surface is needed.
     */
    protected void play() {
        ViewGroup.LayoutParams layoutParams;
        mSurfaceView = (SurfaceView) findViewById(R.id.record_video_play);
        layoutParams = mSurfaceView.getLayoutParams();
        // MV edit mode 1 uses a 16:9 box sized from the screen width, so a 1080 px screen gives a
        // height of 607 px. It also hides the cover and paints the player area black.
        if (mSong.editByMVMode == 1) {
            layoutParams.height = UIUtil.getInstance().getmScreenWidth() * 9 / 16;
            mSurfaceView.setLayoutParams(layoutParams);
            record_bg_face.setVisibility(View.GONE);
            record_player_layout.setBackgroundColor(ContextCompat.getColor(this, android.R.color.black));
        } else {
            record_bg_face.setVisibility(View.VISIBLE);
        }
        if (mSong.getMediaType() == WeiBo.MediaType.Video || mSong.getMediaType() == WeiBo.MediaType.VideoHeMissVideo) {
            mSurfaceView.setVisibility(View.VISIBLE);

            mSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            mSurfaceView.getHolder().setKeepScreenOn(true);
            mSurfaceView.getHolder().addCallback(new SurfaceListener());

            // 视频高度自适应
            int displayWidth = UIUtil.getDisplayWidth(this);
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                mmr.setDataSource(mSong.fileURL);
                int wight = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                int hight = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                if (hight > wight) {
                    // 竖版视频
                    layoutParams.width = (displayWidth * wight) / hight;
                } else {
                    // 横版视频
                    layoutParams.height = (displayWidth * hight) / wight;
                }
            } catch (Exception e) {
            } finally {
                try {
                    mmr.release();
                } catch (Exception ignored) {
                }
            }
        } else {
            mSurfaceView.setVisibility(View.GONE);
            mLocalMediaPlayer.play();
        }
    }

    /**
     * Reads the Song parcel and lets it fill in its aspect ratio when needed. A missing extra only
     * schedules finish(), so the lines after it still run.
     */
    protected void initDateFromIntent() {
        mSong = getIntent().getParcelableExtra("song");

        if (mSong == null) {
            this.finish();
        }

        mSong.setAspectIfNeeded();
        ULog.out(TAG, "mSong: " + mSong.toString());
    }

    /**
     * Configures the score badge, the add/replace-video button and the re-record button from the
     * song's state. The visibility steps are applied in order, so later checks override earlier
     * ones.
     */
    protected void initTopButtons() {
        if (iv_score != null) {
            if (!mSong.hasPitch) {
                iv_score.setVisibility(View.GONE);
            } else {
                // Grades are compared without regard to case, and any grade not in the SSS..D list
                // shows the cup image.
                if ("SSS".equalsIgnoreCase(mSong.grade)) {
                    iv_score.setImageResource(R.drawable.bb_score_sss);
                } else if ("SS".equalsIgnoreCase(mSong.grade)) {
                    iv_score.setImageResource(R.drawable.bb_score_ss);
                } else if ("S".equalsIgnoreCase(mSong.grade)) {
                    iv_score.setImageResource(R.drawable.bb_score_s);
                } else if ("A".equalsIgnoreCase(mSong.grade)) {
                    iv_score.setImageResource(R.drawable.bb_score_a);
                } else if ("B".equalsIgnoreCase(mSong.grade)) {
                    iv_score.setImageResource(R.drawable.bb_score_b);
                } else if ("C".equalsIgnoreCase(mSong.grade)) {
                    iv_score.setImageResource(R.drawable.bb_score_c);
                } else if ("D".equalsIgnoreCase(mSong.grade)) {
                    iv_score.setImageResource(R.drawable.bb_score_d);
                } else {
                    iv_score.setImageResource(R.drawable.bb_score_cup);
                }
                iv_score.setOnClickListener(this);
            }
        }
        // tv_addvideo is made visible first, and isSetTvAddVideoInvisible below can hide it again.
        // showARecordGuidView reads this visibility, so these steps must stay before it.
        tv_addvideo.setVisibility(View.VISIBLE);
        tv_addvideo.setOnClickListener(this);
        if (mSong.isARecord()) {
            tv_mv_event.setVisibility(View.VISIBLE);
        } else {
            tv_mv_event.setVisibility(View.GONE);
        }
        if (mSong.getMediaType() == WeiBo.MediaType.VideoHeMissVideo) {
            btn_rerecord.setVisibility(View.INVISIBLE);
        }
        if (isSetTvAddVideoInvisible()) {
            tv_addvideo.setVisibility(View.INVISIBLE);
        }
        if (mSong.getMediaType() == WeiBo.MediaType.VideoHeMissVideo) {
            btn_upload.setText("添加视频");
        }
        // Video songs get the replace-MV label and guide. Every other media type gets the add-MV
        // label and guide.
        if (mSong.getMediaType() == WeiBo.MediaType.Video) {
            tv_addvideo.setText(getResources().getString(R.string.replace_mv));
            showARecordGuidView(false);// 替换mv时
        } else {
            tv_addvideo.setText(getResources().getString(R.string.add_mv));
            showARecordGuidView(true);// 添加mv时
        }

        // Gives pressed buttons a scale animation while keeping the ScrollView from taking the
        // gesture. The listener returns true for every event, so the click fires only through
        // performClick on ACTION_UP when the finger stayed within 30 px on both axes.
        View.OnTouchListener buttonTouchEvent = new View.OnTouchListener() {
            private boolean isMoved = false;
            private float startX = 0, startY = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AnimatorHelper animator = new AnimatorHelper(v, 200);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isMoved = false;
                        startX = event.getRawX();
                        startY = event.getRawY();
                        // Stops sv_container from intercepting while the button is pressed.
                        // ACTION_UP gives interception back.
                        sv_container.requestDisallowInterceptTouchEvent(true);
                        animator.updateProp(new AnimatorHelper.PropHolder("scaleX", 1f, 0.9f), new AnimatorHelper.PropHolder("scaleY", 1f, 0.9f));
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (Math.abs(event.getRawX() - startX) >= 30 || Math.abs(event.getRawY() - startY) >= 30) {
                            isMoved = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        animator.updateProp(new AnimatorHelper.PropHolder("scaleX", 0.9f, 1f), new AnimatorHelper.PropHolder("scaleY", 0.9f, 1f));
                        sv_container.requestDisallowInterceptTouchEvent(false);
                        if (!isMoved) {
                            v.performClick();
                        }
                        break;
                }
                return true;
            }
        };

        tv_addvideo.setOnTouchListener(buttonTouchEvent);
        tv_addvideo.setOnClickListener(this);

        // HePai songs hide re-record, HeSheng and add-video regardless of the earlier steps.
        if (mSong.isHePai()) {
            btn_rerecord.setVisibility(View.GONE);
            btn_hesheng.setVisibility(View.GONE);
            tv_addvideo.setVisibility(View.GONE);
        }
    }

    /**
     * Hides add-video when the song is uploaded, already has a video, is an audio hechang, or is a
     * non-single recording from the old recorder, and for every VideoHeMissVideo song.
     */
    protected boolean isSetTvAddVideoInvisible() {
        boolean isRealTime = !(RecordParams.getInstance().isOldRecorder());
        ULog.out("isRealTime:" + isRealTime);
        return Song.isUploaded(mSong.uid) || mSong.isAddedVideo
                || (mSong.getMediaType() == WeiBo.MediaType.Audio && mSong.is_hechang)
                || (!isRealTime && !mSong.isSingle())
                || mSong.getMediaType() == WeiBo.MediaType.VideoHeMissVideo;
    }

    /**
     * Stops theme audio on every finish path, including the rerecord and HeSheng hand-offs.
     */
    @Override
    public void finish() {
        super.finish();
        ThemeManager.get().stopPlaying();
    }

    /**
     * Overlays a guide pointing at tv_addvideo, but only when that button is visible and the
     * song's ARecordBean is a movie entry. The flag chooses the add or replace wording.
     */
    private void showARecordGuidView(boolean isSetAmv) {
        if (mSong == null) {
            return;
        }
        if (tv_addvideo.getVisibility() != View.VISIBLE) {
            return;
        }
        ARecordBean aRecordBean = mSong.getARecordBean();
        if (aRecordBean == null || !aRecordBean.iSAmovie()) {
            return;
        }
        int widthOfDp = 240;
        final GuideView guideView = new GuideView(this, isSetAmv, widthOfDp);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container_fl.setVisibility(View.VISIBLE);
        // Tapping the guide removes it and hides the container. NoDoubleClickListener guards
        // against repeated taps.
        guideView.findViewById(R.id.rootView).setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        container_fl.removeView(guideView);
                        container_fl.setVisibility(View.GONE);
                    }
                });

        // Recomputes the guide's anchor on each layout pass. The location of tv_addvideo in the
        // window is shifted up by the status bar height so it matches the container's coordinates.
        container_fl.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int[] location = new int[2];
                tv_addvideo.getLocationInWindow(location);
                location[1] = (location[1] - UIUtil.getInstance().getStatusBarHeight());
                guideView.setLocation(location, true);
            }
        });
        container_fl.addView(guideView, layoutParams);

    }

    /**
     * Sets the cover shown before playback. A null cover path shows the default image. A path to a
     * missing file leaves the view unchanged. An existing file is loaded asynchronously as the
     * background, but only when MV edit mode is 0.
     */
    private void initConvertImage() {
        if (mSong.uploadCoverImg == null) {
            record_bg_face.setImageResource(R.drawable.bg_player_def);
            record_bg_face.setScaleType(ImageView.ScaleType.CENTER_CROP);
            record_bg_face.setBackgroundColor(0xffff0000);
            return;
        }
        File uploadFile = new File(mSong.uploadCoverImg);
        if (!uploadFile.exists())
            return;
        if (mSong.uploadCoverImg != null && mSong.editByMVMode == 0) {
            ULog.d(TAG, "path: " + mSong.uploadCoverImg);
            ImageLoaderUtil.getInstance().loadImage("file://" + mSong.uploadCoverImg, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    BitmapDrawable asd2 = new BitmapDrawable(loadedImage);
                    record_bg_face.setBackgroundDrawable(asd2);
                }
            });
        }
    }

    /**
     * Makes the player area square (height equals screen width), wires the buttons and sets the
     * bottom bar. Add-video starts hidden here, and initTopButtons decides it later.
     */
    protected void initView() {
        ViewGroup.LayoutParams playroud_params = record_player_layout.getLayoutParams();
        playroud_params.height = UIUtil.getInstance().getmScreenWidth();

        record_player_layout.setLayoutParams(playroud_params);
        findViewById(R.id.preview_btn_back).setOnClickListener(this);
        mRecordSongName.setVisibility(View.VISIBLE);

        btn_hesheng.setOnClickListener(this);
        mSeekbar.setOnSeekBarChangeListener(this);
        mPlayBtn.setOnClickListener(this);
        tv_addvideo.setVisibility(View.GONE);
        btn_hesheng.setOnClickListener(this);
        btn_rerecord.setOnClickListener(this);
        btn_upload.setOnClickListener(this);
        initConvertImage();
        mRecordSongName.setText(mSong.name);

        boolean isHeShengShow = false;
        // Uploaded songs hide upload and use an accented re-record button. Unsaved songs show both
        // buttons, and show HeSheng only when the real-time recorder is in use.
        if (Song.isUploaded(mSong.uid)) {
            ll_bottom.setVisibility(View.VISIBLE);
            btn_upload.setVisibility(View.GONE);
            btn_rerecord.setVisibility(View.VISIBLE);
            btn_rerecord.setBackgroundResource(R.drawable.bb_accent_rectangle_bg);
        } else {
            ll_bottom.setVisibility(View.VISIBLE);
            btn_upload.setVisibility(View.VISIBLE);
            btn_rerecord.setVisibility(View.VISIBLE);
            btn_rerecord.setBackground(null);
            isHeShengShow = !(RecordParams.getInstance().isOldRecorder());
        }
        if (isHeShengShow) {
            btn_hesheng.setVisibility(View.VISIBLE);
        } else {
            btn_hesheng.setVisibility(View.GONE);
        }

        // Limits the one-line lyrics to the song's cut range.
        lyricView.resetLyci(mSong.cut_start_time, mSong.cut_end_time);

    }

    /**
     * Starts playback only if the player exists and is not already playing, so repeated seek
     * completions do not restart it.
     */
    protected void mediaPlayerPlay() {
        if (mLocalMediaPlayer != null) {
            if (!mLocalMediaPlayer.isPlaying()) {
                mLocalMediaPlayer.play();
            }
        }
    }

    protected void mediaPlayerPause() {
        if (mLocalMediaPlayer != null) {
            mLocalMediaPlayer.pause();
        }
    }

    /**
     * Pauses, then seeks 200 ms past the requested position. onSeekComplete resumes playback, so
     * dropping the seek bar at 10000 ms plays from 10200 ms.
     */
    protected void mediaPlayerSeek(int position) {
        ULog.d(TAG, "*************** mediaPlay seek start ******************");
        mediaPlayerPause();
        if (mLocalMediaPlayer != null) {// 跳转位置后移 200 ms
            mLocalMediaPlayer.seekToPosition(200 + position);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Seeks only when the finger lifts, so dragging does not seek on every progress change.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mediaPlayerSeek(seekBar.getProgress());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser) {
            return;
        }
        ULog.d(TAG, "onProgressChanged = " + progress);
    }

    @Override
    public void onTrackChanged(WeiBo track) {
        setSeekbarMax();
    }

    @Override
    public void onTrackBuffering(int percentage) {
    }

    /**
     * Runs on each player tick. It moves the seek bar, shows total and elapsed time, maps the
     * playback position onto lyric time and updates the score view's length. Ticks that arrive
     * while paused are ignored.
     */
    @Override
    public void onTrackProgress(int progress) {
        if (!mLocalMediaPlayer.isPlaying())
            return;
        mSeekbar.setProgress(progress);
        int max = mLocalMediaPlayer.getDuration();

        // A stored recordDuration wins for the total time. Otherwise the player's duration is
        // shown, and if recordDuration is exactly 0 it is saved to the local record once.
        if (mSong.recordDuration > 0) {
            mTimerTextEscaped.setText(UIUtil.getInstance().toTime(mSong.recordDuration));
        } else {
            mTimerTextEscaped.setText(UIUtil.getInstance().toTime(max));
            if (mSong.recordDuration == 0 && max > 0) {
                mSong.recordDuration = max;
                mSong.updateLocal();
            }
        }
        mTimerTextLeft.setText(UIUtil.getInstance().toTime(progress));

        // For a cut song, lyric time is offset by the cut start. With cut_start_time 30000 and
        // lyricSeekTime 2000, progress 5000 gives 5000+30000-2000 = 33000, and progress 1000
        // (before lyricSeekTime) gives 30000. A lyricSeekTime above the cut start is first lowered
        // to it.
        if (mSong.cut_end_time > 0) {
            if (mSong.cut_start_time < mSong.getLyricSeekTime()) {
                mSong.lyricSeekTime = (int) mSong.cut_start_time;
            }
            if (progress - mSong.getLyricSeekTime() < 0) {
                lyricTime = mSong.cut_start_time;
            } else {
                lyricTime = progress + mSong.cut_start_time - mSong.getLyricSeekTime();
            }
        } else {
            lyricTime = progress;
        }
        LyricController.getInstance().updateByTime(lyricTime, false);
        lsv.setRecordTime(max);
    }

    /**
     * Last lyric time computed from playback. bindLyricRender reuses it so a re-attached lyric
     * view starts at the right line.
     */
    private long lyricTime;

    /**
     * On completion, shows the paused icon, stops the player's progress task and passes the final
     * duration to playComplete.
     */
    @Override
    public void onTrackStop() {
        mPlayBtn.setImageResource(R.drawable.player_video_pause_v3);
        mLocalMediaPlayer.removeUpdateTimeTask();
        playComplete(mLocalMediaPlayer.getDuration());
    }

    /**
     * Hook for subclasses, called with the player's duration when a track stops. It does nothing
     * here.
     */
    protected void playComplete(int duration) {
    }

    /**
     * Posts to the UI thread to switch to the playing icon. The cover is hidden only for songs
     * with a custom cover image. Returns true.
     */
    @Override
    public boolean onTrackStart() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (record_bg_face != null && mSong != null && mSong.uploadCoverImg != null)
                    record_bg_face.setVisibility(View.GONE);
                mPlayBtn.setImageResource(R.drawable.player_video_playing_v3);
            }
        });
        return true;
    }

    @Override
    public void onTrackPause() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPlayBtn.setImageResource(R.drawable.player_video_pause_v3);
            }
        });
    }

    @Override
    public void onTrackPlay() {
        setSeekbarMax();
    }

    /**
     * Completes the pause-seek-play sequence started in mediaPlayerSeek.
     */
    @Override
    public void onSeekComplete(MediaPlayer mp) {
        ULog.d(TAG, "*************** mediaPlay seek end ******************");
        mediaPlayerPlay();
    }

    @Override
    public void onVideoSizeChange(int width, int height) {
    }

    /**
     * Sets the seek bar range to the player's duration, falling back to the stored recordDuration
     * when the player reports 0. If both are 0 or less the seek bar is left unchanged. For video
     * songs with a cover, and when cover animation is off, the progress layout marks the cover
     * frame position.
     */
    private void setSeekbarMax() {
        int max = mLocalMediaPlayer.getDuration();
        ULog.d(TAG, "max:" + max);
        if (max == 0) {
            ULog.d(TAG, "max error:" + "recordDuration " + mSong.recordDuration);
            max = (int) mSong.recordDuration;
        }
        if (max > 0) {
            mSeekbar.setMax(max);
            mSeekbar.setProgress(0);

            if (mSong.uploadCoverImg != null && (mSong.getMediaType() == WeiBo.MediaType.Video || mSong.getMediaType() == WeiBo.MediaType.VideoHeMissVideo)
                    && !VideoUtils.isUseCoverAnimal()) {
                MyLinearLayout record_progressbar_linearlayout = (MyLinearLayout) findViewById(R.id.record_progressbar_linearlayout);
                record_progressbar_linearlayout.setCoverPosition(mSeekbar, mSong.jietu_position);
            }
        }
    }

    @Override
    public void onTrackStreamError() {
        Toaster.showLong(this, "网络异常");
    }

    /**
     * Dispatches every button in the screen by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_addvideo:
                // Invite and hechang songs open the record dialog instead of the MV chooser and
                // close this screen.
                if (mSong.is_invite || mSong.is_hechang) {
                    DialogUtil.showRecordDialog(mSong, this, false, true);
                    finish();
                    break;
                }
                // Saves the player's duration on the song as a string, marks the chooser as open
                // and pauses playback before the chooser or dialog appears.
                mSong.mDuration = String.valueOf(mLocalMediaPlayer.getDuration());
                isShowMV = true;
                if (mLocalMediaPlayer != null) {
                    if (mLocalMediaPlayer.isPlaying()) {
                        mLocalMediaPlayer.pause();
                        mPlayBtn.setImageResource(R.drawable.player_video_pause_v3);
                    }
                }
                // Detaches the lyric view while the chooser is open. onVideoClassifyCloseEvent
                // attaches it again when MV edit mode is 0.
                if (lyricView != null) {
                    LyricController.getInstance().removeRender(lyricView);
                }
                if (mSong.isSlice() || mSong.isClimaxSong) {
                    // 我的作品里时段合唱合唱或副歌
                    DialogUtil.showRecordDialog(mSong, this, false, true);
                } else {
                    VideoClassifyFragment3.newInstance(false, mSong, 2, this);
                }
                break;
            case R.id.pause_and_play:
                onPause_and_playClicked();
                break;
            case R.id.iv_score: // 评分
                onIv_Score_Click(v);
                break;
            case R.id.preview_btn_hechang: // 和声
                // Runs the HeSheng hand-off immediately when RequestPermission returns false.
                // Otherwise it stores mPermissionListener, which onActivityResult triggers for
                // request code 101.
                boolean noPermission = !RequestPermissionUtils.RequestPermission(this, RecordFragmentActivity.mAudioPermissions, RecordFragmentActivity.mAudioPermissionsMusts, 101);
                // Uploaded songs stop here with a toast. Otherwise it pauses and detaches the
                // player, marks the song as HeSheng, clears its singing log, then opens the
                // recorder and finishes.
                Runnable task = new Runnable() {
                    public void run() {
                        if (Song.isUploaded(mSong.uid)) {
                            ToastUtil.showShort("已上传歌曲不支持和声");
                            return;
                        }
                        if (mLocalMediaPlayer != null) {
                            if (mLocalMediaPlayer.isPlaying()) {
                                mLocalMediaPlayer.pause();
                                mPlayBtn.setImageResource(R.drawable.player_video_pause_v3);
                            }
                            mLocalMediaPlayer.setListener(null);
                        }
                        mSong.isHeSheng = true;
                        mSong.singinglog = null;
                        RecordFragmentActivity.launch(EnjoyOwnWorksActivity.this, mSong, true, false);
                        finish();
                    }
                };
                if (noPermission) {
                    task.run();
                } else {
                    mPermissionListener = new RequestPermissionUtils.PermissionListener() {
                        @Override
                        public void onPermissionDenied() {
                            mPermissionListener = null;
                        }

                        @Override
                        public void onPermissionGranted() {
                            mPermissionListener = null;
                            task.run();
                        }
                    };
                }
                break;
            case R.id.preview_btn_rerecord: // 重录
                // Qing-chang songs are re-recorded from a clone of this song, with no
                // backing-track lookup.
                if (mSong.isQingChang()) {
                    try {
                        rerecord((Song) mSong.clone(), null);
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                // Online backing tracks (not local and bzid not "-1") are looked up among
                // downloads by bzid. Local songs instead need their own file to still exist.
                if (mSong != null && !mSong.isLocal && !"-1".equals(mSong.bzid)) {
                    // 在线歌曲是否下载
                    Song s = Channel.getDownloadSongBybzid(mSong.bzid);

                    if (s == null) {
                        // A hechang or invite song with no downloaded track also needs its video
                        // file on disk. Otherwise it toasts and stops.
                        if ((mSong.is_hechang || mSong.is_invite) && !new File(mSong.videoFileURL).exists()) {
                            ToastUtil.showShort("原伴奏已被删除");
                            return;
                        }
                        // Builds a minimal Song keyed only by bzid and refreshes it from the
                        // server. The listener continues the re-record with the returned Song.
                        Song song = new Song();
                        song.uid = mSong.bzid;
                        song.bzid = mSong.bzid;
                        song.setListener(new SimpleRequestListener() {
                            @Override
                            public void onRequestFinished(RequestObj obj) {
                                super.onRequestFinished(obj);
                                ULog.out("downloadSongBybzid:" + obj);
                                Song downState = (Song) obj;
                                rerecordIfClimax(mSong.isClimaxSong, downState);
                            }
                        });
                        song.refresh();
                        return;
                    }
                    rerecordIfClimax(mSong.isClimaxSong, s);
                } else {
                    File songf = mSong == null ? null : new File(mSong.fileURL);
                    if (songf == null || !songf.exists()) {
                        ToastUtil.showLong("原伴奏已被删除");
                        return;
                    }
                    try {
                        rerecord((Song) mSong.clone(), null);
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.record_bg_face: // 封面
                createUploadDialog();
                break;
            case R.id.btn_pianduan:
                // Opens the segment re-sing dialog with callbacks that control this player,
                // starting from the full lyric view's current time. If the dialog finds no lyric
                // lines, it shows a toast and closes at once.
                if (mLocalMediaPlayer != null) {
                    if (lyricView == null) {
                        break;
                    }
                    List<LyricHelper.LyricSentence> lyricSentenceList = lyricView.getAllRealSentences();
                    ChoosePianDuanDialog dialog = new ChoosePianDuanDialog(this, mSong, null, lyricContent, lyricSentenceList, new ChoosePianDuanDialog.IPidanDuanPlayer() {

                        @Override
                        public void play(long time) {
                            mLocalMediaPlayer.seekToPosition((int) time);
                            if (!mLocalMediaPlayer.isPlaying()) {
                                mLocalMediaPlayer.play();
                            }
                        }

                        @Override
                        public void pause() {
                            mLocalMediaPlayer.pause();
                        }

                        @Override
                        public long getDuration() {
                            return mLocalMediaPlayer.getDuration();
                        }
                    }, this.lsv.full_lyric_view.getmCurrentTime()
                    );
                    dialog.show();
                    if (!dialog.hasLyric()) {
                        Toaster.showShort(this, "演唱内容太少了，无法重唱");
                        dialog.dismiss();
                    }
                }
                break;
            case R.id.preview_btn_back:
                onBackPressed();
                break;
            case R.id.preview_btn_upload: // 上传
                onPreview_btn_upload(mSong);
                break;
            default:
                break;
        }

    }

    /**
     * Shows the score popup anchored at the badge. Its line-score item opens the detail view
     * inside lsv.
     */
    protected void onIv_Score_Click(View v) {
        ScoreDialog dialog = new ScoreDialog(EnjoyOwnWorksActivity.this);
        dialog.setChildClickListener(new ScoreDialog.OnChildClickListener() {
            @Override
            public void onLineScoreClicked() {
                lsv.showScoreDetailView();
            }
        });
        dialog.show(v, mSong);
    }

    /**
     * Toggles between play and pause. The icon changes through the onTrackStart and onTrackPause
     * callbacks.
     */
    protected void onPause_and_playClicked() {
        if (mLocalMediaPlayer != null) {
            if (mLocalMediaPlayer.isPlaying()) {
                mLocalMediaPlayer.pause();
            } else {
                mLocalMediaPlayer.play();
            }
        }
    }

    /**
     * For a climax song, loads the climax segment for the backing track and re-records only when
     * the callback returns a segment while the activity is not finishing. Other songs re-record
     * the whole track.
     */
    private void rerecordIfClimax(boolean isClimax, Song song) {
        if (isClimax) {
            ClimaxHelper climaxHelper = new ClimaxHelper(song.bzid);
            climaxHelper.getClimaxInfo();
            climaxHelper.setCallBack(currentSegment -> {
                if (currentSegment == null) {
                    return;
                }
                if (isFinishing()) {
                    return;
                }

                rerecord(song, currentSegment);
            });
        } else {
            rerecord(song, null);
        }
    }

    /**
     * Detaches the player and opens the recorder with the given song. The invite/hechang flags are
     * set from this song's role: a hechang song becomes an invite, and invite or solo songs become
     * plain recordings. The aspect ratio is copied over.
     */
    private void rerecord(Song song, ClimaxSegment currentSegment) {
        if (mLocalMediaPlayer != null) {
            if (mLocalMediaPlayer.isPlaying()) {
                mLocalMediaPlayer.pause();
            }
            mLocalMediaPlayer.setListener(null);
        }
        if (mSong.is_invite) {
            song.is_invite = false;
            song.is_hechang = false;
        } else if (mSong.is_hechang) {
            song.is_invite = true;
            song.is_hechang = false;
        } else {
            song.is_invite = false;
            song.is_hechang = false;
        }
        song.aspect_ratio = mSong.aspect_ratio;
        ULog.out("downloadSongBybzid.is_invite:" + song.is_invite);
        ULog.out("downloadSongBybzid.is_hechang:" + song.is_hechang);
        RecordFragmentActivity.launch(EnjoyOwnWorksActivity.this, song, true, false, currentSegment);
    }


    /**
     * Back first closes the score detail view if it is open. Only when it is closed does back
     * leave the screen.
     */
    @Override
    public void onBackPressed() {
        if (lsv.isShowing())
            lsv.hideScoreDetailView();
        else
            super.onBackPressed();
    }

    /**
     * Persists the song to local storage.
     */
    protected void doneSaveMixSong(Song song) {
        song.saveLocal();
    }

    /**
     * Goes straight to sharing unless the song is an ARecord movie entry recorded as audio. Such
     * songs first get the activity tip dialog.
     */
    protected void onPreview_btn_upload(Song song) {
        if (song == null) {
            return;
        }
        ARecordBean aRecordBean = song.getARecordBean();
        if (!(aRecordBean != null && aRecordBean.iSAmovie()) || song.getMediaType() != WeiBo.MediaType.Audio) {
            goShare(song);
            return;
        }

        if (aRecordBean != null && aRecordBean.iSAmovie()) {
            showActivityTip(song);
        }
    }

    /**
     * Non-cancelable dialog. Join sends a click to the add-video button, publish goes to sharing,
     * and either choice dismisses it.
     */
    private void showActivityTip(final Song song) {
        final ARecordAddMvTipDialog dialog = (ARecordAddMvTipDialog) ARecordAddMvTipDialog.createBuilder(this, getSupportFragmentManager()).
                setLayoutId(R.layout.dialog_activity_record_mv_tip).hideDefaultButton(true).show();
        dialog.setCancelable(false);
        dialog.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.join_activity_tv:
                        tv_addvideo.performClick();
                        break;
                    case R.id.public_tv:
                        goShare(song);
                        break;
                }
                dialog.dismissAllowingStateLoss();
            }
        });


    }

    /**
     * VideoHeMissVideo songs are routed to add-video instead of sharing. Already uploaded songs do
     * nothing. Anonymous accounts get a login prompt, and other accounts open SendMessageActivity.
     */
    protected void goShare(final Song song) {
        if (song == null) {
            return;
        }
        if (song.getMediaType() == WeiBo.MediaType.VideoHeMissVideo) {
            tv_addvideo.performClick();
            return;
        }
        if (!Song.isUploaded(song.uid)) {
            if (Session.getCurrentAccount().isAnonymous()) {
                KShareUtil.tipLoginDialog(this);
            } else {
                SendMessageActivity.launch(this, song, true);
            }
        }
    }

    /**
     * Cover picking is not offered for video songs. List item 0 opens the album and item 1 opens
     * the camera.
     */
    private void createUploadDialog() {
        if (mSong.getMediaType() == WeiBo.MediaType.Video) {
            return;
        }
        MMAlert.showAlertListView(this, this.getString(R.string.alert_upload_pic), this.getResources().getStringArray(R.array.alert_upload_pic_item), null,
                true, new MMAlert.OnAlertSelectId() {
                    @Override
                    public void onClick(int whichButton) {
                        switch (whichButton) {
                            case 0:
                                CameraUtil.gotoSysPic(EnjoyOwnWorksActivity.this);
                                break;
                            case 1:
                                selectCameraPic();
                                break;
                            default:
                                break;
                        }

                    }
                });
    }

    /**
     * The photo file the camera was asked to write. It is kept until the camera result arrives.
     */
    private File cameraFile;

    /**
     * Asks for camera and storage access before opening the camera. On grant it prepares the
     * SD-card session and stores the target file. On denial it shows a toast, and stream errors
     * are ignored.
     */
    public void selectCameraPic() {
        final EnjoyOwnWorksActivity context = this;
        AcTedRxPermission.with(this)
                .setRationaleTitle(R.string.permission_title)
                .setRationaleConfirmText(R.string.permission_confirm)
                .setRationaleMessage(R.string.permission_storage_message)
                .setDeniedMessage("无访问相机或设备存储权限，请在【设置】中开启")
                .setGotoSettingButtonText("设置")
                .setDeniedCloseButtonText("关闭")
                .setPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .request()
                .subscribe(new Action1<TedPermissionResult>() {
                    @Override
                    public void call(TedPermissionResult result) {
                        if (result.isGranted()) {
                            Session.getSharedSession().whenHasSDCheckAndInitRObjAndProgress();
                            cameraFile = CameraUtil.gotoSysCamera((Context) context);
                        } else {
                            ToastUtil.showLong("权限获取失败");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    /**
     * Sharing SDK results are handled before anything else.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SnsService.onActivityResult(requestCode, resultCode, data, this);
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes 100 and 101 are permission checks: 100 uses the general recording list and
        // 101 the audio list. The stored listener is told the outcome, and the method returns
        // here.
        if (requestCode == 100 || requestCode == 101) {
            String mPermissions[] = RecordFragmentActivity.mPermissions;
            boolean mPermissionsMusts[] = RecordFragmentActivity.mPermissionsMusts;
            if (requestCode == 101) {
                mPermissions = RecordFragmentActivity.mAudioPermissions;
                mPermissionsMusts = RecordFragmentActivity.mAudioPermissionsMusts;
            }
            boolean noPermission = RequestPermissionUtils.checkPermission(this, mPermissions, mPermissionsMusts);
            if (noPermission) {
                Toaster.showLongToast(R.string.record_permission_denied);
                if (mPermissionListener != null) {
                    mPermissionListener.onPermissionDenied();
                }
            } else {
                if (mPermissionListener != null) {
                    mPermissionListener.onPermissionGranted();
                }
            }
            return;
        }
        // Code 4 shows the picked cover once the file is non-empty and the result is OK.
        if (requestCode == 4) {
            if (scrolFile != null && scrolFile.length() > 0 && resultCode == RESULT_OK) {
                ImageLoaderUtil.getInstance().loadImage("file://" + scrolFile.getPath(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        record_bg_face.setBackgroundDrawable(new BitmapDrawable(loadedImage));
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
            }
        } else if (requestCode == 100 || requestCode == 101) {
            // 系统相机或相册返回
            File tmpFile = CameraUtil.onActivityResult(requestCode, resultCode, data, cameraFile, this);
            if (tmpFile != null) {
                scrolFile = tmpFile;
                mSong.uploadCoverImg = tmpFile.getPath();
                mSong.saveLocal();
            }
        }
    }

    /**
     * Subclasses can override this to supply another layout. It must contain every view this class
     * uses.
     */
    protected int getLayoutRes() {
        return R.layout.activity_preview_new;
    }

    @Override
    public boolean isLightTheme() {
        return false;
    }

    @Override
    public boolean supportThemeChange() {
        return false;
    }

    /**
     * Reattaches the player listener, which the hand-off paths clear. It takes a bright-screen
     * wake lock that onPause releases, and re-binds lyric renders when lyrics are already loaded.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        mLocalMediaPlayer.setListener(this);
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) KShareApplication.getInstance().getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "RecordMusic");
            mWakeLock.acquire();
        }
        if (!TextUtils.isEmpty(lyricContent)) {
            bindLyricRender();
            if (lsv != null) {
                lsv.bindLyricRender();
            }
        }

    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        ULog.d(TAG, "RecordMusicActivity onStop");
    }

    /**
     * Stops and drops the player, clears the shared current lyric, detaches the lyric view and
     * undoes the EventBus registration from onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ULog.d(TAG, "RecordMusicActivity onDestroy");

        if (mLocalMediaPlayer != null) {
            mLocalMediaPlayer.stop();
            mLocalMediaPlayer = null;
        }

        LyricManager.getInstance().setCurrentLyric("", "");
        LyricController.getInstance().removeRender(lyricView);

        EventBus.getDefault().unregister(this);
    }

    /**
     * Lyric-driven seeks reuse the seek bar path, so they get the same pause and 200 ms offset.
     */
    @Override
    public void seekTo(long seekTime) {
        mSeekbar.setProgress((int) seekTime);
        onStopTrackingTouch(mSeekbar);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Video playback depends on the surface: the player gets the holder when the surface is
     * created and loses it, stopping, when the surface is destroyed.
     */
    private class SurfaceListener implements SurfaceHolder.Callback {
        @Override
        public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
        }

        @Override
        public void surfaceCreated(SurfaceHolder surfaceholder) {
            ULog.i(TAG, "surfaceCreated()");
            try {
                mLocalMediaPlayer.setPlayerSurfaceHolder(mSurfaceView.getHolder());
                // Auto-plays on surface creation unless the MV chooser is open. Errors from
                // attaching or playing are swallowed.
                if (!isShowMV) {
                    mLocalMediaPlayer.play();
                }
            } catch (Exception ex) {
            }

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceholder) {
            ULog.i(TAG, "surfaceDestroyed()");

            if (mLocalMediaPlayer != null) {
                mLocalMediaPlayer.setPlayerSurfaceHolder(null);
                mLocalMediaPlayer.stop();
            }
        }
    }

    /**
     * Decoded lyric text. It is null until the download succeeds, and onResume uses it to tell
     * whether renders can be bound.
     */
    private String lyricContent = null;
    /**
     * Number of failed lyric downloads. Three failures end the retries.
     */
    protected int error_num = 0;

    /**
     * Uses lyrics already in memory, or downloads them from the song's lyric path. HePai songs
     * have no lyrics.
     */
    private void initLyricData() {
        if (mSong == null || mSong.isHePai()) {
            return;
        }
        if (!TextUtils.isEmpty(lyricContent)) {
            ULog.out(TAG, "initLyricData.setCurrentLyric.eigenFileUrl:" + mSong.eigenFileUrl);
            LyricManager.getInstance().setCurrentLyric(lyricContent, mSong.eigenFileUrl);
            bindLyricRender();
            updatePianDuanView();
        } else {
            getLyricByApi(mSong.lyric_path);
        }

    }

    /**
     * Decodes the downloaded bytes with the song's stated format, either the ACDec lyric decoder
     * or UTF-8. If LyricManager rejects the result, it retries once with the other format, and
     * only after both fail does the lyric view show an error.
     */
    private OnKHttpRequestListener mLyricListener = new OnKHttpRequestListener() {
        @Override
        public void requestFinished(KHttpRequest call) {
            byte[] content = call.getResponseData();

            try {
                boolean isEncode = mSong.isEncode();
                if (isEncode) {
                    lyricContent = ACDec.decodeLyric(content);
                } else {
                    lyricContent = new String(content, 0, content.length, "UTF-8");
                }
                boolean setSongEigenFile = LyricManager.getInstance().setCurrentLyric(lyricContent, mSong.eigenFileUrl);
                if (!setSongEigenFile) {
                    // 按另一种编码方式重试
                    if (!isEncode) {
                        lyricContent = ACDec.decodeLyric(content);
                    } else {
                        lyricContent = new String(content, 0, content.length, "UTF-8");
                    }
                    setSongEigenFile = LyricManager.getInstance().setCurrentLyric(lyricContent, mSong.eigenFileUrl);
                }
                if (setSongEigenFile) {
                    bindLyricRender();
                    updatePianDuanView();
                } else {
                    setError("");
                }
            } catch (UnsupportedEncodingException e) {
            }
        }

        // Retries through initLyricData. The first and second failures trigger new requests, and
        // the third sets the error, so at most three requests are made.
        @Override
        public void requestFailed(KHttpRequest call) {
            error_num++;
            if (error_num < 3) {
                initLyricData();
            } else {
                setError("");
            }
        }
    };

    /**
     * Skips HePai songs and null or empty paths. Otherwise it downloads asynchronously into the
     * song lyric directory and reports to mLyricListener.
     */
    private void getLyricByApi(String lryPath) {
        if (mSong == null || mSong.isHePai()) {
            return;
        }
        if ("".equals(lryPath) || lryPath == null) {
            ULog.d(TAG, "歌词url为空");
            return;
        }
        KShareUtil.runAsyncTask(lryPath, mLyricListener, CommonUtil.getSongLyricPath());
    }

    /**
     * Pushes the current lyric to the controller, attaches the one-line view and moves it to the
     * last lyric time.
     */
    private void bindLyricRender() {
        if (lyricView != null && !mSong.isHePai()) {
            LyricController.getInstance().onLyricChangge(LyricManager.getInstance().getCurrentLyric());
            LyricController.getInstance().addRender(lyricView);
            lyricView.postInvalidate();
            ULog.d(TAG, "seconds = " + lyricTime + ",bindLyricRender!");

            LyricController.getInstance().updateByTime(lyricTime, false);
        }
    }

    /**
     * Shows or hides two segment buttons together: the field one and the one inside the score
     * view. Both send clicks to onClick.
     */
    private void updatePianDuanView() {
        if (mSong.isHePai()) {
            return;
        }
        View btn_pianduan = lsv.findViewById(R.id.btn_pianduan);
        if (canShowPianduan()) {
            this.btn_pianduan.setVisibility(View.VISIBLE);
            this.btn_pianduan.setOnClickListener(this);

            btn_pianduan.setVisibility(View.VISIBLE);
            btn_pianduan.setOnClickListener(this);

        } else {
            this.btn_pianduan.setVisibility(View.GONE);
            btn_pianduan.setVisibility(View.GONE);
        }
    }

    /**
     * Returns an animated WebP made from the video through FFmpeg. It reuses an existing output
     * file and returns null when the output is missing or empty.
     */
    protected String getWebP(String src) {
        String outputPath = VideoFrameUtils.getWebpFilePath(src, 0);
        File outputFile = new File(outputPath);
        ULog.d(TAG, "getTask start for output: " + outputFile);
        if (!outputFile.exists()) {
            FFMpegUtils.GetWebPAnimal2(0, 400, src,                // src
                    outputPath,       // output
                    VideoFrameUtils.getWebpProcessDir(src, 0));
        }
        if (outputFile.isFile() && outputFile.length() > 0) {
            return outputFile.getPath();
        } else {
            return null;
        }
    }

    /**
     * HeSheng songs and HeSheng works never offer segment re-singing. Other songs defer to
     * Song.supportReplaceSeg.
     */
    protected boolean canShowPianduan() {
        if (mSong.isHeSheng || mSong.isHeShengZuoPing) {
            return false;
        }
        return Song.supportReplaceSeg(mSong, mSong.getMediaType().isVideo());
    }

    /**
     * Shows the message in the lyric view, if there is one, and redraws it.
     */
    private void setError(String error) {
        if (lyricView != null) {
            ULog.d(TAG, error);
            lyricView.setError(error);
            lyricView.postInvalidate();
        }
    }

    /**
     * Clears the chooser flag when the MV chooser closes and re-attaches lyrics for MV edit mode
     * 0, undoing the add-video click.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoClassifyCloseEvent(VideoClassifyCloseEvent event) {
        isShowMV = false;
        if (lyricView != null && mSong != null && mSong.editByMVMode == 0) {
            LyricController.getInstance().addRender(lyricView);
        }
    }

    /**
     * Closes this screen when another screen posts CloseHostEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseHostEvent(CloseHostEvent event) {
        finish();
    }
}
