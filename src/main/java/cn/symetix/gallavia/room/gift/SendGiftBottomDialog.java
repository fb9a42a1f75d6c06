/*
 * Shows a bottom sheet over a host FragmentActivity where the user picks a gift from a tabbed
 * normal list or a bag list, sets a count and sends it; in the box-setting and wish modes it only
 * reports the chosen gift back. Builder.build copies its settings into a new instance and calls
 * init, which inflates the layout, styles it by theme and starts background gift-list requests.
 * Those requests share one SimpleRequestListener that caches each result and rebuilds the pagers.
 * show resets selections, opens the dialog and schedules initData, which fills the lists from
 * cache or network and calls locate to page to and click the remembered gift. Selection lives in
 * the Gift.isSelect flags of mGiftList and mGiftBagList and in the Gift stored as the send
 * button's tag; prepareSendGift runs the per-source checks and sendGift fires the purchase request
 * and handles its result. init registers the object on EventBus, so destroy must be called to
 * unregister it.
 */
package cn.symetix.gallavia.room.gift;
import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View.OnClickListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.gallavia.blackbeauty.main.jingxuan2.JX2PlayerFragment;
import cn.gallavia.blackbeauty.main.ui.MainHostActivity;
import cn.gallavia.blackbeauty.room.game.fans.FansEvent;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.adapter.GiftCountRecommedAdapter;
import cn.symetix.gallavia.alipay.BaseHelper;
import cn.symetix.gallavia.danmaku.AnimateGiftEvent;
import cn.symetix.gallavia.danmaku.SpacingDecoration;
import cn.symetix.gallavia.logic.ActionLogic;
import cn.symetix.gallavia.mv.NoDoubleClickListener;
import cn.symetix.gallavia.pay.ChargeCashActivity;
import cn.symetix.gallavia.pay.ChargeVipActivity;
import cn.symetix.gallavia.player.PlayerFragmentActivity;
import cn.symetix.gallavia.player.PlayerRedBagDialog;
import cn.symetix.gallavia.room.RoomGiftAdapter;
import cn.symetix.gallavia.room.VipBuyActivity;
import cn.symetix.gallavia.room.agora.LiveRoomAgoraFragment;
import cn.symetix.gallavia.room.agora.bean.RoomUserStatus;
import cn.symetix.gallavia.room.agora.event.GuideTipEvent;
import cn.symetix.gallavia.room.agora.listener.OnUserClickListener;
import cn.symetix.gallavia.room.agora.ui.dialog.adapter.RoomUpMicUserAdapter2;
import cn.symetix.gallavia.room.event.RedBagDialogDismissEvent;
import cn.symetix.gallavia.room.event.SendGiftDialogEvent;
import cn.symetix.gallavia.room.fullshow.FullShowLiveRoomFragment;
import cn.symetix.gallavia.room.fullshow.NormalLiveRoomFragment;
import cn.symetix.gallavia.room.gift.event.GiftClick;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.test.ILiveRoomActivity;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.test.RoomUtils;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.ui.SimpleWebView;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.umeng.ChargeRecoder;
import cn.symetix.gallavia.umeng.LoginRecoder;
import cn.symetix.gallavia.utils.AnimatorHelper;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.utils.URLUtils;
import cn.symetix.gallavia.utils.sp.GiftSp;
import cn.symetix.gallavia.utils.sp.ISp;
import cn.symetix.gallavia.widget.GiftDialogTabLayout;
import cn.symetix.refactor.utils.LooperUtils;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.MyDialogFragment;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.AppActions;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.GiftCountConf;
import com.garretra.kshare.requestobjs.GiftList;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.LiveConfig;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.requestobjs.UserLevel;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ToastUtil;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;
import com.umeng.analytics.MobclickAgent;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 房间和播放器的送礼物对话框
 */
/*
 * Send-gift dialog: balance display, first-charge tag, gift list and bag list
 * updates, and tab switching.
 */
public class SendGiftBottomDialog implements View.OnClickListener {

    public static final String TAG = "SendGiftBottomDialog";
    /**
     * Static, so every instance shares it. When it is true and a recipient is set, prepareSendGift
     * asks for confirmation before sending to a user who is on no mic. The dialog's dismiss
     * override resets it to false.
     */
    public static boolean check_off_mic = false;
    /**
     * Static one-shot flag. The next dismiss of any instance's dialog clears that instance's
     * toUser and sets this flag back to false.
     */
    public static boolean clear_target_user;

    private final int AD_W = 750;
    private final int AD_H = 120;
    /**
     * 主题
     */
    public enum Theme {
        /**
         * 黑色, 播放器和直播间的样式
         */
        BLACK,
        /**
         * 白色, 其他页面的样式
         */
        WHITE
    }
    /**
     * NULL is the state before any tab is chosen. setBalanceTv treats it like Normal, and
     * switchTab shows the normal pager for it without animation.
     */
    public static enum TabType {
        NULL,
        /**
         * 普通
         */
        Normal,
        /**
         * 用户礼物盒
         */
        Bag,
    }

    /**
     * One page of the outer pager. pos is the server tab index shared by its gifts (−1 for a tab
     * added through addActiveTab), label is its title, gifts are the items shown, and innerPosi is
     * the inner page to open, which updateBagGiftList sets from findBagCurInnerPage.
     */
    class TabGiftListInfo {
        int innerPosi = 0;
		List<Gift> gifts = new ArrayList<Gift>();
        int pos;
        String label;

        public TabGiftListInfo(int pos, String label) {
            this.pos = pos;
            this.label = label;
        }
    }

    /**
     * Called with true after a send request succeeds or a car purchase completes, and with false
     * when a send request finishes with an error code.
     */
    public interface OnGiftSendSuccessListener {
        /**
         * 送礼结果通知
         *
         * @param sendSuccess 是否成功
         */
        void sendGiftSuccess(boolean sendSuccess);
    }

    /**
     * When true, initData fills the lists from the local cache and locates at once. When false, it
     * requests fresh data, and againInitGift replaces mGifts even if it is already set. setToUser2
     * sets it false whenever the recipient uid changes, so a new recipient forces a refetch.
     */
    private boolean mUseCache = true;

    /**
     * 直播间的ID
     */
    private String mRoomId;
    private String tid;
    /**
     * Copied into each sent gift as param_isJx just before buyGift.
     */
    private boolean isJx = false;
    /**
     * Decides which requests run, which views are hidden and which gifts go into tabs.
     * Builder.build throws when none is given.
     */
    public enum FROM {
        ROOM,       // 直播间
        PLAYER,     //  涵盖小窗和独立播放器
        BOX_SETTING,
        WISH,
        NULL,
    }

    /**
     * When false, a successful send never closes the dialog by itself, even for animation,
     * precious, dismiss-flagged or multi-count gifts.
     */
    private boolean mLocalNeedDismiss = true;

    public void setmUseCache(boolean mUseCache) {
        this.mUseCache = mUseCache;
    }

    public void setJx(boolean jx) {
        isJx = jx;
    }

    public void setmLocalNeedDismiss(boolean mLocalNeedDismiss) {
        this.mLocalNeedDismiss = mLocalNeedDismiss;
    }

    /**
     * 定义选择礼物监听
     */
    public interface GiftSelectListener {
        /**
         * 选择礼物
         *
         * @param gift
         */
        void onSelect(Gift gift);
    }

    Theme mTheme = Theme.BLACK;
    /**
     * Set only by setTheme. While it stays false, init picks BLACK for player, live room and
     * box-setting hosts and WHITE for all others.
     */
    private boolean isSet = false;
    /**
     * Holds the red bag dialog opened by showRedBagDialog, so isCreateingRedBag can report whether
     * it is still showing.
     */
    private DialogFragment mRedDialogFragment;

    public void setTheme(Theme theme) {
        this.isSet = true;
        this.mTheme = theme;
    }

    public Theme getTheme() {
        return this.mTheme;
    }

    private GiftSelectListener giftSelectListener;

    /**
     * Sent as gifttype with the group and box requests. When it is "0", the box-prize handler in
     * simpleListener clears every star price before caching.
     */
    private String param_gifttype;

    public interface DialogStatusListener {
        void onDismiss();
        void onShow(int dialogHeight);
    }

    /**
     * Its flag is set when the off-mic confirmation is shown. The next showGiftCountByState call
     * then only clears the flag and does nothing else.
     */
    public ContextStatus contextStatus = new ContextStatus();

    /**
     * 对话框的上下文状态
     */
    public class ContextStatus {
        /**
         * 发送给下麦的人的礼物
         */
        public boolean Tag_Send_Gift_Abnormal_User_MicDown = false;
    }

    /**
     * Created in init and set to null in destroy. Most methods check it before showing, and
     * isShowing returns false once it is null.
     */
    private Dialog acBottomDialog;
    public String actionGifticon;
    /**
     * Tab added by addActiveTab before mAdapter existed. updateGiftList puts it first, and locate
     * shifts the outer page index by one while it is set.
     */
    private TabGiftListInfo activeTabInfo;

    //app广场活动广告横幅
    private ActionLogic appActionLogic;
    /**
     * Balance and charge strip. switchTab and updateBagGiftList hide it on the bag tab when the
     * bag is empty.
     */
    private View bottomInfoView;
    private String boxGiftType;
    private ImageView change_go_iv;
    private long diamondBalance;
    /**
     * Read by the first-charge click, which opens it only when it starts with the app's own
     * scheme.
     */
    private String first_recharge_url;
    private GiftDialogTabLayout flyco_tab_layout;
    /**
     * Count choice popup created on each tap of the count panel. A send click or a gift with multi
     * "0" closes it.
     */
    private GiftCountPopup giftCountPopup;
    public String giftIcon;
    ViewGroup giftView;
    private View gift_charge_layout;

    private LinearLayout gift_count_layout;// 礼物数量布局面板
    View gift_layout;
    private TextView gift_user_gold_num;
    public String gifticon_b;
    private ImageView ic_qipao_triange_iv;
    /**
     * While a box bidding send type is active, updateSendType shows the tax tip instead of the
     * charge row when this is true.
     */
    private boolean isTaxOutOfLimit;
    private ImageView iv_ad;
    ImageView iv_arrow;
    private ImageView iv_bag_empty;
    private View iv_bag_notify;
    private ImageView iv_gift;
    ImageView iv_user_face;
    private View ll_experience;
    private String location_gid;
    private TextView mAdTextView;
    private SendGiftTabAdapter mAdapter;
    private SendGiftTabAdapter mAdapterBag;
    /**
     * Coin balance from the last account refresh. Together with diamondBalance and starBalance it
     * feeds the balance label and the funds check after error 621.
     */
    private long mBalance;
    /**
     * Template gift from the Builder, a new Gift when none was given. prepareSendGift copies it
     * with cope and overwrites fields from the picked gift, and saveFcId reads its fcid.
     */
    private Gift mGift;
    /**
     * Its tag holds the selected Gift. getCurrentSelectGift, setBalanceTv, refreshPage and the
     * send click all read that tag, so clearing the tag is how a selection is cleared.
     */
    private TextView mGiftSendBtn;
    private RelativeLayout mPage;
    private ProgressDialog mProgress;
    private RoomUpMicUserAdapter2 mRoomUpMicUserAdapter;
    private RecyclerView mUserRecyclerView;
    private SendGiftBottomDialog.OnGiftSendSuccessListener onGiftSendSuccessListener;
    private OnUserClickListener onUserClickListener;
    private ProgressBar pb_experience;
    /**
     * Posted 500 ms after a send request starts and removed when the request ends, so the progress
     * dialog only appears for slow requests.
     */
    private Runnable progressRunnable;
    /**
     * sFcIds is the comma list of free-gift fcids from the free_gift preference and sFcIdList its
     * split form. Both are refreshed on each prepareSendGift, and saveFcId extends them.
     */
    private List<String> sFcIdList;
    private String sFcIds;
    View sel_user_container;
    private TextView select_count_tv;
    private FrameLayout select_mode_fl;
    private LinearLayout select_mode_ll;
    View sender_container;
    private RelativeLayout sendgift_tip_rl;
    private TextView sendgift_tip_tv;
    private long starBalance;
    private View tbTaxTipLayout;
    View top_container;
    private TextView tv_bag_title;
    TextView tv_send_name;

    /**
     * Resolution of the experience bar. convertProgress maps score over next_level_score onto
     * 0..MAX_PROGRESS.
     */
    private int MAX_PROGRESS = 1000000;
    private boolean first_recharge = false;
    /**
     * Currency used for gifts that have both a coin price and a star price. init loads it from
     * GiftSp and aiBiGiftChangePay saves it back.
     */
    private AiBiGiftPayModel aiBiGiftPayModel = AiBiGiftPayModel.Aibi;
    private TabType currTabType = TabType.NULL;
    /**
     * mAd is the list-level banner and mADGift is the selected gift whose own banner is showing.
     * initAdBanner leaves a visible gift banner alone.
     */
    private GuangChang.Item mAd = null;
    private Gift mADGift = null;
    /**
     * True until the first scheduled initData runs. show uses it to decide whether to reload data
     * and whether to clear mADGift.
     */
    private boolean first = true;
	/**
	 * true once the gift data request has been started
	 */
    private boolean hasReuqestData = false;
    /**
     * Shared by every GiftList request this dialog makes. onRequestFinished ignores other request
     * types and dispatches on the request's APIKey.
     */
    private SimpleRequestListener simpleListener;
    // 选中礼物的赠送数量
    private int mIntSendGiftCount = 1;
    /**
     * Last click event aimed at this dialog. After a successful send its location anchors the
     * success animation, and then it is cleared.
     */
    private GiftClick mCurGiftClick = null;
    private DialogCarBuy.OnCarBuySuccessListener onCarBuySuccessListener;
    /**
     * Filled by getAppActions and handed to the ActionLogic it creates, together with the matching
     * interval list.
     */
    private List<GuangChang.Item> mAppActions = new ArrayList<>();
    private List<Integer> mAppActionIntervalList = new ArrayList<>();

    /**
     * Only builds the two listeners. Views and requests come later from init, so Builder.build is
     * the way to get a working instance.
     */
    public SendGiftBottomDialog() {

        simpleListener = new SimpleRequestListener() {

            @Override
            public void onRequestFinished(RequestObj req) {
                super.onRequestFinished(req);
                // Responses can arrive after the host has started closing, so it returns early
                // rather than touch views of a finishing activity.
                if (getActivity() == null || getActivity().isFinishing()) return;
                if (!(req instanceof GiftList)) return;
                final GiftList list = (GiftList) req;
                switch (req.getAPIKey()) {

                    case APIKey_GiftListGroup:
                        // Cache writes run on the io scheduler and the UI refresh runs on the main
                        // thread. The UI step checks the activity again because it may have
                        // finished in between.
                        Observable.create((ObservableOnSubscribe<GiftList>) e -> {
                            GiftUtils.saveGiftListToCache(list);
                            // The player keeps a separate cache, which loadGiftDataFromLocal reads
                            // for FROM.PLAYER.
                            if (mFrom == FROM.PLAYER) {
                                GiftUtils.savePlayGiftListToCache(list);
                            }
                            GiftUtils.resetHash();
                            giftIcon = list.gifticon;
                            gifticon_b = list.gifticon_b;
                            e.onNext(list);
                        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe((Consumer<GiftList>) giftList -> {
                                    if (getActivity() == null || getActivity().isFinishing())
                                        return;
                                    initAdBanner(list);
                                    updateGiftIcon();
                                    showAdNotice(giftList);
                                    againInitGift(giftList);

                                });
                        break;
                    // Bag responses rebuild the bag pager directly and are not cached here.
                    case APIKey_GiftListGroupBag:
                        updateBagGiftList(list.getList());
                        break;
                    case APIKey_GiftListGroupBox:
                        Observable.create((ObservableOnSubscribe<GiftList>) e -> {
                            // 直播间麦序奖品设置时(param_gifttype 为 "0")去掉所有星光价格
                            if (list != null && list.getList() != null && "0".equals(param_gifttype)) {
                                for (Gift gift : list.getList()) {
                                    gift.star_price = null;
                                    gift.star_abbr = null;
                                }
                            }

                            // Only the prize cache is written here. initBoxGift reads it back when
                            // boxType is PRIZE.
                            GiftUtils.saveBoxGiftPriceListToCache(list);
                            e.onNext(list);
                        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe((Consumer<GiftList>) giftList -> {
                                    if (getActivity() == null || getActivity().isFinishing()) return;
                                    initAdBanner(list);
                                    updateGiftIcon();
                                    showAdNotice(giftList);
                                    againInitGift(giftList);

                                });
                        break;
                    case APIKey_GiftListGroupBoxEntry:
                        Observable.create((ObservableOnSubscribe<GiftList>) e -> {
                            // Entry-gift results go to their own cache, which initBoxGift reads
                            // when boxType is ENTRY.
                            GiftUtils.saveBoxGiftEnterListToCache(list);
                            e.onNext(list);
                        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe((Consumer<GiftList>) giftList -> {
                                    if (getActivity() == null || getActivity().isFinishing()) return;
                                    initAdBanner(list);
                                    updateGiftIcon();
                                    showAdNotice(giftList);
                                    againInitGift(giftList);

                                });
                        break;
                    case APIKEY_GET_WISH_GIFT:
                        // Wish gifts are only cached here. A later initWishGift reads that cache.
                        GiftUtils.saveRoomWishGiftListToCache(list);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onRequestFailed(RequestObj req) {
                super.onRequestFailed(req);
            }

            @Override
            public void onRequestCancel(RequestObj req) {
                super.onRequestCancel(req);
            }

        };

        // After a vehicle purchase, refreshes bag, level and balance, and reports success to the
        // send listener, because the purchase dialog bypasses sendGift.
        onCarBuySuccessListener = new DialogCarBuy.OnCarBuySuccessListener() {
            @Override
            public void onCarBuySuccess() {
                initBagAndLevelAndBlance();
                if (onGiftSendSuccessListener != null) {
                    onGiftSendSuccessListener.sendGiftSuccess(true);
                }
            }
        };
    }

    /**
     * Set through the Builder. updateSendType restyles the send button from it, and sendGift uses
     * it to set livegame and faction on ROOM gifts.
     */
    public static enum SendGiftType {
        /**
         * 普通赠送
         */
        NORMAL,
        /**
         * 提宝：提
         */
        TIBAO_TI,
        /**
         * 提宝：宝
         */
        TIBAO_BAO,
        /**
         * 救麦：救
         */
        SAVEMIC_SAVE,
        /**
         * 救麦：杀
         */
        SAVEMIC_KILL,
        /**
         * 礼物挑战赛
         */
        GIFT_CHALLENGE,
    }

    /**
     * Picks which cache and which request initBoxGift and initBoxGiftBackground use: ENTRY uses
     * the box entry list, and any other value the box prize list.
     */
    public static enum BoxType {
        // 入场礼物
        ENTRY,
        // 奖品礼物
        PRIZE;
    }

    /**
     * key is the money_type string sent for dual-price gifts and the value stored in GiftSp.
     */
    public enum AiBiGiftPayModel {
        Aibi("0"), Star("2");
        String key;
        AiBiGiftPayModel(String key){
            this.key = key;
        }
        /**
         * Unknown keys fall back to Aibi: getModel("2") returns Star, getModel("1") returns Aibi,
         * and a null argument fails every equals and also returns Aibi.
         */
        public static AiBiGiftPayModel getModel(String key){
            for (AiBiGiftPayModel item:values()){
                if(item.key.equals(key))
                    return item;
            }
            return Aibi;
        }
    }

    private FROM mFrom = FROM.NULL;
    //发送礼物弹框类型
    private SendGiftType mSendGiftType = SendGiftType.NORMAL;
    /**
     * Recipient in room mode. While it is null, prepareSendGift refuses every ROOM gift except red
     * bag, SaQian and FamilySaQian types.
     */
    private User toUser = null;

    /**
     * Uid sent with the group request. setToUser2 compares against it to decide whether the cached
     * list still applies.
     */
    private String toUserUid;
    private FragmentActivity mActivity = null;

    /**
     * Last full GiftList, holding giftcount_conf for the count popup and mGuangChang for the
     * notice. It stays null until the cache or the network supplies a list.
     */
    private GiftList mGifts = null;
    /**
     * Flat list of all normal gifts across tabs. The isSelect flags on its items are the normal
     * tab's selection.
     */
    private List<Gift> mGiftList = new ArrayList<>();
    /**
     * Bag gifts. updateBagGiftList passes this same list by reference as the only tab of the bag
     * adapter.
     */
    private List<Gift> mGiftBagList = new ArrayList<>();

    /**
     * Created on the Looper of the thread that runs the constructor. Delays, locate retries and
     * the progress runnable all go through it.
     */
    private Handler handler = new Handler();

    private DialogStatusListener statusListener;

    private BoxType boxType = BoxType.ENTRY;

    private String boxGameId;

    private String boxGameGiftId;

    private String boxGameGiftIcon;

    /**
     * When set, show always opens on this gift and forces a reload.
     */
    private String initSendGiftId = null;

    /**
     * Must run once after the Builder has copied its fields, since it reads mActivity, mFrom and
     * the theme. It registers for EventBus events, starts background gift requests, builds the
     * AppCompatDialog and its view, places the window at the bottom at two thirds of the display
     * height, and starts both account refreshes.
     */
    public void init() {
        if (Session.getCurrentAccount().isAnonymous()) {
            // 清除上次选中礼物
            resetSelectedGift();
        }
        // Pairs with unregister in destroy. EventBus holds its subscribers strongly, so an
        // instance that is never destroyed stays registered.
        EventBus.getDefault().register(this);

        aiBiGiftPayModel = AiBiGiftPayModel.getModel(ISp.BaseSp.getSp(KShareApplication.getInstance(), GiftSp.class).getHasSelectCurrency());

        // Box setting only needs the box list. The other modes request both the wish list and the
        // group list up front, so the caches are filled before show.
        if (mFrom == FROM.BOX_SETTING) {
            initBoxGiftBackground();
        } else {
            initWishGiftBackground();
            initGiftBackground();
        }

        // Back closes the user picker first when it is open, so one press returns to the gift grid
        // instead of closing the sheet.
        acBottomDialog = new AppCompatDialog(mActivity, R.style.GiftBottomToTopDialog) {
            @Override
            public void onBackPressed() {
                if (sel_user_container != null && sel_user_container.getVisibility() == View.VISIBLE) {
                    toogleGiftUserView();
                } else {
                    super.onBackPressed();
                }
            }

            @Override
            public void dismiss() {
                // Every close path, including this class's dismiss, passes through this override.
                super.dismiss();
                // 关闭时重置下麦检查, 需要时清除送礼对象
                check_off_mic = false;
                if (clear_target_user) {
                    clear_target_user = false;
                    toUser = null;
                }
            }
        };

        // Only runs when no theme came from setTheme. The host activity type and the source decide
        // between the dark and the light look.
        if (!this.isSet) {
            if (getActivity() instanceof PlayerFragmentActivity
                    || LiveRoomShareObject.isRoomActivity(mActivity)
                    || mFrom == FROM.BOX_SETTING
                    ) {
                this.mTheme = Theme.BLACK;
            } else {
                this.mTheme = Theme.WHITE;
            }
        }

        if (getActivity() != null && getActivity() instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) getActivity()).isLightTheme();
        }

        // Inflated without a parent. Its layout params come from setContentView below.
        giftView = (ViewGroup) View.inflate(mActivity, R.layout.send_gift_dialog, null);

        // Must come after the inflate and before the theme switch, which uses mGiftSendBtn, set
        // inside initGiftView.
        initGiftView(giftView);

        switch (mTheme) {
            case BLACK:
                giftView.findViewById(R.id.top_container)
                        .setBackgroundColor(ContextCompat
                                .getColor(getActivity(),
                                        R.color.colorGallavia9_bg));
                mGiftSendBtn.setTextColor(ContextCompat
                        .getColor(getActivity(), R.color.white));
                giftView.findViewById(R.id.line).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_10ffffff));
                giftView.findViewById(R.id.line1).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_10ffffff));
                giftView.findViewById(R.id.userRecyclerView).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorGallavia9_bg));
                break;
            case WHITE:
                giftView.findViewById(R.id.top_container)
                        .setBackgroundColor(ContextCompat
                                .getColor(getActivity(),
                                        R.color.color_f7f7f7));
                mGiftSendBtn.setTextColor(ContextCompat
                        .getColor(getActivity(), R.color.white));
                giftView.findViewById(R.id.line).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_e5e5e5));
                giftView.findViewById(R.id.line1).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_e5e5e5));
                giftView.findViewById(R.id.userRecyclerView).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_f7f7f7));

                break;
        }
        if (sender_container != null) {
            // The header toggles the picker only while the arrow is visible. updateSenderInfo
            // shows the arrow when more than one mic user can be chosen.
            sender_container.setOnClickListener(v -> {
                if (iv_arrow != null && iv_arrow.getVisibility() != View.VISIBLE) {
                    return;
                }
                toogleGiftUserView();
            });
        }
        if (sel_user_container != null) {
            if (mTheme == Theme.BLACK) {

                sel_user_container.setBackgroundColor(ContextCompat
                        .getColor(getActivity(),
                                R.color.colorGallavia9_bg));
            } else {

                sel_user_container.setBackgroundColor(ContextCompat
                        .getColor(getActivity(),
                                R.color.color_f7f7f7));
            }
            sel_user_container.findViewById(R.id.send_gift_pannel_user_back).setOnClickListener(v -> toogleGiftUserView());
        }
        // In the selection-only modes the button confirms a choice instead of sending.
        if (mFrom == FROM.BOX_SETTING || mFrom == FROM.WISH) {
            mGiftSendBtn.setText(R.string.ensure);
        }

        // The height is divided before it is multiplied: a 1920 px display gives 1920 / 3 * 2 =
        // 1280 px of content.
        acBottomDialog.setContentView(giftView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.getDisplayHeight(getActivity()) / 3 * 2));
        acBottomDialog.setOnDismissListener(dialog -> {
            if (statusListener != null) {
                statusListener.onDismiss();
            }
        });

        if (acBottomDialog.getWindow() != null) {
            WindowManager.LayoutParams params = acBottomDialog.getWindow().getAttributes();
            params.width = DisplayUtils.getDisplayWidth(getActivity());
            params.height = DisplayUtils.getDisplayHeight(getActivity()) / 3 * 2;
            params.gravity = Gravity.BOTTOM;
            // A dim amount of 0 keeps the host behind the sheet undimmed.
            params.dimAmount = 0f;
            acBottomDialog.getWindow().setAttributes(params);
        }

        // Runs on a clone of the session account, so its listener sits on a separate object from
        // the one initBalance sets on the shared account.
        initBalance2();
        initLevelInfo();

    }

    /**
     * True only when both the first-charge icon and the user picker are visible.
     */
    public boolean canShowFirstCharge() {
        return sel_user_container != null && gift_charge != null
                && gift_charge.getVisibility() == View.VISIBLE
                && sel_user_container.getVisibility() == View.VISIBLE
                ;
    }

    /**
     * Swaps the mic-user picker and the gift grid. With no adapter rows it forces the grid back
     * and leaves the picker hidden.
     */
    private void toogleGiftUserView() {
        if (mRoomUpMicUserAdapter == null || mRoomUpMicUserAdapter.getItemCount() <= 0) {
            sel_user_container.setVisibility(View.INVISIBLE);
            gift_layout.setVisibility(View.VISIBLE);
            return;
        }
        if (sel_user_container == null) {
            return;
        }
        boolean isShow = sel_user_container.getVisibility() == View.VISIBLE;
        sel_user_container.setVisibility(isShow ? View.INVISIBLE : View.VISIBLE);
        gift_layout.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
    }


    private ViewPager mViewPager, mViewPagerBag;
    private View rl_bag, rl_bag_title, v_bag_indicator, v_bag_line;
    private TextView tv_curr_level, tv_next_level, tv_experience;

    private ImageView iv_gold, gift_charge;

    /**
     * The recipient header shows only for ROOM and NULL sources. updateSenderInfo may hide it
     * again when there is nobody to pick.
     */
    private void updateSenderContainer() {
        if ((mFrom == FROM.BOX_SETTING) || (mFrom == FROM.WISH)) {
            sender_container.setVisibility(View.GONE);
        } else if (mFrom == FROM.PLAYER) {
            sender_container.setVisibility(View.GONE);
        } else {
            sender_container.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds every view field, routes clicks to this object and applies per-source visibility. It
     * runs before any gift data is known, so the lists start empty and the send button starts
     * disabled.
     */
    private void initGiftView(View bottomView) {

        sender_container = bottomView.findViewById(R.id.sender_container);
        top_container = bottomView.findViewById(R.id.top_container);
        gift_layout = bottomView.findViewById(R.id.gift_layout);
        tv_send_name = (TextView) bottomView.findViewById(R.id.tv_send_name);
        iv_user_face = (ImageView) bottomView.findViewById(R.id.iv_user_face);
        iv_arrow = (ImageView) bottomView.findViewById(R.id.iv_arrow);

        // 点击空白区域，dismiss
        bottomView.findViewById(R.id.blankLayout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mUserRecyclerView = (RecyclerView) bottomView.findViewById(R.id.userRecyclerView);
        mUserRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,
                false));
        mUserRecyclerView.addItemDecoration(new SpacingDecoration(DisplayUtils.dip2px(getActivity(), 4),
                DisplayUtils.dip2px(getActivity(), 0), true));
        mRoomUpMicUserAdapter = new RoomUpMicUserAdapter2(getActivity(),
                R.layout.layout_gift_avatar2);
        // The outside listener may claim the click. Otherwise the tapped user becomes the
        // recipient, only that row is flagged selected, the picker closes, and a fresh group list
        // is requested, because the request carries toUid.
        mRoomUpMicUserAdapter.setOnUserClickListener(v -> {

            // 外部监听器已处理则不再选中
            if (onUserClickListener != null && onUserClickListener.onUserClick(v)) {
                return true;
            } else {
                setToUser2(v.getUser());
                for (RoomUserStatus status : mRoomUpMicUserAdapter.getDataList()
                        ) {
                    if (status.uid == v.uid) {
                        status.isSelected = true;
                    } else {
                        status.isSelected = false;
                    }
                }

                toogleGiftUserView();

                // 更新赠送者信息
                updateSenderInfo();
                initGiftBackground();
            }

            return true;
        });
        mUserRecyclerView.setAdapter(mRoomUpMicUserAdapter);

        // Looked up in giftView rather than bottomView. init passes giftView as bottomView, so
        // both refer to the same view here.
        sel_user_container = giftView.findViewById(R.id.sel_user_container);
        sel_user_container.setVisibility(View.GONE);

        iv_ad = (ImageView) giftView.findViewById(R.id.iv_ad);
        iv_ad.setVisibility(View.GONE);
        // The banner spans the screen width at a 750:120 ratio: a 1080 px width gives 1080 * 120 /
        // 750 = 172 px of height.
        ViewGroup.LayoutParams params = iv_ad.getLayoutParams();
        params.width = UIUtil.getInstance().getmScreenWidth();
        params.height = params.width * 120 / 750;
        iv_ad.setLayoutParams(params);

        mPage = (RelativeLayout) bottomView.findViewById(R.id.page);
        mAdTextView = (TextView) bottomView.findViewById(R.id.gift_ad_notice);
        flyco_tab_layout = (GiftDialogTabLayout) bottomView.findViewById(R.id.flyco_tab_layout);
        flyco_tab_layout.init(mTheme,
                this);

        mViewPager = (ViewPager) bottomView.findViewById(R.id.viewPager);
        mViewPagerBag = (ViewPager) bottomView.findViewById(R.id.viewPagerBag);
        rl_bag = bottomView.findViewById(R.id.rl_bag);
        rl_bag.setVisibility(View.GONE);
        iv_bag_empty = (ImageView) bottomView.findViewById(R.id.iv_bag_empty);
        rl_bag_title = bottomView.findViewById(R.id.rl_bag_title);
        tv_bag_title = (TextView) bottomView.findViewById(R.id.tv_bag_title);

        v_bag_indicator = bottomView.findViewById(R.id.v_bag_indicator);
        v_bag_line = bottomView.findViewById(R.id.v_bag_line);
        iv_bag_notify = bottomView.findViewById(R.id.iv_bag_notify);

        ll_experience = bottomView.findViewById(R.id.ll_experience);
        pb_experience = (ProgressBar) bottomView.findViewById(R.id.pb_experience);
        tv_curr_level = (TextView) bottomView.findViewById(R.id.tv_curr_level);
        tv_next_level = (TextView) bottomView.findViewById(R.id.tv_next_level);
        tv_experience = (TextView) bottomView.findViewById(R.id.tv_experience);
        bottomInfoView = bottomView.findViewById(R.id.room_send_message_head_layout);
        bottomInfoView.setOnClickListener(this);
        gift_charge = (ImageView) bottomView.findViewById(R.id.gift_charge);
        gift_charge.setOnClickListener(this);
        change_go_iv = (ImageView) bottomView.findViewById(R.id.change_go_iv);

        gift_charge_layout = bottomView.findViewById(R.id.gift_charge_layout);
        tbTaxTipLayout = bottomView.findViewById(R.id.tbTaxTip);
        iv_gold = (ImageView) bottomView.findViewById(R.id.iv_gold);
        gift_user_gold_num = (TextView) bottomView.findViewById(R.id.gift_user_gold_num);
        ic_qipao_triange_iv = (ImageView) bottomView.findViewById(R.id.ic_qipao_triange_iv);
        sendgift_tip_tv = (TextView) bottomView.findViewById(R.id.sendgift_tip_tv);
        sendgift_tip_rl = (RelativeLayout) bottomView.findViewById(R.id.sendgift_tip_rl);

        gift_count_layout = (LinearLayout) bottomView.findViewById(R.id.gift_count_layout);
        gift_count_layout.setOnClickListener(this);

        select_count_tv = (TextView) bottomView.findViewById(R.id.select_count_tv);
        select_mode_ll = (LinearLayout) bottomView.findViewById(R.id.select_mode_ll);
        select_mode_ll.setOnClickListener(this);
        select_mode_fl = (FrameLayout) bottomView.findViewById(R.id.select_mode_fl);

        if (mFrom == FROM.PLAYER) {
            sender_container.setVisibility(View.GONE);
        }

        // The selection-only modes drop the recipient header, experience bar, banner and bag
        // entry. Wish also hides the charge row but keeps its space by using INVISIBLE.
        if ((mFrom == FROM.BOX_SETTING) || (mFrom == FROM.WISH)) {
            if (mFrom == FROM.WISH) {
                gift_charge_layout.setVisibility(View.INVISIBLE);
            }
            sender_container.setVisibility(View.GONE);
            ll_experience.setVisibility(View.GONE);
            iv_ad.setVisibility(View.GONE);
            rl_bag_title.setVisibility(View.GONE);
        } else {
            ll_experience.setVisibility(View.GONE);
            iv_ad.setVisibility(View.GONE);
        }

        updateSenderContainer();
        tv_experience.setVisibility(View.INVISIBLE);
        v_bag_indicator.setEnabled(false);

        iv_bag_notify.setVisibility(View.INVISIBLE);
        iv_bag_empty.setVisibility(View.INVISIBLE);
        switch (mTheme) {
            case BLACK:
                tv_bag_title.setTextColor(ContextCompat.getColor(mActivity,
                        R.color.color_cdcdcd));
                gift_user_gold_num.setTextColor(ContextCompat.getColor(mActivity,
                        R.color.bb_text_dark));
                v_bag_line.setAlpha(0.3f);
                change_go_iv.setImageResource(R.drawable.ic_charge_go);
                break;
            case WHITE:
                tv_bag_title.setTextColor(ContextCompat.getColor(mActivity,
                        R.color.font_color3));
                gift_user_gold_num.setTextColor(ContextCompat.getColor(mActivity,
                        R.color.wb_text_dark));
                v_bag_line.setAlpha(1f);
                change_go_iv.setImageResource(R.drawable.wb_ic_charge_go);
                break;
            default:
                break;
        }

        // Disabled until a gift is picked. switchTab, onGiftClick and clicks made by locate enable
        // it by setting a tag.
        mGiftSendBtn = (TextView) bottomView.findViewById(R.id.gift_send_btn);
        mGiftSendBtn.setEnabled(false);
        mGiftSendBtn.setSelected(true);
        mGiftSendBtn.setOnClickListener(this);

        // The bag tab opens only after the normal list has loaded; a tap is ignored while
        // mGiftList is null or empty.
        rl_bag_title.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mGiftList == null || mGiftList.size() == 0) {
                } else {
                    switchTab(TabType.Bag);
                }
            }
        });
    }

    /**
     * Stores the tab first, because the later balance and banner updates read currTabType. With
     * caching off in ROOM or PLAYER it only records the gid and requests data; againInitGift then
     * locates that gid when the response arrives.
     */
    private void initData(TabType tab, String gid) {
        currTabType = tab;
        if (mFrom == FROM.BOX_SETTING) {
            initBoxGift();
            initBagAndLevelAndBlance();
            locate(currTabType, gid);
        } else if (mFrom == FROM.WISH) {
            initWishGift();
            locate(currTabType, gid);
        } else if ((mFrom == FROM.PLAYER) || (mFrom == FROM.ROOM)) {

            updateSenderInfo();

            initBagAndLevelAndBlance();
            if (mUseCache) {
                loadGiftDataFromLocal();
                locate(currTabType, gid);
            } else {
                this.location_gid = gid;
                initGiftBackground();
            }
        } else {
            updateSenderInfo();

            loadGiftDataFromLocal();
            initBagAndLevelAndBlance();
            locate(currTabType, gid);
        }
    }

    /**
     * Starts the bag request and both account refreshes; each result updates its own views when it
     * arrives.
     */
    private void initBagAndLevelAndBlance() {
        initBagGift();
        initDataLevelAndBalance();
    }

    private void initDataLevelAndBalance() {
        initLevelInfo();
        initBalance();
    }

    /**
     * Shows the bag red dot only when GiftSp reports new bag gifts and the bag tab is not open.
     * Switching to the bag resets that flag first.
     */
    private void refreshNotify() {
        GiftSp sp = ISp.BaseSp.getSp(KShareApplication.getInstance(),
                GiftSp.class);
        boolean hasNotify = sp.hasNewBagGiftNotify();
        boolean isBagTab = (currTabType == TabType.Bag);
        ULog.d("SendGiftBottomDialog", "refreshNotify.hasNotify=" + hasNotify
                + ",atBagTab=" + isBagTab);
        iv_bag_notify.setVisibility((hasNotify && (!isBagTab)) ? View.VISIBLE
                : View.GONE);
    }

    /**
     * Skipped for anonymous users. Requests the level with the cache-all policy, and the result
     * fills the experience bar.
     */
    private void initLevelInfo() {

        Account account = Session.getCurrentAccount();
        if (account.isAnonymous()) {
            return;
        }
        final UserLevel userLevel = new UserLevel();
        userLevel.uid = account.uid;
        userLevel.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseALL);
        userLevel.getLevelInfo();
        userLevel.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj requestObj) {
                if ((getActivity() != null) && (!getActivity().isFinishing())) {
                    setLevelProgress(userLevel);
                }
            }
        });
    }

    /**
     * Scales level / total onto 0..MAX_PROGRESS: a score of 250 out of 1000 gives 0.25 * 1000000 =
     * 250000. The maths is in float, so a total of 0 gives Infinity or NaN, which the int cast
     * turns into Integer.MAX_VALUE or 0.
     */
    private int convertProgress(long total, long level) {
        float percentage = (level * 1.0f) / total;
        return (int) (percentage * MAX_PROGRESS);
    }

    /**
     * Shows the current and next level labels and clears the secondary (preview) progress. It
     * stores the UserLevel on the bar's tag so updataExperience can later add a gift's score.
     */
    private void setLevelProgress(UserLevel userLevel) {
        tv_curr_level.setText(String.format(getActivity().getString(R.string.gift_dialog_level),
                userLevel.level));
        tv_next_level.setText(String.format(getActivity().getString(R.string.gift_dialog_level),
                userLevel.level + 1));
        pb_experience.setMax(MAX_PROGRESS);
        pb_experience.setProgress(convertProgress(userLevel.next_level_score, userLevel.score));
        pb_experience.setSecondaryProgress(0);
        pb_experience.setTag(userLevel);
    }

    /**
     * Paints from the cache at once and then always requests a fresh group list. againInitGift
     * uses that response only when the cache was empty or caching is off.
     */
    private void loadGiftDataFromLocal() {
        GiftList giftList = mFrom == FROM.PLAYER
                ? GiftUtils.getPlayGiftFromCache() : GiftUtils.getCachedGiftList();
        mGifts = giftList;
        if (mGifts != null) {
            updateGiftList(mGifts.getList());
            showAdNotice(mGifts);
        }

        initGiftBackground();
    }

    private void againInitGift(GiftList gifts) {
        ULog.d("SendGiftBottomDialog", "updateGift total begin 2");

        // When a usable cached list is already shown, a network result is only cached by the
        // listener. The pagers are then not rebuilt, which keeps the user's position.
        if (mGifts == null || mGifts.getList() == null || mUseCache == false) {
            mGifts = gifts;
            if (mGifts != null) {
                updateGiftList(mGifts.getList());
                showAdNotice(mGifts);
            }
            locate(currTabType, location_gid);
        }

        ULog.d("SendGiftBottomDialog", "updateGift total end  2");

    }

    /**
     * Reads the cache for the current boxType. It requests only on a cache miss, so otherwise
     * fresh box data comes only from init's request.
     */
    private void initBoxGift() {
        ULog.d("SendGiftBottomDialog", "updateGift total begin");
        if (boxType == BoxType.ENTRY) {
            mGifts = GiftUtils.getBoxGiftEnterCachedGiftList();
        } else if (boxType == BoxType.PRIZE) {
            mGifts = GiftUtils.getBoxGiftPriceCachedGiftList();
        }
        if (mGifts != null) {
            updateGiftList(mGifts.getList());
            showAdNotice(mGifts);
        } else {
            initBoxGiftBackground();
        }
        ULog.d("SendGiftBottomDialog", "updateGift total end");
    }

    /**
     * Box request for ENTRY or PRIZE, carrying room, tid and gifttype. It may be answered from
     * cache, and the result goes to simpleListener.
     */
    private void initBoxGiftBackground() {
        GiftList gifts;
        if (boxType == BoxType.ENTRY) {
            gifts = new GiftList(GiftList.GiftListType.GiftListGroupBoxEntry);
        } else {
            gifts = new GiftList(GiftList.GiftListType.GiftListGroupBox);
        }
        gifts.mRoomid = mRoomId;
        gifts.tid = tid;
        gifts.gifttype = param_gifttype;
        gifts.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseALL);
        gifts.setListener(simpleListener);
        gifts.getNew();
    }

    /**
     * Paints any cached wish list first and then always requests a new one. The response only
     * refreshes the cache for the next open.
     */
    private void initWishGift() {
        ULog.d("SendGiftBottomDialog", "updateGift total begin");
        mGifts = GiftUtils.getRoomWishGiftCachedGiftList();
        if (mGifts != null) {
            updateGiftList(mGifts.getList());
            showAdNotice(mGifts);
        }
        initWishGiftBackground();
        ULog.d("SendGiftBottomDialog", "updateGift total end");
    }

    private void initWishGiftBackground() {
        GiftList gifts = new GiftList(GiftList.GiftListType.RoomWishGift);
        gifts.mRoomid = mRoomId;
        // The cached copy is used only when the network call fails.
        gifts.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseCacheWhenFailed);
        gifts.setListener(simpleListener);
        gifts.getNew();
    }

    /**
     * The result goes to simpleListener under the bag key, which rebuilds the bag pager.
     */
    private void initBagGift() {
        GiftList gifts = new GiftList(GiftList.GiftListType.GiftListGroupBag);
        gifts.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseCacheWhenFailed);
        gifts.setListener(simpleListener);
        gifts.getNew();
    }

    /**
     * Public entry for hosts that need the bag, level and balances reloaded, for example after an
     * outside purchase.
     */
    public void refresh() {
        initBagAndLevelAndBlance();
    }

    /**
     * Group request carrying room, tid, recipient uid and gifttype. The gift challenge game also
     * adds its livegame value. The response lands in simpleListener.
     */
    private void initGiftBackground() {

        GiftList gifts = new GiftList(GiftList.GiftListType.GiftListGroup);
        gifts.mRoomid = mRoomId;
        gifts.tid = tid;
        gifts.toUid = toUserUid;
        if (isGiftChallengeGame()) {
            gifts.livegame = "gift_challenge";
        }
        gifts.gifttype = param_gifttype;
        gifts.setListener(simpleListener);
        gifts.getNew();
    }

    /**
     * Refreshes balances on the shared session account. The listener copies the coin, diamond,
     * star and first-charge fields, picks the currency from the selected gift's gifttype
     * (defaulting to "0"), and then removes itself.
     */
    private void initBalance() {
        final Account account = Session.getCurrentAccount();
        if (!account.isAnonymous())
            {
            account.setListener(new SimpleRequestListener() {

                @Override
                public void onRequestFinished(RequestObj requestObj) {
                    mBalance = account.mBalance;
                    diamondBalance = account.diamond;
                    starBalance = account.star;
                    first_recharge_url = account.first_recharge_url;
                    // Only the exact string "1" counts as eligible for the first-charge offer.
                    first_recharge = "1".equals(account.first_recharge);
                    Object tag = mGiftSendBtn.getTag();
                    String giftType = "0";
                    if (tag != null && (tag instanceof Gift)) {
                        Gift gift = (Gift) tag;
                        giftType = gift != null ? gift.gifttype : "0";
                        setBalanceTv(giftType);
                    } else {
                        setBalanceTv("0");
                    }
                    ULog.d("SendGiftBottomDialog", "initBalance:" + mBalance);
                    account.setListener(null);
                }
            });
            account.updateBalance();
        }
    }


    /**
     * Runs once from init on a cloned account. It writes the coin balance text directly whatever
     * gift is selected, then updates the first-charge tag. A clone failure is rethrown unchecked.
     */
    private void initBalance2(){
        try {
          final Account account = (Account)Session.getCurrentAccount().clone();
          if(!account.isAnonymous()){
              account.setListener(new SimpleRequestListener(){
                  @Override
                  public void onRequestFinished(RequestObj request) {
                      mBalance = account.mBalance;
                      diamondBalance = account.diamond;
                      gift_user_gold_num.setText(String.format("%s 爱币", CommonUtil.addSplit(String.valueOf(mBalance))));
                      first_recharge = "1".equals(account.first_recharge);
                      ULog.d("SendGiftBottomDialog","account.first_recharge=="+account.first_recharge);
                      setFirstChargeTag();
                      account.setListener(null);
                  }
              });
             account.updateBalance();
          }
        } catch (CloneNotSupportedException e) {
           throw  new RuntimeException(e);
        }
    }
    /**
     * The first-charge tag updates on every tab, but the balance text only for Normal or NULL, so
     * bag counts are not overwritten.
     */
    private void setBalanceTv(String giftType){
        setFirstChargeTag();
        if(currTabType != TabType.Normal && currTabType != TabType.NULL)return;
        setBalanceTv2(giftType);
    }
    /**
     * gifttype "1" shows diamonds and "2" shows stars. Any other type shows coins, or stars when
     * the selected gift has a star price and the Star model is chosen. The currency switch row
     * shows only in that dual-price case, and anonymous users see the login prompt instead.
     */
    private void setBalanceTv2(String giftType){
            if(iv_gold == null || gift_user_gold_num == null) return;
                if(Session.getCurrentAccount().isAnonymous()){
                    select_mode_fl.setVisibility(View.GONE);
                    gift_user_gold_num.setText(R.string.login_tip);
                }else{
                    Drawable drawable = ContextCompat.getDrawable(KShareApplication.getInstance(),R.drawable.icon_gift_gold_middle);
                    if(drawable != null)
                       drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    select_mode_fl.setVisibility(View.VISIBLE);
                    if("1".equals(giftType)){
                        select_mode_ll.setVisibility(View.GONE);
                        iv_gold.setImageDrawable(ContextCompat.getDrawable(KShareApplication.getInstance(),R.drawable.ic_diamond));
                        gift_user_gold_num.setText(String.format("%s 钻石", CommonUtil.addSplit(String.valueOf(diamondBalance))));
                    }else if("2".equals(giftType)){
                        select_mode_ll.setVisibility(View.GONE);
                        iv_gold.setImageDrawable(ContextCompat.getDrawable(KShareApplication.getInstance(),R.drawable.icon_star));
                        gift_user_gold_num.setText(String.format("%s 星星", CommonUtil.addSplit(String.valueOf(starBalance))));
                    }else {
                        Gift gift = getCurrentSelectGift();
                        if(gift != null){
                            if (TextUtils.isEmpty(gift.star_price)) {
                                select_mode_ll.setVisibility(View.GONE);
                                iv_gold.setImageDrawable(ContextCompat.getDrawable(KShareApplication.getInstance(), R.drawable.icon_gift_gold_middle));
                                gift_user_gold_num.setText(String.format("%s 爱币", CommonUtil.addSplit(String.valueOf(mBalance))));
                            }else{
                                select_mode_ll.setVisibility(View.VISIBLE);
                                if (aiBiGiftPayModel == AiBiGiftPayModel.Star) {
                                    iv_gold.setImageDrawable(ContextCompat.getDrawable(KShareApplication.getInstance(), R.drawable.icon_star));
                                    gift_user_gold_num.setText(String.format("%s 星星", CommonUtil.addSplit(String.valueOf(starBalance))));
                                }else{
                                    iv_gold.setImageDrawable(ContextCompat.getDrawable(KShareApplication.getInstance(),R.drawable.icon_gift_gold_middle));
                                    gift_user_gold_num.setText(String.format("%s 爱币", CommonUtil.addSplit(String.valueOf(mBalance))));
                                }
                            }
                        }else{
                            select_mode_ll.setVisibility(View.GONE);
                            iv_gold.setImageDrawable(ContextCompat.getDrawable(KShareApplication.getInstance(),R.drawable.icon_gift_gold_middle));
                            gift_user_gold_num.setText(String.format("%s 爱币", CommonUtil.addSplit(String.valueOf(mBalance))));
                        }
                    }

                }
    }
    /**
     * On the bag tab, shows the first bag item's money in a diamond, star or balance string chosen
     * by gifttype. The currency switch is hidden there.
     */
    private void setBalanceBagTv(int balance,String giftType){
        if(iv_gold == null || gift_user_gold_num == null) return;
        if(currTabType != TabType.Bag)return;
        select_mode_fl.setVisibility(View.GONE);
                if(Session.getCurrentAccount().isAnonymous()){
                    gift_user_gold_num.setText(R.string.login_tip);
                }else{
                    if("1".equals(giftType)){
                        gift_user_gold_num.setText(String.format(KShareApplication.getInstance().getString(R.string.box_game_diamond), balance));
                    }else if("2".equals(giftType)){
                        gift_user_gold_num.setText(String.format(KShareApplication.getInstance().getString(R.string.box_game_star), balance));
                    }else{
                        gift_user_gold_num.setText(String.format(KShareApplication.getInstance().getString(R.string.box_game_balance), balance));
                    }
                }
    }
    /**
     * Shows the first-charge icon only when all four conditions hold: normal tab, a selected gift
     * of gifttype "0", the coin model and first_recharge. The same gift with the Star model scores
     * 3 and hides the icon.
     */
    private void setFirstChargeTag(){
        Gift gift= getCurrentSelectGift();
        int total = 0;
        if(currTabType == TabType.Normal)total++;
        if(gift!=null && "0".equals(gift.gifttype))total++;
        if(aiBiGiftPayModel==AiBiGiftPayModel.Aibi)total++;
        if(first_recharge)total++;
        ULog.d("SendGiftBottomDialog","currTabType=="+currTabType.name()+" aibigift="+aiBiGiftPayModel.name()+" first_rechare="+first_recharge+"  gift="+(gift==null));
        if(total==4){
            gift_charge.setVisibility(View.VISIBLE);
            gift_charge.setImageResource(R.drawable.ic_first_charge);
        }else{
            gift_charge.setVisibility(View.INVISIBLE);
            gift_charge.setImageBitmap(null);
        }
    }
    /**
     * Rebuilds mGiftList and the normal pager from a server list. Tabs are keyed by gift.pos in
     * first-seen order, after any active tab. ROOM never creates a tab from a gift with
     * tabViewType 2, and PLAYER never from one with 1. Gifts join a tab only when their view type
     * fits the source. Empty tabs are dropped before the new adapter is set, and switchTab
     * reapplies the current tab.
     */
    private void updateGiftList(List<Gift> gifts) {
        ULog.d("SendGiftBottomDialog", "updateGift begin");
        // An empty response leaves the previous list and pager untouched.
        if (gifts == null || gifts.size() == 0) {
            return;
        }

        mGiftList.clear();

        ULog.d("SendGiftBottomDialog", "updateGiftList:gifts size=" + gifts.size() + ",mGiftList size=" + mGiftList.size());

        Map<Integer, TabGiftListInfo> map = new LinkedHashMap<>();

        // Active-tab gifts are kept in mGiftList so that locate and selection still find them.
        if (activeTabInfo != null) {
            mGiftList.addAll(activeTabInfo.gifts);
            map.put(activeTabInfo.pos, activeTabInfo);
            ULog.d("SendGiftBottomDialog", "updateGiftList.activeTabInfo.pos=" + activeTabInfo.pos + ",label=" + activeTabInfo.label);
        }

        ULog.d("SendGiftBottomDialog", "updateGift 001");

        for (int i = 0; i < gifts.size(); i++) {
            Gift gift = gifts.get(i);
            if (gift != null) {
                mGiftList.add(gift);
                int pos = gift.pos;
                String label = gift.label;

                if (map.get(pos) == null) {
                    if (mFrom == FROM.ROOM) {
                        if (gift.tabViewType != 2) {
                            map.put(pos, new TabGiftListInfo(pos, label));
                        }
                    } else if (mFrom == FROM.PLAYER) {
                        if (gift.tabViewType != 1) {
                            map.put(pos, new TabGiftListInfo(pos, label));
                        }
                    } else {
                        map.put(pos, new TabGiftListInfo(pos, label));
                    }
                }

                // A gift whose pos got no tab (because the first gift seen with that pos was
                // skipped) gets null here. It stays in mGiftList but appears in no tab.
                TabGiftListInfo tabInfo = map.get(pos);

                switch (mFrom) {
                    case ROOM:
                        if (tabInfo != null && gift.mViewType != Gift.GiftViewType.OnlyPlayer) {
                            tabInfo.gifts.add(gift);
                        }
                        break;
                    case PLAYER:
                        if (tabInfo != null && gift.mViewType != Gift.GiftViewType.OnlyRoom) {
                            tabInfo.gifts.add(gift);
                        }
                        break;
                    case WISH:
                    case BOX_SETTING:
                        if (tabInfo != null) {
                            tabInfo.gifts.add(gift);
                        }
                        break;
                    case NULL:
                    default:
                        break;
                }
            }
        }
        // The list holds new Gift objects, so the box game markings are applied again.
        setBoxGameGiftId(boxGameGiftId, boxGameGiftIcon, boxGiftType);

        if (map.size() == 0) {
            return;
        }

        final List<TabGiftListInfo> categories = new ArrayList<>();
        categories.addAll(map.values());
        Iterator<TabGiftListInfo> iterator = categories.iterator();
        while (iterator.hasNext()) {
            TabGiftListInfo info = iterator.next();
            if (info == null || info.gifts == null || info.gifts.size() == 0) {
                iterator.remove();
            }
        }

        mAdapter = new SendGiftTabAdapter(this, categories, TabType.Normal);
        mViewPager.setAdapter(mAdapter);
        flyco_tab_layout.setTitleSize(categories.size());
        flyco_tab_layout.setViewPager(mViewPager);

        switchTab(currTabType);
        ULog.d("SendGiftBottomDialog", "updateGift end");
    }

    /**
     * Replaces the bag list and the bag pager, and on the bag tab restores the selection from the
     * bag gift id saved in GiftSp. An empty list hides the bag pager, clears the selection on the
     * bag tab and sets the themed empty image without making it visible; switchTab shows it.
     */
    private void updateBagGiftList(List<Gift> gifts) {
        mGiftBagList.clear();
        if (gifts == null || gifts.size() == 0){
            updataExperience(gifts,findSelectGift(currTabType));
            mViewPagerBag.setVisibility(View.GONE);
            if(currTabType == TabType.Bag){
                bottomInfoView.setVisibility(View.INVISIBLE);
                resetSelectedGift();
            }
            switch (mTheme){
                case BLACK:
                    iv_bag_empty.setImageResource(R.drawable.backpack_empty_black);
                    break;
                case WHITE:
                    iv_bag_empty.setImageResource(R.drawable.backpack_empty_while);
                    break;
            }
            return;
        }
            // Records the list for the new-gift dot before refreshNotify reads it.
            ISp.BaseSp.getSp(KShareApplication.getInstance(), GiftSp.class).setBagGiftNotify(gifts);
            refreshNotify();
            mGiftBagList.addAll(gifts);
            mViewPagerBag.setVisibility(View.VISIBLE);
            iv_bag_empty.setVisibility(View.GONE);
            List<TabGiftListInfo> tabs = new ArrayList<>();
            TabGiftListInfo mTabGiftListInfo = new TabGiftListInfo(0, "");
            // The tab shares mGiftBagList by reference, so later clears and adds reach the
            // adapter.
            mTabGiftListInfo.gifts  = mGiftBagList;
            tabs.add(mTabGiftListInfo);

            String getSelectBagGiftId = ISp.BaseSp.getSp(mActivity,GiftSp.class).getSelectBagGiftId();
            Gift mBagSelectGift = null;
            if(!TextUtils.isEmpty(getSelectBagGiftId)){
                 // The loop has no break, so with duplicate gids the last match wins.
                 for(Gift bagGift:gifts){
                     if(bagGift!=null && getSelectBagGiftId.equals(bagGift.gid)){
                         mBagSelectGift = bagGift;
                     }
                 }
            }
            if(currTabType == TabType.Bag){
                if(mBagSelectGift!=null){
                    //背包赠送页面中根据礼物ID，判断当前正在赠送的礼物是否在列表中：如果在，那么显示个数，如果不在显示数量为0
                    mTabGiftListInfo.innerPosi = findBagCurInnerPage(TabType.Bag,getSelectBagGiftId);
                    mBagSelectGift.tabType = currTabType;
                    mGiftSendBtn.setTag(mBagSelectGift);
                    mGiftSendBtn.setEnabled(true);
                    mGiftSendBtn.setSelected(true);
                    showGiftCountByState(mBagSelectGift);
                }else{
                    mGiftSendBtn.setTag(null);
                    mGiftSendBtn.setEnabled(false);
                    mGiftSendBtn.setSelected(false);
                    showGiftCountByState(null);
                }
            }
            mAdapterBag = new SendGiftTabAdapter(this, tabs, TabType.Bag);
            mViewPagerBag.setAdapter(mAdapterBag);
            if(currTabType == TabType.Bag){
                //当前在背包页
                updateBalanceOrBagInfo(currTabType,mBagSelectGift);
                updateADBanner(mBagSelectGift);
                updataExperience(mGiftBagList,mBagSelectGift);
            }
        // Scrolls to the restored bag gift only when one was found and the bag tab is open.
        if(currTabType == TabType.Bag && mBagSelectGift!=null) {
            locate(TabType.Bag,getSelectBagGiftId);
        }
    }

    /**
     * Flags the gid as the only selected item in the list for type. It then counts the gifts with
     * that gift's pos whose view type fits the source and returns the gift's index among them
     * divided by SendGiftPagerAdapter.count. With 8 per page, index 9 gives inner page 1; a
     * missing gid gives 0.
     */
    private int findBagCurInnerPage(TabType type , String gid) {
        List<Gift> list = null;
        if(type == TabType.Normal){
            list = mGiftList;
        }else{
            list = mGiftBagList;
        }
        //标记选中的礼物
        Gift item = null;
        for(int indexTmp = 0;list != null && indexTmp < list.size();indexTmp++){
            Gift gift = list.get(indexTmp);
            if(gift.gid.equals(gid)){
                gift.isSelect = true;
                item = gift;
            }else{
                gift.isSelect = false;
            }
        }
        if(item == null)return 0;
        int tabPosition = item.pos;
        int selectGiftIndex = -1;
        List<Gift> curTabGiftList = new ArrayList();
        for (int indexTmp = 0; list != null && indexTmp < list.size(); indexTmp++) {
            Gift gift = list.get(indexTmp);
            if (gift.pos != tabPosition) {
                continue;
            }
            if (gift.mViewType == Gift.GiftViewType.All ||
                    gift.mViewType == (mFrom==FROM.PLAYER ? Gift.GiftViewType.OnlyPlayer : Gift.GiftViewType.OnlyRoom)) {
                //符合规则的Gift，放在本Tab中显示
                curTabGiftList.add(gift);
            } else {
                continue;
            }
            //本Tab下的相对index
            if (gift.gid.equalsIgnoreCase(item.gid)) {
                selectGiftIndex = curTabGiftList.size() - 1;
            }
        }
        int innerPage = 0;
        if (selectGiftIndex != -1) {
            innerPage = selectGiftIndex / SendGiftPagerAdapter.count;
        }
        ULog.d("SendGiftBottomDialog", "Giftlocate.selectGiftIndex=" + selectGiftIndex + ",innerPagePos=" + innerPage);

        return innerPage;
    }

    /**
     * Clears the bag selection and the saved bag id, then redraws the bag pages.
     */
    public void clearBagPageRecord() {
        resetBagSelectGift();
        notifyData(TabType.Bag);
    }

    /**
     * Stores the tab, then derives the rest from that tab's selected gift: balance, banner,
     * experience bar, send button tag and count. The pagers cross-fade over 150 ms and their final
     * visibility is fixed in onAnimationEnd. The bag title scales to 1.25 on the bag tab and back
     * to 1 otherwise.
     */
    public void switchTab(TabType currTabType) {
        this.currTabType = currTabType;
        Gift gift = findSelectGift(currTabType);
        updateBalanceOrBagInfo(currTabType, gift);
        updateADBanner(gift);
        updataExperience(mGiftBagList, gift);
        if (gift != null) {
            ULog.d("SendGiftBottomDialog", "switchTab.selectGift=" + gift.name);
            // The tab is written onto the gift so prepareSendGift knows whether to take a bag
            // item.
            gift.tabType = currTabType;
            mGiftSendBtn.setTag(gift);
            mGiftSendBtn.setEnabled(true);
            mGiftSendBtn.setSelected(true);
            notifyData(currTabType);
            showGiftCountByState(gift);
        } else {
            mGiftSendBtn.setTag(null);
            mGiftSendBtn.setEnabled(false);
            mGiftSendBtn.setSelected(false);
            showGiftCountByState(null);
        }
        switch (currTabType) {
            case NULL:
                mViewPager.setVisibility(View.VISIBLE);
                rl_bag.setVisibility(View.INVISIBLE);
                break;
            case Normal:
                bottomInfoView.setVisibility(View.VISIBLE);
                mViewPager.setVisibility(View.VISIBLE);
                rl_bag.setVisibility(View.VISIBLE);
                AnimatorHelper.obtain(mViewPager, 150)
                        .updateProp(new AnimatorHelper.PropHolder("alpha", mViewPager.getAlpha(), 1.0F));
                AnimatorHelper.obtain(rl_bag, 150).setAnimatorListener(new AnimatorHelper.SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        mViewPager.setVisibility(View.VISIBLE);
                        rl_bag.setVisibility(View.INVISIBLE);
                    }
                }).updateProp(new AnimatorHelper.PropHolder("alpha", rl_bag.getAlpha(), 0.0F));
                AnimatorHelper.obtain(tv_bag_title, 300)
                        .updateProp(new AnimatorHelper.PropHolder("scaleX", tv_bag_title.getScaleX(), 1.0F),
                                new AnimatorHelper.PropHolder("scaleY", tv_bag_title.getScaleY(), 1.0F));
                v_bag_indicator.setEnabled(false);
                switch (mTheme) {
                    case BLACK:
                        tv_bag_title.setTextColor(ContextCompat.getColor(mActivity, R.color.color_cdcdcd));
                        break;
                    case WHITE:
                        tv_bag_title.setTextColor(ContextCompat.getColor(mActivity, R.color.font_color3));
                        break;
                    default:
                        break;
                }
                flyco_tab_layout.enable(mViewPager.getCurrentItem());
                break;
            case Bag:
                // Opening the bag clears the new-gift flag so the dot disappears.
                ISp.BaseSp.getSp(KShareApplication.getInstance(), GiftSp.class).resetBagGiftNotify();
                refreshNotify();
                if (mGiftBagList.size() == 0) {
                    iv_bag_empty.setVisibility(View.VISIBLE);
                    bottomInfoView.setVisibility(View.INVISIBLE);
                } else {
                    iv_bag_empty.setVisibility(View.GONE);
                    bottomInfoView.setVisibility(View.VISIBLE);
                }
                mViewPager.setVisibility(View.VISIBLE);
                rl_bag.setVisibility(View.VISIBLE);
                AnimatorHelper.obtain(mViewPager, 150)
                        .updateProp(new AnimatorHelper.PropHolder("alpha", mViewPager.getAlpha(), 0.0F));
                AnimatorHelper.obtain(rl_bag, 150).setAnimatorListener(new AnimatorHelper.SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        mViewPager.setVisibility(View.INVISIBLE);
                        rl_bag.setVisibility(View.VISIBLE);
                    }
                }).updateProp(new AnimatorHelper.PropHolder("alpha", rl_bag.getAlpha(), 1.0F));
                AnimatorHelper.obtain(tv_bag_title, 300)
                        .updateProp(new AnimatorHelper.PropHolder("scaleX", tv_bag_title.getScaleX(), 1.25F),
                                new AnimatorHelper.PropHolder("scaleY", tv_bag_title.getScaleY(), 1.25F));
                tv_bag_title.setTextColor(ContextCompat.getColor(mActivity, R.color.colorGallavia9));
                v_bag_indicator.setEnabled(true);
                // The normal tab strip is disabled while the bag shows; the Normal branch
                // re-enables it at the current page.
                flyco_tab_layout.dissable();
                break;
            default:
                break;
        }
    }


	/**
	 * Returns the first gift flagged isSelect in the tab's list. A null or NULL tab, an empty list
	 * or no flagged gift gives null.
	 */
	private Gift findSelectGift(TabType tabType) {
		if (tabType == null) {
			return null;
		}
		Gift temp = null;
		List<Gift> wankGiftList = null;
		switch (tabType) {
		case Normal:
			wankGiftList = mGiftList;
			break;
		case Bag:
			wankGiftList = mGiftBagList;
			break;
		case NULL:
			break;
		}
		if (wankGiftList == null || wankGiftList.size() == 0) {
			return null;
		}
		for (Gift gift : wankGiftList) {
			if (gift != null && gift.isSelect) {
				temp = gift;
				break;
			}
		}
		return temp;
	}

	/**
	 * Hidden in the selection-only modes, and on the bag tab while the bag is empty. With no gift
	 * selected the bar shows without a gain label. For a gift with display_expr the secondary
	 * progress previews score plus send_score, for example (400 + 100) / 1000 gives 500000, but
	 * only once setLevelProgress has stored a UserLevel.
	 */
	private void updataExperience(List<Gift> bagList, Gift selectGift) {
		if(mFrom==FROM.BOX_SETTING||mFrom==FROM.WISH) {
			ll_experience.setVisibility(View.GONE);
			return;
		}
		if (currTabType == TabType.Bag) {
			if (bagList != null && bagList.size() != 0) {
				ll_experience.setVisibility(View.VISIBLE);
				tv_experience.setVisibility(View.INVISIBLE);
			} else {
				ll_experience.setVisibility(View.INVISIBLE);
				return;
			}
		}
		if (selectGift == null) {
			ll_experience.setVisibility(View.VISIBLE);
			tv_experience.setVisibility(View.INVISIBLE);
			return;
		}
		if (selectGift.isDisplayExpr()) {
			if (pb_experience.getTag() != null && pb_experience.getTag() instanceof UserLevel) {
				ll_experience.setVisibility(View.VISIBLE);
				UserLevel userLevel = (UserLevel) pb_experience.getTag();
				pb_experience.setSecondaryProgress(convertProgress(userLevel.next_level_score,
						userLevel.score + selectGift.send_score));
				tv_experience.setVisibility(View.VISIBLE);
				tv_experience.setText(String.format(mActivity.getString(R.string.gift_dialog_experience),
						selectGift.send_score));
			}
		} else {
			ll_experience.setVisibility(View.INVISIBLE);
			tv_experience.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Loads the list-level banner with Glide and makes a tap open its entry. Skipped in the
	 * selection-only modes and while a gift-specific banner is already visible.
	 */
	private void initAdBanner(GiftList giftList) {
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		if(mFrom==FROM.BOX_SETTING||mFrom==FROM.WISH) {
			return;
		}
		this.mAd = giftList.mAd;
		if (mAd == null) {
			return;
		}
		if (mADGift != null && iv_ad.getVisibility() == View.VISIBLE) {
			return;
		}
		GlideApp.with(getActivity())
				.load(mAd.image)
				.into(new SimpleTarget<Drawable>() {
					@Override
					public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
						if (getActivity() != null && !getActivity().isFinishing()) {
							iv_ad.setImageDrawable(resource);
							iv_ad.setVisibility(View.VISIBLE);
						}
					}
				});
		iv_ad.setOnClickListener(view -> {
            ChargeRecoder.from = ChargeRecoder.FROM.GIFT_DIALOG_BANNER;
            UIUtils.GuangChangItemEntry(getActivity(), mAd, true, false);
        });
	}

	/**
	 * A selected gift with its own ad wins and is remembered in mADGift. Otherwise the list ad is
	 * shown, and with neither the banner is hidden. A loaded image is applied only if the activity
	 * is still alive when loading ends.
	 */
	private void updateADBanner(Gift gift) {
		if(mFrom==FROM.BOX_SETTING||mFrom==FROM.WISH) {
			return;
		}
		if (gift == null || mAd == null) {
            iv_ad.setVisibility(View.GONE);
		}

		if (gift != null && gift.mAd != null) {
			this.mADGift = gift;

			GlideApp.with(getActivity())
					.load(mADGift.mAd.image)
					.into(new SimpleTarget<Drawable>() {
						@Override
						public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
							if (getActivity() != null && !getActivity().isFinishing()) {
								iv_ad.setImageDrawable(resource);
								iv_ad.setVisibility(View.VISIBLE);
							}
						}
					});
			iv_ad.setOnClickListener(view -> {
                    if (mADGift != null) {
                        UIUtils.GuangChangItemEntryReal(getActivity(), mADGift.mAd, true, false);
                    }
            });
		} else if (mAd != null) {

			this.mADGift = null;

			GlideApp.with(getActivity())
					.load(mAd.image)
					.into(new SimpleTarget<Drawable>() {
						@Override
						public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
							if (getActivity() != null && !getActivity().isFinishing()) {
								iv_ad.setImageDrawable(resource);
								iv_ad.setVisibility(View.VISIBLE);
							}
						}
					});
			iv_ad.setOnClickListener(view -> {
                ChargeRecoder.from = ChargeRecoder.FROM.GIFT_DIALOG_BANNER;
                UIUtils.GuangChangItemEntry(getActivity(), mAd, true, false);
            });
		}

	}

	/**
	 * Sets pos to −1 on every given gift, so updateGiftList and locate treat them as one extra
	 * tab. Before the pager exists the tab is parked in activeTabInfo; afterwards it is inserted
	 * as the first tab of the current adapter.
	 */
	public void addActiveTab(String name, List<Gift> gifts) {
		if (gifts == null || gifts.size() == 0) {
			return;
		}
		ULog.debugStack("SendGiftBottomDialog", "addActiveTab: " + name + " -> " + gifts.size());
		for (Gift gift : gifts) {
			gift.pos = -1;
		}
		if (mAdapter == null) {
			activeTabInfo = new TabGiftListInfo(-1, name);
			activeTabInfo.gifts = gifts;
			return;
		}
		mGiftList.addAll(gifts);
		List<TabGiftListInfo> tabGiftListInfos = mAdapter.getTabGiftListInfos();
		if (tabGiftListInfos == null) {
			tabGiftListInfos = new ArrayList<TabGiftListInfo>();
			mAdapter.setTabGiftListInfos(tabGiftListInfos);
		}
		TabGiftListInfo tabInfo = new TabGiftListInfo(-1, name);
		tabInfo.gifts = gifts;
		tabGiftListInfos.add(0, tabInfo);
		if (mViewPager.getAdapter() != null) {
			mViewPager.getAdapter().notifyDataSetChanged();
		}
		flyco_tab_layout.setTabWidth(tabGiftListInfos.size());
	}

	public FragmentActivity getActivity() {
		return mActivity;
	}

	/**
	 * Opens on initSendGiftId when set, which forces a reload. Otherwise opens on the last gift
	 * saved in GiftSp and reloads only on the first show.
	 */
	public void show() {
		GiftSp giftSp = ISp.BaseSp.getSp(mActivity, GiftSp.class);
		if (first)
		    mADGift=null;
		if (giftSp != null) {
			if (!TextUtils.isEmpty(initSendGiftId)) {
				show(initSendGiftId, true);
			} else {
				show(giftSp.getSelectGiftId(), first);
			}
		}
	}

	public void show(String selectGiftId) {
		show(selectGiftId, first);
	}

	/**
	 * Resets selections and shows the dialog. Then it either schedules initData or, when cached
	 * and not refreshing, just refreshes balances and relocates. In the default branch initData is
	 * raced between LooperUtils.delayRunWhenUiIdle and a 500 ms timer, and hasReuqestData lets
	 * only the first of the two run. ROOM and WISH wait a fixed 200 ms instead.
	 */
	public void show(String selectGiftId, boolean refresh) {
		ULog.debugStack("SendGiftBottomDialog");
		updateSenderContainer();
		sel_user_container.setVisibility(View.INVISIBLE);
		gift_layout.setVisibility(View.VISIBLE);
		if (acBottomDialog != null) {
			// The bag selection, including the saved bag gift id, is cleared on every show.
			resetBagSelectGift();
			resetNomalSelectGift(selectGiftId);
            acBottomDialog.show();
			refreshNotify();
		    refreshPage();
			getAppActions();
			if (refresh || !mUseCache) {
				switch (mFrom) {
				default:
					hasReuqestData = false;
					LooperUtils.delayRunWhenUiIdle(()->{
                            if (getActivity() != null && !getActivity().isFinishing() && !hasReuqestData) {
                                hasReuqestData = true;
                                initData(TabType.Normal, selectGiftId);
                                first = false;
                            }
                        });
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (getActivity() != null && !getActivity().isFinishing() && !hasReuqestData) {
								hasReuqestData = true;
								initData(TabType.Normal, selectGiftId);
								first = false;
							}
						}
					}, 500);
					break;
				case ROOM:
				case WISH:
					handler.postDelayed(() -> {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            initData(TabType.Normal, selectGiftId);
                            first = false;
                        }
                    }, 200);
					break;
				}
			} else {
				initBagAndLevelAndBlance();
				locate(TabType.Normal, selectGiftId);
			}
		}
	}

	/**
	 * Re-enables the send button, redraws the count for the tagged gift and re-runs switchTab on
	 * the bag. With caching off it installs an empty normal adapter so old gifts vanish until new
	 * data arrives. Any exception is swallowed.
	 */
	private void refreshPage() {
		try {
			if (mGiftSendBtn != null) {
				mGiftSendBtn.setEnabled(true);
				mGiftSendBtn.setSelected(true);
				Object tag = mGiftSendBtn.getTag();
				if (tag != null && tag instanceof Gift) {
					showGiftCountByState((Gift) tag);
				}
			}
			if (currTabType == TabType.Bag) {
				switchTab(currTabType);
			}
			if (!mUseCache) {
				mAdapter = new SendGiftTabAdapter(this, new ArrayList<TabGiftListInfo>(), TabType.Normal);
				mViewPager.setAdapter(mAdapter);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Flags only the matching gid as selected in the current normal list. An empty id changes
	 * nothing.
	 */
	private void resetNomalSelectGift(final String selectGiftId) {
		if (TextUtils.isEmpty(selectGiftId)) {
			return;
		}

		if (this.mGiftList != null && this.mGiftList.size() > 0) {
			for (int i = 0; mGiftList != null && i < mGiftList.size(); i++) {
				Gift gift = mGiftList.get(i);
				if (gift.gid.equals(selectGiftId)) {
					gift.isSelect = true;
					updataExperience(mGiftBagList, gift);
				} else {
				    gift.isSelect = false;
				}
			}
		}
	}

	/**
	 * Clears the saved bag gift id and every bag selection flag. The bag pager is not redrawn
	 * here.
	 */
	private void resetBagSelectGift() {
		ISp.BaseSp.getSp(mActivity, GiftSp.class).saveSelectBagGiftId("");
		if (this.mGiftBagList != null && this.mGiftBagList.size() > 0) {
			for (int i = 0; mGiftBagList != null && i < mGiftBagList.size(); i++) {
				Gift gift = mGiftBagList.get(i);
				gift.isSelect = false;
			}
		}
	}

	public Dialog getDialog() {
		return acBottomDialog;
	}

	/**
	 * Also stops the app action timer that getAppActions started.
	 */
	public void dismiss() {
		if (acBottomDialog != null) {
			acBottomDialog.dismiss();
		}
		if (appActionLogic != null) {
			appActionLogic.stopShowInnerADTimer();
		}
	}

	/**
	 * Lets other parts of the app close or reopen any registered instance. A show request is
	 * ignored while the dialog is already showing.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void OnSendGiftDialogEvent(SendGiftDialogEvent event) {
		if (event == null) {
			return;
		}
		if (event.isDismiss()) {
			SendGiftBottomDialog.this.dismiss();
		} else if (event.isShow() && !this.isShowing()) {
			SendGiftBottomDialog.this.show();
		}
	}

	/**
	 * Each event carries the hash of the dialog that opened the red bag window, so only that
	 * instance reappears.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onRedBagdiagDismiss(RedBagDialogDismissEvent event) {
		if (event.getGiftDialogHashCode() != hashCode()) {
			return;
		}
		if (acBottomDialog != null) {
			acBottomDialog.show();
		}
	}

	public void setTv_send_name(TextView tv_send_name) {
		this.tv_send_name = tv_send_name;
	}

	public RelativeLayout getPage() {
		return mPage;
	}

    /**
     * Shows the first item's title underlined through HTML. API 24 and above use the overload that
     * takes flags.
     */
    private void showAdNotice(GiftList giftList) {
        if (giftList == null) {
            return;
        }
        if (giftList.mGuangChang != null && giftList.mGuangChang.itemList.size() > 0) {
            mAdTextView.setVisibility(View.VISIBLE);
            String title = "<u>" + giftList.mGuangChang.itemList.get(0).title + "</u>";
            if (Build.VERSION.SDK_INT >= 24) {
                mAdTextView.setText(Html.fromHtml(title, 0));
            } else {
                mAdTextView.setText(Html.fromHtml(title));
            }
            mAdTextView.setOnClickListener(this);
            mAdTextView.setSelected(true);
        } else {
            mAdTextView.setVisibility(View.GONE);
        }
    }

	/**
	 * Loads actionGifticon, or the list's gifticon, into the host's gift button. Player activities
	 * skip it. In a live room the last fragment view found wins, and the full-show icon is not
	 * resized. Otherwise, on screens below density 3 the width shrinks by a third of the bitmap
	 * width per density unit short of 3: a 90 px bitmap at density 2 becomes 90 − 30 = 60 px.
	 */
	private void updateGiftIcon() {
		ULog.d("SendGiftBottomDialog", "actionGifticon="+actionGifticon+",giftIcon="+giftIcon+",getActivity="+getActivity());
		String url = !TextUtils.isEmpty(actionGifticon) ? actionGifticon : giftIcon;
		if (!TextUtils.isEmpty(url)) {
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			GlideApp.with(getActivity())
					.asBitmap()
					.load(url)
					.placeholder(R.drawable.gift_icon2)
					.error(R.drawable.gift_icon2)
					.into(new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
						@Override
						public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
							if (PlayerFragmentActivity.isPlayerActivity(getActivity()) ) {
                                return;
                            }
							// the icon is scaled down unless the full show room supplied the view
							boolean resizeIcon = true;
							if (getActivity() instanceof ILiveRoomActivity) {
								NormalLiveRoomFragment mLiveRoomFragment = ((ILiveRoomActivity) getActivity()).getSimpleLiveRoomFragment();
								if(mLiveRoomFragment != null && mLiveRoomFragment.getView() != null){
									iv_gift = ((ImageView) mLiveRoomFragment
											.getView().findViewById(R.id.room_gift_btn_image));
								}
								FullShowLiveRoomFragment mFullShowFragment = ((ILiveRoomActivity) getActivity()).getFullShowLiveRoomFragment();
								if (mFullShowFragment != null && mFullShowFragment.getView() != null) {
									resizeIcon = false;
									iv_gift = ((ImageView) mFullShowFragment
											.getView().findViewById(R.id.room_gift_btn_image));
								}
								LiveRoomAgoraFragment mAgoraFragment = ((ILiveRoomActivity) getActivity()).getLiveRoomAgoraFragment();
								if (mAgoraFragment != null && mAgoraFragment.getView() != null) {
									iv_gift = ((ImageView) mAgoraFragment
											.getView().findViewById(R.id.funcGift));
								}
							}
							if (null != iv_gift) {
								if (resizeIcon && dm.density < 3) {
									iv_gift.getLayoutParams().width = resource.getWidth()
											- (int) (resource.getWidth() / 3 * (3 - dm.density));
								}
								iv_gift.setImageBitmap(resource);
							}

						}
					});
		}
	}

	/**
	 * Default count stamped on a gift when it is clicked.
	 */
	public void setmSendGiftCount(int count) {
		this.mIntSendGiftCount = count;
	}

    @Override
    public void onClick(View v) {
        int      id = v.getId();

        switch (id) {
            case R.id.select_mode_ll:// 选择支付模式
                showPayModelPopu();
            break;
            // Only first-charge urls with the app's scheme are opened: the scheme is swapped for
            // http, the url is parsed into an entry, and the dialog then closes.
            case R.id.gift_charge:
                // 充值按钮
                if (Session.getCurrentAccount() != null
                        && !TextUtils.isEmpty(this.first_recharge_url)
                        && this.first_recharge_url.indexOf("gallavia://") == 0) {

                    {
                        String url = this.first_recharge_url.replaceFirst("gallavia://",
                                "http://");
                        GuangChang.Item i = URLUtils.parseUrlToItem(url);
                        UIUtils.GuangChangItemEntryReal(getActivity(), i,
                                true,false);
                        dismiss();// 关闭对话框
                    }
                }
                break;
            case R.id.gift_send_btn:
                // 点击送出礼物按钮
                if (giftCountPopup != null && giftCountPopup.isShowing()) {
                    giftCountPopup.dismiss();
                }
                if(Session.getCurrentAccount().isAnonymous()){
                    KShareUtil.tipLoginDialog(getActivity());
                    return;
                }
                if (v.getTag() == null) {
                    return;
                }
                if (mFrom == FROM.BOX_SETTING || mFrom == FROM.WISH) {
                    Gift tagGift = (Gift) v.getTag();
                    if (tagGift != null && giftSelectListener != null) {
                        giftSelectListener.onSelect(tagGift);
                    }
                    dismiss();
                    return;
                }
                // If the selected gift is not on the visible page, the first tap only scrolls to
                // it, so a second tap is needed to send.
                if(!needScrollToCurr()) {
                    if(!peerageCheck((Activity)getActivity(),(Gift)v.getTag())){
                        break;
                    }
                    if(!vipCheck((Activity)getActivity(),(Gift)v.getTag())){
                        break;
                    }

                    prepareSendGift((Gift) v.getTag());
                }
                break;
            case R.id.gift_ad_notice:
                // 点击礼物下方广告
                if (mGifts.mGuangChang != null
                        && mGifts.mGuangChang.itemList.size() > 0) {
                    GuangChang.Item item = mGifts.mGuangChang.itemList.get(0);
                    UIUtils.GuangChangItemEntry(getActivity(), item, true);
                }
                break;
            // The count list comes from giftcount_conf. On the bag tab an extra first option with
            // count −1 means all of them and resolves to item_count when picked.
            case R.id.gift_count_layout:
                if (mGifts == null || mGifts.giftcount_conf == null) {
                    return;
                }
                boolean supportAllSendOut = currTabType == TabType.Bag;
                List<GiftCountConf.CountDesc> countDescs = new LinkedList<GiftCountConf.CountDesc>();
                countDescs.addAll(mGifts.giftcount_conf.giftcount_text_list);
                if(supportAllSendOut) {
                    GiftCountConf.CountDesc desc = new GiftCountConf.CountDesc();
                    desc.setCount(-1);
                    desc.setCount_text("全部送出");
                    countDescs.add(0, desc);
                }
                giftCountPopup = new GiftCountPopup(getActivity(), this.giftView,
                        countDescs)
                        .setOnItemClickListener(new GiftCountRecommedAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(GiftCountConf.CountDesc desc) {
                                // 在数量的recycle中选择数量之后
                                Gift currentGift = getCurrentSelectGift();
                                if (currentGift != null) {

                                    currentGift.count = desc.getCount();
                                    if(currentGift.count == -1) {
                                        currentGift.count = currentGift.item_count;
                                    }
                                }
                                showGiftCountByState(currentGift);

                            }

                            // Custom counts are limited to max_count through the input dialog.
                            @Override
                            public void onOtherNumClick() {
                                // 其它数量
                                new GiftCountInputDialog(getActivity(),
                                        mGifts.giftcount_conf.max_count)
                                        .setCallBack(new GiftCountInputDialog.CallBack() {

                                            @Override
                                            public void onSend(int count) {
                                                Gift currentGift = getCurrentSelectGift();
                                                // 礼物model
                                                if (currentGift != null) {
                                                    currentGift.count = count;
                                                }
                                                showGiftCountByState(currentGift);
                                            }

                                        }).show();

                            }
                        });
                giftCountPopup.show();
                break;
            default:
                break;
        }
    }

    /**
     * Locates the selected gift and returns true when the visible grid page had no selected gift.
     * With no selection at all it returns false without scrolling.
     */
    private boolean needScrollToCurr() {

        boolean isCurrTab = hasSelect(currTabType);
        Gift selectGift = findSelectGift(currTabType);
        ULog.d("SendGiftBottomDialog","needScrollToCurr.selectGift=" + selectGift);
        if(selectGift == null) {
            return false;
        }
        locate(currTabType, selectGift.gid);
        return !isCurrTab;

    }
    /**
     * Gifts with peerage above zero need a peerage on the account. Without one, a prompt offers
     * the peerage page (button id 102) and the send is refused. With one, a fortune_level below
     * the gift's fortunelevel refuses with a toast.
     */
    public boolean  peerageCheck(final Activity context, Gift gift){
        if(gift!=null&&gift.peerage>0){


            if(Session.getCurrentAccount().getExtension().peerage==0){
                MMAlert.showMyAlertDialog(context, "提示",
                        getActivity().getString(R.string.buyguizu_text), R.string.buyguizu,
                        R.string.nothink, new MMAlert.OnAlertSelectId() {

                            @Override
                            public void onClick(int whichId) {
                                if (whichId == 102) {
                                    String url = UrlConfig.urlForApiKey(APIKey.APIKey_Peerage_Detail);
                                    url = UIUtils.addSigToUrl(url);
                                    SimpleWebView.launch(context, new SimpleWebView.SimpleWebViewParams().title("贵族等级").url(url + "&uid=" +
                                            Session.getCurrentAccount().uid));
                                }
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                });
                return false;
            }
            if(Session.getCurrentAccount().getExtension().fortune_level<gift.fortunelevel){
                ToastUtil.showLong("当前不符该身份");
                return false;
            }

        }
        return true;
    }
    /**
     * VVVIP gifts need a vip value other than 0. Otherwise the VIP purchase page opens and the
     * send is refused.
     */
    public boolean vipCheck(Activity context, Gift mGift) {
        if (mGift.mPrivilegeType == Gift.GiftPrivilegeType.VVVIP && Session.getCurrentAccount().getExtension().vip == 0){
            ChargeVipActivity.launch(context);
            return false;
        }
        return true;
    }

    /**
     * Copies the template mGift and overlays the picked gift's fields, takes the first bag item
     * for bag gifts, then runs the per-source checks. PLAYER refuses a repeated free gift. ROOM
     * requires a recipient for most types, sends vehicles to a purchase dialog, limits send
     * frequency and may ask before sending to someone off the mic. The recipient and rate-limit
     * refusals put a taken bag item back at the front.
     */
    public void prepareSendGift(Gift gift) {
        // Nothing is sent without a template; Builder.build always sets one.
        if(mGift == null || gift == null) {
            return;
        }
        ULog.d("SendGiftBottomDialog", "isvotegift:" + gift.isVote);
        final Gift mGift = this.mGift.cope();
        mGift.gid = gift.gid;
        mGift.price = gift.price;
        mGift.name = gift.name;
        mGift.count = gift.count;
        mGift.animation = gift.animation;
        mGift.animationbpath = gift.animationbpath;
        mGift.animationspath = gift.animationspath;
        mGift.animationbmd5 = gift.animationbmd5;
        mGift.animationsmd5 = gift.animationsmd5;
        mGift.icon_s = gift.icon_s;
        mGift.icon = gift.icon;
        mGift.location = gift.location;
        mGift.isVote = gift.isVote;
        mGift.isSendBoxGift = !TextUtils.isEmpty(boxGameId);
        mGift.ifprecious = gift.ifprecious;
        mGift.videoanimation = gift.videoanimation;
        mGift.animationvideopath = gift.animationvideopath;
        mGift.videosound = gift.videosound;
        mGift.animationVideoMd5 = gift.animationVideoMd5;
        mGift.display_expr = gift.display_expr;
        mGift.dismiss_dialog = gift.dismiss_dialog;
        mGift.gifttype = gift.gifttype;
        mGift.alpha_pos = gift.alpha_pos;
        mGift.alphaInfo = gift.getAlphaInfo();
        mGift.mType = gift.mType;

        mGift.star_price = gift.star_price;
        mGift.star_abbr = gift.star_abbr;
        if(gift.mType == Gift.GiftType.RedBag && gift.redBagItems != null && gift.redBagItems.size() > 0) {
            mGift.redBagItems = new ArrayList<>();
            mGift.redBagItems.addAll(gift.redBagItems);
        }
        Gift.BagItem bagItem = null;
        // An empty bagItems list aborts. A null list still sends, without a bag item but with
        // bpgid set.
        if(gift.tabType == TabType.Bag) {
            if(gift.bagItems != null) {
                if(gift.bagItems.size() <= 0) {
                    return;
                }
                ArrayList<Gift.BagItem> bagItems = gift.bagItems;
                bagItem = bagItems.get(0);
                ULog.d("SendGiftBottomDialog","prepareSendGift.bagItem=" + bagItem);
                // The item is removed from the shared list right away, so the shown count drops at
                // once.
                bagItems.remove(bagItem);
                ULog.d("SendGiftBottomDialog","prepareSendGift.bagItems size=" + bagItems.size());
            }


            mGift.bpgid = gift.gid;

        }

        sFcIds = getLocalLikeId(getActivity());
        sFcIdList = getFcId(sFcIds);

        switch (mFrom) {
            case WISH:
                break;
            case BOX_SETTING:
                break;
            case PLAYER:
                if (gift.touser != null) {
                    mGift.nickname = gift.touser.nickname;
                }
                // From the player page, a non-vote free gift is refused when the template's fcid
                // appears in the stored id list.
                if (!mGift.isVote && "0".equalsIgnoreCase(gift.price)) {
                    if (sFcIdList.contains(this.mGift.fcid)) {
                        Toaster.showLong(getActivity(), "免费礼物只能送一次哦");
                        return;
                    }
                }
                break;
            case ROOM:
                // Red bag gifts skip the recipient and rate checks.
                if(gift.mType == Gift.GiftType.RedBag) {
                    break;
                }
                // SaQian and FamilySaQian gifts may be sent without a recipient; all other types
                // get a toast that depends on whether anyone is on the mic.
                if( toUser == null &&
                        ((gift.mType != Gift.GiftType.SaQian && gift.mType != Gift.GiftType.FamilySaQian)) ) {
                    if (mRoomUpMicUserAdapter.getDataList().size() == 0) {
                        //当麦上没人时，不能发送
                        ToastUtils.show(getActivity(), getActivity().getResources().getString(R.string.no_up_mic_user_no_send_gift));
                    } else if(mRoomUpMicUserAdapter.getDataList().size() > 0) {
                        //麦上有人时，提示选择麦上人员
                        ToastUtils.show(getActivity(), getActivity().getResources().getString(R.string.select_to_user));
                    }
                    if(bagItem != null) {
                        gift.bagItems.add(0,bagItem);
                    }
                    return;
                }
                // Vehicles do not go through buyGift. DialogCarBuy takes the copy with its
                // recipient set, and onCarBuySuccessListener refreshes the dialog afterwards.
                if(gift.mType == Gift.GiftType.Vehicle_A || gift.mType == Gift.GiftType.Vehicle_B
                 || gift.mType == Gift.GiftType.Vehicle_C || gift.mType == Gift.GiftType.Vehicle_D
                 || gift.mType == Gift.GiftType.Vehicle_E
                        ) {
                    mGift.touser = new Gift.SimpleUser();
                    if (toUser != null) {
                        mGift.touser.uid = toUser.mUid;
                        mGift.touser.nickname = toUser.mNickname;
                        if(toUser.mBanzou != null) {
                            mGift.mBzid = toUser.mBanzou.bzid;
                        }
                        mGift.mMicId = toUser.mMicId;
                    } else {
                        mGift.touser.uid = "0";
                    }

                    if(!TextUtils.isEmpty(mRoomId)) {
                        mGift.touser.room = mRoomId;
                    }
                    mGift.icon = gift.icon;
                    DialogCarBuy dialogCarBuy = new DialogCarBuy(getActivity(),
                            mGift);
                    dialogCarBuy.setOnCarBuySuccessListener(onCarBuySuccessListener);
                    dialogCarBuy.showDialog();
                    return;
                }

                Room currentRoom = LiveRoomShareObject.getInstance().getRoom();
                ULog.d("SnsService", "talk_fre_time =" + currentRoom.talk_fre_time+";talk_level="+currentRoom.talk_level+""
                        + ";send_flower_fre_time =" + currentRoom.send_flower_fre_time);

                LiveConfig liveConfig = LiveRoomShareObject.getInstance().getLiveConfig();
                // Only gifts priced at or below gift_value_limit are rate-limited. Free gifts use
                // the room's send_flower_fre_time in seconds when it is positive, otherwise the
                // config's send_gift_freq; paid gifts always use send_gift_freq. With a frequency
                // of 3 s, a send 2000 ms after the last one is refused. The last send time is
                // updated only when a send passes.
                if (Float.parseFloat(gift.price) <= liveConfig.gift_value_limit) {
                    if ("0".equalsIgnoreCase(gift.price)) {
                        if (currentRoom.send_flower_fre_time > 0) {
                            if (System.currentTimeMillis() - currentRoom.send_flower_last_time < (currentRoom.send_flower_fre_time * 1000)) {
                                Toaster.showLong(getActivity(),
                                        "管理员限制了刷免费礼物的频率，手慢一点哦");
                                if(bagItem!=null){
                                    gift.bagItems.add(0,bagItem);
                                }
                                return;
                            } else {
                                currentRoom.send_flower_last_time = System
                                        .currentTimeMillis();
                            }
                        } else {
                            if (!(System.currentTimeMillis()
                                    - currentRoom.send_flower_last_time >= liveConfig.send_gift_freq * 1000.0)) {
                                Toaster.showLong(getActivity(),
                                        "您的速度太快了，请慢一点儿");
                                if(bagItem!=null){
                                    gift.bagItems.add(0,bagItem);
                                }
                                return;
                            } else {
                                currentRoom.send_flower_last_time = System
                                        .currentTimeMillis();
                            }
                        }
                    } else {
                        if (!(System.currentTimeMillis()
                                - currentRoom.send_flower_last_time >= liveConfig.send_gift_freq * 1000.0)) {
                            Toaster.showLong(getActivity(),
                                    "您的速度太快了，请慢一点儿");
                            if(bagItem!=null){
                                gift.bagItems.add(0,bagItem);
                            }
                            return;
                        } else {
                            currentRoom.send_flower_last_time = System
                                    .currentTimeMillis();
                        }
                    }
                }

                // The confirmation is skipped when the room owner is on the mic or the gift is the
                // box game gift. Otherwise, if the recipient is on no mic, host mic or second mic,
                // the user must confirm, and the flag set here makes the next count refresh do
                // nothing.
                if (toUser != null && check_off_mic) {
                    ILiveRoomActivity room = LiveRoomShareObject
                            .getRoomRef();
                    boolean owerinmic = RoomUtils.isOnwerMic(LiveRoomShareObject.getInstance().getRoom(), Session
                            .getCurrentAccount().uid);
                    boolean inBoxGame = gift.gid
                            .equalsIgnoreCase(boxGameGiftId);
                    if (!owerinmic && !inBoxGame) {
                        boolean inmic2 = LiveRoomShareObject.getInstance().isMicOr2Mic(toUser.mUid);
                        boolean isHostMic = RoomUtils.isHostMic(LiveRoomShareObject.getInstance().getRoom(), toUser.mUid);
                        if (room != null && !room.isInMic(toUser.mUid) && !isHostMic && !inmic2) {
                            MyDialogFragment dialog = (MyDialogFragment) MyDialogFragment.createBuilder(getActivity(), getActivity().getSupportFragmentManager())
                                    .setTitle(R.string.room_send_gift)
                                    .setMessage(R.string.tip_gift_nomic)
                                    .setNegativeButtonText(R.string.no)
                                    .setPositiveButtonText(R.string.yes).show();
                            dialog.setISimpleDialogListener(new ISimpleDialogListener() {
                                @Override
                                public void onPositiveButtonClicked(int requestCode) {
                                    sendGift(mGift);
                                }

                                @Override
                                public void onNegativeButtonClicked(int requestCode) {
                                }

                            });
                            contextStatus.Tag_Send_Gift_Abnormal_User_MicDown = true;
                            return;
                        }
                    }
                }
                break;
            default:
                break;
        }
        sendGift(mGift);
    }

    /**
     * Comma-separated fcids of free gifts already sent, or "" when none have been stored.
     */
    public String getLocalLikeId(Context context) {
        return PreferencesUtils.loadPrefString(context, "free_gift", "");
    }

    /**
     * Splits on commas: "a,b" gives [a, b], and an empty or null string gives an empty list.
     */
    private List<String> getFcId(String fcIds) {
        List<String> ids = new ArrayList<String>();
        if (!TextUtils.isEmpty(fcIds)) {
            ids.addAll(Arrays.asList(fcIds.split(",")));
        }
        return ids;
    }

    /**
     * Fills money_type, locks the send button, attaches the result listener, sets ROOM routing and
     * game fields, then calls buyGift. Errno −1000 counts as success in both callbacks.
     */
    private void sendGift(Gift gift) {
        // For a coin gift with a star price the chosen model's key ("0" or "2") is sent; otherwise
        // gifttype itself is sent.
        if ("0".equals(gift.gifttype) && !TextUtils.isEmpty(gift.star_price)) { // 表示爱币礼物
            gift.money_type = aiBiGiftPayModel.key;
        } else {
            gift.money_type = gift.gifttype;
        }

        if (gift == null || mActivity == null) {
            return;
        }

        if (mGiftSendBtn != null) {
            mGiftSendBtn.setClickable(false);
        }

        progressRunnable = new Runnable() {
            @Override
            public void run() {
                closeProgress();
                mProgress = BaseHelper.showProgress(getActivity(), "", "\u6b63\u5728\u8d60\u9001", false, true);
            }
        };
        gift.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestStarted(RequestObj req) {
                super.onRequestStarted(req);
                if(handler != null) {
                    handler.postDelayed(progressRunnable, 500);
                }
            }

            @Override
            public void onRequestFinished(RequestObj req) {
                if (mActivity == null || mActivity.isFinishing()) return;

                if (LiveRoomShareObject.isRoomActivity(mActivity)) {
                    LiveRoomShareObject.getInstance().removeSendGiftTipMsg(mActivity);
                }
                if (handler != null) {
                    handler.removeCallbacks(progressRunnable);
                }

                closeProgress();
                if (mGiftSendBtn != null) {
                    mGiftSendBtn.setClickable(true);
                }
                // Any other errno in a finished request is a failure and is shown as a toast.
                if (req.getErrno() != -1000) {
                    ToastUtils.show(mActivity, ContextError.getErrorString(req.getErrno(), req.getErrObj()));
                    if (onGiftSendSuccessListener != null) {
                        onGiftSendSuccessListener.sendGiftSuccess(false);
                    }

                }else{
                    // Reads the button tag, which still holds the gift the user picked. After a
                    // bag send the bag is reloaded so the reduced count shows.
                    Gift fromGift = getCurrentSelectGift();
                    if (fromGift != null && fromGift.tabType == TabType.Bag){
                        initBagGift();
                    }

                    initDataLevelAndBalance();

                    // A free send appends the template's fcid to the stored list, which the PLAYER
                    // check reads on the next send.
                    if ("0".equalsIgnoreCase(gift.price)) {
                        saveFcId();
                    }
                    if (getActivity() != null) {

                        if (LiveRoomShareObject.isRoomActivity(getActivity())) {
                            MobclickAgent.onEvent(getActivity(), "GiveGiftSuccessedInLiveRoom");
                        }
                        else {
                            MobclickAgent.onEvent(getActivity(), "GiveGiftSuccessedInPlayer");
                        }

                    }

                    if (onGiftSendSuccessListener != null) {
                        onGiftSendSuccessListener.sendGiftSuccess(true);
                    }

                    if (mCurGiftClick != null) {
                        GiftUtils.sendSuccessAnim(mActivity, getPage(), mCurGiftClick.location, gift, false);
                        mCurGiftClick = null;
                    }

                    // 刷新用户面板和礼物面板
                    if (PlayerFragmentActivity.isPlayerActivity(getActivity()) && mFrom == FROM.PLAYER) {
                        // 通知刷新
                        EventBus.getDefault().post("refresh_gift");
                        PlayerFragmentActivity.isNeedRefeshSuperFans = true;
                    } else {
                        try {
                            MainHostActivity mainHostActivity = MainHostActivity.get();
                            if (mainHostActivity.getPlayerFragment() != null && mainHostActivity.isJX2()) {
                                EventBus.getDefault().post("refresh_gift");
                                PlayerFragmentActivity.isNeedRefeshSuperFans = true;
                            }
                        } catch (Exception ignore) {
                        }

                    }
                    // 发送礼物动画
                    if (PlayerFragmentActivity.isPlayerActivity(getActivity())) {
                        EventBus.getDefault().post(new AnimateGiftEvent(gift));
                    } else {
                        try {
                            MainHostActivity mainHostActivity = MainHostActivity.get();
                            JX2PlayerFragment fragment = mainHostActivity.getPlayerFragment();
                            if (fragment != null && mainHostActivity.isJX2()) {
                                fragment.onAnimateGiftEvent(gift);
                            }
                        } catch (Exception ignore) {
                        }

                    }

                    // 自动dismiss状态
                    boolean isMultiRoom = false;
                    if (getActivity() != null && getActivity() instanceof ILiveRoomActivity) {
                        Room localRoom = ((ILiveRoomActivity) getActivity()).getRoom();
                        isMultiRoom = localRoom != null && localRoom.isMultiRoom();
                    }

                    // After a success, closes the dialog for animation gifts, for precious gifts
                    // in a multi room, for dismiss-flagged gifts and for counts above 1, but only
                    // while mLocalNeedDismiss is true.
                    if ((gift.isAnimationGift() || (isMultiRoom && gift.ifprecious == 1)) && mLocalNeedDismiss) {
                        dismiss();
                    }

                    if (gift.isDismissDialog() && mLocalNeedDismiss) {
                        dismiss();
                    }

                    if (gift.count > 1 && mLocalNeedDismiss) {
                        dismiss();
                    }

                    // In a live room, counts the send toward the box game rate when the recipient
                    // is the mic user of a full anchor room, the room owner or any listed mic
                    // user, then broadcasts BROADCAST_BOX_GAME_RATE_UPDATE.
                    if (LiveRoomShareObject.isRoomActivity(mActivity)) {
                        boolean isSendToMic = false;
                        if (LiveRoomShareObject.getInstance().isFullRoom() && LiveRoomShareObject.getInstance().isZhuBoFullLiveRoom()) {
                            User micUser = LiveRoomShareObject.getInstance().getMicUser();
                            if (micUser != null && TextUtils.equals(micUser.mUid, gift.touser.uid)) {
                                isSendToMic = true;
                            }
                        } else {
                            if (!LiveRoomShareObject.getInstance().isRoomOwn(gift.touser.uid)) {
                                List<RoomUserStatus> list = mRoomUpMicUserAdapter.getDataList();
                                if (list != null && list.size() > 0) {
                                    for (RoomUserStatus status : list) {
                                        if (TextUtils.equals(status.getUser().mUid, gift.touser.uid)) {
                                            isSendToMic = true;
                                            break;
                                        }
                                    }
                                }
                            } else {
                                isSendToMic = true;
                            }
                        }
                        if (isSendToMic) {
                            ISp.BaseSp.getSp(KShareApplication.getInstance(), GiftSp.class)
                                    .addBoxRate(boxGameId, gift.gid, gift.touser.uid, gift.count, isSendToMic);
                            mActivity.sendBroadcast(new Intent("BROADCAST_BOX_GAME_RATE_UPDATE"));
                        }
                    }
                }
            }

            @Override
            public void onRequestFailed(RequestObj req) {
                // Always refreshes bag, level and balance. In a live room errno 623 and 628 offer
                // purchase dialogs (the VIP buy page, or the fans dialog through EventBus), 621
                // handles low funds, and other codes show a toast.
                if (mActivity == null || mActivity.isFinishing()) return;
                if (handler != null) {
                    handler.removeCallbacks(progressRunnable);
                }

                closeProgress();
                initBagAndLevelAndBlance();
                if (mGiftSendBtn != null) {
                    mGiftSendBtn.setClickable(true);
                }
                if (req.getErrno() != -1000) {
                    if (623 == req.getErrno()) {
                        // VIP FANS
                        if(getActivity() != null && LiveRoomShareObject.isRoomActivity(mActivity)) {
                            MyDialogFragment dlg = (MyDialogFragment) MyDialogFragment.createBuilder(getActivity(), getActivity().getSupportFragmentManager())
                                    .setTitle(R.string.room_send_gift)
                                    .setMessage(R.string.buyguibin_text)
                                    .setNegativeButtonText(R.string.nothink)
                                    .setPositiveButtonText(R.string.buyguibin).show();
                            dlg.setISimpleDialogListener(new ISimpleDialogListener() {

                                @Override
                                public void onPositiveButtonClicked(int requestCode) {
                                    if (LiveRoomShareObject.getInstance().mRoom != null && getActivity() != null) {
                                        VipBuyActivity.launch(getActivity(), LiveRoomShareObject.getInstance().mRoom);
                                    }
                                }

                                @Override
                                public void onNegativeButtonClicked(int requestCode) {
                                }

                            });
                        } else {
                            if (getActivity() != null) {
                                ToastUtils.show(getActivity(), ContextError.getErrorString(req.getErrno(), req.getErrObj()));
                            }
                        }
                    } else if (gift != null && req.getErrno() == 621) { // 621：钱不够

                        // 爱币支付
                        if("0".equals(gift.gifttype)) {
                            // Errno 621 means insufficient funds. For coin-type gifts it offers to
                            // switch currency when the other balance covers price times count;
                            // otherwise it opens the charge page on the tab for the currency tried
                            // (0 for coins, 2 for stars).
                            String alertMsg = mActivity.getString(R.string.is_go_charge) ;

                            String textStarTip = mActivity.getString(R.string.star_enough_tip);
                            String textAibiTip = mActivity.getString(R.string.aibi_enough_tip);
                            // The comparison is strict: star price 10 with count 3 needs more than
                            // 30 stars, so a balance of exactly 30 counts as not enough.
                            boolean isStarEnough = !TextUtils.isEmpty(gift.star_price) && starBalance > Long.valueOf(gift.star_price) * gift.count;
                            boolean isAibiEnough = !TextUtils.isEmpty(gift.price) && mBalance > Long.valueOf(gift.price) * gift.count;

                            String title = null;
                            int page = 0;
                            int okString = R.string.go_pay;
                            if("0".equals(gift.money_type)){
                                title = mActivity.getString(R.string.no_enough_coin_title);
                                okString = R.string.change_to_pay;
                                if(isStarEnough){
                                    alertMsg = textStarTip;
                                }else{
                                    okString = R.string.go_pay;
                                }
                                page = 0;
                            } else if("2".equals(gift.money_type)){
                                okString = R.string.change_to_pay;
                                title = mActivity.getString(R.string.no_enough_star_title);
                                if(isAibiEnough){
                                    alertMsg = textAibiTip;
                                }else{
                                    okString = R.string.go_pay;
                                }
                                page = 2;
                            }
                            final boolean starEnough = isStarEnough;
                            final boolean aibiEnough = isAibiEnough;
                            final int finalPage = page;
                            MMAlert.showMyAlertDialog(getActivity(),
                                    title,
                                    alertMsg,
                                    okString,
                                    R.string.cancel, new MMAlert.OnAlertSelectId() {
                                        @Override
                                        public void onClick(int whichButton) {
                                            if (whichButton == 102) {
                                                if(starEnough || aibiEnough){
                                                    // Flips the model and resends through performClick,
                                                    // which runs every check again.
                                                    AiBiGiftPayModel paySelectModel = aiBiGiftPayModel == AiBiGiftPayModel.Aibi ? AiBiGiftPayModel.Star : AiBiGiftPayModel.Aibi;
                                                    aiBiGiftChangePay(paySelectModel, true);
                                                } else {
                                                    ChargeCashActivity.launch(getActivity(), finalPage);
                                                }
                                            }
                                        }
                                    });
                        } else if("1".equals(gift.gifttype)){
                            // Diamond gifts open the charge page on tab 1, star gifts on tab 2.
                            MMAlert.showMyAlertDialog(getActivity(),
                                    getActivity().getString(R.string.no_diamond_title),
                                    getActivity().getString(R.string.no_enough_diamond),
                                    R.string.go_exchange,
                                    R.string.cancel, new MMAlert.OnAlertSelectId() {
                                        @Override
                                        public void onClick(int whichButton) {
                                            if (whichButton == 102) {
                                                ChargeCashActivity.launch(getActivity(), 1);
                                            }
                                        }
                                    });
                        } else if("2".equals(gift.gifttype)) {
                            MMAlert.showMyAlertDialog(getActivity(),
                                    mActivity.getString(R.string.no_enough_star_title),
                                    getActivity().getString(R.string.no_enough_star),
                                    R.string.go_exchange,
                                    R.string.cancel, new MMAlert.OnAlertSelectId() {
                                        @Override
                                        public void onClick(int whichButton) {
                                            if (whichButton == 102) {
                                                // 星光支付
                                                ChargeCashActivity.launch(getActivity(), 2);
                                            }
                                        }
                                    });
                        }
                    }  else if (628 == req.getErrno()) {
                        // VIP FANS
                        if(getActivity() != null && LiveRoomShareObject.isRoomActivity(mActivity)) {
                            MyDialogFragment dlg = (MyDialogFragment) MyDialogFragment.createBuilder(getActivity(), getActivity().getSupportFragmentManager())
                                    .setTitle(R.string.room_send_gift)
                                    .setMessage(R.string.buyfans_text)
                                    .setNegativeButtonText(R.string.nothink)
                                    .setPositiveButtonText(R.string.buyfans).show();
                            dlg.setISimpleDialogListener(new ISimpleDialogListener() {

                                @Override
                                public void onPositiveButtonClicked(int requestCode) {
                                    if (LiveRoomShareObject.getInstance().mRoom != null && getActivity() != null) {
                                        EventBus.getDefault().post(FansEvent.OPEN_FANS_DIALOG);
                                    }
                                }

                                @Override
                                public void onNegativeButtonClicked(int requestCode) {
                                }

                            });
                        } else {
                            if (getActivity() != null) {
                                ToastUtils.show(getActivity(), ContextError.getErrorString(req.getErrno(), req.getErrObj()));
                            }
                        }
                    }else {
                        if (getActivity() != null) {
                            ToastUtils.show(getActivity(), ContextError.getErrorString(req.getErrno(), req.getErrObj()));
                        }
                    }
                } else {
                    // Errno −1000 in the failure callback is still recorded as a successful send.
                    if (getActivity() != null) {
                        if (LiveRoomShareObject.isRoomActivity(mActivity)) {
                            MobclickAgent.onEvent(getActivity(), "GiveGiftSuccessedInLiveRoom");
                        }
                        else {
                            MobclickAgent.onEvent(getActivity(), "GiveGiftSuccessedInPlayer");
                        }
                    }
                    if (gift.isAnimationGift()) {
                        dismiss();
                    }
                }
            }
        });

        // ROOM sends carry the recipient's uid, nickname, accompaniment id and mic id, or uid "0"
        // when no recipient is set, plus the room id when known.
        if (mFrom == FROM.ROOM) {
            gift.touser = new Gift.SimpleUser();

            if (toUser != null) {
                gift.touser.uid = toUser.mUid;
                gift.touser.nickname = toUser.mNickname;
                if (toUser.mBanzou != null) {
                    gift.mBzid = toUser.mBanzou.bzid;
                }
                gift.mMicId = toUser.mMicId;
            } else {
                gift.touser.uid = "0";
            }

            if (!TextUtils.isEmpty(mRoomId)) {
                gift.touser.room = mRoomId;
            }

            // TIBAO_TI sends ti and TIBAO_BAO sends bao. The live room host can veto either one,
            // and the button is then re-enabled because no request went out.
            if (isTibaoGame()) {
                gift.livegame = "tibao";
                gift.faction = (mSendGiftType == SendGiftType.TIBAO_TI) ? "ti" : "bao";

                if (getActivity() != null && LiveRoomShareObject.isRoomActivity(mActivity)) {
                    switch (mSendGiftType) {
                        case TIBAO_TI:
                            if (!((ILiveRoomActivity) getActivity()).canSendTiGift()) {
                                if (mGiftSendBtn != null) {
                                    mGiftSendBtn.setClickable(true);
                                    mGiftSendBtn.setEnabled(true);
                                }
                                return;
                            }
                            break;
                        case TIBAO_BAO:
                            if (!((ILiveRoomActivity) getActivity()).canSendBaoGift()) {
                                if (mGiftSendBtn != null) {
                                    mGiftSendBtn.setClickable(true);
                                    mGiftSendBtn.setEnabled(true);
                                }
                                return;
                            }
                            break;
                    }
                }
            }

            // SAVEMIC_KILL maps to ti and SAVEMIC_SAVE to bao.
            if(isSaveMicGame()){
                gift.livegame = "baomai";
                gift.faction = mSendGiftType == SendGiftType.SAVEMIC_KILL ? "ti" : "bao";
            }

            if(isGiftChallengeGame()){
                gift.livegame = "gift_challenge";
            }
        }

        gift.param_isJx = isJx;


        gift.buyGift();
    }


    public boolean isTibaoGame() {
        return mSendGiftType == SendGiftType.TIBAO_TI || mSendGiftType == SendGiftType.TIBAO_BAO;
    }

    public boolean isSaveMicGame() {
        return mSendGiftType == SendGiftType.SAVEMIC_SAVE || mSendGiftType == SendGiftType.SAVEMIC_KILL;
    }

    public boolean isGiftChallengeGame() {
        return mSendGiftType == SendGiftType.GIFT_CHALLENGE;
    }

    private void closeProgress() {
        // Exceptions from dismissing are caught and printed, so a window that is already gone does
        // not break the send flow.
        try {
            if (mProgress != null) {
                mProgress.dismiss();
                mProgress = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 保存免费礼物的fcid
    private void saveFcId() {
        // Appends the template's fcid to the free_gift preference: an empty list writes just the
        // id, otherwise "old,new". It relies on sFcIds and sFcIdList from the latest
        // prepareSendGift.
        if (sFcIdList == null) {
            return;
        }
        if (sFcIdList.size() == 0) {
            PreferencesUtils.savePrefString(getActivity(), "free_gift", mGift.fcid);
        } else {
            PreferencesUtils.savePrefString(getActivity(), "free_gift", sFcIds + "," + mGift.fcid);
        }
        sFcIdList.add(mGift.fcid);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGiftClick(GiftClick obj) {
        if (obj.dialogHash != hashCode())
            return;
        mCurGiftClick = obj;

        if (KShareUtil.processAnonymous(getActivity())) {
            dismiss();
            // 游客登录事件统计
            LoginRecoder.on_send_gift(getActivity(), false);
            return;
        }
        ULog.d("SendGiftBottomDialog", "Giftlocate.onGiftClick=" + obj.gift);
        // 非游客登录事件统计
        LoginRecoder.on_send_gift(getActivity(), true);

        // The tab check comes after the login and statistics calls, so those calls also run for
        // clicks from the other tab.
        if (currTabType != obj.tabType) {
            return;
        }
        if (obj.gift != null && obj.gift.mType == Gift.GiftType.RedBag) {
            mGiftSendBtn.setEnabled(false);
            mGiftSendBtn.setSelected(false);
            showRedBagDialog(obj.gift);
            for (Gift temp_gift : mGiftList) {
                temp_gift.isSelect = false;
            }
            return;
        } else if (obj.gift != null) {
            switch (obj.tabType) {
                case Normal:
                    for (Gift temp_gift : mGiftList) {
                        if (temp_gift.gid.equalsIgnoreCase(obj.gift.gid))
                            temp_gift.isSelect = true;
                        else
                            temp_gift.isSelect = false;
                    }
                    GiftSp sp = ISp.BaseSp.getSp(mActivity, GiftSp.class);
                    sp.saveSelectGiftId(obj.gift.gid);
                    break;
                case Bag:
                    for (Gift temp_gift : mGiftBagList) {
                        if (temp_gift.gid.equalsIgnoreCase(obj.gift.gid))
                            temp_gift.isSelect = true;
                        else
                            temp_gift.isSelect = false;
                    }
                    ISp.BaseSp.getSp(mActivity, GiftSp.class).saveSelectBagGiftId(obj.gift.gid);
                    break;
                default:
                    break;
            }
            location_gid = obj.gift.gid;
            obj.gift.tabType = obj.tabType;
            obj.gift.count = mIntSendGiftCount;
            mGiftSendBtn.setTag(obj.gift);
            mGiftSendBtn.setEnabled(true);
            mGiftSendBtn.setSelected(true);
            notifyData(obj.tabType);
            showGiftCountByState(obj.gift);
        }

        updateBalanceOrBagInfo(obj.tabType, obj.gift);
        updateADBanner(obj.gift);

        updataExperience(mGiftBagList, obj.gift);

        // A visible first-charge tip is placed again, because the selection can move the charge
        // icon.
        if (sendgift_tip_rl != null && sendgift_tip_rl.getVisibility() == View.VISIBLE && sendgift_tip_rl.getTag() != null && sendgift_tip_rl.getTag() instanceof String) {
            setFirstChargTip((String) sendgift_tip_rl.getTag());
        }
    }

    private void showRedBagDialog(Gift gift) {
        // The player uses PlayerRedBagDialog with tid and other sources use RedBagDialog. The hash
        // lets RedBagDialogDismissEvent reopen this instance.
        if (Gift.GiftType.RedBag == gift.mType) { // 红包
            if (FROM.PLAYER == mFrom) {
                mRedDialogFragment = PlayerRedBagDialog.launch(getActivity(), gift, tid, hashCode());
            } else {
                mRedDialogFragment = RedBagDialog.launch(getActivity(), gift, hashCode());
            }
        }
    }

    public boolean isCreateingRedBag() {
        // True only while the red bag fragment exists and its dialog is showing.
        if (mRedDialogFragment == null)
            return false;
        if (mRedDialogFragment.getDialog() == null)
            return false;
        if (!mRedDialogFragment.getDialog().isShowing())
            return false;
        return true;
    }

    private void showGiftCountByState(Gift gift) {
        // The first call after the off-mic confirmation only clears the flag, so the count shown
        // for that gift is left as it is.
        if (contextStatus.Tag_Send_Gift_Abnormal_User_MicDown) {
            contextStatus.Tag_Send_Gift_Abnormal_User_MicDown = false;
            return;
        }
        showGiftCount(gift);
    }

    private void showGiftCount(Gift gift) {
        // Wish always shows the count. Other sources show it only for multi "1" once a count
        // config has loaded, and hide it otherwise, also closing an open popup for multi "0".
        if (gift_count_layout == null) {
            return;
        }

        if (gift == null) {
            gift_count_layout.setVisibility(View.GONE);
            return;
        } else {
            if (FROM.WISH == mFrom) {
                select_count_tv.setText("" + gift.count);
                gift_count_layout.setVisibility(View.VISIBLE);
            } else {
                if ("0".equals(gift.multi)) {
                    if (giftCountPopup != null) {
                        if (giftCountPopup.isShowing()) {
                            giftCountPopup.dismiss();
                        }
                    }
                    gift_count_layout.setVisibility(View.GONE);
                } else if ("1".equals(gift.multi)) {// 支持多个礼物选择
                    if (mGifts != null && mGifts.giftcount_conf != null) {
                        select_count_tv.setText("" + gift.count);
                        gift_count_layout.setVisibility(View.VISIBLE);
                    }
                } else {
                    gift_count_layout.setVisibility(View.GONE);
                }
            }
        }
    }

    // 更新充值余额信息等等
    private void updateBalanceOrBagInfo(TabType tabType, Gift gift) {
        // Normal tab: balance text plus a charge tap that opens the page for the gift's currency.
        // Bag tab: detail icon, the bag item's balance and a tap that opens a signed detail page
        // for the first bag item; a null gift shows the plain balance instead.
        if (tabType == null)
            return;
        String gifttType = gift != null ? gift.gifttype : "0";
        switch (tabType) {
            case Normal:
                setBalanceTv(gifttType);
                gift_charge_layout.setOnClickListener(v -> {
                    if (Session.getCurrentAccount().isAnonymous()) {
                        dismiss();
                        KShareUtil.tipLoginDialog(getActivity());
                        LoginRecoder.on_send_gift(getActivity(), false);
                        return;
                    }
                    LoginRecoder.on_send_gift(getActivity(), true);
                    ChargeCashActivity.launch(getActivity(), getChargePageIndex(gifttType));
                });
                gift_charge.setClickable(true);
                break;
            case Bag:
                gift_charge.setImageResource(R.drawable.icon_gift_balance_detail);
                gift_charge.setClickable(false);

                if (gift == null) {
                    setBalanceTv2(gifttType);
                    return;
                }

                ArrayList<Gift.BagItem> bagItems = gift.bagItems;
                if (bagItems != null && bagItems.size() != 0) {
                    setBalanceBagTv(bagItems.get(0).money, gift.gifttype);
                    gift_charge_layout.setOnClickListener(v -> {
                        if (Session.getCurrentAccount().isAnonymous()) {
                            dismiss();
                            KShareUtil.tipLoginDialog(getActivity());
                            return;
                        }
                        String addExtra = "&uid=" + Session.getCurrentAccount().uid + "&bpid="
                                + bagItems.get(0).id;
                        String url = UrlConfig.urlForApiKey(APIKey.APIKey_Bag_Gift_Detail);
                        url = UIUtils.addSigToUrl(url) + addExtra;
                        SimpleWebView
                                .launch(
                                        mActivity,
                                        new SimpleWebView.SimpleWebViewParams().title("详情")
                                                .url(url));
                    });
                }
                break;
            default:
                break;
        }
    }

    //获取充值页面的位置
    private int getChargePageIndex(String gifttType) {
        // Coin gifts map to page 0 or 2 depending on the pay model, "1" to page 1, "2" to page 2,
        // and anything else to 0.
        if ("0".equals(gifttType)) {
            // 0: 爱币，　2: 星票
            if (aiBiGiftPayModel == AiBiGiftPayModel.Aibi) {
                return 0;
            } else {
                return 2;
            }
        } else if ("1".equals(gifttType)) {
            return 1;
        } else if ("2".equals(gifttType)) {
            return 2;
        }
        return 0;
    }

    private void resetSelectedGift() {
        // Without a tag, getCurrentSelectGift returns null and the send click does nothing.
        if (mGiftSendBtn != null) {
            mGiftSendBtn.setTag(null);
            mGiftSendBtn.setEnabled(false);
        }
    }

    /**
     * 根据gid,结合不同的tab,选定到该礼物所在的位置
     */
    public boolean locate(TabType tabType, String gid) {
        // An empty gid falls back to the first normal gift, even for the bag tab. Flags the gift
        // as selected and scrolls the outer pager to its pos (plus one when an active tab exists).
        // On later posts it scrolls the inner pager to the gift's index divided by
        // SendGiftPagerAdapter.count and clicks the grid cell. Pages not yet built are retried
        // after 50 ms while the dialog shows.
        ULog.d("SendGiftBottomDialog", "locate_giftId=" + gid + ",tabType=" + tabType);

        if (TextUtils.isEmpty(gid)) {//gid默认为空,选择第一个礼物
            if (mGiftList == null || mGiftList.isEmpty()) {
                return false;
            }
            gid = mGiftList.get(0).gid;
        }

        if (mActivity == null || mActivity.isFinishing()) {
            return false;
        }

        if (Session.getCurrentAccount().isAnonymous()) {
            return false;
        }

        location_gid = gid;
        List<Gift> targetList = tabType == TabType.Normal ? mGiftList : mGiftBagList;
        ViewPager currPager = tabType == TabType.Normal ? mViewPager : mViewPagerBag;
        SendGiftTabAdapter targetAdapter = tabType == TabType.Normal ? mAdapter : mAdapterBag;
        Gift gift = null;
        for (int i = 0; targetList != null && i < targetList.size(); i++) {
            Gift listGift = targetList.get(i);
            if (listGift.gid.equals(location_gid)) {
                gift = listGift;
                gift.isSelect = true;
            } else
                listGift.isSelect = false;
        }

        if (gift == null) {
            return false;
        }

        ULog.d("SendGiftBottomDialog", "Giftlocate.gift=" + gift);

        try {
            // pos is used directly as the outer page index, so tabs must sit in pos order starting
            // at 0; an active tab at −1 shifts them all by one.
            int outterPagePos = gift.pos;
            int giftPos = gift.pos;
            if (activeTabInfo != null) {
                outterPagePos = outterPagePos + 1;
            }
            int innerIndex = -1;
            int selectGiftIndex = -1;
            List<Gift> tempList = new ArrayList<Gift>();
            for (Gift g : targetList) {// 这里计算选中礼物所在的次级viewpager的页码
                if (g.pos != giftPos) {// 只统计同一页的礼物
                    continue;
                }
                if (g.mViewType != Gift.GiftViewType.All) {// 非通用礼物需与来源匹配
                    Gift.GiftViewType giftViewType = mFrom == FROM.PLAYER ? Gift.GiftViewType.OnlyPlayer : Gift.GiftViewType.OnlyRoom;
                    if (g.mViewType != giftViewType) {
                        continue;
                    }
                }
                tempList.add(g);
                if (g.gid.equalsIgnoreCase(gift.gid)) {
                    selectGiftIndex = tempList.size() - 1;
                }
            }
            if (selectGiftIndex != -1) {
                innerIndex = selectGiftIndex / SendGiftPagerAdapter.count;
            }
            ULog.d("SendGiftBottomDialog", "Giftlocate.selectGiftIndex=" + selectGiftIndex + ",innerPagePos=" + innerIndex);
            final int innerPagePos = innerIndex;
            final int outterPagePos2 = outterPagePos;
            currPager.setCurrentItem(outterPagePos);
            // setCurrentItem builds the new page later, so reading the page view waits for a post.
            handler.post(() -> {
                if (innerPagePos != -1) {
                    if (acBottomDialog == null || !acBottomDialog.isShowing()) {
                        return;
                    }
                    SendGiftTabView sendGiftTabView = targetAdapter.getCurrPageView();
                    if (sendGiftTabView == null) {
                        ULog.d("SendGiftBottomDialog", "Giftlocate.sendGiftTabView not init,100 millisecond retry~~~");
                        handler.postDelayed(() -> locate(tabType, location_gid), 50);
                        return;
                    }
                    ViewPager innerPager = sendGiftTabView.getViewPager();

                    if (innerPager != null) {
                        SendGiftPagerAdapter innerPagerAdapter = (SendGiftPagerAdapter) innerPager.getAdapter();
                        innerPager.setCurrentItem(innerPagePos);
                        ULog.d("SendGiftBottomDialog", "Giftlocate.innerPager child count=" + innerPager.getChildCount());
                        handler.post(() -> {
                            if (acBottomDialog == null || !acBottomDialog.isShowing()) {
                                return;
                            }
                            if (innerPagerAdapter == null) {
                                return;
                            }

                            View currView = innerPagerAdapter.getCurrentPageView();
                            if (currView == null) {
                                ULog.d("SendGiftBottomDialog", "Giftlocate.view not init,100 millisecond retry~~~");
                                handler.postDelayed(() -> locate(tabType, location_gid), 50);
                                return;
                            }
                            GridView pageGrid = (GridView) currView
                                    .findViewById(R.id.page_grid);

                            List<Gift> list = ((RoomGiftAdapter) pageGrid
                                    .getAdapter()).getList();
                            ULog.d("SendGiftBottomDialog", "Giftlocate.grid list size=" + list.size());
                            // selectpos defaults to 0, so the first cell is clicked when none is
                            // flagged.
                            int selectpos = 0;
                            for (Gift iterator_gift : list) {
                                ULog.d("SendGiftBottomDialog", "Giftlocate.grid list iterator:" + iterator_gift.name);
                                if (iterator_gift.isSelect) {
                                    selectpos = list.indexOf(iterator_gift);
                                    break;

                                }
                            }
                            ULog.d("SendGiftBottomDialog", "Giftlocate.selectpos=" + selectpos + ",childat=" + pageGrid.getChildAt(selectpos));
                            // 选中礼物所在位置;
                            int pos1 = selectpos;
                            // Clicking through the grid reuses its item click handling instead of
                            // setting the selection state here.
                            pageGrid.post(() -> {
                                pageGrid.performItemClick(pageGrid.getChildAt(pos1), pos1, 0);
                            });
                        });
                    }
                    ULog.d("SendGiftBottomDialog", "Giftlocate.innerPager=" + innerPager);
                }
                ULog.d("SendGiftBottomDialog", "Giftlocate.outterPagePos=" + outterPagePos2 + ",innerPagePos=" + innerPagePos);
            });
        } catch (Exception ex) {
            ULog.d("SendGiftBottomDialog", "Giftlocate.exception=" + ex.getMessage());
            ULog.logStack("locate", ex.getStackTrace());
            // Still reports success, since the list entry was already flagged before the
            // exception.
            return true;
        }
        return true;
    }

    //判断tabtype下是否有选中的礼物
    private boolean hasSelect(TabType tabType) {
        // Walks adapter, current tab view, inner pager and current grid page, and reports whether
        // any gift there is flagged. Any missing step gives false.
        SendGiftTabAdapter targetAdapter = tabType == TabType.Normal ? mAdapter : mAdapterBag;
        ULog.d("SendGiftBottomDialog", "hasSelect.targetAdapter=" + targetAdapter);
        if (targetAdapter == null) {
            return false;
        }
        SendGiftTabView sendGiftTabView = targetAdapter.getCurrPageView();
        ULog.d("SendGiftBottomDialog", "hasSelect.sendGiftTabView=" + sendGiftTabView);
        if (sendGiftTabView == null)
            return false;
        ViewPager innerPager = sendGiftTabView.getViewPager();
        ULog.d("SendGiftBottomDialog", "hasSelect.innerPager=" + innerPager);
        if (innerPager == null) {
            return false;
        }

        SendGiftPagerAdapter innerPagerAdapter = (SendGiftPagerAdapter) innerPager.getAdapter();
        ULog.d("SendGiftBottomDialog", "hasSelect.innerPagerAdapter=" + innerPagerAdapter);
        if (innerPagerAdapter == null) {
            return false;
        }

        View currView = innerPagerAdapter.getCurrentPageView();
        ULog.d("SendGiftBottomDialog", "hasSelect.childAt=" + currView);
        if (currView == null) {
            return false;
        }
        GridView pageGrid = (GridView) currView.findViewById(R.id.page_grid);

        RoomGiftAdapter adapter = (RoomGiftAdapter) pageGrid.getAdapter();
        ULog.d("SendGiftBottomDialog", "hasSelect.adapter=" + adapter);
        if (adapter == null) {
            return false;
        }
        for (int i = 0, count = adapter.getCount(); i < count; i++) {
            Object obj = adapter.getItem(i);
            if (obj instanceof Gift) {
                Gift gift = (Gift) obj;
                ULog.d("SendGiftBottomDialog", "hasSelect.gift=" + gift.name + ",isselect=" + gift.isSelect);
                if (gift.isSelect) {
                    return true;
                }
            }
        }
        return false;
    }

    //刷新数据
    private void notifyData(TabType tabType) {
        // Refreshes each SendGiftTabView currently attached to the pager for the tab; NULL does
        // nothing.
        switch (tabType) {
            case Normal:
                ULog.d("SendGiftBottomDialog", "notifyData.mViewPager=" + mViewPager);
                if (mViewPager == null)
                    return;
                int normalChildCount = mViewPager.getChildCount();
                ULog.d("SendGiftBottomDialog", "notifyData.normalChildCount=" + normalChildCount);
                for (int i = 0; i < normalChildCount; i++) {
                    View view = mViewPager.getChildAt(i);
                    if (view instanceof SendGiftTabView) {
                        SendGiftTabView tabView = (SendGiftTabView) view;
                        tabView.notifyData();
                    }
                }
                break;
            case Bag:
                ULog.d("SendGiftBottomDialog", "notifyData.mViewPagerBag=" + mViewPagerBag);
                if (mViewPagerBag == null)
                    return;
                int bagChildCount = mViewPagerBag.getChildCount();
                ULog.d("SendGiftBottomDialog", "notifyData.bagChildCount=" + bagChildCount);
                for (int i = 0; i < bagChildCount; i++) {
                    View view = mViewPagerBag.getChildAt(i);
                    if (view instanceof SendGiftTabView) {
                        SendGiftTabView tabView = (SendGiftTabView) view;
                        tabView.notifyData();
                    }
                }
                break;
            default:
                break;
        }
    }


    /**
     * 取消监听
     */
    public void destroy() {
        // Runs dismiss, drops the pending progress runnable, unregisters from EventBus, closes the
        // progress dialog and releases the views. Afterwards mActivity is null, so callbacks that
        // check getActivity return early.
        dismiss();
        handler.removeCallbacks(progressRunnable);
        mActivity = null;
        EventBus.getDefault().unregister(this);
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
        }
        acBottomDialog = null;
        if (giftView != null) {
            giftView.removeAllViews();
            giftView = null;
        }

    }

    private void updateSendType() {
        // Restyles the send button for the send type; GIFT_CHALLENGE leaves it as is. The box
        // bidding types show the tax tip instead of the charge row when isTaxOutOfLimit is true.
        // Does nothing before giftView exists.
        if (giftView == null) {
            return;
        }

        switch (mSendGiftType) {
            case SAVEMIC_SAVE:
                mGiftSendBtn.setBackgroundResource(R.drawable.shape_savemic_save);
                mGiftSendBtn.setText(R.string.save_mic_btn_save);
                break;
            case SAVEMIC_KILL:
                mGiftSendBtn.setBackgroundResource(R.drawable.shape_savemic_kill);
                mGiftSendBtn.setText(R.string.save_mic_btn_kill);
                break;
            case GIFT_CHALLENGE:
                break;
            case NORMAL:
                mGiftSendBtn.setBackgroundResource(R.drawable.selector_send_gift_bt_bg);
                mGiftSendBtn.setText(R.string.gift_dialog_send);
                gift_charge_layout.setVisibility(View.VISIBLE);
                tbTaxTipLayout.setVisibility(View.GONE);
                break;
            case TIBAO_TI:
            case TIBAO_BAO:
                mGiftSendBtn.setBackgroundResource(R.drawable.shape_box_btn);
                mGiftSendBtn.setText(R.string.chu_jia);
                if (isTaxOutOfLimit) {
                    gift_charge_layout.setVisibility(View.GONE);
                    tbTaxTipLayout.setVisibility(View.VISIBLE);
                } else {
                    gift_charge_layout.setVisibility(View.VISIBLE);
                    tbTaxTipLayout.setVisibility(View.GONE);
                }
                break;
        }
    }

    public void setDialogStatusListener(DialogStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    public void setGiftSelectListener(GiftSelectListener giftSelectListener) {
        this.giftSelectListener = giftSelectListener;
    }

    public void setBoxGameId(String boxGameId) {
        this.boxGameId = boxGameId;
    }

    public void setBoxGiftType(String boxGiftType) {
        this.boxGiftType = boxGiftType;
    }

    public void setBoxGameGiftId(String giftId, String icon, String giftType) {
        // Marks the gift matching the id as the box game gift, with its icon and a gifttype
        // override. An empty id clears the marks on every gift. Called from build and after every
        // list rebuild.
        ULog.d("SendGiftBottomDialog", "setBoxGameGift.giftId=" + giftId + ",mGiftList size=" + mGiftList.size());
        boxGameGiftId = giftId;
        boxGameGiftIcon = icon;
        boxGiftType = giftType;
        for (Gift gift : mGiftList) {
            if (TextUtils.isEmpty(boxGameGiftId)) {
                gift.isBoxGameGift = false;
                gift.cicon_boxgame = null;
            } else {
                gift.isBoxGameGift = gift.gid.equalsIgnoreCase(boxGameGiftId);
                if (gift.isBoxGameGift) {
                    gift.cicon_boxgame = boxGameGiftIcon;
                    gift.gifttype = boxGiftType;
                }
            }
        }
        notifyData(TabType.Normal);
    }

    public void setActionGifticon(String actionGifticon) {
        this.actionGifticon = actionGifticon;
        updateGiftIcon();
    }

    public void setOnGiftSendSuccessListener(OnGiftSendSuccessListener onGiftSendSuccessListener) {
        this.onGiftSendSuccessListener = onGiftSendSuccessListener;
    }

    public void setRoomId(String roomid) {
        mRoomId = roomid;
    }

    public void setGiftType(String param_gifttype) {
        this.param_gifttype = param_gifttype;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public void setGift(Gift gift) {
        mGift = gift;
    }

    public void setToUser2(User touser) {
        // A null user maps to uid "". mUseCache becomes false whenever the uid differs from the
        // previous one, so switching from user A to user B makes the next initData refetch.
        String toUserUid = "";
        if (touser != null) {
            toUserUid = touser.mUid;
        }
        mUseCache = TextUtils.equals(this.toUserUid, toUserUid);
        this.toUserUid = toUserUid;
        toUser = touser;
    }

    public FROM getFrom() {
        return mFrom;
    }

    public void setRoomUpMicUserList(List<RoomUserStatus> list) {
        // Replaces the picker rows, and an empty list hides the picker. When a recipient is set,
        // rows are flagged by uid, rows missing name, face or level fetch user info, and a
        // recipient absent from the list is cleared.
        mRoomUpMicUserAdapter.getDataList().clear();
        if (list.size() > 0) {
            mRoomUpMicUserAdapter.getDataList().addAll(list);
            mRoomUpMicUserAdapter.notifyDataSetChanged();
        }
        if (list.size() == 0) {
            sel_user_container.setVisibility(View.GONE);
        } else {
            boolean isSelected = false;
            if (toUser != null) {
                for (RoomUserStatus roomUserStatus : list) {
                    final User user = roomUserStatus.getUser();
                    roomUserStatus.isSelected = (TextUtils.equals(toUser.mUid, user.mUid));
                    if (roomUserStatus.isSelected) {
                        isSelected = true;
                    }
                    if (TextUtils.isEmpty(user.mNickname) || TextUtils.isEmpty(user.mFace) || user.mLevel == 0) {
                        final Account acc = new Account();
                        acc.uid = user.mUid;
                        acc.setListener(new RequestObj.RequestListener() {

                            @Override
                            public void onRequestStarted(RequestObj obj) {
                            }

                            @Override
                            public void onRequesting(RequestObj obj) {
                            }

                            @Override
                            public void onRequestFinished(RequestObj obj) {
                                // Responses that arrive after the dialog has closed are dropped.
                                if (!isShowing()) return;
                                user.mNickname = acc.nickname;
                                user.mFace = acc.getFace();
                                user.mLevel = acc.mLevel;

                                if (toUser != null && TextUtils.equals(user.mUid, toUser.mUid)) {
                                    tv_send_name.setText(toUser.mNickname);
                                    ImageLoaderUtil.getInstance().displayImage(toUser.mFace, iv_user_face);
                                }
                                mRoomUpMicUserAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onRequestCancel(RequestObj obj) {

                            }

                            @Override
                            public void onRequestFailed(RequestObj obj) {

                            }

                        });
                        acc.doAPI(APIKey.APIKey_GetUserInfo);
                    }
                }
            }

            if (!isSelected) {
                toUser = null;
            }
        }
        updateSenderInfo();
    }

    private void updateSenderInfo() {
        // With no recipient it shows a please-select label with the arrow. Otherwise it shows the
        // face and name, fetching them when missing. The arrow shows only when there is more than
        // one mic row.
        updateSenderContainer();
        if (sender_container.getVisibility() != View.VISIBLE) {
            return;
        }
        if (mRoomUpMicUserAdapter.getItemCount() == 0 && toUser == null) {
            sender_container.setVisibility(View.GONE);
            return;
        }
        if (iv_user_face == null || tv_send_name == null) {
            return;
        }
        if (toUser == null) {
            iv_arrow.setVisibility(View.VISIBLE);
            iv_user_face.setVisibility(View.GONE);
            tv_send_name.setText(R.string.please_select);
        } else {
            if (TextUtils.isEmpty(toUser.mNickname) || TextUtils.isEmpty(toUser.mFace)) {
                final Account acc = new Account();
                acc.uid = toUser.mUid;
                acc.setListener(new RequestObj.RequestListener() {

                    @Override
                    public void onRequestStarted(RequestObj obj) {
                    }

                    @Override
                    public void onRequesting(RequestObj obj) {
                    }

                    @Override
                    public void onRequestFinished(RequestObj obj) {
                        if (!isShowing()) return;
                        toUser.mNickname = acc.nickname;
                        toUser.mFace = acc.getFace();
                        tv_send_name.setText(toUser.mNickname);
                        ImageLoaderUtil.getInstance().displayImage(toUser.mFace, iv_user_face);
                        mRoomUpMicUserAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onRequestCancel(RequestObj obj) {

                    }

                    @Override
                    public void onRequestFailed(RequestObj obj) {

                    }

                });
                acc.doAPI(APIKey.APIKey_GetUserInfo);
            }

            iv_arrow.setVisibility(mRoomUpMicUserAdapter.getDataItemCount() > 1 ? View.VISIBLE : View.GONE);
            iv_user_face.setVisibility(View.VISIBLE);
            ImageLoaderUtil.getInstance().displayImage(toUser.mFace, iv_user_face);
            tv_send_name.setText(toUser.mNickname);
        }
    }

    public boolean isShowing() {
        return acBottomDialog != null && acBottomDialog.isShowing();
    }

    public void setBoxType(BoxType type) {
        this.boxType = type;
    }

    public void setOnUserClickListener(OnUserClickListener onUserClickListener) {
        this.onUserClickListener = onUserClickListener;
    }

    public void setSendGiftType(SendGiftType sendGiftType) {
        mSendGiftType = sendGiftType;
        updateSendType();
    }

    public User getToUser() {
        return toUser;
    }

    public void setTaxOutOfLimit(boolean taxOutOfLimit) {
        isTaxOutOfLimit = taxOutOfLimit;
        updateSendType();
    }

    public String getInitSendGiftId() {
        return initSendGiftId;
    }

    public void setInitSendGiftId(String initSendGiftId) {
        this.initSendGiftId = initSendGiftId;
    }

    private void getAppActions() {
        // Requests the room's actions. When they arrive it builds an ActionLogic from the items
        // and intervals, routes its entries through GuangChangItemEntryReal and starts its timer,
        // which dismiss stops.
        AppActions appActions = new AppActions(mRoomId);
        appActions.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj obj) {
                super.onRequestFinished(obj);
                if (obj != null && obj instanceof AppActions) {
                    mAppActions.clear();
                    mAppActions.addAll(((AppActions) obj).items);
                    mAppActionIntervalList.clear();
                    mAppActionIntervalList.addAll(((AppActions) obj).intervalList);
                    appActionLogic = new ActionLogic(mAppActions, mAppActionIntervalList, mRoomId, SendGiftBottomDialog.this);
                    appActionLogic.setActionInterface(new ActionLogic.ActionInterface() {
                        @Override
                        public boolean doAction(GuangChang.Item item) {
                            return UIUtils.GuangChangItemEntryReal(getActivity(), item, true, false);
                        }
                    });
                }
                appActionLogic.startShowInnerADTimer();

            }
        });
        appActions.getAppActions();
    }

    private void setFirstChargTip(String msg) {
        // Places the tip arrow and text relative to gift_charge's screen x: the arrow at x + (48dp
        // − 8dp) / 2, the text centred on x + 16dp. At density 3 with x = 600 the arrow margin is
        // 600 + 60 = 660, and a 300 px text starts at 600 + 48 − 150 = 498.
        if (acBottomDialog != null) {
            int guntang_width = UIUtil.getInstance().dp2px(48f);
            int towPaomar_width = UIUtil.getInstance().dp2px(8f);
            int textSelect_width = UIUtil.getInstance().dp2px(16f);

            int[] position = new int[2];
            gift_charge.getLocationOnScreen(position);
            int center_guangtang = (guntang_width - towPaomar_width) / 2 + position[0];
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ic_qipao_triange_iv.getLayoutParams();
            layoutParams.leftMargin = center_guangtang;
            ic_qipao_triange_iv.setLayoutParams(layoutParams);

            sendgift_tip_tv.setText(msg);
            // measure(0, 0) passes UNSPECIFIED specs, which gives the text's natural width before
            // layout.
            sendgift_tip_tv.measure(0, 0);
            int textWidth = sendgift_tip_tv.getMeasuredWidth();
            int textLeftOffset = position[0] + textSelect_width - textWidth / 2;
            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) sendgift_tip_tv.getLayoutParams();
            p.leftMargin = textLeftOffset;
            sendgift_tip_tv.setLayoutParams(p);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receviveFirstChargeTip(GuideTipEvent message) {
        if (message != null) {
            if (message.item != null && message.type == 4 && currTabType != TabType.Bag) {
                try {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    sendgift_tip_rl.setTag(message.item.title);
                    setFirstChargTip(message.item.title);
                    int duration = Integer.valueOf(message.item.duration);
                    sendgift_tip_rl.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.anim_guide_tip_alpha_in));
                    sendgift_tip_rl.setVisibility(View.VISIBLE);
                    handler.postDelayed(() -> {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            sendgift_tip_rl.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.anim_guide_tip_alpha_out));
                            sendgift_tip_rl.setVisibility(View.GONE);
                        }
                    }, duration * 1000);
                    sendgift_tip_rl.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }
            }
        }
    }

    public void dealWithJoinFansGroupSuccessLogic() {
        // After the user joins the fans group, removes the ads from fans gifts and hides the
        // banner when a fans gift is selected.
        if (mGiftList != null) {
            Gift temp;
            for (Gift gift : mGiftList) {
                if (gift.mPrivilegeType == Gift.GiftPrivilegeType.FANS) {
                    gift.mAd = null;
                }
            }
            temp = getCurrentSelectGift();
            if (temp != null && temp.mPrivilegeType == Gift.GiftPrivilegeType.FANS && iv_ad != null) {
                iv_ad.setVisibility(View.GONE);
            }
        }
    }

    private Gift getCurrentSelectGift() {
        // Every call enables and selects the send button, even when no gift is tagged.
        if (mGiftSendBtn != null) {
            mGiftSendBtn.setEnabled(true);
            mGiftSendBtn.setSelected(true);
            Object o = mGiftSendBtn.getTag();
            if (o != null && o instanceof Gift) {
                return (Gift) o;
            }
        }
        return null;
    }

    public AiBiGiftPayModel getAiBiCurPayModel() {
        return aiBiGiftPayModel;
    }

    private void showPayModelPopu() {
        // Shows a focusable popup just above the divider line at a 12 dp x offset. Its entries
        // switch the model without sending.
        int popuWidth = UIUtil.getInstance().dp2px(85f);
        int popuHeight = UIUtil.getInstance().dp2px(96f);
        int popuXOff = UIUtil.getInstance().dp2px(12f);
        View line = giftView.findViewById(R.id.line);
        int[] posi = new int[2];
        line.getLocationInWindow(posi);

        View contentView = LayoutInflater.from(mActivity).inflate(R.layout.popup_charge_mode, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, popuWidth, popuHeight, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(line, Gravity.NO_GRAVITY, popuXOff, posi[1] - popuHeight);

        contentView.findViewById(R.id.star_ll).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                aiBiGiftChangePay(AiBiGiftPayModel.Star, false);
                popupWindow.dismiss();
            }
        });
        contentView.findViewById(R.id.aibi_ll).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                aiBiGiftChangePay(AiBiGiftPayModel.Aibi, false);
                popupWindow.dismiss();
            }
        });
    }

    public int calcAdBannerHeight(int DpwithBase375) {
        // Scales a width given in 375-base dp by 60/375: 375 gives 60, 750 gives 120, and a value
        // of 0 or less gives 0.
        if (DpwithBase375 <= 0) {
            return 0;
        }
        float bg_w = 375f; // 图片宽度
        float bg_h = 60f; // 图片高度
        return (int) (DpwithBase375 * bg_h / bg_w);
    }

    private void aiBiGiftChangePay(AiBiGiftPayModel model, boolean sendGift) {
        // Does nothing without a selected gift. Otherwise it stores the model, updates the
        // balance, saves the key and redraws the normal pages; with sendGift true it taps send
        // again, which repeats every check.
        Gift currGift = findSelectGift(currTabType);
        if (currGift == null) {
            return;
        }
        aiBiGiftPayModel = model;
        setBalanceTv(currGift.gifttype);
        ISp.BaseSp.getSp(KShareApplication.getInstance(), GiftSp.class).saveHasSelectCurrency(aiBiGiftPayModel.key);
        notifyData(TabType.Normal);
        if (!sendGift) {
            return;
        }
        mGiftSendBtn.performClick();
    }

    /**
     * Collects options. build requires from and calls init, so the returned dialog is ready to
     * show.
     */
    public static class Builder {
        FragmentActivity mActivity;
        FROM from;
        Gift gift;
        String tid;
        String rid;
        String gifttype;
        String boxGameId;
        String boxGameGiftId;
        String boxGameGiftIcon;
        String boxGiftType;
        BoxType boxType;
        OnGiftSendSuccessListener sendSuccessListener;
        GiftSelectListener giftSelectListener;
        DialogStatusListener dialogStatusListener;
        OnUserClickListener onUserClickListener;
        SendGiftType sendGiftType = SendGiftType.NORMAL;
        int initGiftNum = 1;
        Theme theme;

        boolean useCache = true;
        private boolean localNeedDismiss = true;
        private boolean isJx = false;

        public Builder(FragmentActivity activity) {
            this.mActivity = activity;
        }

        public Builder setFrom(FROM from) {
            this.from = from;
            return this;
        }

        public Builder setGift(Gift gift) {
            this.gift = gift;
            return this;
        }

        public Builder setTid(String tid) {
            this.tid = tid;
            return this;
        }

        public Builder setRid(String rid) {
            this.rid = rid;
            return this;
        }

        public Builder setBoxGameId(String id) {
            this.boxGameId = id;
            return this;
        }
        public Builder setBoxGameGiftId(String id, String icon) {
            this.boxGameGiftId = id;
            this.boxGameGiftIcon = icon;
            return this;
        }
        public Builder setBoxType(BoxType type) {
            this.boxType = type;
            return this;
        }
        public Builder setOnGiftSendSuccessListener(OnGiftSendSuccessListener sendSuccessListener) {
            this.sendSuccessListener = sendSuccessListener;
            return this;
        }
        public Builder setGiftSelectListener(GiftSelectListener giftSelectListener) {
            this.giftSelectListener = giftSelectListener;
            return this;
        }

        public Builder setDialogStatusListener(DialogStatusListener dialogStatusListener) {
            this.dialogStatusListener = dialogStatusListener;
            return this;
        }

        public Builder setOnUserClickListener(OnUserClickListener onUserClickListener) {
            this.onUserClickListener = onUserClickListener;
            return this;
        }
        public Builder setSendGiftType(SendGiftType type) {
            this.sendGiftType = type;
            return this;
        }
        public Builder setBoxGiftType(String type) {
            this.boxGiftType = type;
            return this;
        }


        public Builder setTheme(Theme theme) {
            this.theme = theme;
            return this;
        }

        public Builder setInitGiftNum(int num) {
            this.initGiftNum = num;
            return this;
        }

        public Builder setLocalNeedDismiss(boolean needDismiss) {
            this.localNeedDismiss = needDismiss;
            return this;
        }

        public Builder setUserCache(boolean useCache) {
            this.useCache = useCache;
            return this;
        }

        public Builder setGifttype(String type) {
            this.gifttype = type;
            return this;
        }

        public Builder setJx(boolean isJx) {
            this.isJx = isJx;
            return this;
        }

        public SendGiftBottomDialog build() {
            SendGiftBottomDialog dialog = new SendGiftBottomDialog();
            dialog.mActivity = this.mActivity;
            dialog.mFrom = this.from;
            if (from == null) {
                throw new RuntimeException("from is must have");
            }
            // Room-based sources take rid and the player takes tid; NULL sets neither.
            switch (from) {
                case ROOM:
                    dialog.setRoomId(rid);
                    break;
                case PLAYER:
                    dialog.setTid(tid);
                    break;
                case BOX_SETTING:
                case WISH:
                    dialog.setRoomId(rid);
                    break;
            }
            dialog.setGiftType(gifttype);
            dialog.setOnGiftSendSuccessListener(sendSuccessListener);
            dialog.setGiftSelectListener(giftSelectListener);
            dialog.setDialogStatusListener(dialogStatusListener);
            dialog.setOnUserClickListener(onUserClickListener);

            // A template gift is always set so that prepareSendGift has something to copy.
            dialog.setGift(null == this.gift ? new Gift() : this.gift);
            dialog.setBoxGameId(this.boxGameId);
            dialog.setBoxGiftType(this.boxGiftType);
            // Runs before any list exists, so it only stores the box values for updateGiftList to
            // apply.
            dialog.setBoxGameGiftId(this.boxGameGiftId, this.boxGameGiftIcon, boxGiftType);

            dialog.setBoxType(this.boxType);
            dialog.setSendGiftType(this.sendGiftType);
            dialog.setmSendGiftCount(this.initGiftNum);
            dialog.setmLocalNeedDismiss(this.localNeedDismiss);
            dialog.setmUseCache(this.useCache);

            dialog.setJx(this.isJx);


            if (null != this.theme) {
                dialog.setTheme(this.theme);
            }

            dialog.init();
            return dialog;
        }
    }
}
