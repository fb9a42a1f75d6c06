/*
 * Shows a full-screen dialog for choosing the payment channel for an order. initView shows the
 * price and preselects the stored preference, falling back to "weixin", then applies restrictions.
 * A price over 3000, or a "wo" market in the app meta-data, disables the "weixin" row and selects
 * "alipay". The select methods keep exactly one radio button checked. Confirm maps the checked
 * button to a pay type string, hands it to the callback and dismisses.
 */
package cn.symetix.gallavia.pay;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.requestobjs.PayOderInfo;

public class ChargePayDialog extends Dialog {
    @BindView(R.id.dialog) public View dialog;
    @BindView(R.id.ll_content) public View ll_content;
    @BindView(R.id.tv_price) public TextView tv_price;
    @BindView(R.id.tv_tip) public TextView tv_tip;
    @BindView(R.id.tv_weixin) public TextView tv_weixin;
    @BindView(R.id.tv_zhifubao) public TextView tv_zhifubao;
    @BindView(R.id.iv_weixin) public ImageView iv_weixin;
    @BindView(R.id.iv_zhifubao) public ImageView iv_zhifubao;
    @BindView(R.id.cb_weixin) public RadioButton cb_weixin;
    @BindView(R.id.cb_zhifubao) public RadioButton cb_zhifubao;
    @BindView(R.id.rl_weixin) public View rl_weixin;
    @BindView(R.id.rl_zhifubao) public View rl_zhifubao;
    @BindView(R.id.btn_pay) public Button btn_pay;
    @BindView(R.id.iv_close) public ImageView iv_close;

    /**
     * Kept only so the caller can read them back through getInfo and getType.
     */
    private PayOderInfo info;
    private ChargeActivity.PayType type;

    ChargePayCallBack mCallBack;
    /**
     * Set only by onConfirm, so it is null before confirm is pressed.
     */
    private String payType;

    public ChargePayDialog(@NonNull Context context, PayOderInfo info, ChargeActivity.PayType type) {
        super(context, R.style.FullHeightDialog);
        this.setContentView(R.layout.dialog_charge_pay);
        ButterKnife.bind(this);

        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.getWindow().setWindowAnimations(R.style.ChargeDialogWindowAnim);

        this.info = info;
        this.type = type;

        initView();
        // A tap outside the content cancels the dialog. The empty listener on ll_content consumes
        // taps inside it.
        dialog.setOnClickListener(v -> cancel());
        ll_content.setOnClickListener(v -> {});

        rl_weixin.setOnClickListener(v -> selectWeixin());
        rl_zhifubao.setOnClickListener(v -> selectZhifubao());
        cb_weixin.setOnClickListener(v -> selectWeixin());
        cb_zhifubao.setOnClickListener(v -> selectZhifubao());

        btn_pay.setOnClickListener(v -> onConfirm());
    }

    private void initView() {
        tv_price.setText(String.valueOf(info.price));

        // An unrecognised stored value falls through to the default case and selects "weixin".
        String type = SharedPreferencesUtil.getCongZhiType(getContext());
        if (TextUtils.isEmpty(type)) {
            type = "weixin";
        }
        switch (type) {
            case "weixin":
            default:
                selectWeixin();
                break;
            case "alipay":
                selectZhifubao();
                break;
        }

        // 大额时只能用支付宝

        if (ChargeInputDialog.getMoney(info.price) > 3000) {
            // The price goes through ChargeInputDialog.getMoney. For example, "5000" gives 5000,
            // which is over 3000, so the tip shows and only "alipay" stays selectable. A price
            // parseInt cannot read, such as one with decimals, counts as 0 and leaves both options
            // open.
            tv_tip.setVisibility(View.VISIBLE);
            disableWeixin();
            disableQQ();
            selectZhifubao();
        } else {
            tv_tip.setVisibility(View.GONE);
        }

        Bundle metaData = KShareApplication.getApplicationMetaData();
        // The market check is case-insensitive and is skipped when the meta-data or the key is
        // missing.
        if (metaData != null &&
                (metaData.getString("market") != null && metaData.getString("market").equalsIgnoreCase("wo"))) {
            disableWeixin();
            selectZhifubao();
        }
    }

    private void onConfirm() {
        // If neither button is checked, the pay type becomes "weixin".
        if (cb_weixin.isChecked()) {
            payType = "weixin";
        } else if (cb_zhifubao.isChecked()) {
            payType = "alipay";
        } else {
            payType = "weixin";
        }

        // Without a callback, the pay type is recorded but the dialog stays open.
        if (mCallBack != null) {
            mCallBack.onPayTypeConfirm(payType);
            dismiss();
        }
    }
    /**
     * Disabling both the radio button and its row means neither of the "weixin" click listeners
     * fires any more.
     */
    private void disableWeixin() {
        iv_weixin.setImageResource(R.drawable.congzhi_weixin_select_false);
        tv_weixin.setTextColor(ContextCompat.getColor(getContext(), R.color.playlist_tab));
        cb_weixin.setEnabled(false);
        rl_weixin.setEnabled(false);
    }

    private void disableQQ() {
        iv_weixin.setImageResource(R.drawable.congzhi_weixin_select_false);
        tv_weixin.setTextColor(ContextCompat.getColor(getContext(), R.color.playlist_tab));
        cb_weixin.setEnabled(false);
        rl_weixin.setEnabled(false);
    }

    /**
     * Each select method sets both buttons, so exactly one of them is checked afterwards.
     */
    private void selectWeixin() {
        cb_weixin.setChecked(true);
        cb_zhifubao.setChecked(false);
    }

    private void selectZhifubao() {
        cb_weixin.setChecked(false);
        cb_zhifubao.setChecked(true);
    }

    public PayOderInfo getInfo() {
        return info;
    }

    public ChargeActivity.PayType getType() {
        return type;
    }

    public interface ChargePayCallBack {
        void onPayTypeConfirm(String payType);
    }

    public void setCallBack(ChargePayCallBack callBack) {
        this.mCallBack = callBack;
    }

    public String getPayType() {
        return payType;
    }
}
