package cn.symetix.gallavia.record.realtime;

import gallavia.cn.egl_test.GlVideoInput;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import cn.symetix.gallavia.filter.FilterUtil;
import cn.symetix.gallavia.filter.LocalVideoInput;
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
import cn.symetix.gallavia.record.video.DYAndFaceURecorder;
import cn.symetix.gallavia.utils.DialogUtil;
import cn.symetix.gallavia.utils.RecordSongStatisticUtil;
import cn.symetix.gallavia.widget.GLScoreView;
import cn.symetix.gallavia.widget.GLScoreView2;
import com.garretra.kshare.lyric.LyricRender;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.KalaOKLyricView;
import com.garretra.kshare.widget.TongingPopupWindow;
import java.io.File;

import project.android.imageprocessing.filter.processing.CropFilter;
import project.android.imageprocessing.filter.processing.FlipFilter;
import project.android.imageprocessing.output.ScreenEndpoint;
import project.android.imageprocessing.output.YUVOutput;

public class RecordMusicFragment2 extends BaseRecordFragment implements
		View.OnClickListener, LyricRender.SeekToCallback, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, GLScoreView2.VisiableListener, TongingPopupWindow.ICallBack,
		GLScoreView.SoundListener, GLScoreView.ScoreListener, RecordSongStatisticUtil.ICallBack
{
	protected GlVideoInput glVideoInput;
	public MixVideoTouchView record_mixvideo_touchview;
	public View record_btn_voice_video;
	protected DYAndFaceURecorder rec_dy;
	public View ll_video_setting;
	public GLScoreView2 mScoreView;
	public KalaOKLyricView two_line_lyricview;
	public FrameLayout record_video_surface;
	
	private MixVideoTransform mixVideoTransform;
	private int i;

	long duration;
	private MediaPlayer mediaPlayer;
	private final Handler mHandler;
	protected long totalTime;
	protected boolean is_hepai;

	public void showVideoSettingBar()
	{
		if (ll_video_setting == null)
			return;
		// The bar shows for hepai, or when the voice/video button is not selected. Big MV mode
		// always hides it.
		boolean show = false;
		if (!is_hepai)
		{
			if (record_btn_voice_video.isSelected())
			{
				show = false;
			}
			else
			{
				show = true;
			}
		}
		else
		{
			show = true;
		}
		if (mRecordSongStatus.isBigMv())
		{
			show = false;
		}
		ll_video_setting.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	private boolean needMergeVideo()
	{
		try
		{
			// A hepai recording always mixes the two videos. Otherwise only VideoInvite_VideoHe
			// with a file URL does.
			if (is_hepai)
				return true;
			if (mSong == null)
				return false;
			if (mSong.isVideo11())
			{
				if (mSong.fileURL != null)
				{
					MediaMetadataRetriever mmr = new MediaMetadataRetriever();
					try
					{
						mmr.setDataSource(mSong.fileURL);
						int width = Integer.parseInt(mmr
								.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
						int height = Integer.parseInt(mmr
								.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
						// The aspect ratio is stored only for non-square video, formatted as
						// "widthxheight", e.g. "720x1280". Unreadable or missing metadata is
						// ignored and leaves the old value.
						if (height != width)
						{
							String aspect_ratio = String.format("%dx%d", width, height);

							if (!TextUtils.equals(mSong.aspect_ratio, aspect_ratio))
								mSong.aspect_ratio = aspect_ratio;
						}
					}
					catch (Exception e)
					{
					}
					finally
					{
						mmr.release();
					}
				}
			}
			if (mRecordSongStatus == RecordSongStatus.VideoInvite_VideoHe
					&& mSong.fileURL != null)
				return true;
			return false;
		}
		catch (Throwable thrown)
		{
			throw rethrow$(thrown);
		}
	}

	protected boolean isStarted, hasInitVideoConfig, restore_video;
	private boolean hasInitVideo;
	
	protected void initVideo()
	{
		// For a climax (highlight) take that is not adding video or restoring, the two-line lyrics
		// are hidden and scoring is paused.
		if (mSong.mClimaxInfo != null && !isAddVideo && !restore_video) // 高潮处理
		{
			if (two_line_lyricview != null)
			{
				two_line_lyricview.setVisibility(View.GONE);
			}
			if (mScoreView != null)
			{
				mScoreView.pause(); // 直接停止
			}
		}
		
		ULog.d("RecordMusicFragment", "initVideo.mClimaxInfo=" + mSong.mClimaxInfo);
		
		// The previous recorder and GL input are torn down first, so each call starts with one
		// fresh recorder in an empty surface container.
		if (rec_dy != null)
		{
			rec_dy.clean();
			rec_dy = null;
		}
		if (glVideoInput != null)
		{
			glVideoInput.destroy();
			glVideoInput = null;
		}
		record_video_surface.removeAllViews();
		(rec_dy = new DYAndFaceURecorder(record_video_surface, getActivity(),
				needMergeVideo())
		{
			@Override
			public void onEndTask(boolean success)
			{
				DialogUtil.hideLoadingDialog();
				// On success, resources are marked ready before face and camera setup, and sizes
				// and buttons are refreshed only after that.
				if (success)
				{
					mUserData.setResourceReady(true);
					mUserData.setVersion(1);
					initFaceU();
					initCamera();
					RecordMusicFragment2.this.updateVideoSize();
					RecordMusicFragment2.this.updateBtn();
				}
			}
			
			@Override
			public void pushVideoData(byte[] data, int width,
					int height) {
				super.pushVideoData(data, width, height);
				// Frames always go to the recorder. They reach the song studio only after
				// recording has started.
				if (RecordMusicFragment2.this.isStarted && RecordMusicFragment2.this.mSongStudio != null)
				{
					RecordMusicFragment2.this.mSongStudio.pushVideoData(data, data.length, width, height, 0, 0L, false);
				}
			}
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				super.surfaceCreated(holder);
				// The GL input is configured once. Later surface recreations skip this block
				// because the flag is set.
				if (!hasInitVideoConfig)
				{
					boolean isVideoInput = true;
					if (needMergeVideo() && face_helper != null)
					{
						File file = null;
						if (TextUtils.isEmpty(mSong.fileURL))
						{
							file = null;

						}
						else
						{
							file = new File(mSong.fileURL);

						}

						if (file != null && file.exists())
						{

							String inputPath = null;
							if (isAddVideo)
							{
								inputPath = mSong.videoFileURL;
							}
							else
							{
								inputPath = mSong.fileURL;
							}
							// Video input is forced except in hepai without added video. There,
							// only an ".mp4" source is treated as video, and anything else is
							// taken as a still picture.
							if (isAddVideo || !is_hepai)
							{
								isVideoInput = true;
							}
							else
							{
								isVideoInput = inputPath.endsWith(".mp4");
							}
							glVideoInput = new GlVideoInput(RecordMusicFragment2.this.getActivity(),
									inputPath, face_helper, RecordMusicFragment2.this.is_hepai, isVideoInput){
										@Override
										protected String getFaceInputSize()
										{
											// The face input size comes from the source dimensions
											// only for hepai video whose size is known. Otherwise
											// the default applies.
											if (false == isPic && inputWidth > 0 && inputHeight > 0 && RecordMusicFragment2.this.is_hepai )
												return inputWidth+","+inputHeight;
											return super.getFaceInputSize();
										}
										
										@Override
										public void onPrepared(MediaPlayer mp)
										{
											super.onPrepared(mp);
											RecordMusicFragment2.this.onGlPlayerPrepared(mp);
										}
							};
							glVideoInput.setChangeMixVideoListener(new ChangeMixVideoFilterInterface()
							{
								@Override
								public void OnMixVideoChange(
										String operation)
								{
									mixVideoChange(operation);
								}
							});
                            //默认分屏
							glVideoInput
									.setVideoFilter(
											MixVideoFilterType.Split,
											null);
							
							// Split is set first as the default. Hepai then switches to
							// picture-in-picture, and solo recording restores the last saved
							// layout if there is one.
							if (is_hepai)
							{
								glVideoInput.changeMixVideoFilter(MixVideoFilterType.Pip, null, null);
								updateHePaiVideo();
							}
							else
							{
								//如果有保存上次的画面设定,则恢复之前的设定
								if (RecordFragmentActivity.LAST_MIXVIDEO_FILTER != null)
								{
									MixVideoFilter filter = RecordFragmentActivity.LAST_MIXVIDEO_FILTER;
									if (filter.getType() == MixVideoFilterType.Split)
									{
										glVideoInput.changeMixVideoFilter(filter.getType(), null, null);
										if (filter.getZip().mId.equalsIgnoreCase("split_video_1"))
										{
											beginDuZhangAnimator();
										}
										else if (filter.getZip().mId.equalsIgnoreCase("split_video_2"))
										{
											beginFenPinAnimator();
										}
										//do not show frames
										if(record_mixvideo_touchview!=null)
											record_mixvideo_touchview.enableShowFrames(false);
									}
									else if (filter.getType() == MixVideoFilterType.Pip)
									{
										glVideoInput.changeVideoFilter(filter.getZip().mId);
									}
									if (RecordFragmentActivity.MIXVIDEO_SWAP)
									{
										glVideoInput.swap(true);
									}
								}
								else
								{
									// With no saved layout, the swap button is hidden and the
									// split animation starts after 800 ms.
									showOrHideSwapButton(false);
									mHandler.postDelayed(new Runnable()
									{
										@Override
										public void run()
										{
											beginFenPinAnimator();
										}
									}, 800);
								}
								

							}
							if (record_mixvideo_touchview != null)
							{
								record_mixvideo_touchview
										.setVisibility(View.VISIBLE);
								record_mixvideo_touchview
										.setOnFramesMove(new MixVideoTouchView.OnFramesMove()
										{

											@Override
											public void onFrameMove(
													int frameIndex,
													float delta_x,
													float delta_y,
													float frame_width,
													float frame_height)
											{
												// In a crop rect, 1 means that axis already spans
												// the whole input. A rect that is 1 by 1 has nothing
												// to pan, and an axis with size 1 is left unchanged
												// below.
												if (mixVideoTransform == null)
													return;
												MixVideoRect rect = mixVideoTransform
														.getInputCrop(frameIndex);
												if (rect == null)
													return;
												if (rect.width == 1
														&& rect.height == 1)
													return;
												if (rect.width != 1)
												{
													// Crop coordinates are fractions of the input
													// (0..1), so the finger delta is divided by the
													// frame size. The crop moves against the drag. For
													// example, beginX 0.3, delta_x 100 and frame_width
													// 400 give 0.3 - 0.25 = 0.05.
													rect.beginX = rect.beginX
															- (delta_x / frame_width);
													// The crop is clamped to 0 <= beginX <= 1 - width so
													// it never leaves the input. With width 0.5, beginX
													// ends up between 0 and 0.5.
													if (rect.beginX < 0)
													{
														rect.beginX = 0;
													}
													if (rect.beginX
															+ rect.width >= 1)
													{
														rect.beginX = 1
																- rect.width;
													}
												}

												if (rect.height != 1)
												{
													rect.beginY = rect.beginY
															- (delta_y / frame_height);
													if (rect.beginY < 0)
													{
														rect.beginY = 0;
													}
													if (rect.beginY
															+ rect.height >= 1)
													{
														rect.beginY = 1
																- rect.height;
													}
												}

												// Every crop is pushed each move, not only the one
												// being dragged. A failure here drops this update,
												// and the next move sends the rects again.
												try
												{
													glVideoInput
															.setFrameRect(mixVideoTransform
																	.getAllInputCrop());
												}
												catch (Exception e)
												{

												}

											}
										});
							}

						}
					}
					hasInitVideoConfig = true;
				}
			}
		}).initAll();
		showVideoSettingBar();
		updateVideoSize();
		hasInitVideo = true;
		checkVideoMerge();
	}

	private FilterUtil.FilterClass lastfilter;
	private LocalVideoInput mVideoInput;
	private YUVOutput mYUVOutput;
	private ScreenEndpoint screen;
	private CropFilter cFilter;
	private EffectCameraInput input;
	private FlipFilter flipFilter;
	private BeautifulFilter mBeautiful;
	private ACFaceShapeFilter mFaceShapeFilter;

	private void cleanTarget()
	{
		ULog.d("RecordMusicFragment", "cleanTarget begin: " + cFilter + "; input: " + input + "; flipFilter: " + flipFilter);
		// Nothing is released unless camera input, crop and flip filters all exist.
		if (cFilter == null || input == null || flipFilter == null)
			return;
		ULog.d("RecordMusicFragment", "cleanTarget begin");
		// Each node's target list is cleared under its own lock, with input paused first, before
		// anything is destroyed. This unlinks the filter chain before its parts are released.
		synchronized (input.getLockObject())
		{
			ULog.d("RecordMusicFragment", "input update: addtarget");
			input.onPause();
			input.getTargets().clear();
		}
		synchronized (cFilter.getLockObject())
		{
			cFilter.getTargets().clear();
		}
		synchronized (flipFilter.getLockObject())
		{
			flipFilter.getTargets().clear();
		}
		if (mBeautiful != null)
		{
			synchronized (mBeautiful)
			{
				mBeautiful.getTargets().clear();
			}
		}
		if (mFaceShapeFilter != null)
		{
			synchronized (mFaceShapeFilter)
			{
				mFaceShapeFilter.getTargets().clear();
			}
		}
		if (lastfilter != null)
		{
			if (lastfilter.mFilter != null)
			{
				synchronized (lastfilter.mFilter.getLockObject())
				{
					lastfilter.mFilter.getTargets().clear();
					// lastfilter is cleared only when it holds a filter. A FilterClass without one
					// stays set.
					lastfilter = null;
				}
			}
		}

		if (screen != null)
		{
			screen = null;
		}
		if (mYUVOutput != null)
		{
			mYUVOutput.destroy();
		}
		mYUVOutput = null;
		if (mVideoInput != null)
		{
			synchronized (mVideoInput.getLockObject())
			{
				mVideoInput.getTargets().clear();
			}
			mVideoInput.destroy();
		}
		input.destroy();
		cFilter.destroy();
		flipFilter.destroy();
		if (mBeautiful != null)
			mBeautiful.destroy();
		if (mFaceShapeFilter != null)
			mFaceShapeFilter.destroy();
		ULog.d("RecordMusicFragment", "cleanTarget end");
	}

	public void switchCamera()
	{
		if (rec_dy == null)
			return;
		rec_dy.switchCamera();
	}

	private void initTotalTime()
	{
		mediaPlayer = new MediaPlayer();
		try
		{

			mediaPlayer.setDataSource(mSong.fileURL);
			mediaPlayer.prepare();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{

			@Override
			public void onPrepared(MediaPlayer mp)
			{
				// The duration in milliseconds is stored in both totalTime and duration. The probe
				// player is then released and dropped, because it is only used to read the length.
				totalTime = duration = mp.getDuration();
				checkSkipFooter();
				ULog.d("RecordMusicFragment", "totaltime onPrepared: " + totalTime);
				try
				{
					mediaPlayer.release();
				}
				catch (Exception e)
				{
					
				}
				mediaPlayer = null;
			}

		});
	}
	
}
