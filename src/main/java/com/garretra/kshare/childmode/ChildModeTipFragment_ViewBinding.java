/*
 * Binds ChildModeTipFragment's views and click handlers from its inflated layout. It fills the
 * fragment's fields and wires tv_forget_pwd to forget(), btn_start to start() and iv_user_head to
 * back(). Each clicked view is kept so unbind() can detach its listener. Every lookup is required,
 * so a missing id fails at binding time rather than later.
 */
package com.garretra.kshare.childmode;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class ChildModeTipFragment_ViewBinding implements Unbinder {
  private ChildModeTipFragment target;

  private View tvForgetPwdView;

  private View btnStartView;

  private View backView;

  public ChildModeTipFragment_ViewBinding(final ChildModeTipFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_forget_pwd, "field 'tv_forget_pwd' and method 'forget'");
    target.tv_forget_pwd = view;
    tvForgetPwdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.forget();
      }
    });
    target.head_title = Utils.findRequiredViewAsType(source, R.id.head_title, "field 'head_title'", TextView.class);
    target.tv_content = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tv_content'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_start, "field 'btn_start' and method 'start'");
    target.btn_start = Utils.castView(view, R.id.btn_start, "field 'btn_start'", TextView.class);
    btnStartView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.start();
      }
    });
    // The back action hangs on iv_user_head, a view with no matching field.
    view = Utils.findRequiredView(source, R.id.iv_user_head, "method 'back'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    ChildModeTipFragment target = this.target;
    // A second unbind is rejected; the target is cleared first so that this check holds.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling fields and listeners drops the references between the views and the fragment, so
    // neither keeps the other alive after unbinding.
    target.tv_forget_pwd = null;
    target.head_title = null;
    target.tv_content = null;
    target.btn_start = null;

    tvForgetPwdView.setOnClickListener(null);
    tvForgetPwdView = null;
    btnStartView.setOnClickListener(null);
    btnStartView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
