package cn.symetix.gallavia.record.realtime;

import gallavia.cn.egl_test.GlVideoInput;

import android.animation.ValueAnimator;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.gallavia.songstudio.SongStudio;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.record.BaseRecordFragment;
import cn.symetix.gallavia.record.RecordFragmentActivity;
import cn.symetix.gallavia.record.RecordParams;
import cn.symetix.gallavia.record.mixvideo.MixVideoFilter;
import cn.symetix.gallavia.record.mixvideo.MixVideoFilterType;
import cn.symetix.gallavia.record.mixvideo.MixVideoFilterUtil;
import cn.symetix.gallavia.record.mixvideo.MixVideoTouchView;
import cn.symetix.gallavia.record.mixvideo.MixVideoTypeView;
import cn.symetix.gallavia.record.video.DYAndFaceURecorder;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.RecordSongStatisticUtil;
import cn.symetix.gallavia.utils.RecordUtils;
import cn.symetix.gallavia.widget.GLScoreView;
import cn.symetix.gallavia.widget.GLScoreView2;
import com.bytedance.labcv.effectsdk.BefFaceInfo;
import com.garretra.kshare.lyric.LyricRender;
import com.garretra.kshare.object.RecordBitrate;
import com.garretra.kshare.object.ReplaceSeg;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.KalaOKLyricView;
import com.garretra.kshare.widget.LyricView;
import com.garretra.kshare.widget.TongingPopupWindow;
import com.garretra.songstudio.SongStudioInterface;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class RecordMusicFragment2 extends BaseRecordFragment implements 
	View.OnClickListener, LyricRender.SeekToCallback,
	MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
	MediaPlayer.OnErrorListener, GLScoreView2.VisiableListener,
	TongingPopupWindow.ICallBack, GLScoreView.SoundListener,GLScoreView.ScoreListener, RecordSongStatisticUtil.ICallBack
{
	public MixVideoTouchView record_mixvideo_touchview;
	
	/**
	 * 当前选择的滤镜 view
	 */
	private View selectedFilterView;

	private TongingPopupWindow tongingPopupWindow;
	public GLScoreView2 mScoreView;
	public LyricRender mLyricView;
	public TextView record_btn_original;
	public View record_start_video_type;
	private MixVideoTypeView mixVideoTypeView;
	protected DYAndFaceURecorder rec_dy;
	protected GlVideoInput glVideoInput;
	public boolean isReRecord;
	public ReplaceSeg replace_seg;
	public WeiBo orig_weibo;

	public int startLine;
	public int endLine;

	String nativeSampleRate;
	String nativeSampleBufSize;
	protected boolean is_shichang;
	protected boolean is_hepai;
	protected boolean isStarted;
	private int mCheckRet;

	private HorizontalScrollView record_start_new_video_type_layout;

	private void getSampleRateBuf() {
		RecordUtils.SampleRateBuf sb = RecordUtils
				.getSampleRateBuf(getActivity());
		if (null != sb) {
			isLowLatency = sb.isLowLatency;
			nativeSampleRate = sb.nativeSampleRate;
			nativeSampleBufSize = sb.nativeSampleBufSize;
		}
		
		ULog.d("RecordMusicFragment", 
				"nativeSampleReate: " + nativeSampleRate + "; " + "nativeSampleBufSize: " + nativeSampleBufSize + "; isLowLatency: " + isLowLatency);
	}

	private void initLyricView() {
		// He-pai shows no lyrics, so mLyricView stays unset.
		if (is_hepai) {
			return;
		}
		if (!isVideo()) {
			mLyricView = (LyricView) container.findViewById(R.id.recordmusic_lyricsview_lyric);
			((LyricView) mLyricView).setMargins(DisplayUtils.dip2px(getContext(), 20), DisplayUtils.dip2px(getContext(), 20));
			((LyricView) mLyricView).setSeekToCallback(this);
			((LyricView) mLyricView).setSeekToolBar(container.findViewById(R.id.seekbar_layout));
			ULog.d("RecordMusicFragment", "initLyricView");
		} else {
			mLyricView = (KalaOKLyricView) container.findViewById(R.id.recordmusic_lyricsview_lyric_video);
			((KalaOKLyricView) mLyricView).setSeekToCallback(this);
		}

		// fix lyric
		if (replace_seg != null) {
			// This runs before resetLyci, so the rerecord range uses the adjusted lines.
			adjustStartEndLine();
		}
		// if rerecord, resetLyci to set resetLyrics.
		if (isReRecord) {
			if (mLyricView instanceof KalaOKLyricView)
				((KalaOKLyricView) mLyricView).resetLyci(startLine, endLine);
			else
			((LyricView) mLyricView).resetLyci(startLine, endLine);
		}

	}

	protected void initSongStudioVideo() {
		RecordBitrate.VideoInfo videoInfo = rec_dy.getInputSize();
		RecordBitrate.VideoInfo voutInfo = rec_dy.getOutputSize();

		// The output size is used when present. The same size is passed as both input and output.
		videoInfo = voutInfo != null ? voutInfo : videoInfo;
		
		// mp4 invite he use software, other use hardware to encode video.
		mSongStudio.setUseVideoEncoder(mRecordSongStatus != RecordSongStatus.VideoInvite_VideoHe);
		mSongStudio.initInOutVideo(
			videoInfo.width, videoInfo.height,
			videoInfo.width, videoInfo.height, 
			videoInfo.bitrate
		);
		ULog.d("lz999", "initInOutVideo " + videoInfo.width + "," + videoInfo.height + " - " + videoInfo.bitrate + ", " + mRecordSongStatus + ", hw: " + mSongStudio.useVideoEncoder);
	}
	
	protected void initSongStudio() {
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		
		getSampleRateBuf();
		
		// The studio and its source URL are set up only once. The echo and headset settings below
		// are reapplied on every call.
		if (mSongStudio == null) {
			// nativeSampleRate and nativeSampleBufSize must hold integer strings here.
			// Integer.parseInt throws NumberFormatException on null or non-numeric text.
			mSongStudio = new SongStudio(
					Integer.parseInt(nativeSampleRate),
					Integer.parseInt(nativeSampleBufSize));
			String url = mSong.fileURL;
			boolean is_hesheng = replace_seg != null;
			// The first matching branch picks the source. is_hesheng comes from replace_seg and is
			// separate from mSong.isHeSheng. For an image he-pai, the local fullpath is used.
			if (is_hepai) {
				url = orig_weibo.isImage() ? mSong.fullpath : mSong.fileURL;
			} else if (is_shichang) {
				url = mSong.fileURL;
			} else if (is_hesheng && mSong.getMediaType() == WeiBo.MediaType.Video && !TextUtils.isEmpty(mSong.audioFileURL)) {
				url = mSong.audioFileURL;
			} else if (mSong.getMediaType() == WeiBo.MediaType.Video && mSong.is_invite && !isAddVideo && !is_hesheng) {
				url = mSong.audioFileURL; 
			} else if (mSong.isHeSheng && !is_hesheng) {
				url = mSong.audioFileURL;
			}

			mSongStudio.attachURL(url);
			ULog.d("_aaa", String.format("recordFileURL %s\naudioFileURL: %s\nfileURL: %s\nurl: %s", mSong.getRecordFileURL(), mSong.audioFileURL, mSong.fileURL, url));

			// The original track is attached only if the local file exists and is non-empty.
			// Otherwise isHasSong is cleared.
			if(mSong.isHasSong && mCheckRet == 0 && !TextUtils.isEmpty(mSong.songLocalPath)){
				File f = new File(mSong.songLocalPath);
				if(f.exists() && f.length()>0)
					mSongStudio.setOriginalUrl(mSong.songLocalPath); // set original music url
				else
					mSong.isHasSong = false;
			}

			if (isVideo() && rec_dy != null) {
				initSongStudioVideo();
			}
		}

		// set echo
		mLastSongStudioEchoSet = RecordParams.getInstance().getLocalEchoSetting(RecordParams.getInstance().isSupportEcho());
        songStudioHeadPhone = RecordParams.getInstance().isSupportEcho();
		// Adding video forces the headset flag off. The control-echo branch below can turn it back
		// on when echo-self is set, so the order of these steps matters.
		if(isAddVideo) {
			songStudioHeadPhone = false;
		}

        if (RecordParams.getInstance().isSupportControlEcho()) {
            if (RecordParams.getInstance().isEchoSelf())
                songStudioHeadPhone = true;

            mLastSongStudioEchoSet = RecordParams.getInstance().getLocalEchoSetting(true);
        } else if(!isLowLatency) { // 判断是否支持低延迟，不支持低延迟时，把默认的耳返关闭
			mLastSongStudioEchoSet = false;
		}

		mSongStudio.headsetPlug(songStudioHeadPhone);
		mSongStudio.setHaveMic(songStudioHaveMic);
		mSongStudio.setToLowLatency(isLowLatency);

		mSongStudio.setPitchListener(new SongStudioInterface.OnPitchChangeListener() {

            @Override
            public void OnChange(int pitch) {
                // Pitch changes are dropped until mScoreView exists.
                if (mScoreView != null)
                    mScoreView.setPitchDelta(pitch);
            }
        });

		if(isAddVideo) {
			mSongStudio.setStudioVolume(0, 1f);
		}
	}

	/**
	 * 改变选中的filterview
	 */
	private void selectedFilterView(RelativeLayout filterView) {
		// The selection switches only if the view has both an icon child and a name child. The
		// previous selection is cleared first.
		if (filterView != null && filterView.findViewById(R.id.record_filter_icon) != null && filterView.findViewById(R.id.record_filter_name) != null) {
			if (selectedFilterView != null) {
				selectedFilterView.findViewById(R.id.record_filter_icon)
						.setBackgroundDrawable(null);
				selectedFilterView.findViewById(R.id.record_filter_name)
						.setSelected(false);
			}
			selectedFilterView = filterView;
			selectedFilterView.findViewById(R.id.record_filter_icon)
					.setBackgroundResource(R.drawable.filter_circle_selected_bg);
			selectedFilterView.findViewById(R.id.record_filter_name)
					.setSelected(true);
		}
	}

	/**
	 * 是否显示换位，只有分屏和画中画时需要显示
	 */
	private void showOrHideSwapButton(boolean isSupport) {
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		if (isSupport) {
			container.findViewById(R.id.record_btn_swap).setVisibility(
					View.VISIBLE);
			container.findViewById(R.id.record_btn_swap)
					.setOnClickListener(this);
		} else {
			container.findViewById(R.id.record_btn_swap).setVisibility(
					View.GONE);
		}
	}

	/**
	 * 生成mixvideofilter 切换view
	 */
	private void initMixVideoTypeView() {
		
		// The type view is built only once. Later calls return at once.
		if (record_start_new_video_type_layout != null) {
			
			return;
		}
		record_start_video_type.setVisibility(View.GONE);
		record_start_new_video_type_layout = (HorizontalScrollView) container
				.findViewById(R.id.record_start_new_video_type_layout);
		showOrHideSwapButton(true);
		mixVideoTypeView = new MixVideoTypeView(getActivity());
		mixVideoTypeView
				.setChangeMixVideoFilter(new MixVideoTypeView.ChangeMixVideoFilter() {

					@Override
					public void changeFilter(MixVideoFilter filter) {
						// Filter changes made before glVideoInput exists are ignored, and
						// LAST_MIXVIDEO_FILTER is left unchanged.
						if(RecordMusicFragment2.this.glVideoInput == null)
						    return;
                        RecordFragmentActivity.LAST_MIXVIDEO_FILTER = filter;
                        showOrHideSwapButton(filter.isSupportSwap());
                        if (filter.getType() == MixVideoFilterType.Split) {
                            if(record_mixvideo_touchview!=null)
                                record_mixvideo_touchview.enableShowFrames(false);
                            RecordMusicFragment2.this.glVideoInput.changeMixVideoFilter(filter.getType(), null, null);

                            // The split animation is chosen by zip id. split_video_1 runs the
                            // mode-1 sequence, and split_video_2 runs the mode-0 sequence.
                            if (filter.getZip().mId.equalsIgnoreCase("split_video_1")) {
                                beginDuZhangAnimator();
                            } else if (filter.getZip().mId.equalsIgnoreCase("split_video_2")) {
                                beginFenPinAnimator();
                            }
                        } else if (filter.getType() == MixVideoFilterType.Pip) {
                            RecordMusicFragment2.this.glVideoInput
                                    .changeVideoFilter(filter.getZip().mId);
                        }
					}
				});
		this.checkVideoMerge();
		ViewGroup.LayoutParams linearLayoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		record_start_new_video_type_layout.removeAllViews();
		record_start_new_video_type_layout.addView(mixVideoTypeView,
				linearLayoutParams);
		// When needMergeVideo() holds and mSong.isVideo11() does not, video_12 is forced and
		// stored as the last filter. Rerecord and add-video reuse the stored filter. Otherwise
		// nothing is preselected.
		if(needMergeVideo() && !mSong.isVideo11()) {
			RecordFragmentActivity.LAST_MIXVIDEO_FILTER = MixVideoFilterUtil.video_12;

			mixVideoTypeView.init(MixVideoFilterUtil.video_12);
		} else if(isReRecord || isAddVideo) {
			mixVideoTypeView.init(RecordFragmentActivity.LAST_MIXVIDEO_FILTER);
		} else {
			mixVideoTypeView.init(null);
		}
		checkRecordLyricView();
		if (isStarted()) {
			// INVISIBLE keeps the row's space in the layout once recording has started.
			record_start_new_video_type_layout.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public RecordSongStatisticUtil.SamplingEvent call() {
		// status 3: the studio is currently recording
		if (mSongStudio != null && mSongStudio.status == 3) {
			boolean isBlueTooth = isBluetoothConnect();
			// The head style is set only when a headset is found. Otherwise the earlier value
			// stays.
			if(isHeadPhone){//有线耳机
				RecordSongStatisticUtil.getInstance().setHeadStyle("headplug");
			} else if(isBlueTooth) {
				RecordSongStatisticUtil.getInstance().setHeadStyle("bluetooth");
			}
			RecordSongStatisticUtil.SamplingEvent samplingEvent = new RecordSongStatisticUtil.SamplingEvent();
			// The voice seek bar is read as a percentage. For example, a tone of 10 with the voice
			// bar at 50 gives renshengb 5.
			float weizi = tongingPopupWindow.getSeekBarVoice() / 100f;
			samplingEvent.tone = mSongStudio.getTone();
			samplingEvent.renshengb = (int) (mSongStudio.getTone() * weizi);
			samplingEvent.banzoub = tongingPopupWindow.getSeekBarMusicSize();
			samplingEvent.yuanchang = record_btn_original == null ? false : record_btn_original.isSelected();
			samplingEvent.hasheadset = isHeadPhone || isBlueTooth;
			if (rec_dy != null && rec_dy.mEffectHelper != null && isVideo()) {
				BefFaceInfo faceInfo = rec_dy.mEffectHelper.getFaceDetectResult();
				BefFaceInfo.Face106[] faces = faceInfo == null ? null : faceInfo.getFace106s();
				// Only the first detected face is checked. isOnCamera stays at its default when
				// that face has no rect.
				BefFaceInfo.FaceRect face = faces == null || faces.length == 0 ? null : faces[0].getRect();
				if (face != null) {
					samplingEvent.isOnCamera = true;
				}
			}
			return samplingEvent;
		}
		return null;
	}

	/* One Handler Thread */
	private HandlerThread mBackHanderThread;
	private Handler mBackHander;

	private int i;

	/**
	 * Any existing thread is stopped first, so only one back handler thread runs.
	 */
	private void startBackHander() {
		stopBackHander();

		mBackHanderThread = new HandlerThread("record_back");
		mBackHanderThread.start();
		mBackHander = new Handler(mBackHanderThread.getLooper());
	}

	private void stopBackHander() {
		if (mBackHanderThread != null) {
			// quit() discards messages still pending on the looper.
			mBackHanderThread.quit();
			mBackHander = null;
			mBackHanderThread = null;
		}
	}

	/* change - animator - start 控件切换BEGIN */

	private int mSplitStatus;
	private int mLastAnimatorStatus;

	private long mNewStatusBegin;
	
	private float mCurrentSplit;

	private int UPDATA_DELAY;

	private ConcurrentLinkedQueue<SplitValueAnimator> mSplitAnimators;
	private SplitValueAnimator mCurrentAnimator;
	
	private SplitValueAnimator createSplitAnimator(
			float begin, float end) 
	{
		SplitValueAnimator splitAnimator = new SplitValueAnimator();
		splitAnimator.mBegin = begin;
		splitAnimator.mEnd = end;
		
		// The animator is created without values. The segment's range is held in mBegin and mEnd
		// of the wrapper.
		ValueAnimator vp = ValueAnimator.ofFloat();
		vp.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				if (glVideoInput != null && glVideoInput.hasPlayer()) {
					glVideoInput.setSplitAnim(value);
				}
                // This is kept even when there is no player, so the next segment starts from where
                // this one stopped.
                mCurrentSplit = value;
			}
		});

		vp.setDuration(700);
		
    	splitAnimator.mAnimator = vp;
    	
    	return splitAnimator;
	}
	
	/**
	 * Returns three segments that form a loop starting and ending at b: b to a, a to c, then c
	 * back to b. With (0, 0.5f, 1.0f) the split goes 0.5 to 0, 0 to 1, then 1 to 0.5, so repeated
	 * loops chain without a jump.
	 */
	private List<SplitValueAnimator> createAnimator(float a, float b, float c) {
		List<SplitValueAnimator> result = new ArrayList<SplitValueAnimator>();
		result.add(createSplitAnimator(b, a));
		result.add(createSplitAnimator(a, c));
		result.add(createSplitAnimator(c, b));
		
		return result;
	}
	
	
	/**
	 * Drops every queued segment and cancels the running one. With left set, it queues an
	 * immediate return from the current split to the middle.
	 */
	private void cleanAnimator(boolean left) {
		mSplitAnimators.clear();
		if (mCurrentAnimator != null) {
			mCurrentAnimator.cancel();
		}
		if (left) {
			
			SplitValueAnimator c = createSplitAnimator(mCurrentSplit, 0.5f);
			c.mDelay = 0;
			mSplitAnimators.add(c);
		}
	}

	/**
	 * Debounces split changes. A new status is applied only after it has differed from the last
	 * applied one for UPDATA_DELAY ms. Seeing the applied status again sets mNewStatusBegin to -1,
	 * so the wait restarts on the next change.
	 */
	private void updateAnimator(int status) {
		if (mLastAnimatorStatus == status) {
			mNewStatusBegin = -1;
			return;
		} else {
			if (mNewStatusBegin < 0) {
				mNewStatusBegin = System.currentTimeMillis();
			}
			if (System.currentTimeMillis() - mNewStatusBegin < UPDATA_DELAY) {
				return;
			}
		}
		mLastAnimatorStatus = status;
		cleanAnimator(false);
		
		float current = mCurrentSplit;
		
		// statuses 2 and 3 keep the split at the middle
		float end = 0.5f;
		// Status 0 moves the split toward 1.0 when mSplitStatus is 1, or toward 2/3 otherwise.
		// Status 1 moves it toward 0 or 1/3 in the same way. Any other status returns it to 0.5.
		switch (status) {
		case 0:
			switch (mSplitStatus) {
			case 1:
				// 1
				end = 1.0f;
				break;
			default:
				// 2/3
				end = 0.6666667f;
				break;
			}
			break;
		case 1:
			switch (mSplitStatus) {
			case 1:
				// 0
				end = 0;
				break;
			default:
				// 1/3
				end = 0.33333334f;
				break;
			}
			break;
		default:
			break;
		}
				
		ULog.d("RecordMusicFragment", "updateAnimator: " + current + "->" + end);
		
		final SplitValueAnimator splitValueAnimator = createSplitAnimator(current, end);
		// This segment waits 100 ms before starting, unlike the first segments of the begin
		// animations, which use 0.
		splitValueAnimator.mDelay = 100;
    	mSplitAnimators.add(splitValueAnimator);
	}
	
	/* fenping dizhan */
	private void beginDuZhangAnimator() {
		cleanAnimator(false);
		SplitValueAnimator c;
		
		c = createSplitAnimator(mCurrentSplit, 0);
		c.mDelay = 0;
		mSplitAnimators.add(c);

    	SplitValueAnimator a = createSplitAnimator(0, 0.5f);
    	mSplitAnimators.add(a);

    	mSplitAnimators.addAll(createAnimator(0, 0.5f, 1.0f));
    	mSplitAnimators.addAll(createAnimator(0, 0.5f, 1.0f));
    	mSplitAnimators.addAll(createAnimator(0, 0.5f, 1.0f));
    	mSplitAnimators.addAll(createAnimator(0, 0.5f, 1.0f));
    	
    	mSplitStatus = 1;
    	ULog.d("RecordMusicFragment", "begin DuzhanAnimator");
	}
	
	/**
	 * Mode 0 resets the split to 0 without animating. It then goes from 0 to 2/3, from 2/3 to 0.5,
	 * and runs four loops over 1/3, 0.5 and 2/3, ending at 0.5. Setting mSplitStatus to 0 makes
	 * updateAnimator use the 1/3 and 2/3 ends.
	 */
	private void beginFenPinAnimator() {
		cleanAnimator(false);
		mCurrentSplit = 0;
		
		SplitValueAnimator c = createSplitAnimator(
				0, 0.6666667f/* 2.0f / 3 */);
		c.mDelay = 0;
		mSplitAnimators.add(c);
		
		SplitValueAnimator a = createSplitAnimator(
				0.6666667f/* 2.0f / 3 */, 0.5f);
		mSplitAnimators.add(a);

    	mSplitAnimators.addAll(createAnimator(
    			1.0f / 3, 0.5f, 0.6666667f /* 2.0f / 3 */));
    	mSplitAnimators.addAll(createAnimator(
    			1.0f / 3, 0.5f, 0.6666667f /* 2.0f / 3 */));
    	mSplitAnimators.addAll(createAnimator(
    			1.0f / 3, 0.5f, 0.6666667f /* 2.0f / 3 */));
    	mSplitAnimators.addAll(createAnimator(
    			1.0f / 3, 0.5f, 0.6666667f /* 2.0f / 3 */));
    	
    	mSplitStatus = 0;
    	ULog.d("RecordMusicFragment", "begin beginFenPinAnimator");
	}
	
	
	/* change - animator - end */

	private boolean songStudioHeadPhone;
	private boolean mLastSongStudioEchoSet;
	private boolean songStudioHaveMic;
}
