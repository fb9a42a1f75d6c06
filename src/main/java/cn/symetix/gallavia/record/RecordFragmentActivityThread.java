/*
 * Runs the full-screen song recording screen: it picks one of two recording fragments, routes the
 * Back and Home keys to whichever one is showing, and confirms before the user quits. launch
 * optionally stops the shared player and then starts the activity with "song" and "isAddVideo"
 * extras. onCreate reads those extras, requests audio access (and video access for video songs),
 * registers a phone-state receiver and installs the fragment. A screen-bright wake lock is held
 * from onResume to onPause, and onDestroy unregisters the receiver before calling
 * CommonUtil.killProcess.
 */
package cn.symetix.gallavia.record;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.utils.CameraUtil;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.dialog.MyDialogFragment;
import com.garretra.kshare.requestobjs.ChangeFaceList;
import com.garretra.kshare.requestobjs.OpenSLConfig;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.thirdblog.SnsService;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;

public class RecordFragmentActivityThread extends BaseFragmentActivity {
	public static final String TAG = "RecordFragmentActivityThread";
	private Song mSong;
	public static final String GIVE_UP_SHOW = "record_give_up_show";
	public static final String GIVE_UP_CANNEL = "record_give_up_cannel";
	private PhoneStatReceiver mPhoneStatReceiver;
	private PowerManager.WakeLock mWakeLock;
	String nativeSampleRate = "";
	String nativeSampleBufSize = "";
	private boolean isAddVideo;
	private Fragment hf_new;
	public static int progress = -1;
	public ChangeFaceList.Content.Result.Face.Zip zip;
	/**
	 * When isStopMusic is true, the application's player engine is stopped before the recording
	 * screen starts.
	 */
	public static void launch(Activity c, Song song, boolean isStopMusic, boolean isAddVideo){
		if (isStopMusic) {
			KShareApplication.getInstance().getPlayerEngineInterface().stop();
		}
		startActivity(c, song, isAddVideo);
	}
	
	private static void startActivity(Activity c, Song song, boolean isAddVideo){
		Intent intent = new Intent(c, RecordFragmentActivityThread.class);
		ULog.d("luoleistart", "start 01");
		intent.putExtra("isAddVideo", isAddVideo);
		// The song goes in as a Serializable under "song". onCreate reads it back with
		// getSerializableExtra, so the key must match on both sides.
		intent.putExtra("song", (Serializable)song);
		c.startActivity(intent);
		ULog.d("luoleistart", "start 02");
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		MobclickAgent.onEvent(this, "UIrecord");
		ULog.d("luoleistart", "activity onCreate");
		boolean initSystemBar = false;
		KShareApplication.getInstance().isInitData = true;
		// requestWindowFeature must run before any content view is set, so the window flags are
		// applied here ahead of super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_hot);
		// The "song" extra is required: without it mSong is null and the getMediaType call below
		// throws a NullPointerException.
		mSong = (Song) getIntent().getSerializableExtra("song");
		CameraUtil.openAudioAccess(this);
		if (mSong.getMediaType() == WeiBo.MediaType.Video) {
			CameraUtil.openVideoAccess(this);
		}
		System.gc();
		registerPhoneStatReceiver();
		initDateFromIntent();
		// Any SD card status other than 1 only shows a warning dialog. Creation still continues
		// and the fragment is installed.
		if (CommonUtil.getSDCardStatus() != 1) {
			MyDialogFragment.createBuilder(this, getSupportFragmentManager()).setTitle("警告")
			.setMessage(R.string.sdcard_record_unmounted_dialog_tip)
			.setPositiveButtonText(R.string.ok).show();
		}
		ULog.d("luoleistart", "activity onCreate end");
	}
	
	private void initDateFromIntent() {
		boolean addVideo = getIntent().getBooleanExtra("isAddVideo", false);
		
		// getSampleRateBuf runs even when video is added, so the native rate and buffer fields are
		// always filled in.
		boolean ret = getSampleRateBuf();
		Fragment hf_new;
		// The realtime fragment is used only when no video is added, OpenSLConfig reports support
		// and the audio properties were read. For example, on API 17 ret is false, so the older
		// RecordMusicFragment is used even when OpenSL is supported.
		if (!addVideo && OpenSLConfig.getInstance().isSupport() && ret) {
			hf_new = new cn.symetix.gallavia.record.realtime.RecordMusicFragment(mSong);
			((cn.symetix.gallavia.record.realtime.RecordMusicFragment)hf_new).isAddVideo = addVideo;
		}else {
			hf_new = new RecordMusicFragment(mSong);
			((RecordMusicFragment)hf_new).isAddVideo = addVideo;
		}
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.hot_frag, hf_new);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		// commitAllowingStateLoss followed by executePendingTransactions applies the replace at
		// once, so findFragmentById in onKeyDown finds the new fragment.
		ft.commitAllowingStateLoss();
		hf_new.getFragmentManager().executePendingTransactions();
	}
	
	/**
	 * Returns true only on API 18 and above when both getProperty calls complete. An exception
	 * leaves 24000/1024 and returns false, and older APIs get 44100/1024 and also return false.
	 */
	private boolean getSampleRateBuf() {
		boolean ret = false;
		AudioManager myAudioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if (Build.VERSION.SDK_INT > 17) {
			// get sample rate
			try {
				nativeSampleRate = myAudioMgr
						.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
				// get sample buf
				nativeSampleBufSize = myAudioMgr
						.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
				ret = true;
			} catch (Exception e) {
				nativeSampleRate = "24000";
				nativeSampleBufSize = "1024";
			}
		} else {
			nativeSampleRate = "44100";
			nativeSampleBufSize = "1024";
		}
		return ret;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		ULog.d(TAG, "onKeyDown: " + keyCode);
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.hot_frag);
		if (f instanceof RecordMusicFragment) {
			ULog.d(TAG, "onKeyDown: " + keyCode + "; old");
			RecordMusicFragment hf_new = (RecordMusicFragment)f;
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// Back first closes the fragment's star content if it is visible. Only when
				// nothing is open does it ask whether to quit recording.
				if (hf_new != null && hf_new.isVisibleStarContent()) {
					hf_new.hideFragments(getSupportFragmentManager().beginTransaction());
				}else {
					giveUprecord(this);
				}
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_HOME) {
				// Home finishes only when playback is under 1000 ms. At 800 ms the screen closes,
				// at 1500 ms it stays, and the key is consumed either way.
				if (hf_new != null && hf_new.mSongStudio != null && hf_new.mSongStudio.getCurrentPlaybackTime() < 1000) {
					finish();
				}
				return true;
			}
		}
		
		if (f instanceof cn.symetix.gallavia.record.realtime.RecordMusicFragment) {
			cn.symetix.gallavia.record.realtime.RecordMusicFragment hf_new = (cn.symetix.gallavia.record.realtime.RecordMusicFragment)f;
			ULog.d(TAG, "onKeyDown: " + keyCode + "; new");
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (hf_new != null && hf_new.isVisibleStarContent()) {
					hf_new.hideFragments(getSupportFragmentManager().beginTransaction());
				}else {
					giveUprecord(this);
				}
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_HOME) {
				if (hf_new != null && hf_new.mSongStudio != null && hf_new.mSongStudio.getCurrentPlaybackTime() < 1000) {
					hf_new.stopRecord();
					finish();
				}
				return true;
			}
		}
		
		// With no recognised fragment, Back still asks for confirmation and Home is swallowed, so
		// Home never reaches the superclass here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			giveUprecord(this);
			return true;
		}else if (keyCode == KeyEvent.KEYCODE_HOME) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * GIVE_UP_SHOW is broadcast right after the dialog opens. The dialog then ends in one of two
	 * ways: whichButton 102 finishes c, while any other value, or cancelling the dialog,
	 * broadcasts GIVE_UP_CANNEL.
	 */
	public static void giveUprecord(final Activity c){
		MMAlert.showMyAlertDialog(c, c.getString(R.string.exit),
				c.getString(R.string.record_exit_alert_info),
				R.string.exit, R.string.cancel,
				new MMAlert.OnAlertSelectId() {

					@Override
					public void onClick(int whichButton) {
						switch (whichButton) {
						case 102:
							c.finish();
							break;
						default:
							sendBroadcast(c, GIVE_UP_CANNEL);
							break;
						}
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						sendBroadcast(c, GIVE_UP_CANNEL);
					}
				});
		sendBroadcast(c, GIVE_UP_SHOW);
	}

	public static void sendBroadcast(Activity c, String action){
		// The broadcast is implicit and carries only the action string, with no extras.
		Intent intent = new Intent(action);
		c.sendBroadcast(intent);
	}
	
   
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
    	// Results are passed on to SnsService after the superclass has dispatched them to
    	// fragments.
    	SnsService.onActivityResult(requestCode, resultCode, data, this);	
	}
    
    @Override
    public void onResume() {
    	super.onResume();
    	MobclickAgent.onResume(this);    	
    	// The null check stops a second lock from being acquired. onPause releases the lock and
    	// nulls it, so each resume gets a fresh one.
    	if (mWakeLock == null) {
    		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
    		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, TAG);
    		mWakeLock.acquire();
    	}
    	ULog.d(TAG, "onResume");
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(this);
    	ULog.d(TAG, "onPause");
    	if (null != mWakeLock) {  
    		mWakeLock.release();
    		mWakeLock = null;
    	}
    }
    
    @Override
    public void onStop() {
    	super.onStop();
    	ULog.d(TAG, "onStop");
    }
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// The receiver is unregistered before the process is killed, since nothing after
    	// killProcess can be relied on to run.
    	unregisterPhoneStatReceiver();
    	ULog.d(TAG, "onDestroy");
    	CommonUtil.killProcess(this);
    	ULog.d(TAG, "killProcess");
    	System.gc();
    }
    
    // 拨打电话的广播接收器
  	public class PhoneStatReceiver extends BroadcastReceiver {

  		@Override
  		public void onReceive(Context context, Intent intent) {
  			TelephonyManager tm = (TelephonyManager) context
  					.getSystemService(Context.TELEPHONY_SERVICE);
  			tm.getCallState();
  		}

  	}
  	
    public void registerPhoneStatReceiver() {
  		mPhoneStatReceiver = new PhoneStatReceiver();
  		IntentFilter intentFilter = new IntentFilter();
  		intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
  		// The filter uses the maximum priority for the phone-state action. Registration is paired
  		// with unregisterPhoneStatReceiver in onDestroy.
  		intentFilter.setPriority(Integer.MAX_VALUE);
  		registerReceiver(mPhoneStatReceiver, intentFilter);
  	}
  	
  	public void unregisterPhoneStatReceiver(){
  		// The null check makes a repeated unregister call do nothing, instead of passing an
  		// unregistered receiver to unregisterReceiver.
  		if (mPhoneStatReceiver != null) {
  			unregisterReceiver(mPhoneStatReceiver);
  			mPhoneStatReceiver = null;
  		}
  	}
}
