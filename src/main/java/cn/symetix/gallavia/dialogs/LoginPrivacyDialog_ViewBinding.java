/*
 * Connects a LoginPrivacyDialog to its layout. It stores the content text view in the target and
 * routes both the agree and the no-agree views to the target's onClick, which tells them apart by
 * id. unbind clears the field and detaches both listeners once; a second call throws.
 */
package cn.symetix.gallavia.dialogs;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class LoginPrivacyDialog_ViewBinding implements Unbinder {
  private LoginPrivacyDialog target;

  private View viewAgreeBt;

  private View viewNoAgreeTv;

  public LoginPrivacyDialog_ViewBinding(final LoginPrivacyDialog target, View source) {
    this.target = target;

    View view;
    // Bound before the listeners, so the target's content field is set by the time any click can
    // arrive.
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", TextView.class);
    view = Utils.findRequiredView(source, R.id.agree_bt, "method 'onClick'");
    viewAgreeBt = view;
    // Debounced, so a fast double tap on agree cannot start the login activity twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.no_agree_tv, "method 'onClick'");
    viewNoAgreeTv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    LoginPrivacyDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled first so a repeat unbind throws at the guard instead of touching released views.
    this.target = null;

    target.content = null;

    viewAgreeBt.setOnClickListener(null);
    viewAgreeBt = null;
    viewNoAgreeTv.setOnClickListener(null);
    viewNoAgreeTv = null;
  }
}
