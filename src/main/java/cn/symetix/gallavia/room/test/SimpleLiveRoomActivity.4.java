package cn.symetix.gallavia.room.test;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.SocketRouter;
import cn.symetix.gallavia.room.message.LiveMessage;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.message.Rtmp;
import cn.symetix.gallavia.room.message.SimpleMessage;
import cn.symetix.gallavia.room.message.SocketMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.utils.URLUtils;
import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.MyDialogFragment;
import com.garretra.kshare.requestobjs.Club;
import com.garretra.kshare.requestobjs.LiveConfig;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.songstudio.AudioNode;
import com.garretra.songstudio.BaseSongStudio;
import com.garretra.songstudio.FFAudioDecoder;
import com.garretra.songstudio.LiveSongStudio;

import eu.inmite.android.lib.dialogs.ISimpleDialogCancelListener;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import java.util.Timer;
import java.util.TimerTask;

import project.android.imageprocessing.filter.BasicFilter;

public class SimpleLiveRoomActivity extends BaseFragmentActivity implements
		SocketRouter.OnSocketRouterListener,ISimpleDialogListener, View.OnClickListener {

	public static Room mRoom = null;
	public static int mClubUserApply = 0;
	private static LiveObjectController mLiveObjectController = null;
	public static LiveController mController = null;
	public LiveConfig mConfig = null;
	public Club mGetRelation = null;
	private Rtmp mRightPubRtmp = null;
	MyDialogFragment netErrorDialog = null;
	MyDialogFragment mutedDialog = null;
	private int passwordShowNum = 0;
	private SocketRouter mRouter = null;
	// hides the song request tip
	private Runnable run = new Runnable() {
		@Override
		public void run() {
			findViewById(R.id.room_diange_tip).setVisibility(View.GONE);
		}
	};
	private Timer timer = null;

	private void backToCurrentActivity() {
		KShareUtil.backToFragmentActivityUI(this, 1000L);
		closeFragment();
	}
	private void showRoomPassword() {
		// Counts how often the prompt has been shown. A repeated password error means the last
		// entry was rejected, so every prompt after the first also toasts a wrong-password notice.
		++passwordShowNum;
		if(passwordShowNum > 1) {
			Toaster.showLongAtCenter(this, "密码错误");
		}
		final MyDialogFragment dialog = (MyDialogFragment)MyDialogFragment.createBuilder(this, 
				getSupportFragmentManager()).setTitle("请输入房间密码")
				.setLayoutId(R.layout.inputdialog).setNegativeButtonText(R.string.cancel)
				.setPositiveButtonText(R.string.ok).show();
		dialog.setISimpleDialogListener(new ISimpleDialogListener() {
			
			@Override
			public void onPositiveButtonClicked(int requestCode) {
				String pass = ((EditText)dialog.getDialog().findViewById(R.id.dialog_input)).getText().toString();
				// Rejoins without logging in again, because the login was already sent when the
				// socket connected.
				joinRoom(pass,false);
			}
			
			@Override
			public void onNegativeButtonClicked(int requestCode) {
				useFinish();
			}
		});
		dialog.setISimpleDialogCancelListener(new ISimpleDialogCancelListener() {
			
			@Override
			public void onCancelled(int requestCode) {
				useFinish();
			}
		});
		
	}
	private void showNetError(String message) {
		// At most one blocking dialog at a time: a network error is ignored while either dialog
		// exists.
		if(netErrorDialog != null || mutedDialog != null)
			return;
		// Leaves the mic and stops every player before the reconnect prompt, so nothing keeps
		// streaming over the broken link.
		downMic(true, null, null);
		if(mController != null) {
			showPlayerInfo(null,false);
		}
		closeMediaPlayer(-1); // close all player
		netErrorDialog = (MyDialogFragment)MyDialogFragment.createBuilder(this, 
				getSupportFragmentManager()).setTitle("错误")
				.setMessage("网络异常，是否重新连接! ").setNegativeButtonText(R.string.cancel)
				.setCancelable(false).setRequestCode(103).setPositiveButtonText("重连").show();
		if(mutedDialog == null || mutedDialog.getDialog() == null || !mutedDialog.getDialog().isShowing()) {
			backToCurrentActivity();
		}
	}
	private void showRoomMuted(String message) {
		// Only the first mute notice is shown; later ones are dropped while the field is set.
		if(mutedDialog == null) {
			if(mController != null) {
				showPlayerInfo(null,false);
			}
			closeMediaPlayer(-1); // close all player
			backToCurrentActivity();
			MyDialogFragment dialog = (MyDialogFragment)MyDialogFragment.createBuilder(SimpleLiveRoomActivity.this, 
					getSupportFragmentManager()).setTitle("通知")
					.setMessage(message).setCancelable(false).setRequestCode(102)
					.setPositiveButtonText(R.string.ok).show();
			mutedDialog = dialog;
		}
	}
	private void processErrorSocketMessage(SocketMessage message) {
		if(message != null && message.mError != null) {
			ULog.d(TAG, "message Error: " + message.mError.getErrorString());
		}
		// Cleared by each case that shows its own dialog or toast, so the generic error toast does
		// not appear on top of it.
		boolean isOutPut = true;
		if(message != null && message.mResult != null && message.mResult.mParseResult != null) {
			switch(message.mResult.mParseResult.mKey) {
			case Message_Join:
				switch(message.mError.getError()) {
				case 533:
				case 503:
				case 535:
				case 534:  // you are muted
					isOutPut = false;
					showRoomMuted(message.mError.getErrorString());
					break;
				case 509: // room has password
					isOutPut = false;
					showRoomPassword();
					break;
				default:
					break;
				}
				break;
				
			case Message_ReqMic:
				switch(message.mError.getError()) {
				case 529:
					if(mRoom != null && mRoom.mClass == Room.RoomClass.Show) {
						isOutPut = false;
						Toaster.showLongAtCenter(SimpleLiveRoomActivity.this, "不能重复排麦");
					}
					break;
				}
				break;
			case Message_ServerError:
				switch(message.mError.getError()) {
				case 535:
					isOutPut = false;
					showRoomMuted(message.mError.getErrorString());
					break;
				case 534:
					isOutPut = false;
					showRoomMuted(message.mError.getErrorString());
					break;
				}
				break;
			}
			if(isOutPut) {
				Toaster.showLongAtCenter(SimpleLiveRoomActivity.this, message.mError.getErrorString());
			}
		} else {		
			if(message != null && message.mError != null) {
				switch(message.mError.getError()) {
				case 100404: // network errors
				case 100405:
					isOutPut = false;
					showNetError(message.mError.getErrorString());
					break;
				}
			}
			if(isOutPut) {
				Toaster.showLongAtCenter(SimpleLiveRoomActivity.this, message.mError.getErrorString());
			}
		}
	}

	/**
	 * Entry point for socket traffic. Messages without a parse key are dropped; a non-zero error
	 * code goes to the error path, and everything else passes the mask check before dispatch.
	 */
	private void processSocketMessage(SocketMessage message) {

		if (message == null || message.mResult == null
				|| message.mResult.mParseResult == null
				|| message.mResult.mParseResult.mKey == null) {
			ULog.d(TAG, "message type error");
			return;
		}
		if (message.mError != null && message.mError.getError() != 0) {
			processErrorSocketMessage(message);
		} else { // normal message
			
			if (checkMessage(message.mResult.mParseResult)) {
				return;
			}
			// The receive time is stamped onto the parsed message before dispatch so handlers can
			// read it.
			message.mResult.mParseResult.mBegin = message.mBeginTime;
			choseMessageProcess(message.mResult.mParseResult);
		}
	}
	PopupWindow mRoomPop = null;
	private void doMoreBtn() {
		// The old popup is cleaned before a new one is built, and dismissing it clears the field,
		// so only one exists at a time.
		if (mRoomPop != null) {
			mRoomPop.clean();
			mRoomPop = null;
		}
		mRoomPop = new PopupWindow(SimpleLiveRoomActivity.this, mRoom,
				mGetRelation, mRouter, SimpleLiveRoomActivity.mClubUserApply);
		mRoomPop.setEvent(new PopupWindow.OnPopupWindowEvent() {

			@Override
			public void onDismiss() {
				if (mRoomPop != null) {
					mRoomPop.clean();
					mRoomPop = null;
				}
			}

		});
		mRoomPop.show();
	}
	private void changeFilter(BasicFilter filter) {
		if(mLiveObjectController != null) {
			mLiveObjectController.ChangeFilter(filter);
		}
	}
	public void sendMultiReqMessage() {
		if(mRouter != null) {
			// Anonymous accounts get a login prompt instead of the mic request.
			if(Session.getCurrentAccount().isAnonymous()) {
				KShareUtil.tipLoginDialog(SimpleLiveRoomActivity.this);
			} else {
				MicMessage mic = new MicMessage(MicMessage.MicType.MultiReqMic, mRoom);
				mRouter.sendMessage(mic.getSocketMessage(),false);						
			}
		}
	}
	private void processEventViewMessage(EventMessage message) {
		switch (message.mViewId) {
		case R.id.head_back:
			useFinish();
			break;
		case R.id.btn_camera_switch:
			if (mLiveObjectController != null) {
				mLiveObjectController.switchCamera();
			}
			break;
		case R.id.record_filter_layout:
			// A null filter removes the current filter; objects that are not filters are ignored.
			if(message.mObject == null) {
				changeFilter(null);
			}
			if ((message.mObject != null)
					&& (message.mObject instanceof BasicFilter)) {
				changeFilter((BasicFilter) message.mObject);
			}
			break;
		case R.id.room_more_btn:
		case R.id.btn_record_more:
			doMoreBtn();
			break;
		case R.id.room_video_button:
			if (message.mObject != null && message.mObject instanceof Boolean) {
				Boolean closed = (Boolean) message.mObject;
				mLiveObjectController.CloseOrOpenVideo(closed);
			}
			break;
		case R.id.req_connect_mic_btn:
			sendMultiReqMessage();
			break;
		case R.id.btn_down_mic:
			downMic(true, null, null);
			break;
		}
	}
	private void processEventMessage(EventMessage message) {
		if (message != null && message.mType != null) {
			switch (message.mType) {
			case ViewMessage:
				processEventViewMessage(message);
				break;
			default:

				break;
			}
		}
	}
	/**
	 * Returns true when the message should not be dispatched. Global gifts always pass, and so
	 * does a uid that is empty or not a number.
	 */
	private boolean checkMessage(LiveMessage message) {
		// returns true when the message is not to be processed, e.g. it comes from a hidden user
		boolean isCheck = false;
		if (message == null) {
			return isCheck;
		}
		switch (message.mKey) {
		case Message_GlobalGift:
			return isCheck;
				
		default:
			String uid = message.mUid;

			if (!TextUtils.isEmpty(uid)) {
				// Users are masked per uid through the "mk_" + uid preference, which defaults to
				// false.
				boolean isMask = PreferencesUtils.loadPrefBoolean(this,
						"mk_" + uid, false);
				if (isMask) {
					// This matches on enum ordinals, so reordering the key enum silently changes
					// which messages masked users lose.
					switch (message.mKey.ordinal()) {
					case 6:
					case 7:
						isCheck = true;
						return isCheck;
					default:
						break;
					}
				}
				try {
					long nid = Long.parseLong(uid);
					// A numeric uid of zero or below is never dispatched normally. Only its join
					// and leave acks are routed here directly, so the check is not run twice on
					// them.
					if (nid <= 0) {
						switch(message.mKey) {
						case Message_Join:
						case Message_Leave:
							if(message.mFlag == LiveMessage.Message_Flag.Message_ACK) {
								choseMessageProcess(message);
							}
							break;
						}
						isCheck = true;
						return isCheck;
					}
				} catch (NumberFormatException e) {

				}
			}
		}

		return isCheck;
	}
	private void choseMessageProcess(LiveMessage message) {
		if (message == null) {
			return;
		}
		ULog.d("SocketRouter", "choseMessageProcess begin " + message.mKey + "; flag: " + message.mFlag);
		// Keys with no registered processor are ignored. Vehicle messages share the server
		// handler.
		LiveMessageProcess process = mMessageProcessMap.get(message.mKey);
		if (process != null) {
			switch (message.mFlag) {
			case Message_ACK:
				process.ackMessage(message);
				break;
			case Message_Broadcast:
				process.broadcastMesssage(message);
				break;
			case Message_Normal:
				process.normalMessage(message);
				break;
			case Message_Server:
				process.serverMessage(message);
				break;
			case Message_Vehicle:
				process.serverMessage(message);
				break;
			}
		}
		ULog.d("SocketRouter", "choseMessageProcess end " + message.mKey + "; flag: " + message.mFlag);
	}
	/**
	 * All four flag handlers forward to comProcess, so overriding that one method covers every
	 * flag.
	 */
	private class LiveMessageProcess {
		public void ackMessage(LiveMessage message) {
			comProcess(message);
		}

		public void broadcastMesssage(LiveMessage message) {
			comProcess(message);
		}

		public void serverMessage(LiveMessage message) {
			comProcess(message);
		}

		public void normalMessage(LiveMessage message) {
			comProcess(message);
		}

		public void comProcess(LiveMessage message) {

		}
	}
	private void connectRoom(String ip, int port) {

		// Any previous router is disconnected first. With an empty ip or a port of zero or less,
		// the method returns with mRouter left null.
		if (mRouter != null) {
			mRouter.disconnect();
			mRouter = null;
		}
		if (TextUtils.isEmpty(ip) || port <= 0) {
			return;
		}

		mRouter = new SocketRouter(ip, port);
		mRouter.setListener(SimpleLiveRoomActivity.this);
		if (mRouter.connect()) {
			if (mRoom != null) {
				// Joins with the password saved under "rid" + room id, or an empty string, and
				// logs in first.
				joinRoom(PreferencesUtils.loadPrefString(this, "rid" + mRoom.rid, ""),true);
			}
		}
	}
	/**
	 * Nothing is sent without mConfig. mRoom, mRouter and the password must be non-null here; the
	 * password is trimmed before it is stored and sent.
	 */
	private void joinRoom(String password,boolean bLogin) {	
		if(bLogin&&(mConfig!=null)){
			SimpleMessage login = new SimpleMessage(SimpleMessage.SimpleType.Message_Login, mRoom,mConfig.livesig);
			mRouter.sendMessage(login.getSocketMessage(), false);	
		}
		if(mConfig!=null){
			SimpleMessage join = new SimpleMessage(SimpleMessage.SimpleType.Message_Join, mRoom,mConfig.livesig);
			mRoom.passward = password.trim();
			join.roomPass = mRoom.passward;
			mRouter.sendMessage(join.getSocketMessage(), false);
		}
	}

	private void openMediaPlayer(Rtmp.RtmpUrls url, int pos) {
		if (url == null || TextUtils.isEmpty(url.uid)) {
			return;
		}
		String audiourl = null;
		String videourl = null;
		// url.media must be non-null. It is matched against "video" ignoring case, so "Video" also
		// opens a video player.
		boolean video = url.media.equalsIgnoreCase("video");
		audiourl = url.urlAudio;
		if (video) {
			videourl = url.urlVideo;
		}
		String uid = url.uid;
		ULog.d("SocketRouter", "audiourl: " + audiourl);
		ULog.d("SocketRouter", "videourl: " + videourl);
		LiveObjectController.LiveObjectIndex index = LiveObjectController.LiveObjectIndex.Primary;
		// Only pos 1 selects the secondary slot; every other value plays in the primary.
		if (pos == 1) {
			index = LiveObjectController.LiveObjectIndex.Secondary;
		}
		LiveObject.LiveObjectType type = video ? LiveObject.LiveObjectType.VideoPlayer
				: LiveObject.LiveObjectType.AudioPlayer;
		User user = new User();
		user.mUid = uid;
		if(index == LiveObjectController.LiveObjectIndex.Secondary) {
			ULog.d("rtmp://", "rtmp:// host: " + url.host);
			// Hosts in the secondary URLs are swapped only while a recorder is present. The logged
			// URLs were read earlier and still show the original hosts.
			if(mLiveObjectController.haveRecorder()) {
				if(!TextUtils.isEmpty(url.host)) {
					url.urlAudio = URLUtils.UrlReplaceHost(url.urlAudio, url.host);
					url.urlVideo = URLUtils.UrlReplaceHost(url.urlVideo, url.host);
				}
			}
		}
		// A play controller is upgraded to video play when a video stream arrives, but never
		// downgraded. A secondary stream closes the play lyric.
		if(mController.isPlayController()) {
			if(!mController.isPlayVideo()) {
				if(video) {
					mController.setControllerType(LiveController.LiveControllerType.VideoPlay);
				}
			}
			if(index == LiveObjectController.LiveObjectIndex.Secondary) {
				mController.ClosePlayLyric();
			}
		}
		mLiveObjectController.addLiveObject(index, type, url, null,
				null, user);
		mLiveObjectController.startLiveObject(index);
	}

	private void closeMediaPlayer(int pos) {
		// -1 removes every player, 0 and 1 remove one slot, and other values do nothing.
		switch (pos) {
		case -1: // close all player
			mLiveObjectController.removeAll();
			break;
		case 0:
			mLiveObjectController.removeLiveObject(LiveObjectController.LiveObjectIndex.Primary);
			break;
		case 1:
			mLiveObjectController.removeLiveObject(LiveObjectController.LiveObjectIndex.Secondary);
			break;
		}
	}
	private void startHeartBeat() {
		// The null check keeps this from starting a second timer. stopHeartBeat must null the
		// field, because a cancelled Timer cannot be scheduled again.
		if (timer == null) {
			timer = new Timer();
			long delay = 5000l;
			if(mRoom != null) {
				if(mRoom.heartbeat > 0) {
					// The room heartbeat is in seconds, for example 15 gives 15000 ms. When it is
					// zero or below, the period stays at 5 s.
					delay = mRoom.heartbeat * 1000;
				}
			}
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					SimpleMessage socket = new SimpleMessage(SimpleMessage.SimpleType.Message_HeartBeat,mRoom);
					mRouter.sendMessage(socket.getSocketMessage(), false);
				}
			}, 0, delay);
		}
	}
	private void stopHeartBeat() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	private void MultiUpMic(boolean isOpenVideo,Song upMicSong,LiveSongStudio.SongStudioMod mod,String media) {
		mController.setMod(mod);
		// Nothing happens without a publish URL.
		if(mRightPubRtmp != null){
			String audio = mRightPubRtmp.urlpub;
			String video = "";
			boolean openvideo = false;
			// Video is published only when media is "video" and the URL list is non-empty. The
			// first entry then supplies both streams; otherwise urlpub is the audio stream.
			if(!TextUtils.isEmpty(media) && media.equalsIgnoreCase("video") && (mRightPubRtmp.urlsList != null) && (mRightPubRtmp.urlsList.size() > 0)) {
				audio = mRightPubRtmp.urlsList.get(0).urlAudio;
				video = mRightPubRtmp.urlsList.get(0).urlVideo;
				openvideo = true;
			}
			if(openvideo) {
				mController.setControllerType(LiveController.LiveControllerType.VideoRecord);
			} else {
				mController.setControllerType(LiveController.LiveControllerType.AudioRecord);
			}
			mLiveObjectController.CloseOrOpenVideo(false);
			ULog.d("SocketRouter", "audio: " + audio);
			ULog.d("SocketRouter", "video: " + video + "; openvideo: " + openvideo);
			LiveObject.LiveObjectType type = LiveObject.LiveObjectType.AudioRecorder;
			Rtmp.RtmpUrls url = mRightPubRtmp.new RtmpUrls();
			url.media = media;
			url.uid = Session.getCurrentAccount().uid;
			url.urlAudio = audio;
			url.urlVideo = video;
			if(openvideo) {
				type = LiveObject.LiveObjectType.VideoRecorder;
			}
			User user = new User();
			user.mUid = Session.getCurrentAccount().uid;
			// The local recorder always takes the secondary slot, next to the primary player.
			mLiveObjectController.addLiveObject(LiveObjectController.LiveObjectIndex.Secondary, type, 
					url, mod, upMicSong, user);
			LiveObject obj = mLiveObjectController
					.getLiveObject(LiveObjectController.LiveObjectIndex.Secondary);
			// All listeners are attached before startLiveObject, so early finish or interrupt
			// events are not lost.
			obj.setOnFinishListener(new BaseSongStudio.OnFinishListener() {

				@Override
				public void onFinished(BaseSongStudio st) {
					ULog.d(TAG, "onFinished");
					// The finish callback may arrive off the UI thread, so leaving the mic is
					// posted to it.
					runOnUiThread(new Runnable(){

						@Override
						public void run() {
							downMic(true, null, MicMessage.CannelMicAction.TIME_END);
						}
						
					});
				}
			});
			obj.setOnInterruptListener(new BaseSongStudio.OnInterruptListener() {

				@Override
				public void OnInterrupted(BaseSongStudio st,
						AudioNode.InterruptAction action) {
					if(action == AudioNode.InterruptAction.NET_Error) {
						Toaster.showLongAtCenter(SimpleLiveRoomActivity.this,
								getResources().getString(
										R.string.recording_send_error));
					}
					if(action == AudioNode.InterruptAction.Error) {
						Toaster.showLongAtCenter(SimpleLiveRoomActivity.this,
								"程序异常");
					}
					// Every interrupt, not just the two that toast, takes the user off the mic.
					downMic(true, action, null);
					
				}
			});
			obj.setOnSongEndListener(new FFAudioDecoder.OnSongEndListener() {

				@Override
				public void onSongEnd() {
					mController.updateEmptyLyric();
					
				}
			});
			mLiveObjectController.startLiveObject(LiveObjectController.LiveObjectIndex.Secondary);
			mController.setSong(upMicSong);
			mController.setSongStudio(mLiveObjectController.getSongStudio());
			LiveObject obj2 = mLiveObjectController
					.getLiveObject(LiveObjectController.LiveObjectIndex.Primary);
			Rtmp.RtmpUrls rtmp = obj2.getRtmp();
			ULog.d("rtmp://", "rtmp://host: " + rtmp.host);
			if(!TextUtils.isEmpty(rtmp.host)) {
				rtmp.urlAudio = URLUtils.UrlReplaceHost(rtmp.urlAudio, rtmp.host);
				rtmp.urlVideo = URLUtils.UrlReplaceHost(rtmp.urlVideo, rtmp.host);
				// The primary player gets this buffer setting only when its host was replaced.
				obj2.setPlayBufferTime(400);
			}
		} 
	}
}
