/*
 * Dialog-styled checkout for a first recharge of a fixed amount passed in the launch intent.
 * onCreate turns away anonymous users and intents without the amount, then starts two requests
 * side by side: an account balance refresh that records the first-recharge notify URL, and a price
 * conversion whose reply opens the payment-method choice. onPayComplete, invoked by the base class
 * when payment ends, either opens that notify URL with the amount attached or shows a result
 * toast, and closes the activity in every case.
 */
package cn.symetix.gallavia.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.URLUtils;

import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.PayOderInfo;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;

import java.util.HashMap;

public class FirstChargeActivity extends ChargeActivity {
    /**
     * Intent extra key for the amount; also reused as the query key when the amount is added to
     * the notify URL.
     */
    public static final String PARAM_MONEY = "money";

    /**
     * Filled asynchronously by updataAccount; stays empty until the account refresh replies.
     */
    public String result_url = "";
    public String money = "";
    public static void launch(Context context, String money) {
        Intent intent = new Intent(context, FirstChargeActivity.class);
        intent.putExtra(PARAM_MONEY, money);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate so the dialog style applies to the window.
        if (isLightTheme()) {
            setTheme(R.style.bb_AppTheme_White_DialogActivity); // 有了模式对话框效果
        } else {
            setTheme(R.style.bb_AppTheme_Black_DialogActivity); // 有了模式对话框效果
        }
        super.onCreate(savedInstanceState);
        if (Session.getCurrentAccount().isAnonymous()) {// 未登录，退出此页面
            finish();
            return;
        }
        // Without the amount there is nothing to charge, so the screen closes.
        if (getIntent() != null && getIntent().hasExtra(FirstChargeActivity.PARAM_MONEY)) {
            money = getIntent().getStringExtra(FirstChargeActivity.PARAM_MONEY);
            updataAccount();
            getPayinfo(money);
        } else {
            finish();
        }
    }

    private void updataAccount() {
        // 更新用户资料
        final Account account = Session.getCurrentAccount();
        if (!account.isAnonymous()) {
            // The listener removes itself after the first reply, so later updates of the shared
            // account do not overwrite result_url.
            account.setListener(new SimpleRequestListener() {
                @Override
                public void onRequestFinished(RequestObj object) {
                    result_url = account.first_recharge_notify_url;
                    // account已经更新，解绑定
                    account.setListener(null);
                }
            });
            account.updateBalance();
        }
    }

    private void getPayinfo(String money) {
        final PayOderInfo info = new PayOderInfo(Session.getCurrentAccount().uid);
        info.price = String.valueOf(money);
        // The listener is registered afterwards; its reply hands the filled order to the base
        // class with the Custom pay type.
        info.convertRMBToAiBi();
        info.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj object) {
                ULog.out("ChargeCrashActivity:onMoneyConfirm:" + String.valueOf(info));
                selectPayWay(info, PayType.Custom);
            }
        });
    }

    @Override
    protected void onPayComplete(PayType type, PayOderInfo info, PayResult result) {
        if (info == null ) {
            finish();
            return;
        }
        switch (result) {
            case Success:
                if (!TextUtils.isEmpty(result_url) && result_url.indexOf("gallavia://") == 0) {
                    GuangChang.Item item = URLUtils.parseUrlToItem(result_url.replaceFirst("gallavia://", "http://"));
                    HashMap<String, String> map = new HashMap<>();
                    map.put(PARAM_MONEY, money);
                    // The amount is passed to KURL.urlEncode under the money key for the page
                    // being opened.
                    item.url = KURL.urlEncode(item.url, map, true);
                    UIUtils.GuangChangItemEntryReal(this, item, true, false);
                } else {
                    Toaster.showLongToast(getResources().getString(R.string.pay_success));
                }
                break;
            case Faild:
                Toaster.showLongToast(getResources().getString(R.string.pay_fail));
                break;
            case Cancel:
                // The cancel toast is skipped when the order names a target user in touid.
                if (TextUtils.isEmpty(info.touid))
                    Toaster.showLongToast(getResources().getString(R.string.pay_cancel));
                break;
        }
        finish();
    }

    @Override
    public boolean supportThemeChange() {
        // The theme is fixed at creation from isLightTheme, so live theme switching is turned off.
        return false;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

}
