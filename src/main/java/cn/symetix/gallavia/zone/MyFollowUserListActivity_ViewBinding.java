/*
 * Wires a MyFollowUserListActivity's title text, back view and right-hand button to their layout
 * views, and routes taps on the back and right views to the activity's onBackClick and
 * onRightClick. All lookups happen in the constructor, unbind reverses them, and the instance
 * cannot be bound again afterwards.
 */
package cn.symetix.gallavia.zone;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class MyFollowUserListActivity_ViewBinding implements Unbinder {
  private MyFollowUserListActivity target;

  private View view2131297692;

  private View view2131297726;

  public MyFollowUserListActivity_ViewBinding(MyFollowUserListActivity target) {
    // Uses the window's decor view as the search root, so the activity's content must already be
    // set; a missing required id throws here instead of leaving a null field.
    this(target, target.getWindow().getDecorView());
  }

  public MyFollowUserListActivity_ViewBinding(final MyFollowUserListActivity target, View source) {
    this.target = target;

    View view;
    target.headTitle = Utils.findRequiredViewAsType(source, R.id.head_title, "field 'headTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.head_back, "field 'headBacK' and method 'onBackClick'");
    target.headBacK = view;
    view2131297692 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.head_right_margin, "field 'headRight' and method 'onRightClick'");
    // castView throws if the view found under head_right_margin is not a Button.
    target.headRight = Utils.castView(view, R.id.head_right_margin, "field 'headRight'", Button.class);
    view2131297726 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRightClick();
      }
    });
  }

  @Override
  public void unbind() {
    MyFollowUserListActivity target = this.target;
    // A second unbind throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headTitle = null;
    target.headBacK = null;
    target.headRight = null;

    // Removing the listeners drops the anonymous listeners' references to the activity.
    view2131297692.setOnClickListener(null);
    view2131297692 = null;
    view2131297726.setOnClickListener(null);
    view2131297726 = null;
  }
}
