package cn.symetix.gallavia.room.gift;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.pay.ChargeCashActivity;
import cn.symetix.gallavia.player.PlayerRedBagDialog;
import cn.symetix.gallavia.room.RoomGiftAdapter;
import cn.symetix.gallavia.room.gift.event.GiftClick;
import cn.symetix.gallavia.ui.SimpleWebView;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.umeng.LoginRecoder;
import cn.symetix.gallavia.utils.sp.GiftSp;
import cn.symetix.gallavia.utils.sp.ISp;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.GiftList;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ULog;

import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Bottom dialog for choosing and sending a gift. Normal and Bag tabs each use an outer ViewPager
 * of SendGiftTabView pages, and each of those holds an inner pager of grids. Selection arrives as
 * GiftClick events on the main thread.
 */
public class SendGiftBottomDialog implements View.OnClickListener {

    private List<Gift> mGiftList;
    private List<Gift> mGiftBagList;
    private FragmentActivity mActivity;
    private Dialog acBottomDialog;
    private ViewPager mViewPager, mViewPagerBag;
    private SendGiftTabAdapter mAdapter;
    private SendGiftTabAdapter mAdapterBag;

    public ContextStatus contextStatus;
    private GiftList mGifts;
    private DialogFragment mRedDialogFragment;
    private ProgressDialog mProgress;

    private FROM mFrom;
    private SendGiftType mSendGiftType;
    private TabType currTabType;
    private TabGiftListInfo activeTabInfo;

    private String tid;
    private String location_gid;
    private Handler handler;
    private int mIntSendGiftCount;// 选中礼物的赠送数量

    private Gift mGift;
    private GiftClick mCurGiftClick;
    private ImageView gift_charge;
    private View gift_charge_layout;
    private LinearLayout gift_count_layout;
    private TextView mGiftSendBtn;
    private List<String> sFcIdList;
    private String sFcIds;
    private TextView select_count_tv;
    private RelativeLayout sendgift_tip_rl;

    public enum TabType {
        NULL, Normal, Bag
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

    public enum SendGiftType {
        NORMAL, TIBAO_TI, TIBAO_BAO, SAVEMIC_SAVE, SAVEMIC_KILL, GIFT_CHALLENGE
    }

    public enum FROM {
        ROOM, PLAYER, BOX_SETTING, WISH, NULL
    }

    public enum AiBiGiftPayModel {
        Aibi("0"), Star("2");

        String key;

        AiBiGiftPayModel(String key) {
            this.key = key;
        }

        /**
         * An unknown or null key falls back to Aibi, so callers always get a model.
         */
        public static AiBiGiftPayModel getModel(String key) {
            for (AiBiGiftPayModel model : AiBiGiftPayModel.values()) {
                if (model.key.equals(key))
                    return model;
            }
            return Aibi;
        }
    }

    private AiBiGiftPayModel aiBiGiftPayModel;

    /**
     * Exceptions from dismiss are swallowed. The field is nulled so a second call does nothing.
     */
    private void closeProgress() {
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
        // A null list means nothing is saved.
        if (sFcIdList == null) {
            return;
        }
        // The "free_gift" preference is a comma-joined fcid string: an empty list writes the fcid
        // alone, otherwise it is appended to sFcIds, e.g. "a,b" plus "c" gives "a,b,c".
        if (sFcIdList.size() == 0) {
            PreferencesUtils.savePrefString(getActivity(), "free_gift", mGift.fcid);
        } else {
            PreferencesUtils.savePrefString(getActivity(), "free_gift", sFcIds + "," + mGift.fcid);
        }
        sFcIdList.add(mGift.fcid);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGiftClick(GiftClick obj) {
        // Every open dialog receives every GiftClick, so events are matched on dialogHash; clicks
        // from another instance's grids are ignored. The red bag dialogs are launched with this
        // same hashCode().
        if (obj.dialogHash != hashCode())
            return;
        mCurGiftClick = obj;

        // Anonymous users get the dialog closed and a guest-login event recorded before any
        // selection state is touched.
        if (KShareUtil.processAnonymous(getActivity())) {
            dismiss();
            // 游客登录事件统计
            LoginRecoder.on_send_gift(getActivity(), false);
            return;
        }
        ULog.d("SendGiftBottomDialog", "Giftlocate.onGiftClick=" + obj.gift);
        // 非游客登录事件统计
        LoginRecoder.on_send_gift(getActivity(), true);

        // A click from a tab that is not the current one is dropped after login tracking and
        // changes nothing.
        if (currTabType != obj.tabType) {
            return;
        }
        // Red bags are never kept as the selection: the send button is disabled, Normal-list flags
        // are cleared, and the method returns before the balance, banner and experience updates.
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
            // The gift put in the send button's tag carries the tab and the current send count. A
            // later send reads it from there.
            obj.gift.count = mIntSendGiftCount;
            mGiftSendBtn.setTag(obj.gift);
            mGiftSendBtn.setEnabled(true);
            mGiftSendBtn.setSelected(true);
            notifyData(obj.tabType);
            showGiftCountByState(obj.gift);
        }

        // This also runs when obj.gift is null; the balance update then treats the gift type as
        // "0".
        updateBalanceOrBagInfo(obj.tabType, obj.gift);
        updateADBanner(obj.gift);

        updataExperience(mGiftBagList, obj.gift);

        // The first-charge tip is refreshed from the String kept in its tag, and only while it is
        // visible.
        if (sendgift_tip_rl != null && sendgift_tip_rl.getVisibility() == View.VISIBLE && sendgift_tip_rl.getTag() != null && sendgift_tip_rl.getTag() instanceof String) {
            setFirstChargTip((String) sendgift_tip_rl.getTag());
        }
    }

    private void showRedBagDialog(Gift gift) {
        if (Gift.GiftType.RedBag == gift.mType) { // 红包
            if (FROM.PLAYER == mFrom) {
                mRedDialogFragment = PlayerRedBagDialog.launch(getActivity(), gift, tid, hashCode());
            } else {
                mRedDialogFragment = RedBagDialog.launch(getActivity(), gift, hashCode());
            }
        }
    }

    /**
     * True only while a launched red bag dialog is currently showing.
     */
    public boolean isCreateingRedBag() {
        if (mRedDialogFragment == null)
            return false;
        if (mRedDialogFragment.getDialog() == null)
            return false;
        if (!mRedDialogFragment.getDialog().isShowing())
            return false;
        return true;
    }

    private void showGiftCountByState(Gift gift) {
        // The flag is one-shot: it is cleared here and skips showing the count picker exactly
        // once.
        if (contextStatus.Tag_Send_Gift_Abnormal_User_MicDown) {
            contextStatus.Tag_Send_Gift_Abnormal_User_MicDown = false;
            return;
        }
        showGiftCount(gift);
    }

    private GiftCountPopup giftCountPopup;

    /**
     * WISH always shows the count. Elsewhere multi "1" shows it only once giftcount_conf has
     * loaded, "0" hides it and closes an open popup, and any other value hides it.
     */
    private void showGiftCount(Gift gift) {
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
        if (tabType == null)
            return;
        // A null gift is treated as gift type "0".
        String gifttType = gift != null ? gift.gifttype : "0";
        switch (tabType) {
            case Normal:
                setBalanceTv(gifttType);
                // The listener is rebound on every call so it captures this gift's type for the
                // charge page.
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

                // A Bag tab with no gift returns before rebinding the click listener, so the
                // previous one stays.
                if (gift == null) {
                    setBalanceTv2(gifttType);
                    return;
                }

                ArrayList<Gift.BagItem> bagItems = gift.bagItems;
                // Only the first bag item is used for the balance and the detail link. An empty
                // list leaves the text and listener unchanged.
                if (bagItems != null && bagItems.size() != 0) {
                    setBalanceBagTv(bagItems.get(0).money, gift.gifttype);
                    gift_charge_layout.setOnClickListener(v -> {
                        if (Session.getCurrentAccount().isAnonymous()) {
                            dismiss();
                            KShareUtil.tipLoginDialog(getActivity());
                            return;
                        }
                        // uid and bpid are appended after addSigToUrl has processed the url.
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
        // "0" opens page 0 under the Aibi model and page 2 under Star. "1" and "2" open pages 1
        // and 2, and anything else, null included, opens page 0.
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
        if (mGiftSendBtn != null) {
            mGiftSendBtn.setTag(null);
            mGiftSendBtn.setEnabled(false);
        }
    }

    /**
     * 根据gid,结合不同的tab,选定到该礼物所在的位置
     */
    public boolean locate(TabType tabType, String gid) {
        ULog.d("SendGiftBottomDialog", "locate_giftId=" + gid + ",tabType=" + tabType);

        // An empty gid falls back to the first Normal-list gift even when tabType is Bag.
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

        // Stored so the delayed retries below locate the same gift again.
        location_gid = gid;
        List<Gift> targetList = tabType == TabType.Normal ? mGiftList : mGiftBagList;
        ViewPager currPager = tabType == TabType.Normal ? mViewPager : mViewPagerBag;
        SendGiftTabAdapter targetAdapter = tabType == TabType.Normal ? mAdapter : mAdapterBag;
        Gift gift = null;
        // Only the matching gift stays selected. If none matches, every flag in the list has
        // already been cleared when false is returned.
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
            // gift.pos is the outer page. It is shifted by one when activeTabInfo is set, e.g. pos
            // 2 becomes item 3.
            int outterPagePos = gift.pos;
            int giftPos = gift.pos;
            if (activeTabInfo != null) {
                outterPagePos = outterPagePos + 1;
            }
            int innerIndex = -1;
            int selectGiftIndex = -1;
            List<Gift> tempList = new ArrayList<Gift>();
            // Gifts are counted the way the page shows them: same outer page, and either All or
            // matching the source (PLAYER → OnlyPlayer, others → OnlyRoom). With a page size of 8,
            // index 10 lands on inner page 1.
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
            // The outer page is set first. The post gives the pager a pass to create its page
            // views before they are read.
            currPager.setCurrentItem(outterPagePos);
            handler.post(() -> {
                if (innerPagePos != -1) {
                    // Stop if the dialog was closed while the post was queued.
                    if (acBottomDialog == null || !acBottomDialog.isShowing()) {
                        return;
                    }
                    SendGiftTabView sendGiftTabView = targetAdapter.getCurrPageView();
                    if (sendGiftTabView == null) {
                        ULog.d("SendGiftBottomDialog", "Giftlocate.sendGiftTabView not init,100 millisecond retry~~~");
                        // The tab view is not built yet, so the whole locate is retried after 50
                        // ms. Retries continue until the view exists or the dialog closes.
                        handler.postDelayed(() -> locate(tabType, location_gid), 50);
                        return;
                    }
                    ViewPager innerPager = sendGiftTabView.getViewPager();

                    if (innerPager != null) {
                        SendGiftPagerAdapter innerPagerAdapter = (SendGiftPagerAdapter) innerPager.getAdapter();
                        innerPager.setCurrentItem(innerPagePos);
                        ULog.d("SendGiftBottomDialog", "Giftlocate.innerPager child count=" + innerPager.getChildCount());
                        // Posted again so the inner pager has switched pages before its current
                        // view is read.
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
                            // If no gift in the grid is selected, position 0 is clicked.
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
                            // Posted on the grid so its children are laid out before getChildAt is
                            // used for the click.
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
            return true;
        }
        return true;
    }

    //判断tabtype下是否有选中的礼物
    private boolean hasSelect(TabType tabType) {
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
        // Only pages the ViewPager currently holds as children are refreshed. A null pager is a
        // no-op.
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

}
