package cn.symetix.gallavia.record.realtime;

import gallavia.cn.egl_test.FaceHelperFaceImpl;
import gallavia.cn.egl_test.GlVideoInput;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.imageprocessing.input.EffectCameraInput;
import cn.symetix.gallavia.mv.MVDownloadUtils;
import cn.symetix.gallavia.record.BaseRecordFragment;
import cn.symetix.gallavia.record.RecordFragmentActivity;
import cn.symetix.gallavia.record.RecordParams;
import cn.symetix.gallavia.record.VolumeChangeObserver;
import cn.symetix.gallavia.record.mixvideo.MixVideoTouchView;
import cn.symetix.gallavia.record.mixvideo.MixVideoTypeView;
import cn.symetix.gallavia.serverlog.SongLog;
import cn.symetix.gallavia.ui.ChangeFaceView;
import cn.symetix.gallavia.umeng.RecordRecoder;
import cn.symetix.gallavia.utils.RecordSongStatisticUtil;
import cn.symetix.gallavia.utils.VideoUtils;
import cn.symetix.gallavia.widget.GLScoreView;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.lyric.LyricController;
import com.garretra.kshare.lyric.LyricManager;
import com.garretra.kshare.lyric.LyricRender;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.TimeEvent;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.TongingPopupWindow;
import com.umeng.analytics.MobclickAgent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

public class RecordMusicFragment extends BaseRecordFragment implements
        View.OnClickListener, LyricRender.SeekToCallback, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        TongingPopupWindow.ICallBack, RecordSongStatisticUtil.ICallBack {

    private boolean hasInitVideo = false;
    private boolean hasInitVideoConfig = false;

    private MixVideoTypeView mixVideoTypeView;
    public MixVideoTouchView mMixVideoTouchView;

    public View record_ing_bottom;

    private EffectCameraInput input;
    private GlVideoInput glVideoInput;
    private View record_btn_voice_video;
    private View record_btn_hechang;
    private boolean init_is_invite = false;
    private boolean init_is_hechang = false;

    private VolumeChangeObserver volumeChangeObserver;

    private TongingPopupWindow tongingPopupWindow;

    private View record_horizontal_scrollview;
    private LyricRender mLyricView;
    public GLScoreView mScoreView;
    private ViewGroup change_face_parent;
    private ChangeFaceView mChangeFaceView;

    private CheckSong mCheckSong;

    private FaceHelperFaceImpl mFaceHelperImpl;

    private long totalTime;
    public boolean isReRecord;
    boolean isStarted;
    private Handler mHandler;
    public boolean isFinish;
    boolean isSeeking;
    int seekCount;
    private boolean isJumpHead;
    boolean isCanSeek;

    @Override
    public void onDestroyView() {
        ULog.d("RecordMusicFragment", "onDestroyView");
        if(mSongStudio != null) {
        	// Read before mSongStudio is cleared, because the "jiege" statistic below still needs
        	// it.
        	boolean isSliceMedia = mSongStudio.isSlice();
        	ULog.d("RecordMusicFragment", "studio 001 onDestroyView");
        	// Video sessions stop through stopLocal(false); audio sessions stop the third echo
        	// before the main stop.
        	if(mRecordSongStatus.isVideo()) {
        		mSongStudio.stopLocal(false);
        	} else {
        		mSongStudio.stopThirdEcho();
        		mSongStudio.stop();
        	}
        	ULog.d("RecordMusicFragment", "studio 002 onDestroyView");
        	// Waits for deletion and leaves status polling before the reference is dropped, so
        	// nothing keeps running on a studio that is no longer reachable.
        	mSongStudio.waitDelete();
        	ULog.d("RecordMusicFragment", "studio 003 onDestroyView");
        	mSongStudio.exitPollStatus();
        	ULog.d("RecordMusicFragment", "studio 004 onDestroyView");
            mSongStudio = null;
            ULog.d("RecordMusicFragment", "studio end onDestroyView");
            Map<String, String> studioMap = new HashMap<String, String>();
            studioMap.put("type", "opensl");
            if(mRecordSongStatus.isVideo()) {
            	studioMap.put("media", "video");
            } else {
            	studioMap.put("media", "audio");
            }
            if(mRecordSongStatus.isHechang()) {
            	studioMap.put("rtype", "hechang");
            } else if(mRecordSongStatus.isInvite()) {
            	studioMap.put("rtype", "invite");
            } else {
            	studioMap.put("rtype", "normal");
            }
            studioMap.put("jiege", "" + isSliceMedia);
            MobclickAgent.onEvent(KShareApplication.getInstance(),
            		"recordtype", studioMap);
            
            Map<String, String> openslMap = new HashMap<String, String>();
            openslMap.put("echo", "" + RecordParams.getInstance().isSupportEcho() + "_" + RecordParams.getInstance().isUserSetEcho());
            openslMap.put("os", "" + android.os.Build.VERSION.SDK_INT);
            // Reports "use_<jumpHead>_<count>" only if at least one seek happened, otherwise "no".
            if(seekCount > 0) {
            	openslMap.put("seek", ("use_" + isJumpHead + "_" + seekCount));
            } else {
            	openslMap.put("seek", "no");
            }
            MobclickAgent.onEvent(KShareApplication.getInstance(),
            		"opensltype", openslMap);
            
            ULog.d("RecordMusicFragment", "testrecord: " + studioMap);
            ULog.d("RecordMusicFragment", "testopensl: " + openslMap);
        }
        if (Song.isDownLoading(mSong.uid)) {
            mSong.pauseLoad();
        }

        // A pending song check is cancelled only when the song being recorded is not a HeSheng
        // one.
        if (mCheckSong != null && mCheckSong.getRecordSong() != null
                && !mCheckSong.getRecordSong().isHeSheng) {
            mCheckSong.cancel();
        }
        ULog.d("RecordMusicFragment", "onDestroyView 001");
        if(glVideoInput != null) {
        	glVideoInput.destroy();
        }
        if(mFaceHelperImpl != null) {
        	ULog.d("RecordMusicFragment", "remove faceu");
        	mFaceHelperImpl.releaseCamera();
        	mFaceHelperImpl.memoryClean();
        	mFaceHelperImpl = null;
        }
        // The last media type is remembered only for a first recording that is neither an invite
        // video nor an added video.
        if(!isReRecord && (!mSong.is_invite || mSong.getMediaType() != WeiBo.MediaType.Video) && !isAddVideo) {
        	String record_type;
        	// A selected voice/video button means audio ("a"); selectedVideo() clears it when
        	// switching to video ("v").
        	if(record_btn_voice_video.isSelected()) {
        		record_type = "a";
        	} else {
        		record_type = "v";
        	}
        	getContext()
        			.getSharedPreferences("temp", Context.MODE_PRIVATE).edit().putString("lastMediaType", record_type).commit();
        	ULog.d("RecordMusicFragment", "lastMediaType: " + record_type);
        }

        // Set before the handler messages are cleared.
        isFinish = true;
        ULog.d("RecordMusicFragment", "input update onDestroyView " + input);
        stopBackHander();
        cleanTarget();
        mHandler.removeMessages(1001);
        mHandler.removeMessages(4002);
        mHandler.removeMessages(3009);
        mHandler.removeMessages(3006);
        mHandler.removeMessages(3008);
        mHandler.removeMessages(5002);
        mHandler.removeMessages(5003);
        mHandler.removeMessages(5004);
        mHandler.removeMessages(5005);
        mHandler.removeMessages(4003);
        mHandler.removeMessages(6001);
        mHandler.removeMessages(6002);
        mHandler.removeMessages(6005);
        mHandler.removeMessages(6006);
        mHandler.removeMessages(6007);
        mHandler.removeMessages(6011);
        mHandler.removeMessages(6009);

        // Clears every remaining message and callback, including any not listed above.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        LyricManager.getInstance().cleanListener();
        if (volumeChangeObserver != null) {
            volumeChangeObserver.unregisterVolumeReceiver();
            volumeChangeObserver = null;
        }
        ULog.d("RecordMusicFragment", "onDestroyView end");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mScoreView != null) {
            mScoreView.onDestroy();
        }
        mScoreView = null;
        if (mLyricView != null) {
            // Detaches the lyric view from the callback and from the shared controller so the
            // singleton holds no reference to it.
            mLyricView.setSeekToCallback(null);
            LyricController.getInstance().removeRender(mLyricView);
        }
        ULog.d("RecordMusicFragment", "onDestroy");
        hasInitVideo = false;
        hasInitVideoConfig = false;
        if (tongingPopupWindow != null) {
			tongingPopupWindow.destroy();
			tongingPopupWindow = null;
		}
        if (mChangeFaceView != null) {
            mChangeFaceView.clean();
        }
        if (mixVideoTypeView != null) {
			mixVideoTypeView.clean();
		}
        if (mSongStudio != null) {
        	 ULog.d("RecordMusicFragment", "onDestroy 001");
        	 ULog.d("RecordMusicFragment", "onDestroy 002");
            mSongStudio = null;
        }

        if (mSong != null) {
            // Restores the invite and chorus flags captured at setup, since startBtnClick()
            // overwrites is_hechang from the button state.
            mSong.is_invite = init_is_invite;
            mSong.is_hechang = init_is_hechang;
            // The listener is cleared before cancel() so that no callback reaches this fragment
            // after it has been destroyed.
            mSong.setListener(null);
            mSong.cancel();
            mSong = null;
        }
    }

	@Override
	public void seekTo(long position) {
		dismissJumpFooter();
		checkSkipFooter();
        if (mSongStudio == null) {
            return;
        }
        if (false == isCanSeek)
            return;

        mScoreView.seekTo(position);
        // Seeking only acts in studio states 3 and 4; in any other state only the footer calls
        // above take effect.
        if(mSongStudio.status == 3 || mSongStudio.status == 4) {
        	jumpHeader(false);
        	// Counted before the isSeeking guard, so a seek dropped while another is running still
        	// counts toward the "seek" statistic sent on destroy.
        	seekCount ++;
            // Guards the pause, seek and resume sequence so that overlapping seek callbacks cannot
            // interleave.
            if(!isSeeking) {
            	isSeeking = true;
            	mSongStudio.pause();
                if (mSong.isHeSheng) {
                    ULog.d("RecordMusicFragment",
                            "seekToTime: position before: " + position
                                    + "----mSong.cut_start_time:" + mSong.cut_start_time);
                    // Chorus recordings start at cut_start_time, so the studio expects time
                    // relative to that cut, e.g. 65000 - 20000 gives 45000, which is 45.0 s. The
                    // score view above still gets the unshifted position.
                    position -= mSong.cut_start_time;

                    ULog.d("RecordMusicFragment", "seekToTime: position after: " + position);
                }
                
                double time = ajustTime(position);
                mSongStudio.seekToTime(time, -1L);
                
                ULog.d("RecordMusicFragment",
                        "seekToTime: time: " + time + "; position: " + position
                                + "; totalTime:" + totalTime);
    		
            	mSongStudio.resume();
            	isSeeking = false;
            }
            playLyric();
            resumeRecordUI();
        }
	}
	
	/**
	 * Converts milliseconds to seconds rounded half-up to three decimals, e.g. 83250 gives 83.25
	 * and 1234 gives 1.234. The division is done in float before rounding.
	 */
	private double ajustTime(long t) {
		BigDecimal bd = new BigDecimal(t/1000.0f);
		bd = bd.setScale(3, RoundingMode.HALF_UP);
		return bd.doubleValue();
	}
	
	@Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        KShareUtil.showToast(getActivity(), "play error");
        // Returning false makes MediaPlayer call onCompletion after the error.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback starts as soon as preparation finishes.
        mp.start();
    }

	private void recordViewOnClick() {
		showVideoSettingBar();
		// Each open panel is closed, and the recording bottom bar reappears only when the start
		// bottom bar is already gone.
		if (record_horizontal_scrollview != null && record_horizontal_scrollview.getVisibility() == View.VISIBLE) {
			record_horizontal_scrollview.setVisibility(View.GONE);
			if (container.findViewById(R.id.record_start_bottom).getVisibility() == View.GONE) {
				record_ing_bottom.setVisibility(View.VISIBLE);
			}
		}
		if (change_face_parent != null && change_face_parent.getVisibility() == View.VISIBLE) {
			change_face_parent.setVisibility(View.GONE);
			if (container.findViewById(R.id.record_start_bottom).getVisibility() == View.GONE) {
				record_ing_bottom.setVisibility(View.VISIBLE);
			}
		}
		if (tongingPopupWindow != null) {
			tongingPopupWindow.dismissAudioProcess();
		}
	}
	
	/**
     * voice or video btn status
     * 
     * @param isVoice
     *            true voice
     */
	private void updateVoiceOrVideoStatus(boolean isVoice) {
        // Child 0 is the voice option and child 2 the video option. The chosen one is fully opaque
        // and selected; the other is dimmed to half alpha.
        if(isVoice) {
        	((ViewGroup)record_btn_voice_video.getParent()).getChildAt(0).setAlpha(1.0f);
        	((ViewGroup)record_btn_voice_video.getParent()).getChildAt(2).setAlpha(0.5f);
        	((ViewGroup)record_btn_voice_video.getParent()).getChildAt(0).setSelected(true);
        	((ViewGroup)record_btn_voice_video.getParent()).getChildAt(2).setSelected(false);
        } else {
        	((ViewGroup)record_btn_voice_video.getParent()).getChildAt(0).setAlpha(0.5f);
        	((ViewGroup)record_btn_voice_video.getParent()).getChildAt(2).setAlpha(1.0f);
        	((ViewGroup)record_btn_voice_video.getParent()).getChildAt(0).setSelected(false);
        	((ViewGroup)record_btn_voice_video.getParent()).getChildAt(2).setSelected(true);
        }
    }

	private void selectedVideo() {
		RecordRecoder.on_record_mediatype(getContext(), true);
		// Only these three audio states have a video counterpart. Any other state shows a toast
		// and returns with the UI left unchanged.
		if (mRecordSongStatus == RecordSongStatus.AudioOne_AudioOne) {
			mRecordSongStatus = RecordSongStatus.AudioOne_VideoOne;
		} else if (mRecordSongStatus == RecordSongStatus.AudioOne_AudioInvite) {
			mRecordSongStatus = RecordSongStatus.AudioOne_VideoInvite;
		} else if (mRecordSongStatus == RecordSongStatus.VideoInvite_AudioHe) {
			mRecordSongStatus = RecordSongStatus.VideoInvite_VideoHe;
		} else {
			ToastUtils.show(getActivity(), R.string.record_song_type_toast);
			return;
		}
		record_btn_voice_video.setSelected(false);
		updateVoiceOrVideoStatus(false);
		initVideo();
		View tipLayout = container.findViewById(R.id.tip_layout);
		tipLayout.setVisibility(View.GONE);

		// The video type picker and the touch view are shown only for invites or for a chorus with
		// added video; otherwise both picker layouts stay invisible but keep their space.
		if (mSong.is_invite || (mSong.is_hechang && isAddVideo)) {
			if (VideoUtils.isUseNewFaceU()) {
                container.findViewById(R.id.record_start_new_video_type_layout).setVisibility(View.VISIBLE);
            } else {
                container.findViewById(R.id.record_start_video_type).setVisibility(View.VISIBLE);
            }
            mMixVideoTouchView.setVisibility(View.VISIBLE);
		} else {
            container.findViewById(R.id.record_start_video_type).setVisibility(View.INVISIBLE);
			container.findViewById(R.id.record_start_new_video_type_layout).setVisibility(View.INVISIBLE);
		}
		container.findViewById(R.id.btn_camera_switch).setVisibility(View.VISIBLE);
	}

    
    private void startBtnClick() {
		MVDownloadUtils.startDownloadMVFontAndGuideVideo();
		RecordFragmentActivity.addTimeEvent(getActivity(), new TimeEvent("si_init", "begin", "begin"));
		initRecordingView(container);
		// The chorus flag on the song follows the button at the moment recording starts.
		if (record_btn_hechang.isSelected()) {
			mSong.is_hechang = true;
		} else {
			mSong.is_hechang = false;
		}
		
		// The jiege button is hidden for invite and chorus recordings.
		if(mSong.is_invite || mSong.is_hechang) {
			container.findViewById(R.id.record_btn_jiege).setVisibility(View.GONE);
		}

		isStarted = true;
		RecordRecoder.on_record_start(getContext());
		SongLog.on_record_start(mSong.bzid);
	}
	

}
