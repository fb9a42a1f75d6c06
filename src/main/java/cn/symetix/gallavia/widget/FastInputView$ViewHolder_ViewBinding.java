/*
 * Fills the tv_content field of a FastInputView.ViewHolder from the item view using Butter Knife,
 * and clears it on unbind. A second unbind throws because target is nulled the first time.
 */
package cn.symetix.gallavia.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class FastInputView$ViewHolder_ViewBinding implements Unbinder {
  private FastInputView.ViewHolder target;

  public FastInputView$ViewHolder_ViewBinding(FastInputView.ViewHolder target, View source) {
    this.target = target;

    // If the id is missing or is not a TextView, the lookup throws rather than leaving the field
    // null.
    target.tv_content = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tv_content'", TextView.class);
  }

  @Override
  public void unbind() {
    FastInputView.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_content = null;
  }
}
