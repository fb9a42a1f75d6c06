package cn.symetix.gallavia.record.realtime;

import gallavia.cn.egl_test.GlVideoInput;
import android.app.Activity;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import cn.symetix.gallavia.imageprocessing.input.EffectCameraInput;
import cn.symetix.gallavia.record.BaseRecordFragment;
import cn.symetix.gallavia.record.RecordFragmentActivity;
import cn.symetix.gallavia.record.RecordParams;
import cn.symetix.gallavia.record.VolumeChangeObserver;
import cn.symetix.gallavia.record.mixvideo.MixVideoTouchView;
import cn.symetix.gallavia.record.mixvideo.MixVideoTransform;
import cn.symetix.gallavia.record.mixvideo.MixVideoTypeView;
import cn.symetix.gallavia.record.video.DYAndFaceURecorder;
import cn.symetix.gallavia.room.agora.ui.PlayerImageView;
import cn.symetix.gallavia.room.fullshow.FullShowLiveRoomFragment;
import cn.symetix.gallavia.utils.CameraUtil;
import cn.symetix.gallavia.utils.RecordSongStatisticUtil;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;
import cn.symetix.gallavia.widget.GLScoreView;
import cn.symetix.gallavia.widget.GLScoreView2;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.lyric.LyricController;
import com.garretra.kshare.lyric.LyricManager;
import com.garretra.kshare.lyric.LyricRender;
import com.garretra.kshare.object.ReplaceSeg;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.TongingPopupWindow;
import com.umeng.analytics.MobclickAgent;
import java.math.BigDecimal;
import java.util.HashMap;
import org.json.JSONObject;

public class RecordMusicFragment2 extends BaseRecordFragment implements View.OnClickListener,
		LyricRender.SeekToCallback, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,GLScoreView2.VisiableListener,
        TongingPopupWindow.ICallBack, GLScoreView.SoundListener, GLScoreView.ScoreListener, RecordSongStatisticUtil.ICallBack{

	public LyricRender mLyricView;// 歌词
	public GLScoreView2 mScoreView;

	public ViewGroup change_face_parent;
	public View record_btn_voice_video;// 语音视频切换

	public View record_txt_audio;
	public View record_txt_video;

	public View record_ing_bottom;
	private int showNum;
	View record_start_bottom;

	public boolean video_11;

	protected boolean is_shichang;
	protected boolean is_hepai;

    public long startTime;
    public long endTime;
    public int startLine;
    public int endLine;

	public ReplaceSeg replace_seg;

	public Song mReRecordSong;
	public boolean isReRecord;
    public PlayerImageView theme_video_view;

	private final Handler mHandler;
	private Runnable mUpdateTimeTask;
	private Runnable mUpdateAnimatorTask;

	protected long totalTime;

	public boolean isFinish;
	private Handler mBackHander;

	private boolean show;

	private boolean init_is_hechang;
	private boolean init_is_invite;

    public MixVideoTouchView record_mixvideo_touchview;
    private MixVideoTypeView mixVideoTypeView;
    private EffectCameraInput input;
    private MixVideoTransform mixVideoTransform;
    private boolean hasInitVideo;
    protected boolean hasInitVideoConfig;
    protected boolean isVisible;
    private CheckSong mCheckSong;

	protected GlVideoInput glVideoInput;

	protected DYAndFaceURecorder rec_dy;
	private View record_horizontal_scrollview;

	private View record_btn_hechang;
	private View record_btn_bigmv;

	protected boolean restore_video;
	boolean isSeeking;
	int seekCount;
	private boolean isJumpHead;
	boolean isCanSeek;
	private int i;
	protected VolumeChangeObserver volumeChangeObserver;//获取声音大小的广播

	private TongingPopupWindow tongingPopupWindow;

	/**
	 * True in video mode, for a video replace segment recorded as video, or for a video He Sheng
	 * song with no theme template id.
	 */
	private boolean isGotoRecordVideoMakeFragment(){
		ULog.d("RecordMusicFragment","isVideo："+mSong.getMediaType().isVideo());
		return isVideo()
				|| (replace_seg != null && mSong.getMediaType().isVideo() && mRecordSongStatus.isVideo()
				|| (TextUtils.isEmpty(mSong.theme_template_id)&& mSong.getMediaType().isVideo() && mSong.isHeSheng));
	}

	/**
	 * Does nothing for is_hepai, and ignores empty or unparseable JSON without reporting it. The
	 * transform is created once and reused on later calls.
	 */
	private void mixVideoChange(String data) {
		if (is_hepai) {
			return;
		}
		if (TextUtils.isEmpty(data))
			return;

		JSONObject json = null;
		try {
			json = new JSONObject(data);
		} catch (Exception e) {
			return;
		}
		if (mixVideoTransform == null) {
			mixVideoTransform = new MixVideoTransform();
		}

        mixVideoTransform.parseFromJson(json);
        // The touch view is shown even when there is no GL input, but frames are only set when one
        // exists.
        record_mixvideo_touchview.setVisibility(View.VISIBLE);
        if (glVideoInput != null) {
            record_mixvideo_touchview.setFrames(mixVideoTransform.getAllFrames());
            // Enabling frames and invalidating are posted to the UI thread, while setFrames runs
            // on the caller's thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    record_mixvideo_touchview.enableShowFrames(true);
                    record_mixvideo_touchview.invalidate();
                }
            });
        }
	}

	/**
	 * Every call is counted in showNum, but only the first call shows the dialog, because nothing
	 * here sets show back to false.
	 */
	public void showException(final Activity activity, final int exception){

        showNum++;
        if(!show){
            show = true;
            CameraUtil.showException(getActivity(), exception, true);
        }
	}

	@Override
	public void onInflate(Activity activity, AttributeSet attrs,
			Bundle savedInstanceState) {
		super.onInflate(activity, attrs, savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * Without a replace_seg the segment bounds keep their current values, which are 0 by default.
	 */
	public void initSeg() {
		if (replace_seg != null) {
			startLine = replace_seg.beginLine;
			endLine = replace_seg.endLine;
			startTime = replace_seg.startTime;
			endTime = replace_seg.endTime;
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        Activity activity = getActivity();
        if(activity instanceof  RecordFragmentActivity){
            RecordFragmentActivity recordFragmentActivity = (RecordFragmentActivity) activity;
            this.is_shichang = recordFragmentActivity.is_shichang;
        }

        // The intent extra is used only if replace_seg was not already assigned. initSeg must run
        // after this line to pick it up.
        if (replace_seg == null) {
            replace_seg = (ReplaceSeg) getActivity().getIntent().getSerializableExtra("replace_seg");
        }

        initSeg();

        if (mSong != null && !isReRecord) {
			mSong.setAspectIfNeeded();
		}

        // 从上次bundle获取数据
        if (savedInstanceState != null) {
            mSong = (Song) savedInstanceState.getSerializable("song");
            ULog.d("RecordMusicFragment", "!!!mSong=" + mSong);
            if (savedInstanceState.containsKey("resong")) {
                mReRecordSong = (Song) savedInstanceState
                        .getSerializable("resong");
            }

            isReRecord = savedInstanceState.getBoolean("isReRecord", false);
        }

        // Drops any earlier observer first, so only one volume receiver stays registered.
        if(volumeChangeObserver!= null){
            volumeChangeObserver.unregisterVolumeReceiver();
            volumeChangeObserver = null;
        }

        volumeChangeObserver = new VolumeChangeObserver(getContext());
        volumeChangeObserver.setOnVolumeChangeListener(new VolumeChangeObserver.OnVolumeChangeListener() {
            @Override
            public void onVolumeChange(int volume) {
                ULog.d("RecordMusicFragment","onVolumeChange: " + volume);
                if(tongingPopupWindow!= null){
                    tongingPopupWindow.updateSystemVolume(volumeChangeObserver.getCurrentVolumeFloat());
                }
            }
        });
        volumeChangeObserver.registerVolumeReceiver();
        
		// video_11 comes from the song only when re-recording, which requires mSong to be non-null
		// in that case.
		video_11 = isReRecord ? mSong.isVideo11() : false;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The chorus and big-MV buttons stay hidden while the privacy_tip preference is false.
		if(!SharedPreferencesUtil.getSimpleBoolean(KShareApplication.getInstance(),"privacy_tip")){
			record_btn_hechang.setVisibility(View.GONE);
			record_btn_bigmv.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read in onCreate.
		outState.putSerializable("song", mSong);
		if (mReRecordSong != null) {
			outState.putSerializable("resong", mReRecordSong);
        }

        outState.putBoolean("isReRecord", isReRecord);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onDestroyOptionsMenu() {
		super.onDestroyOptionsMenu();
	}

    @Override
    public void onStop() {
        super.onStop();
        ULog.d("RecordMusicFragment", "onStop");

		// restore_video records that the video pipeline was torn down here, so onResume rebuilds
		// it with initVideo.
		restore_video = mRecordSongStatus != null && isVideo() && rec_dy != null;
		if (restore_video) {
			if (rec_dy != null) {
				if(glVideoInput != null) {
                    glVideoInput.destroy();
                }

                // Cleared so that the video configuration runs again on rebuild.
                hasInitVideoConfig = false;

                rec_dy.clean();
                rec_dy = null;
			}
        }
    }
	
	@Override
	public void onResume() {
		super.onResume();
		isVisible = true;
		if(input != null)
			input.onResume();
		if(mHandler != null){
			// Removing before posting stops repeated resumes from queuing duplicate update tasks.
			mHandler.removeCallbacks(mUpdateTimeTask);
			mHandler.postDelayed(mUpdateTimeTask, 50);
        }

        if (mBackHander != null) {
            mBackHander.removeCallbacks(mUpdateAnimatorTask);
            mBackHander.postDelayed(mUpdateAnimatorTask, 100);
        }
		initHeadSetReceive();
		registerGiveUpReceive();
		if(record_mixvideo_touchview != null) {
			record_mixvideo_touchview.resetInvalidate();
		}
		// The big-MV preview takes priority. restore_video then stays true, so the video rebuild
		// waits for a later resume.
		if(record_btn_bigmv != null && record_btn_bigmv.isSelected()){
			checkAndOpenBigMvPreview();
		}else if (restore_video) {
			 initVideo();
			 restore_video = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageStart("录歌界面");
		ULog.d("RecordMusicFragment", "onPause");
		if(mHandler != null){
			mHandler.removeCallbacks(mUpdateTimeTask);
		}
        if (mBackHander != null) {
            mBackHander.removeCallbacks(mUpdateAnimatorTask);
        }
		if(tongingPopupWindow != null) {
			tongingPopupWindow.dismissAudioProcess();
		}
		unregisterReceiver();
		unregisterGiveUpReceive();
		// Recording is paused and the preview closed whenever the fragment leaves the foreground.
		// onResume reopens the preview if its button is still selected.
		pauseRecord(true);
		closeBigMvPreview();
	}

	@Override
	public void onDestroyView() {
		ULog.d("RecordMusicFragment", "onDestroyView");
		if (mSongStudio != null) {
			// Read before the studio reference is cleared, because the stats below need it.
			boolean isPiece = mSongStudio.isSlice();
			ULog.d("RecordMusicFragment", "studio 001 onDestroyView");
			// Video stops with stopLocal(false); audio stops the third echo before stopping.
			// waitDelete and exitPollStatus then run before the reference is dropped.
			if (isVideo()) {
				mSongStudio.stopLocal(false);
			} else {
				mSongStudio.stopThirdEcho();
				mSongStudio.stop();
			}
			ULog.d("RecordMusicFragment", "studio 002 onDestroyView");
			mSongStudio.waitDelete();
			ULog.d("RecordMusicFragment", "studio 003 onDestroyView");
			mSongStudio.exitPollStatus();
			ULog.d("RecordMusicFragment", "studio 004 onDestroyView");
			mSongStudio = null;
			ULog.d("RecordMusicFragment", "studio end onDestroyView");

			// Match:testrecord
			HashMap<String, String> recordMap = new HashMap<String, String>();
			recordMap.put("type", "opensl");
			if (isVideo()) {
				recordMap.put("media", "video");
			}else{
				recordMap.put("media", "audio");
			}
			// A hechang status takes precedence over invite when both are set.
			if(mRecordSongStatus.isHechang()){
				recordMap.put("rtype", "hechang");
			} else if(mRecordSongStatus.isInvite()){
                recordMap.put("rtype", "invite");
            } else {
				recordMap.put("rtype", "normal");
			}

			recordMap.put("jiege", isPiece+"");
			MobclickAgent.onEvent(KShareApplication.getInstance(), "recordtype",
					recordMap);

			// Match:testopensl
			HashMap<String, String> resultMap = new HashMap<String, String>();
			resultMap.put("echo", RecordParams.getInstance().isSupportEcho()+"_"+RecordParams.getInstance().isUserSetEcho());
			resultMap.put("os", Build.VERSION.SDK_INT + "");
			if(seekCount > 0){
				resultMap.put("seek", "use_"+isJumpHead+"_"+seekCount);
			}else{
				resultMap.put("seek", "no");
			}

			MobclickAgent.onEvent(KShareApplication.getInstance(), "opensltype",
					resultMap);
			ULog.d("RecordMusicFragment", "testrecord: "+ recordMap);
			ULog.d("RecordMusicFragment", "testopensl: "+ resultMap);
		}

		// mSong must be non-null here, because uid is read unconditionally.
		if (Song.isDownLoading(mSong.uid)) {
			mSong.pauseLoad();
		}

		// Song checks are cancelled only for songs that are not He Sheng.
		if(mCheckSong!= null && mCheckSong.getRecordSong() != null && !mCheckSong.getRecordSong().isHeSheng){
			mCheckSong.cancel();
		}
		ULog.d("RecordMusicFragment", "onDestroyView 001");
		if(glVideoInput != null) {
			glVideoInput.destroy();
			glVideoInput = null;
		}

		if(rec_dy != null)
		{
			rec_dy.clean();
			rec_dy = null;
		}
		isFinish = true;

		ULog.d("RecordMusicFragment", "input update onDestroyView " + input );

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
        mHandler.removeMessages(6001);
        mHandler.removeMessages(6002);
        mHandler.removeMessages(6005);
        mHandler.removeMessages(6006);
        mHandler.removeMessages(6007);
        mHandler.removeMessages(6009);
        mHandler.removeMessages(6011);
        // Also clears every remaining message and callback on this handler, including the periodic
        // update task.
        mHandler.removeCallbacksAndMessages(null);
		LyricManager.getInstance().cleanListener();
		if(volumeChangeObserver!=null){
            volumeChangeObserver.unregisterVolumeReceiver();
            volumeChangeObserver = null;
        }
		ULog.d("RecordMusicFragment", "onDestroyView end");
		if(rec_dy != null)
		{
			rec_dy.clean();
			rec_dy = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		if(FullShowLiveRoomFragment.askShiChang()){
			FullShowLiveRoomFragment.askShiChang(false);
		}

		if(theme_video_view != null) {
			theme_video_view.destory();
		}

		super.onDestroy();
		if(mScoreView != null) {
			mScoreView.onDestroy();
		}
		mScoreView = null;

		// Detaches the render from the LyricController singleton and clears its callback, so the
		// singleton no longer calls into this fragment.
		if (mLyricView != null) {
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

		if (rec_dy != null) {
			rec_dy.clean();
			rec_dy = null;
		}

		if (mixVideoTypeView != null) {
			mixVideoTypeView.clean();
		}
		if (mSongStudio != null) {
			ULog.d("RecordMusicFragment", "onDestroy 001");

			ULog.d("RecordMusicFragment", "onDestroy 002");
			mSongStudio = null;
		}
		// Puts the invite and hechang flags back to their init_* values before the song's listener
		// is removed and the song is cancelled.
		if (mSong != null) {
			mSong.is_invite = init_is_invite;
			mSong.is_hechang = init_is_hechang;
			mSong.setListener(null);
			mSong.cancel();
			mSong = null;
		}
	}

	@Override
	public void seekTo(long time) {
		dismissJumpFooter();
		checkSkipFooter();
		// The footer calls above run even when no seek happens.
		if(mSongStudio == null){
			return;
		}
        if(!isCanSeek)
            return;
        // Seeks before the segment start are ignored. startTime stays 0 unless a replace_seg set
        // it.
        if(time < startTime) {
			return;
		}
		mScoreView.seekTo(time);
		// The studio is only paused, moved and resumed while its status is 3 or 4. In any other
		// state only the score view moves.
		if(mSongStudio.status == 3 || mSongStudio.status == 4) {
			jumpHeader(false);
			seekCount++;

            // isSeeking is true only during this pause, seek and resume sequence. A seekTo that
            // arrives inside it skips the studio seek but still refreshes the lyrics and the
            // recording UI.
            if (!isSeeking) {
                isSeeking = true;
                mSongStudio.pause();
                if (mSong.isHeSheng) {
                    ULog.d("RecordMusicFragment", "seekToTime: position before: " + time + "----" + "mSong.cut_start_time:" + mSong.cut_start_time);
                    // He Sheng songs are offset by cut_start_time before seeking. For example,
                    // 30000 ms with cut_start_time 10000 seeks the studio to 20.0 s, and
                    // adjustPitch gets that same shifted value.
                    time = time - mSong.cut_start_time;
                    ULog.d("RecordMusicFragment", "seekToTime: position after: " + time);
                }
                double t = ajustTime(time);
                mSongStudio.seekToTime(t, -1);
				ULog.d("RecordMusicFragment", "seekToTime: time: " + t + "; position: " + time + "; totalTime:" + totalTime);
				mSongStudio.resume();
				isSeeking = false;
				adjustPitch(t);
            }
		    playLyric();
		    resumeRecordUI();
		}
	}

	/**
	 * Converts milliseconds to seconds rounded half-up to three decimals, e.g. 12345 ms gives
	 * 12.345 and 61500 ms gives 61.5. The division is done in float, so the value carries float
	 * precision before BigDecimal rounds it.
	 */
	private double ajustTime(long time)
	{
		float ftime  = time/1000.0f;
		return new BigDecimal(ftime).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		KShareUtil.showToast(getActivity(), "play error");
		// Returning false makes MediaPlayer go on to call the completion listener.
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Playback starts as soon as preparation finishes.
		mp.start();
    }

	private void recordViewOnClick(){
		// The recording bottom bar comes back only when the start bar is hidden.
		if(record_horizontal_scrollview != null && record_horizontal_scrollview.getVisibility() == View.VISIBLE){
			record_horizontal_scrollview.setVisibility(View.GONE);
			if(record_start_bottom.getVisibility() == View.GONE){
				record_ing_bottom.setVisibility(View.VISIBLE);
			}
		}
		if(change_face_parent != null && change_face_parent.getVisibility() == View.VISIBLE){
			change_face_parent.setVisibility(View.GONE);
			if(record_start_bottom.getVisibility() == View.GONE){
				record_ing_bottom.setVisibility(View.VISIBLE);
			}
		}
		
		if(tongingPopupWindow != null){
			tongingPopupWindow.dismissAudioProcess();
		}
	}

	private void updateVoiceOrVideoUI(boolean isAudio) {
		// The toggle is selected when audio is chosen.
		record_btn_voice_video.setSelected(isAudio);

		record_txt_audio.setSelected(isAudio);
		record_txt_video.setSelected(!isAudio);
	}

	private void updateVoiceOrVideoStatus(boolean isAudio) {
		// Switching to audio releases the recorder and GL input. Switching to video leaves them as
		// they are, and the settings bar and bottom bar are refreshed either way.
		if(isAudio) {
			if(rec_dy != null) {
				rec_dy.clean();
				rec_dy = null;
			}
			if(glVideoInput != null) {
				glVideoInput.destroy();
				glVideoInput = null;
			}
		}
		showVideoSettingBar();
		checkRLBottom();
	}
}
