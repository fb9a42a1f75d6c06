/*
 * Runs a cash withdrawal screen. Each resume fetches withdrawal info into the shared drawInfoObj,
 * and when that request ends with errno -1000, showPageData fills the labels and switches the
 * layout between the not-opened and opened states. In the opened state the screen shows an amount
 * input, or a disabled button while a request awaits approval. The confirm button either shows the
 * server's error message, opens authentication, or runs startTx, which checks for a bound phone
 * and a minimum amount before showing the verification-code dialog. A matching TxSuccessEvent,
 * delivered over EventBus while the view exists, clears the input and fetches again.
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

import butterknife.BindView;

import cn.gallavia.blackbeauty.login.activity.EnterPhoneActivity;
import cn.gallavia.blackbeauty.login.fragment.EnterPhoneFragment;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.dialogs.TxVerifyCodeDialog;
import cn.symetix.gallavia.event.ChargeCashNewIntentEvent;
import cn.symetix.gallavia.event.TxSuccessEvent;
import cn.symetix.gallavia.mv.NoDoubleClickListener;
import cn.symetix.gallavia.ui.SettingAboutActivity;
import cn.symetix.gallavia.ui.SimpleWebView;
import cn.symetix.gallavia.widget.SimpleDialog;

import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.WithDrawInfoObj;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.ToastUtil;

import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TxCrashFragment extends TxBaseFragment {

    public static TxCrashFragment getInstance(){
        return new TxCrashFragment();
    }

    /**
     * Intent extra key read from the host activity's intent; a non-empty value is shown in a
     * dialog after the activity is created and again on each ChargeCashNewIntentEvent.
     */
    public static final String param_alert_msg = "alert_msg";

    @Override
    public void onResume() {
        super.onResume();
        // Fetches on every resume, not only the first, so coming back from another screen redraws
        // balance and status from a new response.
        requestWithDrawalInfo();
    }

    /**
     * Passed to the authentication screen and the verification-code dialog, and compared with each
     * TxSuccessEvent so that only events of this type refresh the page.
     */
    private final String access_type = "cash";

    @BindView(R.id.ensure_tv)
    TextView ensure_tv;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with the unregister in onDestroyView, so events arrive only while the view and
        // its bound widgets exist.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tx_title_tv.setText("奖励金");
        title_tip_tv.setText("奖励金说明，");
        will_income_ll.setVisibility(View.VISIBLE);
        ensure_tv.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Taps before the first successful fetch do nothing.
                if(drawInfoObj == null || drawInfoObj.getCash() == null){
                    return;
                }
                // An opened account goes to the withdrawal flow; otherwise a server error message
                // takes precedence over opening authentication.
                if(hasOpenCash()){
                    startTx();
                }else{
                    if(!TextUtils.isEmpty(drawInfoObj.getCash().getError_message())){
                        SimpleDialogFragment.createBuilder(getActivity(), getChildFragmentManager())
                                .setMessage(drawInfoObj.getCash().getError_message())
                                .setPositiveButtonText(R.string.knowed)
                                .show();
                    }else{
                        TxAuthenticateActivity.launche(getActivity(), access_type);
                    }
                }
            }
        });

        will_income_ll.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The tap is ignored when the response carries no pending-amount URL.
                if(drawInfoObj == null || drawInfoObj.getCash() == null
                        || TextUtils.isEmpty(drawInfoObj.getCash().getPending_cash_url())){
                    return;
                }

                SimpleWebView.launch(getActivity(), new SimpleWebView.SimpleWebViewParams()
                        .title("待入账金额")
                        .url(drawInfoObj.getCash().getPending_cash_url()));
            }
        });

        edit_text_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Also stops the re-entry caused by the setText("") below.
                if(TextUtils.isEmpty(s)){
                    return;
                }
                // A lone "." is cleared; the setText call re-enters this watcher with empty text,
                // which returns at once.
                if(".".equals(s.toString())){
                    edit_text_et.setText("");
                    return;
                }
                String content = s.toString();
                int length = content.length();
                int index = content.indexOf(".");
                // Trimming needs a digit before the point, so text starting with "." is not
                // shortened here.
                if(index > 0){
                    // keep at most two digits after the decimal point
                    if(length - 1 - index > 2){
                        // Example: "12.345" has length 6 and index 2, and 6-1-2=3 > 2, so
                        // substring(0,5) gives "12.34"; setText re-enters the watcher, which then
                        // finds nothing to trim.
                        content = content.substring(0, index + 3);
                        edit_text_et.setText(content);
                    }
                }
                // Moves the cursor to the end after any rewrite, so further typing appends.
                edit_text_et.setSelection(content.length());
                if(drawInfoObj != null && drawInfoObj.getCash() != null){
                    // Caps the amount at the after-tax balance; any exception while parsing is
                    // swallowed and the text stays as typed.
                    try{
                        float money = CommonUtil.moneyStr2float(content);
                        float assess = CommonUtil.moneyStr2float(drawInfoObj.getCash().getAfter_tax_balance());
                        if(money > assess){
                            // String.valueOf(float) formats the cap, so a balance of 50 becomes
                            // "50.0"; the re-entered watcher then finds the value equal to the cap
                            // and leaves it.
                            content = String.valueOf(assess);
                            edit_text_et.setText(content);
                        }
                    }catch (Exception e){

                    }
                }
            }
        });

        // Same check as showAlertMsgDialog, run once when the activity is created.
        if(getActivity()!=null && getActivity().getIntent()!=null) {
            String alert_msg = getActivity().getIntent().getStringExtra(param_alert_msg);
            if (!TextUtils.isEmpty(alert_msg))
            {
                SimpleDialogFragment.createBuilder(getActivity(), getChildFragmentManager())
                        .setMessage(alert_msg)
                        .setPositiveButtonText(R.string.knowed)
                        .show();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the register in onViewCreated.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        // Receives the clicks that the binding class wires for all_tx_tv, convert_aibi_tv and
        // agreement_ll.
        super.onClick(v);
        switch (v.getId()){
            case R.id.all_tx_tv:
                // Fills the input with the after-tax balance, which then passes through the text
                // watcher.
                edit_text_et.setText(realAcquireValue());
                break;
            case R.id.convert_aibi_tv:
                ConvertActivity.launche(getActivity(), 1, isAllOpen());
                break;
            case R.id.agreement_ll:
                // The tax agreement page opens only when the response has a URL object.
                if(drawInfoObj.getCash() == null || drawInfoObj.getCash().getWithdrawal_tax_url() == null){
                    return;
                }
                SettingAboutActivity.launch(getActivity(), drawInfoObj.getCash().getWithdrawal_tax_url().getTitle(),
                        drawInfoObj.getCash().getWithdrawal_tax_url().getUrl(), false, "");
                break;
        }
    }

    /**
     * The request object and its listener are created once and kept in drawInfoObj; each call
     * sends a new request through the same object.
     */
    private void requestWithDrawalInfo(){
        if(drawInfoObj == null){
            drawInfoObj = new WithDrawInfoObj();
            drawInfoObj.setListener(new SimpleRequestListener(){
                @Override
                public void onRequestFinished(RequestObj obj) {
                    super.onRequestFinished(obj);
                    // Only errno -1000 redraws the page; any other result leaves the current
                    // display as it is.
                    if(obj.getErrno() != -1000){
                        return;
                    }
                    showPageData(drawInfoObj);
                }
            });
        }
        drawInfoObj.getWithdrawalInfo();
    }

    @Override
    protected void showPageData(WithDrawInfoObj info) {
        // The base class fills its own views first; the lines below set the fields specific to
        // this screen.
        super.showPageData(info);
        tx_rate_des.setText(getRateDes());
        tx_value_tv.setText(getCashValue());
        tx_assess_value_tv.setText(realAcquireValue());
        limit_des_tv.setText(getLimitDes());
        pending_value_tv.setText(getPendingValue());
        if(hasOpenCash()){//开过提现的处理
            balance_info_ll.setVisibility(View.VISIBLE);
            open_notice_ll.setVisibility(View.GONE);
            agreement_ll.setVisibility(View.VISIBLE);
            will_income_ll.setVisibility(View.VISIBLE);
            convert_aibi_tv.setVisibility(View.VISIBLE);
            // While a request awaits approval, the input is hidden and the button is disabled so
            // no second request can start.
            if(isTxing()){
                tx_input_ll.setVisibility(View.GONE);
                ensure_tv.setText("审核中，请耐心等待");
                ensure_tv.setEnabled(false);
            }else{
                tx_input_ll.setVisibility(View.VISIBLE);
                ensure_tv.setText("确认提现");
                ensure_tv.setEnabled(true);
            }
        }else{
            // Not opened: balances stay visible, but the input, pending row and convert link are
            // removed; INVISIBLE keeps the agreement row's space, unlike GONE.
            balance_info_ll.setVisibility(View.VISIBLE);
            open_notice_ll.setVisibility(View.GONE);
            agreement_ll.setVisibility(View.INVISIBLE);
            tx_input_ll.setVisibility(View.GONE);

            will_income_ll.setVisibility(View.GONE);
            convert_aibi_tv.setVisibility(View.GONE);

            ensure_tv.setText("开通");
        }
    }

    private String getPendingValue(){
        if(drawInfoObj != null && drawInfoObj.getCash() != null){
            return drawInfoObj.getCash().getPending_cash();
        }
        return "";
    }

    private String getOpenTxNotice(){
        if(drawInfoObj != null && drawInfoObj.getCash() != null){
            return drawInfoObj.getCash().getDesc();
        }
        return "";
    }

    /**
     * A status of 0 means not opened; any other value counts as opened.
     */
    private boolean hasOpenCash(){
        if(drawInfoObj != null && drawInfoObj.getCash() != null && drawInfoObj.getCash().getStatus() != 0){
            return true;
        }
        return false;
    }

    /**
     * Amounts fall back to "0.00", while the text getters fall back to "".
     */
    private String getCashValue(){
        if(drawInfoObj != null && drawInfoObj.getCash() != null){
            return drawInfoObj.getCash().getBalance();
        }
        return "0.00";
    }

    private String realAcquireValue(){
        if(drawInfoObj != null && drawInfoObj.getCash() != null){
            return drawInfoObj.getCash().getAfter_tax_balance();
        }
        return "0.00";
    }

    private String getRateDes(){
        if(drawInfoObj != null && drawInfoObj.getCash() != null){
            return drawInfoObj.getCash().getBrief();
        }
        return "";
    }

    private String getLimitDes(){
        if(drawInfoObj != null && drawInfoObj.getCash() != null){
            return drawInfoObj.getCash().getLimit();
        }
        return "";
    }

    private boolean isTxing(){
        // Only a waiting_approve value of exactly 1 counts as awaiting approval.
        if(drawInfoObj != null && drawInfoObj.getCash() != null && drawInfoObj.getCash().getWaiting_approve() == 1){
            return true;
        }
        return false;
    }

    /**
     * Returns "" before the first fetch; after that it returns whatever the response holds.
     */
    private String getPhone(){
        if(drawInfoObj == null){
            return "";
        }
        return drawInfoObj.getPhone();
    }

    private void startTx(){//申请提现
        if(drawInfoObj == null || drawInfoObj.getCash() == null){
            return;
        }
        // Without a bound phone, a dialog offers to open phone binding, and the withdrawal stops
        // here.
        if(TextUtils.isEmpty(drawInfoObj.getPhone())){
            new SimpleDialog.Builder(getActivity())
                    .setContent("未绑定手机号，前去绑定？")
                    .setContentGravity(Gravity.CENTER)
                    .setButton1("取消", new SimpleDialog.OnButtonClick() {
                        @Override
                        public void OnButtonClick(Dialog dialog, View v) {
                            dialog.dismiss();
                        }
                    })
                    .setButton2("确定", new SimpleDialog.OnButtonClick() {
                        @Override
                        public void OnButtonClick(Dialog dialog, View v) {
                            EnterPhoneActivity.launch(getActivity(), EnterPhoneFragment.Type.BIND);
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
            return;
        }

        // Example: with a minimum of 10, an input of "9.5" shows the toast; empty or unparsable
        // input gives 0 and fails whenever the minimum is above 0.
        float amount = getTxAmount();
        int min = drawInfoObj.getCash().getCash_min();
        if(amount < min){
            ToastUtil.showLong(String.format("单笔最低提现%d元", min));
            return;
        }
        // The amount is passed as String.valueOf(float), so 12.5 becomes "12.5"; the dialog's tag
        // is the class's simple name.
        TxVerifyCodeDialog.getInstance(access_type, getPhone(), String.valueOf(amount))
                .show(getChildFragmentManager(), TxVerifyCodeDialog.class.getSimpleName());


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestTx(TxSuccessEvent event){//交易成功
        // Events for other access types are ignored.
        if(access_type.equals(event.getAccess_type())){
            edit_text_et.setText("");
            requestWithDrawalInfo();
        }
    }

    /**
     * Reads the typed text; empty or unparsable text gives 0 instead of throwing.
     */
    public float getTxAmount(){
        String amount = edit_text_et.getText().toString();
        float value = 0;
        try{
            value = Float.valueOf(amount);
        }catch (Exception e){

        }
        return value;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChargeCashNewIntentEvent(ChargeCashNewIntentEvent event){
        // Re-reads the alert extra from the host activity's current intent.
        showAlertMsgDialog();
    }

    private void showAlertMsgDialog(){
        if(getActivity()!=null && getActivity().getIntent()!=null) {
            String alert_msg = getActivity().getIntent().getStringExtra(param_alert_msg);
            if (!TextUtils.isEmpty(alert_msg))
            {
                SimpleDialogFragment.createBuilder(getActivity(), getChildFragmentManager())
                        .setMessage(alert_msg)
                        .setPositiveButtonText(R.string.knowed)
                        .show();
            }
        }
    }
}
