/*
 * Shows the screen where a user picks the next step for a recorded song: a video MV, an audio MV,
 * a re-recording through the record dialog, or a local video from the system picker. When the
 * needSave extra is set and the song is either absent from Channel's upload list or only
 * temp-saved, a click first re-renders the recording through a song studio. A progress dialog is
 * polled on the main handler while it saves, then an AsyncTask finalizes the files, saves the song
 * locally and runs the chosen action. Close requests arrive over EventBus, and finishing posts a
 * close event of its own.
 */
package cn.symetix.gallavia.mv;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.utils.ActivityTaskManager;
import cn.gallavia.blackbeauty.utils.RxViewUtils;
import cn.gallavia.blackbeauty.utils.ThemeUtils;
import cn.gallavia.ffmpeg.FFMpegUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.mv.event.CloseHostEvent;
import cn.symetix.gallavia.mv.event.VideoClassifyCloseEvent;
import cn.symetix.gallavia.record.LocalThemeAudioShowActivity;
import cn.symetix.gallavia.record.LocalThemeVideoShowActivity;
import cn.symetix.gallavia.record.RecordFragmentActivity;
import cn.symetix.gallavia.record.RecordParams;
import cn.symetix.gallavia.record.ReplaceOrAddVideoThemeActivity;
import cn.symetix.gallavia.record.getvideoframe.VideoFrameUtils;
import cn.symetix.gallavia.rtmpclient.Mp4Merge;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.ui.CommentFragmentActivity;
import cn.symetix.gallavia.utils.CameraUtil;
import cn.symetix.gallavia.utils.DialogUtil;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;
import cn.symetix.gallavia.utils.VideoUtils;
import cn.symetix.gallavia.widget.RoundProgressDialog;

import com.jakewharton.rxbinding2.view.RxView;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.object.ReplaceSeg;
import com.garretra.kshare.requestobjs.Channel;
import com.garretra.kshare.requestobjs.MvEvent;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.songstudio.AudioConvert;
import com.garretra.songstudio.BaseSongStudio;
import com.garretra.songstudio.LocalVideoSongStudio;
import com.garretra.songstudio.SongStudio;
import com.garretra.songstudio.StreamDescription;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * An activity, not a fragment: getActivity and getContext both return this instance, so every call
 * through them targets the activity itself.
 */
public class VideoClassifyFragment3 extends BaseFragmentActivity {
	private static final String TAG = VideoClassifyFragment3.class.getSimpleName();

	/**
	 * Views used by initMvEvent and init2; both run only after setContentView and ButterKnife.bind
	 * in onCreate.
	 */
	ImageView closeBtn;
	View mvMaker;
	View oldRecord;
	View videoRecord;
	View localVideoRl;

	TextView tv_mv_event_audio;
	TextView tv_mv_event_video;
	
    /**
     * Created while the activity is constructed on the main thread, so every posted Runnable runs
     * on the main thread; it drives the save-progress loops and the deferred audio save.
     */
    private Handler mHandler = new Handler();
    /**
     * Interval in milliseconds between progress polls, so about 20 dialog updates per second
     * during a save.
     */
    private final long DELAY_TIME = 50;

	private Song mSong;
	/**
	 * Assigned from mSong in onCreate, so both fields refer to one object and a change through
	 * either is seen through the other.
	 */
	private Song mixedSong;
	private int mType;
    /**
     * Built in onCreate from the device output sample rate and passed to MVActivity.launch by
     * videoRecord and mvMaker.
     */
    private StreamDescription des;
    /**
     * Progress dialog of the current pre-save; each pre-save replaces it, and the save tasks
     * dismiss it when they finish.
     */
    private RoundProgressDialog dialog;

	public static final String EXTRA_Stream_Description = "stream_description";
	public static final String EXTRA_Replace_Seg = "replace_seg";
	public static final String EXTRA_Pitch = "pitch";
	public static final String EXTRA_EFFECT_NAME = "effect_name";
	public static final String EXTRA_RS_YIDONG = "rs_yidong";

	public static final String EXTRA_SONG = "song";
	public static final String EXTRA_TYPE = "type";
	public static final String EXTRA_Need_Save = "need_save";//预保存
	/**
	 * When true, a click may pre-save the recording before its action runs; read once in onCreate.
	 */
	private boolean needSave;
	
	/**
	 * Values for EXTRA_TYPE; any value other than TYPE_NEW_RECORD takes the non-new branch in the
	 * event reporting of videoRecord, mvMaker and oldRecord.
	 */
	public static final int TYPE_NEW_RECORD = 1;
	public static final int TYPE_OLD_RECORD = 2;

	/**
	 * Short launcher with no mixing extras; a later pre-save then reads a null stream description
	 * and replace segment, and pitch, effect and delay offset of 0.
	 */
	public static void newInstance(boolean needSave, Song song, int type, Activity activity) {
		Intent intent = new Intent(activity, VideoClassifyFragment3.class);
		intent.putExtra(EXTRA_Need_Save, needSave);
		intent.putExtra(EXTRA_SONG, (Serializable) song);
        intent.putExtra(EXTRA_TYPE, type);
		activity.startActivity(intent);
	}

	/**
	 * Full launcher whose description, segment, pitch, effect and offset extras are read back by
	 * renameRecordFileVideo and renameRecordFileAudio when a pre-save runs.
	 */
	public static void newInstance(boolean needSave, Song song, int type, Activity activity, int mpitch,
			StreamDescription des, ReplaceSeg seg, int effectName, long rs_yidong) {
		Intent intent = new Intent(activity, VideoClassifyFragment3.class);
		intent.putExtra(EXTRA_Need_Save, needSave);
		intent.putExtra(EXTRA_SONG, (Serializable) song);
        intent.putExtra(EXTRA_TYPE, type);
		intent.putExtra(EXTRA_Stream_Description, des);
		intent.putExtra(EXTRA_Replace_Seg, seg);
		intent.putExtra(EXTRA_Pitch, mpitch);
		intent.putExtra(EXTRA_EFFECT_NAME, effectName);
		intent.putExtra(EXTRA_RS_YIDONG, rs_yidong);
		activity.startActivity(intent);
	}

	@Override
	public boolean isLightTheme() {
		return false;
	}

	@Override
	public boolean supportThemeChange() {
		return false;
	}

	@Override
	protected void initImmersionBar() {
		super.initImmersionBar();
		mImmersionBar.statusBarColorInt(getValueOfColorAttr(R.attr.bb_navbar_background, R.color.bb_navbar_background));
		mImmersionBar.init();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so that the window created there already uses the
		// black theme.
		setTheme(ThemeUtils.getBlackThemeId());
		super.onCreate(savedInstanceState);

		// The extras are used without a null check, so a launch must go through newInstance, which
		// always supplies the song, type and save flag.
		Bundle intent = getIntent().getExtras() ;

		mSong = (Song)intent.getSerializable(EXTRA_SONG);
		mixedSong = mSong;
		// checkSongBeReplace writes changesong on the song itself and also returns it, so this
		// assignment stores the same value again.
		mixedSong.changesong = checkSongBeReplace(mixedSong);
		mType = intent.getInt(EXTRA_TYPE);
        needSave = intent.getBoolean(EXTRA_Need_Save);
		
		setContentView(R.layout.fragment_video_classify);
		ButterKnife.bind(this);

		// Registered before any action can close the screen; finish unregisters it.
		EventBus.getDefault().register(this);
		initMvEvent();
		// The rate string is parsed as an int, e.g. "48000" gives 48000; the other two constructor
		// values are always 2 and 1.
		des = new StreamDescription(Integer.parseInt(getSampleRateBuf()), 2, 1);
		init2() ;
	}

	/**
	 * Sets changesong to 1 when a saved size is recorded and the file at fileURL exists with a
	 * different length, e.g. mSaveSize 1000 against a file of 1200 bytes; in every other case the
	 * existing value is returned unchanged and is never reset to 0.
	 */
	private int checkSongBeReplace(Song mSong) {
		if(mSong.mSaveSize > 0 && !TextUtils.isEmpty(mSong.fileURL)) {
			if(new File(mSong.fileURL).exists()) {
				if(mSong.mSaveSize != new File(mSong.fileURL).length()) {
					mSong.changesong = 1 ;
				}
			}
		}
		return mSong.changesong;
	}

	/**
	 * Hides both event labels first, then requests the event; the listener reveals the audio
	 * label, the video label or both according to mEvent, and leaves both hidden for any other
	 * value.
	 */
	private void initMvEvent() {
		tv_mv_event_audio.setVisibility(View.GONE);
		tv_mv_event_video.setVisibility(View.GONE);

		MvEvent mvEvent = new MvEvent();
		mvEvent.getEvent();
		mvEvent.setListener(new SimpleRequestListener() {
			@Override
			public void onRequestFinished(RequestObj obj) {
				switch (mvEvent.mEvent) {
				case AUDIO:
					tv_mv_event_audio.setVisibility(View.VISIBLE);
					break;
				case VIDEO:
					tv_mv_event_video.setVisibility(View.VISIBLE);
					break;
				case BOTH:
					tv_mv_event_audio.setVisibility(View.VISIBLE);
					tv_mv_event_video.setVisibility(View.VISIBLE);
				default:
					break;
				}
			}
		});
	}

	private void dismissAllowingStateLoss() {
		finish();
	}

	/**
	 * Wires the entry buttons. Each throttled handler makes the same choice: with needSave set and
	 * the song not in the upload list or temp-saved, it pre-saves with replaceVideo for video
	 * songs or addVideo otherwise, passing its view id so the save task can run the action
	 * afterwards; otherwise it runs the action at once.
	 */
	private void init2() {
		localVideoRl.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				CameraUtil.gotoSysVideo(getActivity(), 0x1, false, new ArrayList<String>());
			}
		});
		closeBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				dismissAllowingStateLoss();
			}
		});

		// Every branch passes the clicked view's id so that onPostExecute later dispatches to the
		// matching action.
		RxViewUtils.throttleClick(videoRecord, v -> {
			//预保存
			if(needSave && (Channel.getUploadSong(mixedSong.uid)==null || mixedSong.istmpsaved)){
				if (mixedSong.getMediaType().isVideo()){
					replaceVideo(R.id.videoRecord);
				}else {
					addVideo(R.id.videoRecord);
				}
			}else {
				videoRecord();
			}
		});

		// throttleFirst lets only the first click in each 1000 ms window through, so a quick
		// double tap cannot start two pre-saves.
		RxView.clicks(mvMaker)
		.throttleFirst(1000, TimeUnit.MILLISECONDS)
        .subscribe(new Observer<Object>(){

			@Override
			public void onSubscribe(Disposable d) {
				
			}

			@Override
			public void onNext(Object value) {
				//预保存
				if(needSave && (Channel.getUploadSong(mixedSong.uid)==null  || mixedSong.istmpsaved)){
					if (mixedSong.getMediaType().isVideo()){
						replaceVideo(R.id.mvMaker);
					}else {
						addVideo(R.id.mvMaker);
					}
				}else {
					mvMaker();
				}
			}

			@Override
			public void onError(Throwable e) {
				
			}

			@Override
			public void onComplete() {
				
			}
        	
        });
		
		RxView.clicks(oldRecord)
		.throttleFirst(1000, TimeUnit.MILLISECONDS)
        .subscribe(new Observer<Object>(){

			

			@Override
			public void onSubscribe(Disposable d) {
				
			}

			@Override
			public void onNext(Object value) {
				//预保存
				if(needSave && (Channel.getUploadSong(mixedSong.uid)==null  || mixedSong.istmpsaved)){
					if (mixedSong.getMediaType().isVideo()){
						replaceVideo(R.id.oldRecord);
					}else {
						addVideo(R.id.oldRecord);
					}
				}else {
					oldRecord();
				}
			}

			@Override
			public void onError(Throwable e) {
				
			}

			@Override
			public void onComplete() {
				
			}
        	
        });

		RxView.clicks(localVideoRl)
		.throttleFirst(1000, TimeUnit.MILLISECONDS)
        .subscribe(new Observer<Object>(){

			@Override
			public void onSubscribe(Disposable d) {
				
			}

			@Override
			public void onNext(Object value) {
				// mSong and mixedSong are the same object, so checking mSong.istmpsaved gives the
				// same result as the other handlers' check.
				if(needSave && (Channel.getUploadSong(mixedSong.uid)==null|| mSong.istmpsaved)){
					if (mixedSong.getMediaType().isVideo()){
						replaceVideo(R.id.local_video_rl);
					}else {
						addVideo(R.id.local_video_rl);
					}
				}else {
					localVideoRl();
				}
			}

			@Override
			public void onError(Throwable e) {
			}

			@Override
			public void onComplete() {
				
			}
        	
        });

		// The local video entry is shown only on API level 23 and above.
		if (Build.VERSION.SDK_INT < 23) {
			localVideoRl.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 102:
			List<String> result = CameraUtil.onActivityResult(requestCode, resultCode, data, this) ;
			if(null != result && result.size()>0){
				ULog.d(TAG, "local video path:"+result.get(0));
				//替换本地主题
				ReplaceOrAddVideoThemeActivity.launch(this, mixedSong, "", result.get(0));
			}
			break ;
		default:
			break;
		}
	}

	public void dismiss() {
		finish();
	}

	@Override
	public void finish(){
		super.finish();
		try {
			EventBus.getDefault().post(new VideoClassifyCloseEvent());
			EventBus.getDefault().unregister(this);
		}catch (Exception e){

		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCloseHostEvent(CloseHostEvent event) {
		dismiss();
	}

	/**
	 * Starts from "44100" and, on API 17 and above when RecordParams does not report normal
	 * OpenSL, takes the device output sample rate property if it is present; a null property or
	 * any exception keeps the default.
	 */
	private String getSampleRateBuf() {
		if (getContext() == null) {
			return "44100";
		}

		String sampleRateStr = "44100";
		if (Build.VERSION.SDK_INT >= 17) {
			AudioManager am = (AudioManager) getContext().getSystemService(AUDIO_SERVICE);
			if (am != null && !RecordParams.getInstance().isNormalOpensl()) {
				try {
					String rate = am.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
					if (rate != null) {
						sampleRateStr = rate;
					}
				} catch (Exception e) {}
			}
		}
		return sampleRateStr;
	}

	/**
	 * Checks run in order and each failure shows a toast and returns: duration under 10,000 ms
	 * (e.g. 9,500 is rejected), a device that fails isVideoMv, and a missing song file. After that
	 * it reports an event chosen by record type and media type, hides the keyboard, opens
	 * MVActivity in VIDEO_BEFORE mode and closes this screen.
	 */
	private void videoRecord() {
		if (Long.valueOf(mSong.mDuration) < 10*1000) {
            Toaster.showShortToast(getResources().getString(R.string.record_less_than_10s));
            return ;
        }
        if (!RecordParams.getInstance().isVideoMv()) {
            Toaster.showShortToast(getResources().getString(R.string.phone_config_low));
            return ;
        }
        File file = new File(mSong.fileURL);
        if (!file.exists()) {
        	Toaster.showShortToast(getResources().getString(R.string.lack_song_file));
            return ;
        }
		if(mType == TYPE_NEW_RECORD){
			if(mSong.getMediaType() == WeiBo.MediaType.Video ){//视频
				MVUMengUtils.onEventVideoShow(getContext(),getContext().getResources().getString(R.string.mv_replace_video_record_flow));
			}else {
				MVUMengUtils.onEventVideoShow(getContext(),getContext().getResources().getString(R.string.mv_add_video_record_flow));
			}
		}else {
			if(mSong.getMediaType() == WeiBo.MediaType.Video ){//视频
				MVUMengUtils.onEventVideoShow(getContext(),getContext().getResources().getString(R.string.mv_replace_video_local));
			}else {
				MVUMengUtils.onEventVideoShow(getContext(),getContext().getResources().getString(R.string.mv_add_video_local));
			}
		}
		KShareUtil.hideSoftInputFromActivity(getActivity());
		MVActivity.launch(getActivity(), mSong, des, Long.valueOf(mSong.mDuration), MVActivity.TYPE.VIDEO_BEFORE);
		dismiss();
    }

	/**
	 * Same checks as videoRecord, except that device capability is tested with isAudioMv; it
	 * reports through onEventAudioShow and opens MVActivity in AUDIO mode.
	 */
	private void mvMaker() {
		if (Long.valueOf(mSong.mDuration) < 10*1000) {
			Toaster.showShortToast(getResources().getString(R.string.record_less_than_10s));
            return ;
        }
		if (!RecordParams.getInstance().isAudioMv()) {
			Toaster.showShortToast(getResources().getString(R.string.phone_config_low));
			return ;
		}
        File file = new File(mSong.fileURL);
        if (!file.exists()) {
        	Toaster.showShortToast(getActivity().getResources().getString(R.string.lack_song_file));
            return ;
        }
        if(mType == TYPE_NEW_RECORD){
        	if(mSong.getMediaType() == WeiBo.MediaType.Video ){//视频
        		MVUMengUtils.onEventAudioShow(getContext(),getContext().getResources().getString(R.string.mv_replace_video_record_flow));
        	}else {
        		MVUMengUtils.onEventAudioShow(getContext(),getContext().getResources().getString(R.string.mv_add_video_record_flow));
        	}
        }else {
        	if(mSong.getMediaType() == WeiBo.MediaType.Video ){//视频
        		MVUMengUtils.onEventAudioShow(getContext(),getContext().getResources().getString(R.string.mv_replace_video_local));
        	}else {
        		MVUMengUtils.onEventAudioShow(getContext(),getContext().getResources().getString(R.string.mv_add_video_local));
        	}
        }		
      		KShareUtil.hideSoftInputFromActivity(getActivity());
	   		MVActivity.launch(getActivity(), mSong, des, Long.valueOf(mSong.mDuration), MVActivity.TYPE.AUDIO);
    		dismiss();

	}

	/**
	 * Unlike the MV actions, runs no duration or file check; it reports the event and shows the
	 * record dialog, leaving this screen open.
	 */
	private void oldRecord() {
        if(mType == TYPE_NEW_RECORD){
        	if(mSong.getMediaType() == WeiBo.MediaType.Video ){//视频
        		MVUMengUtils.onEventTraditionSquare(getContext(),getContext().getResources().getString(R.string.mv_replace_video_record_flow));
        	}else {
        		MVUMengUtils.onEventTraditionSquare(getContext(),getContext().getResources().getString(R.string.mv_add_video_record_flow));
        	}
        }else {
        	if(mSong.getMediaType() == WeiBo.MediaType.Video ){//视频
        		MVUMengUtils.onEventTraditionSquare(getContext(),getContext().getResources().getString(R.string.mv_replace_video_local));
        	}else {
        		MVUMengUtils.onEventTraditionSquare(getContext(),getContext().getResources().getString(R.string.mv_add_video_local));
        	}
        }
        DialogUtil.showRecordDialog(mSong,getActivity(),false, true);
	}

	/**
	 * Opens the system video picker; the chosen path comes back through onActivityResult.
	 */
	private void localVideoRl() {
		CameraUtil.gotoSysVideo(getActivity(), 0x1, false, new LinkedList<String>());

	}
	
	protected void replaceVideo(final int viewId) {
		renameRecordFileVideo(viewId);
	}

	/**
	 * Re-renders a video recording: it sets uuid to uid, shows a non-cancelable dialog, and builds
	 * a LocalVideoSongStudio from the record, song PCM and video paths, which are the per-song
	 * pre-save paths when istmpsaved is set. It then applies pitch, slice, volumes, effect and
	 * delay and starts the save; the finish listener hands off to setSaveSuccess only when the
	 * studio is in the Saving state.
	 */
	private void renameRecordFileVideo(final int viewId) {
		if (mixedSong == null)
			return;

		mixedSong.uuid = mixedSong.uid;

		dialog = new RoundProgressDialog(getActivity());
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Consumes the first back key event, since repeat count 0 returns true; the dialog
				// is also non-cancelable, so back never closes it during a save.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
					return true;
				}

				return false;
			}
		});

		dialog.setCancelable(false);
		dialog.show();
		// When the activity was started by the short newInstance, these are null for the objects
		// and 0 for the numbers.
		StreamDescription stream_description = (StreamDescription) getIntent().getSerializableExtra(EXTRA_Stream_Description);
		ReplaceSeg replace_seg = (ReplaceSeg) getIntent().getSerializableExtra(EXTRA_Replace_Seg);
		int mpitch = getIntent().getIntExtra(EXTRA_Pitch, 0);
		int effectName = getIntent().getIntExtra(EXTRA_EFFECT_NAME, 0x0000);
		long rs_yidong = getIntent().getLongExtra(EXTRA_RS_YIDONG, 0);

		final LocalVideoSongStudio mSongStudio = new LocalVideoSongStudio(mSong, getRecordFilePath(), getSongPcmFilePath(),
				getRecordVideoPath(), false, stream_description, replace_seg);
		mSongStudio.setInitDelayTime(0);
		mSongStudio.setPitch(mpitch);
		// Slicing applies only when startLine is 0 or more and isHeSheng is false; the start is
		// given in seconds after subtracting OFFSET_TIME, e.g. a cut_start_time 30000 ms above
		// OFFSET_TIME gives 30.0, and an end of 90000 ms gives 90.0.
		if (mixedSong.startLine >= 0 && !mixedSong.isHeSheng) {
			// 截取唱：只保留 cut_start_time 到 cut_end_time 之间的片段
			mSongStudio.setSlice(true, (float) (mixedSong.cut_start_time - KShareApplication.OFFSET_TIME) / 1000, (float) mixedSong.cut_end_time / 1000);
			mSongStudio.setStartDelay(KShareApplication.OFFSET_TIME - mixedSong.lyricSeekTime);
		}
		// The studio is started in preview and then paused before volumes, effect and delay are
		// applied and save is called.
		mSongStudio.preview();
		mSongStudio.previewPause();

		// Stored settings are percentages, with vocals at index 0 and accompaniment at index 1;
		// e.g. 80 becomes 0.8. The vocal value may first be boosted, and with fewer than two
		// entries the studio volumes are left unchanged.
		Integer[] initVolumes = SharedPreferencesUtil.getToningSetting(this);
		if (null != initVolumes && initVolumes.length >= 2) {
			float vocalVolume = initVolumes[0];
			if (RecordParams.getInstance().needToBoostVolume()) {
				vocalVolume = RecordParams.BoostVolume(vocalVolume);
			}
			mSongStudio.setStudioVolume(1, vocalVolume / 100.f);// 人声音量
			mSongStudio.setStudioVolume(0, initVolumes[1] / 100.f);// 伴奏
		}
		
		ULog.d(TAG, "mpitch:"+mpitch+"  effectName:"+effectName+"  rs_yidong:"+rs_yidong+"  人声:"+initVolumes[0]+" 伴奏:"+initVolumes[1]);
		mSongStudio.setEffectByName(effectName);
		// The stored offset is applied with its sign reversed, e.g. rs_yidong 120 becomes a delay
		// of -120.
		mSongStudio.setDelay(rs_yidong * -1, false);

		mSongStudio.setOnFinishListener(new BaseSongStudio.OnFinishListener() {

			@Override
			public void onFinished(BaseSongStudio studio) {
				if (studio.status == BaseSongStudio.SongStudioStatus.Saving) {
					setSaveSuccess(viewId);
				}
			}
		});
		mSongStudio.save();
		// Polls every 50 ms. Progress is ros*100/length, with a length of 0 replaced by 1000; e.g.
		// ros 300 of length 1200 gives 25. The loop stops only if progress is still 0 more than 10
		// s after it was created, and otherwise keeps reposting itself.
		mHandler.postDelayed(new Runnable() {
			long startSaveTime = System.currentTimeMillis();

			@Override
			public void run() {
				if (mSongStudio != null) {
					long ros = mSongStudio.getRecordRosPointer();
					long length = mSongStudio.getRecordRosLength();
					int progress = (int) (ros * 100 / (length == 0 ? 1000 : length));
					setSaveProgress(progress);

					if (progress == 0) {
						if (System.currentTimeMillis() - startSaveTime > 10 * 1000) {// 十秒之类还无法合成出新文件就退出循环
							return;
						}
					}
				}
				mHandler.postDelayed(this, DELAY_TIME);
			}
		}, DELAY_TIME);
	}

	/**
	 * Progress only moves forward, so a lower reading never makes the dialog bar go back.
	 */
	protected void setSaveProgress(int progress) {
		if (dialog != null && dialog.getProgress() < progress) {
			dialog.setProgress(progress);
		}

	}

	/**
	 * Shows the success tip and image, then runs SaveVideoTask so that the file moves and the
	 * local save happen off the main thread.
	 */
	protected void setSaveSuccess(final int viewId) {
		if (dialog != null) {
			dialog.setTips(getResources().getString(R.string.save_success));
			dialog.setStatusImageResource(R.drawable.savesong_success);
		}

		SaveVideoTask saveTask = new SaveVideoTask(viewId);
		saveTask.execute();

	}

	protected void addVideo(int viewId) {
		renameRecordFileAudio(viewId);
	}
	
	/**
	 * Audio counterpart of renameRecordFileVideo: it builds a SongStudio from mixedSong and the
	 * record path alone, takes no replace segment, and ends with SaveAudioTask instead of
	 * SaveVideoTask.
	 */
	protected void renameRecordFileAudio(final int viewId) {
		if (mixedSong == null)
			return;

		mixedSong.uuid = mixedSong.uid;

		dialog = new RoundProgressDialog(getActivity());
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
					return true;
				}

				return false;
			}
		});

		dialog.setCancelable(false);
		dialog.show();
		StreamDescription stream_description = (StreamDescription) getIntent().getSerializableExtra(EXTRA_Stream_Description);
		int mpitch = getIntent().getIntExtra(EXTRA_Pitch, 0);
		int effectName = getIntent().getIntExtra(EXTRA_EFFECT_NAME, 0x0000);
		long rs_yidong = getIntent().getLongExtra(EXTRA_RS_YIDONG, 0);

		final SongStudio mSongStudio = new SongStudio(mixedSong, getRecordFilePath(), false, stream_description);
		mSongStudio.setInitDelayTime(0);
		mSongStudio.setPitch(mpitch);
		if (mixedSong.startLine >= 0 && !mixedSong.isHeSheng) {
			// 截取唱：只保留 cut_start_time 到 cut_end_time 之间的片段
			mSongStudio.setSlice(true, (float) (mixedSong.cut_start_time - KShareApplication.OFFSET_TIME) / 1000, (float) mixedSong.cut_end_time / 1000);
			mSongStudio.setStartDelay(KShareApplication.OFFSET_TIME - mixedSong.lyricSeekTime);
		}
		mSongStudio.preview();
		mSongStudio.previewPause();

		Integer[] initVolumes = SharedPreferencesUtil.getToningSetting(this);
		if (null != initVolumes && initVolumes.length >= 2) {
			float vocalVolume = initVolumes[0];
			if (RecordParams.getInstance().needToBoostVolume()) {
				vocalVolume = RecordParams.BoostVolume(vocalVolume);
			}
			mSongStudio.setStudioVolume(1, vocalVolume / 100.f);// 人声音量
			mSongStudio.setStudioVolume(0, initVolumes[1] / 100.f);// 伴奏
		}
		
		ULog.d(TAG, "mpitch:"+mpitch+"  effectName:"+effectName+"  rs_yidong:"+rs_yidong+"  人声:"+initVolumes[0]+" 伴奏:"+initVolumes[1]);
		mSongStudio.setEffectByName(effectName);
		mSongStudio.setDelay(rs_yidong * -1, false);

		mSongStudio.setOnFinishListener(new BaseSongStudio.OnFinishListener() {
			@Override
			public void onFinished(BaseSongStudio studio) {
				if (studio.status == BaseSongStudio.SongStudioStatus.Saving) {
					setAudioSaveSuccess(viewId);
				}
			}
		});
		// save is posted rather than called, so it runs on a later main-loop turn after this
		// method has set up the polling loop and returned.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mSongStudio.save();
			}
		});
		mHandler.postDelayed(new Runnable() {
			long startSaveTime = System.currentTimeMillis();

			@Override
			public void run() {
				if (mSongStudio != null) {
					long ros = mSongStudio.getRecordRosPointer();
					long length = mSongStudio.getRecordRosLength();
					int progress = (int) (ros * 100 / (length == 0 ? 1000 : length));
					setSaveProgress(progress);

					if (progress == 0) {
						if (System.currentTimeMillis() - startSaveTime > 10 * 1000) {// 十秒之类还无法合成出新文件就退出循环
							return;
						}
					}
				}
				mHandler.postDelayed(this, DELAY_TIME);
			}
		}, DELAY_TIME);
	}

	protected void setAudioSaveSuccess(final int viewId) {
		if (dialog != null) {
			dialog.setTips(getResources().getString(R.string.save_success));
			dialog.setStatusImageResource(R.drawable.savesong_success);
		}

		SaveAudioTask saveTask = new SaveAudioTask(viewId);
		saveTask.execute();

	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		Activity activity = ActivityTaskManager.getInstance().getActivityByClass(RecordFragmentActivity.class);
		if (activity != null) {
			activity.finish();
		}
		activity = ActivityTaskManager.getInstance().getActivityByClass(CommentFragmentActivity.class);
		if (activity != null) {
			activity.finish();
		}
		activity = ActivityTaskManager.getInstance().getActivityByClass(LocalThemeVideoShowActivity.class);
		if (activity != null) {
			activity.finish();
		}
		activity = ActivityTaskManager.getInstance().getActivityByClass(LocalThemeAudioShowActivity.class);
		if (activity != null) {
			activity.finish();
		}
	}

	/**
	 * Temp-saved songs use their own pre-save paths; other songs use the shared BaseSongStudio
	 * paths, and the answer depends on istmpsaved at the moment of the call.
	 */
	protected String getRecordFilePath() {
		if (mSong.istmpsaved) {
			return mSong.getPreSaveRecordPcmPath();
		}
		return BaseSongStudio.RecordFilePath;
	}

	protected String getSongPcmFilePath() {
		if (mSong.istmpsaved) {
			return mSong.getPreSaveSongPcmPath();
		}
		return BaseSongStudio.songPcmFilePath;
	}

	protected String getRecordVideoPath() {
		if (mSong.istmpsaved) {
			return mSong.getPreSaveSongVMp4Path();
		}
		return BaseSongStudio.videoFilePath;
	}

	/**
	 * Both helpers return this activity, so callers can treat it as either an Activity or a
	 * context.
	 */
	private Activity getActivity() {
		return this;
	}

	private Activity getContext() {
		return this;
	}

	/**
	 * Background step: clears istmpsaved, finalizes the MP4 and saves the song locally. On the
	 * main thread it dismisses the dialog unless the activity is finishing, then runs the action
	 * for mViewId directly, not the pre-save branch, so a save is not started again.
	 */
	private class SaveAudioTask extends AsyncTask<Void, Void, Void> {
		private int mViewId;
		public SaveAudioTask(int viewId) {
			mViewId = viewId;
		}

		@Override
		protected Void doInBackground(Void... params) {
			mixedSong.istmpsaved = false;
			saveMp4Info();
			doneSaveMixSong();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (dialog != null && !isFinishing()) {
				dialog.dismiss();
			}
			switch (mViewId) {
			case R.id.videoRecord:
				videoRecord();
				break ;
			case R.id.mvMaker:
				mvMaker() ;
				break ;
			case R.id.oldRecord:
				oldRecord() ;
				break ;
			case R.id.local_video_rl:
				localVideoRl() ;
				break ;

			default:
				break ;
			}
		}

		/**
		 * Optimizes the recording into the song's save file name and, if mp4Optimize returns
		 * non-zero, moves the raw recording there instead. VideoHeMissVideo songs and video songs
		 * with isHeSheng set are then merged with videoFileURL into "mix_<name>" beside the saved
		 * file, e.g. /x/a.mp4 becomes /x/mix_a.mp4, and fileURL points there.
		 */
		private void saveMp4Info() {
			String savePath = mixedSong.getSaveFileName();
			ULog.d(TAG, "mixedSong: " + mixedSong + "; isinvite: "
					+ mixedSong.is_invite);
			ULog.d(TAG, CommonUtil.getRecordSongDir() + ":  1 is exist ? ="
					+ new File(CommonUtil.getRecordSongDir()).exists());
			int ret = AudioConvert.mp4Optimize(mixedSong.getRecordFileURL(), savePath);

			ULog.d(TAG, "recordFileUrl: " + mixedSong.getRecordFileURL() + "  final file path:" + savePath);
			ULog.d(TAG, "mp4Optimize: ret: " + ret);
			if (ret != 0) {// if optimizing fails, move the record file to the save path as is
				File file = new File(mixedSong.getRecordFileURL());
				if (file.isFile()) {
					ULog.d(TAG, "has file mixedSong: " + mixedSong.getRecordFileURL());

					boolean done = file.renameTo(new File(savePath));
					ULog.d(TAG, "file.renameTo: " + done);
				} else {
					ULog.d(TAG, "no file mixedSong: " + mixedSong.getRecordFileURL());
				}
			}
			ULog.d(TAG, CommonUtil.getRecordSongDir() + ":  2 is exist ? ="
					+ new File(CommonUtil.getRecordSongDir()).exists());

			mixedSong.fileURL = savePath;
			if (mixedSong.getMediaType() == WeiBo.MediaType.VideoHeMissVideo || (mixedSong.getMediaType() == WeiBo.MediaType.Video && mixedSong.isHeSheng)) {//本地视频音频合并
				Mp4Merge track = new Mp4Merge();
				File fileVideo0 = new File(mixedSong.fileURL);
				File fileVideo1 = new File(fileVideo0.getParentFile(),"mix_" + fileVideo0.getName());// 输出视频

				ULog.out("视频邀请音频加入合并音频："+String.valueOf(mixedSong));
				ULog.out("视频邀请音频加入合并音频："+fileVideo0);
				ULog.out("视频邀请音频加入合并音频："+fileVideo1);
				track.mp4merge(mixedSong.fileURL, mixedSong.videoFileURL, fileVideo1.getPath());
				mixedSong.fileURL = fileVideo1.getPath();
				mixedSong.isVideo = true;
			}
			// size follows the final fileURL, which is the merged file when a merge ran, while
			// mSaveSize below is read from savePath.
			mixedSong.size = String.valueOf(new File(mixedSong.fileURL).length());

			// The PCM files are moved into the songs directory as <uuid>_rec.pcm and
			// <uuid>_song.pcm, using the uuid set from uid when the save began.
			new File(getRecordFilePath()).renameTo(new File(CommonUtil.getSongsDir() + mixedSong.uuid + "_rec.pcm"));
			new File(getSongPcmFilePath()).renameTo(new File(CommonUtil.getSongsDir() + mixedSong.uuid + "_song.pcm"));
			File songSize = new File(savePath);
			mixedSong.mSaveSize = songSize.length();
		}

		protected void doneSaveMixSong() {
			mixedSong.saveLocal();
		}

	}

	/**
	 * Same flow as SaveAudioTask, except that the output always goes to <uuid>.mp4 in the record
	 * song directory, no merge is done, and an animated cover may be made.
	 */
	private class SaveVideoTask extends AsyncTask<Void, Void, Void> {
		private int mViewId;

		private SaveVideoTask(int viewId) {
			mViewId = viewId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			mixedSong.istmpsaved = false;
			saveMp4Info();
			doneSaveMixSong();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (dialog != null && !isFinishing()) {
				dialog.dismiss();
			}
			switch (mViewId) {
			case R.id.videoRecord:
				videoRecord();
				break ;
			case R.id.mvMaker:
				mvMaker() ;
				break ;
			case R.id.oldRecord:
				oldRecord() ;
				break ;
			case R.id.local_video_rl:
				localVideoRl() ;
				break ;

			default:
				break ;
			}
		}

		protected void doneSaveMixSong() {
			mixedSong.saveLocal();
		}

		/**
		 * 保存到指定的目录
		 */
		private void saveMp4Info() {
			// e.g. uuid "abc" gives <record song dir>abc.mp4.
			String savePath = CommonUtil.getRecordSongDir() + mixedSong.uuid + ".mp4";
			int ret = AudioConvert.mp4Optimize(mixedSong.getRecordFileURL(), savePath);

			if (ret != 0) {// if optimizing fails, move the record file to the save path as is
				File file = new File(mixedSong.getRecordFileURL());
				if (file.isFile()) {
					file.renameTo(new File(savePath));
				} else {
					ULog.d(TAG, "no file mixedSong: " + mixedSong.getRecordFileURL());
				}
			}

			ULog.d(TAG, "mp4 optimize ret: " + ret);

			new File(getRecordFilePath()).renameTo(new File(CommonUtil.getSongsDir() + mixedSong.uuid + "_rec.pcm"));
			new File(getSongPcmFilePath()).renameTo(new File(CommonUtil.getSongsDir() + mixedSong.uuid + "_song.pcm"));
			mixedSong.fileURL = savePath;
			File songSize = new File(savePath);
			mixedSong.mSaveSize = songSize.length();
			mixedSong.size = String.valueOf(new File(savePath).length());
			// A cover is made only when VideoUtils allows it and the saved file is non-empty; if
			// making it fails, uploadCoverWebP keeps its previous value.
			if(VideoUtils.isUseCoverAnimal()){
				File file = new File(savePath);
				if(file.isFile() && file.length() > 0) {
					String webpPath = getWebP(savePath);
					if (null != webpPath){
						mixedSong.uploadCoverWebP = webpPath;
					}
				}
			}
		}

		/**
		 * Reuses an existing WebP at the computed path and otherwise asks FFMpegUtils to create
		 * one with the arguments 0 and 400; it returns the path only when a non-empty file is
		 * there afterwards, else null.
		 */
		private String getWebP(String videoPath){
			String outputPath = VideoFrameUtils.getWebpFilePath(videoPath, 0);
			File output = new File(outputPath);
			ULog.d(TAG, "getTask start for output: " + output);
			if(!output.exists()){
				FFMpegUtils.GetWebPAnimal2(0, 400, videoPath, outputPath,VideoFrameUtils.getWebpProcessDir(videoPath, 0));
			}
			if(output.isFile() && output.length() > 0) {
				return output.getPath();
			}
			return null;
		}

	}

}
