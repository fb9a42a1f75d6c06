package cn.symetix.gallavia.record.realtime;

import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import cn.gallavia.blackbeauty.widgets.AcProgressView;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.record.BaseRecordFragment;
import cn.symetix.gallavia.record.RecordFragmentActivity;
import cn.symetix.gallavia.record.mixvideo.MixVideoTouchView;
import cn.symetix.gallavia.utils.AnimatorHelper;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.RecordSongStatisticUtil;
import cn.symetix.gallavia.widget.GLScoreView;

import com.airbnb.lottie.LottieAnimationView;
import com.garretra.kshare.lyric.Lyric;
import com.garretra.kshare.lyric.LyricController;
import com.garretra.kshare.lyric.LyricManager;
import com.garretra.kshare.lyric.LyricRender;
import com.garretra.kshare.lyric.Sentence;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.KalaOKLyricView;
import com.garretra.kshare.widget.TongingPopupWindow;

public class RecordMusicFragment extends BaseRecordFragment implements View.OnClickListener, LyricRender.SeekToCallback, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, TongingPopupWindow.ICallBack, RecordSongStatisticUtil.ICallBack {

	public RelativeLayout record_layout_1;
	public RelativeLayout record_bg_face;
	private View record_btn_voice_video, record_btn_hechang, record_btn_duchang, countDownBg, countDownOvalBg;
	public RelativeLayout rl_pb;
	public View ll_s, tv_skipheader, iv_skipheader, tv_skipfooter, iv_skipfooter, ll_skipheader, ll_skipfooter;
	public TextView download_button, head_title;
	public ImageView record_report_btn;
	private ImageView countDownView;
	private TextView downloadButton;
	private AcProgressView record_download_progressbar;

	public GLScoreView mScoreView;
	public TextView tv_climax, tv_achievement;
	AnimatorHelper titleAnimHelper, scoreRecorderAnimHelper, scoreRecorderSAnimHelper, ehcoAnimHelper, closeEchoAnimHelper,
			achievementTextAnimHelper, twoLineLyricAnimHelper, skipHeaderAnimHelper, skipfooterAnimHelper;

	private TextView headsetNoticeView, echosetNoticeView;

	private ImageView closeEchoBtnTipView;

	private Handler mHandler;
	private EchoGuideViewController mEchoGuideController;

	private LatencyModViewController latencyModViewController;
	public MixVideoTouchView mMixVideoTouchView;

	public LottieAnimationView mDownloadAnimation;

	private boolean init_is_hechang;
	private boolean init_is_invite;

	// 是否需要重新录制
	public boolean isReRecord;

	public View record_ing_bottom;
	private float scale;

	private TextView tv_cheek_number, tv_jew_number;

	public long startTime, endTime;

	public KalaOKLyricView two_line_lyricview;

	private long totalTime;

	public View rl_hechang_cover;

	private ViewGroup change_face_parent;

	private SeekBar btn_seekbar_cheek, btn_seekbar_jew;

	private int cheekNum;
	private int jawNum;

	public View ll_video_setting;

	long mHeaderTime;

	boolean dissmissAniming;

	private boolean needShowSkipHeadTimeLeft;

	private boolean needSkipToEnd;
	private int skipToEndTime;
	boolean jumpFooterShowing;

	boolean hasLyric;
	private boolean skipPause;
	private int i;

	private void initView() {
		LyricManager.getInstance().addListener(LyricController.getInstance());
		// Snapshot of the song's initial hechang and invite flags.
		init_is_hechang = mSong.is_hechang;
		init_is_invite = mSong.is_invite;
		if (isReRecord) {
			container.findViewById(R.id.record_start_bottom).setVisibility(View.GONE);
			container.findViewById(R.id.record_start_top).setVisibility(View.GONE);
		}
		if (mSong.getMediaType() == WeiBo.MediaType.VideoHeMissVideo) {
			download_button.setText("开始");
		}
		mScoreView.setAlpha(0.0f);
		record_report_btn.setVisibility(View.INVISIBLE);
		head_title.setVisibility(View.VISIBLE);
		rl_pb.setVisibility(View.INVISIBLE);
		ll_s.setVisibility(View.INVISIBLE);
		container.findViewById(R.id.record_start_top).setVisibility(View.GONE);
		container.findViewById(R.id.record_start_record_type).setVisibility(View.INVISIBLE);
		container.findViewById(R.id.record_btn_original).setVisibility(View.GONE);
		mMixVideoTouchView.setVisibility(View.GONE);
		titleAnimHelper = new AnimatorHelper(head_title, 500);
		scoreRecorderAnimHelper = new AnimatorHelper(rl_pb, 500);
		scoreRecorderSAnimHelper = new AnimatorHelper(ll_s, 500);
		headsetNoticeView = (TextView) container.findViewById(R.id.record_headset_notice);
		echosetNoticeView = (TextView) container.findViewById(R.id.record_echo_notice);
		closeEchoBtnTipView = (ImageView) container.findViewById(R.id.close_echo_btn_tip);
		ehcoAnimHelper = new AnimatorHelper(echosetNoticeView, 300, 5000, new Runnable() {
			@Override
			public void run() {
				ehcoAnimHelper.updateProp(new AnimatorHelper.PropHolder("alpha", echosetNoticeView.getAlpha(), 0.0f));
				// The 300 ms delay matches the helper's 300, so the notice becomes INVISIBLE once
				// the fade ends.
				echosetNoticeView.postDelayed(() -> echosetNoticeView.setVisibility(View.INVISIBLE), 300);
			}
		});
		closeEchoAnimHelper = new AnimatorHelper(closeEchoBtnTipView, 300, 5000, new Runnable() {
			@Override
			public void run() {
				closeEchoAnimHelper.updateProp(new AnimatorHelper.PropHolder("alpha", closeEchoBtnTipView.getAlpha(), 0.0f));
				closeEchoBtnTipView.postDelayed(() -> closeEchoBtnTipView.setVisibility(View.INVISIBLE), 300);
			}
		});
		achievementTextAnimHelper = new AnimatorHelper(tv_achievement, 500, 2000, new Runnable() {
			@Override
			public void run() {
				achievementTextAnimHelper.setInterpolator(new AccelerateDecelerateInterpolator());
				achievementTextAnimHelper.updateProp(new AnimatorHelper.PropHolder("scaleX", tv_achievement.getScaleX(), 0f), new AnimatorHelper.PropHolder("scaleY", tv_achievement.getScaleY(), 0f), new AnimatorHelper.PropHolder("alpha", tv_achievement.getAlpha(), 0f));
			}
		});
		twoLineLyricAnimHelper = new AnimatorHelper(two_line_lyricview, 500);
		skipHeaderAnimHelper = new AnimatorHelper(ll_skipheader, 300);
		skipfooterAnimHelper = new AnimatorHelper(ll_skipfooter, 300);
		((TextView) container.findViewById(R.id.title_text)).setText(mSong.name);
		container.findViewById(R.id.back_rl).setOnClickListener(this);
		container.findViewById(R.id.record_report_btn).setOnClickListener(this);
		container.findViewById(R.id.record_bg_face).setOnClickListener(this);
		container.findViewById(R.id.record_mixvideo_touchview).setOnClickListener(this);
		RelativeLayout rl_layout1 = (RelativeLayout) container.findViewById(R.id.record_bg_face);

		// This makes the face area a screen-width square. updateViewHeightAndMargin below sets its
		// height and top margin again.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_layout1.getLayoutParams();
		params.width = UIUtil.getInstance().getmScreenWidth();
		params.height = params.width;
		params.topMargin = UIUtil.getInstance().dp2px(110);
		rl_layout1.setLayoutParams(params);

		countDownView = (ImageView) container.findViewById(R.id.record_count_down);
		countDownView.setVisibility(View.GONE);
		countDownBg = container.findViewById(R.id.record_count_down_bg);
		countDownBg.setVisibility(View.GONE);
		countDownOvalBg = container.findViewById(R.id.record_count_down_oval_bg);
		countDownOvalBg.setVisibility(View.GONE);

		record_btn_hechang = container.findViewById(R.id.record_btn_hechang);
		record_btn_voice_video = container.findViewById(R.id.record_btn_voice_video);
		record_btn_duchang = container.findViewById(R.id.record_btn_duchang);
		downloadButton = (TextView) container.findViewById(R.id.download_button);
		downloadButton.setSelected(true);
		record_download_progressbar = (AcProgressView) container.findViewById(R.id.record_download_progressbar);
		// A maximum of 100 makes progress a percentage.
		record_download_progressbar.setMaxCount(100);
		record_btn_hechang.setOnClickListener(this);
		record_btn_duchang.setOnClickListener(this);
		record_btn_voice_video.setOnClickListener(this);
		
		
		// Stored face values default to 0. They are shown as a percentage and as the slider
		// position.
		cheekNum = PreferencesUtils.loadPrefInt(getActivity(), "key_cheek", 0);
		jawNum = PreferencesUtils.loadPrefInt(getActivity(), "key_jaw", 0);
			
		tv_cheek_number = (TextView) container.findViewById(R.id.tv_cheek_number);
		tv_cheek_number.setText(cheekNum+"%");
		
		tv_jew_number = (TextView) container.findViewById(R.id.tv_jew_number);
		tv_jew_number.setText(jawNum+"%");
		
		//实例化SeekBar 
		btn_seekbar_cheek = (SeekBar) container.findViewById(R.id.btn_seekbar_cheek);
		btn_seekbar_cheek.setProgress(cheekNum);
		
		btn_seekbar_jew =  (SeekBar) container.findViewById(R.id.btn_seekbar_jew);
		btn_seekbar_jew.setProgress(jawNum);

		ll_skipheader.setVisibility(View.GONE);
		ll_skipfooter.setVisibility(View.GONE);
		tv_skipheader.setOnClickListener(this);
		iv_skipheader.setOnClickListener(this);
		tv_skipfooter.setOnClickListener(this);
		iv_skipfooter.setOnClickListener(this);

		initTextSwitcher();

		rl_hechang_cover.setOnClickListener(this);
		change_face_parent = (ViewGroup) container.findViewById(R.id.change_face_parent);

		initEchoGuideController();

		initLatencyModController();

		tv_climax.setVisibility(View.GONE);

		// All layout values below are in dp. The status bar height is converted from px, and 44 dp
		// is also taken off the usable height.
		int statusBarHeight = (int) (RecordFragmentActivity.getStateBarHeight(getContext()) / UIUtil.getInstance().getDensity());
		int dpWidth = UIUtil.getInstance().getDPScreenWidth();
		// 计算可用高度
		int dpHeight = UIUtil.getInstance().getDPScreenHeight() - 44 - statusBarHeight;
		// This is the screen aspect ratio, height over width.
		scale = 1f * UIUtil.getInstance().getmScreenHeight() / UIUtil.getInstance().getmScreenWidth();
		// Scales with screen width from 240 dp at 375 dp wide. Integer division truncates, so 414
		// dp gives 264.
		int lyricHeight = 240 * dpWidth / 375;
		// The face area is a dpWidth square under a 110 dp top. If less than 110 dp is left below
		// it, the top shrinks to 70 dp. Example: a 360x640 dp screen with a 24 dp status bar gives
		// dpHeight 572. That leaves 572 - 470 = 102, so the top becomes 70 and the bottom 142.
		int bottomHeight = dpHeight - (dpWidth + 110);
		int topMargin = 110;
		if(bottomHeight < 110) {
			topMargin = 70;
			bottomHeight = dpHeight - (dpWidth + topMargin);
		}
		// 首先分割头部和上面的两个部分
		updateViewHeightAndMargin(container.findViewById(R.id.record_layout_1), topMargin, 0);
		// 根据剩余高度，判断底部按钮高度是否放得开
		if(bottomHeight > 110) {
			// 头像的高度
			updateViewHeightAndMargin(container.findViewById(R.id.record_bg_face), dpWidth, topMargin);
			updateViewHeightAndMargin(container.findViewById(R.id.record_start_bottom), bottomHeight, topMargin + dpWidth);
			updateViewHeightAndMargin(container.findViewById(R.id.record_ing_bottom), bottomHeight, topMargin + dpWidth);
		}else {
			container.findViewById(R.id.record_layout_1).setBackgroundResource(R.drawable.player_header_bg);
			mScoreView.setBackground(R.drawable.app_bg_small_translucent);
			// 歌词整体上移
			updateViewHeightAndMargin(container.findViewById(R.id.recordmusic_lyricsview_lyric), -1, topMargin);
			updateViewHeightAndMargin(container.findViewById(R.id.seekbar_layout), -1,  topMargin + 5);
			// 头像的高度
			updateViewHeightAndMargin(container.findViewById(R.id.record_bg_face), dpWidth, 0);
			bottomHeight = dpHeight - dpWidth;
			// 再次判断底部留存
			if(bottomHeight > 110) {
				updateViewHeightAndMargin(container.findViewById(R.id.record_start_bottom), bottomHeight, dpWidth);
				updateViewHeightAndMargin(container.findViewById(R.id.record_ing_bottom), bottomHeight, dpWidth);
			}else {
				bottomHeight = 110;
				updateViewHeightAndMargin(container.findViewById(R.id.record_start_bottom), bottomHeight, dpHeight - bottomHeight);
				updateViewHeightAndMargin(container.findViewById(R.id.record_ing_bottom), bottomHeight, dpHeight - bottomHeight);
				// 歌词再次整体上移
				int marginTop = dpWidth - (dpHeight - bottomHeight);
				// The value is used as a bottom margin. It is how far the square face area reaches
				// into the 110 dp bottom bar. It cannot be negative here, because this branch
				// means dpHeight - dpWidth <= 110.
				updateViewHeightAndMargin(container.findViewById(R.id.ll_video_setting), -1, -1, marginTop);
				updateViewHeightAndMargin(container.findViewById(R.id.recordmusic_lyricsview_lyric), -1, -1, marginTop);
			}
		}

		ULog.d("RecordMusicFragment", "dpWidth: " + dpWidth + "; dpHeight: " + dpHeight + "; bottomHeight: " + bottomHeight + "; animationHeight: " + lyricHeight);

		// The download animation sits above the lyric height. It moves up by half of any extra
		// bottom height beyond 110 dp.
		updateViewHeightAndMargin(mDownloadAnimation, lyricHeight, dpHeight - lyricHeight - (bottomHeight - 110) / 2, -1);
	}

	private void updateViewHeightAndMargin(View view, int heightInDp, int topMarginDp) {
		updateViewHeightAndMargin(view, heightInDp, topMarginDp, -1);
	}

	private void updateViewHeightAndMargin(View view, int heightInDp, int topMarginDp, int bottomMarginDp) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		// A negative argument leaves that layout value unchanged, so -1 means "keep".
		if(heightInDp >= 0) {
			params.height = UIUtil.getInstance().dp2px(heightInDp);
		}
		if(topMarginDp >= 0) {
			params.topMargin = UIUtil.getInstance().dp2px(topMarginDp);
		}
		if(bottomMarginDp >= 0) {
			params.bottomMargin = UIUtil.getInstance().dp2px(bottomMarginDp);
		}
		view.setLayoutParams(params);
	}

	/**
	 * A nonzero start or end bound means only a segment of the song is recorded.
	 */
	private boolean isSlice() {
		return startTime != 0 || endTime != 0;
	}

	private void jumpHeader(boolean olock) {
		ULog.d("RecordMusicFragment", "jumpHeader: " + olock+",isSlice="+isSlice()+",skipPause"+skipPause);

		// Climax songs, slices and the song named "清唱" never get the skip-intro button.
		if (mSong.isClimax || isSlice() || mSong.name.equals("清唱")) {
			// 高潮歌曲不支持此项功能

			dismissJumpHeader();
			return;
		}
		Lyric lyric = LyricManager.getInstance().getCurrentLyric();
		// The skip-intro button is only offered with lyrics, for audio recordings, and when the
		// first line starts after 10 s. After a pause (skipPause) it appears 1 s later instead of
		// at once.
		if (hasLyric && olock && !mRecordSongStatus.isVideo() && lyric != null && lyric.getTimeStart() > 10 * 1000) {
			
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					try {
						showJumpHeader();
					} catch (Exception e) {
					}
					
				}
			}, skipPause?1000:0);
			ULog.d("RecordMusicFragment", "jumpHeader: " + lyric.getTimeStart() + "; lyric: " + ((Sentence) lyric.getSentences().get(0)).getContent());
			// Skipping lands 1 s before the first lyric. For example, a first line at 15000 ms
			// gives 14000.
			mHeaderTime = lyric.getTimeStart() - 1 * 1000;
			//1.歌词开始前10s才出现按钮；2.暂停，点击暂停不出现跳过前奏按钮，播放1s再出现跳过按钮
			
		} else {
			// If the button is already GONE, this returns without resetting mHeaderTime.
			if (ll_skipheader.getVisibility() == View.GONE)
				return;
			dismissJumpHeader();
			mHeaderTime = 0;
		}
	}

	private void showJumpHeader() {
		ULog.out("ll_skipheader.getWidth():" + ll_skipheader.getWidth());
		needShowSkipHeadTimeLeft = true;
		if (ll_skipheader.getVisibility() == View.VISIBLE)
			return;
		ll_skipheader.setVisibility(View.VISIBLE);
		// A view that was just made visible has not been laid out yet, so getWidth() may still be
		// 0. Measuring with 0 (UNSPECIFIED) gives the width to start the slide-in from, fully off
		// to the left.
		ll_skipheader.measure(0, 0);
		ULog.out("ll_skipheader.getMeasuredWidth():" + ll_skipheader.getMeasuredWidth());
		skipHeaderAnimHelper.updateProp(new AnimatorHelper.PropHolder("translationX", ll_skipheader.getMeasuredWidth() * -1.0f, 0f));
	}

	private void dismissJumpHeader() {
		// This guard keeps a second slide-out from starting while one is running. The flag clears
		// only when the view is set GONE after the animation duration.
		if (!dissmissAniming && ll_skipheader.getVisibility() != View.GONE) {
			dissmissAniming = true;
			needShowSkipHeadTimeLeft = false;
			skipHeaderAnimHelper.updateProp(new AnimatorHelper.PropHolder("translationX", 0f, ll_skipheader.getWidth() * -1.0f));
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					ll_skipheader.setVisibility(View.GONE);
					dissmissAniming = false;
				}
			}, skipHeaderAnimHelper.getDuration());
		}
	}

	private void checkSkipFooter() {
		if (mSong == null) {
			return;
		}
		if (mRecordSongStatus.isVideo() || isSlice() || mSong.isQingChang()) {
			needSkipToEnd = false;
			skipToEndTime = 0;
			return;
		}
		try {
			Lyric lyric = LyricManager.getInstance().getCurrentLyric();
			// Without a total time or lyric, this returns and leaves the earlier skip state
			// unchanged.
			if (totalTime == 0 || lyric == null) {
				return;
			}
			// This is the end time of the last lyric line. Example: totalTime 240000 and end
			// 230000 leave a 10 s tail. That is at least 5 s, so skipping to 230000 is offered.
			int end = (int) ((Sentence) lyric.getSentences().get(lyric.getSentences().size() - 1)).getTimeEnd();

			ULog.out("skipToEnd.totalTime:" + totalTime);
			ULog.out("skipToEnd.lastWordTime:" + end);

			if (totalTime - end >= 5 * 1000) {// 如果歌曲最后尾巴有5秒大于最后一句时间，认为还有未唱的部分
				needSkipToEnd = true;
				skipToEndTime = end;
			}
		} catch (Exception e) {
			needSkipToEnd = false;
			skipToEndTime = 0;
		}
	}

	private void showJumpFooter() {
		// jumpFooterShowing keeps the slide-in from restarting. The button also stays hidden while
		// the echo guide or latency panel is shown.
		if (jumpFooterShowing) {
			return;
		}
		if (mEchoGuideController != null && mEchoGuideController.isShow()) {
			return;
		}
		if (latencyModViewController != null && latencyModViewController.isShow()) {
			return;
		}
		ll_skipfooter.setVisibility(View.VISIBLE);
		// This slides in from 100 dp left of its resting position, the same distance
		// dismissJumpFooter slides it back out.
		skipfooterAnimHelper.updateProp(new AnimatorHelper.PropHolder("translationX", -DisplayUtils.dip2px(getActivity(), 100) * 1f, 0f));
		jumpFooterShowing = true;
	}

	private void dismissJumpFooter() {
		// The skip target is cleared at once. jumpFooterShowing resets only after the slide-out
		// finishes, so showJumpFooter does nothing until then.
		needSkipToEnd = false;
		skipfooterAnimHelper.updateProp(new AnimatorHelper.PropHolder("translationX", 0f, -DisplayUtils.dip2px(getActivity(), 100) * 1f));
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ll_skipfooter.setVisibility(View.GONE);
				jumpFooterShowing = false;
			}
		}, skipfooterAnimHelper.getDuration());
	}

}
