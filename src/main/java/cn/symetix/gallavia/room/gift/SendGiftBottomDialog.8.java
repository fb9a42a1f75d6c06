package cn.symetix.gallavia.room.gift;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.logic.ActionLogic;
import cn.symetix.gallavia.mv.NoDoubleClickListener;
import cn.symetix.gallavia.room.agora.bean.RoomUserStatus;
import cn.symetix.gallavia.room.agora.event.GuideTipEvent;
import cn.symetix.gallavia.room.agora.listener.OnUserClickListener;
import cn.symetix.gallavia.room.agora.ui.dialog.adapter.RoomUpMicUserAdapter2;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.AppActions;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Bottom sheet for choosing and sending gifts in a room. It keeps the selected target user, send
 * mode and box-game settings in sync with its views.
 */
public class SendGiftBottomDialog implements View.OnClickListener {
    private OnGiftSendSuccessListener onGiftSendSuccessListener;

    /**
     * 送礼类型
     */
    public enum SendGiftType {
        NORMAL,        //正常送礼
        TIBAO_TI,      //踢爆花
        TIBAO_BAO,     //爆爆花
        SAVEMIC_SAVE,  //救麦
        SAVEMIC_KILL,  //补刀
        GIFT_CHALLENGE,  //挑战
    }

    public enum BoxType {
        ENTRY, PRIZE
    }

    public enum FROM {
        ROOM, PLAYER, BOX_SETTING, WISH, NULL
    }

    /**
     * 底部礼物栏刷新类型
     */
    public enum TabType {
        NULL,
        Normal,
        Bag
    }

    /**
     * Pay currency for gifts, keyed "0" for Aibi and "2" for Star.
     */
    public enum AiBiGiftPayModel {
        Aibi("0"), Star("2");
        String key;

        AiBiGiftPayModel(String key) {
            this.key = key;
        }

        /**
         * Maps a server key to a model; an unknown or null key falls back to Aibi.
         */
        public static AiBiGiftPayModel getModel(String key) {
            for (AiBiGiftPayModel aiBiGiftPayModel : AiBiGiftPayModel.values()) {
                if (aiBiGiftPayModel.key.equals(key)) {
                    return aiBiGiftPayModel;
                }
            }
            return Aibi;
        }
    }

    private Dialog acBottomDialog;
    View sel_user_container;
    View sender_container;
    TextView tv_send_name;
    ImageView iv_arrow;
    ImageView iv_user_face;
    private DialogStatusListener statusListener;
    ViewGroup giftView;

    private FROM mFrom;
    private Gift mGift;
    private User toUser;
    public String actionGifticon;
    private String toUserUid;
    private String mRoomId;
    private String param_gifttype;
    private String tid;
    private FragmentActivity mActivity;
    private SendGiftType mSendGiftType;

    private ImageView gift_charge;
    private ImageView iv_ad;
    private List<Gift> mGiftList;
    private boolean mUseCache;

    private String boxGameId;
    private String boxGiftType;
    private String boxGameGiftId;
    private String boxGameGiftIcon;
    private GiftSelectListener giftSelectListener;
    private TextView mGiftSendBtn;

    private BoxType boxType;
    private RoomUpMicUserAdapter2 mRoomUpMicUserAdapter;

    private OnUserClickListener onUserClickListener;
    private boolean isTaxOutOfLimit;
    private View tbTaxTipLayout;
    private String initSendGiftId;
    private List<GuangChang.Item> mAppActions;
    private List<Integer> mAppActionIntervalList;
    private View gift_charge_layout;
    private Runnable progressRunnable;
    private ProgressDialog mProgress;

    private RelativeLayout sendgift_tip_rl;
    private TextView sendgift_tip_tv;
    private ImageView ic_qipao_triange_iv;

    private AiBiGiftPayModel aiBiGiftPayModel;

    private TabType currTabType;

    /**
     * 取消监听
     */
    public void destroy() {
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

    /**
     * Does nothing until giftView exists; setters may run before inflation. mSendGiftType must be
     * non-null, since switching on null throws NullPointerException. GIFT_CHALLENGE leaves the
     * button as it is.
     */
    private void updateSendType() {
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
                // For kick/boom bids over the tax limit, the tax tip replaces the charge entry.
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

    public interface DialogStatusListener {
        void onShow(int state);

        void onDismiss();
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

    /**
     * mGiftList must be non-null; the log reads its size first. An empty giftId clears the
     * box-game flag and icon on every gift. Otherwise it flags the gift whose gid matches ignoring
     * case and overrides its icon and gifttype. The Normal tab is then refreshed.
     */
    public void setBoxGameGiftId(String giftId, String icon, String giftType) {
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

    /**
     * mUseCache is true when the target uid is unchanged. A null user counts as uid "", so two
     * nulls in a row also reuse the cache.
     */
    public void setToUser2(User touser) {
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

    public interface GiftSelectListener {
        void onSelect(Gift gift);
    }

    public interface OnGiftSendSuccessListener {
        void sendGiftSuccess(boolean isGuard);
    }

    private Handler handler;

    /**
     * The list must be non-null. An empty list hides the user selector. Otherwise each mic user is
     * marked selected when its uid matches toUser. If none matches, toUser is cleared so a gift
     * cannot go to someone no longer on the mic. When toUser is null, no profile fetches happen.
     */
    public void setRoomUpMicUserList(List<RoomUserStatus> list) {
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
                    // Fetches the profile when nickname, face or level (0) is missing, then fills
                    // the shared User object in place.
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
                                // Drops late replies once the dialog is closed, so hidden views
                                // are not touched.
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

    /**
     * updateSenderContainer runs first because the visibility it sets decides whether anything
     * here applies. With no mic users and no target, the sender row is hidden.
     */
    private void updateSenderInfo() {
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

            // The arrow shows only when there is more than one mic user to switch to.
            iv_arrow.setVisibility(mRoomUpMicUserAdapter.getDataItemCount() > 1 ? View.VISIBLE : View.GONE);
            iv_user_face.setVisibility(View.VISIBLE);
            ImageLoaderUtil.getInstance().displayImage(toUser.mFace, iv_user_face);
            tv_send_name.setText(toUser.mNickname);
        }
    }

    /**
     * True only while the dialog exists and is on screen; async callbacks use this as their guard.
     */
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

    //app广场活动广告横幅
    private ActionLogic appActionLogic;

    /**
     * Each reply replaces both list contents and builds a new ActionLogic over them, then starts
     * its banner timer.
     */
    private void getAppActions() {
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

    /**
     * Positions the first-charge bubble against the charge icon's screen position. The arrow's
     * left margin is (48dp - 8dp) / 2 past the icon's left edge. With 96px and 16px widths and the
     * icon at x = 300, it sits at 340. Layout params are cast to RelativeLayout and LinearLayout,
     * so the parents in the layout must stay those types.
     */
    private void setFirstChargTip(String msg) {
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
            // measure(0, 0) passes UNSPECIFIED specs, so the text reports its natural width before
            // it has been laid out.
            sendgift_tip_tv.measure(0, 0);
            int textWidth = sendgift_tip_tv.getMeasuredWidth();
            // Centres the text on a point 16dp right of the icon's edge. With x = 300, 32px and a
            // 200px-wide text, the margin is 300 + 32 - 100 = 232. A wide text near the left edge
            // gives a negative margin.
            int textLeftOffset = position[0] + textSelect_width - textWidth / 2;
            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) sendgift_tip_tv.getLayoutParams();
            p.leftMargin = textLeftOffset;
            sendgift_tip_tv.setLayoutParams(p);
        }
    }

    /**
     * Handles only type 4 tips that carry an item, and never while the Bag tab is current.
     * Duration is in seconds. A non-numeric duration throws inside the try, so the tip stays
     * hidden, though its tag and text are already set.
     */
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
                    // The hide runs later, so it checks the activity again; it may have finished
                    // during the delay.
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

    /**
     * After joining a fan group, fan-privilege gifts lose their ad. The ad view is hidden if such
     * a gift is currently selected.
     */
    public void dealWithJoinFansGroupSuccessLogic() {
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

    /**
     * Besides reading the selected gift, which the send button holds in its tag, this enables and
     * selects the button.
     */
    private Gift getCurrentSelectGift() {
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

    /**
     * Opens the pay-mode popup with its bottom edge on the top of R.id.line: y = lineY - 96dp, x
     * fixed at 12dp. Focusable, and closes on outside touches.
     */
    private void showPayModelPopu() {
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
                // Switches the pay model before closing; NoDoubleClickListener filters rapid
                // repeat taps.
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
}
