/*
 * Base live-singing recorder that creates an audio engine in startRecord and forwards recording,
 * song changes, video frames and listeners to it. When RecordParams reports OpenSL support the
 * engine is a low-latency SongStudio; otherwise it is a LiveSongStudio. Headset plug broadcasts
 * and the echo button share the fields isHeadPhone, songStudioHeadPhone and
 * mLastSongStudioEchoSet, and their UI updates go through mHandler. The expected order is
 * constructor, startRecord, record, then onStop or clean, which stop the engine and unregister the
 * receiver. Subclasses supply the headset tip, the start and change-song hooks and the handling of
 * recording errors.
 */
package cn.symetix.gallavia.room.test;

import gallavia.cn.egl_test.BitmapTimingOutput.BitmapOutputCallback;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.gallavia.songstudio.SongStudio;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.record.RecordParams;
import cn.symetix.gallavia.record.realtime.CheckSong;
import cn.symetix.gallavia.room.event.HeadPhoneEvent;
import cn.symetix.gallavia.room.message.Trtc;
import cn.symetix.gallavia.room.test.LiveRecorderFaceU.FacePositionObject;
import cn.symetix.gallavia.rtmpclient.VideoSize;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.FFMPEGWrapper;
import cn.symetix.gallavia.utils.RecordUtils;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;

import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.VideoParam;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.songstudio.AudioNodeMic.RecordErrorException;
import com.garretra.songstudio.AudioNodeMic.RecordException;
import com.garretra.songstudio.BaseSongStudio.OnFinishListener;
import com.garretra.songstudio.BaseSongStudio.OnInterruptListener;
import com.garretra.songstudio.LiveSongStudio;
import com.garretra.songstudio.LiveSongStudio.SongStudioMod;
import com.garretra.songstudio.OnSongEndListener;
import com.garretra.songstudio.SongStudioInterface;
import com.tencent.trtc.TRTCCloud;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseLiveRecorder implements LiveRecorder {

	/**
	 * Pairs a bitrate with a quality flag. The constants at the bottom of the class use quality 0
	 * or 1, and the bitrate is multiplied by degree before it reaches the engine.
	 */
	public static class LiveOutQuality {
		
		/**
		 * The -1 default is always replaced, since the only constructor sets both fields.
		 */
		private int mBitrate = -1;
		private int mQuality = 0;
		
		public LiveOutQuality(int bitrate, int quality) {
			this.mBitrate = bitrate;
			this.mQuality = quality;
		}
		
		
		public int getBitrate() {
			return mBitrate;
		}
		
		public int getQuality() {
			return mQuality;
		}
	}

	private static final String TAG = "BaseLiveRecorder";

	// 消息类
	public static final int SHOW_ECHO_TIPS = 6005;
	/**
	 * Message codes handled by mHandler. CHANGE_HEAD_STATUS carries a drawable resource id in
	 * arg1, and SHOW_ECHO_TIPS carries a display time in arg1 with the text in obj.
	 */
	public static final int CHANGE_HEAD_STATUS = 6006;
	public static final int SHOW_HEAD_TIPS = 6007;
	
	/**
	 * Limit on how often the headphone echo hint appears, counted in the "show_echo_tips"
	 * preference across launches.
	 */
	private static final int SHOW_MAX_TIPS = 3;

	private static boolean canRealTime = true;

	protected Activity activity = null;

	private Song mSong = null;

	private MediaPlayer mediaPlayer = null;

	protected boolean mLastSongStudioEchoSet = true;
	
	// 耳机连接的广播
	private HeadsetPlugReceiver headsetPlugReceiver;

	private boolean supportAgora = false;
	// 采样率及支持低延迟状态
	protected String nativeSampleRate = "";
	/**
	 * Filled by getSampleRateBuf. startRecord parses both with Integer.parseInt when building
	 * SongStudio, so they must hold digits whenever OpenSL is supported.
	 */
	protected String nativeSampleBufSize = "";
	protected boolean isLowLatency = false;

	public int mPosition = -1;
	/**
	 * Kept up to date by HeadsetPlugReceiver and stays false until the first plug broadcast that
	 * carries a state.
	 */
	protected boolean isHeadPhone = false; // 当前是否插着耳机默认是没耳机的
	private boolean isHaveMic = false;
	// opensl的状态
	protected boolean songStudioHeadPhone = false; // opensl界面上耳机按钮的状态
	/**
	 * Created once in startRecord. Every forwarding method returns early while it is null.
	 */
	protected SongStudioInterface mSongStudio = null;
	private boolean songStudioHaveMic = false;
	private boolean lastHeadPhone = false;

	private String mAudioUrl, mVideoUrl;
	private LiveOutQuality mQuality = HIGHR_LOWQ;
	protected LiveSongStudio.SongStudioMod mMod = LiveSongStudio.SongStudioMod.Normal;
	/**
	 * Passed to the engine in record() only when mMod is Delay. setDelayMode sets both values.
	 */
	protected int mDelayTime = 60;
	protected boolean isVideo = false;
	protected boolean isFullShow = false;
	protected boolean isHalfVideo = false;
	private OnFinishListener mOnFinishListener;
	private long totalTime = 0;

	/**
	 * Durations in milliseconds: the toast length sent in arg1 of SHOW_HEAD_TIPS, and the visible
	 * time of echo tip text before mEchoRunnable hides it.
	 */
	private int TOASTTIP_LONG = 4000;
	private int ECHOTIP_LONG = 5000;
	private int ECHOTIP_SHORT = 2000;
	
	/**
	 * Hides the echo tip text again. SHOW_ECHO_TIPS posts it after the requested delay.
	 */
	Runnable mEchoRunnable = new Runnable(){

		@Override
		public void run() {
			if ((activity != null) && !activity.isFinishing()){
				View recordEchoTips = (View) activity.findViewById(R.id.record_echo_notice);
				if (recordEchoTips !=null){
					recordEchoTips.setVisibility(View.GONE);
				}
			}
		
		}
	};
	// 提示相关的都用这个来，用于实时切换显示
	private Handler mHandler = new Handler() {
		// The views are changed only here, on the handler's thread, so the receiver and engine
		// callbacks post messages instead of touching views directly.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOW_ECHO_TIPS:
				String str = (String) msg.obj;
				int time = msg.arg1;
				if ((activity == null) || activity.isFinishing())
					return;
				TextView recordEchoTips = (TextView) activity.findViewById(R.id.record_echo_notice);
				if (recordEchoTips == null)
					return;
				recordEchoTips.setText(str);
				recordEchoTips.setVisibility(View.VISIBLE);
				// Cancelling the pending hide first restarts the timer. A new tip then stays up
				// for its full time instead of being hidden by an earlier tip's timer.
				mHandler.removeCallbacks(mEchoRunnable);
				mHandler.postDelayed(mEchoRunnable, time);
				break;
			case CHANGE_HEAD_STATUS:
				int drawable = msg.arg1;
				if ((activity == null) || activity.isFinishing())
					return;
				View echoBtn = (View) activity.findViewById(R.id.record_btn_echo);
				if (echoBtn == null)
					return;
				echoBtn.setBackgroundResource(drawable);
				break;
			case SHOW_HEAD_TIPS:
				if ((activity == null) || activity.isFinishing())
					return;
				Toaster.showLongToast((String) msg.obj);
				break;
			default:
			}
		}
	};
	
	boolean hasShowEcho = false;
	boolean hasShowNoEcho = false;
	/**
	 * Stays true until the first full pass of changeHeadStatus. While it is true, an unplugged
	 * closed state skips the no-headset branch and falls through to the later branches.
	 */
	boolean isFirstChangeHeadStatus = true;
	
	/**
	 * Resets two flags on LiveRoomShareObject before init; the supportAgora overload below leaves
	 * them untouched.
	 */
	public BaseLiveRecorder(Activity activity, Song song, String audioUrl,
			String videoUrl, SongStudioMod mod, boolean isVideo, boolean isFullShow, boolean isHalf) {

		LiveRoomShareObject.getInstance().setDouYinVideo(false);// 非抖音视频
		LiveRoomShareObject.getInstance().setTRTC(false); // 默认推流相关使用ffmpeg
		// Full-show and half flags are set before init, and both constructors pass HIGHR_LOWQ,
		// which init does not store.
		this.setFullShow(isFullShow);
		this.setIsHalf(isHalf);
		this.init(activity, song, audioUrl, videoUrl, mod, isVideo, HIGHR_LOWQ);
	}

	public BaseLiveRecorder(Activity activity, Song song, String audioUrl,
			String videoUrl, SongStudioMod mod, boolean isVideo, boolean isFullShow, boolean isHalf, boolean supportAgora) {
		this.supportAgora = supportAgora;
		this.setFullShow(isFullShow);
		this.setIsHalf(isHalf);
		this.init(activity, song, audioUrl, videoUrl, mod, isVideo, HIGHR_LOWQ);
	}
	
	
	/**
	 * State 0 in the broadcast means unplugged and 1 means plugged. Microphone 1 means the headset
	 * has a mic.
	 */
	private class HeadsetPlugReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// The mic flag is read even when the broadcast has no state, but it reaches the engine
			// only inside the state branch.
			isHaveMic = (intent.getIntExtra("microphone", 0) == 1);
			if (intent.hasExtra("state")) {
				if (intent.getIntExtra("state", 0) == 0) {
					showHeadsetTip();
					isHeadPhone = false;
				} else if (intent.getIntExtra("state", 0) == 1) {
					isHeadPhone = true;
				}
				RecordParams.getInstance().setHeadPhoneIn(isHeadPhone);
				songStudioHaveMic = isHaveMic;
				if (mSongStudio != null)
					mSongStudio.setHaveMic(songStudioHaveMic); // 插拔耳机触发

				// With OpenSL, plugging in restores the user's last echo choice and unplugging
				// forces echo off. For example, state 1 with mLastSongStudioEchoSet false leaves
				// songStudioHeadPhone false.
				if (isSupportOpenSL()) {
					songStudioHeadPhone = isHeadPhone;
					if (isHeadPhone) {
						songStudioHeadPhone = mLastSongStudioEchoSet;
					}
					// isHeadPhone is passed as showTips, so plugging in toasts open or close.
					// Unplugging shows nothing, except on the first call, when the capped hint
					// appears.
					changeHeadStatus(songStudioHeadPhone, isHeadPhone, mLastSongStudioEchoSet);
					if (mSongStudio != null) {
						mSongStudio.headsetPlug(songStudioHeadPhone);// 插拔耳机触发
					}
				} 
				lastHeadPhone = isHeadPhone;
			}
			// Written to the "temp" preferences and posted as a HeadPhoneEvent on EventBus even
			// when the broadcast carried no state.
			activity.getSharedPreferences("temp", 0).edit()
					.putBoolean("isHeadPhone", isHeadPhone).commit();
			// 发个广播
			EventBus.getDefault().post(new HeadPhoneEvent(isHeadPhone));
		}
	}
	
	abstract public void showHeadsetTip();
	
	public void OnFinish() {
		
	}
	
	private void showHeadSet() {
		Toaster.showLongToast(cn.symetix.gallavia.R.string.tips_headset);
		
		showHeadsetTip();
	}
	
	/**
	 * Without a SampleRateBuf, the fields keep their defaults (empty strings and false), and
	 * isLowLatency is still stored in the "temp" preferences.
	 */
	private void getSampleRateBuf() {
		RecordUtils.SampleRateBuf sampleRateBuf = RecordUtils
				.getSampleRateBuf(activity);
		if (sampleRateBuf != null) {
			isLowLatency = sampleRateBuf.isLowLatency;
			nativeSampleRate = sampleRateBuf.nativeSampleRate;
			nativeSampleBufSize = sampleRateBuf.nativeSampleBufSize;
		}

		activity.getSharedPreferences("temp", 0).edit()
				.putBoolean("isLowLatency", isLowLatency).commit();
	}

	// 设置耳返
	public void doEcho(boolean isHeadPhone) {//状态会到headsetplugReceive中去改

		// The argument is the requested echo state, while this.isHeadPhone is the real plug state.
		// Only with OpenSL and a headset in does the request take effect and become the saved
		// choice through setEchoSet. Otherwise a two-second tip explains why not.
		if (RecordParams.getInstance().isSupportOpenSL() && this.isHeadPhone) { // 耳机是插着的（包括逻辑支不支持）
			songStudioHeadPhone = isHeadPhone;
			// lastEchoSet still holds the value from before this change, so turning echo off
			// toasts close_echo only if it was on before.
			changeHeadStatus(songStudioHeadPhone, true, mLastSongStudioEchoSet);
			mLastSongStudioEchoSet = songStudioHeadPhone;

			RecordParams.getInstance().setEchoSet(mLastSongStudioEchoSet);
			if (mSongStudio != null) {
				mSongStudio.headsetPlug(songStudioHeadPhone);// 做个开关
			}

		} else if (RecordParams.getInstance().isSupportOpenSL()) {
			// 支持opensl但是没插耳机
			showEchoTip(activity.getString(R.string.echo_tips_no_head),
					ECHOTIP_SHORT);
		} else {
			// 不支持opensl，提示不支持耳返
			showEchoTip(activity.getString(R.string.echo_tips_nosupport),
					ECHOTIP_SHORT);
		}
	}

	/**
	 * Wires the button to toggle through doEcho using the inverse of songStudioHeadPhone. The
	 * view's visibility is set to GONE here.
	 */
	public void openEchoButton() {
		if ((activity == null) || activity.isFinishing())
			return;

		View view = (View) activity.findViewById(R.id.record_btn_echo);
		if (view == null)
			return;
		view.setVisibility(View.GONE);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doEcho(!songStudioHeadPhone);
			}
		});
	}

	public void closeEchoButton() {
		if ((activity == null) || activity.isFinishing())
			return;

		// The view and preference changes run on the UI thread, and "needHide" true is stored in
		// the "temp" preferences.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View view = (View) activity.findViewById(R.id.record_btn_echo);
				if (view != null) {
					view.setOnClickListener(null);
					view.setVisibility(View.GONE);
				}
				activity.getSharedPreferences("temp", 0).edit()
						.putBoolean("needHide", true).commit();
			}
		});
	}

	/**
	 * A null song becomes a placeholder whose fileURL is FFMPEGWrapper.getEmptySound() and whose
	 * lyric path is empty. Later code can then read mSong.fileURL without a null check. A null mod
	 * keeps the current mMod.
	 */
	protected void init(Activity activity, Song song, String audioUrl,
			String url, SongStudioMod mod, boolean isVideo, LiveOutQuality quality) {

		this.activity = activity;
		mSong = song;
		mAudioUrl = audioUrl;
		mVideoUrl = url;
		if (mSong == null) {
			mSong = new Song();
			mSong.fileURL = FFMPEGWrapper.getEmptySound();
			mSong.lyric_path = "";
		}
		this.isVideo = isVideo;
		if (mod != null)
			mMod = mod;
	}
	
	public void initOutQuality(LiveOutQuality quality) {
	}

	/**
	 * Only stores the URLs. They reach the engine when startRecord creates a LiveSongStudio or
	 * when record() calls startLive.
	 */
	public void setRtmpUrl(String audioUrl, String videoUrl, final Trtc trtc) {
		mAudioUrl = audioUrl;
		mVideoUrl = videoUrl;
	}
	
	public void setRtmpUrl(String audioUrl, String videoUrl) {
	}

	public void setVideoParam(VideoParam param) {
		
	}
	
	/**
	 * Must run before record(). It registers the headset receiver, reads the sample-rate info, and
	 * builds the engine only if none exists, so repeated calls keep the first engine.
	 */
	public void startRecord() {
		// 注册耳机插拔的广播
		initHeadSetReceive();
		getSampleRateBuf();
		if (hasSongStudio()) {
			if (mSongStudio == null) {
				boolean canOpensl = isSupportOpenSL();
				
				ULog.out(TAG,"isSupportOpenSL()="+canOpensl+
						" mSong.name="+mSong.name+
						" mSong.fileURL="+mSong.fileURL
						);

				// Default skip time. The non-OpenSL branch replaces it with a stored delta.
				long skipLen = RecordParams.getInstance().getDelayTime(false);

				if (canOpensl) {
					// Integer.parseInt throws NumberFormatException if getSampleRateBuf left the
					// sample-rate strings empty.
					mSongStudio = new SongStudio(
							Integer.parseInt(nativeSampleRate),
							Integer.parseInt(nativeSampleBufSize));
					((SongStudio) mSongStudio).attachURL(mSong.fileURL);
					((SongStudio) mSongStudio).setmSaveLocalPath(mSong.getLiveRecordTmpSaveFileName());
					
					// The original track is attached only if its local file exists and is
					// non-empty. Otherwise isHasSong is cleared on the song itself.
					if(mSong.isHasSong)
					{
						File songFile= new File(mSong.songLocalPath);
						if(songFile.exists()&&songFile.length()>0) {
							
							((SongStudio) mSongStudio).setOriginalUrl(mSong.songLocalPath);
						}
						else
							mSong.isHasSong=false;
							
			        }

					mLastSongStudioEchoSet = RecordParams.getInstance()
							.getLocalEchoSetting(
									RecordParams.getInstance()
											.isSupportEcho()); // 从上次的配置值
					songStudioHeadPhone = RecordParams.getInstance()
							.isSupportEcho();
					// Echo is offered only with low latency. Without it, the saved choice is
					// cleared and the button is hidden.
					if (isLowLatency) {
						openEchoButton(); // 低延迟才支持耳返
					} else {
						mLastSongStudioEchoSet = false;
						closeEchoButton();
					}
					// 判断一下初始条件是不是支持耳返
					mSongStudio.headsetPlug(songStudioHeadPhone);
					mSongStudio.setHaveMic(songStudioHaveMic);
					((SongStudio) mSongStudio).setToLowLatency(isLowLatency);

				} else {
					// Uses the stored video delta when recording video and the audio delta
					// otherwise. supportAgora picks the LiveSongStudio constructor that takes an
					// extra true flag.
					skipLen = isVideo ? SharedPreferencesUtil
							.getVideoDeltaTime(activity) : SharedPreferencesUtil
							.getDeltaTime(activity);
					// 不支持opensl， 直接录制
					if (!supportAgora)
						mSongStudio = new LiveSongStudio(mSong, false,
								mAudioUrl, mVideoUrl, mMod, isVideo);
					else {
						mSongStudio = new LiveSongStudio(mSong, false,
								mAudioUrl, mVideoUrl, mMod, isVideo, true);
					}
					// Engine errors are handed to the subclass through recordingException.
					mSongStudio.setRecordException(new RecordException() {
						@Override
						public void OnException(RecordErrorException e) {
							recordingException(e);
						}
					});
					closeEchoButton();
				}
				// Applies the chosen skip time to whichever engine was built.
				mSongStudio.setSkipTime(skipLen);
			}
			
		}
		activity.getSharedPreferences("temp", 0).edit()
				.putBoolean("isHeadPhone", isHeadPhone).commit();
	}

	/**
	 * Also switches the mode. The delay reaches the engine only when record() runs.
	 */
	public void setDelayMode(int delayTime) {
		this.mMod = SongStudioMod.Delay;
		this.mDelayTime = delayTime;
	}

	public void setFullShow(boolean flag) {
		isFullShow = flag;
	}

	public boolean isFullShow() {
		return isFullShow;
	}
	
	public void setIsHalf(boolean flag) {
		this.isHalfVideo = flag;
	}
	
	public boolean isHalf() {
		return this.isHalfVideo;
	}

	public SongStudioInterface getSongStudio() {
		return mSongStudio;
	}

	// 注册耳机插拔的广播，已注册则跳过
	protected void initHeadSetReceive() {
		// The null check keeps repeated startRecord calls from registering twice.
		// unregisterReceiver clears the field so that a later startRecord registers again.
		if (activity != null && headsetPlugReceiver == null) {
			headsetPlugReceiver = new HeadsetPlugReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("android.intent.action.HEADSET_PLUG");
			activity.registerReceiver(headsetPlugReceiver, intentFilter);
			ULog.d(TAG, "registerReceiver");
		}
	}

	/**
	 * Any exception from unregistering is swallowed, and then the field is not cleared.
	 */
	protected void unregisterReceiver() {
		try {
			activity.unregisterReceiver(headsetPlugReceiver);
			headsetPlugReceiver = null;
		} catch (Exception e) {
		}
	}

	public void setPosition(int position) {
		this.mPosition = position;
	}

	/**
	 * The time travels as an int of milliseconds in arg1.
	 */
	private void showEchoTip(String tip, long time) {
		mHandler.obtainMessage(SHOW_ECHO_TIPS, (int) time, 0, tip).sendToTarget();
	}

	// 更新耳返按钮状态，并按需给出提示
	private void changeHeadStatus(boolean isOpen, boolean showTips, boolean lastEchoSet) {
		// Branches: with echo on, open_echo is toasted when showTips is set, else the capped hint
		// is shown. With echo off and unplugged after the first call, the no-headset tip appears
		// if showTips is set. Otherwise, with showTips, close_echo is toasted only if echo was on
		// before; without it, the capped hint is shown. The drawable is sent before the engine
		// check.
		int drawable = isOpen ? R.drawable.room_echo_select : R.drawable.room_echo_unselect;
		if ((activity == null) || activity.isFinishing())
			return;
		// With a stored count of 2, the hint is shown and 3 is saved. After that the count never
		// passes the limit, so the hint is never shown again.
		int showCount = PreferencesUtils.loadPrefInt(activity, "show_echo_tips", 0);
		mHandler.obtainMessage(CHANGE_HEAD_STATUS, drawable, 0).sendToTarget();
		if (mSongStudio == null)
			return;
		if (isOpen) {
			if (showTips) {
				mHandler.obtainMessage(SHOW_HEAD_TIPS, TOASTTIP_LONG, 0,
						activity.getString(R.string.open_echo)).sendToTarget();
			} else if (showCount < SHOW_MAX_TIPS) {
				showEchoTip(activity.getString(R.string.echo_tips_head), ECHOTIP_LONG);
				showCount++;
				PreferencesUtils.savePrefInt(activity, "show_echo_tips", showCount);
			}
		} else if (!isHeadPhone && !isFirstChangeHeadStatus) {
			if (showTips) {
				showEchoTip(activity.getString(R.string.echo_tips_no_head), ECHOTIP_LONG);
			}
		} else if (showTips) {
			if (lastEchoSet) {
				mHandler.obtainMessage(SHOW_HEAD_TIPS, TOASTTIP_LONG, 0,
						activity.getString(R.string.close_echo)).sendToTarget();
			}
		} else if (showCount < SHOW_MAX_TIPS) {
			showEchoTip(activity.getString(R.string.echo_tips_head), ECHOTIP_LONG);
			showCount++;
			PreferencesUtils.savePrefInt(activity, "show_echo_tips", showCount);
		}
		// Not reached when the activity is gone or no engine exists, so the first-call state lasts
		// until an engine is built.
		isFirstChangeHeadStatus = false;
	}

	private void changeHeadStatus(boolean isOpen) {
	}

	/**
	 * A subclass returning false makes startRecord skip engine creation, which leaves every
	 * forwarding method doing nothing.
	 */
	protected boolean hasSongStudio() {
		return true;
	}

	private boolean checkOpensl() {
		return true;
	}

	private boolean isSupportOpenSL() {
		return RecordParams.getInstance().isSupportOpenSL();
	}

	public void setActivity(Activity mActivity) {
		this.activity = mActivity;
	}
	/**
	 * Call after startRecord. Echo is enabled only when RecordParams supports echo and a headset
	 * is in, using the last saved choice. The engine then starts streaming and onStartRecord
	 * fires.
	 */
	public void record() {

		initTotalTime();
		
		if (mSongStudio == null)
			return;
		

		if (mMod == SongStudioMod.Delay) {
			mSongStudio.setDelayTime(mDelayTime);
		}

		if (RecordParams.getInstance().isSupportEcho()) {
			// For example, a headset in with last choice true gives true, and no headset gives
			// false.
			songStudioHeadPhone = isHeadPhone == true ? mLastSongStudioEchoSet : false;

			changeHeadStatus(songStudioHeadPhone);
			mSongStudio.onValueChanged("headphone", songStudioHeadPhone);
		} else {
			songStudioHeadPhone = false;
			changeHeadStatus(songStudioHeadPhone);
			mSongStudio.onValueChanged("headphone", songStudioHeadPhone);
		}

		if (mSongStudio instanceof SongStudio) {
			((SongStudio) mSongStudio).startLive(mAudioUrl, mVideoUrl, mMod,
					isVideo);
		} else if (mSongStudio instanceof LiveSongStudio) {
			((LiveSongStudio) mSongStudio).record();
		}

		this.onStartRecord();
	}
	
	/**
	 * Accepted only in Perform mode with a non-null song. The total time is recomputed from the
	 * new file before the engine switches.
	 */
	public void changeSong(Song song) {
		
		if (mSongStudio == null)
			return;
		
		// 仅歌手环节能更改歌曲
		if (mMod == SongStudioMod.Perform) {
			if (song != null) {
				mSong = song;
				this.initTotalTime();
				if(mSongStudio!=null)
				{
					mSongStudio.ChangeSong(mSong);
				}
				this.onChangeSong(song);
			}
		}
	}

	public abstract void onChangeSong(Song song);
	public abstract void onStartRecord();
	
	/**
	 * Empty URLs, or URLs that CheckSong rejects, are ignored. Only a SongStudio engine is asked
	 * to play the extra sound.
	 */
	public void playThirdSound(String playUrl) {
		if (mSongStudio == null)
			return;
		if (!TextUtils.isEmpty(playUrl)
				 && CheckSong.songUsability(playUrl)) // 如果是连接，则先去判断下载完了可播放
		{
			if (mSongStudio instanceof SongStudio) {
				((SongStudio) mSongStudio).openThirdSound(playUrl);
			}
		}
	}

	public abstract void recordingException(RecordErrorException e);

	/**
	 * Creates a new MediaPlayer on each call and prepares it synchronously. totalTime becomes 0
	 * when there is no song or file URL. Errors from setDataSource or prepare are printed and not
	 * rethrown.
	 */
	protected void initTotalTime() {

		mediaPlayer = new MediaPlayer();
		ULog.d(TAG, "mSong: " + mSong);
		if (mSong == null || TextUtils.isEmpty(mSong.fileURL)) {
			totalTime = 0;
		} else {

			try {
				mediaPlayer.setDataSource(mSong.fileURL);

				mediaPlayer.prepare();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			mediaPlayer
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

						@Override
						public void onPrepared(MediaPlayer mp) {
							// The duration is in milliseconds. The player is released and cleared
							// here.
							totalTime = mp.getDuration();
							ULog.d(TAG, "totaltime onPrepared: " + totalTime);
							try {
								mediaPlayer.release();
							} catch (Exception e) {
							}
							mediaPlayer = null;
						}
					});
		}
	}

	/**
	 * The listener is kept in the field even before an engine exists, but the engine receives it
	 * only if it exists at this call.
	 */
	@Override
	public void setOnFinishListener(OnFinishListener listener) {
		if (mSongStudio != null) {
			mSongStudio.setOnFinishListener(listener);
		}
		this.mOnFinishListener = listener;
	}
	
	public void setOnInterruptListener(OnInterruptListener listener) {
		if (mSongStudio != null) {
			mSongStudio.setOnInterruptListener(listener);
		}
	}

	public void setOnSongEndListener(OnSongEndListener listener) {
		if (mSongStudio == null)
			return;
		if (mSongStudio instanceof LiveSongStudio) {
			((LiveSongStudio) mSongStudio).setSongEndListener(listener);
		}

		if (mSongStudio instanceof SongStudio) {
			((SongStudio) mSongStudio).setSongEndListener(listener);
		}
	}

	@Override
	public TRTCCloud getTRTCCloud() {
		return null;
	}

	@Override
	public void disConnectOtherRoom() {

	}

	@Override
	public void connectOtherRoom(String toUid, String userSig) {

	}

	public void ChangeBeautiful(int beautyLevel) {

	}

	public void ChangeDayan(int dayanLevel) {

	}

	@Override
	public void ChangeFacePoint(FacePositionObject positionObject) {

	}

	@Override
	public void ChangeShouLian(int shouLian, int width, int height) {

	}

	/**
	 * The byte count is taken from video.length, so a null frame throws NullPointerException
	 * before reaching either engine.
	 */
	public void pushVideoData(byte[] video, int w, int h,
			int videoSource, long videoDuration, boolean isHardEncoding) {
		if (mSongStudio == null)
			return;
		if (mSongStudio instanceof LiveSongStudio) {

			((LiveSongStudio) mSongStudio).pushVideoData(video, video.length, w, h, videoSource,
					videoDuration, isHardEncoding);
		}
		if (mSongStudio instanceof SongStudio) {
			((SongStudio) mSongStudio).pushVideoData(video, video.length, w, h, videoSource,
					videoDuration, isHardEncoding);
		}
	}

	/**
	 * The bitrate is scaled by degree. For example, HIGHR_LOWQ sends 400000 * 4 = 1600000 with
	 * quality 0.
	 */
	public void initInOutVideo(int inputW, int inputH, int outputW, int outputH, LiveOutQuality quality) {
		if (mSongStudio == null)
			return;
		if (mSongStudio instanceof LiveSongStudio) {
			((LiveSongStudio) mSongStudio).initInOutVideo(inputW, inputH,
					outputW, outputH
					, quality.mBitrate * degree, quality.mQuality);
		}
		if (mSongStudio instanceof SongStudio) {
			((SongStudio) mSongStudio).initInOutVideo(inputW, inputH, outputW,
					outputH, quality.mBitrate * degree, quality.mQuality);
		}
	}

	public void updateVideoSize(VideoSize liveVideoSize, LiveOutQuality quality) {

	}
	
	/**
	 * Delegates to the two-argument overload; videoParam is not read.
	 */
	public void updateVideoSize(VideoSize liveVideoSize, LiveOutQuality quality, final VideoParam videoParam) {
		this.updateVideoSize(liveVideoSize, quality);
	}
	
	public void updateInOutVideo(int inputW, int inputH, int outputW,
			int outputH, LiveOutQuality quality) {
		if (mSongStudio == null)
			return;
		if (mSongStudio instanceof LiveSongStudio) {
			((LiveSongStudio) mSongStudio).updateInOutVideo(inputW, inputH,
					outputW, outputH
					, quality.mBitrate * degree, quality.mQuality);
		}
		if (mSongStudio instanceof SongStudio) {
			((SongStudio) mSongStudio).updateInOutVideo(inputW, inputH,
					outputW, outputH
					, quality.mBitrate * degree, quality.mQuality);
		}
	}

	/**
	 * Static multiplier applied to every LiveOutQuality bitrate in initInOutVideo and
	 * updateInOutVideo.
	 */
	private static int degree = 4;
	
	public int getFrameRateImpl() {
		return 0;
	}

	/**
	 * Only unregisters the headset receiver; the engine keeps running.
	 */
	public void onFinish() {
		this.unregisterReceiver();
	}

	/**
	 * Without full show, the view fills frameLayout. With full show, it is wrapped in an inner
	 * FrameLayout sized to the video's aspect ratio, so the video covers at least the screen width
	 * or the parent height, centred by margins.
	 */
	public void addRecordView(FrameLayout frameLayout, View view,
			VideoSize videoSize) {
		if (frameLayout == null || view == null) {
			return;
		}
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		
		if(!isFullShow())
		{
			frameLayout.addView(view, params);
		}
		else {//全屏适配

			FrameLayout surfaceViewLy = new FrameLayout(activity);
			int fatherLyWidth = frameLayout.getLayoutParams().width;
			int fatherLyHeight = 0;
			// A negative width is a MATCH_PARENT or WRAP_CONTENT constant, so the screen width is
			// used instead.
			if (fatherLyWidth < 0) //如果是wrap 那么多高大
				fatherLyWidth = UIUtil.getInstance().getmScreenWidth();
			
			// Height at the parent's width. For example, a width of 1080 with a 360x640 video
			// gives 1080*640/360 = 1920.
			int realSurfaceViewWidth, realSurfaceViewHeight = fatherLyWidth * videoSize.height / videoSize.width; //按视频比例放大，那高多大
			
			// Parent narrower than the screen: the box height becomes the screen width. For
			// example, parent 720, screen width 1080 and a 360x640 video give height 1080, width
			// 1080*360/640 = 607, and leftMargin (720-607)/2 = 56.
			if (fatherLyWidth < UIUtil.getInstance().getmScreenWidth())
			{
				//高取屏幕宽，宽按视频比例计算
				realSurfaceViewHeight = UIUtil.getInstance().getmScreenWidth();
				realSurfaceViewWidth = realSurfaceViewHeight * videoSize.width / videoSize.height;
				fatherLyHeight = realSurfaceViewHeight;
			}
			else
			{
				//父视图高至少为屏幕高
				fatherLyHeight = frameLayout.getMeasuredHeight();
				if (fatherLyHeight < UIUtil.getInstance()
						.getmScreenHeight())
					fatherLyHeight = UIUtil.getInstance()
							.getmScreenHeight();
				
				// Too short to fill the height, so the box is scaled up to it. For example, width
				// 1080, parent height 2160 and a 640x360 video give 607 < 2160, so the width
				// becomes 2160*640/360 = 3840.
				if (realSurfaceViewHeight < fatherLyHeight) {
					realSurfaceViewWidth = fatherLyHeight * videoSize.width / videoSize.height; //按比例大，结果宽还是小的话
					realSurfaceViewHeight = fatherLyHeight;
				}
				else {
					realSurfaceViewWidth = fatherLyWidth;
				}
				
				// These values are only logged.
				int H = DisplayUtils.getScreenHeightPix(activity);
				int Hfragment = frameLayout.getHeight();
				int MesH = frameLayout.getMeasuredHeight();
				
				ULog.d(TAG, String.format("%d, %d; %d, %d, ; %d; %d, %d %s",
						fatherLyWidth, fatherLyHeight,realSurfaceViewWidth, realSurfaceViewHeight,
						H, Hfragment, MesH, videoSize));
				
			}
			FrameLayout.LayoutParams paramFL = new FrameLayout.LayoutParams(realSurfaceViewWidth, realSurfaceViewHeight);
		
			// When the box is larger than the parent, the margins turn negative. The 3840-wide
			// example gets leftMargin -1380, cropping equally on both sides.
			if (realSurfaceViewWidth!=fatherLyWidth)
				paramFL.leftMargin=(fatherLyWidth-realSurfaceViewWidth)/2;
			if (realSurfaceViewHeight!=fatherLyHeight)	
			paramFL.topMargin=(fatherLyHeight-realSurfaceViewHeight)/2;
			
			surfaceViewLy.addView(view, params);
			frameLayout.addView(surfaceViewLy, paramFL);
		
			
		}
	}
	
	/**
	 * Hides the echo button, stops the engine and the receiver, then drops the activity. Methods
	 * that check activity for null do nothing afterwards.
	 */
	public void clean() {
		this.closeEchoButton();
		this.onStop();
		activity = null;
		mediaPlayer = null;
	}
	
	/**
	 * Error and status listeners are cleared before the engine stops. mSongStudio is not reset, so
	 * a later startRecord keeps this stopped engine.
	 */
	public void onStop() {
		if (mSongStudio != null) {
			if (mSongStudio instanceof LiveSongStudio) {
				((LiveSongStudio) mSongStudio)
						.setRecordException(null);
				((LiveSongStudio) mSongStudio).stop();
			}
			if (mSongStudio instanceof SongStudio) {
				((SongStudio) mSongStudio).setRecordException(null);
				((SongStudio) mSongStudio).setStatusChangeListener(null);
				((SongStudio) mSongStudio).stopLive();
			}
		}
		// 关闭耳机插拔的广播
		unregisterReceiver();
	}
	

	/**
	 * Base bitrates of 200000 or 400000, and 300000 or 1200000 for the FULL_ variants. Each is
	 * multiplied by degree (4) before reaching the engine.
	 */
	public static LiveOutQuality LOWR_LOWQ = new LiveOutQuality(200000, 0);
	public static LiveOutQuality LOWR_HIGHQ = new LiveOutQuality(200000, 1);
	public static LiveOutQuality HIGHR_LOWQ = new LiveOutQuality(400000, 0);
	public static LiveOutQuality HIGHR_HIGHQ = new LiveOutQuality(400000, 1);
	
	public static LiveOutQuality FULL_LOWR_LOWQ = new LiveOutQuality(300000, 0);
	public static LiveOutQuality FULL_LOWR_HIGHQ = new LiveOutQuality(300000, 1);
	public static LiveOutQuality FULL_HIGHR_LOWQ = new LiveOutQuality(1200000, 0);
	public static LiveOutQuality FULL_HIGHR_HIGHQ = new LiveOutQuality(1200000, 1);
	
	/**
	 * Only stored and returned here.
	 */
	private BitmapOutputCallback bitmapOutputCallback;
	public void setBitmapOutputCallback(
			BitmapOutputCallback mBitmapOutputCallback) {
		
		this.bitmapOutputCallback = mBitmapOutputCallback;
	}
	
	public BitmapOutputCallback getBitmapOutputCallback() {
		return this.bitmapOutputCallback;
	}
}
