/*
 * Looks up BanZhouCategoryFragment's viewPager (vp_cate) and tabs (layout_cate_list) in the source
 * view, and throws if either is missing or has the wrong type. unbind sets both fields back to
 * null.
 */
package cn.symetix.gallavia.songlist.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.gallavia.blackbeauty.main.fangjian.view.RoomTabLayout;
import cn.symetix.gallavia.R;

public class BanZhouCategoryFragment_ViewBinding implements Unbinder {
  private BanZhouCategoryFragment target;

  public BanZhouCategoryFragment_ViewBinding(BanZhouCategoryFragment target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.vp_cate, "field 'viewPager'", ViewPager.class);
    target.tabs = Utils.findRequiredViewAsType(source, R.id.layout_cate_list, "field 'tabs'", RoomTabLayout.class);
  }

  @Override
  public void unbind() {
    BanZhouCategoryFragment target = this.target;
    // The target is cleared first, so a repeated unbind throws instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.tabs = null;
  }
}
