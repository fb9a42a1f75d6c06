/*
 * ButterKnife binding that fills EditTiBaoDialog's etInput from the inflated view and sets it to
 * null on unbind; a second unbind throws.
 */
package cn.symetix.gallavia.room.edit;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class EditTiBaoDialog_ViewBinding implements Unbinder {
  private EditTiBaoDialog target;

  public EditTiBaoDialog_ViewBinding(EditTiBaoDialog target, View source) {
    this.target = target;

    target.etInput = Utils.findRequiredViewAsType(source, R.id.et_input, "field 'etInput'", EditText.class);
  }

  @Override
  public void unbind() {
    EditTiBaoDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etInput = null;
  }
}
