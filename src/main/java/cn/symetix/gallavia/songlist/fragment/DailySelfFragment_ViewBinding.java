/*
 * Connects DailySelfFragment's refreshLayout and rcv fields to their views, and unbind clears
 * them. The constructor fails if either required view is missing from the source layout.
 */
package cn.symetix.gallavia.songlist.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class DailySelfFragment_ViewBinding implements Unbinder {
  private DailySelfFragment target;

  @UiThread
  public DailySelfFragment_ViewBinding(DailySelfFragment target, View source) {
    this.target = target;

    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
    target.rcv = Utils.findRequiredViewAsType(source, R.id.rcv, "field 'rcv'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DailySelfFragment target = this.target;
    // A second unbind throws, because the target reference is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refreshLayout = null;
    target.rcv = null;
  }
}
