/*
 * Runs the camera and face-effect video side of an Agora live room on top of
 * BaseAgoraLiveRecorder. A FaceHelperFaceImpl is bound to a SurfaceView, loaded with beauty,
 * filter and face-shape settings, and made to emit NV21 frames to the base class's pushVideoData
 * and JPEG frames to a Snapshot publisher. initSurfaceView leads through initView to initCamera,
 * and updateVideoSize later tears the helper down and builds it again for a new room size.
 * SurfaceHolder callbacks start the camera on each surfaceCreated, apply output settings once per
 * setup (guarded by hasInitVideoConfig) and reapply the chosen face resource every time. stopVideo
 * and stopVideoAtStart null mFaceHelperImpl, which turns every callback into a no-op until a new
 * helper is built.
 */
package cn.symetix.gallavia.room.agora.data;

import gallavia.cn.egl_test.FaceHelperFaceImpl;
import gallavia.cn.egl_test.JPGTimingOutput;
import gallavia.cn.egl_test.OnCameraListener;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import cn.symetix.gallavia.filter.FilterUtil;
import cn.symetix.gallavia.imageprocessing.acface.ACFaceShapeFilter;
import cn.symetix.gallavia.room.snapshot.Snapshot;
import cn.symetix.gallavia.room.snapshot.SnapshotConfig;
import cn.symetix.gallavia.room.test.BaseLiveRecorder;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.rtmpclient.VideoSize;
import cn.symetix.gallavia.utils.URLUtils;
import cn.symetix.gallavia.utils.VideoUtils;

import com.orhanobut.logger.Logger;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.songstudio.AudioNodeMic;
import com.garretra.songstudio.LiveSongStudio;

import java.io.File;
import java.util.ArrayList;

public class AgoraLiveRecorderFaceU extends BaseAgoraLiveRecorder {
	/* 录制的视频的宽高 */
	public int OUT_VIDEO_WIDTH = VideoUtils.getAgoraVideoWidth();
	public int OUT_VIDEO_HEIGHT = VideoUtils.getAgoraVideoHeight();
	
	/**
	 * Replaced by calculateCropRegion with the current output size, and by updateVideoSize(size,
	 * quality) with the size it is given.
	 */
	private VideoSize mVSize = new VideoSize(240, 240);
	private BaseLiveRecorder.LiveOutQuality mQuality = BaseLiveRecorder.HIGHR_LOWQ;
	
	/**
	 * Cleared on each surfaceCreated, so the first onCameraStarted afterwards makes the surface
	 * background transparent once.
	 */
	private boolean hasInitCamera = false;
	/**
	 * Chooses the surfaceDestroyed path: in background only the output surface is detached;
	 * otherwise capture is stopped.
	 */
	private boolean mInBackground = false;
	/**
	 * Set by switchCamera so a rebuilt helper opens the last chosen camera instead of the default
	 * one.
	 */
	private boolean isSwitchCamera = false;
	private int currentCameraId;
	
	private FaceHelperFaceImpl mFaceHelperImpl = null;
	private FilterUtil.FilterClass lastFilterClass ;
	/**
	 * Cleared by both setup paths so setOutputs, filter, beauty and crop run on the first
	 * surfaceCreated after a setup and not again.
	 */
	private boolean hasInitVideoConfig = false;
	/**
	 * Beauty levels read from preferences in initCamera (defaults 2, 2, 2, 0, 0) and replayed on
	 * surfaceCreated.
	 */
	private int newfuNum = 0;
	private int dayanNum = 0;
	private int shoulianNum = 0;
	private int cheekNum = 0;		//腮
	private int jawNum = 0;		//下巴
	
	/**
	 * When true, the updateVideoSize path applies changeBeauty even on machines that VideoUtils
	 * does not rate as high.
	 */
	private boolean hasSetFaceShape = false;	//是否设置过脸型--只要调了瘦脸，肯定调过

	private SurfaceView mSurfaceView;
	/**
	 * Remembered by changFace and reapplied on every surfaceCreated, so the face resource survives
	 * surface recreation.
	 */
	private String lastFaceDst = null;
	private SnapshotConfig mSnapshotConfig;
	private Snapshot mSnapshot;
	/**
	 * Kept so the next setup can remove it before adding a new one; otherwise old and new
	 * callbacks would both drive the helper.
	 */
	private SurfaceHolder.Callback mSurfaceCallback;

	/**
	 * Passes null for two base-class arguments; snapshot host and port come from the
	 * "url_snapshot" config URL, and a null quality keeps HIGHR_LOWQ.
	 */
	public AgoraLiveRecorderFaceU(Activity activity, Song song, LiveSongStudio.SongStudioMod songStudioMod, boolean isVideo, VideoSize size, BaseLiveRecorder.LiveOutQuality quality) {
		super(activity, song, null, null, songStudioMod, isVideo);
		this.mSnapshotConfig = URLUtils.parseUrlToSnapshotConfig(UrlConfig.getConfigUrl("url_snapshot"));
		if (quality != null) {
			this.mQuality = quality;
		}
	}

	public void initSurfaceView(SurfaceView surfaceView) {
		this.mSurfaceView = surfaceView;
		initView();
	}

	public void initSurfaceView(SurfaceView surfaceView, int position) {
		this.mSurfaceView = surfaceView;
		// mPosition is sent with each JPEG by ImageThread.
		this.mPosition = position;
		initView();
	}
	
	/**
	 * Sets up the camera only in video mode with a surface present; a failure is only printed,
	 * leaving the recorder without a camera.
	 */
	private void initView() {
		if (isVideo && mSurfaceView != null) {
			try {
				initCamera();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Resets to the VideoUtils defaults first, so a room size other than 4 or 6 users, or missing
	 * mAgoraInfo, gets the defaults rather than a stale size.
	 */
	private void calculateSize() {
		OUT_VIDEO_WIDTH = VideoUtils.getAgoraVideoWidth();
		OUT_VIDEO_HEIGHT = VideoUtils.getAgoraVideoHeight();
		if (mAgoraInfo != null) {
			if (mMaxUser == 6) {
				OUT_VIDEO_WIDTH = mAgoraInfo.video_6.videoWidht;
				OUT_VIDEO_HEIGHT = mAgoraInfo.video_6.videoHeight;
			} else if (mMaxUser == 4) {
				OUT_VIDEO_WIDTH = mAgoraInfo.video_4.videoWidht;
				OUT_VIDEO_HEIGHT = mAgoraInfo.video_4.videoHeight;
			}
		}
	}
	
	/* 切后台停止FaceU的所有调用 */
	public void stopVideo() {
		if (mFaceHelperImpl != null) {
			mFaceHelperImpl.removeFaceResPath();
			mFaceHelperImpl.stopCapture();
			mFaceHelperImpl.memoryClean();
			mFaceHelperImpl.releaseCamera();
			mFaceHelperImpl = null;
		}

		if (mSurfaceView != null) {
			mSurfaceView.setVisibility(View.GONE);
		}
	}
	
	/* 停止FaceU的调用，不改变SurfaceView */
	public void stopVideoAtStart() {
		if (mFaceHelperImpl != null) {
			mFaceHelperImpl.removeFaceResPath();
			mFaceHelperImpl.stopCapture();
			mFaceHelperImpl.memoryClean();
			mFaceHelperImpl.releaseCamera();
			mFaceHelperImpl = null;
		}
	}
	
	@Override
	protected void updateVideoSize() {
		if (mAgoraInfo != null) {
			VideoSize temp = new VideoSize(240, 240);
			if (mMaxUser == 4) {
				temp = new VideoSize(OUT_VIDEO_WIDTH, OUT_VIDEO_HEIGHT);
				OUT_VIDEO_WIDTH = mAgoraInfo.video_4.videoWidht;
				OUT_VIDEO_HEIGHT = mAgoraInfo.video_4.videoHeight;
			} else if (mMaxUser == 6) {
				temp = new VideoSize(OUT_VIDEO_WIDTH, OUT_VIDEO_HEIGHT);
				OUT_VIDEO_WIDTH = mAgoraInfo.video_6.videoWidht;
				OUT_VIDEO_HEIGHT = mAgoraInfo.video_6.videoHeight;
			}
			updateVideoSize(temp, mQuality);
		}
	}
	
	@Override
	public void updateVideoSize(VideoSize size, BaseLiveRecorder.LiveOutQuality quality) {
		// Does nothing until a surface is bound, leaving mVSize and mQuality unchanged.
		if (mSurfaceView == null) {
			return ;
		}
		this.mVSize = size;
		if (quality != null) {
			this.mQuality = quality;
		}
		
		// stopVideo always nulls the helper, so the branches below always create a new one.
		stopVideo();
		calculateSize();
		
		ArrayList<FilterUtil.FilterClass> filterLists = FilterUtil.getFilterList(activity) ;
		// Filter index defaults to 1; a negative value is clamped to 0, and one past the list end
		// leaves lastFilterClass as it was.
		int filterId = PreferencesUtils.loadPrefInt(activity, "filter_id", 1) ;
		if (filterId < 0) {
			filterId = 0;
		}
		if (filterId < filterLists.size()) {
			lastFilterClass = filterLists.get(filterId) ;
		}
		
		if (isSwitchCamera) {//有前后摄像头要切换
			// Camera id 1 uses the single-argument constructor; any other recorded id is passed
			// explicitly.
			if (currentCameraId == 1) {
				if(mFaceHelperImpl == null) {//点切前后摄像头时需要切换--
					mFaceHelperImpl = new FaceHelperFaceImpl(activity) ;
				}
			} else {
				if(mFaceHelperImpl == null) {
					mFaceHelperImpl = new FaceHelperFaceImpl(activity, currentCameraId) ;
				}
			}
		} else {
			if (mFaceHelperImpl == null) {//没有前后摄像头时，默认的是前置摄像头
				mFaceHelperImpl = new FaceHelperFaceImpl(activity) ;
			}
		} 
		// Starts with no face resource; surfaceCreated restores lastFaceDst through changFace.
		mFaceHelperImpl.removeFaceResPath() ;
		mFaceHelperImpl.setmSurfaceView(mSurfaceView) ;
		
		//设置相机帧率
		if (mAgoraInfo != null) {
			if (mMaxUser == 4) {
				mFaceHelperImpl.setFrameRate(mAgoraInfo.video_4.framerate);
			} else if (mMaxUser == 6) {
				mFaceHelperImpl.setFrameRate(mAgoraInfo.video_6.framerate);
			}
		}
		
		mFaceHelperImpl.setCameraListener(new OnCameraListener() {

			@Override
			public void onCameraStarted() {
				if(!hasInitCamera) {//只在第一次初始化相机时改变其背景
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ViewCompat.setBackground(mSurfaceView, ActivityCompat.getDrawable(activity, android.R.color.transparent));
						}
					}) ;
					hasInitCamera = true;
				}
			}
		}) ;
		
		//让下一次surfaceCreated重新设置输出参数
		hasInitVideoConfig = false;

		SurfaceHolder holder = mSurfaceView.getHolder() ;
		if (mSurfaceCallback != null) {
			holder.removeCallback(mSurfaceCallback);
		}
		mSurfaceCallback = new SurfaceHolder.Callback() {
			
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				// Background: the output surface is cleared through the helper's runSyncJob
				// instead of stopping capture.
				if (mFaceHelperImpl != null) {
					if (mInBackground) {
						Logger.t("NewVideoMode update").d("In background");
						FaceHelperFaceImpl.runSyncJob(new Runnable() {
							public void run() {
								mFaceHelperImpl.setOutputSurface(0, null, false);
							}
						});
					} else {
						Logger.t("NewVideoMode update").d("Not In background");
						mFaceHelperImpl.stopCapture();
					}
				}
			}
			
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				if(mFaceHelperImpl == null) {//已释放
					return ;
				}
				
				hasInitCamera = false ;//相机启动后重新把背景设为透明
				mFaceHelperImpl.startCamera() ;
				
				if(!hasInitVideoConfig) {//初始化相机--不要多次设置
					// Output size is the one calculateSize just chose; frames in this format reach
					// yuvDataCreated below.
					mFaceHelperImpl.setOutputs("nv21", OUT_VIDEO_WIDTH, OUT_VIDEO_HEIGHT);
					mFaceHelperImpl.changeSoft(newfuNum) ;
					mFaceHelperImpl.changeTarget(lastFilterClass);//设置默认滤镜
					// Unlike initCamera, a face shape the user has set also turns beauty on for
					// lower machines.
					if (hasSetFaceShape || VideoUtils.isHighMachine()) {
						mFaceHelperImpl.changeBeauty(dayanNum, shoulianNum, cheekNum, jawNum);
					}
					
					// Only 4-user rooms get a crop region; other sizes send the full frame.
					if (mMaxUser == 4) {//4路时裁剪视频
						FaceHelperFaceImpl.VideoCropRegion cropRegion = calculateCropRegion();
						mFaceHelperImpl.setOtherFilter(cropRegion);
					}
					
					hasInitVideoConfig = true;
				}
				
				changFace(lastFaceDst);//--只要可见了，肯定要设置选择的脸型
			}
			
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				if(mFaceHelperImpl != null) {
					mFaceHelperImpl.setSize(width, height);
				}
			}
		};
		holder.addCallback(mSurfaceCallback);
		// Shows the view again after stopVideo hid it, letting the surface be created and the
		// callback above run.
		mSurfaceView.setVisibility(View.VISIBLE);
		
		mFaceHelperImpl.setYuvOutput(new FaceHelperFaceImpl.YUVOutput() {
			
			@Override
			public void yuvDataCreated(int format, byte data[], int width, int height) {
				// Every NV21 frame goes to the base class with its width and height.
				pushVideoData(data, width, height, 0, 0L, false);
			}
		});

		// JPEG output is attached after the helper is fully configured.
		initJPGOutput();
	}
	
	/**
	 * Reads beauty levels from preferences, then builds the helper as updateVideoSize does, but
	 * without touching visibility; mSurfaceView must be non-null, which initView checks.
	 */
	public void initCamera() {
		newfuNum = PreferencesUtils.loadPrefInt(activity, "key_nenfu", 2);
		dayanNum = PreferencesUtils.loadPrefInt(activity, "key_dayan", 2);
		shoulianNum = PreferencesUtils.loadPrefInt(activity, "key_shoulian", 2);
		cheekNum = PreferencesUtils.loadPrefInt(activity, "key_cheek", 0);
		jawNum = PreferencesUtils.loadPrefInt(activity, "key_jaw", 0);
		
		calculateSize();
		ArrayList<FilterUtil.FilterClass> filterLists = FilterUtil.getFilterList(activity) ;
		int filterId = PreferencesUtils.loadPrefInt(activity, "filter_id", 1) ;
		if (filterId < 0) {
			filterId = 0;
		}
		if (filterId < filterLists.size()) {
			lastFilterClass = filterLists.get(filterId) ;
		}
		
		stopVideoAtStart();
		if (isSwitchCamera) {//有前后摄像头要切换
			if (currentCameraId == 1) {
				if(mFaceHelperImpl == null) {//点切前后摄像头时需要切换--
					mFaceHelperImpl = new FaceHelperFaceImpl(activity) ;
				}
			} else {
				if(mFaceHelperImpl == null) {
					mFaceHelperImpl = new FaceHelperFaceImpl(activity, currentCameraId) ;
				}
			}
		} else {
			if (mFaceHelperImpl == null) {//没有前后摄像头时，默认的是前置摄像头
				mFaceHelperImpl = new FaceHelperFaceImpl(activity) ;
			}
		} 
		mFaceHelperImpl.removeFaceResPath() ;
		mFaceHelperImpl.setmSurfaceView(mSurfaceView) ;
		
		if (mAgoraInfo != null) {
			if (mMaxUser == 4) {
				mFaceHelperImpl.setFrameRate(mAgoraInfo.video_4.framerate);
			} else if (mMaxUser == 6) {
				mFaceHelperImpl.setFrameRate(mAgoraInfo.video_6.framerate);
			}
		}
		
		mFaceHelperImpl.setCameraListener(new OnCameraListener() {

			@Override
			public void onCameraStarted() {

				// Guards against a null activity or surface, as the callback may fire after they
				// are gone.
				if(!hasInitCamera && activity != null) {//只在第一次初始化相机时改变其背景
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if(mSurfaceView != null) {
								ViewCompat.setBackground(mSurfaceView, ActivityCompat.getDrawable(activity, android.R.color.transparent));
							}
						}
					}) ;
					hasInitCamera = true;
				}
			}
		}) ;
		
		//让下一次surfaceCreated重新设置输出参数
		hasInitVideoConfig = false;

		SurfaceHolder holder = mSurfaceView.getHolder() ;
		if (mSurfaceCallback != null) {
			holder.removeCallback(mSurfaceCallback);
		}
		mSurfaceCallback = new SurfaceHolder.Callback() {
			
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				if (mFaceHelperImpl != null) {
					if (mInBackground) {
						Logger.t("NewVideoMode init").d("In background");
						FaceHelperFaceImpl.runSyncJob(new Runnable() {
							public void run() {
								mFaceHelperImpl.setOutputSurface(0, null, false);
							}
						});
					} else {
						Logger.t("NewVideoMode init").d("Not In background");
						mFaceHelperImpl.stopCapture();
					}
				}
			}
			
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				if(mFaceHelperImpl == null) {//已释放
					return ;
				}
				hasInitCamera = false ;//相机启动后重新把背景设为透明
				
				mFaceHelperImpl.startCamera() ;
				
				if(!hasInitVideoConfig) {//初始化相机--不要多次设置
					mFaceHelperImpl.setOutputs("nv21", OUT_VIDEO_WIDTH, OUT_VIDEO_HEIGHT);
					mFaceHelperImpl.changeSoft(newfuNum) ;
					mFaceHelperImpl.changeTarget(lastFilterClass);//设置默认滤镜
					// Here beauty is applied only on high machines, whatever hasSetFaceShape says.
					if (VideoUtils.isHighMachine()) {
						mFaceHelperImpl.changeBeauty(dayanNum, shoulianNum, cheekNum, jawNum);
					}
					
					if (mMaxUser == 4) {//4路时裁剪视频
						FaceHelperFaceImpl.VideoCropRegion cropRegion = calculateCropRegion();
						mFaceHelperImpl.setOtherFilter(cropRegion);
					}
					
					hasInitVideoConfig = true;
				}
				
				changFace(lastFaceDst);//--只要可见了，肯定要设置选择的脸型
			}
			
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				if(mFaceHelperImpl != null) {
					mFaceHelperImpl.setSize(width, height);//重绘制surfaceView的大小--sufaceCreate()之后设置
				}
			}
		};
		holder.addCallback(mSurfaceCallback);
		
		mFaceHelperImpl.setYuvOutput(new FaceHelperFaceImpl.YUVOutput() {
			
			@Override
			public void yuvDataCreated(int format, byte data[], int width, int height) {
				pushVideoData(data, width, height, 0, 0L, false);
			}
		});

		initJPGOutput();
	}

	@Override
	public void onChangeSong(Song song) {
	}

	@Override
	public void onStartRecord() {
	}

	@Override
	public boolean changeFilter(FilterUtil.FilterClass filterClass) {
		if(mFaceHelperImpl != null) {
			mFaceHelperImpl.changeTarget(filterClass) ;
		}
		
		return true;
	}

	@Override
	public boolean isSupportFilter() {
		return true;
	}

	@Override
	public void switchCamera() {
		if(mFaceHelperImpl != null) {
			mFaceHelperImpl.switchCamera() ;
			isSwitchCamera = true ;
			currentCameraId = mFaceHelperImpl.getCurrentCameraId() ;
		}
	}

	@Override
	public boolean isSupportTwoCamera() {
		return true;
	}

	@Override
	public void ChangeBeautiful(int value) {
		if(mFaceHelperImpl != null) {
			mFaceHelperImpl.changeSoft(value) ;
			if (activity != null) {
				PreferencesUtils.savePrefInt(activity, "key_nenfu", value);
			}
		}
	}

	@Override
	public void ChangeDayan(int value) {
		hasSetFaceShape = true;
		if(mFaceHelperImpl != null) {
			mFaceHelperImpl.changeBeautyFaceShapeEYES(value) ;
		}
	}

	@Override
	public void ChangeShouLian(int value, int cheek, int jaw) {
		hasSetFaceShape = true;
		// 6 routes cheek and jaw to the per-position setters; any other value goes to the
		// chin-shape setter and cheek and jaw are ignored.
		if (value == 6) {
			if(mFaceHelperImpl != null) {
				mFaceHelperImpl.changeBeautyFacePositionCheek(cheek) ;
				mFaceHelperImpl.changeBeautyFacePositionJaw(jaw) ;
			}
		} else {
			if(mFaceHelperImpl != null) {
				mFaceHelperImpl.changeBeautyFaceShapeCHIN(value) ;
			}
		}
	}

	/**
	 * Null input is ignored; types other than Jaw and Cheek still set hasSetFaceShape but change
	 * nothing.
	 */
	public void ChangeFacePoint(FacePositionObject object) {
		if (object != null) {
			hasSetFaceShape = true;
			switch (object.mType) {
			case Jaw:
				if(mFaceHelperImpl != null) {
					mFaceHelperImpl.changeBeautyFacePositionJaw(object.mProcess) ;
				}
				break;
			case Cheek:
				if(mFaceHelperImpl != null) {
					mFaceHelperImpl.changeBeautyFacePositionCheek(object.mProcess) ;
				}
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void recordingException(AudioNodeMic.RecordErrorException e) {
	}

	@Override
	public void onStop() {
		super.onStop();
		// Base cleanup runs first, then the camera is released and the view hidden.
		stopVideo();
	}

	@Override
	public boolean changFace(String dst) {
		if(mFaceHelperImpl == null) {
			return true;
		}
		
		lastFaceDst = dst;
		if(TextUtils.isEmpty(dst)) {
			mFaceHelperImpl.removeFaceResPath() ;
		} else {
			File file = new File(dst) ;
			if(file.exists()) {
				mFaceHelperImpl.setFaceResPath(file);
			}
		}
		
		return false;
	}

	@Override
	public boolean isSupportFace() {
		return true;
	}

	@Override
	public boolean isSupportVideo() {
		return true;
	}

	@Override
	public void switchType(boolean videoMod) {
	}

	/**
	 * Pairs a face position type with its level for ChangeFacePoint.
	 */
	public static class FacePositionObject {
		public ACFaceShapeFilter.FacePositionType mType;
		public int mProcess;

		public FacePositionObject(ACFaceShapeFilter.FacePositionType type, int process) {
			this.mType = type;
			this.mProcess = process;
		}
	}
	
	/**
	 * Bundles a face-shape value with cheek and jaw levels, matching ChangeShouLian's parameters.
	 */
	public static class ShouLianObject {
		public int mDefaultValue;
		public int mCheek;
		public int mJaw;
		
		public ShouLianObject(int defaultValue, int cheek, int jaw) {
			this.mDefaultValue = defaultValue;
			this.mCheek = cheek;
			this.mJaw = jaw;
		}
	}
	
	public FaceHelperFaceImpl getFaceHelperImpl() {
		return mFaceHelperImpl;
	}
	
	/**
	 * 计算裁剪视频尺寸
	 * @return
	 */
	private FaceHelperFaceImpl.VideoCropRegion calculateCropRegion() {
		VideoSize pushSize = new VideoSize(OUT_VIDEO_WIDTH, OUT_VIDEO_HEIGHT);
		mVSize = pushSize;

		// 基础推流尺寸
		final float baseWidth = 600;
		final float baseHeight = 800;
		// 旁路背景推流尺寸
		final float bgWidth = 1350;
		final float bgHeight = 1800;

		float offsetX = 0.0f;
		float offsetY = 0.0f;
		float widthScale = 1.0f;
		float heightScale = 1.0f;
		
		// 计算主播推流高度与基础推流高度比例
		float calHeight = mVSize.height * baseWidth / mVSize.width;
		// 根据比例计算画布视频区域
		if (calHeight < baseHeight) {
			float blackHeight = (baseHeight - calHeight) / 2;// 算出上下留白程度
			float percent = blackHeight / baseHeight;// 算出留白的占比
			offsetY = percent;
			// 设置缩放
			heightScale = 1 - percent * 2;
		}
		
		// 根据背景与推流的比例匹配留白
		if (mVSize.height * baseWidth / mVSize.width > baseHeight) {
			// 推流比基础尺寸更高--计算出左右留白
			float blackWidth = (bgWidth - (mVSize.width * bgHeight / mVSize.height)) / 2;
			float percent = blackWidth / bgWidth;
			
			offsetX = percent;
			// 设置缩放
			widthScale = 1 - percent * 2;
			heightScale = 1.0f;
			offsetY = 0.0f;
		}
		
		FaceHelperFaceImpl.VideoCropRegion region = new FaceHelperFaceImpl.VideoCropRegion(offsetX, offsetY, widthScale, heightScale);
		return region;
	}
	
	public void setInBackground(boolean inBackground) {
		mInBackground = inBackground;
	}
	
	public boolean isInBackground() {
		return mInBackground;
	}
	
	/**
	 * One thread per JPEG; the lock on the recorder makes only the first thread create and connect
	 * the Snapshot, while publishing runs outside the lock.
	 */
	private class ImageThread extends Thread {
		private byte[] jpgData;
		public ImageThread(byte[] data) {
			jpgData = data;
		}
		
		@Override
		public void run() {
			synchronized (AgoraLiveRecorderFaceU.this) {
				// Without a snapshot config no Snapshot is made and the frame is dropped.
				if (mSnapshot == null && mSnapshotConfig != null) {
					mSnapshot = new Snapshot(LiveRoomShareObject.getInstance().mRoom, mSnapshotConfig.mHost, mSnapshotConfig.mPort);
					mSnapshot.connect();
				}
			}
			if (mSnapshot != null) {
				mSnapshot.setRoom(LiveRoomShareObject.getInstance().mRoom);
				mSnapshot.publishSnapshot(jpgData, mPosition);
			}
		}
	}
	
	/**
	 * Each JPEG from JPGTimingOutput starts a new ImageThread; without a helper the output is
	 * built but never attached.
	 */
	private void initJPGOutput() {
		JPGTimingOutput jpgOutput = new JPGTimingOutput(data -> new ImageThread(data).start());
		
		if (mFaceHelperImpl != null) {
			mFaceHelperImpl.setCameraOutput(jpgOutput);
		}
	}
}
