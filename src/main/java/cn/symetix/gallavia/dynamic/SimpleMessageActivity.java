/*
 * Shows one of two lists, recent visitors or received gifts, picked by the "TYPE" extra. The rows
 * come either from the static `datas` that `launch` sets, or from an HTTP fetch when `isHttp` is
 * true. A fetch merges the new items into a cached response stored per account, removes
 * duplicates, sorts by `ts` newest first, keeps at most 200, saves the cache and then calls
 * `initData`. On the gift list, the reply flow runs from `sendMessageDialog` to `sendMessage`, and
 * `listen` handles the result. `datas` and `isHttp` are static, so they must be set before
 * `startActivity` for `onCreate` to read them.
 */
package cn.symetix.gallavia.dynamic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.db.DBManager;
import cn.symetix.gallavia.input.input.WeiboInputFragment;
import cn.symetix.gallavia.input.input.WeiboInputWrapperFragment;
import cn.symetix.gallavia.main.MainTabHostActivity;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.HallMyMsgResponse;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.widget.PullToRefreshBase;
import com.garretra.kshare.widget.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SimpleMessageActivity extends BaseFragmentActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2{

    private static final String TAG = SimpleMessageActivity.class.getName();
    /**
     * Static so `launch` can hand the list to `onCreate` without going through the Intent; the
     * HTTP callbacks replace it with the list from the cache.
     */
    private static List<GuangChang.Item> datas = new ArrayList<GuangChang.Item>();
    /**
     * Static mode flag read in `onCreate`; the list-taking `launch` resets it to false so that an
     * earlier HTTP launch does not trigger a fetch.
     */
    private static boolean isHttp = false;
    private PullToRefreshListView mPullToRefreshListView;
    private ListView listView;
    private View noResultView;
    private SimpleMessageGiftAdapter simpleMessageGiftAdapter;
    /**
     * Overwritten in `onCreate` by the extra; if the extra is missing, `type` becomes null and
     * none of the "recent"/"gift" branches run.
     */
    private String type = "recent";
    private WeiBo selectedWeibo;

    public static void launch(Context context, List<GuangChang.Item> datas, String type) {
        SimpleMessageActivity.datas = datas;
        SimpleMessageActivity.isHttp = false;
        Intent in = new Intent(context, SimpleMessageActivity.class);
        in.putExtra("TYPE", type);
        context.startActivity(in);
    }

    /**
     * Leaves `datas` untouched, so with `isHttp` false the screen shows whatever list an earlier
     * launch left in the static field.
     */
    public static void launch(Context context, boolean isHttp ,String type) {
        SimpleMessageActivity.isHttp = isHttp;
        Intent in = new Intent(context, SimpleMessageActivity.class);
        in.putExtra("TYPE", type);
        context.startActivity(in);
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.keyboardEnable(true).init();
    }

    public void onResume() {
        super.onResume();
        if ("recent".equals(type)) {
            MobclickAgent.onPageStart("最近访问界面");
        } else if ("gift".equals(type)) {
            MobclickAgent.onPageStart("收到礼物界面");
        }
        MobclickAgent.onResume(this);
        KShareUtil.hideSoftInputFromActivity(this);
        // The reply target is cleared on every resume; `sendMessageDialog` sets it again from the
        // row it captured.
        this.selectedWeibo = null;
    }
    
    public void onPause() {
        super.onPause();
        if ("recent".equals(type)) {
            MobclickAgent.onPageEnd("最近访问界面");
        } else if ("gift".equals(type)) {
            MobclickAgent.onPageEnd("收到礼物界面");
        }
        MobclickAgent.onPause(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_message);
        // Read first because the title, `initView` and `initData` all branch on `type`.
        type = getIntent().getStringExtra("TYPE");

        if ("recent".equals(type)) {
            TextView titleText = findViewById(R.id.public_comm_title);
            titleText.setText(R.string.recent_visit);
        } else if ("gift".equals(type)) {
            TextView titleText = findViewById(R.id.public_comm_title);
            titleText.setText(R.string.receive_gift);
        }

        initView();
        // `initView` must run before either path, since `initData` uses `listView` and
        // `noResultView`.
        if (isHttp) {
            httpData();
        } else {
            initData();
        }
    }

    /**
     * Holds the saved response for the current account, loaded at the start of `httpData`; it is
     * null when nothing was saved.
     */
    HallMyMsgResponse mCache_HallMyMsg;
    HallMyMsgResponse mHallMyMsg;
    private void httpData(){
        // The file key ends with the account uid, so each account has its own cache;
        // `disposeDataCache` writes back under the same key.
        mCache_HallMyMsg = (HallMyMsgResponse) SharedPreferencesUtil.getObjectFromFile(this, "simple_message_fanwen_and_gift"+ Session.getCurrentAccount().uid);
        mHallMyMsg = new HallMyMsgResponse();
        mHallMyMsg.getHallMyMsgHTTP();
        mHallMyMsg.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFailed(RequestObj obj) {
                Toaster.showShort(SimpleMessageActivity.this, ContextError.getErrorString(obj.getErrno(), obj.getErrObj()));
                // On failure the list falls back to the cached entries for the current type, or
                // stays empty when there is no cache.
                datas = new ArrayList<GuangChang.Item>();
                if (mCache_HallMyMsg != null) {
                    if ("recent".equals(type)) {
                        datas = mCache_HallMyMsg.recent;
                    } else if ("gift".equals(type)) {
                        datas = mCache_HallMyMsg.gift;
                    }
                }
                initData();
            }

            @Override
            public void onRequestFinished(RequestObj obj) {
                // The tag is stored only when it is non-empty and not "0".
                if (!TextUtils.isEmpty(mHallMyMsg.tag) && !"0".equals(mHallMyMsg.tag)) {
                    SharedPreferencesUtil.setSimpleString(KShareApplication.getInstance(), "hall_my_message_response_tag", mHallMyMsg.tag);
                }
                // Unread counters grow by the number of new items in this response.
                Session.getSharedSession().getNotifyNum().count_GiftUnRead += mHallMyMsg.gift.size();
                Session.getSharedSession().getNotifyNum().count_FanWenUnRead += mHallMyMsg.recent.size();
                if(mHallMyMsg.offMsg != null && mHallMyMsg.offMsg.size() > 0) {
                    DBManager mDBManager = DBManager.getInstance(getApplicationContext());
                    // Offline chat messages are stored in the database, and the system counter
                    // grows by the count the insert returns, only when that count is positive.
                    int success = mDBManager.insertChatMessages(mHallMyMsg.offMsg);
                    if (success > 0) {
                        Session.getSharedSession().getNotifyNum().sysytemMessage_Lixian += success;
                    }
                }

                // Merges the response into `mCache_HallMyMsg` and creates that object if needed,
                // so the reads just below cannot hit a null cache.
                disposeDataCache(mHallMyMsg);

                if ("recent".equals(type)) {
                    datas = mCache_HallMyMsg.recent;
                } else if ("gift".equals(type)) {
                    datas = mCache_HallMyMsg.gift;
                }
                initData();
            }

            @Override
            public void onRequestCancel(RequestObj obj) {
            }
        });
    }

    /**
     * Only pull-down is enabled, and both refresh callbacks just end the indicator, so pulling
     * never reloads data.
     */
    private void initView() {
        findViewById(R.id.public_comm_back_btn).setOnClickListener(this);
        noResultView = findViewById(R.id.no_result_layout);
        mPullToRefreshListView = findViewById(R.id.public_items_listview);
        listView = mPullToRefreshListView.getRefreshableView();
        if ("recent".equals(type)) {
            listView.setDividerHeight(0);
        }
        listView.setSelector(android.R.color.transparent);
        mPullToRefreshListView.setOnRefreshListener(this);
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
    }

    /**
     * Each call builds a new adapter from the current static `datas`; an empty list shows the
     * placeholder with type-specific icon and text.
     */
    private void initData() {
        if ("recent".equals(type)) {
            SimpleMessageFangWenAdapter fangwenAdapter = new SimpleMessageFangWenAdapter(this);
            listView.setAdapter(fangwenAdapter);
            listView.setOnItemClickListener(fangwenAdapter);
            fangwenAdapter.addItem(datas);
        } else if ("gift".equals(type)) {
            simpleMessageGiftAdapter = new SimpleMessageGiftAdapter(this);
            listView.setAdapter(simpleMessageGiftAdapter);
            listView.setOnItemClickListener(simpleMessageGiftAdapter);
            simpleMessageGiftAdapter.addItem(datas);
            simpleMessageGiftAdapter.setOnWeiBoHuiFuListener(new SimpleMessageGiftAdapter.OnWeiBoHuiFuListener() {
                @Override
                public void onHuiFu(WeiBo weibo) {

                    // Anonymous accounts get a login prompt instead of the reply dialog.
                    if (Session.getCurrentAccount().isAnonymous()) {
                        KShareUtil.tipLoginDialog(SimpleMessageActivity.this);
                        return;
                    }

                    selectedWeibo = weibo;
                    sendMessageDialog(selectedWeibo);
                }

                @Override
                public void onHideSoftInput() {
                    KShareUtil.hideSoftInputFromActivity(SimpleMessageActivity.this);
                }
            });
        }
        if (datas.size() <= 0) {
            noResultView.setVisibility(View.VISIBLE);
            if ("recent".equals(type)) {
                ImageView icon = noResultView.findViewById(R.id.no_result_icon);
                icon.setImageResource(R.drawable.message_fangwen_no_view_icon);
                TextView no_result_text_tip = noResultView.findViewById(R.id.no_result_text_tip);
                no_result_text_tip.setText(R.string.no_visit);
                TextView no_result_text_tip2 = noResultView.findViewById(R.id.no_result_text_tip2);
                no_result_text_tip2.setText("");

            } else if ("gift".equals(type)) {
                ImageView icon = noResultView.findViewById(R.id.no_result_icon);
                icon.setImageResource(R.drawable.message_gift_no_view_icon);
                TextView no_result_text_tip = noResultView.findViewById(R.id.no_result_text_tip);
                no_result_text_tip.setText(R.string.no_gift);
                TextView no_result_text_tip2 = noResultView.findViewById(R.id.no_result_text_tip2);
                no_result_text_tip2.setText(R.string.tip_post_song);
            }
        } else {
            noResultView.setVisibility(View.GONE);
        }
    }

    private void sendMessageDialog(WeiBo weibo) {
        // Opens the input dialog for this row, using its nickname for the reply.
        WeiboInputWrapperFragment inputFragment = WeiboInputWrapperFragment.getInstance(selectedWeibo, WeiboInputFragment.TYPE.REPLY, weibo.nickname);
        inputFragment.show(getSupportFragmentManager(), "WeiboInputWrapperFragment");
        inputFragment.setOnRealFragmentCreated(fragment -> fragment.setInputListener(s -> {
            // Re-assigns the captured row before sending, because `onResume` may have cleared
            // `selectedWeibo` while the dialog was open.
            selectedWeibo = weibo;
            SimpleMessageActivity.this.sendMessage(s);
        }));
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.public_comm_back_btn:
                KShareUtil.hideSoftInputFromActivity(this);
                finish();
                break;
        }
    }

    /**
     * Ends the refresh indicator at once and loads nothing.
     */
    public void onPullDownToRefresh() {
        mPullToRefreshListView.onRefreshComplete();
    }

    public void onPullUpToRefresh() {
        mPullToRefreshListView.onRefreshComplete();
    }

    /**
     * Handles the reply request started in `sendMessage`; only `APIKey_Weibo_Reply` results are
     * acted on.
     */
    private SimpleRequestListener listen = new SimpleRequestListener() {
        @Override
        public void onRequestFinished(RequestObj obj) {
            super.onRequestFinished(obj);
            switch (obj.getAPIKey()) {
            case APIKey_Weibo_Reply:
                Toaster.showShort(SimpleMessageActivity.this, "回复成功");
                if (selectedWeibo != null && !TextUtils.isEmpty(selectedWeibo.tid)) {
                    // Marks this row as replied under a key built from "r_", its tid and its ts.
                    PreferencesUtils.savePrefBoolean(SimpleMessageActivity.this, "r_" + selectedWeibo.tid + selectedWeibo.ts, true);
                }
                selectedWeibo = null;
                // The adapter is refreshed after 500 ms rather than at once.
                new Handler().postDelayed(new Runnable() { @Override public void run() {
                        simpleMessageGiftAdapter.notifyDataSetChanged();
                    } }, 500);
                break;
            }
        }

        @Override
        public void onRequestFailed(RequestObj obj) {
            switch (obj.getAPIKey()) {
                case APIKey_Weibo_Reply:
                    Toaster.showShort(SimpleMessageActivity.this, ContextError.getErrorString(obj.getErrno(), obj.getErrObj()));
                    break;
            }
        }
    };
    

    /**
     * Needs a logged-in account and non-empty text; it then writes the comment through
     * `selectedWeibo`, which the dialog listener sets just before calling here.
     */
    public void sendMessage(String sendMessage) {
        if (Session.getCurrentAccount().isAnonymous()) {
            KShareUtil.tipLoginDialog(this);
            return;
        }

        if (TextUtils.isEmpty(sendMessage)) {
            Toaster.showLongAtCenter(this, "信息不能为空");
            return;
        }
        selectedWeibo.content = sendMessage;
        selectedWeibo.setListener(listen);
        selectedWeibo.writeComment();
        KShareUtil.hideSoftInputFromActivity(this);
    }

    /**
     * If the stored flag says the main screen is not running, it is launched when this screen is
     * destroyed.
     */
    public void onDestroy() {
        super.onDestroy();
        if (!PreferencesUtils.loadPrefBoolean(this, MainTabHostActivity.APLICATION_RUNNING, false)) {
            MainTabHostActivity.launch(this);
        }
    }

    /**
     * Example for recent: after new items are prepended, the loop runs from the last element to
     * the first. If a new item A and a cached item B share the same day and sender uid, B is put
     * first and A then overwrites it, so the newer response wins. Gift keys are the timestamp
     * alone, so only items with identical `ts` collapse. `ts` is multiplied by 1000 to give
     * milliseconds.
     */
    private void disposeDataCache(HallMyMsgResponse response) {
        Map<String, GuangChang.Item> recentTreeMap = new TreeMap<String, GuangChang.Item>();
        Map<String, GuangChang.Item> giftTreeMap = new TreeMap<String, GuangChang.Item>();
        if(mCache_HallMyMsg == null){
            mCache_HallMyMsg =new HallMyMsgResponse();
        }
        mCache_HallMyMsg.recent.addAll(0,response.recent);
        mCache_HallMyMsg.gift.addAll(0,response.gift);
        List<GuangChang.Item> cache_recent = mCache_HallMyMsg.recent;
        List<GuangChang.Item> cache_gift = mCache_HallMyMsg.gift;

        recentTreeMap.clear();
        for (int i = 0; i < cache_recent.size(); i++) {
            recentTreeMap.put(stampToDate((cache_recent.get(cache_recent.size() - 1 - i).ts * 1000L) + "") + cache_recent.get(cache_recent.size() - 1 - i).from.mUid, cache_recent.get(cache_recent.size() - 1 - i));
        }
        
        giftTreeMap.clear();
        for (int i = 0; i < cache_gift.size(); i++) {
            giftTreeMap.put((cache_gift.get(cache_gift.size() - 1 - i).ts * 1000L) + "", cache_gift.get(cache_gift.size() - 1 - i));
        }
        // The entries survive in the two maps; `cache_recent` and `cache_gift` refer to the same
        // lists that are cleared here.
        mCache_HallMyMsg.recent.clear();
        mCache_HallMyMsg.gift.clear();
        cache_recent.clear();
        cache_gift.clear();
        Iterator<String> iteratorRecent = recentTreeMap.keySet().iterator();
        while (iteratorRecent.hasNext()) {
            Object key = iteratorRecent.next();
            GuangChang.Item recent = recentTreeMap.get(key);
            // `TreeMap` iterates keys in ascending string order, and inserting at index 0 reverses
            // that order.
            mCache_HallMyMsg.recent.add(0,recent);
        }
        
        Iterator<String> iteratorGift = giftTreeMap.keySet().iterator();
        while (iteratorGift.hasNext()) {
            Object key = iteratorGift.next();
            GuangChang.Item recent = giftTreeMap.get(key);
            mCache_HallMyMsg.gift.add(0,recent);
        }
        // For recent, the keys are date plus uid, which is not time order within a day, so this
        // sort is what gives the final newest-first order.
        bubbleSort(mCache_HallMyMsg.recent);
        bubbleSort(mCache_HallMyMsg.gift);
        List<GuangChang.Item> datas_recent = new ArrayList<GuangChang.Item>();
        List<GuangChang.Item> datas_gift = new ArrayList<GuangChang.Item>();
        // After the sort, the first 200 items are the newest; the trimmed lists replace the cache
        // lists before saving.
        for (int i = 0; i < 200 && i < mCache_HallMyMsg.recent.size(); i++) {
            datas_recent.add(mCache_HallMyMsg.recent.get(i));
        }
        for (int i = 0; i < 200 && i < mCache_HallMyMsg.gift.size(); i++) {
            datas_gift.add(mCache_HallMyMsg.gift.get(i));
        }
        mCache_HallMyMsg.recent.clear();
        mCache_HallMyMsg.gift.clear();
        mCache_HallMyMsg.recent = datas_recent;
        mCache_HallMyMsg.gift = datas_gift;
        SharedPreferencesUtil.saveObjectToFile(KShareApplication.getInstance(), mCache_HallMyMsg,"simple_message_fanwen_and_gift"+ Session.getCurrentAccount().uid);
    }

    /**
     * Sorts in place with n(n-1)/2 comparisons; for example, a `ts` sequence of 3,9,5 becomes
     * 9,5,3.
     */
    public static void bubbleSort(List<GuangChang.Item> list) {
        int size = list.size();
        GuangChang.Item temp;

        // 按 ts 降序：每轮把剩余元素中 ts 最大的放到位置 i
        for (int i = 0; i < size - 1; i++) {
            for (int j = i + 1; j < size; j++) {
                if (list.get(i).ts < list.get(j).ts) {
                    temp = list.get(i);
                    list.set(i, list.get(j));
                    list.set(j, temp);
                }
            }
        }
    }

    /**
     * Parses the string as milliseconds and formats the date in the default time zone; a
     * non-numeric string throws `NumberFormatException`.
     */
    public static String stampToDate(String s) {
        String res;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy_MM_dd");
        long lt = new Long(s);
        Date date = new Date(lt);
        res = simpleDateFormat.format(date);
        return res;
    }
}
