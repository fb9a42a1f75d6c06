/*
 * Connects PrivateMsgFragment's annotated TextView fields to views in its inflated layout, and
 * clears them again in unbind. The constructor runs when the fragment calls ButterKnife.bind in
 * initView, and unbind may be called once afterwards.
 */
package com.garretra.kshare.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class PrivateMsgFragment_ViewBinding implements Unbinder {
  private PrivateMsgFragment target;

  @UiThread
  public PrivateMsgFragment_ViewBinding(PrivateMsgFragment target, View source) {
    this.target = target;

    // Each lookup fails, naming the quoted field, if the id is missing from source or the view is
    // not a TextView. A layout change that breaks a binding therefore shows up here.
    target.tv_msg = Utils.findRequiredViewAsType(source, R.id.tv_msg, "field 'tv_msg'", TextView.class);
    target.daily_setting_value_tv = Utils.findRequiredViewAsType(source, R.id.daily_setting_value_tv, "field 'daily_setting_value_tv'", TextView.class);
    target.head_title = Utils.findRequiredViewAsType(source, R.id.head_title, "field 'head_title'", TextView.class);
    target.at_me_value_tv = Utils.findRequiredViewAsType(source, R.id.at_me_value_tv, "field 'at_me_value_tv'", TextView.class);
    target.comment_zuopin_value_tv = Utils.findRequiredViewAsType(source, R.id.comment_zuopin_value_tv, "field 'comment_zuopin_value_tv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PrivateMsgFragment target = this.target;
    // A second call to unbind throws, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_msg = null;
    target.daily_setting_value_tv = null;
    target.head_title = null;
    target.at_me_value_tv = null;
    target.comment_zuopin_value_tv = null;
  }
}
