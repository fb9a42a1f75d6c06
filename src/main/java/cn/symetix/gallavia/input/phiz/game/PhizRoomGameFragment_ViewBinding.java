/*
 * Binds PhizRoomGameFragment's rcv field to the R.id.rcv view, failing if it is absent, and clears
 * it again on unbind.
 */
package cn.symetix.gallavia.input.phiz.game;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class PhizRoomGameFragment_ViewBinding implements Unbinder {
  private PhizRoomGameFragment target;

  @UiThread
  public PhizRoomGameFragment_ViewBinding(PhizRoomGameFragment target, View source) {
    this.target = target;

    target.rcv = Utils.findRequiredViewAsType(source, R.id.rcv, "field 'rcv'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PhizRoomGameFragment target = this.target;
    // A second unbind throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rcv = null;
  }
}
