/*
 * Binds DoAuthorizationActivity's view fields to views found by id under a root view, wires the
 * header back button to the activity's onClick, and clears both again in unbind.
 * ButterKnife.bind(this) in the activity builds this binding with the window's decor view as the
 * root.
 */
package cn.symetix.gallavia.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class DoAuthorizationActivity_ViewBinding implements Unbinder {
  private DoAuthorizationActivity target;

  /**
   * Kept separately from the target's field so unbind can still clear its click listener after the
   * target fields are nulled.
   */
  private View headBackView;

  @UiThread
  public DoAuthorizationActivity_ViewBinding(DoAuthorizationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DoAuthorizationActivity_ViewBinding(final DoAuthorizationActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup is required: a missing id or a view of the wrong type makes the binding fail
    // rather than leaving the field null.
    target.step_content_fl = Utils.findRequiredViewAsType(source, R.id.step_content_fl, "field 'step_content_fl'", FrameLayout.class);
    target.head_title = Utils.findRequiredViewAsType(source, R.id.head_title, "field 'head_title'", TextView.class);
    target.step_two_next_tv = Utils.findRequiredViewAsType(source, R.id.step_two_next_tv, "field 'step_two_next_tv'", TextView.class);
    target.identity_info_ll = Utils.findRequiredViewAsType(source, R.id.identity_info_ll, "field 'identity_info_ll'", LinearLayout.class);
    target.step_one_next_tv = Utils.findRequiredViewAsType(source, R.id.step_one_next_tv, "field 'step_one_next_tv'", TextView.class);
    target.name_auth_rl = Utils.findRequiredView(source, R.id.name_auth_rl, "field 'name_auth_rl'");
    target.identity_name_tv = Utils.findRequiredViewAsType(source, R.id.identity_name_tv, "field 'identity_name_tv'", TextView.class);
    target.identity_id_tv = Utils.findRequiredViewAsType(source, R.id.identity_id_tv, "field 'identity_id_tv'", TextView.class);
    target.go_auth_tv = Utils.findRequiredViewAsType(source, R.id.go_auth_tv, "field 'go_auth_tv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.head_back, "field 'head_back' and method 'onClick'");
    target.head_back = view;
    headBackView = view;
    // The debouncing listener ignores further clicks until the main thread has handled the current
    // one, so a quick double tap pops only one step.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DoAuthorizationActivity target = this.target;
    // A second unbind throws, because the first unbind clears the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.step_content_fl = null;
    target.head_title = null;
    target.step_two_next_tv = null;
    target.identity_info_ll = null;
    target.step_one_next_tv = null;
    target.name_auth_rl = null;
    target.identity_name_tv = null;
    target.identity_id_tv = null;
    target.go_auth_tv = null;
    target.head_back = null;

    headBackView.setOnClickListener(null);
    headBackView = null;
  }
}
