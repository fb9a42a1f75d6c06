/*
 * Shows one tab of a post feed in a RecyclerView: it loads the first page in onCreate, loads later
 * pages when an EventBus load-more event names this tab, and reloads on refresh events and on
 * login or logout broadcasts. A single WeiBoLiuResponse object serves as both the request and the
 * result holder. Each fetch clears its topics, each listener copies them into the adapter and
 * clears them again, and paging fields on it decide the next request. When a Friend, All or
 * Dynamic feed comes back empty, the request type is switched to a fallback type and fetched
 * again. Item actions from the adapter start requests whose shared listeners update the clicked
 * item and redraw the list.
 */
package cn.symetix.gallavia.dynamic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gallavia.blackbeauty.utils.ThemeUtils;
import cn.gallavia.djshow.DJKeyboardMainFragment;
import cn.gallavia.djshow.ResMetaInfo;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.dynamic.event.DynamicNotifyEvent;
import cn.symetix.gallavia.dynamic.event.DynamicNotifyEvent.NotifyType;
import cn.symetix.gallavia.listener.NoDoubleOnCLickWeiboliuAdapterListener;
import cn.symetix.gallavia.main.BaseCheckLoginFragment;
import cn.symetix.gallavia.room.gift.SendGiftBottomDialog;
import cn.symetix.gallavia.share.OnekeyShare;
import cn.symetix.gallavia.umeng.LoginRecoder;
import cn.symetix.gallavia.utils.DialogUtil;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.http.KHttpRequest.HttpCachePolicy;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.UserRelationship;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.requestobjs.WeiBoLiuBean;
import com.garretra.kshare.requestobjs.WeiBoLiuResponse;
import com.garretra.kshare.requestobjs.WeiBoLiuResponse.Type;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.NetWorkUtil;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Built through newInstance so the tab type is set before onCreate. Almost all state lives in
 * fields shared by the listeners, the broadcast receiver and the EventBus handlers, which all run
 * on the main thread.
 */
public final class DynamicFragmentItemTest extends BaseCheckLoginFragment {
    private static final String TAG = DynamicFragmentItemTest.class.getSimpleName();
    private static final String KEY_CONTENT = "Fragment:Content";
    private RecyclerView mRecyclerView;
    private MultiItemAdapter mAdapterMulti;
    private LinearLayoutManager layoutManager;
    private View noResultView;
    /**
     * Root view inflated once in onCreate and handed back by onCreateView. This lets initView and
     * the first request run before the view is requested.
     */
    private ViewGroup container;
    private UpdateUIReceiver mUpdateUIReceiver;
    /**
     * Uid of the account the current list was loaded for. onResume and the logout broadcast
     * compare it with the session account and reload when they differ.
     */
    private String mUid = "";
    /**
     * Item clicked for join-hechang. initSongData compares its argument with this reference, and
     * downSong reads its invite post.
     */
    private WeiBo mInputWeiBoJoinHechang;
    /**
     * The clicked item's replyTo when it has one, otherwise the item itself. downSong takes the
     * cut start and end times from it.
     */
    private WeiBo mWeiBoJoinHechang;
    /**
     * Song of the clicked item. It is refreshed with downListener and cloned by downSong for the
     * record dialog.
     */
    private Song mSongJoinHechang;
    // 动态数据
    private WeiBoLiuResponse mWeiBoLiuResponse = new WeiBoLiuResponse();
    /**
     * Fixed type of this tab. It filters incoming EventBus events and tags most outgoing ones. It
     * can differ from mWeiBoLiuResponse.getType(), which moves to a fallback type when a feed is
     * empty.
     */
    private WeiBoLiuResponse.Type dynimicContentType = WeiBoLiuResponse.Type.Recomment;
    private SendGiftBottomDialog sendGiftBottomDialog;
    /**
     * Item whose gift dialog was opened last. refreshGift and the APIKey_Weibo_Refresh result both
     * act on it.
     */
    private WeiBo mSendGiftDialogWeibo;
    /**
     * Set by refreshGift to the refreshed post of the gift item. The Weibo_Refresh branch then
     * either puts it in place of mSendGiftDialogWeibo or attaches it as replyTo.
     */
    private WeiBo mSendGiftDialogWeibo_YUAN;// 标记原创
    /**
     * Follow target that is waiting for its result. It is cleared after a successful follow
     * updates it.
     */
    private WeiBo mWeiboFromFollow;
    /**
     * Last visibility hint. It starts as true and is stored even when the adapter does not exist
     * yet, so onResume can replay it.
     */
    private boolean lastVisible = true;

    /**
     * Kept in a field while the follow request it started is under way.
     */
    private UserRelationship userRelationship;
    /**
     * Post that is being commented on. The comment dialog and the listen listener both read it. It
     * is set to null only after a successful comment on a post that is not FORWARD or BOTH.
     */
    private WeiBo selectedWeibo;
    private OnMultiItemAdapterClickListener mAdapterOnClickListener = new OnMultiItemAdapterClickListener();
    /**
     * Only stores the type on the new fragment. The adapter does not exist yet, so setContentType
     * skips updating it.
     */
    public static DynamicFragmentItemTest newInstance(WeiBoLiuResponse.Type type) {
        DynamicFragmentItemTest oneFragment = new DynamicFragmentItemTest();
        oneFragment.setContentType(type);
        return oneFragment;
    }

    /**
     * Keeps the adapter's dyna_type in step with the tab type whenever the adapter already exists.
     */
    private void setContentType(WeiBoLiuResponse.Type type) {
        this.dynimicContentType = type;
        if (mAdapterMulti != null) {
            mAdapterMulti.dyna_type = type;
        }
    }

    /**
     * Newest max_tid from the previous network response, or max_hbid for HongBao. While null,
     * isSameAsPreRequest only records the value and posts no comparison event.
     */
    private String preTid = null;
    private String prehbid = null;

    /**
     * Order matters here. initView must create the adapter before getNewHttpWeiBoLiu, because that
     * method calls notifyDataSetChanged and its listener writes into the adapter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = (ViewGroup) getActivity().getLayoutInflater().inflate(
                R.layout.fragment_dynamic_item_test, null);
        // The request starts on the tab's own type. Fallbacks may change it later.
        mWeiBoLiuResponse.setType(dynimicContentType);
        mUid = Session.getCurrentAccount().uid;
        initView();

        getNewHttpWeiBoLiu();

        // Registered against the activity, and unregistered against it in onDestroy.
        registerUpdateUIReceiver(getActivity());

    }

    /**
     * Returns the view made in onCreate instead of inflating a new one.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Paired with the unregister call in onDestroyView, so the @Subscribe handlers only
        // receive events while the view exists.
        EventBus.getDefault().register(this);
        return this.container;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replays the stored hint so the adapter's playback state matches the tab's visibility
        // after a resume.
        setUserVisibleHint(lastVisible);
        ULog.d(TAG, mUid + "----" + Session.getCurrentAccount().uid);
        // 当账号登陆接触后，登陆别的账号，需要刷新数据
        if (!mUid.equals(Session.getCurrentAccount().uid)) {
            mUid = Session.getCurrentAccount().uid;
            getNewHttpWeiBoLiu();
        }

    }

    /**
     * The pager may call this before onCreate, while the adapter is still null. In that case only
     * the value is stored, and onResume applies it later.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (mAdapterMulti == null) {
            this.lastVisible = isVisibleToUser;
            return;
        }
        // 父页面不可见时不处理
        if (!DynamicCategoryFragment.lastVisible) {
            return;
        }
        if (!isVisibleToUser) {
            mAdapterMulti.onPause();
        } else {
            mAdapterMulti.onResume();
        }
        this.lastVisible = isVisibleToUser;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The adapter is set in onCreate and only cleared in onDestroy, so it exists here.
        mAdapterMulti.onPause();
    }

    /**
     * The receiver goes first, while getActivity still returns the activity it was registered
     * with. After that, the response object and the listener fields are dropped.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mUpdateUIReceiver != null) {
            unregisterUpdateUIReceiver(getActivity());
        }

        if (mWeiBoLiuResponse != null) {
            mWeiBoLiuResponse = null;
        }
        if (mSimpleRequestListener != null) {
            mSimpleRequestListener = null;
        }
        if (mSimpleMoreRequestListener != null) {
            mSimpleMoreRequestListener = null;
        }
        if (mSimpleMessageListener != null) {
            mSimpleMessageListener = null;
        }
        if (mAdapterOnClickListener != null) {
            mAdapterOnClickListener = null;
        }
        // The adapter's own onDestroy runs before its click listener is detached and the field is
        // cleared.
        if (mAdapterMulti != null) {
            mAdapterMulti.onDestroy();
            mAdapterMulti.setOnClickWeiboliuAdapterListener(null);
            mAdapterMulti = null;
        }
        // A gift dialog exists only if a gift button was clicked.
        if (sendGiftBottomDialog != null) {
            sendGiftBottomDialog.destroy();
        }
    }

    /**
     * The adapter starts with an empty list and gets this tab's type and click listener before it
     * is attached. Items arrive later through addList.
     */
    private void initView() {
        noResultView = container.findViewById(R.id.no_result_layout);
        mRecyclerView = (RecyclerView) container
                .findViewById(R.id.recycler_view_test_rv);
        // 设置RecyclerView是否拥有固定大小
        mRecyclerView.setHasFixedSize(true);

        // 设置adapter
        mAdapterMulti = new MultiItemAdapter(new ArrayList<WeiBoLiuBean>(), getActivity(), mRecyclerView, false);
        mAdapterMulti.dyna_type = dynimicContentType;
        mAdapterMulti.setOnClickWeiboliuAdapterListener(mAdapterOnClickListener);
        // 设置布局管理器
        layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapterMulti);
    }

    /**
     * Runs after a page has been applied. isMore is false for a first page and true for a
     * load-more page. When the adapter is empty, it resets the stored tids and tries a fallback
     * feed. Otherwise it stores max_tid for first pages. In both cases it ends by posting
     * noResult.
     */
    private void updateNoResultView(boolean isMore) {
        // A response can arrive after the activity has started finishing. Touching its views or
        // preferences at that point is skipped.
        if (getActivity() == null || getActivity().isFinishing())
            return;
        if (mAdapterMulti != null && mAdapterMulti.getmList().size() == 0) {
            // Only Friend and All have stored tids. Other types leave the account untouched.
            switch (mWeiBoLiuResponse.getType()) {
                case Friend:
                    Session.getCurrentAccount().fri_first_tid = "0";
                    break;
                case All:
                    Session.getCurrentAccount().fri_tid = "0";
                    break;
            }
            // Offline with no items: the no-network icon and retry text are shown. A click posts a
            // refresh event for this tab, and onRefreshEvent answers it.
            if (!NetWorkUtil.isNetworkState(getActivity())) {
                noResultView.setVisibility(View.VISIBLE);
                (noResultView.findViewById(R.id.no_result_layout)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post(new DynamicNotifyEvent(dynimicContentType, DynamicNotifyEvent.NotifyType.refresh));
                    }
                });
                ((ImageView) noResultView
                        .findViewById(R.id.no_result_icon))
                        .setImageResource(R.drawable.btn_no_network);
                ((TextView) noResultView
                        .findViewById(R.id.no_result_text_tip))
                        .setText(R.string.neterror_tip_retry);
            }
            // Fallback chain. An empty All or Friend feed reloads as Recomment, and an empty
            // Dynamic feed reloads as RECEMTEWS. If the fallback is also empty, none of these
            // branches match, so the chain stops after one step.
            if (mWeiBoLiuResponse.getType() == WeiBoLiuResponse.Type.All || mWeiBoLiuResponse.getType() == WeiBoLiuResponse.Type.Friend) {
                mWeiBoLiuResponse.setType(WeiBoLiuResponse.Type.Recomment);
                getNewHttpWeiBoLiu();
            } else if (mWeiBoLiuResponse.getType() == WeiBoLiuResponse.Type.Dynamic) {
                mWeiBoLiuResponse.setType(WeiBoLiuResponse.Type.RECEMTEWS);
                getNewHttpWeiBoLiu();
            } else if (mWeiBoLiuResponse.getType() == WeiBoLiuResponse.Type.HongBao) {
                // HongBao has no fallback, so the empty state is shown directly. For other types
                // that are online, the view keeps whatever visibility it already had.
                noResultView.setVisibility(View.VISIBLE);
                ((TextView) noResultView.findViewById(R.id.no_result_text_tip)).setText("暂无数据");
            }

        } else {
            if (noResultView != null)
                noResultView.setVisibility(View.GONE);
            // 记录max_tid 作为消息提醒
            ULog.d(TAG, "--消息提醒-max_tid=" + mWeiBoLiuResponse.max_tid+"--isMore="+isMore);
            // The newest id is saved to the account and to SharedPreferences only for a first
            // page. A load-more page (isMore true) carries older ids and would overwrite it.
            switch (mWeiBoLiuResponse.getType()) {
                case Friend:
                    if (!TextUtils.isEmpty(mWeiBoLiuResponse.max_tid)&&!isMore) {
                        Session.getCurrentAccount().fri_first_tid = mWeiBoLiuResponse.max_tid;
                        SharedPreferencesUtil.setSimpleString(getActivity(), "fri_first_tid", mWeiBoLiuResponse.max_tid);
                    }
                    break;
                case All:
                    if (!TextUtils.isEmpty(mWeiBoLiuResponse.max_tid)&&!isMore) {
                        Session.getCurrentAccount().fri_tid = mWeiBoLiuResponse.max_tid;
                        SharedPreferencesUtil.setSimpleString(getActivity(), "fri_tid", mWeiBoLiuResponse.max_tid);
                    }
                    break;

            }
        }
        // Tagged with the response's current type, which after a fallback is Recomment or
        // RECEMTEWS rather than dynimicContentType.
        EventBus.getDefault().post(new DynamicNotifyEvent(mWeiBoLiuResponse.getType(), NotifyType.noResult));

    }

    /**
     * Handles the adapter's item buttons. onNoDoubleClick is the gift button, and the base class
     * filters repeated clicks before it is called.
     */
    private class OnMultiItemAdapterClickListener extends NoDoubleOnCLickWeiboliuAdapterListener {
        /**
         * initWeiBo must run first, because initSongData compares against the reference it stores
         * and downSong reads the fields that both of them fill.
         */
        @Override
        public void onClickJoinHechang(WeiBo weibo) {
            // 参加合唱

            initWeiBo(weibo);
            // 初始化数据
            initSongData(weibo);
            // 开始下载
            downSong();
        }

        @Override
        public void onClickGuzhuanBtn(WeiBo weibo) {
            // 关注该用户
            setFollowUser(weibo);
        }

        @Override
        public void onClickZhuanfaBtn(WeiBo weibo) {
            if (weibo == null)
                return;
            // Items with fctype 3 go through the daily share path. All others open the general
            // share panel in list style.
            if (weibo.fctype == 3) { // 每日主推
                OnekeyShare.shareDaily(getActivity(), weibo);
            } else {
                OnekeyShare oks = new OnekeyShare(weibo, getActivity(), false);
                oks.setShowTitle(false);
                oks.setWeiboLiuStyle(true);
                oks.show();
            }
        }

        @Override
        public void onClickPinglunBtn(WeiBo weibo) {
            // 评论
            if (Session.getCurrentAccount().isAnonymous()) {
                // Anonymous accounts get the login prompt and no dialog, and the comment attempt
                // is recorded with false.
                KShareUtil.tipLoginDialog(getActivity());
                LoginRecoder.on_dynamic_comment(getContext(), false);
            } else {
                LoginRecoder.on_dynamic_comment(getContext(), true);
                selectedWeibo = weibo;
                sendMessageDialog(weibo);
            }
        }

        @Override
        public void onNoDoubleClick(WeiBo weibo) {
            // 送礼
            ULog.d(TAG, "点击送礼 = " + weibo.tid);
            // Remembered so the later refresh_gift event and the Weibo_Refresh result can update
            // this item.
            mSendGiftDialogWeibo = weibo;

            // Destroys any earlier dialog so that only one gift dialog is alive at a time.
            if (sendGiftBottomDialog != null) {
                sendGiftBottomDialog.destroy();
            }
            // The recipient, tid and gift data all come from getFanchangWeibo() of the clicked
            // item, not from the item itself.
            sendGiftBottomDialog = new SendGiftBottomDialog.Builder(getActivity())
                    .setFrom(SendGiftBottomDialog.FROM.PLAYER)
                    .setGift(getGiftObj(weibo))
                    .setTheme(ThemeUtils.getInstance().isLightTheme() ? SendGiftBottomDialog.Theme.WHITE
                            : SendGiftBottomDialog.Theme.BLACK)
                    .setTid(weibo.getFanchangWeibo().tid)
                    .setUserCache(false)
                    .setDialogStatusListener(new SendGiftBottomDialog.DialogStatusListener() {
                        @Override
                        public void onShow(int height) {
                        }

                        @Override
                        public void onDismiss() {
                            // Dismissing destroys the dialog, but the field keeps the reference.
                            // The next gift click calls destroy on it again before building a new
                            // one.
                            sendGiftBottomDialog.destroy();
                        }
                    })
                    .build();
            sendGiftBottomDialog.show();
        }
    }

    /**
     * Listener for first-page loads. It replaces the adapter's contents with the fetched topics,
     * scrolls to the top, and runs the comparison, empty-state and notification steps only for
     * network results.
     */
    private SimpleRequestListener mSimpleRequestListener = new SimpleRequestListener() {

        @Override
        public void onRequestFinished(RequestObj req) {
            super.onRequestFinished(req);
            if (getActivity() != null && getActivity().isFinishing() == false) {
                if (!NetWorkUtil.isNetworkState(KShareApplication.getInstance().getApplicationContext())) {
                    Toaster.showShort(getActivity(), R.string.neterror);
                }
                // The current player is released before the list is cleared, so a removed item
                // does not keep playing.
                if (mAdapterMulti.getmList().size() > 0) {
                    mAdapterMulti.releaseCurrentPlayingLttPlayer();
                    mAdapterMulti.getmList().clear();
                }

                mAdapterMulti.addList(mWeiBoLiuResponse.topics);
                //置顶
                mRecyclerView.scrollToPosition(0);
                // With Cache_Policy_UseALL a cached result can also arrive. Only a network result
                // tells the tab that loading has ended.
                if (!req.isCache()) {
                    EventBus.getDefault().post(new DynamicNotifyEvent(dynimicContentType, NotifyType.reuestFinished));
                }
                // Runs before updateNoResultView, which may switch the response type and start another
                // request.
                isSameAsPreRequest();
                if (!req.isCache()) {
                    updateNoResultView(false);
                }
                // Cleared after the items have been handed to the adapter, so the next request
                // starts from an empty topics list.
                mWeiBoLiuResponse.topics.clear();
                Account currentAccount = Session.getCurrentAccount();
                // Notification counts are fetched only for logged-in accounts and network results.
                // The answer arrives in mSimpleMessageListener.
                if (currentAccount != null && !currentAccount.isAnonymous()) {
                    if (!req.isCache()) {
                        currentAccount.setListener(mSimpleMessageListener);
                        currentAccount.updateNotifyNum();
                    }
                }
            }
        }

        // Failure and cancel both post reuestFinished and show the network toast when offline. The
        // adapter list is left as it was.
        @Override
        public void onRequestFailed(RequestObj req) {
            super.onRequestFailed(req);
            if (getActivity() != null && getActivity().isFinishing() == false) {
                EventBus.getDefault().post(new DynamicNotifyEvent(dynimicContentType, NotifyType.reuestFinished));

                if (!NetWorkUtil.isNetworkState(KShareApplication.getInstance().getApplicationContext())) {
                    Toaster.showShort(getActivity(), R.string.neterror);
                }
            }
        }

        @Override
        public void onRequestCancel(RequestObj req) {
            super.onRequestCancel(req);
            if (getActivity() != null && getActivity().isFinishing() == false) {
                EventBus.getDefault().post(new DynamicNotifyEvent(dynimicContentType, NotifyType.reuestFinished));

                if (!NetWorkUtil.isNetworkState(KShareApplication.getInstance().getApplicationContext())) {
                    Toaster.showShort(getActivity(), R.string.neterror);
                }
            }
        }
    };

    /**
     * Listener for load-more pages. It appends to the adapter instead of replacing its contents.
     * An empty page switches to a fallback type or reports the end.
     */
    private SimpleRequestListener mSimpleMoreRequestListener = new SimpleRequestListener() {

        @Override
        public void onRequestFinished(RequestObj req) {
            super.onRequestFinished(req);
            if (getActivity() != null && getActivity().isFinishing() == false) {
                if (!NetWorkUtil.isNetworkState(KShareApplication.getInstance().getApplicationContext())) {
                    Toaster.showShort(getActivity(), R.string.neterror);
                }
                EventBus.getDefault().post(new DynamicNotifyEvent(dynimicContentType, NotifyType.reuestFinished));

                // Empty page with All or Friend: paging resets to 1 and the type becomes
                // Recomment, but nothing is fetched. The next load-more event then finds page
                // equal to page_next and shows the end toast.
                if (mWeiBoLiuResponse.topics.size() == 0) {
                    if (mWeiBoLiuResponse.getType() == WeiBoLiuResponse.Type.All || mWeiBoLiuResponse.getType() == WeiBoLiuResponse.Type.Friend) {
                        mWeiBoLiuResponse.page = 1;
                        mWeiBoLiuResponse.page_next = 1;
                        mWeiBoLiuResponse.setType(WeiBoLiuResponse.Type.Recomment);
                    } else if (mWeiBoLiuResponse.getType() == WeiBoLiuResponse.Type.Dynamic) {
                        // Empty Dynamic page: the type becomes RECEMTEWS and the next page is
                        // fetched right away. getMoreWeiBoLiu leaves id_max unchanged for
                        // RECEMTEWS, so the value from the last min_tid is reused.
                        mWeiBoLiuResponse.page = 1;
                        mWeiBoLiuResponse.page_next = 1;
                        mWeiBoLiuResponse.setType(WeiBoLiuResponse.Type.RECEMTEWS);
                        getMoreWeiBoLiu();
                    } else if (mWeiBoLiuResponse.getType() == WeiBoLiuResponse.Type.HongBao) {
                        Toaster.showShort(getActivity(),
                                "已经到底了");
                    }

                    // Returns before addList, so an empty page never touches the adapter. An empty
                    // page of any other type ends here silently.
                    return;
                }

                mAdapterMulti.addList(mWeiBoLiuResponse.topics);

                // Passing true means max_tid is not saved, because this page holds older items.
                updateNoResultView(true);
                // 获取消息提醒内容
                Account currentAccount = Session.getCurrentAccount();
                if (currentAccount != null && !currentAccount.isAnonymous()) {
                    currentAccount.setListener(mSimpleMessageListener);
                    currentAccount.updateNotifyNum();
                }
            }

        }

        @Override
        public void onRequestFailed(RequestObj req) {
            super.onRequestFailed(req);
            if (getActivity() != null && getActivity().isFinishing() == false) {
                EventBus.getDefault().post(new DynamicNotifyEvent(dynimicContentType, NotifyType.reuestFinished));

                if (!NetWorkUtil.isNetworkState(KShareApplication.getInstance().getApplicationContext())) {
                    Toaster.showShort(getActivity(), R.string.neterror);
                }
            }
        }

        @Override
        public void onRequestCancel(RequestObj req) {
            super.onRequestCancel(req);
            if (getActivity() != null && getActivity().isFinishing() == false) {
                EventBus.getDefault().post(new DynamicNotifyEvent(dynimicContentType, NotifyType.reuestFinished));

                if (!NetWorkUtil.isNetworkState(KShareApplication.getInstance().getApplicationContext())) {
                    Toaster.showShort(getActivity(), R.string.neterror);
                }
            }
        }
    };

    /**
     * Shared listener for three request kinds: notification counts, follow, and the post refresh
     * after a gift. It dispatches on the API key of the finished request.
     */
    private SimpleRequestListener mSimpleMessageListener = new SimpleRequestListener() {

        @Override
        public void onRequestFinished(RequestObj obj) {
            if (getActivity() == null || getActivity().isFinishing() == true)
                return;
            switch (obj.getAPIKey()) {
                case APIKey_AccountUpdateNotify: {
                    // Only errno -1000 goes on to the broadcast. onRequestFailed also stays quiet
                    // for this code.
                    if (((Account) obj).getErrno() != -1000) {
                        return;
                    }
                    // The last four counters are compared with >= 0, so a value of zero in any of
                    // them is enough to send update_notify_broadcast.
                    if (Session.getSharedSession().getNotifyNum().notifyFans > 0
                            || Session.getSharedSession().getNotifyNum().notifyat > 0
                            || Session.getSharedSession().getNotifyNum().notifyReply > 0
                            || Session.getSharedSession().getNotifyNum().notifyFanchang > 0
                            || Session.getSharedSession().getNotifyNum().notifySnsSina > 0
                            || Session.getSharedSession().getNotifyNum().notifySnsQQWeiBo > 0
                            || Session.getSharedSession().getNotifyNum().notifyRecevingGift > 0
                            || Session.getSharedSession().getNotifyNum().friend_topic >= 0
                            || Session.getSharedSession().getNotifyNum().friend_first_topic >= 0
                            || Session.getSharedSession().getNotifyNum().family_topic >= 0
                            || Session.getSharedSession().getNotifyNum().notifyClubApply >= 0) {
                        Intent intent = new Intent(
                                "update_notify_broadcast");
                        getActivity().sendBroadcast(intent);
                    }
                }

                break;
                case APIKey_UserRelationship_SetFollow:
                    // Only a successful follow is reported. When isFollow is false, nothing is
                    // shown and mWeiboFromFollow stays set.
                    UserRelationship newRelationship = (UserRelationship) obj;
                    if (newRelationship.isFollow) {
                        Toaster.showLong(getActivity(), "关注成功");
                        if (mWeiboFromFollow != null) {
                            mWeiboFromFollow.isFow = true;
                            // The follow flag is set on the list item so the redraw hides its
                            // follow button state.
                            mAdapterMulti.notifyDataSetChanged();
                            mWeiboFromFollow = null;
                        }
                    }
                    break;
                // Result of refreshGift. The refreshed post (_YUAN) goes back into the gift item
                // according to its type. For example, type 4 keeps the clicked item and puts the
                // refreshed post in its replyTo.
                case APIKey_Weibo_Refresh:// 刷新后更新单挑数据
                    ULog.d(TAG, "送礼完成后 0= " + mSendGiftDialogWeibo.getWeiboFanchangType());
                    switch (mSendGiftDialogWeibo.getWeiboFanchangType()) {
                        case 0:
                        case 1:
                        case 2:
                            // For types 0 to 2, the field now points at the refreshed object, so
                            // datatype below is set on that object.
                            mSendGiftDialogWeibo = mSendGiftDialogWeibo_YUAN;
                            break;
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                            mSendGiftDialogWeibo.replyTo = mSendGiftDialogWeibo_YUAN;
                            break;
                        default:
                            break;

                    }
                    mSendGiftDialogWeibo.datatype = "topic";
                    ULog.d(TAG, mSendGiftDialogWeibo.getWeiboFanchangType() + "送礼完成后更新adapter = " + mSendGiftDialogWeibo.tid);
                    mAdapterMulti.notifyDataSetChanged();
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onRequestFailed(RequestObj obj) {
            if (getActivity() == null || getActivity().isFinishing() == true)
                return;
            // Codes -1000 and 109 produce no toast. Every other failure shows the message from
            // ContextError.
            if (obj.getErrno() == -1000 || obj.getErrno() == 109)// 这两种错误码不提示
                return;
            ToastUtils.show(getActivity(), ContextError.getErrorString(
                    obj.getErrno(), obj.getErrObj()));

        }
    };

    /**
     * Needs a logged-in account. Null items and items already marked as followed are ignored. The
     * request sends the author's uid together with the post's roottid.
     */
    private void setFollowUser(WeiBo weibo) {
        if (Session.getCurrentAccount().isAnonymous()) {
            KShareUtil.tipLoginDialog(getActivity());
            return;
        }
        if (weibo == null)
            return;
        if (!weibo.isFow) {
            mWeiboFromFollow = weibo;
            userRelationship = new UserRelationship();
            userRelationship.setListener(mSimpleMessageListener);
            userRelationship.follow(weibo.uid, "tid", weibo.roottid);
        }
    }

    /**
     * Example: for a clicked item X whose replyTo is R, mInputWeiBoJoinHechang becomes X and
     * mWeiBoJoinHechang becomes R. Without replyTo, both are X.
     */
    public void initWeiBo(WeiBo weibo) {
        mInputWeiBoJoinHechang = weibo;
        this.mWeiBoJoinHechang = mInputWeiBoJoinHechang;
        if (mInputWeiBoJoinHechang.replyTo != null) {
            mWeiBoJoinHechang = mInputWeiBoJoinHechang.replyTo;
        }
    }

    public void initSongData(WeiBo weibo) {
        // From onClickJoinHechang the argument is the same item, so mWeiBoJoinHechang keeps the
        // value initWeiBo chose.
        if (mInputWeiBoJoinHechang != weibo) {
            mWeiBoJoinHechang = weibo;
        }
        mSongJoinHechang = weibo.getSong();
        mSongJoinHechang.setListener(downListener);
        // fileURL is cleared before refresh. downSong sets it again from the songs directory.
        mSongJoinHechang.fileURL = null;
        mSongJoinHechang.refresh();
    }

    /**
     * Opens the record dialog for the song selected by initSongData. It stops for a song with a
     * non-positive uid or a deleted invite post.
     */
    public void downSong() {
        if (mSongJoinHechang == null) {
            return;
        }
        try {
            // A uid of "0" or below stops with a toast. A uid that does not parse throws
            // NumberFormatException, which is caught, and the method continues.
            if (Integer.parseInt(mSongJoinHechang.uid) <= 0) {
                Toaster.showShortAtCenter(getActivity(), getString(R.string.user_local_song_error));
                return;
            }
        } catch (Exception e) {
        }

        WeiBo reply = mInputWeiBoJoinHechang.getInviteWeibo();
        if (reply != null) {
            if (reply.isDeleted()) {
                KShareUtil.showToast(getActivity(), "亲，该合唱已被删除了");
                return;
            }
        }
        // Example: a songs directory of /x/songs and uid 123 give /x/songs/123.
        mSongJoinHechang.fileURL = CommonUtil.getSongsDir() + "/"
                + mSongJoinHechang.uid;
        Song song = null;
        // The dialog gets a clone, so the hechang fields below are assigned on the copy. If
        // cloning fails, the shared song object is edited and passed instead.
        try {
            song = (Song) mSongJoinHechang.clone();
        } catch (CloneNotSupportedException e1) {
            e1.printStackTrace();
            song = mSongJoinHechang;
        }
        // Invite songs carry the hechang settings. The cut times come from mWeiBoJoinHechang,
        // which is the replyTo when the item has one.
        if (mSongJoinHechang.is_invite) {
            song.fcid = mSongJoinHechang.fcid;
            song.is_hechang = true;
            song.userId = mSongJoinHechang.userId;

            song.cut_start_time = mWeiBoJoinHechang.cut_start_time;
            song.cut_end_time = mWeiBoJoinHechang.cut_end_time;
        }

        if (reply != null && mSongJoinHechang.is_invite) {
            song.media = reply.media;
        }

        // The last argument is false when the invite post is a video and true in every other case,
        // including when there is no invite post.
        if (reply != null && reply.getMediaType() == WeiBo.MediaType.Video) {
            DialogUtil.showRecordDialog(song, getActivity(), false);
        } else {
            DialogUtil.showRecordDialog(song, getActivity(), true);
        }

    }

    /**
     * Listener for the song refresh started in initSongData. Both success branches are empty, so
     * only failures have a visible effect, as a status toast.
     */
    private SimpleRequestListener downListener = new SimpleRequestListener() {
        @Override
        public void onRequestFinished(RequestObj request) {
            if (getActivity() == null || getActivity().isFinishing() == true)
                return;
            if (mSongJoinHechang == null) {
                return;
            }
            if (request.getAPIKey() == APIKey.APIKey_FanChang_Info) {

            } else if (request.getAPIKey() == APIKey.APIKey_Song_Info) {

            }
        }

        @Override
        public void onRequestFailed(RequestObj request) {
            if (getActivity() == null || getActivity().isFinishing() == true)
                return;
            KShareUtil.showToastJsonStatus(getActivity(), request);
        }

        @Override
        public void onRequesting(RequestObj request) {
        }
    };

    /**
     * Created on the first comment and reused afterwards. Its send listener is replaced on each
     * call so that it acts on the current selectedWeibo.
     */
    DJKeyboardMainFragment emotionMainFragment;

    private void sendMessageDialog(WeiBo weibo) {
        if (emotionMainFragment == null) {
            emotionMainFragment = new DJKeyboardMainFragment();
            emotionMainFragment.force_dark = false;
            emotionMainFragment.setHint(getString(R.string.comment_input_hint));
        }
        emotionMainFragment.setListener(new DJKeyboardMainFragment.SendClickListener() {

            @Override
            public void onSendClick(String text, ResMetaInfo media) {
                // 发送评论
                selectedWeibo.content = text;
                // The typed text is written into the post object itself, and the reply result goes
                // to listen.
                selectedWeibo.setListener(listen);
                selectedWeibo.writeComment(getActivity(), media);
            }

            @Override
            public void onOpen() {

            }

            @Override
            public void onClose() {

            }
        });
        emotionMainFragment.show(getActivity().getSupportFragmentManager(), "AudioPlayCommentDetailActivity");
    }


    /**
     * Handles the reply result. After a 100 ms delay it shows a toast and adds one to the reply
     * count shown in the list.
     */
    private SimpleRequestListener listen = new SimpleRequestListener() {
        @Override
        public void onRequestFinished(RequestObj request) {
            super.onRequestFinished(request);
            if (getActivity() == null || getActivity().isFinishing() == true)
                return;

            switch (request.getAPIKey()) {
                case APIKey_Weibo_Reply:
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Toaster.showShort(getActivity(), "评论成功");
                            // For FORWARD or BOTH posts the count lives on replyTo. Example:
                            // replys "7" becomes "8". In this branch selectedWeibo is not cleared.
                            if (selectedWeibo.getWeiBoType() == WeiBo.TypeWeibo.FORWARD || selectedWeibo.getWeiBoType() == WeiBo.TypeWeibo.BOTH) {
                                int reply = Integer.parseInt(selectedWeibo.replyTo.replys) + 1;
                                selectedWeibo.replyTo.replys = reply + "";
                                mAdapterMulti.notifyDataSetChanged();
                            } else {
                                int reply = Integer.parseInt(selectedWeibo.replys) + 1;
                                selectedWeibo.replys = reply + "";
                                mAdapterMulti.notifyDataSetChanged();
                                selectedWeibo = null;
                            }
                        }
                    }, 100);
                    break;
            }
        }

        @Override
        public void onRequestFailed(RequestObj request) {
            if (getActivity() == null || getActivity().isFinishing() == true)
                return;
            switch (request.getAPIKey()) {
                case APIKey_Weibo_Reply:
                    Toaster.showShort(getActivity(), ContextError.getErrorString(
                            request.getErrno(), request.getErrObj()));
                    break;
            }
        }

    };

    /**
     * Builds the gift target from the post returned by getFanchangWeibo(): its author uid,
     * nickname, bzid and fcid.
     */
    private Gift getGiftObj(WeiBo weibo) {
        Gift giftObj = new Gift();
        giftObj.touser = new Gift.SimpleUser();
        giftObj.touser.uid = weibo.getFanchangWeibo().uid;
        giftObj.touser.nickname = weibo.getFanchangWeibo().nickname;
        giftObj.mBzid = weibo.getFanchangWeibo().bzid;
        giftObj.fcid = weibo.getFanchangWeibo().fcid;
        return giftObj;
    }

    /**
     * Starts a first-page load. Paging resets to page 1, id_max is emptied, topics are cleared and
     * the adapter is redrawn. The adapter's own list is replaced only when mSimpleRequestListener
     * receives the result.
     */
    private void getNewHttpWeiBoLiu() {

        ULog.out(TAG, "getNew http weibo liu");
        // UseALL lets a cached result arrive. The listener tells it apart with isCache().
        mWeiBoLiuResponse.setCachePolicy(HttpCachePolicy.Cache_Policy_UseALL);//使用缓存当网络没有连接的时候
        mWeiBoLiuResponse.id_max = "";
        mWeiBoLiuResponse.page = 1;
        mWeiBoLiuResponse.page_next = 1;
        mWeiBoLiuResponse.topics.clear();
        mAdapterMulti.notifyDataSetChanged();
        mWeiBoLiuResponse.setListener(mSimpleRequestListener);
        mWeiBoLiuResponse.getWeiBoLiuListResult();
    }

    /**
     * 判断当前请求是否与之前请求一致
     */
    private void isSameAsPreRequest() {
        // Cached responses are skipped, so only two network responses are ever compared.
        // Exceptions in the comparison are swallowed.
        if(mWeiBoLiuResponse==null||mWeiBoLiuResponse.isCache()){
            return;
        }
        try {
            if (mWeiBoLiuResponse.getType() != WeiBoLiuResponse.Type.HongBao) {
                // Example: preTid "500" and a new max_tid "520" post isGoJingXun with
                // hasMoreDynamic true. The stored value then becomes "520", so an unchanged next
                // response posts false.
                if (!TextUtils.isEmpty(preTid)) {
                    boolean isSame = preTid.equals(mWeiBoLiuResponse.max_tid);
                    EventBus.getDefault().post(new DynamicNotifyEvent(
                            dynimicContentType,
                            NotifyType.isGoJingXun)
                            .setHasMoreDynamic(isSame ? false : true));
                }
                preTid = mWeiBoLiuResponse.max_tid;
            } else {
                // HongBao feeds compare max_hbid instead of max_tid and keep their own previous
                // value.
                if (!TextUtils.isEmpty(prehbid)) {
                    boolean isSame = prehbid.equals(mWeiBoLiuResponse.max_hbid);
                    EventBus.getDefault().post(new DynamicNotifyEvent(
                            dynimicContentType,
                            NotifyType.isGoJingXun)
                            .setHasMoreDynamic(isSame ? false : true));
                }
                prehbid = mWeiBoLiuResponse.max_hbid;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the register call in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives plain String events. Only "refresh_gift" starts a refresh of the gift item's post,
     * and the answer comes back as APIKey_Weibo_Refresh in mSimpleMessageListener.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshGift(String message) {
        Log.v(TAG, "refreshGift");
        if (message.equals("refresh_gift")) {
            if (mSendGiftDialogWeibo == null)
                return;
            mSendGiftDialogWeibo_YUAN = mSendGiftDialogWeibo.getFanchangWeibo();
            mSendGiftDialogWeibo_YUAN.refresh();
            mSendGiftDialogWeibo_YUAN.setListener(mSimpleMessageListener);
        }
    }

    /**
     * Removes only the first list entry whose tid matches the posted post, then redraws. Entries
     * that are not WeiBo are skipped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public synchronized void removeWeiBo(WeiBo weibo) {
        Iterator<WeiBoLiuBean> it = mAdapterMulti.getmList().iterator();
        while (it.hasNext()) {
            WeiBoLiuBean bean = it.next();
            if (bean instanceof WeiBo && TextUtils.equals(weibo.tid, ((WeiBo) bean).tid)) {
                it.remove();
                mAdapterMulti.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Only logs and sends an analytics event. It does not reload the list.
     */
    @Override
    public void refreshData() {
        ULog.d(TAG, "refreshData");
        MobclickAgent.onEvent(getActivity(), "UIdongTaiToAttentionUser");
    }

    /**
     * Every DynamicNotifyEvent reaches all four handlers, and each one filters by notifyType. A
     * refresh for this tab resets the request type to the tab type, which undoes any fallback.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(DynamicNotifyEvent notifyEvent) {
        if (NotifyType.refresh != notifyEvent.notifyType) {
            return;
        }
        if (dynimicContentType == notifyEvent.requestType) {
            mWeiBoLiuResponse.setType(dynimicContentType);
            getNewHttpWeiBoLiu();
        }
    }

    /**
     * Load-more for this tab. Recomment, RECEMTEWS and HongBao treat page equal to page_next as
     * the end and answer after 500 ms with a toast and reuestFinished. All, Friend and Dynamic
     * always fetch, and an empty page triggers their fallback.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadMoreEvent(DynamicNotifyEvent notifyEvent) {
        if (NotifyType.loadmore != notifyEvent.notifyType) {
            return;
        }
        if (dynimicContentType != notifyEvent.requestType) {
            return;
        }
        ULog.d(TAG, " this requestType:"
                + mWeiBoLiuResponse.getType() + "  requestType:"
                + notifyEvent.requestType + "  notifyEvent:"
                + notifyEvent.notifyType.name() + " page:"
                + mWeiBoLiuResponse.page + "  page.next:"
                + mWeiBoLiuResponse.page_next);

        if (((mWeiBoLiuResponse.getType() == Type.Recomment) || (mWeiBoLiuResponse
                .getType() == Type.RECEMTEWS)||mWeiBoLiuResponse.getType()==WeiBoLiuResponse.Type.HongBao)
                && mWeiBoLiuResponse.page == mWeiBoLiuResponse.page_next) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Toaster.showShort(
                            getActivity(),
                            "已经到底了");
                    EventBus.getDefault().post(new DynamicNotifyEvent(dynimicContentType, NotifyType.reuestFinished));
                }
            }, 500);
        } else {
            getMoreWeiBoLiu();
        }

    }

    /**
     * Sets the paging key for the next page and then fetches it with the append listener.
     */
    private void getMoreWeiBoLiu() {

        ULog.out(TAG, "getNew http weibo liu");

        if (mWeiBoLiuResponse.getType() != Type.RECEMTEWS) {

            if (mWeiBoLiuResponse.getType() == Type.All || mWeiBoLiuResponse
                    .getType() == Type.Friend || mWeiBoLiuResponse.getType() == Type.Dynamic) {
                if (mWeiBoLiuResponse.min_tid != null && !TextUtils.isEmpty(mWeiBoLiuResponse.min_tid.trim())) {
                    // The next page starts just below the oldest item shown. Example: min_tid
                    // "1000" gives id_max "999".
                    mWeiBoLiuResponse.id_max = ((Long.parseLong(mWeiBoLiuResponse.min_tid.trim()) - 1) + "");
                }
            } else if (mWeiBoLiuResponse.getType() == Type.HongBao) {
                if (mWeiBoLiuResponse.min_hbid != null && !TextUtils.isEmpty(mWeiBoLiuResponse.min_hbid.trim())) {
                    // HongBao passes min_hbid as it is, without subtracting one.
                    mWeiBoLiuResponse.id_max = Long.parseLong(mWeiBoLiuResponse.min_hbid.trim()) + "";
                }
            }
        }

        // Online, the cache is never used, so a page always comes from the network. Offline, a
        // cached page may be used.
        if (NetWorkUtil.isNetworkState(KShareApplication.getInstance())) {
            mWeiBoLiuResponse.setCachePolicy(HttpCachePolicy.Cache_Policy_NeverUseCache);
        } else {
            mWeiBoLiuResponse.setCachePolicy(HttpCachePolicy.Cache_Policy_UseALL);//使用缓存当网络没有连接的时候
        }

        mWeiBoLiuResponse.topics.clear();
        mWeiBoLiuResponse.setListener(mSimpleMoreRequestListener);
        mWeiBoLiuResponse.getWeiBoLiuListResult();
    }


    /**
     * Forwards the parent's visibility to this tab so that the adapter is paused or resumed
     * together with it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void parentIsVisiable(DynamicNotifyEvent notifyEvent) {
        if (NotifyType.parentVisiablestate != notifyEvent.notifyType) {
            return;
        }
        if (dynimicContentType == notifyEvent.requestType) {
            setUserVisibleHint(notifyEvent.parentIsVisiable);
        }
    }

    @Override
    public void startUmeng() {
        super.startUmeng();
        MobclickAgent.onPageStart("关注的人的动态列表界面");
    }

    @Override
    public void endUmeng() {
        super.endUmeng();
        MobclickAgent.onPageEnd("关注的人的动态列表界面");
    }

    /**
     * Sends the same analytics event as refreshData.
     */
    @Override
    public void startUmengEvent() {
        super.startUmengEvent();
        MobclickAgent.onEvent(getActivity(), "UIdongTaiToAttentionUser");
    }

    /**
     * Reloads on logout only when the session uid has changed, and always on LOGIN.
     * BROADCAST_REFRESH_WEIBO_LIST reloads after 1000 ms. A cover change redraws the one matching
     * item.
     */
    private class UpdateUIReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            ULog.d(TAG, "updateUi receiver: " + action);
            if (!TextUtils.isEmpty(action)
                    && "tuichuzhanghao".equals(action)) {
                // 退出账户后，需要刷新当前列表
                if (!mUid.equals(Session.getCurrentAccount().uid)) {
                    mUid = Session.getCurrentAccount().uid;
                    getNewHttpWeiBoLiu();
                }
            } else if ("share_chenggong".equals(action)) {
                // 分享成功广播无需处理
            } else if ("LOGIN".equals(action)) {
                ULog.d(TAG, "处理 登录成功 广播消息");
                mUid = Session.getCurrentAccount().uid;
                getNewHttpWeiBoLiu();
            } else if ("BROADCAST_REFRESH_WEIBO_LIST"
                    .equals(action)) {
                ULog.d(TAG,
                        "updateUi receiver: getNewHttpWeiBoLiu...");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Clearing both stored ids means the next network response only
                            // records its newest id and posts no isGoJingXun event.
                            preTid = null;
                            prehbid = null;
                            getNewHttpWeiBoLiu();
                        } catch (Exception e) {
                        }
                    }
                }, 1000);
            } else if ("BROADCAST_MINE_ZUOPING_COVER_CHANGED".equals(action)) {
                // 作品封面变化时更新对应条目
                try {
                    // The target is compared with item tids. A missing extra, a missing list or
                    // any exception ends handling quietly.
                    String targetId = intent.getExtras().getString("id");
                    if (TextUtils.isEmpty(targetId)) {
                        return;
                    }
                    List<WeiBoLiuBean> dataList = mAdapterMulti == null ? null : mAdapterMulti.getmList();
                    if (dataList == null || dataList.isEmpty()) {
                        return;
                    }
                    WeiBoLiuBean data;
                    for (int i = 0; i < dataList.size(); i++) {
                        data = dataList.get(i);
                        if (data == null || !(data instanceof WeiBo)) {
                            continue;
                        }
                        if (TextUtils.equals(((WeiBo) data).tid, targetId)) {
                            ((WeiBo) data).getFanchangWeibo().hasWebP = false;
                            // Only the first matching item is redrawn, with payload 0, after
                            // hasWebP is turned off on its post from getFanchangWeibo().
                            mAdapterMulti.notifyItemChanged(i, 0);
                            break;
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Called from onCreate with the activity. A second call would replace the field and leave the
     * earlier receiver registered.
     */
    public void registerUpdateUIReceiver(Context context) {
        mUpdateUIReceiver = new UpdateUIReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter
                .addAction("tuichuzhanghao");
        intentFilter.addAction("LOGIN");
        intentFilter.addAction("share_chenggong");

        intentFilter
                .addAction(("BROADCAST_REFRESH_WEIBO_LIST"));

        intentFilter.addAction("BROADCAST_MINE_ZUOPING_COVER_CHANGED");

        context.registerReceiver(mUpdateUIReceiver, intentFilter);
    }

    public void unregisterUpdateUIReceiver(Context context) {
        // The null check makes a second call a no-op instead of calling unregisterReceiver again
        // on a receiver that is no longer registered.
        if (mUpdateUIReceiver != null) {
            context.unregisterReceiver(mUpdateUIReceiver);
            mUpdateUIReceiver = null;
        }
    }
}
