/*
 * Looks up the activity's views in a given root by id, stores them on the activity, and routes
 * clicks on head_right and head_back through DebouncingOnClickListener to the activity's onClick.
 * unbind() nulls those fields and listeners. A second unbind() throws IllegalStateException
 * because target is already cleared.
 */
package cn.symetix.gallavia.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class MyZuoPinActivity_ViewBinding implements Unbinder {
  private MyZuoPinActivity target;

  /**
   * Kept so unbind() can remove the click listener after the activity's head_right field has been
   * nulled.
   */
  private View headRightView;

  /**
   * Holds the head_back view, which gets a click handler but no field on the activity, so this
   * reference is the only way unbind() can reach it.
   */
  private View bindingView;

  public MyZuoPinActivity_ViewBinding(MyZuoPinActivity target) {
    // Uses the window's decor view as the root, so the content view must already be set or the
    // required lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  public MyZuoPinActivity_ViewBinding(final MyZuoPinActivity target, View source) {
    this.target = target;

    View view;
    target.my_zuopin_recy = Utils.findRequiredViewAsType(source, R.id.my_zuopin_recy, "field 'my_zuopin_recy'", RecyclerView.class);
    target.head_title = Utils.findRequiredViewAsType(source, R.id.head_title, "field 'head_title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.head_right, "field 'head_right' and method 'onClick'");
    target.head_right = Utils.castView(view, R.id.head_right, "field 'head_right'", Button.class);
    headRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.head_back, "method 'onClick'");
    bindingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    MyZuoPinActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.my_zuopin_recy = null;
    target.head_title = null;
    target.head_right = null;

    headRightView.setOnClickListener(null);
    headRightView = null;
    bindingView.setOnClickListener(null);
    bindingView = null;
  }
}
