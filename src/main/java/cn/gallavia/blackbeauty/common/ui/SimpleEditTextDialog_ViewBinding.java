/*
 * Binds five views of a SimpleEditTextDialog from a source view by id, and clears them again. The
 * constructor assigns each field through Utils.findRequiredViewAsType, which throws if a view is
 * missing or has the wrong type. unbind may run only once: it nulls the stored target, and a
 * second call throws IllegalStateException.
 */
package cn.gallavia.blackbeauty.common.ui;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class SimpleEditTextDialog_ViewBinding implements Unbinder {
  private SimpleEditTextDialog target;

  public SimpleEditTextDialog_ViewBinding(SimpleEditTextDialog target, View source) {
    this.target = target;

    target.edit = Utils.findRequiredViewAsType(source, R.id.edit, "field 'edit'", EditText.class);
    target.inputTips = Utils.findRequiredViewAsType(source, R.id.tv_input_tips, "field 'inputTips'", TextView.class);
    target.btnClear = Utils.findRequiredViewAsType(source, R.id.btn_clear, "field 'btnClear'", Button.class);
    // The toolbar id comes from com.gallavia.douyin.R, unlike the other ids, which come from the
    // app's R.
    target.toolbar = Utils.findRequiredViewAsType(source, com.gallavia.douyin.R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.rightAction = Utils.findRequiredViewAsType(source, R.id.right_action, "field 'rightAction'", TextView.class);
  }

  @Override
  public void unbind() {
    SimpleEditTextDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the stored target before the fields is what makes a repeated unbind fail at the
    // null check.
    this.target = null;

    target.edit = null;
    target.inputTips = null;
    target.btnClear = null;
    target.toolbar = null;
    target.rightAction = null;
  }
}
