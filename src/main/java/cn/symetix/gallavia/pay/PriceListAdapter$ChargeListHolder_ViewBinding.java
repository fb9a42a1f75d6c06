/*
 * Looks up the six views of a price-list item inside the given item view and stores them in the
 * holder's fields, then clears them again in unbind. Each lookup is required, so a layout lacking
 * any of these ids fails when the binding is built rather than later at bind time.
 */
package cn.symetix.gallavia.pay;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class PriceListAdapter$ChargeListHolder_ViewBinding implements Unbinder {
  private PriceListAdapter.ChargeListHolder target;

  @UiThread
  public PriceListAdapter$ChargeListHolder_ViewBinding(PriceListAdapter.ChargeListHolder target,
      View source) {
    this.target = target;

    target.aibi_iv = Utils.findRequiredViewAsType(source, R.id.aibi_iv, "field 'aibi_iv'", ImageView.class);
    target.tv_aibi = Utils.findRequiredViewAsType(source, R.id.tv_aibi, "field 'tv_aibi'", TextView.class);
    // iv_rmb is looked up under the tv_rmb id and kept as a plain View, with no type cast.
    target.iv_rmb = Utils.findRequiredView(source, R.id.tv_rmb, "field 'iv_rmb'");
    target.tv_price = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tv_price'", TextView.class);
    target.rl_presenter = Utils.findRequiredView(source, R.id.rl_presenter, "field 'rl_presenter'");
    target.tv_presenter = Utils.findRequiredViewAsType(source, R.id.tv_presenter, "field 'tv_presenter'", TextView.class);
  }

  @Override
  public void unbind() {
    PriceListAdapter.ChargeListHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding can be released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.aibi_iv = null;
    target.tv_aibi = null;
    target.iv_rmb = null;
    target.tv_price = null;
    target.rl_presenter = null;
    target.tv_presenter = null;
  }
}
