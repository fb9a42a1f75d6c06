/*
 * ButterKnife binding that fills EditInputDialog's etInput and textNumLimit from the inflated view
 * and sets both back to null on unbind. findRequiredViewAsType throws when an id is missing or its
 * view has another type.
 */
package cn.symetix.gallavia.room.edit;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class EditInputDialog_ViewBinding implements Unbinder {
  private EditInputDialog target;

  public EditInputDialog_ViewBinding(EditInputDialog target, View source) {
    this.target = target;

    target.etInput = Utils.findRequiredViewAsType(source, R.id.et_input, "field 'etInput'", EditText.class);
    target.textNumLimit = Utils.findRequiredViewAsType(source, R.id.textNumLimit, "field 'textNumLimit'", TextView.class);
  }

  @Override
  public void unbind() {
    EditInputDialog target = this.target;
    // A second unbind throws, because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etInput = null;
    target.textNumLimit = null;
  }
}
