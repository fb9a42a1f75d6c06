/*
 * Binds the mic-invite dialog's two text fields and sends clicks on the give-up button, the agree
 * button and the root layout to the dialog's onClick. onClick chooses refuse, agree or a plain
 * dismissal by view id. The three click views are held only so that unbind can remove their
 * listeners; unbind works once and throws on a second call. A missing required view makes the
 * constructor throw.
 */
package com.garretra.kshare.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class SetHostMicTipDialog_ViewBinding implements Unbinder {
  private SetHostMicTipDialog target;

  private View giveUpView;

  private View btnAgreeView;

  private View rootLayoutView;

  public SetHostMicTipDialog_ViewBinding(SetHostMicTipDialog target, View source) {
    this.target = target;

    View view;
    target.tv_tip_private = Utils.findRequiredViewAsType(source, R.id.tv_tip_private, "field 'tv_tip_private'", TextView.class);
    target.dialog_up_title = Utils.findRequiredViewAsType(source, R.id.dialog_up_title, "field 'dialog_up_title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.give_up, "method 'onClick'");
    giveUpView = view;
    // Debouncing stops a quick double tap from reaching onClick twice, which would otherwise start
    // a second agree or refuse request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_agree, "method 'onClick'");
    btnAgreeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rootLayout, "method 'onClick'");
    rootLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SetHostMicTipDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_tip_private = null;
    target.dialog_up_title = null;

    giveUpView.setOnClickListener(null);
    giveUpView = null;
    btnAgreeView.setOnClickListener(null);
    btnAgreeView = null;
    rootLayoutView.setOnClickListener(null);
    rootLayoutView = null;
  }
}
