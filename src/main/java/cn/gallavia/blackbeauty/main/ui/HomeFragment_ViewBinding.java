/*
 * Binds four HomeFragment fields to views found by id in source, checking the typed fields against
 * their classes; unbind sets all four back to null.
 */
package cn.gallavia.blackbeauty.main.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.gallavia.blackbeauty.widgets.HomeSlideTabLayout;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.player.list.PlayerSeekBar3;
import cn.symetix.gallavia.widget.CpOnlineNotityView;

public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  public HomeFragment_ViewBinding(HomeFragment target, View source) {
    this.target = target;

    // The description string names the field in the error that findRequiredView and
    // findRequiredViewAsType raise when the id is absent from source.
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.home_tab_layout, "field 'tabLayout'", HomeSlideTabLayout.class);
    target.cpOnlineNotityView = Utils.findRequiredViewAsType(source, R.id.cp_online_notify_vw, "field 'cpOnlineNotityView'", CpOnlineNotityView.class);
    target.title_layout_rel = Utils.findRequiredView(source, R.id.title_layout_rel, "field 'title_layout_rel'");
    target.app_video_seekBar = Utils.findRequiredViewAsType(source, R.id.app_video_seekBar, "field 'app_video_seekBar'", PlayerSeekBar3.class);
  }

  @Override
  public void unbind() {
    HomeFragment target = this.target;
    // Clearing target first makes a second unbind call throw instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabLayout = null;
    target.cpOnlineNotityView = null;
    target.title_layout_rel = null;
    target.app_video_seekBar = null;
  }
}
