package cn.symetix.gallavia.record;

import gallavia.cn.egl_test.GlVideoInput;

import android.animation.ValueAnimator;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.filter.FilterUtil;
import cn.symetix.gallavia.filter.LocalVideoInput;
import cn.symetix.gallavia.filter.SplitFilter;
import cn.symetix.gallavia.record.mixvideo.MixVideoFilter;
import cn.symetix.gallavia.record.mixvideo.MixVideoFilterType;
import cn.symetix.gallavia.record.mixvideo.MixVideoTouchView;
import cn.symetix.gallavia.record.mixvideo.MixVideoTypeView;
import cn.symetix.gallavia.utils.AnimatorHelper;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.VideoUtils;
import cn.symetix.gallavia.widget.CircleBitmapHelper;
import cn.symetix.gallavia.widget.GLScoreView;
import com.garretra.kshare.lyric.LyricRender;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.KalaOKLyricView;
import com.garretra.kshare.widget.LyricView;
import com.garretra.songstudio.AudioNodeMic;
import com.garretra.songstudio.BaseSongStudio;
import com.garretra.songstudio.LocalVideoSongStudio;
import com.garretra.songstudio.SongStudio;
import com.garretra.songstudio.SongStudioInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import project.android.imageprocessing.FastImageProcessingPipeline;
import project.android.imageprocessing.FastImageProcessingView;

/**
 * Recording screen for a song. It drives the song studio, the lyric view, the filter strip and the
 * animated split between the two videos of a duet.
 */
@SuppressWarnings("ResourceType")
public class RecordMusicFragment extends Fragment implements View.OnClickListener, LyricRender.SeekToCallback,
                MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
                MediaPlayer.OnErrorListener {

    /**
     * Input and output sizes come from the same two VideoUtils calls, so they are always equal.
     */
    public static final int IN_VIDEO_WIDTH = VideoUtils.getLocalVideoWidth();
    public static final int IN_VIDEO_HEIGHT = VideoUtils.getLocalVideoHeight();
    public static final int OUT_VIDEO_WIDTH = VideoUtils.getLocalVideoWidth();

    public static final int OUT_VIDEO_HEIGHT = VideoUtils.getLocalVideoHeight();
    private RecordSongStatus mRecordSongStatus;

    public View ll_video_setting;
    private FilterUtil.FilterClass lastfilter;
    private ArrayList<FilterUtil.FilterClass> filterList;

    AnimatorHelper llVideoSettingAnimHelper;


    private HorizontalScrollView record_start_video_layout;
    public View record_start_video_type;


    public GLScoreView mScoreView;
    private LinearLayout scrollview_content_layout;
    private View record_horizontal_scrollview;

    private MixVideoTypeView mixVideoTypeView;

    private ViewGroup container;
    private LyricRender mLyricView;

    private LocalVideoInput mVideoInput;
    private GlVideoInput glVideoInput;

    private FastImageProcessingPipeline mPipeline;
    private SplitFilter mSplitFilter;
    private Song mSong;
    public boolean isAddVideo;
    public boolean isReRecord;
    public int startLine;
    public int endLine;


    private View selectedFilterView;

    private boolean isHeadPhone;

    private CircleBitmapHelper meDrawableHelper;
    private CircleBitmapHelper otherDrawableHelper;
    public boolean isFinish;

    private boolean canRealTime;


    private float mCurrentSplit;
    private HandlerThread mBackHanderThread;
    private Handler mBackHander;

    private ConcurrentLinkedQueue<SplitValueAnimator> mSplitAnimators;
    public BaseSongStudio mSongStudio;
    public MixVideoTouchView mMixVideoTouchView;

    private SplitValueAnimator mCurrentAnimator;
    private int mLastAnimatorStatus;
    private int mSplitStatus;
    private long mNewStatusBegin;
    private int UPDATA_DELAY;
    private int i;


    /**
     * Builds the studio that matches the recording type. Video recordings get the in/out sizes;
     * audio recordings clear the video first.
     */
    private void initSongStudio() {
        if (mRecordSongStatus.isVideo()) {
            mSongStudio = new LocalVideoSongStudio(mSong, false, null, null);
            ((LocalVideoSongStudio) mSongStudio).initInOutVideo(IN_VIDEO_WIDTH, IN_VIDEO_HEIGHT, OUT_VIDEO_WIDTH, OUT_VIDEO_HEIGHT);
        }else {
            setNullVideo();
            mSongStudio = new SongStudio(mSong, false);
        }
        mSongStudio.setRecordException(new AudioNodeMic.RecordException() {
            @Override
            public void OnException(AudioNodeMic.RecordErrorException e) {
                // Mic errors that arrive after isFinish is set are dropped.
                if (!isFinish) {
                    recordingException(e);
                }
            }
        });

        // Without headphones monitoring is switched off. With headphones it is switched on only
        // when canRealTime is set; otherwise the studio keeps its own value.
        if (!isHeadPhone) {
            mSongStudio.onValueChanged("headphone", false);
        } else if(canRealTime){
            mSongStudio.onValueChanged("headphone", true);
        }

        mSongStudio.setPitchListener(new SongStudioInterface.OnPitchChangeListener() {
            @Override
            public void OnChange(int pitch) {
                // The pitch callback may fire before the score view exists or after it is gone.
                if (mScoreView != null)
                    mScoreView.setPitchDelta(pitch);
            }
        });
    }

    /**
     * Audio recordings use LyricView, video recordings use KalaOKLyricView. Each hides the tip
     * layout that belongs to the other mode.
     */
    private void initLyricView() {

        if (!mRecordSongStatus.isVideo()) {
            mLyricView = (LyricView) container.findViewById(R.id.recordmusic_lyricsview_lyric);
            ((LyricView) mLyricView).setMargins(DisplayUtils.dip2px(getContext(), 20),DisplayUtils.dip2px(getContext(), 20));
            ((LyricView) mLyricView).setSeekToCallback(this);
            ((LyricView) mLyricView).setCanTouch(false);
            ((LyricView) mLyricView).setSeekToolBar(container.findViewById(R.id.seekbar_layout));
            // swallow all touches so the lyrics cannot be dragged while recording
            ((LyricView) mLyricView).setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }

            });
            container.findViewById(R.id.tip_layout_top).setVisibility(View.GONE);
        }else {
            mLyricView = (KalaOKLyricView) container.findViewById(R.id.recordmusic_lyricsview_lyric_video);
            ((KalaOKLyricView) mLyricView).setSeekToCallback(this);
            container.findViewById(R.id.tip_layout).setVisibility(View.GONE);
        }
        // Re-recording or adding video replays only lines startLine..endLine.
        if (isReRecord || isAddVideo) {
            if (mLyricView instanceof KalaOKLyricView) {
                ((KalaOKLyricView) mLyricView).resetLyci(startLine, endLine);
            } else {
                ((LyricView) mLyricView).resetLyci(startLine, endLine);
            }
        }
        // Chorus avatars are attached only for duet songs whose helpers were supplied.
        if (mSong.is_hechang && this.meDrawableHelper != null) {
            mLyricView.attachChrusDrawableMe(meDrawableHelper.get());
        }
        if (mSong.is_hechang && this.otherDrawableHelper != null) {
            mLyricView.attachChrusDrawableOther(otherDrawableHelper.get());
        }
    }

    /**
     * Built once; later calls return at once because the content layout is already set.
     */
    public void initFilterView() {
        if (scrollview_content_layout != null) {
            return;
        }

        scrollview_content_layout = (LinearLayout) record_horizontal_scrollview.findViewById(R.id.scrollview_content_layout);
        scrollview_content_layout.removeAllViews();
        // indexOf gives -1 when lastfilter is null or not in the list, so the first entry is
        // highlighted instead.
        int index = filterList.indexOf(lastfilter);
        if(index < 0){
            index = 0;
        }
        for (int i = 0; i < filterList.size(); i++) {
            if (filterList.get(i) != null) {
                View view = initFilterItemView(filterList.get(i));
                scrollview_content_layout.addView(view);
                // The index counts list positions, null entries included, so a null at that
                // position leaves nothing highlighted.
                if(i == index){
                    this.selectedFilterView((RelativeLayout) view);
                }
            }
        }
    }

    private View initFilterItemView(FilterUtil.FilterClass fc) {
        if (fc == null)
            return null;
        View v = View.inflate(getActivity(), R.layout.item_filter_view, null);
        TextView tv = (TextView) v.findViewById(R.id.record_filter_name);
        ImageView iv = (ImageView) v.findViewById(R.id.record_filter_icon);
        iv.setBackgroundDrawable(null);
        tv.setSelected(false);
        tv.setText(fc.mName);
        iv.setImageResource(fc.mIcon);
        v.setOnClickListener(new FilterViewOnClick(fc));
        // 15dp right padding spaces the items in the strip.
        v.setPadding(0, 0, CommonUtil.dipToPixel(15), 0);
        if(fc.isLock){
            v.findViewById(R.id.record_filter_lock).setVisibility(View.VISIBLE);
        }else{
            v.findViewById(R.id.record_filter_lock).setVisibility(View.GONE);
        }
        return v;
    }

    /**
     * Only one item is highlighted at a time. The previous one is cleared before the new one is
     * marked, and items missing either child view are ignored.
     */
    private void selectedFilterView(RelativeLayout selectedFilterView) {
        if (selectedFilterView == null)
            return;
        if(selectedFilterView.findViewById(R.id.record_filter_icon) == null || selectedFilterView.findViewById(R.id.record_filter_name) == null){
            return;
        }
        if (this.selectedFilterView != null) {
            this.selectedFilterView.findViewById(R.id.record_filter_icon).setBackgroundDrawable(null);
            this.selectedFilterView.findViewById(R.id.record_filter_name).setSelected(false);
        }

        this.selectedFilterView = selectedFilterView;
        this.selectedFilterView.findViewById(R.id.record_filter_icon).setBackgroundResource(R.drawable.filter_selected_bg);
        this.selectedFilterView.findViewById(R.id.record_filter_name).setSelected(true);
    }

    private void showOrHideSwapButton(boolean show) {
        // The fragment may be detached or its activity closing when this is called.
        if (getActivity() == null || getActivity().isFinishing())
            return;
        if (show) {
            container.findViewById(R.id.ll_record_btn_swap).setVisibility(View.VISIBLE);
            container.findViewById(R.id.ll_record_btn_swap).setOnClickListener(this);
            ((LinearLayout) container
                    .findViewById(R.id.ll_record_btn_changeface))
                    .setGravity(Gravity.CENTER);

            // With the swap button shown, the face button is centred with no margin. Without it,
            // the face button sits right with a 10dp margin.
            LinearLayout.LayoutParams params = ((LinearLayout.LayoutParams) container
                    .findViewById(R.id.record_btn_changeface).getLayoutParams());
            params.rightMargin = 0;
            ((ImageView) container.findViewById(R.id.record_btn_changeface))
                    .setLayoutParams(params);
        } else {
            container.findViewById(R.id.ll_record_btn_swap).setVisibility(View.GONE);
            ((LinearLayout) container
                    .findViewById(R.id.ll_record_btn_changeface))
                    .setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            LinearLayout.LayoutParams params = ((LinearLayout.LayoutParams) container
                    .findViewById(R.id.record_btn_changeface).getLayoutParams());
            params.rightMargin = UIUtil.getInstance().dp2px(10);
            ((ImageView) container.findViewById(R.id.record_btn_changeface))
                    .setLayoutParams(params);
        }
    }

    private void initMixVideoTypeView() {

        // Built once; the old type strip is hidden and replaced by this one.
        if (record_start_video_layout != null) {
            return;
        }
        record_start_video_type.setVisibility(View.GONE);

        record_start_video_layout = (HorizontalScrollView) container.findViewById(R.id.record_start_new_video_type_layout);
        record_start_video_layout.setVisibility(View.VISIBLE);
        mixVideoTypeView = new MixVideoTypeView(getActivity());
        mixVideoTypeView.setChangeMixVideoFilter(new MixVideoTypeView.ChangeMixVideoFilter() {
            @Override
            public void changeFilter(MixVideoFilter mf) {
                // Mix filter changes are ignored unless the GL input path is in use and already
                // exists.
                if(!VideoUtils.isUseNewFaceU()){
                    return;
                }
                if (glVideoInput == null) {
                    return;
                }
                // Kept statically so a re-record or add-video pass can restore the same filter.
                RecordFragmentActivity.LAST_MIXVIDEO_FILTER = mf;
                showOrHideSwapButton(mf.isSupportSwap());
                if (mf.getType() == MixVideoFilterType.Split) {
                    if (mMixVideoTouchView != null) {
                        mMixVideoTouchView.enableShowFrames(false);
                    }
                    glVideoInput.changeMixVideoFilter(mf.getType(), null, null);
                    // Only these two split ids start a split animation; other split ids just
                    // switch the filter.
                    if (mf.getZip().mId.equalsIgnoreCase("split_video_1")) {
                        beginDuZhangAnimator();
                    }else {
                        if (mf.getZip().mId.equalsIgnoreCase("split_video_2")) {
                            beginFenPinAnimator();
                        }
                    }
                } else if (mf.getType() == MixVideoFilterType.Pip) {
                    glVideoInput.changeVideoFilter(mf.getZip().mId);
                }
            }
        });

        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1,-2);
        record_start_video_layout.removeAllViews();
        record_start_video_layout.addView(mixVideoTypeView,params);
        // A fresh recording starts with no preselected filter.
        if (!isReRecord && !isAddVideo) {
            mixVideoTypeView.init(null);
        } else {
            mixVideoTypeView.init(RecordFragmentActivity.LAST_MIXVIDEO_FILTER);
        }
    }

    private void updateVideoForDownload() {
        ULog.d("RecordMusicFragment", "updateVideoForDownload");
        if (mRecordSongStatus == RecordSongStatus.VideoInvite_VideoHe) {
            // Only a duet invite whose source file is recorded as downloaded and exists on disk
            // gets the local video. Adding video plays videoFileURL instead.
            if (!TextUtils.isEmpty(mSong.fileURL)
                            && Song.isDownloaded(mSong.uid) && new File(mSong.fileURL).exists()) {
                FastImageProcessingView view = (FastImageProcessingView) container.findViewById(R.id.record_video);
                mVideoInput = new LocalVideoInput(view, getActivity(),
                                Uri.parse(isAddVideo ? mSong.videoFileURL : mSong.fileURL));
                // The split starts at the middle, 0.5.
                mSplitFilter = new SplitFilter(0.5f);
                // The video input is added as root renderer before changeTarget and before the
                // split animation starts.
                mPipeline.addRootRenderer(mVideoInput);
                changeTarget(lastfilter);
                beginFenPinAnimator();
            }
        }
        ULog.d("RecordMusicFragment", "mRecordSongStatus =" + mRecordSongStatus.toString());
    }

    /**
     * Any previous thread is stopped first, so at most one background thread exists.
     */
    private void startBackHander() {
        stopBackHander();
        mBackHanderThread = new HandlerThread("record_back");
        mBackHanderThread.start();
        mBackHander = new Handler(mBackHanderThread.getLooper());
    }
    private void stopBackHander() {
        if(mBackHanderThread !=null) {
            // quit() drops messages still pending on the old looper.
            mBackHanderThread.quit();
            mBackHander = null;
            mBackHanderThread = null;
        }
    }
    /**
     * Builds a 700ms step of the split animation. The ValueAnimator is created with no values; the
     * range is kept in mBegin and mEnd.
     */
    private SplitValueAnimator createSplitAnimator(float begin, float end) {
        SplitValueAnimator animator = new SplitValueAnimator();
        animator.mBegin = begin;
        animator.mEnd = end;
        animator.mAnimator = ValueAnimator.ofFloat();
        animator.mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = ((Float) (animation.getAnimatedValue())).floatValue();
                if(VideoUtils.isUseNewFaceU()) {
                    if (glVideoInput != null) {
                        glVideoInput.setSplitAnim(value);
                    }
                }else {
                    if(mSplitFilter !=null) {
                        mSplitFilter.setRatio(value);
                    }
                }
                // Recording the last value lets the next step start from where the split actually
                // is.
                mCurrentSplit = value;
            }

        });
        animator.mAnimator.setDuration(700);
        return animator;
    }

    /**
     * One cycle that returns to its start. For example, (1/3, 0.5, 2/3) gives 0.5→1/3, 1/3→2/3,
     * 2/3→0.5.
     */
    private List<SplitValueAnimator> createAnimator(float begin, float end, float duzhan) {
        List<SplitValueAnimator> alist = new ArrayList<>();
        alist.add(createSplitAnimator(end, begin));
        alist.add(createSplitAnimator(begin, duzhan));
        alist.add(createSplitAnimator(duzhan, end));
        return alist;
    }

    /**
     * Drops all queued steps and cancels the running one. With fireImmediate, a step back to the
     * middle is queued with no delay.
     */
    private void cleanAnimator(boolean fireImmediate) {
        mSplitAnimators.clear();
        if(mCurrentAnimator !=null) {
            mCurrentAnimator.cancel();
        }

        if(fireImmediate){
            SplitValueAnimator splitValueAnimator = createSplitAnimator(mCurrentSplit, 0.5f);
            splitValueAnimator.mDelay = 0;
            mSplitAnimators.add(splitValueAnimator);
        }
    }

    /**
     * Moves the split toward the side of the given status once that status has lasted UPDATA_DELAY
     * ms.
     */
    private void updateAnimator(int status) {
        ULog.d("RecordMusicFragmentupdateAnimator","status: "+status);
        // A repeated status resets the debounce timer, so a brief change is forgotten.
        if(mLastAnimatorStatus == status) {
            mNewStatusBegin = -1;
            return;
        }
        if(mNewStatusBegin <0) {
            mNewStatusBegin = System.currentTimeMillis();
        }
        // a new status has to persist for UPDATA_DELAY ms before the split moves
        if(System.currentTimeMillis() - mNewStatusBegin < UPDATA_DELAY) {
            return;
        }
        mLastAnimatorStatus = status;
        cleanAnimator(false);

        float currentSplit = mCurrentSplit;
        float target = 0.5f;
        // Status 0 moves toward 1 in mode 1 or 2/3 otherwise. Status 1 moves toward 0 or 1/3.
        // Every other status leaves the target at 0.5.
        switch (status){
            case 0:
                if(mSplitStatus ==1){
                    target = 1;
                }else {
                    target = 2f/3f;
                }
                break;
            case 1:
                if(mSplitStatus ==1){
                    target = 0;
                }else {
                    target = 1f/3f;
                }
                break;
            case 2:
                if(mSplitStatus ==1){

                }else {

                }
                break;
            case 3:
                if(mSplitStatus ==1){

                }else {

                }
                break;
        }
        ULog.d("RecordMusicFragmentupdateAnimator",currentSplit+"->"+target);
        SplitValueAnimator splitValueAnimator = createSplitAnimator(currentSplit, target);
        splitValueAnimator.mDelay = 100;

        mSplitAnimators.add(splitValueAnimator);

    }

    /**
     * Full-range pattern: jump to 0, settle at 0.5, then four 0.5→0→1→0.5 cycles. mSplitStatus 1
     * makes updateAnimator use the outer targets 0 and 1.
     */
    private void beginDuZhangAnimator() {
        cleanAnimator(false);
        SplitValueAnimator splitValueAnimator = createSplitAnimator(mCurrentSplit, 0f);
        splitValueAnimator.mDelay = 0;
        mSplitAnimators.add(splitValueAnimator);

        SplitValueAnimator splitValueAnimator1 = createSplitAnimator(0f, 0.5f);
        mSplitAnimators.add(splitValueAnimator1);

        mSplitAnimators.addAll(createAnimator(0f, 0.5f, 1f));
        mSplitAnimators.addAll(createAnimator(0f, 0.5f, 1f));
        mSplitAnimators.addAll(createAnimator(0f, 0.5f, 1f));
        mSplitAnimators.addAll(createAnimator(0f, 0.5f, 1f));
        mSplitStatus = 1;
        ULog.d("RecordMusicFragment","begin DuzhanAnimator");
    }

    /**
     * Narrow pattern between 1/3 and 2/3 around the middle. mSplitStatus 0 makes updateAnimator
     * use 1/3 and 2/3.
     */
    private void beginFenPinAnimator() {
        cleanAnimator(false);
        // The start point is reset instead of taken from the running animation: 0 for the GL input
        // path, 0.5 for the split filter.
        if(VideoUtils.isUseNewFaceU()){
            mCurrentSplit = 0;
        }else {
            mCurrentSplit = 0.5f;
        }
        SplitValueAnimator splitValueAnimator = createSplitAnimator(mCurrentSplit, 2f/3f);
        splitValueAnimator.mDelay = 0;
        mSplitAnimators.add(splitValueAnimator);

        SplitValueAnimator splitValueAnimator1 = createSplitAnimator(2f/3f, 0.5f);
        mSplitAnimators.add(splitValueAnimator1);

        mSplitAnimators.addAll(createAnimator(1f/3f, 0.5f, 2f/3f));
        mSplitAnimators.addAll(createAnimator(1f/3f, 0.5f, 2f/3f));
        mSplitAnimators.addAll(createAnimator(1f/3f, 0.5f, 2f/3f));
        mSplitAnimators.addAll(createAnimator(1f/3f, 0.5f, 2f/3f));
        mSplitStatus = 0;
        ULog.d("RecordMusicFragment","begin beginFenPinAnimator");
    }

    public void showVideoSettingBar(){

        // The helper is created once. Its runnable fades the bar out from whatever alpha it has at
        // that moment.
        if(llVideoSettingAnimHelper==null){
            llVideoSettingAnimHelper =new AnimatorHelper(ll_video_setting, 500, 3000, new Runnable() {
                @Override
                public void run() {
                    llVideoSettingAnimHelper.updateProp(new AnimatorHelper.PropHolder("alpha",ll_video_setting.getAlpha(),0f));
                }
            });
        }
        ULog.out("showVideoSettingBar:"+ll_video_setting.getTranslationY());

        // Each call fades the bar back in from its current alpha.
        llVideoSettingAnimHelper.updateProp(new AnimatorHelper.PropHolder("alpha",ll_video_setting.getAlpha(),1.f));
    }
}
