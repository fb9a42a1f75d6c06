/*
 * Opens a VIP purchase flow as a dialog-styled activity, either for the signed-in user or as a
 * gift to another account. launch() passes a recipient only when it differs from the current user.
 * onCreate() resolves it back and shows ChargeVipListDialog. The dialog's callbacks either feed an
 * order into selectPayWay() or report a cancel. Results arrive in onPayComplete(), which shows a
 * toast, announces success and closes the activity.
 */
package cn.symetix.gallavia.pay;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.agora.event.VipChargeSuccessEvent;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.PayOderInfo;
import com.garretra.kshare.requestobjs.PayVipList;
import com.garretra.kshare.utils.Toaster;

import org.greenrobot.eventbus.EventBus;

public class ChargeVipActivity extends ChargeActivity {
    /**
     * Recipient of the purchase; after onCreate it holds the current account when no "toAccount"
     * extra was passed.
     */
    private Account toAccount;

    private ChargeVipListDialog dialog;
    private PayOderInfo orderInfo;

    /**
     * True only when no "toAccount" extra arrived; it decides whether orders carry a touid.
     */
    private boolean isChargeForSelf;

    private boolean showagreement = true;

    public static void launch(Context ctx) {
        launch(ctx, null);
    }
    
    public static void launch(Context ctx, Account account) {
        launch(ctx, account, true);
    }
    
    /**
     * A null account falls back to the current user, and the extra is added only for a different
     * uid, so a purchase for oneself and launch(ctx) build the same intent.
     */
    public static void launch(Context ctx, Account account, boolean showagreement) {
        if (account == null) {
            account = Session.getCurrentAccount();
        }
        if (ctx == null) {
            return;
        }
        Intent i = new Intent(ctx, ChargeVipActivity.class);
        if (!Session.getCurrentAccount().uid.equals(account.uid)) {
            i.putExtra("toAccount", account);
        }
        i.putExtra("showagreement", showagreement);
        ctx.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the dialog-activity style is in place before
        // the window content is created.
        if (isLightTheme()) {
            setTheme(R.style.bb_AppTheme_White_DialogActivity);
        } else {
            setTheme(R.style.bb_AppTheme_Black_DialogActivity);
        }
        super.onCreate(savedInstanceState);
        // Anonymous users get no dialog, so dialog stays null.
        if (Session.getCurrentAccount().isAnonymous()) {
            return;
        }
        showagreement = getIntent().getBooleanExtra("showagreement", true);
        toAccount = (Account) getIntent().getSerializableExtra("toAccount");
        if (toAccount == null) {
            isChargeForSelf = true;
            toAccount = Session.getCurrentAccount();
        }
        showVipChargeListDialog();
    }

    public ChargeVipListDialog getDialog() {
        return dialog;
    }

    @Override
    public boolean supportThemeChange() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Once the list dialog has been dismissed, for example when coming back from a screen
        // opened during payment, resuming closes the now empty host activity.
        if (dialog != null && !dialog.isShowing()) {
            finish();
        }
    }

    private void showVipChargeListDialog() {
        // A null recipient makes the dialog show the plain title; the gift title is used only when
        // toAccount is not equal to the current account under Account.equals.
        dialog = new ChargeVipListDialog(ChargeVipActivity.this, Session.getCurrentAccount().equals(toAccount) ? null : toAccount, showagreement);
        dialog.show();
        dialog.setCallBack(new ChargeVipListDialog.ChargeVipCallBack() {
            @Override
            public void onItemSelect(PayVipList.VipData data) {
                // Builds the order from the chosen plan: the payer is getAccount().uid, touid
                // stays null for a purchase for oneself, and price, subject and body come from the
                // plan's total_fee and text.
                orderInfo = new PayOderInfo(getAccount().uid);
                orderInfo.touid = isChargeForSelf ? null : toAccount.uid;
                orderInfo.price = String.valueOf(data.total_fee);
                orderInfo.subject = data.text;
                orderInfo.body = data.text;
                selectPayWay(orderInfo, PayType.Vip);
            }
        });
        // Fires on back, an outside touch or the close button, but not after a plan is picked,
        // because the dialog then calls dismiss() rather than cancel().
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // With no plan chosen there is no order yet, so a minimal one is built to give
                // onPayComplete a non-null order to report the cancel with.
                if (orderInfo == null) {
                    orderInfo = new PayOderInfo(getAccount().uid);
                    orderInfo.touid = isChargeForSelf ? null : toAccount.uid;
                }
                ChargeVipActivity.this.onPayComplete(ChargeActivity.PayType.Vip,
                        orderInfo, PayResult.Cancel);
            }
        });
    }

    @Override
    protected void onPayComplete(PayType type, PayOderInfo oderInfo,
            PayResult result) {
        // Results for other pay types, or without an order, just close the activity.
        if (type != PayType.Vip || oderInfo == null) {
            finish();
            return;
        }
        switch (result) {
            case Cancel: {
                // The cancel toast appears only for purchases for oneself, where touid is null or
                // empty.
                if (TextUtils.isEmpty(oderInfo.touid)) {
                    Toaster.showLongToast(getResources().getString(R.string.vip_pay_cancel));
                }
                break;
            }
            case Faild: {
                Toaster.showLongToast(getResources().getString(R.string.vip_pay_fail));
                break;
            }
            case Success: {
                Toaster.showLongToast(getResources().getString(R.string.vip_pay_success));
                EventBus.getDefault().post(new VipChargeSuccessEvent(2));
                // (long) 2e3 is 2000 ms, so the broadcast goes out two seconds after the success
                // event is posted.
                new Handler().postDelayed(() ->
                sendBroadcast(new Intent("BROADCAST_CHARGE_VIP_SUCCESS")), (long) 2e3);
                break;
            }
            default:
                break;
        }
        finish();
    }
}
