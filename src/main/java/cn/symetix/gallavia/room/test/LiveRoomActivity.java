/*
 * Runs a live room screen. It reads the Room from its launch intent, binds a RoomLiveServer and
 * runs that server's three connect steps: room info, socket info and socket connection. After room
 * info, the room class picks one of three fragments to push into R.id.container. At most one of
 * mSimpleLiveRoomFragment, mLiveRoomAgoraFragment and mFullShowLiveRoomFragment is non-null at a
 * time, so most interface methods just forward to whichever one is set. Socket errors, room
 * updates, and permission, kick and room-change requests arrive as EventBus events or IRoomSeesion
 * callbacks, and each ends in a dialog, a reconnect or finish(). An entry countdown, flag-guarded
 * net-error dialogs and a game retry counter drive reconnection, while the static sref and
 * LiveRoomShareObject carry state beyond this instance.
 */
package cn.symetix.gallavia.room.test;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.gallavia.blackbeauty.login.activity.EnterPhoneActivity;
import cn.gallavia.blackbeauty.login.fragment.EnterPhoneFragment;
import cn.gallavia.blackbeauty.main.jingxun2_room.LiveRoomManager;
import cn.gallavia.requestpermission.RequestPermissionUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.filter.FilterUtil;
import cn.symetix.gallavia.input.phiz.game.RoomGameHelper;
import cn.symetix.gallavia.interfaces.IRoomSeesion;
import cn.symetix.gallavia.room.RoomFloatManager;
import cn.symetix.gallavia.room.RoomLiveServer;
import cn.symetix.gallavia.room.SocketRouter;
import cn.symetix.gallavia.room.agora.LiveRoomAgoraFragment;
import cn.symetix.gallavia.room.agora.LiveRoomAgoraFragment2;
import cn.symetix.gallavia.room.agora.LiveRoomBusinessHandler;
import cn.symetix.gallavia.room.agora.controller.AgoraLiveObjectController;
import cn.symetix.gallavia.room.agora.data.AgoraLiveRecorderFaceU;
import cn.symetix.gallavia.room.agora.event.AgoraEvent;
import cn.symetix.gallavia.room.agora.event.ChatEvent;
import cn.symetix.gallavia.room.agora.event.GiftEvent;
import cn.symetix.gallavia.room.agora.event.KickOutEvent;
import cn.symetix.gallavia.room.agora.event.UIEvent;
import cn.symetix.gallavia.room.agora.event.permission.RoomPermissionBackEvent;
import cn.symetix.gallavia.room.agora.event.permission.RoomPermissionEvent;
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
import cn.symetix.gallavia.room.message.ContextError;
import cn.symetix.gallavia.room.message.LiveMessage;
import cn.symetix.gallavia.room.message.MessageKey;
import cn.symetix.gallavia.room.message.ReconnectMessage;
import cn.symetix.gallavia.room.message.RoomVersionMessage;
import cn.symetix.gallavia.room.message.SimpleMessage;
import cn.symetix.gallavia.room.message.SocketMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.messagecontroller.GameMessageController;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageController;
import cn.symetix.gallavia.room.test.room_hechang.RoomHCInfo;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.AuthCheck;
import cn.symetix.gallavia.utils.CameraUtil;
import cn.symetix.gallavia.utils.URLUtils;
import cn.symetix.gallavia.utils.sp.ISp;
import cn.symetix.gallavia.utils.sp.TempSp;
import cn.symetix.gallavia.widget.SimpleDialog;
import cn.symetix.refactor.utils.LooperUtils;

import com.bumptech.glide.request.RequestOptions;
import com.huajiao.Accelerometer;
import com.orhanobut.logger.Logger;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.MyDialogFragment;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.Alert;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.LiveConfig;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.SimpleUserList;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.SvgaBubbleResInfoObj;
import com.garretra.kshare.requestobjs.UserRelationship;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;
import com.wc.breakpad.BreakpadInit;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.dortevel.fastapi.API;

/**
 * The request-code dialogs shown below are answered through the ISimpleDialogListener methods,
 * which switch on the DIALOG_*_CODE constants.
 */
public class LiveRoomActivity extends BaseFragmentActivity implements ILiveRoomActivity, ISimpleDialogListener, IRoomSeesion {

    private static final String TAG = "LiveRoomActivity";
    /**
     * Intent extra keys read back by initData. ROOM must hold a Serializable Room or the activity
     * finishes; SONG holds a Song and MEDIA a string, and both are copied into
     * LiveRoomShareObject.
     */
    public static final String ROOM = "room";
    public static final String SONG = "song";
    public static final String MEDIA = "mMedia";

    private String mMedia;
    private Song inputSong;

    private RoomLiveServer mRoomServer;

    /**
     * These two flags keep a second room or game net-error dialog from stacking on the first. Each
     * is cleared only when the positive button of its own dialog is pressed.
     */
    private boolean isShowNetError = false;
    private boolean isShowGameNetError = false;
    /**
     * Once set, this field is never cleared in this class, so showRoomMuted shows its notice at
     * most once per activity.
     */
    private MyDialogFragment mutedDialog = null;

    protected Room mRoom;
    private ImageView mBackground;

    private Account mUser;
    /**
     * Points at the most recently created instance. onDestroy compares it with this, so when an
     * older instance is destroyed after a newer one was created, the shared room state and the
     * newer reference are left alone.
     */
    public static WeakReference<LiveRoomActivity> sref;
    /**
     * Returns null before any instance has set sref, after the current instance's onDestroy
     * cleared it, or once the referenced activity has been collected.
     */
    public static LiveRoomActivity get() {
        return null == sref ? null : sref.get();
    }

    private int passwordShowNum = 0; // 房间密码提示次数

    /**
     * Set through setFragmentDestroyed. handleRoomModeChange waits for it to become true before
     * reconnecting, and showNetError skips its fragment calls while it is true.
     */
    private boolean isFragmentDestroyed = false;
    /**
     * entryMultiRoom, entryFullShowRoom and entryNormalRoom each set one of these three fields and
     * null the other two, and handleRoomModeChange nulls all three. At most one is therefore
     * non-null at any time.
     */
    private NormalLiveRoomFragment mSimpleLiveRoomFragment;
    private LiveRoomAgoraFragment mLiveRoomAgoraFragment;
    private FullShowLiveRoomFragment mFullShowLiveRoomFragment;
    /**
     * Carries the one-second delayed mode change. onDestroy removes all of its callbacks, so a
     * pending change does not run after destruction.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any room LiveRoomManager still holds is left before this one starts, after the chorus
        // info is reset.
        RoomHCInfo.get().reset();

        if (LiveRoomManager.get().isInRoom()) {
            LiveRoomManager.get().exitRoom();
        }

        // LiveRoomShareObject outlives this activity, so its per-room flags are reset on every
        // entry; onDestroy of the current room resets lianmai_mute and is_previewing again.
        LiveRoomShareObject.getInstance().anim_zuojia = true;
        LiveRoomShareObject.getInstance().old_anim_zuojia = true;
        LiveRoomShareObject.getInstance().lianmai_mute = false;
        LiveRoomShareObject.is_previewing = false;

        // SOFT_INPUT_ADJUST_NOTHING keeps the keyboard from resizing or panning the room layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        setContentView(R.layout.activity_live_room);
        // initData fails only when the intent carries no Room. The rest of onCreate still runs
        // after finish(), and onCreateIdle guards its room steps with a null check on mRoom.
        boolean success = initData();
        if (!success) {
            Toaster.showShortToast(R.string.room_info_error);
            finish();

        }
        mBackground = (ImageView) findViewById(R.id.ivBackground);

        // The entry spinner starts hidden. onEntryRoomEvent shows it only on event 0, which the
        // entry timer posts one second after it starts.
        entryLoading = (ProgressBar) findViewById(R.id.entry_room_pb);
        if(entryLoading!=null){
            entryLoading.setVisibility(View.GONE);
        }
        // Registered here and unregistered in onDestroy. Every @Subscribe method below receives
        // events only between these two points.
        EventBus.getDefault().register(this);
        // Deferred through LooperUtils.delayRunWhenUiIdle. Until onCreateIdle runs, mRoomServer is
        // null, no broadcast receivers are registered and acc does not exist.
        LooperUtils.delayRunWhenUiIdle(new Runnable() {
            @Override
            public void run() {
                onCreateIdle();
            }
        });
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        // Marks the shared object as in a room and publishes this instance through sref. onDestroy
        // undoes both only if sref still points at this instance.
        LiveRoomShareObject.getInstance().setInRoom(true);
        sref = new WeakReference<>(this);
        SvgaBubbleResInfoObj.initGetSvgaChatResInfo();

        LiveRoomManager.get().onLaunchLiveRoom();
        LiveRoomShareObject.getInstance().setLaunchTaskId(getIntent());

        CommonUtil.deleteRoomRecordSongTmpDir();
    }

    /**
     * Posting EntryRoomEvent(3) hides any spinner first. startEntryRoomTimer then posts event 1
     * and begins the 30-second countdown before startConnectRoom binds the server.
     */
    private void onCreateIdle() {
        if (null != mRoom) {

            EventBus.getDefault().post(new EntryRoomEvent(3));
            startEntryRoomTimer();

            startConnectRoom(mRoom);

            ISp.BaseSp.getSp(this, TempSp.class).saveRoomId(mRoom.rid);
        }

        // These receivers are released by exitClean in onDestroy. Each unregister is null-guarded,
        // so a destroy that comes before this idle callback has nothing to unregister.
        registerPhoneStatReceiver();
        registerJumpToMainReceiver();

        registerRefreshReceiver();

        registerFinishReceiver();
        // acc is created and started here. onResume starts it again and onPause stops it; both
        // check for null because onResume can run before this idle callback.
        acc = new Accelerometer(getApplicationContext());
        acc.start();

        SimpleUserList.initSimpleUids();
        // Must run before initBreakPad. That method creates its own crashDump folder under
        // getFilesDir only when externalReportPath is still null.
        initExternalReportPath();
        initBreakPad();
    }

    /**
     * A plain connect leaves the canNext check of step one to mRoomServer.canNextReqIpInfo(). Only
     * handleRoomModeChange passes forceJoinMsg true, which skips that check.
     */
    private void startConnectRoom(Room room){
        startConnectRoom(room,false);
    }
    private void startConnectRoom(Room room , boolean forceJoinMsg){

        // bindServer delivers the RoomLiveServer through onServiceConnected. The handle it returns
        // runs the three connect steps, and each step reports through its own callback object
        // below.
        RoomLiveServer.bindServer(new RoomLiveServer.ServiceConnection() {
            @Override
            public void onServiceConnected(RoomLiveServer server) {

                // Without a server the room cannot be driven, so the activity finishes.
                if(null == server) {
                    finish();
                    return;
                }
                // The session is attached only when a different server instance arrives, so
                // binding the same server again does not set it a second time.
                if(server != mRoomServer) {
                    mRoomServer = server;
                    mRoomServer.setRoomSession(LiveRoomActivity.this);
                }
                // Each bind stores a fresh LiveConfig keyed by the room id in the shared object.
                LiveRoomShareObject.getInstance().setLiveConfig(
                        new LiveConfig(room.rid));
            }
        },room).startConnectRoom(new RoomLiveServer.StepOneRoomInfo() {
            @Override
            public void onSucccess(Room room) {
                // Room info can arrive after the user has left. A finishing activity skips every
                // UI and shared-state update below.
                if(isFinishing()) return;
                GlideApp.with(LiveRoomActivity.this).load(room.pic_mid)
                        .centerCrop().apply(RequestOptions.bitmapTransform(new GlideBlurTransformer(LiveRoomActivity.this, 25, 8)))
                        .into(mBackground);

                LiveRoomShareObject.getInstance().setRoom(room);
                // The visit history that RoomRordActivity lists: the entered room first, each room once.
                com.garretra.kshare.requestobjs.RoomList visited = (com.garretra.kshare.requestobjs.RoomList)
                        cn.symetix.gallavia.utils.SharedPreferencesUtil.getObjectFromFile(LiveRoomActivity.this, "room_list");
                if (visited == null)
                    visited = new com.garretra.kshare.requestobjs.RoomList(com.garretra.kshare.requestobjs.RoomList.RoomListType.LIST);
                // Worked case: the stored list is [B, A, C] and A is entered. The loop removes A
                // to give [B, C], then the insert at index 0 gives [A, B, C]. A missing file
                // starts from an empty LIST.
                for (java.util.Iterator<Room> it = visited.getList().iterator(); it.hasNext(); )
                    if (room.rid.equals(it.next().rid))
                        it.remove();
                visited.getList().add(0, room);
                cn.symetix.gallavia.utils.SharedPreferencesUtil.saveObjectToFile(LiveRoomActivity.this, visited, "room_list");
                LiveRoomShareObject.getInstance().addToHanHua(room.mHanhuas);
                LiveRoomShareObject.getInstance().copyLiveConfig(room);

                LiveRoomShareObject.getInstance().initClubRelation(room);

                // changeUi pushes a new room fragment on every successful step one, including
                // after a reconnect or a mode change.
                changeUi(room.getRoomClass());

                // Clearing the cached button makes updateBtmButton look the view up again in the
                // newly pushed layout. It then shows or hides the button from the room's game_icon
                // and game_url.
                btn_web_action = null;
                updateBtmButton(null);
            }

            @Override
            public void onFail(RequestObj obj) {
                // Error 615 shows its mapped text and finishes. Any other failure goes to
                // showNetError, whose dialog offers a reconnect.
                if (obj.getErrno() == 615) {
                    Toaster.showShortToast(ContextError.getErrorString(obj.getErrno()));
                    finish();
                } else {
                    showNetError(getResources().getString(R.string.network_error));
                }
            }

            @Override
            public void onCancel(RequestObj obj) {
                // A cancelled room request exits through useFinish, which marks the quit before
                // finish(). The pause that follows then leaves the live controller out of
                // background mode.
                useFinish();
            }

            @Override
            public boolean canNext() {
                // A finishing activity stops here. Otherwise forceJoinMsg true bypasses the
                // server's own check; that check reads mRoomServer, which onServiceConnected set.
                if(isFinishing()) return false;
                return forceJoinMsg || mRoomServer.canNextReqIpInfo();
            }
        }, new RoomLiveServer.StepTwoSocketInfo() {
            @Override
            public void onSuccess(LiveConfig config) {
            }

            @Override
            public void onFail(RequestObj obj) {
                // A null failure object is ignored. Errors 503 and 533 end in the muted notice, 21
                // is dropped without a message, and every other code toasts its error text and
                // finishes.
                if (null != obj) {
                    int errno = obj.getErrno();
                    if (errno == 503 || errno == 533) {
                        showRoomMuted(ContextError.getErrorString(obj.getErrno()));
                    } else if (obj.getErrno() != 21) {
                        ToastUtils.show(LiveRoomActivity.this,
                                com.garretra.kshare.http.ContextError.getErrorString(obj.getErrno(), obj.getErrObj()));
                        finish();
                    }
                }
            }

            @Override
            public boolean canNext(LiveConfig config) {
                if(isFinishing()) return false;
                // 需要校验手机号时退出房间
                if (AuthCheck.checkPhoneValidate(config)) {
                    finish();
                    return false;
                }
                return true;
            }
        }, new RoomLiveServer.StepThreeConnSocket() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFail() {

            }
        });
    }

    /**
     * Tracks pauseAudio and resumeAudio. A second pauseAudio does nothing, and resumeAudio always
     * clears the flag.
     */
    private boolean paused = false;

    /**
     * Held only while resumed. onResume creates it, and both onPause and onDestroy release it and
     * set it to null.
     */
    private PowerManager.WakeLock mWakeLock;

    @Override
    public void onResume() {
        super.onResume();

        sendBroadcast(new Intent("ijk_videoview_pause"));
        LooperUtils.delayRunWhenUiIdle(() -> onResumeIdle());

        if (null == mWakeLock) {
            // Without the application instance the rest of onResume is skipped, including
            // restarting acc and clearing the background flag.
            if(KShareApplication.getInstance() == null) return;
            PowerManager powerManager = (PowerManager) KShareApplication.getInstance().getSystemService(Context.POWER_SERVICE);
            if(null != powerManager){
                // The lock is not reference counted, so the single release() in onPause frees it
                // however it was acquired. The timeout 3 * 60 * 60 * 1000 = 10,800,000 ms, three
                // hours, caps how long it can stay held.
                mWakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "gallavia:wakelock");
                mWakeLock.setReferenceCounted(false);
                mWakeLock.acquire(3 * 60 * 60 * 1000);
            }
        }

        if (null != acc) {
            acc.start();
        }

        // Returning to the foreground clears the background flag that onPause set on the live
        // controller.
        if (mLiveRoomAgoraFragment != null) {
            mLiveRoomAgoraFragment.getAgoraLiveObjectController().setInBackground(false);
        }
    }

    /**
     * Holds the entry countdown. stopEntryRoomTimer disposes it and always posts
     * EntryRoomEvent(1), even when no timer was running.
     */
    private Disposable entryRoomTimer;

    private void startEntryRoomTimer() {
        stopEntryRoomTimer();
        // interval(0, 1 s) emits 0 at once, then 1, 2 and so on each second, observed on the main
        // thread. Tick 1 posts event 0 to show the spinner, so a join that lands within a second
        // never shows it. Tick 30 posts event 2, which onEntryRoomEvent turns into a net-error
        // dialog, and then stops the timer.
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
                            // 30秒仍未进入房间，按超时处理
                            EventBus.getDefault().post(new EntryRoomEvent(2));
                            stopEntryRoomTimer();
                        }
                    }
                });
    }

    /**
     * Every stop hides the spinner through event 1, including the stop inside startEntryRoomTimer.
     */
    private void stopEntryRoomTimer() {
        if (entryRoomTimer != null && !entryRoomTimer.isDisposed()) {
            entryRoomTimer.dispose();
        }
        entryRoomTimer = null;
        EventBus.getDefault().post(new EntryRoomEvent(1));
    }


    @Override
    protected void onStart() {
        super.onStart();
        resumeAudio();;
    }

    /**
     * An anonymous session is refreshed before the account is read. The first call only records
     * mUser. On later calls, a uid that differs (ignoring case) from the one seen at the previous
     * resume reconnects the room with a new entry countdown.
     */
    private void onResumeIdle() {
        if (Session.getCurrentAccount().isAnonymous()) {
            Session.getSharedSession().updateAccount();
        }
        Account account = Session.getCurrentAccount();
        if (mUser == null) {
            mUser = account;
        }
        if (!account.uid.equalsIgnoreCase(mUser.uid)) {
            // 账号已切换，重新进入房间
            EventBus.getDefault().post(new EntryRoomEvent(3));
            startEntryRoomTimer();

            startConnectRoom(mRoom);
        }
        mUser = account;
    }

    /**
     * Polls for the end of a mode change; waitDispose cancels it.
     */
    private Disposable mWaitDisposable;

    @Override
    public void onPause() {
        super.onPause();
        if (null != mWakeLock) {
            mWakeLock.release();
            mWakeLock = null;
        }
        if (null != acc) {
            acc.stop();
        }

        if (mLiveRoomAgoraFragment != null) {
            Logger.d("background on pause");
            AgoraLiveObjectController controller = mLiveRoomAgoraFragment.getAgoraLiveObjectController();
            if (controller != null) {
                // useFinish sets startQuitRoom before finish(), so the pause that follows a
                // deliberate exit keeps the controller out of background mode. Any other pause
                // marks it as being in the background.
                if (!startQuitRoom) {
                    controller.setInBackground(true);
                } else {
                    controller.setInBackground(false);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // isCurrent is false when a newer LiveRoomActivity has already replaced sref in its own
        // onCreate. In that case the shared flags and in-room state stay as the newer room set
        // them.
        boolean isCurrent = null != sref && sref.get() == this;

        if (isCurrent) {
            LiveRoomShareObject.getInstance().lianmai_mute = false;
            LiveRoomShareObject.is_previewing = false;
        }
        // is_paimai is written false on every destroy, whether or not this is the current
        // instance.
        PreferencesUtils.savePrefBooleanWriteable(this, "is_paimai", false);

        // Unregistered before stopEntryRoomTimer, so the EntryRoomEvent(1) posted below reaches
        // other subscribers but not this activity.
        EventBus.getDefault().unregister(this);

        // Cancels the mode-change polling and releases the four broadcast receivers before the
        // shared state is reset.
        waitDispose();
        exitClean();
        stopEntryRoomTimer();
        if (isCurrent) {
            LiveRoomShareObject.getInstance().setInRoom(false);
            LiveRoomShareObject.getInstance().onDestory();
        }

        if (null != mHandler) {
            mHandler.removeCallbacksAndMessages(null);
        }


        if (null != mWakeLock) {
            mWakeLock.release();
            mWakeLock = null;
        }

        // The server and the room listener are dropped last; setListener(null) detaches any
        // listener from the room object this activity held.
        if (null != mRoomServer) {
            mRoomServer.onDestory();
        }

        if (null != mRoom) {
            mRoom.setListener(null);
        }

        if (null != sref && sref.get() == this)
            sref = null;
    }

    private FinishReceiver mFinishReceiver;

    /**
     * Returns false only when the intent has no Room. needOpenGame is moved off the Room into this
     * activity, so later reads of mRoom.needOpenGame see null, while getNeedOpenGame returns the
     * moved value.
     */
    protected boolean initData() {
        mMedia = getIntent().getStringExtra(MEDIA);
        inputSong = (Song) getIntent().getSerializableExtra(SONG);
        mRoom = (Room) getIntent().getSerializableExtra(ROOM);
        if (null == mRoom) {
            return false;
        }
        needOpenGame = mRoom.needOpenGame;
        mRoom.needOpenGame = null;
        LiveRoomShareObject.getInstance().mMedia = mMedia;
        LiveRoomShareObject.getInstance().inputSong = inputSong;
        return true;
    }

    /**
     * Fetches the card config for the current room, then connects the game socket on a new thread.
     * A successful connect resets retryCount, so a later run of failures again gets 20 retries
     * before the give-up dialog.
     */
    @Override
    public void connectGameServer(GameMessageController.GameConnected connected) {

        API.get(this, CardApi.class)
                .getConfig(getRoom().rid)
                .success(config -> {
                    new Thread(() -> {
                        getGameMessageController().connectGame(config, (gc) -> {
                            retryCount = 0;
                            connected.onGameConnected(gc);
                        });
                    }).start();
                });
    }

    /**
     * The disconnect runs on a new thread, not on the caller's.
     */
    @Override
    public void disconnectGameServer() {
        new Thread(() -> {
            getGameMessageController().disconnectGame();
        }).start();
    }

    public Accelerometer acc; // 加速度传感器
    /**
     * Cached game shortcut button. Step one sets it to null on each room info success, so the next
     * updateBtmButton looks it up again.
     */
    private ImageView btn_web_action;

    /**
     * Set by useFinish; nothing in this class clears it.
     */
    private boolean startQuitRoom = false;

    /**
     * The exit path for dialogs, receivers and a cancelled room request. It marks the quit, takes
     * the live controller out of background mode and cancels the mic through
     * mLiveRoomAgoraFragment. Then finish() runs each fragment's exitClean.
     */
    public void useFinish() {
        Logger.d("useFinish");

        startQuitRoom = true;
        if (mLiveRoomAgoraFragment != null) {
            Logger.d("useFinish setInBackground");
            mLiveRoomAgoraFragment.getAgoraLiveObjectController().setInBackground(false);
        }
        if (mLiveRoomAgoraFragment != null) {
            mLiveRoomAgoraFragment.cancelMic();
        }
        finish();
    }

    /**
     * Each unregister checks its receiver field first, so a receiver that was never registered or
     * was already released is skipped.
     */
    private void exitClean() {
        unregisterPhoneStatReceiver();
        unregisterJumpToMainReceiver();
        unRegisterRefreshReceiver();
        unRegisterFinishReceiver();
    }

    private RefreshReceiver mRefreshReceiver;

    /**
     * BROADCAST_GIFT_DIALOG_REFRESH refreshes the open gift dialog of the normal or full-show
     * fragment. The receiver below does not touch the multi layout.
     */
    private void registerRefreshReceiver() {
        mRefreshReceiver = new RefreshReceiver();
        registerReceiver(mRefreshReceiver, new IntentFilter("BROADCAST_GIFT_DIALOG_REFRESH"));
    }

    private void unRegisterRefreshReceiver() {
        if (mRefreshReceiver != null) {
            unregisterReceiver(mRefreshReceiver);
            mRefreshReceiver = null;
        }
    }

    /**
     * Any BROADCAST_LIVEROOM_FINISH broadcast closes this room with a plain finish(), without the
     * mic cancel that useFinish does.
     */
    private void registerFinishReceiver() {
        mFinishReceiver = new FinishReceiver();
        registerReceiver(mFinishReceiver, new IntentFilter("BROADCAST_LIVEROOM_FINISH"));
    }

    private void unRegisterFinishReceiver() {
        if (mFinishReceiver != null) {
            unregisterReceiver(mFinishReceiver);
            mFinishReceiver = null;
        }

    }

    private class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LiveRoomActivity.this.finish();
        }
    }

    private class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mSimpleLiveRoomFragment != null && mSimpleLiveRoomFragment.getGiftDialog() != null) {
                mSimpleLiveRoomFragment.getGiftDialog().refresh();
            }
            if (mFullShowLiveRoomFragment != null && mFullShowLiveRoomFragment.getGiftDialog() != null) {
                mFullShowLiveRoomFragment.getGiftDialog().refresh();
            }
        }
    }

    /**
     * Walks the changed properties in order. A needpwd change updates the room and, if the value
     * really changed, refetches the game info. A Type change that maps to a different room class
     * schedules a rebuild and returns at once, which skips later properties and the fragments'
     * roomUpdate for this message.
     */
    protected void onRoomUpdateMessage(final SimpleMessage message) {

        Logger.t("RoomClass").d(message.toString());

        if (null != message.mPropertys && message.mPropertys.size() > 0) {
            for (int i = 0; i < message.mPropertys.size(); i++) {
                SimpleMessage.Property property = message.mPropertys.get(i);
                //房间加锁
                if (property.getType() == SimpleMessage.PropertyType.needpwd) {
                    // The room is read through LiveRoomShareObject.getRoomRef(), not from this
                    // activity. With no registered room activity or no room object the method
                    // returns, which also skips the fragments' roomUpdate.
                    ILiveRoomActivity roomActivity = LiveRoomShareObject.getRoomRef();
                    if(roomActivity == null) return;
                    Room currentRoom = roomActivity.getRoom();
                    if(currentRoom == null) return;
                    Room shareRoom = LiveRoomShareObject.getInstance().getRoom();

                    // Only the exact string "1" locks the room; any other value, null included,
                    // clears needpwd. The shared room copy is kept in step.
                    currentRoom.needpwd = "1".equals(property.getNewValue());
                    if(shareRoom != null)
                        shareRoom.needpwd = currentRoom.needpwd;

                    // TextUtils.equals treats two nulls as equal, so that case counts as unchanged
                    // and nothing is refetched.
                    if (!TextUtils.equals(property.getNewValue(), property.getOldValue())) {
                        // 需要更新房间信息
                        EventBus.getDefault().post(new UIEvent(114));

                        // A throwaway Room carrying just rid and needpwd fetches the room info.
                        // Only game_icon and game_url are copied back onto the current room, and
                        // the bottom button is then rebuilt from them.
                        Room r = new Room();
                        r.rid = currentRoom.rid;
                        r.needpwd = currentRoom.needpwd;
                        r.setListener(new SimpleRequestListener() {
                            @Override
                            public void onRequestFinished(final RequestObj obj) {
                                super.onRequestFinished(obj);
                                if (null != obj && obj instanceof Room) {
                                    Room room = (Room)obj;
                                    currentRoom.game_icon = room.game_icon;
                                    currentRoom.game_url  = room.game_url;

                                    ILiveRoomActivity activity = roomActivity;
                                    if(activity == null) return;

                                    activity.updateBtmButton(null);
                                }
                            }
                        });
                        r.getRoomInfo();
                    }
                } else if (property.getType() == SimpleMessage.PropertyType.Type) {
                    // 房间类型更改了
                    Logger.t("RoomClass old value").d(property.getOldValue());
                    Logger.t("RoomClass new value").d(property.getNewValue());
                    // Both strings are mapped to a RoomClass first. Two different strings that map
                    // to the same class leave the layout alone.
                    Room.RoomClass oldClass = Room.RoomClass.getType(property.getOldValue());
                    Room.RoomClass newClass = Room.RoomClass.getType(property.getNewValue());
                    if (oldClass != newClass && mRoom != null) {
                        mRoom.setRoomClass(newClass);
                        isChangeUI = true;
                        // The container stays hidden through the one-second delay and while
                        // handleRoomModeChange removes the fragments. changeUi makes it visible
                        // again when the room is re-entered; isChangeUI is read once by
                        // isChangeUI().
                        findViewById(R.id.container).setVisibility(View.INVISIBLE);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                handleRoomModeChange();
                            }
                        }, 1 * 1000);
                        return;
                    }
                }
            }
        }

        // A message without a class change reaches the one existing room fragment.
        if (null != mSimpleLiveRoomFragment) {
            mSimpleLiveRoomFragment.roomUpdate(message);
        }

        if (null != mLiveRoomAgoraFragment) {
            mLiveRoomAgoraFragment.roomUpdate(message);
        }
        if (null != mFullShowLiveRoomFragment) {
            mFullShowLiveRoomFragment.roomUpdate(message);
        }
    }

    /**
     * Both actions registered in registerJumpToMainReceiver leave the room through useFinish.
     */
    public class JumpToMainBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            useFinish();
        }
    }

    private JumpToMainBroadCastReceiver jumpMainReceiver;

    /**
     * Shows the server's text if there is any, closes the input of whichever fragment exists, then
     * reconnects by posting RoomChangeEvent. Its Room is a new object holding only the current
     * rid, and onRoomChangeEvent makes that object mRoom before connecting.
     */
    protected void onReconnectProcess(ReconnectMessage message) {
        if (!TextUtils.isEmpty(message.text)) {
            Toaster.showLong(this, message.text);
        }
        if (null != mLiveRoomAgoraFragment) {
            mLiveRoomAgoraFragment.closeInput();
        }

        if (null != mSimpleLiveRoomFragment) {
            mSimpleLiveRoomFragment.closeInput();
        }

        if (null != mFullShowLiveRoomFragment) {
            mFullShowLiveRoomFragment.closeInput();
        }
        Room newRoom = new Room();
        newRoom.rid = getRoom().rid;
        EventBus.getDefault().post(new RoomChangeEvent(newRoom));
    }

    /**
     * With BACKGROUND thread mode, EventBus delivers a post made on the main thread on a
     * background thread, so the socket write does not run on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void willSendSocketMessage(LiveMessage message) {
        sendSocketMessage(message);
    }

    /**
     * Requires mRoomServer, which is set in onServiceConnected.
     */
    @Override
    public void sendSocketMessage(LiveMessage message) {
        mRoomServer.sendMessage(message);
    }

    /**
     * Each PHONE_STATE broadcast is checked against the current call state, and only a ringing
     * state exits the room.
     */
    public class PhoneStatReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(TELEPHONY_SERVICE); // 获取电话通讯服务
            if (null != tm && tm.getCallState() == TelephonyManager.CALL_STATE_RINGING) {
                useFinish();
            }
        }
    }

    public PhoneStatReceiver mPhoneStatReceiver;

    public void registerPhoneStatReceiver() {
        mPhoneStatReceiver = new PhoneStatReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PHONE_STATE");
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(mPhoneStatReceiver, filter);
    }

    public void unregisterPhoneStatReceiver() {
        if (mPhoneStatReceiver != null) {
            unregisterReceiver(mPhoneStatReceiver);
            mPhoneStatReceiver = null;
        }
    }

    /*
     * 提示离开房间（如房间被封、被踢出房间），并停止推拉流、关闭消息连接
     */
    @Override
    public void showRoomMuted(String errStr) {

        ULog.out("LiveRoomActivity", "showRoomMute.........");

        if (null != mutedDialog) {
            return;
        }

        // Brings this room to the front before the notice appears. The dialog cannot be cancelled,
        // and both buttons end in useFinish through DIALOG_MUTED_CODE.
        backToCurrentActivity();
        mutedDialog = (MyDialogFragment) MyDialogFragment.createBuilder(this,
                getSupportFragmentManager()).setTitle("通知").setMessage(errStr).setCancelable(false)
                .setRequestCode(DIALOG_MUTED_CODE).setPositiveButtonText(R.string.ok).show();

        // This runs right after the dialog appears, not on its button, so the room is already
        // silent while the notice waits.
        if (null != mSimpleLiveRoomFragment) {
            mSimpleLiveRoomFragment.stopUpPullStream();
        }

        if (null != mFullShowLiveRoomFragment) {
            mFullShowLiveRoomFragment.stopUpPullStream();
        }

        if (null != mLiveRoomAgoraFragment) {
            mLiveRoomAgoraFragment.stopUpPullStream();
        }

        if (null != mRoomServer) {
            mRoomServer.closeMessageSocket();
        }
    }

    /**
     * Makes the container visible again after a mode change hid it. The Multi check reads the
     * argument, while Show and FullShow are read from mRoom's own class; every other class becomes
     * a normal room.
     */
    public void changeUi(Room.RoomClass rc) {
        findViewById(R.id.container).setVisibility(View.VISIBLE);
        if (rc == Room.RoomClass.Multi) {
            entryMultiRoom();
        } else if (mRoom.getRoomClass() == Room.RoomClass.Show || mRoom.getRoomClass() == Room.RoomClass.FullShow) {
            entryFullShowRoom();
        } else {
            entryNormalRoom();
        }
    }

    /**
     * The multi layout has the application's worker thread started before its fragment is built.
     * Unlike the other two layouts, it also receives the game message controller.
     */
    private void entryMultiRoom() {
        initAgoraWorkThread();

        mSimpleLiveRoomFragment = null;
        mFullShowLiveRoomFragment = null;
        mLiveRoomAgoraFragment = LiveRoomAgoraFragment2.newInstance();
        mLiveRoomAgoraFragment.setMessageController(getMessageController());
        mLiveRoomAgoraFragment.setGameMessageController(getGameMessageController());

        KShareUtil.push(LiveRoomActivity.this, mLiveRoomAgoraFragment,
                R.id.container);
    }


    /**
     * Full-show and normal rooms build their fragment from mRoom.mRoomExtends and receive only the
     * live message controller.
     */
    private void entryFullShowRoom() {
        mSimpleLiveRoomFragment = null;
        mLiveRoomAgoraFragment = null;
        mFullShowLiveRoomFragment = FullShowLiveRoomFragment2.newInstance(mRoom.mRoomExtends);
        mFullShowLiveRoomFragment.setMessageController(getMessageController());
        KShareUtil.push(LiveRoomActivity.this, mFullShowLiveRoomFragment, R.id.container);

    }

    private void entryNormalRoom() {
        mLiveRoomAgoraFragment = null;
        mFullShowLiveRoomFragment = null;
        mSimpleLiveRoomFragment = NormalLiveRoomFragment2.newInstance(mRoom.mRoomExtends);
        mSimpleLiveRoomFragment.setMessageController(getMessageController());
        KShareUtil.push(LiveRoomActivity.this, mSimpleLiveRoomFragment, R.id.container);
    }

    /**
     * Without a bound server the activity finishes, but the caller still gets a new, unconnected
     * controller instead of null.
     */
    public LiveMessageController getMessageController() {
        if (null != mRoomServer) {
            return mRoomServer.getMessageController();
        } else {
            finish();
            return new LiveMessageController();
        }

    }

    public GameMessageController getGameMessageController() {
        if (null != mRoomServer) {
            return mRoomServer.getGameMessageController();
        } else {
            finish();
            return new GameMessageController();
        }

    }

    private void initAgoraWorkThread() {
        KShareApplication app = (KShareApplication) getApplication();
        app.initWorkerThread();
    }

    /**
     * Request codes routed by onPositiveButtonClicked and onNegativeButtonClicked.
     */
    public static final int DIALOG_EXIT_CODE = 101;
    public static final int DIALOG_MUTED_CODE = 102;
    public static final int DIALOG_NET_ERROR_CODE = 103;
    public static final int DIALOG_GAME_NET_ERROR_CODE = 104;

    /**
     * Only messages that carry an error are handled. processErrorSocketMessage then chooses
     * between dialogs, a reconnect and toasts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSocketMessageErrorEvent(SocketMessageErrorEvent event) {
        if (null != event.message.mError) {
            Logger.t("SocketError").d("error code: " + event.message.mError.getError());
            processErrorSocketMessage(event.message);
        }
    }

    /**
     * Game socket errors 100404 and 100405 count toward retryConnectGameServer's limit. Any other
     * error is toasted with no retry.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGameSocketMessageErrorEvent(GameSocketMessageErrorEvent event) {
        if (null != event.message.mError) {
            switch (event.message.mError.getError()) {
                case 100404:
                case 100405:
                    retryConnectGameServer();
                    break;
                default:
                    Toaster.showLongAtCenter(this, event.message.mError.getErrorString());
                    break;
            }
        }
    }

    /**
     * Set by the first join that carries an alert and never cleared in this class. Every later
     * join only stops the timer and returns, so the alert shows once per activity.
     */
    SimpleDialog dialog = null;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomJoinOKEvent(JoinRoomOKEvent event) {
        stopEntryRoomTimer();
        if(dialog != null) return;
        // onEntryRoomEvent treats every code except 0 and 2 the same way, so event 3 only keeps
        // the spinner hidden.
        EventBus.getDefault().post(new EntryRoomEvent(3));
        Alert alertDialog = mRoom.alert;
        if (null != alertDialog) {
            dialog = new SimpleDialog.Builder(this)
                    .setTitle(alertDialog.getTitle())
                    .setContent(alertDialog.getText())
                    .setButton2(alertDialog.getAction(),(dialog, view) -> {
                        this.dialog.dismiss();
                    })
                    .create();
            dialog.show();
        }
    }

    /**
     * The max user count and the connection info are set on the controller before initLiveSurface
     * receives the surface.
     */
    @Override
    public void onCameraSurfaceChanged(SurfaceView surfaceView) {
        if (mLiveRoomAgoraFragment != null) {
            mLiveRoomAgoraFragment.getAgoraLiveObjectController().setMaxUser(mLiveRoomAgoraFragment.getRoom().maxuser);
            mLiveRoomAgoraFragment.getAgoraLiveObjectController().setAgoraInfo(mLiveRoomAgoraFragment.getAgoraInfo());
            mLiveRoomAgoraFragment.getAgoraLiveObjectController().initLiveSurface(surfaceView);
        }
    }

    @Override
    public void onCameraStop() {
        if (mLiveRoomAgoraFragment != null) {
            mLiveRoomAgoraFragment.getAgoraLiveObjectController().stopVideo();
        }
    }

    /**
     * Only type 0 is handled: it switches the camera of the multi layout.
     */
    @Override
    public void onCameraAction(int type) {
        if (type == 0) {
            if (mLiveRoomAgoraFragment != null) {
                mLiveRoomAgoraFragment.getAgoraLiveObjectController().switchCamera();
            }
        }
    }

    /**
     * Answered by the one existing fragment. A null uid, or no fragment at all, returns false.
     */
    @Override
    public boolean isOnMic(String uid) {
        if (null == uid) {
            return false;
        } else if (null != mLiveRoomAgoraFragment) {
            return mLiveRoomAgoraFragment.isOnMic(uid);
        } else if (null != mFullShowLiveRoomFragment) {
            return mFullShowLiveRoomFragment.isInMic(uid);
        } else if (null != mSimpleLiveRoomFragment) {
            return mSimpleLiveRoomFragment.isOnMic();
        }
        return false;
    }

    @Override
    public boolean isOnMic(User user) {
        if (null == user) {
            return false;
        } else {
            return isOnMic(user.mUid);
        }
    }

    /**
     * Only the multi layout reports a silent value; every other layout gives 0.
     */
    @Override
    public int getSilent(User user) {
        if (null != mLiveRoomAgoraFragment) {
            return mLiveRoomAgoraFragment.getUserSilent(user.mUid);
        }
        return 0;
    }

    @Override
    public boolean isSinging(User user) {
        if (null != mLiveRoomAgoraFragment) {
            return mLiveRoomAgoraFragment.isSinging(user);
        } else {
            return false;
        }
    }

    @Override
    public int getClubApplyNum() {
        if (null != mLiveRoomAgoraFragment) {
            return mLiveRoomAgoraFragment.getClubApplyNum();
        }
        return 0;
    }

    @Override
    public int getGiftRecordNum() {
        if (null != mLiveRoomAgoraFragment) {
            return mLiveRoomAgoraFragment.getGiftRecordNum();
        }
        return 0;
    }

    @Override
    public RoomGameHelper getRoomGameHelper() {
        if (mLiveRoomAgoraFragment != null) {
            return mLiveRoomAgoraFragment.getPrivateGameHelper();
        }
        return null;
    }

    /**
     * Dispatches beauty and filter controls, by view id, to the multi layout's live controller.
     * Without that fragment each case does nothing. Each cast assumes mObject holds the type its
     * case expects.
     */
    @Override
    public void onMessageToHandle(EventMessage message) {

        switch (message.mViewId) {
            case R.id.record_filter_layout:
                // A null object selects FilterUtil's null filter. The instanceof check then fails,
                // so only one filter change is made.
                if (null == message.mObject) {
                    changeFilter(FilterUtil.getNullFilter());
                }
                if (message.mObject instanceof FilterUtil.FilterClass) {
                    changeFilter((FilterUtil.FilterClass) message.mObject);
                }
                break;
            case R.id.change_face_parent:
                // A null object passes a null path to changeFace.
                String path = null;
                if (null != message.mObject) {
                    path = (String) message.mObject;
                }
                if (mLiveRoomAgoraFragment != null) {
                    mLiveRoomAgoraFragment.getAgoraLiveObjectController().changeFace(path);
                }
                break;
            // btn_seekbar_jew and btn_seekbar_cheek both send a FacePositionObject to the same
            // changeFacePoint call.
            case R.id.btn_seekbar_jew:
                if (null != message.mObject) {
                    AgoraLiveRecorderFaceU.FacePositionObject fo = (AgoraLiveRecorderFaceU.FacePositionObject) message.mObject;
                    if (mLiveRoomAgoraFragment != null) {
                        mLiveRoomAgoraFragment.getAgoraLiveObjectController().changeFacePoint(fo);
                    }
                }
                break;
            case R.id.btn_seekbar_cheek:
                if (null != message.mObject) {
                    AgoraLiveRecorderFaceU.FacePositionObject fo = (AgoraLiveRecorderFaceU.FacePositionObject) message.mObject;
                    if (mLiveRoomAgoraFragment != null) {
                        mLiveRoomAgoraFragment.getAgoraLiveObjectController().changeFacePoint(fo);
                    }
                }
                break;
            case R.id.buttom_btn_shoulian:
                if (null != message.mObject) {
                    AgoraLiveRecorderFaceU.ShouLianObject obj = (AgoraLiveRecorderFaceU.ShouLianObject) message.mObject;
                    if (mLiveRoomAgoraFragment != null) {
                        mLiveRoomAgoraFragment.getAgoraLiveObjectController().changeShouLian(obj.mDefaultValue, obj.mCheek, obj.mJaw);
                    }
                }
                break;
            case R.id.buttom_btn_dayan:
                if (null != message.mObject) {
                    // The null check above guards this Integer unboxing.
                    int value = (Integer) message.mObject;
                    if (mLiveRoomAgoraFragment != null) {
                        mLiveRoomAgoraFragment.getAgoraLiveObjectController().changeDayan(value);
                    }
                }
                break;
            case R.id.buttom_btn_nenfu:
                if (null != message.mObject) {
                    int value = (Integer) message.mObject;
                    if (mLiveRoomAgoraFragment != null) {
                        mLiveRoomAgoraFragment.getAgoraLiveObjectController().changeBeautiful(value);
                    }
                }
                break;
        }
    }

    private void changeFilter(FilterUtil.FilterClass clazz) {
        if (mLiveRoomAgoraFragment != null) {
            mLiveRoomAgoraFragment.getAgoraLiveObjectController().changeFilter(clazz);
        }
    }

    /**
     * Set on a class change or a room swap, and read-and-cleared by isChangeUI(). Only the first
     * call after it is set sees true.
     */
    private boolean isChangeUI = false;

    /**
     * Removes whichever fragment exists, then polls every 50 ms until that fragment reports itself
     * destroyed. Only then does it reconnect, with forceJoinMsg true.
     */
    private void handleRoomModeChange() {
        Logger.t("RoomClass").d("get room info");
        if (null != mSimpleLiveRoomFragment) {
            KShareUtil.remove(mSimpleLiveRoomFragment);
            mSimpleLiveRoomFragment = null;
        }

        if (null != mLiveRoomAgoraFragment) {
            mLiveRoomAgoraFragment.reportErrorMsg(2);
            KShareUtil.remove(mLiveRoomAgoraFragment);
            mLiveRoomAgoraFragment = null;
        }

        if (null != mFullShowLiveRoomFragment) {
            KShareUtil.remove(mFullShowLiveRoomFragment);
            mFullShowLiveRoomFragment = null;
        }

        waitDispose();
        // Tick n arrives at n × 50 ms. Once isFragmentDestroyed is true, the reconnect happens as
        // soon as isSongStudioDestroyed() is true or the tick number passes 60, which is tick 61
        // at 3050 ms or later. While the flag is false, no tick does anything.
        mWaitDisposable =
                Observable.interval(0, 50, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                if (isFragmentDestroyed) {
                                    Logger.t("RoomChange").d("fragment destroyed");
                                    if (LiveRoomShareObject.getInstance().isSongStudioDestroyed()) {
                                        Logger.t("RoomChange").d("Room mode final change");
                                        startConnectRoom(mRoom,true);
                                        // Disposing inside the callback stops further ticks, so
                                        // one polling run connects only once.
                                        waitDispose();
                                    } else if (aLong > 60) { // 约3秒之后强制切换
                                        Logger.t("RoomChange").d("Room mode final change 2");
                                        startConnectRoom(mRoom,true);
                                        waitDispose();
                                    }
                                }
                            }
                        });
    }

    /**
     * Swaps in the new room and marks a UI change before connecting. The current fragment is not
     * removed here; step one pushes the next one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomChangeEvent(RoomChangeEvent event) {
        mRoom = event.room;
        isChangeUI = true;
        startConnectRoom(mRoom);
    }

    /**
     * Type 2 is the only type handled. The multi fragment reports the error, and then the room
     * net-error dialog opens with no text for the fragments.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAgoraEvent(AgoraEvent event) {
        if (event.type == 2) {
            Logger.t("AgoraError").d("showNetError");
            if (null != mLiveRoomAgoraFragment) {
                mLiveRoomAgoraFragment.reportAgoraErrorMsg(event.error);
            }
            showNetError(null);
        }
    }

    @Override
    public NormalLiveRoomFragment getSimpleLiveRoomFragment() {
        return mSimpleLiveRoomFragment;
    }

    @Override
    public LiveRoomAgoraFragment getLiveRoomAgoraFragment() {
        return mLiveRoomAgoraFragment;
    }

    @Override
    public FullShowLiveRoomFragment getFullShowLiveRoomFragment() {
        return mFullShowLiveRoomFragment;
    }



    @Override
    public boolean canSlide() {
        return false;
    }

    @Override
    public void setCanSlide(boolean flag) {
    }

    @Override
    public void setListView(View view) {

    }

    @Override
    public boolean isLightTheme() {
        return false;
    }

    /**
     * Any socket error ends the entry countdown. Error 564 opens the phone auth dialog, and 643 or
     * 603 open a plain notice; both return before any toast.
     */
    private void processErrorSocketMessage(final SocketMessage message) {

        stopEntryRoomTimer();
        boolean canToast = true;

        if (message != null && message.mError != null && message.mError.getError() == 564) {
            showAuthDialog(this);
            return;
        } else if (message != null && message.mError != null && (message.mError.getError() == 643 || message.mError.getError() == 603)) {
            SimpleDialogFragment.createBuilder(this, getSupportFragmentManager())
                    .setMessage(message.mError.getErrorString())
                    .setPositiveButtonText(R.string.knowed)
                    .show();
            return;
        }

        // A message with a non-empty result text skips the 100404/100405 check and the first
        // toast. Otherwise RoomFloatManager decides whether the error is toasted here.
        if (message != null && message.mResult != null && !TextUtils.isEmpty(message.mResult.mResult)) {
            canToast = true;
        } else {

            if (message != null && null != message.mError) {

                ULog.d("LiveRoomActivity", "getError=" + message.mError.getError() + "  error message=" + message.mError.getErrorString());
                switch (message.mError.getError()) {

                    // 100404 and 100405 open the reconnect dialog and close the floating room.
                    case 100404:
                    case 100405:
                        Logger.t("SocketError").d("ShowNetError");
                        showNetError(message.mError.getErrorString());
                        RoomFloatManager.closeFloatIngRoom();

                        break;

                }
            }
            canToast = RoomFloatManager.isShowErrorToastInMiniStatus(message);
            if (canToast && message != null && message.mError != null)
                Toaster.showLongAtCenter(LiveRoomActivity.this, message.mError.getErrorString());
        }

        // Only messages with a parsed result reach the key switch below. In the multi layout
        // LiveRoomBusinessHandler sees the message first, and errors 529, 517, 519 and 553 stop
        // there.
        if (message != null && message.mResult != null && message.mResult.mParseResult != null) {

            if (null != mLiveRoomAgoraFragment) {
                LiveRoomBusinessHandler.processErrorSocketMessage(this, message);
                if (message != null && message.mError != null && message.mError.getError() == 529) {
                    return;
                }
                if (message != null && message.mError != null && message.mError.getError() == 517) {
                    return;
                }
                if (message != null && message.mError != null && message.mError.getError() == 519) {
                    return;
                }
                if (message != null && message.mError != null && message.mError.getError() == 553) {
                    return;
                }
            }

            // A key that is not a MessageKey leaves key null, so only the final toast applies.
            MessageKey key = null;

            if (message.mResult.mParseResult.getKey() instanceof MessageKey) {
                key = (MessageKey) message.mResult.mParseResult.getKey();
            }

            if (key != null) switch (key) {
                case Message_ServerError:
                    if (message.mError != null) {
                        // On a server error, 534 and 535 show the muted notice, close both input
                        // fragments and suppress the toast.
                        if (message.mError.getError() == 534
                                || message.mError.getError() == 535) {

                            showRoomMuted(message.mError.getErrorString());

                            if (null != mSimpleLiveRoomFragment)
                                mSimpleLiveRoomFragment.closeInputFragment();
                            if (null != mFullShowLiveRoomFragment)
                                mFullShowLiveRoomFragment.closeInputFragment();

                            canToast = false;
                        }
                    }
                    break;
                case Message_Talk:
                    if (message.mError != null) {
                        if (null != getRoomFragment()) {

                            // The parsed result is cast to ChatMessage so the fragment receives
                            // the sent message together with its error.
                            ChatMessage mData = (ChatMessage) message.mResult.mParseResult;
                            getRoomFragment().commonProcessChatAckMessage(mData.mMessage, mData.error);
                        }
                    }
                    break;
                case Message_ReqMic:
                    if (message.mError != null) {
                        // A 529 on a mic request, while the shared room isLongMic(), replaces the
                        // generic error with a fixed toast.
                        if (message.mError.getError() == 529 && LiveRoomShareObject.getInstance().mRoom != null && LiveRoomShareObject.getInstance().mRoom.isLongMic()) {

                            Toaster.showLongAtCenter(LiveRoomActivity.this, "不能重复排麦");
                            canToast = false;

                        }
                    }
                    break;
                case Message_Join:
                    if (message.mError != null) {
                        // A join error of 509 opens the password dialog, and 503, 533, 534 and 535
                        // show the muted notice. Both paths suppress the toast.
                        switch (message.mError.getError()) {
                            case 503:
                            case 533:
                            case 534:
                            case 535:
                                showRoomMuted(message.mError.getErrorString());
                                canToast = false;
                                break;
                            case 509:
                                showRoomPassword();
                                canToast = false;
                                break;
                        }
                    }
                    break;
                default:
                    break;
            }

            // canToast here still holds the RoomFloatManager answer, unless a non-empty result
            // text set it to true or one of the cases above cleared it.
            if (canToast && message.mError != null)
                Toaster.showLongAtCenter(LiveRoomActivity.this, message.mError.getErrorString());
        }
    }

    /**
     * Does nothing for a null or finishing activity. Only button id 102 opens EnterPhoneActivity
     * in AUTH mode. The button colors are set after the dialog is created, and then dialog.show()
     * is called.
     */
    private void showAuthDialog(final Activity activity) {
        if (null == activity || activity.isFinishing()) {
            return;
        }

        final Dialog dialog = MMAlert.showMyAlertDialog(activity, activity
                .getResources().getString(R.string.tip), "根据相关规定,需要通过手机号检验您的个人身份,认证后才可上麦", R.string.auth_now,
                R.string.cancel_upmic, new MMAlert.OnAlertSelectId() {
                    public void onClick(int whichButton) {
                        switch (whichButton) {
                            case 102: // 认证
                                EnterPhoneActivity.launch(activity, EnterPhoneFragment.Type.AUTH);
                                break;
                            default:
                                break;
                        }
                    }
                }, false, false, false);

        Button positiveBtn = (Button)dialog.findViewById(R.id.button1);
        Button negativieBtn = (Button)dialog.findViewById(R.id.button2);


        if(positiveBtn != null) {
            positiveBtn.setTextColor(ContextCompat.getColor(activity,R.color.color_8b8b8b));
        }
        if(negativieBtn != null) {
            negativieBtn.setTextColor(ContextCompat.getColor(activity, R.color.tag_invite));
        }
        dialog.show();
    }

    /**
     * The flag keeps one dialog at a time, and it is set only when the dialog is really shown, so
     * a finishing activity leaves it clear. The socket closes and the fragments are told first.
     * errStr reaches only the normal and full-show fragments, while the dialog always shows
     * R.string.network_error.
     */
    @Override
    public void showNetError(String errStr) {
        if (isShowNetError) {
            Logger.t("SocketError").d("NetErrorDialog exist");
            return;
        }
        closeSocket();
        Logger.t("SocketError").d("NetErrorDialog not exist");
        if (null != mLiveRoomAgoraFragment && !isFragmentDestroyed) {
            mLiveRoomAgoraFragment.handleNetError();
            mLiveRoomAgoraFragment.resetUI();
        }

        if (null != mSimpleLiveRoomFragment && !isFragmentDestroyed) {
            mSimpleLiveRoomFragment.showNetError(errStr);
        }

        if (null != mFullShowLiveRoomFragment && !isFragmentDestroyed) {
            mFullShowLiveRoomFragment.showNetError(errStr);
        }

        // Brings the room forward and pops the multi fragment's child back stack before the dialog
        // appears.
        backToCurrentActivity();
        closeFragment(this);
        if (!isFinishing()) {
            Logger.t("SocketError").d("NetErrorDialog show");
            isShowNetError = true;
            MyDialogFragment.SimpleDialogBuilder builder = MyDialogFragment.createBuilder(LiveRoomActivity.this,
                    getSupportFragmentManager())
                    .setTitle(getResources().getString(R.string.error))
                    .setMessage(getResources().getString(R.string.network_error))
                    .setNegativeButtonText(R.string.cancel)
                    .setCancelable(false)
                    .setRequestCode(DIALOG_NET_ERROR_CODE)
                    .setPositiveButtonText(getResources().getString(R.string.reconnect));
            Logger.t("SocketError").d("NetErrorDialog show start");
            builder.show();
            Logger.t("SocketError").d("NetErrorDialog show end");
        }
    }

    protected void closeSocket() {
        mRoomServer.closeSocket();
    }

    /**
     * Counts game reconnect attempts; a successful game connect in connectGameServer resets it to
     * 0.
     */
    private int retryCount = 0;

    /**
     * Attempts 1 to 20 reconnect through the multi fragment, if present, and post their own
     * number. The 21st call and every later one post -1, which opens the game net-error dialog.
     * The count grows even when there is no multi fragment.
     */
    private void retryConnectGameServer() {
        retryCount++;
        if (retryCount <= 20) {
            if (getLiveRoomAgoraFragment() != null) {
                getLiveRoomAgoraFragment().connectGameServerIfNeed();
                EventBus.getDefault().post(new CardEvent.CardRetryConnectEvent(retryCount));
            }
        } else {
            EventBus.getDefault().post(new CardEvent.CardRetryConnectEvent(-1));
        }
    }

    /** The game socket's reconnects are used up (-1): offer to reconnect it (DIALOG_GAME_NET_ERROR_CODE). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardRetryConnectEvent(CardEvent.CardRetryConnectEvent event) {
        if (event.retryCount != -1 || isShowNetError || isShowGameNetError || isFinishing()) {
            return;
        }
        // Only the dialog's positive button clears this flag; cancel leaves the room.
        isShowGameNetError = true;
        MyDialogFragment.createBuilder(this, getSupportFragmentManager())
                .setTitle(getResources().getString(R.string.error))
                .setMessage(getResources().getString(R.string.game_network_error_reconnect))
                .setNegativeButtonText(R.string.cancel)
                .setCancelable(false)
                .setRequestCode(DIALOG_GAME_NET_ERROR_CODE)
                .setPositiveButtonText(getResources().getString(R.string.reconnect)).show();
    }

    /**
     * The muted and exit codes leave the room. A net-error reconnect clears its flag before
     * reconnect(), so a new failure can show the dialog again. The game dialog calls
     * connectGameServerIfNeed without touching retryCount.
     */
    @Override
    public void onPositiveButtonClicked(int requestCode) {
        switch (requestCode) {
            case DIALOG_MUTED_CODE:
            case DIALOG_EXIT_CODE:
                useFinish();
                break;
            case DIALOG_NET_ERROR_CODE:
                isShowNetError = false;
                reconnect();
                break;
            case DIALOG_GAME_NET_ERROR_CODE:
                isShowGameNetError = false;
                if (getLiveRoomAgoraFragment() != null) {
                    getLiveRoomAgoraFragment().connectGameServerIfNeed();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Cancelling any of these three dialogs leaves the room; their flags are not cleared.
     */
    @Override
    public void onNegativeButtonClicked(int requestCode) {
        switch (requestCode) {
            case DIALOG_MUTED_CODE:
            case DIALOG_NET_ERROR_CODE:
            case DIALOG_GAME_NET_ERROR_CODE:
                useFinish();
                break;
            default:
                break;
        }
    }

    /**
     * Restarts the entry countdown and the three-step connect with the current mRoom. A null room
     * does nothing.
     */
    private void reconnect() {
        if (mRoom != null) {
            EventBus.getDefault().post(new EntryRoomEvent(3));
            startEntryRoomTimer();
            startConnectRoom(mRoom);
        }
    }

    /**
     * Permission request codes. onRoomPermissionEvent passes event.code to RequestPermissionUtils,
     * and onActivityResult branches on it.
     */
    public static final int REQUEST_PERMISSIONS_CODE = 201;
    public static final int REQUEST_PERMISSIONS_CODE_HOSTMIC = 202;
    public static final int REQUEST_PERMISSIONS_CODE_SECONDMIC = 203;
    public static final int REQUEST_PERMISSIONS_CODE_PREVIEW = 204; //直接打开相机预览使用
    public static final int REQUEST_PERMISSIONS_CODE_PAIMAI = 205;
    private RoomPermissionBackEvent mPermissionBackEvent;
    /**
     * Each must-flag lines up with the permission at the same index.
     */
    private String[] mPermissions = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
    private boolean[] mPermissionsMusts = new boolean[]{true, true};

    private String[] mAudioPermissions = new String[]{Manifest.permission.RECORD_AUDIO};
    private boolean[] mAudioPermissionsMusts = new boolean[]{true};

    /**
     * A video request asks for audio and camera; a non-video request, or no event, asks for audio
     * only.
     */
    private String[] getPermissions(RoomPermissionBackEvent event) {
        if (event != null) {
            return event.isVideo() ? mPermissions : mAudioPermissions;
        }
        return mAudioPermissions;
    }

    private boolean[] getPermissionsMusts(RoomPermissionBackEvent event) {
        if (event != null) {
            return event.isVideo() ? mPermissionsMusts : mAudioPermissionsMusts;
        }
        return mAudioPermissionsMusts;
    }


    /**
     * In the multi layout, only REQUEST_PERMISSIONS_CODE and REQUEST_PERMISSIONS_CODE_HOSTMIC
     * build a back event, from simpleMessage or micMessage; other codes leave mPermissionBackEvent
     * as it was. The normal and full-show layouts build one from micMessage and intent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomPermissionEvent(RoomPermissionEvent event) {
        if (null != mLiveRoomAgoraFragment) {
            if (event.code == REQUEST_PERMISSIONS_CODE) {
                mPermissionBackEvent = new RoomPermissionBackEvent(event.simpleMessage, event.pos, event.code, event.upMicMode);
            } else if (event.code == REQUEST_PERMISSIONS_CODE_HOSTMIC) {
                mPermissionBackEvent = new RoomPermissionBackEvent(event.micMessage, event.pos, event.code, event.upMicMode);
            }
        } else if (null != mSimpleLiveRoomFragment || null != mFullShowLiveRoomFragment) {
            mPermissionBackEvent = new RoomPermissionBackEvent(event.micMessage, event.intent, event.code);
        }
        // When a request is started, the answer arrives later through onActivityResult under the
        // same code and uses the stored mPermissionBackEvent.
        if (!RequestPermissionUtils.RequestPermission(this, getPermissions(mPermissionBackEvent),
                getPermissionsMusts(mPermissionBackEvent), event.code)) {
            //有权限 就直接发出去不处理了
            if (null != mLiveRoomAgoraFragment) {
                if (event.code == REQUEST_PERMISSIONS_CODE) {
                    EventBus.getDefault().post(new RoomPermissionBackEvent(event.simpleMessage, event.pos, event.code, event.upMicMode));
                } else if (event.code == REQUEST_PERMISSIONS_CODE_HOSTMIC) {
                    EventBus.getDefault().post(new RoomPermissionBackEvent(event.micMessage, event.pos, event.code, event.upMicMode));
                }
            } else if (null != mSimpleLiveRoomFragment || null != mFullShowLiveRoomFragment) {
                EventBus.getDefault().post(new RoomPermissionBackEvent(event.micMessage, event.intent, event.code).setDenied(false));
            }
        }
    }

    /**
     * Each permission branch re-checks the same permission set. In every branch, a true result
     * from checkPermission is handled as the permission still missing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PERMISSIONS_CODE) {
            // For REQUEST_PERMISSIONS_CODE, a resultCode of 1 posts the stored event without
            // re-checking.
            if (resultCode == 1) {
                EventBus.getDefault().post(mPermissionBackEvent);
            } else {
                if (RequestPermissionUtils.checkPermission(this, getPermissions(mPermissionBackEvent), getPermissionsMusts(mPermissionBackEvent))) {
                    Toaster.showShortToast(R.string.room_permission_denied);
                } else {
                    EventBus.getDefault().post(mPermissionBackEvent);
                }
            }
        } else if (requestCode == REQUEST_PERMISSIONS_CODE_HOSTMIC) {
            //如果没权限则关闭当前页面
            if (RequestPermissionUtils.checkPermission(this, getPermissions(mPermissionBackEvent), getPermissionsMusts(mPermissionBackEvent))) {
                Toaster.showShortToast(R.string.room_permission_denied);
                finish();
            } else {
                EventBus.getDefault().post(mPermissionBackEvent);
            }
        } else if (requestCode == REQUEST_PERMISSIONS_CODE_SECONDMIC) {
            if (RequestPermissionUtils.checkPermission(this, getPermissions(mPermissionBackEvent), getPermissionsMusts(mPermissionBackEvent))) {
                Toaster.showShortToast(R.string.room_permission_denied);
            } else {
                EventBus.getDefault().post(mPermissionBackEvent);
            }
        } else if (requestCode == REQUEST_PERMISSIONS_CODE_PREVIEW) {
            //直接打开相机预览使用
            if (RequestPermissionUtils.checkPermission(this, getPermissions(mPermissionBackEvent), getPermissionsMusts(mPermissionBackEvent))) {
                // The preview code always posts, marked denied or not, so the waiting side hears
                // back either way. REQUEST_PERMISSIONS_CODE_PAIMAI below posts only when the
                // permissions are granted.
                EventBus.getDefault().post(mPermissionBackEvent.setDenied(true));
                Toaster.showShortToast(R.string.room_permission_denied_preview);
            } else {
                EventBus.getDefault().post(mPermissionBackEvent.setDenied(false));
            }
        } else if (requestCode == REQUEST_PERMISSIONS_CODE_PAIMAI) {
            if (!RequestPermissionUtils.checkPermission(this, getPermissions(mPermissionBackEvent), getPermissionsMusts(mPermissionBackEvent))) {
                EventBus.getDefault().post(mPermissionBackEvent.setDenied(false));
            }
        } else if (requestCode == 4) {
            // Posts the file stored by the 101 result as ImageEvent type 1; with no stored file,
            // nothing is posted.
            if (imageFile != null) {
                EventBus.getDefault().post(new ImageEvent(imageFile.getAbsolutePath(), 1));
            }
        } else if (requestCode == 101) {
            // The file CameraUtil returns replaces imageFile; a null return leaves imageFile null.
            File f = CameraUtil.onActivityResult(requestCode, resultCode, data, null, this);
            imageFile = null;
            if (f != null) {
                imageFile = f;
            }
        }
    }

    /**
     * Sends finish_activity_broadcast only while isRunningInBg is true. showRoomMuted and
     * showNetError call this before their dialogs.
     */
    @Override
    public void backToCurrentActivity() {
        if (isRunningInBg) {
            Intent intent = new Intent("finish_activity_broadcast");
            sendBroadcast(intent);
        }
    }

    /**
     * Pops the multi fragment's child back stack inclusively from its first entry, which empties
     * it. An IllegalStateException from the pop ends the method without a message, and the other
     * layouts are untouched.
     */
    public void closeFragment(FragmentActivity activity) {
        if (null != mLiveRoomAgoraFragment && mLiveRoomAgoraFragment.isAdded()) {
            FragmentManager fm = mLiveRoomAgoraFragment.getChildFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                try {
                    fm.popBackStack(fm.getBackStackEntryAt(0).getName(),
                            FragmentManager.POP_BACK_STACK_INCLUSIVE);
                } catch (IllegalStateException e) {
                    return;
                }
            }
        }
    }

    File imageFile = null;

    /**
     * The first prompt shows only the dialog. Each later 509 join error also toasts
     * R.string.password_error; for example, the second prompt makes passwordShowNum 2 and shows
     * the toast.
     */
    private void showRoomPassword() {
        passwordShowNum++;
        if (passwordShowNum > 1) {
            Toaster.showLongAtCenter(LiveRoomActivity.this, getResources().getString(R.string.password_error));
        }
        final MyDialogFragment dialog = (MyDialogFragment) MyDialogFragment.createBuilder(LiveRoomActivity.this,
                getSupportFragmentManager())
                .setTitle(getResources().getString(R.string.input_room_password))
                .setLayoutId(R.layout.inputdialog)
                .setNegativeButtonText(R.string.cancel)
                .setCancelable(false)
                .setPositiveButtonText(R.string.ok).show();
        dialog.setInputEnable(true);
        dialog.setISimpleDialogListener(new ISimpleDialogListener() {

            @Override
            public void onPositiveButtonClicked(int requestCode) {
                String pwdStr = ((EditText) dialog.getDialog()
                        .findViewById(R.id.dialog_input)).getText().toString();
                joinRoom(pwdStr, false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        KShareUtil.hideSoftInputFromWindow(LiveRoomActivity.this, dialog.getDialog().findViewById(R.id.dialog_input));
                    }
                });
            }

            @Override
            public void onNegativeButtonClicked(int requestCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        KShareUtil.hideSoftInputFromWindow(LiveRoomActivity.this, dialog.getDialog().findViewById(R.id.dialog_input));
                    }
                });
                // Cancelling the password prompt leaves the room.
                useFinish();
            }
        });
    }

    protected void joinRoom(String pwStr, boolean forceSocket) {
        mRoomServer.joinRoom(pwStr, forceSocket);
    }

    private void registerJumpToMainReceiver() {
        jumpMainReceiver = new JumpToMainBroadCastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("BROADCAST_REGION_SELECT_RESULT");
        filter.addAction("jump_main_page_jingxuan");
        registerReceiver(jumpMainReceiver, filter);
    }

    private void unregisterJumpToMainReceiver() {
        if (jumpMainReceiver != null) {
            unregisterReceiver(jumpMainReceiver);
            jumpMainReceiver = null;
        }
    }

    /**
     * 事件总线接收直播间改变事件 ，内部换房
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomChangeEvent(CallRoomChangeEvent event) {
        // A blank rid is ignored, and a rid equal to the current room's toasts instead of
        // switching. Otherwise the event's needOpenGame replaces the stored one before changeRoom.
        if (null != event && !TextUtils.isEmpty(event.rid)) {
            if (getRoom() != null && getRoom().rid.equals(event.rid)) {
                Toaster.showLongToast("您已在此房间了");
                return;
            }
            needOpenGame = event.needOpenGame;
            changeRoom(event.rid);
        }
    }


    /**
     * The switch is handed to LiveRoomShareObject.checkDownMic as a callback. When that callback
     * runs, it passes the new rid to whichever fragment exists.
     */
    @Override
    public void changeRoom(final String rid) {
        LiveRoomShareObject.checkDownMic(this, () -> {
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

    @Override
    public RoomGameHelper getGameHelper() {
        RoomGameHelper session = null;
        if (mSimpleLiveRoomFragment != null) {
            session = mSimpleLiveRoomFragment.getGameHelper();
        } else if (mLiveRoomAgoraFragment != null) {
            session = mLiveRoomAgoraFragment.getGameHelper();
        } else if (mFullShowLiveRoomFragment != null) {
            session = mFullShowLiveRoomFragment.getGameHelper();
        }
        return session;
    }

    @Override
    public void removeSendGiftTipMsg() {
        if (null != mSimpleLiveRoomFragment) {
            mSimpleLiveRoomFragment.removeSendGiftTipMsg();
        }
        if (null != mFullShowLiveRoomFragment) {
            mFullShowLiveRoomFragment.removeSendGiftTipMsg();
        }
    }

    /**
     * Only the normal and full-show layouts answer; with the multi layout or no fragment the
     * result is null.
     */
    @Override
    public LiveObjectController.LiveObjectIndex findMicUser(String uid) {

        if (null != mSimpleLiveRoomFragment) {
            return mSimpleLiveRoomFragment.findMicUser(uid);
        }

        if (null != mFullShowLiveRoomFragment) {
            return mFullShowLiveRoomFragment.findMicUser(uid);
        }

        return null;
    }

    @Override
    public boolean isInMic(String uid) {
        if (null != mSimpleLiveRoomFragment) {
            return mSimpleLiveRoomFragment.isInMic(uid);
        }

        if (null != mLiveRoomAgoraFragment) {
            return mLiveRoomAgoraFragment.isOnMic(uid);
        }

        if (null != mFullShowLiveRoomFragment) {
            return mFullShowLiveRoomFragment.isInMic(uid);
        }
        return false;
    }

    @Override
    public LiveObject findLiveObj(LiveObjectController.LiveObjectIndex index) {
        if (null != mSimpleLiveRoomFragment) {
            return mSimpleLiveRoomFragment.findLiveObj(index);
        }
        if (null != mFullShowLiveRoomFragment) {
            return mFullShowLiveRoomFragment.findLiveObj(index);
        }
        return null;
    }

    @Override
    public void sendMultiReqMessage() {
        if (null != mSimpleLiveRoomFragment) {
            mSimpleLiveRoomFragment.sendMultiReqMessage();
        }

        if (null != mFullShowLiveRoomFragment) {
            mFullShowLiveRoomFragment.sendMultiReqMessage();
        }

    }

    /**
     * notDialogTip kicks at once. Otherwise the kick waits for button 102 of a confirm dialog.
     * Both paths pass 24 * 60 * 60 = 86400 as the time.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKickOutEvent(final KickOutEvent event) {
        if (event.notDialogTip) {
            kickOut(event.user, 24 * 60 * 60);
        } else {
            String content = getResources().getString(R.string.is_sure_to_kick_out);

            final Dialog dialog = MMAlert.showMyAlertDialog(LiveRoomActivity.this,
                    getResources().getString(R.string.ensure),
                    content, R.string.ensure, R.string.cancel, new MMAlert.OnAlertSelectId() {
                        public void onClick(int whichButton) {
                            switch (whichButton) {
                                case 102: // 好的
                                    kickOut(event.user, 24 * 60 * 60);
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface arg0) {
                }
            });
        }
    }

    /**
     * Returns for a null user or for the current account, comparing uids while ignoring case.
     * Errno -1000 on a finished request counts as success, and a failed request with -1000 shows
     * nothing.
     */
    @Override
    public void kickOut(User user, long time) {
        if (null == user) return;
        if (user.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid)) return;

        UserRelationship kick = new UserRelationship();
        kick.setListener(new SimpleRequestListener() {

            @Override
            public void onRequestFinished(RequestObj obj) {
                if (obj.getErrno() == -1000) {
                    Toaster.showLongAtCenter(LiveRoomActivity.this, getResources().getString(R.string.kick_out_success));
                } else {
                    Toaster.showLongAtCenter(LiveRoomActivity.this,
                            com.garretra.kshare.http.ContextError.getErrorString(obj.getErrno()));
                }
            }

            @Override
            public void onRequestFailed(RequestObj obj) {
                if (obj.getErrno() != -1000) {
                    Toaster.showLongAtCenter(LiveRoomActivity.this,
                            com.garretra.kshare.http.ContextError.getErrorString(obj.getErrno()));
                }
            }
        });
        kick.kickUser(user.mUid, mRoom.rid, time);
    }

    @Override
    public SocketRouter getSocketRouter() {
        return mRoomServer.getSocketRouter();
    }

    @Override
    public boolean isRecordController() {
        if (null != mSimpleLiveRoomFragment) {
            return mSimpleLiveRoomFragment.mController.isRecordController();
        }
        if (null != mFullShowLiveRoomFragment) {
            return mFullShowLiveRoomFragment.mController.isRecordController();
        }
        return false;
    }

    @Override
    public void getRelation() {
        if (null != mSimpleLiveRoomFragment) {
            if (null != mSimpleLiveRoomFragment.mGetRelation) {
                mSimpleLiveRoomFragment.mGetRelation.getRelation();
            }
        } else if (null != mFullShowLiveRoomFragment) {
            if (null != mFullShowLiveRoomFragment.mGetRelation) {
                mFullShowLiveRoomFragment.mGetRelation.getRelation();
            }
        }
    }

    @Override
    public void setClubUserApply(int num) {
        if (null != mSimpleLiveRoomFragment) {
            mSimpleLiveRoomFragment.mClubUserApply = num;
        } else if (null != mFullShowLiveRoomFragment) {
            mFullShowLiveRoomFragment.mClubUserApply = num;
        }
    }

    @Override
    public int getClubUserApply() {
        if (null != mSimpleLiveRoomFragment) {
            return mSimpleLiveRoomFragment.mClubUserApply;
        } else if (null != mFullShowLiveRoomFragment) {
            return mFullShowLiveRoomFragment.mClubUserApply;
        }
        return 0;
    }

    @Override
    public void updateClubApplyNotify(int num) {
        if (null != mSimpleLiveRoomFragment) {
            mSimpleLiveRoomFragment.updateClubApplyNotify(num);
        } else if (null != mFullShowLiveRoomFragment) {
            mFullShowLiveRoomFragment.updateClubApplyNotify(num);
        }
    }

    /**
     * The normal layout handles this directly; the other two layouts receive ChatEvent type 4 on
     * the bus.
     */
    @Override
    public void sendMessage(User muser, boolean isChec) {
        if (null != mSimpleLiveRoomFragment) {
            mSimpleLiveRoomFragment.sendMessage(muser, isChec);
        } else if (null != mLiveRoomAgoraFragment) {
            EventBus.getDefault().post(new ChatEvent(4, muser));
        } else if (null != mFullShowLiveRoomFragment) {
            EventBus.getDefault().post(new ChatEvent(4, muser));
        }
    }

    public void sendGiftInMessage(int viewid, boolean isShowHead, User user) {
        EventBus.getDefault().post(new GiftEvent(GiftEvent.GIFT_SELECT_USER, user, true));
    }

    @Override
    public void callDownMic() {
        if (null != mSimpleLiveRoomFragment) {
            mSimpleLiveRoomFragment.callDownMic();
        } else if (null != mFullShowLiveRoomFragment) {
            mFullShowLiveRoomFragment.callDownMic();
        }
    }

    @Override
    public void showJumpRoomDialog(String rid, String icurl) {
        if (null != mSimpleLiveRoomFragment) {
            mSimpleLiveRoomFragment.showJumpRoomDialog(rid, icurl);
        } else if (null != mFullShowLiveRoomFragment) {
            mFullShowLiveRoomFragment.showJumpRoomDialog(rid, icurl);
        }
    }

    @Override
    public void dissConnectInviteRoom() {
        if (null != mSimpleLiveRoomFragment) {
            mSimpleLiveRoomFragment.dissConnectInviteRoom();
        } else if (null != mFullShowLiveRoomFragment) {
            mFullShowLiveRoomFragment.dissConnectInviteRoom();
        }
    }

    @Override
    public boolean canSendTiGift() {
        if (null != mSimpleLiveRoomFragment) {
            return mSimpleLiveRoomFragment.canSendTiGift();
        } else if (null != mFullShowLiveRoomFragment) {
            return mFullShowLiveRoomFragment.canSendTiGift();
        }
        return false;
    }

    @Override
    public boolean canSendBaoGift() {
        if (null != mSimpleLiveRoomFragment) {
            return mSimpleLiveRoomFragment.canSendBaoGift();
        } else if (null != mFullShowLiveRoomFragment) {
            return mFullShowLiveRoomFragment.canSendBaoGift();
        }
        return false;
    }

    @Override
    public int getGiftNum() {
        if (null != mSimpleLiveRoomFragment) {
            return mSimpleLiveRoomFragment.getGiftNum();
        } else if (null != mFullShowLiveRoomFragment) {
            return mFullShowLiveRoomFragment.getGiftNum();
        }
        return 0;
    }

    private File externalReportPath;

    /**
     * Native crash dumps go to crash/nativeCrashDump under the KShare inner root, and mkdirs
     * creates any missing parent folders.
     */
    private void initExternalReportPath() {
        externalReportPath = new File(CommonUtil.getKShareInnerRootPath() + File.separator + "crash", "nativeCrashDump");
        if (!externalReportPath.exists())
            externalReportPath.mkdirs();

    }

    private void initBreakPad() {
        if (externalReportPath == null) {
            externalReportPath = new File(getFilesDir(), "crashDump");
            if (!externalReportPath.exists())
                externalReportPath.mkdirs();
        }
        BreakpadInit.initBreakpad(externalReportPath.getAbsolutePath());
    }

    /**
     * 停止等待房间切换的订阅
     */
    private void waitDispose() {
        if (null != mWaitDisposable && !mWaitDisposable.isDisposed()) {
            mWaitDisposable.dispose();
            mWaitDisposable = null;
        }
    }

    /**
     * 设置当前fragment 是否销毁
     *
     * @param fragmentDestroyed
     */
    @Override
    public void setFragmentDestroyed(boolean fragmentDestroyed) {
        isFragmentDestroyed = fragmentDestroyed;
    }

    @Override
    public SendGiftBottomDialog getGiftDialog() {
        SendGiftBottomDialog dialog = null;
        if (mSimpleLiveRoomFragment != null) {
            dialog = mSimpleLiveRoomFragment.getGiftDialog();
        } else if (mFullShowLiveRoomFragment != null) {
            dialog = mFullShowLiveRoomFragment.getGiftDialog();
        } else if (mLiveRoomAgoraFragment != null) {
            dialog = mLiveRoomAgoraFragment.getGiftDialog();
        }
        return dialog;
    }

    @Override
    public Room getRoom() {
        return mRoom;
    }

    public boolean isOnVideoMic() {
        if (null != mLiveRoomAgoraFragment) {
            return mLiveRoomAgoraFragment.isOnVideoMic();
        } else {
            return false;
        }
    }

    /**
     * Returns the single existing fragment, or null between a mode change and the next entry.
     */
    public BaseRoomFragment getRoomFragment() {
        if (null != mSimpleLiveRoomFragment) {
            return mSimpleLiveRoomFragment;
        } else if (null != mLiveRoomAgoraFragment) {
            return mLiveRoomAgoraFragment;
        } else if (null != mFullShowLiveRoomFragment) {
            return mFullShowLiveRoomFragment;
        } else {
            return null;
        }
    }

    @Override
    public boolean isPaused() {
        return this.paused;
    }

    @Override
    public void resumeAudio() {
        if (mFullShowLiveRoomFragment != null) {
            mFullShowLiveRoomFragment.resumeAudio();
        } else if (mSimpleLiveRoomFragment != null) {
            mSimpleLiveRoomFragment.resumeAudio();
        } else if (mLiveRoomAgoraFragment != null) {
            mLiveRoomAgoraFragment.resumeAudio();
        }
        paused = false;
    }

    @Override
    public void pauseAudio() {
        // A second pause is ignored until resumeAudio clears paused.
        if (paused) return;
        if (mFullShowLiveRoomFragment != null) {
            mFullShowLiveRoomFragment.pauseAudio();
        } else if (mSimpleLiveRoomFragment != null) {
            mSimpleLiveRoomFragment.pauseAudio();
        } else if (mLiveRoomAgoraFragment != null) {
            mLiveRoomAgoraFragment.pauseAudio();
        }
        paused = true;
    }

    /**
     * Looks in the activity first, then in each existing fragment; the first non-null view wins.
     */
    @Override
    public View findView(int id) {
        View result = this.findViewById(id);
        if (result == null && mFullShowLiveRoomFragment != null) {
            result = mFullShowLiveRoomFragment.findViewById(id);
        }
        if (result == null && mSimpleLiveRoomFragment != null) {
            result = mSimpleLiveRoomFragment.findViewById(id);
        }
        if (result == null && mLiveRoomAgoraFragment != null) {
            result = mLiveRoomAgoraFragment.findViewById(id);
        }

        return result;
    }


    /**
     * Runs each fragment's exitClean after super.finish(), each in its own try, so a fragment that
     * throws does not skip the others. anim_zuojia is set back to true.
     */
    @Override
    public void finish() {
        super.finish();

        LiveRoomShareObject.getInstance().anim_zuojia = true;
        try {
            LiveRoomAgoraFragment agoraFragment = getLiveRoomAgoraFragment();
            if (agoraFragment != null) agoraFragment.exitClean();
        } catch (Exception e) {
        }

        try {
            FullShowLiveRoomFragment fullShowLiveRoomFragment = getFullShowLiveRoomFragment();
            if (fullShowLiveRoomFragment != null) fullShowLiveRoomFragment.exitClean();
        } catch (Exception e) {
        }

        try {
            NormalLiveRoomFragment simpleLiveRoomFragment = getSimpleLiveRoomFragment();
            if (simpleLiveRoomFragment != null) simpleLiveRoomFragment.exitClean();
        } catch (Exception e) {

        }
    }

    private GuangChang.Item needOpenGame;

    private ProgressBar entryLoading;

    /**
     * Code 0 shows the spinner and every other code hides it. Code 2, posted at tick 30 of the
     * entry timer, also opens the net-error dialog with a 30-second message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEntryRoomEvent(EntryRoomEvent event) {
        if (event.getEvent() == 0) {
            if(entryLoading!=null){
                entryLoading.setVisibility(View.VISIBLE);
            }
        } else {
            if(entryLoading!=null){
                entryLoading.setVisibility(View.GONE);
            }
        }
        if (event.getEvent() == 2) {
            showNetError(String.format("房间连接超过 %d s", 30));
        }
    }

    @Override
    public void updateBtmButton(String gameName) {
        if(isFinishing()) return;
        // The button is looked up once and cached. The lookup repeats after step one sets the
        // cache to null.
        if (null == btn_web_action) {
            btn_web_action = findViewById(R.id.btn_web_action);
        }
        if (null == btn_web_action) return;
        Room room = getRoom();
        // The button is hidden when there is no room or when either game_icon or game_url is
        // empty.
        if(room == null || TextUtils.isEmpty(room.game_icon) || TextUtils.isEmpty(room.game_url)) {
            btn_web_action.setVisibility(View.GONE);
            return;
        }

        View cardButton = null;
        try {
            cardButton = ((View)btn_web_action.getParent()).findViewById(R.id.btn_card);
        } catch (Exception e) {

        }

        // A visible btn_card in the same parent hides the button. A failed parent lookup leaves
        // cardButton null, so the button shows.
        btn_web_action.setVisibility(cardButton != null && cardButton.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        GlideApp.with(LiveRoomActivity.this).load(mRoom.game_icon).into(btn_web_action);
        // The click reads the room again, so it opens whatever game_url the room has at click
        // time.
        btn_web_action.setOnClickListener(view -> {
            Room room1 = getRoom();
            if(room1 == null || room1.game_icon == null) return;
            UIUtils.GuangChangItemEntryReal(LiveRoomActivity.this, URLUtils.parseUrlToItem(room1.game_url), true, false);
        });
    }

    @Override
    public GuangChang.Item getNeedOpenGame() {
        return needOpenGame;
    }

    @Override
    public boolean isChangeUI() {
        boolean result = isChangeUI;
        isChangeUI = false;
        return result;
    }

    /**
     * Removing the support library's saved fragment key stops fragments from being restored on
     * recreation. The room fragment is instead rebuilt by changeUi once step one succeeds again.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);

        if (outPersistentState != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            outPersistentState.remove("android:support:fragments");
        }
        if (outState != null) {
            outState.remove("android:support:fragments");
        }
    }

    @Override
    public void onToastMessage(SimpleMessage response) {
        if (!TextUtils.isEmpty(response.mMsg))
            Toaster.showShortAtCenter(LiveRoomActivity.this, response.mMsg);
    }

    @Override
    public void onFamilyDisMessage(LiveMessage response) {
        showRoomMuted("家族已解散");
    }

    @Override
    public void onAckKickUserMessage(SimpleMessage response) {
        Toaster.showLongAtCenter(LiveRoomActivity.this,
                LiveRoomActivity.this.getResources().getString(R.string.kick_out_success));
    }

    /**
     * Only a kick naming the current account, compared ignoring case, shows the notice and closes
     * the streams.
     */
    @Override
    public void onServerKickUserMessage(SimpleMessage response) {
        User user = response.mUser;
        if(user.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid)){
            showRoomMuted(getResources().getString(R.string.kick_out_by_admin));
        }
    }

    @Override
    public void onCommMuteRoomMessage(LiveMessage response) {
        showRoomMuted("房间被封");
    }

    @Override
    public void onCommonRoomUpdateMessage(SimpleMessage response) {
        onRoomUpdateMessage(response);
    }

    @Override
    public void onCommReconnectMessage(ReconnectMessage response) {
        onReconnectProcess(response);
    }

    /**
     * When RoomVersionMessage.check rejects the server's pvmin, the server text is shown and the
     * activity finishes.
     */
    @Override
    public void onServerRoomVersionMessage(RoomVersionMessage response) {
        if (!RoomVersionMessage.check(response.pvmin)) {
            Toaster.showLong(LiveRoomActivity.this, response.mMsg);
            LiveRoomActivity.this.finish();
        }
    }

    /**
     * Before the multi layout's simulated join, the current account's uid is written into the
     * response.
     */
    @Override
    public void onRefreshRoom(SimpleMessage response) {
        if (null != mFullShowLiveRoomFragment) {
            mFullShowLiveRoomFragment.simulateJoinMessageLogic(response);
        } else if(null != mSimpleLiveRoomFragment) {
            mSimpleLiveRoomFragment.simulateJoinMessageLogic(response);
        } else if(null != mLiveRoomAgoraFragment) {
            response.mUid = Session.getCurrentAccount().uid;
            mLiveRoomAgoraFragment.simulateJoinMessageLogic(response);
        }
    }
}
