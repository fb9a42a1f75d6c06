package cn.symetix.gallavia.record;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.filter.FilterUtil;
import cn.symetix.gallavia.filter.LocalVideoInput;
import cn.symetix.gallavia.imageprocessing.acface.ACFaceShapeFilter;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.http.OnKHttpRequestListener;
import com.garretra.kshare.lyric.LyricController;
import com.garretra.kshare.lyric.LyricManager;
import com.garretra.kshare.lyric.LyricRender;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.KalaOKLyricView;
import com.garretra.kshare.widget.LyricView;
import com.garretra.kshare.widget.MMAlert;
import com.garretra.kshare.widget.TongingPopupWindow;
import com.garretra.songstudio.AudioNodeMic;
import com.garretra.songstudio.BaseSongStudio;
import com.garretra.songstudio.LocalVideoSongStudio;
import java.util.ArrayList;

@SuppressLint({ "ValidFragment", "NewApi" })
public class RecordMusicFragmentNoEffect extends Fragment implements View.OnClickListener,
		KalaOKLyricView.SeekToCallback, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener {
	/* 录音开始时间 */
	public long startTime;
	/* 录音结束时间 */
	public long endTime;
	/* 歌词内容截取起始行 */
	public int startLine;
	/* 歌词内容截取结束行 */
	public int endLine;
	private ViewGroup container;
	public boolean isShowJieGe;
	private TextView headsetNoticeView;
	private HeadsetPlugReceiver headsetPlugReceiver;
	private RecorderGiveUpReceiver mGiveUpReceiver;
	private Song mSong;
	private Handler mHandler;
	Runnable mRunnable;
	public BaseSongStudio mSongStudio;
	public boolean isAddVideo;
	private LocalVideoInput mVideoInput;
	private boolean show;

	/* 歌词内容 */
	protected String lyricContent;
	/* 录制类型 */
	private RecordSongStatus mRecordSongStatus;
	/* 是否重录 */
	public boolean isReRecord;

	private ProgressLoadingDialog dialog;

	// 歌词显示控件
	private LyricRender mLyricView;
	private TongingPopupWindow tongingPopupWindow;

	private boolean mShowNetLyric;
	// 网络歌词显示控件
	private View mLyricNetView;
	private TextView mLyricNetTextView;
	private TextView mShowNetLyricButton;

	// 网络歌词请求回调
	private OnKHttpRequestListener mNetLyricListener;

	// 滤镜
	private View record_horizontal_scrollview;

	private int i;

	private ArrayList<FilterUtil.FilterClass> filterList;

	private View buttom_btn_filter;

	// 软件美颜
	private View buttom_btn_nenfu;
	private View buttom_btn_dayan;
	private View buttom_btn_shoulian;

	private View change_face_parent;

	private int newfuNum;
	private int dayanNum;
	private int shoulianNum;

	private FilterUtil.FilterClass lastfilter;

	private void setNumBtn(int num) {
		if (buttom_btn_filter.isSelected()) {
			((TextView) container.findViewById(R.id.buttom_btn_title))
					.setText("滤镜");
			container.findViewById(R.id.record_horizontal_scrollview)
					.setVisibility(View.VISIBLE);
			container.findViewById(R.id.newfu_scrollview).setVisibility(
					View.GONE);

		} else {
			container.findViewById(R.id.record_horizontal_scrollview)
					.setVisibility(View.GONE);
			container.findViewById(R.id.newfu_scrollview).setVisibility(
					View.VISIBLE);
			if (buttom_btn_nenfu.isSelected()) {
				((TextView) container.findViewById(R.id.buttom_btn_title))
						.setText("嫩肤");
				// The skin value is applied but never saved to preferences, unlike the eye and
				// chin values.
				newfuNum = num;
				changeBeautiful(newfuNum);
			} else if (buttom_btn_dayan.isSelected()) {
				((TextView) container.findViewById(R.id.buttom_btn_title))
						.setText("大眼");
				dayanNum = num;
				changeFaceShape(ACFaceShapeFilter.FaceShapeType.EYES, dayanNum);
				PreferencesUtils.savePrefInt(getActivity(),
						"key_dayan", num);
			} else if (buttom_btn_shoulian.isSelected()) {
				((TextView) container.findViewById(R.id.buttom_btn_title))
						.setText("瘦脸");
				shoulianNum = num;
				// A chin value of 6 is stored and saved to preferences but not applied to the face
				// shape filter.
				if (num != 6) {
					changeFaceShape(ACFaceShapeFilter.FaceShapeType.CHIN,
							shoulianNum);
				}
				PreferencesUtils.savePrefInt(getActivity(),
						"key_shoulian", num);
			}

			LinearLayout newfu_layout = (LinearLayout) container
					.findViewById(R.id.newfu_layout);
			// num is also the index of the level button to select. Exactly that child becomes
			// selected, and a num outside the child count leaves none selected.
			for (int i = 0; i < newfu_layout.getChildCount(); i++) {
				if (i == num) {
					newfu_layout.getChildAt(i).setSelected(true);
				} else {
					newfu_layout.getChildAt(i).setSelected(false);
				}
			}
		}
	}

	private void saveRecordFilter() {
		if (filterList != null) {
			PreferencesUtils.savePrefInt(getActivity(),
					"filter_id",
					filterList.indexOf(lastfilter));
		}
	}

	private void stopRecord() {
		// The loading dialog is shown only while attached to an activity, but stop and save run
		// either way.
		if (getActivity() != null) {
			dialog = new ProgressLoadingDialog(getActivity(), "准备回放...");
			dialog.show();
		}

		// The finish listener is set before stop() so the callback that saves the recording cannot
		// be missed.
		mSongStudio
				.setOnFinishListener(new BaseSongStudio.OnFinishListener() {
					@Override
					public void onFinished(BaseSongStudio st) {
						ULog.d("RecordMusicFragment", "OnFinishListener");
						((BaseSongStudio) mSongStudio).savingQuitCount = 2;
						saveRecord();
					}
				});
		ULog.d("RecordMusicFragment", "mSongStudio stop");
		mSongStudio.stop();
	}

	private void saveRecord() {
		if (mSongStudio != null) {
			if (mSongStudio.isWritingByteBuffer()) {
				try {
					ULog.d("RecordMusicFragment",
							"OnFinishListener Thread.sleep(1000);");
					// Waits for an unfinished buffer write in at most two one-second checks, about
					// 2000 ms in all. It blocks the thread that delivered the finish callback, and
					// saveBuffer runs whether or not writing has stopped.
					Thread.sleep(1000);
					if (mSongStudio.isWritingByteBuffer()) {
						ULog.d("RecordMusicFragment",
								"OnFinishListener Thread.sleep(2000);");
						Thread.sleep(1000);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			mSongStudio.saveBuffer();
		}

		handleMessage(3008);
	}

	private void showReRecordDialog() {
		MMAlert.showMyAlertDialog(getActivity(), getString(R.string.rerecord_item), getString(R.string.rerecord_alert_info), R.string.rerecord_item, R.string.cancel,
				new MMAlert.OnAlertSelectId() {
					public void onClick(int whichButton) {
						switch (whichButton) {
						// 102 is the confirm button. Any other button, and cancelling, resumes
						// recording.
						case 102:
							startRecord(3);
							break;
						default:
							resumeRecord();
							break;
						}
					}
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				ULog.d("RecordMusicFragment","reRecord");
				resumeRecord();
			}
		});
		// Recording is paused only after the dialog is shown. Each dialog path then either
		// restarts or resumes.
		pauseRecord();
	}

	private void startRecord(int time) {
		mSongStudio.stop();
		// The studio is rebuilt, so the tonging window is created again to hold the new instance.
		initSongStudio();
		tongingPopupWindow = new TongingPopupWindow(getActivity(), mSongStudio, (View) mLyricView);

		// With time 0 the slice is set and re-recording starts at once. Any other value starts a
		// countdown of that length instead.
		if (time == 0) {
			setSlice(startLine, endLine);
			callreRecord();
		} else {
			timerBeginRecord(false, time);
		}
	}

	private void giveUprecord() {
		MMAlert.showMyAlertDialog(getActivity(), getString(R.string.exit), getString(R.string.record_exit_alert_info), R.string.exit, R.string.cancel,
				new MMAlert.OnAlertSelectId() {
					public void onClick(int whichButton) {
						switch (whichButton) {
						case 102:
							if (mSongStudio != null) {
								mSongStudio.stop();
							}
							// The outer reference is never null. Only the activity check matters
							// once the fragment is detached.
							if (RecordMusicFragmentNoEffect.this != null
									&& RecordMusicFragmentNoEffect.this
											.getActivity() != null) {
								RecordMusicFragmentNoEffect.this.getActivity()
										.finish();
							}
							break;
						default:
							resumeRecord();
							break;
						}
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						ULog.d("RecordMusicFragment", "giveUpRecord");
						resumeRecord();
					}
				});
		pauseRecord();
	}

	// 获取到网络歌词
	private void getLyricNet(String lyricURL) {
		// A null or empty URL is only logged, and no request is made.
		if (!"".equals(lyricURL) && lyricURL != null) {
			KShareUtil.runAsyncTask(lyricURL, mNetLyricListener,
					CommonUtil.getSongLyricPath());
		} else {
			ULog.d("RecordMusicFragment", "歌词url为空");
		}
	}

	// 初始化网络歌词控件
	private void initNetLyric(String lyricNetContent) {
		// Does nothing until all three net lyric views are bound.
		if (mLyricNetView == null || mLyricNetTextView == null
				|| mShowNetLyricButton == null) {
			return;
		}

		mShowNetLyric = true;
		((View) mLyricView).setVisibility(View.INVISIBLE);
		mShowNetLyricButton.setVisibility(View.GONE);
		mLyricNetTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mLyricNetView.setVisibility(View.GONE);
				mShowNetLyricButton.setVisibility(View.GONE);
			}
		});
		mShowNetLyricButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mLyricNetView.setVisibility(View.VISIBLE);
				mShowNetLyricButton.setVisibility(View.GONE);
			}
		});
		mLyricNetTextView.setText(lyricNetContent);
	}

	// 设置歌词控件的错误信息
	private void setError(String error) {
		if (mLyricView != null) {
			ULog.d("RecordMusicFragment", error);
			// Any render that is not a KalaOKLyricView is cast to LyricView.
			if ((mLyricView instanceof KalaOKLyricView)) {
				((KalaOKLyricView) mLyricView).setError(error);
			} else {
				((LyricView) mLyricView).setError(error);
			}
			((View) mLyricView).postInvalidate();
		}
	}

	// 绑定歌词渲染控件
	private void bindLyricRender() {
		if (mLyricView != null) {
			// Order matters: load the current lyric, drop old renders so only this view draws, add
			// it, then seek to startTime so the cut start is shown.
			LyricController.getInstance().onLyricChangge(
					LyricManager.getInstance().getCurrentLyric());
			LyricController.getInstance().clearRender();
			LyricController.getInstance().addRender(mLyricView);
			((View) mLyricView).postInvalidate();
			LyricController.getInstance().updateByTime(startTime);
		}
	}

	private void showFinishPopupWindow() {
		MMAlert.showMyAlertDialog(getActivity(), getString(R.string.wanchang), getString(R.string.alert_record_end), R.string.wanchang, R.string.cancel,
				new MMAlert.OnAlertSelectId() {
					public void onClick(int whichButton) {
						switch (whichButton) {
						case 102:
							stopRecord();
							break;
						default:
							resumeRecord();
							break;
						}
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						ULog.d("RecordMusicFragment","showFinishPopupWindow");
						resumeRecord();
					}
				});
		pauseRecord();
	}

	private void pauseRecord() {
		ULog.d("RecordMusicFragment", "pauseRecord");
		// Acts only while Recording, so repeated pause calls do nothing.
		if (mSongStudio != null
				&& mSongStudio.status == BaseSongStudio.SongStudioStatus.Recording) {

			View v = container.findViewById(R.id.record_btn_stop);
			// A selected stop button marks the paused UI state, and this check keeps the drawable
			// from being set again.
			if (!v.isSelected()) {
				v.setSelected(true);
				TextView tv = (TextView) v;
				Drawable a = getResources().getDrawable(R.drawable.record_btn_start);
				a.setBounds(0, 0, a.getMinimumWidth(), a.getMinimumHeight());
				tv.setCompoundDrawables(null, a, null, null);
				tv.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.record_btn_drawable_padding));
				tv.setText("开始");
				((TextView) container.findViewById(R.id.record_status)).setText("暂停中");
				((ImageView) container.findViewById(R.id.record_status_icon)).setImageResource(R.drawable.icon_record_status_stop);
			}
			if (mSongStudio != null
					&& mSongStudio instanceof LocalVideoSongStudio) {
			}
			pauseLyric();
			mSongStudio.pause();
			if (mVideoInput != null) {
				mVideoInput.pause();
			}
		}
	}

	private void resumeRecordUI() {
		View v = container.findViewById(R.id.record_btn_stop);
		if (v.isSelected()) {
			v.setSelected(false);
			TextView tv = (TextView) v;
			Drawable a = getResources()
					.getDrawable(R.drawable.record_btn_stop);
			a.setBounds(0, 0, a.getMinimumWidth(), a.getMinimumHeight());
			tv.setCompoundDrawables(null, a, null, null);
			tv.setCompoundDrawablePadding((int) getResources()
					.getDimension(R.dimen.record_btn_drawable_padding));
			tv.setText("暂停");
			((TextView) container.findViewById(R.id.record_status))
					.setText("录制中");
			((ImageView) container.findViewById(R.id.record_status_icon))
					.setImageResource(R.drawable.icon_recording_status);
		}
	}

	private void resumeSongStudio() {
		// Acts only from Paused, so it never restarts a stopped studio.
		if (mSongStudio != null
				&& mSongStudio.status == BaseSongStudio.SongStudioStatus.Paused) {
			mSongStudio.resume();
			playLyric();
			if (mVideoInput != null) {
				mVideoInput.resume();
			}
			ULog.d("RecordMusicFragment", "input update: resumeSongStudio");
		}
	}

	private void resumeRecord(boolean onlyUI) {
		if (onlyUI) {
			resumeRecordUI();
		} else {
			ULog.d("RecordMusicFragment", "resumeRecord: " + mVideoInput);
			// A local video studio resumes through a 5-step countdown, not at once.
			if (mSongStudio != null
					&& mSongStudio instanceof LocalVideoSongStudio) {
				timerBeginRecord(true, 5);
			} else {
				resumeSongStudio();
				resumeRecordUI();
			}
		}
	}

	private void resumeRecord() {
		ULog.d("RecordMusicFragment", "resumeRecord");
		resumeRecord(false);
	}

	// 注册录音界面中处理回调消息的广播器
	private void registerGiveUpReceive() {
		// The null check keeps the receiver from being registered twice. Unregister clears it, so
		// a second call does nothing.
		if (mGiveUpReceiver == null) {
			mGiveUpReceiver = new RecorderGiveUpReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("record_give_up_show");
			filter.addAction("record_give_up_cannel");
			filter.addAction("record_give_up_ok");
			getActivity().registerReceiver(mGiveUpReceiver, filter);
		}
	}

	// 反注册广播器
	private void unregisterGiveUpReceive() {
		if (mGiveUpReceiver != null) {
			getActivity().unregisterReceiver(mGiveUpReceiver);
			mGiveUpReceiver = null;
		}
	}

	private class RecorderGiveUpReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Broadcasts are ignored while the fragment is not visible.
			if (!isVisible) {
				return;
			}

			if (action == "record_give_up_cannel") {
				ULog.d("RecordMusicFragment", "give_up_cannel");
				// 截取歌曲界面显示时不恢复录制
				if (container.findViewById(R.id.ll_intercept_song)
						.getVisibility() == View.VISIBLE) {
					return;
				}
				resumeRecord();
			}

			if (action == "record_give_up_show") {
				pauseRecord();
			}

			if (action == "record_give_up_ok") {
				if (mSongStudio != null) {
					mSongStudio.stop();
				}
			}

		}

	}

	private void initHeadSetReceive() {
		if (headsetPlugReceiver == null) {
			headsetPlugReceiver = new HeadsetPlugReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.intent.action.HEADSET_PLUG");
			getActivity().registerReceiver(headsetPlugReceiver, filter);
			ULog.d("RecordMusicFragment", "registerReceiver");
		}
	}

	private void unregisterReceiver() {
		if (headsetPlugReceiver != null) {
			getActivity().unregisterReceiver(headsetPlugReceiver);
			headsetPlugReceiver = null;
		}
	}

	private class HeadsetPlugReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing state extra is ignored. 0 means unplugged, and a tip shows for 7000 ms. 1
			// means plugged. Other values change nothing.
			if (intent.hasExtra("state")) {
				if (intent.getIntExtra("state", 0) == 0) {
					showHeadsetTip(
							getResources().getString(R.string.no_headset_notice),
							7 * 1000);
					isHeadPhone = false;
				} else if (intent.getIntExtra("state", 0) == 1) {
					isHeadPhone = true;
				}
			}
		}
	}

	// 展示耳机提示
	private void showHeadsetTip(String toast, long time) {
		if (headsetNoticeView != null) {
			headsetNoticeView.setText(toast);
			headsetNoticeView.setVisibility(View.VISIBLE);
			// Any pending hide is cancelled first, so a new tip stays for its full time.
			mHandler.removeCallbacks(mRunnable);
			mHandler.postDelayed(mRunnable, time);
		}
	}

	// 录音异常提示
	private void recordingException(AudioNodeMic.RecordErrorException exception) {
		// A null error is handled as MIC_REUSEED. Each known error maps to message 5002, 5003 or
		// 5004.
		exception = (exception == null) ? AudioNodeMic.RecordErrorException.MIC_REUSEED
				: exception;
		switch (exception) {
		case MIC_NOT_ALLOW:
			mHandler.sendEmptyMessage(5002);
			break;
		case MIC_REUSEED:
			mHandler.sendEmptyMessage(5003);
			break;
		case MIC_ERROR:
			mHandler.sendEmptyMessage(5004);
			break;
		default:
			break;
		}
	}

	public void showOrDismissFilter() {
		initFilterView();
		// Opening or closing the filter strip always hides the face shape panel.
		if (change_face_parent.getVisibility() == View.VISIBLE) {
			change_face_parent.setVisibility(View.GONE);
		}
		if (record_horizontal_scrollview.getVisibility() == View.VISIBLE) {
			record_horizontal_scrollview.setVisibility(View.GONE);
		} else {
			// The audio process popup is dismissed before the filter strip is shown.
			if (tongingPopupWindow != null) {
				tongingPopupWindow.dismissAudioProcess();
			}
			record_horizontal_scrollview.setVisibility(View.VISIBLE);
		}
	}

	// 初始化录制歌曲状态
	private void initSongStatus(Song song) {
		initRecordStatus(song);
		// 视频邀请合唱时显示合唱分隔线
		if (mRecordSongStatus == RecordSongStatus.AudioOne_VideoInvite) {
			container.findViewById(R.id.record_video_hechang_line).setVisibility(
					View.VISIBLE);
		} else {
			container.findViewById(R.id.record_video_hechang_line).setVisibility(
					View.GONE);
		}
		// 添加视频
		if (isAddVideo) {
			// 隐藏解个
			container.findViewById(R.id.record_btn_jiege).setVisibility(
					View.GONE);
			// Adding video overrides the status from initRecordStatus. Cut times and lines come
			// from mSong, not from the song argument.
			mRecordSongStatus = RecordSongStatus.AudioOne_VideoOne;
			container.findViewById(R.id.record_start_top).setVisibility(
					View.GONE);
			container.findViewById(R.id.record_start_record_type).setVisibility(
					View.INVISIBLE);
			// 隐藏通听按钮
			container.findViewById(R.id.record_btn_tonging).setVisibility(
					View.GONE);
			// 隐藏完成
			container.findViewById(R.id.record_btn_finish).setVisibility(
					View.GONE);
			song.isLocal = true;
			lyricContent = mSong.lyricContent;
			startTime = mSong.cut_start_time;
			endTime = mSong.cut_end_time;
			startLine = mSong.startLine;
			endLine = mSong.endLine;
		}
		startDownloadSong(song);
	}

	// 解析录制歌曲状态值
	private void initRecordStatus(Song song) {
		// A re-record reuses the earlier cut times, lines and lyric text from mSong.
		if (isReRecord) {
			lyricContent = mSong.lyricContent;
			startTime = mSong.cut_start_time;
			endTime = mSong.cut_end_time;
			startLine = mSong.startLine;
			endLine = mSong.endLine;

			// Jiege is hidden for invites, chorus, or when isShowJieGe is false.
			if (song.is_invite || song.is_hechang || !isShowJieGe) {
				container.findViewById(R.id.record_btn_jiege).setVisibility(
						View.GONE);
			}
			// Chorus takes precedence over invite.
			if (song.is_hechang) {
				if (song.getMediaType() == WeiBo.MediaType.Audio) {
					mRecordSongStatus = RecordSongStatus.AudioInvite_AudioHe;
				} else {
					mRecordSongStatus = RecordSongStatus.VideoInvite_VideoHe;
				}
				return;
			} else if (song.is_invite) {
				if (song.getMediaType() == WeiBo.MediaType.Audio) {
					mRecordSongStatus = RecordSongStatus.AudioOne_AudioInvite;
				} else {
					mRecordSongStatus = RecordSongStatus.AudioOne_VideoInvite;
				}
				return;
			} else {
				if (song.getMediaType() == WeiBo.MediaType.Audio) {
					mRecordSongStatus = RecordSongStatus.AudioOne_AudioOne;
				} else {
					mRecordSongStatus = RecordSongStatus.AudioOne_VideoOne;
				}
			}
		} else {
			// 是否是视频
			boolean isVideo = PreferencesUtils.loadPrefBoolean(getActivity(),
					"record_last_media", true);
			// 本地歌曲
			if (song.isLocal) {
				// A local song ignores the invite flag.
				if (isVideo) {
					mRecordSongStatus = RecordSongStatus.AudioOne_VideoOne;
				} else {
					mRecordSongStatus = RecordSongStatus.AudioOne_AudioOne;
				}
				return;
			} else if (song.is_invite) {
				container.findViewById(R.id.record_btn_jiege).setVisibility(
						View.GONE);
				// Joining an invite uses the invite's cut range and records as chorus.
				startTime = song.cut_start_time;
				endTime = song.cut_end_time;
				if (song.getMediaType() == WeiBo.MediaType.Audio) {
					mRecordSongStatus = RecordSongStatus.AudioInvite_AudioHe;
				} else {
					mRecordSongStatus = RecordSongStatus.VideoInvite_VideoHe;
				}
				return;
			} else {
				if (isVideo) {
					mRecordSongStatus = RecordSongStatus.AudioOne_VideoOne;
				} else {
					mRecordSongStatus = RecordSongStatus.AudioOne_AudioOne;
				}
			}
		}
		// Only reached on the paths that do not return early.
		ULog.d("RecordMusicFragment", "mRecordSongStatus =" + mRecordSongStatus.toString());
	}
}
