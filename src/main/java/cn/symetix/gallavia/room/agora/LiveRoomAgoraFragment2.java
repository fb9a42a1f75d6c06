/*
 * Live-room fragment that keeps its room session in the object returned by
 * RoomLiveServer.getInstance() rather than in state it owns. onCreate creates the AaRoomState for
 * the server's room and registers this fragment as its IAaRoomSession. Lifecycle calls, heartbeat,
 * audio pause and resume, and the game manager are then forwarded to that state. When the Agora
 * worker has already joined, joinChannel only re-attaches event handling, and
 * simulateJoinMessageLogic replays the join locally, restoring mic audio and any pending up-mic
 * confirmation. Message history is restored from the server, and the HeJi play service, when
 * present, drives a video view and takes over song-ready handling.
 */
package cn.symetix.gallavia.room.agora;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.interfaces.IAaRoomSession;
import cn.symetix.gallavia.room.AaRoomState;
import cn.symetix.gallavia.room.RoomFloatManager;
import cn.symetix.gallavia.room.RoomGameManager;
import cn.symetix.gallavia.room.RoomLiveServer;
import cn.symetix.gallavia.room.RoomState;
import cn.symetix.gallavia.room.agora.bean.AgoraInfo;
import cn.symetix.gallavia.room.agora.controller.AgoraLiveObjectController;
import cn.symetix.gallavia.room.agora.event.MicEvent;
import cn.symetix.gallavia.room.message.BaseMessage;
import cn.symetix.gallavia.room.message.LiveMessage;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.message.SimpleMessage;
import cn.symetix.gallavia.room.messagelogic.business.AaMiniUpMicBusiness;
import cn.symetix.gallavia.room.messagelogic.service.AgoraHeJiPlayService;
import cn.symetix.gallavia.room.test.RoomUtils;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.LiveConfig;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.IRenderView;
import tv.danmaku.ijk.media.TextureRenderView;

public class LiveRoomAgoraFragment2 extends LiveRoomAgoraFragment implements
		IAaRoomSession {
    private static final String TAG = LiveRoomAgoraFragment2.class.getSimpleName();
    
    public static LiveRoomAgoraFragment2 newInstance() {
        LiveRoomAgoraFragment2 fragment = new LiveRoomAgoraFragment2();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    
    private RoomLiveServer mRoomServer;
    private RoomState mRoomState;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mRoomServer must be set before createRoomState, because getRoom() reads it. Any
        // exception finishes the host activity and leaves mRoomState null, so later RoomState()
        // calls return null.
        try {
            mRoomServer = RoomLiveServer.getInstance();
            mRoomServer.createRoomState(getRoom());
            mRoomState = mRoomServer.getRoomState();
            RoomState().setIAaRoomSession(this);
        } catch (Exception e) {
            getActivity().finish();
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        RoomState().onCreateView();
        return v;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RoomState().onViewCreate();
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Takes the game manager already held by the room state; createRoomGame is the path that
        // builds a new one.
        room_game_manger = RoomState().getGameManager();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        RoomState().onResume();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        RoomState().onPause();
    }
    
    @Override
    public void onStop() {
        super.onStop();
        RoomState().onStop();
    }
    
    @Override
    protected AgoraLiveObjectController createLiveObjectController() {
        return RoomState().createLiveObjectController(this.getActivity());
    }

    @Override
    protected void joinChannel(AgoraInfo agoraInfo) {
        // When the worker already holds a joined channel, only this fragment's event handler is
        // re-registered; the base join runs only otherwise.
        if (worker().isJoinChannalSuc()) {
            event().addEventHandler(this);
            ULog.d(TAG,"worker().isJoinChannalSuc():true");
        }else {
            ULog.d(TAG,"worker().isJoinChannalSuc():false");
            super.joinChannel(agoraInfo);
        }
    }
    
    @Override
    public void initMessageListView() {
        super.initMessageListView();
        // 历史消息加载
        List<BaseMessage> oldsaved = mRoomServer.getOldSavedMessage();
        if (mRoomMessageAdapter != null && oldsaved.size() > 0) {
            mRoomMessageAdapter.addItem(oldsaved);
        }
        List<LiveMessage> newsaved = mRoomServer.getNewPublicMessage();
        if (mRoomMessageAdapter != null) {
            for (LiveMessage message : newsaved) {
                mRoomMessageAdapter.addItem(message, true);
            }
        }
        // selectEnd runs 3000 ms (3 s) later through mHandler.
        mHandler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                selectEnd();
            }
        }, 3000);
    }
    
    @Override
    public Room getRoom() {
        return mRoomServer.getRoom();
    }
    
    @Override
    protected void onSongReadyAck(MicMessage mic) {
        AgoraHeJiPlayService aaHeJiPlayService = (AgoraHeJiPlayService) RoomState().getService(AgoraHeJiPlayService.class);
        // While the HeJi play service has a play business, the base song-ready handling is
        // skipped; onSongReadyServerMsg below follows the same rule.
        if (aaHeJiPlayService != null
                && aaHeJiPlayService.getAaHeJiPlaybusiness() != null) {
            return;
        }
        super.onSongReadyAck(mic);
    }
    
    @Override
    protected void onSongReadyServerMsg(MicMessage msg) {
        AgoraHeJiPlayService aaHeJiPlayService = (AgoraHeJiPlayService) RoomState().getService(AgoraHeJiPlayService.class);
        if (aaHeJiPlayService != null
                && aaHeJiPlayService.getAaHeJiPlaybusiness() != null) {
            return;
        }
        super.onSongReadyServerMsg(msg);
    }
    
    @Override
    protected void disconnectChannel() {
        // Only detaches this fragment from the event dispatcher and does not call the base
        // version; joinChannel's isJoinChannalSuc check is the other half of this on the next
        // join.
        event().removeEventHandler(this);
    }
    
    @Override
    public void simulateJoinMessageLogic(final SimpleMessage simpleMsg) {
        // Runs 50 ms later on mHandler, replaying the join ack with false and then re-sending any
        // pending up-mic confirmation.
        mHandler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                onJoinMessageAck(simpleMsg, false);
                processReJoinRoomUpMic();
                // The host mic is checked first and the guest mic only when that fails. In either
                // case the silence flag is set, function audio is reopened and logged, and local
                // capture is disabled and muted.
                if (isHostMic(Session.getCurrentAccount().uid)
                        && getRoom().hostMicer.isOnHostMic) {
                    hostMicNeedSilence = true;
                    openFuncAudio(getRoom().hostMicer);
                    statisticMicLog(getRoom().hostMicer);
                    worker().enableLocalAudio(false);
                    worker().muteLocalAudioStream(true);// 默认静音
                } else {
                    if (isGuestMic(Session.getCurrentAccount().uid)
                            && getRoom().guestMicer.isOnHostMic) {
                        guestMicNeedSilence = true;
                        openFuncAudio(getRoom().guestMicer);
                        statisticMicLog(getRoom().guestMicer);
                        worker().enableLocalAudio(false);
                        worker().muteLocalAudioStream(true);// 默认静音
                    }
                }
                // Host or VIP mic users get the tuning control back, and the live controller is
                // told about the rejoin.
                if (RoomUtils.isHostOrVipMic(getRoom(),
                        Session.getCurrentAccount().uid)) {
                    controlTuning.setVisibility(View.VISIBLE);
                    mAgoraLiveController.onReJoinRoom(RoomState(), true);
                }
                AgoraHeJiPlayService aaHeJiPlayService = (AgoraHeJiPlayService) RoomState().getService(AgoraHeJiPlayService.class);
                if (aaHeJiPlayService != null &&
                        aaHeJiPlayService.getAaHeJiPlaybusiness() != null &&
                        aaHeJiPlayService.getAaHeJiPlaybusiness().isVideo()) {
                    container.setBackgroundResource(R.color.color_151e3f);
                }
            }
        }, 50);
    }
    
    /**
     * A plain cast of the shared state: it throws ClassCastException if the server built a
     * different RoomState type, and returns null if onCreate failed.
     */
    public AaRoomState RoomState() {
        return (AaRoomState) mRoomState;
    }
    
    @Override
    protected void createRoomFloatWindow() {
        super.createRoomFloatWindow();
        // Gives the float window the adapter's current message list, or an empty list when there
        // is no adapter; the server marks the user as mini only when the window was created.
        List<BaseMessage> messages = null;
        if (mRoomMessageAdapter != null) {
            messages = mRoomMessageAdapter.getList();
        } else {
            messages = new ArrayList<BaseMessage>();
        }
        boolean ret = RoomFloatManager.createRoomFloatWindow(messages,
                getActivity(), getRoom());
        if (ret) {
            mRoomServer.setTagUserMini(true);
        }
    }
    
    @Override
    protected void finishCleanObjectctController() {
        // A user on a mic gets a full cleanup, while a host, guest or owner micer gets onFinish
        // and keeps the controller. After a full cleanup the controller is null, so the unbind
        // below runs only in the other cases.
        if (isOnMic(Session.getCurrentAccount().uid)) {
            cleanLiveObjectcontroller();
        } else if (isHostOrGuestMic(Session.getCurrentAccount().uid)
                || isOwnerMicer(Session.getCurrentAccount().uid)) {
            if (mAgoraLiveObjectController != null) {
                mAgoraLiveObjectController.onFinish();
            }
        }
        if (mAgoraLiveObjectController != null) {
            mAgoraLiveObjectController.unBindView();
        }
    }
    
    @Override
    protected void cleanLiveObjectcontroller() {
        if (mAgoraLiveObjectController != null) {
            mAgoraLiveObjectController.destroy();
            mAgoraLiveObjectController.unBindView();
        }
        // Cleared so later null checks, such as the unbind in finishCleanObjectctController, skip
        // the destroyed controller.
        mAgoraLiveObjectController = null;
    }
    
    private void processReJoinRoomUpMic() {
        AaMiniUpMicBusiness aaMiniUpMicBusiness = RoomState().getAaMiniUpMicBusiness();
        // Nothing is sent unless the room state holds a mini up-mic business with a recorded
        // MicEvent.
        if (aaMiniUpMicBusiness == null
                || aaMiniUpMicBusiness.getMicEvent() == null) {
            return;
        }
        MicEvent micEvent = aaMiniUpMicBusiness.getMicEvent();
        MicMessage mic = new MicMessage(MicMessage.MicType.XConfirmMic,
                getRoom());
        // The uid is set only when the event belongs to another user (case-insensitive compare);
        // for the current account it stays as the MicMessage constructor left it.
        if (!micEvent.user.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid)) {
            mic.mUid = micEvent.user.mUid;
        }
        mic.mAckType = micEvent.ackType;
        this.sendSocketMessage(mic);
    }
    
    @Override
    protected void startHeartBeat() {
        // The heartbeat lives in the room state, so both start and stop are delegated there.
        RoomState().startHeartBeat();
    }
    
    @Override
    protected void stopHeartBeat() {
        RoomState().stopHearBeat();
    }
    
    /**
     * 创建合唱播放器的視頻顯示窗口
     */
    @Override
    public void createHeJiVideoView() {
        int statusBarH = UIUtil.getInstance().getStatusBarHeight();
        int titleBarHeight = UIUtil.getInstance().dp2px(44f);
        int onMicAreaHeight = UIUtil.getInstance().dp2px(54f);
        int messageInputViewHeight = UIUtil.getInstance().dp2px(38f);
        int normalVideoContainerH = UIUtil.getInstance().dp2px(220f);
        // Minimum container height: layout height minus input bar and mic area, plus title bar and
        // status bar, minus the normal 220 dp container. At density 3 with a 72 px status bar and
        // a 2000 px layout: 2000 - 114 - 162 + 132 + 72 - 660 = 1268 px. This relies on mainLayout
        // already being measured, because getHeight() returns 0 before layout.
        final int minContainerVideoHeightValue = mainLayout.getHeight()
                - messageInputViewHeight - onMicAreaHeight + titleBarHeight
                + statusBarH
                - normalVideoContainerH;
        videoContainerFl.setMinimumHeight(minContainerVideoHeightValue);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        videoContainerFl.setLayoutParams(layoutParams);
        final AgoraHeJiPlayService aaHeJiPlayService = (AgoraHeJiPlayService) RoomState().getService(AgoraHeJiPlayService.class);
        // The render view is added only when the HeJi service exists; otherwise the container is
        // resized but left as it was.
        if (aaHeJiPlayService != null) {
            final TextureRenderView videoDecoder = new TextureRenderView(getContext());
            videoDecoder.addRenderCallback(new IRenderView.IRenderCallback() {
                @Override
                public void onSurfaceCreated(
                        IRenderView.ISurfaceHolder holder, int width, int height) {
                    // Binds the new surface to the play business if one exists. A surface taller
                    // than the computed minimum makes the container fill its parent, through a
                    // post to mHandler.
                    if (aaHeJiPlayService.getAaHeJiPlaybusiness() != null) {
                        aaHeJiPlayService.getAaHeJiPlaybusiness().bindSurface(holder);
                    }
                    if (height > minContainerVideoHeightValue) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                videoContainerFl.setLayoutParams(new RelativeLayout.LayoutParams(
                                        RelativeLayout.LayoutParams.MATCH_PARENT,
                                        RelativeLayout.LayoutParams.MATCH_PARENT));
                            }
                        });
                    }
                    ULog.d(TAG, "onSurfaceCreated:  width:" + width + "  height:" + height);
                }
                
                @Override
                public void onSurfaceChanged(
                        IRenderView.ISurfaceHolder holder, int format,
                        int width, int height) {
                    ULog.d(TAG, "onSurfaceChanged:  width:" + width + "  height:" + height);
                    if (height > minContainerVideoHeightValue) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                videoContainerFl.setLayoutParams(new RelativeLayout.LayoutParams(
                                        RelativeLayout.LayoutParams.MATCH_PARENT,
                                        RelativeLayout.LayoutParams.MATCH_PARENT));
                            }
                        });
                    }
                }
                
                @Override
                public void onSurfaceDestroyed(
                        IRenderView.ISurfaceHolder holder) {
                    
                }
                
                @Override
                public void onSurfaceTextureUpdated() {
                    // Each frame update hands the service a bitmap of the current frame.
                    aaHeJiPlayService.onSurfaceTextureUpdated(videoDecoder.getBitmap());
                }
            });
            // Old children are removed so a single render view sits centred in the container.
            videoContainerFl.removeAllViews();
            FrameLayout.LayoutParams responseLp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            responseLp.gravity = Gravity.CENTER;
            videoContainerFl.addView(videoDecoder, responseLp);
        }
    }
    @Override
    protected void changeToNormalMode() {
        super.changeToNormalMode();
        AgoraHeJiPlayService aaHeJiPlayService =
                (AgoraHeJiPlayService) RoomState().getService(AgoraHeJiPlayService.class);
        // Leaving the special mode also stops a HeJi song that is still active.
        if (aaHeJiPlayService != null && aaHeJiPlayService.getAaHeJiPlaybusiness() != null) {
            aaHeJiPlayService.stopSong();
        }
    }
    @Override
    public void createHeJiPhotoView() {
    
    }
    
    @Override
    public void onHeJiPlayStar() {
        AgoraHeJiPlayService aaHeJiPlayService = (AgoraHeJiPlayService) RoomState().getService(AgoraHeJiPlayService.class);
        // Video play gets the dark container background; audio-only play leaves the background
        // unchanged.
        if (aaHeJiPlayService != null &&
                aaHeJiPlayService.getAaHeJiPlaybusiness() != null &&
                aaHeJiPlayService.getAaHeJiPlaybusiness().isVideo()) {
            container.setBackgroundResource(R.color.color_151e3f);
        }
    }
    
    @Override
    public void onHeJiPlayEnd() {
        // The background is cleared only outside game mode.
        if (!getRoom().isGameMode()) {
            container.setBackground(null);
        }
        videoContainerFl.removeAllViews();
    }
    
    @Override
    public RoomGameManager createRoomGame() {
        // Builds a new manager on mainLayout for this room, stores it in room_game_manger and
        // initialises it with the room's game and false.
        room_game_manger = new RoomGameManager(getActivity(), mainLayout,
                getRoom().rid);
        room_game_manger.init(getRoom().getRoomGame(), false);
        return room_game_manger;
    }
    
    @Override
    public void onBanZhouValue(int value) {
        // The value is forwarded as the room volume; without the HeJi service nothing happens.
        AgoraHeJiPlayService livePlayService = (AgoraHeJiPlayService) RoomState().getService(AgoraHeJiPlayService.class);
        if (livePlayService != null) {
            livePlayService.sendRoomVolume(value);
        }
    }
    
    @Override
    public void pauseAudio() {
        // The base fragment's audio is paused first, then the room state's; resumeAudio keeps the
        // same order.
        super.pauseAudio();
        RoomState().pauseAudio();
    }
    
    @Override
    public void resumeAudio() {
        super.resumeAudio();
        RoomState().resumeAudio();
    }

    @Override
    protected LiveConfig getLiveConfig() {
        return mRoomServer.getLiveConfig();
    }
}
