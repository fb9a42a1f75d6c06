package cn.symetix.gallavia.record;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.filter.FilterUtil;
import cn.symetix.gallavia.filter.LocalVideoInput;
import cn.symetix.gallavia.filter.SplitFilter;
import cn.symetix.gallavia.imageprocessing.acface.ACFaceShapeFilter;
import cn.symetix.gallavia.imageprocessing.filter.BeautifulFilter;
import cn.symetix.gallavia.room.MyCameraPreviewInput;
import cn.symetix.gallavia.utils.VideoUtils;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.KalaOKLyricView;
import com.garretra.songstudio.AudioNodeMic;
import com.garretra.songstudio.BaseSongStudio;
import com.garretra.songstudio.LocalVideoSongStudio;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import project.android.imageprocessing.FastImageProcessingPipeline;
import project.android.imageprocessing.FastImageProcessingView;
import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.filter.processing.CropFilter;
import project.android.imageprocessing.filter.processing.FlipFilter;
import project.android.imageprocessing.input.GLTextureOutputRenderer;
import project.android.imageprocessing.output.ScreenEndpoint;
import project.android.imageprocessing.output.YUVOutput;

/**
 * Recording screen that previews the camera through a beauty, crop and colour filter chain. In a
 * video duet with a downloaded local video, it also blends that video in through a split filter.
 * Rendered frames are fed as YUV to the song studio.
 */
@SuppressLint({"ValidFragment", "NewApi"})
public class RecordMusicFragmentNoEffect extends Fragment implements View.OnClickListener,
        KalaOKLyricView.SeekToCallback, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    // Evaluated once when the class loads; every YUV frame pushed to the studio is labelled with
    // this size.
    public static final int IN_VIDEO_WIDTH = VideoUtils.getLocalVideoWidth();
    public static final int IN_VIDEO_HEIGHT = VideoUtils.getLocalVideoHeight();

    private ViewGroup container;
    
    public BaseSongStudio mSongStudio;

    private ScreenEndpoint screen;

    private YUVOutput mYUVOutput;

    private MyCameraPreviewInput input;

    private CropFilter cFilter;

    private BeautifulFilter mBeautiful;
    
    private View buttom_btn_filter, buttom_btn_nenfu, buttom_btn_dayan, buttom_btn_shoulian;

    private View gaoji;

    private View newfu0, newfu1, newfu2, newfu3, newfu4, newfu5;

    private View record_horizontal_scrollview;

    private View selectedFilterView;
  
    private View change_face_parent;

    private ArrayList<FilterUtil.FilterClass> filterList;

    private LocalVideoInput mVideoInput;

    private FlipFilter flipFilter;

    private SplitFilter mSplitFilter;

    private float mCurrentSplit;

    private RecordSongStatus mRecordSongStatus;

    private ConcurrentLinkedQueue<SplitValueAnimator> mSplitAnimators;

    private SplitValueAnimator mCurrentAnimator;

    private int mLastAnimatorStatus;

    private int mSplitStatus;

    private long mNewStatusBegin;
    // Milliseconds a new status must persist before updateAnimator acts on it.
    private int UPDATA_DELAY;
    private FastImageProcessingPipeline mPipeline;

    private FilterUtil.FilterClass lastfilter;
    
    private Song mSong;

    private int mLastBeautiful;

    private long changeTime;

    private boolean isChanging;
    
    private Handler mHandler;
    
    public boolean isFinish;
    
    private int newfuNum, dayanNum, shoulianNum, cheekNum, jawNum;

    String[] data;

    @TargetApi(11)
    private static class SplitValueAnimator {
        /**
         * Defaults to 500 ms; the sequence builders set 0 on the first step and updateAnimator
         * sets 100.
         */
        private int mDelay;

        private long mBeginTime;
        private float mBegin;
        private float mEnd;
        private boolean isBegin;
        private boolean isCancel;
        private ValueAnimator mAnimator;

        private SplitValueAnimator() {
            mAnimator = null;
            mDelay = 500;
            isBegin = false;
            isCancel = false;
            mBeginTime = 0;
            mBegin = 0;
            mEnd = 0;
        }

        /**
         * False until an animator has been created, so a bare instance never reports running.
         */
        public boolean isRunning() {
            return mAnimator != null ? mAnimator.isRunning() : false;
        }

        @SuppressLint("NewApi")
        public void start() {
            if (mAnimator != null) {
                mAnimator.start();
                isBegin = true;
            }
        }

        public void cancel() {
            if (mAnimator != null) {
                mAnimator.cancel();
            }
            // Marked cancelled even without an underlying animator, so queue consumers can tell it
            // apart from one that merely finished.
            isCancel = true;
        }
    }

    @SuppressLint("NewApi")
    private SplitValueAnimator createSplitAnimator(float begin, float end) {
        final SplitValueAnimator animator = new SplitValueAnimator();
        animator.mBegin = begin;
        animator.mEnd = end;
        // Each step runs 700 ms. The update listener writes both the filter ratio and
        // mCurrentSplit, so the next step can start from wherever this one was stopped.
        animator.mAnimator = ValueAnimator.ofFloat(begin, end);
        animator.mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float split = (Float) animation.getAnimatedValue();
                // Without a split filter the ratio is not tracked, and mCurrentSplit keeps its
                // last value.
                if (mSplitFilter != null) {
                    mSplitFilter.setRatio((float)split);
                    mCurrentSplit = (float)split;
                }
            }
        });

        animator.mAnimator.setDuration(700);
        return animator;
    }

    // Three legs that return to mid: with (0, 0.5, 1) they run 0.5 -> 0, 0 -> 1, 1 -> 0.5. Because
    // each call ends where the next begins, calls can be queued back to back.
    private List<SplitValueAnimator> createAnimator(float min, float mid, float max) {
        ArrayList<SplitValueAnimator> animators = new ArrayList<SplitValueAnimator>();

        float b = mid, e = min;
        SplitValueAnimator an1 = createSplitAnimator(b, e);
        animators.add(an1);

        b = min;
        e = max;
        SplitValueAnimator an2 = createSplitAnimator(b, e);
        animators.add(an2);

        b = max;
        e = mid;
        SplitValueAnimator an3 = createSplitAnimator(b, e);
        animators.add(an3);

        return animators;
    }

    // Drops every queued step and stops the running one. With toMid true, it queues an immediate
    // glide from the current ratio back to 0.5.
    private void cleanAnimator(boolean toMid) {
        mSplitAnimators.clear();
        if (mCurrentAnimator != null) {
            mCurrentAnimator.cancel();
        }

        if (toMid) {
            SplitValueAnimator an1 = createSplitAnimator(mCurrentSplit, 0.5f);
            an1.mDelay = 0;
            mSplitAnimators.add(an1);
        }
    }

    // A new status only takes effect once it has persisted for UPDATA_DELAY ms.
    private void updateAnimator(int status) {
        ULog.d("RecordMusicFragmentupdateAnimator", "status: " + status);
        if (mLastAnimatorStatus == status) {
            mNewStatusBegin = -1;
        } else {

            if(mNewStatusBegin < 0) {
                mNewStatusBegin = System.currentTimeMillis();
            }
            
            if(System.currentTimeMillis() - mNewStatusBegin >= UPDATA_DELAY) {
                mLastAnimatorStatus = status;
                cleanAnimator(false);
                float begin = mCurrentSplit;
                float end = 0.5f;
                // mSplitStatus 1 (solo sequence) moves to the extremes 0 or 1. Otherwise it moves
                // to 1/3 or 2/3. Statuses 2 and 3, and any value not listed, settle at 0.5.
                switch (status) {
                    case 0:
                        if (mSplitStatus == 1) {
                            end = 1f;
                        } else {
                            end = 2 / 3f;
                        }
                        break;
                    case 1:
                        if (mSplitStatus == 1) {
                            end = 0f;
                        } else {
                            end = 1 / 3f;
                        }
                        break;
                    case 2:
                        if (mSplitStatus == 1) {
                            end = 0.5f;
                        } else {
                            end = 0.5f;
                        }
                        break;
                    case 3:
                        if (mSplitStatus == 1) {
                            end = 0.5f;
                        } else {
                            end = 0.5f;
                        }
                        break;
                }

                ULog.d("RecordMusicFragmentupdateAnimator", begin + "->" + end);

                SplitValueAnimator an = createSplitAnimator(begin, end);
                an.mDelay = 100;
                mSplitAnimators.add(an);
            }
        }
    }

    @SuppressLint("NewApi")
    private void beginDuZhangAnimator() {
        // Sequence: current -> 0, 0 -> 0.5, then four full sweeps of 0.5 -> 0 -> 1 -> 0.5. That is
        // 14 steps of 700 ms each, 9.8 s plus delays.
        cleanAnimator(false);
        float begin = mCurrentSplit, end = 0f;
        SplitValueAnimator an1 = createSplitAnimator(begin, end);
        an1.mDelay = 0;
        mSplitAnimators.add(an1);

        begin = 0f;
        end = 0.5f;
        SplitValueAnimator an2 = createSplitAnimator(begin, end);
        mSplitAnimators.add(an2);

        mSplitAnimators.addAll(createAnimator(0f, 0.5f, 1f));
        mSplitAnimators.addAll(createAnimator(0f, 0.5f, 1f));
        mSplitAnimators.addAll(createAnimator(0f, 0.5f, 1f));
        mSplitAnimators.addAll(createAnimator(0f, 0.5f, 1f));

        // Set after queuing, so later updateAnimator calls use the full 0..1 range.
        mSplitStatus = 1;

        ULog.d("RecordMusicFragment", "begin DuzhanAnimator");
    }

    @SuppressLint("NewApi")
    private void beginFenPinAnimator() {
        // Same shape as beginDuZhangAnimator, but the range is narrowed to 1/3..2/3 and begins by
        // moving to 2/3.
        cleanAnimator(false);
        float begin = mCurrentSplit, end = 2 / 3f;
        SplitValueAnimator an1 = createSplitAnimator(begin, end);
        an1.mDelay = 0;
        mSplitAnimators.add(an1);

        begin = 2 / 3f;
        end = 0.5f;
        SplitValueAnimator an2 = createSplitAnimator(begin, end);
        mSplitAnimators.add(an2);

        mSplitAnimators.addAll(createAnimator(1 / 3f, 0.5f, 2 / 3f));
        mSplitAnimators.addAll(createAnimator(1 / 3f, 0.5f, 2 / 3f));
        mSplitAnimators.addAll(createAnimator(1 / 3f, 0.5f, 2 / 3f));
        mSplitAnimators.addAll(createAnimator(1 / 3f, 0.5f, 2 / 3f));

        mSplitStatus = 0;

        ULog.d("RecordMusicFragment", "begin beginFenPinAnimator");
    }

    @SuppressLint("NewApi")
    private void initVideo() {
        
        // Face-beauty levels; smoothing, eye and slim default to 2, cheek and jaw to 0.
        newfuNum = PreferencesUtils.loadPrefInt(getActivity(), "key_nenfu", 2);
        dayanNum = PreferencesUtils.loadPrefInt(getActivity(), "key_dayan", 2);
        shoulianNum = PreferencesUtils.loadPrefInt(getActivity(), "key_shoulian", 2);
        cheekNum = PreferencesUtils.loadPrefInt(getActivity(), "key_cheek", 0);
        jawNum = PreferencesUtils.loadPrefInt(getActivity(), "key_jaw", 0);
        
        container.findViewById(R.id.tip_layout).setVisibility(View.GONE);
        FastImageProcessingView view = (FastImageProcessingView)container.findViewById(R.id.record_video);
        view.setVisibility(View.VISIBLE);
        
        container.findViewById(R.id.record_btn_filter).setVisibility(View.VISIBLE);
        container.findViewById(R.id.record_btn_changeface).setVisibility(View.VISIBLE);
        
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
                
        ULog.d("RecordMusicFragment", "initVideo");
        // filterList doubles as the "pipeline already built" flag; setNullVideo clears it so the
        // next call rebuilds everything.
        if (filterList == null) {
            filterList = FilterUtil.getFilterList(getActivity());
            int filterid = PreferencesUtils.loadPrefInt(getActivity(), "filter_id", 1);
            // Index 0 is never restored from preferences; the stored id must lie in 1..size-1,
            // otherwise no colour filter is applied.
            if (filterid > 0 && filterid < filterList.size() && filterList != null) lastfilter = filterList.get(filterid);
            mPipeline = new FastImageProcessingPipeline();
            view.setPipeline(mPipeline);
            input = new MyCameraPreviewInput(view);
            input.setRecordException(new AudioNodeMic.RecordException() {
                @Override
                public void OnException(AudioNodeMic.RecordErrorException exception) {
                    if(!isFinish)
                    mHandler.sendEmptyMessage(5005);
                }
            });
            // -1 means no saved choice, so the input keeps its default camera.
            int camera_id = PreferencesUtils.loadPrefInt(getActivity(), "camera_id", -1);
            if (camera_id >= 0 && input != null) input.setmCurrentCameraId(camera_id);

            if (mRecordSongStatus == RecordSongStatus.VideoInvite_VideoHe && mSong.fileURL != null) {
                ULog.d("RecordMusicFragment", "initVideo for video");
                File file = new File(mSong.fileURL);
                // The duet split is only built when the song's file is present on disk. Otherwise
                // the camera alone is rendered even in VideoInvite_VideoHe mode.
                if (!TextUtils.isEmpty(mSong.fileURL) && Song.isDownloaded(mSong.uid) && file.exists()) {
                    ULog.d("RecordMusicFragment", "update video input");
                    mVideoInput = new LocalVideoInput(view, getActivity(), Uri.parse(mSong.fileURL));
                    // Starts at an even 0.5 split; the fen-pin sequence animates from there.
                    mSplitFilter = new SplitFilter(0.5f);

                    beginFenPinAnimator();
                } 
            } 

            screen = new ScreenEndpoint(mPipeline);
            mYUVOutput = new YUVOutput(new YUVOutput.YUVOutputCallback() {
                @Override
                public void yuvDataCreated(byte[] yuvdata) {
                    // Frames are always tagged with 0 degrees and a cut of 0. Rotation is already
                    // applied by the crop filter.
                    pushVideoData(yuvdata, IN_VIDEO_WIDTH, IN_VIDEO_HEIGHT, 0, 0, true);
                }
                    
            });
            mYUVOutput.setRenderSize(IN_VIDEO_WIDTH, IN_VIDEO_HEIGHT);
            // Keeps the middle 75% horizontally (0.125..0.875) and the full height. It is then
            // turned by the display orientation in quarter turns, e.g. 270 -> 3.
            cFilter = new CropFilter(0.125f, 0, 0.875f, 1);
            cFilter.rotateClockwise90Degrees(input.getCameraDisplayOrientation(getActivity()) / 90);
            
            mBeautiful = new BeautifulFilter(BeautifulFilter.getBeautiful(newfuNum));
            
            flipFilter = new FlipFilter(0);
            
            // The chain is wired before the root renderers are added and rendering starts, so the
            // first frames already have their targets.
            changeTarget(lastfilter);

            if (mVideoInput != null) mPipeline.addRootRenderer(mVideoInput);
            mPipeline.addRootRenderer(input);
            mPipeline.startRendering();

            container.findViewById(R.id.record_btn_filter).setOnClickListener(this);
            container.findViewById(R.id.record_btn_changeface).setOnClickListener(this);
            
            if (input.isCanSwitchCamera()) {
                container.findViewById(R.id.btn_camera_switch).setVisibility(View.VISIBLE);
                container.findViewById(R.id.btn_camera_switch).setOnClickListener(this);
            }
    
            record_horizontal_scrollview = container.findViewById(R.id.layout_filter);
            record_horizontal_scrollview.setOnClickListener(this);
            
            change_face_parent = container.findViewById(R.id.change_face_parent);
            
            // Without a face package the song is marked as not using one.
            if (((RecordFragmentActivity)getActivity()).zip != null) {
                FaceChange(((RecordFragmentActivity)getActivity()).zip);
            } else {
                mSong.isUseFace = "";
            }
        }
    }

    private void setNullVideo() {
        if (input != null) input.onPause();
        ULog.d("RecordMusicFragment", "input update: setNullVideo");
        filterList = null;
    }

    public void pushVideoData(byte[] data, int width, int height, int degrees, long cut, boolean shouldConvert) {
        // Only a LocalVideoSongStudio receives frames; with any other studio, or none, frames are
        // dropped.
        if (mSongStudio != null && mSongStudio instanceof LocalVideoSongStudio) {
            ((LocalVideoSongStudio)mSongStudio).pushVideoData(data, data.length, width, height, degrees, cut, shouldConvert);
        }
    }

    private void cleanTarget() {
        ULog.d("RecordMusicFragment", "cleanTarget begin: " + cFilter + "; input: " + input + "; flipFilter: " + flipFilter);
        // Does nothing unless the camera, crop and flip renderers all exist, i.e. initVideo has
        // built the chain.
        if (cFilter != null && input != null && flipFilter != null) {
            
            // The preview is hidden before the chain is taken apart.
            container.findViewById(R.id.record_video).setVisibility(View.GONE);

            ULog.d("RecordMusicFragment", "cleanTarget begin");
            // Each target list is emptied under its owner's lock object, the same way addTarget
            // edits it.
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

            if (lastfilter != null && lastfilter.mFilter != null) {
                synchronized (lastfilter.mFilter.getLockObject()) {
                    lastfilter.mFilter.getTargets().clear();
                    // Cleared so a later changeTarget does not touch the destroyed filter.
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
                    mVideoInput.getTargets().clear();
                }

                // mSplitFilter is created together with mVideoInput in initVideo, so it exists
                // whenever mVideoInput does.
                synchronized (mSplitFilter.getLockObject()) {
                    mSplitFilter.clearRegisteredFilterLocations();
                }

                mVideoInput.destroy();
                mSplitFilter.destroy();

            }

            // Destroyed only after every link has been detached.
            input.destroy();
            cFilter.destroy();
            flipFilter.destroy();

            ULog.d("RecordMusicFragment", "cleanTarget end");
        }
        
    }
    
    // Rebuilds the render chain: camera -> beauty -> crop -> filter -> (split with local video) -> screen and YUV output.
    @SuppressWarnings("deprecation")
    private void addTarget(BasicFilter filter) {
        // All target lists are emptied first, so repeated calls rebuild the chain instead of
        // adding duplicate links.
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

            if (mVideoInput != null) {
                synchronized (mVideoInput.getLockObject()) {
                    mVideoInput.getTargets().clear();
                }

                synchronized (mSplitFilter.getLockObject()) {
                    mSplitFilter.clearRegisteredFilterLocations();
                }
                
                // The video is registered with the split filter before the camera path; the camera
                // path is re-registered after it on every rebuild.
                mSplitFilter.registerFilterLocation(mVideoInput);
                mVideoInput.addTarget(mSplitFilter);

                GLTextureOutputRenderer shapeInput = input;
                // With no beauty filter, the camera feeds the crop filter directly.
                if(mBeautiful != null) {
                    shapeInput.addTarget(mBeautiful);
                    mBeautiful.addTarget(cFilter);
                } else {
                    shapeInput.addTarget(cFilter);
                }
                
                // With no colour filter, the crop output goes straight into the split.
                if (filter == null) {
                    mSplitFilter.registerFilterLocation(cFilter);
                    cFilter.addTarget(mSplitFilter);
                } else {
                    cFilter.addTarget(filter);
                    mSplitFilter.registerFilterLocation(filter);
                    filter.addTarget(mSplitFilter);
                }
                mSplitFilter.addTarget(mYUVOutput);
                mSplitFilter.addTarget(screen);
            } else {
                // Without a local video, the last filter in the chain feeds both the screen and
                // the YUV output.
                if (filter == null) {
                    cFilter.addTarget(screen);
                    cFilter.addTarget(mYUVOutput);
                } else {
                    cFilter.addTarget(filter);
                    filter.addTarget(screen);
                    filter.addTarget(mYUVOutput);
                }
                GLTextureOutputRenderer shapeInput = input;
                if(mBeautiful != null) {
                    shapeInput.addTarget(mBeautiful);
                    mBeautiful.addTarget(cFilter);
                } else {
                    shapeInput.addTarget(cFilter);
                }
                
            }
        }
    }

    private void changeTarget(FilterUtil.FilterClass filter) {
        // The old filter's outputs are detached first, so it no longer feeds the screen once the
        // new chain is wired.
        if (lastfilter != null && lastfilter.mFilter != null) {
            synchronized (lastfilter.mFilter.getLockObject()) {
                lastfilter.mFilter.getTargets().clear();
            }
        }

        if (filter != null) {
            addTarget(filter.mFilter);
        } else {
            addTarget(null);
        }
        lastfilter = filter;
    }

    @SuppressWarnings("deprecation")
    public void changeFilter(FilterUtil.FilterClass filter, View v) {
        // Ignores a change that arrives within 100 ms of the last one, or while one is in
        // progress.
        if (!isChanging && System.currentTimeMillis() - changeTime > 100) {
            isChanging = true;
            changeTime = System.currentTimeMillis();
            selectedFilterView((RelativeLayout)v);
            changeTarget(filter);
            isChanging = false;
        }

    }
    
    public void changeFaceShape(ACFaceShapeFilter.FaceShapeType type, int level) {
    }
    
    public void chageFacePosition(ACFaceShapeFilter.FacePositionType type, int progress) {
    }

    public void changeBeautiful(int level) {
        // A level of 0 or below removes the beauty stage. The chain is rebuilt with the current
        // colour filter, and the level is saved under the key initVideo reads.
        if (mLastBeautiful != level) {
            mBeautiful = null;
            if (level > 0) mBeautiful = new BeautifulFilter(BeautifulFilter.getBeautiful(level));
            mLastBeautiful = level;
            changeTarget(lastfilter);
            PreferencesUtils.savePrefInt(getActivity(), "key_nenfu", level);
        }
    }
    
}
