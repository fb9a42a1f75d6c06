/*
 * Connects RedBagListFragment's pager field to the view_pager view and makes a tap on the content
 * view call otherSpaceClick. unbind clears the field and the listener, and it throws if called a
 * second time.
 */
package cn.symetix.gallavia.room.gift;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class RedBagListFragment_ViewBinding implements Unbinder {
  private RedBagListFragment target;

  /**
   * Held only so unbind can remove the click listener, since the content view is not a field on
   * the fragment.
   */
  private View contentView;

  public RedBagListFragment_ViewBinding(final RedBagListFragment target, View source) {
    this.target = target;

    View view;
    target.mPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mPager'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.content, "method 'otherSpaceClick'");
    contentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.otherSpaceClick();
      }
    });
  }

  @Override
  public void unbind() {
    RedBagListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPager = null;

    contentView.setOnClickListener(null);
    contentView = null;
  }
}
