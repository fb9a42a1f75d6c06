/*
 * Hosts an IjkMediaPlayer inside a FrameLayout, drawing video onto a child SurfaceRenderView and
 * playing one looped URL at a time through a local cache data source. The constructors build the
 * player and surface view. Render callbacks bind the surface either directly or, on API 29 and up,
 * through IjkMediaPlayerHelper. setUrl resets, configures and prepares the player asynchronously.
 * Preparation and surface creation can finish in either order, and whichever comes last starts
 * playback unless is_pause is set. While playing, run() reports progress to the status listener
 * once per TIME_THRESHOLD, and buffering events toggle an optional progress bar.
 */
package cn.gallavia.blackbeauty.main.jingxuan2;

import gallavia.gles.views.IjkMediaPlayerView;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import cn.symetix.gallavia.ui.UIUtils;

import com.garretra.kshare.utils.Constants;
import com.garretra.kshare.utils.ULog;

import tv.danmaku.ijk.media.IJKCacheUtil;
import tv.danmaku.ijk.media.IRenderView;
import tv.danmaku.ijk.media.SurfaceRenderView;
import tv.danmaku.ijk.media.helper.IjkMediaPlayerHelper;
import tv.danmaku.ijk.media.helper.VisibilityToggleVisibilityHandler;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class JX2PlayerVideoView6 extends FrameLayout implements
		Runnable,
    IMediaPlayer.OnVideoSizeChangedListener,

    IMediaPlayer.OnInfoListener,
    IMediaPlayer.OnErrorListener {
  public static final String TAG = "JX2PlayerVideoView6";
	private final boolean ENABLE_CACHE = true;
	/**
	 * Receives start, pause and progress callbacks. It is cleared by release(), and run() stops
	 * ticking while it is null.
	 */
	private IjkMediaPlayerView.StatusListener st_listener;
	/**
	 * Set to null by release(); every public method checks for null, so calls after release do
	 * nothing.
	 */
	protected IjkMediaPlayer player;
	private float lVolume, rVolume;
	/**
	 * True after pause, stop, release or an error. It blocks automatic start in onPrepared and on
	 * surface creation, and ends the run() loop.
	 */
	private boolean is_pause = false;
	/**
	 * Delay in milliseconds between progress ticks in run().
	 */
	private final int TIME_THRESHOLD = 1000; // ms

	private SurfaceRenderView mSurfaceView;
  /**
   * Set only by onPrepared and cleared by setUrl, stop, release and onError. start, seekTo,
   * isPlaying and run() all require it.
   */
  private boolean isPlayerPrepared = false;
  /**
   * Latest holder from the render callbacks, or null once the surface is destroyed. setUrl rebinds
   * it after reset on the non-helper path.
   */
  private IRenderView.ISurfaceHolder mSurfaceHolder = null;
  private IRenderView.IRenderCallback mRenderCallback = null;
  /**
   * Created only when isCanUseMediaCodec() is true at construction, otherwise stays null.
   * isCanUseIjkMediaPlayerHelper() checks both conditions.
   */
  private IjkMediaPlayerHelper mIjkMediaPlayerHelper = null;

	public JX2PlayerVideoView6(Context context) {
		super(context);
		initInternal(context);
	}

	public JX2PlayerVideoView6(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initInternal(context);
	}

	public JX2PlayerVideoView6(Context context, AttributeSet attrs) {
		super(context, attrs);
		initInternal(context);
	}

	private ProgressBar progressBar;

	/**
	 * The bar is hidden at once, and showing it is only scheduled 2000 ms later. Buffering that
	 * ends within two seconds therefore never shows the bar. The tag holds the requested state, so
	 * a repeated request with the same value returns before touching the pending check.
	 */
	protected void showProgress(boolean show) {
		if (progressBar == null)
			return;

		UIUtils.runInMain(() -> {
			Object tag = progressBar.getTag();
			if (tag instanceof Boolean && show == (Boolean) tag) {
				return;
			}
			progressBar.setTag(show);
			progressBar.removeCallbacks(progress_checker);
			progressBar.setVisibility(GONE);
			if (show) {
				progressBar.postDelayed(progress_checker, 2 * 1000);
			}
		});
	}

	/**
	 * Runs 2000 ms after a show request and reads the Boolean tag again. If showProgress(false)
	 * ran meanwhile, the bar stays hidden. A missing or non-Boolean tag makes the cast or unboxing
	 * throw, which falls back to GONE.
	 */
	private final Runnable progress_checker = new Runnable() {

		@Override
		public void run() {
			if (progressBar == null)
				return;

			try {
				progressBar.removeCallbacks(this);
				boolean show = (Boolean) progressBar.getTag();
				progressBar.setVisibility(show ? VISIBLE : GONE);
			} catch (Exception e) {
				progressBar.setVisibility(GONE);
			}
		}

	};

	/**
	 * A bar with no tag gets false and is hidden, so later tag comparisons and the checker's
	 * unboxing find a Boolean. A bar that already has a tag keeps it.
	 */
	public void setProgressBar(ProgressBar progressBar) {
		if (progressBar != null && progressBar.getTag() == null) {
			progressBar.setTag(false);
			progressBar.setVisibility(GONE);
		}
		this.progressBar = progressBar;
	}

	private void initInternal(Context context) {

		// Each surface event is routed to the helper when it is active, or else bound straight to
		// the player. Created and changed events do the same work, so a resized surface is simply
		// rebound.
		mRenderCallback = new IRenderView.IRenderCallback() {
			@Override
			public void onSurfaceCreated(IRenderView.ISurfaceHolder holder, int w, int h) {
				ULog.d(TAG, "Internal IRenderCallback: onSurfaceCreated");
				mSurfaceHolder = holder;
				if (isCanUseIjkMediaPlayerHelper()) {
					mIjkMediaPlayerHelper.onSurfaceCreated(holder, w, h);
				} else
					bindSurface(player, holder);

        // Lets playback begin here when preparation finished before the surface existed.
        handleOnSurfaceCreated(holder.getSurfaceHolder().getSurface(), 0, 0);
			}

			@Override
			public void onSurfaceChanged(IRenderView.ISurfaceHolder holder, int format, int w, int h) {
        ULog.d(TAG, "Internal IRenderCallback: onSurfaceChanged - W: " + w + ", H: " + h);
        mSurfaceHolder = holder;
        if (isCanUseIjkMediaPlayerHelper()) {
          mIjkMediaPlayerHelper.onSurfaceCreated(holder, w, h);
        } else
          bindSurface(player, holder);
        handleOnSurfaceChanged(holder.getSurfaceHolder().getSurface(), 0, 0);
			}

			@Override
			public void onSurfaceDestroyed(IRenderView.ISurfaceHolder holder) {
        ULog.d(TAG, "Internal SurfaceHolder.Callback: surfaceDestroyed");
        mSurfaceHolder = null;
        if (isCanUseIjkMediaPlayerHelper()) {
          mIjkMediaPlayerHelper.onSurfaceDestroyed(null);
        } else
          bindSurface(player, null);
        handleOnSurfaceDestroyed(null);
			}

			@Override
			public void onSurfaceTextureUpdated() {
        ULog.d(TAG, "Internal IRenderCallback: onSurfaceTextureUpdated (No-op for SurfaceRenderView)");
			}
		};

    // The player listeners are registered once here, while setUrl sets a new prepared listener on
    // every call.
    player = new IjkMediaPlayer();
    player.native_setLogLevel(4);

    player.setOnInfoListener(this);
    player.setOnErrorListener(this);
    player.setOnVideoSizeChangedListener(this);

    ULog.d(TAG, "===========================player hashcode:"
      + player.hashCode() + "===================================");

    mSurfaceView = new SurfaceRenderView(context);

    if (isCanUseMediaCodec()) {
      VisibilityToggleVisibilityHandler visibilityHandler = new VisibilityToggleVisibilityHandler();
      mIjkMediaPlayerHelper = new IjkMediaPlayerHelper(visibilityHandler);
      mIjkMediaPlayerHelper.configSurfaceView(mSurfaceView);
      mIjkMediaPlayerHelper.processOnCreateNewPlayer();
    }
    // The surface view is added to fill this layout, so its size follows the resizing done in
    // onVideoSizeChanged.
    mSurfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);

    LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
    addView(mSurfaceView, params);
    mSurfaceView.addRenderCallback(mRenderCallback);

  }

  private void handleOnSurfaceCreated(Surface st, int width, int height) {
    ULog.d(TAG, "onSurfaceAvailable hook called.");
    if (player != null) {
      // Covers the case where onPrepared ran before the surface was ready. Posting this also gives
      // an immediate progress tick on top of the delayed one that start() schedules.
      if (isPlayerPrepared && !is_pause) {
          ULog.d(TAG, "Player was prepared, starting playback now surface is available.");
          start();
          this.post(this);
      }
    }
  }

  private void handleOnSurfaceChanged(Surface st, int width, int height) {
    ULog.d(TAG, "onSurfaceSizeChanged hook called - Width: " + width + ", Height: " + height);
  }

  private void handleOnSurfaceDestroyed(Surface st) {
    ULog.d(TAG, "Internal SurfaceHolder.Callback: surfaceDestroyed");
  }

  /**
   * A null holder detaches the display with setDisplay(null). Otherwise the holder attaches its
   * own surface to the player.
   */
  private void bindSurface(IMediaPlayer player, IRenderView.ISurfaceHolder holder) {
    if (player == null) return;
    if (holder == null) {
      ULog.d(TAG, "Binding surface: null");
      player.setDisplay(null);
    } else {
      ULog.d(TAG, "Binding surface from holder: " + holder);
      holder.bindToMediaPlayer(player);
    }
  }

  /**
   * Options must be in place before prepareAsync, so setUrl calls this after reset and before
   * setDataSource. Hardware decoding is enabled only on API 29 and above, matching when the helper
   * exists.
   */
  private void setPlayerOption(String url) {
    if (player == null) {
      return;
    }

    boolean enableMediaCodec = isCanUseMediaCodec();
		boolean enableNoView = isCanUseMediaCodec();

    if (enableMediaCodec) {
			player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
      if (enableNoView) {
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 1);
      } else
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 0);

			player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 0);
		} else {
			player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0);
		}
		player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 0);
		String overlay_format = "";
		if (TextUtils.isEmpty(overlay_format))
			player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
		else
			player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", overlay_format);

		player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
		// With start-on-prepared off, the player waits for the explicit start() that onPrepared
		// issues, which lets is_pause veto playback.
		player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
		player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reconnect", 1);
		player.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 0);
		player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 1);
		player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", 1258291);
    // 40 * 1024 gives a probe size of 40960 bytes.
    player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 40 * 1024);

    if (ENABLE_CACHE) {
      // Both cache paths are derived from the URL, so replaying the same URL can reuse what was
      // cached before.
      player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "cache_file_path", IJKCacheUtil.getVideoCachePath(url));
      player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "cache_map_path", IJKCacheUtil.getVideoMapCachePath(url));
      player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "auto_save_map", 1);
      player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "parse_cache_map", 1);
    }

	}

  /**
   * The order matters: reset returns the player to idle so a new data source is allowed, the
   * surface is reattached, options are set, then the source is set and prepared. Playback starts
   * later in onPrepared. Any exception is passed to onError, which clears the prepared flag and
   * pauses.
   */
  public void setUrl(String url) {
    if (player == null) {
      return;
    }

    ULog.d(TAG, "Set SurfaceRenderView alpha to 0.0f");
    try {
      isPlayerPrepared = false;

      player.reset();

      if (isCanUseIjkMediaPlayerHelper()) {
        player.setSurface(mIjkMediaPlayerHelper.getSurface());
      } else {
        bindSurface(player, mSurfaceHolder);
      }

      setPlayerOption(url);

      String dataSource = ENABLE_CACHE ? IJKCacheUtil.getIJKPlayerCachePlayDataSource(url) : (url);

      player.setDataSource(dataSource);
      // Looping keeps the clip repeating, so no completion handling is needed here.
      player.setLooping(true);

      player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
          ULog.d(TAG, "onPrepared called.");
          isPlayerPrepared = true;
          // A start() call made before preparation returned early but cleared is_pause, so
          // playback begins here. After pause or stop, the prepared player is held paused instead.
          if (!is_pause) {
            ULog.d(TAG, "Surface already created, starting playback now.");
            JX2PlayerVideoView6.this.start();
            JX2PlayerVideoView6.this.post(JX2PlayerVideoView6.this);
          } else {
            if (is_pause) {
              if (player != null) {
                player.pause();
              }
            } else {
              ULog.d(TAG, "Player prepared, waiting for surface...");
              if (is_pause && player != null)
                player.pause();
            }
          }
        }
      });

      ULog.d(TAG, "prepare for url " + dataSource);

      player.prepareAsync();

    } catch (Exception e) {
      ULog.e(TAG, "Error in setUrl", e);
      onError(player, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
    }
  }

	/**
	 * is_pause is cleared before the checks. A call made before preparation has no effect on the
	 * player, but it lets onPrepared or the surface callback start playback later.
	 */
	public void start() {
		is_pause = false;
		if (player == null) {
			return;
		}

    if (!isPlayerPrepared) {
      ULog.e(TAG, "Attempted to start before player prepared or surface created. IsPrepared=" + isPlayerPrepared);
      return;
    }

    try {

      player.start();

      UIUtils.runInMain(() -> {
        if (st_listener != null)
          st_listener.onVideoStart();
      });

      showProgress(false);

      // Removing first prevents two progress loops from running at once when start is called
      // repeatedly.
      removeCallbacks(this);
      postDelayed(this, 1000);

      ULog.d(TAG, "player start hashcode:" + player.hashCode());

      try {
        long current_position = player.getCurrentPosition();
        long duration = player.getDuration();
        ULog.d(TAG, "player current position:" + current_position
          + " duration:" + duration);
      } catch (Exception e) {
        ULog.e(TAG, "Error getting position/duration right after start", e);
      }
    } catch (IllegalStateException e) {
      ULog.e(TAG, "Error calling player.start()", e);
      onError(player, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
    }
  }

  /**
   * Also clears the prepared flag. A later start() then returns early until setUrl prepares a
   * source again.
   */
  public void stop() {
		is_pause = true;
    isPlayerPrepared = false;

		removeCallbacks(this);

    if (player != null) {
      try {
        player.stop();
      } catch (IllegalStateException e) {
        ULog.e(TAG, "Error calling player.stop()", e);
      }
    }

    if (isCanUseIjkMediaPlayerHelper()) {
      mIjkMediaPlayerHelper.processOnStopPlayback();
    }
	}

	/**
	 * The listener is told about the pause even when the player was not playing or is null.
	 */
	public void pause() {
    is_pause = true;

    removeCallbacks(this);

    if (player != null) {
      try {
        if (player.isPlaying()) {
          player.pause();
        }
      } catch (IllegalStateException e) {
        ULog.e(TAG, "Error calling player.pause()", e);
      }
    }

    UIUtils.runInMain(() -> {
      if (st_listener != null)
        st_listener.onVideoPause();
    });
	}

  /**
   * The field is nulled before releasing, so every other method sees no player. The native release
   * runs on a new thread and is not awaited.
   */
  public void release() {
    ULog.d(TAG, "Releasing JX2PlayerVideoView6...");
    is_pause = true;
    isPlayerPrepared = false;
    mSurfaceHolder = null;

    SurfaceRenderView surfaceView = mSurfaceView;
    IRenderView.IRenderCallback callback = mRenderCallback;
    mRenderCallback = null;

    if (surfaceView != null && callback != null) {
      surfaceView.removeRenderCallback(callback);
      ULog.d(TAG, "Removed RenderCallback.");
    }

    if (isCanUseIjkMediaPlayerHelper()) {
      mIjkMediaPlayerHelper.processOnPlayerRelease();
    }

    IjkMediaPlayer playerToRelease = player;
    if (playerToRelease != null) {
      player = null;
      final IjkMediaPlayer playerRef = playerToRelease;

      new Thread(() -> {
        try {
          ULog.d(TAG, "Releasing player instance...");
          playerRef.release();
          ULog.d(TAG, "Player released.");
        } catch (Exception e) {
          ULog.e(TAG, "Error calling player release() in background", e);
        }
      }).start();
    }

    removeCallbacks(this);
    removeCallbacks(progress_checker);

    st_listener = null;
  }

	public IjkMediaPlayer getPlayer() {
		return player;
	}

	/**
	 * When the view has no width yet, this retries every 1000 ms until layout gives it one. The
	 * retry passes zeros, which the resize ignores because it reads the real size from the player.
	 * The parent must supply MarginLayoutParams or the cast throws.
	 */
	@Override
	public void onVideoSizeChanged(IMediaPlayer mediaPlayer, int width, int height, int sarNum, int sarDen) {
    if (isCanUseIjkMediaPlayerHelper()) {
      mIjkMediaPlayerHelper.onVideoSizeChanged(width, height);
    }

    if (player == null)
      return;

		int container_width = getWidth();
		if (container_width == 0) {
      postDelayed(() -> {
        if (player != null) {
          onVideoSizeChanged(player, 0, 0,0,0);
        }
      }, 1000);
			return;
		}

		int videoWidth = player.getVideoWidth();
		int videoHeight = player.getVideoHeight();

		if (videoWidth == 0 || videoHeight == 0) {
			return;
		}

		boolean is169 = Constants.is169(videoWidth, videoHeight);
		int container_height = this.getHeight();
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) this.getLayoutParams();
		if (params == null) {
      ULog.e(TAG, "Cannot resize, LayoutParams are null.");
			return;
		}

		params.width = container_width;
		// Scales height to the container width. For example, a 1080 by 1920 container and a 1920
		// by 1080 video give a height of 1080 * 1080 / 1920 = 607.
		params.height = container_width * videoHeight / videoWidth;

		// In the example, if is169 is true, then since 607 < 1920 the height becomes 1920 and the
		// width becomes 1920 * 1920 / 1080 = 3413. The layout then extends past the container
		// sideways.
		if (is169 && params.height < container_height) {
			params.height = container_height;
			params.width = params.height * videoWidth / videoHeight;
			params.leftMargin = 0;
		} else if (params.height > container_height) {
			params.topMargin = 0;
		}

    ULog.d(TAG, "Resizing FrameLayout to: " + params.width + "x" + params.height);
    this.setLayoutParams(params);
	}

	/**
	 * percent is a fraction of the duration. For example, a duration of 200000 and a percent of
	 * 0.25 seek to 50000. Seeks are dropped when the player is unprepared or the duration is not
	 * positive.
	 */
	public void seekTo(float percent) {
    ULog.out(TAG, "seekTo:" + percent);
    if (player == null || !isPlayerPrepared) {
      ULog.e(TAG, "Seek ignored, player not prepared.");
      return;
    }

    try {
      long duration = player.getDuration();
      if (duration > 0) {
        long seekTarget = (long)(duration * percent);
        ULog.d(TAG, " seekto:"+seekTarget);
        player.seekTo(seekTarget);
      } else {
        ULog.e(TAG, "Seek ignored, duration invalid: " + duration);
      }
    } catch (IllegalStateException e) {
      ULog.e(TAG, "Error calling player.seekTo()", e);
    }
  }

	public void setVolume(float lVolume, float rVolume) {
		if (player == null) {
			return;
		}

    player.setVolume(lVolume, rVolume);

	}

	public boolean isPlaying() {
    if (player == null)
      return false;

    try {
      // A player can report playing only after this view has seen it prepared.
      return isPlayerPrepared && player != null && player.isPlaying();
    } catch (IllegalStateException e) {
      ULog.e(TAG, "Error calling player.isPlaying() - state: " + e.getMessage());
      return false;
    }
	}

	public void setStatusListener(IjkMediaPlayerView.StatusListener listener) {
		this.st_listener = listener;
	}

	/**
	 * Removing itself first keeps a single pending tick. Rescheduling happens only while the
	 * player reports playing, so a paused or stalled player ends the loop until start() or surface
	 * creation posts it again.
	 */
	@Override
	public void run() {
		removeCallbacks(this);

		if(st_listener == null || player == null || !isPlayerPrepared || is_pause) {
			return;
		}

    long current_position = 0;
    long duration = 0;
    boolean continueUpdates = true;

    try {
      if (player.isPlaying()) {
        current_position = player.getCurrentPosition();
        duration = player.getDuration();
      } else {
        ULog.d(TAG, "Player not playing in run(), stopping updates.");
        continueUpdates = false;
      }
    } catch (IllegalStateException e) {
      ULog.e(TAG, "Error accessing player state in run()", e);
      continueUpdates = false;
    }

    if (duration <= 0) {
      ULog.e(TAG, "run(): Invalid duration " + duration);
    }

    if (continueUpdates) {

      if (duration > 0) {
        ULog.d(TAG, "player run hashcode:"
          + player.hashCode() + "  current position:" + current_position
          + " duration:" + duration);

        st_listener.onVideoProgress(current_position, duration);
        // Overridable hook with an empty body in this class, invoked once per progress tick.
        onSurfaceTextureUpdated(null);

      }
      postDelayed(this, TIME_THRESHOLD);
    } else {
      ULog.d(TAG, "Stopping progress updates in run().");
    }
	}

  public void onSurfaceTextureUpdated(SurfaceTexture surface) {
  }

  /**
   * API 29 and above both enables hardware decoding and creates the helper.
   */
  private boolean isCanUseMediaCodec() {
    return Build.VERSION.SDK_INT >= 29;
  }

  private boolean isCanUseIjkMediaPlayerHelper() {
    return isCanUseMediaCodec() && mIjkMediaPlayerHelper != null;
  }

  /**
   * Returns false without acting when no progress bar is set or the event is not a buffering or
   * render-start event. The helper's render-start notice is therefore reached only when a bar is
   * set.
   */
  @Override
  public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
    boolean isShowProgress = false;
    if (progressBar == null) {
      return false;
    }

    isShowProgress = progressBar.getVisibility() == View.VISIBLE;
    if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
      if (!isShowProgress) {
        showProgress(true);
      }
    } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END
      || what == IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START
      || what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START
      || what == IMediaPlayer.MEDIA_INFO_AUDIO_SEEK_RENDERING_START
      || what == IMediaPlayer.MEDIA_INFO_VIDEO_SEEK_RENDERING_START) {
      showProgress(false);
    } else {
      return false;
    }

    if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
      ULog.d(TAG, "MEDIA_INFO_VIDEO_RENDERING_START received.");
      if (isCanUseIjkMediaPlayerHelper()) {
        mIjkMediaPlayerHelper.processOnPlayerVideoRenderStart();
      }
    }

    return true;
  }

  /**
   * Returning true reports the error as handled. The pause stops the progress loop and notifies
   * the listener.
   */
  @Override
  public boolean onError(IMediaPlayer iMediaPlayer, int framework_err, int impl_err) {
    isPlayerPrepared = false;
    pause();
    showProgress(false);

    ULog.e(TAG, "Player onError: framework_err=" + framework_err + ", impl_err=" + impl_err);

    if (isCanUseIjkMediaPlayerHelper()) {
      mIjkMediaPlayerHelper.processOnPlayerPlayError();
    }

    return true;
  }
}
