/*
 * Runs a recharge or VIP payment flow and reports each outcome to a subclass through
 * onPayComplete. selectPayWay shows a ChargePayDialog, checks whether the account needs
 * authentication, and may route through face verification before goCharge copies the chosen order
 * into the payOderInfo created in onCreate and requests an order of the PayType's kind. When that
 * request succeeds, the listener calls pay, which hands the order string to WeChat or Alipay.
 * WeChat results arrive as broadcasts in PayReceiver and Alipay results arrive in mHandler, and a
 * success starts an order status query whose outcome the listener passes to onPayComplete.
 * payOderInfo, mType, mProgress and failRequestNum are shared by all of these paths.
 */
package cn.symetix.gallavia.pay;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.alipay.BaseHelper;
import cn.symetix.gallavia.alipay.Result;
import cn.symetix.gallavia.login.LoginByThirdActivity;
import cn.symetix.gallavia.manager.FaceVerificationManager;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.ui.FaceVerificationActivity;
import cn.symetix.gallavia.umeng.ChargeRecoder;
import cn.symetix.gallavia.umeng.ChargeRecoder.RESULT;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;
import cn.symetix.gallavia.wxapi.WeiXinPay;

import com.alipay.sdk.app.PayTask;
import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.MyDialogFragment;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.NeedAuthToRecharge;
import com.garretra.kshare.requestobjs.PayOderInfo;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UserIdentify;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;

import java.util.Map;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

public abstract class ChargeActivity extends BaseFragmentActivity {
    /**
     * Used as the request code when FaceVerificationActivity is launched, and onActivityResult
     * also expects it back as the result code.
     */
    private static final int FaceVerifyRequestCode = 100;
    /**
     * pay compares payOderInfo.payType with this value and with PAY_WEI_XIN to choose the channel,
     * and any other value starts no payment.
     */
    public static final String PAY_ALIPAY = "alipay";
    public static final String PAY_WEI_XIN = "weixin";
    private static final int SDK_CHECK_FLAG = 2;
    /**
     * Marks the message that the Alipay worker thread posts to mHandler with the payV2 result map
     * as msg.obj.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * The three WEIXIN_PAY_*_BROADCAST actions are the only actions registerPayReceiver adds to
     * PayReceiver's filter.
     */
    public static final String WEIXIN_PAY_CANCEL_BROADCAST = "weixin_pay_cancel_broadcast";
    public static final String WEIXIN_PAY_FAIL_BROADCAST = "weixin_pay_fail_broadcast";
    public static final String WEIXIN_PAY_SUCCEED_BROADCAST = "weixin_pay_succeed_broadcast";
    private Account account;

    /**
     * Selects which order request getOrderInfo sends and which status query follows a payment:
     * System and Custom share getOrderStatus, while Vip uses getOrderStatusVip.
     */
    public enum PayType {
        System,
        Custom,
        Vip
    }

    /**
     * Values passed to onPayComplete; WAITING is sent only for Alipay status 8000, and failures
     * reported by either payment SDK also arrive as Cancel.
     */
    public enum PayResult {
        Success,
        WAITING,
        Faild,
        Cancel
    }

    private PayReceiver mPayReceiver;
    /**
     * Set in goCharge and read by the receiver, the handler and the listener; while it is still
     * null, status queries are skipped.
     */
    private PayType mType;

    @Override
    public boolean supportThemeChange() {
        return false;
    }

    /**
     * Receives the WeChat result broadcasts while the activity is alive, being registered in
     * onCreate and unregistered in onDestroy.
     */
    private class PayReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Set for every broadcast this receiver gets, whatever the action.
            qqPayOver = true;
            String action = intent.getAction();
            ULog.out("PayReceiver.onReceive:" + action);
            ULog.d(TAG, "intent.getAction()=" + intent.getAction());
            // On success the charge is recorded immediately, but onPayComplete waits until the
            // order status query answers through the listener.
            if (!TextUtils.isEmpty(action) && action.equals(WEIXIN_PAY_SUCCEED_BROADCAST)) {
                if (payOderInfo != null && mType != null) {
                    switch (mType) {
                        case System:
                        case Custom:
                            payOderInfo.getOrderStatus();
                            break;
                        case Vip:
                            payOderInfo.getOrderStatusVip();
                            break;
                    }
                }
                ChargeRecoder.on_charge_end(ChargeActivity.this, RESULT.SUCCESS);
            } else if (!TextUtils.isEmpty(action) && action.equals(WEIXIN_PAY_FAIL_BROADCAST)) {
                closeProgress();
                ChargeRecoder.on_charge_end(ChargeActivity.this, RESULT.FAILD);
                // A WeChat failure is reported to the subclass as Cancel, the same as a user
                // cancel.
                onPayComplete(mType, payOderInfo, PayResult.Cancel);
                ULog.out("onPayComplete:on Faild!!!cause:weixin pay FAILD");
            } else if (!TextUtils.isEmpty(action) && action.equals(WEIXIN_PAY_CANCEL_BROADCAST)) {
                closeProgress();
                ChargeRecoder.on_charge_end(ChargeActivity.this, RESULT.CANCEL);
                onPayComplete(mType, payOderInfo, PayResult.Cancel);
                ULog.out("onPayComplete:on Faild!!!cause:weixin pay CANCEL");
            }

        }
    }

    /**
     * Called for every outcome of the flow; payOderInfo is the activity's own instance, filled in
     * by goCharge.
     */
    protected abstract void onPayComplete(PayType mType, PayOderInfo payOderInfo, PayResult result);

    private PriceListAdapter orderAdapter;

    private String TAG = ChargeActivity.class.getName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        registerPayReceiver(this);
    }

    /**
     * For an anonymous account this opens third-party login and finishes the activity, so
     * payOderInfo stays null; otherwise it creates the order object and attaches the shared
     * listener.
     */
    private void initData() {
        account = Session.getCurrentAccount();
        if (account.isAnonymous()) {
            LoginByThirdActivity.launch(ChargeActivity.this);
            finish();
            return;
        }
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");

        payOderInfo = new PayOderInfo(account.uid);
        payOderInfo.setListener(listener);
    }


    public Account getAccount() {
        return account;
    }

    /**
     * Nothing is charged until the dialog's callback picks a channel, and even then
     * NeedAuthToRecharge is asked first whether authentication is needed.
     */
    protected void selectPayWay(PayOderInfo info, final PayType type) {
        payDialog = new ChargePayDialog(this, info, type);
        payDialog.show();
        payDialog.setCallBack(payType -> {
            NeedAuthToRecharge recharge = new NeedAuthToRecharge();
            recharge.setListener(new SimpleRequestListener() {
                @Override
                public void onRequestFinished(RequestObj obj) {
                    super.onRequestFinished(obj);
                    // There are three outcomes: no auth charges at once, needIdentified opens
                    // FaceVerificationActivity for a result, and the remaining case asks through a
                    // dialog before running FaceVerificationManager.
                    if (recharge.isNeedAuth()) {
                        if (recharge.needIdentified()) {
                            FaceVerificationActivity.launch(ChargeActivity.this,
                                    UserIdentify.FROM_CONFIG, FaceVerifyRequestCode);
                        } else {
                            ((MyDialogFragment) MyDialogFragment.createBuilder(ChargeActivity.this, getSupportFragmentManager())
                                    .setMessage(R.string.charge_tip)
                                    .setNegativeButtonText(R.string.cancel)
                                    .setPositiveButtonText(R.string.go_check)
                                    .setTextSize(16)
                                    .show())
                                    .setISimpleDialogListener(new ISimpleDialogListener() {
                                        @Override
                                        public void onPositiveButtonClicked(int requestCode) {
                                            // 跳转至人脸比对，验证成功可充值
                                            FaceVerificationManager faceVerificationManager =
                                                    new FaceVerificationManager(ChargeActivity.this,
                                                            FaceVerificationManager.Action.FaceVerify,
                                                            new FaceVerificationManager.ICallBack() {
                                                                @Override
                                                                public void onCheckSuc() {
                                                                    // Only a successful check continues to the charge,
                                                                    // and a negative button simply leaves the flow
                                                                    // without calling onPayComplete.
                                                                    goCharge(payType, info, type);
                                                                }
                                                            });
                                            faceVerificationManager.startFaceVerify();
                                        }

                                        @Override
                                        public void onNegativeButtonClicked(int requestCode) {
                                        }
                                    });
                        }
                    } else {
                        goCharge(payType, info, type);
                    }
                }
            });
            recharge.checkNeedAuth();
        });
        // Dismissing the pay dialog by cancel reports Cancel with the dialog's own info instead of
        // payOderInfo.
        payDialog.setOnCancelListener(di -> {
            onPayComplete(type, info, PayResult.Cancel);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case FaceVerifyRequestCode:
                // Resumes the charge from the values kept in payDialog, so the dialog must still
                // exist when verification returns.
                if (resultCode == FaceVerifyRequestCode && payDialog != null) {
                    goCharge(payDialog.getPayType(), payDialog.getInfo(), payDialog.getType());
                }
                break;
        }
    }

    // 填充订单信息并请求下单
    final void goCharge(String payType, PayOderInfo info, PayType mType) {
        // mType and payType are stored before the order is built, so that later callbacks and the
        // saved charge type match this order.
        this.mType = mType;
        this.payOderInfo.payType = payType;
        SharedPreferencesUtil.setCongZhiType(this, payOderInfo.payType);
        if (info != null && payOderInfo != null) {
            // Copies from info into the listener-bearing payOderInfo; for example, a non-Vip
            // amount of 100 gives subject and body "100爱唱币", while Vip keeps the caller's subject,
            // body and touid.
            payOderInfo.price = info.price;
            payOderInfo.amount = info.amount;
            if (mType == PayType.Vip) {
                payOderInfo.subject = info.subject;
                payOderInfo.body = info.body;
                payOderInfo.touid = info.touid;
            } else {
                payOderInfo.subject = info.amount + "爱唱币";
                payOderInfo.body = info.amount + "爱唱币";
            }
            ULog.out("ChargeCrashActivity.goCharge:" + payOderInfo);
            getOrderInfo(mType);
        }
    }

    /**
     * Inserts a comma every three digits counting from the right, so "1234567" becomes
     * "1,234,567".
     */
    public static String addSplit(final String data) {
        if (data.length() <= 1) {
            return data;
        }
        StringBuilder builder = new StringBuilder(data);
        int length = builder.length();
        int count = 1;
        // Walking from the right end means each insert happens left of the positions still to
        // visit, so their indices stay valid; with "1234" the count reaches 3 at index 1 and gives
        // "1,234", and with "123" the loop ends before any comma.
        for (int i = length - 1; i > 0; i--, count++) {
            if (count % 3 == 0) {
                builder.insert(i, ',');
            }
        }
        return builder.toString();
    }

    public void pay(PayOderInfo payOderInfo) {
        closeProgress();

        ULog.d(TAG, "payOderInfo.orderStr = " + payOderInfo.orderStr);
        // Only the two known channel names start a payment, and any other payType leaves the flow
        // waiting without a callback.
        if (PAY_WEI_XIN.equals(payOderInfo.payType)) {
            WeiXinPay.pay(this, payOderInfo.orderStr);
        } else if (PAY_ALIPAY.equals(payOderInfo.payType)) {
            aliPay(payOderInfo.orderStr);
        }
    }

    boolean qqPayOver;

    /**
     * payV2 blocks until the Alipay flow ends, so it runs on a new thread, and its result goes
     * back through mHandler, which was created with the activity on the main thread.
     */
    public void aliPay(final String orderStr) {
        closeProgress();
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(ChargeActivity.this);
                Map<String, String> result = alipay.payV2(orderStr, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Turns the Alipay result status into a status query, a log entry and a subclass callback; any
     * exception thrown inside, such as from parsing, is printed and dropped.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case SDK_PAY_FLAG: {
                        // msg.obj holds the Map that the aliPay worker thread sent.
                        Result payResult = new Result((Map<String, String>) msg.obj);
                        String resultStatus = payResult.getResultStatus();
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            // 向服务器查询订单状态
                            if (payOderInfo != null) {
                                String resultInfo = payResult.getResult();
                                // The Alipay result string carries out_trade_no="…"; the
                                // 13-character key plus the opening quote is 14, and the end index
                                // stops before the closing quote of \"&subject. For example,
                                // out_trade_no="A1"&subject gives "A1". substring throws if either
                                // marker is absent; the catch here logs it and orderId is kept.
                                try {
                                    int start = resultInfo.indexOf("out_trade_no=") + 14;
                                    int end = resultInfo.indexOf("\"&subject");
                                    payOderInfo.orderId = resultInfo.substring(start, end);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // As with WeChat, success reaches onPayComplete only after the
                                // status query answers.
                                if (payOderInfo != null && mType != null) {
                                    switch (mType) {
                                        case System:
                                        case Custom:
                                            payOderInfo.getOrderStatus();
                                            break;
                                        case Vip:
                                            payOderInfo.getOrderStatusVip();
                                            break;
                                    }
                                }
                            }
                        } else {
                            // “8000”代表支付结果还在等待确认
                            if (TextUtils.equals(resultStatus, "8000")) {
                                Toaster.showLong(ChargeActivity.this, "支付结果确认中");
                                onPayComplete(mType, payOderInfo, PayResult.WAITING);
                                ULog.out("onPayComplete:on Faild!!!cause:alipay WAITING");
                            }
                        }

                        // 6001 is recorded as a cancel, and every other status apart from 9000 and
                        // 8000 is recorded as a failure, yet both are reported to the subclass as
                        // Cancel.
                        if (TextUtils.equals(resultStatus, "9000")) {
                            ChargeRecoder.on_charge_end(ChargeActivity.this, RESULT.SUCCESS);
                        } else if (!TextUtils.equals(resultStatus, "8000")) {
                            if (TextUtils.equals(resultStatus, "6001")) {
                                ChargeRecoder.on_charge_end(ChargeActivity.this, RESULT.CANCEL);
                                onPayComplete(mType, payOderInfo, PayResult.Cancel);
                                ULog.out("onPayComplete:on Faild!!!cause:alipay CANCEL");
                            } else {
                                ChargeRecoder.on_charge_end(ChargeActivity.this, RESULT.FAILD);
                                onPayComplete(mType, payOderInfo, PayResult.Cancel);
                                ULog.out("onPayComplete:on Faild!!!cause:alipay FAILD");
                            }
                        }
                        break;
                    }
                    // Shows msg.obj in a toast; no code in this file posts this message.
                    case SDK_CHECK_FLAG: {
                        Toaster.showLong(ChargeActivity.this, "检查结果为：" + msg.obj);
                        break;
                    }
                    default:
                        break;
                }
                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // 订单状态查询次数
    private int failRequestNum = 1;

    /**
     * Setting the field to null makes repeat calls do nothing, and any exception from dismiss is
     * printed and ignored.
     */
    void closeProgress() {
        try {
            if (mProgress != null) {
                mProgress.dismiss();
                mProgress = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the results of the requests sent through payOderInfo and tells them apart by API
     * key.
     */
    private SimpleRequestListener listener = new SimpleRequestListener() {

        @Override
        public void onRequestFinished(RequestObj obj) {
            // Callbacks that arrive after the activity has started finishing are ignored, so no
            // dialog or subclass callback runs on a closing screen.
            if (ChargeActivity.this.isFinishing()) {
                return;
            }
            switch (obj.getAPIKey()) {
                case APIKey_GetOrderInfo:
                case APIKey_GetOrderInfoVip:
                case APIKey_GetOrderInfoCustomer:
                {
                    // An order request that succeeds leads straight to payment with the order
                    // string that payOderInfo now holds.
                    pay(payOderInfo);
                }
                    break;
                case APIKey_GetOrderStatus:
                case APIKey_GetOrderStatusVip:
                {
                    closeProgress();
                    onPayComplete(mType, payOderInfo, PayResult.Success);
                    ULog.out("onPayComplete:" + "mType=" + mType + ",payOderInfo=" + payOderInfo + ",PayResult=" + PayResult.Success);
                }
                    break;
                default:

                    break;
            }
        }

        @Override
        public void onRequestFailed(RequestObj obj) {
            if (ChargeActivity.this.isFinishing()) {
                return;
            }
            switch (obj.getAPIKey()) {
                case APIKey_GetOrderInfo:
                case APIKey_GetOrderInfoVip:
                case APIKey_GetOrderInfoCustomer:
                {
                    closeProgress();
                    onPayComplete(mType, payOderInfo, PayResult.Faild);
                    ULog.out("onPayComplete:on Faild!!!cause:order info api request faild");
                    // The toast appends the server's error text, which ContextError derives from
                    // the request's errno and error object.
                    Toaster.showLong(ChargeActivity.this, getString(R.string.pay_statu_fail) + ContextError.getErrorString(obj.getErrno(), obj.getErrObj()));
                }
                    break;
                case APIKey_GetOrderStatus:
                case APIKey_GetOrderStatusVip:
                {
                    // Tracing the count: failures 1, 2 and 3 raise it to 2, 3 and 4 and resend the
                    // query, and the fourth failure sees 4 and reports Faild.
                    if (failRequestNum < 4) {
                        failRequestNum++;
                        if (payOderInfo != null && mType != null) {
                            switch (mType) {
                                case System:
                                case Custom:
                                    payOderInfo.getOrderStatus();
                                    break;
                                case Vip:
                                    payOderInfo.getOrderStatusVip();
                                    break;
                            }
                        }
                    } else {
                        closeProgress();
                        onPayComplete(mType, payOderInfo, PayResult.Faild);
                        ULog.out("onPayComplete:" + "mType=" + mType + ",payOderInfo=" + payOderInfo + ",PayResult=" + PayResult.Faild);
                    }
                }
                    break;
                default:

                    break;
            }
        }

    };

    private PayOderInfo payOderInfo;
    private ChargePayDialog payDialog;

    private ProgressDialog mProgress = null;

    /**
     * Resets the retry count and shows the paying progress before sending the order request that
     * matches the type; mProgress is closed again in pay or on failure.
     */
    private void getOrderInfo(PayType type) {
        failRequestNum = 1;
        mProgress = BaseHelper.showProgress(this, null, getString(R.string.pay_statu_paying), false, true);
        switch (type) {
            case System:
                payOderInfo.getOrderInfo();
                break;
            case Custom:
                payOderInfo.getOrderInfoCustomer();
                break;
            case Vip:
                payOderInfo.getOrderInfoVip();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses any progress dialog left open, and removing the receiver stops WeChat
        // broadcasts from reaching a destroyed activity.
        closeProgress();
        unregisterPayReceiver(this);
    }

    public void registerPayReceiver(Context context) {
        // Removes any earlier receiver first, so repeated calls never leave two receivers
        // registered.
        if (mPayReceiver != null)
            unregisterPayReceiver(context);
        mPayReceiver = new PayReceiver();
        IntentFilter changeFilter = new IntentFilter();
        changeFilter.addAction(WEIXIN_PAY_SUCCEED_BROADCAST);
        changeFilter.addAction(WEIXIN_PAY_FAIL_BROADCAST);
        changeFilter.addAction(WEIXIN_PAY_CANCEL_BROADCAST);
        // From API 33 the flag, below it the app's own signature permission, keeps the pay
        // actions from being received from other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(mPayReceiver, changeFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(mPayReceiver, changeFilter,
                    context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    /**
     * Safe to call again because the field is cleared once the receiver has been removed.
     */
    public void unregisterPayReceiver(Context context) {
        if (mPayReceiver != null) {
            context.unregisterReceiver(mPayReceiver);
            mPayReceiver = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only writes a log line; no payment state is checked on resume.
        ULog.out("PayReceiver.onResume:");
    }
}
