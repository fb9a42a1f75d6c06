/*
 * Binds HotSongCategoryFragment's list and refresh layout from its inflated view and clears them
 * on unbind. One instance keeps the target until unbind.
 */
package cn.symetix.gallavia.sing.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class HotSongCategoryFragment_ViewBinding implements Unbinder {
  private HotSongCategoryFragment target;

  public HotSongCategoryFragment_ViewBinding(HotSongCategoryFragment target, View source) {
    this.target = target;

    // A missing id or a wrong view type fails here, not later in initView.
    target.rcv = Utils.findRequiredViewAsType(source, R.id.rcv, "field 'rcv'", RecyclerView.class);
    target.refresh_layout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refresh_layout'", SmartRefreshLayout.class);
  }

  @Override
  public void unbind() {
    HotSongCategoryFragment target = this.target;
    // Throws if unbind was already called, because target has been nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rcv = null;
    target.refresh_layout = null;
  }
}
