package cn.symetix.gallavia.record.realtime;
import gallavia.cn.egl_test.GlVideoInput;

import android.animation.ValueAnimator;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.filter.FilterUtil;
import cn.symetix.gallavia.filter.LocalVideoInput;
import cn.symetix.gallavia.filter.SplitFilter;
import cn.symetix.gallavia.record.BaseRecordFragment;
import cn.symetix.gallavia.record.RecordFragmentActivity;
import cn.symetix.gallavia.record.mixvideo.MixVideoFilter;
import cn.symetix.gallavia.record.mixvideo.MixVideoFilterType;
import cn.symetix.gallavia.record.mixvideo.MixVideoTouchView;
import cn.symetix.gallavia.record.mixvideo.MixVideoTypeView;
import cn.symetix.gallavia.utils.AnimatorHelper;
import cn.symetix.gallavia.utils.RecordSongStatisticUtil;
import cn.symetix.gallavia.utils.VideoUtils;
import com.garretra.kshare.lyric.LyricRender;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.TongingPopupWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import project.android.imageprocessing.FastImageProcessingPipeline;
import project.android.imageprocessing.FastImageProcessingView;

public class RecordMusicFragment extends BaseRecordFragment implements View.OnClickListener, LyricRender.SeekToCallback, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, TongingPopupWindow.ICallBack, RecordSongStatisticUtil.ICallBack {

	public View ll_video_setting;
    AnimatorHelper llVideoSettingAnimHelper;
    
    private View record_btn_heping,record_btn_duping;
    public View record_start_video_type;
    private HorizontalScrollView record_start_video_layout;
    private MixVideoTypeView mixVideoTypeView;
    public MixVideoTouchView mMixVideoTouchView;
    
	public boolean isReRecord = false;
    
    private GlVideoInput glVideoInput;
    
    public void showVideoSettingBar() {
        // Created lazily. Its runnable fades the bar from its current alpha to 0, while each call
        // here fades it back to 1.
        if (llVideoSettingAnimHelper == null) {
            llVideoSettingAnimHelper = new AnimatorHelper(ll_video_setting, 500, 3000, new Runnable() {
                @Override
                public void run() {
                    llVideoSettingAnimHelper.updateProp(new AnimatorHelper.PropHolder("alpha", ll_video_setting.getAlpha(), 0.f));
                }
            });
        }
        ULog.out("showVideoSettingBar:" + ll_video_setting.getTranslationY());
        llVideoSettingAnimHelper.updateProp(new AnimatorHelper.PropHolder("alpha", ll_video_setting.getAlpha(), 1.f));
    }

    
    /**
     * show or hide swap button for split video
     */
    private void showOrHideSwapButton(boolean show){
    	// Skipped while the activity is missing or finishing, because the views are changed
    	// through container.
    	if (getActivity() != null && !getActivity().isFinishing()) {
   			// With the swap button shown, the change-face button is centred with no right margin.
   			// When hidden, it is right-aligned with a 10dp margin.
   			if (show) {
   				container.findViewById(R.id.ll_record_btn_swap).setVisibility(View.VISIBLE);
   	   			container.findViewById(R.id.ll_record_btn_swap).setOnClickListener(this);
   	   			((LinearLayout)container.findViewById(R.id.ll_record_btn_changeface)).setGravity(Gravity.CENTER);
   	   			LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) container.findViewById(R.id.record_btn_changeface).getLayoutParams();
   	   			lp.rightMargin = 0;
   	   			((ImageView)container.findViewById(R.id.record_btn_changeface)).setLayoutParams(lp);
			}else{
				container.findViewById(R.id.ll_record_btn_swap).setVisibility(View.GONE);
				((LinearLayout)container.findViewById(R.id.ll_record_btn_changeface)).setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) container.findViewById(R.id.record_btn_changeface).getLayoutParams();
   	   			lp.rightMargin = UIUtil.getInstance().dp2px(10.0f);
   	   			((ImageView)container.findViewById(R.id.record_btn_changeface)).setLayoutParams(lp);
			}
		}
    }
   
    private void initMixVideoTypeView(){
    	// Runs only once; later calls keep the existing type view.
    	if (record_start_video_layout == null) {
    		record_start_video_type.setVisibility(View.GONE);
    		record_start_video_layout = (HorizontalScrollView) container.findViewById(R.id.record_start_new_video_type_layout);
    		record_start_video_layout.setVisibility(View.VISIBLE);
    		mixVideoTypeView = new MixVideoTypeView(getActivity());
    		mixVideoTypeView.setChangeMixVideoFilter(new MixVideoTypeView.ChangeMixVideoFilter() {
				
				@Override
				public void changeFilter(MixVideoFilter mixVideoFilter) {
					// Choices are ignored unless the new FaceU path is active and glVideoInput
					// exists.
					if (VideoUtils.isUseNewFaceU() && glVideoInput != null) {
						// Kept in a static field so a re-record or added video can start from the
						// same choice.
						RecordFragmentActivity.LAST_MIXVIDEO_FILTER = mixVideoFilter;
						showOrHideSwapButton(mixVideoFilter.isSupportSwap());
						
						if (mixVideoFilter.getType() == MixVideoFilterType.Split) {
							if (mMixVideoTouchView != null) {
								mMixVideoTouchView.enableShowFrames(false);
							}
							glVideoInput.changeMixVideoFilter(mixVideoFilter.getType(), null, null);
							// The zip id selects the intro animation: "split_video_1" plays the
							// DuZhang sequence and "split_video_2" plays the FenPin sequence.
							if (mixVideoFilter.getZip().mId.equalsIgnoreCase("split_video_1")) {
								beginDuZhangAnimator();
							} else if (mixVideoFilter.getZip().mId.equalsIgnoreCase("split_video_2")) {
								beginFenPinAnimator();
							}
						} else if (mixVideoFilter.getType() == MixVideoFilterType.Pip) {
							glVideoInput.changeVideoFilter(mixVideoFilter.getZip().mId);
						}
					}
				}
			});
    		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    		record_start_video_layout.removeAllViews();
    		record_start_video_layout.addView(mixVideoTypeView, lp);
    		// Re-recording or adding a video restores the last chosen filter; otherwise the view
    		// starts with no selection.
    		if (isReRecord || isAddVideo) {
    			mixVideoTypeView.init(RecordFragmentActivity.LAST_MIXVIDEO_FILTER);
    		}else {
    			mixVideoTypeView.init(null);
			}
		}
    }
    
    private void updateVideoForDownload() {
    	ULog.d("RecordMusicFragment", "updateVideoForDownload");
    	if (mRecordSongStatus == RecordSongStatus.VideoInvite_VideoHe) {
    		File videoFile = new File(mSong.fileURL);
    		// The local video is used only when the path is non-empty, the song is marked
    		// downloaded and the file exists.
    		if (!TextUtils.isEmpty(mSong.fileURL) && Song.isDownloaded(mSong.uid) && videoFile.exists()) {
    			FastImageProcessingView v = (FastImageProcessingView) container.findViewById(R.id.record_video);
    			mVideoInput = new LocalVideoInput(v, getActivity(), Uri.parse(mSong.fileURL));
    			mSplitFilter = new SplitFilter(0.5f);
    			mPipeline.addRootRenderer(mVideoInput);
    			changeTarget(lastfilter);
    			// mSplitStatus 0 starts FenPin with end 1/3 and gap 0.015; any other value starts
    			// DuZhang with end 1.0 and gap 0.05.
    			if (mSplitStatus == 0) {
    				record_btn_duping.setSelected(false);
    				mEndSplit = 0.33333334f;
    				//开始动画
    				isCycle = true;
    				SPLIT_GAP = 0.015f;
    				beginFenPinAnimator();
    			}else {
    				record_btn_heping.setSelected(false);
    				mEndSplit = 1.00f;
    				isCycle = true;
    				SPLIT_GAP = 0.05f;
    				beginDuZhangAnimator();
    			}
    		}
    	}
    	ULog.d("RecordMusicFragment", "mRecordSongStatus ="+mRecordSongStatus.toString());
    }
    
    /**
     * Stops any earlier thread first, so at most one "record_back" thread exists.
     */
    private void startBackHander() {
    	stopBackHander();
    	mBackHanderThread = new HandlerThread("record_back");
    	mBackHanderThread .start();
    	mBackHander = new Handler(mBackHanderThread.getLooper());
    }
    
    /**
     * Clearing the handler together with the thread means nothing can post to a looper that has
     * quit.
     */
    private void stopBackHander() {
    	if (mBackHanderThread != null) {
    		mBackHanderThread.quit();
    		mBackHander = null;
    		mBackHanderThread = null;
    	}
    }
    
    private SplitValueAnimator createSplitAnimator(final float fromStatus, final float toStatus) {
    	SplitValueAnimator animator = new SplitValueAnimator();

		animator.mBegin = fromStatus;
		animator.mEnd = toStatus;
		animator.mAnimator = ValueAnimator.ofFloat();
		// Each frame goes to glVideoInput on the new FaceU path and to mSplitFilter otherwise. It
		// is also stored in mCurrentSplit, so the next animator can start from where this one
		// stopped.
		animator.mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (float) valueAnimator.getAnimatedValue();
                if (VideoUtils.isUseNewFaceU()) {
                	if (glVideoInput != null) {
						glVideoInput.setSplitAnim(value);
					}
				}else {
					if (mSplitFilter != null) {
						mSplitFilter.setRatio(value);
	                }
				}
                mCurrentSplit = value;
            }
        });
		
		animator.mAnimator.setDuration(700);
		return animator;
    }
    
    /**
     * Builds one full swing that ends where it began, so several lists can be queued back to back.
     * For example, (0, 0.5, 1) gives 0.5→0, 0→1, 1→0.5.
     */
    private List<SplitValueAnimator> createAnimator(float middle, float begin, float end) {
    	ArrayList<SplitValueAnimator> list = new ArrayList<SplitValueAnimator>(3);
    	
    	list.add(createSplitAnimator(begin, middle));
    	list.add(createSplitAnimator(middle, end));
    	list.add(createSplitAnimator(end, begin));
    	
    	return list;
    }
    
    /**
     * Drops every queued step and cancels the running one. With cleanCurrent, it queues a single
     * immediate move from the current split back to the middle (0.5).
     */
    private void cleanAnimator(boolean cleanCurrent) {
    	mSplitAnimators.clear();
    	if (mCurrentAnimator != null) {
    		mCurrentAnimator.cancel();
		}
    	if (cleanCurrent) {
			SplitValueAnimator firstSplit = createSplitAnimator(mCurrentSplit, 0.5f);
			firstSplit.mDelay = 0;
			mSplitAnimators.add(firstSplit);
		}
    }
    
    /**
     * Debounces layout changes: a new status is applied only after it has been seen for
     * UPDATA_DELAY ms. Seeing the current status again resets mNewStatusBegin to -1, meaning no
     * change is pending.
     */
    private void updateAnimator(int status){
    	if (mLastAnimatorStatus == status){
    		 mNewStatusBegin = -1;
    		 return;
    	}    		
    	if (mNewStatusBegin < 0){
    		mNewStatusBegin = System.currentTimeMillis();
    	}
    	if (System.currentTimeMillis() - mNewStatusBegin < UPDATA_DELAY){
    		return;
    	}
    	
    	mLastAnimatorStatus = status;
    	cleanAnimator(false);
    
    	float curr = mCurrentSplit;
    	float next = 0.5f;
    	// Status 0 moves the split to 1.0 in the mSplitStatus 1 layout and to 2/3 otherwise.
    	// Status 1 moves it to 0 or 1/3. Any other status returns it to 0.5.
    	switch (status) {
		case 0:
			if (mSplitStatus == 1)
				next = 1.0f;
			else
				next = 0.6666667f;
			break;
		case 1:
			if (mSplitStatus == 1) {
				next = 0;
			}else {
				next = 0.33333334f;
			}
			break;

		default:
			break;
		}
    	ULog.d("RecordMusicFragment", "updateAnimator: " + curr + "->" + next);
    	SplitValueAnimator temp = createSplitAnimator(curr, next);
    	temp.mDelay = 100;
    	mSplitAnimators.add(temp);
    }
    
    /**
     * Queues current→0, then 0→0.5, then four swings of 0.5→0→1→0.5. Only the first step starts
     * without delay.
     */
    private void beginDuZhangAnimator() {
    	cleanAnimator(false);
    	SplitValueAnimator go = createSplitAnimator(mCurrentSplit, 0f);
    	go.mDelay = 0;
    	mSplitAnimators.add(go);
    	SplitValueAnimator thalf = createSplitAnimator(0f, 0.5f);
		mSplitAnimators.add(thalf);
    	mSplitAnimators.addAll(createAnimator(0f, 0.5f, 1f));
    	mSplitAnimators.addAll(createAnimator(0f, 0.5f, 1f));
    	mSplitAnimators.addAll(createAnimator(0f, 0.5f, 1f));
    	mSplitAnimators.addAll(createAnimator(0f, 0.5f, 1f));
    	mSplitStatus = 1 ;
    	ULog.d("RecordMusicFragment", "begin DuzhanAnimator");
    }
    
    /**
     * The start value is reset, not read from mCurrentSplit: 0 for the new FaceU path and 0.5 for
     * the SplitFilter path. The queue is then current→2/3, 2/3→0.5 and four swings of
     * 0.5→1/3→2/3→0.5.
     */
    private void beginFenPinAnimator() {
    	cleanAnimator(false);
    	if (VideoUtils.isUseNewFaceU()) {
    		mCurrentSplit = 0f;
		}else {
			mCurrentSplit = 0.5f; 
		}
    	SplitValueAnimator go = createSplitAnimator(mCurrentSplit, 0.6666667f);
    	go.mDelay = 0;
    	mSplitAnimators.add(go);
    	SplitValueAnimator thalf = createSplitAnimator(0.6666667f, 0.5f);
		mSplitAnimators.add(thalf);
    	mSplitAnimators.addAll(createAnimator(0.33333334f, 0.5f, 0.6666667f));
    	mSplitAnimators.addAll(createAnimator(0.33333334f, 0.5f, 0.6666667f));
    	mSplitAnimators.addAll(createAnimator(0.33333334f, 0.5f, 0.6666667f));
    	mSplitAnimators.addAll(createAnimator(0.33333334f, 0.5f, 0.6666667f));
    	mSplitStatus = 0 ;
    	ULog.d("RecordMusicFragment", "begin beginFenPinAnimator");
    }
    
    private float mCurrentSplit;
    private float mEndSplit;
    private float SPLIT_GAP;
    private boolean isCycle;
    
    private Handler mBackHander;
	private HandlerThread mBackHanderThread;
    private int UPDATA_DELAY;
    /**
     * Split steps waiting to play in order; the builders above append to it.
     */
    private ConcurrentLinkedQueue<SplitValueAnimator> mSplitAnimators;
    private SplitValueAnimator mCurrentAnimator;
    private SplitFilter mSplitFilter ;  
    private LocalVideoInput mVideoInput;
    
    private FilterUtil.FilterClass lastfilter;
    
    private int mLastAnimatorStatus;
    private int mSplitStatus;
    /**
     * -1 means no status change is pending.
     */
    private long mNewStatusBegin;

	private FastImageProcessingPipeline mPipeline;
}
