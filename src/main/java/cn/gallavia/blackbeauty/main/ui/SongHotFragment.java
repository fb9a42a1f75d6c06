/*
 * Shows chart tabs in a ViewPager, with one ZoneTopsFragment per tab bean from the shared
 * HomeTabsObj, under a pull-to-refresh layout. The root view is inflated and bound in onCreate,
 * the adapter and listeners are set in onViewCreated, and the tab list is first fetched in
 * onActivityCreated. refreshListener rebuilds the pager when the tab count changes and toggles the
 * no-result layout. Pull-to-refresh refetches tabs when online and posts a GeBangRefreshEvent for
 * the current page, and reselecting the area tab opens region selection.
 */
package cn.gallavia.blackbeauty.main.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.base.ui.BaseMvpFragment;
import cn.gallavia.blackbeauty.main.fangjian.view.RoomTabLayout;
import cn.gallavia.blackbeauty.main.presenter.SongHotPresenter;
import cn.gallavia.blackbeauty.main.presenter.view.SongHostUI;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.event.GeBangRefreshEvent;
import cn.symetix.gallavia.ui.SimpleWebView;
import cn.symetix.gallavia.utils.DisplayUtils;

import com.flyco.tablayout.listener.OnTabSelectListener;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.requestobjs.HomeTabsObj;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.UIUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import tv.danmaku.ijk.media.NetworkUtils;

public class SongHotFragment extends BaseMvpFragment<SongHotPresenter> implements SongHostUI {

    private static final String TAG = "SongHotFragment";

    RoomTabLayout tabs;

    ViewPager vp_content;

    private TypeAdapter vpAdapter;

    SmartRefreshLayout refresh_layout;

    private View rootView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated once here with no parent and returned as is from onCreateView, so fields bound
        // here stay valid. Registering for region changes here pairs with unregistering in
        // onDestroy.
        rootView = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.fragment_songhot, null);
        ButterKnife.bind(this, rootView);
        getPresenter().registerRegion();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        vpAdapter = new TypeAdapter(getChildFragmentManager());
        refresh_layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Ends the spinner after a fixed 1000 ms, whatever the network result.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refresh_layout.finishRefresh();
                    }
                }, 1000);
                // When offline the tab list is not refetched, but the current page is still told
                // to refresh below.
                if (NetworkUtils.isNetworkAvailable(SongHotFragment.this.getContext())) {
                    HomeTabsObj.getInstance().getHomeTabs(refreshListener);
                }
                // The bound check keeps get from throwing when the pager index is past the current
                // bean list; for example, index 3 with only 3 beans is skipped.
                if (vp_content.getCurrentItem() < HomeTabsObj.getInstance().getGeBangTabBeans().size()) {
                    HomeTabsObj.TabBean bean = HomeTabsObj.getInstance().getGeBangTabBeans().get(vp_content.getCurrentItem());
                    EventBus.getDefault().post(new GeBangRefreshEvent(bean.getModeStr()));
                }
            }
        });
        vp_content.setAdapter(vpAdapter);
        tabs.setViewPager(vp_content);
        tabs.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
            }

            @Override
            public void onTabReselect(int position) {
                //点击地区tab弹出地区选择
                if (HomeTabsObj.getInstance().getGeBangTab().getIndexArea() == position) {
                    getPresenter().gotoRegionSelect();
                }
            }
        });
    }

    @Override
    public void refreshData() {
        super.refreshData();
        // autoRefresh shows the spinner and fires the OnRefreshListener set in onViewCreated, so
        // the refresh path above runs.
        refresh_layout.autoRefresh();
    }

    private SimpleRequestListener refreshListener = new SimpleRequestListener() {
        @Override
        public void onRequestFinished(RequestObj obj) {
            super.onRequestFinished(obj);
            // Only errno -1000 updates the pager; any other value leaves the tabs and the
            // no-result layout unchanged.
            if (obj.getErrno() == -1000) {
                int new_size = HomeTabsObj.getInstance().getGeBangTab().getGeBangTabBeans().size();
                //当老数据和新数据不一致时重新设置控件
                if (vpAdapter.getCount() != new_size) {
                    // The new list is handed over only when the count differs; with an equal count
                    // the adapter keeps its earlier list.
                    vpAdapter.setTabBeans(HomeTabsObj.getInstance().getGeBangTabBeans());
                    vpAdapter.notifyDataSetChanged();
                    tabs.setViewPager(vp_content);
                }
                if (vpAdapter.getCount() > 0) {
                    rootView.findViewById(R.id.no_result_layout).setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onRequestFailed(RequestObj obj) {
            super.onRequestFailed(obj);
            // The error layout appears only when there is nothing to show, so with pages already
            // loaded a failed refresh leaves them visible. Tapping it calls autoRefresh, which
            // retries the fetch.
            if (vpAdapter != null && vpAdapter.getCount() == 0) {
                rootView.findViewById(R.id.no_result_layout).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.no_result_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        refresh_layout.autoRefresh();
                    }
                });
                ((ImageView) rootView.findViewById(R.id.no_result_icon)).setImageResource(R.drawable.btn_no_network);
                ((TextView) rootView.findViewById(R.id.no_result_text_tip)).setText(R.string.neterror_tip_retry);
            }
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        dealWithStatusBarHolderHight();
        // This first fetch runs after onViewCreated in the fragment lifecycle, so vpAdapter exists
        // when refreshListener reads it.
        HomeTabsObj.getInstance().getHomeTabs(refreshListener);
    }

    public void setCurrentPage(int index) {
        if (index < 0)
            return;
        vp_content.setCurrentItem(index);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rule_rl:
                SimpleWebView.launch(getActivity(), new SimpleWebView.SimpleWebViewParams().title("规则").url(HomeTabsObj.getInstance().getGeBangTab().getHelp()));
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getPresenter().unregisterRegion();
    }

    /**
     * Pads the top by the status bar height plus DisplayUtils.dip2px of 44, and uses the
     * status_bar_height dimension when the measured height is negative.
     */
    private void dealWithStatusBarHolderHight() {
        int statusBarHeight = UIUtil.getInstance().getStatusBarHeight();
        if (statusBarHeight < 0) {
            statusBarHeight = KShareApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.status_bar_height);
        }
        rootView.setPadding(0, statusBarHeight + DisplayUtils.dip2px(getActivity(), 44.0f), 0, 0);
    }

    @Override
    public void onRegionChange(String region) {
        int indexArea = HomeTabsObj.getInstance().getGeBangTab().getIndexArea();
        // Skips both the retitle and the refresh unless indexArea is a valid position in the
        // current tab strip; for example, indexArea 2 needs at least 3 tabs.
        if (indexArea >= 0 && tabs.getTabCount() > indexArea) {
            tabs.getTitleView(indexArea).setText(region);
            //通知子fragment刷新,以所有榜位刷新标志
            EventBus.getDefault().post(new GeBangRefreshEvent("allrank"));
        }
    }

    private class TypeAdapter extends FragmentPagerAdapter {


        /**
         * Starts from the shared bean list at construction; setTabBeans replaces it only when
         * refreshListener sees a new count.
         */
        private List<HomeTabsObj.TabBean> tabBeans = HomeTabsObj.getInstance().getGeBangTabBeans();

        public void setTabBeans(List<HomeTabsObj.TabBean> tabBeans) {
            this.tabBeans = tabBeans;
        }

        public TypeAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment for the position exists yet in
            // the manager, so pages already created keep their original mode.
            return ZoneTopsFragment.getInstance(tabBeans.get(position).getModeStr());
        }

        @Override
        public int getCount() {
            return tabBeans.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabBeans.get(position).getTitle();
        }
    }

}
