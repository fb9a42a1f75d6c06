/*
 * Manages the state of a multi-user live room. The constructor creates four message services;
 * bindServices attaches them to the message controller from mNeedFun, and bindMiniBusiness
 * subscribes five business objects to that same controller. Host lifecycle calls fan out to these
 * objects, voiceOnOrOff mutes or restores remote Agora audio, the HeJi player and game music
 * together, a Timer sends periodic heartbeat messages, and HeJi view callbacks are forwarded to an
 * optional IAaRoomSession. finish tears down the live object controller, the channel, the services
 * and the businesses, in that order.
 */
package cn.symetix.gallavia.room;

import android.app.Activity;

import cn.symetix.gallavia.interfaces.IAaMiniJoinRoomBusinessNeedFun;
import cn.symetix.gallavia.interfaces.IAaRoomSession;
import cn.symetix.gallavia.interfaces.IAgoraMessageServiceNeedFun;
import cn.symetix.gallavia.interfaces.IAgoraSaveMessageBusinessNeedFun;
import cn.symetix.gallavia.interfaces.IAgoraSavePlayerBusinessNeedFun;
import cn.symetix.gallavia.interfaces.IRoomStateNeedFun;
import cn.symetix.gallavia.room.agora.base.MyEngineEventHandler;
import cn.symetix.gallavia.room.agora.base.WorkerThread;
import cn.symetix.gallavia.room.agora.bean.AgoraInfo;
import cn.symetix.gallavia.room.agora.bean.EngineConfig;
import cn.symetix.gallavia.room.agora.controller.AgoraLiveObjectController;
import cn.symetix.gallavia.room.message.BaseMessage;
import cn.symetix.gallavia.room.message.LiveMessage;
import cn.symetix.gallavia.room.message.SimpleMessage;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageController;
import cn.symetix.gallavia.room.messagelogic.business.AaMiniJoinRoomBusiness;
import cn.symetix.gallavia.room.messagelogic.business.AaMiniSaveMsgBusiness;
import cn.symetix.gallavia.room.messagelogic.business.AaMiniSavePlayerBusiness;
import cn.symetix.gallavia.room.messagelogic.business.AaMiniStateMsgBusiness;
import cn.symetix.gallavia.room.messagelogic.business.AaMiniUpMicBusiness;
import cn.symetix.gallavia.room.messagelogic.service.AgoraHeJiPlayService;
import cn.symetix.gallavia.room.messagelogic.service.AgoraMessageService;
import cn.symetix.gallavia.room.messagelogic.service.BaseService;
import cn.symetix.gallavia.room.messagelogic.service.RoomGameMusicService;
import cn.symetix.gallavia.room.messagelogic.service.RoomGameService;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.utils.ULog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AaRoomState extends RoomState implements IAgoraMessageServiceNeedFun, IAgoraSavePlayerBusinessNeedFun,
        IAgoraSaveMessageBusinessNeedFun, IAaMiniJoinRoomBusinessNeedFun, IAaRoomSession {

    private static final String TAG = "AaRoomState";

    // Service 这些发起者是@NonNull
    private AgoraMessageService agoraMessageService;
    private AgoraHeJiPlayService agoraHeJiPlayService;
    private RoomGameMusicService roomGameMusicService;
    private RoomGameService roomGameService;
    /**
     * Null until onViewCreate runs for a room that has a game; it stays null for rooms without
     * one.
     */
    public RoomGameManager getGameManager() {
        return gameManager;
    }
    private RoomGameManager gameManager;

    /**
     * Host callbacks supplying the room, the message controller and outgoing message sending;
     * every service and business uses the controller it returns.
     */
    private IRoomStateNeedFun mNeedFun;
    /**
     * Optional session that creates room games and receives the HeJi callbacks; set through
     * setIAaRoomSession and cleared by onDestory and finish.
     */
    private IAaRoomSession mIAaRoomSession;
    /**
     * Non-null only while a heartbeat is scheduled, which keeps startHeartBeat from starting a
     * second timer.
     */
    private Timer timer;
    /**
     * Last value passed to voiceOnOrOff; onResume reads it to pick the game music volume.
     */
    private boolean mVoiceClosed;

    /**
     * The four services are created here and attached to the message controller only later, in
     * bindServices.
     */
    public AaRoomState(IRoomStateNeedFun roomState) {
        mNeedFun = roomState;

        agoraHeJiPlayService = new AgoraHeJiPlayService(this);
        agoraMessageService = new AgoraMessageService(this);
        roomGameMusicService = new RoomGameMusicService();
        roomGameService = new RoomGameService(this);
    }

    public void setIAaRoomSession(IAaRoomSession l) {
        mIAaRoomSession = l;
    }

    /**
     * The controller is created and initialised only on the first call; later calls rebind the
     * existing one to the new activity, so initLiveObject runs at most once per room state.
     */
    public AgoraLiveObjectController createLiveObjectController(Activity activity) {
        if (mAgoraLiveObjectController == null) {
            mAgoraLiveObjectController = new AgoraLiveObjectController(activity);
            mAgoraLiveObjectController.initLiveObject();
        } else {
            mAgoraLiveObjectController.bindView(activity);
        }
        return mAgoraLiveObjectController;
    }

    private AaMiniUpMicBusiness aaMiniUpMicBusiness;

    private AaMiniSavePlayerBusiness savePlayerBusiness;
    private AaMiniSaveMsgBusiness savedMessageBusiness;
    private AaMiniJoinRoomBusiness joinRoomBusiness;

    private AaMiniStateMsgBusiness miniStateMsgBusiness;

    /**
     * Returns a new empty list instead of null until bindMiniBusiness has created the
     * saved-message business; getNewPublicMessage follows the same rule.
     */
    @Override
    public List<BaseMessage> getOldSavedMessage() {
        if (null == savedMessageBusiness) {
            ULog.d(TAG, "getOldSavedMessage savedMessage=null");
            return new ArrayList<BaseMessage>();
        }
        return savedMessageBusiness.getOldPublicMsgList();
    }

    @Override
    public ArrayList<LiveMessage> getNewPublicMessage() {
        if (null == savedMessageBusiness) {
            ULog.d(TAG, "getNewPublicMessage savedMessage=null");
            return new ArrayList<LiveMessage>();
        }
        return savedMessageBusiness.getPublicMsgList();
    }

    /**
     * Any reported network error ends the audio/video session by leaving the Agora channel; msg is
     * not used.
     */
    @Override
    public void showNetError(String msg) {
        leaveChannel();
    }

    @Override
    public Room.RoomClass getRoomClass() {
        return Room.RoomClass.Multi;
    }

    @Override
    public void sendMessage(LiveMessage msg) {
        mNeedFun.sendMessage(msg);
    }

    /**
     * false means voice is not closed, so rejoining resumes audio and sets game music back to full
     * volume.
     */
    @Override
    public void reJoinRoomOpenVoice() {
        voiceOnOrOff(false);
    }

    /**
     * on is passed straight through as isClose, so true mutes audio and game music and false
     * restores them.
     */
    @Override
    public void onTrumpetOnClick(boolean on) {
        voiceOnOrOff(on);
    }

    /**
     * Services are bound for every room; the mini businesses only for multi rooms, seeded with a
     * null message list.
     */
    @Override
    public void initRoomState(boolean isMulti) {
        bindServices();//子类最后的初始化动作
        if(isMulti){
            bindMiniBusiness(null);
        }
    }

    /**
     * A preloaded manager for the room's game is preferred; createRoomGame is used only when none
     * was preloaded, and it calls mIAaRoomSession, so setIAaRoomSession must have run first in
     * that case. Rooms without a game leave gameManager untouched.
     */
    @Override
    public void onViewCreate() {
        if (getRoom().getRoomGame() != null) {
            gameManager = mNeedFun.getPreLoadRoomManager(getRoom().getRoomGame());//从预加载中获取
            if(gameManager == null)
                gameManager = createRoomGame();
        }
    }

    @Override
    public void onResume() {
        agoraHeJiPlayService.onResume();
        // Game music is restored on resume unless voice is off, and muted only in onStop.
        // onPause leaves it playing.
        roomGameMusicService.setVolume(mVoiceClosed ? 0 : 1);
    }

    @Override
    public void onPause() {
        agoraHeJiPlayService.onPause();
    }

    @Override
    public void onStop() {
        roomGameMusicService.setVolume(0);
    }

    /**
     * Only drops the session reference; leaving the channel, unbinding and stopping the heartbeat
     * are done by finish and stopHearBeat.
     */
    @Override
    public void onDestory() {
        mIAaRoomSession = null;
    }

    /**
     * Each service is bound to the controller from mNeedFun; unBindServices mirrors this list, so
     * a service added here needs a matching unbind there.
     */
    @Override
    public void bindServices() {
        agoraHeJiPlayService.bindService(mNeedFun.getMessageController());
        agoraMessageService.bindService(mNeedFun.getMessageController());
        roomGameMusicService.bindService(mNeedFun.getMessageController());
        roomGameService.bindService(mNeedFun.getMessageController());
    }

    @Override
    public void unBindServices() {
        agoraHeJiPlayService.unBindService(mNeedFun.getMessageController());
        agoraMessageService.unBindService(mNeedFun.getMessageController());
        roomGameMusicService.unBindService(mNeedFun.getMessageController());
        roomGameService.unBindService(mNeedFun.getMessageController());
    }

    /**
     * Also reached through onRoomStateChanged. Because unBindMiniBusiness checks each business for
     * null, this works for rooms where bindMiniBusiness never ran.
     */
    @Override
    public void finish() {
        if (mAgoraLiveObjectController != null) {//销毁高清和氪歌
            mAgoraLiveObjectController.destroy();
        }

        leaveChannel();//销毁音视频
        unBindServices();//销毁所有的service
        unBindMiniBusiness();//销毁所有的small Business
        mIAaRoomSession = null;//销毁(房间RoomState)
    }


    @Override
    public void startMiniRoom(List<BaseMessage> list) {
        bindMiniBusiness(list);
    }

    /**
     * Each call overwrites the five fields with new subscribed instances, and only the instances
     * held in the fields can be unsubscribed later, so run unBindMiniBusiness before calling this
     * again. list seeds the saved-message business and may be null.
     */
    @Override
    public void bindMiniBusiness(List<BaseMessage> list) {
        savePlayerBusiness = new AaMiniSavePlayerBusiness(this);
        savePlayerBusiness.subScribeMessage(mNeedFun.getMessageController());

        savedMessageBusiness = new AaMiniSaveMsgBusiness(this, list);
        savedMessageBusiness.subScribeMessage(mNeedFun.getMessageController());

        joinRoomBusiness = new AaMiniJoinRoomBusiness(this);
        joinRoomBusiness.subScribeMessage(mNeedFun.getMessageController());

        aaMiniUpMicBusiness = new AaMiniUpMicBusiness();
        aaMiniUpMicBusiness.subScribeMessage(mNeedFun.getMessageController());

        miniStateMsgBusiness = new AaMiniStateMsgBusiness(this);
        miniStateMsgBusiness.subScribeMessage(mNeedFun.getMessageController());

    }

    /**
     * Unsubscribes but keeps the instances, so getters such as getAaMiniUpMicBusiness still return
     * them after cancelMiniRoom.
     */
    public void unBindMiniBusiness() {
        if (null != savePlayerBusiness) {
            savePlayerBusiness.unSubScribeMessage(mNeedFun.getMessageController());
        }
        if (null != savedMessageBusiness) {
            savedMessageBusiness.unSubScribeMessage(mNeedFun.getMessageController());
        }
        if (null != joinRoomBusiness) {
            joinRoomBusiness.unSubScribeMessage(mNeedFun.getMessageController());
        }
        if(null != aaMiniUpMicBusiness) {
            aaMiniUpMicBusiness.unSubScribeMessage(mNeedFun.getMessageController());
        }
        if(null != miniStateMsgBusiness) {
            miniStateMsgBusiness.unSubScribeMessage(mNeedFun.getMessageController());
        }
    }

    public AaMiniUpMicBusiness getAaMiniUpMicBusiness() {
        return aaMiniUpMicBusiness;
    }

    /**
     * Matches on exact class identity: only AgoraMessageService and AgoraHeJiPlayService are
     * returned, and any other class, including the two game services or a subclass, yields null.
     */
    public BaseService getService(Class serviceClass) {
        if (serviceClass == AgoraMessageService.class) {
            return agoraMessageService;
        } else if (serviceClass == AgoraHeJiPlayService.class) {
            return agoraHeJiPlayService;
        }
        return null;
    }

    @Override
    public void cancelMiniRoom() {
        unBindMiniBusiness();
    }

    /**
     * Stores the flag first so onResume restores the matching music volume. true pauses the HeJi
     * player, mutes all remote Agora streams and sets game music to 0; false does the reverse with
     * volume 1.
     */
    @Override
    public void voiceOnOrOff(boolean isClose) {
        mVoiceClosed = isClose;
        if (isClose)
            pauseAudio();
        else
            resumeAudio();

        if (isClose) {
            roomGameMusicService.setVolume(0);
        } else {
            roomGameMusicService.setVolume(1);
        }
    }

    @Override
    public void onRoomStateChanged() {
        finish();
    }

    /**
     * config() asks the application to start the worker thread when none exists, then the channel
     * named in the engine config is left.
     */
    public void leaveChannel() {
        EngineConfig engineConfig = config();
        worker().leaveChannel(engineConfig.mChannel);
    }

    @Override
    public AgoraInfo getAgoraInfo() {
        return agoraMessageService.getAgoraInfo();
    }


    @Override
    public WorkerThread worker() {
        return KShareApplication.getInstance().getWorkerThread();
    }

    /**
     * worker() is read again after the init call so the handler comes from the newly started
     * worker thread; config() follows the same pattern.
     */
    @Override
    public final MyEngineEventHandler event() {
        if (worker() == null) {
            KShareApplication.getInstance().initWorkerThread();
        }
        return worker().eventHandler();
    }

    @Override
    public final EngineConfig config() {
        if (worker() == null) {
            KShareApplication.getInstance().initWorkerThread();
        }
        return worker().getEngineConfig();
    }

    /**
     * Exceptions from either step are caught and ignored, so if resuming the player throws, remote
     * streams are not unmuted and the caller is not told.
     */
    public void resumeAudio() {
        try {
            agoraHeJiPlayService.resumeAudio();
            worker().muteAllRemoteAudioStreams(false);
        } catch (Exception exception) {

        }
    }

    /**
     * Same pattern as resumeAudio: if pausing the player throws, remote streams are left unmuted.
     */
    public void pauseAudio() {
        try {
            agoraHeJiPlayService.pauseAudio();
            worker().muteAllRemoteAudioStreams(true);
        } catch (Exception exception) {

        }
    }

    @Override
    public RoomGameManager createRoomGame() {
        return mIAaRoomSession.createRoomGame();
    }

    @Override
    public Room getRoom() {
        return mNeedFun.getRoom();
    }

    @Override
    public void stopUpPullStream() {
        leaveChannel();
    }

    /**
     * Does nothing if a timer already exists. The interval defaults to 5000 ms; a positive room
     * heartbeat is read as seconds, so heartbeat 10 gives 10 * 1000 = 10000 ms. The first message
     * is sent at once, with delay 0.
     */
    @Override
    public void startHeartBeat() {
        if (timer == null) {
            timer = new Timer();
            long interval = 5000;
            if (getRoom() != null && getRoom().heartbeat > 0) {
                interval = getRoom().heartbeat * 1000;
            }
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own thread and calls getRoom() on every tick, so each
                    // heartbeat carries whatever room mNeedFun returns at that moment.
                    mNeedFun.sendMessage(new SimpleMessage(SimpleMessage.SimpleType.Message_HeartBeat, getRoom()));
                }
            }, 0, interval);
        }
    }

    /**
     * A cancelled Timer cannot schedule new tasks, so it is dropped here and startHeartBeat builds
     * a fresh one next time.
     */
    @Override
    public void stopHearBeat() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

    }

    public LiveMessageController getMessageController() {
        return mNeedFun.getMessageController();
    }

    //高清房间
    private AgoraLiveObjectController mAgoraLiveObjectController;

    /**
     * Both mic checks report false for every uid in this room state.
     */
    @Override
    public boolean isInMic(String myUid) {
        return false;
    }

    @Override
    public boolean isOnMic(String myUid) {
        return false;
    }

    /**
     * Null until createLiveObjectController is first called.
     */
    public AgoraLiveObjectController getAgoraLiveObjectController() {
        return mAgoraLiveObjectController;
    }

    @Override
    public void onCreateView() {
    }

    /**
     * The HeJi callbacks reach the session only while one is set; after onDestory or finish they
     * are dropped.
     */
    @Override
    public void createHeJiVideoView() {
        if (mIAaRoomSession != null) {
            mIAaRoomSession.createHeJiVideoView();
        }
    }

    @Override
    public void createHeJiPhotoView() {
        if (mIAaRoomSession != null) {
            mIAaRoomSession.createHeJiPhotoView();
        }
    }

    @Override
    public void onHeJiPlayStar() {
        if (mIAaRoomSession != null) {
            mIAaRoomSession.onHeJiPlayStar();
        }
    }

    @Override
    public void onHeJiPlayEnd() {
        if (mIAaRoomSession != null) {
            mIAaRoomSession.onHeJiPlayEnd();
        }
    }
}
