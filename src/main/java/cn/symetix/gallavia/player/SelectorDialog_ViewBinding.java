/*
 * Binds SelectorDialog to its inflated layout. It looks up rev and adds debounced click listeners
 * to cancel_tv and empty_vw that forward to onClick. unbind undoes all of this and may run only
 * once.
 */
package cn.symetix.gallavia.player;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class SelectorDialog_ViewBinding implements Unbinder {
  private SelectorDialog target;

  /**
   * Kept so that unbind can remove the click listener.
   */
  private View view2131296691;

  private View view2131297136;

  @UiThread
  public SelectorDialog_ViewBinding(final SelectorDialog target, View source) {
    this.target = target;

    // Fails with an exception if the layout has no such view or the view has a different type.
    target.rev = Utils.findRequiredViewAsType(source, R.id.rev, "field 'rev'", RecyclerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.cancel_tv, "method 'onClick'");
    view2131296691 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.empty_vw, "method 'onClick'");
    view2131297136 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectorDialog target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rev = null;

    view2131296691.setOnClickListener(null);
    view2131296691 = null;
    view2131297136.setOnClickListener(null);
    view2131297136 = null;
  }
}
