/*
 * Generated view binding that fills the fragment's view fields and wires four clickable views to
 * its onClick. The constructor looks up each view by id in the inflated layout and fails fast if
 * one is absent. unbind reverses every step and may be called only once.
 */
package com.garretra.kshare.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class AutoPlaySetFragment_ViewBinding implements Unbinder {
  private AutoPlaySetFragment target;

  /**
   * Each view field of this kind keeps a clicked view, so unbind can later remove its listener.
   */
  private View view2131296541;

  private View view2131296607;

  private View view2131297902;

  private View view2131297692;

  public AutoPlaySetFragment_ViewBinding(final AutoPlaySetFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException naming the field when the id is not in
    // the layout or the view has another type.
    target.head_title = Utils.findRequiredViewAsType(source, R.id.head_title, "field 'head_title'", TextView.class);
    target.iv_all = Utils.findRequiredViewAsType(source, R.id.iv_all, "field 'iv_all'", ImageView.class);
    target.iv_only_wifi = Utils.findRequiredViewAsType(source, R.id.iv_only_wifi, "field 'iv_only_wifi'", ImageView.class);
    target.item_close_select_iv = Utils.findRequiredViewAsType(source, R.id.item_close_select_iv, "field 'item_close_select_iv'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_all, "method 'onClick'");
    view2131296541 = view;
    // ButterKnife's DebouncingOnClickListener ignores clicks that arrive right after an accepted
    // one, so a quick double tap saves the choice once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_only_wifi_rl, "method 'onClick'");
    view2131296607 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_close_rl, "method 'onClick'");
    view2131297902 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // The back button is bound too, so the layout must contain btn_back or binding fails.
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClick'");
    view2131297692 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    AutoPlaySetFragment target = this.target;
    // target is cleared on the first call, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.head_title = null;
    target.iv_all = null;
    target.iv_only_wifi = null;
    target.item_close_select_iv = null;

    // Listeners are removed before the references are dropped, so these views cannot call back
    // into a fragment that is no longer bound.
    view2131296541.setOnClickListener(null);
    view2131296541 = null;
    view2131296607.setOnClickListener(null);
    view2131296607 = null;
    view2131297902.setOnClickListener(null);
    view2131297902 = null;
    view2131297692.setOnClickListener(null);
    view2131297692 = null;
  }
}
