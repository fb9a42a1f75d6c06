/*
 * Finds a star price cell's icon, label and price views inside the item view and stores them in
 * the holder; each is required, so a layout missing one fails when the holder is created. unbind
 * nulls the three fields, and calling it a second time throws IllegalStateException.
 */
package cn.symetix.gallavia.pay;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class StarListAdapter$ChargeListHolder_ViewBinding implements Unbinder {
  private StarListAdapter.ChargeListHolder target;

  @UiThread
  public StarListAdapter$ChargeListHolder_ViewBinding(StarListAdapter.ChargeListHolder target,
      View source) {
    this.target = target;

    target.currency_iv = Utils.findRequiredViewAsType(source, R.id.currency_iv, "field 'currency_iv'", ImageView.class);
    target.tv_diamond = Utils.findRequiredViewAsType(source, R.id.tv_diamond, "field 'tv_diamond'", TextView.class);
    target.tv_price = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tv_price'", TextView.class);
  }

  @Override
  public void unbind() {
    StarListAdapter.ChargeListHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.currency_iv = null;
    target.tv_diamond = null;
    target.tv_price = null;
  }
}
