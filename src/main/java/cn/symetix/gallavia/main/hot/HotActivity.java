/*
 * Builds a start screen that shows a pull-to-refresh list of category entries under a sliding
 * banner, all filled from one home-page request. onCreate builds the views, then initData creates
 * the adapter and the request and starts it. Each request callback ends in refreshList, which
 * calls initHotItems to rebuild the entries from the response and cut each entry's list to the
 * current page, then pushes the entries into the adapter. Each pull-down moves to the next page,
 * and once page times 5 reaches 20 the page resets to 0 and the request is sent again. The back
 * key opens an exit prompt; confirming saves the playlist mode, stops the player and finishes, and
 * onDestroy then kills the process.
 */
package cn.symetix.gallavia.main.hot;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.adapter.GuangChangADVItemAdapter;
import cn.symetix.gallavia.object.HotItem;
import cn.symetix.gallavia.ui.BaseFragmentActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.GuangChangList;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.RoomList;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UpdateInfo;
import com.garretra.kshare.requestobjs.UserList;
import com.garretra.kshare.requestobjs.WeiBoList;
import com.garretra.kshare.service.UpdateNotifyService;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.AutoSlideGallery;
import com.garretra.kshare.widget.FlowIndicator;
import com.garretra.kshare.widget.MMAlert;
import com.garretra.kshare.widget.PullToRefreshBase;
import com.garretra.kshare.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class HotActivity extends BaseFragmentActivity implements PullToRefreshBase.OnRefreshListener2, View.OnClickListener {

    public static final String TAG = "HotActivity";
    /**
     * Static flag that other classes can read; it is set true in onCreate and false in onDestroy.
     */
    public static boolean isRunning = false;

    /**
     * Number of elements each entry shows per page; with MAX_REQUEST_SIZE of 20, pages 0 to 3 are
     * served (0, 5, 10 and 15 are below 20) and page 4 starts a new request instead.
     */
    private static final int EVERY_PAGE_SIZE = 5;
    private static final int MAX_REQUEST_SIZE = 20;
    /**
     * Width and height passed to the banner adapter's constructor.
     */
    private static final float WIDTH = 320f;
    private static final float HEIGHT = 140f;

    private PullToRefreshListView mHotRefreshListView = null;
    private ListView mHotListView = null;
    private View mHeadBannerView = null;
    private View mHeadBannerLayout = null;
    private HotAdapter mAdapter = null;
    /**
     * Entry list shared with mAdapter. It is cleared and refilled in place, so it stays the same
     * list instance.
     */
    private List<HotItem> hotitems = new ArrayList<HotItem>(3);
    private GuangChangList mHomeGuangChangList = null;
    private ProgressLoadingDialog dialog;

    DisplayImageOptions options = ImageUtil.getDefaultOption();
    ImageLoader imgLoader = ImageLoader.getInstance();

    private AutoSlideGallery advSlideGallery = null;
    private FlowIndicator indicator;
    /**
     * Number of banner items shown by the indicator; it stays 0 until a non-empty adv block
     * arrives.
     */
    private int indicatorCount = 0;
    private GuangChangADVItemAdapter advItemsAdapter = null;
    public static int downingSongCount = 0;

    /**
     * icons, backIcons, titles and types are parallel arrays read at the same index. The
     * response-driven builder reads the first three modulo their length, so a fourth request list
     * reuses index 0's images and title.
     */
    int[] icons = new int[] {
            R.drawable.bg_btn_hot_songs_v3, R.drawable.bg_btn_hot_singer_v3, R.drawable.bg_btn_new_songs_v3
    };
    int[] backIcons = new int[] {
            R.drawable.bg_btn_hot_songs_v3, R.drawable.bg_btn_hot_singer_v3, R.drawable.bg_btn_new_songs_v3
    };
    int[] titles = new int[] {
            R.string.hot_songs, R.string.hot_singer, R.string.new_songs
    };
    HotItem.HOT_ITEM_TYPE[] types = new HotItem.HOT_ITEM_TYPE[] {
            HotItem.HOT_ITEM_TYPE.HOT_SONGS, HotItem.HOT_ITEM_TYPE.HOT_SINGER, HotItem.HOT_ITEM_TYPE.NEW_SONGS
    };

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, HotActivity.class);
        activity.startActivity(intent);
    }

    /**
     * The "rid" extra is added only when rid is non-null.
     */
    public static void launch(Activity activity, String rid) {
        Intent intent = new Intent(activity, HotActivity.class);
        if (rid != null)
            intent.putExtra("rid", rid);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the flag is already true while the base class's onCreate
        // runs.
        isRegisterUpdateUIReceiver = true;
        super.onCreate(savedInstanceState);
        isRunning = true;
        setContentView(R.layout.frag_hot_view_v3);
        // initView must come first: initData sets the adapter on mHotListView, and the request
        // listener uses dialog and mHotRefreshListView.
        initView();
        initData();
        UpdateInfo.checkUpdateInfo(this);
        // The update-notify service is started only for a non-anonymous account.
        if (!Session.getCurrentAccount().isAnonymous()) {
            // 如果帐号已登录
            startService(new Intent(this, UpdateNotifyService.class));
        }
        initBottomTab(this);
    }

    private void initHeadADVView(View view) {
        mHeadBannerLayout = view.findViewById(R.id.headbanner_top_layout);
        // The banner stays hidden until initADV receives an adv block with at least one item.
        mHeadBannerLayout.setVisibility(View.GONE);

        advSlideGallery = (AutoSlideGallery) view.findViewById(R.id.advs_gallery);
        indicator = (FlowIndicator) view.findViewById(R.id.advs_pos_fi);
        indicator.setCount(indicatorCount);

        advItemsAdapter = new GuangChangADVItemAdapter(HotActivity.this, WIDTH, HEIGHT);
        advSlideGallery.setAdapter(advItemsAdapter);
        // The banner adapter also handles clicks on the slides.
        advSlideGallery.setOnItemClickListener(advItemsAdapter);
        advSlideGallery.setOnItemSelectedListener(new GalleryOnItemSelectedListener());

    }

    protected void initView() {
        mHeadBannerView = LayoutInflater.from(this).inflate(R.layout.public_adv_head, null);
        initHeadADVView(mHeadBannerView);
        mHotRefreshListView = (PullToRefreshListView) findViewById(R.id.hot_items_listview);
        mHotRefreshListView.setOnRefreshListener(this);
        mHotListView = mHotRefreshListView.getRefreshableView();
        mHotListView.setOnTouchListener(new ComScrollViewOnTouch());
        // The banner is added as a header here, before initData calls setAdapter on the same list.
        mHotListView.addHeaderView(mHeadBannerView);

        // A single loading dialog is reused. It is shown when a request starts and dismissed by
        // refreshList and by the failure and cancel callbacks.
        dialog = new ProgressLoadingDialog(this, "loading...");
    }

    /**
     * Fallback that appends three placeholder entries with empty lists and no mHotList, so the
     * paging loop in the other overload never fills them.
     */
    private void initHotItems() {
        for (int i = 0; i < icons.length; i++) {
            HotItem item = new HotItem();
            item.mIconRes = icons[i];
            item.mBackRes = backIcons[i];
            item.mTitleRes = titles[i];
            item.mType = types[i];
            item.mList = new ArrayList<>();
            hotitems.add(item);
        }
    }

    private void initADV(GuangChang adv) {
        // An adv block that is null or empty hides the banner. Otherwise the adapter's items are
        // replaced and the indicator count follows, so an adv block with 4 items gives 4 dots.
        if (adv == null || adv.itemList.size() == 0) {
            mHeadBannerLayout.setVisibility(View.GONE);
        } else {
            mHeadBannerLayout.setVisibility(View.VISIBLE);
            advItemsAdapter.clearItem();
            advItemsAdapter.addItem(adv.itemList);
            indicatorCount = adv.itemList.size();
            indicator.setCount(indicatorCount);
        }
    }

    /**
     * Returns early, leaving hotitems unchanged, when home is null or has neither blocks nor
     * request lists. On a full rebuild (addpage false) the entries are recreated from the
     * response; on a page step only the existing entries are cut again.
     */
    private void initHotItems(GuangChangList home, int page, boolean addpage) {
        if (home == null) {
            return;
        } else {
            if (home.mGuangChangs.size() == 0 && home.mRequestLists.size() == 0)
                return;
        }

        if (!addpage) {
            hotitems.clear();
            // fill in adv
            GuangChang adv;
            for (int i = 0; i < home.mGuangChangs.size(); i++) {
                // Every block of type "adv" is passed to initADV, and each call clears the banner
                // adapter, so the last such block is the one shown.
                if (home.mGuangChangs.get(i).mType.equalsIgnoreCase("adv")) {
                    adv = home.mGuangChangs.get(i);
                    initADV(adv);
                }
            }

            // fill in entrance items
            for (int i = 0; i < home.mRequestLists.size(); i++) {
                HotItem item = new HotItem();
                item.mIconRes = icons[i % icons.length];
                item.mTitleRes = titles[i % titles.length];
                item.mBackRes = backIcons[i % backIcons.length];
                item.mList = new ArrayList<>();
                GuangChang.Item head;
                if (home.mRequestLists.get(i) instanceof UserList) {
                    item.mHotList = home.mRequestLists.get(i);
                    item.mType = HotItem.HOT_ITEM_TYPE.HOT_SINGER;
                    head = ((UserList) home.mRequestLists.get(i)).item;
                    // The title is set only when the list's head item is present.
                    if (head != null)
                        item.mTitle = head.title;
                    hotitems.add(item);
                }
                if (home.mRequestLists.get(i) instanceof WeiBoList) {
                    item.mHotList = home.mRequestLists.get(i);
                    item.mType = HotItem.HOT_ITEM_TYPE.HOT_SONGS;

                    head = ((WeiBoList) home.mRequestLists.get(i)).item;
                    if (head != null)
                        item.mTitle = head.title;
                    hotitems.add(item);
                }
                if (home.mRequestLists.get(i) instanceof RoomList) {
                    item.mHotList = home.mRequestLists.get(i);
                    item.mType = HotItem.HOT_ITEM_TYPE.HOT_ROOM;
                    head = ((RoomList) home.mRequestLists.get(i)).item;
                    if (head != null)
                        item.mTitle = head.title;
                    hotitems.add(item);
                }
            }
        }

        // Page 1 gives nstart 5 and nend 10. An entry's slice is replaced only when its list holds
        // at least nend elements, so a list of 8 on page 1 keeps its earlier slice.
        int nstart = page * EVERY_PAGE_SIZE;
        int nend = (page + 1) * EVERY_PAGE_SIZE;
        // Each entry takes its slice from the request list it was built from (mHotList).
        for (int i = 0; i < hotitems.size(); i++) {
            HotItem item = hotitems.get(i);
            Object obj = item.mHotList;
            if (obj instanceof UserList) {
                UserList list = (UserList) obj;
                if (list.getList().size() >= nend) {
                    item.mList.clear();
                    item.mList.addAll(list.getList().subList(nstart, nend));
                }
            }
            if (obj instanceof WeiBoList) {
                WeiBoList list = (WeiBoList) obj;
                if (list.getList().size() >= nend) {
                    item.mList.clear();
                    item.mList.addAll(list.getList().subList(nstart, nend));
                }
            }
            if (obj instanceof RoomList) {
                RoomList list = (RoomList) obj;
                if (list.getList().size() >= nend) {
                    item.mList.clear();
                    item.mList.addAll(list.getList().subList(nstart, nend));
                }
            }
        }
    }

    /**
     * The adapter and the request are created only on the first call. The first load uses the
     * UseALL cache policy.
     */
    protected void initData() {
        if (mAdapter == null) {
            mAdapter = new HotAdapter(this, hotitems);
            // hotitems is still empty here; entries arrive later through refreshList.
            mAdapter.addItem(hotitems);
            mHomeGuangChangList = new GuangChangList(GuangChangList.GuangChangListType.HOME_PAGE);
            mHomeGuangChangList.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseALL);
            mHomeGuangChangList.setListener(homePageListener);
            callRequest();
        }
        mHotListView.setAdapter(mAdapter);
    }

    private void callRequest() {
        mHomeGuangChangList.refresh();
    }

    private SimpleRequestListener homePageListener = new SimpleRequestListener() {

        @Override
        public void onRequestStarted(RequestObj rObj) {
            // Shown only when not already showing, since each refresh fires this callback again.
            if (!dialog.isShowing())
                dialog.show();
        }

        @Override
        public void onRequestFinished(RequestObj rObj) {
            // Finish, failure and cancel all rebuild with addpage false at the current page. page
            // returns to 0 only just before the request that refreshList starts itself.
            mHotRefreshListView.onRefreshComplete();
            refreshList(false);
            ULog.d("HotActivity", "isCache: " + rObj.isCache());
        }

        @Override
        public void onRequestFailed(RequestObj rObj) {
            mHotRefreshListView.onRefreshComplete();
            dialog.dismiss();
            refreshList(false);
        }

        @Override
        public void onRequestCancel(RequestObj rObj) {
            mHotRefreshListView.onRefreshComplete();
            dialog.dismiss();
            refreshList(false);
        }
    };

    /**
     * Page index, increased by each pull-down and wrapped to 0 when it reaches MAX_REQUEST_SIZE /
     * EVERY_PAGE_SIZE.
     */
    private int page = 0;

    /**
     * Example: a pull-down at page 3 makes page 4; 4 times 5 is 20, which is not below 20, so page
     * becomes 0 and the request is sent again. The callback then rebuilds at page 0.
     */
    private void refreshList(boolean addpage) {
        dialog.dismiss();
        ULog.d("HotActivity", "refreshList " + addpage);
        if (addpage)
            page++;
        if (mHomeGuangChangList != null) {
            if ((page * EVERY_PAGE_SIZE) < MAX_REQUEST_SIZE) {
                mHotRefreshListView.onRefreshComplete();
                initHotItems(mHomeGuangChangList, page, addpage);
                // On a full rebuild the adapter's items are replaced by hotitems. If the response
                // gave no entries and the adapter is empty, the placeholders are used. On a page
                // step only the entries' mList contents change before notifyDataSetChanged.
                if (!addpage) {
                    if (hotitems.size() > 0) {
                        mAdapter.clearItem();
                        mAdapter.addItem(hotitems);
                    } else {
                        if (mAdapter.getCount() == 0) {
                            // hotitems is empty at this point, so only the three placeholders are
                            // appended.
                            initHotItems();
                            mAdapter.addItem(hotitems);
                        }
                    }
                }
                mAdapter.notifyDataSetChanged();
            } else {
                if (addpage) {
                    page = 0;
                    callRequest();
                }
            }
        }
    }

    @Override
    public void onPullDownToRefresh() {
        ULog.d("HotActivity", "isCache pulldown: ");
        // A pull-down shows the next page of the already loaded data rather than reloading. The
        // cache policy then changes from UseALL to UseCacheWhenFailed.
        refreshList(true);
        mHomeGuangChangList.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseCacheWhenFailed);
    }

    @Override
    public void onResume() {
        super.onResume();
        ULog.e(TAG, "onResume");
        if (mAdapter != null) {
            // Redraws the list on return, since entry contents may have changed while paused.
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ULog.e(TAG, "onPause");
        System.gc();
        // Inherited flag, cleared on every pause.
        isRunningInBg = false;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isRunning = false;
        ULog.d("HotActivity", "HotActivity onDestroy " + this);
        // Ends the app process whenever this activity is destroyed, after the running flag is
        // cleared.
        CommonUtil.killProcess(this);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Reacts on key-down (and its repeats) only. Returning false without calling super stops
        // the default back handling, so the activity does not finish while the prompt opens.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_UP) {
            ULog.d("HotActivity", "Back pressed. event.getKeyCode() => " + event.getKeyCode()
                    + ", event.getKeyCode() => " + event.getAction());
            if (mDialog == null) {
                mDialog = MMAlert.showMyAlertDialog(this, R.string.exit, R.string.public_exit, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        doFinish();
                    }
                }, new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Clearing the reference lets the next back press open a new prompt.
                        mDialog = null;
                    }
                });
                return false;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Exit prompt currently showing, or null when none is showing.
     */
    private Dialog mDialog;

    /**
     * Saves the application's playlist mode to preferences and stops the player before finish.
     * finish leads to onDestroy, which kills the process.
     */
    public void doFinish() {
        PreferencesUtils.savePrefInt(HotActivity.this, "playlist_mode", KShareApplication.getInstance().playlist_mode);
        KShareApplication.getInstance().getPlayerEngineInterface().stop();
        ULog.d("HotActivity", "HotActivity finish " + this);
        finish();
    }

    @Override
    public void onPullUpToRefresh() {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 滚动选择监听器
     */
    private class GalleryOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        /**
         * Moves the indicator dot to the selected slide's position, or to 0 when the banner
         * adapter has no items.
         */
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (advItemsAdapter.getCount() != 0) {
                indicator.setSeletion(position);
            } else {
                indicator.setSeletion(0);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

}
