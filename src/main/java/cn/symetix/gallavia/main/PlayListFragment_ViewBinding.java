package cn.symetix.gallavia.main;

import android.view.View;
import android.support.v4.view.ViewPager;
import android.widget.TextView;
import cn.symetix.gallavia.widget.TabPageIndicator;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

/** Fills the view fields of PlayListFragment from the inflated layout; a missing id or another type throws, naming the field. */
public class PlayListFragment_ViewBinding implements Unbinder {
  private PlayListFragment target;

  public PlayListFragment_ViewBinding(PlayListFragment target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", TabPageIndicator.class);
    target.tv_close = Utils.findRequiredViewAsType(source, R.id.tv_close, "field 'tv_close'", TextView.class);
  }

  @Override
  public void unbind() {
    PlayListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.indicator = null;
    target.tv_close = null;
  }
}
