package cn.symetix.gallavia.record.realtime;

import gallavia.cn.egl_test.GlVideoInput;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.gallavia.requestpermission.RequestPermissionUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.record.BaseRecordFragment;
import cn.symetix.gallavia.record.RecordFragmentActivity;
import cn.symetix.gallavia.record.RecordParams;
import cn.symetix.gallavia.record.ReportUtils;
import cn.symetix.gallavia.record.mixvideo.MixVideoTouchView;
import cn.symetix.gallavia.record.video.DYAndFaceURecorder;
import cn.symetix.gallavia.room.event.VideoEffectEvent;
import cn.symetix.gallavia.ui.SimpleWebView;
import cn.symetix.gallavia.umeng.RecordRecoder;
import cn.symetix.gallavia.utils.DialogManager;
import cn.symetix.gallavia.utils.RecordSongStatisticUtil;
import cn.symetix.gallavia.widget.GLScoreView;
import cn.symetix.gallavia.widget.GLScoreView2;
import cn.symetix.gallavia.widget.MyToggleButtonRed;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.lyric.LyricRender;
import com.garretra.kshare.object.ReplaceSeg;
import com.garretra.kshare.requestobjs.TimeEvent;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.KalaOKLyricView;
import com.garretra.kshare.widget.LyricView;
import com.garretra.kshare.widget.TongingPopupWindow;
import com.umeng.analytics.MobclickAgent;
import java.util.ArrayList;
import org.greenrobot.eventbus.EventBus;

public class RecordMusicFragment2 extends BaseRecordFragment implements View.OnClickListener, LyricRender.SeekToCallback, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, GLScoreView2.VisiableListener, TongingPopupWindow.ICallBack, GLScoreView.SoundListener, GLScoreView.ScoreListener, RecordSongStatisticUtil.ICallBack {
    public static final String TAG = "RecordMusicFragment";

    public KalaOKLyricView two_line_lyricview;
    public ViewGroup change_face_parent;
    public MixVideoTouchView record_mixvideo_touchview;
    public RelativeLayout record_bg_face;
    public ImageView record_report_btn;
    public View ll_video_setting;
    public GLScoreView2 mScoreView;
    public View iv_skipfooter, iv_skipheader;// 跳过片头片尾 退出按钮
    public View tv_skipfooter, tv_skipheader;// 跳过片头片尾 Button
    public View record_btn_voice_video;
    public LyricRender mLyricView;
    public boolean isShowJieGe;
    public boolean isLoop;
    public ReplaceSeg replace_seg;
    public long endTime;
    public int startLine, endLine;
    public TextView tv_climax;
    public boolean video_11;

    LinearLayout btn_video11;
    ViewGroup douyin_board_container;
    View iv_toogle_loop;
    long mHeaderTime;

    protected String lyricContent;
    protected boolean is_shichang, is_hepai, isClickRecord, isStarted;

    protected boolean isfristRerecording;
    protected boolean hasInitVideoConfig;
    protected boolean isVisible;
    protected DYAndFaceURecorder rec_dy;

    private TongingPopupWindow tongingPopupWindow;
    public FrameLayout record_video_surface;
    private HorizontalScrollView record_start_new_video_type_layout;
    public View record_start_video_type;

    private boolean needSkipToEnd;

    private boolean beginChangeMod;

    private View record_btn_duping, record_btn_heping, record_btn_hechang;
    private float mEndSplit;
    private boolean isCycle;
    private float SPLIT_GAP;// 改变量

    private final Handler mHandler;

    private DialogManager.DialogInfo dialogInfo;

    private boolean show;
    private boolean countDowning;
    private boolean isJumpHead;
    private boolean skipPause;
    private boolean songStudioHeadPhone;
    private boolean mLastSongStudioEchoSet;

    JiePianDuan jie_ge;
    public TextView download_button;
    boolean isDownloadFail;

    protected GlVideoInput glVideoInput;

    private int i;

    @Override
    public void onClick(View v) {
        // While a countdown runs or a mode change is under way every click is dropped, including
        // back and finish, and updateHeChangLine is not reached either.
        if (countDowning || beginChangeMod) {//倒计时不允许点击
            return;
        }
        switch (v.getId()) {
            case R.id.btn_video11:
                // The 1:1 video size can only be toggled before recording starts; the choice is
                // saved under "Key_video11" so it carries over to later sessions.
                if (isStarted || !checkClick()) {
                    return;
                }
                video_11 = !video_11;
                PreferencesUtils.savePrefBoolean(getActivity(), "Key_video11", video_11);
                updateVideoSize();
                break;
            case R.id.change_face_parent:
                if (!checkClick()) {
                    return;
                }
                showOrDismissChangeFaceView();
                break;
            case R.id.record_bg_face:
            case R.id.record_mixvideo_touchview:
                recordViewOnClick();
                break;
            case R.id.download_button:
                if (!checkClick()) {
                    return;
                }
                // Once a replace segment is set, the download button does nothing.
                if (replace_seg != null) {//只有在歌曲没有下载情况下才能试听
                    return;
                }
                // An unselected button starts recording, either at once if permission is already
                // held or later from the grant callback; a selected button only retries the
                // download, and only after a failed one.
                if (!v.isSelected()) {
                    if (checkPermission(isVideo(), new RequestPermissionUtils.PermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            startBtnClick();
                        }

                        @Override
                        public void onPermissionDenied() {

                        }
                    })) {
                        startBtnClick();
                    } else {
                        return;
                    }
                } else {
                    if (isDownloadFail) {
                        getRecordSong();
                    }
                }
                break;
            case R.id.record_report_btn:
                if (mLyricView instanceof LyricView) {
                    if (((LyricView) mLyricView).isDraging()) {
                        return;
                    }
                }
                isShowJieGe = !TextUtils.isEmpty(lyricContent);
                ULog.d(TAG, "moremenu:mSong.is_hechang=" + mSong.is_hechang + ", mSong.is_invite=" + mSong.is_invite);
                if (mRecordSongStatus.isHechang() || mRecordSongStatus.isInvite()) { // 和唱视频歌词显示不完全，双人合唱暂时不需要后跳过
                    isShowJieGe = false;
                }
                if (mSong.name.equals("清唱")) {
                    isShowJieGe = false;
                }
                if (mSong.isClimax) {
                    isShowJieGe = false;
                } else {
                    isShowJieGe = false;
                }
                dissEchoGuide();
                // The case values in the item listener below match the first ItemInfo argument (4
                // help, 0 clip, 1 pitch, 2 feedback, 3 cancel), so keep both in step when adding
                // items.
                final ArrayList<DialogManager.ItemInfo> items = new ArrayList<DialogManager.ItemInfo>() {
                    {
                        add(new DialogManager.ItemInfo(4, "录歌帮助", 0));
                        // Clip and pitch entries are offered only without added video and for
                        // non-HeSheng songs; the clip entry also needs isShowJieGe, no 试唱 mode and
                        // no replace segment.
                        if (!isAddVideo && mSong.isHeSheng == false) {//加入视频录制无法点击
                            if (!is_shichang && isShowJieGe && replace_seg == null) {
                                add(new DialogManager.ItemInfo(0, "截取片段"));
                            }
                            if (mSong.hasPitch) {
                                add(new DialogManager.ItemInfo(1, mScoreView.isVisible() ? "关闭音准器" : "打开音准器"));
                            }
                        }
                        add(new DialogManager.ItemInfo(2, "反馈问题", 0));
                        add(null);
                        add(new DialogManager.ItemInfo(3, "取消"));
                    }
                };
                dialogInfo = DialogManager.showSelectGroupDialog(getActivity(), items, 1, new DialogManager.OnClickListener() {
                    @Override
                    public void onItemClick(int position, String item, DialogManager.ItemInfo obj) {
                        switch (position) {
                            case 0: // 截取片段
                                container.findViewById(R.id.record_btn_jiege).performClick();
                                break;
                            case 2: // 反馈问题
                                ReportUtils.ReportProblem(getActivity(), mSong);
                                break;
                            case 1: { // 打开或关闭音准器
                                doClickNoteValue();
                                updateNoteValue();
                            }
                            break;
                            case 4: {// 录歌帮助
                                String url = UrlConfig.getConfigUrl("common_record_help");

                                SimpleWebView.launch(getActivity(), new SimpleWebView.SimpleWebViewParams().title("录歌帮助").url(url));
                            }
                            break;
                        }
                    }

                    @Override
                    public void onCancel() {
                    }

                });
                break;
            case R.id.tv_skipfooter:
                // needSkipToEnd is cleared after skipping the tail so the footer prompt is not
                // raised again for the same song end.
                mSongStudio.skipTail();
                needSkipToEnd = false;
                dismissJumpFooter();
                break;
            case R.id.tv_skipheader:
                // isJumpHead is set before seeking so code reacting to the seek sees that the
                // header was skipped on purpose.
                isJumpHead = true;
                ULog.d(TAG, "skipHeader: " + mHeaderTime);
                seekTo(mHeaderTime);
                jumpHeader(false);
                dismissJumpHeader();
                break;
            case R.id.record_btn_voice_video:
                if (!checkClick()) {
                    return;
                }
                if (v.isSelected()) {//切换到视频模式
                    // If permission must still be asked, this click returns early and skips
                    // checkRecordLyricView and checkBtnTheme; the grant callback therefore calls
                    // checkBtnTheme itself after selectedVideo.
                    if (checkPermission(true, new RequestPermissionUtils.PermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            selectedVideo();
                            checkBtnTheme();
                        }

                        @Override
                        public void onPermissionDenied() {

                        }
                    })) {
                        selectedVideo();
                    } else {
                        return;
                    }
                } else {//切换到语音模式
                    RecordRecoder.on_record_mediatype(getContext(), false);
                    // Each video status maps to its audio counterpart; any other status is left as
                    // it is.
                    if (mRecordSongStatus == RecordSongStatus.AudioOne_VideoOne) {
                        mRecordSongStatus = RecordSongStatus.AudioOne_AudioOne;
                    } else if (mRecordSongStatus == RecordSongStatus.AudioOne_VideoInvite) {
                        mRecordSongStatus = RecordSongStatus.AudioOne_AudioInvite;
                    } else if (mRecordSongStatus == RecordSongStatus.VideoInvite_VideoHe) {
                        mRecordSongStatus = RecordSongStatus.VideoInvite_AudioHe;
                    } else if (mRecordSongStatus == RecordSongStatus.AudioOne_Video_MV) {
                        mRecordSongStatus = RecordSongStatus.AudioOne_Audio_MV;
                    }
                    updateVoiceOrVideoUI(true);
                    updateVoiceOrVideoStatus(true);
                    // Audio MV keeps its big preview; every other audio mode hides the video views
                    // and marks the video setup as not done.
                    if (mRecordSongStatus == RecordSongStatus.AudioOne_Audio_MV) {
                        checkAndOpenBigMvPreview();
                    } else {
                        container.findViewById(R.id.record_start_video_type).setVisibility(View.INVISIBLE);
                        container.findViewById(R.id.record_start_new_video_type_layout).setVisibility(View.INVISIBLE);
                        container.findViewById(R.id.ll_video_setting).setVisibility(View.GONE);
                        two_line_lyricview.setVisibility(View.GONE);
                        record_mixvideo_touchview.setVisibility(View.GONE);
                        record_video_surface.setVisibility(View.GONE);
                        hasInitVideoConfig = false;
                        checkRLBottom();
                        checkBtmShadow();
                    }
                }
                checkRecordLyricView();
                checkBtnTheme();
                break;
            case R.id.record_btn_original:
                if (!checkClick()) {
                    return;
                }
                doOrigSing();
                break;
            case R.id.record_btn_swap:
                if (!checkClick()) {
                    return;
                }
                if (glVideoInput != null) {
                    glVideoInput.swap(true);
                }
                break;
            case R.id.btn_camera_switch://旋转摄像头
                if (!checkClick()) {
                    return;
                }
                switchCamera();
                break;
            case R.id.iv_skipfooter:
                dismissJumpFooter();
                break;
            case R.id.iv_skipheader:
                dismissJumpHeader();
                break;
            case R.id.iv_toogle_loop:
                if (v instanceof MyToggleButtonRed) {
                    ((MyToggleButtonRed) v).toggle();
                    isLoop = ((MyToggleButtonRed) v).isChecked();
                }
                break;
            case R.id.record_btn_changeface:
                if (!checkClick()) {
                    return;
                }
                showOrDismissChangeFaceView();
                break;
            case R.id.douyin_board_container:
                if (rec_dy != null)
                    rec_dy.closeFeature(false);
                break;
            case R.id.iv_intercept_close:
                closeInterceptSongView(true);
                resumeRecord();
                break;
            case R.id.record_btn_echo:
                ULog.d(TongingPopupWindow.TAG, "record_btn_echo: click isHeadPhone: " + isHeadPhone);
                // Echo can only be toggled with headphones in; the echo choice is stored in
                // RecordParams, but while video is added the studio is told false even though the
                // stored choice stays on.
                if (isHeadPhone) {
                    songStudioHeadPhone = !songStudioHeadPhone;
                    changeHeadStatus(songStudioHeadPhone, true, mLastSongStudioEchoSet);
                    mLastSongStudioEchoSet = songStudioHeadPhone;
                    RecordParams.getInstance().setEchoSet(mLastSongStudioEchoSet);
                    if (isAddVideo)
                        songStudioHeadPhone = false;
                    if (mSongStudio != null) {
                        mSongStudio.headsetPlug(songStudioHeadPhone);
                    }
                } else {
                    showHeadsetTip(this.getString(R.string.echo_tips_no_head), 2000);
                }
                break;
            case R.id.record_btn_jiege:
                if (!checkClick()) {
                    return;
                }
                if (mLyricView instanceof LyricView) {
                    if (((LyricView) mLyricView).isDraging()) {
                        return;
                    }
                }
                if (jie_ge == null) {
                    return;
                }
                jie_ge.show(true);
                isfristRerecording = false;
                break;
            case R.id.record_btn_duping:
                // Duping and heping act as a pair: choosing one deselects the other, and clicking
                // the already selected one does nothing.
                if (!v.isSelected()) {
                    v.setSelected(true);
                    record_btn_heping.setSelected(false);
                    // Target split 1 with a step of 0.05, i.e. 20 steps from 0.
                    mEndSplit = 1;
                    isCycle = true;
                    SPLIT_GAP = 0.05f;
                    beginDuZhangAnimator();
                }
                break;
            case R.id.record_btn_heping:
                if (!v.isSelected()) {
                    v.setSelected(true);
                    record_btn_duping.setSelected(false);
                    // Target split of one third with a step of 0.015, i.e. about 22 steps from 0.
                    mEndSplit = 0.33333334f;
                    isCycle = true;
                    SPLIT_GAP = 0.015f;
                    beginFenPinAnimator();
                }
                break;
            case R.id.record_btn_filter:
                if (!checkClick()) {
                    return;
                }
                EventBus.getDefault().post(new VideoEffectEvent(0));
                break;
            case R.id.record_btn_tonging:
                if (!checkClick()) {
                    return;
                }
                if (tongingPopupWindow != null) {
                    tongingPopupWindow.showOrDismissAudioProcess();
                    updateNoteValue();
                }
                break;
            case R.id.record_btn_rerecord:
                if (!checkClick()) {
                    return;
                }
                if (mLyricView instanceof LyricView) {
                    if (((LyricView) mLyricView).isDraging()) {
                        return;
                    }
                }
                MobclickAgent.onEvent(getActivity(), "ClickRecord");
                // With studio status 0 the click is counted in analytics but no rerecord dialog
                // opens.
                if (mSongStudio.status == 0)
                    return;
                showReRecordDialog();
                break;
            case R.id.record_btn_finish:
                if (mLyricView instanceof LyricView) {
                    if (((LyricView) mLyricView).isDraging()) {
                        return;
                    }
                }
                // When endTime is set, OFFSET_TIME is taken off the played time first; the finish
                // popup opens only past 1000 ms, so with played time P it needs P minus
                // OFFSET_TIME above 1000.
                long ptime = endTime > 0 ? mSongStudio.playedTime() - KShareApplication.OFFSET_TIME : mSongStudio.playedTime();
                if (mSongStudio != null && ptime > 1000) {
                    showFinishPopupWindow();
                }
                // The finish time event is logged even when the popup was not shown.
                RecordFragmentActivity.addTimeEvent(
                        getActivity(),
                        new TimeEvent("si_record", "finish", "begin"));

                break;
            case R.id.iv_back_button:
                if (mLyricView instanceof LyricView) {
                    if (((LyricView) mLyricView).isDraging()) {
                        return;
                    }
                }
                // Back is routed through the activity's key handling with a null event; any
                // exception, such as a different host activity, is swallowed and the give-up event
                // is still logged.
                try {
                    ((RecordFragmentActivity) getActivity()).onKeyDown(KeyEvent.KEYCODE_BACK, null);
                } catch (Exception e) {
                }

                RecordFragmentActivity.addTimeEvent(
                        getActivity(),
                        new TimeEvent("si_record", "giveup", "begin"));
                break;
            case R.id.record_btn_stop:
                if (!checkClick()) {
                    return;
                }
                if (mLyricView instanceof LyricView) {
                    if (((LyricView) mLyricView).isDraging()) {
                        return;
                    }
                }
                ULog.d(TAG, "record_btn_stop");
                // Status 3 pauses and status 4 resumes; any other status makes this button do
                // nothing.
                if (mSongStudio.status == 3) {
                    pauseRecord(true);
                    RecordRecoder.on_recording_pause(getContext(), isVideo(), true);
                } else if (mSongStudio.status == 4) {
                    ULog.d(TAG, "record_btn_stop");
                    resumeRecord();
                    RecordRecoder.on_recording_pause(getContext(), isVideo(), false);
                }
                break;
        }
        // Runs after every click that reaches a break, but not after the early returns above.
        updateHeChangLine();
    }

    /**
     * The chorus divider is shown only when the voice/video button is not selected, the hechang
     * button is selected, the status is AudioOne_VideoInvite, the song is not HeSheng and 1:1 is
     * on; in hepai mode it is left untouched.
     */
    private void updateHeChangLine() {
        if (is_hepai)
            return;
        View hechang_line = container.findViewById(R.id.record_video_hechang_line);
        if (!record_btn_voice_video.isSelected() && record_btn_hechang.isSelected()) {
            if (mRecordSongStatus == RecordSongStatus.AudioOne_VideoInvite && !mSong.isHeSheng && video_11) {
                hechang_line.setVisibility(View.VISIBLE);
            } else {
                hechang_line.setVisibility(View.GONE);
            }
        } else {
            hechang_line.setVisibility(View.GONE);
        }
    }


    /**
     * Starts recording a chosen clip: header skip off, score and lyric views restored, intercept
     * view closed, then pause and restart in the chosen mode.
     */
    public void setJieGe() {
        jumpHeader(false);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The score view appears only for songs with pitch data and no added video, while
                // the two-line lyric at the top is shown whenever recording video.
                if (mSong.hasPitch) {
                    if (!isAddVideo) {
                        mScoreView.show();
                        if (isVideo()) {
                            showTwoLineLyricVideoTop();
                        }
                    }
                    showScoreRecorder();
                }
                if (isVideo()) {
                    showTwoLineLyricVideoTop();
                }
            }
        });

        closeInterceptSongView(false); // 当开始录歌调用时,暂停暂停,截取按钮消失
        // skipPause stays true for one second after the restart and is then cleared by the delayed
        // runnable.
        skipPause = true;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                skipPause = false;
            }
        }, 1000);

        tv_climax.setVisibility(View.GONE); // 当调用开始录歌时,高潮截取按钮暂时消失
        int mode = 3;
        // Both lines must be zero or more to record a clip in mode 0; for example startLine 5 with
        // endLine -1 falls back to mode 3.
        if (startLine >= 0 && endLine >= 0) {
            mode = 0;
        } else {
            mode = 3;
        }
        if (isVideo()) {
            pauseRecord(false);
            // Posted rather than set directly, so when called on the handler's thread
            // isClickRecord becomes true only after startRecord has returned.
            mHandler.post(() -> isClickRecord = true);
            startRecord(mode);
        } else {
            pauseRecord(false);
            mHandler.post(() -> isClickRecord = true);
            startRecord(mode);
        }
    }

    private void setGoneAdcancedSetting() {
        container.findViewById(R.id.rl_filter_top).setVisibility(View.VISIBLE);
        container.findViewById(R.id.rl_advanced_setting).setVisibility(View.GONE);
    }

}
