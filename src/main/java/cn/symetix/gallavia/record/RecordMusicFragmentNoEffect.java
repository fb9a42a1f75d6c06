/*
 * Runs a karaoke recording screen. It first picks a recording mode (audio or video; solo, invite
 * or chorus) from the song and saved preferences, then fetches the accompaniment, lyrics and an
 * eigen file. A countdown then starts a song studio, and a 50 ms main-thread tick moves the lyrics
 * and the timer. In video modes, camera frames pass through beauty, crop and colour-filter stages
 * to the screen and to a YUV output that pushes each frame into the studio. In video chorus mode a
 * split filter blends in the partner's downloaded video, and a queue of split animators, driven by
 * a background voice-detection task, moves the divider. A lyric-cropping panel turns two draggable
 * bars into start and end lines, and setSlice turns those into a time slice. Finishing stops the
 * studio, saves its buffer on the studio callback and posts RECORD_FINISH, which pushes the
 * editing fragment that matches the studio type.
 */
package cn.symetix.gallavia.record;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.aichangkey.ACDec;
import cn.symetix.gallavia.filter.FeiDaiFilter;
import cn.symetix.gallavia.filter.FilterUtil;
import cn.symetix.gallavia.filter.LocalVideoInput;
import cn.symetix.gallavia.filter.SplitFilter;
import cn.symetix.gallavia.filter.TianMeiFilter;
import cn.symetix.gallavia.filter.WeiMeiFilter;
import cn.symetix.gallavia.filter.YueGuangFilter;
import cn.symetix.gallavia.imageprocessing.acface.ACFaceResourceHelper;
import cn.symetix.gallavia.imageprocessing.acface.ACFaceShapeFilter;
import cn.symetix.gallavia.imageprocessing.filter.BeautifulFilter;
import cn.symetix.gallavia.record.changeface.ChangeFaceCacheSelect;
import cn.symetix.gallavia.record.changeface.ChangeFacePageStar;
import cn.symetix.gallavia.record.changeface.StarAssortmentFragment;
import cn.symetix.gallavia.room.MyCameraPreviewInput;
import cn.symetix.gallavia.utils.CameraUtil;
import cn.symetix.gallavia.utils.FileUtils;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.utils.ReportUtil;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;
import cn.symetix.gallavia.utils.VideoUtils;
import cn.symetix.gallavia.utils.ZipUtils;
import cn.symetix.gallavia.widget.NoPreloadViewPager;
import cn.symetix.gallavia.widget.SpringProgressView;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.http.OnKHttpRequestListener;
import com.garretra.kshare.lyric.LyricController;
import com.garretra.kshare.lyric.LyricHelper;
import com.garretra.kshare.lyric.LyricManager;
import com.garretra.kshare.lyric.LyricRender;
import com.garretra.kshare.requestobjs.ChangeFaceList.Content.Result.Face.Zip;
import com.garretra.kshare.requestobjs.ChangeFaceList;
import com.garretra.kshare.requestobjs.Channel;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.KalaOKLyricView;
import com.garretra.kshare.widget.LyricView;
import com.garretra.kshare.widget.MMAlert;
import com.garretra.kshare.widget.TongingPopupWindow;
import com.garretra.songstudio.AudioEigen;
import com.garretra.songstudio.AudioNodeMic;
import com.garretra.songstudio.BaseSongStudio;
import com.garretra.songstudio.LocalVideoSongStudio;
import com.garretra.songstudio.SongStudio;
import com.garretra.songstudio.StreamDescription;
import com.nineoldandroids.animation.ObjectAnimator;
import com.umeng.analytics.MobclickAgent;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

import project.android.imageprocessing.FastImageProcessingPipeline;
import project.android.imageprocessing.FastImageProcessingView;
import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.filter.processing.CropFilter;
import project.android.imageprocessing.filter.processing.FlipFilter;
import project.android.imageprocessing.input.GLTextureOutputRenderer;
import project.android.imageprocessing.output.ScreenEndpoint;
import project.android.imageprocessing.output.YUVOutput;

@SuppressLint({"ValidFragment", "NewApi"})
public class RecordMusicFragmentNoEffect extends Fragment implements View.OnClickListener,
		KalaOKLyricView.SeekToCallback, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener {
	
	// Public message codes handled by mHandler, so they can also be sent through
	// handleMessage(int). 4002 closes the audio-effect popup; 4003 shows the next recording tip
	// and reschedules itself.
	public static final int DISMESS_AUDIO_PROCESS = 4002;
	public static final int UPDATE_TIP_TEXT = 4003;
	/* 录音开始时间 */
	public long startTime;
	/* 录音结束时间 */
	public long endTime;
	// Denominator of the on-screen timer, in ms. It starts at 0, so updateSchedule keeps asking
	// the studio for its duration while the value is under 1000. With a slice it is replaced by
	// endTime minus startTime.
	private long totalTime = 0;

	// When true, initSongStatus restores the slice and lyric from the song and forces
	// AudioOne_VideoOne, and setSlice returns at once because the slice was already fixed.
	public boolean isAddVideo; // 是否是后期添加视频
	// Same length, in ms, as the literal duration given to every split animator in
	// createSplitAnimator.
	private static final int SPLIT_DURATION = 700;
	// Used only by initTotalTime to read the accompaniment length; released and nulled in its
	// prepared callback.
	private MediaPlayer mediaPlayer;
	// Read only by the two constructors when they build a placeholder song; nothing in this class
	// assigns it.
	private String songUrl = null;
	// The song being recorded. Several paths write to it directly (fileURL, is_hechang, isUseFace,
	// lyricContent). onDestroy cancels it and sets it to null.
	private Song mSong = null;

	/* 是否重录 */
	public boolean isReRecord = false;

	// Set to false by the studio constructor when the original song is a chorus or an invite;
	// initRecordStatus then hides the crop button.
	public boolean isShowJieGe = true;
	// Set in onDestroyView and cleared in onCreateView. The mic and camera exception callbacks and
	// the zip-check thread test it, so they do nothing after the view is torn down.
	public boolean isFinish = false;
	// Background looper that runs mUpdateAnimatorTask. It is created by startBackHander in
	// onCreateView and quit in onDestroyView; onResume and onPause post to and remove from its
	// handler, so they rely on that order.
	private HandlerThread	mBackHanderThread	= null;
	private Handler			mBackHander			= null;
	
	// Created with no looper argument, so it binds to the thread that constructs the fragment.
	// Studio callbacks reach the UI through this handler.
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case STATUS_UPDATE_LYRC: { // 歌词更新
				updateSchedule();
			}
				break;
			case RECORD_FINISH: {

				try{
					// RECORD_FINISH is posted from saveRecord, which can run after the user has
					// left; with no live activity the push below cannot be done, so the message is
					// dropped.
					if (getActivity() == null || getActivity().isFinishing()) {
						return;
					}

					if (dialog != null ) {
						if (dialog.isShowing()) {
							dialog.cancel();
						}
					}
	
					// Removes the finish listener so that a later stop of this studio does not
					// call saveRecord again.
					mSongStudio.setOnFinishListener(null);
					mSongStudio.song = mSong;
					// The slice and mode fields below are written to a clone of the song. If
					// cloning fails, the original song object is stamped instead.
					try {
						mSongStudio.mixedSong = (Song) mSong.clone();
					} catch (CloneNotSupportedException e) {
						mSongStudio.mixedSong = mSong;
					}
					mSongStudio.mixedSong = changeSongStatus(mSongStudio.mixedSong);
					ULog.d("RecordMusicFragment","mSongStudioSong: " + mSongStudio.mixedSong + "; isinvite: " + mSongStudio.mixedSong);
					mSongStudio.mixedSong.cut_start_time = startTime;
					mSongStudio.mixedSong.cut_end_time = endTime;
					mSongStudio.mixedSong.startLine = startLine;
					mSongStudio.mixedSong.endLine = endLine;
					mSongStudio.mixedSong.lyricContent = lyricContent;
					// The next screen follows the studio type that initSongStudio chose:
					// SongStudio for audio modes and LocalVideoSongStudio for video modes. Any
					// other type pushes nothing.
					if (mSongStudio != null
							&& mSongStudio instanceof SongStudio) {
						RecordMakeFragment fra = new RecordMakeFragment(
								(SongStudio) mSongStudio);
	
						KShareUtil.push(getActivity(), fra, R.id.hot_frag);
					} else if (mSongStudio instanceof LocalVideoSongStudio) {
						RecordVideoMakeFragment fra = new RecordVideoMakeFragment(
								(LocalVideoSongStudio) mSongStudio);
						fra.isAddVideo = isAddVideo;
						KShareUtil.push(getActivity(), fra, R.id.hot_frag);
					}

				}catch (Exception e)
				{
					ULog.d("RecordMusicFragment", "record finish failed: " + e);
					e.printStackTrace();

				}

			}
				break;
			case STATUS_ERROR_NOT_ALLOW: // 录制权限异常
				showException(getActivity(),
						R.string.record_not_allow_alert_info);
				break;
			case STATUS_ERROR_USED: // 录音被占用
				showException(getActivity(),
						R.string.record_exception_exit_alert_info);
				break;
			case STATUS_ERROR_MIC_INIT: // 初始化录音失败
				showException(getActivity(),
						R.string.record_exception_error_init);
				break;
			case STATUS_ERROR_VIDEO_NOT_ALLOW: // 摄像头权限异常
				CameraUtil.showException(getActivity(),
						R.string.record_camera_not_allow_alert_info, true);
				break;
			case DISMESS_AUDIO_PROCESS: {
				if (tongingPopupWindow != null) {
					tongingPopupWindow.dismissAudioProcess();
				}
			}
				break;
			case UPDATE_TIP_TEXT: { // 更新歌名
				updateSwitcherText();
			}
				break;
			case UPDATE_CHANGE_FACE_UI: { // changeface
				if (changeFaceList != null) {
					updaDataChangeFace(changeFaceList.content.result);
				} else if (mChangefaceCache != null) {
					updaDataChangeFace(mChangefaceCache.content.result);
				}
			}
				break;
			default:
				break;
			}
		}
	};
	// Time in ms that a new singer status must persist before updateAnimator acts on it.
	private int UPDATA_DELAY = 300;
    // Its value 1001 is the literal that onDestroyView removes from mHandler.
    private static final int CHANGE_FACE_CUE_GONE = 0x3e9;//1001

	// False between onPause and onResume. While false, give-up broadcasts are ignored and a
	// finished countdown does not start or resume recording.
	protected boolean isVisible = true;
	private boolean bigEye = false;
	private boolean isfristRerecording = true;

	// When true, tapping the still-selected download button calls startDownloadSong again instead
	// of doing nothing.
	boolean isDownloadFail = false;
    // Colour filter currently wired after the crop stage; null means crop feeds the outputs (or
    // the split filter) directly. saveRecordFilter stores its index under "filter_id".
    private FilterUtil.FilterClass lastfilter;
	private static final long DELAY_TIME = 50;
	private static final int END_EQ = 100;
    private static final long ANI_DELAY_TIME = 100;

	// Private codes for mHandler. Codes 5002–5005 come from recordingException and from the camera
	// exception callback, and each maps to one alert text.
	private final int STATUS_UPDATE_LYRC = 3006;
	private final int RECORD_FINISH = 3008;
	private final int STATUS_ERROR_NOT_ALLOW = 5002;
	private final int STATUS_ERROR_USED = 5003;
	private final int STATUS_ERROR_MIC_INIT = 5004;
	private final int	STATUS_ERROR_VIDEO_NOT_ALLOW		= 5005;

	private static final int DEFAULT_DELAY = 500;
	// Ratio last applied to the split filter, updated on every animator frame. New animations
	// start from it so the divider never jumps; 0.5 is an even split.
	private float mCurrentSplit = 0.5f;
	private float mEndSplit = 0.25f;
	private boolean isCycle = true;
    protected int pro;

	/* 歌词内容 */
	protected String lyricContent;
    // Scroll view that holds the lyric rows of the crop panel; the repeating drag steps scroll it
    // 10 px at a time.
    private ScrollView sc;
	// Horizontal strip of change-face category buttons; onPageSelected scrolls it so the selected
	// button stays visible.
	private HorizontalScrollView mHorizontalScrollView;
    // Named codes for the drag steps; mHandler_Intercept and the touch listeners use the same
    // values 1 to 6 as literals.
    private static final int TOP_ScrollView_DOWN = 4;
    private static final int TOP_ScrollView_DOWN_2 = 6;
    private static final int TOP_ScrollView_UP = 5;
    private static final int BOTTOM_ScrollView_DOWN = 1;
    private static final int BOTTOM_ScrollView_UP = 2;
    private static final int BOTTOM_ScrollView_UP_2 = 3;
	// Width of the category strip, read again each time a page is selected.
	private int scrollViewWidth = 0;
	// While true, the matching repeating message in mHandler_Intercept keeps reposting itself.
	// ACTION_UP and ACTION_CANCEL clear both flags and remove pending messages.
	private boolean isUp = false;
	private boolean isDown = false;
    // Evaluated once when the class loads; every YUV frame pushed to the studio is labelled with
    // this size.
	// Read once when the class is initialised. A later change in VideoUtils is not seen here.
	// Input and output sizes come from the same two getters.
	public static final int IN_VIDEO_WIDTH = VideoUtils.getLocalVideoWidth();
	public static final int IN_VIDEO_HEIGHT = VideoUtils.getLocalVideoHeight();

	public static final int OUT_VIDEO_WIDTH = VideoUtils.getLocalVideoWidth();
	public static final int OUT_VIDEO_HEIGHT = VideoUtils.getLocalVideoHeight();
	// Posted by the background zip-check thread once each zip's status has been set, so the pager
	// is rebuilt on the main thread.
	public static final int UPDATE_CHANGE_FACE_UI = 6000;
	private TextView mTimerText = null;
	private LinearLayout ll_change_face_buttons;

	// Beauty stage between camera and crop. It is null when the level is 0, and addTarget then
	// wires the camera straight into the crop filter.
	private BeautifulFilter mBeautiful = null;
	// Starts at 0; changeBeautiful rebuilds the chain only when the requested level differs from
	// this value.
	private int mLastBeautiful = 0;
	ACFaceResourceHelper mFaceResourceHelper = new ACFaceResourceHelper();
	// Debounce state for changeFilter: a change is accepted only when more than 100 ms have passed
	// since the last accepted one and no change is in progress.
	private long changeTime = 0;
	private boolean isChanging = false;
	private boolean isFirstChangeIcon = true;
	// Id of the face pack most recently chosen. FaceChange skips unpacking when the same id is
	// picked again, and ChangeFaceTask acts only while its id still matches.
	private String mLastFaceId = null;
	private boolean mUseFaceShape = true;
    // Cheek and jaw hold 0–100 seek-bar values; the three level fields hold the selected button
    // index (6 is the advanced button). All five are persisted under "key_" preferences.
    private int	jawNum = 0;
    private int	cheekNum = 0;
    private int shoulianNum = 0; // Button Shoulian
    private int dayanNum = 0;	// Button Dayan
    private int newfuNum = 0;	// Button Nenfu 

	// Horizontal scroll position tracked by onPageSelected; each adjustment adds the scroll
	// distance so the next comparison uses the new position.
	private int offset = 0;

	// Counts calls to showException. Only the first call shows an alert.
	private int showNum = 0;
	
	// Set when a star is picked from the star list, so the next onPageSelected skips its
	// auto-scroll once and clears the flag.
	public boolean isSearchBreak = false;
    // Number of failed lyric downloads. Below 3, each failure retries; the third failure shows an
    // error and falls back to the plain network lyric.
    private int error_num = 0;
	// Song length in ms, from MediaPlayer or from the studio. setSlice uses it as the end when the
	// cropped range reaches the last lyric line.
	long duration = 0;

	// True while a countdown runs; onClick ignores every tap until it ends.
	private boolean countDowning = false;
    // Null until initVideo runs. initVideo does its pipeline setup only when this is null, and
    // setNullVideo nulls it so that the next switch to video rebuilds everything.
    private ArrayList<FilterUtil.FilterClass> filterList;
    private ImageView countDownView;

    /***个人美容**/
	private View buttom_btn_dayan;//大眼
	private View buttom_btn_shoulian ;//瘦脸
	// 软件美颜
	private View buttom_btn_nenfu;//嫩肤
	private View buttom_btn_filter;//滤镜

	// Banner used both for the headset warning and for the short face-pack notice; mRunnable hides
	// it.
	private TextView headsetNoticeView;
	/**
	 * 耳机状态广播接受者
	 */
	private HeadsetPlugReceiver headsetPlugReceiver;

	// Reads the "state" extra of the platform headset-plug broadcast. State 0 shows the no-headset
	// warning for 7 s and clears isHeadPhone; state 1 sets it. beginRecord passes the flag to the
	// studio.
	private class HeadsetPlugReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("state")) {
                if (intent.getIntExtra("state", 0) == 0) {
                    showHeadsetTip(getResources().getString(R.string.no_headset_notice), 7 * 1000L);
                    isHeadPhone = false;
                } else if (intent.getIntExtra("state", 0) == 1) {
                    isHeadPhone = true;
                }
            }
        }
	}
	
	// Whether a headset is plugged in, as last reported by the broadcast. initSongStudio and
	// beginRecord send it to the studio as the "headphone" value.
	private boolean isHeadPhone = false;
	private boolean isFirstCheckHeadPhone = true;
	// Drag-scroll steps. Each case reposts itself every 200 ms while isDown or isUp holds and
	// moves by 10 px, about 50 px per second. 1 and 2 move the bottom handle, 4 and 5 the top, 3
	// and 6 both. The handles stay at least minHeight apart and inside ll_main.
	// 按住拖动时持续滚动并移动上下选择框（1/4/6 向下，2/3/5 向上）
	// While a direction is held, repeats every 200 ms: scrolls and moves the top/bottom bars
	Handler mHandler_Intercept = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case 1:
				if (isDown) {
					mHandler_Intercept.sendEmptyMessageDelayed(1, 200);
					// The bottom bar moves only while its lower edge stays more than 10 px inside
					// the row list. Scrolling stops with it.
					if (rl_bottom.getY() + 10 < ll_main
							.getMeasuredHeight() - rl_bottom.getHeight()) {
						sc.smoothScrollBy(0, 10);
						rl_bottom.setY(rl_bottom.getY() + 10);

						setItemTextColor((int) rl_top.getY(),
								(int) rl_bottom.getY());
					}

				}

				break;
			case 2:
				if (isUp) {
					mHandler_Intercept.sendEmptyMessageDelayed(2, 200);

					// Scrolling continues while the bottom bar is below minHeight. The bar itself
					// moves only while the gap to the top bar exceeds minHeight. For example, with
					// minHeight 120, top at 60 and bottom at 190, the bottom goes to 180, and on
					// the next tick the 120 gap stops it.
					if (rl_bottom.getY() > minHeight) {

						sc.smoothScrollBy(0, -10);

						if ((rl_bottom.getY() - rl_top.getY()) > minHeight) {
							rl_bottom.setY(rl_bottom.getY() - 10);

							setItemTextColor((int) rl_top.getY(),
									(int) rl_bottom.getY());
						}

					}

				}

				break;
			case 3:
				if (isUp) {
					mHandler_Intercept.sendEmptyMessageDelayed(3, 200);

					sc.smoothScrollBy(0, -10);

					// Both bars move up by the same 10 px so the selected span keeps its size; the
					// scroll view scrolls even when the bars do not move.
					if (rl_bottom.getY() > minHeight) {
						if ((rl_bottom.getY() - rl_top.getY()) >= minHeight) {
							rl_top.setY(rl_top.getY() - 10);
							rl_bottom.setY(rl_bottom.getY() - 10);

							setItemTextColor((int) rl_top.getY(),
									(int) rl_bottom.getY());
						}
					}

				}

				break;
			case 4:
				if (isDown) {
					mHandler_Intercept.sendEmptyMessageDelayed(4, 200);

					// The top bar moves down only while it stays more than minHeight above the
					// bottom bar and minHeight from the end of the list.
					if (rl_top.getY() + minHeight + 10 <= ll_main
							.getMeasuredHeight()) {
						sc.smoothScrollBy(0, 10);
						if (rl_bottom.getY() - rl_top.getY() > minHeight) {

							rl_top.setY(rl_top.getY() + 10);

							setItemTextColor((int) rl_top.getY(),
									(int) rl_bottom.getY());
						}

					}

				}

				break;
			case 5:
				if (isUp) {
					mHandler_Intercept.sendEmptyMessageDelayed(5, 200);

					sc.smoothScrollBy(0, -10);

					// The top bar stops once it is within 10 px of the top of the list.
					if (rl_top.getY() > 10) {
						rl_top.setY(rl_top.getY() - 10);
						setItemTextColor((int) rl_top.getY(),
								(int) rl_bottom.getY());
					}

				}

				break;
			case 6:
				if (isDown) {

					mHandler_Intercept.sendEmptyMessageDelayed(6, 200);

					sc.smoothScrollBy(0, 10);

					// Both bars move down together while the bottom bar's lower edge is still
					// inside the list, so the span is carried along without shrinking.
					if (rl_top.getY() + minHeight + 10 < ll_main
							.getMeasuredHeight()) {
						if (rl_bottom.getY() + rl_bottom.getHeight() < ll_main
								.getMeasuredHeight()) {
							rl_bottom.setY(rl_bottom.getY() + 10);
							rl_top.setY(rl_top.getY() + 10);

							setItemTextColor((int) rl_top.getY(),
									(int) rl_bottom.getY());
						}
					}

				}

				break;
			default:
				break;
			}
		};
	};
	// Listens for three action strings registered in registerGiveUpReceive. "show" pauses
	// recording, "cannel" resumes it unless the crop panel is open, and "ok" stops the studio.
	// Nothing happens while the fragment is not visible.
	private class RecorderGiveUpReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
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

    // Null means not registered, which makes registerGiveUpReceive and unregisterGiveUpReceive
    // safe to call repeatedly from onResume and onPause.
    private RecorderGiveUpReceiver mGiveUpReceiver = null;
       /** Wraps a split-screen ValueAnimator together with its start state. */
       @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static class SplitValueAnimator{
           /**
            * mDelay is how long PollAndPlayAnimator waits, after first taking up this step, before
            * starting it; a mBeginTime of 0 means that wait has not begun.
            */
           private int mDelay = 500;
           private long mBeginTime = 0;
           private float mBegin = 0;
           private float mEnd = 0;
           /**
            * PollAndPlayAnimator uses isBegin together with isRunning to tell a finished step from
            * one still waiting, and isCancel to drop a cancelled step at once.
            */
           private boolean isBegin = false;
           private boolean isCancel = false;
           private ValueAnimator mAnimator = null;

        private SplitValueAnimator() {
            mAnimator = null;
            mDelay = 500;
            isBegin = false;
            isCancel = false;
            mBeginTime = 0;
            mBegin = 0;
            mEnd = 0;
        }
           
           public boolean isRunning(){
               return mAnimator != null ? mAnimator.isRunning() : false;
           }

        /**
         * isBegin is set only when there is an animator to start, so an empty step never reads as
         * started.
         */
        @SuppressLint("NewApi")
        public void start() {
            if (mAnimator != null) {
                mAnimator.start();
                isBegin = true;
            }
        }
           
           /**
            * Marks the step cancelled even when it has no animator, so the poller always moves
            * past it.
            */
           public void cancel(){
               if(mAnimator != null){
                   mAnimator.cancel();
               }
               isCancel = true;
           }
       }
       // Crop stage that keeps the middle three quarters of the frame width (0.125 to 0.875) and
       // all of its height; initVideo rotates it to match the camera's display orientation.
       private CropFilter cFilter;
	// Split step currently waiting or playing. It is null when the queue was empty on the last
	// poll.
	private SplitValueAnimator mCurrentAnimator = null;
	// Last singer status that updateAnimator accepted; 0 before any is accepted.
	private int mLastAnimatorStatus = 0;

       // The queue is thread-safe and non-blocking, so animators can be added on one thread and
       // taken on another. poll returns null when it is empty.
	// Polled on the main thread by mUpdateTimeTask, while the status ticks run on mBackHander, so
	// a concurrent queue is used.
	private ConcurrentLinkedQueue<SplitValueAnimator> mSplitAnimators = new ConcurrentLinkedQueue<SplitValueAnimator>();
	// 1 after beginDuZhangAnimator and 0 after beginFenPinAnimator. updateAnimator uses it to
	// choose full swings (0 or 1) or thirds.
	private int mSplitStatus = 0;
	// Time a differing status was first seen; -1 means no change is pending.
	private long mNewStatusBegin = -1;

	private boolean canRealTime = true;
       /**分屏的间距**/
	private float SPLIT_GAP = 0.01f;
	
	// GL pipeline that owns the camera input and, in chorus mode, the local video input.
	// cleanTarget removes the camera from it and sets it to null.
	private FastImageProcessingPipeline mPipeline = null;
	// Set once the plain-text network lyric has replaced the synced lyric view.
	private boolean mShowNetLyric = false;

     private LinearLayout ll_main;
	private TextView tv_bottom;
	private TextView tv_top;
	// Replaced by initSongStudio on every start or restart. Its concrete type follows the mode:
	// SongStudio for audio and LocalVideoSongStudio for video.
	public BaseSongStudio				mSongStudio			= null;
	// Built on the first call to initFilterView; while it is non-null, later calls leave the
	// filter list unchanged.
	private LinearLayout scrollview_content_layout;
	// Smallest allowed distance, in pixels, between the top and bottom bars.
	// minHeight is the smallest allowed gap in pixels between the top and bottom selection frames.
	private int minHeight = 120;
     private FragmentManager fragmentManager;

	// 歌词显示控件
	private LyricRender mLyricView;
    
	// While selected, the button means not ready (downloading or failed). updateBtn unselects it,
	// and a tap on the unselected button opens the recording view.
	private TextView downloadButton;
	private static final String TAG = "RecordMusicFragment";
	CountDownTimer mCountDownTimer;
    private TextView mShowNetLyricButton;
    // Created only in video chorus mode, and only once the partner's video file exists on disk.
    private SplitFilter mSplitFilter;
	private TextView mLyricNetTextView;
	
	// Handles the synced-lyric download. On success it decodes the bytes and hands them to
	// LyricManager with the eigen path; on failure it retries up to twice and then falls back.
	private OnKHttpRequestListener mLyricListener = new OnKHttpRequestListener() {

		@Override
		public void requestFinished(KHttpRequest httpRequest) {
			// The request can finish after the user has left the screen, so it stops here when
			// there is no live activity.
			if(getActivity() == null || getActivity().isFinishing()) {
				return;
			}

			byte[] bs = httpRequest.getResponseData();
			// Only the first result is used: if lyricContent is already set (for example from a
			// re-record), the download is ignored.
			if(TextUtils.isEmpty(lyricContent) && mSong != null) {
				ULog.d("ACDec", String.format("downloadlyric: %d, %d, %d", bs[0], bs[1], bs[2]));
				// Encoded songs are decoded with ACDec; all others are read as UTF-8 text.
				if(mSong.isEncode()) {
					lyricContent = ACDec.decodeLyric(bs);
				} else {
					try {
						lyricContent = new String(bs, 0, bs.length, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				
				// The eigen path is null when no eigen carrier exists yet; LyricManager receives
				// it with the lyric text.
				String eigenFile = null;
				if (mEigenFile != null) {
					eigenFile = mEigenFile.eigenFileUrl;
				}
				
				// When the lyric parses, the error text is cleared and the view is bound;
				// otherwise an error message is shown in the lyric view.
				boolean isSuccess = LyricManager.getInstance().setCurrentLyric(lyricContent, eigenFile);
				if(isSuccess) {
					setError("");
					bindLyricRender();
				} else {
					setError("歌词获取失败...");
				}
			}
		}

		@Override
		public void requestFailed(KHttpRequest httpRequest) {
			// Example: the first and second failures set error_num to 1 and 2 and call
			// initLyricData again. The third shows an error, with a separate text for HTTP 404,
			// and requests the plain network lyric instead.
			error_num++;
			if(error_num < 3) {
                ULog.d("RecordMusicFragment", "retry getLyric: " + error_num);
			    initLyricData();
			} else {
                if(httpRequest.getErrno() == 404) {
                    setError("爱唱");
                } else {
                    setError("歌词获取失败...");
                }

                ULog.d("RecordMusicFragment", "getLyricError: " + httpRequest.getErrno());
                if(mSong != null) {
                    getLyricNet(mSong.getNetLyrc());
                }
			}

		}
	};
	
	// 网络歌词请求回调
	private OnKHttpRequestListener mNetLyricListener = new OnKHttpRequestListener() {

		@Override
		public void requestFinished(KHttpRequest httpRequest) {
			// Decodes the plain network lyric as UTF-8 and shows it in the text panel if it is not
			// empty. This listener has no failure handler, so a failed request leaves the screen
			// as it was.
			byte[] bs = httpRequest.getResponseData();
			try {
				String lyricNetContent = new String(bs, 0, bs.length, "UTF-8");
				ULog.i("RecordMusicFragment", lyricNetContent);
				if(!TextUtils.isEmpty(lyricNetContent)) {
					initNetLyric(lyricNetContent);
				}
			} catch (UnsupportedEncodingException e) {
			}
		}
	};
	// Cleared when a local copy of the accompaniment is found, which turns download into a no-op.
	boolean needDownload = true;
    private View record_btn_voice_video;
	// Bar out of 100 that mirrors the download percentage shown on the button.
	private SpringProgressView record_download_progressbar;
	// Highest percentage shown so far. The button changes only when a larger value arrives, so the
	// display never goes backwards; it is reset to 0 when the download finishes.
	int progress = 0;

	// 获取特征值文件
	private Song mEigenFile = null;
	// 变脸接口数据
	private ChangeFaceList changeFaceList;
	// Star list fetched when the star page asks for it; it fills StarAssortmentFragment.
	private ChangeFaceList changeFaceList_star;
	private NoPreloadViewPager change_face_pager;
	private View change_face_parent;
	private ViewGroup container;
	// Progress dialog shown by stopRecord while the recording is saved; RECORD_FINISH cancels it.
	private ProgressLoadingDialog dialog;
	private FlipFilter flipFilter;
	private MyCameraPreviewInput input;
	private ChangeFacePageAdapter mChangeFacePageAdapter;
	private Song mChangeFaceSong;
	// Last face list saved to the "chage_face_chace" file. The pager is built from it at start-up
	// before the network list arrives.
	private ChangeFaceList mChangefaceCache;
	// Recently picked star faces, saved to "chage_face_select_list" and merged into the front of
	// the star page.
	private ChangeFaceCacheSelect mChangefaceCacheSelect;
	private View mFilterBtn;
	// 网络歌词显示控件
	private View mLyricNetView;
	private StarAssortmentFragment mStarAssortmentFragment;
	TextSwitcher mSwitcher;
	private LocalVideoInput mVideoInput;
	private YUVOutput mYUVOutput;

	// 滤镜
	private View record_horizontal_scrollview;
	private ScreenEndpoint screen;
	private TongingPopupWindow tongingPopupWindow;
	/* 录制类型 */
	private RecordSongStatus		mRecordSongStatus	= RecordSongStatus.AudioOne_AudioOne;
	// Screen height divided by width. For a 1280×800 screen this gives 1.6, which is below 16/9,
	// so the start controls are compacted and the video lyric text is shrunk.
	private float scale = 0.000f;
	private View selectedFilterView = null;

	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
	private boolean isMidStop = false; // 是否是录制过程中暂停

	// Loaded by initLyricData only when the eigen file exists; without it mUpdateAnimatorTask
	// computes no statuses.
	private AudioEigen mAudioEigen = null;

	// Runs every 50 ms on the UI handler and always reposts itself, so it keeps ticking until the
	// callbacks are removed. The schedule only advances while recording or paused, but the
	// animator queue is polled on every tick.
	// Reposts itself every 50 ms no matter the studio state, so it keeps running until its
	// callbacks are removed from mHandler. The lyric schedule advances only while recording or
	// paused.
	private Runnable mUpdateTimeTask = new Runnable() {
		@Override
		public void run() {			
			if (mSongStudio != null && (mSongStudio.status == BaseSongStudio.SongStudioStatus.Recording || mSongStudio.status == BaseSongStudio.SongStudioStatus.Paused)) {
				updateSchedule();
			}
			// The repost comes before the animator poll, so each tick is scheduled from the start
			// of the previous one.
			mHandler.postDelayed(this, 50);
			PollAndPlayAnimator();
		}		
	};
	
	// Hold-over counters, in 100 ms ticks. After a voice stops, that side still counts as singing
	// for 20 more ticks, about 2 s, so short pauses do not move the divider.
	private int mEmbracerDelayCount = -1;
	private int mInitiatorDealyCount = -1;
	// status: 0 only the initiator sings, 1 only the embracer, 2 both, 3 neither
	// Runs only for the VideoInvite_VideoHe mode. It reposts itself every 100 ms while that mode
	// holds, even when the studio is not recording, so it stops only when the mode changes or
	// mBackHander is null.
	private Runnable mUpdateAnimatorTask = new Runnable() {
		@Override
		public void run() {
			if (mRecordSongStatus == RecordSongStatus.VideoInvite_VideoHe) {
				if (mSongStudio != null && (mSongStudio.status == BaseSongStudio.SongStudioStatus.Recording || mSongStudio.status == BaseSongStudio.SongStudioStatus.Paused)
						 && mAudioEigen != null) {
					long miliseconds = mSongStudio.getCurrentPlaybackTime();
					ULog.d("RecordMusicFragmentupdateAnimator","eigen getAt: " + mAudioEigen.getAt(miliseconds));
					// 2: both singing, 0: initiator only, 1: me only, 3: neither
					int status = 0;
					
					// isSinging reports the user's microphone. When it is true the counter is
					// refilled to 20; otherwise each tick uses up one unit and still reports
					// singing.
					boolean isMeink = mSongStudio.isSinging();
					if (isMeink) {
						mEmbracerDelayCount = 20;
					} else if (mEmbracerDelayCount > 0) {
						--mEmbracerDelayCount;
						isMeink = true;
					}
					
					// Checks the reference eigen data for tone in the last 500 ms before the
					// current playback time, using threshold 70; the result is held over the same
					// way as the user's voice.
					boolean isSpink = mAudioEigen.hasTone(miliseconds - 500, miliseconds,70);
					if (isSpink) {
						mInitiatorDealyCount = 20;
					} else {
						if (mInitiatorDealyCount > 0) {
							--mInitiatorDealyCount;
							isSpink = true;
						}
					}
					
					// Example: the partner is still inside the hold-over and the user has been
					// silent for more than 2 s, which gives status 0. Both singing gives 2, the
					// user alone gives 1, and neither gives 3.
					if (isSpink) {
						if (isMeink) {
							status = 2;
						} else {
							status = 0;
						}
					} else {
						if (isMeink) {
							status = 1;
						} else {
							status = 3;
						}
					}
					final int newStatus = status;
					// updateAnimator reads and writes the animator queue and split fields that
					// PollAndPlayAnimator uses on the main thread, so the status is handed to the
					// main handler instead of being applied here.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							updateAnimator(newStatus);
						}
					});
				}
				// Reposts only while the back handler exists, so stopBackHander ends the loop on
				// its next run.
				if (mBackHander != null) {
					mBackHander.postDelayed(this, 100);
				}
			}
			
		}
		
	};

	// 隐藏耳机提示
	Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			// Posted by showHeadsetTip with the banner's lifetime; hides the banner if it is still
			// shown.
			if (headsetNoticeView != null) {
				headsetNoticeView.setVisibility(View.GONE);
			}
		}
	};

	// Attached to the song by startDownloadSong before refresh. A song-info reply loads face data
	// and then calls tipReDownload; a failure goes straight to tipReDownload, which either
	// downloads or shows the retry state.
	private SimpleRequestListener mSimpleRequestListener = new SimpleRequestListener() {
		@Override
		public void onRequestFailed(RequestObj rObj) {
			tipReDownload(rObj);
		}

		@Override
		public void onRequestFinished(RequestObj rObj) {
			if (rObj.getAPIKey() == APIKey.APIKey_FanChang_Info || rObj.getAPIKey() == APIKey.APIKey_Song_Info) {
				mChangeFaceSong = (Song) rObj;
				initDataChangeFace();
				tipReDownload(rObj);
			}
		}
	};

	// 录制提示语
	String[] data = new String[] { "佩戴耳机可以减少杂音",
			"用湿纸巾包裹麦克风可以防止喷麦",
			"唱歌前先清清嗓子、哼哼音符，可以放松声带",
			"为获得最佳音质，演唱时请使用耳机",
			"在房间演唱，能结识更多朋友",
			"在房间演唱，可以升级更快",
			"加入合唱时，蓝色的歌词表示对方已唱过",
			"分享歌曲时参加活动，可以更快地升级",
			"分享作品，让更多爱唱歌的人认识你吧",
			"分享的作品如果很受欢迎，会上榜的哦",
			"歌曲配上美丽的封面图片会吸引更多人来听",
			"录制视频时，暂停后继续可重录上句",
			"合唱互动乐趣多，快邀请好友加入合唱吧！" };
	// Index of the next tip; updateSwitcherText takes it modulo the tip count, so the tips cycle.
	private int i = 0;
     /**截取歌曲歌词所有行集合*/
	private List<String> mList_Song = new ArrayList<String>();
     /**Item行高度*/
	private int textItemHeight = 120;
	// Height in px of a bar image. Bars are placed half an image above a row boundary so that
	// their centres sit on the boundary.
	private int imageItemHeight = 120;

	/* 歌词内容截取结束行 */
	/* 歌词内容截取起始行 */
	public int startLine = -1, endLine = -1;

	// Public no-argument form that the support library uses when it re-creates a fragment; it sets
	// no song.
	public RecordMusicFragmentNoEffect() {
	}

	private RelativeLayout rl_top, rl_bottom;

	// With no song, builds a placeholder whose file URL is null and whose lyric path is a fixed
	// address.
	public RecordMusicFragmentNoEffect(Song song) {
		mSong = song;
		if (mSong == null) {
			mSong = new Song();
			mSong.fileURL = songUrl;
			mSong.lyric_path = "http://lyrics.example/lrcx/150/250/39550.lrcx";
		}
		ULog.d("RecordFragmentActivity", "new fragment");
	}


	// Re-record entry point: takes the mixed song from an earlier studio. The isRecord flag makes
	// onCreateView go straight to the recording view.
	public RecordMusicFragmentNoEffect(BaseSongStudio mSongStudio, boolean isRecord) {
		mSong = mSongStudio.mixedSong;
		isReRecord = isRecord;
		
		if (mSong == null) {
			mSong = new Song();
			mSong.fileURL = songUrl;
			mSong.lyric_path = "http://lyric.music.example/lrcx/150/250/39550.lrcx";
		}
		else if(mSongStudio.song != null && (mSongStudio.song.is_hechang || mSongStudio.song.is_invite)){
			// Chorus or invite recordings cannot be cropped, so the crop button is hidden on
			// re-record.
			isShowJieGe = false;
		}
	}

	private TextView tv_cheek_number,tv_jew_number;
	private SeekBar btn_seekbar_cheek,btn_seekbar_jew;
	
	// Order matters here. initView reads mSong. The back handler must exist before anything posts
	// to it. initSongStatus must set the mode before the view, pipeline and tip choices that
	// depend on it. The change-face setup comes last because it uses fragmentManager and views set
	// up above.
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    ULog.d("RecordFragmentActivity", "fragment begin onCreateView 00");


		// Cleared so that exception callbacks and the zip-check thread act again on a re-created
		// view.
		isFinish = false;
		this.container = (ViewGroup)inflater.inflate(R.layout.activity_record_v3, null);
		fragmentManager = getActivity().getSupportFragmentManager();
		initView();
        ULog.d("RecordFragmentActivity", "fragment begin onCreateView 01");
		startBackHander();
        ULog.d("RecordFragmentActivity", "fragment begin onCreateView 02");

		// A re-record skips the ready screen and opens the recording controls at once, which also
		// builds the studio and starts the countdown.
		if(isReRecord){
			initSongStatus(mSong);
			initRecordingView(this.container);
		}else{
			downloadButton.setOnClickListener(this);
			initSongStatus(mSong);
			initReadyUi(this.container);
		}
		
        ULog.d("RecordFragmentActivity", "fragment begin onCreateView 03");
		// Video modes build the camera pipeline; audio modes start the rotating tips instead.
		if(mRecordSongStatus.isVideo()){
			initVideo();
		}else{
			initTextSwitcher();
		}

        ULog.d("RecordFragmentActivity", "fragment begin onCreateView 04");
        initConfigChangeFace();
        ULog.d("RecordFragmentActivity", "fragment onCreateView end");

		return this.container;
	}

		// Loads the cached face list and recent picks from files (creating empty ones when none
		// exist), so the pager is filled before the network list arrives. The adapter is reused
		// when it already exists.
		private void initConfigChangeFace() {
			mChangefaceCacheSelect = (ChangeFaceCacheSelect) SharedPreferencesUtil.getObjectFromFile(getActivity(), "chage_face_select_list");
			if(mChangefaceCacheSelect == null){
				mChangefaceCacheSelect = new ChangeFaceCacheSelect();
			}
			mChangefaceCache = (ChangeFaceList) SharedPreferencesUtil.getObjectFromFile(getActivity(), "chage_face_chace");
			if(mChangefaceCache == null){
				mChangefaceCache = new ChangeFaceList();
			}
			initViewChangeFace();
			if(mChangeFacePageAdapter == null){
				mChangeFacePageAdapter = new ChangeFacePageAdapter(fragmentManager, mChangefaceCache.content.result.faces,
						mChangefaceCache.content.result.withstarface, mChangefaceCache.content.result.starfacepos);
			}else{
				mChangeFacePageAdapter.upData(mChangefaceCache.content.result.faces,
						mChangefaceCache.content.result.withstarface, mChangefaceCache.content.result.starfacepos);
			}
			change_face_pager.setAdapter(mChangeFacePageAdapter);
			disposeDataChangeFace(mChangefaceCache.content.result);
		}

		// Converts two fixed PCM files in the app's inner root folder into eigen files and logs
		// each return code.
		private void testAudioEigen() {
			String RecordFilePath = CommonUtil.getKShareInnerRootPath() + "/rec.pcm";
			String songPcmFilePath = CommonUtil.getKShareInnerRootPath() + "/song.pcm";
			String RecordFileEigenPath = CommonUtil.getKShareInnerRootPath() + "/rec.eigen";
			String songPcmFileEigenPath = CommonUtil.getKShareInnerRootPath() + "/song.eigen";
			String tag = "AudioEigen";
			ULog.d(tag, "begin");
			AudioEigen audioEigen = new AudioEigen();
			StreamDescription input = new StreamDescription(24000, 2, 1);
			int ret = audioEigen.transfer(RecordFilePath, input, RecordFileEigenPath);
			ULog.d(tag, "rec end: " + ret);
			ret = audioEigen.transfer(songPcmFilePath, input, songPcmFileEigenPath);
			ULog.d(tag, "song end: " + ret);
		}
		
		// Called after the accompaniment finishes downloading. In video chorus mode, once the file
		// exists, it adds the partner video as a root renderer, rewires the chain to include the
		// split filter and queues the opening split animation. It relies on initVideo having
		// created mPipeline.
		private void updateVideoForDownload() {
			ULog.d("RecordMusicFragment", "updateVideoForDownload");
			if(mRecordSongStatus == RecordSongStatus.VideoInvite_VideoHe){
				File file = new File(mSong.fileURL);
				if(!TextUtils.isEmpty(mSong.fileURL) && Song.isDownloaded(mSong.uid) && file.exists()){
					FastImageProcessingView video = (FastImageProcessingView) container.findViewById(R.id.record_video);
					mVideoInput = new LocalVideoInput(video, getActivity(), Uri.parse(mSong.fileURL));
					mSplitFilter = new SplitFilter(0.5f);
					mPipeline.addRootRenderer(mVideoInput);
					changeTarget(this.lastfilter);
	                beginFenPinAnimator();
				}
			}
			ULog.d("RecordMusicFragment", "mRecordSongStatus =" + mRecordSongStatus.toString());

			
		}
		
		// Caches views and wires the header and start buttons. It sizes the face area as a square
		// the width of the screen, tightens margins on short screens, and fills the cheek and jaw
		// labels and seek bars from saved preferences.
		private void initView(){
			this.headsetNoticeView = (TextView) this.container.findViewById(R.id.record_headset_notice);
			((TextView)this.container.findViewById(R.id.head_title)).setText(mSong.name);
			this.container.findViewById(R.id.head_back).setOnClickListener(this);		
			this.container.findViewById(R.id.record_report_btn).setOnClickListener(this);				
			
			
			this.container.findViewById(R.id.record_bg_face).setOnClickListener(this);
			RelativeLayout FaceContainer = (RelativeLayout) this.container.findViewById(R.id.record_bg_face);
			ViewGroup.LayoutParams vLayoutParams = FaceContainer.getLayoutParams();
			
			vLayoutParams.width = UIUtil.getInstance().getmScreenWidth();
			vLayoutParams.height = vLayoutParams.width;
			FaceContainer.setLayoutParams(vLayoutParams);
			
			countDownView = (ImageView) this.container.findViewById(R.id.record_count_down);
			countDownView.setVisibility(View.GONE);

			this.record_btn_hechang = this.container.findViewById(R.id.record_btn_hechang);
			this.record_btn_voice_video = this.container.findViewById(R.id.record_btn_voice_video);
			this.record_btn_duchang = this.container.findViewById(R.id.record_btn_duchang);		

			this.downloadButton = (TextView) this.container.findViewById(R.id.download_button);
			downloadButton.setSelected(true);
			this.record_download_progressbar = (SpringProgressView) this.container.findViewById(R.id.record_download_progressbar);
			record_download_progressbar.setMaxCount(100);

			
			this.record_btn_hechang.setOnClickListener(this);
			this.record_btn_duchang.setOnClickListener(this);
			this.record_btn_voice_video.setOnClickListener(this);

			
			
			// The scale > 0 test keeps a zero or undefined ratio from triggering the compact
			// layout.
			this.scale =((float) UIUtil.getInstance().getmScreenHeight()) / 
					UIUtil.getInstance().getmScreenWidth();
			ULog.d("RecordMusicFragment", "scale = " + scale + ";16/9 = " + (16.0f / 9.0f));
			if(scale < (16.0f / 9.0f) && scale > 0){
				ULog.d("RecordMusicFragment", "scale = " + scale + ";16/9 = " + (16.0f / 9.0f));
				View record_layout_1 = this.container.findViewById(R.id.record_layout_1);
				vLayoutParams = record_layout_1.getLayoutParams();
				vLayoutParams.height = CommonUtil.dipToPixel(70);
				record_layout_1.setLayoutParams(vLayoutParams);
				
				View recordtypetop = this.container.findViewById(R.id.record_start_record_type);
				LinearLayout.LayoutParams llayoutParams =  (LinearLayout.LayoutParams) recordtypetop.getLayoutParams();
				llayoutParams.topMargin = CommonUtil.dipToPixel(10);
				llayoutParams.bottomMargin = CommonUtil.dipToPixel(10);			
				recordtypetop.setLayoutParams(llayoutParams);
				
				View videoTypetop = this.container.findViewById(R.id.record_start_video_type);
				LinearLayout.LayoutParams llayoutParams2 =  (LinearLayout.LayoutParams) videoTypetop.getLayoutParams();
				llayoutParams2.topMargin = CommonUtil.dipToPixel(10);
				llayoutParams2.bottomMargin = CommonUtil.dipToPixel(10);			
				videoTypetop.setLayoutParams(llayoutParams2);
				
				View record_status_layout = this.container.findViewById(R.id.record_status_layout);
				RelativeLayout.LayoutParams llayoutParams3 =  (RelativeLayout.LayoutParams) record_status_layout.getLayoutParams();
				llayoutParams3.topMargin = CommonUtil.dipToPixel(5);
				llayoutParams3.bottomMargin = CommonUtil.dipToPixel(10);			
				record_status_layout.setLayoutParams(llayoutParams3);
				
			}
			
			// Both values default to 0 when nothing has been saved.
			cheekNum = PreferencesUtils.loadPrefInt(getActivity(), "key_cheek", 0);
			jawNum = PreferencesUtils.loadPrefInt(getActivity(), "key_jaw", 0);
			
			tv_cheek_number = (TextView) this.container.findViewById(R.id.tv_cheek_number);
			tv_cheek_number.setText(cheekNum+"%");
			tv_jew_number = (TextView) this.container.findViewById(R.id.tv_jew_number);
			tv_jew_number.setText(jawNum+"%");
			btn_seekbar_cheek = (SeekBar) this.container.findViewById(R.id.btn_seekbar_cheek);
			btn_seekbar_cheek.setProgress(cheekNum);
		
			btn_seekbar_jew = (SeekBar) this.container.findViewById(R.id.btn_seekbar_jew);
			btn_seekbar_jew.setProgress(jawNum);			
		}
		
		// Marks the toggle buttons to match the mode. A selected voice/video button means audio,
		// which is why the video modes leave it unselected and onClick reads selected as "switch
		// to video".
		private void initReadyUi(View container){
			this.record_btn_hechang.setSelected(false);
			this.record_btn_duchang.setSelected(false);
			this.record_btn_voice_video.setSelected(false);
			switch (mRecordSongStatus) {
			case AudioOne_VideoInvite: //声音视频
				record_btn_hechang.setSelected(true);
				record_btn_voice_video.setSelected(false);
				break;
			case AudioOne_VideoOne: //纯视频
				record_btn_duchang.setSelected(true);
				record_btn_voice_video.setSelected(false);
				break;
			case VideoInvite_VideoHe: //视频合唱
				initVideoHechangUi(container);
				break;
			case AudioInvite_AudioHe: //声音合唱
				record_btn_hechang.setSelected(true);
				record_btn_voice_video.setSelected(true);
				break;
			case AudioOne_AudioInvite: //声音独唱
				record_btn_hechang.setSelected(true);
				record_btn_voice_video.setSelected(true);
				break;
			case AudioOne_AudioOne: //声音独唱
				record_btn_voice_video.setSelected(true);
				record_btn_duchang.setSelected(true);
				break;
			}
			
			ULog.d("RecordMusicFragment", "mRecordSongStatus =" + mRecordSongStatus.toString());
		}
			
		// Video chorus uses its own start panel with two layout buttons instead of the solo/chorus
		// toggles; the split layout is selected by default.
		private void initVideoHechangUi(View container) {
			container.findViewById(R.id.record_start_top).setVisibility(View.GONE);
			container.findViewById(R.id.record_start_video_type).setVisibility(View.VISIBLE);
			container.findViewById(R.id.record_start_record_type).setVisibility(View.GONE);
			container.findViewById(R.id.tip_layout).setVisibility(View.GONE);
			
			this.record_btn_heping = container.findViewById(R.id.record_btn_heping);
			this.record_btn_duping = container.findViewById(R.id.record_btn_duping);
			
			this.record_btn_heping.setSelected(true);
			this.record_btn_heping.setOnClickListener(this);
			this.record_btn_duping.setOnClickListener(this);
		}

		
		// Switches to the recording controls and builds everything recording needs, in this order:
		// lyric view, studio, effect popup (which takes the studio), and lyric data. It then
		// starts recording: an audio first take starts at once, an audio re-record after a 1 s
		// countdown step, and video after a 3 s countdown.
		private void initRecordingView(ViewGroup container){
			container.findViewById(R.id.record_start_top).setVisibility(View.GONE);
			container.findViewById(R.id.record_start_bottom).setVisibility(View.GONE);
			container.findViewById(R.id.tip_layout).setVisibility(View.GONE);
			container.findViewById(R.id.record_ing_bottom).setVisibility(View.VISIBLE);

			container.findViewById(R.id.record_btn_tonging).setOnClickListener(this);
			container.findViewById(R.id.record_btn_stop).setOnClickListener(this);
			container.findViewById(R.id.record_btn_rerecord).setOnClickListener(this);
			container.findViewById(R.id.record_btn_finish).setOnClickListener(this);
			container.findViewById(R.id.record_btn_jiege).setOnClickListener(this);
			
			mTimerText = (TextView)container.findViewById(R.id.record_time);

			// Must run before initSongStudio and the popup, both of which use mLyricView.
			initLyricView();
			((View)mLyricView).setVisibility(View.VISIBLE);
			
			if(scale < (16.0f / 9.0f) && scale > 0){
				if(mLyricView instanceof KalaOKLyricView){
					((KalaOKLyricView)mLyricView).changeLyricTextSize(UIUtil.getInstance().getTextSizeAjustDensity(22));
				}
			}			

			//for network lyrc
			mLyricNetView = container.findViewById(R.id.lyric_for_net_layout);
			mLyricNetTextView = (TextView)container.findViewById(R.id.lyric_net_textview);
			mLyricNetView.setVisibility(View.GONE);
			mShowNetLyricButton = (TextView)container.findViewById(R.id.show_net_lyric);
			mShowNetLyricButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

			// The studio must exist before the popup below, which is given it, and before
			// callreRecord or the countdown use it.
			initSongStudio();
			
			tongingPopupWindow = new TongingPopupWindow(getActivity(), mSongStudio, ((View)mLyricView));

			initLyricData();

			if (!mRecordSongStatus.isVideo()) {
				if(isReRecord){
					timerBeginRecord(false, 0);
				}else{
					callreRecord();
				}
			} else {
				timerBeginRecord(false,3);
			}
			
			// Chorus recordings do not overwrite the remembered audio/video choice that new solo
			// recordings start from.
			if(!mRecordSongStatus.isHechang()){
				PreferencesUtils.savePrefBoolean(getActivity(), "record_last_media", mRecordSongStatus.isVideo());
			}
		}
		
		// Audio uses LyricView with a touch listener that swallows every touch so the lyric cannot
		// be dragged; video uses the karaoke view. On a re-record or an added video, the view is
		// cut down to the saved start and end lines.
		private void initLyricView()
		{
			if(!mRecordSongStatus.isVideo()){
				mLyricView = (LyricView)container.findViewById(R.id.recordmusic_lyricsview_lyric);
				((LyricView)mLyricView).setSeekToCallback(this);
				((LyricView)mLyricView).setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Returning true consumes the event, so the lyric view never scrolls under
						// the finger.
						return true;
					}
				});
				
				container.findViewById(R.id.tip_layout_top).setVisibility(View.GONE);
			}else{
				mLyricView = (KalaOKLyricView)container.findViewById(R.id.recordmusic_lyricsview_lyric_video);
				((KalaOKLyricView)mLyricView).setSeekToCallback(this);
				container.findViewById(R.id.tip_layout).setVisibility(View.GONE);
			}
			if (isReRecord || isAddVideo) {
				if (mLyricView instanceof KalaOKLyricView) { // reset lyric
					((KalaOKLyricView)mLyricView).resetLyci(startLine,endLine);
				} else {
					((LyricView)mLyricView).resetLyci(startLine,endLine);
				}
			}
		}
		
		// Builds a fresh studio on every call; startRecord stops the old one first. The audio path
		// calls setNullVideo, which pauses the camera and clears filterList so a later switch back
		// to video rebuilds the pipeline.
		private void initSongStudio()
		{
			if (mRecordSongStatus.isVideo()) {
				mSongStudio = new LocalVideoSongStudio(mSong, false, null, null);
				((LocalVideoSongStudio)mSongStudio).initInOutVideo(IN_VIDEO_WIDTH, IN_VIDEO_HEIGHT, OUT_VIDEO_WIDTH, OUT_VIDEO_HEIGHT);
			} else {
				setNullVideo();
				mSongStudio = new SongStudio(mSong, false);		
			}
	
			// Mic errors reach the UI as status messages; after onDestroyView they are ignored.
			mSongStudio.setRecordException(new AudioNodeMic.RecordException() {
				
				@Override
				public void OnException(AudioNodeMic.RecordErrorException exception) {
					if(isFinish) return;
					recordingException(exception);
				}
			});

			// Without a headset the studio is told "headphone" is false. With one it is told true
			// only while canRealTime holds; otherwise it is not told at all here.
			if(!isHeadPhone){
				mSongStudio.onValueChanged("headphone", false);
			}else if(canRealTime){
				mSongStudio.onValueChanged("headphone", true);
			}
		}
	
	/**
	 * init filter view
	 */
    public void initFilterView() {
    	
		// Only the first call builds the list. The saved filter is selected, or the first item
		// when lastfilter is not in the list (indexOf returns -1). Null entries are skipped but
		// still count as positions.
		if(scrollview_content_layout == null){
			scrollview_content_layout = (LinearLayout) record_horizontal_scrollview.findViewById(R.id.scrollview_content_layout);
			scrollview_content_layout.removeAllViews();
			int selectedPos = filterList.indexOf(lastfilter);
			if(selectedPos < 0){
				selectedPos = 0;
			}

			for(int i = 0; i < filterList.size(); i++){
				if(filterList.get(i) != null){
					View view = initFilterItemView(filterList.get(i));
					scrollview_content_layout.addView(view);
					if(i == selectedPos){
						selectedFilterView((RelativeLayout)view);
					}
				}
				
			}
		}
	}

	// Clears the previous item's highlight and marks this one. Views missing the icon or name
	// child are ignored, so the selection does not change.
	private void selectedFilterView(RelativeLayout view) {
		if(view == null || view.findViewById(R.id.record_filter_icon) == null
				|| view.findViewById(R.id.record_filter_name) ==null ){
			return;
		}
		if(selectedFilterView != null){
			selectedFilterView.findViewById(R.id.record_filter_icon).setBackgroundDrawable(null);
			((TextView)selectedFilterView.findViewById(R.id.record_filter_name)).setSelected(false);
		}
		selectedFilterView = view;
		selectedFilterView.findViewById(R.id.record_filter_icon).setBackgroundResource(R.drawable.filter_selected_bg);
		 ((TextView)selectedFilterView.findViewById(R.id.record_filter_name)).setSelected(true);

	}

	// Each item shows the filter's name and icon and a lock badge when the filter is locked; taps
	// go to a FilterViewOnClick bound to that filter.
	private View initFilterItemView(FilterUtil.FilterClass filterClass ) {
		if(filterClass == null) return null;
		View view = View.inflate(getActivity(), R.layout.item_filter_view, null);
		TextView text = (TextView) view.findViewById(R.id.record_filter_name);
		ImageView imageview = (ImageView) view.findViewById(R.id.record_filter_icon);
		imageview.setBackgroundDrawable(null);
		text.setSelected(false);
		
		text.setText(filterClass.mName);
		imageview.setImageResource(filterClass.mIcon);
		view.setOnClickListener(new FilterViewOnClick(filterClass));
		view.setPadding(0, 0, CommonUtil.dipToPixel(15), 0);
		view.findViewById(R.id.record_filter_lock).setVisibility(
				filterClass.isLock ? View.VISIBLE :View.GONE);
		
		return view;
	}

	// Stops any earlier thread first, so a repeated onCreateView does not leave a second looper
	// running.
	private void startBackHander() {
		stopBackHander();
		mBackHanderThread = new HandlerThread("record_back");
		mBackHanderThread.start();
		mBackHander = new Handler(mBackHanderThread.getLooper());
	}

	// quit drops tasks still waiting on the looper. Nulling the handler also stops
	// mUpdateAnimatorTask, which reposts only while the handler exists.
	private void stopBackHander() {
		if(mBackHanderThread != null){
			mBackHanderThread.quit();
			mBackHander = null;
			mBackHanderThread = null;
		}
	}


    // Level buttons 0 to 5 for the active beauty tab; taps go to setNumBtn with their index.
    private View newfu0, newfu1, newfu2, newfu3, newfu4, newfu5;

    // Builds one 700 ms step from begin to end. Every frame sets the split ratio and
    // mCurrentSplit, but only when a split filter exists. The step keeps the default 500 ms start
    // delay unless the caller changes mDelay.
    @SuppressLint("NewApi")
    private SplitValueAnimator createSplitAnimator(float begin, float end) {
        final SplitValueAnimator animator = new SplitValueAnimator();
        animator.mBegin = begin;
        animator.mEnd = end;
        animator.mAnimator = ValueAnimator.ofFloat(begin, end);
        animator.mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float split = (Float) animation.getAnimatedValue();
                if (mSplitFilter != null) {
                    mSplitFilter.setRatio(split);
                    mCurrentSplit = split;
                }
            }
        });

        animator.mAnimator.setDuration(700);
        return animator;
    }

    // One full swing in three steps: mid to min, min to max, max back to mid. For example, (1/3,
    // 0.5, 2/3) gives 0.5 → 0.33 → 0.67 → 0.5, about 3.6 s in total with the default delays.
    private List<SplitValueAnimator> createAnimator(float min, float mid, float max) {
        ArrayList<SplitValueAnimator> animators = new ArrayList<SplitValueAnimator>();

        float b = mid, e = min;
        SplitValueAnimator an1 = createSplitAnimator(b, e);
        animators.add(an1);

        b = min;
        e = max;
        SplitValueAnimator an2 = createSplitAnimator(b, e);
        animators.add(an2);

        b = max;
        e = mid;
        SplitValueAnimator an3 = createSplitAnimator(b, e);
        animators.add(an3);

        return animators;
    }

    // Empties the queue and cancels the current step, which sets isCancel so the poller drops it.
    // With toMid, a step with no delay is queued to bring the divider back to 0.5 from wherever it
    // stopped.
    private void cleanAnimator(boolean toMid) {
        mSplitAnimators.clear();
        if (mCurrentAnimator != null) {
            mCurrentAnimator.cancel();
        }

        if (toMid) {
            SplitValueAnimator an1 = createSplitAnimator(mCurrentSplit, 0.5f);
            an1.mDelay = 0;
            mSplitAnimators.add(an1);
        }
    }

    // A new status only takes effect once it has persisted for UPDATA_DELAY ms.
    private void updateAnimator(int status) {
        ULog.d("RecordMusicFragmentupdateAnimator", "status: " + status);
        // A status equal to the accepted one cancels any pending change. A third, different status
        // keeps the original pending start time, so it can be accepted sooner.
        if (mLastAnimatorStatus == status) {
            mNewStatusBegin = -1;
        } else {

            if(mNewStatusBegin < 0) {
                mNewStatusBegin = System.currentTimeMillis();
            }
            
            // Example: status 1 first arrives at t while 0 is accepted. Reports at t+100 and t+200
            // wait; the report at t+300 accepts it, clears the queue and queues one step from the
            // current ratio.
            if(System.currentTimeMillis() - mNewStatusBegin >= UPDATA_DELAY) {
                mLastAnimatorStatus = status;
                cleanAnimator(false);
                float begin = mCurrentSplit;
                float end = 0.5f;
                // In split layout (mSplitStatus 0), only the partner singing moves the divider to
                // 2/3 and only the user to 1/3. In solo layout these go to 1 and 0. Both singing,
                // or neither, always returns to 0.5.
                switch (status) {
                    case 0:
                        if (mSplitStatus == 1) {
                            end = 1f;
                        } else {
                            end = 2 / 3f;
                        }
                        break;
                    case 1:
                        if (mSplitStatus == 1) {
                            end = 0f;
                        } else {
                            end = 1 / 3f;
                        }
                        break;
                    case 2:
                        if (mSplitStatus == 1) {
                            end = 0.5f;
                        } else {
                            end = 0.5f;
                        }
                        break;
                    case 3:
                        if (mSplitStatus == 1) {
                            end = 0.5f;
                        } else {
                            end = 0.5f;
                        }
                        break;
                }

                ULog.d("RecordMusicFragmentupdateAnimator", begin + "->" + end);

                // A 100 ms delay before the move, shorter than the 500 ms default.
                SplitValueAnimator an = createSplitAnimator(begin, end);
                an.mDelay = 100;
                mSplitAnimators.add(an);
            }
        }
    }

    @SuppressLint("NewApi")
    private void beginDuZhangAnimator() {
        // Solo layout: the divider goes from its current place to 0 with no delay, then to 0.5,
        // then makes four full 0–1 swings. mSplitStatus 1 makes later status changes swing fully
        // as well.
        cleanAnimator(false);
        float begin = mCurrentSplit, end = 0f;
        SplitValueAnimator an1 = createSplitAnimator(begin, end);
        an1.mDelay = 0;
        mSplitAnimators.add(an1);

        begin = 0f;
        end = 0.5f;
        SplitValueAnimator an2 = createSplitAnimator(begin, end);
        mSplitAnimators.add(an2);

        // Four identical swings are queued one after another; they play only while the poller
        // keeps finding them.
        mSplitAnimators.addAll(createAnimator(0f, 0.5f, 1f));
        mSplitAnimators.addAll(createAnimator(0f, 0.5f, 1f));
        mSplitAnimators.addAll(createAnimator(0f, 0.5f, 1f));
        mSplitAnimators.addAll(createAnimator(0f, 0.5f, 1f));

        mSplitStatus = 1;

        ULog.d("RecordMusicFragment", "begin DuzhanAnimator");
    }

    @SuppressLint("NewApi")
    private void beginFenPinAnimator() {
        // Split layout: the divider first goes to 2/3, back to 0.5, then makes four swings between
        // 1/3 and 2/3. mSplitStatus 0 keeps later status moves within thirds.
        cleanAnimator(false);
        float begin = mCurrentSplit, end = 2 / 3f;
        SplitValueAnimator an1 = createSplitAnimator(begin, end);
        an1.mDelay = 0;
        mSplitAnimators.add(an1);

        begin = 2 / 3f;
        end = 0.5f;
        SplitValueAnimator an2 = createSplitAnimator(begin, end);
        mSplitAnimators.add(an2);

        mSplitAnimators.addAll(createAnimator(1 / 3f, 0.5f, 2 / 3f));
        mSplitAnimators.addAll(createAnimator(1 / 3f, 0.5f, 2 / 3f));
        mSplitAnimators.addAll(createAnimator(1 / 3f, 0.5f, 2 / 3f));
        mSplitAnimators.addAll(createAnimator(1 / 3f, 0.5f, 2 / 3f));

        mSplitStatus = 0;

        ULog.d("RecordMusicFragment", "begin beginFenPinAnimator");
    }

    // Sets up the camera screen. The beauty levels default to 2 when not saved, and the video
    // views and beauty buttons are always wired. The pipeline itself (camera, optional partner
    // video, crop, beauty, flip, colour filter, screen and YUV output) is built only when
    // filterList is null; otherwise the existing pipeline is kept.
    @SuppressLint("NewApi")
    private void initVideo() {
        
        newfuNum = PreferencesUtils.loadPrefInt(getActivity(), "key_nenfu", 2);
        dayanNum = PreferencesUtils.loadPrefInt(getActivity(), "key_dayan", 2);
        shoulianNum = PreferencesUtils.loadPrefInt(getActivity(), "key_shoulian", 2);
        cheekNum = PreferencesUtils.loadPrefInt(getActivity(), "key_cheek", 0);
        jawNum = PreferencesUtils.loadPrefInt(getActivity(), "key_jaw", 0);
        
        container.findViewById(R.id.tip_layout).setVisibility(View.GONE);
        FastImageProcessingView view = (FastImageProcessingView)container.findViewById(R.id.record_video);
        view.setVisibility(View.VISIBLE);
        
        container.findViewById(R.id.record_btn_filter).setVisibility(View.VISIBLE);
        container.findViewById(R.id.record_btn_changeface).setVisibility(View.VISIBLE);
        
        buttom_btn_filter = container.findViewById(R.id.buttom_btn_filter);
        buttom_btn_filter.setSelected(true);
        buttom_btn_nenfu = container.findViewById(R.id.buttom_btn_nenfu);
        buttom_btn_dayan = container.findViewById(R.id.buttom_btn_dayan);
        buttom_btn_shoulian = container.findViewById(R.id.buttom_btn_shoulian);
        buttom_btn_filter.setOnClickListener(this);
        buttom_btn_nenfu.setOnClickListener(this);
        buttom_btn_dayan.setOnClickListener(this);
        buttom_btn_shoulian.setOnClickListener(this);
        
        newfu0 = container.findViewById(R.id.newfu0);
        newfu0.setSelected(true);
        newfu0.setOnClickListener(this);
        newfu1 = container.findViewById(R.id.newfu1);
        newfu1.setOnClickListener(this);
        newfu2 = container.findViewById(R.id.newfu2);
        newfu2.setOnClickListener(this);
        newfu3 = container.findViewById(R.id.newfu3);
        newfu3.setOnClickListener(this);
        newfu4 = container.findViewById(R.id.newfu4);
        newfu4.setOnClickListener(this);
        newfu5 = container.findViewById(R.id.newfu5);
        newfu5.setOnClickListener(this);
        gaoji = container.findViewById(R.id.gaoji);
        gaoji.setOnClickListener(this);
                
        ULog.d("RecordMusicFragment", "initVideo");
        if (filterList == null) {
            filterList = FilterUtil.getFilterList(getActivity());
            int filterid = PreferencesUtils.loadPrefInt(getActivity(), "filter_id", 1);
            // The saved index is used only when it lies between 1 and the list size minus one;
            // index 0 or an invalid value leaves lastfilter unchanged. The default is 1.
            if (filterid > 0 && filterid < filterList.size() && filterList != null) lastfilter = filterList.get(filterid);
            mPipeline = new FastImageProcessingPipeline();
            view.setPipeline(mPipeline);
            input = new MyCameraPreviewInput(view);
            input.setRecordException(new AudioNodeMic.RecordException() {
                @Override
                public void OnException(AudioNodeMic.RecordErrorException exception) {
                    if(!isFinish)
                    mHandler.sendEmptyMessage(STATUS_ERROR_VIDEO_NOT_ALLOW);
                }
            });
            // -1 means no camera was saved; otherwise the saved camera is chosen before rendering
            // starts.
            int camera_id = PreferencesUtils.loadPrefInt(getActivity(), "camera_id", -1);
            if (camera_id >= 0 && input != null) input.setmCurrentCameraId(camera_id);

            // The partner's video is added here only when it is already downloaded; otherwise
            // updateVideoForDownload adds it after the download.
            if (mRecordSongStatus == RecordSongStatus.VideoInvite_VideoHe && mSong.fileURL != null) {
                ULog.d("RecordMusicFragment", "initVideo for video");
                File file = new File(mSong.fileURL);
                if (!TextUtils.isEmpty(mSong.fileURL) && Song.isDownloaded(mSong.uid) && file.exists()) {
                    ULog.d("RecordMusicFragment", "update video input");
                    mVideoInput = new LocalVideoInput(view, getActivity(), Uri.parse(mSong.fileURL));
                    mSplitFilter = new SplitFilter(0.5f);

                    beginFenPinAnimator();
                } 
            } 

            screen = new ScreenEndpoint(mPipeline);
            // Every rendered frame is pushed into the studio labelled with the input size;
            // pushVideoData drops it unless the studio is a LocalVideoSongStudio.
            mYUVOutput = new YUVOutput(new YUVOutput.YUVOutputCallback() {
                @Override
                public void yuvDataCreated(byte[] yuvdata) {
                    pushVideoData(yuvdata, IN_VIDEO_WIDTH, IN_VIDEO_HEIGHT, 0, 0, true);
                }
                    
            });
            mYUVOutput.setRenderSize(IN_VIDEO_WIDTH, IN_VIDEO_HEIGHT);
            cFilter = new CropFilter(0.125f, 0, 0.875f, 1);
            // Quarter turns from the camera display orientation; for example 270 degrees gives 3
            // clockwise turns.
            cFilter.rotateClockwise90Degrees(input.getCameraDisplayOrientation(getActivity()) / 90);
            
            mBeautiful = new BeautifulFilter(BeautifulFilter.getBeautiful(newfuNum));
            
            flipFilter = new FlipFilter(0);
            
            // Wires the targets before the inputs are added and rendering starts, so the first
            // frames already have somewhere to go.
            changeTarget(lastfilter);

            // The partner video is added as a root renderer before the camera.
            if (mVideoInput != null) mPipeline.addRootRenderer(mVideoInput);
            mPipeline.addRootRenderer(input);
            mPipeline.startRendering();

            container.findViewById(R.id.record_btn_filter).setOnClickListener(this);
            container.findViewById(R.id.record_btn_changeface).setOnClickListener(this);
            
            if (input.isCanSwitchCamera()) {
                container.findViewById(R.id.btn_camera_switch).setVisibility(View.VISIBLE);
                container.findViewById(R.id.btn_camera_switch).setOnClickListener(this);
            }
    
            record_horizontal_scrollview = container.findViewById(R.id.layout_filter);
            record_horizontal_scrollview.setOnClickListener(this);
            
            change_face_parent = container.findViewById(R.id.change_face_parent);
            
            // Restores the face the user picked earlier, which the activity keeps across
            // fragments; with none, the song records no face id.
            if (((RecordFragmentActivity)getActivity()).zip != null) {
                FaceChange(((RecordFragmentActivity)getActivity()).zip);
            } else {
                mSong.isUseFace = "";
            }
        }
    }

    // Pauses the camera and forces the next initVideo to rebuild, so switching from audio back to
    // video starts from a clean pipeline.
    private void setNullVideo() {
        if (input != null) input.onPause();
        ULog.d("RecordMusicFragment", "input update: setNullVideo");
        filterList = null;
    }

    // Passes the whole buffer length with the frame.
    public void pushVideoData(byte[] data, int width, int height, int degrees, long cut, boolean shouldConvert) {
        if (mSongStudio != null && mSongStudio instanceof LocalVideoSongStudio) {
            ((LocalVideoSongStudio)mSongStudio).pushVideoData(data, data.length, width, height, degrees, cut, shouldConvert);
        }
    }

    private void cleanTarget() {
        ULog.d("RecordMusicFragment", "cleanTarget begin: " + cFilter + "; input: " + input + "; flipFilter: " + flipFilter);
        // Runs only when video mode built the camera, crop and flip stages. Targets are cleared
        // under each stage's own lock so the render thread never sees a half-changed list.
        // Afterwards mPipeline, mYUVOutput and lastfilter are null and the stages are destroyed.
        if (cFilter != null && input != null && flipFilter != null) {
            
            container.findViewById(R.id.record_video).setVisibility(View.GONE);

            ULog.d("RecordMusicFragment", "cleanTarget begin");
            // The camera is paused before its targets are dropped.
            synchronized (input.getLockObject()) {
                ULog.d("RecordMusicFragment", "input update: addtarget");
                input.onPause();
                input.getTargets().clear();
            }
            
            synchronized (cFilter.getLockObject()) {
                cFilter.getTargets().clear();
            }

            synchronized (flipFilter.getLockObject()) {
                flipFilter.getTargets().clear();
            }

            if (lastfilter != null && lastfilter.mFilter != null) {
                synchronized (lastfilter.mFilter.getLockObject()) {
                    lastfilter.mFilter.getTargets().clear();
                    lastfilter = null;
                }
            }

            // Only the camera is removed from the pipeline before the pipeline reference is
            // dropped.
            if (mPipeline != null) {
                mPipeline.removeRootRenderer(input);
                mPipeline = null;
            }
            
            if (screen != null) {
                screen = null;
            }

            if (mYUVOutput != null) {
                
                mYUVOutput.destroy();
            }
            mYUVOutput = null;

            // In chorus mode the partner video input and split filter are unhooked and destroyed
            // as well.
            if (mVideoInput != null) {
                synchronized (mVideoInput.getLockObject()) {
                    mVideoInput.getTargets().clear();
                }

                synchronized (mSplitFilter.getLockObject()) {
                    mSplitFilter.clearRegisteredFilterLocations();
                }

                mVideoInput.destroy();
                mSplitFilter.destroy();

            }

            input.destroy();
            cFilter.destroy();
            flipFilter.destroy();

            ULog.d("RecordMusicFragment", "cleanTarget end");
        }
        
    }
    
    // Rebuilds the render chain: camera -> beauty -> crop -> filter -> (split with local video) -> screen and YUV output.
    @SuppressWarnings("deprecation")
    private void addTarget(BasicFilter filter) {
        // Every stage's target list is cleared first, so calling this again rewires the chain
        // instead of adding duplicate links. Nothing is done when there is no camera input.
        if (input != null) {
            synchronized (input.getLockObject()) {
                ULog.d("RecordMusicFragment", "input update: addtarget");
                input.getTargets().clear();
            }
            
            synchronized (cFilter.getLockObject()) {
                cFilter.getTargets().clear();
            }

            synchronized (flipFilter.getLockObject()) {
                flipFilter.getTargets().clear();
            }

            // Chorus chain: the partner video is registered with the split filter first, then the
            // camera branch (through the colour filter when there is one). Both outputs hang off
            // the split filter.
            if (mVideoInput != null) {
                synchronized (mVideoInput.getLockObject()) {
                    mVideoInput.getTargets().clear();
                }

                synchronized (mSplitFilter.getLockObject()) {
                    mSplitFilter.clearRegisteredFilterLocations();
                }
                
                // The split filter receives its inputs in the order they are registered here.
                mSplitFilter.registerFilterLocation(mVideoInput);
                mVideoInput.addTarget(mSplitFilter);

                GLTextureOutputRenderer shapeInput = input;
                if(mBeautiful != null) {
                    shapeInput.addTarget(mBeautiful);
                    mBeautiful.addTarget(cFilter);
                } else {
                    shapeInput.addTarget(cFilter);
                }
                
                // With no colour filter, the crop stage feeds the split filter directly.
                if (filter == null) {
                    mSplitFilter.registerFilterLocation(cFilter);
                    cFilter.addTarget(mSplitFilter);
                } else {
                    cFilter.addTarget(filter);
                    mSplitFilter.registerFilterLocation(filter);
                    filter.addTarget(mSplitFilter);
                }
                mSplitFilter.addTarget(mYUVOutput);
                mSplitFilter.addTarget(screen);
            } else {
                // Solo chain: crop, or crop then colour filter, feeds both the screen and the YUV
                // output.
                if (filter == null) {
                    cFilter.addTarget(screen);
                    cFilter.addTarget(mYUVOutput);
                } else {
                    cFilter.addTarget(filter);
                    filter.addTarget(screen);
                    filter.addTarget(mYUVOutput);
                }
                GLTextureOutputRenderer shapeInput = input;
                if(mBeautiful != null) {
                    shapeInput.addTarget(mBeautiful);
                    mBeautiful.addTarget(cFilter);
                } else {
                    shapeInput.addTarget(cFilter);
                }
                
            }
        }
    }

    private void changeTarget(FilterUtil.FilterClass filter) {
        // The old filter's outputs are detached first, so a filter that is no longer in use does
        // not keep feeding the screen.
        if (lastfilter != null && lastfilter.mFilter != null) {
            synchronized (lastfilter.mFilter.getLockObject()) {
                lastfilter.mFilter.getTargets().clear();
            }
        }

        if (filter != null) {
            addTarget(filter.mFilter);
        } else {
            addTarget(null);
        }
        // Recorded after rewiring; null is allowed and means no colour filter.
        lastfilter = filter;
    }

    // Taps closer than 100 ms apart are ignored. For example, taps at 0 and 80 ms apply only the
    // first, while a tap at 150 ms is applied.
    @SuppressWarnings("deprecation")
    public void changeFilter(FilterUtil.FilterClass filter, View v) {
        if (!isChanging && System.currentTimeMillis() - changeTime > 100) {
            isChanging = true;
            changeTime = System.currentTimeMillis();
            selectedFilterView((RelativeLayout)v);
            changeTarget(filter);
            isChanging = false;
        }

    }
    
    public void changeFaceShape(ACFaceShapeFilter.FaceShapeType type, int level) {
    }
    
    public void chageFacePosition(ACFaceShapeFilter.FacePositionType type, int progress) {
    }

    // Level 0 removes the beauty stage; any other level builds a new one. The chain is rewired
    // with the current filter and the level is saved. A repeated level does nothing.
    public void changeBeautiful(int level) {
        if (mLastBeautiful != level) {
            mBeautiful = null;
            if (level > 0) mBeautiful = new BeautifulFilter(BeautifulFilter.getBeautiful(level));
            mLastBeautiful = level;
            changeTarget(lastfilter);
            PreferencesUtils.savePrefInt(getActivity(), "key_nenfu", level);
        }
    }
    


	// Time the last countdown finished and recording started again.
	private long startRecordTime;
	// show limits exception alerts to one. switchPress blocks re-entry into switchCamera. isLoop
	// makes the studio's natural finish restart the cropped part instead of saving.
	private boolean show, switchPress, isLoop;


	// Applies a chosen face pack. The pick is stored on the activity, the button icon and the
	// song's face id are updated, and the pack is unpacked in the background when its id is new. A
	// null item restores the default icon and rewires the chain.
	public void FaceChange(ChangeFaceList.Content.Result.Face.Zip item) {
		((RecordFragmentActivity) getActivity()).zip = item;
		if (item != null && !TextUtils.isEmpty(item.icon)) {
			ImageLoaderUtil.getInstance()
			.displayImage(
					item.icon,
					(ImageView) container
							.findViewById(R.id.record_btn_changeface),
					ImageUtil.getDefaultChangeFaceItemOption());
			mSong.isUseFace = item.id;
		} else {
			((ImageView) container.findViewById(R.id.record_btn_changeface))
					.setImageResource(R.drawable.luzhi_change_face_icon);
			// The face id is cleared only before a studio exists, so a recording in progress keeps
			// the id it started with.
			if (mSongStudio == null)
				mSong.isUseFace = "";
		}
		File faceDataFile = null;
		if (item != null) {
			faceDataFile = new File(String.format("%s/%s",
					CommonUtil.getChangeFaceDir(), "Star"),
					String.format("%s.zip", item.id));
		}
		if (item != null && faceDataFile != null) {
			// Choosing the same pack again does not unpack it again. The banner shows for 3 s
			// while the task runs.
			if (!TextUtils.isEmpty(item.id) && !item.id.equals(mLastFaceId)) {
					mLastFaceId = item.id;
					showHeadsetTip("使用中", 3000);
					new ChangeFaceTask(faceDataFile.getPath(), item.id,
							item.md5).execute();
				}
		} else {
			mUseFaceShape = true;
				changeTarget(lastfilter);
				mLastFaceId = null;
		}
	}

	public void switchCamera() {
		// The flag blocks re-entry while a switch runs. The crop rotation is reset for the new
		// camera before rewiring, and the new camera id is saved for next time.
		if (!switchPress) {
			switchPress = true;
			try {
				if (input != null) {
					input.switchCamera();
					cFilter.resetCurRotation();
					changeTarget(lastfilter);
					PreferencesUtils.savePrefInt(getActivity(), "camera_id",
							input.getmCurrentCameraId());
				}
			} catch (Exception e) {
				ULog.d("RecordMusicFragment", "switchCamera failed: " + e);
				e.printStackTrace();
				  
			}
			switchPress = false;
		}
	}

	// Opens the accompaniment only to learn its length. The prepared callback stores it in
	// totalTime and duration and then releases the player. If no length arrives, updateSchedule
	// falls back to the studio's duration while totalTime is under 1000 ms.
	private void initTotalTime() {

		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(mSong.fileURL);
			mediaPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}

		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
            public void onPrepared(MediaPlayer mp) {
				totalTime = duration = mp.getDuration();
				ULog.d("RecordMusicFragment", "totaltime onPrepared: " + totalTime);
				try{
					mediaPlayer.release();
				}catch(Exception e){
					   
				}
				mediaPlayer = null;
			}
		});
	}

	// Runs a countdown of T seconds on mHandler and then starts or resumes recording. Example with
	// T = 3: the image for three is shown at once, two after 1 s, one after 2 s, and recording
	// starts at 3 s. With T = 0 the first tick, 1 s later, goes straight to the start. T = 5
	// starts on the five image.
	private void timerBeginRecord(final boolean isResume, final int T) {
		// Sends the divider back to the middle during the countdown.
		cleanAnimator(true);
		// Blocks every tap in onClick until the countdown ends.
		countDowning = true;
		countDownView.setVisibility(View.VISIBLE);
		ObjectAnimator.ofFloat(countDownView, "alpha", 0.9f, 1, 0)
		.setDuration(500).start();
		ObjectAnimator.ofFloat(countDownView, "scaleX", 1, 1.2f, 0)
		.setDuration(500).start();
		ObjectAnimator.ofFloat(countDownView, "scaleY", 1, 1.2f, 0)
		.setDuration(500).start();
		if (T == 5) {
			countDownView.setImageResource(R.drawable.bg_record_five);
		} else {
			countDownView.setImageResource(R.drawable.bg_record_three);
		}

		mHandler.postDelayed(new Runnable() {
			private int time = T;

			@Override
			public void run() {
				// Any value of 0 or less reaches the final branch, including the first tick when T
				// is 0.
				time--;
				if (time == 4) {
					countDownView
					.setImageResource(R.drawable.bg_record_four);
					mHandler.postDelayed(this, 1000);
				} else if (time == 3) {
					countDownView
					.setImageResource(R.drawable.bg_record_three);
					mHandler.postDelayed(this, 1000);
				} else if (time == 2) {
					countDownView.setImageResource(R.drawable.bg_record_two);
					mHandler.postDelayed(this, 1000);
				} else if (time == 1) {
					countDownView.setImageResource(R.drawable.bg_record_one);
					mHandler.postDelayed(this, 1000);
				} else {
					// Cleared before the visibility checks, so taps work again even when recording
					// does not start.
					countDowning = false;
					if (getActivity() == null || getActivity().isFinishing())
						return;
					countDownView.setVisibility(View.GONE);
					mHandler.removeCallbacks(this);
					// A countdown that ends while the fragment is paused starts nothing; onResume
					// does not restart it.
					if (!isVisible) {
						return;
					} else {
						if (isResume) {
							resumeSongStudio();
							resumeRecordUI();
						} else {
								// A fresh start recomputes the slice from the current lines before
								// the studio restarts.
								startRecordTime=System.currentTimeMillis();
								setSlice(startLine, endLine);
								callreRecord();
						}
					}
				}
				ObjectAnimator.ofFloat(countDownView, "alpha",
						new float[] { 0.9f, 1f, 0 }).setDuration(500).start();
				ObjectAnimator.ofFloat(countDownView, "scaleX",
						new float[] { 1f, 1.2f, 0 }).setDuration(500).start();
				ObjectAnimator.ofFloat(countDownView, "scaleY",
						new float[] { 1f, 1.2f, 0 }).setDuration(500).start();
			}
		}, 1000);
	}

	// Turns start and end lines into a studio slice in seconds. It adds a lead-in of up to 6 s
	// before the first line and up to 3 s of tail after the last one, plus 500 ms. The lead-in and
	// seek values are application-wide static fields, so this changes them for other users as
	// well. Any exception is swallowed and the slice is left unchanged.
	public void setSlice(int startLine, int endLine) {
		if (isAddVideo)
			return;

		try {
			if (startLine >= 0 && endLine >= 0
					&& LyricManager.getInstance().getCurrentLyric() != null) {
				List<LyricHelper.LyricSentence> list = mLyricView
						.getAllRealSentences();
				// The list must reach endLine; otherwise nothing is sliced.
				if (list != null && list.size() > endLine) {
					startTime = list.get(startLine).getTimeStart();
					// A line without words ends at its own start time; otherwise it ends where its
					// last word begins.
					if (list.get(endLine).getLastWord() == null) {
						endTime = list.get(endLine).getTimeStart();
					} else
						endTime = list.get(endLine).getLastWord()
								.getTimeBegin();

					// Lead-in is 6000 ms, cut to startTime when the slice begins earlier. For
					// example, a first line at 4000 ms gives a lead-in of 4000, so the slice
					// starts at 0.
					KShareApplication.OFFSET_TIME = 6000;
					if (startTime < KShareApplication.OFFSET_TIME) {
						KShareApplication.OFFSET_TIME = startTime;
					} else {
						KShareApplication.OFFSET_TIME = 6000;
					}

					// The lyric seek time can never exceed the lead-in.
					if (KShareApplication.LYRIC_SEEK_TIME > KShareApplication.OFFSET_TIME)
						KShareApplication.LYRIC_SEEK_TIME = KShareApplication.OFFSET_TIME;

					long addEndTime;
					if (endLine + 1 < list.size()) {
						addEndTime = list.get(endLine + 1).getTimeStart()
								- endTime;
					} else {
						addEndTime = duration - endTime;
					}
					if (addEndTime > 3000)
						addEndTime = 3000;

					if(addEndTime<0) {
						addEndTime = 0;
					}
					endTime = endTime + addEndTime;
					// Example: startTime 15000 and endTime 31200 give a slice of 9.0 s to 31.7 s.
					mSongStudio.setSlice(
							true,
							(startTime - KShareApplication.OFFSET_TIME) / 1000.0f,
							(endTime + 500) / 1000.0f);

					ULog.d("endTime", "endTime = " + endTime);

					// Start delay is the lead-in minus the lyric seek time.
					mSongStudio
							.setStartDelay(KShareApplication.OFFSET_TIME
									- KShareApplication.LYRIC_SEEK_TIME);

					if (mLyricView instanceof KalaOKLyricView) {
						((KalaOKLyricView) mLyricView).resetLyci(startLine,
								endLine);
					} else {
						((LyricView) mLyricView).resetLyci(startLine, endLine);
					}

				}
			} else {
				// Without valid lines the slice is turned off; the times are passed as they stand.
				mSongStudio.setSlice(false, startTime, endTime);
			}
		} catch (Exception e) {}
	}

	// Uses a lyric already held in memory, or downloads one. Either way it ensures the eigen
	// carrier exists and loads AudioEigen from its file when the file is present.
	private void initLyricData() {
		String lyricURL = "";
		if (mSong == null) {
			Song s = new Song();
			s.lyric_path = "http://lyric.example/lrcx/150/250/39550.lrcx";

			lyricURL = s.lyric_path;
		} else {

			lyricURL = mSong.lyric_path;
		}

		// Must run before the mEigenFile reads below.
		initEigenFile(mSong);

		if (!TextUtils.isEmpty(lyricContent)) {
			LyricManager.getInstance()
			.setCurrentLyric(lyricContent, mEigenFile.eigenFileUrl);
			bindLyricRender();
			mSong.lyricContent = lyricContent;
		} else {
			getLyricByApi(lyricURL);
		}

		ULog.d("RecordMusicFragment", "mEigenFile: " + mEigenFile.eigenFileUrl);

		if (!TextUtils.isEmpty(mEigenFile.eigenFileUrl)) {
			File file = new File(mEigenFile.eigenFileUrl);
			if (file.exists()) {
				mAudioEigen = new AudioEigen(mEigenFile.eigenFileUrl);
			}
		}
	}

	// An empty or null URL shows an error in the lyric view instead of making a request.
	private void getLyricByApi(String lyricAPI) {

		if(!"".equals(lyricAPI) && lyricAPI!=null ){
			ULog.d("RecordMusicFragment", "getLyricAPI: " + lyricAPI);
			KShareUtil.runAsyncTask(lyricAPI, mLyricListener ,
					CommonUtil.getSongLyricPath());
		}else{
			ULog.d("RecordMusicFragment", "歌词url为空");
			setError("爱唱");
		}
	}

	
	// Starts a take. It sends the headset state, sets the finish handling, starts the lyric, and
	// restarts both tick tasks, removing them first so they never run twice. The partner video
	// starts when ready.
	private void beginRecord() {
		mSongStudio.onValueChanged("headphone", isHeadPhone);

		mSongStudio.setOnFinishListener(new BaseSongStudio.OnFinishListener() {
			@Override
			public void onFinished(BaseSongStudio st) {

				ULog.d("RecordMusicFragment", "record finish OnFinishListener + status: " + st.status);

				// A finish while still Recording means the end of the song or slice was reached.
				// The studio is told to quit saving after 3 tries, and then the crop is either
				// looped with a 3 s countdown or saved.
				if (st.status == BaseSongStudio.SongStudioStatus.Recording) {
					mSongStudio.savingQuitCount = 3;
					if (isLoop) {
						startRecord(3);
					} else {
						saveRecord();
					}

				} else {
					// Any other finish, such as a stop from the give-up broadcast, only flushes
					// the buffer and does not open the next screen. It waits at most two 1 s
					// sleeps on the callback's thread for writes to end.
					if (mSongStudio != null) {
						if (mSongStudio.isWritingByteBuffer()) {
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
						mSongStudio.saveBuffer();
					}
				}
			}
		});

		playLyric();

		mHandler.removeCallbacks(mUpdateTimeTask);
		mBackHander.removeCallbacks(mUpdateAnimatorTask);

		mHandler.postDelayed(mUpdateTimeTask, 50);
		mBackHander.postDelayed(mUpdateAnimatorTask, 100);

	    if (mVideoInput != null) {
			mVideoInput.startWhenReady();
		}
	}

	// Dispatches to whichever lyric view type initLyricView chose.
	private void playLyric() {
		if (mLyricView instanceof KalaOKLyricView) {
			((KalaOKLyricView) mLyricView).play();
		} else {
			((LyricView) mLyricView).play();
		}
	}

	private void pauseLyric() {
		if (mLyricView instanceof KalaOKLyricView) {
			((KalaOKLyricView) mLyricView).pause();
		} else {
			((LyricView) mLyricView).pause();
		}
	}

	
	/**
	 * 录歌时中间部分采用动画形式依次显示
	 */
	@SuppressLint("NewApi")
	private void PollAndPlayAnimator() {
		// Plays the split steps in order on the 50 ms tick. An absent or cancelled step is
		// replaced by the next one. A started step is replaced once it stops running. An unstarted
		// step waits mDelay from the first time it is seen and then starts. The method does
		// nothing outside video chorus.
		if (mRecordSongStatus != RecordSongStatus.VideoInvite_VideoHe) {
			return;
		}

		if (mCurrentAnimator == null || mCurrentAnimator.isCancel) {
			mCurrentAnimator = mSplitAnimators.poll();
		} else {
			// isBegin with isRunning false means the step has finished, so the next one is taken.
			if (mCurrentAnimator.isBegin) {
				// 动画正在进行时
				if (mCurrentAnimator.isRunning()) {
					return;
				}
				mCurrentAnimator = mSplitAnimators.poll();
			} else {
				// The wait is measured from the first tick that sees this step. Example: with
				// mDelay 500, taken at t, it starts on the first tick at or after t+500 and then
				// runs for 700 ms.
				if (mCurrentAnimator.mDelay > 0) {
					if (mCurrentAnimator.mBeginTime == 0) {
						mCurrentAnimator.mBeginTime = System
								.currentTimeMillis();
					}
					if ((System.currentTimeMillis() - mCurrentAnimator.mBeginTime) < mCurrentAnimator.mDelay) {
						return;
					}
				}
				mCurrentAnimator.start();
				return;
			}
		}

		// A step just taken from the queue follows the same delay rule; a null poll leaves nothing
		// to play until something is queued.
		if (mCurrentAnimator != null) {
			if (mCurrentAnimator.mDelay > 0) {
				if (mCurrentAnimator.mBeginTime == 0) {
					mCurrentAnimator.mBeginTime = System.currentTimeMillis();
				}

				if ((System.currentTimeMillis() - mCurrentAnimator.mBeginTime) < mCurrentAnimator.mDelay) {
					return;
				}
			}

			mCurrentAnimator.start();
		}
	}

	// Stops both ticks, closes the effect popup, unregisters both receivers and pauses the take.
	// isVisible goes false, so give-up broadcasts and finished countdowns are ignored until
	// onResume.
	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd("录歌界面");

		ULog.d("RecordMusicFragment", "onPause");

		isVisible = false;

		ULog.d("RecordMusicFragment", "input update: onPause");

		mHandler.removeCallbacks(mUpdateTimeTask);
		mBackHander.removeCallbacks(mUpdateAnimatorTask);

		if (tongingPopupWindow != null) {
			tongingPopupWindow.dismissAudioProcess();
		}
		unregisterReceiver();
		unregisterGiveUpReceive();

		pauseRecord();
	}

	// Restarts a take from the beginning. When the popup exists, the finish listener is dropped
	// before retry so the old take is not saved, and the audio effects are reset. Only the pause
	// button UI is restored, because beginRecord already starts playback.
	private void callreRecord() {
		if (mSongStudio != null) {
			if (tongingPopupWindow != null) {
				mSongStudio.setOnFinishListener(null);
				mSongStudio.retry();
				tongingPopupWindow.resetEffectParam();
			}

			beginRecord();
			resumeRecord(true);
		}
	}

	// Called on each tick while recording or paused; it moves the lyric and writes the timer. With
	// a slice, playback includes the lead-in, so lyric time is startTime plus playback minus the
	// lead-in. Example: startTime 15000, lead-in 6000 and playback 8000 put the lyric at 17000 and
	// show 0:02.
	private void updateSchedule() {
		// totalTime under 1000 ms means no length is known yet, so the studio's value is used.
		if (totalTime < 1000) {
			totalTime = duration = mSongStudio.getDuration();
			ULog.d("RecordMusicFragment", "totaltime = " + totalTime);
		}
		// Keeps the lead-in no longer than startTime, as setSlice does.
		if (endTime > 0) {
			if (startTime < KShareApplication.OFFSET_TIME) {
				KShareApplication.OFFSET_TIME = startTime;
			}
			totalTime = endTime - startTime;
		}

		long miliseconds = mSongStudio.getCurrentPlaybackTime();

		if (endTime > 0) {
			// Added-video takes measure against the lyric seek time and show raw playback in the
			// timer.
			if (isAddVideo) {
				if (miliseconds-KShareApplication.LYRIC_SEEK_TIME < 0) {
					LyricController.getInstance().updateByTime(startTime);
				} else {
					LyricController.getInstance().updateByTime(
							startTime + miliseconds - KShareApplication.LYRIC_SEEK_TIME);
				}
				mTimerText.setText(UIUtil.getInstance().toTime(miliseconds)
						+ "/" + UIUtil.getInstance().toTime(totalTime));
			} else {
				// Inside the lead-in the timer shows 0 and the lyric shows a seconds countdown.
				// Example: lead-in 6000 and playback 2500 give (3500 / 1000) + 1 = 4.
				if (miliseconds - KShareApplication.OFFSET_TIME < 0) {
					LyricController.getInstance().updateByTime(startTime);
					mTimerText
					.setText(UIUtil.getInstance().toTime(0)
							+ "/"
							+ UIUtil.getInstance().toTime(
									totalTime));

					if (mLyricView instanceof LyricView) {
						((LyricView) mLyricView)
						.setOnstartDrawWordTime((int) ((KShareApplication.OFFSET_TIME - miliseconds) / 1000 + 1));
					} else {
						((KalaOKLyricView) mLyricView)
						.setOnstartDrawWordTime((int) ((KShareApplication.OFFSET_TIME - miliseconds) / 1000 + 1));
					}

				} else {
					if (mLyricView instanceof LyricView) {
						((LyricView) mLyricView).setOnstartDrawWordTime(0);
					} else {
						((KalaOKLyricView) mLyricView)
						.setOnstartDrawWordTime(0);
					}
					LyricController
					.getInstance()
					.updateByTime(
							startTime
							+ miliseconds
							- KShareApplication.OFFSET_TIME);
					mTimerText
					.setText(UIUtil.getInstance().toTime(
							miliseconds
							- KShareApplication.OFFSET_TIME)
							+ "/"
							+ UIUtil.getInstance()
							.toTime(totalTime));
				}
			}
		} else {
			// Without a slice, playback time is used directly for both the lyric and the timer.
			if (mLyricView instanceof KalaOKLyricView) {
				((KalaOKLyricView) mLyricView).setOnstartDrawWordTime(0);
			} else {
				((LyricView) mLyricView).setOnstartDrawWordTime(0);
			}
			LyricController.getInstance().updateByTime(miliseconds);
			mTimerText.setText(UIUtil.getInstance().toTime(miliseconds) + "/"
					+ UIUtil.getInstance().toTime(totalTime));
		}
	}

	// Sends a code to the main handler; saveRecord uses it to hand RECORD_FINISH from the studio
	// callback to the UI thread.
	public void handleMessage(int what) {
		Message message = mHandler.obtainMessage();
		message.what = what;
		mHandler.sendMessage(message);
	}


	// Stamps the chorus, invite and media-type flags of the current mode onto the song and returns
	// the same object; null input is returned unchanged.
	private Song changeSongStatus(Song song) {
		if (song == null || mRecordSongStatus == null) {
			return song;
		}

		song.is_hechang = mRecordSongStatus.isHechang();
		song.is_invite = mRecordSongStatus.isInvite();
		song.setMediaType(mRecordSongStatus.isVideo() ? WeiBo.MediaType.Video
				: WeiBo.MediaType.Audio);
		return song;
	}

	// Counts every call but shows only the first alert; nothing in this class sets show back to
	// false.
	public void showException(Activity context, int error) {

		showNum++;
		if (!show) {
			show = true;
			CameraUtil.showException(getActivity(), error, true);
		}
	}

	// Resumes the camera, restarts both ticks (removing them first so they never run twice) and
	// registers the headset and give-up receivers.
	@Override
	public void onResume() {
		super.onResume();

		MobclickAgent.onPageStart("录歌界面");
		ULog.d("RecordFragmentActivity", "fragment onResume");

		isVisible = true;

		ULog.d("RecordMusicFragment", "onResume: " + input);
		if (input != null) {
			input.onResume();
		}

		ULog.d("RecordMusicFragment", "input update: onResume");

		mHandler.removeCallbacks(mUpdateTimeTask);
		mBackHander.removeCallbacks(mUpdateAnimatorTask);

		mHandler.postDelayed(mUpdateTimeTask, 50);
		mBackHander.postDelayed(mUpdateAnimatorTask, 100);

		initHeadSetReceive();
		registerGiveUpReceive();
		ULog.d("RecordFragmentActivity", "fragment onResume end");
	}

    private View record_btn_duchang, record_btn_hechang;
    private View gaoji;
    private View record_btn_duping, record_btn_heping;


    // Pauses an accompaniment download still running, marks the view finished, quits the back
    // thread, tears down the render pipeline and drops every queued mHandler message the view
    // would act on.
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
        mHandler.removeMessages(DISMESS_AUDIO_PROCESS);
        mHandler.removeMessages(STATUS_UPDATE_LYRC);
        mHandler.removeMessages(RECORD_FINISH);
        mHandler.removeMessages(STATUS_ERROR_NOT_ALLOW);
        mHandler.removeMessages(STATUS_ERROR_USED);
        mHandler.removeMessages(STATUS_ERROR_MIC_INIT);
        mHandler.removeMessages(STATUS_ERROR_VIDEO_NOT_ALLOW);
        mHandler.removeMessages(UPDATE_TIP_TEXT);
        mHandler.removeMessages(UPDATE_CHANGE_FACE_UI);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the lyric view from the shared LyricController so it stops drawing into a dead
        // view.
        LyricController.getInstance().removeRender(mLyricView);
        ULog.d("RecordMusicFragment", "onDestroy");
        tongingPopupWindow = null;
        mStarAssortmentFragment = null;
        if (mSongStudio != null) {
            ULog.d("RecordMusicFragment", "onDestroy 001");
            ULog.d("RecordMusicFragment", "onDestroy 002");
        }

        // Detaches this fragment's listener from the song and cancels its requests before dropping
        // it.
        if (mSong != null) {
            mSong.setListener(null);
            mSong.cancel();
            mSong = null;
        }
    }

	@Override
	public void seekTo(final long position) {
	}

	// Exception occurred
	@Override
	public boolean onError(final MediaPlayer mp, final int what, final int extra) {
		// Returning false lets MediaPlayer go on to call its completion listener after the error.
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

	// Every tap is ignored during a countdown. After any handled tap, the chorus guide line is
	// shown only in AudioOne_VideoInvite mode.
	@SuppressLint("NewApi")
    @Override
	public void onClick(View v) {
		if (countDowning) {
			return;
		}
		switch (v.getId()) {
		case R.id.head_back:
			giveUprecord();

			break;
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
		// Restart is offered only once the studio has left the Initted state.
		case R.id.record_btn_rerecord:
			MobclickAgent.onEvent(getActivity(), "ClickRecord");
			if (mSongStudio.status != BaseSongStudio.SongStudioStatus.Initted) {
				showReRecordDialog();
			}

			break;
		case R.id.record_report_btn:
			// Report
			ReportUtil.showReportSongDialog(getActivity(), mSong.bzid, mSong.name);

			break;
		// Switches an invite mode back to its solo form (audio or video). Any other mode shows a
		// hint and changes nothing.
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
		// Switches a solo mode to its invite form; chorus modes stay as they are.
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
				// Split layout: the divider swings between thirds.
				mEndSplit = 1.0f / 3;
				isCycle = true;
				SPLIT_GAP = 0.015f;
				beginFenPinAnimator();
			}

			break;
		// Solo layout: the divider swings the full width.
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
		case R.id.record_btn_voice_video:// 切换演唱模式
			// A selected button means audio, so a tap switches to video and builds the camera
			// pipeline. Otherwise the video views are hidden and the tips come back. Chorus modes
			// show a hint and keep their medium.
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
		case R.id.download_button:
			// Selected means still downloading or failed. Only a failed state retries, and taps
			// during a download do nothing. An unselected button opens the recording view.
			if (v.isSelected()) {
				if (isDownloadFail) {
					startDownloadSong(mSong);
				}
				break;
			}else{
				initRecordingView(container);
			}
			

			// The chorus flag is copied from the toggle after the recording view is built, and a
			// chorus or invite take hides the crop button.
			if (record_btn_hechang.isSelected())
				mSong.is_hechang = true;
			else
				mSong.is_hechang = false;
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
			// Outside the lead-in, the take must be longer than 1 s before the finish dialog is
			// offered.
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
		// Index 6 is passed for the advanced button, and the cheek and jaw sliders are opened.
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
		// The slim-face tab swaps the level 5 button for the advanced button.
		case R.id.buttom_btn_shoulian: // 瘦脸
			setButtomBtn(v, shoulianNum);
			newfu5.setVisibility(View.GONE);
			gaoji.setVisibility(View.VISIBLE);

			break;
		case R.id.iv_intercept_close: // 截歌关闭
			closeInterceptSongView();
			resumeRecord();

			break;
		// Clears the crop, restores the full lyric and restarts the take at once without a
		// countdown.
		case R.id.tv_sing_holonomy: // 从头唱到尾
			isLoop = false;
			startLine = -1;
			endLine = -1;
			startTime = 0;
			endTime = 0;
			totalTime = duration;

			if (mLyricView instanceof KalaOKLyricView) {
				((KalaOKLyricView) mLyricView).resetLyci(startLine, endLine);
			} else {
				((LyricView) mLyricView).resetLyci(startLine, endLine);
			}

			setJieGe();

			break;
		case R.id.tv_sing_intercept: // 只唱我截到的
			isLoop = false;
			// Turns bar positions into line numbers. Row 0 of the panel is blank, and bars snap to
			// 120k - 60. Example: top at 180 gives startLine 1, and bottom at 420 gives endLine 2,
			// which are the lyrics on rows 2 and 3.
			startLine = (int) (rl_top.getY() / textItemHeight);
			endLine = (int) (rl_bottom.getY() / textItemHeight) - 1;

			setJieGe();

			break;
		// Same lines as the crop above, but the studio's natural finish restarts this part with a
		// 3 s countdown instead of saving.
		case R.id.tv_sing_loop: // 只循环唱我截到的
			isLoop = true;
			startLine = (int) (rl_top.getY() / textItemHeight);
			endLine = (int) (rl_bottom.getY() / textItemHeight) - 1;

			setJieGe();

			break;
		default:
			break;
		}

		if (mRecordSongStatus == RecordSongStatus.AudioOne_VideoInvite) {
			// 视频邀唱演唱歌词竖线提示
			container.findViewById(R.id.record_video_hechang_line).setVisibility(View.VISIBLE);
		} else {
			container.findViewById(R.id.record_video_hechang_line).setVisibility(View.GONE);
		}
	}

	// Closes the panel and restarts with no countdown; startRecord applies the slice first.
	private void setJieGe() {
		closeInterceptSongView();

		startRecord(0);
	}

	// Shows the cheek and jaw sliders. Listeners are set on every call, replacing the earlier
	// ones. Each change is saved at once and passed to chageFacePosition.
	private void setVisiableAdvancedSetting() {
		container.findViewById(R.id.rl_filter_top).setVisibility(View.GONE);
		container.findViewById(R.id.rl_advanced_setting).setVisibility(View.VISIBLE);

		TextView tv_advanced_break = (TextView) container.findViewById(R.id.tv_advanced_break);
		tv_advanced_break.setText("< 瘦脸");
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

	// Returns from the sliders to the beauty level row.
	private void setGoneAdcancedSetting() {
		container.findViewById(R.id.rl_filter_top).setVisibility(View.VISIBLE);
		container.findViewById(R.id.rl_advanced_setting).setVisibility(View.GONE);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	// The filter list is hidden first, so only one of the two panels is ever open.
	private void showOrDismissChangeFaceView() {
		record_horizontal_scrollview.setVisibility(View.GONE);
		if (change_face_parent.getVisibility() == View.GONE) {
			change_face_parent.setVisibility(View.VISIBLE);
		} else {
			change_face_parent.setVisibility(View.GONE);
		}
	}

	// Finds the category strip and pager; initConfigChangeFace calls it before building the
	// adapter.
	private void initViewChangeFace() {
		ll_change_face_buttons = (LinearLayout) container.findViewById(R.id.ll_change_face_buttons);
		mHorizontalScrollView = (HorizontalScrollView) container.findViewById(R.id.hsc_change_face_buttons);
		mHorizontalScrollView.setSmoothScrollingEnabled(true);
		change_face_pager = (NoPreloadViewPager) container.findViewById(R.id.change_face_pager);
	}

	// Requests the face list. On success the list is cached to file and the category buttons are
	// rebuilt. Any queued pager rebuild is removed, because disposeDataChangeFace posts a new one
	// once its checks end.
	private void initDataChangeFace() {
		if (getActivity() == null || getActivity().isFinishing())
			return;

		changeFaceList = new ChangeFaceList();

		changeFaceList.getFacesHTTP();

		changeFaceList.setListener(new SimpleRequestListener() {
			@Override
			public void onRequestFinished(RequestObj rObj) {
				super.onRequestFinished(rObj);

				changeFaceList = (ChangeFaceList) rObj;
				mChangefaceCache = (ChangeFaceList) rObj;
				SharedPreferencesUtil.saveObjectToFile(KShareApplication.getInstance(), mChangefaceCache, "chage_face_chace");

				mHandler.removeMessages(UPDATE_CHANGE_FACE_UI);

				disposeDataChangeFace(changeFaceList.content.result);
			}

			@Override
			public void onRequestFailed(RequestObj rObj) {
				super.onRequestFailed(rObj);
				Toaster.showLongAtCenter(getActivity(), ContextError.getErrorString(rObj.getErrno(), rObj.getErrObj()));
			}
		});
	}


	// 变脸按钮 处理接口传递的数据（变脸图标）
	private void disposeDataChangeFace(
			final ChangeFaceList.Content.Result result) {
		// Builds one button per category in the strip. The first shows its selected icon and the
		// rest their plain icons. Each cell is a fifth of the screen wide and 49 dp high, with a
		// 30 dp icon, and a tap jumps the pager to that category.
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
	
		final int size = result.faces.size();
		ll_change_face_buttons.removeAllViews();

		for (int i = 0; i < size; i++) {
			final int j = i;

			final ImageView imageView = new ImageView(getActivity());
			if (i == 0) {
				ImageLoaderUtil.getInstance().displayImage(
						result.faces.get(i).icon_c, imageView,
						ImageUtil.getDefaultChangeFaceButtonsOption());
			} else {
				ImageLoaderUtil.getInstance().displayImage(
						result.faces.get(i).icon, imageView,
						ImageUtil.getDefaultChangeFaceButtonsOption());
			}

			RelativeLayout relativeLayout_change_face_button = new RelativeLayout(
					getActivity());
			relativeLayout_change_face_button.addView(imageView);
			ll_change_face_buttons.addView(relativeLayout_change_face_button);
			ViewGroup.LayoutParams layoutParams_relative = relativeLayout_change_face_button
					.getLayoutParams();
			layoutParams_relative.height = (int) UIUtil.getInstance().dpTopx(
					49);
			layoutParams_relative.width = UIUtil.getInstance()
					.getmScreenWidth() / 5;

			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView
					.getLayoutParams();
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			layoutParams.height = (int) UIUtil.getInstance().dpTopx(30);
			layoutParams.width = (int) UIUtil.getInstance().dpTopx(30);
			
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					change_face_pager.setCurrentItem(j);
					
				}
			});
		}
		
		// When the star page exists, cached picks are unmarked and inserted at the front of that
		// page's zips.
		if (result.withstarface == 1 && mChangefaceCacheSelect != null && mChangefaceCacheSelect.mList_select_zips.size() > 0) { //所有星加本地缓存的最近跳转的面具
			
			for (int i = 0; i < mChangefaceCacheSelect.mList_select_zips.size(); i++) {
				mChangefaceCacheSelect.mList_select_zips.get(i).isSelect = false;
			}
			result.faces.get(result.starfacepos).zips.addAll(0, mChangefaceCacheSelect.mList_select_zips);
			
			
		}
		
		// The face button shows, in order of preference, the pick held by the activity, the song's
		// recommended face, or the default icon.
		if (((RecordFragmentActivity) getActivity()).zip != null) {
		
			ImageLoaderUtil.getInstance().displayImage(((RecordFragmentActivity) getActivity()).zip.icon, (ImageView) this.container.findViewById(R.id.record_btn_changeface),
					ImageUtil.getDefaultChangeFaceItemOption());
		} else if (mChangeFaceSong != null && !TextUtils.isEmpty(mChangeFaceSong.recommend_face.icon)) {
			ImageLoaderUtil.getInstance().displayImage(mChangeFaceSong.recommend_face.icon, (ImageView) this.container.findViewById(R.id.record_btn_changeface),
					ImageUtil.getDefaultChangeFaceItemOption());
		} else {
			((ImageView) this.container.findViewById(R.id.record_btn_changeface)).setImageResource(R.drawable.luzhi_change_face_icon);
		}
		

		// Edits result.faces in place on the UI thread. The star page ends up as [type 2, type 1,
		// recommended face if any, cached picks..., server zips], and every other page as [type
		// 1, server zips...]. Only the download check below runs off the UI thread.
		final List<Zip> checkZips = new ArrayList<Zip>();
		for (int i = 0; i < result.faces.size(); i++) { // 添加无和默认
			// The placeholders are inserted at index 0, so each page's own zips keep their order
			// after them.
			if (result.withstarface == 1 && i == result.starfacepos) {
				if ( mChangeFaceSong != null && !TextUtils.isEmpty(mChangeFaceSong.recommend_face.icon)) {
					result.faces.get(i).zips.add(0, mChangeFaceSong.recommend_face);
				}
				Zip zip_1 = new Zip();
				zip_1.type = 1;
				Zip zip_2 = new Zip();
				zip_2.type = 2;
				result.faces.get(i).zips.add(0, zip_1);
				result.faces.get(i).zips.add(0, zip_2);
			} else {
				Zip zip_3 = new Zip();
				zip_3.type = 1;
				result.faces.get(i).zips.add(0, zip_3);
			}
			checkZips.addAll(result.faces.get(i).zips);
		}

		// Checks each zip's file off the UI thread: status 2 when the file exists and its MD5
		// matches, 0 otherwise. The result reaches the pager through UPDATE_CHANGE_FACE_UI.
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (int j = 0; j < checkZips.size(); j++) {
					String strFile = CommonUtil.getChangeFaceDir() + "star/" + checkZips.get(j).id + ".zip";
					if (fileIsExists(strFile) && checkZips.get(j).md5.equals(FileUtils.getFileMD5(strFile))) {
						checkZips.get(j).status = 2; // 已下载
					} else {
						checkZips.get(j).status = 0; // 未下载
					}
				}
				
				// The UI update is skipped when the screen has already gone.
				if (getActivity() != null && !getActivity().isFinishing() && !isFinish) {
					mHandler.sendEmptyMessage(UPDATE_CHANGE_FACE_UI);
				}
			}
		}).start();

	}
	
	
	
	// 变脸导航 处理接口传递的数据（n变脸ViewPager）
	private void updaDataChangeFace(final ChangeFaceList.Content.Result result) {
	
		// Rebuilds the pager from the result and sets page handling. On each selection every
		// category icon is reset, the selected one gets its selected icon, and the strip scrolls
		// so that button is visible.
		if (mChangeFacePageAdapter == null) {
			mChangeFacePageAdapter = new ChangeFacePageAdapter(fragmentManager, result.faces, result.withstarface, result.starfacepos);
		} else {
			mChangeFacePageAdapter.upData(result.faces, result.withstarface, result.starfacepos);
		}
		
		
		change_face_pager.setAdapter(mChangeFacePageAdapter);
		change_face_pager.setOnPageChangeListener(new NoPreloadViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int status) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {

				for (int i = 0; i < ll_change_face_buttons.getChildCount(); i++) {
					ImageView imageView = (ImageView) ((RelativeLayout) ll_change_face_buttons.getChildAt(i)).getChildAt(0);
					ImageLoaderUtil.getInstance().displayImage(result.faces.get(i).icon, imageView, ImageUtil.getDefaultChangeFaceButtonsOption());
				}

				RelativeLayout relativeLayoutSelect = (RelativeLayout) ll_change_face_buttons.getChildAt(position);
				ImageView imageViewSelect = (ImageView) relativeLayoutSelect.getChildAt(0);
				ImageLoaderUtil.getInstance().displayImage(result.faces.get(position).icon_c, imageViewSelect, ImageUtil.getDefaultChangeFaceButtonsOption());
				if (changeFaceList != null && changeFaceList.content != null && changeFaceList.content.result != null) {
				int starPositionItem = changeFaceList.content.result.starfacepos; // 星加有数据的pos
				
				// After a star pick, one selection skips the scroll; the flag is then cleared.
				if (starPositionItem > 0 && isSearchBreak) { // 已经有将所有星加数据add进去
					isSearchBreak = false;
					
				} else {
					
					// Pages 5 and above jump to the right end of the strip and lower pages to the
					// left. The offset nudges below then bring the selected cell fully into view.
					if (position >= 5) {
						mHorizontalScrollView.fullScroll(View.FOCUS_RIGHT);
					}
					if (position < 5) {
						mHorizontalScrollView.fullScroll(View.FOCUS_LEFT);
					}
					scrollViewWidth = mHorizontalScrollView.getWidth();
					// Example: strip width 1080, offset 0 and a selected cell ending at 1296
					// scroll by 216 and set offset to 216.
					if (scrollViewWidth + offset < relativeLayoutSelect.getRight()) {
						mHorizontalScrollView.smoothScrollBy(relativeLayoutSelect.getRight() - (scrollViewWidth + offset), 0);
						offset += relativeLayoutSelect.getRight() - (scrollViewWidth + offset);
					}
					if (offset > relativeLayoutSelect.getLeft()) {
						mHorizontalScrollView.smoothScrollBy(relativeLayoutSelect.getLeft() - offset, 0);
						offset += relativeLayoutSelect.getLeft() - offset;
					}
				}
				}
			}

		});
		

	}

	@SuppressLint("NewApi")
	private void loadFragment(int index) {

		// Only index 10, which the star page's showView sends, does anything here.
		switch (index) {
		case 10:
			// The star list is requested, and the star fragment is added on first use or shown
			// again. Its content is filled when the request finishes.
			changeFaceList_star = new ChangeFaceList();
			changeFaceList_star.getStarsHTTP();
			final FragmentTransaction transaction = fragmentManager.beginTransaction();
			hideFragments(transaction);
			container.findViewById(R.id.switch_star_content).setVisibility(View.VISIBLE);

			if (mStarAssortmentFragment == null) {
				mStarAssortmentFragment = StarAssortmentFragment.newInstance(changeFaceList_star.content.result.faces, false);
				transaction.add(R.id.switch_star_content, mStarAssortmentFragment);
			} else {

				transaction.show(mStarAssortmentFragment);

			}
			mStarAssortmentFragment.setOnStarAssortmentListener(new StarAssortmentFragment.OnStarAssortmentListener() {
				
				@Override
				public void onSelectStar(Zip zip) {

				}
				
				@Override
				public void onFinish() {
					hideFragments(transaction);

				}
			});
			
			transaction.commit();
			changeFaceList_star.setListener(new SimpleRequestListener() {

				@Override
				public void onRequestFailed(RequestObj robj) {
					super.onRequestFailed(robj);
					Toaster.showLongAtCenter(getActivity(), ContextError.getErrorString(robj.getErrno(), robj.getErrObj()));

				}

				@Override
				public void onRequestFinished(final RequestObj rObj) {
					super.onRequestFinished(rObj);
					upDataChangeFaceListStar(transaction);

				}
			});

			break;
		default:
			break;
		}

	}

	private void upDataChangeFaceListStar(final FragmentTransaction transaction) {
		// Fills the star fragment and handles a pick. All selections are cleared and the face is
		// applied. A star already on the star page moves to index 2, after the two placeholders,
		// and to the front of the saved picks. A new star is inserted at index 2 and at the front
		// of the picks. The pager is then rebuilt and jumps to the star page. Without a loaded
		// list a network hint is shown.
		if (changeFaceList != null && changeFaceList_star != null && changeFaceList_star.content.result.faces != null) {
			
			mStarAssortmentFragment.upDataChangeFaceList(changeFaceList_star.content.result.faces);
			mStarAssortmentFragment.setOnStarAssortmentListener(new StarAssortmentFragment.OnStarAssortmentListener() {

				@Override
				public void onFinish() {
					hideFragments(transaction);
				}

				@Override
				public void onSelectStar(final Zip zip) {

					hideFragments(transaction);

					// Makes the next page selection skip its auto-scroll.
					isSearchBreak = true; // 不要全局初始化值，主意放置位置，内外循环的跳出

					for (int x = 0; x < changeFaceList.content.result.faces.size(); x++) {// 所有的都设置false
						for (int i = 0; i < changeFaceList.content.result.faces.get(x).zips.size(); i++) {
							changeFaceList.content.result.faces.get(x).zips.get(i).isSelect = false;

						}
					}
					
					//设置有动作变化的变脸
					FaceChange(zip);

		
					int starPositionItem = changeFaceList.content.result.starfacepos;
					if (changeFaceList.content.result.faces.size() > starPositionItem) {

						for (int i = 0; i < changeFaceList.content.result.faces.get(starPositionItem).zips.size(); i++) {

							if (changeFaceList.content.result.faces.get(starPositionItem).zips.get(i).md5.equals(zip.md5)) {

								Zip zip1 = changeFaceList.content.result.faces.get(starPositionItem).zips.get(i);

								changeFaceList.content.result.faces.get(starPositionItem).zips.remove(i);

								zip1.isSelect = true;
								changeFaceList.content.result.faces.get(starPositionItem).zips.add(2, zip1);

								// A star already among the saved picks moves to the front of the
								// list instead of being added twice.
								for (int j = 0; j < mChangefaceCacheSelect.mList_select_zips.size(); j++) { // 选中的不存，原已有的自动更新顺序
									if (mChangefaceCacheSelect.mList_select_zips.get(j).md5.equals(zip.md5)) {

										Zip zip2 = mChangefaceCacheSelect.mList_select_zips.get(j);

										mChangefaceCacheSelect.mList_select_zips.remove(j);

										mChangefaceCacheSelect.mList_select_zips.add(0, zip2);

									}
								}
								SharedPreferencesUtil.saveObjectToFile(KShareApplication.getInstance(), mChangefaceCacheSelect, "chage_face_select_list");
								if (mChangeFacePageAdapter == null) {

									mChangeFacePageAdapter = new ChangeFacePageAdapter(fragmentManager, changeFaceList.content.result.faces, changeFaceList.content.result.withstarface,
											changeFaceList.content.result.starfacepos);

								} else {
									mChangeFacePageAdapter.upData(changeFaceList.content.result.faces, changeFaceList.content.result.withstarface, changeFaceList.content.result.starfacepos);
								}
								change_face_pager.setAdapter(mChangeFacePageAdapter);
								change_face_pager.setCurrentItem(starPositionItem);
								return;
							}
						}

						// A star not yet on the page is added both to the page and to the saved
						// picks.
						changeFaceList.content.result.faces.get(starPositionItem).zips.add(2, zip);
						mChangefaceCacheSelect.mList_select_zips.add(0, zip);
						SharedPreferencesUtil.saveObjectToFile(KShareApplication.getInstance(), mChangefaceCacheSelect, "chage_face_select_list");
						zip.isSelect = true;
						if (mChangeFacePageAdapter == null) {
							mChangeFacePageAdapter = new ChangeFacePageAdapter(fragmentManager, changeFaceList.content.result.faces, changeFaceList.content.result.withstarface,
									changeFaceList.content.result.starfacepos);
						} else {
							mChangeFacePageAdapter.upData(changeFaceList.content.result.faces, changeFaceList.content.result.withstarface, changeFaceList.content.result.starfacepos);
						}

						change_face_pager.setAdapter(mChangeFacePageAdapter);
						change_face_pager.setCurrentItem(starPositionItem);
					}

				}
			});
		} else {
			ToastUtils.show(getActivity(), "请检查网络状态");

		}

	}

	// Hides the star container and the fragment; the caller decides when the transaction is
	// committed.
	@SuppressLint("NewApi")
	public void hideFragments(FragmentTransaction transaction) {
		if (mStarAssortmentFragment != null) {
			container.findViewById(R.id.switch_star_content).setVisibility(View.GONE);
			transaction.hide(mStarAssortmentFragment);
		}

	}
	
	public boolean isVisibleStarContent() {
		return container.findViewById(R.id.switch_star_content).getVisibility() == View.VISIBLE;
	}

	// Any exception while checking is treated as a missing file.
	public boolean fileIsExists(String strFile) {
		try {
			File f = new File(strFile);
			if (!f.exists()) {
				return false;
			}

		} catch (Exception e) {
			return false;
		}

		return true;
	}

	// Switches the beauty tab. It always closes the advanced sliders and shows level 5 instead of
	// the advanced button. When v is not already selected it becomes the only selected tab and its
	// level is applied.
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

	private void setNumBtn(int num) {
		// The filter tab shows the filter list. The other tabs show the level row, apply the level
		// and save it under the tab's own key.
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
				// Level 6 from the advanced button is saved but not applied as a chin shape.
				if (num != 6) {
					changeFaceShape(ACFaceShapeFilter.FaceShapeType.CHIN,
							shoulianNum);
				}
				PreferencesUtils.savePrefInt(getActivity(),
						"key_shoulian", num);
			}

			LinearLayout newfu_layout = (LinearLayout) container
					.findViewById(R.id.newfu_layout);
			// The row child at index num is marked selected and the others cleared.
			for (int i = 0; i < newfu_layout.getChildCount(); i++) {
				if (i == num) {
					newfu_layout.getChildAt(i).setSelected(true);
				} else {
					newfu_layout.getChildAt(i).setSelected(false);
				}
			}
		}
	}

	// Saves the list index of the current filter; -1, when it is not in the list, is ignored by
	// initVideo on the next load.
	private void saveRecordFilter() {
		if (filterList != null) {
			PreferencesUtils.savePrefInt(getActivity(),
					"filter_id",
					filterList.indexOf(lastfilter));
		}
	}

	// Shows the saving dialog and replaces the finish listener set in beginRecord, so stopping
	// always saves, whatever the studio status. The callback then calls saveRecord, which posts
	// RECORD_FINISH.
	private void stopRecord() {
		if (getActivity() != null) {
			dialog = new ProgressLoadingDialog(getActivity(), "准备回放...");
			dialog.show();
		}

		mSongStudio
				.setOnFinishListener(new BaseSongStudio.OnFinishListener() {
					@Override
					public void onFinished(BaseSongStudio st) {
						ULog.d("RecordMusicFragment", "OnFinishListener");
						mSongStudio.savingQuitCount = 2;
						saveRecord();
					}
				});
		ULog.d("RecordMusicFragment", "mSongStudio stop");
		mSongStudio.stop();
	}

	// Waits at most two 1 s sleeps on the calling thread while the studio is still writing, then
	// saves the buffer and posts RECORD_FINISH to the main handler.
	private void saveRecord() {
		if (mSongStudio != null) {
			if (mSongStudio.isWritingByteBuffer()) {
				try {
					ULog.d("RecordMusicFragment",
							"OnFinishListener Thread.sleep(1000);");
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

		handleMessage(RECORD_FINISH);
	}

	// Pauses the take while the dialog is open. Button 102 restarts after a 3 s countdown; any
	// other button, or cancelling, resumes.
	private void showReRecordDialog() {
		MMAlert.showMyAlertDialog(getActivity(), getString(R.string.rerecord_item), getString(R.string.rerecord_alert_info), R.string.rerecord_item, R.string.cancel,
				new MMAlert.OnAlertSelectId() {
					public void onClick(int whichButton) {
						switch (whichButton) {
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
		pauseRecord();
	}

	// Stops the old studio, builds a new studio and popup, then either slices and starts at once
	// (time 0) or runs a countdown that slices at its end.
	private void startRecord(int time) {
		mSongStudio.stop();
		initSongStudio();
		tongingPopupWindow = new TongingPopupWindow(getActivity(), mSongStudio, (View) mLyricView);

		if (time == 0) {
			setSlice(startLine, endLine);
			callreRecord();
		} else {
			timerBeginRecord(false, time);
		}
	}

	// Pauses while the dialog is open. Button 102 stops the studio and closes the activity; any
	// other button, or cancelling, resumes.
	private void giveUprecord() {
		MMAlert.showMyAlertDialog(getActivity(), getString(R.string.exit), getString(R.string.record_exit_alert_info), R.string.exit, R.string.cancel,
				new MMAlert.OnAlertSelectId() {
					public void onClick(int whichButton) {
						switch (whichButton) {
						case 102:
							if (mSongStudio != null) {
								mSongStudio.stop();
							}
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
		// An empty or null URL is only logged.
		if (!"".equals(lyricURL) && lyricURL != null) {
			KShareUtil.runAsyncTask(lyricURL, mNetLyricListener,
					CommonUtil.getSongLyricPath());
		} else {
			ULog.d("RecordMusicFragment", "歌词url为空");
		}
	}

	// 初始化网络歌词控件
	private void initNetLyric(String lyricNetContent) {
		// Does nothing until the recording view has created the panel views. Otherwise it hides
		// the synced lyric, shows the text panel, and lets a tap on the text hide the panel.
		if (mLyricNetView == null || mLyricNetTextView == null
				|| mShowNetLyricButton == null) {
			return;
		}

		mShowNetLyric = true;
		((View) mLyricView).setVisibility(View.INVISIBLE);
		mLyricNetView.setVisibility(View.VISIBLE);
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
		// Shows the message inside the lyric view and redraws it; an empty string clears it.
		if (mLyricView != null) {
			ULog.d("RecordMusicFragment", error);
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
		// Makes this view the only renderer of the current lyric and positions it at startTime, so
		// a cropped take opens at its first line.
		if (mLyricView != null) {
			LyricController.getInstance().onLyricChangge(
					LyricManager.getInstance().getCurrentLyric());
			LyricController.getInstance().clearRender();
			LyricController.getInstance().addRender(mLyricView);
			((View) mLyricView).postInvalidate();
			LyricController.getInstance().updateByTime(startTime);
		}
	}

	// Pauses while the dialog is open. Button 102 stops and saves the take; any other button, or
	// cancelling, resumes.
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
		// Only a Recording studio is paused. The button switches to its start look once, and the
		// lyric, studio and partner video are paused.
		if (mSongStudio != null
				&& mSongStudio.status == BaseSongStudio.SongStudioStatus.Recording) {

			View v = container.findViewById(R.id.record_btn_stop);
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

	// Restores the pause look only if the button is in its paused state.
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

	// Only a Paused studio resumes, together with the lyric and the partner video.
	private void resumeSongStudio() {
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

	// With onlyUI, only the button changes. Otherwise video takes resume after a 5 s countdown and
	// audio takes resume at once.
	private void resumeRecord(boolean onlyUI) {
		if (onlyUI) {
			resumeRecordUI();
		} else {
			ULog.d("RecordMusicFragment", "resumeRecord: " + mVideoInput);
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
		// Skips registration when a receiver is already held.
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
		// Unregisters and drops the receiver so a later onResume can register a new one.
		if (mGiveUpReceiver != null) {
			getActivity().unregisterReceiver(mGiveUpReceiver);
			mGiveUpReceiver = null;
		}
	}

	// Registers once. The platform's headset-plug broadcast is sticky, so the current state
	// arrives right after registration.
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

	// 展示耳机提示
	private void showHeadsetTip(String toast, long time) {
		// Any pending hide is removed, so the newest message stays for its full time.
		if (headsetNoticeView != null) {
			headsetNoticeView.setText(toast);
			headsetNoticeView.setVisibility(View.VISIBLE);
			mHandler.removeCallbacks(mRunnable);
			mHandler.postDelayed(mRunnable, time);
		}
	}

	// 录音异常提示
	private void recordingException(AudioNodeMic.RecordErrorException exception) {
		// A null error is treated as the microphone being in use.
		exception = (exception == null) ? AudioNodeMic.RecordErrorException.MIC_REUSEED
				: exception;
		switch (exception) {
		case MIC_NOT_ALLOW:
			mHandler.sendEmptyMessage(STATUS_ERROR_NOT_ALLOW);
			break;
		case MIC_REUSEED:
			mHandler.sendEmptyMessage(STATUS_ERROR_USED);
			break;
		case MIC_ERROR:
			mHandler.sendEmptyMessage(STATUS_ERROR_MIC_INIT);
			break;
		default:
			break;
		}
	}

	// Builds the filter list on first use, closes the face panel and toggles the filter list;
	// opening it also closes the audio popup.
	public void showOrDismissFilter() {
		initFilterView();
		if (change_face_parent.getVisibility() == View.VISIBLE) {
			change_face_parent.setVisibility(View.GONE);
		}
		if (record_horizontal_scrollview.getVisibility() == View.VISIBLE) {
			record_horizontal_scrollview.setVisibility(View.GONE);
		} else {
			if (tongingPopupWindow != null) {
				tongingPopupWindow.dismissAudioProcess();
			}
			record_horizontal_scrollview.setVisibility(View.VISIBLE);
		}
	}

	// 初始化录制歌曲状态
	private void initSongStatus(Song song) {
		// Picks the mode, shows the chorus guide line for video invites and applies the
		// added-video overrides, then starts the accompaniment check. The overrides come after
		// initRecordStatus so that they win.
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
			// Adding video to an existing take always records video solo, with the crop, effect
			// and finish buttons hidden.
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
		// Every path ends here, so the song is refreshed and the download button set up before any
		// recording.
		startDownloadSong(song);
	}

	// 解析录制歌曲状态值
	private void initRecordStatus(Song song) {
		// A re-record rebuilds the mode from the song's own flags and media type and restores the
		// saved slice and lyric.
		if (isReRecord) {
			lyricContent = mSong.lyricContent;
			startTime = mSong.cut_start_time;
			endTime = mSong.cut_end_time;
			startLine = mSong.startLine;
			endLine = mSong.endLine;

			if (song.is_invite || song.is_hechang || !isShowJieGe) {
				container.findViewById(R.id.record_btn_jiege).setVisibility(
						View.GONE);
			}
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
				// Local songs record solo, as video or audio from the remembered choice, which
				// defaults to video.
				if (isVideo) {
					mRecordSongStatus = RecordSongStatus.AudioOne_VideoOne;
				} else {
					mRecordSongStatus = RecordSongStatus.AudioOne_AudioOne;
				}
				return;
			} else if (song.is_invite) {
				// Joining an invite becomes the chorus mode of the song's medium and takes the
				// song's slice times, with cropping turned off.
				container.findViewById(R.id.record_btn_jiege).setVisibility(
						View.GONE);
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
		ULog.d("RecordMusicFragment", "mRecordSongStatus =" + mRecordSongStatus.toString());
	}

	// For local or already downloaded songs, the stored file path is filled in if missing. When
	// the file is not empty, the length is read, the eigen file fetched and the start button
	// enabled, with no further download. The song is refreshed in every case, and its listener may
	// then call download.
	private void startDownloadSong(Song song) {
		if (song.isLocal
				|| Song.isDownloaded(song.uid)) {
			Song downsong = Channel.getDownloadSong(song.uid);
			if (TextUtils.isEmpty(song.fileURL) && (downsong != null)) {
				song.fileURL = downsong.fileURL;
			}
			File file = new File(song.fileURL);
			if (file.exists() && file.length() > 0) {
				initTotalTime();
				downloadEigenFile(song);
				updateBtn();
				needDownload = false;
			}
		}
		song.setListener(mSimpleRequestListener);
		song.refresh();
	}

	private void download(Song song) {

		// Does nothing once a local copy was found.
		if (needDownload) {
			downloadEigenFile(song);

			downloadButton.setSelected(true);
			downloadButton.setClickable(false);
			isDownloadFail = false;
			downloadButton.setText("下载中 0%");
			record_download_progressbar.setCurrentCount(0);
			progress = 0;
			// Failure shows a retry state; progress ticks update the button; finish enables
			// recording and, in chorus mode, adds the partner video.
			song.setListener(new SimpleRequestListener() {
				@Override
				public void onRequestFailed(
						RequestObj rObj) {
					ToastUtils.show(
							getActivity(),
							"网络状态不好，下载伴奏失败，请稍后重试");
					downloadButton.setText("重新下载");
					downloadButton.setSelected(true);
					downloadButton.setClickable(true);
					isDownloadFail = true;
				}

				@Override
				public void onRequesting(RequestObj rObj) {
					if (!isDownloadFail
							&& getActivity() != null
							&& !getActivity()
									.isFinishing()) {
						// The session reports a 0–1 fraction; for example 0.37 becomes 37.
						int pro = (int) (100 * Session
								.getSharedSession()
								.getDownloadProgress(
										mSong.uid));
						ULog.d("RecordMusicFragment",
								"onRequesting: "
										+ pro);
						if (pro > progress) {
							progress = pro;
							downloadButton
									.setText("下载中 "
											+ pro
											+ "%");
							record_download_progressbar
									.setCurrentCount(pro);
						}
					}
				}

				@Override
				public void onRequestFinished(
						RequestObj rObj) {
					super.onRequestFinished(rObj);
					// The handler acts only when the song now counts as downloaded.
					if (Song.isDownloaded(mSong.uid)) {
						updateBtn();
						updateVideoForDownload();
						initTotalTime();
						progress = 0;
					}
				}
			});
			song.download();
		}

	}

	// Puts the download button into the ready state (unselected, so a tap opens recording) and
	// fills the bar.
	private void updateBtn() {
		downloadButton.setSelected(false);
		downloadButton.setClickable(true);
		downloadButton.setText("开始录制");
		record_download_progressbar.setCurrentCount(100);
	}

	private void initEigenFile(Song song) {
		// Creates the eigen carrier once, copying the song's uid, userId and fcid; later calls
		// keep the first carrier.
		if (mEigenFile == null) {
			mEigenFile = new Song();
			mEigenFile.uid = song.uid;
			mEigenFile.userId = song.userId;
			mEigenFile.fcid = song.fcid;
		}
	}

	private void downloadEigenFile(Song song) {
		initEigenFile(song);
		mEigenFile.downloadEigen();
	}

	// Downloads when the song is local, has a base URL or is already downloaded; otherwise shows
	// the retry state so the button can try again.
	private void tipReDownload(RequestObj rObj) {
		Song song = (Song) rObj;
		ULog.d("KURL", "tipReDownload: song: " + song.baseURL);
		if (song.isLocal
				|| !TextUtils.isEmpty(song.baseURL)
				|| Song.isDownloaded(song.uid)) {
			download(song);
		} else {
			ToastUtils.show(getActivity(),
					"网络状态不好，下载伴奏失败，请稍后重试");
			downloadButton.setText("重新下载");
			isDownloadFail = true;
		}
	}
     public void initTextSwitcher(){
      // The factory and animations are set only once. Each call restarts the tip cycle at once,
      // removing a pending one first so only one cycle runs.
      if(mSwitcher == null){
         mSwitcher = (TextSwitcher) container.findViewById(R.id.tip_text);
         mSwitcher.setFactory(new ViewSwitcher.ViewFactory() {  
             @Override
             public View makeView() {  
                   TextView tv = new TextView(getActivity());
                   tv.setTextAppearance(getActivity(), R.style.record_tip_text_style);
                   tv.setGravity(Gravity.CENTER);
                   return tv;  
               }  
           });  
         mSwitcher.setInAnimation(getActivity(), R.anim.slide_in_bottom);  
         mSwitcher.setOutAnimation(getActivity(), R.anim.slide_out_top); 
		}
		mHandler.removeMessages(UPDATE_TIP_TEXT);
		mHandler.sendEmptyMessage(UPDATE_TIP_TEXT);
     }
     
     private void updateSwitcherText(){
    	 // Shows the next tip and reschedules in 3 s only while the tip area is visible, so hiding
    	 // it ends the cycle.
    	 mSwitcher.setText(data[i%(data.length)]);
		i++;
		Message message = mHandler.obtainMessage(1);
		message.what = i;
		if(container.findViewById(R.id.tip_layout).getVisibility()==View.VISIBLE)
			mHandler.sendEmptyMessageDelayed(UPDATE_TIP_TEXT, 3000);
     }
     private void showInterceptSongView() {
 		// Local songs cannot be cropped, and cropping waits until the lyric has been parsed into
 		// sentences.
 		if (mSong.isLocal) {
 			ToastUtils.show(getActivity(), "本地歌曲不支持此功能");
 		} else {
 			List<LyricHelper.LyricSentence> allRealSentences = mLyricView.getAllRealSentences();
 			if(allRealSentences==null){
 				ToastUtils.show(getActivity(), "歌词还没有下载完");
 			}else{
 				// The take is paused while the panel is open; the give-up receiver will not resume
 				// it while the panel is visible.
 				pauseRecord();
 				//1.显示子View
 				container.findViewById(R.id.ll_intercept_song).setVisibility(View.VISIBLE);
 				//2.屏蔽点击穿透，不然中间的歌词也能点击影藏
 				container.findViewById(R.id.ll_intercept_song).setOnClickListener(null);
 				//3.初始化控件
 				initInterceptSongView();
 				//4.初始化Data
 				initInterceptSongData(allRealSentences);
 			}
 		}
 	}
     /**初始化控件*/
     private void initInterceptSongView() {
 		// Finds the panel views and routes its four buttons to onClick.
 		sc = (ScrollView ) container.findViewById(R.id.sc);
 		ll_main = (LinearLayout) container.findViewById(R.id.ll_mian);
 		rl_top   = (RelativeLayout) container.findViewById(R.id.rl_top);
 		tv_top = (TextView) container.findViewById(R.id.tv_top);
 		rl_bottom = (RelativeLayout) container.findViewById(R.id.rl_bottom);
 		tv_bottom = (TextView) container.findViewById(R.id.tv_bottom);
 		/**演唱部分*/
 		container.findViewById(R.id.tv_sing_holonomy).setOnClickListener(this);
 		/**只录截取的部分*/
 		container.findViewById(R.id.tv_sing_intercept).setOnClickListener(this);
 		/**循环录制*/
 		container.findViewById(R.id.tv_sing_loop).setOnClickListener(this);
 		/**关闭影藏*/
 		container.findViewById(R.id.iv_intercept_close).setOnClickListener(this);
 		
 	}
     /**关闭隐藏*/
 	public void closeInterceptSongView() {
 		// Hides the panel and removes its rows, so the next opening rebuilds them.
 		container.findViewById(R.id.ll_intercept_song).setVisibility(View.GONE);
 		mList_Song.clear();
 		ll_main.removeAllViews();
 	}
     /**初始化Data*/
 	private void initInterceptSongData(List<LyricHelper.LyricSentence> allRealSentences) {
		// Builds the rows as blank, one per lyric sentence, then blank. The blank rows let the
		// bars reach the first and last lyric. By default the bars are at 60 and 180, which
		// selects the first lyric.
		ll_main.removeAllViews();
		mList_Song.clear();
		/**添加第一行(空白行)*/
		mList_Song.add("      ");
		View view1 = android.view.View.inflate(getActivity(), R.layout.item_intercept_text, null);
		((TextView)view1.findViewById(R.id.tv)).setText("      ");
		ll_main.addView(view1);
		// 1.添加歌词
		for (int i = 0; i < allRealSentences.size(); i++) {
			mList_Song.add(allRealSentences.get(i).getContent());
			View view = android.view.View.inflate(getActivity(), R.layout.item_intercept_text, null);
			TextView tv  = (TextView)view.findViewById(R.id.tv);
			tv.setText(allRealSentences.get(i).getContent());
			ll_main.addView(view);
		}
		/**添加最后一行(空白行)*/
		mList_Song.add("      ");
		View view2 = android.view.View.inflate(getActivity(), R.layout.item_intercept_text, null);
		((TextView)view2.findViewById(R.id.tv)).setText("      ");
		ll_main.addView(view2);
		// 2.初始化top和bottom的位置为从第一行和第二行
		rl_top.setY(textItemHeight-imageItemHeight/2);
		// The bottom bar sits one row below the top bar.
		rl_bottom.setY(textItemHeight*2-imageItemHeight/2);

		if((endLine+1)>0){
			// An existing crop moves the bars back to it. Example: startLine 2 and endLine 4 put
			// the top bar at 300 and the bottom bar at 660 and highlight rows 3 to 5.
			final int topY = (startLine+1)*textItemHeight-imageItemHeight/2;
			final int bottomY = (endLine+1+1)*textItemHeight-imageItemHeight/2;
			rl_top.setY(topY);
			rl_bottom.setY(bottomY);
			
			for (int i =startLine+1; i < (endLine+1+1); i++) {
				TextView tv = (TextView)((LinearLayout)ll_main.getChildAt(i)).getChildAt(0);
				tv.setTextColor(Color.parseColor("#fe466e"));
			}
			// Only the first opening of a re-record scrolls the list to the saved top bar, 100 ms
			// later, after layout.
			if(isfristRerecording && isReRecord){
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						sc.smoothScrollBy(0, topY);
					}
				},100);
			}
		}else{
			// Without a crop only row 1, the first lyric, is highlighted.
			TextView tv = (TextView)((LinearLayout)ll_main.getChildAt(1)).getChildAt(0);
			tv.setTextColor(Color.parseColor("#fe466e"));
		}
		
		// 3.初始化两个的拖动事件
		
		
		tv_top.setOnTouchListener(new View.OnTouchListener() {
			// Last raw touch Y, used to turn each move into a delta.
			float lastY = 0;
			@SuppressLint("NewApi")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The scroll view is kept from taking the touch until the finger lifts, so the
				// drag moves the bar instead of the list.
				if (event.getAction() == MotionEvent.ACTION_UP)
					sc.requestDisallowInterceptTouchEvent(false);
				else
					sc.requestDisallowInterceptTouchEvent(true);
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					lastY = event.getRawY();
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					isUp = false;
					isDown = false;
					mHandler_Intercept.removeCallbacksAndMessages(null);
					lastY = event.getRawY();
					// On release both bars snap to row boundaries and the highlight is redrawn.
					setLoactionY((int) rl_top.getY(),(int) rl_bottom.getY());
					break;
				case MotionEvent.ACTION_MOVE:
					float sum = rl_top.getY() + (event.getRawY() - lastY);
					//判断是否是向下移动
					if((event.getRawY() - lastY)>=0){
						isUp = false;
						
						// Dragging down with room to spare moves only the top bar. Within
						// minHeight plus 60 dp of the screen bottom, the repeating step 4 takes
						// over.
						if((rl_bottom.getY()-rl_top.getY())>(minHeight+rl_bottom.getHeight())){
							if(event.getRawY()>=UIUtil.getInstance().getmScreenHeight()-minHeight-UIUtil.getInstance().dpTopx(60)){
								isDown = true;
								mHandler_Intercept.removeCallbacksAndMessages(null);
								mHandler_Intercept.sendEmptyMessageDelayed(4, 20);
							}else{
								isDown = false;
								
								rl_top.setY(sum);
								//设置字的颜色
								setItemTextColor((int) rl_top.getY(),(int) rl_bottom.getY());
							}
							
						}else{
							//结束
							if(event.getRawY()>UIUtil.getInstance().getmScreenHeight()-minHeight-rl_bottom.getHeight()-UIUtil.getInstance().dpTopx(60)){
								// When the gap is already minimal, dragging down pushes both bars.
								// Near the screen bottom, the repeating step 6 takes over.
								isDown = true;
								mHandler_Intercept.removeCallbacksAndMessages(null);
								mHandler_Intercept.sendEmptyMessageDelayed(6, 20);
							}else{
								isDown = false;
								// Both bars move only while the bottom stays inside the row list.
								if((minHeight+ sum) <= ll_main.getMeasuredHeight()){
									rl_top.setY(sum);
									rl_bottom.setY(minHeight+sum);
									//设置字的颜色
									setItemTextColor((int) rl_top.getY(),(int) rl_bottom.getY());
								}
							}
						}
					//向上滑动
					}else{
						isDown = false;
						// Dragging up near the top of the screen hands over to the repeating step
						// 5; otherwise the bar follows the finger, but never above 0.
						if((rl_top.getY()>0) && (lastY<(minHeight*2+UIUtil.getInstance().dpTopx(60)))){
							isUp = true;
							mHandler_Intercept.removeCallbacksAndMessages(null);
							mHandler_Intercept.sendEmptyMessageDelayed(5, 20);
						}else{
							//判断上滑到0
							if((rl_top.getY()>0) && sum>=0){
								isUp = false;
								rl_top.setY(sum);
								//设置字的颜色
								setItemTextColor((int) rl_top.getY(),(int) rl_bottom.getY());
							}
						}
					}
					lastY = event.getRawY();
					break;
				}
				return true;
			}
		});
		// Bottom bar drag. Moving down follows the finger or, near the screen bottom, hands over
		// to step 1. Moving up follows the finger while the gap exceeds minHeight, or hands over
		// to step 2 near the top. Once the gap is minimal, dragging up carries the top bar along,
		// or hands over to step 3 near the top.
		tv_bottom.setOnTouchListener(new View.OnTouchListener() {
			float lastY = 0;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// As for the top bar, the scroll view may intercept again only after the finger
				// lifts.
				if (event.getAction() == MotionEvent.ACTION_UP)
					sc.requestDisallowInterceptTouchEvent(false);
				else
					sc.requestDisallowInterceptTouchEvent(true);
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					lastY = event.getRawY();
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					isUp = false;
					isDown = false;
					mHandler_Intercept.removeCallbacksAndMessages(null);
					lastY = event.getRawY();
					setLoactionY((int) rl_top.getY(),(int) rl_bottom.getY());
					break;
				case MotionEvent.ACTION_MOVE:
					float sum = rl_bottom.getY() + (event.getRawY() - lastY);
					
					//判断是否是向下移动
					if((event.getRawY() - lastY)>=0){
						isUp = false;
						/**判断向下不超过最底部*/
						if(lastY>UIUtil.getInstance().getmScreenHeight()-minHeight*2-UIUtil.getInstance().dpTopx(44)){
							isDown = true;
							mHandler_Intercept.removeCallbacksAndMessages(null);
							mHandler_Intercept.sendEmptyMessageDelayed(1, 20);
						}else{
							isDown = false;
							rl_bottom.setY(sum);
							//设置字的颜色
							setItemTextColor((int) rl_top.getY(),(int) rl_bottom.getY());
						}
					}else{
						isDown = false;
						if((rl_bottom.getY()-rl_top.getY())>minHeight){
							/**向上滑动的时候，再往上滑动的时候判断要不要清零*/
							if(lastY>(minHeight*2+UIUtil.getInstance().dpTopx(60))){
								isUp = false;
								rl_bottom.setY(sum);
								//设置字的颜色
								setItemTextColor((int) rl_top.getY(),(int) rl_bottom.getY());
							}else{
								isUp = true;
								mHandler_Intercept.removeCallbacksAndMessages(null);
								mHandler_Intercept.sendEmptyMessageDelayed(2, 20);
							}
							
						}else{
							/**表示到顶部了，需要控制两个字同时动*/
							if(lastY<=minHeight*2+100+UIUtil.getInstance().dpTopx(60)){
								isUp = true;
								mHandler_Intercept.removeCallbacksAndMessages(null);
								mHandler_Intercept.sendEmptyMessageDelayed(3, 20);
							}else{
								// The pair moves only while the top bar would stay at 0 or lower
								// in the list.
								if((sum-minHeight)>=0){
									rl_bottom.setY(sum);
									rl_top.setY(sum-minHeight);
									//设置字的颜色
									setItemTextColor((int) rl_top.getY(),(int) rl_bottom.getY());
								}
							}
						}
					}
					lastY = event.getRawY();
					break;
				}
				return true;
			}
		});
	}

	// Snaps each bar so its centre lands on the nearest row boundary, then clamps the range.
	// Example: top 250 has centre 310, which is 70 past a boundary, so it goes to 300; bottom 500
	// has centre 560, which is 80 past, so it goes to 540.
	private void setLoactionY(int topY, int bottomY) {

		int imagetop = topY + imageItemHeight / 2;
		int imagebutton = bottomY + imageItemHeight / 2;
		int topmo = imagetop % textItemHeight;
		int buttonmo = imagebutton % textItemHeight;

		// 重新设置位置
		int newtopY = 0;
		int newbuttonY = 0;
		// 设置滤镜 最上位置 topmo N*textItemHeight - B

		if (topmo >= textItemHeight / 2) {
			newtopY = topY + (textItemHeight - topmo);
		} else {
			newtopY = topY - topmo;
		}
		// 设置滤镜 最下位置 topmo N*textItemHeight + B

		if (buttonmo >= textItemHeight / 2) {
			newbuttonY = bottomY + (textItemHeight - buttonmo);
		} else {
			newbuttonY = bottomY - buttonmo;
		}

		// Clamps: the top bar is at least 60, the bottom bar at least 180, the bottom bar at most
		// height - 180, and the top bar at most height - 300, with the default sizes.
		if (newtopY < textItemHeight - imageItemHeight / 2) {
			newtopY = textItemHeight - imageItemHeight / 2;
		}
		if (newbuttonY > ll_main.getMeasuredHeight() - (textItemHeight * 2 - imageItemHeight / 2)) {
			newbuttonY = ll_main.getMeasuredHeight() - (textItemHeight * 2 - imageItemHeight / 2);
		}
		if (newtopY > ll_main.getMeasuredHeight() - (textItemHeight - imageItemHeight / 2) - textItemHeight * 2) {
			newtopY = ll_main.getMeasuredHeight() - (textItemHeight - imageItemHeight / 2) - textItemHeight * 2;
		}
		if (newbuttonY < textItemHeight * 2 - imageItemHeight / 2) {
			newbuttonY = textItemHeight * 2 - imageItemHeight / 2;
		}

		rl_top.setY(newtopY);
		rl_bottom.setY(newbuttonY);

		setItemTextColor(newtopY, newbuttonY);
	}

	// 设置linearlayout内文字颜色(view不为第一个)
	private void setItemTextColor(int top, int button) {

		// Bar centres are half an image below the bar's Y.
		int imagetop = top + imageItemHeight / 2;
		int imagebutton = button + imageItemHeight / 2;

		int count = ll_main.getChildCount();

		// Row 0, the blank lead row, is skipped. A row is highlighted when its top lies at or
		// below the top bar's centre and above the bottom bar's centre.
		for (int i = 0; i < count; i++) {

			if (i == 0) {
				continue;
			}

			LinearLayout ll = (LinearLayout) ll_main.getChildAt(i);
			TextView tv = (TextView) (ll.getChildAt(0));

			if (imagetop <= ll.getY() && ll.getY() < imagebutton) {
				tv.setTextColor(Color.parseColor("#fe466e"));
			} else {
				tv.setTextColor(Color.parseColor("#ffffff"));
			}
		}
	}

    private class AutoSplitTimeTask extends TimerTask {

        @Override
        public void run() {
        }
    }

	// Applies the filter bound to this list item.
	private class FilterViewOnClick implements View.OnClickListener {
		FilterUtil.FilterClass mFilter = null;
		public FilterViewOnClick(FilterUtil.FilterClass filter) {
			mFilter = filter;
		}
		
		@Override
		public void onClick(View v) {
			// Locked filters of the four listed classes only show an unlock hint. Any other filter
			// is applied and saved unless its view is already the selected one.
			if((mFilter.mFilter instanceof FeiDaiFilter || mFilter.mFilter instanceof TianMeiFilter) && mFilter.isLock) {
				ToastUtils.show(getActivity(), "您需要绑定手机号来解锁此滤镜");
			} else if ((mFilter.mFilter instanceof  YueGuangFilter || mFilter.mFilter instanceof WeiMeiFilter) && mFilter.isLock) {
				ToastUtils.show(getActivity(), "您需要分享歌曲到朋友圈来解锁此滤镜");
			} else {
				if(v != selectedFilterView) {
					changeFilter(mFilter, v);
					saveRecordFilter();
					
				}
			}
		}
		
	}
	
	// Pager over face categories. One page fragment per category is made up front and rebuilt by
	// upData. getItem attaches a listener: the star page's showView opens the star list, and a
	// face pick is applied through FaceChange.
	public class ChangeFacePageAdapter extends FragmentStatePagerAdapter {
		private List<ChangeFaceList.Content.Result.Face> mFaces = new ArrayList<>();
		private List<ChangeFacePageStar> mList = new ArrayList<>();
		private int withstarface = -1;
		private int starfacepos;

		public ChangeFacePageAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Every page receives the full face list along with its index and the star-page settings.
		 */
		public ChangeFacePageAdapter(FragmentManager fm, List<ChangeFaceList.Content.Result.Face> faces, int withstarface, int starfacepos) {
			super(fm);
			mFaces = faces;
			this.withstarface = withstarface;
			this.starfacepos = starfacepos;
			mList.clear();
			for (int i = 0; i < mFaces.size(); i++) {
				mList.add(ChangeFacePageStar.newInstance(i, mFaces, withstarface, starfacepos));
			}
		}

		/**
		 * Replaces the data, rebuilds all page fragments and notifies the pager.
		 */
		public void upData(List<ChangeFaceList.Content.Result.Face> faces, int withstarface, int starfacepos) {
			mFaces = faces;
			this.withstarface = withstarface;
			this.starfacepos = starfacepos;
			mList.clear();
			for (int i = 0; i < mFaces.size(); i++) {
				mList.add(ChangeFacePageStar.newInstance(i, mFaces, withstarface, starfacepos));
			}
			notifyDataSetChanged();
		}

		@Override
		public Fragment getItem(final int position) {

			final ChangeFacePageStar changeFacePageStar = mList.get(position);

			changeFacePageStar.setOnSwitchStarListener(new ChangeFacePageStar.OnSwitchStarListener() {
				@Override
				public void showView() {
					// Only the star page opens the star list.
					if (position == starfacepos) {
						loadFragment(10);
					}
				}

				@Override
				public void onChange(ChangeFaceList.Content.Result.Face.Zip zip) {
					FaceChange(zip);
				}
			});

			return changeFacePageStar;
		}

		/**
		 * One page per face category in the current list.
		 */
		@Override
		public int getCount() {
			return mFaces.size();
		}
	}
	
	// Unpacks a face pack in the background into the face folder under the pack id, passing the
	// MD5 to the unzip call. Back on the main thread it acts only when its id still equals
	// mLastFaceId, so a pack that finishes after another pick is ignored.
	private class ChangeFaceTask extends AsyncTask<Void, Void, Void> {
		private String mFile = null;
    	private String mId = null;
    	private File mDst = null;
    	private String md5 = null;
    	/**
    	 * The target folder is fixed here from the pack id.
    	 */
    	public ChangeFaceTask(String file, String id, String MD5) {
    		mFile = file;
    		mId = id;
    		mDst = new File(CommonUtil.getFaceDir(), mId);
    		md5 = MD5;
    	}
		
		@Override
		protected Void doInBackground(Void... params) {
			// unzip file
			ZipUtils.Decompress(mFile, mDst.getPath(), false, md5);
			// Nothing is returned; onPostExecute works from the task's fields.
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(mId.equals(mLastFaceId) && !(input instanceof MyCameraPreviewInput)) {
				// change it
				ACFaceResourceHelper.FaceResourceType type = mFaceResourceHelper.parseType(mDst.getPath());
				// A pure FaceU pack turns face shaping on. Packs that include a face shape turn it
				// off. All three types rewire the chain with the current filter.
				if(type == ACFaceResourceHelper.FaceResourceType.FaceU) {
					mUseFaceShape = true;
					changeTarget(lastfilter);
				}
				if(type == ACFaceResourceHelper.FaceResourceType.FaceU_FaceShape) {
					mUseFaceShape = false;
					changeTarget(lastfilter);
				}
				if(type == ACFaceResourceHelper.FaceResourceType.FaceShape) {
					mUseFaceShape = false;
					changeTarget(lastfilter);
				}
			}
		}
		
	}

    // Recording modes: the part before the underscore is the user's side and the part after is the
    // take's type. isVideo, isHechang and isInvite group them; the two solo modes are neither
    // chorus nor invite.
    enum RecordSongStatus {
        AudioOne_AudioOne, // 独唱音频
        AudioOne_AudioInvite, // 音频抢唱
        AudioOne_VideoOne, // 独唱视频
        AudioOne_VideoInvite, // 视频抢唱
        AudioInvite_AudioHe, // 音频合唱
        VideoInvite_VideoHe;// 视频合唱

        /**
         * True for the three modes with video in the name; it decides the studio type, the lyric
         * view and whether the camera pipeline is built.
         */
        public boolean isVideo() {
            boolean ret = false;
            switch (this) {

                case AudioOne_VideoInvite:
                case AudioOne_VideoOne:
                case VideoInvite_VideoHe:
                    ret = true;
                    break;

                case AudioOne_AudioOne:
                case AudioOne_AudioInvite:
                case AudioInvite_AudioHe:
                default:
                    ret = false;

            }

            return ret;

        }

        /**
         * True only for the two chorus modes; changeSongStatus writes it onto the song, and
         * initRecordingView uses it to skip saving the audio/video choice.
         */
        public boolean isHechang() {
            boolean ret = false;
            switch (this) {
                case VideoInvite_VideoHe:
                case AudioInvite_AudioHe:
                    ret = true;
                    break;

                case AudioOne_AudioOne:
                case AudioOne_VideoOne:
                case AudioOne_VideoInvite:
                case AudioOne_AudioInvite:
                default:
                    ret = false;

            }

            return ret;

        }

        /**
         * True only for the two invite modes (audio or video); changeSongStatus writes it onto the
         * song.
         */
        public boolean isInvite() {
            boolean ret = false;
            switch (this) {
                case AudioOne_VideoInvite:
                case AudioOne_AudioInvite:
                    ret = true;
                    break;
                case AudioOne_AudioOne:
                case AudioOne_VideoOne:
                case AudioInvite_AudioHe:
                case VideoInvite_VideoHe:
                default:
                    ret = false;

            }

            return ret;

        }

    }
}
