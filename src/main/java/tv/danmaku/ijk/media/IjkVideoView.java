/*
 * Plays a work's video through a player owned by the bound MediaPlayerService. The constructor
 * adds a TextureRenderView and a hidden still image, then binds the service. When the service
 * connects, the view attaches its forwarding listeners, hands the render surface to the service's
 * player and runs any play() call that came earlier. Each openVideo builds a new IjkMediaPlayer,
 * installs it in the service, reattaches listeners and surface, and prepares it asynchronously.
 * Surface and player can appear in either order, so bindSurface runs from both sides and acts only
 * once both exist.
 */
package tv.danmaku.ijk.media;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garretra.kshare.requestobjs.WeiBo;
import com.nostra13.universalimageloader.core.ImageLoader;

import cn.symetix.gallavia.playlist.PlayListContorller;
import cn.symetix.gallavia.utils.sp.ClimaxSp;
import cn.symetix.gallavia.utils.sp.ISp;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * A work's video view. The player lives in the bound MediaPlayerService, so playback can outlive
 * the view; this view opens the source there, draws it on its render view, shows a still image
 * over it while paused, and passes the player's events to its listeners.
 */
public class IjkVideoView extends FrameLayout {
    private static final String TAG = "IjkVideoView";

    /**
     * Values for setAspectRatio: FIT leaves the render view at its proportional fit size, FILL
     * scales it up until it covers this view.
     */
    public static final int AR_ASPECT_FIT_PARENT = 0;
    public static final int AR_ASPECT_FILL_PARENT = 1;

    /** Told once the player service is bound and the view can play. */
    public interface OnServiceConnectedListener {
        void serviceConnected();
    }

    /** Sets extra options on each new player before it opens its source. */
    public interface AdditionalOption {
        void addOption(IMediaPlayer mp);
    }

    /**
     * Null when setVideoPath got an empty path; openVideo then does nothing.
     */
    protected Uri mUri;
    protected WeiBo.MediaType mMediaType;
    /**
     * Last size reported by the player, reset to 0 by each openVideo; setAspectRatio scales only
     * while both are positive.
     */
    public int mVideoWidth;
    public int mVideoHeight;
    protected ImageView mImageView;

    /**
     * The only render view here; its bitmap becomes the pause snapshot.
     */
    private final TextureRenderView mRenderView;
    /**
     * Null before the surface is created and after it is destroyed; bindSurface waits for it.
     */
    private IRenderView.ISurfaceHolder mSurfaceHolder;
    /**
     * Null until the connection arrives and again after unbindService or a disconnect; most calls
     * check it first.
     */
    private MediaPlayerService mService;
    /**
     * True from a successful bindService until unbindService; onServiceConnected ignores a
     * connection while it is false.
     */
    private boolean mBound;
    /**
     * Set when play() arrives before the service connects; onServiceConnected clears it and opens
     * the video once.
     */
    private boolean mPendingPlay;
    /**
     * Read by the prepared callback; start() also sets it when there is no player yet.
     */
    private boolean mStartWhenPrepared;
    private Bundle mPlayArgs;
    private int mCurrentAspectRatio = AR_ASPECT_FIT_PARENT;
    /**
     * Taken from the extra of a MEDIA_INFO_VIDEO_ROTATION_CHANGED info event.
     */
    private int mVideoRotationDegree;
    private int mBufferPercentage;

    /**
     * Host listeners; the service gets wrappers that read these fields at call time, so replacing
     * one needs no new registration with the service.
     */
    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;
    private IMediaPlayer.OnInfoListener mOnInfoListener;
    private IMediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;
    private MediaPlayerService.OnIjkVideoViewStatusListener mStatusListener;
    private OnServiceConnectedListener mOnServiceConnectedListener;
    private AdditionalOption mAdditionalOption;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (!mBound) return; // unbound before it connected: Android drops the connection, the host delivers it
            mService = ((MediaPlayerService.MediaBinder) binder).getService();
            // Listeners go in before bindSurface so that a player the service already holds, such
            // as one still playing from an earlier view, reports to this view.
            attachListeners();
            bindSurface();
            // The host hears of the connection before any pending play opens its source.
            if (mOnServiceConnectedListener != null) mOnServiceConnectedListener.serviceConnected();
            if (mPendingPlay) {
                mPendingPlay = false;
                openVideo();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the reference is dropped; mBound stays true, so a reconnection delivered by the
            // system is accepted again.
            mService = null;
        }
    };

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Every other constructor ends here; this four-argument FrameLayout constructor needs API
     * level 21.
     */
    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mRenderView = new TextureRenderView(context);
        // Added first, so the image view added later draws on top of the video.
        addView(mRenderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mRenderView.addRenderCallback(new IRenderView.IRenderCallback() {
            @Override
            public void onSurfaceCreated(IRenderView.ISurfaceHolder holder, int width, int height) {
                mSurfaceHolder = holder;
                // Links the new surface to the service's player if one already exists.
                bindSurface();
            }

            @Override
            public void onSurfaceChanged(IRenderView.ISurfaceHolder holder, int format, int width, int height) {
                IjkVideoView.this.onSurfaceChanged(holder, format, width, height);
            }

            @Override
            public void onSurfaceDestroyed(IRenderView.ISurfaceHolder holder) {
                mSurfaceHolder = null;
                // The player is detached so it no longer holds the destroyed surface.
                IMediaPlayer mp = player();
                if (mp != null) mp.setSurface(null);
            }

            @Override
            public void onSurfaceTextureUpdated() {
            }
        });
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Hidden until a pause snapshot or setImageView shows it; CENTER_CROP fills the view and
        // crops the overflow.
        mImageView.setVisibility(View.GONE);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        bindService();
    }

    private void bindService() {
        // The binding is made on the application context, so it stays until unbindService releases
        // it.
        Context app = getContext().getApplicationContext();
        // BIND_AUTO_CREATE starts the service if it isn't running; false means the service could
        // not be bound and mBound stays false.
        mBound = app.bindService(new Intent(app, MediaPlayerService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    /** Binds the service again (after unbindService) and draws on the current player. */
    public void rebind() {
        // When already bound but not yet connected, both calls below return early and
        // onServiceConnected repeats them.
        if (!mBound) bindService();
        attachListeners();
        bindSurface();
    }

    public void unbindService() {
        if (mBound) {
            getContext().getApplicationContext().unbindService(mConnection);
            mBound = false;
        }
        // Cleared even when not bound, so the view stops using the service at once.
        mService = null;
    }

    private IMediaPlayer player() {
        return mService == null ? null : mService.getMediaPlayer();
    }

    /**
     * Runs on connect, on rebind and after each openVideo, so the service's current player reports
     * to this view's listeners.
     */
    private void attachListeners() {
        if (mService == null) return;
        mService.setOnPreparedListener(mp -> {
            if (mOnPreparedListener != null) mOnPreparedListener.onPrepared(mp);
            if (mStartWhenPrepared) start();
        });
        mService.setOnVideoSizeChangedListener((mp, width, height, sarNum, sarDen) -> {
            mVideoWidth = width;
            mVideoHeight = height;
            mRenderView.setVideoSize(width, height);
            if (mOnVideoSizeChangedListener != null) {
                mOnVideoSizeChangedListener.onVideoSizeChanged(mp, width, height, sarNum, sarDen);
            }
        });
        mService.setOnErrorListener((mp, what, extra) ->
                mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra));
        mService.setOnInfoListener((mp, what, extra) -> {
            if (what == IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED) mVideoRotationDegree = extra;
            // Once real frames render, the snapshot or cover image over the video is hidden.
            if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) mImageView.setVisibility(View.GONE);
            return mOnInfoListener != null && mOnInfoListener.onInfo(mp, what, extra);
        });
        mService.setOnCompletionListener(mp -> {
            if (mOnCompletionListener != null) mOnCompletionListener.onCompletion(mp);
        });
        mService.setOnBufferingUpdateListener((mp, percent) -> mBufferPercentage = percent);
        mService.setOnIjkVideoViewStatusListener(mStatusListener);
    }

    /**
     * Called whenever either the player or the surface appears; whichever comes last makes the
     * link. The holder is also recorded in the service.
     */
    private void bindSurface() {
        IMediaPlayer mp = player();
        if (mp != null && mSurfaceHolder != null) {
            mSurfaceHolder.bindToMediaPlayer(mp);
            mService.setBindSurfaceHolder(mSurfaceHolder);
        }
    }

    /**
     * Rebinding on every size change hands the player a fresh Surface when the holder is the
     * TextureRenderView one.
     */
    protected void onSurfaceChanged(IRenderView.ISurfaceHolder holder, int format, int w, int h) {
        mSurfaceHolder = holder;
        bindSurface();
    }

    public void setVideoPath(String path) {
        // Only stores the source; play() opens it.
        mUri = TextUtils.isEmpty(path) ? null : Uri.parse(path);
    }

    /** Opens the source and plays it once prepared. */
    public void play() {
        play(true, null);
    }

    public void play(boolean start) {
        play(start, null);
    }

    /** Opens the source set by setVideoPath in the service's player; start plays it once prepared. */
    public void play(boolean start, Bundle args) {
        // Repeated calls before the service connects keep only the last flag.
        mStartWhenPrepared = start;
        mPlayArgs = args;
        if (mService == null) {
            mPendingPlay = true;
            return;
        }
        openVideo();
    }

    private void openVideo() {
        // Without a source or a service, nothing opens.
        if (mUri == null || mService == null) return;
        // A new player for every source; extra options go in before setDataSource.
        IjkMediaPlayer mp = new IjkMediaPlayer();
        if (mAdditionalOption != null) mAdditionalOption.addOption(mp);
        try {
            mp.setDataSource(mUri.toString());
        } catch (Exception e) {
            // On failure the error listener gets this unused player with MEDIA_ERROR_UNKNOWN and
            // extra 0; it is released and the service keeps its previous player.
            if (mOnErrorListener != null) mOnErrorListener.onError(mp, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            mp.release();
            return;
        }
        // Per-source state starts fresh so values from the last source don't leak into the new
        // one.
        mVideoWidth = 0;
        mVideoHeight = 0;
        mBufferPercentage = 0;
        mService.resetClimax();
        // The climax state is reset and whole-or-climax mode is taken from the current setting.
        mService.setNeedPlayWhole(getCurrClimaxMode() == ClimaxSp.MODE.Whole);
        mService.setVideoURI(mUri);
        // The service gets the player before listeners and surface are attached, because both act
        // on the service's current player.
        mService.setMediaPlayer(mp);
        attachListeners();
        bindSurface();
        // The prepared callback arrives later and starts playback if mStartWhenPrepared is set.
        mp.prepareAsync();
        // The play list and the mini player follow the source now playing; not for a feed row's
        // inline player (LttPlayer_DynamicItem): the feed closes its inline player on that broadcast.
        PlayListContorller.getInstance().setCurrPlaySongUrl(mUri.toString());
        boolean inline = false;
        // Every ancestor up to the root is checked, so it doesn't matter how deep the view sits
        // inside the row.
        for (android.view.ViewParent p = getParent(); p != null; p = p.getParent())
            inline |= p instanceof LttPlayer_DynamicItem;
        if (!inline)
            getContext().sendBroadcast(new Intent("floatijkplayer_set_song_message"));
    }

    /** The play mode chosen in the settings: the whole work or its climax. */
    protected ClimaxSp.MODE getCurrClimaxMode() {
        // Read from settings on each call, so openVideo and onClimaxModeChange see the latest
        // choice.
        return ISp.BaseSp.getSp(getContext(), ClimaxSp.class).getPlayMode();
    }

    /** The play mode setting changed: the current play follows it. */
    public void onClimaxModeChange() {
        // Without a service nothing changes; the next openVideo reads the setting itself.
        if (mService != null) mService.setNeedPlayWhole(getCurrClimaxMode() == ClimaxSp.MODE.Whole);
    }

    public void start() {
        if (mService != null && player() != null) {
            mService.start();
            mImageView.setVisibility(View.GONE);
        } else {
            // With no player yet, the start waits for the next prepared callback; a later
            // play(false) overrides it.
            mStartWhenPrepared = true;
        }
    }

    public void pause() {
        if (mService != null && player() != null) {
            // The frame is taken only while playing and before pausing, so a second pause keeps
            // the earlier still.
            if (isPlaying()) setSnapshot(mRenderView.getBitmap());
            mService.pause();
        }
    }

    /** Starts again when the service still holds lastUrl but does not play it. */
    public void checkPaused(String lastUrl) {
        if (mService != null && mService.isPlaying(lastUrl) && !isPlaying()) start();
    }

    /** Keeps what the paused view shows. */
    protected void setSnapshot(Bitmap bmp) {
        // The snapshot goes to the service with the source url (null without one), whether or not
        // this view shows it.
        MediaPlayerService.setSnapshot(bmp, mUri == null ? null : mUri.toString());
        if (useBmpWhenPause() && bmp != null && !bmp.isRecycled()) {
            mImageView.setImageBitmap(bmp);
            mImageView.setVisibility(View.VISIBLE);
        }
    }

    /** Whether a paused video shows its last picture. */
    protected boolean useBmpWhenPause() {
        // Called on the constant, so a null media type gives false.
        return WeiBo.MediaType.Video.equals(mMediaType);
    }

    public void stopPlayback() {
        if (mService != null) mService.mediaRelease();
        // Cancels pending and deferred starts, so a later connection or prepare doesn't resume
        // playback.
        mStartWhenPrepared = false;
        mPendingPlay = false;
    }

    public boolean isPlaying() {
        return mService != null && mService.isPlaying();
    }

    public void seekTo(int msec) {
        IMediaPlayer mp = player();
        if (mp != null) mp.seekTo(msec);
    }

    public int getCurrentPosition() {
        IMediaPlayer mp = player();
        return mp == null ? 0 : (int) mp.getCurrentPosition();
    }

    public int getDuration() {
        IMediaPlayer mp = player();
        // -1 without a player, while position and buffering report 0.
        return mp == null ? -1 : (int) mp.getDuration();
    }

    public int getBufferPercentage() {
        return player() == null ? 0 : mBufferPercentage;
    }

    public int getVideoRotationDegree() {
        return mVideoRotationDegree;
    }

    /**
     * The player lives in the service and outlives the view: a work left by Back plays on under
     * the mini player (FloatIjkPlayer), whose play button pauses and resumes it, and its page opened
     * again continues it; screens that need the sound broadcast ijk_videoview_pause.
     */
    public boolean isBackgroundPlayEnabled() {
        return true;
    }

    public void setAspectRatio(int aspectRatio) {
        mCurrentAspectRatio = aspectRatio;
        // Layout and scale are reset first, so switching back to FIT undoes an earlier FILL.
        LayoutParams lp = (LayoutParams) mRenderView.getLayoutParams();
        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = LayoutParams.MATCH_PARENT;
        mRenderView.setLayoutParams(lp);
        mRenderView.setScaleX(1f);
        mRenderView.setScaleY(1f);
        // Example: a 1080x1920 view with 1920x1080 video gives fit = min(0.5625, 1.778) = 0.5625
        // and fill = 1.778, so the 1080x607 fit view is scaled about 3.16 times to roughly
        // 3413x1920 around its centre. While the size is unknown, FILL stays at scale 1.
        if (aspectRatio == AR_ASPECT_FILL_PARENT && mVideoWidth > 0 && mVideoHeight > 0 && getWidth() > 0 && getHeight() > 0) {
            float fit = Math.min(getWidth() / (float) mVideoWidth, getHeight() / (float) mVideoHeight);
            float fill = Math.max(getWidth() / (float) mVideoWidth, getHeight() / (float) mVideoHeight);
            mRenderView.setScaleX(fill / fit);
            mRenderView.setScaleY(fill / fit);
        }
    }

    public int getCurrentAspectRatio() {
        return mCurrentAspectRatio;
    }

    /** Shows the picture at url over the video until it renders. */
    public void setImageView(String url) {
        // An empty url only hides the image.
        if (TextUtils.isEmpty(url)) {
            mImageView.setVisibility(View.GONE);
            return;
        }
        // ImageLoader loads asynchronously; the info listener hides the image again when rendering
        // starts.
        ImageLoader.getInstance().displayImage(url, mImageView);
        mImageView.setVisibility(View.VISIBLE);
    }

    /**
     * The same view as getPauseImageView.
     */
    public ImageView getmImageView() {
        return mImageView;
    }

    public void removePlayerView(View view) {
        removeView(view);
    }

    public void setmMediaType(WeiBo.MediaType mediaType) {
        mMediaType = mediaType;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public IMediaPlayer.OnPreparedListener getOnPreparedListener() {
        return mOnPreparedListener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        mOnInfoListener = l;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnVideoSizeChangedListener(IMediaPlayer.OnVideoSizeChangedListener l) {
        mOnVideoSizeChangedListener = l;
    }

    public void setmOnIjkVideoViewStatusListener(MediaPlayerService.OnIjkVideoViewStatusListener l) {
        mStatusListener = l;
        // Pushed to the service at once when connected; otherwise attachListeners passes it on at
        // connection.
        if (mService != null) mService.setOnIjkVideoViewStatusListener(l);
    }

    public void setOnServiceConnectedListener(OnServiceConnectedListener l) {
        mOnServiceConnectedListener = l;
        // A listener set after the connection is called immediately, so it still hears of it once.
        if (mService != null && l != null) l.serviceConnected();
    }

    public void setAdditionalOption(AdditionalOption option) {
        // Applies only to players created by later openVideo calls.
        mAdditionalOption = option;
    }

    /** The still shown over the video while it is paused or not yet playing. */
    public ImageView getPauseImageView() {
        return mImageView;
    }
}
