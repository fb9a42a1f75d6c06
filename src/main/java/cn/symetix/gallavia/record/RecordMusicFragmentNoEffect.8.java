package cn.symetix.gallavia.record;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.imageprocessing.acface.ACFaceShapeFilter;
import cn.symetix.gallavia.record.changeface.StarAssortmentFragment;
import cn.symetix.gallavia.room.MyCameraPreviewInput;
import cn.symetix.gallavia.utils.ReportUtil;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;
import cn.symetix.gallavia.widget.NoPreloadViewPager;

import com.nineoldandroids.animation.ObjectAnimator;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.lyric.LyricController;
import com.garretra.kshare.lyric.LyricRender;
import com.garretra.kshare.requestobjs.ChangeFaceList;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.KalaOKLyricView;
import com.garretra.kshare.widget.LyricView;
import com.garretra.kshare.widget.TongingPopupWindow;
import com.garretra.songstudio.BaseSongStudio;
import com.umeng.analytics.MobclickAgent;

@SuppressLint({
	"ValidFragment", "NewApi"
})
public class RecordMusicFragmentNoEffect extends Fragment implements View.OnClickListener, KalaOKLyricView.SeekToCallback, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private int newfuNum = 0;	// Button Nenfu 
    private int dayanNum = 0;	// Button Dayan
    private int shoulianNum = 0; // Button Shoulian
    private int cheekNum;
    private int jawNum;

    public long startTime, endTime;
    public int startLine, endLine;
    private long totalTime;
    private boolean isCycle;
    private boolean isLoop;
    private boolean isfristRerecording;
    int progress;
    private View record_btn_duchang, record_btn_hechang, record_horizontal_scrollview;
    private View record_btn_voice_video;
    private View newfu5, gaoji;
    private MyCameraPreviewInput input;
    private View change_face_parent;
    private SeekBar btn_seekbar_cheek;
    private SeekBar btn_seekbar_jew;
    private TextView tv_cheek_number, tv_jew_number;
    private LinearLayout ll_change_face_buttons;
    private NoPreloadViewPager change_face_pager;
    private HorizontalScrollView mHorizontalScrollView;
    private TongingPopupWindow tongingPopupWindow;
    private StarAssortmentFragment mStarAssortmentFragment;
    private View record_btn_duping, record_btn_heping;
    private float mEndSplit;
    private float SPLIT_GAP;
    private boolean isFirstChangeIcon;
    private RelativeLayout rl_top, rl_bottom;
    private LyricRender mLyricView;
    private RecordSongStatus mRecordSongStatus;

	private ViewGroup container;

    private boolean countDowning;
    
    public BaseSongStudio mSongStudio;
    private Song mSong;

    boolean isDownloadFail;
    private Handler mHandler;

    private ChangeFaceList mChangefaceCache;
    private ChangeFaceList changeFaceList;

	public boolean isFinish;
    long duration;

    private int textItemHeight;


    // The download is paused and isFinish is set before the handler messages are dropped, so no
    // queued message can act on views that are being torn down.
    @Override
    public void onDestroyView() {

        if (Song.isDownLoading(mSong.uid)) {
            // Stop Load Online
            mSong.pauseLoad();
        }
        isFinish = true;

        ULog.d("RecordMusicFragment", "input update onDestroyView " + input);
        stopBackHander();
        cleanTarget();
        mHandler.removeMessages(1001);
        mHandler.removeMessages(4002);
        mHandler.removeMessages(3006);
        mHandler.removeMessages(3008);
        mHandler.removeMessages(5002);
        mHandler.removeMessages(5003);
        mHandler.removeMessages(5004);
        mHandler.removeMessages(5005);
        mHandler.removeMessages(4003);
        mHandler.removeMessages(6000);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The lyric render is removed from the shared controller so it is no longer driven after
        // the fragment is gone.
        LyricController.getInstance().removeRender(mLyricView);
        ULog.d("RecordMusicFragment", "onDestroy");
        tongingPopupWindow = null;
        mStarAssortmentFragment = null;
        if (mSongStudio != null) {
            ULog.d("RecordMusicFragment", "onDestroy 001");
            ULog.d("RecordMusicFragment", "onDestroy 002");
        }

        if (mSong != null) {
            // The listener is cleared before cancelling so no callback reaches this fragment after
            // destruction.
            mSong.setListener(null);
            mSong.cancel();
            mSong = null;
        }
    }

	@Override
	public void seekTo(final int position) {
	}

	// Exception occurred
	@Override
	public boolean onError(final MediaPlayer mp, final int what, final int extra) {
		// Returning false makes MediaPlayer call onCompletion after the toast.
		KShareUtil.showToast(getActivity(), "play error");
		return false;
	}

	@Override
	public void onCompletion(final MediaPlayer mp) {
	}

	@Override
	public void onPrepared(final MediaPlayer mp) {
		mp.start();// Start media file playing
	}

	@SuppressLint("NewApi")
    @Override
	public void onClick(View v) {
		// While a countdown runs, every click is ignored, including back, and the hechang line
		// below is not refreshed either.
		if (countDowning) {
			return;
		}
		switch (v.getId()) {
		case R.id.head_back:
			giveUprecord();

			break;
		// Tapping the preview background closes every open panel.
		case R.id.record_bg_face: // 点击屏幕时隐藏所有界面
			if (record_horizontal_scrollview != null && record_horizontal_scrollview.getVisibility() == View.VISIBLE) {
				record_horizontal_scrollview.setVisibility(View.GONE);
			}
			if (change_face_parent != null && change_face_parent.getVisibility() == View.VISIBLE) {
				change_face_parent.setVisibility(View.GONE);
			}
			if (tongingPopupWindow != null) {
				tongingPopupWindow.dismissAudioProcess();
			}
			break;
		case R.id.record_btn_rerecord:
			MobclickAgent.onEvent(getActivity(), "ClickRecord");
			// The rerecord dialog appears only once the studio has left the Initted state.
			if (mSongStudio.status != BaseSongStudio.SongStudioStatus.Initted) {
				showReRecordDialog();
			}

			break;
		case R.id.record_report_btn:
			// Report
			ReportUtil.showReportSongDialog(getActivity(), mSong.bzid, mSong.name);

			break;
		// Only the two invite states can switch to solo here; any other status shows a toast and
		// leaves the buttons unchanged.
		case R.id.record_btn_duchang:// 切换演唱歌曲合唱单独
			if (!v.isSelected()) {
				if (mRecordSongStatus == RecordSongStatus.AudioOne_AudioInvite) {
					mRecordSongStatus = RecordSongStatus.AudioOne_AudioOne;
				} else if (mRecordSongStatus == RecordSongStatus.AudioOne_VideoInvite) {
					mRecordSongStatus = RecordSongStatus.AudioOne_VideoOne;
				} else {
					ToastUtils.show(getActivity(), R.string.record_song_type_toast2);
					break;
				}
				ObjectAnimator.ofFloat(v, "scaleX", 1f, 1.2f, 1f).setDuration(500).start();
				ObjectAnimator.ofFloat(v, "scaleY", 1f, 1.2f, 1f).setDuration(500).start();
				v.setSelected(true);
				record_btn_hechang.setSelected(false);
			}

			break;
		// Only the two solo states can switch to invite; any other status is ignored silently.
		case R.id.record_btn_hechang:// 切换演唱歌曲独唱合唱
			if (!v.isSelected()) {
				if (mRecordSongStatus == RecordSongStatus.AudioOne_AudioOne) {
					mRecordSongStatus = RecordSongStatus.AudioOne_AudioInvite;
				} else if (mRecordSongStatus == RecordSongStatus.AudioOne_VideoOne) {
					mRecordSongStatus = RecordSongStatus.AudioOne_VideoInvite;
				} else {
					break;
				}
				ObjectAnimator.ofFloat(v, "scaleX", 1f, 1.12f, 1f).setDuration(500).start();
				ObjectAnimator.ofFloat(v, "scaleY", 1f, 1.12f, 1f).setDuration(500).start();
				v.setSelected(true);
				record_btn_duchang.setSelected(false);
			}

			break;
		case R.id.btn_camera_switch:
			switchCamera();


			break;
		case R.id.record_btn_filter:
			setGoneAdcancedSetting();
			showOrDismissFilter();


			break;
		case R.id.record_btn_changeface:
			// The icon is swapped only on the first tap.
			if (isFirstChangeIcon) {
				ImageView mView = (ImageView) container.findViewById(R.id.record_btn_changeface);
				mView.setImageResource(R.drawable.luzhi_change_face_icon);
				isFirstChangeIcon = false;
			}
			showOrDismissChangeFaceView();


			break;
		case R.id.record_btn_heping:
			if (!v.isSelected()) {
				v.setSelected(true);
				record_btn_duping.setSelected(false);
				// Chorus splits the screen at one third with a narrow gap, while solo uses the
				// whole width with a wider gap.
				mEndSplit = 1.0f / 3;
				isCycle = true;
				SPLIT_GAP = 0.015f;
				beginFenPinAnimator();
			}

			break;
		case R.id.record_btn_duping:
			if (!v.isSelected()) {
				v.setSelected(true);
				record_btn_heping.setSelected(false);
				mEndSplit = 1.0F;
				isCycle = true;
				SPLIT_GAP = 0.05F;
				beginDuZhangAnimator();
			}
			break;
		// A selected button means audio mode, so tapping it moves to video and clears the
		// selection; an unselected button moves back to audio.
		case R.id.record_btn_voice_video:// 切换演唱模式
			if (v.isSelected()) {
				if (mRecordSongStatus == RecordSongStatus.AudioOne_AudioOne) {
					mRecordSongStatus = RecordSongStatus.AudioOne_VideoOne;
				} else if (mRecordSongStatus == RecordSongStatus.AudioOne_AudioInvite) {
					mRecordSongStatus = RecordSongStatus.AudioOne_VideoInvite;
				} else {
					ToastUtils.show(getActivity(), R.string.record_song_type_toast);
					break;
				}
				record_btn_voice_video.setSelected(false);
				initVideo();
				container.findViewById(R.id.tip_layout).setVisibility(View.GONE);
				container.findViewById(R.id.btn_camera_switch).setVisibility(View.VISIBLE);
			} else {
				if (mRecordSongStatus == RecordSongStatus.AudioOne_VideoOne) {
					mRecordSongStatus = RecordSongStatus.AudioOne_AudioOne;
				} else if (mRecordSongStatus == RecordSongStatus.AudioOne_VideoInvite) {
					mRecordSongStatus = RecordSongStatus.AudioOne_AudioInvite;
				} else {
					ToastUtils.show(getActivity(), R.string.record_song_type_toast1);
					break;
				}
				record_btn_voice_video.setSelected(true);
				container.findViewById(R.id.record_video).setVisibility(View.GONE);
				container.findViewById(R.id.tip_layout).setVisibility(View.VISIBLE);
				container.findViewById(R.id.btn_camera_switch).setVisibility(View.GONE);
				container.findViewById(R.id.record_btn_filter).setVisibility(View.GONE);
				container.findViewById(R.id.record_btn_changeface).setVisibility(View.GONE);
				
				initTextSwitcher();
			}
			break;
		// A selected button only retries a failed download. Otherwise the recording view is built,
		// and the chorus flag is taken from the hechang button afterwards.
		case R.id.download_button:
			if (v.isSelected()) {
				if (isDownloadFail) {
					startDownloadSong(mSong);
				}
				break;
			}else{
				initRecordingView(container);
			}
			

			if (record_btn_hechang.isSelected())
				mSong.is_hechang = true;
			else
				mSong.is_hechang = false;
			// Clipping the song is not offered for invite or chorus songs.
			if (mSong.is_invite || mSong.is_hechang) {
				container.findViewById(R.id.record_btn_jiege).setVisibility(View.GONE);
			}

			break;
		case R.id.record_btn_jiege:
			showInterceptSongView();
			isfristRerecording = false;

			break;
		case R.id.record_btn_tonging:
			if (tongingPopupWindow != null) {
				tongingPopupWindow.showOrDismissAudioProcess();
			}
			break;
		// The same button pauses while recording and resumes while paused; any other studio state
		// does nothing.
		case R.id.record_btn_stop:
			ULog.d("RecordMusicFragment", "record_btn_stop");
			if (mSongStudio.status == BaseSongStudio.SongStudioStatus.Recording) {
				pauseRecord();

			} else if (mSongStudio.status == BaseSongStudio.SongStudioStatus.Paused) {
				ULog.d("RecordMusicFragment", "record_btn_stop");
				resumeRecord();
			}

			break;
		case R.id.record_btn_finish:
			long currentPlaybackTime;
			// When a clip end is set, OFFSET_TIME is taken off the playback time before the check,
			// so finishing is offered only after more than 1000 ms of real singing.
			if (endTime > 0)
				currentPlaybackTime = mSongStudio.getCurrentPlaybackTime() - KShareApplication.OFFSET_TIME;
			else
				currentPlaybackTime = mSongStudio.getCurrentPlaybackTime();

			if (mSongStudio != null && currentPlaybackTime > 1000) {
				showFinishPopupWindow();
			}
			break;
		case R.id.newfu0: // 嫩肤0级
			setNumBtn(0);

			break;
		case R.id.newfu1: // 嫩肤1级
			setNumBtn(1);
			
			break;
		case R.id.newfu2: // 嫩肤2级
			setNumBtn(2);

			break;
		case R.id.newfu3: // 嫩肤3级
			setNumBtn(3);
			
			break;
		case R.id.newfu4: // 嫩肤4级
			setNumBtn(4);
			
			break;
		case R.id.newfu5: // 嫩肤5级
			setNumBtn(5);
			
			break;
		case R.id.gaoji: // 高级
			setNumBtn(6);
			setVisiableAdvancedSetting();
			
			break;
		case R.id.buttom_btn_filter: // 滤镜
			setButtomBtn(v, 0);
			
			break;
		case R.id.buttom_btn_nenfu: // 嫩肤
			setButtomBtn(v, newfuNum);

			break;
		case R.id.buttom_btn_dayan: // 大眼
			setButtomBtn(v, dayanNum);
			
			break;
		// Choosing face slimming swaps the last level button for the advanced entry.
		case R.id.buttom_btn_shoulian: // 瘦脸
			setButtomBtn(v, shoulianNum);
			newfu5.setVisibility(View.GONE);
			gaoji.setVisibility(View.VISIBLE);

			break;
		// Closing the clip panel also resumes recording, because opening it paused the song.
		case R.id.iv_intercept_close: // 截歌关闭
			closeInterceptSongView();
			resumeRecord();

			break;
		// Start and end lines of -1 with times of 0 mean the whole song, so totalTime falls back
		// to the full duration.
		case R.id.tv_sing_holonomy: // 从头唱到尾
			isLoop = false;
			startLine = -1;
			endLine = -1;
			startTime = 0;
			endTime = 0;
			totalTime = duration;

			// mLyricView must be one of these two views; any other LyricRender would throw
			// ClassCastException at the cast.
			if (mLyricView instanceof KalaOKLyricView) {
				((KalaOKLyricView) mLyricView).resetLyci(startLine, endLine);
			} else {
				((LyricView) mLyricView).resetLyci(startLine, endLine);
			}

			setJieGe();

			break;
		case R.id.tv_sing_intercept: // 只唱我截到的
			isLoop = false;
			// Lines are found by dividing the overlay offsets by the row height. For example, a
			// top of 120 px with rows of 40 px gives line 3, and a bottom of 280 px gives 7 - 1 =
			// 6, so lines 3 to 6 are kept inclusive.
			startLine = (int) (rl_top.getY() / textItemHeight);
			endLine = (int) (rl_bottom.getY() / textItemHeight) - 1;

			setJieGe();

			break;
		case R.id.tv_sing_loop: // 只循环唱我截到的
			isLoop = true;
			startLine = (int) (rl_top.getY() / textItemHeight);
			endLine = (int) (rl_bottom.getY() / textItemHeight) - 1;

			setJieGe();

			break;
		default:
			break;
		}

		// This runs after every handled click, even when a case left the switch early, so the
		// vertical line always matches the current status.
		if (mRecordSongStatus == RecordSongStatus.AudioOne_VideoInvite) {
			// 视频邀唱演唱歌词竖线提示
			container.findViewById(R.id.record_video_hechang_line).setVisibility(View.VISIBLE);
		} else {
			container.findViewById(R.id.record_video_hechang_line).setVisibility(View.GONE);
		}
	}

	// The panel is closed before recording restarts from 0 with the chosen lines.
	private void setJieGe() {
		closeInterceptSongView();

		startRecord(0);
	}

	private void setVisiableAdvancedSetting() {
		container.findViewById(R.id.rl_filter_top).setVisibility(View.GONE);
		container.findViewById(R.id.rl_advanced_setting).setVisibility(View.VISIBLE);

		TextView tv_advanced_break = (TextView) container.findViewById(R.id.tv_advanced_break);
		tv_advanced_break.setText("< 瘦脸");
		// Each time the advanced panel opens, these listeners replace the earlier ones instead of
		// adding to them.
		tv_advanced_break.setOnClickListener(new View.OnClickListener() {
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
                PreferencesUtils.savePrefInt(getActivity(),"key_cheek",cheekNum);
				tv_cheek_number.setText(progress + "%");
				chageFacePosition(ACFaceShapeFilter.FacePositionType.Cheek, progress);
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
                PreferencesUtils.savePrefInt(getActivity(),"key_jaw",jawNum);
				tv_jew_number.setText(progress + "%");
				chageFacePosition(ACFaceShapeFilter.FacePositionType.Jaw, progress);

			}
		});
	}

	private void setGoneAdcancedSetting() {
		container.findViewById(R.id.rl_filter_top).setVisibility(View.VISIBLE);
		container.findViewById(R.id.rl_advanced_setting).setVisibility(View.GONE);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	// Opening the change-face panel always hides the filter strip first; the panel itself toggles.
	private void showOrDismissChangeFaceView() {
		record_horizontal_scrollview.setVisibility(View.GONE);
		if (change_face_parent.getVisibility() == View.GONE) {
			change_face_parent.setVisibility(View.VISIBLE);
		} else {
			change_face_parent.setVisibility(View.GONE);
		}
	}

	private void initViewChangeFace() {
		ll_change_face_buttons = (LinearLayout) container.findViewById(R.id.ll_change_face_buttons);
		mHorizontalScrollView = (HorizontalScrollView) container.findViewById(R.id.hsc_change_face_buttons);
		mHorizontalScrollView.setSmoothScrollingEnabled(true);
		change_face_pager = (NoPreloadViewPager) container.findViewById(R.id.change_face_pager);
	}

	// Nothing is requested once the activity is gone or finishing.
	private void initDataChangeFace() {
		if (getActivity() == null || getActivity().isFinishing())
			return;

		changeFaceList = new ChangeFaceList();

		changeFaceList.getFacesHTTP();

		changeFaceList.setListener(new SimpleRequestListener() {
			@Override
			public void onRequestFinished(RequestObj rObj) {
				super.onRequestFinished(rObj);

				// The result is kept in memory and in a file, and message 6000 is dropped before
				// the new data is applied.
				changeFaceList = (ChangeFaceList) rObj;
				mChangefaceCache = (ChangeFaceList) rObj;
				SharedPreferencesUtil.saveObjectToFile(KShareApplication.getInstance(), mChangefaceCache, "chage_face_chace");

				mHandler.removeMessages(6000);

				disposeDataChangeFace(changeFaceList.content.result);
			}

			@Override
			public void onRequestFailed(RequestObj rObj) {
				super.onRequestFailed(rObj);
				Toaster.showLongAtCenter(getActivity(), ContextError.getErrorString(rObj.getErrno(), rObj.getErrObj()));
			}
		});
	}

}
