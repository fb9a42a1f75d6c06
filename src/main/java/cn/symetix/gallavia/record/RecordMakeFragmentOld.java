/*
 * Drives the preview screen shown after a recording. It plays back the take from the SongStudio
 * passed in and polls the studio every 50 ms to keep the seek bar, the timer texts and a one-line
 * lyric in step. From here the user can retake, save or share. Saving either goes straight to
 * post-processing or first asks the studio to save and follows its progress in a round dialog. The
 * post-processing runs in a background task that writes an optimized mp4 (plus an eigen file for
 * invite songs), updates and stores the Song, then broadcasts it and opens the next screen; the
 * isSaved flag and the synchronized afterSave let that step start at most once.
 */
package cn.symetix.gallavia.record;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.player.PlayerEngineListener;
import cn.symetix.gallavia.share.OnekeyShare;
import cn.symetix.gallavia.share.Platform;
import cn.symetix.gallavia.songstudio.WorksFragmentActivity;
import cn.symetix.gallavia.ui.SendMessageActivity;
import cn.symetix.gallavia.utils.CameraUtil;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;
import cn.symetix.gallavia.widget.RoundProgressBar;
import cn.symetix.gallavia.widget.RoundProgressDialog;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.lyric.LyricController;
import com.garretra.kshare.lyric.LyricManager;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;
import com.garretra.kshare.widget.OneLineLyricView;
import com.garretra.songstudio.AudioConvert;
import com.garretra.songstudio.AudioEigen;
import com.garretra.songstudio.BaseSongStudio;
import com.garretra.songstudio.SongStudio;
import com.garretra.songstudio.StreamDescription;

import java.io.File;
import java.io.Serializable;

public class RecordMakeFragmentOld extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	private static final String TAG = "RecordMakeActivity";
    /**
     * Interval in milliseconds between runs of the polling task mUpdateTimeTask.
     */
    private static final long DELAY_TIME = 50;
    
	private TextView mTimerTextEscaped = null;
	private TextView mTimerTextLeft = null;
	private TextView mRecordSongName = null;
	private View mSaveBtn = null;
	private View mUploadBtn = null;
	private View mRerecordBtn = null;
	private SeekBar mSeekbar = null;
    private ImageView mPlayBtn;
    private OneLineLyricView mLyricView;
    
    private SongStudio mSongStudio;
    private Song mixedSong;
    private Song mSong = null;
    /**
     * Set by afterSave before the background save starts; once true, save and share taps skip
     * re-saving and go directly to goShare.
     */
    private boolean isSaved;
    private PowerManager.WakeLock mWakeLock;
    
    private Handler mHandler;
    /**
     * Wall-clock time at which the polling task first saw the studio in Saving state; 0 means not
     * yet seen. Drives the 60 s and 10 s save timeouts.
     */
    private long startSaveTime = 0;
    private RoundProgressDialog dialog;
    private ImageView save_statu;
    private RoundProgressBar mRoundProgressBar;
    private ImageView record_bg_face; 
    /**
     * File handed out by CameraUtil when the camera is launched; it is passed back to
     * CameraUtil.onActivityResult.
     */
    private File cameraFile;
    /**
     * Image returned by the picker or camera flow; shown as the background and stored as the song
     * cover in SaveTask.
     */
    private File scrolFile;
    private TongingControl tongingPopupWindow;
    /**
     * Platform type chosen in the share sheet. It is empty when saving from the save button, which
     * makes goShare open the works list instead of the send-message screen.
     */
    private String shareTypeName;
    

    /**
     * Reposts itself every DELAY_TIME ms while mHandler is non-null, and stops once a save is
     * treated as finished. During playback it moves the seek bar to the studio's byte pointer and
     * feeds that pointer, converted to milliseconds, into the player listener, which updates the
     * lyrics and timers.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
        	if(mPlayerEngineListener!= null){
	        	if(mSongStudio != null){
	        		long pointer = 0;
		        	if(mSongStudio.status == BaseSongStudio.SongStudioStatus.Saving){
		        		if(startSaveTime==0) startSaveTime = System.currentTimeMillis();
		        		pointer = mSongStudio.getRecordRosPointer();
			        	long len = mSongStudio.getRecordRosLength();
		        		// Percentage of the saved stream written so far; a zero length is replaced
		        		// by 1000 to avoid dividing by zero. Example: pointer 500 of length 2000
		        		// gives 25; pointer 500 with length 0 gives 50.
		        		int progress = (int)(pointer * 100/ (len==0?1000:len)) ;
		        		mRoundProgressBar.setProgress(progress);
		        		// Three exits treat the save as done: progress reaches 100, 60 s pass
		        		// since saving began, or progress is still 0 after 10 s. Each returns
		        		// without reposting, which ends the loop.
		        		if(progress>=100){
		        			setSaveSuccess();
		        			return;
		        		}else if((System.currentTimeMillis()-startSaveTime)>60*1000){
		        			setSaveSuccess();
		        			return;
		        		}else if(progress==0&&(System.currentTimeMillis()-startSaveTime)>10*1000){
		        			setSaveSuccess();
		        			return;
		        		}
		        	}else{
		        		pointer = mSongStudio.getRecordRosPointer();
		        		mSongStudio.getRecordRosLength();
		        	}
	        		// The seek bar max is the record length in bytes (see setSeekbarMax), so the
	        		// byte pointer is used directly as progress.
	        		mSeekbar.setProgress((int)pointer);
	        		mPlayerEngineListener.onTrackProgress((int) mSongStudio.getMillsByByte(pointer));
	        	}
        		// onDestroy nulls mHandler, so the loop stops reposting once the fragment is
        		// destroyed.
        		if(mHandler != null)
        			mHandler.postDelayed(this, DELAY_TIME);
        	}
        }
    };
    
    /**
     * Leaves mSongStudio null, and initDataFromIntent then finishes the host activity, so the
     * screen needs the studio passed through the other constructor.
     */
    public RecordMakeFragmentOld() {};
    
    public RecordMakeFragmentOld(SongStudio songStudio ) {
    	this.mSongStudio = songStudio;
    }
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ULog.d(TAG,"RecordMusicActivity onCreate");
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// initView must run before initDataFromIntent, which writes into the views it looks up
    	// (the song name, and the seek bar via onTrackChanged).
    	ViewGroup v = (ViewGroup)inflater.inflate(R.layout.activity_preview, null);
    	initView(v);
    	initDataFromIntent();
    	
    	// Pauses the app-wide player so it does not play over the studio preview.
    	KShareApplication.getInstance().getPlayerEngineInterface().pause();
 
    	// Built on the same studio and view; its delay values are later compared in
    	// renameRecordFile and stored by SaveTask.
    	tongingPopupWindow = new TongingControl(this, mSongStudio, v);
    	tongingPopupWindow.setDelayMode();
    	//移除选择谐色
    	View audio_process_key_layout = v.findViewById(R.id.audio_process_key_layout);
    	audio_process_key_layout.setVisibility(View.GONE);
    	View audio_process_key_num = v.findViewById(R.id.audio_process_key_num);
    	audio_process_key_num.setVisibility(View.GONE);
    	
    	return v;
    }
    
    /**
     * Reads the mixed and raw songs off the studio and starts preview playback. It sizes the seek
     * bar through onTrackChanged, then starts the polling loop and rewinds the lyric. It also
     * initializes the shared image loader if needed, which the picture result path relies on.
     */
    private void initDataFromIntent() {
    	if(mSongStudio == null) {
        	getActivity().finish();
    	}
        mixedSong = mSongStudio.mixedSong;
        mSong = mSongStudio.song;
    	mRecordSongName.setText(mSong.name);
    	ULog.d(TAG,"mSong.fileURL = " + mSong.fileURL);
    	mSongStudio.preview();
    	mPlayerEngineListener.onTrackChanged(null);
    	mHandler = new Handler();
        // Removing before posting keeps only one copy of the polling task queued.
        mHandler.removeCallbacks(mUpdateTimeTask);
        mHandler.postDelayed(mUpdateTimeTask, DELAY_TIME);
        bindLyricRender();
        if (!ImageLoaderUtil.getInstance().isInited()) {
			ImageLoaderConfiguration imageLoaderConfiguration = ImageUtil.getScreenDipConfig();
			ImageLoaderUtil.getInstance().init(imageLoaderConfiguration);
    	}
        
    }
    
    private void initView(ViewGroup v) {
    	View recordPlayerLayout = v.findViewById(R.id.record_player_layout);
    	ViewGroup.LayoutParams layoutParams = recordPlayerLayout.getLayoutParams();
    	// Makes the player area square by setting its height to the screen width.
    	layoutParams.height = UIUtil.getInstance().getmScreenWidth();
    	recordPlayerLayout.setLayoutParams(layoutParams);
    	
    	v.findViewById(R.id.back_btn).setOnClickListener(this);
    	v.findViewById(R.id.record_video_play).setVisibility(View.GONE);
    	mRecordSongName = (TextView) v.findViewById(R.id.linktitle);
    	mRecordSongName.setVisibility(View.VISIBLE);
    	mTimerTextEscaped = (TextView) v.findViewById(R.id.record_time_escaped_text);
    	mTimerTextLeft = (TextView) v.findViewById(R.id.seekbar_text);
    	mSaveBtn = v.findViewById(R.id.record_btn_save);
    	mSaveBtn.setOnClickListener(this);
    	mUploadBtn = v.findViewById(R.id.record_btn_upload);
    	mUploadBtn.setOnClickListener(this);
    	mRerecordBtn = v.findViewById(R.id.record_btn_rerecord);
    	mRerecordBtn.setOnClickListener(this);
    	mLyricView = (OneLineLyricView) v.findViewById(R.id.recordmusic_lyricsview_lyric);
    	mSeekbar = (SeekBar)v.findViewById(R.id.record_progressbar);
    	mSeekbar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
    	mPlayBtn = (ImageView)v.findViewById(R.id.playmusic_imgbtn_pauseorplay);
    	mPlayBtn.setOnClickListener(this);
    	
    	record_bg_face = (ImageView)v.findViewById(R.id.record_bg_face);
    	v.findViewById(R.id.record_screenshot).setOnClickListener(this);
    	// The save dialog is built once here; its progress bar and status icon are reused by the
    	// polling task and setSaveSuccess.
    	dialog = new RoundProgressDialog(getActivity());
    	mRoundProgressBar = (RoundProgressBar)dialog.findViewById(R.id.roundProgressBar);
    	save_statu = (ImageView)dialog.findViewById(R.id.save_statu);
    }
    
    /**
     * Switches the dialog to its success state and calls afterSave after 2 s; if the studio's
     * finish listener already did so, afterSave returns at once.
     */
    private void setSaveSuccess(){
    	dialog.setTitle("保存成功");
    	mRoundProgressBar.setVisibility(View.GONE);
    	save_statu.setVisibility(View.VISIBLE);
    	save_statu.setImageResource(R.drawable.savesong_success);	
    	mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				afterSave();
			}
		}, 2000);
    }
    private void setSaveFail(){
    	startSaveTime = 0;
    	dialog.setTitle("保存失败");
    	mRoundProgressBar.setVisibility(View.GONE);
    	save_statu.setVisibility(View.VISIBLE);
    	save_statu.setImageResource(R.drawable.savesong_fail);
    }
    
    /**
     * Sets the max only when the studio reports a positive length; otherwise the seek bar keeps
     * its previous max.
     */
    private void setSeekbarMax(){
    	if(mSongStudio.getRecordRosLength()>0){
    		mSeekbar.setMax((int)mSongStudio.getRecordRosLength());
    		mSeekbar.setProgress(0);
    	}
    	
    }
    private void bindLyricRender() {
    	// Hands the current lyric to the controller and rewinds it to time 0, so the one-line view
    	// starts from the beginning.
    	LyricController.getInstance().onLyricChangge(LyricManager.getInstance().getCurrentLyric());
    	LyricController.getInstance().updateByTime(0);
    } 
    
    /*
     * 
     * UI event handlers.
     * 
     */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			RecordFragmentActivity.giveUprecord(getActivity(), this);
			break;
		case R.id.record_btn_rerecord:
			reRecord();
			break;
		case R.id.record_btn_save:
			// Clearing the share type makes goShare open the works list after saving.
			shareTypeName = "";
			renameRecordFile();
			break;
		case R.id.record_btn_upload:
			oneKeyShare();
			break;
		case R.id.record_screenshot:
			createUploadDialog();
			break;
		case R.id.playmusic_imgbtn_pauseorplay:
			if(mSongStudio!=null){
				// The icon is set before toggling: the pause image while pausing, the playing
				// image while resuming.
				if(mSongStudio.isPlaying()){
					mPlayBtn.setImageResource(R.drawable.player_video_pause_v3);
					mSongStudio.previewPause();
				}else{
					mPlayBtn.setImageResource(R.drawable.player_video_playing_v3);
					mSongStudio.previewPlay();
				}
			}
			break;
		default:
			break;
		}
	}
	
	
	private void oneKeyShare() {
        // If processAnonymous returns true, the share sheet is not shown.
        if (KShareUtil.processAnonymous(getActivity()))
            return;
        OnekeyShare oneKeyKTVShare = new OnekeyShare(mixedSong, getActivity(),null, false);
        oneKeyKTVShare.setShowTitle(false);
        oneKeyKTVShare.setShareTypeOnClickListener(new OnekeyShare.ShareTypeOnClickListener() {
            @Override
            public void onClick(Platform plat, String shareType) {
                shareTypeName = shareType;
                renameRecordFile();
            }
        });
        oneKeyKTVShare.show();
    }
	
    private void reRecord() {
        MMAlert.showMyAlertDialog(getActivity(), getActivity().getString(R.string.alert), getString(R.string.rerecord_alert_info), R.string.ok, R.string.cancel, new MMAlert.OnAlertSelectId() {
            @Override
            public void onClick(int whichButton) {
                // Only the alert button reported as 102 continues; any other choice leaves the
                // preview as is. The save listener set in renameRecordFile is detached before the
                // studio is handed to the new recording fragment.
                if (whichButton == 102) {
					mSongStudio.setOnFinishListener(null);
					RecordMusicFragment cr = new RecordMusicFragment(mSongStudio, true);
					KShareUtil.push(getActivity(),cr, R.id.hot_frag);
                }
            }
        });
    }
	
	private void createUploadDialog() {
		MMAlert.showAlertListView(getActivity(),
				getString(R.string.alert_upload_pic),
				getResources().getStringArray(R.array.alert_upload_pic_item),
				null, true, new MMAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {

						// Both choices return their result through onActivityResult.
						switch (whichButton) {
						case 0:// select picture from directory.
							CameraUtil.gotoSysPic(RecordMakeFragmentOld.this);
							break;
						case 1:// take a photo from camera.
							selectCameraPic();
							break;
						}
					}
				});
	}
	
	public void selectCameraPic(){
		// The returned file is kept so onActivityResult can hand it back to CameraUtil.
		cameraFile = CameraUtil.gotoSysCamera(RecordMakeFragmentOld.this);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results for request code 4 show scrolFile as the background, but only if it is non-empty
		// and the result is Activity.RESULT_OK (-1). Any other request code goes to CameraUtil,
		// and a non-null file it returns replaces scrolFile.
		if (requestCode == 4) {
			if (scrolFile != null && scrolFile.length() > 0 && resultCode == -1) {
				ImageLoaderUtil.getInstance().loadImage("file://" + scrolFile.getPath(), new SimpleImageLoadingListener(){
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						record_bg_face.setImageBitmap(loadedImage);
					}
				});
			}
		} else {
			File file = CameraUtil.onActivityResult(requestCode, resultCode, data, cameraFile, RecordMakeFragmentOld.this);
			if (file != null) {
				scrolFile = file;
			}
		}
	}
	
	
	/**
	 * Broadcasts the saved song with isSave set, then opens either the send-message screen for the
	 * chosen share type or the works list, and finishes the host activity. Does nothing when there
	 * is no mixed song.
	 */
	private void goShare() {
    	if (mixedSong == null ) {
    		return;
    	}
    	Intent intent = new Intent("com.gallavia.action.uploadsong");
		intent.putExtra("song", (Serializable)mixedSong);
		intent.putExtra("isSave", true);
		getActivity().sendBroadcast(intent);
    	if (!TextUtils.isEmpty(shareTypeName)) {
    		SendMessageActivity.launch(getActivity(), mixedSong, false, false, shareTypeName);
		} else {
			WorksFragmentActivity.launch(getActivity());
		}
		getActivity().finish();
    }
    
    /**
     * Shared entry for save and share. If already saved, it toasts and goes to goShare. With no
     * toning recording and an unchanged delay, the studio's file is used as is and afterSave runs
     * at once. Example: totalDelayTime 120 and initdelayTime 120 skip the studio save; 150 against
     * 120 opens the dialog and saves.
     */
    private void renameRecordFile() {
    	if (isSaved) {
    		Toaster.showLong(getActivity(), "录音已经被保存");
    		goShare();
    		return;
    	}
    	if (mixedSong == null) {
    		return;
    	}
		if (!tongingPopupWindow.isTongingRecord && (mSongStudio.totalDelayTime-tongingPopupWindow.initdelayTime) == 0) {
			afterSave();
			return;
		}
		
		dialog.show();
    	mSongStudio.setOnFinishListener(new BaseSongStudio.OnFinishListener() {
			
			@Override
			public void onFinished(BaseSongStudio studio) {
				if(studio.status == BaseSongStudio.SongStudioStatus.Saving){
    				afterSave();
    			}
			}
		});
    	// After this call, both the finish listener above and the polling task's Saving branch can
    	// lead to afterSave.
    	mSongStudio.save();
    }

    /**
     * The synchronized isSaved check lets the finish listener and setSaveSuccess both call this
     * while SaveTask starts at most once.
     */
    private synchronized void afterSave() {
    	if (isSaved) {
			return;
		}
    	isSaved = true;
    	new SaveTask().execute();
    }
    
    private class SaveTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
    		// Both output paths sit in the record song directory and are named by the song's uuid.
    		String record_mp4_file = CommonUtil.getRecordSongDir() + mixedSong.uuid + ".mp4";
    		String record_eigen_file = CommonUtil.getRecordSongDir() + mixedSong.uuid + ".eigen";
    		String recordFileUrl = BaseSongStudio.RecordFilePath;
    		
    		ULog.d(TAG, "mixedSong: " + mixedSong + "; isinvite: " + mixedSong.is_invite);
    		// Invite songs also get an eigen file made from the raw record file; it is attached
    		// for upload only when transfer returns 0.
    		if (mixedSong.is_invite) {
    			AudioEigen eigen = new AudioEigen();
    			int ret = eigen.transfer(recordFileUrl, new StreamDescription(24000, 2 , 1), record_eigen_file);
    			if (ret == 0) {
    				mixedSong.uploadEigenFile = record_eigen_file;
        		}
    			ULog.d(TAG, "record_eigen_file: " + record_eigen_file);
    			ULog.d(TAG, "transfer eigen ret: " + ret);
    		}
    		
    		int ret = AudioConvert.mp4Optimize(mixedSong.getRecordFileURL(), record_mp4_file);
    		ULog.d(TAG, "recordFileUrl: " + mixedSong.getRecordFileURL());
    		ULog.d(TAG, "mp4Optimize: ret: " + ret);
    		// If optimizing fails, the unoptimized mixed file is moved to the mp4 path when it
    		// exists, so fileURL below names the same target either way.
    		if (ret != 0) {
        		File mixedFile = new File(mixedSong.getRecordFileURL());
        		if (mixedFile.isFile()) {
        			ULog.d(TAG, "has file mixedSong: " + mixedSong.getRecordFileURL());
    				mixedFile.renameTo(new File(record_mp4_file));
    			} else {
    				ULog.d(TAG, "no file mixedSong: " + mixedSong.getRecordFileURL());
    			}
			}
    		// Points the record at the final file, the toning delay and the chosen cover, stamps
    		// makeTime in seconds, and stores it locally before onPostExecute continues on the
    		// main thread.
    		mixedSong.uid = mixedSong.uuid;
    		mixedSong.fileURL =	record_mp4_file;
    		mixedSong.initStatus();
    		mixedSong.delayTime = tongingPopupWindow.delayTime;
    		if (scrolFile != null) {
    			mixedSong.uploadCoverImg = scrolFile.getPath();
    		}
    		mixedSong.makeTime = System.currentTimeMillis()/1000;
    		mixedSong.saveLocal();
    		return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dialog.cancel();
    		goShare();  
		}
    }
    
    /**
     * This is the listener registered on mSeekbar in initView. Only user drags seek: the byte
     * position goes to seekToPosition, and playback resumes if it was paused.
     */
    private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
    	private long preTime = 0;
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if(!fromUser) return ;
			if(mSongStudio!= null){
				mSongStudio.seekToPosition(progress);
				if(!mSongStudio.isPlaying()){
					mSongStudio.previewPlay();
					mPlayBtn.setImageResource(R.drawable.player_video_playing_v3);
				}
			}
		}
	};
    
   
	/**
	 * Within this class it is fed by initDataFromIntent (onTrackChanged) and by the polling task
	 * (onTrackProgress, in milliseconds).
	 */
	private PlayerEngineListener mPlayerEngineListener = new PlayerEngineListener() {
		public boolean onTrackStart() {
			mPlayBtn.setImageResource(R.drawable.player_video_playing_v3);
			return true;
		}

		public void onTrackProgress(int progress) {
			LyricController.getInstance().updateByTime(progress);
			// mTimerTextLeft shows elapsed time and mTimerTextEscaped the total length, both from
			// milliseconds.
			mTimerTextLeft.setText(UIUtil.getInstance().toTime((long) progress));
			long millslength = mSongStudio.getMillsByByte(mSongStudio.getRecordRosLength());
			mTimerTextEscaped.setText(UIUtil.getInstance().toTime(millslength));
			// Example: a total of 180000 ms and progress 179400 leave 600 ms, which is under 1000,
			// so the pause icon appears.
			long leftTime = millslength - progress;
			ULog.d(TAG, "leftTime: " + leftTime);
			if (leftTime < 1000) { // show the pause icon shortly before the end
				mPlayBtn.setImageResource(R.drawable.player_video_pause_v3);
			}
		}

		public void onTrackStop() {
			mPlayBtn.setImageResource(R.drawable.player_video_pause_v3);
		}

		public void onTrackBuffering(int percent) {
		}

		public void onVideoSizeChange(int width, int height) {
		}

		public void onTrackChanged(WeiBo weibo) {
			ULog.d(TAG, "onTrackChanged");
			ULog.d(TAG, "getDuration = " + mSongStudio.getDuration());
            // Sizes the seek bar to the record length once preview has started.
            setSeekbarMax();
		}

		public void onTrackStreamError() {
			Toaster.showLong(getActivity(), "流错误");
		}

		public void onTrackPlay() {
		}

		public void onTrackPause() {
			mPlayBtn.setImageResource(R.drawable.player_video_pause_v3);
		}
    };
    
    @Override
    public void onResume() {
    	super.onResume();
    	LyricController.getInstance().addRender(mLyricView);
    	// A wake lock is acquired only if none is held; onPause releases and nulls it, so the next
    	// resume takes a new one.
    	if (mWakeLock == null) {
			PowerManager pm = (PowerManager)KShareApplication.getInstance().getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "RecordMusic");
			mWakeLock.acquire();
		}
    	// On the first time only, the drag tip is posted after 1 s and the flag is cleared right
    	// away, so later resumes skip it. If mHandler is null, the flag stays set.
    	if (SharedPreferencesUtil.isFirstTongingTime(getActivity()) ) {
    		if (mHandler != null) {
    			mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						tongingPopupWindow.setFirstTongingTimeTip("如果伴奏和人声没有对准，可以左右拖拽移动人声");
					}
				}, 1000);
    			SharedPreferencesUtil.setNoFirstTongingTime(false, getActivity());
			}
    	}
    	// When the stored service delta equals the toning control's initial delay, a tip reports
    	// the auto-matched shift: positive values get the first message, zero or negative values
    	// the second.
    	long delaytime = SharedPreferencesUtil.getServiceDeltaTime(getActivity());
		if (delaytime == tongingPopupWindow.initdelayTime) {
			if (delaytime > 0) {
				tongingPopupWindow.setFirstTongingTimeTip("根据智能匹配，人声前移" + delaytime + "ms");
			} else {
				tongingPopupWindow.setFirstTongingTimeTip("根据智能匹配，人声后移" + delaytime + "ms");
			}
		}
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	// Pausing the preview and showing the pause icon stop playback from running while the
    	// fragment is hidden.
    	if(mSongStudio !=null){
    		mPlayBtn.setImageResource(R.drawable.player_video_pause_v3);
    		mSongStudio.previewPause();
    	}
    	if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
    }
    
    @Override
    public void onStop() {
    	super.onStop();
    	ULog.d(TAG,"RecordMusicActivity onStop");
    	// Undoes the addRender done in onResume.
    	LyricController.getInstance().removeRender(mLyricView);
    }
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        ULog.d(TAG,"RecordMusicActivity onDestroy");
    	// Stops and drops the studio, which the polling task checks for null, then removes the
    	// task and nulls mHandler so nothing reposts. The toning settings are saved before the
    	// control is released.
    	if(mSongStudio != null){
    		mSongStudio.stop();
    		mSongStudio = null;
    	}
        if(mHandler != null)
        	mHandler.removeCallbacks(mUpdateTimeTask);
        mHandler = null;
        tongingPopupWindow.saveToningSetting();
        tongingPopupWindow = null;
    }

	/**
	 * These fragment-level SeekBar callbacks are empty; mSeekbar is wired to
	 * mOnSeekBarChangeListener instead.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {	
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {	
	}
}
