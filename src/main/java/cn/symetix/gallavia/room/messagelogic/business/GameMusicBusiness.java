/*
 * Plays the music URLs carried by room messages one after another through a single IjkMediaPlayer,
 * streaming each through the shared HttpProxyCacheServer so repeated tracks can come from cache.
 * onMusicMessageReceived queues a URL and starts playback only when idle. playNext takes the head
 * of the queue, and playMusic builds a fresh player for it. The player's completion and error
 * listeners call playNext again, which keeps the chain going until the queue is empty. The queue
 * and the isPlaying flag are the shared state, and stopMusic resets both.
 */
package cn.symetix.gallavia.room.messagelogic.business;

import android.text.TextUtils;

import cn.symetix.gallavia.room.messagelogic.service.RoomGameMusicService;

import com.danikula.videocache.HttpProxyCacheServer;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.utils.ULog;

import java.io.IOException;
import java.util.LinkedList;
import java.util.Queue;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class GameMusicBusiness {
    private String TAG = GameMusicBusiness.class.getSimpleName();
    private IjkMediaPlayer ijkMediaPlayer;
    /**
     * Holds URLs still waiting to be played in arrival order; the track now playing has already
     * been removed by poll.
     */
    private Queue<String> urlQueue = new LinkedList<>();
    /**
     * True from the moment playMusic starts a track until playNext finds the queue empty or
     * stopMusic runs, and pausing does not clear it; it decides whether a new message starts
     * playback or only waits in the queue.
     */
    private boolean isPlaying = false;
    private HttpProxyCacheServer proxy;
    /**
     * Applied to both channels of every new player, so a value set between tracks takes effect on
     * the next one.
     */
    private int mVolume = 1;

    public GameMusicBusiness(RoomGameMusicService roomGameMusicService) {
        // 初始化时获取默认的HttpProxyCacheServer
        this.proxy = KShareApplication.getProxy();
    }

    /**
     * 收到音乐消息时调用此方法
     * @param url 音乐URL
     */
    public void onMusicMessageReceived(String url) {
        ULog.d(TAG, "Received music message, url: " + url);
        // Null or empty URLs never enter the queue.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        
        // 将URL加入队列
        urlQueue.offer(url);
        ULog.d(TAG, "Added to queue, current queue size: " + urlQueue.size());
        
        // 如果当前没有在播放,则开始播放
        if (!isPlaying) {
            playNext();
        }
    }

    /**
     * 播放队列中的下一首
     */
    private void playNext() {
        if (urlQueue.isEmpty()) {
            ULog.d(TAG, "Queue is empty, nothing to play");
            // Resetting the flag on an empty queue lets the next incoming message start playback
            // again.
            isPlaying = false;
            return;
        }
        String nextUrl = urlQueue.poll();
        ULog.d(TAG, "Playing next: " + nextUrl + ", remaining: " + urlQueue.size());
        playMusic(nextUrl);
    }

    /**
     * 播放指定音乐
     */
    private void playMusic(String musicUrl) {
        // Skips an empty entry and moves straight to the next URL.
        if (TextUtils.isEmpty(musicUrl)) {
            playNext();
            return;
        }
        // 获取代理URL,如果缓存中有则使用缓存,否则缓存并下载
        String proxyUrl = proxy.getProxyUrl(musicUrl);
        ULog.d(TAG, "Original URL: " + musicUrl);
        ULog.d(TAG, "Proxy URL: " + proxyUrl);

        // Set before the asynchronous prepare so that messages arriving while it runs are only
        // queued and do not start a second track.
        isPlaying = true;
        // Each track gets a new player, and createPlayer releases the previous one first.
        createPlayer();
        try {
            ijkMediaPlayer.setVolume(mVolume, mVolume);
            ijkMediaPlayer.setDataSource(proxyUrl);
            ijkMediaPlayer.prepareAsync();
        } catch (IOException e) {
            ULog.e(TAG, "Failed to set data source: " + e.getMessage());
            // A source that cannot be set is skipped, and playback moves on to the next queued
            // URL.
            playNext();
        }
    }

    /**
     * 创建并配置播放器
     */
    private void createPlayer() {
        if (ijkMediaPlayer != null) {
            ijkMediaPlayer.release();
        }
        
        ijkMediaPlayer = new IjkMediaPlayer();
        IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_INFO);
        
        // 准备完成后自动播放
        ijkMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                ULog.d(TAG, "Player prepared, starting playback");
                // Playback starts here because prepareAsync returns before the player is ready.
                mp.start();
            }
        });

        // 播放完成后自动播放下一首
        ijkMediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                ULog.d(TAG, "Playback completed");
                playNext();
            }
        });

        // 错误处理
        ijkMediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                ULog.e(TAG, "Player error: " + what + ", " + extra);
                // An error moves on to the next URL, so one bad track does not stall the queue.
                playNext();
                return false;
            }
        });
    }

    /**
     * 停止播放并清空队列
     */
    public void stopMusic() {
        if (ijkMediaPlayer != null) {
            try {
                ijkMediaPlayer.stop();
                ijkMediaPlayer.release();
            } catch (Exception e) {
                ULog.e(TAG, "Error stopping player: " + e.getMessage());
            }
            // Nulling the player lets the other controls see that nothing is loaded; clearing the
            // queue and flag means the next message starts fresh.
            ijkMediaPlayer = null;
        }
        urlQueue.clear();
        isPlaying = false;
    }

    /**
     * 设置音量
     * @param volume 音量值
     */
    public void setVolume(int volume) {
        mVolume = volume;
        // The stored volume is applied now only while a track is audible; otherwise playMusic
        // applies it when the next track starts.
        if (ijkMediaPlayer != null && ijkMediaPlayer.isPlaying()) {
            ijkMediaPlayer.setVolume(mVolume, mVolume);
        }
    }

    /**
     * 暂停播放
     */
    public void pauseMusic() {
        if (ijkMediaPlayer != null && ijkMediaPlayer.isPlaying()) {
            // Pausing leaves isPlaying true, so messages received while paused are only queued.
            ijkMediaPlayer.pause();
        }
    }

    /**
     * 恢复播放
     */
    public void resumeMusic() {
        // Any existing player that is not currently playing is started, including one paused by
        // pauseMusic.
        if (ijkMediaPlayer != null && !ijkMediaPlayer.isPlaying()) {
            ijkMediaPlayer.start();
        }
    }
}
