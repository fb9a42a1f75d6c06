/*
 * Wires the two clickable views of UnReginAccountActivity's layout to its onClick and removes
 * those listeners on unbind. Only listeners are set here; no field of the activity is assigned.
 * The single-argument constructor searches the window's decor view, so the activity's content must
 * already be in place.
 */
package cn.symetix.gallavia.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class UnReginAccountActivity_ViewBinding implements Unbinder {
  private UnReginAccountActivity target;

  /**
   * Kept so unbind can detach the listener from this view.
   */
  private View unreginTvView;

  private View tipTvView;

  public UnReginAccountActivity_ViewBinding(UnReginAccountActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public UnReginAccountActivity_ViewBinding(final UnReginAccountActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.unregin_tv, "method 'onClick'");
    unreginTvView = view;
    // A debouncing listener drops further clicks that come in quick succession before forwarding
    // to target.onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tip_tv, "method 'onClick'");
    tipTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    UnReginAccountActivity target = this.target;
    // A second unbind throws, because target was cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    unreginTvView.setOnClickListener(null);
    unreginTvView = null;
    tipTvView.setOnClickListener(null);
    tipTvView = null;
  }
}
