/*
 * Fills PendantFragment's view fields with views found by id in the inflated layout, and wires the
 * confirm button to onConfirmClick. The constructor fails if a required view is missing or has the
 * wrong type. unbind nulls the fields and detaches the click listener, and it may run only once.
 */
package cn.symetix.gallavia.zone.pendant;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.widget.PendantView;
import cn.symetix.gallavia.widget.TabPageIndicator;

public class PendantFragment_ViewBinding implements Unbinder {
  private PendantFragment target;

  /**
   * Kept so unbind can remove the click listener from this view.
   */
  private View btnConfirmView;

  @UiThread
  public PendantFragment_ViewBinding(final PendantFragment target, View source) {
    this.target = target;

    View view;
    target.head_title = Utils.findRequiredViewAsType(source, R.id.head_title, "field 'head_title'", TextView.class);
    target.head_back = Utils.findRequiredView(source, R.id.head_back, "field 'head_back'");
    target.pv_head = Utils.findRequiredViewAsType(source, R.id.pv_head, "field 'pv_head'", PendantView.class);
    target.iv_face = Utils.findRequiredViewAsType(source, R.id.iv_face, "field 'iv_face'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_confirm, "field 'btn_confirm' and method 'onConfirmClick'");
    target.btn_confirm = Utils.castView(view, R.id.btn_confirm, "field 'btn_confirm'", Button.class);
    btnConfirmView = view;
    // The debouncing listener drops rapid repeat taps before they reach onConfirmClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onConfirmClick();
      }
    });
    target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", TabPageIndicator.class);
    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PendantFragment target = this.target;
    // target is nulled on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.head_title = null;
    target.head_back = null;
    target.pv_head = null;
    target.iv_face = null;
    target.btn_confirm = null;
    target.indicator = null;
    target.pager = null;

    btnConfirmView.setOnClickListener(null);
    btnConfirmView = null;
  }
}
