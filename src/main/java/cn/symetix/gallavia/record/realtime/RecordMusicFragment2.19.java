package cn.symetix.gallavia.record.realtime;

import gallavia.cn.egl_test.GlVideoInput;
import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import cn.gallavia.requestpermission.RequestPermissionUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.bean.ARecordBean;
import cn.symetix.gallavia.record.BaseRecordFragment;
import cn.symetix.gallavia.record.RecordFragmentActivity;
import cn.symetix.gallavia.record.RecordParams;
import cn.symetix.gallavia.record.RecordShareObjects;
import cn.symetix.gallavia.umeng.RecordRecoder;
import cn.symetix.gallavia.utils.RecordSongStatisticUtil;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;
import cn.symetix.gallavia.widget.GLScoreView;
import cn.symetix.gallavia.widget.GLScoreView2;

import com.gallavia.douyin.ui.fragment.effect.EffectFragment;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.lyric.LyricRender;
import com.garretra.kshare.object.ReplaceSeg;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.TimeEvent;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;
import com.garretra.kshare.widget.TongingPopupWindow;
import com.garretra.songstudio.AudioNodeMic;

public class RecordMusicFragment2 extends BaseRecordFragment implements View.OnClickListener,
        LyricRender.SeekToCallback, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, GLScoreView2.VisiableListener, TongingPopupWindow.ICallBack,
        GLScoreView.SoundListener, GLScoreView.ScoreListener, RecordSongStatisticUtil.ICallBack {

    private TextView headsetNoticeView;
    private final Handler mHandler;

    public boolean isReRecord;
    public long startTime;
    public long endTime;
    protected boolean is_hepai;
    public int startLine;
    public int endLine;
    public ReplaceSeg replace_seg;
    public GLScoreView2 mScoreView;
    protected String lyricContent;

    private Dialog mFinishDialog;
    private TongingPopupWindow tongingPopupWindow;

    public boolean isShowJieGe;
    boolean isCanSeek;
    private HeadsetPlugReceiver headsetPlugReceiver;
    boolean isFirstChangeHeadStatus;
    protected GlVideoInput glVideoInput;
    private ImageView closeEchoBtnTipView;
    private int TOASTTIP_LONG;
    private int i;

    private RecorderGiveUpReceiver mGiveUpReceiver;

    Runnable mRunnable;

    private void checkVideoPermission() {

        // 没有录视频的权限,记录一下录的音频
        if (!RequestPermissionUtils.hasPermission(getContext(), Manifest.permission.CAMERA)) {
            // Writing "a" here is what getMediaType later reads for songs whose media type is not
            // video, so a session without camera permission is set up as audio; commit() writes
            // before the next read.
            getContext().getSharedPreferences("temp", Context.MODE_PRIVATE).edit().putString("lastMediaType", "a").commit();
        }
    }

    /**
     * Runs initRecordStatus first, then may replace the status. Hepai forces VideoInvite_VideoHe.
     * A front MV remaps only the two solo statuses. Add-video and re-record keep what
     * initRecordStatus chose.
     */
    private void initSongStatus(Song song) {
        initRecordStatus(song);
        mRecordSongStatus.isHeSheng = mSong.isHeSheng;
        if (!mSong.isHeSheng) {
            if (isAddVideo || isReRecord) {
                //补视频和重录，不需要显示画中画
            } else {
                if (is_hepai) {
                    mRecordSongStatus = RecordSongStatus.VideoInvite_VideoHe;
                } else {
                    ARecordBean recordBean = RecordShareObjects.getInstance().getRecordBean();
                    if (recordBean != null && recordBean.isFrontMv()) {
                        switch (mRecordSongStatus) {
                            case AudioOne_AudioOne:
                                mRecordSongStatus = RecordSongStatus.AudioOne_Audio_MV;
                                break;
                            case AudioOne_VideoOne:
                                mRecordSongStatus = RecordSongStatus.AudioOne_Video_MV;
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
        updateHeChangLine();
    }

    private void initRecordStatus(Song song) {
        ULog.d("RecordMusicFragment", "initRecordStatus:" + isReRecord);
        ULog.d("RecordMusicFragment", "initRecordStatus.is_hechang:" + song.is_hechang);
        ULog.d("RecordMusicFragment", "initRecordStatus.is_invite:" + song.is_invite);
        ULog.d("RecordMusicFragment", "initRecordStatus.song.getMediaType():" + song.getMediaType());
        // A HeSheng song is always treated as a re-record, so its cut times and line range come
        // from mSong rather than replace_seg.
        if (song.isHeSheng) {
            isReRecord = true;
        }

        if (isReRecord) {
            lyricContent = mSong.lyricContent;
            startTime = mSong.cut_start_time;
            endTime = mSong.cut_end_time;
            startLine = mSong.startLine;
            endLine = mSong.endLine;

            // 合唱，接唱，和声作品不显示接歌开关
            if (song.is_invite || song.is_hechang) {
                container.findViewById(R.id.record_btn_jiege).setVisibility(View.GONE);
            } else if (!isShowJieGe) {
                container.findViewById(R.id.record_btn_jiege).setVisibility(View.GONE);
            }

            if (song.is_hechang) {
                if (song.getMediaType() == WeiBo.MediaType.Audio) {
                    mRecordSongStatus = RecordSongStatus.AudioInvite_AudioHe;
                } else if (song.getMediaType() == WeiBo.MediaType.VideoHeMissVideo) {
                    mRecordSongStatus = RecordSongStatus.VideoInvite_AudioHe;
                } else {
                    mRecordSongStatus = RecordSongStatus.VideoInvite_VideoHe;
                }
                // This return, and the ones for invite songs, skip checkRecordLyricView and the
                // status log below; only solo songs reach them.
                return;
            } else if (song.is_invite) {
                if (song.getMediaType() == WeiBo.MediaType.Audio) {
                    mRecordSongStatus = RecordSongStatus.AudioOne_AudioInvite;
                } else {
                    mRecordSongStatus = RecordSongStatus.AudioOne_VideoInvite;
                }
                return;
            } else {
                if (song.getMediaType() == WeiBo.MediaType.Audio) {
                    mRecordSongStatus = RecordSongStatus.AudioOne_AudioOne;
                } else {
                    mRecordSongStatus = RecordSongStatus.AudioOne_VideoOne;
                }
            }
        } else {
            // With no replace_seg, a solo song's media type is overwritten from getMediaType, and
            // invite or hechang songs take their cut times from the song. With a replace_seg, both
            // are kept as they are.
            if (replace_seg == null) {
                String isVideo = getMediaType();
                if (!mSong.is_invite && !mSong.is_hechang) {
                    if (isVideo.equals("v")) {
                        song.setMediaType(WeiBo.MediaType.Video);
                    } else {
                        song.setMediaType(WeiBo.MediaType.Audio);
                    }
                }
            }
            if (song.is_hechang) {

                if (replace_seg == null) {
                    startTime = song.cut_start_time;
                    endTime = song.cut_end_time;
                }

                // 根据类型进行区分
                if (song.getMediaType() == WeiBo.MediaType.Audio) {
                    mRecordSongStatus = RecordSongStatus.AudioInvite_AudioHe;
                } else {
                    mRecordSongStatus = RecordSongStatus.VideoInvite_VideoHe;
                }
                return;

            } else if (song.is_invite) {

                if (replace_seg == null) {
                    startTime = song.cut_start_time;
                    endTime = song.cut_end_time;
                }

                // 根据类型进行区分
                if (song.getMediaType() == WeiBo.MediaType.Audio) {
                    // While adding video to an audio invite, AudioOne_VideoInvite is chosen
                    // instead of AudioInvite_AudioHe, so no picture-in-picture is shown.
                    if (isAddVideo) { //补视频中，邀请的是音频，不需要画中画
                        mRecordSongStatus = RecordSongStatus.AudioOne_VideoInvite;
                    } else {
                        mRecordSongStatus = RecordSongStatus.AudioInvite_AudioHe;
                    }
                } else if (song.getMediaType() == WeiBo.MediaType.Video) {
                    if (isAddVideo) { //补视频中，邀请的是视频，不需要画中画
                        mRecordSongStatus = RecordSongStatus.AudioOne_VideoInvite;
                    } else {
                        mRecordSongStatus = RecordSongStatus.VideoInvite_VideoHe;
                    }
                } else {
                    mRecordSongStatus = RecordSongStatus.VideoInvite_AudioHe;
                }
                return;
            } else {
                if (song.getMediaType() == WeiBo.MediaType.Video) {
                    mRecordSongStatus = RecordSongStatus.AudioOne_VideoOne;
                } else {
                    if (isAddVideo) {
                        mRecordSongStatus = RecordSongStatus.AudioOne_VideoOne;
                    } else {
                        mRecordSongStatus = RecordSongStatus.AudioOne_AudioOne;
                    }
                }
            }
        }
        ULog.d("RecordMusicFragment", "mRecordSongStatus =" + mRecordSongStatus.toString());
        checkRecordLyricView();
    }

    private String getMediaType() {
        boolean isLocalVideo = ((RecordFragmentActivity) getActivity()).isARecord();
        String isVideo = "v";
        if (isLocalVideo) {
            isVideo = ((RecordFragmentActivity) getActivity()).getARecordBean().isIsvideo() ? "v" : "a";
        } else {
            boolean isVideoMedia = mSong.getMediaType().isVideo();
            SharedPreferences sharedPreferences = isVideoMedia ? null : getContext().getSharedPreferences("temp", Context.MODE_PRIVATE);
            // A missing key yields "", which is not "v", so initRecordStatus sets the song to
            // Audio. The "v" default above is always overwritten by one of the two branches.
            isVideo = isVideoMedia ? "v" : sharedPreferences.getString("lastMediaType", "");
        }
        ULog.d("RecordMusicFragment", "lastMediaType fetch:" + isVideo);

        return isVideo;
    }

    private void updateBtn() {
        // Posting message 6001 defers the button update until mHandler processes it.
        mHandler.obtainMessage(6001).sendToTarget();
    }

    private void initEigenFile(Song song) {
        // Created only once; later songs do not change the uid, userId or fcid stored here.
        if (mEigenFile == null) {
            mEigenFile = new Song();
            mEigenFile.uid = song.uid;
            mEigenFile.userId = song.userId;
            mEigenFile.fcid = song.fcid;
        }
    }

    private void downloadEigenFile(Song song) {
        if (mSong == null) {
            return;
        }
        initEigenFile(song);

        // URL priority is mSong.eigenFileUrl, then uploadEigenFile, else a download. The
        // downloaded URL is copied back to mSong so later calls take the first branch.
        if (!TextUtils.isEmpty(mSong.eigenFileUrl)) {
            mEigenFile.eigenFileUrl = mSong.eigenFileUrl;
        } else if (!TextUtils.isEmpty(mSong.uploadEigenFile)) {
            mEigenFile.eigenFileUrl = mSong.uploadEigenFile;
        } else {
            mEigenFile.downloadEigen();
            mSong.eigenFileUrl = mEigenFile.eigenFileUrl;
            ULog.d("SongStudio", "downloadEigenFile: " + mEigenFile.eigenFileUrl);
        }
    }

    private Song mEigenFile;

    private void showFinishPopupWindow(){
        mFinishDialog = MMAlert.showMyAlertDialog(getActivity(), getString(R.string.wan_cheng), getString(R.string.alert_record_end), R.string.wan_cheng, R.string.cancel, new MMAlert.OnAlertSelectId() {
            @Override
            public void onClick(int whichButton) {
                switch (whichButton) {
                    // 102 is the confirm button and stops the recording; any other button resumes
                    // it.
                    case 102:
                        RecordFragmentActivity.addTimeEvent(getActivity(),new TimeEvent("si_record","finish","stop"));
                        stopRecord();
                        RecordRecoder.on_recording_complete(getContext(), isVideo(), true);
                        break;
                    default:
                        if (getActivity() == null) return;
                        RecordFragmentActivity.addTimeEvent(getActivity(),new TimeEvent("si_record","finish","cancel"));
                        resumeRecord();
                        RecordRecoder.on_recording_complete(getContext(), isVideo(), false);
                        break;
                }
            }
        });
        // Back or outside-touch cancel resumes like the cancel button but does not report
        // on_recording_complete.
        mFinishDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ULog.d("RecordMusicFragment", "showFinishPopupWindow");
                RecordFragmentActivity.addTimeEvent(getActivity(),new TimeEvent("si_record","finish","cancel"));
                resumeRecord();
            }
        });
        // The dialog pauses recording with seeking disabled. Either dialog button or cancelling it
        // is expected to end the pause, by stopping or resuming.
        pauseRecord(false);
    }

    public void pauseRecord(boolean isResume) {
        isCanSeek = isResume;
        ULog.d("RecordMusicFragment", "pauseRecord");
        // Pausing only acts when the studio status is 3. isCanSeek is still set from the argument
        // even when nothing is paused.
        if (mSongStudio != null && mSongStudio.status == 3) {
            View btn = container.findViewById(R.id.record_btn_stop);
            // The selected state of the stop button marks the paused UI, so repeated pauses do not
            // redo the button and status changes.
            if (!btn.isSelected()) {
                btn.setSelected(true);
                TextView tv = (TextView) btn;
                Drawable drawable = getResources().getDrawable(R.drawable.record_btn_start);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv.setCompoundDrawables(null, drawable, null, null);
                tv.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.record_btn_drawable_padding));
                tv.setText("开始");

                View statusText = container.findViewById(R.id.record_status);
                if (statusText != null)
                    ((TextView) statusText).setText("暂停中");
                View statusIcon = container.findViewById(R.id.record_status_icon);
                if (statusIcon != null)
                    ((ImageView) statusIcon).setImageResource(R.drawable.icon_record_status_stop);
            }
            pauseLyric();
            mSongStudio.pause();
            if (mScoreView != null)
                mScoreView.pause();
            if (glVideoInput != null) {
                glVideoInput.pause();
            }
        }
    }

    private void resumeRecordUI() {
        View btn = container.findViewById(R.id.record_btn_stop);
        // Mirrors pauseRecord: the UI is changed only if the button is still in its paused,
        // selected state.
        if (btn.isSelected()) {
            btn.setSelected(false);
            TextView tv = (TextView) btn;
            Drawable drawable = getResources().getDrawable(R.drawable.record_btn_stop);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv.setCompoundDrawables(null, drawable, null, null);
            tv.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.record_btn_drawable_padding));
            tv.setText("暂停");
            ULog.d("RecordMusicFragment", "resumeRecordUI.isHeSheng:" + mSong.isHeSheng);

            View statusText = container.findViewById(R.id.record_status);
            if (statusText != null)
                ((TextView) statusText).setText(mSong.isHeSheng ? "录制和声中" : "录制中");
            View statusIcon = container.findViewById(R.id.record_status_icon);
            if (statusIcon != null)
                ((ImageView) statusIcon).setImageResource(R.drawable.icon_recording_status);
        }
    }

    private void resumeSongStudio() {
        if (mSongStudio != null) {
            if (isLowLatency() && !isVideo()) {
                // Low-latency audio-only resume seeks to the current playback position before
                // resuming. When startLine is not -1 the position is shifted by startTime minus
                // OFFSET_TIME, e.g. playback 5000 with startTime 30000 adds 30000 minus
                // OFFSET_TIME.
                int time = (int) mSongStudio.getCurrentPlaybackTime();
                if (startLine != -1 && !mSong.isHeSheng) {//重录或者导入
                    time = (int) (time + (startTime - KShareApplication.OFFSET_TIME));
                }
                double perc = ajustTime(time);
                mSongStudio.seekToTime(perc, 0L);  // 重录/切歌，需要seek到开唱时间
                mSongStudio.resume();
            } else
                mSongStudio.resume();
            playLyric();
        }
    }

    /**
     * Always re-enables seeking, whichever path is taken.
     */
    private void resumeRecord(boolean isFirst) {
        isCanSeek = true;
        // isFirst only switches the UI to recording; the studio, lyrics and score view are left
        // untouched.
        if (isFirst) // 已经开始走这运行这
            resumeRecordUI();
        else {
            // A video session with status 4 restarts through the 5-unit countdown instead of
            // resuming the studio directly.
            if (isVideo() && mSongStudio != null && mSongStudio.status == 4) {
                timerBeginRecord(true, 5);
            } else {
                resumeSongStudio();
                resumeRecordUI();
                if (mScoreView != null)
                    mScoreView.play();
            }
        }
    }

    protected void resumeRecord() {
        ULog.d("RecordMusicFragment", "resumeRecord");
        resumeRecord(false);
    }

    private void registerGiveUpReceive() {
        // The null check prevents registering twice. Unregister must run on the same activity, and
        // it clears the field so the receiver can be registered again.
        if (mGiveUpReceiver == null) {
            mGiveUpReceiver = new RecorderGiveUpReceiver();
            IntentFilter filter = new IntentFilter();

            filter.addAction("record_give_up_show");
            filter.addAction("record_give_up_cannel");
            filter.addAction(EffectFragment.class.getSimpleName());

            getActivity().registerReceiver(mGiveUpReceiver, filter);
        }
    }

    private void unregisterGiveUpReceive() {
        if (mGiveUpReceiver != null) {
            getActivity().unregisterReceiver(mGiveUpReceiver);
            mGiveUpReceiver = null;
        }
    }

    private void initHeadSetReceive() {
        if (headsetPlugReceiver == null) {
            headsetPlugReceiver = new HeadsetPlugReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.HEADSET_PLUG");
            getActivity().registerReceiver(headsetPlugReceiver, filter);
            ULog.d("RecordMusicFragment", "registerReceiver");
        }
    }

    private void unregisterReceiver() {
        if (headsetPlugReceiver != null) {
            getActivity().unregisterReceiver(headsetPlugReceiver);
            headsetPlugReceiver = null;
        }
    }

    private void changeHeadStatus(boolean isSound, boolean type, boolean headPhone) {
        int img = isSound ? R.drawable.echo_select : R.drawable.echo_unselect;
        PreferencesUtils.loadPrefInt(getActivity(), "show_echo_tips", 0);

        // The echo icon resource goes in arg1 and is applied when mHandler handles message 6006.
        mHandler.obtainMessage(6006, img, 0).sendToTarget();

        if (mSongStudio != null) {
            if (isSound) {
                if (type) {
                    String msg = getString(R.string.open_echo);
                    mHandler.obtainMessage(6007, TOASTTIP_LONG, 0, msg).sendToTarget();
                }
            } else {
                // The no-headset tip appears only when no headphone was already connected and this
                // is not the first status change, and only in low-latency or echo-self mode.
                if (!isHeadPhone && !isFirstChangeHeadStatus) {//原本没有戴上耳机
                    if (isLowLatency || RecordParams.getInstance().isEchoSelf()) {
                        if(isBluetoothConnect()) {//蓝牙耳机提示
                            long time = SharedPreferencesUtil.getShowBluetoothTimes(getContext());
                            // 1000 * 60 * 60 * 24 = 86,400,000 ms. The bluetooth tip shows at most
                            // once per day, and the timestamp is saved only when the tip is shown.
                            if(System.currentTimeMillis() - time > 1000 * 60 * 60 * 24) { //1天显示一次
                                String msg = getString(R.string.echo_tips_bluetooth);
                                mHandler.obtainMessage(6007, TOASTTIP_LONG, 0, msg).sendToTarget();
                                SharedPreferencesUtil.setShowBluetoothTimes(getContext(), System.currentTimeMillis());
                            }
                        } else {
                            String msg = getString(R.string.echo_tips_no_head);
                            mHandler.obtainMessage(6007, TOASTTIP_LONG, 0, msg).sendToTarget();
                        }
                    }
                } else {
                    if (type && headPhone) {
                        String msg = getString(R.string.close_echo);
                        mHandler.obtainMessage(6007, TOASTTIP_LONG, 0, msg).sendToTarget();
                    }
                }
            }
            // The first-change flag is cleared only once a studio exists, so calls made before
            // that keep the first-change behaviour.
            isFirstChangeHeadStatus = false;
        }

        //更新耳机弹窗按钮
        if (tongingPopupWindow != null) {
            tongingPopupWindow.initEcho();
        }
    }

    private void showHeadsetTip(String msg, long sencond) {
        if (headsetNoticeView != null) {
            headsetNoticeView.setText(msg);
            headsetNoticeView.setVisibility(View.VISIBLE);
            // Removing the pending hide first restarts the timer on each new tip instead of
            // stacking hides. The delay is passed straight to postDelayed, so it is in
            // milliseconds.
            mHandler.removeCallbacks(mRunnable);
            mHandler.postDelayed(mRunnable, sencond);
        }
    }

    private void showEchoTip(String msg, long sencond) {
        // The duration travels as int in arg1; values beyond int range are truncated.
        mHandler.obtainMessage(6005, (int) sencond, 0, msg).sendToTarget();
    }

    private void showCloseEchoTip() {
        mHandler.obtainMessage(6011).sendToTarget();
    }

    private void updateCloseEchoTip(boolean showEnd) {
        if (closeEchoBtnTipView == null)
            return;
        if (showEnd) {
            closeEchoBtnTipView.setImageResource(R.drawable.close_echo_btn_tip_two);
        } else {
            closeEchoBtnTipView.setImageResource(R.drawable.close_echo_btn_tip_one);
        }
    }

    /**
     * 库抛出异常
     */
    private void recordingException(AudioNodeMic.RecordErrorException type) {
        // A null error is reported as MIC_REUSEED. Values not listed in the switch send no
        // message.
        if (type == null) {
            type = AudioNodeMic.RecordErrorException.MIC_REUSEED;
        }
        switch (type) {
            case MIC_NOT_ALLOW:
                mHandler.sendEmptyMessage(5002);
                break;
            case MIC_REUSEED:
                mHandler.sendEmptyMessage(5003);
                break;
            case MIC_ERROR:
                mHandler.sendEmptyMessage(5004);
                break;
        }
    }

}
