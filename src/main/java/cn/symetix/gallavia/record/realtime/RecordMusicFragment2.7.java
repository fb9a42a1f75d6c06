package cn.symetix.gallavia.record.realtime;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.record.BaseRecordFragment;
import cn.symetix.gallavia.record.VolumeChangeObserver;
import cn.symetix.gallavia.record.mixvideo.MixVideoTouchView;
import cn.symetix.gallavia.utils.AnimatorHelper;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.RecordSongStatisticUtil;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;
import cn.symetix.gallavia.widget.GLScoreView;
import cn.symetix.gallavia.widget.GLScoreView2;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.lyric.Lyric;
import com.garretra.kshare.lyric.LyricManager;
import com.garretra.kshare.lyric.LyricRender;
import com.garretra.kshare.lyric.Sentence;
import com.garretra.kshare.object.ReplaceSeg;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.KalaOKLyricView;
import com.garretra.kshare.widget.TongingPopupWindow;

public class RecordMusicFragment2 extends BaseRecordFragment implements View.OnClickListener,
        LyricRender.SeekToCallback, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, GLScoreView2.VisiableListener, TongingPopupWindow.ICallBack,
        GLScoreView.SoundListener, GLScoreView.ScoreListener, RecordSongStatisticUtil.ICallBack {
    private TextView mLyricNetTextView, mShowNetLyricButton;
    private View mLyricNetView;
    public LyricRender mLyricView;
    private View record_btn_hechang, record_btn_duchang, record_btn_heping, record_btn_bigmv, record_btn_duping;
    View record_btn_mv_topic, record_btn_song_fragment, record_start_bottom;

    public View record_start_video_type;
    public View ll_skipheader, ll_skipfooter;

    public long startTime;
    public long endTime;
    protected String lyricContent;
    public TextView record_btn_original;
    public MixVideoTouchView record_mixvideo_touchview;
    public ReplaceSeg replace_seg;
    private TongingPopupWindow tongingPopupWindow;
    public TextView mTimerText;
    protected long totalTime;
    public boolean isReRecord;
    protected VolumeChangeObserver volumeChangeObserver;
    protected boolean is_shichang;
    protected boolean is_hepai;
    protected boolean isStarted;
    private boolean needSkipToEnd;
    private int skipToEndTime;
    private EchoGuideViewController mEchoGuideController;
    private LatencyModViewController latencyModViewController;
    private boolean needShowSkipHeadTimeLeft;
    private final Handler mHandler;
    private int i;

    private float scale;


    /**
     * Order matters here: the switch sets the layout for each recording status, then the blocks
     * after it override it for add-video, climax, local, qingchang, replace-segment or shichang
     * songs, and for a missing privacy tip. Hepai mode leaves the ready UI untouched.
     */
    private void initReadyUi(View view) {
        if (is_hepai)
            return;
        record_btn_hechang.setSelected(false);
        record_btn_duchang.setSelected(false);
        record_btn_bigmv.setSelected(false);
        updateVoiceOrVideoUI(false);
        record_btn_mv_topic.setVisibility(View.GONE);
        record_btn_song_fragment.setVisibility(View.GONE);
        ULog.d("RecordMusicFragment", "initReadyUi.mRecordSongStatus:" + mRecordSongStatus.name());
        switch (mRecordSongStatus) {
            case AudioOne_AudioOne:
                record_btn_duchang.setSelected(true);
                updateVoiceOrVideoUI(true);
                updateVoiceOrVideoStatus(true);
                view.findViewById(R.id.record_start_record_type).setVisibility(View.VISIBLE);
                view.findViewById(R.id.record_start_top).setVisibility(View.VISIBLE);
                record_btn_song_fragment.setVisibility(View.VISIBLE);
                record_btn_mv_topic.setVisibility(View.GONE);
                break;
            case AudioOne_VideoOne:
                record_btn_duchang.setSelected(true);
                updateVoiceOrVideoUI(false);
                updateVoiceOrVideoStatus(false);
                view.findViewById(R.id.record_start_record_type).setVisibility(View.VISIBLE);
                view.findViewById(R.id.record_start_top).setVisibility(View.VISIBLE);
                record_btn_song_fragment.setVisibility(View.VISIBLE);
                record_btn_mv_topic.setVisibility(View.GONE);
                break;
            case AudioOne_AudioInvite:
                // When adding video to an invite, the chorus button stays unselected.
                if (!isAddVideo) {
                    record_btn_hechang.setSelected(true);
                }
                updateVoiceOrVideoUI(true);
                updateVoiceOrVideoStatus(true);
                view.findViewById(R.id.record_start_record_type).setVisibility(View.VISIBLE);
                view.findViewById(R.id.record_start_top).setVisibility(View.GONE);
                record_btn_song_fragment.setVisibility(View.GONE);
                record_btn_mv_topic.setVisibility(View.GONE);
                break;
            case AudioOne_VideoInvite:
                view.findViewById(R.id.record_start_top).setVisibility(View.VISIBLE);
                if (!isAddVideo) {
                    view.findViewById(R.id.record_start_video_type).setVisibility(
                            View.VISIBLE);
                }
                view.findViewById(R.id.record_start_record_type).setVisibility(View.INVISIBLE);
                record_btn_hechang.setSelected(true);
                updateVoiceOrVideoUI(false);
                updateVoiceOrVideoStatus(false);
                record_btn_song_fragment.setVisibility(View.GONE);
                record_btn_mv_topic.setVisibility(View.GONE);
                break;
            case AudioInvite_AudioHe:
                view.findViewById(R.id.record_start_top).setVisibility(View.GONE);
                view.findViewById(R.id.record_start_record_type).setVisibility(View.INVISIBLE);
                record_btn_hechang.setSelected(true);
                updateVoiceOrVideoUI(true);
                updateVoiceOrVideoStatus(true);
                record_btn_song_fragment.setVisibility(View.GONE);
                record_btn_mv_topic.setVisibility(View.GONE);
                break;
            case VideoInvite_VideoHe:
                view.findViewById(R.id.record_start_top).setVisibility(View.GONE);
                view.findViewById(R.id.record_start_video_type).setVisibility(View.VISIBLE);
                view.findViewById(R.id.record_start_record_type).setVisibility(View.VISIBLE);
                // The heping and duping buttons are looked up only for VideoInvite_VideoHe; in
                // every other status these fields stay as they were.
                record_btn_heping = view.findViewById(R.id.record_btn_heping);
                record_btn_duping = view.findViewById(R.id.record_btn_duping);
                record_btn_heping.setSelected(true);
                record_btn_heping.setOnClickListener(this);
                record_btn_duping.setOnClickListener(this);
                initMixVideoTypeView();
                record_btn_song_fragment.setVisibility(View.GONE);
                record_btn_mv_topic.setVisibility(View.GONE);
                break;
            case AudioOne_Audio_MV:
                record_btn_bigmv.setSelected(true);
                updateVoiceOrVideoUI(true);
                view.findViewById(R.id.record_start_record_type).setVisibility(View.VISIBLE);
                view.findViewById(R.id.record_start_top).setVisibility(View.VISIBLE);
                checkAndOpenBigMvPreview();
                record_btn_song_fragment.setVisibility(View.VISIBLE);
                record_btn_mv_topic.setVisibility(View.VISIBLE);
                break;
            case AudioOne_Video_MV:
                record_btn_bigmv.setSelected(true);
                updateVoiceOrVideoUI(false);
                view.findViewById(R.id.record_start_record_type).setVisibility(View.VISIBLE);
                view.findViewById(R.id.record_start_top).setVisibility(View.VISIBLE);
                checkAndOpenBigMvPreview();
                record_btn_song_fragment.setVisibility(View.VISIBLE);
                record_btn_mv_topic.setVisibility(View.VISIBLE);
                break;
        }

        if (isAddVideo) {
            view.findViewById(R.id.record_btn_jiege).setVisibility(View.GONE);
            view.findViewById(R.id.record_start_top).setVisibility(View.GONE);
            view.findViewById(R.id.record_start_record_type).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.record_btn_tonging).setVisibility(View.GONE);
            view.findViewById(R.id.record_btn_finish).setVisibility(View.GONE);
            record_btn_song_fragment.setVisibility(View.GONE);
            // An add-video recording reuses the cut range and line range stored on the song.
            lyricContent = mSong.lyricContent;
            startTime = mSong.cut_start_time;
            endTime = mSong.cut_end_time;
            startLine = mSong.startLine;
            endLine = mSong.endLine;

            // This cast requires the bottom bar's layout params to be MarginLayoutParams.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) record_start_bottom.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.bottomMargin = DisplayUtils.dip2px(getContext(), 24);
        }

        if (mSong.mClimaxInfo != null || mSong.isLocal || mSong.isQingChang()) {
            record_btn_song_fragment.setVisibility(View.GONE);
        }

        if (replace_seg != null || is_shichang) {
            updateVoiceOrVideoUI(true);
            updateVoiceOrVideoStatus(true);
            record_btn_song_fragment.setVisibility(View.GONE);
            record_btn_mv_topic.setVisibility(View.GONE);
        }

        // The record-type row stays hidden until the privacy_tip preference is true.
        if (!SharedPreferencesUtil.getSimpleBoolean(KShareApplication.getInstance(), "privacy_tip")) {
            view.findViewById(R.id.record_start_record_type).setVisibility(View.INVISIBLE);
        }
        checkBtnTheme();
        ULog.d("RecordMusicFragment", "mRecordSongStatus =" + mRecordSongStatus.toString());

    }

    private void initRecordingView(ViewGroup view) {
        initRecordingView(view, true);
    }

    /**
     * isFirst decides whether recording starts on its own. The one-argument overload always passes
     * true.
     */
    protected void initRecordingView(ViewGroup view, boolean isFirst) {
        record_start_video_type.setVisibility(View.GONE);
        View record_start_new_video_type_layout = view
                .findViewById(R.id.record_start_new_video_type_layout);
        record_start_new_video_type_layout.setVisibility(View.INVISIBLE);
        showOrHideSwapButton(false);
        view.findViewById(R.id.record_start_top).setVisibility(View.GONE);
        record_start_bottom.setVisibility(View.GONE);
        View record_ing_bottom = view.findViewById(R.id.record_ing_bottom);
        record_ing_bottom.setVisibility(View.VISIBLE);
        record_btn_original.setOnClickListener(this);
        view.findViewById(R.id.record_btn_tonging).setOnClickListener(this);
        view.findViewById(R.id.record_btn_stop).setOnClickListener(this);
        View record_btn_rerecord = view.findViewById(R.id.record_btn_rerecord);
        record_btn_rerecord.setOnClickListener(this);
        view.findViewById(R.id.record_btn_finish).setOnClickListener(this);
        view.findViewById(R.id.record_btn_jiege).setOnClickListener(this);
        view.findViewById(R.id.record_btn_echo).setOnClickListener(this);
        view.findViewById(R.id.record_btn_echo).setVisibility(View.GONE);
        if (is_shichang) {
            record_btn_rerecord.setVisibility(View.GONE);
        }
        this.mTimerText = (TextView) view.findViewById(R.id.record_time);

        initLyricView();
        // 初始化歌词显示
        if (mSong.isHeSheng || mLyricView == null || mSong.mClimaxInfo != null) {
            if (isReRecord && isVideo()) {
                if (mLyricView != null) {
                    if (mLyricView instanceof KalaOKLyricView) {
                        showTwoLineLyricVideoTop();
                        ((View) mLyricView).setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            if (mLyricView instanceof KalaOKLyricView) {
                showTwoLineLyricVideoTop();
            } else {
                ((View) mLyricView).setVisibility(View.VISIBLE);
            }
        }

        // Screens narrower than 16:9 (for example 4:3, about 1.33 against 1.78) get 22-unit lyric
        // text. A scale of zero or below skips the resize.
        if (scale < 16.0F / 9 && scale > 0) {
            if (mLyricView instanceof KalaOKLyricView) {
                ((KalaOKLyricView) mLyricView).changeLyricTextSize(UIUtil.getInstance().getTextSizeAjustDensity(22.0f));
            }
        }

        mLyricNetView = view.findViewById(R.id.lyric_for_net_layout);
        mLyricNetTextView = (TextView) view.findViewById(R.id.lyric_net_textview);
        mLyricNetView.setVisibility(View.GONE);
        mShowNetLyricButton = (TextView) view.findViewById(R.id.show_net_lyric);
        mShowNetLyricButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        initSongStudio();
        // Only the four AudioOne solo and invite statuses count here; the MV and chorus statuses
        // do not.
        boolean isHangchang = mRecordSongStatus == RecordSongStatus.AudioOne_AudioOne
                || mRecordSongStatus == RecordSongStatus.AudioOne_AudioInvite
                || mRecordSongStatus == RecordSongStatus.AudioOne_VideoOne
                || mRecordSongStatus == RecordSongStatus.AudioOne_VideoInvite;
        // The popup is built once. Later calls only swap the song studio, so the song, callback
        // and volume set at creation stay in place.
        if (tongingPopupWindow == null) {
            tongingPopupWindow = new TongingPopupWindow(getActivity(), mSongStudio,
                    ((View) mLyricView), this, isHangchang, replace_seg == null);
            tongingPopupWindow.setmSong(mSong);
            tongingPopupWindow.setICallBack(this);
            tongingPopupWindow.updateSystemVolume(volumeChangeObserver
                    .getCurrentVolumeFloat());
            tongingPopupWindow.updateOrigIfNeeded();
        } else {
            tongingPopupWindow.updateSongStudio(mSongStudio);
        }

        // Invite and chorus songs load singer icons instead of lyric data, unless they are
        // hesheng.
        if ((mSong.is_invite
                || mSong.is_hechang) && !mSong.isHeSheng) {
            initSingerIconUrl();
        } else {
            initLyricData();
        }
        // Auto-start happens only on the first init, and for climax songs only when re-recording
        // or adding video. Audio starts at 0 right away except for hesheng; video goes through
        // timerBeginRecord.
        if (isFirst && (mSong.mClimaxInfo == null || isReRecord || isAddVideo)) {
            if (!isVideo()) {
                if (!mSong.isHeSheng) {
                    startRecord(0);
                }
            } else {
                timerBeginRecord(false, 5);
            }
        }

        // Chorus statuses never overwrite the stored record_last_media choice.
        if (!mRecordSongStatus.isHechang()) {
            PreferencesUtils.savePrefBoolean(getActivity(),
                    "record_last_media", isVideo());
        }

        // The add-video overrides and the cut range from initReadyUi are applied again for the
        // recording layout.
        if (isAddVideo) {
            view.findViewById(R.id.record_btn_jiege).setVisibility(View.GONE);
            view.findViewById(R.id.record_start_top).setVisibility(View.GONE);
            view.findViewById(R.id.record_start_record_type).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.record_btn_tonging).setVisibility(View.GONE);
            view.findViewById(R.id.record_btn_finish).setVisibility(View.GONE);
            lyricContent = mSong.lyricContent;
            startTime = mSong.cut_start_time;
            endTime = mSong.cut_end_time;
            startLine = mSong.startLine;
            endLine = mSong.endLine;
        }
        if (record_mixvideo_touchview != null) {
            record_mixvideo_touchview.enableShowFrames(false);
        }
        ((TextView) view.findViewById(R.id.record_status)).setText(mSong.isHeSheng ? "录制和声中" : "录制中");
        if (isReRecord) {
            setScoreBg(true);
        }
        record_btn_mv_topic.setVisibility(View.GONE);
        record_btn_song_fragment.setVisibility(View.GONE);
        // Any big-MV preview opened on the ready screen is closed once recording starts.
        closeBigMvPreview();
    }

    AnimatorHelper skipHeaderAnimHelper, skipfooterAnimHelper;
    boolean dissmissAniming, jumpFooterShowing;

    private void showJumpHeader() {
        if (ll_skipheader == null) {
            return;
        }

        // Climax and segment recordings never show the header panel.
        if (mSong.isClimax || isPianDuan()) {
            ll_skipheader.setVisibility(View.GONE);
            return;
        }

        ULog.d("RecordMusicFragment", "ll_skipheader.getWidth():" + ll_skipheader.getWidth());
        needShowSkipHeadTimeLeft = true;

        // An already visible header is not animated again, yet needShowSkipHeadTimeLeft has been
        // set true above.
        if (ll_skipheader.getVisibility() == View.VISIBLE) {
            return;
        }


        // The panel is visible only once recording has started, but the slide-in below is still
        // set up either way.
        ll_skipheader.setVisibility(isStarted() ? View.VISIBLE : View.GONE);

        // Measuring with 0, 0 (unspecified in both directions) gives a width even while the view
        // is GONE and not laid out yet. The panel then slides in from exactly its own width off
        // the left edge.
        ll_skipheader.measure(0, 0);
        ULog.d("RecordMusicFragment", "ll_skipheader.getMeasuredWidth():" + ll_skipheader.getMeasuredWidth());
        skipHeaderAnimHelper.updateProp(new AnimatorHelper.PropHolder("translationX", -1.0f * ll_skipheader.getMeasuredWidth(), 0));
    }


    private void dismissJumpHeader() {
        // dissmissAniming blocks a second dismiss while one is running. It is cleared only by the
        // delayed runnable below.
        if (ll_skipheader == null || dissmissAniming) {
            return;
        }
        if (ll_skipheader.getVisibility() == View.GONE) {
            return;
        }
        dissmissAniming = true;
        needShowSkipHeadTimeLeft = false;
        // The header is visible here, so the laid-out width is used rather than a measured one.
        skipHeaderAnimHelper.updateProp(new AnimatorHelper.PropHolder("translationX", 0, -1.0f * ll_skipheader.getWidth()));
        // The view is hidden only after the animation duration, so the slide-out can finish on
        // screen.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ll_skipheader.setVisibility(View.GONE);
                dissmissAniming = false;
            }
        }, skipHeaderAnimHelper.getDuration());
    }

    private void checkSkipFooter() {
        if (mSong == null)
            return;
        // Video, slice and qingchang recordings never offer the jump to the end.
        if (isVideo() || isSlice() || mSong.isQingChang()) {
            needSkipToEnd = false;
            skipToEndTime = 0;
            return;
        }
        try {
            Lyric lyric = LyricManager.getInstance().getCurrentLyric();
            // A zero total time or a missing lyric returns without touching needSkipToEnd or
            // skipToEndTime.
            if (totalTime == 0 || lyric == null) {
                return;
            }
            // The end time of the last sentence counts as the last sung word. An empty sentence
            // list throws here, and the catch clears both skip fields.
            int lastWordTime = (int) ((Sentence) lyric.getSentences().get(lyric.getSentences().size() - 1)).getTimeEnd();


            ULog.d("RecordMusicFragment", "skipToEnd.totalTime:" + totalTime);
            ULog.d("RecordMusicFragment", "skipToEnd.lastWordTime:" + lastWordTime);

            // Offer a jump to the end only when at least 5000 ms of music follow the last word.
            // For example, totalTime 240000 and lastWordTime 232000 leave 8000 ms, so the jump
            // target becomes 232000. A shorter tail leaves both fields as they were.
            if ((totalTime - lastWordTime) >= 5000) {
                needSkipToEnd = true;
                skipToEndTime = lastWordTime;
            }

        } catch (Exception e) {
            needSkipToEnd = false;
            skipToEndTime = 0;
        }
    }

    private void showJumpFooter() {
        // The footer panel stays hidden while the echo guide or the latency overlay is showing. A
        // call made meanwhile is dropped, not queued.
        if (jumpFooterShowing) {
            return;
        }

        if (mEchoGuideController != null && mEchoGuideController.isShow()) {
            return;
        }

        if (latencyModViewController != null && latencyModViewController.isShow()) {
            return;
        }


        ll_skipfooter.setVisibility(View.VISIBLE);
        // The panel slides in from 100 dp left of its resting position. This is the same distance
        // dismissJumpFooter slides it back out.
        skipfooterAnimHelper.updateProp(new AnimatorHelper.PropHolder("translationX", -1.0f * DisplayUtils
                .dip2px(getActivity(), 100), 0));
        jumpFooterShowing = true;
    }

    private void dismissJumpFooter() {
        // In hepai mode the footer is never dismissed and needSkipToEnd keeps its value.
        if (is_hepai) {
            return;
        }
        // needSkipToEnd is cleared at once, but jumpFooterShowing is cleared only after the
        // slide-out, so showJumpFooter cannot restart the panel mid-animation.
        needSkipToEnd = false;
        skipfooterAnimHelper.updateProp(new AnimatorHelper.PropHolder("translationX", 0, -1.0f * DisplayUtils.dip2px(getActivity(), 100)));
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ll_skipfooter.setVisibility(View.GONE);
                jumpFooterShowing = false;
            }
        }, skipfooterAnimHelper.getDuration());
    }

    public int startLine, endLine;

}
