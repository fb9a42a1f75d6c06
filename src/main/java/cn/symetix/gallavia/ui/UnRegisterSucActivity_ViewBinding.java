package cn.symetix.gallavia.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

/**
 * Wires the unregister screen's views by id: the tip TextView and the two navigation views, with
 * Utils throwing if any is missing. Clicks on both navigation views go to the activity's onClick
 * through debouncing listeners. unbind undoes this once; a second call throws because target is
 * already null.
 */
public class UnRegisterSucActivity_ViewBinding implements Unbinder {
  private UnRegisterSucActivity target;

  private View headBackBtnView;

  private View backHomePageView;

  public UnRegisterSucActivity_ViewBinding(UnRegisterSucActivity target) {
    // With no explicit root, lookups run against the window's decor view, so the layout must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  public UnRegisterSucActivity_ViewBinding(final UnRegisterSucActivity target, View source) {
    this.target = target;

    View view;
    target.un_register_tip_tv = Utils.findRequiredViewAsType(source, R.id.un_register_tip_tv, "field 'un_register_tip_tv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.head_back_btn, "method 'onClick'");
    headBackBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.back_home_page_tv, "method 'onClick'");
    backHomePageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    UnRegisterSucActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.un_register_tip_tv = null;

    // Clearing the listeners drops the views' references back to the activity.
    headBackBtnView.setOnClickListener(null);
    headBackBtnView = null;
    backHomePageView.setOnClickListener(null);
    backHomePageView = null;
  }
}
