/*
 * Runs a live singing session over TRTC by pairing a SongStudio audio engine with an
 * ACTXTRTCLiveRoom client. startRecord() registers a headset receiver, reads the device's native
 * sample rate and buffer size, and builds the studio once from the song file. record() must come
 * after it: it applies the delay and echo state, replaces any running client with a new one for
 * the shared room id, and hands that client to the studio's startLive. The headset receiver, the
 * echo button and record() all share isHeadPhone, songStudioHeadPhone and mLastSongStudioEchoSet,
 * which decide whether the studio gets echo on. UI feedback goes through mHandler, and
 * onStop()/clean() stop the client and studio and unregister the receiver.
 */
package cn.symetix.gallavia.room.test;

import gallavia.cn.egl_test.BitmapTimingOutput;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.gallavia.songstudio.SongStudio;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.filter.FilterUtil;
import cn.symetix.gallavia.record.RecordParams;
import cn.symetix.gallavia.record.realtime.CheckSong;
import cn.symetix.gallavia.room.event.HeadPhoneEvent;
import cn.symetix.gallavia.room.message.Trtc;
import cn.symetix.gallavia.room.tencent.ACTXTRTCLiveRoom;
import cn.symetix.gallavia.room.test.room_hechang.RoomHCInfo;
import cn.symetix.gallavia.rtmpclient.VideoSize;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.FFMPEGWrapper;
import cn.symetix.gallavia.utils.RecordUtils;

import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.VideoParam;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.songstudio.BaseSongStudio;
import com.garretra.songstudio.LiveSongStudio;
import com.garretra.songstudio.OnSongEndListener;
import com.garretra.songstudio.SongStudioInterface;
import com.garretra.songstudio.StreamDescription;
import com.tencent.trtc.TRTCCloud;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseTRTCLiveRecorder implements LiveRecorder{
    private static final String TAG = "BaseTRTCLiveRecorder";
    /**
     * How long, in milliseconds, an echo tip stays visible; showEchoTip passes it as arg1 and the
     * handler uses it as the postDelayed delay before hiding the tip.
     */
    private static final int ECHO_TIP_SHORT = 2000;
    private static final int ECHO_TIP_LONG = 5000;
    private static final int TOAST_TIP_LONG = 4000;
    /**
     * Upper bound on the persisted "show_echo_tips" counter, so the plug-in-headset tip is shown
     * at most this many times across launches.
     */
    private static final int SHOW_MAX_TIPS = 3;
    /**
     * Owner of this recorder; isStopped() reads its status.
     */
    public final LiveObject lo_parent;
    /**
     * Stays Normal unless the constructor gets a non-null mode or setDelayMode is called. In Delay
     * mode, record() pushes mDelayTime to the studio.
     */
    protected LiveSongStudio.SongStudioMod mMod = LiveSongStudio.SongStudioMod.Normal;
    protected int mDelayTime = 60;
    protected boolean isVideo = false;
    protected boolean isFullShow = false;
    protected boolean isHalfVideo = false;
    private long totalTime = 0;
    private SongStudio mSongStudio;
    /**
     * Filled by getSampleRateBuf() and parsed with Integer.parseInt in startRecord, so both must
     * hold numeric strings before the studio is built.
     */
    protected String nativeSampleRate = "";
    protected String nativeSampleBufSize = "";
    protected boolean isLowLatency = false; // 是否是低延迟
    protected Activity activity = null;
    public int mPosition = -1;
    private MediaPlayer mediaPlayer;
    private RandomAccessFile pcmFile = null;
    /**
     * Real plug state, written only by HeadsetPlugReceiver from the broadcast's "state" extra.
     */
    protected boolean isHeadPhone = false; //耳机插入状态
    private boolean isHaveMic = false;
    /**
     * Value handed to the studio's headsetPlug and "headphone" setting: true only when a headset
     * is in and the user's last echo choice is on.
     */
    protected boolean songStudioHeadPhone = false;
    /**
     * The user's last echo on/off choice. The echo button updates it and saves it to RecordParams,
     * and plug events and record() use it to set songStudioHeadPhone.
     */
    protected boolean mLastSongStudioEchoSet = true;
    private boolean songStudioHaveMic = false;

    private BitmapTimingOutput.BitmapOutputCallback bitmapOutputCallback;
    private VideoParam mVideoParam;
    private Trtc mTrtc;
    private Disposable mPushDisposable;
    private Song mSong;
    /**
     * Null until record() first creates the client; it keeps the last client even after onStop().
     */
    public ACTXTRTCLiveRoom getACTXRoom() {
        return mLiveClient;
    }
    private ACTXTRTCLiveRoom mLiveClient;
    /**
     * Marks the shared room object as a TRTC session. A null song is replaced by one pointing at
     * FFMPEGWrapper.getEmptySound() with an empty lyric path, so later code can read mSong.fileURL
     * without null checks.
     */
    public BaseTRTCLiveRecorder(LiveObject lo_parent, Activity activity, Song song, Trtc trtc, boolean isVideo, VideoParam par, LiveSongStudio.SongStudioMod mode, boolean isShowFull) {
        this.lo_parent = lo_parent;
        LiveRoomShareObject.getInstance().setDouYinVideo(false);
        LiveRoomShareObject.getInstance().setTRTC(true);
        setFullShow(isShowFull);
        this.activity = activity;
        mSong = song;
        mTrtc = trtc;
        mVideoParam = par;
        if(mSong == null) {
            mSong = new Song();
            mSong.fileURL = FFMPEGWrapper.getEmptySound();
            mSong.lyric_path = "";
        }
        this.isVideo = isVideo;
        if(mode != null) {
            this.mMod = mode;
        }
    }

    public boolean isStopped() {
        return lo_parent.getStatus() == LiveObject.LiveObjectStat.Stop;
    }

    private void showHeadSet() {
        Toaster.showLongToast(R.string.tips_headset);
    }

    /**
     * Copies latency and native audio parameters from RecordUtils and writes isLowLatency into the
     * "temp" preferences with a synchronous commit().
     */
    private void getSampleRateBuf() {
        RecordUtils.SampleRateBuf buf = RecordUtils.getSampleRateBuf(activity);
        isLowLatency = buf.isLowLatency;
        nativeSampleRate = buf.nativeSampleRate;
        nativeSampleBufSize = buf.nativeSampleBufSize;
        activity.getSharedPreferences("temp", Context.MODE_PRIVATE).edit().putBoolean("isLowLatency", isLowLatency).commit();
    }

    /**
     * Installs the echo toggle. It acts only when OpenSL is supported and a headset is plugged in;
     * otherwise it shows a tip saying why. changeHeadStatus gets the old setting as songSetting
     * before mLastSongStudioEchoSet is overwritten. Example: headset in and echo on, a click gives
     * changeHeadStatus(false, true, true), which shows the close_echo toast.
     */
    public void openEchoButton() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        View echoView = this.activity.findViewById(R.id.record_btn_echo);
        if (echoView == null) {
            return;
        }
        echoView.setVisibility(View.GONE);
        echoView.setOnClickListener(v -> {
            if(RecordParams.getInstance().isSupportOpenSL() && isHeadPhone){
                songStudioHeadPhone = !songStudioHeadPhone;
                changeHeadStatus(songStudioHeadPhone, true, mLastSongStudioEchoSet);
                mLastSongStudioEchoSet = songStudioHeadPhone;
                RecordParams.getInstance().setEchoSet(mLastSongStudioEchoSet);
                if(mSongStudio != null) {
                    mSongStudio.headsetPlug(songStudioHeadPhone);
                }
            }else if(RecordParams.getInstance().isSupportOpenSL()){
                showEchoTip(activity.getString(R.string.echo_tips_no_head), ECHO_TIP_SHORT);
            }else {
                showEchoTip(activity.getString(R.string.echo_tips_nosupport), ECHO_TIP_SHORT);
            }
        });
    }

    /**
     * Posts to the UI thread so the view is changed there whatever thread calls it. It removes the
     * click listener, hides the button and records "needHide" in the "temp" preferences.
     */
    public void closeEchoButton() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View echoView = activity.findViewById(R.id.record_btn_echo);
                if (echoView != null){
                    echoView.setOnClickListener(null);
                    echoView.setVisibility(View.GONE);
                }
                activity.getSharedPreferences("temp", Context.MODE_PRIVATE).edit().putBoolean("needHide", true).commit();
            }
        });
    }

    @Override
    public void startRecord() {
        // Registering first lets the plug broadcast set isHeadPhone before it is written to
        // preferences at the end.
        initHeadSetReceive();
        getSampleRateBuf();
        // The studio is built only once; later calls skip setup and only refresh the receiver and
        // the stored headphone flag.
        if(mSongStudio == null){
            // When the room is HC and isRight() holds, the studio is built with the PcmSong init
            // type; record() then does not call startLive for this case.
            boolean isPcm = (RoomHCInfo.get().isHC()) && RoomHCInfo.get().isRight();
            long delayTime = RecordParams.getInstance().getDelayTime(false);
            if(isPcm){
                mSongStudio = new SongStudio(Integer.parseInt(nativeSampleRate), Integer.parseInt(nativeSampleBufSize), SongStudio.InitType.PcmSong);
            }else{
                mSongStudio = new SongStudio(Integer.parseInt(nativeSampleRate), Integer.parseInt(nativeSampleBufSize));
            }
            mSongStudio.setmSaveLocalPath(mSong.getLiveRecordTmpSaveFileName());
            mSongStudio.attachURL(mSong.fileURL);
            // The original track is attached only if the local file exists and is non-empty;
            // otherwise isHasSong is cleared so later code treats the song as having no original.
            if(mSong.isHasSong){
                File file = new File(mSong.songLocalPath);
                if(file.exists() && file.length()>0){
                    mSongStudio.setOriginalUrl(mSong.songLocalPath);
                }else{
                    mSong.isHasSong = false;
                }
            }
            // Devices without low latency get the echo button removed and the saved echo choice
            // forced off.
            mLastSongStudioEchoSet = RecordParams.getInstance().getLocalEchoSetting(RecordParams.getInstance().isSupportEcho());
            songStudioHeadPhone = RecordParams.getInstance().isSupportEcho();
            if (isLowLatency) {
                openEchoButton();
            } else {
                mLastSongStudioEchoSet = false;
                closeEchoButton();
            }
            mSongStudio.setIsVideo(isVideo);
            mSongStudio.setIsFullRoom(isFullShow);
            mSongStudio.headsetPlug(songStudioHeadPhone);
            mSongStudio.setHaveMic(songStudioHaveMic);
            mSongStudio.setToLowLatency(isLowLatency);
            mSongStudio.setSkipTime(delayTime);
            // A listener set through setOnFinishListener before the studio existed was only
            // stored; it is applied here.
            if(mOnFinishListener != null) {
                mSongStudio.setOnFinishListener(mOnFinishListener);
            }
        }
        activity.getSharedPreferences("temp", Context.MODE_PRIVATE).edit().putBoolean("isHeadPhone", isHeadPhone).commit();
    }
    /**
     * Handles ACTION_HEADSET_PLUG. A "state" of 0 means unplugged and shows the headset tip, 1
     * means plugged, and any other value leaves isHeadPhone as it was. Example: plugging in while
     * mLastSongStudioEchoSet is false gives songStudioHeadPhone false, and changeHeadStatus(false,
     * true, false) then shows no toast. The preference write and HeadPhoneEvent also run when the
     * intent has no "state" extra.
     */
    private class HeadsetPlugReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            isHaveMic = intent.getIntExtra("microphone", 0) == 1;
            if (intent.hasExtra("state")) {
                if (intent.getIntExtra("state", 0) == 0) {
                    showHeadSet();
                    isHeadPhone = false;
                } else if (intent.getIntExtra("state", 0) == 1) {
                    isHeadPhone = true;
                }
                RecordParams.getInstance().setHeadPhoneIn(isHeadPhone);
                songStudioHaveMic = isHaveMic;
                if(mSongStudio != null) {
                    mSongStudio.setHaveMic(songStudioHaveMic);
                }
                songStudioHeadPhone = isHeadPhone;
                if(isHeadPhone){
                    songStudioHeadPhone = mLastSongStudioEchoSet;
                }
                changeHeadStatus(songStudioHeadPhone, isHeadPhone, mLastSongStudioEchoSet);
                if(mSongStudio != null) {
                    mSongStudio.headsetPlug(songStudioHeadPhone);
                }
            }

            activity.getSharedPreferences("temp", Context.MODE_PRIVATE).edit().putBoolean("isHeadPhone", isHeadPhone).commit();
            EventBus.getDefault().post(new HeadPhoneEvent(isHeadPhone));
        }
    }

    /**
     * Feeds raw PCM from a fixed file path into the studio. Any earlier pump is disposed and the
     * old file closed first, so only one reader runs. Every 20 ms on the io scheduler it fills a
     * buffer sized by getByteSize(20) and pushes it. If the file could not be opened or a read
     * fails, the freshly allocated, zero-filled buffer is still pushed.
     */
    private void startTestPushRaw(){
        if(mPushDisposable != null && !mPushDisposable.isDisposed()){
            mPushDisposable.dispose();
        }

        if(pcmFile != null){
            try {
                pcmFile.close();
            } catch (IOException e) {
            }
        }
        try {
            pcmFile = new RandomAccessFile("/sdcard/kshare/songs/song.pcm", "r");
        } catch (FileNotFoundException e) {
        }

        final StreamDescription streamDescription = new StreamDescription(44100,2,1);
        mSongStudio.setRawInputStream(streamDescription);

        mPushDisposable = Observable.interval(0, 20, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                int size = streamDescription.getByteSize(20);
                byte[] buffer = new byte[size];
                if(pcmFile != null){
                    try {
                        pcmFile.read(buffer, 0, buffer.length);
                    } catch (IOException e) {
                    }
                }
                mSongStudio.pushSongRaw(buffer, buffer.length);
            }
        });
    }

    @Override
    public void setDelayMode(int time) {
        mMod = LiveSongStudio.SongStudioMod.Delay;
        mDelayTime = time;
    }

    public void setFullShow(boolean fullShow) {
        isFullShow = fullShow;
    }

    public boolean isFullShow() {
        return isFullShow;
    }

    @Override
    public void setIsHalf(boolean isHalf) {
        isHalfVideo = isHalf;
    }

    @Override
    public boolean isSupportVideo() {
        return true;
    }

    public boolean isHalf() {
        return isHalfVideo;
    }
    @Override
    public SongStudioInterface getSongStudio() {
        return mSongStudio;
    }
    private HeadsetPlugReceiver headsetPlugReceiver;
    /**
     * The null check keeps the receiver from being registered twice. ACTION_HEADSET_PLUG is a
     * sticky broadcast, so onReceive usually runs right after registration with the current plug
     * state.
     */
    protected void initHeadSetReceive() {
        if (activity != null && headsetPlugReceiver == null) {
            headsetPlugReceiver = new HeadsetPlugReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
            activity.registerReceiver(headsetPlugReceiver, intentFilter);
            ULog.d(TAG, "registerReceiver");
        }
    }

    /**
     * Swallowing the exception lets onStop() and onFinish() both call this even when nothing is
     * registered. The field is cleared only when unregistering succeeds.
     */
    protected void unregisterReceiver() {
        try {
            activity.unregisterReceiver(headsetPlugReceiver);
            headsetPlugReceiver = null;
        } catch (Exception e) {
        }
    }

    @Override
    public void setPosition(int pos) {
        this.mPosition = pos;
    }
    /**
     * Routes the tip through mHandler so the view is touched on the handler's thread; millis is
     * narrowed to an int for arg1.
     */
    private void showEchoTip(String text, long millis) {
        mHandler.obtainMessage(SHOW_ECHO_TIPS, (int) millis, 0, text).sendToTarget();
    }

    /**
     * Always posts the button background change. Tips appear only once the studio exists. Turning
     * echo on with a headset shows open_echo; without one, it shows the plug-in tip while the
     * saved counter is below SHOW_MAX_TIPS. Example: counter at 2, the tip shows and 3 is saved,
     * and later calls skip it. isFirstChangeHeadStatus is cleared only after a call with a studio,
     * so the first such call to turn echo off takes the first inner branch even when no headset is
     * plugged.
     */
    protected void changeHeadStatus(boolean isSelect, boolean isHeadPhone, boolean songSetting) {
        int bgRes = isSelect ? R.drawable.room_echo_select : R.drawable.room_echo_unselect;
        if (activity == null || activity.isFinishing()) return;
        int starTips = PreferencesUtils.loadPrefInt(activity, "show_echo_tips", 0);
        mHandler.obtainMessage(CHANGE_HEAD_STATUS, bgRes, 0).sendToTarget();
        if(mSongStudio != null) {
            if (isSelect) {
                if (isHeadPhone) {
                    mHandler.obtainMessage(SHOW_HEAD_TIPS, TOAST_TIP_LONG, 0, activity.getString(R.string.open_echo)).sendToTarget();
                } else {
                    if (starTips < SHOW_MAX_TIPS) {
                        showEchoTip(activity.getString(R.string.echo_tips_head), ECHO_TIP_LONG);
                        starTips++;
                        PreferencesUtils.savePrefInt(activity, "show_echo_tips", starTips);
                    }
                }
            } else {
                // the field holds the actual plug state, the parameter the caller's view of it
                if (this.isHeadPhone || isFirstChangeHeadStatus) {
                    if (isHeadPhone) {
                        if (songSetting) {
                            mHandler.obtainMessage(SHOW_HEAD_TIPS, TOAST_TIP_LONG, 0, activity.getString(R.string.close_echo)).sendToTarget();
                        }
                    } else {
                        if (starTips < SHOW_MAX_TIPS) {
                            showEchoTip(activity.getString(R.string.echo_tips_head), ECHO_TIP_LONG);
                            starTips++;
                            PreferencesUtils.savePrefInt(activity, "show_echo_tips", starTips);
                        }
                    }
                } else {
                    if (isHeadPhone) {
                        showEchoTip(activity.getString(R.string.echo_tips_no_head), ECHO_TIP_LONG);
                    }
                }
            }
            isFirstChangeHeadStatus = false;
        }
    }
    /**
     * The no-argument Handler binds to the Looper of the thread running this field initializer, so
     * the recorder must be constructed on a thread that has one, typically the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
                case SHOW_ECHO_TIPS:
                    String tips = (String) msg.obj;
                    int showTime = msg.arg1;
                    if (activity == null || activity.isFinishing()) return;
                    TextView tv = activity.findViewById(R.id.record_echo_notice);
                    if (tv == null) return;
                    tv.setText(tips);
                    tv.setVisibility(View.VISIBLE);
                    // Dropping the pending hide before reposting restarts the timer, so a new tip
                    // stays for its full time and is not cut short by an older one.
                    mHandler.removeCallbacks(mEchoRunnable);
                    mHandler.postDelayed(mEchoRunnable, showTime);
                    break;

                case CHANGE_HEAD_STATUS:
                    int bgRes = msg.arg1;
                    if (activity == null || activity.isFinishing()) return;
                    View view = activity.findViewById(R.id.record_btn_echo);
                    if (view == null) return;
                    view.setBackgroundResource(bgRes);
                    break;

                case SHOW_HEAD_TIPS:
                    if (activity == null || activity.isFinishing()) return;
                    Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

    Runnable mEchoRunnable = new Runnable() {
        @Override
        public void run() {
            if (activity == null || activity.isFinishing()) return;
            View tv = activity.findViewById(R.id.record_echo_notice);
            if (tv == null) return;
            tv.setVisibility(View.GONE);
        }
    };

    /**
     * Message codes for mHandler: timed tip text, echo button background, and a long toast.
     */
    public static final int SHOW_ECHO_TIPS = 6005;
    public static final int CHANGE_HEAD_STATUS = 6006;
    public static final int SHOW_HEAD_TIPS = 6007;

    /**
     * Makes the first changeHeadStatus call with a studio treat echo-off as if a headset state
     * were known; see changeHeadStatus.
     */
    boolean isFirstChangeHeadStatus = true;

    @Override
    public void record() {
        initTotalTime();
        if(mSongStudio == null){
            return;
        }
        if(mMod == LiveSongStudio.SongStudioMod.Delay){
            mSongStudio.setDelayTime(mDelayTime);
        }
        if(RecordParams.getInstance().isSupportEcho()){
            songStudioHeadPhone = isHeadPhone;
            if(songStudioHeadPhone){
                songStudioHeadPhone = mLastSongStudioEchoSet;
            }
            mSongStudio.onValueChanged("headphone", songStudioHeadPhone);
        }else {
            songStudioHeadPhone = false;
            mSongStudio.onValueChanged("headphone", false);
        }

        if(mLiveClient != null){
            mLiveClient.stopClient();
        }

        mLiveClient = new ACTXTRTCLiveRoom(activity, mTrtc, LiveRoomShareObject.getInstance().getRoom().rid, isVideo, this);
        mLiveClient.setVideoParam(mVideoParam);

        mLiveClient.startClient();
        if(!RoomHCInfo.get().isHC() || !RoomHCInfo.get().isRight()){
            mSongStudio.startLive(mMod, mLiveClient);
        }
    }

    @Override
    public void changeSong(Song song) {
        if(mSongStudio == null){
            return;
        }
        if(mMod == LiveSongStudio.SongStudioMod.Perform){
            if(song == null) return;
            mSong = song;
            initTotalTime();
            if(mSongStudio != null) {
                mSongStudio.ChangeSong(mSong);
            }
        }
    }
    @Override
    public void playThirdSound(String localUrl) {
        if(mSongStudio == null) return;
        if(!TextUtils.isEmpty(localUrl) && CheckSong.songUsability(localUrl)) {
            mSongStudio.openThirdSound(localUrl);
        }
    }

    /**
     * Releases any previous player before creating a new one, so at most one is held. An empty or
     * missing fileURL sets totalTime to 0. prepare() runs synchronously, and on any failure the
     * player is released and totalTime keeps its old value.
     */
    protected void initTotalTime() {
        releaseMediaPlayer();
        mediaPlayer = new MediaPlayer();
        ULog.d(TAG, "mSong: " + mSong);
        if (mSong == null || TextUtils.isEmpty(mSong.fileURL)) {
            totalTime = 0;
            releaseMediaPlayer();
            return;
        }
        try {
            mediaPlayer.setDataSource(mSong.fileURL);
            mediaPlayer.prepare();
        } catch (IllegalArgumentException e) {
            releaseMediaPlayer();
            return;
        } catch (IllegalStateException e) {
            releaseMediaPlayer();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            releaseMediaPlayer();
            return;
        }

        mediaPlayer.setOnPreparedListener(mp -> {
            totalTime = mp.getDuration();
            ULog.d(TAG, "totaltime onPrepared: " + totalTime);
            try {
                mediaPlayer.release();
            } catch (Exception e) {

            }
            mediaPlayer = null;
        });
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception e) {
            }
            mediaPlayer = null;
        }
    }

    /**
     * Kept so startRecord() can attach it to a studio created later.
     */
    private BaseSongStudio.OnFinishListener mOnFinishListener;
    @Override
    public void setOnFinishListener(BaseSongStudio.OnFinishListener onFinishListener) {
        if(mSongStudio != null) {
            mSongStudio.setOnFinishListener(onFinishListener);
        }
        mOnFinishListener = onFinishListener;
    }

    @Override
    public void setOnInterruptListener(BaseSongStudio.OnInterruptListener l) {
        if(mSongStudio != null) {
            mSongStudio.setOnInterruptListener(l);
        }
    }


    @Override
    public void setOnSongEndListener(OnSongEndListener l) {
        if(mSongStudio == null){
            return;
        }
        mSongStudio.setSongEndListener(l);
    }

    /**
     * Frames are forwarded only while both the studio and the client exist, that is between
     * record() and onStop(); the trailing 0 is passed through unchanged.
     */
    public void pushVideoData(byte[] data, int width, int height) {
        if(mSongStudio != null && mLiveClient != null) {
            mLiveClient.pushVideo(data, width, height, 0);
        }
    }
    public void onTextureDraw(int textureId, int width, int height, boolean mvpFlipH, int mvpRotation) {
        if(mSongStudio != null && mLiveClient != null) {
            mLiveClient.onTextureDraw(textureId, width, height, mvpFlipH, mvpRotation, 0);
        }
    }
    public int getFrameRateImpl(){
        return 0;
    }

    /**
     * The client is stopped even without a studio. Status and exception listeners are cleared
     * before stopLive, and the studio reference is nulled on the main thread. The receiver is
     * unregistered only when a studio existed; onFinish() covers the other case.
     */
    public void onStop() {
        if(mLiveClient != null){
            mLiveClient.stopClient();
        }
        if(mSongStudio == null) {
            return;
        }
        mSongStudio.setRecordException(null);
        mSongStudio.setStatusChangeListener(null);
        mSongStudio.stopLive();
        UIUtils.runInMain(() -> mSongStudio = null);

        unregisterReceiver();
    }

    /**
     * This recorder reports no face or filter support, and the beauty, face and camera hooks below
     * do nothing.
     */
    @Override
    public boolean isSupportFace() {
        return false;
    }

    @Override
    public void ChangeFacePoint(LiveRecorderFaceU.FacePositionObject normalPoint) {

    }

    @Override
    public boolean isSupportFilter() {
        return false;
    }

    @Override
    public boolean changeFilter(FilterUtil.FilterClass filter) {
        return false;
    }

    @Override
    public void ChangeBeautiful(int beauty) {

    }

    @Override
    public void ChangeDayan(int level) {

    }

    @Override
    public void ChangeShouLian(int shoulian, int r, int g) {

    }

    @Override
    public void switchCamera() {

    }

    public void OnFinish() {
    }

    @Override
    public void onFinish() {
        unregisterReceiver();
    }

    @Override
    public void clean() {
        closeEchoButton();
        onStop();
        activity = null;
        mediaPlayer = null;
    }

    /**
     * Without full show, the view simply fills the container. With full show, the view goes in a
     * wrapper sized to keep the video aspect ratio, centred by margins that go negative when it
     * overflows. Example: container MATCH_PARENT on a 1080-wide screen with 720x1280 video gives
     * height 1920. If the viewport is 2340 tall, viewWidth = 720*2340/1280 = 1316 and leftMargin =
     * (1080-1316)/2 = -118. size needs non-zero dimensions because of the integer divisions.
     */
    public void addRecordView(FrameLayout videoContainer, View videoTextureView, VideoSize size) {
        if (videoContainer == null || videoTextureView == null) return;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (!isFullShow()) {
            videoContainer.addView(videoTextureView, params);
        } else {
            FrameLayout wrapper = new FrameLayout(activity);
            int width = videoContainer.getLayoutParams().width;
            // A negative width is a MATCH_PARENT or WRAP_CONTENT constant, not pixels, so the
            // screen width is used instead.
            if (width < 0)
                width = UIUtil.getInstance().getmScreenWidth();
            int height = size.height * width / size.width;
            int containerHeight;
            int viewWidth;
            int viewHeight;
            // A container narrower than the screen gets a square viewport as tall as the screen
            // width, and the video is scaled to that height.
            if (width < UIUtil.getInstance().getmScreenWidth()) {
                containerHeight = UIUtil.getInstance().getmScreenWidth();
                viewWidth = size.width * containerHeight / size.height;
                viewHeight = containerHeight;
            } else {
                viewHeight = videoContainer.getMeasuredHeight();
                if (viewHeight < UIUtil.getInstance().getmScreenHeight())
                    viewHeight = UIUtil.getInstance().getmScreenHeight();
                if (height < viewHeight) {
                    viewWidth = size.width * viewHeight / size.height;
                    containerHeight = viewHeight;
                } else {
                    viewWidth = width;
                    containerHeight = viewHeight;
                    viewHeight = height;
                }
            }
            // HC rooms skip the aspect fit and stretch the view to exactly width by
            // containerHeight, so no margins are applied.
            if (RoomHCInfo.get().isHC()) {
                viewWidth = width;
                viewHeight = containerHeight;
            }
            wrapper.addView(videoTextureView, params);
            FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(viewWidth, viewHeight);
            if (viewWidth != width) {
                lp1.leftMargin = (width - viewWidth) / 2;
            }
            if (viewHeight != containerHeight) {
                lp1.topMargin = (containerHeight - viewHeight) / 2;
            }
            videoContainer.addView(wrapper, lp1);
        }
    }
        public void setBitmapOutputCallback(BitmapTimingOutput.BitmapOutputCallback bitmapOutputCallback) {
        this.bitmapOutputCallback = bitmapOutputCallback;
    }

    public BitmapTimingOutput.BitmapOutputCallback getBitmapOutputCallback() {
        return bitmapOutputCallback;
    }
    @Override
    public void updateVideoSize(VideoSize size, BaseLiveRecorder.LiveOutQuality quality, VideoParam par) {
        mVideoParam = par;
        if(mLiveClient != null){
            mLiveClient.updateClient(par);
        }
    }

    @Override
    public boolean isSupportTwoCamera() {
        // Counts all cameras the device reports; more than one means switching is possible.
        return Camera.getNumberOfCameras() > 1;
    }
    @Override
    public void switchType(boolean isVideo) {

    }

    @Override
    public void setRtmpUrl(String rtmpUrl, String shareRtmpUrl) {

    }

    @Override
    public void setRtmpUrl(String url, String shareUrl, Trtc trtc) {
        mTrtc = trtc;
    }

    @Override
    public TRTCCloud getTRTCCloud() {
        if(mLiveClient != null){
            return mLiveClient.getTRTCCloud();
        }
        return null;
    }

    @Override
    public void connectOtherRoom(String userId, String pkUserId) {
        if(mLiveClient != null){
            mLiveClient.connectOtherRoom(userId, pkUserId);
        }
    }

    @Override
    public void disConnectOtherRoom() {
        if(mLiveClient != null){
            mLiveClient.disConnectOtherRoom();
        }
    }

    @Override
    public void setVideoParam(VideoParam videoParam) {
        mVideoParam = videoParam;
    }
}
