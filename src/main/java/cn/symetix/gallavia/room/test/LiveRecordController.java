/*
 * Drives the singer's overlay in a live room: it inflates the controller view, shows and
 * auto-hides its buttons, keeps song time and lyrics in step with the song studio, and hosts the
 * filter, beauty and face-change panels. Taps become EventMessage objects posted on the default
 * EventBus, and only when the host activity is an ILiveRoomActivity, so the activity acts on
 * camera switches, filter picks, beauty levels and stepping down. One Handler runs two tasks: a
 * 2.5 s auto-hide of the buttons and a 50 ms poll of the studio. The constructor builds every view
 * and registers the volume receiver, SetSong and SetSongStudio then start a session, and clean
 * ends it by dropping the activity reference.
 */
package cn.symetix.gallavia.room.test;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.gallavia.songstudio.SongStudio;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.aichangkey.ACDec;
import cn.symetix.gallavia.filter.FeiDaiFilter;
import cn.symetix.gallavia.filter.FilterUtil;
import cn.symetix.gallavia.filter.TianMeiFilter;
import cn.symetix.gallavia.filter.WeiMeiFilter;
import cn.symetix.gallavia.filter.YueGuangFilter;
import cn.symetix.gallavia.imageprocessing.acface.ACFaceShapeFilter;
import cn.symetix.gallavia.record.VolumeChangeObserver;
import cn.symetix.gallavia.room.getmic.SongStudioActivity;
import cn.symetix.gallavia.room.message.LiveGameMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.utils.LiveGameUtil;
import cn.symetix.gallavia.ui.ChangeFaceView;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.FFMPEGWrapper;
import cn.symetix.gallavia.utils.URLUtils;
import cn.symetix.gallavia.utils.VideoUtils;

import com.garretra.kshare.GlideApp;
import com.garretra.kshare.Session;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.http.OnKHttpRequestListener;
import com.garretra.kshare.lyric.LyricController;
import com.garretra.kshare.lyric.LyricManager;
import com.garretra.kshare.requestobjs.ChangeFaceList;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.LiveGame;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.KalaOKLyricView;
import com.garretra.kshare.widget.MMAlert;
import com.garretra.kshare.widget.TongingPopupWindow;
import com.garretra.songstudio.LiveSongStudio;
import com.garretra.songstudio.SongStudioInterface;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * One listener serves the buttons, the root view and the filter panel, and onClick branches on the
 * view or its id.
 */
public class LiveRecordController implements View.OnClickListener {
    private static final String TAG = LiveRecordController.class.getSimpleName();

    /**
     * Host activity, set to null by clean; showLiveGameBtn and updateSchedule check it before use.
     */
    private Activity mContext = null;
    /**
     * Root view, inflated once by getView and reused until clean sets it to null.
     */
    private View mView = null;

    private TextView mTimerTextLeft = null;
    private TextView mRoomPeopleNum;
    private Button mDownMicBtn = null;
    /**
     * Kept so the OK branch of the step-down dialog can dismiss it.
     */
    private Dialog mDownMicDialog;
    /**
     * Used only to read the song's duration in initTotalTime. It is released once that is done.
     */
    private MediaPlayer mediaPlayer;
    private View ll_game;
    private ImageButton btn_pk;
    private ImageButton btn_box;// 宝箱
    private ImageButton btn_guess;// 竞猜
    private ImageButton mEffectBtn = null;
    private ImageButton mCameraSwitchBtn = null;
    private View mChangeFaceBtn = null;
    private View mFilterBtn = null;
    private View buttom_btn_filter;
    /**
     * Perform mode makes the timer show total playback time, and ChangeSong works only in this
     * mode.
     */
    private LiveSongStudio.SongStudioMod mMod = LiveSongStudio.SongStudioMod.Normal;
    /**
     * When set, its OnFinish runs before the step-down event is posted.
     */
    private BaseLiveRecorder mRecorder = null;
    /**
     * Source of duration and playback position. The 50 ms poll calls updateSchedule only while
     * this is non-null.
     */
    private SongStudioInterface mSongStudio = null;
    /**
     * Decides whether showButtons reveals the camera, filter and face-change buttons.
     */
    private LiveController.LiveControllerType mType = LiveController.LiveControllerType.AudioRecord;
    /**
     * Countdown label, visible between showDelayDownMicTime(true) and showDelayDownMicTime(false).
     */
    private TextView mDelayDownMicText = null;
    private VolumeChangeObserver volumeChangeObserver = null;

    private KalaOKLyricView mLyricView;

    private View rankTextContainer;

    /**
     * Audio effect panel. SetSongStudio creates a new one for each non-null studio, and clean sets
     * it to null.
     */
    protected TongingPopupWindow tongingPopupWindow;

    private Song mSong; // current playing song
    /**
     * Filled once by initEigenFile with ids copied from a song, and kept after that.
     */
    private Song mEigenFile;

    /**
     * Lyric URL taken from the song's lyric_path. It is empty when there is no song.
     */
    private String mLyric;
    /**
     * Lyric text once downloaded. When it is non-empty, initLyricData binds it at once and skips
     * the download.
     */
    protected String lyricContent;

    private View mMoreBtn;

    // 从服务器下载歌词的一样使用的属性
    private View mLyricNetView;
    private TextView mLyricNetTextView;
    private TextView mShowNetLyricButton;
    private int mLastBeautiful = 0;

    // 耳机提示
    private View headsetNoticeView;
    /**
     * Count of failed lyric downloads for the current song. SetSong and ChangeSong reset it to 0.
     */
    private int error_num = 0;
    /**
     * True between roomConnect and roomDisConnect. It picks the step-down wording and lets the PK
     * button show.
     */
    private boolean roomConnect = false;

    private View record_horizontal_scrollview ;                         //滤镜和美颜区域
    private LinearLayout scrollview_content_layout;                     //滤镜列表
    /**
     * Six level buttons, levels 0 to 5. A level index also selects the child of newfu_layout at
     * that position in setNumBtn.
     */
    private View newfu0, newfu1, newfu2, newfu3, newfu4, newfu5;
    private View buttom_btn_nenfu, buttom_btn_dayan, buttom_btn_shoulian;
    private View btn_setting_bar;                       //三级菜单的“高级”按钮
    private SeekBar btn_seekbar_cheek, btn_seekbar_jew;
    /**
     * Current levels of the three beauty tabs and the two advanced sliders, restored from
     * preferences in initFaceView.
     */
    private int newfuNum = 0;
    private int dayanNum = 0;
    private int shoulianNum = 0;
    private int cheekNum = 0;
    private int jawNum = 0;
    private TextView tv_cheek_number, tv_jew_number;

    /**
     * Milliseconds after the last tap on the root view before dismissButtons hides the button bar.
     */
    private static final int DismissTimeDelay = 2500;

    private ViewGroup change_face_parent;                //换脸面板
    public enum LiveRecordType {
        AudioRecord, VideoRecord
    }

    /**
     * Filter item that is highlighted now. FilterViewOnClick compares it by identity, so tapping
     * it again does nothing.
     */
    private View selectedFilterView = null;

    /**
     * Time of the last accepted filter change, used with isChanging to throttle changeFilter.
     */
    private long changeTime = 0;

    private boolean isChanging = false;


    /**
     * Every view is built at once. initView looks up layout_filter, change_face_parent and
     * room_notice on the activity itself, so the activity's layout must already hold them. A null
     * mode keeps Normal.
     */
    public LiveRecordController(Activity context, LiveSongStudio.SongStudioMod mode) {
        mContext = context;
        if (mode != null)
            mMod = mode;
        initView();
        initVolumeChange();
    }

    public void reset() {
        // Deselecting the filter tab first makes setButtomBtn pass its isSelected check, so the
        // panel really switches back to the filter tab. It only does so once initFilterView has
        // built the filter list.
        if (VideoUtils.isUseNewFaceU()) {
            if (record_horizontal_scrollview != null) {
                record_horizontal_scrollview.findViewById(R.id.buttom_btn_filter).setSelected(false);
                setButtomBtn(record_horizontal_scrollview.findViewById(R.id.buttom_btn_filter), 0);
            }
        }
        // Room data may have changed, so the box and guess buttons are checked again.
        showLiveGameBtn();
    }

    public void pause() {

    }

    /**
     * Call once per controller. It sets record_horizontal_scrollview and mContext to null, and
     * later calls that touch them would dereference null.
     */
    public void clean() {
        // The poll goes first so updateSchedule no longer runs while the studio reference is being
        // dropped.
        mHandler.removeCallbacks(mUpdateTimeTask);
        if (tongingPopupWindow != null)
            tongingPopupWindow.dismissAudioProcess();
        mSongStudio = null;

        // Detaches this view from the shared LyricController singleton so it no longer gets time
        // updates.
        LyricController.getInstance().removeRender(mLyricView);
        tongingPopupWindow = null;

        mView = null;

        if(change_face_parent != null){
            change_face_parent.setVisibility(View.GONE);
            change_face_parent.removeAllViews();
            change_face_parent = null;
        }

        record_horizontal_scrollview.setOnClickListener(null);
        record_horizontal_scrollview = null;
        if (volumeChangeObserver != null) {
            volumeChangeObserver.unregisterVolumeReceiver();
        }

        mContext = null;
    }

    /**
     * A null type is ignored. Audio hides the camera, filter and face-change buttons. Video shows
     * camera and filter but leaves the face-change button alone, since showButtons decides that
     * from VideoUtils.
     */
    public void setControllerType(LiveController.LiveControllerType type) {
        if (type != null) {
            mType = type;
            switch (type) {
                case AudioRecord:
                    mCameraSwitchBtn.setVisibility(View.GONE);
                    mFilterBtn.setVisibility(View.GONE);
                    if (mChangeFaceBtn != null)
                        mChangeFaceBtn.setVisibility(View.GONE);
                    break;
                case VideoRecord:
                    mCameraSwitchBtn.setVisibility(View.VISIBLE);
                    mFilterBtn.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Each non-null studio gets a fresh effect panel. The song is handed over only when the studio
     * is a SongStudio. beginRecord then starts the lyric and the poll. A null studio only clears
     * the field, so the poll keeps running but skips updateSchedule.
     */
    public void SetSongStudio(SongStudioInterface songstudio) {
        mSongStudio = songstudio;
        if (mSongStudio != null) {
            tongingPopupWindow = new TongingPopupWindow(mContext, mSongStudio, mLyricView);
            if (songstudio instanceof SongStudio)
                tongingPopupWindow.setSong(mSong, true);
            else
                tongingPopupWindow.setSong(null, false);

            // The panel is created after the observer, so it needs the current system volume now.
            // Later changes reach it through the observer's listener.
            if (volumeChangeObserver != null) {
                tongingPopupWindow.updateSystemVolume(volumeChangeObserver.getCurrentVolumeFloat());
            }
            tongingPopupWindow.isLyricViewUp = false;
            beginRecord();
        }
    }

    public void updateMod(LiveSongStudio.SongStudioMod mode) {
        if (mode != null) {
            mMod = mode;
        }
    }

    /**
     * Prepares the lyric for the current song. It is also the retry path that requestFailed calls
     * after a failed download.
     */
    private void initTask() {
        if (mLyricView != null) {
            mLyricView.setError("");
            mLyricView.postInvalidate();
        }

        // Without a song, a silent placeholder from FFMPEGWrapper takes its place, with an empty
        // lyric path. Later code then sees a non-null song with a playable fileURL and no lyric to
        // fetch.
        if (mSong == null) {
            mSong = new Song();
            mSong.fileURL = FFMPEGWrapper.getEmptySound();
            mSong.lyric_path = "";
            mLyric = "";
        } else {
            mLyric = mSong.lyric_path;
        }

        ULog.d(TAG, "lyric: " + mLyric);
        initLyricData();

        // The plain-text fallback views are hidden again. initNetLyric shows them only after a
        // third failure.
        mShowNetLyricButton.setVisibility(View.GONE);
        mLyricNetView.setVisibility(View.GONE);
    }

    /**
     * Only the first call copies ids. Later calls keep them and ignore their argument. The song
     * must be non-null while mEigenFile is still null.
     */
    private void initEigenFile(Song song) {
        if (mEigenFile == null) {
            mEigenFile = new Song();
            mEigenFile.uid = song.uid;
            mEigenFile.userId = song.userId;
            mEigenFile.fcid = song.fcid;
        }
    }

    /**
     * Cached text is bound at once. Otherwise the shared current lyric is cleared before
     * downloading, so the view stops showing the previous song's lines.
     */
    private void initLyricData() {
        ULog.d(TAG, "lyricContent: " + lyricContent);
        if (!TextUtils.isEmpty(lyricContent)) {
            LyricManager.getInstance().setCurrentLyric(lyricContent, null);
            bindLyricRender();
        } else {
            LyricManager.getInstance().setCurrentLyric("", null);
            getLyricByApi(mLyric);
        }
    }

    private void updateEmptyLyric() {
        if (mLyricView != null) {
            mLyricView.setLyricData(null);
            mLyricView.postInvalidate();
        }
    }

    /**
     * A non-empty URL starts an async download into the song lyric cache path, and the result
     * arrives at mLyricListener. The request uses the field mLyric, which is also the value
     * initLyricData passes in. A null or empty URL blanks the lyric view.
     */
    private void getLyricByApi(String lyricURL) {
        if (!"".equals(lyricURL) && lyricURL != null) {
            KShareUtil.runAsyncTask(mLyric, mLyricListener, CommonUtil.getSongLyricPath());
        } else {
            ULog.d(TAG, "歌词url为空");
            updateEmptyLyric();
        }

    }


    /**
     * Resets per-song state and works out the duration before the lyric. With a null song,
     * initTotalTime sets totalTime to 0, and then initTask puts in the silent placeholder.
     */
    public void SetSong(Song song) {
        mSong = song;
        lyricContent = "";
        error_num = 0;
        initTotalTime();
        initTask();

    }

    /**
     * Song length in milliseconds. updateSchedule treats values under 1000 as unknown and uses the
     * studio's duration instead.
     */
    private long totalTime = 0;

    /**
     * Probes the song duration into totalTime. A preparation error releases the player and sets
     * totalTime to 0, as no song does; updateSchedule then takes the studio's duration.
     */
    private void initTotalTime() {

        // Any player left from an earlier call is freed, so at most one probe player exists.
        releaseMediaPlayer();
        ULog.d(TAG, "mSong: " + mSong);
        if (null == mSong) {
            totalTime = 0;
        } else {
            mediaPlayer = new MediaPlayer();
            try {
                // On a failed setDataSource or prepare, the catch logs the error, frees the
                // player, sets totalTime to 0 and returns before any listener is attached.
                mediaPlayer.setDataSource(mSong.fileURL);
                mediaPlayer.prepare();
            } catch (IllegalArgumentException | IllegalStateException | IOException e) {
                e.printStackTrace();
                releaseMediaPlayer();
                totalTime = 0;
                return;
            }
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // getDuration is in milliseconds. The field is set to null after release, so a
                    // later releaseMediaPlayer skips this player.
                    totalTime = mp.getDuration();
                    ULog.d(TAG, "totaltime onPrepared: " + totalTime);
                    try {
                        mediaPlayer.release();
                    } catch (Exception ex) {
                    }
                    mediaPlayer = null;
                }
            });
        }
    }

    /**
     * Errors from release are only logged. The field is always set to null, so calling this again
     * does nothing.
     */
    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaPlayer = null;
        }
    }

    /**
     * Clears the cached text and the shared lyric, then binds, so the view renders an empty lyric
     * instead of old lines.
     */
    public void cleanLyric() {
        lyricContent = "";
        LyricManager.getInstance().setCurrentLyric("", null);
        bindLyricRender();
    }

    /**
     * Only in Perform mode, and only with a non-null song; other calls are ignored. Unlike SetSong
     * it prepares the lyric before the duration. It also slides the lyric view in, restarts lyric
     * play and the poll through beginRecord, and passes the song to the effect panel.
     */
    public void ChangeSong(Song song) {
        if (mMod == LiveSongStudio.SongStudioMod.Perform && song != null) {
            mSong = song;
            lyricContent = "";
            error_num = 0;
            initTask();
            initTotalTime();
            mLyricView.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_in_from_bottom));
            mLyricView.setVisibility(View.VISIBLE);
            beginRecord();
            if (tongingPopupWindow != null) {
                tongingPopupWindow.changeSong(song);
            }
        }
    }

    /**
     * 获取录音View
     */
    public View getView() {
        // Inflated with no parent, so the caller attaches it. initView calls this first, so every
        // child lookup targets this one instance.
        if (mView != null) {
            return mView;
        }
        mView = View.inflate(mContext, R.layout.view_live_record_controller, null);
        return mView;
    }

    /**
     * 初始化美颜面板
     */
    private void initFaceView() {
        // Shows the bottom tab row and fixes the panel at 190 dp so the tabs and level row fit.
        record_horizontal_scrollview.findViewById(R.id.room_video_setting_bottom_line).setVisibility(View.VISIBLE);
        record_horizontal_scrollview.findViewById(R.id.room_video_setting_bottom_layout).setVisibility(View.VISIBLE);
        View view = record_horizontal_scrollview.findViewById(R.id.layout_filter_content_layout);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = (int) UIUtil.getInstance().dpTopx(190);
        view.setLayoutParams(params);

        buttom_btn_filter = (View) record_horizontal_scrollview.findViewById(R.id.buttom_btn_filter);
        // The filter tab starts selected, and setNumBtn uses that to show the filter list rather
        // than the level row.
        buttom_btn_filter.setSelected(true);
        buttom_btn_nenfu = (View) record_horizontal_scrollview.findViewById(R.id.buttom_btn_nenfu);
        buttom_btn_dayan = (View) record_horizontal_scrollview.findViewById(R.id.buttom_btn_dayan);
        buttom_btn_shoulian = (View) record_horizontal_scrollview.findViewById(R.id.buttom_btn_shoulian);
        buttom_btn_filter.setOnClickListener(this);
        buttom_btn_nenfu.setOnClickListener(this);
        buttom_btn_dayan.setOnClickListener(this);
        buttom_btn_shoulian.setOnClickListener(this);

        // Restores saved levels: 2 by default for skin, eyes and face slimming, and 0 for cheek
        // and jaw. setNumBtn and the slider listeners write to the same keys.
        newfuNum = PreferencesUtils.loadPrefInt(mContext, "key_nenfu", 2);
        dayanNum = PreferencesUtils.loadPrefInt(mContext, "key_dayan", 2);
        shoulianNum = PreferencesUtils.loadPrefInt(mContext, "key_shoulian", 2);
        cheekNum = PreferencesUtils.loadPrefInt(mContext, "key_cheek", 0);// 面颊进度默认量
        jawNum = PreferencesUtils.loadPrefInt(mContext, "key_jaw", 0);// 下巴进度默认量
        newfu0 = (View) record_horizontal_scrollview.findViewById(R.id.newfu0);
        // Level 0 starts highlighted. setNumBtn moves the highlight by index once a beauty tab is
        // picked.
        newfu0.setSelected(true);
        newfu0.setOnClickListener(this);
        newfu1 = (View) record_horizontal_scrollview.findViewById(R.id.newfu1);
        newfu1.setOnClickListener(this);
        newfu2 = (View) record_horizontal_scrollview.findViewById(R.id.newfu2);
        newfu2.setOnClickListener(this);
        newfu3 = (View) record_horizontal_scrollview.findViewById(R.id.newfu3);
        newfu3.setOnClickListener(this);
        newfu4 = (View) record_horizontal_scrollview.findViewById(R.id.newfu4);
        newfu4.setOnClickListener(this);
        newfu5 = (View) record_horizontal_scrollview.findViewById(R.id.newfu5);
        newfu5.setOnClickListener(this);
        btn_setting_bar = (View) record_horizontal_scrollview.findViewById(R.id.gaoji);
        btn_setting_bar.setOnClickListener(this);
        tv_cheek_number = (TextView) record_horizontal_scrollview.findViewById(R.id.tv_cheek_number);
        tv_cheek_number.setText(cheekNum+"%");
        tv_jew_number = (TextView) record_horizontal_scrollview.findViewById(R.id.tv_jew_number);
        tv_jew_number.setText(jawNum+"%");
        btn_seekbar_cheek = (SeekBar) record_horizontal_scrollview.findViewById(R.id.btn_seekbar_cheek);
        btn_seekbar_cheek.setProgress(cheekNum);
        btn_seekbar_jew = (SeekBar) record_horizontal_scrollview.findViewById(R.id.btn_seekbar_jew);
        btn_seekbar_jew.setProgress(jawNum);
        // This button sits in the controller view, not in the activity's filter panel.
        mChangeFaceBtn = mView.findViewById(R.id.btn_changeface);
        if (VideoUtils.isUseNewFaceU()) {
            mChangeFaceBtn.setVisibility(View.VISIBLE);
        } else {
            mChangeFaceBtn.setVisibility(View.GONE);
        }

        mChangeFaceBtn.setOnClickListener(this);

        initViewChangeFace();
    }

    /**
     * Replaces whatever change_face_parent held with a new ChangeFaceView. Picking an item sets
     * the button icon through FaceChange, and a face change posts the path as a change_face_parent
     * event. The fragment manager is passed only when the host is a FragmentActivity.
     */
    private void initViewChangeFace(){

        ChangeFaceView faceView = new ChangeFaceView(mContext);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        change_face_parent.removeAllViews();
        change_face_parent.addView(faceView,params);

        faceView.setFaceChangeClick(new ChangeFaceView.ChangeFaceClick() {
            @Override
            public void onItemClick(ChangeFaceList.Content.Result.Face.Zip mZip) {
                FaceChange(mZip);
            }

            @Override
            public void onFaceChange(String path) {
                SendViewEventMessage(R.id.change_face_parent,path);
            }
        });

        if(mContext instanceof FragmentActivity){
            faceView.setFragmentManager(((FragmentActivity)mContext).getSupportFragmentManager());
        }
        faceView.isUseStarTop(false);
        faceView.init();
    }


    //显示或者隐藏换脸view
    private void showOrDismissChangeFaceView() {
        // The filter panel is hidden first, so the two panels never show at the same time. Then
        // the face panel toggles.
        record_horizontal_scrollview.setVisibility(View.GONE);
        if (change_face_parent.getVisibility() == View.GONE) {
            change_face_parent.setVisibility(View.VISIBLE);
        } else {
            change_face_parent.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the item's icon into the face-change button with Glide. A null item or an empty icon
     * puts back the default drawable.
     */
    public void FaceChange(ChangeFaceList.Content.Result.Face.Zip mZip) {


        if(mZip != null && !TextUtils.isEmpty(mZip.icon)){
            GlideApp.with(mContext).load(mZip.icon).centerInside()
                    .into((ImageView) mView.findViewById(R.id.btn_changeface));
        }else {
            ((ImageView) mView.findViewById(R.id.btn_changeface)).setImageResource(R.drawable.luzhi_change_face_icon);
        }
    }

    /**
     * Order matters. getView runs first, the game buttons exist before showLiveGameBtn reads them,
     * and initFaceView runs last because it needs record_horizontal_scrollview, change_face_parent
     * and mView.
     */
    private void initView() {
        getView();

        mTimerTextLeft = (TextView) mView.findViewById(R.id.room_time_left_text);				// 讲话剩余时间
        mRoomPeopleNum = (TextView) mView.findViewById(R.id.room_people_num);				    // 房间人数

        mDownMicBtn = (Button) mView.findViewById(R.id.btn_down_mic);
        mDownMicBtn.setVisibility(View.VISIBLE);
        mDownMicBtn.setOnClickListener(this);

        //三个按钮所在的view
        ll_game = mView.findViewById(R.id.ll_game);
        //pk按钮
        btn_pk = (ImageButton) mView.findViewById(R.id.btn_pk);
        //宝箱按钮
        btn_box = (ImageButton) mView.findViewById(R.id.btn_box);
        //竞猜按钮
        btn_guess = (ImageButton) mView.findViewById(R.id.btn_guess);
        // All three start hidden. showLiveGameBtn may reveal box and guess, and PK waits for
        // roomConnect.
        btn_pk.setVisibility(View.GONE);
        btn_box.setVisibility(View.GONE);
        btn_guess.setVisibility(View.GONE);
        btn_pk.setOnClickListener(this);
        btn_box.setOnClickListener(this);
        btn_guess.setOnClickListener(this);
        showLiveGameBtn();
        mDelayDownMicText = (TextView) mView.findViewById(R.id.delay_down_mic_text);
        mDelayDownMicText.setVisibility(View.GONE);

        mCameraSwitchBtn = (ImageButton) mView.findViewById(R.id.btn_camera_switch);
        mCameraSwitchBtn.setVisibility(View.GONE);
        mCameraSwitchBtn.setOnClickListener(this);

        mEffectBtn = (ImageButton) mView.findViewById(R.id.btn_record_setting);
        mEffectBtn.setVisibility(View.VISIBLE);
        mEffectBtn.setOnClickListener(this);

        mMoreBtn = mView.findViewById(R.id.btn_record_more);
        mMoreBtn.setVisibility(View.VISIBLE);
        mMoreBtn.setOnClickListener(this);

        mFilterBtn = mView.findViewById(R.id.btn_filter);
        mFilterBtn.setVisibility(View.GONE);
        mFilterBtn.setOnClickListener(this);

        // Taken from the activity layout, not from mView. A tap on its backdrop closes it through
        // the layout_filter case in onClick.
        record_horizontal_scrollview = mContext.findViewById(R.id.layout_filter);
        record_horizontal_scrollview.setOnClickListener(this);
        record_horizontal_scrollview.setVisibility(View.GONE);

        change_face_parent = (ViewGroup) mContext.findViewById(R.id.change_face_parent);

        // 歌词
        mLyricView = (KalaOKLyricView) mView.findViewById(R.id.recordmusic_lyricsview_lyric);
        // mutate gives the view its own copy of the drawable, so the alpha of 100 does not spread
        // to other views sharing it.
        mLyricView.getBackground().mutate().setAlpha(100);
        mLyricView.setError("");
        mLyricView.postInvalidate();

        mLyricNetView = mView.findViewById(R.id.lyric_for_net_layout);
        mLyricNetTextView = (TextView) mView.findViewById(R.id.lyric_net_textview);
        mLyricNetView.setVisibility(View.GONE);
        mShowNetLyricButton = (TextView) mView.findViewById(R.id.show_net_lyric);
        mShowNetLyricButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mShowNetLyricButton.setVisibility(View.GONE);

        headsetNoticeView = mView.findViewById(R.id.record_headset_notice);

        // A tap on empty space in the root view toggles the button bar, handled in the first
        // branch of onClick.
        mView.setOnClickListener(this);

        // The bar starts visible with the timer and audience count hidden, and the first auto-hide
        // is scheduled.
        mTimerTextLeft.setVisibility(View.GONE);
        mRoomPeopleNum.setVisibility(View.GONE);
        mHandler.postDelayed(mDisMissButtonsTask, DismissTimeDelay);

        if (VideoUtils.isUseNewFaceU()) {
            initFaceView();
        }

        // INVISIBLE rather than GONE, so the notice keeps its place in the activity layout.
        if (mContext.findViewById(R.id.room_notice).getVisibility() == View.VISIBLE) {
            mContext.findViewById(R.id.room_notice).setVisibility(View.INVISIBLE);
        }
        LinearLayout lyric_parent = (LinearLayout) mView.findViewById(R.id.ll_live_record_lyric_parent);
        RelativeLayout.LayoutParams lp_bottom = (RelativeLayout.LayoutParams) lyric_parent.getLayoutParams();
        // The lyric block gets no bottom margin for TypeOne and 34 dp for TypeTwo and TypeThree.
        // Other scale types keep the margin from the layout.
        switch (UIUtil.getInstance().getmVideoSmartScaleType()) {
            case TypeOne: {
                lp_bottom.setMargins(0, 0, 0, 0);
                break;
            }
            case TypeTwo:
            case TypeThree: {
                lp_bottom.setMargins(0, 0, 0, (int) UIUtil.getInstance().dpTopx(34));
                break;
            }
            default:
                break;
        }
        rankTextContainer = mView.findViewById(R.id.rl_rank_container);
        rankTextContainer.setVisibility(View.GONE);
    }

    /**
     * Any earlier observer is unregistered first so only one receiver stays registered. Each
     * change sends the current volume as a float to the effect panel, if the panel exists yet.
     */
    private void initVolumeChange() {
        if (volumeChangeObserver != null) {
            volumeChangeObserver.unregisterVolumeReceiver();
            volumeChangeObserver = null;
        }
        volumeChangeObserver = new VolumeChangeObserver(mContext);
        volumeChangeObserver.setOnVolumeChangeListener(new VolumeChangeObserver.OnVolumeChangeListener() {
            @Override
            public void onVolumeChange(int volume) {
                ULog.d(TAG, "onVolumeChange: " + volume);

                if (tongingPopupWindow != null) {
                    tongingPopupWindow.updateSystemVolume(volumeChangeObserver.getCurrentVolumeFloat());
                }
            }
        });
        volumeChangeObserver.registerVolumeReceiver();
    }

    /**
     * PK follows the down-mic button, so a bar that is hidden now stays hidden. showButtons checks
     * roomConnect again when the bar comes back.
     */
    public void roomConnect() {
        roomConnect = true;
        mDownMicBtn.setText(mContext.getResources().getString(R.string.room_down_invite_mic));

        if (mDownMicBtn.getVisibility() == View.VISIBLE)
            btn_pk.setVisibility(View.VISIBLE);
        else
            btn_pk.setVisibility(View.GONE);
    }

    public void roomDisConnect() {
        roomConnect = false;
        mDownMicBtn.setText(mContext.getResources().getString(R.string.room_down_mic));
        btn_pk.setVisibility(View.GONE);
    }

    public void init(User user, LiveController.LiveControllerType mode) {
    }

    private void SendViewEventMessage(int viewid) {
        SendViewEventMessage(viewid, null);
    }

    /**
     * Wraps the view id and an optional payload in a ViewMessage. It is posted only when the host
     * is an ILiveRoomActivity; otherwise it is dropped. Payloads vary by id: Boolean for stepping
     * down, Integer for levels, a path String, a FilterClass, or the face shape objects.
     */
    private void SendViewEventMessage(int viewid, Object object) {
        EventMessage mEventMessage = new EventMessage(EventMessage.EventMessageType.ViewMessage, viewid);
        mEventMessage.mObject = object;
        if (mContext instanceof ILiveRoomActivity) {
            EventBus.getDefault().post(mEventMessage);
        }
    }

    /**
     * The button bar and the status row (timer, audience count, rank) take turns. Here the bar
     * appears and the rank container turns INVISIBLE, keeping its space.
     */
    private void showButtons() {
        mDownMicBtn.setVisibility(View.VISIBLE);
        if (roomConnect)
            btn_pk.setVisibility(View.VISIBLE);
        else
            btn_pk.setVisibility(View.GONE);
        mEffectBtn.setVisibility(View.VISIBLE);
        mMoreBtn.setVisibility(View.VISIBLE);

        if (mType == LiveController.LiveControllerType.VideoRecord) {
            mCameraSwitchBtn.setVisibility(View.VISIBLE);
            mFilterBtn.setVisibility(View.VISIBLE);
            if (mChangeFaceBtn != null) {
                if (VideoUtils.isUseNewFaceU()) {
                    mChangeFaceBtn.setVisibility(View.VISIBLE);
                } else {
                    mChangeFaceBtn.setVisibility(View.GONE);
                }
            }
        } else {
            mFilterBtn.setVisibility(View.GONE);
            if (mChangeFaceBtn != null) {
                mChangeFaceBtn.setVisibility(View.GONE);
            }
        }

        mTimerTextLeft.setVisibility(View.GONE);
        mRoomPeopleNum.setVisibility(View.GONE);
        showLiveGameBtn();
        rankTextContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * Box and guess each appear only when the room has that live game, its class isShow, and the
     * current account is both the user on the primary mic and an admin. A null room while checking
     * box returns before guess is updated. A host that is not an ILiveRoomActivity returns and
     * leaves the visibility unchanged.
     */
    private void showLiveGameBtn() {
        if (btn_box != null) {
            //只有管理员本人在主麦上唱时才显示
            Room room = LiveRoomShareObject.getInstance().mRoom;
            if (room == null) {
                btn_box.setVisibility(View.GONE);
                return;
            } else {
                LiveGame liveGame = LiveGameUtil.find(room.liveGames, LiveGameMessage.GameType.BOX);
                boolean flag = false;
                if (liveGame != null) {
                    if (mContext == null || !(mContext instanceof ILiveRoomActivity)) {
                        return;
                    }
                    ILiveRoomActivity mILiveRoomActivity = (ILiveRoomActivity) mContext;
                    LiveObject mObject = mILiveRoomActivity.findLiveObj(LiveObjectController.LiveObjectIndex.Primary);
                    if (mObject != null && mObject.getUser() != null && room.getRoomClass().isShow()
                            && Session.getCurrentAccount().uid.equals(mObject.getUser().mUid)
                            && RoomUtils.isAdminUser(room, Session.getCurrentAccount().uid)) {
                        flag = true;
                    }
                } else {
                    flag = false;
                }
                if (flag) {
                    btn_box.setVisibility(View.VISIBLE);
                } else {
                    btn_box.setVisibility(View.GONE);
                }
            }

        }
        if (btn_guess != null) {

            Room room = LiveRoomShareObject.getInstance().mRoom;
            if (room == null) {
                btn_guess.setVisibility(View.GONE);
            } else {

                LiveGame liveGame = LiveGameUtil.find(room.liveGames, LiveGameMessage.GameType.GUESS);
                boolean flag = false;
                if (liveGame != null) {
                    if (mContext == null || !(mContext instanceof ILiveRoomActivity)) {
                        return;
                    }
                    ILiveRoomActivity mILiveRoomActivity = (ILiveRoomActivity) mContext;
                    LiveObject mObject = mILiveRoomActivity.findLiveObj(LiveObjectController.LiveObjectIndex.Primary);
                    if (mObject != null && mObject.getUser() != null && room.getRoomClass().isShow()
                            && Session.getCurrentAccount().uid.equals(mObject.getUser().mUid)
                            && RoomUtils.isAdminUser(room, Session.getCurrentAccount().uid)) {
                        flag = true;
                    }
                } else {
                    flag = false;
                }
                if (flag) {
                    btn_guess.setVisibility(View.VISIBLE);
                } else {
                    btn_guess.setVisibility(View.GONE);
                }

            }
        }

    }

    /**
     * Reverses showButtons. Every action button hides and the timer, audience count and rank
     * container appear.
     */
    private void dismissButtons() {

        mDownMicBtn.setVisibility(View.GONE);
        mEffectBtn.setVisibility(View.GONE);

        btn_pk.setVisibility(View.GONE);
        btn_box.setVisibility(View.GONE);

        btn_guess.setVisibility(View.GONE);
        mCameraSwitchBtn.setVisibility(View.GONE);
        mFilterBtn.setVisibility(View.GONE);
        mMoreBtn.setVisibility(View.GONE);
        if (mChangeFaceBtn != null)
            mChangeFaceBtn.setVisibility(View.GONE);

        mTimerTextLeft.setVisibility(View.VISIBLE);
        mRoomPeopleNum.setVisibility(View.VISIBLE);
        rankTextContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Poll period in milliseconds, also the first delay when beginRecord schedules the poll.
     */
    private static final long DELAY_TIME = 50l;

    @Override
    public void onClick(View v) {
        // A tap on the root closes the filter and face panels and toggles the bar, using the
        // down-mic button's visibility to tell whether the bar is showing.
        if (v == mView) {
            record_horizontal_scrollview.setVisibility(View.GONE);


            // The pending hide is removed before a new one is posted 2.5 s later, so only one is
            // ever queued.
            mHandler.removeCallbacks(mDisMissButtonsTask);
            if (change_face_parent != null && change_face_parent.getVisibility() == View.VISIBLE) {
                change_face_parent.setVisibility(View.GONE);
            }

            if (mDownMicBtn.getVisibility() == View.VISIBLE) {
                dismissButtons();
            } else {
                showButtons();
            }
            mHandler.postDelayed(mDisMissButtonsTask, DismissTimeDelay);
        } else {
            switch (v.getId()) {
                case R.id.btn_camera_switch:
                    SendViewEventMessage(v.getId());
                    break;
                case R.id.layout_filter:
                    record_horizontal_scrollview.setVisibility(View.GONE);
                    break;
                // Each level button passes its index, 0 to 5, to setNumBtn, and the selected tab
                // decides which setting it changes.
                case R.id.newfu0://嫩肤范围0~5,默认2

                    setNumBtn(0);
                    break;
                case R.id.newfu1:
                    setNumBtn(1);
                    break;
                case R.id.newfu2:
                    setNumBtn(2);
                    break;
                case R.id.newfu3:
                    setNumBtn(3);
                    break;
                case R.id.newfu4:
                    setNumBtn(4);
                    break;
                case R.id.newfu5:
                    setNumBtn(5);
                    break;
                case R.id.gaoji:
                    // Index 6 comes after the six level buttons. The advanced button only shows on
                    // the slim-face tab, so with that tab selected this stores 6 in shoulianNum
                    // and key_shoulian before the advanced page opens.
                    setNumBtn(6);
                    setVisiableAdvancedSetting();
                    break;
                case R.id.buttom_btn_filter:
                    setButtomBtn(v, 0);
                    break;
                case R.id.buttom_btn_nenfu:
                    setButtomBtn(v, newfuNum);
                    break;
                case R.id.buttom_btn_dayan:
                    setButtomBtn(v, dayanNum);
                    break;
                case R.id.buttom_btn_shoulian:
                    setButtomBtn(v, shoulianNum);
                    // setButtomBtn has just shown newfu5 and hidden the advanced button. For
                    // slim-face these two lines swap them back.
                    newfu5.setVisibility(View.GONE);
                    btn_setting_bar.setVisibility(View.VISIBLE);
                    break;
                case R.id.btn_down_mic:
                    // The message depends on roomConnect. Only button code 102 acts: it finishes
                    // the recorder if there is one, then posts the step-down event with
                    // roomConnect as payload.
                    mDownMicDialog = MMAlert.showMyAlertDialog(mContext, mContext.getString(R.string.alert),
                            roomConnect ? mContext.getString(R.string.room_down_invite_mic_dialog_tip)
                                    : mContext.getString(R.string.room_down_mic_dialog_tip),
                            R.string.ok, R.string.cancel, new MMAlert.OnAlertSelectId() {
                                @Override
                                public void onClick(int whichButton) {
                                    switch (whichButton) {
                                        case 102:
                                            if (mRecorder != null)
                                                mRecorder.OnFinish();
                                            SendViewEventMessage(R.id.btn_down_mic, roomConnect);
                                            if (mDownMicDialog != null && mDownMicDialog.isShowing()) {
                                                mDownMicDialog.dismiss();
                                            }
                                            break;

                                        default:
                                            break;
                                    }

                                }
                            });
                    break;
                case R.id.btn_record_setting:
                    // Does nothing until SetSongStudio has created the effect panel.
                    if (tongingPopupWindow != null) {
                        tongingPopupWindow.showOrDismissAudioProcess();
                    }
                    break;
                case R.id.btn_getsong:
                    if (mContext != null && !mContext.isFinishing()) {
                        // Writes is_allow_video as false before opening the song studio for the
                        // current room.
                        PreferencesUtils.savePrefBooleanWriteable(mContext, "is_allow_video", false);
                        SongStudioActivity.launch(LiveRoomShareObject.getInstance().mRoom, mContext, mContext.getResources().getString(R.string.singing));
                    }
                    break;
                case R.id.btn_record_more:
                    SendViewEventMessage(v.getId());
                    break;
                case R.id.btn_pk:
                    SendViewEventMessage(v.getId());
                    break;
                case R.id.btn_box:
                    SendViewEventMessage(v.getId());
                    break;
                case R.id.btn_guess:
                    SendViewEventMessage(v.getId());
                    break;
                case R.id.btn_changeface:
                    showOrDismissChangeFaceView();
                    break;
                case R.id.btn_filter: {
                    // The filter button always opens on the beauty page, never on the advanced
                    // page left open last time.
                    setGoneAdcancedSetting();
                    showOrDismissFilter();
                }
                break;
                default:
                    break;
            }
        }
    }

    /**
     *  消失滤镜三级菜单布局的“高级”选项页面，回到美颜页面
     */
    private void setGoneAdcancedSetting(){
        // Called by setButtomBtn and the filter button, so switching tab or reopening the panel
        // leaves the advanced page.
        record_horizontal_scrollview.findViewById(R.id.rl_filter_top).setVisibility(View.VISIBLE);
        record_horizontal_scrollview.findViewById(R.id.rl_advanced_setting).setVisibility(View.GONE);
    }

    /**
     *  三级菜单“高级”设置的具体配置代码
     */
    private void setVisiableAdvancedSetting(){
        //各控件隐藏、显示设置
        record_horizontal_scrollview.findViewById(R.id.rl_filter_top).setVisibility(View.GONE);
        // The back label and both slider listeners are attached again on each open and replace the
        // earlier ones.
        record_horizontal_scrollview.findViewById(R.id.rl_advanced_setting).setVisibility(View.VISIBLE);
        TextView tv_advanced_break = (TextView)record_horizontal_scrollview.findViewById(R.id.tv_advanced_break);
        tv_advanced_break.setText("< 瘦脸");

        //点击返回美颜页面
        tv_advanced_break.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setGoneAdcancedSetting();
            }
        });
        //面颊seekbar
        btn_seekbar_cheek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every change saves the value and posts an event, one per step of a drag,
                // whatever fromUser is. The listeners are attached after initFaceView's
                // setProgress calls, so those restores post nothing.
                cheekNum = progress;
                PreferencesUtils.savePrefInt(mContext, "key_cheek", cheekNum);
                tv_cheek_number.setText(progress+"%");
                SendViewEventMessage(R.id.btn_seekbar_cheek, new LiveRecorderFaceU.FacePositionObject(ACFaceShapeFilter.FacePositionType.Cheek, cheekNum));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });        //下巴seekbar
        btn_seekbar_jew.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                jawNum = progress;
                PreferencesUtils.savePrefInt(mContext, "key_jaw", jawNum);
                tv_jew_number.setText(progress+"%");
                SendViewEventMessage(R.id.btn_seekbar_jew, new LiveRecorderFaceU.FacePositionObject(ACFaceShapeFilter.FacePositionType.Jaw, jawNum));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * 美颜二级菜单设置 / 调节效果的数值设置
     */
    private void setButtomBtn(View view, int progress) {
        // Does nothing until initFilterView has built the list and the new face pipeline is on.
        // Tapping the selected tab does nothing. Otherwise all tab selection clears, this tab is
        // selected, and its stored level is applied. For example, tapping the eye tab with
        // dayanNum 3 runs setNumBtn(3), which posts 3 and highlights level 3.
        if(scrollview_content_layout != null) {
            if(VideoUtils.isUseNewFaceU()) {
                setGoneAdcancedSetting();
                btn_setting_bar.setVisibility(View.GONE);
                newfu5.setVisibility(View.VISIBLE);
                if (!view.isSelected()) {
                    buttom_btn_filter.setSelected(false);
                    buttom_btn_nenfu.setSelected(false);
                    buttom_btn_dayan.setSelected(false);
                    buttom_btn_shoulian.setSelected(false);
                    btn_setting_bar.setSelected(false);
                    view.setSelected(true);
                    setNumBtn(progress);
                }
            }
            ULog.d(TAG, "setButtomBtn");
        }
    }

    /**
     * 各种美颜效果的档位选择
     */
    private void setNumBtn(int progress) {
        // The selected tab decides the work. The filter tab shows the filter list. A beauty tab
        // shows the level row, stores the level in its field and preference, and posts it.
        if (buttom_btn_filter.isSelected()){
            ((TextView)record_horizontal_scrollview.findViewById(R.id.buttom_btn_title)).setText("滤镜");
            record_horizontal_scrollview.findViewById(R.id.record_horizontal_scrollview).setVisibility(View.VISIBLE);
            record_horizontal_scrollview.findViewById(R.id.newfu_scrollview).setVisibility(View.GONE);

        }else {
            record_horizontal_scrollview.findViewById(R.id.record_horizontal_scrollview).setVisibility(View.GONE);
            record_horizontal_scrollview.findViewById(R.id.newfu_scrollview).setVisibility(View.VISIBLE);
            if (buttom_btn_nenfu.isSelected()) {
                ((TextView)record_horizontal_scrollview.findViewById(R.id.buttom_btn_title)).setText("嫩肤");
                newfuNum = progress;
                SendViewEventMessage(R.id.buttom_btn_nenfu, newfuNum);
                PreferencesUtils.savePrefInt(mContext, "key_nenfu", progress);
            } else if(buttom_btn_dayan.isSelected()){
                ((TextView)record_horizontal_scrollview.findViewById(R.id.buttom_btn_title)).setText("大眼");
                dayanNum = progress;
                SendViewEventMessage(R.id.buttom_btn_dayan, dayanNum);
                PreferencesUtils.savePrefInt(mContext, "key_dayan", progress);
            } else if(buttom_btn_shoulian.isSelected()){
                ((TextView)record_horizontal_scrollview.findViewById(R.id.buttom_btn_title)).setText("瘦脸");
                shoulianNum = progress;
                // The slim-face event also carries the cheek and jaw levels, so all three shape
                // values travel together.
                SendViewEventMessage(R.id.buttom_btn_shoulian, new LiveRecorderFaceU.ShouLianObject(shoulianNum, cheekNum, jawNum));
                PreferencesUtils.savePrefInt(mContext, "key_shoulian", progress);
            }
            LinearLayout newfu_layout = (LinearLayout)record_horizontal_scrollview.findViewById(R.id.newfu_layout);
            // Highlights the child at the level's index and clears the others. An index past the
            // last child leaves none highlighted.
            for (int i = 0; i < newfu_layout.getChildCount(); i++) {
                if (i == progress) {
                    newfu_layout.getChildAt(i).setSelected(true);
                } else {
                    newfu_layout.getChildAt(i).setSelected(false);
                }
            }

        }
    }

    public void showOrDismissFilter() {
        // Builds the filter list the first time. Opening the panel closes the effect panel.
        initFilterView();
        if (record_horizontal_scrollview.getVisibility() == View.VISIBLE) {
            record_horizontal_scrollview.setVisibility(View.GONE);
        } else {
            if (tongingPopupWindow != null) {
                tongingPopupWindow.dismissAudioProcess();
            }
            record_horizontal_scrollview.setVisibility(View.VISIBLE);
            // 滚动到当前选中的滤镜
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int filterid = PreferencesUtils.loadPrefInt(mContext, "filter_id", 1);
                    if (filterid < 0) {
                        filterid = 0;
                    }
                    HorizontalScrollView scrollView = (HorizontalScrollView) record_horizontal_scrollview
                            .findViewById(R.id.record_horizontal_scrollview);
                    scrollView.smoothScrollTo(CommonUtil.dipToPixel(65) * filterid, 0);
                }
            }, 200l);

        }
    }

    public void initFilterView() {
        ULog.d(TAG, "initFilter View: " + scrollview_content_layout);
        // Runs only once, since scrollview_content_layout stays non-null afterwards. The saved
        // filter defaults to 1. The list position i is the filter id, and null entries are skipped
        // but still use up a position.
        if(scrollview_content_layout == null) {
            ArrayList<FilterUtil.FilterClass> filterList = FilterUtil.getFilterList(mContext);
            scrollview_content_layout = (LinearLayout) record_horizontal_scrollview.findViewById(R.id.scrollview_content_layout);
            scrollview_content_layout.removeAllViews();
            // The layout field is now set, so setButtomBtn gets past its first check here.
            setButtomBtn(record_horizontal_scrollview.findViewById(R.id.buttom_btn_filter),0);
            int filterid = PreferencesUtils.loadPrefInt(mContext, "filter_id", 1);
            for (int i = 0; i < filterList.size(); i++) {
                if (filterList.get(i) != null) {
                    View view = initFilterItemView(filterList.get(i), i);
                    scrollview_content_layout.addView(view);
                    if (i == filterid) {
                        selectedFilterView((RelativeLayout) view);
                    }
                }
            }
        }
    }

    private View initFilterItemView(FilterUtil.FilterClass filter, int pos) {
        // Returns null for a null filter. initFilterView skips null entries, so it never adds
        // that.
        if (filter == null) {
            return null;
        }
        View view = View.inflate(mContext, R.layout.item_filter_view, null);
        TextView tv_filter = (TextView) view.findViewById(R.id.record_filter_name);
        ImageView img_filter = (ImageView) view.findViewById(R.id.record_filter_icon);
        img_filter.setBackgroundDrawable(null);
        tv_filter.setSelected(false);
        tv_filter.setText(filter.mName);
        img_filter.setImageResource(filter.mIcon);
        // The click handler keeps the list position, which FilterUtil.getFilter later uses to find
        // the filter.
        view.setOnClickListener(new FilterViewOnClick(pos));
        view.setPadding(0, 0, CommonUtil.dipToPixel(10), 0);
        view.findViewById(R.id.record_filter_lock).setVisibility(filter.isLock ? View.VISIBLE : View.GONE);
        return view;
    }

    private class FilterViewOnClick implements View.OnClickListener {
        int filterId;

        public FilterViewOnClick(int id) {
            this.filterId = id;
        }

        @Override
        public void onClick(View v) {
            // Locked filters of the four checked classes show a toast and change nothing, with one
            // message for two of them and another for the other two. Other filters are not checked
            // for isLock. The value saved to filter_id is the item's child index in the layout,
            // not filterId.
            FilterUtil.FilterClass mFilter = FilterUtil.getFilter(filterId, mContext);
            if ((mFilter.mFilter instanceof FeiDaiFilter) || (mFilter.mFilter instanceof TianMeiFilter)) {
                if (mFilter.isLock) {
                    ToastUtils.show(mContext, "您需要绑定手机号来解锁此滤镜");
                } else {
                    if (v != selectedFilterView) {
                        changeFilter(mFilter, v);
                        if (scrollview_content_layout.indexOfChild(v) >= 0) {
                            PreferencesUtils.savePrefInt(mContext, "filter_id",
                                    scrollview_content_layout.indexOfChild(v));
                        }
                    }
                }
            } else if ((mFilter.mFilter instanceof YueGuangFilter) || (mFilter.mFilter instanceof WeiMeiFilter)) {
                if (mFilter.isLock) {
                    ToastUtils.show(mContext, "您需要分享歌曲到朋友圈来解锁此滤镜");
                } else {
                    if (v != selectedFilterView) {
                        changeFilter(mFilter, v);
                        if (scrollview_content_layout.indexOfChild(v) >= 0) {
                            PreferencesUtils.savePrefInt(mContext, "filter_id",
                                    scrollview_content_layout.indexOfChild(v));
                        }
                    }
                }
            } else {
                if (v != selectedFilterView) {
                    changeFilter(mFilter, v);
                    if (scrollview_content_layout.indexOfChild(v) >= 0) {
                        PreferencesUtils.savePrefInt(mContext, "filter_id", scrollview_content_layout.indexOfChild(v));
                    }
                }
            }
        }

    }

    private void selectedFilterView(RelativeLayout view) {
        // A view without the icon or name child is ignored. Otherwise the old highlight clears
        // before the new one is set, so only one item is highlighted.
        if (view == null || view.findViewById(R.id.record_filter_icon) == null
                || view.findViewById(R.id.record_filter_name) == null) {
            return;
        }

        if (selectedFilterView != null) {
            selectedFilterView.findViewById(R.id.record_filter_icon).setBackgroundDrawable(null);
            selectedFilterView.findViewById(R.id.record_filter_name).setSelected(false);
        }
        selectedFilterView = view;

        selectedFilterView.findViewById(R.id.record_filter_icon).setBackgroundResource(R.drawable.filter_selected_bg);
        selectedFilterView.findViewById(R.id.record_filter_name).setSelected(true);
    }

    /**
     * 切换滤镜，100ms 内的重复点击会被忽略
     *
     * @param mFilter 实际的滤镜
     * @param v       点击控件
     */
    private void changeFilter(FilterUtil.FilterClass mFilter, View v) {
        // isChanging is set and cleared within one call on the UI thread, so the 100 ms gap does
        // the throttling. After an accepted change at 1000 ms, a tap at 1080 is ignored (80 ms)
        // and one at 1101 is accepted (101 ms).
        if ((v != null) && !isChanging && (System.currentTimeMillis() - changeTime) > 100l) {
            isChanging = true;
            changeTime = System.currentTimeMillis();
            selectedFilterView((RelativeLayout) v);
            SendViewEventMessage(R.id.record_filter_layout, mFilter);
            isChanging = false;
        }
    }

    /**
     * Starts lyric play and schedules the poll. The old poll is removed first, so only one loop
     * runs. Effect parameters are reset for the new song.
     */
    private void beginRecord() {
        mLyricView.play();

        mHandler.removeCallbacks(mUpdateTimeTask);
        mHandler.postDelayed(mUpdateTimeTask, DELAY_TIME);

        if (tongingPopupWindow != null) {
            tongingPopupWindow.resetEffectParam();
        }
    }

    /**
     * The studio's duration cast to long, or 0 with no studio.
     */
    private long getDuratioin() {
        if (mSongStudio != null)
            return (long) mSongStudio.getDuration();
        else
            return 0;
    }

    private long getCurrentPlaybackTime() {
        if (mSongStudio != null)
            return mSongStudio.getCurrentPlaybackTime();
        else
            return 0;
    }

    /**
     * Runs only from the poll, which checks mSongStudio first. While totalTime is under 1000 ms,
     * each tick takes the studio's duration. The lyric moves to the playback position, and the
     * second argument is the opposite of isRT.
     */
    private void updateSchedule() {
        if (totalTime < 1000)
            totalTime = getDuratioin();

        long miliseconds = getCurrentPlaybackTime();
        LyricController.getInstance().updateByTime(miliseconds,!mSongStudio.isRT());

        // Remaining time, never below zero. With totalTime 200000 and position 185500, 14500 ms is
        // shown.
        long lastedtime = totalTime - miliseconds;

        if (lastedtime < 0)
            lastedtime = 0;

        if (mDelayDownMicText != null && mDelayDownMicText.getVisibility() == View.VISIBLE) {
            if (mBeginDelayDownTime > 0) {
                // 60 秒倒计时后下麦
                long delayTime = 60000L - (System.currentTimeMillis() - mBeginDelayDownTime);
                delayTime = delayTime / 1000;
                mDelayDownMicText.setText(String.format("%ds后下麦", delayTime));
            }
        }

        // Perform mode shows the studio's total playback time. Other modes show the remaining
        // time.
        if (mMod == LiveSongStudio.SongStudioMod.Perform) {
            long total = mSongStudio.getTotalPlaybackTime();
            mTimerTextLeft.setText(UIUtil.getInstance().toTime(total));
        } else {
            mTimerTextLeft.setText(UIUtil.getInstance().toTime(lastedtime));
        }

        if (mContext != null && LiveRoomShareObject.getInstance().mRoom != null) {
            mRoomPeopleNum.setText(mContext.getResources().getString(R.string.room_audience_count,
                    LiveRoomShareObject.getInstance().mRoom.onlineusers));
        }

    }

    /**
     * Made on the constructing thread's looper, so both tasks and every view update they make run
     * on that thread.
     */
    private Handler mHandler = new Handler();
    // 自动隐藏按钮
    private Runnable mDisMissButtonsTask = new Runnable() {
        public void run() {
            dismissButtons();
        }
    };

    /**
     * Posts itself again every 50 ms, with or without a studio. Only removeCallbacks in
     * beginRecord or clean stops it.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            if (mSongStudio != null)
                updateSchedule();
            mHandler.postDelayed(this, DELAY_TIME);
        }
    };

    // 从服务器下载歌词的一样使用的属性

    private OnKHttpRequestListener mNetLyricListener = new OnKHttpRequestListener() {

        @Override
        public void requestFinished(KHttpRequest httpRequest) {
            // Fallback lyric as plain UTF-8 text. An empty response is ignored; otherwise it goes
            // to the text panel.
            byte[] bs = httpRequest.getResponseData();
            try {
                String mLyricForNetContent = new String(bs, 0, bs.length, "UTF-8");
                ULog.i(TAG, mLyricForNetContent);
                if (!TextUtils.isEmpty(mLyricForNetContent)) {
                    initNetLyric(mLyricForNetContent);
                }
            } catch (UnsupportedEncodingException e) {
            }
        }
    };

    private OnKHttpRequestListener mLyricListener = new OnKHttpRequestListener() {

        @Override
        public void requestFinished(KHttpRequest httpRequest) {
            byte[] bs = httpRequest.getResponseData();
            try {
                // Songs flagged as encoded go through ACDec; others are read as UTF-8. The text is
                // cached in lyricContent even when parsing fails, and only a successful parse
                // binds it to the view.
                if (mSong.isEncode()) {
                    lyricContent = ACDec.decodeLyric(bs);
                } else {
                    lyricContent = new String(bs, 0, bs.length, "UTF-8");
                }

                ULog.i(TAG, lyricContent);
                boolean isSuccess = LyricManager.getInstance().setCurrentLyric(lyricContent, null);
                if (isSuccess) {
                    setError("");
                    bindLyricRender();

                } else {
                    setError("");
                }
            } catch (UnsupportedEncodingException e) {
            }
        }

        @Override
        public void requestFailed(KHttpRequest httpRequest) {
            // Failures retry through initTask, which re-reads the song and requests again. The
            // first two failures retry (error_num 1 and 2). The third falls back to the plain-text
            // lyric from getNetLyrc. SetSong and ChangeSong reset error_num, so each song gets
            // its retries.
            error_num++;
            if (error_num < 3) {
                initTask();
            } else {
                if (httpRequest.getErrno() == 404) {
                    setError("");
                } else {
                    setError("");
                }

                // The fallback uses the song's separate net lyric URL.
                if (mSong != null)
                    getLyricNet(mSong.getNetLyrc());
            }
        }
    };

    /**
     * Downloads into the same lyric cache path as the main lyric. An empty or null URL is only
     * logged.
     */
    private void getLyricNet(String lyricURL) {
        if (!"".equals(lyricURL) && lyricURL != null) {
            KShareUtil.runAsyncTask(lyricURL, mNetLyricListener, CommonUtil.getSongLyricPath());
        } else {
            ULog.d(TAG, "歌词url为空");
        }

    }

    /**
     * Hides the karaoke view and shows the underlined toggle. Tapping the text hides the panel and
     * brings the toggle back, and tapping the toggle shows the panel. Nothing happens if any of
     * the three views is missing.
     */
    private void initNetLyric(String mLyricForNetContent) {
        if (mLyricNetView == null || mLyricNetTextView == null || mShowNetLyricButton == null)
            return;
        mLyricView.setVisibility(View.INVISIBLE);
        mShowNetLyricButton.setVisibility(View.VISIBLE);
        mLyricNetTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLyricNetView.setVisibility(View.GONE);
                mShowNetLyricButton.setVisibility(View.VISIBLE);
            }
        });
        mShowNetLyricButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLyricNetView.setVisibility(View.VISIBLE);
                mShowNetLyricButton.setVisibility(View.GONE);
            }
        });
        mLyricNetTextView.setText(mLyricForNetContent);

    }

    /**
     * Every caller here passes an empty string, so in practice this clears the error shown on the
     * lyric view.
     */
    private void setError(String message) {
        if (mLyricView != null) {
            ULog.d(TAG, message);
            mLyricView.setError(message);
            mLyricView.postInvalidate();
        }
    }

    /**
     * Gives the controller the manager's current lyric, registers this view as a renderer, and
     * jumps to time 0, so the first lines show before playback moves on.
     */
    private void bindLyricRender() {
        if (mLyricView != null) {
            LyricController.getInstance().onLyricChangge(LyricManager.getInstance().getCurrentLyric());
            LyricController.getInstance().addRender(mLyricView);
            mLyricView.postInvalidate();
            LyricController.getInstance().updateByTime(0l);
        }
    }


    /**
     * Hides both panels, the effect panel and the countdown. mBeginDelayDownTime keeps its value,
     * but the next showDelayDownMicTime(true) restarts the countdown because the label is no
     * longer visible.
     */
    public void closeView() {
        if (change_face_parent != null) {
            change_face_parent.setVisibility(View.GONE);
        }
        if (record_horizontal_scrollview != null) {
            record_horizontal_scrollview.setVisibility(View.GONE);
        }
        if (tongingPopupWindow != null) {
            tongingPopupWindow.dismissAudioProcess();
        }
        if (mDelayDownMicText != null) {
            mDelayDownMicText.setVisibility(View.GONE);
        }
    }


    /**
     * Does nothing before the view exists or when the layout has no lyric_bottom.
     */
    public void showOrHindLyricBottom(boolean show) {
        if (mView != null) {
            View bottom = mView.findViewById(R.id.lyric_bottom);
            if (bottom != null) {
                if (show) {
                    bottom.setVisibility(View.VISIBLE);
                } else {
                    bottom.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The height is in pixels, and the spacer is made visible. The cast expects lyric_bottom to
     * sit in a LinearLayout.
     */
    public void adjustLyricPosition(int height) {
        View bottom = mView.findViewById(R.id.lyric_bottom);
        bottom.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bottom.getLayoutParams();
        params.height = height;
        bottom.setLayoutParams(params);
    }

    /**
     * Puts the spacer back to 48 dp and leaves its visibility as it was.
     */
    public void adjustLyricPosition() {
        View bottom = mView.findViewById(R.id.lyric_bottom);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bottom.getLayoutParams();
        params.height = UIUtil.getInstance().dp2px(48);
        bottom.setLayoutParams(params);
    }

    /**
     * Start of the 60 s step-down countdown, or 0 when none is running. updateSchedule only shows
     * the countdown while this is above zero.
     */
    private long mBeginDelayDownTime = 0;

    public void showDelayDownMicTime(boolean show) {
        if (mDelayDownMicText != null) {
            if (show) {
                // The start time is recorded only when the label turns visible, so repeated true
                // calls do not restart the countdown.
                if (mDelayDownMicText.getVisibility() != View.VISIBLE) {
                    mBeginDelayDownTime = System.currentTimeMillis();
                    mDelayDownMicText.setVisibility(View.VISIBLE);
                }
            } else {
                mBeginDelayDownTime = 0;
                mDelayDownMicText.setVisibility(View.GONE);
            }
        }
    }

    public void showLyricView(boolean show) {
        if (show) {
            mLyricView.setVisibility(View.VISIBLE);
        } else {
            mLyricView.setVisibility(View.GONE);
        }
    }

    /**
     * The rank text shows only when rankInfo is non-null, its time window is valid and rank_text
     * is non-empty. A valid window with empty text leaves tv_rank as it was. A tap parses
     * rank_acurl into an item and opens it.
     */
    void updateRankInfo(final Room.RankInfo rankInfo) {
        TextView tv_rank = (TextView) mView.findViewById(R.id.tv_rank);

        if (rankInfo != null && CommonUtil.isTimeValid(rankInfo.btime,rankInfo.etime) ) {
            if(!TextUtils.isEmpty(rankInfo.rank_text)) {
                tv_rank.setVisibility(View.VISIBLE);
                tv_rank.setText(rankInfo.rank_text);
                tv_rank.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GuangChang.Item item = URLUtils.parseUrlToItem(rankInfo.rank_acurl);
                        UIUtils.GuangChangItemEntryReal(mContext,item,true,false);
                    }
                });
            }
        }else{
            tv_rank.setVisibility(View.GONE);
        }
    }

}
