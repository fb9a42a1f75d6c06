/*
 * Hosts one live room inside a row of the room-list RecyclerView and drives it from entry to
 * teardown. enterRoom stores the room, registers the holder on EventBus, starts a 30-second entry
 * timer and binds to RoomLiveServer. When room info arrives, changeUi picks one of three room
 * fragments by room class and pushes it into the row's container. Socket errors, room updates,
 * kicks, mutes and permission results then arrive through EventBus subscribers and the session
 * callbacks, and are mostly handed to whichever fragment field is set. finish removes the
 * fragment, unregisters from EventBus, stops timers, unregisters the receiver and destroys the
 * server so the holder can enter a room again.
 */
package cn.symetix.gallavia.room.test.roomlist;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.gallavia.blackbeauty.login.activity.EnterPhoneActivity;
import cn.gallavia.blackbeauty.login.fragment.EnterPhoneFragment;
import cn.gallavia.requestpermission.RequestPermissionUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.filter.FilterUtil;
import cn.symetix.gallavia.input.InputFragment;
import cn.symetix.gallavia.input.phiz.game.RoomGameHelper;
import cn.symetix.gallavia.interfaces.IRoomSeesion;
import cn.symetix.gallavia.room.NFRoomState;
import cn.symetix.gallavia.room.RoomFloatManager;
import cn.symetix.gallavia.room.RoomLiveServer;
import cn.symetix.gallavia.room.SocketRouter;
import cn.symetix.gallavia.room.agora.LiveRoomAgoraFragment;
import cn.symetix.gallavia.room.agora.LiveRoomAgoraFragment2;
import cn.symetix.gallavia.room.agora.LiveRoomBusinessHandler;
import cn.symetix.gallavia.room.agora.data.AgoraLiveRecorderFaceU;
import cn.symetix.gallavia.room.agora.event.AgoraEvent;
import cn.symetix.gallavia.room.agora.event.ChatEvent;
import cn.symetix.gallavia.room.agora.event.KickOutEvent;
import cn.symetix.gallavia.room.agora.event.UIEvent;
import cn.symetix.gallavia.room.agora.event.permission.RoomPermissionBackEvent;
import cn.symetix.gallavia.room.agora.event.permission.RoomPermissionEvent;
import cn.symetix.gallavia.room.agora.listener.OnCommunicationListener;
import cn.symetix.gallavia.room.agora.utils.GlideBlurTransformer;
import cn.symetix.gallavia.room.card.api.CardApi;
import cn.symetix.gallavia.room.card.event.CardEvent;
import cn.symetix.gallavia.room.event.CallRoomChangeEvent;
import cn.symetix.gallavia.room.event.EntryRoomEvent;
import cn.symetix.gallavia.room.event.GameSocketMessageErrorEvent;
import cn.symetix.gallavia.room.event.ImageEvent;
import cn.symetix.gallavia.room.event.JoinRoomOKEvent;
import cn.symetix.gallavia.room.event.RoomChangeEvent;
import cn.symetix.gallavia.room.event.SocketMessageErrorEvent;
import cn.symetix.gallavia.room.fullshow.FullShowLiveRoomFragment;
import cn.symetix.gallavia.room.fullshow.FullShowLiveRoomFragment2;
import cn.symetix.gallavia.room.fullshow.NormalLiveRoomFragment;
import cn.symetix.gallavia.room.fullshow.NormalLiveRoomFragment2;
import cn.symetix.gallavia.room.gift.SendGiftBottomDialog;
import cn.symetix.gallavia.room.message.ChatMessage;
import cn.symetix.gallavia.room.message.LiveMessage;
import cn.symetix.gallavia.room.message.MessageKey;
import cn.symetix.gallavia.room.message.ReconnectMessage;
import cn.symetix.gallavia.room.message.RoomVersionMessage;
import cn.symetix.gallavia.room.message.SimpleMessage;
import cn.symetix.gallavia.room.message.SocketMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.messagecontroller.GameMessageController;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageController;
import cn.symetix.gallavia.room.test.BaseRoomFragment;
import cn.symetix.gallavia.room.test.EventMessage;
import cn.symetix.gallavia.room.test.IHasRoom;
import cn.symetix.gallavia.room.test.ILiveRoomActivity;
import cn.symetix.gallavia.room.test.LiveObject;
import cn.symetix.gallavia.room.test.LiveObjectController;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.AuthCheck;
import cn.symetix.gallavia.utils.CameraUtil;
import cn.symetix.gallavia.utils.URLUtils;
import cn.symetix.gallavia.utils.sp.ISp;
import cn.symetix.gallavia.utils.sp.TempSp;
import cn.symetix.gallavia.widget.SimpleDialog;
import cn.symetix.gallavia.widget.TagImageView;
import cn.symetix.refactor.utils.LooperUtils;

import com.bumptech.glide.request.RequestOptions;
import com.orhanobut.logger.Logger;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.MyDialogFragment;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.requestobjs.Alert;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.LiveConfig;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UserRelationship;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.dortevel.fastapi.API;

public class LiveRoomViewHolder extends RecyclerView.ViewHolder implements IHasRoom, OnCommunicationListener, ISimpleDialogListener, IRoomSeesion
{
    private static final String TAG_ROOM = "dbg_ _ROOM_ ";

    private static final String TAG = LiveRoomViewHolder.class.getSimpleName();

    /**
     * Starts as true, so every handler guarded by it ignores events until enterRoom sets it to
     * false. finish sets it back to true and also uses it to skip a second teardown.
     */
    protected boolean is_finished = true; //房间是否关闭
    /**
     * Within this class it is only read by log output that tells the room pages apart.
     */
    public int page_idx; //房间编号

    /**
     * Set by prepare and replaced by onRoomChangeEvent. enterRoom reads mRoom.rid right after
     * prepare, and several handlers dereference it without a null check, so it must be set before
     * a connection starts.
     */
    public Room mRoom;

    public boolean isFinished() {
        return is_finished;
    }

    /**
     * The tag field of this view stores the last background URL that was loaded, or "" once the
     * default drawable is shown. setBackGroundIfChanged compares against it so the same image is
     * not loaded twice.
     */
    private TagImageView mBackground;
    /**
     * These arrays are parallel. Entry i of mPermissionsMusts belongs to entry i of mPermissions.
     * getPermissions and getPermissionsMusts return the pair for video, which is audio plus
     * camera.
     */
    public static final String[] mPermissions = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
    public static final boolean[] mPermissionsMusts = {true, true};

    /**
     * This is the audio-only pair, with the same parallel layout. It is used when the pending
     * permission event is missing or is not a video request.
     */
    public static final String[] mAudioPermissions = {Manifest.permission.RECORD_AUDIO};
    public static final boolean[] mAudioPermissionsMusts = {true};

    /**
     * Created by prepare through registerRefreshReceiver and released by exitClean. A non-null
     * value means a receiver is currently registered on the activity.
     */
    private RefreshReceiver mRefreshReceiver;

    private final LiveRoomListActivity act;
    final RoomListAdapter adapter;

    /**
     * container is final, so it has to be looked up here. The lookup goes through this class's
     * findViewById helper, which searches itemView, the same view v that was passed to super.
     */
    public LiveRoomViewHolder(LiveRoomListActivity act,View v, RoomListAdapter adapter) {
        super(v);
        this.act = act;

        this.adapter = adapter;

        container = (ViewGroup) findViewById(R.id.container);

        mBackground = (TagImageView) v.findViewById(R.id.ivBackground);
    }

    /**
     * A blank URL shows the default drawable, fit-centered, and records "" as the tag. A non-blank
     * URL loads that image center-cropped and blurred, then records the URL. If the tag already
     * equals the requested value, nothing is loaded. For example, a second call with "a.jpg" after
     * one that loaded "a.jpg" returns without work. Any exception, such as a tag that is not a
     * String, is logged and ignored.
     */
    public void setBackGroundIfChanged(String background_url) {
        if(mBackground == null) return;
        try {
            final String tag = (String) mBackground.tag;
            if (TextUtils.isEmpty(background_url)) {
                if (!"".equals(tag)) {
                    GlideApp.with(act).load(R.drawable.bg_fullshow_room).fitCenter().into(mBackground);
                    mBackground.tag = "";
                }
            } else {
                if (!TextUtils.equals(tag, background_url)) {
                    GlideApp.with(act).load(background_url).centerCrop()
                            .apply(RequestOptions.bitmapTransform(new GlideBlurTransformer(act, 25, 8)))
                            .into(mBackground);
                    mBackground.tag = background_url;
                }
            }
        }catch (Exception e) {
            Log.e(TAG,"",e);
        }
    }




    private Context getContext(){
        return itemView.getContext();
    }

    /**
     * A null argument falls back to the room already held. If both are null, the call does
     * nothing. is_finished is cleared before prepare and before EventBus registration, so guarded
     * handlers accept events from the moment the holder can receive them.
     */
    public void enterRoom(Room room){
        if(room == null) room = mRoom;
        if(room == null) return;

        LiveRoomShareObject.getInstance().anim_zuojia = true; // 每次进房间的时候都动画
        LiveRoomShareObject.getInstance().old_anim_zuojia = true;
        LiveRoomShareObject.getInstance().lianmai_mute = false; // 默认不是连麦静音模式

        is_finished = false;

        prepare(room);


        // EventBus rejects a second registration of the same subscriber, so re-entering a room
        // without finish in between must skip register.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // mRoom is the room just stored by prepare, so this persists the id of the room being
        // entered. The EntryRoomEvent(3) posted next is posted again by onRoomJoinOKEvent.
        ISp.BaseSp.getSp(getContext(), TempSp.class).saveRoomId(mRoom.rid);
        EventBus.getDefault().post(new EntryRoomEvent(3));
        startEntryRoomTimer();
        startConnectRoom(mRoom);

        ULog.d(TAG, "dbg_ ROOMPAGE  enter room " + page_idx);
    }


    /**
     * Passes forceJoinMsg as false, so the first step's canNext asks the server whether to
     * continue instead of forcing it.
     */
    private void startConnectRoom(Room room) {
        startConnectRoom(room,false);
    }

    /**
     * Assigned when the bind callback connects. closeSocket, sendSocketMessage,
     * getMessageController and finish dereference it directly, so they rely on startConnectRoom
     * having been called first.
     */
    private RoomLiveServer mRoomServer;
    /**
     * Binds to RoomLiveServer, then starts the connection with three step callbacks, passed in
     * this order: room info, socket info, and socket connect. forceJoinMsg is true only when
     * handleRoomModeChange reconnects after a room type change.
     */
    private void startConnectRoom(final Room room, final boolean forceJoinMsg) {
        RoomLiveServer.bindServer(new RoomLiveServer.ServiceConnection() {
            @Override
            public void onServiceConnected(RoomLiveServer service) {
                // The holder is attached as session only when a different server instance
                // connects, so repeated connects to the same instance do not reattach it.
                if(service != mRoomServer){
                    mRoomServer = service;
                    mRoomServer.setRoomSession(LiveRoomViewHolder.this);
                }
                // Each connect publishes a fresh LiveConfig, keyed by the room id, on the shared
                // object before the room info step fills it.
                LiveConfig liveConfig = new LiveConfig(room.rid);
                LiveRoomShareObject.getInstance().setLiveConfig(liveConfig);
            }
        },room).startConnectRoom(new RoomLiveServer.StepOneRoomInfo(){
            @Override
            public void onSucccess(Room dataObj) {
                if (act.isFinishing()) {
                    return;
                }
                // Copies the server's room data into the shared singleton: background, room,
                // hanhua list, live config and club relation. The fragment created next reads this
                // shared state.
                setBackGroundIfChanged(dataObj.pic_mid);
                LiveRoomShareObject.getInstance().setRoom(dataObj);
                LiveRoomShareObject.getInstance().addToHanHua(dataObj.mHanhuas);
                LiveRoomShareObject.getInstance().copyLiveConfig(dataObj);
                LiveRoomShareObject.getInstance().initClubRelation(dataObj);
                try {
                    ULog.d(TAG, "room hashcode:" + dataObj.hashCode() + " getRoomClass:" + dataObj.getRoomClass()
                            + "  mRoom hashcode:" + mRoom.hashCode());
                    ULog.d(TAG, "dbg_ ROOMPAGE " + page_idx + " reset room, type: " + mRoom.getRoomClass() + ", isChangeUI: "
                            + isChangeUI + ", hash: " + LiveRoomViewHolder.this.hashCode() + ", container is : " + (container == null ? "NULL"
                            : (container.getVisibility() == View.VISIBLE)));

                    // Uses mRoom's class, not dataObj's. mRoom may already carry a class changed
                    // by onRoomUpdateMessage. If building the UI throws, the activity is finished
                    // and the idle hand-off below is skipped.
                    changeUi(mRoom.getRoomClass());

                    // Clearing the cached view makes updateBtmButton look it up again under the
                    // newly pushed fragment. Whether the button shows is then decided from the
                    // room's game_icon and game_url.
                    btn_web_action = null;
                    updateBtmButton(null);
                } catch (Exception e) {
                    Log.e(TAG, "", e);
                    act.finish();
                    return;
                }
                // 界面空闲后把消息列表交给 Activity
                LooperUtils.delayRunWhenUiIdle(new Runnable(){
                    @Override
                    public void run(){
                        // The holder can finish between scheduling and the idle moment, so
                        // is_finished is checked again before the list view is handed over.
                        if(!is_finished){
                            checkListView();
                        }
                    }
                });
            }

            @Override
            public void onFail(final RequestObj dataObj) {
                // The string passed here goes to the fragments' own error views. The dialog that
                // showNetError opens uses its fixed network_error text.
                showNetError(act.getResources().getString(R.string.network_error));
            }

            @Override
            public void onCancel(RequestObj obj) {
                // A cancelled room info step runs the same exit as a user quit: the mic is
                // cancelled and then finish runs.
                useFinish();
            }

            @Override
            public boolean canNext() {
                // Returning false stops the chain once the activity is finishing. A forced join
                // skips the server's own check, canNextReqIpInfo.
                if (act.isFinishing())
                    return false;
                boolean next = true;
                if (forceJoinMsg)
                    return next;
                return mRoomServer.canNextReqIpInfo();
            }
        }, new RoomLiveServer.StepTwoSocketInfo(){
            @Override
            public void onSuccess(LiveConfig liveConfig) {

            }

            @Override
            public void onFail(RequestObj dataObj) {
                // A null dataObj does nothing. Errno 503 or 533 opens the muted dialog with text
                // from the room message error table. Errno 21 is ignored silently. Any other errno
                // shows a toast from the HTTP error table and finishes the holder.
                if(dataObj != null){
                    int errorNo = dataObj.getErrno();
                    if((errorNo == 503 || errorNo == 533)){
                        showRoomMuted(cn.symetix.gallavia.room.message.ContextError.getErrorString(dataObj.getErrno()));
                    }else if(dataObj.getErrno() != 21){
                        ToastUtils.show(act, ContextError.getErrorString(dataObj.getErrno(),dataObj.getErrObj()));
                        finish();
                    }
                }
            }

            @Override
            public boolean canNext(LiveConfig liveConfig) {
                if (act.isFinishing()){
                    return false;
                }
                // 验证账号
                if (AuthCheck.checkPhoneValidate(liveConfig)){
                    finish();
                    return false;
                }
                return true;
            }
        }, new RoomLiveServer.StepThreeConnSocket(){
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFail() {

            }
        });
    }


    private Disposable entryRoomTimer;

    /**
     * The previous timer is stopped first, so only one timer runs. interval(0, 1s) emits 0, 1, 2
     * and so on, one value per second. Tick 1, about one second in, posts EntryRoomEvent(0). Tick
     * 30, about thirty seconds in, posts EntryRoomEvent(2) and stops the timer. onRoomJoinOKEvent,
     * processErrorSocketMessage and finish stop it earlier, so the tick-30 event appears only if
     * none of them runs first.
     */
    private void startEntryRoomTimer() {
        stopEntryRoomTimer();
        entryRoomTimer = Observable.interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        if (aLong == 1) {
                            EventBus.getDefault().post(new EntryRoomEvent(0));
                        }
                        if (aLong == 30) {
                            EventBus.getDefault().post(new EntryRoomEvent(2));
                            stopEntryRoomTimer();
                        }
                    }
                });

    }

    /**
     * Can be called repeatedly. Disposal happens only while the subscription is live, and the
     * field is cleared in every case.
     */
    private void stopEntryRoomTimer() {
        if (entryRoomTimer != null && !entryRoomTimer.isDisposed()) {
            entryRoomTimer.dispose();
        }
        entryRoomTimer = null;
    }

    private boolean isChangeUI = false;
    /**
     * Read-and-clear. It returns true once after onRoomChangeEvent or a room type update sets the
     * flag, and false on later calls until the flag is set again.
     */
    public boolean isChangeUI() {
        boolean result = isChangeUI;
        isChangeUI = false;
        return result;
    }

    /**
     * Counts how many password prompts this holder has shown. From the second prompt on, a
     * password error toast comes with it, because reaching it again means the previous password
     * was refused.
     */
    private int passwordShowNum = 0;
    /**
     * Set from outside through setFragmentDestroyed. handleRoomModeChange polls it before
     * reconnecting, and showNetError skips calls into fragments while it is true.
     */
    private boolean isFragmentDestroyed = false;
    /**
     * Created without a Looper argument, so it posts to the looper of the thread that built the
     * holder. finish removes all of its pending callbacks, including a delayed room mode change.
     */
    private Handler mHandler = new Handler();
    /**
     * Set by useFinish so that a later onPause does not mark the live controller as backgrounded
     * while the user is leaving.
     */
    private boolean startQuitRoom = false;
    /**
     * Once a muted dialog has been created, later showRoomMuted calls on this holder return at
     * once.
     */
    private MyDialogFragment mutedDialog = null;

    /**
     * Counts consecutive game-socket reconnects. A successful connect in connectGameServer resets
     * it to 0, and retryConnectGameServer gives up after 20.
     */
    private int retryCount = 0;

    @Override
    public void onCameraSurfaceChanged(SurfaceView surface) {
        if (mLiveRoomAgoraFragment != null) {
            mLiveRoomAgoraFragment.getAgoraLiveObjectController().setMaxUser(mLiveRoomAgoraFragment.getRoom().maxuser);
            mLiveRoomAgoraFragment.getAgoraLiveObjectController().setAgoraInfo(mLiveRoomAgoraFragment.getAgoraInfo());
            mLiveRoomAgoraFragment.getAgoraLiveObjectController().initLiveSurface(surface);
        }
    }

    @Override
    public void onCameraStop() {
        if (mLiveRoomAgoraFragment != null) {
            mLiveRoomAgoraFragment.getAgoraLiveObjectController().stopVideo();
        }
    }

    @Override
    public void onCameraAction(int action) {
        // Action 0 switches the camera. Other action values are ignored.
        if (action == 0) {
            if (mLiveRoomAgoraFragment != null) {
                mLiveRoomAgoraFragment.getAgoraLiveObjectController().switchCamera();
            }
        }
    }

    @Override
    public boolean isOnMic(User user) {
        if (user == null)
            return false;
        return isOnMic(user.mUid);
    }

    /**
     * Asks whichever fragment is present. The three fields are never set at the same time, so the
     * order of checks does not change the result. The normal room fragment's check takes no uid,
     * and a null uid returns false.
     */
    public boolean isOnMic(String uid) {
        if (uid == null)
            return false;
        if (mLiveRoomAgoraFragment != null){
            return mLiveRoomAgoraFragment.isOnMic(uid);
        }else if(mFullShowLiveRoomFragment != null){
            return mFullShowLiveRoomFragment.isInMic(uid);
        }else if(mSimpleLiveRoomFragment != null){
            return mSimpleLiveRoomFragment.isOnMic();
        }else{
            return false;
        }
    }
    @Override
    public int getSilent(User mUser) {
        if (mLiveRoomAgoraFragment != null){
            return mLiveRoomAgoraFragment.getUserSilent(mUser.mUid);
        }
        return 0;
    }

    @Override
    public boolean isSinging(User user) {
        if (mLiveRoomAgoraFragment != null){
            return mLiveRoomAgoraFragment.isSinging(user);
        }
        return false;
    }

    @Override
    public int getClubApplyNum() {
        if (mLiveRoomAgoraFragment != null){
            return mLiveRoomAgoraFragment.getClubApplyNum();
        }
        return 0;
    }

    @Override
    public int getGiftRecordNum() {
        if (mLiveRoomAgoraFragment != null){
            return mLiveRoomAgoraFragment.getGiftRecordNum();
        }
        return 0;
    }

    @Override
    public RoomGameHelper getRoomGameHelper() {
        if (mLiveRoomAgoraFragment != null){
            return mLiveRoomAgoraFragment.getPrivateGameHelper();
        }
        return null;
    }


    @Override
    public void onMessageToHandle(EventMessage msg) {
        switch (msg.mViewId) {
            case R.id.btn_seekbar_cheek:
                if (msg.mObject != null) {
                    AgoraLiveRecorderFaceU.FacePositionObject obj = (AgoraLiveRecorderFaceU.FacePositionObject) msg.mObject;
                    if (mLiveRoomAgoraFragment != null) {
                        mLiveRoomAgoraFragment.getAgoraLiveObjectController().changeFacePoint(obj);
                    }
                }
                break;
            case R.id.btn_seekbar_jew:
                if (msg.mObject != null) {
                    AgoraLiveRecorderFaceU.FacePositionObject obj = (AgoraLiveRecorderFaceU.FacePositionObject) msg.mObject;
                    if (mLiveRoomAgoraFragment != null) {
                        mLiveRoomAgoraFragment.getAgoraLiveObjectController().changeFacePoint(obj);
                    }
                }
                break;
            case R.id.buttom_btn_dayan:
                if (msg.mObject != null) {
                    int value = (Integer) msg.mObject;
                    if (mLiveRoomAgoraFragment != null) {
                        mLiveRoomAgoraFragment.getAgoraLiveObjectController().changeDayan(value);
                    }
                }
                break;
            case R.id.buttom_btn_nenfu:
                if (msg.mObject != null) {
                    int value = (Integer) msg.mObject;
                    if (mLiveRoomAgoraFragment != null) {
                        mLiveRoomAgoraFragment.getAgoraLiveObjectController().changeBeautiful(value);
                    }
                }
                break;
            case R.id.buttom_btn_shoulian:
                if (msg.mObject != null) {
                    AgoraLiveRecorderFaceU.ShouLianObject object = (AgoraLiveRecorderFaceU.ShouLianObject)msg.mObject;
                    if (mLiveRoomAgoraFragment != null) {
                        mLiveRoomAgoraFragment.getAgoraLiveObjectController().changeShouLian(object.mDefaultValue,
                                object.mCheek, object.mJaw);
                    }
                }
                break;
            case R.id.change_face_parent:
                String path = null;
                if (msg.mObject != null) {
                    path = (String) msg.mObject;
                }
                if (mLiveRoomAgoraFragment != null) {
                    mLiveRoomAgoraFragment.getAgoraLiveObjectController().changeFace(path);
                }
                break;
            case R.id.record_filter_layout:
                // A null payload selects the null filter. instanceof is false for null, so the
                // second branch does not run again. A non-null payload of any other type is
                // ignored.
                if (msg.mObject == null) {
                    changeFilter(FilterUtil.getNullFilter());
                }
                if (msg.mObject instanceof FilterUtil.FilterClass) {
                    FilterUtil.FilterClass filter = (FilterUtil.FilterClass) msg.mObject;
                    changeFilter(filter);
                }
                break;
            default:
                break;
        }
    }

    private void changeFilter(FilterUtil.FilterClass filter) {
        if (mLiveRoomAgoraFragment != null){
            mLiveRoomAgoraFragment.getAgoraLiveObjectController().changeFilter(filter);
        }
    }

    /**
     * Removes whichever room fragment exists, then polls every 50 ms on the main thread until
     * isFragmentDestroyed becomes true. Once it is, the room reconnects with a forced join, either
     * as soon as the shared object reports the song studio destroyed or from tick 61 on, about
     * 3.05 s after the poll started. The tick count starts at removal, not when the destroyed flag
     * appears. waitDispose first cancels any earlier poll so two reconnects cannot race.
     */
    protected void handleRoomModeChange() {
        Logger.t(TAG).d("handleRoomModeChange");
        if (mSimpleLiveRoomFragment != null) {
            KShareUtil.remove(mSimpleLiveRoomFragment);
            mSimpleLiveRoomFragment = null;
        }
        if (mLiveRoomAgoraFragment != null) {
            mLiveRoomAgoraFragment.reportErrorMsg(2);
            KShareUtil.remove(mLiveRoomAgoraFragment);
            mLiveRoomAgoraFragment = null;
        }
        if (mFullShowLiveRoomFragment != null) {
            KShareUtil.remove(mFullShowLiveRoomFragment);
            mFullShowLiveRoomFragment = null;
        }
        waitDispose();
        mWaitDisposable = Observable.interval(0, 50, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        if (isFragmentDestroyed) {
                            Logger.t(TAG).d("fragment destroyed");
                            if (LiveRoomShareObject.getInstance().isSongStudioDestroyed()) {
                                Logger.t(TAG).d("Room mode final change");
                                startConnectRoom(mRoom, true);
                                waitDispose();
                            } else {
                                if (aLong > 60) {
                                    Logger.t(TAG).d("Room mode final change 2");
                                    startConnectRoom(mRoom, true);
                                    waitDispose();
                                }
                            }
                        }
                    }
                });

    }

    public void onRoomVersionTooLow(String text) {
        // The toast is shown before finish so the user still sees why the room closed.
        Toaster.showLong(act, text);
        finish();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomChangeEvent(RoomChangeEvent event) {
        mRoom = event.room;
        isChangeUI = true;
        startConnectRoom(mRoom);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAgoraEvent(AgoraEvent event) {
        // Only event type 2 is handled. The agora error is reported to the fragment, if present,
        // before the network error dialog opens with no extra text.
        if (event.type == 2) {
            Logger.t(TAG).d("showNetError");
            if (mLiveRoomAgoraFragment != null) {
                mLiveRoomAgoraFragment.reportAgoraErrorMsg(event.error);
            }
            showNetError(null);
        }
    }

    /**
     * At most one of these three fields is non-null. Each entry method sets one field and nulls
     * the other two, while handleRoomModeChange and finish null all three. That is why the
     * delegating methods below can test them in any order.
     */
    private LiveRoomAgoraFragment mLiveRoomAgoraFragment;
    private NormalLiveRoomFragment mSimpleLiveRoomFragment;
    private FullShowLiveRoomFragment mFullShowLiveRoomFragment;

    public NormalLiveRoomFragment getSimpleLiveRoomFragment() {
        return mSimpleLiveRoomFragment;
    }

    public LiveRoomAgoraFragment getLiveRoomAgoraFragment() {
        return mLiveRoomAgoraFragment;
    }

    public FullShowLiveRoomFragment getFullShowLiveRoomFragment() {
        return mFullShowLiveRoomFragment;
    }

    /**
     * Handles a socket message that carries an error. Some codes show a dialog and return at once.
     * Otherwise the show flag decides a toast. If the message also has a parsed result, the
     * business handler and per-message-key handling run, and the final toast uses whatever show
     * ended up as. The entry timer is stopped first because an error means the entry attempt has
     * been answered.
     */
    private void processErrorSocketMessage(SocketMessage land) {
        stopEntryRoomTimer();

        if (land != null && land.mError != null) {
            // Error 564 opens the phone authentication prompt. Errors 603 and 643 show the
            // server's text in a plain dialog. Both return before any other handling.
            switch (land.mError.getError()) {
                case 564:
                    showAuthDialog(act);
                    return;
                case 603:
                case 643:
                    SimpleDialogFragment.createBuilder(act, act.getSupportFragmentManager()).setMessage(land.mError.getErrorString())
                            .setPositiveButtonText(R.string.knowed).show();
                    return;
            }

        }

        boolean show = false;
        // show becomes true when the result carries non-empty text. Otherwise errors 100404 and
        // 100405 open the network error dialog and close the floating room, and RoomFloatManager
        // then decides whether the error text is toasted right away.
        if ((land != null && land.mResult != null && !TextUtils.isEmpty(land.mResult.mResult))) {
            show = true;
            // 这里能显示的文本确定能显示了
        } else {
            if (land != null && land.mError != null) {
                ULog.d(TAG, "getError=" + land.mError.getError() + "  error message=" + land.mError.getErrorString());
                switch (land.mError.getError()) {
                    case 100404:
                    case 100405:
                        Logger.t(TAG).d("ShowNetError");
                        showNetError(land.mError.getErrorString());
                        RoomFloatManager.closeFloatIngRoom();

                        break;

                    default:
                        break;
                }
            }

            show = RoomFloatManager.isShowErrorToastInMiniStatus(land);
            if (show && land != null && land.mError != null)
                Toaster.showLongAtCenter(act, land.mError.getErrorString());
        }

        // With the multi room fragment present, LiveRoomBusinessHandler sees the message first.
        // For errors 529, 517, 519 and 553 that handling is final, and the key-based handling
        // below is skipped.
        if (land != null && land.mResult != null && land.mResult.mParseResult != null) {
            if (mLiveRoomAgoraFragment != null) {
                LiveRoomBusinessHandler.processErrorSocketMessage(act, land);
                if (land.mError != null && land.mError.getError() == 529) {
                    return;
                }
                if (land.mError != null && land.mError.getError() == 517) {
                    return;
                }
                if (land.mError != null && land.mError.getError() == 519) {
                    return;
                }
                if (land.mError != null && land.mError.getError() == 553) {
                    return;
                }
            }

            MessageKey key = null;
            if (land.mResult.mParseResult.getKey() instanceof MessageKey) {
                key = (MessageKey) land.mResult.mParseResult.getKey();
            }
            // A key that is not a MessageKey leaves key null, so no case runs and only the final
            // toast check applies.
            if (key != null) switch (key) {
                case Message_Join: {
                    if (land.mError != null) {
                        // Errors 534 and 535 show the muted dialog. Errors 503 and 533 do the same
                        // the first time. Because showRoomMuted sets password_showed, a repeat
                        // removes the room from the list instead. Error 509 asks for the room
                        // password.
                        switch (land.mError.getError()) {
                            case 534:
                            case 535:
                                showRoomMuted(land.mError.getErrorString());
                                return;
                            case 503:
                            case 533:
                                if (!act.adapter.password_showed) {
                                    showRoomMuted(land.mError.getErrorString());
                                    return;
                                }
                                removeRoom();
                                break;
                            case 509:
                                showRoomPassword();
                                return;
                        }
                    }
                }
                break;
                case Message_Talk: {
                    // The parsed result is cast to ChatMessage on the assumption that Talk keys
                    // carry one. The current room fragment gets the original message and its
                    // error, so it can update what it shows for that message.
                    if (land.mError != null && getRoomFragment() != null) {
                        ChatMessage mOut = (ChatMessage) land.mResult.mParseResult;
                        getRoomFragment().commonProcessChatAckMessage(mOut.mMessage, mOut.error);
                    }
                }
                break;
                case Message_ReqMic: {
                    // Error 529 on a mic request in a long-mic room shows a fixed toast and
                    // returns, so the generic error toast below is not added.
                    if (land.mError != null && land.mError.getError() == 529
                            && LiveRoomShareObject.getInstance().mRoom != null && LiveRoomShareObject.getInstance().mRoom.isLongMic()) {
                        Toaster.showLongAtCenter(act, "不能重复排麦");
                        return;
                    }
                }
                break;
                case Message_ServerError: {
                    if (land.mError != null) {
                        switch (land.mError.getError()) {
                            case 534:
                            case 535:
                                // Here show is replaced by the mini-status check, so the error
                                // text is toasted only while the room is minimised. The input
                                // fragments are closed so nothing more can be typed into a muted
                                // room.
                                show = RoomFloatManager.isMiniStatus();
                                showRoomMuted(land.mError.getErrorString());
                                if(mSimpleLiveRoomFragment != null){
                                    mSimpleLiveRoomFragment.closeInputFragment();
                                }

                                if (mFullShowLiveRoomFragment != null) {
                                    mFullShowLiveRoomFragment.closeInputFragment();
                                }
                                break;
                        }
                    }
                }
                break;
            }
            if (show && land.mError != null)
                Toaster.showLongAtCenter(act, land.mError.getErrorString());
        }
    }


    /**
     * Static, so callers outside a holder can reuse it. It does nothing for a null or finishing
     * activity. Button id 102 opens phone entry in AUTH mode. The two buttons are recoloured after
     * the dialog is built and before show.
     */
    public static void showAuthDialog(final Activity context) {
        if (context == null || context.isFinishing())
            return;
        final Dialog builder = MMAlert.showMyAlertDialog(context, context.getResources().getString(R.string.tip), "根据相关规定,需要通过手机号检验您的个人身份,认证后才可上麦", R.string.auth_now, R.string.cancel_upmic,
                (int id) -> {
                    if (id == 102) {
                        EnterPhoneActivity.launch(context, EnterPhoneFragment.Type.AUTH);
                    }
                }, false, false, false);

        Button btn1 = (Button) builder.findViewById(R.id.button1);
        Button btn2 = (Button) builder.findViewById(R.id.button2);
        if (btn1 != null) {
            btn1.setTextColor(ContextCompat.getColor(context, R.color.color_8b8b8b));
        }
        if (btn2 != null) {
            btn2.setTextColor(ContextCompat.getColor(context, R.color.tag_invite));
        }
        builder.show();
    }

    /**
     * isShowNetError keeps a second dialog from stacking. The positive button of request code 103
     * clears it and reconnects, and the negative one finishes the activity. The socket is closed
     * before the fragments show their own error, and the activity is brought back and its child
     * back stack cleared before the dialog. The flag is set only when the dialog is actually
     * shown, so calls made while the activity is finishing are not blocked later.
     */
    public void showNetError(String error_str) {
        if (isShowNetError) {
            Logger.t(TAG).d("NetErrorDialog exist");
            return;
        }
        closeSocket();

        Logger.t(TAG).d("NetErrorDialog not exist");
        if (mLiveRoomAgoraFragment != null && !isFragmentDestroyed) {
            mLiveRoomAgoraFragment.handleNetError();
            mLiveRoomAgoraFragment.resetUI();
        }
        if (mSimpleLiveRoomFragment != null && !isFragmentDestroyed) {
            mSimpleLiveRoomFragment.showNetError(error_str);
        }
        if (mFullShowLiveRoomFragment != null && !isFragmentDestroyed) {
            mFullShowLiveRoomFragment.showNetError(error_str);
        }
        act.backToCurrentActivity();
        closeFragment(act);

        if(!this.act.isFinishing()) {

            Logger.t(TAG).d("NetErrorDialog show");
            isShowNetError = true;
            MyDialogFragment.SimpleDialogBuilder builder = MyDialogFragment.createBuilder(act, act.getSupportFragmentManager())
                    .setTitle(getResources().getString(R.string.error)).setMessage(getResources().getString(R.string.network_error))
                    .setNegativeButtonText(R.string.cancel).setCancelable(false).setRequestCode(103)
                    .setPositiveButtonText(getResources().getString(R.string.reconnect));
            Logger.t(TAG).d("NetErrorDialog show start");
            builder.show();
            Logger.t(TAG).d("NetErrorDialog show end");
        }
    }

    /**
     * Requires mRoomServer, so it can only run after a bind has connected.
     */
    protected void closeSocket() {
        mRoomServer.closeSocket();
    }

    /**
     * Fetches the card config for the current room. On success it connects the game socket on a
     * new thread rather than the calling one. A successful connect resets retryCount, so the next
     * failure series gets a fresh budget of 20 retries.
     */
    public void connectGameServer(final GameMessageController.GameConnected gameConnected) {
        API.get(act, CardApi.class).getConfig(getRoom().rid).success(config -> {
            new Thread(() -> {
                getGameMessageController().connectGame(config, data -> {
                    retryCount = 0;
                    gameConnected.onGameConnected(data);
                });
            }).start();
        });
    }


    public void disconnectGameServer() {
        // Disconnects on a new thread, so the caller is not blocked while the game socket closes.
        new Thread(() -> {
            getGameMessageController().disconnectGame();
        }).start();
    }

    /**
     * Used by the network error dialog's reconnect button. It does nothing if no room has been
     * stored.
     */
    private void reconnect() {
        if (mRoom != null) {
            startConnectRoom(mRoom);
        }
    }

    public void useFinish() {
        // startQuitRoom is set before any teardown so an onPause during the exit keeps the
        // controller in foreground mode. The mic is cancelled before finish, because finish nulls
        // the fragment field.
        startQuitRoom = true;

        if (mLiveRoomAgoraFragment != null) {
            if (mLiveRoomAgoraFragment.getAgoraLiveObjectController2() != null) {
                Logger.t(TAG).d("useFinish setInBackground");
                mLiveRoomAgoraFragment.getAgoraLiveObjectController2().setInBackground(false);
            }
        }

        if (mLiveRoomAgoraFragment != null) {
            mLiveRoomAgoraFragment.cancelMic();
        }

        finish();
    }

    /**
     * Public so callers can see whether the room network dialog is open. While it is,
     * showGameNetError is suppressed too.
     */
    public boolean isShowNetError = false;
    public boolean isShowGameNetError = false;
    /**
     * Returns while either error dialog is open or the activity is finishing. Request code 104
     * routes the reconnect button to connectGameServerIfNeed and the cancel button to finishing
     * the activity.
     */
    public void showGameNetError() {

        if (isShowNetError || isShowGameNetError)
            return;
        if (this.act.isFinishing())
            return;

        isShowGameNetError = true;
        MyDialogFragment.createBuilder(act, act.getSupportFragmentManager())
                .setTitle(getResources().getString(R.string.error))
                .setMessage(getResources().getString(R.string.game_network_error_reconnect))
                .setNegativeButtonText(R.string.cancel)
                .setCancelable(false)
                .setRequestCode(104)
                .setPositiveButtonText(getResources().getString(R.string.reconnect)).show();
    }


    /**
     * Called from finish after EventBus unregistration to release the gift refresh receiver.
     */
    private void exitClean() {
        unRegisterRefreshReceiver();
    }


    /**
     * Stores the room and looks up the background view if the constructor did not find it. It then
     * registers the gift refresh receiver that exitClean releases in finish.
     */
    protected void prepare(Room room) {
        mRoom = room;

        if (mBackground == null) {
            mBackground = (TagImageView) findViewById(R.id.ivBackground);
        }
        registerRefreshReceiver();
    }

    /**
     * Registers on the activity, not on the row view, so it must be unregistered before the holder
     * is reused or the activity goes away.
     */
    private void registerRefreshReceiver() {
        mRefreshReceiver = new RefreshReceiver();
        act.registerReceiver(mRefreshReceiver, new IntentFilter("BROADCAST_GIFT_DIALOG_REFRESH"));
    }

    /**
     * The null check and reset make repeated calls do nothing after the first.
     */
    private void unRegisterRefreshReceiver() {
        if (mRefreshReceiver != null) {
            act.unregisterReceiver(mRefreshReceiver);
            mRefreshReceiver = null;
        }
    }

    /**
     * Refreshes the gift dialog of the normal or full show fragment when the gift refresh
     * broadcast arrives. The multi room fragment's dialog is not touched here.
     */
    private class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(mSimpleLiveRoomFragment != null && mSimpleLiveRoomFragment.getGiftDialog() != null) {
                mSimpleLiveRoomFragment.getGiftDialog().refresh();
            }

            if(mFullShowLiveRoomFragment != null && mFullShowLiveRoomFragment.getGiftDialog() != null) {
                mFullShowLiveRoomFragment.getGiftDialog().refresh();
            }
        }
    }

    /**
     * BACKGROUND delivery means EventBus calls this off the main thread. A post from a background
     * thread is handled on that thread, and a post from the main thread on EventBus's background
     * thread. The message is then written to the room server's socket.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void willSendSocketMessage(LiveMessage message) {
        sendSocketMessage(message);
    }

    public void sendSocketMessage(LiveMessage message) {
        mRoomServer.sendMessage(message);
    }

    /**
     * Clears the multi room controller's background mode when the host resumes.
     */
    public void onResume() {
        if (mLiveRoomAgoraFragment != null) {
            mLiveRoomAgoraFragment.getAgoraLiveObjectController().setInBackground(false);
        }
    }

    /**
     * Marks the multi room controller as backgrounded on pause, unless useFinish has started
     * leaving, in which case it stays in foreground mode.
     */
    public void onPause() {
        if (mLiveRoomAgoraFragment != null) {
            Logger.t(TAG).d("background on pause");
            if (!startQuitRoom) {
                mLiveRoomAgoraFragment.getAgoraLiveObjectController().setInBackground(true);
            } else {
                mLiveRoomAgoraFragment.getAgoraLiveObjectController().setInBackground(false);
            }
        }
    }

    /**
     * Shown at most once per holder. It sets password_showed, which makes later join errors 503
     * and 533 and password prompts remove the room instead. Request code 102 finishes the activity
     * from either button. Streams of every present fragment stop and the message socket closes, so
     * the room stays silent behind the dialog.
     */
    public void showRoomMuted(String message){
        if(mutedDialog != null) return;
        act.adapter.password_showed = true;
        act.backToCurrentActivity();
        mutedDialog = (MyDialogFragment) MyDialogFragment.createBuilder(act, act.getSupportFragmentManager()).setTitle("通知")
                .setMessage(message).setCancelable(false).setRequestCode(102)
                .setPositiveButtonText(R.string.ok).show();
        if(mSimpleLiveRoomFragment != null) {
            mSimpleLiveRoomFragment.stopUpPullStream();
        }
        if(mFullShowLiveRoomFragment != null) {
            mFullShowLiveRoomFragment.stopUpPullStream();
        }
        if(mLiveRoomAgoraFragment != null) {
            mLiveRoomAgoraFragment.stopUpPullStream();
        }
        if(mRoomServer != null){
            mRoomServer.closeMessageSocket();
        }
    }

    final ViewGroup container;

    private ImageView btn_web_action;

    /**
     * The container is made visible again because a room type update hides it. Multi goes to the
     * agora fragment, Show and FullShow go to the full show fragment, and anything else goes to
     * the normal fragment. The single caller passes mRoom.getRoomClass(), so both class checks
     * read the same value.
     */
    private void changeUi(Room.RoomClass roomClass) {
        long begin = System.currentTimeMillis();
        findViewById(R.id.container).setVisibility(View.VISIBLE);
        if (roomClass == Room.RoomClass.Multi) {
            entryMultiRoom();
        } else {
            if (mRoom.getRoomClass() == Room.RoomClass.Show || mRoom.getRoomClass() == Room.RoomClass.FullShow) {
                entryFullShowRoom();
            } else {
                entryNormalRoom();
            }
        }
        ULog.d(TAG, "changeUi: " + (System.currentTimeMillis() - begin));
    }

    private void entryMultiRoom() {
        // The application's worker thread is initialised before the multi room fragment is created
        // and pushed. The fragment receives both message controllers from the connected room
        // server.
        initAgoraWorkThread();

        mSimpleLiveRoomFragment = null;
        mFullShowLiveRoomFragment = null;

        mLiveRoomAgoraFragment = LiveRoomAgoraFragment2.newInstance();
        mLiveRoomAgoraFragment.setMessageController(getMessageController());
        mLiveRoomAgoraFragment.setGameMessageController(getGameMessageController());
        KShareUtil.pushNow(act, mLiveRoomAgoraFragment, R.id.container);
    }

    private void entryFullShowRoom() {
        mSimpleLiveRoomFragment = null;
        mLiveRoomAgoraFragment = null;

        // The room's extension data is passed in when the fragment is created, and the fragment
        // shares the server's live message controller.
        mFullShowLiveRoomFragment = FullShowLiveRoomFragment2.newInstance(mRoom.mRoomExtends);

        mFullShowLiveRoomFragment.setMessageController(getMessageController());
        KShareUtil.pushNow(act, mFullShowLiveRoomFragment, R.id.container);
    }

    private void entryNormalRoom() {
        mLiveRoomAgoraFragment = null;
        mFullShowLiveRoomFragment = null;

        mSimpleLiveRoomFragment = NormalLiveRoomFragment2.newInstance(mRoom.mRoomExtends);

        mSimpleLiveRoomFragment.setMessageController(getMessageController());
        KShareUtil.pushNow(act, mSimpleLiveRoomFragment, R.id.container);
    }

    /**
     * Dereferences mRoomServer, so it is only valid after a bind has connected. joinRoom checks
     * the result for null but not the server.
     */
    protected LiveMessageController getMessageController() {
        return mRoomServer.getMessageController();
    }

    public GameMessageController getGameMessageController(){
        return mRoomServer.getGameMessageController();
    }

    /**
     * The cast is unchecked. Asking for the wrong view type fails with ClassCastException at the
     * caller's assignment, not here.
     */
    protected <T extends View> T findViewById(int id) {
        return (T) itemView.findViewById(id);
    }

    private void initAgoraWorkThread() {
        KShareApplication app = (KShareApplication) act.getApplication();
        app.initWorkerThread();
    }

    protected Resources getResources() {
        return act.getResources();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSocketMessageErrorEvent(SocketMessageErrorEvent event) {
        // Ignored after finish. Only messages that carry an error go on to
        // processErrorSocketMessage.
        if (is_finished) {
            return;
        }
        if (event.message.mError != null) {
            ULog.d(TAG, "hashcode:" + this.hashCode() + " error code 1:" + event.message.mError.getError());
            processErrorSocketMessage(event.message);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGameSocketMessageErrorEvent(GameSocketMessageErrorEvent event){
        if (is_finished) {
            return;
        }
        if (event.message.mError != null) {
            ULog.d(TAG, "hashcode:" + this.hashCode() + "  error code 2:" + event.message.mError.getError());
            // Game errors 100404 and 100405 start a counted reconnect. Any other game error just
            // toasts the server's text.
            switch (event.message.mError.getError()){
                case 100404:
                case 100405:
                    retryConnectGameServer();
                    break;
                default:
                    Toaster.showLongAtCenter(act, event.message.mError.getErrorString());
                    break;
            }
        }
    }

    /**
     * retryCount goes up on every call, even without a multi room fragment. Calls 1 to 20 ask the
     * fragment to reconnect and post the current count, for example CardRetryConnectEvent(3) on
     * the third call. The 21st and later calls post -1 until a successful connect resets the
     * count.
     */
    private void retryConnectGameServer() {
        retryCount++;
        if (retryCount <= 20) {
            LiveRoomAgoraFragment liveRoomAgoraFragment = getLiveRoomAgoraFragment();
            if (liveRoomAgoraFragment != null) {
                liveRoomAgoraFragment.connectGameServerIfNeed();
                EventBus.getDefault().post(new CardEvent.CardRetryConnectEvent(retryCount));

            }
        } else {
            EventBus.getDefault().post(new CardEvent.CardRetryConnectEvent(-1));
        }
    }


    @Override
    public void onCommonRoomUpdateMessage(SimpleMessage message) {
        onRoomUpdateMessage(message);
    }

    @Override
    public void onCommReconnectMessage(ReconnectMessage message) {
        onReconnectProcess(message);
    }

    @Override
    public void onServerRoomVersionMessage(RoomVersionMessage message) {
        if (is_finished) {
            return;
        }
        // check compares the server's minimum version, pvmin. When it fails, the server's message
        // is toasted and the holder finishes.
        if (!RoomVersionMessage.check(message.pvmin)) {
            onRoomVersionTooLow(message.mMsg);
        }
    }

    @Override
    public void onRefreshRoom(SimpleMessage message) {
        if (mFullShowLiveRoomFragment != null) {
            mFullShowLiveRoomFragment.simulateJoinMessageLogic(message);
        } else if (mSimpleLiveRoomFragment != null) {
            mSimpleLiveRoomFragment.simulateJoinMessageLogic(message);
        } else if (mLiveRoomAgoraFragment != null) {
            message.mUid = Session.getCurrentAccount().uid;
            mLiveRoomAgoraFragment.simulateJoinMessageLogic(message);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomJoinOKEvent(JoinRoomOKEvent event) {
        EventBus.getDefault().post(new EntryRoomEvent(3));
        stopEntryRoomTimer();
        Alert mAlert = mRoom.alert;
        if (mAlert != null) {
            new SimpleDialog.Builder(act)
                    .setTitle(mAlert.getTitle())
                    .setContent(mAlert.getText())
                    .setButton2(mAlert.getAction(), (d, v) -> {
                        d.dismiss();
                    }).create().show();
        }
    }


    /**
     * Ignored after finish. Property changes are applied first, then the whole message goes to
     * whichever fragment exists. A needpwd change with no room reference, or a room type change,
     * returns before that forwarding and skips any remaining properties.
     */
    protected void onRoomUpdateMessage(SimpleMessage message) {
        if (is_finished) {
            return;
        }
        Logger.t(TAG).d(message.toString());
        if (message.mPropertys != null && message.mPropertys.size() > 0) {
            for (int i = 0; i < message.mPropertys.size(); i++) {
                SimpleMessage.Property property = message.mPropertys.get(i);
                //房间密码
                if (property.getType() == SimpleMessage.PropertyType.needpwd) {
                    // The room reference comes from the shared object. If it or its room is
                    // missing, the whole update is dropped, including forwarding to the fragment.
                    ILiveRoomActivity tmp2Room = LiveRoomShareObject.getRoomRef();
                    if (tmp2Room == null)
                        return;
                    Room r = tmp2Room.getRoom();
                    if (r == null)
                        return;
                    r.needpwd = "1".equals(property.getNewValue());
                    Room oldRoom = LiveRoomShareObject.getInstance().getRoom();
                    r.needpwd = "1".equals(property.getNewValue());
                    if (oldRoom != null)
                        oldRoom.needpwd = r.needpwd;
                    // The shared copies are already updated, but a refetch runs only when the
                    // value actually changed. It posts UIEvent(114) and loads room info again for
                    // the same rid. When the info arrives, the game icon and url are copied and
                    // the bottom button is redrawn.
                    if (!TextUtils.equals(property.getNewValue(), property.getOldValue())) {
                        EventBus.getDefault().post(new UIEvent(114));
                        Room newRoom = new Room();
                        newRoom.rid = r.rid;
                        newRoom.needpwd = r.needpwd;
                        newRoom.setListener(new SimpleRequestListener() {

                            @Override
                            public void onRequestFinished(RequestObj msg) {
                                super.onRequestFinished(msg);
                                if (msg != null && msg instanceof Room) {
                                    Room room = (Room) msg;
                                    r.game_icon = room.game_icon;
                                    r.game_url = room.game_url;
                                    ILiveRoomActivity room_tmp = tmp2Room;
                                    if (room_tmp == null)
                                        return;
                                    room_tmp.updateBtmButton(null);
                                }
                            }
                        });
                        newRoom.getRoomInfo();
                    }
                    // 房间类型改变
                } else if (property.getType() == SimpleMessage.PropertyType.Type) {
                    Logger.t(TAG).d(" old room: " + property.getOldValue() + ", new ROOM: " + property.getNewValue());
                    Room.RoomClass tmp = Room.RoomClass.getType(property.getNewValue());
                    // A type string that maps to the same RoomClass as before, or a missing mRoom,
                    // counts as no mode change and falls through to normal forwarding.
                    if (Room.RoomClass.getType(property.getOldValue()) != tmp && mRoom != null) {
                        mRoom.setRoomClass(tmp);
                        isChangeUI = true;
                        findViewById(R.id.container).setVisibility(View.INVISIBLE);
                        // The container is hidden at once, and the fragment swap waits one second
                        // on mHandler. If finish runs within that second, it removes the callback
                        // and the swap never happens.
                        mHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                handleRoomModeChange();
                            }
                        }, 1000);
                        return;
                    }
                }
            }
        }
        if (mSimpleLiveRoomFragment != null) {
            mSimpleLiveRoomFragment.roomUpdate(message);
        }
        if (mLiveRoomAgoraFragment != null) {
            mLiveRoomAgoraFragment.roomUpdate(message);
        }
        if (mFullShowLiveRoomFragment != null) {
            mFullShowLiveRoomFragment.roomUpdate(message);
        }
    }
    protected void onReconnectProcess(ReconnectMessage message) {
        // Ignored after finish. The server's text, if any, is toasted and open inputs of the
        // current fragment are closed. A RoomChangeEvent with a bare room for the same rid then
        // makes every registered holder, this one included, reconnect.
        if (is_finished) {
            return;
        }
        if (!TextUtils.isEmpty(message.text)) {
            Toaster.showLong(act, message.text);
        }
        if (mRoom.getRoomClass() == Room.RoomClass.Multi) {
            if (mLiveRoomAgoraFragment != null) {
                mLiveRoomAgoraFragment.closeInput();
            }
        } else {
            if(mSimpleLiveRoomFragment != null){
                mSimpleLiveRoomFragment.closeInput();
            }
            if (mFullShowLiveRoomFragment != null) {
                mFullShowLiveRoomFragment.closeInput();
            }
        }

        Room newRoom = new Room();
        newRoom.rid = getRoom().rid;
        EventBus.getDefault().post(new RoomChangeEvent(newRoom));
    }

    @Override
    public void onServerKickUserMessage(SimpleMessage message) {
        // The uid comparison ignores case. Only a kick aimed at the current account opens the
        // muted dialog, so kicks of other users are ignored here.
        if (message.mUser.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid)) {
            showRoomMuted(getResources().getString(R.string.kick_out_by_admin));
        }
    }


    @Override
    public void onToastMessage(SimpleMessage message) {
        // Skips messages with empty text and messages that arrive after finish.
        if (!TextUtils.isEmpty(message.mMsg) && !is_finished) {
            Toaster.showShortAtCenter(act, message.mMsg);
        }
    }

    @Override
    public void onAckKickUserMessage(SimpleMessage message) {
        if (is_finished) {
            return;
        }
        Toaster.showLongAtCenter(act, getResources().getString(R.string.kick_out_success));
    }

    @Override
    public void onCommMuteRoomMessage(LiveMessage message) {
        // Both this and the family handler below show fixed text through showRoomMuted, so the
        // once-per-holder rule and the activity finishing on confirm apply to them.
        if (is_finished) {
            return;
        }
        showRoomMuted("房间被封");
    }

    @Override
    public void onFamilyDisMessage(LiveMessage message) {
        if (is_finished) {
            return;
        }
        showRoomMuted("家族已解散");

    }

    /**
     * Only the multi room fragment's child back stack is cleared. Popping inclusively up to the
     * first entry's name empties it. An IllegalStateException, as raised after state has been
     * saved, is swallowed.
     */
    public void closeFragment(FragmentActivity context) {
        if (mLiveRoomAgoraFragment != null && mLiveRoomAgoraFragment.isAdded()) {
            FragmentManager manager = mLiveRoomAgoraFragment.getChildFragmentManager();
            if(manager.getBackStackEntryCount() > 0){
                try{
                    manager.popBackStack(manager.getBackStackEntryAt(0).getName(),
                            FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }catch(IllegalStateException e){
                    // 状态异常时忽略
                }
            }
        }
    }


    @Override
    public void onPositiveButtonClicked(int requestCode) {
        // Request codes 101 and 102 finish the activity. Code 103 clears the network dialog flag
        // and reconnects the room. Code 104 clears the game dialog flag and asks the multi room
        // fragment to reconnect the game server. Other codes are ignored.
        switch (requestCode) {
            case 101:
                act.finish();
                break;
            case 102:
                act.finish();
                break;
            case 103:
                isShowNetError = false;
                reconnect();
                break;
            case 104:
                isShowGameNetError = false;
                if(getLiveRoomAgoraFragment() != null) {
                    getLiveRoomAgoraFragment().connectGameServerIfNeed();
                }

                break;
        }
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {
        // Cancelling dialogs 102, 103 or 104 finishes the whole activity, not just this holder.
        // Other codes do nothing.
        switch (requestCode) {
            case 102:
            case 103:
            case 104:
                act.finish();
                break;
            default:
                break;
        }

    }

    public void finish() {
        // A second call returns at once with a logged stack. is_finished is set before the
        // fragments are removed, so guarded handlers drop events during teardown. Each of the
        // three removal blocks has its own try, so a failure in one does not stop the others. All
        // removals are committed in one synchronous transaction that tolerates saved state. After
        // that come EventBus unregistration, poll and receiver cleanup, handler callbacks, server
        // teardown and clearing the container. The activity itself keeps running.
        if(is_finished) {
            ULog.debugStack(TAG, "Skip dup finish");
            return ;
        }

        LiveRoomShareObject.getInstance().lianmai_mute = false;
        stopEntryRoomTimer();
        long s = System.currentTimeMillis();
        is_finished = true; // 第一时间关掉视频层
        closeFragment(act);

        FragmentManager fm = act.getSupportFragmentManager();
        FragmentTransaction tran = null;
        try {
            if (mSimpleLiveRoomFragment != null) {
                InputFragment inputFragment = mSimpleLiveRoomFragment.getInputFragment();
                // Clearing the input fragment's handler before removal keeps its queued work from
                // touching a removed fragment.
                if (inputFragment != null) {
                    inputFragment.clearHandler();
                }
                tran = fm.beginTransaction();
                tran.remove(mSimpleLiveRoomFragment);
                mSimpleLiveRoomFragment = null;
            }
        } catch (Throwable e) {
            Log.e("dbg_", "", e);
        }
        try {
            if (mLiveRoomAgoraFragment != null) {
                InputFragment inputFragment = mLiveRoomAgoraFragment.getInputFragment();
                if (inputFragment != null) {
                    inputFragment.clearHandler();
                }
                if (tran == null) {
                    tran = fm.beginTransaction();
                }
                tran.remove(mLiveRoomAgoraFragment);
                mLiveRoomAgoraFragment = null;
            }
        } catch (Throwable e) {
            Log.e("dbg_", "", e);
        }
        try {
            if (mFullShowLiveRoomFragment != null) {
                InputFragment inputFragment = mFullShowLiveRoomFragment.getInputFragment();
                if (inputFragment != null) {
                    inputFragment.clearHandler();
                }
                if (tran == null) {
                    tran = fm.beginTransaction();
                }
                tran.remove(mFullShowLiveRoomFragment);
                mFullShowLiveRoomFragment = null;
            }
        } catch (Throwable e) {
            Log.e("dbg_", "", e);
        }
        if (tran != null) {
            try {
                tran.commitNowAllowingStateLoss();
            } catch (Throwable e) {
                Log.e("dbg_", "", e);
            }
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        waitDispose();
        exitClean(); // 退出所有的清理
        if (mHandler != null)
            mHandler.removeCallbacksAndMessages(null);
        // Dereferences mRoomServer, so finish expects startConnectRoom to have connected at least
        // once.
        mRoomServer.onDestory();
        // Detaching the listener stops a pending request on the room from calling back into a
        // finished holder.
        if (mRoom != null)
            mRoom.setListener(null);
        container.removeAllViews();
        btn_web_action = null;
        long cost = System.currentTimeMillis() - s;
        ULog.debugStack(TAG, "dbg_ ROOMPAGE " + page_idx + " room finished, hash: " + hashCode() + ", cost " + cost);
    }

    @Override
    public void resumeAudio(){
        if(mFullShowLiveRoomFragment != null){
            mFullShowLiveRoomFragment.resumeAudio();
        }else if(mSimpleLiveRoomFragment != null){
            mSimpleLiveRoomFragment.resumeAudio();
        }else if(mLiveRoomAgoraFragment != null){
            mLiveRoomAgoraFragment.resumeAudio();
        }
        paused = false;
    }

    private boolean paused = false;
    @Override
    public boolean isPaused(){
        return paused;
    }
    @Override
    public void pauseAudio(){
        if(paused){
            return ;
        }
        if(mFullShowLiveRoomFragment != null){
            mFullShowLiveRoomFragment.pauseAudio();
        }else if(mSimpleLiveRoomFragment != null){
            mSimpleLiveRoomFragment.pauseAudio();
        }else if(mLiveRoomAgoraFragment != null){
            mLiveRoomAgoraFragment.pauseAudio();
        }
        paused = true;
    }

    /**
     * 把当前房间的消息列表交给 Activity
     */
    private void checkListView(){
        // The normal fragment's message layout is handed over as a plain View and ends the search.
        // Otherwise the full show or multi room public list is handed over, but only if it really
        // is a PublicItemsListView and the adapter is set.
        if(is_finished) return;
        if(mSimpleLiveRoomFragment != null){
            View simple = mSimpleLiveRoomFragment.findViewById(R.id.room_message_layout);
            if(simple != null) {
                act.setListView(simple);
                return;
            }
        }
        View listView = null;
        if(mFullShowLiveRoomFragment != null){
            listView = mFullShowLiveRoomFragment.findViewById(R.id.public_items_listview);
        } else if(mLiveRoomAgoraFragment != null){
            listView = mLiveRoomAgoraFragment.findViewById(R.id.public_items_listview);
        }
        if (listView != null && adapter != null && listView instanceof PublicItemsListView) {
            act.setListView((PublicItemsListView) listView);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKickOutEvent(KickOutEvent event) {
        if(event.notDialogTip){
            kickOut(event.user, 60 * 60 * 24);
        } else {
            String string = getResources().getString(R.string.is_sure_to_kick_out);
            MMAlert.showMyAlertDialog(act, getResources().getString(R.string.ensure), string, R.string.ensure, R.string.cancel,
                    new MMAlert.OnAlertSelectId() {

                        @Override
                        public void onClick(int whichButton) {
                            switch (whichButton) {
                                case 102: {
                                    kickOut(event.user, 60 * 60 * 24);
                                }
                                break;
                            }
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                }
            });
        }
    }

    /**
     * 踢人
     */
    public void kickOut(User u, long during) {
        // A null user or the current account, compared without case, is ignored. On a finished
        // request, errno -1000 toasts success and any other errno toasts its error text. A failed
        // request toasts its error unless the errno is -1000.
        if (u == null)
            return;
        if(u.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid)) {
            return;
        }

        UserRelationship rationshipAction = new UserRelationship();
        rationshipAction.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj msg) {
                if (msg.getErrno() == -1000)
                    Toaster.showLongAtCenter(act, getResources().getString(R.string.kick_out_success));
                else
                    Toaster.showLongAtCenter(act, ContextError.getErrorString(msg.getErrno()));
            }

            @Override
            public void onRequestFailed(RequestObj msg) {
                if(msg.getErrno() != -1000) {
                    Toaster.showLongAtCenter(act, ContextError.getErrorString(msg.getErrno()));
                }
            }
        });
        rationshipAction.kickUser(u.mUid, mRoom.rid, during);
    }

    public SocketRouter getSocketRouter(){
        return mRoomServer.getSocketRouter();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomPermissionEvent(RoomPermissionEvent event){
        if (mLiveRoomAgoraFragment != null) {
            if (event.code == 201) {
                mPermissionBackEvent = new RoomPermissionBackEvent(event.simpleMessage, event.pos, event.code, event.upMicMode);
            } else if (event.code == 202) {
                mPermissionBackEvent = new RoomPermissionBackEvent(event.micMessage, event.pos, event.code, event.upMicMode);
            }
        } else if (mSimpleLiveRoomFragment != null || mFullShowLiveRoomFragment != null) {
            mPermissionBackEvent = new RoomPermissionBackEvent(event.micMessage, event.intent, event.code);
        }

        if (RequestPermissionUtils.RequestPermission(act, getPermissions(mPermissionBackEvent), getPermissionsMusts(mPermissionBackEvent), event.code))
            return;

        if (mLiveRoomAgoraFragment != null) {
            if (event.code == 201) {
                EventBus.getDefault().post(new RoomPermissionBackEvent(event.simpleMessage, event.pos, event.code, event.upMicMode));
            } else if (event.code == 202) {
                EventBus.getDefault().post(new RoomPermissionBackEvent(event.micMessage, event.pos, event.code, event.upMicMode));
            }
        } else if (mSimpleLiveRoomFragment != null || mFullShowLiveRoomFragment != null) {
            EventBus.getDefault().post(new RoomPermissionBackEvent(event.micMessage, event.intent, event.code).setDenied(false));
        }
    }

    private RoomPermissionBackEvent mPermissionBackEvent;

    /**
     * A video request needs audio and camera. A null or non-video event falls back to audio only.
     * getPermissionsMusts makes the same choice, so the two arrays stay paired.
     */
    private String[] getPermissions(RoomPermissionBackEvent permissionBackEvent) {
        if (permissionBackEvent != null && permissionBackEvent.isVideo()) {
            return mPermissions;
        } else {
            return mAudioPermissions;
        }
    }

    private boolean[] getPermissionsMusts(RoomPermissionBackEvent permissionBackEvent) {
        if (permissionBackEvent != null && permissionBackEvent.isVideo()) {
            return mPermissionsMusts;
        } else {
            return mAudioPermissionsMusts;
        }
    }

    /**
     * For codes 201 to 205, checkPermission returning true is treated as denied. Code 201 with
     * resultCode 1 posts the pending event unchecked. Code 202 finishes the holder when denied.
     * Code 204 posts with the denied flag either way, and 205 posts only when granted. Code 101
     * stores the camera file, which code 4 later posts as an ImageEvent.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if (requestCode == 201) {
            if(resultCode == 1){
                EventBus.getDefault().post(mPermissionBackEvent);
            }else {
                if (RequestPermissionUtils.checkPermission(act, getPermissions(mPermissionBackEvent), getPermissionsMusts(mPermissionBackEvent))) {
                    Toaster.showShortToast(R.string.room_permission_denied);
                } else {
                    EventBus.getDefault().post(mPermissionBackEvent);
                }
            }
        } else if (requestCode == 202) {
            if (RequestPermissionUtils.checkPermission(act, getPermissions(mPermissionBackEvent), getPermissionsMusts(mPermissionBackEvent))) {
                Toaster.showShortToast(R.string.room_permission_denied);
                finish();
            } else {
                EventBus.getDefault().post(mPermissionBackEvent);
            }
        } else if (requestCode == 203) {
            if (RequestPermissionUtils.checkPermission(act, getPermissions(mPermissionBackEvent), getPermissionsMusts(mPermissionBackEvent))) {
                Toaster.showShortToast(R.string.room_permission_denied);
            } else {
                EventBus.getDefault().post(mPermissionBackEvent);
            }
        } else if (requestCode == 204) {
            if (RequestPermissionUtils.checkPermission(act, getPermissions(mPermissionBackEvent), getPermissionsMusts(mPermissionBackEvent))) {
                EventBus.getDefault().post(mPermissionBackEvent.setDenied(true));
                Toaster.showShortToast(R.string.room_permission_denied_preview);
            } else {
                EventBus.getDefault().post(mPermissionBackEvent.setDenied(false));
            }
        } else if (requestCode == 205) {
            if (!RequestPermissionUtils.checkPermission(act, getPermissions(mPermissionBackEvent), getPermissionsMusts(mPermissionBackEvent))) {
                EventBus.getDefault().post(mPermissionBackEvent.setDenied(false));
            }
        } else if (requestCode == 4) {
            if(imageFile != null) {
                EventBus.getDefault().post(new ImageEvent(imageFile.getAbsolutePath(), 1));
            }
        }else if(requestCode == 101) {
            File file = CameraUtil.onActivityResult(requestCode, resultCode, data, null, this);
            imageFile = null;
            if(file != null){
                imageFile = file;
            }
        }
    }

    /**
     * Set by a request 101 result and read by request 4, so the capture has to come back before
     * its image is posted. It is reset to null before each capture result.
     */
    File imageFile = null;

    private void showRoomPassword() {
        // A prompt already shown, or a muted dialog that set the flag, makes this remove the room
        // instead of prompting again. For example, a first 509 prompts with passwordShowNum 1. A
        // wrong password goes through joinRoom, which clears the flag, and the next 509 prompts
        // with count 2 plus the password error toast.
        if (act.adapter.password_showed) {
            removeRoom();
            return;
        }
        act.adapter.password_showed = true;
        passwordShowNum++;
        if (passwordShowNum > 1) {
            Toaster.showLongAtCenter(act, getResources().getString(R.string.password_error));
        }
        final MyDialogFragment dialog = (MyDialogFragment) MyDialogFragment.createBuilder(act, act.getSupportFragmentManager())
                .setTitle(getResources().getString(R.string.input_room_password))
                .setLayoutId(R.layout.inputdialog)
                .setNegativeButtonText(R.string.cancel)
                .setCancelable(false)
                .setPositiveButtonText(R.string.ok).show();
        dialog.setInputEnable(true);
        dialog.setISimpleDialogListener(new ISimpleDialogListener() {
            @Override
            public void onPositiveButtonClicked(int requestCode) {
                // The typed password is sent with forceJoin false, then the keyboard is hidden on
                // the UI thread. Cancelling also hides the keyboard but finishes the activity.
                String password = ((EditText) dialog.getDialog().findViewById(R.id.dialog_input)).getText().toString();
                joinRoom(password, false);
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        KShareUtil.hideSoftInputFromWindow(act, dialog.getDialog().findViewById(R.id.dialog_input));
                    }
                });
            }

            @Override
            public void onNegativeButtonClicked(int requestCode) {
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        KShareUtil.hideSoftInputFromWindow(act, dialog.getDialog().findViewById(R.id.dialog_input));
                    }
                });
                act.finish();
            }
        });
    }

    protected void joinRoom(String password, boolean forceJoin) {
        // A missing message controller means no connection, so nothing is sent. password_showed is
        // cleared first so a refused password can prompt again.
        if (getMessageController() != null) {
            adapter.password_showed = false;
            mRoomServer.joinRoom(password, forceJoin);
        }
    }

    public boolean isRecordController() {
        // The multi room fragment has no record controller check here, so it returns false. This
        // and the delegating methods below forward to the normal or full show fragment, whichever
        // exists.
        if (mSimpleLiveRoomFragment != null) {
            return mSimpleLiveRoomFragment.mController.isRecordController();
        } else if (mFullShowLiveRoomFragment != null) {
            return mFullShowLiveRoomFragment.mController.isRecordController();
        }
        return false;
    }

    public void getRelation() {
        if (mSimpleLiveRoomFragment != null) {
            if (mSimpleLiveRoomFragment.mGetRelation != null) {
                mSimpleLiveRoomFragment.mGetRelation.getRelation();
            }
        } else if (mFullShowLiveRoomFragment != null && mFullShowLiveRoomFragment.mGetRelation != null) {
            mFullShowLiveRoomFragment.mGetRelation.getRelation();
        }
    }

    public void setClubUserApply(int applyNum) {
        if (mSimpleLiveRoomFragment != null) {
            mSimpleLiveRoomFragment.mClubUserApply = applyNum;
        } else if (mFullShowLiveRoomFragment != null) {
            mFullShowLiveRoomFragment.mClubUserApply = applyNum;
        }
    }

    public int getClubUserApply() {
        if (mSimpleLiveRoomFragment != null) {
            return mSimpleLiveRoomFragment.mClubUserApply;
        } else if (mFullShowLiveRoomFragment != null) {
            return mFullShowLiveRoomFragment.mClubUserApply;
        }
        return 0;
    }

    public void updateClubApplyNotify(int num)
    {
        if (mSimpleLiveRoomFragment != null) {
            mSimpleLiveRoomFragment.updateClubApplyNotify(num);
        } else if (mFullShowLiveRoomFragment != null) {
            mFullShowLiveRoomFragment.updateClubApplyNotify(num);
        }
    }

    /**
     * The normal fragment sends directly. The multi room and full show fragments receive a
     * ChatEvent(4) for the user through EventBus instead.
     */
    public void sendMessage(User mUser, boolean isQuickMessage) {
        if (mSimpleLiveRoomFragment != null) {
            mSimpleLiveRoomFragment.sendMessage(mUser, isQuickMessage);
        } else if (mLiveRoomAgoraFragment != null) {
            EventBus.getDefault().post(new ChatEvent(4, mUser));
        } else if (mFullShowLiveRoomFragment != null) {
            EventBus.getDefault().post(new ChatEvent(4, mUser));
        }
    }

    public void callDownMic() {
        if (mSimpleLiveRoomFragment != null) {
            mSimpleLiveRoomFragment.callDownMic();
        } else if (mFullShowLiveRoomFragment != null) {
            mFullShowLiveRoomFragment.callDownMic();
        }
    }

    public void showJumpRoomDialog(String uid, String name) {
        if (mSimpleLiveRoomFragment != null) {
            mSimpleLiveRoomFragment.showJumpRoomDialog(uid, name);
        } else if (mFullShowLiveRoomFragment != null) {
            mFullShowLiveRoomFragment.showJumpRoomDialog(uid, name);
        }
    }

    public void dissConnectInviteRoom() {
        if (mSimpleLiveRoomFragment != null) {
            mSimpleLiveRoomFragment.dissConnectInviteRoom();
        } else if (mFullShowLiveRoomFragment != null) {
            mFullShowLiveRoomFragment.dissConnectInviteRoom();
        }
    }

    public boolean canSendTiGift() {
        if (mSimpleLiveRoomFragment != null) {
            return mSimpleLiveRoomFragment.canSendTiGift();
        } else if (mFullShowLiveRoomFragment != null) {
            return mFullShowLiveRoomFragment.canSendTiGift();
        }
        return false;
    }

    public boolean canSendBaoGift() {
        if (mSimpleLiveRoomFragment != null) {
            return mSimpleLiveRoomFragment.canSendBaoGift();
        } else if (mFullShowLiveRoomFragment != null) {
            return mFullShowLiveRoomFragment.canSendBaoGift();
        }
        return false;
    }

    public int getGiftNum() {
        if (mSimpleLiveRoomFragment != null) {
            return mSimpleLiveRoomFragment.getGiftNum();
        } else if (mFullShowLiveRoomFragment != null) {
            return mFullShowLiveRoomFragment.getGiftNum();
        }
        return 0;
    }

    /**
     * Safe to call repeatedly. It disposes and clears only a live subscription.
     */
    private void waitDispose() {
        if (mWaitDisposable != null && !mWaitDisposable.isDisposed()) {
            mWaitDisposable.dispose();
            mWaitDisposable = null;
        }
    }

    private Disposable mWaitDisposable;

    public void setFragmentDestroyed(boolean destroyed) {
        this.isFragmentDestroyed = destroyed;
    }

    public SendGiftBottomDialog getGiftDialog() {
        if (mSimpleLiveRoomFragment != null) {
            return mSimpleLiveRoomFragment.getGiftDialog();
        } else if (mFullShowLiveRoomFragment != null) {
            return mFullShowLiveRoomFragment.getGiftDialog();
        } else if (mLiveRoomAgoraFragment != null) {
            return mLiveRoomAgoraFragment.getGiftDialog();
        }
        return null;
    }

    /**
     * Unlike the other lookups, the multi room fragment is checked before the full show one.
     * Because at most one field is set, the order does not change the result.
     */
    public RoomGameHelper getGameHelper() {
        if (mSimpleLiveRoomFragment != null) {
            return mSimpleLiveRoomFragment.getGameHelper();
        } else if (mLiveRoomAgoraFragment != null) {
            return mLiveRoomAgoraFragment.getGameHelper();
        } else if (mFullShowLiveRoomFragment != null) {
            return mFullShowLiveRoomFragment.getGameHelper();
        }
        return null;
    }

    public boolean isOnVideoMic() {
        if (mLiveRoomAgoraFragment != null) {
            return mLiveRoomAgoraFragment.isOnVideoMic();
        }
        return false;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomChangeEvent(CallRoomChangeEvent event) {
        if (event == null || TextUtils.isEmpty(event.rid))
            return;
        if (getRoom() != null && getRoom().rid.equals(event.rid)) {
            Toaster.showLongToast("您已在此房间了");
            return;
        }
        changeRoom(event.rid);
    }


    public void changeRoom(String rid) {
        // The switch is passed as a callback to checkDownMic, so the rid reaches the fragment only
        // when that check runs the callback.
        LiveRoomShareObject.checkDownMic(getContext(),()->{
            if (mSimpleLiveRoomFragment != null) {
                mSimpleLiveRoomFragment.changeRoom(rid);
            }
            if (mFullShowLiveRoomFragment != null) {
                mFullShowLiveRoomFragment.changeRoom(rid);
            }
            if (mLiveRoomAgoraFragment != null) {
                mLiveRoomAgoraFragment.changeRoom(rid);
            }
        });
    }

    /**
     * Only the normal and full show rooms can look up a mic user. The multi room returns null.
     */
    public LiveObjectController.LiveObjectIndex findMicUser(String uid) {
        if(mSimpleLiveRoomFragment != null) {
            return mSimpleLiveRoomFragment.findMicUser(uid);
        }
        if(mFullShowLiveRoomFragment != null){
            return mFullShowLiveRoomFragment.findMicUser(uid);
        }
        return null;
    }

    public LiveObject findLiveObj(LiveObjectController.LiveObjectIndex idx) {
        // Only NFRoomState can resolve a live object. Any other room state gives null.
        if(mRoomServer.getRoomState() instanceof NFRoomState){
            return ((NFRoomState)mRoomServer.getRoomState()).findLiveObj(idx);
        }
        return null;
    }

    public boolean isInMic(String mUserTo) {
        if (mSimpleLiveRoomFragment != null) {
            return mSimpleLiveRoomFragment.isInMic(mUserTo);
        }
        if (mLiveRoomAgoraFragment != null) {
            return mLiveRoomAgoraFragment.isOnMic(mUserTo);
        }
        if (mFullShowLiveRoomFragment != null) {
            return mFullShowLiveRoomFragment.isInMic(mUserTo);
        }
        return false;
    }

    @Override
    public Room getRoom() {
        return mRoom;
    }

    public void sendMultiReqMessage() {
        if (mSimpleLiveRoomFragment != null) {
            mSimpleLiveRoomFragment.sendMultiReqMessage();
        }
        if (mFullShowLiveRoomFragment != null) {
            mFullShowLiveRoomFragment.sendMultiReqMessage();
        }
    }

    /**
     * Removes this room from the adapter only when this holder is the adapter's current one. A
     * holder that is not current leaves the list unchanged.
     */
    protected void removeRoom() {
        if (adapter.mCurrentHolder == this) {
            adapter.removeRoom(adapter.mCurrentHolder);
        }
    }

    public BaseRoomFragment getRoomFragment() {
        if (mSimpleLiveRoomFragment != null) {
            return mSimpleLiveRoomFragment;
        }
        if (mLiveRoomAgoraFragment != null) {
            return mLiveRoomAgoraFragment;
        }
        if (mFullShowLiveRoomFragment != null) {
            return mFullShowLiveRoomFragment;
        }
        return null;
    }

    public void removeSendGiftTipMsg() {
        if (mSimpleLiveRoomFragment != null) {
            mSimpleLiveRoomFragment.removeSendGiftTipMsg();
        }
        if (mFullShowLiveRoomFragment != null) {
            mFullShowLiveRoomFragment.removeSendGiftTipMsg();
        }
    }

    public void updateBtmButton(String url) {
        // The button is looked up lazily and cached. It is shown only when the room has both a
        // game icon and a game url and the sibling card button is not visible. For example, a
        // visible card button hides it. The click handler reads the room again at click time,
        // parses its game url into an item and opens it. Without the icon and url the button is
        // hidden.
        if (act.isFinishing()) {
            return;
        }
        if (btn_web_action == null) {
            btn_web_action = (ImageView) findViewById(R.id.btn_web_action);
        }
        if (btn_web_action == null) {
            return;
        }
        Room room = getRoom();
        if (room != null && !TextUtils.isEmpty(room.game_icon) && !TextUtils.isEmpty(room.game_url)) {
            View cardButton = null;
            try {
                cardButton = ((View) btn_web_action.getParent()).findViewById(R.id.btn_card);
            } catch (Exception e) {
            }
            btn_web_action.setVisibility(cardButton == null || cardButton.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
            GlideApp.with(act).load(mRoom.game_icon).into(btn_web_action);
            btn_web_action.setOnClickListener(v -> {
                Room current = getRoom();
                if (current != null && current.game_icon != null) {
                    GuangChang.Item item = URLUtils.parseUrlToItem(current.game_url);
                    UIUtils.GuangChangItemEntryReal(act, item, true, true);
                }
            });
            return;
        }
        btn_web_action.setVisibility(View.GONE);
    }
}
