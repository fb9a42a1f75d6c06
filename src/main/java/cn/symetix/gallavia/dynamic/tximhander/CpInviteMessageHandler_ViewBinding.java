/*
 * Adds the invite card's button, title, body and container views to the shared row binding. It
 * binds the base fields first and clears its own fields before the base ones.
 */
package cn.symetix.gallavia.dynamic.tximhander;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class CpInviteMessageHandler_ViewBinding extends BaseMessageHandler_ViewBinding {
  private CpInviteMessageHandler target;

  public CpInviteMessageHandler_ViewBinding(CpInviteMessageHandler target, View source) {
    super(target, source);

    this.target = target;

    target.bt_tv = Utils.findRequiredViewAsType(source, R.id.bt_tv, "field 'bt_tv'", TextView.class);
    target.title_tv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'title_tv'", TextView.class);
    target.content_tv = Utils.findRequiredViewAsType(source, R.id.content_tv, "field 'content_tv'", TextView.class);
    // CpInviteMessageHandler declares its own body_contral_ll, which hides the base field. This
    // lookup fills the subclass field that the handler pads, and the base binding fills the other
    // field from the same id.
    target.body_contral_ll = Utils.findRequiredViewAsType(source, R.id.body_contral_ll, "field 'body_contral_ll'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    CpInviteMessageHandler target = this.target;
    // Own fields are cleared before super.unbind(), which runs its own already-cleared check on
    // the base target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bt_tv = null;
    target.title_tv = null;
    target.content_tv = null;
    target.body_contral_ll = null;

    super.unbind();
  }
}
