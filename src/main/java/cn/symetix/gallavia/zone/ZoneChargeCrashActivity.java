/*
 * Runs the recharge screen: a list header shows the account name and balance, and the list below
 * loads event notices. Each of the three charge buttons opens a dialog listing prices. Picking a
 * price fills payOderInfo and, if the secure pay client is detected, requests order info. When
 * that request finishes, performPay passes the order string to the payer with mHandler. The
 * handler parses the reply, checks the signature and status code, takes the order id, then queries
 * order status. The status listener updates the balance and shows the outcome, retrying failed
 * status queries a bounded number of times. A package-install receiver restarts the order request
 * when a specific package appears. Leaving the screen returns the Session balance as the activity
 * result.
 */
package cn.symetix.gallavia.zone;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import cn.symetix.gallavia.alipay.MobileSecurePayHelper;
import cn.symetix.gallavia.alipay.MobileSecurePayer;
import cn.symetix.gallavia.alipay.NetworkManager;
import cn.symetix.gallavia.alipay.ResultChecker;
import cn.symetix.gallavia.pay.PayEventNoticeAdapter;
import cn.symetix.gallavia.pay.PriceListAdapterOld;
import cn.symetix.gallavia.pay.UserAllOrdersActivity;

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

import org.json.JSONObject;

/**
 * 充值界面
 *
 */
public class ZoneChargeCrashActivity extends Activity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2
{
	/**
	 * Comes from the "account" intent extra, or from Session's current account when the extra is
	 * absent.
	 */
	private Account account;

	private View mZoneHead;

	private TextView balanceTV;
	private TextView userNameTV;
	private Dialog dialog;
	private ListView listView;
	private ListView priceListView;
	public String orderStr = "partner=\"PARTNER_ID_PLACEHOLDER\"&seller=\"PARTNER_ID_PLACEHOLDER\"&out_trade_no=\"20130806\"&subject=\""
			+ "爱唱币"
			+ "\"&body=\""
			+ "测试"
			+ "\"&total_fee=\""
			+ "0.01"
			+ "\"&notify_url=\""
			+ "http://203.0.113.1:8000/acpay/notify_url.php" + "\"&sign=\"KDMzg0BVuctIopr%2F2ZtnTGZ5fGoWE8biqXfQn8cWkJmOEk%2FCb0vlMjWTvmYcPY1zq4xt9QfsEDq%2BeBDIlaYrLeH16XYNJLcDXR06NnaHZ%2FlO0O818yJJGyLpW0jppLx1MdAYF%2BLUMWpaLeS7N9ZFA6Or%2BFBuvhsduYSThZEAuEE%3D\"&sign_type=\"RSA\"";
	public final String orderUrl = "http://203.0.113.1:8000/acpay/trade.php";
	private String TAG = "ChargeCrashActivity";
	/**
	 * At most one progress dialog is tracked here; closeProgress dismisses it and clears the
	 * field, so later calls do nothing until a new one is shown.
	 */
	private ProgressDialog mProgress = null;
	
	private PriceListAdapterOld orderAdapter;

    private PayEventNoticeAdapter payEventNoticeAdapter;
    
	/**
	 * One order request object for the whole screen: initDate creates it, a price selection fills
	 * in price, amount and subject, and responses supply orderStr, balance and payStatus, while
	 * mHandler writes orderId.
	 */
	private PayOderInfo payOderInfo;
	
	/**
	 * Created lazily in showPriceMenu; it shares getPriceListlistener with payEventNoticeList, and
	 * the listener tells the two apart by API key.
	 */
	private PayOderInfoList payOderInfoList;
	private PayOderInfoList payEventNoticeList;

	/**
	 * Does nothing when account is null; otherwise passes it as the "account" extra that onCreate
	 * reads.
	 */
	public static void launch(Context c, Account account)
	{
		if (account != null)
		{
			Intent intent = new Intent(c, ZoneChargeCrashActivity.class);
			intent.putExtra("account", account);
			c.startActivity(intent);
		}
	}

	public static void launch(Fragment c, Account a)
	{
		// No extra is attached, so onCreate falls back to Session's current account; the caller
		// gets the balance back through CHARGE_REQUES_CODE.
		Intent intent = new Intent(c.getActivity(), ZoneChargeCrashActivity.class);
		c.startActivityForResult(intent, Constants.CHARGE_REQUES_CODE);
	}

	private SimpleRequestListener accountListener = new SimpleRequestListener()
	{
		@Override
		public void onRequestFinished(RequestObj rObj)
		{
			closeProgress();
			// Skips the UI update when the activity is already finishing.
			if (ZoneChargeCrashActivity.this != null && !ZoneChargeCrashActivity.this.isFinishing())
			{
				balanceTV.setText("" + Session.getCurrentAccount().mBalance);
			}
		}

		@Override
		public void onRequestFailed(RequestObj rObj)
		{
			closeProgress();
		}
	};
	
	 @Override
     public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_charge);
		 account = (Account) this.getIntent().getSerializableExtra("account");
		 if (account == null) {
			account = Session.getCurrentAccount();
		}
		 // initView must run first: initDate writes into the TextViews it finds and sets the
		 // adapter on the ListView it prepares.
		 initView();
		 initDate();
	 }

	private void initView(){
		mZoneHead = getLayoutInflater().inflate(R.layout.charge_listview_head, null);
		balanceTV = (TextView) mZoneHead.findViewById(R.id.user_balance);
		userNameTV = (TextView) mZoneHead.findViewById(R.id.user_name);
		final Bundle appMeta = KShareApplication.getApplicationMetaData();
		// The 100 button is hidden only when the application metadata "market" equals "wo",
		// ignoring case; a missing metadata bundle or key leaves it visible.
		if (appMeta != null && appMeta.getString("market") != null && appMeta.getString("market").equalsIgnoreCase("wo")) {
			mZoneHead.findViewById(R.id.charge_btn_100).setVisibility(View.GONE);
		}
		mZoneHead.findViewById(R.id.charge_btn_100).setOnClickListener(this);
		mZoneHead.findViewById(R.id.charge_btn_200).setOnClickListener(this);
		mZoneHead.findViewById(R.id.charge_btn_300).setOnClickListener(this);

		findViewById(R.id.head_back).setOnClickListener(this);
		((TextView)findViewById(R.id.head_title)).setText(R.string.room_charge);
		
		findViewById(R.id.head_right).setVisibility(View.VISIBLE);
		((Button)findViewById(R.id.head_right)).setText(R.string.pay_orders_title);
		((Button)findViewById(R.id.head_right)).setPadding(5,0, 5, 0);
		((Button)findViewById(R.id.head_right)).setTextSize(13);
		findViewById(R.id.head_right).setOnClickListener(this);
		
		listView = (ListView) findViewById(R.id.public_items_listview);
		// The header is added here, before initDate sets the adapter, which is the order older
		// platform versions require for addHeaderView.
		listView.addHeaderView(mZoneHead);
		
	}
    private void initDate(){
		userNameTV.setText(account.getFullName());
		balanceTV.setText("" + account.mBalance);
		// PACKAGE_ADDED broadcasts carry a "package:" data URI, so the filter needs that scheme to
		// match; onDestroy unregisters this receiver.
		IntentFilter filter = new IntentFilter("android.intent.action.PACKAGE_ADDED");
		filter.addDataScheme("package");
		registerReceiver(mPackageInstallationListener, filter);
		
		// The order uses this screen's account uid, while both list requests use Session's current
		// account uid.
		payOderInfo = new PayOderInfo(account.uid);
		payOderInfo.setListener(listener);
		
		payEventNoticeAdapter = new PayEventNoticeAdapter(ZoneChargeCrashActivity.this);
		listView.setAdapter(payEventNoticeAdapter);
		if (payEventNoticeList == null) {
			payEventNoticeList = new PayOderInfoList(Session.getCurrentAccount().uid, PayOderInfoList.PayOderInfoListType.EventNotice);
			payEventNoticeList.setListener(getPriceListlistener);
		}
		// The result reaches getPriceListlistener under the event-notice API key and fills
		// payEventNoticeAdapter.
		payEventNoticeList.refreshPage();
		
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// All three buttons open the same price menu; the amount is chosen inside the dialog, not
		// by the button.
		case R.id.charge_btn_100:
			showPriceMenu();
			break;
		case R.id.charge_btn_200:
			showPriceMenu();
			break;
		case R.id.charge_btn_300:
			showPriceMenu();
			break;
		case R.id.head_back:
			// The result is set before finish so the caller receives the current balance.
			setResult();
			finish();
			break;
		case R.id.head_right:
			UserAllOrdersActivity.launch(this);
			break;
		default:
			break;
		}
	}

	/**
	 * Drives the payment flow: the order-info response starts the payer, and the order-status
	 * response ends it.
	 */
	private SimpleRequestListener listener = new SimpleRequestListener() {
        @Override
        public void onRequestFinished(RequestObj rObj) {
        	if (ZoneChargeCrashActivity.this != null && !ZoneChargeCrashActivity.this.isFinishing()) {
        		switch (rObj.getAPIKey()) {
				case APIKey_GetOrderInfo:
					// The progress dialog stays open here; it is closed later on the status
					// response, or on failure.
					performPay(payOderInfo.orderStr);
					break;
				case APIKey_GetOrderStatus:
					closeProgress();
					if (payOderInfo != null) {
						// Only a balance of zero or more is applied; for example, 0 replaces the
						// stored balance, while -1 leaves both balances as they were.
						if (payOderInfo.balance > -1) {
							Session.getCurrentAccount().mBalance = payOderInfo.balance;
							account.mBalance = payOderInfo.balance;
							balanceTV.setText("" + Session.getCurrentAccount().mBalance);
						}
						String info = getString(R.string.pay_statu_succuss);
						// Status 1, 2 and 3 map to not paid, success and exception; any other
						// value keeps the success text set just above.
						switch (payOderInfo.payStatus) {
						case 1:
							info = getString(R.string.pay_statu_no_pay);
							break;
						case 2:
							info = getString(R.string.pay_statu_succuss);
							break;
						case 3:
							info = getString(R.string.pay_statu_exception);
							break;
						default:
							break;
						}
						BaseHelper.showDialog(ZoneChargeCrashActivity.this, getString(R.string.alert), info, R.drawable.app_icon);
						Toaster.showLong(ZoneChargeCrashActivity.this, info);
					}
					break;
				default:
					break;
				}
			}
        }

        @Override
        public void onRequestFailed(RequestObj rObj) {
        	switch (rObj.getAPIKey()) {
			case APIKey_GetOrderInfo:
				closeProgress();
        		Toaster.showLong(ZoneChargeCrashActivity.this, getString(R.string.pay_statu_fail) + ContextError.getErrorString(rObj.getErrno(), rObj.getErrObj()));
				break;
			case APIKey_GetOrderStatus:
				// getOrderInfo resets the counter to 1, so failures at counts 1, 2 and 3 each
				// retry the status query; a failure at count 4 gives up and shows the exception
				// dialog.
				if (failRequestNum < 4) {
					failRequestNum++;
					payOderInfo.getOrderStatus();
				} else {
					closeProgress();
					BaseHelper.showDialog(ZoneChargeCrashActivity.this, getString(R.string.alert), getString(R.string.pay_statu_exception), R.drawable.app_icon);
				}
				break;
			default:
				break;
			}
        }
    };
    
    /**
     * Proceeds only when detectMobile_sp reports the secure pay client present; otherwise no
     * progress dialog is shown and no request is made.
     */
    private void getOrderInfo() {
    	failRequestNum = 1;
    	boolean isMobile_spExist = false;

		MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(ZoneChargeCrashActivity.this);
		isMobile_spExist = mspHelper.detectMobile_sp();

		if (isMobile_spExist) {
			mProgress = BaseHelper.showProgress(ZoneChargeCrashActivity.this, null, getString(R.string.pay_statu_paying), false, true);
			payOderInfo.getOrderInfo();
		}
	}
    
    private void performPay(String orderStr) {
    	try {
    		MobileSecurePayer msp = new MobileSecurePayer();
    		ULog.d("orderInfo orderStr:", orderStr);
			// A what value of 1 is passed here, and it is the only case mHandler acts on.
			boolean bRet = msp.pay(orderStr, mHandler, 1, ZoneChargeCrashActivity.this);
			if (!bRet) {
				closeProgress();
				// When pay returns false, the open progress dialog is swapped for a new one
				// instead of being closed.
				mProgress = BaseHelper.showProgress(ZoneChargeCrashActivity.this, null, getString(R.string.pay_statu_paying), false, true);
			}
		} catch (Exception e) {
			Toaster.showLong(ZoneChargeCrashActivity.this, R.string.pay_statu_fail);
		}
	}
    
    private int failRequestNum = 1;
    
	/**
	 * Blocks on SendAndWaitResponse, then parses the reply as JSON; any exception from the request
	 * or the parse leaves the result null.
	 */
	public JSONObject sendRequest(final String url)
	{
		NetworkManager nM = new NetworkManager(ZoneChargeCrashActivity.this);
		JSONObject jsonResponse = null;
		try
		{
			String response;
			synchronized (nM)
			{
				response = nM.SendAndWaitResponse(url);
			}
			jsonResponse = new JSONObject(response);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		if (jsonResponse != null)
		{
			ULog.d(TAG, jsonResponse.toString());
		}
		return jsonResponse;
	}

	void closeProgress()
	{
		try
		{
			if (mProgress != null)
			{
				mProgress.dismiss();
				mProgress = null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// Handles the result returned by the secure pay client
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				// The payer's raw reply string; a null or malformed value throws inside the try
				// blocks below and is caught there.
				String strRet = (String) msg.obj;
				ULog.e(TAG, strRet);
				switch (msg.what)
				{
				case 1:
				{
					closeProgress();
					
					try
					{
						// Extracts the status between "resultStatus={" and "};memo=": for
						// "resultStatus={9000};memo=x", the start is 0+14=14, the end is 18, so
						// the result is "9000". A missing marker makes substring throw, and the
						// inner catch then shows the failure toast.
						String tradeStatus = "resultStatus={";
						int imemoStart = strRet.indexOf("resultStatus=");
						imemoStart += tradeStatus.length();
						int imemoEnd = strRet.indexOf("};memo=");
						tradeStatus = strRet.substring(imemoStart, imemoEnd);
						ResultChecker resultChecker = new ResultChecker(strRet);
						int retVal = resultChecker.checkSign();
						if (retVal == 1)
						{
							// 验签错误
							Toaster.showLong(ZoneChargeCrashActivity.this, R.string.pay_check_sign_failed);
						}
						else {
							// 验签成功。验签成功后再判断交易状态码
							if (tradeStatus.equals("9000")) {// 判断交易状态码，只有9000表示交易成功
								if (payOderInfo != null) {
									// Takes the text between out_trade_no=" (14 characters) and
									// "&subject. For a reply containing
									// out_trade_no="123"&subject, this gives 123. If parsing
									// throws, orderId keeps its previous value and the status
									// query still runs.
									String orderIdStartStr = "out_trade_no=\"";
									int orderid_start = strRet.indexOf("out_trade_no=");
									orderid_start = orderid_start + orderIdStartStr.length();
									int orderid_end = strRet.indexOf("\"&subject");
									try {
										payOderInfo.orderId = strRet.substring(orderid_start, orderid_end);
									} catch (Exception e) {
										e.printStackTrace();
									}
									// The response arrives at listener under
									// APIKey_GetOrderStatus, which updates the balance and reports
									// the status.
									payOderInfo.getOrderStatus();
								}
							} else {
								Toaster.showLong(ZoneChargeCrashActivity.this, R.string.pay_statu_fail);
							}
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
						Toaster.showLong(ZoneChargeCrashActivity.this, R.string.pay_statu_fail);
					}
				}
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};

	/**
	 * The dialog is rebuilt when it does not exist yet or the price list is still empty, so each
	 * tap after an empty load fetches again. Otherwise the same dialog is toggled between shown
	 * and cancelled.
	 */
	private void showPriceMenu() {
		if (payOderInfoList == null) {
			payOderInfoList = new PayOderInfoList(Session.getCurrentAccount().uid, PayOderInfoList.PayOderInfoListType.Price);
			payOderInfoList.setListener(getPriceListlistener);
		}
		
		if (dialog == null || payOderInfoList.getList().size() == 0) {
			dialog = new Dialog(ZoneChargeCrashActivity.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        dialog.getWindow().setBackgroundDrawableResource(R.color.white);
	        
			View view = dialog.getLayoutInflater().inflate(R.layout.dialog_price_list, null);
			
			initPriceListView(view);

			priceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					
					// Copies price and amount from the tapped row into the shared order, and
					// builds the subject from the amount followed by the coin label.
					PayOderInfo info = (PayOderInfo) arg0.getAdapter().getItem(arg2);
					payOderInfo.price = info.price;
					payOderInfo.amount = info.amount;
					payOderInfo.subject = info.amount + "爱唱币";
					getOrderInfo();
					// The dialog closes after getOrderInfo has been started, whether or not the
					// client check let the request go out.
					dialog.cancel();
				}
			});
			
			dialog.setContentView(view);

			dialog.setCanceledOnTouchOutside(true);

			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
		}

		if (dialog.isShowing()) {
			dialog.cancel();
		} else {
			dialog.show();
		}
        
    }
    /**
     * Sizes the dialog body to 4/5 of the screen width and 11/14 of its height; on 1080×1920 that
     * gives 864 and 1508 (21120/14 truncated). Each call makes a new adapter and refetches the
     * list, and getPriceListlistener fills that new adapter.
     */
    private void initPriceListView(View view) {
    	priceListView = (ListView) view.findViewById(R.id.public_items_listview);
    	View layout = view.findViewById(R.id.price_list_layout);
		ViewGroup.LayoutParams params = layout.getLayoutParams();
		params.width = UIUtil.getInstance().getmScreenWidth() * 4 / 5;
		params.height = UIUtil.getInstance().getmScreenHeight() * 11 / 14;
		layout.setLayoutParams(params);
		
		orderAdapter = new PriceListAdapterOld(ZoneChargeCrashActivity.this);
		payOderInfoList.refreshPage();
		priceListView.setAdapter(orderAdapter);
	}
	
    private SimpleRequestListener getPriceListlistener = new SimpleRequestListener() {
		@Override
		public void onRequestFinished(RequestObj rObj) {
			if (ZoneChargeCrashActivity.this == null || ZoneChargeCrashActivity.this.isFinishing()) {
				return;
			}
			// Any key other than the event-notice key is treated as the price list; an empty list
			// leaves the adapter's contents unchanged.
			if (rObj.getAPIKey() == APIKey.APIKey_GetPayEventNotice) {
				if (payEventNoticeList != null && payEventNoticeList.getList().size() > 0) {
					payEventNoticeAdapter.refreshUI(payEventNoticeList.getList());
				}
			} else {
				if (payOderInfoList != null && payOderInfoList.getList().size() > 0) {
					orderAdapter.refreshUI(payOderInfoList.getList());
				}
			}
		}

		@Override
		public void onRequestFailed(RequestObj rObj) {
			// Errors with errno -1000 are not shown to the user; every other error is shown as a
			// toast.
			if (rObj.getErrno() != -1000) {
				ToastUtils.show(ZoneChargeCrashActivity.this, ContextError.getErrorString(rObj.getErrno(), rObj.getErrObj()));
			}
		}
	};
    
    @Override
    public void onBackPressed() {
    	// The result is set before super.onBackPressed finishes the activity, so the balance is
    	// delivered.
    	setResult();
    	super.onBackPressed();
    }
    
    private void setResult() {
    	Intent it = new Intent();
    	it.putExtra(Constants.BALANCE, Session.getCurrentAccount().mBalance);
    	// The result code is CHARGE_REQUES_CODE rather than an OK code, and the balance is read
    	// from Session, not from the account field.
    	ZoneChargeCrashActivity.this.setResult(Constants.CHARGE_REQUES_CODE, it);
    }
    
    @Override
    public void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver in initDate; closeProgress dismisses any progress dialog
		// still open.
		unregisterReceiver(mPackageInstallationListener);
		closeProgress();
	}
    
    private BroadcastReceiver mPackageInstallationListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Compares the whole data string to one fixed package URI; on a match it restarts the
			// order request, which again checks that the client is present.
			if (TextUtils.equals(intent.getDataString(), "package:com.alipay.android.app")) {
				if (payOderInfo != null) {
					getOrderInfo();
				}
			}
		}
	};
    
	@Override
	public void onPullDownToRefresh() {
		// Refetches prices only after showPriceMenu has created the list.
		if (payOderInfoList != null) {
			payOderInfoList.refreshPage();
		}
	}

	@Override
	public void onPullUpToRefresh() {
	}

}
