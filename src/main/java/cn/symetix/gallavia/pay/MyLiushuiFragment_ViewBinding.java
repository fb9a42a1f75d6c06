/*
 * Binds MyLiushuiFragment's balance text view for ButterKnife and clears it again on unbind.
 */
package cn.symetix.gallavia.pay;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class MyLiushuiFragment_ViewBinding implements Unbinder {
  private MyLiushuiFragment target;

  public MyLiushuiFragment_ViewBinding(MyLiushuiFragment target, View source) {
    this.target = target;

    // Fails when the layout has no liushui_balance_tv or that view is not a TextView.
    target.liushui_balance_tv = Utils.findRequiredViewAsType(source, R.id.liushui_balance_tv, "field 'liushui_balance_tv'", TextView.class);
  }

  @Override
  public void unbind() {
    MyLiushuiFragment target = this.target;
    // Calling unbind a second time throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.liushui_balance_tv = null;
  }
}
