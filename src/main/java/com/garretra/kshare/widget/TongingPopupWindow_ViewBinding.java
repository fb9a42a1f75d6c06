/*
 * Binds the base tuning popup's labels and effect scroller from an inflated layout into its
 * fields, and nulls them on unbind. It matches the landscape binding except that it has no root
 * layout.
 */
package com.garretra.kshare.widget;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class TongingPopupWindow_ViewBinding implements Unbinder {
  private TongingPopupWindow target;

  public TongingPopupWindow_ViewBinding(TongingPopupWindow target, View source) {
    this.target = target;

    // Each required lookup throws with the field's name if the id is missing or the view is not
    // the expected type.
    target.btn_shi_chang = Utils.findRequiredViewAsType(source, R.id.btn_shi_chang, "field 'btn_shi_chang'", TextView.class);
    target.sb_echo = Utils.findRequiredViewAsType(source, R.id.sb_echo, "field 'sb_echo'", TextView.class);
    target.origin_rl = Utils.findRequiredViewAsType(source, R.id.origin_rl, "field 'origin_rl'", TextView.class);
    target.note_value_rl = Utils.findRequiredViewAsType(source, R.id.note_value_rl, "field 'note_value_rl'", TextView.class);
    target.effectScrollLayout = Utils.findRequiredViewAsType(source, R.id.record_effect_horizontal_scrollview, "field 'effectScrollLayout'", HorizontalScrollView.class);
  }

  @Override
  public void unbind() {
    TongingPopupWindow target = this.target;
    // A second unbind throws, since target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btn_shi_chang = null;
    target.sb_echo = null;
    target.origin_rl = null;
    target.note_value_rl = null;
    target.effectScrollLayout = null;
  }
}
