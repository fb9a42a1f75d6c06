/*
 * Hosts the main screen's five bottom tabs (main, message, singing, find, my_zone) and keeps their
 * badges, startup work, update prompt and entry jumps in step. onCreate builds the tabs through
 * MyTabHost, starts the update-info request and background file copying, and schedules initDate
 * 300 ms later. initDate runs InitDataTask on a background thread, which starts and binds
 * MessageCenter and registers UpdateUIReceiver. Broadcasts then change tab badges through
 * updateTabNotify and reach tab fragments through getFragmentByTag. Badge counts live in the
 * Session's shared notify numbers, and the message count is persisted by saveDate and added back
 * at startup. Each onResume reads entry extras from the current intent and jumps at most once per
 * intent, marking it with INTENT_HAS_CHECK_ENTRY.
 */
package cn.symetix.gallavia.main;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.gallavia.blackbeauty.main.ui.MainHostActivity;
import cn.gallavia.requestpermission.NotificationsUtils;
import cn.gallavia.songstudio.ThirdEcho;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.dynamic.DynamicMessageFragment;
import cn.symetix.gallavia.dynamic.TalkListFragmentNew;
import cn.symetix.gallavia.login.LoginByThirdActivity;
import cn.symetix.gallavia.messagecenter.MessageCenter;
import cn.symetix.gallavia.pay.ChargeVipActivity;
import cn.symetix.gallavia.record.RecordFragmentActivity;
import cn.symetix.gallavia.room.game.box.BoxSettingFragment;
import cn.symetix.gallavia.room.gift.GiftDownLoadUtils;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.savemic.SaveMicStateDialog;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.rtmpclient.FileInStream;
import cn.symetix.gallavia.rtmpclient.VideoFrame;
import cn.symetix.gallavia.sing.activity.SingActicity;
import cn.symetix.gallavia.sing.fragment.SingFragment;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.ui.BaseFragmentTab;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.umeng.VisitRecoder;
import cn.symetix.gallavia.updateapk.DownLoadUtils;
import cn.symetix.gallavia.updateapk.DownloadApk;
import cn.symetix.gallavia.updateapk.GetApkInfoResponse;
import cn.symetix.gallavia.updateapk.UpdateDialog;
import cn.symetix.gallavia.utils.AnimatorHelper;
import cn.symetix.gallavia.utils.AuditUtils;
import cn.symetix.gallavia.utils.FileUtils;
import cn.symetix.gallavia.utils.NotificationUtils;
import cn.symetix.gallavia.utils.PushHelper;
import cn.symetix.gallavia.utils.sp.ISp;
import cn.symetix.gallavia.utils.sp.TempSp;
import cn.symetix.gallavia.widget.TurnRoomWindowDialog;
import cn.symetix.gallavia.zone.MyZoneFragmentNew2;

import com.huajiao.effsurpport.MaskManager;
import com.huajiao.jni.LibYuv;
import com.garretra.kshare.CommonFragmentActivity;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.Channel;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.NobleService;
import com.garretra.kshare.requestobjs.OpenSLConfig;
import com.garretra.kshare.requestobjs.RecorderConfig;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.ServerLog;
import com.garretra.kshare.requestobjs.SimpleUserList;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.ThirdConfig;
import com.garretra.kshare.requestobjs.TxImManager;
import com.garretra.kshare.requestobjs.WeiBoLiuResponse;
import com.garretra.kshare.service.UpdateNotifyService;
import com.garretra.kshare.thirdblog.SnsService;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.tencent.imsdk.v2.V2TIMConversationListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;

public class MainTabHostActivity extends BaseFragmentActivity {
    /**
     * Preference key mirroring isRunning: onCreate writes true under it and onDestroy writes
     * false.
     */
    public static String APLICATION_RUNNING = "aplication_running";
    public final static String TAG = "MainTabHostActivity";
    /**
     * Boolean extra put into the current intent once checkEntryDataAndJump has acted, so later
     * onResume calls on the same intent skip the jump.
     */
    public final static String INTENT_HAS_CHECK_ENTRY = "has_check_entry";
    public final static String INTENT_ENTRY_ITEM = "entry_item";
    public final static String INTENT_ENTRY_BZID = "entry_bzid";
    public final static String INTENT_ENTRY_RID = "entry_rid";

    /**
     * Starts MainHostActivity with no extras.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, MainHostActivity.class);
        context.startActivity(intent);
    }

    /**
     * Each extra is added only when it carries a value: the item when non-null, bzid and rid when
     * non-empty. The keys are the ones checkEntryDataAndJump reads, in the order item, rid, bzid.
     */
    public static void launch(Context context, GuangChang.Item i, String bzid, String rid) {
        Intent intent = new Intent(context, MainHostActivity.class);
        if (i != null) {
            intent.putExtra(INTENT_ENTRY_ITEM, i);
        }
        if (!TextUtils.isEmpty(bzid)) {
            intent.putExtra(INTENT_ENTRY_BZID, bzid);
        }
        if (!TextUtils.isEmpty(rid)) {
            intent.putExtra(INTENT_ENTRY_RID, rid);
        }

        ULog.d(TAG, "intent: " + intent.getExtras());
        context.startActivity(intent);
    }

    /**
     * Tab tags, also used as fragment tags by getFragmentByTag. Their addTab order in onCreate
     * fixes the indexes 0 to 4 that updateTabNotify and setCurrentTab use.
     */
    final public static String TAB_MAIN_TAG = "main";
    final public static String TAB_MESSAGE_TAG = "message";
    final public static String TAB_SINGING_TAG = "singing";
    final public static String TAB_FIND_TAG = "find";
    final public static String TAB_ZONE_TAG = "my_zone";

    public void openSing(View v) {
        SingActicity.launch(this);
    }

    /**
     * Static flag flipped only by requestDelay in this class.
     */
    public static boolean REQUEST_DELAY_ENABLE = false;

    /**
     * The button's tag works as the toggle state: a null tag means off, so the first tap sets the
     * flag and a marker tag, and the next tap clears both and relabels the button.
     */
    public void requestDelay(View v) {
        Button bn = (Button) v;
        if (v.getTag() == null) {
            REQUEST_DELAY_ENABLE = true;
            v.setTag(new Object());
            bn.setText("所有请求延迟2秒");
        } else {
            REQUEST_DELAY_ENABLE = false;
            v.setTag(null);
            bn.setText("请求延时已关闭");
        }
    }


    /**
     * Created with the activity; showWindowDialog uses the same tag toggle to show it on one tap
     * and remove it on the next.
     */
    TurnRoomWindowDialog turnRoomWindowDialog = new TurnRoomWindowDialog();

    public void showWindowDialog(View v) {

        Button bn = (Button) v;

        if (v.getTag() == null) {
            v.setTag(new Object());
            turnRoomWindowDialog.show();
            bn.setText("删除顶级窗口");
        } else {
            v.setTag(null);
            turnRoomWindowDialog.remove();
            bn.setText("显示顶级窗口");
        }
    }

    public void testGetDatas(View v) {
        CommonFragmentActivity.launch(this, TestDataFragment.class);
    }

    public void talkToService(View v) {
        NobleService.talkToService(this);
    }

    public void roomBoxSetting(View v) {
        CommonFragmentActivity.launch(this, BoxSettingFragment.class, CommonFragmentActivity.Anim_Bottom_Push);
    }

    /**
     * Opens the VIP charge screen for a fixed account built here rather than the signed-in one.
     */
    public void chargeVipForOther(View v) {
        Account account = new Account();
        account.uid = "11119382";
        account.nickname = "测试名称";
        ChargeVipActivity.launch(this, account);
    }

    public void log(View v) {
        ServerLog.debug("debug server log");
        ServerLog.info("info server log");
        ServerLog.error("error server log");
    }

    /**
     * Shows the save-mic dialog in its START state with a 90-second countdown and only the user on
     * the mic filled in.
     */
    public void showSaveMicDialog1(View v) {
        SaveMicStateDialog.INFO info = new SaveMicStateDialog.INFO(SaveMicStateDialog.STATE.START);
        info.seconds = 90;
        info.micUser = new User();
        info.micUser.mFace = "https://pics3.baidu.com/feed/8b13632762d0f703dad6bc386b50323b2797c51a.jpeg?token=098f8e12bec977f7fefdfa5a7963cc3c";
        info.micUser.mNickname = "麦上用户";
        new SaveMicStateDialog(this, info).show();
    }

    /**
     * SUCCESS state fills all three users (mic, save and kill) plus a score, unlike the START and
     * FAILD variants.
     */
    public void showSaveMicDialog2(View v) {
        SaveMicStateDialog.INFO info = new SaveMicStateDialog.INFO(SaveMicStateDialog.STATE.SUCCESS);
        info.seconds = 90;
        info.score = 888;
        info.micUser = new User();
        info.micUser.mFace = "https://pics3.baidu.com/feed/8b13632762d0f703dad6bc386b50323b2797c51a.jpeg?token=098f8e12bec977f7fefdfa5a7963cc3c";
        info.micUser.mNickname = "麦上用户";
        info.saveUser = new User();
        info.saveUser.mFace = "https://pics3.baidu.com/feed/8b13632762d0f703dad6bc386b50323b2797c51a.jpeg?token=098f8e12bec977f7fefdfa5a7963cc3c";
        info.saveUser.mNickname = "麦上用户";
        info.killUser = new User();
        info.killUser.mFace = "https://pics3.baidu.com/feed/8b13632762d0f703dad6bc386b50323b2797c51a.jpeg?token=098f8e12bec977f7fefdfa5a7963cc3c";
        info.killUser.mNickname = "麦上用户";
        new SaveMicStateDialog(this, info).show();
    }

    /**
     * FAILD state sets a negative score and only the mic user; seconds is left at its default.
     */
    public void showSaveMicDialog3(View v) {
        SaveMicStateDialog.INFO info = new SaveMicStateDialog.INFO(SaveMicStateDialog.STATE.FAILD);
        info.score = -999;
        info.micUser = new User();
        info.micUser.mFace = "https://pics3.baidu.com/feed/8b13632762d0f703dad6bc386b50323b2797c51a.jpeg?token=098f8e12bec977f7fefdfa5a7963cc3c";
        info.micUser.mNickname = "麦上用户";
        new SaveMicStateDialog(this, info).show();
    }

    /**
     * Set in onCreate and nulled in onDestroy, so the receiver and the tab methods rely on the
     * activity still being alive.
     */
    private MyTabHost mTabHost = null;
    /**
     * Chooses which topic counters feed the dynamic tab's badge in onResume and in the notify
     * broadcast; refreshed from TempSp by updateDynimacContentType.
     */
    public WeiBoLiuResponse.Type dynimacContentType = WeiBoLiuResponse.Type.All;
    private HashMap<String, Boolean> tabInitFlag = new HashMap<String, Boolean>() {
        {
            put(TAB_MAIN_TAG, false);
            put(TAB_MESSAGE_TAG, false);
            put(TAB_SINGING_TAG, false);
            put(TAB_FIND_TAG, false);
            put(TAB_ZONE_TAG, false);
        }
    };

    public void chargeVipSelf(View v) {
        ChargeVipActivity.launch(this);
    }

    /**
     * Returns the tag last reported by the tab listener, which starts as TAB_MAIN_TAG before any
     * tab change.
     */
    public String getCurrTab() {
        return currTabId;
    }

    /**
     * Set only in onServiceConnected, so it stays null until the bind started in InitDataTask
     * completes; onResume and onDestroy check it before use.
     */
    private MessageCenter.MessageCenterBinder mMessageCenterBinder;
    Handler handler = new Handler();
    /**
     * Updated in onTabChanged and read back through getCurrTab.
     */
    private String currTabId = TAB_MAIN_TAG;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ULog.d(TAG, "onCreate: "+getIntent().getExtras());
        setContentView(R.layout.activity_main_tab_host);
        // Runs after setContentView because it looks up the tip view in that layout.
        showLocalZuopingTipInMainTabIfNeeded();
        // The static isRunning flag and its preference copy are set together here and cleared
        // together in onDestroy.
        isRunning = true;
        PreferencesUtils.savePrefBoolean(MainTabHostActivity.this,APLICATION_RUNNING,true);
        initUmengChanel();
        loadingProgress = (ProgressBar) findViewById(R.id.pull_to_loading_progress);
        mTabHost = (MyTabHost) findViewById(android.R.id.tabhost);
        // setup must run before any addTab call, since the host needs the fragment manager and the
        // content container to attach tab fragments.
        mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);


        mTabHost.setTabListener(new MyTabHost.TabListener() {
            @Override
            public void onTabChanged(String tabId, boolean isSameTab) {
                // The current tab is recorded and animated on every change, including a repeat tap
                // on the same tab.
                currTabId = tabId;
                execTabAnim(tabId);
                if (TAB_ZONE_TAG.equals(tabId)) {
                    closeLocaZuopingInMainTabTip();
                }
                // A repeat tap on the main tab is not recorded as a visit; repeat taps on the
                // other tabs still are.
                if (isSameTab && tabId.equals(TAB_MAIN_TAG)) {
                    return;
                }
                VisitRecoder.on_tab_change(MainTabHostActivity.this, tabId);
            }

            @Override
            public void onTabRefresh(String tabId) {
                // Forwards a refresh request to the tab's fragment; it does nothing if that
                // fragment is missing or not a BaseFragmentTab.
                refreshData(tabId);
            }
        });


        // Each side tab animates only its icon with a 200 duration, while the centre singing tab
        // animates its whole indicator with 300. The order of these addTab calls makes main 0,
        // message 1, singing 2, find 3 and zone 4.
        View tab1View = getIndicatorView("首页", R.drawable.tab_main_img);
        tab1AnimHelper = new AnimatorHelper(tab1View.findViewById(R.id.iv_icon), 200);
        mTabHost.addTab(mTabHost.newTabSpec(TAB_MAIN_TAG).setIndicator(tab1View), MainFragment.class, null);
        View tab2View = getIndicatorView("动态", R.drawable.tab_dynamic_img);
        tab2AnimHelper = new AnimatorHelper(tab2View.findViewById(R.id.iv_icon), 200);
        mTabHost.addTab(mTabHost.newTabSpec(TAB_MESSAGE_TAG).setIndicator(tab2View), DynamicMessageFragment.class,
                null);
        View singbtnView = getMainIndicatorView(R.drawable.tab_vod_song_img);
        singbtnAnimHelper = new AnimatorHelper(singbtnView, 300);
        mTabHost.addTab(mTabHost.newTabSpec(TAB_SINGING_TAG).setIndicator(singbtnView), SingFragment.class, null);
        View tab4View = getIndicatorView("消息", R.drawable.tab_message_img);
        tab4AnimHelper = new AnimatorHelper(tab4View.findViewById(R.id.iv_icon), 200);
        mTabHost.addTab(mTabHost.newTabSpec(TAB_FIND_TAG).setIndicator(tab4View), TalkListFragmentNew.class, null);
        View tab5View = getIndicatorView("我的", R.drawable.tab_my_zone_img);

        tab5AnimHelper = new AnimatorHelper(tab5View.findViewById(R.id.iv_icon), 200);
        mTabHost.addTab(mTabHost.newTabSpec(TAB_ZONE_TAG).setIndicator(tab5View), MyZoneFragmentNew2.class, null);
        mTabHost.getTabWidget().setDividerDrawable(android.R.color.transparent);
        mHandler = new Handler();
        // Startup data loading is deferred by 300 ms so it runs after onCreate has returned and
        // the tabs are laid out.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                initDate();
            }
        }, 300);
        // Paired with DownloadApk.unregisterBroadcast in onDestroy.
        DownloadApk.registerBroadcast(this);

        GetApkInfoResponse getApkInfoResponse = new GetApkInfoResponse();
        // Asks the server for the latest package info; getApkInfoListener compares it with the
        // installed version and may show the update dialog.
        getApkInfoResponse.getGetApkInfoHTTP();
        getApkInfoResponse.setListener(getApkInfoListener);

        // Gift resources are loaded only on API 21 and up, and only 5 seconds after creation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            new Handler().postDelayed(()->{
                GiftDownLoadUtils.getInstance(MainTabHostActivity.this).beginLoadResources();
            },5000);
        }
        updateDynimacContentType();
        try {
            // Shows the notification prompt when notifications are off, and initialises
            // third-party push only when they are on. Any exception from these calls or from the
            // client-id fetch is swallowed so onCreate still completes.
            if (!NotificationsUtils.isNotificationEnabled(this)) {
                NotificationUtils.showNotificationDialog(this);
            } else {
                KShareApplication.getInstance().initThirdPush();
            }
            PushHelper.shareInstance().getClientID(this);
        } catch (Exception e) {

        }
        // Copies bundled files off the main thread.
        FileAsyncTask fileAsyncTask = new FileAsyncTask();
        fileAsyncTask.execute();

        TxImManager.getTotalUnreadMessageCount(new V2TIMConversationListener() {
            @Override
            public void onTotalUnreadMessageCountChanged(long totalUnreadCount) {
                super.onTotalUnreadMessageCountChanged(totalUnreadCount);
                // Only a positive unread total turns on the badge of tab index 3 (find); a total
                // of zero leaves the badge as it is here.
                if(totalUnreadCount>0){
                    updateTabNotify(3, totalUnreadCount);
                }
            }
        });
    }



    private void initUmengChanel() {
        KShareApplication application = KShareApplication.getInstance();
        // Channel setup is skipped when the application instance is null.
        if (application != null) {

            application.initUmengChannel();
        }
    }

    /**
     * 从缓存中读取动态内容类型
     */
    public void updateDynimacContentType() {
        // Public so other screens can reload the stored type; the badge only uses the new value at
        // the next onResume or notify broadcast.
        dynimacContentType = ISp.BaseSp.getSp(this, TempSp.class).getDynamicContentType();
        ULog.out("dynamic_content.refreshContentType.type:" + dynimacContentType);
    }

    /**
     * Tries the entry extras in the order item, rid, bzid, and stops at the first one that leads
     * to a jump. The item only counts when UIUtils.GuangChangItemEntry returns true, and empty rid
     * or bzid values are skipped. For example, an intent with rid "r1" and bzid "b1" opens the
     * room and never starts the song.
     */
    private void checkEntryDataAndJump() {
        if (getIntent() == null) {
            return;
        }
        // Checks the marker set by an earlier pass, so returning to this activity does not repeat
        // the jump for the same intent.
        if (getIntent().hasExtra(INTENT_HAS_CHECK_ENTRY) && getIntent().getBooleanExtra(INTENT_HAS_CHECK_ENTRY, false)) {
            ULog.d(TAG, "entry data jump 001");
            return;
        }
        if (getIntent().hasExtra(INTENT_ENTRY_ITEM)) {
            GuangChang.Item item = (GuangChang.Item) getIntent().getSerializableExtra(INTENT_ENTRY_ITEM);
            ULog.d(TAG, "checkEntry item: " + item);
            if (UIUtils.GuangChangItemEntry(MainTabHostActivity.this, item, true)) {
                // The marker is written into the activity's current intent, which is what later
                // onResume calls read.
                getIntent().putExtra(INTENT_HAS_CHECK_ENTRY, true);
                ULog.d(TAG, "entry data jump 002");
                return;
            }
        }

        if (getIntent().hasExtra(INTENT_ENTRY_RID)) {
            String rid = getIntent().getStringExtra(INTENT_ENTRY_RID);
            ULog.d(TAG, "checkEntry rid: " + rid);
            if (!TextUtils.isEmpty(rid)) {
                // The marker is set before the room screen is launched, so the jump happens only
                // once even if launching leads straight back to onResume.
                getIntent().putExtra(INTENT_HAS_CHECK_ENTRY, true);
                Room room = new Room();
                room.rid = rid;
                LiveRoomShareObject.launch(this, room);
                ULog.d(TAG, "entry data jump 003");
                return;
            }
        }

        if (getIntent().hasExtra(INTENT_ENTRY_BZID)) {
            String bzid = getIntent().getStringExtra(INTENT_ENTRY_BZID);
            ULog.d(TAG, "checkEntry bzid: " + bzid);
            if (!TextUtils.isEmpty(bzid)) {
                ULog.d(TAG, "entry data jump 004");
                getIntent().putExtra(INTENT_HAS_CHECK_ENTRY, true);
                Song song = new Song();
                song.bzid = bzid;
                // The single bzid extra fills both the song's bzid and its uid.
                song.uid = bzid;
                RecordFragmentActivity.launch(MainTabHostActivity.this, song, true, false);
            }
        }
    }

    /**
     * Created in onCreate alongside each tab indicator; execTabAnim picks one of them by tab tag.
     */
    AnimatorHelper singbtnAnimHelper, tab1AnimHelper, tab2AnimHelper, tab4AnimHelper, tab5AnimHelper;

    /**
     * Selecting the singing tab scales its button 1 to 1.15 and settles at 1.075. Any other tab
     * resets that button and scales its own icon from 0.8 to 1.
     */
    private void execTabAnim(String tabId) {
        if (tabId != null) {
            if (singbtnAnimHelper != null) {
                if (tabId.equals(TAB_SINGING_TAG)) {
                    singbtnAnimHelper.updateProp(new AnimatorHelper.PropHolder("scaleX", 1f, 1.15f, 1.075f),
                            new AnimatorHelper.PropHolder("scaleY", 1f, 1.15f, 1.075f));
                } else {
                    // The singing button is reset to scale 1 at once, without animation, before
                    // the selected side icon animates.
                    singbtnAnimHelper.getTarget().setScaleX(1f);
                    singbtnAnimHelper.getTarget().setScaleY(1f);

                    AnimatorHelper helper = null;
                    if (tabId.equals(TAB_MAIN_TAG)) {
                        helper = tab1AnimHelper;
                    } else if (tabId.equals(TAB_MESSAGE_TAG)) {
                        helper = tab2AnimHelper;
                    } else if (tabId.equals(TAB_FIND_TAG)) {
                        helper = tab4AnimHelper;
                    } else if (tabId.equals(TAB_ZONE_TAG)) {
                        helper = tab5AnimHelper;
                    }
                    helper.updateProp(new AnimatorHelper.PropHolder("scaleX", 0.8f, 1f), new AnimatorHelper.PropHolder("scaleY", 0.8f,
                            1f));

                }
            }
        }
    }

    /**
     * Runs on the main thread from the delayed handler post. The background task starts first, and
     * the getInstance calls are made only for their effect of creating those objects, since their
     * results are dropped.
     */
    protected void initDate() {
        ULog.d(TAG, "initData begin");
        InitDataTask task = new InitDataTask();
        task.execute();

        OpenSLConfig.getInstance();

        RecorderConfig.getInstance();

        AuditUtils.getInstance();

        // The push client id is sent only for non-anonymous accounts.
        if (!Session.getCurrentAccount().isAnonymous()) {
            ThirdConfig.updateGetuiId(this);
        }

        // Loads the three special user-id lists used elsewhere in the app.
        SimpleUserList.initSimpleUids();
        SimpleUserList.initSimpleSystemUids();
        SimpleUserList.initServiceUids();
        ThirdEcho.checkEchoKit();
        ULog.d(TAG, "initData end");
    }

    /**
     * Background startup work: refreshes local song data, starts services, registers the broadcast
     * receiver, restores the saved message count and prepares native libraries and model files.
     */
    private class InitDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            ULog.d(TAG, "initData task begin");
            // Song progress and downloads are refreshed only when the storage permission flag is
            // set.
            if (CommonUtil.hasSDPermission) {
                Session.getSharedSession().updateRobjAndProgress();
                Channel.updateDownloadSongs();
            }
            // Service start and bind failures are swallowed, so registration and the rest of the
            // task still run.
            try {
                // The update-notify service is started only for signed-in accounts, while
                // MessageCenter is always started and then bound.
                if (!Session.getCurrentAccount().isAnonymous()) {
                    startService(new Intent(MainTabHostActivity.this, UpdateNotifyService.class));
                }
                startService(new Intent(MainTabHostActivity.this, MessageCenter.class));
                bindService(new Intent(MainTabHostActivity.this, MessageCenter.class), mServiceConnection,
                        Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
            }
            registerUpdateUIReceiver(MainTabHostActivity.this);
            // Adds the count saved by saveDate to whatever is already in memory. For example, a
            // stored 3 with an in-memory 0 gives notifyMessage 3.
            Session.getSharedSession().getNotifyNum().notifyMessage += PreferencesUtils.loadPrefInt(
                    MainTabHostActivity.this, "message_notify_count", 0);
            ULog.d(TAG, "initData task end");
            LibYuv.init();
            MaskManager.CopyAndUnzipModelFiles(MainTabHostActivity.this);
            ULog.d(TAG, "initData task end");
            return null;
        }
    }

    private Handler mHandler;

    /**
     * On connect, keeps the binder and asks the message center to connect. On disconnect nothing
     * happens, so the old binder reference stays in the field.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mMessageCenterBinder = (MessageCenter.MessageCenterBinder) service;
            if (mMessageCenterBinder != null) {
                mMessageCenterBinder.checkAndConnect();
            }
        }
    };

    /**
     * Opens a fixed file path, starts decoding it and polls its frames on a new thread.
     */
    private void testFFmpeg() {
        FileInStream m = new FileInStream("/sdcard/kshare/recording.mp4");
        m.startDecode();
        castInStream mCastThread = new castInStream(m);
        Thread mCastInStream = new Thread(mCastThread);
        mCastInStream.start();
    }

    /**
     * Static, so the polling thread holds no reference to the activity.
     */
    public static class castInStream implements Runnable {
        private FileInStream inStream = null;

        public castInStream(FileInStream inStream) {
            this.inStream = inStream;
        }

        @Override
        public void run() {
            if (inStream == null) {
                return;
            }
            VideoFrame frame = null;
            // Polls every 100 ms. Only a frame whose size marks isEnd == 1 ends the loop, so null
            // frames or frames without data or size are logged and polling continues. An interrupt
            // is only printed and the loop keeps running.
            while (true) {
                frame = inStream.readVideo();
                if (frame != null && frame.mData != null && frame.mSize != null) {
                    if (frame.mSize.isEnd == 1) {
                        ULog.d("FileInStream", "read end frame");
                        break;
                    }
                    ULog.d("FileInStream", "cast frame: " + frame.mSize.width + "x" + frame.mSize.height + "; size: " + frame.mData.length);
                } else {
                    ULog.d("FileInStream", "read null frame");
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            ULog.d("FileInStream", "read frame end bye");
        }

    }


    /**
     * Time of the last back press that showed the exit tip; it starts at 0, so the first press
     * always shows the tip.
     */
    private long firstClickBackTime = 0;


    private ProgressBar loadingProgress;


    private void showLocalZuopingTipInMainTabIfNeeded() {
        // The stored flag is read, but the tip view is set to GONE in every case.
        boolean showLocalZuopingTipInMainTab = ISp.BaseSp.getSp(this, TempSp.class).getLocalZuopingTipInMainTab();
        View tv = findViewById(R.id.iv_tip);
        tv.setVisibility(View.GONE);

    }

    private void closeLocaZuopingInMainTabTip() {
        // Clears the stored tip flag and then reapplies the tip's visibility; onTabChanged calls
        // this when the zone tab is selected.
        ISp.BaseSp.getSp(this, TempSp.class).closeLocalZuopingTipInMainTab();
        showLocalZuopingTipInMainTabIfNeeded();
    }

    /**
     * 生成带图标和文字的tab指示视图
     */
    private View getIndicatorView(String tabName, int resId) {
        View view = getLayoutInflater().inflate(R.layout.main_tab_menu_item, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_icon);
        TextView tv = (TextView) view.findViewById(R.id.tabText);
        iv.setImageResource(resId);
        tv.setText(tabName);

        return view;
    }

    /**
     * 生成中间唱歌按钮的tab指示视图
     */
    private View getMainIndicatorView(int resource) {
        View view = getLayoutInflater().inflate(R.layout.main_tab_menu_live_item, null);
        ImageView iv = (ImageView) view.findViewById(R.id.tabImage);
        iv.setImageResource(resource);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with MobclickAgent.onResume in onResume for session analytics.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that onResume, which follows onNewIntent, checks the new
        // entry extras instead of the old ones.
        setIntent(intent);
        ULog.d(TAG, "onNewIntent Intent: " + getIntent());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Clears the shared is_paimai flag each time this screen comes to the front.
        PreferencesUtils.savePrefBooleanWriteable(this, "is_paimai", false);

        int tabCount;
        // Dynamic tab badge. All uses friend_topic + family_topic + notifyClubApply, Friend uses
        // friend_first_topic in place of friend_topic, and any other type gives 0. For example,
        // All with 2, 1 and 0 gives 3, so tab 1 shows its badge.
        switch (dynimacContentType) {
            case All:
                tabCount = Session.getSharedSession().getNotifyNum().friend_topic + Session.getSharedSession().getNotifyNum().family_topic
                        + Session.getSharedSession().getNotifyNum().notifyClubApply;
                break;
            case Friend:
                tabCount = Session.getSharedSession().getNotifyNum().friend_first_topic + Session.getSharedSession().getNotifyNum().family_topic
                        + Session.getSharedSession().getNotifyNum().notifyClubApply;
                break;
            default:
                tabCount = 0;
                break;
        }

        updateTabNotify(1, tabCount);
        // Asks the message center to reconnect on every resume, once the binder has arrived.
        if (mMessageCenterBinder != null) {
            mMessageCenterBinder.checkAndConnect();
        }
        ULog.d(TAG, "onResume Intent: " + getIntent());
        // The entry jump runs after the badges are refreshed, and the login masks are updated
        // last.
        checkEntryDataAndJump();
        checkLogin();
    }

    /**
     * 检查当前用户是否登录，是否显示消息遮罩
     * 如果没有登录，则点击会跳转到登录界面
     */
    private void checkLogin() {
        View tab2Mask = findViewById(R.id.v_tab2_mask);
        View tab4Mask = findViewById(R.id.v_tab4_mask);
        if (Session.getCurrentAccount().isAnonymous()) {
            tab2Mask.setVisibility(View.VISIBLE);
            tab4Mask.setVisibility(View.VISIBLE);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginByThirdActivity.launch(MainTabHostActivity.this);
                }
            };
            tab2Mask.setOnClickListener(listener);
            tab4Mask.setOnClickListener(listener);
        } else {
            tab2Mask.setVisibility(View.INVISIBLE);
            tab4Mask.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        // isRunning is cleared first so UpdateUIReceiver ignores broadcasts that arrive during
        // teardown.
        isRunning = false;
        PreferencesUtils.savePrefBoolean(MainTabHostActivity.this,APLICATION_RUNNING,false);
        super.onDestroy();
        // Saves the message count so the next InitDataTask can restore it.
        saveDate();
        CommonUtil.deleteStatusFile();

        KShareApplication.getInstance().onDestroy();
        unregisterUpdateUIReceiver(this);
        CommonUtil.deleteStatusFile();
        if (mMessageCenterBinder != null) {
            // Stops the message center through its binder before unbinding; the process is then
            // killed through CommonUtil.
            mMessageCenterBinder.killService();
        }
        unbindService(mServiceConnection);
        CommonUtil.killProcess(this);
        mTabHost = null;
        DownloadApk.unregisterBroadcast(this);


        // Releases the immersion bar, if one was set up, as the last step.
        if (mImmersionBar != null) {
            mImmersionBar.destroy();
        }

    }

    /**
     * Static and uses the application context, so it can run without this activity.
     * updateTabNotify calls it for tab 3, and so does onDestroy.
     */
    public static void saveDate() {
        PreferencesUtils.savePrefInt(KShareApplication.getInstance(), "message_notify_count", Session
                .getSharedSession().getNotifyNum().notifyMessage);
    }

    private MainTabHostActivity.UpdateUIReceiver mUpdateUIReceiver;

    @Override
    public void registerUpdateUIReceiver(Context context) {
        if (mUpdateUIReceiver != null)
            unregisterUpdateUIReceiver(context);
        mUpdateUIReceiver = new MainTabHostActivity.UpdateUIReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("update_notify_broadcast");
        filter.addAction("update_notifymessage_broadcast");
        filter.addAction("update_download_notify_broadcast");
        filter.addAction("com.gallavia.action.uploadsong");
        filter.addAction("update_downloaded_notify_broadcast");
        filter.addAction("tabhost_two_item_broadcast");
        filter.addAction("tuichuzhanghao");
        filter.addAction("jump_main_page_jingxuan");
        filter.addAction("jump_main_page_gebang");
        filter.addAction("BROADCAST_REGION_SELECT_RESULT");
        filter.addAction("BROADCAST_JUMP_MAIN_PAGE_DYNAMIC");
        filter.addAction("BROADCAST_JUMP_MAIN_PAGE_SINGING");
        // From API 33 a receiver registered at runtime must declare whether it is exported. Here
        // it is limited to broadcasts from inside the app, below API 33 by the app's own
        // signature permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(mUpdateUIReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(mUpdateUIReceiver, filter,
                    context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    @Override
    public void unregisterUpdateUIReceiver(Context context) {
        // The field is nulled after unregistering, so a second call does nothing.
        if (mUpdateUIReceiver != null) {
            context.unregisterReceiver(mUpdateUIReceiver);
            mUpdateUIReceiver = null;
        }
    }

    /**
     * Maps app broadcasts to badge updates, fragment refreshes and tab switches; it ignores
     * everything while isRunning is false.
     */
    private class UpdateUIReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isRunning) {
                return;
            }

            int tabcount;
            // This first sum is only logged; the branches below compute their own counts.
            tabcount = Session.getSharedSession().getNotifyNum().notifyat + Session.getSharedSession().getNotifyNum().notifyReply
                    + Session.getSharedSession().getNotifyNum().notifyMessage;
            ULog.d(TAG, "intent.getAction()=" + intent.getAction() + "; tipcount: " + tabcount);
            ULog.d(TAG,"notifyat: "+Session.getSharedSession().getNotifyNum().notifyat+"notifyReply: "+Session.getSharedSession().getNotifyNum().notifyReply+"notifyMessage: "+Session.getSharedSession().getNotifyNum().notifyMessage);
            if (!TextUtils.isEmpty(action) && action.equals("update_notify_broadcast")) {
                // Tab 4 badge counts fans plus gifts, plus 1 when a charge is unread. For example,
                // 0 fans, 0 gifts and an unread charge give 1, so the badge shows.
                updateTabNotify(4,
                        Session.getSharedSession().getNotifyNum().notifyFans + Session.getSharedSession().getNotifyNum().notifyRecevingGift
                                + (Session.getSharedSession().getNotifyNum().hasChargeUnread() ? 1 : 0));
                updateFragmentNotify(TAB_MAIN_TAG);
                updateFragmentNotify(TAB_ZONE_TAG);
                updateFragmentNotify(TAB_FIND_TAG);

                // Tab 3 badge adds @ mentions, replies, messages, offline system messages, unread
                // gifts and unread fan items.
                int count = Session.getSharedSession().getNotifyNum().notifyat + Session.getSharedSession().getNotifyNum().notifyReply
                        + Session.getSharedSession().getNotifyNum().notifyMessage + Session.getSharedSession().getNotifyNum().sysytemMessage_Lixian
                        +Session.getSharedSession().getNotifyNum().count_GiftUnRead+Session.getSharedSession().getNotifyNum().count_FanWenUnRead;
                updateTabNotify(3, count);

                // The same topic sums as in onResume, chosen by the current dynamic content type.
                switch (dynimacContentType) {
                    case All:
                        tabcount = Session.getSharedSession().getNotifyNum().friend_topic + Session.getSharedSession().getNotifyNum().family_topic
                                + Session.getSharedSession().getNotifyNum().notifyClubApply;

                        break;
                    case Friend:
                        tabcount = Session.getSharedSession().getNotifyNum().friend_first_topic + Session.getSharedSession().getNotifyNum().family_topic
                                + Session.getSharedSession().getNotifyNum().notifyClubApply;

                        break;
                    default:
                        tabcount = 0;
                        break;
                }
                updateTabNotify(1, tabcount);
                return;
            } else if (!TextUtils.isEmpty(action) && action.equals("update_notifymessage_broadcast")) {

                int count = Session.getSharedSession().getNotifyNum().notifyat + Session.getSharedSession().getNotifyNum().notifyReply
                        + Session.getSharedSession().getNotifyNum().notifyMessage + Session.getSharedSession().getNotifyNum().sysytemMessage_Lixian
                        +Session.getSharedSession().getNotifyNum().count_GiftUnRead+Session.getSharedSession().getNotifyNum().count_FanWenUnRead;
                updateTabNotify(3, count);
                updateFragmentNotify(TAB_MAIN_TAG);
                return;
            } else if (!TextUtils.isEmpty(action) && action.equals("update_download_notify_broadcast")) {
                // The pending download count goes up only when the broadcast asks for it.
                // updateTabNotify ignores index 2, so the visible change comes from the singing
                // fragment's own notify.
                if (intent.getBooleanExtra("add_tip_count", false)) {
                    KShareApplication.downingSongCount++;
                }
                updateTabNotify(2, KShareApplication.downingSongCount + KShareApplication.recordedSongCount);

                updateFragmentNotify(TAB_SINGING_TAG);
                return;
            } else if ("com.gallavia.action.uploadsong".equals(action)) {
                Song song = (Song) intent.getSerializableExtra("song");
                boolean isSave = intent.getBooleanExtra("isSave", false);

                // A saved song refreshes the upload list and stores the song locally without
                // changing tabs.
                if (isSave) {
                    Channel.updateUploadSongs();
                    song.saveLocal();
                } else {
                    if (song != null) {
                        KShareApplication.recordedSongCount++;
                        updateTabNotify(2, KShareApplication.downingSongCount + KShareApplication.recordedSongCount);

                        updateFragmentNotify(TAB_SINGING_TAG);
                    }
                    Channel.updateUploadSongs();
                    // Otherwise the recorded count is raised, the work view is selected and the
                    // activity switches to the dynamic tab. If that tab is already showing, its
                    // pager goes back to its first page.
                    KShareApplication.getInstance().selectWorkFragment = true;
                    if (mTabHost.getCurrentTab() != 1) {
                        mTabHost.setCurrentTab(1);
                    } else {
                        if (getSupportFragmentManager() == null || getSupportFragmentManager().findFragmentById(android.R.id.tabcontent) == null
                                || getSupportFragmentManager().findFragmentById(android.R.id.tabcontent).getFragmentManager() == null) {
                            return;
                        }
                        // The cast holds because tab index 1 was added with
                        // DynamicMessageFragment.
                        DynamicMessageFragment fragment = (DynamicMessageFragment) (getSupportFragmentManager().findFragmentById(android.R.id.tabcontent)).getFragmentManager().findFragmentByTag(
                                mTabHost.getCurrentTabTag());
                        if (fragment != null) {
                            fragment.setAdapterCurrentItemZero();
                        }
                    }
                    mTabHost.setCurrentTab(1);
                    // Sets tab 1 again after the branch above and then brings the main host screen
                    // forward.
                    launch(context);
                }
                return;
            } else if ("update_downloaded_notify_broadcast".equals(action)) {
                // After a download finishes, the song data is reloaded before the singing fragment
                // is told to refresh.
                Session.getSharedSession().updateRobjAndProgress();
                Channel.updateDownloadSongs();
                updateFragmentNotify(TAB_SINGING_TAG);
                return;
            } else if ("tabhost_two_item_broadcast".equals(action)) {
                // Switches to the singing tab, index 2, then brings the main host screen forward.
                mTabHost.setCurrentTab(2);
                launch(context);
                return;
            } else if ("tuichuzhanghao".equals(action)) {
                // On account logout, every tab badge is hidden; index 2 is passed too but is
                // ignored.
                updateTabNotify(0, 0);
                updateTabNotify(1, 0);
                updateTabNotify(2, 0);
                updateTabNotify(3, 0);
                updateTabNotify(4, 0);
                return;
            } else if ("jump_main_page_jingxuan".equals(action)) {
                // Switches to the main tab and then, when the showing fragment is a MainFragment,
                // to its page 2.
                if (mTabHost.getCurrentTab() != 0) {
                    mTabHost.setCurrentTab(0);
                }
                if (getSupportFragmentManager() == null || getSupportFragmentManager().findFragmentById(android.R.id.tabcontent) == null
                        || getSupportFragmentManager().findFragmentById(android.R.id.tabcontent).getFragmentManager() == null) {
                    return;
                }
                Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.tabcontent).getFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());
                if (fragment != null && fragment instanceof MainFragment) {
                    ((MainFragment) fragment).setCurrentPage(2);
                }


            } else if ("BROADCAST_REGION_SELECT_RESULT".equals(action)) {
                // Region selection results switch to the main tab and then to MainFragment page 3.
                if (mTabHost.getCurrentTab() != 0) {
                    mTabHost.setCurrentTab(0);
                }
                if (getSupportFragmentManager() == null || getSupportFragmentManager().findFragmentById(android.R.id.tabcontent) == null
                        || getSupportFragmentManager().findFragmentById(android.R.id.tabcontent).getFragmentManager() == null) {
                    return;
                }
                Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.tabcontent).getFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());
                if (fragment != null && fragment instanceof MainFragment) {
                    ((MainFragment) fragment).setCurrentPage(3);
                }

            } else if ("BROADCAST_JUMP_MAIN_PAGE_DYNAMIC".equals(action)) {
                mTabHost.setCurrentTab(1);
            } else if ("BROADCAST_JUMP_MAIN_PAGE_SINGING".equals(action)) {
                mTabHost.setCurrentTab(2);
            }
        }
    }

    /**
     * 直接通知fragment刷新消息通知
     */
    public void updateFragmentNotify(String tag) {

        // Does nothing when the tab's fragment cannot be found.
        BaseFragmentTab fragment = getFragmentByTag(tag);
        if (fragment != null) {
            fragment.updateNotify();
        }

    }

    /**
     * Looks up a tab fragment by tag in the manager that holds the fragment now in the tab
     * content. It returns null when there is no content fragment yet, when the tag is not found,
     * or when the fragment is not a BaseFragmentTab.
     */
    private BaseFragmentTab getFragmentByTag(String tag) {
        if (getSupportFragmentManager() == null
                || getSupportFragmentManager().findFragmentById(android.R.id.tabcontent) == null
                || getSupportFragmentManager().findFragmentById(android.R.id.tabcontent).getFragmentManager() == null) {
            return null;
        }
        Fragment f = getSupportFragmentManager().findFragmentById(android.R.id.tabcontent).getFragmentManager().findFragmentByTag(tag);
        if (f != null && f instanceof BaseFragmentTab) {
            return (BaseFragmentTab) f;
        }
        return null;
    }

    public void refreshData(String tag) {
        BaseFragmentTab fragment = getFragmentByTag(tag);
        if (fragment != null) {
            // Exceptions from the fragment's refresh are swallowed.
            try {
                fragment.refreshData();
            } catch (Exception e) {
            }

        }
    }

    /**
     * Only shows or hides the badge view of the tab at that index; the number itself is not
     * written. Index 2 is always ignored, index 3 first persists the message count, and an index
     * with no child view changes nothing.
     */
    protected void updateTabNotify(int whichTab, long count) {
        if (whichTab == 2)
            return;
        if (whichTab == 3) {
            saveDate();
        }
        View child = mTabHost.getTabWidget().getChildAt(whichTab);
        if (child != null) {
            if (count > 0) {
                child.findViewById(R.id.menu_item_notify_count).setVisibility(View.VISIBLE);
            } else {
                child.findViewById(R.id.menu_item_notify_count).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Two back presses within 3000 ms exit. For example, a press at 10000 shows the tip; a
        // second at 12500 (2500 apart) finishes, while one at 13500 (3500 apart) shows the tip
        // again and restarts the window.
        if (System.currentTimeMillis() - firstClickBackTime <= 3000) {
            doFinish();
        } else {
            Toaster.showLong(this, R.string.exit_tip_text);
            firstClickBackTime = System.currentTimeMillis();
        }
    }

    public void doFinish() {
        // Saves the playlist mode and stops playback before finishing.
        PreferencesUtils.savePrefInt(this, "playlist_mode", KShareApplication.getInstance().playlist_mode);
        KShareApplication.getInstance().getPlayerEngineInterface().stop();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the zone fragment, then to SnsService. The lookup assumes a fragment
        // is already in the tab content.
        MyZoneFragmentNew2 fragment = (MyZoneFragmentNew2) (getSupportFragmentManager().findFragmentById(android.R.id.tabcontent)).getFragmentManager().findFragmentByTag(TAB_ZONE_TAG);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        SnsService.onActivityResult(requestCode, resultCode, data, this);
    }


    /**
     * Switches the tab bar only between VISIBLE and GONE; a bar that is INVISIBLE is left
     * unchanged.
     */
    public void setVisiableTab(boolean visiable) {
        if (visiable) {
            if (findViewById(android.R.id.tabs).getVisibility() == View.GONE) {
                findViewById(android.R.id.tabs).setVisibility(View.VISIBLE);
            }
        } else {
            if (findViewById(android.R.id.tabs).getVisibility() == View.VISIBLE) {
                findViewById(android.R.id.tabs).setVisibility(View.GONE);
            }
        }
    }


    /**
     * Only a finished request does anything; started, progress, failure and cancel are ignored.
     */
    private RequestObj.RequestListener getApkInfoListener = new RequestObj.RequestListener() {
        @Override
        public void onRequestStarted(RequestObj Robj) {
        }

        @Override
        public void onRequesting(RequestObj Robj) {
        }

        @Override
        public void onRequestFinished(RequestObj Robj) {
            final GetApkInfoResponse getApkInfoResponse = (GetApkInfoResponse) Robj;
            int finalVercode = 0;
            int locVercode = 0;
            boolean remoteNewer = false;
            try {
                // Version strings are also kept as integers after the dots are removed, so "5.2.1"
                // becomes 521; newer is decided part by part. A missing or non-numeric version on
                // either side throws, and then no dialog is shown.
                finalVercode = Integer.parseInt(getApkInfoResponse.version.replace(".", ""));
                locVercode = Integer.parseInt(KShareApplication.getPackInfo().replace(".", ""));
                remoteNewer = MainHostActivity.isNewerVersion(getApkInfoResponse.version, KShareApplication.getPackInfo());
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            final UpdateDialog dialog = new UpdateDialog(MainTabHostActivity.this, R.style.update_dialog,
                    getApkInfoResponse.description, getApkInfoResponse.force);

            final int finalVercode2 = finalVercode;
            dialog.setClickListenerInterface(new UpdateDialog.ClickListenerInterface() {
                @Override
                public void ok() {
                    // Downloads the new package when DownLoadUtils allows it, and otherwise hands
                    // over through skipToDownloadManager.
                    if (DownLoadUtils.getInstance(getApplicationContext()).canDownload()) {
                        DownloadApk.downloadApk(getApplicationContext(), getApkInfoResponse.url,
                                getResources().getString(R.string.app_name), getResources().getString(R.string.app_name));
                    } else {
                        DownLoadUtils.getInstance(getApplicationContext()).skipToDownloadManager();
                    }
                }

                @Override
                public void cancel() {
                }

                @Override
                public void never() {
                    // Remembers the remote version number so a normal, non-forced prompt for that
                    // same version is not shown again.
                    PreferencesUtils.savePrefInt(MainTabHostActivity.this, "never_show_dialog_vercode", finalVercode2);
                }
            });

            // A forced, newer version is always shown. Otherwise the prompt appears only when the
            // remote version is newer and differs from the stored "never" value, which defaults to
            // the local code. For example, local 520, remote 521 and nothing stored gives 520 ≠
            // 521, so it shows; after "never" stores 521, it stays hidden until the remote number
            // changes.
            if (remoteNewer && getApkInfoResponse.force) {
                dialog.show();
            } else {
                int vercode = PreferencesUtils.loadPrefInt(MainTabHostActivity.this, "never_show_dialog_vercode",
                        locVercode);
                if (vercode != finalVercode && remoteNewer) {
                    dialog.show();
                }
            }
        }

        @Override
        public void onRequestFailed(RequestObj Robj) {
        }

        @Override
        public void onRequestCancel(RequestObj Robj) {
        }
    };

    public void noResponse(View v) {

    }

    /**
     * Static, true between onCreate and onDestroy; UpdateUIReceiver ignores broadcasts while it is
     * false.
     */
    public static boolean isRunning = false;

    /**
     * Static, so it keeps no reference to the activity. It copies the "mv" assets into the MV
     * theme directory, adds a .nomedia file there so the media scanner skips it, and then unzips
     * two archives.
     */
    private static class FileAsyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            FileUtils.copyAssetsToSDCard(KShareApplication.getInstance(), "mv", CommonUtil.getMVThemeDir());
            File nomedia = new File(CommonUtil.getMVThemeDir(), "/" + ".nomedia");
            // The .nomedia file is created only once; a failure to create it is printed and the
            // copy still counts as done.
            if (!nomedia.exists()) {
                try {
                    nomedia.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            FileUtils.unzipFile("062284b2d09b767a98720b19890f8fa6");
            FileUtils.unzipFile("ed47baa78df88486ac4953c03c250eab");
            // Returns true whatever the copy and unzip steps did, and nothing reads the result.
            return true;
        }
    }

}
