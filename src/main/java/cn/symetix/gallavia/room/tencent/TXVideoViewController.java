/*
 * Holds one video surface filling a FrameLayout: a TXCloudVideoView or a plain SurfaceView, chosen
 * at construction, while the other field stays null. Resizing and lookups work on whichever
 * exists. onDestroy detaches and releases it, so both getters return null afterwards.
 */
package cn.symetix.gallavia.room.tencent;

import android.content.Context;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXVideoViewController extends FrameLayout {

	private static final String TAG = "TXVideoViewController";
	private TXCloudVideoView mTXCloudVideoView = null;
	private SurfaceView mSurfaceView = null;

	public TXVideoViewController(Context context, boolean use_texture_view) {
		super(context);
		if (use_texture_view) {
			mTXCloudVideoView = new TXCloudVideoView(context);
			this.addView(mTXCloudVideoView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		} else {
			mSurfaceView = new SurfaceView(context);
			this.addView(mSurfaceView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
		ULog.d(TAG, "new Player View : " + mTXCloudVideoView);
	}

	/**
	 * Only the TXCloudVideoView gets its own onDestroy; the SurfaceView is just detached and
	 * dropped.
	 */
	public void onDestroy() {
		ULog.d(TAG, "Player View onDestroy: " + mTXCloudVideoView);
		this.removeAllViews();
		if (mTXCloudVideoView != null) {
			mTXCloudVideoView.removeAllViews();
			mTXCloudVideoView.onDestroy();
			mTXCloudVideoView = null;
		}
		mSurfaceView = null;
	}

	private void updateVideoSize(View view, int width, int height, boolean isFullShow) {
		if (view == null) {
			return;
		}
		// The cast holds because children were added through FrameLayout.addView with sizes, which
		// creates FrameLayout params.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
		// Landscape needs isFullShow and a frame at least as wide as tall: 1280×720 qualifies,
		// 720×1280 does not. On a 1080-pixel-wide screen the height becomes 960 pixels plus 44 dp,
		// and topMargin is left as it was.
		if (isFullShow && width - height >= 0) {//横屏
			int video_height = (int) (UIUtil.getInstance().getmScreenWidth() * 0.8888889f);
			video_height += UIUtil.getInstance().dp2px(44);
			lp.height = video_height;
		} else {
			lp.height = LayoutParams.MATCH_PARENT;
			lp.topMargin = 0;
		}
		view.setLayoutParams(lp);
	}

	public void updateVideoSize(int width, int height, boolean isFullShow) {
		// The helper skips the null surface, so only the one built in the constructor is resized.
		updateVideoSize(mTXCloudVideoView, width, height, isFullShow);
		updateVideoSize(mSurfaceView, width, height, isFullShow);
	}

	public View getVideoView() {
		// Prefers the TXCloudVideoView; returns null after onDestroy.
		if (mTXCloudVideoView != null) {
			return mTXCloudVideoView;
		}
		if (mSurfaceView != null) {
			return mSurfaceView;
		}
		return null;
	}

	public TXCloudVideoView getTXCloudVideoView() {
		return mTXCloudVideoView;
	}

	public SurfaceView getSurfaceView() {
		return mSurfaceView;
	}

}
