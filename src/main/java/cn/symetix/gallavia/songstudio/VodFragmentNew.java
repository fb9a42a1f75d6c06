/*
 * Builds the song-picking tab: one home-page request fills an ad banner, a top grid of entry
 * icons, a bottom grid of recommended topics and a song list taken from the channel inside that
 * result. The view tree is inflated once in onCreate and handed back on every onCreateView, so
 * data and scroll content outlive view recreation. Pulling down reruns the home request, and the
 * adopted channel then reports paging results back to this fragment as its listener. Download and
 * recording counters held on KShareApplication drive badge views, and opening the matching entry
 * zeroes the counter and broadcasts the change. Helpers also read a text asset and loop-play a
 * video asset.
 */
package cn.symetix.gallavia.songstudio;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.adapter.GuangChangADVItemAdapter;
import cn.symetix.gallavia.adapter.SongLoadingListAdapter;
import cn.symetix.gallavia.ui.BanzouSimpleActivity;
import cn.symetix.gallavia.ui.BaseFragmentTab;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.utils.RoomUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.MicLiveRoomActivity;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.requestobjs.Channel;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.GuangChangList;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.AutoSlideGallery;
import com.garretra.kshare.widget.FlowIndicator;
import com.garretra.kshare.widget.PullToRefreshBase;
import com.garretra.kshare.widget.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;

/**
 * @description 点歌界面
 */
@SuppressLint("NewApi")
public class VodFragmentNew extends BaseFragmentTab implements PullToRefreshBase.OnRefreshListener2,
        RequestObj.RequestListener, View.OnClickListener {

    /**
     * HEIGHT and WIDTH go to the banner adapter together in initHeadADVView, giving it a 320 by
     * 120 size pair.
     */
    private static final float HEIGHT = 120;

    private static final float WIDTH = 320;

    private static final String TAG = VodFragmentNew.class.getName();
    
    /**
     * Charset used by getFromAssets to turn the asset bytes into text.
     */
    public static final String ENCODING = "UTF-8";

    private PullToRefreshListView mRefreshListView;

    /**
     * Filled from the channel's song list; mSongList is cleared and appended in the same steps, so
     * both hold the same songs.
     */
    private SongLoadingListAdapter mSongAdapter;

    /**
     * Header row above the songs; it stays GONE until an adopted channel has at least one song.
     */
    private View mListViewHeadTitle;

    /**
     * Banner container, kept GONE until initADV receives at least one ad item.
     */
    private View mHeadBannerLayout = null;

    private View mFooterView;

    /**
     * Header holding the banner, the top grid, the entry buttons and the two header badges
     * refreshed in onResume and initData.
     */
    private View mHeadView;
    
    /**
     * Inflated once in onCreate and returned by every onCreateView, so it must be detached from
     * its old parent in onDestroyView.
     */
    private ViewGroup container;

    private ListView mListView;

    /**
     * Starts as a hot-accompaniment search channel in initData but is replaced by the channel
     * carried in each home result; this fragment is set as its listener so paging results reach
     * onRequestFinished.
     */
    private Channel mChannel;

    private GridView tuijianGridView;

    private GridView topTuijianGridView;

    private List<Song> mSongList = new ArrayList<Song>();

    /**
     * Home-page request; besides the sections it also carries qinchang30, which the
     * ll_qingchang_parent click reads.
     */
    private GuangChangList mVodGuangChangList = null;

    /**
     * Bottom-grid section: the last "square" section whose view type is not "0".
     */
    private GuangChang mCategorys = null;

    /**
     * Top-grid section (view type "0"); while it is still null, a failed home request shows the
     * error panel.
     */
    private GuangChang mTopCategorys = null;

    private AutoSlideGallery advSlideGallery = null;

    /**
     * ITEM_HEIGHT to ITEM_WIDTH (160:308) is the aspect ratio of bottom-grid images, used both per
     * cell and in resizeVodHeadView.
     */
    public static final int ITEM_HEIGHT = 160;

    public static final int ITEM_WIDTH = 308;

    public static final int ONE_ITEM_HEIGHT = 142;

    public static final int ONE_ITEM_WIDTH = 960;

    /**
     * Top-grid cells are TOP_ITEM_WIDTH / SCREEN_WIDTH of the screen width, so 90/640 of it on any
     * screen.
     */
    public static final int SCREEN_WIDTH = 640;

    public static final int TOP_ITEM_WIDTH = 90;

    private FlowIndicator indicator;

    /**
     * Number of ad pages; 0 until initADV receives ads.
     */
    private int indicatorCount = 0;

    private GuangChangADVItemAdapter advItemsAdapter = null;

    /**
     * Badge buttons are captured by TopTuijianAdapter when it renders the items of datatype "21"
     * and "20"; they stay null until then, so every use checks for null.
     */
    private Button works_notify_count;

    public Button downing_notify_count;

    private TuijianAdapter tuijianAdapter;

    public TopTuijianAdapter topTuijianAdapter;

    /**
     * Player created by getFromAssetsVideo and released in onDestroy or before a new one is made.
     */
    private MediaPlayer mAssetPlayer;

    public static VodFragmentNew newInstance() {
        VodFragmentNew fragment = new VodFragmentNew();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ULog.out("fragment create:" + this.getClass().getSimpleName());
        // 设置不为拍卖中
        PreferencesUtils.savePrefBooleanWriteable(getActivity(), "is_paimai", false);

        // Inflating here instead of in onCreateView keeps one view tree for the fragment's whole
        // life; initView must run before initData, which uses the grids and list it looks up.
        container = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.frag_vod_view_v3, null);
        initView(container);
        initData();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup view, Bundle savedInstanceState) {

        // Returns the same tree each time, whatever inflater and parent are passed in.
        return container;
    }
    
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        
        // The reused container still has the old parent after the view is destroyed; Android
        // throws IllegalStateException when a view with a parent is added again, so it is removed
        // here.
        ViewGroup mGroup = (ViewGroup) container.getParent();
        if (mGroup != null)
        {
        	mGroup.removeView(container);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onEvent(getActivity(), "UIdianGe");
        MobclickAgent.onPageStart("点歌界面");
        // The global counters can change while the tab is away, so every badge that has been
        // created is redrawn on resume.
        if (downing_notify_count != null) {
            KShareUtil.setNumUpIcon(KShareApplication.downingSongCount, downing_notify_count);
        }

        if (works_notify_count != null) {
            KShareUtil.setNumUpIcon(KShareApplication.recordedSongCount, works_notify_count);
        }

        // Redraws the song rows only when there are songs to show.
        if(mSongAdapter != null && mSongAdapter.getCount() > 0){
            mSongAdapter.notifyDataSetChanged();
        }

        if (mHeadView != null && mHeadView.findViewById(R.id.notify_count_middle_2) != null) {
            KShareUtil.setNumUpIcon(KShareApplication.downingSongCount,
                    (TextView) mHeadView.findViewById(R.id.notify_count_middle_2));
        }

        if (mHeadView != null && mHeadView.findViewById(R.id.notify_count_middle_3) != null) {
            KShareUtil.setNumUpIcon(KShareApplication.recordedSongCount,
                    (TextView) mHeadView.findViewById(R.id.notify_count_middle_3));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("点歌界面");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the asset video player so its native resources are not held after the fragment
        // dies.
        if (mAssetPlayer != null) {
            mAssetPlayer.release();
            mAssetPlayer = null;
        }
    }

    private void initHeadADVView(View view) {
        mHeadBannerLayout = view.findViewById(R.id.headbanner_top_layout);
        // Hidden until initADV gets ad items; the gallery slides every 5000 ms once started.
        mHeadBannerLayout.setVisibility(View.GONE);
        advSlideGallery = (AutoSlideGallery) view.findViewById(R.id.advs_gallery);
        advSlideGallery.setDelay(5000);
        advSlideGallery.setAutoSlide(true);
        // b. 广告条目点击事件(用户自定义)
        advSlideGallery.setCanOnTouchEvent(true);
        // init indicator
        indicator = (FlowIndicator) view.findViewById(R.id.advs_pos_fi);
        // indicatorCount is still 0 here; initADV sets the real count.
        indicator.setCount(indicatorCount);
        // init adspager
        advItemsAdapter = new GuangChangADVItemAdapter(getActivity(), WIDTH, HEIGHT, true);
        // Circulation makes the gallery positions run past the item count, which is why
        // GalleryOnItemSelectedListener maps positions modulo the real count.
        advItemsAdapter.setCirculation(true);
        // b. 广告条目点击事件(用户自定义)
        advItemsAdapter.setCanOnTouchEvent(true);
        advSlideGallery.setAdapter(advItemsAdapter);
        advSlideGallery.setOnItemClickListener(advItemsAdapter);
        // item selected listener
        advSlideGallery.setOnItemSelectedListener(new GalleryOnItemSelectedListener());
    }

    protected void initView(View rootView) {
        ULog.d(TAG, "initView");
        // The back button is hidden on this tab, but it still gets the click handler that finishes
        // the activity.
        rootView.findViewById(R.id.head_back).setVisibility(View.GONE);
        rootView.findViewById(R.id.head_back).setOnClickListener(this);
        LayoutInflater mInflater = LayoutInflater.from(getActivity());
        mHeadView = LayoutInflater.from(getActivity()).inflate(R.layout.vod_head_view_v7, null);
        mFooterView = mInflater.inflate(R.layout.vod_footer_view, null);
        mFooterView.findViewById(R.id.vod_footer_headtitle).setVisibility(View.GONE);
        mListViewHeadTitle = mInflater.inflate(R.layout.vod_item_title, null);
        // Kept hidden until updateVodHome adopts a channel that has songs.
        mListViewHeadTitle.findViewById(R.id.vod_item_head_layout).setVisibility(View.GONE);

        // init HeadView
        initHeadADVView(mHeadView);
        topTuijianGridView = (GridView) mHeadView.findViewById(R.id.vod_gridview_top_tuijian);
        mHeadView.findViewById(R.id.ll_geshou_parent).setOnClickListener(this);
        mHeadView.findViewById(R.id.ll_yidian_parent).setOnClickListener(this);
        mHeadView.findViewById(R.id.ll_zuopin_parent).setOnClickListener(this);
        mHeadView.findViewById(R.id.ll_hechang_parent).setOnClickListener(this);
        mHeadView.findViewById(R.id.ll_qingchang_parent).setOnClickListener(this);
        mHeadView.findViewById(R.id.ll_ktv_parent).setOnClickListener(this);
        tuijianGridView = (GridView) mFooterView.findViewById(R.id.vod_gridview_tuijian);
        mRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.public_items_listview);
        mRefreshListView.setOnRefreshListener(this);
        // Only pull-down is enabled, and it reruns the whole home request through
        // onPullDownToRefresh.
        mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        mListView = mRefreshListView.getRefreshableView();
        rootView.findViewById(R.id.search_edit_text).setOnClickListener(this);
        rootView.findViewById(R.id.search_btn).setOnClickListener(this);
        mListViewHeadTitle.findViewById(R.id.vod_item_head_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens whatever channel is current, which after the first home result is the one
                // adopted from that result.
                if (mChannel != null) {
                    BanzouSimpleActivity.launch(getActivity(), mChannel);
                }
            }
        });
    }

    protected void initData() {
        // Both grid adapters must exist before the home request is sent, because updateVodHome and
        // resizeVodHeadView write to them and read from them.
        topTuijianAdapter = new TopTuijianAdapter(this);
        topTuijianGridView.setAdapter(topTuijianAdapter);
        topTuijianGridView.setOnItemClickListener(topTuijianAdapter);

        // 设置下载更新数量背景
        KShareUtil.setNumUpIcon(KShareApplication.downingSongCount,
                (TextView) mHeadView.findViewById(R.id.notify_count_middle_2));
        KShareUtil.setNumUpIcon(KShareApplication.recordedSongCount,
                (TextView) mHeadView.findViewById(R.id.notify_count_middle_3));

        tuijianAdapter = new TuijianAdapter(this);
        tuijianGridView.setAdapter(tuijianAdapter);
        tuijianGridView.setOnItemClickListener(tuijianAdapter);
        mSongAdapter = new SongLoadingListAdapter(getActivity(), Channel.ChannelType.Search);
        mChannel = new Channel(Channel.ChannelType.Search, Channel.ChannelSearchType.ByHotBanZou);
        // Both requests may be served from cache; the home listener logs whether a result was
        // cached.
        mChannel.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseALL);
        mChannel.setListener(this);
        mVodGuangChangList = new GuangChangList(GuangChangList.GuangChangListType.VOD_HOME_PAGE);
        mVodGuangChangList.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseALL);
        mVodGuangChangList.setListener(vodHomePageListener);
        // Shows the spinner before the request; every outcome in vodHomePageListener calls
        // onRefreshComplete to hide it.
        mRefreshListView.setRefreshingInternal(true);
        mVodGuangChangList.refresh();
        ULog.d(TAG + "1", System.currentTimeMillis() + "-----HomePage-Http-");
    }

    private void updateViews() {
        if (mCategorys != null) {
            // updateItems ignores an empty list, so a section with no items leaves the previous
            // items on screen.
            tuijianAdapter.updateItems(mCategorys.itemList);
            tuijianAdapter.notifyDataSetChanged();
            String title = mCategorys.mTitle;
            // An empty section title falls back to a fixed default heading.
            if (TextUtils.isEmpty(title)) {
                title = "热门专题";
            }
            ((TextView) mFooterView.findViewById(R.id.vod_item_head_title)).setText(title);
        }
        mFooterView.findViewById(R.id.vod_item_head_more).setVisibility(View.GONE);
        // The footer heading shows only when the bottom grid has items, judged after the update
        // above.
        if(tuijianAdapter.getCount() > 0){
            mFooterView.findViewById(R.id.vod_footer_headtitle).setVisibility(View.VISIBLE);
        }else{
            mFooterView.findViewById(R.id.vod_footer_headtitle).setVisibility(View.GONE);
        }
        if (mTopCategorys != null) {
            topTuijianAdapter.updateItems(mTopCategorys.itemList);
            topTuijianAdapter.notifyDataSetChanged();
        }
    }

    private void initADV(GuangChang adv) {
        // A missing or empty ad section hides the banner but leaves the adapter's old items in
        // place.
        if (adv == null || adv.itemList.size() == 0) {
            mHeadBannerLayout.setVisibility(View.GONE);
        } else {
            // A single ad does not auto-slide; two or more do.
            if (adv.itemList.size() == 1) {
                advSlideGallery.setAutoSlide(false);
            } else {
                advSlideGallery.setAutoSlide(true);
            }
            // The slide timer is cancelled before the items are swapped and started again after,
            // so the new set starts a fresh cycle.
            advSlideGallery.cancelAutoSlide();
            mHeadBannerLayout.setVisibility(View.VISIBLE);
            advItemsAdapter.clearItem();
            advItemsAdapter.addItem(adv.itemList);
            indicatorCount = adv.itemList.size();
            // With one ad the indicator is hidden; with more it shows one dot per ad, and the
            // selection is reset to the first.
            if (indicatorCount == 1) {
                indicator.setVisibility(View.GONE);
            } else {
                indicator.setVisibility(View.VISIBLE);
            }
            indicator.setCount(indicatorCount);
            indicator.setSeletion(0);
            advSlideGallery.startAutoSlide();
        }
    }

    private void updateVodHome(GuangChangList rObj) {
        // Only a result with errno -1000 is parsed; any other result skips straight to the resize
        // and attach steps below.
        if (rObj.getErrno() == -1000) {
            GuangChang adv = null;
            // Each section is sorted by type, so when several sections share a type, the last one
            // in the list wins.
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
            // Grids are filled before initADV and before resizeVodHeadView, which reads the bottom
            // adapter's count.
            updateViews();
            initADV(adv);
            // Adopting the result's channel means later paging calls and title-row clicks use it,
            // and its results come back through this fragment's listener methods.
            if (rObj.mList instanceof Channel) {
                mChannel = (Channel) rObj.mList;
                mChannel.setListener(this);
                // Old songs are cleared only when the new channel has songs; an empty channel
                // hides the title row, keeps the old rows and appends nothing.
                if (mChannel.getList().size() > 0) {
                    mSongList.clear();
                    mSongAdapter.clearItem();
                    mListViewHeadTitle.findViewById(R.id.vod_item_head_layout).setVisibility(View.VISIBLE);
                    // This title goes to the list title row, not to the footer heading of the
                    // bottom section.
                    String title = mChannel.title;
                    if (TextUtils.isEmpty(title)) {
                        title = "热门专题";
                        // getString can throw when the fragment is not attached; the fixed default
                        // title is then kept.
                        try{
                            title = getString(R.string.hot_topic);
                        }catch (Exception e){
                        }
                    }
                    ((TextView) mListViewHeadTitle.findViewById(R.id.vod_item_head_title)).setText(title);
                } else {
                    mListViewHeadTitle.findViewById(R.id.vod_item_head_layout).setVisibility(View.GONE);
                }
                mSongList.addAll(mChannel.getList());
                mSongAdapter.addItem(mChannel.getList());
            }
        }
        // Sizes the grids only after a bottom section has been received, using the item counts
        // just set.
        if (mCategorys != null) {
            resizeVodHeadView();
        }

        // The two headers, the footer and the adapter are attached on the first result only; after
        // that the header count is at least two and later results just update the same views.
        if (mListView.getHeaderViewsCount() < 2) {
            mListView.addHeaderView(mHeadView);
            mListView.addHeaderView(mListViewHeadTitle);
            mListView.addFooterView(mFooterView);
            mListView.setAdapter(mSongAdapter);
        }
        // This is sent on every home result, refreshes included, 200 ms after the result is
        // handled, if the fragment is still attached then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getContext() != null) {
                    getContext().sendBroadcast(new Intent("BROADCAST_TAB_INITED").putExtra("tabId", "singing"));
                }
            }
        }, 200);
    }

    /**
     * Listener for the home request only; the channel's own callbacks are the fragment's
     * RequestListener methods.
     */
    private SimpleRequestListener vodHomePageListener = new SimpleRequestListener() {
        @Override
        public void onRequestStarted(RequestObj rObj) {

        }

        @Override
        public void onRequestFinished(RequestObj rObj) {
            ULog.d(TAG + "1", System.currentTimeMillis() + "-----HomePage-isCache-" + rObj.isCache());
            // Spinner is ended before the data is applied, and the error panel is hidden after any
            // finished result.
            mRefreshListView.onRefreshComplete();
            updateVodHome((GuangChangList) rObj);
            showResult(false);
        }

        @Override
        public void onRequestFailed(RequestObj rObj) {
            // A failed or cancelled request shows the error panel only if no top section has been
            // received yet.
            mRefreshListView.onRefreshComplete();
            showResult(true);
        }

        @Override
        public void onRequestCancel(RequestObj rObj) {
            mRefreshListView.onRefreshComplete();
            showResult(true);
        }
    };

    private void showResult(boolean show) {
        // Once any home result has filled mTopCategorys, later failures leave the old content on
        // screen and only hide the panel.
        if (show && mTopCategorys == null) {
            container.findViewById(R.id.no_result_layout).setVisibility(View.VISIBLE);
            container.findViewById(R.id.no_result_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the panel shows the spinner and reruns the home request; a
                    // successful result hides the panel.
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

    @SuppressLint("NewApi")
    private void resizeVodHeadView() {
        // Bottom grid: for 5 items in 2 columns, verticalNum is 5/2 - 1 + 1 = 2 gaps and there are
        // 3 rows. On a 1080-px screen at density 3, itemheight = (1080 - 36) / 2 * 160 / 308 =
        // 271, so height = 3 * 271 + 2 * 30 = 873, plus padding and 60 more.
        ViewGroup.LayoutParams layout = tuijianGridView.getLayoutParams();

        int numColumns = 2;

        // The trailing term adds a row for an odd item count, and verticalNum is one less than the
        // row count, which is the number of 10 dp gaps.
        int verticalNum = tuijianAdapter.getCount() / numColumns - 1 + (tuijianAdapter.getCount() % numColumns == 0 ? 0 : 1);

        int itemheight = (int) (((UIUtil.getInstance().getmScreenWidth() - 12 * UIUtil.getInstance().getDensity()) / 2) * ITEM_HEIGHT / ITEM_WIDTH);

        int height = (int) ((tuijianAdapter.getCount() / numColumns + (tuijianAdapter.getCount() % numColumns == 0 ? 0 : 1)) * itemheight + verticalNum * 10 * UIUtil.getInstance().getDensity());

        ULog.d(TAG, "layout.height: " + layout.height + "; count : " + tuijianAdapter.getCount() + "; verticalNum: " + verticalNum);

        layout.height = (int) (height + tuijianGridView.getPaddingBottom() + tuijianGridView.getPaddingTop() + 10 * 2 * UIUtil.getInstance().getDensity());

        ULog.d(TAG, "height: " + height + "; itemheight: " + itemheight + "; bootom: " + tuijianGridView.getPaddingBottom() + "; top: " + tuijianGridView.getPaddingTop());

        tuijianGridView.setLayoutParams(layout);

        // 设置 topTuijianGridView

        layout = topTuijianGridView.getLayoutParams();

        // Top grid, first pass: one row and no gaps. At 640 px and density 2, itemheight = 640 *
        // 90 / 640 + 30 = 120.
        itemheight = (int) ((UIUtil.getInstance().getmScreenWidth() * TOP_ITEM_WIDTH) / SCREEN_WIDTH + 15 * UIUtil.getInstance().getDensity());

        verticalNum = 0 + 0;

        height = (int) (itemheight * 1 + verticalNum * 10 * UIUtil.getInstance().getDensity());

        layout.height = (int) (height + topTuijianGridView.getPaddingBottom() + topTuijianGridView.getPaddingTop() + 15 * UIUtil.getInstance()
                .getDensity());

        topTuijianGridView.setLayoutParams(layout);

        // Second pass, for two rows and one 10 dp gap plus 20 dp; its setLayoutParams is the one
        // that remains. With the same numbers, height = 120 * 2 + 20 = 260, before padding, 20 dp
        // and 30 px.
        layout = topTuijianGridView.getLayoutParams();

        itemheight = (int) ((UIUtil.getInstance().getmScreenWidth() * TOP_ITEM_WIDTH) / SCREEN_WIDTH + 15 * UIUtil.getInstance().getDensity());

        verticalNum = 0 + 1;

        height = (int) (itemheight * 2 + verticalNum * 10 * UIUtil.getInstance().getDensity());

        layout.height = (int) (height + topTuijianGridView.getPaddingBottom() + UIUtil.getInstance().dpTopx(20) + topTuijianGridView.getPaddingTop() + 15
                * UIUtil.getInstance().getDensity());

        topTuijianGridView.setLayoutParams(layout);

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

            case R.id.ll_geshou_parent: {
                MobclickAgent.onEvent(getActivity(), "UIuserSong");
                // Builds a section object by hand whose item URL and title tell the singer
                // category screen what to load.
                GuangChang guangchang = new GuangChang(true);
                guangchang.mItem = new GuangChang.Item();
                guangchang.mItem.url = "http://api.songapp.example/apiv5/category/addup.php?id=0" + "&url="
                        + "http%3A%2F%2Fapi.songapp.example%2Fapiv5%2Fcategory%2Fsub.php";
                guangchang.mTitle = "歌手";
                VodCategorySingerClassActivity.launch(getActivity(), guangchang);
            }
            break;

            case R.id.ll_yidian_parent: {
                MobclickAgent.onEvent(getActivity(), "UIyidianBanzou");
                // Opening downloads clears the download badge first, then broadcasts so other
                // screens showing the count can update.
                if (KShareApplication.downingSongCount > 0 && getActivity() != null) {
                    KShareApplication.downingSongCount = 0;
                    KShareUtil.setNumUpIcon(KShareApplication.downingSongCount,
                            (TextView) mHeadView.findViewById(R.id.notify_count_middle_2));
                    getActivity().sendBroadcast(new Intent("update_download_notify_broadcast"));
                }
                DownloadedSongFragmentActivity.launch(getActivity());
            }
            break;

            case R.id.ll_hechang_parent:
                MobclickAgent.onEvent(getActivity(), "UIaddHechang");
                HeChangFragmentActivity.launch(getActivity());
                break;

            case R.id.ll_qingchang_parent: {
                MobclickAgent.onEvent(getActivity(), "ClickQingChang");
                // The a cappella entry does nothing until a home result has supplied qinchang30.
                if (mVodGuangChangList != null && mVodGuangChangList.qinchang30 != null) {
                    RoomUtil.getMicAndRecord(getActivity(), mVodGuangChangList.qinchang30);
                }
            }
            break;

            case R.id.ll_zuopin_parent: {
                MobclickAgent.onEvent(getActivity(), "UIdiscography");
                // Same reset as for downloads, but for the recording counter and its header badge.
                if (KShareApplication.recordedSongCount > 0 && getActivity() != null) {
                    KShareApplication.recordedSongCount = 0;
                    KShareUtil.setNumUpIcon(KShareApplication.recordedSongCount,
                            (TextView) mHeadView.findViewById(R.id.notify_count_middle_3));
                    getActivity().sendBroadcast(new Intent("update_download_notify_broadcast"));
                }
                WorksFragmentActivity.launch(getActivity());
            }
            break;

            case R.id.ll_ktv_parent:
                MobclickAgent.onEvent(getActivity(), "ClickMyKTVRoom");
                MicLiveRoomActivity.launch(getActivity());
                break;

            default:
                break;
        }
    }

    private void comRefreshComplate() {
        // Every callback of the channel, including onRequesting, ends the spinner through this
        // method.
        mRefreshListView.onRefreshComplete();
    }

    @Override
    public void onRequestStarted(RequestObj rObj) {
    }

    @Override
    public void onRequestFinished(RequestObj rObj) {

        ULog.d(TAG, "-----channel-isCache-" + rObj.isCache());
        comRefreshComplate();
        // Paging results replace the list only when the channel returned songs; an empty list
        // keeps the current rows.
        if (mChannel.getList().size() > 0) {
            mSongList.clear();
            mSongAdapter.clearItem();
        }
        // Appends the channel's whole list, so after a non-empty result the adapter holds exactly
        // that list.
        mSongList.addAll(mChannel.getList());
        mSongAdapter.addItem(mChannel.getList());
    }

    @Override
    public void onRequestFailed(RequestObj rObj) {
        comRefreshComplate();
    }

    @Override
    public void onRequesting(RequestObj rObj) {
        comRefreshComplate();
    }

    @Override
    public void onRequestCancel(RequestObj rObj) {
        comRefreshComplate();
    }

    /**
     * Called from outside the fragment; it forces pull-down mode and shows the spinner so the
     * refresh looks like a user pull, then reruns the home request.
     */
    @Override
    public void refreshData() {
        MobclickAgent.onEvent(getActivity(), "UIdianGe");
        if (mRefreshListView != null) {
            mRefreshListView.mCurrentMode = PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH;
            mRefreshListView.setRefreshingInternal(true);
            onPullDownToRefresh();
        }
    }

    @Override
    public void onPullDownToRefresh() {
        mVodGuangChangList.refresh();
    }

    @Override
    public void onPullUpToRefresh() {
        // Loads the next page only when the channel reports more; otherwise it just ends the
        // spinner.
        if (mChannel.hasMore) {
            mChannel.more();
        } else {
            mRefreshListView.onRefreshComplete();
        }
    }

    public void retDowningNotify() {
        // Acts only when there is a count to clear and the badge button has been captured by
        // TopTuijianAdapter; then it zeroes the global counter, redraws and broadcasts.
        if (KShareApplication.downingSongCount > 0 && getActivity() != null && downing_notify_count != null) {
            KShareApplication.downingSongCount = 0;
            KShareUtil.setNumUpIcon(KShareApplication.downingSongCount, downing_notify_count);
            getActivity().sendBroadcast(new Intent("update_download_notify_broadcast"));
        }
    }

    public void retWorksNotify() {
        if (KShareApplication.recordedSongCount > 0 && getActivity() != null && works_notify_count != null) {
            KShareApplication.recordedSongCount = 0;
            KShareUtil.setNumUpIcon(KShareApplication.recordedSongCount, works_notify_count);
            getActivity().sendBroadcast(new Intent("update_download_notify_broadcast"));
        }
    }

    /**
     * Adapter and click handler for the bottom grid; rows show only an image, sized to half the
     * screen width minus 12 dp at a 160:308 ratio.
     */
    private class TuijianAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        DisplayImageOptions options = ImageUtil.getDefaultOptionForBanner();
        private List<GuangChang.Item> mItems = new ArrayList<GuangChang.Item>();
        private LayoutInflater inflater;
        ImageLoader imgLoader;

        public TuijianAdapter(Fragment fragment) {
            inflater = fragment.getActivity().getLayoutInflater();
            imgLoader = ImageLoaderUtil.getInstance();
        }

        /**
         * An empty update is ignored, so the grid keeps its previous items instead of going blank.
         */
        public void updateItems(List<GuangChang.Item> updateItems) {
            if (updateItems.size() > 0) {
                mItems.clear();
                mItems.addAll(updateItems);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            // A recycled view without a holder tag is inflated again instead of being cast.
            if (convertView == null || convertView.getTag() == null) {
                convertView = inflater.inflate(R.layout.item_buttom_tuijian, null);
                viewHolder = createViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            if (mItems.size() > 0) {
                updateView(viewHolder, position);
            }
            return convertView;
        }

        private void updateView(ViewHolder viewHolder, int position) {
            GuangChang.Item item = mItems.get(position);
            imgLoader.displayImage(item.image, viewHolder.mImageView, options);
            // Titles are hidden in this grid; only the image is shown.
            viewHolder.mTextView.setVisibility(View.GONE);
        }

        private ViewHolder createViewHolder(View convertView) {
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.mImageView = (ImageView) convertView.findViewById(R.id.tuijian_img_main);
            viewHolder.mImageView.setImageResource(R.drawable.default_room_touxiang);
            ViewGroup.LayoutParams params = viewHolder.mImageView.getLayoutParams();
            // On a 1080-px screen at density 3, width = (1080 - 36) / 2 = 522 and height = 522 *
            // 160 / 308 = 271.
            params.width = (int) (((UIUtil.getInstance().getmScreenWidth() - 12 * UIUtil.getInstance().getDensity())/2));
            params.height = params.width * ITEM_HEIGHT / ITEM_WIDTH;
            viewHolder.mImageView.setLayoutParams(params);
            viewHolder.mTextView = (TextView) convertView.findViewById(R.id.tuijian_title);
            return viewHolder;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mItems.size() > 0) {
                GuangChang.Item item = mItems.get(position);
                // Navigation for the tapped section item is left to UIUtils.GuangChangItemEntry.
                UIUtils.GuangChangItemEntry(getActivity(), item, true);
            }
        }

        class ViewHolder {
            public ImageView mImageView;

            public TextView mTextView;
        }

    }

    /**
     * Adapter and click handler for the top grid of square icons with titles; two item kinds also
     * carry count badges that the fragment keeps references to.
     */
    class TopTuijianAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        DisplayImageOptions options = ImageUtil.getDefaultOption();
        private List<GuangChang.Item> mItems = new ArrayList<GuangChang.Item>();
        private LayoutInflater inflater;
        ImageLoader imgLoader;

        public TopTuijianAdapter(Fragment fragment) {
            inflater = fragment.getActivity().getLayoutInflater();
            imgLoader = ImageLoaderUtil.getInstance();
        }

        public void updateItems(List<GuangChang.Item> updateItems) {
            if (updateItems.size() > 0) {
                mItems.clear();
                mItems.addAll(updateItems);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            if (convertView == null || convertView.getTag() == null) {
                convertView = inflater.inflate(R.layout.item_top_tuijian, null);
                viewHolder = createViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            if (mItems.size() > 0) {
                updateView(convertView, viewHolder, position);
            }
            return convertView;
        }

        private void updateView(View convertView, ViewHolder viewHolder, int position) {
            GuangChang.Item item = mItems.get(position);
            imgLoader.displayImage(item.image, viewHolder.mImageView, options);
            viewHolder.mTextView.setText(item.title);
            // The item of datatype "20" hands its badge to the fragment as the download badge,
            // "21" as the recording badge; since views are recycled, the field always points at
            // the last view bound to that item.
            if (item.datatype.equalsIgnoreCase("20")) {
                downing_notify_count = viewHolder.notify_count;
                KShareUtil.setNumUpIcon(KShareApplication.downingSongCount, viewHolder.notify_count);
            }
            if (item.datatype.equalsIgnoreCase("21")) {
                works_notify_count = viewHolder.notify_count;
                KShareUtil.setNumUpIcon(KShareApplication.recordedSongCount, viewHolder.notify_count);
            }
        }

        private ViewHolder createViewHolder(View convertView) {
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.mImageView = (ImageView) convertView.findViewById(R.id.tuijian_img_main);
            RelativeLayout tuijian_img_main_layout = (RelativeLayout) convertView.findViewById(R.id.tuijian_img_main_layout);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tuijian_img_main_layout.getLayoutParams();
            // Square icon frame: at 1080 px, 1080 * 90 / 640 = 151 px a side.
            params.width = UIUtil.getInstance().getmScreenWidth() * TOP_ITEM_WIDTH / SCREEN_WIDTH;
            params.height = params.width;
            tuijian_img_main_layout.setLayoutParams(params);
            viewHolder.mTextView = (TextView) convertView.findViewById(R.id.tuijian_title);
            viewHolder.notify_count = (Button) convertView.findViewById(R.id.notify_count_middle);
            return viewHolder;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mItems.size() > 0) {
                GuangChang.Item item = mItems.get(position);
                UIUtils.GuangChangItemEntry(getActivity(), item, true);
                // The item is opened first, then its badge counter is reset if it is one of the
                // two counted kinds.
                if (item.datatype.equalsIgnoreCase("20")) {
                    retDowningNotify();
                }
                if (item.datatype.equalsIgnoreCase("21")) {
                    retWorksNotify();
                }
            }
        }

        class ViewHolder {
            public ImageView mImageView;

            public TextView mTextView;

            public Button notify_count;
        }

    }

    private class GalleryOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (advItemsAdapter.getRealCount() != 0) {
                // Circular positions run past the item count; with 3 ads, position 7 maps to dot
                // 1. If there are no items, dot 0 is selected.
                int i = position % advItemsAdapter.getRealCount();
                indicator.setSeletion(i);
            } else
                indicator.setSeletion(0);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }
    
    /**
     * Reads a whole asset file and returns its content as a UTF-8 string.
     */
    public String getFromAssets(String fileName)
    {
        // Any exception while opening or reading is printed and the empty result is returned; the
        // stream is closed in every case.
        String result = "";
        InputStream in = null;
        try
        {
            in = getResources().getAssets().open(fileName);
            // get length
            int lenght = in.available();
            // create byte array
            byte[] buffer = new byte[lenght];
            // read file to byte array
            in.read(buffer);
            // parse to string
            result = EncodingUtils.getString(buffer, ENCODING);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
    
    public void getFromAssetsVideo()
    {
        try
        {
            // Opening the asset comes before releasing the old player, so a missing asset leaves
            // the current player running.
            AssetFileDescriptor afd = getActivity().getAssets().openFd("1.mp4");
            if (mAssetPlayer != null)
            {
                // Any previous player is released before a new one replaces it in mAssetPlayer.
                mAssetPlayer.release();
            }
            MediaPlayer player = new MediaPlayer();
            mAssetPlayer = player;
            try
            {
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            }
            finally
            {
                // The descriptor can be closed once setDataSource has taken the file region.
                afd.close();
            }
            player.setLooping(true);
            // prepare blocks until the player is ready; it then loops until released, and any
            // exception is only printed.
            player.prepare();
            player.start();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
