/*
 * Connects AddToCollectionFragment's view fields to the views in its layout. It also wires three
 * debounced clicks: head_left to selectOrUnselectAll, rl_add to addTo, and a third view to goBack.
 * unbind undoes all of this and may run only once.
 */
package cn.symetix.gallavia.songlist.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.widget.TabPageIndicatorCollection;

public class AddToCollectionFragment_ViewBinding implements Unbinder {
  private AddToCollectionFragment target;

  private View headLeftView;

  private View rlAddView;

  private View goBackView;

  public AddToCollectionFragment_ViewBinding(final AddToCollectionFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the view is missing, and the description string goes into that
    // error. The same view is both stored in a field and given a click handler.
    view = Utils.findRequiredView(source, R.id.head_left, "field 'head_left' and method 'selectOrUnselectAll'");
    target.head_left = Utils.castView(view, R.id.head_left, "field 'head_left'", TextView.class);
    headLeftView = view;
    // Debouncing drops further clicks that arrive right after one is handled, so a fast double tap
    // calls the target once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectOrUnselectAll();
      }
    });
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", TabPageIndicatorCollection.class);
    view = Utils.findRequiredView(source, R.id.rl_add, "field 'rl_add' and method 'addTo'");
    target.rl_add = Utils.castView(view, R.id.rl_add, "field 'rl_add'", RelativeLayout.class);
    rlAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addTo();
      }
    });
    target.tv_add_count = Utils.findRequiredViewAsType(source, R.id.tv_add_count, "field 'tv_add_count'", TextView.class);
    // This view has no field in the fragment. It is kept here only so unbind can clear its
    // listener.
    view = Utils.findRequiredView(source, 2131297724, "method 'goBack'");
    goBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goBack();
      }
    });
  }

  @Override
  public void unbind() {
    AddToCollectionFragment target = this.target;
    // The target is cleared before anything else, so a second call fails here instead of touching
    // views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.head_left = null;
    target.viewPager = null;
    target.indicator = null;
    target.rl_add = null;
    target.tv_add_count = null;

    // Each listener is removed so the views no longer hold the fragment after unbind.
    headLeftView.setOnClickListener(null);
    headLeftView = null;
    rlAddView.setOnClickListener(null);
    rlAddView = null;
    goBackView.setOnClickListener(null);
    goBackView = null;
  }
}
