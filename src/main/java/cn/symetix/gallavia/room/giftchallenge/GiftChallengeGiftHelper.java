/*
 * Asks the user to confirm reviving a target with gifts, then sends them through the ordinary gift
 * purchase request tagged as a gift challenge. The three public overloads funnel into one that
 * validates input, builds the message and shows the dialog. Confirming calls sendReviveGift, which
 * shows a progress dialog, fires the request and reports the result with a toast. A static weak
 * reference tracks the one open confirm dialog, so a new dialog replaces it and other code can
 * close it.
 */
package cn.symetix.gallavia.room.giftchallenge;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.alipay.BaseHelper;
import cn.symetix.gallavia.room.message.User;

import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.widget.MMAlert;

import java.lang.ref.WeakReference;

/** 复活礼物发送（复用普通礼物接口）。 */
public final class GiftChallengeGiftHelper {

    /**
     * Weak, so the static field does not keep a dialog, and through it its activity, from being
     * collected; at most one dialog is referenced.
     */
    private static WeakReference<Dialog> sReviveConfirmDialog;

    private GiftChallengeGiftHelper() {
    }

    /**
     * Exceptions from dismiss are swallowed and the reference is cleared either way, so a stale
     * dialog never blocks the next one.
     */
    public static void dismissReviveConfirmDialog() {
        Dialog d = sReviveConfirmDialog != null ? sReviveConfirmDialog.get() : null;
        if (d != null && d.isShowing()) {
            try {
                d.dismiss();
            } catch (Exception ignore) {
            }
        }
        sReviveConfirmDialog = null;
    }

    public static void showReviveConfirmAndSend(FragmentActivity activity, Room room, User target) {
        // Defaults: count 0, which is sent as 1, cost 0, and currency 爱币.
        showReviveConfirmAndSend(activity, room, target, 0, 0, "爱币");
    }

    /**
     * 确认后发送 N 个复活礼物（N 不大于 0 时用 1）。
     */
    public static void showReviveConfirmAndSend(FragmentActivity activity, Room room, User target,
            int reviveGiftCount) {
        showReviveConfirmAndSend(activity, room, target, reviveGiftCount, 0, "爱币");
    }

    /**
     * @param reviveCoinCost 复活消耗爱币数
     * @param reviveCoinName 货币单位，如「爱币」
     */
    public static void showReviveConfirmAndSend(FragmentActivity activity, Room room, User target,
            int reviveGiftCount, int reviveCoinCost, String reviveCoinName) {
        // A missing activity, room or target, or a finishing activity, returns with no dialog.
        if (activity == null || activity.isFinishing() || room == null || target == null) {
            return;
        }
        // When processAnonymous returns true the flow stops here.
        if (KShareUtil.processAnonymous(activity)) {
            return;
        }
        // Resolved before the dialog; an empty id still lets the dialog show, but sendReviveGift
        // then returns without sending.
        String gid = GiftChallengeConfigHelper.resolveReviveGiftId(room);
        String nickname = TextUtils.isEmpty(target.mNickname) ? "" : target.mNickname;
        // Non-positive counts become 1, e.g. 0 → 1, while 3 stays 3.
        int giftCount = reviveGiftCount > 0 ? reviveGiftCount : 1;
        String currency = TextUtils.isEmpty(reviveCoinName) ? "爱币" : reviveCoinName;
        // Negative costs are shown as 0, and a null nickname shows as empty.
        String message = activity.getString(R.string.gift_challenge_revive_confirm_coin,
                Math.max(0, reviveCoinCost), nickname, currency);
        // Closes any earlier confirm dialog, so only the newest one is tracked.
        dismissReviveConfirmDialog();
        Dialog dialog = MMAlert.showMyAlertDialog(activity, activity.getString(R.string.tip), message,
                R.string.ok, R.string.cancel, which -> {
                    // Only result code 102 sends; any other result just closes the dialog.
                    if (which == 102) {
                        sendReviveGift(activity, room, target, gid, giftCount);
                    }
                });
        sReviveConfirmDialog = new WeakReference<>(dialog);
        dialog.setOnDismissListener(dlg -> {
            // Clears the field only when it still points at this dialog, so a late dismiss of an
            // older dialog cannot drop the reference to a newer one.
            if (sReviveConfirmDialog != null && sReviveConfirmDialog.get() == dlg) {
                sReviveConfirmDialog = null;
            }
        });
    }

    private static void sendReviveGift(FragmentActivity activity, Room room, User target, String gid,
            int giftCount) {
        if (TextUtils.isEmpty(gid)) {
            return;
        }
        Gift gift = new Gift();
        gift.gid = gid;
        // Clamped again, so the request never carries a count below 1.
        gift.count = Math.max(1, giftCount);
        gift.livegame = "gift_challenge";
        gift.touser = new Gift.SimpleUser();
        gift.touser.uid = target.mUid;
        gift.touser.nickname = target.mNickname;
        gift.touser.room = room.rid;
        // The accompaniment id is set only when the target has a banzou object.
        if (target.mBanzou != null) {
            gift.mBzid = target.mBanzou.bzid;
        }
        gift.mMicId = target.mMicId;
        // Progress is shown before the request and closed in both the finished and the failed
        // callback.
        Dialog progress = BaseHelper.showProgress(activity, "", "正在赠送", false, true);
        gift.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj requestObj) {
                closeProgress(progress);
                handleSendResult(activity, requestObj);
            }

            @Override
            public void onRequestFailed(RequestObj requestObj) {
                closeProgress(progress);
                handleSendResult(activity, requestObj);
            }
        });
        gift.buyGift();
    }

    private static void handleSendResult(FragmentActivity activity, RequestObj requestObj) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Nothing is shown if the activity is gone; errno -1000 takes the second branch's short
        // toast, and any other errno shows the error text from ContextError.
        if (requestObj.getErrno() != -1000) {
            ToastUtils.show(activity, ContextError.getErrorString(requestObj.getErrno(), requestObj.getErrObj()));
        } else {
            Toaster.showShortToast("赠送成功");
        }
    }

    private static void closeProgress(Dialog dialog) {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception ignore) {
            }
        }
    }
}
