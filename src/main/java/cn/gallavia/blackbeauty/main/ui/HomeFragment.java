/*
 * Hosts the home screen: a top tab bar over a swipeable pager of tab pages, built once in onCreate
 * from the shared HomeTabsObj tab list and kept across view recreation by reusing one inflated
 * container. A page-change listener moves analytics start and end calls from the page being left
 * to the page being entered, resumes or stops the JingXuan page, and restyles the header and the
 * host activity's bottom bar. A HomeTabsObj reload or a HomeTabsChangedEvent rebuilds the per-tab
 * timestamps and refreshes the adapter and tab bar. EventBus registration starts in onCreate and
 * ends in onDestroy. One click listener drives a header pop-up menu for search, room creation,
 * room history and BangDanActicity.
 */
package cn.gallavia.blackbeauty.main.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.base.ui.BaseMvpFragment;
import cn.gallavia.blackbeauty.main.adapter.HomeFragmentAdapter;
import cn.gallavia.blackbeauty.main.jingxuan2.JXProgressTouchView;
import cn.gallavia.blackbeauty.main.jingxuan2.JingXuan2Fragment;
import cn.gallavia.blackbeauty.main.jingxun2_room.LiveRoomManager;
import cn.gallavia.blackbeauty.main.presenter.HomePresenter;
import cn.gallavia.blackbeauty.main.presenter.view.HomeUII;
import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.gallavia.blackbeauty.widgets.HomeSlideTabLayout;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.event.ChangeTabEvent;
import cn.symetix.gallavia.event.HomeTabsChangedEvent;
import cn.symetix.gallavia.event.JxRefreshEvent;
import cn.symetix.gallavia.main.MainFragmentAdapter;
import cn.symetix.gallavia.player.list.PlayerSeekBar3;
import cn.symetix.gallavia.room.RoomFloatManager;
import cn.symetix.gallavia.room.RoomRordActivity;
import cn.symetix.gallavia.room.giftchallenge.GiftChallengeDemoActivity;
import cn.symetix.gallavia.room.livehall.BaseFragment;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.ui.HomeTabWebViewFragment;
import cn.symetix.gallavia.ui.SearchCommonActivity;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.AuthCheck;
import cn.symetix.gallavia.utils.sp.ISp;
import cn.symetix.gallavia.utils.sp.TempSp;
import cn.symetix.gallavia.widget.CpOnlineNotityView;
import cn.symetix.gallavia.widget.JX2HomeViewPager;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.HomeTabsObj;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.RoomUserList;
import com.garretra.kshare.requestobjs.ScreenAd;
import com.garretra.kshare.requestobjs.ScreenPopObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UserIdentify;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements HomeUII so HomePresenter can push friend-online results, foreground notices and
 * refresh requests back into this view.
 */
public class HomeFragment extends BaseMvpFragment<HomePresenter> implements HomeUII {
    private static final String TAG = "HomeFragment";
    /**
     * Public and returned by getSeekBar(); onActivityCreated hands it to the activity's touch view
     * and onPause calls recover() on it, so it must be set before either runs.
     */
    public PlayerSeekBar3 app_video_seekBar;
    public View title_layout_rel;
    /**
     * head_add_layout is the pop-up menu overlay toggled from the header, and head_add_content is
     * the panel inside it that is scaled in when the menu opens.
     */
    View head_add_layout, head_add_content;
    private View head_bangdan_btn;
    JX2HomeViewPager mPager;
    HomeSlideTabLayout tabLayout;
    CpOnlineNotityView cpOnlineNotityView;
    /**
     * Root view inflated once in onCreate and returned by every onCreateView call; onDestroyView
     * detaches it from its old parent so the same view can be attached again.
     */
    private ViewGroup container;
    private HomeFragmentAdapter mAdapter;
    private Account mAccount;
    /**
     * Created only when the room button has to create a new room; shown when that request starts
     * and dismissed when it finishes, fails or is cancelled.
     */
    ProgressLoadingDialog loadingDialog;
    //是否禁用消息推荐
    private int mdisable_pr = -1;
    //页面选择的索引
    private int position = HomeTabsObj.getInstance().getSelected_tab_index();
    /**
     * Field initialisers read HomeTabsObj when the fragment is constructed, so its tab list must
     * already contain the selected index. This bean is kept so onTabsChangedEvent can find the
     * same tab's new index by its mode after the list is replaced.
     */
    private HomeTabsObj.TabBean curTabBean = HomeTabsObj.getInstance().getRmTabBeans().get(position);

    /**
     * One millisecond timestamp per tab, indexed like the tab list. onPageScrollStateChanged
     * compares it with the current time to decide whether a page needs a refresh. Every rebuild
     * fills it with the current time, so a freshly loaded tab is not refreshed straight away.
     */
    private ArrayList<Long> itemUIList = new ArrayList<Long>();

    public JX2HomeViewPager getPager() {
        return mPager;
    }

    /**
     * Returns null until initView has built the adapter; otherwise it casts the adapter's fragment
     * for the JingXuan mode to JingXuan2Fragment.
     */
    public JingXuan2Fragment getJX2Fragment() {
        return mAdapter == null ? null :
                (JingXuan2Fragment) mAdapter.getFragment(HomeTabsObj.Mode.JingXuan);
    }

    public SongHotFragment getSongHotFragment() {
        return mAdapter == null ? null :
                (SongHotFragment) mAdapter.getFragment(HomeTabsObj.Mode.SongRank);
    }

    /**
     * Builds the whole view tree here rather than in onCreateView, so the pager, adapter and
     * listeners exist before any view is requested and outlive view destruction. ButterKnife binds
     * against the container before initView reads views from it. The HomeTabsObj listener is
     * installed in initData before the presenter's initData runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainHostActivity main = MainHostActivity.get();
        if (main != null) {
            // Registers this instance with the host activity; onDestroy clears the reference only
            // if it still points at this instance.
            main.home_frag = this;
        }
        // Inflated with a null parent so it stays unattached until onCreateView returns it.
        container = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.bb_fragment_home, null);
        ButterKnife.bind(this, container);
        initData();
        initView(container);
        getPresenter().initData();
        getPresenter().registerRegion();
        EventBus.getDefault().register(this);
        // 显示开屏窗口
        ScreenAd.showIfNeeded(getActivity());
    }

    /**
     * Returns the prebuilt container rather than inflating a new one, and restarts the analytics
     * event on the current page. There are two unrelated BaseFragment types, so each is checked
     * separately, and a page matching both gets both calls.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mAdapter != null) {
            Fragment fragment = mAdapter.getItem(mPager.getCurrentItem());
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).startUmengEvent();
            }
            if (fragment instanceof cn.gallavia.blackbeauty.base.ui.BaseFragment) {
                ((cn.gallavia.blackbeauty.base.ui.BaseFragment) fragment).startUmengEvent();
            }
        }
        return this.container;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreate because the title bar margin depends on the status bar
        // height.
        dealWithStatusBarHolderHight();
        // getTouchView looks the view up in the activity's layout, so this needs the activity's
        // views to exist, which holds by onActivityCreated.
        getTouchView().setPlayerSeekBar3(getSeekBar());
    }

    /**
     * Restarts page analytics, hides the activity's bottom line while the JingXuan page is shown,
     * restyles the header with isJustStart set to true, and re-checks the account.
     */
    @Override
    public void onResume() {
        super.onResume();
        ULog.d(TAG, "onResume");
        updateNotify();
        if (mAdapter != null) {
            Fragment fragment = mAdapter.getItem(mPager.getCurrentItem());
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).startUmeng();
            }
            if (fragment instanceof cn.gallavia.blackbeauty.base.ui.BaseFragment) {
                ((cn.gallavia.blackbeauty.base.ui.BaseFragment) fragment).startUmeng();
            }

            getActivity().findViewById(R.id.bottom_line).setVisibility(fragment instanceof JingXuan2Fragment ? View.GONE : View.VISIBLE);
        }
        ULog.d(TAG, "onResume end");
        refreshBottomTabs(position, true);

        Account curAcc = Session.getCurrentAccount();
        // On the first resume mAccount is null, so nothing is requested here (initData already
        // made the request). Later resumes request again only when the logged-in uid has changed
        // since the previous resume.
        if (mAccount != null && curAcc != null && !TextUtils.equals(mAccount.uid, curAcc.uid)) {
            requestScrrenPopData();
        }
        mAccount = curAcc;
        // Passes the current account's disable_pr together with the value seen on the previous
        // resume; on the first resume that previous value is -1.
        changeTitles(curAcc.getExtension().disable_pr, mdisable_pr);
    }

    /**
     * Pushes the title bar down by the status bar height via its top margin. A negative height
     * from UIUtil falls back to the status_bar_height dimension resource.
     */
    private void dealWithStatusBarHolderHight() {
        int statusBarHeight = UIUtil.getInstance().getStatusBarHeight();
        if (statusBarHeight < 0) {
            statusBarHeight = KShareApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.status_bar_height);
        }
        View titleView = container.findViewById(R.id.title_layout_rel);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
        lp.topMargin = statusBarHeight;
        titleView.setLayoutParams(lp);
    }

    @Override
    public void onDestroyView() {
        // Stops the online-notice animation and detaches the container, because a view that still
        // has a parent cannot be added to a new one when onCreateView returns it again.
        super.onDestroyView();
        cpOnlineNotityView.clearAnim();
        ViewGroup vp = (ViewGroup) container.getParent();
        if (vp != null) {
            vp.removeView(container);
        }
    }

    /**
     * JingXuan and activity tabs get fixed drawables on the two header icons; every other tab
     * takes theme attributes. Each icon is null-checked before use, and the tab texts are
     * recoloured for the given index.
     */
    private void refreshTabText(int index) {
        boolean isJX = HomeTabsObj.getInstance().isJxPage(index);
        boolean isAC = HomeTabsObj.getInstance().isActivityPage(index);
        ImageView ibSearch = container.findViewById(R.id.iv_bangdan_icon);
        ImageView ibAdd = container.findViewById(R.id.head_add_btn);
        if (null != ibSearch) {
            if (isJX || isAC) {
                ibSearch.setImageResource(R.drawable.ic_main_more);
            } else {
                ibSearch.setImageDrawable(AttrsUtils.getValueOfDrawableAttr(getContext(), R.attr.icon_main_more));
            }
        }
        if (null != ibAdd) {
            if (isJX || isAC) {
                ibAdd.setImageResource(R.drawable.ic_main_search);
            } else {
                ibAdd.setImageDrawable(AttrsUtils.getValueOfDrawableAttr(getContext(), R.attr.icon_search2));
            }
        }
        tabLayout.changeTabTextsColor(index);
    }

    /**
     * The red dot with the online count appears only when the presenter flags it and the Online
     * tab is not the current page; otherwise the dot on the Online tab is cleared. Either way the
     * request time is saved for appForeground's throttle.
     */
    @Override
    public void friendIsOnLine(boolean noZaiXian, RoomUserList list) {
        cpOnlineNotityView.fillDataForView(list);
        if (noZaiXian && !HomeTabsObj.getInstance().isZaiXian(mPager.getCurrentItem())) {
            tabLayout.showRedDot(HomeTabsObj.Mode.Online, list.mUserList.size());
        } else {
            tabLayout.hideMsg(HomeTabsObj.getInstance().getIndexByModeName(HomeTabsObj.Mode.Online.name()));
        }
        ISp.BaseSp.getSp(getActivity(), TempSp.class).setLastRequestFriendTime(System.currentTimeMillis());
    }

    @Override
    public void appForeground() {
        long lastRequestFriendTime = ISp.BaseSp.getSp(getActivity(), TempSp.class).getLastRequestFriendTime();
        // Both times are truncated to whole seconds before subtracting, and the limit works out to
        // 900 seconds. Example: last request at 1,000,000 ms and now at 1,901,500 ms gives 1901 −
        // 1000 = 901 > 900, so the presenter fetches again.
        if (((System.currentTimeMillis() / 1000) - (lastRequestFriendTime / 1000)) > (15 * 60 * 1000 / 1000)) {
            getPresenter().getFriendOnlineMsg();
        }
    }

    /**
     * Does nothing if called before initView has created the pager.
     */
    public void setCurrentPage(int index) {
        if (mPager != null) mPager.setCurrentItem(index);
    }

    /**
     * 设置默认Tab
     */
    private void selectDefaultTab() {
        //选中
        int tabIdx = HomeTabsObj.getInstance().getSelected_tab_index();
        // Position and curTabBean are set here directly so they match the selected tab even if the
        // pager's page-change listener does not fire for it.
        tabLayout.setCurrentTab(tabIdx);
        position = tabIdx;
        curTabBean = HomeTabsObj.getInstance().getRmTabBeans().get(position);
        refreshTabText(tabIdx);
    }

    /**
     * 初始化顶部TAB
     */
    private void initSlidingTabLayout() {
        // Called again whenever HomeTabsObj reloads, so the tab bar is rebuilt against the pager's
        // current adapter.
        tabLayout.init(HomeTabsObj.getInstance().getMargin());
        tabLayout.setViewPager(mPager);
    }

    private void initData() {
        // Installs a listener on the shared HomeTabsObj so a reloaded tab list rebuilds the
        // timestamps, notifies the adapter, re-initialises the tab bar and selects the index that
        // came with the result.
        HomeTabsObj.getInstance().setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj result) {
                super.onRequestFinished(result);
                // Only errno -1000 continues; any other result returns early and leaves the
                // current tabs in place.
                if (result.getErrno() != -1000) {
                    return;
                }
                ULog.d(TAG, "HomeTabsObj..RmTabBeans..size:" + HomeTabsObj.getInstance().getRmTabBeans().size());
                itemUIList.clear();
                for (int i = 0; i < HomeTabsObj.getInstance().getRmTabBeans().size(); i++) {
                    itemUIList.add(i, System.currentTimeMillis());
                }
                mAdapter.notifyDataSetChanged();
                initSlidingTabLayout();
                mPager.setCurrentItem(((HomeTabsObj) result).getSelected_tab_index());
            }
        });

        // The pop-up request is made once at creation; onResume repeats it only after an account
        // switch.
        requestScrrenPopData();
    }

    private void initView(ViewGroup v) {
        itemUIList.clear();
        for (int i = 0; i < HomeTabsObj.getInstance().getRmTabBeans().size(); i++) {
            itemUIList.add(i, System.currentTimeMillis());
        }

        String defaultRegion = getContext().getSharedPreferences("temp", Context.MODE_PRIVATE).getString("lastRegion", "全国");
        // The fourth title shows the last saved region. It falls back to 全国 when no region has been
        // saved.
        MainFragmentAdapter.CONTENT[3] = defaultRegion;
        // Uses the child fragment manager so the tab pages are nested in this fragment's
        // lifecycle.
        mAdapter = new HomeFragmentAdapter(getChildFragmentManager(), this);
        mPager = (JX2HomeViewPager) v.findViewById(com.gallavia.douyin.R.id.pager);
        // main_head is given to the pager here, and refreshBottomTabs and checkZhuYe later change
        // its background and visibility through it.
        mPager.main_head = v.findViewById(R.id.main_head);
        mPager.setAdapter(mAdapter);

        // The limit equals the page count taken at this moment. Example: with 6 tabs, all 6 pages
        // stay created while the user swipes between them.
        mPager.setOffscreenPageLimit(mAdapter.getCount());

        initSlidingTabLayout();

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            int lastPosition = -1;

            @Override
            public void onPageSelected(int position) {
                ULog.d(TAG, "onPageSelected: " + position);
                // The outer field still holds the page that was shown, so it is saved as
                // lastPosition before being overwritten; the parameter named position shadows that
                // field inside this method.
                lastPosition = HomeFragment.this.position;
                HomeFragment.this.position = position;
                curTabBean = HomeTabsObj.getInstance().getRmTabBeans().get(position);

                if (mAdapter != null) {
                    // Ends analytics on the page being left before starting it on the newly
                    // current page.
                    Fragment lastFragment = mAdapter.getItem(lastPosition);
                    if (lastFragment instanceof BaseFragment) {
                        ((BaseFragment) lastFragment).endUmeng();
                    }
                    if (lastFragment instanceof cn.gallavia.blackbeauty.base.ui.BaseFragment) {
                        ((cn.gallavia.blackbeauty.base.ui.BaseFragment) lastFragment).endUmeng();
                    }

                    Fragment fragment = mAdapter.getItem(mPager.getCurrentItem());
                    if (fragment instanceof BaseFragment) {
                        ((BaseFragment) fragment).startUmeng();
                        ((BaseFragment) fragment).startUmengEvent();
                    }
                    if (fragment instanceof cn.gallavia.blackbeauty.base.ui.BaseFragment) {
                        ((cn.gallavia.blackbeauty.base.ui.BaseFragment) fragment).startUmeng();
                        ((cn.gallavia.blackbeauty.base.ui.BaseFragment) fragment).startUmengEvent();
                    }
                    // The JingXuan page resumes only when it becomes the selected page. Every
                    // other selection calls doStop on it, even when the page being left was not
                    // JingXuan.
                    Fragment realFm = mAdapter.getFragment(HomeTabsObj.Mode.JingXuan);
                    if (realFm != null && realFm instanceof JingXuan2Fragment) {
                        JingXuan2Fragment jx = (JingXuan2Fragment) realFm;
                        if (HomeTabsObj.getInstance().isJxPage(HomeFragment.this.position)) {
                            jx.doResume();
                        } else {
                            jx.doStop();
                        }
                    }
                }

                refreshBottomTabs(HomeFragment.this.position, false);
                refreshTabText(HomeFragment.this.position);
                if (HomeTabsObj.getInstance().isZaiXian(HomeFragment.this.position)) {
                    tabLayout.hideMsg(HomeTabsObj.getInstance().getIndexByModeName(HomeTabsObj.Mode.Online.name()));
                }
                if (HomeTabsObj.getInstance().isJxPage(HomeFragment.this.position)) {
                    // Entering the JingXuan page closes the floating room window.
                    RoomFloatManager.closeFloatIngRoom();
                }
                getActivity().findViewById(R.id.bottom_line).setVisibility(HomeTabsObj.getInstance().isJxPage(HomeFragment.this.position) ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                ULog.d(TAG, "onPageScrolled: " + position + "; " + positionOffset + "; " + positionOffsetPixels);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                ULog.d(TAG, "onPageScrollStateChanged: " + state);
                if (state == android.support.v4.view.ViewPager.SCROLL_STATE_IDLE) {
                    long lastTime = itemUIList.get(position);
                    itemUIList.set(position, System.currentTimeMillis());
                    if ((System.currentTimeMillis() - lastTime) > 90 * 1000) {
                        try {
                            Fragment fragment = mAdapter == null ? null : mAdapter.getItem(mPager.getCurrentItem());
                            // A null current page or the JingXuan page is never refreshed this
                            // way; if the lookup throws, the catch falls through and refreshData
                            // still runs.
                            if (fragment == null || fragment instanceof JingXuan2Fragment) {
                                return;
                            }
                        } catch (Exception e) {

                        }
                        refreshData();
                    }
                }
            }
        });

        // Each header button shares mOnClickListener, which dispatches on the view id.
        v.findViewById(R.id.head_add__rl).setOnClickListener(mOnClickListener);

        head_bangdan_btn = v.findViewById(R.id.head_bangdan_btn);
        head_bangdan_btn.setOnClickListener(mOnClickListener);

        head_add_layout = v.findViewById(R.id.head_add_layout);
        head_add_layout.setOnClickListener(mOnClickListener);

        head_add_content = v.findViewById(R.id.head_add_content);
        v.findViewById(R.id.head_room_btn).setOnClickListener(mOnClickListener);

        v.findViewById(R.id.head_room_record_btn).setOnClickListener(mOnClickListener);

        v.findViewById(R.id.head_search_btn).setOnClickListener(mOnClickListener);

        // The test button is hidden, but when the layout has it a click still opens
        // GiftChallengeDemoActivity.
        if (v.findViewById(R.id.head_test_btn) != null) {
            v.findViewById(R.id.head_test_btn).setVisibility(View.GONE);
            v.findViewById(R.id.head_test_btn).setOnClickListener(view -> {
                GiftChallengeDemoActivity.launch(getActivity());
            });
        }

        // Defers selecting the default tab until the tab bar's first layout pass, then removes
        // itself so it runs only once.
        tabLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                selectDefaultTab();
                tabLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * 改变底部TAB的显示样式
     *
     * @param index
     */
    public void refreshBottomTabs(int index, boolean isJustStart) {
        // Activity and JingXuan tabs get the shadow background and ask the host activity for its
        // JingXuan or activity mode. Other tabs restore the themed background, falling back to
        // wb_background. isJustStart is passed through unchanged.
        boolean isActivity = HomeTabsObj.getInstance().isActivityPage(index);
        boolean isJX = HomeTabsObj.getInstance().isJxPage(index);
        if (isActivity || isJX) {
            mPager.main_head.setBackgroundResource(R.drawable.bg_recorder_shadow3);
            MainHostActivity main = (MainHostActivity) getActivity();
            if (main != null) {
                main.showJXorAC(true, isJX, isJustStart);
            }

        } else {
            MainHostActivity main = (MainHostActivity) getActivity();
            if (main != null) {
                main.showJXorAC(false, false, isJustStart);
            }
            mPager.main_head.setBackgroundResource(AttrsUtils.getValueOfResourceIdAttr(getActivity(), R.attr.bb_background, R.color.wb_background));
        }
    }

    public PlayerSeekBar3 getSeekBar() {
        return app_video_seekBar;
    }

    /**
     * Looks the view up in the activity on each call, so it needs an attached activity.
     */
    public JXProgressTouchView getTouchView() {
        return (JXProgressTouchView) getActivity().findViewById(R.id.jx2_touch);
    }

    /**
     * Sends the refresh to whichever page is current. For a web tab it goes to the fragment found
     * by findWebFragmentById, not to the adapter item itself.
     */
    @Override
    public void refreshData() {
        if (mAdapter != null) {
            Fragment fragment = mAdapter.getItem(mPager.getCurrentItem());
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).refreshData();
            } else if (fragment instanceof HomeTabWebViewFragment) {
                Fragment f = mAdapter.findWebFragmentById(mPager.getCurrentItem());
                boolean isHome = (f instanceof HomeTabWebViewFragment);
                if (isHome) {
                    ((HomeTabWebViewFragment) f).refreshData();
                }
            } else if (fragment instanceof cn.gallavia.blackbeauty.base.ui.BaseFragment) {
                ((cn.gallavia.blackbeauty.base.ui.BaseFragment) fragment).refreshData();
            }
        }
    }

    @Override
    public void regionChange(String fRegion) {
    }

    /**
     * mC is always the previous mdisable_pr in this class. The title changes on the first call
     * only when mP is 1, and on later calls only when mP differs from the last value. Example:
     * first resume with 1 sets the title to 推荐; a later resume with 0 restores the original title;
     * a first resume with 0 changes nothing.
     */
    private void changeTitles(int mP, int mC) {
        if ((mP != mdisable_pr && mC != -1) || ((mC == -1 && mP == 1))) {
            HomeTabsObj.TabBean jx = HomeTabsObj.getInstance().getRoomTabBeanByMode(HomeTabsObj.Mode.JingXuan);
            int idx = HomeTabsObj.getInstance().getIndexByMode(HomeTabsObj.Mode.JingXuan);
            if (1 == mP) {
                jx.setTitle("推荐");
            } else {
                jx.setTitle(jx.getOriTitle());
            }
            if (tabLayout != null) {
                // The tab bar title is updated by the JingXuan tab's index; this is skipped if the
                // tab bar does not exist yet.
                tabLayout.getTitleView(idx).setText(jx.getTitle());
            }
            // Posts JxRefreshEvent after every title change so subscribers reload with the new
            // setting.
            EventBus.getDefault().post(new JxRefreshEvent());
        }
        // Stored on every call, so the next call compares against this value.
        mdisable_pr = mP;
    }

    /**
     * Builds a new request object on each call. When the result has errno -1000, each returned
     * item is opened through GuangChangItemEntryReal; a null or empty list does nothing.
     */
    private void requestScrrenPopData() {
        ScreenPopObj screenPopObj = new ScreenPopObj();
        screenPopObj.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj result) {
                super.onRequestFinished(result);
                if (result.getErrno() != -1000) {
                    return;
                }
                List<GuangChang.Item> items = screenPopObj.getItems();
                if (items != null && items.size() > 0) {
                    for (GuangChang.Item item : items) {
                        UIUtils.GuangChangItemEntryReal(getActivity(), item, true, false);
                    }
                }
            }
        });
        screenPopObj.requestPopData();
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Opens room search and closes the menu.
                case R.id.head_add__rl:
                    MobclickAgent.onEvent(getActivity(), "SearchInHome");
                    SearchCommonActivity.launch(getActivity(), SearchCommonActivity.SearchType.Room);
                    head_add_layout.setVisibility(View.GONE);
                    break;
                case R.id.head_add_layout:
                // Toggles the menu. Opening scales head_add_content from 0 to 1 on both axes over
                // 200 ms, pivoting at its left edge 45 dp down. Closing hides it without
                // animation.
                case R.id.head_bangdan_btn: {
                    if (head_add_layout.getVisibility() == View.GONE) {
                        ViewHelper.setPivotX(head_add_content, 0);
                        ViewHelper.setPivotY(head_add_content, CommonUtil.dipToPixel(45));
                        ObjectAnimator.ofFloat(head_add_content, "scaleX", 0, 1).setDuration(200).start();
                        ObjectAnimator.ofFloat(head_add_content, "scaleY", 0, 1).setDuration(200).start();
                        head_add_layout.setVisibility(View.VISIBLE);
                    } else {
                        head_add_layout.setVisibility(View.GONE);
                    }
                }
                break;
                case R.id.head_room_btn:
                    MobclickAgent.onEvent(getActivity(), "ClickMyRoom");
                    // Anonymous users get the login prompt. The early return skips the menu close
                    // below, so the menu stays open.
                    if (Session.getCurrentAccount().isAnonymous() == true) {
                        KShareUtil.tipLoginDialog(getActivity());
                        return;
                    }
                    // After face authentication, an account that already has a room opens it
                    // directly. Otherwise a room is created after a further auth check.
                    AuthCheck.checkFaceAuth(getActivity(), UserIdentify.FROM_CREATE_ROOM,
                            new Runnable() {
                                @Override
                                public void run() {
                                    if (Session.getCurrentAccount().mRoom != null) {
                                        LiveRoomShareObject.launch(getActivity(), Session.getCurrentAccount().mRoom);
                                    } else {
                                        loadingDialog = new ProgressLoadingDialog(getActivity(), "Loading...");
                                        AuthCheck.checkAuth(getActivity(), () -> {
                                            // 快速创建房间
                                            Room room = new Room();
                                            room.setListener(new SimpleRequestListener() {
                                                @Override
                                                public void onRequestStarted(RequestObj result) {
                                                    super.onRequestStarted(result);
                                                    if (loadingDialog != null && !loadingDialog.isShowing()) {
                                                        loadingDialog.show();
                                                    }
                                                }

                                                @Override
                                                public void onRequestFinished(RequestObj result) {
                                                    super.onRequestFinished(result);
                                                    KShareUtil.dismissAlerDialog(loadingDialog);
                                                    Room room = (Room) result;
                                                    // A non -1000 result shows the error text and stops.
                                                    // Success stores the room on the account, so the
                                                    // next click opens it without creating another.
                                                    if (room.getErrno() != -1000) {
                                                        ToastUtils.show(getActivity(), ContextError.getErrorString(result.getErrno(), result.getErrObj()));
                                                        return;
                                                    }
                                                    Session.getCurrentAccount().mRoom = room;
                                                    LiveRoomShareObject.launch(getActivity(), Session.getCurrentAccount().mRoom);
                                                }

                                                @Override
                                                public void onRequestFailed(RequestObj result) {
                                                    super.onRequestFailed(result);
                                                    KShareUtil.dismissAlerDialog(loadingDialog);
                                                }

                                                @Override
                                                public void onRequestCancel(RequestObj result) {
                                                    super.onRequestCancel(result);
                                                    KShareUtil.dismissAlerDialog(loadingDialog);
                                                }
                                            });
                                            room.createRoom();
                                        });
                                    }
                                }
                            });

                    // Closes the menu as soon as the auth check starts, without waiting for its
                    // outcome.
                    head_add_layout.setVisibility(View.GONE);
                    break;
                case R.id.head_room_record_btn:
                    MobclickAgent.onEvent(getActivity(), "ClickRoomHistory");
                    RoomRordActivity.launch(getActivity());
                    head_add_layout.setVisibility(View.GONE);
                    break;
                case R.id.head_search_btn:
                    MobclickAgent.onEvent(getActivity(), "ClickBangdan");
                    BangDanActicity.launch(getActivity());
                    break;
                // These three ids jump to fixed pages 0, 1 and 2, whatever tab modes sit at those
                // indexes.
                case R.id.head_weibo_btn_left:
                    mPager.setCurrentItem(0);
                    break;
                case R.id.head_weibo_btn_middle:
                    mPager.setCurrentItem(1);
                    break;
                case R.id.head_weibo_btn_right:
                    mPager.setCurrentItem(2);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Closes the menu, resets the seek bar and ends analytics on the current page, mirroring the
     * start calls in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        ULog.d(TAG, "onPause");
        head_add_layout.setVisibility(View.GONE);
        getSeekBar().recover();
        if (mAdapter != null) {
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeTabEvent(ChangeTabEvent evt) {
        setCurrentPage(HomeTabsObj.getInstance().getIndexByModeName(evt.getSubPage()));
    }

    @Override
    public void updateNotify() {
        int sysNum = Session.getSharedSession().getNotifyNum().notifyat;
        int commentNum = Session.getSharedSession().getNotifyNum().notifyReply;
        int directedNum = Session.getSharedSession().getNotifyNum().notifyMessage;
    }

    /**
     * Clears the activity's reference only if it still points at this instance, so a newer home
     * fragment is not unset. Unregistering is guarded by isRegistered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        MainHostActivity main = MainHostActivity.get();
        if (main != null && main.home_frag == this) {
            main.home_frag = null;
        }
        getPresenter().unregisterRegion();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Needs the pager, so it must not be called before onCreate has run initView.
     */
    public int getCurPos() {
        return mPager.getCurrentItem();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkZhuYe(LiveRoomManager.JX2ZhiboModeEvt event) {
        if (mPager != null && mPager.main_head != null) {
            mPager.main_head.setVisibility(!LiveRoomManager.get().is_zhibo_mode ? View.VISIBLE : View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTabsChangedEvent(HomeTabsChangedEvent event) {
        if (mPager == null || mAdapter == null || tabLayout == null) {
            return;
        }

        itemUIList.clear();
        for (int i = 0; i < HomeTabsObj.getInstance().getRmTabBeans().size(); i++) {
            itemUIList.add(i, System.currentTimeMillis());
        }

        int curIndex;
        if (curTabBean != null) {
            curIndex = HomeTabsObj.getInstance().getIndexByMode(curTabBean.getMode());
        } else {
            curIndex = 0;
        }

        mAdapter.notifyDataSetChanged();
        tabLayout.notifyDataSetChanged();
        tabLayout.setCurrentTab(curIndex);
    }
}
