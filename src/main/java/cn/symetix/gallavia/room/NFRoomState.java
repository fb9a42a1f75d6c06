/*
 * Keeps a room's message services and optional mini businesses subscribed to the message
 * controller that IRoomStateNeedFun supplies, and drives the room's live media objects through one
 * LiveObjectController. The constructor only creates the services. initRoomState binds them, and
 * when startMiniState is true it also subscribes the mini businesses. startMiniRoom and
 * cancelMiniRoom subscribe and unsubscribe those businesses on their own, and finish undoes both
 * and destroys the controller. The mute flag set by voiceOnOrOff is read again by onResume, so
 * stream audio and game music stay in step. A Timer sends heartbeat messages through the host at a
 * period taken from the Room.
 */
package cn.symetix.gallavia.room;

import cn.symetix.gallavia.interfaces.IModeCommomNeedFun;
import cn.symetix.gallavia.interfaces.INFHeChangeServiceNeedFun;
import cn.symetix.gallavia.interfaces.INFMiniJoinRoomBusinessNeedFun;
import cn.symetix.gallavia.interfaces.INFMiniUpMicBusiness;
import cn.symetix.gallavia.interfaces.IRoomStateNeedFun;
import cn.symetix.gallavia.interfaces.ISaveMsgLogicNeedFun;
import cn.symetix.gallavia.interfaces.ISavePlayerLogicNeedFun;
import cn.symetix.gallavia.room.message.BaseMessage;
import cn.symetix.gallavia.room.message.LiveMessage;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.message.Rtmp.RtmpUrls;
import cn.symetix.gallavia.room.message.SimpleMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.messagelogic.business.NFMiniJoinRoomBusiness;
import cn.symetix.gallavia.room.messagelogic.business.NFMiniSaveMsgBusiness;
import cn.symetix.gallavia.room.messagelogic.business.NFMiniSavePlayerBusiness;
import cn.symetix.gallavia.room.messagelogic.business.NFMiniUpMicBusiness;
import cn.symetix.gallavia.room.messagelogic.service.NFHeChangeService;
import cn.symetix.gallavia.room.messagelogic.service.NFLianMaiService;
import cn.symetix.gallavia.room.messagelogic.service.NFTempDataService;
import cn.symetix.gallavia.room.messagelogic.service.RoomGameMusicService;
import cn.symetix.gallavia.room.test.LiveObject;
import cn.symetix.gallavia.room.test.LiveObjectControallerView;
import cn.symetix.gallavia.room.test.LiveObjectController;
import cn.symetix.gallavia.room.test.LiveObjectController.LiveObjectIndex;

import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.Room.RoomClass;
import com.garretra.kshare.utils.ULog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NFRoomState extends RoomState implements ISavePlayerLogicNeedFun, ISaveMsgLogicNeedFun, INFMiniJoinRoomBusinessNeedFun, INFMiniUpMicBusiness, INFHeChangeServiceNeedFun, IModeCommomNeedFun{

	/**
	 * These four stay null until bindMiniBusiness runs, which is why the getters and
	 * unBindMiniBusiness check them for null.
	 */
	private NFMiniJoinRoomBusiness joinRoomBusiness = null;
	private NFMiniUpMicBusiness miniUpMicBusiness = null;
	private NFMiniSavePlayerBusiness savePlayerBusiness = null;
	private NFMiniSaveMsgBusiness savedMessageBusiness = null;

	private NFHeChangeService heChangeService = null;
	private NFLianMaiService lianMaiService = null;
	private LiveObjectController mLiveObjectController;
	private IRoomStateNeedFun mNeedFun = null;
	private RoomClass mRoomClass = null;

	private NFTempDataService tempDataService;
	private RoomGameMusicService roomGameMusicService;
	/**
	 * Holds the last flag passed to voiceOnOrOff and starts as false, so onResume turns music up
	 * until something mutes it.
	 */
	private boolean mVoiceClosed;
	
	/**
	 * The services are created here but not bound; bindServices needs mNeedFun's message
	 * controller and is run from initRoomState.
	 */
	public NFRoomState(RoomClass roomClass, IRoomStateNeedFun mNeedFun) {
		this.mNeedFun = mNeedFun;
		this.mRoomClass = roomClass;
		mLiveObjectController = new LiveObjectController();
		
		tempDataService = new NFTempDataService();
		roomGameMusicService = new RoomGameMusicService();
		heChangeService = new NFHeChangeService(this);
		lianMaiService = new NFLianMaiService(this);
	}

	@Override
	public void onViewCreate() {
	}
	
	@Override
	public void initRoomState(boolean startMiniState) {
		bindServices();
	
		if(startMiniState) {
			// Passes no earlier messages, whereas startMiniRoom forwards the previous room's list
			// to the saved-message business.
			bindMiniBusiness(null);
		}
	}
	
	@Override
	public void onResume() {
		// Game music is turned up on resume unless voice is off, and silenced in onStop, using the
		// same 0/1 volume values as voiceOnOrOff.
		roomGameMusicService.setVolume(mVoiceClosed ? 0 : 1);
	}
	
	@Override
	public void onPause() {
	}
	
	@Override
	public void onStop() {
		roomGameMusicService.setVolume(0);
	}
	
	@Override
	public void onCreateView() {
	}

	@Override
	public void onDestory() {
	}

	@Override
	public void createLiveObjectController() {
	}

	@Override
	public void bindServices() {
		// All four services bind to the same controller; unBindServices detaches them in the same
		// order.
		tempDataService.bindService(mNeedFun.getMessageController());
		heChangeService.bindService(mNeedFun.getMessageController());
		lianMaiService.bindService(mNeedFun.getMessageController());
		roomGameMusicService.bindService(mNeedFun.getMessageController());
	}

	@Override
	public void unBindServices() {
		tempDataService.unBindService(mNeedFun.getMessageController());
		heChangeService.unBindService(mNeedFun.getMessageController());
		lianMaiService.unBindService(mNeedFun.getMessageController());
		roomGameMusicService.unBindService(mNeedFun.getMessageController());
	}

	@Override
	public void stopUpPullStream() {
	}

	/**
	 * Binds the view to the controller created in the constructor and returns that same instance;
	 * the no-argument override does nothing.
	 */
	public LiveObjectController createLiveObjectController(LiveObjectControallerView view) {
		mLiveObjectController.bindView(view);
		return mLiveObjectController;
	}
	
	@Override
	public void startMiniRoom(List<BaseMessage> oldRoomMessage) {
		bindMiniBusiness(oldRoomMessage);
	}

	/**
	 * Each call creates a fresh set of businesses and overwrites the fields, so unBindMiniBusiness
	 * reaches only the most recently created set.
	 */
	public void bindMiniBusiness(List<BaseMessage> oldRoomMessage) {
		savePlayerBusiness = new NFMiniSavePlayerBusiness(this);
		savePlayerBusiness.subScribeMessage(mNeedFun.getMessageController());
		savedMessageBusiness = new NFMiniSaveMsgBusiness(this, oldRoomMessage);
		savedMessageBusiness.subScribeMessage(mNeedFun.getMessageController());
		joinRoomBusiness = new NFMiniJoinRoomBusiness(this);
		joinRoomBusiness.subScribeMessage(mNeedFun.getMessageController());
		miniUpMicBusiness = new NFMiniUpMicBusiness(this);
		miniUpMicBusiness.subScribeMessage(mNeedFun.getMessageController());
	}

	/**
	 * The null checks cover a state whose mini businesses were never bound. The fields are not
	 * cleared, so the getters still return the unsubscribed objects afterwards.
	 */
	public void unBindMiniBusiness() {
		if (savePlayerBusiness != null) {
			savePlayerBusiness.unSubScribeMessage(mNeedFun.getMessageController());
		}
		if (savedMessageBusiness != null) {
			savedMessageBusiness.unSubScribeMessage(mNeedFun.getMessageController());
		}
		if (joinRoomBusiness != null) {
			joinRoomBusiness.unSubScribeMessage(mNeedFun.getMessageController());
		}
		if (miniUpMicBusiness != null) {
			miniUpMicBusiness.unSubScribeMessage(mNeedFun.getMessageController());
		}
	}

	public NFMiniUpMicBusiness getMiniUpMicBusiness() {
		return miniUpMicBusiness;
	}

	public NFTempDataService getTempDataService() {
		return tempDataService;
	}

	@Override
	public void cancelMiniRoom() {
		unBindMiniBusiness();
	}

	@Override
	public LiveObjectIndex findUserIndex(String sid) {
		return mLiveObjectController.findUserIndex(sid);
	}

	@Override
	public void closeMediaPlayer(int type) {
		// Type codes: -2 removes every live object, -1 removes Primary and Secondary, 0 Primary, 1
		// Secondary, 2 HostMic; any other value does nothing.
		switch (type) {
		case -2:
			mLiveObjectController.removeAll();
			break;
		case -1:
			mLiveObjectController.removeLiveObject(LiveObjectIndex.Primary);
			mLiveObjectController.removeLiveObject(LiveObjectIndex.Secondary);
			break;
		case 0:
			mLiveObjectController.removeLiveObject(LiveObjectIndex.Primary);
			break;
		case 1:
			mLiveObjectController.removeLiveObject(LiveObjectIndex.Secondary);
			break;
		case 2:
			mLiveObjectController.removeLiveObject(LiveObjectIndex.HostMic);
			break;
		default:
			break;
		}
	}

	@Override
	public void voiceOnOrOff(boolean isMuteAll) {
		mVoiceClosed = isMuteAll;
		LiveObject streamObj = mLiveObjectController.getLiveObject(LiveObjectIndex.Primary);
		LiveObject streamObj2 = mLiveObjectController.getLiveObject(LiveObjectIndex.Secondary);
		if (isMuteAll) {
			if (streamObj != null)
				streamObj.pauseAudio();
			if (streamObj2 != null)
				streamObj2.pauseAudio();
		} else {
			// Only when both streams exist and are running is the secondary left paused while
			// lianMaiService reports its mic muted. Otherwise each non-null stream resumes,
			// whether it is running or not.
			if (streamObj != null && streamObj.isRunning() && streamObj2 != null && streamObj2.isRunning()) {
				streamObj.resumeAudio();
				if(!lianMaiService.secMicBeMuting()) {
					streamObj2.resumeAudio();
				}
			} else {
				if (streamObj != null)
					streamObj.resumeAudio();
				if (streamObj2 != null)
					streamObj2.resumeAudio();
			}
		}
		// The HostMic recorder follows the mute flag separately from the playback streams.
		LiveObject recordObj = mLiveObjectController.getLiveObject(LiveObjectIndex.HostMic);
		if (recordObj != null) {
			if (isMuteAll)
				recordObj.pauseAudio();
			else
				recordObj.resumeAudio();
		}
		if(isMuteAll) {
			roomGameMusicService.setVolume(0);			
		} else {
			roomGameMusicService.setVolume(1);			
		}
	}

	@Override
	public void onRoomStateChanged() {
		finish();
	}

	/*********** ISaveMsgLogicNeedFun **************/
	@Override
	public List<BaseMessage> getOldSavedMessage() {
		// When no saved-message business exists, an empty list is returned instead of null, so
		// callers can iterate it without checking.
		List<BaseMessage> oldMsgList = new ArrayList<BaseMessage>();
		if (savedMessageBusiness == null) {
			ULog.d(TAG, "getOldSavedMessage savedMessage=null");
			return oldMsgList;
		}
		return savedMessageBusiness.getOldPublicMsgList();
	}

	public MicMessage getMiniStateUpMicMessage() {
		// Returns null when the mini businesses were never bound.
		if (miniUpMicBusiness == null) {
			return null;
		}
		return miniUpMicBusiness.getMicMessage();
	}
	/*********** ISaveMsgLogicNeedFun **************/
	
	@Override
	public ArrayList<LiveMessage> getNewPublicMessage() {
		// Uses the same empty-list fallback as getOldSavedMessage when there is no saved-message
		// business.
		ArrayList<LiveMessage> publicMsgList = new ArrayList<LiveMessage>();
		if (savedMessageBusiness == null) {
			ULog.d(TAG, "getNewPublicMessage savedMessage=null");
			return publicMsgList;
		}

		return savedMessageBusiness.getPublicMsgList();
	}

	public LiveObject findLiveObj(LiveObjectIndex index) {
		if (mLiveObjectController == null) {
			return null;
		}
		
		return mLiveObjectController.getLiveObject(index);
	}

	public LiveObjectIndex findMicUser(String sid) {
		if (mLiveObjectController == null) {
			return null;
		}
		return mLiveObjectController.findUserIndex(sid);
	}	

	@Override
	public void showNetError(String message) {
		// A network error tears down every media object, using code -2.
		closeMediaPlayer(-2);
	}

	/*******INFMiniJoinRoomBusinessNeedFun********/
	@Override
	public RoomClass getRoomClass() {
		return mRoomClass;
	}

	@Override
	public void sendMessage(LiveMessage message) {
		mNeedFun.sendMessage(message);
	}

	@Override
	public void reJoinRoomOpenVoice() {
		if (isHeChangMode()) {
			// 和唱模式下重连时不开麦
			return;
		}
		// This clears mVoiceClosed as well, so any earlier mute is undone on reconnect.
		voiceOnOrOff(false);
	}
	
	@Override
	public void onTrumpetOnClick(boolean isMuteAll) {
		voiceOnOrOff(isMuteAll);
	}
	/*******INFMiniJoinRoomBusinessNeedFun********/
	
	@Override
	public void finish() {
		// Handlers are unsubscribed and services unbound before the live objects are destroyed.
		unBindMiniBusiness();
	
		unBindServices();
		
		mLiveObjectController.destory();
	}

	@Override
	public Room getRoom() {
		return mNeedFun.getRoom();
	}

	@Override
	public boolean isHeChangMode() {
		return heChangeService.isHcMode();
	}

	private static final String TAG = "NFRoomState";
	
	@Override
	public boolean isInMic(String sid) {
		if (mLiveObjectController == null) {
			return false;
		}
		boolean result = false;
		// True when the controller finds a live object for this sid; the false flag is passed
		// through unchanged.
		if (null != mLiveObjectController.findByUid(sid, false)) {
			result = true; 	
		}
		return result;
	}

	@Override
	public boolean isOnMic(String uid) {
		if (mLiveObjectController != null) {
			// The uid is not consulted; the result only reflects whether the controller holds a
			// recorder.
			return mLiveObjectController.haveRecorder();
		}
		
		return false;
	}
	
	@Override
	public void addMediaPlayerLiveObject(RtmpUrls rtmpUrls, LiveObjectIndex liveobjectindex, LiveObject.LiveObjectType liveobjecttype, RtmpUrls playUrls, User ft) {
		ULog.d("SocketRouter", "play index: " + liveobjectindex + "; playurl: " + playUrls);
		// The object is built from playUrls. rtmpUrls is used only for the TRTC flag and the ids,
		// which are set after the object is added and before it is started.
		mLiveObjectController.addLiveObject(liveobjectindex, liveobjecttype, playUrls, null, null, ft, null);
		if (rtmpUrls.isTRTC) {
			LiveObject obj = mLiveObjectController.getLiveObject(liveobjectindex);
			if (obj != null) {
				obj.setTxUidSid(rtmpUrls.txUid, rtmpUrls.sid);
			}
		}
		mLiveObjectController.startLiveObject(liveobjectindex);
	}

	@Override
	public NFHeChangeService getHeChangeService() {
		return heChangeService;
	}

	@Override
	public LiveObjectController getLiveObjectController() {
		return mLiveObjectController;
	}
	
	/**
	 * A null timer means no heartbeat is running, which makes startHeartBeat a no-op while one is
	 * active.
	 */
	private Timer timer = null;
	@Override
	public void startHeartBeat() {
		if (timer == null) {
			ULog.d(TAG, "startHeartBeat");
			timer = new Timer();					
			long period = 5000; // 心跳间隔5s
			// Room.heartbeat is in seconds; for example 10 gives 10000 ms. A null room or a value
			// of zero or less keeps the 5000 ms default.
			if (getRoom() != null && getRoom().heartbeat > 0) {
				period = getRoom().heartbeat * 1000;
			}
			// The delay of 0 sends the first heartbeat at once. run executes on the Timer's own
			// thread, and getRoom is read again on each tick.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					SimpleMessage msg = new SimpleMessage(SimpleMessage.SimpleType.Message_HeartBeat, getRoom());
					mNeedFun.sendMessage(msg);
				}
			}, 0L, period);
		}
	}
	@Override
	public void stopHearBeat() {
		if (timer != null) {
			ULog.d(TAG, "stopHeartBeat");
			// A cancelled java.util.Timer cannot be scheduled again, so the field is cleared to
			// let startHeartBeat create a new one.
			timer.cancel();
			timer = null;
		}
	}
}
