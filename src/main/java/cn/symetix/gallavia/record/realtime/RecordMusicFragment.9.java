package cn.symetix.gallavia.record.realtime;

import gallavia.cn.egl_test.GlVideoInput;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import cn.gallavia.songstudio.SongStudio;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.filter.LocalVideoInput;
import cn.symetix.gallavia.record.BaseRecordFragment;
import cn.symetix.gallavia.record.RecordParams;
import cn.symetix.gallavia.umeng.ClimaxRecoder;
import cn.symetix.gallavia.utils.AnimatorHelper;
import cn.symetix.gallavia.utils.DialogManager;
import cn.symetix.gallavia.utils.RecordSongStatisticUtil;
import cn.symetix.gallavia.utils.VideoUtils;
import cn.symetix.gallavia.widget.GLScoreView;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.http.OnKHttpRequestListener;
import com.garretra.kshare.lyric.LyricHelper.LyricSentence;
import com.garretra.kshare.lyric.LyricManager;
import com.garretra.kshare.lyric.LyricRender;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.KalaOKLyricView;
import com.garretra.kshare.widget.LyricView;
import com.garretra.kshare.widget.TongingPopupWindow;
import com.garretra.songstudio.AudioEigen;

import java.io.File;
import java.util.List;

/**
 * 伴奏演唱界面。
 */
public class RecordMusicFragment extends BaseRecordFragment implements
        View.OnClickListener,
        LyricRender.SeekToCallback,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        TongingPopupWindow.ICallBack,
        RecordSongStatisticUtil.ICallBack {

    public static long Slice_Add_End_Time;

    private GlVideoInput glVideoInput;
    private LocalVideoInput mVideoInput;

    private Song mEigenFile;

    private LyricRender mLyricView;

    public KalaOKLyricView two_line_lyricview;
    public TextView tv_climax;
    public GLScoreView mScoreView;
    public ImageView record_report_btn;

    private Runnable mUpdateTimeTask;
    private Runnable mUpdateAnimatorTask;

    private Handler mHandler;
    private Handler mBackHander;

    private int i;

    private boolean songStudioHeadPhone;
    private boolean songStudioHaveMic;

    private ProgressLoadingDialog dialog;
    private AudioEigen mAudioEigen;
    private DialogManager.DialogInfo dialogInfo;

    AnimatorHelper twoLineLyricAnimHelper;

    private LatencyModViewController latencyModViewController;
    private EchoGuideViewController mEchoGuideController;

    private TongingPopupWindow tongingPopupWindow;

    private boolean mLastSongStudioEchoSet;

    private int mCheckRet;

    private OnKHttpRequestListener mLyricListener;


    /**
     * Runs at most once per song, needs climax info, and is ignored during a mode change.
     */
    public void climaxOnClick(View climax) {
        if (mSong.isClimax)
            return;

        if (mSong.mClimaxInfo == null)
            return;

        if (beginChangeMod) {
            return;
        }

        mSong.isClimax = true;

        dissEchoGuide();
        mSong.isClimaxSong = true;
        // 开启高潮
        climax(mSong.mClimaxInfo.beginLine, mSong.mClimaxInfo.endLine);
        tv_climax.setVisibility(View.GONE);

        // The statistic is counted only when a view is passed in.
        if (climax != null)
            ClimaxRecoder.on_sing_climax_click(getContext());
    }

    /**跳到高潮
     * @param climaxBeginLine 高潮开始句
     * @param climaxEndLine 高潮结束句
     */
    private void climax(int climaxBeginLine, int climaxEndLine) {
        // 此处需要进行转换，因为高潮行数针对的是总歌词文件的行数，而录音的时候歌词是
        // 经过处理过的，所以此处需要转换
        int[] startStopArr = getRealLines(climaxBeginLine, climaxEndLine);
        if (startStopArr.length > 1) {
        	startLine = startStopArr[0];
            endLine = startStopArr[1];
            // A line missing from the processed lyric leaves the slice and flags unchanged.
            if(startLine == -1 || endLine == -1) {
                return;
            }

            // isClickRecord marks the coming stop (status 5) as caused by this restart, so
            // onStatusChanged does not treat it as the end of the song.
            isLoop = false;
            isClickRecord = true;
            // 此处会重新setSlice必须在最后位置处理
            setJieGe();
        }
    }

    /**得到行转换
     */
    private int[] getRealLines(int climaxBeginLine, int climaxEndLine) {
        int[] result = new int[2];
        result[0] = -1;
        result[1] = -1;

        int start = -1;
        int stop = -1;

        List<LyricSentence> allRealSentence = mLyricView.getAllRealSentences();
        if(climaxBeginLine != -1 && climaxEndLine != -1) {
            if(allRealSentence != null) {
                for (LyricSentence vo : allRealSentence) {
                    if (vo.getIndex() == climaxBeginLine) {
                        start = allRealSentence.indexOf(vo);
                        break;
                    }
                }
                for (LyricSentence vo : allRealSentence) {
                    if (vo.getIndex() == climaxEndLine) {
                        stop = allRealSentence.indexOf(vo);
                    }
                }
            }

            result[0] = start;
            result[1] = stop;
            ULog.out("getRealLines:result=[" + result[0] + "," + result[1] + "]");
        }
        return result;
    }

    /**
     * Reverse of getRealLines: turns list positions back into lyric-file line indexes.
     */
    private int[] getOriginLines(int sentenceStart, int sentenceEnd) {
        int[] result = new int[2];
        result[0] = -1;
        result[1] = -1;

        List<LyricSentence> list = mLyricView.getAllRealSentences();
        if(sentenceStart < list.size() && sentenceEnd <= list.size() && sentenceStart != -1 && sentenceEnd != -1) {
            LyricSentence vo = list.get(sentenceStart);
            if(vo != null) {
                result[0] = vo.getIndex();
            }
            vo = list.get(sentenceEnd);
            if(vo != null) {
                result[1] = vo.getIndex();
            }
            ULog.out("getOriginLines:result=[" + result[0] + "," + result[1] + "]");
        }
        return result;
    }


    /**
     * 根据时间得到句子的行转换。
     *
     * @return 起止句的下标
     */
    private int[] getRealLinesByTime(long climaxBeginTime, long climaxEndTime) {
        int[] result = new int[2];
        result[0] = -1;
        result[1] = -1;

        List<LyricSentence> allRealSentence = mLyricView.getAllRealSentences();
        if (allRealSentence != null) {
            for (LyricSentence vo : allRealSentence) {
                if (vo.getTimeStart() >= climaxBeginTime) {
                    result[0] = allRealSentence.indexOf(vo);
                    break;
                }
            }

            for (LyricSentence vo : allRealSentence) {
                if (vo.getLastWord() != null && vo.getLastWord().getTimeBegin() <= climaxEndTime) {
                    result[1] = allRealSentence.indexOf(vo);
                }
                if (result[1] == -1)
                    result[1] = allRealSentence.size() - 1;
            }
        }
        ULog.out("getOriginLinesByTime:result=[" + result[0] + "," + result[1] + "]");
        return result;
    }


    private int ECHOTIP_LONG;

    protected boolean isFinished;

    protected String lyricContent;

    public void setSlice(int sentenceStart, int sentenceEnd) {
        ULog.d("RecordMusicFragment", "setSlice: startLine: " + sentenceStart + "; isAddVideo: " + isAddVideo);

        // While adding video, the slice and lyric view are left untouched.
        if(isAddVideo) {
            return;
        }

        try {
            ULog.d("RecordMusicFragment", "setSlice" + ".startLine: " + sentenceStart + "; endLine: " + sentenceEnd + "; getCurrentLyric: " + LyricManager.getInstance().getCurrentLyric());
            if(sentenceStart >= 0 && sentenceEnd >= 0 && LyricManager.getInstance().getCurrentLyric() != null) {

                List<LyricSentence> allRealSentence = mLyricView.getAllRealSentences();
                // Only the end index is bounds-checked. The start must be at most the end.
                if (allRealSentence != null && allRealSentence.size() > sentenceEnd) {
                    startTime = allRealSentence.get(sentenceStart).getTimeStart();
                    // A sentence without a last word ends at its own start time.
                    if (allRealSentence.get(sentenceEnd).getLastWord() == null) {
                        endTime = allRealSentence.get(sentenceEnd).getTimeStart();
                    } else {
                        endTime = allRealSentence.get(sentenceEnd).getLastWord().getTimeBegin();
                    }
                    if (mLyricView instanceof KalaOKLyricView)
                        ((KalaOKLyricView) mLyricView).resetLyci(sentenceStart, sentenceEnd);
                    else
                        ((LyricView) mLyricView).resetLyci(sentenceStart, sentenceEnd);

                    ULog.d("RecordMusicFragment", "setSlice: startTime=" + startTime + ",endTime= " + endTime);

                    // Harmony mode records the whole track with no lead-in. Returning here also
                    // leaves the start delay as it was.
                    if (mSong.isHeSheng) {
                        KShareApplication.OFFSET_TIME = 0;
                        // 和声模式
                        ULog.d("RecordMusicFragment", "setSlice(hesheng)");
                        mSongStudio.setSlice(false, 0.0, 0.0);
                        return;
                    }
                    if(mSong.isClimax && mSong.mClimaxInfo != null
                                    && mSong.mClimaxInfo.startTime > 0 && mSong.mClimaxInfo.endTime > 0) {
                        // 高潮模式
                        KShareApplication.OFFSET_TIME = 5000;
                        mSong.lyricSeekTime = 0;
                        // Offset is how far the chosen start sentence lies after the climax start,
                        // clamped to zero.
                        long offset = startTime - mSong.mClimaxInfo.startTime;
                        if(offset <= 0)
                            offset = 0;

                        // The lead-in never exceeds startTime, so the slice never starts below 0.
                        // For example, startTime 3000 gives OFFSET_TIME 3000 and a slice start of
                        // 0.0 s. A larger offset widens the lead-in back to the climax start:
                        // startTime 40000 with climax start 32000 gives offset 8000 and a slice
                        // start of 32.0 s.
                        if (startTime < KShareApplication.OFFSET_TIME)
                            KShareApplication.OFFSET_TIME = startTime;
                        else if(offset > KShareApplication.OFFSET_TIME) {
                            KShareApplication.OFFSET_TIME = (int) offset;
                        } else {
                            KShareApplication.OFFSET_TIME = 5000;
                        }

                        mSong.lyricSeekTime = (int) offset;
                        ULog.d("RecordMusicFragment", "setSlice" + ".climax: offset: " + offset + "; KShareApplication.OFFSET_TIME: " + KShareApplication.OFFSET_TIME);

                        // 有可能高潮区间大于录歌结束区间，即高潮一直在录
                        long offsetEnd = mSong.mClimaxInfo.endTime - endTime;
                        offsetEnd = offsetEnd > 0 ? offsetEnd : 0;

                        ULog.d("RecordMusicFragment", "setSlice" + ".climax: offsetEnd1: " + offsetEnd);

                        offsetEnd += mSong.mClimaxInfo.offsetTime;
                        ULog.d("RecordMusicFragment", "setSlice" + ".climax: offsetEnd2: " + offsetEnd);
                        offsetEnd += 1000; // 额外延长时间
                        ULog.d("RecordMusicFragment", "setSlice" + ".climax: offsetEnd3: " + offsetEnd);
                        // 不可超过原结束时间
                        if(endTime + offsetEnd > duration) {
                            offsetEnd = duration - endTime;
                        }
                        endTime += offsetEnd;
                        // Static value shared by every instance, holding the tail added by the
                        // latest setSlice call.
                        Slice_Add_End_Time = offsetEnd;
                        ULog.d("RecordMusicFragment", "setSlice" + ".climax: offsetEnd4: " + offsetEnd);
                    } else {
                        KShareApplication.OFFSET_TIME = 6000; // 默认提前时间
                        mSong.lyricSeekTime = 1000; // 歌词延迟时间
                        if (startTime < KShareApplication.OFFSET_TIME)
                            KShareApplication.OFFSET_TIME = startTime;
                        if (mSong.lyricSeekTime > KShareApplication.OFFSET_TIME)
                            mSong.lyricSeekTime = (int) KShareApplication.OFFSET_TIME;

                        // The tail is 3000 ms when sentenceEnd is the last sentence. Otherwise it
                        // is the time left in the song, capped at 3000 ms and floored at 0. For
                        // example, 1200 ms left gives a tail of 1200.
                        long delay = (sentenceEnd + 1) < allRealSentence.size() ? (duration - endTime) : 3000l;
                        delay = delay > 3000l ? 3000l : delay; // 超过3秒，延迟3秒
                        delay = delay >= 0 ? delay : 0; // 为负时不延长
                        endTime += delay;
                        Slice_Add_End_Time = delay;
                        ULog.d("RecordMusicFragment", "endTime = " + endTime);
                    }

                    ULog.d("RecordMusicFragment", "setSlice: startTime=" + ((startTime - KShareApplication.OFFSET_TIME) / 1000.0f)
                            + ",endTime= " + endTime / 1000.0f);
                    // The recorder slice starts OFFSET_TIME before the first sung sentence and is
                    // passed in seconds. For example, startTime 30000 ms with the default 6000 ms
                    // lead-in and a 3000 ms tail on endTime 60000 gives setSlice(true, 24.0,
                    // 63.0).
                    mSongStudio.setSlice(true, (startTime - KShareApplication.OFFSET_TIME) / 1000.0f, endTime / 1000.0f);
                    // Backing plays for OFFSET_TIME minus lyricSeekTime before the lyric runs.
                    // With the defaults this is 6000 - 1000 = 5000 ms; in climax mode,
                    // lyricSeekTime equals the offset.
                    mSongStudio.setStartDelay(KShareApplication.OFFSET_TIME - mSong.lyricSeekTime);
                }
            } else {
                mSongStudio.setSlice(false, startTime, endTime);
                if (mLyricView instanceof KalaOKLyricView)
                    ((KalaOKLyricView) mLyricView).resetLyci(sentenceStart, sentenceEnd);
                else
                    ((LyricView) mLyricView).resetLyci(sentenceStart, sentenceEnd);
            }
        } catch (Exception e) {
            ULog.d("RecordMusicFragment", "exception: ", e);
        }
    }

    private void initLyricData() {
        ULog.out("initLyricData");
        LyricManager.getInstance().setCurrentLyric(null);
        String lyric = "";
        if (mSong == null) {
            Song song = new Song();
            song.lyric_path = "http://lyric.music.example/lrcx/150/250/39550.lrcx";
            lyric = song.lyric_path;
        } else {
            lyric = mSong.lyric_path;
        }

        // The lyric and AudioEigen steps below read mEigenFile.eigenFileUrl, so this call comes
        // first.
        downloadEigenFile(mSong);

        boolean bRet;
        // Preloaded content is applied at once. Otherwise the lyric is fetched asynchronously and
        // handled by mLyricListener.
        if (!TextUtils.isEmpty(lyricContent) && mSong != null) {
            bRet = LyricManager.getInstance().setCurrentLyric(lyricContent, mEigenFile.eigenFileUrl);

            checkSkipFooter();
            bindLyricRender();
            mSong.lyricContent = lyricContent;
            hasLyric = true;

            jumpHeader(bRet);
        } else
            getLyricByApi(lyric);

        // AudioEigen is opened only when the eigen file exists locally.
        if (!TextUtils.isEmpty(mEigenFile.eigenFileUrl) && new File(mEigenFile.eigenFileUrl).exists()) {
            // 打开文件
            mAudioEigen = new AudioEigen(mEigenFile.eigenFileUrl);
        }
    }

    private void getLyricByApi(String lyric) {
        ULog.d("RecordMusicFragment", "getLyricByAPI: " + lyric);
        // A null or empty path reports an error and marks the song as having no lyric.
        if (!"".equals(lyric) && lyric != null) {
            // 歌词路径不为空去下载歌词
            ULog.d("RecordMusicFragment", "getLyricAPI: " + lyric);
            KShareUtil.runAsyncTask(lyric, mLyricListener, CommonUtil.getSongLyricPath(), true);
        } else {
            ULog.d("RecordMusicFragment", "歌词url为空");
            setError("歌坊");
            hasLyric = false;
        }
    }


    boolean hasLyric;
    public long startTime, endTime;

    public int startLine, endLine;

    private boolean isLoop;

    private boolean isOriginal;

    private void initOriginalStatus() {
        if (this.mSong == null)
            return;

        // 0 is used only when the song has an original track and mCheckRet is not 1.
        if (mSong.isHasSong && this.mCheckRet != 1) {
            setOriginal(0);
        } else {
            setOriginal(-1);
        }
    }

    long duration;

    private boolean beginChangeMod;

    private int lastStatus;
    protected boolean isClickRecord;

    private void beginRecord() {

        // View changes run on the UI thread. The delayed steps check the activity first, because
        // it may be finishing by then.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (record_report_btn != null)
                    record_report_btn.setVisibility(View.VISIBLE);

                isOriginal = false;
                // 设置原唱
                initOriginalStatus();

                mHandler.postDelayed(() -> {
                    // 显示高潮
                    if(getActivity() != null && !getActivity().isFinishing()) {
                        initClimaxView();
                    }
                }, 500);

                mHandler.postDelayed(() -> {
                    if(getActivity() != null && !getActivity().isFinishing()) {
                    try {
                        // 显示双行歌词
                        two_line_lyricview.setVisibility(View.VISIBLE);
                        AnimatorHelper.PropHolder prop = new AnimatorHelper.PropHolder("alpha",
                                two_line_lyricview.getAlpha(), 1.0f);
                        twoLineLyricAnimHelper.updateProp(prop);
                    } catch(Exception e) {

                    }
                    }
                }, 1000);
            }
        });

        // The headphone tip is shown only in low-latency, non-harmony, non-video recording, and
        // only without headphones.
        if (isLowLatency && !mSong.isHeSheng && !isAddVideo) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(getActivity() != null && !getActivity().isFinishing()) {
                        if (!isHeadPhone)
                            showEchoTip(getString(R.string.echo_tips_head), ECHOTIP_LONG);
                    }
                }
            }, 1000);
        }

        // 5秒后提示关闭耳返
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(getActivity() != null && !getActivity().isFinishing()) {
                    // The tip about turning off in-ear monitoring appears only when monitoring is
                    // on and the echo-self option is off.
                    if (songStudioHeadPhone && !RecordParams.getInstance().isEchoSelf()) {
                        showCloseEchoTip();
                    }
                }
            }
        }, 5000);

        mSongStudio.setStatusChangeListener(new SongStudio.SongStudioStatusChangeListener() {

            @Override
            public int onStatusChanged(int paramInt) {
                ULog.d("RecordMusicFragment", "record finish OnFinishListener: status: " + paramInt
                            + "; isClickRe: " + isClickRecord + "; isLoop: " + isLoop + "; last: " + lastStatus);
                ULog.d("RecordMusicFragment", "record finish OnFinishListener songstudio: " + mSongStudio + "; this: " + this);
                int result = -1;
                int echoResult;
                // A stop while the echo guide is shown or busy tears down the engine and posts
                // 7001. Comparing with lastStatus keeps a repeated status 5 from doing this twice.
                if (mEchoGuideController != null &&
                        (mEchoGuideController.isShow() || !mEchoGuideController.isClickable())
                        && lastStatus != paramInt && paramInt == 5) {
                    if (mSongStudio != null) {
                        mSongStudio.waitDelete();
                        mSongStudio = null;
                    }

                    lastStatus = paramInt;
                    handleMessage(7001);
                    echoResult = -1;
                } else {
                    echoResult = 0;
                }


                // Same teardown for the latency panel. While that panel is active, a normal end of
                // song is never reported.
                if (latencyModViewController != null &&
                        (latencyModViewController.isShow() || !latencyModViewController.isClickable())) {
                    if (lastStatus != paramInt && paramInt == 5) {
                        if (mSongStudio != null) {
                            mSongStudio.waitDelete();
                            mSongStudio = null;
                        }

                        lastStatus = paramInt;
                        handleMessage(7001);
                    } else {
                        result = echoResult;
                    }
                } else {
                    // 结束时的回调函数。
                    if (!isClickRecord && paramInt == 5) {
                        if (isLoop) {
                            handleMessage(3009); // 显示循环倒数回调。
                        } else {
                            if (!isFinished) {
                                isFinished = true;
                                if (dialogInfo != null) {
                                    dialogInfo.dialog.dismiss();
                                }

                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mScoreView != null) {
                                            mScoreView.surfaceGone();
                                        }
                                    }
                                });
                                handleMessage(3008); // 显示演唱结果，及其他操作
                            }
                        }
                    } else {
                        // Only a status other than 5 clears isClickRecord, so one restart
                        // suppresses the finish handling of at least one stop.
                        if(paramInt != 5) {
                            isClickRecord = false;
                        }
                        result = echoResult;
                    }
                }
                // Kept for the duplicate-status checks above.
                lastStatus = paramInt;

                ULog.d("RecordMusicFragment", "end record finish OnFinishListener songstudio: " + mSongStudio + "; this: " + this);
                return result;
            }
        });

        mSongStudio.setEventListener(new SongStudio.SongStudioEventsListener() {

            @Override
            public void onEvent(int paramInt) {
                // Event 0 starts the active video input at 0, and event 1 resumes it.
                // isUseNewFaceU picks which input is active.
                if(VideoUtils.isUseNewFaceU()) {
                    // 录制开始
                    if (paramInt == 0) {
                        if (glVideoInput != null) {
                            glVideoInput.startWhenReady(0);
                        }
                    }

                    if (paramInt == 1) {
                        if (glVideoInput != null) {
                            glVideoInput.resume();
                        }
                    }
                } else {
                    // 录制开始
                    if (paramInt == 0) {
                        if (mVideoInput != null) {
                            mVideoInput.startWhenReady(0);
                        }
                    }

                    if (paramInt == 1) {
                        if (mVideoInput != null) {
                            mVideoInput.resume();
                        }
                    }
                }

            }
        });

        isFinished = false;

        if (RecordParams.getInstance().isSupportEcho()) {
            songStudioHeadPhone = isHeadPhone;
            // Monitoring needs both a headset and the last echo setting. changeHeadStatus gets
            // that value, but the engine gets false while adding video.
            songStudioHeadPhone = songStudioHeadPhone ? mLastSongStudioEchoSet : songStudioHeadPhone;
            changeHeadStatus(songStudioHeadPhone, false, mLastSongStudioEchoSet);
            // 设置耳机
            songStudioHeadPhone = isAddVideo ? false : songStudioHeadPhone;
            mSongStudio.headsetPlug(songStudioHeadPhone);
        } else {
            songStudioHeadPhone = false;
            changeHeadStatus(songStudioHeadPhone, false, mLastSongStudioEchoSet);
            // 设置耳机
            songStudioHeadPhone = isAddVideo ? false : songStudioHeadPhone;
            mSongStudio.headsetPlug(songStudioHeadPhone);
        }

        mSongStudio.setHaveMic(songStudioHaveMic);// 设置自带麦克风

        if (tongingPopupWindow != null) {
            tongingPopupWindow.resetEffectParam();
        }

        playLyric();

        // Removing first keeps repeated calls from stacking update tasks.
        mHandler.removeCallbacks(mUpdateTimeTask);
        mBackHander.removeCallbacks(mUpdateAnimatorTask);
        mHandler.postDelayed(mUpdateTimeTask, 50);
        mBackHander.postDelayed(mUpdateAnimatorTask, 100);
    }

    /**
     * mLyricView is either a KalaOKLyricView or a LyricView. Any other type fails the cast.
     */
    private void playLyric() {
        if (mLyricView instanceof KalaOKLyricView)
            ((KalaOKLyricView)mLyricView).play();
        else
            ((LyricView)mLyricView).play();
    }
}
