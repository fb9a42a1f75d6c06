/*
 * Puts the target's lucky_layout view into its luckyLayout field on construction, failing if the
 * view is missing or not a LuckyLayout. unbind clears that field again.
 */
package cn.symetix.gallavia.game.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.game.widget.LuckyLayout;

/**
 * Binds the wheel of LuckyDialogViewController by id.
 */
public class LuckyDialogViewController_ViewBinding implements Unbinder {
  private LuckyDialogViewController target;

  @UiThread
  public LuckyDialogViewController_ViewBinding(LuckyDialogViewController target, View source) {
    this.target = target;

    target.luckyLayout = Utils.findRequiredViewAsType(source, R.id.lucky_layout, "field 'luckyLayout'", LuckyLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LuckyDialogViewController target = this.target;
    // A second unbind throws, because the first one drops the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.luckyLayout = null;
  }
}
