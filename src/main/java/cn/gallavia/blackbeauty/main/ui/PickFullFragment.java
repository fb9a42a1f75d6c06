/*
 * Shows a pull-to-refresh, two-column grid of topics, with an ad banner and a thin spacer as
 * header views. The presenter fills the fragment through onBannerData, onItemData and onFaild.
 * onRefresh and onLoadMore go back to refresh and nextPage. The root view is inflated and bound
 * once in onCreate and reused by every onCreateView. Each data or failure callback ends both the
 * refresh and the load-more animation.
 */
package cn.gallavia.blackbeauty.main.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.adapter.BBGuangChangADVItemAdapter;
import cn.gallavia.blackbeauty.base.bean.GCItem;
import cn.gallavia.blackbeauty.base.bean.GCList;
import cn.gallavia.blackbeauty.base.bean.Topic;
import cn.gallavia.blackbeauty.base.bean.TopicList;
import cn.gallavia.blackbeauty.base.ui.BaseMvpFragment;
import cn.gallavia.blackbeauty.main.adapter.PickFullTopicAdapter;
import cn.gallavia.blackbeauty.main.presenter.PickFullPresenter;
import cn.gallavia.blackbeauty.main.presenter.view.PickFullUII;
import cn.symetix.gallavia.R;
import cn.symetix.refactor.utils.LooperUtils;

import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.AutoSlideGallery;
import com.garretra.kshare.widget.FlowIndicator;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class PickFullFragment extends BaseMvpFragment<PickFullPresenter> implements PickFullUII,
        OnRefreshListener,
        OnLoadMoreListener {

    /**
     * Banner aspect ratio. It sets the header's height and is also passed to the ad adapter.
     */
    private static final float WIDTH = 320, HEIGHT = 90;
    private ViewGroup container;

    @BindView(R.id.refresh_layout)
    public SmartRefreshLayout refresh_layout;
    @BindView(R.id.rcv)
    public RecyclerView rcv;

    private PickFullTopicAdapter mAdapter;
    // broadcast advertise
    private View mHeadBannerView;
    private View mHeadBannerLayout;
    private AutoSlideGallery advSlideGallery = null;
    private FlowIndicator indicator = null;
    /**
     * Number of ads last loaded. It stays 0 until initAdData receives a non-empty list.
     */
    private int indicatorCount = 0;
    private BBGuangChangADVItemAdapter advItemsAdapter = null;

    private class GalleryOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            // The circular gallery reports ever-growing positions, so the modulo maps them onto
            // dots. For example, with 3 ads, position 7 selects dot 1. The zero check avoids a
            // division by zero before ads arrive.
            if (PickFullFragment.this.advItemsAdapter.getRealCount() != 0) {

                int mIndicatorCount = position % PickFullFragment.this.advItemsAdapter.getRealCount();
                PickFullFragment.this.indicator.setSeletion(mIndicatorCount);
            } else {
                PickFullFragment.this.indicator.setSeletion(0);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    public static PickFullFragment newInstance() {
        return new PickFullFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent and bound here, so the bound fields exist before initView and
        // before any onCreateView.
        container = (ViewGroup) getActivity().getLayoutInflater()
                .inflate(R.layout.bb_frg_pickfull, null);
        ButterKnife.bind(this, container);

        initView();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return this.container;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The reused container still sits in its old parent, so it is removed from that parent to
        // let it be attached again on the next onCreateView.
        ViewGroup mGroup = (ViewGroup) this.container.getParent();
        if (mGroup != null) {
            mGroup.removeView(this.container);
        }
    }

    private void initView() {
        mAdapter = new PickFullTopicAdapter(getContext(), getPresenter());
        rcv.setAdapter(mAdapter);
        // The manager and the adapter are both given span count 2, so header and span sizes line
        // up with two columns.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
        mAdapter.fitGridSpan(manager, 2);
        rcv.setLayoutManager(manager);
        refresh_layout.setOnRefreshListener(this);
        refresh_layout.setOnLoadMoreListener(this);
        refresh_layout.setEnableAutoLoadMore(true);
        // A 1 dp transparent spacer is added as the first header, before the banner header.
        LinearLayout ll = new LinearLayout(getContext());
        View v = new View(getContext());
        v.setBackgroundResource(R.color.transparent);
        int h = UIUtil.getInstance().dp2px(1f);
        ll.addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h));
        mAdapter.addHeaderView(ll);
        initHeaderAD();
        mAdapter.addHeaderView(mHeadBannerView);
        // The first load waits until the UI thread is idle, after the headers are set up.
        LooperUtils.delayRunWhenUiIdle(() -> getPresenter().refresh());
    }

    private void initHeaderAD() {

        // init header advertisement view and data
        mHeadBannerView = LayoutInflater.from(getActivity()).inflate(R.layout.public_adv_head, null);

        mHeadBannerLayout = mHeadBannerView.findViewById(R.id.headbanner_layout);
        mHeadBannerLayout.setVisibility(View.GONE);
        int padding = (int) getResources().getDimension(R.dimen.bb_all_medium_merge);
        View headBannerTopLayout = mHeadBannerView.findViewById(R.id.headbanner_top_layout);
        ViewGroup.LayoutParams layoutParams = headBannerTopLayout.getLayoutParams();
        layoutParams.width = UIUtil.getInstance().getmScreenWidth() - (padding * 2);
        // The banner spans the screen minus two paddings, and its height follows the 90/320 ratio.
        // With 1080 px and a 30 px padding, the width is 1020 and the height is (int) 286.875 =
        // 286.
        layoutParams.height = (int) (layoutParams.width * HEIGHT / WIDTH);
        headBannerTopLayout.setLayoutParams(layoutParams);
        advSlideGallery = (AutoSlideGallery) mHeadBannerView.findViewById(R.id.advs_gallery);
        advSlideGallery.setDelay(5000);
        advSlideGallery.setAutoSlide(true);
        advSlideGallery.setCanOnTouchEvent(true);

        //Default hide points
        mHeadBannerView.findViewById(R.id.advs_pos_fi).setVisibility(View.INVISIBLE);
        indicator = (FlowIndicator) mHeadBannerView.findViewById(R.id.advs_pos_fi);
        indicator.setCount(indicatorCount);

        // Circulation makes the gallery wrap around, which is why the selection listener reduces
        // positions modulo the real count.
        advItemsAdapter = new BBGuangChangADVItemAdapter(getActivity(), WIDTH, HEIGHT, false);
        advItemsAdapter.setCirculation(true);
        advItemsAdapter.setCanOnTouchEvent(true);
        advSlideGallery.setAdapter(advItemsAdapter);
        advSlideGallery.setOnItemClickListener(advItemsAdapter);
        advSlideGallery.setOnItemSelectedListener(new GalleryOnItemSelectedListener());
    }

    // 将广告集合设置到adapter
    private void initAdData(List<GuangChang.Item> items) {
        // A null or empty list hides the whole banner but leaves the previous ads in the adapter.
        if (items == null || items.size() == 0) {
            mHeadBannerLayout.setVisibility(View.GONE);
            return;
        }
        mHeadBannerLayout.setVisibility(View.VISIBLE);
        // Clearing first makes each refresh replace the ads instead of appending to them.
        advItemsAdapter.clearItem();
        advItemsAdapter.addItem(items);
        indicatorCount = items.size();
        // one ad item do not have carousel
        if (indicatorCount == 1) {
            advSlideGallery.setAutoSlide(false);
        } else {
            advSlideGallery.setAutoSlide(true);
        }
        indicator.setVisibility(View.VISIBLE);
        indicator.setCount(indicatorCount);
        // Cancelling before starting restarts the slide timer, so a reload does not leave an
        // earlier timer running.
        advSlideGallery.cancelAutoSlide();
        advSlideGallery.startAutoSlide();
    }

    @Override
    public void onBannerData(GCList data) {
        // Every item of type "adv", in any letter case, is passed to initAdData. If several match,
        // the last one wins, because each call clears or hides the banner.
        if (data.getItems() != null) {
            for (int i = 0; i < data.getItems().size(); i++) {
                GCItem gcItem = data.getItems().get(i);
                if (gcItem.getType() != null && gcItem.getType().equalsIgnoreCase("adv")) {
                    initAdData(gcItem.getGuangchangItems());
                }
            }
        }
        refresh_layout.finishRefresh();
        refresh_layout.finishLoadMore();
    }

    @Override
    public void onItemData(List<Object> data, boolean isLoadmore, TopicList topicList) {
        refresh_layout.finishRefresh();
        refresh_layout.finishLoadMore();
        //refresh
        if (!isLoadmore) {
            mAdapter.getDataList().clear();
            mAdapter.cleanWeiBoList();
        }
        //add weibo list
        if (topicList != null && topicList.getTopics() != null) {
            //提取微博列表
            List<WeiBo> weiboList = new ArrayList<>();
            // Null topics are skipped, so weiboList can be shorter than the topic list.
            for (Topic topic : topicList.getTopics()) {
                if (topic != null) {
                    weiboList.add(topic.getWeiBo());
                }
            }
            //首次加载数据设置置顶推荐item
            if (!isLoadmore && topicList.getWithrecommend() == 1) {
                Topic first = topicList.getTopics().remove(0);
                ULog.d(TAG, "001 weiboList.size: " + weiboList.size());
                mAdapter.setTopTopic(first);
            }
            ULog.d(TAG, "002 weiboList.size: " + weiboList.size());
            mAdapter.addWeiBoList(weiboList);
        }
        //add to recyclerView
        mAdapter.addAll(data);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFaild(org.dortevel.fastapi.model.Error error) {
        refresh_layout.finishRefresh();
        refresh_layout.finishLoadMore();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        getPresenter().refresh();
    }

    @Override
    public void refreshData() {
        // autoRefresh shows the refresh header and, through onRefresh, asks the presenter for the
        // first page again.
        if (refresh_layout != null) refresh_layout.autoRefresh();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        getPresenter().nextPage();
    }
}
