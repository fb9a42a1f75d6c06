/*
 * Connects LuckyDialogFragment's two annotated view fields to views found by id in the inflated
 * layout. ButterKnife's required lookup throws when a view is missing or of the wrong type, naming
 * the field.
 */
package cn.symetix.gallavia.game.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.game.widget.LuckyLayout;

public class LuckyDialogFragment_ViewBinding implements Unbinder {
  private LuckyDialogFragment target;

  @UiThread
  public LuckyDialogFragment_ViewBinding(LuckyDialogFragment target, View source) {
    this.target = target;

    target.luckyLayout = Utils.findRequiredViewAsType(source, R.id.luckyLayout, "field 'luckyLayout'", LuckyLayout.class);
    target.startTurn = Utils.findRequiredViewAsType(source, R.id.start, "field 'startTurn'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LuckyDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any second unbind call throw instead of nulling the fields
    // again.
    this.target = null;

    target.luckyLayout = null;
    target.startTurn = null;
  }
}
