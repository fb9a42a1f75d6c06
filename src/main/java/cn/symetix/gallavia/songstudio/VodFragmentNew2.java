/*
 * Builds the song-picking home tab from two requests whose results arrive through separate
 * listeners. The song channel fills the song list. The home-page square list sets up the ad banner
 * and the category fields, attaches the list headers once, and broadcasts that the tab is ready.
 * The root view is inflated once in onCreate and reused each time the fragment's view is
 * recreated. Pulling down refreshes both requests and pulling up pages the channel. A failed
 * home-page load shows a retry panel only while no top category has been loaded.
 */
package cn.symetix.gallavia.songstudio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.adapter.GuangChangADVItemAdapter;
import cn.symetix.gallavia.adapter.SongLoadingListAdapter;
import cn.symetix.gallavia.main.BanzouCategoryActivity;
import cn.symetix.gallavia.ui.BaseFragmentTab;
import cn.symetix.gallavia.utils.RoomUtil;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.MicLiveRoomActivity;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.requestobjs.Channel;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.GuangChangList;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.AutoSlideGallery;
import com.garretra.kshare.widget.FlowIndicator;
import com.garretra.kshare.widget.PullToRefreshBase;
import com.garretra.kshare.widget.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class VodFragmentNew2 extends BaseFragmentTab implements PullToRefreshBase.OnRefreshListener2,
        RequestObj.RequestListener, View.OnClickListener {
    /**
     * Log tag; the home-page listener logs under this tag with "1" appended.
     */
    private static final String TAG = VodFragmentNew2.class.getName();

    /**
     * Root view inflated once in onCreate and returned by every onCreateView; onDestroyView
     * detaches it from its old parent so it can be attached again.
     */
    private ViewGroup container;

    /**
     * 顶部 banner
     */
    private View mHeadBannerLayout = null;

    private PullToRefreshListView mRefreshListView;

    private ListView mListView;

    private SongLoadingListAdapter mSongAdapter;
    /**
     * Mirrors the songs handed to mSongAdapter and is replaced whenever the channel returns a
     * non-empty list.
     */
    private List<Song> mSongList = new ArrayList<Song>();
    private GuangChangList mVodGuangChangList = null;

    /**
     * Filled from "square" groups of the home-page response: a group with view type "0" goes to
     * mTopCategorys, any other to mCategorys. A later matching group overwrites an earlier one.
     */
    private GuangChang mCategorys = null;
    private GuangChang mTopCategorys = null;

    private AutoSlideGallery advSlideGallery = null;
    private FlowIndicator indicator;
    /**
     * Number of ad items shown by the indicator; it stays 0 until initADV receives items.
     */
    private int indicatorCount = 0;
    private GuangChangADVItemAdapter advItemsAdapter = null;
    private View mHeadView;
    private View mListViewHeadTitle;

    public static final int SCREEN_WIDTH = 640;
    public static final int ONE_ITEM_WIDTH = 960;
    public static final int ONE_ITEM_HEIGHT = 142;

    public static final int ITEM_WIDTH = 308;
    public static final int TOP_ITEM_WIDTH = 90;
    public static final int ITEM_HEIGHT = 160;

    /**
     * Size arguments passed to the ad adapter.
     */
    private static final float WIDTH = 320.0f;
    private static final float HEIGHT = 120.0f;

    /**
     * Song request whose results go through this fragment's own RequestListener methods.
     */
    private Channel mChannel;

    public static VodFragmentNew2 newInstance() {
        VodFragmentNew2 f = new VodFragmentNew2();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ULog.out("fragment create:" + this.getClass().getSimpleName());

        // Resets the "is_paimai" preference to false each time the fragment is created.
        PreferencesUtils.savePrefBooleanWriteable(getActivity(), "is_paimai", false);
        // Inflated here rather than in onCreateView so the views exist before initData starts the
        // requests. initView must run first because initData reads mHeadView and mRefreshListView.
        container = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.frag_vod_view_v3, null);
        initView(container);
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup view, Bundle savedInstanceState) {
        // Returns the same container every time. This relies on onDestroyView removing it from its
        // previous parent, since a View that still has a parent cannot be added to another one.
        return container;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ViewGroup mGroup = (ViewGroup) container.getParent();
        if (mGroup != null) {
            mGroup.removeView(container);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onEvent(getActivity(), "UIdianGe");
        MobclickAgent.onPageStart("点歌界面"); // 统计页面

        // Each badge is updated only when its view is set; the counters are static application
        // fields that other screens can change.
        if (downing_notify_count != null) {
            KShareUtil.setNumUpIcon(KShareApplication.downingSongCount, downing_notify_count);
        }
        if (works_notify_count != null) {
            KShareUtil.setNumUpIcon(KShareApplication.recordedSongCount, works_notify_count);
        }

        // Redraws rows only when there is something to redraw, e.g. to reflect download states
        // that changed while the tab was away.
        if (null != mSongAdapter && mSongAdapter.getCount() > 0) {
            mSongAdapter.notifyDataSetChanged();
        }

        if (mHeadView != null && mHeadView.findViewById(R.id.notify_count_middle_2) != null) {
            KShareUtil.setNumUpIcon(KShareApplication.downingSongCount,
                    (TextView) mHeadView.findViewById(R.id.notify_count_middle_2));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("点歌界面");
    }

    /**
     * 顶部banner
     * 
     * @param view
     */
    private void initHeadADVView(View view) {
        mHeadBannerLayout = view.findViewById(R.id.headbanner_top_layout);
        // The banner stays hidden until initADV receives at least one ad item.
        mHeadBannerLayout.setVisibility(View.GONE);
        advSlideGallery = (AutoSlideGallery) view.findViewById(R.id.advs_gallery);
        // Switches slides every 5000 ms while auto slide is on.
        advSlideGallery.setDelay(5000); // 5s
        advSlideGallery.setAutoSlide(true); // 开启自动轮播
        advSlideGallery.setCanOnTouchEvent(true); // 可以滑动

        indicator = (FlowIndicator) view.findViewById(R.id.advs_pos_fi);
        // indicatorCount is still 0 here; initADV sets the real count.
        indicator.setCount(indicatorCount);
        advItemsAdapter = new GuangChangADVItemAdapter(getActivity(), WIDTH, HEIGHT, true);
        advItemsAdapter.setCirculation(true); // 设置循环
        advItemsAdapter.setCanOnTouchEvent(true);
        advSlideGallery.setAdapter(advItemsAdapter);
        advSlideGallery.setOnItemClickListener(advItemsAdapter);// 点击事件，点击item会执行
        advSlideGallery.setOnItemSelectedListener(new GalleryOnItemSelectedListener());
    }

    protected void initView(View view) {
        ULog.d(TAG, "initView");

        // The back button is hidden on this tab, but a click on it is still handled by onClick,
        // which finishes the activity.
        view.findViewById(R.id.head_back).setVisibility(View.GONE);
        view.findViewById(R.id.head_back).setOnClickListener(this);

        LayoutInflater mInflater = LayoutInflater.from(getActivity());

        // These two header views are not attached here; updateVodHome adds them to the list after
        // the first home-page response.
        mHeadView = LayoutInflater.from(getActivity()).inflate(R.layout.vod_head_view_v8, null);
        mListViewHeadTitle = mInflater.inflate(R.layout.vod_item_title, null);
        mListViewHeadTitle.findViewById(R.id.vod_item_head_more).setVisibility(View.GONE);

        initHeadADVView(mHeadView);

        mHeadView.findViewById(R.id.ll_geshou_parent).setOnClickListener(this);
        mHeadView.findViewById(R.id.ll_yidian_parent).setOnClickListener(this);
        mHeadView.findViewById(R.id.ll_category_parent).setOnClickListener(this);
        mHeadView.findViewById(R.id.ll_hechang_parent).setOnClickListener(this);
        mHeadView.findViewById(R.id.ll_qingchang_parent).setOnClickListener(this);
        
        mHeadView.findViewById(R.id.ll_ktv_parent).setOnClickListener(this);
        
        
        mRefreshListView = (PullToRefreshListView) view.findViewById(R.id.public_items_listview);
        mRefreshListView.setOnRefreshListener(this);
        // With BOTH, a pull down calls onPullDownToRefresh and a pull up calls onPullUpToRefresh.
        mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH); // 支持上下拉刷新
        mListView = mRefreshListView.getRefreshableView();

        view.findViewById(R.id.search_edit_text).setOnClickListener(this);
        view.findViewById(R.id.search_btn).setOnClickListener(this);
    }

    protected void initData() {
        KShareUtil.setNumUpIcon(KShareApplication.downingSongCount,
                (TextView) mHeadView.findViewById(R.id.notify_count_middle_2));

        mSongAdapter = new SongLoadingListAdapter(getActivity(), Channel.ChannelType.Search);

        mChannel = new Channel(Channel.ChannelType.Search, Channel.ChannelSearchType.ByHotBanzou2);
        // The channel falls back to cached data when the network fails; the home-page list uses
        // its own policy, and its listener logs whether each result came from cache.
        mChannel.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseCacheWhenFailed);
        mChannel.setListener(this);
        mChannel.refresh();

        mVodGuangChangList = new GuangChangList(GuangChangList.GuangChangListType.VOD_HOME_PAGE);
        mVodGuangChangList.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseALL);
        mVodGuangChangList.setListener(vodHomePageListener);
        // Shows the refreshing state right away; the home-page listener ends it in each of its
        // finish, fail and cancel callbacks.
        mRefreshListView.setRefreshingInternal(true);
        mVodGuangChangList.refresh();
        ULog.d(TAG + "1", System.currentTimeMillis() + "-----HomePage-Http-");
    }

    private void initADV(GuangChang adv) {
        // A null or empty ad group hides the whole banner and leaves the adapter's old items in
        // place.
        if (adv == null || adv.itemList.size() == 0) {
            mHeadBannerLayout.setVisibility(View.GONE);
            return;
        }

        // One item turns auto slide off and hides the indicator; for example, 3 items keep auto
        // slide on and show 3 dots with dot 0 selected.
        if (adv.itemList.size() == 1) {
            advSlideGallery.setAutoSlide(false);
        } else {
            advSlideGallery.setAutoSlide(true);
        }
        // Cancels the running slide timer before the items are swapped; startAutoSlide at the end
        // starts it again with the new list.
        advSlideGallery.cancelAutoSlide();
        mHeadBannerLayout.setVisibility(View.VISIBLE);
        advItemsAdapter.clearItem();
        advItemsAdapter.addItem(adv.itemList);
        indicatorCount = adv.itemList.size();
        if (indicatorCount == 1) {
            indicator.setVisibility(View.GONE);
        } else {
            indicator.setVisibility(View.VISIBLE);
        }
        indicator.setCount(indicatorCount);
        indicator.setSeletion(0);
        advSlideGallery.startAutoSlide();
    }

    private void updateVodHome(GuangChangList rObj) {

        // Groups are only read when errno is -1000. For any other code the banner and categories
        // stay as they were, but the headers are still attached and the ready broadcast is still
        // sent. When several "adv" groups arrive, the last one is used.
        if (rObj.getErrno() == -1000) {
            GuangChang adv = null;
            for (int i = 0; i < rObj.mGuangChangs.size(); i++) {
                GuangChang guangchang = rObj.mGuangChangs.get(i);
                if (guangchang.mType.equalsIgnoreCase("adv")) {
                    adv = guangchang;
                } else if (guangchang.mType.equalsIgnoreCase("square")) {
                    if (guangchang.mViewType.equalsIgnoreCase("0")) {
                        mTopCategorys = guangchang;
                    } else {
                        mCategorys = guangchang;
                    }
                }
            }
            initADV(adv);
        }

        // Fewer than two headers means this is the first response, so both headers are added and
        // the adapter is set once. Later refreshes skip this so the headers are not added twice.
        // The headers go in before setAdapter because older Android versions require that order.
        if (mListView.getHeaderViewsCount() < 2) {
            mListView.addHeaderView(mHeadView);
            mListView.addHeaderView(mListViewHeadTitle);
            mListView.setAdapter(mSongAdapter);
        }

        // Sends the tab-ready broadcast 200 ms later, and skips it if the fragment has no context
        // by then (for example, after it was detached).
        new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Context context = getContext();
                        if (context == null) {
                            return;
                        }
                        context.sendBroadcast(
                                new Intent("BROADCAST_TAB_INITED").putExtra("tabId", "singing"));
                    }
                }, 200);
    }

    /**
     * The error panel appears only when show is true and no top category has ever been loaded.
     * After one good load, later failures keep the old content visible and just hide nothing.
     * Tapping the panel starts a full pull-down refresh.
     */
    private void showResult(boolean show) {
        if (show && mTopCategorys == null) {
            container.findViewById(R.id.no_result_layout).setVisibility(View.VISIBLE);
            container.findViewById(R.id.no_result_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mRefreshListView.setRefreshing(true);
                    onPullDownToRefresh();
                }
            });
            ((ImageView) container.findViewById(R.id.no_result_icon)).setImageResource(R.drawable.btn_no_network);
            ((TextView) container.findViewById(R.id.no_result_text_tip)).setText("网络出问题了，点击重连");
        } else {
            container.findViewById(R.id.no_result_layout).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back:
                getActivity().finish();
                break;

            case R.id.search_edit_text:
            case R.id.search_btn:
                MobclickAgent.onEvent(getActivity(), "UIserachSong");
                SearchSongActivity.launch(getActivity(), false);
                break;
            case R.id.ll_geshou_parent:
                MobclickAgent.onEvent(getActivity(), "UIuserSong");
                // Builds a category object in place with a fixed URL and title, because the singer
                // screen takes a GuangChang rather than a URL.
                GuangChang guangchang = new GuangChang(true);
                guangchang.mItem = new GuangChang.Item();
                guangchang.mItem.url = "http://api.songapp.example/apiv5/category/addup.php?id=0&url=http%3A%2F%2Fapi.songapp.example%2Fapiv5%2Fcategory%2Fsub.php";
                guangchang.mTitle = "歌手";
                VodCategorySingerClassActivity.launch(getActivity(), guangchang);
                break;
                
            case R.id.ll_category_parent:
                BanzouCategoryActivity.launch(getContext());
                break;
                
            case R.id.ll_yidian_parent:
                MobclickAgent.onEvent(getActivity(), "UIyidianBanzou");
                // Clears the pending-download counter and its badge, then broadcasts so other
                // views showing the count update, before the downloaded list opens.
                if (KShareApplication.downingSongCount > 0 && getActivity() != null) {
                    KShareApplication.downingSongCount = 0;
                    KShareUtil.setNumUpIcon(KShareApplication.downingSongCount,
                            (TextView) mHeadView.findViewById(R.id.notify_count_middle_2));
                    getActivity().sendBroadcast(new Intent("update_download_notify_broadcast"));
                }
                DownloadedSongFragmentActivity.launch(getActivity());
                break;
            case R.id.ll_hechang_parent:
                MobclickAgent.onEvent(getActivity(), "UIaddHechang");
                HeChangFragmentActivity.launch(getActivity());
                break;
            case R.id.ll_qingchang_parent:
                MobclickAgent.onEvent(getActivity(), "ClickQingChang");
                // Does nothing until the home-page list has supplied the qinchang30 data.
                if (mVodGuangChangList != null && mVodGuangChangList.qinchang30 != null) {
                    RoomUtil.getMicAndRecord(getActivity(), mVodGuangChangList.qinchang30);
                }
                break;
            case R.id.ll_ktv_parent:
                MobclickAgent.onEvent(getActivity(), "ClickMyKTVRoom");
                MicLiveRoomActivity.launch(getActivity());
                break;
        }
    }

    /**
     * PullToRefreshListView 刷新状态变回常态 *
     */
    private void comRefreshComplate() {
        mRefreshListView.onRefreshComplete();
    }

    // ============== RequestListener
    @Override
    public void onRequestStarted(RequestObj rObj) {
    }

    @Override
    public void onRequestFinished(RequestObj rObj) {
        // Completion callback for the song channel only; the home-page request uses
        // vodHomePageListener.
        ULog.d(TAG, "-----channel-isCache-" + rObj.isCache() + "----isMore:" + mChannel.hasMore);
        comRefreshComplate();
        // A non-empty result clears the old items and adds the channel's whole list, so the
        // adapter mirrors getList(). An empty result keeps the previous songs.
        if (mChannel.getList().size() > 0) {
            mSongList.clear();
            mSongAdapter.clearItem();
        }
        mSongList.addAll(mChannel.getList());
        mSongAdapter.addItem(mChannel.getList());
    }

    @Override
    public void onRequestFailed(RequestObj rObj) {
        comRefreshComplate();
    }

    @Override
    public void onRequesting(RequestObj obj) {
        // Any progress callback also ends the pull-to-refresh state.
        comRefreshComplate();
    }

    @Override
    public void onRequestCancel(RequestObj rObj) {
        comRefreshComplate();
    }

    @Override
    public void refreshData() {
        // Called from outside the fragment. It forces pull-down mode so the refreshing state shows
        // at the top, then reloads both requests.
        MobclickAgent.onEvent(getActivity(), "UIdianGe");
        if (mRefreshListView != null) {
            mRefreshListView.mCurrentMode = PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH;
            mRefreshListView.setRefreshingInternal(true);
            onPullDownToRefresh();
        }
    }

    // pull down
    @Override
    public void onPullDownToRefresh() {
        // Each request ends the refreshing state in its own listener, so whichever finishes first
        // ends it.
        mVodGuangChangList.refresh();
        mChannel.refresh();
    }

    // pull up
    @Override
    public void onPullUpToRefresh() {
        // Without more pages, the refresh ends at once so the pull-up indicator does not stay
        // visible.
        if (mChannel.hasMore) {
            mChannel.more();
        } else {
            mRefreshListView.onRefreshComplete();
        }
    }

    /**
     * Handles only the home-page request; every outcome ends the refresh state, a success rebuilds
     * the page, and a failure or cancel may show the retry panel.
     */
    private SimpleRequestListener vodHomePageListener = new SimpleRequestListener() {

        @Override
        public void onRequestStarted(RequestObj rObj) {

        }

        @Override
        public void onRequestFinished(RequestObj rObj) {
            ULog.d(TAG + "1", System.currentTimeMillis() + "-----HomePage-isCache-" + rObj.isCache());
            mRefreshListView.onRefreshComplete();
            updateVodHome((GuangChangList) rObj);
            // Hides the error panel after any finished response, even one whose errno skipped the
            // update.
            showResult(false);
        }

        @Override
        public void onRequestFailed(RequestObj rObj) {
            mRefreshListView.onRefreshComplete();
            showResult(true);
        }

        @Override
        public void onRequestCancel(RequestObj rObj) {
            mRefreshListView.onRefreshComplete();
            showResult(true);
        }
    };

    /**
     * Keeps the page dots in step with the banner. The circulating adapter reports positions
     * beyond the real item count, so the position is reduced modulo that count: position 7 with 3
     * real ads selects dot 1. The zero check avoids dividing by zero before any ads load.
     */
    private class GalleryOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (advItemsAdapter.getRealCount() != 0)
                indicator.setSeletion(position % advItemsAdapter.getRealCount());
            else
                indicator.setSeletion(0);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

    }

    /**
     * Badge views for the downloading and recorded counts that onResume refreshes when they are
     * set.
     */
    public Button downing_notify_count;
    private Button works_notify_count;
}
