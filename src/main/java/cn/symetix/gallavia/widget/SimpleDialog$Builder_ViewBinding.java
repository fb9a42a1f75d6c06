/*
 * Fills the Builder's four view fields from a source view tree and clears them again on unbind.
 * The source must contain the title, content and two button ids with matching types.
 */
package cn.symetix.gallavia.widget;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class SimpleDialog$Builder_ViewBinding implements Unbinder {
  private SimpleDialog.Builder target;

  public SimpleDialog$Builder_ViewBinding(SimpleDialog.Builder target, View source) {
    this.target = target;

    // This lookup fails if the id is missing or the view has another type; the quoted field name
    // is used in that error.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mContent = Utils.findRequiredViewAsType(source, R.id.content, "field 'mContent'", TextView.class);
    target.mButton1 = Utils.findRequiredViewAsType(source, R.id.button1, "field 'mButton1'", Button.class);
    target.mButton2 = Utils.findRequiredViewAsType(source, R.id.button2, "field 'mButton2'", Button.class);
  }

  @Override
  public void unbind() {
    SimpleDialog.Builder target = this.target;
    // Unbinding is allowed only once; a second call throws because the target is already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the Builder's references to the views.
    target.mTitle = null;
    target.mContent = null;
    target.mButton1 = null;
    target.mButton2 = null;
  }
}
