/*
 * Binds CloseFenBeiDialog's views and routes clicks on both buttons to its single onClick, keeping
 * the clicked views so unbind can detach their listeners. The constructor runs during
 * ButterKnife.bind; unbind reverses it exactly once.
 */
package cn.symetix.gallavia.dialogs;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class CloseFenBeiDialog_ViewBinding implements Unbinder {
  private CloseFenBeiDialog target;

  private View button2Click;
  private View button1Click;

  @UiThread
  public CloseFenBeiDialog_ViewBinding(final CloseFenBeiDialog target, View source) {
    this.target = target;

    View view;
    // The required lookups throw when the id is absent from the inflated layout, so a layout
    // without these views fails at bind time.
    target.contentTv = Utils.findRequiredViewAsType(source, R.id.content, "field 'contentTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button2, "field 'button2' and method 'onClick'");
    target.button2 = Utils.castView(view, R.id.button2, "field 'button2'", TextView.class);
    button2Click = view;
    // The debouncing listener ignores further clicks arriving within a short window after one is
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button1, "method 'onClick'");
    button1Click = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CloseFenBeiDialog target = this.target;
    // A second unbind throws instead of failing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contentTv = null;
    target.button2 = null;

    // Clearing the listeners drops the views' references back to the dialog.
    button2Click.setOnClickListener(null);
    button2Click = null;
    button1Click.setOnClickListener(null);
    button1Click = null;
  }
}
