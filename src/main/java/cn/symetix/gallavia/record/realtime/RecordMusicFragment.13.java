package cn.symetix.gallavia.record.realtime;

import gallavia.cn.egl_test.FaceHelperFaceImpl;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.filter.FilterUtil;
import cn.symetix.gallavia.imageprocessing.acface.ACFaceResourceHelper;
import cn.symetix.gallavia.imageprocessing.acface.ACFaceShapeFilter;
import cn.symetix.gallavia.imageprocessing.acface.FaceShapeFilter;
import cn.symetix.gallavia.imageprocessing.input.EffectCameraInput;
import cn.symetix.gallavia.record.BaseRecordFragment;
import cn.symetix.gallavia.record.RecordFragmentActivity;
import cn.symetix.gallavia.ui.ChangeFaceView;
import cn.symetix.gallavia.umeng.RecordRecoder;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.utils.RecordSongStatisticUtil;
import cn.symetix.gallavia.utils.VideoUtils;
import cn.symetix.gallavia.widget.GLScoreView;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.lyric.LyricRender;
import com.garretra.kshare.requestobjs.ChangeFaceList;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;
import com.garretra.kshare.widget.TongingPopupWindow;

import java.io.File;
import java.util.ArrayList;

public class RecordMusicFragment extends BaseRecordFragment implements View.OnClickListener, LyricRender.SeekToCallback, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, TongingPopupWindow.ICallBack, RecordSongStatisticUtil.ICallBack {

	private boolean show = false, isLoop = false;
	private ProgressLoadingDialog dialog;
	public GLScoreView mScoreView;
	public TextView tv_climax;

	private View buttom_btn_filter, buttom_btn_nenfu, buttom_btn_dayan, buttom_btn_shoulian, gaoji, newfu5;
	private View record_horizontal_scrollview;

	private int newfuNum, dayanNum, shoulianNum, cheekNum, jawNum;
	private EffectCameraInput input;
	private ArrayList<FilterUtil.FilterClass> filterList;
	private FilterUtil.FilterClass lastfilter;

	private ViewGroup change_face_parent;
	private ChangeFaceView mChangeFaceView;

	private SeekBar btn_seekbar_cheek;
	private SeekBar btn_seekbar_jew;
	private TextView tv_cheek_number;
	private TextView tv_jew_number;
	protected boolean isClickRecord;
	private FaceHelperFaceImpl mFaceHelperImpl;
	private ACFaceShapeFilter mFaceShapeFilter;
	private FaceShapeFilter mNomalFaceShapeFilter;
	ACFaceResourceHelper mFaceResourceHelper;
	private boolean mUseFaceShape;
	private Handler mHandler;
	private boolean skipPause;
	private int i;

	/**
	 * Jumps the recording forward. skipPause stays true for about one second (1000 ms) after the
	 * jump, and then the delayed runnable clears it. isClickRecord is queued on mHandler rather
	 * than set directly, so it changes only after the calls already made here.
	 */
	private void setJieGe() {
		jumpHeader(false);
		mHandler.post(() -> {
			if (mSong.hasPitch) {
				mScoreView.show();
				showScoreRecorder();
			}
			if (mRecordSongStatus.isVideo()) {
				showTwoLineLyricVideoTop();
			}
		});
		closeInterceptSongView();
		skipPause = true;
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				skipPause = false;
			}
		}, 1000);
		tv_climax.setVisibility(View.GONE);
		if (mRecordSongStatus.isVideo()) {
			pauseRecord(false);
			mHandler.post(() -> isClickRecord = true);
			startRecord(3);
		} else {
			pauseRecord(false);
			mHandler.post(() -> isClickRecord = true);
			startRecord(3);
		}
	}

	private void setVisiableAdvancedSetting() {
		container.findViewById(R.id.rl_filter_top).setVisibility(View.GONE);
		container.findViewById(R.id.rl_advanced_setting).setVisibility(View.VISIBLE);
		container.findViewById(R.id.tv_advanced_break).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setGoneAdcancedSetting();
			}
		});

		btn_seekbar_cheek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				cheekNum = progress;
				PreferencesUtils.savePrefInt(getActivity(), "key_cheek", cheekNum);
				tv_cheek_number.setText(progress + "%");
				if(VideoUtils.isUseNewFaceU()) {
					if (null != mFaceHelperImpl)
						mFaceHelperImpl.changeBeautyFacePositionCheek(progress);
				} else {
					chageFacePosition(ACFaceShapeFilter.FacePositionType.Cheek, progress);
				}
				
			}
		});

		btn_seekbar_jew.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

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
				tv_jew_number.setText(progress + "%");
				if(VideoUtils.isUseNewFaceU()) {
					if (null != mFaceHelperImpl)
						mFaceHelperImpl.changeBeautyFacePositionJaw(progress);
				} else {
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
	 * Always hides the filter strip. Any state other than GONE, INVISIBLE included, toggles the
	 * face panel to GONE.
	 */
	private void showOrDismissChangeFaceView() {
		record_horizontal_scrollview.setVisibility(View.GONE);
		if (change_face_parent.getVisibility() == View.GONE)
			change_face_parent.setVisibility(View.VISIBLE);
		else
			change_face_parent.setVisibility(View.GONE);
	}
	
	/**
	 * An empty path removes the current face resource. A path to a file that does not exist is
	 * ignored with no change. The old face path re-applies lastfilter through changeTarget after
	 * every swap of the face filters.
	 */
	private void ChangeFace(String path) {
		if (TextUtils.isEmpty(path)) {
			if(VideoUtils.isUseNewFaceU()) {
				mFaceHelperImpl.removeFaceResPath();
			} else { 
				mUseFaceShape = true;
				input.setFaceShapeFilter2(null);
				input.FaceUForPath(false, null);
				changeTarget(lastfilter);
			}
			return ;
		}
		File file = new File(path);
		if(!file.exists())
			return ;
		if(VideoUtils.isUseNewFaceU()) {
			if (null != mFaceHelperImpl) {
				mFaceHelperImpl.setFaceResPath(file);
			}
		} else { 

			VideoUtils.setCanUseFace(true);

			ACFaceResourceHelper.FaceResourceType type = mFaceResourceHelper.parseType(file.getPath());

			// A plain FaceU resource drops any shape filter. Only then is mUseFaceShape true, so
			// the fragment's own shape filter is used.
			if(type == ACFaceResourceHelper.FaceResourceType.FaceU) {
				mUseFaceShape = true;
				input.setFaceShapeFilter2(null);
				input.FaceUForPath(true, file.getPath());
				changeTarget(lastfilter);
			}

			// This resource carries its own shape filter, so mUseFaceShape is false and that
			// filter replaces the fragment's.
			if(type == ACFaceResourceHelper.FaceResourceType.FaceU_FaceShape) {
				mUseFaceShape = false;
				mNomalFaceShapeFilter = mFaceResourceHelper.createFilterByPath(file.getPath(), true);
				input.setFaceShapeFilter2(mNomalFaceShapeFilter);
				input.FaceUForPath(true, file.getPath());
				changeTarget(lastfilter);
			}

			if(type == ACFaceResourceHelper.FaceResourceType.FaceShape) {
				mUseFaceShape = false;
				mNomalFaceShapeFilter = mFaceResourceHelper.createFilterByPath(file.getPath(), true);
				input.setFaceShapeFilter2(mNomalFaceShapeFilter);
				changeTarget(lastfilter);
				input.FaceUForPath(false, file.getPath());
			}
		}
		
	}

	/**
	 * 初始化切换脸型页面
	 */
	private void initViewChangeFace() {
		mChangeFaceView = new ChangeFaceView(getActivity());
		ViewGroup.LayoutParams params = new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// Clearing first keeps a second init from stacking another ChangeFaceView.
		change_face_parent.removeAllViews();
		change_face_parent.addView(mChangeFaceView, params);
		mChangeFaceView.setFaceChangeClick(new ChangeFaceView.ChangeFaceClick() {

			@Override
			public void onItemClick(ChangeFaceList.Content.Result.Face.Zip zip) {
				FaceChange(zip);
			}

			@Override
			public void onFaceChange(String path) {
				// The static path is stored before it is applied, even when it is empty.
				RecordFragmentActivity.LAST_FACE_PATH = path;
				ChangeFace(path);
			}
		});
		mChangeFaceView.setFragmentManager(getActivity().getSupportFragmentManager());
		mChangeFaceView.init();
	}

	/**
	 * 切换脸型
	 * 
	 * @param zip
	 */
	public void FaceChange(ChangeFaceList.Content.Result.Face.Zip zip) {
		((RecordFragmentActivity) getActivity()).zip = zip;
		ULog.d("RecordMusicFragment", "FaceChange zip: " + zip);
		if (null != zip && !TextUtils.isEmpty(zip.icon)) {
			ImageLoaderUtil.getInstance().displayImage(zip.icon, (ImageView) container.findViewById(R.id.record_btn_changeface),
					ImageUtil.getDefaultChangeFaceItemOption());
			mSong.isUseFace = zip.id;
		} else {
			((ImageView) container.findViewById(R.id.record_btn_changeface)).setImageResource(R.drawable.luzhi_change_face_icon);
			if (null == mSongStudio) {
				mSong.isUseFace = "";
			}
		}
	}

	@Override
	public void hideFragments(FragmentTransaction transaction) {
		if (null != mChangeFaceView) {
			mChangeFaceView.hideFragments(transaction);
		}

	}

	/**
	 * Returns false until the change-face view has been created.
	 */
	@Override
	public boolean isVisibleStarContent() {
		if (null != mChangeFaceView) {
			return mChangeFaceView.isVisibleStarContent();
		}
		return false;
	}

	@Override
	public void onStop() {
		super.onStop();
		ULog.d("RecordMusicFragment", "onStop");
	}

	/**
	 * Acts only when v is not already selected, so tapping the selected button again does not
	 * re-apply num.
	 */
	private void setButtomBtn(View v, int num) {
		setGoneAdcancedSetting();
		gaoji.setVisibility(View.GONE);
		newfu5.setVisibility(View.VISIBLE);
		if (!v.isSelected()) {
			buttom_btn_filter.setSelected(false);
			buttom_btn_nenfu.setSelected(false);
			buttom_btn_dayan.setSelected(false);
			buttom_btn_shoulian.setSelected(false);
			gaoji.setSelected(false);
			v.setSelected(true);
			setNumBtn(num);
		}
	}

	/**
	 * For the beauty buttons, num is both the strength passed on and the index of the child to
	 * highlight in newfu_layout. The filter button ignores num.
	 */
	private void setNumBtn(int num) {

		if (buttom_btn_filter.isSelected()) {
			((TextView) container.findViewById(R.id.buttom_btn_title)).setText("滤镜");
			container.findViewById(R.id.record_horizontal_scrollview).setVisibility(View.VISIBLE);
			container.findViewById(R.id.newfu_scrollview).setVisibility(View.GONE);
		} else {
			container.findViewById(R.id.record_horizontal_scrollview).setVisibility(View.GONE);
			container.findViewById(R.id.newfu_scrollview).setVisibility(View.VISIBLE);
			if (buttom_btn_nenfu.isSelected()) {
				((TextView) container.findViewById(R.id.buttom_btn_title)).setText("嫩肤");
				newfuNum = num;
				changeBeautiful(newfuNum);
			} else if (buttom_btn_dayan.isSelected()) {
				((TextView) container.findViewById(R.id.buttom_btn_title)).setText("大眼");
				dayanNum = num;
				if(VideoUtils.isUseNewFaceU()) {
					if (null != mFaceHelperImpl)
						mFaceHelperImpl.changeBeautyFaceShapeEYES(dayanNum);
				} else {
					changeFaceShape(ACFaceShapeFilter.FaceShapeType.EYES, dayanNum);
				}
				// Only the eye and face-thinning levels are saved here.
				PreferencesUtils.savePrefInt(getActivity(), "key_dayan", num);
			} else if (buttom_btn_shoulian.isSelected()) {
				((TextView) container.findViewById(R.id.buttom_btn_title)).setText("瘦脸");
				shoulianNum = num;
				if(VideoUtils.isUseNewFaceU()) {
					// Level 6 applies the separately stored cheek and jaw values instead of a
					// single chin strength.
					if(num == 6) {
						if (null != mFaceHelperImpl) {
							mFaceHelperImpl.changeBeautyFacePositionCheek(cheekNum);
							mFaceHelperImpl.changeBeautyFacePositionJaw(jawNum);
						}
					} else {
						if (null != mFaceHelperImpl)
							mFaceHelperImpl.changeBeautyFaceShapeCHIN(shoulianNum);
					}
				} else {
					if(num == 6) {
						mFaceShapeFilter.setFacePosition(ACFaceShapeFilter.FacePositionType.Cheek, cheekNum);
						mFaceShapeFilter.setFacePosition(ACFaceShapeFilter.FacePositionType.Jaw, jawNum);
					} else {
						changeFaceShape(ACFaceShapeFilter.FaceShapeType.CHIN, shoulianNum);
					}
				}
				PreferencesUtils.savePrefInt(getActivity(), "key_shoulian", num);
			}

			// 高亮当前选中的档位
			LinearLayout newfuLayout = (LinearLayout) container.findViewById(R.id.newfu_layout);
			// If num is outside the child range, every level ends up unselected.
			for (int i = 0; i < newfuLayout.getChildCount(); i++) {
				if (i == num) {
					newfuLayout.getChildAt(i).setSelected(true);
					if (newfuLayout.getChildAt(i) instanceof ViewGroup) {
						if (((ViewGroup) newfuLayout.getChildAt(i)).getChildCount() > 0)
							((ViewGroup) newfuLayout.getChildAt(i)).getChildAt(0).setSelected(true);
					}
				} else {
					newfuLayout.getChildAt(i).setSelected(false);
					if (newfuLayout.getChildAt(i) instanceof ViewGroup) {
						if (((ViewGroup) newfuLayout.getChildAt(i)).getChildCount() > 0)
							((ViewGroup) newfuLayout.getChildAt(i)).getChildAt(0).setSelected(false);
					}
				}
			}
		}
	}

	/**
	 * Stores the filter's position in filterList, so the saved id means the same filter only while
	 * the list keeps its order. If lastfilter is null or not in the list, indexOf gives -1 and the
	 * stored id is left unchanged.
	 */
	private void saveRecordFilter() {
		if (filterList != null) {
			int filter_id = filterList.indexOf(lastfilter);
			if (filter_id >= 0) {
				PreferencesUtils.savePrefInt(getActivity(), "filter_id", filter_id);
			}
		}
	}

	@Override
	public void stopRecord() {
		ULog.d("RecordMusicFragment", "stopRecord");
		isLoop = false;
		// The playback dialog and the score view teardown need an attached activity. Stopping the
		// studio and the statistics happens either way.
		if (getActivity() != null) {
			if (null != mScoreView) {
				mScoreView.surfaceGone();
			}
			dialog = new ProgressLoadingDialog(getActivity(), "准备回放...");
			dialog.show();
		}
		if (null!= mSongStudio) {
			// Video stops through stopLocal(false). Audio stops the third echo before stopping the
			// studio.
			if (mRecordSongStatus.isVideo()) {
				mSongStudio.stopLocal(false);
			} else {
                mSongStudio.stopThirdEcho();
                mSongStudio.stop();
			}
		}
		RecordSongStatisticUtil.getInstance().stopStatistic();
	}

	// 重录
	private Dialog mRerecordDialog;

	/**
	 * Recording is paused after the dialog is built. Cancelling the dialog resumes recording.
	 */
	private void showReRecordDialog() {
		String content;
		if (isAddVideo) {
			content = getString(R.string.rerecord_alert_info_addvideo);
		} else {
			content = getString(R.string.rerecord_alert_info);
		}
		mRerecordDialog = MMAlert.showMyAlertDialog(getActivity(),
				getString(R.string.rerecord_item), content,
				R.string.rerecord_item, R.string.cancel,
				new MMAlert.OnAlertSelectId() {

					@Override
					public void onClick(int selectId) {
						// Any id other than 102 resumes recording. 102 restarts it: video with
						// startRecord(3), audio with startRecord(0) behind a one-second skipPause
						// window.
						if (selectId != 102) {
							resumeRecord();
							RecordRecoder.on_recording_rerecod(getContext(), mRecordSongStatus.isVideo(), false);
						}  else {
							dismissJumpFooter();
							isClickRecord = true;
							if (mRecordSongStatus.isVideo()) {
								startRecord(3);

							} else {
								skipPause = true;
								mHandler.postDelayed(new Runnable() {

									@Override
									public void run() {
										skipPause = false;
									}
								}, 1000);
								startRecord(0);
							}
							RecordRecoder.on_recording_rerecod(getContext(), mRecordSongStatus.isVideo(), true);
						}
					}
				});
		mRerecordDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				ULog.d("RecordMusicFragment", "reRecord");
				resumeRecord();
			}
		});
		pauseRecord(false);
	}

	/**
	 * Checks the HEADSET profile state and logs how many milliseconds the query took.
	 */
	private boolean isBluetoothConnect() {
		long now = System.currentTimeMillis();
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		int a2dp = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
		ULog.d("RecordMusicFragment", "isBluetoothConnect: " + (System.currentTimeMillis() - now));
		return (a2dp == BluetoothAdapter.STATE_CONNECTED);
	}

}
