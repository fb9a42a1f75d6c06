/*
 * Connects a MyZoneTabsFloatView to the views of its layout: four container views, the six tab
 * labels with their click handlers, and two ordered six-view lists of labels and underlines. The
 * constructor does every lookup and sets every listener. unbind clears the fields and listeners
 * and may be called only once.
 */
package cn.symetix.gallavia.zone;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class MyZoneTabsFloatView_ViewBinding implements Unbinder {
  private MyZoneTabsFloatView target;

  private View view2131300697;

  private View view2131300706;

  private View view2131300693;

  private View view2131300702;

  private View view2131300704;

  private View view2131300689;

  public MyZoneTabsFloatView_ViewBinding(MyZoneTabsFloatView target) {
    // The view itself is the search root, so binding must follow the addView of the inflated
    // layout.
    this(target, target);
  }

  public MyZoneTabsFloatView_ViewBinding(final MyZoneTabsFloatView target, View source) {
    this.target = target;

    View view;
    // The indicator is found by the same literal id written on the field's annotation, not through
    // R.
    target.ll_indicator = Utils.findRequiredView(source, 2131298495, "field 'll_indicator'");
    target.ll_tab_banzou = Utils.findRequiredView(source, R.id.ll_tab_banzou, "field 'll_tab_banzou'");
    target.ll_zone_songlist_create = Utils.findRequiredView(source, R.id.ll_zone_songlist_create, "field 'll_zone_songlist_create'");
    target.ll_zone_songlist = Utils.findRequiredView(source, R.id.ll_zone_songlist, "field 'll_zone_songlist'");
    // Each tab label id is looked up here for its click listener and again below for
    // tabTextViewList; both lookups return the same view.
    view = Utils.findRequiredView(source, R.id.tv_tab_richang, "method 'onRiChangClick'");
    view2131300697 = view;
    // DebouncingOnClickListener drops a repeat click until a reset posted to the main thread runs;
    // this comes on top of the one-second check in MyZoneTabsFloatView.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The tapped view is passed on, so the handler sees a non-null view and forwards the
        // selection.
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
    // This order (zuoping, richang, zhuanfa, hechang, ziliao, banzou) is the index order
    // onTabClick relies on. Required lookups throw instead of returning null, so each list holds
    // six entries.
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
    MyZoneTabsFloatView target = this.target;
    // A second unbind throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ll_indicator = null;
    target.ll_tab_banzou = null;
    target.ll_zone_songlist_create = null;
    target.ll_zone_songlist = null;
    target.tabTextViewList = null;
    target.tabBottomViewList = null;

    // Removing the listeners drops their references to the target view.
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
