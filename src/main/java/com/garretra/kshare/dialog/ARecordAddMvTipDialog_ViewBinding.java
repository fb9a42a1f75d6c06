/*
 * Connects ARecordAddMvTipDialog's three text views to its fields and routes a debounced click on
 * any of them to the dialog's onClick with the tapped view. The views are kept so unbind() can
 * remove the listeners. Each id is required, so a layout without one fails at binding time.
 */
package com.garretra.kshare.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class ARecordAddMvTipDialog_ViewBinding implements Unbinder {
  private ARecordAddMvTipDialog target;

  private View joinActivityView;

  private View publicView;

  private View cancelView;

  public ARecordAddMvTipDialog_ViewBinding(final ARecordAddMvTipDialog target, View source) {
    this.target = target;

    View view;
    // The description string names the field and method for the error raised when the id is
    // missing.
    view = Utils.findRequiredView(source, R.id.join_activity_tv, "field 'join_activity_tv' and method 'onClick'");
    target.join_activity_tv = Utils.castView(view, R.id.join_activity_tv, "field 'join_activity_tv'", TextView.class);
    joinActivityView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // p0 is the clicked view, which lets one handler serve all three views.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.public_tv, "field 'public_tv' and method 'onClick'");
    target.public_tv = Utils.castView(view, R.id.public_tv, "field 'public_tv'", TextView.class);
    publicView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_tv, "field 'cancel_tv' and method 'onClick'");
    target.cancel_tv = Utils.castView(view, R.id.cancel_tv, "field 'cancel_tv'", TextView.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ARecordAddMvTipDialog target = this.target;
    // Unbinding twice is rejected because the target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.join_activity_tv = null;
    target.public_tv = null;
    target.cancel_tv = null;

    // Removing the listeners stops late clicks from reaching the dialog after unbinding.
    joinActivityView.setOnClickListener(null);
    joinActivityView = null;
    publicView.setOnClickListener(null);
    publicView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
