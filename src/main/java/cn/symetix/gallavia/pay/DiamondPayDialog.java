/*
 * Full-screen dialog for choosing between two payment channels, "weixin" and "alipay", for one
 * PayOderInfo. It shows the price and first selects the channel saved in shared preferences. It
 * then forces "alipay" and disables the other channel when the amount is over 3000 or the app's
 * "market" meta-data is "wo". Confirming passes the chosen type string to ChargePayCallBack and
 * dismisses the dialog. A tap outside the content panel cancels it.
 */
package cn.symetix.gallavia.pay;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.requestobjs.PayOderInfo;

public class DiamondPayDialog extends Dialog {
  ChargePayCallBack mCallBack;

  public View dialog;
  public View ll_content;
  public TextView tv_price;
  public TextView tv_tip;
  public TextView tv_weixin;
  public TextView tv_zhifubao;
  public ImageView iv_weixin;
  public ImageView iv_zhifubao;
  public RadioButton cb_weixin;
  public RadioButton cb_zhifubao;
  public View rl_weixin;
  public View rl_zhifubao;
  public Button btn_pay;
  public ImageView iv_close;

  PayOderInfo info;

  public DiamondPayDialog(Context context,PayOderInfo info) {
    super(context, R.style.FullHeightDialog);
    setContentView(R.layout.dialog_charge_pay);
    // Needs setContentView to have run first, because the binding searches the window's decor
    // view. It must also come before initView and the listeners, which use the bound fields.
    ButterKnife.bind(this);
    getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    getWindow().setWindowAnimations(R.style.ChargeDialogWindowAnim);
    // Set before initView, which reads info.price.
    this.info = info;
    initView();
    // A tap on the root view cancels the dialog. The empty listener on ll_content consumes taps
    // inside the panel so they never reach the root.
    dialog.setOnClickListener((View v) -> {
      cancel();
    });
    ll_content.setOnClickListener((View v) -> {});

    // Both the row and its radio button select a channel. The radio buttons are kept mutually
    // exclusive by hand, because the select helpers set both of them.
    rl_weixin.setOnClickListener((View v) -> {
      selectWeixin();
    });
    rl_zhifubao.setOnClickListener((View v) -> {
      selectZhifubao();
    });
    cb_weixin.setOnClickListener((View v) -> {
      selectWeixin();
    });
    cb_zhifubao.setOnClickListener((View v) -> {
      selectZhifubao();
    });
    btn_pay.setOnClickListener((View v) -> {
      onConfirm();
    });
  }

  private void initView(){
    tv_price.setText(String.valueOf(info.price));

    // An empty or unrecognised saved type falls back to "weixin".
    String congzhitype = SharedPreferencesUtil.getCongZhiType(getContext());
    if(TextUtils.isEmpty(congzhitype)){
      congzhitype = "weixin";
    }

    switch (congzhitype){
      case "weixin":
        selectWeixin();
        break;
      case "alipay":
        selectZhifubao();
        break;
      default:
        selectWeixin();
        break;
    }



    //根据金额设置提示
    if(ChargeInputDialog.getMoney(info.price)>3000) {//超过3000 支持支付宝
      // This block runs after the preference was applied, so it overrides it. The tip is shown,
      // the "weixin" views are disabled and "alipay" is checked.
      tv_tip.setVisibility(View.VISIBLE);
      disableWeixin();
      disableQQ();
      selectZhifubao();
    }else{
      tv_tip.setVisibility(View.GONE);
    }

    Bundle mate = KShareApplication.getApplicationMetaData();
    // Runs last, so it overrides both the preference and the amount rule. A "market" value equal
    // to "wo", ignoring case, disables "weixin" and checks "alipay".
    if(mate!=null&&(mate.getString("market")!=null)&&mate.getString("market").equalsIgnoreCase("wo")){//wo 渠道 去掉微信
      disableWeixin();
      selectZhifubao();
    }
  }

  private void onConfirm(){
    // Stays "weixin" if neither button is checked.
    String congzhitype = "weixin";
    if(cb_weixin.isChecked()){
      congzhitype = "weixin";
    }else if(cb_zhifubao.isChecked()){
      congzhitype = "alipay";
    }
    // With no callback set, the dialog stays open after the tap.
    if(mCallBack!=null){
      mCallBack.onPayTypeConfirm(congzhitype);
      dismiss();
    }

  }

  /**
   * Greys the "weixin" icon and label, and disables both its radio button and its row so neither
   * click path can select it again.
   */
  private void disableWeixin(){
    iv_weixin.setImageResource(R.drawable.congzhi_weixin_select_false);
    tv_weixin.setTextColor(ContextCompat.getColor(getContext(),R.color.playlist_tab));
    cb_weixin.setEnabled(false);
    rl_weixin.setEnabled(false);
  }

  private void disableQQ(){
    iv_weixin.setImageResource(R.drawable.congzhi_weixin_select_false);
    tv_weixin.setTextColor(ContextCompat.getColor(getContext(),R.color.playlist_tab));
    cb_weixin.setEnabled(false);
    rl_weixin.setEnabled(false);
  }

  /**
   * Each helper sets both buttons, which is what keeps exactly one checked.
   */
  private void selectWeixin(){
    cb_weixin.setChecked(true);
    cb_zhifubao.setChecked(false);
  }

  private void selectZhifubao(){
    cb_weixin.setChecked(false);
    cb_zhifubao.setChecked(true);
  }


  public interface ChargePayCallBack{
    void onPayTypeConfirm(String payName);
  }

  public void setCallBack(ChargePayCallBack callBack) {
    this.mCallBack = callBack;
  }
}
