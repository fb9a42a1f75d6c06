/*
 * Runs one live room screen on top of the Agora RTC engine and the room's socket message stream. A
 * join acknowledgement goes through onJoinMessageAck. It merges the server's room data into the
 * shared Room, works out the owner, host and guest mic seats and their silence flags, then
 * requests an AgoraInfo. When that request finishes, initRoom joins the RTC channel through the
 * application-wide WorkerThread and calls initView, and a delayed task reopens the current user's
 * own mic. The inner LiveMessageProcessV2 subclasses each handle one kind of mic, song, chat or
 * room message, mostly by updating getRoom(), adding to mRoomMessageAdapter and posting EventBus
 * events. Timers drive the socket and game heartbeats and the periodic cost logs, which are keyed
 * on mClientRole (1 broadcaster, 2 audience).
 */
package cn.symetix.gallavia.room.agora;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.main.jingxun2_room.LiveRoomManager;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.RoomFloatManager;
import cn.symetix.gallavia.room.RoomMessageAdapter;
import cn.symetix.gallavia.room.SocketRouter;
import cn.symetix.gallavia.room.agora.base.AGEventHandler;
import cn.symetix.gallavia.room.agora.base.MyEngineEventHandler;
import cn.symetix.gallavia.room.agora.base.WorkerThread;
import cn.symetix.gallavia.room.agora.bean.AgoraInfo;
import cn.symetix.gallavia.room.agora.bean.EngineConfig;
import cn.symetix.gallavia.room.agora.bean.RoomUserStatus;
import cn.symetix.gallavia.room.agora.event.AgoraEvent;
import cn.symetix.gallavia.room.agora.event.FaceMirrorEvent;
import cn.symetix.gallavia.room.agora.event.MicEvent;
import cn.symetix.gallavia.room.agora.event.MicRequestListRefreshEvent;
import cn.symetix.gallavia.room.agora.event.SongEvent;
import cn.symetix.gallavia.room.agora.event.SwitchMediaEvent;
import cn.symetix.gallavia.room.agora.event.permission.RoomPermissionEvent;
import cn.symetix.gallavia.room.agora.listener.OnCommunicationListener;
import cn.symetix.gallavia.room.agora.ui.dialog.CountDownDialog;
import cn.symetix.gallavia.room.agora.utils.IntegerUtils;
import cn.symetix.gallavia.room.card.event.CardEvent;
import cn.symetix.gallavia.room.event.JoinRoomOKEvent;
import cn.symetix.gallavia.room.event.RoomChangeEvent;
import cn.symetix.gallavia.room.fullshow.UpMicTipActivity;
import cn.symetix.gallavia.room.gift.GiftUtils;
import cn.symetix.gallavia.room.message.Banzou;
import cn.symetix.gallavia.room.message.BaseMessage;
import cn.symetix.gallavia.room.message.ChatMessage;
import cn.symetix.gallavia.room.message.GameMessageKey;
import cn.symetix.gallavia.room.message.LiveGameMessage;
import cn.symetix.gallavia.room.message.LiveMessage;
import cn.symetix.gallavia.room.message.MessageKey;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.message.NotifyMessage;
import cn.symetix.gallavia.room.message.ReportMessage;
import cn.symetix.gallavia.room.message.RoomVersionMessage;
import cn.symetix.gallavia.room.message.SimpleMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.message.game.CardGameMessage;
import cn.symetix.gallavia.room.messagecontroller.GameMessageController;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageController;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;
import cn.symetix.gallavia.room.test.BaseRoomFragment;
import cn.symetix.gallavia.room.test.ILiveRoomActivity;
import cn.symetix.gallavia.room.test.LiveObjectController;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.test.RoomUtils;
import cn.symetix.gallavia.room.utils.LiveGameUtil;
import cn.symetix.gallavia.utils.AuthCheck;
import cn.symetix.gallavia.utils.DialogManager;
import cn.symetix.gallavia.utils.MicVoiceStatisticsLog;
import cn.symetix.gallavia.utils.RoomUtil;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;

import com.orhanobut.logger.Logger;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.MyDialogFragment;
import com.garretra.kshare.requestobjs.AcPublicMsgCheckObj;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.GiftList;
import com.garretra.kshare.requestobjs.LiveConfig;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.RoomProperty;
import com.garretra.kshare.requestobjs.ServerLog;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.TxImManager;
import com.garretra.kshare.requestobjs.UserIdentify;
import com.garretra.kshare.requestobjs.UserRelationship;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.DateUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.QueryEnCode;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.tencent.qcloud.tuicore.util.ThreadHelper;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoEncoderConfiguration;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply viewCreated, refreshGiftDialogMicUsers, setHostMic and onChangeHostMic, and
 * they override the many empty hooks (showRoomInfo, openFuncAudio, upDownHostMic, checkBanzou and
 * others) that the shared join and message flow below calls at fixed points.
 */
public abstract class BaseAgoraRoomFragment extends BaseRoomFragment implements AGEventHandler {
    public static final String TAG = "BaseAgoraRoomFragment";

    /**
     * Assigned in onAttach only when the host context implements the interface, and cleared in
     * onDestroy, so it can be null at any time and callers must check it.
     */
    protected OnCommunicationListener onCommunicationListener;

    /**
     * Replaced on every join acknowledgement whose room type matches; until then it is null. Its
     * uid identifies the local user in onError, the mic-change handling and the statistics log
     * lines.
     */
    protected AgoraInfo mAgoraInfo;

    /**
     * Both controllers are injected through setMessageController and setGameMessageController
     * rather than built here, so they stay null until the owning activity sets them.
     */
    protected GameMessageController gameMessageController;
    protected LiveMessageController messageController;
    /**
     * Only one game heartbeat timer exists at a time; startGameHB ignores calls while it is
     * non-null and stopGameHB cancels and nulls it.
     */
    private Timer gameHbTimer;
    /**
     * A null value means the socket heartbeat is not running; startHeartBeat and stopHeartBeat
     * keep that invariant so a second start does not schedule a second task.
     */
    protected Timer timer = null;

    public static final int SHOW_SHAREROOM_TIPS = 5;
    public static final int SHOW_SENDGIFT_TIPS = 6;
    public static final int SHOW_COMMENT_TIPS = 8;

    public static final int SHOW_KONE_MORE = 13;
    public static final int MORE_CHANGE_SHARE = 11;
    /**
     * Request code of the confirm dialog shown by sendGiftMessage, letting the dialog result be
     * matched back to the pending mGiftHanHua and hanHuaMsg.
     */
    protected static final int SEND_MESSAGE_HANHUA = 104;

    /**
     * Guards viewCreated so it runs once for the fragment's life, even though onViewCreated
     * repeats each time the cached mainView is attached again.
     */
    private boolean isInit = false;
    /**
     * Mirrors the last pauseAudio or resumeAudio call; it is set before the engine call, so it
     * changes even if muting the remote streams throws.
     */
    protected boolean allMute;

    public abstract void viewCreated();

    protected View mainView = null;
    /**
     * Must be set by the subclass before onCreateView, because onCreateView inflates this resource
     * the first time.
     */
    protected int layoutId;
    /**
     * Client role passed to the engine: 1 is broadcaster (see isBroadcaster) and 2 is audience,
     * which is the default until a subclass changes it.
     */
    protected int mClientRole = 2;
    protected RoomMessageAdapter mRoomMessageAdapter = null;

    /**
     * Set in the join acknowledgement when the current user holds the host mic
     * (hostMicNeedSilence) or is on the guest mic (guestMicNeedSilence); the host case takes
     * precedence, so at most one becomes true per join.
     */
    protected boolean hostMicNeedSilence = false;
    protected boolean guestMicNeedSilence = false;
    public int joinNumber = 0;
    protected RoomProperty mRoomProperty;
    protected boolean joinSuccess = false;
    /**
     * singing_uid is cleared by endSong only when the ending uid matches it; songMicId is recorded
     * when the server opens a song mic for this user.
     */
    protected String singing_uid, songMicId = null;
    protected Banzou mBanZou;

    /**
     * Holds the gift and text between sendGiftMessage showing its confirm dialog and the dialog
     * result, so both stay readable after the dialog closes.
     */
    protected Gift mGiftHanHua;
    protected String hanHuaMsg;

    /**
     * Seat list searched by LiveRoomBusinessHandler.findPositionByUid for the local user's seat in
     * onError, the game login and the mic statistics.
     */
    protected List<RoomUserStatus> mUserList;
    protected List<RoomUserStatus> mSpecialSeat;

    /**
     * Time in milliseconds at which beBroadcaster ran; beAudience subtracts it to report how long
     * the user broadcast.
     */
    protected long mBeBroadcasterTime;
    /**
     * Seconds counted since the last cost log; the statistics timer resets it to 0 after each
     * periodic log, and the flush methods read it to log a partial period.
     */
    protected long mStatisticsTime = 0;
    protected Disposable mStatisticsDisposable;
    /**
     * Agora uids of remote broadcasters currently received; addToOnlineUsers keeps each uid at
     * most once, and the audience cost log reports the list's size and contents.
     */
    protected List<Integer> mActualBroadcasters = new ArrayList<>();
    protected MicVoiceStatisticsLog statisticsLog = new MicVoiceStatisticsLog();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnCommunicationListener) {
            onCommunicationListener = (OnCommunicationListener)context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflate(layoutId, inflater, container);
    }

    /**
     * Inflates the layout only once and keeps it in mainView. On later calls it detaches the
     * cached view from its old parent first, because Android refuses to add a view that already
     * has a parent. ButterKnife binding runs on every call so that view fields point at mainView
     * again after each recreation.
     */
    protected View inflate(int id, LayoutInflater inflater, ViewGroup container) {
        if (mainView != null) {
            if (mainView.getParent() != null) {
                ((ViewGroup)mainView.getParent()).removeView(mainView);
            }
        } else {
            mainView = inflater.inflate(id, container, false);
        }

        ButterKnife.bind(this, mainView);

        return mainView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (!isInit) {
            isInit = true;
            viewCreated();
        }
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * A Handler built with no arguments binds to the looper of the thread that constructs the
     * fragment; it is passed to RoomUtil.saveRoomVisitRord during the join.
     */
    protected Handler baseHandler = new Handler();

    /**
     * after joined the room then init
     *
     * @param info
     */
    protected void initView(AgoraInfo info) {
    }

    protected void initViewBefore() {
        // empty
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        onCommunicationListener = null;
        disconnectGameServer();
    }

    /**
     * joins the channel with the room info, then inits the view
     *
     * @param info
     */
    public void initRoom(AgoraInfo info) {
        Logger.t("AgoraRoom").d("init room");
        joinChannel(info);
        initView(info);
    }

    protected abstract void refreshGiftDialogMicUsers();

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {

    }

    @Override
    public void onUserJoined(int uid, int elapsed) {

    }

    @Override
    public void onUserOffline(int uid, int reason) {

    }

    @Override
    public void onError(int error) {
        Logger.t("AgoraError").d(error);
        if (mAgoraInfo != null) {
            int pos = LiveRoomBusinessHandler.findPositionByUid(mUserList, mAgoraInfo.uid);
            if (pos >= 0) {
                EventBus.getDefault()
                    .post(new MicEvent(3, mUserList.get(pos).getUser().mMicId, MicMessage.CannelMicAction.AGORA_ERROR));
            }
            EventBus.getDefault().post(new AgoraEvent(2, error));
        }
    }

    @Override
    public void onLastmileQuality(int quality) {

    }

    @Override
    public void onLastmileProbeResult(IRtcEngineEventHandler.LastmileProbeResult result) {

    }

    @Override
    public void onStreamMessage(int uid, int streamId, byte[] data) {

    }

    @Override
    public void onStreamMessageError(int uid, int streamId, int error, int missed, int cached) {

    }

    @Override
    public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {

    }

    @Override
    public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {

    }

    /**
     * The three accessors below create the application's WorkerThread on first use, so engine,
     * config and event handler can be reached before anything else has started the worker.
     */
    protected RtcEngine rtcEngine() {
        if (worker() == null) {
            KShareApplication.getInstance().initWorkerThread();
        }
        return worker().getRtcEngine();
    }

    /**
     * Returns the worker without creating it, so it may be null if initWorkerThread has not run
     * yet.
     */
    protected final WorkerThread worker() {
        return KShareApplication.getInstance().getWorkerThread();
    }

    protected final EngineConfig config() {
        if (worker() == null) {
            KShareApplication.getInstance().initWorkerThread();
        }
        return worker().getEngineConfig();
    }

    protected final MyEngineEventHandler event() {
        if (worker() == null) {
            KShareApplication.getInstance().initWorkerThread();
        }
        return worker().eventHandler();
    }

    public boolean isAllMute() {
        return allMute;
    }

    /**
     * Routes the join message: the acknowledgement runs the full join flow with heartbeat
     * reopening enabled, and every other delivery goes to the onJoinMessageCommonProcess hook.
     */
    protected class JoinMessageProcess extends LiveMessageProcessV2<SimpleMessage> {

        @Override
        public void onAckMsg(SimpleMessage message) {
            onJoinMessageAck(message, true);
        }

        @Override
        public void onCommonProcess(SimpleMessage message) {
            onJoinMessageCommonProcess(message);
        }
    }

    public void onJoinMessageCommonProcess (SimpleMessage message) {

    }

    /**
     * Handles a successful join. It first merges the server room into the local one and detects a
     * switch between Multi and other room classes. Only when the class is unchanged does it
     * rebuild the mic seats, request AgoraInfo and, once that returns, join the channel and reopen
     * the user's mic. isSendHB controls that last reopening step, which runs one second after the
     * join.
     */
    public void onJoinMessageAck(SimpleMessage message, boolean isSendHB) {
        Logger.d("Agora Join Message");
        // A protocol version below the minimum only triggers onRoomVersionTooLow; the join
        // continues either way.
        if (!RoomVersionMessage.check(message.pvmin)) {
            onRoomVersionTooLow();
        }

        // Becomes false when the server room and the local room disagree on being Multi; in that
        // case the RTC join below is skipped entirely.
        boolean isSameType = true;

        // set join type
        if (message.retRoom != null) {
            // The first join adopts the server room as is. Later joins copy extra local data into
            // the server room, and copyBaseInfo then copies the base fields back into the existing
            // room, which keeps fields filled by earlier pushed messages.
            if (getRoom() == null) {
                setRoom(message.retRoom);
            } else {
                // 不能直接用retRoom,直接用retRoom,getRoom里消息推送的信息会被覆盖的
                // 这里只更新需要update的内容 否则统一用copyBaseInfo()更新 以后需要更新的数据要把属性写到这方法里
                message.retRoom.copyMoreRoomInfo(getRoom());
            }
            getRoom().copyBaseInfo(message.retRoom);

            // For example, a local Multi room answered by a non-Multi server room sends
            // RoomChangeEvent to non-admin users so the screen can switch; admins instead keep the
            // room and rewrite its class further down.
            if ((getRoom().getRoomClass() == Room.RoomClass.Multi) && (message.retRoom.getRoomClass() != Room.RoomClass.Multi)) {
                if(!RoomUtil.isAdminUser(getRoom(), Session.getCurrentAccount().uid))
                    EventBus.getDefault().post(new RoomChangeEvent(message.retRoom));
                isSameType = false;
            }

            if ((message.retRoom.getRoomClass() == Room.RoomClass.Multi) && (getRoom().getRoomClass() != Room.RoomClass.Multi)) {
                if(!RoomUtil.isAdminUser(getRoom(), Session.getCurrentAccount().uid))
                    EventBus.getDefault().post(new RoomChangeEvent(message.retRoom));
                isSameType = false;
            }

            // Seat limits, current mic holders, admin and VIP lists and the escaped counters
            // always come from the server room, even when its class differs.
            getRoom().maxuser = message.retRoom.maxuser;
            getRoom().alreadyUpMicUsers = message.retRoom.alreadyUpMicUsers;
            getRoom().hostMicer = message.retRoom.hostMicer;
            getRoom().mViceAdmins = message.retRoom.mViceAdmins;
            getRoom().mSuperAdmins = message.retRoom.mSuperAdmins;
            getRoom().mVips = message.retRoom.mVips;
            getRoom().escaped = message.retRoom.escaped;
            getRoom().totalescaped = message.retRoom.totalescaped;

        }

        // Saves a non-empty room password under the room id as a string key, so a later entry to
        // the same room can read it back.
        if (getRoom() != null && !TextUtils.isEmpty(getRoom().passward)) {
            PreferencesUtils.savePrefString(getActivity(), getRoom().rid + "", getRoom().passward);
        }

        if (getRoom() != null) {
            RoomUtil.saveRoomVisitRord(getRoom(), baseHandler);
        }

        // An admin whose room class changed writes the server's class into the local room and
        // calls editRoom, instead of receiving a RoomChangeEvent.
        if (!isSameType && RoomUtil.isAdminUser(getRoom(), Session.getCurrentAccount().uid)) {
            getRoom().setRoomClass(message.retRoom.getRoomClass());
            getRoom().editRoom();
        }

        Logger.t("AgoraInfo").d("Join success");
        if (isSameType) {
            Room room = getRoom();
            // When the server sends no owner micer, the room owner fills the slot marked off mic,
            // so room.ownerMicer is never null past this point.
            room.ownerMicer = message.retRoom.ownerMicer;
            if (room.ownerMicer == null) {
                room.ownerMicer = room.owner;
                room.ownerMicer.isOnHostMic = false;
            }

            // Any "ownermic" entry in trtc_aud marks the owner as on mic with its silent flag
            // (default 0); "hostmic" only updates the silent flag of an existing host micer.
            // Exceptions here are ignored so the join continues.
            try {
                if (message.trtc_aud.has("ownermic")) {
                    JSONObject on = message.trtc_aud.getJSONObject("ownermic");
                    room.ownerMicer.isOnHostMic = true;
                    room.ownerMicer.silent = on.optInt("silent", 0);
                }
                if (message.trtc_aud.has("hostmic")) {
                    JSONObject on = message.trtc_aud.optJSONObject("hostmic");
                    if (room.hostMicer != null && on != null) {
                        room.hostMicer.silent = on.optInt("silent", 0);
                    }
                }
            } catch (Exception e) {
                // empty
            }
            // An existing guest micer object is kept and only its accompaniment (mBanzou) is
            // refreshed from the server; a new guest micer is taken whole.
            if (room.guestMicer == null) {
                room.guestMicer = message.retRoom.guestMicer;
            } else {
                if (message.retRoom.guestMicer != null) {
                    room.guestMicer.mBanzou = message.retRoom.guestMicer.mBanzou;
                }
            }

            if ((room.guestMicer != null) && (message.trtc_aud != null)) {
                try {
                    if (message.trtc_aud.has("guestmic")) {
                        JSONObject on = message.trtc_aud.getJSONObject("guestmic");
                        room.guestMicer.silent = on.optInt("silent", 0);
                    }
                } catch (Exception e) {
                    // empty
                }
            }

            if (room.hostMicer != null
                    && TextUtils.equals(room.hostMicer.mUid, Session.getCurrentAccount().uid)) {
                hostMicNeedSilence = true;
            } else if (room.guestMicer != null
                    && room.guestMicer.isOnHostMic
                    && TextUtils.equals(room.guestMicer.mUid, Session.getCurrentAccount().uid)) {
                guestMicNeedSilence = true;
            }


            initViewBefore();

            // The RTC uid prefers the message's mUniqueId and falls back to mUid; if both are
            // empty it stays unset on the new AgoraInfo.
            mAgoraInfo = new AgoraInfo();
            mAgoraInfo.rid = getRoom().rid;
            if (!TextUtils.isEmpty(message.mUniqueId)) {
                mAgoraInfo.uid = message.mUniqueId;
            } else if (!TextUtils.isEmpty(message.mUid)) {
                mAgoraInfo.uid = message.mUid;
            }
            mAgoraInfo.setListener(new SimpleRequestListener() {
                @Override
                public void onRequestFinished(RequestObj obj) {
                    super.onRequestFinished(obj);

                    // Clears its own listener first so that a repeated callback cannot run the
                    // join twice for the same request.
                    mAgoraInfo.setListener(null);
                    if (obj instanceof AgoraInfo) {
                        // Stops if the activity is gone or finishing, or if the room was cleared
                        // while the request was in flight, since the channel join needs both.
                        if (getActivity() == null) {
                            return;
                        }
                        if (getActivity().isFinishing()) {
                            return;
                        }

                        Logger.d("init room");
                        if (getRoom() == null)
                            return;
                        initRoom((AgoraInfo)obj);


                        // Red dots and the song count come from the join message captured by this
                        // closure, not from the AgoraInfo response.
                        showAdminRedDot(message.mqc);
                        showAdminSongRedDot(message.songcnt);

                        // update new song cnt from join msg
                        showSongNum(false,String.valueOf(message.songcnt));

                        connectGameServerIfNeed();

                        // After 1000 ms, and only when isSendHB is set and the activity is still
                        // alive, restores the current user's own mic. An owner micer holding
                        // neither host nor guest mic gets isOnHostMic set from whether mClientRole
                        // is 1, then has its seat and audio refreshed. A guest not yet
                        // broadcasting gets an OpenGuestMic message with silent reset to 0, sent
                        // through RoomPermissionEvent code 202 when mAgoraInfo exists and through
                        // upDownHostMic otherwise.
                        KShareApplication.getInstance().getHandler().postDelayed(()->{
                            if(isSendHB
                                    && getActivity() != null && !getActivity().isFinishing()){
                                String uid = Session.getCurrentAccount().uid;
                                boolean isHostMic = room.hostMicer != null && room.hostMicer.isOnHostMic
                                        && TextUtils.equals(room.hostMicer.mUid, uid);
                                boolean isGuest = room.guestMicer != null && room.guestMicer.isOnHostMic
                                        && TextUtils.equals(room.guestMicer.mUid, uid);
                                boolean isOwnerBroadcaster = room.ownerMicer != null
                                        && TextUtils.equals(room.ownerMicer.mUid, uid);
                                if(isOwnerBroadcaster && !isHostMic && !isGuest){
                                    room.ownerMicer.isOnHostMic = mClientRole == 1;
                                    setHostMic(room.ownerMicer, LiveObjectController.LiveObjectIndex.OwnerMic);
                                    openFuncAudio(room.ownerMicer);
                                }else if(isGuest && (mClientRole != 1)){
                                    ULog.d("", "join之后open guest mic");
                                    MicMessage openMicMessage = new MicMessage(MicMessage.MicType.OpenGuestMic, room);
                                    openMicMessage.mUpUser = room.guestMicer;
                                    openMicMessage.mUpUser.silent = 0;
                                    room.guestMicer.isOnHostMic = false;

                                    if(mAgoraInfo != null)
                                        EventBus.getDefault().post(new RoomPermissionEvent(1, openMicMessage, 202));
                                    else
                                        upDownHostMic(openMicMessage);

                                    setHostMic(openMicMessage.mUpUser, LiveObjectController.LiveObjectIndex.GuestMic);
                                }
                            }
                        }, 1000);
                        // Applies the stored pause preference after joining, so a room entered
                        // while audio is paused starts muted.
                        if(RoomUtils.pauseRoomAudio()) {
                            pauseAudio();
                        }
                    }
                }

                @Override
                public void onRequestFailed(RequestObj obj) {
                    super.onRequestFailed(obj);

                    Logger.d("get agora info failed");
                    // Shows the network error only while the fragment is still attached to a live
                    // activity, because getResources needs an attached fragment.
                    if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
                        ((ILiveRoomActivity)getActivity()).showNetError(getResources().getString(R.string.network_error));
                    }
                }

                @Override
                public void onRequestCancel(RequestObj obj) {
                    super.onRequestCancel(obj);
                }
            });
            Logger.t("AgoraInfo").d("Get agora info");
            // The request is asynchronous; everything below runs at once, before the channel is
            // joined.
            mAgoraInfo.getAgoraInfo();


            // The join-OK event, the message tick and the room info are issued right away on the
            // join acknowledgement, without waiting for the RTC join to succeed.
            EventBus.getDefault().post(new JoinRoomOKEvent(getRoom().rid));

            if(messageController != null)
                messageController.startTickMessage();

            checkBanzou();
            // 更新房间信息及头像
            showRoomInfo(getRoom());
            TxImManager.getInstance().initTxSdkAndLogin(getActivity());
        }
    }

    public void showAdminRedDot (int count) {

    }

    public void showAdminSongRedDot (int count) {

    }

    public void showSongNum(boolean reset,String mediaName) {

    }

    protected void checkBanzou() {

    }

    protected LiveConfig getLiveConfig() {
        return null;
    }

    /**
     * join video and audio
     *
     * @param info
     */
    protected void joinChannel(AgoraInfo info) {
        worker().setAgoraAppId(info.appId);

        event().addEventHandler(this);

        doConfigEngine(mClientRole, info);

        config().mUid = IntegerUtils.parseUnsignedInt(info.uid);

        String token = this.decodeToken(info.token);

        if (!TextUtils.isEmpty(token)) {
            worker().initAgoraAudio(44100, 1);
            worker().joinChannel(info.agora_rid, config().mUid, token);
        }
    }

    /**
     * Connects to the game server only when the room's live games include a valid card game.
     */
    public void connectGameServerIfNeed() {
        if (LiveGameUtil.isGameValid(getRoom().liveGames, LiveGameMessage.GameType.CARD)) {
            connectGameServer();
        }
    }

    protected void connectGameServer() {
        if (getActivity() instanceof ILiveRoomActivity) {
            ((ILiveRoomActivity)getActivity()).connectGameServer(gameServerConnected);
        }
    }

    protected void disconnectGameServer() {
        if (getActivity() instanceof ILiveRoomActivity) {
            ((ILiveRoomActivity)getActivity()).disconnectGameServer();
        }
    }

    /**
     * Runs when the game server connects and sends a card login with the room id, the user's seat
     * position, the uid, the role derived from the seat list and host micer, and the livesig from
     * the connection config.
     */
    protected GameMessageController.GameConnected gameServerConnected = config -> {
        // 游戏服务器连接成功返回后，上报给游戏服务器id、身份、麦上位置、livesig
        gameMessageController.sendMessage(new CardGameMessage(GameMessageKey.Message_Game_Login)
            .loginGame(getRoom().rid,
                LiveRoomBusinessHandler.findPositionByUid(mUserList, Session.getCurrentAccount().uid),
                Session.getCurrentAccount().uid,
                LiveRoomBusinessHandler.getRole(mUserList, getRoom().hostMicer), config.livesig));
    };

    /**
     * Undoes the token wrapping step by step: URL-decode as UTF-8, Base64-decode, transform with
     * QueryEnCode.base64_encode_xor, then Base64-decode again. Returns null only when the charset
     * is unsupported.
     */
    private String decodeToken(String token) {
        String ret = null;
        try {
            ret = URLDecoder.decode(token, "utf-8");
            ret = new String(Base64.decode(ret, Base64.DEFAULT));
            ret = QueryEnCode.base64_encode_xor(ret, "");
            ret = new String(Base64.decode(ret, Base64.DEFAULT));
        } catch (UnsupportedEncodingException e) {
            ret = null;
        }

        return ret;
    }

    /**
     * Picks the video preset by room size. For example, maxuser 6 with a video_6 preset uses that
     * preset's width, height and frame rate, while maxuser 5, or a missing preset, configures with
     * no dimensions at 15 fps. Any exception is swallowed, which leaves the engine with its
     * previous configuration.
     */
    protected void doConfigEngine(int cRole, AgoraInfo info) {
        try {
        VideoEncoderConfiguration.VideoDimensions videoDimens = null;
        if(getRoom().maxuser == 4 && info.video_4 != null)
            videoDimens = new VideoEncoderConfiguration.VideoDimensions(info.video_4.videoWidht, info.video_4.videoHeight);
        else if(getRoom().maxuser == 6 && info.video_6 != null)
            videoDimens = new VideoEncoderConfiguration.VideoDimensions(info.video_6.videoWidht, info.video_6.videoHeight);
        if(videoDimens != null){
            if(getRoom().maxuser == 4 && info.video_4 != null)
                worker().configEngine(cRole, videoDimens, info.video_4.framerate);
            else if(getRoom().maxuser == 6 && info.video_6 != null)
                worker().configEngine(cRole, videoDimens, info.video_6.framerate);
        } else {
            worker().configEngine(cRole, null, 15);
        }
        }catch (Exception e){
            // empty
        }
    }

    /**
     * Leaves whatever channel the engine config currently records, not necessarily the one from
     * mAgoraInfo.
     */
    protected void doLeaveChannel() {
        worker().leaveChannel(config().mChannel);
    }

    /**
     * Sends the socket heartbeat at once and then every room heartbeat seconds; a room heartbeat
     * of 10 gives 10000 ms, and a missing room or a non-positive value falls back to 5000 ms. The
     * task runs on the Timer's own thread, so sendSocketMessage is called off the main thread.
     */
    protected void startHeartBeat() {
        if (timer == null) {
            timer = new Timer();
            long heartbeat = getRoom() != null && getRoom().heartbeat > 0 ? (getRoom().heartbeat * 1000) : (5 * 1000);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    sendSocketMessage(new SimpleMessage(SimpleMessage.SimpleType.Message_HeartBeat, getRoom()));
                }
            }, 0, heartbeat);
        }
    }

    protected void stopHeartBeat() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Posts a CardEvent HB at once and then every interval seconds. The interval must be positive,
     * since Timer.schedule rejects a period of zero or less.
     */
    protected void startGameHB(int interval) {
        if(gameHbTimer == null){
            gameHbTimer = new Timer();
            gameHbTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new CardEvent(CardEvent.Type.HB));
                }
            }, 0, interval*1000);
        }
    }

    protected void stopGameHB() {
        if(gameHbTimer != null){
            gameHbTimer.cancel();
            gameHbTimer = null;
        }
    }

    /**
     * Returns null until a message controller has been injected.
     */
    public SocketRouter getSocketRouter() {
        if (messageController != null) {
            return messageController.getSocketRouter();
        } else {
            return null;
        }
    }

    public void setMessageController(LiveMessageController c) {
        this.messageController = c;
    }

    public void setGameMessageController(GameMessageController c) {
        this.gameMessageController = c;
    }

    /**
     * Public chat is not sent over the socket; it goes through an HTTP check request. On success
     * the user's own public message is added to the list, and the chat ack is processed with "0";
     * on failure the ack is processed with "1". Every other message, chat or not, goes straight to
     * the message controller when one is set.
     */
    public void sendSocketMessage(LiveMessage msg) {
        if (msg != null && msg instanceof ChatMessage) {
            final ChatMessage chatMessage = (ChatMessage)msg;
            if (chatMessage.mChatType == ChatMessage.ChatType.Chat_Public) {
                // Public message, need to check if it can be sended
                AcPublicMsgCheckObj publicObj = new AcPublicMsgCheckObj(getActivity());
                publicObj.sendPublicMsg(chatMessage.mToUid, chatMessage.mMessage, getRoom().rid,
                    new SimpleRequestListener() {
                        @Override
                        public void onRequestFinished(RequestObj obj) {
                            super.onRequestFinished(obj);
                            if (mRoomMessageAdapter != null && msg != null && msg instanceof ChatMessage) {
                                ChatMessage chat = (ChatMessage)msg;
                                if (chat.isMyPublic()) {
                                    mRoomMessageAdapter.addItem(msg, true);
                                    selectEnd();
                                }
                            }
                            commonProcessChatAckMessage(((ChatMessage)msg).mMessage, "0");
                        }

                        @Override
                        public void onRequestFailed(RequestObj obj) {
                            super.onRequestFailed(obj);
                            commonProcessChatAckMessage(((ChatMessage)msg).mMessage, "1");
                        }
                    });

            } else {
                if (messageController != null) {
                    messageController.sendMessage(msg, false);
                }
            }
        } else if (messageController != null) {
            messageController.sendMessage(msg, false);
        }
    }

    public void openFuncAudio(User user) {

    }

    protected abstract void setHostMic(User person, LiveObjectController.LiveObjectIndex index);

    protected abstract void onChangeHostMic();

    /**
     * up or down mic
     *
     * @param mMessage
     */
    public void upDownHostMic(final MicMessage mMessage) {

    }

    protected void showShareTip(Message msg) {
    }

    protected void showChatTip(Message msg) {
    }

    protected void showKnowMoreTip(Message msg) {
    }

    protected void showSendGiftTip(Message msg) {
    }

    /**
     * The seat checks below compare uids without regard to case, while isHostOrGuestMic compares
     * them exactly; all return false for a null room or uid.
     */
    public boolean isAdminUser(String uid, boolean isImonline, boolean isStatic) {
        return RoomUtils.isAdminUser(getRoom(), uid, isImonline, isStatic);
    }

    public boolean isHostMic(String uid) {
        return getRoom() != null && uid != null && getRoom().hostMicer != null &&
                !TextUtils.isEmpty(getRoom().hostMicer.mUid) &&
                getRoom().hostMicer.mUid.equalsIgnoreCase(uid);
    }

    public boolean isGuestMic(String uid) {
        return getRoom() != null && uid != null && getRoom().guestMicer != null &&
                !TextUtils.isEmpty(getRoom().guestMicer.mUid) &&
                getRoom().guestMicer.mUid.equalsIgnoreCase(uid);
    }

    public boolean isOwnerMicer (String uid) {
        return getRoom() != null && uid != null && getRoom().ownerMicer != null
                && !TextUtils.isEmpty(getRoom().ownerMicer.mUid)
                && getRoom().ownerMicer.mUid.equalsIgnoreCase(uid);
    }

    public boolean isHostOrGuestMic(String uid) {
        Room room = getRoom();
        if (room == null || uid == null) {
            return false;
        }

        User[] micers = {room.hostMicer, room.guestMicer};
        for (User micer : micers) {
            if (micer != null && !TextUtils.isEmpty(micer.mUid) && TextUtils.equals(micer.mUid, uid)) {
                return true;
            }
        }
        return false;
    }

    protected void selectEnd() {

    }

    /**
     * Handles opening a mic for this user, whether it arrives as an ack or a server message.
     */
    protected class OpenMicMessageProcess extends LiveMessageProcessV2<MicMessage> {

        @Override
        public void onAckMsg(MicMessage msg) {
            processOpenMic(msg);
        }

        @Override
        public void onServerMsg(MicMessage msg) {
            processOpenMic(msg);
        }

        private void processOpenMic(MicMessage msg) {
            // An admin-invited mic only answers with a Message_Media message carrying the
            // requested media; no dialog is shown.
            if (msg.mReason == MicMessage.SwitchMicReason.ADMIN_INVITE_MIC) {
                SimpleMessage message = new SimpleMessage(SimpleMessage.SimpleType.Message_Media, getRoom());
                message.mMedia = msg.mMedia;
                sendSocketMessage(message);
                return;
            }

            // Otherwise it brings the room activity to the front and closes this fragment's
            // overlays, then shows a CountDownDialog of type 1 for video or 2 for audio.
            // commitAllowingStateLoss lets this run even after the activity state has been saved.
            FragmentActivity activity = getActivity();
            if (activity != null && activity instanceof ILiveRoomActivity) {
                ((ILiveRoomActivity)activity).backToCurrentActivity();
            }
            LiveRoomBusinessHandler.closeFragment(BaseAgoraRoomFragment.this);

            boolean videoOpen = LiveRoomBusinessHandler.isVideoMic(msg);
            CountDownDialog countDownDialog = CountDownDialog.newInstance(videoOpen ? 1 : 2, msg.mMicId);
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.add(countDownDialog, CountDownDialog.TAG);
            ft.addToBackStack(CountDownDialog.TAG);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Song control messages refresh the song list through SongEvent 3 and are shown in the chat;
     * the sender gets a success toast on its ack.
     */
    protected class ControlMicProcess extends LiveMessageProcessV2<LiveMessage> {

        @Override
        public void onCommonProcess(LiveMessage message) {
            EventBus.getDefault().post(new SongEvent(3));
            mRoomMessageAdapter.addItem(message, true);
        }

        @Override
        public void onAckMsg(LiveMessage msg) {
            Toaster.showShort(getActivity(), getResources().getString(R.string.succeed));
        }
    }

    /**
     * Only an invite addressed to the current user opens the mic flow; invites for others are
     * simply shown in the message list.
     */
    protected class XInviteMicProcess extends LiveMessageProcessV2<MicMessage> {
        @Override
        public void onServerMsg(MicMessage msg) {
            if (msg.to != null && msg.to.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid)) {
                FragmentActivity activity = getActivity();
                if (activity != null && activity instanceof ILiveRoomActivity) {
                    ((ILiveRoomActivity)activity).backToCurrentActivity();
                }
                LiveRoomBusinessHandler.closeFragment(BaseAgoraRoomFragment.this);

                // In the mode where LiveRoomManager reports isZhuYe, the invite is refused
                // automatically through MicEvent 6 with Refuse.
                if (LiveRoomManager.get().isZhuYe()) {
                    EventBus.getDefault().post(new MicEvent(6, msg.from, BaseMessage.ACKType.Refuse, false));
                } else {
                    // Non-owners stop when the phone validation check returns true and otherwise
                    // see the dialog; the owner micer sees it only after the face-auth check runs
                    // its callback.
                    if (!isOwnerMicer(Session.getCurrentAccount().uid)) {
                        if (AuthCheck.checkPhoneValidate(getActivity(), getLiveConfig())) {
                            return;
                        }

                        showMicDialog(msg);
                    } else {
                        AuthCheck.checkFaceAuth(getActivity(), UserIdentify.FROM_UP_MIC, new Runnable() {
                            @Override
                            public void run() {
                                showMicDialog(msg);
                            }
                        });


                    }
                }
            } else {
                mRoomMessageAdapter.addItem(msg, true);
            }
        }

        @Override
        public void onAckMsg(MicMessage msg) {
            Toaster.showShortToast(getResources().getString(R.string.invite_success));
        }

        /**
         * While the room is minimised to its floating window, the prompt opens as UpMicTipActivity
         * on the holder activity, and is dropped when no holder exists.
         */
        private void showMicDialog(MicMessage msg) {
            if (RoomFloatManager.isMiniStatus()) {
                Activity activity = RoomFloatManager.getCurHolderA();
                if (activity == null) {
                    return;
                }
                UpMicTipActivity.launchForAgora(activity, msg.from, msg.from.getFace(User.FACE_SIZE.SIM));
                return;
            }

            CountDownDialog countDownDialog = CountDownDialog.newInstance(
                    LiveRoomBusinessHandler.isVideoMic(msg) ? 1 : 2,
                    msg.from, true);
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.add(countDownDialog, CountDownDialog.TAG);
            ft.addToBackStack(CountDownDialog.TAG);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Refreshes the admin lists, join mode and VIP list from the modified room; the message is
     * ignored when either room is missing.
     */
    protected class RoomModMessageProcess extends LiveMessageProcessV2<SimpleMessage> {

        @Override
        public void onCommonProcess(SimpleMessage message) {
            if (message.retRoom != null && getRoom() != null) {
                getRoom().mViceAdmins = message.retRoom.mViceAdmins;
                getRoom().mSuperAdmins = message.retRoom.mSuperAdmins;
                getRoom().joinmode = message.retRoom.joinmode;
                getRoom().mVips = message.retRoom.mVips;
            }
        }
    }

    /**
     * Only the common path shows the close-mic message; the server and ack callbacks are left
     * empty.
     */
    protected class CloseMicMessageProcess extends LiveMessageProcessV2<LiveMessage> {
        @Override
        public void onServerMsg(LiveMessage msg) {

        }

        @Override
        public void onAckMsg(LiveMessage msg) {

        }

        @Override
        public void onCommonProcess(LiveMessage message) {
            mRoomMessageAdapter.addItem(message, true);
        }
    }

    /**
     * On the ack, updates the mic count. If the current user is the owner micer, it also marks the
     * owner off mic and refreshes owner audio.
     */
    protected class CancelMicMessageProcess extends LiveMessageProcessV2<LiveMessage> {

        @Override
        public void onAckMsg(LiveMessage msg) {
            micMessageNotify(msg);

            Room room = getRoom();
            String uid = Session.getCurrentAccount().uid;
            boolean isMe = TextUtils.equals(uid, msg.mUid);
            boolean isOwnerMic = (room.ownerMicer != null && TextUtils.equals(room.ownerMicer.mUid, uid));
            ULog.d("", "" + isOwnerMic);

            // 自己下麦再刷新
            if (isOwnerMic) {
                room.ownerMicer.isOnHostMic = false;
                openFuncAudio(room.ownerMicer);
            }
        }

        @Override
        public void onBroadcastMsg(LiveMessage msg) {
            // Broadcast cancels post MicEvent 2 with the cancelled user's uid; the message is cast
            // to MicMessage, so it must carry mUser.
            EventBus.getDefault().post(new MicEvent(2, ((MicMessage)msg).mUser.mUid));
        }

        @Override
        public void onCommonProcess(LiveMessage msg) {
            micMessageNotify(msg);
            MicMessage message = (MicMessage)msg;
            // Only queue cancellations by the user or an admin are shown in the chat; other cancel
            // reasons only update the mic count.
            switch (message.mReason) {
                case USER_CANCEL_MIC_QUEUE:
                case ADMIN_CANCEL_MIC_QUEUE:
                    mRoomMessageAdapter.addItem(msg, true);
                    break;
            }
        }
    }

    /**
     * Copies the mic count onto the room; a micNum of "-1" leaves micnt unchanged, and messages
     * that are not MicMessage are ignored.
     */
    protected void micMessageNotify(LiveMessage msg) {
        if (msg instanceof MicMessage) {
            MicMessage message = (MicMessage)msg;
            if (!"-1".equalsIgnoreCase(message.micNum)) {
                getRoom().micnt = message.micNum;
            }
        }
    }

    /**
     * Refreshes the room's gift list. Every result is written to the cache on a worker thread and
     * resets the gift hash. Sound downloads start only for fresh network results, and only for
     * gifts whose sound file is not cached yet.
     */
    public void initGiftList() {
        if (getRoom() == null) {
            return;
        }
        GiftList giftList = new GiftList(GiftList.GiftListType.GiftListGroup, getRoom().rid);
        giftList.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj obj) {
                if (KShareApplication.getInstance() != null && obj != null && obj instanceof GiftList) {
                    GiftList result = (GiftList)obj;
                    ThreadHelper.INST.execute(() -> GiftUtils.saveGiftListToCache(result));
                    GiftUtils.resetHash();
                    if (!obj.isCache()) {
                        if (result.mGiftList == null) {
                            return;
                        }
                        // download the gift sounds that are not cached yet
                        for (Gift gift : result.mGiftList) {
                            if (gift != null && !TextUtils.isEmpty(gift.mSoundPath)
                                    && TextUtils.isEmpty(KShareUtil.getCacheFilePath(gift.mSoundPath,
                                    CommonUtil.getMessageDir()))) {
                                KShareUtil.runAsyncTask(gift.mSoundPath, null, CommonUtil.getMessageDir());
                            }
                        }
                    }
                }
            }
        });
        giftList.refresh();
    }

    /**
     * Uses the first entry of the shared HanHua gift list; nothing happens when that list is empty
     * or null.
     */
    protected void doHanHua(String msg) {
        if (LiveRoomShareObject.getInstance().mHanHua != null && LiveRoomShareObject.getInstance().mHanHua.size() > 0) {
            sendGiftMessage(LiveRoomShareObject.getInstance().mHanHua.get(0), msg);
        }
    }

    /**
     * Text that is empty or only whitespace shows an empty-message toast. Otherwise it stores the
     * gift and text and asks for confirmation under SEND_MESSAGE_HANHUA. A null gift, null text or
     * missing room is ignored silently.
     */
    protected void sendGiftMessage(Gift gift, String msg) {
        if (gift != null && msg != null && getRoom() != null) {
            if (!TextUtils.isEmpty(msg) && !TextUtils.isEmpty(msg.trim())) {
                this.mGiftHanHua = gift;
                this.hanHuaMsg = msg;
                MyDialogFragment.createBuilder(getActivity(), getChildFragmentManager())
                        .setMessage(R.string.room_send_message_hanhua).setNegativeButtonText(R.string.cancel)
                        .setRequestCode(SEND_MESSAGE_HANHUA).setPositiveButtonText(R.string.ok).show();
                return;
            }
            KShareUtil.showToast(KShareApplication.getInstance(), R.string.empty_sms);
        }
    }

    /**
     * Shows the on-mic action sheet: item 0 posts MicEvent 7 to leave the mic, and item 1, listed
     * only for video mics, posts FaceMirrorEvent 2 for beauty settings.
     */
    protected void micLink(boolean isVideoMic, User user) {
        ArrayList<DialogManager.ItemInfo> items = new ArrayList<DialogManager.ItemInfo>() {
            {
                add(new DialogManager.ItemInfo(0, getResources().getString(R.string.room_down_mic), 0));
                if (isVideoMic) {
                    add(new DialogManager.ItemInfo(1, getResources().getString(R.string.beauty_setting), 0));
                }
                add(null);
                add(new DialogManager.ItemInfo(3, getResources().getString(R.string.cancel), 0));
            }
        };
        DialogManager.showSelectGroupDialog(getContext(), items, 1, new DialogManager.OnClickListener() {
            @Override
            public void onItemClick(int id, String text, DialogManager.ItemInfo info) {
                if (id == 0) {
                    EventBus.getDefault().post(new MicEvent(7));
                } else if (id == 1) {
                    EventBus.getDefault().post(new FaceMirrorEvent(2));
                } else if (id == 2) {
                    // Switching media records the new mic type in preferences (2 when leaving
                    // video, 1 when leaving audio) and posts the matching SwitchMediaEvent for the
                    // user.
                    if (isVideoMic) {
                        SharedPreferencesUtil.setSimpleValue(KShareApplication.getInstance(),
                                "multi_room_mic_type", 2);
                        EventBus.getDefault().post(new SwitchMediaEvent(1, user, 0));
                    } else {
                        SharedPreferencesUtil.setSimpleValue(KShareApplication.getInstance(),
                                "multi_room_mic_type", 1);
                        EventBus.getDefault().post(new SwitchMediaEvent(2, user, 0));
                    }
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * For a request-mic ack, error "0" with a positive queue count refreshes the request list with
     * the video flag; with no queue count it calls the XReqMicMessageProcessAck hook. Any other
     * error code posts a refresh of type 1.
     */
    protected class XReqMicMessageProcess extends LiveMessageProcessV2<MicMessage> {
        @Override
        public void onAckMsg(MicMessage msg) {
            if (msg.error.equals("0")) {
                if(msg.mqc > 0){
                    boolean isvideo = msg.mMedia.equals("video");
                    EventBus.getDefault().post(new MicRequestListRefreshEvent(2, isvideo, 0, false));
                } else
                    XReqMicMessageProcessAck();
            } else {
                EventBus.getDefault().post(new MicRequestListRefreshEvent(1, false, 0, false));
            }
        }

        @Override
        public void onBroadcastMsg(MicMessage msg) {
            if(mRoomMessageAdapter != null)
                mRoomMessageAdapter.addItem(msg, true);
            EventBus.getDefault().post(new MicEvent(11));
            // Admins get a red dot with the queue count only when someone other than themselves
            // requested the mic.
            if(mAgoraInfo != null && isAdminUser(mAgoraInfo.uid, false, false) && !msg.mUser.mUid.equals(mAgoraInfo.uid))
                showAdminRedDot(msg.mqc);
        }
    }

    protected void XReqMicMessageProcessAck() {

    }

    protected class STalkMessageProcess extends LiveMessageProcessV2<ChatMessage> {

        @Override
        public void onCommonProcess(ChatMessage message) {
            onSTalkMessageCommonProcess(message);
        }
    }

    protected void onSTalkMessageCommonProcess(ChatMessage msg) {
    }

    protected class HostMicGiftProcess extends LiveMessageProcessV2<LiveMessage> {
        @Override
        public void onCommonProcess(LiveMessage message) {
            mRoomMessageAdapter.addItem(message, true);
        }
    }

    public void showRoomInfo(Room room) {
    }

    public void showShareRoom() {
    }

    /**
     * Handles a user leaving: fills the shared room if it is still empty, copies the base info,
     * and shows the leave message only when the room owner left. If the leaver is the host micer,
     * their seat view is refreshed with the message's user.
     */
    protected class LeaveMessageProcess extends LiveMessageProcessV2<SimpleMessage> {
        @Override
        public void onCommonProcess(SimpleMessage message) {
            // update room info
            if (LiveRoomShareObject.getInstance().mRoom == null) {
                if (message.retRoom != null)
                    LiveRoomShareObject.getInstance().setRoom(message.retRoom);
            }

            getRoom().copyBaseInfo(message.retRoom);

            showRoomInfo(getRoom());
            if (LiveRoomShareObject.getInstance().isRoomOwn(message.mUser.mUid)) {
                mRoomMessageAdapter.addItem(message, true);
            }

            if ((message.mUser != null) && (message.mUser.mUid != null)
                    && (getRoom().hostMicer != null) && message.mUser.mUid.equals(getRoom().hostMicer.mUid)) {
                setHostMic(message.mUser, LiveObjectController.LiveObjectIndex.HostMic);
            }
        }
    }

    /**
     * The ack toasts success; the broadcast updates the mic count, shows the message and posts
     * MicEvent 11 to refresh mic views.
     */
    protected class AdjustMicMessageProcess extends LiveMessageProcessV2<LiveMessage> {

        @Override
        public void onAckMsg(LiveMessage message) {
            Toaster.showLongAtCenter(getActivity(), getResources().getString(R.string.adjust_mic_success));
        }

        @Override
        public void onBroadcastMsg(LiveMessage message) {
            micMessageNotify(message);
            mRoomMessageAdapter.addItem(message, true);
            EventBus.getDefault().post(new MicEvent(11));
        }
    }

    /**
     * Only the server message acts, posting MicEvent 11; the ack and broadcast are deliberately
     * empty.
     */
    protected class ConfirmMicMessageProcess extends LiveMessageProcessV2<LiveMessage> {

        @Override
        public void onServerMsg(LiveMessage message) {
            EventBus.getDefault().post(new MicEvent(11));
        }

        @Override
        public void onAckMsg(LiveMessage msg) {

        }

        @Override
        public void onBroadcastMsg(LiveMessage msg) {

        }
    }

    protected class XConfirmMicProcess extends LiveMessageProcessV2<LiveMessage> {

        @Override
        public void onServerMsg(LiveMessage message) {
            mRoomMessageAdapter.addItem(message, true);
        }

        @Override
        public void onAckMsg(LiveMessage msg) {

        }
    }

    /**
     * Applies a seat change for the host, guest or owner mic from either an ack or a server
     * message.
     */
    protected class ChangeHostMicProcess extends LiveMessageProcessV2<MicMessage> {

        @Override
        public void onAckMsg(MicMessage msg) {
            processOpenMic(msg);
        }

        @Override
        public void onServerMsg(MicMessage msg) {
            processOpenMic(msg);
        }

        public void processOpenMic(MicMessage msg) {
            Room room = getRoom();
            if (msg == null || room == null) {
                return;
            }

            // The message key picks the seat; any other key returns without effect.
            MessageKey key = msg.getKey();
            boolean isHost = (key == MessageKey.Message_Change_HostMic);
            boolean isGuestMic = (key == MessageKey.Message_Change_GuestMic);
            boolean isOwnerMic = (key == MessageKey.Message_Change_OwnerMic);

            LiveObjectController.LiveObjectIndex index = isHost ? LiveObjectController.LiveObjectIndex.HostMic :
                    (isGuestMic ? LiveObjectController.LiveObjectIndex.GuestMic :
                            (isOwnerMic ? LiveObjectController.LiveObjectIndex.OwnerMic : null));
            if (index == null) {
                return;
            }

            if (msg.mUpUser != null) {
                ULog.d("", msg.getKey().name() + ": " + index.name() + "" + msg.mUpUser.mNickname);
                // Moving to the host seat clears a VIP mic entry if the user was the guest micer.
                // If the user held the owner mic, the owner seat is marked off mic, and the
                // current user also sends CloseOwnerMic so their owner stream stops.
                if (isHost) {
                    if (room.guestMicer != null
                            && TextUtils.equals(room.guestMicer.mUid, msg.mUpUser.mUid)) {
                        UserRelationship relationship = new UserRelationship();
                        relationship.delVIPMic(null, msg.mUpUser.mUid, room.rid);
                    }
                    if (room.ownerMicer != null && room.ownerMicer.isOnHostMic
                            && TextUtils.equals(room.ownerMicer.mUid, msg.mUpUser.mUid)
                    ) {
                        // 房主下麦
                        room.ownerMicer.isOnHostMic = false;
                        setHostMic(room.ownerMicer, LiveObjectController.LiveObjectIndex.OwnerMic);

                        // 如果是当前用户下麦，need to close mic
                        boolean isMe = TextUtils.equals(room.ownerMicer.mUid, Session.getCurrentAccount().uid);
                        if (isMe) {
                            sendSocketMessage(new MicMessage(MicMessage.MicType.CloseOwnerMic, getRoom()));
                        }
                    }

                } else if (isGuestMic) {
                    if (room.hostMicer != null && TextUtils.equals(room.hostMicer.mUid, msg.mUpUser.mUid)) {
                        UserRelationship relationship = new UserRelationship();
                        relationship.delHostMic(msg.mUpUser.mUid, room.rid);
                    }

                    if (room.ownerMicer != null && room.ownerMicer.isOnHostMic
                            && TextUtils.equals(room.ownerMicer.mUid, msg.mUpUser.mUid)) {
                        room.ownerMicer.isOnHostMic = false;
                        setHostMic(room.ownerMicer, LiveObjectController.LiveObjectIndex.OwnerMic);

                        // 如果是当前用户下麦，need to close mic
                        boolean isMe = TextUtils.equals(room.ownerMicer.mUid, Session.getCurrentAccount().uid);
                        if (isMe) {
                            sendSocketMessage(new MicMessage(MicMessage.MicType.CloseOwnerMic, getRoom()));
                        }
                    }
                }

                // When the new holder is the local user, permissions are requested first through
                // RoomPermissionEvent code 202; other users go straight to upDownHostMic. A
                // message with only a down user also goes through upDownHostMic.
                if (mAgoraInfo != null && mAgoraInfo.uid.equals(msg.mUpUser.mUid)) {
                    EventBus.getDefault().post(
                            new RoomPermissionEvent(
                                    1,
                                    msg,
                                    202));
                } else {
                    upDownHostMic(msg);
                }
            } else if (msg.mDownUser != null) {
                ULog.d("", index.name() + " changehostmic, down " + msg.mDownUser.mNickname);
                upDownHostMic(msg);
            }

            // The gift dialog's mic list is refreshed after every handled seat change, and host
            // changes also run onChangeHostMic.
            refreshGiftDialogMicUsers();

            if (isHost) {
                onChangeHostMic();
            }
        }
    }

    public void simulateJoinMessageLogic(SimpleMessage msg) {}

    protected class XCancelSongProcess extends LiveMessageProcessV2<MicMessage> {

        @Override
        public void onBroadcastMsg(MicMessage message) {
            onXCancelSongBroadCastcMsg(message);
        }
    }

    /**
     * Runs the subclass hook, clears singing_uid if the cancelled user was singing, shows the
     * message only when it has text, and posts SongEvent 3 to refresh songs.
     */
    protected void onXCancelSongBroadCastcMsg(MicMessage msg) {
        onXCancelSongProcessBroadcastMsg(msg);
        endSong(msg.mUid);
        // cancel song success, put this message to local

        if (!TextUtils.isEmpty(msg.mMsg)) {
            mRoomMessageAdapter.addItem(msg, true);
        }

        EventBus.getDefault().post(new SongEvent(3));
    }

    protected void onXCancelSongProcessBroadcastMsg(MicMessage msg) {

    }

    protected void endSong(String uid) {
        // TextUtils.equals treats two nulls as equal, so a null uid also "clears" an already null
        // singing_uid.
        if (TextUtils.equals(uid, singing_uid)) {
            singing_uid = null;
        }
    }

    /**
     * Stores the song's mic id, brings the room to the front and shows a type 3 CountDownDialog
     * with the song, accompaniment and mic id.
     */
    protected class OpenSongProcess extends LiveMessageProcessV2<MicMessage> {

        @Override
        public void onServerMsg(MicMessage msg) {
            songMicId = msg.mMicId;
            FragmentActivity activity = getActivity();
            if (activity != null && activity instanceof ILiveRoomActivity) {
                ((ILiveRoomActivity)activity).backToCurrentActivity();
            }
            LiveRoomBusinessHandler.closeFragment(BaseAgoraRoomFragment.this);
            CountDownDialog countDownDialog = CountDownDialog.newInstance(3, msg.mSongId, msg.mBanzou, msg.mMicId);
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.add(countDownDialog, CountDownDialog.TAG);
            ft.addToBackStack(CountDownDialog.TAG);
            ft.commitAllowingStateLoss();
        }
    }

    protected class SongBeginProcess extends LiveMessageProcessV2<MicMessage> {

        @Override
        public void onServerMsg(MicMessage msg) {
            mBanZou = msg.mBanzou;
        }
    }

    protected class XAdjustSongProcess extends LiveMessageProcessV2<LiveMessage> {

        @Override
        public void onBroadcastMsg(LiveMessage message) {
            mRoomMessageAdapter.addItem(message, true);
            EventBus.getDefault().post(new SongEvent(3));
        }
    }

    /**
     * Messages from the current user are skipped on the common path, because their ack adds them
     * instead. An ack for the user's own public chat is skipped too, since sendSocketMessage
     * already added it after the public check.
     */
    protected class TalkMessageProcess extends LiveMessageProcessV2<LiveMessage> {

        @Override
        public void onCommonProcess(LiveMessage message) {
            if (!TextUtils.isEmpty(message.mUid) && message.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid))
                return;
            if (mRoomMessageAdapter != null) {
                mRoomMessageAdapter.addItem(message, true);
            }
        }

        @Override
        public void onAckMsg(LiveMessage msg) {
            boolean isPublicMsg = (msg != null && msg instanceof ChatMessage && ((ChatMessage)msg).isMyPublic());
            if ((mRoomMessageAdapter != null) && !isPublicMsg) {
                mRoomMessageAdapter.addItem(msg, true);
            }
        }
    }

    protected class NotifyMessageProcess extends LiveMessageProcessV2<NotifyMessage> {

        /**
         * Copies the online user count from the notification and redraws the room info; it does
         * nothing while either room is missing.
         */
        @Override
        public void onCommonProcess(NotifyMessage message) {
            if (message.room != null && getRoom() != null) {
                Log.e("", "room.onlineusers==" + message.room.onlineusers+""+getRoom().rid);
                getRoom().onlineusers = message.room.onlineusers;
                showRoomInfo(getRoom());
            }
        }
    }

    /**
     * Builds a report message from the given action, media, ids, reason and duration; it is
     * dropped when no controller is set.
     */
    protected void reportMessage(String action, String media, String mid, String reason, float dur) {
        ReportMessage message = new ReportMessage(getRoom());
        message.action = action;
        message.media = media;
        message.mid = mid;
        message.reason = reason;
        message.dur = dur;
        if(messageController != null)
            messageController.sendMessage(message, false);
    }

    /**
     * Records the start time of broadcasting and logs it to the server log when the RTC uid is
     * known.
     */
    protected void beBroadcaster() {
        mBeBroadcasterTime = System.currentTimeMillis();
        if (mAgoraInfo != null) {
            ServerLog.info(getBeBroadcasterMessage(mBeBroadcasterTime, mAgoraInfo.uid));
        }
    }

    /**
     * Formats a log line as the report time, "]", the uid and a localized text; the closing
     * bracket follows the formatted time directly.
     */
    protected String getBeBroadcasterMessage(long begin, String uid) {
        StringBuilder sb = new StringBuilder("");
        sb.append(DateUtil.formatReportLogTime(begin)).append("]");
        sb.append(" ");
        sb.append("uid:").append(uid);
        sb.append(" ");
        sb.append(getResources().getString(R.string.be_broadcaster));
        return sb.toString();
    }

    protected String getBeAudienceMessage(long end, float dur, String uid) {
        StringBuilder sb = new StringBuilder("");
        sb.append(DateUtil.formatReportLogTime(end)).append("]");
        sb.append(" ");
        sb.append("uid:").append(uid);
        sb.append(" ");
        sb.append(getResources().getString(R.string.be_audience, String.valueOf(dur)));
        return sb.toString();
    }

    /**
     * Logs the broadcast duration in seconds from mBeBroadcasterTime; 90500 ms gives 90.5. It
     * needs the fragment attached, since the message uses resources.
     */
    protected void beAudience() {
        if (isAdded()) {
            long begin = System.currentTimeMillis();
            float dur = (begin - mBeBroadcasterTime) / 1000f;
            if (mAgoraInfo != null) {
                ServerLog.info(getBeAudienceMessage(begin, dur, mAgoraInfo.uid));
            }
        }
    }

    /**
     * Ticks once a second on the main thread and logs the role's cost line each time the counter
     * reaches the room's interval. For an interval of 60, a line is logged every 60 seconds and
     * the counter returns to 0. An interval of zero or less disables the timer, and mRoomProperty
     * must be set before this is called.
     */
    protected void startStatisticsTimer() {
        if (mRoomProperty.agora_cost_statistics_interval <= 0)
            return;

        mStatisticsTime = 0;
        // Any earlier subscription is disposed before a new one starts, so only one counter ever
        // runs.
        stopStatisticsTimer();

        mStatisticsDisposable = Observable.interval(1, 1, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(aLong -> {
                mStatisticsTime++;
                if (mRoomProperty.agora_cost_statistics_interval == mStatisticsTime) {
                    if (mClientRole == 1) {
                        String info = generateBroadcasterInfo();
                        if (info != null) {
                            ServerLog.info(info);
                        }
                    } else if (mClientRole == 2) {
                        String info = generateAudienceInfo();
                        if (info != null) {
                            ServerLog.info(info);
                        }
                    }
                    mStatisticsTime = 0;
                }
            });
    }

    protected void stopStatisticsTimer() {
        if (mStatisticsDisposable != null && !mStatisticsDisposable.isDisposed()) {
            mStatisticsDisposable.dispose();
            mStatisticsDisposable = null;
        }
    }

    /**
     * Flushes a partial audience period when any seconds have been counted, then restarts the
     * timer from zero; statisticBroadcaster does the same for the broadcaster role.
     */
    protected void statisticAudience() {
        stopStatisticsTimer();
        if (mStatisticsTime > 0) {
            String info = generateAudienceInfo();
            if (info != null) {
                ServerLog.info(info);
            }
        }
        startStatisticsTimer();
    }

    protected void statisticBroadcaster() {
        stopStatisticsTimer();
        if (mStatisticsTime > 0) {
            String info = generateBroadcasterInfo();
            if (info != null) {
                ServerLog.info(info);
            }
        }
        startStatisticsTimer();
    }

    /**
     * Builds the broadcaster cost line as JSON with log type, room id, uid, role and elapsed
     * seconds; it returns null only if JSON building throws.
     */
    protected String generateBroadcasterInfo() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("log_type", "agora_cost");
            if (getRoom() != null) {
                obj.put("", getRoom().rid);
            }
            if (mAgoraInfo != null) {
                obj.put("uid", mAgoraInfo.uid);
            }
            obj.put("user_role", "broadcaster");
            if (mStatisticsTime > 0) {
                obj.put("", String.valueOf(mStatisticsTime));
            }
            return obj.toString();
        } catch (JSONException e) {
        }
        return null;
    }

    /**
     * Starts the mic voice statistics only for the current user. Guest and host micers report
     * position 1. An owner micer outside the seat list reports as room_owner at position 1, and
     * otherwise as normal at seat index plus one, so seat 2 becomes 3.
     */
    protected void statisticMicLog(User user) {
        if (isMe(user)) {
            String roleType;
            int positionValue;

            if (isGuestMic(user.mUid)) {
                roleType = "guest";
                positionValue = 1;
            } else if (isHostMic(user.mUid)) {
                roleType = "host";
                positionValue = 1;
            } else if (isOwnerMicer(user.mUid)) {
                int pos = findPostionByUid(user.mUid);
                if (pos == -1) {
                    roleType = "room_owner";
                    positionValue = 1;
                } else {
                    roleType = "normal";
                    positionValue = 1 + pos;
                }
            } else {
                // An ordinary user missing from the seat list gets position 0, because the lookup
                // returns -1.
                int pos = findPostionByUid(user.mUid);
                roleType = "normal";
                positionValue = 1 + pos;
            }

            statisticsLog.startStatistic(getRoom().rid, Session.getCurrentAccount().uid,
                                         roleType, getRoom().getRoomClass(), positionValue);
        }
    }

    protected void stopStatisticMicLog() {
        statisticsLog.stopStatistic();
    }

    /**
     * Compares uids without regard to case; a null user is never "me".
     */
    protected boolean isMe(User user) {
        return (user != null && user.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid));
    }

    public int findPostionByUid(String uid) {
        return LiveRoomBusinessHandler.findPositionByUid(mUserList, uid);
    }

    /**
     * Returns null when no remote broadcaster is being received, so no audience line is logged.
     * Otherwise it adds the pull count and the list of received uids.
     */
    protected String generateAudienceInfo() {
        if (mActualBroadcasters.size() == 0)
            return null;

        try {
            JSONObject obj = new JSONObject();
            obj.put("log_type", "agora_cost");
            if (getRoom() != null) {
                obj.put("", getRoom().rid);
            }
            if (mAgoraInfo != null) {
                obj.put("uid", mAgoraInfo.uid);
            }
            obj.put("user_role", "audience");
            if (mStatisticsTime > 0) {
                obj.put("", String.valueOf(mStatisticsTime));
            }
            obj.put("pull_count", mActualBroadcasters.size());
            JSONArray countArray = new JSONArray();
            for (Integer uid : mActualBroadcasters) {
                countArray.put(uid);
            }
            obj.put("pull_arr", countArray);
            return obj.toString();
        } catch (JSONException e) {
        }
        return null;
    }

    /**
     * Stops the timer and logs the remaining partial period for the current role without
     * restarting, unlike the statisticAudience and statisticBroadcaster pair.
     */
    protected void stopStatistic() {
        if (mClientRole == 1) {
            stopStatisticsTimer();
            if (mStatisticsTime > 0) {
                String info = generateBroadcasterInfo();
                if (info != null) {
                    ServerLog.info(info);
                }
            }
        } else if (mClientRole == 2) {
            stopStatisticsTimer();
            if (mStatisticsTime > 0) {
                String info = generateAudienceInfo();
                if (info != null) {
                    ServerLog.info(info);
                }
            }
        }
    }

    /**
     * Unmutes all remote audio streams; failures from the worker are ignored, and allMute has
     * already been updated by then.
     */
    public void resumeAudio() {
        try {
            allMute = false;
            worker().muteAllRemoteAudioStreams(false);
        } catch (Exception e) {
            // empty
        }
    }

    public void pauseAudio() {
        try {
            allMute = true;
            worker().muteAllRemoteAudioStreams(true);
        } catch (Exception e) {
            // empty
        }
    }

    /**
     * Adds a uid only if it is not already in the list, so repeated join callbacks do not inflate
     * the pull count.
     */
    protected void addToOnlineUsers(int uid) {
        if (mActualBroadcasters.size() > 0) {
            for (Integer id : mActualBroadcasters) {
                if (id.intValue() == uid)
                    return;
            }
        }
        mActualBroadcasters.add(uid);
    }

    /**
     * Removes every matching entry through the iterator, which avoids a
     * ConcurrentModificationException during the loop.
     */
    protected void removeFromOnlineUsers(int uid) {
        if (mActualBroadcasters.size() > 0) {
            for (Iterator<Integer> it = mActualBroadcasters.iterator(); it.hasNext(); ) {
                if (it.next().intValue() == uid)
                    it.remove();
            }
        }
    }

    protected boolean isBroadcaster(int cRole) {
        return cRole == 1;
    }
}
