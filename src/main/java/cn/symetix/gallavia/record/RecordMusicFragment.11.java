package cn.symetix.gallavia.record;

import gallavia.cn.egl_test.FaceHelperFaceImpl;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.filter.FilterUtil;
import cn.symetix.gallavia.imageprocessing.acface.ACFaceResourceHelper;
import cn.symetix.gallavia.imageprocessing.acface.ACFaceShapeFilter;
import cn.symetix.gallavia.imageprocessing.acface.FaceShapeFilter;
import cn.symetix.gallavia.imageprocessing.input.EffectCameraInput;
import cn.symetix.gallavia.ui.ChangeFaceView;
import cn.symetix.gallavia.ui.ChangeFaceView.ChangeFaceClick;
import cn.symetix.gallavia.utils.AnimatorHelper;
import cn.symetix.gallavia.utils.AnimatorHelper.PropHolder;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.utils.VideoUtils;
import cn.symetix.gallavia.widget.GLScoreView;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.lyric.LyricRender;
import com.garretra.kshare.lyric.LyricRender.SeekToCallback;
import com.garretra.kshare.requestobjs.ChangeFaceList;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.TimeEvent;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;
import com.garretra.kshare.widget.MMAlert.OnAlertSelectId;
import com.garretra.kshare.widget.TongingPopupWindow;
import com.garretra.songstudio.BaseSongStudio;
import com.garretra.songstudio.BaseSongStudio.OnFinishListener;

import java.io.File;
import java.util.ArrayList;

/*
 * Record screen: face beautifying, filter selection, recording start/stop/save
 * and the re-record and give-up dialogs.
 */
public class RecordMusicFragment extends Fragment implements 
																	OnClickListener,
																	OnPreparedListener,
																	OnCompletionListener,
																	SeekToCallback,
																	OnErrorListener {
	private Handler mHandler;
	private ViewGroup container;

	// lyric
	private LyricRender mLyricView;
	
	
	public GLScoreView mScoreView;
	AnimatorHelper twoLineLyricAnimHelper;

	private Song mSong;
	private ProgressLoadingDialog dialog;
	public BaseSongStudio mSongStudio;
	public boolean isReRecord = false;
	/**
	 * Crop range in lyric lines. startTime and endTime below are in milliseconds.
	 */
	public int startLine = 0;// 裁切的开始行
	public int endLine = 0;
	public long startTime = 0;// 裁切的开始时间
	public long endTime = 0;
	public boolean isAddVideo = false;
	
	// 歌曲状态
	private RecordSongStatus mRecordSongStatus;

	ACFaceResourceHelper mFaceResourceHelper;
	private EffectCameraInput input;
	private FaceShapeFilter mNomalFaceShapeFilter;
	private ACFaceShapeFilter mFaceShapeFilter;// 大眼瘦脸
	private boolean mUseFaceShape; 

	private ArrayList<FilterUtil.FilterClass> filterList;
	private FilterUtil.FilterClass lastfilter;
	
	//换脸
	private ChangeFaceView mChangeFaceView;
	private ViewGroup change_face_parent;
	//Seek bar
	private SeekBar btn_seekbar_cheek;
	private SeekBar btn_seekbar_jew;
	private TextView tv_cheek_number;
	private TextView tv_jew_number;
	
	private TongingPopupWindow tongingPopupWindow;
	//设置瘦脸设置下标
	private int newfuNum,dayanNum,shoulianNum;
	private View newfu5,gaoji,buttom_btn_filter,buttom_btn_nenfu,buttom_btn_dayan,buttom_btn_shoulian;
	private int cheekNum,jawNum;
	private boolean show;
	private FaceHelperFaceImpl mFaceHelperImpl;
	private boolean isHeadPhone;
	private View record_horizontal_scrollview;
	private int i;

	/**
	 * Cropped when either bound is non-zero. Both zero means the whole song.
	 */
	private boolean isSlice() {
		return startTime == 0 && endTime == 0? false:true;
	}

	// 接歌
	private void setJieGe() {
		jumpHeader(false);
		// Posted, so the lyric and score layout is applied after closeInterceptSongView and
		// startRecord(0) have run in this call.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if (isSlice()) {
					if (mSong.hasPitch) {
						mScoreView.hide();
						showTitle();
					}
					if (mRecordSongStatus.isVideo()) {
						showTwoLineLyricScoreViewCenter();
						twoLineLyricAnimHelper.updateProp(new PropHolder("alpha",0.0f,1.0f));
					}
				} else {
					if (mSong.hasPitch) {
						mScoreView.show();
						showScoreRecorder();
					}
					if (mRecordSongStatus.isVideo()) {
						showTwoLineLyricVideoTop();
						twoLineLyricAnimHelper.updateProp(new PropHolder("alpha",0.0f,1.0f));
					}
				}
			}
		});
		closeInterceptSongView();
		startRecord(0);
	}

	private void setVisiableAdvancedSetting() {
		container.findViewById(R.id.rl_filter_top).setVisibility(View.GONE);
		container.findViewById(R.id.rl_advanced_setting).setVisibility(View.VISIBLE);
		((TextView)container.findViewById(R.id.tv_addvanced_title)).setText("瘦脸");
		OnClickListener listner = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
					setGoneAdcancedSetting();
			}
		};
		container.findViewById(R.id.tv_advanced_break).setOnClickListener(listner);
		btn_seekbar_cheek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Every drag step is written to preferences and applied at once. The new face
				// engine is used only while mFaceHelperImpl is set, otherwise the shape filter is
				// used.
				cheekNum = progress;
				PreferencesUtils.savePrefInt(getActivity(), "key_cheek", cheekNum);
				tv_cheek_number.setText(progress+"%");
				if(VideoUtils.isUseNewFaceU()){
					if(mFaceHelperImpl!=null)
					mFaceHelperImpl.changeBeautyFacePositionCheek(progress);
				}else{
					chageFacePosition(ACFaceShapeFilter.FacePositionType.Cheek, progress);
				}
				
			}
		});
		
		btn_seekbar_jew.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				jawNum = progress;
				PreferencesUtils.savePrefInt(getActivity(), "key_jaw", jawNum);
				tv_jew_number.setText(progress+"%");
				if(VideoUtils.isUseNewFaceU()){
					if(mFaceHelperImpl!=null)
					mFaceHelperImpl.changeBeautyFacePositionJaw(progress);
				}else{
					chageFacePosition(ACFaceShapeFilter.FacePositionType.Jaw, progress);
				}
			}
		});
		
	}
	
	private void setGoneAdcancedSetting() {
		container.findViewById(R.id.rl_filter_top).setVisibility(View.VISIBLE);
		container.findViewById(R.id.rl_advanced_setting).setVisibility(View.GONE);
	}
	
	/**
	 * Switches the face panel, always hiding the filter strip.
	 */
	private void showOrDismissChangeFaceView(){
		record_horizontal_scrollview.setVisibility(View.GONE);
		if(change_face_parent.getVisibility() == View.GONE){
			change_face_parent.setVisibility(View.VISIBLE);
		}else{
			change_face_parent.setVisibility(View.GONE);
		}
	}
	
	//导入文件
	private void ChangeFace(String path){
		// An empty or null path clears the face resource. A non-empty path whose file does not
		// exist is ignored silently.
		if(TextUtils.isEmpty(path)){
			//用户清除换脸，原来存在FUface。所以需要关闭FaceU再切换滤镜
			if(VideoUtils.isUseNewFaceU()){
				mFaceHelperImpl.removeFaceResPath();
			}else{
				mUseFaceShape = true;
				input.setFaceShapeFilter2(null);
				input.FaceUForPath(false, null);
				changeTarget(lastfilter);	
			}
		}else{
			File file = new File(path);
			if(!file.exists()){
				return;
			}
			if(VideoUtils.isUseNewFaceU()){
				if(mFaceHelperImpl!=null){
					mFaceHelperImpl.setFaceResPath(file);
				}
			}else{
			
			VideoUtils.setCanUseFace(true);
			// Only the three known types change the pipeline; any other type leaves it as it was.
			// mUseFaceShape is true only when no resource shape filter is installed.
			ACFaceResourceHelper.FaceResourceType type = mFaceResourceHelper.parseType(file.getPath());
			// FaceU removes any resource shape filter, so the built-in face shape applies again.
			if (type == ACFaceResourceHelper.FaceResourceType.FaceU) {
				mUseFaceShape = true;
				input.setFaceShapeFilter2(null);
				input.FaceUForPath(true, file.getPath());
				changeTarget(lastfilter);
			}
	
			if (type == ACFaceResourceHelper.FaceResourceType.FaceU_FaceShape) {
				mUseFaceShape = false;
				mNomalFaceShapeFilter = mFaceResourceHelper.createFilterByPath(file.getPath(), true);
				input.setFaceShapeFilter2(mNomalFaceShapeFilter);
				input.FaceUForPath(true, file.getPath());
				changeTarget(lastfilter);
			}
			if (type == ACFaceResourceHelper.FaceResourceType.FaceShape) {
				mUseFaceShape = false;
				mNomalFaceShapeFilter = mFaceResourceHelper.createFilterByPath(file.getPath(), true);
				input.setFaceShapeFilter2(mNomalFaceShapeFilter);
				changeTarget(lastfilter);
				input.FaceUForPath(false, file.getPath());
			}
			}
		
		}
	}
	
	private void initViewChangeFace(){
		mChangeFaceView = new ChangeFaceView(getActivity());
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		change_face_parent.removeAllViews();
		change_face_parent.addView(mChangeFaceView,params);
		mChangeFaceView.setFaceChangeClick(new ChangeFaceClick() {
			
			@Override
			public void onItemClick(ChangeFaceList.Content.Result.Face.Zip zip) {
				FaceChange(zip);
			}

			@Override
			public void onFaceChange(String LastPath) {
				//更新人脸
				RecordFragmentActivity.LAST_FACE_PATH = LastPath;
				ChangeFace(LastPath);
				
			}
		});
		
		mChangeFaceView.setFragmentManager(getActivity().getSupportFragmentManager());
		mChangeFaceView.init();
	}
	
	public void FaceChange(ChangeFaceList.Content.Result.Face.Zip zip){
		//更改里边的face数据
		 ((RecordFragmentActivity)getActivity()).zip = zip;
		 // A null zip or one without an icon resets the button to the default icon. isUseFace is
		 // cleared only while no studio exists.
		 if(zip != null && !TextUtils.isEmpty(zip.icon)){
			  //更新界面
 			  ImageView view = (ImageView)container.findViewById(R.id.record_btn_changeface);
 			  ImageLoaderUtil.getInstance().displayImage(zip.icon,view, ImageUtil.getDefaultChangeFaceItemOption());
 			  mSong.isUseFace = zip.id;
		  }else{
			  ((ImageView)container.findViewById(R.id.record_btn_changeface)).setImageResource(R.drawable.luzhi_change_face_icon);
			  if (mSongStudio == null) {
				mSong.isUseFace = "";
			}
		  }
		 
	}
	

	public void hideFragments(FragmentTransaction transaction ) {
		if(mChangeFaceView!=null){
			mChangeFaceView.hideFragments(transaction);
		}
	}
	
	/**
	 * False until the face view has been built.
	 */
	public boolean isVisibleStarContent() {
		if(mChangeFaceView!=null){
			return mChangeFaceView.isVisibleStarContent();
		}
		return false;
	}

		@Override
    public void onStop() {
        super.onStop();
        ULog.d("RecordMusicFragment","onStop");
    }

    /**
     * num is the level index for the chosen tab.
     */
    private void setButtomBtn(View v,int num){
		
		setGoneAdcancedSetting();
		gaoji.setVisibility(View.GONE);
		newfu5.setVisibility(View.VISIBLE);
		// Pressing the tab that is already selected only closes the advanced panel. Otherwise
		// exactly one tab ends up selected, and its stored level is applied.
		if(!v.isSelected()){
			buttom_btn_filter.setSelected(false);
			buttom_btn_nenfu.setSelected(false);
			buttom_btn_dayan.setSelected(false);
			buttom_btn_shoulian.setSelected(false);
			gaoji.setSelected(false);
			v.setSelected(true);
			setNumBtn(num);
		}
	}
	
	
	private void setNumBtn(int n){
		//滤镜按钮
		if(buttom_btn_filter.isSelected()){
			((TextView)container.findViewById(R.id.buttom_btn_title)).setText("滤镜");
			
			container.findViewById(R.id.record_horizontal_scrollview).setVisibility(View.VISIBLE);
			container.findViewById(R.id.newfu_scrollview).setVisibility(View.GONE);
			
			return;
		}else{
			container.findViewById(R.id.record_horizontal_scrollview).setVisibility(View.GONE);
			container.findViewById(R.id.newfu_scrollview).setVisibility(View.VISIBLE);
		}
		
		if(buttom_btn_nenfu.isSelected()){
			((TextView)container.findViewById(R.id.buttom_btn_title)).setText("嫩肤");
			newfuNum = n;
			changeBeautiful(newfuNum);
		}else if(buttom_btn_dayan.isSelected()){
			((TextView)container.findViewById(R.id.buttom_btn_title)).setText("大眼");
			
			dayanNum = n;
			if(VideoUtils.isUseNewFaceU()){
				if(mFaceHelperImpl!=null){
					mFaceHelperImpl.changeBeautyFaceShapeEYES(dayanNum);
				}
			}else{
				changeFaceShape(ACFaceShapeFilter.FaceShapeType.EYES, dayanNum);
			}
			PreferencesUtils.savePrefInt(getActivity(), "key_dayan", n);
		}else if(buttom_btn_shoulian.isSelected()){
			((TextView)container.findViewById(R.id.buttom_btn_title)).setText("瘦脸");
			shoulianNum = n;
			if(VideoUtils.isUseNewFaceU()){
				// Index 6 is the advanced slim-face option. It reapplies the stored cheek and jaw
				// values instead of a chin level.
				if(n==6){
					if(mFaceHelperImpl!=null){
						mFaceHelperImpl.changeBeautyFacePositionCheek(cheekNum);
						mFaceHelperImpl.changeBeautyFacePositionJaw(jawNum);
					}
				}else{
					if(mFaceHelperImpl!=null){
						mFaceHelperImpl.changeBeautyFaceShapeCHIN(shoulianNum);
					}
				}
			}else{
				if(n==6){
					mFaceShapeFilter.setFacePosition(ACFaceShapeFilter.FacePositionType.Cheek, cheekNum);
					mFaceShapeFilter.setFacePosition(ACFaceShapeFilter.FacePositionType.Jaw, jawNum);
				}else{
					changeFaceShape(ACFaceShapeFilter.FaceShapeType.CHIN, shoulianNum);
				}
			}
			PreferencesUtils.savePrefInt(getActivity(), "key_shoulian", n);
		}
		
		LinearLayout newfu_layout = (LinearLayout)container.findViewById(R.id.newfu_layout);
        // Highlights only child n. An n outside the child range leaves every child unselected.
        for (int i = 0; i < newfu_layout.getChildCount(); i++) {
            if(i == n){
            	newfu_layout.getChildAt(i).setSelected(true);
            }else{
            	newfu_layout.getChildAt(i).setSelected(false);
            }
        }
	}
	
	private void saveRecordFilter(){
		if(filterList!=null){
			// Saves only when lastfilter is in the list. A null list or an unknown filter leaves
			// the stored index unchanged.
			int index = filterList.indexOf(lastfilter);
			if(index>=0){
				PreferencesUtils.savePrefInt(getActivity(), "filter_id", index);
			}
		}
	}

	private void stopRecord() {
		// The score surface and progress dialog are touched only while attached, but the studio is
		// stopped either way.
		if(getActivity()!=null){
			if(mScoreView!=null){
				mScoreView.surfaceGone();
			}
			
			dialog = new ProgressLoadingDialog(getActivity(), "准备回放...");
			dialog.show();
		}
		// The listener is registered before stop() so the finish callback cannot be missed.
		// savingQuitCount is set before saveRecord runs.
		mSongStudio.setOnFinishListener(new  OnFinishListener() {
			
			@Override
			public void onFinished(BaseSongStudio studio) {
                ULog.d("RecordMusicFragment", "OnFinishListener");
				mSongStudio.savingQuitCount = 2;
				saveRecord();
			}
		});
        ULog.d("RecordMusicFragment", "mSongStudio stop");
		mSongStudio.stop();

	}
	private void saveRecord(){
		if(mSongStudio!=null){
			// Waits at most two one-second sleeps for the byte buffer write to end, blocking the
			// calling thread. saveBuffer runs either way, even if writing is still going on.
			if(mSongStudio.isWritingByteBuffer()){
				try {
                    ULog.d("RecordMusicFragment", "OnFinishListener Thread.sleep(1000);");
					Thread.sleep(1000);
					if (mSongStudio.isWritingByteBuffer()) {
                        ULog.d("RecordMusicFragment", "OnFinishListener Thread.sleep(2000);");
						Thread.sleep(1000);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			//保存到本地
			mSongStudio.saveBuffer();
		}
		// Sent even when mSongStudio is null, so the next step always follows a stop.
		handleMessage(3008);
	}

	// 重录
	private void showReRecordDialog() {
		String content = "";
		if(isAddVideo){
			content = getString(R.string.rerecord_alert_info_addvideo);
		}else{
			content = getString(R.string.rerecord_alert_info);
		}

		MMAlert.showMyAlertDialog(getActivity(), getString(R.string.rerecord_item), content,
		R.string.rerecord_item,
				R.string.cancel, new OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						switch (whichButton) {
						// 102 is the confirm button. Video restarts with T = 3, audio restarts at
						// once. Any other button, or cancelling, resumes recording.
						case 102:
							if (mRecordSongStatus.isVideo()) {
								startRecord(3);
							} else {
								startRecord(0);
							}
							break;
						default:
							resumeRecord();
							break;

						}
					}
				}).setOnCancelListener(new OnCancelListener() {

					@Override
					public void onCancel(DialogInterface arg0) {
						ULog.d("RecordMusicFragment", "reRecord");
						resumeRecord();
					}
				});
		// Recording is paused only after the dialog is shown. Each way out of the dialog calls
		// resumeRecord or restarts.
		pauseRecord();
	}

	/**
	 * T == 0 restarts at once, applying the crop lines and any re-record slice. Any other T goes
	 * to timerBeginRecord. The old studio is always stopped and replaced, and the popup is rebuilt
	 * so it binds to the new studio.
	 */
	private void startRecord(int T) {
		mSongStudio.stop();
		initSongStudio();
		tongingPopupWindow = new TongingPopupWindow(getActivity(), mSongStudio,(View) mLyricView);
		if (T == 0) {
			setSlice(startLine, endLine);
			if (isReRecord) {
				if (startTime > 0 && endTime > 0) {
					
					// Times are milliseconds and the studio takes seconds; OFFSET_TIME is taken
					// off the start only. E.g. startTime 12000, endTime 30000 and an offset of 500
					// give 11.5 s and 30.0 s. The slice is set only on a re-record where both
					// times are positive.
					mSongStudio.setSlice(true, (startTime - KShareApplication.OFFSET_TIME) / 1000f, endTime / 1000f);
				}
			}
			callreRecord();
			if(mScoreView.getData()!= null){
				ULog.out("initPitchData重录");
				mScoreView.reStart();
			}

		} else {
			timerBeginRecord(false, T);
		}
		// The header jump is used only for an audio-only, uncropped recording.
		if (!mRecordSongStatus.isVideo() && !mSongStudio.isSlice()) {
			jumpHeader(true);
		} else {
			jumpHeader(false);
		}
		// commit() writes the headphone state synchronously, before the method returns.
		getActivity().getSharedPreferences("temp", Activity.MODE_PRIVATE).edit().putBoolean("isHeadPhone", isHeadPhone).commit();
	}

	private void giveUprecord() {
		MMAlert.showMyAlertDialog(getActivity(), getString(R.string.exit), getString(R.string.record_exit_alert_info),
		R.string.exit,
				R.string.cancel, new OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						switch (whichButton) {
						// 102 confirms exiting: the studio is stopped before the activity
						// finishes, and finish happens only while the fragment is attached. Cancel
						// and back-out both log a cancel event and resume.
						case 102:
							RecordFragmentActivity.addTimeEvent(getActivity(), new TimeEvent("si_record","giveup","ok"));
							if (null != mSongStudio) {
								mSongStudio.stop();
							}
							if (RecordMusicFragment.this != null && RecordMusicFragment.this.getActivity() != null) {
								getActivity().finish();
							}
							break;
						default:
							RecordFragmentActivity.addTimeEvent(getActivity(),
									new TimeEvent("si_record", "giveup", "cancel"));
							resumeRecord();
							break;
						}
					}
				}).setOnCancelListener(new OnCancelListener() {

					@Override
					public void onCancel(DialogInterface arg0) {
                        ULog.d("RecordMusicFragment", "giveUpRecord");
						RecordFragmentActivity.addTimeEvent(getActivity(), new TimeEvent("si_record","giveup","cancel"));
						resumeRecord();
					}
				});
		pauseRecord();
	}
}
