/*
 * Finds the fragment's root layout and its pull-to-refresh list inside the given view and stores
 * them in its fields, failing if either is missing or has the wrong type; unbind clears both
 * fields.
 */
package cn.gallavia.blackbeauty.main.ui;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

import com.garretra.kshare.widget.PullToRefreshListView;

public class ZoneTopsFragment_ViewBinding implements Unbinder {
  private ZoneTopsFragment target;

  public ZoneTopsFragment_ViewBinding(ZoneTopsFragment target, View source) {
    this.target = target;

    target.root_ll = Utils.findRequiredViewAsType(source, R.id.root_ll, "field 'root_ll'", LinearLayout.class);
    target.mRefreshListView = Utils.findRequiredViewAsType(source, R.id.bb_public_items_listview, "field 'mRefreshListView'", PullToRefreshListView.class);
  }

  @Override
  public void unbind() {
    ZoneTopsFragment target = this.target;
    // A second unbind throws, because the target is cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.root_ll = null;
    target.mRefreshListView = null;
  }
}
