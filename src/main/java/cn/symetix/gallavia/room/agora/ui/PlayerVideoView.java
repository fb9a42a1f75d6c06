/*
 * Plays a URL with a MediaPlayer on a SurfaceView, with a replay overlay, a small pause/play
 * button and a thin progress bar stacked above it. playVideo creates or resets the player and
 * attaches the surface if it already exists. It can route the URL through the application proxy,
 * then prepares asynchronously. onPrepared starts playback and sizes the surface. The surface
 * callbacks attach or detach the display as the surface comes and goes. resizeSurface scales the
 * surface to cover the view. When not looping, the view itself is the Runnable that refreshes the
 * progress bar every 200 ms while playing.
 */
package cn.symetix.gallavia.room.agora.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.utils.DisplayUtils;

import com.garretra.kshare.KShareApplication;

public class PlayerVideoView extends FrameLayout implements SurfaceHolder.Callback, View.OnClickListener, Runnable{
	
	protected MediaPlayer mplayer;
	protected SurfaceView surface_view;
	protected boolean auto_replay = true;
	protected boolean show_pause_play = false;
	protected ImageView iv_pause_play;
	protected ImageView iv_replay;
	protected ProgressBar progress_percent;
	protected float volum = 0;
	protected boolean do_proxy = true; //是否通过代理服务器播放
	
	// 播放链接
	protected String surl;
	// Set between surfaceCreated and surfaceDestroyed: a player made then takes the surface at once.
	private boolean surface_created = false;
	
	public PlayerVideoView(Context context) {
		super(context);
		init();
	}

	public PlayerVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PlayerVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * set if auto-replay
	 */
	public void setAutoReplay(boolean auto_replay) {
		this.auto_replay = auto_replay;
	}
	
	protected void init() {
		surface_view = new SurfaceView(getContext());
		surface_view.getHolder().addCallback(this);
		addView(surface_view);
		
		iv_replay = new ImageView(getContext());
		iv_replay.setImageResource(R.drawable.dj_comment_video_replay);
		iv_replay.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		iv_replay.setBackgroundColor(0x80000000);
		addView(iv_replay);
		iv_replay.setOnClickListener(this);
		iv_replay.setVisibility(View.GONE);
		
		iv_pause_play = new ImageView(getContext());
		// padding is 8dp converted to pixels. The pause/play button is four paddings square with
		// one padding of margin, and the progress bar is a quarter padding tall.
		int padding = DisplayUtils.dip2px(getContext(), 8);
		LayoutParams lp = new LayoutParams(padding * 4, padding * 4);
		lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
		lp.bottomMargin = padding;
		lp.leftMargin = padding;
		addView(iv_pause_play, lp);
		iv_pause_play.setVisibility(View.GONE);
		iv_pause_play.setImageResource(R.drawable.dj_comment_item_play_selector);
		iv_pause_play.setSelected(false);
		iv_pause_play.setOnClickListener(this);
		
		progress_percent = new ProgressBar(getContext());
		progress_percent.setProgressDrawable(getResources().getDrawable(R.drawable.dj_base_play_seekbar_layer));
		progress_percent.setMax(100);
		LayoutParams lp2 = new LayoutParams(LayoutParams.MATCH_PARENT, padding / 4);
		lp2.gravity = Gravity.BOTTOM;
		addView(progress_percent, lp2);
		progress_percent.setVisibility(View.GONE);
	}
	/**
	 * show pause play icon
	 */
	public void showPausePlayIcon(boolean show) {
		show_pause_play = show;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surface_created = true;
		// Before any player exists this only records the flag; playVideo later attaches the holder
		// because surface_created is true.
		if( mplayer != null && surface_view != null) mplayer.setDisplay(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		if( mplayer != null && surface_view != null) mplayer.setDisplay(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surface_created = false;
		// Detaches the display so the player no longer holds the destroyed surface; the next
		// surfaceCreated attaches it again.
		if ( mplayer != null) mplayer.setDisplay(null);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (this.surface_view != null && this.surface_view.getVisibility() == View.VISIBLE) {
			// Posted so the resize runs after this layout pass, when getWidth and getHeight report
			// the new size.
			post(new Runnable(){
				@Override
				public void run() {
					resizeSurface();
				}
			});
		}
	}

	// 按视频比例缩放，铺满视图并居中裁剪
	protected void resizeSurface() {
        // Called before playback starts, this does nothing; onPrepared calls it again right after
        // start.
        if (mplayer == null || !mplayer.isPlaying()) return;
		int w = getWidth();
		// A zero width means the view is not laid out yet. The resize is retried every second
		// until a width appears, and the retries end once the player stops playing.
		if(w == 0) {
			postDelayed(new Runnable(){
				@Override
				public void run() {
					resizeSurface();
				}
			}, 1000);
			return ;
		}
		
		int vw = mplayer.getVideoWidth();
		int vh = mplayer.getVideoHeight();
		
		// The video size is not known yet; the size-changed listener set in playVideo calls back
		// here once it is.
		if( vw == 0 || vh == 0) return ;
		
		int h = getHeight();
		
		FrameLayout.LayoutParams params = (LayoutParams) surface_view.getLayoutParams();
		
		// The surface is fitted to the width first and then widened if that leaves it short. For
		// example, a 1080x1920 view and a 1280x720 video give a height of 607, which is under
		// 1920. So the height becomes 1920, the width 3413 and the left margin -1166, cropping the
		// sides equally.
		params.width = w;
		params.height = vh * w / vw;
		params.topMargin = 0;
		params.leftMargin = 0;
		
		if (params.height < h) {
			params.height = h;
			params.width = vw * h / vh;
			params.leftMargin = -(params.width - w) / 2;
		} else if( params.height > h ) { // center vertically
			// A video taller than the view keeps the full width, and the negative top margin crops
			// top and bottom equally.
			params.topMargin = -(params.height - h) / 2;
		}
		
		surface_view.setLayoutParams(params);
	}

	public void setVolum(float v) {
		volum = v;
	}
	
	public void setDoProxy(boolean do_proxy) {
		this.do_proxy = do_proxy;
	}
	
	public String getURL() {
		return surl;
	}
	
	// 播放视频，do_proxy 时使用代理地址
	public void playVideo(String url) {
		try {
			surl = url;
			iv_replay.setVisibility(View.GONE);
			progress_percent.setVisibility(View.GONE);
			
			if( mplayer == null ) {
				mplayer = new MediaPlayer();
			}
			
			// reset returns a reused player to the idle state, which setDataSource needs; a new
			// player is idle already.
			mplayer.reset();
			// If the surface already exists, surfaceCreated will not fire again, so the holder is
			// attached here; otherwise surfaceCreated attaches it later.
			if (surface_created) mplayer.setDisplay(surface_view.getHolder());
			surface_view.setVisibility(View.VISIBLE);
			
			String proxy_url = do_proxy ? KShareApplication.getProxy().getProxyUrl(surl) : surl;
			
			mplayer.setDataSource(proxy_url);
			// auto_replay drives looping, and the replay overlay and progress bar are only used
			// when it is off.
			mplayer.setLooping(auto_replay);
			
			mplayer.setVolume(volum, volum);
			
			mplayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
				@Override
				public void onVideoSizeChanged(MediaPlayer player, int width, int height) {
					resizeSurface();
				}
			});
			
			mplayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer player) {
					// start must come before resizeSurface, which returns early unless the player
					// is playing.
					mplayer.start();
					resizeSurface();
					iv_replay.setVisibility(View.GONE);
	
					if (!auto_replay) {
						progress_percent.setVisibility(View.VISIBLE);
						// Starts the progress loop in run on the bar's message queue.
						progress_percent.post(PlayerVideoView.this);
					}
					
					if (show_pause_play) {
						iv_pause_play.setVisibility(View.VISIBLE);
						iv_pause_play.setSelected(true);
					}
				}
			});
			
			mplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					PlayerVideoView.this.onCompletion();
				}
			});
			
			// Any failure here, including from setDataSource or the proxy lookup, is only logged,
			// and the surface stays visible with no playback.
			mplayer.prepareAsync();
		} catch (Throwable t) {
			Log.e("", "", t);
		}
	}
	
	public void onCompletion(){

		// With looping on, the overlays stay unchanged.
		if (auto_replay) return;
		
		iv_replay.setVisibility(View.VISIBLE);
		iv_pause_play.setVisibility(View.GONE);
		progress_percent.setProgress(100);
		// Stops the pending progress update so the bar stays at 100.
		progress_percent.removeCallbacks(this);
		
	}

	/**
	 * Releases and drops the player. A later playVideo creates a new one, and resume and the pause
	 * methods do nothing until then.
	 */
	public void destory() {
		if (mplayer != null) {
			try {
				mplayer.release();
			} catch (Throwable t) {
			}

			mplayer = null;
		}
	}
	
	/**
	 * resume video player
	 */
	public void resume() {
		if( mplayer != null ) {
			mplayer.start();
			// Restarts the progress loop after 200 ms; run returns at once unless the progress bar
			// is visible, so this only matters without looping.
			progress_percent.postDelayed(PlayerVideoView.this, 200);
		}
	}
	
	/**
	 * pause video player and show button
	 */
	public void pause2() {
		if (mplayer != null) {
			mplayer.pause();
			if (show_pause_play) {
				iv_pause_play.setSelected(false);
				iv_pause_play.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * pause video player but don't change state
	 */
	public void pause() {
		if (mplayer != null) {
			mplayer.pause();
		}
	}
	
	/**
	 * whether is playing video
	 * @return true if is playing video
	 */
	public boolean isPlayingVideo() {
		return mplayer != null && mplayer.isPlaying() && surface_view != null && surface_view.getVisibility() == View.VISIBLE;
	}

	public MediaPlayer getMplayer() {
		return mplayer;
	}
	
	@Override
	public void onClick(View v) {
		if (v == iv_replay) {
			resume();
			iv_replay.setVisibility(View.GONE);
			if (show_pause_play) {
				iv_pause_play.setSelected(true);
				iv_pause_play.setVisibility(View.VISIBLE);
			}
		} else if (v == this.iv_pause_play) {
			if (mplayer == null) return;
			// The button's selected state means playing, the same meaning onPrepared and pause2
			// use.
			boolean pause = mplayer.isPlaying();
			if (pause) { 
				mplayer.pause();
			} else {
				mplayer.start();
			}
			
			iv_pause_play.setSelected(!pause);
		}
	}

	@Override
	public void run() {
		// Removes any queued copy first so that only one loop runs, even when resume and
		// onPrepared both post this.
		progress_percent.removeCallbacks(this);
		if( progress_percent.getVisibility() != View.VISIBLE ) return ;
		if( mplayer == null || surface_view == null || surface_view.getVisibility() != View.VISIBLE) return ;
		// The loop reschedules only while playing; after a pause or completion it stops until
		// resume posts it again.
		if (mplayer.isPlaying()) {
			progress_percent.postDelayed(PlayerVideoView.this, 200);
		}
		
		try {
			int d = mplayer.getDuration();
			int p = mplayer.getCurrentPosition();

			// For example, a duration of 60000 ms at position 15000 gives 25. The catch also
			// covers integer division when the duration is 0.
			progress_percent.setProgress(p * 100 / d);
		} catch (Throwable t) {}
	}
}
