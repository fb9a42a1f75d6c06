package cn.symetix.gallavia.room;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import cn.symetix.gallavia.R;

import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.widget.TongingPopupWindow;
import com.garretra.songstudio.LiveSongStudio;

/**
 * The older room's mic recording without the GPU filters: the singer's LiveSongStudio on the
 * room's stream addresses, which takes the camera's frames as they come, with the video area and
 * the play picture of the activity (video_show_view, play_image_view).
 */
public class RecordLayoutNoFilter implements View.OnClickListener {
	protected Activity activity;
	protected LiveSongStudio mSongStudio;
	protected ViewGroup mVideoShowView;
	protected View mPlayImageView;
	protected TongingPopupWindow tongingPopupWindow;
	protected boolean mOpenVideo;
	protected boolean mStop;
	protected boolean switchPress;

	public RecordLayoutNoFilter(Activity activity, Song song, String url, String video, LiveSongStudio.SongStudioMod mod, boolean openvideo) {
		this.activity = activity;
		mOpenVideo = openvideo;
		mSongStudio = new LiveSongStudio(song, true, url, video, mod, openvideo);
		mVideoShowView = (ViewGroup) activity.findViewById(R.id.video_show_view);
		mPlayImageView = activity.findViewById(R.id.play_image_view);
	}

	/** Shows the video area in place of the play picture. */
	public void initCamera() throws Exception {
		mVideoShowView.setVisibility(View.VISIBLE);
		if (mPlayImageView != null)
			mPlayImageView.setVisibility(View.GONE);
	}

	public void initInOutVideo(int inWidth, int inHeight, int outWidth, int outHeight) {
		mSongStudio.initInOutVideo(inWidth, inHeight, outWidth, outHeight);
	}

	/** Hands one camera frame (YUV) to the studio's video encoder. */
	public void pushVideoData(byte[] data, int width, int height, int rotation, long time, boolean flip) {
		mSongStudio.pushVideoData(data, data.length, width, height, rotation, time, false);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_camera_switch)
			switchCamera();
	}

	/** Closes the video: the play picture shows again. */
	public void stopVideo() {
		if (mOpenVideo) {
			mStop = true;
			if (mVideoShowView != null)
				mVideoShowView.setVisibility(View.GONE);
			if (mPlayImageView != null)
				mPlayImageView.setVisibility(View.VISIBLE);
		}
	}

	/** The unfiltered frames come from one camera only. */
	public void switchCamera() {
	}
}
