/*
 * Shows the standalone song-category screen, built once in onCreate. onCreate inflates and binds
 * the layout, pushes the title bar below the status bar, wires scrolling, refresh, page logging
 * and tab widths, starts the category request and registers a float_player_close receiver.
 * onCreateView only returns the view built there. A response builds a SingPagerAdapter for the
 * ViewPager and indicator. Pull-to-refresh saves the page, reloads categories and asks the ad
 * fragment to reload. SingForRoomFragment also uses calcTabMinWidth, and onDestroy unregisters the
 * receiver.
 */
package cn.symetix.gallavia.sing.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.sing.adapter.SingPagerAdapter;
import cn.symetix.gallavia.sing.view.StickyNavScrollView;
import cn.symetix.gallavia.songstudio.SearchSongActivity;
import cn.symetix.gallavia.umeng.VisitRecoder;
import cn.symetix.gallavia.widget.TabPageIndicator;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.SongCategoryList;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;

public class SingFragment extends Fragment {
    // Views below are bound through ButterKnife.bind
    public View search_edit_text;
    public SmartRefreshLayout refresh_layout;
    public ViewPager vp_content;
    public StickyNavScrollView sv;
    public LinearLayout ll_nav_container;

    public TabPageIndicator indicator;

    public ViewGroup navLayout;

    public RelativeLayout rl_search_layout;

    public LinearLayout search_ll;

    public LinearLayout ll_float_nav_container;

    public ImageView head_back;

    private SongCategoryList category = new SongCategoryList();
    /**
     * Null until the first non-empty response; page-selection logging and calcTabMinWidth both
     * check for that.
     */
    SingPagerAdapter singPagerAdapter;

    private ViewGroup mContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is built in onCreate rather than onCreateView, so initView and initData run
        // once for each fragment instance.
        mContainer = (ViewGroup) View.inflate(getContext(), R.layout.frag_sing, null);
        ButterKnife.bind(this, mContainer);
        dealWithStatusBarHolderHight();
        initView();
        initData();
        registerBroadcast();
        ULog.d(TAG, "onCreate");
    }

    private void dealWithStatusBarHolderHight() {
        // When UIUtil reports a negative height, the status_bar_height dimension is used instead.
        int statusBarHeight = UIUtil.getInstance().getStatusBarHeight();
        if (statusBarHeight < 0) {
            Resources resources = KShareApplication.getInstance().getResources();
            statusBarHeight = resources.getDimensionPixelSize(R.dimen.status_bar_height);
        }
        View barHeightHolder = mContainer.findViewById(R.id.title_layout_rel);
        RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) barHeightHolder.getLayoutParams();
        // Moves title_layout_rel down by the status bar height. The cast requires its parent to be
        // a RelativeLayout.
        relativeLayoutParams.topMargin = statusBarHeight;
        barHeightHolder.setLayoutParams(relativeLayoutParams);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ULog.d(TAG, "onCreateView");
        // Returns the view built in onCreate instead of inflating a new one.
        return mContainer;
    }

    /**
     * 初始化控件
     * <p>
     */
    private void initView() {
        // adFragment and gridFragment are fields, so the refresh handler can call initData on the
        // same ad fragment pushed here.
        KShareUtil.pushNested(getChildFragmentManager(), adFragment, R.id.fl_banner);
        KShareUtil.pushNested(getChildFragmentManager(), gridFragment, R.id.fl_grid);
        ll_float_nav_container.setVisibility(View.INVISIBLE);
        sv.init(ll_nav_container, vp_content, 0);
        sv.setCallBack(new StickyNavScrollView.StateListener() {
            @Override
            public void onFloatNavNeedShow() {
                ll_float_nav_container.setVisibility(View.VISIBLE);
                ll_nav_container.removeAllViews();
                ll_float_nav_container.removeAllViews();
                // Clearing both containers first lets navLayout be re-parented without an addView
                // error.
                ll_float_nav_container.addView(navLayout);
            }

            @Override
            public void onFloatNavNeedHide() {
                ll_float_nav_container.setVisibility(View.INVISIBLE);
                ll_nav_container.removeAllViews();
                ll_float_nav_container.removeAllViews();
                ll_nav_container.addView(navLayout);
            }

            @Override
            public void onScrollChange(boolean isScrollOnTop) {
                ULog.out("sing.test.onScrollChange");
                if (isScrollOnTop) {
                    Intent intent = new Intent("BROADCAST_RECYLERVIEW_SCROLL_TO_TOP");
                    intent.putExtra("currPageIndex", vp_content.getCurrentItem());
                    intent.putExtra("currActivityName", getActivity().getClass().getSimpleName());
                    getContext().sendBroadcast(intent);
                }

            }
        });

        refresh_layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Saved so onResume can measure time since the last refresh.
                lastRefreshTimemiles = System.currentTimeMillis();

                // Saved so the response handler can reselect this page if it still exists.
                lastItemIndex = vp_content.getCurrentItem();
                vp_content.setAdapter(new SingPagerAdapter(getFragmentManager(), null));

                initData();
                adFragment.initData();//刷新广告栏数据
            }
        });

        vp_content.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Pages selected before any response are not logged, because the adapter is still
                // null.
                if (singPagerAdapter != null) {
                    VisitRecoder.on_banzou_page(getContext(), singPagerAdapter.getPageTitle(position).toString());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        indicator.setTabWidthCalculator((totalWidth, tabView, position, pageCount) -> {
            return calcTabMinWidth(totalWidth, tabView, position, pageCount, singPagerAdapter);
        });

    }


    /**
     * Returns -1 when input is missing, else title width plus padding on both sides: 15dp per
     * side, or an even share of the spare width if all titles fit with 15dp per side. Example with
     * 15dp = 45px, totalWidth 1080 and three 100px titles: 270 + 300 <= 1080, so each side gets
     * (1080 - 300) / 3 / 2 = 130. Doubled to 260 and added to the title width, that makes each tab
     * 360px, and three tabs fill 1080.
     */
    public static int calcTabMinWidth(int totalWidth, TextView tabView, int position, int pageCount, SingPagerAdapter adapter) {
        if (tabView == null || adapter == null || pageCount <= 0) {
            return -1;
        }
        int paddingDP = 15;
        int paddingTotalSpacePX = UIUtil.getInstance().dp2px(paddingDP) * 2 * pageCount;
        int totalTextWidthPX = 0;
        for (int i = 0; i < pageCount; i++) {
            // The float from measureText is added through an int compound assignment, so the total
            // is cut to an int on each step.
            totalTextWidthPX += tabView.getPaint().measureText(adapter.getPageTitle(i).toString());
        }
        int defWidthPx = UIUtil.getInstance().dp2px(paddingDP);
        // Tabs fit in the available width: spread the remaining space as padding
        if (paddingTotalSpacePX + totalTextWidthPX <= totalWidth) {
            // Both divisions round down, so the tabs can end up a few pixels short of totalWidth.
            defWidthPx = (totalWidth - totalTextWidthPX) / pageCount / 2;
        }
        // Doubled so the padding covers both sides of the title.
        defWidthPx *= 2;
        return defWidthPx + (int) tabView.getPaint().measureText(adapter.getPageTitle(position).toString());
    }

    private static final String TAG = "SingFragment";
    /**
     * Page index to restore after a refresh; it is 0 until the first pull-to-refresh.
     */
    int lastItemIndex;
    SingAdFragment adFragment = new SingAdFragment();
    SingGridFragment gridFragment = new SingGridFragment();

    /**
     * 数据请求
     * <p>
     */
    private void initData() {
        // Sets is_paimai to false, the opposite of SingForRoomFragment.initData.
        PreferencesUtils.savePrefBooleanWriteable(getActivity(), "is_paimai", false);
        category.clear();
        category.getData();
        category.setListener(new SimpleRequestListener() {

            @Override
            public void onRequestFinished(RequestObj obj) {
                // The response can arrive after the fragment has left its activity, and returning
                // here keeps it from touching views and the child fragment manager then.
                if (getActivity() == null) {
                    return;
                }
                // The refresh animation stops before the empty check, so an empty list also ends
                // it.
                refresh_layout.finishRefresh();
                if (category.mCategory == null || category.mCategory.size() == 0) {
                    return;
                }
                singPagerAdapter = new SingPagerAdapter(getChildFragmentManager(), category);
                vp_content.setAdapter(singPagerAdapter);
                indicator.setViewPager(vp_content);
                indicator.notifyDataSetChanged();
                // Uses page 0 when the saved index is past the end of the new list.
                int index = lastItemIndex >= singPagerAdapter.getCount() ? 0 : lastItemIndex;
                vp_content.setCurrentItem(index);

            }

            @Override
            public void onRequestFailed(RequestObj obj) {
                KShareUtil.showToastJsonStatus(KShareApplication.getInstance(), obj);
                refresh_layout.finishRefresh();
            }
        });
    }

    /**
     * Set when the fragment is constructed, so before any refresh onResume measures from creation.
     */
    private long lastRefreshTimemiles = System.currentTimeMillis();

    @Override
    public void onResume() {
        ULog.d(TAG, "onResume");
        super.onResume();
        // Hours since the last refresh; not used further
        long minuts = (System.currentTimeMillis() - lastRefreshTimemiles) / 1000 / 60 / 60;
    }

    @Override
    public void onDestroy() {
        ULog.d(TAG, "onDestroy");
        super.onDestroy();
        unRegisterBroadcast();
    }

    public void goSearchPage() {

        MobclickAgent.onEvent(getActivity(), "UIserachSong");
        SearchSongActivity.launch(getActivity(), false);
        // Logs the search visit through VisitRecoder, the same call that logs pager tab titles.
        VisitRecoder.on_banzou_page(getContext(), "搜索");
    }

    public void onBackClick() {
        getActivity().finish();
    }

    /**
     * On float_player_close, posts initPagerViewHeight to sv so it runs after pending layout work.
     * Nothing is done while sv is null.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (sv != null) {
                sv.post(new Runnable() {
                    @Override
                    public void run() {
                        sv.initPagerViewHeight();
                    }
                });
            }
        }
    };

    private void registerBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("float_player_close");
        // Registered on the fragment's context in onCreate and unregistered in onDestroy, so the
        // receiver stays active for the fragment's whole lifetime, even while it is hidden.
        getContext().registerReceiver(mReceiver, filter);
    }

    private void unRegisterBroadcast() {
        getContext().unregisterReceiver(mReceiver);
    }
}
