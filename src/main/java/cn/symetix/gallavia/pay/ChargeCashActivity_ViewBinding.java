/*
 * Looks up ChargeCashActivity's header buttons, agreement view, sliding tab bar and pager in the
 * root view. It also routes the agreement view's clicks to the activity's onClick. unbind clears
 * those fields, detaches the click listener and drops the activity, and it must be called at most
 * once.
 */
package cn.symetix.gallavia.pay;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

/** Binds ChargeCashActivity's views (the ButterKnife processor does not run in this build). */
public class ChargeCashActivity_ViewBinding implements Unbinder {
  private ChargeCashActivity target;

  private View click0;

  public ChargeCashActivity_ViewBinding(final ChargeCashActivity target, View source) {
    this.target = target;
    View view;
    target.head_back = Utils.findRequiredViewAsType(source, R.id.head_back, "field 'head_back'", ImageView.class);
    target.head_right = Utils.findRequiredViewAsType(source, R.id.head_right, "field 'head_right'", ImageView.class);
    // agreement_ll and the click target below are the same view, both found by
    // charge_agreement_tv.
    target.agreement_ll = Utils.findRequiredViewAsType(source, R.id.charge_agreement_tv, "field 'agreement_ll'", View.class);
    target.slidingtablayout = Utils.findRequiredViewAsType(source, R.id.slidingtablayout, "field 'slidingtablayout'", cn.symetix.gallavia.widget.AcSlidingTabLayout.class);
    target.mPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mPager'", android.support.v4.view.ViewPager.class);
    view = Utils.findRequiredView(source, R.id.charge_agreement_tv, "method 'onClick'");
    click0 = view;
    // DebouncingOnClickListener filters repeated clicks before passing one on to the activity's
    // onClick with the clicked view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    ChargeCashActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.head_back = null;
    target.head_right = null;
    target.agreement_ll = null;
    target.slidingtablayout = null;
    target.mPager = null;
    // Removing the listener stops the view from holding the activity through it.
    click0.setOnClickListener(null);
    click0 = null;
  }
}
