/*
 * Binds the RecyclerView with id rcv into FastInputView's rcv field and clears that field on
 * unbind.
 */
package cn.symetix.gallavia.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class FastInputView_ViewBinding implements Unbinder {
  private FastInputView target;

  public FastInputView_ViewBinding(FastInputView target) {
    // Uses the target view itself as the root in which to search.
    this(target, target);
  }

  public FastInputView_ViewBinding(FastInputView target, View source) {
    this.target = target;

    target.rcv = Utils.findRequiredViewAsType(source, R.id.rcv, "field 'rcv'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    FastInputView target = this.target;
    // A second unbind throws, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rcv = null;
  }
}
