/*
 * Connects PrivateMsgPersonalFragment's three annotated TextView fields to views in its inflated
 * layout, and clears them in unbind. The fragment's ButterKnife.bind call in initView runs the
 * constructor.
 */
package com.garretra.kshare.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class PrivateMsgPersonalFragment_ViewBinding implements Unbinder {
  private PrivateMsgPersonalFragment target;

  @UiThread
  public PrivateMsgPersonalFragment_ViewBinding(PrivateMsgPersonalFragment target, View source) {
    this.target = target;

    // A missing id or a view that is not a TextView fails here, naming the quoted field.
    target.tv_privacy_follow = Utils.findRequiredViewAsType(source, R.id.tv_privacy_follow, "field 'tv_privacy_follow'", TextView.class);
    target.tv_privacy_fans = Utils.findRequiredViewAsType(source, R.id.tv_privacy_fans, "field 'tv_privacy_fans'", TextView.class);
    target.head_title = Utils.findRequiredViewAsType(source, R.id.head_title, "field 'head_title'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PrivateMsgPersonalFragment target = this.target;
    // unbind works only once; a repeat call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_privacy_follow = null;
    target.tv_privacy_fans = null;
    target.head_title = null;
  }
}
