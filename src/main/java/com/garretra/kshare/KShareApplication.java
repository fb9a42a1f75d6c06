package com.garretra.kshare;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;

import com.danikula.videocache.HttpProxyCacheServer;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.garretra.kshare.exception.CrashHandlerException;
import com.garretra.kshare.requestobjs.GiftList;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.ThirdConfig;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ULog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import cn.gallavia.blackbeauty.base.net.ApiSetting;
import cn.symetix.gallavia.download.DownloadManager;
import cn.symetix.gallavia.pay.HorizontalScrollViewGridView;
import cn.symetix.gallavia.player.PlayerEngine;
import cn.symetix.gallavia.player.PlayerEngineListener;
import cn.symetix.gallavia.player.PlayerService;
import cn.symetix.gallavia.player.Playlist;
import cn.symetix.gallavia.room.agora.base.WorkerThread;
import cn.symetix.gallavia.room.gift.GiftUtils;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.utils.PushHelper;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;

/**
 * The application: the main-thread handler, the start-up of the config, crash handler and API client,
 * and what the screens share: the player engine and its playlists, the download manager, the favourite
 * list, the gift list, the room worker thread, the video cache proxy and a few global flags.
 */
public class KShareApplication extends Application {
    private static final String TAG = "KShareApplication";

    /** Lead-in (ms) before the first lyric line that a recording starts with; lowered for early lines. */
    public static long OFFSET_TIME = 6000;
    /** Point (ms) of the lyric that playback seeks to; never more than OFFSET_TIME. */
    public static long LYRIC_SEEK_TIME = 5000;
    /** Songs being downloaded and recorded songs not yet uploaded (shown as the tab badge). */
    public static int downingSongCount = 0;
    public static int recordedSongCount = 0;
    /** Feed videos start muted. */
    public static boolean isMute = false;

    private static KShareApplication instance;
    private static HttpProxyCacheServer proxy;
    private static String packInfo;
    private static Bundle metaData;

    /** True once initData has run (screens started directly run it themselves). */
    public boolean isInitData = false;
    /** The "my works" page opens on the works tab. */
    public boolean selectWorkFragment = false;
    /** 0 plays the online playlist, 1 the downloaded one. */
    public int playlist_mode = 0;
    /** Surface the player service draws video on. */
    public SurfaceHolder mSurfaceHolder;

    private Handler mHandler;
    private String umengChannel;

    private PlayerEngine mServicePlayerEngine;
    private PlayerEngine mIntentPlayerEngine;
    private PlayerEngineListener mPlayerEngineListener;
    private Playlist mOnlinePlaylist;
    private Playlist mDownloadPlaylist;
    private DownloadManager mDownloadManager;
    private WeiboListDB mWeiboListDB;
    private WorkerThread mWorkerThread;
    private final ArrayList<String> mFavoriteTidList = new ArrayList<>();

    public static KShareApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mHandler = new Handler(Looper.getMainLooper());
        CrashHandlerException.getInstance().init(this);
        // The room and video-frame layouts inflate Fresco's drawee views, which need it set up first.
        Fresco.initialize(this);
        // the room games' and effects' downloads (GameResourceDownloader, SvgaDownLoadUtils) need it set up first
        com.liulishuo.filedownloader.FileDownloader.setup(this);
        // The feed rows tag the faces Glide loads into (a user id each), so Glide keeps its request under its own
        // tag id; it can be set once a process.
        try {
            com.bumptech.glide.request.target.ViewTarget.setTagId(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        } catch (IllegalArgumentException setBefore) {
        }
        ApiSetting.initApi(this);
        UrlConfig.initUrlConfig();
        ThirdConfig.initThirdConfig();
    }

    public Handler getHandler() {
        return mHandler;
    }

    /** Sets up the shared data: image loader, playlists, download manager. Runs once (see isInitData). */
    public void initData() {
        isInitData = true;
        // The screens save the playlist mode when they close; it is read back here.
        playlist_mode = PreferencesUtils.loadPrefInt(this, "playlist_mode", 0);
        ImageLoaderUtil.initImageLoader();
        if (mOnlinePlaylist == null) mOnlinePlaylist = new Playlist();
        if (mDownloadPlaylist == null) mDownloadPlaylist = new Playlist();
        if (mDownloadManager == null) mDownloadManager = new DownloadManager(this);
        if (mWeiboListDB == null) mWeiboListDB = new WeiboListDB(this);
        // the comment input's liked and recent stickers, kept in preferences
        cn.gallavia.djshow.LikeAndHistoryHelper.getInstance().init(this);
    }

    /** After the user agrees to the privacy terms in basic-function mode: the full start. */
    public void initOnBaseFunModel() {
        isInitData = false;
        initData();
    }

    /** Called by services that may start before any screen: makes sure the shared data is set up first. */
    public void priorityInApplication() {
        if (!isInitData) initData();
    }

    public void onDestroy() {
        if (mServicePlayerEngine != null) mServicePlayerEngine.stop();
        deInitWorkerThread();
    }

    // ------------------------------------------------------------------ app metadata

    /** The version name of the installed app, "1.0.0" if unknown; read once, as it holds while the app runs (each request sends it). */
    public static String getPackInfo() {
        if (packInfo != null) return packInfo;
        try {
            PackageInfo info = instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0);
            return packInfo = info.versionName != null ? info.versionName : "1.0.0";
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            ULog.e(TAG, "getPackInfo: " + e);
        }
        return "1.0.0";
    }

    /** The manifest's application meta-data (market, channel, environment), read once; an empty bundle if none. */
    public static Bundle getApplicationMetaData() {
        if (metaData != null) return metaData;
        try {
            ApplicationInfo ai = instance.getPackageManager()
                    .getApplicationInfo(instance.getPackageName(), PackageManager.GET_META_DATA);
            return metaData = ai.metaData != null ? ai.metaData : new Bundle();
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            ULog.e(TAG, "getApplicationMetaData: " + e);
        }
        return new Bundle();
    }

    /** The local proxy that caches streamed video on disk. */
    public static synchronized HttpProxyCacheServer getProxy() {
        if (proxy == null) proxy = new HttpProxyCacheServer(instance);
        return proxy;
    }

    public void logTestString(Exception e) {
        Log.d(TAG, "logTestString", e);
    }

    // ------------------------------------------------------------------ third parties

    public void initThirdPush() {
        PushHelper.shareInstance().init(this);
        PushHelper.shareInstance().registerPush(this);
    }

    /** Records the distribution channel from the manifest meta-data ("UMENG_CHANNEL"). */
    public void initUmengChannel() {
        umengChannel = getApplicationMetaData().getString("UMENG_CHANNEL");
        ULog.d(TAG, "umeng channel: " + umengChannel);
    }

    // ------------------------------------------------------------------ gifts, emoji, favourites

    /** Loads the room gift list from the server into GiftUtils' cache. */
    public void initGiftList() {
        GiftList gifts = new GiftList(GiftList.GiftListType.GiftListGroup);
        gifts.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj request) {
                super.onRequestFinished(request);
                GiftUtils.saveGiftListToCache((GiftList) request);
            }
        });
        gifts.refresh();
    }

    /**
     * Puts an emoji at the front of the recently used list (kept in the emoji_recently file), without
     * duplicates and at most max entries.
     */
    public void addEmojiRecentlyList(Integer emoji, int max) {
        String saved = SharedPreferencesUtil.getSimpleString(this, HorizontalScrollViewGridView.emojiRecentlyFileName);
        LinkedList<String> list = new LinkedList<>();
        if (saved != null && !saved.isEmpty()) {
            for (String s : saved.split(",")) if (!s.isEmpty()) list.add(s);
        }
        list.remove(String.valueOf(emoji));
        list.addFirst(String.valueOf(emoji));
        while (list.size() > max) list.removeLast();
        SharedPreferencesUtil.setSimpleString(this, HorizontalScrollViewGridView.emojiRecentlyFileName,
                String.join(",", list));
    }

    /** The emoji that addEmojiRecentlyList keeps, most recent first. */
    public List<Integer> getEmojiRecentlyList() {
        String saved = SharedPreferencesUtil.getSimpleString(this, HorizontalScrollViewGridView.emojiRecentlyFileName);
        List<Integer> list = new ArrayList<>();
        if (saved != null && !saved.isEmpty()) {
            for (String s : saved.split(",")) if (!s.isEmpty()) list.add(Integer.valueOf(s));
        }
        return list;
    }

    /** Topic ids (tid) the user has marked as favourite in this session. */
    public List<String> getFavoriteTidList() {
        return mFavoriteTidList;
    }

    // ------------------------------------------------------------------ downloads

    public DownloadManager getDownloadManager() {
        if (mDownloadManager == null) mDownloadManager = new DownloadManager(this);
        return mDownloadManager;
    }

    public WeiboListDB getWeiboListDB() {
        if (mWeiboListDB == null) mWeiboListDB = new WeiboListDB(this);
        return mWeiboListDB;
    }

    // ------------------------------------------------------------------ room worker thread

    public synchronized void initWorkerThread() {
        if (mWorkerThread == null) {
            mWorkerThread = new WorkerThread(getApplicationContext());
            mWorkerThread.start();
            mWorkerThread.waitForReady();
        }
    }

    public synchronized WorkerThread getWorkerThread() {
        return mWorkerThread;
    }

    public synchronized void deInitWorkerThread() {
        if (mWorkerThread != null) {
            mWorkerThread.exit();
            mWorkerThread = null;
        }
    }

    // ------------------------------------------------------------------ player

    public Playlist getOnlinePlaylist() {
        if (mOnlinePlaylist == null) mOnlinePlaylist = new Playlist();
        return mOnlinePlaylist;
    }

    public Playlist getDownloadPlaylist() {
        if (mDownloadPlaylist == null) mDownloadPlaylist = new Playlist();
        return mDownloadPlaylist;
    }

    /** The playlist of the current mode (see playlist_mode). */
    public Playlist getPlaylist() {
        return playlist_mode == 1 ? getDownloadPlaylist() : getOnlinePlaylist();
    }

    public void setPlaylistMode(int mode) {
        playlist_mode = mode;
    }

    /** The engine the screens drive; it forwards to the player service. */
    public PlayerEngine getPlayerEngineInterface() {
        if (mIntentPlayerEngine == null) mIntentPlayerEngine = new IntentPlayerEngine();
        return mIntentPlayerEngine;
    }

    /** Set by PlayerService when it starts (its own engine) and stops (null). */
    public void setConcretePlayerEngine(PlayerEngine engine) {
        mServicePlayerEngine = engine;
    }

    /** The listener the UI registered, which PlayerService hands the engine's events to. */
    public PlayerEngineListener fetchPlayerEngineListener() {
        return mPlayerEngineListener;
    }

    public void setPlayerEngineListener(PlayerEngineListener listener) {
        mPlayerEngineListener = listener;
        if (mServicePlayerEngine != null) {
            startAction(PlayerService.ACTION_BIND_LISTENER);
        }
    }

    private void startAction(String action) {
        Intent intent = new Intent(this, PlayerService.class);
        intent.setAction(action);
        try {
            startService(intent);
        } catch (RuntimeException e) {
            ULog.e(TAG, "startService " + action + ": " + e);
        }
    }

    /**
     * The UI's engine: commands that need the service (play, next, prev, stop) go to it as intents, which
     * starts it when needed; the rest act on the running service's engine, or on the playlist when the
     * service is not running.
     */
    private class IntentPlayerEngine implements PlayerEngine {
        private Playlist.PlaylistPlaybackMode playbackMode;

        @Override
        public void openPlaylist(Playlist playlist) {
            if (playlist == null) return;
            if (playlist == mDownloadPlaylist) playlist_mode = 1;
            else if (playlist == mOnlinePlaylist) playlist_mode = 0;
            else {
                mOnlinePlaylist = playlist;
                playlist_mode = 0;
            }
            if (mServicePlayerEngine != null) mServicePlayerEngine.openPlaylist(playlist);
        }

        @Override
        public Playlist getPlaylist() {
            return KShareApplication.this.getPlaylist();
        }

        @Override
        public void play() {
            startAction(PlayerService.ACTION_PLAY);
        }

        @Override
        public void pause() {
            if (mServicePlayerEngine != null) mServicePlayerEngine.pause();
        }

        @Override
        public void stop() {
            startAction(PlayerService.ACTION_STOP);
        }

        @Override
        public void next() {
            startAction(PlayerService.ACTION_NEXT);
        }

        @Override
        public void prev() {
            startAction(PlayerService.ACTION_PREV);
        }

        @Override
        public void prevList() {
            if (mServicePlayerEngine != null) mServicePlayerEngine.prevList();
        }

        @Override
        public void skipTo(int pos) {
            if (mServicePlayerEngine != null) mServicePlayerEngine.skipTo(pos);
            else getPlaylist().select(pos);
        }

        @Override
        public boolean isPlaying() {
            return mServicePlayerEngine != null && mServicePlayerEngine.isPlaying();
        }

        @Override
        public boolean isPausing() {
            return mServicePlayerEngine != null && mServicePlayerEngine.isPausing();
        }

        @Override
        public void setListener(PlayerEngineListener listener) {
            setPlayerEngineListener(listener);
        }

        @Override
        public void setPlaybackMode(Playlist.PlaylistPlaybackMode mode) {
            playbackMode = mode;
            if (mServicePlayerEngine != null) mServicePlayerEngine.setPlaybackMode(mode);
            else getPlaylist().setPlaylistPlaybackMode(mode);
        }

        @Override
        public Playlist.PlaylistPlaybackMode getPlaybackMode() {
            if (mServicePlayerEngine != null) return mServicePlayerEngine.getPlaybackMode();
            return playbackMode != null ? playbackMode : getPlaylist().getPlaylistPlaybackMode();
        }

        @Override
        public void forward(int milliseconds) {
            if (mServicePlayerEngine != null) mServicePlayerEngine.forward(milliseconds);
        }

        @Override
        public void rewind(int milliseconds) {
            if (mServicePlayerEngine != null) mServicePlayerEngine.rewind(milliseconds);
        }

        @Override
        public void seekToPosition(int msec) {
            if (mServicePlayerEngine != null) mServicePlayerEngine.seekToPosition(msec);
        }

        @Override
        public int getDuration() {
            return mServicePlayerEngine != null ? mServicePlayerEngine.getDuration() : 0;
        }

        @Override
        public void setPlayerSurfaceHolder(SurfaceHolder surfaceHolder) {
            mSurfaceHolder = surfaceHolder;
            if (mServicePlayerEngine != null) mServicePlayerEngine.setPlayerSurfaceHolder(surfaceHolder);
        }

        @Override
        public MediaPlayer getMyCurrentMedia() {
            return mServicePlayerEngine != null ? mServicePlayerEngine.getMyCurrentMedia() : null;
        }
    }
}
