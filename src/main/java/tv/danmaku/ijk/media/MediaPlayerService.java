/*
 * Android service that holds one IMediaPlayer at a time, passes its callbacks on to listeners that
 * callers can swap, and pauses or resumes it in response to broadcasts, phone calls and audio
 * focus changes. setMediaPlayer attaches this service's own wrapper listeners to the player, so
 * each player event goes through a wrapper here before it reaches the listener a screen or
 * floating view has registered. Playback is driven through start and pause, which also tell the
 * status listener, while mediaRelease hands the old player to a background task to be stopped and
 * released. A once-per-second timer runs a climax runnable supplied from outside, and a separate
 * counter can simulate track completion so a playlist advances. Other components reach the running
 * instance through getInstance, through the binder, or by sending string-action broadcasts.
 */
package tv.danmaku.ijk.media;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.gallavia.base.util.TimerObject;
import cn.gallavia.blackbeauty.main.jingxun2_room.LiveRoomManager;
import cn.symetix.gallavia.player.list.PlayerListFragmentActivity;
import cn.symetix.gallavia.playlist.PlayListContorller;
import cn.symetix.gallavia.room.RoomFloatManager;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.ULog;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.helper.IjkMediaPlayerHelper;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkTimedText;

public class MediaPlayerService extends Service {

    private String TAG=MediaPlayerService.class.getSimpleName();
    /**
     * Static holder for the current url and video size: vw and vh are written by the size-changed
     * wrapper and url by setSnapshot, so they can be read without the service instance.
     */
    public static class PlayingInfo {
        public String url;
        public int vw;
        public int vh;
    }

    /**
     * Static, so it is shared by every instance; nothing here resets it, so it keeps the last
     * values after a release.
     */
    public static final PlayingInfo playing_info = new PlayingInfo();

    /**
     * Set true only by the prepared wrapper and set back to false in mediaRelease; the pause
     * broadcast uses it to choose between pause() and pausing the player directly.
     */
    private Boolean isPrepared = false;

    private BroadcastReceiver mBroadcastReceiver;

    /**
     * Supplied by callers and run once per second on the Timer's own thread, not the main thread.
     */
    private Runnable climaxScheduleRun;

    private int mVideoRotationAngle = 0;

    private int mVideoWidth = 0;
    private int mVideoHeight = 0;

    private Uri mVideoURI = null;
    /**
     * Within this class it is notified only in mediaRelease, through processOnPlayerRelease.
     */
    private IjkMediaPlayerHelper mIjkMediaPlayerHelper = null;

    /**
     * External listeners, null until set; the wrappers below check for null before forwarding. The
     * _float variants receive completion and info events in addition to the main ones, so two
     * views can follow the same player.
     */
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener_float;
    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnErrorListener onErrorListener;
    private IMediaPlayer.OnInfoListener onInfoListener;
    private IMediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener;
    private IMediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener;
    private IMediaPlayer.OnSeekCompleteListener onSeekCompleteListener;
    private IMediaPlayer.OnTimedTextListener onTimedTextListener;
    private IMediaPlayer.OnInfoListener onInfoListener_float;

    private OnIjkVideoViewStatusListener onIjkVideoViewStatusListener;

    /**
     * Weak, so the static field does not keep a destroyed service alive; it is set in onCreate and
     * cleared in onDestroy.
     */
    private static WeakReference<MediaPlayerService> sInst;

    /**
     * Returns null before onCreate, after onDestroy, or once the service has been
     * garbage-collected.
     */
    public static MediaPlayerService getInstance() {
        return sInst == null ? null : sInst.get();
    }

    /**
     * Told about play and pause caused by start, pause, audio focus, phone state and the pause
     * broadcast.
     */
    public interface OnIjkVideoViewStatusListener {
        void playing();

        void pause();
    }

    public void setOnIjkVideoViewStatusListener(OnIjkVideoViewStatusListener onIjkVideoViewStatusListener) {
        this.onIjkVideoViewStatusListener = onIjkVideoViewStatusListener;
    }

    public void setOnCompletionListener_float(IMediaPlayer.OnCompletionListener onCompletionListener_float) {
        this.onCompletionListener_float = onCompletionListener_float;
    }

    public void setOnInfoListener_float(IMediaPlayer.OnInfoListener onInfoListener_float) {
        this.onInfoListener_float = onInfoListener_float;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener onCompletionListener) {
        this.onCompletionListener = onCompletionListener;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener onPreparedListener) {
        this.onPreparedListener = onPreparedListener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener onErrorListener) {
        this.onErrorListener = onErrorListener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener onInfoListener) {
        this.onInfoListener = onInfoListener;
    }

    public void setOnVideoSizeChangedListener(IMediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener) {
        this.onVideoSizeChangedListener = onVideoSizeChangedListener;
    }

    public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener) {
        this.onBufferingUpdateListener = onBufferingUpdateListener;
    }

    public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener onSeekCompleteListener) {
        this.onSeekCompleteListener = onSeekCompleteListener;
    }

    public void setOnTimedTextListener(IMediaPlayer.OnTimedTextListener onTimedTextListener) {
        this.onTimedTextListener = onTimedTextListener;
    }

    /**
     * Kept only as a reference for views; mediaRelease clears it when it releases a player.
     */
    private IRenderView.ISurfaceHolder mSurfaceHolder;

    public void setBindSurfaceHolder(IRenderView.ISurfaceHolder mSurfaceHolder) {
        this.mSurfaceHolder = mSurfaceHolder;
    }

    public IRenderView.ISurfaceHolder getCurBindSurfaceHolder() {
        return mSurfaceHolder;
    }

    public int getVideoRotationAngle() {
        return mVideoRotationAngle;
    }

    public void setVideoRotationAngle(int mVideoRotationAngle) {
        this.mVideoRotationAngle = mVideoRotationAngle;
    }

    public Uri getVideoURI() {
        return mVideoURI;
    }

    /**
     * Cleared by mediaRelease, which also runs when setMediaPlayer swaps to a different player.
     */
    public void setVideoURI(Uri mVideoURI) {
        this.mVideoURI = mVideoURI;
    }

    public IjkMediaPlayerHelper getIjkMediaPlayerHelper() {
        return mIjkMediaPlayerHelper;
    }

    public void setIjkMediaPlayerHelper(IjkMediaPlayerHelper mIjkMediaPlayerHelper) {
        this.mIjkMediaPlayerHelper = mIjkMediaPlayerHelper;
    }

    /**
     * The wrappers below are what setMediaPlayer actually attaches to the player; each one logs,
     * updates service state and then forwards to the current external listener, so external
     * listeners can change at any time without touching the player.
     */
    IMediaPlayer.OnPreparedListener mPreparedListener = new IMediaPlayer.OnPreparedListener() {
        public void onPrepared(IMediaPlayer mp) {
            ULog.out("IMediaPlayer.onPrepared");
            // Set before forwarding, so the outer listener already sees the service as prepared.
            isPrepared = true;
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(mp);
            }
        }
    };

    IMediaPlayer.OnVideoSizeChangedListener mSizeChangedListener =
            new IMediaPlayer.OnVideoSizeChangedListener() {
                public void onVideoSizeChanged(IMediaPlayer mp, int width, int height,
                                               int sar_num, int sar_den) {
                    ULog.out("IMediaPlayer.onVideoSizeChanged");
                    // Stored in the static playing_info so the last known size can be read without
                    // registering a listener.
                    playing_info.vw = width;
                    playing_info.vh = height;
                    if (onVideoSizeChangedListener != null) {
                        onVideoSizeChangedListener.onVideoSizeChanged(mp, width, height, sar_num, sar_den);
                    }
                }
            };

    private IMediaPlayer.OnCompletionListener mCompletionListener = new IMediaPlayer.OnCompletionListener() {
        public void onCompletion(IMediaPlayer mp) {
            ULog.out("IMediaPlayer.onCompletion");
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(mp);
            }

            // Both completion listeners fire, the main one first and then the float one.
            if (onCompletionListener_float != null) {
                onCompletionListener_float.onCompletion(mp);
            }
        }
    };

    private IMediaPlayer.OnInfoListener mInfoListener =
            new IMediaPlayer.OnInfoListener() {
                public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                    ULog.out("IMediaPlayer.onInfo:" + what + "---" + extra);
                    if (onInfoListener != null) {
                        onInfoListener.onInfo(mp, what, extra);
                    }
                    if (onInfoListener_float != null) {
                        onInfoListener_float.onInfo(mp, what, extra);
                    }
                    // Returns false whatever the outer listeners return; their results are
                    // ignored.
                    return false;
                }
            };

    private IMediaPlayer.OnErrorListener mErrorListener =
            new IMediaPlayer.OnErrorListener() {
                public boolean onError(IMediaPlayer mp, int framework_err, int impl_err) {
                    ULog.out("IMediaPlayer.onError:" + framework_err + "---" + impl_err);
                    if (onErrorListener != null) {
                        onErrorListener.onError(mp, framework_err, impl_err);
                    }

                    // Sent even when no error listener is set, so receivers elsewhere can react to
                    // errors without holding a listener.
                    sendBroadcast(new Intent("ijk_videoview_error"));
                    return false;
                }
            };

    private IMediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener =
            new IMediaPlayer.OnBufferingUpdateListener() {
                public void onBufferingUpdate(IMediaPlayer mp, int percent) {
                    if (onBufferingUpdateListener != null) {
                        onBufferingUpdateListener.onBufferingUpdate(mp, percent);
                    }
                }
            };

    private IMediaPlayer.OnSeekCompleteListener mSeekCompleteListener =
            new IMediaPlayer.OnSeekCompleteListener() {
                public void onSeekComplete(IMediaPlayer mp) {
                    ULog.out("IMediaPlayer.onSeekComplete");
                    if (onSeekCompleteListener != null) {
                        onSeekCompleteListener.onSeekComplete(mp);
                    }
                }
            };

    private IMediaPlayer.OnTimedTextListener mOnTimedTextListener =
            new IMediaPlayer.OnTimedTextListener() {
                public void onTimedText(IMediaPlayer mp, IjkTimedText text) {
                    ULog.out("IMediaPlayer.onTimedText");
                    if (onTimedTextListener != null) {
                        onTimedTextListener.onTimedText(mp, text);
                    }
                }
            };


    /**
     * Android creates services through a public no-argument constructor.
     */
    public MediaPlayerService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // From this point getInstance returns this service.
        sInst = new WeakReference<>(this);
        mBroadcastReceiver = new Receiver();
        IntentFilter broadcastFilter = new IntentFilter();
        broadcastFilter.addAction("ijk_videoview_pause");
        broadcastFilter.addAction("ijk_videoview_play");
        // Pause and play requests arrive as plain string actions, which Receiver handles.
        registerReceiver(mBroadcastReceiver, broadcastFilter);

        // Audio focus is requested once when the service is created, not for each playback.
        initAudioFocusListener();
        // The PhoneStateListener path is set up only below Android Q, while the PHONE_STATE
        // receiver is registered on every version, so on older devices each call state is handled
        // twice. That is harmless: the second audioFocusPause finds the player already paused, and
        // the second audioFocusStart finds the flag already cleared.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            initPhoneCallingListener();
        }
        registerPhoneStatReceiver();
        registSongControlReciever();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // If any step throws, cleanup stops at that step and the exception is not reported, so the
        // order of steps decides what still runs.
        try {
            sInst = null;
            // Drops the reference without calling release; releasing the player is done by
            // mediaRelease.
            sMediaPlayer = null;
            onCompletionListener = null;
            onPreparedListener = null;
            onErrorListener = null;
            onInfoListener = null;
            onVideoSizeChangedListener = null;
            onBufferingUpdateListener = null;
            onSeekCompleteListener = null;
            onTimedTextListener = null;
            onCompletionListener_float = null;
            onInfoListener_float = null;
            if (mBroadcastReceiver != null) {
                unregisterReceiver(mBroadcastReceiver);
            }
            //退出电话状态的监控
            if (mPhoneStatReceiver != null && mPhoneStateListener != null) {
                // This check depends on mPhoneStatReceiver still being set, so it must run before
                // unregisterPhoneStatReceiver sets it to null; the listener is non-null only below
                // Q.
                TelephonyManager telephonyManager =
                        (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
                mPhoneStateListener = null;
            }
            unregisterPhoneStatReceiver();
            unRegistSongControlReciever();
            // Gives back the focus requested in initAudioFocusListener.
            audioManager.abandonAudioFocus(myOnAudioFocusChangeListener);
            destoryClimaxTimer();
            ULog.d(TAG, "onDestroy");
        } catch (Exception ignored) {
        }
    }

    /**
     * Stops the climax timer even when no player is set. The player is stopped and released on a
     * background AsyncTask, so this call returns at once. The surface holder and prepared flag are
     * cleared only when a player existed, while the helper, snapshot and URI are handled every
     * time.
     */
    public void mediaRelease() {
        destoryClimaxTimer();
        if (sMediaPlayer != null) {
            // The task holds its own reference, so setting the field to null right after does not
            // affect the release.
            new ReleaseMediaPlayerTask(sMediaPlayer).execute();
            sMediaPlayer = null;
            mSurfaceHolder = null;
            isPrepared = false;
        }
        if (mIjkMediaPlayerHelper != null) {
            mIjkMediaPlayerHelper.processOnPlayerRelease();
        }
        clearSnapshot();
        mVideoURI = null;

    }

    public static void setSnapshot(Bitmap bitmap, String url) {
        clearSnapshot();
        playing_info.url = url;
    }

    private static void clearSnapshot() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new MediaBinder, all pointing at this same service, so in-process
        // clients call getService and use the service directly.
        return new MediaBinder();
    }

    public class MediaBinder extends Binder {
        public MediaPlayerService getService() {
            return MediaPlayerService.this;
        }
    }


    /**
     * The player currently under control; null until setMediaPlayer is called, and again after
     * mediaRelease or onDestroy.
     */
    private IMediaPlayer sMediaPlayer;
    /**
     * seekToClimax and needPlayWhole are only stored here for callers to query; resetClimax clears
     * both.
     */
    private boolean seekToClimax = false;
    private boolean needPlayWhole = false;

    /**
     * Installing a different player first releases the old one through mediaRelease, which also
     * clears mVideoURI and the surface holder, so values set before this call are lost. Passing
     * the same player skips the release and just reattaches the wrappers; passing null releases
     * the old player and leaves none. The climax timer is restarted on every call, including with
     * null.
     */
    public void setMediaPlayer(IMediaPlayer player) {
        if (sMediaPlayer != null && sMediaPlayer != player) {
            mediaRelease();
        }
        sMediaPlayer = player;
        if (player != null) {
            player.setOnPreparedListener(mPreparedListener);
            player.setOnVideoSizeChangedListener(mSizeChangedListener);
            player.setOnCompletionListener(mCompletionListener);
            player.setOnErrorListener(mErrorListener);
            player.setOnInfoListener(mInfoListener);
            player.setOnBufferingUpdateListener(mBufferingUpdateListener);
            player.setOnSeekCompleteListener(mSeekCompleteListener);
            player.setOnTimedTextListener(mOnTimedTextListener);
        }
        startClimaxTimer();
    }

    Timer timer;
    /**
     * Cancels any old timer first, so only one runs. The task fires immediately and then every
     * 1000 ms, reading climaxScheduleRun on each tick, so a runnable set later is picked up.
     */
    private void startClimaxTimer() {
        destoryClimaxTimer();
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                if (climaxScheduleRun != null) climaxScheduleRun.run();
            }
        };
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * With no timer it only leaves timer null, so it can be called from mediaRelease, onDestroy
     * and startClimaxTimer without checks.
     */
    private void destoryClimaxTimer(){
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
    }


    public void setClimaxScheduleRun(Runnable r) {
        this.climaxScheduleRun = r;
    }

    public void resetClimax() {
        seekToClimax = false;
        needPlayWhole = false;
    }

    public boolean hasSeekToClimax() {
        return seekToClimax;
    }

    public void setSeekToClimax(boolean seek) {
        seekToClimax = seek;
    }

    public IMediaPlayer getMediaPlayer() {
        return sMediaPlayer;
    }

    private SongControllerListener mSongListener;
    private BroadcastReceiver mSongControlReciever;

    private void registSongControlReciever() {
        // Returns early once registered, so a second call does not register a duplicate receiver.
        if (mSongControlReciever != null) return;

        mSongControlReciever = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                ULog.out("playlist.service.onReceive:" + intent.getAction());

                // Only the two actions in the filter are handled, each forwarded to mSongListener
                // if one is set.
                switch (intent.getAction()) {
                    case "BROADCAST_PLAY_CONTROL_SONG_PREVIOUS":
                        if (mSongListener != null)
                            mSongListener.previousSong();
                        break;
                    case "BROADCAST_PLAY_CONTROL_SONG_NEXT":
                        if (mSongListener != null)
                            mSongListener.nextSong(intent.getBooleanExtra("errorSkip",false));
                        break;
                }

            }

        };

        ULog.out("song_control.registSongControlReciever:" + this.hashCode());
        IntentFilter itfilter = new IntentFilter();
        itfilter.addAction("BROADCAST_PLAY_CONTROL_SONG_PREVIOUS");
        itfilter.addAction("BROADCAST_PLAY_CONTROL_SONG_NEXT");
        registerReceiver(mSongControlReciever, itfilter);

    }

    private void unRegistSongControlReciever() {
        ULog.out("song_control.unregisterReceiver:" + this.hashCode());
        if (mSongControlReciever != null)
            unregisterReceiver(mSongControlReciever);
    }

    public SongControllerListener getSongListener() {
        return mSongListener;
    }

    public void setSongListener(SongControllerListener listener) {
        this.mSongListener = listener;
    }

    /**
     * Acts only when a player exists and is not already playing, so repeated calls do not notify
     * again. Starting here also pauses any live room and closes a floating room. Exceptions from
     * the player are printed and swallowed.
     */
    public void start() {
        try {
            if (sMediaPlayer != null && !sMediaPlayer.isPlaying()) {
                sMediaPlayer.start();
                if (onIjkVideoViewStatusListener != null) {
                    onIjkVideoViewStatusListener.playing();
                }
                LiveRoomShareObject.pauseRoomIfNeeded();
                RoomFloatManager.closeFloatIngRoom();
            }
            clearSnapshot();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Counterpart of start: it acts only while playing and does not touch isAudioFocusPause.
     */
    public void pause() {
        try {
            if (sMediaPlayer != null && sMediaPlayer.isPlaying()) {
                sMediaPlayer.pause();
                if (onIjkVideoViewStatusListener != null) {
                    onIjkVideoViewStatusListener.pause();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public boolean isNeedPlayWhole() {
        return needPlayWhole;
    }

    public void setNeedPlayWhole(boolean playWhole) {
        needPlayWhole = playWhole;
    }

    public boolean isPlaying() {
        return sMediaPlayer != null && sMediaPlayer.isPlaying();
    }

    /**
     * True whenever the current player's data source equals fcid, whether it is playing or paused.
     */
    public boolean isPlaying(String fcid) {
        return sMediaPlayer != null && TextUtils.equals(fcid, sMediaPlayer.getDataSource());
    }

    private AudioManager audioManager;
    private MyOnAudioFocusChangeListener myOnAudioFocusChangeListener;
    private PhoneStateListener mPhoneStateListener;
    /**
     * Public, and set to null on unregister; onDestroy reads it to decide whether to stop the
     * phone listener.
     */
    public PhoneStatReceiver mPhoneStatReceiver;
    /**
     * Marks playback that audioFocusPause stopped, so audioFocusStart resumes only that playback.
     */
    private boolean isAudioFocusPause = false;

    /**
     * Ringing pauses through audioFocusPause and idle resumes through audioFocusStart, while
     * off-hook is ignored. A call that rings, is answered and then ends therefore pauses at
     * ringing and resumes only at idle.
     */
    protected void initPhoneCallingListener() {
        mPhoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                super.onCallStateChanged(state, incomingNumber);
                ULog.d(TAG, "init Phone Calling getCallState: " + state);
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE: // 空闲
                        audioFocusStart();
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK: // 接通

                        break;
                    case TelephonyManager.CALL_STATE_RINGING: // 响铃
                        audioFocusPause();
                        break;
                }
            }

        };

        //开启电话状态的监控
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * The null check means repeated calls register only once; unregisterPhoneStatReceiver sets the
     * field to null, so it can be registered again later.
     */
    public void registerPhoneStatReceiver() {
            if (mPhoneStatReceiver == null) {
                mPhoneStatReceiver = new PhoneStatReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.intent.action.PHONE_STATE");
                // Integer.MAX_VALUE, the largest int, used as the filter priority.
                filter.setPriority(2147483647);
                registerReceiver(mPhoneStatReceiver, filter);
            }
    }

    /**
     * A transient loss pauses and a gain resumes; a permanent loss only logs, so playback
     * continues, and any other change, such as a ducking request, is ignored.
     */
    private class MyOnAudioFocusChangeListener implements AudioManager.OnAudioFocusChangeListener {
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                ULog.d(TAG, "暂时失去AudioFocus，可以很快再次获取AudioFocus，");
                audioFocusPause();
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                ULog.d(TAG, "获取了AudioFocus");
                audioFocusStart();
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                ULog.d(TAG, "会长时间的失去AudioFoucs");
            }
        }
    }

    private void initAudioFocusListener() {
        audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        myOnAudioFocusChangeListener = new MyOnAudioFocusChangeListener();
        // Requested for STREAM_MUSIC with full gain; the result is only logged, so setup continues
        // even when the request is refused.
        int result = audioManager.requestAudioFocus(myOnAudioFocusChangeListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            ULog.d(TAG, "requestAudioFocus successfully.");
        } else {
            ULog.d(TAG, "requestAudioFocus failed.");
        }
    }

    /**
     * Example: a call rings during playback, so the flag is set and the player pauses. If the user
     * had already paused, isPlaying is false, the flag stays false, and the later idle state does
     * not start playback.
     */
    private void audioFocusPause() {
        if (sMediaPlayer != null && sMediaPlayer.isPlaying()) {
            isAudioFocusPause = true;
            sMediaPlayer.pause();
            if (onIjkVideoViewStatusListener != null) {
                onIjkVideoViewStatusListener.pause();
            }
        }
    }

    /**
     * Calls start before clearing the flag; start checks the player itself, so with no player only
     * the flag is cleared.
     */
    private void audioFocusStart() {
        if (isAudioFocusPause) {
            start();
            isAudioFocusPause = false;
        }
    }

    /** 关闭读取电话状态广播 */

    public void unregisterPhoneStatReceiver() {
            if (mPhoneStatReceiver != null) {
                unregisterReceiver(mPhoneStatReceiver);
                mPhoneStatReceiver = null;
            }
    }

    /**
     * Reads the current call state from TelephonyManager rather than from intent extras, and maps
     * it the same way as the pre-Q listener.
     */
    public class PhoneStatReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ULog.d(TAG, "tm.getCallState() = " + tm.getCallState());
            switch (tm.getCallState()) {
                case TelephonyManager.CALL_STATE_IDLE:
                    audioFocusStart();
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    audioFocusPause();
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * For pause, when the player is prepared or absent the request goes through pause(), which
     * requires isPlaying. Before preparation the player is paused directly and the status listener
     * told, with no isPlaying check, so the request applies even while the player does not yet
     * report playing.
     */
    public class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ijk_videoview_pause".equals(intent.getAction())) {
                if (isPrepared || sMediaPlayer == null) {
                    pause();
                } else {
                    sMediaPlayer.pause();
                    if (onIjkVideoViewStatusListener != null) {
                        onIjkVideoViewStatusListener.pause();
                    }
                }
            }
            if ("ijk_videoview_play".equals(intent.getAction())) {
                start();
            }
        }

    }

    /**
     * 播放计数器
     */
    private TimerObject imgtxt_counter;

    private String counter_id;

    /**
     * -1 means no counter exists; otherwise it is the TimerObject's progress measured against
     * 30000, the same span used by setCounterProgress and onTimer.
     */
    public int getCounterProgress() {
        if (imgtxt_counter == null) {
            return -1;
        }
        return imgtxt_counter.getProgress(30000);
    }

    /**
     * Does nothing when there is no counter.
     */
    public void setCounterProgress(int progress) {
        if (imgtxt_counter == null)
            return;

        imgtxt_counter.setProgress(progress, 30000);
    }

    /**
     * True only when id matches the current counter_id and the counter is running.
     */
    public boolean isCounting(String id) {
        return TextUtils.equals(id, counter_id) && isCounting();
    }

    public boolean isCounting() {
        return imgtxt_counter != null && imgtxt_counter.isCounting();
    }

    /**
     * Creates the counter on first use. With an existing counter, an id equal to counter_id
     * returns without starting, which includes a null id when counter_id is null. A non-null id
     * becomes the new counter_id and resets the count before start; a null id with an existing
     * counter of another id restarts it and keeps the old id.
     */
    public void startCounter(String id) {
        if (imgtxt_counter == null) {
            imgtxt_counter = new TimerObject(1000) {
                @Override
                public void run() {
                    // After removeCounter or a replacement, the old object may still be run; this
                    // check removes it from the application handler and stops it from doing
                    // anything further.
                    if (imgtxt_counter != this) {
                        KShareApplication.getInstance().getHandler().removeCallbacks(this);
                        return;
                    }
                    super.run();
                }
                @Override
                public void onTimer() {
                    // On each tick, checks whether progress has reached 100. If the current song
                    // is still the one being counted, it either resets when the activity will not
                    // go next, or removes the counter and calls the completion wrapper directly,
                    // so both completion listeners react as if the track had ended. If the song
                    // has changed, the counter is just removed.
                    if (getProgress(30000) >= 100) {
                        Song song = PlayListContorller.getInstance().getCurrPlaySong();
                        if (song != null && TextUtils.equals(song.fcid, counter_id)) {
                            PlayerListFragmentActivity a = PlayerListFragmentActivity.get();
                            if (a != null && !a.canGotoNext()) {
                                // not auto next
                                ULog.d(LiveRoomManager.TAG, "reset auto next: " + counter_id);
                                reset();
                            } else {
                                // auto next
                                ULog.d(LiveRoomManager.TAG, "auto next: " + counter_id);
                                removeCounter();
                                // Passes sMediaPlayer as it is, which is null if no player is set.
                                mCompletionListener.onCompletion(sMediaPlayer);
                            }
                        } else {
                            ULog.d(LiveRoomManager.TAG, "skip auto next: " + counter_id);
                            removeCounter();
                        }
                    }
                }
            };
        } else if (TextUtils.equals(counter_id, id)) {
            // same counter
            return;
        }

        if (id != null) {
            ULog.d(LiveRoomManager.TAG, "start counter: " + id);
            counter_id = id;
            imgtxt_counter.reset();
        }

        imgtxt_counter.start();
    }

    /**
     * Stops ticking but keeps the counter and its id, so a later startCounter with the same id
     * returns early and does not restart it.
     */
    public void stopCounter() {
        if (imgtxt_counter == null)
            return;

        imgtxt_counter.stop();
    }

    /**
     * Drops both the counter and its id, so the next startCounter builds a new TimerObject.
     */
    public void removeCounter() {
        if (counter_id != null) {
            ULog.d(LiveRoomManager.TAG, "remove counter: " + counter_id);
        }

        counter_id = null;
        if (imgtxt_counter != null) {
            imgtxt_counter.stop();
            imgtxt_counter = null;
        }
    }

    /**
     * Stops and releases off the calling thread, holding its own reference to the player.
     */
    private class ReleaseMediaPlayerTask extends AsyncTask<Void, Void, Void> {
        private IMediaPlayer releaseMediaPlayer = null;

        public ReleaseMediaPlayerTask(IMediaPlayer mp) {
            releaseMediaPlayer = mp;
        }

        protected Void doInBackground(Void... params) {
            long startTime = System.currentTimeMillis();
            if (releaseMediaPlayer != null) {
                // The surface is detached before stop and release. Exceptions from stop or release
                // are swallowed.
                releaseMediaPlayer.setDisplay(null);
                try {
                    if (releaseMediaPlayer.isPlaying()) {
                        releaseMediaPlayer.stop();
                    }
                    releaseMediaPlayer.release();
                } catch (Exception ex) {
                }
                releaseMediaPlayer = null;
            }
            // Logs the elapsed milliseconds for the whole release, including when there was no
            // player.
            ULog.d("EntryLog", "release media player task " + (System.currentTimeMillis() - startTime) + "ms");
            return null;
        }
    }

    /**
     * Implemented by whoever calls setSongListener; the song-control receiver calls it for
     * previous and next broadcasts, taking errorSkip from the intent extra.
     */
    public interface SongControllerListener {


        void previousSong();

        void nextSong(boolean errorSkip);
    }

}
