/*
 * Process-wide singleton that drives one live room session at a time. enterRoom creates a Room and
 * a LiveConfig and fetches room info. When room info succeeds, the live config is requested, and
 * when that succeeds the room socket is opened from an AsyncTask. Each stage is reported to the
 * registered ILiveRoomUIListener set, and the room and config are also published to
 * LiveRoomShareObject; exitRoom undoes all of this, including the chat listener and the EventBus
 * registration. A separate game controller connects to a card game server on request and counts
 * game socket errors toward a retry limit for Multi rooms.
 */
package cn.gallavia.blackbeauty.main.jingxun2_room;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.gallavia.blackbeauty.main.jingxuan2.JX2RoomFragment;
import cn.gallavia.blackbeauty.main.jingxuan2.JingXuan2Fragment;
import cn.gallavia.blackbeauty.main.ui.MainHostActivity;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.event.LoginSucEvent;
import cn.symetix.gallavia.room.SocketRouter;
import cn.symetix.gallavia.room.card.api.CardApi;
import cn.symetix.gallavia.room.card.event.CardEvent;
import cn.symetix.gallavia.room.event.GameSocketMessageErrorEvent;
import cn.symetix.gallavia.room.event.RoomChangeEvent;
import cn.symetix.gallavia.room.message.LiveMessage;
import cn.symetix.gallavia.room.message.MessageKey;
import cn.symetix.gallavia.room.message.SimpleMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.messagecontroller.GameMessageController;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageController;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;
import cn.symetix.gallavia.room.test.IHasRoom;
import cn.symetix.gallavia.room.test.LiveRoomActivity;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.test.room_hechang.RoomHCInfo;
import cn.symetix.gallavia.room.test.roomlist.LiveRoomListActivity;
import cn.symetix.gallavia.utils.AuthCheck;
import cn.symetix.gallavia.utils.sp.ISp;
import cn.symetix.gallavia.utils.sp.TempSp;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.requestobjs.Club;
import com.garretra.kshare.requestobjs.LiveConfig;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.TxImManager;
import com.garretra.kshare.requestobjs.UserRelationship;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.interfaces.C2CChatEventListener;

import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.dortevel.fastapi.API;

public class LiveRoomManager implements IHasRoom {
    public static final String TAG = LiveRoomManager.class.getSimpleName();

    public static class JX2ZhiboModeEvt {}

    /**
     * Created on first call; the constructor registers a broadcast receiver with the application,
     * so once made the instance handles login and logout broadcasts for the life of the process.
     */
    private static LiveRoomManager sInst;

    public static LiveRoomManager get() {
        if (sInst == null) {
            sInst = new LiveRoomManager();
        }
        return sInst;
    }

    /**
     * Non-null from the moment an enter job runs until exitRoom. isInRoom and every asynchronous
     * callback test it, or its rid, to detect that the session was left or switched. It is
     * replaced by the Room object returned with room info.
     */
    private Room mRoom;
    /**
     * Created together with mRoom, but its request starts only after room info succeeds; the
     * config listener then reassigns it to the finished request object.
     */
    public LiveConfig mConfig;

    /**
     * A set, so a listener is held at most once; exitRoom clears it.
     */
    private final Set<ILiveRoomUIListener> ui_listeners = new HashSet<>();
    public void addUIListener(ILiveRoomUIListener listener) {
        if (listener == null || ui_listeners.contains(listener)) {
            return ;
        }
        this.ui_listeners.add(listener);
    }

    public void removeUIListener(ILiveRoomUIListener listener) {
        if (listener == null) {
            return ;
        }
        this.ui_listeners.remove(listener);
    }

    public LiveMessageController getLiveMessageController() {
        return mMessageController;
    }

    public GameMessageController getGameMessageController() {
        return mGameMessageController;
    }

    /**
     * Must be called while in a room, because mRoom.rid is read. Kicking yourself is ignored; uids
     * are compared case-insensitively. On finish, errno -1000 shows the success text and any other
     * errno shows its mapped error string as a centered toast; on failure the error text is shown
     * unless errno is -1000.
     */
    public void kickOut(User user, long duration) {
        if (user == null) return;
        if (user.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid)) return;

        UserRelationship kickout = new UserRelationship();
        kickout.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj request) {
                KShareApplication app = KShareApplication.getInstance();
                if(request.getErrno() == -1000) {
                    Toaster.showLongAtCenter(app, app.getResources().getString(R.string.kick_out_success));
                }
                else {
                    Toaster.showLongAtCenter(app, ContextError.getErrorString(request.getErrno()));
                }
            }

            @Override
            public void onRequestFailed(RequestObj request) {
                if(request.getErrno() != -1000) {
                    KShareApplication app = KShareApplication.getInstance();
                    Toaster.showLongAtCenter(app, ContextError.getErrorString(request.getErrno()));
                }
            }
        });
        kickout.kickUser(user.mUid, mRoom.rid, duration);
    }

    /**
     * Does nothing with no room, an anonymous account, or no socket router yet, which is the case
     * before createMessageController has run.
     */
    public void switchZhiboMode() {
        if (mRoom == null) return;
        if (Session.getCurrentAccount().isAnonymous()) {
            return;
        }
        SocketRouter router = getSocketRouter();
        if (router == null) return;
        SimpleMessage msg = new SimpleMessage(SimpleMessage.SimpleType.Message_Switch, mRoom);
        router.sendMessage(msg.getSocketMessage(), false);
    }

    /**
     * Null before the enter job creates the message controller and again after exitRoom.
     */
    public SocketRouter getSocketRouter() {
        if (mMessageController != null) {
            return mMessageController.getSocketRouter();
        }
        return null;
    }


    /**
     * Sends a null request, so listeners must accept null in onRoomInfoError.
     */
    public void notifyRoomError() {
        for(ILiveRoomUIListener listener : allListeners()) {
            listener.onRoomInfoError(null);
        }
    }

    /**
     * Callers iterate over this copy, so a listener may add or remove listeners during a callback
     * without a ConcurrentModificationException; exitRoom, for example, clears the real set right
     * after notifying.
     */
    private Set<ILiveRoomUIListener> allListeners() {
        Set<ILiveRoomUIListener> l = new HashSet<>();
        l.addAll(ui_listeners);
        return l;
    }

    public void exitRoom() {

        // Cancels a delayed enter job first, so that it cannot recreate the room after this exit.
        if (mPendingEnterJob != null) {
            KShareApplication.getInstance().getHandler().removeCallbacks(mPendingEnterJob);
            mPendingEnterJob = null;
        }

        if (mRoom != null) {
            mRoom.cancel();
            mRoom = null;
        }

        // Listeners hear onExitRoom while still registered, and they are dropped only afterwards.
        for(ILiveRoomUIListener listener : allListeners()) {
            listener.onExitRoom();
        }

        ui_listeners.clear();
        // Any handler still held by a controller now sees msg_handler != this and drops late
        // messages.
        msg_handler = null;

        if (mMessageController != null) {
            mMessageController.clean();
            mMessageController = null;
        }

        if (mGameMessageController != null) {
            mGameMessageController.clean();
            mGameMessageController = null;
        }

        // Balances the registration made in the enter job.
        TxImManager.unRegisterChatEventListener(chatEventListener);

        if (mConfig != null) {
            mConfig.cancel();
            mConfig = null;
        }

        clearLiveRoomObj();

        // Room change and game socket error events stop arriving until the next enter job
        // registers again.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // Lets a following enterRoom run even if room info never came back.
        enterRoomIng = false;
    }

    private void clearLiveRoomObj() {
        LiveRoomShareObject liveRoomObj = LiveRoomShareObject.getInstance();
        if (null != liveRoomObj.getLiveConfig()) {
            liveRoomObj.setLiveConfig(null);
        }
        if (null != liveRoomObj.getRoom()) {
            liveRoomObj.setRoom(null);
        }
    }

    private Club mGetRelation;

    private LiveRoomManager() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("BROADCAST_LOGIN");
        filter.addAction("BROADCAST_LOGOUT");
        KShareApplication.getInstance().registerReceiver(recv, filter);
    }

    /**
     * A null intent or any other action is ignored. LOGIN is re-posted as a LoginSucEvent on
     * EventBus. LOGOUT reloads the JingXuan2Fragment adapter data and sets its static re_enter
     * flag, but only if the host activity is alive and both the fragment and its adapter exist.
     */
    private final BroadcastReceiver recv = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent == null ? null : intent.getAction();

            if (!"BROADCAST_LOGIN".equals(action) &&
                    !"BROADCAST_LOGOUT".equals(action)) {
                return;
            }

            if ("BROADCAST_LOGIN".equals(action)) {
                EventBus.getDefault().post(new LoginSucEvent());
            }

            if ("BROADCAST_LOGOUT".equals(action)) {
                MainHostActivity activity = MainHostActivity.get();
                if (activity != null && !activity.isFinishing()) {
                    JingXuan2Fragment fm_jx2 = activity.getJX2Fragment();
                    if (fm_jx2 != null) {
                        if (fm_jx2.adapter != null) {
                            fm_jx2.adapter.loadData(true);
                            JingXuan2Fragment.re_enter = true;
                        }
                    }
                }
            }
        }
    };

    private LiveMessageController mMessageController = null;

    GameMessageController mGameMessageController = null;

    private void createGameController() {
        mGameMessageController = new GameMessageController();
    }

    /**
     * Registers whatever msg_handler currently holds for each of the seven keys, so msg_handler
     * must be assigned before this call, as the enter job does.
     */
    private void createMessageController() {
        mMessageController = new LiveMessageController(null, this);
        MessageKey[] keys = {
                MessageKey.Message_Toast,
                MessageKey.Message_FAMILY_DISSOLVE,
                MessageKey.Message_KickUser,
                MessageKey.Message_MuteRoom,
                MessageKey.Message_RoomUpdate,
                MessageKey.Message_Reconnect,
                MessageKey.Message_Room_Version,
        };
        for (MessageKey key : keys) {
            mMessageController.registerMessageProcess(key, msg_handler);
        }
    }

    /**
     * Counts game errors 100404 and 100405 in Multi rooms; it is reset to 0 only when connectGame
     * reports a successful connection.
     */
    int retryCount = 0;


    /**
     * Only counts and does not reconnect. Errors in rooms other than Multi are not counted. Every
     * error after the twentieth posts the event: the 21st makes retryCount 21, which is greater
     * than 20, and posts, and the 22nd posts again.
     */
    private void retryConnectGameServer() {
        // after more than 20 retries, report a failed reconnect
        if (mRoom != null && mRoom.getRoomClass() == Room.RoomClass.Multi) {
            retryCount++;
            if (retryCount > 20) {
                EventBus.getDefault().post(new CardEvent.CardRetryConnectEvent(-1));
            }
        }
    }

    /**
     * Delivered on the main thread while registered, that is, between an enter job and exitRoom.
     * Errors 100404 and 100405 go to the retry counter, any other code is shown as a toast, and
     * messages without an error are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGameSocketMessageErrorEvent(GameSocketMessageErrorEvent event) {
        if (mRoom != null && mRoom.getRoomClass() == Room.RoomClass.Multi) {

            if (mRoom == null) {
                return;
            }
            if (event.message.mError != null) {
                switch (event.message.mError.getError()) {
                    case 100404:
                    case 100405:
                        retryConnectGameServer();
                        break;

                    default:
                        Context context = KShareApplication.getInstance();
                        Toaster.showLongAtCenter(context, event.message.mError.getErrorString());
                        break;
                }
            }
        }
    }



    /**
     * Each enter job creates a new instance. A handler compares itself with this field so that
     * messages arriving after it was replaced or cleared are skipped.
     */
    LiveMessageProcessV2<LiveMessage> msg_handler = null;

    /**
     * Second stage of entering, run when the live config request ends.
     */
    private SimpleRequestListener mLiveConfigListener = new SimpleRequestListener() {
        public void onRequestFinished(RequestObj request) {
            super.onRequestFinished(request);

            if (mRoom == null) return ; // room destroyed

            if (!(request instanceof LiveConfig)) return ;

            mConfig = (LiveConfig) request;

            // Only a response from the live server API opens the socket and notifies onLiveConfig;
            // any other API key is logged and no listener is told.
            if (request.getAPIKey() == APIKey.APIKey_LiveServer) {
                // The rid is captured so that both task phases can tell whether the room was
                // switched before they ran.
                final String rid = mRoom.rid;

                // onPreExecute runs on the thread that calls execute and initialises the socket
                // there, while connectRoom runs in the background. Each phase stops if the
                // controller, room or config is gone or the rid has changed.
                AsyncTask<Void, Void, Void> connectTask = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        if (mMessageController == null ||
                                mRoom == null || !TextUtils.equals(rid, mRoom.rid) ||
                                mConfig == null) {
                            return ;
                        }

                        ULog.d(TAG, "onPreExecute......");
                        mMessageController.initSocket(mConfig, mRoom);
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        if (mMessageController == null ||
                                mRoom == null || !TextUtils.equals(rid, mRoom.rid)||
                                mConfig == null) {
                            return null;
                        }

                        // If this check on the config returns true, no connection is made and the
                        // room is exited on the main handler, but only if the same rid is still
                        // current when that runs.
                        if (AuthCheck.checkPhoneValidate(mConfig)) {
                            KShareApplication.getInstance().getHandler().post(() -> {
                                if (isInRoom(rid)) {
                                    exitRoom();
                                }
                            });
                            return null;
                        }

                        try {
                            ULog.d(TAG, "doInBackGround......");
                            // where_join is the value given to enterRoom, an empty string for the
                            // one-argument overload.
                            mMessageController.setWhere_from(where_join);
                            mMessageController.connectRoom();
                        } catch (Exception e) {
                        }
                        return null;
                    }
                };

                connectTask.execute();
                // Listeners are told right after the task is queued, not after the socket has
                // connected.
                for(ILiveRoomUIListener listener : allListeners()) {
                    listener.onLiveConfig();
                }
            }
            else {
                ULog.e(TAG, "got bad liveConfig : " + request.getAPIKey(), new Exception());
            }
        }

        // Ignored once the room has been left or when the request is null.
        public void onRequestFailed(RequestObj request) {
            super.onRequestFailed(request);
            if (mRoom == null) return;

            if (request == null) return ;

            for(ILiveRoomUIListener listener : allListeners()) {
                listener.onLiveConfigError(request);
            }
        }
    };

    /**
     * First stage of entering. Both outcomes clear enterRoomIng, so a new enterRoom is possible
     * afterwards.
     */
    private SimpleRequestListener mRoomInfoListener = new SimpleRequestListener() {
        public void onRequestFinished(RequestObj request) {
            super.onRequestFinished(request);
            enterRoomIng = false;
            if (!(request instanceof Room)) return ;

            // room left or switched while the request was running
            Room room = (Room) request;
            if (mRoom == null || !TextUtils.equals(mRoom.rid, room.rid)) {
                ULog.d(TAG, "bad room info!");
                for(ILiveRoomUIListener listener : allListeners()) {
                    listener.onRoomInfoError(null);
                }
                return;
            }

            // The returned Room replaces the placeholder and is published to LiveRoomShareObject
            // together with a fresh LiveConfig for the same rid.
            mRoom = room;
            LiveRoomShareObject lObj = LiveRoomShareObject.getInstance();
            lObj.setRoom(mRoom);
            lObj.setLiveConfig(new LiveConfig(room.rid));
            lObj.addToHanHua(mRoom.mHanhuas);
            lObj.copyLiveConfig(mRoom);
            lObj.initClubRelation(mRoom);

            // mConfig comes from the enter job. Its rid is taken from the returned room before the
            // config request starts, and the request's result continues in mLiveConfigListener.
            mConfig.mRid = mRoom.rid;
            mConfig.setListener(mLiveConfigListener);
            mConfig.getLiveConfig();

            // Fired after the config request has started, so a listener may get onRoomInfo before
            // onLiveConfig or onLiveConfigError.
            for(ILiveRoomUIListener listener : allListeners()) {
                listener.onRoomInfo();
            }
        }

        @Override
        public void onRequestFailed(RequestObj request) {
            super.onRequestFailed(request);
            enterRoomIng = false;
            for(ILiveRoomUIListener listener : allListeners()) {
                listener.onRoomInfoError(request);
            }
        }
    };


    /**
     * Forwards each received chat message to all listeners; it is registered only between an enter
     * job and exitRoom.
     */
    private C2CChatEventListener chatEventListener = new C2CChatEventListener() {
        @Override
        public void onRecvNewMessage(TUIMessageBean msg) {
            super.onRecvNewMessage(msg);
            for(ILiveRoomUIListener listener : allListeners()) {
                listener.onChatMessage(msg);
            }
        }
    };

    @Override
    public boolean isPaused() {
        return false;
    }

    /**
     * True from enterRoom until room info succeeds or fails or exitRoom runs; while it is true,
     * further enterRoom calls are dropped.
     */
    private boolean enterRoomIng = false;

    public boolean is_zhibo_mode = false;

    /**
     * False if either value is null; the rid comparison is exact and case-sensitive.
     */
    public boolean isInRoom(String rid) {
        return (mRoom != null && rid != null && TextUtils.equals(mRoom.rid, rid));
    }

    public boolean isInRoom() {
        return (mRoom != null);
    }

    /**
     * Events with no room or an empty rid are ignored. When already in a room, the listeners are
     * saved, exitRoom clears them, and they are added back before entering, so the same UI keeps
     * getting callbacks. exitRoom also resets enterRoomIng, so the new enter is not skipped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeRoom(RoomChangeEvent event) {
        final String rid = event.room == null ? null : event.room.rid;
        if (TextUtils.isEmpty(rid)) {
            return;
        }
        if (!isInRoom()) {
            enterRoom(rid);
            return ;
        }

        Set<ILiveRoomUIListener> tmp = new HashSet<>();
        tmp.addAll(ui_listeners);
        exitRoom();
        ui_listeners.addAll(tmp);

        enterRoom(event.room.rid);
    }

    public void enterRoom(String rid) {
        enterRoom(rid, "");
    }

    private String where_join;

    private Runnable mPendingEnterJob;

    /**
     * If a LiveRoomActivity or LiveRoomListActivity is open, it is finished and the enter work is
     * posted to the app handler 500 ms later, kept in mPendingEnterJob so that exitRoom can cancel
     * it. Otherwise the work runs at once on the calling thread.
     */
    public void enterRoom(final String rid, String where){

        // Drops the call while an earlier enter is still waiting for room info.
        if(enterRoomIng){
            ULog.e(TAG, "_aaa, skip enter room for entering");
            return;
        }

        where_join = where;

        boolean open_enter_animate = false;

        LiveRoomActivity lra = LiveRoomActivity.get();
        if (lra != null && !lra.isFinishing()) {
            lra.finish();
            open_enter_animate = true;
        }

        LiveRoomListActivity lrl = LiveRoomListActivity.get();
        if (lrl != null && !lrl.isFinishing()) {
            lrl.finish();
            open_enter_animate = true;
        }

        // Set before the job runs, so a second call during the 500 ms delay is also rejected.
        enterRoomIng = true;


        Runnable job = new Runnable() {
            public void run() {
                ULog.out(TAG, "enterRoom........rid:" + rid);
                // A bare Room holding only the rid makes isInRoom true and gives the room info
                // listener a rid to match against the response.
                mRoom = new Room();
                mRoom.rid = rid;
                LiveRoomShareObject.getInstance().anim_zuojia = true;
                LiveRoomShareObject.getInstance().old_anim_zuojia = true;
                LiveRoomShareObject.getInstance().lianmai_mute = false;

                mConfig = new LiveConfig(rid);
                mRoom.setListener(mRoomInfoListener);
                // Asynchronous; the result continues in mRoomInfoListener.
                mRoom.getRoomInfo();

                // Created before createMessageController, which registers this exact instance.
                msg_handler = new LiveMessageProcessV2<LiveMessage>() {
                    public void onCommonProcess(LiveMessage liveMessage) {
                        if (msg_handler != this) {
                            ULog.d(TAG, "skip none my msg: " + liveMessage.getKey());
                            return ;
                        }
                        for(ILiveRoomUIListener listener : allListeners()) {
                            listener.onMessage(liveMessage);
                        }
                    }
                };

                TxImManager.registerChatEventListener(chatEventListener);
                createMessageController();
                createGameController();

                ISp.BaseSp.getSp(KShareApplication.getInstance(), TempSp.class).saveRoomId(mRoom.rid);

                // EventBus rejects a second registration of the same subscriber, so registration
                // is checked first.
                if (!EventBus.getDefault().isRegistered(LiveRoomManager.this)) {
                    EventBus.getDefault().register(LiveRoomManager.this);
                }

                RoomHCInfo.get().reset();

                // Fired before room info returns, so listeners hold only the rid at this point.
                for(ILiveRoomUIListener listener : allListeners()) {
                    listener.onEnterRoom();
                }
            }
        };

        if (open_enter_animate) {
            mPendingEnterJob = job;
            KShareApplication.getInstance().getHandler().postDelayed(job, 500);
        }
        else {
            job.run();
        }
    }


    @Override
    public Room getRoom() {
        return mRoom;
    }


    /**
     * Runs on a new thread that reads the field again, so a controller cleared in the meantime is
     * skipped.
     */
    public void disconnectGameServer() {
        if (mGameMessageController == null) return ;
        Thread t = new Thread(() -> {
            GameMessageController controller = mGameMessageController;
            if (controller != null) {
                controller.disconnectGame();
            }
        });
        t.start();
    }

    /**
     * Cleans both controllers but, unlike exitRoom, keeps the references, the listeners and the
     * room.
     */
    public void cleanMessageController() {
        if (mMessageController != null) {
            mMessageController.clean();
        }
        if (mGameMessageController != null) {
            mGameMessageController.clean();
        }
    }

    /**
     * Fetches the card config for the current room, then connects on a new thread, but only if the
     * game controller still exists and the current room has the same rid. On a successful
     * connection retryCount is reset to 0 before the caller's callback runs.
     */
    public void connectGameServer(Activity activity, GameMessageController.GameConnected connection) {
        Room room = getRoom();
        if (room == null) return ;
        CardApi api = API.get(activity, CardApi.class);
        api.getConfig(room.rid).success((config) -> {
            if (mGameMessageController == null) return ;
            Thread t = new Thread() {
                public void run() {
                    GameMessageController controller = mGameMessageController;
                    if (controller == null) return ;

                    Room r = getRoom();
                    if (r != null && TextUtils.equals(r.rid, room.rid)) {


                        controller.connectGame(config, (gameConfig) -> {
                            retryCount = 0;
                            connection.onGameConnected(gameConfig);
                        });
                    }
                }
            };
            t.start();
        });
    }





    /**
     * Does something only when is_zhibo_mode is set. Any exception, such as the one raised when
     * there is no host activity, is caught and ignored.
     */
    public void onLaunchLiveRoom() {
        if (!is_zhibo_mode) return ;
        try {
            MainHostActivity mha = MainHostActivity.get();
            JX2RoomFragment rf = mha.getRoomFragment();
            if (rf != null) {
                rf.live_room_launched = true;
            }
        } catch (Exception e) {

        }
    }

    public boolean isZhuYe() {
        return isInRoom() && !is_zhibo_mode;
    }

    /**
     * Both audio hooks of IHasRoom are empty here.
     */
    @Override
    public void pauseAudio() {

    }

    @Override
    public void resumeAudio() {

    }
}
