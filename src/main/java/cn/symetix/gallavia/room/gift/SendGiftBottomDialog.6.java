package cn.symetix.gallavia.room.gift;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.gallavia.blackbeauty.main.jingxuan2.JX2PlayerFragment;
import cn.gallavia.blackbeauty.main.ui.MainHostActivity;
import cn.gallavia.blackbeauty.room.game.fans.FansEvent;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.alipay.BaseHelper;
import cn.symetix.gallavia.danmaku.AnimateGiftEvent;
import cn.symetix.gallavia.pay.ChargeCashActivity;
import cn.symetix.gallavia.player.PlayerFragmentActivity;
import cn.symetix.gallavia.room.VipBuyActivity;
import cn.symetix.gallavia.room.agora.bean.RoomUserStatus;
import cn.symetix.gallavia.room.agora.ui.dialog.adapter.RoomUpMicUserAdapter2;
import cn.symetix.gallavia.room.gift.event.GiftClick;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.test.ILiveRoomActivity;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.utils.sp.GiftSp;
import cn.symetix.gallavia.utils.sp.ISp;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.dialog.MyDialogFragment;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.widget.MMAlert;
import com.umeng.analytics.MobclickAgent;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Bottom gift panel logic for sending one gift: it fills game and recipient fields, sends the
 * request, then on the result updates balances, animations, box-game rate and the dismiss state.
 */
public class SendGiftBottomDialog implements View.OnClickListener{
    public enum FROM {
        ROOM,       // 直播间
        PLAYER,     //  涵盖小窗和独立播放器
        BOX_SETTING,
        WISH,
        NULL,
    }

    public enum TabType{
        NULL,
        Normal,
        Bag;
    }

    private SendGiftType mSendGiftType;
    public static enum SendGiftType{
        NORMAL,     // 普通送礼
        TIBAO_TI,   // 踢爆
        TIBAO_BAO,  // 爆爆
        SAVEMIC_SAVE,   // 保麦
        SAVEMIC_KILL,   // 爆麦
        GIFT_CHALLENGE, // 礼物挑战
    }

    // 模式标识 A.爱币支付(默认)、B.星光支付
    public static enum AiBiGiftPayModel {
        Aibi("0"),
        Star("2");
        AiBiGiftPayModel(String key){
            this.key = key;
        }
        String key;

        /**
         * An unknown or null key falls back to Aibi.
         */
        public static AiBiGiftPayModel getModel(String key){
            for (AiBiGiftPayModel model : values()){
                if(model.key.equals(key)) return model;
            }
            return Aibi;
        }
    }

    private Handler handler;
    private SendGiftBottomDialog.OnGiftSendSuccessListener onGiftSendSuccessListener;
    private ProgressDialog mProgress;
    private Runnable progressRunnable;

    private User toUser;
    private boolean mLocalNeedDismiss;

    private TextView mGiftSendBtn;

    private String boxGameId;

    private RoomUpMicUserAdapter2 mRoomUpMicUserAdapter;

    private String mRoomId;

    private boolean isJx;

    private AiBiGiftPayModel aiBiGiftPayModel;

    private GiftClick mCurGiftClick;

    private long mBalance;

    private long starBalance;

    private FROM mFrom;

    private FragmentActivity mActivity;

    private void sendGift(Gift gift) {
        // An aibi gift ("0") that also has a star price is charged in whichever pay model the user
        // picked (key "0" or "2"); every other gift pays in its own gift type.
        if ("0".equals(gift.gifttype) && !TextUtils.isEmpty(gift.star_price)) { // 表示爱币礼物
            gift.money_type = aiBiGiftPayModel.key;
        } else {
            gift.money_type = gift.gifttype;
        }

        if (gift == null || mActivity == null) {
            return;
        }

        if (mGiftSendBtn != null) {
            // Blocks repeat taps while a request is in flight; every exit path that ends the
            // request sets it clickable again.
            mGiftSendBtn.setClickable(false);
        }

        // The progress dialog is posted 500 ms after the request starts and cancelled in both
        // finish and fail, so a request that returns sooner never shows it.
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                // Closing first keeps a second progress dialog from stacking on one that is still
                // open.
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
                // Once the activity is finishing, results are dropped so no view or toast touches
                // a dead activity.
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
                // In this callback only errno -1000 takes the success path; any other code shows
                // the error toast and reports failure to the listener without refreshing balances.
                if (req.getErrno() != -1000) {
                    ToastUtils.show(mActivity, ContextError.getErrorString(req.getErrno(), req.getErrObj()));
                    if (onGiftSendSuccessListener != null) {
                        onGiftSendSuccessListener.sendGiftSuccess(false);
                    }

                }else{
                    // The bag refresh depends on the gift currently selected in the panel, not on
                    // the gift object that was sent.
                    Gift fromGift = getCurrentSelectGift();
                    if (fromGift != null && fromGift.tabType == TabType.Bag){
                        initBagGift();
                    }

                    initDataLevelAndBalance();

                    // A zero-price gift also records the fc id; the match is a plain string
                    // compare against "0".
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
                        // Any exception here, a null host included, is ignored and simply skips
                        // the refresh.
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

                    // Each of the three rules below dismisses on its own, and only when
                    // mLocalNeedDismiss is set.
                    if ((gift.isAnimationGift() || (isMultiRoom && gift.ifprecious == 1)) && mLocalNeedDismiss) {
                        dismiss();
                    }

                    if (gift.isDismissDialog() && mLocalNeedDismiss) {
                        dismiss();
                    }

                    if (gift.count > 1 && mLocalNeedDismiss) {
                        dismiss();
                    }

                    // Box-game rate is counted only for gifts to the mic user in a full host room,
                    // otherwise to the room owner or someone in the up-mic list.
                    if (LiveRoomShareObject.isRoomActivity(mActivity)) {
                        boolean isSendToMic = false;
                        if (LiveRoomShareObject.getInstance().isFullRoom() && LiveRoomShareObject.getInstance().isZhuBoFullLiveRoom()) {
                            User micUser = LiveRoomShareObject.getInstance().getMicUser();
                            if (micUser != null && TextUtils.equals(micUser.mUid, gift.touser.uid)) {
                                isSendToMic = true;
                            }
                        } else {
                            if (!LiveRoomShareObject.getInstance().isRoomOwn(gift.touser.uid)) {
                                // mRoomUpMicUserAdapter must be set whenever a room gift goes to
                                // someone other than the owner.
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
                            // Tells box-game views that the stored rate changed so they can reload
                            // it.
                            mActivity.sendBroadcast(new Intent("BROADCAST_BOX_GAME_RATE_UPDATE"));
                        }
                    }
                }
            }

            @Override
            public void onRequestFailed(RequestObj req) {
                // Same guard as on finish: a failed result for a finishing activity is ignored.
                if (mActivity == null || mActivity.isFinishing()) return;
                if (handler != null) {
                    handler.removeCallbacks(progressRunnable);
                }

                closeProgress();
                // Balances and bag are reloaded on every failure, before the error is handled.
                initBagAndLevelAndBlance();
                if (mGiftSendBtn != null) {
                    mGiftSendBtn.setClickable(true);
                }
                if (req.getErrno() != -1000) {
                    // 623 offers the guibin purchase only inside a live room; elsewhere it shows
                    // the plain error toast.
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
                            String alertMsg = mActivity.getString(R.string.is_go_charge) ;

                            String textStarTip = mActivity.getString(R.string.star_enough_tip);
                            String textAibiTip = mActivity.getString(R.string.aibi_enough_tip);
                            // The check is strict: with star_price "10" and count 3 the balance
                            // must exceed 30, so a balance of exactly 30 counts as not enough. The
                            // aibi check below works the same way.
                            boolean isStarEnough = !TextUtils.isEmpty(gift.star_price) && starBalance > Long.valueOf(gift.star_price) * gift.count;
                            boolean isAibiEnough = !TextUtils.isEmpty(gift.price) && mBalance > Long.valueOf(gift.price) * gift.count;

                            String title = null;
                            int page = 0;
                            int okString = R.string.go_pay;
                            // money_type, not gifttype, picks the dialog: when short on aibi,
                            // offer a switch to star if star covers it, and the reverse. If
                            // money_type is neither "0" nor "2", the title stays null and the
                            // charge page stays 0.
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
                                                // Button 102 is the only one that acts. If either
                                                // balance covers the gift, the pay model is flipped
                                                // instead of opening the charge screen, whichever
                                                // balance was enough.
                                                if(starEnough || aibiEnough){
                                                    AiBiGiftPayModel paySelectModel = aiBiGiftPayModel == AiBiGiftPayModel.Aibi ? AiBiGiftPayModel.Star : AiBiGiftPayModel.Aibi;
                                                    aiBiGiftChangePay(paySelectModel, true);
                                                } else {
                                                    ChargeCashActivity.launch(getActivity(), finalPage);
                                                }
                                            }
                                        }
                                    });
                        } else if("1".equals(gift.gifttype)){
                            MMAlert.showMyAlertDialog(getActivity(),
                                    getActivity().getString(R.string.no_diamond_title),
                                    getActivity().getString(R.string.no_enough_diamond),
                                    R.string.go_exchange,
                                    R.string.cancel, new MMAlert.OnAlertSelectId() {
                                        @Override
                                        public void onClick(int whichButton) {
                                            if (whichButton == 102) {
                                                // Diamond gifts ("1") open the charge screen on page
                                                // 1; star gifts below use page 2.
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

        // Recipient, room, accompaniment and mic fields are filled only for gifts sent from a
        // room; with no target user the recipient uid is "0".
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

            if (isTibaoGame()) {
                gift.livegame = "tibao";
                // TIBAO_TI maps to "ti"; any other type here, TIBAO_BAO included, maps to "bao".
                gift.faction = (mSendGiftType == SendGiftType.TIBAO_TI) ? "ti" : "bao";

                if (getActivity() != null && LiveRoomShareObject.isRoomActivity(mActivity)) {
                    switch (mSendGiftType) {
                        case TIBAO_TI:
                            // Assumes any activity that passes isRoomActivity implements
                            // ILiveRoomActivity.
                            if (!((ILiveRoomActivity) getActivity()).canSendTiGift()) {
                                // The request is never sent on this path, so no callback will
                                // restore the button; it has to be re-enabled here.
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

            if(isSaveMicGame()){
                gift.livegame = "baomai";
                // Here SAVEMIC_KILL maps to "ti" and every other type to "bao".
                gift.faction = mSendGiftType == SendGiftType.SAVEMIC_KILL ? "ti" : "bao";
            }

            // If more than one game check is true, the later assignment to livegame wins, so
            // gift_challenge takes precedence.
            if(isGiftChallengeGame()){
                gift.livegame = "gift_challenge";
            }
        }

        gift.param_isJx = isJx;


        // Must stay last: every field and the listener are set first, so onRequestStarted can
        // schedule the progress dialog.
        gift.buyGift();
    }

}
