package cn.symetix.gallavia.record.realtime;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.utils.LottieAnimationUtils;
import cn.gallavia.blackbeauty.widgets.AcProgressView;
import cn.gallavia.requestpermission.RequestPermissionUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.bean.ARecordBean;
import cn.symetix.gallavia.record.BaseRecordFragment;
import cn.symetix.gallavia.record.RecordFragmentActivity;
import cn.symetix.gallavia.record.RecordParams;
import cn.symetix.gallavia.record.RecordShareObjects;
import cn.symetix.gallavia.record.api.GetThemeObject;
import cn.symetix.gallavia.record.realtime.theme.ThemeResPackage;
import cn.symetix.gallavia.room.test.EventMessage;
import cn.symetix.gallavia.utils.RecordSongStatisticUtil;
import cn.symetix.gallavia.utils.VideoUtils;
import cn.symetix.gallavia.utils.sp.ISp;
import cn.symetix.gallavia.utils.sp.TempSp;
import cn.symetix.gallavia.widget.GLScoreView;
import cn.symetix.gallavia.widget.GLScoreView2;
import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.fastjson.JSON;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.Session;
import com.garretra.kshare.lyric.LyricManager;
import com.garretra.kshare.lyric.LyricRender;
import com.garretra.kshare.object.ReplaceSeg;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.SyncSongManager;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.TongingPopupWindow;
import org.greenrobot.eventbus.EventBus;

public class RecordMusicFragment2 extends BaseRecordFragment implements View.OnClickListener, LyricRender.SeekToCallback, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, GLScoreView2.VisiableListener, TongingPopupWindow.ICallBack, GLScoreView.SoundListener, GLScoreView.ScoreListener, RecordSongStatisticUtil.ICallBack {

    boolean isDownloadFail;

    public boolean isReRecord = false;
    protected boolean is_shichang = false;
    protected boolean is_hepai = false;
    public DragLyricView recordmusic_lyricsview_lyric;
    private boolean isRecovered = false;
    public Song mReRecordSong;

    protected boolean isStarted;

    public boolean isStarted() {
        return isStarted;
    }

    private boolean hasInitSong = false;
    private boolean hasInitVideo = false;

    public static ThemeResPackage.ThemeSelectInfo selected_theme_info;
    public LottieAnimationView mDownloadAnimation;
    public TextView download_button;
    private AcProgressView record_download_progressbar;
    private boolean show;
    public View header_layout;
    private boolean init_is_hechang;
    private boolean init_is_invite;
    protected boolean isClickRecord;
    protected String lyricContent;
    public TextView record_btn_original;
    public View record_btn_voice_video;
    public ReplaceSeg replace_seg;
    private TongingPopupWindow tongingPopupWindow;
    private int mCheckRet;
    private CheckSong mCheckSong;
    public int startLine;
    public int endLine;
    boolean hasLyric;
    private final Handler mHandler;
    public boolean isFinish;
    private Song mEigenFile;

    private void SendViewEventMessage(int action, Object object) {
        EventMessage msg = new EventMessage(EventMessage.EventMessageType.ViewMessage, action);
        msg.mObject = object;
        EventBus.getDefault().post(msg);
    }

    private TextView echosetNoticeView;

    private void setOriginal(int recentNum) {
        if (container == null || record_btn_original == null) {
            return;
        }
        int supportOriginal = RecordParams.getInstance().getSupportOriginal();
        if (supportOriginal < 0) {
            // Default Support
            supportOriginal = 5;
        }

        // A value of 0 skips the level gate entirely. With the default of 5, an anonymous account
        // or one at level 4 loses the button.
        if (supportOriginal != 0 && (Session.getCurrentAccount().isAnonymous() || Session.getCurrentAccount().mLevel < supportOriginal)) {
            // supportOriginal == 0 just means Close
            record_btn_original.setVisibility(View.GONE);

            // With the button gone, the echo notice is pulled 45 dp left into the freed space.
            echosetNoticeView.setTranslationX(UIUtil.getInstance().dp2px(-45.0F));

            updateCloseEchoTip(false);
            return;
        }
        if (!isAddVideo) {
            record_btn_original.setVisibility(View.VISIBLE);
        }
        if (mSong.isHeSheng) {
            record_btn_original.setVisibility(View.GONE);
        }
        // This must run after both visibility changes above, since the tip follows the button's
        // final visibility.
        updateCloseEchoTip(record_btn_original.getVisibility() == View.VISIBLE);

        // Forcing -1 takes the switch into the disabled branch below.
        if (mReRecordSong != null && mReRecordSong.is_invite && replace_seg != null) {
            // Mean re-record or receive invita, it's not support
            recentNum = -1;
        }
        // 0 shows the button unselected, 1 selected and -1 disabled. Any other value leaves its
        // state unchanged.
        switch (recentNum) {
            case 0:
                record_btn_original.setSelected(false);
                record_btn_original.setTextColor(getResources().getColor(R.color.bb_text_normal));
                break;
            case 1:
                record_btn_original.setSelected(true);
                record_btn_original.setTextColor(getResources().getColor(R.color.original_select_text_color));
                break;
            case -1:
                record_btn_original.setEnabled(false);
                record_btn_original.setTextColor(getResources().getColor(R.color.disable_text_color));
                break;
            default:
                break;
        }
        if (tongingPopupWindow != null) {
            tongingPopupWindow.updateOrigIfNeeded();
        }
    }

    protected void songCheckOK(Song model, int isteamtype) {
        // These fields come from the song being replaced. mCrypt is carried over only when this is
        // not a re-record.
        if (mSong != null) {
            model.mClimaxInfo = mSong.mClimaxInfo;
            model.aspect_ratio = mSong.aspect_ratio;
            model.theme_template_id = mSong.theme_template_id;
            if(!isReRecord) {
                model.mCrypt = mSong.mCrypt;
            }
            getSongRecommentRes();
        }
        mSong = model;

        ULog.d("RecordMusicFragment", "songCheckOK: " + mSong);
        // The 300 ms delay means the runnable reads mSong when it runs, not when it is posted. If
        // the fragment is torn down first, the activity check stops the work.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity().isFinishing()) return;
                // On a re-record, the new song takes its media type, line range, cut times, climax
                // data and lyric seek time from the earlier recording. This overrides whatever the
                // check returned.
                if (mReRecordSong != null) {
                    mSong.setMediaType(mReRecordSong.getMediaType());
                    mSong.startLine = mReRecordSong.startLine;
                    mSong.endLine = mReRecordSong.endLine;
                    mSong.cut_start_time = mReRecordSong.cut_start_time;
                    mSong.cut_end_time = mReRecordSong.cut_end_time;
                    mSong.isClimax = mReRecordSong.isClimax;
                    mSong.isClimaxSong = mReRecordSong.isClimaxSong;
                    mSong.mClimaxInfo = mReRecordSong.mClimaxInfo;
                    mSong.lyricSeekTime = mReRecordSong.lyricSeekTime;
                }
                mCheckRet = isteamtype;
                initOriginalStatus();

                // One-time set-up per created view. onCreateView resets hasInitSong, so a second
                // songCheckOK only refreshes the original status, the theme, the total time and
                // the eigen file.
                if (!hasInitSong) {
                    hasInitSong = true;
                    initScoreView();
                    startBackHander();
                    isClickRecord = false;

                    checkVideoPermission();

                    if (mSong.isHeSheng) {
                        initSongStatus(mSong);
                        initRecordingView(container);
                    } else if (isReRecord) {
                        initSongStatus(mReRecordSong);
                        initRecordingView(container);
                    } else {
                        RecordFragmentActivity.LAST_FACE_PATH = null;
                        RecordFragmentActivity.LAST_MIXVIDEO_ID = null;
                        RecordFragmentActivity.LAST_MIXVIDEO_FILTER = null;

                        if (download_button != null) {
                            download_button.setOnClickListener(RecordMusicFragment2.this);
                        }
                        initSongStatus(mSong);
                        initReadyUi(container);
                    }

                    ULog.d("RecordMusicFragment", "mRecordSongStatus.song.ishesheng:" + mSong.isHeSheng + "---" + mSong.hashCode());
                    ULog.d("RecordMusicFragment", "isVideo():" + isVideo());
                    // If checkPermission returns false, this return leaves the runnable early, so
                    // theme selection, initTotalTime and downloadEigenFile are all skipped on this
                    // pass. Only updateBtn runs; initVideo waits for onPermissionGranted.
                    if (isVideo()) {
                        if (!checkPermission(true, new RequestPermissionUtils.PermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                // hasInitVideo is cleared before initVideo is posted, so the video
                                // set-up runs again after permission is granted.
                                hasInitVideo = false;
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        initVideo();
                                    }
                                });
                            }

                            @Override
                            public void onPermissionDenied() {

                            }
                        })) {
                            updateBtn();
                            return;
                        } else {
                            hasInitVideo = false;
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    initVideo();
                                }
                            });
                        }
                    }
                }
                // A re-record reuses the static selection as is, even when it is null. Otherwise a
                // theme is picked only when none is selected yet.
                if (isReRecord) {
                    onThemeSelected(null, selected_theme_info);
                } else {
                    if (selected_theme_info == null) {
                        ARecordBean recordBean = RecordShareObjects.getInstance().getRecordBean();
                        if (recordBean == null || TextUtils.isEmpty(recordBean.forethemeid)) {
                            selected_theme_info = ThemeResPackage.ThemeSelectInfo.load();
                            onThemeSelected(null, selected_theme_info);
                        } else {
                            // 加入前置相框
                            GetThemeObject getThemeObject = new GetThemeObject(recordBean.forethemeid) {
                                @Override
                                public void parseOut(APIKey apiKey, Object object) {
                                    try {
                                        // A missing "result" object or any parse failure lands in
                                        // the catch, which falls back to the saved selection. A
                                        // fetched theme is applied but not stored in
                                        // selected_theme_info.
                                        ThemeResPackage.ThemeSelectInfo info = JSON.parseObject(object.toString()).getJSONObject("result").toJavaObject(ThemeResPackage.ThemeSelectInfo.class);
                                        if (info != null) {
                                            info.themeid = themeid;
                                            onThemeSelected(null, info);
                                        } else {
                                            selected_theme_info = ThemeResPackage.ThemeSelectInfo.load();
                                            onThemeSelected(null, selected_theme_info);
                                        }
                                    } catch (Exception e) {
                                        selected_theme_info = ThemeResPackage.ThemeSelectInfo.load();
                                        onThemeSelected(null, selected_theme_info);
                                    }
                                }
                            };
                            getThemeObject.doAPI();
                        }
                        // The fore theme id is cleared once the request is issued, so it is only
                        // requested once.
                        if (recordBean != null) {
                            recordBean.forethemeid = null;
                        }
                    }
                }
                initTotalTime();

                downloadEigenFile(mSong);
                updateBtn();
            }
        }, 300);
    }

    private void getRecordSong() {
        // This local shadows the field: here a re-record means only that replace_seg is set.
        boolean isReRecord = replace_seg != null;
        // These modes skip the song check and reuse the current song with team type 0.
        if (isAddVideo || isReRecord || is_shichang || is_hepai) {
            songCheckOK(mSong, 0);
        } else {
            mCheckSong = new CheckSong(mSong);
            isDownloadFail = false;
            mCheckSong.Check(new CheckSong.CheckSongListener() {
                // Set only by BeginDownload, so lyrics are bound in CheckOk only when a download
                // actually took place.
                boolean downloaded = false;

                @Override
                public void preCheck() {
                    SyncSongManager manager = new SyncSongManager();
                    manager.addSong(mSong);
                }

                @Override
                public void ShouldUpdate() {

                }

                @Override
                public void CheckOk(int isteamtype) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    boolean invideRecord = init_is_invite || init_is_hechang;
                    boolean needMeregeVideo = needMergeVideo();
                    boolean isHelp = (record_btn_voice_video == null || record_btn_voice_video.isSelected());
                    boolean isHeSheng = mSong != null && mSong.isHeSheng;
                    // The lyric view is only revealed while still INVISIBLE, never for HeSheng
                    // songs. For invite or hechang recordings it also needs the voice/video button
                    // to be selected or absent.
                    if (recordmusic_lyricsview_lyric != null && !isHeSheng && (!invideRecord || isHelp) && recordmusic_lyricsview_lyric.getVisibility() == View.INVISIBLE) {
                        recordmusic_lyricsview_lyric.setVisibility(View.VISIBLE);
                    }
                    songCheckOK(mCheckSong.getRecordSong(), isteamtype);

                    if (!is_hepai) {
                        mDownloadAnimation.cancelAnimation();
                        mDownloadAnimation.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.lottie_alpha_out));
                        mDownloadAnimation.setVisibility(View.GONE);
                        if (downloaded) {
                            // This local shadows the field. The field is set to true regardless,
                            // while jumpHeader gets the value LyricManager returned.
                            boolean hasLyric = LyricManager.getInstance().setCurrentLyric(lyricContent, mEigenFile.eigenFileUrl);
                            checkSkipFooter();
                            bindLyricRender();
                            mSong.lyricContent = lyricContent;

                            RecordMusicFragment2.this.hasLyric = true;
                            jumpHeader(hasLyric);
                        }
                    }
                    if (recordmusic_lyricsview_lyric != null) {
                        recordmusic_lyricsview_lyric.setBtmPad(false);
                        // The scroll is delayed 50 ms so it applies after the padding change has
                        // been laid out.
                        recordmusic_lyricsview_lyric.postDelayed(() -> recordmusic_lyricsview_lyric.scrollTo(0, 0), 50);
                    }
                }

                @Override
                public void BeginDownload() {
                    downloaded = true;
                    if (recordmusic_lyricsview_lyric != null) {
                        recordmusic_lyricsview_lyric.setVisibility(View.VISIBLE);

                        mDownloadAnimation.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.lottie_alpha_in));
                        mDownloadAnimation.setVisibility(View.VISIBLE);
                        mDownloadAnimation.setScale(getResources().getDisplayMetrics().density);
                        mDownloadAnimation.setAnimation("lottie/loading/songdowload.particle.0410.json");
                        mDownloadAnimation.setImageAssetDelegate(new LottieAnimationUtils.DefaultImageAssetDelegate(getContext(), mDownloadAnimation.getImageAssetsFolder()));
                        mDownloadAnimation.loop(true);
                        mDownloadAnimation.playAnimation();
                    }
                }

                @Override
                public void CheckError(CheckSong.Error error) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    ToastUtils.show(getActivity(), "网络状态不好，下载伴奏失败，请稍后重试");
                    if (download_button != null) {
                        mDownloadAnimation.cancelAnimation();
                        mDownloadAnimation.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.lottie_alpha_out));
                        mDownloadAnimation.setVisibility(View.GONE);
                        download_button.setText("重新下载");
                        download_button.setSelected(true);
                        download_button.setClickable(true);
                        download_button.setOnClickListener(RecordMusicFragment2.this);
                    }
                    // Once set, later Downloading callbacks stop touching the progress UI.
                    isDownloadFail = true;
                }

                @Override
                public void Downloading(int p) {
                    // p is shown as a percentage, e.g. 42 reads "下载中 42%".
                    if (!isDownloadFail && getActivity() != null && !getActivity().isFinishing()) {
                        if (download_button != null) {
                            download_button.setText("下载中 " + p + "%");
                            record_download_progressbar.setCurrentCount(p);
                        }
                    }
                }
            });
        }
    }


    //是否接受检查退出参数，录制退出到作品库
    private void checkQuitNeedTurnToWorkListPage() {
        // Quitting turns to the work list only for add-video or HeSheng recordings. For every
        // other song the flag is cleared.
        if (!isAddVideo && !mSong.isHeSheng) {
            ISp.BaseSp.getSp(getContext(), TempSp.class).removeQuitTurnToWorkList();
        } else {
            ISp.BaseSp.getSp(getContext(), TempSp.class).setQuitTurnToWorkList();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A restored fragment finishes its activity, but view creation still continues below.
        if (isRecovered && getActivity() != null && !getActivity().isFinishing()) {
            getActivity().finish();
        }

        isFinish = false;
        // Allows songCheckOK to run its one-time set-up again for this new view.
        hasInitSong = false;

        VideoUtils.setCanUseFace(false);
        this.container = (ViewGroup) inflater.inflate(getViewRes(), null);
        ButterKnife.bind(this, this.container);
        RecordFragmentActivity.initStateBar(header_layout);

        initView();

        // The lyric view stays hidden and the download button disabled for 1 s. After that the
        // button is enabled again. The lyrics are shown unless the download animation is running
        // or the song is HeSheng.
        if (recordmusic_lyricsview_lyric != null && download_button != null) {
            recordmusic_lyricsview_lyric.setVisibility(View.INVISIBLE);
            download_button.setEnabled(false);
            mHandler.postDelayed(() -> {
                download_button.setEnabled(true);
                if ((mDownloadAnimation == null || !mDownloadAnimation.isAnimating()) && recordmusic_lyricsview_lyric.getVisibility() == View.INVISIBLE &&!mSong.isHeSheng) {
                    recordmusic_lyricsview_lyric.setVisibility(View.VISIBLE);
                }
            }, 1000);
        }

        // Runs after initView and the ButterKnife binding, since the check callbacks use the bound
        // views.
        getRecordSong();

        // These steps are skipped for hepai recordings.
        if (!is_hepai) {
            checkQuitNeedTurnToWorkListPage();
            initMvEvent();
        }

        initWearFace();
        return this.container;
    }

}
