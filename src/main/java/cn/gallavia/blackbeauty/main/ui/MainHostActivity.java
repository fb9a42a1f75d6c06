package cn.gallavia.blackbeauty.main.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import barlibrary.ImmersionBar;

import cn.gallavia.blackbeauty.base.ui.BaseFragment;
import cn.gallavia.blackbeauty.common.StaticObject;
import cn.gallavia.blackbeauty.login.activity.EnterPhoneActivity;
import cn.gallavia.blackbeauty.login.fragment.EnterPhoneFragment;
import cn.gallavia.blackbeauty.login.fragment.VerificationFragment;
import cn.gallavia.blackbeauty.login.util.ZcUtil;
import cn.gallavia.blackbeauty.main.jingxuan2.CommentRecycleView2;
import cn.gallavia.blackbeauty.main.jingxuan2.IJX2BaseFragment;
import cn.gallavia.blackbeauty.main.jingxuan2.JX2PlayerFragment;
import cn.gallavia.blackbeauty.main.jingxuan2.JX2RoomFragment;
import cn.gallavia.blackbeauty.main.jingxuan2.JX2TypeTopicWeibo;
import cn.gallavia.blackbeauty.main.jingxuan2.JXItemBean;
import cn.gallavia.blackbeauty.main.jingxuan2.JXProgressTouchView;
import cn.gallavia.blackbeauty.main.jingxuan2.JingXuan2Fragment;
import cn.gallavia.blackbeauty.main.jingxuan2.PlayerRecyclerView;
import cn.gallavia.blackbeauty.main.jingxuan2.PlayerViewHolder;
import cn.gallavia.blackbeauty.main.jingxun2_room.LiveRoomManager;
import cn.gallavia.blackbeauty.room.game.fans.fragment.TaskFragment;
import cn.gallavia.blackbeauty.room.game.fans.fragment.TestGameFloatIconFragment;
import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.gallavia.blackbeauty.utils.LottieAnimationUtils;
import cn.gallavia.blackbeauty.utils.ShortLinkManager;
import cn.gallavia.blackbeauty.utils.ThemeUtils;
import cn.gallavia.requestpermission.NotificationsUtils;
import cn.gallavia.requestpermission.RequestPermissionUtils;
import cn.gallavia.songstudio.ThirdEcho;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.accompany.DjTurnActivity;
import cn.symetix.gallavia.dynamic.DynamicMessageFragment;
import cn.symetix.gallavia.dynamic.TalkListFragmentNew;
import cn.symetix.gallavia.event.ChangeTabEvent;
import cn.symetix.gallavia.event.FaceAuthenticEvent;
import cn.symetix.gallavia.event.ShowPermissionEvent;
import cn.symetix.gallavia.event.VolumeEvent;
import cn.symetix.gallavia.input.phiz.game.RoomGameHelper;
import cn.symetix.gallavia.login.LoginByThirdActivity;
import cn.symetix.gallavia.login.WeiXinOnekeyLoginActivity;
import cn.symetix.gallavia.main.MainFragment;
import cn.symetix.gallavia.main.MyTabHost;
import cn.symetix.gallavia.main.TestDataFragment;
import cn.symetix.gallavia.main.TestPlayerCommentFragment;
import cn.symetix.gallavia.manager.TxRedDotManager;
import cn.symetix.gallavia.messagecenter.MessageCenter;
import cn.symetix.gallavia.player.list.CommentRecycleView;
import cn.symetix.gallavia.playlist.PlayListContorller;
import cn.symetix.gallavia.record.RecordFragmentActivity;
import cn.symetix.gallavia.room.RoomFloatManager;
import cn.symetix.gallavia.room.SocketRouter;
import cn.symetix.gallavia.room.agora.LiveRoomAgoraFragment;
import cn.symetix.gallavia.room.agora.event.UIEvent;
import cn.symetix.gallavia.room.card.fragment.CardTestFragment;
import cn.symetix.gallavia.room.event.LauncheEvent;
import cn.symetix.gallavia.room.fullshow.FullShowLiveRoomFragment;
import cn.symetix.gallavia.room.fullshow.NormalLiveRoomFragment;
import cn.symetix.gallavia.room.gift.GiftDownLoadUtils;
import cn.symetix.gallavia.room.gift.SendGiftBottomDialog;
import cn.symetix.gallavia.room.message.LiveMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.messagecontroller.GameMessageController;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageController;
import cn.symetix.gallavia.room.test.EventMessage;
import cn.symetix.gallavia.room.test.ILiveRoomActivity;
import cn.symetix.gallavia.room.test.LiveObject;
import cn.symetix.gallavia.room.test.LiveObjectController;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.rtmpclient.FileInStream;
import cn.symetix.gallavia.rtmpclient.VideoFrame;
import cn.symetix.gallavia.sing.activity.SingActicity;
import cn.symetix.gallavia.sing.fragment.SingFragment;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.ui.BaseFragmentTab;
import cn.symetix.gallavia.ui.CommentFragmentActivity;
import cn.symetix.gallavia.ui.NoLikeObject;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.umeng.VisitRecoder;
import cn.symetix.gallavia.updateapk.DownLoadUtils;
import cn.symetix.gallavia.updateapk.DownloadApk;
import cn.symetix.gallavia.updateapk.GetApkInfoResponse;
import cn.symetix.gallavia.updateapk.UpdateDialog;
import cn.symetix.gallavia.utils.AuditUtils;
import cn.symetix.gallavia.utils.ClipUtils;
import cn.symetix.gallavia.utils.FileUtils;
import cn.symetix.gallavia.utils.NotificationUtils;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;
import cn.symetix.gallavia.utils.URLUtils;
import cn.symetix.gallavia.utils.sp.ISp;
import cn.symetix.gallavia.utils.sp.RegionSp;
import cn.symetix.gallavia.utils.sp.TempSp;
import cn.symetix.gallavia.widget.InterceptFramLayout;
import cn.symetix.gallavia.widget.JX2HomeViewPager;
import cn.symetix.gallavia.widget.TurnRoomWindowDialog;
import cn.symetix.gallavia.widget.Workspace;
import cn.symetix.gallavia.zone.MyZoneFragmentNew2;
import cn.symetix.gallavia.zone.SimpleEditProfileActivity;
import cn.symetix.gallavia.zone.ZoneFragmentNew2;
import cn.symetix.gallavia.zone.ZoneFragmentNew3;

import com.gallavia.douyin.utils.ClickHandler;
import com.airbnb.lottie.LottieAnimationView;
import com.hihonor.android.magicx.media.audio.interfaces.HnAudioClient;
import com.hihonor.android.magicx.media.audio.interfaces.HnEarReturnClient;
import com.hihonor.android.magicx.media.audio.interfaces.IAudioServiceCallback;
import com.huajiao.effsurpport.MaskManager;
import com.huajiao.jni.LibYuv;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.CommonFragmentActivity;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.childmode.ChildAlertDialog;
import com.garretra.kshare.childmode.ChildModeMainActivity;
import com.garretra.kshare.log.SystemDevice;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.Channel;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.HomeTabsObj;
import com.garretra.kshare.requestobjs.NobleService;
import com.garretra.kshare.requestobjs.OpenSLConfig;
import com.garretra.kshare.requestobjs.RecorderConfig;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.RoomProperty;
import com.garretra.kshare.requestobjs.SimpleUserList;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.ThirdConfig;
import com.garretra.kshare.requestobjs.TxImManager;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.requestobjs.WeiBoLiuResponse;
import com.garretra.kshare.service.UpdateNotifyService;
import com.garretra.kshare.thirdblog.SnsService;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.Constants;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.danmaku.ijk.media.FloatIjkPlayer;

/**
 * Acts as the tab host and as the ILiveRoomActivity/IPlayerWorkspace that room and player
 * fragments inside the home tab call back into.
 */
public class MainHostActivity extends BaseFragmentActivity
        implements ILiveRoomActivity, IPlayerWorkspace {
    public static final String TAG = MainHostActivity.class.getSimpleName();

    /**
     * Fragment tags of the five tabs, in the order onCreate adds them, so tab index 0 is main and
     * 4 is my_zone. The indexes used by updateTabNotify, setCurrentTab and the loops in
     * setBottomTabAnim and showJXorAC follow this order. TAB_MESSAGE_TAG hosts
     * DynamicMessageFragment (the feed) and TAB_FIND_TAG hosts TalkListFragmentNew (the message
     * list).
     */
    public static final String TAB_MAIN_TAG = "main";
    public static final String TAB_MESSAGE_TAG = "message";
    public static final String TAB_SINGING_TAG = "singing";
    public static final String TAB_FIND_TAG = "find";
    public static final String TAB_ZONE_TAG = "my_zone";

    /**
     * Intent extras read by checkEntryDataAndJump. launch(Context, item, bzid, rid) adds each one
     * only when it is non-null or non-empty, so hasExtra means a real value was passed.
     */
    public static final String INTENT_ENTRY_ITEM = "entry_item";
    public static final String INTENT_ENTRY_BZID = "entry_bzid";
    public static final String INTENT_ENTRY_RID = "entry_rid";

    /**
     * Boolean extra put back on the intent once an entry jump has run, so the repeated onResume
     * calls that re-read getIntent() do not open the same page again.
     */
    public static final String INTENT_HAS_CHECK_ENTRY = "has_check_entry";


    /**
     * Global toggle flipped by requestDelay; this class only writes it.
     */
    public static boolean REQUEST_DELAY_ENABLE = false;


    public void openSing(View v) {
        SingActicity.launch(this
        );
    }

    /**
     * The button's tag stores the toggle state: a null tag means off, so the first click sets the
     * flag and a tag, and the next click clears both. The button text shows the state just
     * entered.
     */
    public void requestDelay(View v) {
        Button b = (Button) v;
        if (v.getTag() == null) {
            REQUEST_DELAY_ENABLE = true;
            v.setTag(new Object());
            b.setText("所有请求延时2秒");
        } else {
            REQUEST_DELAY_ENABLE = false;
            v.setTag(null);
            b.setText("请求延时已关闭");
        }
    }


    /**
     * Same tag-as-state toggle as requestDelay, here showing or removing the TurnRoomWindowDialog
     * window on alternate clicks.
     */
    public void showWindowDialog(View v) {
        Button b = (Button) v;
        if (v.getTag() == null) {
            v.setTag(new Object());
            turnRoomWindowDialog.show();
            b.setText("删除顶级窗口");
        } else {
            v.setTag(null);
            turnRoomWindowDialog.remove();
            b.setText("显示顶级窗口");
        }
    }

    public void testGetDatas(View v) {
        CommonFragmentActivity.launch(this, TestDataFragment.class);
    }
    public void testPlayerComment(View v) {
        CommonFragmentActivity.launch(this, TestPlayerCommentFragment.class);
    }

    public void testLoginByCode(View v) {
        EnterPhoneActivity.launch(this, EnterPhoneFragment.Type.LOGIN);
    }

    public void testAuthPhone(View v) {
        EnterPhoneActivity.launch(this, EnterPhoneFragment.Type.AUTH);
    }

    public void testBindPhone(View v) {
        EnterPhoneActivity.launch(this, EnterPhoneFragment.Type.BIND);
    }

    public void testForgotPassword(View v) {
        EnterPhoneActivity.launch(this, EnterPhoneFragment.Type.FORGOT_PASSWORD);
    }

    public void testVerification(View v) {
        CommonFragmentActivity.launch(this, VerificationFragment.class);
    }


    /**
     * Entry i belongs to tab i (home, feed, sing, message, me). setBottomTabAnim and showJXorAC
     * index this array and LOTTIE_BLACK_FILES with the same i, so both arrays must keep five
     * entries in tab order.
     */
    private static final String[] LOTTIE_WHITE_FILES = new String[]{
            "lottie/main_bottoms/home.white.0421.json",//首页
            "lottie/main_bottoms/feed.white.0421.json",//动态
            "lottie/main_bottoms/sing.64.white.0403.json",//唱歌
            "lottie/main_bottoms/msg.white.0421.json",//消息
            "lottie/main_bottoms/me.white.0421.json",//我的
    };
    /**
     * Dark icon set. It is used when the home tab's default page is the JX or activity page, in a
     * dark theme, and for every tab while showJXorAC pauses.
     */
    private static final String[] LOTTIE_BLACK_FILES = new String[]{
            "lottie/main_bottoms/home.dark.0421.json",
            "lottie/main_bottoms/feed.dark.0421.json",
            "lottie/main_bottoms/sing1.1.64.dark.json",
            "lottie/main_bottoms/msg.dark.0421.json",
            "lottie/main_bottoms/me.dark.0421.json",
    };
    /**
     * Created by the layout in onCreate and set to null in onDestroy; receiver branches and
     * updateTabNotify read it.
     */
    private MyTabHost mTabHost = null;


    /**
     * Held weakly so that this static field does not keep a destroyed activity alive. It is set in
     * onCreate only after the child-mode check passes and cleared in onDestroy.
     */
    public static WeakReference<MainHostActivity> sref;

    /**
     * Start of the chain that the room-forwarding methods walk; while it is null they all return
     * early with false, 0 or null.
     */
    public HomeFragment home_frag;
    /**
     * Non-null only between a successful initZoneFragment and removeZone. showZone and
     * enableWorkspace refuse to unlock the workspace while it is null.
     */
    private ZoneFragmentNew3 zone_fragment;
    /**
     * Two screens: 0 holds the main content and 1 holds right_container, where the zone fragment
     * is pushed.
     */
    public Workspace workspace;
    private ViewGroup right_container;

    /**
     * Chooses which counters make up the feed tab badge in onResume and in the
     * update_notify_broadcast branch. updateDynimacContentType reloads it from TempSp.
     */
    public WeiBoLiuResponse.Type dynimacContentType = WeiBoLiuResponse.Type.All;

    /**
     * Tab indicator views keyed by tab tag. onCreate clears and refills the map; execTabAnim,
     * setBottomTabAnim and showJXorAC find each tab's Lottie view through it.
     */
    Map<String, View> tabBottomViews = new HashMap<>();

    private HashMap<String, Boolean> tabInitFlag = new HashMap<String, Boolean>() {{
        put(TAB_MAIN_TAG, false);
        put(TAB_MESSAGE_TAG, false);
        put(TAB_SINGING_TAG, false);
        put(TAB_FIND_TAG, false);
        put(TAB_ZONE_TAG, false);
    }};


    View bottom_line;

    FloatIjkPlayer float_ijkplayer;


    /**
     * comment_container is the full overlay, and rcv_outter is the part whose height showComment
     * animates between 0 and Constants.comment_height.
     */
    public View comment_container;
    public View comment_title_container;
    public View rcv_outter;
    public View rl_comment;
    public CommentRecycleView2 rcv;
    public SmartRefreshLayout refresh_layout;


    private InterceptFramLayout mRootView;


    /**
     * Gets every touch first, from dispatchTouchEvent, before normal dispatch.
     */
    private JXProgressTouchView jx2_touch;

    /**
     * Created during construction on the main thread, so the zone tab switches and tab animations
     * posted to it run on the UI thread.
     */
    Handler handler = new Handler();
    TurnRoomWindowDialog turnRoomWindowDialog = new TurnRoomWindowDialog();

    /**
     * Last tab reported by the tab listener, starting at main. The listener passes it as the old
     * tab to changeBottomTabState before overwriting it, so that order matters.
     */
    private String currTabId = TAB_MAIN_TAG;

    /**
     * While shown, its tag holds the JXItemBean that triggered it; hide_nolike clears the tag and
     * hides the view together.
     */
    private View nolike_view;

    private final Runnable hide_nolike = new Runnable() {
        public void run() {
            nolike_view.setTag(null);
            nolike_view.setVisibility(View.GONE);
        }
    };

    /**
     * Returns null before any onCreate has set sref, after onDestroy clears it, or once the
     * activity has been collected.
     */
    public static MainHostActivity get() {
        return sref == null ? null : sref.get();
    }

    public static void launch(Context c) {
        Intent i = new Intent(c, MainHostActivity.class);
        c.startActivity(i);
    }

    /**
     * Extras are added only when present, so checkEntryDataAndJump can test hasExtra alone before
     * reading a value.
     */
    public static void launch(Context c, GuangChang.Item item, String bzid, String rid) {
        Intent i = new Intent(c, MainHostActivity.class);
        if (item != null) {
            i.putExtra(INTENT_ENTRY_ITEM, item);
        }
        if (!TextUtils.isEmpty(bzid)) {
            i.putExtra(INTENT_ENTRY_BZID, bzid);
        }
        if (!TextUtils.isEmpty(rid)) {
            i.putExtra(INTENT_ENTRY_RID, rid);
        }
        ULog.d(TAG, "intent: " + i.getExtras());
        c.startActivity(i);
    }

    /**
     * Only HonorAudioServiceCallback and initHnEarReturnClient assign these; cleanHnClient
     * destroys whichever exist in onDestroy.
     */
    private HnAudioClient mHnAudioClient;
    private HnEarReturnClient mHnEarReturnClient;

    public void testGoSimpleEditProfile(View v) {
        SimpleEditProfileActivity.launch(this);
    }

    public void testPoker(View v) {
        CommonFragmentActivity.launch(this, CardTestFragment.class);
    }

    public void talkToService(View v) {
        NobleService.talkToService(this);
    }

    public void testLocationSimulation(View v) {
        ZcUtil.Companion.locSimulation(this);
    }

    public void testClearRegion(View v) {
        // Removes the stored region from RegionSp through the application context.
        ISp.BaseSp.getSp(KShareApplication.getInstance(), RegionSp.class).removeRegion();
    }

    public void testFansClub(View v) {
        CommonFragmentActivity.launch(this, TaskFragment.class);
    }
    public void testFansFloatView(View v) {
        CommonFragmentActivity.launch(this, TestGameFloatIconFragment.class);
    }

    public void testAuthPhoneDialog(View v) {
    }

    public String getCurrTab() {
        return currTabId;
    }

    /**
     * Shows pixel size, density, dpi and the size in dp, found by dividing pixels by density and
     * truncating to int. For example, 1080 px wide at density 3.0 gives 360 dp.
     */
    public void getAndroiodScreenProperty() {
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;         // 屏幕宽度（像素）
        int height = dm.heightPixels;       // 屏幕高度（像素）
        float density = dm.density;         // 屏幕密度（0.75 / 1.0 / 1.5）
        int densityDpi = dm.densityDpi;     // 屏幕密度dpi（120 / 160 / 240）
        // 屏幕宽度算法:屏幕宽度（像素）/屏幕密度
        int screenWidth = (int) (width / density);  // 屏幕宽度(dp)
        int screenHeight = (int) (height / density);// 屏幕高度(dp)
        String str = String.format("%d x %d\n, 屏幕密度: %f\n屏幕dpi: %d\n%d(dp) x %d(dp)", width, height, density, densityDpi, screenWidth, screenHeight);
        Toaster.showLongToast(str);
    }

    /**
     * Returns false and leaves the workspace alone when no zone page exists; otherwise scrolls to
     * screen 1 and enables swiping.
     */
    public boolean showZone() {
        if (this.zone_fragment == null) {
            return false;
        }
        workspace.snapToScreen(1);
        workspace.setEnabled(true);
        return true;
    }

    @Override
    public void enableWorkspace(boolean enable) {
        // A request to enable is ignored while there is no zone fragment, so the workspace cannot
        // be swiped to an empty right screen.
        workspace.setEnabled(this.zone_fragment == null ? false : enable);
    }

    public int getWorkspaceIdx() {
        // Returns -1 when workspace is not yet set; otherwise 0 for the main screen or 1 for the
        // zone screen.
        return this.workspace == null ? -1 : workspace.getCurrentScreen();
    }

    /**
     * Drops the zone page immediately and clears right_container's views. It then locks the
     * workspace and removes the listener so later screen changes reach no old callback.
     */
    public void removeZone() {
        if (this.zone_fragment != null) {
            KShareUtil.removeNow(this.zone_fragment);
            this.zone_fragment = null;
            right_container.removeAllViews();
        }
        workspace.setEnabled(false);
        workspace.setOnViewChangedListener(null);
    }

    @Override
    public ZoneFragmentNew2 getZoneFragment() {
        return this.zone_fragment;
    }

    /**
     * Does nothing when a zone page already exists or bo is null. For a FORWARD or BOTH weibo the
     * page shows the user of getFanchangWeibo(); if that weibo is missing, the new fragment is
     * discarded before being pushed, leaving zone_fragment null. Otherwise the fragment is pushed
     * into the right container, and swiping is allowed only while the comment panel is hidden.
     */
    public void initZoneFragment(final JX2PlayerFragment player_fragment, final WeiBo bo, Workspace.OnViewChangedListener listener) {
        if (this.zone_fragment == null && bo != null) {
            this.zone_fragment = new ZoneFragmentNew3(bo);
            // A tap on fl_cover snaps back to screen 0 and is consumed; any other id returns false
            // so the fragment handles it itself.
            this.zone_fragment.extraClick = new ClickHandler() {
                @Override
                public boolean onClick(View v, int vid) {
                    switch (vid) {
                        case R.id.fl_cover:
                            //返回
                            MainHostActivity.this.workspace.snapToScreen(0);
                            return true;
                        default:
                            return false;
                    }
                }
            };
            String uid = null;
            // For forwarded weibos the account comes from the inner weibo rather than from bo
            // itself.
            boolean fc = bo.getWeiBoType() == WeiBo.TypeWeibo.FORWARD || bo.getWeiBoType() == WeiBo.TypeWeibo.BOTH;
            if (fc) {
                WeiBo fanchang_bo = bo.getFanchangWeibo();
                if (fanchang_bo == null) {
                    this.zone_fragment = null;
                    return;
                }
                uid = fanchang_bo.uid;
            } else {
                uid = bo.uid;
            }
            Account a = new Account();
            a.uid = uid;
            // The account is both passed to setAccount and stored in the public field.
            this.zone_fragment.setAccount(a, true);
            this.zone_fragment.account = a;
            KShareUtil.pushNow(this, this.zone_fragment, org.dortevel.fastapi.R.id.right);
            workspace.setEnabled(comment_container.getVisibility() == View.VISIBLE ? false : true);
            setOnViewChangedListener(listener);

            // Points the zone page's floating player at the workspace when the page has one.
            if (zone_fragment.float_ijkplayer != null) {
                zone_fragment.float_ijkplayer.parent = workspace;
            }

            // Runs on a later main-loop pass after the push, and checks zone_fragment again
            // because removeZone may have cleared it in the meantime. -1001 selects the tab for a
            // dynamic weibo and -1000 the other tab.
            handler.post(()->{
                if(zone_fragment!=null&&bo!=null)zone_fragment.switchTab(bo.isDynamicWeibo()?-1001:-1000);
            });
        }
    }

    /**
     * Wraps the caller's listener, which may be null. Events where the screen did not change are
     * dropped. Arriving on screen 1 re-selects the zone tab that matches the current weibo, and
     * then the event is forwarded; scrollBy is always forwarded.
     */
    public void setOnViewChangedListener(Workspace.OnViewChangedListener listener) {
        this.workspace.setOnViewChangedListener(new Workspace.OnViewChangedListener() {
            @Override
            public void onViewChanged(int currentScreen, int previousScreen) {
                if (previousScreen == currentScreen) {
                    return;
                }
                // Reads the weibo at the time of the change, so a zone page replaced later does
                // not affect this event.
                WeiBo weibo = zone_fragment == null ? null : zone_fragment.weiBo;
                if (1 == currentScreen) {
                    if (weibo != null) {
                        handler.post(()->{
                            if (weibo != null) {
                                zone_fragment.switchTab(weibo.isDynamicWeibo() ? -1001 : -1000);
                            }
                        });
                    }
                }
                if (null != listener) {
                    listener.onViewChanged(currentScreen, previousScreen);
                }
            }

            @Override
            public void scrollBy(int deltaX, int scrollX) {
                if (null != listener) {
                    listener.scrollBy(deltaX, scrollX);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With child mode on, or the privacy tip never accepted, the child-mode main screen opens
        // and this one finishes. The early return leaves sref, views and mHandler unset, which is
        // why onDestroy checks sref first.
        if (PreferencesUtils.isChildMode() || !SharedPreferencesUtil.getSimpleBoolean(this, "privacy_tip")) {
            ChildModeMainActivity.launch(this);
            this.finish();
            return;
        }
        sref = new WeakReference<>(this);
        ULog.d(TAG, "onCreate: " + getIntent().getExtras());
        setContentView(R.layout.bb_act_main_host);

        workspace = findViewById(R.id.workspace);
        // Locked until initZoneFragment gives screen 1 something to show.
        workspace.setEnabled(false);
        mRootView = findViewById(R.id.rootview);
        jx2_touch = findViewById(R.id.jx2_touch);
        // Gives the touch view the root layout so it can make the root intercept touches.
        jx2_touch.setInterLinearLayout(mRootView);

        this.right_container = (ViewGroup) workspace.findViewById(org.dortevel.fastapi.R.id.right);
        float_ijkplayer = findViewById(R.id.float_ijkplayer);


        bottom_line = findViewById(R.id.bottom_line);
        comment_container = findViewById(R.id.comment_container);
        // Tapping the dimmed area of the overlay closes the comment panel.
        comment_container.setOnClickListener((v) -> {
            showComment(false);
        });
        rl_comment = comment_container.findViewById(R.id.rl_comment);
        rcv = (CommentRecycleView2) comment_container.findViewById(R.id.rcv);
        rcv_outter = comment_container.findViewById(R.id.rcv_outter);
        comment_title_container = comment_container.findViewById(R.id.comment_title_container);
        refresh_layout = (SmartRefreshLayout) comment_container.findViewById(R.id.refresh_layout);

        // Lets the comment list drag the panel: it toggles the panel, exposes rcv_outter as the
        // view to resize, and caps the height at Constants.comment_height, the same height
        // showComment opens to.
        rcv.setTouchListener(new CommentRecycleView.TouchListener() {
            @Override
            public void showComment(boolean show) {
                MainHostActivity.this.showComment(show);
            }

            @Override
            public View getOutterView() {
                return MainHostActivity.this.rcv_outter;
            }

            @Override
            public int getMaxCommentHeight() {
                return Constants.comment_height;
            }
        });


        DjTurnActivity.checkTurnFile();
        showLocalZuopingTipInMainTabIfNeeded();

        // UpdateUIReceiver ignores every broadcast while this flag is false; onDestroy sets it
        // back to false and both places persist it.
        StaticObject.isRunning = true;
        PreferencesUtils
                .savePrefBoolean(this, "aplication_running", StaticObject.isRunning);
        initUmengChanel();
        loadingProgress = (ProgressBar) findViewById(R.id.pull_to_loading_progress);

        nolike_view = findViewById(R.id.nolike_view);
        // Any tap hides the notice at once. The tag is read before hide_nolike clears it, and the
        // rest runs only for topic-type beans.
        nolike_view.setOnClickListener(v -> {
            Object tag = nolike_view.getTag();
            hide_nolike.run();
            if (tag == null || !(tag instanceof JXItemBean) || ((JXItemBean) tag).type != JXItemBean.JXType.topic) {
                return;
            }
            JX2TypeTopicWeibo topic = ((JXItemBean) tag).topic;
        });


        mTabHost = (MyTabHost) findViewById(android.R.id.tabhost);
        // Tab fragments are placed in android.R.id.tabcontent, which getFragmentByTag later uses
        // to find them.
        mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);

        // 添加切换标签监听
        mTabHost.setTabListener(new MyTabHost.TabListener() {

            @Override
            public void onTabRefresh(String tag) {
                refreshData(tag);
            }

            @Override
            public void onTabChanged(String tabId, boolean isByClick) {

                MainHostActivity.this.changeBottomTabState(currTabId, tabId);

                if (TextUtils.equals(tabId, TAB_ZONE_TAG)) {
                    closeLocaZuopingInMainTabTip();
                }
                if (TextUtils.equals(tabId, TAB_MAIN_TAG)) {
                    //判断是否是精选页面,如果是精选页面就关闭悬浮
                    Fragment currentFragment = getFragmentByTag(tabId);
                    if (currentFragment != null && HomeTabsObj.getInstance().isJxPage(((HomeFragment) currentFragment).getCurPos())) {
                        RoomFloatManager.closeFloatIngRoom();
                    }
                }
                if (!TAB_MAIN_TAG.equals(tabId)) {
                    findViewById(R.id.bottom_line).setVisibility(View.VISIBLE);
                }

                currTabId = tabId;

                if (isByClick && tabId.equals(TAB_MAIN_TAG))
                    return;

                VisitRecoder.on_tab_change(MainHostActivity.this, tabId);

            }
        });

        //默认选中精选或活动且当前是首页tab时用深色图标,否则浅色主题用白色图标
        boolean undefault = HomeTabsObj.getInstance().isDefalutSelectJxOrActivity() && TAB_MAIN_TAG.equals(currTabId);
        String[] bottomFiles = LOTTIE_BLACK_FILES;
        if (!undefault && ThemeUtils.getInstance().isLightTheme()) {
            bottomFiles = LOTTIE_WHITE_FILES;
        }
        tabBottomViews.clear();

        // 添加标签

        View tabIndicatorView = getIndicatorView("首页", R.drawable.bb_home, bottomFiles[0], R.id.image_main_tab_home);
        mTabHost.addTab(mTabHost.newTabSpec(TAB_MAIN_TAG)
                .setIndicator(tabIndicatorView), HomeFragment.class, null);
        tabBottomViews.put(TAB_MAIN_TAG, tabIndicatorView);

        tabIndicatorView = getIndicatorView("动态", R.drawable.bb_feed, bottomFiles[1], R.id.image_main_tab_dynamic);
        mTabHost.addTab(mTabHost.newTabSpec(TAB_MESSAGE_TAG)
                .setIndicator(tabIndicatorView), DynamicMessageFragment.class, null);
        tabBottomViews.put(TAB_MESSAGE_TAG, tabIndicatorView);

        // The sing tab uses a separate layout with no text label.
        tabIndicatorView = getMainIndicatorView(R.drawable.bb_sing, bottomFiles[2], R.id.image_main_tab_sing);
        mTabHost.addTab(mTabHost.newTabSpec(TAB_SINGING_TAG)
                .setIndicator(tabIndicatorView), SingFragment.class, null);
        tabBottomViews.put(TAB_SINGING_TAG, tabIndicatorView);

        tabIndicatorView = getIndicatorView("消息", R.drawable.bb_msg, bottomFiles[3], R.id.image_main_tab_message);
        mTabHost.addTab(mTabHost.newTabSpec(TAB_FIND_TAG)
                .setIndicator(tabIndicatorView), TalkListFragmentNew.class, null);
        tabBottomViews.put(TAB_FIND_TAG, tabIndicatorView);


        tabIndicatorView = getIndicatorView("我的", R.drawable.bb_me, bottomFiles[4], R.id.image_main_tab_my);
        mTabHost.addTab(mTabHost.newTabSpec(TAB_ZONE_TAG)
                .setIndicator(tabIndicatorView), MyZoneFragmentNew2.class, null);
        tabBottomViews.put(TAB_ZONE_TAG, tabIndicatorView);
        // A transparent divider removes the lines the TabWidget would draw between indicators.
        mTabHost.getTabWidget().setDividerDrawable(android.R.color.transparent);

        // processCrashSong, initVolume and onResume post to mHandler, so it must be created before
        // those calls run.
        mHandler = new Handler();
        // Data setup waits 300 ms so the first frame of the tabs is drawn first.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initDate();
            }
        }, 300);

        // Update check: the download broadcast is registered, the version request is sent, and
        // getApkInfoListener decides whether to show UpdateDialog.
        DownloadApk.registerBroadcast(MainHostActivity.this);
        final GetApkInfoResponse getApkInforesponse = new GetApkInfoResponse();
        getApkInforesponse.getGetApkInfoHTTP();
        getApkInforesponse.setListener(getApkInfoListener);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Handler mHandler = new Handler();
            // On Lollipop and above, gift resources start downloading 5 seconds after creation.
            mHandler.postDelayed(() -> GiftDownLoadUtils.getInstance(this).beginLoadResources(), 5000);
        }
        updateDynimacContentType();

        //延时设置通知
        delayInitNotification();
        new FileAsyncTask().execute();

        if (SharedPreferencesUtil.getSimpleBoolean(this, "privacy_tip")) {
            setRunInitTxSdk(true);
        } else {
            setRunInitTxSdk(false);
        }
        showPermissionDialog();
        // Subscribes the @Subscribe methods below; onDestroy unregisters.
        EventBus.getDefault().register(this);

        // Reads the clipboard; an anonymous user whose clipboard is empty or does not start with
        // 【爱唱】 is sent to one-key login.
        ClipUtils.getClipData(this, new ClipUtils.GetClipCallback() {
            @Override
            public void execute(String clipStr) {
                if ((TextUtils.isEmpty(clipStr) || !clipStr.startsWith("【爱唱】"))
                        && Session.getCurrentAccount().isAnonymous()) {
                    WeiXinOnekeyLoginActivity.launche(MainHostActivity.this);
                }
            }
        });

        // Also hands the clipboard to ShortLinkManager; the BROADCAST_FOREGROUND action repeats
        // this when the app returns to the foreground.
        ShortLinkManager.getInstance().getClipData(this);
        initVolume();

        processCrashSong();
    }

    /**
     * After 500 ms, finds the first upload song saved temporarily whose prompt has not yet been
     * shown. The song is marked and persisted before the dialog appears, so each such song is
     * prompted at most once even if the dialog is never answered.
     */
    private void processCrashSong() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                List<Song> songs = Channel.getUploadSongs();
                if (null != songs) {
                    Song doingSong = null;
                    for (Song song : songs) {
                        if (song.istmpsaved && !song.istmpsonghasTiped) {
                            song.istmpsonghasTiped = true;
                            Channel.updateUploadSong(song);
                            doingSong = song;
                            break;
                        }
                    }
                    if (null != doingSong) {
                        final Song finalSong = doingSong;
                        Dialog alertDialog = MMAlert.showMyAlertDialog(MainHostActivity.this, getString(R.string.tip),
                                "检测到上次意外退出时你有作品编辑中未保存，以为你自动存至本地录音", R.string.view_now, R.string.give_up_song, new MMAlert.OnAlertSelectId() {
                                    @Override
                                    public void onClick(int whichButton) {
                                        switch (whichButton) {
                                            // Button id 101 deletes the temporary upload and
                                            // removes it from the cached list; 102 opens the
                                            // record editor with it.
                                            case 101:
                                                finalSong.removeUpload();
                                                Channel.getUploadSongs().remove(finalSong);
                                                break;
                                            case 102:
                                                CommentFragmentActivity.launchRecordMakeFragment2(MainHostActivity.this, finalSong);
                                                break;
                                        }
                                    }
                                });
                        // The dialog cannot be dismissed by an outside tap, so one of its buttons
                        // must be chosen.
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.show();
                    }
                }
            }
        }, 500);
    }

    /**
     * Loads the saved mute preference into the global KShareApplication.isMute; when muted, a
     * toast 300 ms later explains that a volume key cancels it.
     */
    private void initVolume() {
        KShareApplication.isMute = PreferencesUtils.loadPrefBoolean(this, "ac_default_mute", false);
        if (KShareApplication.isMute) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(MainHostActivity.this, "已开启静音播放，按音量键可取消静音");
                }
            }, 300);

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 只保存delegate的状态,不调用父类方法
        getDelegate().onSaveInstanceState(outState);
    }

    private Handler mHandler;
    private ProgressBar loadingProgress;

    /**
     * Five seconds after creation, a settings dialog is offered if notifications are off;
     * otherwise third-party push is initialised. Both notification channels are created in either
     * case. Any exception ends the task silently.
     */
    private void delayInitNotification() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!NotificationsUtils.isNotificationEnabled(MainHostActivity.this)) {
                        NotificationUtils.showNotificationDialog(MainHostActivity.this);
                    } else {
                        KShareApplication.getInstance().initThirdPush();
                    }

                    NotificationsUtils.createNotificationChannel(MainHostActivity.this);
                    NotificationsUtils.createSecretNotificationChannel(MainHostActivity.this);

                } catch (Exception e) {
                }
            }
        }, 5 * 1000);
    }

    private void initUmengChanel() {
        // Guards against a missing application instance before setting the analytics channel.
        if (KShareApplication.getInstance() != null) {
            KShareApplication.getInstance().initUmengChannel();
        }
    }

    public void updateDynimacContentType() {
        // Reloads the feed content type from TempSp; the next badge calculation uses it.
        ISp sp = ISp.BaseSp.getSp(this, TempSp.class);
        this.dynimacContentType = ((TempSp) sp).getDynamicContentType();
        ULog.out("dynamic_content.refreshContentType.type:" + this.dynimacContentType);
    }

    /**
     * Runs from initDate on a background thread. UpdateNotifyService starts only for logged-in
     * accounts, while MessageCenter is always started and bound so that mServiceConnection
     * receives its binder. Service failures are swallowed, so the steps after them still run.
     */
    private class InitDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            ULog.d(TAG, "initData task begin");
            Session.getSharedSession()
                    .updateRobjAndProgress();
            Channel.updateDownloadSongs();

            try {
                if (!Session.getCurrentAccount().isAnonymous()) {
                    startService(new Intent(MainHostActivity.this, UpdateNotifyService.class));
                }
                startService(new Intent(MainHostActivity.this, MessageCenter.class));
                bindService(new Intent(MainHostActivity.this, MessageCenter.class),
                        mServiceConnection, BIND_AUTO_CREATE);
            } catch (Exception e) {
            }

            // 注册静态跳转类广播监听器
            registerUpdateUIReceiver(MainHostActivity.this);
            // Adds the count saved by saveDate in the previous session to the live counter. For
            // example, a saved 3 plus 2 already counted gives 5.
            Session.getSharedSession().getNotifyNum().notifyMessage += PreferencesUtils
                    .loadPrefInt(MainHostActivity.this, "message_notify_count", 0);

            ULog.d(TAG, "initData task end");

            // Native YUV setup and model files are copied here, off the UI thread.
            LibYuv.init();
            MaskManager.CopyAndUnzipModelFiles(MainHostActivity.this);
            ULog.d(TAG, "initData task end");
            return null;
        }
    }


    /**
     * 拷贝并解压文件，在后台线程执行，避免阻塞UI线程
     */
    private static class FileAsyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            FileUtils.copyAssetsToSDCard(KShareApplication.getInstance(), "mv", CommonUtil.getMVThemeDir());

            File nomediaFile = new File(CommonUtil.getMVThemeDir(), "/.nomedia");
            if (!nomediaFile.exists()) {
                try {
                    nomediaFile.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            //解压文件
            FileUtils.unzipFile("062284b2d09b767a98720b19890f8fa6");
            FileUtils.unzipFile("ed47baa78df88486ac4953c03c250eab");

            return true;
        }

    }

    /**
     * 检查父页面传递过来的数据
     */
    public static void checkEntryDataAndJump(Activity context, Intent intent, boolean isSelf) {
        if (intent == null) {
            return;
        }

        if (intent.hasExtra(INTENT_HAS_CHECK_ENTRY) && intent
                .getBooleanExtra(INTENT_HAS_CHECK_ENTRY, false)) {
            ULog.d(TAG, "entry data jump 001");
            return;
        }

        if (intent.hasExtra(INTENT_ENTRY_ITEM)) {
            GuangChang.Item item = (GuangChang.Item) intent.getSerializableExtra(INTENT_ENTRY_ITEM);
            ULog.d(TAG, "checkEntry item: " + item);
            if (UIUtils.GuangChangItemEntry(context, item, true, false, isSelf)) {
                intent.putExtra(INTENT_HAS_CHECK_ENTRY, true);
                ULog.d(TAG, "entry data jump 002");
                return;
            }
        }

        if (intent.hasExtra(INTENT_ENTRY_RID)) {
            String rid = intent.getStringExtra(INTENT_ENTRY_RID);
            ULog.d(TAG, "checkEntry rid: " + rid);
            if (!TextUtils.isEmpty(rid)) {
                intent.putExtra(INTENT_HAS_CHECK_ENTRY, true);
                Room room = new Room();
                room.rid = rid;
                LiveRoomShareObject.launch(KShareApplication.getInstance(), room);
                ULog.d(TAG, "entry data jump 003");
                return;
            }
        }

        if (intent.hasExtra(INTENT_ENTRY_BZID)) {
            String bzid = intent.getStringExtra(INTENT_ENTRY_BZID);
            ULog.d(TAG, "checkEntry bzid: " + bzid);
            if (!TextUtils.isEmpty(bzid)) {
                ULog.d(TAG, "entry data jump 004");
                intent.putExtra(INTENT_HAS_CHECK_ENTRY, true);
                // Only bzid is known here, so it fills both song fields that
                // RecordFragmentActivity reads.
                Song song = new Song();
                song.bzid = bzid;
                song.uid = bzid;
                RecordFragmentActivity.launch(context, song, true, false);
            }
        }
    }

    public MenuInflater getMenuInflater() {
        return super.getMenuInflater();
    }

    /**
     * Skipped for anonymous accounts; otherwise the storage permission dialog shows only when the
     * server room property sets disk_permission to 1.
     */
    public void showPermissionDialog() {
        if (Session.getCurrentAccount().isAnonymous()) {
            return;
        }
        if (RoomProperty.roomProperty != null && RoomProperty.roomProperty.disk_permission == 1) {
            CommonUtil.showPermissionDialog(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showPermissionDialog2(ShowPermissionEvent event) {
        CommonUtil.showPermissionDialog(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUIEvent(UIEvent uiEvent) {
        if (nolike_view == null || uiEvent == null || uiEvent.type != 16
                || uiEvent.obj == null || !(uiEvent.obj instanceof JXItemBean)) {
            return;
        }
        JXItemBean bean = (JXItemBean) uiEvent.obj;
        if (bean.type != JXItemBean.JXType.topic) {
            return;
        }
        nolike_view.setTag(uiEvent.obj);
        if (nolike_view.getVisibility() == View.VISIBLE) {
            nolike_view.clearAnimation();
        }
        Animation fade_in = AnimationUtils.loadAnimation(this, R.anim.alpha_in);
        nolike_view.startAnimation(fade_in);
        nolike_view.setVisibility(View.VISIBLE);
        nolike_view.removeCallbacks(hide_nolike);
        nolike_view.postDelayed(hide_nolike, 5 * 1000);
        new NoLikeObject(bean.topic.tid, 1, 1, "") {
            @Override
            public void parseOut(APIKey key, Object outobj) {
            }
        }.doAPI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFaceAuthenticEvent(FaceAuthenticEvent fat) {
        GuangChang.Item item = fat.getItem();
        if (item == null || !"100".equals(item.datatype) || TextUtils.isEmpty(item.subaction)) {
            return;
        }
        UIUtils.GuangChangItemEntryReal(this, URLUtils.parseUrlToItem(item.subaction), true, false);
    }

    /**
     * Runs on the main thread 300 ms after onCreate. It starts InitDataTask and calls getInstance
     * on several singletons so they exist early. The getui id is updated only for logged-in users,
     * and the special uid lists are loaded.
     */
    protected void initDate() {
        ULog.d(TAG, "initData begin");
        new InitDataTask().execute();
        OpenSLConfig.getInstance();
        RecorderConfig.getInstance();
        AuditUtils.getInstance();
        if (!Session.getCurrentAccount().isAnonymous()) {
            ThirdConfig.updateGetuiId(MainHostActivity.this);
        }
        SimpleUserList.initSimpleUids();
        SimpleUserList.initSimpleSystemUids();
        SimpleUserList.initServiceUids();
        ThirdEcho.checkEchoKit();
        ZcUtil.Companion.reqNextStartMainTabPos();
    }

    private void testFFmpeg() {
        FileInStream fileInStream = new FileInStream("/sdcard/kshare/recording.mp4");
        fileInStream.startDecode();

        castInStream pusher = new castInStream(fileInStream);
        new Thread(pusher).start();
    }

    /**
     * Reads decoded video frames every 100 ms and logs each one. It stops only at a frame whose
     * size marks isEnd == 1; null frames are logged and reading continues.
     */
    public static class castInStream implements Runnable {

        private FileInStream inStream = null;

        public castInStream(FileInStream in) {
            inStream = in;
        }


        @Override
        public void run() {

            if (inStream == null) {
                return;
            }

            while (true) {
                VideoFrame frame = inStream.readVideo();

                if (frame == null || frame.mData == null || frame.mSize == null) {
                    ULog.d("FileInStream", "read null frame");
                } else {
                    // 测试是否读到结尾
                    if (frame.mSize.isEnd == 1) {
                        ULog.d("FileInStream", "read end frame");
                        break;
                    } else {
                        ULog.d("FileInStream", "cast frame: " + frame.mSize.width + "x" + frame.mSize.height + "; size: " + frame.mData.length);
                    }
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
     * 双击返回的时间
     */
    private long firstClickBackTime = 0;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        jx2_touch.dispatchTouchEvent(ev, false);
        this.mRootView.cancelIntercept(ev);
        return super.dispatchTouchEvent(ev);
    }


    /**
     * 隐藏首页的本地作品提示
     */
    private void showLocalZuopingTipInMainTabIfNeeded() {
        TempSp sp = ((TempSp) ISp.BaseSp.getSp(this, TempSp.class));
        sp.getLocalZuopingTipInMainTab();
        findViewById(R.id.iv_tip).setVisibility(View.GONE);
    }

    /**
     * 关掉录音泡泡
     */
    private void closeLocaZuopingInMainTabTip() {
        TempSp sp = ((TempSp) ISp.BaseSp.getSp(this, TempSp.class));
        sp.closeLocalZuopingTipInMainTab();
        showLocalZuopingTipInMainTabIfNeeded();
    }

    /**
     * The first child of main_tab_layout is the icon. If a Lottie path is given and the icon is a
     * LottieAnimationView, the animation and an asset delegate for its image folder are set;
     * otherwise the static drawable is used when resId is not 0.
     */
    private View getIndicatorView(String label, int resId, String lottieAnimationRaw, int lottie_res_id) {
        View v = getLayoutInflater().inflate(R.layout.bb_main_tab_menu_item, null);
        ViewGroup bb_main_tab_layout = (ViewGroup) v.findViewById(R.id.main_tab_layout);
        ImageView bb_main_tab_image = (ImageView) bb_main_tab_layout.getChildAt(0);
        TextView textView = (TextView) v.findViewById(R.id.tabText);
        textView.setText(label);
        if (!TextUtils.isEmpty(lottieAnimationRaw) && bb_main_tab_image instanceof LottieAnimationView) {
            LottieAnimationView lottieAnimationView = (LottieAnimationView) bb_main_tab_image;
            lottieAnimationView.setAnimation(lottieAnimationRaw);
            lottieAnimationView.setImageAssetDelegate(new LottieAnimationUtils.DefaultImageAssetDelegate(MainHostActivity.this, lottieAnimationView.getImageAssetsFolder()));
        } else if (resId != 0) {
            bb_main_tab_image.setImageResource(resId);
        }
        return v;
    }

    /**
     * Does nothing for a tag with no indicator view. Every other tab's animation is cancelled and
     * rewound to frame 0, then the chosen tab's animation plays, so at most one tab appears
     * animated.
     */
    private void execTabAnim(String tagId) {
        ULog.out(TAG, "execTabAnim......");
        View tabBottomView = tabBottomViews.get(tagId);
        if (null == tabBottomView) {
            return;
        }
        for (Map.Entry<String, View> tabView : tabBottomViews.entrySet()) {
            if (tabView.getKey().equals(tagId)) {
                continue;
            }
            View view = tabView.getValue();
            if (null != view) {
                ViewGroup parent = (ViewGroup) view.findViewById(R.id.main_tab_layout);
                View child = parent.getChildAt(0);
                if (null != child && child instanceof LottieAnimationView) {
                    LottieAnimationView lottieAnimationView = (LottieAnimationView) child;
                    lottieAnimationView.cancelAnimation();
                    lottieAnimationView.setProgress(0);
                }
            }
        }
        ViewGroup parent = (ViewGroup) tabBottomView.findViewById(R.id.main_tab_layout);
        View child = parent.getChildAt(0);
        if (null != child && child instanceof LottieAnimationView) {
            LottieAnimationView lottieAnimationView = (LottieAnimationView) child;
            lottieAnimationView.playAnimation();
        }
    }

    /**
     * Same icon choice as getIndicatorView, but with no label. The image assets folder is set
     * before the delegate is created, because the delegate is built from getImageAssetsFolder().
     */
    private View getMainIndicatorView(int resId, String lottieAnimationRaw, int lottie_res_id) {
        View v = getLayoutInflater().inflate(R.layout.bb_main_tab_menu_live_item, null);
        ViewGroup bb_main_tab_layout = (ViewGroup) v.findViewById(R.id.main_tab_layout);
        ImageView bb_main_tab_image = (ImageView) bb_main_tab_layout.getChildAt(0);
        if (!TextUtils.isEmpty(lottieAnimationRaw) && bb_main_tab_image instanceof LottieAnimationView) {
            LottieAnimationView lottieAnimationView = (LottieAnimationView) bb_main_tab_image;
            lottieAnimationView.setImageAssetsFolder("lottie/main_bottoms");//这里设置父路径即可

            lottieAnimationView.setImageAssetDelegate(new LottieAnimationUtils.DefaultImageAssetDelegate(MainHostActivity.this, lottieAnimationView.getImageAssetsFolder()));
            lottieAnimationView.setAnimation(lottieAnimationRaw);
        } else if (resId != 0) {
            bb_main_tab_image.setImageResource(resId);
        }
        return v;
    }

    @Override
    public void onPause() {
        // Any exception from the base pause or the analytics call is swallowed so pausing always
        // completes.
        try {
            super.onPause();
            MobclickAgent.onPause(this);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that onResume's checkEntryDataAndJump reads the new extras
        // rather than the first ones.
        setIntent(intent);
        ULog.d(TAG, "onNewIntent Intent: " + getIntent());
    }

    @Override
    public void onResume() {
        super.onResume();
        // One second after resuming, and only for logged-in users on an active activity, the
        // youth-mode alert is shown when the server asks for it. It appears at most once per 24
        // hours.
        mHandler.postDelayed(() -> {
            if (isFinishing()) {
                return;
            }
            if (Session.getCurrentAccount().isAnonymous()) {
                return;
            }
            if (RoomProperty.roomProperty != null &&
                    RoomProperty.roomProperty.younth_mod_alert == 1) {
                long current = System.currentTimeMillis();
                long tip = PreferencesUtils.getChildModeTip();
                // Skips while fewer than 86,400,000 ms have passed since the last alert. For
                // example, a last alert 10 hours ago is skipped, one 25 hours ago shows again, and
                // a stored time later than now also shows again.
                if (current > tip && (current - tip) < (24 * 60 * 60 * 1000L)) {
                    return;
                }
                PreferencesUtils.setChildModeTip();
                new ChildAlertDialog(this).show();
            }
        }, 1000);

        MobclickAgent.onResume(this);

        PreferencesUtils.savePrefBooleanWriteable(this, "is_paimai", false);

        int notifyCount = 0;
        // Feed tab badge: All sums friend_topic, family_topic and notifyClubApply, while Friend
        // uses friend_first_topic instead of friend_topic. For example, 2 + 1 + 0 = 3 shows the
        // dot.
        switch (this.dynimacContentType) {
            case All:
                notifyCount = Session.getSharedSession().getNotifyNum().friend_topic + Session
                        .getSharedSession()
                        .getNotifyNum().family_topic;
                notifyCount += Session.getSharedSession().getNotifyNum().notifyClubApply;
                break;
            case Friend:
                notifyCount = Session.getSharedSession().getNotifyNum().friend_first_topic
                        + Session.getSharedSession().getNotifyNum().family_topic;
                notifyCount += Session.getSharedSession().getNotifyNum().notifyClubApply;
                break;
        }
        updateTabNotify(1, notifyCount); // 更新tab消息
        // If the message service is already bound, its connection is checked on each resume;
        // before binding completes, onServiceConnected does the same.
        if (mMessageCenterBinder != null) {
            mMessageCenterBinder.checkAndConnect();
        }
        ULog.d(TAG, "onResume Intent: " + getIntent());
        checkEntryDataAndJump(MainHostActivity.this, getIntent(), false);
        checkLogin();
        // The screen stays on while this activity is resumed; onStop clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mRootView.setIntercept(false);
    }

    /**
     * Anonymous users get visible masks over tabs 2 and 4 that open third-party login instead of
     * the tab; logged-in users get the masks hidden.
     */
    private void checkLogin() {
        View tab2View = findViewById(R.id.v_tab2_mask);
        View tab4View = findViewById(R.id.v_tab4_mask);
        if (Session.getCurrentAccount().isAnonymous()) {
            tab2View.setVisibility(View.VISIBLE);
            tab4View.setVisibility(View.VISIBLE);
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginByThirdActivity.launch(MainHostActivity.this);
                }
            };
            tab2View.setOnClickListener(onClickListener);
            tab4View.setOnClickListener(onClickListener);

        } else {
            tab2View.setVisibility(View.INVISIBLE);
            tab4View.setVisibility(View.INVISIBLE);
        }
    }

    private MessageCenter.MessageCenterBinder mMessageCenterBinder;

    @Override
    public void onDestroy() {
        // With sref null, for example after onCreate left early through the child-mode branch,
        // only the base teardown runs.
        if (sref == null) {
            super.onDestroy();
            return;
        }
        sref = null;
        StaticObject.isRunning = false;
        PreferencesUtils.savePrefBoolean(this, "aplication_running", StaticObject.isRunning);
        // When the activity is being recreated, the launcher intent is started with CLEAR_TOP
        // before teardown, so a fresh main screen replaces this one.
        if (isRecreate()) {
            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        super.onDestroy();
        // Persists the message counter that InitDataTask adds back on the next start.
        saveDate();
        CommonUtil.deleteStatusFile();
        KShareApplication.getInstance().onDestroy();
        unregisterUpdateUIReceiver(this);
        CommonUtil.deleteStatusFile();
        if (mMessageCenterBinder != null) {
            mMessageCenterBinder.killService();
        }

        try {
            unbindService(mServiceConnection);
        } catch (Exception e) {
        }
        // killProcess is called with cleanup steps still after it; those steps run only if the
        // call returns.
        CommonUtil.killProcess(this);
        mTabHost = null;
        DownloadApk.unregisterBroadcast(this);
        if (mImmersionBar != null) {
            mImmersionBar.destroy();
        }
        //退出登录TX音视频
        TxImManager.getInstance().outLogintxIm();
        EventBus.getDefault().unregister(this);

        cleanHnClient();
    }


    /**
     * Static so other code can persist the message counter without an instance; updateTabNotify
     * calls it for tab 3.
     */
    public static void saveDate() {
        PreferencesUtils.savePrefInt(KShareApplication.getInstance(),
                "message_notify_count", Session.getSharedSession().getNotifyNum().notifyMessage);
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        // Stores the binder and checks its connection at once; onResume repeats the check on later
        // resumes.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mMessageCenterBinder = (MessageCenter.MessageCenterBinder) service;
            if (mMessageCenterBinder != null) {
                mMessageCenterBinder.checkAndConnect();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Compares dot-separated integers part by part, treating missing parts as 0. For example,
     * "5.10" against "5.9" gives 10 > 9, so true, and "5.2" against "5.2.0" is equal, so false. A
     * non-numeric part throws NumberFormatException to the caller.
     */
    public static boolean isNewerVersion(String newer, String current) {
        String[] a = newer.split("\\.");
        String[] b = current.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    private RequestObj.RequestListener getApkInfoListener = new RequestObj.RequestListener() {
        @Override
        public void onRequestFinished(RequestObj obj) {
            final GetApkInfoResponse apkInfo = (GetApkInfoResponse) obj;
            final int newVercode;
            int currentVercode;
            final boolean hasNewer;
            try {
                // Versions are ordered part by part; the number with the dots removed ("5.2.1"
                // becomes 521) is what never() saves. A version string that fails to parse ends
                // the handler without showing any dialog.
                newVercode = Integer.parseInt(apkInfo.version.replace(".", ""));
                currentVercode = Integer.parseInt(KShareApplication.getPackInfo().replace(".", ""));
                hasNewer = isNewerVersion(apkInfo.version, KShareApplication.getPackInfo());
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            // The dialog is built before deciding whether to show it; force is passed so the
            // dialog can present a forced update.
            UpdateDialog dialog = new UpdateDialog(MainHostActivity.this, R.style.update_dialog,
                    apkInfo.description, apkInfo.force);
            dialog.setClickListenerInterface(new UpdateDialog.ClickListenerInterface() {
                @Override
                public void never() {
                    PreferencesUtils.savePrefInt(MainHostActivity.this, "never_show_dialog_vercode", newVercode);
                }

                @Override
                public void ok() {
                    // If DownLoadUtils says a download can start, the APK is fetched from
                    // apkInfo.url with the app name as title and description; otherwise the user
                    // is sent to the system download manager.
                    if (DownLoadUtils.getInstance(MainHostActivity.this.getApplicationContext()).canDownload()) {
                        DownloadApk.downloadApk(MainHostActivity.this.getApplicationContext(), apkInfo.url,
                                MainHostActivity.this.getResources().getString(com.umeng.umzid.R.string.app_name),
                                MainHostActivity.this.getResources().getString(com.umeng.umzid.R.string.app_name));
                    } else {
                        DownLoadUtils.getInstance(MainHostActivity.this.getApplicationContext()).skipToDownloadManager();
                    }
                }

                @Override
                public void cancel() {
                }
            });
            // 强制更新直接弹出,否则用户未选择不再提示该版本时弹出
            if (hasNewer && apkInfo.force) {
                dialog.show();
                return;
            }
            // The default is the current code, so with nothing saved the dialog shows whenever the
            // server version is newer. For example, after never() saved 521, a server "5.2.1"
            // stays hidden, while "5.3.0" gives 530 and shows again.
            if (PreferencesUtils.loadPrefInt(MainHostActivity.this, "never_show_dialog_vercode", currentVercode)
                    != newVercode && hasNewer) {
                dialog.show();
            }
        }

        @Override
        public void onRequestCancel(RequestObj obj) {
        }

        @Override
        public void onRequestFailed(RequestObj obj) {
        }

        @Override
        public void onRequestStarted(RequestObj obj) {
        }

        @Override
        public void onRequesting(RequestObj obj) {
        }
    };


    private UpdateUIReceiver mUpdateUIReceiver;

    /**
     * Any earlier receiver is unregistered first, so repeated calls leave exactly one
     * registration.
     */
    public void registerUpdateUIReceiver(Context context) {
        if (null != mUpdateUIReceiver) {
            unregisterUpdateUIReceiver(context);
        }
        mUpdateUIReceiver = new UpdateUIReceiver();
        IntentFilter updateUIFilter = new IntentFilter();
        updateUIFilter.addAction("update_notify_broadcast");
        updateUIFilter.addAction("update_notifymessage_broadcast");
        updateUIFilter.addAction("update_download_notify_broadcast");
        updateUIFilter.addAction("com.gallavia.action.uploadsong");
        updateUIFilter.addAction("update_downloaded_notify_broadcast");
        updateUIFilter.addAction("tabhost_two_item_broadcast");
        updateUIFilter.addAction("tuichuzhanghao");
        updateUIFilter.addAction("jump_main_page_jingxuan");
        updateUIFilter.addAction("jump_main_page_gebang");
        updateUIFilter.addAction("BROADCAST_REGION_SELECT_RESULT");
        updateUIFilter.addAction("BROADCAST_JUMP_MAIN_PAGE_DYNAMIC");
        updateUIFilter.addAction("BROADCAST_JUMP_MAIN_PAGE_SINGING");
        updateUIFilter.addAction("BROADCAST_JUMP_MAIN_PAGE_MINE");
        updateUIFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        updateUIFilter.addAction("BROADCAST_FOREGROUND");
        // The receiver is not exported: from API 33 by the flag, below it by the app's own
        // signature permission, so broadcasts from other apps are not delivered; the app's own
        // broadcasts still are.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(mUpdateUIReceiver, updateUIFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(mUpdateUIReceiver, updateUIFilter,
                    context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    public void unregisterUpdateUIReceiver(Context context) {
        // Exceptions, such as unregistering a receiver that was not registered, are swallowed; the
        // field is cleared only after a successful unregister.
        try {
            if (null != mUpdateUIReceiver) {
                context.unregisterReceiver(mUpdateUIReceiver);
                mUpdateUIReceiver = null;

            }
        } catch (Exception e) {
        }
    }

    /**
     * Dispatches on the action. The first three branches recompute red dots from the session
     * counters, the upload branch updates song lists and moves to the feed tab, and the remaining
     * branches switch tabs or pages. Nothing runs while StaticObject.isRunning is false.
     */
    private class UpdateUIReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // 未运行时不处理
            if (StaticObject.isRunning == false) {
                return;
            }

            // tipcount is only logged; each branch computes its own sums.
            int tipcount = Session.getSharedSession().getNotifyNum().notifyat
                    + Session.getSharedSession().getNotifyNum().notifyReply
                    + Session.getSharedSession().getNotifyNum().notifyMessage;
            ULog.d(TAG, "intent.getAction()=" + intent.getAction() + "; tipcount: " + tipcount);
            ULog.d(TAG, "notifyat: " + Session.getSharedSession().getNotifyNum().notifyat
                    + "notifyReply: " + Session.getSharedSession().getNotifyNum().notifyReply
                    + "notifyMessage: " + Session.getSharedSession().getNotifyNum().notifyMessage);

            if (!TextUtils.isEmpty(action) && action.equals("update_notify_broadcast")) {
                // 处理相关通知数量
                // 我的
                int myNotify = Session.getSharedSession().getNotifyNum().notifyFans
                        //送礼通知
                        + Session.getSharedSession().getNotifyNum().notifyRecevingGift
                        //有新收益通知
                        + (Session.getSharedSession().getNotifyNum().hasChargeUnread() ? 1 : 0)
                        //tx红点
                        + (TxRedDotManager.getInstance().isShowTxRedDot() ? 1 : 0);
                updateTabNotify(4, myNotify);

                updateFragmentNotify(TAB_MAIN_TAG);
                updateFragmentNotify(TAB_ZONE_TAG);
                updateFragmentNotify(TAB_FIND_TAG);

                // 消息
                int notify = Session.getSharedSession().getNotifyNum().notifyat
                        + Session.getSharedSession().getNotifyNum().notifyReply
                        + Session.getSharedSession().getNotifyNum().notifyMessage
                        + Session.getSharedSession().getNotifyNum().sysytemMessage_Lixian
                        //赠送礼物
                        + Session.getSharedSession().getNotifyNum().count_GiftUnRead
                        //访问记录
                        + Session.getSharedSession().getNotifyNum().count_FanWenUnRead;
                updateTabNotify(3, notify);

                int topic = 0;
                // Same feed formula as onResume, so both paths give the same badge for the same
                // counters.
                switch (MainHostActivity.this.dynimacContentType) {
                    case All:
                        topic = Session.getSharedSession().getNotifyNum().friend_topic
                                + Session.getSharedSession().getNotifyNum().family_topic;
                        topic += Session.getSharedSession().getNotifyNum().notifyClubApply;
                        break;
                    case Friend:
                        topic = Session.getSharedSession().getNotifyNum().friend_first_topic
                                + Session.getSharedSession().getNotifyNum().family_topic;
                        topic += Session.getSharedSession().getNotifyNum().notifyClubApply;
                        break;
                }
                updateTabNotify(1, topic);

            } else if (!TextUtils.isEmpty(action) && action.equals("update_notifymessage_broadcast")) {
                int notify = Session.getSharedSession().getNotifyNum().notifyat
                        + Session.getSharedSession().getNotifyNum().notifyReply
                        + Session.getSharedSession().getNotifyNum().notifyMessage
                        + Session.getSharedSession().getNotifyNum().sysytemMessage_Lixian
                        //赠送礼物
                        + Session.getSharedSession().getNotifyNum().count_GiftUnRead
                        //访问记录
                        + Session.getSharedSession().getNotifyNum().count_FanWenUnRead;
                updateTabNotify(3, notify);

                updateFragmentNotify(TAB_MAIN_TAG);
            } else if (!TextUtils.isEmpty(action) && action.equals("update_download_notify_broadcast")) {
                // The add_tip_count extra decides whether this broadcast counts another song being
                // downloaded.
                if (intent.getBooleanExtra("add_tip_count", false)) {
                    KShareApplication.downingSongCount++;
                }
                updateTabNotify(2, KShareApplication.downingSongCount + KShareApplication.recordedSongCount);

                updateFragmentNotify(TAB_SINGING_TAG);
            } else if ("com.gallavia.action.uploadsong".equals(action)) {
                //录音唱完数增加
                Song song = (Song) intent.getSerializableExtra("song");
                // A save-only upload refreshes the works list and stores the song locally, without
                // badges or tab changes.
                if (intent.getBooleanExtra("isSave", false)) {
                    Channel.updateUploadSongs();//刷新作品页面
                    if (song != null) {
                        song.saveLocal();//保存到本地
                    }
                    return;
                }
                if (song != null) {
                    KShareApplication.recordedSongCount++;
                    updateTabNotify(2, KShareApplication.downingSongCount + KShareApplication.recordedSongCount);
                    updateFragmentNotify(TAB_SINGING_TAG);
                }
                Channel.updateUploadSongs();

                KShareApplication.getInstance().selectWorkFragment = true;

                // Moves to tab 1, the feed. If it is already showing, its pager is reset to the
                // first item; if the fragment lookup chain is incomplete, the branch stops before
                // the relaunch.
                if (mTabHost.getCurrentTab() != 1) {
                    mTabHost.setCurrentTab(1);
                } else {
                    if (getSupportFragmentManager() != null && getSupportFragmentManager().findFragmentById(android.R.id.tabcontent) != null && getSupportFragmentManager().findFragmentById(android.R.id.tabcontent).getFragmentManager() != null) {
                        DynamicMessageFragment fragment = (DynamicMessageFragment) getSupportFragmentManager().findFragmentById(android.R.id.tabcontent).getFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());
                        if (fragment != null) {
                            fragment.setAdapterCurrentItemZero();
                        }
                    } else {
                        return;
                    }
                }

                mTabHost.setCurrentTab(1);

                // Relaunches this activity so the main screen comes to the front on the chosen
                // tab.
                MainHostActivity.launch(context);

            } else if ("update_downloaded_notify_broadcast"
                    .equals(action)) {
                Session.getSharedSession().updateRobjAndProgress();
                Channel.updateDownloadSongs();
                updateFragmentNotify(TAB_SINGING_TAG);
            } else if ("tabhost_two_item_broadcast".equals(action)) {
                mTabHost.setCurrentTab(2);

                MainHostActivity.launch(context);
            } else if ("tuichuzhanghao".equals(action)) {
                // Clears the dots on all five tabs; index 2 is ignored inside updateTabNotify.
                updateTabNotify(0, 0);
                updateTabNotify(1, 0);
                updateTabNotify(2, 0);
                updateTabNotify(3, 0);
                updateTabNotify(4, 0);
            } else if ("jump_main_page_jingxuan".equals(action)) {
                // Switches to the home tab, then moves the home pager to the index of the JingXuan
                // mode, if the fragment can be found.
                if (mTabHost.getCurrentTab() != 0) {
                    mTabHost.setCurrentTab(0);
                }
                //默认跳到精选
                if (getSupportFragmentManager() == null || getSupportFragmentManager().findFragmentById(android.R.id.tabcontent) == null || getSupportFragmentManager().findFragmentById(android.R.id.tabcontent).getFragmentManager() == null) {
                    return;
                }
                Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.tabcontent).getFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());
                if (fragment != null && fragment instanceof HomeFragment) {
                    ((HomeFragment) fragment).setCurrentPage(HomeTabsObj.getInstance().getIndexByMode(HomeTabsObj.Mode.JingXuan));
                }
            } else if ("BROADCAST_REGION_SELECT_RESULT".equals(action)) {
                if (mTabHost.getCurrentTab() != 0) {
                    mTabHost.setCurrentTab(0);
                }
                if (getSupportFragmentManager() == null || getSupportFragmentManager().findFragmentById(android.R.id.tabcontent) == null ||
                        getSupportFragmentManager().findFragmentById(android.R.id.tabcontent).getFragmentManager() == null) {
                    return;
                }
                Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.tabcontent).getFragmentManager()
                        .findFragmentByTag(mTabHost.getCurrentTabTag());
                // Shows the song rank page and, if its fragment exists, selects the area sub-page,
                // or the sub-page matching the tagmodel extra when one is given.
                if (fragment != null && fragment instanceof MainFragment) {
                    ((MainFragment) fragment).setCurrentPage(3);
                }
                if (fragment != null && fragment instanceof HomeFragment) {
                    HomeFragment homeFragment = (HomeFragment) fragment;
                    homeFragment.setCurrentPage(HomeTabsObj.getInstance().getIndexByMode(HomeTabsObj.Mode.SongRank));
                    SongHotFragment songHotFragment = homeFragment.getSongHotFragment();
                    if (songHotFragment != null) {
                        String tagmodel = intent.getStringExtra("tagmodel");
                        int index = TextUtils.isEmpty(tagmodel) ? HomeTabsObj.getInstance().getGeBangTab().getIndexArea() : HomeTabsObj.getInstance().getGeBangTab().getIndexByModel(tagmodel);
                        songHotFragment.setCurrentPage(index);
                    }
                }
            } else if ("BROADCAST_JUMP_MAIN_PAGE_DYNAMIC".equals(action)) {
                mTabHost.setCurrentTab(1);
            } else if ("BROADCAST_JUMP_MAIN_PAGE_SINGING".equals(action)) {
                mTabHost.setCurrentTab(2);
            } else if ("BROADCAST_JUMP_MAIN_PAGE_MINE".equals(action)) {
                int currentTab = mTabHost.getCurrentTab();
                // Moves to the me tab only from tab 1 or 3; from other tabs the broadcast is
                // ignored.
                if (currentTab == 1 || currentTab == 3) {
                    mTabHost.setCurrentTab(4);
                }
            } else if ("BROADCAST_FOREGROUND".equals(action)) {
                //切换前台
                ShortLinkManager.getInstance().getClipData(MainHostActivity.this);

            }
        }
    }

    /**
     * Asks the tab fragment with this tag, if it exists, to refresh its own red dots;
     * BaseFragmentTab is checked before BaseFragment.
     */
    public void updateFragmentNotify(String tag) {
        Fragment fragment = getFragmentByTag(tag);
        if (fragment == null) {
            return;
        }
        if (fragment instanceof BaseFragmentTab) {
            ((BaseFragmentTab) fragment).updateNotify();
        } else if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).updateNotify();
        }
    }

    /**
     * Tab fragments live in the manager of the fragment shown in tabcontent, so lookup goes
     * through that fragment. Returns null before any tab fragment has been shown.
     */
    public Fragment getFragmentByTag(String tag) {
        if (getSupportFragmentManager() == null || getSupportFragmentManager().findFragmentById(android.R.id.tabcontent) == null ||
                getSupportFragmentManager().findFragmentById(android.R.id.tabcontent).getFragmentManager() == null) {
            return null;
        }
        return getSupportFragmentManager().findFragmentById(android.R.id.tabcontent).getFragmentManager()
                .findFragmentByTag(tag);
    }

    /**
     * Called when a tab is reselected; fragments of neither base type are left alone.
     */
    public void refreshData(String tag) {
        Fragment fragment = getFragmentByTag(tag);
        if (fragment == null) {
            return;
        }

        if (fragment instanceof BaseFragmentTab) {
            ((BaseFragmentTab) fragment).refreshData();
        } else if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).refreshData();
        }
    }

    /**
     * Index 2 (sing) never shows a dot here. The dot is only shown or hidden; the count itself is
     * not displayed. Index 3 saves the message counter first, and an index with no tab view
     * changes nothing.
     */
    protected void updateTabNotify(int tabIndex, int notifyCount) {
        if (tabIndex == 2) {
            return;
        }
        if (tabIndex == 3) {
            saveDate();
        }

        View tabView = mTabHost.getTabWidget().getChildAt(tabIndex);
        if (tabView != null) {
            if (notifyCount > 0) {
                tabView.findViewById(R.id.menu_item_notify_count).setVisibility(
                        View.VISIBLE);
            } else {
                tabView.findViewById(R.id.menu_item_notify_count).setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onBackPressed() {
        // Back steps out in order: first return the workspace to screen 0, then close the comment
        // panel, and only then handle exit.
        if (workspace.getCurrentScreen() != 0) {
            workspace.snapToScreen(0);
            return;
        }
        if (comment_container != null && comment_container.getVisibility() == View.VISIBLE) {
            showComment(false);
            return;
        }
        // A second press within 3000 ms of the hint exits. For example, presses at t = 0 and t =
        // 2500 ms exit, while t = 0 and t = 3500 ms only show the hint again.
        if (System.currentTimeMillis() - firstClickBackTime <= 3000) {
            doFinish();
        } else {
            Toaster.showLong(this, R.string.exit_tip_text);
            firstClickBackTime = System.currentTimeMillis();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys also post a VolumeEvent; returning super keeps the system's normal volume
        // change.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            VolumeEvent volumeEvent = new VolumeEvent();
            EventBus.getDefault().post(volumeEvent);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Saves the playlist mode and stops the shared player before finishing, so playback does not
     * outlive the main screen.
     */
    public void doFinish() {
        PreferencesUtils.savePrefInt(this, "playlist_mode",
                KShareApplication.getInstance().playlist_mode);

        KShareApplication.getInstance().getPlayerEngineInterface().stop();

        finish();
    }

    @Override
    public void finish() {
        super.finish();
        ULog.out(TAG, " finish.................. ");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragmentById = getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
        if (fragmentById == null) {
            return;
        }
        MyZoneFragmentNew2 fragment = (MyZoneFragmentNew2) fragmentById.getFragmentManager().findFragmentByTag(TAB_ZONE_TAG);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        SnsService.onActivityResult(requestCode, resultCode, data, this);

        JX2PlayerFragment playerFragment = getPlayerFragment();
        if (playerFragment != null && TAB_MAIN_TAG.equals(getCurrTab())) {
            playerFragment.doActivityResult(requestCode, resultCode, data);
        }

        // For request code 14, a device GUID file is written once storage write permission is
        // granted.
        if (requestCode == 14
        ) {
            ULog.d(TAG, "权限返回........");
            if (RequestPermissionUtils
                    .hasPermission(KShareApplication.getInstance(),
                            "android.permission.WRITE_EXTERNAL_STORAGE")) {
                SystemDevice.getInstance().generateGuidToFile();
            }
        }
    }

    public void setVisiableTab(boolean visiable) {
        setVisiableTab(visiable, false);
    }

    /**
     * Shows or hides tabwidgetwrap and the bottom line together; visibility is set only when it
     * changes. With anim, a fade plays in either direction.
     */
    public void setVisiableTab(boolean visiable, boolean anim) {
        View v = findViewById(R.id.tabwidgetwrap);
        if (v == null) {
            return;
        }

        if (bottom_line != null) {
            bottom_line.setVisibility(visiable ? View.VISIBLE : View.GONE);
        }

        Animation a = anim ? AnimationUtils
                .loadAnimation(this, visiable ? R.anim.alpha_in2 : R.anim.alpha_out2)
                : null;
        if (visiable) {
            if (v.getVisibility() != View.VISIBLE)
                v.setVisibility(View.VISIBLE);
        } else {
            if (v.getVisibility() != View.GONE)
                v.setVisibility(View.GONE);
        }
        if (a != null)
            v.startAnimation(a);
    }

    @Override
    public void setFragmentDestroyed(boolean destroyed) {

    }

    public void setVisiablePlayer(boolean b) {
        // Does nothing when the layout has no floating player.
        if (float_ijkplayer == null) {
            return;
        }
        float_ijkplayer.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkZhuYe(LiveRoomManager.JX2ZhiboModeEvt evt) {
        setVisiableTab(!LiveRoomManager.get().is_zhibo_mode, true);
    }

    public void onCameraAction(int actionKindBtn) {
    }

    public void onCameraStop() {
    }

    public void onCameraSurfaceChanged(SurfaceView sv) {
    }

    @Override
    public boolean isOnMic(User user) {
        return user == null
                ? false
                : isOnMic(user.mUid);
    }

    @Override
    public Room getRoom() {
        return LiveRoomManager.get().getRoom();
    }

    @Override
    public int getSilent(User user) {
        return 0;
    }

    @Override
    public boolean isSinging(User user) {
        return false;
    }

    @Override
    public boolean isPaused() {
        if (home_frag == null) return false;
        if (home_frag == null) return false;
        JingXuan2Fragment jx2Frag = home_frag.getJX2Fragment();
        if (jx2Frag == null) {
            return false;
        }
        IJX2BaseFragment currentFragment = jx2Frag.getCurrentFragment();
        if (currentFragment == null || !(currentFragment instanceof JX2RoomFragment)) {
            return false;
        }
        JX2RoomFragment fragment = ((JX2RoomFragment) currentFragment);
        return fragment == null ? false : fragment.isPaused();
    }

    @Override
    public void resumeAudio() {
        if (home_frag == null) return;
        if (home_frag == null) return;
        JingXuan2Fragment jx2Frag = home_frag.getJX2Fragment();
        if (jx2Frag == null) {
            return;
        }
        IJX2BaseFragment currentFragment = jx2Frag.getCurrentFragment();
        if (currentFragment == null || !(currentFragment instanceof JX2RoomFragment)) {
            return;
        }
        JX2RoomFragment fragment = ((JX2RoomFragment) currentFragment);
        if (fragment == null) return;
        fragment.resumeAudio();
    }

    @Override
    public void pauseAudio() {
        if (home_frag == null) return;
        if (home_frag == null) return;
        JingXuan2Fragment jx2Frag = home_frag.getJX2Fragment();
        if (jx2Frag == null) {
            return;
        }
        IJX2BaseFragment currentFragment = jx2Frag.getCurrentFragment();
        if (currentFragment == null || !(currentFragment instanceof JX2RoomFragment)) {
            return;
        }
        JX2RoomFragment fragment = ((JX2RoomFragment) currentFragment);
        if (fragment == null) return;
        fragment.pauseAudio();
    }

    public void noResponse(View v) {
    }

    @Override
    public View findView(int id) {
        if (home_frag == null) return null;
        if (home_frag == null) return null;
        JingXuan2Fragment jx2Frag = home_frag.getJX2Fragment();
        if (jx2Frag == null) {
            return null;
        }
        IJX2BaseFragment currentFragment = jx2Frag.getCurrentFragment();
        if (currentFragment == null || !(currentFragment instanceof JX2RoomFragment)) {
            return null;
        }
        JX2RoomFragment fragment = ((JX2RoomFragment) currentFragment);
        if (fragment == null) return null;
        return fragment.findViewById(id);
    }

    @Override
    public void setCanSlide(boolean b) {
        // Controls whether the JX list can be swiped between items; ignored before the list
        // exists.
        JingXuan2Fragment jx2Frag = getJX2Fragment();
        if (jx2Frag == null || jx2Frag.recycler_view == null) {
            return;
        }
        jx2Frag.recycler_view.setCanSlide(b);
    }

    public void setListView(View v) {
        JingXuan2Fragment jx2Frag = getJX2Fragment();
        if (jx2Frag == null) {
            return;
        }
        jx2Frag.setListView(v);
    }

    public PlayerRecyclerView getJxRecyclerView() {
        JingXuan2Fragment jx2Frag = getJX2Fragment();
        if (jx2Frag == null || jx2Frag.recycler_view == null) {
            return null;
        }
        return jx2Frag.recycler_view;
    }

    public JX2HomeViewPager getJx2HomeViewPager() {
        // Goes through the tab fragment manager rather than home_frag, so it works whenever the
        // main tab fragment exists.
        HomeFragment homeFragment = (HomeFragment) getFragmentByTag(MainHostActivity.TAB_MAIN_TAG);
        if (homeFragment == null) {
            return null;
        }
        return homeFragment.getPager();
    }

    @Override
    public void backToCurrentActivity() {
        // Sends the finish broadcast only while isRunningInBg is set.
        if (isRunningInBg) {
            sendBroadcast(new Intent("finish_activity_broadcast"));
        }
    }

    @Override
    public void changeRoom(String rid) {
        JX2RoomFragment currentRoomFragment = getRoomFragment();
        if (currentRoomFragment != null) {
            currentRoomFragment.changeRoom(rid);
        }
    }

    @Override
    public RoomGameHelper getGameHelper() {
        if (home_frag == null) return null;
        if (home_frag == null) return null;
        JingXuan2Fragment jx2Frag = home_frag.getJX2Fragment();
        if (jx2Frag == null) {
            return null;
        }
        IJX2BaseFragment currentFragment = jx2Frag.getCurrentFragment();
        if (currentFragment == null || !(currentFragment instanceof JX2RoomFragment)) {
            return null;
        }
        JX2RoomFragment fragment = ((JX2RoomFragment) currentFragment);
        if (fragment == null) return null;
        return fragment.getGameHelper();
    }

    @Override
    public RoomGameHelper getRoomGameHelper() {
        return null;
    }

    @Override
    public void setClubUserApply(int applyUid) {
        if (home_frag == null) return;
        if (home_frag == null) return;
        JingXuan2Fragment jx2Frag = home_frag.getJX2Fragment();
        if (jx2Frag == null) {
            return;
        }
        IJX2BaseFragment currentFragment = jx2Frag.getCurrentFragment();
        if (currentFragment == null || !(currentFragment instanceof JX2RoomFragment)) {
            return;
        }
        JX2RoomFragment fragment = ((JX2RoomFragment) currentFragment);
        if (fragment == null) return;
        fragment.setClubUserApply(applyUid);
    }

    @Override
    public void removeSendGiftTipMsg() {
        if (home_frag == null) return;
        if (home_frag == null) return;
        JingXuan2Fragment jx2Frag = home_frag.getJX2Fragment();
        if (jx2Frag == null) {
            return;
        }
        IJX2BaseFragment currentFragment = jx2Frag.getCurrentFragment();
        if (currentFragment == null || !(currentFragment instanceof JX2RoomFragment)) {
            return;
        }
        JX2RoomFragment fragment = ((JX2RoomFragment) currentFragment);
        if (fragment == null) return;
        fragment.removeSendGiftTipMsg();
    }

    @Override
    public void callDownMic() {
        if (home_frag == null) return;
        if (home_frag == null) return;
        JingXuan2Fragment jx2Frag = home_frag.getJX2Fragment();
        if (jx2Frag == null) {
            return;
        }
        IJX2BaseFragment currentFragment = jx2Frag.getCurrentFragment();
        if (currentFragment == null || !(currentFragment instanceof JX2RoomFragment)) {
            return;
        }
        JX2RoomFragment fragment = ((JX2RoomFragment) currentFragment);
        if (fragment == null) return;
        fragment.callDownMic();
    }

    @Override
    public boolean isRecordController() {
        if (home_frag == null) return false;
        if (home_frag == null) return false;
        JingXuan2Fragment jx2Frag = home_frag.getJX2Fragment();
        if (jx2Frag == null) {
            return false;
        }
        IJX2BaseFragment currentFragment = jx2Frag.getCurrentFragment();
        if (currentFragment == null || !(currentFragment instanceof JX2RoomFragment)) {
            return false;
        }
        JX2RoomFragment fragment = ((JX2RoomFragment) currentFragment);
        if (fragment == null) return false;
        return fragment.isRecordController();
    }

    @Override
    public void updateClubApplyNotify(int applyCount) {
        if (home_frag == null) return;
        if (home_frag == null) return;
        JingXuan2Fragment jx2Frag = home_frag.getJX2Fragment();
        if (jx2Frag == null) {
            return;
        }
        IJX2BaseFragment currentFragment = jx2Frag.getCurrentFragment();
        if (currentFragment == null || !(currentFragment instanceof JX2RoomFragment)) {
            return;
        }
        JX2RoomFragment fragment = ((JX2RoomFragment) currentFragment);
        if (fragment == null) return;
        fragment.updateClubApplyNotify(applyCount);
    }

    @Override
    public SendGiftBottomDialog getGiftDialog() {
        if (home_frag == null) return null;
        if (home_frag == null) return null;
        JingXuan2Fragment jx2Frag = home_frag.getJX2Fragment();
        if (jx2Frag == null) {
            return null;
        }
        IJX2BaseFragment currentFragment = jx2Frag.getCurrentFragment();
        if (currentFragment == null || !(currentFragment instanceof JX2RoomFragment)) {
            return null;
        }
        JX2RoomFragment fragment = ((JX2RoomFragment) currentFragment);
        if (fragment == null) return null;
        return fragment.getGiftDialog();
    }

    @Override
    public SocketRouter getSocketRouter() {
        return LiveRoomManager.get().getSocketRouter();
    }

    @Override
    public void getRelation() {
        if (home_frag == null) return;
        if (home_frag == null) return;
        JingXuan2Fragment jx2Frag = home_frag.getJX2Fragment();
        if (jx2Frag == null) {
            return;
        }
        IJX2BaseFragment currentFragment = jx2Frag.getCurrentFragment();
        if (currentFragment == null || !(currentFragment instanceof JX2RoomFragment)) {
            return;
        }
        JX2RoomFragment fragment = ((JX2RoomFragment) currentFragment);
        if (fragment == null) return;
        fragment.getRelation();
    }

    @Override
    public void dissConnectInviteRoom() {
        if (home_frag == null) return;
        if (home_frag == null) return;
        JingXuan2Fragment jx2Frag = home_frag.getJX2Fragment();
        if (jx2Frag == null) {
            return;
        }
        IJX2BaseFragment currentFragment = jx2Frag.getCurrentFragment();
        if (currentFragment == null || !(currentFragment instanceof JX2RoomFragment)) {
            return;
        }
        JX2RoomFragment fragment = ((JX2RoomFragment) currentFragment);
        if (fragment == null) return;
        fragment.dissConnectInviteRoom();
    }

    @Override
    public NormalLiveRoomFragment getSimpleLiveRoomFragment() {
        if (home_frag == null) return null;
        if (home_frag == null) return null;
        JingXuan2Fragment jx2Frag = home_frag.getJX2Fragment();
        if (jx2Frag == null) {
            return null;
        }
        IJX2BaseFragment currentFragment = jx2Frag.getCurrentFragment();
        if (currentFragment == null || !(currentFragment instanceof JX2RoomFragment)) {
            return null;
        }
        JX2RoomFragment fragment = ((JX2RoomFragment) currentFragment);
        return fragment == null ? null : fragment.getSimpleLiveRoomFragment();
    }

    @Override
    public FullShowLiveRoomFragment getFullShowLiveRoomFragment() {
        if (home_frag == null) return null;
        if (home_frag == null) return null;
        JingXuan2Fragment jx2Frag = home_frag.getJX2Fragment();
        if (jx2Frag == null) {
            return null;
        }
        IJX2BaseFragment currentFragment = jx2Frag.getCurrentFragment();
        if (currentFragment == null || !(currentFragment instanceof JX2RoomFragment)) {
            return null;
        }
        JX2RoomFragment fragment = ((JX2RoomFragment) currentFragment);
        return fragment == null ? null : fragment.getFullShowLiveRoomFragment();
    }

    @Override
    public LiveRoomAgoraFragment getLiveRoomAgoraFragment() {
        if (home_frag == null) return null;
        if (home_frag == null) return null;
        JingXuan2Fragment jx2Frag = home_frag.getJX2Fragment();
        if (jx2Frag == null) {
            return null;
        }
        IJX2BaseFragment currentFragment = jx2Frag.getCurrentFragment();
        if (currentFragment == null || !(currentFragment instanceof JX2RoomFragment)) {
            return null;
        }
        JX2RoomFragment fragment = ((JX2RoomFragment) currentFragment);
        if (fragment == null) return null;
        return fragment.getLiveRoomAgoraFragment();
    }

    @Override
    public GuangChang.Item getNeedOpenGame() {
        return null;
    }

    @Override
    public void sendSocketMessage(LiveMessage liveMessage) {
        LiveMessageController liveMessageController = LiveRoomManager.get().getLiveMessageController();
        if (liveMessageController != null) {
            liveMessageController.sendMessage(liveMessage, false);
        }
    }

    @Override
    public boolean canSendTiGift() {
        if (home_frag == null) return false;
        if (home_frag == null) return false;
        JingXuan2Fragment jx2Frag = home_frag.getJX2Fragment();
        if (jx2Frag == null) {
            return false;
        }
        IJX2BaseFragment currentFragment = jx2Frag.getCurrentFragment();
        if (currentFragment == null || !(currentFragment instanceof JX2RoomFragment)) {
            return false;
        }
        JX2RoomFragment fragment = ((JX2RoomFragment) currentFragment);
        return fragment == null ? false : fragment.canSendTiGift();
    }

    @Override
    public boolean canSendBaoGift() {
        if (home_frag == null) return false;
        if (home_frag == null) return false;
        JingXuan2Fragment jx2Frag = home_frag.getJX2Fragment();
        if (jx2Frag == null) {
            return false;
        }
        IJX2BaseFragment currentFragment = jx2Frag.getCurrentFragment();
        if (currentFragment == null || !(currentFragment instanceof JX2RoomFragment)) {
            return false;
        }
        JX2RoomFragment fragment = ((JX2RoomFragment) currentFragment);
        return fragment == null ? false : fragment.canSendBaoGift();
    }

    @Override
    public void showJumpRoomDialog(String rid, String bzid) {
        if (home_frag == null) return;
        if (home_frag == null) return;
        JingXuan2Fragment jx2Frag = home_frag.getJX2Fragment();
        if (jx2Frag == null) {
            return;
        }
        IJX2BaseFragment currentFragment = jx2Frag.getCurrentFragment();
        if (currentFragment == null || !(currentFragment instanceof JX2RoomFragment)) {
            return;
        }
        JX2RoomFragment fragment = ((JX2RoomFragment) currentFragment);
        if (fragment == null) return;
        fragment.showJumpRoomDialog(rid, bzid);
    }

    @Override
    public void disconnectGameServer() {
        LiveRoomManager.get().disconnectGameServer();
    }

    @Override
    public void connectGameServer(GameMessageController.GameConnected connectedListener) {
        LiveRoomManager.get().connectGameServer(this, connectedListener);
    }

    @Override
    public int getClubUserApply() {
        if (home_frag == null) return 0;
        if (home_frag == null) return 0;
        JingXuan2Fragment jx2Frag = home_frag.getJX2Fragment();
        if (jx2Frag == null) {
            return 0;
        }
        IJX2BaseFragment currentFragment = jx2Frag.getCurrentFragment();
        if (currentFragment == null || !(currentFragment instanceof JX2RoomFragment)) {
            return 0;
        }
        JX2RoomFragment fragment = ((JX2RoomFragment) currentFragment);
        return fragment == null ? 0 : fragment.getClubUserApply();
    }

    @Override
    public int getClubApplyNum() {
        return 0;
    }

    @Override
    public int getGiftRecordNum() {
        return 0;
    }

    @Override
    public int getGiftNum() {
        if (home_frag == null) return 0;
        if (home_frag == null) return 0;
        JingXuan2Fragment jx2Frag = home_frag.getJX2Fragment();
        if (jx2Frag == null) {
            return 0;
        }
        IJX2BaseFragment currentFragment = jx2Frag.getCurrentFragment();
        if (currentFragment == null || !(currentFragment instanceof JX2RoomFragment)) {
            return 0;
        }
        JX2RoomFragment fragment = ((JX2RoomFragment) currentFragment);
        return fragment == null ? 0 : fragment.getGiftNum();
    }

    @Override
    public LiveObject findLiveObj(LiveObjectController.LiveObjectIndex liveObjectIndex) {
        if (home_frag == null) return null;
        if (home_frag == null) return null;
        JingXuan2Fragment jx2Frag = home_frag.getJX2Fragment();
        if (jx2Frag == null) {
            return null;
        }
        IJX2BaseFragment currentFragment = jx2Frag.getCurrentFragment();
        if (currentFragment == null || !(currentFragment instanceof JX2RoomFragment)) {
            return null;
        }
        JX2RoomFragment fragment = ((JX2RoomFragment) currentFragment);
        return fragment == null ? null : fragment.findLiveObj(liveObjectIndex);
    }

    @Override
    public void sendMultiReqMessage() {
        if (home_frag == null) return;
        if (home_frag == null) return;
        JingXuan2Fragment jx2Frag = home_frag.getJX2Fragment();
        if (jx2Frag == null) {
            return;
        }
        IJX2BaseFragment currentFragment = jx2Frag.getCurrentFragment();
        if (currentFragment == null || !(currentFragment instanceof JX2RoomFragment)) {
            return;
        }
        JX2RoomFragment fragment = ((JX2RoomFragment) currentFragment);
        if (fragment == null) return;
        fragment.sendMultiReqMessage();
    }

    @Override
    public void kickOut(User user, long reasonIndex) {
        if (home_frag == null) return;
        if (home_frag == null) return;
        JingXuan2Fragment jx2Frag = home_frag.getJX2Fragment();
        if (jx2Frag == null) {
            return;
        }
        IJX2BaseFragment currentFragment = jx2Frag.getCurrentFragment();
        if (currentFragment == null || !(currentFragment instanceof JX2RoomFragment)) {
            return;
        }
        JX2RoomFragment fragment = ((JX2RoomFragment) currentFragment);
        if (fragment == null) return;
        fragment.kickOut(user, reasonIndex);
    }

    @Override
    public boolean isInMic(String r) {
        if (home_frag == null) return false;
        if (home_frag == null) return false;
        JingXuan2Fragment jx2Frag = home_frag.getJX2Fragment();
        if (jx2Frag == null) {
            return false;
        }
        IJX2BaseFragment currentFragment = jx2Frag.getCurrentFragment();
        if (currentFragment == null || !(currentFragment instanceof JX2RoomFragment)) {
            return false;
        }
        JX2RoomFragment fragment = ((JX2RoomFragment) currentFragment);
        return fragment == null ? false : fragment.isInMic(r);
    }

    @Override
    public boolean isOnMic(String r) {
        if (home_frag == null) return false;
        if (home_frag == null) return false;
        JingXuan2Fragment jx2Frag = home_frag.getJX2Fragment();
        if (jx2Frag == null) {
            return false;
        }
        IJX2BaseFragment currentFragment = jx2Frag.getCurrentFragment();
        if (currentFragment == null || !(currentFragment instanceof JX2RoomFragment)) {
            return false;
        }
        JX2RoomFragment fragment = ((JX2RoomFragment) currentFragment);
        return fragment == null ? false : fragment.isOnMic(r);
    }

    @Override
    public LiveObjectController.LiveObjectIndex findMicUser(String mUid) {
        if (home_frag == null) return null;
        if (home_frag == null) return null;
        JingXuan2Fragment jx2Frag = home_frag.getJX2Fragment();
        if (jx2Frag == null) {
            return null;
        }
        IJX2BaseFragment currentFragment = jx2Frag.getCurrentFragment();
        if (currentFragment == null || !(currentFragment instanceof JX2RoomFragment)) {
            return null;
        }
        JX2RoomFragment fragment = ((JX2RoomFragment) currentFragment);
        return fragment == null ? null : fragment.findMicUser(mUid);
    }

    @Override
    public void showNetError(String text) {
        if (home_frag == null) return;
        if (home_frag == null) return;
        JingXuan2Fragment jx2Frag = home_frag.getJX2Fragment();
        if (jx2Frag == null) {
            return;
        }
        IJX2BaseFragment currentFragment = jx2Frag.getCurrentFragment();
        if (currentFragment == null || !(currentFragment instanceof JX2RoomFragment)) {
            return;
        }
        JX2RoomFragment fragment = ((JX2RoomFragment) currentFragment);
        if (fragment == null) return;
        fragment.showNetError(text);
    }

    @Override
    public void onMessageToHandle(EventMessage msg) {

    }

    @Override
    public void showRoomMuted(String t) {
        if (home_frag == null) return;
        if (home_frag == null) return;
        JingXuan2Fragment jx2Frag = home_frag.getJX2Fragment();
        if (jx2Frag == null) {
            return;
        }
        IJX2BaseFragment currentFragment = jx2Frag.getCurrentFragment();
        if (currentFragment == null || !(currentFragment instanceof JX2RoomFragment)) {
            return;
        }
        JX2RoomFragment fragment = ((JX2RoomFragment) currentFragment);
        if (fragment == null) return;
        fragment.showRoomMuted(t);
    }

    @Override
    public void sendMessage(User me, boolean resume) {
        if (home_frag == null) return;
        if (home_frag == null) return;
        JingXuan2Fragment jx2Frag = home_frag.getJX2Fragment();
        if (jx2Frag == null) {
            return;
        }
        IJX2BaseFragment currentFragment = jx2Frag.getCurrentFragment();
        if (currentFragment == null || !(currentFragment instanceof JX2RoomFragment)) {
            return;
        }
        JX2RoomFragment fragment = ((JX2RoomFragment) currentFragment);
        if (fragment == null) return;
        fragment.sendMessage(me, resume);
    }

    /**
     * Same walk as the forwarders, returning the room fragment itself for callers such as
     * changeRoom.
     */
    public JX2RoomFragment getRoomFragment() {
        if (home_frag == null) return null;
        if (home_frag == null) return null;
        JingXuan2Fragment jx2Frag = home_frag.getJX2Fragment();
        if (jx2Frag == null) {
            return null;
        }
        IJX2BaseFragment currentFragment = jx2Frag.getCurrentFragment();
        if (currentFragment == null || !(currentFragment instanceof JX2RoomFragment)) {
            return null;
        }
        return (JX2RoomFragment) currentFragment;
    }

    @Override
    public boolean isChangeUI() {
        Room room = LiveRoomManager.get().getRoom();
        if (room != null) {
            return room.getRoomClass() != Room.RoomClass.Show && room.getRoomClass() != Room.RoomClass.FullShow;
        }
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLauncheEvent(LauncheEvent event) {
        Intent intent = new Intent(this, this.getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    public JingXuan2Fragment getJX2Fragment() {
        HomeFragment frag = this.home_frag;
        return frag == null ? null : frag.getJX2Fragment();
    }

    public PlayerViewHolder getJX2PVH() {
        // The holder currently bound in the JX adapter, or null before the fragment or its adapter
        // exists.
        JingXuan2Fragment jx2Frag = getJX2Fragment();
        return (jx2Frag == null || jx2Frag.adapter == null) ? null : jx2Frag.adapter.mCurrentHolder;
    }

    public void switchRoomListMode(boolean listMode) {
        JingXuan2Fragment jx2Frag = getJX2Fragment();
        if (jx2Frag == null) return;
        jx2Frag.switchRoomListMode(listMode);
    }

    public void updateBtmButton(String s) {
        // Skipped once finishing, so late calls do not touch views being torn down.
        if (isFinishing()) {
            return;
        }
        PlayerViewHolder pvh = getJX2PVH();
        if (pvh != null) {
            pvh.updateBtmButton(s);
        }
    }

    public JX2PlayerFragment getPlayerFragment() {
        // Returns the current holder's fragment only when it is a JX2PlayerFragment, so a room
        // item gives null.
        JingXuan2Fragment jx2Frag = getJX2Fragment();
        if (jx2Frag == null || jx2Frag.getCurrentPVH() == null) {
            return null;
        }
        PlayerViewHolder pvh = jx2Frag.getCurrentPVH();
        if (pvh.the_fragment != null && pvh.the_fragment instanceof JX2PlayerFragment) {
            return (JX2PlayerFragment) pvh.the_fragment;
        } else {
            return null;
        }
    }

    public void refreshComment() {
        if (rcv == null) return;
        rcv.refresh();
    }

    public boolean isShowingComment() {
        return comment_container != null && comment_container.getVisibility() == View.VISIBLE;
    }

    /**
     * Anonymous users asking to open the panel get the login dialog instead. The target height is
     * Constants.comment_height when opening and 0 when closing, and equal heights return early so
     * a running state is not restarted.
     */
    public void showComment(boolean show) {
        if (comment_container == null) {
            return;
        }
        if (show && Session.getCurrentAccount().isAnonymous()) {
            KShareUtil.tipLoginDialog(this);
            return;
        }
        final ViewGroup.LayoutParams rcv_out_lp = rcv_outter.getLayoutParams();
        final int from = rcv_out_lp.height;
        final int to = show ? Constants.comment_height : 0;
        if (from == to) {
            ULog.d("lz99_", "skip show comment");
            return;
        }
        // The overlay must be visible before growing; when closing it is hidden only after the
        // animation ends.
        if (show) {
            comment_container.setVisibility(View.VISIBLE);
        }
        rcv_outter.setEnabled(false);
        // Animates the height over 200 ms, for example from 0 up to Constants.comment_height when
        // opening.
        ValueAnimator va = ValueAnimator.ofInt(from, to);
        va.setDuration(200);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int height = (Integer) animation.getAnimatedValue();
                rcv_out_lp.height = height;
                // rcv_outter is visible only while its height is non-zero, so at height 0 it takes
                // no layout space.
                if (height != 0 && rcv_outter.getVisibility() != View.VISIBLE) {
                    rcv_outter.setVisibility(View.VISIBLE);
                } else if (height == 0 && rcv_outter.getVisibility() == View.VISIBLE) {
                    rcv_outter.setVisibility(View.GONE);
                }
                rcv_outter.requestLayout();
            }
        });
        va.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!show) {
                    comment_container.setVisibility(View.GONE);
                }
                // The workspace is locked while the panel is open; on close it is unlocked,
                // subject to enableWorkspace's zone check.
                enableWorkspace(show ? false : true);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }
        });
        va.start();
    }

    @Override
    public ImmersionBar getImmersionBar() {
        return mImmersionBar;
    }

    private void initAudioClient() {
        Log.d("HonorAudio", "initAudioClient");
        if (HnAudioClient.isDeviceSupported(this)) {
            mHnAudioClient = new HnAudioClient(this, new HonorAudioServiceCallback());
            mHnAudioClient.initialize();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeTabEvent(ChangeTabEvent event) {
        // Switches only to a page index of at most 4 that differs from the current tab.
        if (event.getTabPage() <= 4 && event.getTabPage() != mTabHost.getCurrentTab()) {
            mTabHost.setCurrentTab(event.getTabPage());
        }
    }

    /**
     * Result 0 lists the supported services and creates the ear-return client. Result 1000 turns
     * ear return on, but only if that client exists and reports support.
     */
    private class HonorAudioServiceCallback implements IAudioServiceCallback {

        @Override
        public void onResult(int result) {
            Log.d("HonorAudio", "resultCode = " + result);
            switch (result) {
                case 0:
                    //资源可用状态
                    Iterable<Integer> services = mHnAudioClient.getSupportedServices();
                    for (Integer s : services) {
                        Log.d("HonorAudio", "s: " + s);
                        if (s == 1) {
                            Log.d("HonorAudio", "has earReturn");
                        }
                    }
                    initHnEarReturnClient();
                    break;
                case 1000:
                    //耳返功能成功
                    Log.d("HonorAudio", "耳返功能成功");
                    if (mHnEarReturnClient != null) {
                        Log.d("HonorAudio", "02 isEarSupport: " + mHnEarReturnClient.isServiceSupported());
                        if (mHnEarReturnClient.isServiceSupported()) {
                            enableEarReturn(true);
                        }
                    }

                    break;

            }
        }
    }

    /**
     * Creates the ear-return service from the audio client; nothing happens before the client
     * exists.
     */
    private void initHnEarReturnClient() {
        ULog.i("HonorAudio", "initHnEarReturnClient");
        if (mHnAudioClient != null) {
            mHnEarReturnClient = (HnEarReturnClient) mHnAudioClient.createService(HnAudioClient.ServiceType.HNAUDIO_SERVICE_EARRETURN);
            mHnEarReturnClient.isServiceSupported();
            Log.d("HonorAudio", "01 isEarSupport: " + mHnEarReturnClient.isServiceSupported());
        }
    }

    /**
     * Result 1805 shows its own toast and returns. Every other code, including 0, ends with a
     * toast showing the code.
     */
    private void enableEarReturn(boolean enabled) {
        if (mHnEarReturnClient != null) {
            int result = mHnEarReturnClient.enableEarReturn(enabled);
            Log.d("HonorAudio", "enableEarReturn: " + result);
            switch (result) {
                case 1805:
                    Log.d("HonorAudio", "当前用户连接的耳机设备不支持耳返功能");
                    Toaster.showLongToast(String.format("HonorAudio ear ret " + "当前用户连接的耳机设备不支持耳返功能"));
                    return;
                case 0:
                    Log.d("HonorAudio", "耳返能力开启或者关闭成功");
                    break;
            }
            Toaster.showLongToast(String.format("HonorAudio ear ret: " + result));
        }
    }

    private void cleanHnClient() {
        // Each client is destroyed only if it was created.
        if (mHnEarReturnClient != null) {
            mHnEarReturnClient.destroy();
        }
        if (mHnAudioClient != null) {
            mHnAudioClient.destroy();
        }
    }

    /**
     * True only when the main tab is current and the home fragment's current page is a JX page.
     */
    public boolean isJX2() {
        return TAB_MAIN_TAG.equals(getCurrTab()) && home_frag != null
                && HomeTabsObj.getInstance().isJxPage(home_frag.getCurPos());
    }

    @Override
    protected void onStop() {
        // Exceptions from the base onStop are swallowed so the rest of the method still runs.
        try {
            super.onStop();
        } catch (Exception e) {
        }
        // A workspace left mid-scroll is snapped to the screen it belongs to. On screen 0 any
        // non-zero scroll snaps back; on screen 1 a scroll other than the right child's width
        // snaps to 1.
        if (this.workspace != null) {
            int xpos = this.workspace.getScrollX();
            if (this.workspace.getCurrentScreen() == 0 && xpos != 0) {
                this.workspace.snapToScreen(0);
            } else if (this.workspace.getCurrentScreen() == 1) {
                int room_x = this.workspace.getChildAt(1).getWidth();
                if (xpos != room_x) {
                    workspace.snapToScreen(1);
                }
            }
        }
        // Undoes the keep-screen-on flag set in onResume.
        getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * For the JX page, pausing sends the ijk pause broadcast and hides the floating player, which
     * is shown only when a weibo is playing. The status bar is dark only on the zone screen in a
     * light theme. Pausing also turns every tab to dark icons on a fixed background; otherwise the
     * theme's icon set applies. For other pages, the player is shown and the bar and icons follow
     * the theme. With isAnim, the current tab's animation replays after 200 ms.
     */
    public void showJXorAC(boolean isJX2, boolean pause, boolean isAnim) {
        if (isJX2) {
            if (pause) {
                sendBroadcast(new Intent("ijk_videoview_pause"));
            }
            if (PlayListContorller.getInstance().getCurrPlayWeibo() != null)
                setVisiablePlayer(!pause);

            if (getWorkspaceIdx() == 1) {
                getImmersionBar().switchBarDark(isLightTheme());
            } else {
                getImmersionBar().switchBarDark(false);
            }
            if (pause) {
                //底部所有标签切换为深色图标
                for (int i = 0; i < 5; i++) {
                    String nextTabId = TAB_MAIN_TAG;
                    switch (i) {
                        case 0:
                            nextTabId = TAB_MAIN_TAG;
                            break;
                        case 1:
                            nextTabId = TAB_MESSAGE_TAG;
                            break;
                        case 2:
                            nextTabId = TAB_SINGING_TAG;
                            break;
                        case 3:
                            nextTabId = TAB_FIND_TAG;
                            break;
                        case 4:
                            nextTabId = TAB_ZONE_TAG;
                            break;
                    }

                    View nextView = tabBottomViews.get(nextTabId);
                    if (nextView == null) {
                        continue;
                    }
                    ViewGroup parent = (ViewGroup) nextView.findViewById(R.id.main_tab_layout);
                    if (parent == null) {
                        continue;
                    }
                    parent.setBackgroundColor(getResources().getColor(R.color.bb_bottombar_background));
                    LottieAnimationView child = (LottieAnimationView) parent.getChildAt(0);
                    String lottieAnimationRaw = LOTTIE_BLACK_FILES[i];
                    if (lottieAnimationRaw != null) {
                        child.setAnimation(lottieAnimationRaw);
                    }
                }
            } else {
                setBottomTabAnim(isLightTheme());
            }
        } else {
            if (PlayListContorller.getInstance().getCurrPlayWeibo() != null)
                setVisiablePlayer(true);
            boolean lightTheme = isLightTheme();
            getImmersionBar().switchBarDark(lightTheme);
            setBottomTabAnim(lightTheme);
        }

        if (isAnim) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    execTabAnim(currTabId);
                }
            }, 200);
        }
    }

    //切换到非首页tab时更新状态栏和底部tab的样式,并播放新tab的动画
    public void changeBottomTabState(String oldTabId, final String newTabId) {
        if (!TextUtils.equals(newTabId, TAB_MAIN_TAG)) {
            if (TextUtils.equals(oldTabId, TAB_MAIN_TAG)) {
                getImmersionBar().switchBarDark(ThemeUtils.getInstance().isLightTheme());
                setBottomTabAnim(ThemeUtils.getInstance().isLightTheme());
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    execTabAnim(newTabId);
                }
            }, 200);
            return;
        }
    }

    //直接设置底部tab的动画
    public void setBottomTabAnim(boolean isWhite) {
        for (int i = 0; i < 5; i++) {
            String nextTabId = TAB_MAIN_TAG;
            switch (i) {
                case 0:
                    nextTabId = TAB_MAIN_TAG;
                    break;
                case 1:
                    nextTabId = TAB_MESSAGE_TAG;
                    break;
                case 2:
                    nextTabId = TAB_SINGING_TAG;
                    break;
                case 3:
                    nextTabId = TAB_FIND_TAG;
                    break;
                case 4:
                    nextTabId = TAB_ZONE_TAG;
                    break;
            }
            View nextView = tabBottomViews.get(nextTabId);
            if (nextView == null) {
                continue;
            }
            ViewGroup parent = (ViewGroup) nextView.findViewById(R.id.main_tab_layout);
            if (parent == null) {
                continue;
            }
            parent.setBackgroundColor(AttrsUtils.getValueOfColorAttr(this, R.attr.bb_bottom_bar_background, R.color.wb_bottombar_background));
            LottieAnimationView child = (LottieAnimationView) parent.getChildAt(0);
            String lottieAnimationRaw = LOTTIE_BLACK_FILES[i];
            if (isWhite) {
                lottieAnimationRaw = LOTTIE_WHITE_FILES[i];
            }
            if (lottieAnimationRaw != null) {
                child.setAnimation(lottieAnimationRaw);
            }
        }
    }

    public boolean isCurHomePage() {
        // Reads the tab host directly, unlike isJX2, which also requires a JX page.
        return TAB_MAIN_TAG.equals(mTabHost.getCurrentTabTag());
    }

    @Override
    public Workspace getWorkspace() {
        return workspace;
    }

    @Override
    public boolean canSlide() {
        return true;
    }
}
