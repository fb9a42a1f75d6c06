/*
 * Stores the content, refuse and agree text views from the inflated layout into a
 * PrivacyAgreementDialog, and clears them once on unbind. It attaches no listeners; the dialog
 * sets its own click handlers.
 */
package cn.symetix.gallavia.dialogs;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class PrivacyAgreementDialog_ViewBinding implements Unbinder {
  private PrivacyAgreementDialog target;

  public PrivacyAgreementDialog_ViewBinding(PrivacyAgreementDialog target, View source) {
    this.target = target;

    // The layout id is content but the target field is contentTv; the name in the description
    // string matches the field for error messages.
    target.contentTv = Utils.findRequiredViewAsType(source, R.id.content, "field 'contentTv'", TextView.class);
    target.refuse_tv = Utils.findRequiredViewAsType(source, R.id.refuse_tv, "field 'refuse_tv'", TextView.class);
    target.agree_and_login_tv = Utils.findRequiredViewAsType(source, R.id.agree_and_login_tv, "field 'agree_and_login_tv'", TextView.class);
  }

  @Override
  public void unbind() {
    PrivacyAgreementDialog target = this.target;
    // Throws on a second unbind, since the target was already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contentTv = null;
    target.refuse_tv = null;
    target.agree_and_login_tv = null;
  }
}
