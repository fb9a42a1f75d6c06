/*
 * Wraps a LiveTXPlayer with an on-screen player layout. It inflates one layout into the caller's
 * root. Whenever the base asks for a surface, it builds a fresh TXVideoViewController in the video
 * group. When the opened stream has no video URL, it shows a picture view in the image group
 * instead. Playback callbacks from the base toggle the video group and a spinner, and resolution
 * changes resize the controller. close and stopSubscribe release the picture and the controller,
 * while destroy drops the inflated views.
 */
package cn.symetix.gallavia.room.tencent;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.gallavia.blackbeauty.main.jingxun2_room.LiveRoomManager;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.player.PlayImageView;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.rtmpclient.VideoSize;

import com.garretra.kshare.utils.UIUtil;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class LiveTXPlayer2 extends LiveTXPlayer {
	protected Context mContext;
	private ViewGroup mRootView, mViewGroup, mPicViewGroup;
	private ProgressBar mLoading;
	private ProgressBar mVideoLoading;
	private View mView;
	private PlayImageView mPicView = null;
	private TXVideoViewController mVideoView = null;

	public TXVideoViewController getmVideoView() {
		return mVideoView;
	}

	/**
	 * The root is rebuilt here at construction. A null layout leaves every view field null, and
	 * the view-building methods then return early.
	 */
	public LiveTXPlayer2(Activity context, ViewGroup layout, VideoSize size, int rotation, User user) {
		super(user);
		mContext = context;
		mRootView = layout;
		initView();
	}

	@Override
	public SurfaceView getSurfaceView(boolean isVideoLive) {
		// Each call builds a new controller that replaces the previous one inside the video group.
		// For audio-only streams the controller is hidden, but its surface is still returned.
		mVideoView = initVideoView(false);
		if (null == mVideoView) {
			return null;
		}
		if (!isVideoLive) {
			mVideoView.setVisibility(View.GONE);
		}
		return mVideoView.getSurfaceView();
	}

	@Override
	public TXCloudVideoView getTXCloudVideoView() {
		// Texture-backed variant of the same step. It returns null when no root was given.
		mVideoView = initVideoView(true);
		if (null == mVideoView) {
			return null;
		}
		return mVideoView.getTXCloudVideoView();
	}

	@Override
	public void open(String videoUrl, String audioUrl, boolean isVideoLive) {
		super.open(videoUrl, audioUrl, isVideoLive);
		// mVideoUrl is the base-class field read after super.open. With an empty URL the first
		// call builds the picture view, and later calls only reload it for mUser's uid.
		if (TextUtils.isEmpty(mVideoUrl)) {
			if (mPicView == null) {
				openPicInfo(mUser);
			} else {
				mPicView.initData(mUser.mUid);
			}
		}
	}

	@Override
	public void onVideoResolutionChanged(int width, int height) {
		if (mVideoView != null) {
			// isFullShow comes from the base. Visibility is restored here because the loading
			// callbacks leave the group INVISIBLE.
			mVideoView.updateVideoSize(width, height, isFullShow());
			if (mViewGroup.getVisibility() != View.VISIBLE) {
				mViewGroup.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private TXVideoViewController initVideoView(boolean use_texture_view) {
		if (mRootView == null) return null;
		// Clearing the group keeps a single controller attached. mView is then re-added to the
		// cleared root, so it is again the root's only child.
		mViewGroup.setVisibility(View.VISIBLE);
		mViewGroup.removeAllViews();
		TXVideoViewController videoView = new TXVideoViewController(mContext, use_texture_view);
		mViewGroup.addView(videoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mRootView.removeAllViews();
		mRootView.addView(mView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return videoView;
	}

	private void openPicInfo(User user) {
		if (mRootView == null) {
			return;
		}
		if (mPicViewGroup == null) {
			return;
		}

		mPicViewGroup.setVisibility(View.VISIBLE);//显示图片的view
		mPicViewGroup.removeAllViews();
		// Any earlier picture view is destroyed before a new one is built, so at most one
		// PlayImageView lives in the group.
		if (mPicView != null) {
			mPicView.destory();
			mPicView = null;
		}
		mPicView = new PlayImageView(mContext);
		mPicView.setIsMyCpRoom(mIsMyCpRoom);
		mPicView.initData(user.mUid);
		mPicView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		if (isFullShow()) { //是否是横屏
		//图片显示区域跟横屏模式下,视频流的显示区域大小一样
			int width = UIUtil.getInstance().getmScreenWidth();
			// Example: a 1080-pixel-wide screen gives 1080 × 0.8888889 = 960 pixels, plus 44 dp
			// converted by dp2px. The same formula sizes landscape video in TXVideoViewController.
			int height = (int) (width * 0.8888889f);
			height += UIUtil.getInstance().dp2px(44);
			lp.width = width;
			lp.height = height;
			mPicViewGroup.addView(mPicView, lp);
		} else {
			// Portrait shows a square whose sides equal the screen width, e.g. 1080 × 1080.
			lp.width = UIUtil.getInstance().getmScreenWidth();
			lp.height = lp.width;
			mPicViewGroup.addView(mPicView, lp);
		}

		// removeRule exists from API 17 (JELLY_BEAN_MR1). The cast needs the image group to sit in
		// a RelativeLayout, and the rule is changed on its existing params: centring is dropped in
		// zhibo mode and added otherwise.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
				&& LiveRoomManager.get().isInRoom()) {
			RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) mPicViewGroup.getLayoutParams();
			if (LiveRoomManager.get().is_zhibo_mode) {
				linearParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
			} else {
				linearParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			}
		}
	}

	private void initView() {
		if (mRootView == null) { return; }
		// Inflated with no parent and attached below. The loading bar, video button and video
		// spinner all start hidden.
		mView = ViewGroup.inflate(mContext, R.layout.view_live_tx_player, null);
		mViewGroup = (ViewGroup) mView.findViewById(R.id.live_player_view_group);
		mPicViewGroup = (ViewGroup) mView.findViewById(R.id.live_player_image_group);
		mLoading = (ProgressBar) mView.findViewById(R.id.live_player_loading);
		mLoading.setVisibility(View.GONE);
		View mButton = mView.findViewById(R.id.live_player_video_button);
		mButton.setVisibility(View.GONE);
		mVideoLoading = (ProgressBar) mView.findViewById(R.id.live_player_video_loading);
		mVideoLoading.setVisibility(View.GONE);

		mRootView.removeAllViews();
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mRootView.addView(mView, lp);
	}


	@Override
	protected void stopSubscribe() {
		// The base unsubscribes first, then the controller is destroyed and nulled, so later
		// resolution changes skip it.
		super.stopSubscribe();
		if (mVideoView != null) {
			mVideoView.onDestroy();
			mVideoView = null;
		}
	}

	@Override
	public void onVideoLoading() {
		if (mViewGroup != null) {
			mViewGroup.setVisibility(View.INVISIBLE);
		}
		if (mVideoLoading != null) {
			mVideoLoading.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onAudioLoading() {
		if ( mViewGroup != null ) {
			mViewGroup.setVisibility(View.INVISIBLE);
		}
		if ( mVideoLoading != null ) {
			mVideoLoading.setVisibility(View.VISIBLE);
		}
	}
	// 恢复播放
	@Override
	public void onAudioPlaying() {
		if (mViewGroup != null) {
			mViewGroup.setVisibility(View.VISIBLE);
		}
		if (mVideoLoading != null) {
			mVideoLoading.setVisibility(View.GONE);
		}
	}

	@Override
	public void onVideoPlaying() {
		if (mViewGroup != null) {
			mViewGroup.setVisibility(View.VISIBLE);
		}
		if (mVideoLoading != null) {
			mVideoLoading.setVisibility(View.GONE);
		}
	}

	private void closePicInfo() {
		// Does nothing when no picture is shown. Otherwise the picture is destroyed, removed, and
		// its group hidden.
		if(mPicView == null) {
			return;
		}
		mPicView.destory();
		mPicViewGroup.removeAllViews();
		mPicViewGroup.setVisibility(View.GONE);
		mPicView = null;
	}

	@Override
	public void close() {
		// Removes the video controller from the group but keeps mView attached to the root.
		super.close();
		closePicInfo();
		if (mPicView != null) {
			mPicView.destory();
			mPicView = null;
		}
		if (mViewGroup != null) {
			mViewGroup.removeAllViews();
		}
	}

	@Override
	public void destroy() {
		// Afterwards mViewGroup and mView are null, so the loading and playing callbacks do
		// nothing.
		super.destroy();
		if (mPicView != null) {
			mPicView.destory();
			mPicView = null;
		}
		if (mViewGroup != null) {
			mViewGroup.removeAllViews();
		}
		mViewGroup = null;
		mView = null;
	}
}
