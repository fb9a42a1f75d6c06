/*
 * Shows song categories as a pager inside a SongStudioActivity for a room. onCreateView inflates
 * and binds the layout, then initView wires scrolling, refresh and tab widths before initData
 * requests categories for the room id read from TempSp. A successful response builds a
 * SingPagerAdapter for the ViewPager and tab indicator and reselects the page saved before a
 * refresh, if it still exists. Flags on the host activity decide whether the mask and paimai
 * button show and whether search and mask clicks only show a toast.
 */
package cn.symetix.gallavia.sing.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.fullshow.FullShowLiveRoomFragment;
import cn.symetix.gallavia.room.getmic.SongStudioActivity;
import cn.symetix.gallavia.sing.adapter.SingPagerAdapter;
import cn.symetix.gallavia.sing.view.StickyNavScrollView;
import cn.symetix.gallavia.songstudio.RoomSearchSongActivity;
import cn.symetix.gallavia.songstudio.SearchSongActivity;
import cn.symetix.gallavia.utils.RoomUtil;
import cn.symetix.gallavia.utils.sp.ISp;
import cn.symetix.gallavia.utils.sp.TempSp;
import cn.symetix.gallavia.widget.TabPageIndicator;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.SongCategoryList;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;

public class SingForRoomFragment extends Fragment {
    // Views below are bound by SingForRoomFragment_ViewBinding
    public View search_edit_text;
    public SmartRefreshLayout refresh_layout;
    public ViewPager vp_content;
    public StickyNavScrollView sv;
    public LinearLayout ll_nav_container;

    public TabPageIndicator indicator;

    public ViewGroup navLayout;

    public LinearLayout ll_float_nav_container;

    public TextView room_paimai_button;
    public View v_mask;

    /**
     * One request object serves every refresh: initData clears it and sets a new listener on each
     * call, and its mCategory list feeds the pager adapter.
     */
    private SongCategoryList category = new SongCategoryList();
    /**
     * Null until the first non-empty response, and calcTabMinWidth returns -1 while it is null.
     */
    SingPagerAdapter singPagerAdapter;

    private ViewGroup mContainer;
    /**
     * Cast from getActivity(), so this fragment only works when hosted by a SongStudioActivity;
     * its flags are read in initView, goSearchPage, canPaimai and goPaimai.
     */
    private SongStudioActivity mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent and returned as the fragment view.
        mContainer = (ViewGroup) inflater.inflate(R.layout.frag_sing_for_room, null);
        ButterKnife.bind(this, mContainer);
        mActivity = (SongStudioActivity) getActivity();
        // mActivity must be assigned before initView, because initView reads its flags.
        initView();
        initData();
        return mContainer;
    }

    /**
     * 初始化控件
     * <p>
     */
    private void initView() {
        KShareUtil.pushNested(getChildFragmentManager(), new SingGridForRoomFragment(), R.id.fl_grid);
        // The floating nav starts hidden; the scroll callbacks below move navLayout between the
        // inline and floating containers.
        ll_float_nav_container.setVisibility(View.INVISIBLE);

        sv.init(ll_nav_container, vp_content, 0);
        sv.setCallBack(new StickyNavScrollView.StateListener() {
            @Override
            public void onFloatNavNeedShow() {
                ll_float_nav_container.setVisibility(View.VISIBLE);
                // Both containers are emptied before navLayout is added, because a view can have
                // only one parent and addView throws if it is still attached to the other
                // container.
                ll_nav_container.removeAllViews();
                ll_float_nav_container.removeAllViews();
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
                // The broadcast is sent only when the scroll reaches the top, with the current
                // page index and the activity's simple class name as extras.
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
                // The page is saved before the adapter is replaced so onRequestFinished can
                // reselect it. For example, page 3 is kept if the new list has 5 pages, but with
                // only 3 pages page 0 is used.
                lastItemIndex = vp_content.getCurrentItem();
                // An adapter with null data stands in until the new request returns.
                vp_content.setAdapter(new SingPagerAdapter(getFragmentManager(), null));
                initData();
            }
        });

        // The mask shows only when is_shichang is false and isNeedPaimaiToast is true; tapping it
        // calls canPaimai, which shows the toast.
        if (!mActivity.is_shichang && mActivity.isNeedPaimaiToast) {
            v_mask.setVisibility(View.VISIBLE);
        } else {
            v_mask.setVisibility(View.GONE);
        }

        if (mActivity.isPaimaiRoom) {
            room_paimai_button.setVisibility(View.VISIBLE);
        } else {
            room_paimai_button.setVisibility(View.GONE);
        }

        // Reads the singPagerAdapter field each time the lambda runs, so it uses the adapter from
        // the latest response.
        indicator.setTabWidthCalculator((totalWidth, tabView, position, pageCount) -> {
            return SingFragment.calcTabMinWidth(totalWidth, tabView, position, pageCount, singPagerAdapter);
        });
    }

    /**
     * Stays 0 until the first pull-to-refresh, so the first load selects page 0.
     */
    int lastItemIndex;

    /**
     * 数据请求
     * <p>
     */
    private void initData() {
        int curPos = vp_content.getCurrentItem();

        // Sets the is_paimai preference to true; SingFragment.initData sets it to false.
        PreferencesUtils.savePrefBooleanWriteable(getActivity(), "is_paimai", true);
        category.clear();
        // The room id from TempSp scopes the category request.
        category.rid = ISp.BaseSp.getSp(getActivity(), TempSp.class).getRoomId();
        category.getData();
        category.setListener(new SimpleRequestListener() {

            @Override
            public void onRequestFinished(RequestObj obj) {
                // An empty or missing list stops the refresh animation and leaves the pager on its
                // current adapter. After a pull-to-refresh, that is the null-data adapter.
                if (category.mCategory == null || category.mCategory.size() == 0) {
                    refresh_layout.finishRefresh();
                    return;
                }
                singPagerAdapter = new SingPagerAdapter(getChildFragmentManager(), category);
                vp_content.setAdapter(singPagerAdapter);
                indicator.setViewPager(vp_content);
                refresh_layout.finishRefresh();
                // Uses page 0 when the saved index is past the end of the new list.
                int index = lastItemIndex >= singPagerAdapter.getCount() ? 0 : lastItemIndex;
                vp_content.setCurrentItem(index);
            }

            @Override
            public void onRequestFailed(RequestObj obj) {
                // On failure, the response status is shown as a toast and the refresh stops; the
                // pager keeps whatever adapter it had.
                KShareUtil.showToastJsonStatus(KShareApplication.getInstance(), obj);
                refresh_layout.finishRefresh();
            }
        });
    }


    /**
     * Shows a toast and stops when isNeedPaimaiToast is set. Otherwise it logs an analytics event
     * and opens RoomSearchSongActivity if the activity intent's is_theater_mode extra is true, or
     * SearchSongActivity if not.
     */
    public void goSearchPage() {

        if (mActivity.isNeedPaimaiToast) {
            Toaster.showLong(getActivity(), R.string.toast_not_inmic);
            return;
        }

        MobclickAgent.onEvent(getActivity(), "UIserachSong");

        if (getActivity().getIntent().getBooleanExtra("is_theater_mode", false)) {
            RoomSearchSongActivity.launch(getActivity());
        } else {
            SearchSongActivity.launch(getActivity(), false);
        }
    }

    public void goPaimai() {
        // Hands the activity's iscanPaimai, iscanVideoPaimai and forbidreason values to
        // RoomUtil.iscanPaimai.
        RoomUtil.iscanPaimai(mActivity, mActivity.iscanPaimai, mActivity.iscanVideoPaimai, mActivity.forbidreason);
    }

    public void canPaimai() {
        if (mActivity.isNeedPaimaiToast) {
            Toaster.showLong(getActivity(), R.string.toast_not_inmic);
        }
    }

    public void finishPage() {
        // Resets the askShiChang flag if it is set, then finishes the host activity.
        if (FullShowLiveRoomFragment.askShiChang()) {
            FullShowLiveRoomFragment.askShiChang(false);
        }
        getActivity().finish();
    }
}
