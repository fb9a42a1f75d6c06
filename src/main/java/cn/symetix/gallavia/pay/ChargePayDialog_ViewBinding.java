/*
 * Binds the views of ChargePayDialog. The constructor finds each of the 14 views by id under the
 * given root and assigns it to the dialog's public field. unbind clears those fields and can run
 * only once.
 */
package cn.symetix.gallavia.pay;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class ChargePayDialog_ViewBinding implements Unbinder {
  private ChargePayDialog target;

  @UiThread
  public ChargePayDialog_ViewBinding(ChargePayDialog target) {
    // Uses the dialog's decor view as the root. This only works after setContentView, which
    // ChargePayDialog calls before ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChargePayDialog_ViewBinding(ChargePayDialog target, View source) {
    this.target = target;

    // findRequiredView throws an IllegalStateException naming the field when the id is absent. The
    // AsType variants also cast the view to the given class.
    target.dialog = Utils.findRequiredView(source, R.id.dialog, "field 'dialog'");
    target.ll_content = Utils.findRequiredView(source, R.id.ll_content, "field 'll_content'");
    target.tv_price = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tv_price'", TextView.class);
    target.tv_tip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tv_tip'", TextView.class);
    target.tv_weixin = Utils.findRequiredViewAsType(source, R.id.tv_weixin, "field 'tv_weixin'", TextView.class);
    target.tv_zhifubao = Utils.findRequiredViewAsType(source, R.id.tv_zhifubao, "field 'tv_zhifubao'", TextView.class);
    target.iv_weixin = Utils.findRequiredViewAsType(source, R.id.iv_weixin, "field 'iv_weixin'", ImageView.class);
    target.iv_zhifubao = Utils.findRequiredViewAsType(source, R.id.iv_zhifubao, "field 'iv_zhifubao'", ImageView.class);
    target.cb_weixin = Utils.findRequiredViewAsType(source, R.id.cb_weixin, "field 'cb_weixin'", RadioButton.class);
    target.cb_zhifubao = Utils.findRequiredViewAsType(source, R.id.cb_zhifubao, "field 'cb_zhifubao'", RadioButton.class);
    target.rl_weixin = Utils.findRequiredView(source, R.id.rl_weixin, "field 'rl_weixin'");
    target.rl_zhifubao = Utils.findRequiredView(source, R.id.rl_zhifubao, "field 'rl_zhifubao'");
    target.btn_pay = Utils.findRequiredViewAsType(source, R.id.btn_pay, "field 'btn_pay'", Button.class);
    target.iv_close = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'iv_close'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChargePayDialog target = this.target;
    // A second unbind throws, because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields, so any later unbind call fails at the check
    // above.
    this.target = null;

    target.dialog = null;
    target.ll_content = null;
    target.tv_price = null;
    target.tv_tip = null;
    target.tv_weixin = null;
    target.tv_zhifubao = null;
    target.iv_weixin = null;
    target.iv_zhifubao = null;
    target.cb_weixin = null;
    target.cb_zhifubao = null;
    target.rl_weixin = null;
    target.rl_zhifubao = null;
    target.btn_pay = null;
    target.iv_close = null;
  }
}
