/*
 * Drives a Cocos-based theme renderer, wrapped by MyGameDelegate, that previews and records a song
 * with a visual theme, and reports its progress to the UI as EventBus UIEvents of type 15.
 * playTheme hops to the main thread, and doPlay stores the request in pending_play_info and tears
 * down the previous delegate. Once teardown finishes, doPlay fetches the theme config from the
 * network, or from the locally saved copy on failure. getThemeConfig then builds a
 * GameDelegate.Config, registers script listeners and creates and starts the delegate. Script
 * replies arrive as "COCOS_FROM_JS" and either run a queued TaskRun from mTaskRuns, keyed by
 * request id and filled by checkDefault, which calls startPlay, or trigger checkDefault and are
 * forwarded to the UI. record, seekTo and sendToTarget talk to the running script through
 * JsbBridgeWrapper and share pending_play_info, playingTheme and delayedTime.
 */
package cn.symetix.gallavia.record.realtime.theme;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.notchtools.helper.ThreadUtils;
import cn.symetix.gallavia.room.agora.event.UIEvent;
import cn.symetix.gallavia.utils.FileUtils;

import com.gallavia.douyin.utils.CommonUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cocos.lib.CanvasRenderingContext2DImpl;
import com.cocos.lib.CocosAudioFocusManager;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.GameDelegate;
import com.cocos.lib.GlobalObject;
import com.cocos.lib.JsbBridgeWrapper;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.object.RecordBitrate;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.ULog;
import com.garretra.songstudio.BaseSongStudio;
import com.garretra.songstudio.LocalVideoSongStudio;
import com.garretra.songstudio.SongStudio;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public class ThemeManager {
    /**
     * Reuses ThemeResDownload's tag so log lines from downloading and playing themes can be
     * filtered together.
     */
    public static final String TAG = ThemeResDownload.TAG;
    public static final String ADD_VIDEO_THEME_ID = "ADD_VIDEO_THEME_ID";
    /**
     * Lazily created singleton returned by get().
     */
    private static ThemeManager sInst;

    /**
     * Last lifecycle state recorded by MyGameDelegate callbacks, one of the STATE_* values, or -1
     * before the first onCreate. onDestory only acts when this is STATE_PAUSED.
     */
    private int mCurrentState = -1;

    /**
     * Set by pausePlay, cleared by resumePlay and by getThemeConfig before a new delegate is
     * created, and set to true again inside MyGameDelegate.destroy.
     */
    private boolean paused = false;

    public ThemeManager() {
        // Field initializers run before the constructor body, so game_dele is already constructed
        // here and its thread is started once for the singleton's lifetime.
        game_dele.startThread();
    }

    public boolean isPaused() {
        return paused;
    }

    /** Pauses the theme playing (the make screen goes to the background or its preview pauses). */
    public void pausePlay() {
        // The flag is updated even when no delegate exists, so isPaused reports the requested
        // state rather than the renderer's state.
        paused = true;
        if (isCreated()) {
            game_dele.onPause();
        }
    }

    public void resumePlay() {
        paused = false;
        if (isCreated()) {
            game_dele.onResume();
        }
    }

    public final static int STATE_CREATED = 0;
    public final static int STATE_RESUMED = 1;
    public final static int STATE_PAUSED = 2;
    public final static int STATE_STOPED = 3;
    public final static int STATE_DESTORYED = 4;

    /**
     * Instance used by the UI; handleThemeScriptStartRunning also goes through it to read the
     * current play info.
     */
    public static ThemeManager get() {
        if (sInst == null) {
            sInst = new ThemeManager();
        }
        return sInst;
    }

    /**
     * Request most recently accepted by doPlay. It stays set after a stop and is read by record,
     * SeekTask, the start/end/cut time helpers and sendToTarget.
     */
    PlayThemeInfo pending_play_info;

    /**
     * Host player the manager queries for playback position, song studio, video path and lyric
     * path while building the config and starting playback.
     */
    public interface IPlayCallBack {
        /**
         * play preview
         */
        void previewPlay();

        void seekToMills(long posMills);

        long getCurrentPlaybackTime();

        long getDuration();

        boolean isPlaying();

        boolean isPause();

        boolean hasVideo(ThemeResPackage themeResPackage);

        boolean isVideoOriginSong();

        boolean isRecordLyric(ThemeResPackage themeResPackage);

        BaseSongStudio getSongStudio();

        String getVideoPath();

        String lyricPath(String lyrcPath);

        boolean isFinshed();
    }

    public boolean isCreated() {
        // MyGameDelegate.isCreated also returns false while an asynchronous teardown is running,
        // so callers skip native calls during destroy.
        return game_dele != null && game_dele.isCreated();
    }

    private final MyGameDelegate game_dele = new MyGameDelegate();

    /**
     * Starts offline rendering of the playing theme to dst_path, replacing the preview listeners
     * with record listeners that turn script events into UIEvent progress posts.
     */
    public void record(String dst_path, RecordBitrate.VideoInfo info, boolean ignoreTheme) {
        if (!isCreated()) {
            return;
        }
        // For a default or PPT theme, unless ignoreTheme is set, nothing is recorded and the same
        // "101" value that the record-finished handler posts is sent at once.
        if (playingTheme != null && playingTheme.isDefaultOrPPT() &&
                ignoreTheme == false) {
            UIEvent event = new UIEvent(15);
            event.sub_type = 1001;
            event.data = "101";
            event.obj = playingTheme;
            EventBus.getDefault().post(event);
            return;
        }
        // Clears the preview listeners registered in getThemeConfig, including the
        // seek-on-progress one, so only the three record listeners below receive script events.
        JsbBridgeWrapper.getInstance().removeAllListeners();
        // -1 marks that no progress callback has arrived yet for this recording.
        last_record_progress = -1;
        JsbBridgeWrapper.getInstance().addScriptEventListener("record-on-progress", new JsbBridgeWrapper.OnScriptEventListener() {
            @Override
            public void onScriptEvent(String data) {
                if (data == null) {
                    return;
                }
                ULog.d(TAG, "last_record_progress : " + last_record_progress);
                // The first progress callback is not parsed; it posts sub_type 1003 and moves the
                // counter to 0 so later callbacks report percentages.
                if (last_record_progress < 0) {
                    UIEvent event = new UIEvent(15);
                    event.sub_type = 1003;
                    EventBus.getDefault().post(event);
                    last_record_progress = 0;
                    return;
                }
                try {
                    JSONObject json = JSON.parseObject(data);
                    // current, start and end are in milliseconds; for example current 15000, start
                    // 0, end 60000 gives 15000*100/60000 = 25 percent.
                    int progress = (int) ((float) (json.getFloat("current"))); // ms
                    int startTime = json.getInteger("start");
                    int endTime = json.getInteger("end");
                    progress = progress * 100 / (endTime - startTime); // %
                    // Clamps the percentage to 0..100, so a current before start or past end still
                    // reports a bounded value.
                    if (progress < 0) {
                        progress = 0;
                    } else if (progress > 100) {
                        progress = 100;
                    }
                    // Repeated percentages are dropped so the UI gets one event per distinct
                    // value.
                    if (last_record_progress == progress) {
                        return;
                    }
                    last_record_progress = progress;
                    UIEvent event = new UIEvent(15);
                    event.sub_type = 1001;
                    event.data = String.valueOf(progress);
                    event.obj = playingTheme;
                    ULog.d(TAG, "record progress: " + progress + "  ");
                    EventBus.getDefault().post(event);
                } catch (Throwable t) {
                }
            }
        });
        JsbBridgeWrapper.getInstance().addScriptEventListener("record-finished", new JsbBridgeWrapper.OnScriptEventListener() {
            @Override
            public void onScriptEvent(String data) {
                // Removing listeners here stops any late progress events from posting after
                // completion.
                JsbBridgeWrapper.getInstance().removeAllListeners();
                // Waits 500 ms on the application's main handler before stopping and destroying
                // the delegate and posting the final "101" value.
                KShareApplication.getInstance().getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        game_dele.onStop();
                        game_dele.onDestroy();
                        UIEvent event = new UIEvent(15);
                        event.sub_type = 1001;
                        event.data = "101";
                        event.obj = playingTheme;
                        ULog.d(TAG, "progress: " + 101);
                        EventBus.getDefault().post(event);
                    }
                }, 500);
            }
        });
        JsbBridgeWrapper.getInstance().addScriptEventListener("record-failed", new JsbBridgeWrapper.OnScriptEventListener() {
            @Override
            public void onScriptEvent(String data) {
                try {
                    UIEvent event = new UIEvent(15);
                    event.sub_type = 1001;
                    // Failure is reported through the same sub_type 1001 channel, with
                    // Integer.MIN_VALUE as the data.
                    event.data = String.valueOf(Integer.MIN_VALUE);
                    event.obj = playingTheme;
                    EventBus.getDefault().post(event);
                } catch (Throwable t) {
                    ULog.e(TAG, "record-failed: ", t);
                }
            }
        });
        // onResume is a no-op when canCallNative is false, for example while a teardown is in
        // progress.
        game_dele.onResume();
        if (info == null || info.valid() == false) {
            // A missing or invalid VideoInfo falls back to the "full" bitrate preset.
            info = RecordBitrate.get().getBitrate("full");
        }
        // Local value, separate from the delayedTime field. It converts the theme's start offset
        // to seconds; for example 2500 ms gives 2.5, and anything under 10 ms is treated as 0.
        long delayedTime = pending_play_info == null ? 0 : pending_play_info.start_time;
        float delayedSPC = delayedTime / (float) 1000;
        if (delayedSPC < 0.01f) {
            delayedSPC = 0f;
        }
        int interval = info.key_i_frame_time_interval;
        // A non-positive key-frame interval defaults to 5.
        if (interval <= 0) {
            interval = 5;
        }
        game_dele.record(dst_path, delayedSPC, info.width, info.height, info.bitrate, info.fps, interval);
    }

    /**
     * Mic-begin delay of the song studio in ms, captured in getThemeConfig and subtracted from
     * player seek positions in seekTo.
     */
    private long delayedTime = 0;

    /**
     * Converts a player position to a theme position and schedules it on the main handler. For
     * example, seek 8000 with delayedTime 3000 sends 5000; seek 2000 with the same delay gives a
     * negative difference, which is clamped to 0.
     */
    public void seekTo(long videoPlaySeekMSPos, long currDuration) {
        long diffValue = videoPlaySeekMSPos - delayedTime;
        long audioPlayRealSeekMSPos = diffValue >= 0 ? diffValue : 0;
        // Cancels a not-yet-run seek so that rapid seeks collapse into the last one, since one
        // SeekTask instance is reused.
        KShareApplication.getInstance().getHandler().removeCallbacks(seek_task);
        seek_task.pos = audioPlayRealSeekMSPos;
        KShareApplication.getInstance().getHandler().post(seek_task);

        ULog.d(TAG, "******发送主题Seek" + "  out time:" + videoPlaySeekMSPos + "  delayedTime:" + delayedTime + "  audio realtime:" + audioPlayRealSeekMSPos + "  diffValue=" + diffValue);
    }

    /**
     * Last reported record percentage; -1 until the first record-on-progress event.
     */
    int last_record_progress = -1;

    /**
     * Single reusable runnable whose pos is overwritten by each seekTo; it forwards the position
     * to the script as a "seek" event.
     */
    private class SeekTask implements Runnable {
        long pos = -1;
        /**
         * Set on startPlay's worker thread and consumed by the preview record-on-progress listener
         * to re-seek the player once.
         */
        boolean is_start_play_need_seek;

        @Override
        public void run() {
            // Removes any extra queued copies of this task so one run handles the latest pos.
            KShareApplication.getInstance().getHandler().removeCallbacks(this);
            if (game_dele == null) {
                return;
            }
            if (!game_dele.isCreated()) {
                return;
            }
            if (!isCreated()) {
                return;
            }
            if (playingTheme == null) {
                return;
            }
            // Adds the theme's start offset back. For example, pos 5000 and start_time 2000 give
            // 7.0 seconds, sent as "7.00".
            long start_time = pending_play_info == null ? 0 : pending_play_info.start_time;
            float video_play_real_pos = (pos + start_time) / (float) 1000;// 实时合成时，视频开始播放时间
            ULog.d(TAG, "pending_play_info.start_time:" + start_time);
            ULog.d(TAG, "******接收主题Seek" + " inner  time:" + pos + "   video raaltime:" + video_play_real_pos);
            // Locale.US keeps '.' as the decimal separator whatever the device locale.
            String video_play_real_pos_format_value = String.format(Locale.US, "%.2f", video_play_real_pos);
            //发送事件
            JsbBridgeWrapper.getInstance().dispatchEventToScript("seek", video_play_real_pos_format_value);
        }
    }

    private final SeekTask seek_task = new SeekTask();

    /**
     * Delegate subclass that skips lifecycle calls once the native handle is gone or destroy has
     * begun, and records each transition in mCurrentState.
     */
    private class MyGameDelegate extends GameDelegate {

        @Override
        public boolean isCreated() {
            // During destroy the base delegate may still report created; this makes isCreated
            // false for that window.
            if (mInDestroying) {
                return false;
            }
            return super.isCreated();
        }

        @Override
        public void onCreate(Activity activity, FrameLayout container, String args, Config cfg, Bundle savedInstanceState) {
            super.onCreate(activity, container, args, cfg, savedInstanceState);
            mCurrentState = STATE_CREATED;
            ULog.d(TAG, " onCreate... ");
        }

        /**
         * Lifecycle calls that reach native code are allowed only with a live native handle and no
         * teardown running.
         */
        private boolean canCallNative() {
            return mInDestroying == false && mNativeHandle != 0;
        }

        @Override
        protected void onOutputFormatChanged(MediaCodec encoder, MediaFormat format) {
            super.onOutputFormatChanged(encoder, format);
        }

        @Override
        public void onResume() {
            if (!canCallNative()) {
                return;
            }
            super.onResume();
            mCurrentState = STATE_RESUMED;
            ULog.d(TAG, " onResume... ");
        }

        @Override
        public void onStart() {
            if (!canCallNative()) {
                return;
            }
            super.onStart();
            ULog.d(TAG, "onStart...  ");
        }

        @Override
        public void onPause() {
            if (!canCallNative()) {
                return;
            }
            super.onPause();
            mCurrentState = STATE_PAUSED;
            ULog.d(TAG, " onPause... ");
        }

        @Override
        public void onStop() {
            if (!canCallNative()) {
                return;
            }
            super.onStop();
            mCurrentState = STATE_STOPED;
            ULog.d(TAG, " onStop... isCreate:" + this.isCreated());
        }

        @Override
        public void onDestroy() {
            // Unlike the other lifecycle methods, this calls super without the canCallNative
            // guard, and the state becomes STATE_DESTORYED either way.
            super.onDestroy();
            mCurrentState = STATE_DESTORYED;
            ULog.d(TAG, " onDestroy...  isCreate:" + this.isCreated());
        }

        /**
         * Asynchronous teardown. If nothing was created, cb runs at once; if a teardown is already
         * running, this call returns without running cb; otherwise cb runs only after the native
         * side is destroyed and unloaded.
         */
        @Override
        public void destroy(Runnable cb) {
            if (mCreated == false || mInDestroying == true) {
                if (cb != null && mInDestroying == false) {
                    cb.run();
                }

                return;
            }
            if (mActivity == null) {
                return;
            }
            // Set before any teardown step so isCreated and canCallNative report false for the
            // whole asynchronous sequence.
            mInDestroying = true;
            // The handle is captured because the native destroy and unload run later on other
            // threads.
            final long handle = mNativeHandle;
            if(null != mRootLayout && null != mSurfaceView){
                try {
                    mRootLayout.removeView(mSurfaceView);
                } catch(Throwable e) {
                }
            }
            if (mCurSurfaceHolder != null) {
                onSurfaceDestroyedNative(mNativeHandle);
                mCurSurfaceHolder = null;
            }
            if (mActivity != null && mSurfaceView != null) {
                mSurfaceView.getHolder().removeCallback(this);
            }
            mCreated = false;
            // Writes the outer ThemeManager's paused flag, so a destroyed renderer reads as
            // paused.
            paused = true;
            destroyEncoder();
            CanvasRenderingContext2DImpl.destroy();
            // Ordered teardown: destroyNative runs on the delegate's handler, then
            // unloadNativeCode and GlobalObject.destroy run on the UI thread. Only after that are
            // the destroying flag cleared and cb run, which lets doPlay's callback create a fresh
            // delegate.
            mHandler.post(() -> {
                try {
                    destroyNative(handle);
                } catch (Throwable t) {
                }
                mActivity.runOnUiThread(() -> {
                    try {
                        unloadNativeCode(handle);
                    } catch (Throwable t) {
                    }
                    GlobalObject.destroy();
                    // Cleared before cb so that the onCreate in doPlay's callback sees a delegate
                    // that is not destroying.
                    mInDestroying = false;
                    if (cb != null) {
                        cb.run();
                    }
                    afterDestroy();

                });
            });
            // The battery and audio focus receivers are unregistered synchronously, before the
            // posted native teardown runs.
            if(mActivity != null)
            {
                Log.d(TAG,"unregisterbattery:" + mActivity.getClass().getSimpleName());
                CocosHelper.unregisterBatteryLevelReceiver(mActivity);
                CocosAudioFocusManager.unregisterAudioFocusListener(mActivity);
            }
        }


        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            if (!canCallNative()) {
                return;
            }
            super.onConfigurationChanged(newConfig);
        }

        @Override
        public void onTrimMemory(int level) {
            if (!canCallNative()) {
                return;
            }
            super.onTrimMemory(level);
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            if (!canCallNative()) {
                return;
            }
            super.onWindowFocusChanged(hasFocus);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            super.surfaceDestroyed(holder);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            super.surfaceCreated(holder);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.surfaceChanged(holder, format, width, height);
        }

        @Override
        public void surfaceRedrawNeeded(SurfaceHolder holder) {
            super.surfaceRedrawNeeded(holder);
        }

        /**
         * Before recording, the preview SurfaceView is removed and the native side is told its
         * surface is gone, so rendering targets the encoder instead of the screen.
         */
        @Override
        public void record(final String dstPath, final float request_start_seconds,
                           final int request_width, final int request_height,
                           final int bitrate, final int frameRate, final int iframeinterval) {
            if (mCreated && mRootLayout != null && mSurfaceView != null) {
                mRootLayout.removeView(mSurfaceView);//先移除surface再录制
                if (mCurSurfaceHolder != null) {
                    onSurfaceDestroyedNative(mNativeHandle);
                    mCurSurfaceHolder = null;
                }
            }
            super.record(dstPath, request_start_seconds, request_width, request_height, bitrate, frameRate, iframeinterval);
        }

        @Override
        public String getLibName(Activity activity) {
            // Name of the native library the base delegate loads.
            return "cocosnative";
        }
    }

    /**
     * Theme currently shown; set by startPlay and cleared by doPlay and the stop methods.
     */
    private ThemeResPackage playingTheme;

    /**
     * Compares by identity, so an equal but different ThemeResPackage object is not treated as
     * playing.
     */
    public boolean isPlaying(ThemeResPackage trp) {
        if (playingTheme == null) {
            return false;
        } else {
            return playingTheme == trp;
        }
    }

    public ThemeResPackage getPlayingTheme() {
        return playingTheme;
    }

    /**
     * Stops and destroys the delegate if it exists and clears playingTheme; pending_play_info is
     * left untouched.
     */
    private void doStop() {
        ULog.d(TAG, "mCurrentState: " + mCurrentState + "   iscreate():" + isCreated());

        if (isCreated()) {
            game_dele.onStop();
            game_dele.onDestroy();
        }

        playingTheme = null;
    }

    /**
     * Only tears down when the last recorded state is STATE_PAUSED; in any other state the call
     * does nothing.
     */
    public void onDestory() {
        if (mCurrentState != STATE_PAUSED) {
            return;
        }

        if (isCreated()) {
            game_dele.onStop();
            game_dele.onDestroy();
        }

        playingTheme = null;
    }

    /**
     * Stops only when trp is the very object currently playing.
     */
    private void doStopTheme(ThemeResPackage trp) {

        if (playingTheme == null) {
            return;
        }
        if (playingTheme != trp) {
            return;
        }
        ULog.d(TAG, "stop " + trp.themename + ", " + trp.themeid);
        if (isCreated()) {
            game_dele.onStop();
            game_dele.onDestroy();
        }
        playingTheme = null;
    }

    /**
     * One play request. start_time and end_time are in milliseconds, and request_id is updated by
     * sendToTarget. getThemeConfig calls check(null) from ICheckResult only to log its result.
     */
    public static abstract class PlayThemeInfo implements ThemeResDownload.ICheckResult {

        public boolean isPlayAtZero = true;
        public final ThemeResPackage theme;
        public final FrameLayout container;
        public final Song mSong;
        public final int pos;
        public float score;
        public long start_time;
        public long end_time;
        public int request_id = -1;

        public PlayThemeInfo(ThemeResPackage theme, FrameLayout container, Song song, int pos) {
            this.theme = theme;
            this.container = container;
            this.mSong = song;
            this.pos = pos;
        }
    }

    public static abstract class TaskRun implements Runnable {
        private int requestId = -1;

        public TaskRun(int requestId) {
            this.requestId = requestId;
        }
    }

    /**
     * Request id mapped to the action to run when the script replies with that id. Filled by
     * checkDefault, drained by the COCOS_FROM_JS listener and cleared in getThemeConfig; a
     * repeated id replaces the earlier task.
     */
    private HashMap<Integer, TaskRun> mTaskRuns = new HashMap<>();

    /**
     * Applies each group's default selection once per config load. set_default_done stays false
     * when any default resource still has to be downloaded, so a later call retries.
     */
    public void checkDefault(ThemeResPackage trp, IPlayCallBack ss) {
        if (trp.set_default_done) {
            return;
        }
        EditThemeObject object = new EditThemeObject(trp, -1);
        if (object.groups == null) {
            trp.set_default_done = true;
            return;
        }
        boolean ok = true;
        for (EditThemeObject.GroupItem item : object.groups) {
            try {
                // Only in-range default indices are used; -1 or an index past configs means the
                // group has no default to apply.
                if (item.default_selection >= 0 && item.configs != null && item.default_selection < item.configs.size()) {
                    EditThemeObject.GroupItemConfig cfg = item.configs.get(item.default_selection);
                    if (cfg == null) {

                    } else if (cfg.action != null && cfg.action.intent != null && ("local-album".equals(cfg.action.intent) || "net-album".equals(cfg.action.intent))) {
                        UIEvent event = new UIEvent(15);
                        event.sub_type = 7;
                        event.data = cfg.action.intent;
                        event.obj = cfg;
                        EventBus.getDefault().post(event);
                    } else if (cfg.action != null && cfg.action.intent != null && "fetch-urls-net-album".equals(cfg.action.intent)) {
                        Pair<EditThemeObject.GroupItemConfig, CommonUtils.ResultCallback<List<String>>> pair = new Pair<>(cfg, new CommonUtils.ResultCallback<List<String>>() {
                            @Override
                            public void onResult(List<String> path) {
                                int ret = cfg.sendToTarget(path, ss.hasVideo(trp));
                                ULog.d(TAG, "发送默认任务：" + ret);
                                mTaskRuns.put(ret, new TaskRun(ret) {
                                    @Override
                                    public void run() {
                                        startPlay(ss);
                                    }
                                });
                            }

                            @Override
                            public void onProgress(int progress) {

                            }
                        });

                        UIEvent event = new UIEvent(15);
                        event.sub_type = 7;
                        event.data = cfg.action.intent;
                        event.obj = pair;
                        EventBus.getDefault().post(event);

                    } else {
                        // A ready config is sent straight to the script and its request id is
                        // queued. A config that is not ready starts a download and marks the pass
                        // incomplete.
                        if (cfg.isValid()) {
                            int ret = cfg.sendToTarget(null);
                            ULog.d(TAG, "发送任务：" + ret);
                            mTaskRuns.put(ret, new TaskRun(ret) {
                                @Override
                                public void run() {
                                    startPlay(ss);
                                }
                            });
                        } else {
                            ok = false;
                            ThemeResDownload.get().download(cfg);
                        }
                    }
                }
            } catch (Exception ex) {
                ULog.e(TAG, "", ex);
            }
        }
        // One missing resource leaves the whole theme marked not done.
        if (ok) {
            trp.set_default_done = true;
        } else {
            trp.set_default_done = false;
        }
    }

    private static final String VIDEO_SANDBOX_DIR = "Resources/ExternalImages";

    /**
     * Copies the player's video to files/Resources/ExternalImages/<random uuid>.mp4 and returns
     * its absolute path. It returns null if the directory cannot be made or the copy throws, and
     * each call writes a new file.
     */
    public static String copyBundledVideoToSandbox(Context context, IPlayCallBack s) {
        File baseDir = context.getFilesDir();
        File targetDir = new File(baseDir, VIDEO_SANDBOX_DIR);
        if (!targetDir.exists()) {
            if (!targetDir.mkdirs()) {
                ULog.d("VideoCopy", "mkdirs failed: " + targetDir.getAbsolutePath());
                return null;
            }
        }

        String uuid = UUID.randomUUID().toString();
        File outFile = new File(targetDir, uuid + ".mp4");
        try {
            String originPath = s.getVideoPath();
            ULog.d(TAG, "originVideoPath：" + originPath + " exists:" + new File(originPath).exists());
            FileUtils.copyFile(new File(originPath), outFile);
        } catch (Exception e) {
            ULog.e("VideoCopy", "copyBundledVideoToSandbox error", e);
            return null;
        }

        return outFile.getAbsolutePath();
    }

    /**
     * Runs on startPlay's worker thread. Returns -1 when the player has no existing video, when
     * the theme is no longer the pending one, or when no Activity, copy, local-album config or
     * processed path is available; otherwise it returns the id from sendVideoToTarget.
     */
    private int handleThemeScriptStartRunning(ThemeResPackage trp, IPlayCallBack s){
        if (s == null || s.getVideoPath() == null) {
            return -1;
        }
        if (!new File(s.getVideoPath()).exists()) {
            return -1;
        }
        PlayThemeInfo info = get().getPlayingInfo();
        if (info == null || info.theme != trp) {
            return -1;
        }
        Activity activity = null;
        if (info.container != null) {
            Context context = info.container.getContext();
            if (context instanceof Activity) {
                activity = (Activity) context;
            }
        }
        if (activity == null) {
            ULog.d(TAG, "handleThemeScriptStartRunning: activity is null");
            return -1;
        }

        String originPath = copyBundledVideoToSandbox(activity, s);

        if (TextUtils.isEmpty(originPath)) {
            ULog.d(TAG, "handleThemeScriptStartRunning: no local video");
            return -1;
        }

        EditThemeObject.GroupItemConfig config = EditThemeObject.findFirstLocalAlbumConfig(trp);
        if (config == null) {
            ULog.d(TAG, "handleThemeScriptStartRunning: no local-album config found");
            return -1;
        }

        int ret = -1;
        try {
            String toDir= trp.getThemeDir();
            // The processed video is written under the theme directory, and the map's "path" entry
            // is taken as relative to it; the progress callback is ignored.
            Map<String, Object> pathMap = ACLocalAlbumVideoProcessor.process(activity, Uri.fromFile(new File(originPath)), toDir,
            (data) -> {
            });
            String finishedVideoPath = (String) pathMap.get("path");
            if (TextUtils.isEmpty(finishedVideoPath)) {
                return -1;
            }

            File finished_video_file = new File(toDir, finishedVideoPath);
            ret = config.sendVideoToTarget(Collections.singletonList(finished_video_file.getAbsolutePath()));
        } catch (Exception e) {
            ULog.e(TAG, "handleThemeScriptStartRunning: process direct video failed", e);
        }
        return ret;
    }

    public PlayThemeInfo getPlayingInfo() {
        return pending_play_info;
    }

    /**
     * Start of preview in seconds, combining player time, mic delay and the theme offset. For
     * example, playback 12000, delay 2000 and start_time 3000 give (10000+3000)/1000 = 13.0.
     */
    private float getStartTime(IPlayCallBack ss) {
        if (ss == null) return 0.0f;
        long detaytimes = 0;
        if (ss.getSongStudio() instanceof LocalVideoSongStudio) {
            detaytimes = ((LocalVideoSongStudio) ss.getSongStudio()).getDelayBeginMic();
        } else if (ss.getSongStudio() instanceof SongStudio) {
            detaytimes = ((SongStudio) ss.getSongStudio()).getDelayBeginMic();
        }
        float st = pending_play_info != null ? pending_play_info.start_time : 0;
        float hasPlayTime = ss.getCurrentPlaybackTime() - detaytimes;
        float start_time = (hasPlayTime + st) / 1000.0f;
        ULog.d(TAG, "getStartTime：detaytimes：" + detaytimes + "  ss.getCurrentPlaybackTime():" + ss.getCurrentPlaybackTime() + "  pending_play_info.start_time：" + st + "  hasPlayTime：" + hasPlayTime + "  returen start_time：" + start_time);
        return start_time;
    }

    /**
     * Converts the request's end_time from milliseconds to seconds; 45000 gives 45.0.
     */
    private float getEndTime(PlayThemeInfo info) {
        if (info == null) return 0.0f;
        float end_time = info.end_time / 1000.0f;
        ULog.d(TAG, "end_time time:" + end_time);
        return end_time;
    }

    /**
     * Theme offset in seconds; startPlay compares it with getStartTime to decide whether an
     * initial seek is needed.
     */
    private float getVideoCutTime(IPlayCallBack ss) {
        if (ss == null) return 0f;
        float videoCut = pending_play_info.start_time / 1000.0f;
        ULog.d(TAG, "getVideoCutTime videoCut:" + videoCut);
        return videoCut;
    }

    /**
     * Builds the renderer config from the pending request and the player, registers the preview
     * listeners, then creates and starts the delegate. It returns early when either the request or
     * the player is missing.
     */
    final void getThemeConfig(IPlayCallBack ss, String config_js, Activity act) {

        if (pending_play_info == null) {
            return;
        }
        if (ss == null) {
            return;
        }
        // A failed check is only logged; the config is still built and the renderer still started.
        if (!pending_play_info.check(null)) {
            ULog.d(TAG, "skip for info check");
        }

        // Request numbering restarts at 1 for each newly configured theme.
        EditThemeObject.req_id = 1;
        GameDelegate.Config config = new GameDelegate.Config();
        config.start_time_seconds = getStartTime(ss);
        config.end_time_seconds = getEndTime(pending_play_info);
        config.video_cut_time = getVideoCutTime(ss);
        config.lyric_path = ss.lyricPath("Lyrics" + File.separator + pending_play_info.mSong.bzid + ".lrcx");
        String root_dir = pending_play_info.theme.getThemeDir() + File.separator;
        config.song_name = pending_play_info.mSong.name;
        // Stored for seekTo so later player seeks are shifted by the same mic delay.
        if (ss.getSongStudio() instanceof BaseSongStudio) {
            delayedTime = ((BaseSongStudio) ss.getSongStudio()).getDelayBeginMic();
        } else {
            delayedTime = 0;
        }
        if (ss.hasVideo(pending_play_info.theme)) {
            config.use_local_video_preview = true;
        }
        // Songs that are not video originals offer "record-video". Video originals offer
        // "save-no-lyrics" only when the player records lyrics for this theme.
        if (!ss.isVideoOriginSong()) {// 不是视频原创歌曲
            config.extraSupportedIntents = new String[]{"record-video"};
        } else {
            if (ss.isRecordLyric(pending_play_info.theme)) {
                config.extraSupportedIntents = new String[]{"save-no-lyrics"};
            }
        }
        File pitch = new File(ThemeConstant.getTmpPitchTune(false));
        // Pitch scoring is enabled only when the temporary pitch-tune file exists and is
        // non-empty.
        if (pitch.exists() && pitch.length() > 0) {
            config.standard_lct_path = "Lyrics" + File.separator + pending_play_info.mSong.bzid + ".lct";
            config.tune_pitch_score_path = ThemeConstant.getTmpPitchTune(false);
        }
        ULog.d(TAG, "root_dir:" + root_dir + " confing.lyric_path:" + config.lyric_path + " config.standard_lct_path:" + config.standard_lct_path + " config.tune_pitch_score_path:" + config.tune_pitch_score_path);
        config.user_nickname = Session.getCurrentAccount().nickname;
        if (config.user_nickname == null) {
            config.user_nickname = "";
        }
        // Empty lyric content overrides the lyric path set above and turns lyrics off.
        if (TextUtils.isEmpty(pending_play_info.mSong.lyricContent)) {
            config.lyric_path = null;// 关闭歌词
        }
        try {
            if (TextUtils.isEmpty(pending_play_info.mSong.pitchContent)) {
                config.standard_lct_path = null; // 关闭音高
                config.sing_score = null;
            } else {
                // The score is truncated and negatives become 0; for example 87.6 shows as "87"
                // followed by the localized score label.
                int score = (int) pending_play_info.score;
                if (score < 0) {
                    score = 0;
                }
                config.sing_score = score + " " + KShareApplication.getInstance().getResources().getString(R.string.mc_score);
            }
        } catch (Exception ex) {

        }
        config.config_js = config_js;
        // Resetting these lets the next COCOS_FROM_JS message refill cocos_from_js and lets
        // checkDefault run again for this load.
        pending_play_info.theme.cocos_from_js = null;
        pending_play_info.theme.set_default_done = false;

        // Script-to-app channel. A reply carrying a queued request_id runs that task; any other
        // message triggers checkDefault and is forwarded to the UI as sub_type 1000.
        JsbBridgeWrapper.getInstance().addScriptEventListener("COCOS_FROM_JS", new JsbBridgeWrapper.OnScriptEventListener() {
            @Override
            public void onScriptEvent(String data) {
                if (data == null) {
                    return;
                }
                if (pending_play_info == null) {
                    return;
                }

                pending_play_info.theme.cocos_from_js = data;

                ULog.d(TAG, "COCOS_FROM_JS: " + data);

                int ret = -1;

                if (!TextUtils.isEmpty(data)) {
                    try {
                        org.json.JSONObject json = new org.json.JSONObject(data);
                        // Missing or unparsable data yields -1, which normally has no queued task.
                        ret = json.optInt("request_id", -1);
                    } catch (Exception e) {
                    }
                }

                ULog.d(TAG, "开始执行任务 ret:" + ret);

                if (mTaskRuns.containsKey(ret)) {
                    // The task is removed before it runs, so each queued id fires once.
                    mTaskRuns.remove(ret).run();
                    ULog.d(TAG, "结束执行任务 ret:" + ret);
                } else {
                    checkDefault(pending_play_info.theme, ss);
                    UIEvent event = new UIEvent(15);
                    event.sub_type = 1000;
                    event.data = data;
                    EventBus.getDefault().post(event);
                }
            }
        });

        // During preview, the first progress event after startPlay flagged a seek makes the player
        // seek to its own current time. record() removes this listener.
        JsbBridgeWrapper.getInstance().addScriptEventListener("record-on-progress", new JsbBridgeWrapper.OnScriptEventListener() {
            @Override
            public void onScriptEvent(String data) {
                if (seek_task.is_start_play_need_seek) {
                    seek_task.is_start_play_need_seek = false;
                    ss.seekToMills(ss.getCurrentPlaybackTime());
                }
            }
        });

        // Tasks queued for an earlier theme are discarded before the new delegate can send
        // replies.
        mTaskRuns.clear();

        paused = false;

        // onCreate must come before onStart; root_dir is passed as the args string.
        game_dele.onCreate(act, pending_play_info.container, root_dir, config, null);
        game_dele.onStart();

    }

    /**
     * Invoked from a queued TaskRun once the script has acknowledged a default. It does nothing if
     * the player is missing or finished.
     */
    private void startPlay(IPlayCallBack ss) {
        if (ss == null || ss.isFinshed()) {
            return;
        }
        // Video processing and sending run off the calling thread; afterwards a start point past
        // the theme offset flags a one-time seek for the progress listener.
        if (ss.hasVideo(pending_play_info.theme)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ULog.d(TAG,"转码start");
                    int ret = handleThemeScriptStartRunning(pending_play_info.theme,ss);
                    ULog.d(TAG,"转码end ret:" + ret);
                    if (ThemeManager.this.getVideoCutTime(ss) < ThemeManager.this.getStartTime(ss)) {
                        ULog.d(TAG, "**************需要seek**************");
                        seek_task.is_start_play_need_seek = true;
                    }
                }
            }).start();
        }

        // Set right away, without waiting for the video worker thread to finish.
        playingTheme = pending_play_info.theme;
        ULog.d(TAG,"ss.isPlaying():" + ss.isPlaying());
        if (!ss.isPlaying()) {
            ss.previewPlay();
        }
    }

    /**
     * Rejects a missing or non-existent theme. Otherwise it replaces the pending request, tears
     * down the current renderer and loads the new config once teardown completes.
     */
    private void doPlay(final Activity act, PlayThemeInfo info, IPlayCallBack ss) {
        if (info == null || info.theme == null || !info.theme.exist()) {
            ULog.e(TAG,"cant play bad theme");
            ULog.d(TAG,"info2 is null:" + (info == null));
            if(info != null) {
                ULog.d(TAG,"info2.theme is null:" + (info.theme == null));
            }
            if(info != null && info.theme != null) {
                ULog.d(TAG,"theme is exit ?:" + info.theme.exist());
            }
            return;
        }
        // Set before destroy so the callback and the network response can check that this request
        // is still the current one.
        pending_play_info = info;
        playingTheme = null;

        // Drops every listener from the previous theme so its script events stop reaching this
        // manager.
        JsbBridgeWrapper.getInstance().removeAllListeners();

        game_dele.destroy(() -> {
            if (pending_play_info == null) {
                return;
            }
            // Default and PPT themes start with an empty config string instead of a fetched one.
            if (pending_play_info.theme.isDefaultOrPPT()) {
                getThemeConfig(ss, "", act);
                return;
            }

            // Snapshot used to ignore responses that arrive after another doPlay has replaced the
            // pending request.
            final PlayThemeInfo info1 = pending_play_info;
            GetThemesConfigObject c = new GetThemesConfigObject(pending_play_info.theme.themeid) {
                @Override
                public void parseOut(APIKey key, Object value) {
                    if (info1 != pending_play_info) {
                        return;
                    }
                    try {
                        // Only the "result" object of the response is passed to the renderer; it
                        // is saved on a separate thread so playback is not delayed.
                        String config_js = JSON.parseObject(value.toString()).getJSONObject("result").toJSONString();
                        // 立刻播放
                        getThemeConfig(ss, config_js, act);

                        // 异步存储
                        new Thread() {
                            @Override
                            public void run() {
                                info1.theme.saveConfig(config_js);
                            }
                        }.start();

                    } catch (Exception e) {
                        ULog.e(TAG, "e:" + e.getMessage());
                        // A response that cannot be parsed falls back to the saved config; if none
                        // is saved, nothing is started.
                        String local_config_js = info1.theme.getConfig();
                        if (!TextUtils.isEmpty(local_config_js)) {
                            getThemeConfig(ss, local_config_js, act);
                        }
                    }
                }

                @Override
                public void requestFailed(KHttpRequest req) {
                    super.requestFailed(req);
                    if (info1 != pending_play_info) {
                        return;
                    }
                    // 尝试读取本地
                    String config_js = info1.theme.getConfig();
                    if (!TextUtils.isEmpty(config_js)) {
                        getThemeConfig(ss, config_js, act);
                    }
                }
            };
            c.doAPI();
        });

    }

    /**
     * Runs the stop immediately on the main thread, or posts it to the main handler from any other
     * thread.
     */
    public void stopPlaying() {
        boolean isMainThread = ThreadUtils.isMainThread();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                ThemeManager.this.doStop();
            }
        };
        if (isMainThread) {
            r.run();
        } else {
            KShareApplication.getInstance().getHandler().post(r);
        }
    }

    public void stopIfPlaying(ThemeResPackage trp) {
        boolean isMainThread = ThreadUtils.isMainThread();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                ThemeManager.this.doStopTheme(trp);
            }
        };
        if (isMainThread) {
            r.run();
        } else {
            KShareApplication.getInstance().getHandler().post(r);
        }
    }

    /**
     * act is dereferenced for logging before the thread check, so it must be non-null. The play
     * itself runs on the main thread, directly or via the handler.
     */
    public void playTheme(final Activity act, PlayThemeInfo info1, IPlayCallBack ss) {
        ULog.d(TAG, "***************************playTheme******************************");
        ULog.d(TAG, "act：" + act.getClass().getSimpleName() + "  act.hashcode:" + act.hashCode());
        boolean isMainThread = ThreadUtils.isMainThread();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                ThemeManager.this.doPlay(act, info1, ss);
            }
        };
        if (isMainThread) {
            r.run();
        } else {
            KShareApplication.getInstance().getHandler().post(r);
        }

    }

    /**
     * Sends a JSON command to the script and mirrors it to the UI as sub_type 1002. The return
     * value is the pending request's request_id, which is the previous id when data carries none,
     * or -1 when no renderer or request exists. data must be non-null.
     */
    public int sendToTarget(final JSONObject data) {
        if (!isCreated()) {
            return -1;
        }

        if (pending_play_info != null && data != null) {
            if (data.containsKey("request_id")) {
                pending_play_info.request_id = data.getInteger("request_id");
            }
        }

        String msg = data.toJSONString();
        ULog.d(TAG, "sendToTarget: " + msg);
        JsbBridgeWrapper.getInstance().dispatchEventToScript("COCOS_TO_JS", msg);

        UIEvent event = new UIEvent(15);
        event.sub_type = 1002;
        event.obj = data;
        EventBus.getDefault().post(event);

        int id = pending_play_info != null ? pending_play_info.request_id : -1;

        return id;
    }
}
