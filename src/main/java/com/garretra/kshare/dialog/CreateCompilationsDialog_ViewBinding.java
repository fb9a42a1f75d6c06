/*
 * Looks up the single EditText of CreateCompilationsDialog by id after inflation and nulls it
 * again on unbind.
 */
package com.garretra.kshare.dialog;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class CreateCompilationsDialog_ViewBinding implements Unbinder {
  private CreateCompilationsDialog target;

  public CreateCompilationsDialog_ViewBinding(CreateCompilationsDialog target, View source) {
    this.target = target;

    // Throws if the layout has no dialog_input or if that view is not an EditText.
    target.dialog_input = Utils.findRequiredViewAsType(source, R.id.dialog_input, "field 'dialog_input'", EditText.class);
  }

  @Override
  public void unbind() {
    CreateCompilationsDialog target = this.target;
    // A second unbind throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dialog_input = null;
  }
}
