/*
 * Hosts the home screen's four swipeable tabs and the header's buttons and pop-up menu. onCreate
 * inflates the whole layout once and builds the pager, its tab indicator and the click handlers
 * through initView; onCreateView just hands back that same view. A page-change listener keeps the
 * tab title styling, the per-page analytics timing and a per-tab 90-second refresh throttle in
 * step with the selected page. A broadcast receiver, registered in onCreate and unregistered in
 * onDestroy, renames the fourth tab when a region is picked, and a one-second delayed request
 * prefetches start-up images.
 */
package cn.symetix.gallavia.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.RoomRordActivity;
import cn.symetix.gallavia.room.livehall.BaseFragment;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.ui.BaseFragmentTab;
import cn.symetix.gallavia.ui.NewFindActicity;
import cn.symetix.gallavia.ui.RegionSelectActivity;
import cn.symetix.gallavia.ui.SearchCommonActivity;
import cn.symetix.gallavia.utils.AuthCheck;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.widget.NoPreloadTabPageIndicator;
import cn.symetix.gallavia.widget.NoPreloadViewPager;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.StartPic;
import com.garretra.kshare.requestobjs.StartPicList;
import com.garretra.kshare.requestobjs.ThirdConfig;
import com.garretra.kshare.requestobjs.UserIdentify;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MainFragment extends BaseFragmentTab {

    /**
     * Root view inflated once in onCreate; onCreateView returns it each time instead of inflating
     * again, so view state survives when the fragment's view is rebuilt.
     */
    private ViewGroup container;

    NoPreloadViewPager mPager;
    NoPreloadTabPageIndicator indicator;
    private MainFragmentAdapter mAdapter;
    ProgressLoadingDialog loadingDialog;
    /**
     * Starts at 2 because initView selects the third tab by default; the page listener copies it
     * into lastPosition before overwriting it.
     */
    private int position = 2;// 记录之前选中的位置，刷新使用
    View head_add_layout;
    private View head_bangdan_btn;
    private View maskView;
    /**
     * 1 * 90 * 1000 = 90000 ms.
     */
    final private int UPDATE_INTERVAL = 1 * 90 * 1000;// 一定时间间隔才刷新
    /**
     * Last refresh time in milliseconds for each tab, indexed by page position 0 to 3; filled in
     * initView.
     */
    private ArrayList<Long> itemUIList = new ArrayList<Long>();

    /**
     * Registered for the "BROADCAST_REGION_SELECT_RESULT" action in onCreate and unregistered in
     * onDestroy, so it must keep the same instance for both calls.
     */
    private RegionSelectBroadCastReceiver receiver = new RegionSelectBroadCastReceiver();

    /**
     * Set when a tab title is tapped and cleared when the resulting page change is reported, so
     * the analytics event can tell a tap from a swipe.
     */
    private boolean mTabTitleClicked = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        ULog.d(TAG, "onCreate");
        ULog.out("fragment create:" + this.getClass().getSimpleName());

        // Inflated with a null parent, so the root has no layout parameters from a container until
        // it is attached later.
        container = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.activity_main_tabs, null);

        // Binding and the status-bar margin need the inflated view, so they must follow the
        // inflate and precede initView.
        ButterKnife.bind(this, container);
        dealWithStatusBarHolderHight();


        initView(container);
        // Defers the start-picture request by one second, so it does not compete with building the
        // tabs.
        delayIninDate();

        // 监听广播
        getContext().registerReceiver(receiver, new IntentFilter("BROADCAST_REGION_SELECT_RESULT"));
        super.onCreate(savedInstanceState);
        ULog.d(TAG, "onCreate end");
    }

    // 按状态栏高度设置顶部布局的上边距，取不到时使用默认尺寸
    private void dealWithStatusBarHolderHight() {
        int px = UIUtil.getInstance().getStatusBarHeight();
        if(px < 0){
            px = KShareApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.status_bar_height);
        }
        View view = container.findViewById(R.id.head_add_layout);
        // The cast needs head_add_layout's parent to be a RelativeLayout; any other parent type
        // would throw a ClassCastException.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        lp.topMargin = px;
        view.setLayoutParams(lp);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // mAdapter is set in onCreate, so this null check only skips the analytics call if
        // initView has not run.
        if (mAdapter!=null) {
            Fragment fragment = mAdapter.getItem(mPager.getCurrentItem());
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).startUmengEvent();
            }
            if (fragment instanceof cn.gallavia.blackbeauty.base.ui.BaseFragment) {
                ((cn.gallavia.blackbeauty.base.ui.BaseFragment) fragment).startUmengEvent();
            }
        }
        ULog.d(TAG, "onCreateView");
          // Returns the view built in onCreate instead of inflating a new one; onDestroyView
          // detaches it so it can be attached again here.
          return this.container;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Android will not add a view that still has a parent, so detaching the reused root here
        // lets the next onCreateView return it without an IllegalStateException.
        final ViewGroup parent = (ViewGroup) container.getParent();
        if (parent != null) {
            parent.removeView(container);
        }

    }

    /**
     * Reports only the analytics event for a page change; it is called directly from the indicator
     * listener built in initView, not registered on its own.
     */
    private NoPreloadViewPager.OnPageChangeListener mOnPageChangeListener = new NoPreloadViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int arg0) {
            ULog.d(TAG, "onPageSelected");
            // A tap on a tab title sets the flag just before the page changes, so the change is
            // logged as "Page_Clicked" and the flag is cleared; any other change, such as a swipe,
            // is logged as "Page_Scrolled".
            if(mTabTitleClicked){
                ULog.d("devTAB", "umeng send tabtitle click");
                mTabTitleClicked = false;
                MobclickAgent.onEvent(KShareApplication.getInstance(), "Page_Clicked");
            }else {
                ULog.d("devTAB", "umeng send page selected");
                MobclickAgent.onEvent(KShareApplication.getInstance(), "Page_Scrolled");
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    // 切换到对应的tab并刷新标题样式
    public void onTab1Click() {
        // Each tab method moves the pager and restyles the titles at once, without waiting for a
        // page-change callback.
        mPager.setCurrentItem(0);
        refreshTabText(0);
    }

    public void onTab2Click() {
        mPager.setCurrentItem(1);
        refreshTabText(1);
    }

    public void onTab3Click() {
        mPager.setCurrentItem(2);
        refreshTabText(2);
    }

    public void onTab4Click() {
        mPager.setCurrentItem(3);
        refreshTabText(3);
    }

    /**
     * These title views are never assigned in the code shown here, so refreshTabText relies on
     * them being set, for example by view binding, before any tab is selected.
     */
    public TextView tv_head_tab1, tv_head_tab2,tv_head_tab3,tv_head_tab4;

    /**
     * Makes the title at currentItem bold and fully opaque and every other title normal at 0.6
     * alpha; a value outside 0 to 3 leaves all four titles as they are.
     */
    private void refreshTabText(int currentItem) {
        switch (currentItem) {
            case 0:
                tv_head_tab1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tv_head_tab1.setAlpha(1.0f);
                tv_head_tab2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tv_head_tab2.setAlpha(0.6f);
                tv_head_tab3.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tv_head_tab3.setAlpha(0.6f);
                tv_head_tab4.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tv_head_tab4.setAlpha(0.6f);
                break;
            case 1:
                tv_head_tab1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tv_head_tab1.setAlpha(0.6f);
                tv_head_tab2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tv_head_tab2.setAlpha(1.0f);
                tv_head_tab3.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tv_head_tab3.setAlpha(0.6f);
                tv_head_tab4.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tv_head_tab4.setAlpha(0.6f);
                break;
            case 2:
                tv_head_tab1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tv_head_tab1.setAlpha(0.6f);
                tv_head_tab2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tv_head_tab2.setAlpha(0.6f);
                tv_head_tab3.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tv_head_tab3.setAlpha(1.0f);
                tv_head_tab4.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tv_head_tab4.setAlpha(0.6f);
                break;
            case 3:
                tv_head_tab1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tv_head_tab1.setAlpha(0.6f);
                tv_head_tab2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tv_head_tab2.setAlpha(0.6f);
                tv_head_tab3.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tv_head_tab3.setAlpha(0.6f);
                tv_head_tab4.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tv_head_tab4.setAlpha(1.0f);
                break;
            default:
                break;
        }
    }

    public void setCurrentPage(int currPage) {
        // mPager is created in initView during onCreate, so a call made before that is ignored
        // instead of throwing.
        if (mPager != null)
            mPager.setCurrentItem(currPage);
    }

    private void initView(ViewGroup sparentView) {
        // Seeds each of the four tabs with the current time, so an idle scroll within the first 90
        // seconds does not trigger a refresh.
        for (int i = 0; i < 4; ++i) {
            itemUIList.add(i, System.currentTimeMillis());
        }

        // 从本地读上次定位的城市用于显示
        SharedPreferences sp = getContext().getSharedPreferences("temp", Activity.MODE_PRIVATE);
        String region = sp.getString("lastRegion", "全国");
        // This must run before the adapter is built so tab 3 starts with the stored region as its
        // title. It falls back to "全国" when nothing has been stored.
        MainFragmentAdapter.CONTENT[3] = region;

        // Built only after CONTENT[3] has been set, so the fourth page title already shows the
        // stored region.
        mAdapter = new MainFragmentAdapter(getChildFragmentManager());
        mPager = (NoPreloadViewPager) sparentView.findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        // Sets the off-screen page limit to the page count, so all four pages are kept instead of
        // being destroyed when they scroll out of view.
        mPager.setOffscreenPageLimit(mAdapter.getCount());

        indicator = (NoPreloadTabPageIndicator) sparentView.findViewById(R.id.indicator);
        indicator.setIsHome(true);
        indicator.setViewPager(mPager);
        // Called after setViewPager so that setCurrentItem(2) and the title styling act on a pager
        // that already has its adapter.
        onTab3Click();// 默认加载完显示第三个tab

       indicator.setOnPageChangeListener(mOnPageChangeListener);
        indicator.setOnTabReselectedListener(new NoPreloadTabPageIndicator.OnTabReselectedListener() {

            @Override
            public void onTabClicked(int position) {
                // Marks the next page selection as a title tap for the analytics event chosen in
                // mOnPageChangeListener.
                mTabTitleClicked = true;
            }

            @Override
            public void onTabReselected(int position) {
                // Tapping the tab that is already selected causes no page change, so the flag is
                // cleared here, or the next swipe would be logged as a tap.
                mTabTitleClicked = false;
                // Tapping the region tab while it is already selected opens the region picker; its
                // result comes back through RegionSelectBroadCastReceiver.
                if (position == 3) {
                    RegionSelectActivity.launch(getContext());
                }
            }
        });

        indicator.setOnPageChangeListener(new NoPreloadViewPager.OnPageChangeListener() {
            // Overwritten with the field position on every selection before it is read, so the
            // initial -1 is never used as an index.
            int lastPosition = -1;

            @Override
            public void onPageSelected(int selectedPosition) {
                ULog.d(TAG, "onPageSelected: " + selectedPosition);
                // Moves the old selection into lastPosition before recording the new one. For
                // example, from tab 2 to tab 0 this ends analytics timing for page 2 and starts it
                // for page 0.
                lastPosition = position;
                position = selectedPosition;
                if (mAdapter != null) {
                    Fragment fragment = mAdapter.getItem(lastPosition);
                    if (fragment instanceof BaseFragment) {
                        ((BaseFragment) fragment).endUmeng();
                    }
                    if (fragment instanceof cn.gallavia.blackbeauty.base.ui.BaseFragment) {
                        ((cn.gallavia.blackbeauty.base.ui.BaseFragment) fragment).endUmeng();
                    }
                    fragment = mAdapter.getItem(mPager.getCurrentItem());
                    if (fragment instanceof BaseFragment) {
                        ((BaseFragment) fragment).startUmeng();
                        ((BaseFragment)fragment).startUmengEvent();
                    }
                    if (fragment instanceof cn.gallavia.blackbeauty.base.ui.BaseFragment) {
                        ((cn.gallavia.blackbeauty.base.ui.BaseFragment) fragment).startUmeng();
                        ((cn.gallavia.blackbeauty.base.ui.BaseFragment) fragment).startUmengEvent();
                    }
                }
                // Restyles the titles after a swipe as well, since only the tab methods restyle
                // them otherwise.
                refreshTabText(selectedPosition);
                // Forwards the selection to mOnPageChangeListener so it can log a tap or a swipe.
                mOnPageChangeListener.onPageSelected(selectedPosition);
            }

            @Override
            public void onPageScrolled(int scrolledPosition, float positionOffset, int positionOffsetPixels) {
                ULog.d(TAG, "onPageScrolled: " + scrolledPosition + "; " + positionOffset + "; " + positionOffsetPixels);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                ULog.d(TAG, "onPageScrollStateChanged: " + state);
                // Checks only when scrolling comes to rest on a page. It reads that tab's last
                // time and stamps the current time whether or not a refresh follows: a stamp
                // 100000 ms old is more than 90000, so refreshData runs, while one 30000 ms old
                // does not.
                if (state == NoPreloadViewPager.SCROLL_STATE_IDLE) {
                    // 刷新间隔90秒的单个ui
                    long lastUpdateTime = itemUIList.get(position);
                    itemUIList.set(position, System.currentTimeMillis());
                    if (System.currentTimeMillis() - lastUpdateTime > UPDATE_INTERVAL) {
                        refreshData();
                    }
                }
            }
        });

        // 点击顶部右上角按钮
        sparentView.findViewById(R.id.head_add_btn).setOnClickListener(mOnClickListener);
        head_bangdan_btn = sparentView.findViewById(R.id.head_bangdan_btn);
        head_bangdan_btn.setOnClickListener(mOnClickListener);
        head_add_layout = sparentView.findViewById(R.id.head_add_layout);
        head_add_layout.setOnClickListener(mOnClickListener);
        sparentView.findViewById(R.id.head_room_btn).setOnClickListener(mOnClickListener);
        sparentView.findViewById(R.id.head_room_record_btn).setOnClickListener(mOnClickListener);
        sparentView.findViewById(R.id.head_search_btn).setOnClickListener(mOnClickListener);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // No listener is set on these three ids in initView, so these cases are reached
                // only if they are set elsewhere.
                case R.id.head_weibo_btn_left:
                    mPager.setCurrentItem(0);
                    break;
                case R.id.head_weibo_btn_middle:
                    mPager.setCurrentItem(1);
                    break;
                case R.id.head_weibo_btn_right:
                    mPager.setCurrentItem(2);
                    break;
                case R.id.head_add_btn:
                    // 弹出+号相关菜单
                case R.id.head_add_layout: {
                    if (head_add_layout.getVisibility() == View.GONE) {
                        ViewHelper.setPivotX(head_add_layout, mPager.getWidth() - CommonUtil.dipToPixel(6));
                        ViewHelper.setPivotY(head_add_layout, CommonUtil.dipToPixel(45));
                        ObjectAnimator.ofFloat(head_add_layout, "scaleX", new float[]{0f, 1f}).setDuration(200).start();
                        ObjectAnimator.ofFloat(head_add_layout, "scaleY", new float[]{0f, 1f}).setDuration(200).start();
                        head_add_layout.setVisibility(View.VISIBLE);
                    } else {
                        head_add_layout.setVisibility(View.GONE);
                    }
                }
                break;
                case R.id.head_bangdan_btn: {
                    MobclickAgent.onEvent(getActivity(), "ClickBangdan");
                    //排行榜、新的发现
                    NewFindActicity.launch(getActivity());
                }
                break;
                case R.id.head_room_btn: {
                    // 在这里创建并进入房间.先过审核再创建房间
                    MobclickAgent.onEvent(getActivity(), "ClickMyRoom");
                    // Anonymous accounts only get a login prompt; the face check and room creation
                    // are skipped.
                    if(Session.getCurrentAccount().isAnonymous()) {
                        KShareUtil.tipLoginDialog(getActivity());
                    } else {
                        // The callback runs only after the face check passes. An existing room on
                        // the account is opened directly; otherwise a room is created after a
                        // second auth check.
                        AuthCheck.checkFaceAuth(getActivity(), UserIdentify.FROM_CREATE_ROOM, new Runnable() {
                            @Override
                            public void run() {
                                if (Session.getCurrentAccount().mRoom != null) {
                                    LiveRoomShareObject.launch(getActivity(), Session.getCurrentAccount().mRoom);
                                } else {
                                    // Built here but shown only when the room request starts; the
                                    // finished, failed and cancelled callbacks all dismiss it, so
                                    // no path leaves it on screen.
                                    loadingDialog = new ProgressLoadingDialog(getActivity(), "Loading...");
                                    AuthCheck.checkAuth(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {
                                            Room room = new Room();
                                            room.setListener(new SimpleRequestListener() {
                                                @Override
                                                public void onRequestStarted(RequestObj obj) {
                                                    super.onRequestStarted(obj);
                                                    if (loadingDialog != null && !loadingDialog.isShowing()) {
                                                        loadingDialog.show();
                                                    }
                                                }

                                                @Override
                                                public void onRequestFinished(RequestObj obj) {
                                                    super.onRequestFinished(obj);
                                                    KShareUtil.dismissAlerDialog(loadingDialog);
                                                    Room room = (Room) obj;
                                                    // -1000 is treated as success: only then is the new
                                                    // room stored on the account and opened. Any other
                                                    // code shows the matching error text as a toast.
                                                    if (room.getErrno() != -1000) {
                                                        ToastUtils.show(getActivity(), ContextError.getErrorString(obj.getErrno(), obj.getErrObj()));
                                                    } else {
                                                        Session.getCurrentAccount().mRoom = room;
                                                        LiveRoomShareObject.launch(getActivity(), Session.getCurrentAccount().mRoom);
                                                    }
                                                }

                                                @Override
                                                public void onRequestFailed(RequestObj obj) {
                                                    super.onRequestFailed(obj);
                                                    KShareUtil.dismissAlerDialog(loadingDialog);
                                                }

                                                @Override
                                                public void onRequestCancel(RequestObj obj) {
                                                    super.onRequestCancel(obj);
                                                    KShareUtil.dismissAlerDialog(loadingDialog);
                                                }
                                            });
                                            room.createRoom();
                                        }
                                    });
                                }
                            }
                        });
                        // The menu is hidden as soon as the checks begin, not when the room screen
                        // opens.
                        head_add_layout.setVisibility(View.GONE);
                    }
                }
                break;
                case R.id.head_room_record_btn: {
                    MobclickAgent.onEvent(getActivity(), "ClickRoomHistory");
                    //录制历史按钮
                    RoomRordActivity.launch(getActivity());
                    head_add_layout.setVisibility(View.GONE);
                }
                break;
                case R.id.head_search_btn: {
                    //搜索按钮,打开直播间搜索
                    MobclickAgent.onEvent(getActivity(), "SearchInHome");
                    SearchCommonActivity.launch(getActivity(), SearchCommonActivity.SearchType.Room);
                    head_add_layout.setVisibility(View.GONE);
                }
                break;
                default:
                    break;
            }
        }
    };

    @Override
    public void refreshData() {
        if (mAdapter!=null) {
            // Refreshes only the page now shown; each of the two base fragment types gets its own
            // check and call.
            Fragment fragment = mAdapter.getItem(mPager.getCurrentItem());
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).refreshData();
            }
            if (fragment instanceof cn.gallavia.blackbeauty.base.ui.BaseFragment) {
                ((cn.gallavia.blackbeauty.base.ui.BaseFragment) fragment).refreshData();
            }
        }
    }

    private void delayIninDate() {
        // The Handler uses the looper of the thread running onCreate, so initDate runs on that
        // thread after 1000 ms.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initDate();
            }
        }, 1000);
    }

    private void initDate() {
        getStartPic();
    }

    /**
     * Sends the stored tag, "0" if none has been saved, with the start-picture request. When it
     * finishes, it reads the cached "start_pic" JSON, saves that list's tag for the next request,
     * and preloads every entry with a non-empty image URL. An empty cache skips all of this.
     */
    public void getStartPic() {
        ThirdConfig config = new ThirdConfig();
        config.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj obj) {
                // Runs on finish whatever the response held; it works only from what is stored
                // under "start_pic".
                String data = PreferencesUtils.loadPrefString(getActivity(), "start_pic","");
                if (!TextUtils.isEmpty(data)) {
                    StartPicList list = new StartPicList();
                    list.parse(data);
                    PreferencesUtils.savePrefString(getActivity(), "start_pic_tag", list.tag);
                    for (int i = 0; i < list.mStartPics.size(); i++) {
                        StartPic pic = list.mStartPics.get(i);
                        if (!TextUtils.isEmpty(pic.image)) {
                            ImageLoaderUtil.getInstance().loadImage(pic.image, ImageUtil.getDefaultOption(), null);
                        }
                    }
                }
            }
        });

        String tag = PreferencesUtils.loadPrefString(getActivity(), "start_pic_tag", "0");
        config.setTag(tag);
        config.doAPI(APIKey.APIKey_Get_Start_Pic);
    }

    /**
     * Covers the window that owns token with a full-screen, half-transparent black view;
     * removeMask takes it away.
     */
    private void addMask(final IBinder token) {
        final WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.format = PixelFormat.TRANSLUCENT;
        params.type = 1000; // 子窗口类型，依附于token所属窗口
        params.token = token;

        maskView = new View(getContext());
        maskView.setBackgroundColor(0x7F000000);
        maskView.setFitsSystemWindows(false);
        // Back removes the mask and consumes the key; every other key is passed on.
        maskView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    removeMask();
                    return true;
                }
                return false;
            }
        });

        manager.addView(maskView, params);
    }

    private void removeMask() {
        // The null check makes a repeated call harmless, and clearing maskView afterward lets
        // addMask create a fresh view next time.
        if (maskView != null) {
            final WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

            // Removes the view at once, not on a later frame, so the mask is gone before this
            // method returns.
            manager.removeViewImmediate(maskView);
            maskView = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        ULog.d(TAG, "onResume");
        // Tells the current page to restart analytics timing, matching the endUmeng call made in
        // onPause.
        updateNotify();
        if (mAdapter!=null) {
            Fragment fragment = mAdapter.getItem(mPager.getCurrentItem());
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).startUmeng();
            }
            if (fragment instanceof cn.gallavia.blackbeauty.base.ui.BaseFragment) {
                ((cn.gallavia.blackbeauty.base.ui.BaseFragment) fragment).startUmeng();
            }
        }
        ULog.d(TAG, "onResume end");
    }

    @Override
    public void onPause() {
        super.onPause();
        ULog.d(TAG, "onPause");
        isRunningInBg = false;
        // Closes the add menu whenever the fragment pauses, so it is not left open on return.
        head_add_layout.setVisibility(View.GONE);
        if (mAdapter!=null) {
            Fragment fragment = mAdapter.getItem(mPager.getCurrentItem());
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).endUmeng();
            }
            if (fragment instanceof cn.gallavia.blackbeauty.base.ui.BaseFragment) {
                ((cn.gallavia.blackbeauty.base.ui.BaseFragment) fragment).endUmeng();
            }
        }

        ULog.d(TAG, "onPause end");
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; this uses the context from getContext(), so it
        // must run while the fragment is still attached.
        getContext().unregisterReceiver(receiver);
    }

    /**
     * Empty here, so the call in onResume does nothing.
     */
    @Override
    public void updateNotify() {
    }

    /**
     * Receives the region chosen in the region picker and puts it in the fourth tab's title.
     */
    class RegionSelectBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra key "region" must match what the sender puts into the
            // "BROADCAST_REGION_SELECT_RESULT" intent.
            String selectRegion = intent.getStringExtra("region");
            ULog.out("收到RegionSelectBroadCastReceiver:" + selectRegion);
            // Only the visible title of tab 3 changes here. MainFragmentAdapter.CONTENT[3] and the
            // stored lastRegion are not updated by this receiver.
            indicator.getTabTextView(3).setText( selectRegion);
        }
    }
}
