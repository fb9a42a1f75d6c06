package cn.symetix.gallavia.record.realtime;

import gallavia.cn.egl_test.GlVideoInput;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.gallavia.songstudio.SongStudio;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.record.BaseRecordFragment;
import cn.symetix.gallavia.record.RecordParams;
import cn.symetix.gallavia.utils.AnimatorHelper;
import cn.symetix.gallavia.utils.DialogManager;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.RecordSongStatisticUtil;
import cn.symetix.gallavia.widget.GLScoreView;
import cn.symetix.gallavia.widget.GLScoreView2;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.http.OnKHttpRequestListener;
import com.garretra.kshare.lyric.LyricManager;
import com.garretra.kshare.lyric.LyricRender;
import com.garretra.kshare.object.ReplaceSeg;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.KalaOKLyricView;
import com.garretra.kshare.widget.LyricView;
import com.garretra.kshare.widget.TongingPopupWindow;
import com.garretra.songstudio.AudioEigen;
import java.io.File;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Recording screen that drives SongStudio through its status callbacks and keeps the lyric, score,
 * original-track and echo-tip views in step with it.
 */
public class RecordMusicFragment2 extends BaseRecordFragment implements View.OnClickListener, LyricRender.SeekToCallback, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, GLScoreView2.VisiableListener, TongingPopupWindow.ICallBack, GLScoreView.SoundListener, GLScoreView.ScoreListener, RecordSongStatisticUtil.ICallBack {

    protected String lyricContent;

    public LyricRender mLyricView;

    public DragLyricView recordmusic_lyricsview_lyric;

    public ImageView record_report_btn;
    public TextView record_btn_original;
    public RelativeLayout record_bg_face;
    public View tv_skipheader;
    public FrameLayout record_video_surface;
    public GLScoreView2 mScoreView;
    public KalaOKLyricView two_line_lyricview;

    private ProgressLoadingDialog dialog;
    private DialogManager.DialogInfo dialogInfo;

    protected GlVideoInput glVideoInput;
    protected boolean isClickRecord;
    JiePianDuan jie_ge;
    public FrameLayout jiege_container;
    View loop_container;
    public ReplaceSeg replace_seg;
    private boolean show;
    private TongingPopupWindow tongingPopupWindow;
    AnimatorHelper twoLineLyricAnimHelper;
    public boolean isReRecord;
    protected boolean is_shichang;
    protected boolean is_hepai;
    protected boolean isStarted;

    private int mCheckRet;
    private EchoGuideViewController mEchoGuideController;
    private LatencyModViewController latencyModViewController;

    private Handler mBackHander;

    private ConcurrentLinkedQueue<SplitValueAnimator> mSplitAnimators;
    private SplitValueAnimator mCurrentAnimator;

    private AudioEigen mAudioEigen;
    boolean hasLyric;
    protected boolean isFinished;
    protected int lastStatus;
    private Runnable mUpdateTimeTask;
    private Runnable mUpdateAnimatorTask;
    private final Handler mHandler;
    public boolean isLoop;
    public boolean isOriginal;

    private OnKHttpRequestListener mLyricListener;

    private boolean songStudioHeadPhone;
    private boolean mLastSongStudioEchoSet;
    private boolean songStudioHaveMic;

    private int ECHOTIP_LONG;

    private Song mEigenFile;
    private int i;

    private void getLyricByApi(String url) {
        ULog.d("RecordMusicFragment", "getLyricByAPI_: " + url);
        if (replace_seg != null) {
            String lyricUrl = null;
            if (mEigenFile != null) {
                lyricUrl = mEigenFile.eigenFileUrl;
            }
            lyricContent = null;
            if (replace_seg != null) {
                lyricContent = replace_seg.lyricContent;
            }
            // The segment's own lyric text is used here, so no download is started on this path.
            boolean set_res = LyricManager.getInstance().setCurrentLyric(lyricContent, lyricUrl);
            checkSkipFooter();
            if (mEigenFile != null && !TextUtils.isEmpty(mEigenFile.eigenFileUrl) && new File(mEigenFile.eigenFileUrl).exists()) {
                if (mAudioEigen == null) {
                    mAudioEigen = new AudioEigen(mEigenFile.eigenFileUrl);
                }
            }
            setError("");
            // A width of 0 means the lyric view has not been laid out yet, so binding waits for a
            // posted run after layout.
            if (recordmusic_lyricsview_lyric.getWidth() == 0) {
                recordmusic_lyricsview_lyric.post(() -> bindLyricRender());
            } else {
                bindLyricRender();
            }
            hasLyric = true;
            // The header is skipped only when the lyric was accepted and the climax section is not
            // being sung.
            if (set_res && !singClimax()) {
                jumpHeader(true);
            } else {
                jumpHeader(false);
            }
            return;
        }

        // A null or empty URL leaves the screen without lyrics.
        if ("".equals(url) || url == null) {
            ULog.d("RecordMusicFragment", "歌词url为空");
            setError("爱唱");
            hasLyric = false;
            // A chorus re-record of a song with no lyric restarts by itself after 1 s.
            if (mSong.isHeSheng && isReRecord && !mSong.haslyric) {
                mHandler.postDelayed(() -> doRerecord(), 1000);
            }
            return;
        } else {
            ULog.d("RecordMusicFragment", "getLyricAPI: " + url);
            String lyricPath = CommonUtil.getSongLyricPath();
            // The download result arrives later through mLyricListener, not in this method.
            KShareUtil.runAsyncTask(url, mLyricListener, lyricPath, true);
        }
    }

    private void initOriginalStatus() {
        if (mSong == null) {
            return;
        }
        // The original track is offered only when the song has one and mCheckRet is not 1;
        // otherwise the control gets -1.
        if (mSong.isHasSong && mCheckRet != 1) {
            setOriginal(0);
        } else {
            setOriginal(-1);
        }
    }

    private void check_recordmusic_lyricsview_lyric_container() {
        if (recordmusic_lyricsview_lyric == null) {
            return;
        }

        ViewGroup mRoot = (ViewGroup) recordmusic_lyricsview_lyric.getParent();

        // The view has already been moved, so repeated calls do nothing.
        if (mRoot == record_bg_face) {
            return;
        }
        // The position rules point at siblings in the old parent and would not resolve in
        // record_bg_face, so they and the margins are cleared first.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recordmusic_lyricsview_lyric.getLayoutParams();
        layoutParams.removeRule(RelativeLayout.ABOVE);
        layoutParams.removeRule(RelativeLayout.BELOW);
        layoutParams.removeRule(RelativeLayout.ALIGN_BOTTOM);
        layoutParams.topMargin = 0;
        layoutParams.bottomMargin = 0;
        mRoot.removeView(recordmusic_lyricsview_lyric);
        container.removeView(mRoot);

        // Index 0 puts the lyrics beneath the other children of record_bg_face.
        record_bg_face.addView(recordmusic_lyricsview_lyric, 0, layoutParams);

        if (mSong.isHeSheng) {
            if (recordmusic_lyricsview_lyric.getVisibility() != View.VISIBLE) {
                recordmusic_lyricsview_lyric.setVisibility(View.VISIBLE);
            }
        }

        // 纯音频且无视频画面时，背景区域铺满
        if (record_video_surface.getVisibility() != View.VISIBLE && mSong.getMediaType() == WeiBo.MediaType.Audio) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) record_bg_face.getLayoutParams();
            lp.removeRule(RelativeLayout.ABOVE);
            lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            lp.bottomMargin = DisplayUtils.dip2px(getContext(), 144.0F);
        }
    }

    protected void onSongStudioEvent(int what) {
        if (glVideoInput == null) {
            return;
        }
        // Only events 0 and 1 are handled; any other value is ignored.
        if (what == 0) {
            glVideoInput.startWhenReady();
        } else if (what == 1) {
            glVideoInput.resume();
        }
    }

    private void beginRecord() {
        // 开始录音
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                checkBtmShadow();

                check_recordmusic_lyricsview_lyric_container();

                if (recordmusic_lyricsview_lyric != null) {
                    recordmusic_lyricsview_lyric.setBtmPad(isStarted());
                    recordmusic_lyricsview_lyric.setCanTouch(isStarted());
                    recordmusic_lyricsview_lyric.setScale1st(true);
                }

                if (loop_container != null) {
                    loop_container.setVisibility(View.GONE);
                    container.removeView(loop_container);
                }

                // The segment picker is built only once per fragment.
                if (jie_ge == null && jiege_container != null) {
                    jiege_container.removeAllViews();
                    jie_ge = new JiePianDuan(RecordMusicFragment2.this);
                    jiege_container.setVisibility(View.INVISIBLE);
                    jiege_container.addView(jie_ge.container);
                    jie_ge.init();
                }

                if (record_report_btn != null) {
                    if (record_report_btn.getVisibility() != View.VISIBLE) {
                        record_report_btn.setVisibility(View.VISIBLE);
                    }
                }

                // Cleared first so initOriginalStatus starts from the accompaniment state.
                isOriginal = false;
                initOriginalStatus();

                mHandler.postDelayed(() -> {
                    // Delayed tasks can outlive the screen, so each one checks the activity first.
                    if (getActivity() == null || getActivity().isFinishing()) return;
                    initClimaxView();
                }, 500);

                mHandler.postDelayed(() -> {
                    if (two_line_lyricview != null) {
                        if (getActivity() == null || getActivity().isFinishing()) return;
                        try {
                            two_line_lyricview.setVisibility(View.VISIBLE);
                            twoLineLyricAnimHelper.updateProp(new AnimatorHelper.PropHolder("alpha", two_line_lyricview.getAlpha(), 1f));
                        } catch (Exception e) {

                        }
                    }
                }, 1000);
            }
        });

        if (isLowLatency && !mSong.isHeSheng && !isAddVideo) {//低延迟打开,显示耳机提示
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    if (!isHeadPhone) {
                        showEchoTip(getString(R.string.echo_tips_head), ECHOTIP_LONG);
                    }
                }
            }, 1000);
        }

        if (!PreferencesUtils.loadPrefBoolean(getActivity(), "show_close_echo_tips", false)) { // 显示关闭回声提示
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    if (songStudioHeadPhone && !RecordParams.getInstance().isEchoSelf()) {
                        showCloseEchoTip();
                    }
                }
            }, 3000);
        }
        mSongStudio.setStatusChangeListener(new SongStudio.SongStudioStatusChangeListener() {
            @Override
            public int onStatusChanged(int status) {
                int ret = -1;
                // Only the first switch from -1 to status 3 in this mode triggers the automatic
                // skip and original-track switch.
                if (is_shichang && lastStatus == -1 && status == 3) {
                    mHandler.postDelayed(() -> {
                        boolean isOriginalBtnEnable = record_btn_original.getVisibility() == View.VISIBLE && record_btn_original.isEnabled();
                        if (!isOriginal && isOriginalBtnEnable) {
                            isOriginal = true;
                            mSongStudio.enableOriginalType(1);
                            setOriginal(1);
                        }
                        RecordMusicFragment2.this.onClick(tv_skipheader);
                        RecordMusicFragment2.this.onClick(container.findViewById(R.id.record_btn_tonging));
                        ToastUtils.show(getActivity(), "已为您自动跳过前奏并打开原唱");
                    }, 500);
                }
                int fallbackRet = 0;
                ULog.d("RecordMusicFragment", "record finish OnFinishListener: status: " + status + "; isClickRe: " + isClickRecord + "; isLoop: " + isLoop + "; last: " + lastStatus);
                ULog.d("RecordMusicFragment", "record finish OnFinishListener songstudio: " + mSongStudio + "; this: " + this);
                // Status 5 while the echo guide is open or locked is a forced stop: the studio is
                // released and 7001 is sent. Comparing with lastStatus means this runs once per
                // transition.
                if (mEchoGuideController != null && (mEchoGuideController.isShow() || !mEchoGuideController.isClickable())
                        && lastStatus != status && status == 5) {
                    if (mSongStudio != null) {
                        mSongStudio.waitDelete();
                        mSongStudio = null;
                    }
                    lastStatus = status;
                    handleMessage(7001);
                    // Kept as the return value for the paths below that would otherwise return 0.
                    fallbackRet = -1;
                }
                // The latency dialog gets the same forced-stop handling as the echo guide.
                if (latencyModViewController != null && (latencyModViewController.isShow() || !latencyModViewController.isClickable())) {
                    if (lastStatus != status && status == 5) {
                        if (mSongStudio != null) {
                            mSongStudio.waitDelete();
                            mSongStudio = null;
                        }
                        lastStatus = status;
                        handleMessage(7001);
                    } else {
                        ret = fallbackRet;
                    }
                } else if (!isClickRecord && status == 5) {
                    if (isLoop) {
                        handleMessage(3009);
                    } else {

                        // isFinished guards against reporting the end twice if status 5 arrives
                        // again.
                        if (!isFinished) {
                            isFinished = true;
                            if (dialogInfo != null) {
                                dialogInfo.dialog.dismiss();
                            }
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mScoreView != null) {
                                        // The score surface is hidden on the handler thread, not
                                        // on the callback's thread.
                                        mScoreView.surfaceGone();
                                    }
                                }
                            });
                            handleMessage(3008);
                        }
                    }
                } else {
                    // A user-started stop keeps isClickRecord through status 5 so it is not taken
                    // for a natural end; any other status clears it.
                    if (status != 5) {
                        mHandler.post(() -> isClickRecord = false);
                    }
                    ret = fallbackRet;
                }
                // Saved after all branches so the next call compares with this status.
                lastStatus = status;
                ULog.d("RecordMusicFragment", "end record finish OnFinishListener songstudio: " + mSongStudio + "; this: " + this + ", status: " + status);
                return ret;
            }
        });
        mSongStudio.setEventListener(new SongStudio.SongStudioEventsListener() {

            @Override
            public void onEvent(int what) {
                onSongStudioEvent(what);
            }
        });
        // Reset only after the new listener is in place.
        isFinished = false;
        
        if (RecordParams.getInstance().isSupportEcho()) { // 开启回声监听
            // With headphones plugged in, echo monitoring follows the last saved echo choice
            // instead of the plug state.
            songStudioHeadPhone = isHeadPhone;
            if (isHeadPhone) {
                songStudioHeadPhone = mLastSongStudioEchoSet;
            }
            // The UI gets the headphone state before the video override below, so the studio and
            // UI can differ when video is added.
            changeHeadStatus(songStudioHeadPhone, false, mLastSongStudioEchoSet);
            if (isAddVideo) {
                songStudioHeadPhone = false;
            }
            mSongStudio.headsetPlug(songStudioHeadPhone);
        } else {
            // Without echo support, monitoring is always off.
            songStudioHeadPhone = false;
            changeHeadStatus(songStudioHeadPhone, false, mLastSongStudioEchoSet);
            if (isAddVideo) {
                songStudioHeadPhone = false;
            }
            mSongStudio.headsetPlug(songStudioHeadPhone);
        }
        mSongStudio.setHaveMic(songStudioHaveMic);

        if (tongingPopupWindow != null) {
            tongingPopupWindow.resetEffectParam();
        }

        playLyric();

        // Pending runs are removed first so a second beginRecord does not start a second update
        // loop on either handler.
        mHandler.removeCallbacks(mUpdateTimeTask);
        mBackHander.removeCallbacks(mUpdateAnimatorTask);
        mHandler.postDelayed(mUpdateTimeTask, 50);
        mBackHander.postDelayed(mUpdateAnimatorTask, 100);
    }

    private void playLyric() {
        if (is_hepai) {
            return;
        }
        // Any view that is not a KalaOKLyricView is cast to LyricView, so mLyricView must be one
        // of these two types.
        if (mLyricView instanceof KalaOKLyricView) {
            ((KalaOKLyricView) mLyricView).play();
        } else {
            ((LyricView) mLyricView).play();
        }
    }

    private void pauseLyric() {
        if (is_hepai) {
            return;
        }
        if (mLyricView instanceof KalaOKLyricView) {
            ((KalaOKLyricView) mLyricView).pause();
        } else {
            ((LyricView) mLyricView).pause();
        }
    }

    /**
     * Last split value; each new animator starts from it so the layout does not jump.
     */
    private float mCurrentSplit;
    /**
     * Called repeatedly to advance a queue of split animations one at a time; it does nothing
     * outside VideoInvite_VideoHe.
     */
    private void PollAndPlayAnimator(boolean scaleSmall) {
        if (mRecordSongStatus != RecordSongStatus.VideoInvite_VideoHe) {
            return;
        }
        // A cancelled animator is dropped and the next one is taken from the queue.
        if (mCurrentAnimator != null && !mCurrentAnimator.isCancel) {
            if (!mCurrentAnimator.isBegin) {
                if (mCurrentAnimator.mDelay > 0) {
                    if (mCurrentAnimator.mBeginTime == 0) {
                        // The delay is counted from the first poll, not from enqueueing. Example:
                        // with mDelay 300 and the first poll at t=1000, polls before t=1300 return
                        // without starting it.
                        mCurrentAnimator.mBeginTime = System.currentTimeMillis();
                    }
                    if (System.currentTimeMillis() - mCurrentAnimator.mBeginTime < mCurrentAnimator.mDelay) {
                        return;
                    }
                }
                mCurrentAnimator.updateBegin(mCurrentSplit);
                mCurrentAnimator.start();
                return;
            } else if (mCurrentAnimator.isRunning()) {
                return;
            }
        }

        // An empty queue leaves mCurrentAnimator null until more animators are added.
        mCurrentAnimator = mSplitAnimators.poll();
        if (mCurrentAnimator != null) {
            if (mCurrentAnimator.mDelay > 0) {
                if (mCurrentAnimator.mBeginTime == 0) {
                    mCurrentAnimator.mBeginTime = System.currentTimeMillis();
                }
                if (System.currentTimeMillis() - mCurrentAnimator.mBeginTime < mCurrentAnimator.mDelay) {
                    return;
                }
            }
            mCurrentAnimator.updateBegin(mCurrentSplit);
            mCurrentAnimator.start();
        }
    }
}
