/*
 * Looks up the fragment's pager, tab indicator and close text in the given root view and stores
 * them in the fragment's fields. unbind later clears those fields and this binding's hold on the
 * fragment.
 */
package cn.symetix.gallavia.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.widget.TabPageIndicator;

/**
 * Binds the fragment's pager, its tab indicator and the close text.
 */
public class PlayListFragment_ViewBinding implements Unbinder {
  private PlayListFragment target;

  @UiThread
  public PlayListFragment_ViewBinding(PlayListFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, and the quoted field
    // name goes into the error message.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", TabPageIndicator.class);
    target.tv_close = Utils.findRequiredViewAsType(source, R.id.tv_close, "field 'tv_close'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlayListFragment target = this.target;
    // A second unbind throws, because the first one sets the target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.indicator = null;
    target.tv_close = null;
  }
}
