/*
 * Builds and drives the signed-in user's own profile screen: a RecyclerView whose header is an
 * inflated profile head (avatar, nickname, counts, award walls, albums, page grid, content tabs)
 * and whose rows are feed entries held by MultiItemAdapterForZone. onCreate inflates the root
 * layout, wires views in initView, fills them from the cached account in initData and registers
 * two broadcast receivers. onResume re-reads the session account and, after a delay, starts
 * network requests in doAPI, whose results come back through accountListener and the award wall
 * listener to repaint the header. Three touch listeners take turns on the RecyclerView: the first
 * one decides per gesture whether the list scrolls normally or the header is stretched for
 * pull-to-refresh, and each of the other two hands control back to it when the finger lifts.
 * Scroll and layout listeners keep the title bar's opacity and the floating tab bar in step with
 * the scroll position.
 */
package cn.symetix.gallavia.zone;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gallavia.blackbeauty.login.activity.EnterPhoneActivity;
import cn.gallavia.blackbeauty.login.api.LoginApi;
import cn.gallavia.blackbeauty.login.fragment.EnterPhoneFragment;
import cn.gallavia.blackbeauty.main.ui.MainHostActivity;
import cn.gallavia.blackbeauty.room.game.fans.views.FansRecyclerView;
import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.gallavia.blackbeauty.utils.ThemeUtils;
import cn.gallavia.djshow.DJKeyboardMainFragment;
import cn.gallavia.djshow.ResMetaInfo;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.bean.ImageBean;
import cn.symetix.gallavia.bean.TitleImageBean;
import cn.symetix.gallavia.dynamic.MultiItemAdapterForZone;
import cn.symetix.gallavia.dynamic.SimpleUserListActivity;
import cn.symetix.gallavia.listener.NoDoubleOnCLickWeiboliuAdapterListener;
import cn.symetix.gallavia.login.LoginByThirdActivity;
import cn.symetix.gallavia.mv.NoDoubleClickListener;
import cn.symetix.gallavia.playlist.PlayListContorller;
import cn.symetix.gallavia.room.RoomRordActivity;
import cn.symetix.gallavia.room.gift.GiftActivity;
import cn.symetix.gallavia.room.gift.SendGiftBottomDialog;
import cn.symetix.gallavia.share.OnekeyShare;
import cn.symetix.gallavia.share.PlatformBaseView;
import cn.symetix.gallavia.ui.SimpleWebView;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.ui.UserListSimpleActivity;
import cn.symetix.gallavia.utils.CameraUtil;
import cn.symetix.gallavia.utils.DialogManager;
import cn.symetix.gallavia.utils.DialogUtil;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.utils.RecyclerViewUtil;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;
import cn.symetix.gallavia.utils.TitleController;
import cn.symetix.gallavia.utils.URLUtils;
import cn.symetix.gallavia.utils.sp.CoverImgSp;
import cn.symetix.gallavia.utils.sp.ISp;
import cn.symetix.gallavia.utils.sp.LoginSp;
import cn.symetix.gallavia.utils.sp.TempSp;
import cn.symetix.gallavia.widget.AwardWallView;
import cn.symetix.gallavia.widget.MaskPopupWindow;
import cn.symetix.gallavia.widget.NoResultView;
import cn.symetix.gallavia.widget.PeopleTitlesView;
import cn.symetix.gallavia.widget.UserIconView;
import cn.symetix.gallavia.widget.ZoneReleaLayout;
import cn.symetix.gallavia.widget.ZoneTextView;

import com.airbnb.lottie.LottieAnimationView;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.SettingActivity;
import com.garretra.kshare.bean.DynamicMediaBean;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.AwardWallObj;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.Pendant;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.ThirdConfig;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.requestobjs.UserList;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.requestobjs.WeiBoLiuBean;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.NetWorkUtil;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.dortevel.fastapi.API;

import tv.danmaku.ijk.media.MediaPlayerService;

/**
 * 个人主页 （新）
 */
public class MyZoneFragmentNew2 extends BaseZoneFragmentNew implements View.OnClickListener {

    @SuppressWarnings("unused")
    public static final String TAG = MyZoneFragmentNew2.class.getName();
    public static int[] headerHeightArray = new int[1];

    private ZoneReleaLayout container;
    /**
     * Separate Account object used only for album requests; its uid is copied from account in
     * initView and again on every onResume so album calls follow the current user.
     */
    public Account accountAlbums;
    /**
     * Request code checked in onActivityResult; when a result with this code comes back OK, the
     * picture in scrolFile is uploaded according to uploadType.
     */
    public static final int PHOTORESOULT = 4;
    private static final String USER_LEVER_DETAIL = "http://level.example/apiv4/level/userdetail.php";
    /**
     * Set from CameraUtil's result after a camera or gallery pick, then read when the PHOTORESOULT
     * result arrives; an empty or missing file is never uploaded.
     */
    protected File scrolFile; // 上传的文件

    protected View mZoneHead;

    private ImageView mUserHead, head_setting, head_layout_share_iv;
    private TextView mUserNick;
    private ZoneTextView zone_fans_count, zone_gift_count;// 送礼数
    private TextView signatureText;
    private RecyclerView mRecyclerView;
    private MultiItemAdapterForZone mAdapter;  // 个人空间的列表适配器
    private LinearLayoutManager mLayoutManager;
    private LottieAnimationView mPbLottie;
    private NoResultView noResultView;
    private RelativeLayout bg_parent_view; //整个头部(背景，个人信息，Tabs)
    public File cameraFile;
    public TextView head_title;// 顶部标题
    public View headBgView, fansContainer;
    private View headLine;
    private MaskPopupWindow moreMenuWindow;
    public FansRecyclerView rcv_fans;
    public TextView tv_fans_count;

    /**
     * Holds the title, medal and gift wall data; filled by getAwardData and read by onClick to
     * find each wall's entry URL.
     */
    public AwardWallObj wallObj = new AwardWallObj();
    public SimpleAlbumsViewNew simpleAlbumsView;  //预览专辑视图
    public MyZoneGridView myZoneGridView;
    public MyZoneTabsView tabsView;               //歌单、作品、转发
    public MyZoneTabsFloatView tabsFloatView;     //悬停样式的视图

    /**
     * Upload kinds stored in uploadType by createUploadDialog; onActivityResult switches on them
     * to pick which account upload call to make.
     */
    private final int UPLOAD_FACE_PIC = 5;  // 头像设置
    private final int UPLOAD_ALBUM_PIC = 6; // 相册设置
    public final int UPLOAD_HOME_PIC = 7;  // 封面设置


    /**
     * Comment input keyboard, created once in sendMessageDialog and reused for every later
     * comment.
     */
    DJKeyboardMainFragment emotionMainFragment;
    /**
     * Registered for the login, logout, album, profile, works, song list and playback actions in
     * onCreate and unregistered in onDestroy.
     */
    private UIReciever mUiReciever = new UIReciever();

    /**
     * Wires all views and listeners; runs from onCreate after container is inflated and before
     * initData. Order matters: mZoneHead must be inflated before initHeadView reads from it, and
     * mAdapter must exist before tabsView.init receives it. account must already be non-null here,
     * which onCreate guarantees by falling back to the session account.
     */
    protected void initView() {
        accountAlbums = new Account();
        accountAlbums.uid = account.uid;
        // isShowBack comes from the base fragment; the back button is only shown and clickable
        // when it is true.
        if (isShowBack) {
            container.findViewById(R.id.my_ablum_back_layout).setVisibility(View.VISIBLE);
            container.findViewById(R.id.my_ablum_back_layout).setOnClickListener(this);
        } else {
            container.findViewById(R.id.my_ablum_back_layout).setVisibility(View.GONE);
        }

        // The pull-down progress animation reads its JSON and its images from the assets folder;
        // setProgress and setProgressZero later drive and hide it.
        mPbLottie = (LottieAnimationView) container.findViewById(R.id.pull_down_animation);
        mPbLottie.setAnimation("lottie/loading/refresh.pulldown.json");
        mPbLottie.setImageAssetsFolder("lottie/loading");

        // Inflated without a parent because the adapter attaches it as the list header further
        // down.
        mZoneHead = LayoutInflater.from(getActivity()).inflate(R.layout.view_my_zone_head2, null);

        initHeadView();
        showLocalZuopingTipInZoneIfNeeded();

        head_title = (TextView) container.findViewById(R.id.head_title);

        mRecyclerView = container.findViewById(R.id.recycler_view_test_rv);  //个人空间父控件（包含所有的视图）
        // The list's own size does not depend on its content, so RecyclerView can skip relayout of
        // itself when items change.
        mRecyclerView.setHasFixedSize(true);


        // Starts with the deciding touch listener; the touch listeners at the end of the class
        // swap among themselves from here on.
        mRecyclerView.setOnTouchListener(mOnTouchListener);

        // Whenever the header's centre block changes size, its height becomes the resting header
        // height: headSize and scrollHeight take it and bg_parent_view is set to it. scrollHeight
        // is the baseline the pull-to-refresh stretch is measured against.
        mZoneHead.findViewById(R.id.rl_center).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int currentHeight = bottom-top;
                Log.e("Layoutchange", "高度==" + currentHeight);
                // Skipped while a finger is dragging so that a header stretched by the pull
                // gesture is not snapped back by a layout pass mid-gesture.
                if( !isScrolling) {
                    headSize = currentHeight;
                    layoutParams = bg_parent_view.getLayoutParams();
                    scrollHeight = headSize;
                    layoutParams.height = (int) scrollHeight;
                    bg_parent_view.setLayoutParams(layoutParams);
                }
                floatViewVisibleSet();
            }
        });

        noResultView = new NoResultView(getContext());

        // Recomputes the title bar's opacity and icons on every scroll step.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                changeColorToHead();
            }
        });

        headBgView = container.findViewById(R.id.head_bg);
        head_setting = container.findViewById(R.id.head_setting);
        head_layout_share_iv = container.findViewById(R.id.head_layout_share_iv);
        headLine = container.findViewById(R.id.head_line);
        headLine.setVisibility(View.GONE);

        // The adapter starts with an empty list and needs an Activity, so getContext() must be an
        // Activity here or the cast throws.
        mAdapter = new MultiItemAdapterForZone(new ArrayList<>(), (Activity) getContext(), mRecyclerView, false);
        mAdapter.setHeaderView(mZoneHead, mRecyclerView);
        // noResultView sits in the load-more slot so an empty tab can show its placeholder at the
        // bottom of the list.
        mAdapter.setCustomLoadMoreView(noResultView);
        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnClickWeiboliuAdapterListener(mAdapterOnClickListener);

        tabsView = mZoneHead.findViewById(R.id.tabsView);
        tabsFloatView = container.findViewById(R.id.tabsFloatView);

        // The tabs view receives the list, adapter, placeholder and floating copy so it can swap
        // list content when a tab is picked.
        tabsView.init(this, mRecyclerView, mAdapter, noResultView, tabsFloatView, account.uid, container);

        // Both tab bars are linked: the adapter holds the floating one, and the floating one
        // mirrors tabsView's state.
        mAdapter.tabs_view = tabsFloatView;
        tabsFloatView.init(tabsView);

        //刷新当前用户的歌单、作品、转发 数据
        tabsView.refreshData(Session.getCurrentAccount().uid);

        // Starts the floating tab bar hidden and adds the listeners that show it once the real tab
        // row scrolls out of view.
        openFloatNav(container.findViewById(R.id.tabsFloatView), View.INVISIBLE);

        //专辑浏览
        simpleAlbumsView = mZoneHead.findViewById(R.id.simpleAlbumsView);
        simpleAlbumsView.refreshData(Session.getCurrentAccount().uid);//请求用户专辑数据

        myZoneGridView = mZoneHead.findViewById(R.id.myZoneGridView);
        myZoneGridView.init(this); //初始化
        myZoneGridView.refreshData();//请求数据

        UnderlinePageIndicator pageline = mZoneHead.findViewById(R.id.pageline_vw); //翻页指示器
        // setViewPager takes a ViewPager, so myZoneGridView is one; the underline indicator
        // follows its pages.
        pageline.setViewPager(myZoneGridView);

        fansContainer = mZoneHead.findViewById(R.id.fansContainer);
        // Hidden until initFansGroup finds fan group data on the account.
        fansContainer.setVisibility(View.GONE);
        tv_fans_count = mZoneHead.findViewById(R.id.tv_fans_count);
        rcv_fans = mZoneHead.findViewById(R.id.rcv_fans);
        rcv_fans.setCanScroll(false);

        // The settings button is only shown when this fragment is hosted by MainHostActivity.
        if (!(getActivity() instanceof MainHostActivity)) {
            head_setting.setVisibility(View.INVISIBLE);// 不在主页面时隐藏设置按钮
        }

        head_setting.setOnClickListener(new NoDoubleClickListener() { // 设置按钮
            @Override
            protected void onNoDoubleClick(View v) {
                SettingActivity.launch(getActivity());
            }

		});

        // 分享按钮
        head_layout_share_iv.setOnClickListener(new NoDoubleClickListener() {

            @Override
            protected void onNoDoubleClick(View v) {

                // An anonymous user is sent to the login screen instead of the share sheet.
                if (Session.getCurrentAccount().isAnonymous()) {
                    LoginByThirdActivity.launch(getActivity());//没有登陆先进行登陆
                    return;
                }

                // The share describes the session user's profile page: title built from the
                // nickname, picture from the face URL, text from the signature.
                OnekeyShare.WebPageShareInfo webPageShareInfo = new OnekeyShare.WebPageShareInfo();
                webPageShareInfo.thirdInfoType = ThirdConfig.ThirdInfoType.user_zone;
                webPageShareInfo.title = "@" + Session.getCurrentAccount().nickname + "的个人主页";
                webPageShareInfo.picUrl = Session.getCurrentAccount().getFace();
                webPageShareInfo.content = Session.getCurrentAccount().signature;
                webPageShareInfo.uid = Session.getCurrentAccount().uid;

                // Double-brace initialisation builds an anonymous ArrayList subclass holding two
                // platform type names; the share sheet offers only these.
                final ArrayList<String> platforms = new ArrayList<String>() {{
                    add(PlatformBaseView.SharePlatformType.WeChat.name());
                    add(PlatformBaseView.SharePlatformType.WeChatMoments.name());
                }};

                new OnekeyShare(webPageShareInfo, getActivity(), platforms).show();
            }
        });

        // The assignment inside the condition stores in is_myself whether the host is a
        // ZoneActivity; when it is, the page grid is hidden.
        if (is_myself = getActivity() instanceof ZoneActivity) {
            myZoneGridView.setVisibility(View.GONE);
        }

    }

    /**
     * Shows the fan group row only for a signed-in account that has fan group data; otherwise the
     * row is hidden. Runs from onResume and after the user info request finishes, so it follows
     * the latest account. Tapping the row opens a web page built from the fans list URL with the
     * account's uid and jumpto=12 appended.
     */
    private void initFansGroup() {
        if (account.isAnonymous()
            || account.fans_group == null) {
            fansContainer.setVisibility(View.GONE);
            return;
        }
        tv_fans_count.setText(String.valueOf(account.fans_group_count));// 设置文字
        rcv_fans.setData(account.fans_group);// 设置头像列表
        fansContainer.setVisibility(View.VISIBLE);
        fansContainer.setOnClickListener(v -> {
            String url = UrlConfig.urlForApiKey(APIKey.APIKey_FANS_LIST_URL);
            url = SimpleWebView.appendParam(url, "uid", account.uid);
            url = SimpleWebView.appendParam(url, "jumpto", "12");
            SimpleWebView.launch(getContext(), new SimpleWebView.SimpleWebViewParams().url(url));
        });
    }

    //专辑、转发、作品、歌单Tab悬停
    public void openFloatNav(View view, int viewType) {

        // Each call adds a fresh scroll listener and layout listener, so repeated calls stack
        // duplicate listeners; initView calls it once.
        view.setVisibility(viewType);

        // 监听recycleview视图的滑动
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                floatViewVisibleSet();
            }
        });

        // Header layout changes, such as sections loading, move the tab row without any scroll, so
        // visibility is re-checked here too.
        mZoneHead.addOnLayoutChangeListener(new View.OnLayoutChangeListener() { // 监听个布局的变化
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                floatViewVisibleSet();
            }
        });
    }

    //处理悬浮动画和悬浮视图
    public void floatViewVisibleSet() {
        // Returns early until initView has assigned simpleAlbumsView, since the layout listener
        // that calls this is registered before that assignment.
        if (simpleAlbumsView == null) //初始化，空值判断
            return;

        // Compares the real tab row's on-screen y with 78dp: once it passes above that line the
        // floating copy is shown. For example at density 3 dp78 is 234px, so a tab row at y 200
        // shows the floating bar and one at y 300 hides it and clears tabsView's stored position.
        int[] location = new int[2];     //获取真正tab
        tabsView.zone_tab_ll.getLocationOnScreen(location);

        if (location[1] < dp78) {
            tabsFloatView.setVisibility(View.VISIBLE);
        } else {
            tabsFloatView.setVisibility(View.INVISIBLE);
            tabsView.clearPosRecord();
        }
    }


    /**
     * Empty public constructor, needed by the fragment framework to recreate the fragment.
     */
    public MyZoneFragmentNew2() {

    }

    /**
     * Y of the previous touch event, used by mOnTouchListener_MyDispose to measure each drag step.
     */
    private float lastNumber = 0;
    private float lastNumber_yuan = 0;
    /**
     * Delay in milliseconds before onResume starts its network refresh.
     */
    long delaytime = 500;

    /**
     * Set in initView to whether the host is a ZoneActivity.
     */
    private boolean is_myself = false;//是否是自己     // 自己为true，别人为false,

    /**
     * Handler the broadcast receiver posts its delayed refreshes on.
     */
    private Handler mHandler = new Handler();


    /**
     * Turns app broadcasts into refreshes of the matching header section or tab; most refreshes
     * are posted with a delay and check that the views still exist. Any exception thrown while
     * handling an action is caught and ignored.
     */
    private class UIReciever extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;
            if (intent.getAction() == null)
                return;
            try {
                switch (intent.getAction()) {
                    case "BROADCAST_LOGIN":
                    case "BROADCAST_LOGOUT":
                        // After login or logout, waits 500ms, then reloads albums, switches
                        // tabsView to the forwards tab and reloads tabs and grid for the new
                        // session user.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                if (simpleAlbumsView == null
                                        || tabsView == null
                                        || myZoneGridView == null)
                                    return;

                                simpleAlbumsView.refreshData(Session.getCurrentAccount().uid);
                                tabsView.currTab = MyZoneTabsView.TAB_ZHUANFA;
                                tabsView.refreshData(Session.getCurrentAccount().uid);
                                myZoneGridView.refreshData();
                            }
                        }, 500);

                        // On logout onResume is also called directly; with an anonymous session it
                        // clears the notify counts and switches the header to the logged-out
                        // layout.
                        if ("BROADCAST_LOGOUT".equals(intent.getAction())) {
                            //界面置空，数据请求
                            onResume();
                        }
                        break;
                    case "BROADCAST_ALBUMS_MODIFY":
                        // Album changes wait 3000ms before the albums row is reloaded.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (simpleAlbumsView != null) {
                                    simpleAlbumsView.refreshData(Session.getCurrentAccount().uid);
                                }
                            }
                        }, 3000);
                        break;
                    case "BROADCAST_USERINFO_MODIFY":
                        // Profile edits trigger a full refresh, which also scrolls back to the
                        // top, and then refresh the account shown in the tabs.
                        refreshData();
                        if (tabsView != null)
                            tabsView.refreshAccount();
                        break;
                    /** 个人主页相关通知  */
                    case "BROADCAST_MINE_ZUOPING_INFO_CHANGED":
                        // After 500ms only the list of the currently selected tab is reloaded; the
                        // works and daily tabs share refreshZuoping, which is told which of the
                        // two to load.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (tabsView == null)
                                    return;
                                switch (tabsView.currTab) {
                                    case MyZoneTabsView.TAB_ZUOPING:
                                    case MyZoneTabsView.TAB_RICHANG:
                                        tabsView.refreshZuoping(tabsView.currTab);
                                        break;
                                    case MyZoneTabsView.TAB_HECHANG:
                                        tabsView.refreshHechang();
                                        break;
                                    case MyZoneTabsView.TAB_ZHUANFA:
                                        tabsView.refreshZhuanfa();
                                        break;
                                    case MyZoneTabsView.TAB_BANZOU:
                                        tabsView.refreshBanzou();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }, 500);
                        break;
                    case "BROADCAST_MINE_ZUOPING_COVER_CHANGED":
                        // Cover changes wait 3000ms, then reload the works tab.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (tabsView != null)
                                    tabsView.refreshZuoping(MyZoneTabsView.TAB_ZUOPING);
                            }
                        }, 3000);
                        break;

                    case "BROADCAST_MINE_SONGLIST_CHANGED":
                        // Rebuilds the song list tab at once.
                        tabsView.initSongList();
                        break;

                    case "cur_play_weibo":
                        // Remembers the feed item named in the extra; releaseDynamicPlayer reads
                        // it to decide whether to pause playback.
                        mCurPlayWeiBo = (WeiBo) intent.getSerializableExtra("cur_play_weibo");
                        break;
                }
            } catch (Exception e) {

            }
        }

    }

    /**
     * Builds the whole view tree here instead of in onCreateView, so the same container is handed
     * back whenever the view is requested again. The status bar spacer is sized before initView,
     * and initView must run before initData because initData writes into header views that
     * initView sets up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ULog.out("fragment create:" + getClass().getSimpleName());
        if (account == null) {
            account = Session.getCurrentAccount();
        }

        container = (ZoneReleaLayout) LayoutInflater.from(getActivity()).inflate(R.layout.frag_simple_my_zone_new2, null);
        dealWithStatusBarHolderHight();
        initView();
        initData();

        showMoreMenuReciever = new ShowMoreMenuReciever();
        // The more-menu receiver listens for BROADCAST_ZONE_SHOW_MOREMENU, which carries the
        // anchor location for the popup.
        if (getActivity() !=null )
            getActivity().registerReceiver(showMoreMenuReciever, new IntentFilter("BROADCAST_ZONE_SHOW_MOREMENU"));

        IntentFilter filter = new IntentFilter();
        filter.addAction("BROADCAST_LOGIN");
        filter.addAction("BROADCAST_LOGOUT");
        filter.addAction("BROADCAST_ALBUMS_MODIFY");
        filter.addAction("BROADCAST_USERINFO_MODIFY");
        filter.addAction("BROADCAST_MINE_ZUOPING_INFO_CHANGED");
        filter.addAction("BROADCAST_MINE_ZUOPING_COVER_CHANGED");
        filter.addAction("BROADCAST_MINE_SONGLIST_CHANGED");
        filter.addAction("cur_play_weibo");

        getActivity().registerReceiver(mUiReciever, filter);

    }

    /**
     * Returns the container built in onCreate. The EventBus registration is guarded because this
     * can run more than once per fragment, and EventBus rejects a second registration of the same
     * subscriber.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return this.container;
    }

    /**
     * Pushes the top placeholder down by the status bar height so header content starts below it;
     * a negative height from UIUtil falls back to the status_bar_height dimension.
     */
    private void dealWithStatusBarHolderHight() {
        int statusBarHeight = UIUtil.getInstance().getStatusBarHeight();
        if (statusBarHeight < 0) {
            statusBarHeight = KShareApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.status_bar_height);
        }

        View holderView = container.findViewById(R.id.view_holder_vw);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holderView.getLayoutParams();
        layoutParams.topMargin = statusBarHeight;
        holderView.setLayoutParams(layoutParams);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Runs on every return to the screen: refreshes the adapter, warns when there is no network,
     * switches account to the session account, stores its uid, then after delaytime either calls
     * the API or shows the logged-out layout.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Lets the adapter resume what it paused in onPause and redraws all rows.
        if (mAdapter != null) {
            mAdapter.onResume();
            mAdapter.notifyDataSetChanged();
        }

        MobclickAgent.onPageStart("我的空间界面");

        // Without a network only a toast is shown; the rest of the method still runs.
        if (!NetWorkUtil.isNetworkState(getActivity())) {
            Toaster.showLong(getActivity(), R.string.neterror);
        }
        // account is replaced by the session account on every resume, so the screen always shows
        // whoever is signed in now.
        account = Session.getCurrentAccount();
        accountAlbums.uid = account.uid;

        if (getActivity() != null) {
            // Saves the uid in the "gzUid" preferences under "gzuid"; commit writes synchronously.
            getActivity().getSharedPreferences("gzUid", Context.MODE_PRIVATE).edit().putString("gzuid", account.uid).commit();
        }

        // The anonymous check happens when the runnable runs, 500ms later, not when it is posted.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!Session.getCurrentAccount().isAnonymous()) {
                    doAPI();
                    updateNotify();
                } else {
                    showInfToView();
                }
            }
        }, delaytime);

        // For an anonymous session the notify badges and share button are hidden, the cover falls
        // back to the default image, and all notify counts are zeroed and broadcast so other
        // screens clear their badges.
        if (Session.getCurrentAccount().isAnonymous()) {
            mZoneHead.findViewById(R.id.zone_fans_notify_count).setVisibility(View.GONE);
            mZoneHead.findViewById(R.id.zone_gift_notify_count).setVisibility(View.GONE);
            head_layout_share_iv.setVisibility(View.GONE);
            ((ImageView) mZoneHead.findViewById(R.id.zone_top_image)).setImageResource(R.drawable.zone_bg_top);
            Session.getSharedSession().getNotifyNum().setCountAllZero();
            getActivity().sendBroadcast(new Intent("update_notify_broadcast"));
        } else {
            head_layout_share_iv.setVisibility(View.VISIBLE);
        }

        changeColorToHead();
        showAuthIfNeed();
        initFansGroup();

    }

    /**
     * Asks the server whether identity verification is done only when LoginSp says a check is due;
     * the server's interval is saved for the next check, and an is_auth of 0 shows the
     * verification dialog.
     */
    private void showAuthIfNeed() {
        LoginSp sp = ISp.BaseSp.getSp(getContext(), LoginSp.class);
        if (sp.isNeedShowAuth()) {
            API.get(getActivity(), LoginApi.class)
                    .hasAuth()
                    .success(result -> {
                        sp.saveAuthCheckInterval(result.getAuth_check_interval());
                        if (result.is_auth() == 0) {
                            showAuthDialog(getActivity());
                        }
                    });
        }
    }

    /**
     * Does nothing for a missing or finishing activity. The buttons are recoloured before the
     * dialog is shown; either lookup may be null, so each is checked. Only the OK choice opens
     * phone entry in AUTH mode.
     */
    public void showAuthDialog(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Dialog dialog = MMAlert.showMyAlertDialog(activity, activity.getResources().getString(R.string.tip), "根据相关规定,需要通过手机号检验您的个人身份", R.string.auth_now, R.string.cancel, which -> {
            if (which == MMAlert.MMAlertOK) {
                EnterPhoneActivity.launch(getActivity(), EnterPhoneFragment.Type.AUTH);
            }
        }, false, false, false);
        Button btn1 = dialog.findViewById(R.id.button1);
        Button btn2 = dialog.findViewById(R.id.button2);
        if (btn1 != null) {
            btn1.setTextColor(ContextCompat.getColor(activity, R.color.color_8b8b8b));
        }
        if (btn2 != null) {
            btn2.setTextColor(ContextCompat.getColor(activity, R.color.tag_invite));
        }
        dialog.show();
    }

    /**
     * Ends the page tracking started in onResume and pauses the adapter.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("我的空间界面");
        if (mAdapter != null) {
            mAdapter.onPause();
        }
    }

    /**
     * 粉丝、礼物数量
     */
    @Override
    public void updateNotify() {

        // Returns before the header exists; when isRunningInBg is set the badges are left as they
        // are. Otherwise the fans and received-gift badges are drawn from the shared notify
        // counters.
        if (mZoneHead == null) {
            return;
        }
        if (!isRunningInBg) {
            KShareUtil.setNumUpIcon(Session.getSharedSession().getNotifyNum().notifyFans, (TextView) mZoneHead.findViewById(R.id.zone_fans_notify_count));
            KShareUtil.setNumUpIcon(Session.getSharedSession().getNotifyNum().notifyRecevingGift, (TextView) mZoneHead.findViewById(R.id.zone_gift_notify_count));
            myZoneGridView.updateNotify();
        }
    }


    public SimpleRequestListener albumListener = new SimpleRequestListener() {
        @Override
        public void onRequestFinished(RequestObj obj) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }


        }
    };

    /**
     * 设置监听器，处理点击事件后的后续处理
     */
    private SimpleRequestListener accountListener = new SimpleRequestListener() {

        // Handles results for requests made on account, routed by API key; results that arrive
        // after the activity is gone are dropped.
        @Override
        public void onRequestFinished(RequestObj obj) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            // After a face change the TempSp flag is set so showInfToView stops reloading the old
            // face URL, then data and header are refreshed.
            if (obj.getAPIKey() == APIKey.APIKey_Modify_MyFace) {
                ISp.BaseSp.getSp(getContext(), TempSp.class).setModifyZonePic();
                refreshView();// 修改头像后刷新
                Toaster.showLong(getActivity(), R.string.success_edituser);
                showInfToView();
            } else if (obj.getAPIKey() == APIKey.APIKEY_UploadUserAlbums) {
                // After an album upload the album list is requested again.
                accountAlbums.getUserAlbums();
                Toaster.showLong(getActivity(), R.string.success_upload_pic);
                showInfToView();
            } else if (obj.getAPIKey() == APIKey.APIKEY_Modify_UserZoneHomePic) {
                // The current time in milliseconds is stored and later appended after "?" to the
                // cover URL, so the image loader sees a new URL and does not reuse the cached old
                // cover.
                ISp.BaseSp.getSp(getContext(), TempSp.class).setModifyZonePic();
                SharedPreferencesUtil.setSimpleString(KShareApplication.getInstance(), "get_account_home_bg_time", "" + System.currentTimeMillis());

                Toaster.showLong(getActivity(), "上传中");
                // Two seconds after the upload starts, success is shown and the cover is
                // redisplayed with that time suffix, if homeImage is set.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Toaster.showLong(getActivity(), R.string.success_upload_home_pic);
                        String modify_time = SharedPreferencesUtil.getSimpleString(KShareApplication.getInstance(), "get_account_home_bg_time");
                        ULog.d(TAG, "account.homeImage = " + account.homeImage + "?" + modify_time);
                        if (!TextUtils.isEmpty(account.homeImage))
                            ImageLoaderUtil.getInstance().displayImage(account.homeImage + "?" + modify_time, (ImageView) mZoneHead.findViewById(R.id.zone_top_image), ImageUtil.getDefaultOptionForZoneBg());
                    }
                }, 2000);
            } else if (obj.getAPIKey() == APIKey.APIKey_GetUserInfo) {//获取最新的个人信息
                // Fresh user info repaints the pictures, the header text and the fan group row.
                updatePic();//更新头像，背景图片
                showInfToView();//展示用户部分信息
                initFansGroup();
            }
        }

        @Override
        public void onRequestFailed(RequestObj obj) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            if (obj.getErrno() == 21) {
                return;
            }
            Toaster.showLong(getActivity(), ContextError.getErrorString(obj.getErrno(), obj.getErrObj()));
            if (obj.getAPIKey() == APIKey.APIKey_Modify_MyFace) {// 如果请求方式是修改用户信息
                Toaster.showLong(getActivity(), R.string.fail_edituser);
            } else if (obj.getAPIKey() == APIKey.APIKEY_UploadUserAlbums) {
                Toaster.showLong(getActivity(), R.string.fail_upload_pic);
            } else if (obj.getAPIKey() == APIKey.APIKEY_Modify_UserZoneHomePic) {
                Toaster.showLong(getActivity(), R.string.fail_upload_home_pic);
            }
        }
    };

    /**
     * 头部背景
     */
    ViewGroup.LayoutParams layoutParams;
    /**
     * Resting header height in pixels; the pull gesture measures its stretch from it and shrinks
     * back to it.
     */
    private float scrollHeight;
    /**
     * Header height before the first layout pass reports the real value, 317dp.
     */
    int headSize = UIUtil.getInstance().dp2px(317);

    /**
     * 请求recycleView滑动高度 根据 y轴滑动高度设置头部颜色 白>黑
     */
    private void changeColorToHead() {
        // Header opacity follows the list's scroll offset over the first 50dp, scaled to 0..255
        // and clamped. At density 3, dp50 is 150px: a 75px scroll gives alpha 127 and 300px gives
        // 510, clamped to 255. Only at full opacity does the title show the nickname, or the
        // "mine" string when the nickname is empty.
        int dp50 = UIUtil.getInstance().dp2px(50);
        float moveY = RecyclerViewUtil.getRecycleViewScrollY(mRecyclerView);
        int color = (int) (1f * moveY / dp50 * 255);
        if (color > 255) {
            color = 255;
        } else if (color < 0) {
            color = 0;
        }
        if (color == 255) {
            if (!TextUtils.isEmpty(account.nickname)) {
                head_title.setText(account.nickname);
            } else {
                head_title.setText(getResources().getString(R.string.mine));
            }
        } else {
            head_title.setText("");
        }


        // Below alpha 10 the header counts as not scrolled and takes the icon set meant for the
        // transparent bar.
        updateHeadStatus(color < 10);


        ULog.d("OnScrollLinstenr", "   color:" + color + " -mZoneHead.getY():" + -mZoneHead.getY());
        // mutate gives this view its own drawable state, so the alpha change does not reach other
        // views sharing the same background drawable.
        headBgView.getBackground().mutate().setAlpha(color);
    }

    /**
     * Distance from the top of the screen used by floatViewVisibleSet to decide when the floating
     * tab bar appears.
     */
    private int dp78 = UIUtil.getInstance().dp2px(78);
    /**
     * True while a finger is dragging; set and cleared by the touch listeners and read by the
     * header layout listener.
     */
    boolean isScrolling = false;

    /**
     * Icon ids resolved from theme attributes, loaded once by updateHeadStatus.
     */
    private int iconBack, iconSecondBack, iconSetting, iconShare, iconSecondSetting, iconSareSecond;


    /**
     * Looks the icon ids up from the current theme only while the settings ids are still 0, then
     * picks the "second" icon set for an unscrolled header and the normal set otherwise. The
     * divider line stays hidden in both states.
     */
    private void updateHeadStatus(boolean isNoScroll) {
        if (iconSetting == 0 || iconSecondSetting == 0) {
            iconBack = AttrsUtils.getValueOfResourceIdAttr(getContext(), R.attr.icon_back, R.drawable.btn_back);
            iconSecondBack = AttrsUtils.getValueOfResourceIdAttr(getContext(), R.attr.icon_second_back, R.drawable.btn_back);
            iconShare = AttrsUtils.getValueOfResourceIdAttr(getContext(), R.attr.icon_share, R.drawable.bb_icon_share);
            iconSareSecond = AttrsUtils.getValueOfResourceIdAttr(getContext(), R.attr.icon_second_share, R.drawable.bb_icon_share);
            iconSetting = AttrsUtils.getValueOfResourceIdAttr(getContext(), R.attr.icon_setting, R.drawable.zone_setting_white_btn);
            iconSecondSetting = AttrsUtils.getValueOfResourceIdAttr(getContext(), R.attr.icon_second_setting, R.drawable.zone_setting_white_btn);
        }
        if (isNoScroll) {
            if (isShowBack) {
                ((ImageView) container.findViewById(R.id.my_ablum_back_layout)).setImageResource(iconSecondBack);
            }
            head_layout_share_iv.setImageResource(iconSareSecond);
            head_setting.setImageResource(iconSecondSetting);
            headLine.setVisibility(View.GONE);
        } else {
            if (isShowBack) {
                ((ImageView) container.findViewById(R.id.my_ablum_back_layout)).setImageResource(iconBack);
            }
            head_layout_share_iv.setImageResource(iconShare);
            head_setting.setImageResource(iconSetting);
            headLine.setVisibility(View.GONE);
        }
    }


    //点击更多按钮后显示的布局
    private void showOrCloseMoreMenu(int location[]) {
        // Toggles a 180dp square popup; it is built once, and its three items route their clicks
        // to onClick. The popup is right-aligned: x is screen width minus its width. Above an
        // anchor y of 800px it opens above the anchor, otherwise 50dp below it. At density 3 on a
        // 1080px screen x is 540, and an anchor at y 900 places it at y 360. location must hold at
        // least two ints.
        int mWidth = UIUtil.getInstance().dp2px(180);
        int mHeight = UIUtil.getInstance().dp2px(180);
        if (moreMenuWindow == null) {
            View content = LayoutInflater.from(getContext()).inflate(R.layout.popup_window_zone_more, null, false);
            moreMenuWindow = new MaskPopupWindow(getContext(), content, mWidth, mHeight, true);
            moreMenuWindow.setBackgroundDrawable(new ColorDrawable(0));
            moreMenuWindow.setOutsideTouchable(true);
            moreMenuWindow.setTouchable(true);
            content.findViewById(R.id.tv_history).setOnClickListener(this);
            content.findViewById(R.id.tv_blacklist).setOnClickListener(this);
            content.findViewById(R.id.tv_collect).setOnClickListener(this);
        }

        moreMenuWindow.getContentView().findViewById(R.id.head_add_layout);

        if (moreMenuWindow.isShowing()) {
            moreMenuWindow.dismiss();
        } else {
            if (location[1] > 800) {
                moreMenuWindow.showAtLocation(container, Gravity.TOP | Gravity.LEFT, UIUtil.getInstance().getmScreenWidth() - mWidth, location[1] - mHeight);
            } else {
                moreMenuWindow.showAtLocation(container, Gravity.TOP | Gravity.LEFT, UIUtil.getInstance().getmScreenWidth() - mWidth, location[1] + UIUtil.getInstance().dp2px(50));
            }
        }

    }

    /**
     * Fills the header from the cached account right away so the screen isn't empty before the
     * network answers, and shows the cover with the stored time suffix. 200ms later it broadcasts
     * BROADCAST_TAB_INITED with tabId "my_zone".
     */
    protected void initData() {
        showInfToView();

        String modify_time = SharedPreferencesUtil.getSimpleString(KShareApplication.getInstance(), "get_account_home_bg_time");
        ULog.d(TAG, "account.homeImage = " + account.homeImage + "?" + modify_time);
        if (!TextUtils.isEmpty(account.homeImage)) {
            ImageLoaderUtil.getInstance().displayImage(account.homeImage + "?" + modify_time, (ImageView) mZoneHead.findViewById(R.id.zone_top_image), ImageUtil.getDefaultOptionForZoneBg());
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getContext() != null)
                    getContext().sendBroadcast(new Intent("BROADCAST_TAB_INITED").putExtra("tabId", "my_zone"));
            }
        }, 200);
    }

    /**
     * 刷新 回到头部
     */
    @Override
    public void refreshData() {
        // Scrolls back to the first row, then forces a reload of user info, albums and awards and
        // of each header section; refreshView does the same without the scroll.
        mLayoutManager.scrollToPositionWithOffset(0, 0);//刷新到0 position处
        doAPI(true);

        // Updates the cover timestamp kept in CoverImgSp.
        ISp.BaseSp.getSp(getContext(), CoverImgSp.class).updateTime();

        tabsView.refreshData(Session.getCurrentAccount().uid);
        simpleAlbumsView.refreshData(Session.getCurrentAccount().uid);
        myZoneGridView.refreshData();
    }

    /**
     * Reload used by the pull-to-refresh release and after a face change; it keeps the scroll
     * position.
     */
    public void refreshView() {
        doAPI(true);

        ISp.BaseSp.getSp(getContext(), CoverImgSp.class).updateTime();

        tabsView.refreshData(Session.getCurrentAccount().uid);
        simpleAlbumsView.refreshData(Session.getCurrentAccount().uid);
        myZoneGridView.refreshData();
    }

    /**
     * Finds the header views and makes this fragment their click listener. The fans and gift
     * counters are tied to their notify badges, and the relation row is hidden on this page.
     */
    protected void initHeadView() {
        bg_parent_view = (RelativeLayout) mZoneHead.findViewById(R.id.bg_parent_view);

        // 初始化控件
        mUserHead = (ImageView) mZoneHead.findViewById(R.id.zone_userhead_image);
        signatureText = (TextView) mZoneHead.findViewById(R.id.zone_user_sign);
        mUserNick = (TextView) mZoneHead.findViewById(R.id.zone_user_nickname);
        mUserNick.setOnClickListener(this);

        signatureText.setOnClickListener(this);
        zone_fans_count = (ZoneTextView) mZoneHead.findViewById(R.id.zone_fans_count);
        zone_gift_count = (ZoneTextView) mZoneHead.findViewById(R.id.zone_gift_count);

        zone_fans_count.setNotifiTextView((TextView) mZoneHead.findViewById(R.id.zone_fans_notify_count));
        zone_gift_count.setNotifiTextView((TextView) mZoneHead.findViewById(R.id.zone_gift_notify_count));

        mUserHead.setOnClickListener(this);// 头像监听
        mZoneHead.findViewById(R.id.ll_user_guanxi).setVisibility(View.GONE);

        mZoneHead.findViewById(R.id.zone_userhead_layout).setOnClickListener(this);// 上传封面的监听

        mZoneHead.findViewById(R.id.zone_gift_btn).setOnClickListener(this);// 礼物数的监听
        mZoneHead.findViewById(R.id.zone_fans_btn).setOnClickListener(this);// 粉丝数的监听
        mZoneHead.findViewById(R.id.zone_follow_btn).setOnClickListener(this);// 关注数的监听

        mZoneHead.findViewById(R.id.medal_wall_rl).setOnClickListener(this);// 徽章墙入口
        mZoneHead.findViewById(R.id.gift_wall_rl).setOnClickListener(this);// 礼物墙入口
        mZoneHead.findViewById(R.id.titles_wall_rl).setOnClickListener(this);// 称号墙入口
    }

    private void showLocalZuopingTipInZoneIfNeeded() {
        ISp.BaseSp.getSp(getContext(), TempSp.class).getLocalZuopingTipInZone();
        mZoneHead.findViewById(R.id.iv_tip_in_zone).setVisibility(View.GONE);
    }

    /**
     * Records in TempSp that the local works tip was closed and updates the tip view.
     */
    public void closeLocaZuopingTip() {
        ISp.BaseSp.getSp(getContext(), TempSp.class).closeLocalZuopingTipInZone();
        showLocalZuopingTipInZoneIfNeeded();
    }

    //用户顶部信息显示
    private void showInfToView() {
        // Repaints the header text and avatar from account. The avatar is not reloaded while a
        // face upload is pending, so the old URL cannot cover the newly uploaded picture. The
        // anonymous layout hides the award walls and buttons, shows the login tip, reloads tabs
        // and albums and uses 55dp bottom padding; the signed-in layout uses 16dp.
        if (account == null)
            return;

        showInfoView(account);
        boolean isModifyZoneImage = ISp.BaseSp.getSp(getContext(), TempSp.class).isModifyZonePic();
        if (!TextUtils.isEmpty(account.getFace()) && getContext() != null) {
            if (!isModifyZoneImage) {
                ULog.out("userFaceTest", "set: " + isModifyZoneImage + ";   myZoneFragment.showInfoToView()  account.getFace():" + account.getFace());
                GlideApp.with(getContext()).load(account.getFace()).placeholder(R.drawable.default_ovaled).error(R.drawable.default_ovaled).into(mUserHead);
            }
        } else {
            mUserHead.setImageResource(R.drawable.default_ovaled);// 加载默认头像
        }

        if (Session.getCurrentAccount().isAnonymous()) {
            mZoneHead.findViewById(R.id.titles_wall_rl).setVisibility(View.GONE);
            mZoneHead.findViewById(R.id.medal_gift_wall_rl).setVisibility(View.GONE);
            mZoneHead.findViewById(R.id.zone_user_login_tip).setVisibility(View.GONE);
            mZoneHead.findViewById(R.id.zone_user_nologin_tip).setVisibility(View.VISIBLE);
            mZoneHead.findViewById(R.id.zone_user_nologin_tip).setOnClickListener(this);
            mZoneHead.findViewById(R.id.zone_btn_layout).setVisibility(View.GONE);
            tabsView.refreshData(Session.getCurrentAccount().uid);
            simpleAlbumsView.refreshData(Session.getCurrentAccount().uid);
            mZoneHead.findViewById(R.id.rl_center).setPadding(0, UIUtil.getInstance().dp2px(55), 0, UIUtil.getInstance().dp2px(55));
        } else {
            mZoneHead.findViewById(R.id.titles_wall_rl).setVisibility(View.VISIBLE);
            mZoneHead.findViewById(R.id.medal_gift_wall_rl).setVisibility(View.VISIBLE);
            mZoneHead.findViewById(R.id.zone_user_login_tip).setVisibility(View.VISIBLE);
            mZoneHead.findViewById(R.id.zone_user_nologin_tip).setVisibility(View.GONE);
            mZoneHead.findViewById(R.id.zone_btn_layout).setVisibility(View.VISIBLE);
            mZoneHead.findViewById(R.id.rl_center).setPadding(0, UIUtil.getInstance().dp2px(55), 0, UIUtil.getInstance().dp2px(16));
        }

    }

    /**
     * 加载用户信息
     *
     * @param account
     */
    public void showInfoView(Account account) {

        // The account parameter hides the field of the same name. Counts are passed through
        // UIUtils.numberChange2 before display.
        mUserNick.setText(account.getFullName());
        ((TextView) mZoneHead.findViewById(R.id.zone_fans_count)).setText(UIUtils.numberChange2(account.fans_count));
        ((TextView) mZoneHead.findViewById(R.id.zone_follow_count)).setText(UIUtils.numberChange2(account.follow_count));
        ((TextView) mZoneHead.findViewById(R.id.zone_gift_count)).setText(UIUtils.numberChange2(account.gift_count));// 送礼数加载
        // 设置用户最上方头像资质 title 头像挂件
        TitleController.getInstance("个人空间标题(自己)", null).lowKey(account.getExtension().lowkey, account.getExtension().peerage_lowkey).pendant(mZoneHead.findViewById(R.id.pv_head), account.getExtension());

        String level_img_bg_url = account.getExtension().face_frame;
        if (!TextUtils.isEmpty(level_img_bg_url) && account.getExtension().peerage_lowkey == 0) {
        }

        Pendant.Privilege.parse(account.getExtension().frame_type);


        // Falls back to the default signature, and to empty text when neither is set.
        if (!TextUtils.isEmpty(account.signature)) {
            signatureText.setText("签名: " + account.signature);
        } else if (!TextUtils.isEmpty(account.default_signature)) {
            signatureText.setText("签名: " + account.default_signature);
        } else {
            signatureText.setText("");
        }

        ((UserIconView) mZoneHead.findViewById(R.id.sex_uv)).showSexIconAndContent(account);
        ((UserIconView) mZoneHead.findViewById(R.id.level_uv)).showLevelIconAndContent(account);
        ((UserIconView) mZoneHead.findViewById(R.id.vip_uv)).showVipIconAndContent(account, true);
        ((UserIconView) mZoneHead.findViewById(R.id.fortune_peerage_uv)).showFortuneOrPeerage(account);// 财富等级显示

        ((UserIconView) mZoneHead.findViewById(R.id.auth_uv)).showAuthIconAndInfo(account.authIcon, account.auth_info);
        ((UserIconView) mZoneHead.findViewById(R.id.cp_uv)).showCpIconAndContent(account.cpInfo, true, account);// 个人信息CP显示
        // Extension icons are rebuilt, then the page grid is reloaded and its badges updated.
        showExtensionUserIcon(account);
        myZoneGridView.refreshData();
        myZoneGridView.updateNotify();
    }

    /**
     * Rebuilds the extension icon row from scratch, one UserIconView per entry with an 8dp gap on
     * the right. With no extension or no icon list the row is hidden; an empty list leaves the row
     * visible with nothing in it.
     */
    private void showExtensionUserIcon(Account account) {

        LinearLayout linearLayout = mZoneHead.findViewById(R.id.extension_icon_ll);
        linearLayout.removeAllViews();

        if (account.getExtension() == null || account.getExtension().iconlist == null) {
            linearLayout.setVisibility(View.GONE);
            return;
        }

        int size = account.getExtension().iconlist.size();
        int rightMargin = UIUtil.getInstance().dp2px(8);
        for (int i = 0; i < size; ++i) {
            UserIconView userIconView = new UserIconView(getActivity());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, rightMargin, 0);
            userIconView.setLayoutParams(lp);
            userIconView.showExtensionUserIcon(account.getExtension().iconlist.get(i));
            linearLayout.addView(userIconView);
        }
        linearLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 粉丝提示气泡取消
     */
    public void updateFansNotify(int num) {
        // The argument is not read; the fans counter is always set to 0 and a broadcast tells the
        // other screens to update their badges.
        Session.getSharedSession().getNotifyNum().notifyFans = 0;
        if (getActivity() != null)
            getActivity().sendBroadcast(new Intent("update_notify_broadcast"));
    }

    /**
     * 礼物提示气泡取消
     */
    public void updateGiftNotify(int num) {
        // Same as updateFansNotify, for the received-gift counter.
        Session.getSharedSession().getNotifyNum().notifyRecevingGift = 0;
        if (getActivity() != null)
            getActivity().sendBroadcast(new Intent("update_notify_broadcast"));
    }

    /**
     * 请求数据
     */
    private void doAPI() {
        // Non-forced form, used by the delayed onResume refresh.
        doAPI(false);
    }

    /**
     * Starts the three data requests; each result arrives later through its listener. An anonymous
     * session only gets a login toast, and a null account does nothing. A uid of "-1" is replaced
     * by the session account before requesting. Both requests fall back to the cache when the
     * network call fails.
     */
    private void doAPI(boolean isRefresh) {

        if (Session.getCurrentAccount().isAnonymous()) {
            ToastUtils.show(getActivity(), "请先登录");
            return;
        }

        if (account == null) {
            return;
        }

        // 获取用户信息，结果在accountListener中处理
        if ("-1".equals(account.uid)) {
            account = Session.getCurrentAccount();
        }
        account.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseCacheWhenFailed);
        // accountListener repaints the header when the user info, face or cover request finishes.
        account.setListener(accountListener);
        account.refresh();

        //获取作品专辑
        accountAlbums.setListener(albumListener);
        accountAlbums.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseCacheWhenFailed);
        accountAlbums.getUserAlbums();


        getAwardData();
    }

    /**
     * Replaces the wall listener on each call, then requests the session user's walls. The
     * listener only redraws when errno is -1000 and the data changed since the last result. Titles
     * are drawn 14dp high, medals and gifts 24dp square. An empty title or gift list shows that
     * wall's placeholder view.
     */
    private void getAwardData() {
        wallObj.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj obj) {
                super.onRequestFinished(obj);
                if (getActivity() == null || getActivity().isFinishing())
                    return;
                if (obj.getErrno() != -1000) {
                    return;
                }
                if (!wallObj.dataChanged()) {
                    return;
                }


                int size = UIUtil.getInstance().dp2px(24);
                int size2 = UIUtil.getInstance().dp2px(14);

                boolean hasTitle = wallObj.getTitle().getData() != null && wallObj.getTitle().getData().size() > 0;
                boolean hasGift = wallObj.getGift().getData() != null && wallObj.getGift().getData().size() > 0;
                View nodataTipTv = mZoneHead.findViewById(R.id.nodata_tip_tv);
                View iconGiftIv = mZoneHead.findViewById(R.id.icon_gift_iv);
                nodataTipTv.setVisibility(hasTitle ? View.GONE : View.VISIBLE);
                iconGiftIv.setVisibility(hasGift ? View.GONE : View.VISIBLE);

                PeopleTitlesView titlesView = mZoneHead.findViewById(R.id.titles_vw);
                titlesView.show(wallObj.getTitle().getData(), size2);
                // Tapping a title opens its detail URL in a web view titled with the title's full
                // name.
                titlesView.setItemClick(new PeopleTitlesView.ItemClick() {
                    @Override
                    public void onItemClick(View view, ImageBean entityData) {
                        final TitleImageBean entity = (TitleImageBean) entityData;
                        SimpleWebView.launch(getActivity(), new SimpleWebView.SimpleWebViewParams()
                                .title(entity.getFullname()).url(entity.getDetail_url()));
                    }
                });

                AwardWallView medalView = mZoneHead.findViewById(R.id.awardwall_vw);
                medalView.show(wallObj.getMedal().getData(), size, size);
                AwardWallView giftWallView = mZoneHead.findViewById(R.id.gift_wall_vw);
                giftWallView.show(wallObj.getGift().getData(), size, size);
            }
        });
        wallObj.requestAwardWallData(Session.getCurrentAccount().uid);

    }

    /**
     * Redraws the cover and avatar from account and then clears the pending-face flag that
     * showInfToView checks. Right after a face upload the redraw waits 5000ms, otherwise it runs
     * at once. The cover URL gets the stored time suffix; an empty face URL falls back to the
     * default oval image.
     */
    private void updatePic() {
        boolean isModifyZonePic = ISp.BaseSp.getSp(getContext(), TempSp.class).isModifyZonePic();
        int delayedTime = 0;
        if (isModifyZonePic) {
            delayedTime = 5000;
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (getContext() == null || getActivity() == null || getActivity().isFinishing())
                    return;

                String modify_time = SharedPreferencesUtil.getSimpleString(KShareApplication.getInstance(), "get_account_home_bg_time");
                ULog.d(TAG, "account.homeImage = " + "22222");
                if (!TextUtils.isEmpty(account.homeImage)) {
                    ImageLoaderUtil.getInstance().displayImage(account.homeImage + "?" + modify_time, (ImageView) mZoneHead.findViewById(R.id.zone_top_image), ImageUtil.getDefaultOptionForZoneBg());
                }

                ULog.d("userFaceTest", "   myZoneFragment.showInfoToView()  account.getFace():" + account.getFace());
                if (!TextUtils.isEmpty(account.getFace())) {
                    GlideApp.with(getContext()).load(account.getFace()).placeholder(R.drawable.default_ovaled).error(R.drawable.default_ovaled).into(mUserHead);
                } else {
                    mUserHead.setImageResource(R.drawable.default_ovaled);// 加载默认头像
                }

                ISp.BaseSp.getSp(getContext(), TempSp.class).retModifyZonePic();
            }
        }, delayedTime);
    }

    /**
     * A picture upload takes two results. A camera or gallery result (CAMERA_PIC or ALBUM_PIC)
     * hands the picked file to CameraUtil and keeps a non-null result in scrolFile. A PHOTORESOULT
     * result then uploads scrolFile by uploadType. Results that are not OK are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK)
            return;
        if (requestCode == PHOTORESOULT) {
            if (scrolFile != null && scrolFile.length() > 0 && resultCode == Activity.RESULT_OK) {
                account.uploadImg = scrolFile.getPath();// 上传文件的地址
                switch (uploadType) {
                    // The cached copies of all three face URLs are evicted so the new face is
                    // fetched once uploaded.
                    case UPLOAD_FACE_PIC:
                        account.modifyMyFace();
                        ISp.BaseSp.getSp(getContext(), TempSp.class).setModifyZonePic();
                        ImageUtil.removeImageCacheFromMemoryDisk(Session.getCurrentAccount().getFace());
                        ImageUtil.removeImageCacheFromMemoryDisk(Session.getCurrentAccount().face_original);
                        ImageUtil.removeImageCacheFromMemoryDisk(Session.getCurrentAccount().face_small);
                        break;
                    case UPLOAD_ALBUM_PIC:
                        account.uploadUserAlbums();
                        break;
                    case UPLOAD_HOME_PIC:
                        // The cover is cached under its URL plus the time suffix, so that exact
                        // key is evicted before the new cover is uploaded.
                        String modify_time = SharedPreferencesUtil.getSimpleString(KShareApplication.getInstance(), "get_account_home_bg_time");
                        ImageUtil.removeImageCacheFromMemoryDisk(Session.getCurrentAccount().homeImage + "?" + modify_time);
                        account.modifyUserHomePic();
                        ISp.BaseSp.getSp(getContext(), TempSp.class).setModifyZonePic();
                        break;
                }
            }
            ULog.d(TAG, "-----------------111" + scrolFile);
        } else if (requestCode == CameraUtil.CAMERA_PIC || requestCode == CameraUtil.ALBUM_PIC) {
            File f = CameraUtil.onActivityResult(requestCode, resultCode, data, cameraFile, getActivity());
            if (f != null) {
                scrolFile = f;
            }
            ULog.d(TAG, "-----------------222" + scrolFile);
        }
    }

    /**
     * Set by createUploadDialog and read when the PHOTORESOULT result comes back.
     */
    private int uploadType;

    /**
     * 头像、封面图设置选项对话框
     */
    private void createUploadDialog(int type) {
        // Item ids drive the click handler below: 0 gallery, 1 camera, 2 view original face, 3
        // avatar pendant, 100 cancel. Only the face dialog offers pendant and original; album and
        // cover offer just gallery and camera. A null entry is added before cancel, and cancel and
        // dismissal do nothing.
        uploadType = type;
        List<DialogManager.ItemInfo> items = new ArrayList<>();
        switch (uploadType) {
            case UPLOAD_FACE_PIC:
                items.add(new DialogManager.ItemInfo(3, getString(R.string.zone_pendant), 0, R.drawable.icon_vip));
                items.add(new DialogManager.ItemInfo(2, getString(R.string.zone_origin_picture)));
                items.add(new DialogManager.ItemInfo(0, getString(R.string.album)));
                items.add(new DialogManager.ItemInfo(1, getString(R.string.carema)));
                break;
            case UPLOAD_ALBUM_PIC: // 上传专辑图片
            case UPLOAD_HOME_PIC: // 上传封面
                items.add(new DialogManager.ItemInfo(0, getString(R.string.album)));
                items.add(new DialogManager.ItemInfo(1, getString(R.string.carema)));
                break;
        }

        items.add(null);
        items.add(new DialogManager.ItemInfo(100, getString(R.string.cancel)));
        DialogManager.showSelectGroupDialog(getActivity(), items, 1, new DialogManager.OnClickListener() {

            @Override
            public void onItemClick(int id, String txt, DialogManager.ItemInfo item) {
                //图库
                if (id == 0) {
                    CameraUtil.gotoSysPic(getActivity()); //从图库选取图像
                    //相机
                } else if (id == 1) {
                    selectCameraPic();
                    //查看原图
                } else if (id == 2) {
                    // The time in milliseconds is appended to the original face URL so the preview
                    // never shows a stale cached copy.
                    IconPreviewActivity.launch(getContext(), account.face_original + "?" + System.currentTimeMillis());
                    //挂件
                } else if (id == 3) {
                    // The pendant page URL gets the signature from addSigToUrl plus needclose=1,
                    // and opens in a web view with a transparent, hidden title.
                    String url = UIUtils.addSigToUrl(UrlConfig.urlForApiKey(APIKey.APIKEY_USER_FRAMEURL));
                    HashMap<String, String> paramsMap = new HashMap<>();
                    paramsMap.put("needclose", "1");
                    String newUrl = URLUtils.URLEncode(url, paramsMap);
                    SimpleWebView.launch(getContext(), new SimpleWebView.SimpleWebViewParams().title("头像挂件").url(newUrl).showTitle(false).titleTransparent(true));
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * 拍照
     */
    public void selectCameraPic() {
        // The returned file is kept so onActivityResult can pass it back to CameraUtil when the
        // camera returns.
        cameraFile = CameraUtil.gotoSysCamera(this); //从相机获取图像
    }

    /**
     * Handles the buttons on feed rows: gift, comment, share and join chorus.
     */
    private class OnMultiItemAdapterClickListener extends NoDoubleOnCLickWeiboliuAdapterListener {

        @Override
        public void onNoDoubleClick(WeiBo weibo) {
            // Each gift click builds a new gift dialog for that item and points the gift at the
            // item's performer.
            ULog.d(TAG, "点击送礼 = " + weibo.tid);
            initGiftDialog(weibo.tid);
            sendGiftBottomDialog.setGift(getGiftObj(weibo));
            sendGiftBottomDialog.show();
        }

        @Override
        public void onClickPinglunBtn(WeiBo weibo) {
            // Anonymous users get a login prompt; otherwise the item is remembered for the comment
            // result handler and the input keyboard opens.
            if (Session.getCurrentAccount().isAnonymous()) { // 未登录提示登录
                KShareUtil.tipLoginDialog(getActivity());
            } else {
                selectedWeibo = weibo;
                sendMessageDialog(weibo);
            }
        }

        @Override
        public void onClickZhuanfaBtn(WeiBo weibo) {
            if (weibo == null)
                return;

            // Daily items use the daily share; other items get the feed-style share sheet without
            // a title.
            if (weibo.isDynamicWeibo()) {
                OnekeyShare.shareDaily(getActivity(), weibo);
            } else {
                OnekeyShare share = new OnekeyShare(weibo, getActivity(), true);
                share.setShowTitle(false);
                share.setWeiboLiuStyle(true);
                share.show();
            }
        }

        @Override
        public void onClickJoinHechang(WeiBo weibo) {
            // Order matters: initWeiBo picks the target item, initSongData needs it, and downSong
            // reads both.
            initWeiBo(weibo);
            initSongData(weibo);
            downSong();
        }

        @Override
        public void onClickGuzhuanBtn(WeiBo weibo) {

        }
    }

    private OnMultiItemAdapterClickListener mAdapterOnClickListener = new OnMultiItemAdapterClickListener();

    private SendGiftBottomDialog sendGiftBottomDialog;

    /**
     * The recipient, accompaniment id and performance id all come from the item's
     * getFanchangWeibo() entry.
     */
    private Gift getGiftObj(WeiBo weiBo) {
        Gift gift = new Gift();

        gift.touser = new Gift.SimpleUser();
        gift.touser.uid = weiBo.getFanchangWeibo().uid;
        gift.touser.nickname = weiBo.getFanchangWeibo().nickname;

        gift.mBzid = weiBo.getFanchangWeibo().bzid;
        gift.fcid = weiBo.getFanchangWeibo().fcid;
        return gift;
    }

    /**
     * Any previous dialog is destroyed first so only one is alive; the new one follows the current
     * light or dark theme.
     */
    private void initGiftDialog(String tid) {
        if (sendGiftBottomDialog != null) {
            sendGiftBottomDialog.destroy();
        }

        sendGiftBottomDialog = new SendGiftBottomDialog.Builder(getActivity())
                .setTid(tid)
                .setFrom(SendGiftBottomDialog.FROM.PLAYER)
                .setTheme(ThemeUtils.getInstance().isLightTheme() ? SendGiftBottomDialog.Theme.WHITE : SendGiftBottomDialog.Theme.BLACK)
                .setUserCache(false)
                .build();
    }

    /**
     * The keyboard is created once, but its listener is replaced on every call. On send, the
     * comment is written on the selectedWeibo field, which the caller set to this same item, and
     * the result goes to listen.
     */
    private void sendMessageDialog(final WeiBo selectedWeibo) {
        if (emotionMainFragment == null) {
            emotionMainFragment = new DJKeyboardMainFragment();
            emotionMainFragment.force_dark = false;
            emotionMainFragment.setHint(getString(R.string.comment_input_hint));
        }

        emotionMainFragment.setListener(new DJKeyboardMainFragment.SendClickListener() {
            @Override
            public void onSendClick(String content, ResMetaInfo resInfo) {
                MyZoneFragmentNew2.this.selectedWeibo.content = content;
                MyZoneFragmentNew2.this.selectedWeibo.setListener(listen);
                MyZoneFragmentNew2.this.selectedWeibo.writeComment(getActivity(), resInfo);
            }

            @Override
            public void onClose() {

            }

            @Override
            public void onOpen() {

            }
        });
        emotionMainFragment.show(getActivity().getSupportFragmentManager(), "AudioPlayCommentDetailActivity");
    }

    /**
     * The item the chorus is for: the clicked item, or the original it forwards when replyTo is
     * set.
     */
    private WeiBo mWeiBoJoinHechang;

    /**
     * The item exactly as clicked.
     */
    private WeiBo mInputWeiBoJoinHechang;

    public void initWeiBo(WeiBo weibo) {
        mInputWeiBoJoinHechang = weibo;
        mWeiBoJoinHechang = mInputWeiBoJoinHechang;
        if (mInputWeiBoJoinHechang.replyTo != null) {
            mWeiBoJoinHechang = mInputWeiBoJoinHechang.replyTo;
        }
    }

    private Song mSongJoinHechang;

    /**
     * If w is not the item passed to initWeiBo, w becomes the chorus target. The song's file URL
     * is cleared and its info refreshed, with failures reported by downListener.
     */
    public void initSongData(WeiBo w) {
        if (mInputWeiBoJoinHechang != w) {
            mWeiBoJoinHechang = w;
        }
        mSongJoinHechang = w.getSong();
        mSongJoinHechang.setListener(downListener);
        mSongJoinHechang.fileURL = null;
        mSongJoinHechang.refresh();
    }

    /**
     * Returns without a song. A numeric uid of 0 or less is a local song and shows an error; a
     * non-numeric uid throws, the exception is swallowed, and the flow goes on. A deleted invite
     * stops the flow with a toast.
     */
    public void downSong() {
        if (mSongJoinHechang == null) {
            return;
        }

        // 本地歌曲不要走接口判断
        try {
            if (Integer.parseInt(mSongJoinHechang.uid) <= 0) {
                Toaster.showShortAtCenter(getActivity(), getString(R.string.user_local_song_error));
                return;
            }
        } catch (Exception e) {

        }

        WeiBo weiBoInvite = mInputWeiBoJoinHechang.getInviteWeibo();
        if (weiBoInvite != null && weiBoInvite.isDeleted()) {
            KShareUtil.showToast(getActivity(), getContext().getString(R.string.invite_deleted));
            return;
        }

        // The target file path is the songs directory plus "/" plus the song's uid.
        mSongJoinHechang.fileURL = CommonUtil.getSongsDir() + "/" + mSongJoinHechang.uid;
        Song song;
        // The clone gets the chorus fields so the song held by this fragment keeps its own values;
        // if cloning fails the same object is changed.
        try {
            song = (Song) mSongJoinHechang.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            song = mSongJoinHechang;
        }

        // For an invite, the copy takes the performance id, the user and the cut times of the
        // target item.
        if (mSongJoinHechang.is_invite) {
            song.fcid = mSongJoinHechang.fcid;
            song.is_hechang = true;
            song.userId = mSongJoinHechang.userId;
            song.cut_start_time = mWeiBoJoinHechang.cut_start_time;
            song.cut_end_time = mWeiBoJoinHechang.cut_end_time;
        }

        // 对视频的合唱做特殊处理
        if (weiBoInvite != null && mSongJoinHechang.is_invite) {
            song.media = weiBoInvite.media;
        }

        // Video invites open the record dialog with false as the last argument, all others with
        // true.
        if (weiBoInvite != null && weiBoInvite.getMediaType() == WeiBo.MediaType.Video) {
            DialogUtil.showRecordDialog(song, getActivity(), false);
        } else {
            DialogUtil.showRecordDialog(song, getActivity(), true);
        }
    }

    /**
     * Listener for the song refresh started in initSongData; only failures act, showing the JSON
     * status toast.
     */
    private SimpleRequestListener downListener = new SimpleRequestListener() {

        @Override
        public void onRequestFinished(RequestObj obj) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            if (mSongJoinHechang == null) {
                return;
            }

            if (obj.getAPIKey() == APIKey.APIKey_FanChang_Info) {
            } else if (obj.getAPIKey() == APIKey.APIKey_Song_Info) {
            }
        }

        @Override
        public void onRequesting(RequestObj obj) {

        }

        @Override
        public void onRequestFailed(RequestObj obj) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            KShareUtil.showToastJsonStatus(getActivity(), obj);
        }

    };

    // 评论
    private WeiBo selectedWeibo;

    /**
     * On a successful reply it waits 100ms, shows success and adds one to the string reply count:
     * "5" becomes "6". Forwards and items of type BOTH count on replyTo; other items count on
     * themselves and then clear selectedWeibo.
     */
    private SimpleRequestListener listen = new SimpleRequestListener() {

        @Override
        public void onRequestFinished(RequestObj obj) {
            super.onRequestFinished(obj);
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            switch (obj.getAPIKey()) {
                case APIKey_Weibo_Reply:

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Toaster.showShort(getActivity(), "评论成功");
                            if (selectedWeibo.getWeiBoType() == WeiBo.TypeWeibo.FORWARD || selectedWeibo.getWeiBoType() == WeiBo.TypeWeibo.BOTH) {
                                int replyNum = Integer.parseInt(selectedWeibo.replyTo.replys) + 1;
                                selectedWeibo.replyTo.replys = "" + replyNum;
                                mAdapter.notifyDataSetChanged();
                            } else {
                                int plusOne = Integer.parseInt(selectedWeibo.replys) + 1;
                                selectedWeibo.replys = "" + plusOne;
                                mAdapter.notifyDataSetChanged();
                                selectedWeibo = null;
                            }

                        }
                    }, 100);
                    break;
            }
        }

        @Override
        public void onRequestFailed(RequestObj obj) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            if (obj.getErrno() == 21) {
                return;
            }

            switch (obj.getAPIKey()) {
                case APIKey_Weibo_Reply:
                    Toaster.showShort(getActivity(), ContextError.getErrorString(obj.getErrno(), obj.getErrObj()));
                    break;
            }
        }

    };

    /**
     * Maps 0..100 onto the animation's 0..1 and clamps above: 50 gives 0.5 and 150 gives 1. A
     * progress of 0 resets and hides the animation.
     */
    private void setProgress(int progress) {
        float i = progress / 100F;
        mPbLottie.setProgress(i > 1 ? 1 : i);
        if (mPbLottie.getVisibility() != View.VISIBLE)
            mPbLottie.setVisibility(View.VISIBLE);

        if (progress == 0) {
            setProgressZero();
        }
    }

    private void setProgressZero() {
        mPbLottie.setProgress(0);
        if (mPbLottie.getVisibility() == View.VISIBLE)
            mPbLottie.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private WeiBo mCurPlayWeiBo;
    ShowMoreMenuReciever showMoreMenuReciever;

    /**
     * Pauses the shared player only when the first media URL of the last item broadcast as playing
     * is the one PlayListContorller reports as playing.
     */
    private void releaseDynamicPlayer() {
        MediaPlayerService player = MediaPlayerService.getInstance();
        if (player != null) {
            if (mCurPlayWeiBo != null && mCurPlayWeiBo.mediaContent != null && mCurPlayWeiBo.mediaContent.size() > 0) {
                DynamicMediaBean dynamicMediaBean = mCurPlayWeiBo.mediaContent.get(0);
                if (PlayListContorller.getInstance().isPlaying(dynamicMediaBean.getUrl())) {
                    player.pause();
                }
            }
        }
    }

    /**
     * Undoes what onCreate and onCreateView set up: the EventBus subscription, the gift dialog,
     * the touch listener references and both broadcast receivers.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (sendGiftBottomDialog != null) {
            sendGiftBottomDialog.destroy();
        }
        if (mOnTouchListener != null) {
            mOnTouchListener = null;
        }
        if (mOnTouchListener_MyDispose != null) {
            mOnTouchListener = null;
        }
        if (mOnTouchListener_RecycyleVeiw != null) {
            mOnTouchListener_RecycyleVeiw = null;
        }
        if (getActivity() != null) {
            getActivity().unregisterReceiver(showMoreMenuReciever);
            getActivity().unregisterReceiver(mUiReciever);
        }

    }

    //头部View
    @Override
    public void onClick(View view) {
        // Checked in order: nickname or signature opens profile editing even for anonymous users,
        // the back button finishes the activity, any other click from an anonymous user prompts
        // login, and the rest are routed by view id.
        if (view == mUserNick || view == signatureText) {//点击用户名字或者个性签名
            EditProfileActivity.launch(getActivity(), Session.getCurrentAccount());
        } else if (view.getId() == R.id.my_ablum_back_layout) {
            if (getActivity() != null)
                getActivity().finish();
        } else if (Session.getCurrentAccount().isAnonymous()) { // 未登录提示登录
            KShareUtil.tipLoginDialog(getActivity());
        } else {
            switch (view.getId()) {
                case R.id.zone_fans_btn: // 粉丝数更新
                    UserList list = new UserList(UserList.UserListType.Fans);
                    list.uid = account.uid;
                    list.mTitle = "粉丝";

                    UserListSimpleActivity.launch(getActivity(), list, true);

                    updateFansNotify(0);
                    break;
                // A null or "0" follow count only shows a toast. The uid comparison ignores case:
                // another user's uid opens the generic follows list, the session user's own uid
                // opens the personal follow list.
                case R.id.zone_follow_btn: // 我的关注
                    // 关注数为0时提示
                    if (account.follow_count == null || account.follow_count.equals("0")) {
                        Toaster.showLongAtCenter(getActivity(), "没有关注的用户");
                        break;
                    }

                    if (!Session.getCurrentAccount().uid.equalsIgnoreCase(account.uid)) {
                        //不是当前的用户的id
                        UserList followList = new UserList(UserList.UserListType.Follows);
                        followList.uid = account.uid;
                        followList.mTitle = "关注";

                        UserListSimpleActivity.launch(getActivity(), followList);
                    } else {
                        //当前用户id
                        MyFollowUserListActivity.launch(getActivity());
                    }

                    break;
                case R.id.zone_gift_btn: // 查看对应uid的gift信息
                    GiftActivity.launch(getActivity(), account);
                    updateGiftNotify(0);
                    break;
                case R.id.zone_userhead_image:
                    createUploadDialog(UPLOAD_FACE_PIC);// 弹出修改头像提示框
                    break;
                case R.id.zone_userhead_layout:
                    createUploadDialog(UPLOAD_HOME_PIC);// 弹出修改封面提示框
                    break;
                // Wall entries do nothing until the wall data has a URL; the URL is parsed into an
                // item and opened through the shared entry handler.
                case R.id.titles_wall_rl:// 进入称号墙页面
                    if (wallObj.getTitle() == null || TextUtils.isEmpty(wallObj.getTitle().getUrl())) {
                        return;
                    }
                    GuangChang.Item item3 = URLUtils.parseUrlToItem(wallObj.getTitle().getUrl());
                    UIUtils.GuangChangItemEntryReal(getActivity(), item3, true, false);
                    break;
                case R.id.medal_wall_rl:// 进入徽章墙页面
                    if (wallObj.getMedal() == null || TextUtils.isEmpty(wallObj.getMedal().getUrl())) {
                        return;
                    }
                    GuangChang.Item item = URLUtils.parseUrlToItem(wallObj.getMedal().getUrl());
                    UIUtils.GuangChangItemEntryReal(getActivity(), item, true, false);
                    break;
                case R.id.gift_wall_rl:// 进入礼物墙页面
                    if (wallObj.getGift() == null || TextUtils.isEmpty(wallObj.getGift().getUrl())) {
                        return;
                    }
                    GuangChang.Item item2 = URLUtils.parseUrlToItem(wallObj.getGift().getUrl());
                    UIUtils.GuangChangItemEntryReal(getActivity(), item2, true, false);
                    break;
                // These ids exist only inside the popup, so moreMenuWindow is already built when
                // they are clicked; the popup closes after launching.
                case R.id.tv_history:
                    RoomRordActivity.launch(getActivity());
                    if (moreMenuWindow.isShowing())
                        moreMenuWindow.dismiss();//销毁
                    break;
                case R.id.tv_blacklist:// 黑名单页面
                    UserList blackList = new UserList(UserList.UserListType.BlackList);
                    blackList.uid = account.uid;
                    blackList.mTitle = "黑名单";
                    SimpleUserListActivity.launch(false, getActivity(), blackList);
                    if (moreMenuWindow.isShowing())
                        moreMenuWindow.dismiss();//销毁
                    break;
                case R.id.tv_collect:  // 收藏的作品
                    ZoneWorkActivity.launch(getContext());
                    if (moreMenuWindow.isShowing())
                        moreMenuWindow.dismiss();//销毁
                    break;
            }

        }
    }


    /**
     * Toggles the more popup at the int array passed in the "location" extra.
     */
    private class ShowMoreMenuReciever extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int[] location = intent.getIntArrayExtra("location");

            showOrCloseMoreMenu(location);
        }

    }


    /**
     * Called on the main thread when another screen posts a deleted item; removes the first row
     * with the same tid and stops there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public synchronized void removeWeiBo(WeiBo weibo) {
        Iterator<WeiBoLiuBean> iterator = mAdapter.getmList().iterator();
        while (iterator.hasNext()) {
            WeiBoLiuBean bean = iterator.next();
            if (bean instanceof WeiBo) {
                if (TextUtils.equals(weibo.tid, ((WeiBo) bean).tid)) {
                    iterator.remove();
                    mAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }


    /**
     * 当recycleView监听
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        // Decides who handles the current gesture. The first move only records its y. On later
        // moves, a list already scrolled down hands off to the list listener and a negative offset
        // hands off to the stretch listener. At the top, the direction decides: from y 400 a move
        // to 380 goes to the list and a move to 420 starts the stretch. An equal y keeps deciding.
        // Returning false lets RecyclerView keep scrolling as usual.
        boolean isFirst = true;
        int lastNumber_yuan = 0;

        private void setInitData() {
            isFirst = true;
            lastNumber_yuan = 0;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float scrollY = RecyclerViewUtil.getRecycleViewScrollY(mRecyclerView);
            ULog.out(TAG + ".scrollY:" + scrollY);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    ULog.d("OnTouch:", "初始监听器  按下:");
                    break;
                case MotionEvent.ACTION_MOVE:
                    isScrolling = true;
                    if (isFirst) {
                        ULog.d("OnTouch:", "初始监听器  第一次移动:");
                        lastNumber_yuan = (int) event.getY();
                        isFirst = false;
                    } else {
                        ULog.d("OnTouch:", "初始监听器  移动:    event.getY():" + event.getY() + "    mZoneHead.getY():" + mZoneHead.getY()
                                + "   mZoneHead.getTop():" + mZoneHead.getTop());
                        if (scrollY > 0) {
                            setInitData();
                            //说明头部View被RecycleView覆盖了
                            mRecyclerView.setOnTouchListener(mOnTouchListener_RecycyleVeiw);
                            break;
                        } else if (scrollY < 0) {
                            setInitData();
                            mRecyclerView.setOnTouchListener(mOnTouchListener_MyDispose);
                            break;
                        }
                        if (lastNumber_yuan > event.getY()) {
                            setInitData();
                            //说明向上移动,
                            mRecyclerView.setOnTouchListener(mOnTouchListener_RecycyleVeiw);
                        } else if (lastNumber_yuan < event.getY()) {
                            //说明向下移动
                            setInitData();
                            mRecyclerView.setOnTouchListener(mOnTouchListener_MyDispose);
                        }
                    }

                    break;
                // Lifting the finger clears the drag flag and hides the progress animation before
                // the next gesture.
                case MotionEvent.ACTION_UP:
                    isScrolling = false;
                    ULog.d("OnTouch:", "初始监听器  抬起:");
                    setProgressZero();
                    setInitData();
                    mRecyclerView.setOnTouchListener(mOnTouchListener);
                    break;
            }
            return false;
        }

    };


    /**
     * 后用于判断向上滑动
     */
    private View.OnTouchListener mOnTouchListener_RecycyleVeiw = new View.OnTouchListener() {

        // Active while the list scrolls normally; it only tracks the drag flag and hands back to
        // the deciding listener when the finger lifts.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            setProgressZero();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    ULog.d("OnTouch:", "RecycleView监听  按下:");
                    break;
                case MotionEvent.ACTION_MOVE:
                    isScrolling = true;
                    ULog.d("OnTouch:", "RecycleView监听  移动:");
                    break;
                case MotionEvent.ACTION_UP:
                    isScrolling = false;
                    ULog.d("OnTouch:", "RecycleView监听  抬起:");
                    //设置初始监听
                    mRecyclerView.setOnTouchListener(mOnTouchListener);
                    break;
            }

            return false;
        }
    };

    /**
     * 后用于判断向下滑动
     */
    private View.OnTouchListener mOnTouchListener_MyDispose = new View.OnTouchListener() {
        // mHeight is the current stretched header height; it starts from scrollHeight as read when
        // the fragment was constructed, and the clamp below raises it to the resting height before
        // it is used.
        boolean isFirst = true;
        boolean isFirst_2 = false;
        double mHeight = scrollHeight;

        /**
         * 累积不足1像素的滑动距离，保证头部高度变化过渡流畅
         */
        double sumLingshi = 0;

        // Stretches the header while the finger drags down at the top of the list, and refreshes
        // on release once the stretch reaches 200px.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    ULog.d("OnTouch:", "my按下:");
                    lastNumber = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    ULog.d("OnTouch:", "my移动:");
                    // The first move only sets the baseline and consumes the event, so the jump
                    // from the previous listener's position is not counted.
                    if (isFirst) {
                        lastNumber = event.getY();
                        isFirst = false;
                        ULog.d("zone_btn_layout", "---first--   :" + mZoneHead.getMeasuredHeight());
                        return true;
                    }
                    // Fractional moves are summed and only whole pixels are applied, at half rate.
                    // Steps of 0.6 and 0.7 sum to 1.3: the remainder is 0.3, so 1px is applied,
                    // mHeight grows 0.5 and 0.3 carries over. Java's % keeps the sign, so -1.3
                    // splits into -1 and -0.3.
                    sumLingshi += event.getY() - lastNumber;
                    double mo = sumLingshi % 1;
                    double moveY = sumLingshi - mo;

                    if (Math.abs(moveY) >= 1) {
                        mHeight = mHeight + moveY / 2;
                        sumLingshi -= moveY;
                    }
                    ULog.d("OnTouch:", "" + mUserHead.getTop() + "移动:" + (event.getY() - lastNumber) + " mHeight:" + mHeight +
                            " moveY:" + moveY + " mo:" + mo);


                    lastNumber = event.getY();
                    isScrolling = true;
                    break;
                case MotionEvent.ACTION_UP:
                    ULog.d("OnTouch:", "my抬起:");
                    // A release with at least 200px of stretch triggers the refresh; every state
                    // then resets and the deciding listener takes over.
                    if (mHeight - scrollHeight >= 200) {
                        refreshView();//触发刷新
                    }
                    sumLingshi = 0;
                    lastNumber = 0;
                    isFirst = true;
                    isFirst_2 = false;
                    mHeight = scrollHeight;
                    isScrolling = false;
                    setInitData();
                    mRecyclerView.setOnTouchListener(mOnTouchListener);

                    break;
                default:
                    ULog.d("OnTonch:", "my未知:");
                    break;
            }
            // The header never shrinks below its resting height.
            if (mHeight < scrollHeight) {
                mHeight = scrollHeight;
            }

            // The int cast applies before the division, so a 200px stretch gives progress 100 and
            // a full animation exactly at the refresh threshold.
            setProgress((int) (mHeight - scrollHeight) / 2);
            ULog.d("OnTouch22", "scrollHeight:" + scrollHeight + "  " +
                    "mHeight:" + mHeight + " mZoneHead.getY():" + mZoneHead.getY());
            // Writes into the same params the header layout listener uses, resizing the header
            // live.
            layoutParams.height = (int) mHeight;
            bg_parent_view.setLayoutParams(layoutParams);

            // 头部已恢复原高度时交回RecyclerView处理（跳过第一次事件）
            if ((mHeight - scrollHeight) / 2 <= 0 && isFirst_2) {
                setInitData();
                mRecyclerView.setOnTouchListener(mOnTouchListener_RecycyleVeiw);
            }
            isFirst_2 = true;
            return false;
        }

        // Resets the stretch state to the resting height before the next pull.
        private void setInitData() {
            isFirst = true;
            isFirst_2 = false;
            mHeight = scrollHeight;
            sumLingshi = 0;
        }

    };

}
