/*
 * Wires NotificationDialog to its layout. It finds the content TextView and stores it in the
 * target's field, and it sends clicks on the close and open views to the target's onClick. unbind
 * clears that field and the target, so a second unbind throws.
 */
package cn.symetix.gallavia.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class NotificationDialog_ViewBinding implements Unbinder {
  private NotificationDialog target;

  public NotificationDialog_ViewBinding(NotificationDialog target, View source) {
    this.target = target;

    target.tv_content = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tv_content'", TextView.class);
    Utils.findRequiredView(source, R.id.iv_close, "method 'onClick'").setOnClickListener(target::onClick);
    Utils.findRequiredView(source, R.id.iv_go_open, "method 'onClick'").setOnClickListener(target::onClick);
  }

  @Override
  public void unbind() {
    NotificationDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_content = null;
  }
}
