/*
 * Binds the landscape tuning popup's views from an inflated layout into its fields and clears them
 * again. The constructor looks up each view by id and fails at once if one is missing or of the
 * wrong type, and unbind nulls the same fields.
 */
package com.garretra.kshare.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class TongingPopupWindowLand_ViewBinding implements Unbinder {
  private TongingPopupWindowLand target;

  public TongingPopupWindowLand_ViewBinding(TongingPopupWindowLand target, View source) {
    this.target = target;

    // Each lookup names its field in the failure message, so a missing or mistyped view is
    // reported by name.
    target.btn_shi_chang = Utils.findRequiredViewAsType(source, R.id.btn_shi_chang, "field 'btn_shi_chang'", TextView.class);
    target.sb_echo = Utils.findRequiredViewAsType(source, R.id.sb_echo, "field 'sb_echo'", TextView.class);
    target.origin_rl = Utils.findRequiredViewAsType(source, R.id.origin_rl, "field 'origin_rl'", TextView.class);
    target.note_value_rl = Utils.findRequiredViewAsType(source, R.id.note_value_rl, "field 'note_value_rl'", TextView.class);
    target.rootLayout = Utils.findRequiredViewAsType(source, R.id.tonging_root_layout, "field 'rootLayout'", ViewGroup.class);
    target.effectScrollLayout = Utils.findRequiredViewAsType(source, R.id.record_effect_horizontal_scrollview, "field 'effectScrollLayout'", HorizontalScrollView.class);
  }

  @Override
  public void unbind() {
    TongingPopupWindowLand target = this.target;
    // unbind works once; a second call throws because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btn_shi_chang = null;
    target.sb_echo = null;
    target.origin_rl = null;
    target.note_value_rl = null;
    target.rootLayout = null;
    target.effectScrollLayout = null;
  }
}
