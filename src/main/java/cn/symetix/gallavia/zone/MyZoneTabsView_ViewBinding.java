/*
 * Connects a MyZoneTabsView to its layout: it fills the header, search, play, song-list and tab
 * fields, and routes taps on the play row, the search area and the six tab labels to their
 * handlers. Its tab wiring repeats MyZoneTabsFloatView_ViewBinding's, with the same label and
 * underline list order, so a tab has the same position in both rows' lists. All lookups happen in
 * the constructor, where a missing or wrongly typed view throws at once. unbind reverses every
 * assignment and listener and can run only once.
 */
package cn.symetix.gallavia.zone;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class MyZoneTabsView_ViewBinding implements Unbinder {
  private MyZoneTabsView target;

  private View view2131298526;

  private View view2131299801;

  private View view2131300697;

  private View view2131300706;

  private View view2131300693;

  private View view2131300702;

  private View view2131300704;

  private View view2131300689;

  public MyZoneTabsView_ViewBinding(MyZoneTabsView target) {
    // The view is its own search root; binding before its layout is attached fails on the first
    // required id.
    this(target, target);
  }

  public MyZoneTabsView_ViewBinding(final MyZoneTabsView target, View source) {
    this.target = target;

    View view;
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
    target.tv_count = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'tv_count'", TextView.class);
    // Looked up by a literal id, the same one the float row's binding uses for its indicator.
    target.ll_indicator = Utils.findRequiredView(source, 2131298495, "field 'll_indicator'");
    target.ll_tab_banzou = Utils.findRequiredView(source, R.id.ll_tab_banzou, "field 'll_tab_banzou'");
    // ll_play is both a field and a click target, so one lookup fills the field and also receives
    // the listener.
    view = Utils.findRequiredView(source, R.id.ll_play, "field 'll_play' and method 'playAll'");
    target.ll_play = view;
    view2131298526 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.playAll(p0);
      }
    });
    target.tv_edit = Utils.findRequiredViewAsType(source, R.id.tv_edit, "field 'tv_edit'", TextView.class);
    view = Utils.findRequiredView(source, R.id.search_rl, "field 'search_rl' and method 'onSearchClick'");
    // castView throws if search_rl is not a RelativeLayout, so changing its type in the layout
    // fails at bind time.
    target.search_rl = Utils.castView(view, R.id.search_rl, "field 'search_rl'", RelativeLayout.class);
    view2131299801 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearchClick(p0);
      }
    });
    // These fields get no listener and are only assigned, but each must still exist in the layout.
    target.frg_zone_tabs_ccontent_ll = Utils.findRequiredView(source, R.id.frg_zone_tabs_ccontent_ll, "field 'frg_zone_tabs_ccontent_ll'");
    target.ll_zone_songlist_create = Utils.findRequiredView(source, R.id.ll_zone_songlist_create, "field 'll_zone_songlist_create'");
    target.tv_create_songlist = Utils.findRequiredViewAsType(source, R.id.tv_create_songlist, "field 'tv_create_songlist'", TextView.class);
    target.ll_zone_songlist = Utils.findRequiredView(source, R.id.ll_zone_songlist, "field 'll_zone_songlist'");
    target.tv_zone_songlist_count = Utils.findRequiredViewAsType(source, R.id.tv_zone_songlist_count, "field 'tv_zone_songlist_count'", TextView.class);
    target.tv_zone_songlist_all = Utils.findRequiredViewAsType(source, R.id.tv_zone_songlist_all, "field 'tv_zone_songlist_all'", TextView.class);
    target.songlist_info = Utils.findRequiredView(source, R.id.songlist_info, "field 'songlist_info'");
    target.songlist_item = Utils.findRequiredView(source, R.id.songlist_item, "field 'songlist_item'");
    target.iv_songlist_pic = Utils.findRequiredViewAsType(source, R.id.iv_songlist_pic, "field 'iv_songlist_pic'", ImageView.class);
    target.tv_songlist_name = Utils.findRequiredViewAsType(source, R.id.tv_songlist_name, "field 'tv_songlist_name'", TextView.class);
    target.tv_song_count = Utils.findRequiredViewAsType(source, R.id.tv_song_count, "field 'tv_song_count'", TextView.class);
    target.zone_tab_ll = Utils.findRequiredViewAsType(source, R.id.zone_tab_ll, "field 'zone_tab_ll'", LinearLayout.class);
    // The six tab labels call the same handler names as in the float row, and the tapped view is
    // passed, so the handlers always receive a non-null view.
    view = Utils.findRequiredView(source, R.id.tv_tab_richang, "method 'onRiChangClick'");
    view2131300697 = view;
    // DebouncingOnClickListener ignores a further click until its reset, posted to the main
    // thread, has run.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRiChangClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_tab_zuoping, "method 'onZuopingClick'");
    view2131300706 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onZuopingClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_tab_hechang, "method 'onHechangClick'");
    view2131300693 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHechangClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_tab_zhuanfa, "method 'onZhuanfaClick'");
    view2131300702 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onZhuanfaClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_tab_ziliao, "method 'onZiliaoClick'");
    view2131300704 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onZiliaoClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_tab_banzou, "method 'onBanzouClick'");
    view2131300689 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBanzouClick(p0);
      }
    });
    // The order zuoping, richang, zhuanfa, hechang, ziliao, banzou matches the float row, so a
    // position means the same tab in both. Required lookups throw instead of returning null, so
    // each list holds six views.
    target.tabTextViewList = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.tv_tab_zuoping, "field 'tabTextViewList'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_tab_richang, "field 'tabTextViewList'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_tab_zhuanfa, "field 'tabTextViewList'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_tab_hechang, "field 'tabTextViewList'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_tab_ziliao, "field 'tabTextViewList'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_tab_banzou, "field 'tabTextViewList'", TextView.class));
    target.tabBottomViewList = Utils.listFilteringNull(
        Utils.findRequiredView(source, R.id.tv_tab_zuoping_bottom, "field 'tabBottomViewList'"), 
        Utils.findRequiredView(source, R.id.tv_tab_richang_bottom, "field 'tabBottomViewList'"), 
        Utils.findRequiredView(source, R.id.tv_tab_zhuanfa_bottom, "field 'tabBottomViewList'"), 
        Utils.findRequiredView(source, R.id.tv_tab_hechang_bottom, "field 'tabBottomViewList'"), 
        Utils.findRequiredView(source, R.id.tv_tab_ziliao_bottom, "field 'tabBottomViewList'"), 
        Utils.findRequiredView(source, R.id.tv_tab_banzou_bottom, "field 'tabBottomViewList'"));
  }

  @Override
  public void unbind() {
    MyZoneTabsView target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field assigned in the constructor is nulled, so the target no longer holds its views
    // after unbinding.
    target.tv_name = null;
    target.tv_count = null;
    target.ll_indicator = null;
    target.ll_tab_banzou = null;
    target.ll_play = null;
    target.tv_edit = null;
    target.search_rl = null;
    target.frg_zone_tabs_ccontent_ll = null;
    target.ll_zone_songlist_create = null;
    target.tv_create_songlist = null;
    target.ll_zone_songlist = null;
    target.tv_zone_songlist_count = null;
    target.tv_zone_songlist_all = null;
    target.songlist_info = null;
    target.songlist_item = null;
    target.iv_songlist_pic = null;
    target.tv_songlist_name = null;
    target.tv_song_count = null;
    target.zone_tab_ll = null;
    target.tabTextViewList = null;
    target.tabBottomViewList = null;

    // The listeners on the eight stored click views are removed, so those views stop referencing
    // the target.
    view2131298526.setOnClickListener(null);
    view2131298526 = null;
    view2131299801.setOnClickListener(null);
    view2131299801 = null;
    view2131300697.setOnClickListener(null);
    view2131300697 = null;
    view2131300706.setOnClickListener(null);
    view2131300706 = null;
    view2131300693.setOnClickListener(null);
    view2131300693 = null;
    view2131300702.setOnClickListener(null);
    view2131300702 = null;
    view2131300704.setOnClickListener(null);
    view2131300704 = null;
    view2131300689.setOnClickListener(null);
    view2131300689 = null;
  }
}
