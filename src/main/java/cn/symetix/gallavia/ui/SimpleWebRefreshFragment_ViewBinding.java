/*
 * Fills SimpleWebRefreshFragment's refresh_layout and container_ll from the given root view,
 * failing if either id is missing or has the wrong view type. unbind clears both fields and throws
 * IllegalStateException when called a second time.
 */
package cn.symetix.gallavia.ui;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class SimpleWebRefreshFragment_ViewBinding implements Unbinder {
  private SimpleWebRefreshFragment target;

  /**
   * The source view must be the inflated refresh layout, since both ids are looked up inside it.
   */
  public SimpleWebRefreshFragment_ViewBinding(SimpleWebRefreshFragment target, View source) {
    this.target = target;

    target.refresh_layout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refresh_layout'", SmartRefreshLayout.class);
    target.container_ll = Utils.findRequiredViewAsType(source, R.id.container_ll, "field 'container_ll'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    SimpleWebRefreshFragment target = this.target;
    // Guards against a repeated unbind after the target has been released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refresh_layout = null;
    target.container_ll = null;
  }
}
