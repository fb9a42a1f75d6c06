/*
 * Shows a paged list of topics for one mode string and renders the first topic again in a header
 * view above the list. The view is inflated and bound in onCreate, before onCreateView runs.
 * onCreate then registers for EventBus events, hands the mode to the presenter and requests the
 * first page. Region events, refresh events, refreshData and reaching the last row ask the
 * presenter for data, and results come back through zoneTopsSuccess. The isPullDown flag, set
 * before a request and cleared when its result arrives, decides whether that result replaces the
 * list or is appended to it.
 */
package cn.gallavia.blackbeauty.main.ui;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.base.bean.Topic;
import cn.gallavia.blackbeauty.base.ui.BaseMvpFragment;
import cn.gallavia.blackbeauty.main.adapter.ZoneTopsAdapter;
import cn.gallavia.blackbeauty.main.event.SpecifiedRegionEvent;
import cn.gallavia.blackbeauty.main.presenter.ZoneTopsPresenter;
import cn.gallavia.blackbeauty.main.presenter.view.ZoneTopsUII;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.event.GeBangRefreshEvent;

import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.PullToRefreshBase;
import com.garretra.kshare.widget.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ZoneTopsFragment extends BaseMvpFragment<ZoneTopsPresenter> implements ZoneTopsUII, PullToRefreshBase.OnRefreshListener2 {
    private static final String TAG = "ZoneTopsFragment";
    /**
     * Read from the arguments, passed to the presenter, and compared with refresh events; only the
     * value "allrank" reacts to region changes.
     */
    private String modeStr;
    boolean isNewRegion = false;
    /**
     * When true, the next successful result clears the adapter before adding items;
     * zoneTopsSuccess resets it.
     */
    boolean isPullDown = false;
    boolean hasStart = false;
    ZoneTopsAdapter mAdapter;
    LinearLayout root_ll;
    PullToRefreshListView mRefreshListView;
    ListView mListView;
    View headView;
    /**
     * The view inflated once in onCreate; onCreateView returns this same instance on every call.
     */
    private ViewGroup container;

    /**
     * The mode is stored in the arguments rather than a field, so it is still there when the
     * framework recreates the fragment.
     */
    public static ZoneTopsFragment getInstance(String modeStr) {
        ZoneTopsFragment fragment = new ZoneTopsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("modeStr", modeStr);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            modeStr = getArguments().getString("modeStr");
        }
        // Inflating here rather than in onCreateView lets ButterKnife set mRefreshListView before
        // initView needs it and before the presenter can deliver results.
        LayoutInflater inflater = getActivity().getLayoutInflater();
         container = (ViewGroup) inflater.inflate(R.layout.bb_fragment_zone_tops,null);
        ButterKnife.bind(this,container);
        // Paired with unregister in onDestroy, so events arrive for the fragment's whole life,
        // even while its view is off screen.
        EventBus.getDefault().register(this);
        initView();
        getPresenter().setModeStr(modeStr);
        // The first page is requested as soon as the fragment is created.
        getPresenter().refreshPage();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // the view is inflated once in onCreate
        return this.container;
    }

    private void initView() {
        // Pull gestures are turned off, so refreshes come only from events and refreshData, and
        // further pages come only from the last-item listener.
        mRefreshListView.setPullToRefreshEnabled(false);
        mRefreshListView.setOnRefreshListener(this);
        mListView = mRefreshListView.getRefreshableView();
        mRefreshListView
                .setOnLastItemVisibleListener(() -> {
                    ULog.d(TAG,"last item");
                    ULog.d("ZoneTopsBugs","last item");
                    onPullUpToRefresh();
                });

        // The header is added before setAdapter, because older ListView versions do not allow
        // headers to be added after an adapter is set.
        addHeaderView();
        mAdapter = new ZoneTopsAdapter(getActivity(),true);
        mListView.setAdapter(mAdapter);
    }

    private void addHeaderView() {
        headView = LayoutInflater.from(getActivity()).inflate(
                R.layout.bb_item_main_weibo, null);
        // Stays hidden until adapterHeaderView receives a topic.
        headView.setVisibility(View.GONE);
        headView.findViewById(R.id.hot_item_02).setVisibility(View.GONE);
        ((ImageView) headView.findViewById(R.id.hot_item_image_01))
                .setBackgroundResource(R.drawable.default_room_touxiang);
        View view =  headView.findViewById(R.id.hot_item_layout_top);
        // For example, with a screen width of 1080 px and a margin of 30 px on each side, the
        // height is (1080 − 60) × 184 / 327 = 573.9, which is truncated to 573.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // keep the 327:184 aspect ratio of the header image
        layoutParams.height = (int) ((double) (1f* (UIUtil.getInstance().getmScreenWidth()-getResources().getDimension(R.dimen.bb_all_medium_merge)*2)*184)
                /327);
        view.setLayoutParams(layoutParams);
        mListView.addHeaderView(headView);
    }
    /**
     * Binds the header through the adapter's own holder and showWeibo code, so it looks like a
     * list row; a null topic hides it.
     */
    private void adapterHeaderView(Topic weibo){
        if(headView==null) return;
        if(weibo != null){
            headView.setVisibility(View.VISIBLE);
            mAdapter.showWeibo(mAdapter.createHolder(headView,false),weibo);
        }else{
            headView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
        mRefreshListView.onRefreshComplete();
    }

    @Override
    public void onError(String message) {
        mRefreshListView.onRefreshComplete();
    }

    @Override
    public void zoneTopsSuccess(List<Topic> p, int pageIndex) {
        // The refresh indicator is closed after a 300 ms delay instead of at once.
        new Handler().postDelayed(() -> mRefreshListView.onRefreshComplete(),300);
        // Clears both the topic list and the parallel WeiBo list for a new region or a pull-down,
        // so the result replaces the old rows.
        if (isNewRegion || isPullDown) {
            mAdapter.clearItem();
            isNewRegion = false;
            isPullDown = false;
            mAdapter.cleanWeiBoList();
        }
        // Null topics are skipped when building the WeiBo list, so it can be shorter than p.
        if(p!=null) {
            List<WeiBo> weiBos = new ArrayList<>();
            for (Topic topic : p) {
                if(topic!=null)
                    weiBos.add(topic.getWeiBo());
            }
            mAdapter.addWeiBoList(weiBos);
        }
        mAdapter.addItem(p);
        // Reads the merged list, so after an append the header keeps showing the first topic of
        // the first page.
        if(mAdapter.getList().size()>0){
            adapterHeaderView(mAdapter.getList().get(0));
        }else {
            adapterHeaderView(null);
        }
        mAdapter.notifyDataSetChanged();

        // Rearms the last-item listener for the next page.
        mRefreshListView.resetLastVisibleIndex();

        // On the first page the list scrolls back to the top, so a replaced list does not open at
        // the old scroll position.
        if (pageIndex == 1) {
            mListView.setSelection(0);
        }
    }

    @Override
    public void zoneTopsError(String message){
        mRefreshListView.onRefreshComplete();
        mRefreshListView.resetLastVisibleIndex();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSpecifiedRegion(SpecifiedRegionEvent eve) {
        // Only the "allrank" mode reloads on a region change, and it replaces its rows.
        if (TextUtils.equals("allrank", modeStr)) {
            isPullDown = true;
            getPresenter().refreshPage();
        }
    }

    @Subscribe
    public void onGeBangRefreshEvent(GeBangRefreshEvent eve) {
        // Refresh events are addressed by mode, so fragments with another mode ignore them.
        if (TextUtils.equals(eve.getModeStr(), this.modeStr)) {
            onPullDownToRefresh();
        }
    }

    @Override
    public void onPullDownToRefresh() {
        isPullDown = true;
        getPresenter().refreshPage();

        mRefreshListView.resetLastVisibleIndex();
    }

    @Override
    public void onPullUpToRefresh() {
        ULog.d("ZoneTopsBugs","pull up refresh begin");
        getPresenter().getNextPage();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The bound view may already have been cleared, so it is checked before the indicator is
        // closed.
        if (mRefreshListView != null) {
            mRefreshListView.onRefreshComplete();
        }
    }

    @Override
    public void refreshData() {
        MobclickAgent.onEvent(getActivity(),
                "UIsongListBangDan");
         super.refreshData();
        if (mRefreshListView != null) {
            // With gestures disabled, the refreshing state is set directly so the indicator shows,
            // and then the same path as a pull-down runs.
            mRefreshListView.mCurrentMode = PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH;
            mRefreshListView.setRefreshingInternal(true);
            onPullDownToRefresh();
        }
    }

    @Override
    public void startUmeng(){
        super.startUmeng();
        // The page name must match the one passed to onPageEnd in endUmeng.
        MobclickAgent.onPageStart("歌榜界面"); // 统计页面
    }

    @Override
    public void endUmeng(){
        super.endUmeng();
        MobclickAgent.onPageEnd("歌榜界面");
    }

    @Override
    public void startUmengEvent(){
        super.startUmengEvent();
        MobclickAgent.onEvent(getActivity(),
                "UIsongListBangDan");
    }
}
