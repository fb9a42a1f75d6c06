/*
 * Looks up the ad dialog's backdrop, picture and close views under a source view and stores them
 * in the dialog's public fields. unbind nulls them and throws if it is called a second time. No
 * clicks are wired here; the dialog sets its own listeners after binding.
 */
package com.garretra.kshare.dialog;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class ScreenAdDialog_ViewBinding implements Unbinder {
  private ScreenAdDialog target;

  public ScreenAdDialog_ViewBinding(ScreenAdDialog target) {
    // The one-argument form binds against the decor view of the dialog's window.
    this(target, target.getWindow().getDecorView());
  }

  public ScreenAdDialog_ViewBinding(ScreenAdDialog target, View source) {
    this.target = target;

    target.dialog = Utils.findRequiredView(source, R.id.dialog, "field 'dialog'");
    target.iv_pic = Utils.findRequiredViewAsType(source, R.id.iv_pic, "field 'iv_pic'", ImageView.class);
    target.iv_close = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'iv_close'", ImageView.class);
  }

  @Override
  public void unbind() {
    ScreenAdDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dialog = null;
    target.iv_pic = null;
    target.iv_close = null;
  }
}
