/*
 * Finds the activity's views by id, stores them in its public fields, and clears them on unbind.
 * The list fields get their elements in a fixed order, and the activity relies on that order when
 * it reads them by index.
 */
package cn.symetix.gallavia.login;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class ModifyPasswordActivity_ViewBinding implements Unbinder {
  private ModifyPasswordActivity target;

  public ModifyPasswordActivity_ViewBinding(ModifyPasswordActivity target) {
    // Uses the window's decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  public ModifyPasswordActivity_ViewBinding(ModifyPasswordActivity target, View source) {
    this.target = target;

    // findRequiredView throws if the id is missing from the layout, and the message names the
    // field.
    target.mBtnNext = Utils.findRequiredView(source, R.id.btn_next, "field 'mBtnNext'");
    target.mTvComplete = Utils.findRequiredView(source, R.id.tv_complete, "field 'mTvComplete'");
    target.mStepList = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.step_one, "field 'mStepList'", ViewGroup.class), 
        Utils.findRequiredViewAsType(source, R.id.step_two, "field 'mStepList'", ViewGroup.class));
    // The argument order sets the indices: old password, then new, then confirmation.
    target.mPasswordEditList = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.password_old_edit, "field 'mPasswordEditList'", EditText.class), 
        Utils.findRequiredViewAsType(source, R.id.password_edit, "field 'mPasswordEditList'", EditText.class), 
        Utils.findRequiredViewAsType(source, R.id.password_edit_again, "field 'mPasswordEditList'", EditText.class));
    target.mShowPasswordList = Utils.listFilteringNull(
        Utils.findRequiredView(source, R.id.show_password_1, "field 'mShowPasswordList'"), 
        Utils.findRequiredView(source, R.id.show_password_2, "field 'mShowPasswordList'"), 
        Utils.findRequiredView(source, R.id.show_password_3, "field 'mShowPasswordList'"));
  }

  @Override
  public void unbind() {
    ModifyPasswordActivity target = this.target;
    // A second call to unbind fails here instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnNext = null;
    target.mTvComplete = null;
    target.mStepList = null;
    target.mPasswordEditList = null;
    target.mShowPasswordList = null;
  }
}
