/*
 * Connects CoinChargeFragment's mRecyclerView to the view with id rcv and clears that field again
 * on unbind.
 */
package cn.symetix.gallavia.pay;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class CoinChargeFragment_ViewBinding implements Unbinder {
  private CoinChargeFragment target;

  @UiThread
  public CoinChargeFragment_ViewBinding(CoinChargeFragment target, View source) {
    this.target = target;

    // The lookup is required: a layout without rcv fails here with an error naming the field.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rcv, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CoinChargeFragment target = this.target;
    // A second unbind() throws, because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
