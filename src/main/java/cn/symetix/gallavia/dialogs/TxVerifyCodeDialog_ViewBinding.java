/*
 * Connects a TxVerifyCodeDialog to its layout. The input field, the code text view and the phone
 * text view go into the target's fields. Clicks on the code view, button1 and button2 all go to
 * the target's onClick, which switches on the view id. Every lookup is required, so the layout
 * must define all five ids. unbind clears the three fields, detaches the three listeners and drops
 * its references once; a second call throws.
 */
package cn.symetix.gallavia.dialogs;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class TxVerifyCodeDialog_ViewBinding implements Unbinder {
  private TxVerifyCodeDialog target;

  private View viewButton1;

  private View viewVerifycodeTv;

  private View viewButton2;

  public TxVerifyCodeDialog_ViewBinding(final TxVerifyCodeDialog target, View source) {
    this.target = target;

    View view;
    target.dialog_input = Utils.findRequiredViewAsType(source, R.id.dialog_input, "field 'dialog_input'", EditText.class);
    // Looked up once as a plain View so it can serve as both the typed field and the click source.
    view = Utils.findRequiredView(source, R.id.verifycode_tv, "field 'verifycode_tv' and method 'onClick'");
    target.verifycode_tv = Utils.castView(view, R.id.verifycode_tv, "field 'verifycode_tv'", TextView.class);
    // Kept so unbind can remove this listener independently of the target's field.
    viewVerifycodeTv = view;
    // Debouncing keeps a double tap from sending two code requests before the countdown guard is
    // set.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.phone_tv = Utils.findRequiredViewAsType(source, R.id.phone_tv, "field 'phone_tv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button1, "method 'onClick'");
    viewButton1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.button2, "method 'onClick'");
    viewButton2 = view;
    // Debounced, so one tap on button2 submits the withdrawal only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    TxVerifyCodeDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled first so a repeated unbind fails at the guard instead of calling into released views.
    this.target = null;

    target.dialog_input = null;
    target.verifycode_tv = null;
    target.phone_tv = null;

    viewVerifycodeTv.setOnClickListener(null);
    viewVerifycodeTv = null;
    viewButton1.setOnClickListener(null);
    viewButton1 = null;
    viewButton2.setOnClickListener(null);
    viewButton2 = null;
  }
}
