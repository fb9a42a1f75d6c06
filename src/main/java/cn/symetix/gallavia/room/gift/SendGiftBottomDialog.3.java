package cn.symetix.gallavia.room.gift;

import android.animation.Animator;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.utils.AnimatorHelper;
import cn.symetix.gallavia.utils.sp.GiftSp;
import cn.symetix.gallavia.utils.sp.ISp;
import cn.symetix.gallavia.widget.GiftDialogTabLayout;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.ULog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/*
 * Send-gift dialog: balance display, first-charge tag, gift list and bag list
 * updates, and tab switching.
 */
public class SendGiftBottomDialog implements View.OnClickListener {

    /**
     * Pay mode for gifts that can be paid two ways. The key is the value sent and compared as a
     * string.
     */
    public enum AiBiGiftPayModel {
        Aibi("0"), Star("2");
        String key;
        AiBiGiftPayModel(String key){
            this.key = key;
        }
        /**
         * Any unknown or null key falls back to Aibi, so callers always get a usable mode.
         */
        public static AiBiGiftPayModel getModel(String key){
            for (AiBiGiftPayModel item:values()){
                if(item.key.equals(key))
                    return item;
            }
            return Aibi;
        }
    }
    private TabGiftListInfo activeTabInfo;
    private View bottomInfoView;
    private String boxGameGiftIcon;
    private String boxGameGiftId;
    private String boxGiftType;
    private long diamondBalance;
    private GiftDialogTabLayout flyco_tab_layout;
    private ImageView gift_charge;
    private TextView gift_user_gold_num;
    private ImageView iv_bag_empty;
    private ImageView iv_gold;
    private SendGiftTabAdapter mAdapter;
    private SendGiftTabAdapter mAdapterBag;
    private long mBalance;
    private TextView mGiftSendBtn;
    private ViewPager mViewPager;
    private ViewPager mViewPagerBag;
    private View rl_bag;
    private FrameLayout select_mode_fl;
    private LinearLayout select_mode_ll;
    private long starBalance;
    private TextView tv_bag_title;
    private View v_bag_indicator;
    private FROM mFrom;
    private FragmentActivity mActivity;
    private List<Gift> mGiftList;
    private List<Gift> mGiftBagList;
    Theme mTheme;
    private boolean first_recharge;
    private AiBiGiftPayModel aiBiGiftPayModel;
    private TabType currTabType;

    /**
     * Fetches balances on a clone of the session account, so the listener set here never stays on
     * the shared account. Anonymous users get no request, and the displayed balance is left as it
     * was.
     */
    private void initBalance2(){
        try {
          final Account account = (Account)Session.getCurrentAccount().clone();
          if(!account.isAnonymous()){
              account.setListener(new SimpleRequestListener(){
                  @Override
                  public void onRequestFinished(RequestObj request) {
                      // Only the Aibi balance text is rewritten here. The diamond value is stored
                      // for the next setBalanceTv2 call.
                      mBalance = account.mBalance;
                      diamondBalance = account.diamond;
                      gift_user_gold_num.setText(String.format("%s 爱币", CommonUtil.addSplit(String.valueOf(mBalance))));
                      first_recharge = "1".equals(account.first_recharge);
                      ULog.d("SendGiftBottomDialog","account.first_recharge=="+account.first_recharge);
                      setFirstChargeTag();
                      // The listener is cleared after the first reply so the clone does not call
                      // back again.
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
     * The first-charge tag is refreshed on every tab. The balance text is only rewritten on the
     * gift tabs, because the bag tab shows its own count through setBalanceBagTv.
     */
    private void setBalanceTv(String giftType){
        setFirstChargeTag();
        if(currTabType != TabType.Normal && currTabType != TabType.NULL)return;
        setBalanceTv2(giftType);
    }
    /**
     * giftType "1" shows diamonds and "2" shows stars. Any other type depends on the selected
     * gift: without a star_price it shows Aibi only and hides the pay-mode switch. With a
     * star_price it shows the switch, and aiBiGiftPayModel picks which balance is displayed.
     */
    private void setBalanceTv2(String giftType){
            // The text views may not be bound yet, in which case nothing is shown.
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
     * Bag tab only. The pay-mode frame is always hidden because bag gifts are not bought, and
     * balance is the count passed in, formatted into the string resource for the gift type.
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
     * The first-charge badge needs all four conditions together: Normal tab, a selected gift of
     * type "0", Aibi pay mode and the first_recharge flag. Any missing one keeps the count below
     * 4.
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
            // INVISIBLE keeps the badge's space in the layout, so the row does not shift when it
            // toggles.
            gift_charge.setVisibility(View.INVISIBLE);
            gift_charge.setImageBitmap(null);
        }
    }
    private void updateGiftList(List<Gift> gifts) {
        ULog.d("SendGiftBottomDialog", "updateGift begin");
        // A null or empty list leaves the current gifts and tabs untouched.
        if (gifts == null || gifts.size() == 0) {
            return;
        }

        mGiftList.clear();

        ULog.d("SendGiftBottomDialog", "updateGiftList:gifts size=" + gifts.size() + ",mGiftList size=" + mGiftList.size());

        // LinkedHashMap keeps insertion order, so activeTabInfo, put first, becomes the first tab
        // and the others follow the order of first appearance in gifts.
        Map<Integer, TabGiftListInfo> map = new LinkedHashMap<>();

        if (activeTabInfo != null) {
            // The active tab's gifts also join mGiftList, so lookups by gid can find them.
            mGiftList.addAll(activeTabInfo.gifts);
            map.put(activeTabInfo.pos, activeTabInfo);
            ULog.d("SendGiftBottomDialog", "updateGiftList.activeTabInfo.pos=" + activeTabInfo.pos + ",label=" + activeTabInfo.label);
        }

        ULog.d("SendGiftBottomDialog", "updateGift 001");

        for (int i = 0; i < gifts.size(); i++) {
            Gift gift = gifts.get(i);
            if (gift != null) {
                // Every non-null gift joins mGiftList, even when no tab is created for it or it is
                // filtered out of its tab below.
                mGiftList.add(gift);
                int pos = gift.pos;
                String label = gift.label;

                // A tab is created from the first gift with a given pos that passes the
                // tabViewType check. ROOM skips type 2 and PLAYER skips type 1, so a later gift
                // with the same pos can still create the tab.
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

                TabGiftListInfo tabInfo = map.get(pos);

                // mViewType decides whether a gift is shown in its tab for this source. With
                // FROM.NULL no tab receives gifts, so every tab is removed below.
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
        // Re-applied before the early return, so the box-game selection is kept even when no tab
        // is built.
        setBoxGameGiftId(boxGameGiftId, boxGameGiftIcon, boxGiftType);

        if (map.size() == 0) {
            return;
        }

        final List<TabGiftListInfo> categories = new ArrayList<>();
        categories.addAll(map.values());
        // Tabs left with no gifts are dropped and never shown as empty pages.
        Iterator<TabGiftListInfo> iterator = categories.iterator();
        while (iterator.hasNext()) {
            TabGiftListInfo info = iterator.next();
            if (info == null || info.gifts == null || info.gifts.size() == 0) {
                iterator.remove();
            }
        }

        mAdapter = new SendGiftTabAdapter(this, categories, TabType.Normal);
        mViewPager.setAdapter(mAdapter);
        flyco_tab_layout.setTitleSize(map.size());
        flyco_tab_layout.setViewPager(mViewPager);

        // A new adapter loses the selection state, so switchTab restores the send button, balance
        // and banner for the current tab.
        switchTab(currTabType);
        ULog.d("SendGiftBottomDialog", "updateGift end");
    }

    private void updateBagGiftList(List<Gift> gifts) {
        // Cleared first, so an empty or null input empties the bag.
        mGiftBagList.clear();
        if (gifts == null || gifts.size() == 0){
            updataExperience(gifts,findSelectGift(currTabType));
            mViewPagerBag.setVisibility(View.GONE);
            if(currTabType == TabType.Bag){
                bottomInfoView.setVisibility(View.INVISIBLE);
                resetSelectedGift();
            }
            // Only the image is chosen here. switchTab(Bag) makes it visible.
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
            // The notify state is stored before the list is shown, so the red dot reflects this
            // list.
            ISp.BaseSp.getSp(KShareApplication.getInstance(), GiftSp.class).setBagGiftNotify(gifts);
            refreshNotify();
            mGiftBagList.addAll(gifts);
            mViewPagerBag.setVisibility(View.VISIBLE);
            iv_bag_empty.setVisibility(View.GONE);
            List<TabGiftListInfo> item = new ArrayList<>();
            // The bag is a single tab at pos 0 that shares mGiftBagList by reference rather than
            // holding a copy.
            TabGiftListInfo mTabGiftListInfo = new TabGiftListInfo(0, "");
            mTabGiftListInfo.gifts  = mGiftBagList;
            item.add(mTabGiftListInfo);

            String getSelectBagGiftId = ISp.BaseSp.getSp(mActivity,GiftSp.class).getSelectBagGiftId();
            Gift mBagSelectGift = null;
            if(!TextUtils.isEmpty(getSelectBagGiftId)){
                 // If several gifts share the stored gid, the last one wins.
                 for(Gift item2:gifts){
                     if(item2!=null && getSelectBagGiftId.equals(item2.gid)){
                         mBagSelectGift = item2;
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
            mAdapterBag = new SendGiftTabAdapter(this, item, TabType.Bag);
            mViewPagerBag.setAdapter(mAdapterBag);
            if(currTabType == TabType.Bag){
                //当前在背包页
                updateBalanceOrBagInfo(currTabType,mBagSelectGift);
                updateADBanner(mBagSelectGift);
                updataExperience(mGiftBagList,mBagSelectGift);
            }
        // The pager is scrolled to the selection only after the new adapter is attached.
        if(currTabType == TabType.Bag && mBagSelectGift!=null) {
            locate(TabType.Bag,getSelectBagGiftId);
        }
    }

    /**
     * Side effect: every gift in the list gets isSelect set, true only for those whose gid
     * matches. Gifts with a null gid would throw here. Returns 0 when nothing matches.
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
        // The index counts only gifts on the same tab that are visible for mFrom, matching what
        // the tab actually displays.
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
            // For example, with 8 gifts per page a selected index of 10 gives inner page 1.
            innerPage = selectGiftIndex / SendGiftPagerAdapter.count;
        }
        ULog.d("SendGiftBottomDialog", "Giftlocate.selectGiftIndex=" + selectGiftIndex + ",innerPagePos=" + innerPage);

        return innerPage;
    }

    public void clearBagPageRecord() {
        resetBagSelectGift();
        notifyData(TabType.Bag);
    }

    /**
     * The field is set first because the helpers called next read currTabType.
     */
    public void switchTab(TabType currTabType) {
        this.currTabType = currTabType;
        Gift gift = findSelectGift(currTabType);
        updateBalanceOrBagInfo(currTabType, gift);
        updateADBanner(gift);
        updataExperience(mGiftBagList, gift);
        if (gift != null) {
            ULog.d("SendGiftBottomDialog", "switchTab.selectGift=" + gift.name);
            // The gift carries its tab type on the button tag, so the send handler knows whether
            // it came from the bag.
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
            // NULL switches without animation and hides the bag.
            case NULL:
                mViewPager.setVisibility(View.VISIBLE);
                rl_bag.setVisibility(View.INVISIBLE);
                break;
            case Normal:
                // Both views stay visible while they cross-fade. The end listener then hides the
                // bag.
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
                // Restores the tab highlight that the Bag case turned off.
                flyco_tab_layout.enable(mViewPager.getCurrentItem());
                break;
            case Bag:
                // Opening the bag clears its new-item notice.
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
                // Tabs show no selection while the bag is open.
                flyco_tab_layout.dissable();
                break;
            default:
                break;
        }
    }

    public enum FROM{
            ROOM,PLAYER,BOX_SETTING,WISH,NULL
    }
    public enum TabType{
       NULL,Normal,Bag
    }
    /**
     * One gift tab. innerPosi is the inner page the tab opens on, and pos is the tab key taken
     * from Gift.pos.
     */
    class TabGiftListInfo {
        public TabGiftListInfo(int pos,String label) {
            this.pos = pos;
            this.label = label;
        }

        int pos;
        List<Gift> gifts = new ArrayList<>();

        String label;
        int innerPosi = 0;
    }

}
