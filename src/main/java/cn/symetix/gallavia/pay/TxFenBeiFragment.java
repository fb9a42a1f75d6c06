/*
 * Runs the "fenbei" withdrawal tab. Each resume fetches withdrawal info through one lazily created
 * WithDrawInfoObj, and showPageData then picks one of two layouts from the fenbei status: the
 * opened balance view or a notice to open the account. The confirm button either starts a
 * withdrawal or leads into the opening flow. On the opened path the withdrawal runs phone check,
 * then minimum and maximum checks, then the verification-code dialog. A text watcher limits typed
 * amounts to two decimals and to the withdrawable cap. EventBus is registered only while the view
 * exists; success and close events trigger a refetch.
 */
package cn.symetix.gallavia.pay;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.gallavia.blackbeauty.login.activity.EnterPhoneActivity;
import cn.gallavia.blackbeauty.login.fragment.EnterPhoneFragment;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.dialogs.TxVerifyCodeDialog;
import cn.symetix.gallavia.event.CloseFenBei;
import cn.symetix.gallavia.event.TxSuccessEvent;
import cn.symetix.gallavia.mv.NoDoubleClickListener;
import cn.symetix.gallavia.ui.SettingAboutActivity;
import cn.symetix.gallavia.widget.SimpleDialog;

import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.WithDrawInfoObj;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.ToastUtil;
import com.garretra.kshare.utils.Toaster;

import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TxFenBeiFragment extends TxBaseFragment {

	private final String TAG = TxFenBeiFragment.class.getSimpleName();

	/**
	 * Passed to TxAuthenticateActivity and TxVerifyCodeDialog, and compared with TxSuccessEvent's
	 * access type, so only success events for this tab refresh it.
	 */
	private final String access_type = "fenbei";

	/**
	 * Filled in by TxFenBeiFragment_ViewBinding. onActivityCreated sets its click handler, and
	 * showPageData sets its text and enabled state.
	 */
	TextView ensure_tv;

	public TxFenBeiFragment() {
		super();
	}

	public static TxFenBeiFragment getInstance() {
		return new TxFenBeiFragment();
	}

	/**
	 * Refetches on every resume, so the page is current after coming back from authentication,
	 * phone binding or conversion.
	 */
	@Override
	public void onResume() {
		super.onResume();
		requestWithDrawalInfo();
	}

	/**
	 * Paired with the unregister in onDestroyView, so the subscribers, which touch views, run only
	 * while the view exists.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		EventBus.getDefault().register(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		title_tip_tv.setText("分贝说明，");
		will_income_ll.setVisibility(View.GONE);
		// Taps do nothing until info has loaded. An opened account goes to startTx. Otherwise the
		// server's error message is shown in a dialog when one is present, and if not, the
		// authentication screen opens for this access type.
		ensure_tv.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				if (drawInfoObj == null || drawInfoObj.getFenbei() == null) {
					return;
				}
				if (hasOpenFenBei()) {
					startTx();
				}
				else {
					if (!TextUtils.isEmpty(drawInfoObj.getFenbei().getError_message())) {
						SimpleDialogFragment.createBuilder(getActivity(), getChildFragmentManager())
								.setMessage(drawInfoObj.getFenbei().getError_message())
								.setPositiveButtonText(R.string.knowed).show();
					}
					else {
						TxAuthenticateActivity.launche(getActivity(), access_type);
					}
				}
			}
		});
		edit_text_et.addTextChangedListener(new TextWatcher() {
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(s)) {
					return;
				}
				if (".".equals(s.toString())) {
					edit_text_et.setText("");
					return;
				}
				String str = s.toString();
				int len = str.length();
				int index = str.indexOf(".");
				// 最多保留两位小数
				if (index > 0) {
					// For "12.345": len 6, index 2, 6-1-2 = 3 > 2, so substring(0, 5) gives
					// "12.34".
					if (len - 1 - index > 2) {
						str = str.substring(0, index + 3);
						edit_text_et.setText(str);
					}
				}
				// Puts the cursor at the end after any rewrite, so typing continues after the last
				// digit.
				edit_text_et.setSelection(str.length());
				if (drawInfoObj != null && drawInfoObj.getFenbei() != null) {
					try {
						float tx = CommonUtil.moneyStr2float(str);
						String max = drawInfoObj.getFenbei().getCash();
						String max2 = drawInfoObj.getFenbei().getCash_max();
						// The cap is the smaller of cash and cash_max: cash "80.00" with cash_max
						// "50" gives 50.0, so typing 60 becomes "50.0". Any exception from parsing
						// is ignored, and the text stays as typed.
						float max_tx = Math.min(CommonUtil.moneyStr2float(max), CommonUtil.moneyStr2float(max2));
						if (tx > max_tx) {
							str = String.valueOf(max_tx);
							edit_text_et.setText(str);
						}
					} catch (Exception e) { }
				}
			}
		});
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * agreement_ll opens the withdrawal tax page only when its URL object is present.
	 * convert_aibi_tv opens ConvertActivity. all_tx_tv fills in realAcquireValue, which then
	 * passes through the watcher's cap.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.agreement_ll:
				if (drawInfoObj.getFenbei() != null && drawInfoObj.getFenbei().getWithdrawal_tax_url() != null) {
					SettingAboutActivity.launch(getActivity(), drawInfoObj.getFenbei().getWithdrawal_tax_url().getTitle(), drawInfoObj.getFenbei().getWithdrawal_tax_url().getUrl(), false, "");
				}
				break;
			case R.id.convert_aibi_tv:
				ConvertActivity.launche(getActivity(), 0, isAllOpen());
				break;
			case R.id.all_tx_tv:
				edit_text_et.setText(realAcquireValue());
				break;
		}
	}

	/**
	 * Creates the request object once and reuses it for every later call. Each call sends a new
	 * getWithdrawalInfo request. The listener renders the page only when errno is -1000; any other
	 * result leaves the page as it was.
	 */
	private void requestWithDrawalInfo() {
		if (drawInfoObj == null) {
			drawInfoObj = new WithDrawInfoObj();
			drawInfoObj.setListener(new SimpleRequestListener() {
				@Override
				public void onRequestFinished(RequestObj obj) {
					super.onRequestFinished(obj);
					if (obj.getErrno() != -1000)
					 	return;
					showPageData(drawInfoObj);
				}
			});
		}

		drawInfoObj.getWithdrawalInfo();
	}

	/**
	 * An opened account shows balance, rate text, withdrawable cash and limit text. While a
	 * withdrawal awaits approval, the input is hidden and the button is disabled. An unopened
	 * account shows the description notice and an enabled button that the click handler routes to
	 * the opening flow.
	 */
	@Override
	protected void showPageData(WithDrawInfoObj obj) {
		super.showPageData(obj);
		if (hasOpenFenBei()) {
			balance_info_ll.setVisibility(View.VISIBLE);
			open_notice_ll.setVisibility(View.GONE);
			agreement_ll.setVisibility(View.VISIBLE);

			tx_value_tv.setText(getFenBeiValue());
			tx_rate_des.setText(getRateDes());
			tx_assess_value_tv.setText(realAcquireValue());
			limit_des_tv.setText(getLimitDes());
			if (isTxing()) {
				tx_input_ll.setVisibility(View.GONE);
				ensure_tv.setText("审核中，请耐心等待");
				ensure_tv.setEnabled(false);
			}
			else {
				tx_input_ll.setVisibility(View.VISIBLE);
				ensure_tv.setText("确认提现");
				ensure_tv.setEnabled(true);
			}
		}
		else {
			ensure_tv.setEnabled(true);
			agreement_ll.setVisibility(View.INVISIBLE);
			balance_info_ll.setVisibility(View.GONE);
			open_notice_ll.setVisibility(View.VISIBLE);

			notice_title.setText("分贝是什么");
			notice_content_tv.setText(getOpenTxNotice());
			ensure_tv.setText("开通提现");
		}
	}

	private String getOpenTxNotice() {
		if (drawInfoObj == null || drawInfoObj.getFenbei() == null) {
			return "";
		}
		return drawInfoObj.getFenbei().getDesc();
	}

	/**
	 * Status 0 means not opened; a missing info object or missing fenbei also counts as not
	 * opened.
	 */
	private boolean hasOpenFenBei() {
		return drawInfoObj != null
				&& drawInfoObj.getFenbei() != null
				&& drawInfoObj.getFenbei().getStatus() != 0;
	}

	/**
	 * Balance for display; "0.00" when info is missing or the account is not opened.
	 */
	private String getFenBeiValue() {
		if (drawInfoObj == null || drawInfoObj.getFenbei() == null) {
			return "0.00";
		}
		if (drawInfoObj.getFenbei().getStatus() == 0) {
			return "0.00";
		}
		return drawInfoObj.getFenbei().getBalance();
	}

	/**
	 * Withdrawable cash, shown as the assessed value and used by the all-amount button; "0.00"
	 * when info is missing or the account is not opened.
	 */
	private String realAcquireValue() {
		if (drawInfoObj == null || drawInfoObj.getFenbei() == null) {
			return "0.00";
		}
		if (drawInfoObj.getFenbei().getStatus() == 0) {
			return "0.00";
		}
		return drawInfoObj.getFenbei().getCash();
	}

	private String getRateDes() {
		if (drawInfoObj == null || drawInfoObj.getFenbei() == null) {
			return "";
		}
		return drawInfoObj.getFenbei().getBrief();
	}

	private String getLimitDes() {
		if (drawInfoObj == null || drawInfoObj.getFenbei() == null) {
			return "";
		}
		return drawInfoObj.getFenbei().getLimit();
	}

	/**
	 * Only waiting_approve == 1 counts as a pending withdrawal.
	 */
	private boolean isTxing() {
		return drawInfoObj != null
				&& drawInfoObj.getFenbei() != null
				&& drawInfoObj.getFenbei().getWaiting_approve() == 1;
	}

	private String getPhone() {
		if (drawInfoObj == null) {
			return "";
		}
		return drawInfoObj.getPhone();
	}

	/**
	 * The steps run in order, and each failure stops the withdrawal. Without a bound phone, a
	 * dialog offers binding. Next the amount must be at least cash_min and at most cash_max, each
	 * shown as a toast when violated: cash_min 10 with input 9.5 toasts and returns. Only then
	 * does the verification-code dialog get the access type, phone and amount string.
	 */
	private void startTx() {
		if (drawInfoObj == null || drawInfoObj.getFenbei() == null) {
			return;
		}
		if (TextUtils.isEmpty(drawInfoObj.getPhone())) {
			new SimpleDialog.Builder (getActivity()).
				setContent("未绑定手机号，前去绑定？").
				setContentGravity(Gravity.CENTER).
				setButton1("取消", new SimpleDialog.OnButtonClick() {
					@Override
					public void OnButtonClick(Dialog dialog, View v) {
						dialog.dismiss();
					}
				}).
				setButton2("确定",new SimpleDialog.OnButtonClick() {
					@Override
					public void OnButtonClick(Dialog dialog, View v) {
						EnterPhoneActivity.launch(getActivity(), EnterPhoneFragment.Type.BIND);
						dialog.dismiss();
					}
				}).create().
				show();
			return;
		}
		float amount = getTxAmount();
		int min = drawInfoObj.getFenbei().getCash_min();
		if (amount < min) {
			ToastUtil.showLong(String.format("单笔最低提现%d元", min));
			return;
		}
		float max = CommonUtil.moneyStr2float(drawInfoObj.getFenbei().getCash_max());
		if (amount > max) {
			ToastUtil.showLong(String.format("当天可提现余额还剩%s元", max));
			return;
		}
		TxVerifyCodeDialog.getInstance(access_type, getPhone(), String.valueOf(amount))
				.show(getChildFragmentManager(), TxVerifyCodeDialog.class.getSimpleName());
	}

	/**
	 * Clears the input and refetches after a success event for this tab; events carrying another
	 * access type are ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void requestTx(TxSuccessEvent event) {
        if (access_type.equals(event.getAccess_type())) {
			edit_text_et.setText("");
			requestWithDrawalInfo();
        }
	}


	/**
	 * Parses the current input text with the same money parser used for the limits.
	 */
	public float getTxAmount() {
		return CommonUtil.moneyStr2float(edit_text_et.getText().toString());
	}

	/**
	 * 分贝关闭后刷新提现信息
	 * **/
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void cllseFenbei(CloseFenBei closeFenBei) {
		// Refetches first, so the page switches back to the unopened layout once the response
		// arrives.
		requestWithDrawalInfo();
		Toaster.showLong(getActivity(), "关闭成功");
	}
}
