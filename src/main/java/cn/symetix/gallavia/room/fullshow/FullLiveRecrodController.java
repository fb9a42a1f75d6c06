/*
 * Runs the lyric display, the remaining-time countdown and the filter, beauty-level and
 * change-face panels of a full-screen live singing view. The constructor looks up views, registers
 * on EventBus and starts a volume observer; clean() undoes this, stops the repeating timer and
 * detaches the instance. SetSong or ChangeSong reset the lyric state, probe the track length with
 * a MediaPlayer and start lyric loading. Loading binds cached text or downloads it, retries failed
 * downloads and then falls back to plain text lyrics. Once SetSongStudio supplies a studio, a 50
 * ms handler loop feeds playback time to LyricController and remaining time to TimerListeners.
 * Filter and face choices are saved to preferences and posted as EventMessages for the room
 * activity to apply.
 */
package cn.symetix.gallavia.room.fullshow;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.gallavia.songstudio.SongStudio;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.aichangkey.ACDec;
import cn.symetix.gallavia.filter.FeiDaiFilter;
import cn.symetix.gallavia.filter.FilterUtil;
import cn.symetix.gallavia.filter.TianMeiFilter;
import cn.symetix.gallavia.filter.WeiMeiFilter;
import cn.symetix.gallavia.filter.YueGuangFilter;
import cn.symetix.gallavia.imageprocessing.acface.ACFaceShapeFilter;
import cn.symetix.gallavia.interfaces.IBanzhouListener;
import cn.symetix.gallavia.interfaces.TimerListener;
import cn.symetix.gallavia.record.VolumeChangeObserver;
import cn.symetix.gallavia.room.event.HeadPhoneEvent;
import cn.symetix.gallavia.room.event.VideoEffectEvent;
import cn.symetix.gallavia.room.message.Banzou;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.test.BaseLiveRecorder;
import cn.symetix.gallavia.room.test.EventMessage;
import cn.symetix.gallavia.room.test.ILiveRoomActivity;
import cn.symetix.gallavia.room.test.LiveControllerType;
import cn.symetix.gallavia.room.test.LiveRecorderFaceU;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.ui.ChangeFaceDouYinView;
import cn.symetix.gallavia.ui.ChangeFaceView;
import cn.symetix.gallavia.ui.IChangeFaceView;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.FFMPEGWrapper;
import cn.symetix.gallavia.utils.URLUtils;
import cn.symetix.gallavia.utils.VideoUtils;

import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.http.OnKHttpRequestListener;
import com.garretra.kshare.lyric.Lyric;
import com.garretra.kshare.lyric.LyricController;
import com.garretra.kshare.lyric.LyricManager;
import com.garretra.kshare.lyric.OnLyricChangeListener;
import com.garretra.kshare.requestobjs.ChangeFaceList;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.RoomTongingPopupWindow;
import com.garretra.kshare.widget.TongingPopupWindow;
import com.garretra.songstudio.LiveSongStudio;
import com.garretra.songstudio.SongStudioInterface;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements OnClickListener so one instance handles the beauty category buttons, the level
 * buttons, the advanced entry and clicks on the change-face backdrop.
 */
public class FullLiveRecrodController implements OnClickListener {
	private static final String TAG = FullLiveRecrodController.class.getSimpleName();
	protected Activity mContext = null;
	protected View mView = null;

	/**
	 * Never null, because the constructor and updateMod ignore a null mode; ChangeSong acts only
	 * when this is Perform.
	 */
	protected LiveSongStudio.SongStudioMod mMod = LiveSongStudio.SongStudioMod.Normal;


	private View headsetNoticeView;

	private BaseLiveRecorder mRecorder = null;
	protected SongStudioInterface mSongStudio = null;
	private LiveControllerType mType = LiveControllerType.AudioRecord;

	private TextView mShowNetLyricButton;
	private View mLyricNetView;
	private TextView mLyricNetTextView;

	/**
	 * Replaced by initVolumeChange and unregistered in clean(); its callback pushes the system
	 * volume into the audio-effect popup.
	 */
	private VolumeChangeObserver volumeChangeObserver = null;

	final FullLiveController controller;

	/**
	 * mContext and mView must be set before initView, which calls findViewById on both, and the
	 * EventBus registration must be undone by clean().
	 */
	public FullLiveRecrodController(FullLiveController controller, Activity context, LiveSongStudio.SongStudioMod mod, View rootView) {
		this.controller = controller;
		mContext = context;
		if(mod != null)
			mMod = mod;
		mView = rootView;
		EventBus.getDefault().register(this);
		initView();
		initVolumeChange();
	}

	private int mLastBeautiful = 0;

	/**
	 * 清理
	 */
	public void clean() {
		// Call this once when the view goes away; afterwards mContext and mView are null, EventBus
		// events stop arriving and the timer loop is removed, so later calls that touch views
		// cannot be made.
		mHandler.removeCallbacks(mUpdateTimeTask);
		if (tongingPopupWindow != null) {
			tongingPopupWindow.dismissAudioProcess();
		}
		mSongStudio = null;
		// The render is detached before the view is emptied so LyricController no longer draws
		// into it.
		LyricController.getInstance().removeRender(mLyricView);
		updateEmptyLyric();

		if (mLyricView != null) {
			mLyricView.attachChrusDrawableMe(null);
			mLyricView.attachChrusDrawableOther(null);
		}

		tongingPopupWindow = null;
		mView = null;
		if(volumeChangeObserver != null) {
			volumeChangeObserver.unregisterVolumeReceiver();
		}
		if(change_face_parent!=null&&change_face_parent.getVisibility()==View.VISIBLE){
			change_face_parent.setVisibility(View.GONE);
		}
		mContext = null;
		t_listener.clear();
		EventBus.getDefault().unregister(this);
	}

	private boolean roomConnect = false;

	public void setControllerType(LiveControllerType type) {
		// A null type is ignored and the previous type is kept.
		if (type == null) {
			return;
		}

		mType = type;
		switch (mType) {
		case AudioRecord:
			break;
		case PCMEncode:
			break;
		case ScreenRecord:
			break;
		default:
			break;

		}
	}
	/**
	 * 设置唱歌的SongStudio
	 * @param studio
	 */
	public void SetSongStudio(SongStudioInterface studio) {
		// A non-null studio builds a fresh popup bound to it and to the lyric view, then starts
		// the timer loop; a null studio only clears mSongStudio and leaves the old popup and loop
		// in place.
		mSongStudio = studio;
		if (studio != null) {
			tongingPopupWindow = new RoomTongingPopupWindow(mContext, mSongStudio, mLyricView);
			tongingPopupWindow.setICallBack(new TongingPopupWindow.ICallBack() {
				@Override
				public void onRenShengValue(String value) {
					FullLiveRecrodController.this.onRenShengValue(value);
				}
				@Override
				public void onOriginalValue(boolean flag) {
					FullLiveRecrodController.this.onOriginalValue(flag);
				}
				@Override
				public void onNoteState(boolean flag) {
					FullLiveRecrodController.this.onNoteState(flag);
				}
				@Override
				public void onBanZhouValue(int banzouValue) {
				}
			});
			// Only a SongStudio gets the current song passed to the popup; any other studio type
			// gets null.
			if(studio instanceof SongStudio) {
				tongingPopupWindow.setSong(mSong, true);
			}else{
				tongingPopupWindow.setSong(null, false);
			}
			if(volumeChangeObserver != null) {
				tongingPopupWindow.updateSystemVolume(volumeChangeObserver.getCurrentVolumeFloat());
			}
			tongingPopupWindow.isLyricViewUp = false;
			// beginRecord runs after the popup is assigned so resetEffectParam reaches the new
			// popup, and before the initial vocal and original-track values are pushed to the
			// hooks.
			beginRecord();
			this.onRenShengValue(tongingPopupWindow.getInitRenshengValue());
			this.onOriginalValue(tongingPopupWindow.initTryOpenOriginal());
		}
	}

	/**
	 * 切换唱歌的伴奏
	 */
	public void ChangeBanzou(Banzou banzhou) {
		// Only stores the accompaniment; isSinging reads it on every timer tick.
		mBanzhou = banzhou;
	}

	protected void rootViewClicked() {

	}

	/**
	 * Gates the timer work in updateTimeRun; with no accompaniment stored by ChangeBanzou the
	 * lyric position and countdown are not updated.
	 */
	public boolean isSinging() {
		return mBanzhou != null && !"0".equals(mBanzhou);
	}

	public void setRootView(ViewGroup group) {

	}

	public void setRecorder(BaseLiveRecorder recorder) {
		mRecorder = recorder;
	}

	/**
	 * No-op until SetSongStudio has created the popup.
	 */
	public void showOrDismissAudioProcess(){
		if(tongingPopupWindow!=null){
			tongingPopupWindow.showOrDismissAudioProcess();
		}
	}

	/**
	 * A null mode is ignored, keeping the current one.
	 */
	public void updateMod(LiveSongStudio.SongStudioMod m) {
		if(m != null)
			mMod = m;
	}

	private Song mEigenFile = null;
	//初始化
	private void initTask() {
		// Also re-entered by mLyricListener on download failure, so it must stay repeatable. With
		// no song, a placeholder with an empty sound file and empty lyric path is created, so
		// later code such as mSong.isEncode() has a non-null song. The net-lyric widgets are
		// hidden so a previous song's fallback text does not linger.
		if(mLyricView != null) {
			mLyricView.setError("");
			mLyricView.postInvalidate();
		}
		if(mSong == null) {
			mSong = new Song();
			mSong.fileURL = FFMPEGWrapper.getEmptySound();
			mSong.lyric_path = "";
			mLyric = "";
			eigenFilePath = null;
			ULog.out(TAG, "create song hashcode:" + mSong.hashCode());
			ULog.out(TAG, "initTask:.....song is null.....create song=" + mSong );
		}else {
			mLyric = mSong.lyric_path;
			eigenFilePath = mSong.getLocalEigenFilePath();
		}
		ULog.d(TAG, "lyric: " + mLyric);
		initLyricData();
		mShowNetLyricButton.setVisibility(View.GONE);
		mLyricNetView.setVisibility(View.GONE);
	}

	private void initEigenFile(Song song) {
		if(mEigenFile == null) {
			mEigenFile = new Song();
			mEigenFile.uid = song.uid;
			mEigenFile.userId = song.userId;
			mEigenFile.fcid = song.fcid;
		}
	}

	/**
	 * Set only through ChangeBanzou; null means not singing.
	 */
	private Banzou mBanzhou;

	public Banzou getmBanzhou() {
		return mBanzhou;
	}
	/**
	 * mLyric holds the lyric download location taken from the song, eigenFilePath the local file
	 * handed to LyricManager with the text.
	 */
	private String mLyric;
	private String eigenFilePath;
	/**
	 * Downloaded lyric text; emptied by SetSong, ChangeSong and cleanLyric so the next load
	 * downloads again instead of rebinding stale text.
	 */
	protected String lyricContent;

	/**
	 * 歌词相关的初始化
	 */
	private void initLyricData() {
		// 歌词
		ULog.d(TAG, "歌词url mLyric==" + mLyric);
		ULog.d(TAG, "eigenFilePath: " + eigenFilePath);
		// The current lyric is set even when lyricContent is empty, so the manager is cleared
		// before a download begins; non-empty text is bound at once without a request.
		LyricManager.getInstance().addListener(lyricChangeListener);
		LyricManager.getInstance().setCurrentLyric(lyricContent, eigenFilePath);
		if (!TextUtils.isEmpty(lyricContent)) {
			bindLyricRender();
		} else {
			getLyricByApi(mLyric);
		}

	}

	/**
	 * Drops the view's lyric data and redraws it, leaving a blank lyric area.
	 */
	protected void updateEmptyLyric() {
		if(mLyricView != null){
			mLyricView.setLyricData(null);
			mLyricView.postInvalidate();
		}
	}

	/**
	 * 获取歌词
	 * @param mLyri 歌词url
	 */
	protected void getLyricByApi(String mLyri) {
		// An empty or null location clears the manager's current lyric and the view instead of
		// starting a request.
		if (!"".equals(mLyri) && mLyri != null) {
			KShareUtil.runAsyncTask(mLyric, mLyricListener, CommonUtil.getSongLyricPath());
		} else {
			ULog.d(TAG, "歌词url为空");
			LyricManager.getInstance().setCurrentLyric("",  null);
			updateEmptyLyric();
		}
	}

	/**
	 * Handles the plain-text fallback download: the bytes are read as UTF-8 and shown in the text
	 * panel, and an empty result leaves the UI unchanged.
	 */
	private OnKHttpRequestListener mNetLyricListener = new OnKHttpRequestListener() {
		@Override
		public void requestFinished(KHttpRequest request) {
			byte[] data = request.getResponseData();
			String lyric = null;
			try {
				lyric = new String(data, 0, data.length, "UTF-8");
				ULog.i(TAG, lyric);
				if (!TextUtils.isEmpty(lyric)) {
					initNetLyric(lyric);
					mBanzhouListener.hasLyric(true);
				}
			} catch (UnsupportedEncodingException e) {
			}
		}
	};

	/**
	 * Counts failed primary lyric downloads for the current song; SetSong and ChangeSong reset it
	 * to 0.
	 */
	private int error_num = 0;

	/**
	 * Encoded songs are decrypted with ACDec, others are read as UTF-8; only when LyricManager
	 * accepts the text is the render bound.
	 */
	private OnKHttpRequestListener mLyricListener = new OnKHttpRequestListener() {
		@Override
		public void requestFinished(KHttpRequest request) {
			byte[] data = request.getResponseData();
			try {
				if (mSong.isEncode()) {
					lyricContent = ACDec.decodeLyric(data);
				} else {
					lyricContent = new String(data, 0, data.length, "UTF-8");
				}
				ULog.i(TAG, lyricContent);
				if (LyricManager.getInstance().setCurrentLyric(lyricContent, eigenFilePath)) {
					mBanzhouListener.hasLyric(true);
					setError("");
					bindLyricRender();
				} else {
					mBanzhouListener.hasLyric(false);
					setError("");
				}
			} catch (UnsupportedEncodingException e) {
			}
		}

		@Override
		public void requestFailed(KHttpRequest request) {
			// Each failure increments error_num. Failures 1 and 2 rerun initTask, which requests
			// the same lyric again because lyricContent is still empty. The third failure switches
			// to the song's net lyric text via getLyricNet.
			mBanzhouListener.hasLyric(false);
			error_num++;
			// 失败三次以内重试，之后改用网络歌词
			if (error_num < 3) {
				initTask();
			} else {
				if (request.getErrno() == 404) {
					setError("");
				} else {
					setError("");
				}
				if (mSong != null) {
					getLyricNet(mSong.getNetLyrc());
				}
			}
		}
	};

	/**
	 * A null song is accepted: initTotalTime then sets totalTime to 0 and initTask builds a
	 * placeholder. lyricContent and error_num are reset first so initTask downloads afresh with a
	 * full retry budget.
	 */
	public void SetSong(Song song) {
		ULog.out(TAG, " setSong:song=" + song);
		mSong = song;
		lyricContent = "";
		error_num = 0;
		initTotalTime();
		initTask();
	}

	protected Song mSong;

	/**
	 * Short-lived player used only to read a track's length; the prepared callback releases it and
	 * clears this field.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * 获取总时长
	 */
	private void initTotalTime(){
		// prepare() runs synchronously on the calling thread. The duration is taken in the
		// prepared callback. If preparing throws, the error is printed and totalTime keeps its
		// previous value; recordSingTime then replaces any value under 1000 ms with the studio's
		// duration.
		ULog.d(TAG, "initTotalTime song= "+ mSong);
		if(mSong != null && !TextUtils.isEmpty(mSong.fileURL)){
			mediaPlayer=new MediaPlayer();
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					totalTime = mp.getDuration();
					ULog.d(TAG, "totaltime onPrepared: " + totalTime);
					try {
						mp.release();
					}catch (Exception e){

					}
					mediaPlayer=null;
				}
			});
			try {
				mediaPlayer.setDataSource(mSong.fileURL);
				mediaPlayer.prepare();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			totalTime=0;
		}
	}

	public void  cleanLyric(){
		// hasLyric(false) is delivered through the handler's thread, while the lyric state is
		// cleared immediately and an empty lyric is bound so the view shows nothing.
		mHandler.post(new Runnable(){
			@Override
			public void run(){
				mBanzhouListener.hasLyric(false);
			}
		});
		lyricContent = "";
		LyricManager.getInstance().setCurrentLyric("",  null);
		bindLyricRender();
	}
	/**
	 * 切歌
	 * @param song
	 */
	public void ChangeSong(Song song) {
		// Ignored outside Perform mode or for a null song. Unlike SetSong, lyric loading starts
		// before the duration probe; the lyric view then slides in, the timer restarts and the
		// popup receives the new song.
		if (mMod == LiveSongStudio.SongStudioMod.Perform && song != null) {
			ULog.d(TAG, " ChangeSong:hashcode=" + song.hashCode());
			ULog.out(TAG, " ChangeSong:song=" + song );

			mSong = song;
			lyricContent = "";
			error_num = 0;
			initTask();
			initTotalTime();

			mLyricView.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_in_from_bottom));
			mLyricView.setVisibility(View.VISIBLE);

			beginRecord();
			if (tongingPopupWindow != null) {
				tongingPopupWindow.changeSong(song);//音效PoupWindow
				tongingPopupWindow.initTryOpenOriginal();
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMessage(EventMessage msg){
		ULog.d(TAG, "onEventMessage: " + msg);
		if(msg == null)
			return;
		switch (msg.mType) {
		case ViewMessage:
			processEventViewMessage(msg);
			break;
		default:
			break;
		}
	}

	/**
	 * Restores the filter title row and hides the cheek and jaw sliders.
	 */
	private void setGoneAdcancedSetting(){
		record_horizontal_scrollview.findViewById(R.id.rl_filter_top)
				.setVisibility(View.VISIBLE);
		record_horizontal_scrollview.findViewById(R.id.rl_advanced_setting)
				.setVisibility(View.GONE);
	}

	private void processEventViewMessage(EventMessage msg) {
		switch (msg.mViewId) {
		case R.id.btn_filter:
			setGoneAdcancedSetting();
			showOrDismissFilter();
			break;
		case R.id.btn_changeface:
			showOrDismissChangeFaceView();
			break;
		default:
			break;
		}
	}


	//初始化美颜
	private void initFaceView() {
		// Runs only from initView when the new FaceU flag is set. Saved levels default to 2 for
		// the three beauty categories and 0 for cheek and jaw, and the content area is fixed at
		// 190 dp.
		record_horizontal_scrollview.findViewById(
				R.id.room_video_setting_bottom_line)
				.setVisibility(View.VISIBLE);
		record_horizontal_scrollview.findViewById(
				R.id.room_video_setting_bottom_layout)
				.setVisibility(View.VISIBLE);
		View layout = record_horizontal_scrollview
				.findViewById(R.id.layout_filter_content_layout);
		ViewGroup.LayoutParams para = layout.getLayoutParams();
		para.height = (int) UIUtil.getInstance().dpTopx(190);
		layout.setLayoutParams(para);
		buttom_btn_filter = record_horizontal_scrollview
				.findViewById(R.id.buttom_btn_filter);
		buttom_btn_filter.setSelected(true);
		buttom_btn_nenfu = record_horizontal_scrollview
				.findViewById(R.id.buttom_btn_nenfu);
		buttom_btn_dayan = record_horizontal_scrollview
				.findViewById(R.id.buttom_btn_dayan);
		buttom_btn_shoulian = record_horizontal_scrollview
				.findViewById(R.id.buttom_btn_shoulian);
		buttom_btn_filter.setOnClickListener(this);
		buttom_btn_nenfu.setOnClickListener(this);
		buttom_btn_dayan.setOnClickListener(this);
		buttom_btn_shoulian.setOnClickListener(this);
		newfuNum = PreferencesUtils.loadPrefInt(mContext,
				"key_nenfu", 2);
		dayanNum = PreferencesUtils.loadPrefInt(mContext,
				"key_dayan", 2);
		shoulianNum = PreferencesUtils.loadPrefInt(mContext,
				"key_shoulian", 2);
		cheekNum = PreferencesUtils.loadPrefInt(mContext,
				"key_cheek", 0);
		jawNum = PreferencesUtils.loadPrefInt(mContext,
				"key_jaw", 0);
		newfu0 = record_horizontal_scrollview.findViewById(R.id.newfu0);
		newfu0.setSelected(true);
		newfu0.setOnClickListener(this);
		newfu1 = record_horizontal_scrollview.findViewById(R.id.newfu1);
		newfu1.setOnClickListener(this);
		newfu2 = record_horizontal_scrollview.findViewById(R.id.newfu2);
		newfu2.setOnClickListener(this);
		newfu3 = record_horizontal_scrollview.findViewById(R.id.newfu3);
		newfu3.setOnClickListener(this);
		newfu4 = record_horizontal_scrollview.findViewById(R.id.newfu4);
		newfu4.setOnClickListener(this);
		newfu5 = record_horizontal_scrollview.findViewById(R.id.newfu5);
		newfu5.setOnClickListener(this);
		gaoji = record_horizontal_scrollview.findViewById(R.id.gaoji);
		gaoji.setOnClickListener(this);
		tv_cheek_number = (TextView) record_horizontal_scrollview
				.findViewById(R.id.tv_cheek_number);
		// The labels and sliders start at the saved cheek and jaw values; slider listeners are
		// attached later, in setVisiableAdvancedSetting.
		tv_cheek_number.setText(cheekNum + "%");
		tv_jew_number = (TextView) record_horizontal_scrollview
				.findViewById(R.id.tv_jew_number);
		tv_jew_number.setText(jawNum + "%");
		btn_seekbar_cheek = (SeekBar) record_horizontal_scrollview
				.findViewById(R.id.btn_seekbar_cheek);
		btn_seekbar_cheek.setProgress(cheekNum);
		btn_seekbar_jew = (SeekBar) record_horizontal_scrollview
				.findViewById(R.id.btn_seekbar_jew);
		btn_seekbar_jew.setProgress(jawNum);

		initViewChangeFace();

	}

	/**
	 * 切换动脸的布局，给布局设置listener等
	 */
	private void initViewChangeFace() {
		// Does nothing when the activity has no change_face_parent. The face picker variant
		// depends on a VideoUtils flag, and any previous picker is removed before the new one is
		// added at the bottom.
		if(change_face_parent == null)
			return;
		IChangeFaceView cface = null;
		if(VideoUtils.isUserDouyin()) {
			cface = new ChangeFaceDouYinView(mContext);
		} else {
			cface = new ChangeFaceView(mContext);
		}
		View change_face = (View) cface;

		// A clickable picker consumes its own touches, so taps on it do not reach
		// change_face_parent, whose click closes the panel.
		change_face.setClickable(true);

		final FrameLayout.LayoutParams lPara = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		lPara.gravity = Gravity.BOTTOM;
		change_face_parent.removeAllViews();
		change_face_parent.addView(change_face, lPara);
		change_face_parent.setOnClickListener(this);

		cface.setFaceChangeClick(new ChangeFaceView.ChangeFaceClick() {

			@Override
			public void onItemClick(ChangeFaceList.Content.Result.Face.Zip face) {
				FaceChange(face);
			}

			@Override
			public void onFaceChange(String mAction) {
				// Action changes are forwarded as a ViewMessage tagged with change_face_parent's
				// id, while item picks go to the FaceChange hook.
				SendViewEventMessage(R.id.change_face_parent, mAction);
			}
		});

		if(mContext instanceof FragmentActivity) {
			cface.setFragmentManager(((FragmentActivity)mContext).getSupportFragmentManager());
		}

		cface.isUseStarTop(false);
		cface.init();
	}

	// 切换动脸
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void showOrDismissChangeFaceView() {
		// Toggles the change-face panel and always hides the filter panel first, so the two panels
		// are never shown together.
		record_horizontal_scrollview.setVisibility(View.GONE);
		if (change_face_parent.getVisibility() == View.GONE) {
			change_face_parent.setVisibility(View.VISIBLE);
		} else {
			change_face_parent.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// A tap on the backdrop closes both panels, posts VideoEffectEvent(2) and calls the
		// rootViewClicked hook before returning, so the id switch below is skipped.
		if (v == change_face_parent) {// 关闭change_face
			EventBus.getDefault().post(new VideoEffectEvent(2));
			record_horizontal_scrollview.setVisibility(View.GONE);
			if(change_face_parent!=null&&change_face_parent.getVisibility()==View.VISIBLE){
				change_face_parent.setVisibility(View.GONE);
			}
			rootViewClicked();
			return;
		}
		// Category buttons reapply their saved level; level buttons 0 to 5 apply that level to
		// whichever category is selected.
		switch (v.getId()) {
		case R.id.buttom_btn_filter:
			setButtomBtn(v, 0);
			break;
		case R.id.buttom_btn_nenfu:
			setButtomBtn(v, newfuNum);
			break;
		case R.id.buttom_btn_dayan:
			setButtomBtn(v, dayanNum);
			break;
		case R.id.buttom_btn_shoulian:
			setButtomBtn(v, shoulianNum);
			// setButtomBtn has just shown newfu5 and hidden gaoji, so this order leaves the
			// shoulian category offering gaoji in the sixth slot.
			newfu5.setVisibility(View.GONE);
			gaoji.setVisibility(View.VISIBLE);
			break;
		case R.id.newfu0:
			setNumBtn(0);
			break;
		case R.id.newfu1:
			setNumBtn(1);
			break;
		case R.id.newfu2:
			setNumBtn(2);
			break;
		case R.id.newfu3:
			setNumBtn(3);
			break;
		case R.id.newfu4:
			setNumBtn(4);
			break;
		case R.id.newfu5:
			setNumBtn(5);
			break;
		case R.id.layout_filter:
			record_horizontal_scrollview.setVisibility(View.GONE);
			break;
		case R.id.gaoji:
			// gaoji is shown only by the shoulian branch, so this stores level 6 for shoulian,
			// highlights child 6 of newfu_layout and opens the cheek and jaw sliders.
			setNumBtn(6);
			setVisiableAdvancedSetting();
			break;

		}
	}

	private void initVolumeChange() {
		// Any earlier observer is unregistered first so repeated calls do not leave extra
		// receivers behind.
		if(volumeChangeObserver != null) {
			volumeChangeObserver.unregisterVolumeReceiver();
			volumeChangeObserver = null;
		}
		volumeChangeObserver = new VolumeChangeObserver(mContext);
		volumeChangeObserver.setOnVolumeChangeListener(new VolumeChangeObserver.OnVolumeChangeListener() {
			@Override
			public void onVolumeChange(int var) {
				ULog.d(TAG, "onVolumeChange: " + var);
				if(tongingPopupWindow != null) {
					tongingPopupWindow.updateSystemVolume(volumeChangeObserver.getCurrentVolumeFloat());
				}
			}
		});

		volumeChangeObserver.registerVolumeReceiver();
	}

	public void roomConnect() {
		roomConnect = true;
	}

	public void roomDisConnect() {
		roomConnect = false;
	}

	private void SendViewEventMessage(int viewid) {
		SendViewEventMessage(viewid, null);
	}

	/**
	 * The message is posted only when the host activity implements ILiveRoomActivity; other hosts
	 * still get the preference writes but receive no effect events.
	 */
	private void SendViewEventMessage(int viewid, Object object) {
		EventMessage msg = new EventMessage(EventMessage.EventMessageType.ViewMessage, viewid);
		msg.mObject = object;
		if(mContext instanceof ILiveRoomActivity)
			EventBus.getDefault().post(msg);
	}

	protected void onDownMicClick() {
	};

	protected void onHostMicChanged(MicMessage micMessage) {
	}

	private void beginRecord() {
		// removeCallbacks before postDelayed keeps a single timer chain when SetSongStudio and
		// ChangeSong both call this; mLyricView must already be set by initView.
		mLyricView.play();
		mHandler.removeCallbacks(mUpdateTimeTask);
		mHandler.postDelayed(mUpdateTimeTask, DELAY_TIME);

		if (tongingPopupWindow != null) {
			tongingPopupWindow.resetEffectParam();
		}
	}

	/**
	 * Both studio getters return 0 until SetSongStudio supplies a studio.
	 */
	protected long getDuratioin() {
		if(mSongStudio != null)
			return mSongStudio.getDuration();
		return 0;
	}

	protected long getCurrentPlaybackTime() {
		if(mSongStudio != null) {
			return mSongStudio.getCurrentPlaybackTime();
		}
		return 0;
	}
	public boolean isBluetoothConnect() {
		boolean is = false;
		// Returns false when the device has no Bluetooth adapter; otherwise it is true only when
		// the headset profile reports STATE_CONNECTED. It is queried on every timer tick.
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			return false;
		}
		int a2dp = adapter.getProfileConnectionState(BluetoothHeadset.HEADSET);
		if (a2dp == BluetoothProfile.STATE_CONNECTED) {
			is = true;
		}
		return is;
	}


	/**
	 * Created on the constructing thread, so the timer loop, cleanLyric and adjustLyricPosition
	 * all run on that thread's looper.
	 */
	protected Handler mHandler = new Handler();
	/**
	 * Track length in milliseconds, from the MediaPlayer probe or, when under 1000, from the
	 * studio.
	 */
	protected long totalTime = 0;

	protected Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
				updateTimeRun();
		}
	};
	/**
	 * 50 ms between ticks, about 20 lyric and countdown updates per second.
	 */
	public static final long DELAY_TIME = 50L;


	/**
	 * The task always reposts itself, so the loop runs until clean() or beginRecord removes it;
	 * the lyric and countdown work happens only while a studio is set and isSinging() holds.
	 */
	protected void updateTimeRun() {
		// 录制时间
		if (mSongStudio != null && isSinging()) {
			recordSingTime();
		}
		mHandler.postDelayed(mUpdateTimeTask, DELAY_TIME);
	} 
	protected void updateSchedule(){
		if(mMod == LiveSongStudio.SongStudioMod.Perform){
			long playbackTime = mSongStudio.getTotalPlaybackTime();
			String time = UIUtil.getInstance().toTime(playbackTime);
			for (TimerListener l : t_listener) {
				l.onTimer(playbackTime, time);
			}
		}
	}
	protected void recordSingTime() {
		// Values under 1000 ms count as unknown and are replaced by the studio's duration on each
		// tick until a larger value arrives.
		if(totalTime < 1000){
			totalTime = getDuratioin();
		}
		long playbackTime = getCurrentPlaybackTime();
		// 蓝牙耳机时提前200毫秒
		if(isBluetoothConnect()){
			// With a Bluetooth headset the lyric position is taken 200 ms earlier, then clamped at
			// 0; for example, 150 ms becomes -50 and then 0, while 60200 ms becomes 60000.
			playbackTime -= 200;
		}

		if(playbackTime < 0){
			playbackTime = 0;
		}

		// The second argument is the inverse of the studio's isRT() flag.
		LyricController.getInstance().updateByTime(playbackTime, !mSongStudio.isRT());

		// 剩余时间
		playbackTime = totalTime - playbackTime;
		// Remaining time is clamped at 0; with totalTime 180000 and position 60000 listeners
		// receive 120000 and its formatted string.
		playbackTime = playbackTime >= 0 ? playbackTime : 0;

		String time = UIUtil.getInstance().toTime(playbackTime);
		for (TimerListener l : t_listener) {
			l.onTimer(playbackTime, time);
		}
	};

	/**
	 * 倒计时显示与否
	 * @param isShow
	 */
	public void showDelayDownMicTime(boolean isShow) {
	}


	/**
	 * Keeps registration order; addTimerListener skips null and any listener already present by
	 * identity, and removeTimerListener drops every identical entry.
	 */
	protected List<TimerListener> t_listener = new LinkedList<TimerListener>();
	public void removeTimerListener(TimerListener l) {
		if (l == null) {
			return;
		}

		Iterator<TimerListener> iter = t_listener.iterator();

		TimerListener listener = null;
		while (iter.hasNext()) {
			listener = iter.next();
			if (l == listener) {
				iter.remove();
			}
		}
	}

	public void addTimerListener(TimerListener l) {
		if (l == null) {
			return;
		}

		for (TimerListener listener : t_listener) {
			if (listener == l) {
				return;
			}
		}

		t_listener.add(l);
	}

	/**
	 * Returns null until lyric text has been loaded, even when a song is set.
	 */
	public String getSongName() {
		if (TextUtils.isEmpty(lyricContent)){
			return null;
		}
		if (mSong != null){
			return mSong.name;
		}
		return null;
	}

	private void getLyricNet(String lyric) {
		// An empty or null location reports hasLyric(false) and leaves the lyric view as it is.
		if (!"".equals(lyric) && lyric != null) {
			KShareUtil.runAsyncTask(lyric, mNetLyricListener, CommonUtil.getSongLyricPath());
		} else {
			ULog.d(TAG, "歌词url为空");
			mBanzhouListener.hasLyric(false);
		}
	}
	private void initNetLyric(String lyric) {
		// Needs all three net-lyric views. The karaoke view becomes INVISIBLE, keeping its space,
		// and the underlined button and the text panel then toggle each other: the button shows
		// the text, and tapping the text hides it again.
		if(mLyricNetView != null && mLyricNetTextView != null && mShowNetLyricButton != null){
			mLyricView.setVisibility(View.INVISIBLE);
			mShowNetLyricButton.setVisibility(View.VISIBLE);
			mLyricNetTextView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mLyricNetView.setVisibility(View.GONE);
					mShowNetLyricButton.setVisibility(View.VISIBLE);
				}
			});
			mShowNetLyricButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mLyricNetView.setVisibility(View.VISIBLE);
					mShowNetLyricButton.setVisibility(View.GONE);
				}
			});
			mLyricNetTextView.setText(lyric);
		}
	}

	// 设置歌词的提示信息
	private void setError(String error) {
		// Skipped when there is no lyric view; every call site in this class passes an empty
		// string.
		if (mLyricView != null) {
			ULog.d(TAG, error);
			mLyricView.setError(error);
			mLyricView.postInvalidate();
		}
	}


	/**
	 * 返回键按下
	 * 
	 * @return
	 */
	protected boolean backAffirm() {
		// Default for the back key is to confirm, returning true; subclasses may override.
		return true;
	}

	public void closeView() {
		if (tongingPopupWindow != null) {
			tongingPopupWindow.dismissAudioProcess();
		}
	}

	protected void sendUiEvent(int event,Object object){
	};

	public void pause() {
	}

	public void reset(){

	}

	/**
	 * Pushes LyricManager's current lyric into LyricController, attaches the view as a render and
	 * rewinds to time 0; with no view nothing happens.
	 */
	private void bindLyricRender() {
		if (mLyricView == null) {
			return;
		}
		LyricController.getInstance().onLyricChangge(LyricManager.getInstance().getCurrentLyric());
		LyricController.getInstance().addRender(mLyricView);
		mLyricView.postInvalidate();
		LyricController.getInstance().updateByTime(0);
	}

	private long changeTime = 0;
	private boolean isChanging = false;

	/**
	 * Does nothing after clean() has nulled mView or when the layout lacks lyric_bottom.
	 */
	public void showOrHindLyricBottom(boolean b) {
		if (mView == null) {
			return;
		}
		View viewById = mView.findViewById(R.id.lyric_bottom);
		if (viewById != null) {
			if (b)
				viewById.setVisibility(View.VISIBLE);
			else
				viewById.setVisibility(View.GONE);
		}
	}

	/**
	 * Expects lyric_bottom inside a LinearLayout, because of the cast, and takes the height in
	 * pixels.
	 */
	public void adjustLyricPosition(int height) {
		View viewById = mView.findViewById(R.id.lyric_bottom);
		viewById.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) viewById
				.getLayoutParams();
		params.height = height;
		viewById.setLayoutParams(params);
	}

	public void adjustLyricPosition() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mView == null) {
					return;
				}
				View viewById = mView.findViewById(R.id.lyric_bottom);
				viewById.setVisibility(View.VISIBLE);
				android.widget.LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) viewById
						.getLayoutParams();
				// Posted through the handler; a 0 dp height leaves the spacer visible but
				// collapsed.
				params.height = UIUtil.getInstance().dp2px(0);
				viewById.setLayoutParams(params);
			}
		});
	}

	public void showLyricView(boolean show) {
		if (show) {
			mLyricView.setVisibility(View.VISIBLE);
		} else {
			mLyricView.setVisibility(View.GONE);
		}
	}

	void updateRankInfo(final Room.RankInfo info) {
		TextView rankView = (TextView) mView.findViewById(R.id.tv_rank);
		// The badge appears only when info is present, its time window is valid and rank_text is
		// non-empty; an empty text returns without changing the badge's visibility.
		if (info != null && CommonUtil.isTimeValid(info.btime, info.etime)) {
			if (TextUtils.isEmpty(info.rank_text)) {
				return;
			}
			rankView.setVisibility(View.VISIBLE);
			rankView.setText(info.rank_text);
			rankView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The rank link is parsed into an entry item and opened when the badge is
					// tapped.
					GuangChang.Item item = URLUtils.parseUrlToItem(info.rank_acurl);
					UIUtils.GuangChangItemEntryReal(mContext, item, true, false);
				}
			});
			return;
		}
		rankView.setVisibility(View.GONE);
	}

	/**
	 * 初始化视图
	 */
	protected void initView() {

		// The filter panel and change-face container are looked up in the activity, not in mView;
		// change_face_parent may be null if the activity has no such view.
		record_horizontal_scrollview = mContext.findViewById(R.id.layout_filter);
		record_horizontal_scrollview.setOnClickListener(this);
		record_horizontal_scrollview.setVisibility(View.GONE);
		change_face_parent=(ViewGroup) mContext.findViewById(R.id.change_face_parent);

		mLyricView = (FullShowKalaOKLyricView) mView.findViewById(R.id.recordmusic_lyricsview_lyric);
		// mutate() keeps the alpha change, 100 of 255, from affecting other users of the same
		// background drawable.
		mLyricView.getBackground().mutate().setAlpha(100);
		mLyricView.setError("");
		mLyricView.postInvalidate();

		mLyricNetView = mView.findViewById(R.id.lyric_for_net_layout);
		mLyricNetTextView = (TextView) mView.findViewById(R.id.lyric_net_textview);
		mLyricNetView.setVisibility(View.GONE);
		mShowNetLyricButton = (TextView) mView.findViewById(R.id.show_net_lyric);
		mShowNetLyricButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mShowNetLyricButton.setVisibility(View.GONE);

		headsetNoticeView = mView.findViewById(R.id.record_headset_notice);

		// The room notice is made INVISIBLE, not GONE, so its layout space is kept.
		if (mContext.findViewById(R.id.room_notice).getVisibility() == View.VISIBLE){
		mContext.findViewById(R.id.room_notice).setVisibility(View.INVISIBLE);}

		if(VideoUtils.isUseNewFaceU()){
			initFaceView();
		}
	}

	ViewGroup change_face_parent;

	private View record_horizontal_scrollview;
	private View buttom_btn_filter;
	private View buttom_btn_nenfu;
	private View buttom_btn_dayan;
	private View buttom_btn_shoulian;
	private View newfu0;
	private View newfu1;
	private View newfu2;
	private View newfu3;
	private View newfu4;
	private View newfu5;
	private View gaoji;
	private SeekBar btn_seekbar_cheek;
	private TextView tv_cheek_number;
	private SeekBar btn_seekbar_jew;
	private TextView tv_jew_number;
	private long mBeginDelayDownTime = 0;
	/**
	 * Current levels per category; they stay 0 unless initFaceView loaded saved values, and
	 * setNumBtn and the sliders update them.
	 */
	private int newfuNum = 0;
	private int dayanNum = 0;
	private int shoulianNum = 0;
	private int cheekNum = 0;
	private int jawNum = 0;

	/**
	 * 大按钮设置buttom_btn
	 * 
	 * @param v
	 * @param num
	 */
	private void setButtomBtn(View v, int num) {
		// Does nothing until initFilterView has built the filter strip, and only acts when the new
		// FaceU flag is set.
		if (scrollview_content_layout == null) {
			return;
		}
		if(VideoUtils.isUseNewFaceU()){
			setGoneAdcancedSetting();
			gaoji.setVisibility(View.GONE);
			newfu5.setVisibility(View.VISIBLE);
			// Choosing an unselected category makes it the only selected one, gaoji included, and
			// reapplies its stored level; tapping the selected one only resets the rows.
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

		ULog.d(TAG, "setButtomBtn");
	}

	private void setNumBtn(int num) {
		// Needs the category buttons that initFaceView creates. With the filter category selected
		// the level argument is ignored and only the filter strip is shown.
		if (buttom_btn_filter.isSelected()) {
			TextView tvTitle = (TextView) record_horizontal_scrollview
					.findViewById(R.id.buttom_btn_title);
			tvTitle.setText("滤镜");
			record_horizontal_scrollview.findViewById(R.id.record_horizontal_scrollview).setVisibility(View.VISIBLE);
			record_horizontal_scrollview.findViewById(R.id.newfu_scrollview).setVisibility(View.GONE);
		} else {
			record_horizontal_scrollview.findViewById(R.id.record_horizontal_scrollview).setVisibility(View.GONE);
			record_horizontal_scrollview.findViewById(R.id.newfu_scrollview).setVisibility(View.VISIBLE);
			// For the selected category the level is stored, posted as an effect event and saved,
			// then only child num of newfu_layout is highlighted; for example, dayan with num 3
			// sets dayanNum to 3, saves key_dayan as 3 and selects child 3.
			if (buttom_btn_nenfu.isSelected()) {
				TextView tvTitle = (TextView) record_horizontal_scrollview
						.findViewById(R.id.buttom_btn_title);
				tvTitle.setText("嫩肤");
				newfuNum = num;
				SendViewEventMessage(R.id.buttom_btn_nenfu, newfuNum);
				PreferencesUtils.savePrefInt(mContext,
						"key_nenfu", newfuNum);
			} else if (buttom_btn_dayan.isSelected()) {
				TextView tvTitle = (TextView) record_horizontal_scrollview
						.findViewById(R.id.buttom_btn_title);
				tvTitle.setText("大眼");
				dayanNum = num;
				SendViewEventMessage(R.id.buttom_btn_dayan, dayanNum);
				PreferencesUtils.savePrefInt(mContext,
						"key_dayan", dayanNum);
			} else if (buttom_btn_shoulian.isSelected()) {
				TextView tvTitle = (TextView) record_horizontal_scrollview
						.findViewById(R.id.buttom_btn_title);
				tvTitle.setText("瘦脸");
				shoulianNum = num;
				// shoulian sends one object carrying the level together with the current cheek and
				// jaw values.
				SendViewEventMessage(R.id.buttom_btn_shoulian, new LiveRecorderFaceU.ShouLianObject(shoulianNum, cheekNum, jawNum));
				PreferencesUtils.savePrefInt(mContext,
						"key_shoulian", shoulianNum);
			}
			LinearLayout newfu_layout2 = (LinearLayout) record_horizontal_scrollview
					.findViewById(R.id.newfu_layout);
			for (int i = 0; i < newfu_layout2.getChildCount(); i++) {
				if (i == num) {
					newfu_layout2.getChildAt(i).setSelected(true);
				} else {
					newfu_layout2.getChildAt(i).setSelected(false);
				}
			}
		}
	}
	/**
	 * The slider listeners are attached each time the advanced panel opens, replacing the previous
	 * ones.
	 */
	private void setVisiableAdvancedSetting() {
		record_horizontal_scrollview.findViewById(R.id.rl_filter_top)
										.setVisibility(View.GONE);
		record_horizontal_scrollview.findViewById(R.id.rl_advanced_setting)
										.setVisibility(View.VISIBLE);
				
		TextView tv_advanced_break = (TextView) record_horizontal_scrollview
				.findViewById(R.id.tv_advanced_break);
		tv_advanced_break.setText("< 瘦脸");
		tv_advanced_break.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setGoneAdcancedSetting();
			}
		});
		// 更新脸型
		btn_seekbar_cheek
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// 随时跟随滑动更新的数据
						cheekNum = progress;
						// Every progress change is saved, shown as a percentage and posted as a
						// cheek position event.
						PreferencesUtils
								.savePrefInt(
										mContext,
										"key_cheek",
										cheekNum);
						tv_cheek_number.setText(progress + "%");

						SendViewEventMessage(R.id.btn_seekbar_cheek, new LiveRecorderFaceU.FacePositionObject(
								ACFaceShapeFilter.FacePositionType.Cheek,
								cheekNum));

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}
				});
		btn_seekbar_jew
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// 随时跟随滑动更新的数据
						jawNum = progress;
						// Same flow as the cheek slider, for the jaw.
						PreferencesUtils.savePrefInt(mContext,
								"key_jaw", jawNum);
						tv_jew_number.setText(progress + "%");

						SendViewEventMessage(R.id.btn_seekbar_jew, new LiveRecorderFaceU.FacePositionObject(
								ACFaceShapeFilter.FacePositionType.Jaw,
								jawNum));

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}
				});
		
	}

	public void showOrDismissFilter() {
		// In the alternate video mode set in LiveRoomShareObject, VideoEffectEvent(0) is posted
		// and the local panel is not shown.
		if(LiveRoomShareObject.getInstance().isDouYinVideo()){ // 抖音的那些模式
			EventBus.getDefault().post(new VideoEffectEvent(0));
		}else {
			initFilterView();
			if (record_horizontal_scrollview.getVisibility() == View.VISIBLE) {
				record_horizontal_scrollview.setVisibility(View.GONE);
			} else {
				if (tongingPopupWindow != null) {
					tongingPopupWindow.dismissAudioProcess();
				}
				record_horizontal_scrollview.setVisibility(View.VISIBLE);
				// Runs 200 ms after the panel becomes visible and scrolls to the saved filter at
				// 65 dp per item; for example, filter 3 scrolls to 195 dp, and a negative saved id
				// is treated as 0.
				mHandler.postDelayed(new Runnable() {
					public void run() {
						int filterId = PreferencesUtils.loadPrefInt(mContext,
								"filter_id", 1);
						if (filterId < 0)
							filterId = 0;
						HorizontalScrollView scrollview = (HorizontalScrollView) record_horizontal_scrollview
								.findViewById(R.id.record_horizontal_scrollview);
						scrollview.smoothScrollTo(CommonUtil.dipToPixel(65) * filterId, 0);
					}
				}, 200);
			}
		}
	}

	/**
	 * 滤镜
	 */
	public void initFilterView() {
		// Builds the strip once; a non-null scrollview_content_layout marks it as built. The saved
		// filter defaults to index 1.
		ULog.d(TAG, "initFilter View: " + scrollview_content_layout);
		if(scrollview_content_layout != null) {
			return;
		}
		ArrayList<FilterUtil.FilterClass> filterList = FilterUtil.getFilterList(mContext);
		scrollview_content_layout = (LinearLayout) record_horizontal_scrollview
				.findViewById(R.id.scrollview_content_layout);
		scrollview_content_layout.removeAllViews();
		View v = record_horizontal_scrollview
				.findViewById(R.id.buttom_btn_filter);
		// Must follow the assignment above, because setButtomBtn returns early while the strip
		// layout is null.
		setButtomBtn(v, 0);
		int filterId = PreferencesUtils.loadPrefInt(mContext,
				"filter_id", 1);
		// Null list entries are skipped, and the item whose list index equals the saved id is
		// highlighted.
		for (int i = 0; i < filterList.size(); i++) {
			if (filterList.get(i) != null) {
				View view = initFilterItemView(filterList.get(i), i);
				scrollview_content_layout.addView(view);
				if (i == filterId) {
					selectedFilterView((RelativeLayout) view);
				}
			}
		}
	}
	private LinearLayout scrollview_content_layout;

	/**
	 * Returns null for a null entry; each item is padded 10 dp on the right and shows its lock
	 * icon only when the filter is locked.
	 */
	private View initFilterItemView(FilterUtil.FilterClass clazz, int filterId) {
		if (clazz == null) {
			return null;
		}
		final View oneLayout = (View) View.inflate(mContext,
				R.layout.item_filter_view, null);
		TextView text = (TextView) oneLayout.findViewById(R.id.record_filter_name);
		ImageView img = (ImageView) oneLayout.findViewById(R.id.record_filter_icon);
		img.setBackgroundDrawable(null);
		text.setSelected(false);
		text.setText(clazz.mName);
		img.setImageResource(clazz.mIcon);
		oneLayout.setOnClickListener(new FilterViewOnClick(filterId));
		oneLayout.setPadding(0, 0, CommonUtil.dipToPixel(10), 0);
		View lockView = oneLayout.findViewById(R.id.record_filter_lock);
		lockView.setVisibility(clazz.isLock ? View.VISIBLE : View.GONE);
		return oneLayout;
	}

	/**
	 * Captures the filter's list index so each click looks the filter up again through FilterUtil.
	 */
	private class FilterViewOnClick implements OnClickListener {

		int filterId = 0;

		public FilterViewOnClick(int filterId) {
			this.filterId = filterId;
		}

		@Override
		public void onClick(final View v) {
			// Locked filters of these four types show a hint toast and are not applied; a locked
			// filter of any other type passes these checks.
			final FilterUtil.FilterClass filterClazz = FilterUtil.getFilter(filterId,
					mContext);
			// 是否是飞袋滤镜,甜美滤镜
			if ((filterClazz.mFilter instanceof FeiDaiFilter
					|| filterClazz.mFilter instanceof TianMeiFilter)
					&& filterClazz.isLock) {
				ToastUtils.show(mContext, "您需要绑定手机号来解锁此滤镜");
				return;
			}

			// 是否是月光滤镜,微美滤镜
			if ((filterClazz.mFilter instanceof YueGuangFilter
					|| filterClazz.mFilter instanceof WeiMeiFilter)
					&& filterClazz.isLock) {
				ToastUtils.show(mContext, "您需要分享歌曲到朋友圈来解锁此滤镜");
				return;
			}
			// Tapping the filter that is already selected changes nothing.
			if (v == selectedFilterView) {
				return;
			}
			changeFilter(filterClazz, v);
			// The saved id is the item's child position in the strip.
			if (scrollview_content_layout
					.indexOfChild(v) >= 0) {
				PreferencesUtils
						.savePrefInt(
								mContext,
								"filter_id",
								scrollview_content_layout
										.indexOfChild(v));
			}
		}
	}

	/**
	 * 选中滤镜
	 */
	private void selectedFilterView(RelativeLayout v) {
		// Ignores null views and items missing their icon or name; otherwise it clears the old
		// highlight before marking the new item.
		if (v == null || v.findViewById(R.id.record_filter_icon) == null
				|| v.findViewById(R.id.record_filter_name) == null) {
			return;
		}
		if (selectedFilterView != null) {
			selectedFilterView.findViewById(R.id.record_filter_icon)
					.setBackgroundDrawable(null);
			selectedFilterView.findViewById(R.id.record_filter_name)
					.setSelected(false);
		}
		selectedFilterView = v;
		selectedFilterView.findViewById(R.id.record_filter_icon)
				.setBackgroundResource(R.drawable.filter_selected_bg);
		selectedFilterView.findViewById(R.id.record_filter_name).setSelected(
				true);
	}

	private View selectedFilterView = null;

	/**
	 * Replaces the no-op default listener that receives lyric availability.
	 */
	public void setiBanzhouListener(IBanzhouListener listener) {
		this.mBanzhouListener = listener;
	}

	public void FaceChange(ChangeFaceList.Content.Result.Face.Zip data){

	}

	public void onChangeMic(MicMessage micMessage){
		// When a user leaves the mic, the remembered accompaniment id is cleared so the next lyric
		// change loads pitch data again, even for the same accompaniment.
		if (micMessage.mDownUser != null){
			if (lyricChangeListener != null){
				lyricChangeListener.setBzid("");
			}
		}
	};

	/**
	 * 滤镜切换
	 */
	private void changeFilter(final FilterUtil.FilterClass filterClazz, final View filterItemview) {
		if (filterItemview == null) {
			return;
		}
		// Changes closer than 100 ms to the last one are dropped; clicks at 1000, 1080 and 1150 ms
		// apply the first and third only.
		if (!isChanging && (System.currentTimeMillis() - changeTime) > 100) {
			isChanging = true;
			changeTime = System.currentTimeMillis();
			selectedFilterView((RelativeLayout) filterItemview);
			SendViewEventMessage(R.id.record_filter_layout, filterClazz);
			isChanging = false;
		}
	}

	/**
	 * Reinitialises the popup's echo setting when a headphone event is passed in; the method has
	 * no Subscribe annotation, so only direct calls reach it.
	 */
	public void onReceiveHeadPhoneEvent(HeadPhoneEvent event){
		if(tongingPopupWindow != null) {
			tongingPopupWindow.initEcho();
		}
	}

	public RoomTongingPopupWindow getTongingPopupWindow(){
		return tongingPopupWindow;
	}

	protected void onRenShengValue(String value) {

	}

	protected void onOriginalValue(boolean value) {

	}

	protected void onNoteState(boolean value) {

	}

	/**
	 * No-op default, so hasLyric calls need no null check before setiBanzhouListener is called.
	 */
	private IBanzhouListener mBanzhouListener = new IBanzhouListener() {
		@Override
		public void hasLyric(boolean b) {

		}
	};

	/**
	 * Routes every outcome to onReqSongPitchSucc with the song it was made for: success passes the
	 * response bytes, cancel and failure pass null.
	 */
	public class PitchListener extends OnKHttpRequestListener {

		private Song s;

		public PitchListener(Song song) {
			s = song;
		}

		@Override
		public void requestFinished(KHttpRequest request) {
			// A success arriving after clean() or once the activity is finishing is dropped.
			if (mContext == null || mContext.isFinishing()) {
				return;
			}
			onReqSongPitchSucc(request.getResponseData(), s);
		}

		@Override
		public void requestCanceled(KHttpRequest request) {
			super.requestCanceled(request);
			onReqSongPitchSucc(null, s);
		}

		@Override
		public void requestFailed(KHttpRequest request) {
			onReqSongPitchSucc(null, s);
		}
	}

	/**
	 * Hook for subclasses; it receives null data when the song has no pitch file or the download
	 * did not succeed.
	 */
	protected void  onReqSongPitchSucc(byte[] data,Song song){};
	protected RoomTongingPopupWindow tongingPopupWindow;
	/**
	 * Set in initView; beginRecord, ChangeSong, showLyricView and initNetLyric use it without a
	 * null check.
	 */
	FullShowKalaOKLyricView mLyricView;


	/**
	 * Starts pitch loading at most once per accompaniment id, keyed by bzid.
	 */
	public class LyricChangeListener implements OnLyricChangeListener{

		/**
		 * 当前的伴奏标记，当切换下一首伴奏时切换
		 */
		private String bzid;

		public void setBzid(String bzid) {
			this.bzid = bzid;
		}


		@Override
		public void onLyricChangge(Lyric lyric) {
			// Returns early when a lyric location is set but the lyric is null, when the song or
			// its bzid is missing, or when bzid matches the last one handled; otherwise bzid is
			// recorded before loading.
			ULog.d(TAG,"***********************************打分逻辑开始**********************************");
			if(!TextUtils.isEmpty(mLyric) && lyric == null){
				ULog.d(TAG, "onLyricChangge return lyric=" + lyric);
				return;
			}
			if(mSong == null ||TextUtils.isEmpty(mSong.bzid)) {
				ULog.d(TAG, "onLyricChangge return mSong=" + mSong);
				return;
			}
			if(TextUtils.equals(bzid, mSong.bzid)) {
				ULog.d(TAG, "return 相同的bzid==" + bzid);
				return;
			}
			bzid = mSong.bzid;

			ULog.d(TAG, "bzid="+mSong.bzid+" fcic=="+mSong.fcid+"  user="+mSong.userId+"  lyric_path="+mSong.lyric_path+"  is_invite="+
					mSong.is_invite+"  isHeChang="+mSong.is_hechang
					+"  是否有音调文件:"+mSong.hasPitch+"--------"+mSong.pitchPath);
			try{
				if(mSong.hasPitch){
					// The clone gives the async callbacks a fixed song even if mSong changes
					// meanwhile; any exception here, including from cloning, is swallowed.
					final Song s = (Song) mSong.clone();
					ULog.d(TAG, "song hashcode:" + s.hashCode());
					// 如果是邀请的歌曲，先下载分数，再请求音调文件
					if (s.is_invite) {
						// For invited songs the score download runs first; its finish, cancel and
						// failure callbacks each start the pitch download.
						s.downloadScore();
						s.setListener(new SimpleRequestListener() {
							@Override
							public void onRequestFinished(RequestObj obj) {
								super.onRequestFinished(obj);
								ULog.d(TAG, "downloadScore finish...");
								KShareUtil.runAsyncTask(s.pitchPath,new PitchListener(s),CommonUtil.getSongLyricPath(),true);
							}

							@Override
							public void onRequestCancel(RequestObj obj) {
								super.onRequestCancel(obj);
								ULog.d(TAG, "downloadScore cancel...");
								KShareUtil.runAsyncTask(s.pitchPath,new PitchListener(s),CommonUtil.getSongLyricPath(),true);
							}

							@Override
							public void onRequestFailed(RequestObj obj) {
								super.onRequestFailed(obj);
								ULog.d(TAG, "downloadScore failed...");
								KShareUtil.runAsyncTask(s.pitchPath,new PitchListener(s),CommonUtil.getSongLyricPath(),true);
							}
						});
					} else {
						KShareUtil.runAsyncTask(s.pitchPath,new PitchListener(s),CommonUtil.getSongLyricPath(),true);
					}
				}else{
					// Without a pitch file the hook is called directly with null data and the
					// current song.
					onReqSongPitchSucc(null, mSong);
				}
			}catch (Exception e){}
		}
	}

	/**
	 * One shared instance: initLyricData registers it with LyricManager and onChangeMic resets its
	 * bzid.
	 */
	protected LyricChangeListener lyricChangeListener = new LyricChangeListener();

}
