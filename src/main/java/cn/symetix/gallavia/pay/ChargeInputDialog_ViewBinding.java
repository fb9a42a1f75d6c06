/*
 * Looks up the charge-input dialog's seven views by id in the root and stores them in its fields.
 * They are the dialog frame and container, the close icon, the amount field, the aibiValue and
 * tv_present texts, and the confirm button. No click handler is bound here. unbind nulls every
 * field and this binding's reference, and a second call throws.
 */
package cn.symetix.gallavia.pay;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

/** Binds ChargeInputDialog's views (the ButterKnife processor does not run in this build). */
public class ChargeInputDialog_ViewBinding implements Unbinder {
  private ChargeInputDialog target;


  public ChargeInputDialog_ViewBinding(final ChargeInputDialog target, View source) {
    this.target = target;
    // Every lookup throws at once if its id is missing or the view has another type, so the layout
    // must contain all seven ids.
    target.dialog = Utils.findRequiredViewAsType(source, R.id.dialog, "field 'dialog'", View.class);
    target.rl_container = Utils.findRequiredViewAsType(source, R.id.rl_container, "field 'rl_container'", View.class);
    target.iv_close = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'iv_close'", ImageView.class);
    target.et_money = Utils.findRequiredViewAsType(source, R.id.et_money, "field 'et_money'", android.widget.EditText.class);
    target.aibiValue = Utils.findRequiredViewAsType(source, R.id.aibiValue, "field 'aibiValue'", TextView.class);
    target.tv_present = Utils.findRequiredViewAsType(source, R.id.tv_present, "field 'tv_present'", TextView.class);
    target.btn_confirm = Utils.findRequiredViewAsType(source, R.id.btn_confirm, "field 'btn_confirm'", android.widget.Button.class);
  }

  @Override
  public void unbind() {
    ChargeInputDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dialog = null;
    target.rl_container = null;
    target.iv_close = null;
    target.et_money = null;
    target.aibiValue = null;
    target.tv_present = null;
    target.btn_confirm = null;
  }
}
