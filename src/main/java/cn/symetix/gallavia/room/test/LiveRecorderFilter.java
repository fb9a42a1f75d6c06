/*
 * Drives the broadcaster's own view in a live room. In video mode it builds a GPU pipeline: camera
 * frames pass through an optional beauty filter, a crop filter and an optional colour filter, then
 * reach an on-screen endpoint and a YUV output that pushes frames to the recorder, with an
 * optional timed bitmap output for snapshots. Otherwise it shows a picture view for the current
 * account. initCamera builds the chain at construction, and updateVideoSize rebuilds it after
 * stopVideo tears it down; both use calculateSize and calculateCropFilter for geometry, and filter
 * or camera changes rewire the same nodes through addTarget. The object registers on EventBus when
 * constructed and unregisters in clean or onStop.
 */
package cn.symetix.gallavia.room.test;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.bean.PicViewObj;
import cn.symetix.gallavia.filter.FilterUtil;
import cn.symetix.gallavia.imageprocessing.filter.BeautifulFilter;
import cn.symetix.gallavia.player.PlayImageView;
import cn.symetix.gallavia.room.MyCameraPreviewInput;
import cn.symetix.gallavia.room.agora.event.UIEvent;
import cn.symetix.gallavia.room.snapshot.Snapshot;
import cn.symetix.gallavia.room.snapshot.SnapshotConfig;
import cn.symetix.gallavia.rtmpclient.VideoSize;
import cn.symetix.gallavia.utils.CameraUtil;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;
import cn.symetix.gallavia.utils.URLUtils;
import cn.symetix.gallavia.utils.VideoUtils;

import com.garretra.kshare.Session;
import com.garretra.kshare.log.SystemDevice;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.songstudio.AudioNodeMic;
import com.garretra.songstudio.LiveSongStudio;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import project.android.imageprocessing.FastImageProcessingPipeline;
import project.android.imageprocessing.FastImageProcessingView;
import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.filter.processing.CropFilter;
import project.android.imageprocessing.filter.processing.FlipFilter;
import project.android.imageprocessing.input.GLTextureOutputRenderer;
import project.android.imageprocessing.output.BitmapTimingOutput;
import project.android.imageprocessing.output.ScreenEndpoint;
import project.android.imageprocessing.output.YUVOutput;

public class LiveRecorderFilter extends BaseLiveRecorder {
	// 初始化的时候用
	public int IN_VIDEO_WIDTH = VideoUtils.getLiveVideoWidth(isFullShow(), false);
	public int IN_VIDEO_HEIGHT = VideoUtils.getLiveVideoHeight(isFullShow(), false);
	/**
	 * The OUT sizes start equal to the IN sizes; calculateSize later recomputes both pairs using
	 * the half-screen flag and the aspect in mVSize.
	 */
	public int OUT_VIDEO_WIDTH = VideoUtils.getLiveVideoWidth(isFullShow(), false);
	public int OUT_VIDEO_HEIGHT = VideoUtils.getLiveVideoHeight(isFullShow(),false);
	/**
	 * Snapshot bitmaps are rendered at this fixed 180x180 size whatever the video size is.
	 */
	public int PIC_WIDTH = 180;
	public int PIC_HEIGHT = 180;
	
	private final static String TAG = "LiveRecorderFilter";
	protected FrameLayout mVideoShowView = null;
	protected View mPlayImageView = null; // 展示互动的image view
	private MyCameraPreviewInput input;
	private FastImageProcessingView mImageProcessView = null;
	private FastImageProcessingPipeline mPipeline = null;
	private BeautifulFilter mBeautiful = null;
	private BasicFilter lastfilter;
	private CropFilter cFilter;
	private FlipFilter flipFilter;
	private ScreenEndpoint screen;
	/**
	 * Requested video aspect that drives calculateSize and calculateCropFilter; the 360x640
	 * default only lasts until the constructor or updateVideoSize replaces it.
	 */
	private VideoSize mVSize = new VideoSize(360, 640);
	private LiveOutQuality mQuality = BaseLiveRecorder.HIGHR_LOWQ;
	private YUVOutput mYUVOutput;
	private boolean mIsMyCpRoom = false;
	private BitmapTimingOutput mBitmapOutput;
	private PlayImageView mPicView = null;
	/**
	 * Beauty level passed to BeautifulFilter.getBeautiful whenever the beauty stage is created.
	 */
	private static final int Default_Beautiful = 2;
	private final int STATUS_ERROR_NOT_ALLOW = 0x01;
	private final int STATUS_ERROR_VIDEO_NOT_ALLOW = 0x02;
	/**
	 * A Handler built without a Looper binds to the thread that constructs this object, so alerts
	 * posted from camera or audio error callbacks are shown on that thread rather than on the
	 * failing one.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case STATUS_ERROR_NOT_ALLOW:
				// The general recording error alerts and leaves the mic at most once per instance
				// through show, while the camera error below does both on every message.
				if (!show) {
					show = true;
					CameraUtil.showException(activity, R.string.record_not_allow_alert_info, false);
					callDownMic();
				}
				break;
			case STATUS_ERROR_VIDEO_NOT_ALLOW:
				CameraUtil.showException(activity, R.string.record_camera_not_allow_alert_info, false);
				callDownMic();
				break;
			}

		}
	};
	/**
	 * Set the first time STATUS_ERROR_NOT_ALLOW is handled and never cleared in this class.
	 */
	private boolean show;
	/**
	 * Guards switchCamera against a second switch starting before the first has finished.
	 */
	boolean switchPress = false;
	
	private SnapshotConfig mSnapshotConfig;
	private Snapshot mSnapshot;
	
	public LiveRecorderFilter(FrameLayout view, Activity act, Song song, String url, String video_url,
			LiveSongStudio.SongStudioMod mode, boolean video, VideoSize size, LiveOutQuality quality, boolean half, boolean full, boolean isMyCpRoom) {
		super(act, song, url, video_url, mode, video, half, full);
		this.mVideoShowView = view;
		// Snapshot host, port and interval come from the "url_snapshot" config URL; if this yields
		// null, the interval falls back to 10 s and ImageThread never opens a connection.
		this.mSnapshotConfig = URLUtils.parseUrlToSnapshotConfig(UrlConfig.getConfigUrl("url_snapshot"));
		this.mVSize = size;
		this.mIsMyCpRoom = isMyCpRoom;
		if (quality != null) {
			this.mQuality = quality;
		}
		ULog.d(TAG, "type: " + quality + "; video: " + video + "; videoSize: " + size 
				+ "; url: " + url + "; video url: " + video_url);
		// The check keeps EventBus from rejecting a second registration of the same subscriber.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		initView();
	}

	private void initView() {
		ULog.d(TAG, "initView: " + isVideo + "; mVideoShowView: " + mVideoShowView);
		// Video mode needs both the flag and a container; without a container openPicInfo also
		// returns early, so nothing is shown at all.
		if (isVideo && mVideoShowView != null) { // video
			mVideoShowView.removeAllViews();
			mVideoShowView.setVisibility(View.VISIBLE);
			try {
				initCamera();
			} catch (Exception e) {
				e.printStackTrace();
			}
			initFilter();
		} else {// pic show
			String id = Session.getCurrentAccount().uid;
			openPicInfo(id);
		}
	}
	
	
	private void openPicInfo(String id) {
		if (mVideoShowView == null) {
			return;
		}
		mVideoShowView.setVisibility(View.VISIBLE);
		mVideoShowView.removeAllViews();
		// The old picture view's timer is cancelled before it is replaced, so it stops updating.
		if (mPicView != null) {
			mPicView.cancelTimer();
			mPicView = null;
		}
		mPicView = new PlayImageView(activity);
		mPicView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mPicView.setIsMyCpRoom(mIsMyCpRoom);
		mPicView.initData(id);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		if (isFullShow()) {
			LinearLayout fullShow = new LinearLayout(activity);
			int width = UIUtil.getInstance().getmScreenWidth();
			// Full-show height is 16/18 of the screen width plus 44 dp; for example, a 1080 px
			// wide screen gives 960 px plus dp2px(44).
			int height = (int) (width * (16.0f / 18)) + UIUtil.getInstance().dp2px(44);
			LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(width, height);
			childParams.topMargin = 0;
			fullShow.addView(mPicView, childParams);
			mVideoShowView.addView(fullShow, params);
			
		} else {
			mVideoShowView.addView(mPicView, params);
		}
	}

	private void closePicInfo(String id) {
		if (mPicView == null) {
			return;
		}
		mPicView.cancelTimer();
		// Clears the whole container, not only the picture view.
		mVideoShowView.removeAllViews();
		mPicView = null;
	}

	/**
	 * Fits the video box to the aspect of mVSize, starting from the VideoUtils base size: if
	 * scaling the width by the aspect reaches or passes the base height, the width shrinks,
	 * otherwise the height does. With a 360x640 base, mVSize 480x640 gives 360*640/480=480 < 640,
	 * so the height becomes 480; mVSize 360x640 gives exactly 640, so the width stays
	 * 640*360/640=360. Integer division truncates, and the IN and OUT pairs get the same
	 * adjustment.
	 */
	private void calculateSize() {
		IN_VIDEO_WIDTH = VideoUtils.getLiveVideoWidth(isFullShow(), isHalf());
		IN_VIDEO_HEIGHT = VideoUtils.getLiveVideoHeight(isFullShow(), isHalf());

		OUT_VIDEO_WIDTH = VideoUtils.getLiveVideoWidth(isFullShow(), isHalf());
		OUT_VIDEO_HEIGHT = VideoUtils.getLiveVideoHeight(isFullShow(), isHalf());
		if (IN_VIDEO_WIDTH * mVSize.height / mVSize.width >= IN_VIDEO_HEIGHT) {
			IN_VIDEO_WIDTH = IN_VIDEO_HEIGHT * mVSize.width / mVSize.height;
			OUT_VIDEO_WIDTH = OUT_VIDEO_HEIGHT * mVSize.width / mVSize.height;
		} else {
			IN_VIDEO_HEIGHT = IN_VIDEO_WIDTH * mVSize.height / mVSize.width;
			OUT_VIDEO_HEIGHT = OUT_VIDEO_WIDTH * mVSize.height / mVSize.width;
		}
		ULog.d("calculateSize", IN_VIDEO_WIDTH + "x" + IN_VIDEO_HEIGHT + " => " + OUT_VIDEO_WIDTH + "x" + OUT_VIDEO_HEIGHT);
	}

	/**
	 * Rewires the chain from scratch: input, then beauty if present, then a new crop filter, which
	 * feeds the optional bitmap output and either the colour filter (which feeds the screen and
	 * YUV output) or the screen and YUV output directly. Old links are cleared first so no node
	 * feeds both old and new paths. Nothing happens until input exists; once it does, cFilter and
	 * flipFilter must be non-null, which initCamera and updateVideoSize ensure before calling
	 * this.
	 */
	private void addTarget(BasicFilter filter) {
		if (this.input != null) {
			synchronized (this.input.getLockObject()) {
				this.input.getTargets().clear();
			}
			synchronized (this.cFilter.getLockObject()) {
				this.cFilter.getTargets().clear();
			}
			synchronized (this.flipFilter.getLockObject()) {
				this.flipFilter.getTargets().clear();
			}
			if (mBeautiful != null) {
				synchronized (this.mBeautiful) {
					this.mBeautiful.getTargets().clear();
				}
			}
			cFilter = null;
			// A fresh crop filter is built each time, so its rotation follows the current camera's
			// display orientation.
			cFilter = calculateCropFilter();

			// Orientation in degrees becomes quarter turns; for example, 270 becomes 3.
			cFilter.rotateClockwise90Degrees((this.input.getCameraDisplayOrientation(activity) / 90));
			// Bitmaps for snapshots are fed only when the service video-monitor preference is on;
			// otherwise ImageThread never runs.
			if (SharedPreferencesUtil.getServiceVideoMonitorSupport(activity)) {
				cFilter.addTarget(mBitmapOutput);
			} 
			if (filter == null) {
				cFilter.addTarget(this.screen);
				cFilter.addTarget(mYUVOutput);
			} else {
				cFilter.addTarget(filter);
				filter.addTarget(this.screen);
				filter.addTarget(mYUVOutput);
			}

			GLTextureOutputRenderer firstRenderOut = this.input;
			if (mBeautiful != null) {
				firstRenderOut.addTarget(mBeautiful);
				mBeautiful.addTarget(cFilter);
			} else {
				firstRenderOut.addTarget(cFilter);
			}
		}
	}

	/**
	 * The previous colour filter's outputs are cleared so it stops feeding the screen and YUV
	 * output; a null selection leaves the chain as it was.
	 */
	private void changeTarget(FilterUtil.FilterClass filter) {
		if (filter == null)
			return;
		if (this.lastfilter != null) {
			synchronized (this.lastfilter.getLockObject()) {
				this.lastfilter.getTargets().clear();
			}
		}
		this.addTarget(filter.mFilter);
		this.lastfilter = filter.mFilter;
	}

	@Override
	public void updateVideoSize(VideoSize size, LiveOutQuality quality) {
		if (mVideoShowView == null) {
			return;
		}
		ULog.d("luolei", "updateVideoSize start: " + size + ";  " + mVideoShowView.getLayoutParams().width
				+ "; " + mVideoShowView.getLayoutParams().height);
		this.mVSize = size;
		if (quality != null) {
			this.mQuality = quality;
		}

		stopVideo();
		mVideoShowView.setVisibility(View.VISIBLE);
		mVideoShowView.removeAllViews();

		mImageProcessView = new FastImageProcessingView(activity);
		mPipeline = new FastImageProcessingPipeline();
		mImageProcessView.setPipeline(mPipeline);

		calculateSize();

		input = new MyCameraPreviewInput(mImageProcessView);
		input.setRecordException(new AudioNodeMic.RecordException() {
			@Override
			public void OnException(AudioNodeMic.RecordErrorException e) {
				mHandler.sendEmptyMessage(STATUS_ERROR_VIDEO_NOT_ALLOW);
			}
		});
		screen = new ScreenEndpoint(mPipeline);
		mYUVOutput = new YUVOutput(new YUVOutput.YUVOutputCallback() {
			@Override
			public void yuvDataCreated(byte[] data) {
				pushVideoData(data, IN_VIDEO_WIDTH, IN_VIDEO_HEIGHT, 0, 0, true);
			}
		});
		mBitmapOutput = new BitmapTimingOutput(new BitmapTimingOutput.BitmapOutputCallback() {

			@Override
			public void bitmapCreated(Bitmap bitmap) {
				new ImageThread(bitmap).start();
			}
		});
		
		// mTime is in seconds; the default of 10 gives a 10000 ms interval.
		int time = mSnapshotConfig != null ? mSnapshotConfig.mTime : 10;
		mBitmapOutput.setIntervalTime(time * 1000);
		mBitmapOutput.setRenderSize(PIC_WIDTH, PIC_HEIGHT);
		// YUV frames render at the computed input size, the same size passed to pushVideoData for
		// each frame.
		mYUVOutput.setRenderSize(IN_VIDEO_WIDTH, IN_VIDEO_HEIGHT);

		cFilter = calculateCropFilter();
		flipFilter = new FlipFilter(0);
		ArrayList<FilterUtil.FilterClass> flist = FilterUtil.getFilterList(activity);
		// The saved filter index defaults to 1 and negatives clamp to 0; an out-of-range index
		// keeps whatever lastfilter already held, and null means the crop output goes straight to
		// the screen and YUV output.
		int index = PreferencesUtils.loadPrefInt(activity, "filter_id", 1);
		if (index < 0)
			index = 0;
		if (flist != null && index < flist.size()) {
			lastfilter = flist.get(index).mFilter;
		}
		// 初始化美颜
		if (SystemDevice.getMachineVideoLever() == SystemDevice.MachineLever.Super
				|| SystemDevice.getMachineVideoLever() == SystemDevice.MachineLever.High)  {
			mBeautiful = new BeautifulFilter(BeautifulFilter.getBeautiful(Default_Beautiful));
		}
		// The chain is wired before input becomes the root renderer and rendering starts, so the
		// first frames already have targets.
		this.addTarget(lastfilter);

		updateInOutVideo(IN_VIDEO_WIDTH, IN_VIDEO_HEIGHT, OUT_VIDEO_WIDTH, OUT_VIDEO_HEIGHT,
				mQuality);

		this.mPipeline.addRootRenderer(input);

		mPipeline.startRendering();
		this.addRecordView(mVideoShowView, mImageProcessView, mVSize);
		showVideoSize();
		ULog.d("luolei", "updateVideoSize end");
	}

	/**
	 * Builds the first pipeline from the constructor and returns quietly when there is no
	 * container; the saved filter is read before sizes are computed.
	 */
	public void initCamera() throws Exception {
		if (mVideoShowView == null)
			return;
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mVideoShowView.setVisibility(View.VISIBLE);
		mVideoShowView.removeAllViews();
		ULog.d(TAG, "initCamera: " + mVideoShowView.getLayoutParams().width + "; " 
				+ mVideoShowView.getLayoutParams().height);
		ArrayList<FilterUtil.FilterClass> flist = FilterUtil.getFilterList(activity);
		int index = PreferencesUtils.loadPrefInt(activity, "filter_id", 1);
		if (index < 0)
			index = 0;
		if (flist != null && index < flist.size() && index >= 0) {
			lastfilter = flist.get(index).mFilter;
		}

		mImageProcessView = new FastImageProcessingView(activity);
		mPipeline = new FastImageProcessingPipeline();
		mImageProcessView.setPipeline(mPipeline);

		calculateSize();

		input = new MyCameraPreviewInput(mImageProcessView);
		input.setRecordException(new AudioNodeMic.RecordException() {
			@Override
			public void OnException(AudioNodeMic.RecordErrorException e) {
				mHandler.sendEmptyMessage(STATUS_ERROR_VIDEO_NOT_ALLOW);
			}
		});
		screen = new ScreenEndpoint(mPipeline);
		mYUVOutput = new YUVOutput(new YUVOutput.YUVOutputCallback() {
			@Override
			public void yuvDataCreated(byte[] data) {
				pushVideoData(data, IN_VIDEO_WIDTH, IN_VIDEO_HEIGHT, 0, 0, true);
			}
		});
		mBitmapOutput = new BitmapTimingOutput(new BitmapTimingOutput.BitmapOutputCallback() {

			@Override
			public void bitmapCreated(Bitmap bitmap) {
				new ImageThread(bitmap).start();
			}
		});
		int time = mSnapshotConfig != null ? mSnapshotConfig.mTime : 10;
		mBitmapOutput.setIntervalTime(time * 1000);
		mBitmapOutput.setRenderSize(PIC_WIDTH, PIC_HEIGHT);
		mYUVOutput.setRenderSize(IN_VIDEO_WIDTH, IN_VIDEO_HEIGHT);

		cFilter = calculateCropFilter();
		flipFilter = new FlipFilter(0);

		// 初始化美颜
		if (SystemDevice.getMachineVideoLever() == SystemDevice.MachineLever.Super
				|| SystemDevice.getMachineVideoLever() == SystemDevice.MachineLever.High) {
			mBeautiful = new BeautifulFilter(BeautifulFilter.getBeautiful(Default_Beautiful));
		}
		this.addTarget(lastfilter);
		
		this.mPipeline.addRootRenderer(input);

		mPipeline.startRendering();
		this.addRecordView(mVideoShowView, mImageProcessView, mVSize);
		showVideoSize();
	}

	@Override
	public boolean changeFilter(FilterUtil.FilterClass filter) {
		// Works only in video mode with live input, and returns false otherwise so callers know
		// nothing changed; rewiring holds the input's lock.
		if (!isVideo || this.input == null)
			return false;
		synchronized (this.input.getLockObject()) {
			changeTarget(filter);
		}
		return true;
	}

	private void initFilter() {
	}

	/**
	 * Returns normalised 0..1 crop edges from the aspect of mVSize. When height*600/width is below
	 * 800, top and bottom are trimmed: 480x480 gives 600, a margin of 100, so top 0.125 and bottom
	 * 0.875. When 600*height/width is above 800, left and right are trimmed: 360x640 gives
	 * 1350-1012.5, a margin of 168.75, so left 0.125 and right 0.875. 600x800 hits neither branch
	 * and keeps the full frame.
	 */
	private CropFilter calculateCropFilter() {
		float left = 0.0f, top = 0.0f, right = 1.0f, bottom = 1.0f;

		// 对于大于 3:4的摄像头来说 需要在抓拍的图片上下 减去一些图像 宽度为 800 根据高度得到裁剪的区域
		if ((mVSize.height * 600.0f / mVSize.width) < 800.0f) {
			// 上下两条黑边各为下半部分算出来的一半 高度
			float dTopHeight = (800.0f - mVSize.height * 600.0f / mVSize.width) / 2;
			top = dTopHeight / 800.0f;
			bottom = (800.0f - dTopHeight) / 800.0f;
		}

		// 对于小于 3:4的摄像头来说 需要在抓拍的图片左边减去一些图像 宽度为 600
		if ((600.0f * mVSize.height / mVSize.width) > 800.0f) {
			// 上下两条黑边各为下半部分算出来的一半 宽度
			float dLeftWidth = (1350.0f - mVSize.width * 1800.0f / mVSize.height) / 2;
			left = dLeftWidth / 1350.0f;
			right = (1350.0f - dLeftWidth) / 1350.0f;
		}

		// Edges are passed in top, left, bottom, right order.
		return new CropFilter(top, left, bottom, right);
	}

	public void stopVideo() {
		stopVideo(true);
	}

	/**
	 * Unlinks every node, removes the root renderer, pauses camera input, destroys the YUV and
	 * bitmap outputs and nulls the pipeline fields, so addTarget does nothing until a rebuild.
	 * Non-video instances skip everything, including hiding the container.
	 */
	public void stopVideo(boolean requestPic) {
		ULog.d(TAG, "stopVideo");
		if (!isVideo)
			return;
		if (this.input != null) {
			synchronized (this.input.getLockObject()) {
				this.input.getTargets().clear();
			}
			synchronized (this.cFilter.getLockObject()) {
				this.cFilter.getTargets().clear();
			}
			synchronized (this.flipFilter.getLockObject()) {
				this.flipFilter.getTargets().clear();
			}
			if (mBeautiful != null) {
				synchronized (this.mBeautiful) {
					this.mBeautiful.getTargets().clear();
				}
			}
			if (this.mPipeline != null) {
				this.mPipeline.removeRootRenderer(this.input);
				this.mPipeline = null;
			}
			if (this.screen != null) {
				synchronized (this.screen) {
				}
			}
			this.screen = null;
			synchronized (this.input.getLockObject()) {
				// Pausing holds the same input lock that is taken whenever the targets change.
				this.input.onPause();
			}
			this.input = null;
			if (mYUVOutput != null) {
				mYUVOutput.destroy();
			}
			this.mYUVOutput = null;
			this.cFilter = null;
			this.flipFilter = null;
			if (mBitmapOutput != null) {
				mBitmapOutput.destroy();
			}
			this.mBitmapOutput = null;
			if (mImageProcessView != null) {
				mImageProcessView = null;
			}
		}
		if (mVideoShowView != null) {
			mVideoShowView.removeAllViews();
			// The container is hidden, and mPlayImageView, if set, is shown in its place.
			mVideoShowView.setVisibility(View.GONE);
		}
		if (mPlayImageView != null) {
			mPlayImageView.setVisibility(View.VISIBLE);
		}
	}

	private void showVideoSize() {
	}

	@Override
	public void switchCamera() {
		// The flag is reset even when the switch throws, because any exception is ignored.
		if (!switchPress) {
			switchPress = true;
			try {
				if (this.input != null) {
					this.input.switchCamera();
					// Rewiring after the switch makes the crop rotation match the new camera's
					// orientation.
					this.addTarget(lastfilter);
				}
			} catch (Exception e) {

			}
			switchPress = false;
		}
	}

	@Override
	public void clean() {
		super.clean();
		stopVideo();
		if(this.mPicView != null) {
			mPicView.destory();
			mPicView = null;
		}
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		stopVideo();
		// Clears the container and stops the picture timer; a later initView or openPicInfo call
		// is needed to show the picture view again.
		closePicInfo(Session.getCurrentAccount().uid);
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	@Override
	public void onChangeSong(Song song) {

	}

	@Override
	public void onStartRecord() {

	}

	@Override
	public void startRecord() {
		// Recorder sizes come from the last calculateSize run; if none has run, the initial field
		// values are used.
		super.startRecord();
		initInOutVideo(IN_VIDEO_WIDTH, IN_VIDEO_HEIGHT, OUT_VIDEO_WIDTH, OUT_VIDEO_HEIGHT, mQuality);
	}

	@Override
	public void recordingException(AudioNodeMic.RecordErrorException e) {
		// Audio failures go through the handler, which shows the once-only alert and leaves the
		// mic.
		this.mHandler.sendEmptyMessage(STATUS_ERROR_NOT_ALLOW);
	}

	@Override
	public void showHeadsetTip() {
	}

	/**
	 * Only activities implementing ILiveRoomActivity can be asked to leave the mic; for any other
	 * activity this does nothing.
	 */
	private void callDownMic() {
		if (activity instanceof ILiveRoomActivity) {
			((ILiveRoomActivity)activity).callDownMic();
		}
	}

	public enum FilterType {
		None, LiuNian, RiLuo, NongYu, HeiBai, HuaiJiu, JiaoPian
	}
	
	/**
	 * Compresses each snapshot bitmap to JPEG on its own thread, so the pipeline's bitmap callback
	 * returns at once.
	 */
	private class ImageThread extends Thread {  
        
        private Bitmap bitmap;  
  
        public ImageThread(Bitmap bitmap) {  
            this.bitmap = bitmap;  
        }  
  
        @Override  
        public void run() {  
            byte[] data = ImageUtil.jpegCompress(bitmap);
            // The Snapshot is created lazily under the outer object's lock, so threads that finish
            // at the same time open only one connection; with no config none is created and the
            // frame is dropped.
            synchronized (LiveRecorderFilter.this) {
                if (mSnapshot == null && mSnapshotConfig != null) {
                    mSnapshot = new Snapshot(LiveRoomShareObject.getInstance().mRoom, mSnapshotConfig.getHost(), mSnapshotConfig.getPort());
                    mSnapshot.connect();
                }
            }
            if (mSnapshot == null) {
                return;
            }
            // The room is read again for each snapshot, so it goes to the current room; mPosition
            // comes from the base class.
            mSnapshot.setRoom(LiveRoomShareObject.getInstance().mRoom);
            mSnapshot.publishSnapshot(data, mPosition);
      }  
        
	}
	

	@Override
	public boolean changFace(String face) {
		return false;
	}

	@Override
	public boolean isSupportFace() {
		return false;
	}

	@Override
	public boolean isSupportFilter() {
		return true;
	}

	@Override
	public boolean isSupportTwoCamera() {
		return true;
	}
	
	@Override
	public boolean isSupportVideo() {
		return true;
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onUIEvent(UIEvent event) {
		if (event == null || mPicView == null) return;
		if (event.type == 14) {
			String picPath = event.data;
			PicViewObj obj = (PicViewObj) event.obj;
			if (picPath != null && (obj == null || obj.isShowPicView())) {
				mPicView.initData2(picPath);
			} else {
				mPicView.cancelTimer();
				mPicView.setImageDrawable(null);
			}
		}
	}
	
	
}
