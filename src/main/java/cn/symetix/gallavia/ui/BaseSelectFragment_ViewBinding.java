/*
 * Generated ButterKnife binding for BaseSelectFragment: the constructor finds the list, the empty
 * area and the cancel text in the inflated layout and assigns them to the fragment's package-level
 * fields, and unbind clears them.
 */
package cn.symetix.gallavia.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class BaseSelectFragment_ViewBinding implements Unbinder {
  private BaseSelectFragment target;

  public BaseSelectFragment_ViewBinding(BaseSelectFragment target, View source) {
    this.target = target;

    // The required lookups throw when an id is missing from the layout or has the wrong view type,
    // so the layout must contain all three views.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.empty_vw = Utils.findRequiredView(source, R.id.empty_vw, "field 'empty_vw'");
    target.cancel_tv = Utils.findRequiredViewAsType(source, R.id.cancel_tv, "field 'cancel_tv'", TextView.class);
  }

  @Override
  public void unbind() {
    BaseSelectFragment target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.empty_vw = null;
    target.cancel_tv = null;
  }
}
