package cn.symetix.gallavia.record;

import gallavia.cn.egl_test.FaceHelperFaceImpl;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.filter.FilterUtil;
import cn.symetix.gallavia.filter.LocalVideoInput;
import cn.symetix.gallavia.filter.SplitFilter;
import cn.symetix.gallavia.imageprocessing.acface.ACFaceShapeFilter;
import cn.symetix.gallavia.imageprocessing.acface.FaceShapeFilter;
import cn.symetix.gallavia.imageprocessing.filter.BeautifulFilter;
import cn.symetix.gallavia.imageprocessing.input.EffectCameraInput;
import cn.symetix.gallavia.utils.VideoUtils;
import com.nineoldandroids.animation.ObjectAnimator;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.lyric.LyricHelper;
import com.garretra.kshare.lyric.LyricManager;
import com.garretra.kshare.lyric.LyricRender;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.KalaOKLyricView;
import com.garretra.kshare.widget.LyricView;
import com.garretra.songstudio.BaseSongStudio;
import com.garretra.songstudio.LocalVideoSongStudio;
import java.util.ArrayList;
import java.util.List;

import project.android.imageprocessing.FastImageProcessingPipeline;
import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.filter.processing.CropFilter;
import project.android.imageprocessing.filter.processing.FlipFilter;
import project.android.imageprocessing.input.GLTextureOutputRenderer;
import project.android.imageprocessing.output.ScreenEndpoint;
import project.android.imageprocessing.output.YUVOutput;

public class RecordMusicFragment extends Fragment implements View.OnClickListener, LyricRender.SeekToCallback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    /**
     * 设置伴奏
     */
    private Song mSong;

    public boolean isAddVideo;

    private ViewGroup container;

    private EffectCameraInput input;
    
    private CropFilter cFilter;

    private FlipFilter flipFilter;

    private BeautifulFilter mBeautiful;
    private ACFaceShapeFilter mFaceShapeFilter;
    private FaceShapeFilter mNomalFaceShapeFilter;
    private FaceHelperFaceImpl mFaceHelperImpl;
    private SplitFilter mSplitFilter;
    private ScreenEndpoint screen;
    private YUVOutput mYUVOutput;

    private LocalVideoInput mVideoInput;
    private FastImageProcessingPipeline mPipeline;
    private boolean switchPress;
    
    private MediaPlayer mediaPlayer;
    long duration;

    private boolean isChanging;
	private long totalTime;
    private LyricRender mLyricView;
    public BaseSongStudio mSongStudio;

    private ArrayList<FilterUtil.FilterClass> filterList;
    private FilterUtil.FilterClass lastfilter;
    public void pushVideoData(byte[] data, int width, int height,
			int rotation, long timestamp, boolean key) {
		// Frames are forwarded only to a LocalVideoSongStudio. With any other studio, or none,
		// they are dropped.
		if(mSongStudio != null && mSongStudio instanceof LocalVideoSongStudio) {
			((LocalVideoSongStudio) mSongStudio).pushVideoData(data, data.length, width, height,
					rotation, timestamp, key);
		}
	}
    public void setSlice(int startLine, int endLine) {
    	if(isAddVideo) return;
    	try {
    		// Slicing needs both line indexes to be 0 or more and a loaded lyric. Otherwise
    		// slicing is turned off and the old start and end times are passed through.
    		if(startLine>=0&&endLine>=0&&LyricManager.getInstance().getCurrentLyric()!=null) {
    				List<LyricHelper.LyricSentence> sl = mLyricView.getAllRealSentences();
    				if(sl!=null) {
    					// If endLine is past the last sentence, nothing changes and the previous
    					// slice stays in force.
    					if(sl.size()<=endLine) {
    						return;
    					}
    					startTime = sl.get(startLine).getTimeStart();
    					//修复和歌词最后一行结束是否为空有关
			    		if(sl.get(endLine).getLastWord() == null){
			    			endTime = sl.get(endLine).getTimeStart();
			    		}else{
			    			endTime = sl.get(endLine).getLastWord().getTimeBegin();
			    		}
			    		
			    		
						// OFFSET_TIME is the lead-in before the first sung line, capped at 6000
						// ms. For a line at 4000 ms the lead-in is 4000 and the slice starts at 0
						// s. For a line at 20000 ms the lead-in is 6000 and the slice starts at
						// 14.0 s.
						KShareApplication.OFFSET_TIME = 6000;
						if(startTime < KShareApplication.OFFSET_TIME) {
							KShareApplication.OFFSET_TIME = startTime;
						} else {
							KShareApplication.OFFSET_TIME = 6000;
						}
						// The lyric seek is 1000 ms but never more than the lead-in. For a line at
						// 400 ms both are 400, so the start delay below is 0.
						mSong.lyricSeekTime = 1000;
						if(mSong.lyricSeekTime > KShareApplication.OFFSET_TIME) {
							mSong.lyricSeekTime = (int) KShareApplication.OFFSET_TIME;
						}
						long offLen;
			    		// The tail after the last chosen line runs to the next line's start, or to
			    		// the song's end for the final line. It is kept within 0..3000 ms. If
			    		// duration is still 0, the final-line gap is negative and becomes 0.
			    		if((endLine+1)<sl.size()) {
			    			offLen = sl.get(endLine+1).getTimeStart()-endTime;
			    		} else {
			    			offLen = duration-endTime;
			    		}
			    		if(offLen>3000) {
			    			offLen = 3000;
			    		}
			    		if(offLen<0) {
			    			offLen = 0;
			    		}
			    		endTime += offLen;
    					// Times are in ms and are turned into seconds here. The end gets a further
    					// 500 ms. For example, endTime 61000 plus a 2000 ms gap gives an end of
    					// 63.5 s.
    					mSongStudio.setSlice(true, (startTime - KShareApplication.OFFSET_TIME) / (float)1000, (endTime+500)/(float)1000);
						ULog.d("endTime", "endTime = " + endTime);
			    		// This delay is the lead-in minus the lyric seek. With 6000 and 1000 the
			    		// delay is 5000 ms.
			    		mSongStudio.setStartDelay(KShareApplication.OFFSET_TIME - mSong.lyricSeekTime);
			    		if(mLyricView instanceof KalaOKLyricView) {
			    			((KalaOKLyricView)mLyricView).resetLyci(startLine, endLine);
			    		} else {
			    			((LyricView)mLyricView).resetLyci(startLine, endLine);
			    		}
    				}
    		} else {
    			mSongStudio.setSlice(false, startTime, endTime);
    		}
    	} catch(Exception e) {
    		
    	}
    }

    private void cleanTarget() {
        ULog.d("RecordMusicFragment", "cleanTarget begin: " + cFilter
                + "; input: " + input
                + "; flipFilter: " + flipFilter);
        // Teardown needs all three core renderers. If any of them is null, nothing is released and
        // the view stays visible.
        if (cFilter == null
                || input == null
                || flipFilter == null) {
            return;
        }
        container.findViewById(R.id.record_video).setVisibility(View.GONE);
        ULog.d("RecordMusicFragment", "cleanTarget begin");
        // Every renderer's targets are cleared under that renderer's lock before any destroy call
        // below. That way no renderer still lists a target when that target is destroyed.
        synchronized (input.getLockObject()){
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
            synchronized (mBeautiful){
                mBeautiful.getTargets().clear();
            }
        }
        if (mFaceShapeFilter != null) {
            synchronized (mFaceShapeFilter){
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

        if (null != mVideoInput) {
            synchronized (mVideoInput.getLockObject()) {
                mVideoInput.getTargets().clear();
            }
            // mSplitFilter is used without a null check. It must exist whenever mVideoInput does.
            synchronized (mSplitFilter.getLockObject()) {
                mSplitFilter.clearRegisteredFilterLocations();
            }
            mVideoInput.destroy();
            mSplitFilter.destroy();
        }

        if (input != null) {
            input.destroy();
        }
        if (cFilter != null) {
            cFilter.destroy();
        }
        if (flipFilter != null) {
            flipFilter.destroy();
        }
        if (mBeautiful != null) {
            mBeautiful.destroy();
        }
        if (mFaceShapeFilter != null) {
            mFaceShapeFilter.destroy();
        }
        ULog.d("RecordMusicFragment", "cleanTarget end");
    }
    
    
    /**
     * This rebuilds the whole graph from scratch, so it can be called again after any setting
     * changes. Once input is set, cFilter and flipFilter must be non-null too.
     */
    private void addTarget(BasicFilter filter) {
        if (input == null) {
            return;
        }

        synchronized (input.getLockObject()){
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
            synchronized (mBeautiful){
                mBeautiful.getTargets().clear();
            }
        }
        if (mFaceShapeFilter != null) {
            synchronized (mFaceShapeFilter){
                mFaceShapeFilter.getTargets().clear();
            }
        }

        // When there is a local video, the split filter merges it with the camera chain. Sources
        // are registered in the order video first, then camera output. The split filter feeds both
        // the encoder output and the screen.
        if (null != mVideoInput) {
            synchronized (mVideoInput.getLockObject()) {
                mVideoInput.getTargets().clear();
            }
            synchronized (mSplitFilter.getLockObject()) {
                mSplitFilter.clearRegisteredFilterLocations();
            }
            mSplitFilter.registerFilterLocation(mVideoInput);
            mVideoInput.addTarget(mSplitFilter);

            input.setFaceEff(VideoUtils.canUseFace());
            GLTextureOutputRenderer chainInput = input;
            if (VideoUtils.canUseFace()) {
            	// The normal face shape filter is used only when mUseFaceShape is false. If that
            	// filter is null, the chain falls back to the AC face shape filter when one
            	// exists.
            	if (!mUseFaceShape && null != mNomalFaceShapeFilter) {
                    input.addTarget(mNomalFaceShapeFilter);
                    chainInput = mNomalFaceShapeFilter;
                } else if (null != mFaceShapeFilter) {
                    input.addTarget(mFaceShapeFilter);
                    chainInput = mFaceShapeFilter;
                }
            }
            if (mBeautiful != null) {
                chainInput.addTarget(mBeautiful);
                mBeautiful.addTarget(cFilter);
            } else {
                chainInput.addTarget(cFilter);
            }

            // When no effect filter is given, the crop filter feeds the outputs directly.
            if (null == filter) {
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
            if (filter == null) {
                cFilter.addTarget(screen);
                cFilter.addTarget(mYUVOutput);
            } else {
                cFilter.addTarget(filter);
                filter.addTarget(screen);
                filter.addTarget(mYUVOutput);
            }

            input.setFaceEff(VideoUtils.canUseFace());
            GLTextureOutputRenderer chainInput = input;
            if (VideoUtils.canUseFace()) {
            	if (!mUseFaceShape && null != mNomalFaceShapeFilter) {
                    input.addTarget(mNomalFaceShapeFilter);
                    chainInput = mNomalFaceShapeFilter;
                } else if (null != mFaceShapeFilter) {
                    input.addTarget(mFaceShapeFilter);
                    chainInput = mFaceShapeFilter;
                }
            }
            if (mBeautiful != null) {
                chainInput.addTarget(mBeautiful);
                mBeautiful.addTarget(cFilter);
            } else {
                chainInput.addTarget(cFilter);
            }
        }
    }
    
    private void changeTarget(FilterUtil.FilterClass filter) {
        // The previous effect filter is detached first so it stops feeding the old outputs before
        // the graph is rebuilt.
        if (lastfilter != null && lastfilter.mFilter != null) {
            synchronized (lastfilter.mFilter.getLockObject()) {
                lastfilter.mFilter.getTargets().clear();
            }
        }
        if(VideoUtils.isUseNewFaceU()) {
        	if(mFaceHelperImpl!=null) {
        		mFaceHelperImpl.changeTarget(filter);
        	}
        } else {
        	if (filter != null) {
        		addTarget(filter.mFilter);
        	} else {
        		addTarget(null);
        	}
        }
        // Only filters from filterList have their index saved. A null filter, or one not in the
        // list, leaves the saved id unchanged.
        if(filterList.indexOf(filter)>=0) {
        	PreferencesUtils.savePrefInt(getActivity(), "filter_id", filterList.indexOf(filter));
        }
        lastfilter = filter;
    }
    
    public void changeFilter(FilterUtil.FilterClass filter, View v) {
        if (isChanging) {
            return;
        }
        // Calls are dropped while a change is running, or within 100 ms of the last one.
        // changeTime starts at 0, so the first call always passes.
        if (System.currentTimeMillis()-changeTime<=100) {
            return;
        }
    	isChanging = true;
    	changeTime = System.currentTimeMillis();
    	selectedFilterView((RelativeLayout) v);
        changeTarget(filter);
    	isChanging = false;
    }
    
    private int mLastBeautiful;
    public void changeBeautiful(int beaultifu) {
        // mLastBeautiful starts at 0, so an initial request for level 0 is ignored.
        if (mLastBeautiful == beaultifu) {
            return;
        }
        mLastBeautiful = beaultifu;
        if(VideoUtils.isUseNewFaceU()) {
        	if(mFaceHelperImpl!=null) {
        		mFaceHelperImpl.changeSoft(beaultifu);
        	}
        } else {
        	// A new filter at the new level is made, then the graph is rebuilt so the new filter
        	// replaces the old one in the chain.
        	mBeautiful = null;
        	mBeautiful = new BeautifulFilter(BeautifulFilter.getBeautiful(beaultifu));
        	changeTarget(lastfilter);
        }
        PreferencesUtils.savePrefInt(getActivity(), "key_nenfu", beaultifu);
    }
    private long changeTime;
    private boolean mUseFaceShape;
    public void changeFaceShape(ACFaceShapeFilter.FaceShapeType type, int value) {
        if (null != mFaceShapeFilter) {
            mFaceShapeFilter.setFaceShape(type, value);
        }
        // Only a positive value turns face effects on and rebuilds the graph. A value of 0 or less
        // just updates the filter.
        if(value>0) {
        	VideoUtils.setCanUseFace(true);
        	changeTarget(lastfilter);
        }
    }
    
    public void chageFacePosition(ACFaceShapeFilter.FacePositionType type, int value) {
    	if(null != mFaceShapeFilter) {
    		mFaceShapeFilter.setFacePosition(type, value);
    	}
    	// Any position change turns face effects on and rebuilds the graph.
    	VideoUtils.setCanUseFace(true);
    	changeTarget(lastfilter);
    }
    
    public void switchCamera() {
        // switchPress blocks re-entry while a switch runs. It is cleared even when the switch
        // throws, because the exception is swallowed.
        if (!switchPress) {
            switchPress = true;
            boolean useNewFaceU = VideoUtils.isUseNewFaceU();
            try {
            	if(useNewFaceU) {
            		if(mFaceHelperImpl!=null) {
            			mFaceHelperImpl.switchCamera();
            			PreferencesUtils.savePrefInt(getActivity(), "camera_id", mFaceHelperImpl.getmCurrentCameraId());
            		}
            	} else {
            		if (input != null) {
                        input.switchCamera();
                        // 重新设置原始旋转角度
                        cFilter.resetCurRotation();
                        changeTarget(lastfilter);
                        PreferencesUtils.savePrefInt(getActivity(), "camera_id", input.getmCurrentCameraId());
            		}            	
            	}
            } catch (Exception e) {
            }
            switchPress = false;
        }
    }

    private void initTotalTime() {
		// This player is used only to read the track length. totalTime and duration stay 0 until
		// onPrepared runs, then the player is released.
		mediaPlayer = new MediaPlayer();
		try {
		    mediaPlayer.setDataSource(mSong.fileURL);
		    mediaPlayer.prepare();
		} catch (Exception e) {
		    e.printStackTrace();
		}
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
		    @Override
		    public void onPrepared(MediaPlayer p) {
		    	totalTime = duration = p.getDuration();
		        ULog.d("RecordMusicFragment", "totaltime onPrepared: " + totalTime);
		        try {
		        	mediaPlayer.release();
		        } catch(Exception e) {
		        	
		        }
		        mediaPlayer = null;
		    }
		});
    }
    
    private long startRecordTime = 0l;
    private ImageView countDownView;
	protected boolean isVisible;
	private boolean countDowning;
    private void timerBeginRecord(final boolean resume,final int countFrom){
		// Any previous countdown animation is stopped before a new one starts.
		cleanAnimator(true);
    	countDowning = true;
		countDownView.setVisibility(View.VISIBLE);
		ObjectAnimator.ofFloat(countDownView, "alpha", new float[]{0.9f,1f,0f}).setDuration(500).start();
		ObjectAnimator.ofFloat(countDownView, "scaleX", new float[]{1f,1.2f,0f}).setDuration(500).start();
		ObjectAnimator.ofFloat(countDownView, "scaleY", new float[]{1f,1.2f,0f}).setDuration(500).start();
		// Only 5 shows the five image first. Every other value shows three but still counts down
		// from countFrom.
		if(countFrom==5){
			countDownView.setImageResource(R.drawable.bg_record_five);
		}else{
			countDownView.setImageResource(R.drawable.bg_record_three);
		}
    	// The countdown ticks once a second. From 3, it shows 2 at 1 s and 1 at 2 s, then starts
    	// at 3 s.
    	mHandler.postDelayed(new Runnable() {
    		private int time = countFrom;
			
			@Override
			public void run() {
				time--;
				if(time==4){
					countDownView.setImageResource(R.drawable.bg_record_four);
					mHandler.postDelayed(this, 1000);
				}else if(time==3){
					countDownView.setImageResource(R.drawable.bg_record_three);
					mHandler.postDelayed(this, 1000);
				}else if(time==2){
					countDownView.setImageResource(R.drawable.bg_record_two);
					mHandler.postDelayed(this, 1000);
				}else if(time==1){
					countDownView.setImageResource(R.drawable.bg_record_one);
					mHandler.postDelayed(this, 1000);
				}else{
					// countDowning is cleared before the early returns, so a countdown that ends
					// while the fragment is gone or hidden still counts as finished.
					countDowning = false;
					if(getActivity()==null||getActivity().isFinishing()) {
						return;
					}
					countDownView.setVisibility(View.GONE);
					mHandler.removeCallbacks(this);
					if(!isVisible){
						return;
					}
					if(resume){
						resumeSongStudio();
						resumeRecordUI();
						
					}else{
						// A new take records its start time and applies the lyric slice before
						// recording begins. Resuming keeps the slice already set.
						startRecordTime = System.currentTimeMillis();

						setSlice(startLine, endLine);
						callreRecord();
					}
				}
				ObjectAnimator.ofFloat(countDownView, "alpha", new float[]{0.9f,1f,0f}).setDuration(500).start();
				ObjectAnimator.ofFloat(countDownView, "scaleX", new float[]{1f,1.2f,0f}).setDuration(500).start();
				ObjectAnimator.ofFloat(countDownView, "scaleY", new float[]{1f,1.2f,0f}).setDuration(500).start();
			}
		}, 1000);

    }

	public int endLine;
	private int i;
	private Handler mHandler;
	private View selectedFilterView;
	public int startLine;
	public long startTime;
	public long endTime;

}
