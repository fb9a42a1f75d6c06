/*
 * Binds and releases the label_tv TextView of a SimpleFlowLayout.LabelViewHolder: the constructor
 * finds it by R.id.label_tv in the given root view and keeps the holder, and unbind clears both.
 */
package cn.symetix.gallavia.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class SimpleFlowLayout$LabelViewHolder_ViewBinding implements Unbinder {
  private SimpleFlowLayout.LabelViewHolder target;

  public SimpleFlowLayout$LabelViewHolder_ViewBinding(SimpleFlowLayout.LabelViewHolder target,
      View source) {
    this.target = target;

    target.label_tv = Utils.findRequiredViewAsType(source, R.id.label_tv, "field 'label_tv'", TextView.class);
  }

  @Override
  public void unbind() {
    SimpleFlowLayout.LabelViewHolder target = this.target;
    // A second unbind throws, because the first call already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.label_tv = null;
  }
}
