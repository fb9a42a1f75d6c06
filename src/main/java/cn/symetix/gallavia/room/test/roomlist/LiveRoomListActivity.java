/*
 * Shows a list of live rooms that the user can swipe through, with the room on screen owned by the
 * RoomListAdapter's current holder. Most ILiveRoomActivity calls go straight to
 * adapter.mCurrentHolder and return null, false, 0 or -1 when the adapter or holder is missing. A
 * caller passes the room list through the static launchRooms or rooms fields, and onCreate picks
 * the starting index from the "POSITION" extra. The static sref points at the live instance, so
 * shared LiveRoomShareObject state is reset on destroy only while sref still points at this
 * instance. The lifecycle methods also manage the broadcast receivers, an EventBus subscription, a
 * screen wake lock and an accelerometer, and heavier setup waits until the UI thread is idle.
 */
package cn.symetix.gallavia.room.test.roomlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;

import cn.gallavia.blackbeauty.main.jingxun2_room.LiveRoomManager;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.customer.HomeWatcherReceiver;
import cn.symetix.gallavia.input.phiz.game.RoomGameHelper;
import cn.symetix.gallavia.room.SocketRouter;
import cn.symetix.gallavia.room.agora.LiveRoomAgoraFragment;
import cn.symetix.gallavia.room.event.EntryRoomEvent;
import cn.symetix.gallavia.room.fullshow.FullShowLiveRoomFragment;
import cn.symetix.gallavia.room.fullshow.NormalLiveRoomFragment;
import cn.symetix.gallavia.room.gift.SendGiftBottomDialog;
import cn.symetix.gallavia.room.message.LiveMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.messagecontroller.GameMessageController;
import cn.symetix.gallavia.room.test.EventMessage;
import cn.symetix.gallavia.room.test.ILiveRoomActivity;
import cn.symetix.gallavia.room.test.LiveObject;
import cn.symetix.gallavia.room.test.LiveObjectController;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.test.room_hechang.RoomHCInfo;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.refactor.utils.LooperUtils;

import com.huajiao.Accelerometer;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.SimpleUserList;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.wc.breakpad.BreakpadInit;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LiveRoomListActivity extends BaseFragmentActivity implements ILiveRoomActivity, ISimpleDialogListener, HomeWatcherReceiver.HomeListener {
    public static final String TAG = "lz99_";
    public static final String TAG_ROOM = TAG + " _ROOM_ ";
    /**
     * Preference key for the swipe hint. It reads true until the hint has been shown once, then
     * onCreate stores false.
     */
    public static final String KEY_SLIDE_TIP = "KEY_SLIDE_TIP";

    /**
     * The caller must set this before starting the activity. Without a list the activity shows an
     * error toast and finishes.
     */
    public static WeakReference<List<Room>> rooms;
    /** The same list, held until the next onCreate reads it (the weak reference alone may lose it first). */
    public static List<Room> launchRooms;
    /**
     * Set in onCreate only after the room list passes its checks. onDestroy clears it only if it
     * still points at this instance, so destroying an older instance does not unset a newer one.
     */
    public static WeakReference<LiveRoomListActivity> sref;

    /**
     * Created on the first resetRoomList call, so every forwarding method below checks it for null
     * before use.
     */
    RoomListAdapter adapter;
    public RoomRecyclerView recycler_view;
    public PhoneStatReceiver mPhoneStatReceiver;
    /**
     * Account seen on the last idle resume. onResumeIdle compares uids against it to detect a
     * logout or a switch of user.
     */
    private Account mUser;
    public Accelerometer acc;
    private File externalReportPath;
    /**
     * Held only between onResume and onPause, and released again in onDestroy if still held.
     */
    private PowerManager.WakeLock mWakeLock;
    private HomeWatcherReceiver homeReceiver;
    /**
     * Loading indicator driven by EntryRoomEvent. It may be missing from the layout, so every use
     * checks for null.
     */
    private ProgressBar entryLoading;
    private JumpToMainBroadCastReceiver jumpMainReceiver;

    public static LiveRoomListActivity get() {

        // Returns null if no instance has passed onCreate's checks, if the last one was destroyed,
        // or if it has been collected.
        return sref == null ? null : sref.get();
    }

    @Override
    public void changeRoom(String roomid) {

        // Like most interface methods in this class, this forwards to the holder of the room on
        // screen and does nothing when there is no adapter or current holder yet.
        if (adapter != null && adapter.mCurrentHolder != null) {

            adapter.mCurrentHolder.changeRoom(roomid);
        }

    }

    @Override
    public boolean canSendTiGift() {

        // With no room on screen the answer is false, so callers treat the gift as not sendable.
        if (adapter != null && adapter.mCurrentHolder != null) {

            return adapter.mCurrentHolder.canSendTiGift();
        }

        return false;
    }

    @Override
    public boolean canSendBaoGift() {

        if (adapter != null && adapter.mCurrentHolder != null) {

            return adapter.mCurrentHolder.canSendBaoGift();
        }

        return false;
    }

    @Override
    public LiveRoomAgoraFragment getLiveRoomAgoraFragment() {

        // Null means no room is on screen. Callers such as onPositiveButtonClicked and finish
        // check for it.
        if (adapter != null && adapter.mCurrentHolder != null) {

            return adapter.mCurrentHolder.getLiveRoomAgoraFragment();
        }

        return null;
    }

    @Override
    public FullShowLiveRoomFragment getFullShowLiveRoomFragment() {

        if (adapter != null && adapter.mCurrentHolder != null) {

            return adapter.mCurrentHolder.getFullShowLiveRoomFragment();
        }

        return null;
    }

    @Override
    public void getRelation() {

        if (adapter != null && adapter.mCurrentHolder != null) {

            adapter.mCurrentHolder.getRelation();
        }

    }

    @Override
    public void sendMessage(User user, boolean isgolden) {
        if (adapter != null && adapter.mCurrentHolder != null) {

            adapter.mCurrentHolder.sendMessage(user, isgolden);
        }
    }

    @Override
    public void showRoomMuted(String message) {

        if (adapter != null && adapter.mCurrentHolder != null) {

            adapter.mCurrentHolder.showRoomMuted(message);
        }

    }

    @Override
    public void showNetError(String message) {
        if (adapter != null && adapter.mCurrentHolder != null) {

            adapter.mCurrentHolder.showNetError(message);
        }
    }

    @Override
    public LiveObjectController.LiveObjectIndex findMicUser(String userid) {

        // Returns null when there is no holder, the same result a holder gives when the user is
        // not found.
        if (adapter != null && adapter.mCurrentHolder != null) {

            return adapter.mCurrentHolder.findMicUser(userid);
        }

        return null;
    }

    @Override
    public boolean isInMic(String userid) {

        if (adapter != null && adapter.mCurrentHolder != null) {

            return adapter.mCurrentHolder.isInMic(userid);
        }

        return false;
    }

    @Override
    public void setClubUserApply(int num) {

        if (adapter != null && adapter.mCurrentHolder != null) {

            adapter.mCurrentHolder.setClubUserApply(num);
        }

    }

    @Override
    public void updateClubApplyNotify(int num) {

        if (adapter != null && adapter.mCurrentHolder != null) {

            adapter.mCurrentHolder.updateClubApplyNotify(num);
        }

    }

    @Override
    public boolean isRecordController() {

        if (adapter != null && adapter.mCurrentHolder != null) {

            return adapter.mCurrentHolder.isRecordController();
        }

        return false;
    }

    @Override
    public void removeSendGiftTipMsg() {

        if (adapter != null && adapter.mCurrentHolder != null) {

            adapter.mCurrentHolder.removeSendGiftTipMsg();

        }

    }

    @Override
    public void callDownMic() {

        if (adapter != null && adapter.mCurrentHolder != null) {

            adapter.mCurrentHolder.callDownMic();
        }

    }

    @Override
    public RoomGameHelper getGameHelper() {

        if (adapter != null && adapter.mCurrentHolder != null) {

            return adapter.mCurrentHolder.getGameHelper();
        }

        return null;
    }

    @Override
    public SendGiftBottomDialog getGiftDialog() {

        if (adapter != null && adapter.mCurrentHolder != null) {

            return adapter.mCurrentHolder.getGiftDialog();
        }

        return null;
    }

    @Override
    public void dissConnectInviteRoom() {

        if (adapter != null && adapter.mCurrentHolder != null) {

            adapter.mCurrentHolder.dissConnectInviteRoom();
        }

    }

    @Override
    public void disconnectGameServer() {

        if (adapter != null && adapter.mCurrentHolder != null) {

            adapter.mCurrentHolder.disconnectGameServer();
        }

    }

    @Override
    public void connectGameServer(GameMessageController.GameConnected what) {
        if (adapter != null && adapter.mCurrentHolder != null) {

            adapter.mCurrentHolder.connectGameServer(what);
        }
    }

    @Override
    public void kickOut(User owner, long timeInMs) {
        if (adapter != null && adapter.mCurrentHolder != null) {

            adapter.mCurrentHolder.kickOut(owner, timeInMs);
        }

    }

    @Override
    public void showJumpRoomDialog(String roomId, String enterPwd) {

        if (adapter != null && adapter.mCurrentHolder != null) {

            adapter.mCurrentHolder.showJumpRoomDialog(roomId, enterPwd);
        }
    }

    @Override
    public void sendSocketMessage(LiveMessage msg) {

        if (adapter != null && adapter.mCurrentHolder != null) {
            adapter.mCurrentHolder.sendSocketMessage(msg);
        }

    }

    @Override
    public void sendMultiReqMessage() {

        if (adapter != null && adapter.mCurrentHolder != null) {

            adapter.mCurrentHolder.sendMultiReqMessage();
        }

    }

    @Override
    public LiveObject findLiveObj(LiveObjectController.LiveObjectIndex index) {

        if (adapter != null && adapter.mCurrentHolder != null) {

            return adapter.mCurrentHolder.findLiveObj(index);
        }

        return null;
    }

    @Override
    public int getGiftNum() {

        if (adapter != null && adapter.mCurrentHolder != null) {

            return adapter.mCurrentHolder.getGiftNum();
        }

        return 0;
    }

    @Override
    public int getClubUserApply() {

        // Only the adapter needs to exist here, because the value is read from the adapter rather
        // than from the current holder.
        if (adapter != null) {
            return adapter.getClubUserApply();
        }

        return 0;
    }

    @Override
    public NormalLiveRoomFragment getSimpleLiveRoomFragment() {
        if (adapter != null) {
            return adapter.getSimpleLiveRoomFragment();
        }

        return null;
    }

    @Override
    public void setFragmentDestroyed(boolean isDestroyed) {

        if (adapter != null) {
            adapter.setFragmentDestroyed(isDestroyed);
        }

    }

    @Override
    public SocketRouter getSocketRouter() {

        if (adapter != null) {
            return adapter.getSocketRouter();
        }

        return null;
    }

    @Override
    public Room getRoom() {
        // Null until resetRoomList has built the adapter.
        return adapter == null ? null : adapter.getRoom();
    }

    @Override
    public void backToCurrentActivity() {

        // The broadcast is sent only while the activity runs in the background; in the foreground
        // this call does nothing.
        if (isRunningInBg) {

            sendBroadcast(new Intent("finish_activity_broadcast"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (adapter != null) {

            // Results reach the base class first, then the adapter, so the room views can react to
            // activities they started.
            adapter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {

        // Request codes: 101 and 102 close the activity, 103 clears the network error flag and
        // enters the room again, and 104 clears the game error flag and reconnects the game server
        // if the Agora fragment needs it.
        switch (requestCode) {

            case 101:
            case 102:
                finish();
                break;

            case 103:
                if (adapter != null) {
                    adapter.setShowNetError(false);
                    adapter.enterRoom();
                }
                break;

            case 104: {
                if (adapter != null) {
                    adapter.setShowGameError(false);
                }
                // getLiveRoomAgoraFragment looks the fragment up through the current holder on
                // each call, and yields null when there is no holder.
                if (getLiveRoomAgoraFragment() != null) {
                    getLiveRoomAgoraFragment().connectGameServerIfNeed();
                }
            }
            break;

            default:
                break;
        }
    }

    @Override
    public void finish() {
        // After the base finish, each of the three fragment kinds gets its exitClean in a separate
        // try, so an exception in one is logged and the others still run.
        super.finish();

        // Every finish sets the shared anim_zuojia flag to true.
        boolean LEFT_JIABIN_ANIM = true;

        LiveRoomShareObject.getInstance().anim_zuojia = LEFT_JIABIN_ANIM;

        try {
            LiveRoomAgoraFragment mLiveRoomAgoraFragment = getLiveRoomAgoraFragment();
            if (mLiveRoomAgoraFragment != null) {
                mLiveRoomAgoraFragment.exitClean();
            }
        } catch (Exception e) {
            ULog.d(TAG, "e:" + e.toString());
        }

        try {
            FullShowLiveRoomFragment mFullsShowLiveRoomFragment = getFullShowLiveRoomFragment();
            if (mFullsShowLiveRoomFragment != null) {
                mFullsShowLiveRoomFragment.exitClean();
            }
        } catch (Exception e) {
            ULog.d(TAG, "e:" + e.toString());
        }

        try {
            NormalLiveRoomFragment mSimpleLiveRoomFragment = getSimpleLiveRoomFragment();
            if (mSimpleLiveRoomFragment != null) {
                mSimpleLiveRoomFragment.exitClean();
            }
        } catch (Exception e) {
            ULog.d(TAG, "e:" + e.toString());
        }
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {

        // 102, 103 and 104 close the activity on a negative click. 101 and any other code are
        // ignored, so a negative click on dialog 101 leaves the activity open.
        switch (requestCode) {

            case 102:
            case 103:
            case 104:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onSwitchApp() {
    }


    @Override
    public void onHomeClick() {
        ULog.d(TAG, "onHomeClick...onHomeClick..onHomeClick");
    }

    /**
     * The null check and reset let this run more than once without unregistering twice.
     */
    private void unregisterJumpToMainReceiver() {

        if (jumpMainReceiver != null) {

            unregisterReceiver(jumpMainReceiver);
            jumpMainReceiver = null;
        }
    }

    /**
     * Closes the activity on any intent it receives, without checking the action.
     */
    public class JumpToMainBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            finish();
        }
    }

    public void registerPhoneStatReceiver() {
        mPhoneStatReceiver = new PhoneStatReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // The highest priority puts this receiver first when the phone state broadcast is
        // delivered in order.
        filter.setPriority(Integer.MAX_VALUE);
        try {
            // Any registration failure is swallowed while mPhoneStatReceiver stays set, which is
            // why unregisterPhoneStatReceiver also wraps its call in a try.
            registerReceiver(mPhoneStatReceiver, filter);
        } catch (Exception e) {
        }
    }

    private void registHomeReceiver() {
        // This activity is passed as the HomeListener, so onHomeClick and onSwitchApp receive the
        // callbacks.
        homeReceiver = new HomeWatcherReceiver(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeReceiver, filter);
    }

    private void unregistHomeReceiver() {
        if (homeReceiver != null) {
            unregisterReceiver(homeReceiver);
            homeReceiver = null;
        }
    }

    public void unregisterPhoneStatReceiver() {
        if (mPhoneStatReceiver != null) {
            try {
                unregisterReceiver(mPhoneStatReceiver);
            } catch (Exception e) {
            }
            mPhoneStatReceiver = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        boolean interrupted = false;
        // Computed before sref is cleared at the end. Only the current instance resets the shared
        // flags and LiveRoomShareObject, so destroying a stale instance after a newer launch
        // leaves the newer one's state alone.
        boolean isCurrent = sref != null && sref.get() == this;

        if (isCurrent) {
            // interrupted is always false here, so both flags end up false.
            LiveRoomShareObject.getInstance().lianmai_mute = interrupted;
            LiveRoomShareObject.is_previewing = interrupted;
        }

        unregisterPhoneStatReceiver();
        unregistHomeReceiver();
        unregisterJumpToMainReceiver();

        if (adapter != null) {
            adapter.onDestory();
        }

        {
            // Reset on every destroy, whether or not this instance is current.
            PreferencesUtils.savePrefBooleanWriteable(this, "is_paimai", false);
        }

        // 注销所有的,
        {
            // Pairs with the register call at the end of onCreate.
            EventBus.getDefault().unregister(this);
            if (isCurrent) {
                LiveRoomShareObject.getInstance().setInRoom(false);
                LiveRoomShareObject.getInstance().onDestory();
            }
        }

        // 注销所有的,
        {
            EventBus.getDefault().unregister(this);
        }

        // onPause normally releases the lock already. This covers a destroy that happens while it
        // is still held.
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }

        // Same test as isCurrent, run again before dropping the static reference.
        if (sref != null && sref.get() == this) {

            sref = null;
        }
    }

    /**
     * On the first call this builds the adapter over the given list and scrolls only when the
     * position is not 0, since the list already starts at 0. On later calls it leaves the current
     * holder, replaces adapter.rooms in place, notifies the adapter and scrolls. Example:
     * resetRoomList(list, 3) with an adapter present leaves the old holder, swaps in the contents
     * of list and scrolls to index 3.
     */
    public void resetRoomList(List<Room> rooms, int selectPosition) {
        if (adapter == null) {
            adapter = new RoomListAdapter(this, rooms, recycler_view);
            recycler_view.setAdapter(adapter);
            if (selectPosition != 0) {
                recycler_view.scrollToPosition(selectPosition);
            }
        } else {
            adapter.leaveHolder(adapter.getCurrentPosition());
            adapter.rooms.clear();
            adapter.rooms.addAll(rooms);
            adapter.notifyDataSetChanged();
            recycler_view.scrollToPosition(selectPosition);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Clears the RoomHCInfo singleton so state from an earlier room launch does not carry
        // over.
        RoomHCInfo.get().reset();

        boolean interrupted = false;
        LiveRoomShareObject.getInstance().lianmai_mute = interrupted;
        LiveRoomShareObject.is_previewing = interrupted;

        // ADJUST_NOTHING keeps the layout from resizing when the keyboard opens, and TRANSLUCENT
        // sets the window's pixel format.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        Intent intent = getIntent();
        // The strong launchRooms reference wins over the weak rooms reference and is cleared at
        // once so a later launch cannot reuse it. Example: launchRooms null and rooms collected
        // gives a null list, so the activity shows the error toast and finishes.
        List<Room> list = launchRooms != null ? launchRooms : rooms == null ? null : rooms.get();
        launchRooms = null;
        int position = intent.getIntExtra("POSITION", 0);
        // The index must lie inside the list. With 3 rooms, POSITION 0 to 2 is accepted and 3 or
        // -1 is rejected. This early return comes before sref, the receivers and the EventBus
        // registration are set, so onDestroy treats this instance as not current.
        if (list == null || list.isEmpty() || position < 0 || position >= list.size()) {
            Toaster.showShortToast(R.string.room_info_error);
            finish();
            return;
        }
        sref = new WeakReference<>(this);
        // 退出之前的房间
        {
            // Leaves any room LiveRoomManager is already in before launching. onLaunchLiveRoom is
            // called here and again near the end of onCreate.
            if (LiveRoomManager.get().isInRoom()) {

                LiveRoomManager.get().exitRoom();
            }

            LiveRoomManager.get().onLaunchLiveRoom();
        }

        // 注册 Home 键监听
        registHomeReceiver();

        // 注册来电监听
        registerPhoneStatReceiver();

        setContentView(R.layout.activity_live_room_list);
        recycler_view = (RoomRecyclerView) findViewById(R.id.recycler_view);
        // Swiping between rooms is on unless the preference has been set to false.
        boolean enableSlide = PreferencesUtils.loadPrefBoolean(this, "PRE_KEY_ENABLE_SLIDE", true);
        recycler_view.setCanSlide(enableSlide);

        entryLoading = (ProgressBar) this.findViewById(R.id.entry_room_pb);
        // Hidden until an EntryRoomEvent with code 0 shows it.
        if (entryLoading != null) {
            entryLoading.setVisibility(View.GONE);
        }

        // The adapter does not exist yet at this point, so this call creates it and selects the
        // starting room.
        resetRoomList(list, position);

        // The accelerometer, crash dump setup and user list are started only once the UI is idle,
        // so acc stays null until then.
        LooperUtils.delayRunWhenUiIdle(new Runnable() {
            @Override
            public void run() {
                onCreateIdle();
            }
        });

        // Set after the list is in place. onDestroy clears it only for the current instance.
        LiveRoomShareObject.getInstance().setInRoom(true);

        // add the slide tip
        boolean isShowTip = list.size() > 1 && PreferencesUtils.loadPrefBoolean(LiveRoomListActivity.this, KEY_SLIDE_TIP, true);
        // The hint needs more than one room and an unset preference. The preference is saved false
        // before the hint is added, so it shows once even if the user never taps it.
        if (isShowTip) {
            // only show once
            PreferencesUtils.savePrefBoolean(LiveRoomListActivity.this, KEY_SLIDE_TIP, false);
            final ViewGroup vg = (ViewGroup) findViewById(R.id.root);
            final View tipv = View.inflate(LiveRoomListActivity.this, R.layout.activity_live_room_list_tip, null);
            // The hint is laid over the root view and removed when tapped.
            vg.addView(tipv);
            Animation animation = AnimationUtils.loadAnimation(LiveRoomListActivity.this, R.anim.tip_listroom_rotate);
            tipv.findViewById(R.id.iv_ac).startAnimation(animation);
            tipv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vg.removeView(tipv);
                }
            });
        }

        LiveRoomManager.get().onLaunchLiveRoom();

        // Registered last, so onEntryRoomEvent only runs once the loading view and adapter exist.
        EventBus.getDefault().register(this);
        LiveRoomShareObject.getInstance().setLaunchTaskId(getIntent());
        // Clears the temporary recorded-song directory each time a room list opens.
        CommonUtil.deleteRoomRecordSongTmpDir();
    }

    private void onCreateIdle() {
        // Created here rather than in onCreate, so onResume and onPause must check acc for null.
        acc = new Accelerometer(getApplicationContext());
        acc.start();

        SimpleUserList.initSimpleUids();

        // initBreakPad passes whatever path initExternalReportPath just set to BreakpadInit.
        initExternalReportPath();
        initBreakPad();
    }

    @Override
    public void onResume() {
        super.onResume();

        // 暂停其他视频播放
        sendBroadcast(new Intent("ijk_videoview_pause"));

        // The account check runs after the UI is idle, on every resume.
        LooperUtils.delayRunWhenUiIdle(() -> onResumeIdle());

        //初始化锁屏模式
        if (mWakeLock == null) {
            // Returning here also skips acc.start and adapter.onResume for this resume.
            if (KShareApplication.getInstance() == null) {
                return;
            }
            PowerManager pm = (PowerManager) KShareApplication.getInstance().getSystemService(Context.POWER_SERVICE);
            if (null != pm) {
                mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "gallavia:wakelock");
                // Without reference counting, the single release in onPause or onDestroy frees the
                // lock however many acquires came before it.
                mWakeLock.setReferenceCounted(false);
                // Timeout of 3 * 60 * 60 * 1000 = 10,800,000 ms, so the lock ends by itself after
                // three hours.
                mWakeLock.acquire(3 * 60 * 60 * 1000);
            }
        }

        if (acc != null) {

            acc.start();
        }

        // Lets the adapter resume its current room after the wake lock and accelerometer are
        // handled.
        if (adapter != null) {
            adapter.onResume();
        }
    }

    private void onResumeIdle() {

        {

            // An anonymous account is refreshed from the session before the uid comparison.
            if (Session.getCurrentAccount().isAnonymous()) {

                Session.getSharedSession().updateAccount();
            }

            Account user = Session.getCurrentAccount();
            // The first idle resume only records the user. Later resumes compare against it.
            if (mUser == null) {
                mUser = user;
            }

            // The uid comparison ignores case: "abc" against "ABC" keeps the room, while "abc"
            // against "xyz" makes the adapter enter the room again. The adapter must exist for
            // this.
            if (!user.uid.equalsIgnoreCase(mUser.uid) && adapter != null) {
                // 登出或者切换用户
                adapter.enterRoom();
            }

            mUser = user;
        }
    }

    @Override
    public void onPause() {
        // Releases what onResume acquires. Both the lock and the accelerometer are started again
        // on the next resume.
        super.onPause();

        //取消保持屏幕长亮
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }

        if (acc != null) {
            acc.stop();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            // Dropping the support fragment state keeps the system from restoring old room
            // fragments, so a recreated activity builds fresh ones through the adapter.
            outState.remove("android:support:fragments");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);

        // Same removal as the single-bundle overload, applied to both bundles.
        if (outPersistentState != null) {
            outPersistentState.remove("android:support:fragments");
        }

        if (outState != null) {
            outState.remove("android:support:fragments");
        }
    }

    private void initExternalReportPath() {
        String kshareRootPath = CommonUtil.getKShareInnerRootPath();
        // Gives a path of the form <inner root>/crash/nativeCrashDump. The mkdirs result is not
        // checked.
        externalReportPath = new File(kshareRootPath + File.separator + "crash", "nativeCrashDump");
        if (!externalReportPath.exists()) {
            externalReportPath.mkdirs();
        }
    }

    private void initBreakPad() {
        // 初始化 breakpad
        if (externalReportPath == null) {
            // The fallback under getFilesDir is used only when externalReportPath is still null on
            // entry.
            externalReportPath = new File(getFilesDir(), "crashDump");
            if (!externalReportPath.exists()) {
                externalReportPath.mkdirs();
            }
        }
        // Breakpad receives the absolute path of the chosen dump directory.
        BreakpadInit.initBreakpad(externalReportPath.getAbsolutePath());
    }

    @Override
    public void onCameraSurfaceChanged(SurfaceView sf) {
        // Camera callbacks go to the current room holder and are dropped when there is none.
        if (adapter != null && adapter.mCurrentHolder != null) {

            adapter.mCurrentHolder.onCameraSurfaceChanged(sf);
        }
    }

    @Override
    public void onCameraAction(int id) {

        if (adapter != null && adapter.mCurrentHolder != null) {

            adapter.mCurrentHolder.onCameraAction(id);
        }

    }

    @Override
    public void onMessageToHandle(EventMessage action) {

        if (adapter != null && adapter.mCurrentHolder != null) {

            // Event messages are handled by the room on screen and discarded when no holder
            // exists.
            adapter.mCurrentHolder.onMessageToHandle(action);
        }

    }

    @Override
    public void onCameraStop() {

        if (adapter != null && adapter.mCurrentHolder != null) {

            adapter.mCurrentHolder.onCameraStop();
        }

    }

    @Override
    public boolean isOnMic(User user) {

        if (adapter != null && adapter.mCurrentHolder != null) {

            return adapter.mCurrentHolder.isOnMic(user);
        }

        return false;
    }

    @Override
    public boolean isOnMic(String uid) {

        if (adapter != null && adapter.mCurrentHolder != null) {

            return adapter.mCurrentHolder.isOnMic(uid);
        }

        return false;
    }

    @Override
    public int getSilent(User user) {

        if (adapter != null && adapter.mCurrentHolder != null) {

            // With no holder the result is -1.
            return adapter.mCurrentHolder.getSilent(user);
        }

        return -1;
    }

    @Override
    public boolean isSinging(User user) {
        if (adapter != null && adapter.mCurrentHolder != null) {

            return adapter.mCurrentHolder.isSinging(user);
        }

        return false;
    }

    @Override
    public int getClubApplyNum() {
        if (adapter != null && adapter.mCurrentHolder != null) {

            return adapter.mCurrentHolder.getClubApplyNum();
        }

        return 0;
    }

    @Override
    public int getGiftRecordNum() {
        if (adapter != null && adapter.mCurrentHolder != null) {

            return adapter.mCurrentHolder.getGiftRecordNum();
        }

        return 0;
    }

    @Override
    public RoomGameHelper getRoomGameHelper() {
        if (adapter != null && adapter.mCurrentHolder != null) {

            return adapter.mCurrentHolder.getRoomGameHelper();
        }

        return null;
    }

    @Override
    public GuangChang.Item getNeedOpenGame() {

        // Always null, so callers never get a game to open from this activity.
        return null;
    }

    public int getCurrentPos() {
        // Returns -1 before the adapter exists, which is outside any valid index.
        return adapter == null ? -1 : adapter.getCurrentPosition();
    }

    @Override
    public boolean isPaused() {

        if (adapter != null && adapter.mCurrentHolder != null) {

            return adapter.mCurrentHolder.isPaused();
        }

        return false;
    }

    @Override
    public void resumeAudio() {
        if (adapter != null && adapter.mCurrentHolder != null) {

            // Debug log written on each forwarded call to resumeAudio.
            ULog.d("resumeAudio", "111111111111111");
            adapter.mCurrentHolder.resumeAudio();
        }
    }

    @Override
    public void pauseAudio() {
        if (adapter != null && adapter.mCurrentHolder != null) {

            adapter.mCurrentHolder.pauseAudio();
        }
    }

    @Override
    public boolean canSlide() {

        // True only when the adapter holds at least two rooms. It does not read the recycler's
        // setCanSlide flag.
        return adapter != null && adapter.getItemCount() > 1;
    }

    @Override
    public void setCanSlide(boolean set) {
        // recycler_view must already exist, so this should be called only after onCreate has
        // finished.
        recycler_view.setCanSlide(set);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Each time the activity becomes visible the current holder's audio is resumed. Nothing
        // here pauses it in onStop.
        resumeAudio();
    }

    @Override
    public boolean isLightTheme() {

        // The activity always reports a dark theme.
        return false;
    }

    @Override
    public View findView(int layoutId) {
        // Looks in the activity's own views first and then in the current holder. It returns null
        // when neither has the id.
        View findView = findViewById(layoutId);
        if (findView == null) {
            if (adapter != null && adapter.mCurrentHolder != null) {

                findView = adapter.mCurrentHolder.findViewById(layoutId);
            }
        }
        return findView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEntryRoomEvent(EntryRoomEvent roomEvent) {
        // Event 0 shows the loading indicator and any other code hides it. Code 2 also reports a
        // network error, so for event 2 the indicator is hidden and showNetError receives the
        // message formatted with 30 seconds.
        if (roomEvent.getEvent() == 0) {
            if (entryLoading != null) {
                entryLoading.setVisibility(View.VISIBLE);
            }
        } else {
            if (entryLoading != null) {
                entryLoading.setVisibility(View.GONE);
            }
        }
        // 连接超时
        if (roomEvent.getEvent() == 2) {
            showNetError(String.format("房间连接超过 %d s", 30));
        }
    }

    @Override
    public void updateBtmButton(String reason) {

        // Updates are dropped once the activity is finishing.
        if (isFinishing()) {

            return;
        }

        if (adapter != null && adapter.mCurrentHolder != null) {

            adapter.mCurrentHolder.updateBtmButton(reason);
        }
    }

    @Override
    public void setListView(View recycler) {
        // Passes the view on to the recycler, which may be null before onCreate has set it.
        if (recycler_view != null) {
            recycler_view.setListView(recycler);
        }
    }

    @Override
    public boolean isChangeUI() {

        if (adapter != null && adapter.mCurrentHolder != null) {

            return adapter.mCurrentHolder.isChangeUI();
        }

        return false;
    }

    public List<Room> getRoomList() {
        // Null before the adapter exists. Otherwise it is the adapter's own list, which
        // resetRoomList replaces in place.
        return adapter == null ? null : adapter.getRooms();
    }

    private class PhoneStatReceiver extends BroadcastReceiver {
        // 获取手机电话状态
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (null != tm) {
                    // Only CALL_STATE_RINGING acts: an incoming call closes the room activity, and
                    // the other call states are ignored.
                    switch (tm.getCallState()) {
                        case TelephonyManager.CALL_STATE_RINGING:
                            finish();
                            break;
                    }
                }
            }
        }
    }
}
