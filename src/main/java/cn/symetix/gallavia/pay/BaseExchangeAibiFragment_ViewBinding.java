/*
 * Binds the ten annotated fields of BaseExchangeAibiFragment by finding each id in the given root
 * view and checking its type. unbind reverses this by clearing the fields and the stored target.
 * One binding serves one target and can be cleared only once. Fields are filled in the order they
 * are declared in the fragment.
 */
package cn.symetix.gallavia.pay;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class BaseExchangeAibiFragment_ViewBinding implements Unbinder {
  private BaseExchangeAibiFragment target;

  @UiThread
  public BaseExchangeAibiFragment_ViewBinding(BaseExchangeAibiFragment target, View source) {
    this.target = target;

    target.tx_title_tv = Utils.findRequiredViewAsType(source, R.id.tx_title_tv, "field 'tx_title_tv'", TextView.class);
    target.tx_value_tv = Utils.findRequiredViewAsType(source, R.id.tx_value_tv, "field 'tx_value_tv'", TextView.class);
    // line_one is declared as a plain View, so no type check or cast is needed.
    target.line_one = Utils.findRequiredView(source, R.id.line_one, "field 'line_one'");
    target.tx_assess_title_tv = Utils.findRequiredViewAsType(source, R.id.tx_assess_title_tv, "field 'tx_assess_title_tv'", TextView.class);
    target.tx_assess_value_tv = Utils.findRequiredViewAsType(source, R.id.tx_assess_value_tv, "field 'tx_assess_value_tv'", TextView.class);
    target.tx_rate_des = Utils.findRequiredViewAsType(source, R.id.tx_rate_des, "field 'tx_rate_des'", TextView.class);
    target.edit_text_et = Utils.findRequiredViewAsType(source, R.id.edit_text_et, "field 'edit_text_et'", EditText.class);
    target.all_tx_tv = Utils.findRequiredViewAsType(source, R.id.all_tx_tv, "field 'all_tx_tv'", TextView.class);
    target.ensure_tv = Utils.findRequiredViewAsType(source, R.id.ensure_tv, "field 'ensure_tv'", TextView.class);
    target.limit_des_tv = Utils.findRequiredViewAsType(source, R.id.limit_des_tv, "field 'limit_des_tv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseExchangeAibiFragment target = this.target;
    // A second call finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields means the guard above trips on any repeat call.
    this.target = null;

    // Nulling the fields lets the old view tree be collected while the fragment instance lives on.
    target.tx_title_tv = null;
    target.tx_value_tv = null;
    target.line_one = null;
    target.tx_assess_title_tv = null;
    target.tx_assess_value_tv = null;
    target.tx_rate_des = null;
    target.edit_text_et = null;
    target.all_tx_tv = null;
    target.ensure_tv = null;
    target.limit_des_tv = null;
  }
}
