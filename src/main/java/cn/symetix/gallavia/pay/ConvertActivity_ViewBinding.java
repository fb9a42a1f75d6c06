/*
 * Connects ConvertActivity's fields and click handler to views in its layout. The constructor
 * looks up the indicator and pager and sets click listeners on the back and more views, and unbind
 * reverses all of this. The one-argument constructor searches the activity's whole decor view.
 */
package cn.symetix.gallavia.pay;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.gallavia.blackbeauty.main.fangjian.view.RoomTabLayout;
import cn.symetix.gallavia.R;

public class ConvertActivity_ViewBinding implements Unbinder {
  private ConvertActivity target;

  private View gobackView;

  private View moreView;

  public ConvertActivity_ViewBinding(ConvertActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ConvertActivity_ViewBinding(final ConvertActivity target, View source) {
    this.target = target;

    View view;
    // These are required, typed lookups, so the layout must contain these ids as these view types.
    target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", RoomTabLayout.class);
    target.viewpager_vp = Utils.findRequiredViewAsType(source, R.id.viewpager_vp, "field 'viewpager_vp'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.goback_ll, "method 'onClick'");
    gobackView = view;
    // Both listeners forward to the same target.onClick, which tells them apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.more_iv, "method 'onClick'");
    moreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    ConvertActivity target = this.target;
    // Clearing target first marks the binding as used, so a second unbind call is rejected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.indicator = null;
    target.viewpager_vp = null;

    gobackView.setOnClickListener(null);
    gobackView = null;
    moreView.setOnClickListener(null);
    moreView = null;
  }
}
