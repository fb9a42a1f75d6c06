package cn.symetix.gallavia.record.realtime;

import gallavia.cn.egl_test.FaceHelperFaceImpl;
import gallavia.cn.egl_test.GlVideoInput;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.filter.FilterUtil;
import cn.symetix.gallavia.filter.LocalVideoInput;
import cn.symetix.gallavia.filter.SplitFilter;
import cn.symetix.gallavia.imageprocessing.acface.ACFaceResourceHelper;
import cn.symetix.gallavia.imageprocessing.acface.ACFaceShapeFilter;
import cn.symetix.gallavia.imageprocessing.filter.BeautifulFilter;
import cn.symetix.gallavia.imageprocessing.input.EffectCameraInput;
import cn.symetix.gallavia.record.BaseRecordFragment;
import cn.symetix.gallavia.record.RecordFragmentActivity;
import cn.symetix.gallavia.record.mixvideo.ChangeMixVideoFilterInterface;
import cn.symetix.gallavia.record.mixvideo.MixVideoFilter;
import cn.symetix.gallavia.record.mixvideo.MixVideoFilterType;
import cn.symetix.gallavia.record.mixvideo.MixVideoRect;
import cn.symetix.gallavia.record.mixvideo.MixVideoTouchView;
import cn.symetix.gallavia.record.mixvideo.MixVideoTransform;
import cn.symetix.gallavia.utils.RecordSongStatisticUtil;
import cn.symetix.gallavia.utils.VideoUtils;
import cn.symetix.gallavia.widget.GLScoreView;
import com.garretra.kshare.lyric.LyricRender;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.Constants;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.KalaOKLyricView;
import com.garretra.kshare.widget.TongingPopupWindow;
import com.garretra.songstudio.AudioNodeMic;

import java.io.File;
import java.util.ArrayList;

import project.android.imageprocessing.FastImageProcessingPipeline;
import project.android.imageprocessing.FastImageProcessingView;
import project.android.imageprocessing.filter.processing.CropFilter;
import project.android.imageprocessing.filter.processing.FlipFilter;
import project.android.imageprocessing.output.ScreenEndpoint;
import project.android.imageprocessing.output.YUVOutput;

/**
 * Records a song with camera video. It wires the face/filter controls, the render pipeline and,
 * for a video chorus, the second video input and drag-to-reposition of its crop frames.
 */
public class RecordMusicFragment extends BaseRecordFragment implements View.OnClickListener, LyricRender.SeekToCallback
        , MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, TongingPopupWindow.ICallBack
        , RecordSongStatisticUtil.ICallBack{

	/**
	 * Read once when the class loads. Every frame pushed by either capture path uses this size.
	 */
	public static final int IN_VIDEO_WIDTH = VideoUtils.getLocalVideoWidth();
	public static final int IN_VIDEO_HEIGHT = VideoUtils.getLocalVideoHeight();
	
	public GLScoreView mScoreView;
	public FastImageProcessingView record_video;
	
	public MixVideoTouchView mMixVideoTouchView;
	private ArrayList<FilterUtil.FilterClass> filterList;
	private FilterUtil.FilterClass lastfilter;
	private FaceHelperFaceImpl mFaceHelperImpl;
	private FastImageProcessingPipeline mPipeline;
	private YUVOutput mYUVOutput;
	private BeautifulFilter mBeautiful;
	private CropFilter cFilter;
	private FlipFilter flipFilter;
	private ACFaceShapeFilter mFaceShapeFilter;
	ACFaceResourceHelper mFaceResourceHelper;
	private ScreenEndpoint screen;
	private boolean hasInitVideo;
	private boolean hasInitVideoConfig;
	private boolean show;
	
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
	private View gaoji;
	private int newfuNum;
	private int dayanNum;
	private int shoulianNum;
	private int cheekNum;
	private int jawNum;
	private int i;
	public boolean isReRecord;
	public View ll_video_setting;
	private EffectCameraInput input;
	
	private GlVideoInput glVideoInput;
	private MixVideoTransform mixVideoTransform;
	private LocalVideoInput mVideoInput;
	private SplitFilter mSplitFilter;
	
	private View record_horizontal_scrollview;
	
	private Handler mHandler;
	public KalaOKLyricView two_line_lyricview;

	/**
	 * Builds the video UI and capture chain. Everything before the filterList check runs on every
	 * call. The pipeline, camera and callbacks are built only while filterList is still null. If
	 * getFilterList returns null, the guard does not hold and a later call builds them again.
	 */
	private void initVideo() {
		if(mSong.hasPitch && !isAddVideo) {
			showTwoLineLyricVideoTop();
		} else {
			showTwoLineLyricScoreViewCenter();
		}
		ULog.out("initVideo.mClimaxInfo="+mSong.mClimaxInfo);
		// When climax info is present outside add-video mode, the two-line lyric is hidden and the
		// score view paused.
		if(mSong.mClimaxInfo!=null&&!isAddVideo){//副歌再唱 隐藏twoline
			two_line_lyricview.setVisibility(View.GONE);
			mScoreView.pause();
		}
		// Defaults when nothing is stored: 2 for the three main sliders, 0 for cheek and jaw.
		newfuNum = PreferencesUtils.loadPrefInt(getActivity(), "key_nenfu", 2);
		dayanNum = PreferencesUtils.loadPrefInt(getActivity(), "key_dayan", 2);
		shoulianNum = PreferencesUtils.loadPrefInt(getActivity(), "key_shoulian", 2);
		cheekNum = PreferencesUtils.loadPrefInt(getActivity(), "key_cheek", 0);
		jawNum = PreferencesUtils.loadPrefInt(getActivity(), "key_jaw", 0);
		// Without face support every face-shape value is zeroed, so stored values have no effect.
		if(!VideoUtils.canUseFace()){
			dayanNum = 0;
			shoulianNum = 0;
			cheekNum = 0;
			jawNum = 0;
		}
		
		container.findViewById(R.id.tip_layout).setVisibility(View.GONE);
		SurfaceView record_video_surface = null;
		FastImageProcessingView record_video0 = null;
		if(VideoUtils.isUseNewFaceU()){
			record_video_surface = (SurfaceView)container.findViewById(R.id.record_video_surface);
			record_video_surface.setVisibility(View.VISIBLE);
		}else{
			record_video0 = (FastImageProcessingView)container.findViewById(R.id.record_video);
			record_video0.setVisibility(View.VISIBLE);
		}
		
		ll_video_setting.setVisibility(View.VISIBLE);
		// The settings bar is laid out but transparent until showVideoSettingBar takes over.
		ll_video_setting.setAlpha(0.0f);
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
		
		newfu0 = container.findViewById(R.id.newfu0_layout);
		newfu0.setSelected(true);
		newfu0.setOnClickListener(this);
		
		newfu1 = container.findViewById(R.id.newfu1_layout);
		newfu1.setOnClickListener(this);
		
		newfu2 = container.findViewById(R.id.newfu2_layout);
		newfu2.setOnClickListener(this);
		
		newfu3 = container.findViewById(R.id.newfu3_layout);
		newfu3.setOnClickListener(this);
		
		newfu4 = container.findViewById(R.id.newfu4_layout);
		newfu4.setOnClickListener(this);
		
		newfu5 = container.findViewById(R.id.newfu5_layout);
		newfu5.setOnClickListener(this);
		
		gaoji = container.findViewById(R.id.gaoji_layout);
		gaoji.setOnClickListener(this);
		
		// A second call returns here, so the camera and pipeline are not created twice.
		if (filterList != null) {
			return;
		}
		filterList = FilterUtil.getFilterList(getActivity());
		int id = PreferencesUtils.loadPrefInt(getActivity(), "filter_id", 1);
		// Index 0 is never picked, and an out-of-range stored id leaves lastfilter unchanged. The
		// default id 1 selects the second entry.
		if(id > 0 && filterList != null && id < filterList.size()) {
			lastfilter = filterList.get(id);
		}
		if (VideoUtils.isUseNewFaceU()) {
			if(mFaceHelperImpl == null){
				mFaceHelperImpl = new FaceHelperFaceImpl(getActivity());
			}
			mFaceHelperImpl.removeFaceResPath();
			mFaceHelperImpl.setmSurfaceView(record_video_surface);
			record_video_surface.getHolder().addCallback(new SurfaceHolder.Callback() {
				@Override
				public void surfaceCreated(SurfaceHolder holder) {
					if (mFaceHelperImpl == null) {
						return;
					}
					mFaceHelperImpl.startCamera();
					// surfaceCreated fires again whenever the surface is recreated. The camera
					// restarts each time, but this one-time setup is guarded by
					// hasInitVideoConfig.
					if (!hasInitVideoConfig) {
						if((mRecordSongStatus == RecordSongStatus.VideoInvite_VideoHe)
								&& (mSong.fileURL != null)) {
							ULog.d("RecordMusicFragment", "initVideo for video");
							File file = new File(mSong.fileURL);
							ULog.d("RecordMusicFragment", "initVideo for video:" + file.exists());
							ULog.d("RecordMusicFragment", "initVideo for video:" + Song.isDownloaded(mSong.uid));
							if(!TextUtils.isEmpty(mSong.fileURL) && file.exists()) {// 本地歌曲视频合唱
								ULog.d("RecordMusicFragment", "update video input");
								String path = isAddVideo ? mSong.videoFileURL : mSong.fileURL;
								glVideoInput = new GlVideoInput(getActivity(), path, mFaceHelperImpl);
								glVideoInput.setChangeMixVideoListener(new ChangeMixVideoFilterInterface() {
									
									@Override
									public void OnMixVideoChange(String filterId) {
										RecordMusicFragment.this.mixVideoChange(filterId);
									}
								});
								glVideoInput.setVideoFilter(MixVideoFilterType.Split, null);
								boolean swap = false;
								// On re-record, the last mix filter and swap state stored on the
								// activity are applied again. Otherwise the split animation starts
								// after 800 ms.
								if(isReRecord && RecordFragmentActivity.LAST_MIXVIDEO_FILTER != null) {
									MixVideoFilter filter = RecordFragmentActivity.LAST_MIXVIDEO_FILTER;
									if(filter.getType() == MixVideoFilterType.Split) {
										glVideoInput.changeMixVideoFilter(filter.getType(), null, null);
										if(filter.getZip().mId.equalsIgnoreCase("split_video_1")) {
											beginDuZhangAnimator();
										} else if(filter.getZip().mId.equalsIgnoreCase("split_video_2")) {
											beginFenPinAnimator();
										}
										if(mMixVideoTouchView != null) {
											mMixVideoTouchView.enableShowFrames(false);
										}
									} else if(filter.getType() == MixVideoFilterType.Pip) {
										glVideoInput.changeVideoFilter(filter.getZip().mId);
									}

									if(RecordFragmentActivity.MIXVIDEO_SWAP) {
										swap = true;
										glVideoInput.swap(swap);
									}
								} else {
									showOrHideSwapButton(false);
									mHandler.postDelayed(() -> beginFenPinAnimator(), 800);
								}

								mMixVideoTouchView.setVisibility(View.VISIBLE);
                                mMixVideoTouchView.setOnFramesMove(new MixVideoTouchView.OnFramesMove() {
                                    @Override
                                    public void onFrameMove(int which, float x, float y, float w, float h) {
                                        if(mixVideoTransform == null) return;
                                        MixVideoRect inputCrops = mixVideoTransform.getInputCrop(which);
                                        if(inputCrops == null) return;

                                        // a crop covering the whole frame cannot be moved
                                        if(inputCrops.width == 1.0f && inputCrops.height == 1.0f) {
                                        } else {
                                            if(inputCrops.width != 1.0f) {
                                                // The drag delta in pixels becomes a fraction of the
                                                // view. Dragging 50 px on a 500 px view moves the
                                                // crop by 0.1, against the finger direction.
                                                inputCrops.beginX -= x / w;
                                                if(inputCrops.beginX < 0) inputCrops.beginX = 0;
                                                // The crop is clamped to [0, 1 - width]. With width
                                                // 0.5 and beginX 0.6 it becomes 0.5, so the crop
                                                // never leaves the frame.
                                                if(inputCrops.beginX + inputCrops.width >= 1.0f) inputCrops.beginX = 1.0f - inputCrops.width;
                                            }

                                            if(inputCrops.height != 1.0f) {
                                                inputCrops.beginY -= y / h;
                                                if(inputCrops.beginY < 0) inputCrops.beginY = 0;
                                                if(inputCrops.beginY + inputCrops.height >= 1.0f) inputCrops.beginY = 1.0f - inputCrops.height;
                                            }
                                            // Any failure is swallowed, but the crop values above
                                            // are already changed and are sent again on the next
                                            // move.
                                            try {
                                                glVideoInput.setFrameRect(mixVideoTransform.getAllInputCrop());
                                            } catch (Exception e) {}
                                        }
                                    }
                                });
							}
						}else{
							// Outside a video chorus only the other-filter flag is set; no second
							// input is created.
							mFaceHelperImpl.setOtherFilter(true);
						}
						mFaceHelperImpl.setOutputs(true, null, IN_VIDEO_WIDTH, IN_VIDEO_HEIGHT);
						mFaceHelperImpl.changeSoft(newfuNum);
						mFaceHelperImpl.changeTarget(lastfilter);
						// Face-shape beauty is applied only on high-end machines. Smoothing and
						// the colour filter are always applied.
						if(VideoUtils.isHighMachine()){
							mFaceHelperImpl.changeBeauty(dayanNum, shoulianNum, cheekNum,
									jawNum);
						}
						// This is set before ChangeFace, so a face applied there cannot rerun this
						// block.
						hasInitVideoConfig = true;
						
						// A face saved from the previous take is applied again only on re-record
						// or add-video.
						if((isReRecord || isAddVideo) && !TextUtils.isEmpty(RecordFragmentActivity.LAST_FACE_PATH)) {
							ChangeFace(RecordFragmentActivity.LAST_FACE_PATH);
						}
					}
				}

				@Override
				public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
					if (mFaceHelperImpl != null) {
						mFaceHelperImpl.setSize(width, height);
					}
					ULog.d("RecordMusicFragment", "surfaceChanged: "+width+"x"+height);
				}

				@Override
				public void surfaceDestroyed(SurfaceHolder holder) {
					// Capture is stopped before the camera is released.
					if (mFaceHelperImpl != null) {
						mFaceHelperImpl.stopCapture();
						mFaceHelperImpl.releaseCamera();
					}
				}
			});
			
			mFaceHelperImpl.setYuvOutput(new FaceHelperFaceImpl.YUVOutput() {
				@Override
				public void yuvDataCreated(int pixFmt, byte[] data, int w, int h) {
					ULog.d("RecordMusicFragment", "yuvdatacreated pixfmt: "+pixFmt+"; "+w+" x "+h);
					// The reported w and h are only logged. Frames are always pushed as
					// IN_VIDEO_WIDTH x IN_VIDEO_HEIGHT.
					pushVideoData(data, IN_VIDEO_WIDTH, IN_VIDEO_HEIGHT, 0, 0, false);
				}
			});
			if(mFaceHelperImpl.isCanSwitchCamera()){
				container.findViewById(R.id.ll_btn_camera_switch).setVisibility(View.VISIBLE);
				container.findViewById(R.id.ll_btn_camera_switch).setOnClickListener(this);
			}
			hasInitVideo = true;
		}else{
			ULog.d("RecordMusicFragment", "initVideo");
			
			mPipeline = new FastImageProcessingPipeline();        
			record_video0.setPipeline(mPipeline);
			
			input = new EffectCameraInput(record_video0, getActivity());
			input.setFaceEff(VideoUtils.canUseFace());
			input.setRecordException(new AudioNodeMic.RecordException() {
				
				@Override
				public void OnException(AudioNodeMic.RecordErrorException error) {
					if(!isFinish) {
						// Mic errors are forwarded as message 5005 only while recording has not
						// finished.
						mHandler.sendEmptyMessage(5005);
					}
				}
			});
			
			// The stored value -1 means no saved camera, so the input keeps its own default.
			int cameraId = PreferencesUtils.loadPrefInt(getActivity(), "camera_id", -1);
			if (cameraId >= 0 && input != null) {
				input.setmCurrentCameraId(cameraId);
			}
			
			if((mRecordSongStatus == RecordSongStatus.VideoInvite_VideoHe)
					&& (mSong.fileURL != null)) {
				ULog.d("RecordMusicFragment", "initVideo for video");
				File file = new File(mSong.fileURL);
				ULog.d("RecordMusicFragment", "initVideo for video:" + file.exists());
				ULog.d("RecordMusicFragment", "initVideo for video:" + Song.isDownloaded(mSong.uid));
				if(!TextUtils.isEmpty(mSong.fileURL) && file.exists()) {// 本地歌曲视频合唱
					ULog.d("RecordMusicFragment", "update video input");
					String path = isAddVideo ? mSong.videoFileURL : mSong.fileURL;
					mVideoInput = new LocalVideoInput(record_video0, getActivity(), Uri.fromFile(new File(path)));
					mSplitFilter = new SplitFilter(0.5f);
					
					beginFenPinAnimator();
				}
			}
			
			screen = new ScreenEndpoint(mPipeline);
			mYUVOutput = new YUVOutput(new YUVOutput.YUVOutputCallback() {
				@Override
				public void yuvDataCreated(byte[] res) {
					ULog.d("RecordMusicFragment", "yuvdatacreated " + IN_VIDEO_WIDTH + " x "
							+ IN_VIDEO_HEIGHT);
					pushVideoData(res, IN_VIDEO_WIDTH, IN_VIDEO_HEIGHT, 0, 0, true);
				}
			});
			mYUVOutput.setRenderSize(IN_VIDEO_WIDTH, IN_VIDEO_HEIGHT);
			cFilter = new CropFilter(0f, 0.125f, 1f, 0.875f);
			mBeautiful = new BeautifulFilter(BeautifulFilter.getBeautiful(newfuNum));
			flipFilter = new FlipFilter(0);
			
			mFaceShapeFilter = mFaceResourceHelper.createFilterForFaceShape();

			mFaceShapeFilter.setFaceShape(ACFaceShapeFilter.FaceShapeType.EYES, dayanNum);
			
			// A value of 6 switches from the single chin shape to separate cheek and jaw values.
			if(shoulianNum == 6){//瘦脸
				mFaceShapeFilter.setFacePosition(ACFaceShapeFilter.FacePositionType.Cheek, cheekNum);
				mFaceShapeFilter.setFacePosition(ACFaceShapeFilter.FacePositionType.Jaw, jawNum);

			}else{
				mFaceShapeFilter.setFaceShape(ACFaceShapeFilter.FaceShapeType.CHIN, shoulianNum );

			}
			
			input.setFaceShapeFilter(mFaceShapeFilter);
			
			changeTarget(lastfilter);
			
			// The chorus video is added as a root before the camera, and both are added before
			// rendering starts.
			if (mVideoInput != null) {
				mPipeline.addRootRenderer(mVideoInput);
			}
			mPipeline.addRootRenderer(input);
			mPipeline.startRendering();
			
			
			// A face package passed in by the activity is applied now. Otherwise isUseFace is
			// cleared to an empty string.
			if(((RecordFragmentActivity)getActivity()).zip!=null){//来自外部的Face
				FaceChange(((RecordFragmentActivity)getActivity()).zip);
			}else{
				mSong.isUseFace = "";
			}
			
			hasInitVideo = true;
			
			if(input.isCanSwitchCamera()){
				container.findViewById(R.id.ll_btn_camera_switch).setVisibility(View.VISIBLE);
				container.findViewById(R.id.ll_btn_camera_switch).setOnClickListener(this);
			}
		}
		container.findViewById(R.id.ll_record_btn_filter).setOnClickListener(this);
		container.findViewById(R.id.ll_record_btn_changeface).setOnClickListener(this);
		record_horizontal_scrollview = container.findViewById(R.id.layout_filter);
		record_horizontal_scrollview.setOnClickListener(this);
		
		// A video chorus whose source is 16:9 by Constants.is169 gets a non-cancelable dialog that
		// closes the activity. Any failure here, including missing metadata that makes parseInt
		// throw, is ignored, and recording goes on.
		if((mRecordSongStatus == RecordSongStatus.VideoInvite_VideoHe) && (mSong.fileURL != null)) {
			try {
				String path = mSong.fileURL;
				MediaMetadataRetriever media = new MediaMetadataRetriever();
				media.setDataSource(path);
				String width = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
				String height = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
				int widthI = Integer.parseInt(width);
				int heightI = Integer.parseInt(height);
				if(Constants.is169(widthI, heightI)) {
					new AlertDialog.Builder(getActivity())
					.setMessage("视频录制模式和当前视频不兼容，请在设置里切换到新视频模式或更新应用到最新版本")
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							getActivity().finish();
						}
					}).setCancelable(false).show();
				}
			} catch (Exception e) {
			}
		}
		
	}

	public boolean isFinish;

}
