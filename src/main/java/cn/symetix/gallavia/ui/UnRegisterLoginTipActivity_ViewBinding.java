/*
 * Binds UnRegisterLoginTipActivity's tip text view and wires three clickable views to its onClick.
 * Each clickable view is kept so unbind can detach its listener. The single-argument constructor
 * searches the window's decor view, and every lookup throws if its view is missing.
 */
package cn.symetix.gallavia.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class UnRegisterLoginTipActivity_ViewBinding implements Unbinder {
  private UnRegisterLoginTipActivity target;

  /**
   * Holds the iv_back1 view; the activity finishes when it is clicked.
   */
  private View finishView;

  private View cancelUnregisterView;

  private View ensureUnregisterView;

  public UnRegisterLoginTipActivity_ViewBinding(UnRegisterLoginTipActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public UnRegisterLoginTipActivity_ViewBinding(final UnRegisterLoginTipActivity target,
      View source) {
    this.target = target;

    View view;
    // Cast to TextView; this fails if the view under this id has another type.
    target.un_register_tip_tv = Utils.findRequiredViewAsType(source, R.id.un_register_tip_tv, "field 'un_register_tip_tv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_back1, "method 'onClick'");
    finishView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // A click here makes the activity send the cancel request, while ensure_unreginster_tv and
    // iv_back1 both make it finish.
    view = Utils.findRequiredView(source, R.id.cancle_unregister_tv, "method 'onClick'");
    cancelUnregisterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ensure_unreginster_tv, "method 'onClick'");
    ensureUnregisterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    UnRegisterLoginTipActivity target = this.target;
    // Guards against a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.un_register_tip_tv = null;

    finishView.setOnClickListener(null);
    finishView = null;
    cancelUnregisterView.setOnClickListener(null);
    cancelUnregisterView = null;
    ensureUnregisterView.setOnClickListener(null);
    ensureUnregisterView = null;
  }
}
