/*
 * Assigns the fragment's RecyclerView from the inflated layout, failing if it is missing or of
 * another type, and clears it in unbind, which throws on a second call because the target is
 * dropped first.
 */
package cn.symetix.gallavia.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class ZoneFunFragment_ViewBinding implements Unbinder {
  private ZoneFunFragment target;

  public ZoneFunFragment_ViewBinding(ZoneFunFragment target, View source) {
    this.target = target;

    target.rcv = Utils.findRequiredViewAsType(source, R.id.rcv, "field 'rcv'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ZoneFunFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rcv = null;
  }
}
