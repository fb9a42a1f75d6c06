/*
 * ButterKnife binding that fills ZuoPinFragment's refreshLayout and rcv from the inflated view and
 * clears them on unbind.
 */
package cn.symetix.gallavia.songlist.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class ZuoPinFragment_ViewBinding implements Unbinder {
  private ZuoPinFragment target;

  public ZuoPinFragment_ViewBinding(ZuoPinFragment target, View source) {
    this.target = target;

    // Both views are required; a missing id or a wrong view type throws while binding.
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", SmartRefreshLayout.class);
    target.rcv = Utils.findRequiredViewAsType(source, R.id.rcv, "field 'rcv'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ZuoPinFragment target = this.target;
    // target is cleared first, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refreshLayout = null;
    target.rcv = null;
  }
}
