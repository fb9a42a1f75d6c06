package cn.symetix.gallavia.record;

import android.graphics.Paint;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.gallavia.blackbeauty.widgets.AcProgressView;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.record.mixvideo.MixVideoTouchView;
import cn.symetix.gallavia.utils.AnimatorHelper;
import cn.symetix.gallavia.utils.VideoUtils;
import cn.symetix.gallavia.widget.GLScoreView;

import com.airbnb.lottie.LottieAnimationView;
import com.garretra.kshare.lyric.LyricController;
import com.garretra.kshare.lyric.LyricManager;
import com.garretra.kshare.lyric.LyricRender;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ToastUtil;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.KalaOKLyricView;
import com.garretra.kshare.widget.TongingPopupWindow;
import com.garretra.songstudio.BaseSongStudio;

/**
 * 录制歌曲显示Fragment
 */
public class RecordMusicFragment extends Fragment implements
		View.OnClickListener, LyricRender.SeekToCallback, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	public BaseSongStudio mSongStudio;
	private int cheekNum = 0;
	private int jawNum = 0;

	// 标题
	public TextView head_title;
	public View record_start_video_type;

	public ImageView record_report_btn;
	public RelativeLayout record_layout_1;
	public RelativeLayout record_bg_face;

	private RecordSongStatus mRecordSongStatus;

	public TextView download_button;
	private TextView downloadButton;

	private TextView headsetNoticeView;

	private ViewGroup container;
	private ImageView countDownView;

	public long startTime;
	public long endTime;

	public int startLine;
	public int endLine;

	private float scale;

	public RelativeLayout rl_pb;
	public KalaOKLyricView two_line_lyricview;
	public GLScoreView mScoreView;

	private TextView mTimerText;
	
	AnimatorHelper titleAnimHelper;
	AnimatorHelper scoreRecorderAnimHelper;
	AnimatorHelper scoreRecorderSAnimHelper;
	AnimatorHelper twoLineLyricAnimHelper;
	AnimatorHelper achievementTextAnimHelper;
	
	public View record_ing_bottom;
	
	public View ll_s;
	public View ll_video_setting;
	
	public View rl_hechang_cover;
	public TextView tv_climax;

	public TextView tv_achievement;

	public LottieAnimationView mDownloadAnimation;
	
	public boolean isAddVideo;
	public boolean isReRecord;

	private boolean init_is_hechang;
	private boolean init_is_invite;

	protected String lyricContent;

	private Song mSong;

	private SeekBar btn_seekbar_cheek;
	private SeekBar btn_seekbar_jew;
	private ViewGroup change_face_parent;
	private TextView tv_cheek_number;
	private TextView tv_jew_number;

	private View record_btn_duchang;
	private View record_btn_duping;
	private View record_btn_hechang;
	private View record_btn_heping;
	private View record_btn_voice_video;
	private AcProgressView record_download_progressbar;

	private TextView mLyricNetTextView;
	private View mLyricNetView;
	private LyricRender mLyricView;
	public MixVideoTouchView mMixVideoTouchView;
	private TextView mShowNetLyricButton;

	private TongingPopupWindow tongingPopupWindow;

	private void initView() {
		if (mSong.mClimaxInfo != null) {
			ToastUtil.showLong("旧版演唱模式不支持唱高潮功能,请在设置界面切换为新版演唱模式哦~");
		}
		LyricManager.getInstance().addListener(LyricController.getInstance());

		showCoverIfNeeded();

		// Snapshot of the song's chorus and invite flags as they are at this point.
		init_is_hechang = mSong.is_hechang;
		init_is_invite = mSong.is_invite;
		// 隐藏头部
		if (isReRecord) {
			container.findViewById(R.id.record_start_bottom).setVisibility(
					View.GONE);
			container
					.findViewById(R.id.record_start_top).setVisibility(
							View.GONE);
		}

		if (mSong.getMediaType() == WeiBo.MediaType.VideoHeMissVideo) {
			download_button.setText("开始");
		}
		// 不显示跳过歌曲的布局
		container.findViewById(R.id.ll_skipfooter).setVisibility(View.GONE);
		View record_start_type = container
				.findViewById(R.id.record_start_record_type);
		// 隐藏录音录像
		record_start_type.setVisibility(View.INVISIBLE);
		container
				.findViewById(R.id.record_start_top).setVisibility(
						View.GONE);
		// Alpha 0 hides the score view but keeps it in the layout and lets it be faded in later.
		mScoreView.setAlpha(0);

		record_report_btn.setVisibility(View.INVISIBLE);

		head_title.setVisibility(View.VISIBLE);

		rl_pb.setVisibility(View.INVISIBLE);
		ll_s.setVisibility(View.INVISIBLE);
		mMixVideoTouchView.setVisibility(View.GONE);
		
		titleAnimHelper = new AnimatorHelper(head_title, 500);
		scoreRecorderAnimHelper = new AnimatorHelper(rl_pb, 500);
		scoreRecorderSAnimHelper = new AnimatorHelper(ll_s, 500);
		twoLineLyricAnimHelper = new AnimatorHelper(two_line_lyricview, 500);
		// The closing animation runs from the view's current scale and alpha down to zero. It
		// therefore starts from whatever state the view is in when it fires.
		achievementTextAnimHelper = new AnimatorHelper(tv_achievement, 500, 2000, new Runnable() {
			
			@Override
			public void run() {
				achievementTextAnimHelper.updateProp(new AnimatorHelper.PropHolder("scaleX", tv_achievement.getScaleX(), 0.0f),
						new AnimatorHelper.PropHolder("scaleY", tv_achievement.getScaleY(), 0.0f),
						new AnimatorHelper.PropHolder("alpha", tv_achievement.getAlpha(), 0.0f));
			}
		});
		
		headsetNoticeView = (TextView) container
				.findViewById(R.id.record_headset_notice);
		TextView record_start_song_name = (TextView) container
				.findViewById(R.id.record_start_song_name);
		record_start_song_name.setText(mSong.name);
		
		container.findViewById(R.id.change_face).setOnClickListener(this);
		container.findViewById(R.id.record_report_btn).setOnClickListener(this);

		container.findViewById(R.id.record_bg_face).setOnClickListener(this);
		container.findViewById(R.id.record_mixvideo_touchview).setOnClickListener(this);

		container.findViewById(R.id.record_btn_original).setVisibility(View.GONE);
		countDownView = (ImageView) container
				.findViewById(R.id.record_count_down);
		countDownView.setVisibility(View.GONE);
		// 开始的时候选择按钮
		record_btn_hechang = (View) container
				.findViewById(R.id.record_btn_hechang);
		record_btn_voice_video = (View) container
				.findViewById(R.id.record_btn_voice_video);
		record_btn_duchang = (View) container
				.findViewById(R.id.record_btn_duchang);
		downloadButton = (TextView) container
				.findViewById(R.id.download_button);
		downloadButton.setSelected(true);
		record_download_progressbar = (AcProgressView) container.findViewById(R.id.record_download_progressbar);
		record_download_progressbar.setMaxCount(100);
		record_btn_hechang.setOnClickListener(this);
		record_btn_duchang.setOnClickListener(this);
		record_btn_voice_video.setOnClickListener(this);
		rl_hechang_cover.setOnClickListener(this);
		// 磨皮 瘦脸
		cheekNum = PreferencesUtils.loadPrefInt(getActivity(), "key_cheek", 0);
		jawNum = PreferencesUtils.loadPrefInt(getActivity(), "key_jaw", 0);

		tv_cheek_number = (TextView) container
				.findViewById(R.id.tv_cheek_number);
		tv_cheek_number.setText(cheekNum + "%");

		tv_jew_number = (TextView) container.findViewById(R.id.tv_jew_number);
		tv_jew_number.setText(jawNum + "%");

		btn_seekbar_cheek = (SeekBar) container
				.findViewById(R.id.btn_seekbar_cheek);
		btn_seekbar_cheek.setProgress(cheekNum);
		btn_seekbar_jew = (SeekBar) container
				.findViewById(R.id.btn_seekbar_jew);
		btn_seekbar_jew.setProgress(jawNum);
		change_face_parent = (ViewGroup) container
		.findViewById(R.id.change_face_parent);
		
		tv_climax.setVisibility(View.GONE);
		jumpHeader(false);
		
		// 按屏幕尺寸(dp)分配歌词、背景和底栏的高度
		// title的高度，以及statusbar高度
		int statusHeight = (int) (RecordFragmentActivity.getStateBarHeight(getContext()) / UIUtil.getInstance().getDensity());
		int dpScreenWidth = UIUtil.getInstance().getDPScreenWidth();
		int dpHeaderTitleHeight = 44;
		// Usable height in dp: the screen minus the 44dp title bar and the status bar. The status
		// bar height is converted from px to dp and truncated. Example: a 640dp screen with a 24dp
		// status bar gives 640 - 44 - 24 = 572.
		int dpHeight = UIUtil.getInstance().getDPScreenHeight() - dpHeaderTitleHeight - statusHeight;
		// Height-to-width ratio in raw pixels. initRecordingView reads it to pick the lyric font
		// size, so this method must run first. Otherwise scale stays 0 and that adjustment is
		// skipped.
		scale = (float) UIUtil.getInstance().getmScreenHeight() / UIUtil.getInstance().getmScreenWidth();
		// Animation height keeps a 375:240 ratio to the screen width. Example: 360dp wide gives
		// 360 * 240 / 375 = 230 after integer division.
		int dpAnimationHeight = dpScreenWidth * 240 / 375;
		// The square background is as tall as the screen is wide. A 110dp lyric area is tried
		// first. Example: 572 - (360 + 110) = 102.
		int dpBottomHeight = dpHeight - (dpScreenWidth + 110);
		int dpLyricHeight;
		
		//根据屏幕高度调整歌词高度
		if (dpBottomHeight < 110) {
			dpLyricHeight = 70;
			dpBottomHeight = dpHeight - (dpScreenWidth + 70);
		} else {
			dpLyricHeight = 110;
		}
		updateViewHeightAndMargin(container.findViewById(R.id.record_layout_1), dpLyricHeight, 0);
		
		// Example for 360dp wide and 572dp usable height: 142 > 110, so the background gets top
		// margin 70 and both bottom bars get height 142 at top margin 430.
		if (dpBottomHeight > 110) {
			updateViewHeightAndMargin(container.findViewById(R.id.record_bg_face), dpScreenWidth, dpLyricHeight);
			int bottomTopMargin = dpLyricHeight + dpScreenWidth;
			updateViewHeightAndMargin(container.findViewById(R.id.record_start_bottom), dpBottomHeight, bottomTopMargin);
			updateViewHeightAndMargin(container.findViewById(R.id.record_ing_bottom), dpBottomHeight, bottomTopMargin);
		} else {
			// 高度不够时，歌词覆盖在背景之上
			container.findViewById(R.id.record_layout_1).setBackgroundResource(R.drawable.player_header_bg);
			mScoreView.setBackground(R.drawable.app_bg_small_translucent);
			updateViewHeightAndMargin(container.findViewById(R.id.recordmusic_lyricsview_lyric), -1, dpLyricHeight);
			updateViewHeightAndMargin(container.findViewById(R.id.seekbar_layout), -1, dpLyricHeight + 5);
			updateViewHeightAndMargin(container.findViewById(R.id.record_bg_face), dpScreenWidth, 0);
			// The lyrics now overlap the background, so only the square is subtracted. Example for
			// 400dp wide: 572 - 400 = 172, so both bottom bars start at 400.
			dpBottomHeight = dpHeight - dpScreenWidth;
			if (dpBottomHeight > 110) {
				updateViewHeightAndMargin(container.findViewById(R.id.record_start_bottom), dpBottomHeight, dpScreenWidth);
				updateViewHeightAndMargin(container.findViewById(R.id.record_ing_bottom), dpBottomHeight, dpScreenWidth);
			} else {
				// 底栏固定110，盖住背景底部
				int bottomTopMargin = dpHeight - 110;
				updateViewHeightAndMargin(container.findViewById(R.id.record_start_bottom), 110, bottomTopMargin);
				updateViewHeightAndMargin(container.findViewById(R.id.record_ing_bottom), 110, bottomTopMargin);
				int overlapHeight = dpScreenWidth - bottomTopMargin;
				updateViewHeightAndMargin(container.findViewById(R.id.ll_video_setting), -1, -1, overlapHeight);
				updateViewHeightAndMargin(container.findViewById(R.id.recordmusic_lyricsview_lyric), -1, -1, overlapHeight);
				dpBottomHeight = 110;
			}
		}
		
		ULog.d("RecordMusicFragment", "dpWidth: " + dpScreenWidth + "; dpHeight: " + dpHeight + "; bottomHeight: " + dpBottomHeight + "; animationHeight: " + dpAnimationHeight);
		// The animation sits above the bottom area, raised by half of any bottom height beyond
		// 110. Example: 572 - 230 - (142 - 110) / 2 = 326.
		updateViewHeightAndMargin(mDownloadAnimation, dpAnimationHeight, dpHeight - dpAnimationHeight - (dpBottomHeight - 110) / 2 , -1);
	}
	
	
	/**
	 * Shorthand for the four-argument form with the bottom margin left unchanged.
	 */
	private void updateViewHeightAndMargin(View view, int height, int topMargin) {
		updateViewHeightAndMargin(view, height, topMargin, -1);
	}
	
	/**
	 * Sizes are in dp and converted to px here. A negative argument leaves that field unchanged,
	 * which is why callers pass -1. The view's layout params must be RelativeLayout.LayoutParams,
	 * or the cast throws ClassCastException.
	 */
	private void updateViewHeightAndMargin(View view, int height, int topMargin, int bottomMargin) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		if (height >= 0) {
			params.height = UIUtil.getInstance().dp2px(height);
		}
		if (topMargin >= 0) {
			params.topMargin = UIUtil.getInstance().dp2px(topMargin);
		}
		if (bottomMargin >= 0) {
			params.bottomMargin = UIUtil.getInstance().dp2px(bottomMargin);
		}
		view.setLayoutParams(params);
	}
	
	/**
	 * Only children 0 and 2 of the button's parent are changed. Child 0 is highlighted for voice
	 * and child 2 for video. The other child drops to half alpha and is deselected.
	 */
	private void updateVoiceOrVideoStatus(boolean isVoice) {
		if (isVoice) {
			((ViewGroup)record_btn_voice_video.getParent()).getChildAt(0).setAlpha(1.0f);
			((ViewGroup)record_btn_voice_video.getParent()).getChildAt(2).setAlpha(0.5f);
			((ViewGroup)record_btn_voice_video.getParent()).getChildAt(0).setSelected(true);
			((ViewGroup)record_btn_voice_video.getParent()).getChildAt(2).setSelected(false);
		} else {
			((ViewGroup)record_btn_voice_video.getParent()).getChildAt(0).setAlpha(0.5f);
			((ViewGroup)record_btn_voice_video.getParent()).getChildAt(2).setAlpha(1.0f);
			((ViewGroup)record_btn_voice_video.getParent()).getChildAt(0).setSelected(false);
			((ViewGroup)record_btn_voice_video.getParent()).getChildAt(2).setSelected(true);
		}
	}

	// 初始化歌曲录制状态-唱歌界面
	 private void initReadyUi(View container) {
	        // All three buttons are cleared first so that only the matching case selects them. An
	        // unlisted status leaves them all unselected.
	        record_btn_hechang.setSelected(false);
	        record_btn_duchang.setSelected(false);
	        record_btn_voice_video.setSelected(false);
	        
	        ULog.out("initReadyUi.mRecordSongStatus:"+mRecordSongStatus.name());
	        switch (mRecordSongStatus) {
	            // 音频伴奏-视频邀请
	            case AudioOne_VideoInvite :
	            	container.findViewById(R.id.record_start_top).setVisibility(View.GONE);
	                if(!isAddVideo) container.findViewById(R.id.record_start_video_type).setVisibility(View.VISIBLE);
	                container.findViewById(R.id.record_start_record_type).setVisibility(View.INVISIBLE);
	                container.findViewById(R.id.tip_layout).setVisibility(View.GONE);
	                record_btn_hechang.setSelected(true);
	                record_btn_voice_video.setSelected(false);
	                updateVoiceOrVideoStatus(false);
	                
	                break;
	            // 音频伴奏-视频独唱
	            case AudioOne_VideoOne:
	                record_btn_duchang.setSelected(true);
	                record_btn_voice_video.setSelected(false);
	                updateVoiceOrVideoStatus(false);
	                container.findViewById(R.id.record_start_record_type).setVisibility(View.VISIBLE);
	                container.findViewById(R.id.record_start_top).setVisibility(View.VISIBLE);
	                
	                break;
	            // 视频邀请 - 视频合唱
	            case VideoInvite_VideoHe :
	                // 初始化视频合唱UI
	                initVideoHechangUi(container);
	                if (VideoUtils.isUseNewFaceU()) {
	                	initMixVideoTypeView();
	                }
	                
	                break;
	            // 音频邀请 - 音频合唱
	            case AudioInvite_AudioHe :
	            	container.findViewById(R.id.record_start_top).setVisibility(View.GONE);
	                container.findViewById(R.id.record_start_record_type).setVisibility(View.INVISIBLE);
	                record_btn_hechang.setSelected(true);
	                record_btn_voice_video.setSelected(true);
	                updateVoiceOrVideoStatus(true);
	                
	                break;
	            // 音频伴奏 - 音频邀请
	            case AudioOne_AudioInvite :
	                if(!isAddVideo) record_btn_hechang.setSelected(true);
	                record_btn_voice_video.setSelected(true);
	                updateVoiceOrVideoStatus(true);
	                container.findViewById(R.id.record_start_record_type).setVisibility(View.VISIBLE);
	                container.findViewById(R.id.record_start_top).setVisibility(View.GONE);
	                
	                break;
	            // 音频伴奏-音频独唱
	            case AudioOne_AudioOne:
	                // 默认音频一个人唱
	                record_btn_voice_video.setSelected(true);
	                record_btn_duchang.setSelected(true);
	                updateVoiceOrVideoStatus(true);
	                container.findViewById(R.id.record_start_record_type).setVisibility(View.VISIBLE);
	                container.findViewById(R.id.record_start_top).setVisibility(View.VISIBLE);
	                
	                break;
	            default:
	                break;
	        }
	        // 本地伴奏，添加本地视频的时候，隐藏演唱类型变更。
	        if (isAddVideo) {
	        	container.findViewById(R.id.record_btn_jiege).setVisibility(View.GONE);
	        	container.findViewById(R.id.record_start_top).setVisibility(View.GONE);
	        	container.findViewById(R.id.record_start_record_type).setVisibility(View.INVISIBLE);
	        	container.findViewById(R.id.record_btn_tonging).setVisibility(View.GONE);
	        	container.findViewById(R.id.record_btn_finish).setVisibility(View.GONE);
	        	mSong.isLocal = true;
	            lyricContent = mSong.lyricContent;
	            startTime = mSong.cut_start_time;
	            endTime = mSong.cut_end_time;
	            startLine = mSong.startLine;
	            endLine = mSong.endLine;
	        }

	        ULog.d("RecordMusicFragment",
	                "mRecordSongStatus =" + mRecordSongStatus.toString());
	    }

	private void initVideoHechangUi(View container) {
		container.findViewById(R.id.record_start_top).setVisibility(View.GONE);
		container.findViewById(R.id.record_start_video_type).setVisibility(View.VISIBLE);
		// The line above already shows this view, so isAddVideo has no effect here.
		if (!isAddVideo) container.findViewById(R.id.record_start_video_type).setVisibility(View.VISIBLE);
		container.findViewById(R.id.record_start_record_type).setVisibility(View.INVISIBLE);
		container.findViewById(R.id.tip_layout).setVisibility(View.GONE);

		record_btn_heping = container.findViewById(R.id.record_btn_heping);
		record_btn_duping = container.findViewById(R.id.record_btn_duping);

		// The heping button starts selected.
		record_btn_heping.setSelected(true);

		record_btn_heping.setOnClickListener(this);
		record_btn_duping.setOnClickListener(this);
	}

	private void initRecordingView(ViewGroup container) {
		record_start_video_type.setVisibility(View.GONE);
		container.findViewById(R.id.record_start_new_video_type_layout).setVisibility(View.INVISIBLE);
		showOrHideSwapButton(false);
		container.findViewById(R.id.record_start_top).setVisibility(View.GONE);
		container.findViewById(R.id.record_start_bottom).setVisibility(View.GONE);
		container.findViewById(R.id.tip_layout).setVisibility(View.GONE);
		container.findViewById(R.id.record_ing_bottom).setVisibility(View.VISIBLE);	
		
		container.findViewById(R.id.record_btn_tonging).setOnClickListener(this);
		container.findViewById(R.id.record_btn_stop).setOnClickListener(this);
		container.findViewById(R.id.record_btn_rerecord).setOnClickListener(this);
		container.findViewById(R.id.record_btn_finish).setOnClickListener(this);
		container.findViewById(R.id.record_btn_jiege).setOnClickListener(this);

		mTimerText = (TextView) container.findViewById(R.id.record_time);

		// mLyricView is created here and can still be null, so later uses guard against it.
		initLyricView();
		if (mLyricView != null) {
			((View) mLyricView).setVisibility(View.VISIBLE);
		}

		// 字体适配：屏幕宽高比小于16:9时调整歌词字号
		if (scale < (16.0f / 9.0f) && scale > 0) {
			if (mLyricView instanceof KalaOKLyricView) {
				((KalaOKLyricView) mLyricView).changeLyricTextSize(UIUtil.getInstance().getTextSizeAjustDensity(22.0f));
			}
		}

		mLyricNetView = container
				.findViewById(R.id.lyric_for_net_layout);
		mLyricNetTextView = (TextView) container
				.findViewById(R.id.lyric_net_textview);
		mLyricNetView.setVisibility(View.GONE);
		mShowNetLyricButton = (TextView) container
				.findViewById(R.id.show_net_lyric);
		mShowNetLyricButton.getPaint().setFlags(
				Paint.UNDERLINE_TEXT_FLAG);

		// The song studio must exist before the popup window below, which takes mSongStudio as it
		// is at construction.
		initSongStudio();
		
		tongingPopupWindow = new TongingPopupWindow(getActivity(), mSongStudio, (View) mLyricView);
		// Invite or chorus songs go through the singer icon path. All others load lyric data
		// directly.
		if (mSong.is_invite || mSong.is_hechang) {
			initSingerIconUrl();
		} else {
			initLyricData();
		}

		// Audio recording starts at once. Video recording goes through the timer.
		if (mRecordSongStatus.isVideo() == false) {
			callreRecord();
		} else {
			timerBeginRecord(false, 3);
		}
		// 保存最后一次的录制类型
		if (mRecordSongStatus.isHechang() == false) {
			PreferencesUtils.savePrefBoolean(getActivity(), "record_last_media",
					mRecordSongStatus.isVideo());
		}

		// This comes after the setup above so the hidden controls stay hidden. It also repeats the
		// local-song field copy from initReadyUi.
		if (isAddVideo) {
			container.findViewById(R.id.record_btn_jiege).setVisibility(View.GONE);
			container.findViewById(R.id.record_start_top).setVisibility(View.GONE);
			container.findViewById(R.id.record_start_record_type).setVisibility(View.INVISIBLE);
			container.findViewById(R.id.record_btn_tonging).setVisibility(View.GONE);
			container.findViewById(R.id.record_btn_finish).setVisibility(View.GONE);
			
			mSong.isLocal = true;
			lyricContent = mSong.lyricContent;
			startTime = mSong.cut_start_time;
			endTime = mSong.cut_end_time;
			startLine = mSong.startLine;
			endLine = mSong.endLine;
		}
		
		if (mMixVideoTouchView != null) {
			mMixVideoTouchView.enableShowFrames(false);
		}
	}
}
