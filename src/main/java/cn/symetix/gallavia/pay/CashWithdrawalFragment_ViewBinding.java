/*
 * Binds CashWithdrawalFragment's tab indicator and view pager by id with type checks, and clears
 * them again on unbind. A missing or wrongly typed view throws during construction.
 */
package cn.symetix.gallavia.pay;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.gallavia.blackbeauty.main.fangjian.view.RoomTabLayout;
import cn.symetix.gallavia.R;

public class CashWithdrawalFragment_ViewBinding implements Unbinder {
  private CashWithdrawalFragment target;

  @UiThread
  public CashWithdrawalFragment_ViewBinding(CashWithdrawalFragment target, View source) {
    this.target = target;

    target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", RoomTabLayout.class);
    target.viewpager_vp = Utils.findRequiredViewAsType(source, R.id.viewpager_vp, "field 'viewpager_vp'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CashWithdrawalFragment target = this.target;
    // Unbinding twice throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.indicator = null;
    target.viewpager_vp = null;
  }
}
