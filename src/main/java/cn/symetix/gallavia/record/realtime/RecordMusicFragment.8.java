package cn.symetix.gallavia.record.realtime;

import gallavia.cn.egl_test.FaceHelperFaceImpl;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.climax.util.ClimaxHelper;
import cn.symetix.gallavia.filter.FilterUtil;
import cn.symetix.gallavia.filter.LocalVideoInput;
import cn.symetix.gallavia.filter.SplitFilter;
import cn.symetix.gallavia.imageprocessing.acface.ACFaceShapeFilter;
import cn.symetix.gallavia.imageprocessing.acface.FaceShapeFilter;
import cn.symetix.gallavia.imageprocessing.filter.BeautifulFilter;
import cn.symetix.gallavia.imageprocessing.input.EffectCameraInput;
import cn.symetix.gallavia.record.BaseRecordFragment;
import cn.symetix.gallavia.utils.RecordSongStatisticUtil;
import cn.symetix.gallavia.utils.VideoUtils;
import cn.symetix.gallavia.widget.GLScoreView;
import com.nineoldandroids.animation.ObjectAnimator;
import com.garretra.kshare.lyric.LyricRender;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.TongingPopupWindow;
import java.util.ArrayList;

import project.android.imageprocessing.FastImageProcessingPipeline;
import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.filter.processing.CropFilter;
import project.android.imageprocessing.filter.processing.FlipFilter;
import project.android.imageprocessing.input.GLTextureOutputRenderer;
import project.android.imageprocessing.output.ScreenEndpoint;
import project.android.imageprocessing.output.YUVOutput;

public class RecordMusicFragment extends BaseRecordFragment implements View.OnClickListener, LyricRender.SeekToCallback, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, TongingPopupWindow.ICallBack, RecordSongStatisticUtil.ICallBack {

	public int startLine, endLine;//开始、结束高潮行数
	private boolean switchPress;
	private ScreenEndpoint screen;

	private EffectCameraInput input;

	private CropFilter cFilter;

	private FlipFilter flipFilter;

	private BeautifulFilter mBeautiful;
	private ACFaceShapeFilter mFaceShapeFilter;
	private FaceShapeFilter mNomalFaceShapeFilter;
	private YUVOutput mYUVOutput;
	private int mLastBeautiful;
	private boolean isChanging;
	private long changeTime;
	private ArrayList<FilterUtil.FilterClass> filterList;
	private FilterUtil.FilterClass lastfilter;
	private View selectedFilterView;
	private ImageView countDownView;
	private FastImageProcessingPipeline mPipeline;

	private LocalVideoInput mVideoInput;
	private SplitFilter mSplitFilter;
	public GLScoreView mScoreView;
	private boolean mUseFaceShape;

	private FaceHelperFaceImpl mFaceHelperImpl;
	private EchoGuideViewController mEchoGuideController;
	private LatencyModViewController latencyModViewController;

	private long totalTime;
	long duration;
	private boolean countDowning;
	protected boolean isVisible;
	private int i;

	public void pushVideoData(byte[] data, int width, int height, int rotation, long timestamp, boolean mirror) {
		// Frames are dropped while there is no studio. The whole array length is passed as the
		// frame size.
		if (mSongStudio != null) {
			mSongStudio.pushVideoData(data, data.length, width, height, rotation, timestamp, mirror);
		}
	}

	/**
	 * Tears the preview graph down: it pauses the camera first, unlinks every node under its lock,
	 * detaches the camera from the pipeline, and destroys the nodes last. Nothing happens unless
	 * the camera, crop and flip nodes all exist.
	 */
	private void cleanTarget() {
		ULog.d("RecordMusicFragment", "cleanTarget begin: " + cFilter + "; input: " + input + "; flipFilter: " + flipFilter);
		if (cFilter == null || input == null || flipFilter == null) {
			return;
		}
		container.findViewById(R.id.record_video).setVisibility(View.GONE);
		ULog.d("RecordMusicFragment", "cleanTarget begin");
		synchronized (input.getLockObject()) {
			ULog.d("RecordMusicFragment", "input update: addtarget");
			input.onPause();
			input.getTargets().clear();
		}
		synchronized (cFilter.getLockObject()) {
			cFilter.getTargets().clear();
		}
		synchronized (flipFilter.getLockObject()) {
			flipFilter.getTargets().clear();
		}
		if (mBeautiful != null) {
			synchronized (mBeautiful) {
				mBeautiful.getTargets().clear();
			}
		}
		if (mFaceShapeFilter != null) {
			synchronized (mFaceShapeFilter) {
				mFaceShapeFilter.getTargets().clear();
			}
		}
		if (lastfilter != null && lastfilter.mFilter != null) {
			synchronized (lastfilter.mFilter.getLockObject()) {
				lastfilter.mFilter.getTargets().clear();
				lastfilter = null;
			}
		}
		if (mPipeline != null) {
			mPipeline.removeRootRenderer(input);
			mPipeline = null;
		}
		if (screen != null) {
			screen = null;
		}
		if (mYUVOutput != null) {
			mYUVOutput.destroy();
		}
		mYUVOutput = null;
		if (mVideoInput != null) {
			synchronized (mVideoInput.getLockObject()) {
				//清空targets
				mVideoInput.getTargets().clear();
			}
			synchronized (mSplitFilter.getLockObject()) {
				mSplitFilter.clearRegisteredFilterLocations();
			}
			mVideoInput.destroy();
			mSplitFilter.destroy();
		}
		input.destroy();
		cFilter.destroy();
		flipFilter.destroy();
		mBeautiful.destroy();
		mFaceShapeFilter.destroy();
		ULog.d("RecordMusicFragment", "cleanTarget end");
	}

	/**
	 * Rebuilds the whole render graph from scratch. Every target list is cleared first, so calling
	 * this again never leaves a duplicate or stale link. A null filter means the crop output is
	 * used directly.
	 */
	private void addTarget(BasicFilter filter) {
		if (input != null) {
			synchronized (input.getLockObject()) {
				ULog.d("RecordMusicFragment", "input update: addtarget");
				input.getTargets().clear();
			}
			synchronized (cFilter.getLockObject()) {
				cFilter.getTargets().clear();
			}
			synchronized (flipFilter.getLockObject()) {
				flipFilter.getTargets().clear();
			}
			if (mBeautiful != null) {
				synchronized (mBeautiful) {
					mBeautiful.getTargets().clear();
				}
			}
			if (mFaceShapeFilter != null) {
				synchronized (mFaceShapeFilter) {
					mFaceShapeFilter.getTargets().clear();
				}
			}
			// Split-screen path. The video source is registered with the split filter before the
			// camera branch, so the registration order stays the same on every rebuild.
			if (mVideoInput != null) {
				//先清空一下
				synchronized (mVideoInput.getLockObject()) {
					mVideoInput.getTargets().clear();
				}
				synchronized (mSplitFilter.getLockObject()) {
					mSplitFilter.clearRegisteredFilterLocations();
				}
				//添加视频源
				mSplitFilter.registerFilterLocation(mVideoInput);
				//再添加S滤镜输入
				mVideoInput.addTarget(mSplitFilter);
				//添加相机输入
				input.setFaceEff(VideoUtils.canUseFace());
				GLTextureOutputRenderer mGLTextureOutputRenderer = input;
				// The normal face filter is used only when mUseFaceShape is false and that filter
				// exists. Otherwise the ACFaceShapeFilter is used if present, or the camera feeds
				// straight on.
				if (VideoUtils.canUseFace()) {
					if (!mUseFaceShape && mNomalFaceShapeFilter != null) {
						//使用普通的人脸识别
						input.addTarget(mNomalFaceShapeFilter);
						mGLTextureOutputRenderer = mNomalFaceShapeFilter;
					} else if (mFaceShapeFilter != null) {
						//使用黑科技人脸识别
						input.addTarget(mFaceShapeFilter);
						mGLTextureOutputRenderer = mFaceShapeFilter;
					}
				}
				//如果使用了黑科技美颜，人脸识别的Filter或是input，加入到美颜滤镜中
				if (mBeautiful != null) {
					mGLTextureOutputRenderer.addTarget(mBeautiful);
					mBeautiful.addTarget(cFilter);
				} else {
					mGLTextureOutputRenderer.addTarget(cFilter);
				}
				if (filter == null) {
					mSplitFilter.registerFilterLocation(cFilter);
					cFilter.addTarget(mSplitFilter);
				} else {
					cFilter.addTarget(filter);
					mSplitFilter.registerFilterLocation(filter);
					filter.addTarget(mSplitFilter);
				}
				// Both outputs hang off the split filter, so the preview and the YUV frames get
				// the same combined picture.
				mSplitFilter.addTarget(mYUVOutput);
				mSplitFilter.addTarget(screen);
			} else {
				if (filter == null) {
					cFilter.addTarget(screen);
					cFilter.addTarget(mYUVOutput);
				} else {
					cFilter.addTarget(filter);
					filter.addTarget(screen);
					filter.addTarget(mYUVOutput);
				}
				input.setFaceEff(VideoUtils.canUseFace());
				GLTextureOutputRenderer mGLTextureOutputRenderer = input;
				if (VideoUtils.canUseFace()) {
					if (!mUseFaceShape && mNomalFaceShapeFilter != null) {
						//使用普通的人脸识别
						input.addTarget(mNomalFaceShapeFilter);
						mGLTextureOutputRenderer = mNomalFaceShapeFilter;
					} else if (mFaceShapeFilter != null) {
						//使用黑科技人脸识别
						input.addTarget(mFaceShapeFilter);
						mGLTextureOutputRenderer = mFaceShapeFilter;
					}
				}
				//如果使用了黑科技美颜，人脸识别的Filter或是input，加入到美颜滤镜中
				if (mBeautiful != null) {
					mGLTextureOutputRenderer.addTarget(mBeautiful);
					mBeautiful.addTarget(cFilter);
				} else {
					mGLTextureOutputRenderer.addTarget(cFilter);
				}
			}
		}
	}

	/**
	 * The old filter's links are cut before the rebuild, so it stops feeding the outputs.
	 * lastfilter is updated even when the filter is not in filterList. In that case indexOf gives
	 * -1 and no index is saved.
	 */
	private void changeTarget(FilterUtil.FilterClass filter) {
		if (lastfilter != null && lastfilter.mFilter != null) {
			synchronized (lastfilter.mFilter.getLockObject()) {
				lastfilter.mFilter.getTargets().clear();
			}
		}
		if (VideoUtils.isUseNewFaceU()) {
			if (mFaceHelperImpl != null) {
				mFaceHelperImpl.changeTarget(filter);
			}
		} else {
			if (filter != null) {
				addTarget(filter.mFilter);
			} else {
				addTarget(null);
			}
		}
		if (filterList.indexOf(filter) >= 0) {
			PreferencesUtils.savePrefInt(getActivity(), "filter_id", filterList.indexOf(filter));
		}
		lastfilter = filter;
	}

	public void changeFilter(FilterUtil.FilterClass fc, View filterview) {
		// Taps are ignored while a change runs or within 100 ms of the last one. For example, with
		// a change at 1000 ms, a tap at 1050 is dropped and a tap at 1101 is taken.
		if (!isChanging && System.currentTimeMillis() - changeTime > 100) {
			isChanging = true;
			changeTime = System.currentTimeMillis();
			selectedFilterView((RelativeLayout) filterview);
			changeTarget(fc);
			isChanging = false;
		}
	}

	public void changeBeautiful(int level) {
		// The same level returns early, so nothing is rebuilt and nothing is saved.
		if (mLastBeautiful == level) {
			return;
		}
		mLastBeautiful = level;
		if (VideoUtils.isUseNewFaceU()) {
			if (mFaceHelperImpl != null) {
				mFaceHelperImpl.changeSoft(level);
			}
		} else {
			// A new BeautifulFilter object replaces the old one. The graph must then be rebuilt,
			// or the new filter would have no links.
			mBeautiful = null;
			mBeautiful = new BeautifulFilter(BeautifulFilter.getBeautiful(level));
			changeTarget(lastfilter);
		}
		PreferencesUtils.savePrefInt(getActivity(), "key_nenfu", level);
	}

	public void changeFaceShape(ACFaceShapeFilter.FaceShapeType type, int level) {
		if (mFaceShapeFilter != null) {
			mFaceShapeFilter.setFaceShape(type, level);
		}
		// Level 0 only updates the filter parameter. A positive level also turns face use on and
		// rebuilds the graph so the face filter is linked in.
		if (level > 0) {
			//在没有人脸识别时,试着去初始化一下
			VideoUtils.setCanUseFace(true);
			//只是为了刷新下黑科技人脸识别
			changeTarget(lastfilter);
		}
	}

	/**
	 * Unlike changeFaceShape, this always turns face use on and rebuilds, whatever the level.
	 */
	public void chageFacePosition(ACFaceShapeFilter.FacePositionType type, int level) {
		if (mFaceShapeFilter != null) {
			mFaceShapeFilter.setFacePosition(type, level);
		}
		//在没有人脸识别时,试着去初始化一下
		VideoUtils.setCanUseFace(true);
		//只是为了刷新下黑科技人脸识别
		changeTarget(lastfilter);
	}

	public void switchCamera() {
		// Re-entry guard. Any exception from the switch is swallowed, and the flag is still reset
		// afterwards.
		if (switchPress) {
			return;
		} else {
			switchPress = true;
		}
		boolean useCamera2 = VideoUtils.isUseNewFaceU();
		try {
			if (useCamera2) {
				if (mFaceHelperImpl != null) {
					mFaceHelperImpl.switchCamera();
					PreferencesUtils.savePrefInt(getActivity(), "camera_id", mFaceHelperImpl.getmCurrentCameraId());
				}

			} else {
				if (input != null) {
					input.switchCamera();
					// On the older camera path, the crop rotation is reset and the graph is
					// rebuilt after the switch, and only then is the new camera id saved.
					cFilter.resetCurRotation();
					changeTarget(lastfilter);
					PreferencesUtils.savePrefInt(getActivity(), "camera_id", input.getmCurrentCameraId());
				}
			}
		} catch (Exception e) {
		}
		switchPress = false;

	}

	private MediaPlayer mediaPlayer;
	private View countDownBg;
	private View countDownOvalBg;

	private void initTotalTime() {
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(mSong.fileURL);
			mediaPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}

		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer player) {
				// Both totalTime and duration are set from the same value. The player is released
				// and nulled here, so it only serves to read the song length.
				totalTime = duration = player.getDuration();
				checkSkipFooter();
				ULog.d("RecordMusicFragment", "totaltime onPrepared: " + totalTime);
				try {
					mediaPlayer.release();
				} catch (Exception e) {
				}
				mediaPlayer = null;
			}
		});
	}

	private long startRecordTime;

	/**
	 * The countdown runs one tick per second. With seconds = 3, the screen shows three, then two
	 * after 1 s and one after 2 s, and recording starts at 3 s. With seconds = 5, it shows five,
	 * four, three, two, one, then starts at 5 s. Any value other than 5 starts on the "three"
	 * image.
	 */
	private void timerBeginRecord(boolean isResume, final int seconds) {

		cleanAnimator(true);

		countDowning = true;
		countDownView.setVisibility(View.VISIBLE);
		countDownBg.setVisibility(View.GONE);
		countDownOvalBg.setVisibility(View.VISIBLE);

		ObjectAnimator.ofFloat(countDownView, "alpha", 0.9f, 1, 0).setDuration(500).start();
		ObjectAnimator.ofFloat(countDownOvalBg, "alpha", 0.9f, 1, 0).setDuration(500).start();
		ObjectAnimator.ofFloat(countDownView, "scaleX", 1, 1.2f, 0).setDuration(500).start();
		ObjectAnimator.ofFloat(countDownOvalBg, "scaleX", 1, 1.2f, 0).setDuration(500).start();
		ObjectAnimator.ofFloat(countDownView, "scaleY", 1, 1.2f, 0).setDuration(500).start();
		ObjectAnimator.ofFloat(countDownOvalBg, "scaleY", 1, 1.2f, 0).setDuration(500).start();
		if (seconds == 5) {
			countDownView.setImageResource(R.drawable.bg_record_five);
		} else {
			countDownView.setImageResource(R.drawable.bg_record_three);
		}
		mHandler.postDelayed(new Runnable() {
			private int time = seconds;

			@Override
			public void run() {
				time -= 1;
				if (time == 4) {
					countDownView.setImageResource(R.drawable.bg_record_four);
					mHandler.postDelayed(this, 1000);
				} else if (time == 3) {
					countDownView.setImageResource(R.drawable.bg_record_three);
					mHandler.postDelayed(this, 1000);
				} else if (time == 2) {
					countDownView.setImageResource(R.drawable.bg_record_two);
					mHandler.postDelayed(this, 1000);
				} else if (time == 1) {
					countDownView.setImageResource(R.drawable.bg_record_one);
					mHandler.postDelayed(this, 1000);
				} else {
					// The countdown ends here. If the activity is gone, or the fragment is not
					// visible, nothing is started or resumed.
					countDowning = false;
					if (getActivity() == null || getActivity().isFinishing()) {
						return;
					}
					countDownView.setVisibility(View.GONE);
					countDownBg.setVisibility(View.GONE);
					countDownOvalBg.setVisibility(View.GONE);
					mHandler.removeCallbacks(this);
					if (!isVisible) {
						return;
					}
					// A resume continues the studio and the score view. A fresh start stamps
					// startRecordTime and records from 0.
					if (isResume) {
						resumeSongStudio();
						resumeRecordUI();
						if (mScoreView != null) {
							mScoreView.play();
						}
					} else {
						startRecordTime = System.currentTimeMillis();
						startRecord(0);
					}
				}

				ObjectAnimator.ofFloat(countDownView, "alpha", 0.9f, 1, 0).setDuration(500).start();
				ObjectAnimator.ofFloat(countDownOvalBg, "alpha", 0.9f, 1, 0).setDuration(500).start();
				ObjectAnimator.ofFloat(countDownView, "scaleX", 1, 1.2f, 0).setDuration(500).start();
				ObjectAnimator.ofFloat(countDownOvalBg, "scaleX", 1, 1.2f, 0).setDuration(500).start();
				ObjectAnimator.ofFloat(countDownView, "scaleY", 1, 1.2f, 0).setDuration(500).start();
				ObjectAnimator.ofFloat(countDownOvalBg, "scaleY", 1, 1.2f, 0).setDuration(500).start();
			}
		}, 1000);
	}

	// 高潮部分提示及校验
	private boolean singClimax() {
		// A re-record keeps the stored climax flag and shows no prompt. Otherwise, a valid climax
		// segment triggers the climax action and returns true.
		if (isReRecord) {
			return mSong.isClimax;
		}
		ULog.out("singClimax.climax segment=" + mSong.mClimaxInfo);
		if (mSong.mClimaxInfo != null && mSong.mClimaxInfo.isValid()) {
			climaxOnClick(null);
			return true;
		}
		return false;
	}

	private void initClimaxView() {
		ULog.out("initClimaxView.bzid=" + mSong.bzid + ",sid=" + mSong.sid);
		// A negative startLine and endLine means no climax range is configured. Climax info is
		// fetched only when there is no configured range and the song is not already a climax
		// take.
		boolean config_climax = startLine >= 0 || endLine >= 0;
		final boolean isclimax = !mSong.isClimax && !config_climax;

		if (!mSong.isClimax && isclimax) {

			ClimaxHelper climaxHelper = new ClimaxHelper(mSong.bzid);
			climaxHelper.getClimaxInfo();
			climaxHelper.setCallBack(climaxinfo -> {
				if (climaxinfo == null) {
					return;
				}
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				// The callback can arrive after the screen is closed, so it checks the activity
				// and the song before touching the views.
				if (mSong == null) {
					return;
				}
				mSong.sid = climaxinfo.id;
				mSong.mClimaxInfo = climaxinfo;

				// The climax button shows only for a valid segment on a plain solo take. That
				// means no added video, no harmony, no invite and no duet.
				if (mSong.mClimaxInfo != null && !isAddVideo && mSong.mClimaxInfo.isValid() && !mSong.isClimax && !mSong.isHeSheng && !mRecordSongStatus.isInvite() && !mRecordSongStatus.isHechang()) {
					tv_climax.setVisibility(View.VISIBLE);
				} else {
					tv_climax.setVisibility(View.GONE);
				}
			});

		}
	}

	public TextView tv_climax;

	public boolean isReRecord;
	private Handler mHandler;

	private void dissEchoGuide() {
		if (mEchoGuideController != null) {
			mEchoGuideController.disShow();
		}
		if (latencyModViewController != null) {
			latencyModViewController.disShow();
		}
	}
}
