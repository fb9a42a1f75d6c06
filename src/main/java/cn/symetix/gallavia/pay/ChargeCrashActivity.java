/*
 * Runs the balance top-up screen: it shows the account balance and a server-loaded price list,
 * lets the user pick one of three payment channels, and turns a tapped price into a paid order. A
 * tap fills the shared payOderInfo, and getOrderInfo asks the server for an order string. The
 * listener then hands that string to pay(), which routes it to the Alipay SDK on a worker thread
 * or to the weixin/qpay SDK with a broadcast receiver. Either success path calls
 * payOderInfo.getOrderStatus, whose listener updates the balance and shows the result, retrying
 * failed status queries. The balance goes back to the caller as the activity result.
 */
package cn.symetix.gallavia.pay;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.alipay.BaseHelper;
import cn.symetix.gallavia.alipay.Result;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;
import cn.symetix.gallavia.wxapi.WeiXinPay;

import com.alipay.sdk.app.PayTask;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.PayOderInfo;
import com.garretra.kshare.requestobjs.PayOderInfoList;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.Constants;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.PullToRefreshBase;

import java.util.Collections;

/**
 * InflateParams covers the views inflated with a null parent (list header, dialog body);
 * HandlerLeak covers the anonymous Handler subclass held in mHandler.
 */
@SuppressLint({ "InflateParams", "HandlerLeak" })
public class ChargeCrashActivity extends BaseFragmentActivity implements
        View.OnClickListener, PullToRefreshBase.OnRefreshListener2 {

    private String TAG = ChargeCrashActivity.class.getName();

    // Actions matched by PayReceiver, which is registered for both the weixin and qpay flows.
    public static final String WEIXIN_PAY_SUCCEED_BROADCAST = "weixin_pay_succeed_broadcast";
    public static final String WEIXIN_PAY_FAIL_BROADCAST = "weixin_pay_fail_broadcast";
    // Pay-type values stored in payOderInfo.payType and persisted with setCongZhiType; alipay maps
    // to the *_100 header button, weixin to *_200 and qpay to *_300.
    private static String PAY_WEI_XIN = "weixin";
    private static String PAY_ALIPAY = "alipay";
    private static String PAY_QPAY = "qpay";
    private Account account;
    // Set by getOrderInfo and cleared only through closeProgress, which also nulls it.
    private ProgressDialog mProgress =null;
    // One order object reused for every purchase; its listener chains order info, then pay, then
    // status.
    private PayOderInfo payOderInfo;
    private PayOderInfoList payOderInfoList;
    // Reassigned by initPriceListView, so getPriceListlistener fills whichever adapter was created
    // last.
    private PriceListAdapterOld orderAdapter;
    private View mZoneHead;
    private PayReceiver mPayReceiver;
    private Dialog dialog;
    private ListView priceListView,listView;
    // Count of status queries for the current order; reset to 1 in getOrderInfo, so a run of
    // failures makes 4 requests (the first plus 3 retries) before the error dialog.
    private int failRequestNum = 1;
    private TextView balanceTV;
    // Starts nothing when account is null.
    public static  void launch(Context c, Account account) {
        if(account != null) {
        	Intent intent = new Intent(c, ChargeCrashActivity.class);
        	intent.putExtra("account", account);
        	c.startActivity(intent);
        }
    }
    // Always starts for a result with CHARGE_REQUES_CODE; when no account is passed, onCreate
    // falls back to the session account.
    public static void launch(Fragment c, Account account) {
    	Intent intent = new Intent(c.getActivity(), ChargeCrashActivity.class);
    	if(account != null) {
    	    intent.putExtra("account", account);
    	    }
    	c.startActivityForResult(intent, Constants.CHARGE_REQUES_CODE);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charge);
		this.account = (Account)getIntent().getSerializableExtra("account");
		if(this.account == null) {
			this.account = Session.getCurrentAccount();
		}
		// initView must come first because initDate writes to balanceTV and listView, which
		// initView creates.
		initView();
		initDate();
	}


    private void initView() {
        // 加载头部
        mZoneHead = getLayoutInflater().inflate(R.layout.charge_listview_head,null);
        balanceTV = (TextView) mZoneHead.findViewById(R.id.user_balance);
        Bundle appMeta = KShareApplication.getApplicationMetaData();
        // For the "wo" market in the app meta-data, the container of the *_100 (alipay) choice is
        // hidden.
        if(appMeta != null && appMeta.getString("market") != null && appMeta.getString("market").equalsIgnoreCase("wo")) {
            mZoneHead.findViewById(R.id.rl_charge_btn_100).setVisibility(View.GONE);
        }
        // Restores the last channel used; a missing or unknown value selects the *_200 (weixin)
        // pair, as the weixin case does.
        String congZhiType = SharedPreferencesUtil.getCongZhiType(this);
        if (PAY_ALIPAY.equals(congZhiType)) {
        	mZoneHead.findViewById(R.id.charge_btn_100).setSelected(true);
        	mZoneHead.findViewById(R.id.tv_charge_btn_100).setSelected(true);
        	mZoneHead.findViewById(R.id.charge_btn_200).setSelected(false);
        	mZoneHead.findViewById(R.id.tv_charge_btn_200).setSelected(false);
        	mZoneHead.findViewById(R.id.charge_btn_300).setSelected(false);
        	mZoneHead.findViewById(R.id.tv_charge_btn_300).setSelected(false);
        } else if (PAY_WEI_XIN.equals(congZhiType)) {
        	mZoneHead.findViewById(R.id.charge_btn_100).setSelected(false);
        	mZoneHead.findViewById(R.id.tv_charge_btn_100).setSelected(false);
        	mZoneHead.findViewById(R.id.charge_btn_200).setSelected(true);
        	mZoneHead.findViewById(R.id.tv_charge_btn_200).setSelected(true);
        	mZoneHead.findViewById(R.id.charge_btn_300).setSelected(false);
        	mZoneHead.findViewById(R.id.tv_charge_btn_300).setSelected(false);
		} else if (PAY_QPAY.equals(congZhiType)) {
        	mZoneHead.findViewById(R.id.charge_btn_100).setSelected(false);
        	mZoneHead.findViewById(R.id.tv_charge_btn_100).setSelected(false);
        	mZoneHead.findViewById(R.id.charge_btn_200).setSelected(false);
        	mZoneHead.findViewById(R.id.tv_charge_btn_200).setSelected(false);
        	mZoneHead.findViewById(R.id.charge_btn_300).setSelected(true);
        	mZoneHead.findViewById(R.id.tv_charge_btn_300).setSelected(true);
        	
        } else {
        	mZoneHead.findViewById(R.id.charge_btn_100).setSelected(false);
        	mZoneHead.findViewById(R.id.tv_charge_btn_100).setSelected(false);
        	mZoneHead.findViewById(R.id.charge_btn_200).setSelected(true);
        	mZoneHead.findViewById(R.id.tv_charge_btn_200).setSelected(true);
        	mZoneHead.findViewById(R.id.charge_btn_300).setSelected(false);
        	mZoneHead.findViewById(R.id.tv_charge_btn_300).setSelected(false);
        }
        // Clicks on the containers go to onClick, which calls switchZhifuType for the matching
        // pair.
        mZoneHead.findViewById(R.id.rl_charge_btn_100).setOnClickListener(this);
        mZoneHead.findViewById(R.id.rl_charge_btn_200).setOnClickListener(this);
        mZoneHead.findViewById(R.id.rl_charge_btn_300).setOnClickListener(this);
        findViewById(R.id.head_back).setOnClickListener(this);
        findViewById(R.id.head_right).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.head_title)).setText("爱币账户");
        ((Button) findViewById(R.id.head_right)).setText(R.string.pay_orders_title);
        ((Button) findViewById(R.id.head_right)).setPadding(5, 0, 5, 0);
        findViewById(R.id.head_right).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.public_items_listview);
        // Because of the header, list positions are shifted by one; position 0 is the header.
        listView.addHeaderView(mZoneHead);
    }

    private void initDate() {
    	balanceTV.setText("￥"+this.account.mBalance);
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        // Both the order and the price list are bound to the account uid.
        payOderInfo = new PayOderInfo(this.account.uid);
        payOderInfo.setListener(listener);
        // The null guard lets showPriceMenu and initDate share one price list and its listener.
        if(payOderInfoList == null) {
        	payOderInfoList = new PayOderInfoList(this.account.uid, PayOderInfoList.PayOderInfoListType.Price);
        	payOderInfoList.setListener(getPriceListlistener);
        }
        orderAdapter = new PriceListAdapterOld(this);
        // The price list arrives in getPriceListlistener, which pushes it into orderAdapter.
        payOderInfoList.refreshPage();
        listView.setAdapter(orderAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// The pay type is read at tap time from whichever header button is selected; if
				// none is, payType keeps its previous value.
				if (mZoneHead.findViewById(R.id.charge_btn_100).isSelected()) {
					payOderInfo.payType = PAY_ALIPAY;
				} else if (mZoneHead.findViewById(R.id.charge_btn_200).isSelected()) {
					payOderInfo.payType = PAY_WEI_XIN;
				} else if (mZoneHead.findViewById(R.id.charge_btn_300).isSelected()) {
					payOderInfo.payType = PAY_QPAY;
				}
				// Persisted so the next initView preselects the same channel.
				SharedPreferencesUtil.setCongZhiType(ChargeCrashActivity.this, payOderInfo.payType);
				// Tapping the header yields null here, since it was added with no data, so the po
				// check skips it.
				PayOderInfo po = (PayOderInfo)parent.getAdapter().getItem(position);
				if(po != null && payOderInfo != null) {
					payOderInfo.price = po.price;
					payOderInfo.amount = po.amount;
					// For example, an amount of 100 gives the subject "100爱唱币".
					payOderInfo.subject = po.amount + "爱唱币";
					payOderInfo.body = po.amount + "爱唱币";
					getOrderInfo();
				}
			}
		});
    }

    // Clears all six views and then selects one pair, so at most one channel is selected; the
    // item-click handler depends on this to pick payType.
    private void switchZhifuType(View v1, View v2) {
    	mZoneHead.findViewById(R.id.charge_btn_100).setSelected(false);
    	mZoneHead.findViewById(R.id.tv_charge_btn_100).setSelected(false);
    	mZoneHead.findViewById(R.id.charge_btn_200).setSelected(false);
    	mZoneHead.findViewById(R.id.tv_charge_btn_200).setSelected(false);
    	mZoneHead.findViewById(R.id.charge_btn_300).setSelected(false);
    	mZoneHead.findViewById(R.id.tv_charge_btn_300).setSelected(false);
    	v1.setSelected(true);
    	v2.setSelected(true);
    }
    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
		case R.id.head_back:
			// The result is set before finish so the caller receives the current balance.
			setResult();
			this.finish();
			break;
		case R.id.head_right:
			UserAllOrdersActivity.launch(this);
			break;
		case R.id.rl_charge_btn_200:
			switchZhifuType(ChargeCrashActivity.this.findViewById(R.id.charge_btn_200), ChargeCrashActivity.this.findViewById(R.id.tv_charge_btn_200));
            break;
		case R.id.rl_charge_btn_100:
			switchZhifuType(ChargeCrashActivity.this.findViewById(R.id.charge_btn_100), ChargeCrashActivity.this.findViewById(R.id.tv_charge_btn_100));
            break;
		case R.id.rl_charge_btn_300:
			switchZhifuType(ChargeCrashActivity.this.findViewById(R.id.charge_btn_300), ChargeCrashActivity.this.findViewById(R.id.tv_charge_btn_300));
			break;
		default:
			break;
		}
    }

    // Weixin and qpay register the receiver before the SDK call so the SDK's result broadcast is
    // caught; an unknown payType does nothing beyond closing the progress dialog.
    public void pay(PayOderInfo payOderInfo)
    {
    	closeProgress();
    	ULog.d(TAG, "payOderInfo.orderStr = " + payOderInfo.orderStr);
        if (PAY_WEI_XIN.equals(payOderInfo.payType)) {
        	registerPayReceiver(this);
        	WeiXinPay.pay(this, payOderInfo.orderStr);
		} else if (PAY_ALIPAY.equals(payOderInfo.payType)) {
			aliPay(payOderInfo.orderStr);
		} else if (PAY_QPAY.equals(payOderInfo.payType)) {
			registerPayReceiver(this);
			WeiXinPay.payQpay(this, payOderInfo.orderStr);
		}
    }

    private static final int SDK_PAY_FLAG = 1;

    private static final int SDK_CHECK_FLAG = 2;

    // PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread and sends its raw
    // result string to mHandler to be handled on the main thread.
    public void aliPay(final String orderStr) {
    	closeProgress();
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(ChargeCrashActivity.this);
                // 调用支付接口
                String result = alipay.pay(orderStr);
                ULog.d(TAG, result);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        }; 
        // 在子线程中调用支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
    
    // Can be called repeatedly; a dismiss that throws, for example when the window is already
    // gone, is caught and only logged.
    void closeProgress() {
    	try {
	        if (mProgress != null) {
	            mProgress.dismiss();
	            mProgress = null;
	        }
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
    }

    // Created during activity construction on the main thread, so handleMessage runs there and may
    // touch views.
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
        	try {
	        	String ret = (String)msg.obj;
	        	ULog.d(TAG, ret);
	            switch (msg.what) {
	                case SDK_PAY_FLAG: {
	                    Result resultObj = new Result(ret);
	                    String resultStatus = resultObj.resultStatus;
	                    // resultStatus 为“9000”代表支付成功，再从服务端查询订单状态
	                    if (TextUtils.equals(resultStatus, "9000")) {
	                    	if (payOderInfo != null) {
	                    		// The order id is cut from the raw result, from after
	                    		// out_trade_no=" up to "&subject. For example,
	                    		// …out_trade_no="A1"&subject… gives A1. If a marker is missing,
	                    		// substring throws, orderId keeps its old value, and the status is
	                    		// still queried.
	                    		String out_trade_no = "out_trade_no=\"";
	                    		int out_trade_no_start = ret.indexOf("out_trade_no=");
	                    		out_trade_no_start += out_trade_no.length();
	                    		int out_trade_no_end = ret.indexOf("\"&subject");
	                    		try {
	                    			payOderInfo.orderId = ret.substring(out_trade_no_start, out_trade_no_end);
	                    		} catch (Exception e) {
	                    			e.printStackTrace();
	                    		}
	                    		// The answer is handled under APIKey_GetOrderStatus in listener.
	                    		payOderInfo.getOrderStatus();
	                    	}
	                    } else {
	                        // “8000”代表支付结果确认中
	                        if (TextUtils.equals(resultStatus, "8000")) {
	                        	Toaster.showLong(ChargeCrashActivity.this, "支付结果确认中");
	                        } else {
	                            // 其他值视为支付失败
	                        	Toaster.showLong(ChargeCrashActivity.this, "支付失败");
	                        }
	                    }
	                    break;
	                }
	                case SDK_CHECK_FLAG: {
	                	Toaster.showLong(ChargeCrashActivity.this, "检查结果为：" + msg.obj);
	                    break;
	                }
	                default:
	                    break;
	            }
				super.handleMessage(msg);
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        };
    };

    // Receives results for payOderInfo's requests: order info leads to pay(), and order status
    // leads to a balance update and a status message.
    private SimpleRequestListener listener = new SimpleRequestListener() {
        @Override
        public void onRequestFinished(RequestObj rObj) {
            // Results that arrive after the activity starts finishing are dropped, so no dialog is
            // shown on a closing screen.
            if(isFinishing())return;
            switch(rObj.getAPIKey()) {
                case APIKey_GetOrderInfo:
                    pay(payOderInfo);
                    break;
                case APIKey_GetOrderStatus:
                	closeProgress();
                	if (payOderInfo != null) {
                		// Only a balance of 0 or more is applied, to both the session account and
                		// the local copy; -1 or below leaves them unchanged.
                		if (payOderInfo.balance > -1) {
                			Session.getCurrentAccount().mBalance = payOderInfo.balance;
                			account.mBalance = payOderInfo.balance;
                			balanceTV.setText(""+account.mBalance);
                		}
                		// payStatus 1 means unpaid, 2 success and 3 exception; any other value
                		// keeps the success message.
                		String msg = getString(R.string.pay_statu_succuss);
                		switch(payOderInfo.payStatus) {
	                		case 1:
	                			msg = getString(R.string.pay_statu_no_pay);
	                			break;
	                		case 2:
	                			msg = getString(R.string.pay_statu_succuss);
	                			break;
	                		case 3:
	                			msg = getString(R.string.pay_statu_exception);
	                			break;
                		}
	                    BaseHelper.showDialog(ChargeCrashActivity.this, getString(R.string.alert), msg, R.drawable.app_icon);
	                    Toaster.showLong(ChargeCrashActivity.this, msg);
                	}
                    break;
            }
        }

        @Override
        public void onRequestFailed(RequestObj rObj) {
            switch(rObj.getAPIKey()) {
                case APIKey_GetOrderInfo:
                	closeProgress();
                	Toaster.showLong(ChargeCrashActivity.this, getString(R.string.pay_statu_fail) + ContextError.getErrorString(rObj.getErrno(), rObj.getErrObj()));
                    break;
                case APIKey_GetOrderStatus:
                	// Retries immediately while the counter is below 4; the counter is reset to 1
                	// for each new order in getOrderInfo.
                	if (failRequestNum < 4) {
                		failRequestNum ++;
                		payOderInfo.getOrderStatus();
                	} else {
                		closeProgress();
                		BaseHelper.showDialog(ChargeCrashActivity.this, getString(R.string.alert), getString(R.string.pay_statu_exception), R.drawable.app_icon);
                	}
                    break;
            }
        }
    };
    
    // Fills the adapter when the price list loads, reversing the list in place first;
    // APIKey_GetPayEventNotice results are ignored.
    private SimpleRequestListener getPriceListlistener = new SimpleRequestListener() {
        @Override
        public void onRequestFinished(RequestObj rObj) {
            if(ChargeCrashActivity.this != null && !ChargeCrashActivity.this.isFinishing()) {
	        	if(rObj.getAPIKey() != APIKey.APIKey_GetPayEventNotice) {
	        		if(payOderInfoList != null && payOderInfoList.getList().size() > 0) {
	        			Collections.reverse(payOderInfoList.getList());
	        			orderAdapter.refreshUI(payOderInfoList.getList());
	        		}
	        	}
            }
        }

        @Override
        public void onRequestFailed(RequestObj rObj) {
            // Errno -1000 is not shown to the user; every other failure is shown as a toast.
            if(rObj.getErrno() != -1000)
                ToastUtils.show(ChargeCrashActivity.this,ContextError.getErrorString(rObj.getErrno(), rObj.getErrObj()));
        }
    };

    // Dialog-based price picker that toggles: a call while the dialog is showing closes it. The
    // dialog is built once and rebuilt while the price list is empty, which also reloads the list
    // through initPriceListView.
    private void showPriceMenu(String payType) {
    	if(payOderInfoList == null) {
    		payOderInfoList = new PayOderInfoList(account.uid, PayOderInfoList.PayOderInfoListType.Price);
    		payOderInfoList.setListener(getPriceListlistener);
    	}
        if (dialog == null || payOderInfoList.getList().size() == 0) {
            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(R.color.white);
            View view = dialog.getLayoutInflater().inflate(R.layout.dialog_price_list, null);
            initPriceListView(view);
            priceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView,
                        int position, long id) {
                    PayOderInfo po = (PayOderInfo)parent.getAdapter().getItem(position);
                    payOderInfo.price = po.price;
                    payOderInfo.amount = po.amount;
                    payOderInfo.subject = po.amount + "爱唱币";
                    payOderInfo.body = po.amount + "爱唱币";
                    getOrderInfo();
                    // The dialog is closed after the order request starts; progress is shown by
                    // getOrderInfo.
                    dialog.cancel();
                }
            });
            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(true);
        }
        // The type passed in always overrides payOderInfo.payType, before the dialog is shown.
        payOderInfo.payType = payType;

        if (dialog.isShowing()) {
            dialog.cancel();
        } else {
            dialog.show();
        }
    }

    private void getOrderInfo() {
    	failRequestNum = 1;
    	// The progress stays up until pay() or a failure callback closes it.
    	mProgress = BaseHelper.showProgress(this, null, getString(R.string.pay_statu_paying), false, true);
    	payOderInfo.getOrderInfo();
    }

    private void initPriceListView(View view) {
        priceListView = (ListView) view
                .findViewById(R.id.public_items_listview);
        View layout = view.findViewById(R.id.price_list_layout);
        android.view.ViewGroup.LayoutParams params = layout.getLayoutParams();
        // The dialog gets 4/5 of the screen width and 11/14 of its height, for example 864 by 1508
        // on a 1080 by 1920 screen.
        params.width = UIUtil.getInstance().getmScreenWidth() * 4 / 5;
        params.height = UIUtil.getInstance().getmScreenHeight() * 11 / 14;
        layout.setLayoutParams(params);
        // Replaces the screen's adapter, so later price-list results go to the dialog's list.
        orderAdapter = new PriceListAdapterOld(this);
        payOderInfoList.refreshPage();
        priceListView.setAdapter(orderAdapter);
    }

    public void onBackPressed() {
    	setResult();
		super.onBackPressed();
	};
	private void setResult() {
		Intent it = new Intent();
		// Returns the balance under Constants.BALANCE; onBackPressed and the back button both call
		// this.
		it.putExtra(Constants.BALANCE, account.mBalance);
		setResult(Constants.CHARGE_REQUES_CODE, it);
	}
	
    // Dismisses any progress dialog and unregisters the receiver, so neither outlives the
    // activity.
    public void onDestroy() {
    	super.onDestroy();
    	closeProgress();
    	unregisterPayReceiver(this);
    }
    
	@Override
	public void onPullDownToRefresh() {
		// A pull-down reloads the price list; pull-up does nothing.
		if(payOderInfoList != null) {
			payOderInfoList.refreshPage();
		}
	}
	@Override
	public void onPullUpToRefresh() {
	}
    
	public void registerPayReceiver(Context context) {
        // Any earlier receiver is removed first, so at most one PayReceiver is registered at a
        // time.
        if (mPayReceiver != null) {
            unregisterPayReceiver(context);
        }
        mPayReceiver = new PayReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WEIXIN_PAY_SUCCEED_BROADCAST);
        filter.addAction(WEIXIN_PAY_FAIL_BROADCAST);
        context.registerReceiver(mPayReceiver, filter);
    }


    public void unregisterPayReceiver(Context context) {
        if (mPayReceiver != null) {
        	context.unregisterReceiver(mPayReceiver);
            // Nulled after unregistering, so a second call, such as the one in onDestroy, does
            // nothing.
            mPayReceiver = null;
        }
    }
    
    
    // Turns the weixin/qpay result broadcast into a status query on success; a failure only closes
    // the progress dialog and shows no message.
    private class PayReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            ULog.d(TAG, "intent.getAction()=" + intent.getAction());
            if (!TextUtils.isEmpty(action) && action.equals(WEIXIN_PAY_SUCCEED_BROADCAST)) {
            		if (payOderInfo != null)   // 支付成功后从服务端获取订单状态
            			payOderInfo.getOrderStatus();
	            } else  if (!TextUtils.isEmpty(action) && action.equals(WEIXIN_PAY_FAIL_BROADCAST)) {
	            	closeProgress();
            }
        }
    };

}
