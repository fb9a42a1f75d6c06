/*
 * Connects EggsActivity's export button to OnExportCrash and undoes that in unbind. Binding has to
 * happen after setContentView, because the button is looked up in the view tree.
 */
package com.garretra.kshare;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class EggsActivity_ViewBinding implements Unbinder {
  private EggsActivity target;

  private View exportCrashView;

  @UiThread
  public EggsActivity_ViewBinding(EggsActivity target) {
    // Uses the window's decor view as the root for the view lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EggsActivity_ViewBinding(final EggsActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the button id is missing from the layout; the description names the bound method
    // for the error message.
    view = Utils.findRequiredView(source, R.id.export_crash_btn, "method 'OnExportCrash'");
    exportCrashView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.OnExportCrash();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    exportCrashView.setOnClickListener(null);
    exportCrashView = null;
  }
}
