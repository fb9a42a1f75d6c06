package cn.symetix.gallavia.record;

import gallavia.cn.egl_test.FaceHelperFaceImpl;
import gallavia.cn.egl_test.GlVideoInput;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.filter.FilterUtil;
import cn.symetix.gallavia.filter.LocalVideoInput;
import cn.symetix.gallavia.filter.SplitFilter;
import cn.symetix.gallavia.imageprocessing.acface.ACFaceResourceHelper;
import cn.symetix.gallavia.imageprocessing.acface.ACFaceShapeFilter;
import cn.symetix.gallavia.imageprocessing.filter.BeautifulFilter;
import cn.symetix.gallavia.imageprocessing.input.EffectCameraInput;
import cn.symetix.gallavia.record.mixvideo.ChangeMixVideoFilterInterface;
import cn.symetix.gallavia.record.mixvideo.MixVideoFilter;
import cn.symetix.gallavia.record.mixvideo.MixVideoFilterType;
import cn.symetix.gallavia.record.mixvideo.MixVideoRect;
import cn.symetix.gallavia.record.mixvideo.MixVideoTouchView;
import cn.symetix.gallavia.record.mixvideo.MixVideoTransform;
import cn.symetix.gallavia.utils.VideoUtils;
import com.garretra.kshare.lyric.LyricRender;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.Constants;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ULog;
import com.garretra.songstudio.AudioNodeMic;

import java.io.File;
import java.util.ArrayList;

import project.android.imageprocessing.FastImageProcessingPipeline;
import project.android.imageprocessing.FastImageProcessingView;
import project.android.imageprocessing.filter.processing.CropFilter;
import project.android.imageprocessing.filter.processing.FlipFilter;
import project.android.imageprocessing.output.ScreenEndpoint;
import project.android.imageprocessing.output.YUVOutput;

public class RecordMusicFragment extends Fragment implements
		View.OnClickListener, LyricRender.SeekToCallback, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	/**
	 * Read once when the class loads; both camera paths push frames at this size.
	 */
	public static final int IN_VIDEO_WIDTH = VideoUtils.getLocalVideoWidth();
	public static final int IN_VIDEO_HEIGHT = VideoUtils.getLocalVideoHeight();
	private ViewGroup container;

	private boolean hasInitVideoConfig;
	private RecordSongStatus mRecordSongStatus; // 录制的状态
	// 表示是改变歌曲中的视频重新拍
	public boolean isReRecord = false;

	private boolean show;
	private View gaoji;

	private View buttom_btn_filter;
	private View buttom_btn_nenfu;
	private View buttom_btn_dayan;
	private View buttom_btn_shoulian;

	private View newfu0;
	private View newfu1;
	private View newfu2;
	private View newfu3;
	private View newfu4;
	private View newfu5;


	private ArrayList<FilterUtil.FilterClass> filterList;
	private FilterUtil.FilterClass lastfilter;
	private EffectCameraInput input;
	private LocalVideoInput mVideoInput;
	private FastImageProcessingPipeline mPipeline;
	private ScreenEndpoint screen;
	private YUVOutput mYUVOutput;
	private GlVideoInput glVideoInput;
	private FlipFilter flipFilter;
	private MixVideoTransform mixVideoTransform;
	private CropFilter cFilter;
	private SplitFilter mSplitFilter;

	public View ll_video_setting;
	public FastImageProcessingView record_video;
	public boolean isAddVideo = false;
	private View record_horizontal_scrollview;
	private Handler mHandler;
	public MixVideoTouchView mMixVideoTouchView;

	private Song mSong;
	private FaceHelperFaceImpl mFaceHelperImpl;
	private BeautifulFilter mBeautiful;
	private ACFaceShapeFilter mFaceShapeFilter;
	ACFaceResourceHelper mFaceResourceHelper;
	public boolean isFinish;
	private int newfuNum;
	private int dayanNum;
	private int shoulianNum;
	private int cheekNum;
	private int jawNum;
	private int i;


	private void initVideo() {
		// The top layout is used only for songs with pitch when no video is being added;
		// everything else uses the centred score layout.
		if ( mSong.hasPitch && (!isAddVideo)) {
			showTwoLineLyricVideoTop();
		} else {
			showTwoLineLyricScoreViewCenter();
		}

		newfuNum = PreferencesUtils.loadPrefInt(RecordMusicFragment.this.getActivity(), "key_nenfu", 2);
		dayanNum = PreferencesUtils.loadPrefInt(RecordMusicFragment.this.getActivity(), "key_dayan", 2);
		shoulianNum = PreferencesUtils.loadPrefInt(RecordMusicFragment.this.getActivity(), "key_shoulian", 2);
		cheekNum = PreferencesUtils.loadPrefInt(RecordMusicFragment.this.getActivity(), "key_cheek", 0);
		jawNum = PreferencesUtils.loadPrefInt(RecordMusicFragment.this.getActivity(), "key_jaw", 0);

		// Without face support every face-shape value is forced to 0, but the smoothing level
		// newfuNum is kept.
		if (!VideoUtils.canUseFace()) {
			dayanNum = 0;
			shoulianNum = 0;
			cheekNum = 0;
			jawNum = 0;
		}

		container.findViewById(R.id.tip_layout).setVisibility(View.GONE);
		SurfaceView faceSurface = null;
		FastImageProcessingView videoView = null;
		if (VideoUtils.isUseNewFaceU()) {
			faceSurface = (SurfaceView) container.findViewById(R.id.record_video_surface);
			faceSurface.setVisibility(View.VISIBLE);
		} else {
			videoView = (FastImageProcessingView) container.findViewById(R.id.record_video);
			videoView.setVisibility(View.VISIBLE);
		}



		ll_video_setting.setVisibility(View.VISIBLE);
		// The bar is made visible but fully transparent before showVideoSettingBar runs.
		ll_video_setting.setAlpha(0);
		showVideoSettingBar();


		buttom_btn_filter = container.findViewById(R.id.buttom_btn_filter);
		buttom_btn_filter.setSelected(true);
		buttom_btn_nenfu = container.findViewById(R.id.buttom_btn_nenfu);
		buttom_btn_dayan = container.findViewById(R.id.buttom_btn_dayan);
		buttom_btn_shoulian = container.findViewById(R.id.buttom_btn_shoulian);

		buttom_btn_filter.setOnClickListener(this);
		buttom_btn_nenfu.setOnClickListener(this);
		buttom_btn_dayan.setOnClickListener(this);
		buttom_btn_shoulian.setOnClickListener(this);

		newfu0 = container.findViewById(R.id.newfu0);
		newfu0.setSelected(true);
		newfu0.setOnClickListener(this);
		newfu1 = container.findViewById(R.id.newfu1);
		newfu1.setOnClickListener(this);
		newfu2 = container.findViewById(R.id.newfu2);
		newfu2.setOnClickListener(this);
		newfu3 = container.findViewById(R.id.newfu3);
		newfu3.setOnClickListener(this);
		newfu4 = container.findViewById(R.id.newfu4);
		newfu4.setOnClickListener(this);
		newfu5 = container.findViewById(R.id.newfu5);
		newfu5.setOnClickListener(this);
		gaoji = container.findViewById(R.id.gaoji);
		gaoji.setOnClickListener(this);

		// 滤镜已加载过则不重复加载
		if (filterList != null) {
			// Only this early return separates repeat calls: the lyric layout, views and listeners
			// above are set up on every call, but the filters, camera pipeline and face helper
			// below are built only while filterList is null, which setNullVideo restores.
			return;
		}
		// 加载滤镜
		filterList = FilterUtil.getFilterList(this.getActivity());
		// Defaults to index 1 when no filter was saved.
		int filter = PreferencesUtils.loadPrefInt(getActivity(), "filter_id", 1);
		// Only stored indexes from 1 to size - 1 are taken, so index 0, an out-of-range value or a
		// null list leaves lastfilter as it was, possibly null.
		if (filter > 0 && filterList != null && filter < filterList.size()) {
			lastfilter = filterList.get(filter);
		}
		if (VideoUtils.isUseNewFaceU()) {
			if (mFaceHelperImpl == null) {
				mFaceHelperImpl = new FaceHelperFaceImpl(getActivity());
			}
			mFaceHelperImpl.removeFaceResPath();

			mFaceHelperImpl.setmSurfaceView(faceSurface);

			// 添加回调
			faceSurface.getHolder().addCallback(new SurfaceHolder.Callback() {

				@Override
				public void surfaceCreated(SurfaceHolder holder) {
					if (mFaceHelperImpl == null) {
						return;
					}
					mFaceHelperImpl.startCamera();
					// The face helper is configured only on the first surfaceCreated; later
					// recreations of the surface only restart the camera. The flag is set even
					// when the invite video file is missing.
					if (!hasInitVideoConfig) {
						if (mRecordSongStatus == RecordSongStatus.VideoInvite_VideoHe && mSong.fileURL != null) {
							ULog.d("RecordMusicFragment", "initVideo for video");

							File local_file = new File(mSong.fileURL);
							ULog.d("RecordMusicFragment", "initVideo for video:" + local_file.exists());
							ULog.d("RecordMusicFragment", "initVideo for video:" + Song.isDownloaded(mSong.uid));
							if (!TextUtils.isEmpty(mSong.fileURL) && local_file.exists()) {
								ULog.d("RecordMusicFragment", "update video input");

								String path = isAddVideo ? mSong.videoFileURL : mSong.fileURL;
								glVideoInput = new GlVideoInput(getActivity(), path, mFaceHelperImpl);

								glVideoInput.setChangeMixVideoListener(new ChangeMixVideoFilterInterface() {
									@Override
									public void OnMixVideoChange(String value) {
										mixVideoChange(value);
									}
								});
								// Split is the default mix; a stored filter from an earlier take
								// may replace it below.
								glVideoInput.setVideoFilter(MixVideoFilterType.Split,null);
								// 重新录制或添加视频且上次有合成效果时，恢复上次的效果
								if (((isReRecord || isAddVideo) && RecordFragmentActivity.LAST_MIXVIDEO_FILTER != null)){
										MixVideoFilter bean = RecordFragmentActivity.LAST_MIXVIDEO_FILTER;
										if(bean.getType() == MixVideoFilterType.Split){
											glVideoInput.changeMixVideoFilter(bean.getType(), null,null);
											if (bean.getZip().mId.equalsIgnoreCase("split_video_1")) {
												beginDuZhangAnimator();
											} else if (bean.getZip().mId.equalsIgnoreCase("split_video_2")) {
												beginFenPinAnimator();
											}

											if (mMixVideoTouchView != null) {
												mMixVideoTouchView.enableShowFrames(false);
											}
										}else if (bean.getType() == MixVideoFilterType.Pip){
											glVideoInput.changeVideoFilter(bean.getZip().mId);
										}
										// 上次交换过画面时，恢复交换
										if (RecordFragmentActivity.MIXVIDEO_SWAP) {
											glVideoInput.swap(true);
										}
								} else {
									// 没有滤镜的时候（没有重新录制，没有第一次添加），显示上下分屏，隐藏切换按钮
									showOrHideSwapButton(false);
									// With no earlier effect, the swap button stays hidden and the
									// split animation starts after 800 ms.
									mHandler.postDelayed(() -> beginFenPinAnimator(), 800);
								}

								mMixVideoTouchView.setVisibility(View.VISIBLE);

								// 拖动画面时移动对应输入的裁剪区域
								mMixVideoTouchView.setOnFramesMove(new MixVideoTouchView.OnFramesMove() {

									@Override
									public void onFrameMove(int index, float movedX, float movedY,float renderWidth,float renderHeight) {

										if (mixVideoTransform == null)
											return;
										MixVideoRect rect = mixVideoTransform.getInputCrop(index);
										if (rect == null)
											return;
										// A crop that covers the whole input on both axes has
										// nothing to pan.
										if (rect.width == 1.0f && rect.height == 1.0f) {
											return;
										}

										// Dragging right lowers beginX, so the content follows the
										// finger, and beginX stays within 0..1 - width. Example:
										// width 0.5, beginX 0.2, movedX 300 on renderWidth 1000
										// gives -0.1, clamped to 0.0; beginX 0.6 would be clamped
										// to 0.5.
										if (rect.width != 1.0f) {
											rect.beginX -= (movedX / renderWidth);
											if (rect.beginX < 0.0f){
												rect.beginX = 0.0f;
											}
											if (rect.beginX + rect.width >= 1.0f) {
												rect.beginX = 1.0f - rect.width;
											}
										}

										if (rect.height != 1.0f) {
											rect.beginY -= (movedY / renderHeight);
											if (rect.beginY < 0.0f){
												rect.beginY = 0.0f;
											}
											if (rect.beginY + rect.height >= 1.0f) {
												rect.beginY = 1.0f - rect.height;
											}
										}

										// The rect was already changed in place above, so if
										// pushing the crops throws, the next drag still starts
										// from the moved position.
										try {
											glVideoInput.setFrameRect(mixVideoTransform.getAllInputCrop());
										} catch (Exception e) {
										}
									}

								});


							}
						} else {
							mFaceHelperImpl.setOtherFilter(false);
						}

						// Runs for both plain recording and video invites, after any mix input has
						// been set up.
						mFaceHelperImpl.setOutputs(true, null, IN_VIDEO_WIDTH, IN_VIDEO_HEIGHT);
						mFaceHelperImpl.changeSoft(newfuNum);
						mFaceHelperImpl.changeTarget(lastfilter);
						// In this path the face-shape values are applied only on high-end
						// machines, even when face support allows them.
						if (VideoUtils.isHighMachine()) {
							mFaceHelperImpl.changeBeauty(dayanNum, shoulianNum, cheekNum, jawNum);
						}

						// Re-records and added videos reuse the last face resource when one was
						// stored.
						if ((isReRecord || isAddVideo) && !TextUtils.isEmpty(RecordFragmentActivity.LAST_FACE_PATH)) {
							ChangeFace(RecordFragmentActivity.LAST_FACE_PATH);
						}
						hasInitVideoConfig = true;
					}
				}

				@Override
				public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
					if (mFaceHelperImpl != null) {
						mFaceHelperImpl.setSize(width, height);
					}
				}

				@Override
				public void surfaceDestroyed(SurfaceHolder holder) {
					if (mFaceHelperImpl != null) {
						mFaceHelperImpl.stopCapture();
					}
				}
			});

			mFaceHelperImpl.setYuvOutput(new FaceHelperFaceImpl.YUVOutput() {
				@Override
				public void yuvDataCreated(int type, byte[] data, int width, int height) {
					// The reported width and height are ignored; frames are always pushed at the
					// fixed input size.
					pushVideoData(data, IN_VIDEO_WIDTH, IN_VIDEO_HEIGHT, 0, 0, false);
				}
			});

			if (mFaceHelperImpl.isCanSwitchCamera()) {
				container.findViewById(R.id.ll_btn_camera_switch).setVisibility(View.VISIBLE);
				container.findViewById(R.id.ll_btn_camera_switch).setOnClickListener(this);
			}
		} else {
			ULog.d("RecordMusicFragment", "initVideo");

			mPipeline = new FastImageProcessingPipeline();
			videoView.setPipeline(mPipeline);

			input = new EffectCameraInput(videoView, getActivity());
			input.setFaceEff(VideoUtils.canUseFace());

			input.setRecordException(new AudioNodeMic.RecordException() {

				@Override
				public void OnException(AudioNodeMic.RecordErrorException e) {

					// Record errors after the fragment has finished are dropped; otherwise the
					// handler gets message 5005.
					if (!isFinish) {

						mHandler.sendEmptyMessage(5005);
					}
				}

			});

			// The default of -1 means no camera was saved, so the input keeps its own default
			// camera.
			int cameraID = PreferencesUtils.loadPrefInt(getActivity(), "camera_id", -1);
			if (cameraID >= 0 && input != null) {
				input.setmCurrentCameraId(cameraID);
			}

			if (mRecordSongStatus == RecordSongStatus.VideoInvite_VideoHe && mSong.fileURL != null) {
				ULog.d("RecordMusicFragment", "initVideo for video");

				File local_file = new File(mSong.fileURL);
				ULog.d("RecordMusicFragment", "initVideo for video:" + local_file.exists());
				ULog.d("RecordMusicFragment", "initVideo for video:" + Song.isDownloaded(mSong.uid));
				if (!TextUtils.isEmpty(mSong.fileURL) && local_file.exists()) {
					ULog.d("RecordMusicFragment", "update video input");

					String path = isAddVideo ? mSong.videoFileURL : mSong.fileURL;
					mVideoInput = new LocalVideoInput(videoView, getActivity(), Uri.fromFile(new File(path)));
					mSplitFilter = new SplitFilter(0.5f);
					beginFenPinAnimator();
				}
			}

			screen = new ScreenEndpoint(mPipeline);

			mYUVOutput = new YUVOutput(new YUVOutput.YUVOutputCallback() {
				@Override
				public void yuvDataCreated(byte[] data) {
					pushVideoData(data, IN_VIDEO_WIDTH, IN_VIDEO_HEIGHT, 0, 0, true);
				}
			});
			mYUVOutput.setRenderSize(IN_VIDEO_WIDTH, IN_VIDEO_HEIGHT);
			cFilter = new CropFilter(0f, 0.125f, 1f, .875f);
			mBeautiful = new BeautifulFilter(BeautifulFilter.getBeautiful(newfuNum));
			flipFilter = new FlipFilter(0);

			mFaceShapeFilter=mFaceResourceHelper.createFilterForFaceShape();
			mFaceShapeFilter.setFaceShape(ACFaceShapeFilter.FaceShapeType.EYES,dayanNum);
			// A value of 6 switches from the single chin shape to separate cheek and jaw
			// positions.
			if (shoulianNum == 6){
				mFaceShapeFilter.setFacePosition(ACFaceShapeFilter.FacePositionType.Cheek,cheekNum);
				mFaceShapeFilter.setFacePosition(ACFaceShapeFilter.FacePositionType.Jaw,jawNum);
			}else{
				mFaceShapeFilter.setFaceShape(ACFaceShapeFilter.FaceShapeType.CHIN,shoulianNum);
			}


			input.setFaceShapeFilter(mFaceShapeFilter);
			// 设置滤镜
			changeTarget(lastfilter);

			// The local video joins the pipeline only when the invite file exists on disk.
			if (null != mVideoInput) {
				mPipeline.addRootRenderer(mVideoInput);
			}
			mPipeline.addRootRenderer(input);
			mPipeline.startRendering();
			// Without a face resource, isUseFace is reset to an empty string.
			if (((RecordFragmentActivity) getActivity()).zip != null) {
				FaceChange(((RecordFragmentActivity) getActivity()).zip);
			} else {
				mSong.isUseFace = "";
			}

			if (input.isCanSwitchCamera()) {
				container.findViewById(R.id.ll_btn_camera_switch).setVisibility(View.VISIBLE);
				container.findViewById(R.id.ll_btn_camera_switch).setOnClickListener(this);
			}
		}
		container.findViewById(R.id.ll_record_btn_filter).setOnClickListener(this);
		container.findViewById(R.id.ll_record_btn_changeface).setOnClickListener(this);
		record_horizontal_scrollview = container.findViewById(R.id.layout_filter);
		record_horizontal_scrollview.setOnClickListener(this);

		// 视频邀唱的时候判断下视频的比例，16/9 的视频与当前录制模式不兼容
		if (mRecordSongStatus == RecordSongStatus.VideoInvite_VideoHe && mSong.fileURL != null) {
			// If the metadata cannot be read, or a dimension is missing and parseInt throws, the
			// ratio check is skipped and recording goes on.
			try {
				String path = mSong.fileURL;
				MediaMetadataRetriever rev = new MediaMetadataRetriever();
				rev.setDataSource(path);
				int width = Integer.parseInt(rev.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
				int height = Integer.parseInt(rev.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
						if (Constants.is169(width, height)) {
							new AlertDialog.Builder(getActivity()).setMessage("视频录制模式和当前视频不兼容，请在设置里切换到新视频模式或更新应用到最新版本")
									.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// The dialog cannot be cancelled, so the only way out
											// is OK, which closes the activity.
											getActivity().finish();
										}
									}).setCancelable(false).show();
						}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Pauses the camera input and clears filterList, so the next initVideo builds the filters and
	 * pipeline again.
	 */
	private void setNullVideo() {
		if (input != null) {
			input.onPause();
		}
		ULog.d("RecordMusicFragment", "input update: setNullVideo");
		filterList = null;
	}

}
