package cn.symetix.gallavia.room.gift;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.danmaku.SpacingDecoration;
import cn.symetix.gallavia.room.agora.bean.RoomUserStatus;
import cn.symetix.gallavia.room.agora.listener.OnUserClickListener;
import cn.symetix.gallavia.room.agora.ui.dialog.adapter.RoomUpMicUserAdapter2;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.sp.GiftSp;
import cn.symetix.gallavia.utils.sp.ISp;
import cn.symetix.gallavia.widget.GiftDialogTabLayout;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.GiftList;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UserLevel;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import java.util.List;

public class SendGiftBottomDialog implements View.OnClickListener {
    private boolean first_recharge;

    private long mBalance;
    private long diamondBalance;
    private long starBalance;
    private TextView mGiftSendBtn;
    private GiftList mGifts;
    private List<Gift> mGiftList;
    private String location_gid;

    private RoomUpMicUserAdapter2 mRoomUpMicUserAdapter;
    private OnUserClickListener onUserClickListener;

    private RecyclerView mUserRecyclerView;

    private GiftDialogTabLayout flyco_tab_layout;

    private RelativeLayout mPage;
    private ViewPager mViewPager, mViewPagerBag;
    private View rl_bag, rl_bag_title, v_bag_indicator, v_bag_line;
    private ImageView iv_bag_empty;
    private View iv_bag_notify;
    private TextView tv_bag_title;
    private TextView mAdTextView;
    private View ll_experience;
    private ProgressBar pb_experience;
    private TextView tv_curr_level, tv_next_level, tv_experience;
    private String first_recharge_url;
    private View bottomInfoView;
    private View gift_charge_layout;

    ViewGroup giftView;
    View gift_layout;
    View sel_user_container;
    View sender_container;
    View top_container;
    TextView tv_send_name;
    ImageView iv_arrow;
    ImageView iv_user_face;
    private ImageView ic_qipao_triange_iv;
    private ImageView iv_ad;
    private String mRoomId;
    private String tid;
    private boolean mUseCache;
    private FROM mFrom;
    private FragmentActivity mActivity;
    private BoxType boxType;
    Theme mTheme;

    public enum TabType {
        NULL,
        Normal,
        Bag
    }

    public enum BoxType {
        ENTRY,
        PRIZE
    }

    public enum FROM {
        ROOM,
        PLAYER,
        BOX_SETTING,
        WISH,
        NULL
    }

    private TabType currTabType;

    private SimpleRequestListener simpleListener;

    private TextView gift_user_gold_num;

    private TextView sendgift_tip_tv;
    private RelativeLayout sendgift_tip_rl;

    private String toUserUid;

    private String param_gifttype;

    private FrameLayout select_mode_fl;
    private ImageView change_go_iv;

    private LinearLayout gift_count_layout;
    private LinearLayout select_mode_ll;

    private TextView select_count_tv;

    private ImageView iv_gold, gift_charge;

    private View tbTaxTipLayout;
    private int MAX_PROGRESS;

    /**
     * Hides the sender row for BOX_SETTING, WISH and PLAYER. It is shown only for ROOM and NULL.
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
     * giftView must already be set: sel_user_container and iv_ad are looked up in it, while
     * everything else comes from bottomView.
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
        // Returns true on both paths. When the outer listener consumes the click, the recipient
        // and the selection are left unchanged.
        mRoomUpMicUserAdapter.setOnUserClickListener(v -> {

            // 外部监听器已处理则不再选中
            if (onUserClickListener != null && onUserClickListener.onUserClick(v)) {
                return true;
            } else {
                setToUser2(v.getUser());
                // Exactly one entry, the clicked uid, ends up selected. All others are cleared.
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
                // The request sends toUserUid, so the list is reloaded after the recipient
                // changes.
                initGiftBackground();
            }

            return true;
        });
        mUserRecyclerView.setAdapter(mRoomUpMicUserAdapter);

        sel_user_container = giftView.findViewById(R.id.sel_user_container);
        sel_user_container.setVisibility(View.GONE);

        iv_ad = (ImageView) giftView.findViewById(R.id.iv_ad);
        iv_ad.setVisibility(View.GONE);
        ViewGroup.LayoutParams params = iv_ad.getLayoutParams();
        params.width = UIUtil.getInstance().getmScreenWidth();
        // Keeps a 750:120 width-to-height ratio. Multiplying before dividing matters, because 120
        // / 750 in int arithmetic is 0. Example: width 1080 gives 1080 * 120 / 750 = 172,
        // truncated from 172.8.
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

        if ((mFrom == FROM.BOX_SETTING) || (mFrom == FROM.WISH)) {
            if (mFrom == FROM.WISH) {
                // INVISIBLE rather than GONE, so the charge area keeps its space in the layout for
                // wishes.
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

        // Runs after the mFrom branches above and sets the final sender_container visibility for
        // every source.
        updateSenderContainer();
        tv_experience.setVisibility(View.INVISIBLE);
        v_bag_indicator.setEnabled(false);

        iv_bag_notify.setVisibility(View.INVISIBLE);
        iv_bag_empty.setVisibility(View.INVISIBLE);
        // mTheme must be non-null here, because a switch on a null enum throws
        // NullPointerException. Themes other than BLACK and WHITE keep the layout's own colors.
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

        mGiftSendBtn = (TextView) bottomView.findViewById(R.id.gift_send_btn);
        // Starts disabled, so there is nothing to send until a gift is chosen.
        mGiftSendBtn.setEnabled(false);
        mGiftSendBtn.setSelected(true);
        mGiftSendBtn.setOnClickListener(this);

        rl_bag_title.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The bag tab opens only when mGiftList has entries. A null or empty list makes
                // the click do nothing.
                if (mGiftList == null || mGiftList.size() == 0) {
                } else {
                    switchTab(TabType.Bag);
                }
            }
        });
    }

    /**
     * Chooses the gift source by mFrom. Only PLAYER/ROOM without cache defer locate until the
     * network list arrives. WISH loads no bag, level or balance.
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
                // With no cached list to locate in yet, the gid is kept here so againInitGift can
                // locate it once the request answers.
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

    private void initBagAndLevelAndBlance() {
        initBagGift();
        initDataLevelAndBalance();
    }

    private void initDataLevelAndBalance() {
        initLevelInfo();
        initBalance();
    }

    /**
     * The red dot shows only when a new bag gift is pending and the bag tab is not open. Otherwise
     * it is GONE.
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

    private void initLevelInfo() {

        Account account = Session.getCurrentAccount();
        // Anonymous accounts have no level, so the experience views keep their defaults.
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
                // The callback can arrive after the activity closes. Views are touched only while
                // it is alive.
                if ((getActivity() != null) && (!getActivity().isFinishing())) {
                    setLevelProgress(userLevel);
                }
            }
        });
    }

    /**
     * Returns level/total scaled to MAX_PROGRESS, truncated toward zero. Example: total 200, level
     * 50, MAX_PROGRESS 100 gives 0.25 * 100 = 25. If total is 0, a positive level gives Infinity,
     * which casts to Integer.MAX_VALUE, and a zero level gives NaN, which casts to 0.
     */
    private int convertProgress(long total, long level) {
        float percentage = (level * 1.0f) / total;
        return (int) (percentage * MAX_PROGRESS);
    }

    private void setLevelProgress(UserLevel userLevel) {
        tv_curr_level.setText(String.format(getActivity().getString(R.string.gift_dialog_level),
                userLevel.level));
        tv_next_level.setText(String.format(getActivity().getString(R.string.gift_dialog_level),
                userLevel.level + 1));
        pb_experience.setMax(MAX_PROGRESS);
        pb_experience.setProgress(convertProgress(userLevel.next_level_score, userLevel.score));
        pb_experience.setSecondaryProgress(0);
        // The fetched UserLevel is kept on the bar for code that reads it later.
        pb_experience.setTag(userLevel);
    }

    private void loadGiftDataFromLocal() {
        // The player screen has its own cache. Every other source reads the shared gift cache.
        GiftList giftList = mFrom == FROM.PLAYER
                ? GiftUtils.getPlayGiftFromCache() : GiftUtils.getCachedGiftList();
        mGifts = giftList;
        if (mGifts != null) {
            updateGiftList(mGifts.getList());
            showAdNotice(mGifts);
        }

        // Always requests fresh data, even after a cache hit. The result arrives through
        // simpleListener.
        initGiftBackground();
    }

    /**
     * Network callback path for the gift list. A fresh result replaces mGifts only when nothing
     * usable is loaded yet or caching is off. With caching on and a list already present, the
     * result is dropped and locate is not repeated. A null result clears mGifts but still calls
     * locate.
     */
    private void againInitGift(GiftList gifts) {
        ULog.d("SendGiftBottomDialog", "updateGift total begin 2");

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
     * Box gifts hit the network only when the cache is empty, unlike wishes. If boxType is null,
     * mGifts keeps its previous value.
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
     * Cached wish gifts are shown first when present, and a network refresh always follows.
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
        gifts.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseCacheWhenFailed);
        gifts.setListener(simpleListener);
        gifts.getNew();
    }

    private void initBagGift() {
        GiftList gifts = new GiftList(GiftList.GiftListType.GiftListGroupBag);
        gifts.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseCacheWhenFailed);
        gifts.setListener(simpleListener);
        gifts.getNew();
    }

    public void refresh() {
        initBagAndLevelAndBlance();
    }

    private void initGiftBackground() {

        // Unlike the other requests in this class, no cache policy is set here.
        GiftList gifts = new GiftList(GiftList.GiftListType.GiftListGroup);
        gifts.mRoomid = mRoomId;
        gifts.tid = tid;
        gifts.toUid = toUserUid;
        if (isGiftChallengeGame()) {
            // The challenge flag is added only during a gift-challenge game. Otherwise livegame is
            // left as is.
            gifts.livegame = "gift_challenge";
        }
        gifts.gifttype = param_gifttype;
        gifts.setListener(simpleListener);
        gifts.getNew();
    }

    /**
     * Anonymous accounts skip the balance request, and the label is left as is.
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
                    // True only for the exact string "1". A null value or any other value gives
                    // false.
                    first_recharge = "1".equals(account.first_recharge);
                    // The balance shown depends on the gift type of the gift kept in the send
                    // button's tag. With no Gift tagged, it falls back to type "0".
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
                    // Detaches after the first answer so later account updates do not call back
                    // into this dialog.
                    account.setListener(null);
                }
            });
            account.updateBalance();
        }
    }

}
