/*
 * Binds SongHotFragment's refresh layout, tab strip and pager from the given root view, and routes
 * debounced clicks on rule_rl to its onClick, which dispatches on view id. unbind nulls these
 * fields and the listener once and throws if called again.
 */
package cn.gallavia.blackbeauty.main.ui;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.gallavia.blackbeauty.main.fangjian.view.RoomTabLayout;
import cn.symetix.gallavia.R;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class SongHotFragment_ViewBinding implements Unbinder {
  private SongHotFragment target;

  private View ruleView;

  /**
   * There is no window-based constructor; the caller passes the root, as SongHotFragment does with
   * rootView in onCreate.
   */
  public SongHotFragment_ViewBinding(final SongHotFragment target, View source) {
    this.target = target;

    View view;
    target.refresh_layout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refresh_layout'", SmartRefreshLayout.class);
    target.tabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabs'", RoomTabLayout.class);
    target.vp_content = Utils.findRequiredViewAsType(source, R.id.vp_content, "field 'vp_content'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.rule_rl, "method 'onClick'");
    ruleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Passes the clicked view so onClick can switch on its id.
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SongHotFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refresh_layout = null;
    target.tabs = null;
    target.vp_content = null;

    ruleView.setOnClickListener(null);
    ruleView = null;
  }
}
