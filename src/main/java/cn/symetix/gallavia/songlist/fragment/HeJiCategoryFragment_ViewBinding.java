/*
 * Connects HeJiCategoryFragment's viewPager and tabs fields to their views, and unbind clears
 * them. Each lookup is required and typed, so a missing or mismatched view fails during binding.
 */
package cn.symetix.gallavia.songlist.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.gallavia.blackbeauty.main.fangjian.view.RoomTabLayout;
import cn.symetix.gallavia.R;

public class HeJiCategoryFragment_ViewBinding implements Unbinder {
  private HeJiCategoryFragment target;

  @UiThread
  public HeJiCategoryFragment_ViewBinding(HeJiCategoryFragment target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    target.tabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabs'", RoomTabLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HeJiCategoryFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call throw.
    this.target = null;

    target.viewPager = null;
    target.tabs = null;
  }
}
