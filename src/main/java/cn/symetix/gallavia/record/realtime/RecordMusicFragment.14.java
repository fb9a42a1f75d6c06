package cn.symetix.gallavia.record.realtime;

import gallavia.cn.egl_test.GlVideoInput;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.filter.LocalVideoInput;
import cn.symetix.gallavia.record.BaseRecordFragment;
import cn.symetix.gallavia.record.RecordFragmentActivity;
import cn.symetix.gallavia.record.VolumeChangeObserver;
import cn.symetix.gallavia.umeng.RecordRecoder;
import cn.symetix.gallavia.utils.AnimatorHelper;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.RecordSongStatisticUtil;
import cn.symetix.gallavia.utils.VideoUtils;
import cn.symetix.gallavia.widget.GLScoreView;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.http.OnKHttpRequestListener;
import com.garretra.kshare.lyric.LyricController;
import com.garretra.kshare.lyric.LyricManager;
import com.garretra.kshare.lyric.LyricRender;
import com.garretra.kshare.requestobjs.TimeEvent;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.KalaOKLyricView;
import com.garretra.kshare.widget.LyricView;
import com.garretra.kshare.widget.MMAlert;
import com.garretra.kshare.widget.TongingPopupWindow;

public class RecordMusicFragment extends BaseRecordFragment implements View.OnClickListener, LyricRender.SeekToCallback, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, TongingPopupWindow.ICallBack, RecordSongStatisticUtil.ICallBack {

    /**
     * This is static, so its value is shared by every instance and is subtracted from the
     * score-view end time.
     */
    public static long Slice_Add_End_Time;

    /**
     * 显示网络歌词的按钮
     */
    private TextView mShowNetLyricButton;
    /**
     * 网络歌词文本
     */
    private TextView mLyricNetTextView;

    private View mLyricNetView;

    /**
     * 显示歌词的Render
     */
    private LyricRender mLyricView;

    private Dialog mFinishDialog;// 录制完成弹出的对话框

    private boolean mShowNetLyric = false;

    public TextView head_title;
    /**
     * 名称:打分文字
     */
    public TextView tv_s;

    /**
     * 名称:分数进度条
     */
    public RelativeLayout rl_pb;

    private LocalVideoInput mVideoInput;
    public GLScoreView mScoreView;

    public View ll_s;

    AnimatorHelper scoreRecorderAnimHelper;
    AnimatorHelper scoreRecorderSAnimHelper;
    AnimatorHelper titleAnimHelper;
    AnimatorHelper twoLineLyricAnimHelper;

    boolean isCanSeek;

    /**
     * 是否重录
     */
    public boolean isReRecord;

    private boolean show;

    public KalaOKLyricView two_line_lyricview;
    private TongingPopupWindow tongingPopupWindow;

    /**
     * 监听系统音量变化
     */
    private VolumeChangeObserver volumeChangeObserver;

    public boolean isShowJieGe;

    /**
     * 回音教程的引导页
     */
    private EchoGuideViewController mEchoGuideController;
    private LatencyModViewController latencyModViewController;

    private GlVideoInput glVideoInput;


    private boolean hasInitVideo;

    private Handler mHandler;


    private OnKHttpRequestListener mNetLyricListener;

    private OnKHttpRequestListener mPitchListener;

    /**
     * A line value of -1 means no range was chosen, which disables score slicing.
     */
    public int startLine, endLine;
    public long startTime, endTime;

    private int i;

    /**
     * 开始录制
     *
     * @param mode 0为重录
     */
    private void startRecord(int mode) {
        if (getActivity() == null || getActivity().isFinishing())
            return;
        // Video recording returns here without feedback until the video input has been
        // initialised.
        if (mRecordSongStatus.isVideo() && !hasInitVideo) {
            return;
        }
        if (mRecordSongStatus.isInvite() || mRecordSongStatus.isHechang()) {
            isShowJieGe = false;
        }
        initSongStudio();
        ULog.out("startRecord:" + mSong.audioFileURL);

        boolean isAudioOne = mRecordSongStatus == RecordSongStatus.AudioOne_AudioOne
                || mRecordSongStatus == RecordSongStatus.AudioOne_AudioInvite
                || mRecordSongStatus == RecordSongStatus.AudioOne_VideoOne
                || mRecordSongStatus == RecordSongStatus.AudioOne_VideoInvite;//是否单人独唱
        // A new popup is built on every start, bound to the current studio and lyric view.
        tongingPopupWindow = new TongingPopupWindow(getActivity(), mSongStudio, (View) mLyricView, this, isAudioOne);
        tongingPopupWindow.setICallBack(RecordMusicFragment.this);
        // The observer must already exist here; the popup shows the current system volume from the
        // start.
        tongingPopupWindow.updateSystemVolume(volumeChangeObserver.getCurrentVolumeFloat()); // 更新音量显示
        ULog.d("RecordMusicFragment", "startRecord: " + mode + "; isLowLatency: " + isLowLatency);
        tongingPopupWindow.setEchoProblemClick(new TongingPopupWindow.EchoProblemClick() {
            @Override
            public void echoProblemClick() {
                if (mEchoGuideController != null) {
                    dismissJumpFooter();
                    mEchoGuideController.show();
                }
            }

            @Override
            public void latencyModClick() {
                if (latencyModViewController != null) {
                    dismissJumpFooter();
                    latencyModViewController.show();
                }
            }
        });

        // Mode 0 is a re-record, which starts immediately; any other mode goes through the timed
        // start with a count of 5.
        if (mode == 0) {
            ULog.d("SongStudio", "isReRecord: " + isReRecord + "; song: " + mSong.isHeSheng);
            setSlice(startLine, endLine);
            //重录
            if (isReRecord) {
                if (mSong.isHeSheng) {
                    // A 和声 re-record clears the global offset and turns slicing off, so the whole
                    // song is recorded again instead of a line range.
                    KShareApplication.OFFSET_TIME = 0;
                    mSongStudio.setSlice(false, 0, 0);
                } else if (startTime > 0 && endTime > 0 && !isAddVideo) {
                    ULog.d("SongStudio", "setSlice");
                    // Slice bounds are in milliseconds and are passed in seconds, with the start
                    // pulled back by OFFSET_TIME. For example, startTime 30000, OFFSET_TIME 2000
                    // and endTime 60000 give a slice from 28.0 s to 60.0 s, and a start delay of
                    // OFFSET_TIME minus lyricSeekTime.
                    mSongStudio.setSlice(true, (startTime - KShareApplication.OFFSET_TIME) / 1000f, endTime / 1000f);
                    mSongStudio.setStartDelay(KShareApplication.OFFSET_TIME - mSong.lyricSeekTime);
                }
            }
            ULog.out("startRecord:" + startLine + "-" + endLine + "," + startTime + "-" + endTime);

            callreRecord();//重录
            // Pitch data may not have loaded yet; the score view restarts only when it has some.
            if (mScoreView.getData() != null) {
                ULog.out("initPitchData重录");
                mScoreView.reStart();
            }
            setGLScoreViewSlice();
        } else {
            timerBeginRecord(false, 5);
        }

        // The jump-header control is offered only for audio recording of the whole song. Both this
        // and the check below read isSlice, so they must stay after the slice setup above.
        if (!mRecordSongStatus.isVideo() && !mSongStudio.isSlice()) {
            ULog.d("RecordMusicFragment", "");
            jumpHeader(true);
        } else {
            jumpHeader(false);
        }
        if (tongingPopupWindow != null) {
            // The echo-problem entry is hidden for 和声 and for sliced recordings.
            if (!mSong.isHeSheng && !mSongStudio.isSlice()) {
                tongingPopupWindow.setShowProblem(true);
            } else {
                tongingPopupWindow.setShowProblem(false);
            }
        }
        RecordSongStatisticUtil.getInstance().startStatistic(this, isVideo());
    }

    private void setGLScoreViewSlice() {
        // Either line being -1 means no range was chosen, and setSlice(0, 0) scores the whole
        // song.
        if (startLine == -1 || endLine == -1) {
            mScoreView.setSlice(0, 0);
        } else {
            // The score view stops Slice_Add_End_Time before the recording end. For example,
            // endTime 60000 with Slice_Add_End_Time 2000 gives a scored range ending at 58000.
            mScoreView.setSlice(startTime, endTime - Slice_Add_End_Time);
        }
    }

    /**
     * 放弃录制
     */
    private void giveUprecord() {
        MMAlert.showMyAlertDialog(getActivity(), getString(R.string.exit),
                getString(R.string.record_exit_alert_info), R.string.exit, R.string.cancel, new MMAlert.OnAlertSelectId() {
            @Override
            public void onClick(int whichButton) {
                // 102 为确认按钮
                if (whichButton != 102) {
                    RecordFragmentActivity.addTimeEvent(getActivity(), new TimeEvent("si_record", "giveup", "cancel"));
                    resumeRecord();
                } else {
                    RecordFragmentActivity.addTimeEvent(getActivity(), new TimeEvent("si_record", "giveup", "ok"));
                    // 终止录制
                    if (RecordMusicFragment.this != null) {
                        if (RecordMusicFragment.this.getActivity() != null) {
                            RecordMusicFragment.this.getActivity().finish();
                        }
                    }
                }

            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                RecordFragmentActivity.addTimeEvent(getActivity(), new TimeEvent("si_record", "giveup", "cancel"));
                resumeRecord();
            }
        });
        // Recording pauses after the dialog is created; every dialog outcome except confirm
        // resumes it. Passing false also clears isCanSeek.
        pauseRecord(false);
    }

    /**
     * 获取网络歌词
     *
     * @param lyricUrl 歌词地址
     */
    private void getLyricNet(String lyricUrl) {
        // A null URL also passes the first check, because "".equals(null) is false, and is then
        // caught by the second.
        if ("".equals(lyricUrl) || lyricUrl == null) {
            ULog.d("RecordMusicFragment", "歌词url为空");
            return;
        }
        KShareUtil.runAsyncTask(lyricUrl, this.mNetLyricListener,
                CommonUtil.getSongLyricPath());

    }

    /**
     * 初始化网络歌词
     *
     * @param lyric
     */
    private void initNetLyric(String lyric) {
        if (mLyricNetView == null || mLyricNetTextView == null || mShowNetLyricButton == null)
            return;

        // Hides the synced lyric render while the plain network text is shown.
        mShowNetLyric = true;
        ((View) mLyricView).setVisibility(View.INVISIBLE);
        mShowNetLyricButton.setVisibility(View.GONE);
        mLyricNetTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mLyricNetView.setVisibility(View.GONE);
                mShowNetLyricButton.setVisibility(View.GONE);
            }
        });
        mShowNetLyricButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mLyricNetView.setVisibility(View.VISIBLE);
                mShowNetLyricButton.setVisibility(View.GONE);
            }
        });

        mLyricNetTextView.setText(lyric);
    }

    private void showTwoLineLyricScoreViewCenter() {
        View layoutRecord = container.findViewById(R.id.record_layout_1);
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) layoutRecord.getLayoutParams();
        // The container height is converted from px to dp. For example, 600 px at density 2 gives
        // t = 300.
        int t = (int) (param.height / getContext().getResources().getDisplayMetrics().density);
        ULog.out("showTwoLineLyricScoreViewCenter.recordHeight:" + t);
        ((RelativeLayout.LayoutParams) two_line_lyricview.getLayoutParams()).setMargins(0, DisplayUtils.dip2px(getActivity(),
                (t - 80) / 2 + 50) + RecordFragmentActivity.getStateBarHeight(getContext()), 0, 0);
        // Starts transparent so a later alpha animation can fade it in.
        two_line_lyricview.setAlpha(0.0f);

    }

    private void showTwoLineLyricVideoTop() {
        View layoutRecord = container.findViewById(R.id.record_layout_1);
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) layoutRecord.getLayoutParams();
        int t = (int) (param.height / getContext().getResources().getDisplayMetrics().density);
        ULog.out("showTwoLineLyricScoreViewCenter.recordHeight:" + t);
        ((RelativeLayout.LayoutParams) two_line_lyricview.getLayoutParams()).setMargins(0, DisplayUtils.dip2px(getActivity(),
                t + 55) + RecordFragmentActivity.getStateBarHeight(getContext()), 0, 0);
        two_line_lyricview.setAlpha(0.0f);

    }

    private void showScoreRecorder() {
        head_title.setVisibility(View.VISIBLE);
        rl_pb.setVisibility(View.VISIBLE);

        // Animating from the current alpha avoids a jump if a fade is already in progress.
        titleAnimHelper.updateProp(new AnimatorHelper.PropHolder(
                "alpha", titleAnimHelper.getTarget().getAlpha(), 0.0f));
        scoreRecorderAnimHelper.updateProp(new AnimatorHelper.PropHolder(
                "alpha", scoreRecorderAnimHelper.getTarget().getAlpha(), 1.0f));
        moveS(GLScoreView.ScoreListener.Achievement.S.mIndex);
    }

    private void moveS(int index) {
        // This is 0 before the bar has been laid out.
        final int width = rl_pb.getWidth();
        int x = 0;
        // Indexes 5, 6 and 7 sit at 9/12, 10/12 and 11/12 of the bar. With a 600 px bar they give
        // 450, 500 and 550. Any other index leaves x at 0 and the label unchanged.
        switch (index) {
            case 5:
                x = (int) (width * 0.75f);
                tv_s.setText(GLScoreView.ScoreListener.Achievement.S.name());
                break;
            case 6:
                x = (int) (width * 0.8333333f);
                tv_s.setText(GLScoreView.ScoreListener.Achievement.SS.name());
                break;
            case 7:
                x = (int) (width * 0.9166667f);
                tv_s.setText(GLScoreView.ScoreListener.Achievement.SSS.name());
                break;
        }

        // Shifts the marker 30 dp left, presumably so it is centred on its point.
        x = x - DisplayUtils.dip2px(getActivity(), 30f);
        // A translation of 0 is treated as first placement and set directly; later moves are
        // animated from the current position.
        if (ll_s.getTranslationX() == 0) {
            ll_s.setTranslationX(x);
        } else {
            scoreRecorderSAnimHelper.updateProp(new AnimatorHelper.PropHolder(
                    "translationX", ll_s.getTranslationX(), x));
        }
        ll_s.setVisibility(View.VISIBLE);

    }

    private void showTitle() {
        head_title.setVisibility(View.VISIBLE);
        rl_pb.setVisibility(View.VISIBLE);
        // Unlike showScoreRecorder, this fades from fixed values, so a partly faded view jumps to
        // the start value.
        titleAnimHelper.updateProp(new AnimatorHelper.PropHolder(
                "alpha", 0.0f, 1.0f));
        scoreRecorderAnimHelper.updateProp(new AnimatorHelper.PropHolder(
                "alpha", 1.0f, 0.0f));
    }

    private void initPitchData() {
        if (isAddVideo) {
            // When adding video, the lyric view is positioned and faded in after 1 s. Pitch is
            // never loaded on this path, and the null check covers the view being released during
            // the wait.
            two_line_lyricview.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (two_line_lyricview == null) {
                        return;
                    }
                    showTwoLineLyricScoreViewCenter();
                    ULog.out("initPitchData.show lyric!!!," + two_line_lyricview.getVisibility() + "," + two_line_lyricview.getAlpha());
                    twoLineLyricAnimHelper.updateProp(new AnimatorHelper.PropHolder("alpha",
                            two_line_lyricview.getAlpha(), 1.0f));
                }
            }, 1000);
            return;
        }
        // The pitch file is fetched only for non-和声 songs that have one; otherwise the lyrics are
        // shown and the score view is hidden.
        if (mSong != null && !mSong.isHeSheng && mSong.hasPitch) {
            KShareUtil.runAsyncTask(mSong.pitchPath, this.mPitchListener,
                    CommonUtil.getSongLyricPath(), true);
            ULog.out("是否有音调文件:" + mSong.hasPitch + "--------" + mSong.pitchPath);
        } else { // 没有音调文件也显示控件
            twoLineLyricAnimHelper.updateProp(new AnimatorHelper.PropHolder("alpha",
                    two_line_lyricview.getAlpha(), 1.0f));
            mScoreView.hide();
        }
    }

    private void initPitchUi() {
        showTwoLineLyricVideoTop();
        two_line_lyricview.postDelayed(new Runnable() {
            @Override
            public void run() {
                twoLineLyricAnimHelper.updateProp(new AnimatorHelper.PropHolder("alpha",
                        two_line_lyricview.getAlpha(), 1.0f));
            }
        }, 1000);
    }

    private void adjustStartEndLine() {
        // Lines are recalculated from times only when adding video or recording 和声.
        if (!isAddVideo && !mSong.isHeSheng) {
            return;
        }

        // Nothing is adjusted when neither line is positive, meaning no range was set.
        if (startLine <= 0 && endLine <= 0) {
            return;
        }

        ULog.out("lyricLines:oldStartLine=" + startLine + ",oldEndLine=" + endLine);
        // Either returned line being -1 means no match, and the old lines are kept.
        int[] realLines = getRealLinesByTime(startTime, endTime);
        ULog.out("lyricLines:realStartLine=" + realLines[0] + ",realEndLine=" + realLines[1]);
        if (realLines[0] != -1 && realLines[1] != -1) {
            startLine = realLines[0];
            endLine = realLines[1];
            ULog.out("lyricLines:newStartLine=" + startLine + ",newEndLine=" + endLine);
        }
        // mLyricView is assumed to be a KalaOKLyricView or a LyricView; any other render fails the
        // cast.
        if ((mLyricView instanceof KalaOKLyricView)) {
            ((KalaOKLyricView) mLyricView).resetLyci(startLine, endLine);
        } else {
            ((LyricView) mLyricView).resetLyci(startLine, endLine);
        }
        LyricController.getInstance().updateByTime(startTime, !isLowLatency);
    }

    private void setError(String msg) {
        if (mLyricView != null) {
            ULog.d("RecordMusicFragment", msg);
            if ((mLyricView instanceof KalaOKLyricView)) {
                ((KalaOKLyricView) mLyricView).setError(msg);
            } else {
                ((LyricView) mLyricView).setError(msg);
            }
            ((View) mLyricView).postInvalidate();
        }
    }

    private void bindLyricRender() {
        if (mLyricView == null)
            return;
        LyricController.getInstance().onLyricChangge(LyricManager.getInstance().getCurrentLyric());
        // Existing renders are cleared first, so only this fragment's lyric view receives updates.
        LyricController.getInstance().clearRender();
        LyricController.getInstance().addRender(mLyricView);
        LyricController.getInstance().updateByTime(startTime, !isLowLatency);
        ((View) mLyricView).postInvalidate();

        int delay = 500;

        // Lyrics are moved to startTime again after 500 ms. For 和声 the re-record then starts by
        // itself 1000 ms later, 1.5 s after binding.
        mHandler.postDelayed(() -> {
            LyricController.getInstance().updateByTime(startTime, !isLowLatency);
            if (mSong != null && mSong.isHeSheng) {
                mHandler.postDelayed(() -> startRecord(0), 1000);
            }
        }, delay);
    }

    /**
     * 添加录制弹出框
     */
    private void showFinishPopupWindow() {
        mFinishDialog = MMAlert.showMyAlertDialog(getActivity(), getString(R.string.wan_cheng),
                getString(R.string.alert_record_end), R.string.wan_cheng, R.string.cancel,
                new MMAlert.OnAlertSelectId() {
                    @Override
                    public void onClick(int whichButton) {
                        // 102 为确认按钮
                        if (whichButton != 102) {
                            RecordFragmentActivity.addTimeEvent(getActivity(), new TimeEvent("si_record", "finish", "cancel"));
                            resumeRecord();
                            RecordRecoder.on_recording_complete(getContext(), mRecordSongStatus.isVideo(), false);
                        } else {
                            RecordFragmentActivity.addTimeEvent(getActivity(), new TimeEvent("si_record", "finish", "stop"));
                            stopRecord();
                            RecordRecoder.on_recording_complete(getContext(), mRecordSongStatus.isVideo(), true);
                        }
                    }
                });
        mFinishDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                ULog.d("RecordMusicFragment", "showFinishPopupWindow");
                RecordFragmentActivity.addTimeEvent(getActivity(), new TimeEvent("si_record", "finish", "cancel"));
                resumeRecord();
            }
        });
        pauseRecord(false);
    }

    /**
     * 暂停录制
     */
    private void pauseRecord(boolean canSeek) {
        isCanSeek = canSeek;
        ULog.d("RecordMusicFragment", "pauseRecord");
        // Nothing happens unless the studio is in status 3, so repeated or early calls are
        // ignored.
        if (mSongStudio != null && mSongStudio.status == 3) {
            View stopBtn = container.findViewById(R.id.record_btn_stop);
            // The button's selected state marks the paused UI, so it is rebuilt only once per
            // pause.
            if (!stopBtn.isSelected()) {
                stopBtn.setSelected(true);

                TextView btn = (TextView) stopBtn;

                Drawable btnDrawable = getResources().getDrawable(R.drawable.record_btn_start);
                btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(), btnDrawable.getMinimumHeight());
                btn.setCompoundDrawables(null, btnDrawable, null, null);
                btn.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.record_btn_drawable_padding));
                btn.setText("开始");

                ((TextView) container.findViewById(R.id.record_status)).setText("暂停中");
                ((ImageView) container.findViewById(R.id.record_status_icon)).setImageResource(R.drawable.icon_record_status_stop);
            }

            pauseLyric();
            mSongStudio.pause();
            if (mScoreView != null)
                mScoreView.pause();
            // Exactly one video input is paused, chosen by the same FaceU switch that selects
            // which input is used.
            if (VideoUtils.isUseNewFaceU()) {
                if (glVideoInput != null) {
                    glVideoInput.pause();
                }
            } else {
                if (mVideoInput != null)
                    mVideoInput.pause();
            }
        }
    }

    /**
     * 恢复录制按钮和录制状态的显示
     */
    private void resumeRecordUI() {
        View stopBtn = container.findViewById(R.id.record_btn_stop);
        // Only a button in the paused state is switched back; otherwise the UI is left as it is.
        if (stopBtn.isSelected()) {
            stopBtn.setSelected(false);

            TextView btn = (TextView) stopBtn;
            Drawable btnDrawable = getResources().getDrawable(R.drawable.record_btn_stop);
            btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(), btnDrawable.getMinimumHeight());
            btn.setCompoundDrawables(null, btnDrawable, null, null);
            btn.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.record_btn_drawable_padding));
            btn.setText("暂停");

            ULog.out("resumeRecordUI.isHeSheng:" + mSong.isHeSheng);
            ((TextView) container.findViewById(R.id.record_status)).setText(mSong.isHeSheng ? "录制和声中" : "录制中");
            ((ImageView) container.findViewById(R.id.record_status_icon)).setImageResource(R.drawable.icon_recording_status);
        }
    }

}
