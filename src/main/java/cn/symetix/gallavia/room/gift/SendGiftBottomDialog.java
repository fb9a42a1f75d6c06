package cn.symetix.gallavia.room.gift;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.logic.ActionLogic;
import cn.symetix.gallavia.player.PlayerFragmentActivity;
import cn.symetix.gallavia.room.agora.listener.OnUserClickListener;
import cn.symetix.gallavia.room.agora.ui.dialog.adapter.RoomUpMicUserAdapter2;
import cn.symetix.gallavia.room.gift.event.GiftClick;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.sp.GiftSp;
import cn.symetix.gallavia.utils.sp.ISp;
import cn.symetix.gallavia.widget.GiftDialogTabLayout;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.GiftList;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 房间和播放器的送礼物对话框
 */
public class SendGiftBottomDialog implements View.OnClickListener {

    public static final String TAG = "SendGiftBottomDialog";

    /**
     * Static, so this is shared by every dialog instance; dismiss always resets it to false.
     */
    public static boolean check_off_mic;
    /**
     * When set, the next dismiss clears toUser and resets this flag.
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

    public enum TabType {
        NULL,
        Normal,
        Bag
    }

    /**
     * Per-tab state. The gift list starts empty and innerPosi starts at 0.
     */
    class TabGiftListInfo {
        int innerPosi = 0;
        List<Gift> gifts = new ArrayList<>();
        int pos;
        String label;

        public TabGiftListInfo(int pos, String label) {
            this.pos = pos;
            this.label = label;
        }
    }

    public interface OnGiftSendSuccessListener {
        void sendGiftSuccess(boolean success);
    }

    private boolean mUseCache = true;

    /**
     * 直播间的ID
     */
    private String mRoomId;
    private String tid;
    private boolean isJx = false;
    // 礼物来源
    public enum FROM {
        ROOM, PLAYER, BOX_SETTING, WISH, NULL,
    }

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
     * Set only by setTheme. While false, init picks the theme from the hosting page.
     */
    private boolean isSet = false;
    private DialogFragment mRedDialogFragment;

    /**
     * Takes effect only if called before init, which reads mTheme when it styles the views.
     */
    public void setTheme(Theme theme) {
        this.isSet = true;
        this.mTheme = theme;
    }

    public Theme getTheme() {
        return this.mTheme;
    }

    private GiftSelectListener giftSelectListener;

    private String param_gifttype;

    public interface DialogStatusListener {
        void onDismiss();

        void onShow(int height);
    }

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

    private Dialog acBottomDialog;
    public String actionGifticon;
    private TabGiftListInfo activeTabInfo;
    private ActionLogic appActionLogic;
    private View bottomInfoView;
    private String boxGiftType;
    private ImageView change_go_iv;
    private long diamondBalance;
    private String first_recharge_url;
    private GiftDialogTabLayout flyco_tab_layout;
    private GiftCountPopup giftCountPopup;
    public String giftIcon;
    ViewGroup giftView;
    private ImageView gift_charge;
    private View gift_charge_layout;
    private LinearLayout gift_count_layout;
    View gift_layout;
    private TextView gift_user_gold_num;
    public String gifticon_b;
    private ImageView ic_qipao_triange_iv;
    private boolean isTaxOutOfLimit;
    private ImageView iv_ad;
    ImageView iv_arrow;
    private ImageView iv_bag_empty;
    private View iv_bag_notify;
    private ImageView iv_gift;
    private ImageView iv_gold;
    ImageView iv_user_face;
    private View ll_experience;
    private String location_gid;
    private TextView mAdTextView;
    private SendGiftTabAdapter mAdapter;
    private SendGiftTabAdapter mAdapterBag;
    private long mBalance;
    private Gift mGift;
    private TextView mGiftSendBtn;
    private RelativeLayout mPage;
    private ProgressDialog mProgress;
    private RoomUpMicUserAdapter2 mRoomUpMicUserAdapter;
    private RecyclerView mUserRecyclerView;
    private ViewPager mViewPager;
    private ViewPager mViewPagerBag;
    private OnGiftSendSuccessListener onGiftSendSuccessListener;
    private OnUserClickListener onUserClickListener;
    private ProgressBar pb_experience;
    private Runnable progressRunnable;
    private View rl_bag;
    private View rl_bag_title;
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
    private TextView tv_curr_level;
    private TextView tv_experience;
    private TextView tv_next_level;
    TextView tv_send_name;
    private View v_bag_indicator;
    private View v_bag_line;

    private int MAX_PROGRESS = 1000000;
    private boolean first_recharge = false;
    private AiBiGiftPayModel aiBiGiftPayModel = AiBiGiftPayModel.Aibi;
    private TabType currTabType = TabType.NULL;
    private GuangChang.Item mAd = null;
    private Gift mADGift = null;
    private boolean first = true;
    private boolean hasReuqestData = false;
    private SimpleRequestListener simpleListener;
    /**
     * Send count starts at one gift.
     */
    private int mIntSendGiftCount = 1;
    private GiftClick mCurGiftClick = null;
    private DialogCarBuy.OnCarBuySuccessListener onCarBuySuccessListener;
    private List<GuangChang.Item> mAppActions = new ArrayList<>();
    private List<Integer> mAppActionIntervalList = new ArrayList<>();

    public SendGiftBottomDialog() {

        simpleListener = new SimpleRequestListener() {

            @Override
            public void onRequestFinished(RequestObj req) {
                super.onRequestFinished(req);
                // Request results can arrive after the page has closed. Nothing is touched once
                // the activity is gone or finishing.
                if (getActivity() == null || getActivity().isFinishing()) return;
                // Only GiftList responses are handled here; every other request type is ignored.
                if (!(req instanceof GiftList)) return;
                final GiftList list = (GiftList) req;
                switch (req.getAPIKey()) {

                    case APIKey_GiftListGroup:
                        // Cache writes run on the io thread and the view updates run on the main
                        // thread. The activity can finish while the io work runs, so the
                        // subscriber checks it again.
                        Observable.create((ObservableOnSubscribe<GiftList>) e -> {
                            GiftUtils.saveGiftListToCache(list);
                            if (mFrom == FROM.PLAYER) {
                                GiftUtils.savePlayGiftListToCache(list);
                            }
                            GiftUtils.resetHash();
                            // These fields are assigned on the io thread before onNext, so
                            // updateGiftIcon on the main thread sees the new values.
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
                    case APIKey_GiftListGroupBag:
                        // Bag results update the list directly, with no cache write and no thread
                        // switch.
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
                        // Wish gifts are only cached here; no view is refreshed.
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

        // After a car purchase, the bag, level and balance are reloaded, and the purchase is
        // reported as a successful send.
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

    // 礼物弹框类型
    public enum SendGiftType {

        /**
         * 普通礼物
         */
        NORMAL,
        TIBAO_TI,
        TIBAO_BAO,
        /**
         * 护麦
         */
        SAVEMIC_SAVE,
        /**
         * 扣麦
         */
        SAVEMIC_KILL,

        /**
         * 礼物挑战
         */
        GIFT_CHALLENGE,

    }

    // 宝箱类别
    public enum BoxType {
        ENTRY,
        PRIZE,
    }

    public enum AiBiGiftPayModel {
        Aibi("0"),
        Star("2");

        String key;

        AiBiGiftPayModel(String key) {
            this.key = key;
        }

        /**
         * Unknown or null keys fall back to Aibi, because value.key.equals(null) is false. For
         * example, "2" gives Star and "1" gives Aibi.
         */
        public static AiBiGiftPayModel getModel(String key) {
            for (AiBiGiftPayModel value : values()) {
                if (value.key.equals(key))
                    return value;
            }
            return Aibi;
        }
    }

    /**
     * NULL means none of the named sources, so init takes the non-box branch.
     */
    private FROM mFrom = FROM.NULL;
    //发送礼物弹框类型
    private SendGiftType mSendGiftType = SendGiftType.NORMAL;
    private User toUser = null;

    private String toUserUid;
    private FragmentActivity mActivity = null;

    private GiftList mGifts = null;
    private List<Gift> mGiftList = new ArrayList<>();
    private List<Gift> mGiftBagList = new ArrayList<>();

    /**
     * The no-argument Handler binds to the looper of the thread that creates this object, so
     * construction must happen on a looper thread.
     */
    private Handler handler = new Handler();

    private DialogStatusListener statusListener;

    private BoxType boxType = BoxType.ENTRY;

    private String boxGameId;

    private String boxGameGiftId;

    private String boxGameGiftIcon;

    private String initSendGiftId = null;

    /**
     * Builds the dialog but does not show it. mActivity and mFrom are read throughout, so both
     * must be set first. EventBus throws if this instance is already registered, so init runs once
     * per instance unless it is unregistered in between.
     */
    public void init() {
        // Anonymous accounts start with no remembered gift.
        if (Session.getCurrentAccount().isAnonymous()) {
            // 清除上次选中礼物
            resetSelectedGift();
        }
        EventBus.getDefault().register(this);

        // The stored currency choice picks the pay model; an unrecognised value means Aibi.
        aiBiGiftPayModel = AiBiGiftPayModel.getModel(ISp.BaseSp.getSp(KShareApplication.getInstance(), GiftSp.class).getHasSelectCurrency());

        // Box setting loads only box gift data; every other source loads both wish gifts and the
        // normal gift list.
        if (mFrom == FROM.BOX_SETTING) {
            initBoxGiftBackground();
        } else {
            initWishGiftBackground();
            initGiftBackground();
        }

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
                super.dismiss();
                // 关闭时重置下麦检查, 需要时清除送礼对象
                check_off_mic = false;
                if (clear_target_user) {
                    clear_target_user = false;
                    toUser = null;
                }
            }
        };

        // Auto theme applies only when setTheme was not called. Player, live room and box setting
        // use BLACK; other pages use WHITE.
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

        // Inflated with no parent; the layout size comes from setContentView below.
        giftView = (ViewGroup) View.inflate(mActivity, R.layout.send_gift_dialog, null);

        // mGiftSendBtn is dereferenced in the theme switch right after this, so it must be set by
        // then.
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
            sender_container.setOnClickListener(v -> {
                // A hidden arrow means the target cannot be changed, so the tap is ignored. A null
                // arrow does not block the toggle.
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
        // In box setting and wish mode the button confirms a choice, so it reads "ensure" instead
        // of send.
        if (mFrom == FROM.BOX_SETTING || mFrom == FROM.WISH) {
            mGiftSendBtn.setText(R.string.ensure);
        }

        // Height is two thirds of the display, divided first in integers. A 1920 px display gives
        // 1920 / 3 * 2 = 1280; a 1000 px display gives 333 * 2 = 666.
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
            // Full width, pinned to the bottom, with no dimming, so the content behind stays fully
            // visible.
            params.dimAmount = 0f;
            acBottomDialog.getWindow().setAttributes(params);
        }

        // Balance and level are requested only after the views they fill exist.
        initBalance2();
        initLevelInfo();

    }

    /**
     * True only when both the charge icon and the user picker exist and are visible.
     */
    public boolean canShowFirstCharge() {
        return sel_user_container != null && gift_charge != null
                && gift_charge.getVisibility() == View.VISIBLE
                && sel_user_container.getVisibility() == View.VISIBLE
                ;
    }

    private void toogleGiftUserView() {
        // With no mic users to choose from, the gift panel is forced visible and the picker is
        // hidden.
        if (mRoomUpMicUserAdapter == null || mRoomUpMicUserAdapter.getItemCount() <= 0) {
            sel_user_container.setVisibility(View.INVISIBLE);
            gift_layout.setVisibility(View.VISIBLE);
            return;
        }
        if (sel_user_container == null) {
            return;
        }
        // The picker and the gift panel always take opposite visibility. INVISIBLE keeps their
        // space in the layout, so the dialog does not resize.
        boolean isShow = sel_user_container.getVisibility() == View.VISIBLE;
        sel_user_container.setVisibility(isShow ? View.INVISIBLE : View.VISIBLE);
        gift_layout.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
    }


}
