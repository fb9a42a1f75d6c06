package cn.symetix.gallavia.room.gift;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.adapter.GiftCountRecommedAdapter;
import cn.symetix.gallavia.pay.ChargeVipActivity;
import cn.symetix.gallavia.room.agora.ui.dialog.adapter.RoomUpMicUserAdapter2;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.test.ILiveRoomActivity;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.test.RoomUtils;
import cn.symetix.gallavia.ui.SimpleWebView;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.URLUtils;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.MyDialogFragment;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.GiftCountConf;
import com.garretra.kshare.requestobjs.GiftList;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.LiveConfig;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ToastUtil;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class SendGiftBottomDialog implements View.OnClickListener {
    /**
     * This is static, so the off-mic confirmation setting is shared by every instance.
     */
    public static boolean check_off_mic = false;
    public enum FROM {
        ROOM, PLAYER, BOX_SETTING,WISH, NULL
    }

    public enum TabType {
        NULL,  Normal, Bag
    }

    private LinearLayout gift_count_layout;// 礼物数量布局面板
    private LinearLayout select_mode_ll;
    private FROM mFrom;
    private TabType currTabType;
    private User toUser;
    private String mRoomId;
    private String boxGameId;
    private String boxGameGiftId;
    private GiftList mGifts;
    private String sFcIds;
    private List<String> sFcIdList;
    private ImageView gift_charge;
    private String first_recharge_url;
    private Gift mGift;
    public ContextStatus contextStatus;
    ViewGroup giftView;
    private GiftCountPopup giftCountPopup;
    private GiftSelectListener giftSelectListener;

    private RoomUpMicUserAdapter2 mRoomUpMicUserAdapter;

    private DialogCarBuy.OnCarBuySuccessListener onCarBuySuccessListener;

    @Override
    public void onClick(View v) {
        int      id = v.getId();

        switch (id) {
            case R.id.select_mode_ll:// 选择支付模式
                showPayModelPopu();
            break;
            case R.id.gift_charge:
                // 充值按钮
                if (Session.getCurrentAccount() != null
                        && !TextUtils.isEmpty(this.first_recharge_url)
                        && this.first_recharge_url.indexOf("gallavia://") == 0) {

                    {
                        String url = this.first_recharge_url.replaceFirst("gallavia://",
                                "http://");
                        GuangChang.Item i = URLUtils.parseUrlToItem(url);
                        UIUtils.GuangChangItemEntryReal((Activity) getActivity(), i,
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
                // Anonymous accounts are sent to the login prompt before any gift handling.
                if(Session.getCurrentAccount().isAnonymous()){
                    KShareUtil.tipLoginDialog((Activity)getActivity());
                    return;
                }
                // The send button's tag holds the selected Gift; a null tag means nothing is
                // selected.
                if (v.getTag() == null) {
                    return;
                }
                // Box setting and wish modes only report the tapped gift to the listener and
                // close; no checks or sending happen.
                if (mFrom == FROM.BOX_SETTING || mFrom == FROM.WISH) {
                    Gift tagGift = (Gift) v.getTag();
                    if (tagGift != null && giftSelectListener != null) {
                        giftSelectListener.onSelect(tagGift);
                    }
                    dismiss();
                    return;
                }
                // When a selected gift is found but hasSelect reports no selection on the current
                // tab, needScrollToCurr locates the gift and returns true, so this click does not
                // send. When no selected gift is found, it returns false and the send goes ahead.
                if(!needScrollToCurr()) {
                    // The peerage check runs before the VIP check; either failing stops the send
                    // without a further message here.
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
                    UIUtils.GuangChangItemEntry((Activity) getActivity(), item, true);
                }
                break;
            case R.id.gift_count_layout:
                // The count popup needs the count config; without it the tap does nothing.
                if (mGifts == null || mGifts.giftcount_conf == null) {
                    return;
                }
                // Only the bag tab offers "send all". It goes first with count -1, and that value
                // is later swapped for the gift's item_count.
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
                                // showGiftCountByState is called even when no gift is selected,
                                // passing null.
                                if (currentGift != null) {

                                    currentGift.count = desc.getCount();
                                    // -1 is the "send all" entry, so the count becomes the whole
                                    // bag stock, e.g. 7 items gives a count of 7.
                                    if(currentGift.count == -1) {
                                        currentGift.count = currentGift.item_count;
                                    }
                                }
                                showGiftCountByState(currentGift);

                            }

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
     * Returns true only when a selected gift exists and hasSelect reports false for the current
     * tab. A null selection returns false.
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
     * A null gift or one with peerage 0 always passes. Otherwise the account needs a non-zero
     * peerage, or an alert offers the peerage page. It also needs fortune_level of at least the
     * gift's fortunelevel, or a toast is shown. Returns false in both refusals.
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
                                    // The uid is appended with "&", so the signed URL is expected
                                    // to already carry a query string.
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
     * VVVIP gifts need a non-zero vip value; otherwise the VIP charge screen opens and the send
     * stops.
     */
    public boolean vipCheck(Activity context, Gift mGift) {
        if (mGift.mPrivilegeType == Gift.GiftPrivilegeType.VVVIP && Session.getCurrentAccount().getExtension().vip == 0){
            ChargeVipActivity.launch(context);
            return false;
        }
        return true;
    }

    public void prepareSendGift(Gift gift) {
        if(mGift == null || gift == null) {
            return;
        }
        ULog.d("SendGiftBottomDialog", "isvotegift:" + gift.isVote);
        // The outgoing gift starts from cope() on the template this.mGift, then takes the clicked
        // gift's fields. Fields not assigned here keep whatever cope() returned. Both the template
        // and the clicked gift must be non-null.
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
        // Marked as a box gift whenever a box game id is set, regardless of tab.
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
        // Red bag items go into a new list, so the outgoing gift does not share the clicked gift's
        // list object.
        if(gift.mType == Gift.GiftType.RedBag && gift.redBagItems != null && gift.redBagItems.size() > 0) {
            mGift.redBagItems = new ArrayList<>();
            mGift.redBagItems.addAll(gift.redBagItems);
        }
        Gift.BagItem bagItem = null;
        // A bag gift gives up its first bag item before the checks below. The room branch's
        // refusals for a missing recipient and for the rate limit put it back at index 0, so a
        // refused send keeps it. An empty list stops here without sending. A null list sends with
        // no bag item.
        if(gift.tabType == TabType.Bag) {
            if(gift.bagItems != null) {
                if(gift.bagItems.size() <= 0) {
                    return;
                }
                ArrayList<Gift.BagItem> bagItems = gift.bagItems;
                bagItem = bagItems.get(0);
                ULog.d("SendGiftBottomDialog","prepareSendGift.bagItem=" + bagItem);
                bagItems.remove(bagItem);
                ULog.d("SendGiftBottomDialog","prepareSendGift.bagItems size=" + bagItems.size());
            }


            // The bag id is set for every bag-tab gift, even when bagItems is null.
            mGift.bpgid = gift.gid;

        }

        // The free-gift ids are reloaded on every send, so another change to the preference is
        // picked up.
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
                // appears in the stored id string.
                if (!mGift.isVote && "0".equalsIgnoreCase(gift.price)) {
                    if (sFcIds.contains(this.mGift.fcid)) {
                        Toaster.showLong(getActivity(), "免费礼物只能送一次哦");
                        return;
                    }
                }
                break;
            case ROOM:
                // Red bags in a room skip the recipient check, the vehicle path and the rate
                // limits, and go straight to sendGift.
                if(gift.mType == Gift.GiftType.RedBag) {
                    break;
                }
                if( toUser == null &&
                        ((gift.mType != Gift.GiftType.SaQian || gift.mType != Gift.GiftType.FamilySaQian)) ) {
                    // With no recipient chosen, the send is refused. The toast depends on whether
                    // anyone is in the mic list.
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
                // Vehicle gifts are bought through DialogCarBuy instead of sendGift. Without a
                // recipient, the uid is "0".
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
                    DialogCarBuy dialogCarBuy = new DialogCarBuy((Activity) getActivity(),
                            mGift);
                    dialogCarBuy.setOnCarBuySuccessListener(onCarBuySuccessListener);
                    dialogCarBuy.showDialog();
                    return;
                }

                Room currentRoom = LiveRoomShareObject.getInstance().getRoom();
                ULog.d("SnsService", "talk_fre_time =" + currentRoom.talk_fre_time+";talk_level="+currentRoom.talk_level+""
                        + ";send_flower_fre_time =" + currentRoom.send_flower_fre_time);

                LiveConfig liveConfig = LiveRoomShareObject.getInstance().getLiveConfig();
                // The rate limit applies only when the price is at or below gift_value_limit. The
                // price must parse as a float, or parseFloat throws NumberFormatException.
                if (Float.parseFloat(gift.price) <= liveConfig.gift_value_limit) {
                    if ("0".equalsIgnoreCase(gift.price)) {
                        // A free gift uses the room's send_flower_fre_time when it is above zero.
                        // For example, with 5, a second free gift within 5000 ms is refused.
                        // Otherwise the global send_gift_freq applies.
                        if (currentRoom.send_flower_fre_time > 0) {
                            if (System.currentTimeMillis() - currentRoom.send_flower_last_time < (currentRoom.send_flower_fre_time * 1000)) {
                                Toaster.showLong(getActivity(),
                                        "管理员限制了刷免费礼物的频率，手慢一点哦");
                                if(bagItem!=null){
                                    gift.bagItems.add(0,bagItem);
                                }
                                return;
                            } else {
                                // The timestamp moves only on an accepted send, so refused taps do
                                // not extend the wait.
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
                        // Paid gifts under the limit always use send_gift_freq, whatever the room
                        // setting is.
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

                // When check_off_mic is set, a recipient who is not on any mic gets a yes/no
                // prompt first. The prompt is skipped if the sender owns a mic or the gift is the
                // box-game gift. Only the positive button sends; the return below never sends
                // directly.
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
                            // The listener is attached after show(); sending happens only through
                            // its positive button.
                            dialog.setISimpleDialogListener(new ISimpleDialogListener() {
                                @Override
                                public void onPositiveButtonClicked(int requestCode) {
                                    sendGift(mGift);
                                }

                                @Override
                                public void onNegativeButtonClicked(int requestCode) {
                                }

                            });
                            // The flag is set while the confirmation is still open, before the
                            // user answers.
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
     * Returns the stored comma-separated free-gift ids, or "" if none are saved.
     */
    public String getLocalLikeId(Context context) {
        return PreferencesUtils.loadPrefString(context, "free_gift", "");
    }

    /**
     * Splits on commas, e.g. "3,9" gives [3, 9]. Null or empty input gives an empty list.
     */
    private List<String> getFcId(String fcIds) {
        List<String> ids = new ArrayList<String>();
        if (!TextUtils.isEmpty(fcIds)) {
            ids.addAll(Arrays.asList(fcIds.split(",")));
        }
        return ids;
    }

    /**
     * Receives the gift tapped in box setting or wish mode.
     */
    public interface GiftSelectListener {
        void onSelect(Gift gift);
    }
}
