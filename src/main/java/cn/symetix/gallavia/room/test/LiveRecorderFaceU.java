/*
 * Drives a live-room recorder that shows either a camera preview with face effects or a rotating
 * picture view inside a host FrameLayout, depending on the video flag. In video mode a SurfaceView
 * is built, and a FaceHelperFaceImpl is configured once the surface exists. Its NV21 frames go to
 * pushVideoData, and its timed JPG frames go to a Snapshot publisher on worker threads. Beauty,
 * filter and face settings come from preferences and later setter calls. They are replayed
 * whenever the pipeline is rebuilt by updateVideoSize or switchType. EventBus delivers
 * picture-update events, so registration is undone in onStop and clean.
 */
package cn.symetix.gallavia.room.test;

import gallavia.cn.egl_test.FaceHelperFaceImpl;
import gallavia.cn.egl_test.FaceHelperFaceImpl.VideoCropRegion;
import gallavia.cn.egl_test.FaceHelperFaceImpl.YUVOutput;
import gallavia.cn.egl_test.JPGTimingOutput;

import android.app.Activity;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.symetix.gallavia.bean.PicViewObj;
import cn.symetix.gallavia.filter.FilterUtil;
import cn.symetix.gallavia.filter.FilterUtil.FilterClass;
import cn.symetix.gallavia.imageprocessing.acface.ACFaceShapeFilter.FacePositionType;
import cn.symetix.gallavia.player.PlayImageView;
import cn.symetix.gallavia.room.agora.event.UIEvent;
import cn.symetix.gallavia.room.snapshot.Snapshot;
import cn.symetix.gallavia.room.snapshot.SnapshotConfig;
import cn.symetix.gallavia.rtmpclient.VideoSize;
import cn.symetix.gallavia.utils.URLUtils;
import cn.symetix.gallavia.utils.VideoUtils;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.songstudio.AudioNodeMic;
import com.garretra.songstudio.LiveSongStudio.SongStudioMod;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LiveRecorderFaceU extends BaseLiveRecorder {

	private static final String TAG = "LiveRecorderFaceU";
	/**
	 * These initializers run after the super constructor, so isFullShow() can already be called;
	 * the half flag is false here, and calculateSize later recomputes all four sizes with
	 * isHalf().
	 */
	public int IN_VIDEO_WIDTH = VideoUtils.getLiveVideoWidth(isFullShow(), false);
	public int IN_VIDEO_HEIGHT = VideoUtils.getLiveVideoHeight(isFullShow(), false);
	public int OUT_VIDEO_WIDTH = VideoUtils.getLiveVideoWidth(isFullShow(), false);
	public int OUT_VIDEO_HEIGHT = VideoUtils.getLiveVideoHeight(isFullShow(), false);
	public int PIC_WIDTH = 180;
	public int PIC_HEIGHT = 180;

	protected FrameLayout mVideoShowView = null;
	private FilterClass lastFilterClass;

	/**
	 * Aspect ratio requested for the stream; calculateSize and calculateCropRegion divide by both
	 * of its sides, so neither may be zero.
	 */
	private VideoSize mVSize = new VideoSize(320, 320);
	private LiveOutQuality mQuality = BaseLiveRecorder.HIGHR_LOWQ;

	private SurfaceView mSurfaceView = null;
	private JPGTimingOutput mJPGOutput = null;
	private boolean mIsMyCpRoom = false;
	public LiveRecorderFaceU(FrameLayout videoShow, Activity act, Song song,
			String publishUrl, String saveUrl, SongStudioMod mod,
			boolean isFront, VideoSize vsize, LiveOutQuality q, boolean isVideo, boolean isHS, boolean isMyCpRoom) {
		super(act, song, publishUrl, saveUrl, mod, isFront, isVideo, isHS);
		mVideoShowView = videoShow;
		// The snapshot config is parsed before initView, so it is ready before any JPG frame can
		// reach ImageThread.
		mSnapshotConfig = URLUtils.parseUrlToSnapshotConfig(UrlConfig
				.getConfigUrl("url_snapshot"));
		mVSize = vsize;
		mIsMyCpRoom=isMyCpRoom;
		// A null quality keeps the HIGHR_LOWQ default instead of clearing it.
		if (null != q)
			mQuality = q;
		
		// The isRegistered guard means register is called at most once for this object, and it
		// happens before initView creates the picture view that onUIEvent updates.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		initView();
	}

	private void initView() {
		// If initCamera throws, the flag is already false, so neither the camera nor the picture
		// view is shown.
		boolean isOpenPic=true;
		if (isVideo && null != mVideoShowView) {
			isOpenPic=false;
			mVideoShowView.removeAllViews();
			mVideoShowView.setVisibility(View.VISIBLE);

			try {
				initCamera();
			} catch (Exception e) {
				e.printStackTrace();
			}

			
		}

		if(isOpenPic){
			String uid = Session.getCurrentAccount().uid;
			openPicInfo(uid);
		}
	}

	private PlayImageView mPicView = null;
	/**
	 * Does nothing without a host view. Any earlier PlayImageView has its timer cancelled before
	 * being replaced, so two timers never run on the same slot.
	 */
	private void openPicInfo(String uid) {
		if (null == mVideoShowView) {
			return;
		}
		mVideoShowView.setVisibility(View.VISIBLE);
		mVideoShowView.removeAllViews();
		if (null != mPicView) {
			mPicView.cancelTimer();
			mPicView = null;
		}

		mPicView = new PlayImageView(activity);
		mPicView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mPicView.setIsMyCpRoom(mIsMyCpRoom);
		mPicView.initData(uid);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// In full-show mode the picture sits in a fixed-size LinearLayout: for a 1080 px screen
		// width the height is (int)(1080 * 0.8888889) = 960 px plus 44 dp, not the full parent.
		if (isFullShow()) {
			LinearLayout ll = new LinearLayout(activity);
			int width = UIUtil.getInstance().getmScreenWidth();
			int height = (int) (width * 0.8888889f)
					+ UIUtil.getInstance().dp2px(44.0f);
			LinearLayout.LayoutParams linearp = new LinearLayout.LayoutParams(
					width, height);
			linearp.topMargin = 0;

			ll.addView(mPicView, linearp);
			mVideoShowView.addView(ll, lp);
		} else {
			mVideoShowView.addView(mPicView, lp);
		}
	}

	private void closePicInfo(String uid) {
		if (null == mPicView) {
			return;
		}
		mPicView.cancelTimer();
		mVideoShowView.removeAllViews();
		mPicView = null;
	}
	
	

	/**
	 * Starts from the layout size for the current show mode, then shrinks one side to match
	 * mVSize's ratio using integer math. For example, a 720x1280 base with a 320x320 mVSize gives
	 * 720*320/320 = 720 < 1280, so the height becomes 720, giving 720x720.
	 */
	private void calculateSize() {
		IN_VIDEO_WIDTH = VideoUtils.getLiveVideoWidth(isFullShow(), isHalf());
		IN_VIDEO_HEIGHT = VideoUtils.getLiveVideoHeight(isFullShow(), isHalf());
		OUT_VIDEO_WIDTH = VideoUtils.getLiveVideoWidth(isFullShow(), isHalf());
		OUT_VIDEO_HEIGHT = VideoUtils.getLiveVideoHeight(isFullShow(), isHalf());

		// If the width scaled to the target ratio would reach the full height, height is the
		// limiting side and the width is reduced instead.
		if (IN_VIDEO_WIDTH * mVSize.height / mVSize.width >= IN_VIDEO_HEIGHT) { // 按照高
			IN_VIDEO_WIDTH = IN_VIDEO_HEIGHT * mVSize.width / mVSize.height;
			OUT_VIDEO_WIDTH = OUT_VIDEO_HEIGHT * mVSize.width / mVSize.height;
		} else { // 按照宽
			IN_VIDEO_HEIGHT = IN_VIDEO_WIDTH * mVSize.height / mVSize.width;
			OUT_VIDEO_HEIGHT = OUT_VIDEO_WIDTH * mVSize.height / mVSize.width;
		}

		ULog.d("calculateSize", IN_VIDEO_WIDTH + "x" + IN_VIDEO_HEIGHT + " => " + OUT_VIDEO_WIDTH + "x" + OUT_VIDEO_HEIGHT);
	}

	/**
	 * Returns a normalized region (x, y, width, height), where 1 means the full extent. Only one
	 * branch can apply, and when the scaled width is exactly 800 the region stays (0, 0, 1, 1).
	 */
	private VideoCropRegion calculateCropRegion() {
		// 先线计算未裁剪区域
		float width, height;
		width = mVSize.height * 600.0f / mVSize.width; // 算按照高出的宽
		height = 1;
		float x = 0, y = 0;
		// With 320x320, the width is 600, so the crop is (800-600)/2 = 100, giving y = 0.125 and
		// height = 0.75.
		if (width < 800.0f) { // 说明水平无法铺满，需要裁剪垂直方向
			float srcWidth = mVSize.height * 600.0f / mVSize.width; // 算按照高出的宽
			float cropWidth = (800.0f - srcWidth) / 2; // 上下平分
			y = cropWidth / 800.0f;
			height = (800.0f - 2 * cropWidth) / 800.0f;
		}

		width = 1;
		// With a 320-wide, 480-high size, the value 900 exceeds 800, so srcHeight = 320*1800/480 =
		// 1200 and the crop is 75. That gives x ≈ 0.056 and width ≈ 0.889, while y and height are
		// reset to the full range.
		if (mVSize.height * 600.0f / mVSize.width > 800.0f) { // 说明垂直无法铺满，需要裁剪水平方向
			float srcHeight = mVSize.width * 1800.0f / mVSize.height;
			float cropHeight = (1350 - srcHeight) / 2; // 上下平分
			width = (1350 - 2 * cropHeight) / 1350;
			x = cropHeight / 1350;
			y = 0;
			height = 1;
		}

		return new FaceHelperFaceImpl.VideoCropRegion(x, y, width, height);
	}

	/**
	 * Tears the helper down in this order and drops the reference. Surface callbacks still
	 * registered on an old SurfaceView then see null and return without touching the camera.
	 */
	public void stopVideo() {
		if (null != mFaceHelperImpl) {
			ULog.d("recorder_debug", "stopVideo");
			mFaceHelperImpl.removeFaceResPath();
			mFaceHelperImpl.stopCapture();
			mFaceHelperImpl.memoryClean();
			mFaceHelperImpl.releaseCamera();
		}
		mFaceHelperImpl = null;
		if (null != mVideoShowView) {
			mVideoShowView.removeAllViews();
			mVideoShowView.setVisibility(View.GONE);
		}
	}

	/**
	 * Rebuilds the whole capture pipeline for a new size. Unlike initCamera, it also pushes the
	 * new in/out sizes to the encoder side, and it re-applies the last face resource whenever the
	 * surface is created.
	 */
	@Override
	public void updateVideoSize(VideoSize vsize, LiveOutQuality out) {
		ULog.d("recorder_debug", "updateVideoSize start: " + vsize + ";  " + mVideoShowView.getLayoutParams().width + "; " + mVideoShowView.getLayoutParams().height);
		mVSize = vsize;
		if (null != out)
			mQuality = out;

		stopVideo();
		
		mVideoShowView.setVisibility(View.VISIBLE);
		mVideoShowView.removeAllViews();

		calculateSize();

		ArrayList<FilterClass> filterLists = FilterUtil
				.getFilterList(activity);
		int filter_id = PreferencesUtils.loadPrefInt(
				activity, "filter_id", 1);
		// A negative stored index falls back to filter 0. An index past the list end leaves
		// lastFilterClass at whatever it held before.
		if (filter_id < 0) {
			filter_id = 0;
		}

		if (filter_id < filterLists.size()) {
			lastFilterClass = filterLists.get(filter_id);
		}

		mSurfaceView = new SurfaceView(activity);

		if (mFaceHelperImpl == null) {
			mFaceHelperImpl = new FaceHelperFaceImpl(activity);
		}
		mFaceHelperImpl.removeFaceResPath();
		mFaceHelperImpl.setmSurfaceView(mSurfaceView);
		// Reset so the next surfaceCreated applies outputs, filters and crop once. Later surface
		// re-creations only restart the camera.
		hasInitVideoConfig = false;

		mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				if (null != mFaceHelperImpl)
					mFaceHelperImpl.stopCapture();
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				if (null == mFaceHelperImpl) {
					return;
				}
				mFaceHelperImpl.startCamera();

				if (!hasInitVideoConfig) {
					mFaceHelperImpl.setOutputs("nv21", IN_VIDEO_WIDTH, IN_VIDEO_HEIGHT);
					mFaceHelperImpl.changeSoft(newfuNum);
					mFaceHelperImpl.changeTarget(lastFilterClass);
					// Face-shape values are applied if the user has changed any shape setting in
					// this session, or if the device is rated high-end.
					if (hasSetFaceShape || VideoUtils.isHighMachine()) {
						mFaceHelperImpl.changeBeauty(dayanNum, shoulianNum, cheekNum, jawNum);
					}

					VideoCropRegion vcropRegion = calculateCropRegion();
					mFaceHelperImpl.setOtherFilter(vcropRegion);

					hasInitVideoConfig = true;
				}
				// Replays the face resource chosen before the rebuild, because the helper was
				// cleared by removeFaceResPath above.
				changFace(lastFaceDst);
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				if (null != mFaceHelperImpl) {
					mFaceHelperImpl.setSize(width, height);
				}
				ULog.d(TAG, "surfaceChanged: " + width + " x " + height);
			}
		});

		mFaceHelperImpl.setYuvOutput(new YUVOutput() {
			@Override
			public void yuvDataCreated(int format, byte[] in, int width, int height) {
				// Frames are pushed with the computed input size rather than the callback's width
				// and height. These match the size given to setOutputs, and because the fields are
				// read at call time, a later calculateSize takes effect.
				pushVideoData(in, IN_VIDEO_WIDTH, IN_VIDEO_HEIGHT, 0, 0L, false);
			}
		});

		initJPGOutput();
		updateInOutVideo(IN_VIDEO_WIDTH, IN_VIDEO_HEIGHT, OUT_VIDEO_WIDTH, OUT_VIDEO_HEIGHT, mQuality);
		addRecordView(mVideoShowView, mSurfaceView, mVSize);
		ULog.d("recorder_debug", "updateVideoSize end");
	}

	private void initJPGOutput() {
		mJPGOutput = null;
		// each captured JPG frame is published on its own thread
		mJPGOutput = new JPGTimingOutput(image -> {
			ImageThread it = new ImageThread(image);
			it.start();
		});
		// Must run after mFaceHelperImpl exists, since it attaches the JPG output to that helper.
		mFaceHelperImpl.setCameraOutput(mJPGOutput);
	}

	/**
	 * Loads the stored beauty levels (defaults 2, 2, 2, 0, 0), sizes the stream and wires the same
	 * surface, YUV and JPG callbacks as updateVideoSize. The in/out sizes are handed on later by
	 * startRecord through initInOutVideo.
	 */
	public void initCamera() {
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		newfuNum = PreferencesUtils.loadPrefInt(activity,
				"key_nenfu", 2);
		dayanNum = PreferencesUtils.loadPrefInt(activity,
				"key_dayan", 2);
		shoulianNum = PreferencesUtils.loadPrefInt(
				activity, "key_shoulian", 2);
		cheekNum = PreferencesUtils.loadPrefInt(activity,
				"key_cheek", 0);
		jawNum = PreferencesUtils.loadPrefInt(activity,
				"key_jaw", 0);

		mVideoShowView.setVisibility(View.VISIBLE);
		mVideoShowView.removeAllViews();
		ULog.d("LiveRecorderFaceU", "initCamera: " + mVideoShowView.getLayoutParams().width + "; " + mVideoShowView.getLayoutParams().height);
		calculateSize();

		ArrayList<FilterClass> filterLists = FilterUtil
				.getFilterList(activity);
		int filter_id = PreferencesUtils.loadPrefInt(
				activity, "filter_id", 1);
		if (filter_id < 0) {
			filter_id = 0;
		}

		if (filter_id < filterLists.size()) {
			lastFilterClass = filterLists.get(filter_id);
		}

		mSurfaceView = new SurfaceView(activity);

		if (mFaceHelperImpl == null) {
			mFaceHelperImpl = new FaceHelperFaceImpl(activity);
		}
		mFaceHelperImpl.removeFaceResPath();
		mFaceHelperImpl.setmSurfaceView(mSurfaceView);
		hasInitVideoConfig = false;
		mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				if (mFaceHelperImpl != null)
					mFaceHelperImpl.stopCapture();
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				if (null == mFaceHelperImpl) {
					return;
				}

				mFaceHelperImpl.startCamera();

				if (!hasInitVideoConfig) {
					mFaceHelperImpl.setOutputs("nv21", IN_VIDEO_WIDTH, IN_VIDEO_HEIGHT);
					mFaceHelperImpl.changeSoft(newfuNum);
					mFaceHelperImpl.changeTarget(lastFilterClass);
					// Here shape values are applied only on high-end devices, since
					// hasSetFaceShape is not checked on this first setup path.
					if (VideoUtils.isHighMachine()) {
						mFaceHelperImpl.changeBeauty(dayanNum, shoulianNum, cheekNum, jawNum);
					}

					VideoCropRegion vcropRegion = calculateCropRegion();
					mFaceHelperImpl.setOtherFilter(vcropRegion);

					hasInitVideoConfig = true;
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				if (null != mFaceHelperImpl) {
					mFaceHelperImpl.setSize(width, height);
				}
				ULog.d(TAG, "surfaceChanged: " + width + " x " + height);
			}

		});

		mFaceHelperImpl.setYuvOutput(new YUVOutput() {
			@Override
			public void yuvDataCreated(int format, byte[] in, int width, int height) {
				pushVideoData(in, IN_VIDEO_WIDTH, IN_VIDEO_HEIGHT, 0, 0L, false);
			}
		});

		initJPGOutput();

		addRecordView(mVideoShowView, mSurfaceView, mVSize);
		showVideoSize();
	}

	@Override
	public void showHeadsetTip() {
	}

	@Override
	public boolean changeFilter(FilterClass fc) {
		if (null != mFaceHelperImpl)
			mFaceHelperImpl.changeTarget(fc);
		return true;
	}

	@Override
	public void switchCamera() {
		if (null != mFaceHelperImpl)
			mFaceHelperImpl.switchCamera();
	}

	@Override
	public void ChangeBeautiful(int value) {
		if (null != mFaceHelperImpl)
			mFaceHelperImpl.changeSoft(value);
	}

	@Override
	public void ChangeDayan(int value) {
		hasSetFaceShape = true;
		if (null != mFaceHelperImpl)
			mFaceHelperImpl.changeBeautyFaceShapeEYES(value);
	}

	@Override
	public void ChangeShouLian(int quickValue, int slowValue, int deepValue) {
		hasSetFaceShape = true;
		// The value 6 switches to separate cheek and jaw amounts taken from slowValue and
		// deepValue. Any other value is used directly as the chin amount.
		if (quickValue == 6) {
			if (null != mFaceHelperImpl) {
				mFaceHelperImpl
						.changeBeautyFacePositionCheek(slowValue);
				mFaceHelperImpl.changeBeautyFacePositionJaw(deepValue);
			}
		} else {
			if (null != mFaceHelperImpl)
				mFaceHelperImpl.changeBeautyFaceShapeCHIN(quickValue);
		}
	}

	@Override
	public void ChangeFacePoint(FacePositionObject object) {
		if (null != object) {
			hasSetFaceShape = true;
			// Only Cheek and Jaw types are acted on. Other position types still set
			// hasSetFaceShape but change nothing else.
			switch (object.mType) {
			case Cheek:
				if (null != mFaceHelperImpl)
					mFaceHelperImpl
							.changeBeautyFacePositionCheek(object.mProcess);
				break;
			case Jaw:
				if (null != mFaceHelperImpl)
					mFaceHelperImpl.changeBeautyFacePositionJaw(object.mProcess);
				break;
			}
		}
	}

	@Override
	public void onStartRecord() {

	}

	@Override
	public void onChangeSong(Song song) {
	}

	@Override
	public void recordingException(AudioNodeMic.RecordErrorException e) {
	}

	/**
	 * Stops capture and the picture timer before unregistering, so no late UI event reaches a
	 * torn-down view.
	 */
	@Override
	public void onStop() {
		super.onStop();

		stopVideo();

		String uid = Session.getCurrentAccount().uid;
		closePicInfo(uid);

		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	@Override
	public void clean() {
		super.clean();
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	private FaceHelperFaceImpl mFaceHelperImpl = null;
	
	/**
	 * Tells surfaceCreated whether the helper still needs its one-time output and filter setup
	 * after a rebuild.
	 */
	private boolean hasInitVideoConfig = false;
	/**
	 * Beauty levels loaded from preferences in initCamera and applied on the first surfaceCreated
	 * after each rebuild.
	 */
	private int newfuNum = 0, dayanNum = 0, shoulianNum = 0, cheekNum = 0, jawNum = 0;
	private boolean hasSetFaceShape = false;
	/**
	 * Remembered so updateVideoSize can re-apply the same face effect after recreating the
	 * surface.
	 */
	private String lastFaceDst = null;
	@Override
	public boolean changFace(String fullPath) {
		if (null == mFaceHelperImpl)
			return true;
		lastFaceDst = fullPath;
		if (TextUtils.isEmpty(fullPath)) {
			mFaceHelperImpl.removeFaceResPath();
			return false;
		}
		File faceFile = new File(fullPath);
		if (faceFile.exists()) {
			mFaceHelperImpl.setFaceResPath(faceFile);
		}
		return false;
	}

	@Override
	public void startRecord() {
		super.startRecord();
		initInOutVideo(IN_VIDEO_WIDTH, IN_VIDEO_HEIGHT, OUT_VIDEO_WIDTH, OUT_VIDEO_HEIGHT, mQuality);
	}

	@Override
	public boolean isSupportVideo() {
		return true;
	}

	@Override
	public boolean isSupportTwoCamera() {
		return true;
	}

	@Override
	public boolean isSupportFilter() {
		return true;
	}

	@Override
	public boolean isSupportFace() {
		return true;
	}

	/**
	 * Does nothing when the mode is unchanged. Otherwise it tears down both the camera and the
	 * picture view before initView builds the one matching the new flag.
	 */
	@Override
	public void switchType(boolean isVideo) {
		if (this.isVideo == isVideo) { // 设置值一样，不起作用
			return;
		}

		stopVideo();
		closePicInfo(Session.getCurrentAccount().uid);
		this.isVideo = isVideo;
		
		initView();
	}
	
	/**
	 * Runs on the main thread because it touches views. Events arrive while the object is
	 * registered, but they are dropped unless a picture view exists.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onUIEvent(UIEvent event) {
		if (null == event)
			return;
		if (null == mPicView)
			return;

		if (event.type == 14) {
			String url = event.data;
			PicViewObj object = (PicViewObj) event.obj;
			// A URL loads a new picture unless the attached PicViewObj says to hide it. A missing
			// URL or a hidden flag stops the timer and blanks the image.
			if (null != url && (object == null || object.isShowPicView())) {
				mPicView.initData2(url);
			} else {
				mPicView.cancelTimer();
				mPicView.setImageDrawable(null);
			}
		}
	}
	
	private SnapshotConfig mSnapshotConfig;
	private Snapshot mSnapshot;
	private class ImageThread extends Thread {
		private byte[] jpgData;

		public ImageThread(byte[] data) {
			jpgData = data;
		}

		@Override
		public void run() {
			// Locks the recorder so concurrent frame threads create and connect at most one
			// Snapshot. Publishing happens outside the lock, and nothing is sent when no snapshot
			// config was parsed.
			synchronized (LiveRecorderFaceU.this) {
				if (mSnapshot == null && mSnapshotConfig != null) {
					mSnapshot = new Snapshot(
							LiveRoomShareObject.getInstance().mRoom,
							mSnapshotConfig.mHost, mSnapshotConfig.mPort);
					mSnapshot.connect();
				}
			}

			if (mSnapshot != null) {
				// The room is refreshed before every publish, so a Snapshot created for an earlier
				// room still tags frames with the current one.
				mSnapshot.setRoom(LiveRoomShareObject.getInstance().mRoom);
				mSnapshot.publishSnapshot(jpgData, mPosition);
			}
		}
	}

	public static class ShouLianObject {
		public int mDefaultValue;
		public int mCheek;
		public int mJaw;

		public ShouLianObject(int defaultValue, int cheek, int jaw) {
			mDefaultValue = defaultValue;
			mCheek = cheek;
			mJaw = jaw;
		}
	}

	/**
	 * Carries a face position type and its amount into ChangeFacePoint, which routes Cheek and Jaw
	 * to the matching helper call.
	 */
	public static class FacePositionObject {
		public FacePositionType mType;
		public int mProcess;

		public FacePositionObject(FacePositionType type, int process) {
			mType = type;
			mProcess = process;
		}
	}
	
	private void showVideoSize() {
	}

}
