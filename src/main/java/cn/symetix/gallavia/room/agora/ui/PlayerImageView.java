package cn.symetix.gallavia.room.agora.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.garretra.kshare.utils.ULog;

/**
 * Adds a centre-cropped image over the video surface. setVideo keeps exactly one of the two
 * visible.
 */
public class PlayerImageView extends PlayerVideoView {
	private String TAG = PlayerImageView.class.getSimpleName();
	protected ImageView image_view;
	
	public PlayerImageView(Context context) {
		super(context);
		init2();
	}

	public PlayerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init2();
	}

	public PlayerImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init2();
	}

	protected void init2() {
		image_view = new ImageView(getContext());
		// Runs after the parent's init, so the image is added last and sits above the surface and
		// the player controls.
		addView(image_view);
		image_view.setScaleType(ImageView.ScaleType.CENTER_CROP);
	}
	
	public ImageView getImageView() {
		return image_view;
	}
	
	public void setVideo(boolean isVideo) {
		if (isVideo) {
			surface_view.setVisibility(View.VISIBLE);
			image_view.setVisibility(View.GONE);
			// Drops the bitmap reference while the image is hidden.
			image_view.setImageBitmap(null);
		} else {
			surface_view.setVisibility(View.GONE);
			image_view.setVisibility(View.VISIBLE);
			// Image mode stops playback by resetting the player and hides all video controls.
			if (this.mplayer != null) {
				this.mplayer.reset();
			}
			this.progress_percent.setVisibility(View.GONE);
			this.iv_replay.setVisibility(View.GONE);
			this.iv_pause_play.setVisibility(View.GONE);
		}
	}

	@Override
	protected void resizeSurface() {
		// A resize only applies to a playing video (image mode resets the player), so a posted or
		// retried one leaves image mode alone; playVideo then switches to video mode here.
		if (mplayer == null || !mplayer.isPlaying()) return;
		setVideo(true);
		super.resizeSurface();
	}
	
	/**
	 * shows or hides the video surface; does nothing while the image is shown.
	 */
	public void showVideo(boolean showVideo) {
		if (image_view != null && image_view.getVisibility() == View.VISIBLE) return;
		if (surface_view == null) return;
		if (showVideo && surface_view.getVisibility() != View.VISIBLE) {
			surface_view.setVisibility(View.VISIBLE);
		} else if (!showVideo && surface_view.getVisibility() == View.VISIBLE) {
			surface_view.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		ULog.d(TAG, "PlayerImageView visibility:" + visibility);
	}
}
