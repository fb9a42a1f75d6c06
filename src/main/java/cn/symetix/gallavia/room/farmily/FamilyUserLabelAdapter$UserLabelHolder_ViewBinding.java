/*
 * Connects a FamilyUserLabelAdapter.UserLabelHolder to its item layout. The constructor resolves
 * the title, tip, empty-tip and flow-layout views by id into the holder's fields, and unbind sets
 * them back to null so the holder no longer refers to the views.
 */
package cn.symetix.gallavia.room.farmily;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.widget.SimpleFlowLayout;

public class FamilyUserLabelAdapter$UserLabelHolder_ViewBinding implements Unbinder {
  private FamilyUserLabelAdapter.UserLabelHolder target;

  @UiThread
  public FamilyUserLabelAdapter$UserLabelHolder_ViewBinding(
      FamilyUserLabelAdapter.UserLabelHolder target, View source) {
    this.target = target;

    target.tite_tv = Utils.findRequiredViewAsType(source, R.id.tite_tv, "field 'tite_tv'", TextView.class);
    target.tip_tv = Utils.findRequiredViewAsType(source, R.id.tip_tv, "field 'tip_tv'", TextView.class);
    target.empty_tip = Utils.findRequiredViewAsType(source, R.id.empty_tip, "field 'empty_tip'", TextView.class);
    // label_layout must be a SimpleFlowLayout or a subclass of it. Any other type, like a missing
    // id, makes the lookup throw with the quoted field name.
    target.label_layout = Utils.findRequiredViewAsType(source, R.id.label_layout, "field 'label_layout'", SimpleFlowLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FamilyUserLabelAdapter.UserLabelHolder target = this.target;
    // A second unbind throws, since the first call already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tite_tv = null;
    target.tip_tv = null;
    target.empty_tip = null;
    target.label_layout = null;
  }
}
