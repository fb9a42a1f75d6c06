package cn.symetix.gallavia.record.realtime;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.record.BaseRecordFragment;
import cn.symetix.gallavia.record.RecordFragmentActivity;
import cn.symetix.gallavia.record.VolumeChangeObserver;
import cn.symetix.gallavia.record.video.DYAndFaceURecorder;
import cn.symetix.gallavia.utils.AnimatorHelper;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.RecordSongStatisticUtil;
import cn.symetix.gallavia.widget.GLScoreView;
import cn.symetix.gallavia.widget.GLScoreView2;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.http.OnKHttpRequestListener;
import com.garretra.kshare.lyric.LyricController;
import com.garretra.kshare.lyric.LyricManager;
import com.garretra.kshare.lyric.LyricRender;
import com.garretra.kshare.object.ReplaceSeg;
import com.garretra.kshare.requestobjs.TimeEvent;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.KalaOKLyricView;
import com.garretra.kshare.widget.LyricView;
import com.garretra.kshare.widget.MMAlert;
import com.garretra.kshare.widget.TongingPopupWindow;

public class RecordMusicFragment2 extends BaseRecordFragment implements View.OnClickListener,
		LyricRender.SeekToCallback, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, GLScoreView2.VisiableListener, TongingPopupWindow.ICallBack,
		GLScoreView.SoundListener, GLScoreView.ScoreListener, RecordSongStatisticUtil.ICallBack {

	private final Handler mHandler;

	protected VolumeChangeObserver volumeChangeObserver;
	private EchoGuideViewController mEchoGuideController;
	private LatencyModViewController latencyModViewController;
	private TongingPopupWindow tongingPopupWindow;

	public ReplaceSeg replace_seg;

	/**
	 * This is static, so every instance shares one value.
	 */
	public static long Slice_Add_End_Time;

	protected boolean is_shichang;
	public boolean isReRecord;
	public long startTime;// 截取开始时间
	public long endTime;// 截取结束时间
	public int startLine;
	public int endLine;
	protected boolean isStarted;
	private boolean hasInitVideo;
	private boolean show;

	public RelativeLayout rl_pb;
	public View ll_s;

	// 顶部分数头
	public TextView head_title;
	public FrameLayout jiege_container;
	public RelativeLayout record_layout_1;
	public TextView tv_s;
	public GLScoreView2 mScoreView;
	public LyricRender mLyricView;
	public KalaOKLyricView two_line_lyricview;
	public ScoreAnimView score_anim_view;
	public DragLyricView recordmusic_lyricsview_lyric;
	private TextView mLyricNetTextView;
	private TextView mShowNetLyricButton;
	private View mLyricNetView;
	protected DYAndFaceURecorder rec_dy;

	AnimatorHelper scoreRecorderAnimHelper;
	AnimatorHelper scoreRecorderSAnimHelper;
	AnimatorHelper titleAnimHelper;
	AnimatorHelper twoLineLyricAnimHelper;

	View btn_theme;
	private boolean mShowNetLyric;

	private OnKHttpRequestListener mNetLyricListener;
	private OnKHttpRequestListener mPitchListener;
	private int i;

	/**
	 * @param startType
	 *            为 0 时重新开始录制，其它值经倒计时后开始
	 */
	private void startRecord(int startType) {
		if (getActivity() != null && !getActivity().isFinishing()) {
			// Video recording cannot start until the video side is initialised. Until then the
			// call does nothing.
			if (isVideo() && !hasInitVideo) {
				return;
			}
			if (isVideo()) {
				if (score_anim_view != null) {
					score_anim_view.attach(null);
				}
			} else {
				btn_theme.setVisibility(View.GONE);
			}
			if (mScoreView != null && mScoreView.getVisibility() == View.VISIBLE && mScoreView.isPaused()) {
				mScoreView.play();
			}
			// The studio must exist before the tonging popup below is given it.
			initSongStudio();
			ULog.d("RecordMusicFragment", "startRecord:" + mSong.audioFileURL);
			boolean isAudioOne = mRecordSongStatus == BaseRecordFragment.RecordSongStatus.AudioOne_AudioOne
					|| mRecordSongStatus == BaseRecordFragment.RecordSongStatus.AudioOne_AudioInvite
					|| mRecordSongStatus == BaseRecordFragment.RecordSongStatus.AudioOne_VideoOne
					|| mRecordSongStatus == BaseRecordFragment.RecordSongStatus.AudioOne_VideoInvite;
			if (container.findViewById(R.id.record_btn_tonging).getVisibility() == View.VISIBLE) {
				// The popup is created once and then reused. On later starts it only receives the
				// current studio.
				if (tongingPopupWindow == null) {
					tongingPopupWindow = new TongingPopupWindow(getActivity(), mSongStudio, (View) mLyricView, this,
							isAudioOne, replace_seg == null);
					tongingPopupWindow.setmSong(mSong);
					tongingPopupWindow.setICallBack(this);
				} else {
					tongingPopupWindow.updateSongStudio(mSongStudio);
				}
				updateNoteValue();
				tongingPopupWindow.updateSystemVolume(volumeChangeObserver.getCurrentVolumeFloat());
				ULog.d("RecordMusicFragment", "startRecord: " + startType + "; isLowLatency: " + isLowLatency);
				tongingPopupWindow.updateOrigIfNeeded();
				tongingPopupWindow.setEchoProblemClick(new TongingPopupWindow.EchoProblemClick() {
					@Override
					public void echoProblemClick() {
						if (mEchoGuideController != null) {
							dismissJumpFooter();
							mEchoGuideController.show();
						}
					}

					@Override
					public void latencyModClick() {
						if (latencyModViewController != null) {
							dismissJumpFooter();
							latencyModViewController.show();
						}
					}
				});
			}
			if (startType == 0) {
				ULog.d("SongStudio", "isReRecord: " + isReRecord + "; song: " + mSong.isHeSheng);
				// Passing -1 for both lines means no slice.
				setSlice(startLine, endLine);
				if (isReRecord) {
					// Once set, isStarted stays true for later re-records.
					if (!isStarted) {
						isStarted = true;
					}
					if (mSong.isHeSheng) {
						// A harmony re-record always covers the whole song, so the offset is reset
						// and slicing is turned off.
						KShareApplication.OFFSET_TIME = 0L;
						mSongStudio.setSlice(false, 0.0, 0.0);
					} else if (startTime > 0 && endTime > 0 && !isAddVideo) {
						// Slice bounds go from milliseconds to seconds, with the start moved back
						// by OFFSET_TIME. For example, startTime 12000, OFFSET_TIME 2000 and
						// endTime 30000 give a slice of 10.0 to 30.0 s. The start delay is then
						// OFFSET_TIME minus lyricSeekTime.
						mSongStudio.setSlice(true, (startTime - KShareApplication.OFFSET_TIME) / 1000.0f,
								endTime / 1000.0f);
						mSongStudio.setStartDelay(KShareApplication.OFFSET_TIME - mSong.lyricSeekTime);
						ULog.d("RecordMusicFragment",
								"setSlice: startTime=" + (startTime - KShareApplication.OFFSET_TIME) / 1000.0f
										+ ",endTime= " + endTime / 1000.0f + ", startDelay:"
										+ (KShareApplication.OFFSET_TIME - mSong.lyricSeekTime));
					}
				}
				ULog.d("RecordMusicFragment",
						"startRecord:" + startLine + "-" + endLine + "," + startTime + "-" + endTime);
				callreRecord();
				if (mScoreView != null && mScoreView.getData() != null) {
					ULog.d("RecordMusicFragment", "initPitchData重录");
					mScoreView.reStart();
				}
				setGLScoreViewSlice();
			} else {
				timerBeginRecord(false, 5);
			}
			// The header jump animation is used only for full-length audio recording, not for
			// video or slices.
			if (!isVideo() && !mSongStudio.isSlice()) {
				ULog.d("RecordMusicFragment", "");
				jumpHeader(true);
			} else {
				jumpHeader(false);
			}
			if (tongingPopupWindow != null) {
				// The echo-problem entry is offered only for full-length, non-harmony recording.
				if (!mSong.isHeSheng && !mSongStudio.isSlice()) {
					tongingPopupWindow.setShowProblem(true);
				} else {
					tongingPopupWindow.setShowProblem(false);
				}
			}
			RecordSongStatisticUtil.getInstance().startStatistic(this, isVideo());
			// Beauty statistics start only when the song carries no beauty parameters.
			if (TextUtils.isEmpty(mSong.beautyEffectParams)) {
				RecordSongStatisticUtil.getInstance().startBeauty(isVideo());
			}
		}
	}

	private void setGLScoreViewSlice() {
		if (mScoreView == null) {
			return;
		}
		// The score view gets the slice end shortened by Slice_Add_End_Time. With no slice it gets
		// (0, 0).
		if (startLine != -1 && endLine != -1) {
			mScoreView.setSlice(startTime, endTime - Slice_Add_End_Time);
		} else {
			mScoreView.setSlice(0, 0);
		}
	}

	public void giveUprecord() {
		// Back handling runs in order: first close the jiege panel, then let the recorder close an
		// open feature, and only then ask to exit.
		if (jiege_container.getVisibility() == View.VISIBLE) {
			jiege_container.setVisibility(View.GONE);
			return;
		}
		if (rec_dy != null && rec_dy.closeFeature()) {
			return;
		}
		MMAlert.showMyAlertDialog(getActivity(), getString(R.string.exit),
				getString(R.string.record_exit_alert_info), R.string.exit, R.string.cancel,
				new MMAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						// Any button id other than 102 counts as cancel and resumes recording.
						// Only 102 finishes the activity.
						if (whichButton != 102) {
							RecordFragmentActivity.addTimeEvent(getActivity(),
									new TimeEvent("si_record", "giveup", "cancel"));
							resumeRecord();
						} else {
							RecordFragmentActivity.addTimeEvent(getActivity(),
									new TimeEvent("si_record", "giveup", "ok"));
							if (RecordMusicFragment2.this != null && getActivity() != null) {
								getActivity().finish();
							}
						}
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						RecordFragmentActivity.addTimeEvent(getActivity(),
								new TimeEvent("si_record", "giveup", "cancel"));
						resumeRecord();
					}
				});
		// The dialog does not block, so recording is paused here while it is showing. Both dismiss
		// paths call resumeRecord.
		pauseRecord(false);
	}

	private void getLyricNet(String url) {
		// A null or empty url only logs, and no request is made.
		if (!"".equals(url) && url != null) {
			KShareUtil.runAsyncTask(url, mNetLyricListener, CommonUtil.getSongLyricPath());
		} else {
			ULog.d("RecordMusicFragment", "歌词url为空");
		}
	}

	private void initNetLyric(String url) {
		// All three net-lyric views must exist. Otherwise nothing changes, and mShowNetLyric keeps
		// its value.
		if (mLyricNetView != null && mLyricNetTextView != null && mShowNetLyricButton != null) {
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

			mLyricNetTextView.setText(url);
		}
	}

	private void showTwoLineLyricScoreViewCenter() {
		// The layout height is converted from px to dp. The lyric is centred below a 50 dp offset.
		// A 200 dp layout gives 50 + (200 - 80) / 2 = 110 dp, using integer division.
		int height = (int) (((RelativeLayout.LayoutParams) record_layout_1.getLayoutParams()).height / getContext()
				.getResources().getDisplayMetrics().density);
		int top = DisplayUtils.dip2px(getActivity(), 50 + (height - 80) / 2);

		ViewGroup.MarginLayoutParams p2 = (ViewGroup.MarginLayoutParams) two_line_lyricview.getLayoutParams();
		p2.topMargin = top + RecordFragmentActivity.getStateBarHeight(getContext());
		two_line_lyricview.setLayoutParams(p2);
		two_line_lyricview.setAlpha(0);
	}

	private void showTwoLineLyricVideoTop() {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) record_layout_1.getLayoutParams();
		int topMargin = 0;
		// The score view height is added only when it is visible. Add-video uses 0, which gives 55
		// dp plus the status bar.
		int height = isAddVideo ? 0
				: (int) (layoutParams.height / getContext().getResources().getDisplayMetrics().density);
		if (mScoreView != null && mScoreView.getVisibility() == View.VISIBLE) {
			topMargin = height;
		}
		RelativeLayout.LayoutParams p2 = (RelativeLayout.LayoutParams) two_line_lyricview.getLayoutParams();
		p2.topMargin = DisplayUtils.dip2px(getActivity(), topMargin + 55)
				+ RecordFragmentActivity.getStateBarHeight(getContext());
		two_line_lyricview.setAlpha(0);
	}

	private void showScoreRecorder() {
		if (isAddVideo) {
			return;
		}
		head_title.setVisibility(View.VISIBLE);
		rl_pb.setVisibility(View.VISIBLE);
		titleAnimHelper.updateProp(new AnimatorHelper.PropHolder("alpha", titleAnimHelper.getTarget().getAlpha(),
				0.f));
		scoreRecorderAnimHelper.updateProp(new AnimatorHelper.PropHolder("alpha",
				scoreRecorderAnimHelper.getTarget().getAlpha(), 1.f));
		moveS(GLScoreView.ScoreListener.Achievement.S.mIndex);
	}

	/**
	 * @param i
	 *            成绩
	 */
	private void moveS(int i) {
		int width = rl_pb.getWidth();
		int real_w = 0;

		switch (i) {
		case 7:
			// Markers sit at 11/12, 10/12 and 9/12 of the bar width. With a width of 1200 px, SSS
			// lands at 1100, SS at 1000 and S at 900, each then less 30 dp. Other indices leave
			// real_w at 0.
			real_w = (int) (width * 0.9166667f);
			tv_s.setText(GLScoreView.ScoreListener.Achievement.SSS.name());
			break;
		case 6:
			real_w = (int) (width * 0.8333333f);
			tv_s.setText(GLScoreView.ScoreListener.Achievement.SS.name());
			break;
		case 5:
			real_w = (int) (width * 0.75f);
			tv_s.setText(GLScoreView.ScoreListener.Achievement.S.name());
			break;
		}

		real_w = real_w - DisplayUtils.dip2px(getActivity(), 30);
		// A zero translation is taken as the first placement, so the marker jumps there. Later
		// moves animate from the current position.
		if (ll_s.getTranslationX() == 0) {
			ll_s.setTranslationX(real_w);
		} else {
			scoreRecorderSAnimHelper.updateProp(new AnimatorHelper.PropHolder("translationX",
					ll_s.getTranslationX(), real_w));
		}

		ll_s.setVisibility(View.VISIBLE);
	}

	private void showTitle() {
		head_title.setVisibility(View.VISIBLE);
		rl_pb.setVisibility(View.VISIBLE);
		titleAnimHelper.updateProp(new AnimatorHelper.PropHolder("alpha", 0.f,
				1.f));
		scoreRecorderAnimHelper.updateProp(new AnimatorHelper.PropHolder("alpha",
				1.f, 0.f));
	}

	private void initPitchData() {
		if (isAddVideo) {
			// Add-video skips pitch loading and fades in the two-line lyric after 1000 ms. The
			// view may be gone by then.
			two_line_lyricview.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (two_line_lyricview == null)
						return;
					twoLineLyricAnimHelper.updateProp(new AnimatorHelper.PropHolder("alpha",
							two_line_lyricview.getAlpha(), 1.f));
				}
			}, 1000);
			return;
		}
		// The pitch file is fetched only for non-harmony songs that have pitch data. Otherwise the
		// two-line lyric is shown and the score view hidden.
		if (mSong != null && !mSong.isHeSheng && mSong.hasPitch) {
			// 是否有音调文件
			KShareUtil.runAsyncTask(mSong.pitchPath, mPitchListener, CommonUtil.getSongLyricPath(), true);
			ULog.d("RecordMusicFragment", "是否有音调文件:" + mSong.hasPitch + "--------" + mSong.pitchPath);
		} else {
			// 显示两行歌词
			if (isAddVideo) {
				showTwoLineLyricVideoTop();
			} else {
				ViewGroup.MarginLayoutParams p2 = (ViewGroup.MarginLayoutParams) two_line_lyricview.getLayoutParams();
				p2.topMargin = UIUtil.getInstance().dp2px(40) + RecordFragmentActivity.getStateBarHeight(getContext());
			}
			twoLineLyricAnimHelper.updateProp(new AnimatorHelper.PropHolder("alpha", two_line_lyricview.getAlpha(),
					1.f));
			if (mScoreView != null) {
				mScoreView.hide();
			}
		}
	}

	private void initPitchUi() {
		// 显示两行歌词
		showTwoLineLyricVideoTop();
		two_line_lyricview.postDelayed(new Runnable() {
			@Override
			public void run() {
				twoLineLyricAnimHelper.updateProp(new AnimatorHelper.PropHolder("alpha",
						two_line_lyricview.getAlpha(), 1.f));
			}
		}, 1000);
	}

	private void adjustStartEndLine() {
		if (mLyricView == null) {
			return;
		}
		// Lines are recomputed from the time range only for add-video, harmony or replace-segment
		// recordings, and only when a line is set. If either recomputed line is -1, the old lines
		// are kept.
		if ((isAddVideo || mSong.isHeSheng || replace_seg != null) && (startLine > 0 || endLine > 0)) {
			ULog.d("RecordMusicFragment", "lyricLines:oldStartLine=" + startLine + ",oldEndLine=" + endLine);
			int[] lines = getRealLinesByTime(startTime, endTime);
			ULog.d("RecordMusicFragment", "lyricLines:realStartLine=" + lines[0] + ",realEndLine=" + lines[1]);
			if (lines[0] != -1 && lines[1] != -1) {
				startLine = lines[0];
				endLine = lines[1];
				ULog.d("RecordMusicFragment", "lyricLines:newStartLine=" + startLine + ",newEndLine=" + endLine);
			}
			// mLyricView must be a KalaOKLyricView or a LyricView. Any other LyricRender fails
			// this cast.
			if (mLyricView instanceof KalaOKLyricView) {
				((KalaOKLyricView) mLyricView).resetLyci(startLine, endLine);
			} else {
				((LyricView) mLyricView).resetLyci(startLine, endLine);
			}
			LyricController.getInstance().updateByTime(startTime, !isLowLatency);
		}
	}

	private void setError(String error) {
		if (mLyricView != null) {
			ULog.d("RecordMusicFragment", error);
			if (mLyricView instanceof KalaOKLyricView) {
				((KalaOKLyricView) mLyricView).setError(error);
			} else {
				((LyricView) mLyricView).setError(error);
			}
			((View) mLyricView).postInvalidate();
		}
	}

	private void bindLyricRender() {
		// When recording has started and this is not a re-record, mLyricView keeps its current
		// render.
		if (isReRecord) {// 重录、合唱回听、补录
			mLyricView = isVideo() ? two_line_lyricview : recordmusic_lyricsview_lyric;
		} else if (!isStarted()) {// 未唱之前
			mLyricView = recordmusic_lyricsview_lyric;
		}
		if (mLyricView == null)
			return;

		LyricController.getInstance()
				.onLyricChangge(LyricManager.getInstance().getCurrentLyric());
		// Renders are cleared first, so only the newly bound view receives lyric updates.
		LyricController.getInstance().clearRender();
		LyricController.getInstance().addRender(mLyricView);
		LyricController.getInstance().updateByTime(startTime, !isLowLatency);

		if (replace_seg != null) {
			updateVoiceOrVideoUI(true);
		}

		// 重新唱了以后，去掉渐变色效果
		if (isReRecord && !isVideo()) {
			recordmusic_lyricsview_lyric.setFade(true);
		}

		((View) mLyricView).postInvalidate();

		// Lyric padding and touch are set 500 ms after binding. Harmony songs then auto-start
		// after another 1000 ms. Other songs auto-start only for a trial (shichang) or a replace
		// segment.
		mHandler.postDelayed(() -> {
			// 歌词高度
			recordmusic_lyricsview_lyric.setBtmPad(isStarted());
			recordmusic_lyricsview_lyric.setCanTouch(isStarted());
			LyricController.getInstance().updateByTime(startTime, !isLowLatency);

			if (mSong != null && mSong.isHeSheng && !is_shichang) {
				// 合声，直接开始录
				mHandler.postDelayed(() -> {
					// This delayed start can arrive after a manual start. Checking isStarted here
					// keeps recording from starting twice.
					if (isStarted) {
						return;
					}
					isStarted = true;
					// A replace segment goes through the countdown path (non-zero startType).
					// Otherwise recording restarts at once.
					startRecord(replace_seg != null ? 5 : 0);
				}, 1000);
			} else if ((is_shichang || replace_seg != null) && !isStarted()) {
				// The 100 ms wait lets the popup finish initialising before its controls are
				// updated.
				mHandler.postDelayed(() -> {
					// PopupWindow需要初始化，更新控制条UI
					updateVoiceOrVideoUI(true);

					// Recording starts only if the permission check passes. Otherwise nothing
					// further happens here.
					if (checkPermission(false, new Object() {
					})) {
						startBtnClick();
					}
				}, 100);
			}

		}, 500);

		if (replace_seg != null && !isReRecord && !isStarted() && (mSong.is_invite || mSong.is_hechang)) {
			initSingerIcon1();
		}
	}
}
