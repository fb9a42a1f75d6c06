/*
 * Binds the fragment's eight public view fields to views found by id under the given root, and
 * unbinds by setting them all back to null. The constructor fails for a view that is missing or of
 * the wrong type and names the field in its message. unbind may run only once, because it clears
 * target and a second call throws IllegalStateException.
 */
package com.garretra.kshare.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class PrivateSelectFragment_ViewBinding implements Unbinder {
  private PrivateSelectFragment target;

  public PrivateSelectFragment_ViewBinding(PrivateSelectFragment target, View source) {
    this.target = target;

    target.iv_all = Utils.findRequiredViewAsType(source, R.id.iv_all, "field 'iv_all'", ImageView.class);
    target.iv_self = Utils.findRequiredViewAsType(source, R.id.iv_self, "field 'iv_self'", ImageView.class);
    target.head_title = Utils.findRequiredViewAsType(source, R.id.head_title, "field 'head_title'", TextView.class);
    target.tv_all = Utils.findRequiredViewAsType(source, R.id.tv_all, "field 'tv_all'", TextView.class);
    target.tv_self = Utils.findRequiredViewAsType(source, R.id.tv_self, "field 'tv_self'", TextView.class);
    target.item_three_rl = Utils.findRequiredViewAsType(source, R.id.item_three_rl, "field 'item_three_rl'", RelativeLayout.class);
    target.item_three_title_tv = Utils.findRequiredViewAsType(source, R.id.item_three_title_tv, "field 'item_three_title_tv'", TextView.class);
    target.item_three_select_iv = Utils.findRequiredViewAsType(source, R.id.item_three_select_iv, "field 'item_three_select_iv'", ImageView.class);
  }

  @Override
  public void unbind() {
    PrivateSelectFragment target = this.target;
    // A null target marks the bindings as already cleared, so a repeated unbind fails instead of
    // succeeding silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_all = null;
    target.iv_self = null;
    target.head_title = null;
    target.tv_all = null;
    target.tv_self = null;
    target.item_three_rl = null;
    target.item_three_title_tv = null;
    target.item_three_select_iv = null;
  }
}
