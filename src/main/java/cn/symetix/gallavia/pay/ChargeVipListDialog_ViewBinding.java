/*
 * Connects a ChargeVipListDialog to the views under a root view and wires three tap handlers, and
 * unbind undoes both. The constructor looks up each view by id into the dialog's fields, then puts
 * debounced click listeners on the close icon, the has-read text and the agreement text, keeping
 * those three views so unbind can detach them. unbind may run only once after construction; a
 * second call throws.
 */
package cn.symetix.gallavia.pay;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

/** Binds ChargeVipListDialog's views (the ButterKnife processor does not run in this build). */
public class ChargeVipListDialog_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  private ChargeVipListDialog target;

  /**
   * click0 to click2 keep the views that got listeners, because unbind has to clear those
   * listeners by hand.
   */
  private View click0;
  private View click1;
  private View click2;

  public ChargeVipListDialog_ViewBinding(final ChargeVipListDialog target, View source) {
    this.target = target;
    View view;
    // findRequiredViewAsType throws if the id is absent from source or the view is not of the
    // given class, so a layout lacking any of these ids fails here.
    target.rcv = Utils.findRequiredViewAsType(source, R.id.rcv, "field 'rcv'", android.support.v7.widget.RecyclerView.class);
    target.iv_icon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'iv_icon'", ImageView.class);
    target.rl_promotion = Utils.findRequiredViewAsType(source, R.id.rl_promotion, "field 'rl_promotion'", View.class);
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkBox'", android.widget.CheckBox.class);
    target.tv_promotion = Utils.findRequiredViewAsType(source, R.id.tv_promotion, "field 'tv_promotion'", TextView.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'tv_title'", TextView.class);
    target.iv_close = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'iv_close'", ImageView.class);
    target.rl_container = Utils.findRequiredViewAsType(source, R.id.rl_container, "field 'rl_container'", View.class);
    target.agreement_ll = Utils.findRequiredViewAsType(source, R.id.agreement_ll, "field 'agreement_ll'", View.class);
    // iv_close is looked up a second time, as a click target rather than a field.
    view = Utils.findRequiredView(source, R.id.iv_close, "method 'onClick'");
    click0 = view;
    // The debouncing listener collapses rapid repeated taps into one doClick call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCloseClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.text_has_read, "method 'onClick'");
    click1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCheckBoxChecked();
      }
    });
    view = Utils.findRequiredView(source, R.id.text_agreement, "method 'onClick'");
    click2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAgreementClick();
      }
    });
  }

  @Override
  public void unbind() {
    ChargeVipListDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so a second unbind meets the null check above.
    this.target = null;

    target.rcv = null;
    target.iv_icon = null;
    target.rl_promotion = null;
    target.checkBox = null;
    target.tv_promotion = null;
    target.tv_title = null;
    target.iv_close = null;
    target.rl_container = null;
    target.agreement_ll = null;
    // Detaching the listeners drops the anonymous classes, which hold the dialog as target.
    click0.setOnClickListener(null);
    click0 = null;
    click1.setOnClickListener(null);
    click1 = null;
    click2.setOnClickListener(null);
    click2 = null;
  }
}
