// Stand-in for the Java side of ijkplayer (tv.danmaku.ijk.media.player, not served on Maven Central; its core is native ffmpeg).
package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * A player that decodes and shows nothing. It keeps the player's states and clock: prepareAsync
 * reports prepared, start runs the clock, and at the end of the media's length (as the platform's MediaPlayer
 * reads it from the file or URL; 0 when unknown, and then it plays until stopped) it reports completion, or starts over when looping. Listeners
 * are called on the main thread.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    public static final int IJK_LOG_UNKNOWN = 0;
    public static final int IJK_LOG_DEFAULT = 1;
    public static final int IJK_LOG_VERBOSE = 2;
    public static final int IJK_LOG_DEBUG = 3;
    public static final int IJK_LOG_INFO = 4;
    public static final int IJK_LOG_WARN = 5;
    public static final int IJK_LOG_ERROR = 6;
    public static final int IJK_LOG_FATAL = 7;
    public static final int IJK_LOG_SILENT = 8;

    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_SWS = 3;
    public static final int OPT_CATEGORY_PLAYER = 4;

    /** The "RV32" pixel format code. */
    public static final int SDL_FCC_RV32 = 0x32335652;

    private static final int IDLE = 0, INITIALIZED = 1, PREPARING = 2, PREPARED = 3, STARTED = 4, PAUSED = 5,
            COMPLETED = 6, STOPPED = 7, RELEASED = 8;

    private static int logLevel = IJK_LOG_DEFAULT;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Object> options = new HashMap<>();
    private final Runnable completion = this::onEnd;

    private int state = IDLE;
    private String dataSource;
    private long duration;
    private long position;
    private long startedAt;
    private boolean looping;
    private float leftVolume = 1f;
    private float rightVolume = 1f;
    private boolean logEnabled;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;
    private OnTimedTextListener onTimedTextListener;

    /** There is no native library to load. */
    public static void loadLibrariesOnce(Object libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_setLogLevel(int level) {
        logLevel = level;
    }

    public void setLogEnabled(boolean enable) {
        this.logEnabled = enable;
    }

    /**
     * Options are only recorded in the map under "category:name" and nothing here reads them; the
     * real player passes them to its native core.
     */
    public void setOption(int category, String name, long value) {
        options.put(category + ":" + name, value);
    }

    public void setOption(int category, String name, String value) {
        options.put(category + ":" + name, value);
    }

    /**
     * No picture is drawn, so the holder and surface are ignored here, while the real player
     * renders its video onto them.
     */
    @Override
    public void setDisplay(SurfaceHolder sh) {
    }

    @Override
    public void setSurface(Surface surface) {
    }

    @Override
    public void setDataSource(String path) throws IOException {
        if (state != IDLE) throw new IllegalStateException("setDataSource in state " + state);
        dataSource = path;
        state = INITIALIZED;
    }

    @Override
    public String getDataSource() {
        return dataSource;
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        if (state != INITIALIZED && state != STOPPED) throw new IllegalStateException("prepareAsync in state " + state);
        state = PREPARING;
        // The real player prepares away from the caller's thread, but this probe prepares a
        // platform MediaPlayer right here, so a slow URL blocks the caller. A source that fails to
        // probe still reports prepared, with a duration of 0, and onError is not called.
        duration = probeDuration(dataSource);
        handler.post(() -> {
            if (state != PREPARING) return;
            state = PREPARED;
            position = 0;
            if (onPreparedListener != null) onPreparedListener.onPrepared(this);
            if (onBufferingUpdateListener != null) onBufferingUpdateListener.onBufferingUpdate(this, 100);
        });
    }

    private static long probeDuration(String path) {
        MediaPlayer probe = new MediaPlayer();
        try {
            probe.setDataSource(path);
            probe.prepare();
            return Math.max(probe.getDuration(), 0);
        } catch (IOException | RuntimeException e) {
            return 0;
        } finally {
            probe.release();
        }
    }

    @Override
    public void start() throws IllegalStateException {
        if (state == STARTED) return;
        if (state != PREPARED && state != PAUSED && state != COMPLETED) {
            throw new IllegalStateException("start in state " + state);
        }
        if (state == COMPLETED) position = 0;
        state = STARTED;
        startedAt = SystemClock.uptimeMillis();
        handler.removeCallbacks(completion);
        if (duration > 0) handler.postDelayed(completion, Math.max(duration - position, 0));
    }

    @Override
    public void pause() throws IllegalStateException {
        if (state == STARTED) {
            position = getCurrentPosition();
            state = PAUSED;
            handler.removeCallbacks(completion);
        }
    }

    @Override
    public void stop() throws IllegalStateException {
        if (state == STARTED || state == PAUSED || state == PREPARED || state == COMPLETED || state == PREPARING) {
            handler.removeCallbacks(completion);
            position = 0;
            state = STOPPED;
        }
    }

    private void onEnd() {
        if (state != STARTED) return;
        if (looping) {
            position = 0;
            startedAt = SystemClock.uptimeMillis();
            // nothing plays, so a looping stream of unknown length waits rather than spinning
            if (duration > 0) handler.postDelayed(completion, duration);
            return;
        }
        position = duration;
        state = COMPLETED;
        if (onCompletionListener != null) onCompletionListener.onCompletion(this);
    }

    @Override
    public void seekTo(long msec) throws IllegalStateException {
        if (state == IDLE || state == INITIALIZED || state == RELEASED || state == STOPPED) {
            throw new IllegalStateException("seekTo in state " + state);
        }
        position = Math.max(0, duration > 0 ? Math.min(msec, duration) : msec);
        if (state == STARTED) {
            startedAt = SystemClock.uptimeMillis();
            handler.removeCallbacks(completion);
            if (duration > 0) handler.postDelayed(completion, Math.max(duration - position, 0));
        }
        handler.post(() -> {
            if (onSeekCompleteListener != null) onSeekCompleteListener.onSeekComplete(this);
        });
    }

    @Override
    public boolean isPlaying() {
        return state == STARTED;
    }

    @Override
    public long getCurrentPosition() {
        if (state != STARTED) return position;
        long p = position + SystemClock.uptimeMillis() - startedAt;
        // While playing, a stream of unknown length reports position 0, whereas the real player
        // reports how far it has played.
        return duration > 0 ? Math.min(p, duration) : 0;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    /** Nothing is decoded, so there is no picture size. */
    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    @Override
    public void release() {
        handler.removeCallbacks(completion);
        state = RELEASED;
        onPreparedListener = null;
        onCompletionListener = null;
        onBufferingUpdateListener = null;
        onSeekCompleteListener = null;
        onVideoSizeChangedListener = null;
        onErrorListener = null;
        onInfoListener = null;
        onTimedTextListener = null;
    }

    @Override
    public void reset() {
        handler.removeCallbacks(completion);
        state = IDLE;
        dataSource = null;
        duration = 0;
        position = 0;
        options.clear();
    }

    /**
     * Nothing is heard, so the volume is only stored and the stream type is ignored.
     */
    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        this.leftVolume = leftVolume;
        this.rightVolume = rightVolume;
    }

    @Override
    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    @Override
    public boolean isLooping() {
        return looping;
    }

    @Override
    public void setAudioStreamType(int streamtype) {
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    /**
     * The size-changed, error, info and timed-text listeners are only stored, and this stub never
     * calls them, whereas the real player reports through them.
     */
    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    @Override
    public void setOnTimedTextListener(OnTimedTextListener listener) {
        onTimedTextListener = listener;
    }
}
