/*
 * Connects PrivateMsgGiftFragment's four annotated TextView fields to views in its inflated
 * layout, and clears them again in unbind. The constructor runs when the fragment calls
 * ButterKnife.bind in initView.
 */
package com.garretra.kshare.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class PrivateMsgGiftFragment_ViewBinding implements Unbinder {
  private PrivateMsgGiftFragment target;

  @UiThread
  public PrivateMsgGiftFragment_ViewBinding(PrivateMsgGiftFragment target, View source) {
    this.target = target;

    // Each lookup fails, naming the quoted field, when the id is missing from source or the view
    // is not a TextView.
    target.tv_privacy_gift_list = Utils.findRequiredViewAsType(source, R.id.tv_privacy_gift_list, "field 'tv_privacy_gift_list'", TextView.class);
    target.tv_privacy_gift_contribute = Utils.findRequiredViewAsType(source, R.id.tv_privacy_gift_contribute, "field 'tv_privacy_gift_contribute'", TextView.class);
    target.tv_privacy_gift_recent = Utils.findRequiredViewAsType(source, R.id.tv_privacy_gift_recent, "field 'tv_privacy_gift_recent'", TextView.class);
    target.head_title = Utils.findRequiredViewAsType(source, R.id.head_title, "field 'head_title'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PrivateMsgGiftFragment target = this.target;
    // Calling unbind a second time throws, because the first call set target to null before
    // clearing the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_privacy_gift_list = null;
    target.tv_privacy_gift_contribute = null;
    target.tv_privacy_gift_recent = null;
    target.head_title = null;
  }
}
