/*
 * Butter Knife view binding that fills BoxView's progress bar field from the source view and
 * clears it again on unbind.
 */
package cn.symetix.gallavia.widget;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class BoxView_ViewBinding implements Unbinder {
  private BoxView target;

  public BoxView_ViewBinding(BoxView target) {
    this(target, target);
  }

  public BoxView_ViewBinding(BoxView target, View source) {
    this.target = target;

    // A missing view with the id pb, or one of another type, throws when the binding is made.
    target.pb = Utils.findRequiredViewAsType(source, R.id.pb, "field 'pb'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    BoxView target = this.target;
    // Calling unbind a second time throws, because the target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pb = null;
  }
}
