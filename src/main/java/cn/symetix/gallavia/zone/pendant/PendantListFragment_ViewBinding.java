/*
 * Finds the RecyclerView with id rcv in the given view and stores it in PendantListFragment.rcv.
 * unbind clears that field and throws if called twice, because it nulls its target on the first
 * call.
 */
package cn.symetix.gallavia.zone.pendant;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class PendantListFragment_ViewBinding implements Unbinder {
  private PendantListFragment target;

  @UiThread
  public PendantListFragment_ViewBinding(PendantListFragment target, View source) {
    this.target = target;

    target.rcv = Utils.findRequiredViewAsType(source, R.id.rcv, "field 'rcv'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PendantListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rcv = null;
  }
}
