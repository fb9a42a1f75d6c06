/*
 * Finds the fragment's RecyclerView by id in the root view and puts it in its field. unbind clears
 * the field and may be called only once.
 */
package cn.symetix.gallavia.mv;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class FilterListFragment_ViewBinding implements Unbinder {
  private FilterListFragment target;

  @UiThread
  public FilterListFragment_ViewBinding(FilterListFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FilterListFragment target = this.target;
    // Calling unbind twice throws, because the first call drops the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
