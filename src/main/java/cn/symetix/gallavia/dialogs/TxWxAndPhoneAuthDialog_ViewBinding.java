/*
 * Connects the dialog's views to the dialog. The constructor looks up button2 and button1 under
 * the given root view and stores button2 in the dialog's field. Taps on both buttons go to the
 * dialog's onClick through debouncing listeners. unbind later undoes all of this.
 */
package cn.symetix.gallavia.dialogs;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class TxWxAndPhoneAuthDialog_ViewBinding implements Unbinder {
  private TxWxAndPhoneAuthDialog target;

  private View button2View;
  private View button1View;

  public TxWxAndPhoneAuthDialog_ViewBinding(TxWxAndPhoneAuthDialog target, View source) {
    this.target = target;

    View view;
    // The description string is what the lookup's error names if the id is missing from the
    // layout.
    view = Utils.findRequiredView(source, R.id.button2, "field 'button2' and method 'onClick'");
    target.button2 = Utils.castView(view, R.id.button2, "field 'button2'", TextView.class);
    button2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // button1 is wired only for clicks, so no field on the dialog receives it, and unbind can
    // reach it only through button1View.
    view = Utils.findRequiredView(source, R.id.button1, "method 'onClick'");
    button1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    TxWxAndPhoneAuthDialog target = this.target;
    // A binding can be cleared only once, so a second unbind throws instead of silently running
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.button2 = null;

    button2View.setOnClickListener(null);
    button2View = null;
    button1View.setOnClickListener(null);
    button1View = null;
  }
}
