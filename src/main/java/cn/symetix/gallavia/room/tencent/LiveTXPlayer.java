/*
 * Plays one room user's stream with Tencent's V2TXLivePlayer, or hands that user over to a shared
 * TRTCCloud remote view. open stores the URLs and pulls the video URL if there is one, else the
 * audio URL. The player observer passes loading and playing states to the bound LiveTXPlayerView
 * and posts resolution, connection and volume events on EventBus. Each error schedules a
 * one-second retry that tears down and reopens with the stored URLs. startTRTC switches to the
 * TRTC path when the id matches the uid from setTxUidSid, and isTRTCPlayer blocks new pull players
 * until stopTRTC or closeTRTCPlayer clears it.
 */
package cn.symetix.gallavia.room.tencent;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceView;

import cn.gallavia.blackbeauty.base.ui.BaseActivity;
import cn.symetix.gallavia.room.agora.event.UIEvent;
import cn.symetix.gallavia.room.event.PlayerStartEvent;
import cn.symetix.gallavia.room.event.TxPlayerConnectedEvent;
import cn.symetix.gallavia.room.event.VideoResolutionEvent;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.test.ILivePlayer;
import cn.symetix.gallavia.room.test.ILiveRoomActivity;
import cn.symetix.gallavia.room.test.LivePlayerListener;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.test.room_hechang.RoomHCInfo;
import cn.symetix.gallavia.rtmpclient.VideoSize;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.utils.ULog;
import com.tencent.live2.V2TXLiveDef;
import com.tencent.live2.V2TXLivePlayer;
import com.tencent.live2.V2TXLivePlayerObserver;
import com.tencent.live2.impl.V2TXLivePlayerImpl;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LiveTXPlayer implements ILivePlayer {
	public  static final String TAG = "LiveTXPlayer";

	protected User mUser = null;
	private String mAudioUrl = null;
	protected String mVideoUrl = null;
	private boolean mIsMix = false;
	private boolean isFullShow = false;
	private String tencentUid = null;
	private  String tencentSId = null;
	protected boolean mIsMyCpRoom = false;
	private LiveTXPlayerView mLiveTxPlayerView;
	private final static int HIDE_PROGRESS = 101;
	private final static int SHOW_PROGRESS = 102;
	private final static int BEGIN_SHOW_PIC = 103;
	private final static int VIDEO_LOADING = 104;
	private final static int VIDEO_PLAYING = 105;
	/**
	 * RETRY_PLAYING is the message the handler acts on, and RetryRunnable is what sends it.
	 */
	private final static int RETRY_PLAYING = 106;
	private final static int STOP_PLAYING = 107;

	private final static int HIDE_VIDEO_PROGRESS = 108;
	private final static int SHOW_ERROR_PLAY_AUDIO = 109;
	private final static int BEGIN_PLAYING = 110;


	/**
	 * A Handler built without a Looper binds to the constructing thread's looper. A retry closes
	 * both the TRTC view and the pull player before reopening, so it replays whatever URLs and mix
	 * flag open last stored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case RETRY_PLAYING:
					closeTRTCPlayer();
					stopSubscribe();
					open(mAudioUrl, mVideoUrl, mIsMix);
					break;

			}
		}
	};

	/**
	 * Registering on EventBus here means destroy must be called, or the bus keeps this player
	 * reachable.
	 */
	public LiveTXPlayer(User user) {
		initUser(user);
		EventBus.getDefault().register(this);
	}

	/**
	 * Binding the view before the first open lets startSubscribe render straight into its surface.
	 */
	public LiveTXPlayer(LiveTXPlayerView view, User user) {
		initUser(user);
		mLiveTxPlayerView = view;
		EventBus.getDefault().register(this);
	}

	@Override
	public void open(String audioUrl, String videoUrl, boolean isMix) {
		mAudioUrl = audioUrl;
		mVideoUrl = videoUrl;
		mIsMix = isMix;

		// The video URL wins when set. For example, audio "a" with video "" plays "a" with
		// isUseSmooth false, and that flag also picks which surface the view returns.
		startSubscribe(TextUtils.isEmpty(videoUrl) ? audioUrl : videoUrl, !TextUtils.isEmpty(videoUrl));
		if (mLiveTxPlayerView != null) {
			mLiveTxPlayerView.open(mUser, mVideoUrl, isFullShow, mIsMyCpRoom);
		}
		RoomHCInfo roomHCInfo = RoomHCInfo.get();
		ILiveRoomActivity ref = LiveRoomShareObject.getRoomRef();
		ULog.d(TAG, "BaseActivity.isTopAct(act):" + BaseActivity.isTopAct(ref));
		// Audio starts paused when the room activity exists, is not on top and reports paused, or
		// in chorus mode when this player's user is the left singer. pauseAudio acts only if a
		// pull player exists, so in TRTC mode nothing is paused here.
		boolean isTop = ref != null && !BaseActivity.isTopAct(ref) && ref.isPaused();
		if (isTop) {
				pauseAudio();
		} else if (roomHCInfo.isHC() && mUser != null && roomHCInfo.user_right != null && roomHCInfo.isLeft(mUser.mUid)) {
			ULog.d(TAG, "mute hc left!");
			pauseAudio();
		}
	}

	/**
	 * The flag is cleared first so the next startSubscribe is no longer blocked. The remote view
	 * is stopped only while the weakly held engine is still alive, using the stored stream id and
	 * index 0.
	 */
	public void closeTRTCPlayer(){
		isTRTCPlayer = false;
		 if(trtcCloudRef != null){
			 TRTCCloud trtcCloudImpl = trtcCloudRef.get();
			 if(trtcCloudImpl != null){
				 trtcCloudImpl.stopRemoteView(tencentSId, 0);
			 }
		 }
	}

	@Override
	public void close() {
		closeTRTCPlayer();
		stopSubscribe();
		if (mLiveTxPlayerView != null) {
			mLiveTxPlayerView.close();
		}
	}

	/**
	 * Removing handler callbacks keeps a pending retry from reopening the stream after destroy.
	 */
	@Override
	public void destroy() {
		closeTRTCPlayer();
		stopSubscribe();
		if (mLiveTxPlayerView != null) {
			mLiveTxPlayerView.destroy();
		}
		mHandler.removeCallbacksAndMessages(null);
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void unBindView() {
		if ( mLivePlayer != null ) {
			mLivePlayer.setRenderView((SurfaceView) null);
		}
		if ( mLiveTxPlayerView != null ) {
			mLiveTxPlayerView.destroy();
		}
		mHandler.removeCallbacksAndMessages(null);
		mLiveTxPlayerView = null;
	}

	@Override
	public void bindView(Object view) {
		boolean isVideo = !TextUtils.isEmpty(mVideoUrl);
		mLiveTxPlayerView = (LiveTXPlayerView)view;
		mLiveTxPlayerView.open(mUser, mVideoUrl, isFullShow, mIsMyCpRoom);
		mLiveTxPlayerView.initDataWithPicView(mUser.mUid);
		if ( mLivePlayer != null ) {
			mLivePlayer.setRenderView(mLiveTxPlayerView.getSurfaceView(isVideo));
		}
	}


	@Override
	public void resetOpen(final String audioUrl, final String videoUrl) {
		closeTRTCPlayer();
		stopSubscribe();
		open(audioUrl, videoUrl, mIsMix);
	}

	public boolean isFullShow() {
		return this.isFullShow;
	}

	@Override
	public void setFullShow(boolean isFullShow) {
		this.isFullShow = isFullShow;
	}

	@Override
	public void isInMyCpLiveRoom(boolean isMyCpRoom) {
		this.mIsMyCpRoom = isMyCpRoom;
	}

	@Override
	public void muteAudio(boolean isMute) {
		ULog.d("LiveTXPlayer","tencentUid="+tencentUid +"  mute："+isMute);

		if(tencentUid != null && trtcCloudRef != null){
			TRTCCloud trtcCloudImpl = trtcCloudRef.get();
			if(trtcCloudImpl !=null) {
				ULog.d("room_hc", "mute " + tencentUid + ": " + isMute);
				trtcCloudImpl.muteRemoteAudio(tencentUid, isMute);
			}
		}

		if ( mLivePlayer != null ) {
			if (isMute) {
				pauseAudio();
			} else {
				resumeAudio();
			}
		}
	}

	@Override
	public void updateVideoSize(VideoSize size, int rotation) {

	}

	@Override
	public void CloseOrOpenVideo(boolean isOpen) {

	}

	@Override
	public void pauseAudio() {
		if ( mLivePlayer != null ) {
			mLivePlayer.pauseAudio();
		}
	}

	@Override
	public void pauseVideo() {
		if ( mLivePlayer != null ) {
			mLivePlayer.pauseVideo();
		}
	}

	@Override
	public void resumeAudio() {
		if ( mLivePlayer != null ) {
			mLivePlayer.resumeAudio();
		}
	}

	@Override
	public void resumeVideo() {
		if ( mLivePlayer != null ) {
			mLivePlayer.resumeVideo();
		}
	}

	@Override
	public void setBufferTime(int milliSencond) {
	}

	@Override
	public void setPlayerListener(LivePlayerListener listener) {

	}


	/**
	 * Does nothing until setTxUidSid has given a uid. This sets the volume for that remote user
	 * only.
	 */
	public void setRemoteAudioVolum(int volume){
		if(tencentUid == null) {
			return;
		}
		TRTCCloud trtcCloudImpl = (trtcCloudRef == null) ? null : trtcCloudRef.get();
		if(trtcCloudImpl !=null) {
			trtcCloudImpl.setRemoteAudioVolume(tencentUid, volume);
		}
	}

	/**
	 * Also needs a uid, but setAudioPlayoutVolume changes the whole engine's playout and not just
	 * this user.
	 */
	public void setAudioVolum(int volume){
		if(tencentUid == null) {
			return;
		}
		TRTCCloud trtcCloudImpl = (trtcCloudRef == null) ? null : trtcCloudRef.get();
		if(trtcCloudImpl !=null) {
			trtcCloudImpl.setAudioPlayoutVolume(volume);
		}
	}

	private void initUser(User user) {
		mUser = user;
		// fall back to the mic user, then to the current account
		if (mUser == null) {
			mUser = LiveRoomShareObject.getInstance().getMicUser();
		}
		if (mUser == null) {
			mUser = new User();
			mUser.mUid = Session.getCurrentAccount().uid;
		}
	}

	V2TXLivePlayer mLivePlayer = null;
	private boolean isLoading = false;

	/**
	 * A new player is built on every call, so callers stop the old one first, as resetOpen and the
	 * retry handler do. Resetting isLoading lets the new player's first loading callback through.
	 */
	protected void startSubscribe(String url, boolean isUseSmooth) {
		if(isTRTCPlayer) return;
		isLoading = false;
		mLivePlayer = new V2TXLivePlayerImpl(KShareApplication.getInstance().getApplicationContext());
		mLivePlayer.setRenderFillMode(V2TXLiveDef.V2TXLiveFillMode.V2TXLiveFillModeFill);

		// SEI messages are received and passed to SEIEvent.onSEIMsg in onReceiveSeiMessage.
		mLivePlayer.enableReceiveSeiMessage(true,5);
		mLivePlayer.setObserver(new V2TXLivePlayerObserver() {
			@Override
			public void onError(V2TXLivePlayer player, int code, String msg, Bundle extraInfo) {
				super.onError(player, code, msg, extraInfo);
				// Each error adds another one-second retry unless TRTC has taken over this user.
				if(!isTRTCPlayer) {
					addRetry();
				}
			}

			@Override
			public void onWarning(V2TXLivePlayer player, int code, String msg, Bundle extraInfo) {
				super.onWarning(player, code, msg, extraInfo);
			}

			@Override
			public void onVideoResolutionChanged(V2TXLivePlayer player, int width, int height) {
				super.onVideoResolutionChanged(player, width, height);
				EventBus.getDefault().post(new VideoResolutionEvent(width,height,LiveTXPlayer.this.isFullShow()));
			}

			@Override
			public void onConnected(V2TXLivePlayer player, Bundle extraInfo) {
				super.onConnected(player, extraInfo);
				EventBus.getDefault().post(new TxPlayerConnectedEvent());
			}

			@Override
			public void onVideoPlaying(V2TXLivePlayer player, boolean firstPlay, Bundle extraInfo) {
				super.onVideoPlaying(player, firstPlay, extraInfo);
				LiveTXPlayer.this.onVideoPlaying();
			}

			@Override
			public void onAudioPlaying(V2TXLivePlayer player, boolean firstPlay, Bundle extraInfo) {
				super.onAudioPlaying(player, firstPlay, extraInfo);
				LiveTXPlayer.this.onAudioPlaying();
				// The first audio-playing callback cancels every pending retry.
				clearRetry();
			}

			@Override
			public void onVideoLoading(V2TXLivePlayer player, Bundle extraInfo) {
				super.onVideoLoading(player, extraInfo);
				// isLoading is shared by the audio and video loading callbacks. Only the first
				// loading callback per player reaches the view, and the playing callbacks never
				// reset it.
				if(!isLoading) {
					isLoading = true;
					LiveTXPlayer.this.onVideoLoading();
				}
			}

			@Override
			public void onAudioLoading(V2TXLivePlayer player, Bundle extraInfo) {
				super.onAudioLoading(player, extraInfo);
				if(!isLoading) {
					isLoading = true;
					LiveTXPlayer.this.onAudioLoading();
				}
			}

			@Override
			public void onPlayoutVolumeUpdate(V2TXLivePlayer player, int volume) {
				super.onPlayoutVolumeUpdate(player, volume);
				if ( mUser == null ) {
					return;
				}
				// A UIEvent with code 12 carries this user's uid in data and the current volume in
				// obj.
				UIEvent ev = new UIEvent(12);
				ev.data = mUser.mUid;
				ev.obj = volume;
				EventBus.getDefault().post(ev);
			}

			@Override
			public void onStatisticsUpdate(V2TXLivePlayer player, V2TXLiveDef.V2TXLivePlayerStatistics statistics) {
				super.onStatisticsUpdate(player, statistics);
			}

			@Override
			public void onSnapshotComplete(V2TXLivePlayer player, Bitmap image) {
				super.onSnapshotComplete(player, image);
			}

			@Override
			public void onRenderVideoFrame(V2TXLivePlayer player, V2TXLiveDef.V2TXLiveVideoFrame videoFrame) {
				super.onRenderVideoFrame(player, videoFrame);
			}

			@Override
			public void onReceiveSeiMessage(V2TXLivePlayer player, int payloadType, byte[] data) {
				super.onReceiveSeiMessage(player, payloadType, data);
				SEIEvent.onSEIMsg(data,false);

			}
		});

		// Volume evaluation every 500 ms drives onPlayoutVolumeUpdate. The cache bounds are 0.5
		// and 3 seconds.
		mLivePlayer.enableVolumeEvaluation(500);
		mLivePlayer.setCacheParams(0.5f,3f);

		mLivePlayer.setRenderView(getSurfaceView(isUseSmooth));// 修改播放View
		mLivePlayer.setProperty("enableHardwareAcceleration",false);
		mLivePlayer.startLivePlay(url); // 播放地址
		EventBus.getDefault().post(new PlayerStartEvent());
	}


	/**
	 * Passes the current full-show flag along with the new size to the bound view.
	 */
	public void onVideoResolutionChanged(int width,int height) {
		if ( mLiveTxPlayerView != null ) {
			mLiveTxPlayerView.onVideoResolutionChanged( width, height, isFullShow());
		}
	}
	public void onVideoLoading() {
		if ( mLiveTxPlayerView != null ) {
			mLiveTxPlayerView.onVideoLoading();
		}
	}

	public void onAudioLoading() {
		if ( mLiveTxPlayerView != null ) {
			mLiveTxPlayerView.onAudioLoading();
		}
	}

	public void onVideoPlaying() {
		if ( mLiveTxPlayerView != null ) {
			mLiveTxPlayerView.onVideoPlaying();
		}
	}

	public void onAudioPlaying() {
		if ( mLiveTxPlayerView != null ) {
			mLiveTxPlayerView.onAudioPlaying();
		}
	}

	/**
	 * Returns null when no view is bound, so the player then starts with no render surface until
	 * bindView supplies one.
	 */
	public SurfaceView getSurfaceView(boolean isUseSmooth) {
		if ( mLiveTxPlayerView != null ) {
			return mLiveTxPlayerView.getSurfaceView( isUseSmooth );
		}
		return null;
	}

	/**
	 * Returns "[NULL]" both for a missing user and for an empty uid.
	 */
	private String getUserName() {
		String nbName = "[NULL]";
		if ( mUser != null ) {
			nbName = mUser.mUid;
		}
		if ( TextUtils.isEmpty(nbName) ) {
			nbName = "[NULL]";
		}
		return nbName;
	}

	/**
	 * The runnable posts a message instead of reopening directly, so clearRetry can cancel it
	 * either as a runnable or as a message. It removes itself from the list once it has fired.
	 */
	private class RetryRunnable implements Runnable {
		@Override
		public void run() {
			if(mHandler != null){
				mHandler.obtainMessage(RETRY_PLAYING).sendToTarget();
			}
			retryRunnableList.remove(this);
		}
	}
	/**
	 * The engine is held weakly, and stopTRTC clears the reference.
	 */
	WeakReference<TRTCCloud> trtcCloudRef;
	boolean isTRTCPlayer = false;
	@Override
	public void startTRTC(TRTCCloud trtcCloudImpl, String id) {
		if(trtcCloudImpl ==null){
			return;
		}
		ULog.d(TAG,"room_hc start TRTC: " + id + ";  id: "+tencentUid+", sid: " + tencentSId);
		if(!TextUtils.isEmpty(tencentUid) && !TextUtils.isEmpty(id)) {
			if(id.equals(tencentUid)) {

				trtcCloudRef = new WeakReference<TRTCCloud>(trtcCloudImpl);

				isTRTCPlayer = true;
				stopSubscribe();
				trtcCloudImpl.startRemoteView(tencentSId, 0, TextUtils.isEmpty(mVideoUrl) ? null : getTXCloudVideoView());
				ULog.d(ACTXTRTCLiveRoom.TAG, "startRemoteView: " + tencentSId);

				// setAudioPlayoutVolume silences the whole engine's playout, as meant: the right
				// singer hears the left one through the song studio and the host and guest mics
				// through its own AudioTracks (ACTXTRTCLiveRoom.onRemoteUserAudioFrame).
				if (RoomHCInfo.get().isHC() &&  RoomHCInfo.get().isRight()) {
					ULog.d("room_hc", "我是B，将A静音");
					setAudioVolum(0);
				}
			}
		}
	}

	public TXCloudVideoView getTXCloudVideoView(){
		if ( mLiveTxPlayerView != null) {
			return mLiveTxPlayerView.getTXCloudVideoView();
		}
		return null;
	}

	@Override
	public void stopTRTC(TRTCCloud trtcCloudImpl, String id, boolean isContinue) {
		ULog.d(TAG,"stopTRTC TRTC: " + id + ";  id: "+tencentUid);
		if(!isTRTCPlayer) return;
		if(TextUtils.isEmpty(id) || (!TextUtils.isEmpty(tencentUid) && id.equals(tencentUid))) {
			isTRTCPlayer = false;

			close();
			if(trtcCloudRef != null){
				trtcCloudRef.clear();
				trtcCloudRef = null;
			}
			if(isContinue) {
				open(mAudioUrl, mVideoUrl, mIsMix); //打开播放
				if (mLiveTxPlayerView != null) {
					mLiveTxPlayerView.initDataWithPicView(mUser.mUid);
				}
			}
		}
	}
	List<RetryRunnable> retryRunnableList = new ArrayList<RetryRunnable>();

	/**
	 * Each call adds a separate delayed retry, so several errors queue several retries one second
	 * out.
	 */
	private void addRetry() {
		if(mHandler != null) {
			RetryRunnable r = new RetryRunnable();
			mHandler.postDelayed(r, 1000);
			retryRunnableList.add(r);
		}
	}

	private void clearRetry() {
		if(mHandler != null) {
			mHandler.removeMessages(RETRY_PLAYING);
			for(RetryRunnable r:retryRunnableList){
				mHandler.removeCallbacks(r);
			}
		}
		retryRunnableList.clear();
	}

	/**
	 * The observer is detached before stopPlay, so callbacks from the stopping player no longer
	 * reach this object or schedule retries.
	 */
	protected void stopSubscribe() {
		clearRetry();
		if ( mLivePlayer != null ) {
			mLivePlayer.setObserver(null);
			mLivePlayer.stopPlay();
			mLivePlayer = null;
		}
		if(mLiveTxPlayerView !=null){
			mLiveTxPlayerView.stopSubscribe();
		}
	}

	@Override
	public void setTxUidSid(String uid, String sId) {
		tencentSId = sId;
		tencentUid = uid;
	}

	/**
	 * Runs on the main thread and forwards every UIEvent to the bound view, including the volume
	 * events this player posts itself.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onUIEvent(UIEvent uiEvent) {
		if(mLiveTxPlayerView != null){
			mLiveTxPlayerView.onUIEvent(uiEvent);
		}
	}

}
