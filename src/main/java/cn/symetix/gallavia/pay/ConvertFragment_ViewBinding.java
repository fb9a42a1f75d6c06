/*
 * Connects ConvertFragment's six view fields to views found under the given root, and unbind sets
 * them all back to null. There is only the two-argument constructor, so the caller must pass the
 * fragment's inflated view, as ButterKnife.bind(this, view) in ConvertFragment does.
 */
package cn.symetix.gallavia.pay;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class ConvertFragment_ViewBinding implements Unbinder {
  private ConvertFragment target;

  public ConvertFragment_ViewBinding(ConvertFragment target, View source) {
    this.target = target;

    // Each lookup is required and typed, so the layout must hold these ids as these view types.
    target.tx_assess_title_tv = Utils.findRequiredViewAsType(source, R.id.tx_assess_title_tv, "field 'tx_assess_title_tv'", TextView.class);
    target.tx_rate_des = Utils.findRequiredViewAsType(source, R.id.tx_rate_des, "field 'tx_rate_des'", TextView.class);
    target.grid_rcv = Utils.findRequiredViewAsType(source, R.id.grid_rcv, "field 'grid_rcv'", RecyclerView.class);
    target.tx_title_tv = Utils.findRequiredViewAsType(source, R.id.tx_title_tv, "field 'tx_title_tv'", TextView.class);
    target.tx_value_tv = Utils.findRequiredViewAsType(source, R.id.tx_value_tv, "field 'tx_value_tv'", TextView.class);
    target.tx_assess_value_tv = Utils.findRequiredViewAsType(source, R.id.tx_assess_value_tv, "field 'tx_assess_value_tv'", TextView.class);
  }

  @Override
  public void unbind() {
    ConvertFragment target = this.target;
    // Clearing target before the fields makes a repeated unbind fail instead of nulling the fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tx_assess_title_tv = null;
    target.tx_rate_des = null;
    target.grid_rcv = null;
    target.tx_title_tv = null;
    target.tx_value_tv = null;
    target.tx_assess_value_tv = null;
  }
}
