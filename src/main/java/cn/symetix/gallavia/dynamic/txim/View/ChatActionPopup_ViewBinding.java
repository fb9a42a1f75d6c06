/*
 * Binds ChatActionPopup's five menu TextViews by id from the source view;
 * Utils.findRequiredViewAsType fails if one is missing or not a TextView. unbind nulls those
 * fields so the popup no longer holds the views.
 */
package cn.symetix.gallavia.dynamic.txim.View;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class ChatActionPopup_ViewBinding implements Unbinder {
  private ChatActionPopup target;

  public ChatActionPopup_ViewBinding(ChatActionPopup target, View source) {
    this.target = target;

    target.copy_tv = Utils.findRequiredViewAsType(source, R.id.copy_tv, "field 'copy_tv'", TextView.class);
    target.withdraw_tv = Utils.findRequiredViewAsType(source, R.id.withdraw_tv, "field 'withdraw_tv'", TextView.class);
    target.delete_tv = Utils.findRequiredViewAsType(source, R.id.delete_tv, "field 'delete_tv'", TextView.class);
    target.share_tv = Utils.findRequiredViewAsType(source, R.id.share_tv, "field 'share_tv'", TextView.class);
    target.report_tv = Utils.findRequiredViewAsType(source, R.id.report_tv, "field 'report_tv'", TextView.class);
  }

  @Override
  public void unbind() {
    ChatActionPopup target = this.target;
    // The target is cleared on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.copy_tv = null;
    target.withdraw_tv = null;
    target.delete_tv = null;
    target.share_tv = null;
    target.report_tv = null;
  }
}
