/*
 * Connects DiamondExchangeFragment to its layout. The constructor finds R.id.recyclerView in the
 * inflated view and stores it in the fragment's public field. unbind clears that field, and
 * calling unbind a second time throws.
 */
package cn.symetix.gallavia.pay;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class DiamondExchangeFragment_ViewBinding implements Unbinder {
  private DiamondExchangeFragment target;

  public DiamondExchangeFragment_ViewBinding(DiamondExchangeFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    DiamondExchangeFragment target = this.target;
    // target is nulled on the first unbind, which is how a repeated call is detected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
