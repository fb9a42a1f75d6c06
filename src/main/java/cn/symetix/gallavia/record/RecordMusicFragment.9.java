package cn.symetix.gallavia.record;

import gallavia.cn.egl_test.FaceHelperFaceImpl;
import gallavia.cn.egl_test.GlVideoInput;
import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.filter.LocalVideoInput;
import cn.symetix.gallavia.imageprocessing.input.EffectCameraInput;
import cn.symetix.gallavia.record.mixvideo.MixVideoTouchView;
import cn.symetix.gallavia.record.mixvideo.MixVideoTransform;
import cn.symetix.gallavia.ui.ChangeFaceView;
import cn.symetix.gallavia.utils.CameraUtil;
import cn.symetix.gallavia.utils.VideoUtils;
import cn.symetix.gallavia.widget.GLScoreView;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.http.OnKHttpRequestListener;
import com.garretra.kshare.lyric.LyricController;
import com.garretra.kshare.lyric.LyricManager;
import com.garretra.kshare.lyric.LyricRender;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.KalaOKLyricView;
import com.garretra.kshare.widget.LyricView;
import com.garretra.kshare.widget.TongingPopupWindow;
import com.garretra.songstudio.AudioEigen;
import com.garretra.songstudio.BaseSongStudio;
import com.garretra.songstudio.SongStudio;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

public class RecordMusicFragment extends Fragment implements
        View.OnClickListener, LyricRender.SeekToCallback, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private LyricRender mLyricView;

    private TextView mTimerText;

    protected boolean isVisible;

    private Song mSong;
    private OnKHttpRequestListener mLyricListener;
	
    private Song mEigenFile;

    private GlVideoInput glVideoInput;
    private EffectCameraInput input;
    public GLScoreView mScoreView;
    private RecordSongStatus mRecordSongStatus;
    public BaseSongStudio mSongStudio;
    private FaceHelperFaceImpl mFaceHelperImpl;
    private float mCurrentSplit;
    private Handler mBackHander;
    private ConcurrentLinkedQueue<SplitValueAnimator> mSplitAnimators;
    private SplitValueAnimator mCurrentAnimator;
    private AudioEigen mAudioEigen;
    public boolean isFinish;

    /**
     * The current lyric is cleared first. If mSong is null, the default lyric path is kept. Cached
     * lyric text is used directly; otherwise it is fetched.
     */
    private void initLyricData() {
        ULog.out("initLyricData");

        LyricManager.getInstance().setCurrentLyric(null);

        String lyricPath = "http://lyrics.example/lrcx/150/250/39550.lrcx";
        if (mSong == null) {
            Song tmpSong = new Song();
            tmpSong.lyric_path = lyricPath;
            lyricPath = tmpSong.lyric_path;
        } else {
            lyricPath = mSong.lyric_path;
        }

        downloadEigenFile(mSong);

        ULog.out("initLyricData:" + mSong);
        ULog.out("initLyricData:" + mEigenFile.eigenFileUrl);

        if (!TextUtils.isEmpty(lyricContent)) {
            jumpHeader(LyricManager.getInstance().setCurrentLyric(lyricContent, mEigenFile.eigenFileUrl));
            bindLyricRender();
            mSong.lyricContent = lyricContent;
        } else {
            getLyricByApi(lyricPath);
        }

        ULog.d("RecordMusicFragment",
                "mEigenFile: " + mEigenFile.eigenFileUrl);
        // 特征值文件存在时才加载
        if (!TextUtils.isEmpty(mEigenFile.eigenFileUrl)
                && new File(mEigenFile.eigenFileUrl).exists()) {
            mAudioEigen = new AudioEigen(mEigenFile.eigenFileUrl);
        }
    }

    private void getLyricByApi(String lyricPath) {
        // An empty or null path shows an error and sends no request. The "".equals check comes
        // first, so a null path cannot throw.
        if ("".equals(lyricPath) || lyricPath == null) {
            ULog.d("RecordMusicFragment", "歌词url为空");
            setError("爱唱");
            return;
        }

        ULog.d("RecordMusicFragment", "getLyricAPI: " + lyricPath);

        KShareUtil.runAsyncTask(lyricPath, mLyricListener, CommonUtil.getSongLyricPath(), true);
    }

    boolean isSeeking;

    @Override
    public void seekTo(long position) {
        ULog.d("RecordMusicFragment", "seekto: " + position);
        mScoreView.reStart();
        if (mSongStudio instanceof SongStudio) {
            // The flag is held across pause, seek and resume, so a seekTo arriving during that
            // sequence is dropped. Studios that are not SongStudio only get the score restart.
            if (isSeeking == false) {
                isSeeking = true;
                jumpHeader(false);
                mSongStudio.pause();
                ((SongStudio) mSongStudio).seek(position);
                mSongStudio.resume();
                isSeeking = false;
            }
        }
    }

    protected String lyricContent;
    private boolean isHeadPhone = false;

    private void beginRecord() {
        // View changes must run on the UI thread, so the visibility update is posted there.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (record_report_btn!=null) {
                    record_report_btn.setVisibility(View.VISIBLE);
                }
            }
        });
        mSongStudio.onValueChanged("headphone", isHeadPhone);

        mSongStudio.setOnFinishListener(new BaseSongStudio.OnFinishListener() {

            @Override
            public void onFinished(BaseSongStudio songStudio) {
                ULog.d("RecordMusicFragment",
                        "record finish OnFinishListener + status: "
                                + songStudio.status);
                // A finish while still Recording means the take ended normally. Looping starts
                // another take; otherwise the take is saved.
                if (songStudio.status == BaseSongStudio.SongStudioStatus.Recording) {
                    ((BaseSongStudio) mSongStudio).savingQuitCount = 3;
                    if (isLoop) {
                        startRecord(3);
                    } else {
                        saveRecord();
                    }
                } else if (mSongStudio != null) {
                    // This waits at most two one-second sleeps for the byte buffer writer, then
                    // saves the buffer whether or not writing has stopped. An interrupt skips the
                    // remaining wait but still saves.
                    if (mSongStudio.isWritingByteBuffer()) {
                        try {
                            ULog.d("RecordMusicFragment",
                                    "OnFinishListener Thread.sleep(1000);");
                            Thread.sleep(1000);
                            if (mSongStudio.isWritingByteBuffer()) {
                                ULog.d(
                                        "RecordMusicFragment",
                                        "OnFinishListener Thread.sleep(2000);");
                                Thread.sleep(1000);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    mSongStudio.saveBuffer();
                }
            }

        });

        playLyric();

        // Pending copies are removed before posting so that repeated calls never stack two
        // instances of either periodic task. The time task runs on mHandler and the animator task
        // runs on mBackHander.
        mHandler.removeCallbacks(mUpdateTimeTask);
        mBackHander.removeCallbacks(mUpdateAnimatorTask);

        mHandler.postDelayed(mUpdateTimeTask, 50);
        mBackHander.postDelayed(mUpdateAnimatorTask, 100);
        // Only the video input matching the current face engine is started. The other one may be
        // null.
        if (!VideoUtils.isUseNewFaceU()) {
            if (mVideoInput != null)
                mVideoInput.startWhenReady();
        } else {
            if (glVideoInput != null) {
                glVideoInput.startWhenReady();
            }
        }
    }

    private void playLyric() {
        if (mLyricView instanceof KalaOKLyricView) {
            ((KalaOKLyricView) mLyricView).play();
        } else {
            ((LyricView) mLyricView).play();
        }
    }

    private void pauseLyric() {
        if (mLyricView instanceof KalaOKLyricView) {
            ((KalaOKLyricView) mLyricView).pause();
        } else {
            ((LyricView) mLyricView).pause();
        }
    }

    /**
     * Animators run one at a time and only in VideoInvite_VideoHe. Each one starts from the
     * current split value and only after its own mDelay has passed.
     */
    private void PollAndPlayAnimator() {
        if (mRecordSongStatus != RecordSongStatus.VideoInvite_VideoHe) {
            return;
        }
        if (mCurrentAnimator != null && !mCurrentAnimator.isCancel) {
            if (!mCurrentAnimator.isBegin) {
                if(mCurrentAnimator.mDelay > 0 ){
                    // A mBeginTime of 0 means not yet stamped. The delay counts from the first
                    // poll that sees this animator, and later polls return until mDelay ms have
                    // passed.
                    if(mCurrentAnimator.mBeginTime == 0) mCurrentAnimator.mBeginTime = System.currentTimeMillis();
                    long time = System.currentTimeMillis() - mCurrentAnimator.mBeginTime;
                    if(time < mCurrentAnimator.mDelay) return;
                }
                mCurrentAnimator.updateBegin(mCurrentSplit);
                mCurrentAnimator.start();
                return;
            }
            // A running animator is left alone. A finished or cancelled one falls through, and the
            // next one is taken from the queue.
            if (mCurrentAnimator.isRunning()) {
                return;
            }
        }
        // 当前动画已结束或被取消, 取下一个
        mCurrentAnimator = mSplitAnimators.poll();
        // A newly polled delayed animator only stamps its begin time here. Later polls start it
        // through the branch above. An empty queue leaves mCurrentAnimator null.
        if (mCurrentAnimator != null) {
            if(mCurrentAnimator.mDelay > 0 ){
               if(mCurrentAnimator.mBeginTime == 0) mCurrentAnimator.mBeginTime = System.currentTimeMillis();
               long time = System.currentTimeMillis() - mCurrentAnimator.mBeginTime;
                if(time < mCurrentAnimator.mDelay) return;
            }
            mCurrentAnimator.updateBegin(mCurrentSplit);
            mCurrentAnimator.start();
        }
    }

    /**
     * Retry happens only when the tuning popup exists. Before the retry, the finish listener is
     * cleared and effect parameters are reset. beginRecord then installs a new listener and
     * reposts the periodic tasks.
     */
    private void callreRecord() {
        if (mSongStudio != null) {
            if (tongingPopupWindow != null) {
                mSongStudio.setOnFinishListener(null);
                mSongStudio.retry();
                tongingPopupWindow.resetEffectParam();
            }
            beginRecord();
            resumeRecord(true);
        }
    }

    private ViewGroup container;



    private void updateSchedule() {
        // The studio duration is read again on every tick until it reports at least one second,
        // and it is stored in both totalTime and duration.
        if (totalTime < 1000) {
            totalTime = duration = mSongStudio.getDuration();
            ULog.d("RecordMusicFragment", "totaltime = " + totalTime);
        }
        // A clip with an end time uses its own length as the total. For example, 30000 to 90000
        // gives 60000. OFFSET_TIME is lowered so it never exceeds startTime.
        if (endTime > 0) {
            if (startTime < KShareApplication.OFFSET_TIME) {
                KShareApplication.OFFSET_TIME = startTime;
            }
            totalTime = (endTime - startTime);
        }

        long millseconds = mSongStudio.getCurrentPlaybackTime();
        // A reading of 0 keeps the last non-zero value, so a momentary zero does not reset the
        // recorded time.
        recordmillseconds = millseconds == 0 ? recordmillseconds : millseconds;
        if (endTime > 0) {

            if (isAddVideo) {
                // With added video, the lyric follows mSong.lyricSeekTime instead of OFFSET_TIME.
                // The timer shows raw playback time, and no countdown is set.
                if ((millseconds - mSong.lyricSeekTime) < 0) {
                    LyricController.getInstance().updateByTime(startTime);
                } else {
                    LyricController.getInstance()
                            .updateByTime(
                                    startTime + millseconds
                                            - mSong.lyricSeekTime);
                }
                mTimerText.setText(UIUtil.getInstance().toTime(millseconds)
                        + "/" + UIUtil.getInstance().toTime(totalTime));
            } else {
                // Before OFFSET_TIME is reached, the lyric is held at startTime, the timer shows 0
                // and the word countdown is the whole seconds left plus one. For example,
                // OFFSET_TIME 5000 and millseconds 2300 give 2700 / 1000 + 1 = 3.
                if ((millseconds - KShareApplication.OFFSET_TIME) < 0) {
                    LyricController.getInstance().updateByTime(startTime);
                    mTimerText
                            .setText(UIUtil.getInstance().toTime(0) + "/"
                                    + UIUtil.getInstance().toTime(totalTime));
                    if (mLyricView instanceof LyricView) {
                        ((LyricView) mLyricView)
                                .setOnstartDrawWordTime((int) ((KShareApplication.OFFSET_TIME - millseconds)
                                        / 1000 + 1));
                    } else {
                        ((KalaOKLyricView) mLyricView)
                                .setOnstartDrawWordTime((int) ((KShareApplication.OFFSET_TIME - millseconds)
                                        / 1000 + 1));
                    }
                } else {
                    if (mLyricView instanceof LyricView) {
                        ((LyricView) mLyricView).setOnstartDrawWordTime(0);
                    } else {
                        ((KalaOKLyricView) mLyricView).setOnstartDrawWordTime(0);
                    }
                    // After the offset, the lyric position is startTime plus the time elapsed
                    // since the offset. For example, startTime 30000, offset 5000 and playback
                    // 8000 give 33000, and the timer shows 0:03.
                    LyricController.getInstance()
                            .updateByTime(
                                    startTime
                                            + (millseconds - KShareApplication.OFFSET_TIME));
                    mTimerText.setText(UIUtil
                            .getInstance()
                            .toTime(millseconds
                                    - KShareApplication.OFFSET_TIME)
                            + "/"
                            + UIUtil.getInstance().toTime(totalTime));
                }
            }

        } else {
            // Without an end time the whole song is recorded, so lyric time equals playback time
            // and no countdown is drawn.
            if (mLyricView instanceof KalaOKLyricView) {
                ((KalaOKLyricView) mLyricView).setOnstartDrawWordTime(0);
            } else {
                ((LyricView) mLyricView).setOnstartDrawWordTime(0);
            }
            LyricController.getInstance().updateByTime(millseconds);
            mTimerText.setText(UIUtil.getInstance().toTime(millseconds) + "/"
                    + UIUtil.getInstance().toTime(totalTime));
        }
    }

    private ChangeFaceView mChangeFaceView;

    public void handleMessage(int arg) {
        Message mesg = mHandler.obtainMessage();
        mesg.what = arg;
        mHandler.sendMessage(mesg);
    }

    /**
     * The Song is updated from the record status. VideoInvite_AudioHe is the one status that maps
     * to VideoHeMissVideo. A null song or status returns the input unchanged.
     */
    private Song changeSongStatus(Song mSong) {
        if (mSong != null && mRecordSongStatus != null) {

            mSong.is_hechang = mRecordSongStatus.isHechang();
            mSong.is_invite = mRecordSongStatus.isInvite();
            if (mRecordSongStatus == RecordSongStatus.VideoInvite_AudioHe) {
                mSong.setMediaType(WeiBo.MediaType.VideoHeMissVideo);
            } else {
                mSong.setMediaType(mRecordSongStatus.isVideo() ? WeiBo.MediaType.Video : WeiBo.MediaType.Audio);
            }

            return mSong;
        }
        return mSong;
    }

    /**
     * An empty or unparsable config returns before any view is touched. The transform is created
     * once and reused, and frames are shown only when the GL video input exists.
     */
    private void mixVideoChange(final String config) {
        if (TextUtils.isEmpty(config))
            return;

        JSONObject json;
        try {
            json = new JSONObject(config);
        } catch (Exception e) {
            //出问题要返回
            return;
        }
        if (mixVideoTransform == null)
            mixVideoTransform = new MixVideoTransform();
        mixVideoTransform.parseFromJson(json);
        mMixVideoTouchView.setVisibility(View.VISIBLE);
        if (glVideoInput != null) {
            mMixVideoTouchView.setFrames(mixVideoTransform.getAllFrames());
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mMixVideoTouchView.enableShowFrames(true);
                    mMixVideoTouchView.invalidate();
                }
            });

        }
    }

    private boolean show = false;
    private int showNum = 0;

    /**
     * Every call is counted, but the dialog is shown only on the first call because show is never
     * reset here.
     */
    public void showException(Activity act, int numStr) {
        showNum++;
        if (!show) {
            show = true;
            CameraUtil.showException(getActivity(), numStr, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("录歌界面");
        ULog.d("RecordFragmentActivity", "fragment onResume");
        isVisible = true;
        ULog.d("RecordMusicFragment", "onResume: " + input);
        if (input != null) {
            input.onResume();
        }
        ULog.d("RecordMusicFragment", "input update: onResume");
        // Periodic tasks are removed before being reposted to avoid duplicates. onPause removes
        // them again, and receivers registered here are unregistered in onPause.
        mHandler.removeCallbacks(mUpdateTimeTask);
        mBackHander.removeCallbacks(mUpdateAnimatorTask);
        mHandler.postDelayed(mUpdateTimeTask, 50);
        mBackHander.postDelayed(mUpdateAnimatorTask, 100);
        initHeadSetReceive();
        registerGiveUpReceive();
        if (mMixVideoTouchView != null) {
            mMixVideoTouchView.resetInvalidate();
        }
        ULog.d("RecordFragmentActivity", "fragment onResume end");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("录歌界面");
        ULog.d("RecordMusicFragment", "onPause");
        isVisible = false;
        ULog.d("RecordMusicFragment", "input update: onPause");
        mHandler.removeCallbacks(mUpdateTimeTask);
        mBackHander.removeCallbacks(mUpdateAnimatorTask);
        if (tongingPopupWindow != null) {
            tongingPopupWindow.dismissAudioProcess();
        }
        unregisterReceiver();
        unregisterGiveUpReceive();
        pauseRecord();
    }

    /**
     * A recording-type event is logged only when a studio exists. jiege reports whether the studio
     * is sliced.
     */
    @Override
    public void onDestroyView() {
        if (Song.isDownLoading(mSong.uid)) {
            mSong.pauseLoad();
        }
        if (mSongStudio != null) {
            // 统计录制类型
            Map<String, String> map = new HashMap<>();
            map.put("type", "audiotrack");
            boolean slice = mSongStudio.isSlice();
            if (mRecordSongStatus.isVideo()) {
                map.put("media", "video");
            } else {
                map.put("media", "audio");
            }
            if (mRecordSongStatus.isHechang()) {
                map.put("rtype", "hechang");
            } else if (mRecordSongStatus.isInvite()) {
                map.put("rtype", "invite");
            } else {
                map.put("rtype", "normal");
            }
            map.put("jiege", "" + slice);
            MobclickAgent.onEvent(KShareApplication.getInstance(), "recordtype", map);
            ULog.d("RecordMusicFragment", "testrecord: " + map);
        }
        if (glVideoInput != null) {
            glVideoInput.destroy();
        }
        if (mFaceHelperImpl != null) {
            ULog.d("RecordMusicFragment", "remove faceu");
            mFaceHelperImpl.releaseCamera();
            mFaceHelperImpl.memoryClean();
            mFaceHelperImpl = null;
        }
        isFinish = true;
        ULog.d("RecordMusicFragment", "input update onDestroyView " + input);
        stopBackHander();
        cleanTarget();
        // Queued messages with these codes are dropped so that none is handled after the view is
        // gone.
        mHandler.removeMessages(1001);
        mHandler.removeMessages(4002);
        mHandler.removeMessages(3006);
        mHandler.removeMessages(3008);
        mHandler.removeMessages(5002);
        mHandler.removeMessages(5003);
        mHandler.removeMessages(5004);
        mHandler.removeMessages(5005);
        mHandler.removeMessages(4003);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mScoreView != null) {
            mScoreView.onDestroy();
        }
        mScoreView = null;
        if (mLyricView != null) {
            mLyricView.setSeekToCallback(null);
        }
        LyricController.getInstance().removeRender(mLyricView);
        ULog.d("RecordMusicFragment", "onDestroy");
        tongingPopupWindow = null;
        hasInitVideoConfig = false;
        if (mChangeFaceView != null) {
            mChangeFaceView.clean();
        }
        mChangeFaceView = null;
        if (mSongStudio != null) {
            ULog.d("RecordMusicFragment", "onDestroy 001");
            ULog.d("RecordMusicFragment", "onDestroy 002");
        }
        // The invite and chorus flags are restored to their initial values, undoing what
        // changeSongStatus wrote, before the song is released.
        mSong.is_invite = init_is_invite;
        mSong.is_hechang = init_is_hechang;
        if (mSong != null) {
            mSong.setListener(null);
            mSong.cancel();
            mSong = null;
        }
    }

    private Handler mHandler = null;
    private long totalTime;
    long recordmillseconds = 0;
    long duration;
    public long startTime, endTime;
    private View record_btn_voice_video;
    private boolean init_is_invite;
    private boolean init_is_hechang;
    public boolean isAddVideo;
    public MixVideoTouchView mMixVideoTouchView;
    public ImageView record_report_btn;
    private boolean hasInitVideoConfig;
    private MixVideoTransform mixVideoTransform;
    private boolean isLoop;
    private LocalVideoInput mVideoInput;
    private TongingPopupWindow tongingPopupWindow;

    private Runnable mUpdateTimeTask;

    private Runnable mUpdateAnimatorTask;

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        KShareUtil.showToast(
                RecordMusicFragment.this.getActivity(),
                "play error");
        // Returning false lets MediaPlayer go on to call the completion listener after the toast.
        return false;
    }

    /**
     * Only the three audio statuses have video counterparts. Any other status shows a toast and
     * returns with nothing changed.
     */
    private void selectedVideo() {

        if (mRecordSongStatus == RecordSongStatus.AudioOne_AudioOne) {
            mRecordSongStatus = RecordSongStatus.AudioOne_VideoOne;
        } else if (mRecordSongStatus == RecordSongStatus.AudioOne_AudioInvite) {
            mRecordSongStatus = RecordSongStatus.AudioOne_VideoInvite;
        } else if (mRecordSongStatus == RecordSongStatus.VideoInvite_AudioHe) {
            mRecordSongStatus = RecordSongStatus.VideoInvite_VideoHe;
        }
        else {
            ToastUtils.show(getActivity(), R.string.record_song_type_toast);
            return;
        }
        record_btn_voice_video.setSelected(false);
        updateVoiceOrVideoStatus(false);

        initVideo();

        container.findViewById(R.id.tip_layout).setVisibility(View.GONE);
        // The video type chooser is shown only for invites, or for chorus with added video.
        // Otherwise both chooser layouts are hidden.
        if (mSong.is_invite
                || (mSong.is_hechang && isAddVideo)) {
            if (VideoUtils.isUseNewFaceU()) {
                container.findViewById(R.id.record_start_new_video_type_layout).setVisibility(View.VISIBLE);
            } else {
            container.findViewById(R.id.record_start_video_type).setVisibility(View.VISIBLE);
            }
            mMixVideoTouchView.setVisibility(View.VISIBLE);
        } else {
            container.findViewById(R.id.record_start_video_type).setVisibility(View.INVISIBLE);
            container.findViewById(R.id.record_start_new_video_type_layout).setVisibility(View.INVISIBLE);
        }
        container.findViewById(R.id.btn_camera_switch).setVisibility(View.VISIBLE);
    }
}
